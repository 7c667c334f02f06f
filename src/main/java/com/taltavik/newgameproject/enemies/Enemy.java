/*
 * Base class for in-game enemies. It runs per-frame movement, entry and parachute animations, hit
 * reactions, damage modifiers, death handling and rewards, and subclasses supply the per-frame
 * step and several hooks. update() runs the same pipeline every frame: it applies damage
 * modifiers, picks a target, applies any pending state, then calls one of four movement routines,
 * chosen by carrier, parachute and entry state. Damage goes from takeDamage to reduceHealth to
 * handleDeathState or handleDamage, which only queue a state id in pendingState. The next update
 * applies that state through setState. Setup runs in a fixed order: the constructor reads map
 * attributes, loadConfig builds the detection Range and death effects, onCreated finds skeleton
 * bones and slots, and initOnFirstUpdate places children and the parachute on the first frame.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.TowerDefence.GUIPowerCell;
import com.taltavik.newgameproject.TowerDefence.GameObjects.SpaceGrabber;
import com.taltavik.newgameproject.TowerDefence.SpaceGrabberData;
import com.taltavik.newgameproject.TowerDefence.SpaceGrabberGenerator;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class Enemy extends GameObject {
    /**
     * Two screen widths, computed once when the class loads from GameManager.screenWidth at that
     * moment.
     */
    public static final float detectRange = GameManager.screenWidth * 2;
    /**
     * Static, so it applies to every enemy: when false, pauseOrDeactivate removes a dead enemy at
     * once instead of starting its stateTimer.
     */
    public static boolean timersEnabled = true;
    public static final Color hurtTint = new Color(0.7F, 0.0F, 0.0F, 1.0F);
    public static final Color freezeTint = new Color(0.101F, 0.933F, 1.0F, 1.0F);
    /**
     * Freeze VFX ids, resolved by name in the static block: the start effect is swapped for the
     * loop in onVFXComplete, and for the end effect when the modifier expires or the enemy is
     * destroyed.
     */
    public static final int freezeStartAnimId;
    public static final int freezeLoopAnimId;
    public static final int freezeEndAnimId;
    public float rewardLabelScale;
    public int childCount;
    public boolean keepRunning;
    /**
     * 1 means a jump entry and 2 a roll entry, and only those two count as isInEntryState. 3 is
     * set once the entry has finished or for an unrecognised attribute value, and 0 remains when
     * the map gives no entryState.
     */
    public int entryState;
    public FormationBlasts formationBlasts;
    /**
     * setStateWithKnockback forces its x component to point away from the target player before
     * queueing the state.
     */
    public Point knockbackVelocity;
    /**
     * When non-null it is polled by updateRemoveTimer, which removes the enemy once it elapses,
     * and it switches paint to the blinking draw.
     */
    public Timer stateTimer;
    public Bone rootBone;
    public boolean isShaking;
    public boolean isBoss;
    public boolean removeFromWaveOnDie;
    public Bone aimBone;
    public int rideCharacterId;
    public float aimAngle;
    public boolean playerDancesOnDie;
    public float aimCurrent;
    public VFX attachedVfx;
    public FireBurn fireBurn;
    public Slot jetpackSlot;
    public DieExplosions dieExplosions;
    public Slot jetpack2Slot;
    public int dieAnim1;
    public ExplosionFrame explosionFrame;
    public Slot jetMuzzleSlot;
    public int dieAnim2;
    public Slot jetMuzzle2Slot;
    public int dieAnim3;
    public Point initialVelocity;
    public Slot helmetSlot;
    public int dieAnim4;
    public int fallAnimId;
    public float shakeBoneX;
    public int dieAnim5;
    public Slot shadowSlot;
    public float shakeBoneY;
    public int dieAnim6;
    public Attachment shadowAttachment;
    /**
     * Filled by initHpSwitches from "hpSwitchToActivate": each HP threshold maps to the switch
     * activated when HP falls to it.
     */
    public DictionaryKeyValue<Float, Switch_v2> hpSwitches;
    public int dieAnim7;
    public boolean removeImmediatelyOnDeath;
    /**
     * Thresholds in map order; takeDamage consumes them from the front and stops at the first one
     * not yet reached.
     */
    public ArrayList<Float> hpThresholds;
    public int dieAnim8;
    public Player playerTarget;
    public boolean applyRotation;
    public int dieAnim9;
    public Timer modifierTimer;
    public int dieAnim10;
    /**
     * Set when the player leaves detection range during a parachute descent, so the next
     * updateFlipAnim plays the flip with a count of -1 and clears the flag.
     */
    public boolean flipPending;
    public int waitStartAnimId;
    public int walkAnimId;
    public int waitLoopAnimId;
    public int runAnimId;
    public int waitEndAnimId;
    public int rollAnimId;
    public int flipAnimId;
    public Timer dropTimer;
    public boolean isStunned;
    public int dieAnim11;
    public boolean isFrozen;
    public int dieAnim12;
    public int moveAnimId;
    public Bone shakeBone;
    public int powerCellMultiplier;
    public int idleAnimId;
    public ArrayList<Bone> shakeBones;
    public GUIPowerCell powerCell;
    public int stunAnimId;
    public ArrayList<Bone> slotImpactBones;
    public ArrayList<GUIPowerCell> powerCells;
    public int turnAnim1;
    /**
     * Impact slots keyed by bone index, while slotImpactAttachments below is keyed by slot index;
     * applySlotImpact converts from one to the other.
     */
    public DictionaryKeyValue<Integer, Slot> slotImpactSlots;
    public boolean dropsPowerCell;
    public int turnAnim2;
    public DictionaryKeyValue<Integer, Attachment> slotImpactAttachments;
    public Timer immuneTimer;
    /**
     * -1 random side, 0 no repositioning, 1 left of the camera, 2 right of the camera; set by
     * loadSpawnSide and used once by placeAtSpawnSide.
     */
    public byte spawnSide;
    public float immuneTime;
    public int turnAnim3;
    public boolean isHuman;
    public int bazookaAnimId;
    public VFX freezeVfx;
    public boolean isSpecialEnemy;
    public int heavyAnimId;
    public Enemy parentEnemy;
    public int chaserAnimId;
    public Range range;
    public int pistolAnimId;
    public int shieldAnimId;
    public int knifeAnimId;
    public int knifeShieldAnimId;
    public boolean hasSpecialDeath;
    public NumberPool<String> powerUpPool;
    public boolean explodeOnDeath;
    public Timer powerUpTimer;
    public EnemyState currentState;
    public float[] powerUpRangeX;
    public EnemyState previousState;
    public float[] powerUpRangeY;
    /**
     * Every id passed to setPendingState must be a key here, or a RuntimeException is thrown.
     */
    public DictionaryKeyValue<Integer, EnemyState> states;
    public float powerUpFlySpeed;
    public int defaultStateId;
    public boolean moveInScreen;
    public int stunStateId;
    public float timeConversionMultiplier;
    public int fallbackState;
    public float rewardScore;
    /**
     * hasTakenDamage reports true once HP has dropped by this much below maxHP.
     */
    public float damageThreshold;
    public String rewardLabel;
    /**
     * Full sector angle; loadConfig reads the "rangeAngle" attribute as half of it and doubles it.
     */
    public float rangeAngle = 90.0F;
    public boolean isDrifting = false;
    public float driftSpeed = 0.0F;
    /**
     * -1 until parseSizeFromName matches: 1 fat, 2 big, 3 small. It selects the blood VFX and the
     * death sound set.
     */
    public int sizeTier = -1;
    public float aimSmoothing = 0.8F;
    /**
     * Re-entry guard for deallocate, which also deallocates parentEnemy and could otherwise come
     * back to this object.
     */
    public boolean disposing = false;
    /**
     * -999 means no state is queued; applyPendingState only acts on any other value.
     */
    public int pendingState = -999;
    public Bullet.damageModifiers activeModifier = Bullet.damageModifiers.none;
    public float modifierScale = 1.0F;
    /**
     * Multiplies path movement in followPath; while frozen it is set to modifierScale, so a scale
     * of 0 stops path travel.
     */
    public float speedScale = 1.0F;
    public int pathIndex = 0;
    public SpaceGrabberData spaceGrabberData = new SpaceGrabberData();
    /**
     * While running, further contacts with type 367 objects deal no damage; updateDamageModifiers
     * stops it once it has elapsed.
     */
    public Timer contactDamageTimer = new Timer(0.4F);
    public BulletData bulletData;
    public Timer hitTimer;
    public Timer clearBlastTimer;
    public Timer flashTimer;
    public Timer pauseTimer;
    public Timer parentWaveTimer;
    public float timeScale;
    public boolean needsPlacement;
    public boolean needsInit;
    public ArrayList<CustomBullet> customBullets;
    public Point rewardPoint;
    public Timer rewardTimer;
    /**
     * Separate skeleton built from the shared shake data; shake() plays its animations, and
     * onAnimationComplete restores the shaken bone when they end.
     */
    public SpineSkeleton skeleton;
    public final VFXData groundBlastVfx;
    public VFXData fatBloodVfx;
    public VFXData bigBloodVfx;
    public VFXData smallBloodVfx;

    static {
        new Color(0.0F, 0.1F, 0.8F, 1.0F);
        // Looked up by name once per class load and shared by all instances.
        freezeStartAnimId = PlatformService.getId("freeze_start2");
        freezeLoopAnimId = PlatformService.getId("freeze_loop2");
        freezeEndAnimId = PlatformService.getId("freeze_end");
    }

    public Enemy(int objectID, EntityMapInfo map) {
        super(objectID, map);
        isEnemy = true;
        enemy = this;
        isRideable = false;
        // Map attributes are read before initAnimState below, because that method branches on the
        // entryState they set.
        loadFromMap(map);
        bulletData = new BulletData();
        new Range(detectRange, 90.0F, -90.0F, this);
        hitTimer = new Timer(0.032F);
        clearBlastTimer = new Timer(Timer.fromSeconds(1.0F));
        flashTimer = new Timer(Timer.fromSeconds(2.0F));
        initAnimState();
        new Color(0.0F, 0.0F, 1.0F, 1.0F);
        pauseTimer = new Timer(0.5F);
        parentWaveTimer = new Timer(3.0F);
        timeScale = 1.0F;
        needsPlacement = true;
        needsInit = true;
        isTargetable = true;
        customBullets = new ArrayList<>();
        parseSizeFromName();//Size is applied based on keywords in gameobject name
        rewardPoint = new Point();
        rewardTimer = new Timer(1.0F);

        // The shared shake skeleton data must be loaded before the SpineSkeleton is built from it.
        BitmapCacher.loadShakeSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeletonData);
        skeleton.setAnimation(Constants.shakeAnimDefault, 1);
        skeleton.skeleton.findBone("shake");
        // One blood effect per size tier; getBloodVfx chooses among them using sizeTier.
        groundBlastVfx = VFXData.load("timelineFX/blast_ground/small_bot");
        fatBloodVfx = VFXData.load("timelineFX/blood/sideBlood_fatGuy");
        bigBloodVfx = VFXData.load("timelineFX/blood/sideBlood_bigGuy");
        smallBloodVfx = VFXData.load("timelineFX/blood/sideBlood_smallGuy");
    }

    public static void setTimersEnabled(boolean b) {
        timersEnabled = b;
    }

    public void resetAimAngle() {
        // 0 degrees when facing right, 180 otherwise, matching the left mirror used by
        // Range.clampAngle.
        aimAngle = facingDirection == 1 ? 0 : 180;
    }

    public final void playTypeAnim() {
        // The name is tested against keywords in a fixed order and the first match wins, so
        // "heavyShield" plays the heavy animation. Among knife names, a shield keyword selects the
        // knife-and-shield variant. Names with none of the keywords fall back to walkAnimId. Each
        // choice plays once.
        if (name.toLowerCase().contains("bazooka")) {
            animation.setAnimation(bazookaAnimId, false, 1);
        } else if (name.toLowerCase().contains("chaser")) {
            animation.setAnimation(chaserAnimId, false, 1);
        } else if (name.toLowerCase().contains("heavy")) {
            animation.setAnimation(heavyAnimId, false, 1);
        } else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield")){
                animation.setAnimation(knifeShieldAnimId, false, 1);
            } else {
                animation.setAnimation(knifeAnimId, false, 1);
            }
        } else if (name.toLowerCase().contains("shield")) {
            animation.setAnimation(shieldAnimId, false, 1);
        } else if (name.toLowerCase().contains("pistol")) {
            animation.setAnimation(pistolAnimId, false, 1);
        } else {
            animation.setAnimation(walkAnimId, false, 1);
        }
    }

    public final void loadHumanAnimIds() {
        // Points the per-type ids at the jump variants in Constants.HUMAN_JUMP; playTypeAnim picks
        // among them.
        bazookaAnimId = Constants.HUMAN_JUMP.bazookaJump;
        chaserAnimId = Constants.HUMAN_JUMP.chaserJump;
        heavyAnimId = Constants.HUMAN_JUMP.heavyJump;
        pistolAnimId = Constants.HUMAN_JUMP.pistolJump;
        shieldAnimId = Constants.HUMAN_JUMP.shieldJump;
        knifeAnimId = Constants.HUMAN_JUMP.knifeJump;
        knifeShieldAnimId = Constants.HUMAN_JUMP.knifeShieldJump;
    }

    /**
     * The branch order below matters. Human entering from a carrier waits for its drop timer. A
     * parachute parent drives the descent. A jump or roll entry runs the entry physics. Only after
     * all of that does the subclass step run.
     */
    @Override
    public final void update() {
        updateDamageModifiers();
        updateTarget();
        // A state queued by damage or collision since the previous update takes effect before this
        // frame's movement.
        applyPendingState();
        FormationBlasts blasts = formationBlasts;
        if (blasts != null) {
            blasts.update();
        }
        initOnFirstUpdate();
        // Humans leave the aim bone alone during a jump or roll entry, so the entry animation is
        // not bent toward the player.
        if (aimBone != null && (!isHuman || !isInEntryState())) {
            updateAimBone();
        }
        if (isHuman && isInEntryState() && Constants.isCarrierType(parent.type)) {
            // Drawn one layer behind the carrier while the drop timer set in initOnFirstUpdate
            // counts down.
            drawOrder = parent.drawOrder - 1.0F;
            updateSpawnIntro();
        } else if (parent.type == Constants.TYPE_PARACHUTE) {
            updateParachuteFall();
        } else if (isInEntryState()) {
            updateHumanAlive();
        } else {
            updateEnemyStep();
        }
        Slot shadow = shadowSlot;
        if (shadow != null) {
            // The shadow attachment is shown only on the ground and cleared while airborne.
            if (!isOnGround) {
                shadow.setAttachment(null);
            } else {
                shadow.setAttachment(shadowAttachment);
            }
        }
        followMovingObject();
        updateDrift();
        Bone bone = rootBone;
        // Keeps the Spine root bone scale equal to the entity scale every frame, as onScaleChanged
        // also does.
        if (bone != null) {
            bone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
        DieExplosions explosions = dieExplosions;
        if (explosions != null) {
            explosions.update();
        }
        updateRemoveTimer();
        updatePowerUpDrop();
        updateHitTint();
        // rewardTimer only gates paintTimeReward; it is stopped as soon as it elapses.
        if (rewardTimer.update(deltaTime)) {
            rewardTimer.stop();
        }
        // postUpdate is an empty final method here.
        if (!isDisabled) {
            postUpdate();
        }
    }

    public void pauseOrDeactivate() {
        // Three outcomes: immediate removal when flagged, otherwise the stateTimer is started so
        // the dead body blinks and is removed when it elapses, or removal when timers are globally
        // disabled. With timers enabled and no stateTimer, nothing happens.
        if (removeImmediatelyOnDeath) {
            setRemove(true);
            return;
        }
        if (timersEnabled) {
            Timer timer = stateTimer;
            if (timer != null && !timer.isEnabled()) {
                stateTimer.start();
            }
        } else {
            setRemove(true);
        }
    }

    @Override
    public void lateUpdate() {
        postUpdate();
    }

    public final void resetState() {
        initAnimState();
        playEntryAnimation();
    }

    @Override
    public void onScaleChanged() {
        super.onScaleChanged();
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
    }

    /**
     * A parachute rider loops its flip animation, using idleAnimId when no flip id was set. A jump
     * or roll entrant is made airborne with the configured jump speeds, with the vertical part
     * negated. It then ends up on walkAnimId, whose completion in onAnimationComplete starts the
     * loop phase through playLandAnim.
     */
    public void playEntryAnimation() {
        if (parent.type == Constants.TYPE_PARACHUTE) {
            if (flipAnimId == 0) {
                flipAnimId = idleAnimId;
            }
            animation.setAnimation(flipAnimId, false, -1);
        } else if (isInEntryState()) {
            isOnGround = false;
            Point jumpVelocity = velocity;
            jumpVelocity.x = jumpSpeedX;
            jumpVelocity.y = -jumpSpeedY;
            // Skeletons without "rollJumpStart" get their walk, run and roll ids swapped to the
            // jump start, loop and end phases.
            if (isHuman && animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadRollJumpAnims();
            }
            playTypeAnim();
            // The type animation is advanced one step before walkAnimId replaces it as the current
            // animation.
            animation.update();
            animation.setAnimation(walkAnimId, false, 1);
        }
    }

    public final void loadRollJumpAnims() {
        // Reuses the walk, run and roll ids as the three jump phases, so the entry chain in
        // onAnimationComplete and updateHumanAlive plays start, loop and end.
        walkAnimId = Constants.HUMAN_JUMP.jumpStart;
        runAnimId = Constants.HUMAN_JUMP.jumpLoop;
        rollAnimId = Constants.HUMAN_JUMP.jumpEnd;
    }

    public final void playLandAnim() {
        // Plays the loop phase of the entry; it is called when the start phase (walkAnimId)
        // completes.
        animation.setAnimation(runAnimId, false, -1);
    }

    public final void playRunAnim() {
        // Plays the end phase once. The guard keeps the per-frame call from updateHumanAlive from
        // restarting it while it is already playing.
        if (animation.currentAnimation != rollAnimId) animation.setAnimation(rollAnimId, false, 1);
    }

    /**
     * Every pair gets a 0.2 crossfade. setAnimationMix ignores non-humans and only logs a message
     * when either id is 0.
     */
    public final void setupAnimationMixes() {
        if (isHuman && animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadRollJumpAnims();
        }
        setAnimationMix(rollAnimId, idleAnimId, 0.2F);
        setAnimationMix(rollAnimId, moveAnimId, 0.2F);
        setAnimationMix(idleAnimId, moveAnimId, 0.2F);
        setAnimationMix(moveAnimId, idleAnimId, 0.2F);
        setAnimationMix(fallAnimId, moveAnimId, 0.2F);
        setAnimationMix(moveAnimId, fallAnimId, 0.2F);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // While hanging from a parachute, the enemy's top edge is taken from the parachute so
        // bounds cover both.
        if (parent.type == Constants.TYPE_PARACHUTE) top = parent.top;
    }

    public final void loadRollAnims() {
        // Same remapping as loadRollJumpAnims, but with the roll start, loop and end phases.
        walkAnimId = Constants.HUMAN_JUMP.rollStart;
        runAnimId = Constants.HUMAN_JUMP.rollLoop;
        rollAnimId = Constants.HUMAN_JUMP.rollEnd;
    }

    public void findRootBone() {
        if (animation != null && animation.spineSkeleton != null)
            rootBone = animation.spineSkeleton.skeleton.getRootBone();
    }

    public final void playWaitAnim() {
        // Starts the wait chain only when it is not already in it and a start id exists;
        // onParachuteAnimationComplete advances the chain.
        if (!isPlayingWaitAnim() && waitStartAnimId != 0)
            animation.setAnimation(waitStartAnimId, false, 1);
    }

    public final void clearSlotImpacts() {
        // Hides every impact slot by clearing its attachment; applySlotImpact later shows just the
        // one nearest the hit.
        DictionaryKeyValue<Integer, Slot> slots = this.slotImpactSlots;
        if (slots != null) {
            Iterator<Integer> iterator = slots.keys();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Slot slot = this.slotImpactSlots.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    public final void updateFlipAnim() {
        // A pending flip plays with a count of -1 and clears the flag. Otherwise the flip is
        // played with looping enabled and flipLoopCount.
        if (flipPending) {
            flipPending = false;
            playFlipAnim(true);
        } else {
            playFlipAnim(false);
        }
    }

    public final void updateTarget() {
        // Re-chosen every frame as the nearest player to this enemy's position.
        playerTarget = ViewGameplay.playerManager.getNearestPlayer(position);
    }

    public final void applyKnockback() {
        // Humans only: pushed 5 units along movingDirection and -8 vertically, and marked airborne
        // so gravity applies.
        if (isHuman) {
            velocity.x = 5 * movingDirection;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    public boolean canDetectPlayer() {
        Screen screen = ViewGameplay.activeScreen;
        // Detection is off only while the active screen has id 421; with no active screen it stays
        // on.
        return screen == null || screen.id != 421;
    }

    public boolean isKeepRunning() {
        return keepRunning;
    }

    public void rotateToVelocity() {
        Point direction = velocity;
        // The target heading is the velocity angle negated and turned by 90 degrees. Rotation then
        // eases 15% of the way there per call, so from 0 toward 90 the first call gives 13.5.
        float angle = -Utility.angleFromVector(direction.x, direction.y) - 90.0F;
        rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, angle, 0.15F));
    }

    public final void updateDrift() {
        if (isDrifting) {
            // While drifting, horizontal speed is reduced through Utility.decelerate with
            // driftSpeed. Drift ends the first frame x reaches exactly 0.
            velocity.x = Utility.decelerate(velocity.x, driftSpeed);
        }
        if (velocity.x == 0.0F) {
            isDrifting = false;
        }
    }

    public final void updateHumanAlive() {
        int stateId = currentState.id;
        // States 12, 13 and the fallback state end the entry at once by setting entryState to 3.
        // All other states run the entry physics below.
        if (stateId != 12 && stateId != 13 && stateId != fallbackState) {
            float hp = currentHP;
            if (hp > 0.0F) {
                if (isOnGround) {
                    // On the ground the end phase plays; in the air gravity is applied instead.
                    playRunAnim();
                } else {
                    EnemyUtils.applyGravity(this);
                }
                // Once falling with positive vertical speed, the enemy takes its wave's draw
                // order.
                if (velocity.y > 0.0F) {
                    Wave wave = this.parentWave;
                    if (wave != null) {
                        drawOrder = wave.drawOrder;
                    }
                }
            } else if (hp <= 0.0F && (isOnGround || !Utility.isEntityInRect(enemy, PolygonMap.cameraBounds))) {
                pauseOrDeactivate();
                FireBurn burn = fireBurn;
                if (burn != null && burn.isBurning) {
                    burn.extinguish();
                }
            }
            // Movement, facing, aim reset, animation and collision are updated on every frame that
            // reaches this point, alive or dead.
            EnemyUtils.moveWithVelocity(this, false);
            animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
            resetAimAngle();
            animation.update();
            collision.update();
            return;
        }
        entryState = 3;
    }

    public void applyPendingState() {
        int state = this.pendingState;
        // setState runs onExit and onEnter before the reset. Any setPendingState made inside those
        // callbacks is therefore overwritten with -999.
        if (state != -999) {
            setState(state);
            this.pendingState = -999;
        }
    }

    public final void updateParachuteFall() {
        // Only a living rider faces the player, follows a path when one exists and, if human,
        // aims.
        if (currentHP > 0) {
            facePlayer();
            if (pathWay != null) {
                followPath();
            }
            if (isHuman) {
                updateSpawnIntroAim();
            }
        }
        // Landing happens when the enemy or the entity attached to its parachute touches the
        // ground.
        if (isOnGround || (parent.attachedEntity != null && parent.attachedEntity.isOnGround)) {
            landFromParachute();
        }
        // The descent update runs after any landing, even on the frame the parachute was released.
        EnemyUtils.updateParachuteDescent(enemy);
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.update();
    }

    public final void parseSizeFromName() {
        String enemyName = this.name;
        if (enemyName != null) {
            // Keywords are checked in the order small, big, fat and the first match wins, so
            // "smallFatGuy" gets tier 3. A null name or no match leaves -1.
            if (enemyName.toLowerCase().contains("small")) {
                sizeTier = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                sizeTier = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                sizeTier = 1;
            }
        }
    }

    public final void updateSpawnIntro() {
        // dropTimer must already exist; initOnFirstUpdate creates it for carrier children still in
        // a jump or roll entry. The drop only happens once the timer has elapsed while the level
        // is in progress, and resetState then replays the entry animation.
        if (dropTimer.update(deltaTime) && LevelInfo.levelInProgress) {
            detachParachute();
            resetState();
        }
        facePlayer();
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    public boolean isPlayerInRange() {
        Range detection = this.range;
        Point target = enemy.playerTarget.position;
        // Needs a non-null playerTarget. Any direction other than 1 counts as facing left when
        // testing the detection sector.
        return detection.contains(target.x, target.y, facingDirection != 1);
    }

    public void updateDamageModifiers() {
        // Ends the contact-damage cooldown started in onCollision once it has run out.
        if (contactDamageTimer.hasElapsed()) contactDamageTimer.stop();
        // The modifier flags are reasserted every frame while a modifier is active; a freeze also
        // copies modifierScale into speedScale.
        switch (activeModifier) {
            case stun:
                isStunned = true;
                break;
            case freeze:
                isFrozen = true;
                speedScale = modifierScale;
                // The freeze start effect appears only for a full freeze (scale 0) and only once,
                // because freezeVfx stays set afterwards.
                if (freezeVfx == null && speedScale == 0) {
                    freezeVfx = VFX.createVFX(freezeStartAnimId, position.x, bottom, false, 1, 0, 1, false, this);
                }
                break;
        }
        if (animation.spineSkeleton != null) {
            // Alive enemies animate at modifierScale, so a scale of 0 freezes the pose. Dead ones
            // run at normal speed so death animations play out.
            if (currentHP > 0) animation.spineSkeleton.setTimeScale(modifierScale);
            else animation.spineSkeleton.setTimeScale(1);
        }
        // When the modifier expires, scale returns to 1, the flag is cleared, and a running freeze
        // effect is replaced by its end effect. The modifier then returns to none, which allows a
        // new one to be applied.
        if (modifierTimer != null && modifierTimer.hasElapsed()) {
            modifierTimer.stop();
            modifierScale = 1;
            switch (activeModifier) {
                case stun:
                    isStunned = false;
                    break;
                case freeze:
                    isFrozen = false;
                    speedScale = modifierScale;
                    if (freezeVfx != null) {
                        freezeVfx.setRemove(true);
                        freezeVfx = null;
                        freezeVfx = VFX.createVFX(freezeEndAnimId, position.x, bottom, false, 1, 0, 1, false, this);
                    }
                    break;
                default:
                    break;
            }
            activeModifier = Bullet.damageModifiers.none;
        }
    }

    public final boolean isInNonActionableStateFlag() {
        // True until HP has fallen by damageThreshold; isStunnable relies on this.
        return !hasTakenDamage();
    }

    public final void updateSpawnIntroAim() {
        // In range, the wait animation starts and the aim angle is clamped to the shoot limits.
        // Out of range, aim resets and a flip is queued for updateFlipAnim.
        if (isPlayerInRange()) {
            playWaitAnim();
            if (enemy.aimBone != null) {
                float angle = enemy.getAimAngle();
                enemy.aimAngle = enemy.range.clampAngle(angle);
            }
        } else {
            enemy.resetAimAngle();
            flipPending = true;
        }
    }

    public final void updateWaveLink() {
        Wave wave = this.parentWave;
        if (wave != null) {
            // The wave is sent event 607 once, then unlinked, so later calls do nothing.
            wave.onExternalEvent(607, wave);
            this.parentWave = null;
        }
    }

    public final void updatePowerUpDrop() {
        Timer timer = this.powerUpTimer;
        // Each time the timer reports elapsed, the next name from powerUpPool is dropped.
        if (timer != null && timer.update(deltaTime)) {
            dropPowerUp(powerUpPool.getNext());
        }
    }

    public void playHitReaction(Entity instance, Color tint, float time) {
        // Ignored while either the hit tint or the following flash cooldown is running. Enemies
        // with impact bones show an impact slot; the others are tinted with the given colour for
        // the given time.
        if (hitTimer.isEnabled() || flashTimer.isEnabled()) return;

        if (slotImpactBones != null) {
            clearSlotImpacts();
            applySlotImpact(instance);
        } else {
            if (tintColor != null) {
                tintColor.set(tint);
            }
            hitTimer.setDuration(time);
            hitTimer.start();
        }
    }

    @Override
    public void onActivate() {
        // Placement runs on activation and is guarded inside by needsPlacement, so it happens only
        // once.
        placeAtSpawnSide();
    }

    public void facePlayer() {
        // Does nothing without a living target. An exactly equal x counts as the player being to
        // the left.
        if (playerTarget == null || playerTarget.isDead()) return;
        if (playerTarget.position.x > position.x) {
            movingDirection = 1;
            facingDirection = 1;
        } else {
            movingDirection = -1;
            facingDirection = -1;
        }
    }

    public final void handleDamage(Entity instance, float magnitude) {
        // No source means state 11 with knockback along movingDirection. A blast gives 13. Types
        // 123, 425, 120 and 112 give 12. Type 109 gives 37, with ground blood for grounded humans.
        // Any other source gives 11 with knockback away from it. Each id must be registered in
        // states.
        if (instance == null) {
            setPendingState(11);
            applyKnockback();
            return;
        }
        if (instance.isBlast) {
            setPendingState(13);
        } else {
            int instanceType = instance.type;
            if (instanceType != 123 && instanceType != 425 && instanceType != 120 && instanceType != 112) {
                if (instanceType == 109) {
                    if (isHuman && isOnGround) {
                        BloodSplatter.spawn(position.x, position.y, drawOrder - 2.0F);
                    }
                    setPendingState(37);
                } else {
                    setPendingState(11);
                    knockbackFrom(instance);
                }
            } else {
                setPendingState(12);
            }
        }
    }

    public void turnTowardsPlayer() {
        // Same rule as facePlayer: with no living target the direction is unchanged, and a tie
        // turns left.
        if (playerTarget == null || playerTarget.isDead()) return;
        if (playerTarget.position.x > position.x) {
            movingDirection = 1;
            facingDirection = 1;
        } else {
            movingDirection = -1;
            facingDirection = -1;
        }
    }

    public void updateSlotImpactReset() {
        // Impact slots shown by applySlotImpact are hidden again when the one-second
        // clearBlastTimer elapses.
        if (clearBlastTimer.update(deltaTime)) {
            clearSlotImpacts();
            clearBlastTimer.stop();
        }
    }

    public void handleDeathState(Entity instance, float magnitude) {
        // Returns early while a death animation is already playing, so a dead enemy is not sent
        // into another death state.
        if (isPlayingDeathAnimation()) {
            return;
        }
        if (isHuman) {
            Entity carrier = parent;
            // A parachute rider is released and given a state by source: blast 13, types 123 or
            // 425 give 12, otherwise the fallback state if registered, or 11 if not. It is flung 8
            // units opposite to its facing and -10 vertically with HP forced to 0.
            if (carrier.type == Constants.TYPE_PARACHUTE) {
                ((Parachute) carrier).release();
                detachParachute();
                if (instance != null && instance.isBlast) {
                    setPendingState(13);
                } else if (instance != null && (instance.type == 123 || instance.type == 425)) {
                    setPendingState(12);
                } else if (states.get(Integer.valueOf(fallbackState)) == null) {
                    setPendingState(11);
                } else {
                    setPendingState(fallbackState);
                }
                velocity.x = facingDirection * 8 * -1;
                velocity.y = -10.0F;
                currentHP = 0.0F;
            } else if (hasSpecialDeath && this.type != 94) {
                if (fallbackState == 6) {
                    if (instance != null && instance.isBlast) {
                        setPendingState(13);
                    } else {
                        setPendingState(6);
                    }
                } else if (instance != null && instance.isBlast) {
                    setPendingState(13);
                } else {
                    setPendingState(132);
                }
            } else {
                handleDamage(instance, magnitude);
            }
        } else {
            // Non-humans go straight to their fallback state.
            setPendingState(fallbackState);
        }
    }

    /**
     * Runs after construction: HP switches, the tutorial panel for rideable enemies, shake and
     * impact bones, and for humans the shadow and jetpack slots.
     */
    @Override
    public void onCreated() {
        initHpSwitches();
        if (entityMapInfo.attributes.containsKey("playerRide")) {
            // The panel is looked up by the trimmed "showTutorial" name and cast to TutorialPanel.
            tutorialPanel = (TutorialPanel) PolygonMap.entityMap.get(entityMapInfo.attributes.getOrDefault("showTutorial", "").trim());
        }
        if (animation != null) {
            // Java assigns the reference, so initialVelocity and velocity refer to the same Point
            // object.
            initialVelocity = velocity;
            if (animation.spineSkeleton != null) {
                initShakeBones();
                initSlotImpacts();
            }
        }
        if (isHuman && animation != null && animation.spineSkeleton != null) {
            shadowSlot = animation.spineSkeleton.skeleton.findSlot("shadow");
            shadowAttachment = animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
            initJetpackSlots();

            // Human enemies on a level of type 2 preload a pool of three small water explosions.
            if (isHuman && ViewGameplay.playerManager.getPlayer().levelType == 2) {
                VFXData.loadWithPool("waterExplosion/waterExplosion_small", 3);
            }
        }
    }

    public final void placeAtSpawnSide() {
        // Runs once per enemy. Side 1 or 2 puts it one animation width outside the left or right
        // camera edge. Random side (-1) leaves fixed-spawn and parachute enemies in place. Other
        // enemies face the player and, when PlatformService.random(0, 2) returns 1, move just
        // outside the camera edge opposite their current half.
        if (needsPlacement) {
            byte side = this.spawnSide;
            if (side != -1) {
                if (side != 1) {
                    if (side == 2) {
                        position.x = CameraController.getRight() + animation.getWidth();
                    }
                } else {
                    position.x = CameraController.getLeft() - animation.getWidth();
                }
            } else if (!fixedSpawn && parent.type != Constants.TYPE_PARACHUTE) {
                facePlayer();
                if (PlatformService.random(0, 2) == 1) {
                    if (position.x > CameraController.getCenterX()) {
                        position.x = CameraController.getLeft() - animation.getWidth();
                    } else {
                        position.x = CameraController.getRight() + animation.getWidth();
                    }
                }
            }
            // The entry animation restarts after any repositioning.
            resetState();
            needsPlacement = false;
        }
    }

    public void updateHitTint() {
        // When the tint time ends, colour returns to white and the flash cooldown starts, which
        // blocks new reactions until it too elapses.
        if (hitTimer.update(deltaTime)) {
            hitTimer.stop();
            tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
            flashTimer.start();
        }
        updateSlotImpactReset();
        if (flashTimer.update(deltaTime)) {
            flashTimer.stop();
        }
    }

    public final void playFlipAnim(boolean checkTo) {
        // true plays the flip with loop off and count -1; false loops it with flipLoopCount.
        if (checkTo)
            animation.setAnimation(flipAnimId, false, -1);
        else
            animation.setAnimation(flipAnimId, true, flipLoopCount);
    }

    /**
     * A looping freeze effect is swapped for its end effect, the wave is told through event 607,
     * and the enemy leaves the active list. The subclass cleanup hook runs next, then attached
     * effects are removed, the parent's child count drops, and a pending player dance fires.
     */
    @Override
    public void onDestroy() {
        if (freezeVfx != null && freezeVfx.animation.currentAnimation == freezeLoopAnimId) {
            freezeVfx.setRemove(true);
            freezeVfx = null;
            freezeVfx = VFX.createVFX(freezeEndAnimId, position.x, bottom, false, 1, 0, 1, false, this);
        }
        if (parentWave != null) {
            // Sent to this object's own onExternalEvent, which forwards 607 to parentWave before
            // the link is cleared.
            onExternalEvent(607, this);
            parentWave = null;
        }
        PolygonMap.getInstance().activeEnemies.remove(this);
        onDestroyCustom();
        if (attachedVfx != null) {
            attachedVfx.setRemove(true);
        }
        if (parentEnemy != null) parentEnemy.childCount--;

        if (playerDancesOnDie) {
            enemy.playerTarget.onExternalEvent(612, this);
            playerDancesOnDie = false;
        }
    }

    public void initOnFirstUpdate() {
        if (needsInit) {
            // First-frame setup branches on map attributes: a parent wave starts the wave timer,
            // "spawnWithParachute" creates a parachute, and otherwise an existing parachute parent
            // is moved onto this enemy one z step behind.
            if (this.entityMapInfo.attributes.containsKey("parentWave")) {
                parentWaveTimer.start();
            } else if (Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
                spawnWithParachute();
            } else {
                Entity carrier = parent;
                if (carrier.type == Constants.TYPE_PARACHUTE) {
                    Point carrierPosition = carrier.position;
                    Point ownPosition = this.position;
                    carrierPosition.set(ownPosition.x, ownPosition.y, ownPosition.z - 1.0F);
                    parent.drawOrder = drawOrder - 1.0F;
                }
            }
            // Carriers and type 34 spread their children along their top edge. Each child's x
            // moves from the carrier's x by random(-4, 4) tenths of the carrier's width, so a
            // width of 200 and a roll of 3 gives +60.
            if ((Constants.isCarrierType(type) || type == 34) && children != null) {
                for (int i = 0; i < children.size(); i++) {
                    Enemy child = (Enemy) children.get(i);
                    // The child's centre is set half its collision height from the carrier's top.
                    child.position.y = top - child.collision.getHeight() / 2.0F;
                    child.position.x = this.position.x + animation.getWidth() * 0.1F * PlatformService.random(-4, 4);
                    // Children still in a jump or roll entry are made to idle, and a drop delay of
                    // 1 to 5 seconds is started.
                    if (isJumpingOrRolling(child)) {
                        child.animation.setAnimation(child.idleAnimId, false, -1);
                        child.dropTimer = new Timer(PlatformService.randomFloat(1.0F, 5.0F));
                        child.dropTimer.start();
                    }
                }
            }
            // Facing is fixed once, after placement, as the last step of first-frame setup.
            facePlayer();
            needsInit = false;
        }
    }

    public void followMovingObject() {
        // Carried by the moving platform when dead (unless boss or flying) or when grounded and
        // not static. Platform displacement is subtracted over deltaTime.
        if (SimpleObject.getMovingPlatform() != null && position != null
                && (!Constants.isBossType(type) && !Constants.isFlyingType(type) && currentHP <= 0.0F
                || !Constants.isStaticType(type) && isOnGround)) {
            position.x -= SimpleObject.getMovingPlatform().platformVelocity.x * deltaTime;
            position.y -= SimpleObject.getMovingPlatform().platformVelocity.y * deltaTime;
            // A human's horizontal speed of exactly 8, the size of the parachute death fling, is
            // cancelled while riding a platform.
            if (isHuman && Math.abs(velocity.x) == 8.0F) {
                velocity.x = 0.0F;
            }
        }
    }

    public void followPath() {
        // velocity is replaced by the direction from moveAlongPath. Position then advances by
        // direction × speed × speedScale × deltaTime, so (1, 0) with speed 3, speedScale 0.5 and
        // deltaTime 1 moves x by 1.5.
        Point point = pathWay.moveAlongPath(position, velocity, speed, pathDirection);
        velocity = point;

        point = position;

        point.x += velocity.x * this.speed * speedScale * this.deltaTime;
        point.y += velocity.y * this.speed * speedScale * this.deltaTime;

        if (applyRotation) rotateToVelocity();
    }

    public final FormationBlasts createFormationBlasts() {
        // Returns null when the skeleton has no "formation" bone; update and event 81 both check
        // for null.
        Bone bone = animation.spineSkeleton.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        } else {
            return new FormationBlasts(bone, BitmapCacher.formationBlastData, this);
        }
    }

    public void onHurt(Entity instance) {
        // Hits from type 109 or bullet type 5 use the strong shake animation, and all others the
        // default one.
        if (ignoreHitReaction) {
            return;
        }
        if (instance != null && (instance.type == 109 || isSpecialBullet(instance))) {
            shake(instance, Constants.shakeAnimStrong);
        } else {
            playHitShake(instance);
        }
    }

    @Override
    public void checkDeath() {
        super.checkDeath();
        if (playerDancesOnDie && currentHP <= 0.0F) {
            enemy.playerTarget.onExternalEvent(612, this);
            playerDancesOnDie = false;
        }
    }

    public float getAimAngle() {
        Enemy self = this.enemy;
        // Delegates to EnemyUtils using the aim bone; enemy refers to this object, set in the
        // constructor.
        return EnemyUtils.getAimAngle(self, self.aimBone);
    }

    public final void loadFromMap(EntityMapInfo map) {
        // Defaults when an attribute is absent: applyRotation false, removeFromWaveOnDie true,
        // immuneTime 2. A malformed number throws NumberFormatException.
        loadDieOptions(map);
        loadRideOptions(map);
        loadEntryState(map);
        loadPowerUpOptions(map);
        loadShakeOptions(map);
        applyRotation = Boolean.parseBoolean(map.attributes.getOrDefault("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean(map.attributes.getOrDefault("removeFromWaveOnDie", "true"));
        immuneTime = Float.parseFloat(map.attributes.getOrDefault("immuneTime", "2"));
        immuneTimer = new Timer(immuneTime);
    }

    public final void initAnimState() {
        // Only humans change ids: they first get the jump type ids, then a roll entry swaps in
        // roll phases and a jump entry swaps in jump phases.
        if (isHuman) {
            loadHumanAnimIds();
            if (entryState == 2) {
                loadRollAnims();
            } else if (entryState == 1) {
                loadRollJumpAnims();
            }
        }
    }

    public final void loadDieOptions(EntityMapInfo info) {
        // Defaults are false; asking the player to dance on death also forces enemy bullets to be
        // killed on death.
        killBulletsOnDie = Boolean.parseBoolean(info.attributes.getOrDefault("killBulletsOnDie", "false"));
        playerDancesOnDie = Boolean.parseBoolean(info.attributes.getOrDefault("playerDanceOnDie", "false"));
        if (playerDancesOnDie) {
            killBulletsOnDie = true;
        }
    }

    /**
     * Each human skeleton needs slots named jetpack, jetpack2, jetMuzzle, jetMuzzle2 and Helmet. A
     * missing one makes the getData call fail with a NullPointerException.
     */
    public final void initJetpackSlots() {
        jetpackSlot = animation.spineSkeleton.skeleton.findSlot("jetpack");
        jetpack2Slot = animation.spineSkeleton.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.spineSkeleton.skeleton.findSlot("jetMuzzle");
        jetMuzzle2Slot = animation.spineSkeleton.skeleton.findSlot("jetMuzzle2");
        animation.spineSkeleton.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        animation.spineSkeleton.skeleton.getAttachment(jetpack2Slot.getData().getIndex(), "jetpack");
        animation.spineSkeleton.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        animation.spineSkeleton.skeleton.getAttachment(jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        helmetSlot = animation.spineSkeleton.skeleton.findSlot("Helmet");
        animation.spineSkeleton.skeleton.getAttachment(helmetSlot.getData().getIndex(), "Helmet");
    }

    public final void loadShakeOptions(EntityMapInfo info) {
        info.attributes.get("shakeCamera");
    }

    public boolean isPlayingDeathAnimation() {
        int current = animation.currentAnimation;
        // Compares against all twelve die ids; it decides whether handleDeathState and player
        // power-mode contact are skipped.
        return current == dieAnim7 || current == dieAnim9 || current == dieAnim3 || current == dieAnim6
                || current == dieAnim4 || current == dieAnim5 || current == dieAnim12 || current == dieAnim8
                || current == dieAnim2 || current == dieAnim11 || current == dieAnim1 || current == dieAnim10;
    }

    public void loadEntryState(EntityMapInfo info) {
        // "jump" gives 1 and "roll" gives 2. A missing attribute ("---") keeps the current value,
        // and any other text gives 3.
        String entry = info.attributes.getOrDefault("entryState", "---");
        switch (entry) {
            case "jump":
                entryState = 1;
                break;
            case "roll":
                entryState = 2;
                break;
            case "---":
                break;
            default:
                entryState = 3;
                break;
        }
    }

    public boolean isPlayingTurnAnim() {
        int current = animation.currentAnimation;
        return current == turnAnim1 || current == turnAnim2 || current == turnAnim3;
    }

    public void loadRideOptions(EntityMapInfo info) {
        // "playerRide" makes the enemy rideable and sets the ride id; "directPlayerRide" overrides
        // the id without making it rideable. Values must parse as integers.
        if (info.attributes.get("playerRide") != null) {
            isRideable = true;
            rideCharacterId = Integer.parseInt(info.attributes.get("playerRide").toLowerCase());
        }
        if (info.attributes.get("directPlayerRide") != null) {
            rideCharacterId = Integer.parseInt(info.attributes.get("directPlayerRide").toLowerCase());
        }
    }

    public final boolean isInEntryState() {
        int entry = entryState;
        return entry == 1 || entry == 2;
    }

    public void loadPowerUpOptions(EntityMapInfo info) {
        // The power-up list is comma separated and the timer starts at load with a default
        // interval of 15. "powerUpRangeX" such as "0.1-0.9" gives fractions of the camera width
        // for ground drops. Without it, drops fly across at 0.2 to 0.3 of the camera height with a
        // default speed of 5. The range is split on "-", so its bounds cannot be negative.
        if (info.attributes.containsKey("powerUpList")) {
            powerUpPool = new NumberPool<>(Utility.split(info.attributes.get("powerUpList"), ","));
            float interval = Float.parseFloat(info.attributes.getOrDefault("powerUpInterval", "15"));
            powerUpTimer = new Timer(interval);
            powerUpTimer.start();
            if (info.attributes.containsKey("powerUpRangeX")) {
                String[] bounds = info.attributes.get("powerUpRangeX").split("-");
                powerUpRangeX = new float[]{Float.parseFloat(bounds[0]), Float.parseFloat(bounds[1])};
            } else {
                powerUpRangeY = new float[]{0.2F, 0.3F};
                powerUpFlySpeed = Float.parseFloat(info.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean(info.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    public final boolean isStunnable() {
        // Stunnable when the stun state id is 18, when the default state is 19 or 21, or while HP
        // has not yet dropped by damageThreshold.
        if (stunStateId != 18) {
            int stateId = this.defaultStateId;
            if (stateId != 19 && stateId != 21 && !isInNonActionableStateFlag()) {
                return false;
            }
        }
        return true;
    }

    public void setPendingState(int stateId) {
        // Only registered ids are accepted; if several are queued before the next update, the last
        // one wins.
        if (states.get(Integer.valueOf(stateId)) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + stateId);
        }
        this.pendingState = stateId;
    }

    public final boolean isPlayingWaitAnim() {
        int current = animation.currentAnimation;
        return current == waitStartAnimId || current == waitLoopAnimId || current == waitEndAnimId;
    }

    // blinks the dead enemy while its remove timer runs
    public final void paintWithBlink(PolygonSpriteBatch batch, Point point) {
        // After death the enemy is drawn only on ticks that are multiples of 4, so ticks 0, 4, 8
        // show and the rest do not.
        if (currentHP <= 0.0F && stateTimer.getTickCount() % 4 == 0) {
            paintEnemy(batch, point);
        } else if (currentHP > 0.0F) {
            paintEnemy(batch, point);
        }
    }

    public boolean hasTakenDamage() {
        Enemy self = this.enemy;
        // With maxHP 100 and damageThreshold 30, this turns true at 70 HP or less.
        return self.currentHP <= self.maxHP - self.damageThreshold;
    }

    /**
     * Releases owned timers, effects, states and bullets and nulls their fields. The disposing
     * flag blocks re-entry during the call and is cleared at the end, so a later call runs again
     * over the nulled fields.
     */
    @Override
    public void deallocate() {
        if (disposing) {
            return;
        }
        disposing = true;
        Point point = knockbackVelocity;
        if (point != null) {
            point.deallocate();
        }
        knockbackVelocity = null;
        Timer timer = stateTimer;
        if (timer != null) {
            timer.deallocate();
        }
        stateTimer = null;
        aimBone = null;
        VFX vfx = attachedVfx;
        if (vfx != null) {
            vfx.deallocate();
        }
        attachedVfx = null;
        BulletData data = bulletData;
        if (data != null) {
            data.deallocate();
        }
        bulletData = null;
        Enemy owner = this.parentEnemy;
        // The parent enemy is deallocated along with this one.
        if (owner != null) {
            owner.deallocate();
        }
        this.parentEnemy = null;
        range = null;
        Timer tintTimer = this.hitTimer;
        if (tintTimer != null) {
            tintTimer.deallocate();
        }
        this.hitTimer = null;
        EnemyState current = this.currentState;
        if (current != null) {
            current.deallocate();
        }
        this.currentState = null;
        EnemyState previous = this.previousState;
        if (previous != null) {
            previous.deallocate();
        }
        this.previousState = null;
        DictionaryKeyValue<Integer, EnemyState> stateMap = this.states;
        // Each state object in the map is deallocated before the map is cleared.
        if (stateMap != null) {
            Iterator iterator = stateMap.keys();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                if (((DictionaryKeyValue) this.states).get(key) != null) {
                    ((EnemyState) ((DictionaryKeyValue) this.states).get(key)).deallocate();
                }
            }
            this.states.clear();
        }
        this.states = null;
        Timer pause = this.pauseTimer;
        if (pause != null) {
            pause.deallocate();
        }
        this.pauseTimer = null;
        Timer waveTimer = parentWaveTimer;
        if (waveTimer != null) {
            waveTimer.deallocate();
        }
        parentWaveTimer = null;
        rootBone = null;
        FireBurn burn = fireBurn;
        if (burn != null) {
            burn.deallocate();
        }
        fireBurn = null;
        DieExplosions explosions = dieExplosions;
        if (explosions != null) {
            explosions.dispose();
        }
        dieExplosions = null;
        ExplosionFrame frame = explosionFrame;
        if (frame != null) {
            frame.deallocate();
        }
        explosionFrame = null;
        Point savedVelocity = initialVelocity;
        if (savedVelocity != null) {
            savedVelocity.deallocate();
        }
        initialVelocity = null;
        Timer drop = dropTimer;
        if (drop != null) {
            drop.deallocate();
        }
        dropTimer = null;
        if (customBullets != null) {
            for (int i = 0; i < customBullets.size(); i++) {
                if (customBullets.get(i) != null) {
                    customBullets.get(i).deallocate();
                }
            }
            customBullets.clear();
        }
        customBullets = null;
        disposing = false;
    }

    public final void initHpSwitches() {
        // Format is "threshold-switchName" entries separated by commas, for example
        // "50-doorA,20-doorB". takeDamage stops at the first threshold not reached, so list order
        // decides activation. A repeated threshold maps both list entries to the switch named
        // last.
        String switchList = entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchList != null) {
            hpThresholds = new ArrayList<>();
            hpSwitches = new DictionaryKeyValue<>();
            String[] entries = switchList.split(",");
            for (String entry : entries) {
                String[] parts = entry.split("-");
                float threshold = Float.parseFloat(parts[0]);
                Switch_v2 hpSwitch = (Switch_v2) PolygonMap.entityMap.get(parts[1]);
                hpSwitches.put(Float.valueOf(threshold), hpSwitch);
                hpThresholds.add(Float.valueOf(threshold));
            }
        }
    }

    public final void initSlotImpacts() {
        // Bones whose names contain "slotImpact" are collected, and the three collections are
        // created only when one is found, so they stay null otherwise.
        Array<Bone> array = animation.spineSkeleton.skeleton.getBones();
        Bone bone;
        for (int i = 0; i < array.size; ++i) {
            bone = array.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (slotImpactBones == null) {
                    slotImpactBones = new ArrayList<>();
                    slotImpactSlots = new DictionaryKeyValue<>();
                    slotImpactAttachments = new DictionaryKeyValue<>();
                }
                slotImpactBones.add(bone);
            }
        }
        Slot slot;
        if (slotImpactBones != null) {
            Iterator<Bone> it = slotImpactBones.iterator();
            while (it.hasNext()) {
                bone = it.next();
                // Each bone needs a slot with the same name. The first attachment of that slot in
                // the default skin is stored, and a slot with none makes get(0) fail.
                slot = animation.spineSkeleton.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    slotImpactSlots.put(Integer.valueOf(bone.getData().getIndex()), slot);
                    int id = slot.getData().getIndex();
                    Array<Attachment> arr = new Array<>();
                    animation.spineSkeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(id, arr);
                    Attachment attachment = arr.get(0);
                    slotImpactAttachments.put(Integer.valueOf(id), attachment);
                }
            }
        }
    }

    public final void initShakeBones() {
        // Looks up "shakeBone", then "shakeBone2", "shakeBone3" and so on, stopping at the first
        // missing name. With none, shakeBones stays null and shake() falls back to the root bone.
        Bone bone = animation.spineSkeleton.skeleton.findBone("shakeBone");
        int i = 1;
        String boneName;
        for (; bone != null; bone = animation.spineSkeleton.skeleton.findBone(boneName)) {
            if (shakeBones == null) {
                shakeBones = new ArrayList<>();
            }
            shakeBones.add(bone);
            i++;
            boneName = "shakeBone" + i;
        }
    }

    public final void playDeathSound() {
        int index;
        // Tier 1 picks one of three sound ids, tier 2 one of two and tier 3 one of three. An
        // unmatched tier, including -1, plays nothing.
        switch (sizeTier) {
            case 1:
                index = PlatformService.getRandom(3);
                switch (index) {
                    case 0:
                        SoundManager.playSound(373, 1.0F, false);
                        break;
                    case 1:
                        SoundManager.playSound(374, 1.0F, false);
                        break;
                    case 2:
                        SoundManager.playSound(375, 1.0F, false);
                        break;
                }
                break;

            case 2:
                index = PlatformService.getRandom(2);
                switch (index) {
                    case 0:
                        SoundManager.playSound(371, 1.0F, false);
                        break;
                    case 1:
                        SoundManager.playSound(372, 1.0F, false);
                        break;
                }
                break;

            case 3:
                index = PlatformService.getRandom(3);
                switch (index) {
                    case 0:
                        SoundManager.playSound(376, 1.0F, false);
                        break;
                    case 1:
                        SoundManager.playSound(377, 1.0F, false);
                        break;
                    case 2:
                        SoundManager.playSound(378, 1.0F, false);
                        break;
                }
                break;
        }
    }

    public final void playStunAnim() {
        // Horizontal motion stops; when the stun animation completes, onAnimationComplete queues
        // the default state.
        velocity.x = 0;
        animation.setAnimation(stunAnimId, true, 1);
    }

    public void explodeAndRemove() {
        // Removal is flagged first; the ground blast effect only appears when the enemy is inside
        // the camera bounds.
        setRemove(true);
        if (Utility.isEntityInRect(this, PolygonMap.cameraBounds)) {
            VFXData data = groundBlastVfx;
            Point origin = this.position;
            VFXData.spawnVFX(data, origin.x, origin.y, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }

    public void landFromParachute() {
        // The parachute's rider is marked grounded before the parachute is released and detached.
        // The default state is queued for the next update. The parent is cast to Parachute, so
        // this is only called while one is attached.
        Entity carrier = parent;
        if (carrier != null) {
            Entity rider = carrier.attachedEntity;
            if (rider != null) {
                rider.isOnGround = true;
            }
        }
        ((Parachute) parent).release();
        detachParachute();
        parent.detach();
        setPendingState(defaultStateId);
    }

    public void updateRemoveTimer() {
        // Removal happens on the frame the state timer elapses, after pauseOrDeactivate has
        // started it.
        if (stateTimer != null && stateTimer.update(deltaTime)) setRemove(true);
    }

    /**
     * The entry animation replays after the base class attaches the parachute.
     */
    @Override
    public void spawnWithParachute() {
        super.spawnWithParachute();
        playEntryAnimation();
    }

    /**
     * Eases the bone toward aimAngle by aimSmoothing (0.8) of the remaining gap each frame. The
     * offset is negated when the skeleton is flipped on x.
     */
    public void updateAimBone() {
        // The current aim is read from the bone's world rotation, negated into the same angle
        // convention as aimAngle.
        aimCurrent = Utility.normalizeAngle(-aimBone.getWorldRotationX());
        float delta = Utility.lerpAngle(aimCurrent, aimAngle, aimSmoothing);
        float offset = Utility.normalizeAngle(delta - aimCurrent);
        offset = offset * (animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
        aimBone.setRotation(aimBone.getRotation() + offset);
    }

    /**
     * Only updates the debug label text with the current state.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point point) {
        if (currentState != null) debugLabel.setText("state: " + currentState);
    }

    public final void dropPowerUp(String powerUpName) {
        // The power-up is built from a fresh map entry flagged to remove itself on a timer, and is
        // drawn 20 layers above the target player. Ground drops take a random x inside the range
        // fraction of the camera width, so left 0, width 1000 and range 0.2 to 0.8 gives 200 to
        // 800, at the camera bounds' y. Flying drops enter from the left edge for positive speed
        // and from the right otherwise.
        EntityMapInfo info = new EntityMapInfo();
        info.initialize();
        info.name = powerUpName;
        info.attributes.put("removeOnTimer", "true");
        info.attributes.put("moveInScreen", "" + moveInScreen);
        if (powerUpRangeX != null) {
            info.position = new float[]{PlatformService.randomFloat(CameraController.getLeft() + powerUpRangeX[0] * CameraController.getWidth(),
                    CameraController.getLeft() + powerUpRangeX[1] * CameraController.getWidth()), PolygonMap.cameraBounds.getY(), enemy.playerTarget.drawOrder + 20.0F};
        } else {
            info.attributes.put("isFlying", "true");
            info.attributes.put("flySpeed", "" + powerUpFlySpeed);
            info.position = new float[]{powerUpFlySpeed > 0.0F ? PolygonMap.cameraBounds.getX() : PolygonMap.cameraBounds.getRight(),
                    PlatformService.randomFloat(CameraController.getTop() + powerUpRangeY[0] * CameraController.getHeight(),
                    CameraController.getTop() + powerUpRangeY[1] * CameraController.getHeight()), enemy.playerTarget.drawOrder + 20.0F};
        }
        PowerUps powerUp = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, info.attributes);
    }

    /**
     * A stateTimer switches to the blinking draw; the time reward label and overlay are drawn on
     * top afterwards.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
        if (stateTimer != null) {
            paintWithBlink(batch, point);
        } else {
            paintEnemy(batch, point);
        }
        if (rewardScore != 0.0F) {
            paintTimeReward(batch, point);
        }
        drawOverlay(batch, point);
    }

    public final void paintTimeReward(PolygonSpriteBatch batch, Point point) {
        // Drawn only while rewardTimer runs. Bonuses above 2 show green at a target scale of 1.8,
        // others white at 1.5. The scale eases 40% toward the target each frame from 0, and the
        // label rises 0.2 per frame, centred on its point. A bonus of 2.5 reads "+2.5s".
        if (!rewardTimer.isEnabled()) {
            return;
        }
        float targetScale = 1.5F;
        int red;
        int blue;
        if (rewardScore > 2.0F) {
            targetScale = 1.8F;
            red = 0;
            blue = 0;
        } else {
            red = 255;
            blue = 255;
        }
        rewardLabelScale = Utility.lerp(rewardLabelScale, targetScale, 0.4F);
        String text = "+" + rewardLabel + "s";
        float width = HUDManager.hudFont.measureWidth(text);
        float height = HUDManager.hudFont.getLineHeight();
        Point labelPoint = this.rewardPoint;
        labelPoint.y -= 0.2F;
        GameFont font = HUDManager.hudFont;
        float labelX = labelPoint.x - point.x;
        float scale = rewardLabelScale;
        font.drawColorScaled(text, batch, labelX - width * scale / 2.0F, labelPoint.y - point.y - height * scale / 2.0F, red, 255, blue, 255, scale);
    }

    public final boolean isSpecialBullet(Entity instance) {
        // True only for a bullet of type 5, which gets the strong shake and one-shots humans.
        boolean result = false;
        if (instance != null) {
            Bullet bullet = instance.bullet;
            if (bullet != null && bullet.bulletType == 5) {
                result = true;
            }
        }
        return result;
    }

    public final void applySlotImpact(Entity instance) {
        if (slotImpactBones == null) {
            return;
        }
        clearBlastTimer.start();
        // The impact slot nearest the hit source is shown, and clearBlastTimer hides it after one
        // second. A null source resolves to the root bone, which has no parent, so nothing is
        // shown.
        Bone instanceBone = findNearestBone(instance, slotImpactBones);
        if (instanceBone.getParent() != null) {
            Slot slot = slotImpactSlots.get(Integer.valueOf(instanceBone.getData().getIndex()));
            if (slot != null) {
                slot.setAttachment(slotImpactAttachments.get(Integer.valueOf(slot.getData().getIndex())));
            }
        }
    }

    public void showHitEffect(Entity instance) {
        // Same gate and impact-slot path as playHitReaction. The tint path uses hurtTint with zero
        // duration, so the colour resets on the next update and the flash cooldown starts.
        if (hitTimer.isEnabled() || flashTimer.isEnabled()) {return;}

        if (slotImpactBones != null) {
            clearSlotImpacts();
            applySlotImpact(instance);
        } else {
            hitTimer.setDuration(0.0F);
            if (tintColor != null) {
                tintColor.set(hurtTint);
            }
            hitTimer.start();
        }
    }

    public final void onParachuteAnimationComplete(int animId) {
        // A dead rider is paused or removed. Otherwise the wait chain advances start, loop
        // (waitLoopCount) and end, then flips. A finished flip restarts the wait chain, and a
        // finished turn plays the flip.
        if (currentHP <= 0.0F) {
            pauseOrDeactivate();
        } else if (animId == waitStartAnimId) {
            animation.setAnimation(waitLoopAnimId, false, waitLoopCount);
        } else if (animId == waitLoopAnimId) {
            animation.setAnimation(waitEndAnimId, false, 1);
        } else if (animId == waitEndAnimId) {
            updateFlipAnim();
        }
        if (animId == flipAnimId) {
            playWaitAnim();
        } else if (isPlayingTurnAnim()) {
            updateFlipAnim();
        }
    }

    /**
     * Player contact, type 123 fire and type 367 contact damage are handled here. Every path
     * returns false.
     */
    @Override
    public boolean onCollision(GameObject object) {
        int objectType = object.type;
        if (objectType != Constants.TYPE_PLAYER) {
            if (objectType != 123) {
                // Type 367 contact damage skips the two custom-anim player classes and is limited
                // by the contact-damage cooldown.
                if (objectType == 367 && !(this instanceof EnemyCustomAnimPlayer)
                        && !(this instanceof EnemyCustomAnimPlayerSupport) && !contactDamageTimer.isEnabled()) {
                    contactDamageTimer.start();
                    takeDamage(object, object.damage);
                }
            } else {
                FireBurn burn = fireBurn;
                // Fire ignites only on living non-humans that are not already burning.
                if (burn != null && !burn.isBurning && currentHP > 0.0F && !isHuman) {
                    burn.ignite(1);
                }
            }
        } else {
            Player player = (Player) object;
            // A player in power mode kills a human on contact. Special deaths queue 6 or 132.
            // Others are released from any parachute, knocked into state 14, thrown 6 units along
            // the player's moving direction and -8 vertically, with HP zeroed. The method returns
            // before the subclass collision hooks.
            if (isHuman && player.isInPowerMode() && !isPlayingDeathAnimation()) {
                if (hasSpecialDeath) {
                    if (fallbackState == 6) {
                        setPendingState(6);
                    } else {
                        setPendingState(132);
                    }
                } else {
                    Entity carrier = parent;
                    if (carrier.type == Constants.TYPE_PARACHUTE) {
                        ((Parachute) carrier).release();
                        detachParachute();
                    }
                    setStateWithKnockback(14);
                    velocity.x = object.movingDirection * 6;
                    velocity.y = -8.0F;
                    currentHP = 0.0F;
                }
                return false;
            }
            // Crushable types die instantly against a powered player, who is sent event 10.
            if (Constants.isCrushableByPlayer(this.type) && player.isInPowerMode()) {
                currentHP = 0.0F;
                setRemove(true);
                object.onExternalEvent(10, this);
                return false;
            }
            // A dead rideable enemy offers itself to an active player not in power mode.
            if (currentHP <= 0.0F && isRideable && player.isActive() && !player.isInPowerMode()) {
                player.rideTarget = this;
                ControllerManager.showRideButton();
            }
            if (player.isActive() && hurtsOnContact) {
                object.onExternalEvent(10, this);
            }
        }
        beforeHandleCollision(object);
        handleCollision(object);
        return false;
    }

    /**
     * In state 20 all damage is ignored.
     */
    public void reduceHealth(Entity instance, float damage) {
        State state = this.currentState;
        if (state != null && state.id == 20) {
            return;
        }
        if (isHuman && instance != null) {
            int instanceType = instance.type;
            // Humans are one-shot by types 123, 109, 120, 112 and bullet type 5, which set damage
            // to 999.
            if (instanceType == 123 || instanceType == 109 || instanceType == 120 || instanceType == 112 || isSpecialBullet(instance)) {
                damage = 999.0F;
            }
        }
        // Immune enemies take no damage from custom bullets, and the bullet is sent event 12.
        if (immuneToCustomBullets && instance instanceof CustomBullet) {
            if (instance != null && instance.isBullet) {
                instance.onExternalEvent(12, this);
            }
            damage = 0.0F;
        }
        // Damage is scaled before subtraction, so a multiplier of 2 and damage 10 remove 20 HP.
        currentHP -= damageMultiplier * damage;
        float hp = currentHP;
        if (hp > 0.0F) {
            if (isHuman) {
                if (instance != null) {
                    // Stunnable humans bleed under a piercing shot and are stunned by other
                    // bullets; non-stunnable humans always bleed.
                    if (isStunnable()) {
                        if (enemy.playerTarget.hasPiercingShot()) {
                            spawnBlood(instance);
                        } else if (instance.isBullet) {
                            playStunAnim();
                        }
                    } else {
                        spawnBlood(instance);
                    }
                }
            } else if (instance instanceof CustomBullet) {
                CustomBullet bullet = (CustomBullet) instance;
                // A custom bullet's modifier applies only when none is active. Its space grabbers
                // spawn whenever the bullet carries a grabber modifier.
                if (activeModifier == Bullet.damageModifiers.none) {
                    applyBulletModifier(instance, damage, bullet);
                }
                if (bullet.grabberModifier != Bullet.damageModifiers.none) {
                    spawnSpaceGrabbers(bullet);
                }
            } else if (instance instanceof SpaceGrabber) {
                // A grabber copies its modifier, time limit and scale, but only when no modifier
                // is active; a freeze shows the freeze tint for the whole limit.
                if (activeModifier == Bullet.damageModifiers.none) {
                    SpaceGrabber grabber = (SpaceGrabber) instance;
                    activeModifier = grabber.damageModifier;
                    Timer timer = modifierTimer;
                    if (timer == null) {
                        modifierTimer = new Timer(grabber.timeLimit);
                    } else {
                        timer.setDuration(grabber.timeLimit);
                    }
                    modifierTimer.start();
                    modifierScale = grabber.scale;
                    switch (grabber.damageModifier) {
                        case freeze:
                            playHitReaction(grabber, freezeTint, grabber.timeLimit);
                            break;
                        default:
                            showHitEffect(instance);
                            break;
                    }
                }
            } else {
                showHitEffect(instance);
            }
        } else if (hp <= 0.0F) {
            // The 999 one-shot value (before the multiplier) skips power-cell rewards entirely.
            if (damage != 999.0F) {
                if (dropsPowerCell && !isBoss) {
                    Point origin = this.position;
                    // A non-boss drops a cell worth maxHP × powerCellMultiplier, for example 50 ×
                    // 2 = 100.
                    powerCell = GUIPowerCell.spawn(origin.x, origin.y, (int) (maxHP * powerCellMultiplier));
                }
                // While card slots remain, a boss collects every locked card of the current world
                // and spawns one cell per card, staggered by 200 per index. Cells spawn only when
                // powerCells exists, but the list is handed to the view either way.
                if (isBoss && LevelInfo.getUnlockedCards().size() < LevelInfo.maxCards) {
                    int worldIndex = LevelInfo.getCurrentLevel().getWorldIndex();
                    DictionaryKeyValue<Integer, PlayerCard> cards = PlayerCardManager.getInstance().cards;
                    Object[] keys = cards.getAllKeys();
                    ArrayList<PlayerCard> list = new ArrayList<>();
                    int i = 0;
                    for (int k = 0; k < keys.length; k++) {
                        PlayerCard card = cards.get((Integer) keys[k]);
                        if (card.worldIndex == worldIndex && !card.unlocked) {
                            list.add(card);
                        }
                    }
                    for (; i < list.size(); i++) {
                        ArrayList<GUIPowerCell> cells = this.powerCells;
                        if (cells != null) {
                            Point origin = this.position;
                            cells.add(GUIPowerCell.spawnFromCard(origin.x, origin.y, list.get(i).numericId, i * 200));
                        }
                    }
                    ViewGameplay.getInstance().setUnlockedCards(list);
                }
                // With no cell dropped, the same amount goes straight to the player.
                if (powerCell == null) {
                    PolygonMap.getInstance().getPlayer().addPowerCells((int) (maxHP * powerCellMultiplier));
                }
            }
            // Exploding enemies are removed with a blast effect instead of entering a death state.
            if (explodeOnDeath) {
                explodeAndRemove();
            } else {
                if (isHuman && instance != null) {
                    spawnBlood(instance);
                }
                handleDeathState(instance, damage * damageMultiplier);
            }
        }
    }

    public final void setState(int stateId) {
        // currentState must already be set before the first call, because onExit runs on it. The
        // new id must be registered.
        previousState = currentState;
        previousState.onExit();
        currentState = states.get(Integer.valueOf(stateId));
        currentState.onEnter();
    }

    public final void initDeathEffects(ConfigrationAttributes attributes) {
        // Death effects come from config. "particleEffectBlasts" true builds named particle
        // blasts. Otherwise one pooled VFX is loaded per blast name, with the named or default
        // explosion. Blast names default to two built-in names and an interval of 0 becomes 0.2.
        // Non-humans also get FireBurn, and formation blasts are created last.
        Array bones = animation.spineSkeleton.skeleton.getBones();
        if (attributes != null) {
            String particleBlasts = attributes.attributes.getOrDefault("particleEffectBlasts", "false");
            int i = 0;
            if (particleBlasts != null && particleBlasts.equals("true")) {
                String blastNames = attributes.dieBlastNames;
                String[] names = blastNames != null ? blastNames.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String explosionName = attributes.dieExplosionName;
                String explosion = explosionName == null ? "" : explosionName;
                float interval = attributes.dieBlastInterval;
                float blastInterval = interval != 0.0F ? interval : 0.2F;
                int[] ids = new int[0];
                dieExplosions = new DieExplosions(this, ids, 0, blastInterval, bones, names, explosion);
            } else {
                String blastNames = attributes.dieBlastNames;
                String[] names;
                if (blastNames != null) {
                    names = blastNames.split(",");
                } else {
                    names = new String[]{"smallBlast", "inAirExplosionBIG"};
                }
                VFXData[] blastData = new VFXData[names.length];
                for (; i < blastData.length; i++) {
                    blastData[i] = VFXData.loadWithPool(names[i], 1);
                }
                String explosionName = attributes.dieExplosionName;
                VFXData explosionData = explosionName != null ? VFXData.load(explosionName) : VFXData.getById(VFX.defaultExplosionId, 1);
                float interval = attributes.dieBlastInterval;
                float blastInterval = interval == 0.0F ? 0.2F : interval;
                dieExplosions = new DieExplosions(this, blastData, explosionData, blastInterval, bones);
            }
        }
        if (!isHuman) {
            fireBurn = new FireBurn(this, bones);
        }
        formationBlasts = createFormationBlasts();
    }

    public final void knockbackFrom(Entity instance) {
        // Humans only: the push follows the sign of the source's x velocity, and zero or negative
        // pushes left.
        if (!isHuman) return;
        float direction = (instance.velocity.x > 0) ? 1 : -1;
        velocity.x = 5 * direction;
        velocity.y = -8;
        enemy.isOnGround = false;
    }

    public void playHitShake(Entity instance) {
        shake(instance, Constants.shakeAnimDefault);
    }

    public final VFXData getBloodVfx(int size) {
        // Tier 1 fat and tier 2 big; tier 3 and any other value, including the unset -1, get the
        // small effect.
        switch (size) {
            case 1:
                return fatBloodVfx;
            case 2:
                return bigBloodVfx;
            case 3:
            default:
                return smallBloodVfx;
        }
    }

    public final float calculateTimeBonus(Entity instance) {
        // The bonus is maxHP × timeConversionMultiplier. For sources of type 337, 115 or 312 it is
        // raised to a floor: 5 for bosses and mini bosses, 0.5 for humans, 1 otherwise. maxHP 20
        // at 0.01 gives 0.2, which becomes 0.5 for a human.
        float baseDamage = this.maxHP * this.timeConversionMultiplier;

        if (instance != null && (instance.type == 337
                || instance.type == 115 || instance.type == 312)) {
            if (Constants.isBossType(this.type) || Constants.isMiniBossType(this.type)) {
                if (baseDamage < 5) {
                    baseDamage = 5;
                }
            }
            else if (isHuman) {
                if (baseDamage < 0.5f) {
                    baseDamage = 0.5f;
                }
            }
            else if (baseDamage < 1) {
                baseDamage = 1;
            }
        }
        return baseDamage;
    }

    public void setStateWithKnockback(int stateId) {
        Point impulse = knockbackVelocity;
        // x is made positive, then negated when the player is to the right, so the push points
        // away from the player.
        impulse.x = Math.abs(impulse.x);
        if (enemy.playerTarget.position.x > position.x) {
            Point flipped = knockbackVelocity;
            flipped.x = -flipped.x;
        }
        setPendingState(stateId);
    }

    public final void spawnBlood(Entity instance) {
        // Type 351 and blasts leave no blood. Bullets use their hit point. The particle angle is
        // 180 when the source's rotation is exactly 0 and 0 otherwise, at 0.8 of this enemy's x
        // scale. Bullets are told they hit.
        if (instance.type != 351 && !instance.isBlast) {
            float currentAngle = instance.rotation;
            float noFlip = 0.0F;
            int flip = currentAngle == 0.0F ? 1 : 0;
            Point pointAimingBullet = instance.position;
            if (instance.isBullet) {
                pointAimingBullet = instance.bullet.getHitPoint();
            }
            Entity fx = VFXData.spawnVFX(getBloodVfx(sizeTier), pointAimingBullet.x, pointAimingBullet.y, false, 1, 0.0F, getScaleX() * 0.8F, false, this, false, null);
            if (fx != null) {
                ((ParticleFX) fx).animation.particleEffect.setAngle(flip != 0 ? 180.0F : noFlip);
            }
            if (instance.isBullet) {
                instance.bullet.onHitEnemy();
            }
        }
    }

    public final void loadSpawnSide(ConfigrationAttributes attributes) {
        DictionaryKeyValue properties = entityMapInfo.attributes;
        // The map's "isRandomSpawn" overrides the config default, and "spawnWithParachute"
        // disables random placement. Precedence after that is random, left, right, then no
        // repositioning.
        boolean randomSpawn = Boolean.parseBoolean((String) properties.getOrDefault("isRandomSpawn", "" + attributes.isRandomSpawn));
        if (Boolean.parseBoolean((String) properties.getOrDefault("spawnWithParachute", "false")) ? false : randomSpawn) {
            spawnSide = -1;
        } else if (Boolean.parseBoolean((String) properties.getOrDefault("spawnLeft", "false"))) {
            spawnSide = 1;
        } else if (Boolean.parseBoolean((String) properties.getOrDefault("spawnRight", "false"))) {
            spawnSide = 2;
        } else {
            spawnSide = 0;
        }
    }

    /**
     * Parachute riders use their own chain. A shake end restores the shaken bone. The entry start
     * phase moves on to the loop phase. The end phase settles into idle, stops, and ends the entry
     * with entryState 3. Other animations go to the subclass only outside an entry. The dieAnim2
     * and stun checks run for every id.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (parent.type == Constants.TYPE_PARACHUTE) {
            onParachuteAnimationComplete(animId);
        } else if (animId != Constants.shakeAnimDefault && animId != Constants.shakeAnimStrong) {
            if (animId == walkAnimId) {
                playLandAnim();
            } else if (animId == rollAnimId) {
                animation.setAnimation(idleAnimId, false, -1);
                velocity.x = 0.0F;
                entryState = 3;
                enemy.resetAimAngle();
            } else if (!isInEntryState()) {
                onCustomAnimationComplete(animId);
            }
        } else {
            isShaking = false;
            Bone bone = this.shakeBone;
            if (bone != null) {
                bone.setX(shakeBoneX);
                this.shakeBone.setY(shakeBoneY);
            }
        }
        if (animId == dieAnim2 && explodeOnDeath) {
            explodeOnDeath = false;
        }
        if (animId == stunAnimId) {
            setPendingState(defaultStateId);
        }
    }

    public final void onParachuteEvent(int eventId) {
        // Only event 10 reaches the parachute signal hook.
        if (eventId == 10) {
            onParachuteSignal();
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int animId) {
        // When the freeze start effect ends, a looping effect replaces the reference. When the end
        // effect ends, it is removed and the reference cleared.
        if (animId == freezeStartAnimId) {
            this.freezeVfx = VFX.createVFX(freezeLoopAnimId, position.x, bottom, false, -1, 0.0F, 1.0F, false, this);
        } else if (animId == freezeEndAnimId) {
            Entity effect = this.freezeVfx;
            if (effect != null) {
                effect.setRemove(true);
                this.freezeVfx = null;
            }
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        Entity carrier = parent;
        // While hanging from a parachute, visibility tests use the parachute's bounds.
        if (carrier.type == Constants.TYPE_PARACHUTE) {
            return carrier.isInsideRect(rect);
        }
        return super.isInsideRect(rect);
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String data) {
        // Event 404 spawns a coin and returns before any other handling.
        if (eventId == 404) {
            Coin.spawnAt(this.position);
            return;
        }
        float hp = currentHP;
        int i = 0;
        // Events 40 to 222 below act only after death. 40 sends event 12 to every active object.
        // 60 and 70 need dieExplosions to exist. 222 passes its string to the string hook.
        if (hp <= 0.0F) {
            if (eventId == 40) {
                ArrayList<GameObject> list = PolygonMap.getInstance().getActiveObjects();
                for (int k = 0; k < list.size(); k++) {
                    list.get(k).onExternalEvent(12, this);
                }
            } else if (eventId == 50) {
                // The enemy's own list is cleared and then filled with the map's enemy bullets,
                // and each bullet gets event 611.
                customBullets.clear();
                // Each bullet is sent event 611, then every active object gets event 618, which
                // onExternalEvent uses to kill this enemy's children.
                customBullets.addAll(CustomBulletManager.getInstance().getEnemyBullets());
                for (int k = 0; k < customBullets.size(); k++) {
                    customBullets.get(k).onExternalEvent(611, this);
                }
                ArrayList<GameObject> list = PolygonMap.getInstance().getActiveObjects();
                for (int k = 0; k < list.size(); k++) {
                    list.get(k).onExternalEvent(618, this);
                }
            } else if (eventId == 60) {
                dieExplosions.deactivate();
                onDeathBlast();
            } else if (eventId == 70) {
                if (Utility.isEntityInRect(this, PolygonMap.cameraBounds)) {
                    dieExplosions.activate();
                    dieExplosions.explodeAll();
                }
            } else if (eventId == 191) {
                // The blood lands at this x and a random offset below the camera centre, at four
                // times scale and draw order 200.
                Entity blood = VFXData.spawnVFX(VFXData.getById(PlatformService.getId("fatGuyBlood"), 1), this.position.x,
                        CameraController.getCenterY() + PlatformService.getRandom(100), false, 1, 0.0F, 4.0F, false,
                        this, false, null);
                if (blood != null) {
                    blood.drawOrder = 200.0F;
                }
            } else if (eventId == 222) {
                onEventString(data);
            }
        }
        // Events 44, 55 and 81 run alive or dead. 55 unlocks cards, notifies the player and hits
        // each released enemy for 999.
        if (eventId == 44) {
            if (this.isHuman) {
                playDeathSound();
            }
        } else if (eventId == 55) {
            PlayerCardManager.getInstance().unlockCards();
            enemy.playerTarget.onExternalEvent(612, this);
            ArrayList<EnemyCustomAnim> customAnims = ViewGameplay.getInstance().releasedEnemies;
            for (; i < customAnims.size(); i++) {
                customAnims.get(i).reduceHealth(this, 999.0F);
            }
        } else if (eventId == 81) {
            FormationBlasts blasts = formationBlasts;
            if (blasts != null) {
                blasts.onEvent(data);
            }
        }
        if (parent.type == Constants.TYPE_PARACHUTE) {
            onParachuteEvent(eventId);
        }
        // The subclass hook receives every event except 404.
        onCustomAnimationEvent(eventId, value, data);
    }

    /**
     * Applies damage, then handles death side effects: the wave link, disabled collisions for
     * non-rideable non-humans, score for bullet and player kills, the time bonus in game mode
     * 1009, and a stopped power-up timer. Living non-humans shake instead.
     */
    @Override
    public final void takeDamage(Entity instance, float damage) {
        reduceHealth(instance, damage);
        if (currentHP <= 0.0F) {
            onHealthDepleted();
            if (removeFromWaveOnDie) {
                updateWaveLink();
            }
            if (!isRideable && !isHuman) {
                collision.setCollisionTag("ignoreCollisions");
            }
            if (instance != null && (instance.isBullet || instance.type == Constants.TYPE_PLAYER)) {
                if (instance.type == Constants.TYPE_PLAYER) {
                    AchievementsStorageClass.recordMeleeKill();
                }
                ScoreManager.onEnemyKilled(this, instance);
            }
            GameMode gameMode = LevelInfo.currentGameMode;
            if (gameMode != null && gameMode.id == 1009) {
                float bonus = calculateTimeBonus(instance);
                ScoreManager.addTime(bonus);
                if (bonus != 0.0F) {
                    rewardScore = bonus;
                    rewardLabel = String.format("%.1f", Float.valueOf(rewardScore));
                    Point labelPoint = this.rewardPoint;
                    labelPoint.x = position.x;
                    labelPoint.y = top - 0.0F;
                    // The label scale restarts at 0 so paintTimeReward grows it in.
                    rewardLabelScale = 0.0F;
                    rewardTimer.start();
                }
            }
            Timer timer = this.powerUpTimer;
            if (timer != null) {
                timer.stop();
            }
        } else if (!isHuman) {
            onHurt(instance);
        }
        // Runs alive or dead. With thresholds [50, 20] and HP 30, the 50 switch fires and is
        // removed, then the loop stops at 20.
        ArrayList<Float> thresholds = hpThresholds;
        if (thresholds != null) {
            Iterator<Float> iterator = thresholds.iterator();
            while (iterator.hasNext()) {
                Float threshold = iterator.next();
                if (!(currentHP <= threshold)) {
                    return;
                }
                hpSwitches.get(threshold).activate();
                iterator.remove();
            }
        }
    }

    public final void takeDamageFromCollider(CollisionPoly poly, float damage) {
        // Non-humans only trigger an on-screen error; the damage still applies.
        if (!isHuman) {
            GameError.showError("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        int stateId = currentState.id;
        // Colliders are ignored in states 13, 11 and 37. A deadly collider queues 13 after the
        // damage, overriding any state the damage queued.
        if (stateId != 13 && stateId != 11 && stateId != 37) {
            takeDamage(null, poly.damage);
            if (poly.isDeadly) {
                setPendingState(13);
            }
        }
    }

    public void applyBulletModifier(Entity instance, float damage, CustomBullet bullet) {
        // The modifier, its duration and scale come from the bullet. A stun adds back the damage
        // just taken, so a stunning hit costs no HP. Bosses get 0.5 on a freeze, which slows them
        // instead of stopping them and skips the freeze start effect.
        activeModifier = bullet.damageModifier;
        Timer timer = modifierTimer;
        if (timer == null) {
            modifierTimer = new Timer(bullet.modifierDuration);
        } else {
            timer.setDuration(bullet.modifierDuration);
        }
        modifierTimer.start();
        modifierScale = bullet.modifierScale;
        switch (bullet.damageModifier) {
            case stun:
                currentHP += damage * damageMultiplier;
                bullet.onStunApplied();
                break;
            case freeze:
                if (isBoss) {
                    modifierScale = 0.5F;
                }
                playHitReaction(bullet, freezeTint, bullet.modifierDuration);
                break;
            default:
                showHitEffect(instance);
                break;
        }
    }

    // spawns grabbers on the path points around the enemy's current path position
    public final void spawnSpaceGrabbers(CustomBullet bullet) {
        PathWay way = pathWay;
        if (way != null) {
            SpaceGrabberData data = this.spaceGrabberData;
            data.lifetime = bullet.grabberLifetime;
            data.duration = bullet.grabberDuration;
            data.speed = bullet.grabberSpeed;
            data.scale = bullet.grabberScale;
            data.radius = bullet.grabberRadius;
            data.damageModifier = bullet.grabberModifier;
            data.startAnimId = bullet.spaceGrabberStartAnim;
            // The nearest path index is updated from the last one. Grabbers spawn from one point
            // before to one after it, bounded by the path. Index 5 of 10 points gives points 4 to
            // 6, and index 0 gives 0 to 1.
            pathIndex = way.findNearestIndex(this, pathIndex);
            int start = 0;
            int end = pathWay.getSampledPoints().size() - 1;
            int index = pathIndex;
            if (index - 1 > 0) {
                start = index - 1;
            }
            if (pathIndex + 1 < pathWay.getSampledPoints().size()) {
                end = pathIndex + 1;
            }
            ArrayList<Point> points = pathWay.getSampledPoints();
            Entity shooter = bullet.owner.parent;
            if (shooter instanceof EnemyCustomAnim) {
                SpaceGrabberData grabberData = this.spaceGrabberData;
                grabberData.target = (EnemyCustomAnim) shooter;
                // Nothing spawns once the shooter's target already has 6 active grabbers, and only
                // custom-anim shooters get grabbers.
                if (grabberData.target.getActiveCount() >= 6) {
                    Debug.log("Limit Reached");
                } else {
                    for (; start <= end; start++) {
                        this.spaceGrabberData.x = points.get(start).x;
                        this.spaceGrabberData.y = points.get(start).y;
                        SpaceGrabberGenerator.generateGrabber(this.spaceGrabberData);
                    }
                }
            }
        }
    }

    public void loadConfig(ConfigrationAttributes attributes) {
        loadSpawnSide(attributes);
        // "rangeAngle" is read as a half angle, so "30" gives a 60-degree sector from +30 to -30.
        // The shoot angle defaults to the config value or the full sector and is halved the same
        // way. The subclass hook runs last, after range, death effects, mixes, time multiplier and
        // keepRunning are set.
        String defaultAngle = "" + this.rangeAngle / 2.0F;
        this.rangeAngle = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeAngle", defaultAngle)) * 2.0F;
        float centerOffset = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + attributes.rangeCenterOffset));
        String defaultShootAngle = attributes.attributes.getOrDefault("rangeShootAngle", String.valueOf(this.rangeAngle));
        float shootAngle = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeShootAngle", defaultShootAngle));
        float angle = this.rangeAngle;
        range = new Range(rangeDistance, angle / 2.0F, -angle / 2.0F, this, centerOffset, shootAngle / 2.0F, -shootAngle / 2.0F);
        findRootBone();
        initDeathEffects(attributes);
        if (isHuman) {
            fallAnimId = Constants.HUMAN_JUMP.fallLoop;
        }
        // Enemies named with "swimming" get no animation mixes.
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setupAnimationMixes();
        }
        if (isRideable) {
            animation.spineSkeleton.skeleton.findBone("launcherExplosion");
        }
        timeConversionMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        onConfigLoaded();
    }

    public void shake(Entity instance, int animId) {
        // If a shake is still running, the previous bone's saved position is restored before the
        // new bone is saved. That keeps offsets from piling up, and onAnimationComplete restores
        // the bone when the shake ends.
        Bone bone = findNearestBone(instance, shakeBones);
        if (isShaking) {
            Bone previous = this.shakeBone;
            if (previous != null) {
                previous.setX(shakeBoneX);
                this.shakeBone.setY(shakeBoneY);
            }
        }
        this.shakeBone = bone;
        shakeBoneX = bone.getX();
        shakeBoneY = bone.getY();
        skeleton.setAnimation(animId, 1);
        isShaking = true;
    }

    /**
     * Returns the bone closest to the source's position. An empty list returns null, and a null
     * source or list falls back to the root bone.
     */
    public final Bone findNearestBone(Entity instance, ArrayList<Bone> array) {
        if (instance != null && array != null) {
            float x = instance.position.x;
            float y = instance.position.y;
            // The first bone is nearer than Integer.MAX_VALUE, so a non-empty list yields a bone,
            // and ties keep the earlier one.
            float last = Integer.MAX_VALUE;
            Bone result = null;

            Iterator<Bone> it = array.iterator();
            while (it.hasNext()) {
                Bone bone = it.next();
                float dist = Utility.distance(x, y, bone.getWorldX(), bone.getWorldY());
                if (dist < last) {
                    result = bone;
                    last = dist;
                }
            }
            return result;
        } else {
            return animation.spineSkeleton.skeleton.getRootBone();
        }
    }

    public final boolean isJumpingOrRolling(Enemy other) {
        // Same test as isInEntryState, applied to another enemy.
        int entry = other.entryState;
        return entry == 1 || entry == 2;
    }

    @Override
    public void onExternalEvent(int eventID, Entity instance) {
        super.onExternalEvent(eventID, instance);
        if (eventID == 12) {
            takeDamage(null, 9999.0F);
        } else if (eventID == 613) {
            showHitEffect(instance);
        } else if (eventID == 618) {
            Entity owner = this.parentEnemy;
            if (owner != null && instance.uniqueId == owner.uniqueId) {
                takeDamage(null, 9999.0F);
            }
        } else if (eventID == 606) {
            Wave wave = this.parentWave;
            wave.onExternalEvent(606, wave);
        } else if (eventID == 607) {
            Wave wave = this.parentWave;
            wave.onExternalEvent(607, wave);
        }
    }

    public void setAnimationMix(int fromAnim, int toAnim, float duration) {
        // Non-humans are skipped silently; a zero id on either side logs a message for 2000
        // instead of setting the mix.
        if (!isHuman) {
            return;
        }
        if (fromAnim != 0 && toAnim != 0) {
            animation.spineSkeleton.setMix(fromAnim, toAnim, duration);
            return;
        }
        DebugScreenDisplay.addMessage("Animation state not found for enemy mixing " + name, 2000);
    }

    public void applyDamageModifier(Bullet.damageModifiers modifier, int duration) {
        // The modifier scale is forced to 0, a full stop. A freeze also shows the freeze tint for
        // 6.0.
        activeModifier = modifier;
        Timer timer = modifierTimer;
        if (timer == null) {
            modifierTimer = new Timer(duration);
        } else {
            timer.setDuration(duration);
        }
        modifierTimer.start();
        modifierScale = 0.0F;
        switch (activeModifier) {
            case freeze:
                playHitReaction(this, freezeTint, 6.0F);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReset() {}

    public void onParachuteSignal() {}

    /**
     * Per-frame behaviour for enemies outside entry, parachute and carrier intros; the empty
     * methods below are hooks that subclasses override.
     */
    public abstract void updateEnemyStep();

    public final void postUpdate() {}

    public void handleCollision(Entity object) {}

    public void beforeHandleCollision(GameObject object) {}

    public void onCustomAnimationEvent(int eventId, float value, String data) {}

    public void onCustomAnimationComplete(int animId) {}

    public void paintEnemy(PolygonSpriteBatch batch, Point point) {}

    public void onDestroyCustom() {}

    public void onDeathBlast() {}

    /**
     * Detection sector around the owner, with separate boundary vectors for facing right and for
     * facing left.
     */
    public class Range {
        public float radius;
        public Point rightStart;
        public Point rightEnd;
        public Point leftStart;
        public Point leftEnd;
        public Enemy owner;
        public float centerOffset;
        public float maxShootAngle;
        public float minShootAngle;

        public Range(float radius, float startAngle, float endAngle, Enemy owner) {
            this.radius = radius;
            // Boundary vectors at the two angles, scaled by radius, plus copies mirrored as 180
            // minus each angle for the left side. Start 45 and end -45 at radius 100 give (70.7,
            // 70.7) and (70.7, -70.7) on the right.
            rightStart = new Point(Utility.cos(startAngle) * radius, Utility.sin(startAngle) * radius);
            rightEnd = new Point(Utility.cos(endAngle) * radius, Utility.sin(endAngle) * radius);
            float mirroredStart = 180.0F - startAngle;
            leftStart = new Point(Utility.cos(mirroredStart) * radius, Utility.sin(mirroredStart) * radius);
            float mirroredEnd = 180.0F - endAngle;
            leftEnd = new Point(Utility.cos(mirroredEnd) * radius, radius * Utility.sin(mirroredEnd));
            this.owner = owner;
        }

        public boolean contains(float x, float y, boolean facingLeft) {
            // A point is inside when it is within radius of the offset centre and lies between the
            // two boundary vectors. Facing right, start 90 and end -90 with the point at (10, 0):
            // the start test gives 1000 (true) and the end test -1000 (false), so it is inside.
            boolean canDetect = Enemy.this.canDetectPlayer();
            boolean inside = false;
            if (!canDetect) {
                return false;
            }
            Point center = owner.position;
            float centerY = center.y;
            if (!facingLeft) {
                // Facing right the offset is subtracted from the centre x; facing left it is
                // added.
                float dx = x - (center.x - centerOffset);
                float dy = y - centerY;
                if (isWithinRadius(dx, dy)) {
                    Point start = this.rightStart;
                    if (isClockwise(start.x, start.y, dx, dy)) {
                        Point end = rightEnd;
                        if (!isClockwise(end.x, end.y, dx, dy)) {
                            inside = true;
                        }
                    }
                }
                return inside;
            }
            float dx = x - (center.x + centerOffset);
            float dy = y - centerY;
            if (isWithinRadius(dx, dy)) {
                Point start = this.leftStart;
                if (!isClockwise(start.x, start.y, dx, dy)) {
                    Point end = this.leftEnd;
                    if (isClockwise(end.x, end.y, dx, dy)) {
                        inside = true;
                    }
                }
            }
            return inside;
        }

        /**
         * Stores the shoot limits used by clampAngle; loadConfig passes them already halved.
         */
        public Range(float radius, float startAngle, float endAngle, Enemy owner, float centerOffset, float maxShootAngle, float minShootAngle) {
            this(radius, startAngle, endAngle, owner);
            this.centerOffset = centerOffset;
            this.maxShootAngle = maxShootAngle;
            this.minShootAngle = minShootAngle;
            new Point(Utility.cos(maxShootAngle) * radius, Utility.sin(maxShootAngle) * radius);
            new Point(Utility.cos(minShootAngle) * radius, Utility.sin(minShootAngle) * radius);
            float mirroredMax = 180.0F - maxShootAngle;
            new Point(Utility.cos(mirroredMax) * radius, Utility.sin(mirroredMax) * radius);
            float mirroredMin = 180.0F - minShootAngle;
            new Point(Utility.cos(mirroredMin) * radius, radius * Utility.sin(mirroredMin));
        }

        public final boolean isWithinRadius(float dx, float dy) {
            float r = radius;
            // Squared comparison avoids a square root, and a point exactly on the radius counts as
            // inside.
            return dx * dx + dy * dy <= r * r;
        }

        // limits an aim angle to the shoot angles, mirrored when aiming to the left
        public float clampAngle(float angle) {
            // Angles in the right half (up to 90 or from 270) are clamped directly. Left-half
            // angles are mirrored, compared, and mirrored back. With max 30 and min -30, a
            // normalized 45 becomes 30 and a normalized 135 becomes 150. Angles inside the limits
            // are returned normalized.
            float normalized = Utility.normalizeAngle(angle);
            float max = this.maxShootAngle;
            float min = Utility.normalizeAngle(minShootAngle);
            if (!(normalized <= 90.0F) && !(normalized >= 270.0F)) {
                float mirrored = Utility.normalizeAngle(180.0F - normalized);
                if (mirrored < 90.0F && mirrored > max) {
                    return Utility.normalizeAngle(180.0F - max);
                }
                if (mirrored > 270.0F && mirrored < min) {
                    return Utility.normalizeAngle(180.0F - min);
                }
            } else {
                if (normalized <= 90.0F && normalized > max) {
                    return max;
                }
                if (normalized >= 270.0F && normalized < min) {
                    return min;
                }
            }
            return Utility.normalizeAngle(angle);
        }

        public final boolean isClockwise(float ax, float ay, float bx, float by) {
            // Negated 2D cross product: true when b is on the clockwise side of a or on the same
            // line.
            return -ax * by + ay * bx >= 0.0F;
        }
    }
}
