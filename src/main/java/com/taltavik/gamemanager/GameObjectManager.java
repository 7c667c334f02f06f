package com.taltavik.gamemanager;

/**
 * Game-object bookkeeping of the original engine. Only its static reset is used by the game.
 */
public class GameObjectManager {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state, so
     * there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
