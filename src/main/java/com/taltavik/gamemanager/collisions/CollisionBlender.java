/*
 * Builds one polygon for a switch on each update, in world coordinates. With at least three blend
 * points, each point is scaled by the switch's scale, rotated by its rotation and offset by its
 * position; otherwise the switch's bounds are copied as a four-corner box. The base class reads
 * the result through getShapeCount and getShape, and computeBounds runs last so it sees the
 * polygon just written.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Switch_v2;

/**
 * A switch's polygon from its map blend points (x, y pairs relative to the switch, turned and
 * scaled with it). With fewer than three points it is the switch's bounds.
 */
public class CollisionBlender extends Collision {

    private final float[] blendPoints;
    private float[] shape;

    public CollisionBlender(Switch_v2 owner, float[] blendPoints) {
        super(owner);
        this.blendPoints = blendPoints != null ? blendPoints : new float[0];
        update();
    }

    @Override
    public void update() {
        // Without an owner the shape stays as it was; if it was never built, getShapeCount reports
        // no shapes.
        if (owner == null) {
            return;
        }
        // Six floats are three x, y pairs. The fallback box runs clockwise from the top-left
        // corner.
        if (blendPoints.length < 6) {
            if (shape == null || shape.length != 8) {
                shape = new float[8];
            }
            shape[0] = owner.left;
            shape[1] = owner.top;
            shape[2] = owner.right;
            shape[3] = owner.top;
            shape[4] = owner.right;
            shape[5] = owner.bottom;
            shape[6] = owner.left;
            shape[7] = owner.bottom;
        } else {
            // An odd trailing float is dropped by the integer division.
            int n = blendPoints.length / 2;
            if (shape == null || shape.length != n * 2) {
                shape = new float[n * 2];
            }
            double angle = Math.toRadians(owner.rotation);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Scale comes before rotation. For example, a point (10, 0) with scale 2 and rotation
            // 90 becomes (20, 0), then (0, 20), and is then offset by the position.
            for (int i = 0; i < n; i++) {
                float x = blendPoints[i * 2] * owner.getScaleX();
                float y = blendPoints[i * 2 + 1] * owner.getScaleY();
                shape[i * 2] = owner.position.x + x * cos - y * sin;
                shape[i * 2 + 1] = owner.position.y + x * sin + y * cos;
            }
        }
        computeBounds();
    }

    @Override
    protected int getShapeCount() {
        return shape == null ? 0 : 1;
    }

    @Override
    protected float[] getShape(int index) {
        return shape;
    }
}
