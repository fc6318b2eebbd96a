/*
 * Drives level 0 through GameEngine.frame after a full activity start. It checks the HUD, the
 * DIFFICULTY property and the HAS-BLOOD property through their effects: the pixel width of the
 * drawn health bar, the health of the enemy with uid 6, and whether a blood actor appears. setUp
 * clears the engine, the pending state and the keys before building the activity, so each test
 * begins on a freshly loaded level.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The HUD over level 0, and the options: difficulty and blood. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudTest
{
    @Before
    public void setUp() {
        GameMidlet.screen = null;
        GameEngine.pendingState = -1;
        GameEngine.resetKeys();
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void frames(final int n) {
        // Frames are stepped by calling GameEngine.frame directly, not by idling the main Looper.
        for (int i = 0; i < n; i++) {
            GameEngine.frame();
        }
    }

    /** The width of the HUD's red health bar as it draws now. */
    private static int healthBar() {
        final Bitmap bitmap = Bitmap.createBitmap(Display.WIDTH, Display.HEIGHT, Bitmap.Config.ARGB_8888);
        GameEngine.hud.draw(new Graphics(new Canvas(bitmap)));
        int width = 0;
        // Only row 16 across x 0..239 is scanned, so the width is the count of bar-coloured pixels
        // on that one row.
        for (int x = 0; x < 240; x++) {
            width += bitmap.getPixel(x, 16) == 0xFFD02020 ? 1 : 0;
        }
        return width;
    }

    @Test
    public void aHitLowersTheHudsHealth() {
        final int before = healthBar();
        // Level 0's patrolling enemy (uid 6) hits a player in reach.
        GameEngine.player.posX = GameEngine.findActor(6).posX - 25;
        frames(2);
        assertTrue(before + " " + healthBar(), healthBar() < before);
    }

    @Test
    public void aHarderDifficultyPropertyGivesAnEnemyMoreHealth() {
        // This health is read under the default properties, before onStart rebuilds the level with
        // DIFFICULTY set to 2.
        final int easy = GameEngine.findActor(6).health;
        try {
            GameMidlet.screen = null;
            new GameMidlet() {
                @Override
                public String getAppProperty(final String key) {
                    return "DIFFICULTY".equals(key) ? "2" : null;
                }
            }.onStart();
            assertTrue(GameEngine.findActor(6).health > easy);
        }
        finally {
            // difficulty is static, so it is set back to 0 for the tests that follow, even when
            // the assertion fails.
            GameEngine.difficulty = 0;
        }
    }

    @Test
    public void withHasBloodZeroAHitSpawnsNoBlood() {
        // A fatal hit on level 0's enemy (uid 6): its death ends in state 139, which spawns the
        // blood sprite (69) when blood is on.
        for (final String hasBlood : new String[] { "1", "0" }) {
            GameMidlet.screen = null;
            new GameMidlet() {
                @Override
                public String getAppProperty(final String key) {
                    return "HAS-BLOOD".equals(key) ? hasBlood : null;
                }
            }.onStart();
            final Actor enemy = GameEngine.findActor(6);
            // Health 0 makes the following frames run the enemy's death.
            enemy.health = 0;
            boolean blood = false;
            for (int i = 0; i < 80; i++) {
                frames(1);
                for (int k = 0; k < GameEngine.actorCount; k++) {
                    // The |= keeps a blood actor seen in any of the 80 frames, even if it is gone
                    // by the last one.
                    blood |= GameEngine.actors[k].kind == 8 && GameEngine.actors[k].sprite == GameEngine.anims[69];
                }
            }
            // The message names the HAS-BLOOD value that failed: blood must appear for 1 and must
            // not appear for 0.
            assertEquals(hasBlood, hasBlood.equals("1"), blood);
        }
    }
}
