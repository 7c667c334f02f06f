/*
 * Menu view 509 titled Characters, with drawing and back handling from GUIGameView.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Character select (view 509).
 */
public class ViewCharacterSelect extends GUIGameView {

    public ViewCharacterSelect() {
        super("ViewCharacterSelect", 509, "Characters");
    }
}
