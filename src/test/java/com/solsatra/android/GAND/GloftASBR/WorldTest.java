package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world families act in the shipped levels: each test loads a level and runs frames. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest
{
    @Before
    public void setUp() {
        GameEngine.pendingState = -1;
        GameEngine.resetKeys();
        Player.cooldown = 0;
        GameEngine.loadLevel(0);
    }

    private static void frames(final int n) {
        for (int i = 0; i < n; i++) {
            GameEngine.frame();
        }
    }

    @Test
    public void theExitZoneFiresTheNextLevel() {
        // Level 0's zone uid 10 is subtype 0x16, the next-level zone.
        final Actor zone = GameEngine.findActor(10);
        assertEquals(0x16, zone.state);
        GameEngine.player.posX = zone.posX + 30;
        frames(2);
        assertEquals(1, GameEngine.levelIndex);
    }

    @Test
    public void aPickupIsCollectedOnTouch() {
        // Level 0's kind-4 pickup (uid 3, subtype 5) goes to state 6 on touch and then leaves.
        final Actor pickup = GameEngine.findActor(3);
        assertEquals(5, pickup.state);
        GameEngine.player.posX = pickup.posX;
        frames(2);
        assertEquals(6, pickup.state);
        frames(40);
        assertNull(GameEngine.findActor(3));
    }

    @Test
    public void aWaypointMoverFollowsItsPath() {
        // Level 0's kind-30 mover (uid 9 at x 1500) has waypoints 60 px left and right of it.
        final Actor mover = GameEngine.findActor(9);
        GameEngine.player.posX = mover.posX + 200;
        boolean reachedLeft = false;
        for (int i = 0; i < 20 && mover.posX != 1560; i++) {
            GameEngine.frame();
            reachedLeft |= mover.posX == 1440;
        }
        assertTrue(reachedLeft);
        assertEquals(1560, mover.posX);
        assertEquals(240, mover.posY);
    }

    @Test
    public void anEnemyAttacksAndDies() {
        // Level 0's kind-11 enemy (uid 6, subtype 3: patrolling) hits a player in reach.
        final Actor enemy = GameEngine.findActor(6);
        final int health = Player.playerStats[1];
        GameEngine.player.posX = enemy.posX - 25;
        frames(2);
        assertTrue(Player.playerStats[1] < health);
        // With no health left it plays its death (state 0) and ends in state 139.
        enemy.health = 0;
        for (int i = 0; i < 60 && enemy.state != 139; i++) {
            GameEngine.frame();
        }
        assertEquals(139, enemy.state);
        // The end of 139 leaves a blood stain and marks the enemy inactive (flag 0x20): the frame
        // pass no longer updates it, so it adds no more.
        GameEngine.hasBlood = true;
        for (int i = 0; i < 60 && (enemy.flags & 0x20) == 0; i++) {
            GameEngine.frame();
        }
        assertTrue((enemy.flags & 0x20) != 0);
        final int count = GameEngine.actorCount;
        frames(20);
        assertTrue(GameEngine.actorCount <= count);
    }

    @Test
    public void anAbilityPickupGrantsItsAbility() {
        // Level 0's kind-16 pickup (uid 11, subtype 30) gives ability bit 2, the shot mode.
        final Actor pickup = GameEngine.findActor(11);
        assertEquals(30, pickup.state);
        Player.abilityMask = 0;
        GameEngine.player.posX = pickup.posX;
        frames(2);
        assertEquals(2, Player.abilityMask & 2);
        assertNull(GameEngine.findActor(11));
    }

    /** An actor built from LevelTest's record of kind, uid, x, y and subtype, then slot/value pairs. */
    private static Actor build(final int kind, final int uid, final int x, final int y, final int subtype, final int... slots) {
        final short[] src = LevelTest.record(kind, uid, x, y, subtype);
        for (int i = 0; i + 1 < slots.length; i += 2) {
            src[slots[i]] = (short) slots[i + 1];
        }
        final Actor actor = new Actor(src);
        GameEngine.addActor(actor);
        return actor;
    }

    @Test
    public void aKind16ShotWithoutBoundsLeaves() {
        // A kind-16 actor in state 22 or 23 whose rectangles were dropped removes itself.
        for (final int state : new int[] {22, 23}) {
            final Actor shot = build(16, 90 + state, 600, 300, state);
            shot.release();
            frames(1);
            assertNull(GameEngine.findActor(90 + state));
        }
    }

    @Test
    public void aKind22CatcherTurnsAnAirbornePlayerByItsSlot11() {
        // The catcher holds a jumping player (animation 65); slot 11 (params[3]) of 0 faces him
        // right, any other value left.
        for (final int facing : new int[] {0, 1}) {
            final Actor catcher = build(22, 90 + facing, 600, 300, 0, 11, facing);
            GameEngine.player.posX = catcher.posX;
            GameEngine.player.posY = catcher.posY;
            GameEngine.player.setAnim(19);
            GameEngine.player.facingLeft = facing == 0;
            GameEngine.player.updateBounds();
            catcher.update();
            assertEquals(65, GameEngine.player.state);
            assertEquals(facing != 0, GameEngine.player.facingLeft);
            GameEngine.removeActor(catcher);
        }
    }

    @Test
    public void aCarrierTakesThePlayerOn() {
        // Level 0's kind-66 carrier (uid 8, subtype 6, 60 px above the ground) takes a player
        // under it: the player stands at its height and it holds them (state 7).
        final Actor carrier = GameEngine.findActor(8);
        assertEquals(6, carrier.state);
        GameEngine.player.posX = carrier.posX;
        frames(2);
        assertEquals(7, carrier.state);
        assertEquals(carrier, Player.carriedObject);
        assertEquals(carrier.posY, GameEngine.player.posY);
    }

    /** Runs frames with FIRE pressed every fourth frame, until done or n frames. */
    private static void attack(final int n, final java.util.function.BooleanSupplier done) {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            if (i % 4 == 0) {
                GameEngine.pendingPressed |= 0x10000;
            }
            GameEngine.frame();
        }
    }

    /** Waits for the boss to kneel (state 26) and presses FIRE on it: that starts its script. */
    private static void fireOnKneeling(final Actor boss) {
        for (int i = 0; i < 60 && boss.state != 26; i++) {
            GameEngine.frame();
        }
        GameEngine.player.posX = boss.posX - 30;
        GameEngine.keyState |= 0x10000;
        GameEngine.frame();
        GameEngine.keyState = 0;
    }

    @Test
    public void aBossChangesPhaseAndIsBeaten() {
        // Level 1's boss (kind 29, uid 5) fights in mode 1; at 300 health it breaks off (state
        // 13) and walks to its shaker zone (uid 30, zone 0x37), which holds it (state 25).
        GameEngine.loadScripts();
        GameEngine.loadLevel(1);
        MathUtil.random.setSeed(1);
        Player.abilityMask |= 1;
        Player.actionMode = 1;
        final Actor boss = GameEngine.findActor(5);
        boss.health = 340;
        GameEngine.player.posX = boss.posX - 45;
        attack(400, () -> boss.state == 25);
        assertEquals(300, boss.health);
        assertEquals(GameEngine.findActor(30).posX, boss.posX);
        // FIRE on it kneeling starts script 10 (kind-5 uid 50, its params[1]): mode 3. There a
        // hit in the charge (state 4, after the wind-up 3) that takes the last health beats it:
        // it breaks off again (13) and, standing on its shaker zone, is held there at once (25).
        fireOnKneeling(boss);
        assertEquals(3, Actor.gameMode);
        boss.health = 40;
        boss.setAnim(3);
        GameEngine.player.posX = boss.posX - 45;
        attack(100, () -> boss.health <= 0);
        assertEquals(0, boss.health);
        assertEquals(25, boss.state);
        // FIRE on it kneeling again starts script 11 (uid 51, params[2]): it stops (mode 2) and
        // the level ends.
        fireOnKneeling(boss);
        assertEquals(2, Actor.gameMode);
        frames(45);
        assertEquals(2, GameEngine.levelIndex);
    }

    @Test
    public void theKind21BossChangesPhaseAndIsBeaten() {
        // Level 5's kind-21 boss: its parts fire down at the player, whose shots rise while it
        // moves. Phase 0 ends with part 0 (uid 51, under the boss); phase 6 brings parts 1 and 2
        // (60 px to each side) and part 4 (120 px right); with all down, phase 5 ends the fight
        // and the player flies off to the next level.
        GameEngine.loadLevel(5);
        boolean phase6 = false;
        for (int i = 0; i < 600 && GameEngine.levelIndex == 5; i++) {
            GameEngine.keyState = 0x2000;
            GameEngine.airLevel = 25;
            GameEngine.player.posX = 345 + i / 10 % 4 * 60;
            GameEngine.frame();
            phase6 |= Actor.bossPhase == 6;
        }
        assertTrue(phase6);
        assertEquals(6, GameEngine.levelIndex);
    }

    @Test
    public void theKind21BossPartsKeepTheirPhases() {
        // Phase 0 fights part 0 (uid 51, params[0]); then, with it down, phase 6 fights parts 1
        // and 2 (params[1] and [2]). A slot naming no actor (uid 54, as part 3's does) counts as
        // down.
        for (int slot = 0; slot <= 2; slot++) {
            GameEngine.loadLevel(5);
            GameEngine.type21Actor.params[slot] = 54;
            GameEngine.findActor(51).health = 0;
            for (int i = 0; i < 100; i++) {
                GameEngine.airLevel = 25;
                GameEngine.frame();
            }
            assertEquals(6, Actor.bossPhase);
        }
        // Part 0 plays its spread attack (14) to its end.
        final Actor part0 = GameEngine.findActor(51);
        part0.finished = false;
        part0.setAnim(14);
        part0.updatePartAttack();
        assertEquals(14, part0.state);
        // With parts 0, 1 and 2 down, part 4 (uid 55) dying (36) sends the boss from any phase
        // back to its hub (6).
        GameEngine.type21Actor.params[1] = 54;
        frames(10);
        final Actor part4 = GameEngine.findActor(55);
        part4.health = 0;
        part4.setAnim(36);
        GameEngine.type21Actor.subState = 3;
        GameEngine.type21Actor.tickChildStates();
        assertEquals(6, GameEngine.type21Actor.subState);
    }

    /** The first shown pool shot (kind 24 without the hidden bit 0x80) within n frames, or null. */
    private static Actor firstShot(final int n) {
        for (int f = 0; f < n; f++) {
            GameEngine.frame();
            for (int i = 0; i < GameEngine.actorCount; i++) {
                final Actor a = GameEngine.actors[i];
                if (a.kind == 24 && (a.flags & 0x80) == 0) {
                    return a;
                }
            }
        }
        return null;
    }

    @Test
    public void aSpawnerFiresAlongItsPath() {
        // Level 3's kind-30 spawner (uid 31) walks its points 300/301 and, at the end of its
        // firing loop (state 9), takes a shot from the pool and fires it at the player.
        GameEngine.loadLevel(3);
        GameEngine.player.posX = 2700;
        final Actor spawner = GameEngine.findActor(31);
        final Actor shot = firstShot(60);
        assertNotNull(shot);
        assertTrue(Math.abs(shot.posX - spawner.posX) < 20);
        final int x = shot.posX;
        frames(5);
        assertTrue(shot.posX < x - 20);
    }

    @Test
    public void aProjectileHits() {
        // A pool shot touching the player sends it event 38, which costs health, and leaves.
        GameEngine.loadLevel(3);
        GameEngine.player.posX = 2960;
        final int health = Player.playerStats[1];
        final Actor shot = firstShot(60);
        frames(30);
        assertTrue(Player.playerStats[1] < health);
        assertTrue(!java.util.Arrays.asList(GameEngine.actors).contains(shot));
    }

    @Test
    public void anEffectLeavesATrail() {
        // spawnEffect gives a kind-61 effect a trail (initTrail): its parts take the positions
        // the effect passed through, the newest first.
        GameEngine.player.spawnEffect(300, 300, 600, 300, 61, 81, 8, 1);
        final Actor effect = GameEngine.actors[GameEngine.actorCount - 1];
        assertEquals(61, effect.kind);
        frames(1);
        final int x = effect.posX;
        frames(2);
        assertEquals(effect.posX, effect.bodyParts[0].x);
        assertEquals(x, effect.bodyParts[2].x);
        assertTrue(x != effect.posX);
    }

    @Test
    public void theKind17EnemyStrikesAndFallsToTheCombo() {
        // Level 1's kind-17 enemy (uid 4) waits in state 57 and strikes (61) at a player in
        // reach, which leaves the player's keys alone; a combo from beside it beats it (69).
        GameEngine.loadLevel(1);
        final Actor enemy = GameEngine.findActor(4);
        assertEquals(57, enemy.state);
        GameEngine.player.posX = enemy.posX - 48;
        frames(2);
        assertEquals(61, enemy.state);
        assertEquals(0, GameEngine.player.state);
        attack(40, () -> enemy.health <= 0);
        assertEquals(69, enemy.state);
    }

    @Test
    public void theGrabberHoldsThePlayerUntilLeftAndRightAlternateThenLeaves() {
        // Level 3's grabber (kind 64, uid 123) walks its nodes, leaps at the player near their
        // end and holds him (state 2, the player in 15); LEFT, RIGHT, LEFT break the hold.
        GameEngine.loadLevel(3);
        final Actor grabber = GameEngine.findActor(123);
        GameEngine.player.posX = 420;
        for (int i = 0; i < 90 && grabber.state != 2; i++) {
            GameEngine.frame();
        }
        GameEngine.frame();
        assertEquals(15, GameEngine.player.state);
        for (final int key : new int[] {0x1000, 0x2000, 0x1000}) {
            GameEngine.keyState = key;
            GameEngine.frame();
        }
        GameEngine.keyState = 0;
        assertEquals(4, grabber.state);
        assertEquals(9, GameEngine.player.state);
        // At the end of its release it is done (GameEngine.onFollowerDone) and leaves, as kind 56 does.
        frames(30);
        assertNull(GameEngine.findActor(123));
    }

    @Test
    public void theTrapCatchesAFallingPlayerAndDiesToTheFinisher() {
        // Level 3's kind-47 trap (a kind-11 record of subtype 93, uid 120) holds a player falling
        // onto it (state 89); FIRE then kills it and throws the player off to the right (its slot 4).
        GameEngine.loadLevel(3);
        final Actor trap = GameEngine.findActor(120);
        GameEngine.player.posX = trap.posX;
        GameEngine.player.posY = trap.posY - 120;
        for (int i = 0; i < 30 && trap.state != 80; i++) {
            GameEngine.frame();
        }
        assertEquals(89, GameEngine.player.state);
        GameEngine.pendingPressed |= 0x10000;
        frames(30);
        assertNull(GameEngine.findActor(120));
        assertTrue(GameEngine.player.posX > trap.posX + 20);
    }

    @Test
    public void command101GoesOnWithItsScriptWhenTheScriptEnds() {
        // Level 4's trigger (uid 40) plays script 1, then (no key at its prompt) script 3, which
        // brings the guard (uid 41) to 640; command 101 naming script 2 plays it next: back to 1300.
        GameEngine.loadScripts();
        GameEngine.loadLevel(4);
        final Actor trigger = GameEngine.findActor(40);
        GameEngine.player.posX = trigger.posX;
        frames(5);
        trigger.runCommand(101, new byte[] {2, 0}, 0, 0, 0);
        for (int i = 0; i < 400 && GameEngine.isBusy(); i++) {
            GameEngine.frame();
        }
        assertTrue(GameEngine.findActor(41).posX > 1200);
    }

    @Test
    public void waveMembersMechanismAndPatrolWithoutAnchor() {
        final Actor player = GameEngine.player;
        // A wave zone (kind 10, zone 0x1e) of two rows of three members gives each its own uid.
        final Actor wave = build(10, 90, player.posX, player.posY - 60, 0x1e, 9, 100, 10, 100, 12, -1, 13, 2, 14, 3, 16, 390);
        // A kind-46 mechanism at head height is not landed on by the player standing under it.
        final Actor mechanism = build(46, 91, player.posX + 10, player.posY - 35, 0);
        // A patrol platform (kind 60, state 11) whose anchor uid names no actor moves on.
        final Actor patrol = build(60, 92, 400, 300, 11, 4, 2, 7, 999);
        frames(2);
        final java.util.Set<Integer> uids = new java.util.HashSet<>();
        for (final Actor[] row : wave.children) {
            for (final Actor member : row) {
                uids.add(member.uid);
            }
        }
        assertEquals(6, uids.size());
        assertEquals(0, mechanism.state);
        assertTrue(patrol.posX < 400);
    }
}
