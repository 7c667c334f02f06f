/*
 * Loads a bitmap font from a text sprite list and an image with the same base name, cutting one
 * sub-bitmap per character into a map keyed by that character as a one-character string. Each
 * glyph keeps a horizontal advance and a vertical offset, and the "B" glyph supplies lineHeight
 * and baseline. measureWidth and wrapText lay text out with the same advances the draw methods
 * use, falling back to defaultCharWidth for characters without a glyph. Every draw variant turns
 * text into glyphs through toSprites and places them left to right from x, sending tabs to fixed
 * 50-unit stops.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {
    public int defaultCharWidth;
    public Bitmap fontBitmap;
    public int lineHeight;
    public static String separator = "|";
    public DictionaryKeyValue<String, FontSprite> sprites = new DictionaryKeyValue<String, FontSprite>();

    /**
     * Font file should be "name.sprites" and "name.png" in project resource folder.
     *
     * @param name The font name that the library loader should look for
     * @throws IOException
     */
    public GameFont(String name) throws IOException {
        String dataFile = LoadResources.readTextFile(name + ".sprites");
        // First pass only counts sprite tags, so the second pass knows how many entries to parse.
        int index = 0;
        int count = 0;
        do {
            index = dataFile.indexOf("<spr", index + 1);
            if (index == -1)
                break;
            count++;
        } while (true);
        fontBitmap = new Bitmap(name + ".png");
        int foundIndex = 0;
        for (int i = 0; i < count; i++) {
            // The offset skips the eleven-character tag prefix up to the opening quote of the
            // name.
            int nameStart = dataFile.indexOf("<spr name=\"", foundIndex) + 11;
            // The closing quote is found by searching back from the x attribute.
            foundIndex = dataFile.lastIndexOf('"', dataFile.indexOf("x=", nameStart));
            String sprName = dataFile.substring(nameStart, foundIndex);
            // An empty parsed name is stored as the double-quote character; whitespace-only names
            // are skipped, so such characters measure and draw with defaultCharWidth.
            if (sprName.equals(""))
                sprName = "\"";
            else if (sprName.trim().equals(""))
                continue;
            // Attributes must appear in the order x, y, w, h, fx, fy, since each search starts
            // from the previous value; foundIndex ends at fy's closing quote, so the next tag
            // search resumes after this entry.
            int valStart = dataFile.indexOf("x=\"", nameStart) + 3;
            String val = dataFile.substring(valStart, dataFile.indexOf("\"", valStart));
            int x = Integer.parseInt(val);
            valStart = dataFile.indexOf("y=\"", valStart) + 3;
            val = dataFile.substring(valStart, dataFile.indexOf("\"", valStart));
            int y = Integer.parseInt(val);

            valStart = dataFile.indexOf("w=\"", valStart) + 3;
            val = dataFile.substring(valStart, dataFile.indexOf("\"", valStart));
            int w = Integer.parseInt(val);
            valStart = dataFile.indexOf("h=\"", valStart) + 3;
            val = dataFile.substring(valStart, dataFile.indexOf("\"", valStart));
            int h = Integer.parseInt(val);

            valStart = dataFile.indexOf("fx=\"", valStart) + 4;
            val = dataFile.substring(valStart, dataFile.indexOf("\"", valStart));
            int fx = Integer.parseInt(val);
            valStart = dataFile.indexOf("fy=\"", valStart) + 4;
            foundIndex = dataFile.indexOf("\"", valStart);
            int fy = Integer.parseInt(dataFile.substring(valStart, foundIndex));

            // Zero-sized entries get no glyph.
            if (w == 0 || h == 0)
                continue;
            FontSprite sprite = new FontSprite();
            sprite.bitmap = Bitmap.createSubBitmap(fontBitmap, x, y, w, h);
            Entity.registerBitmap(sprite.bitmap);
            sprite.bitmap.name += " > " + sprName;
            // Downscaled bitmaps get two thirds of the metrics, e.g. fx 30 becomes 20.
            if (sprite.bitmap.downscaled) {
                sprite.advanceX = fx * 2 / 3.0f;
                sprite.offsetY = fy * 2 / 3.0f;
            } else {
                sprite.advanceX = fx;
                sprite.offsetY = fy;
            }
            sprites.put(sprName, sprite);
        }

        try {
            // Falls back to the width of "B" when the lookup for "1" throws; "B" must exist,
            // because lineHeight and baseline also read it.
            defaultCharWidth = sprites.get("1").bitmap.getWidth();
        } catch (Exception e) {
            defaultCharWidth = sprites.get("B").bitmap.getWidth();
        }

        lineHeight = sprites.get("B").bitmap.getHeight();
        baseline = sprites.get("B").offsetY;
    }

    /**
     * Java runs field initializers before the constructor body, so this 0 does not overwrite the
     * value set above.
     */
    public float baseline = 0;

    /**
     * Greedy wrap per paragraph; lines keep their trailing break char. E.g. "aa bb cc" where only
     * "aa bb" fits gives "aa bb " and "cc". An empty paragraph gives one empty line, and null text
     * returns null.
     */
    public static String[] wrapText(String text, int textWidth, GameFont font, char breakChar, float scale) {
        if (text == null)
            return null;
        ArrayList<String> lines = new ArrayList<String>();
        String[] paragraphs = Utility.split(text, "\n");
        for (String paragraph : paragraphs) {
            boolean hasMore = true;
            int lineStart = 0;
            int lastBreak = -1;
            while (hasMore) {
                int nextBreak;
                // extend the line word by word until it no longer fits
                while (true) {
                    // The previous accepted break was the paragraph's last character, so this line
                    // is the final one.
                    if (lastBreak == paragraph.length() - 1) {
                        nextBreak = lastBreak;
                        hasMore = false;
                        break;
                    }
                    // With no further break char, the candidate runs to the paragraph's end.
                    nextBreak = paragraph.indexOf(breakChar, lastBreak + 1);
                    if (nextBreak == -1)
                        nextBreak = paragraph.length() - 1;
                    // The width is measured without the break character that ends the candidate
                    // line; the paragraph's last word has none. A line's first word stays on it
                    // however wide it is.
                    int end = paragraph.charAt(nextBreak) == breakChar ? nextBreak : nextBreak + 1;
                    if (lastBreak != -1 && (int) (font.measureWidth(paragraph.substring(lineStart, end)) * scale) > textWidth)
                        break;
                    lastBreak = nextBreak;
                }
                // Moves past the break char so the line includes it; lastBreak then takes the
                // break that did not fit, so that word opens the next line already accepted.
                lastBreak++;
                lines.add(paragraph.substring(lineStart, lastBreak));
                lineStart = lastBreak;
                lastBreak = nextBreak;
            }
        }
        return (String[]) lines.toArray();
    }

    public int measureWidth(String text) {
        // The int accumulator truncates after each add, e.g. two advances of 20.67 sum to 40, not
        // 41.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            FontSprite sprite = sprites.get(String.valueOf(text.charAt(i)));
            if (sprite == null) {
                width += defaultCharWidth;
            } else {
                width += sprite.advanceX;
            }
        }
        return width;
    }

    public void dispose() {
        // sprites is nulled at the end, so a second call does nothing.
        if (sprites != null) {
            Iterator<String> i = sprites.keys();
            while (i.hasNext()) {
                FontSprite sprite = sprites.get(i.next());
                sprite.bitmap.dispose();
                sprite.bitmap = null;
            }
            fontBitmap.dispose();
            sprites.clear();
            sprites = null;
        }
    }

    public FontSprite[] toSprites(String text) {
        FontSprite[] temp = new FontSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            temp[i] = sprites.get(String.valueOf(text.charAt(i)));
            // Tab gets the TAB sentinel even if the font has a glyph for it; other missing
            // characters stay null.
            if (text.charAt(i) == '\t')
                temp[i] = FontSprite.TAB;
        }
        return temp;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void draw(String text, PolygonSpriteBatch batch, float x, float y) {
        drawColor(text, batch, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawColor(String text, PolygonSpriteBatch batch, int x, int y, int red, int green, int blue, int alpha) {
        drawColorScaledXY(text, batch, x, y, red, green, blue, alpha, 1.0f, 1.0f);
    }

    public void drawColorScaled(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale) {
        drawColorScaledXY(text, batch, x, y, red, green, blue, alpha, scale, scale);
    }

    public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawColorScaled(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawScaledXY(PolygonSpriteBatch batch, String text, float x, float y, float scaleX, float scaleY) {
        drawColorScaledXY(text, batch, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawColorScaledXY(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY) {
        FontSprite sprs[] = toSprites(text);
        int tabCount = 0;
        float widthCount = 0f;
        for (int i = 0; i < sprs.length; i++) {
            // Missing glyphs advance by the scaled default width and draw nothing.
            if (sprs[i] == null) {
                widthCount += defaultCharWidth * scaleX;
                continue;
            } else if (sprs[i] == FontSprite.TAB) {
                tabCount++;
                // Assigned, not added: the nth tab jumps to n*50 from x, unscaled, whatever came
                // before it.
                widthCount = tabCount * 50;
            } else {
                // Vertical placement is the glyph offset minus the baseline, both scaled by
                // scaleY.
                Bitmap.drawBitmapTinted(batch, sprs[i].bitmap, x + widthCount, y + (sprs[i].offsetY * scaleY) - baseline * scaleY, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, scaleX, scaleY);
                widthCount += sprs[i].advanceX * scaleX;
            }
        }
    }

    /**
     * colorRanges holds groups of six values: first index, last index, red, green, blue, alpha.
     */
    public void drawWithColorRanges(String text, PolygonSpriteBatch batch, float x, float y, int[] colorRanges, float scaleX, float scaleY) {
        FontSprite sprs[] = toSprites(text);
        int tabCount = 0;
        float widthCount = 0f;
        int rangeIndex = 0;
        for (int i = 0; i < sprs.length; i++) {
            if (sprs[i] == null) {
                widthCount += defaultCharWidth * scaleX;
                continue;
            }
            int red;
            int green;
            int blue;
            int alpha;
            // Ranges must be in ascending order. E.g. {0,2,255,0,0,255, 5,6,0,255,0,255} makes
            // characters 0-2 red, 3-4 white and 5-6 green.
            if (i >= colorRanges[rangeIndex] && i <= colorRanges[rangeIndex + 1]) {
                red = colorRanges[2 + rangeIndex];
                green = colorRanges[3 + rangeIndex];
                blue = colorRanges[4 + rangeIndex];
                alpha = colorRanges[5 + rangeIndex];
                // Moves to the next group of six once its last index is drawn, if a full group
                // follows.
                if (i == colorRanges[rangeIndex + 1] && colorRanges.length > 3 + rangeIndex + 3)
                    rangeIndex += 3 + 3;
            } else {
                // Characters outside the current range are drawn opaque white.
                red = 255;
                green = 255;
                blue = 255;
                alpha = 255;
            }
            if (sprs[i] == FontSprite.TAB) {
                tabCount++;
                widthCount = tabCount * 50;
            } else {

                Bitmap.drawBitmapTinted(batch, sprs[i].bitmap, x + widthCount, y + (sprs[i].offsetY * scaleY) - baseline * scaleY, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, scaleX, scaleY);
                widthCount += sprs[i].advanceX * scaleX;
            }
        }
    }

    public void drawRotated(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale, float pivotX, float pivotY, float rotation) {
        // The rotation center is the pivot offset from the text's start point.
        float angle = -rotation;
        float centerX = pivotX + x;
        float centerY = pivotY + y;

        FontSprite sprs[] = toSprites(text);
        int tabCount = 0;
        float widthCount = 0f;
        for (int i = 0; i < sprs.length; i++) {
            if (sprs[i] == null) {
                widthCount += defaultCharWidth * scale;
                continue;
            } else if (sprs[i] == FontSprite.TAB) {
                tabCount++;
                widthCount = tabCount * 50;
            } else {
                // Glyph position relative to the center before rotation, laid out as in
                // drawColorScaledXY.
                float unrotatedX = x + widthCount - centerX;
                float unrotatedY = y + (sprs[i].offsetY * scale) - baseline * scale - centerY;
                float rx = Utility.cos(angle) * unrotatedX - Utility.sin(angle) * unrotatedY;
                float ry = Utility.sin(angle) * unrotatedX + Utility.cos(angle) * unrotatedY;
                // The rotated offset is added back to the center, and each glyph is also turned by
                // the same rotation about its pivot.
                Bitmap.drawBitmapTinted(batch, sprs[i].bitmap, (int) (rx + centerX), (int) (ry + centerY), -1, -1, -1, -1, red, green, blue, alpha, pivotX, pivotY, -angle, scale, scale);
                widthCount += sprs[i].advanceX * scale;
            }
        }

    }
}
