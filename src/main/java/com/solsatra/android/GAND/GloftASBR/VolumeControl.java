/*
 * The volume control of a sound, built on the audio service it is handed.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.media.AudioManager;

public class VolumeControl implements Control
{
    final AudioManager audioManager;

    public VolumeControl(final Object audioService) {
        this.audioManager = (AudioManager)audioService;
    }
}
