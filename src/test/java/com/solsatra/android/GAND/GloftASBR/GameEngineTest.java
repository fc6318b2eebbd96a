/*
 * Exercises GameEngine's static actor table directly, using bare Actor objects that carry only a
 * uid. Because actors and actorCount are static, setUp empties both before each test. assertTable
 * then checks the count, the identity of each filled slot, and that every later slot is null. The
 * tests cover appending, ignoring null, duplicates and overflow, removal that shifts later actors
 * down, and lookup by uid.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The actor table: addActor, removeActor and findActor keep slots 0..actorCount-1 filled and in order. */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest
{
    @Before
    public void setUp() {
        // Without this reset a test would see actors left over from an earlier test in the same
        // JVM.
        Arrays.fill(GameEngine.actors, null);
        GameEngine.actorCount = 0;
    }

    private static Actor actor(final int uid) {
        final Actor actor = new Actor();
        actor.uid = uid;
        return actor;
    }

    private static void assertTable(final Actor... expected) {
        assertEquals(expected.length, GameEngine.actorCount);
        for (int i = 0; i < expected.length; i++) {
            assertSame("slot " + i, expected[i], GameEngine.actors[i]);
        }
        // Checking the slots past the count catches a removal that shifts actors down but leaves
        // the old last slot still pointing at an actor.
        for (int i = expected.length; i < GameEngine.actors.length; i++) {
            assertNull("slot " + i, GameEngine.actors[i]);
        }
    }

    @Test
    public void addActorAppendsInOrder() {
        final Actor a = actor(1);
        final Actor b = actor(2);
        GameEngine.addActor(a);
        GameEngine.addActor(b);
        assertTable(a, b);
    }

    @Test
    public void addActorIgnoresNullAndActorsAlreadyInTheTable() {
        final Actor a = actor(1);
        GameEngine.addActor(a);
        GameEngine.addActor(null);
        // Adding the same object a second time changes nothing, so the table never holds one actor
        // twice.
        GameEngine.addActor(a);
        assertTable(a);
    }

    @Test
    public void addActorIgnoresActorsPastAFullTable() {
        // Uids 0..MAX_ACTORS-1 fill every slot; the extra actor's uid of -5 differs from all of
        // them, so a null from findActor shows it was not stored.
        for (int i = 0; i < GameEngine.MAX_ACTORS; i++) {
            GameEngine.addActor(actor(i));
        }
        final Actor extra = actor(-5);
        GameEngine.addActor(extra);
        assertEquals(GameEngine.MAX_ACTORS, GameEngine.actorCount);
        assertNull(GameEngine.findActor(-5));
    }

    @Test
    public void removeActorClosesTheGapKeepingTheOrder() {
        final Actor a = actor(1);
        final Actor b = actor(2);
        final Actor c = actor(3);
        GameEngine.addActor(a);
        GameEngine.addActor(b);
        GameEngine.addActor(c);
        GameEngine.removeActor(b);
        assertTable(a, c);
        GameEngine.removeActor(c);
        assertTable(a);
        GameEngine.removeActor(a);
        assertTable();
    }

    @Test
    public void removeActorLeavesTheTableAloneForAnActorNotInIt() {
        final Actor a = actor(1);
        GameEngine.addActor(a);
        // A different object with the same uid is not removed, because removal matches the object
        // and not its uid.
        GameEngine.removeActor(actor(1));
        GameEngine.removeActor(null);
        assertTable(a);
    }

    @Test
    public void removedSlotTakesTheNextAdd() {
        final Actor a = actor(1);
        final Actor b = actor(2);
        final Actor c = actor(3);
        GameEngine.addActor(a);
        GameEngine.addActor(b);
        GameEngine.removeActor(a);
        // After b shifts down into slot 0, c goes into slot 1, the first free one.
        GameEngine.addActor(c);
        assertTable(b, c);
    }

    @Test
    public void findActorFindsByUidAndGivesNullWhenAbsent() {
        final Actor a = actor(7);
        final Actor b = actor(9);
        GameEngine.addActor(a);
        GameEngine.addActor(b);
        assertSame(a, GameEngine.findActor(7));
        assertSame(b, GameEngine.findActor(9));
        assertNull(GameEngine.findActor(8));
        GameEngine.removeActor(a);
        assertNull(GameEngine.findActor(7));
        assertSame(b, GameEngine.findActor(9));
    }
}
