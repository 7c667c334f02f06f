/*
 * Base of the screen transitions: a subclass moves the state field through its four constants in
 * update() and draws in paint(). setState lets the owner start a phase or move on from CLOSED.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A screen transition in four states: 0 closing, 1 closed, 2 opening, 3 open (done). update()
 * moves 0 to 1 and 2 to 3 when the motion ends; the owner moves 1 to 2.
 */
public abstract class ScreenAnim {
    public static final int CLOSING = 0;
    public static final int CLOSED = 1;
    public static final int OPENING = 2;
    public static final int OPEN = 3;

    /**
     * One of CLOSING, CLOSED, OPENING or OPEN; no other value is checked for.
     */
    protected int state;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public abstract void update();

    public abstract void paint(PolygonSpriteBatch batch);

    /** Releases what the transition holds. */
    public abstract void destroy();
}
