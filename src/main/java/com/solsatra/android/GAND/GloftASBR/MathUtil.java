/*
 * The game's static helpers: the angle table and atan2, random numbers, the curve that moving
 * prompts and shots follow, one byte of the save buffer, drawing helpers over Graphics (lines,
 * rectangles, round boxes, the clip, and ARGB pixels in the manner of J2ME's Image.createRGBImage
 * and Graphics.drawRGB), and debug logging.
 *
 * The code calls several of these under more than one name; each other name is declared
 * next to the member it stands for and does the same.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import java.util.Random;

public class MathUtil
{
    /** Angle units in a full turn: callers convert degrees as deg * angleFull / 360. */
    public static final int angleFull = 360;
    /**
     * A quarter turn: sin(angleQuarter - a) is the other axis of sin(a), so a point at angle a and
     * distance r lies at (r * sin(a), r * sin(angleQuarter - a)) >> 8.
     */
    public static final int angleQuarter = angleFull / 4;
    /**
     * Three quarters of a turn: the rope's rest angle, straight down in the
     * player's y-up rope frame (Player steers toward it, splitting at angleQuarter, its antipode).
     */
    public static final int angleThreeQuarters = angleFull * 3 / 4;

    /** 256 * cos of each angle unit, rounded. */
    private static final int[] COS = new int[angleFull];

    static {
        for (int a = 0; a < angleFull; ++a) {
            MathUtil.COS[a] = (int) Math.round(256.0 * Math.cos(2.0 * Math.PI * a / angleFull));
        }
    }

    /** The game's random numbers; callers use nextInt() and randomRange. */
    public static final Random random = new Random();

    /** The t that gives interpolate's end point. */
    public static final int stepTotal = 256;
    /** The point interpolate leaves. */
    public static int resultX;
    public static int resultY;

    /**
     * Handed to BodyPart.render before each trail part is drawn; nothing writes it and BodyPart
     * does not use it (see BodyPart).
     */
    public static int drawFrame;

    /** Render flags by index, set and cleared with setRenderFlag; nothing reads them yet. */
    private static int renderFlags;

    /** The canvas whose clip setClip narrowed, and the save count that undoes it. */
    private static Canvas clipCanvas;
    private static int clipSaveCount;

    private static final RectF ROUND_BOX = new RectF();

    /**
     * The angle table, which the callers call sin but which is 256 * cos: 256 at angle 0, which
     * is how a rope or chain hangs at rest. Any angle, negative ones too, wraps onto a full turn.
     */
    public static int sin(final int angle) {
        int a = angle % angleFull;
        if (a < 0) {
            a += angleFull;
        }
        return MathUtil.COS[a];
    }

    /**
     * The angle, in [0, angleFull), of the point (x, y) = (sin(a), sin(angleQuarter - a)) * r, so
     * atan2(sin(a), sin(angleQuarter - a)) gives a back: Math.atan2(y, x) in angle units.
     */
    public static int atan2(final int x, final int y) {
        int a = (int) Math.round(Math.atan2(y, x) * angleFull / (2.0 * Math.PI));
        if (a < 0) {
            a += angleFull;
        }
        return a % angleFull;
    }

    /** A random number from lo to hi, both included; lo when hi is below lo. */
    public static int randomRange(final int lo, final int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + MathUtil.random.nextInt(hi - lo + 1);
    }

    /**
     * The point at t / stepTotal along the quadratic curve from (x0, y0) to (x1, y1) pulled
     * toward the control point (cx, cy), left in resultX, resultY.
     */
    public static void interpolate(final int x0, final int y0, final int cx, final int cy, final int x1, final int y1, final int t) {
        final long s = stepTotal - t;
        final long tt = stepTotal * (long) stepTotal;
        MathUtil.resultX = (int) ((s * s * x0 + 2 * s * t * cx + (long) t * t * x1) / tt);
        MathUtil.resultY = (int) ((s * s * y0 + 2 * s * t * cy + (long) t * t * y1) / tt);
    }

    /** Stores one byte of a buffer (the save buffer). */
    public static void writeByte(final byte[] buffer, final int offset, final byte value) {
        buffer[offset] = value;
    }

    /** A line in the current colour, both ends drawn. */
    public static void drawLine(final Graphics g, final int x1, final int y1, final int x2, final int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** An outline covering w+1 by h+1 pixels, as J2ME draws it. */
    public static void drawRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.drawRect(x, y, w, h);
    }

    public static void fillRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.fillRect(x, y, w, h);
    }

    /** A rounded outline covering w+1 by h+1 pixels, its corners arcW by arcH. */
    public static void drawRoundBox(final Graphics g, final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        g.paint.setStyle(Paint.Style.STROKE);
        MathUtil.ROUND_BOX.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        g.canvas.drawRoundRect(MathUtil.ROUND_BOX, arcW / 2f, arcH / 2f, g.paint);
    }

    /** A rounded box filled over w by h pixels, its corners arcW by arcH. */
    public static void fillRoundBox(final Graphics g, final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        g.paint.setStyle(Paint.Style.FILL);
        MathUtil.ROUND_BOX.set(x, y, x + w, y + h);
        g.canvas.drawRoundRect(MathUtil.ROUND_BOX, arcW / 2f, arcH / 2f, g.paint);
    }

    /**
     * Limits drawing to the rectangle, replacing the previous clip as J2ME's setClip does; one
     * that covers the 800 by 480 screen, as (0, 0, 800, 480, true) does, lifts the clip. The last
     * argument is always true and its meaning is unknown; it changes nothing here.
     */
    public static void setClip(final Graphics g, final int x, final int y, final int w, final int h, final boolean unknown) {
        final Canvas canvas = g.canvas;
        if (MathUtil.clipCanvas == canvas && canvas.getSaveCount() > MathUtil.clipSaveCount) {
            canvas.restoreToCount(MathUtil.clipSaveCount);
        }
        MathUtil.clipCanvas = null;
        if (x <= 0 && y <= 0 && x + w >= Display.WIDTH && y + h >= Display.HEIGHT) {
            return;
        }
        MathUtil.clipCanvas = canvas;
        MathUtil.clipSaveCount = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    /** Sets or clears render flag idx (the code clears flag 11 after each actor's draw). */
    public static void setRenderFlag(final int idx, final boolean on) {
        if (on) {
            MathUtil.renderFlags |= 1 << idx;
        }
        else {
            MathUtil.renderFlags &= ~(1 << idx);
        }
    }

    /** A debug line, printed only when AppContext.debug is set. */
    public static void log(final String message) {
        if (AppContext.debug) {
            Log.d("GloftASBR", message);
        }
    }

    /** A debug assertion: logs the message when the condition fails, and goes on. */
    public static void check(final boolean condition, final String message) {
        if (!condition) {
            MathUtil.log("check failed: " + message);
        }
    }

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
