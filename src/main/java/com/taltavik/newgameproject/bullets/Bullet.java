/*
 * Holds the life cycle shared by all pooled bullets. resetState clears the previous life,
 * applyBulletData places the bullet, and applyData adds the data's offsets on top of that
 * placement. Each update runs updateBullet's steps (move, gravity, status, hit-detection timer,
 * bone lookup) and then refreshes the bounds the collision manager tests. onCollision deals damage
 * and calls release; release only flags the bullet and marks it for removal, and the map's later
 * onRemove hands it to the subclass's recycle exactly once, guarded by recycled. Static members
 * hold the pool-size config and the count of empty pools, shared by every bullet kind.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Base of the pooled bullets. A bullet is placed from a BulletData, moves each update, hits what
 * the collision manager pairs it with, and is released when it hits, expires, leaves the view or
 * is destroyed. Released bullets go back to their pool once the map has dropped them.
 */
public abstract class Bullet extends GameObject {

    /**
     * What a hit does to its target besides damage: nothing, a stun or a freeze.
     */
    public enum damageModifiers {
        none,
        stun,
        freeze
    }

    // Pool sizes by bullet class name, read by loadPool.
    public static ConfigrationAttributes poolConfig;
    /**
     * Counts the empty-pool reports since the last initPools or resetStatics.
     */
    public static int emptyPoolReports;

    // Bullet kind; 5 marks a special bullet that kills humans at once.
    public int bulletType;
    // The bullet itself, as the Bullet the base methods and BulletUtils move.
    public Bullet bulletObject;
    /**
     * The object that fired the bullet; cleanUp lets it go.
     */
    public GameObject owner;

    // Looks and drawing.
    public Animation altAnimation;
    public Bone bloodBone;
    public boolean directRender;
    public boolean inView;

    // Collider. colliderDisabled stops the bullet from taking part in collisions; collisionOffset
    // widens the bounds used by the cheap pre-test.
    public boolean colliderDisabled;
    public int collisionOffset;
    /**
     * Half-size of the square bounds used when there is no enabled collider; values below 1 count
     * as 1.
     */
    public float hitRadius;

    // Motion. angle is the heading in degrees; angle 0 moves toward negative x (spawners store the
    // aim angle minus 180).
    public float angle;
    public boolean followingStopped;
    /**
     * Set per shot from BulletData; updateExtras reads it.
     */
    public boolean applyGravity;

    // State.
    public boolean destroyable;
    public boolean playerSide;
    public boolean isCritical;
    public boolean killBulletOnPlayerCollision;
    /**
     * Set by release and onRemove; once true, the bullet no longer updates, draws or collides.
     */
    public boolean released;
    /**
     * Starts true, so a bullet that was never set up is not recycled by onRemove; resetState
     * clears it.
     */
    public boolean recycled = true;
    // Runs from setup; the bullet cannot hit anything until it has run out (hit detection time).
    public Timer effectTimer = new Timer(0);

    // Hit effects.
    public VFXData impactVFX;
    public ArrayList<Integer> impactSounds;
    public int[] impactCamShakeAnims;

    // Modifier the hit applies to its target, with its duration (seconds) and scale.
    public float modifierDuration = 1;
    public float modifierScale = 0.5f;
    /**
     * Cleared by resetState and cleanUp; this class does not use it otherwise.
     */
    public BulletSpawner dieBulletSpawner;

    // Space grabbers the hit spawns around its target.
    public damageModifiers grabberModifier = damageModifiers.none;
    public float grabberDuration;
    public float grabberLifetime = 5;
    public float grabberSpeed = 1;
    // A grabber's hold: the caught enemy moves and animates at half speed, as under a bullet's modifier.
    public float grabberScale = 0.5f;
    public float grabberRadius = 100;
    public int spaceGrabberStartAnim;
    public int spaceGrabberIdleAnim;
    public int spaceGrabberEndAnim;
    public float spaceGrabberDamage;

    /**
     * The bullet field inherited from GameObject and the bulletObject field both point at this
     * object, and gravity defaults to 0.2 until applyConfig gives a non-zero value.
     */
    public Bullet(int type, int bulletType) {
        super(type);
        this.bulletType = bulletType;
        isBullet = true;
        bullet = this;
        bulletObject = this;
        gravity = 0.2f;
    }

    // ---- statics ----

