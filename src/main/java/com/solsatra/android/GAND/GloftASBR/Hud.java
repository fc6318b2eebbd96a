/*
 * The HUD's hooks into the player's update: the player tells it when it updates and when it
 * attacks, and actors skip their hit checks while it plays.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Hud
{
    /** Set while the HUD plays a sequence that holds the action. */
    boolean playing;

    public boolean isPlaying() {
        return this.playing;
    }

    /** Called once per player update, before the player acts. */
    public void onPlayerUpdate() {
    }

    /** Called when the player starts an attack. */
    public void onAttack() {
    }
}
