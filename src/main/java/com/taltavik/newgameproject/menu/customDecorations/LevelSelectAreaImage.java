package com.taltavik.newgameproject.menu.customDecorations;

/**
 * Decoration image of a level-select area. Only its static reset is used.
 */
public class LevelSelectAreaImage {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
