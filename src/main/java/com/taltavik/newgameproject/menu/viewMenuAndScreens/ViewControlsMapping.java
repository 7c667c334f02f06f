/*
 * Menu view 523 titled Controls; it only draws that title and uses GUIGameView's back handling.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Mapping of keys and gamepad buttons to game actions (view 523).
 */
public class ViewControlsMapping extends GUIGameView {

    public ViewControlsMapping() {
        super("ViewControlsMapping", 523, "Controls");
    }
}
