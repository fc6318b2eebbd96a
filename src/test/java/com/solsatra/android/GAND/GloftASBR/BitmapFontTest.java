/*
 * Checks the bitmap font against a real Canvas: each test draws into a 200x40 ARGB bitmap and
 * reads its pixels back, or compares the widths charWidth reports with what drawChar and
 * GameEngine.wrapText do with them. setUp loads the font file and builds a fresh bitmap and
 * Graphics for every test, so no pixels carry over between tests. The count helper is the shared
 * pixel probe: it splits pixels of one colour inside a column range from every other non-zero
 * pixel.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFontTest
{
    private BitmapFont font;
    private Bitmap bitmap;
    private Graphics graphics;

    @Before
    public void setUp() throws Exception {
        this.font = new BitmapFont();
        this.font.load("/font/font.bin");
        // A new ARGB_8888 bitmap starts with every pixel 0, and the tests treat any non-zero pixel
        // as drawn.
        this.bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        this.graphics = new Graphics(new Canvas(this.bitmap));
    }

    /** Pixels of the colour inside [x0, x1), and of any other opaque colour anywhere. */
    private int[] count(final int color, final int x0, final int x1) {
        final int[] counts = new int[2];
        for (int y = 0; y < this.bitmap.getHeight(); ++y) {
            for (int x = 0; x < this.bitmap.getWidth(); ++x) {
                final int pixel = this.bitmap.getPixel(x, y);
                // A pixel of the colour outside [x0, x1) falls through to the second count, so
                // colour in the wrong place fails the same way a stray colour does.
                if (pixel == color && x >= x0 && x < x1) {
                    ++counts[0];
                }
                else if (pixel != 0) {
                    ++counts[1];
                }
            }
        }
        return counts;
    }

    @Test
    public void aDrawnStringPutsTheFontColourIntoItsGlyphs() {
        final String text = "Hello, World!";
        // The colour is given without alpha, yet the count below looks for 0xFFFF0000, so the test
        // expects glyphs drawn fully opaque with no blended edge pixels.
        this.font.setColor(0xFF0000);
        this.font.drawText(this.graphics, text, GameEngine.wrapText(this.font, text, 200), 10, 5, 0, 1, 0, -1);
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += this.font.charWidth(text.charAt(i));
        }
        // The span starts at the x of 10 passed to drawText and is as wide as the summed advances;
        // for example, widths adding to 90 give the range [10, 100).
        final int[] counts = this.count(0xFFFF0000, 10, 10 + width);
        assertTrue(counts[0] > 50);
        assertEquals(0, counts[1]);
    }

    @Test
    public void drawCharAndCharWidthAgree() {
        for (final char c : "AWgj.~\u00e9\u2026 ".toCharArray()) {
            assertTrue(this.font.charWidth(c) > 0);
            // drawChar returns the advance it drew, which must equal charWidth for plain,
            // descending, accented, punctuation and space characters alike.
            assertEquals(this.font.charWidth(c), this.font.drawChar(this.graphics, c, 0, 0));
        }
    }

    @Test
    public void wrapTextBreaksALongCaptionWithinTheWidth() {
        final String caption = "The bridge ahead is broken, so climb the rope on the left and swing across the gap.\n";
        final short[] lines = GameEngine.wrapText(this.font, caption, 180);
        assertTrue(lines[0] > 2);
        final StringBuilder words = new StringBuilder();
        for (int line = 0; line < lines[0]; ++line) {
            final String text = caption.substring(lines[1 + 2 * line], lines[2 + 2 * line]);
            int width = 0;
            for (final char c : text.toCharArray()) {
                width += this.font.charWidth(c);
            }
            assertTrue(text, width <= 180);
            words.append(text).append(line < lines[0] - 1 ? " " : "\n");
        }
        // Break characters lie outside the line ranges, so joining the lines with one space and
        // ending with the newline rebuilds the caption; the space put before the empty last line
        // is dropped first.
        assertEquals(caption, words.toString().replace(" \n", "\n"));
        // The caption ends in a newline, which leaves an empty last line whose start equals its
        // end.
        assertEquals(lines[2 * lines[0] - 1], lines[2 * lines[0]]);
    }

    @Test
    public void unknownCharAndSkipCharDrawNothingAndMeasureZero() {
        for (final char c : new char[] { '\u4e00', GameConstants.SKIP_CHAR }) {
            this.font.setColor(0xFFFFFF);
            assertEquals(0, this.font.charWidth(c));
            assertEquals(0, this.font.drawChar(this.graphics, c, 10, 5));
        }
        // With an empty range the first count never matches, so the second counts every non-zero
        // pixel, and neither character may have drawn anything.
        assertEquals(0, this.count(0, 0, 0)[1]);
    }
}
