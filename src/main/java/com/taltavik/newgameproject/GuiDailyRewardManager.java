package com.taltavik.newgameproject;

/**
 * Daily reward panel. Only its static reset is used by the present game.
 */
public class GuiDailyRewardManager {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
