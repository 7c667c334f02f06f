/*
 * Counts each report, always writes it to standard error, and also passes it to Debug.log.
 */
package com.taltavik.debug;

/** Reports an error in the game's data or state; the game carries on after it. */
public class GameError {

    /** How many errors were reported. */
    public static int count;

    public static void showError(String message) {
        count++;
        System.err.println("[game error] " + message);
        Debug.log("GameError: " + message);
    }
}
