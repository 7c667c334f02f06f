/*
 * A mutable triple of public floats; the two-argument constructor and set(x, y) leave z as it was,
 * while the copy constructor and set(Point) copy all three.
 */
package com.taltavik.gamemanager;

/**
 * A position in world or screen units. z is the depth, used by a few entities only.
 */
public class Point {

    /**
     * The "no offset" point, passed where a camera offset is expected. Never write to it.
     */
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A copy: later changes to the source do not show up here.
     */
    public Point(Point source) {
        set(source);
    }

    /**
     * Copies x, y and z from the source.
     */
    public void set(Point source) {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    /**
     * z is left as it was, so a point reused for 2D values can keep an old depth.
     */
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Teardown call of the owners. A point holds no resources, so it only resets itself to the
     * origin; the owner drops its reference afterwards.
     */
    public void deallocate() {
        x = 0;
        y = 0;
        z = 0;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
