/*
 * A control of a sound, as handed out by Playable.getControl.
 */
package com.solsatra.android.GAND.GloftASBR;

public interface Control
{
}
