/*
 * The game's engine and its screen: shows itself on the Display, runs one frame each FRAME_TIME
 * milliseconds on the main Looper and paints the frame. Keys are kept as bits: bit n is keypad
 * digit n, bits 12 to 16 the d-pad left, right, up, down and fire, bit 17 the soft key.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public class GameEngine implements ScreenListener, Runnable
{
    public static final int FRAME_TIME = 50;
    public static boolean hasBlood;
    public static int keyState;
    public static int frameCount;
    final MIDletBase midlet;
    final Display display;
    private final Handler handler;

    public GameEngine(final MIDletBase midlet, final Display display) {
        this.midlet = midlet;
        this.display = display;
        display.show(this);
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
    public void onKeyDown(final int keyCode) {
        GameEngine.keyState |= keyBit(keyCode);
    }

    @Override
    public void onKeyUp(final int keyCode) {
        GameEngine.keyState &= ~keyBit(keyCode);
    }
}
