/*
 * Help screen registered as a GUIGameView with a fixed name, id and title.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * How to play (view 504).
 */
public class ViewHelp extends GUIGameView {

    public ViewHelp() {
        super("ViewHelp", 504, "Help");
    }
}
