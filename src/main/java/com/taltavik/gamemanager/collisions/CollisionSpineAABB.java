/*
 * Replaces each skeleton box polygon with the four corners of its bounds, so every test uses an
 * axis-aligned rectangle. Those rectangles live in a list that grows to the largest box count
 * seen. The CollisionSpine constructor already calls the overridden update before this class's
 * fields are set, so this constructor sets the owner and collisionData and then calls update
 * again. isIntersecting checks the overall bounds first, then each rectangle, recording every box
 * that touched.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Skeleton;

/**
 * The bounding boxes of an entity's skeleton, each tested as its axis-aligned box. The boxes are
 * named in collisionData, which also lists the boxes that touched something since the last
 * update. A skeleton without bounding boxes falls back to the owner's bounds.
 */
public class CollisionSpineAABB extends CollisionSpine {

    private final ArrayList<float[]> rects = new ArrayList<>();
    private final float[] ownerRect = new float[8];

    public CollisionSpineAABB(Skeleton skeleton, Entity owner) {
        super(skeleton);
        this.owner = owner;
        collisionData = new CollisionData();
        // Only the boxes visible at construction get names here.
        for (int i = 0; i < activeBoxes.size(); i++) {
            collisionData.names.add(activeBoxes.get(i).name);
            collisionData.boxes.add(activeBoxes.get(i));
        }
        update();
    }

    @Override
    public void update() {
        super.update();
        if (rects == null) {
            // Called from the CollisionSpine constructor, before this object's fields exist.
            return;
        }
        if (collisionData != null) {
            // Cleared on every update, so the list holds only touches found since then.
            collisionData.collidingWith.clear();
        }
        // The list grows but never shrinks; getShapeCount caps the count at the number of visible
        // boxes.
        while (rects.size() < activeBoxes.size()) {
            rects.add(new float[8]);
        }
        for (int i = 0; i < activeBoxes.size(); i++) {
            Box box = activeBoxes.get(i);
            fillRect(rects.get(i), box.left, box.top, box.right, box.bottom);
        }
        computeBounds();
        // With no boxes, the owner's bounds replace both the shape and the bounds that
        // computeBounds just set.
        if (activeBoxes.size() == 0 && owner != null) {
            fillRect(ownerRect, owner.left, owner.top, owner.right, owner.bottom);
            left = owner.left;
            right = owner.right;
            top = owner.top;
            bottom = owner.bottom;
        }
    }

    /**
     * True when any box touches the other shape; every touching box is added to
     * collisionData.collidingWith.
     */
    @Override
    public boolean isIntersecting(Collision other) {
        if (other == null || !boundsOverlap(other)) {
            return false;
        }
        if (activeBoxes.size() == 0) {
            return intersectsShape(ownerRect, other);
        }
        boolean hit = false;
        for (int i = 0; i < activeBoxes.size(); i++) {
            if (intersectsShape(rects.get(i), other)) {
                hit = true;
                // The contains check keeps a box listed once when several shapes touch it in the
                // same pass.
                if (!collisionData.collidingWith.contains(activeBoxes.get(i))) {
                    collisionData.collidingWith.add(activeBoxes.get(i));
                }
            }
        }
        return hit;
    }

    @Override
    protected int getShapeCount() {
        // rects is null only while the superclass constructor runs, so no shapes are reported
        // then.
        if (rects == null) return 0;
        // With no boxes and no owner this gives min(size, 0) = 0.
        return activeBoxes.size() == 0 && owner != null ? 1 : Math.min(rects.size(), activeBoxes.size());
    }

    @Override
    protected float[] getShape(int index) {
        return activeBoxes.size() == 0 ? ownerRect : rects.get(index);
    }

    /**
     * Corners run clockwise from top-left: left-top, right-top, right-bottom, left-bottom.
     */
    private static void fillRect(float[] rect, float left, float top, float right, float bottom) {
        rect[0] = left;
        rect[1] = top;
        rect[2] = right;
        rect[3] = top;
        rect[4] = right;
        rect[5] = bottom;
        rect[6] = left;
        rect[7] = bottom;
    }
}
