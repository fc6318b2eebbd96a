/*
 * The player side of a sound, after the J2ME media player: its life cycle and its state, which
 * uses the J2ME player's numbers: 0 closed, 300 prefetched, 400 started.
 */
package com.solsatra.android.GAND.GloftASBR;

public interface MediaPlayerControl
{
    void setLooping(int count);

    long seekPosition(long position);

    void onSuspend();

    void prepareIfNeeded();

    void releasePlayer();

    void close();

    int getState();

    void start();

    void stop();
}
