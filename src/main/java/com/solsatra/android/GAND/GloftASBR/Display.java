/*
 * One Display per MIDlet: show() puts a View into the Activity that paints the shown screen on an
 * 800x480 surface, scaled to the View, and hands it the keys and the touches.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class Display
{
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    private ScreenView view;

    /**
     * The Display is kept in midlet.display, so a MIDlet gets one: the first call makes it and
     * later calls return the same one.
     */
    public static Display getDisplay(final MIDletBase midlet) {
        if (midlet.display == null) {
            midlet.display = new Display();
        }
        return midlet.display;
    }

    public void show(final ScreenListener screen) {
        // The Context must be the Activity itself, as the cast needs; each call makes a new
        // ScreenView and replaces the content with it.
        final Activity activity = (Activity)AppContext.getContext();
        this.view = new ScreenView(activity, screen);
        activity.setContentView(this.view);
        this.view.requestFocus();
    }

    public void repaint() {
        // Before show there is no view and this does nothing; otherwise onDraw runs later, not
        // here.
        if (this.view != null) {
            this.view.invalidate();
        }
    }

    static class ScreenView extends View
    {
        final ScreenListener screen;

        ScreenView(final Context context, final ScreenListener screen) {
            super(context);
            this.screen = screen;
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            canvas.save();
            // Each axis scales on its own, so the aspect is not kept: a 1600 by 960 view scales by
            // 2 both ways.
            canvas.scale(this.getWidth() / (float)WIDTH, this.getHeight() / (float)HEIGHT);
            canvas.clipRect(0, 0, WIDTH, HEIGHT);
            this.screen.paint(new Graphics(canvas));
            canvas.restore();
        }

        @Override
        public boolean onKeyDown(final int keyCode, final KeyEvent event) {
            this.screen.onKeyDown(keyCode);
            // Every key is consumed, back included, so the platform never acts on one.
            return true;
        }

        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            this.screen.onKeyUp(keyCode);
            return true;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            final int action = event.getActionMasked();
            // Inverse of the draw scale: x 800 on a 1600-wide view gives 400; max(1, ...) avoids
            // dividing by zero before the view has a size.
            final int x = (int)(event.getX() * WIDTH / Math.max(1, this.getWidth()));
            final int y = (int)(event.getY() * HEIGHT / Math.max(1, this.getHeight()));
            // Moves report as down, so the pointer position follows the finger while it is held.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                this.screen.onTouch(true, x, y);
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.screen.onTouch(false, x, y);
            }
            return true;
        }
    }
}
