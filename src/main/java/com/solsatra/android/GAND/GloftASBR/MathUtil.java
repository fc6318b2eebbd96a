/*
 * The game's static helpers. For now the two that turn ARGB pixels into pictures, in the manner of
 * J2ME's Image.createRGBImage and Graphics.drawRGB.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;

public class MathUtil
{
    /** An image of w by h ARGB pixels; without processAlpha every pixel is opaque. */
    public static Glyph createGlyph(final int[] argb, final int w, final int h, final boolean processAlpha) {
        return new Glyph(MathUtil.toBitmap(argb, 0, w, w, h, processAlpha));
    }

    /**
     * Draws w by h ARGB pixels at (x, y), row r starting at argb[offset + r * scanlength]. The
     * last four arguments are taken as BitmapFont passes them (true, 0, -1, true); their meaning
     * is unknown and they change nothing here.
     */
    public static void blitGlyph(final Graphics g, final int[] argb, final int offset, final int scanlength, final int x, final int y, final int w, final int h, final boolean processAlpha, final boolean unknown1, final int unknown2, final int unknown3, final boolean unknown4) {
        g.canvas.drawBitmap(MathUtil.toBitmap(argb, offset, scanlength, w, h, processAlpha), x, y, null);
    }

    private static Bitmap toBitmap(final int[] argb, final int offset, final int scanlength, final int w, final int h, final boolean processAlpha) {
        if (processAlpha) {
            return Bitmap.createBitmap(argb, offset, scanlength, w, h, Bitmap.Config.ARGB_8888);
        }
        final int[] opaque = new int[w * h];
        for (int i = 0; i < opaque.length; ++i) {
            opaque[i] = argb[offset + i / w * scanlength + i % w] | 0xFF000000;
        }
        return Bitmap.createBitmap(opaque, w, h, Bitmap.Config.ARGB_8888);
    }
}
