package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels load into actors, frames move them, and the engine states 12 and 15 restart or go on. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest
{
    @Before
    public void setUp() {
        GameEngine.pendingState = -1;
        GameEngine.resetKeys();
        GameEngine.loadLevel(0);
    }

    /** A record of 25 shorts (kind 21 reads slot 24): kind, uid, x, y, subtype. */
    static short[] record(final int kind, final int uid, final int x, final int y, final int subtype) {
        final short[] src = new short[25];
        src[0] = (short)kind;
        src[1] = (short)uid;
        src[2] = (short)x;
        src[3] = (short)y;
        src[5] = (short)subtype;
        return src;
    }

    @Test
    public void loadingBuildsTheActorsOfTheRecords() {
        assertEquals(0, GameEngine.levelIndex);
        assertNotNull(GameEngine.player);
        assertEquals(0, GameEngine.player.kind);
        for (int k = 0; k < GameEngine.spawnCount; k++) {
            final Actor actor = GameEngine.findActor(GameEngine.spawnData[k * 24 + 1]);
            assertNotNull("record " + k, actor);
            assertEquals(k, actor.itemCount);
            assertEquals(GameEngine.spawnData[k * 24 + 2], actor.posX);
        }
        assertEquals(GameEngine.player.posY, GameEngine.mapHeight * 30 - 90);
    }

    @Test
    public void aFrameMovesAnActorByItsVelocity() {
        // Kind 6 has no routine of its own, so only the motion step moves it.
        final Actor actor = new Actor(record(6, 500, 200, 100, 0));
        GameEngine.addActor(actor);
        actor.velX = 3 << 8;
        actor.velY = -2 << 8;
        GameEngine.frame();
        assertEquals(203, actor.posX);
        assertEquals(98, actor.posY);
    }

    @Test
    public void fallingOutOfTheMapEndsInState12AndARestart() {
        final Player first = GameEngine.player;
        final int startX = first.posX;
        final int startY = first.posY;
        // A pit under the player down to the bottom of the map, with water (2) at its bottom.
        final byte[] map = GameEngine.mapCells.clone();
        for (int row = 0; row < GameEngine.mapHeight; row++) {
            GameEngine.mapCells[row * GameEngine.mapWidth + startX / 30] = (byte)(row == GameEngine.mapHeight - 1 ? 2 : 0);
        }
        int frames = 0;
        while (GameEngine.pendingState != 12 && frames++ < 200) {
            GameEngine.frame();
        }
        assertEquals(12, GameEngine.pendingState);
        // The restart, with the ground back under the start.
        GameEngine.mapCells = map;
        GameEngine.frame();
        assertNotSame(first, GameEngine.player);
        assertEquals(startX, GameEngine.player.posX);
        assertEquals(startY, GameEngine.player.posY);
    }

    @Test
    public void aRestartAfterACheckpointStartsThere() {
        // Level 0's checkpoint is the kind-2 record with uid 2.
        final Actor checkpoint = GameEngine.findActor(2);
        assertEquals(2, checkpoint.kind);
        GameEngine.player.posX = checkpoint.posX;
        GameEngine.frame();
        GameEngine.frame();
        assertNull(GameEngine.findActor(2));
        GameEngine.changeState(12);
        GameEngine.frame();
        assertEquals(checkpoint.posX, GameEngine.player.posX);
        assertNull(GameEngine.findActor(2));
    }

    @Test
    public void reachingTheGoalLoadsTheNextLevel() {
        // Kind 5 in state 4 ends the level when its box (top left x, y; slots 12, 13 the size)
        // overlaps the player.
        final Player player = GameEngine.player;
        final short[] goal = record(5, 501, player.posX - 30, player.posY - 90, 4);
        goal[12] = 60;
        goal[13] = 90;
        goal[17] = -1;
        GameEngine.addActor(new Actor(goal));
        GameEngine.frame();
        assertEquals(15, GameEngine.pendingState);
        GameEngine.frame();
        assertEquals(1, GameEngine.levelIndex);
        assertNotSame(player, GameEngine.player);
    }
}