    /**
     * Loads the configs of the bullet kinds spawners fire. Each loads once.
     */
    public static void loadConfigs() {
        CustomBullet.loadConfig();
    }

    /**
     * Reads pool sizes by bullet class name, for example "CustomBullet,150".
     */
    public static void loadPool(String csvPath) {
        // Only the first path given is read; later calls keep that config until resetStatics
        // clears it.
        if (poolConfig == null) {
            poolConfig = new ConfigrationAttributes(csvPath);
        }
    }

    /**
     * The pool size for a bullet class, or the default when loadPool gave none.
     */
    public static int getPoolSize(String className, int defaultSize) {
        // A missing config, a missing class name and a value that is not a number all fall back to
        // defaultSize; for example "CustomBullet, 150 " parses as 150 after the trim.
        if (poolConfig == null) return defaultSize;
        String size = poolConfig.attributes.get(className);
        if (size == null) return defaultSize;
        try {
            return Integer.parseInt(size.trim());
        } catch (NumberFormatException e) {
            return defaultSize;
        }
    }

    /**
     * Level loading: pools left from the last level are emptied and disposed, and the custom
     * bullet pool that spawners and markers draw from is built again for the new level's art.
     */
    public static void initPools() {
        // The energy wave pool is only emptied here; the custom bullet pool is rebuilt and the
        // report count starts again.
        EnergyWave.clearPool();
        CustomBullet.createPool();
        emptyPoolReports = 0;
    }

    /**
     * Makes sure the custom bullets that markers and spawners fire can be obtained, once the
     * bullet art is loaded.
     */
    public static void loadResources() {
        loadConfigs();
        // The pool is built only once both custom and additive bullet art are present and no pool
        // exists yet; otherwise a later call or initPools builds it.
        if (CustomBullet.pool == null && BitmapCacher.customBulletData != null && BitmapCacher.additiveBulletData != null) {
            CustomBullet.createPool();
        }
    }

    public static void reportPoolEmpty(String className) {
        emptyPoolReports++;
        if (Debug.enabled) {
            Debug.print("Bullet pool empty: " + className + " (" + emptyPoolReports + ")");
        }
    }

    public static void resetStatics() {
        poolConfig = null;
        emptyPoolReports = 0;
    }

    // ---- setup ----

    /**
     * Clears what a previous life of this pooled bullet left behind.
     */
    public void resetState() {
        // Setup calls this on every reuse, so none of these flags carries over from the bullet's
        // last life.
        released = false;
        // Clearing recycled arms onRemove, so this life ends with exactly one return to the pool.
        recycled = false;
        // Undoes the removal mark release set in the last life, so the map keeps the bullet.
        setRemove(false);
        isDying = false;
        followingStopped = false;
        colliderDisabled = false;
        inView = false;
        isCritical = false;
        angle = 0;
        rotation = 0;
        velocity.set(0, 0);
        setScale(1, 1);
        grabberModifier = damageModifiers.none;
        damageModifier = damageModifiers.none;
        dieBulletSpawner = null;
        // The bullet can again be shot down by other bullets; onCollision reads this flag.
        canCollide = true;
    }

    /**
     * Places the bullet from the spawner's data: start point, heading, scale, depth and stats.
     */
    public void applyBulletData(BulletData bd) {
        // Everything is copied out of the data, because the spawner rewrites the same BulletData
        // before its next shot.
        position.set(bd.initialX, bd.initialY);
        velocity.set(bd.dirX, bd.dirY);
        angle = bd.angle;
        rotation = bd.angle;
        setScale(bd.scaleX, bd.scaleY);
        drawOrder = bd.drawOrder;
        damage = bd.damage;
        isCritical = bd.isCritical;
        applyGravity = bd.applyGravity;
        killBulletOnPlayerCollision = bd.killBulletOnPlayerCollision;
        impactVFX = bd.impactVFX;
        impactSounds = bd.impactSounds;
        impactCamShakeAnims = bd.impactCamShakeAnims;
        // The previous position starts equal to the spawn point, so nothing that reads it sees the
        // bullet move from where its last life ended.
        savePreviousPosition();
    }

