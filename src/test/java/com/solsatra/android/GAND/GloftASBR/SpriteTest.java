/*
 * Checks that loaded sprite data drives an Actor. Every listed sprite id resolves to a file with
 * palettes. Frames advance by their durations and wrap after the last one. The body and hit
 * rectangles come from the frame and mirror when facing left. Painting lands at the actor's
 * position less the camera, taking its colours from the palette and its y flip from a flag. Each
 * test builds a fresh enemy, and tearDown restores the static state the tests change.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sprite data drives an actor's frames, rectangles and painting (kind 23, sprite 23: enemy red). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest
{
    /**
     * Opaque ARGB, packed the same way as getPixel results; an unpainted pixel reads 0.
     */
    private static final int RED = 0xFFE03030;

    /** An enemy at (300, 200) facing right, on animation anim. */
    private static Actor enemy(final int anim) {
        final Actor actor = new Actor();
        actor.kind = 23;
        actor.sprite = GameEngine.loadSprite(GameEngine.spriteIds[23]);
        actor.posX = 300;
        actor.posY = 200;
        // setAnim also sets state to the animation number, as the frame test checks with 5.
        actor.setAnim(anim);
        return actor;
    }

    @After
    public void tearDown() {
        // Clears palette 3, which the painting test sets on the shared sprite 23, so later tests
        // don't see it.
        GameEngine.loadSprite(23).setPalette(-1);
        Actor.graphics = null;
        GameEngine.cameraX = 0;
        GameEngine.cameraY = 0;
    }

    @Test
    public void everyNamedSpriteAndTileShips() {
        GameEngine.loadSprites();
        // Covers seven sprite id tables; entries below 0 are skipped.
        for (final int[] table : new int[][] { GameEngine.spriteIds, GameEngine.SPRITE_IDS, GameEngine.spriteIdsType7, GameEngine.spriteIdsType9, GameEngine.spriteIdsType46, GameEngine.spriteIdsType56, GameEngine.spriteIdsType67 }) {
            for (final int id : table) {
                if (id >= 0) {
                    // a shipped file, not the stand-in for a missing one: it has palettes
                    assertTrue("sprite " + id, GameEngine.anims[id].palettes != null && GameEngine.anims[id].getCount() > 377);
                }
            }
        }
        assertTrue(GameEngine.loadSprite(29).palettes.length >= 5);
        // Tile 0 has no image, while tile 12 is one full tile wide.
        assertEquals(null, GameEngine.tileImages[0]);
        assertEquals(GameEngine.TILE_SIZE, GameEngine.tileImages[12].bitmap.getWidth());
    }

    @Test
    public void framesStepByTheirDurationsAndTheLastOneEndsTheAnimation() {
        final Actor actor = SpriteTest.enemy(5);
        assertEquals(5, actor.state);
        final int count = actor.sprite.getFrameCount(5);
        // The loop below takes every frame of animation 5 to last as long as frame 0.
        final int duration = actor.sprite.getFrameDuration(5, 0);
        assertTrue(duration > 0);
        int ticks = 0;
        // With, say, 4 frames of 3 ticks, phase is ticks / 3 and frameTick is ticks % 3.
        // isLastFrame turns true after 4 * 3 - 1 = 11 advances, on the final tick, and one more
        // advance wraps back to phase 0.
        while (!actor.isLastFrame()) {
            assertEquals(ticks / duration, actor.phase);
            assertEquals(ticks % duration, actor.frameTick);
            actor.advanceFrame();
            ++ticks;
        }
        assertEquals(count * duration - 1, ticks);
        assertEquals(count - 1, actor.phase);
        actor.advanceFrame();
        assertEquals(0, actor.phase);
        assertFalse(actor.isLastFrame());
    }

    @Test
    public void boundsAreTheFrameRectanglesAtThePlaceMirroredFacingLeft() {
        final Actor actor = SpriteTest.enemy(0);
        actor.updateBounds();
        // body -16, -64, 32 x 64; hit box -16, -56, 40 x 40 (reaching 24 px ahead)
        assertArrayEquals(new int[] { 284, 136, 316, 200 }, actor.bounds);
        // Rectangles are left, top, right, bottom. The hit box from (300, 200) spans 300 - 16 to
        // 300 + 24 and 200 - 56 to 200 - 16.
        assertArrayEquals(new int[] { 284, 144, 324, 184 }, actor.hitBox);
        actor.facingLeft = true;
        // Both facingLeft and flag bit 1 are set before mirroring is checked.
        actor.flags |= 1;
        actor.updateBounds();
        assertArrayEquals(new int[] { 284, 136, 316, 200 }, actor.bounds);
        // Mirrored about x 300, the hit box spans 300 - 24 to 300 + 16; the body box is symmetric,
        // so it stays the same.
        assertArrayEquals(new int[] { 276, 144, 316, 184 }, actor.hitBox);
    }

    @Test
    public void aPaintedFrameShowsAtThePlaceLessTheCamera() {
        final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Actor.graphics = new Graphics(new Canvas(screen));
        GameEngine.cameraX = 100;
        GameEngine.cameraY = 50;
        // Camera (100, 50) moves the anchor to (200, 150), so the box covers x 184 to 215 and y 86
        // to 149. Pixel (184, 86) is its corner; (183, 120) and (200, 150) lie just outside it,
        // and (300, 180), the unshifted spot, stays empty.
        assertTrue(SpriteTest.enemy(0).tickState());
        // anchor at (200, 150); the 32 x 64 box stands on it
        assertEquals(RED, screen.getPixel(200, 120));
        assertEquals(RED, screen.getPixel(184, 86));
        assertEquals(0, screen.getPixel(183, 120));
        assertEquals(0, screen.getPixel(200, 150));
        assertEquals(0, screen.getPixel(300, 180));
    }

    @Test
    public void paintingTakesThePaletteAndFlipsY() {
        final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Actor.graphics = new Graphics(new Canvas(screen));
        final Actor actor = SpriteTest.enemy(0);
        // Flag 2 flips y, so the 64-pixel box spans y 200 to 263 below the anchor; (300, 230) is
        // inside it and (300, 180) above it.
        actor.flags |= 2;
        actor.sprite.setPalette(3);
        actor.updateAndDraw(0, 0);
        // flipped in y the box hangs below the anchor, in palette 3's colour
        assertEquals(actor.sprite.palettes[3][0], screen.getPixel(300, 230));
        assertEquals(0, screen.getPixel(300, 180));
    }
}
