/*
 * Sprite data, one shared instance per sprite id (load caches them): animations made of animation
 * frames ("aframes"), the frames they show with their rectangles and images, and the palettes;
 * it answers the actors' questions about counts, timing, offsets and rectangles and paints
 * frames through Graphics. Palette, style, alpha and shade are sprite-wide settings, so the
 * actors that share a sprite set them just before they paint and put them back afterwards.
 *
 * Model. Animation a owns the aframes animStart[a] .. animStart[a] + aframe count - 1 of one flat
 * table. An aframe names a frame, the ticks it stays (0 holds it for ever) and an x, y offset
 * from the anchor. A frame has a body rectangle (0) and a hit rectangle (1), each x, y, w, h
 * relative to the anchor, a box l, t, r, b, also relative to the anchor, and an image per style.
 * Where there is no frame timing (the static path), an animation stands for its first aframe:
 * paintAnim paints it, getAnimRect and getAnimBounds give its rectangles with its offset.
 *
 * Transform: bit 0 (1) flips x about the anchor and bit 1 (2) flips y; bit 2 changes nothing.
 * A flipped rectangle or box is mirrored (x becomes -(x + w)), and so is an aframe offset when
 * painting. updateBounds mirrors the offsets itself, so the offset getters never flip.
 *
 * File. load(id) reads the resource /sprites/<id>.txt: UTF-8 text, one item a line, fields
 * separated by spaces, '#' to the end of a line a comment, blank lines ignored. Frames, palettes
 * and animations are numbered from 0 in the order their lines come:
 *   palette C [C ...]    a palette: colours as hex AARRGGBB (RRGGBB is opaque); painting uses
 *                        the first one, the others are there for callers that copy rows.
 *   frame IMG L T R B  BX BY BW BH  HX HY HW HH
 *                        a frame: IMG, its box l t r b, its body rectangle and its hit
 *                        rectangle. IMG is an image file under /sprites/ (e.g. 84.png) or a
 *                        comma-separated list of them, one per style (a style past the list
 *                        uses the first); the image is drawn stretched over the box. '-', or a
 *                        file that is missing, paints the box as a solid rectangle.
 *   anim [N]             starts the next animation; the aframe lines after it are its own.
 *                        With N, the next N animations all play those same aframes.
 *   aframe F D OX OY     an animation frame: frame index F, D ticks (0 holds), offset OX, OY.
 * For example a sprite with one 32 by 64 frame standing on its anchor and one 2-aframe animation:
 *   palette FF3070E0
 *   frame 84.png -16 -64 16 0  -16 -64 32 64  -16 -64 32 64
 *   anim
 *   aframe 0 3 0 0
 *   aframe 0 3 2 0
 *
 * Colour. With a palette set (setPalette(p), p >= 0, a row that exists) the frame is painted in
 * that palette's first colour over the image's shape; with palette -1, the default, in the
 * image's own colours. A solid box takes the palette's colour, or with palette -1 the first
 * palette's, or with no palettes DEFAULT_COLOR. Alpha (setAlpha) and shade (setShade) are kept
 * per palette index, but the code sets them on indices it does not paint with (a fading kind 9
 * sets index 1 and never picks a palette; trails set index 0 whatever the palette), so they act
 * on the whole sprite: painting uses the lowest alpha and the highest shade set on any index,
 * and each caller puts back 255 and 1 after its paint.
 *
 * The shipped files are placeholders (one solid 8 by 8 image per sprite, coloured by family) that
 * src/main/resources/sprites/make.py writes, with the tile images in /tiles/.
 *
 * A missing file is logged and gives a stand-in that the callers tolerate: MISSING_ANIMS
 * animations (more than any state the code asks for), each one aframe of frame 0 lasting one
 * tick, frame 0 a 32 by 64 box standing on the anchor, painted in DEFAULT_COLOR. A malformed
 * file throws IllegalArgumentException naming the file and line.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimData
{
    /** The colour of solid boxes when a sprite has no palette. */
    public static final int DEFAULT_COLOR = 0xFFFF00FF;
    /** The animation count of a missing sprite's stand-in (the code's highest state is 377). */
    public static final int MISSING_ANIMS = 512;

    private static final Map<Integer, AnimData> CACHE = new HashMap<Integer, AnimData>();
    private static final Map<String, Bitmap> IMAGES = new HashMap<String, Bitmap>();

    /** Index of each animation's first aframe in the aframe table. */
    public int[] animStart;
    /** Aframes per animation. */
    private int[] animLength;
    /** The aframe table: frame index, ticks, offset x and y. */
    private int[] aframeFrame;
    private int[] aframeDuration;
    private int[] aframeOffsetX;
    private int[] aframeOffsetY;
    /** Per frame: body x, y, w, h then hit x, y, w, h. */
    private int[][] frameRects;
    /** Per frame: box l, t, r, b. */
    private int[][] frameBoxes;
    /** Per frame and style: the image, or null for a solid box. */
    private Bitmap[][] frameImages;
    /**
     * The palettes, one row of colours each (kind 29 swaps rows 0, 1 and 4
     * to make a flicker); null when the sprite has none.
     */
    public int[][] palettes;
    /** The palette painting uses; -1 is none (the images' own colours). */
    private int palette = -1;
    /** The sprite-wide style: which of a frame's images is painted. */
    private int style;
    /** Alpha (0..255) and shade level (1 = none, n darkens to 1/n) per palette index. */
    private int[] alphas = new int[] { 255, 255 };
    private int[] shades = new int[] { 1, 1 };
    private Paint paint;
    private final RectF dest = new RectF();

    /** The sprite with this id, read once and then shared. */
    public static AnimData load(final int id) {
        AnimData sprite = AnimData.CACHE.get(id);
        if (sprite == null) {
            sprite = AnimData.read("/sprites/" + id + ".txt");
            AnimData.CACHE.put(id, sprite);
        }
        return sprite;
    }

    private static AnimData read(final String resource) {
        final InputStream stream = AnimData.class.getResourceAsStream(resource);
        if (stream == null) {
            MathUtil.log("sprite missing: " + resource);
            return AnimData.missing();
        }
        final List<int[]> palettes = new ArrayList<int[]>();
        final List<int[]> rects = new ArrayList<int[]>();
        final List<int[]> boxes = new ArrayList<int[]>();
        final List<Bitmap[]> images = new ArrayList<Bitmap[]>();
        final List<Integer> starts = new ArrayList<Integer>();
        final List<Integer> ends = new ArrayList<Integer>();
        final List<int[]> aframes = new ArrayList<int[]>();
        int lineNumber = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                ++lineNumber;
                final int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                final String[] f = line.split("\\s+");
                if (f[0].equals("palette") && f.length > 1) {
                    final int[] row = new int[f.length - 1];
                    for (int i = 0; i < row.length; ++i) {
                        row[i] = (int) Long.parseLong(f[i + 1], 16) | (f[i + 1].length() <= 6 ? 0xFF000000 : 0);
                    }
                    palettes.add(row);
                }
                else if (f[0].equals("frame") && f.length == 14) {
                    boxes.add(AnimData.ints(f, 2, 4));
                    rects.add(AnimData.ints(f, 6, 8));
                    final String[] names = f[1].split(",");
                    final Bitmap[] styles = new Bitmap[names.length];
                    for (int i = 0; i < names.length; ++i) {
                        styles[i] = AnimData.image(names[i]);
                    }
                    images.add(styles);
                }
                else if (f[0].equals("anim") && f.length <= 2) {
                    while (ends.size() < starts.size()) {
                        ends.add(aframes.size());
                    }
                    for (int n = f.length == 2 ? Integer.parseInt(f[1]) : 1; n > 0; --n) {
                        starts.add(aframes.size());
                    }
                }
                else if (f[0].equals("aframe") && f.length == 5 && !starts.isEmpty()) {
                    aframes.add(AnimData.ints(f, 1, 4));
                }
                else {
                    throw new IllegalArgumentException("bad line");
                }
            }
        }
        catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException(resource + ":" + lineNumber + ": " + e.getMessage(), e);
        }
        final AnimData sprite = new AnimData();
        sprite.palettes = palettes.isEmpty() ? null : palettes.toArray(new int[0][]);
        sprite.frameRects = rects.toArray(new int[0][]);
        sprite.frameBoxes = boxes.toArray(new int[0][]);
        sprite.frameImages = images.toArray(new Bitmap[0][]);
        sprite.animStart = new int[starts.size()];
        sprite.animLength = new int[starts.size()];
        for (int a = 0; a < starts.size(); ++a) {
            sprite.animStart[a] = starts.get(a);
            sprite.animLength[a] = (a < ends.size() ? ends.get(a) : aframes.size()) - starts.get(a);
        }
        sprite.aframeFrame = new int[aframes.size()];
        sprite.aframeDuration = new int[aframes.size()];
        sprite.aframeOffsetX = new int[aframes.size()];
        sprite.aframeOffsetY = new int[aframes.size()];
        for (int i = 0; i < aframes.size(); ++i) {
            final int[] af = aframes.get(i);
            if (af[0] < 0 || af[0] >= rects.size()) {
                throw new IllegalArgumentException(resource + ": aframe " + i + " names frame " + af[0] + " of " + rects.size());
            }
            sprite.aframeFrame[i] = af[0];
            sprite.aframeDuration[i] = af[1];
            sprite.aframeOffsetX[i] = af[2];
            sprite.aframeOffsetY[i] = af[3];
        }
        final int count = Math.max(2, sprite.palettes == null ? 0 : sprite.palettes.length);
        sprite.alphas = new int[count];
        sprite.shades = new int[count];
        for (int i = 0; i < count; ++i) {
            sprite.alphas[i] = 255;
            sprite.shades[i] = 1;
        }
        return sprite;
    }

    private static int[] ints(final String[] fields, final int from, final int count) {
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i) {
            values[i] = Integer.parseInt(fields[from + i]);
        }
        return values;
    }

    /** The image in /sprites/ by that name, decoded once; null for "-" or a missing file. */
    private static Bitmap image(final String name) {
        if (name.equals("-")) {
            return null;
        }
        if (!AnimData.IMAGES.containsKey(name)) {
            Bitmap bitmap = null;
            try (InputStream in = AnimData.class.getResourceAsStream("/sprites/" + name)) {
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) {
                MathUtil.log("sprite image missing: " + name);
            }
            AnimData.IMAGES.put(name, bitmap);
        }
        return AnimData.IMAGES.get(name);
    }

    /** The stand-in for a missing sprite file (see the header). */
    private static AnimData missing() {
        final AnimData sprite = new AnimData();
        sprite.animStart = new int[MISSING_ANIMS];
        sprite.animLength = new int[MISSING_ANIMS];
        for (int a = 0; a < MISSING_ANIMS; ++a) {
            sprite.animLength[a] = 1;
        }
        sprite.aframeFrame = new int[] { 0 };
        sprite.aframeDuration = new int[] { 1 };
        sprite.aframeOffsetX = new int[] { 0 };
        sprite.aframeOffsetY = new int[] { 0 };
        sprite.frameRects = new int[][] { { -16, -64, 32, 64, -16, -64, 32, 64 } };
        sprite.frameBoxes = new int[][] { { -16, -64, 16, 0 } };
        sprite.frameImages = new Bitmap[][] { { null } };
        return sprite;
    }

    /** The number of animations. */
    public int getCount() {
        return this.animStart.length;
    }

    /** The number of aframes in animation anim. */
    public int getFrameCount(final int anim) {
        return this.animLength[anim];
    }

    /** Ticks that aframe of anim stays; 0 holds it. */
    public int getFrameDuration(final int anim, final int aframe) {
        return this.aframeDuration[this.animStart[anim] + aframe];
    }

    /** The x offset of an aframe, by its index in the flat table (animStart[anim] + aframe). */
    public int frameOffsetX(final int index) {
        return this.aframeOffsetX[index];
    }

    public int frameOffsetY(final int index) {
        return this.aframeOffsetY[index];
    }

    /** The x offset of an aframe, by animation and aframe. */
    public int frameOffsetX(final int anim, final int aframe) {
        return this.aframeOffsetX[this.animStart[anim] + aframe];
    }

    public int frameOffsetY(final int anim, final int aframe) {
        return this.aframeOffsetY[this.animStart[anim] + aframe];
    }

    /**
     * Rectangle rectIdx (0 body, 1 hit) of the frame that aframe of anim shows, as x, y, w, h
     * relative to the anchor, without the aframe's offset.
     */
    public void getFrameRect(final int anim, final int aframe, final int rectIdx, final int[] out, final int transform) {
        final int frame = this.aframeFrame[this.animStart[anim] + aframe];
        AnimData.flipRect(this.frameRects[frame], rectIdx * 4, 0, 0, transform, out);
    }

    /** Rectangle rectIdx of the animation's first aframe, its offset included, as x, y, w, h. */
    public void getAnimRect(final int anim, final int rectIdx, final int[] out, final int transform) {
        final int i = this.animStart[anim];
        AnimData.flipRect(this.frameRects[this.aframeFrame[i]], rectIdx * 4, AnimData.flipX(this.aframeOffsetX[i], transform), AnimData.flipY(this.aframeOffsetY[i], transform), transform, out);
    }

    /** The animation's body rectangle (getAnimRect 0) moved by x, y, as x, y, w, h. */
    public void getAnimBounds(final int[] out, final int anim, final int x, final int y, final int transform) {
        this.getAnimRect(anim, 0, out, transform);
        out[0] += x;
        out[1] += y;
    }

    /** The box l, t, r, b of the frame that aframe of anim shows, moved by x, y, no offset. */
    public void getFrameBox(final int[] out, final int anim, final int aframe, final int x, final int y, final int transform) {
        this.getFrameBoxByIndex(out, this.aframeFrame[this.animStart[anim] + aframe], x, y, transform);
    }

    /** The box l, t, r, b of frame, moved by x, y. */
    public void getFrameBoxByIndex(final int[] out, final int frame, final int x, final int y, final int transform) {
        final int[] box = this.frameBoxes[frame];
        out[0] = ((transform & 1) != 0 ? -box[2] : box[0]) + x;
        out[2] = ((transform & 1) != 0 ? -box[0] : box[2]) + x;
        out[1] = ((transform & 2) != 0 ? -box[3] : box[1]) + y;
        out[3] = ((transform & 2) != 0 ? -box[1] : box[3]) + y;
    }

    private static void flipRect(final int[] rects, final int at, final int dx, final int dy, final int transform, final int[] out) {
        final int w = rects[at + 2];
        final int h = rects[at + 3];
        out[0] = ((transform & 1) != 0 ? -(rects[at] + w) : rects[at]) + dx;
        out[1] = ((transform & 2) != 0 ? -(rects[at + 1] + h) : rects[at + 1]) + dy;
        out[2] = w;
        out[3] = h;
    }

    private static int flipX(final int offset, final int transform) {
        return (transform & 1) != 0 ? -offset : offset;
    }

    private static int flipY(final int offset, final int transform) {
        return (transform & 2) != 0 ? -offset : offset;
    }

    /**
     * Paints aframe of anim with its anchor at (x - ox, y - oy) plus the aframe's offset; ox, oy
     * is the origin of the target (the camera, or a region's corner).
     */
    public void paintAnimFrame(final Graphics g, final int anim, final int aframe, final int x, final int y, final int transform, final int ox, final int oy) {
        final int i = this.animStart[anim] + aframe;
        this.paint(g, this.aframeFrame[i], x - ox + AnimData.flipX(this.aframeOffsetX[i], transform), y - oy + AnimData.flipY(this.aframeOffsetY[i], transform), transform);
    }

    /** Paints the animation as its first aframe with the anchor at (x, y); no origin. */
    public void paintAnim(final Graphics g, final int anim, final int x, final int y, final int transform) {
        this.paintAnimFrame(g, anim, 0, x, y, transform, 0, 0);
    }

    /** Paints frame (an index into the frames, not an aframe) with its anchor at (x - ox, y - oy). */
    public void paintFrame(final Graphics g, final int frame, final int x, final int y, final int transform, final int ox, final int oy) {
        this.paint(g, frame, x - ox, y - oy, transform);
    }

    /** Paints frame with its anchor at (x, y) on the screen. */
    private void paint(final Graphics g, final int frame, final int x, final int y, final int transform) {
        final int[] box = this.frameBoxes[frame];
        final Bitmap[] images = this.frameImages[frame];
        final Bitmap image = images[this.style >= 0 && this.style < images.length ? this.style : 0];
        int alpha = 255;
        int shade = 1;
        for (int i = 0; i < this.alphas.length; ++i) {
            alpha = Math.min(alpha, this.alphas[i]);
            shade = Math.max(shade, this.shades[i]);
        }
        final boolean tinted = this.palettes != null && this.palette >= 0 && this.palette < this.palettes.length && this.palettes[this.palette] != null && this.palettes[this.palette].length > 0;
        int color = AnimData.DEFAULT_COLOR;
        if (tinted) {
            color = this.palettes[this.palette][0];
        }
        else if (this.palettes != null && this.palettes.length > 0 && this.palettes[0] != null && this.palettes[0].length > 0) {
            color = this.palettes[0][0];
        }
        color = AnimData.darken(color, shade);
        if (this.paint == null) {
            this.paint = new Paint();
        }
        final Paint p = this.paint;
        p.reset();
        p.setAntiAlias(false);
        p.setFilterBitmap(false);
        p.setStyle(Paint.Style.FILL);
        g.canvas.save();
        g.canvas.translate(x, y);
        g.canvas.scale((transform & 1) != 0 ? -1 : 1, (transform & 2) != 0 ? -1 : 1);
        this.dest.set(box[0], box[1], box[2], box[3]);
        if (image == null) {
            p.setColor(color);
            p.setAlpha((color >>> 24) * alpha / 255);
            g.canvas.drawRect(this.dest, p);
        }
        else {
            if (tinted) {
                p.setColorFilter(new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_IN));
                alpha = (color >>> 24) * alpha / 255;
            }
            else if (shade > 1) {
                p.setColorFilter(new LightingColorFilter(AnimData.darken(0xFFFFFF, shade), 0));
            }
            p.setAlpha(alpha);
            g.canvas.drawBitmap(image, null, this.dest, p);
        }
        g.canvas.restore();
    }

    /** The colour with its red, green and blue divided by level, alpha kept. */
    private static int darken(final int color, final int level) {
        if (level <= 1) {
            return color;
        }
        final int r = (color >> 16 & 0xFF) / level;
        final int gr = (color >> 8 & 0xFF) / level;
        final int b = (color & 0xFF) / level;
        return (color & 0xFF000000) | r << 16 | gr << 8 | b;
    }

    /** Picks the palette painting uses; -1 is none. */
    public void setPalette(final int palette) {
        this.palette = palette;
    }

    /** Sets the sprite-wide style, which picks each frame's image (not an actor's animation). */
    public void setStyle(final int style) {
        this.style = style;
    }

    /** Alpha 0..255 on palette index pal (see the header: it acts on the whole sprite). */
    public void setAlpha(final int pal, final int alpha) {
        if (pal >= 0 && pal < this.alphas.length) {
            this.alphas[pal] = Math.max(0, Math.min(255, alpha));
        }
    }

    /** Shade level on palette index pal: 1 is none, n darkens to 1/n (ghost i of a trail is i+2). */
    public void setShade(final int pal, final int level) {
        if (pal >= 0 && pal < this.shades.length) {
            this.shades[pal] = Math.max(1, level);
        }
    }

    /** Applies alpha and shade changes to palette pal; they already apply, so nothing is left. */
    public void commit(final int pal) {
    }

    /**
     * Called on a mechanism's sprite every tick with its params[5], before its logic; its meaning
     * is unknown, nothing painted depends on it, and it changes nothing here.
     */
    public void update(final int value) {
    }
}
