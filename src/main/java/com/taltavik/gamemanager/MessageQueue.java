/*
 * A first-in, first-out queue of strings: update counts down frames for the front message and
 * paint draws only that front message, so both must run each frame for messages to advance and
 * show.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Short messages shown one after another near the top of the screen, each for a few seconds.
 */
public class MessageQueue {

    /** Frames (16 ms) each message stays up. */
    private static final int FRAMES_SHOWN = 180;

    private final ArrayList<String> messages = new ArrayList<String>();
    private int framesLeft = FRAMES_SHOWN;

    public MessageQueue() {
    }

    /** Queues a message behind the ones already waiting. */
    public void post(String message) {
        messages.add(message);
    }

    /** One frame: the message on show is dropped once its time is up. */
    public void update() {
        // The countdown stops while the queue is empty and restarts at the full count after each
        // removal, so every message gets all 180 frames.
        if (messages.size() == 0) {
            return;
        }
        framesLeft--;
        if (framesLeft <= 0) {
            messages.remove(0);
            framesLeft = FRAMES_SHOWN;
        }
    }

    /** Draws the message on show, if any. */
    public void paint(PolygonSpriteBatch batch) {
        if (messages.size() == 0) {
            return;
        }
        Bitmap.drawString(batch, messages.get(0), GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.15f);
    }
}
