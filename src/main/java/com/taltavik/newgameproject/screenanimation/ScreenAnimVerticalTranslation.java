package com.taltavik.newgameproject.screenanimation;

/**
 * Screen transition that slides vertically. Only its static reset is used.
 */
public class ScreenAnimVerticalTranslation {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
