/*
 * The game's image: an Android Bitmap that Graphics draws, and that can be drawn on.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Glyph
{
    final Bitmap bitmap;

    public Glyph(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Draws onto this image. */
    public Graphics getGraphics() {
        return new Graphics(new Canvas(this.bitmap));
    }
}
