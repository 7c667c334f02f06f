/*
 * Wraps a SpineSkeleton as an Animation for an entity. The constructors build the skeleton or take
 * one that is given. setAnimation passes requests on unless the same animation is already playing,
 * update moves the skeleton to the owner and then steps it, and the size getters measure its
 * world-space bounds.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity's Spine skeleton. The owner hears the animation's completions and events. Each update
 * places the skeleton at the owner's position and advances it.
 */
public class SkeletonAnimation extends Animation {

    public SkeletonAnimation(Entity owner, SkeletonResources resources) {
        this(owner, new SpineSkeleton(owner, resources));
    }

    /** sendEvents false keeps the skeleton's event keys from the owner. */
    public SkeletonAnimation(Entity owner, SkeletonResources resources, boolean sendEvents) {
        this(owner, new SpineSkeleton(owner, resources, sendEvents));
    }

    public SkeletonAnimation(Entity owner, SpineSkeleton spineSkeleton) {
        super(owner);
        this.spineSkeleton = spineSkeleton;
    }

    @Override
    public void setAnimation(int animId, boolean restart, int loops) {
        // Without restart, asking again for the animation that is still playing does nothing, so a
        // per-frame call keeps it running instead of starting it over.
        if (!restart && animId == currentAnimation && spineSkeleton.isPlaying()) return;
        currentAnimation = animId;
        spineSkeleton.setAnimation(animId, loops);
    }

    @Override
    public void update() {
        // With no owner the skeleton keeps its last position but still advances.
        if (owner != null) spineSkeleton.skeleton.setPosition(owner.position.x, owner.position.y);
        spineSkeleton.update();
    }

    @Override
    public void setLoopCount(int loops) {
        spineSkeleton.setLoopCount(loops);
    }

    /** Width of the visible bounding boxes, or of the bones' spread when there are none. */
    @Override
    public float getWidth() {
        float[] bounds = bounds();
        return bounds[2] - bounds[0];
    }

    @Override
    public float getHeight() {
        float[] bounds = bounds();
        return bounds[3] - bounds[1];
    }

    /** minX, minY, maxX, maxY in world space. */
    private float[] bounds() {
        // Starts inverted so the first point included sets both the minimum and the maximum.
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Array<Slot> slots = spineSkeleton.skeleton.getSlots();
        // One buffer serves every slot and is replaced only when a box needs more vertex floats.
        float[] vertices = new float[0];
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            if (!(slot.getAttachment() instanceof BoundingBoxAttachment)) continue;
            BoundingBoxAttachment box = (BoundingBoxAttachment) slot.getAttachment();
            if (vertices.length < box.getWorldVerticesLength()) vertices = new float[box.getWorldVerticesLength()];
            box.computeWorldVertices(slot, 0, box.getWorldVerticesLength(), vertices, 0, 2);
            // Vertices come as x, y pairs; for example points (2, 3) and (5, -1) give bounds 2,
            // -1, 5, 3, so a width of 3 and a height of 4.
            for (int v = 0; v + 1 < box.getWorldVerticesLength(); v += 2) include(bounds, vertices[v], vertices[v + 1]);
        }
        // Bounds still inverted means no bounding box was found, so bone positions are used
        // instead; with no bones either, they stay inverted and getWidth() returns negative
        // infinity.
        if (bounds[0] > bounds[2]) {
            Array<Bone> bones = spineSkeleton.skeleton.getBones();
            for (int i = 0; i < bones.size; i++) include(bounds, bones.get(i).getWorldX(), bones.get(i).getWorldY());
        }
        return bounds;
    }

    private static void include(float[] bounds, float x, float y) {
        bounds[0] = Math.min(bounds[0], x);
        bounds[1] = Math.min(bounds[1], y);
        bounds[2] = Math.max(bounds[2], x);
        bounds[3] = Math.max(bounds[3], y);
    }
}
