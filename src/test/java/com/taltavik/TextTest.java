/*
 * Checks text measurement, wrapping and layout against two font sets loaded from files. Each test
 * runs its body through the driver that the class-wide setup builds, loads a GameFont, and
 * compares measured widths, wrapped lines and TextLine offsets with values worked out from the
 * glyph sizes. Drawing is checked without rendering: RecordingBatch keeps the first vertex of each
 * quad, so the tests can assert how many glyphs were drawn and where.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.TextLine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** GameFont loads a font file, measures, wraps and draws; TextBox lays out TextLines. */
class TextTest extends GameTestBase {

    /**
     * JUnit requires a BeforeAll method to be static under its default per-method lifecycle, so
     * the driver sits in a static field and every test in the class shares it.
     */
    @BeforeAll
    static void start() {
        driver = new GameDriver();
    }

    /** A batch that keeps the left x and top y of every quad drawn. */
    static class RecordingBatch extends PolygonSpriteBatch {
        final List<float[]> quads = new ArrayList<float[]>();

        /**
         * Only the polygon overload that takes vertices and triangles is recorded. super is not
         * called, so nothing is rendered, and the list holds one entry per quad in draw order: its
         * first vertex, as x and then y.
         */
        @Override
        public void draw(Texture texture, float[] vertices, int verticesOffset, int verticesCount, short[] triangles, int trianglesOffset, int trianglesCount) {
            quads.add(new float[]{vertices[verticesOffset], vertices[verticesOffset + 1]});
        }
    }

