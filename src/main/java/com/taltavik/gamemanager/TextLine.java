/*
 * Splits text into wrapped lines and gives each line an offset and optional highlight data for
 * TextBox to draw. The two static builders share the wrapping and highlight steps and differ only
 * in where the offsets start. buildCenteredLines measures from the box centre and buildOffsetLines
 * from its corner. Horizontal codes 0, 1 and 2 and vertical codes 3, 4 and 5 choose the alignment.
 * Any other value leaves that offset at 0.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine {
    /**
     * Null means the line is drawn in one plain colour. Otherwise it holds six ints as laid out in
     * the builders.
     */
    public int[] highlightRanges = null;

    public String text;

    public int offsetX;
    public int offsetY;

    /**
     * Produces one TextLine for each line returned by GameFont.wrapText at this width and scale,
     * with offsets relative to the box centre. height matters only for vertical codes 3 and 5;
     * code 4 uses the line count alone.
     */
    public static TextLine[] buildCenteredLines(String text, GameFont font, int width, int height, int horizontalAlign, int verticalAlign, int lineSpacing, float scale, String[] highlightWords, Color[] highlightStyles) {
        String[] lines = GameFont.wrapText(text, width, font, ' ',scale);
        TextLine[] toReturn = new TextLine[lines.length];
        for (int i = 0; i < lines.length; i++) {
            toReturn[i] = new TextLine();
            toReturn[i].text = lines[i];

            // A line keeps only the last listed word found in it, and only the first occurrence of
            // that word. highlightStyles must be at least as long as highlightWords. Layout:
            // start, exclusive end, then the style's r, g, b and a, each times 255 and
            // truncated, so 0.5 becomes 127.
            if (highlightWords != null) {
                for (int ii = 0; ii < highlightWords.length; ii++) {
                    if (toReturn[i].text.contains(highlightWords[ii])) {
                        int[] ranges = new int[6];

                        ranges[0] = toReturn[i].text.indexOf(highlightWords[ii]);
                        ranges[1] = ranges[0] + highlightWords[ii].length();

                        ranges[2] = (int) (highlightStyles[ii].r * 255);
                        ranges[3] = (int) (highlightStyles[ii].g * 255);
                        ranges[4] = (int) (highlightStyles[ii].b * 255);
                        ranges[5] = (int) (highlightStyles[ii].a * 255);

                        toReturn[i].highlightRanges = ranges;

                    }
                }
            }

            // Code 2 starts the line at the box's left edge, code 1 centres the line on the
            // origin, and code 0 ends the line at the right edge.
            switch (horizontalAlign) {
                case 2:
                    toReturn[i].offsetX = -width / 2;
                    break;
                case 1:
                    toReturn[i].offsetX = (int) -(font.measureWidth(toReturn[i].text) / 2 * scale);
                    break;

                case 0:
                    toReturn[i].offsetX = width / 2 - (int) (font.measureWidth(toReturn[i].text) * scale);
                    break;
            }

            // Each line moves by one step: the scaled line height, truncated, plus lineSpacing.
            // For example, height 20, scale 1.5 and spacing 4 give a step of 34. For 3 lines, code
            // 4 gives -51, -17 and 17. Code 3 starts at -height/2, and code 5 ends the block at
            // height/2.
            switch (verticalAlign) {
                case 5:
                    toReturn[i].offsetY = height / 2 - (lines.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing);
                    break;

                case 4:
                    toReturn[i].offsetY = -lines.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2 + (((int) (font.getLineHeight() * scale) + lineSpacing)) * i;
                    break;

                case 3:
                    toReturn[i].offsetY = -height / 2 + (((int) (font.getLineHeight() * scale) + lineSpacing)) * i;
                    break;

            }

        }

        return toReturn;
    }
    /**
     * Same as buildCenteredLines except that offsets run from the box's corner, from 0 to width
     * across and from 0 to height on the vertical axis.
     */
    public static TextLine[] buildOffsetLines(String text, GameFont font, int width, int height, int horizontalAlign, int verticalAlign, int lineSpacing, float scale, String[] highlightWords, Color[] highlightStyles) {
        String[] lines = GameFont.wrapText(text, width, font, ' ',scale);
        TextLine[] toReturn = new TextLine[lines.length];
        for (int i = 0; i < lines.length; i++) {
            toReturn[i] = new TextLine();
            toReturn[i].text = lines[i];

            // Same highlight encoding and last-match rule as in buildCenteredLines.
            if (highlightWords != null) {
                for (int ii = 0; ii < highlightWords.length; ii++) {
                    if (toReturn[i].text.contains(highlightWords[ii])) {
                        int[] ranges = new int[6];

                        ranges[0] = toReturn[i].text.indexOf(highlightWords[ii]);
                        ranges[1] = ranges[0] + highlightWords[ii].length();

                        ranges[2] = (int) (highlightStyles[ii].r * 255);
                        ranges[3] = (int) (highlightStyles[ii].g * 255);
                        ranges[4] = (int) (highlightStyles[ii].b * 255);
                        ranges[5] = (int) (highlightStyles[ii].a * 255);

                        toReturn[i].highlightRanges = ranges;

                    }
                }
            }

            // Code 2 places the line at 0, code 1 centres it within width, and code 0 ends it at
            // width.
            switch (horizontalAlign) {
                case 2:
                    toReturn[i].offsetX = 0;
                    break;
                case 1:
                    toReturn[i].offsetX = width / 2 - (int) ((font.measureWidth(toReturn[i].text) / 2 * scale));
                    break;

                case 0:
                    toReturn[i].offsetX = width - (int) (font.measureWidth(toReturn[i].text) * scale);
                    break;
            }

            // Code 3 starts at 0, code 4 centres the block within height, and code 5 ends it at
            // height. The step is the same truncated scaled line height plus spacing as in
            // buildCenteredLines.
            switch (verticalAlign) {
                case 5:
                    toReturn[i].offsetY = height - (lines.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing);
                    break;

                case 4:
                    toReturn[i].offsetY = height / 2 - lines.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2 + (((int) (font.getLineHeight() * scale) + lineSpacing)) * i;
                    break;

                case 3:
                    toReturn[i].offsetY = + (((int) (font.getLineHeight() * scale) + lineSpacing)) * i;
                    break;

            }

        }

        return toReturn;
    }
}
