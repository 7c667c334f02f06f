package com.taltavik.newgameproject.menu.LevelSelect;

/**
 * One area of the old level-select menu. Only its static reset is used.
 */
public class LevelSelectArea {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
