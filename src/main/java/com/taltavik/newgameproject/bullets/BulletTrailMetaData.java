/*
 * Holds the settings of one trail, which BitmapTrail reads on every update and draw. set clamps
 * the point count and the skip count so a trail can always be drawn, and the constructor fills the
 * fields through set. deallocate drops the references so a stored instance stops holding the
 * owner, bone and name.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;

/**
 * Describes one trail: its art name, the entity it follows, how many points it keeps, how many
 * updates pass between two recorded points, the bone it follows (null follows the owner's
 * position), its width and its alpha (0-255).
 */
public class BulletTrailMetaData {

    public String trailName;
    public Entity owner;
    public int length;
    public int skipUpdates;
    public Bone bone;
    public int width;
    public int alpha;

    /**
     * Goes through set, so fields built here get the same clamping as reused ones.
     */
    public BulletTrailMetaData(String trailName, Entity owner, int length, int skipUpdates, Bone bone, int width, int alpha) {
        set(trailName, owner, length, skipUpdates, bone, width, alpha);
    }

    public void set(String trailName, Entity owner, int length, int skipUpdates, Bone bone, int width, int alpha) {
        this.trailName = trailName;
        this.owner = owner;
        // At least two points are needed to draw a segment.
        this.length = Math.max(2, length);
        // A negative skip count would behave like 0 anyway, since BitmapTrail records a point
        // whenever skipCounter is not below it; clamping keeps the stored value meaningful.
        this.skipUpdates = Math.max(0, skipUpdates);
        this.bone = bone;
        this.width = width;
        this.alpha = alpha;
    }

    /**
     * Length, width and alpha are kept after this.
     */
    public void deallocate() {
        owner = null;
        bone = null;
        trailName = null;
    }
}
