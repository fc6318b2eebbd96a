/*
 * Builds a game actor from one level record of shorts: index 0 picks the kind, 1 is the id, 2 and
 * 3 the position, 5 a subtype that later picks the animation, and 6 a flag word whose bit 0 sets
 * facing. The constructor loads a sprite for the kind, then one large switch copies kind-specific
 * record slots into the shared fields and the params array, and sometimes into GameCore or
 * PlayerStats statics. Some kinds build a child actor by rewriting the record and calling the
 * constructor again. After the switch the animation, the starting physics and the bounding boxes
 * are set, and these steps can depend on what the switch stored.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
   /**
    * Scratch slot that createSprite is read through: the kind-24 group loop reads it right after
    * each createSprite call.
    */
   public static Actor tempActor;
   public static int hintTimer;
   /**
    * Indexed by GameCore.difficulty to give the starting health of kinds 11, 73, 47 and 50.
    */
   public static final int[] healthByDifficulty;
   /**
    * Indexed by GameCore.difficulty to give the starting health of kinds 17 and 23.
    */
   public static final int[] healthByDifficultyAlt;
   /**
    * Cleared together with flagB and flagC whenever a kind-29 actor is built.
    */
   public static boolean flagA;
   public static boolean flagB;
   public static boolean flagC;
   /**
    * Read by kind 32: mode 1 zeroes actors whose hashValue is 0, and mode 2 zeroes all but
    * hashValue 3.
    */
   public static int gameMode2;
   public boolean[] flags4;
   public int targetX = 0;
   public int targetY = 0;
   public boolean isOverlay = false;
   public int movePattern = 1;
   public int blinkCounter = 0;
   public int uid;
   public int posX;
   public int posY;
   /**
    * Fixed-point copy of posX with 8 fraction bits, set at the same time as posX.
    */
   public int fixedX;
   public int fixedY;
   public int kind;
   public boolean facingLeft;
   public int flags;
   public AnimData sprite;
   public int health;
   public int delay;
   public int phase;
   /**
    * Per-kind slot array; its length and the meaning of each index differ by kind, so a reader
    * must check the kind before indexing.
    */
   public int[] params;
   public int angle;
   public int baseValue;
   public int activationDepth;
   private int linkedIndex;
   public int animSpeed;
   public int angleIndex;
   private int hashValue;
   public int barWidth;
   public int barHeight;
   public int waitTimer;
   public int capacity;
   public Actor child;
   public int velX;
   public int velY;
   public Actor owner;
   public int[] bounds;
   public int[] hitBox;
   public int[] bounds2;

   /**
    * Reads slots up to index 24 for kind 21, so the record must be long enough for its kind. Kinds
    * 21, 25, 30 and 54 write into src to build their child, so the caller's array is changed on
    * return.
    */
   public Actor(short[] src) {
      uid = src[1];
      // Shifting left by 8 gives fixed point with 8 fraction bits; a record x of 10 gives posX 10
      // and fixedX 2560.
      fixedX = (posX = src[2])<<8;
      fixedY = (posY = src[3])<<8;
      kind = src[0];
      facingLeft = (src[6]&1) != 0;
      // The whole flag word is kept, bit 0 included; the switch below only ORs further bits into
      // it.
      flags = src[6];
      // Sprites are chosen before the kind remap below, so kinds turned into 47 or 50 keep the
      // sprite of 11 or 17. Kinds 67, 46, 7, 56 and 9 take their sprite id from a per-kind table
      // indexed by a record slot. Every other kind uses actorSpriteIds, and -1 there leaves sprite
      // null.
      if(kind == 67) {
         sprite = AnimData.load(GameCore.spriteIdsType67[src[7]]);
         // In level mode 3 a kind-67 actor with subtype 39 starts with health 2 and any other
         // subtype with 0. In other modes health keeps its default of 0.
         if(GameCore.levelModes[GameCore.levelIndex] == 3) {
            if(src[5] == 39) health = 2;
            else health = 0;
         }
      }
      else if(kind == 46) sprite = AnimData.load(GameCore.spriteIdsType46[src[10]]);
      else if(kind == 7) sprite = AnimData.load(GameCore.spriteIdsType7[src[8]]);
      else if(kind == 56) sprite = AnimData.load(GameCore.spriteIdsType56[src[7]]);
      else if(kind == 9) sprite = AnimData.load(GameCore.spriteIdsType9[src[8]]);
      else if(GameCore.actorSpriteIds[kind] != -1) sprite = AnimData.load(GameCore.actorSpriteIds[kind]);
      // The remap comes before the switch, so these records run the 47 or 50 branch, and the kind
      // checks after the switch see the new kind.
      if(kind == 11 && (src[5] == 80 || src[5] == 93)) kind = 47;
      if(kind == 17 && src[5] == 120) kind = 50;
      // The label lets inner cases of kind 10 leave the whole switch with break typeSwitch and
      // skip the shared field copies at its end. A plain break there runs those copies.
      typeSwitch:
      switch(kind) {
      case 0:
         delay = 100;
         PlayerStats.playerStats = new int[2];
         PlayerStats.setHealth(GameCore.playerStartHealth);
         phase = 2;
         health = 3;
         PlayerStats.statusFlag = false;
         params = new int[2];
         params[0] = 0;
         params[1] = 0;
         // spawnEffect receives the delay of 100 set above, so delay has to be set first.
         spawnEffect(delay);
         // Called only after PlayerStats has been reset above, so it runs against the fresh stats.
         ensureHudActor();
         break;
      case 2:
         delay = 300;
         flags |= 0x80;
         params = new int[1];
         params[0] = src[7];
         break;
      case 4:
         delay = src[11];
         baseValue = src[4];
         activationDepth = src[5];
         angleIndex = src[7];
         capacity = src[8];
         barHeight = src[9];
         hashValue = src[10];
         // Subtypes 5 and 7 add their barHeight amount to the level-wide itemTotal. A record with
         // barHeight 3 raises the total by 3.
         if(src[5] == 5 || src[5] == 7) {
            GameCore.itemTotal += barHeight;
         }
         movePattern = 2;
         if(src[5] == 33) {
            phase = 0;
            // Shifting by 8 puts hashValue in the same 8-bit fixed point as fixedX; 2 becomes 512.
            hashValue <<= 8;
         }
         break;
      case 5:
         delay = 300;
         activationDepth = src[4];
         angleIndex = src[7];
         capacity = src[8];
         angle = src[9];
         baseValue = src[10];
         barHeight = src[11];
         flags |= 0x80;
         params = new int[4];
         params[0] = src[14];
         params[1] = src[15];
         params[2] = src[16];
         params[3] = src[17];
         // Bit 16 is set only when the fourth param slot holds something other than -1.
         if(params[3] != -1) {
            flags |= 16;
         }
         // A path is queued only for subtype 8, when angle names a path (not -1) and params[1] is
         // under 16. Subtype 9 gets the 0x200 bit with no path.
         if(src[5] == 8 && angle != -1 && params[1] < 16) {
            queueAction(GameCore.getPath(angle));
            flags |= 0x200;
         }
         if(src[5] == 9) {
            flags |= 0x200;
         }
         break;
      case 6: delay = 100; break;
      case 7:
         delay = src[7];
         break;
      case 8:
         flags |= 0x200;
         delay = 99;
         break;
      case 9:
         health = 10;
         delay = 99;
         // Subtypes 0 and 34 register this actor as GameCore.markerActor; a later actor of that
         // kind replaces it.
         if(src[5] == 0 || src[5] == 34) GameCore.markerActor = this;
         params = new int[3];
         params[0] = 0;
         params[1] = src[7];
         // Stores the resolved sprite id, looked up again from the same table entry used to load
         // the sprite.
         params[2] = GameCore.spriteIdsType9[src[8]];
         angle = 0;
         break;
      case 10:
         health = 0;
         flags |= 512;
         delay = 0;
         // Each inner case that ends in break typeSwitch sets only its own fields. Cases 16 and
         // the default fall through to the shared copy of slots 4 and 11 to 15 below.
         switch(src[5]) {
         case 2:
         case 3:
            params = new int[4];
            params[0] = src[4];
            params[1] = src[12];
            params[2] = src[13];
            params[3] = src[14];
            break typeSwitch;
         case 10:
            params = new int[5];
            params[0] = src[11];
            params[1] = src[12];
            params[2] = src[13];
            params[3] = src[14];
            params[4] = src[15];
            break typeSwitch;
         case 11:
            params = new int[1];
            // src[0] is the kind slot, so this stores the kind value, 10 on this path.
            params[0] = src[0];
            break typeSwitch;
         case 16:
            // also takes the common fields set below
            params = new int[1];
            params[0] = src[20];
            break;
         case 24:
            phase = src[11]; break typeSwitch;
         case 28:
            params = new int[1];
            params[0] = 0;
            break typeSwitch;
         case 30:
            params = new int[8];
            params[0] = src[12];
            params[1] = src[13];
            params[2] = src[14];
            params[3] = src[15];
            params[4] = src[16];
            params[5] = src[17];
            params[6] = src[18];
            params[7] = src[19];
            break typeSwitch;
         case 31:
            params = new int[5];
            params[0] = src[4];
            params[1] = src[11];
            params[2] = src[13];
            params[3] = src[14];
            params[4] = src[15];
            break typeSwitch;
         case 33:
            activationDepth = src[4];
            angleIndex = src[11];
            linkedIndex = src[12];
            hashValue = src[13];
            // Scaled by 3/2 with integer division, so 7 gives 10. The break typeSwitch keeps the
            // unscaled shared copy from overwriting these values.
            angle = src[14]*3/2;
            barWidth = src[15]*3/2;
            break typeSwitch;
         case 34:
            params = new int[2];
            params[0] = src[11];
            params[1] = src[13];
            flags |= 16;
            break typeSwitch;
         case 39:
            // Bit 16 is added only when bit 32 is clear in the record flags.
            if((flags&32) == 0) flags |= 16; break typeSwitch;
         case 43:
            params = new int[1];
            params[0] = 0; break typeSwitch;
         default:
            break;
         }
         // Shared copy for kind-10 subtypes that reach here; angle and barWidth are taken
         // unscaled.
         activationDepth = src[4];
         angleIndex = src[11];
         linkedIndex = src[12];
         hashValue = src[13];
         angle = src[14];
         barWidth = src[15];
         break;
      case 11:
      case 73:
         delay = src[17];
         health = healthByDifficulty[GameCore.difficulty];
         params = new int[22];
         // The 22 slots mix record values with boxes derived from position. Slots 9 to 12 are
         // absolute box edges and 15 to 18 the scaled offsets and sizes they were built from.
         params[14] = src[4];
         params[0] = src[10];
         params[1] = 0;
         params[2] = -1;
         params[3] = posX;
         params[4] = posY;
         params[5] = src[7];
         params[6] = src[8];
         params[7] = src[9];
         params[8] = src[11];
         // Offsets and sizes are scaled by 3/2 and added to the position. With posX 100, offset 20
         // and width 40, params[9] is 130 and params[10] is 100 + 60*3/2 = 190.
         params[9] = posX+src[12]*3/2;
         params[11] = posY+src[13]*3/2;
         params[10] = posX+(src[12]+src[14])*3/2;
         params[12] = posY+(src[13]+src[15])*3/2;
         params[15] = src[12]*3/2;
         params[16] = src[13]*3/2;
         params[17] = src[14]*3/2;
         params[18] = src[15]*3/2;
         params[19] = src[18];
         params[21] = src[19];
         params[20] = 0;
         // Slot 0 equal to 1, and every kind-73 actor, double the difficulty health. This runs
         // before the kind-73 check below clears params[8].
         if(params[0] == 1 || kind == 73) health *= 2;
         params[13] = src[16];
         if(kind == 73) params[8] = 0;
         // A path id other than -1 is both queued and passed to initPath, and the actor is marked
         // as an overlay.
         if(params[13] != -1) {
            queueAction(GameCore.getPath(params[13]));
            initPath(GameCore.getPath(params[13]));
            isOverlay = true;
            flags4[7] = true;
         }
         if(src[5] == 33) flags |= 16;
         break;
      case 13:
         delay = 99;
         angle = 0;
         params = new int[8];
         params[0] = 0;
         // Record values 1, 2 and 3 map to 1, 2 and 4 in both angle and params[0]; any other value
         // leaves 0.
         if(src[4] == 1) {
            angle = 1;
            params[0] = 1;
         } else if(src[4] == 2) {
            angle = 2;
            params[0] = 2;
         } else if(src[4] == 3) {
            angle = 4;
            params[0] = 4;
         }
         params[7] = 1;
         params[1] = src[7];
         params[2] = 0;
         params[3] = src[10];
         params[6] = src[11];
         break;
      case 14:
         delay = 200;
         baseValue = src[7];
         activationDepth = src[8];
         linkedIndex = src[11];
         animSpeed = src[12];
         flags |= 512;
         // Bit 128 is set when a linked index is given or bit 32 was already in the record flags.
         if(linkedIndex != -1 || (flags&32) != 0) flags |= 128;
         if(src[4] == 1) phase = 1;
         break;
      case 15:
         delay = src[7];
         // Only subtypes 6, 8, 9 and 10 get params, holding the start position. Subtypes 9 and 10
         // get eight slots with slot 4 set to -1, the others four. Other subtypes leave params
         // null.
         if(src[5] == 6 || src[5] == 8 || src[5] == 9 || src[5] == 10) {
            if(src[5] == 9 || src[5] == 10) {
               params = new int[8];
               params[4] = -1;
            } else {
               params = new int[4];
            }
            params[0] = src[8];
            params[1] = posX;
            params[2] = posY;
            params[3] = 0;
         }
         break;
      case 16:
         delay = 200;
         if(src[5] == 31 || src[5] == 32 || src[5] == 33) {
            // Subtypes 31 to 33 override the default delay of 200 with -1.
            delay = -1;
         }
         break;
      case 17:
         params = new int[22];
         params[1] = 0;
         params[2] = -1;
         angle = src[4];
         delay = src[13];
         params[21] = src[14];
         health = healthByDifficultyAlt[GameCore.difficulty];
         angleIndex = src[2];
         baseValue = src[7];
         barHeight = src[8];
         linkedIndex = src[9];
         break;
      case 19:
         // Record bit 32 adds both 0x20 and 0x80.
         if((src[6]&32) != 0) flags |= 0x20|0x80;
         // Subtype 5 starts with a horizontal velocity of 2048, which is 8 whole units in 8-bit
         // fixed point.
         if(src[5] == 5) velX = 2048;
         delay = 200;
         break;
      case 21:
         // Only subtypes 0 and 1 set up a controller. Higher subtypes keep the defaults and create
         // no child.
         if(src[5] <= 1) {
            phase = 0;
            animSpeed = 0;
            delay = src[8];
            health = src[7];
            params = new int[20];
            params[0] = src[9];
            params[1] = src[10];
            params[2] = src[11];
            params[3] = src[12];
            // Slot 4 comes from record slot 24 and the rest from slots 13 to 23 in order, so the
            // record must reach index 24.
            params[4] = src[24];
            params[5] = src[13];
            params[6] = src[14];
            params[7] = src[15];
            params[8] = src[16];
            params[9] = src[17];
            params[10] = src[18];
            params[11] = src[19];
            params[12] = src[20];
            params[13] = src[21];
            params[14] = src[22];
            params[15] = src[23];
            GameCore.type21Actor = this;
            // The record is rewritten to kind 48, subtype 0 to build the child, then subtype is
            // set to 1. The kind slot stays 48 in the caller's array, and setAnim below reads the
            // changed src[5].
            src[0] = 48;
            src[5] = 0;
            child = new Actor(src);
            src[5] = 1;
         }
         break;
      case 22:
         delay = 1;
         params = new int[4];
         if(src[5] == 0) {
            params[0] = 0;
            params[1] = src[4];
            params[2] = src[7];
            params[3] = src[11];
         }
         flags |= 512;
         break;
      case 23:
         delay = 100;
         health = healthByDifficultyAlt[GameCore.difficulty];
         params = new int[22];
         params[2] = -1;
         break;
      case 24:
         delay = 200;
         if(src[5] == 0) {
            flags |= 0x80;
            flags |= 0x200;
            // The group array is allocated only once per GameCore lifetime. Later kind-24
            // subtype-0 actors overwrite its entries instead of adding to them.
            if(GameCore.groupActors == null) {
               GameCore.groupActors = new Actor[GameCore.groupSize];
            }
            for(int i = 0; i < GameCore.groupSize; i++) {
               // Each member is made through createSprite and then read from tempActor. Each
               // member gets this actor's flags and is added to GameCore with angle -1.
               createSprite(24, GameCore.actorSpriteIds[24], 0, 200);
               GameCore.groupActors[i] = tempActor;
               GameCore.groupActors[i].flags = flags;
               GameCore.addActor(GameCore.groupActors[i]);
               GameCore.groupActors[i].angle = -1;
            }
         }
         // Health is taken from the record for every subtype, group leader or not.
         health = src[7];
         break;
      case 25:
         delay = 202;
         PlayerStats.playerStats = new int[2];
         PlayerStats.setHealth(90);
         phase = 2;
         health = 3;
         // Starts with an upward velocity of -3840, which is 15 units in 8-bit fixed point.
         velY = -3840;
         // The child is built from the same record relabelled as kind 26. The kind slot stays 26
         // afterwards.
         src[0] = 26;
         child = new Actor(src);
         targetX = -1;
         targetY = -1;
         break;
      case 26:
         delay = 201;
         break;
      case 27:
         delay = 1;
         phase = src[7];
         health = 30;
         params = new int[4];
         params[0] = src[8];
         // Slot 1 is stored multiplied by 1000, so a record value of 3 becomes 3000.
         params[1] = src[9]*1000;
         params[2] = 0;
         params[3] = src[10];
         if(src[5] == 4 || src[5] == 15) flags |= 4096;
         break;
      case 28:
      case 45:
      case 48:
         break;
      case 29:
         delay = 100;
         health = 800;
         baseValue = 2;
         barHeight = 2;
         waitTimer = 30;
         angleIndex = 30;
         capacity = 60;
         params = new int[5];
         params[0] = src[4];
         params[1] = src[7];
         params[2] = src[8];
         params[3] = src[9];
         params[4] = src[10];
         flagA = false;
         flagB = false;
         flagC = false;
         // Subtype 30 is built like the others but is not registered as GameCore.bossActor.
         if(src[5] != 30) {
            GameCore.bossActor = this;
         }
         break;
      case 54:
      case 30:
         delay = 100;
         health = 300;
         params = new int[17];
         params[15] = src[2];
         params[16] = src[3];
         params[0] = src[4];
         params[1] = src[7];
         params[2] = src[8];
         params[3] = src[9];
         params[4] = src[10];
         params[5] = src[11];
         params[6] = src[12];
         params[7] = src[13];
         params[8] = src[14];
         params[9] = src[15];
         params[10] = src[16];
         params[11] = src[17];
         params[12] = src[18];
         params[13] = src[19];
         params[14] = src[20];
         // The mode slot 9 normalizes the others. Mode 0 forces slot 10 to 1. Mode 1 forces slots
         // 10 and 11 to 1 and slot 12 to 0, and turns a slot 8 of 0 into 3.
         if(params[9] == 0) params[10] = 1;
         else if(params[9] == 1) {
            if(params[8] == 0) params[8] = 3;
            params[10] = 1;
            params[11] = 1;
            params[12] = 0;
         }
         // Reachable only when slot 8 was already 1 in the record, since mode 1 has just replaced
         // 0 with 3. Slot 8 of 1 and mode 1 end as mode 0 with slots 10 to 12 already rewritten.
         if(params[8] == 1 && params[9] == 1) params[9] = 0;
         waitTimer = params[6];
         baseValue = params[11];
         angleIndex = params[12];
         capacity = params[14];
         // A nonzero slot 0 builds a kind-68 child from the same record, owned by this actor and
         // facing right. Kind 30 then waits with delay 99 and kind 54 with -1.
         if(params[0] != 0) {
            if(kind == 30) delay = 99;
            else delay = -1;
            // Overwrites the caller's kind slot with 68.
            src[0] = 68;
            child = new Actor(src);
            child.facingLeft = false;
            child.owner = this;
         }
         break;
      case 31:
         delay = src[7];
         params = new int[4];
         params[0] = src[8]*1000;
         params[1] = src[9]*1000;
         params[2] = src[10];
         params[3] = 0;
         break;
      case 32:
         phase = 0;
         animSpeed = 0;
         health = src[7];
         waitTimer = src[8];
         angleIndex = src[9];
         hashValue = src[10];
         blinkCounter = 0;
         // hintTimer sums the starting health of every kind-32 actor except those with hashValue
         // 3. The sum is taken before the game-mode zeroing below, so zeroed actors still count.
         if(hashValue != 3) hintTimer += health;
         capacity = angleIndex;
         if(gameMode2 == 1 && hashValue == 0) health = 0;
         else if(gameMode2 == 2 && hashValue != 3) health = 0;
         break;
      case 35:
         delay = src[7];
         params = new int[14];
         params[0] = src[8];
         params[1] = src[9];
         params[2] = src[10];
         params[3] = src[11];
         params[4] = src[12];
         params[5] = src[13];
         params[6] = src[14];
         params[10] = src[15];
         params[11] = src[16];
         params[13] = src[17];
         params[7] = 0;
         params[12] = 1;
         break;
      case 37:
         params = new int[4];
         params[3] = src[18];
         params[0] = src[15];
         params[1] = src[16];
         params[2] = src[17];
         flags |= 512;
         // Bit 16 is added only when record bit 32 is clear.
         if((flags&32) == 0) {
            flags |= 16;
         }
         break;
      case 40:
         params = new int[7];
         params[0] = src[8];
         params[6] = posX;
         params[1] = posY;
         params[2] = 0;
         params[3] = 0;
         params[4] = src[9];
         params[5] = src[10];
         flags |= 16;
         delay = src[7];
         break;
      case 41:
         delay = src[7];
         flags |= 0x1000;
         break;
      case 42:
         flags |= 16;
         flags |= 512;
         params = new int[3];
         params[0] = src[4];
         params[1] = src[11];
         params[2] = src[12];
         break;
      case 43:
         params = new int[3];
         params[0] = src[8];
         params[1] = src[9]*3/2;
         params[2] = src[10];
         if(src[8] != -1) {
            queueAction(GameCore.getPath(src[8]));
         }
         delay = src[7];
         break;
      case 44:
         delay = src[7];
         params = new int[6];
         // Zero and negative record values both store 0.
         if(src[8] > 0) params[0] = src[8];
         else params[0] = 0;
         params[1] = src[9];
         params[2] = src[10];
         params[3] = 0;
         params[4] = src[5];
         params[5] = src[11];
         break;
      case 46:
         params = new int[8];
         params[4] = src[5];
         // Shifted into 8-bit fixed point, then scaled by 3/2: a record value of 4 gives 1024*3/2
         // = 1536.
         params[0] = (src[8]<<8)*3/2;
         params[1] = (src[9]<<8)*3/2;
         params[5] = src[11];
         params[6] = GameCore.spriteIdsType46[src[10]];
         params[7] = src[12];
         params[3] = 30;
         break;
      case 47:
         delay = src[17];
         health = healthByDifficulty[GameCore.difficulty];
         params = new int[1];
         params[0] = src[4];
         break;
      case 50:
         delay = src[13];
         health = healthByDifficulty[GameCore.difficulty];
         params = new int[1];
         params[0] = src[4];
         break;
      case 51:
         delay = src[7];
         params = new int[2];
         params[0] = 0;
         params[1] = src[8];
         if(src[5] == 8) flags |= 0x80;
         if(params[1] != -1) {
            queueAction(GameCore.getPath(params[1]));
            initPath(GameCore.getPath(params[1]));
         }
         break;
      case 56:
         delay = 100;
         health = 300;
         params = new int[13];
         params[0] = src[4];
         params[1] = src[8];
         params[2] = src[9];
         params[3] = src[10];
         params[4] = src[11];
         params[5] = src[12];
         params[6] = src[13];
         params[7] = src[14];
         params[8] = src[15];
         params[9] = src[16];
         params[10] = src[17];
         params[11] = src[18];
         params[12] = src[19];
         // Same normalization as kinds 30 and 54, on slots 4, 3, 5, 6 and 7 in place of 9, 8, 10,
         // 11 and 12.
         if(params[4] == 0) params[5] = 1;
         else if(params[4] == 1) {
            if(params[3] == 0) params[3] = 3;
            params[5] = 1;
            params[6] = 1;
            params[7] = 0;
         }
         if(params[3] == 1 && params[4] == 1) params[4] = 0;
         waitTimer = params[2];
         baseValue = params[6];
         angleIndex = params[7];
         capacity = params[9];
         // The target starts at the spawn point and is shifted by slot 11 along x when slot 10 is
         // 1, or along y when it is 2.
         targetX = posX;
         targetY = posY;
         if(params[10] == 1) targetX += params[11];
         else if(params[10] == 2) targetY += params[11];
         break;
      case 58:
         params = new int[1];
         params[0] = src[7];
         // A path id of -1 leaves the actor without a queued path or the 0x200 and 0x10 bits.
         if(params[0] != -1) {
            queueAction(GameCore.getPath(params[0]));
            flags |= 0x200;
            flags |= 0x10;
         }
         delay = 0;
         break;
      case 60:
         delay = 1;
         params = new int[6];
         params[0] = src[7];
         params[1] = src[4];
         params[2] = src[8];
         params[4] = 0;
         if(src[5] == 9 || src[5] == 16 || src[5] == 10 || src[5] == 17) flags |= 4096;
         // Subtypes 9 and 16 use the y position as the start coordinate and the rest use x.
         // Subtype 9 with record slot 9 equal to 1 also sets params[4] to 2.
         if(src[5] != 9 && src[5] != 16) {
            params[3] = posX;
         } else {
            params[3] = posY;
            if(src[9] == 1) params[4] = 2;
         }
         params[5] = params[3];
         // scan tiles (30 pixels each) until a tile of type 12 or above is reached
         if((src[5] == 15 || src[5] == 14) && params[1] < 0) {
            int x = posX/30;
            int y = posY/30-1;
            while(GameCore.getTile(x, y) < 12) {
               if(src[5] == 15) x--;
               else x++;
            }
            params[5] = x*30;
            if(src[5] == 15) params[5] += 30;
         } else if(src[5] == 9 || src[5] == 16) {
            int x = posX/30;
            int y = posY/30;
            while(GameCore.getTile(x, y) < 12) {
               if(src[5] == 9) y--;
               else y++;
            }
            params[5] = y*30;
            if(src[5] == 9) params[5] += 30;
         }
         // These subtypes, and subtype 9 with slot 9 equal to 1, start with delay 0 and bit 16.
         if(src[5] == 6 || src[5] == 11 || src[5] == 13 || params[4] == 2) {
            delay = 0;
            flags |= 16;
         }
         if(src[5] >= 11 && src[5] <= 15) {
            waitTimer = params[2];
         }
         break;
      case 61:
         delay = 101;
         break;
      case 64:
         delay = 301;
         params = new int[10];
         params[0] = src[7];
         // Slot 1 is record slot 12 plus 10, while slot 5 keeps the raw value.
         params[1] = src[12]+10;
         params[2] = src[9];
         params[3] = src[10];
         params[4] = src[11];
         params[5] = src[12];
         params[6] = src[13];
         params[7] = src[14];
         params[8] = src[15];
         params[9] = src[16];
         waitTimer = params[8];
         break;
      case 66:
         delay = src[9];
         if(src[5] == 14 || src[5] == 19 || src[5] == 12) {
            params = new int[5];
            params[0] = src[8];
            params[1] = src[10];
            // Subtype 14 waits on params[0], while 19 and 12 wait on params[1]. A record slot 4 of
            // 999 also sets phase to 999.
            if(src[5] == 14) waitTimer = params[0];
            else waitTimer = params[1];
            params[4] = src[7];
            if(src[4] == 999) phase = 999;
            flags |= 0x10;
         } else if((src[5] >= 6 && src[5] <= 10) || (src[5] >= 24 && src[5] <= 28)) {
            params = new int[5];
            params[0] = src[8];
            params[1] = params[0];
            params[2] = posX;
            params[3] = posY;
         } else {
            params = new int[1];
            params[0] = src[7];
         }
         flags |= 0x200;
         break;
      case 67:
         delay = src[8];
         params = new int[2];
         // The branch is chosen from the resolved sprite id, not the record index. Id 48, and id
         // 46 with subtype 28, set bit 16. Id 46 with subtype 12 keeps record slot 4 in params[1].
         if(GameCore.spriteIdsType67[src[7]] == 48) {
            flags |= 16;
         } else if(GameCore.spriteIdsType67[src[7]] == 46 && src[5] == 12) {
            params[1] = src[4];
         } else if(GameCore.spriteIdsType67[src[7]] == 46 && src[5] == 28) {
            flags |= 16;
         }
         params[0] = src[7];
         break;
      case 68:
         delay = 99;
         break;
      case 69:
         delay = 0;
         params = new int[2];
         params[0] = src[4];
         params[1] = src[7];
         phase = 0;
         break;
      case 72:
         delay = src[7];
         params = new int[5];
         params[0] = src[8];
         params[1] = (src[9]<<8)*3/2;
         params[2] = src[10];
         params[3] = src[11]*3/2;
         params[4] = src[12];
         break;
      case 74:
         flags |= 512;
         delay = src[7];
         // Only subtype 0 counts toward itemTotal, and it adds exactly one.
         if(src[5] == 0) GameCore.itemTotal++;
         break;
      case 75:
         delay = src[7];
         break;
      case 76:
         delay = src[7];
         waitTimer = src[8];
         linkedIndex = src[9];
         params = new int[2];
         params[1] = src[4];
         break;
      case 78:
         delay = src[7];
         break;
      case 79:
         params = new int[2];
         params[0] = src[7];
         params[1] = src[8];
         // Guarded because sprite is null when actorSpriteIds holds -1 for this kind.
         if(sprite != null) sprite.setAnimation(params[0]);
         break;
      case 80:
         delay = src[7];
         break;
      default:
         // Unknown kinds are only logged. They keep default fields and still get animation and
         // bounds set below.
         DebugLog.print(new StringBuffer().append("Unknown Actor Type: ").append(kind).append(",").append(uid).toString());
         break;
      }
      // Kind 68 always starts on animation 0. Kinds 37 and 70 get no animation here, and every
      // other kind uses the subtype, read after any rewrite of src[5] above.
      if(kind == 68) {
         setAnim(0);
      } else if(kind != 37 && kind != 70) {
         setAnim(src[5]);
      }
      // Runs with the kind after the 47 and 50 remap. Only records still of kind 11 get
      // updatePhysics(true) before dropDown.
      if(kind == 0) {
         dropDown();
      } else if(kind == 11) {
         updatePhysics(true);
         dropDown();
      } else if(kind == 73) {
         dropDown();
      } else if(kind == 14 || kind == 37 || kind == 10 || kind == 42) {
         bounds = new int[4];
         hitBox = new int[4];
         bounds2 = new int[4];
         bounds[0] = src[7]+posX;
         bounds[1] = src[8]+posY;
         bounds[2] = bounds[0]+src[9];
         bounds[3] = bounds[1]+src[10];
         if(kind == 37) {
            hitBox[0] = src[11]+posX;
            hitBox[1] = src[12]+posY;
            hitBox[2] = hitBox[0]+src[13];
            hitBox[3] = hitBox[1]+src[14];
         }
      } else if(kind != 5) {
         // All other kinds except 5 get their boxes from updateBounds.
         updateBounds();
      } else {
         // Kind 5 anchors its box at the position, with width and height from record slots 12 and
         // 13.
         bounds = new int[4];
         hitBox = new int[4];
         bounds2 = new int[4];
         bounds[0] = posX;
         bounds[1] = posY;
         bounds[2] = bounds[0]+src[12];
         bounds[3] = bounds[1]+src[13];
      }
   }
}
