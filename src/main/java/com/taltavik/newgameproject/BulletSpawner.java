/*
 * Runs a configurable bullet emitter that fires volleys of CustomBullet on a timer. It reads every
 * setting first from per-instance overrides, then from map attributes, then from the shared
 * BulletSpawner.csv defaults. Construction loads the CSVs, computes bounds and calls initialize,
 * which parses settings and builds one reusable BulletData template; onAllObjectsCreated then
 * resolves other spawners by name, builds the speed-change schedule and an optional laser. Each
 * updateObject places the spawner by camera, path or parent bone, lets spawnTimer trigger
 * fireBullets, and then drives follow-up spawners and speed changes on the bullets it remembered.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.TowerDefence.PlayableCharacterManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

/**
 * Entity type 353; deactivateAllSpawners relies on that number to find spawners among the player's
 * children. It is registered as a camera listener only when followCamera is set at initialization.
 */
public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Offset modes for computeSpawnX: forward wraps the lane index back to 0, reverse bounces it
     * between the first and last lane.
     */
    public static int MODE_FORWARD = 1;
    public static int MODE_REVERSE = 2;
    /**
     * Shared defaults loaded once by loadConfigs; getString, getFloat and readMultiValue fall back
     * to it when the instance's own attributes lack a key.
     */
    public static ConfigrationAttributes BULLET_CONFIG;
    /**
     * Maps a bullet animation name to dash-separated impact VFX names, and the keys name plus
     * Muzzle and name plus Sound to the muzzle VFX and the impact sounds.
     */
    public static ConfigrationAttributes IMPACT_CONFIG;
    /**
     * Delay before linkedSpawner fires from each remembered bullet; created only when
     * bulletSpawnerToActivate names a spawner, and started by the first fireBullets.
     */
    public Timer spawnerTimer;
    public BulletSpawner linkedSpawner;
    /**
     * Bullets remembered for follow-up spawning and speed changes; null unless one of those is
     * configured, in which case spawnBullet appends to it and updateObject clears it.
     */
    public ArrayList<CustomBullet> spawnedBullets;
    /**
     * Scratch list that destroyAllBullets refills from the bullet manager; created in initialize.
     */
    public ArrayList<CustomBullet> activeBullets;
    public ArrayList<Integer> soundIds;
    public Entity muzzleEffect;
    public Entity attachedEntity;
    public BulletData bulletData;
    /**
     * Remaining cumulative times at which bullet speeds change, kept ascending; the smallest is
     * moved into speedChangeTimer each time that timer fires.
     */
    public TreeSet<Float> speedChangeTimes;
    public Timer speedChangeTimer;
    /**
     * Counted only when maxBullets is not -1, and reset by activate, so each activation gets a
     * fresh budget.
     */
    public int bulletsFired;
    public VFXData bulletImpactVfx;
    public VFXData critImpactVfx;
    public VFXData muzzleVfxData;
    public Rect bounds = new Rect();
    public String namespace = "";
    /**
     * Velocity factor keyed by cumulative time, filled from the changeSpeed attribute.
     */
    public DictionaryKeyValue<Float, Float> speedChanges;
    public Timer spawnTimer;
    public int width;
    public int height;
    public float offsetXRange;
    public int bulletAnimId;
    public int critAnimId;
    public String bulletTypeName;
    public Bone[] bulletAnimations;
    public int bulletAnimStart;
    public int bulletAnimEnd;
    /**
     * Distance from camera centre to the spawner, captured by initCameraRefs at the reference
     * camera size and later scaled by zoom.
     */
    public float camOffsetX;
    public float camOffsetY;
    public float offsetXGap;
    public int offsetXCount;
    /**
     * Zero means not captured yet; initCameraRefs fills it on the first camera-following update.
     */
    public float initialCamWidth;
    public float initialCamHeight;
    /**
     * -1 means no limit on the number of bullets.
     */
    public int maxBullets;
    public int simultaneousBullets;
    public float critProbability;
    public int soundId;
    /**
     * Lane used by the next computeSpawnX call, kept within 0..offsetXCount-1 by
     * updateOffsetIndex.
     */
    public int offsetIndex;
    public int offsetDirection;
    public int offsetMode;
    public BulletSpawner dieActivateSpawner;
    public MultiValueList speedRange;
    public MultiValueList angleRange;
    public DictionaryKeyValue<String, String> configOverrides;
    public boolean forwardParentBone;
    public boolean addSelfRotationToAngleRange;
    public boolean targetPlayer;
    public boolean removeOnFinish;
    public boolean destroyBulletsOnDie = false;
    public boolean rotateWithParent;
    public boolean rotateWithBone;
    public boolean playerBullets;
    public boolean followCamera;
    public boolean disposing;
    public boolean useWorldRotation;
    public int rotationBoneOffset;
    public float angularVelocity;
    public float laserLength;
    public Bullet.damageModifiers damageModifier;
    public float modifierEffectTime;
    public float modifierEffectMultiplier;
    public CustomBullet.TargetType targetType;
    public LaserBeam laserBeam;
    /**
     * -1 when the map scale is negative on either axis; computeBounds then swaps the horizontal
     * bounding-box offsets.
     */
    public int boundsSign = 1;
    public float damageMultiplier;
    public Bullet.damageModifiers spaceGrabberType;
    public int spaceGrabberStartAnim;
    public int spaceGrabberIdleAnim;
    public int spaceGrabberEndAnim;
    public float spaceGrabberDuration;
    public float spaceGrabberDamage;

    /**
     * Order matters: loadConfigs must run before initialize because every lookup falls back to
     * BULLET_CONFIG, and computeBounds must set left, right, top and bottom before initialize
     * derives width and height from them.
     */
    public BulletSpawner(EntityMapInfo eMapInfo) {
        // 353 is the type value deactivateAllSpawners uses to recognise spawners.
        super(353, eMapInfo);

        disposing = false;

        //config
        damageModifier = Bullet.damageModifiers.none;
        // These defaults are replaced moments later by initialize, except laserLength, which only
        // onAllObjectsCreated overwrites and only when spawnLaser is set.
        modifierEffectTime = 1;
        modifierEffectMultiplier = 0.5f;
        angularVelocity = 0;
        laserLength = 800f;

        damageMultiplier = 1f;

        loadConfigs();
        computeBounds(eMapInfo);
        initialize(eMapInfo.attributes);
    }

    /**
     * Reaches only spawners parented to the player: it walks the player's children, picks those of
     * type 353 and stops each one whose spawnTimer is running, which also switches off its laser.
     */
    public static void deactivateAllSpawners() {
        ArrayList<Entity> entities = ViewGameplay.playerQuery.getPlayer().children;
        if (entities == null) return;
        Iterator<Entity> it = entities.iterator();
        while (it.hasNext()) {
            Entity e = it.next();
            if (e == null || e.type != 353) continue;
            BulletSpawner spawner = (BulletSpawner) e;
            if (!spawner.spawnTimer.isEnabled()) continue;
            spawner.deactivate();
        }
    }

    /**
     * Bullet.loadConfigs is requested on every call, but the two spawner CSVs are parsed once
     * because a non-null BULLET_CONFIG doubles as the loaded flag.
     */
    public static void loadConfigs() {
       Bullet.loadConfigs();
        if (BULLET_CONFIG != null) return;
        BULLET_CONFIG = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        IMPACT_CONFIG = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * Per-frame order: laser geometry from last frame's position, previous position, spin, then
     * position sources where each later one overwrites the earlier (camera follow, path, parent
     * bone), then firing, children, and finally the follow-up spawner and speed-change schedules
     * that act on spawnedBullets.
     */
    @Override
    public void updateObject() {
        updateLaser();

        savePreviousPosition();

        // angularVelocity is added once per update, not scaled by deltaTime; a value of 2 turns
        // the spawner 120 over 60 updates.
        rotation += angularVelocity;
        rotation = Utility.normalizeAngle(rotation);

        if (followCamera) {
            // Captures the reference camera size and offset on the first pass; afterwards the
            // offset scales with zoom, e.g. an offset of 100 with the camera now twice as wide
            // puts the spawner 200 left of centre.
            initCameraRefs();
            float zoomMultiX = CameraController.getWidth() / initialCamWidth;
            float tempDistX = camOffsetX * zoomMultiX;
            position.x = CameraController.getCenterX() - tempDistX;

            float zoomMultiY = CameraController.getHeight() / initialCamHeight;
            float tempDistY = camOffsetY * zoomMultiY;
            position.y = CameraController.getCenterY() - tempDistY;
        }

        if (pathWay != null) moveAlongPath();


        // A parent bone overrides every earlier placement; rotation follows the bone only when
        // rotateWithBone, as rotationBoneOffset minus either the world or the local bone rotation.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if(rotateWithBone) {
                if(useWorldRotation){
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                } else {
                    rotation = rotationBoneOffset - parentBone.getRotation();
                }
            }
        }


            if (spawnTimer.update(deltaTime)) {
                fireBullets();
            }

        updateChildren();

        //fire the linked spawner from the position of every spawned bullet
        if (linkedSpawner != null && spawnerTimer != null) {
            // The linked spawner is moved onto each remembered bullet in turn and fires one volley
            // there, so five remembered bullets produce five volleys in the same frame.
            if (spawnerTimer.update()) {

                for (int i = 0; i < spawnedBullets.size(); i++) {
                    CustomBullet b = spawnedBullets.get(i);
                    linkedSpawner.position.x = b.position.x;
                    linkedSpawner.position.y = b.position.y;
                    linkedSpawner.triggerFire(name);
                } //--BULLET LOOP
                // Stopped after one use; the next fireBullets restarts it.
                spawnerTimer.stop();

                // The list is cleared here only when no speed schedule exists or the follow-up
                // delay is the longer total time; otherwise the speed-change branch clears it when
                // its schedule ends.
                if (speedChangeTimer == null || spawnerTimer.getTotalTime() > speedChangeTimer.getTotalTime()) {
                    //clear bullet refs
                    spawnedBullets.clear();
                }
            }//-- TIMER CHECK
        }//--END LINKED SPAWNER UPDATE LOGIC

        //update speed on bullets
        if (speedChangeTimer != null && speedChangeTimer.update()) {
            for (int i = 0; i < spawnedBullets.size(); i++) {
                CustomBullet b = spawnedBullets.get(i);
                // Velocities are multiplied, so factors compound: 2 then 0.5 returns bullets to
                // their starting speed. The factor is looked up by the timer's total time, which
                // has to equal one of the cumulative keys stored in onAllObjectsCreated.
                b.velocity.x *= speedChanges.get(speedChangeTimer.getTotalTime());
                b.velocity.y *= speedChanges.get(speedChangeTimer.getTotalTime());
            }

            //setup next changer time
            if (speedChangeTimes.size() > 0) {
                // Moves to the next cumulative time; the TreeSet keeps them in ascending order.
                float nextTime = speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
                speedChangeTimer.setDuration(nextTime);
            } else {
                //last call for speed change
                speedChangeTimer.stop();

                //clear bullet refs
                if (spawnerTimer == null || speedChangeTimer.getTotalTime() > spawnerTimer.getTotalTime()) {
                    spawnedBullets.clear();
                }
            }//--SPEED TIME CHECK
        }//--END SPEED CHANGE LOGIC
    }

    @Override
    public void updateBounds() {
        try {
            // width and height are ints, so halving truncates: width 51 gives left x - 25 and
            // right x + 25.
            left = position.x - width / 2;
            right = position.x + width / 2;
            top = position.y - height / 2;
            bottom = position.y + height / 2;
        } catch (Exception e) {
            Debug.print("ID ................ " + type);
            e.printStackTrace();
        }
    }

    /**
     * Resets the bulletsFired budget before restarting the interval timer, so a spawner that
     * stopped at maxBullets can fire a full run again.
     */
    public void activate() {
        if (laserBeam != null) {
            laserBeam.setActive(true);
        }
        bulletsFired = 0;
        spawnTimer.start(true);
    }

    /**
     * Stops further volleys; bullets already in flight and the remembered list are left as they
     * are.
     */
    public void deactivate() {
        if (laserBeam != null) {
            laserBeam.setActive(false);
        }
        spawnTimer.stop();
    }

    /**
     * Sets the inherited bulletsDestroyed flag; called from onDestroy when destroyBulletsOnDie is
     * set, and from cinematic or switch events.
     */
    public final void destroyAllBullets() {
        bulletsDestroyed = true;
        activeBullets.clear();
        // After this call, activeBullets holds the map's bullets. Event 611 goes to every
        // bullet in the map, not only those fired here.
        activeBullets.addAll(CustomBulletManager.getInstance().getBullets());

        //send event 611 to every bullet in the map
        for (int i = 0; i < activeBullets.size(); i++) {
            activeBullets.get(i).onExternalEvent(611, this);
        }
    }

    /**
     * pathWay supplies this frame's direction; the step is that direction times speed times
     * deltaTime, with speed from the speed attribute, default 2.
     */
    public final void moveAlongPath() {
        velocity = pathWay.moveAlongPath(position, velocity, speed, pathDirection);
        position.x += velocity.x * speed * deltaTime;
        position.y += velocity.y * speed * deltaTime;
    }

    /**
     * One volley: starts the follow-up and speed-change clocks if idle, plays the fire sound,
     * spawns a muzzle VFX unless one is still showing, emits simultaneousBullets bullets, then
     * enforces maxBullets.
     */
    public final void fireBullets() {
        // activate spawner if inactive
        if (spawnerTimer != null && !spawnerTimer.isEnabled()) {
            spawnerTimer.start();
        }
        // Timers are restarted only when idle, so volleys during the wait do not push the
        // follow-up or speed change back; bullets from those volleys join the same remembered
        // list.
        if (speedChangeTimer != null && !speedChangeTimer.isEnabled()) {
            speedChangeTimer.start();
        }

        if (soundId != -1) {
            SoundManager.playSound(soundId, soundVolume, false);
        }
        // muzzleEffect stays set until a VFX callback reports it through onMuzzleRemoved, so
        // volleys in between spawn no new muzzle. bulletData.owner is this spawner, so the bone
        // branch follows its own parent bone.
        if (muzzleVfxData != null && muzzleEffect == null) {
            if (bulletData.owner.parentBone != null) {
                muzzleEffect = VFXData.spawnVFX(muzzleVfxData, position, false, 1, rotation, 0.4f, false, this, true, bulletData.owner.parentBone);
            } else {
                muzzleEffect = VFXData.spawnVFX(muzzleVfxData, position, false, 1, 0.0f, 0.4f, false, this, false, null);
            }
        }
        for (int i = 0; i < simultaneousBullets; i++) {
            spawnBullet();
        }


        // Checked after the whole volley, so the cap can be passed: maxBullets 5 with 3 per volley
        // fires 3, then 6 in total, and stops after the second volley.
        if (maxBullets != -1 && this.bulletsFired >= maxBullets) {
            if (removeOnFinish) {
                setRemove(true);
            }
            deactivate();
        }
    }

    /**
     * Builds the BulletData template that spawnBullet mutates for each shot; it expects
     * simultaneousBullets to be parsed already for omnidirectional shooting, and IMPACT_CONFIG to
     * be loaded.
     */
    public final void loadBulletData() {
        bulletData = new BulletData();
        bulletData.isAdditiveAnim = Boolean.parseBoolean(getString("isAdditiveAnim"));
        bulletData.scaleX = getScaleX();
        bulletData.scaleY = getScaleY();

        // Direction from rotation with y negated, so rotation 0 points along +x and positive
        // angles point toward smaller y; spawnBullet recomputes this for every shot.
        float xDir = Utility.cos(rotation);
        float yDir = -Utility.sin(rotation);

        bulletData.dirX = xDir;
        bulletData.dirY = yDir;

        bulletData.owner = this;
        speedRange = (readMultiValue("bulletSpeedRange"));

        if(entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = readMultiValue("angleRange");
        }

        // omnidirectionalShoot replaces any angleRange with evenly spaced angles, one per
        // simultaneous bullet.
        if(entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false").equals("true")) {
            angleRange = createRadialAngles(simultaneousBullets);
        }

        bulletData.damage = getFloat("bulletDamage");

        bulletData.expiryTime = getFloat("lifeTime");

        bulletData.isHoming = Boolean.parseBoolean(getString("isChaser"));
        bulletData.hp = getFloat("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(getString("applyGravity"));
        bulletData.ownerType = 2;
        bulletData.homingDelay = getFloat("chasingTimer");
        bulletData.killBulletOnPlayerCollision = Boolean.parseBoolean(getString("killBulletOnPlayerCollision"));

        String anim = getString("animation");
        String critAnim = getString("critDmgOnlyAnimation");

        bulletAnimId = PlatformService.getId(anim);
        critAnimId = PlatformService.getId(critAnim);

        String defaultVfx = getString("defaultTmpactVFX");
        String defaultCritVfx = getString("critDmgOnlyImpactVFX");

        // The random pick happens once here, so every bullet from this spawner shares that impact
        // VFX until the settings are read again.
        String impactAnims = IMPACT_CONFIG.attributes.get(anim);
        if (impactAnims != null) {
            //check if multiple vfx definition found
            String[] vfxNames = impactAnims.split("-");
            //select random vfx from the preset list
            int select = PlatformService.getRandom(vfxNames.length);
            defaultVfx = vfxNames[select];
        }
        bulletImpactVfx = VFXData.load(defaultVfx);

        // Unlike normal impacts, the crit entry is used whole, without splitting on dashes.
        if (IMPACT_CONFIG.attributes.get(critAnim) != null) {
            defaultCritVfx = IMPACT_CONFIG.attributes.get(critAnim);
        }

        impactAnims = IMPACT_CONFIG.attributes.get(anim + "Muzzle");
        if (impactAnims != null) {
            muzzleVfxData = VFXData.load(impactAnims);
        }

        if (anim.equals("saw")) {
            System.out.println("");
        }

        // Each dash-separated name is registered with SoundManager as audio/explosion/name.ogg
        // under its PlatformService id, and those ids reach bullets as impactSounds.
        impactAnims = IMPACT_CONFIG.attributes.get(anim + "Sound");
        if (impactAnims != null) {
            soundIds = new ArrayList<Integer>();
            String[] vfxNames = impactAnims.split("-");
            //register every listed sound
            for (int i = 0; i < vfxNames.length; i++) {
                SoundManager.addSound(PlatformService.getId(vfxNames[i]), "audio/explosion/" + vfxNames[i] + ".ogg");
                soundIds.add(Integer.valueOf(PlatformService.getId(vfxNames[i])));
            }
        }


        critImpactVfx = VFXData.load(defaultCritVfx);

        // Bullets start exactly at the spawn point; per-shot spread comes from computeSpawnX
        // instead.
        bulletData.offsetX = 0;
        bulletData.offsetY = 0;
        bulletData.offsetRotation = 0;
        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(getString("flipYBasedOnDirection"));

        String impactCamShakeAnims = getString("impactCamShakeAnim");

        // A comma list of animation names turned into ids; when the key is absent everywhere the
        // template keeps its previous value.
        if (impactCamShakeAnims != null) {
            String[] array = impactCamShakeAnims.split(",");
            int[] animArray = new int[array.length];
            for (int j = 0; j < array.length; j++) {
                animArray[j] = PlatformService.getId(array[j]);
            }
            bulletData.impactCamShakeAnims = animArray;
        }
    }

    /**
     * Runs after computeSpawnX steps the index. Forward with 3 lanes gives 0,1,2,0,1,2. Reverse
     * repeats each end lane: 0,1,2,2,1,0,0,1, because reaching 3 resets to 2 heading down and
     * reaching -1 resets to 0 heading up.
     */
    public final void updateOffsetIndex() {
        if (offsetMode == MODE_FORWARD) {
            if (offsetIndex == offsetXCount) offsetIndex = 0;
        } else {
            if (offsetIndex == -1) {
                offsetDirection = 1;
                offsetIndex = 0;
            } else if (offsetIndex == offsetXCount) {
                offsetDirection = -1;
                offsetIndex = offsetXCount - 1;
            }
        }
    }

    /**
     * Zero doubles as not captured; each axis stores the current camera size and the
     * centre-to-spawner offset once, and later zoom scaling is measured against them.
     */
    public final void initCameraRefs() {
        if (initialCamHeight == 0) {
            initialCamHeight = CameraController.getHeight();
            camOffsetY = CameraController.getCenterY() - position.y;
        }
        if (initialCamWidth == 0) {
            initialCamWidth = CameraController.getWidth();
            camOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * Ignored when attached to a bone, since updateObject places it from the bone. Otherwise it
     * applies the parent's translation, then the orbit from Utility.rotatePoint around the
     * parent's position, adding deltaAngle to rotation only when rotateWithParent.
     */
    @Override
    public void moveWithParent(float deltaX, float deltaY, float deltaAngle, float x, float y) {
        // No parent movement means no position change and no grid update.
        if (deltaAngle == 0 && deltaY == 0 && deltaX == 0) return;

        if (parentBone == null) {
            savePreviousPosition();
            position.x += deltaX;
            position.y += deltaY;

            // rotate around the parent
            float rotatedX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, x, y);
            float rotatedY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, x, y);

            float deltaPixelX = rotatedX - position.x;
            float deltaPixelY = rotatedY - position.y;

            if (rotateWithParent) rotation += deltaAngle;
            position.x += deltaPixelX;
            position.y += deltaPixelY;

            // Keeps the map's spatial grid in step when the spawner is registered in grid cells.
            if (PolygonMap.getInstance() != null && gridCells != null) {
                PolygonMap.getInstance().grid.updateEntity(this);
            }
            updateChildren();
        }
    }


    /**
     * Spreads shots across offsetXCount lanes centred on the given x: gap 20 and 3 lanes give
     * range 40, unit 20, and spawn at x - 20, x, x + 20. With range 0 (0 or 1 lanes) it returns x
     * and leaves offsetIndex alone.
     */
    public final float computeSpawnX(float deafultX) {
        if (offsetXRange == 0) {
            return deafultX;
        }

        //calculate spawn pos
        float unitSize = offsetXRange / ((float) offsetXCount - 1);
        float spawnX = (deafultX - offsetXRange / 2f) + ((float) (offsetIndex) * unitSize);
        offsetIndex += (offsetDirection * 1);
        updateOffsetIndex();
        return spawnX;
    }

    /**
     * Fills the shared bulletData with this shot's position, angle, speed and crit state, then
     * obtains a bullet from it; fields persist into the next shot, which is why animationId and
     * impactVFX are reset at the top after a crit shot.
     */
    public final void spawnBullet() {
        float xPos = computeSpawnX(position.x);


        bulletData.animationId = bulletAnimId;
        bulletData.impactVFX = bulletImpactVfx;
        bulletData.muzzleVFX = muzzleVfxData;
        bulletData.impactSounds = soundIds;

        bulletData.initialX = xPos;
        bulletData.initialY = position.y;
        bulletData.drawOrder = drawOrder;
        bulletData.bone = forwardParentBone ? parentBone : null;  //forward the parent bone only when configured
        bulletData.followBoneRotation = rotateWithBone;

        // With both angleRange and targetPlayer, the next range value is an offset from the aim at
        // the player; with only a range it is absolute, plus own rotation if
        // addSelfRotationToAngleRange; with only targetPlayer it aims straight at the player;
        // otherwise the spawner rotation is used.
        float angle = rotation;
        if (angleRange != null && targetPlayer) {
            angle = angleRange.nextValue() + (addSelfRotationToAngleRange ? rotation : 0) + EnemyUtils.angleToTarget(
                    xPos,
                    position.y,
                    ViewGameplay.playerQuery.getPlayer()
            );
        } else if (angleRange != null) {
            angle = angleRange.nextValue() +
                    (addSelfRotationToAngleRange ? rotation : 0);

        }else if (targetPlayer) {
            angle = EnemyUtils.angleToTarget(xPos, position.y, ViewGameplay.playerQuery.getPlayer());
        }


        float xDir = Utility.cos(angle);
        float yDir = -Utility.sin(angle);

        bulletData.dirX = xDir;
        bulletData.dirY = yDir;
        // bulletData.angle is the travel angle minus 180, e.g. 30 becomes -150.
        bulletData.angle = angle - 180;
        // Speed comes from the next bulletSpeedRange element, cycling through the list.
        bulletData.speed = speedRange.nextValue();
        float randomChance = PlatformService.randomFloat(0f, 1f);

        // A 0..1 random value compared with critDmgOnlyProbability: 0 never crits, 0.25 crits
        // about one shot in four.
        bulletData.isCritical = randomChance < critProbability;
        if (bulletData.isCritical) {
            bulletData.animationId = critAnimId;
            bulletData.impactVFX = critImpactVfx;
        }

        bulletData.bulletTypeName = bulletTypeName;
        bulletData.animations = bulletAnimations;
        bulletData.animEnd = bulletAnimEnd;
        bulletData.animStart = bulletAnimStart;
        bulletData.enableTrail = false;

        bulletData.isPlayerSide = playerBullets;
        bulletData.targetType = targetType;

        // obtainBullet can return null; then nothing is configured or remembered, though the shot
        // still counts toward maxBullets.
        CustomBullet bullet = CustomBullet.obtainBullet(bulletData);

        if (playerBullets && bullet != null) {
            // Settings are applied before the cheat multiplier, so it scales the
            // already-multiplied damage: 10 damage with multiplier 0.7 becomes 70.
            bullet.onCollided();
            //apply priority damage modifier to fired bullet
            applyBulletSettings(bullet);

            //add space grabber config
            bullet.grabberModifier = spaceGrabberType;
            bullet.grabberDuration = spaceGrabberDuration;
            //grabber animations
            bullet.spaceGrabberStartAnim = spaceGrabberStartAnim;
            bullet.spaceGrabberIdleAnim = spaceGrabberIdleAnim;
            bullet.spaceGrabberEndAnim = spaceGrabberEndAnim;
            bullet.spaceGrabberDamage = spaceGrabberDamage;
            if (Debug.cheatDamage) {
                bullet.damage *= 10;
            }
        }

        // Enemy bullets receive applyBulletSettings only inside this branch, so only when
        // spawnedBullets exists, i.e. when a follow-up spawner or speed changes are configured.
        if (bullet != null && spawnedBullets != null) {
            //set modifiers (player bullets have them already)
            if (!playerBullets) applyBulletSettings(bullet);

            spawnedBullets.add(bullet);
        }

        //increment counter
        if (maxBullets != -1) bulletsFired++;

    }

    /**
     * Re-reads most settings through getString and getFloat, which consult configOverrides first;
     * it replaces spawnTimer with a new timer and needs bulletData to exist. The keys argument
     * itself is consulted only for scale and bulletDamageMultiplier.
     */
    public void applyOverrides(DictionaryKeyValue<String, String> keys) {
        //config
        spawnTimer = new Timer(getFloat("spawnInterval"));
        maxBullets = Integer.parseInt(getString("maxNoOfBullets"));
        simultaneousBullets = Integer.parseInt(getString("simultaneousBullets"));
        critProbability = getFloat("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getString("playerBullets"));

        offsetXCount = Integer.parseInt(getString("offsetXNoOfBullets"));
        offsetXGap = getFloat("offsetXGap");
        setTrailEffect(getString("trailEffect"));

        damageModifier = Bullet.damageModifiers.valueOf(getString("damageModifier"));
        modifierEffectTime = getFloat("modifierEffectTime");
        modifierEffectMultiplier = getFloat("modifierEffectMultiplier");

        if (getString("offsetXDirectionChange").equals("reverse")) {
            offsetMode = MODE_REVERSE;
            offsetDirection = 1;
        } else {
            offsetMode = MODE_FORWARD;
            offsetDirection = 1;
        }
        if (offsetXCount > 0) {
            offsetXRange = offsetXGap * (offsetXCount - 1);
            offsetIndex = 0;
        }
        bulletsFired = 0;

        soundId = -1;


        String sound = getString("soundPath");
        if (sound != null) {
            int aid = PlatformService.getId(sound);
            SoundManager.addSound(aid, sound);
            soundId = aid;
        }
        width = (int) (right - left);
        height = (int) (bottom - top);

        angularVelocity = Float.parseFloat(getString("angularVelocity"));

        bulletData.isAdditiveAnim = Boolean.parseBoolean(getString("isAdditiveAnim"));
        if (keys.containsKey("scale")) {
            bulletData.scaleX = getFloat("scale");
            bulletData.scaleY = getFloat("scale");
        }
        // The key's presence alone sets 0.7, whatever its value.
        if (keys.containsKey("bulletDamageMultiplier")) {
            damageMultiplier = 0.7f;
        } else {
            damageMultiplier = 1;
        }

        bulletData.owner = this;
        speedRange = (readMultiValue("bulletSpeedRange"));
        if(entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = readMultiValue("angleRange");
        }

        if(entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false").equals("true")) {
            angleRange = createRadialAngles(simultaneousBullets);
        }
        bulletData.damage = getFloat("bulletDamage");
        bulletData.expiryTime = getFloat("lifeTime");
        bulletData.isHoming = Boolean.parseBoolean(getString("isChaser"));
        bulletData.hp = getFloat("bulletHP");
        bulletData.ownerType = 2;
        bulletData.homingDelay = getFloat("chasingTimer");

        String anim = getString("animation");
        String critAnim = getString("critDmgOnlyAnimation");

        bulletAnimId = PlatformService.getId(anim);
        critAnimId = PlatformService.getId(critAnim);

        String defaultVfx = getString("defaultTmpactVFX");
        String defaultCritVfx = getString("critDmgOnlyImpactVFX");

        String impactAnims = IMPACT_CONFIG.attributes.get(anim);
        if (impactAnims != null) {
            //check if multiple vfx definition found
            String[] vfxNames = impactAnims.split("-");
            //select random vfx from the preset list
            int select = PlatformService.getRandom(vfxNames.length);
            defaultVfx = vfxNames[select];
        }
        bulletImpactVfx = VFXData.load(defaultVfx);

        if (IMPACT_CONFIG.attributes.get(critAnim) != null) {
            defaultCritVfx = IMPACT_CONFIG.attributes.get(critAnim);
        }

        impactAnims = IMPACT_CONFIG.attributes.get(anim + "Muzzle");
        if (impactAnims != null) {
            muzzleVfxData = VFXData.load(impactAnims);
        }

        if (anim.equals("saw")) {
            System.out.println("");
        }

        impactAnims = IMPACT_CONFIG.attributes.get(anim + "Sound");
        if (impactAnims != null) {
            soundIds = new ArrayList<Integer>();
            String[] vfxNames = impactAnims.split("-");
            //register every listed sound
            for (int i = 0; i < vfxNames.length; i++) {
                SoundManager.addSound(PlatformService.getId(vfxNames[i]), "audio/explosion/" + vfxNames[i] + ".ogg");
                soundIds.add(Integer.valueOf(PlatformService.getId(vfxNames[i])));
            }
        }


        critImpactVfx = VFXData.load(defaultCritVfx);

        bulletData.offsetX = 0;
        bulletData.offsetY = 0;
        bulletData.offsetRotation = 0;
        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(getString("flipYBasedOnDirection"));

        String impactCamShakeAnims = getString("impactCamShakeAnim");

        if (impactCamShakeAnims != null) {
            String[] array = impactCamShakeAnims.split(",");
            int[] animArray = new int[array.length];
            for (int j = 0; j < array.length; j++) {
                animArray[j] = PlatformService.getId(array[j]);
            }
            bulletData.impactCamShakeAnims = animArray;
        }

        String dieBulletSpawnerToActivate = getString("dieBulletSpawnerToActivate");
        if (!dieBulletSpawnerToActivate.equals("null")) {
            dieActivateSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerToActivate);
            if (dieActivateSpawner == null) {
                dieActivateSpawner = PlayableCharacterManager.spawners.get(dieBulletSpawnerToActivate);
            }
        }
    }

    /**
     * Rebuilds the laser's hit quad around the segment from the spawner to its end point; while
     * LaserBooster.laserActive holds, every beam is paused through the shared static flag and no
     * geometry is updated.
     */
    public final void updateLaser() {
        if (laserBeam == null) return;

        if (LaserBooster.laserActive) {
            LaserBeam.paused = true;
            return;
        } else {
            LaserBeam.paused = false;
        }
        // The end point is laserLength along +x, rotated by rotation about the spawner.
        float endPointX = Utility.rotatePointX(position.x, position.y, position.x + laserLength, position.y, rotation);
        float endPointY = Utility.rotatePointY(position.x, position.y, position.x + laserLength, position.y, rotation);

        // For a player parent the end y is pinned to the camera bottom, while x still comes from
        // rotation.
        if (parent.type == Constants.TYPE_PLAYER) {
            endPointY = CameraController.getBottom();
        }

        laserBeam.startPoint.x = position.x;
        laserBeam.startPoint.y = position.y + 10;
        laserBeam.endPoint.x = endPointX;
        laserBeam.endPoint.y = endPointY;

        // Half-thickness is a quarter of the scaled beam height, split into offsets perpendicular
        // to the beam by the slope angle. The division is in floats, so a vertical beam gives an
        // infinite slope, not an exception.
        int h = (int) (laserBeam.animation.getHeight() * entityMapInfo.scale[1]);
        h = h / 4;
        float slopeAngle = Utility.atan((position.y - endPointY) / (position.x - endPointX));
        float xOffset = h * Utility.sin(slopeAngle);
        float yOffset = h * Utility.cos(slopeAngle);

        float width = endPointX - position.x;
        float height = endPointY - position.y;

        // Corners are relative to poly.position, the spawner: two at the start and two at the end,
        // each pushed to either side of the segment by the offsets.
        CollisionPoly poly = laserBeam.collision.collisionPoly;
        poly.points[0].x = 0 - xOffset;
        poly.points[0].y = 0 + yOffset;
        poly.points[1].x = 0 + xOffset;
        poly.points[1].y = 0 - yOffset;
        poly.points[2].x = width + xOffset;
        poly.points[2].y = height - yOffset;
        poly.points[3].x = width - xOffset;
        poly.points[3].y = height + yOffset;

        poly.position[0] = position.x;
        poly.position[1] = position.y;

        laserBeam.updateBounds();
    }

    /**
     * Parses all per-instance settings. Order matters: simultaneousBullets before loadBulletData
     * for radial angles, bounds before width and height, and spawnTimer before activate.
     */
    public void initialize(DictionaryKeyValue<String, String> keys) {
        followCamera = Boolean.parseBoolean(keys.getOrDefault("followCamera", "false"));
        if (followCamera) {
            // Registers for onCameraUpdate; a spawner switched to followCamera later by an event
            // is not registered here and is moved only by updateObject.
            CameraController.addListener(this);
        }

        //config
        spawnTimer = new Timer(getFloat("spawnInterval"));
        speed = Float.parseFloat(keys.getOrDefault("speed", "2"));
        maxBullets = Integer.parseInt(getString("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getString("removeOnFinish"));
        // Both dont-rotate attributes are stored negated.
        rotateWithParent = !Boolean.parseBoolean(getString("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(getString("targetPlayer"));

        rotateWithBone = !Boolean.parseBoolean(getString("dontRotateWithParentBone"));
        forwardParentBone = Boolean.parseBoolean(getString("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(getString("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(getString("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getString("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getString("rotationBoneOffset"));

        simultaneousBullets = Integer.parseInt(getString("simultaneousBullets"));
        critProbability = getFloat("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getString("playerBullets"));

        offsetXCount = Integer.parseInt(getString("offsetXNoOfBullets"));
        offsetXGap = getFloat("offsetXGap");
        setTrailEffect(getString("trailEffect"));

        damageModifier = Bullet.damageModifiers.valueOf(getString("damageModifier"));
        modifierEffectTime = getFloat("modifierEffectTime");
        modifierEffectMultiplier = getFloat("modifierEffectMultiplier");

        targetType = CustomBullet.TargetType.valueOf(getString("targetType"));

        if (getString("offsetXDirectionChange").equals("reverse")) {
            offsetMode = MODE_REVERSE;
            offsetDirection = 1;
        } else {
            offsetMode = MODE_FORWARD;
            offsetDirection = 1;
        }
        if (offsetXCount > 0) {
            offsetXRange = offsetXGap * (offsetXCount - 1);
            offsetIndex = 0;
        }
        bulletsFired = 0;

        soundId = -1;


        String sound = getString("soundPath");
        if (sound != null) {
            int aid = PlatformService.getId(sound);
            SoundManager.addSound(aid, sound);
            soundId = aid;
        }
        width = (int) (right - left);
        height = (int) (bottom - top);

        loadBulletData();

        if (getString("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate(); //--player bullet spawners are not activated here
        }

        // Created after activate, which never uses it.
        activeBullets = new ArrayList<CustomBullet>();

        //config
        angularVelocity = Float.parseFloat(getString("angularVelocity"));

        String namespaceStr = entityMapInfo.attributes.get("namespace");
        if (namespaceStr != null) {
            namespace = namespaceStr;
        }

        // Resolved by name among map entities first, then among PlayableCharacterManager spawners;
        // the string null means none. onAllObjectsCreated repeats this once every entity exists.
        String dieBulletSpawnerToActivate = getString("dieBulletSpawnerToActivate");
        if (!dieBulletSpawnerToActivate.equals("null")) {
            dieActivateSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerToActivate);
            if (dieActivateSpawner == null) {
                dieActivateSpawner = PlayableCharacterManager.spawners.get(dieBulletSpawnerToActivate);
            }
        } else {
            dieActivateSpawner = null;
        }

        damageMultiplier = 1;

        // Grabber animation names become ids once here; spawnBullet copies these values onto
        // player bullets only.
        spaceGrabberType = Bullet.damageModifiers.valueOf(getString("spaceGrabberType"));
        spaceGrabberStartAnim = PlatformService.getId(getString("spaceGrabberStartAnim"));
        spaceGrabberIdleAnim = PlatformService.getId(getString("spaceGrabberIdleAnim"));
        spaceGrabberEndAnim = PlatformService.getId(getString("spaceGrabberEndAnim"));
        spaceGrabberDuration = getFloat("spaceGrabberDuration");
        spaceGrabberDamage = getFloat("spaceGrabberDamage");
        damageMultiplier = 1;
    }

    /**
     * A spawner attached to its parent (a placed unit's rebuilt spawner, PlayerCard.spawnAnim)
     * finds the parent's bone it follows and starts there.
     */
    @Override
    public void initialize() {
        initParentBone();
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    /**
     * Runs after the map has created every entity, so names of other spawners can be resolved
     * here.
     */
    @Override
    public void onAllObjectsCreated() {
        super.onAllObjectsCreated();

        //spawner fired from the positions of this spawner's bullets
        String bulletSpawnerName = getString("bulletSpawnerToActivate");
        // The value has the form delay-name: 1.5-burst waits 1.5 after the first volley, then
        // fires spawner burst plus this namespace from every remembered bullet. It needs a dash,
        // since index 1 is read.
        String[] splitData = Utility.split(bulletSpawnerName, "-");
        if (!splitData[1].equals("null")) {
            spawnedBullets = new ArrayList<CustomBullet>();
            float waitTime = Float.parseFloat(splitData[0]);
            spawnerTimer = new Timer(waitTime);
            linkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(splitData[1] + namespace);

            if (linkedSpawner == null) {
                linkedSpawner = PolygonMap.bulletSpawnerMap.get(splitData[1] + namespace);
            }
        }

        // A comma list of interval-factor pairs whose intervals accumulate: 0.5-2,1-0.5 stores
        // factor 2 at 0.5 and factor 0.5 at 1.5. Entries with factor null are skipped without
        // advancing the running time.
        String changeSpeed = getString("changeSpeed");
        if (changeSpeed != null) {
            speedChanges = new DictionaryKeyValue<Float, Float>();
            speedChangeTimes = new TreeSet<Float>();
            spawnedBullets = new ArrayList<CustomBullet>();

            String[] times = Utility.split(changeSpeed, ",");
            float currentTime = 0;
            for (int i = 0; i < times.length; i++) {
                String[] data = Utility.split(times[i], "-");
                if (data[1].equals("null")) continue;

                currentTime += Float.parseFloat(data[0]);
                float speed = Float.parseFloat(data[1]);

                // A repeated cumulative time keeps one entry: the TreeSet drops the duplicate and
                // put replaces the factor.
                speedChangeTimes.add(currentTime);
                speedChanges.put(currentTime, speed);
            }
            if (speedChangeTimes.size() > 0) {
                // The first time goes straight into the timer; the rest wait in speedChangeTimes.
                speedChangeTimer = new Timer(speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }
        //laser
        boolean spawnLaser = Boolean.parseBoolean(getString("spawnLaser"));
        String anticpAnim = getString("laserAnticipation");
        // The laser takes the bullet damage, animation and impact VFX prepared by initialize, and
        // stays inactive until activate or triggerFire.
        if (spawnLaser) {
            boolean isPlayerBullet = Boolean.parseBoolean(getString("playerBullets"));
            laserBeam = new LaserBeam(77, entityMapInfo, bulletData.damage, isPlayerBullet,
                    PlatformService.getName(bulletAnimId), anticpAnim, bulletImpactVfx);
            laserBeam.startPoint = new Point(position.x, position.y);
            laserBeam.endPoint = new Point(position.x, position.y);
            PolygonMap.getInstance().addEntity(laserBeam);
            laserBeam.setDamaging(true);
            laserBeam.setActive(false);
            // Read from the laserLenght attribute, which must be an integer string.
            laserLength = Integer.parseInt(getString("laserLenght"));
        }//---END-LASER

        String dieBulletSpawnerToActivate = getString("dieBulletSpawnerToActivate");
        if (!dieBulletSpawnerToActivate.equals("null")) {
            dieActivateSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerToActivate);
            if (dieActivateSpawner == null) {
                dieActivateSpawner = PlayableCharacterManager.spawners.get(dieBulletSpawnerToActivate);
            }
        }
    }

    /**
     * Draws only in debug mode: a grey 50 by 50 box, a magenta centre, the path, the aim line and
     * the namespace.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (!Debug.debugDraw) return;
        paintDebug(batch, cameraPos);
        Bitmap.drawRect(batch, position.x - cameraPos.x - 25, position.y - cameraPos.y - 25,
                50f, 50f, 175, 175, 175, 255);

        //draw center point
        Bitmap.drawRect(batch, position.x - cameraPos.x - 3, position.y - cameraPos.y - 3,
                6f, 6f, 255, 0, 255, 255);

        //draw path
        if (pathWay != null) {
            pathWay.debugDraw(batch, cameraPos);
        }

        drawAimLine(batch, cameraPos);

        //draw namespace
        if (!namespace.equals("")) {
            Bitmap.drawString(batch, namespace,
                    position.x, position.y, cameraPos);
        }
    }

    @Override
    public void onDestroy() {
        // Bullet cleanup runs before the base teardown.
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.onDestroy();
    }

    public final void setTrailEffect(String value) {
    }

    /**
     * Matching by uniqueId keeps unrelated VFX callbacks from clearing muzzleEffect; clearing it
     * lets the next volley spawn a fresh muzzle.
     */
    public final void onMuzzleRemoved(Entity vfx) {
        if (muzzleEffect != null && vfx.uniqueId == muzzleEffect.uniqueId) {
            muzzleEffect = null;
        }
    }

    /**
     * boundingBox holds offsets left, top, right, bottom from position; a negative scale on either
     * axis swaps only the horizontal pair, and the vertical pair is never swapped.
     */
    public final void computeBounds(EntityMapInfo eMapInfo) {
        //check for negative scale
        if (eMapInfo.scale[0] < 0 || eMapInfo.scale[1] < 0) boundsSign = -1;

        if (boundsSign == -1) {
            left = position.x + eMapInfo.boundingBox[2];
            right = position.x + eMapInfo.boundingBox[0];
        } else {
            left = position.x + eMapInfo.boundingBox[0];
            right = position.x + eMapInfo.boundingBox[2];
        }
        bottom = position.y + eMapInfo.boundingBox[3];
        top = position.y + eMapInfo.boundingBox[1];
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void dispose() {
        // The flag returns early from any nested dispose started during teardown; it is cleared at
        // the end, so a later call runs again with spawnTimer and bounds already null.
        if (disposing) {
            return;
        }
        disposing = true;

        if (spawnTimer != null) {
            spawnTimer.deallocate();
        }

        spawnTimer = null;

        if (attachedEntity != null) {
            attachedEntity.dispose();
        }
        attachedEntity = null;
        if (bounds != null) {
            bounds.dispose();
        }
        bounds = null;


        super.dispose();

        disposing = false;
    }

    /**
     * Requires a parent. For a Player parent the skeleton comes from the current player in
     * ViewGameplay. A bone is looked up only when none is set and the parentBone attribute exists,
     * and a missing bone throws, naming the bone and the parent.
     */
    @Override
    public void initParentBone() {
        // find the parent bone
        Entity entity = parent;
        Animation animation = entity.animation;
        if (parent instanceof Player) {
            animation = ViewGameplay.playerQuery.getPlayer().animation;
        }

        if (parentBone == null && animation != null && (entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone"))) {
            String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
            parentBone = animation.spineSkeleton.skeleton.findBone(boneName);
            if (parentBone == null) {
                throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
            }
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void lateUpdate() {

    }

    /**
     * Events match case-insensitively; params[0] carries the value for spawnInterval, targetPlayer
     * and followCamera.
     */
    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);

        //TRIGGERS---------------------------------------------------------------------------
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (event.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(Float.parseFloat(params[0]));
        } else if (event.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(params[0]);
        } else if (event.equalsIgnoreCase("followCamera")) {
            followCamera = params[0].equals("true") ? true : false;
        } else if (event.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }

    }

    /**
     * angularVelocity and activate are checked apart from the later chain; activate with value 1
     * starts the spawner, any other value stops it.
     */
    @Override
    public void onSwitchEvent(Switch_v2 chosenSwitch, String attribute, float value) {
        if (attribute.equals("angularVelocity")) {
            angularVelocity = value;
        }

        if (attribute.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else {
                deactivate();
            }
        }

        if (attribute.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(value);
        } else if (attribute.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = value == 1 ? true : false;
        } else if (attribute.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 chosenSwitch, String attribute, String value) {
        if (attribute.equalsIgnoreCase("followCamera")) {
            followCamera = value.equals("true") ? true : false;
        }
    }

    /**
     * Removal is passed on to the laser, which PolygonMap holds as a separate entity.
     */
    @Override
    public void setRemove(boolean status) {
        super.setRemove(status);
        if (laserBeam != null) laserBeam.setRemove(status);
    }

    /**
     * Every VFX completion or event, of every kind below, goes through onMuzzleRemoved.
     */
    @Override
    public void onVFXComplete(VFX vfx, int state) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onVFXEvent(VFX vfx, int state, float value, String name) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int state) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int state, float value, String name) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int state) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX vfx, int state, float value, String name) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX vfx, int state) {
        onMuzzleRemoved(vfx);
    }

    @Override
    public void deallocate() {

    }

    /**
     * Marks insideRectChecked before delegating to the base test.
     */
    @Override
    public boolean isInsideRect(Rect other) {
        insideRectChecked = true;
        return super.isInsideRect(other);
    }

    /**
     * Lookup order: configOverrides, this instance's map attributes, then BULLET_CONFIG defaults.
     * A key missing from all three reaches parseFloat(null), which throws.
     */
    public final float getFloat(String property) {
        if (configOverrides != null && configOverrides.containsKey(property)) {
            return Float.parseFloat(configOverrides.get(property));
        }
        try {
            return Float.parseFloat(entityMapInfo.attributes.getOrDefault(property, BULLET_CONFIG.attributes.get(property)));
        } catch (Exception e) {
            e.printStackTrace();
            return Float.parseFloat(entityMapInfo.attributes.getOrDefault(property, BULLET_CONFIG.attributes.get(property)));
        }
    }

    /**
     * Same lookup order as getFloat; returns null when no source has the key, which callers such
     * as soundPath and changeSpeed treat as not set.
     */
    public final String getString(String property) {
        if (configOverrides != null && configOverrides.containsKey(property)) {
            return configOverrides.get(property);
        }
        try {
            return entityMapInfo.attributes.getOrDefault(property, BULLET_CONFIG.attributes.get(property));
        } catch (Exception e) {
            e.printStackTrace();
            return entityMapInfo.attributes.getOrDefault(property, BULLET_CONFIG.attributes.get(property));
        }
    }

    /**
     * Reads map attributes then BULLET_CONFIG, without configOverrides. Items are comma-separated;
     * a dash marks a range, integer unless either bound contains f or F. E.g. 2-5,3.5 gives
     * RangeInt 2..5 then SingleFloat 3.5. A minus sign is read as the range dash, so negative
     * numbers cannot be written.
     */
    public final MultiValueList readMultiValue(String property) {
        MultiValueList list = new MultiValueList();
        String data = entityMapInfo.attributes.getOrDefault(property, BULLET_CONFIG.attributes.get(property));

        // Returns null when the key is absent; spawnBullet treats a null angleRange as no range.
        if (data == null) return null;

        String[] values = data.split(",");
        for (int i = 0; i < values.length; i++) {
            String v = values[i];
            if (v.contains("-")) {
                String[] range = v.split("-");
                if (range[0].toLowerCase().contains("F".toLowerCase()) || range[1].toLowerCase().contains("F".toLowerCase())) {
                    list.add(new RangeFloat(range[0], range[1]));
                } else {
                    list.add(new RangeInt(range[0], range[1]));
                }
            } else {
                list.add(new SingleFloat(v));
            }
        }

        return list;
    }

    /**
     * Listener version of the camera follow in updateObject, skipped while the camera is locked;
     * it also resets bounds to a fixed 100 by 100 box around the new position, and uses the
     * reference size stored by initCameraRefs.
     */
    @Override
    public void onCameraUpdate() {
        if (!followCamera) {
            return;
        }
        if (CameraController.isLocked()) {
            return;
        }
        float zoomMultiX = CameraController.getWidth() / initialCamWidth;
        float tempDistX = camOffsetX * zoomMultiX;
        if (position == null) {
            position = new Point();
        }
        position.x = CameraController.getCenterX() - tempDistX;

        float zoomMultiY = CameraController.getHeight() / initialCamHeight;
        float tempDistY = camOffsetY * zoomMultiY;
        position.y = CameraController.getCenterY() - tempDistY;

        //bounds calculation
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
    }

    /**
     * Integer step of 360 / count, starting at one step rather than 0: 4 bullets give 90, 180,
     * 270, 360; 7 give 51 up to 357, leaving a small gap. A count of 0 throws ArithmeticException.
     */
    public final MultiValueList createRadialAngles(int bulletCount) {
        MultiValueList list = new MultiValueList();

        int unitAngle = 360 / bulletCount;
        int angle = unitAngle;

        for(int i = 0; i < bulletCount; i++) {
            list.add(new SingleFloat(angle));
            angle += unitAngle;
        }

        return list;
    }

    public final void drawAimLine(PolygonSpriteBatch batch, Point cameraPos) {
        float length = 100;
        float aimRotation = rotation;
        float startX = position.x;
        float startY = position.y;

        float endX = startX + length;
        float endY = startY;

        float newX = Utility.rotatePointX(startX, startY, endX, endY, aimRotation);
        float newY = Utility.rotatePointY(startX, startY, endX, endY, aimRotation);

        Bitmap.drawLine(batch, startX, startY, newX, newY, 2, 255, 0, 255, 255, cameraPos);
    }

    /**
     * Damage is recomputed from the template times damageMultiplier, which is 1, or 0.7 after
     * applyOverrides with bulletDamageMultiplier, so any damage set on the bullet earlier is
     * replaced.
     */
    public final void applyBulletSettings(CustomBullet bullet) {
        bullet.damage = bulletData.damage * damageMultiplier;
        bullet.damageModifier = damageModifier;
        bullet.modifierDuration = modifierEffectTime;
        bullet.modifierScale = modifierEffectMultiplier;
        bullet.dieBulletSpawner = dieActivateSpawner;
    }

    /**
     * Fires one volley at once, bypassing spawnTimer and leaving it as it is; another spawner's
     * follow-up logic calls this after moving the spawner onto a bullet.
     */
    public void triggerFire(String name) {
        if (laserBeam != null) {
            laserBeam.setActive(true);
        }
        fireBullets();
    }
    /**
     * One entry of a MultiValueList, producing a value each time it is asked.
     */
    public interface MultiValueElement {
        float getValue();
    }

    /**
     * min and max come from the dash-separated text; getValue passes max + 1 as the upper
     * argument.
     */
    public class RangeInt implements MultiValueElement {
        public int min;
        public int max;

        public RangeInt(String from, String to) {
            min = Integer.parseInt(from);
            max = Integer.parseInt(to);
        }

        @Override
        public float getValue() {
            return PlatformService.random(min, max + 1);
        }
    }

    /**
     * Constant value; the string form accepts Java float syntax such as 3.5f.
     */
    public class SingleFloat implements MultiValueElement {
        public float value;

        public SingleFloat(String f) {
            value = Float.parseFloat(f);
        }

        @Override
        public float getValue() {
            return value;
        }

        public SingleFloat(float v) {
            value = v;
        }
    }

    /**
     * getValue widens the upper bound by 0.1 before drawing.
     */
    public class RangeFloat implements MultiValueElement {
        public float min;
        public float max;

        public RangeFloat(String from, String to) {
            min = Float.parseFloat(from);
            max = Float.parseFloat(to);
        }

        @Override
        public float getValue() {
            return PlatformService.randomFloat(min, max + 0.1f);
        }
    }

    /**
     * Round-robin over elements: each nextValue returns the current element's value and advances,
     * wrapping at the end, so three elements are used in order 0,1,2,0. Ranges still draw a new
     * random value each time, and at least one element must be added before nextValue is called.
     */
    public class MultiValueList {
        public int cursor;
        public ArrayList<MultiValueElement> elements;

        public float nextValue() {
            MultiValueElement element = elements.get(cursor);
            cursor++;
            if (cursor >= elements.size()) {
                cursor = 0;
            }
            return element.getValue();
        }

        public void add(MultiValueElement element) {
            if (elements == null) {
                elements = new ArrayList<MultiValueElement>();
            }
            elements.add(element);
        }
    }
}
