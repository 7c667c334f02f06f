package com.taltavik.newgameproject.menu.buttons;

/**
 * Shop category tab. Only its static reset is used.
 */
public class ShopCategoriesButton {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
