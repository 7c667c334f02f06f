/*
 * Holds one global flag for key or gamepad selection and clears it at start-up.
 */
package com.taltavik.gamemanager;

/**
 * The key/gamepad selection cursor over screen buttons. It is on while a screen is open and
 * switched off when play returns to the level.
 */
public class Selector {

    /** True while a screen's buttons are being selected with keys or a gamepad. */
    public static boolean active;

    /** Called once at start: no screen is open yet, so the cursor is off. */
    public static void initialize() {
        active = false;
    }
}
