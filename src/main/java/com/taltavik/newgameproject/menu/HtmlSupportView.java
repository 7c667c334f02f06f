/*
 * Menu view 530 titled Support; drawing and back handling come from GUIGameView.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The support page (view 530).
 */
public class HtmlSupportView extends GUIGameView {

    public HtmlSupportView() {
        super("HtmlSupportView", 530, "Support");
    }
}
