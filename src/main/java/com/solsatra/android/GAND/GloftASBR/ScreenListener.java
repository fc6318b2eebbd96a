/*
 * A screen that the Display shows: it paints itself and takes the keys pressed and the screen
 * touched while it is shown.
 */
package com.solsatra.android.GAND.GloftASBR;

public interface ScreenListener
{
    void paint(Graphics graphics);

    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);

    /** A touch at a point of the 800x480 screen: down is true while the pointer is on it, false once lifted. */
    void onTouch(boolean down, int x, int y);
}
