/*
 * Recycles a fixed set of additive effect entities. initPool builds POOL_SIZE of them; create pops
 * one, resets its fields, starts its animation and adds it to the map; onRemove pushes it back
 * when the map removes it. Each instance keeps its SkeletonAnimation across reuses. While an
 * effect is alive, update moves it onto the followed bone every frame. When its animation ends,
 * the effect is flagged for removal and then its listener is notified.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;

import java.util.ArrayDeque;

/**
 * A pooled glow effect drawn with additive blending: auras, shields and laser glows. It plays one
 * animation of the additive VFX skeleton at a point or on a bone, tinted by r, g, b, a (0-255).
 * When its loops end, the listener hears onAdditiveVFXComplete and onAdditiveVFXEvent with the
 * animation id; stop() ends a looping one.
 */
public class AdditiveVFX extends PooledEffect {

    public static final int TYPE = 442;
    public static final int POOL_SIZE = 30;
    public static final int LASER_GLOW = PlatformService.getId("laserGlow");

    /**
     * Null until initPool runs and again after resetStatics; while it is null, create hands out
     * nothing.
     */
    public static ArrayDeque<AdditiveVFX> pool;

    public int vfxId;
    public GameObject listener;
    public Bone followBone;
    public int red = 255, green = 255, blue = 255, alpha = 255;
    /**
     * True while the instance sits in the pool; this guards onRemove against pushing it back
     * twice.
     */
    public boolean inPool = true;

    public AdditiveVFX() {
        super(TYPE);
    }

    public static void initPool() {
        pool = new ArrayDeque<AdditiveVFX>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.push(new AdditiveVFX());
        }
    }

    public static void resetStatics() {
        pool = null;
    }

    /**
     * An effect on a bone of the listener, at the bone's position (at the listener when there is no
     * bone).
     */
    public static AdditiveVFX create(int id, int loops, float scale, boolean flip, GameObject listener, boolean followBone, Bone bone) {
        // With no bone the listener's position is used, so the listener must not be null in this
        // case.
        if (bone == null) {
            return create(id, listener.position.x, listener.position.y, flip, loops, 0, scale, false, 255, 255, 255, 255, 0, listener, false, null);
        }
        return create(id, bone.getWorldX(), bone.getWorldY(), flip, loops, 0, scale, false, 255, 255, 255, 255, 0, listener, followBone, bone);
    }

    public static AdditiveVFX create(int id, float x, float y, boolean flip, int loops, float rotation, float scale, GameObject listener) {
        return create(id, x, y, flip, loops, rotation, scale, false, 255, 255, 255, 255, 0, listener, false, null);
    }

    /**
     * Returns null when the pool is empty or was never made. drawBehind puts the effect just under
     * the listener instead of just over it; depthOffset moves it further.
     */
    public static AdditiveVFX create(int id, float x, float y, boolean flip, int loops, float rotation, float scale, boolean drawBehind,
                                     int r, int g, int b, int a, int depthOffset, GameObject listener, boolean followBone, Bone bone) {
        // Effects are also refused until loadTrailAssets has loaded the additive VFX skeleton.
        if (pool == null || pool.isEmpty() || BitmapCacher.customVfxAdditive == null) {
            return null;
        }
        AdditiveVFX vfx = pool.pop();
        vfx.inPool = false;
        vfx.setRemove(false);
        vfx.hidden = false;
        vfx.vfxId = id;
        vfx.listener = listener;
        // The bone is tracked only when followBone is true; otherwise it only supplied the
        // starting point.
        vfx.followBone = followBone ? bone : null;
        vfx.red = r;
        vfx.green = g;
        vfx.blue = b;
        vfx.alpha = a;
        vfx.position.set(x, y);
        vfx.rotation = rotation;
        vfx.setScale(scale, scale);
        if (listener != null) {
            // Example: a listener drawOrder of 10 gives 11, or 9 with drawBehind; drawBehind with
            // a depthOffset of -2 gives 7. Without a listener, the drawOrder left over from the
            // instance's last use stays.
            vfx.drawOrder = listener.drawOrder + (drawBehind ? -1 : 1) + depthOffset;
        }
        // Built the first time this instance is used, then reused on every later create.
        if (vfx.animation == null) {
            vfx.animation = new SkeletonAnimation(vfx, BitmapCacher.customVfxAdditive);
        }
        vfx.animation.spineSkeleton.skeleton.setFlipY(flip);
        vfx.animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        vfx.animation.spineSkeleton.skeleton.getRootBone().setScale(scale, scale);
        vfx.animation.setAnimation(id, true, loops);
        vfx.updateBounds();
        // A map instance must exist, or this call fails after the effect has already left the
        // pool.
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    @Override
    public void update() {
        if (followBone != null) {
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        }
        animation.update();
        updateBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        // An alpha of 0 keeps the effect alive and updating, but invisible.
        if (alpha > 0) {
            super.paint(batch, cameraPos);
        }
    }

    /**
     * Ends the effect now, whatever loops it had left.
     */
    public void stop() {
        listener = null;
        followBone = null;
        hidden = true;
        setRemove(true);
    }

    @Override
    public void deallocate() {
        stop();
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Copied first because a callback may call stop, which nulls listener; the second callback
        // must still reach the same object.
        GameObject l = listener;
        int id = vfxId;
        setRemove(true);
        if (l != null) {
            l.onAdditiveVFXComplete(this, id);
            l.onAdditiveVFXEvent(this, id);
        }
    }

    @Override
    public void onRemove() {
        // A second onRemove for the same instance is ignored, so the pool never holds it twice.
        if (inPool) return;
        inPool = true;
        listener = null;
        followBone = null;
        // After resetStatics the instance is dropped instead of being returned to a pool.
        if (pool != null) {
            pool.push(this);
        }
    }
}