    /**
     * Applied once the collider exists: the data's offsets move and turn the bullet, and bullets
     * that flip with their direction turn upside down when flying left.
     */
    public void applyData(BulletData bd) {
        position.x += bd.offsetX;
        position.y += bd.offsetY;
        angle += bd.offsetRotation;
        // Flipping the y scale makes a bullet heading left, with negative x velocity, draw upside
        // down instead of mirrored.
        if (bd.flipYBasedOnDirection && velocity.x < 0) {
            setScale(getScaleX(), -getScaleY());
        }
        // The offsets moved the bullet, so its bounds are recomputed now instead of at the next
        // update.
        updateBounds();
    }

    /**
     * Stats from a bullet kind's CSV.
     */
    public void applyConfig(ConfigrationAttributes config) {
        if (config == null) return;
        maxHP = config.hp;
        currentHP = config.hp;
        damage = config.damage;
        damageMultiplier = config.damageMultiplier;
        // A gravity of 0 in the CSV keeps the current value, 0.2 from the constructor unless
        // changed.
        if (config.gravity != 0) gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        speed = config.speed;
    }

    /**
     * Hidden bullets are skipped by paint; a new bullet is shown after its first update, so it is
     * never drawn where its previous life ended.
     */
    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    /**
     * The bullet cannot hit anything for this many milliseconds.
     */
    public void setHitDetectionTime(int milliseconds) {
        // Converts milliseconds to the timer's seconds: 250 gives 0.25.
        effectTimer.setDuration(milliseconds / 1000f);
        effectTimer.start();
    }

    // ---- update ----

    @Override
    public void update() {
        // Checked again after updateBullet, because updateStatus can release the bullet partway
        // through the update.
        if (released) return;
        updateBullet();
        if (released) return;
        syncSpawnerPosition();
        updateBounds();
        // A new bullet is shown only after its first update, once it has moved and its bounds have
        // been refreshed.
        if (hidden) setVisible(true);
    }

    /**
     * One step of the bullet: by default move, then the extras and the status checks.
     */
    public void updateBullet() {
        // Movement comes first, so the status check and the bounds see the new position in the
        // same update.
        updatePosition();
        updateExtras();
        updateStatus();
        updateDamage();
        updateAnimation();
    }

    /**
     * Straight flight along the velocity direction.
     */
    public void updatePosition() {
        BulletUtils.moveForward(bulletObject, 1);
    }

    /**
     * Gravity pulls bullets that use it, up to the falling speed limit.
     */
    public void updateExtras() {
        if (applyGravity) {
            // velocity holds a direction that is scaled by speed when the bullet moves, so gravity
            // is divided by speed. With speed 10, gravity 0.2 and deltaTime 1, vy grows by 0.02,
            // which is 0.2 units of real fall per update. The max with 1 avoids dividing by zero.
            velocity.y += gravity * deltaTime / Math.max(speed, 1);
            // The limit applies to the real falling speed, velocity.y * speed. With maxVelocityY 8
            // and speed 10, vy is capped at 0.8; a maxVelocityY of 0 or less turns the cap off.
            if (maxVelocityY > 0 && velocity.y * speed > maxVelocityY) {
                velocity.y = maxVelocityY / Math.max(speed, 1);
            }
        }
    }

    /**
     * Player bullets keep up with the scrolling world.
     */
    public void updatePlayerOwned() {
        position.y += Player.scrollSpeedY * deltaTime;
    }

    /**
     * A destroyable bullet shot down to no health ends, and so does one far outside the view.
     */
    public void updateStatus() {
        // A bullet with maxHP 0 never dies from damage, even if it is destroyable.
        if (destroyable && maxHP > 0 && currentHP <= 0) {
            release();
            return;
        }
        Rect view = PolygonMap.viewRect;
        if (view != null) {
            // The bullet survives up to 400 units past any edge of the view; beyond that it is
            // released even if it would turn back.
            float margin = 400;
            if (position.x < view.left - margin || position.x > view.right + margin
                    || position.y < view.top - margin || position.y > view.bottom + margin) {
                release();
            }
        }
    }

    /**
     * Ends the hit detection time once it has run out, so the bullet can hit again.
     */
    public void updateDamage() {
        // Once stopped, the timer is no longer enabled, so onCollision stops rejecting hits.
        if (effectTimer.isEnabled() && effectTimer.hasElapsed()) {
            effectTimer.stop();
        }
    }

