/*
 * Constants the game's classes share.
 */
package com.solsatra.android.GAND.GloftASBR;

public class GameConstants
{
    /**
     * A character BitmapFont neither draws nor measures. It is SOH (U+0001), a control character
     * that no printable text holds and that is neither the newline wrapText breaks at nor a space,
     * so skipping it can never hide a character the text means to show.
     */
    public static final char SKIP_CHAR = '\u0001';
}
