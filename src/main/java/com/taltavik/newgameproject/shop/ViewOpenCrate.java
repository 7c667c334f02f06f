/*
 * Declares the crate-opening screen as a GUIGameView with a fixed name, id and title.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * A crate being opened (view 525).
 */
public class ViewOpenCrate extends GUIGameView {

    public ViewOpenCrate() {
        super("ViewOpenCrate", 525, "Open Crate");
    }
}
