/*
 * A mutable 2D vector with public float components; normalize divides both components by the
 * length in place, so (3, 4) becomes (0.6, 0.8).
 */
package com.taltavik.gamemanager;

/**
 * A direction or offset with float components.
 */
public class Vector2 {

    public float x;
    public float y;

    public Vector2() {
    }

    /**
     * Scales this vector to length 1. A zero vector stays zero. Returns this vector.
     */
    public Vector2 normalize() {
        float length = (float) Math.sqrt(x * x + y * y);
        if (length != 0) {
            x /= length;
            y /= length;
        }
        return this;
    }
}
