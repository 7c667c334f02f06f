/*
 * Tracks up to ten pointers from press, move and release calls, and update turns their positions
 * into movement per step; paint draws debug lines. A pointer number outside 0 to 9 is ignored by
 * every call.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Follows the pointers for gestures: where each went down, where it is now, and how far it moved
 * since the last update. Pointers 0 to 9 are followed.
 */
public class MyGesture {

    public static final int MAX_POINTERS = 10;

    public final boolean[] down = new boolean[MAX_POINTERS];
    public final int[] startX = new int[MAX_POINTERS], startY = new int[MAX_POINTERS];
    public final int[] x = new int[MAX_POINTERS], y = new int[MAX_POINTERS];
    private final int[] lastX = new int[MAX_POINTERS], lastY = new int[MAX_POINTERS];
    /** Movement of each pointer during the last step. */
    public final int[] deltaX = new int[MAX_POINTERS], deltaY = new int[MAX_POINTERS];
    /**
     * Set on press so the next move records the start point instead of measuring movement from an
     * old position.
     */
    private final boolean[] justPressed = new boolean[MAX_POINTERS];

    public void pointerPressed(int pointer) {
        if (pointer < 0 || pointer >= MAX_POINTERS)
            return;
        down[pointer] = true;
        justPressed[pointer] = true;
    }

    /** The first move after a press also sets where the pointer went down. */
    public void pointerMoved(int pointer, int px, int py) {
        if (pointer < 0 || pointer >= MAX_POINTERS)
            return;
        if (justPressed[pointer]) {
            startX[pointer] = lastX[pointer] = px;
            startY[pointer] = lastY[pointer] = py;
            justPressed[pointer] = false;
        }
        x[pointer] = px;
        y[pointer] = py;
    }

    public void pointerReleased(int pointer) {
        if (pointer < 0 || pointer >= MAX_POINTERS)
            return;
        down[pointer] = false;
    }

    /** Once per step: works out each pointer's movement; reset forgets every pointer. */
    public void update(boolean reset) {
        for (int i = 0; i < MAX_POINTERS; i++) {
            // Cleared before the deltas are worked out, so a reset step reports no movement for
            // any pointer.
            if (reset)
                down[i] = false;
            // A pointer at (100, 50) that moves to (110, 55) before this call gets delta (10, 5);
            // an unpressed or reset pointer gets 0.
            deltaX[i] = down[i] ? x[i] - lastX[i] : 0;
            deltaY[i] = down[i] ? y[i] - lastY[i] : 0;
            // Copied every step, so the next delta measures only movement made after this call.
            lastX[i] = x[i];
            lastY[i] = y[i];
        }
    }

    /** Debug view: a line from where each pressed pointer went down to where it is. */
    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < MAX_POINTERS; i++) {
            if (down[i])
                Bitmap.drawLine(batch, startX[i], startY[i], x[i], y[i], 2, 255, 255, 0, 255);
        }
    }
}
