/*
 * The launcher: hands its Context to AppContext, creates the GameMidlet and forwards its own
 * lifecycle to it.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class GameActivity extends Activity
{
    private GameMidlet midlet;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppContext.setContext(this);
        this.midlet = new GameMidlet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.midlet.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.midlet.onPause();
    }
}
