/*
 * Holds a block of wrapped text as an array of positioned lines and draws it with a GameFont. The
 * constructors lay the text out through TextLine, measure the height from the line count, then lay
 * it out again with that height. setText and setTextWithAlignment later rebuild the lines from the
 * stored settings. draw adds each line's offset to the given point, so that point is the box's
 * centre in centered mode and its corner otherwise.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

public class TextBox {
    public int width;
    public int height;
    public final int lineSpacing;
    public TextLine[] lines;
    public boolean disposing = false;
    public String[] highlightWords;
    public Color[] highlightStyles;
    public GameFont font;
    public float scale;
    public final int verticalAlign;
    public final int horizontalAlign;
    /**
     * True selects TextLine.buildCenteredLines and false selects buildOffsetLines. The first
     * constructor never changes it, so it stays true there.
     */
    public boolean centered = true;

    public TextBox(GameFont font, int width, String text, int horizontalAlign, int verticalAlign, float scale, int lineSpacing, String[] highlightWords, Color[] highlightStyles){
        this.font = font;
        this.width = width;
        this.scale = scale;
        this.highlightWords = highlightWords;
        this.highlightStyles = highlightStyles;
        // height is still 0 on this first pass, so any vertical offsets produced here are replaced
        // by the second pass.
        this.lines = TextLine.buildCenteredLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
        // Scale applies to both the line height and the spacing. For example, 3 lines with font
        // height 20, spacing 4 and scale 1.5 give 3 * 24 * 1.5 = 108.
        this.height = (int) (this.lines.length * (font.getLineHeight() + lineSpacing) * scale);
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.lineSpacing = lineSpacing;
        setText(text); // laid out again, now with the height
    }

    public TextBox(GameFont font,int width, String text, int horizontalAlign, int verticalAlign, float scale, int lineSpacing, String[] highlightWords, Color[] highlightStyles, boolean centered){
        this.font = font;
        this.width = width;
        this.scale = scale;
        this.highlightWords = highlightWords;
        this.highlightStyles = highlightStyles;
        this.centered = centered;
        if(centered) this.lines = TextLine.buildCenteredLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
        else this.lines = TextLine.buildOffsetLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
        this.height = (int) (this.lines.length * (font.getLineHeight() + lineSpacing) * scale);
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.lineSpacing = lineSpacing;
        setTextWithAlignment(text); // laid out again, now with the height
    }

    /**
     * The flag turns a nested call into a no-op. The font is disposed too, so the box acts as
     * owner of the font it was given. Afterwards lines is null, and draw would fail on it.
     */
    public void dispose() {
        if (disposing)
            return;
        disposing = true;
        highlightStyles = null;
        highlightWords = null;
        if (font != null)
            font.dispose();
        font = null;
        lines = null;
        disposing = false;
    }

    /**
     * Always uses the centered layout, whatever centered holds. setTextWithAlignment is the one
     * that follows the flag.
     */
    public void setText(String text) {
        this.lines = TextLine.buildCenteredLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
    }

    public void setTextWithAlignment(String text){
        if(centered) this.lines = TextLine.buildCenteredLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
        else this.lines = TextLine.buildOffsetLines(text,font,width,height,horizontalAlign,verticalAlign,lineSpacing,scale,highlightWords,highlightStyles);
    }

    public TextLine[] getLines() {
        return lines;
    }

    public float getScale(){
        return  scale;
    }

    /**
     * The scale argument is multiplied into the glyph scale only. The offsets were computed at
     * this.scale, so another value resizes glyphs without moving the lines. r, g, b and a colour
     * only the lines that have no highlight.
     */
    public void draw(PolygonSpriteBatch batch, float x, float y, float scale, int r, int g, int b, int a) {
        for (int i = 0, n = lines.length; i < n; i++) {
            if (lines[i].highlightRanges == null)
                font.drawColorScaled(lines[i].text, batch, x + lines[i].offsetX, y + lines[i].offsetY, r, g, b, a, scale * this.scale);
            else
                font.drawWithColorRanges(lines[i].text, batch, x + lines[i].offsetX, y + lines[i].offsetY, lines[i].highlightRanges, scale * this.scale, scale * this.scale);

        }
        if (Debug.debugDraw) {
            if (!centered) {
                Bitmap.drawRect(batch, x ,y , width, height, 195, 195, 195, 150);
                Bitmap.drawPoint(batch, x,y);
            } else {
                Bitmap.drawRect(batch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
                Bitmap.drawPoint(batch, x ,y );
            }
            // The label goes at the corner of the centred rectangle even when the box is not
            // centred.
            Bitmap.drawString(batch, "TextBox", x - width / 2, y - height / 2);

        }
    }

}
