/*
 * Stores a rectangle as its four edges and converts between edges and position plus size; every
 * instance takes its id from one shared counter.
 */
package com.taltavik.gamemanager;

/**
 * An axis-aligned rectangle given by its edges; top is the smaller y. Each rect gets a distinct
 * id, so code that is handed one can tell which rect it is.
 */
public class Rect {

    /**
     * Shared by all rects and raised by each construction, so the first rect gets id 1 and later
     * ones count up from there.
     */
    private static int nextId = 1;

    public final int id;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Rect() {
        id = nextId++;
    }

    public Rect(float x, float y, float width, float height) {
        this();
        set(x, y, width, height);
    }

    /**
     * Keeps edges, not size: set(10, 20, 30, 40) gives left 10, top 20, right 40 and bottom 60,
     * and getCenterX() is then 25.
     */
    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * Teardown call of the owners: the rect shrinks to nothing at the origin.
     */
    public void dispose() {
        set(0, 0, 0, 0);
    }
}
