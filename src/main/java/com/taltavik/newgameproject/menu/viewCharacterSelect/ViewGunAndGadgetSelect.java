package com.taltavik.newgameproject.menu.viewCharacterSelect;

/**
 * Gun and gadget picker of the character select. Only its static reset is used.
 */
public class ViewGunAndGadgetSelect {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
