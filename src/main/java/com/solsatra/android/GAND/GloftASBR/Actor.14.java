/*
 * Actor holds one game object's position, velocity, animation state, flag bits and rectangles,
 * plus static values that every actor and the engine share. Each private routine runs one frame of
 * behaviour: it tests this actor's bounds or hitBox against GameEngine.player with rectsOverlap,
 * then reacts by sending the player an event, changing animations, moving the player, or removing
 * itself with GameEngine.destroyActor. The integer state field picks the branch. Several branches
 * also depend on the engine's current mode, and many of them change the shared player directly.
 * updateSpin runs a swing that can catch and carry the player, and saveState writes player and
 * engine progress into the save buffer at fixed offsets.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public static GraphicsWrapper graphics;
    /**
     * When nonzero, a touched state-20 actor copies this into GameEngine.timeScale and then sets
     * it back to 0, so it is restored only once.
     */
    public static int savedTimeScale;
    /**
     * Reset to 0 when a state-20 actor is touched.
     */
    public static int pendingCount;
    /**
     * Set to 30 when a state-20 actor is touched.
     */
    public static int cacheCount = 0;
    /**
     * Written to saveState's buffer as one byte at offset 83.
     */
    public static boolean bonusFlag = false;
    /**
     * saveState writes each entry as one byte (1 or 0), starting at offset 78.
     */
    public static boolean[] flagArray;
    /**
     * The six alarm statics are set together when the player touches a state-20 actor: the three
     * booleans to true, alarmTimer to 100, alarmMax to 999 and alarmTarget to -1.
     */
    public static boolean alarmOn;
    public static boolean alarmArmed;
    public static boolean alarmTriggered;
    public static int alarmMax;
    public static int alarmTimer;
    public static int alarmTarget;
    /**
     * A sound plays on the frame where phase is 1 and frameTick is 0, so it plays once at the
     * start of that phase.
     */
    public int phase;
    public int frameTick;
    /**
     * Set to true on every frame spent in state 35 or 36.
     */
    public boolean armed;
    /**
     * In swing variant 2, updateSpin creates the player's attachedObject through spawnSecondary if
     * it is null, then keeps it at the player's posX and at the vertical middle of the player's
     * bounds.
     */
    public Actor attachedObject;
    /**
     * updateProjectile keeps this only while angle is 3 and clears it in every other case.
     */
    public Actor target;
    public int accelX;
    public int accelY;
    /**
     * Horizontal offset from the owner used in states 31 and 40; distance is the matching vertical
     * offset there.
     */
    public int homeX;
    /**
     * Its meaning depends on the state: vertical offset from the owner (31, 40), index into
     * owner.pathPoints (11), a threshold that posY is compared against and that grows each frame
     * (6), and a limit for anchorY2 (13, 14, 45).
     */
    public int distance;
    /**
     * Makes the spawn in state 19 happen once per actor.
     */
    public boolean handled;
    /**
     * In state 11 these anchor coordinates are set to the owner's path point and then passed to
     * syncAnchor.
     */
    int anchorX2;
    int anchorY2;
    public int state = -1;
    public boolean attached = false;
    /**
     * In updateSpin, the actor riding this swing. The player's linkedState points back to this
     * actor, so the link runs both ways.
     */
    public Actor linkedState = null;
    /**
     * The lane picked by findTargetLane when the player is caught. Variant 4 raises it by one per
     * frame, up to params[1].
     */
    public int rank = 1;
    /**
     * rotation is the swing's angular speed and angle2 is its angle. 0 for both means the swing is
     * at rest.
     */
    public int rotation = 0;
    public int angle2 = 0;
    /**
     * Lets resolveBounce deflect this actor only the first time the player's attack hits it.
     */
    boolean bounced = false;
    public int uid;
    public int posX;
    public int posY;
    public boolean facingLeft;
    /**
     * Bit 0x80 is tested in updateProjectile and set or cleared in several routines. While it is
     * set, updateProjectile skips its first block.
     */
    public int flags;
    public Animator sprite;
    public int health;
    public int delay;
    /**
     * In updateSpin, 0 means the swing is free and 1 means it carries linkedState. On the player,
     * bit 0x40 marks that it is attached.
     */
    public int subState;
    /**
     * Each index means something different in each routine. For example, params[0] is the save
     * slot in saveState and the push velX in state 10, and params[1] is the rank limit in
     * updateSpin and the push velY in state 10.
     */
    public int[] params;
    /**
     * In updateSpin this picks the swing variant (1, 2 or 4). In updateProjectile it is a motion
     * mode: 1 is timed, 3 homes on target, and -1 marks the actor as spent.
     */
    public int angle;
    public int activationDepth;
    /**
     * An id looked up with GameEngine.findActor; -1 means no linked actor.
     */
    private int linkedIndex;
    /**
     * updateSpin reuses this to store the sign (+1 or -1) of angle2 from the last frame.
     * checkContact compares it with the linked actor's state, and states 13, 14 and 45 count it
     * down.
     */
    public int animSpeed;
    /**
     * checkContact sets this to 1 the first time the player touches the bounds.
     */
    public int angleIndex;
    public int waitTimer;
    public int velX;
    public int velY;
    public Actor owner;
    /**
     * Rectangles of four ints that rectsOverlap compares. Index 1 and index 3 are the top and
     * bottom edges, so (bounds[1] + bounds[3]) / 2 is the vertical middle.
     */
    public int[] bounds;
    public int[] hitBox;
    public int[] bounds2;
    
    /**
     * Runs a swing. angle2 adds up twice the speed, and the speed is pushed back by a sine term so
     * the swing moves back and forth around zero. The routine then handles a rider, catches an
     * airborne player who reaches a lane, clamps the angle, and brings very small motion to a
     * stop.
     */
    private void updateSpin() {
        if (rotation != 0 || angle2 != 0) {
            // Keeps the speed from before this frame's update, so the sign test at 66 can see when
            // the speed reverses at the end of an arc.
            int rotation = this.rotation;
            angle2 += this.rotation << 1;
            // swing: the angular speed is pulled back toward the rest angle
            this.rotation = this.rotation - (Gfx.sinFixed(Gfx.quarterTurn - (angle2 >> 8)) << 1);
            // In variant 1, a rider is let go when the speed changes sign: the product of old and
            // new speed is negative. The player then faces the side the swing leans to.
            if (subState == 1 && linkedState == GameEngine.player && angle == 1 && rotation * this.rotation < 0) {
                facingLeft = (angle2 < 0);
                GameEngine.player.releaseRope();
            }
            // The local variable now holds last frame's side sign. animSpeed becomes the new sign,
            // and angle2 == 0 counts as -1.
            rotation = animSpeed;
            animSpeed = ((angle2 > 0) ? 1 : -1);
            // Each time the swing crosses zero it loses one eighth of its speed. For example, a
            // speed of 800 becomes 800 - (800 >> 3) = 700, which slowly damps the swing.
            if (rotation != animSpeed) {
                this.rotation -= this.rotation >> 3;
            }
        }
        if (subState == 1) {
            // handleRopeInput may let go of the player, so subState is checked again before the
            // position is synced.
            if (linkedState == GameEngine.player) {
                GameEngine.player.handleRopeInput();
            }
            if (subState == 1) {
                syncPosition(linkedState);
                if (angle == 2) {
                    if (GameEngine.player.attachedObject == null) {
                        GameEngine.player.spawnSecondary(14, 9, 11, 302);
                    }
                    GameEngine.player.attachedObject.posY = (GameEngine.player.bounds[1] + GameEngine.player.bounds[3]) / 2;
                    GameEngine.player.attachedObject.posX = GameEngine.player.posX;
                    GameEngine.player.attachedObject.facingLeft = false;
                }
            }
        }
        // A catch is only tried when the player is not already linked to this swing, the player's
        // 0x40 bit is clear, and the swing is free.
        if (GameEngine.player.linkedState != this && (GameEngine.player.subState & 0x40) == 0x0 && subState == 0) {
            if (Player.isAirborneAction(GameEngine.player.state)) {
                final int targetLane = findTargetLane(GameEngine.player);
                // A negative lane means the player is not in reach.
                if (targetLane >= 0) {
                    GameEngine.player.setMode(1);
                    GameEngine.clearInput();
                    rank = targetLane;
                    subState = 1;
                    linkedState = GameEngine.player;
                    GameEngine.player.linkedState = this;
                    GameEngine.player.delay = 101;
                    // The catch pushes the swing in the direction the player faces, adding 256 to
                    // the angle and 512 to the speed. Starting from rest facing right, this gives
                    // angle2 = 256 and rotation = 512.
                    if (GameEngine.player.facingLeft) {
                        angle2 -= 256;
                        rotation -= 512;
                    }
                    else {
                        angle2 += 256;
                        rotation += 512;
                    }
                    // Variant 1 multiplies the push by four (256 becomes 1024, 512 becomes 2048).
                    // Variant 4 cancels all motion, so it does not swing.
                    if (angle == 1) {
                        angle2 <<= 2;
                        rotation <<= 2;
                    }
                    else if (angle == 4) {
                        rotation = 0;
                        angle2 = 0;
                    }
                    syncPosition(GameEngine.player);
                    // Setting bit 0x40 keeps the catch test at 92 from firing again while the
                    // player stays attached.
                    GameEngine.player.subState |= 0x40;
                    GameEngine.player.setAnim(326);
                }
            }
            // While free, variant 4 raises rank by one per frame up to params[1], but only when
            // params[6] is -1 or the actor it names is in isSpecialState2.
            if (angle == 4) {
                final Actor actor = GameEngine.findActor(params[6]);
                if ((params[6] == -1 || (actor != null && actor.isSpecialState2())) && rank < params[1]) {
                    ++rank;
                }
            }
        }
        // The angle is clamped to ±20480. The swing stops dead at either limit.
        if (angle2 < -20480) {
            angle2 = -20480;
            rotation = 0;
        }
        if (angle2 > 20480) {
            angle2 = 20480;
            rotation = 0;
        }
        // The mask leaves a zero only for values from 0 to 127, so the swing stops at rest only
        // when both values are in that range. A small negative value such as -5 has its high bits
        // set and does not stop.
        if ((angle2 & 0xFFFFFF80) == 0x0 && (rotation & 0xFFFFFF80) == 0x0) {
            rotation = 0;
            angle2 = 0;
        }
    }
    
    /**
     * Only acts when bounds exist. It records the player's touch, follows the player in state 107,
     * and removes itself based on a linked actor or on the player stepping away.
     */
    private void checkContact() {
        if (bounds != null) {
            // The player's bounds2 touches this actor while the player has no nearby target: this
            // sets angleIndex to 1 and clears bit 0x80.
            if (rectsOverlap(GameEngine.player.bounds2, bounds) && !GameEngine.player.hasNearbyTarget()) {
                angleIndex = 1;
                flags &= 0xFFFFFF7F;
            }
            // In state 107 the actor copies the player's position every frame.
            if (state == 107) {
                posX = GameEngine.player.posX;
                posY = GameEngine.player.posY;
            }
            Actor actor = null;
            if (linkedIndex != -1) {
                actor = GameEngine.findActor(linkedIndex);
            }
            if (actor != null) {
                if (GameEngine.modes[GameEngine.modeIndex] == 3) {
                    // In mode 3, once anchorY2 reaches activationDepth the actor falls with
                    // gravity velY and starts a 15-frame countdown. If waitTimer is already 0 or
                    // less, it is reset to 15 first.
                    if (anchorY2 >= activationDepth) {
                        flags &= 0xFFFFFF7F;
                        velY = GameEngine.gravity;
                        if (waitTimer <= 0) {
                            waitTimer = 15;
                        }
                        flags |= 0x10;
                        // Short-circuit evaluation means --waitTimer only runs when both bits of
                        // the linked actor are clear. The countdown pauses while either bit is
                        // set, and the actor is destroyed when it reaches 0.
                        if ((actor.flags & 0x20) == 0x0 && (actor.flags & 0x80) == 0x0 && --waitTimer <= 0) {
                            GameEngine.destroyActor(this);
                        }
                    }
                }
                else {
                    // In other modes, bit 0x80 is set once the player has touched and then left.
                    // The actor is destroyed when the linked actor's state equals the stored
                    // animSpeed, unless subState is 1.
                    if (angleIndex == 1 && !rectsOverlap(GameEngine.player.bounds2, bounds)) {
                        flags |= 0x80;
                    }
                    if (actor.state == animSpeed && subState != 1) {
                        GameEngine.destroyActor(this);
                    }
                }
            }
            else if (angleIndex == 1 && !rectsOverlap(GameEngine.player.bounds2, bounds)) {
                if (subState != 1) {
                    GameEngine.destroyActor(this);
                }
                else {
                    flags |= 0x80;
                }
            }
        }
    }
    
    /**
     * Breaking out of the labelled block skips the save. In mode 3 the save needs phaseCounter to
     * be 0 and posY at or below the player's posY; in other modes it needs bounds to overlap the
     * player's bounds.
     */
    private void saveState() {
        Label_0297: {
            if (GameEngine.modes[GameEngine.modeIndex] == 3) {
                if (GameEngine.phaseCounter != 0 || posY < GameEngine.player.posY) {
                    break Label_0297;
                }
            }
            else if (!rectsOverlap(bounds, GameEngine.player.bounds)) {
                break Label_0297;
            }
            // beginSave runs first, then each value goes to a fixed byte offset. Shorts take two
            // bytes, and posY is written as a full int at 20..23, which is why the next field
            // starts at 24.
            GameEngine.beginSave();
            GameEngine.saveSlot = params[0];
            GameEngine.writeShort(GameEngine.saveBuffer, 16, (short)uid);
            GameEngine.writeShort(GameEngine.saveBuffer, 18, (short)posX);
            GameEngine.writeInt(GameEngine.saveBuffer, 20, posY);
            GameEngine.writeShort(GameEngine.saveBuffer, 24, (short)(GameEngine.player.facingLeft ? 1 : 0));
            GameEngine.writeShort(GameEngine.saveBuffer, 26, (short)Player.abilityMask);
            GameEngine.writeShort(GameEngine.saveBuffer, 28, (short)Player.actionMode);
            GameEngine.writeShort(GameEngine.saveBuffer, 38, (short)GameEngine.stats[0]);
            GameEngine.writeShort(GameEngine.saveBuffer, 40, (short)GameEngine.stats[3]);
            // stats[2] is stored divided by 12, so 250 is saved as 20 and the remainder is lost.
            GameEngine.writeShort(GameEngine.saveBuffer, 42, (short)(GameEngine.stats[2] / 12));
            GameEngine.writeShort(GameEngine.saveBuffer, 44, (short)GameEngine.stats[4]);
            GameEngine.writeShort(GameEngine.saveBuffer, 30, (short)GameEngine.coins);
            GameEngine.writeShort(GameEngine.saveBuffer, 32, (short)GameEngine.keys);
            GameEngine.writeShort(GameEngine.saveBuffer, 34, (short)GameEngine.lives);
            GameEngine.writeShort(GameEngine.saveBuffer, 36, (short)GameEngine.score);
            GameEngine.writeShort(GameEngine.saveBuffer, 52, (short)GameEngine.energy);
            // Each mode has its own slot at 54 + 2 * modeIndex; modeIndex 3 writes to offset 60.
            GameEngine.writeShort(GameEngine.saveBuffer, (GameEngine.modeIndex << 1) + 54, (short)GameEngine.stats[5]);
            Gfx.writeByte(GameEngine.saveBuffer, 70, (byte)(GameEngine.soundOn ? 1 : 0));
            Gfx.writeByte(GameEngine.saveBuffer, 83, (byte)(Actor.bonusFlag ? 1 : 0));
            for (int i = 0; i < Actor.flagArray.length; ++i) {
                Gfx.writeByte(GameEngine.saveBuffer, 78 + i, (byte)(Actor.flagArray[i] ? 1 : 0));
            }
            // The checkpoint removes itself, then writes every remaining actor whose itemCount is
            // not -98 and whose kind is not 70.
            GameEngine.destroyActor(this);
            for (int j = 0; j < GameEngine.actorCount; ++j) {
                if (GameEngine.actors[j] != null && GameEngine.actors[j].itemCount != -98 && GameEngine.actors[j].kind != 70) {
                    GameEngine.saveActor(GameEngine.actors[j], GameEngine.actors[j].itemCount);
                }
            }
            // Tiles flagged -99 have -99 written into the first of their 24 entries in tileData.
            for (int k = 0; k < GameEngine.tileCount; ++k) {
                if (GameEngine.tileFlags[k] == -99) {
                    GameEngine.tileData[k * 24] = -99;
                }
            }
        }
    }
    
    /**
     * The sprite moves forward by params[5] each frame, before the state switch runs.
     */
    private void updateMechanism() {
        if (sprite != null) {
            sprite.update(params[5]);
        }
        // States 0, 11, 1 and 12 break out of the switch and reach the landing check below it.
        // Every other case returns before it.
        switch (state) {
            case 0:
            case 11:
                break;
            case 1:
            case 12:
                // Press animations 1 and 12 return to their idle states 0 and 11 once their last
                // frame has played.
                if (isLastFrame()) {
                    if (state == 1) {
                        setAnim(0);
                        break;
                    }
                    if (state == 12) {
                        setAnim(11);
                    }
                }
                break;
            case 3:
            case 4:
            case 327:
                // When the player touches the hitBox and params[4] matches the current state, the
                // mechanism sends the player an event and moves on to its next animation. If it
                // does not match, bit 0x40 is cleared, the child is released, and the player is
                // thrown at ±3072 horizontally (by facing) and -7680 vertically.
                if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
                    if (params[4] == state) {
                        if (state == 327) {
                            GameEngine.player.handleEvent(24, 330, 0, this);
                            setAnim(328);
                            return;
                        }
                        GameEngine.player.handleEvent(24, 110, 0, this);
                        setAnim(state == 3 ? 6 : 5);
                        return;
                    }
                    flags &= ~0x40;
                    releaseChild();
                    GameEngine.player.setAnim(165);
                    GameEngine.player.facingLeft = facingLeft;
                    GameEngine.player.velX = GameEngine.player.facingLeft ? -3072 : 3072;
                    GameEngine.player.velY = -7680;
                    setAnim(7);
                }
                return;
            case 5:
            case 6:
            case 328:
                // Every frame of contact sends the player the event. On the last frame, 5 turns
                // the player to face the opposite way and goes to 3, 6 goes to 4, and 328 throws
                // the player like the launch above and goes to 329. In every case params[3] is
                // copied into params[2].
                if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
                    if (state == 328) {
                        GameEngine.player.handleEvent(24, 330, 0, this);
                    }
                    else {
                        GameEngine.player.handleEvent(24, 110, 0, this);
                    }
                    if (isLastFrame()) {
                        if (state == 5) {
                            setAnim(3);
                            GameEngine.player.facingLeft = !facingLeft;
                        }
                        else if (state == 328) {
                            setAnim(329);
                            flags &= ~0x40;
                            GameEngine.player.setAnim(165);
                            GameEngine.player.facingLeft = facingLeft;
                            GameEngine.player.velX = GameEngine.player.facingLeft ? -3072 : 3072;
                            GameEngine.player.velY = -7680;
                        }
                        else {
                            setAnim(4);
                            GameEngine.player.facingLeft = facingLeft;
                        }
                        params[2] = params[3];
                        return;
                    }
                }
                return;
            case 7:
            case 8:
                if (isLastFrame()) {
                    setAnim(2);
                }
                return;
            case 10:
                // State 10 pushes the player with velocity (params[0], params[1]), turns the
                // player to face opposite to this actor, and sets the player's animation to 242.
                if (rectsOverlap(bounds, GameEngine.player.bounds) && state != 242) {
                    GameEngine.player.velX = params[0];
                    GameEngine.player.velY = params[1];
                    GameEngine.player.facingLeft = !facingLeft;
                    GameEngine.player.setAnim(242);
                }
                return;
            case 329:
                if (isLastFrame()) {
                    setAnim(327);
                }
                return;
            default:
                return;
        }
        // the player lands on top while falling
        if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.velY >= 0 && GameEngine.player.bounds[1] + (GameEngine.player.bounds[1] + GameEngine.player.bounds[3]) >> 1 >> 1 < bounds[1]) {
            // A landing sends event 11 to the player and starts the press animation: 0 goes to 1
            // and 11 goes to 12. The condition above requires velY >= 0, so the player must be
            // falling or still.
            GameEngine.player.handleEvent(11, 0, 0, this);
            if (state == 11) {
                setAnim(12);
            }
            else if (state == 0) {
                setAnim(1);
            }
        }
    }
    
    /**
     * The first block moves projectile states 0-4 and 22-28 while bit 0x80 is clear. After it, a
     * switch runs per-state timers, explosions, following and pickups.
     */
    private void updateProjectile() {
        if ((state >= 0 && state <= 4 || state >= 23 && state <= 27 || state == 22 || state == 28) && (flags & 0x80) == 0) {
            // When canAdvance fails the projectile is spent: bit 0x80 is set, bit 0x10 is cleared,
            // angle becomes -1, and owner and target are dropped.
            if (!canAdvance()) {
                flags |= 0x80;
                flags &= ~0x10;
                angle = -1;
                owner = null;
                target = null;
            }
            if (angle != 3) {
                target = null;
            }
            if (angle == 1) {
                // The test uses the value before the decrement. With waitTimer at 2 it checks 2, 1
                // and 0, then fires on the fourth frame when the value is -1.
                if (waitTimer-- < 0) {
                    startAnim(9, false);
                    if (state == 22) {
                        spawnEffect(9, posX, posY);
                    }
                    flags |= 0x80;
                    flags &= ~0x10;
                    owner = null;
                }
            }
            else if (angle == 3) {
                // While homing, hitting the target ends the homing and starts animation 9. Targets
                // of kind 56 and 64 get their own reaction animations, and an event is recorded
                // with this uid.
                if (target != null && rectsOverlap(bounds, target.bounds)) {
                    angle = -1;
                    setAnim(9);
                    if (target.kind == 56) {
                        target.setAnim(10);
                    }
                    else if (target.kind == 64) {
                        target.setAnim(5);
                    }
                    GameEngine.recordEvent(0, uid);
                    target = null;
                }
            }
            else if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                GameEngine.player.handleEvent(38, 0, 0, this);
                angle = -1;
                owner = null;
                if (state >= 0 && state <= 4) {
                    GameEngine.destroyActor(this);
                }
            }
        }
        switch (state) {
            case 6:
                // State 6 explodes when posY is at or below distance. distance grows by timeScale
                // each frame, and touching something through attackNearby also sets it off.
                if (posY <= distance) {
                    setAnim(9);
                }
                distance += GameEngine.timeScale;
                if (attackNearby()) {
                    setAnim(9);
                }
                break;
            case 7:
                waitTimer--;
                if (waitTimer < 0) {
                    setAnim(9);
                }
                break;
            case 8:
                if (isLastFrame()) {
                    GameEngine.destroyActor(this);
                }
                break;
            case 9:
            case 10: {
                if (phase == 1 && frameTick == 0) {
                    GameEngine.playSound(12);
                }
                updateBounds();
                // In mode 3 the blast stays still: if the player owns it, it hits nearby actors,
                // otherwise it hits the player with event 38. In other modes it runs
                // checkContactEffects and hits the player with event 4.
                if (GameEngine.modes[GameEngine.modeIndex] == 3) {
                    velY = 0;
                    velX = 0;
                    if (owner == GameEngine.player) {
                        attackNearby();
                    }
                    else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                        GameEngine.player.handleEvent(38, 0, 0, this);
                    }
                }
                else {
                    checkContactEffects();
                    if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                    }
                }
                if (isLastFrame()) {
                    owner = null;
                    GameEngine.destroyActor(this);
                }
                break;
            }
            case 11: {
                // moves toward the owner's path point, arriving when the timer runs out
                waitTimer--;
                // When the timer runs out, the actor snaps its anchor exactly onto the path point,
                // which removes any rounding error, and then explodes.
                if (waitTimer <= 0) {
                    velX = 0;
                    velY = GameEngine.gravity;
                    anchorX2 = owner.pathPoints[distance][0];
                    anchorY2 = owner.pathPoints[distance][1];
                    syncAnchor();
                    setAnim(9);
                    break;
                }
                int dx = owner.pathPoints[distance][0] - anchorX2;
                int dy = owner.pathPoints[distance][1] - anchorY2;
                velX = (dx << 8) / waitTimer;
                velY = (dy << 8) / waitTimer + GameEngine.gravity;
                break;
            }
            case 12:
                waitTimer--;
                if (waitTimer < 0) {
                    GameEngine.destroyActor(this);
                }
                break;
            case 13:
                // State 13 does its last-frame switch and then runs state 14's checks in the same
                // frame.
                if (isLastFrame()) {
                    setAnim(14);
                }
                // falls through
            case 14:
                // animSpeed counts down. The actor goes to 45 when anchorY2 passes distance - 30
                // or when it is attached; otherwise touching the player explodes it and sends
                // event 38.
                animSpeed--;
                if (anchorY2 > distance - 30) {
                    setAnim(45);
                }
                else if (attached) {
                    setAnim(45);
                }
                else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 15:
                if (phase == 1 && frameTick == 0) {
                    GameEngine.playSound(12);
                }
                if (isLastFrame()) {
                    GameEngine.destroyActor(this);
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 16:
            case 17:
            case 18:
            case 41:
            case 42:
            case 43:
                if (!canAdvance()) {
                    GameEngine.destroyActor(this);
                    break;
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    if (state >= 16 && state <= 18) {
                        GameEngine.destroyActor(this);
                    }
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 19:
                if (!handled) {
                    spawnAt(0, 0);
                    handled = true;
                }
                break;
            case 20:
                // Every frame sets delay to 100 and clears bit 0x80. A touch sets the alarm
                // statics, and meterRefill becomes the smaller of health and 150 - meterLevel.
                // With meterLevel 120 and health 50, the refill is 30.
                delay = 100;
                flags &= ~0x80;
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    alarmOn = true;
                    alarmArmed = true;
                    alarmTriggered = true;
                    alarmTimer = 100;
                    alarmMax = 999;
                    alarmTarget = -1;
                    GameEngine.player.setAnim(21);
                    int limit = 150 - GameEngine.meterLevel;
                    if (health < limit) {
                        GameEngine.meterRefill = health;
                    }
                    else {
                        GameEngine.meterRefill = limit;
                    }
                    pendingCount = 0;
                    cacheCount = 30;
                    if (savedTimeScale != 0) {
                        GameEngine.timeScale = savedTimeScale;
                        savedTimeScale = 0;
                    }
                    setAnim(21);
                    GameEngine.playSound(25);
                }
                break;
            case 31:
            case 40:
                // States 31 and 40 stay at (homeX, distance) from the owner. They freeze and skip
                // the removal check while the owner is kind 24 in state 19.
                if (owner != null) {
                    posX = owner.posX + homeX;
                    posY = owner.posY + distance;
                    if (owner.kind == 24 && owner.state == 19) {
                        velX = 0;
                        velY = 0;
                        break;
                    }
                }
                velX = 0;
                velY = 0;
                if (isLastFrame()) {
                    GameEngine.destroyActor(this);
                }
                break;
            case 35:
                armed = true;
                // Positions divided by 30 give the tile column and row. The actor switches to 36
                // and stops all motion when it touches the player or its tile value is 20 or more.
                if (!rectsOverlap(bounds, GameEngine.player.bounds) && getTileAt(posX / 30, posY / 30) < 20) {
                    break;
                }
                setAnim(36);
                accelY = 0;
                accelX = 0;
                velY = 0;
                velX = 0;
                break;
            case 36:
                armed = true;
                if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    GameEngine.player.handleEvent(4, 0, 0, this);
                }
                if (isLastFrame()) {
                    GameEngine.destroyActor(this);
                }
                break;
            case 44:
                if (isLastFrame()) {
                    GameEngine.destroyActor(this);
                }
                break;
            case 45:
                // animSpeed counts down here. The actor goes back to 15 when anchorY2 passes
                // distance, or when it is attached and the count reaches 0, which also clears
                // attached.
                animSpeed--;
                if (anchorY2 > distance) {
                    setAnim(15);
                    break;
                }
                if (attached && animSpeed <= 0) {
                    attached = false;
                    setAnim(15);
                    break;
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * States 30, 38 and 39 are pickups that grant ability bits 2, 8 and 4 and then remove
     * themselves. 30 and 38 also set the player's mode and animation, play a sound and call
     * dropDown. The switch handles the other states.
     */
    private void handleInteraction() {
        if (state == 30 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(2);
            GameEngine.player.setMode(2);
            GameEngine.player.setAnim(91);
            GameEngine.playSound(15);
            GameEngine.player.dropDown();
            GameEngine.destroyActor(this);
        }
        else if (state == 38 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(8);
            GameEngine.player.setMode(8);
            GameEngine.player.setAnim(91);
            GameEngine.playSound(15);
            GameEngine.player.dropDown();
            GameEngine.destroyActor(this);
        }
        else if (state == 39 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(4);
            GameEngine.destroyActor(this);
        }
        else {
            switch (state) {
                case 22:
                case 23: {
                    if (bounds == null) {
                        GameEngine.destroyActor(this);
                    }
                    if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                        GameEngine.destroyActor(this);
                        break;
                    }
                    // State 22 stops and switches to 25 when the tile under its bounds'
                    // bottom-right corner is 20 and that bottom edge is below the player's top.
                    if (state == 22 && getTileAt(bounds[2] / 30, bounds[3] / 30) == 20 && bounds[3] > GameEngine.player.bounds[1]) {
                        setAnim(25);
                        accelX = (accelY = 0);
                        velX = (velY = 0);
                        break;
                    }
                    if (state == 23 && !canAdvance()) {
                        GameEngine.destroyActor(this);
                        break;
                    }
                    break;
                }
                // Works like states 9 and 10 in updateProjectile, except that owner is cleared
                // after the first frame.
                case 16: {
                    if (phase == 1 && frameTick == 0) {
                        GameEngine.playSound(12);
                    }
                    updateBounds();
                    if (GameEngine.modes[GameEngine.modeIndex] == 3) {
                        final Actor actor = this;
                        final Actor actor2 = this;
                        final int n = 0;
                        actor2.velX = n;
                        actor.velY = n;
                        if (owner == GameEngine.player) {
                            attackNearby();
                        }
                        else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                            GameEngine.player.handleEvent(38, 0, 0, this);
                        }
                    }
                    else {
                        checkContactEffects();
                        if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                            GameEngine.player.handleEvent(4, 0, 0, this);
                        }
                    }
                    owner = null;
                    if (isLastFrame()) {
                        GameEngine.destroyActor(this);
                        break;
                    }
                    break;
                }
                // State 15 only refreshes its bounds and contact effects on its last frame, then
                // switches to 9.
                case 15: {
                    if (isLastFrame()) {
                        updateBounds();
                        checkContactEffects();
                        setAnim(9);
                        break;
                    }
                    break;
                }
                case 17: {
                    // State 17 falls with accelY 768 every frame. While it rolls along the ground
                    // (velY 0, velX not 0) it keeps a kind-4 child 90 units above itself.
                    accelY = 768;
                    if (velY == 0 && velX != 0) {
                        ensureChild(4, posX, posY - 90);
                    }
                    // When resolveBounce returns true, all motion stops, the actor goes to 16, and
                    // the child is released.
                    if (resolveBounce()) {
                        final Actor actor3 = this;
                        final Actor actor4 = this;
                        final int n2 = 0;
                        actor4.velX = n2;
                        actor3.velY = n2;
                        final Actor actor5 = this;
                        final Actor actor6 = this;
                        final int n3 = 0;
                        actor6.accelX = n3;
                        actor5.accelY = n3;
                        setAnim(16);
                        releaseChild();
                    }
                    // On hitting a wall, posX snaps to a tile edge: facing left, 95 becomes 90;
                    // facing right, 95 becomes 120. Then the direction flips and the horizontal
                    // speed is reversed and halved.
                    if (velX != 0 && wallAlongBox()) {
                        if (facingLeft) {
                            posX = posX / 30 * 30;
                        }
                        else {
                            posX = (posX / 30 + 1) * 30;
                        }
                        facingLeft = !facingLeft;
                        velX = -velX / 2;
                    }
                    // On landing on a tile of 12 or more: if falling faster than 3072 it bounces,
                    // so 4000 becomes -2000 and velX is halved. Otherwise, below a total speed of
                    // 1536 it stops and goes to 16, and at any other speed only velY is zeroed.
                    if (velY >= 0 && getTileAt(posX / 30, posY / 30) >= 12) {
                        releaseChild();
                        if (velY > 3072) {
                            velY = -velY / 2;
                            velX /= 2;
                            break;
                        }
                        if (GameEngine.approxDistance(velX, velY) < 1536) {
                            final Actor actor7 = this;
                            final Actor actor8 = this;
                            final int n4 = 0;
                            actor8.velX = n4;
                            actor7.velY = n4;
                            final Actor actor9 = this;
                            final Actor actor10 = this;
                            final int n5 = 0;
                            actor10.accelX = n5;
                            actor9.accelY = n5;
                            setAnim(16);
                            break;
                        }
                        velY = 0;
                        break;
                    }
                    break;
                }
                case 25: {
                    if (isLastFrame()) {
                        GameEngine.destroyActor(this);
                        break;
                    }
                    break;
                }
                case 31: {
                    // State 31 needs the player inside the bounds, not already in state 216 or 50,
                    // not attacking, and holding ability bit 2. It then keeps a kind-8 child 172
                    // units above. Holding key 65568 snaps the player onto this actor, stops all
                    // motion and starts animation 216. Without contact, the child is released.
                    if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 216 && GameEngine.player.state != 50 && !Player.isAttackState() && (Player.abilityMask & 0x2) != 0x0) {
                        ensureChild(8, posX, posY - 172);
                        if (GameEngine.isKeyHeld(65568)) {
                            GameEngine.player.posX = posX;
                            GameEngine.player.posY = posY;
                            final Actor player3 = GameEngine.player;
                            final Actor player4 = GameEngine.player;
                            final int n6 = 0;
                            player4.velX = n6;
                            player3.velY = n6;
                            final Actor player5 = GameEngine.player;
                            final Actor player6 = GameEngine.player;
                            final int n7 = 0;
                            player6.accelX = n7;
                            player5.accelY = n7;
                            GameEngine.player.setAnim(216);
                            GameEngine.playSound(29);
                            break;
                        }
                        break;
                    }
                    else {
                        releaseChild();
                        break;
                    }
                }
                case 32:
                case 33: {
                    // States 32 and 33 work like 31, but put the player 45 units to the left
                    // (facing right) or to the right (facing left) and start animation 214.
                    if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 214 && GameEngine.player.state != 215 && GameEngine.player.state != 50 && (Player.abilityMask & 0x2) != 0x0) {
                        ensureChild(8, posX, posY - 172);
                        if (GameEngine.isKeyHeld(65568)) {
                            GameEngine.player.posY = posY;
                            if (state == 32) {
                                GameEngine.player.posX = posX - 45;
                                GameEngine.player.facingLeft = false;
                            }
                            else if (state == 33) {
                                GameEngine.player.posX = posX + 45;
                                GameEngine.player.facingLeft = true;
                            }
                            final Actor player7 = GameEngine.player;
                            final Actor player8 = GameEngine.player;
                            final Actor player9 = GameEngine.player;
                            final int n8 = 0;
                            player9.velY = n8;
                            // The chained assignments set velY, velX, accelY and accelX to 0.
                            player8.accelY = (player9.velX = n8);
                            player7.accelX = n8;
                            GameEngine.player.setAnim(214);
                            GameEngine.playSound(29);
                            break;
                        }
                        break;
                    }
                    else {
                        releaseChild();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns true when this actor should stop: either it hit the player with event 4, or after a
     * deflection it flew back into its kind-23 owner. The first attack that hits it sends it back
     * toward the owner instead of hurting the player.
     */
    private boolean resolveBounce() {
        boolean b;
        if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
            if (Player.isAttackState() && !bounced) {
                // knocked back by the player's attack
                if (velX > 0) {
                    // Moving right, it is placed its own width to the left of the player's hitBox;
                    // moving left, to the right of it. With velX 0 the position is kept, and
                    // either way the top goes one actor-height above the hitBox top.
                    posX = GameEngine.player.hitBox[0] - (hitBox[2] - hitBox[0]);
                    posY = GameEngine.player.hitBox[1] - (hitBox[3] - hitBox[1]);
                }
                else if (velX < 0) {
                    posX = GameEngine.player.hitBox[2] + (hitBox[2] - hitBox[0]);
                    posY = GameEngine.player.hitBox[1] - (hitBox[3] - hitBox[1]);
                }
                facingLeft = !facingLeft;
                final int n = -velY / 2;
                // owner must be non-null here, because the null check at 851 only comes later. A
                // calcAngle result of -1 falls back to simply reversing velX.
                final int calcAngle = GameEngine.calcAngle(owner.posY - posY, velY >> 8, 3, owner.posX - posX);
                velX = ((calcAngle == -1) ? (-velX) : calcAngle);
                velY = n;
                bounced = true;
                b = false;
            }
            else {
                GameEngine.player.handleEvent(4, 0, 0, this);
                b = true;
            }
        }
        else {
            b = false;
        }
        // Only a deflected actor can hit its kind-23 owner. Doing so sets the owner's health to 0,
        // starts animation 79 on it, and returns true.
        if (bounced && owner != null && owner.kind == 23 && rectsOverlap(bounds, owner.bounds)) {
            owner.health = 0;
            owner.setAnim(79);
            b = true;
        }
        return b;
    }
}
