/*
 * J2ME-style drawing on an Android Canvas: one current colour whose alpha byte is ignored, outlines
 * that cover width+1 by height+1 pixels, and images placed by an anchor (0 is top left).
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int RIGHT = 8;
    public static final int BOTTOM = 32;
    final Canvas canvas;
    final Paint paint;
    private int color;

    public Graphics(final Canvas canvas) {
        this.canvas = canvas;
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.setColor(0);
    }

    public void setColor(final int rgb) {
        this.color = (rgb & 0xFFFFFF);
        this.paint.setColor(0xFF000000 | this.color);
    }

    public int getColor() {
        return this.color;
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
        // Both ends are drawn, as in J2ME; a line from a point to itself is one pixel.
        this.fillRect(x2, y2, 1, 1);
    }

    public void drawRect(final int x, final int y, final int width, final int height) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, this.paint);
    }

    public void fillRect(final int x, final int y, final int width, final int height) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }

    public void drawImage(final Glyph image, int x, int y, final int anchor) {
        if ((anchor & HCENTER) != 0) {
            x -= image.bitmap.getWidth() / 2;
        }
        else if ((anchor & RIGHT) != 0) {
            x -= image.bitmap.getWidth();
        }
        if ((anchor & VCENTER) != 0) {
            y -= image.bitmap.getHeight() / 2;
        }
        else if ((anchor & BOTTOM) != 0) {
            y -= image.bitmap.getHeight();
        }
        this.canvas.drawBitmap(image.bitmap, x, y, null);
    }
}
