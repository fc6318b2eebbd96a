/*
 * Keeps up to 400 entities in a static pool filled in order. load() adds one from a level record,
 * spawn() copies a template and offsets it by an actor, findById() scans linearly, and clearPool()
 * empties everything and restarts spawned ids at 10000.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Entity
{
    short id;
    int posX;
    int posY;
    short type;
    short flags;
    byte width;
    byte height;
    short frame;
    short speed;
    short timer;
    static short count;
    static Entity[] pool;
    static short nextId;
    
    /**
     * The copy gets a new id from nextId and an x shifted by the actor's posX; speed and timer are
     * not copied and stay 0.
     */
    static void spawn(final Entity entity, final Actor actor) {
        (Entity.pool[Entity.count] = new Entity()).id = Entity.nextId;
        ++Entity.nextId;
        Entity.pool[Entity.count].posX = entity.posX + actor.posX;
        Entity.pool[Entity.count].posY = entity.posY;
        Entity.pool[Entity.count].type = entity.type;
        Entity.pool[Entity.count].flags = entity.flags;
        Entity.pool[Entity.count].width = entity.width;
        Entity.pool[Entity.count].height = entity.height;
        Entity.pool[Entity.count].frame = entity.frame;
        ++Entity.count;
    }
    
    static Entity findById(final int id) {
        // Negative ids never match; otherwise the first pooled entity with that id wins.
        if (id >= 0) {
            for (int i = 0; i < Entity.count; ++i) {
                if (Entity.pool[i] != null && Entity.pool[i].id == id) {
                    return Entity.pool[i];
                }
            }
            return null;
        }
        return null;
    }
    
    static void load(final short[] data) {
        final Entity entity = new Entity();
        entity.id = data[1];
        entity.posX = data[2];
        entity.posY = data[3];
        entity.type = data[4];
        entity.flags = data[5];
        entity.width = (byte)data[6];
        // Height is data[7] times 1.5, rounded up for odd positive values: 5 gives 7 plus 1, so 8,
        // while 4 gives 6.
        entity.height = (byte)(data[7] * 3 / 2 + ((data[7] % 2 == 1) ? 1 : 0));
        entity.frame = data[8];
        Entity.pool[Entity.count] = entity;
        ++Entity.count;
    }
    
    static void clearPool() {
        for (int i = 0; i < Entity.pool.length; ++i) {
            Entity.pool[i] = null;
        }
        Entity.count = 0;
        Entity.nextId = 10000;
    }
    
    static {
        Entity.count = 0;
        Entity.pool = new Entity[400];
        Entity.nextId = 10000;
    }
}
