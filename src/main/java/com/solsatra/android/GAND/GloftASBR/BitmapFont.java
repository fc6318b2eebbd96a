/*
 * Draws text from a packed bitmap font whose glyphs store several bits per pixel and are looked up
 * by position in charset. drawChar() and charWidth() agree on widths: spaces use advance, and the
 * skip character and unknown characters are 0. Drawing decodes a glyph into ARGB pixels and then
 * blits it. Another path renders pixel by pixel as lines, and a third keeps decoded images in a
 * static round-robin cache shared by all fonts, keyed by character and tagged by font id and
 * cacheKeyBase. Colors come from setColor() and the optional setShadowColor().
 */
package com.solsatra.android.GAND.GloftASBR;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFont
{
    private byte[] widths;
    private byte[] alternateWidths;
    private int[] dataOffsets;
    private byte[] bitmapData;
    private String charset;
    public int glyphHeight;
    public byte spaceWidth;
    public int advance;
    public int color;
    public boolean hasShadow;
    public int shadowColor;
    private int bitMask;
    private int bitShift;
    private int pixelMask;
    /**
     * Reused scratch buffer for decoded glyphs; it must hold glyphHeight times the widest glyph.
     */
    private int[] glyphBuffer;
    private int rowShift;
    private boolean loaded;
    private int cacheKeyBase;
    /**
     * Parallel to cacheKeys and glyphCache: slot i holds the char at cacheKeys position i, its
     * image and the tag of the font that drew it.
     */
    public static int[] cacheTags;
    public static Glyph[] glyphCache;
    public static String cacheKeys;
    public static int cacheSize;
    public static int nextSlot;
    public int id;
    private static int instanceCount;
    
    public BitmapFont() {
        this.spaceWidth = 0;
        this.loaded = false;
        // Each font gets a distinct id from 1 up, which feeds the cache tag.
        ++BitmapFont.instanceCount;
        this.id = BitmapFont.instanceCount;
    }
    
    /**
     * Reads a font packed by font/PackFont.java (big-endian, as DataInputStream reads): byte bits
     * per pixel (1, 2, 4 or 8), byte glyphHeight, byte advance, byte spaceWidth, UTF charset, a
     * width byte and then an alternate width byte per charset char, int byte count and the glyph
     * bytes. Each glyph starts on a new byte and holds its width times glyphHeight pixels row by
     * row, the first pixel in the lowest bits, as decodeGlyph reads it: 0 is transparent, 1 the
     * colour, above 1 the shadow (the DejaVu file has 1 bit per pixel and no shadow).
     */
    public void load(final String resource) throws IOException {
        final InputStream stream = BitmapFont.class.getResourceAsStream(resource);
        if (stream == null) {
            throw new FileNotFoundException(resource);
        }
        try (DataInputStream in = new DataInputStream(stream)) {
            final int bitsPerPixel = in.readUnsignedByte();
            this.glyphHeight = in.readUnsignedByte();
            this.advance = in.readUnsignedByte();
            this.spaceWidth = in.readByte();
            this.charset = in.readUTF();
            this.widths = new byte[this.charset.length()];
            this.alternateWidths = new byte[this.charset.length()];
            in.readFully(this.widths);
            in.readFully(this.alternateWidths);
            this.bitmapData = new byte[in.readInt()];
            in.readFully(this.bitmapData);
            // With 1 bit per pixel a byte holds 8 pixels: pixel p is in byte p >> 3 at bit p & 7.
            final int pixelsPerByte = 8 / bitsPerPixel;
            this.rowShift = Integer.numberOfTrailingZeros(pixelsPerByte);
            this.bitMask = pixelsPerByte - 1;
            this.bitShift = Integer.numberOfTrailingZeros(bitsPerPixel);
            this.pixelMask = (1 << bitsPerPixel) - 1;
            this.dataOffsets = new int[this.charset.length()];
            int offset = 0;
            int widest = 0;
            for (int i = 0; i < this.widths.length; ++i) {
                this.dataOffsets[i] = offset;
                offset += (this.widths[i] * this.glyphHeight + pixelsPerByte - 1) / pixelsPerByte;
                widest = Math.max(widest, this.widths[i]);
            }
            this.glyphBuffer = new int[this.glyphHeight * widest];
        }
        this.loaded = true;
    }
    
    // Unpacks a glyph's bits into ARGB pixels.
    private void decodeGlyph(final int glyph, final int[] buffer) {
        // Walks pixels from last to first in row-major order, reading each pixel's packed value by
        // shifting out its bit field. With, say, rowShift 2, bitMask 3, bitShift 1 and pixelMask
        // 3, pixel 5 lives in byte 1 of the glyph at bit offset 2. The stored value minus 1 picks
        // the color: 0 is foreground, above 0 is shadow if enabled, and anything else is
        // transparent 0.
        int pixel = this.glyphHeight * this.widths[glyph];
        final int[] pixels = (buffer == null) ? new int[pixel] : buffer;
        while (--pixel >= 0) {
            final int byteIndex = pixel >> this.rowShift;
            final int bitOffset = (this.bitMask & pixel) << this.bitShift;
            final int value = (this.bitmapData[byteIndex + this.dataOffsets[glyph]] >> bitOffset & this.pixelMask) - 1;
            if (value == 0) {
                pixels[pixel] = (this.color | 0xF000000);
            }
            else if (this.hasShadow && value > 0) {
                pixels[pixel] = (this.shadowColor | 0xF000000);
            }
            else {
                pixels[pixel] = 0;
            }
        }
    }
    
    // Draws through a shared cache of glyph images, tagged per font instance.
    private int drawCached(final Graphics graphics, final char ch, final int x, final int y) {
        int advanceWidth;
        if (!this.loaded) {
            advanceWidth = 0;
        }
        else {
            final int charIndex = this.charIndex(ch);
            if (charIndex == -1) {
                advanceWidth = 0;
            }
            else {
                final byte width = this.widths[charIndex];
                // Finds a slot holding this char; if its tag belongs to another font or color,
                // later occurrences are tried until one has a matching tag or the end of the cache
                // is reached.
                int slot = BitmapFont.cacheKeys.indexOf(ch);
                // The tag puts cacheKeyBase in the low bits and the font id shifted up 8, so the
                // same char from two fonts gets separate slots.
                final int tag = this.cacheKeyBase | this.id << 8;
                if (slot >= 0 && BitmapFont.cacheTags[slot] != tag) {
                    while (true) {
                        if (slot >= 0 && slot < BitmapFont.cacheSize) {
                            slot = BitmapFont.cacheKeys.indexOf(ch, slot);
                            if (slot < 0) {
                                continue;
                            }
                            if (BitmapFont.cacheTags[slot] != tag) {
                                ++slot;
                                continue;
                            }
                        }
                        else {
                            slot = -1;
                        }
                        break;
                    }
                }
                if (slot < 0) {
                    // On a miss, the slot after the last one filled is overwritten: with cacheSize
                    // 4 and nextSlot 3, slot 0 is reused. cacheKeys must be at least cacheSize
                    // long for setCharAt.
                    ++BitmapFont.nextSlot;
                    BitmapFont.nextSlot %= BitmapFont.cacheSize;
                    final StringBuffer sb = new StringBuffer(BitmapFont.cacheKeys);
                    sb.setCharAt(BitmapFont.nextSlot, ch);
                    BitmapFont.cacheKeys = sb.toString();
                    BitmapFont.cacheTags[BitmapFont.nextSlot] = tag;
                    this.decodeGlyph(charIndex, this.glyphBuffer);
                    try {
                        BitmapFont.glyphCache[BitmapFont.nextSlot] = MathUtil.createGlyph(this.glyphBuffer, width, this.glyphHeight, true);
                    }
                    catch (Exception ex) {}
                    graphics.drawImage(BitmapFont.glyphCache[BitmapFont.nextSlot], x, y, 0);
                }
                else {
                    graphics.drawImage(BitmapFont.glyphCache[slot], x, y, 0);
                }
                advanceWidth = (false ? this.alternateWidths[charIndex] : width);
            }
        }
        return advanceWidth;
    }
    
    private int charIndex(final char c) {
        return this.charset.indexOf(c);
    }
    
    private int drawGlyph(final Graphics graphics, final char ch, final int x, final int y) {
        int advanceWidth;
        if (!this.loaded) {
            advanceWidth = 0;
        }
        else {
            final int charIndex = this.charIndex(ch);
            if (charIndex == -1) {
                advanceWidth = 0;
            }
            else {
                // Decodes into the shared buffer on each call, so nothing is kept between
                // characters.
                this.decodeGlyph(charIndex, this.glyphBuffer);
                final byte width = this.widths[charIndex];
                MathUtil.blitGlyph(graphics, this.glyphBuffer, 0, width, x, y, width, this.glyphHeight, true, true, 0, -1, true);
                advanceWidth = (false ? this.alternateWidths[charIndex] : width);
            }
        }
        return advanceWidth;
    }
    
    // Draws the glyph pixel by pixel as one-point lines.
    private int drawGlyphPixels(final Graphics graphics, final char ch, final int x, int y) {
        int advanceWidth;
        if (!this.loaded) {
            advanceWidth = 0;
        }
        else {
            final int charIndex = this.charIndex(ch);
            if (charIndex == -1) {
                advanceWidth = 0;
            }
            else {
                final byte width = this.widths[charIndex];
                int pixelCount = this.glyphHeight * width;
                // Saves the caller's color, switches to the shadow color and back per pixel, and
                // restores the saved color at the end.
                final int color = graphics.getColor();
                graphics.setColor(this.color);
                int px = x;
                for (int i = 0; i < pixelCount; ++i) {
                    final int byteIndex = i >> this.rowShift;
                    final int bitOffset = (this.bitMask & i) << this.bitShift;
                    final int value = (this.bitmapData[byteIndex + this.dataOffsets[charIndex]] >> bitOffset & this.pixelMask) - 1;
                    if (value == 0) {
                        graphics.drawLine(px, y, px, y);
                    }
                    else if (this.hasShadow && value > 0) {
                        graphics.setColor(this.shadowColor);
                        graphics.drawLine(px, y, px, y);
                        graphics.setColor(this.color);
                    }
                    // Wraps to the next row after width pixels: with width 3, pixel index 3 moves
                    // to y+1 at column x.
                    if (++px - x >= width) {
                        ++y;
                        px = x;
                    }
                }
                graphics.setColor(color);
                advanceWidth = (false ? this.alternateWidths[charIndex] : width);
            }
        }
        return advanceWidth;
    }
    
    public int drawChar(final Graphics graphics, final char ch, final int x, final int y) {
        final boolean useAlternate = false;
        // Spaces are never drawn and return advance, not a glyph width.
        if (ch == ' ') {
            return useAlternate ? this.spaceWidth : this.advance;
        }
        if (ch == GameConstants.SKIP_CHAR) {
            return 0;
        }
        // The cache path needs cacheSize above 0, which also keeps the modulo in drawCached from
        // dividing by zero, and a non-negative cacheKeyBase.
        if (useAlternate && BitmapFont.cacheSize > 0 && this.cacheKeyBase >= 0) {
            return this.drawCached(graphics, ch, x, y);
        }
        if (false) {
            return this.drawGlyphPixels(graphics, ch, x, y);
        }
        return this.drawGlyph(graphics, ch, x, y);
    }
    
    public void setColor(final int color) {
        // Forces full alpha so the color is drawn opaque.
        this.color = (color | 0xFF000000);
    }
    
    public void setShadowColor(final int shadowColor) {
        // Enables the shadow branch in decoding, which otherwise treats shadow pixels as
        // transparent.
        this.hasShadow = true;
        this.shadowColor = (shadowColor | 0xFF000000);
    }
    
    public void setCacheKeyBase(final int cacheKeyBase) {
        this.cacheKeyBase = cacheKeyBase;
    }
    
    /**
     * Measures with the same rules as drawChar(), so layout matches drawing.
     */
    public int charWidth(final char c) {
        final boolean useAlternate = false;
        if (c == ' ') {
            return useAlternate ? this.spaceWidth : this.advance;
        }
        if (c == GameConstants.SKIP_CHAR) {
            return 0;
        }
        final int charIndex = this.charIndex(c);
        if (charIndex == -1) {
            return 0;
        }
        return useAlternate ? this.alternateWidths[charIndex] : this.widths[charIndex];
    }
    
    /** Pixel height of lineCount lines of text. */
    public int measure(final int lineCount) {
        return lineCount * this.glyphHeight;
    }
    
    /** The same as measure(). */
    public int getLinesHeight(final int lineCount) {
        return this.measure(lineCount);
    }
    
    /**
     * Draws lineCount lines of s from firstLine on, one under another from y down. lines comes
     * from GameEngine.wrapText: [0] is the line count, then each line's start and end in s. The
     * anchor places each line at x as Graphics.drawImage does (HCENTER, RIGHT, or else left); the
     * text hangs from y. extra is always -1 at the call sites and is not used.
     */
    public void drawText(final Graphics graphics, final String s, final short[] lines, final int x, int y, final int firstLine, final int lineCount, final int anchor, final int extra) {
        final int lastLine = Math.min(firstLine + lineCount, lines[0]);
        for (int line = firstLine; line < lastLine; ++line) {
            final int start = lines[1 + 2 * line];
            final int end = lines[2 + 2 * line];
            int width = 0;
            for (int i = start; i < end; ++i) {
                width += this.charWidth(s.charAt(i));
            }
            int px = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                px -= width / 2;
            }
            else if ((anchor & Graphics.RIGHT) != 0) {
                px -= width;
            }
            for (int i = start; i < end; ++i) {
                px += this.drawChar(graphics, s.charAt(i), px, y);
            }
            y += this.glyphHeight;
        }
    }
    
    /** The same as drawText(). */
    public void drawWrapped(final Graphics graphics, final String s, final short[] lines, final int x, final int y, final int firstLine, final int lineCount, final int anchor, final int extra) {
        this.drawText(graphics, s, lines, x, y, firstLine, lineCount, anchor, extra);
    }
    
    /**
     * Picks the text colour: palette 0, the only one called (the speech bubble), is
     * black for the bubble's white fill. Other numbers, such as -1, keep the colour.
     */
    public void setPalette(final int palette) {
        if (palette == 0) {
            this.setColor(0x000000);
        }
    }
    
    /**
     * Picks the text's look: style 1, the only one called (the dialog bubble, where
     * the speech bubble calls setPalette(0) instead), is the bubble's black text. Other styles change nothing.
     */
    public void setStyle(final int style) {
        if (style == 1) {
            this.setPalette(0);
        }
    }
    
    static {
        BitmapFont.cacheSize = 0;
        BitmapFont.nextSlot = 0;
        BitmapFont.instanceCount = 0;
    }
}