    public void updateAnimation() {
        // The bone is looked up only while none has been found; it then stays cached across
        // frames. resetState does not clear it.
        if (bloodBone == null && animation != null && animation.spineSkeleton != null) {
            bloodBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
    }

    /**
     * Hook for bullets that carry a spawner with them.
     */
    public void syncSpawnerPosition() {
    }

    @Override
    public void updateBounds() {
        // With an enabled collider, the bounds come from the collider's shape. A cleared or
        // missing collider falls back to a square of hitRadius around the position; for example,
        // hitRadius 30 at (100, 200) gives 70 to 130 by 170 to 230.
        if (collision != null && !colliderDisabled) {
            collision.update();
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        } else {
            float r = Math.max(hitRadius, 1);
            left = position.x - r;
            right = position.x + r;
            top = position.y - r;
            bottom = position.y + r;
        }
        // The min/max bounds are widened by collisionOffset on every side. Only the pre-tests and
        // view checks use them; the exact bounds stay in left, right, top and bottom.
        minX = left - collisionOffset;
        maxX = right + collisionOffset;
        minY = top - collisionOffset;
        maxY = bottom + collisionOffset;
    }

    /**
     * Bullets run every frame, on screen or not, so they can expire and leave the view.
     */
    @Override
    public boolean shouldUpdate(Rect r) {
        // The view rectangle is ignored here, so an off-screen bullet still moves and can reach
        // the 400-unit release margin.
        return !released;
    }

    @Override
    public boolean shouldDraw(Rect r) {
        return !hidden && !released && isInsideRect(r);
    }

    @Override
    public boolean isInsideRect(Rect r) {
        // Uses the widened bounds, so a bullet within collisionOffset of the rectangle still
        // counts as inside.
        return maxX >= r.left && minX <= r.right && maxY >= r.top && minY <= r.bottom;
    }

    // ---- collisions ----

    /**
     * For bullets canCollide means the bullet can be shot down; it takes part in collisions
     * while its collider is enabled.
     */
    @Override
    public boolean isCollisionActive() {
        // Depends on colliderDisabled rather than canCollide, so a bullet that cannot be shot down
        // can still hit targets.
        return collision != null && !colliderDisabled && !released && !isRemoved();
    }

    /**
     * A bullet deals its damage to what it hits (the collision layers decide which side it can
     * hit). The bullet plays its impact and ends, except that it passes through the player unless
     * it is set to die there, ignores cells, and waits out its hit detection time.
     */
    @Override
    public boolean onCollision(GameObject other) {
        // A released bullet can still receive calls within the same pass; these early returns keep
        // it from dealing damage twice.
        if (released || colliderDisabled) return false;
        // While the hit-detection time runs, the bullet passes through everything without ending.
        if (effectTimer.isEnabled() && !effectTimer.hasElapsed()) return false;
        // Cells never stop or take damage from bullets.
        if (other instanceof PlayerCell) return false;
        if (other.isBullet) {
            // Another bullet only ends this one when this one can be shot down.
            if (!canCollide) return false;
            onObjectHit(other);
            release();
            return true;
        }
        onObjectHit(other);
        other.takeDamage(this, damage);
        // The player takes the damage, but the bullet flies on and no impact is played, so it can
        // hit the player again on later frames.
        if (other.type == Constants.TYPE_PLAYER && !killBulletOnPlayerCollision) {
            return true;
        }
        // The impact is played before release, while the bullet's animation and hit point are
        // still valid.
        playImpact();
        release();
        return true;
    }

    @Override
    public void onCollisionExit(GameObject other) {
        onObjectLeft(other);
    }

    public void onObjectHit(GameObject collidingObject) {
    }

    public void onObjectLeft(GameObject collidingObject) {
    }

    /**
     * Impact effect at the hit point, and a camera shake for animations listed for it.
     */
    public final void playImpact() {
        Point hit = getHitPoint();
        // The absolute y scale keeps effects from bullets flipped by applyData from being drawn
        // upside down.
        VFXData.spawnVFX(impactVFX, hit.x, hit.y, false, 1, 0, Math.abs(getScaleY()), false, this, false, null);
        if (impactCamShakeAnims != null && animation != null) {
            for (int i = 0; i < impactCamShakeAnims.length; i++) {
                // The shake plays at most once per impact, and only when the bullet's current
                // animation is listed.
                if (impactCamShakeAnims[i] == animation.currentAnimation) {
                    CameraController.shake(200, 10.0f, 20);
                    break;
                }
            }
        }
    }

    /**
     * Where blood and impacts appear: the bullet's blood bone, or its position.
     */
    public Point getHitPoint() {
        if (bloodBone != null) {
            // A new Point is built from the bone's world position each time it is called.
            return new Point(bloodBone.getWorldX(), bloodBone.getWorldY());
        }
        // Returns the bullet's own position object, not a copy, so a caller that changes it moves
        // the bullet.
        return position;
    }

    /**
     * An enemy reports the hit: one of the bullet's impact sounds plays.
     */
    public void onHitEnemy() {
        if (impactSounds != null && impactSounds.size() > 0) {
            int id = impactSounds.get(PlatformService.getRandom(impactSounds.size()));
            SoundManager.playSound(id, false);
        }
    }

    /**
     * 611: every bullet is destroyed (spawner or enemy death). 12: an immune enemy stopped it.
     */
    @Override
    public void onExternalEvent(int eventId, Entity from) {
        super.onExternalEvent(eventId, from);
        // The base class handles the event first; these two event ids also end the bullet.
        if (eventId == 611 || eventId == 12) {
            release();
        }
    }

    // ---- ending ----

    @Override
    public void destroy() {
        // Destroying a bullet never disposes it here; the bullet goes back to its pool through the
        // normal removal path.
        release();
    }

    /**
     * Ends the bullet: it stops hitting and drawing and leaves the map at its next removal pass,
     * which returns it to its pool.
     */
    @Override
    public void release() {
        // Repeated calls from collisions, events and status checks within one frame do nothing
        // after the first.
        if (released) return;
        released = true;
        // hidden, released and the disabled collider together stop drawing and collisions at once,
        // before the map removes the bullet.
        hidden = true;
        clearCollider();
        // Only marks the bullet; the map drops it later and then calls onRemove.
        setRemove(true);
    }

    /**
     * The map dropped the bullet: it leaves the bullet lists and goes back to its pool once.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        // Returns the bullet to its pool only once per life, and never for a bullet resetState has
        // not armed.
        if (recycled) return;
        recycled = true;
        released = true;
        // Custom bullets are also kept in the manager's lists, so they are taken out of those
        // before they go back to the pool.
        if (this instanceof CustomBullet) {
            CustomBulletManager.getInstance().removeBullet((CustomBullet) this);
        }
        recycle();
    }

    /**
     * Returns the bullet to its pool.
     */
    public abstract void recycle();

    public void clearCollider() {
        // This only disables collisions; the collider object is kept for the bullet's next life,
        // when resetState enables it again.
        colliderDisabled = true;
    }

    /**
     * Falls back to InvalidEntity when the target is gone.
     */
    public void ensureValidTarget() {
    }

    /**
     * Frees the bullet's resources for good, when its pool is dropped.
     */
    public void cleanUp() {
        // Frees the alternate animation the bullet owns; the owner, VFX and sounds are shared, so
        // they are only let go.
        if (altAnimation != null) {
            altAnimation.deallocate();
            altAnimation = null;
        }
        owner = null;
        impactVFX = null;
        impactSounds = null;
        dieBulletSpawner = null;
        dispose();
    }

    // ---- drawing ----

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        // A bullet without an animation draws nothing at all, not even its trails.
        if (hidden || released || animation == null) return;
        // Trails are drawn first, so the bullet's mesh covers their newest end.
        drawTrails(batch, cameraPos);
        drawDeformedMesh(batch, cameraPos);
        if (Debug.enabled && collision != null) {
            drawCollider(batch, cameraPos);
        }
    }

    /**
     * Draws the shared pose; by default the bullet's own skeleton.
     */
    public void drawDeformedMesh(PolygonSpriteBatch batch, Point cameraPos) {
        drawSkeleton(batch, cameraPos);
    }

    public void drawSkeleton(PolygonSpriteBatch batch, Point cameraPos) {
        // Needs animation.spineSkeleton to be set; paint has only checked that animation is not
        // null.
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPos);
    }

    public void drawTrails(PolygonSpriteBatch batch, Point cameraPos) {
    }

    public void drawCollider(PolygonSpriteBatch batch, Point cameraPos) {
        collision.paint(batch, cameraPos);
    }

    @Override
    public String toString() {
        // The unique id tells pooled bullets of the same class apart in debug output.
        return getClass().getSimpleName() + "[" + uniqueId + "] at " + position;
    }
}
