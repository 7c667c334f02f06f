/*
 * Keeps shared GUI assets in static fields that stay null until cacheAssets runs. resetStatics
 * clears them, so a later cacheAssets call loads them again.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;

/**
 * GUI assets that many views share, loaded once at start: the speech-bubble frame and the font
 * written into it.
 */
public class GuiViewAssetCacher {

    public static NinePatchDrawable speechBubble;
    public static GameFont font;

    /**
     * Runs after Game has loaded its fonts: the bubble text uses the primary font.
     */
    public static void cacheAssets() {
        font = Game.primaryFont;
        // Each call loads a new texture from the internal file.
        speechBubble = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("Images/GUI/speechBubble.png"))));
    }

    public static void resetStatics() {
        speechBubble = null;
        font = null;
    }
}
