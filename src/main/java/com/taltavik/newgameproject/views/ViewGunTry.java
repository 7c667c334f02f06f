/*
 * Gun trial screen, registered as a GUIGameView under a fixed name, id and title.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Trial of a gun before buying it (view 524).
 */
public class ViewGunTry extends GUIGameView {

    public ViewGunTry() {
        super("ViewGunTry", 524, "Try a Gun");
    }
}
