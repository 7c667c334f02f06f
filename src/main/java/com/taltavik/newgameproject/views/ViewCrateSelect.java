/*
 * Crate selection screen. The caller passes the id, so one class serves every crate kind.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Crate select; one view per crate kind (ids 526 to 529).
 */
public class ViewCrateSelect extends GUIGameView {

    public ViewCrateSelect(int viewId) {
        super("ViewCrateSelect", viewId, "Crates");
    }
}
