/*
 * Holds a line of text and the font to draw it with. paint() centres the text on the given point,
 * and releaseResources() drops both references.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;

/**
 * A tip line shown while a level loads.
 */
public class TipMessage {
    private String text;
    private GameFont font;

    public TipMessage(String text, GameFont font) {
        this.text = text;
        this.font = font;
    }

    /** Draws the tip centred on (x, y). */
    public void paint(PolygonSpriteBatch batch, float x, float y) {
        // Draws nothing after releaseResources() or when built with a null text or font.
        if (text != null && font != null) {
            font.draw(text, batch, x - font.measureWidth(text) / 2f, y - font.getLineHeight() / 2f);
        }
    }

    /** Drops the text and the font (the font is shared, so it is not disposed). */
    public void releaseResources() {
        text = null;
        font = null;
    }
}
