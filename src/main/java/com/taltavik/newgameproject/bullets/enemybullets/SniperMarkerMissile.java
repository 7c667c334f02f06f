/*
 * spawn copies the marker's centre as a fixed target, aims a unit velocity at it, gives the
 * missile hit points and registers it with the map. updateBullet snaps to the target and explodes
 * once a step would reach it, and otherwise moves on. explode spawns the blast and releases the
 * missile, and recycle drops the marker link.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.platform.PlatformService;

/**
 * The missile a sniper marker calls in. It flies from its launch point on the top edge of the view
 * to the marker's centre and explodes there, hurting the player's units under the marker. It can
 * be shot down on the way.
 */
public class SniperMarkerMissile extends Bullet {

    public static final int TYPE = 317;
    /**
     * Base blast width and height. A marker explosionScale of 1.5 gives a 180 by 180 blast and a
     * scale argument of 1.5.
     */
    public static final float EXPLOSION_SIZE = 120;
    public static final int MISSILE_ANIM_ID = PlatformService.getId("sniperMissile");

    public SniperMarker marker;
    /**
     * Copied at spawn, so a marker that moves later does not change the flight.
     */
    public Point target = new Point();

    public SniperMarkerMissile() {
        super(TYPE, 2);
    }

    public static SniperMarkerMissile spawn(BulletData bd, SniperMarker marker, float speed, float hp) {
        SniperMarkerMissile missile = new SniperMarkerMissile();
        missile.resetState();
        missile.applyBulletData(bd);
        missile.marker = marker;
        missile.target.set(marker.center.x, marker.center.y);
        missile.position.set(bd.launchX, bd.launchY);
        float dx = missile.target.x - bd.launchX;
        float dy = missile.target.y - bd.launchY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // When the missile is launched on the marker's centre, the length is 0 and the velocity
        // keeps its reset value. The first update then finds 0 <= step * step and explodes.
        if (length > 0) {
            missile.velocity.set(dx / length, dy / length);
        }
        // Velocity (1, 0) gives atan2(0, 1) = 0 and an angle of -180; velocity (0, 1) gives -90 -
        // 180 = -270.
        missile.angle = (float) Math.toDegrees(Math.atan2(-missile.velocity.y, missile.velocity.x)) - 180;
        missile.speed = speed;
        missile.maxHP = hp;
        missile.currentHP = hp;
        missile.destroyable = true;
        missile.hitRadius = 30;
        if (BitmapCacher.customBulletData != null) {
            missile.animation = new SkeletonAnimation(missile, BitmapCacher.customBulletData);
            missile.animation.setAnimation(MISSILE_ANIM_ID, true, -1);
        }
        missile.updateBounds();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().addEntity(missile);
        }
        return missile;
    }

    @Override
    public void updateBullet() {
        // With speed 600 and deltaTime 0.016 the step is 9.6, so a missile 9 units away snaps to
        // the target instead of passing it. Comparing squares avoids a square root.
        float step = speed * deltaTime;
        float dx = target.x - position.x;
        float dy = target.y - position.y;
        if (dx * dx + dy * dy <= step * step) {
            position.set(target.x, target.y);
            explode();
            return;
        }
        updatePosition();
        updateStatus();
        if (animation != null) {
            animation.update();
        }
    }

    /**
     * Blows up at the marker: the units under it take the missile's damage.
     */
    public final void explode() {
        // After recycle the marker is null and the blast uses scale 1.
        float size = EXPLOSION_SIZE * (marker != null ? marker.explosionScale : 1);
        new ExplosionFrame().spawn(target, size, size, ExplosionFrame.ENEMY_EXPLOSION, damage, VFXData.load("smallBlast"), size / EXPLOSION_SIZE);
        release();
    }

    /**
     * Missiles are made for each shot, so a used one is only let go.
     */
    @Override
    public void recycle() {
        marker = null;
        cleanUp();
    }

    /**
     * Called by StaticInitializer when a level starts. Missiles are not pooled and keep no
     * static state, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
