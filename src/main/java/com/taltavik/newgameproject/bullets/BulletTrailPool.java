/*
 * Keeps a fixed set of BitmapTrail objects in a stack. createPool fills it, obtainTrail pops a
 * trail and calls init with the given metadata and bullet, and freeTrail clears a trail and pushes
 * it back. Until createPool has run, obtainTrail returns null and freeTrail does nothing, and
 * nothing makes the pool grow beyond POOL_SIZE.
 */
package com.taltavik.newgameproject.bullets;

import java.util.ArrayDeque;

/**
 * A fixed number of trails shared by all bullets. ScreenLoading creates the pool; bullets take a
 * trail in setup and give it back when they are recycled.
 */
public class BulletTrailPool {

    public static final int POOL_SIZE = 60;
    /**
     * Null until createPool; calling createPool again replaces the stack and forgets any trails
     * still handed out.
     */
    public static ArrayDeque<BitmapTrail> freeTrails;

    public static void createPool() {
        freeTrails = new ArrayDeque<BitmapTrail>();
        for (int i = 0; i < POOL_SIZE; i++) {
            freeTrails.push(new BitmapTrail());
        }
    }

    /**
     * Returns a trail set up for the metadata and bullet, or null when the pool is empty or was
     * never created.
     */
    public static BitmapTrail obtainTrail(BulletTrailMetaData meta, Bullet bullet) {
        if (freeTrails == null || freeTrails.isEmpty()) {
            return null;
        }
        BitmapTrail trail = freeTrails.pop();
        // The bullet becomes the trail's owner and is followed when the metadata has no bone.
        trail.init(meta, bullet);
        return trail;
    }

    public static void freeTrail(BitmapTrail trail) {
        if (trail == null || freeTrails == null) return;
        trail.deallocate();
        // The contains check walks the stack, up to 60 entries, and keeps a trail freed twice from
        // being handed out twice.
        if (!freeTrails.contains(trail)) {
            freeTrails.push(trail);
        }
    }
}
