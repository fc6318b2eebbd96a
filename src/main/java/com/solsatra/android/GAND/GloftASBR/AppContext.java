/*
 * Holds the Android Context that the game runs in, handed over by the Activity at start, for the
 * classes that need the platform (files, services, the window).
 */
package com.solsatra.android.GAND.GloftASBR;

import android.content.Context;

public class AppContext
{
    public static boolean debug;
    private static Context context;

    public static Context getContext() {
        return AppContext.context;
    }

    public static void setContext(final Context context) {
        AppContext.context = context;
    }
}
