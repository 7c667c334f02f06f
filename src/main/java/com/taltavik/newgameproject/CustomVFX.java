/*
 * Runs a placed effect that either plays a Spine skeleton animation or, when timeline FX is set,
 * plays a particle effect with its sounds. With non-zero damage it can also hit objects through a
 * skeleton-shaped collision. Construction loads the CSV config shared by every instance, reads the
 * map attributes, builds the visuals and collision, and then activates or deactivates the effect.
 * While active, each step follows a parent bone or override bone, moves along an optional path,
 * removes itself over kill-zone polygons and updates the animation, collision and particles.
 * Switches, cinematics and an event from the parent enemy can activate, deactivate, re-animate or
 * remove it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class CustomVFX extends Enemy {

    /**
     * When set, shouldUpdate and shouldDraw skip the visibility-rect test, but only while the
     * effect is activated.
     */
    public boolean alwaysUpdate;

    /**
     * Static and shared by all instances: the first constructor loads it. unloadSharedConfig
     * disposes it, while resetSharedConfig only drops the reference so the next constructor loads
     * it again.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Gates both updateEnemyStep and paintEnemy, so an inactive effect neither moves nor draws.
     */
    public boolean activated;
    /**
     * Used as the skeleton animation name and also as the particle folder and effect name when
     * timelineFX is set.
     */
    public String animationName;
    public boolean spawnedByEnemy;
    public boolean timelineFX;
    /**
     * Created only for timeline effects and only once Game.isAdShownOnce is true, so it can stay
     * null; every use checks it first.
     */
    public ParticleEffect particleEffect;
    /**
     * Created on each activation of a timeline effect and given to the particle effect as its
     * bounds; when non-empty it takes priority in updateBounds.
     */
    public CollisionAABB aabbCollision;
    /**
     * Passed to setAnimation and createEffect; -1 is the value used when no count is given.
     */
    public int loopCount;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public boolean soundLooping;
    public boolean releasing = false;
    /**
     * Maps a sound id to its playback handle, for looping sounds only. A repeated sound id keeps
     * only the last handle.
     */
    public DictionaryKeyValue<Integer, Long> activeSoundIds = new DictionaryKeyValue<>();
    /**
     * Counts timeline steps between volume refreshes; reset to 0 after each refresh.
     */
    public int loopFrameCounter;
    /**
     * When set, this bone's world position replaces the entity position each active step, after
     * the parent bone and particle placement.
     */
    public Bone overridePosition;

    /**
     * Order matters: the attribute defaults read sharedConfig fields, and initVisuals depends on
     * timelineFX, animationName, loopCount and activated from the attributes. Bounds are computed
     * last, when any collision exists.
     */
    public CustomVFX(EntityMapInfo entityMapInfo) {
        super(342, entityMapInfo);
        isDying = true;
        loadSharedConfig();
        loadAttributes(entityMapInfo.attributes);
        initVisuals();
        updateBounds();
        isEffectObject = true;
        isTargetable = false;
    }

    public static void unloadSharedConfig() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void resetSharedConfig() {
        sharedConfig = null;
    }

    @Override
    public void updateFromParent() {
        // A bone-attached effect takes its position from the bone's world coordinates, and takes
        // rotation and scale only if the two flags allow it.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            if (ignoreParentBoneScale == false) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        super.updateFromParent();
    }

    @Override
    public void updateBounds() {
        // Oversized particle bounds are clamped to an 800-unit span centred on the entity. For
        // example, bounds 1000 wide with position.x 500 give left 100 and right 900.
        if (aabbCollision != null && !aabbCollision.isEmpty()) {
            left = aabbCollision.getLeft(); // lhs
            right = aabbCollision.getRight(); // rhs
            top = aabbCollision.getTop(); // top
            bottom = aabbCollision.getBottom(); // bottom

            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        } else if (collision == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            left = collision.getLeft(); // lhs
            right = collision.getRight(); // rhs
            top = collision.getTop(); // top
            bottom = collision.getBottom(); // bottom
        }
    }

    @Override
    public void updateEnemyStep() {
        if (activated == false) {
            return;
        }

        //Logic
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            if (ignoreParentBoneScale == false) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        // The effect is placed before overridePosition is applied, so it gets the position set by
        // the parent bone, or the position left from the previous step.
        if (particleEffect != null)
            particleEffect.setPosition(position.x, position.y);

        if (overridePosition != null) {
            position.x = overridePosition.getWorldX();
            position.y = overridePosition.getWorldY();
        }

        //Movement
        if (pathWay != null) {
            applyMovement();
        }
        // Runs every active step and needs a PolygonMap instance; landing in a kill zone flags the
        // effect for removal.
        checkPolygonCollision();

        //Animation
        if (animation != null) animation.update();

        //Collision
        if (collision != null) {
            collision.update();
        }

        if (timelineFX && particleEffect != null) {
            particleEffect.update();

            loopFrameCounter++;

            // The counter refreshes at 31 and is then reset, so volumes are refreshed once every
            // 31 timeline steps.
            if (loopFrameCounter > 30) {
                /*
                 * update sound volume for timeline fx
                 */
                updateSoundVolume();

                loopFrameCounter = 0;
            }
        }
    }

    @Override
    public void moveWithParent(float dx, float dy, float dAngle, float pivotX, float pivotY) {
        // Only entities without a parent bone follow the parent's move; bone-attached ones take
        // their transform from the bone instead. Position is offset by dx/dy, then rotated
        // about the pivot, and the grid entry is refreshed when the entity is registered in grid
        // cells.
        if (parentBone == null) {
            savePreviousPosition();
            position.x += dx;
            position.y += dy;

            // Both rotated coordinates are computed from the shifted position before either is
            // written, so the Y result uses the unrotated X.
            float translateX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
            float translateY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
            // Adding the difference amounts to assigning the rotated coordinates.
            position.x += translateX - position.x;
            position.y += translateY - position.y;

            rotation += dAngle;
            if (PolygonMap.getInstance() != null) {
                if (gridCells != null) {
                    PolygonMap.getInstance().grid.updateEntity(this);
                }
            }

            // Called after the grid refresh, so it sees the moved position and rotation.
            onPositionChanged();
        }
    }

    @Override
    public void onActivate() {

        super.onActivate();
    }

    @Override
    public void onCustomAnimationComplete(int animId) {
    }

    /**
     * Numeric stats are read from entityMapInfo.attributes, falling back to sharedConfig values, and a
     * non-numeric entry throws NumberFormatException. Behaviour flags come from the passed map. A
     * loopCount of -1 is the default handed to animation and effect.
     */
    public final void loadAttributes(DictionaryKeyValue<String, String> attributes) {
        maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", "" + sharedConfig.hp));
        currentHP = maxHP;
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", "" + sharedConfig.damage));
        gravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("gravity", "" + sharedConfig.gravity));
        maxVelocityY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + sharedConfig.maxDownwardVelocity));
        damageMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damageMultiplier", "" + sharedConfig.damageMultiplier));
        movementSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "" + sharedConfig.speed));
        // Defaults to true, which selects the additive skeleton cache in initVisuals.
        isAdditiveAnim = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        timelineFX = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("loopCount", "-1"));

        // Compared with the exact string "true", so "TRUE" counts as false here, unlike the
        // parseBoolean reads around it.
        activated = attributes.getOrDefault("activate", "true").equals("true");
        animationName = attributes.getOrDefault("animationName", "energyBall1");
        spawnedByEnemy = Boolean.parseBoolean(attributes.getOrDefault("isSpawnedByEnemy", "false"));
        // Inverted from the attribute, so bone rotation is followed unless
        // dontRotateWithParentBone is "true".
        rotateWithParentBone = !Boolean.parseBoolean(attributes.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean(attributes.getOrDefault("ignoreParentBoneScale", "false"));
        // The looping flag is passed to SoundManager.playSound for each sound started in
        // playSounds.
        setSoundLooping(Boolean.parseBoolean(attributes.getOrDefault("soundLooping", "false")));

        alwaysUpdate = Boolean.parseBoolean(attributes.getOrDefault("alwaysUpdate", "false"));
    }

    @Override
    public boolean shouldUpdate(Rect rect) {
        if (alwaysUpdate && activated)
            return true;
        else
            return super.shouldUpdate(rect);
    }

    @Override
    public void reduceHealth(Entity other, float damageScale) {
        // Never lowers this effect's own HP; instead, an entity of type 2 is sent event 12 with
        // this effect as the source.
        if (other.type == 2) {
            other.onExternalEvent(12, this);
        }
    }

    @Override
    public void handleCollision(Entity other) {

    }

    @Override
    public void beforeHandleCollision(GameObject gameObject) {
        // Every object that is not invulnerable receives event 10 from this effect before
        // collision handling.
        if (!gameObject.isInvulnerable) {
            gameObject.onExternalEvent(10, this);
        }
    }

    @Override
    public void finishDying() {
        // Only deactivates the death explosions; nothing else happens here.
        if (dieExplosions != null) dieExplosions.deactivate();
    }

    /**
     * Restarts the animation because deactivate clears it. It also resets the collision tag that
     * deactivate set to "ignoreCollisions". For timeline effects it restarts the particles with a
     * fresh bounds box and plays a new sound group.
     */
    public final void activate() {
        playAnimation();
        activated = true;

        if (collision != null) {
            if (spawnedByEnemy) {
                collision.setCollisionTag("enemyExplosion");
            } else {
                collision.setCollisionTag("environmentalDamage");
            }
        }

        //particle effects
        if (timelineFX && particleEffect != null) {
            particleEffect.start();

            aabbCollision = new CollisionAABB(null);
            particleEffect.boundsCollision = aabbCollision;

            /*
             *play sounds
             */
            playSounds();
        }
    }

    public void setSoundLooping(boolean soundLooping) {
        this.soundLooping = soundLooping;
    }

    public final void checkPolygonCollision() {
        // Looks up the polygon under the entity's position with polygonFilter; a position outside
        // any polygon does nothing.
        CollisionPoly colPoly = PolygonMap.getInstance().getPolyAt(position.x, position.y, polygonFilter);
        if (colPoly != null) {
            if (colPoly.isKillZone) {
                setRemove(true);
            }
        }
    }

    @Override
    public void onReset() {

        super.onReset();
    }

    @Override
    public boolean shouldDraw(Rect rect) {
        if (alwaysUpdate && activated)
            return true;
        else
            return super.shouldDraw(rect);
    }

    @Override
    public void onExternalEvent(int eventId, Entity entity) {
        switch (eventId) {
            // Acts only when the sender is the parent enemy, matched by uniqueId. Senders with
            // other ids hit the break and never reach super.
            case 618:
                if (parentEnemy != null && entity.uniqueId == parentEnemy.uniqueId) {
                    deactivate();
                    setRemove(true);
                }
                break;
            default:
                super.onExternalEvent(eventId, entity);
                break;

        }
    }

    @Override
    public void onCinematicEvent(String action, String[] params, Cinematic cineReference) {
        // Matched without regard to case; params are ignored, and any other action does nothing.
        if (action.equalsIgnoreCase("activate")) {
            activate();
        } else if (action.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    public final void deactivate() {
        // Cleared first, so the update and paint methods stop at once even if the cleanup below
        // finds no collision or effect.
        activated = false;
        if (collision != null) collision.setCollisionTag("ignoreCollisions");

        if (timelineFX && particleEffect != null) {
            particleEffect.stop();
            stopSounds();
        }

        // Clearing the skeleton's animations is why activate must call playAnimation again.
        if (animation != null && animation.spineSkeleton != null)
            animation.spineSkeleton.clearAnimations();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String action, float value) {
        if (action.equalsIgnoreCase("remove")) {
            // Any value other than 1 clears the remove flag rather than leaving it unchanged.
            setRemove(value == 1);
        } else if (action.equalsIgnoreCase("activate")) {
            // Only 1 and 0 act; any other value leaves the state as it is.
            if (value == 1)
                activate();
            else if (value == 0)
                deactivate();
        }
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 sw, String action, String value) {
        if (action.equals("animToSet")) {
            // The value has the form name*loops. For example, "explode*3" sets animationName to
            // "explode" and loopCount to 3, while "explode" alone gives -1. Text after the star
            // that is not an integer throws NumberFormatException, and parts after the second are
            // ignored.
            String[] animDetails = value.split("\\*");
            int loopCount = -1;
            if (animDetails.length != 1) {
                loopCount = Integer.parseInt(animDetails[1]);
            }
            animationName = animDetails[0];
            this.loopCount = loopCount;

            playAnimation();
        }
    }

    public void initVisuals() {
        // Timeline effects draw only particles, so no skeleton is built and playAnimation and
        // createCollision do nothing for them.
        if (timelineFX) {
            animation = null;
            if (Game.isAdShownOnce) {
                // For example, animationName "energyBall1" gives the folder
                // Images/GameObjects/particleEffects/energyBall1/.
                String path = "Images/GameObjects/particleEffects/" + animationName + "/";
                try {
                    particleEffect = ParticleEffectManager.createEffect(path, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                } catch (RuntimeException e) {
                    try {
                        Debug.print("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else {
            if (isAdditiveAnim) {
                animation = new SkeletonAnimation(this, BitmapCacher.customVfxAdditive);
            } else {
                animation = new SkeletonAnimation(this, BitmapCacher.customVfx);
            }
        }

        //Skeleton Init.
        findRootBone();

        // Applies the entity scale to the skeleton root before the first animation and collision
        // update.
        if (rootBone != null) {
            rootBone.setScale(getScaleX(), getScaleY());
        }

        this.playAnimation();
        // The collision must exist before activate or deactivate so that they can set its tag.
        createCollision();

        if (activated) {
            activate();
        } else {
            deactivate();
        }
    }

    public void loadSharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");//initialize sharedConfig
        }
    }

    public final void playAnimation() {
        if (animation != null) animation.setAnimation(PlatformService.getId(animationName), true, loopCount);
    }

    public final void createCollision() {
        // No damage or a timeline effect means no collision at all; otherwise animation is
        // non-null here, since only timeline effects leave it null.
        if (damage == 0 || timelineFX) {
            collision = null;
            return;
        }
        if (spawnedByEnemy) {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
            collision.setCollisionTag("enemyExplosion");
            // The skeleton is posed before the collision update so that the first shapes match the
            // opening frame.
            animation.update();
            collision.update();
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
            collision.setCollisionTag("environmentalDamage");
            animation.update();
            collision.update();
        }
    }

    public final void playSounds() {
        // soundIds holds groups of sounds; one group is chosen at random and each sound in it is
        // started.
        if (this.particleEffect.soundIds == null)
            return;
        Integer[] soundIds = this.particleEffect.soundIds[PlatformService.getRandom(this.particleEffect.soundIds.length)];
        for (int i = 0; i < soundIds.length; i++) {
            Integer soundId = soundIds[i];
            long audioId = SoundManager.playSound(soundId, soundVolume, soundLooping);

            // looping sounds are kept so they can be stopped later
            if (audioId != -1 && soundLooping) {
                activeSoundIds.put(soundId, audioId);
            }
        }
    }

    public final void stopSounds() {
        // Each entry is removed through the iterator, so the map is empty after every looping
        // sound has been stopped.
        Iterator<Integer> it = activeSoundIds.keys();
        while (it.hasNext()) {
            Integer id = it.next();
            Long audioId = activeSoundIds.get(id);
            stopSound(id, audioId);
            it.remove();
        }
    }

    public final void stopSound(Integer id, Long audioId) {
        SoundManager.stopSound(id, audioId);
    }

    public final void updateSoundVolume() {
        Iterator<Integer> it = activeSoundIds.keys();

        // with the volume at zero every tracked sound is stopped
        while (it.hasNext()) {
            Integer id = it.next();
            Long audioId = activeSoundIds.get(id);
            Sound sound = SoundManager.getSound(id);
            // A volume above zero with no Sound found leaves the entry tracked and unchanged.
            if (soundVolume <= 0) {
                stopSound(id, audioId);
                it.remove();
            } else if (sound != null) {
                sound.setVolume(audioId, soundVolume);
            }
        }
    }

    @Override
    public void release() {
        // Stops re-entry if super.release leads back here; the flag is cleared again afterwards so
        // a later release still runs.
        if (releasing) {
            return;
        }
        releasing = true;

        overridePosition = null;

        super.release();

        releasing = false;
    }

    @Override
    public void paintEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if (activated == false) {
            return;
        }
        // Layers are drawn in order: skeleton, collision shapes, path, then particles last.
        if (animation != null)
            SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPos, false);

        if (collision != null) {
            collision.paint(polygonSpriteBatch, cameraPos);
        }
        if (aabbCollision != null) {
            aabbCollision.paint(polygonSpriteBatch, cameraPos);
        }
        if (pathWay != null) {
            pathWay.debugDraw(polygonSpriteBatch, cameraPos);
        }

        if (timelineFX && particleEffect != null) {
            particleEffect.paint(polygonSpriteBatch, cameraPos);
        }
    }

    /**
     * The override bone is set after the full constructor has run, so it first takes effect on the
     * next active update step.
     */
    public CustomVFX(EntityMapInfo entityMapInfo, Bone overridePosition) {
        this(entityMapInfo);
        this.overridePosition = overridePosition;
    }
}
