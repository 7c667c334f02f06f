/*
 * Credits screen as a GUIGameView with a fixed id, plus an empty static reset hook.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The credits (view 502), shown after the last level.
 */
public class ViewCredits extends GUIGameView {

    public ViewCredits() {
        super("ViewCredits", 502, "Credits");
    }

    /** The credits keep nothing between runs. */
    public static void resetStatics() {
    }
}
