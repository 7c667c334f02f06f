/*
 * Keeps the playing cinematic in one static slot. play runs the first step at once, each pointer
 * or key press runs one more, and the press after the last step empties the slot. A new play
 * replaces the current cinematic without finishing it.
 */
package com.taltavik.gamemanager.cinematic;

/**
 * Plays one cinematic at a time. A tap (or, when debugging, a key) moves it on by one step.
 */
public class CinematicManager {

    /**
     * Null when nothing is playing; presses then do nothing.
     */
    private static Cinematic current;

    /** Starts a cinematic with its first step. */
    public static void play(Cinematic cinematic) {
        current = cinematic;
        advance();
    }

    public static void pointerPressed(int pointerId, int x, int y) {
        advance();
    }

    public static void keyPressed(int keyCode) {
        advance();
    }

    private static void advance() {
        if (current != null && !current.runNextStep()) {
            current = null;
        }
    }
}
