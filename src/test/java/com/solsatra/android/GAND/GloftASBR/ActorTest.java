package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the record constructor sets for a kind of each family, and the Entity waypoint pool. */
@RunWith(RobolectricTestRunner.class)
public class ActorTest
{
    @Before
    public void setUp() {
        Arrays.fill(GameEngine.actors, null);
        GameEngine.actorCount = 0;
        GameEngine.difficulty = 0;
        GameEngine.itemTotal = 0;
        GameEngine.boss = null;
    }

    /** A record: [0] kind, [1] uid, [2],[3] x,y, [5] subtype, [6] flags, then the kind's own slots. */
    private static short[] record(final int kind, final int subtype, final int... slots) {
        final short[] src = new short[24];
        src[0] = (short) kind;
        src[1] = 7;
        src[2] = 100;
        src[3] = 200;
        src[5] = (short) subtype;
        for (int i = 0; i + 1 < slots.length; i += 2) {
            src[slots[i]] = (short) slots[i + 1];
        }
        return src;
    }

    @Test
    public void platformZoneProjectileAndPickup() {
        // Platform 51: delay from slot 7, params[1] from slot 8 (-1 queues no path), subtype 8 hides it.
        final Actor platform = new Actor(record(51, 8, 7, 40, 8, -1));
        assertEquals(51, platform.kind);
        assertEquals(7, platform.uid);
        assertEquals(100, platform.posX);
        assertEquals(200 << 8, platform.fixedY);
        assertEquals(40, platform.delay);
        assertEquals(-1, platform.params[1]);
        assertTrue((platform.flags & 0x80) != 0);

        // Zone 10, subtype 2: four params, flag 0x200, delay 0, bounds from slots 7 to 10.
        final Actor zone = new Actor(record(10, 2, 4, 3, 7, 5, 8, 6, 9, 30, 10, 40, 12, 11, 13, 12, 14, 13));
        assertEquals(0, zone.delay);
        assertTrue((zone.flags & 0x200) != 0);
        assertEquals(4, zone.params.length);
        assertEquals(3, zone.params[0]);
        assertEquals(13, zone.params[3]);
        assertEquals(105, zone.bounds[0]);
        assertEquals(206, zone.bounds[1]);
        assertEquals(135, zone.bounds[2]);
        assertEquals(246, zone.bounds[3]);

        // Projectile 8: flag 0x200 and delay 99.
        final Actor shot = new Actor(record(8, 0));
        assertTrue((shot.flags & 0x200) != 0);
        assertEquals(99, shot.delay);

        // Pickup 4, subtype 5: its barHeight (slot 9) is added to the level's item total.
        final Actor pickup = new Actor(record(4, 5, 4, 1, 7, 2, 8, 3, 9, 4, 10, 5, 11, 60));
        assertEquals(60, pickup.delay);
        assertEquals(1, pickup.baseValue);
        assertEquals(4, pickup.barHeight);
        assertEquals(2, pickup.moveMode);
        assertEquals(4, GameEngine.itemTotal);
    }

    @Test
    public void enemySpawnerAndBoss() {
        // Enemy 11: health from startHealth by difficulty, 22 params, no path when slot 16 is -1.
        final Actor enemy = new Actor(record(11, 1, 16, -1, 17, 80));
        assertEquals(11, enemy.kind);
        assertEquals(Actor.startHealth[0], enemy.health);
        assertEquals(80, enemy.delay);
        assertEquals(22, enemy.params.length);
        assertEquals(100, enemy.params[3]);
        assertEquals(200, enemy.params[4]);

        // Spawner 30: health 300, home position in params[15..16], mode 0 forces params[10] to 1.
        final Actor spawner = new Actor(record(30, 0, 12, 9));
        assertEquals(300, spawner.health);
        assertEquals(100, spawner.delay);
        assertEquals(100, spawner.params[15]);
        assertEquals(200, spawner.params[16]);
        assertEquals(1, spawner.params[10]);
        assertEquals(9, spawner.waitTimer);
        assertNull(spawner.child);

        // Boss 29: health 800, params from slots 4 and 7 to 10, registered as GameEngine.boss.
        final Actor boss = new Actor(record(29, 0, 4, 1, 7, 2, 10, 5));
        assertEquals(800, boss.health);
        assertEquals(5, boss.params.length);
        assertEquals(1, boss.params[0]);
        assertEquals(5, boss.params[4]);
        assertSame(boss, GameEngine.boss);
    }

    @Test
    public void entityPool() {
        Entity.clearPool();
        assertEquals(0, Entity.count);
        // [1] id, [2],[3] x,y, [4] type, [5] flags, [6] width, [7] height (times 1.5, odd rounds up), [8] frame
        Entity.load(new short[] {0, 42, 10, 20, 3, 1, 8, 5, 2});
        assertEquals(1, Entity.count);
        final Entity loaded = Entity.findById(42);
        assertNotNull(loaded);
        assertEquals(3, loaded.type);
        assertEquals(8, loaded.height);
        assertNull(Entity.findById(43));
        assertNull(Entity.findById(-1));

        final Actor actor = new Actor();
        actor.posX = 500;
        Entity.spawn(loaded, actor);
        final Entity copy = Entity.findById(10000);
        assertNotNull(copy);
        assertEquals(510, copy.posX);
        assertEquals(20, copy.posY);
        assertEquals(3, copy.type);

        Entity.clearPool();
        assertEquals(0, Entity.count);
        assertNull(Entity.findById(42));
        assertEquals(10000, Entity.nextId);
    }
}
