/*
 * Holds the per-shot description a spawner fills in before each shot: placement, stats, homing,
 * looks, the bone to follow and trail settings. initialize works out the direction and heading
 * from a start point and a target. Bullet.applyBulletData copies the placement and stats when the
 * bullet is set up, and Bullet.applyData later adds the offsets. deallocate drops the shared
 * references, so the data stops pointing at objects it does not own.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;

/**
 * Everything a bullet needs for one shot. A spawner keeps one instance and rewrites it before each
 * shot, and the bullet copies what it needs in setup, so the values must not be kept by reference.
 */
public class BulletData {

    // Placement. Bullet.applyBulletData puts the bullet at initialX/initialY, facing dirX/dirY.
    public float initialX, initialY;
    /**
     * dirX starts at 1, so a never-initialized data points toward positive x; initialize keeps the
     * previous direction when the target equals the start point.
     */
    public float dirX = 1, dirY;
    public float angle;
    public float scaleX = 1, scaleY = 1;
    public float drawOrder;
    public float offsetX, offsetY, offsetRotation;

    // Start of a missile's flight, used instead of initialX/initialY by launched bullets.
    public float launchX, launchY;

    // Stats.
    public float speed;
    public float damage;
    /**
     * Health defaults to 1, so a destroyable bullet dies from the first hit that takes away its
     * health.
     */
    public float hp = 1;
    /**
     * Used for the square bounds in Bullet.updateBounds when the bullet has no enabled collider.
     */
    public float hitRadius = 30;
    public int ownerType;
    public BulletSpawner owner;
    public boolean isCritical;
    public boolean isPlayerSide;
    public boolean isPlayerOwned;
    public boolean applyGravity;
    public boolean killBulletOnPlayerCollision;
    // 0 keeps the bullet's destroyable flag, 1 makes it destroyable, anything else not.
    public int destroyableMode;

    // Life. A negative expiryTime means the bullet has no expiry timer.
    public float expiryTime = -1;

    // Homing.
    public boolean isHoming;
    public float homingDelay;
    public float launchSpeed;
    public float launchTime;
    /**
     * Defaults to nearest; the data keeps whatever value the spawner set for the previous shot.
     */
    public CustomBullet.TargetType targetType = CustomBullet.TargetType.nearest;

    // Looks.
    public int animationId;
    public boolean isAdditiveAnim;
    public boolean flipYBasedOnDirection;
    public String bulletTypeName;
    public Bone[] animations;
    public int animStart, animEnd;
    public int[] impactCamShakeAnims;
    public VFXData impactVFX;
    public VFXData muzzleVFX;
    public ArrayList<Integer> impactSounds;

    // A bullet bound to a bone copies the bone's position each update, and its rotation when
    // followBoneRotation is set.
    public Bone bone;
    public boolean followBoneRotation;

    // Trails, filled in by the bullet's trailEffect spine event.
    public boolean enableTrail;
    public String trailName;
    public Bone[] trailBones;
    public int trailSize;
    public int trailOffset;

    public BulletData() {
    }

    /**
     * Sets up a shot from (x, y) toward (targetX, targetY): the direction and angle point at the
     * target, and angle follows the spawners' convention of the aim angle minus 180.
     */
    public void initialize(float x, float y, float targetX, float targetY, float scaleX, float scaleY,
                           int ownerType, float damage, boolean isPlayerSide, float drawOrder) {
        initialX = x;
        initialY = y;
        // Launched bullets start from the same point unless the spawner moves the launch point
        // afterward.
        launchX = x;
        launchY = y;
        float dx = targetX - x;
        float dy = targetY - y;
        // A target on the start point gives length 0; the division is skipped and the previous
        // direction is kept.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 0) {
            dirX = dx / length;
            dirY = dy / length;
        }
        // y grows downward, so the aim angle is measured against -dy.
        float aim = (float) Math.toDegrees(Math.atan2(-dirY, dirX));
        // From (0, 0) to (10, 0): the direction is (1, 0), the aim is 0 and the angle is -180. To
        // (0, -10), straight up on screen: the direction is (0, -1), the aim is 90 and the angle
        // is -90.
        angle = aim - 180;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.ownerType = ownerType;
        this.damage = damage;
        this.isPlayerSide = isPlayerSide;
        this.drawOrder = drawOrder;
    }

    /**
     * Drops the references this data holds. The owner and the VFX data belong to others and are
     * only let go.
     */
    public void deallocate() {
        // Only references are cleared; numbers and flags keep their last values until the next
        // shot writes them.
        owner = null;
        impactVFX = null;
        muzzleVFX = null;
        impactSounds = null;
        animations = null;
        bone = null;
        trailBones = null;
        impactCamShakeAnims = null;
    }
}
