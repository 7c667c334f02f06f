/*
 * Runs a configurable enemy built on a Spine skeleton, whose behaviour comes from map attributes
 * and falls back to a shared CSV config read by getAttribute. The constructor must run in this
 * order: initConfig, createSkeleton, the collision setup, loadProperties, initFromMapInfo, and
 * then the mixing, warning indicator, shield and heal setup. Each frame, updateEnemyStep syncs the
 * bones, culls the enemy when it is off screen, and picks one movement mode (parent bone, patrol,
 * moveInScreen, velocity or dash) before updateAnimAndTrails advances the skeleton. Damage passes
 * through the filters in reduceHealth. Death then runs handleDeathState, playDeathFx and a die
 * animation, and onCustomAnimationComplete removes the enemy when that animation ends. Switch
 * events and Spine animation events change visibility, immunity, animation and the disabled state
 * while the game runs.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyCustomAnim extends Enemy {
    /**
     * One step of a scripted velocity sequence
     */
    public class VelocitySet {
        /**
         * velocityX and velocityY become velocityTarget when this step starts, except that
         * loadProperties writes the first step straight into velocity. lerp replaces velocityLerp,
         * and timer becomes the duration of velocitySetTimer before integrateVelocity moves to the
         * next step.
         */
        public float velocityX;
        public float velocityY;
        public float lerp;
        public float timer;
    }

    /**
     * Shared by every instance and loaded once by initConfig. getAttribute and getFloatAttribute
     * return its value whenever the map entry lacks the key.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * One ray texture shared by all instances. A constructor loads it only when it is null, and
     * deallocate disposes it and sets it to null, so the next enemy created loads it again.
     */
    public static Bitmap rayBitmap;
    /**
     * Created only when trailEffect names exactly two bones and the effect is not "fireTrail".
     * Otherwise both stay null and trail updates and drawing are skipped.
     */
    public BitmapTrail leftTrail, rightTrail;
    public BulletTrailMetaData leftTrailMeta, rightTrailMeta;
    public String trailEffectName;
    /**
     * Gates trail drawing in paintOverlay. It is cleared whenever the enemy is removed or starts
     * dying.
     */
    public boolean trailActive;
    public Bone smokeBone;
    /**
     * playSmokeTrail picks one of these ids at random each time smokeTimer has elapsed during
     * updateEnemyStep.
     */
    public int[] smokeTrailIds;
    public Timer smokeTimer;
    public SkeletonResources skeletonResources;
    public AdditiveVFX shieldVFX;
    /**
     * When lockX or lockY is set, paint cancels the parallax offset on that axis, so the enemy
     * keeps its world position on that axis whatever its depth.
     */
    public boolean lockX;
    public boolean lockY;
    /**
     * False when the starting velocity is zero or dashPlayer is set, and forced true by
     * chasePlayer. It selects integrateVelocity as the movement mode in updateEnemyStep.
     */
    public boolean moveWithVelocity;
    public Timer healTimer;
    public AdditiveVFX aoeVFX;
    public boolean hasExplosiveObject;
    public boolean isAerialEnemy;
    public boolean canAttackAerialEnemies;
    public boolean canAttackGroundEnemies;
    /**
     * Scales the camera-to-enemy offset in paint. It is -z/1000 for depths with |z| above 20 and 0
     * otherwise.
     */
    public float parallaxFactor;
    public boolean resetRotationOnDie;
    public boolean rotateWithParentBone;
    /**
     * Lets updateAnimAndTrails run the trail init a second time, once, on its first frame, and set
     * the trail width and fade there.
     */
    public boolean trailInitialized = false;
    public float bodyWidth;
    public float bodyHeight;
    public float initialVelocityX;
    public float initialVelocityY;
    /**
     * Non-null only when "velocityX" holds a comma list. velocitySetIndex points at the active
     * step and velocitySetTimer measures how long it lasts.
     */
    public ArrayList<VelocitySet> velocitySets;
    public Timer velocitySetTimer;
    public int velocitySetIndex;
    /**
     * Matched to nextAnimIds by index: when the animation nextAnimIds[i] completes,
     * nextAnimNames[i] goes to setNextAnimation.
     */
    public String[] nextAnimNames;
    /**
     * A 0.5 grace period after creation. checkOutOfBounds does not mark the enemy as spawned
     * inside until this timer has elapsed and been stopped.
     */
    public Timer spawnDelayTimer;
    /**
     * The velocity that integrateVelocity eases toward each frame by velocityLerp. Chasing, wall
     * bounces, screen bounces and velocity steps change this target rather than velocity itself.
     */
    public Point velocityTarget;
    public float velocityLerp;
    public boolean patrol;
    public Point boundingBoxPosition;
    public Bone boundingBoxBone;
    /**
     * The "shadow" bone, or the root bone when the skeleton has none. Its world position is the
     * centre of the heal area and the anchor of the aoe effect.
     */
    public Bone shadowBone2;
    public boolean warningBelow;
    public boolean chasePlayer;
    public float chaseRadius;
    public float chasingSpeed;
    /**
     * Kept as the raw string. Null makes the indicator animation loop without end, and any other
     * value is parsed as an integer loop count.
     */
    public String warningLoopCount;
    /**
     * Ids of the animations that count as dying. One is chosen at random in playDeathFx, and
     * isDieAnimation checks against them. Null means the enemy is removed without a die animation.
     */
    public int[] dieAnimIds;
    public boolean showWarningIndicator;
    public SpineSkeleton warningIndicator;
    /**
     * A re-entry guard. While deallocate is releasing resources, a nested call returns at once
     * instead of releasing them twice.
     */
    public boolean isDisposing = false;
    /**
     * animErrorLogged and animErrorLoggedInit limit error reporting to the first animation failure
     * per enemy, one flag for updates in play and one for the constructor's first update.
     */
    public boolean animErrorLogged = false;
    public boolean animErrorLoggedInit = false;
    public boolean hurtEnemyAndPlayer;
    public boolean isSniper;
    public boolean critDmgOnly;
    public int shootEffectId;
    public boolean ignoreBullets;
    public boolean ignoreEnemyBullet;
    public boolean removeSpawnerOnDie;
    public boolean facePlayer;
    public Point lastPosition2;

    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;

    /**
     * Used only once the enemy has spawned inside the screen. The 5.0 timer runs while the enemy
     * is off screen, and the 1.7 timer runs while it is also outside the outer cull rect. Either
     * one elapsing removes the enemy.
     */
    public Timer outOfBoundsLongTimer = new Timer(5.0F);
    public Timer outOfBoundsShortTimer = new Timer(1.7F);
    public boolean rotateTargetBone;
    public Bone[] targetBones;
    public boolean moveInScreen2;
    /**
     * Parallel to targetBones by index. The rest and target angles are recomputed every frame in
     * rotateAimBone, and the lerp speeds are fixed in initRotateTargetBones.
     */
    public float[] boneRestAngles;
    public float[] boneTargetAngles;
    public float[] boneLerpSpeeds;
    public float shootRadius;
    public boolean autoMove;
    public boolean targetPlayer;
    public boolean ignoreParentBoneScale;
    /**
     * Starts true for moveInScreen enemies. While it is set, bounceInScreen flips a velocity
     * component only if it points further outward, so an enemy that starts outside the limits can
     * move in without being turned back. The first flip clears it.
     */
    public boolean screenClampPending;
    public BulletSpawner dieBulletSpawner;
    public boolean ignoreDamageFromParent;
    public int[] nextAnimIds;
    public float vfxBoundsMultiplier;
    public float explosiveDamage;
    public String enemyToTint;
    public Enemy[] tintEnemies;
    public float fixedTargetBoneRotation;
    public VFXData dieVFX;
    public int activeCount;
    /**
     * Set the first time the enemy is seen on screen after the spawn delay. Until then
     * checkOutOfBounds never culls it, so enemies may start off screen.
     */
    public boolean spawnedInside;
    public boolean dashPlayer;
    public boolean dashStarted;
    public int animToSetId;
    /**
     * animSequenceIndex counts setNextAnimation calls inside the current queued sequence, and
     * animSequenceCount is its length. The values -1 and 0 mean the next request applies at once.
     */
    public int animSequenceIndex = -1;
    public int animSequenceCount = 0;
    /**
     * aoeInnerRadius is 0.77 of aoeMaxRadius, and the two act as the radii of the heal ellipse
     * around shadowPosition. For example, a radius of 200 gives an inner radius of 154.
     */
    public float aoeMaxRadius;
    public float aoeInnerRadius;
    public float aoeRadius;
    public float shieldHP = 0.0F;
    public float healPerSec = 0.0F;

    /**
     * Fractions of the camera width or height, measured inward from each camera edge, that
     * bounceInScreen keeps the enemy between.
     */
    public float moveInScreenLeftLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    /**
     * Set by animation event 44 and cleared by event 45. While it is set, integrateVelocity
     * returns early and path following and patrol are skipped.
     */
    public boolean isDisabled;
    /**
     * Set to -1 for skeleton names containing "mice" or "rat" and to 1 otherwise. It flips the
     * sign of the aim bone correction in rotateAimBone.
     */
    public int flipSign;
    public Point shadowPosition;
    /**
     * The chase heading, started from PlatformService.getRandom(360). updateChaseVelocity turns it
     * a tenth of the way toward the player each frame.
     */
    public float aimAngle2;

    /**
     * Reads entries like "run,idle,0.2|all,0.1". A three-part entry sets one mix time. An
     * "all,<time>" entry mixes every pair and returns at once, so any entries after it are
     * skipped. Any other entry shows an error, and the loop goes on to the next one.
     */
    public final void applyMixing(String mixingStr) {
        String[] mixing = mixingStr.split("\\|");
        for (int i = 0; i < mixing.length; i++) {
            String[] mixData = mixing[i].split(",");
            if (mixData.length == 3) {
                animation.spineSkeleton.setMix(mixData[0], mixData[1], Float.parseFloat(mixData[2]));
            } else if (mixData.length == 2 && mixData[0].equals("all")) {
                mixAllAnimations(mixData[1]);
                return;
            } else {
                GameError.showError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Sets the mix for every ordered pair, each animation with itself included. With four
     * animations that is 16 setMix calls, all using the same time.
     */
    public final void mixAllAnimations(String mixTimeStr) {
        float mixTime = Float.parseFloat(mixTimeStr);
        Array<Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation anim1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation anim2 = animations.get(j);
                animation.spineSkeleton.setMix(anim1, anim2, mixTime);
            }
        }
    }

    public EnemyCustomAnim(SkeletonResources resources, EntityMapInfo mapInfo) {
        // Passes the map info up first. getAttribute reads entityMapInfo, so no attribute lookup
        // can run before this call.
        super(432, mapInfo);

        // Must run before loadProperties, because every getAttribute fallback reads
        // configAttributes.
        initConfig();

        BitmapCacher.loadEnemyAssets();
        lastPosition2 = new Point(this.position);
        createSkeleton(resources);

        collisionBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // Runs before the collision tag is chosen, because it sets hurtEnemyAndPlayer.
        loadProperties(mapInfo.attributes);
        // A skeleton that contains the explosive-object animation plays it after its die animation
        // instead of being removed (see onCustomAnimationComplete).
        hasExplosiveObject = animation.spineSkeleton.skeleton.getData().findAnimation(Constants.EXPLOSIVE_OBJECT.id) != null;
        if (hurtEnemyAndPlayer) {
            collision.setCollisionTag("environmentalDamage");
        } else {
            collision.setCollisionTag("enemyLayer");
        }
        initFromMapInfo(resources, mapInfo);


        if (showWarningIndicator) {
            // The indicator is built only when it is enabled. warningLoopCount decides whether the
            // "missileIndicator" animation loops forever or runs a fixed number of times.
            warningIndicator = new SpineSkeleton(null, BitmapCacher.warningIndicatorResources);
            if (warningLoopCount == null)
                warningIndicator.setAnimation("missileIndicator", true);
            else
                warningIndicator.setAnimation("missileIndicator", Integer.parseInt(warningLoopCount));

        }

        // The first update poses the bones so that collision and the bounds have real values. This
        // catch takes Error, not Exception, and reports only the first failure.
        try {
            animation.update();
            collision.update();
        } catch (Error e) {
            if (!animErrorLoggedInit) {
                animErrorLoggedInit = true;
                PlatformService.reportError("AnimError218_" + PlatformService.getName(animation.currentAnimation) + name, e);
            }
        }


        String hideCondition = mapInfo.attributes.get("hideCondition");
        if (hideCondition != null) {
            Utility.split(hideCondition, "\\|");
        }
        if (mapInfo.attributes.containsKey("mixing")) {
            applyMixing(mapInfo.attributes.get("mixing"));
        }
        // Runs after loadProperties, so values that loadConfig sets apply after the map-driven
        // values.
        loadConfig(configAttributes);
        useDeathFx = true;
        // A negative horizontal map scale makes the enemy face left at the start.
        facingDirection = Utility.getSign(mapInfo.scale[0]);
        velocityTarget = new Point();
        // The target starts at the velocity just parsed, so integrateVelocity keeps that speed
        // until chasing, a wall or a velocity step changes the target.
        velocityTarget.set(velocity);
        if (rotateTargetBone) initRotateTargetBones();
        spawnDelayTimer = new Timer(0.5f);
        spawnDelayTimer.start();
        if (rayBitmap == null) {
            rayBitmap = new Bitmap("Images/lasers/anticipations/ray.png");
            rayBitmap.setFilter(1, 0);
        }
        // A negative starting velocity.y with the indicator enabled sets warningBelow.
        // drawWarningIndicator then raises the indicator's top clamp to 20% of the camera height
        // below the camera centre.
        if (velocity.y < 0 && showWarningIndicator)
            warningBelow = true;

        shadowPosition = new Point();
        shadowBone2 = animation.spineSkeleton.skeleton.findBone("shadow");
        if (shadowBone2 == null) shadowBone2 = animation.spineSkeleton.skeleton.getRootBone();

        aoeRadius = getFloatAttribute("aoeRadius");
        aoeMaxRadius = aoeRadius;
        aoeInnerRadius = aoeMaxRadius * 0.77f;

        shieldHP = getFloatAttribute("shieldHP");
        // The shield is extra HP on top of the base HP. For example HP 100 and shieldHP 50 give
        // maxHP 150, and the enemy starts with all of it.
        currentHP = maxHP += shieldHP;
        // A positive heal rate creates a 1.0 timer. updateEnemyStep heals nearby enemies by
        // healPerSec whenever it has elapsed.
        healPerSec = getFloatAttribute("healPerSec");
        if (healPerSec > 0) {
            healTimer = new Timer(1.0f);
            healTimer.start();
        }

        // These flags read the map first and then the config. Boolean.parseBoolean returns false
        // for a null or non-"true" value, so a key missing from both leaves the flag off.
        isAerialEnemy = Boolean.parseBoolean(getAttribute("isAerialEnemy"));
        canAttackAerialEnemies = Boolean.parseBoolean(getAttribute("canAttackAerialEnemies"));
        canAttackGroundEnemies = Boolean.parseBoolean(getAttribute("canAttackGroundEnemies"));
        animSequenceIndex = -1;
        animSequenceCount = 0;
        boundingBoxPosition = new Point();
        boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
    }

    /**
     * Init basic attributes from enemy config file
     */
    public static void initConfig() {

        // Loads the CSV only once for all instances. Later constructors reuse the loaded
        // attributes.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    @Override
    public void updateBones() {
        super.updateBones();
        // Same pose setup as at the top of updateAnimAndTrails: the root bone takes the entity
        // scale, and the skeleton flips horizontally while the enemy moves left. After that the
        // collision shape and timers are refreshed.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(velocity.x < 0);
        if (collision != null)
            collision.update();
        updateTimers();
    }

    @Override
    public void updateBounds() {
        // Uses the collision shape padded by 20 units on each side when there is one. For example,
        // a shape with a left edge at 100 gives left = 80. Otherwise it falls back to the
        // animation size centred on position.
        if (collision != null) {
            left = collision.getLeft() - 20.0F;
            right = collision.getRight() + 20.0F;
            top = collision.getTop() - 20.0F;
            bottom = collision.getBottom() + 20.0F;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20.0F;
            right = position.x + animation.getWidth() / 2 + 20.0F;
            top = position.y - animation.getHeight() / 2 - 20.0F;
            bottom = position.y + animation.getHeight() / 2 + 20.0F;
        }
    }

    @Override
    public boolean isBossEntity() {
        return isBoss;
    }

    public void createSkeleton(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        try {
            // The enemy owns the resources from here on, and deallocate disposes them. flipSign
            // comes from the skeleton name.
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.spineSkeleton.skeletonName = skeletonResources.name;
            flipSign = getFlipSign(animation.spineSkeleton.skeletonName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();
        if (aoeRadius > 0) {
            // The aoe effect is scaled by aoeMaxRadius / 45, so a radius of 90 draws it at scale
            // 2. It follows shadowBone2, the same point the heal ellipse uses.
            aoeVFX = AdditiveVFX.create(PlatformService.getId(getAttribute("aoeVFX")), -1, aoeMaxRadius / 45.0F, false, this, true, shadowBone2);
        }
        if (shieldHP > 0) {
            // The shield effect attaches to "shieldBone" when the skeleton has one and to the root
            // bone otherwise, using that bone's horizontal scale.
            Bone shieldBone = animation.spineSkeleton.skeleton.findBone("shieldBone");
            Bone vfxBone = shieldBone == null ? animation.spineSkeleton.skeleton.getRootBone() : shieldBone;
            shieldVFX = AdditiveVFX.create(PlatformService.getId("shield"), -1, vfxBone.getScaleX(), false, this, true, vfxBone);
        }
    }

    /**
     * @param mapInfo EntityMapInfo object to be used to get all properties out from the map file
     * @see EnemyCustomAnim#EnemyCustomAnim constructor
     */
    public final void initFromMapInfo(SkeletonResources resources, EntityMapInfo mapInfo) {
        // Only the exact lowercase text "true" enables the lock here, unlike the
        // Boolean.parseBoolean checks elsewhere.
        lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        applyAnimToSet(resources, mapInfo);
        Array<Slot> slots = animation.spineSkeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // A single additive slot is enough to mark the whole enemy as additive.
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                isAdditive = true;
                break;
            }
        }
        bodyWidth = animation.getWidth();
        bodyHeight = animation.getHeight();
        // The starting bounds are the body size scaled by the absolute map scale. For example, x
        // 500, width 200 and scale -1.5 give left 350 and right 650.
        left = mapInfo.position[0] - bodyWidth / 2 * Math.abs(mapInfo.scale[0]);
        right = mapInfo.position[0] + bodyWidth / 2 * Math.abs(mapInfo.scale[0]);
        top = mapInfo.position[1] - bodyHeight / 2 * Math.abs(mapInfo.scale[1]);
        bottom = mapInfo.position[1] + bodyHeight / 2 * Math.abs(mapInfo.scale[1]);

        // "moveWithPlayer" overwrites the depth, both in the map info and in position.z, before
        // the depth margins and parallax below use it.
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }

        // widen the bounds of entities placed on a depth layer
        if (Math.abs(mapInfo.position[2]) <= 1000) {
            // The margin grows with depth as |z| / (1000 - |z|) times half of (2.2 screen widths
            // plus the scaled body). For example, z 250 gives a factor of 1/3, and with screen
            // width 1000 and body 200 it adds 400 on each side. z 500 gives a factor of 1 and adds
            // 1200.
            float xMargin = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2)));
            left -= xMargin;
            right += (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX())) / 2);

            float yMargin = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2));
            top -= yMargin;
            bottom += (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2);
        }

        // Depths within 20 of zero get no parallax. For example, z 500 gives a factor of -0.5 and
        // z -300 gives 0.3.
        if (Math.abs(mapInfo.position[2]) > 20) {
            parallaxFactor = -mapInfo.position[2] / 1000;
        } else
            parallaxFactor = 0;
    }

    /**
     * Reads the behaviour settings from the map properties, falling back to the enemy config
     */
    public void loadProperties(DictionaryKeyValue<String, String> attributes) {
        // A map "HP" value wins, and otherwise the config default applies. The constructor later
        // adds shieldHP on top of this value.
        maxHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : configAttributes.defaultHP;
        currentHP = maxHP; // Enemy Hp
        // A non-zero body damage turns on hasBodyDamage. A zero value leaves the flag as the base
        // class set it.
        bodyDamage = getFloatAttribute("acidicBodyDamage");
        if (bodyDamage != 0)
            hasBodyDamage = true;

        isSolidBody = Boolean.parseBoolean(getAttribute("isSolidBody"));

        speed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : configAttributes.defaultSpeed;

        String xVelocCmtLine = getAttribute("velocityX");
        String yVelocCmtLine;
        String timer;
        String lerp;
        // A comma makes this a velocity sequence, and the four lists are read at the same index.
        // For example, velocityX "100,0", velocityY "0,-50", velocityTimer "2,1" and velocityLerp
        // "1,0.1" start the enemy at (100,0). Once 2 has elapsed, integrateVelocity retargets it
        // to (0,-50) with lerp 0.1.
        if (xVelocCmtLine.contains(",")) {
            String[] velocityXArr = xVelocCmtLine.split(",");
            yVelocCmtLine = getAttribute("velocityY");
            String[] velocityYArr = yVelocCmtLine.split(",");
            timer = getAttribute("velocityTimer");
            String[] timerArr = timer.split(",");
            lerp = getAttribute("velocityLerp");
            String[] lerpArr = lerp.split(",");
            velocitySets = new ArrayList<>(velocityXArr.length);
            for (int i = 0; i < velocityXArr.length; i++) {
                VelocitySet velocitySet = new VelocitySet();
                velocitySet.velocityX = Float.parseFloat(velocityXArr[i]);
                velocitySet.velocityY = Float.parseFloat(velocityYArr[i]);
                velocitySet.timer = Float.parseFloat(timerArr[i]);
                velocitySet.lerp = Float.parseFloat(lerpArr[i]);
                velocitySets.add(velocitySet);
            }
            velocitySetIndex = 0;
            velocity.x = velocitySets.get(velocitySetIndex).velocityX;
            velocity.y = velocitySets.get(velocitySetIndex).velocityY;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            this.velocitySetTimer = new Timer(velocitySets.get(velocitySetIndex).timer);
            this.velocitySetTimer.start();
        } else {
            // A single value gives a constant velocity with no timer, and velocitySets stays null.
            velocity.x = Float.parseFloat(getAttribute("velocityX"));
            velocity.y = Float.parseFloat(getAttribute("velocityY"));
            velocityLerp = Float.parseFloat(getAttribute("velocityLerp"));
        }

        isImmune = Boolean.parseBoolean(getAttribute("isImmune"));
        if (isImmune) {
            ScoreManager.registerImmuneEnemy();
        }
        patrol = Boolean.parseBoolean(getAttribute("patrol"));
        // Patrolling uses the size of the horizontal velocity as its speed, and facePlayer is
        // turned off further down.
        if (patrol) {
            speed = Math.abs(velocity.x);
        }

        isSniper = Boolean.parseBoolean(getAttribute("isSniper"));
        // The attribute is negated, so enemies rotate with their parent bone unless the map says
        // otherwise.
        rotateWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
        ignoreBullets = Boolean.parseBoolean(getAttribute("ignoreBullet")) || Boolean.parseBoolean(getAttribute("ignoreBullets"));
        ignoreEnemyBullet = Boolean.parseBoolean(getAttribute("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getAttribute("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getAttribute("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getAttribute("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getAttribute("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getAttribute("ignoreParentBoneScale"));
        removeSpawnerOnDie = Boolean.parseBoolean(getAttribute("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getAttribute("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getAttribute("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getAttribute("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getAttribute("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getAttribute("showWarningIndicator"));
        // The name check ignores case, so any enemy whose name contains "boss" in any casing
        // counts as a boss even without the attribute.
        isBoss = Boolean.parseBoolean(getAttribute("isBoss")) || name.toLowerCase().contains("boss");
        warningLoopCount = getAttribute("WarningLoopCount");
        facePlayer = Boolean.parseBoolean(getAttribute("facePlayer"));
        if (patrol) {
            facePlayer = false;
        }
        chasePlayer = Boolean.parseBoolean(getAttribute("chasePlayer"));
        autoMove = false;
        maxVelocityY = Float.parseFloat(getAttribute("maxVelocityY"));
        gravity = Float.parseFloat(getAttribute("gravity"));
        String sRadius = getAttribute("shootRadius");
        // A value such as "300-muzzleFlash" gives a radius of 300 and the id of "muzzleFlash" as
        // the shoot effect. A plain number sets only the radius.
        if (sRadius.contains("-")) {
            String[] parts = sRadius.split("-");
            shootRadius = Float.parseFloat(parts[0]);
            shootEffectId = PlatformService.getId(parts[1]);
        } else {
            shootRadius = Float.parseFloat(getAttribute("shootRadius"));
        }
        vfxBoundsMultiplier = Float.parseFloat(getAttribute("vfxBoundsMultiplier"));
        moveInScreen2 = Boolean.parseBoolean(getAttribute("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getAttribute("rotateTargetBone"));
        // Dash enemies never use plain velocity movement. In updateEnemyStep they move only after
        // paint has started the dash.
        moveWithVelocity = !((velocity.x == 0 && velocity.y == 0) || dashPlayer);

        if (chasePlayer) {
            // Chasing uses a fixed radius of 999 and turns velocity movement on even when the
            // starting velocity is zero.
            chaseRadius = 999;
            chasingSpeed = Float.parseFloat(getAttribute("chasingSpeed"));
            aimAngle2 = PlatformService.getRandom(360);
            moveWithVelocity = true;
        }
        if (moveInScreen2) {
            chasingSpeed = Float.parseFloat(getAttribute("chasingSpeed"));
            chaseRadius = Float.parseFloat(getAttribute("chaseRadius"));
            // The starting speed on each axis is saved so that, outside the chase radius,
            // updateEnemyStep can restore the speed while keeping the current direction.
            initialVelocityX = velocity.x;
            initialVelocityY = velocity.y;
        }
        try {
            // getFloatAttribute passes null to Float.parseFloat when neither source has the key,
            // and that throws. The catch leaves fixedTargetBoneRotation at 0, which
            // updateEnemyStep treats as no fixed rotation.
            fixedTargetBoneRotation = getFloatAttribute("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (Debug.debugMode) e.printStackTrace();
        }
        if (moveInScreen2) {
            screenClampPending = true;
            moveInScreenLeftLimit = getFloatAttribute("moveInScreenLeftLimit");
            moveInScreenRightLimit = getFloatAttribute("moveInScreenRightLimit");
            moveInScreenTopLimit = getFloatAttribute("moveInScreenTopLimit");
            moveInScreenBottomLimit = getFloatAttribute("moveInScreenBottomLimit");
        }
        dieAnimIds = null;
        critDmgOnly = Boolean.parseBoolean(getAttribute("critDmgOnly"));
        // The local variable timer is reused here for the die animation list. "-1" means no die
        // animation, while "die1,die2" stores two ids and playDeathFx picks one at random.
        timer = getAttribute("dieAnimation");
        if (!timer.equals("-1")) {
            String[] dieAnimations = timer.split(",");
            dieAnimIds = new int[dieAnimations.length];
            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = PlatformService.getId(dieAnimations[i]);
            }
        }
        // The enemy is hidden unless "visible" parses as true.
        hidden = !Boolean.parseBoolean(getAttribute("visible"));
        dieVFX = VFXData.load(getAttribute("dieVFXType"));
        // Read from the map only, with no config fallback, so parseNextAnims returns early when
        // the key is absent.
        parseNextAnims(entityMapInfo.attributes.get("nextAnim"));
        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            this.enemyToTint = getAttribute("enemyToTint");
        }
        initTrail(getAttribute("trailEffect"));
        // Defaults to 3 when the map does not set a multiplier. Every enemy of this class drops
        // power cells.
        if (entityMapInfo.attributes.containsKey("powerCellMultiplier"))
            powerCellMultiplier = Integer.parseInt(entityMapInfo.attributes.get("powerCellMultiplier"));
        else
            powerCellMultiplier = 3;
        dropsPowerCell = true;
        // "dropLootOnDeath" lets the dying enemy drop the next power-up of its "powerUpList".
        dropsLootOnDeath = Boolean.parseBoolean(getAttribute("dropLootOnDeath"));
        if (isBoss) {
            // Only bosses get a power cell list here.
            powerCells = new ArrayList();
        }
    }

    /**
     * Initialize the bone trails
     */
    public final void initTrail(String trailEffect) {
        // The format is "boneA-boneB,effectName,red,green". trailActive is set for any non-null
        // value, but trails are built only for exactly two bones and an effect other than
        // "fireTrail".
        if (trailEffect != null) {
            BitmapCacher.loadTrailAssets();
            trailActive = true;
            String[] trailEffectData = trailEffect.split(",");
            String[] bones = trailEffectData[0].split("-");
            trailEffectName = trailEffectData[1];
            int red = Integer.parseInt(trailEffectData[2]);
            int green = Integer.parseInt(trailEffectData[3]);
            if (!trailEffectName.equals("fireTrail")) {
                if (bones.length == 2) {
                    leftTrail = new BitmapTrail();
                    rightTrail = new BitmapTrail();
                    leftTrailMeta = new BulletTrailMetaData(trailEffectName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(bones[0]), 6, 150);
                    rightTrailMeta = new BulletTrailMetaData(trailEffectName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(bones[1]), 6, 150);
                    leftTrail.init(leftTrailMeta, this);
                    rightTrail.init(rightTrailMeta, this);
                }
            }
        }
    }

    /**
     * Links the enemies tinted on getting hit and the bullet spawner activated on death
     */
    @Override
    public void onAllObjectsCreated() {
        super.onAllObjectsCreated();
        // Runs after all map entities exist, so the ids resolve whatever order the entities were
        // created in. Each id in the comma list becomes one entry of tintEnemies.
        if (this.enemyToTint != null) {
            String[] enemiesToTint = this.enemyToTint.split(",");
            tintEnemies = new Enemy[enemiesToTint.length];
            for (int i = 0; i < enemiesToTint.length; i++) {
                String enemyID = enemiesToTint[i];
                tintEnemies[i] = (Enemy) PolygonMap.entityMap.get(enemyID);
            }
        }
        /**
         * @constant "dieBulletSpawnerToActivate" id for bullet spawner which should be activated once this object dies
         */
        String dieBulletSpawnerId = getAttribute("dieBulletSpawnerToActivate");
        // The literal string "null" is the value that means no spawner.
        if (!dieBulletSpawnerId.equals("null")) {
            dieBulletSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerId);
        }
    }

    /**
     * @param animName "name*loopCount" of the next animation, applied once the current sequence has finished
     */
    @Override
    public void setNextAnimation(String animName) {
        String[] split = animName.split("\\*");
        // Each call counts one step of the current sequence, and a new animation starts only when
        // the counter reaches count - 1. For example, from -1/0 the call "attack*3" starts attack
        // at once and the index becomes 0. The next two calls raise it to 1 and 2, and the fourth
        // call starts the next requested animation.
        if (animSequenceIndex == animSequenceCount - 1) {
            animSequenceIndex = -1;
            animSequenceCount = Integer.parseInt(split[1]);
            animation.setAnimation(PlatformService.getId(split[0]), true, animSequenceCount);
        }
        animSequenceIndex++;
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (aoeVFX != null)
            aoeVFX.stop();
    }

    /**
     * Releases the bitmaps, trails, skeleton and collision of this enemy
     */
    @Override
    public void deallocate() {
        // Everything is released and then set to null, so a repeated call finds nothing left to
        // free. The static rayBitmap is disposed here as well.
        if (isDisposing) return;
        if (rayBitmap != null) rayBitmap.dispose();
        rayBitmap = null;
        if (leftTrail != null) leftTrail.deallocate();
        leftTrail = null;
        if (leftTrailMeta != null) leftTrailMeta.deallocate();
        leftTrailMeta = null;
        if (rightTrailMeta != null) rightTrailMeta.deallocate();
        rightTrailMeta = null;
        if (rightTrail != null) rightTrail.deallocate();
        rightTrail = null;
        isDisposing = true;
        if (animation != null) animation.deallocate();
        animation = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        if (lastPosition2 != null) lastPosition2.deallocate();
        lastPosition2 = null;
        if (collision != null) collision.deallocate();
        collision = null;
        super.deallocate();
        isDisposing = false;
    }

    @Override
    public void moveWithParent(float dx, float dy, float dRotation, float x, float y) {
        // The enemy moves by the parent's translation, and then its position is set to the point
        // that Utility.rotatePointX/Y returns for the parent's position and the passed x and y.
        // Finally the map grid cell is refreshed, all between the before/after parent hooks.
        beforeParentUpdate();
        position.x += dx;
        position.y += dy;
        float ax = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, x, y);
        float ay = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, x, y);
        position.x += ax - position.x;
        position.y += ay - position.y;
        rotation += dRotation;
        if (PolygonMap.getInstance() != null) {
            if (gridCells != null) {
                PolygonMap.getInstance().grid.updateEntity(this);
            }
        }
        afterParentUpdate();
    }

    /**
     * @param playerCell created player cell passed for assiging an enemy
     */
    public void onPlayerCellAssigned(PlayerCell playerCell) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void updateEnemyStep() {
        // The bounding box and shadow points are refreshed first, because the heal check at the
        // end of this method uses shadowPosition.
        syncBoundingBoxPosition();
        shadowPosition.x = shadowBone2.getWorldX();
        shadowPosition.y = shadowBone2.getWorldY();
        if (pathWay != null && !isDisabled) {
            followPath();
        }
        if (targetBones != null) {
            rotateAimBone();
        }
        // Culling runs before movement, so an enemy removed here still finishes this frame's
        // update.
        checkOutOfBounds();
        if (immuneTimer.hasElapsed()) {
            isTemporarilyImmune = false;
        }
        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolyAt(position.x, position.y);

        // Standing inside a deadly polygon counts as reaching the boundary: a boss ends the level,
        // and any other enemy damages the player and is removed.
        if (collisionPoly != null && collisionPoly.isDeadly) {
            onBoundaryHit();
        }
        if (smokeTimer != null && smokeTimer.hasElapsed()) {
            playSmokeTrail();
        }
        if (chasePlayer) {
            updateChaseVelocity();

        }
        if (autoMove) {
            EnemyUtils.moveTowardsPlayer(this);
        }
        // A parent bone overrides every other movement mode: position, and optionally rotation and
        // scale, copy the bone every frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!this.ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }

        } else {
            if (patrol) {
                if (!isDisabled)
                    EnemyUtils.patrol(this);
            } else if (moveInScreen2) {
                // Inside the chase radius a moveInScreen enemy chases freely. Outside it, the
                // enemy keeps its current direction at the saved starting speed, bounces inside
                // the screen limits and reflects off walls.
                if (chaseRadius > 0 && isPlayerInChaseRadius()) {
                    updateChaseVelocity();
                    integrateVelocity();
                } else {
                    velocity.x = Utility.getSign(velocity.x) * Math.abs(initialVelocityX);
                    velocity.y = Utility.getSign(velocity.y) * Math.abs(initialVelocityY);
                    moveAndClamp();
                    reflectOffWalls();
                }
            } else if (moveWithVelocity) {
                integrateVelocity();
            }
        }
        if (targetPlayer) {
            rotation = EnemyUtils.getAimAngle(this, rootBone);
            rotation = facingDirection == -1 ? rotation + 180 : rotation;
        } else {
            // After the dash starts, velocity is a unit direction and the enemy moves speed units
            // per frame along it, or 10 when speed is 0. This step is not scaled by deltaTime.
            if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen2 && dashPlayer && dashStarted) {

                position.x += velocity.x * (speed != 0 ? speed : 10);
                position.y += velocity.y * (speed != 0 ? speed : 10);
            }
        }

        if (followPlayerX) {
            setPosition(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, followLerp), position.y});
        }

        faceToPlayer();
        updateAnimAndTrails();
        // Recomputed every frame, so switches that change isImmune or ignoreBullets take effect on
        // the next update.
        this.canBeHit = !(isImmune || ignoreBullets);
        try {
            if (this.fixedTargetBoneRotation != 0 && !rotateTargetBone)
                animation.spineSkeleton.skeleton.findBone("targetBone").setRotation(fixedTargetBoneRotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every enemy in releasedEnemies whose position lies inside the ellipse around the shadow
        // point is healed by healPerSec, and that can include this enemy.
        if (healTimer != null && healTimer.hasElapsed()) {
            ArrayList<EnemyCustomAnim> customAnimEnemies = ViewGameplay.getInstance().releasedEnemies;
            if (healPerSec > 0) {
                for (int i = 0; i < customAnimEnemies.size(); i++) {
                    if (Utility.isInsideEllipse(customAnimEnemies.get(i).position, shadowPosition, aoeInnerRadius, aoeMaxRadius)) {
                        customAnimEnemies.get(i).heal(healPerSec);
                    }
                }
            }
        }
    }

    public final void updateChaseVelocity() {
        // Nothing changes while the player is within 30 units horizontally or outside the chase
        // radius, so the last target velocity stays in place.
        if (!isPlayerAligned() && isPlayerInChaseRadius()) {
            if (!autoMove) {

                // The target uses the heading from before the turn below. For example, with
                // chasingSpeed 200 and heading 0 the target becomes (-200, 0), and the heading
                // then moves 10% toward the angle to the player.
                velocityTarget.x = -Utility.cos(aimAngle2) * (chasingSpeed);
                velocityTarget.y = Utility.sin(aimAngle2) * (chasingSpeed);
                float dst = (float) Utility.angle(ViewGameplay.playerQuery.getPlayer().position, position);
                aimAngle2 = Utility.lerpAngle(aimAngle2, dst, 0.1f);
            } else {
                // With autoMove the chase is horizontal only: velocity jumps straight to
                // ±chasingSpeed toward the player, and facing and moving direction follow its
                // sign.
                velocityTarget.x = (ViewGameplay.playerQuery.getPlayer().position.x > position.x ? 1 : -1) * chasingSpeed;
                velocity.x = velocityTarget.x;
                facingDirection = movingDirection = Utility.getSign(velocityTarget.x);
            }

        }
    }

    public final boolean isPlayerAligned() {
        return Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - position.x) < 30;
    }

    public final boolean isPlayerInChaseRadius() {
        Point player = ViewGameplay.playerQuery.getPlayer().position;
        // Compares squared distances to avoid a square root. For example, a radius of 300 gives
        // 90000, and a player offset of (200,200) gives 80000, which is inside.
        float dst = Utility.sqrDistance(position, player);
        return dst <= (chaseRadius * chaseRadius);
    }

    /**
     * Turns every target bone towards the aim target
     */
    @Override
    public void rotateAimBone() {
        for (int i = 0; i < targetBones.length; i++) {
            float aimAngle = EnemyUtils.getAimAngle(aimTarget, targetBones[i]);
            boneTargetAngles[i] = Utility.normalizeAngle(aimAngle);
            // The rest angle is the bone's current world rotation with its sign reversed, so the
            // correction is measured from where the animation left the bone this frame.
            boneRestAngles[i] = Utility.normalizeAngle(-targetBones[i].getWorldRotationX());

            // The bone turns only part of the way toward the target each frame, by the fraction in
            // boneLerpSpeeds, and that partial turn is added to its local rotation.
            float boneRotation = Utility.normalizeAngle(
                    Utility.lerpAngle(boneRestAngles[i], boneTargetAngles[i], boneLerpSpeeds[i]) - boneRestAngles[i]);
            // A flipped skeleton and skeletons with flipSign -1 turn the correction the other way,
            // so the aim still points at the target when mirrored.
            if (animation.spineSkeleton.skeleton.getFlipX()) {
                boneRotation *= -flipSign;
            } else {
                boneRotation *= flipSign;
            }
            targetBones[i].setRotation(targetBones[i].getRotation() + boneRotation);
        }
    }

    /**
     * Shakes on getting hurt if shakeOnHurt is enabled. With critDmgOnly only critical bullets count
     */
    @Override
    public void handleCollision(Entity other) {
        // With critDmgOnly, a hit that is not from a critical bullet causes no shake. Immune
        // enemies do not shake either.
        if (critDmgOnly)
            if (!isCritBulletHit(other))
                return;

        if (shakeOnHurt) {
            if (!isImmune) {
                if (shakeOnHurtBig)
                    shake(other, Constants.BIG_HURT_SHAKE);
                else
                    playHitShake(other);
            }
        }
    }

    public final boolean isPastArrival() {
        // Compares the current animation name without regard to case, so any name containing
        // "arrival" or "blank" counts as not past arrival.
        return !PlatformService.getName(animation.currentAnimation).toLowerCase().contains("arrival")
                && !PlatformService.getName(animation.currentAnimation).toLowerCase().contains("blank");
    }

    public void updateAnimAndTrails() {

        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(velocity.x < 0);
        try {
            // Only the first failure is reported. Later failures are caught without a report, and
            // the rest of the update still runs.
            animation.update();
        } catch (Exception e) {
            if (!animErrorLogged) {
                animErrorLogged = true;
                PlatformService.reportError("AnimError_" + PlatformService.getName(animation.currentAnimation) + name, e);
            }
        }

        if (collision != null) {
            collision.update();
        }

        if (showWarningIndicator) {
            // The indicator animates only while the enemy is really off screen. The super check is
            // needed because the override of isInsideRect reports true while the indicator is on.
            if (!super.isInsideRect(PolygonMap.screenRect)) {
                warningIndicator.update();
            }
        }


        // The first frame initialises the trails a second time and sets their starting width and
        // fade.
        if (!trailInitialized) {
            trailInitialized = true;
            if (leftTrail != null) {
                leftTrail.init(leftTrailMeta, this);
                leftTrail.startWidth = 0.15f;
                leftTrail.fadeSpeed = 0.009f;
            }
            if (rightTrail != null) {
                rightTrail.init(rightTrailMeta, this);
                rightTrail.startWidth = 0.15f;
                rightTrail.fadeSpeed = 0.009f;
            }
        }
        if (leftTrail != null) {
            leftTrail.update();
        }
        if (rightTrail != null) {
            rightTrail.update();
        }
    }

    /**
     * Removes the enemy once it has stayed out of the screen for too long
     */
    public final void checkOutOfBounds() {
        // Stopping the elapsed spawn timer makes isEnabled false, and that is what the
        // spawnedInside check below waits for.
        if (spawnDelayTimer.hasElapsed()) {
            spawnDelayTimer.stop();
        }
        if (!spawnedInside && super.isInsideRect(PolygonMap.screenRect) && !spawnDelayTimer.isEnabled()) {
            spawnedInside = true;
            // First entry on screen starts temporary immunity, which updateEnemyStep clears once
            // immuneTimer elapses.
            immuneTimer.start();
            isTemporarilyImmune = true;
        }
        if (spawnedInside) {
            if (!Utility.isEntityInRect(this, PolygonMap.innerCullRect)) {
                // A child of a real parent is removed at once when its parent leaves the outer
                // cull rect with y below the game-space value of 35% of the screen height. An
                // entity without a parent in that state starts the short timer instead.
                if (parent != null && parent.type != -1) {
                    if (!Utility.isEntityInRect(parent, PolygonMap.outerCullRect) && position.y < Utility.toGameY(GameManager.screenHeight * 0.35f)) {
                        trailActive = false;
                        setRemove(true);
                        onBoundaryHit();
                    }
                } else if (!Utility.isEntityInRect(this, PolygonMap.outerCullRect) && position.y < Utility.toGameY(GameManager.screenHeight * 0.35f)) {
                    if (!outOfBoundsShortTimer.isEnabled()) {
                        outOfBoundsShortTimer.start();
                    }
                } else {
                    outOfBoundsShortTimer.stop();
                }
            }

            // The long timer runs while the enemy is off screen under the same height condition,
            // and it stops as soon as either condition fails.
            if (!Utility.isEntityInRect(this, PolygonMap.screenRect) && position.y < Utility.toGameY(GameManager.screenHeight * 0.35f)) {
                if (!outOfBoundsLongTimer.isEnabled()) {
                    outOfBoundsLongTimer.start();
                }
            } else {
                outOfBoundsLongTimer.stop();
            }

            // Removal by either timer also calls onBoundaryHit, so a non-boss that leaves this way
            // damages the player and a boss ends the level.
            if (outOfBoundsLongTimer.hasElapsed()) {
                trailActive = false;
                setRemove(true);
                onBoundaryHit();
                outOfBoundsLongTimer.stop();
            }
            if (outOfBoundsShortTimer.hasElapsed()) {
                trailActive = false;
                setRemove(true);
                onBoundaryHit();
                outOfBoundsShortTimer.stop();
            }
        }
    }

    public final void onBoundaryHit() {
        // A boss reaching the boundary ends the level instead of being removed. Any other enemy
        // vibrates the device, shakes the camera, damages the player and is removed.
        if (isBoss) {
            ViewGameplay.getInstance().handleLevelEnd();
        } else {
            PlatformService.vibrate(10);
            CameraController.shake(50, 30, 10);
            PolygonMap.getInstance().getPlayer().takeDamage();
            setRemove(true);
        }


    }

    /**
     * Keeps the enemy inside the configured part of the screen by flipping its target velocity at the limits
     */
    public final void bounceInScreen() {
        // Each limit is a camera edge moved inward by a fraction of the camera size. For example,
        // a right edge of 1000, width 800 and a fraction of 0.1 give 920. The left and top limits
        // use the camera's target edges, while the right and bottom limits use its current edges.
        float rightLimit = CameraController.getRight() - CameraController.getWidth() * moveInScreenRightLimit;
        float leftLimit = CameraController.getTargetLeft() + CameraController.getWidth() * moveInScreenLeftLimit;
        float topLimit = CameraController.getTargetTop() + CameraController.getHeight() * moveInScreenTopLimit;
        float bottomLimit = CameraController.getBottom() - CameraController.getHeight() * moveInScreenBottomLimit;
        ViewGameplay.playerQuery.getPlayer();
        // When the enemy's vertical target speed is below the player's scroll speed, it could not
        // move back inside on its own, so it is placed on the vertical limit.
        boolean snapToLimit = Math.abs(velocityTarget.y) < Math.abs(Player.scrollSpeedY);
        // Only the sign of the target is changed. An enemy still past the limit on the next frame
        // keeps pointing inward instead of flipping back and forth.
        if (position.x > rightLimit && (!screenClampPending || velocityTarget.x > 0)) {
            velocityTarget.x = -Math.abs(velocityTarget.x);
            screenClampPending = false;
        } else if (position.x < leftLimit && (!screenClampPending || velocityTarget.x < 0)) {
            velocityTarget.x = Math.abs(velocityTarget.x);
            screenClampPending = false;
        }
        if (position.y > bottomLimit && (!screenClampPending || velocityTarget.y > 0)) {
            velocityTarget.y = -Math.abs(velocityTarget.y);
            if (snapToLimit) {
                position.y = bottomLimit;
            }
            screenClampPending = false;
        } else if (position.y < topLimit && (!screenClampPending || velocityTarget.y < 0)) {
            velocityTarget.y = Math.abs(velocityTarget.y);
            if (snapToLimit) {
                position.y = topLimit;
            }
            screenClampPending = false;
        }
    }

    /**
     * Bounces the velocity back from walls in the moving direction
     */
    public final void reflectOffWalls() {
        float y = position.y;
        float signX = Utility.getSign(velocity.x);
        // Probes one point ahead in the direction of travel, at half the collision width plus one
        // frame of movement. For example, width 80, vx 200 and deltaTime 0.016 probe 43.2 units
        // ahead.
        float checkX = position.x + (collision.getWidth() / 2.0F + Math.abs(velocity.x) * deltaTime) * signX;
        CollisionPoly polyX = PolygonMap.getInstance().getPolyAt(checkX, y, CollisionPoly.DEFAULT_COLLISION_TYPE, collisionMask);
        if (polyX != null && polyX.isWall) {
            // Both velocity and its target are reversed so that easing does not pull the enemy
            // back into the wall.
            velocity.x = -velocity.x;
            velocityTarget.set(velocity);
        }
        float x = position.x;
        float signY = Utility.getSign(velocity.y);
        float checkY = position.y + (collision.getHeight() / 2.0F + Math.abs(velocity.y) * deltaTime) * signY;
        CollisionPoly polyY = PolygonMap.getInstance().getPolyAt(x, checkY, CollisionPoly.DEFAULT_COLLISION_TYPE, collisionMask);
        if (polyY != null && polyY.isWall) {
            velocity.y = -velocity.y;
            velocityTarget.set(velocity);
        }
    }

    public final void playSmokeTrail() {
        // Picks a random id from smokeTrailIds for each puff and emits it at smokeBone.
        SmokeTrailVFX.spawn(smokeTrailIds[PlatformService.getRandom(smokeTrailIds.length)], smokeBone, false, 1, this);
    }

    /**
     * Collects the bones named "targetBone" and their lerp speeds, given either as one value or as "bone-lerp" pairs
     */
    public final void initRotateTargetBones() {
        ArrayList bones = new ArrayList<>();
        for (Bone bone : animation.spineSkeleton.skeleton.getBones()) {
            // Every bone whose name contains "targetBone" is aimed, in skeleton bone order.
            if (bone.getData().getName().contains("targetBone")) {
                bones.add(bone);
            }
        }
        if (bones.size() >= 1) {
            String lerpValues = getAttribute("rotateTargetBoneLerp");
            DictionaryKeyValue boneLerps = new DictionaryKeyValue<>();
            // Accepts either one value for all bones, such as "0.2", or pairs such as
            // "targetBoneA-0.1,targetBoneB-0.3". The first single value met wins, and -999 marks
            // that none was given.
            String[] lerpEntries = lerpValues.split(",");
            float commonLerp = -999.0F;
            for (int i = 0; i < lerpEntries.length; i++) {
                String[] entry = lerpEntries[i].split("-");
                if (entry.length == 1) {
                    commonLerp = Float.parseFloat(entry[0]);
                    break;
                }
                boneLerps.put(entry[0], Float.valueOf(Float.parseFloat(entry[1])));
            }
            targetBones = new Bone[bones.size()];
            boneRestAngles = new float[targetBones.length];
            boneTargetAngles = new float[targetBones.length];
            boneLerpSpeeds = new float[targetBones.length];
            for (int i = 0; i < targetBones.length; i++) {
                targetBones[i] = (Bone) bones.get(i);
                if (commonLerp == -999.0F) {
                    boneLerpSpeeds[i] = (Float) boneLerps.get(targetBones[i].getData().getName());
                } else {
                    boneLerpSpeeds[i] = commonLerp;
                }
            }
        }
    }

    public final int getFlipSign(String skeletonName) {
        // Skeleton names containing "mice" or "rat" return -1, and all others return 1.
        if (!skeletonName.contains("mice") && !skeletonName.contains("rat")) {
            return 1;
        }
        return -1;
    }

    public final void playAnimationFromString(String animData) {
        String[] split = animData.split("\\*");
        // Resetting the counters makes the next setNextAnimation call apply at once instead of
        // counting toward the previous sequence.
        animSequenceIndex = -1;
        animSequenceCount = 0;
        animation.setAnimation(PlatformService.getId(split[0]), true, Integer.parseInt(split[1]));
    }

    public String getAttribute(String key) {
        // The map value wins, then the config value. The result is null when neither has the key.
        return entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }

    public float getFloatAttribute(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key)));
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Both effects are stopped and set to null, so later checks such as the shield check in
        // reduceHealth skip them.
        if (shieldVFX != null) {
            shieldVFX.stop();
            shieldVFX = null;
        }
        if (aoeVFX != null) {
            aoeVFX.stop();
            aoeVFX = null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (shieldVFX != null) {
            shieldVFX.stop();
            shieldVFX = null;
        }
        if (aoeVFX != null) {
            aoeVFX.stop();
            aoeVFX = null;
        }
    }

    public final void moveAndClamp() {
        // Moves first and then checks the screen limits, so the bounce acts on this frame's new
        // position.
        integrateVelocity();
        bounceInScreen();
    }

    /**
     * Moves by the velocity, eases it towards the target velocity and steps through the velocity sets
     */
    public final void integrateVelocity() {
        if (isDisabled) {
            return;
        }
        // The position uses the velocity from before easing, so a new target affects movement from
        // the next frame on. For example, velocity 100, target 0 and lerp 0.1 ease to 90.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        velocity.x = Utility.lerp(velocity.x, velocityTarget.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, velocityTarget.y, velocityLerp);
        if (velocitySets != null && velocitySetTimer.hasElapsed()) {
            velocitySetIndex++;
            // After the last step the timer stops, and the target of the final step stays in
            // place.
            if (velocitySets.size() == velocitySetIndex) {
                velocitySetTimer.stop();
                return;
            }
            velocityTarget.x = velocitySets.get(velocitySetIndex).velocityX;
            velocityTarget.y = velocitySets.get(velocitySetIndex).velocityY;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            velocitySetTimer.setDuration(velocitySets.get(velocitySetIndex).timer);
            velocitySetTimer.start();
        }
    }

    /**
     * Drops the next power-up of the map's "powerUpList" as this enemy dies. Enemies without a
     * list drop nothing.
     */
    public void dropLoot() {
        if (powerUpPool != null) {
            dropPowerUp(powerUpPool.getNext());
        }
    }

    /**
     * A custom-anim enemy keeps no state table: it dies through its own die animation
     * (playDeathFx), and the end of that animation removes it.
     */
    @Override
    public void handleDeathState(Entity instance, float magnitude) {
        if (isNormalAnimation()) {
            playDeathFx();
        }
    }

    @Override
    public void playDeathFx() {
        // The death spawner is moved to this enemy and fired before any other death handling, even
        // if the enemy is off screen.
        if (dieBulletSpawner != null) {
            dieBulletSpawner.position.set(this.position);
            dieBulletSpawner.triggerFire(name);
        }
        if (this.isBoss) {
            MusicManager.onBossKilled();
            SoundManager.stopAllSounds();
            // A dying boss stops colliding at once while its die animation plays.
            collision.setCollisionTag("ignoreCollisions");
        }
        trailActive = false;
        chasePlayer = false;
        // All movement modes are switched off and velocity and target are set to zero, so the die
        // animation plays in place.
        velocityTarget.y = 0;
        velocityTarget.x = 0;
        velocity.y = velocity.x = 0;

        autoMove = false;
        moveInScreen2 = false;
        // An enemy that dies off screen is removed at once, with no die animation, loot or child
        // clean-up.
        if (!Utility.isEntityInRect(this, PolygonMap.screenRect)) {
            trailActive = false;
            setRemove(true);
            return;
        }
        if (dieAnimIds != null) {
            if (resetRotationOnDie) rotation = 0;
            int animID = dieAnimIds[PlatformService.getRandom(dieAnimIds.length)];
            // Plays the chosen die animation once. Its completion, handled in
            // onCustomAnimationComplete, removes the enemy or starts the explosive object.
            animation.setAnimation(animID, false, 1);
            currentTarget = null;
            if (dropsLootOnDeath)
                dropLoot();
            if (children != null && removeSpawnerOnDie) {
                Iterator<Entity> it = children.iterator();
                while (it.hasNext()) {
                    Entity ent = it.next();
                    // Only children with type 353 are cast to BulletSpawner and shut down.
                    if (ent.type == 353) {
                        BulletSpawner spawner = (BulletSpawner) ent;
                        spawner.deactivate();
                        trailActive = false;
                        spawner.setRemove(true);
                    }
                }
            }
        } else {
            // Without die animations the enemy is removed at once.
            trailActive = false;
            setRemove(true);
        }
    }

    @Override
    public void onCustomAnimationComplete(int animId) {
        // Chaining runs first, so an animation listed in both nextAnim and the die list still
        // queues its follow-up.
        int nextAnimIndex = findNextAnimIndex(animId);
        if (nextAnimIndex != -1) {
            setNextAnimation(nextAnimNames[nextAnimIndex]);
        }
        if (isDieAnimation(animId)) {
            if (hasExplosiveObject && !moveInScreen2) {
                // The collision shape is dropped and the explosive-object animation starts.
                // updateBounds then falls back to the animation size, and the enemy stays on the
                // map.
                collision = null;
                animation.setAnimation(PlatformService.getId(Constants.EXPLOSIVE_OBJECT.id), false, -1);
            } else {
                finishDying();
                trailActive = false;
                setRemove(true);
            }
            // Aim bones stop rotating after death.
            targetBones = null;
        }

    }

    /**
     * True only for another entity that carries a bullet flagged as critical. A null entity or a
     * missing bullet gives false.
     */
    public final boolean isCritBulletHit(Entity theOtherEntity) {
        if (theOtherEntity != null && theOtherEntity.bullet != null) {
            if (theOtherEntity.bullet.isCritical) return true;
        }
        return false;
    }

    public final boolean isDieAnimation(int animId) {
        if (dieAnimIds == null) {
            return false;
        }
        for (int i = 0; i < dieAnimIds.length; i++) {
            if (animId == dieAnimIds[i]) {
                return true;
            }
        }
        return false;
    }

    /** True while the enemy plays none of its die animations (and has not been taken off the map). */
    public final boolean isNormalAnimation() {
        return !isRemoved() && !isDieAnimation(animation.currentAnimation);
    }

    public final int findNextAnimIndex(int animId) {
        // Returns the first index whose id matches, or -1 when there is none or no chain is set.
        if (nextAnimIds != null) {
            for (int i = 0; i < nextAnimIds.length; i++) {
                if (nextAnimIds[i] == animId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void parseNextAnims(String nextAnims) {
        if (nextAnims == null) {
            return;
        }
        // The format is "fromAnim,toAnim*count|...". For example, "arrival,idle*2" queues idle
        // with count 2 whenever arrival completes.
        String[] splits = nextAnims.split("\\|");
        nextAnimIds = new int[splits.length];
        nextAnimNames = new String[splits.length];
        for (int i = 0; i < splits.length; i++) {
            String[] values = splits[i].split(",");
            nextAnimIds[i] = PlatformService.getId(values[0]);
            nextAnimNames[i] = values[1];

        }
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    public void decrementActiveCount() {
        activeCount--;
    }

    public final void heal(float healAmount) {
        // Dead enemies are not healed. Healing stops at maxHP, so max 150, current 145 and a heal
        // of 10 give 150.
        if (currentHP <= 0) return;
        currentHP += healAmount;
        if (currentHP > maxHP) {
            currentHP = maxHP;
        }
        // The green "++" text is placed at the enemy's screen position, which is its world
        // position minus the camera offset.
        PolygonMap.getInstance().addFloatingText("++", 500, new Point(position.x - PolygonMap.getInstance().cameraOffset.x, position.y - PolygonMap.getInstance().cameraOffset.y),
                new Point(0, -5), 0, 255, 0);
    }

    /**
     * Enemies showing a warning indicator always count as inside the screen rect
     */
    @Override
    public boolean isInsideRect(Rect entityBox) {
        // The screen rect is recognised by its id. Code that needs the real result calls
        // super.isInsideRect directly.
        if (showWarningIndicator && entityBox.id == PolygonMap.screenRect.id) return true;
        return super.isInsideRect(entityBox);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Point focusPoint) {
        // Trails are drawn only while trailActive is set, so death and culling hide them even when
        // the trail objects still exist.
        if (trailActive) {
            if (leftTrail != null) {
                leftTrail.draw(polygonSpriteBatch, focusPoint);
            }
            if (rightTrail != null) {
                rightTrail.draw(polygonSpriteBatch, focusPoint);
            }
        }
    }

    @Override
    public void paintEnemy(PolygonSpriteBatch spriteBatch, Point point) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!hidden) {
            // The dash direction is fixed on the first visible paint: the enemy aims at the
            // player, turns that angle into a unit velocity and marks the dash as started. The
            // next updateEnemyStep moves it.
            if (this.dashPlayer && !dashStarted) {
                rotation = EnemyUtils.getAimAngle(this, rootBone);
                rotation = facingDirection == -1 ? rotation + 180 : rotation;
                velocity.x = Utility.cos(rotation);
                velocity.y = -Utility.sin(rotation);
                dashStarted = true;
            }
        }
        if (isSniper && rayBitmap != null && !hidden) {
            // The sniper ray starts at the first aim bone, is as long as the distance from the
            // enemy to the player, and is drawn at the angle between them.
            if (targetBones != null && targetBones[0] != null) {
                Bitmap.drawRegion(polygonSpriteBatch, rayBitmap, targetBones[0].getWorldX(), targetBones[0].getWorldY() - rayBitmap.getHeight() / 2, -1, -1,
                        (int) Utility.distance(position, ViewGameplay.playerQuery.getPlayer().position),
                        25, 0, (rayBitmap.getHeight() / 2), (float) Utility.angle(position, ViewGameplay.playerQuery.getPlayer().position), 1, 1, point);
            }
        }

        if (!hidden) {
            lastPosition2.x = position.x;
            lastPosition2.y = position.y;
            // parallax offset for entities placed on a depth layer
            float moveX = ((CameraController.getCenterX() - this.lastPosition2.x) * (lockX ? 0 : this.parallaxFactor));
            float moveY = ((CameraController.getCenterY() - this.lastPosition2.y) * (lockY ? 0 : this.parallaxFactor));
            animation.spineSkeleton.skeleton.setX(this.lastPosition2.x + moveX);
            animation.spineSkeleton.skeleton.setY(this.lastPosition2.y + moveY);
            drawWarningIndicator(polygonSpriteBatch, point);

            drawOverlay(polygonSpriteBatch, point);
            if (pathWay != null) pathWay.debugDraw(polygonSpriteBatch, point);
        }
        // Any enemy with a trail object registers with the bullet manager each paint, whether or
        // not trailActive is set.
        if (leftTrail != null || rightTrail != null) {
            CustomBulletManager.getInstance().registerTrailOwner(this);

        }

        if (Debug.debugDraw)
            debugLabel.addLine("hurtEnemiesAndPlayer: " + (this.hurtEnemyAndPlayer));
        if (Debug.debugMode) {
            Bitmap.drawString(polygonSpriteBatch, "" + name, position.x, position.y - collision.getHeight() / 2, point);
            Bitmap.drawString(polygonSpriteBatch, "HP = " + currentHP, position.x, position.y, point);

            Bitmap.drawString(polygonSpriteBatch, "" + PlatformService.getName(animation.currentAnimation), position.x, position.y + 100, point);
        }
    }

    /**
     * Draws the warning indicator clamped to the screen edges while the enemy is off screen
     */
    public final void drawWarningIndicator(PolygonSpriteBatch spriteBatch, Point focusPoint) {

        // While the enemy is off screen, only the indicator is drawn, kept 10% of the camera size
        // inside each edge. For example, camera left 0 and width 1000 clamp x to the range 100 to
        // 900.
        if (showWarningIndicator && !super.isInsideRect(PolygonMap.screenRect)) {
            float x = position.x;
            float y = position.y;
            float left = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float right = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float top = CameraController.getTop() + CameraController.getHeight() * 0.1f;
            float down = CameraController.getBottom() - CameraController.getHeight() * 0.1f;

            if (warningBelow) {
                float tempTop = CameraController.getCenterY() + CameraController.getHeight() * 0.2f;
                top = tempTop;
            }

            x = Utility.clamp(left, right, x);
            y = Utility.clamp(top, down, y);

            warningIndicator.skeleton.setPosition(x, y);
            SpineSkeleton.draw(spriteBatch, warningIndicator.skeleton, focusPoint);
        } else {
            // The first time the enemy is on screen, the indicator is turned off for good, and
            // from then on the enemy is drawn normally and the isInsideRect override no longer
            // applies.
            showWarningIndicator = false;
            EnemyUtils.drawEnemy(this, spriteBatch, focusPoint);
        }
    }

    @Override
    public void reduceHealth(Entity theOtherEntity, float damage) {

        // An immune enemy sends event 12 to a projectile that hits it and takes no damage.
        if (isImmune) {
            if (theOtherEntity != null && theOtherEntity.isProjectile) {
                theOtherEntity.onExternalEvent(12, this);
            }
            return;
        }

        // Damage from the parent entity itself is ignored when ignoreDamageFromParent is set,
        // matched by uniqueId.
        if (this.ignoreDamageFromParent && theOtherEntity != null && parent != null) {
            if (theOtherEntity.uniqueId == parent.uniqueId) {
                return;
            }
        }
        if (theOtherEntity != null && theOtherEntity.isProjectile) {
            Bullet bullet = theOtherEntity.bullet;
            if (bullet != null) {
                if (critDmgOnly) {
                    if (!bullet.isCritical) {
                        theOtherEntity.onExternalEvent(12, this);
                        return;
                    }
                }

                // Bullet type 2 is ignored under ignoreEnemyBullet and type 1 under ignoreBullets,
                // and neither sends an event to the bullet.
                if (this.ignoreEnemyBullet && theOtherEntity.bullet.type == 2) {
                    return;
                }

                if (this.ignoreBullets && theOtherEntity.bullet.type == 1) {
                    return;
                }
            }
        }

        super.reduceHealth(theOtherEntity, damage);
        // The shield effect stops once HP drops below the base HP. For example, maxHP 150 with
        // shieldHP 50 stops it below 100.
        if (shieldHP > 0 && currentHP < maxHP - shieldHP) {
            if (shieldVFX != null)
                shieldVFX.stop();
        }
    }

    /**
     * Plays the hit effect on this enemy and on the enemies tinted with it
     */
    @Override
    public void playDefaultHit(Entity theOtherEntity) {
        super.playDefaultHit(theOtherEntity);
        if (tintEnemies != null) {
            for (int i = 0; i < tintEnemies.length; i++) {
                // Every enemy linked through enemyToTint plays the same hit effect as this one.
                tintEnemies[i].playDefaultHit(theOtherEntity);
            }
        }
    }

    /**
     * Update all timers
     */
    @Override
    public void updateTimers() {

        if (flashTimer.update(deltaTime)) {
            flashTimer.stop();
        }

        updateSlotImpactReset();

        // When the hit tint ends, the colour goes back to the map colour, or to white when there
        // is none, and the flash timer starts.
        if (hitTimer.update(deltaTime)) {
            hitTimer.stop();
            if (entityMapInfo != null) {
                float[] rgb = entityMapInfo.color;
                if (rgb != null) {
                    tintColor.set(rgb[0], rgb[1], rgb[2], rgb[3]);
                } else {
                    tintColor.set(1, 1, 1, 1);
                }
            } else {
                tintColor.set(1, 1, 1, 1);
            }
            flashTimer.start();
        }

    }

    @Override
    public void onCustomAnimationEvent(int eventId, float value, String data) {
        // Event 44 disables movement and event 45 enables it again. Events whose data contains
        // "trailEffect" are handled here and not passed on.
        if (eventId == 44) {
            isDisabled = true;
        } else if (eventId == 45) {
            isDisabled = false;
        }
        else if (data.contains("trailEffect")) {
        } else {
            super.onCustomAnimationEvent(eventId, value, data);
            // Event 6969 carries a "name*count" string that goes through the same sequence
            // counting as setNextAnimation.
            if (eventId == 6969)
                onAnimationEvent(data);
        }
    }

    public void onAnimationEvent(String frame) {
        setNextAnimation(frame);
    }

    @Override
    public void onParticleCreated(ParticleFX fx) {
        if (fx != null) {
            // Every particle this enemy creates gets its bounds scaled by vfxBoundsMultiplier.
            fx.boundsMultiplier = vfxBoundsMultiplier;
        }
    }

    public void applyAnimToSet(SkeletonResources resources, EntityMapInfo mapInfo) {
        String animToSet = mapInfo.attributes.getOrDefault("animToSet", "default");
        // An unknown "animToSet" falls back to "default". If that also fails, the animation is
        // left as it was.
        try {
            animToSetId = PlatformService.getId(animToSet);
            animation.setAnimation(animToSetId, false, -1);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.getId("default"), false, -1);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 component, String propertyname, float value) {
        if (propertyname.equalsIgnoreCase("visible")) {
            // A value of 1 shows the enemy and any other value hides it.
            hidden = value == 1 ? false : true;
        } else if (propertyname.equalsIgnoreCase("speed")) {
            speed = value;
        } else if (propertyname.equalsIgnoreCase("isImmune")) {
            isImmune = value == 1 ? true : false;
        } else if (propertyname.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, value);
        } else if (propertyname.equalsIgnoreCase("explode")) {
            // Enemies that hurt both sides spawn an explosion of their own size before taking 999
            // damage.
            if (hurtEnemyAndPlayer) new ExplosionFrame().spawn(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVFX, 1);
            takeDamage(this, 999);
        }
        if (propertyname.equalsIgnoreCase("facingDirection")) {
            facingDirection = (int) value;
        }
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 sw, String attribute, String value) {
        if (attribute.equalsIgnoreCase("visible")) {
            hidden = !value.equalsIgnoreCase("true");
        } else if (attribute.equalsIgnoreCase("defaultAnim")) {
            // Only rewrites the map attribute that applyAnimToSet reads, so this alone does not
            // change the current animation.
            entityMapInfo.attributes.put("animToSet", value);
        } else if (attribute.equals("animToSet")) {
            // Requests are ignored while a die animation plays, so a switch cannot interrupt
            // death.
            if (isDieAnimation(animation.currentAnimation)) {
                return;
            }
            playAnimationFromString(value);
        } else if (attribute.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (attribute.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (attribute.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        }
    }

    public final void faceToPlayer() {
        // Facing is skipped while the enemy is in a non-actionable state. A player exactly level
        // with the enemy makes it face left.
        if (this.facePlayer && !isInNonActionableStateFlag()) {
            if (ViewGameplay.playerQuery.getPlayer().position.x > position.x) {
                setFacingDirection(1);
            } else {

                setFacingDirection(-1);
            }
        }
    }

    public void setFacingDirection(int dir) {
        this.facingDirection = dir;
    }

    @Override
    public void beforeHandleCollision(GameObject gameObject) {
        // Only objects that can be hurt receive event 10 before collision handling.
        if (gameObject.canBeHurt) {
            gameObject.onExternalEvent(10, this);
        }
    }

    /**
     * Extend it in child class to write update actions for states
     */
    public EnemyCustomAnimPlayer.updateStates getPlayerState() {
        return null;
    }

    public void syncBoundingBoxPosition() {
        // Copies the world position of the "boundingbox" bone every frame, from updateEnemyStep.
        boundingBoxPosition.x = boundingBoxBone.getWorldX();
        boundingBoxPosition.y = boundingBoxBone.getWorldY();
    }

    @Override
    public void updateBehaviour() {

    }
}