    /**
     * Any failure while loading becomes an AssertionError that carries the cause, so the test
     * stops on the load error instead of going on without a font.
     */
    static GameFont font() {
        try {
            return new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The placeholder font: every glyph 12x20 with advance 13; space has no glyph (default width 12). */
    @Test
    void fontLoadsMeasuresWrapsAndDraws() {
        driver.run(() -> {
            GameFont font = font();
            // The widths follow from the advance of 13 and the default space of 12: AB is 13 + 13
            // = 26, and A B is 13 + 12 + 13 = 38.
            assertEquals(20, font.getLineHeight());
            assertEquals(26, font.measureWidth("AB"));
            assertEquals(38, font.measureWidth("A B"));
            assertNotNull(font.sprites.get("\""), "the empty name is the double quote");

            // The last argument scales widths. At scale 1, aaa plus its space is 39 + 12 = 51, and
            // adding bbb gives 90, which is over 70, so each word gets its own line and keeps its
            // trailing space.
            assertArrayEquals(new String[]{"aaa ", "bbb ", "ccc"}, GameFont.wrapText("aaa bbb ccc", 70, font, ' ', 1));
            // aaa bbb measures 90 and fits in 100, but adding ccc makes 141, so ccc breaks to a
            // new line; the newline then starts dd on a line of its own.
            assertArrayEquals(new String[]{"aaa bbb ", "ccc", "dd"}, GameFont.wrapText("aaa bbb ccc\ndd", 100, font, ' ', 1));
            // At half scale the whole first part measures 141 × 0.5 = 70.5, under 100, so only the
            // newline breaks.
            assertArrayEquals(new String[]{"aaa bbb ccc", "dd"}, GameFont.wrapText("aaa bbb ccc\ndd", 100, font, ' ', 0.5f));

            RecordingBatch batch = new RecordingBatch();
            // At scale 2 the A advances 26 and the glyphless space advances 24, so the B quad
            // starts at 100 + 26 + 24 = 150.
            font.drawScaled(batch, "A B", 100, 50, 2);
            assertEquals(2, batch.quads.size(), "no quad for the missing space");
            assertEquals(100, batch.quads.get(0)[0], 0.01);
            assertEquals(100 + 26 + 24, batch.quads.get(1)[0], 0.01);
        });
    }

    /** A line's last word is measured whole, a first word too wide gets no empty line before it, and a tab counts x once. */
    @Test
    void wrapsLastAndFirstWordsAndDrawsAfterATab() {
        driver.run(() -> {
            GameFont font = font();
            // aaaaaaa and its space make 7 × 13 + 12 = 103; bbbbbbb adds 91 for a total of 194,
            // which is over 185, so it moves to the next line.
            assertArrayEquals(new String[]{"aaaaaaa ", "bbbbbbb"}, GameFont.wrapText("aaaaaaa bbbbbbb", 185, font, ' ', 1));
            // The ten-letter word alone measures 130, far over 50, yet it stays on the first line
            // with its space rather than leaving an empty line ahead of it.
            assertArrayEquals(new String[]{"aaaaaaaaaa ", "bb"}, GameFont.wrapText("aaaaaaaaaa bb", 50, font, ' ', 1));

            RecordingBatch batch = new RecordingBatch();
            // The tab adds 50 to the start x of 100, so the A quad starts at 150, with the start x
            // counted in the sum only once.
            font.drawScaled(batch, "\tA", 100, 50, 1);
            assertEquals(150, batch.quads.get(0)[0], 0.01);
        });
    }

    /** TextBox wraps into lines centred on x and stacked about y, and draws every glyph. */
    @Test
    void textBoxLaysOutAndDrawsLines() {
        driver.run(() -> {
            GameFont font;
            try {
                font = new GameFont("fonts/2/fonts");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The rows of aaa bbb ccc are 24 apart: the first sits at -36 and the third at 12, and
            // (12 - -36) / 2 = 24. The height of 72 is three such rows, with half of it above the
            // given y, so the block is centred vertically.
            TextBox box = new TextBox(font, 70, "aaa bbb ccc", 1, 4, 1, 4, null, null);
            TextLine[] lines = box.getLines();
            assertEquals(3, lines.length);
            assertEquals(72, box.height);
            assertEquals(-36, lines[0].offsetY);
            assertEquals(12, lines[2].offsetY);
            // Each line is centred on x by an offset of minus half its measured width.
            assertEquals(-font.measureWidth("ccc") / 2, lines[2].offsetX);

            // With these arguments the first line gets no offset on either axis.
            TextLine[] corner = TextLine.buildOffsetLines("aaa bbb", font, 200, 0, 2, 3, 0, 1, null, null);
            assertEquals(0, corner[0].offsetX);
            assertEquals(0, corner[0].offsetY);

            RecordingBatch batch = new RecordingBatch();
            // The nine quads are the nine letters, since the spaces draw nothing. The first row's
            // top is the draw y plus that row's offset: 300 - 36.
            box.draw(batch, 400, 300, 1, 255, 255, 255, 255);
            assertEquals(9, batch.quads.size());
            assertEquals(300 - 36, batch.quads.get(0)[1], 0.01);
        });
    }

    /** Rows start at a centred box's top or end at its bottom edge; a corner box centres its block and lines, or ends them at its right and bottom edges. */
    @Test
    void rowsAndLinesStayInsideTheirBox() {
        driver.run(() -> {
            GameFont font = font();
            // With 3, the first row starts at the top of the 72-high box, at -36. With 5, the last
            // row starts at 12 and ends at 12 + 24 = 36, the bottom edge. For three rows that fill
            // the box, these are the same places as with 4.
            assertEquals(-36, new TextBox(font, 70, "aaa bbb ccc", 1, 3, 1, 4, null, null).getLines()[0].offsetY);
            assertEquals(12, new TextBox(font, 70, "aaa bbb ccc", 1, 5, 1, 4, null, null).getLines()[2].offsetY);

            // With the extra false argument, offsets count from the box corner: the first row sits
            // at 0, and cc, 26 wide, is centred in 200 at 100 - 13 = 87.
            TextLine[] centred = new TextBox(font, 200, "aaa bbb\ncc", 1, 4, 1, 4, null, null, false).getLines();
            assertEquals(0, centred[0].offsetY);
            assertEquals(100 - 13, centred[1].offsetX);
            // Here cc ends at the right edge, at 200 - 26 = 174, and the two 24-high rows fill 48,
            // so the last row starts at 48 - 24 = 24.
            TextLine[] end = new TextBox(font, 200, "aaa bbb\ncc", 0, 5, 1, 4, null, null, false).getLines();
            assertEquals(200 - 26, end[1].offsetX);
            assertEquals(48 - 24, end[1].offsetY);
        });
    }
}
