package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Level 4's cutscene (script 1), its dialog and its FIRE prompt, through keys and frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScriptTest
{
    private View view;

    @Before
    public void setUp() {
        Actor.chargeStarted = false;
        Actor.sequenceEnded = false;
        this.view = Launch.start();
        GameEngine.loadLevel(4);
    }

    private void key(final int action, final int code) {
        Launch.sendKey(this.view, action, code);
    }

    private void hold(final int code, final int n) {
        Launch.hold(this.view, code, n);
    }

    /** Runs n frames, each drawn as the screen would (the dialog pages as it is drawn). */
    private static void drawnFrames(final int n) {
        final Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < n; i++) {
            Launch.frames(1);
            GameEngine.draw(g);
        }
    }

    /** Walks onto the trigger (uid 40), which starts script 1, and returns it. */
    private Actor startCutscene() {
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 22);
        final Actor trigger = GameEngine.findActor(40);
        assertTrue(GameEngine.isBusy());
        assertEquals(GameEngine.resolveId(1), trigger.attachedId);
        return trigger;
    }

    @Test
    public void cutsceneMovesTheGuardAndTheCameraAndEnds() {
        final Actor trigger = this.startCutscene();
        final Actor guard = GameEngine.findActor(41);
        final int playerX = GameEngine.player.posX;
        ScriptTest.drawnFrames(45);
        assertTrue(guard.posX < 1000 && guard.posX > 700);
        assertTrue(GameEngine.cameraX > 0);
        // SOFT skips the slow motion: the rest of the move runs a tick a frame.
        final int tick = trigger.scriptTick;
        this.hold(KeyEvent.KEYCODE_SOFT_LEFT, 20);
        assertEquals(tick + 20, trigger.scriptTick);
        assertEquals(700, guard.posX);
        assertEquals(600, GameEngine.cameraX);
        assertEquals(playerX, GameEngine.player.posX);
        ScriptTest.drawnFrames(200);
        assertFalse(GameEngine.isBusy());
        assertNull(GameEngine.findActor(40));
        assertTrue(GameEngine.cameraX < 600);
    }

    @Test
    public void dialogPagesItsLinesAndEnds() {
        this.startCutscene();
        final Actor guard = GameEngine.findActor(41);
        this.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT);
        ScriptTest.drawnFrames(88);
        assertEquals(0, guard.animParams[5]);
        assertTrue(guard.caption.startsWith(GameEngine.getText(5, 0)));
        ScriptTest.drawnFrames(30);
        assertEquals(1, guard.animParams[5]);
        assertTrue(guard.caption.startsWith(GameEngine.getText(5, 1)));
        ScriptTest.drawnFrames(30);
        assertTrue(guard.animParams[5] > guard.animParams[6]);
        assertEquals("", guard.caption);
    }

    /** Plays script 1 up to its prompt, presses the key and gives the script the id it goes on with. */
    private int prompt(final int code) {
        final Actor trigger = this.startCutscene();
        while (trigger.scriptTick < 155) {
            Launch.frames(1);
        }
        this.hold(code, 1);
        Launch.frames(40);
        return trigger.attachedId;
    }

    @Test
    public void promptSucceedsOnFireAndFailsOnAnotherKey() {
        assertEquals(GameEngine.resolveId(2), this.prompt(KeyEvent.KEYCODE_DPAD_CENTER));
        GameEngine.loadLevel(4);
        assertEquals(GameEngine.resolveId(3), this.prompt(KeyEvent.KEYCODE_3));
    }

    /** Plays script 1 up to its prompt in touch mode, taps (x, y) and gives the id it goes on with. */
    private int touchPrompt(final int x, final int y) {
        final Actor trigger = this.startCutscene();
        GameEngine.keypadMode = false;
        while (trigger.scriptTick < 155) {
            Launch.frames(1);
        }
        Launch.sendTouch(this.view, MotionEvent.ACTION_DOWN, x, y);
        Launch.frames(1);
        Launch.sendTouch(this.view, MotionEvent.ACTION_UP, x, y);
        Launch.frames(40);
        return trigger.attachedId;
    }

    @Test
    public void touchPromptSucceedsOnItsIconAndFailsElsewhere() {
        assertEquals(GameEngine.resolveId(2), this.touchPrompt(420, 260));
        GameEngine.loadLevel(4);
        assertEquals(GameEngine.resolveId(3), this.touchPrompt(100, 100));
    }

    /**
     * Walks left for n frames (2: into the prompt zone uid 70; 6: onto the trigger uid 71 of script
     * 32), presses the keys a frame each and gives the id of the script that ends the sequence.
     */
    private int sequence(final int n, final int... codes) {
        GameEngine.loadLevel(4);
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, n);
        for (final int code : codes) {
            this.key(KeyEvent.ACTION_DOWN, code);
            ScriptTest.drawnFrames(1);
            this.key(KeyEvent.ACTION_UP, code);
            ScriptTest.drawnFrames(2);
        }
        for (int i = 0; i < 150 && (!GameEngine.isBusy() || GameEngine.currentActor.attachedId == GameEngine.resolveId(32)); i++) {
            ScriptTest.drawnFrames(1);
        }
        return GameEngine.currentActor.attachedId;
    }

    @Test
    public void sequencePromptsSucceedOnTheirKeysAndFailOtherwise() {
        final int done = GameEngine.resolveId(30);
        final int missed = GameEngine.resolveId(31);
        // Zone 0x1f: digits 7, 9, 7; a wrong digit past the first, or no key until its time is up, misses.
        assertEquals(done, this.sequence(2, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7));
        assertEquals(missed, this.sequence(2, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7));
        assertEquals(missed, this.sequence(2));
        // Commands 112 and 113: digits 9, 7, 9; a wrong digit, or too few, misses.
        assertEquals(done, this.sequence(6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_9));
        assertEquals(missed, this.sequence(6, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_9));
        assertEquals(missed, this.sequence(6, KeyEvent.KEYCODE_9));
    }

    @Test
    public void aMissHidesEveryPromptAndAFocusLeavesTheRestOfItsBlock() {
        // Commands 112 and 113 in touch mode: a tap away from the digits misses, which hides all three.
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 6);
        GameEngine.keypadMode = false;
        Launch.sendTouch(this.view, MotionEvent.ACTION_DOWN, 100, 100);
        Launch.frames(1);
        Launch.sendTouch(this.view, MotionEvent.ACTION_UP, 100, 100);
        for (int i = 0; i < 3; i++) {
            assertTrue(Actor.spriteSlots[i].isDone());
        }
        // A block at tick 20 that focuses (13, stage 0, w0, w0) and moves the guard to 700 (21):
        // the move runs over the ticks before 20.
        final Actor guard = GameEngine.findActor(41);
        final int k = GameEngine.resolveId(2);
        GameEngine.animScripts[k] = new byte[][] {{2, 0, 41, 0, 20, 0, 2, 13, 0, 0, 0, 0, 0, 21, (byte) 0xBC, 2, (byte) 0x86, 1}};
        GameEngine.scriptStart[k] = new int[] {4};
        guard.queueAction(k);
        guard.initPath(k);
        final int x = guard.posX;
        for (int i = 0; i < 10; i++) {
            guard.updateScript();
        }
        assertTrue(guard.posX < x - 100 && guard.posX > 700);
        GameEngine.loadScripts();
    }

    @Test
    public void chargeZoneHoldsItsIconUntilKeyZeroStartsTheCharge() {
        final Actor player = GameEngine.player;
        Launch.frames(3);
        assertEquals(GameEngine.anims[0x54], player.attachment.sprite);
        assertFalse(Actor.chargeStarted);
        this.hold(KeyEvent.KEYCODE_0, 1);
        assertTrue(Actor.chargeStarted);
        assertNull(player.attachment);
        assertEquals(4, player.state);
        assertEquals(-1, Actor.chargeLevel);
    }

    /**
     * Key 0 starts the charge and a jump arms the gauge (the player hangs below the charge zone);
     * after n frames hanging the player drops and jumps into the zone.
     */
    private void charge(final int n) {
        GameEngine.loadLevel(4);
        Actor.chargeStarted = false;
        this.hold(KeyEvent.KEYCODE_0, 1);
        Launch.frames(24);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 6);
        Launch.frames(n);
        this.hold(KeyEvent.KEYCODE_DPAD_DOWN, 1);
        Launch.frames(6);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 6);
    }

    @Test
    public void theArmedChargeRunsDownUntilATouchOfTheZoneSettlesIt() {
        // Soon enough the gauge is still within 50..150: the touch keeps the 0x23 marker on the player.
        this.charge(0);
        assertTrue(Actor.chargeLevel >= 50 && Actor.chargeLevel < 100);
        assertEquals(0x23, GameEngine.player.attachment.state);
        assertFalse(Actor.sequenceEnded);
        // After 30 frames hanging it has run down below 50: the touch fails.
        this.charge(30);
        assertTrue(Actor.sequenceEnded);
        assertEquals(0x22, GameEngine.player.state);
    }

    @Test
    public void aKeyTutorialShowsOnceAndClosesOnItsKey() {
        // Level 0's kind-11 enemy in state 174 opens key tutorial 0 (text 30 of bank 1, FIRE).
        GameEngine.loadLevel(0);
        Actor.flagArray[0] = true;
        GameEngine.findActor(6).setAnim(174);
        Launch.frames(1);
        assertTrue(GameEngine.dialogOpen);
        assertEquals("Press FIRE (5)!", GameEngine.dialogText);
        assertFalse(Actor.flagArray[0]);
        this.hold(KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertFalse(GameEngine.dialogOpen);
    }
}
