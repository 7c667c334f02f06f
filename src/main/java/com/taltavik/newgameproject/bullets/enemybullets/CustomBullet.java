/*
 * Pooled bullet configured from BulletData: obtainBullet takes an instance from the shared pool,
 * setup resets it and copies speed, HP, animation, collider and trail settings from the data, and
 * the bullet is then added to the enemy or the player custom bullet list depending on playerSide.
 * Each frame, updateBullet advances the trails, moves the bullet by homing or along its bone or
 * heading, and updates the skeleton. Bullets that are not drawn directly share one skeleton per
 * animation id through CustomBulletManager: only the first bullet that finds its id missing from
 * updatedSkeletons updates that skeleton, and drawDeformedMesh draws the manager's cached mesh at
 * each bullet's own position and rotation. release clears the target cell's marker, and recycle
 * returns the bullet to the pool and frees its trails. createPool must run before obtainBullet,
 * because setup reads both the pool and destroyableIds.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {

    /**
     * Animation ids that setup forces onto direct Spine rendering instead of the shared cached
     * mesh.
     */
    public static final int sawLeftId = PlatformService.getId("saw_left");
    public static final int sawRightId = PlatformService.getId("saw_right");
    public static final int enemyBullet11Id = PlatformService.getId("enemyBullet11");
    /**
     * Shared by every CustomBullet; it is null before createPool and after clearPool or
     * resetStatics.
     */
    public static ObjectPool pool;
    /**
     * Loaded once, by the first constructor through loadConfig, and reused by every instance;
     * initFromData reads homingFactor from it.
     */
    public static ConfigrationAttributes config;
    /**
     * Animation ids whose bullets get a skeleton-shaped CollisionSpineAABB in setup, while all
     * others get a fixed 65 by 65 CollisionAABB; only the presence of a key matters.
     */
    public static DictionaryKeyValue<Integer, Integer> destroyableIds;
    /**
     * isRemoving stops cleanUp from running again while it is already in progress.
     */
    public boolean isPlayerOwned = false, isRemoving = false;
    /**
     * Created by initFromData, so only homing bullets have them.
     */
    public Timer lifeTimer, delayTimer;
    /**
     * Fixed point chosen when delayTimer fires; after that, homing steers here instead of at the
     * moving target.
     */
    public Point targetPoint;
    /**
     * baseSpeed is restored once the launch phase of a homing bullet ends.
     */
    public float homingFactor, baseSpeed;
    public BulletTrailMetaData trailMetaData;
    public BitmapTrail trail;
    /**
     * Player-side trails, one per trail bone, filled by onAnimationEvent; the initializer creates
     * the list so the update and draw loops need no null check.
     */
    public ArrayList<BitmapTrail> extraTrails;
    /**
     * Approximate milliseconds since launch; it is an int, so each frame's fractional part is
     * dropped.
     */
    public int elapsedMs;
    public Entity target;
    /**
     * Exists only when bulletData.expiryTime is zero or more; updateBullet releases the bullet
     * when it fires.
     */
    public Timer expiryTimer;
    public BulletData bulletData;
    public int energyBallId = PlatformService.getId("energyBall3");
    public boolean isEnergyBall;
    public boolean trailAdded;
    /**
     * Scratch storage that keeps this bullet's position while the shared skeleton is posed at the
     * origin.
     */
    public Point savedPosition = new Point();
    public BulletSpawner spawner;
    /**
     * Fallbacks used by initFromData when the data gives a launch time that is not positive or a
     * launch speed of zero.
     */
    public int defaultLaunchTime = 300;
    public int defaultLaunchSpeed = 10;
    public boolean flipsWithDirection = true;
    public int unusedCounterW;
    public int unusedCounterX;
    public int unusedCounterV;
    public float unusedValueZ;
    public float unusedValueY;
    /**
     * One static buffer shared by all draws; any cached mesh copied into it must hold no more than
     * 100 floats, or arraycopy throws.
     */
    public static float[] scratchVertices = new float[100];

    public Bullet.damageModifiers damageModifiers;

    {
        extraTrails = new ArrayList<BitmapTrail>();
    }
    /**
     * The non-additive animation that setup restores when isAdditiveAnim is false; altAnimation is
     * used otherwise.
     */
    public Animation defaultAnimation;

    @Override
    public void updateBullet() {
        if(trail != null){
            trail.update();
        }

        for(int i = 0; i < extraTrails.size(); i++){
            extraTrails.get(i).update();
        }

        if(bulletData.isHoming) updateHoming();
        else updatePosition();
        updateExtras();
        updateStatus();
        // faceVelocity and flipDirection negate rotation under the same condition, because
        // faceVelocity sets flipY to match scaleX < 0. The skeleton therefore updates with the
        // negated angle and gets it back afterward: with scaleX 1 and rotation 30, the skeleton
        // sees -30 and rotation is 30 again after flipDirection.
        faceVelocity();
        CustomBulletManager cbm = CustomBulletManager.getInstance();
        // Direct-render bullets own their skeleton and update it every frame.
        if(!directRender){
            // The shared skeleton of an animation id is updated once, at the origin and unrotated
            if(!cbm.updatedSkeletons.containsKey(animation.currentAnimation)) {
                // Zeroing position and rotation keeps the shared pose around the origin, which
                // drawDeformedMesh then offsets and rotates for each bullet; restoring both
                // afterward leaves this bullet where it was.
                savedPosition.set(position);
                position.set(Point.ZERO);
                float savedRotation = rotation;
                rotation = 0;
                // Registering before the update makes every later bullet with this animation id
                // take the else branch and reuse the pose.
                cbm.updatedSkeletons.put(animation.currentAnimation, this);
                animation.update();
                rotation = savedRotation;
                position.set(savedPosition);
            }else{
                if(Debug.enabled){DebugScreenDisplay.addElement("SavedSkeletonUpdates", ++PolygonMap.getInstance().savedSkeletonUpdates);}
                // A bullet that skips the update still picks up a trail once trailData holds an
                // entry for its animation id, which onAnimationEvent adds for enemy-side bullets.
                if(trail == null) {
                    trailMetaData = CustomBulletManager.getInstance().trailData.get(bulletData.animationId);
                    if(trailMetaData != null){
                        trail = BulletTrailPool.obtainTrail(trailMetaData, this);
                    }
                }
            }
        }else{
            animation.update();
        }

        flipDirection();


        updateDamage();
        updateAnimation();
        if(expiryTimer != null && expiryTimer.update(deltaTime))
        {
            expiryTimer.stop();
            release();
        }
    }

    public final void updateHoming() {
        // With deltaTime 0.9 the step is 14.4, so elapsedMs rises by 14.
        elapsedMs += 16 * deltaTime;
        if(elapsedMs < bulletData.launchTime){
            speed = bulletData.launchSpeed;
            // During launch the bullet flies straight at launchSpeed: at rotation 0 with speed 10
            // and deltaTime 1, x falls by 10 and y is unchanged.
            position.x += -speed  * Utility.cos(rotation) * deltaTime;
            position.y += speed * Utility.sin(rotation) * deltaTime;

            return;
        }else{
            speed = baseSpeed;
        }

        if(target == null) {
            release();
            return;
        }

        // A dead or non-collidable target ends the bullet, except a PlayerCell, which stays a
        // valid target.
        if((target.currentHP <= 0 || !target.canCollide) && !(target instanceof PlayerCell)){
            release();
            return;
        }

        // Homing phases. While the delay runs, the bullet homes on the target. When the delay
        // ends, it homes on targetPoint, where the target was at that moment, until lifeTimer
        // fires and it is released. With no delay timer, lifeTimer is never started here, so it
        // homes on the target.
        if(delayTimer != null && delayTimer.isEnabled())
        {
            if(delayTimer.update(deltaTime))
            {
                targetPoint = new Point(target.position.x, target.position.y);
                delayTimer.stop();
                lifeTimer.start();
            }
            // Until the delay ends, the bullet follows the live target.
            BulletUtils.homeTowards(this, target, homingFactor);
        }
        else if(lifeTimer.isEnabled()) {
            // On the frame lifeTimer fires, the bullet is released but still takes one more homing
            // step.
            if(lifeTimer.update(deltaTime))
            {
                lifeTimer.stop();
                release();
            }
            BulletUtils.homeTowardsPoint(this, targetPoint, homingFactor);
        }
        else
        {
            BulletUtils.homeTowards(this, target, homingFactor);
        }
        if (target instanceof PlayerCell || target instanceof Player) {
            // Close range is a box of 100 units on each axis around the target.
            if (Math.abs(target.position.x - position.x) < 100 && Math.abs(target.position.y - position.y) < 100) {
                // Tighten homing when close to the target
                homingFactor += 0.01f;
                // Each close frame adds 0.01 and the sum is capped at 1, so a factor of 0.5
                // reaches the cap after 50 frames.
                if (homingFactor > 1) homingFactor = 1f;

                // Inside a radius of 60 (a squared distance below 3600) the bullet counts as
                // arrived and is released.
                if (Utility.sqrDistance(position, target.position) < 60 * 60) {
                    release();
                    // The bullet is passed to the cell occupant's onExternalEvent; an exception is
                    // only printed, so the frame goes on.
                    if (target instanceof PlayerCell) {
                        try {
                            if (((PlayerCell) target).occupant != null) {
                                ((PlayerCell) target).occupant.onExternalEvent(460, this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    public final void flipDirection() {
        if(flipsWithDirection) {
            if (!animation.spineSkeleton.skeleton.getFlipY()) {
                rotation = -rotation;
            }
        }
    }

    public final void faceVelocity() {
        if(flipsWithDirection) {
            boolean flipX = getScaleX() < 0;
            animation.spineSkeleton.skeleton.setFlipY(flipX);
            if (!flipX) rotation = -rotation;
        }
    }

    /**
     * The hit stunned its target instead of hurting it, which spends the bullet.
     */
    public void onStunApplied() {
        release();
    }

    /**
     * Only homing bullets report themselves as destroyable here.
     */
    public boolean isDestroyable() {
        return bulletData.isHoming;
    }

    /**
     * Retags the bullet as a player bullet with collisionType 1 and then turns collision off;
     * homing bullets also get a hit detection time of 30.
     */
    public void onCollided() {

        collision.setCollisionTag("playerBullet");
        collisionType = 1;
        if (bulletData.isHoming) {
            setHitDetectionTime(30);
        }
        canCollide = false;
    }

    /**
     * Additive bullets are queued for AdditiveObjectManager, and player-side non-additive bullets
     * draw no shadow.
     */
    public void drawShadow(PolygonSpriteBatch e) {
        if (isAdditive) {
            AdditiveObjectManager.addObject(1,this);
        } else if(!playerSide){
            SpineSkeleton.drawForEntity(e, animation.spineSkeleton.skeleton, this);
        }
    }

    public void setup(BulletData bulletData){
        // resetState runs first so that nothing left from the previous use survives the fields set
        // below.
        resetState();

        this.bulletData = bulletData;
        flipsWithDirection = bulletData.flipYBasedOnDirection;
        if(bulletData.isHoming){
            // bulletData is assigned first because initFromData writes the launch defaults into
            // this.bulletData, which is the same object, so the caller's data is changed in place.
            initFromData(bulletData);
        }
        if(bulletData.expiryTime >=0){
            expiryTimer = new Timer(bulletData.expiryTime);
            expiryTimer.start();
        }
        // The animation has to be chosen before any skeleton call below, since each of them goes
        // through the current animation.
        if(bulletData.isAdditiveAnim) {
            animation = altAnimation;
            isAdditive = true;
        }
        else {
            animation = defaultAnimation;
            isAdditive = false;
        }
        if(animation.spineSkeleton != null)
            bloodBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();

        applyBulletData(bulletData);

        speed = bulletData.speed;
        baseSpeed = bulletData.speed;
        owner = bulletData.owner;
        currentHP = bulletData.hp;
        animation.setAnimation(bulletData.animationId,false, -1);
        hitRadius = bulletData.hitRadius;
        maxHP = bulletData.hp;
        isEnergyBall = bulletData.animationId == energyBallId;
        // The root bone takes the entity's scale, so a negative scaleX mirrors the whole skeleton.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();
        isPlayerOwned = bulletData.isPlayerOwned;
        // Mode 0 leaves destroyable as it already is; 1 makes it true and any other value makes it
        // false.
        if(bulletData.destroyableMode != 0)
        {
            destroyable = bulletData.destroyableMode == 1;
        }
        collisionOffset = 10;
        setVisible(false);

        colliderDisabled = false;
        effectTimer.start();
        playerSide = bulletData.isPlayerSide;

        if(destroyableIds.get(animation.currentAnimation) != null){
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        }else{
            collision = new CollisionAABB(this, 65, 65);
        }
        updateBounds();
        collisionType = 2;

        // This runs after initFromData, so a homing bullet that is not destroyable ends up with
        // canCollide false even though initFromData set it true.
        if(this.destroyable){
            collision.setCollisionTag("enemyBulletDestroyable");
        }else{
            canCollide = false;
            collision.setCollisionTag("enemyBulletNonDestroyable");
        }

        // Bullets that do not flip get flipY true, and because flipsWithDirection is false,
        // neither flip method touches them.
        animation.spineSkeleton.skeleton.setFlipY(!flipsWithDirection);

        applyData(bulletData);
        // All other enemy-side bullets render through the shared cached mesh and skeleton.
        directRender = playerSide || (bulletData.animationId == sawLeftId || bulletData.animationId == sawRightId || bulletData.animationId == enemyBullet11Id);
        if(!playerSide) {
            // An enemy-side bullet takes a pooled trail right away if an earlier bullet of the
            // same animation id has already stored trail data.
            this.trailMetaData = CustomBulletManager.getInstance().trailData.get(bulletData.animationId);
            if(trailMetaData != null){
                trail = BulletTrailPool.obtainTrail(trailMetaData, this);
            }
        }
    }

    public final void initFromData(BulletData bd) {
        elapsedMs = 0;
        canCollide = true;
        // For example, a launchSpeed of 0 becomes 10, and a launchTime of 0 or less becomes 300.
        bulletData.launchSpeed = bd.launchSpeed == 0 ? defaultLaunchSpeed : bd.launchSpeed;
        bulletData.launchTime = bd.launchTime > 0 ? bd.launchTime : defaultLaunchTime;
        this.baseSpeed = bd.speed;
        homingFactor = config.homingFactor;

        if(bd.homingDelay > 0)
        {
            delayTimer = new Timer(bd.homingDelay);
            delayTimer.start();
        }
        lifeTimer = new Timer(PlatformService.random(1, 12));

        // The player is the default target; the branches below may replace it.
        target = ViewGameplay.playerQuery.getPlayer();


        // Player-side bullets home more gently, at 0.5, and aim at the target of the owner's
        // parent when that parent is an EnemyCustomAnimPlayer.
        if(bd.isPlayerSide){
            homingFactor = 0.5f;
            Entity parent = bd.owner.parent;
            if(parent instanceof EnemyCustomAnimPlayer){
                target = ((EnemyCustomAnimPlayer)parent).target;
            }
        }
        else {
            // Enemy-side bullets aim at an occupied PlayerCell; if there is none, the target stays
            // the player and no marker is spawned.
            ArrayList<PlayerCell> occupied = ViewGameplay.getOccupiedCells();
            int listSize = occupied.size();
            if (listSize > 0) {
                if (bd.targetType == TargetType.random) {
                    int index = PlatformService.random(0, listSize);
                    this.target = ViewGameplay.getOccupiedCells().get(index);
                } else {
                    // Nearest is measured by squared distance from the owner; on a tie, the
                    // earlier cell in the list wins.
                    int nearestIdx = 0;
                    float dis = Float.MAX_VALUE;
                    for (int i = 0; i < occupied.size(); i++) {
                        float d = Utility.sqrDistance(bd.owner.position, occupied.get(i).position);
                        if (d < dis) {
                            dis = d;
                            nearestIdx = i;
                        }
                    }
                    this.target = ViewGameplay.getOccupiedCells().get(nearestIdx);
                }

                ((PlayerCell) target).spawnMarker();
            }
        }
    }

    /**
     * Clearing trailAdded lets the next use build its trails again from the first trailEffect
     * animation event.
     */
    @Override
    public void recycle() {
        pool.returnObject(this);
        if(trail != null){
            BulletTrailPool.freeTrail(trail);
            trail = null;
        }
        for(int i = 0; i < extraTrails.size(); i++){
            BulletTrailPool.freeTrail(extraTrails.get(i));
        }
        extraTrails.clear();
        trailAdded = false;
    }

    /**
     * Clears the marker that initFromData spawned on a targeted cell.
     */
    @Override
    public void release() {
        super.release();
        if(target instanceof PlayerCell) ((PlayerCell) target).clearMarker();
    }

    /**
     * The collider is dropped; setup builds a new one on the next use.
     */
    @Override
    public void clearCollider() {
        collision = null;
        colliderDisabled = true;
    }

    public static void loadConfig(){
        if(config == null){
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
    }

    /**
     * Replaces any earlier map; the value 1 stored for each id is never read, only key presence.
     */
    public static void initDestroyableIds(){
        destroyableIds = new DictionaryKeyValue<Integer, Integer>();
        destroyableIds.put(PlatformService.getId("playerBullet27"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet50"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet51"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet52"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet53"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet54"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet55"), 1);
        destroyableIds.put(PlatformService.getId("playerBullet56"), 1);
        destroyableIds.put(PlatformService.getId("enemyBullet68"), 1);
        destroyableIds.put(PlatformService.getId("enemyBullet69"), 1);
    }

    /**
     * A target that is null or below zero HP is replaced by InvalidEntity; a target at exactly
     * zero HP is kept.
     */
    @Override
    public void ensureValidTarget() {
        if(target == null || target.currentHP < 0){
            target = InvalidEntity.getInstance();
        }
    }

    /**
     * Both animations are built once here, so setup only has to switch between the references.
     */
    public CustomBullet() {
        super(610, 2);
        altAnimation = new SkeletonAnimation(this, BitmapCacher.additiveBulletData,true);
        defaultAnimation = animation = new SkeletonAnimation(this, BitmapCacher.customBulletData,true);
        loadConfig();
        applyConfig(config);
    }

    /**
     * Returns null, after reporting, when the pool has no free CustomBullet.
     */
    public static CustomBullet obtainBullet(BulletData bulletData){
        CustomBullet bullet = (CustomBullet)pool.getObject(CustomBullet.class);
        if(bullet != null){
            bullet.setup(bulletData);
            if(!bullet.playerSide)
                EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
            else
                EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        }else{
            reportPoolEmpty("CustomBullet");
        }

        return bullet;
    }

    /**
     * Calls cleanUp on every pooled bullet, empties each list and leaves pool null; it does
     * nothing harmful when pool is already null.
     */
    public static void clearPool() {
        if (pool != null) {
            Object[] items = null;
            CustomBullet bullet;
            ArrayList list;
            items = pool.objectLists.toArray();

            for (int i =0; i < pool.objectLists.size(); i++) {
                list = (ArrayList) items[i];
                for (int p = 0; p < list.size(); p++) {
                    if (list.get(p) != null) {
                        bullet = (CustomBullet) list.get(p);
                        bullet.cleanUp();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Loads the bullet art and builds the pool, with the size BulletPool.csv gives for
     * CustomBullet, and fills destroyableIds, which setup needs.
     */
    public static void createPool() {
        BitmapCacher.loadTrailAssets();
        // The old pool's bullets are cleaned up before the new pool replaces it.
        clearPool();
        initDestroyableIds();
        pool = new ObjectPool();
        pool.createObjects(CustomBullet.class, getPoolSize("CustomBullet", 150));
    }

    /**
     * Drops references without calling cleanUp, unlike clearPool; config is kept.
     */
    public static void resetStatics(){
        pool = null;
        destroyableIds = null;
    }

    /**
     * After this, defaultAnimation is null, so a cleaned bullet should not be passed to setup
     * again.
     */
    @Override
    public void cleanUp() {
        if (isRemoving) {
            return;
        }
        isRemoving = true;
        if(defaultAnimation != null)
            defaultAnimation.deallocate();
        defaultAnimation = null;
        super.cleanUp();
        isRemoving = false;
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    /**
     * Parses events like "trailEffect,boneA-boneB,glow,40,12": bones split on '-', trail name
     * glow, width 40 times scaleX, and trailSize 12. A sixth field is added to trailOffset.
     */
    @Override
    public void onAnimationEvent(int id, float time, String event) {

        if (event.contains("trailEffect") && !trailAdded) {
            String[] values = event.split(",");
            bulletData.trailName = values[2];
            String[] bones = values[1].split("-");

            bulletData.trailBones = new Bone[bones.length];
            for (int i = 0; i < bulletData.trailBones.length; i++)
                bulletData.trailBones[i] = animation.spineSkeleton.skeleton.findBone(bones[i]);
            // The default width is half the animation width times scaleX, which is used when the
            // event has fewer than five fields.
            int trailWidth = (int) (animation.getWidth() / 2 * getScaleX());
            if (values.length >= 5) {
                trailWidth = (int) (Integer.parseInt(values[3]) * getScaleX());
                bulletData.trailSize = Integer.parseInt(values[4]);
            }
            // Only the first trailEffect event of each use builds trails.
            trailAdded = true;
            if (values.length > 5) {
                bulletData.trailOffset += Integer.parseInt(values[5]);
            }

            // Homing bullets get trail lengths of 5, and others get 2.
            int length = 2;
            if(bulletData.isHoming) length = 5;
            // Enemy-side trail data goes into the shared trailData keyed by animation id, where
            // setup and updateBullet reuse it; an existing entry is overwritten in place.
            if(!bulletData.isPlayerSide) {
                BulletTrailMetaData meta = CustomBulletManager.getInstance().trailData.get(bulletData.animationId);
                if (meta == null) {
                    meta = new BulletTrailMetaData(bulletData.trailName, this, length, length, null, trailWidth, 255);
                    CustomBulletManager.getInstance().trailData.put(bulletData.animationId, meta);
                } else {
                    meta.set(bulletData.trailName, this, length, length, null, trailWidth, 255);
                    CustomBulletManager.getInstance().trailData.put(bulletData.animationId, meta);
                }
            }else{
                // Player-side bullets get their own trail per bone in extraTrails, with a size of
                // 8 when the data gives none.
                int size = bulletData.trailSize == 0 ? 8 : bulletData.trailSize;
                for(int i = 0; i < bulletData.trailBones.length; i++){
                    BitmapTrail nt = BulletTrailPool.obtainTrail(new BulletTrailMetaData(bulletData.trailName, this, size, 0, bulletData.trailBones[i], trailWidth, 255), this);
                    if(nt != null){
                        if(extraTrails == null) extraTrails = new ArrayList<BitmapTrail>();
                        extraTrails.add(nt);
                    }
                }
            }

        }
    }

    /**
     * For shared-skeleton bullets, each draw-order slot index that has a cached mesh is drawn with
     * its cached triangles and texture; nothing is drawn until a mesh has been cached for this
     * animation.
     */
    @Override
    public void drawDeformedMesh(PolygonSpriteBatch e, Point cameraPos) {

        if(!directRender){
            Array skeletonData = animation.spineSkeleton.skeleton.getDrawOrder();
            DictionaryKeyValue<Integer, float[]> vertexMap = CustomBulletManager.getInstance().vertexData.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, short[]> indexMap = CustomBulletManager.getInstance().triangleData.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, Texture> textures = CustomBulletManager.getInstance().textureData.get(animation.currentAnimation);
            if(vertexMap == null){
                return;
            }
            float vx, vy;
            for(int i = 0, n = skeletonData.size; i < n; i++){
                float[] vn = vertexMap.get(i);
                if(vn != null){
                    short[] triangles = indexMap.get(i);
                    // Vertices hold five floats apiece with x and y first. They are posed around
                    // the origin, so each one is offset by the bullet position, rotated by angle
                    // about it, then shifted by cameraPos.
                    System.arraycopy(vn, 0,scratchVertices, 0, vn.length);
                    // Rotate the cached mesh around the bullet position and move it into view space
                    for(int tempJ = 0, length = scratchVertices.length; tempJ < length; tempJ+=5){
                        vx = scratchVertices[tempJ] + this.position.x;
                        vy = scratchVertices[tempJ + 1] + this.position.y;
                        scratchVertices[tempJ + 0] = Utility.rotatePointX(this.position.x, this.position.y, vx, vy, this.rotation, 1, 1) - cameraPos.x;
                        scratchVertices[tempJ + 1] = Utility.rotatePointY(this.position.x, this.position.y, vx, vy, this.rotation, 1, 1) - cameraPos.y;
                    }
                    e.draw(textures.get(i),scratchVertices, 0,vn.length,triangles, 0, triangles.length);
                }
            }
        }else{
            if(bulletObject.isAdditive ) {
                AdditiveObjectManager.addObject(1, this);
            }else {
                SpineSkeleton.draw(e, animation.spineSkeleton.skeleton, cameraPos);
            }
        }
    }

    @Override
    public void onObjectHit(GameObject collidingObject) {

    }

    /**
     * A bullet tied to a bone copies the bone's world position, with negated bone rotation when
     * followBoneRotation is set; any other bullet moves forward one step, after updatePlayerOwned
     * if it is player-owned.
     */
    @Override
    public void updatePosition() {
        Bone b = bulletData.bone;
        if (b != null) {
            position.x = b.getWorldX();
            position.y = bulletData.bone.getWorldY();
            if (bulletData.followBoneRotation)
                rotation = -bulletData.bone.getRotation();
        } else {
            if (isPlayerOwned)
                updatePlayerOwned();
            BulletUtils.moveForward(bulletObject, 1);
        }
    }

    /**
     * An attached spawner follows the bullet's position and draw order.
     */
    @Override
    public void syncSpawnerPosition() {
        super.syncSpawnerPosition();
        if(spawner != null) {
            spawner.position.set(position);
            spawner.setDrawOrder(drawOrder);
        }
    }

    @Override
    public void onObjectLeft(GameObject collidingObject) {

    }

    @Override
    public void drawTrails(PolygonSpriteBatch e, Point position) {
        if(trail != null) {
            trail.draw(e, position);
        }
        for(int i = 0; i < extraTrails.size(); i++)
            extraTrails.get(i).draw(e, position);
    }

    @Override
    public void drawSkeleton(PolygonSpriteBatch e, Point position) {
        SpineSkeleton.draw(e, animation.spineSkeleton.skeleton, position);
        drawOverlay(e, position);
    }

    @Override
    public void drawCollider(PolygonSpriteBatch e, Point position) {
        collision.paint(e, position);
    }

    /**
     * inView is set to true whatever the rectangle test returns.
     */
    @Override
    public boolean isInsideRect(Rect cameraRect) {
        inView = true;
        return super.isInsideRect(cameraRect);
    }

    /**
     * Used by initFromData for enemy-side bullets: nearest picks the occupied cell closest to the
     * owner, and random picks any occupied cell.
     */
    public enum TargetType {
        nearest,
        random
    }
}
