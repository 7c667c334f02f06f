/*
 * One rectangle kept as a four-point polygon that every update or setBounds rewrites from the
 * bounds, so the inherited tests see a single polygon matching left, top, right and bottom. With
 * an owner, each update recomputes the bounds from the owner; without one, only setBounds changes
 * them. The size and offset setters refresh the box at once, so the shape never lags behind a
 * change.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;

/**
 * An axis-aligned box. With a width and height above 0 it is that size, centred on the owner's
 * position; otherwise it takes the owner's bounds. Without an owner it stays where setBounds put
 * it (a particle effect fills it with the area its particles cover).
 */
public class CollisionAABB extends Collision {

    private float width;
    private float height;
    /** The box is raised by this much, as the owner is drawn bounced up by it. */
    private float offsetY;
    /**
     * One array reused for the life of the box; getShape returns it directly, so callers see later
     * updates in the same array.
     */
    private final float[] shape = new float[8];

    /**
     * A box that takes the owner's bounds, or is placed by setBounds when the owner is null.
     */
    public CollisionAABB(Entity owner) {
        this(owner, 0, 0);
    }

    /** Only the size counts, not its sign: (-100, -100) is a 100 by 100 box like (100, 100). */
    public CollisionAABB(Entity owner, int width, int height) {
        super(owner);
        this.width = Math.abs(width);
        this.height = Math.abs(height);
        update();
    }

    /** Resizes the box; as in the constructor, only the size counts, not its sign. */
    public void setSize(float width, float height) {
        this.width = Math.abs(width);
        this.height = Math.abs(height);
        update();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        update();
    }

    /**
     * Places the box by hand, in world units (top is the smaller y).
     */
    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        fillShape();
    }

    /** True while the box has no area (no data yet, or a zero-sized owner). */
    public boolean isEmpty() {
        // The check uses <=, so a box of zero width or height also counts as empty.
        return right <= left || bottom <= top;
    }

    @Override
    public void update() {
        // An ownerless box keeps whatever setBounds gave it; until then its bounds are all zero,
        // so isEmpty is true.
        if (owner == null) {
            fillShape();
            return;
        }
        // A fixed size needs both sides above 0; a width of 50 with a height of 0 falls back to
        // the owner's bounds. Example: an owner at (100, 200), a 40 by 20 size and offsetY 5 give
        // left 80, right 120, top 185 and bottom 205.
        if (width > 0 && height > 0) {
            left = owner.position.x - width / 2;
            right = owner.position.x + width / 2;
            top = owner.position.y - height / 2 - offsetY;
            bottom = owner.position.y + height / 2 - offsetY;
        } else {
            left = owner.left;
            right = owner.right;
            top = owner.top - offsetY;
            bottom = owner.bottom - offsetY;
        }
        fillShape();
    }

    private void fillShape() {
        // The corners run top-left, top-right, bottom-right, bottom-left, clockwise on a y-down
        // screen; the inherited tests close the polygon back to the first corner.
        shape[0] = left;
        shape[1] = top;
        shape[2] = right;
        shape[3] = top;
        shape[4] = right;
        shape[5] = bottom;
        shape[6] = left;
        shape[7] = bottom;
    }

    @Override
    protected int getShapeCount() {
        return 1;
    }

    @Override
    protected float[] getShape(int index) {
        return shape;
    }
}
