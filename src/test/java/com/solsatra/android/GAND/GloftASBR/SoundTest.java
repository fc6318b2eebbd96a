/*
 * The game's sounds under Robolectric's MediaPlayer, given media info for WAV data by the start
 * command's Launch.acceptWavSounds().
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
    @Before
    public void start() {
        // Runs before the activity is built, because building it already writes each sound's temp
        // file: closeDeletesTheTempFile finds sound5.tmp without playing anything.
        Launch.acceptWavSounds();
        GameMidlet.screen = null;
        // Reset for every test, because withSoundOffNothingPlays turns sound off.
        GameEngine.soundOn = true;
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Where the game writes a sound's data, named from its id: id 12 gives sound12.tmp in the
     * app's files directory.
     */
    private static File file(final int id) {
        return AppContext.getContext().getFileStreamPath("sound" + id + ".tmp");
    }

    @Test
    public void playSoundPlaysThatIdsFileUntilItEnds() throws Exception {
        GameEngine.playSound(12);
        assertEquals(400, GameEngine.sounds[12].getState());
        assertTrue(GameEngine.sounds[12].player.isPlaying());
        final byte[] wav = GameEngine.class.getResourceAsStream("/sounds/12.wav").readAllBytes();
        // The temp file holds the bundled WAV bytes unchanged.
        assertArrayEquals(wav, Files.readAllBytes(file(12).toPath()));
        // Advancing the main looper 200 ms lets Robolectric's player run past the end of this
        // clip, so the state falls back from 400 to 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(300, GameEngine.sounds[12].getState());
    }

    @Test
    public void flushedSoundsRebuildAndPlay() {
        // After a flush each sound reads state 0, and playSound has to rebuild it before playing.
        GameEngine.flushSound();
        assertEquals(0, GameEngine.sounds[12].getState());
        GameEngine.playSound(12);
        assertEquals(400, GameEngine.sounds[12].getState());
        assertTrue(GameEngine.sounds[12].player.isPlaying());
    }

    @Test
    public void withSoundOffNothingPlays() {
        // With sound off, playSound leaves the sound at 300 and its player idle.
        GameEngine.soundOn = false;
        GameEngine.playSound(12);
        assertEquals(300, GameEngine.sounds[12].getState());
        assertFalse(GameEngine.sounds[12].player.isPlaying());
    }

    @Test
    public void stopReturnsToPrefetched() {
        GameEngine.playSound(5);
        GameEngine.sounds[5].stop();
        assertEquals(300, GameEngine.sounds[5].getState());
        assertFalse(GameEngine.sounds[5].player.isPlaying());
    }

    @Test
    public void seekAndLoopCountReachThePlayer() {
        final TempMediaPlayer sound = GameEngine.sound(5);
        // The position is given in units a thousand times finer than the player's: 50000 reads
        // back as 50.
        sound.seekPosition(50000L);
        // The main looper is idled before reading, so the seek has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, sound.player.getCurrentPosition());
        sound.setLooping(2);
        // A count of 1, following 2, leaves the player not looping.
        sound.setLooping(1);
        assertFalse(sound.player.isLooping());
    }

    @Test
    public void stopAfterReleaseKeepsTheSoundReleased() {
        GameEngine.flushSound();
        // Stopping a flushed sound keeps it at 0, and a later play still rebuilds it.
        GameEngine.sounds[5].stop();
        assertEquals(0, GameEngine.sounds[5].getState());
        GameEngine.playSound(5);
        assertTrue(GameEngine.sounds[5].player.isPlaying());
    }

    @Test
    public void closeDeletesTheTempFile() {
        assertTrue(file(5).exists());
        // The test's setup already created sound5.tmp, and close removes it.
        GameEngine.sounds[5].close();
        assertFalse(file(5).exists());
    }

    @Test(expected = PlayerException.class)
    public void dataThePlayerRejectsRaisesPlayerException() throws Exception {
        // Text bytes the player cannot open make the constructor throw.
        new TempMediaPlayer("bad.tmp", new ByteArrayInputStream("not a sound".getBytes()));
    }
}
