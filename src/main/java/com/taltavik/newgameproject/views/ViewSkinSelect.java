/*
 * Skin selection screen, declared as a GUIGameView with a fixed name, id and title.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Skin select (view 12121).
 */
public class ViewSkinSelect extends GUIGameView {

    public ViewSkinSelect() {
        super("ViewSkinSelect", 12121, "Skins");
    }
}
