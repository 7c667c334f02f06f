/*
 * Main menu view 508 titled Menu; building it sets isInitialized, which stays true until
 * resetStatics clears it for a new run.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The main menu (view 508).
 */
public class ViewMenu extends GUIGameView {
    /** True once the menu was built in this run. */
    public static boolean isInitialized = false;

    public ViewMenu() {
        super("ViewMenu", 508, "Menu");
        isInitialized = true;
    }

    public static void resetStatics() {
        isInitialized = false;
    }
}
