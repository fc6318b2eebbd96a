/*
 * The game's engine and its screen: shows itself on the Display, runs one frame each FRAME_TIME
 * milliseconds on the main Looper and paints the frame. Keys are kept as bits: bit n is keypad
 * digit n, bits 12 to 16 the d-pad left, right, up, down and fire, bit 17 the soft key. Sound n
 * plays through a TempMediaPlayer made at start from /sounds/n.wav.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.InputStream;

public class GameEngine implements ScreenListener, Runnable
{
    public static final int FRAME_TIME = 50;
    public static boolean hasBlood;
    public static int keyState;
    public static int frameCount;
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

    @Override
    public void keyPressed(final int keyCode) {
        GameEngine.keyState |= keyBit(keyCode);
    }

    @Override
    public void keyReleased(final int keyCode) {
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
