/*
 * Title screen, declared as a GUIGameView whose shown title is the game's name.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Title screen (view 540).
 */
public class ViewTitle extends GUIGameView {

    public ViewTitle() {
        super("ViewTitle", 540, "Alpha Defense");
    }
}
