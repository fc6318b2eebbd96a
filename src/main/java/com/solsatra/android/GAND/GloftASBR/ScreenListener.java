/*
 * A screen that the Display shows: it paints itself and takes the keys pressed while it is shown.
 */
package com.solsatra.android.GAND.GloftASBR;

public interface ScreenListener
{
    void paint(Graphics graphics);

    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);
}
