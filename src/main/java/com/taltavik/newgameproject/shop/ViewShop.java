/*
 * Shop screen as a GUIGameView. The caller passes the id, so one class serves several shop pages.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The shop. Its id tells the page it opens on (515, 517, 518; 519 in promo builds).
 */
public class ViewShop extends GUIGameView {

    public ViewShop(int viewId) {
        super("ViewShop", viewId, "Shop");
    }

    /** The shop keeps nothing between runs. */
    public static void resetStatics() {
    }
}
