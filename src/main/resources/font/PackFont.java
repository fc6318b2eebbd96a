/*
 * Packs DejaVu Sans, rasterised at 12 px without anti-aliasing, into font.bin, the file
 * BitmapFont.load() reads. Run from this folder: java -Djava.awt.headless=true PackFont.java
 * Format (big-endian, java.io.DataOutput): byte bits per pixel, byte glyph height, byte advance
 * (space width), byte alternate space width, UTF charset, a width byte per char, an alternate
 * width byte per char, int byte count and the glyph bytes. Each glyph starts on a new byte and
 * holds its width times height pixels row by row, first pixel in the lowest bits; 1 is ink.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PackFont
{
    public static void main(final String[] args) throws Exception {
        final StringBuilder charset = new StringBuilder();
        for (char c = 33; c <= 126; ++c) {
            charset.append(c);
        }
        for (char c = 0xA1; c <= 0xFF; ++c) {
            charset.append(c);
        }
        charset.append("\u2013\u2014\u2018\u2019\u201C\u201D\u2026");
        final Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont(12f);
        final Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        final FontMetrics metrics = probe.getFontMetrics(font);
        final int height = metrics.getAscent() + metrics.getDescent();
        final ByteArrayOutputStream bits = new ByteArrayOutputStream();
        final byte[] widths = new byte[charset.length()];
        for (int i = 0; i < charset.length(); ++i) {
            final char c = charset.charAt(i);
            final int width = metrics.charWidth(c);
            widths[i] = (byte)width;
            final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            g.drawString(String.valueOf(c), 0, metrics.getAscent());
            int packed = 0;
            for (int p = 0; p < width * height; ++p) {
                if ((image.getRGB(p % width, p / width) & 0xFFFFFF) != 0) {
                    packed |= 1 << (p & 7);
                }
                if ((p & 7) == 7 || p == width * height - 1) {
                    bits.write(packed);
                    packed = 0;
                }
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("font.bin"))) {
            out.writeByte(1);
            out.writeByte(height);
            out.writeByte(metrics.charWidth(' '));
            out.writeByte(metrics.charWidth(' '));
            out.writeUTF(charset.toString());
            out.write(widths);
            out.write(widths);
            out.writeInt(bits.size());
            bits.writeTo(out);
        }
    }
}
