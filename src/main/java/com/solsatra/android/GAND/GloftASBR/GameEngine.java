/*
 * The game's engine and its screen: loads the font, shows itself on the Display, runs one frame
 * each FRAME_TIME milliseconds on the main Looper and paints the frame. Keys are kept as bits: bit
 * n is keypad digit n, bits 12 to 16 the d-pad left, right, up, down and fire, bit 17 the soft key.
 * Sound n plays through a TempMediaPlayer made at start from /sounds/n.wav.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

public class GameEngine implements ScreenListener, Runnable
{
    public static final int FRAME_TIME = 50;
    public static boolean hasBlood;
    public static int keyState;
    public static int frameCount;
    public static BitmapFont font;
    /** Whether sounds play; the save keeps it at byte 70. */
    public static boolean soundOn = true;
    /** The sound players by sound id; null where an id has no sound file. */
    static TempMediaPlayer[] sounds = new TempMediaPlayer[34];
    final MIDletBase midlet;
    final Display display;
    private final Handler handler;

    public GameEngine(final MIDletBase midlet, final Display display) {
        this.midlet = midlet;
        this.display = display;
        GameEngine.font = new BitmapFont();
        try {
            GameEngine.font.load("/font/font.bin");
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        display.show(this);
        TempMediaPlayer.deleteTempFiles(AppContext.getContext());
        GameEngine.sounds = new TempMediaPlayer[GameEngine.sounds.length];
        for (int id = 0; id < GameEngine.sounds.length; ++id) {
            GameEngine.sound(id);
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.post(this);
    }

    @Override
    public void run() {
        ++GameEngine.frameCount;
        this.display.repaint();
        this.handler.postDelayed(this, FRAME_TIME);
    }

    @Override
    public void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Display.WIDTH, Display.HEIGHT);
    }

    /** The key's bit, or 0 for a key the game does not use. */
    static int keyBit(final int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: return 1 << 12;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 1 << 13;
            case KeyEvent.KEYCODE_DPAD_UP: return 1 << 14;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 1 << 15;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return 1 << 16;
            case KeyEvent.KEYCODE_SOFT_LEFT: return 1 << 17;
            default: return 0;
        }
    }

    /**
     * Breaks text into lines no wider than width: at each newline, and at the last space that lets
     * the line fit, or inside a word too long for a line. [0] is the line count, then each line's
     * start and end in text (breaking spaces and newlines left out). Text ending in a newline ends
     * with an empty line, which the dialog counts: "Hi\n" is 2 lines.
     */
    public static short[] wrapText(final BitmapFont font, final String text, final int width) {
        final short[] lines = new short[3 + 2 * text.length()];
        int count = 0;
        int start = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (true) {
            final boolean newline = i < text.length() && text.charAt(i) == '\n';
            if (i == text.length() || newline) {
                lines[1 + 2 * count] = (short)start;
                lines[2 + 2 * count] = (short)i;
                ++count;
                if (!newline) {
                    break;
                }
                start = ++i;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            final char c = text.charAt(i);
            final int charWidth = font.charWidth(c);
            if (lineWidth + charWidth > width && i > start) {
                // The line ends before this char: at it if it is a space, else at the last space,
                // else here inside the word; the next line starts after a space it breaks at.
                final int end = (c == ' ' || lastSpace <= start) ? i : lastSpace;
                lines[1 + 2 * count] = (short)start;
                lines[2 + 2 * count] = (short)end;
                ++count;
                start = (end == i && c != ' ') ? end : end + 1;
                i = start;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            lineWidth += charWidth;
            ++i;
        }
        lines[0] = (short)count;
        return Arrays.copyOf(lines, 1 + 2 * count);
    }

    @Override
    public void onKeyDown(final int keyCode) {
        GameEngine.keyState |= keyBit(keyCode);
    }

    @Override
    public void onKeyUp(final int keyCode) {
        GameEngine.keyState &= ~keyBit(keyCode);
    }

    /** The player of sound id, made from its file on first use; null when it cannot be made. */
    static TempMediaPlayer sound(final int id) {
        if (GameEngine.sounds[id] == null) {
            try (InputStream in = GameEngine.class.getResourceAsStream("/sounds/" + id + ".wav")) {
                if (in != null) {
                    GameEngine.sounds[id] = new TempMediaPlayer("sound" + id + ".tmp", in);
                }
            }
            catch (Exception ex) {}
        }
        return GameEngine.sounds[id];
    }

    /** Starts sound id when sound is on. */
    public static void playSound(final int id) {
        final TempMediaPlayer sound = GameEngine.sound(id);
        if (GameEngine.soundOn && sound != null) {
            sound.start();
        }
    }

    public static void playSfx(final int id) {
        GameEngine.playSound(id);
    }

    /** Stops sound id if it plays. */
    public static void stopMusic(final int id) {
        final TempMediaPlayer sound = GameEngine.sounds[id];
        if (sound != null && sound.getState() == 400) {
            sound.stop();
        }
    }

    /** Frees the players of the sounds not playing; they keep their files and rebuild on start. */
    public static void flushSound() {
        for (final TempMediaPlayer sound : GameEngine.sounds) {
            if (sound != null && sound.getState() != 400) {
                sound.releasePlayer();
            }
        }
    }

    /** Stops every sound. */
    public static void resetSound() {
        for (int id = 0; id < GameEngine.sounds.length; ++id) {
            GameEngine.stopMusic(id);
        }
    }
}
