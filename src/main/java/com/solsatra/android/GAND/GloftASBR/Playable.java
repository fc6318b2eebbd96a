/*
 * A sound that hands out its controls by name, as the J2ME media player does.
 */
package com.solsatra.android.GAND.GloftASBR;

public interface Playable
{
    Control getControl(String type);
}
