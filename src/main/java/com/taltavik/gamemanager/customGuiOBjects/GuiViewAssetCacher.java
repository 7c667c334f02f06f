package com.taltavik.gamemanager.customGuiOBjects;

import c.b.a.g_2;
import c.b.a.s.Texture;
import c.b.a.v.a.a.c_2;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;

/**
 * GUI assets that many views share, loaded once at start: the speech-bubble frame and the font
 * written into it.
 */
public class GuiViewAssetCacher {

    public static c_2 speechBubble;
    public static GameFont font;

    /**
     * Runs after Game has loaded its fonts: the bubble text uses the primary font.
     */
    public static void cacheAssets() {
        font = Game.primaryFont;
        speechBubble = new c_2(new Texture(g_2.e.a("Images/GUI/speechBubble.png")));
    }

    public static void resetStatics() {
        speechBubble = null;
        font = null;
    }
}
