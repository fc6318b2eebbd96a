/*
 * At the end of a sound from a player rebuilt by recreatePlayer(), puts the TempMediaPlayer back in
 * its prefetched state, 300.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.media.MediaPlayer;

public class RecreatePlayerCompletionListener implements MediaPlayer.OnCompletionListener
{
    private final TempMediaPlayer owner;

    public RecreatePlayerCompletionListener(final TempMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.owner.state = 300;
    }
}
