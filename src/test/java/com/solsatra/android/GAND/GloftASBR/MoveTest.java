package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player's moves through the real key path: KeyEvents to the game's View, frames run on the
 * main Looper, in the shipped levels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MoveTest
{
    private View view;

    @Before
    public void setUp() {
        // A new run, with no save and no abilities left over by another test.
        org.robolectric.RuntimeEnvironment.getApplication().deleteFile("save.dat");
        Player.abilityMask = 0;
        GameEngine.availableModes = new int[] {1};
        GameEngine.modeCount = 1;
        this.view = Launch.start();
    }

    private void key(final int action, final int code) {
        Launch.sendKey(this.view, action, code);
    }

    /** Holds the key for n frames. */
    private void hold(final int code, final int n) {
        Launch.hold(this.view, code, n);
    }

    @Test
    public void keysAndTouchesReachTheEngine() {
        this.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(GameEngine.isKeyDown(0x2040));
        this.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(GameEngine.isKeyDown(0x2040));
        Launch.sendTouch(this.view, MotionEvent.ACTION_DOWN, 760, 440);
        assertEquals(760, GameEngine.pressX, 1);
        assertEquals(440, GameEngine.pressY, 1);
        assertTrue(GameEngine.isPointerIn(748, 431, 45, 39));
        Launch.frames(1);
        assertTrue(GameEngine.isTappedIn(748, 431, 45, 39));
        assertTrue(GameEngine.isTapped());
    }

    @Test
    public void rightWalksAndLeftTurns() {
        Launch.frames(2);
        final Player player = GameEngine.player;
        final int x = player.posX;
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        assertEquals(12, player.state);
        assertTrue(player.posX >= x + 120);
        assertFalse(player.facingLeft);
        Launch.frames(10);
        final int stopped = player.posX;
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 6);
        assertTrue(player.facingLeft);
        assertTrue(player.posX < stopped);
    }

    @Test
    public void upJumpsAndLands() {
        Launch.frames(2);
        final Player player = GameEngine.player;
        final int ground = player.posY;
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 6);
        assertTrue(player.posY < ground - 60);
        Launch.frames(20);
        assertEquals(ground, player.posY, 1);
        assertTrue(player.grounded);
    }

    /** Holds two keys together for n frames. */
    private void hold(final int code, final int code2, final int n) {
        this.key(KeyEvent.ACTION_DOWN, code2);
        this.hold(code, n);
        this.key(KeyEvent.ACTION_UP, code2);
    }

    @Test
    public void jumpOverThePitOntoTheLedge() {
        // Level 0: a water pit at x 900..989, a drop-through ledge (cell 5) at x 1200..1349 with
        // its top at y 300, the ground at 390. The pickup at 360 stops the first walk.
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 24);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 28);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        final Player player = GameEngine.player;
        assertTrue(player.posX > 990);
        assertEquals(389, player.posY, 1);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 12);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        Launch.frames(5);
        assertTrue(player.posX >= 1200 && player.posX < 1350);
        assertEquals(299, player.posY, 1);
        assertTrue(player.grounded);
    }

    @Test
    public void jumpOntoTheSwingOfLevel1AndSwing() {
        // Level 1: a pit at x 600..719, the swing (kind 13) hanging from (1000, 210).
        GameEngine.loadLevel(1);
        Launch.frames(2);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 31);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 12);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        final Player player = GameEngine.player;
        assertEquals(326, player.state);
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        for (int i = 0; i < 20; i++) {
            Launch.frames(1);
            assertEquals(326, player.state);
            assertTrue(player.posY < 260);
            minX = Math.min(minX, player.posX);
            maxX = Math.max(maxX, player.posX);
        }
        // It swings to both sides of the swing's point.
        assertTrue(minX < 1000 && maxX > 1000);
    }

    @Test
    public void fireAttacks() {
        Launch.frames(2);
        this.hold(KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertEquals(67, GameEngine.player.state);
    }

    @Test
    public void fireAgainChainsTheCombo() {
        Launch.frames(2);
        final java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 8; i++) {
            this.hold(KeyEvent.KEYCODE_DPAD_CENTER, 1);
            for (int k = 0; k < 5; k++) {
                Launch.frames(1);
                seen.add(GameEngine.player.state);
            }
        }
        assertTrue(seen.toString(), seen.contains(67) && seen.contains(68) && seen.contains(69));
    }

    @Test
    public void walkingOffTheCarrierHangsFromTheLedgeAndClimbsOnIt() {
        // Level 0: over the pit, a jump lands on the carrier (kind 66) at (1200, 330); walking
        // on, the player drops beside the ledge (cell 5) at x 1200..1349, y 300, hangs from it
        // (280) and climbs on it.
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 24);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 28);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        final Player player = GameEngine.player;
        boolean hung = false;
        for (int i = 0; i < 40; i++) {
            Launch.frames(1);
            hung |= player.state == 280;
        }
        assertTrue(hung);
        assertEquals(299, player.posY, 1);
        assertTrue(player.grounded);
    }

    @Test
    public void theArrowsMoveThePlayerOfTheFreeMovingSectionAndHeldLongerFaster() {
        // Level 2 is of type 3: the player is kind 25, run by Player.updateFrame.
        GameEngine.loadLevel(2);
        Launch.frames(3);
        final Player player = GameEngine.player;
        assertEquals(25, player.kind);
        final int x = player.posX;
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 5);
        assertTrue(player.posX < x - 30);
        final int y = player.posY;
        this.hold(KeyEvent.KEYCODE_DPAD_DOWN, 5);
        assertTrue(player.posY > y + 30);
        // UP is allowed below screen row 117: the engine keeps the player's y on the screen.
        final int low = player.posY;
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 10);
        assertTrue(player.posY < low - 30);
        // A direction held for 15 frames (the engine's walkTicks) turns the swim (32) into the
        // fast one (31).
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        assertEquals(32, player.state);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 20);
        assertEquals(31, player.state);
    }

    @Test
    public void walkingIntoTheWaterPitDies() {
        Launch.frames(2);
        // The pickup at 360 stops the walk (resetKeys): RIGHT is pressed again after it.
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 24);
        this.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        int frames = 0;
        while (GameEngine.player.state != 50 && frames++ < 60) {
            Launch.frames(1);
        }
        this.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(50, GameEngine.player.state);
        assertTrue(Player.isDead());
    }

    @Test
    public void theAirOfTheFreeMovingSectionRunsOut() {
        // Level 2 (type 3) starts with full air, which drains a point every 6 frames; at 0 the
        // player drowns (24) and the level starts again (state 12) with a new, full player.
        GameEngine.loadLevel(2);
        final Player player = GameEngine.player;
        assertEquals(25, GameEngine.airLevel);
        int frames = 0;
        while (player.state != 24 && frames++ < 200) {
            Launch.frames(1);
        }
        assertEquals(0, GameEngine.airLevel);
        while (GameEngine.player == player && frames++ < 300) {
            Launch.frames(1);
        }
        assertTrue(GameEngine.player != player);
        assertEquals(24, GameEngine.airLevel);
    }

    @Test
    public void theRideIsPickedUpAndThrownOffWithUp() {
        // Level 0: the kind-43 ride (uid 20) at 1440 takes a player who touches it along; at the
        // zone 0x32 (uid 21) at 1560, UP throws the player off (243).
        Launch.frames(2);
        final Player player = GameEngine.player;
        final Actor ride = GameEngine.findActor(20);
        player.posX = 1390;
        Launch.frames(2);
        assertEquals(ride, Player.carriedObject);
        assertEquals(295, player.state);
        while (player.posX < 1570) {
            Launch.frames(1);
        }
        assertEquals(ride, Player.carriedObject);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 1);
        assertEquals(null, Player.carriedObject);
        assertEquals(243, player.state);
        assertTrue(player.posY < 390);
        // The arc (243) ends in the air; the player falls and lands on the ground beyond.
        Launch.frames(20);
        assertTrue(player.grounded);
        assertEquals(389, player.posY, 1);
    }

    @Test
    public void aTouchEntersTouchModeAndTheModeButtonCyclesTheModes() {
        Launch.frames(2);
        Player.addAbilityFlag(2);
        GameEngine.modeDisplay = 0;
        Launch.sendTouch(this.view, MotionEvent.ACTION_DOWN, 760, 440);
        Launch.frames(1);
        Launch.sendTouch(this.view, MotionEvent.ACTION_UP, 0, 0);
        assertFalse(GameEngine.isKeypadMode());
        assertEquals(2, Player.actionMode);
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        assertTrue(GameEngine.isKeypadMode());
    }

    /** Runs n frames, each drawn as the device draws it (the hit cooldown counts drawn frames). */
    private void drawnFrames(final int n) {
        final android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Display.WIDTH, Display.HEIGHT, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            Launch.frames(1);
            this.view.draw(canvas);
        }
    }

    @Test
    public void enemyHitsTakeTheHealthAndTheDeathRestartsTheLevel() {
        // Each hit (event 4 from level 0's enemy) takes 5 of the 90 health once the previous
        // hit's cooldown has run out; at 0 the player dies (50) and the level starts again.
        this.drawnFrames(30);
        final Player player = GameEngine.player;
        final Actor enemy = GameEngine.findActor(6);
        for (int i = 0; i < 18; i++) {
            player.handleEvent(4, 0, 0, enemy);
            assertEquals(85 - 5 * i, Player.playerStats[1]);
            this.drawnFrames(30);
        }
        int frames = 0;
        while (GameEngine.player == player && frames++ < 100) {
            this.drawnFrames(1);
        }
        assertTrue(GameEngine.player != player);
        assertEquals(90, Player.playerStats[1]);
    }

    @Test
    public void wallsAreClimbedAndRunUpAndThePlatformIsDroppedThrough() {
        // Level 0 from x 2400: walking right climbs the walls of one, two and three cells (107,
        // 108, 109), runs up the wall of six (33) and hangs at its top (62), then climbs on; from
        // the platform beyond it, DOWN drops through (257) and the player catches it from below
        // (280).
        GameEngine.loadLevel(0);
        GameEngine.player.posX = 2490;
        Launch.frames(2);
        final java.util.Set<Integer> states = new java.util.HashSet<>();
        this.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 150; i++) {
            Launch.frames(1);
            states.add(GameEngine.player.state);
        }
        this.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(states.toString(), states.containsAll(java.util.Arrays.asList(107, 108, 109, 33, 62)));
        Launch.frames(40);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        Launch.frames(40);
        final Player player = GameEngine.player;
        assertEquals(299, player.posY, 1);
        this.hold(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        Launch.frames(30);
        assertEquals(280, player.state);
        assertTrue(player.posY > 300);
    }

    @Test
    public void aWallRunEndingARowBelowTheLedgeGrabsIt() {
        // Level 0's wall of six at x 3420 made a cell taller, its top at y 180. The run's
        // animation outlasts the rise, so its last frame is brought forward to when the head is in
        // row 7: the ledge is in the row above, and the player hangs from it (60).
        GameEngine.loadLevel(0);
        GameEngine.mapCells[6 * GameEngine.mapWidth + 114] = 22;
        GameEngine.mapCells[6 * GameEngine.mapWidth + 115] = 22;
        final Player player = GameEngine.player;
        player.posX = 3241;
        player.posY = 389;
        Launch.frames(2);
        this.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 30 && player.state != 60; i++) {
            if (player.state == 33 && player.posY <= 290) {
                player.phase = player.sprite.getFrameCount(33) - 1;
                player.frameTick = 0;
            }
            Launch.frames(1);
        }
        this.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(60, player.state);
        assertEquals(179, player.posY);
    }

    // Level 7 (issue 9): the player starts at 1500; left lie the device (uid 85) at 1100 with an
    // enemy (86) at 1030 and the variant-2 enemy (81) at 500; right the rope hook's pickup (87) at
    // 1700, its anchor (88) at (2000, 240), the shot and hook pickups (82, 83) at 2300 and 2360,
    // the mount (89) at 2500 and an enemy (84) at 2650.

    /** Presses FIRE n times, each for one frame and then k frames up. */
    private void fire(final int n, final int k) {
        for (int i = 0; i < n; i++) {
            this.hold(KeyEvent.KEYCODE_DPAD_CENTER, 1);
            Launch.frames(k);
        }
    }

    @Test
    public void upOnTheDeviceAndFireGrabTheEnemyBesideItAndPressesKillIt() {
        // UP on the device walks the player onto it (267, 268); FIRE grabs the enemy beside it
        // (270, 271); the timer starts at 10, each press adds 2, and at 20 the enemy dies and the
        // score gains 3.
        GameEngine.loadLevel(7);
        final Player player = GameEngine.player;
        final Actor enemy = GameEngine.findActor(86);
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 30);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 1);
        assertEquals(GameEngine.findActor(85), player.owner);
        Launch.frames(32);
        assertEquals(268, player.state);
        this.fire(1, 24);
        assertEquals(271, player.state);
        assertEquals(134, enemy.state);
        final int score = GameEngine.score;
        for (int i = 0; i < 10 && player.state == 271; i++) {
            this.fire(1, 1);
        }
        assertEquals(0, enemy.health);
        assertEquals(score + 3, GameEngine.score);
    }

    @Test
    public void withoutPressesTheGrabbedEnemyBreaksFree() {
        // The timer falls 1 every other frame: below 0 the enemy is let go, alive, and grabs
        // the player in turn (5).
        GameEngine.loadLevel(7);
        final Actor enemy = GameEngine.findActor(86);
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 30);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 1);
        Launch.frames(32);
        this.fire(1, 24);
        assertEquals(271, GameEngine.player.state);
        Launch.frames(24);
        assertTrue(GameEngine.player.state != 271);
        assertEquals(5, enemy.state);
        assertEquals(300, enemy.health);
    }

    @Test
    public void fireAgainstAWeakenedEnemyFinishesIt() {
        // The variant-2 enemy is open to hits while it recovers (11, 12), 80 a hit: after three
        // its 300 are down to 60, at or below toughHitDamage (80), and FIRE during the next attack
        // (67) queues a finisher, 183 or 184, which kills it.
        GameEngine.loadLevel(7);
        final Player player = GameEngine.player;
        final Actor enemy = GameEngine.findActor(81);
        player.posX = 700;
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 12);
        Launch.frames(28);
        int presses = 0;
        while (player.state != 183 && player.state != 184 && presses++ < 60) {
            this.fire(1, 3);
        }
        assertTrue(player.state == 183 || player.state == 184);
        assertEquals(60, enemy.health);
        Launch.frames(30);
        assertEquals(0, enemy.health);
    }

    @Test
    public void thePickupsAddTheShotAndTheHookThrowAndSoftCyclesTheModes() {
        // The pickups grant the shot (2) and the hook throw (8, the mode then). FIRE aims (303);
        // held aim charges the throw, and FIRE throws (299 to 302) at the enemy ahead, whose
        // health falls. LEFT ends the aim; SOFT cycles the modes gained (8, 1, ...) to 2; FIRE shoots.
        GameEngine.loadLevel(7);
        final Player player = GameEngine.player;
        final Actor enemy = GameEngine.findActor(84);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
        Launch.frames(25);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
        Launch.frames(25);
        assertEquals(2 | 8, Player.abilityMask & (2 | 8));
        assertEquals(8, Player.actionMode);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        this.fire(1, 40);
        assertEquals(303, player.state);
        this.fire(1, 0);
        assertEquals(301, player.state);
        assertTrue(enemy.health < 300);
        Launch.frames(30);
        this.hold(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        Launch.frames(10);
        final java.util.Set<Integer> modes = new java.util.HashSet<>();
        for (int i = 0; i < 3 && Player.actionMode != 2; i++) {
            this.hold(KeyEvent.KEYCODE_SOFT_LEFT, 1);
            Launch.frames(3);
            modes.add(Player.actionMode);
        }
        assertTrue(modes.toString(), modes.contains(1) && modes.contains(2));
        this.fire(1, 0);
        assertEquals(286, player.state);
    }

    @Test
    public void fireBeforeTheRopeAnchorThrowsTheRopeAndTheSwingLetsGoWithAJump() {
        // The pickup grants the rope hook (abilityMask 4); standing, facing the anchor (variant 2),
        // FIRE throws the rope (272 to 275), reels the player in to 112 px and swings (277) up to
        // 35 degrees past the anchor, where it lets go with a jump (243) over the anchor's height.
        GameEngine.loadLevel(7);
        final Player player = GameEngine.player;
        final Actor anchor = GameEngine.findActor(88);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 16);
        Launch.frames(30);
        assertEquals(anchor, Actor.ropeAnchor);
        this.fire(1, 0);
        assertTrue(player.state >= 272 && player.state <= 275);
        for (int i = 0; i < 60 && player.state != 243; i++) {
            Launch.frames(1);
        }
        assertEquals(243, player.state);
        assertTrue(player.posX > anchor.posX);
        Launch.frames(6);
        assertTrue(player.posY < anchor.posY);
    }

    @Test
    public void landingOnTheMountRidesItTheArrowsDriveItAndFireRamsTheEnemyAhead() {
        // A jump that comes down on the mount (kind 69, mode 1) seats the player (250); RIGHT
        // drives both at 6 px a frame; with an enemy (kind 11) within 60 px ahead, FIRE rams it
        // (the player 244, the enemy 117, which removes it).
        GameEngine.loadLevel(7);
        final Player player = GameEngine.player;
        final Actor mount = GameEngine.findActor(89);
        final Actor enemy = GameEngine.findActor(84);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
        Launch.frames(25);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
        Launch.frames(25);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 14);
        assertEquals(250, player.state);
        assertEquals(mount, player.owner);
        Launch.frames(5);
        final int x = mount.posX;
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 8);
        Launch.frames(1);
        assertEquals(x + 42, mount.posX);
        assertEquals(mount.posX, player.posX);
        this.fire(1, 0);
        assertEquals(244, player.state);
        assertEquals(117, enemy.state);
    }

    @Test
    public void level6sCarrierCableAndCutChainTakeThePlayerToTheLiftAndUpToTheExit() {
        // Level 6 (family A): past the piston, the carrier (kind 51, script 50) takes the player
        // over the pit; a jump grabs the cable's hook (kind 40, 164), which slides to the end
        // (script 51); FIRE at the chain's link drops the hanging platform (kind 15) on the
        // switch (kind 58, pressed: 1), which takes the hint (kind 14) away and raises the lift
        // (kind 60, 17), which lifts the player into the exit zone.
        GameEngine.loadLevel(6);
        final Player player = GameEngine.player;
        final int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        final int up = KeyEvent.KEYCODE_DPAD_UP;
        Launch.frames(70);
        this.hold(right, 38);
        assertEquals(GameEngine.findActor(101), Player.carriedObject);
        Launch.frames(150);
        assertTrue(player.posX > 1000);
        this.hold(up, right, 8);
        this.hold(right, 4);
        Launch.frames(20);
        this.hold(up, right, 2);
        Launch.frames(10);
        assertEquals(164, player.state);
        assertEquals(GameEngine.findActor(109), player.anchor);
        Launch.frames(60);
        assertTrue(player.posX > 1650);
        this.hold(right, 12);
        this.fire(1, 0);
        Launch.frames(3);
        assertEquals(1, GameEngine.findActor(102).state);
        assertEquals(null, GameEngine.findActor(103));
        Launch.frames(20);
        assertEquals(17, GameEngine.findActor(106).state);
        this.hold(up, right, 10);
        Launch.frames(30);
        final int y = player.posY;
        Launch.frames(10);
        assertTrue(player.posY < y);
        Launch.frames(60);
        assertEquals(7, GameEngine.levelIndex);
    }

    @Test
    public void fromTheRideFireThrowsTheHookAtTheEnemyAhead() {
        // Level 0: the pickup (uid 92) before the ride grants the hook throw, which the ride (295)
        // takes up as its mode (8); FIRE with the enemy (uid 6) ahead throws the hook (304 to
        // 306), which takes its health.
        Launch.frames(2);
        final Player player = GameEngine.player;
        final Actor enemy = GameEngine.findActor(6);
        player.posX = 1370;
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 8);
        Launch.frames(5);
        assertEquals(295, player.state);
        assertEquals(8, Player.actionMode);
        this.fire(1, 2);
        assertTrue(player.state >= 304 && player.state <= 306);
        Launch.frames(5);
        assertTrue(enemy.health < 300);
    }

    @Test
    public void upOnTheRideBeforeTheZoneTakesTheRideIntoItsState4() {
        // Level 0: on the kind-43 ride (uid 20), short of the zone 0x32 (uid 21) at 1560, which
        // sets carryLocked while the player rides outside it, UP takes the ride into state 4.
        Launch.frames(2);
        final Player player = GameEngine.player;
        final Actor ride = GameEngine.findActor(20);
        player.posX = 1390;
        Launch.frames(10);
        assertEquals(ride, Player.carriedObject);
        assertEquals(1, ride.state);
        this.hold(KeyEvent.KEYCODE_DPAD_UP, 1);
        assertEquals(4, ride.state);
        assertEquals(ride, Player.carriedObject);
    }

    @Test
    public void level4sZone6LocksTheWalkUntilAZone7FreesIt() {
        // Level 4: past the cutscene (FIRE on its prompt sends the guard to 1300), zone 6 (uid 45,
        // x 900) locks the grounded moves: the walk let go there goes on to zone 7 (uid 46, x 1080).
        GameEngine.loadLevel(4);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 22);
        while (GameEngine.findActor(40).scriptTick < 155) {
            Launch.frames(1);
        }
        this.fire(1, 100);
        this.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 35);
        assertTrue(GameEngine.inputLocked);
        Launch.frames(30);
        assertFalse(GameEngine.inputLocked);
        assertTrue(GameEngine.player.posX > 1080);
    }
}
