/*
 * Draws from a fixed pool of 40 effects that all share the BitmapCacher.customVfx skeleton data.
 * createVFX pops one and play resets it, starts the animation and adds it to PolygonMap. update
 * then moves it with a bone or a listener each frame. Completion or deallocate marks it for
 * removal, and onRemove pushes it back onto the pool once the map drops it.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;

import java.util.ArrayDeque;

/**
 * A pooled one-shot (or looping) effect: one animation of the shared VFX skeleton, played at a
 * point or on a bone. When the animation has played its loops, the listener hears
 * onVFXComplete and onVFXEvent with the animation id, and the effect goes back to the pool.
 */
public class VFX extends PooledEffect {

    public static final int TYPE = 441;
    public static final int POOL_SIZE = 40;
    public static final int FINAL_WAVE = PlatformService.getId("finalWave");
    public static int defaultExplosionId = PlatformService.getId("inAirExplosionBIG");

    public static ArrayDeque<VFX> pool;

    public int vfxId;
    public GameObject listener;
    // The bone the effect sits on, or null for a fixed point.
    public Bone followBone;
    // Keeps the effect's offset to the listener while the listener moves.
    public boolean followListener;
    public float listenerX, listenerY;
    /**
     * Starts true, so onRemove does not push back an effect that never played.
     */
    public boolean inPool = true;

    public VFX() {
        super(TYPE);
    }

    public static void initPool() {
        // Replaces any earlier pool, and effects from that pool that come back later join the new
        // one.
        pool = new ArrayDeque<VFX>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.push(new VFX());
        }
    }

    public static VFX createVFX(int id, float x, float y, int loops, GameObject listener) {
        return createVFX(id, x, y, false, loops, 0, 1, false, listener);
    }

    public static VFX createVFX(int id, Point point, boolean flip, int loops, GameObject listener) {
        return createVFX(id, point.x, point.y, flip, loops, 0, 1, false, listener);
    }

    public static VFX createVFX(int id, Bone bone, boolean flip, int loops, GameObject listener) {
        // Follows the bone by default. SmokeTrailVFX passes false so its puffs are left behind.
        return createVFX(id, bone, true, loops, flip, listener);
    }

    /**
     * An effect on a bone. With followBone it moves with the bone; otherwise it stays where the
     * bone was when it started.
     */
    public static VFX createVFX(int id, Bone bone, boolean followBone, int loops, boolean flip, GameObject listener) {
        // The start position is the bone's world position now, and followBone then replaces it on
        // each update.
        VFX vfx = createVFX(id, bone.getWorldX(), bone.getWorldY(), flip, loops, 0, 1, false, listener);
        if (vfx != null && followBone) {
            vfx.followBone = bone;
        }
        return vfx;
    }

    /**
     * Returns null when the pool is empty or was never made; callers go on without the effect.
     * loops -1 plays until the effect is removed.
     */
    public static VFX createVFX(int id, float x, float y, boolean flip, int loops, float rotation, float scale, boolean followListener, GameObject listener) {
        // Without customVfx no skeleton animation can be built, so the call returns null as it
        // does for an empty pool.
        if (pool == null || pool.isEmpty() || BitmapCacher.customVfx == null) {
            return null;
        }
        VFX vfx = pool.pop();
        vfx.play(id, x, y, flip, loops, rotation, scale, followListener, listener);
        return vfx;
    }

    public final void play(int id, float x, float y, boolean flip, int loops, float rotation, float scale, boolean followListener, GameObject listener) {
        inPool = false;
        // A pooled effect comes back marked for removal, so the mark is reset before reuse.
        setRemove(false);
        hidden = false;
        vfxId = id;
        this.listener = listener;
        // Following needs a listener. The stored position is the baseline for the deltas that
        // update applies each frame.
        this.followListener = followListener && listener != null;
        if (this.followListener) {
            listenerX = listener.position.x;
            listenerY = listener.position.y;
        }
        // Cleared here; the bone overload sets it again after play returns.
        followBone = null;
        position.set(x, y);
        this.rotation = rotation;
        setScale(scale, scale);
        if (listener != null) {
            // The effect gets a draw order one above the listener's. With no listener, the
            // previous draw order stays.
            drawOrder = listener.drawOrder + 1;
        }
        // Built once for each pooled object and reused on later plays.
        if (animation == null) {
            animation = new SkeletonAnimation(this, BitmapCacher.customVfx);
        }
        animation.spineSkeleton.skeleton.setFlipY(flip);
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        animation.spineSkeleton.skeleton.getRootBone().setScale(scale, scale);
        animation.setAnimation(id, true, loops);
        updateBounds();
        PolygonMap.getInstance().addEntity(this);
    }

    @Override
    public void update() {
        // A bone takes priority over listener following. Example of following: a listener at (100,
        // 50) last frame and at (110, 48) now moves the effect by (10, -2).
        if (followBone != null) {
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        } else if (followListener) {
            position.x += listener.position.x - listenerX;
            position.y += listener.position.y - listenerY;
            listenerX = listener.position.x;
            listenerY = listener.position.y;
        }
        animation.update();
        updateBounds();
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Copied first in case marking for removal clears the fields, so both callbacks still get
        // the listener and the id.
        GameObject l = listener;
        int id = vfxId;
        setRemove(true);
        if (l != null) {
            l.onVFXComplete(this, id);
            l.onVFXEvent(this, id);
        }
    }

    /**
     * The owner lets the effect go: it stops reporting and leaves at the map's next removal.
     */
    @Override
    public void deallocate() {
        listener = null;
        followBone = null;
        setRemove(true);
    }

    /**
     * The map dropped the effect: it goes back to the pool for the next createVFX.
     */
    @Override
    public void onRemove() {
        // A second removal of the same effect returns here, so it is never pushed onto the pool
        // twice.
        if (inPool) return;
        inPool = true;
        listener = null;
        followBone = null;
        // With no pool, the effect is simply dropped.
        if (pool != null) {
            pool.push(this);
        }
    }
}
