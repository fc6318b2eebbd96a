/*
 * The game's image: an Android Bitmap that Graphics draws.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;

public class Glyph
{
    final Bitmap bitmap;

    public Glyph(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
