package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Level 0's checkpoint saves to the app's file, and a new start resumes there. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest
{
    private static void start() {
        GameMidlet.screen = null;
        GameEngine.pendingState = -1;
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void aCheckpointSavesAndANewStartResumesThere() {
        start();
        // Level 0's checkpoint (kind 2, uid 2) stands at x 240; the pickup uid 3 is gone by then.
        final Actor checkpoint = GameEngine.findActor(2);
        GameEngine.removeActor(GameEngine.findActor(3));
        GameEngine.player.posX = checkpoint.posX;
        GameEngine.player.facingLeft = true;
        GameEngine.score = 7;
        Player.addAbilityFlag(2);
        Actor.flagArray[1] = false;
        GameEngine.frame();
        assertNull(GameEngine.findActor(2));
        // A new start: nothing kept in memory but what the save file holds.
        Arrays.fill(GameEngine.saveBuffer, (byte)0);
        GameEngine.score = 0;
        GameEngine.availableModes = new int[] {1};
        GameEngine.modeCount = 1;
        start();
        assertEquals(0, GameEngine.levelIndex);
        assertEquals(240, GameEngine.player.posX);
        assertEquals(390, GameEngine.player.posY);
        assertEquals(true, GameEngine.player.facingLeft);
        assertEquals(7, GameEngine.score);
        assertFalse(Actor.flagArray[1]);
        // The shot ability comes back with its mode to cycle to.
        assertTrue(GameEngine.indexOfMode(2) >= 0);
        assertNull(GameEngine.findActor(2));
        assertNull(GameEngine.findActor(3));
    }
}
