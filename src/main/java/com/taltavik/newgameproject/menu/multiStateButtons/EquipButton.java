package com.taltavik.newgameproject.menu.multiStateButtons;

/**
 * Equip / equipped button of the armoury. Only its static reset is used.
 */
public class EquipButton {

    /**
     * Called by StaticInitializer when the game (re)starts. This class keeps no static state
     * between runs, so there is nothing to clear.
     */
    public static void resetStatics() {
    }
}
