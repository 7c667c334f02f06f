/*
 * Slides two door bitmaps across the screen over SLIDE_FRAMES frames. The field closed runs from 0
 * to 1 while closing and from 1 to 0 while opening. setState places the doors at the start of the
 * phase, and update() steps them and moves the state on at the end. paint() turns closed into each
 * door's horizontal offset.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * Two door halves that slide in from the sides until they meet, and back out. The halves are
 * the images Images/GUI/ScreenAnim/doorLeft and doorRight stretched to half the screen.
 */
public class ScreenAnimImageDoor extends ScreenAnim {
    /** Frames one slide takes. */
    public static final int SLIDE_FRAMES = 30;

    private Bitmap leftDoor;
    private Bitmap rightDoor;
    /** 0 fully open, 1 fully closed. */
    private float closed;

    public ScreenAnimImageDoor() {
        leftDoor = new Bitmap("Images/GUI/ScreenAnim/doorLeft");
        rightDoor = new Bitmap("Images/GUI/ScreenAnim/doorRight");
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // Starting a phase puts the doors at its start point, so a phase begun mid-way begins
        // again from fully open or fully closed.
        if (state == CLOSING) {
            closed = 0;
        } else if (state == OPENING) {
            closed = 1;
        }
    }

    @Override
    public void update() {
        if (state == CLOSING) {
            // Steps by 1/30 each frame; the clamp keeps float rounding from overshooting 1, so
            // CLOSED is reached after about 30 frames.
            closed = Math.min(1, closed + 1f / SLIDE_FRAMES);
            if (closed >= 1) {
                state = CLOSED;
            }
        } else if (state == OPENING) {
            closed = Math.max(0, closed - 1f / SLIDE_FRAMES);
            if (closed <= 0) {
                state = OPEN;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Draws nothing while fully open, or after destroy() has cleared the bitmaps.
        if (closed <= 0 || leftDoor == null) {
            return;
        }
        float half = GameManager.screenWidth / 2f;
        // For example, a screen 800 wide with closed at 0.5 gives half 400 and offset 200, so the
        // left door spans -200 to 200 and the right door 600 to 1000.
        float offset = half * (1 - closed);
        Bitmap.drawStretched(batch, leftDoor, -offset, 0, half, GameManager.screenHeight, 255, 255, 255, 255);
        Bitmap.drawStretched(batch, rightDoor, half + offset, 0, half, GameManager.screenHeight, 255, 255, 255, 255);
    }

    @Override
    public void destroy() {
        // Both bitmaps are set and cleared together, so checking one covers both.
        if (leftDoor != null) {
            leftDoor.dispose();
            rightDoor.dispose();
        }
        leftDoor = null;
        rightDoor = null;
    }
}
