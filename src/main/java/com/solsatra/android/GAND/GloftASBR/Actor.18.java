/*
 * Implements a script-driven game object that runs one bytecode command at a time, spawns marker,
 * projectile and effect actors, and changes its own position, speed and animation when other
 * actors send it events. runCommand reads little-endian 16-bit operands and always returns
 * Game.commandSize(code), or -1 after it has queued a jump. Most commands act only when callDepth
 * equals maxDepth. Commands 108 and 113 also run on earlier passes, polling input until the final
 * pass picks a success or fail jump. The static fields, including spriteSlots, backState,
 * frontState and tempActor, are shared by every actor, so commands and spawns that touch them
 * overwrite each other's values.
 */
package com.solsatra.android.GAND.GloftASBR;

// A game actor: runs script commands, spawns helper actors and reacts to events.
public class Actor {
    // These static variables can be shared between actor instances and call sites
    public static GameGraphics graphics;
    /**
     * Holds the actor most recently made by createSprite; spawnProjectile and spawnEffect read it
     * right after that call, so no other createSprite call may come between.
     */
    public static Actor tempActor;
    /**
     * Indexed by the bit number stored in actionState[2] or pathNodes2; the hard-mode frame for a
     * choice is frameOffsets[n], its success frame is that plus 1 and its fail frame is that plus
     * 2.
     */
    static int[] frameOffsets;
    /**
     * Prompt sprites shared by all actors: command 107 uses slot 0, and command 112 uses slots 0
     * up to the stored count minus one, which can be as high as 2.
     */
    public static Sprite[] spriteSlots;
    public static int mode;
    /**
     * Set together with frontState by command 110 from two actor ids; both are static, so the most
     * recent command 110 from any actor wins.
     */
    static Actor backState;
    static Actor frontState;

    public Actor attachedObject;
    private int flags2;
    public Actor attachment;
    public int accelY;
    public int timer;
    /**
     * Used by commands 107 and 108: [0] is the input mask to wait for, [1] is the outcome (0
     * pending, 1 success, 2 fail), and [2] is the bit index used to pick frames.
     */
    public int[] actionState;
    /**
     * Sequence state for commands 112 and 113: [0] is the number of valid ids, [1..3] are the ids,
     * and [4] is the position of the next expected input, or -1 after a failed input.
     */
    public int[] pathNodes2;
    /**
     * Index 1 gates the hit test in command 105; index 9 is set by commands 109 and 110 on their
     * final pass.
     */
    public boolean[] flags4;
    /**
     * Filled by command 109: [0..3] are two points scaled by 3/2, and [4] is the angle from the
     * first point to the second.
     */
    public int[] pathBounds;
    /**
     * Command 106 writes indices 2, 3 and 5 to 9 of the chosen actor's array after calling
     * initDialog on it.
     */
    public int[] animParams;
    public int state = -1;
    public int depth = 10;
    /**
     * Set by command 101 from a signed 16-bit operand.
     */
    public int targetActorId = -1;
    public Actor selfState = null;
    public int uid;
    public int posX;
    public int posY;
    public int kind;
    public boolean facingLeft;
    public int flags;
    public Animation sprite;
    public int health;
    public int delay;
    public int subState;
    public int[] params;
    public int velX;
    public int velY;
    public int[] bounds;

    /**
     * Operands follow pc as little-endian 16-bit pairs (low byte first) or single bytes. A (short)
     * cast makes a value signed (-32768..32767); without the cast it stays 0..65535. pc is a local
     * copy, so the returned step size comes only from Game.commandSize(code), never from how many
     * bytes were read. Returning -1 tells the caller that a jump has already been queued through
     * queueAction and initPath.
     */
    public int runCommand(int code, byte[] bytecode, int pc, int callDepth, int maxDepth) {
        int newPc = Game.commandSize(code);
        // Commands 108 and 113 get through this gate on every pass so they can poll input while
        // callDepth is below maxDepth; all other codes run only on the final pass.
        if ((callDepth == maxDepth) || (code == 108) || (code == 113)) {
            int actorId, x, y, result, value, angle, midX, midY, i, failTarget, successTarget, seedBase, seedValue;

            switch(code) {
                case 101:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    targetActorId = actorId;
                    break;

                case 102:
                    short key = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    short value1 = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    // A non-zero second operand links the key to that value; zero fires the key as
                    // an event instead.
                    if (value1 != 0) {
                        Game.setLinkTarget(key, value1);
                    } else if (value1 == 0) {
                        Game.triggerEvent(key);
                    }
                    break;

                case 105:
                    // Operand layout is one byte for x, two bytes for y, then one byte for angle,
                    // six bytes in all.
                    x = bytecode[pc++] & 0xff;
                    y = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    angle = bytecode[pc++] & 0xff;

                    if (!flags4[1]) {
                        this.lockMovement();
                        if (Game.hitTest(x, y, angle)) {
                            Game.sendCommand(21);
                        }
                    }
                    // flags4[1] is read again here, after lockMovement and hitTest have run, so
                    // this branch sees its current value rather than the one tested above.
                    if (flags4[1]) {
                        Game.lastAction = Game.currentAction;
                    }
                    break;
                case 104:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    Game.resetGroup((short) actorId);
                    break;

                case 106:
                    result = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int destX = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int destY = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int changeSprite = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int posCode = bytecode[pc++] & 0xFF;

                    // An id of 0 or less (for example an operand of 0) makes the command act on
                    // this actor; a positive id looks the actor up, and a failed lookup skips the
                    // whole setup.
                    if (result <= 0) {
                        selfState = this;
                    } else {
                        selfState = Game.findActor(result);
                    }

                    if (selfState != null) {
                        selfState.initDialog();
                        selfState.animParams[5] = destX;
                        selfState.animParams[6] = destY;
                        selfState.animParams[2] = -1;
                        selfState.animParams[3] = changeSprite;
                        // A position code above 1 is shifted down by 2 and flagged in
                        // animParams[9]: code 3 stores 1 with flag 1, while code 1 stores 1 with
                        // no flag.
                        selfState.animParams[8] = posCode > 1 ? posCode - 2 : posCode;
                        // animParams[7] marks that another actor was chosen by id, not this one.
                        if (result > 0) {
                            selfState.animParams[7] = 1;
                        }
                        if (posCode > 1) {
                            selfState.animParams[9] = 1;
                        }
                    }
                    break;
                case 107:
                    actionState[0] = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    if (spriteSlots[0] != null) {
                        spriteSlots[0] = null;
                    }
                    // Finds the index of the highest set bit: for a mask of 32 the loop shifts 32,
                    // 16, 8, 4, 2 and stops at 1, leaving value 5. A mask of 0 or 1 gives 0.
                    value = 0;
                    while ((actionState[0] >> value) > 1) {
                        value++;
                    }
                    // Five single-bit masks get an extra bit added, for example 32 becomes
                    // 0x10020, so hasItem is later asked about both bits. actionState[2] still
                    // holds the index worked out from the first mask.
                    if (actionState[0] == 32) {
                        actionState[0] = 0x10020;
                    } else if (actionState[0] == 4) {
                        actionState[0] = 0x4004;
                    } else if (actionState[0] == 16) {
                        actionState[0] = 0x1010;
                    } else if (actionState[0] == 64) {
                        actionState[0] = 0x2040;
                    } else if (actionState[0] == 256) {
                        actionState[0] = 0x8100;
                    }
                    actionState[2] = value;
                    spriteSlots[0] = new Sprite();
                    // Normal mode shows one shared prompt animation at frame 0; hard mode picks a
                    // frame by the bit index, so frameOffsets must have an entry for it.
                    if (!Game.isHardMode()) {
                        spriteSlots[0].load(Game.anims[84]);
                        spriteSlots[0].setFrame(0, -1);
                    } else {
                        spriteSlots[0].load(Game.anims[9]);
                        spriteSlots[0].setFrame(frameOffsets[value], -1);
                    }
                    // Resets the outcome to pending, so command 108 can record exactly one success
                    // or failure.
                    actionState[1] = 0;
                    break;
                case 108:
                    successTarget = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    failTarget = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    // The polling phase runs only before the final pass; on the final pass it is
                    // skipped and only the jump decision below runs.
                    if (callDepth < maxDepth) {
                        // update state
                        if (!Game.isHardMode() && (spriteSlots[0].spriteState != -1) && Game.inRange(spriteSlots[0].spriteX - 52, spriteSlots[0].spriteY - 52, 105, 105)) {
                            spriteSlots[0].setFrame(1, 1);
                        }
                        // Success needs the mask input, or in normal mode a touch in the 105x105
                        // box centred on the prompt sprite (sprite position minus 52). The
                        // actionState[1] == 0 check makes only the first decision count.
                        if (Game.hasItem(actionState[0]) || (!Game.isHardMode() ? Game.isNear(spriteSlots[0].spriteX - 52, spriteSlots[0].spriteY - 52, 105, 105) : false)) {
                            if (actionState[1] == 0) {
                                actionState[1] = 1;
                                if (!Game.isHardMode()) {
                                    spriteSlots[0].setFrame(-1, 1);
                                } else {
                                    spriteSlots[0].setFrame(frameOffsets[actionState[2]] + 1, 1);
                                }
                                this.resetTurnState();
                                Game.commitTurn();
                            }
                        } else if (((Game.isHardMode() ? Game.hasItem(0x3fc) : false) || (!Game.isHardMode() ? Game.isFirePressed() : false)) && (actionState[1] == 0)) {
                            actionState[1] = 2;
                            if (!Game.isHardMode()) {
                                spriteSlots[0].setFrame(-1,1);
                            } else {
                                spriteSlots[0].setFrame(frameOffsets[actionState[2]] + 2, 1);
                            }
                            this.resetTurnState();
                            Game.commitTurn();
                        }
                    }
                    // On the final pass any outcome other than success, including one still
                    // pending, takes the fail jump. If the chosen jump target is 0, no jump is
                    // queued and the normal step size is returned.
                    if (callDepth == maxDepth) {
                        this.resetTurnState();
                        Game.commitTurn();
                        if ((actionState[1] == 1) && (successTarget > 0)) {
                            queueAction(Game.resolveAction(successTarget));
                            initPath(Game.resolveAction(successTarget));

                            return -1;
                        }
                        if ((actionState[1] != 1) && (failTarget > 0)) {
                            queueAction(Game.resolveAction(failTarget));
                            initPath(Game.resolveAction(failTarget));
                            return -1;
                        }
                    }
                    break;
                case 103:
                    actorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    break;
                case 109:
                    int scaledX1 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledY1 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledX2 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledY2 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);

                    if (this.pathBounds == null) {
                        this.pathBounds = new int[5];
                    }
                    // Each coordinate is scaled by 3/2 with integer division, so 100 becomes 150
                    // and 101 becomes 151.
                    this.pathBounds[0] = (1 * scaledX1 * 3) / 2;
                    this.pathBounds[1] = (1 * scaledY1 * 3) / 2;
                    this.pathBounds[2] = (1 * scaledX2 * 3) / 2;
                    this.pathBounds[3] = (1 * scaledY2 * 3) / 2;
                    midX = this.pathBounds[2] - this.pathBounds[0];
                    midY = this.pathBounds[3] - this.pathBounds[1];
                    // A zero horizontal span is forced to 1 before the angle is worked out, so a
                    // vertical segment still gets a defined angle.
                    if (midX == 0) {
                        midX = 1;
                    }
                    this.pathBounds[4] = MathUtil.getAngle(-midX, midY);
                    if (callDepth == maxDepth) {
                        this.flags4[9] = true;
                    } else if (callDepth > maxDepth) {
                        this.flags4[9] = false;
                        backState = null;
                        frontState = null;
                    }
                    break;
                case 110:
                    int targetBackPositionActorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    int targetFrontPositionActorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));

                    backState = Game.findActor(targetBackPositionActorId);
                    frontState = Game.findActor(targetFrontPositionActorId);

                    if (callDepth == maxDepth) {
                        this.flags4[9] = true;
                    } else if (callDepth > maxDepth) {
                        this.flags4[9] = false;
                        backState = null;
                        frontState = null;
                    }
                    break;
                case 111:
                    // Operands are read only when an overlay exists; otherwise they are skipped,
                    // which works because the step size does not depend on pc.
                    if (Game.hasOverlay) {
                        int animId = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int srcX = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int srcY = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int facingLeftVal = (bytecode[pc++] & 0xFF);
                        int delay = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);

                        // Spawns a kind-8 marker with animation resource 0x45 at the source
                        // position; a facing byte above 0 means it faces left.
                        Actor markerState = spawnActor(8, 0x45, animId, facingLeftVal > 0, srcX, srcY, delay);
                        markerState.flags |= 0x200;
                    }
                    break;
                case 112:
                    int[] spawnTypeIds = new int[3];
                    spawnTypeIds[0] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    spawnTypeIds[1] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    spawnTypeIds[2] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    // Reuses the existing array when it has at least five slots, so old values can
                    // stay in ids beyond the new count.
                    if ((this.pathNodes2 == null)
                            || ((this.pathNodes2 != null)
                            && (this.pathNodes2.length < 5))) {
                        this.pathNodes2 = null;
                        this.pathNodes2 = new int[5];
                    }
                    actorId = 0;
                    // Keeps only ids from 0 to 9 and packs them to the front: operands 3, 12 and 5
                    // store the ids 3 and 5 with a count of 2.
                    for (i = 0; i < 3; i++) {
                        if ((spawnTypeIds[i] < 0) || (spawnTypeIds[i] >= 10)) {
                            continue;
                        }
                        this.pathNodes2[actorId + 1] = spawnTypeIds[i];
                        actorId++;
                    }
                    this.pathNodes2[0] = actorId;
                    // One prompt sprite is made or reused per kept id, in slots 0 up to count
                    // minus one; in hard mode each shows the frame for its own id.
                    for (i = 0; i < this.pathNodes2[0]; i++) {
                        if (spriteSlots[i] == null) {
                            spriteSlots[i] = new Sprite();
                        }
                        if (!Game.isHardMode()) {
                            spriteSlots[i].load(Game.anims[84]);
                            spriteSlots[i].setFrame(0, -1);
                        } else {
                            spriteSlots[i].load(Game.anims[9]);
                            spriteSlots[i].setFrame(frameOffsets[this.pathNodes2[i + 1]], - 1);
                        }
                    }
                    // Starts the sequence at its first id and clears the outcome used by command
                    // 108.
                    this.pathNodes2[4] = 0;
                    actionState[1] = 0;
                    break;
                case 113:
                    // Polls only while the sequence is still running: a position of -1 (failed) or
                    // equal to the count (finished) stops polling. This needs pathNodes2 from
                    // command 112, because the final pass sets it back to null.
                    if ((callDepth < maxDepth) && (this.pathNodes2[4] > -1) && (this.pathNodes2[4] < this.pathNodes2[0])) {
                        // The expected input is the bit for the current id; for ids 3 then 5 the
                        // inputs are masks 8 and then 32, in that order.
                        value = (1 << this.pathNodes2[(this.pathNodes2[4] + 1)]);
                        failTarget = this.pathNodes2[4];
                        boolean v1 = !Game.isHardMode() && (spriteSlots[failTarget].spriteState != -1)
                                && Game.inRange(
                                spriteSlots[failTarget].spriteX - 52,
                                spriteSlots[failTarget].spriteY - 52, 105, 105);
                        if (v1) {
                            spriteSlots[failTarget].setFrame(1, 1);
                        }
                        boolean v2 = Game.hasItem(value)
                                || (!Game.isHardMode() ? Game.isNear(spriteSlots[failTarget].spriteX - 52, spriteSlots[failTarget].spriteY - 52, 105, 105) : false);
                        if (v2) {
                            if (spriteSlots[failTarget] != null) {
                                if (!Game.isHardMode()) {
                                    spriteSlots[failTarget].setFrame(-1,1);
                                } else {
                                    spriteSlots[failTarget].setFrame(frameOffsets[this.pathNodes2[(failTarget + 1)]] + 1, 1);
                                }
                            }
                            // Each correct input moves to the next id; the turn is committed once
                            // the position reaches the count.
                            this.pathNodes2[4]++;
                            if (this.pathNodes2[4] == this.pathNodes2[0]) {
                                this.resetTurnState();
                                Game.commitTurn();
                            }
                        } else {
                            // A fail input anywhere in the sequence marks every prompt as failed
                            // and sets the position to -1, which ends polling and makes the final
                            // pass take the fail jump.
                            boolean v3 = ((Game.isHardMode() ? Game.hasItem(0x03FC) : false) || (!Game.isHardMode() ? Game.isFirePressed() : false));
                            if (v3) {
                                for (i = 0; i < this.pathNodes2[0]; i++) {
                                    if (spriteSlots[i] != null) {
                                        if (!Game.isHardMode()) {
                                            spriteSlots[failTarget].setFrame(-1,1);
                                        } else {
                                            spriteSlots[i].setFrame(frameOffsets[this.pathNodes2[(i + 1)]] + 2, -1);
                                        }
                                    }
                                }
                                this.pathNodes2[4] = -1;
                                this.resetTurnState();
                                Game.commitTurn();
                            }
                        }
                    }
                    if (callDepth == maxDepth) {
                        this.resetTurnState();
                        Game.commitTurn();

                        // Jump targets are read only on the final pass; they follow the three id
                        // operands.
                        successTarget = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        failTarget = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        // The whole sequence counts as success only when the position equals the
                        // count; a partial run or -1 takes the fail jump. pathNodes2 is always
                        // cleared here, even when no jump is queued.
                        if ((this.pathNodes2[4] == this.pathNodes2[0]) && (successTarget > 0)) {
                            queueAction(Game.resolveAction(successTarget));
                            initPath(Game.resolveAction(successTarget));
                            this.pathNodes2 = null;
                            return -1;
                        } else if ((this.pathNodes2[4] < this.pathNodes2[0]) && (failTarget > 0)) {
                            queueAction(Game.resolveAction(failTarget));
                            initPath(Game.resolveAction(failTarget));
                            this.pathNodes2 = null;
                            return -1;
                        }
                        this.pathNodes2 = null;
                    }
                    break;
                case 114:
                    seedBase = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    seedValue = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    // Stores a seed mixed from Game.seedBase plus 1 and the operand, along with a
                    // pending value, both read elsewhere from Game's static fields.
                    Game.pendingSeed = Game.mix(Game.seedBase + 1, seedBase);
                    Game.pendingValue = seedValue;
                    break;
                case 100:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    int state = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    value = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    Actor target;
                    // An id of 0 targets this actor; any other signed id is looked up, and nothing
                    // happens if the lookup fails.
                    if (actorId == 0) {
                        target = this;
                    } else {
                        target = Game.findActor(actorId);
                    }
                    if (target != null) {
                        target.applyCommand(state, value);
                    }
                    break;
            }
        }
        return newPc;
    }

    /**
     * Turns a requested state into one allowed in the current global mode. Traces: in mode 5 every
     * request except 1 ends as 3; in mode 2 a request of 3 becomes 0; in any other mode 3 becomes
     * 2. A request of 0 with bit 0x2 of flags2 set first becomes 3 in mode 5, and 2 otherwise.
     */
    public short mapState(short nextState) {
        if (nextState == 0) {
            if ((flags2 & 0x2) != 0) {
                nextState = (short) ((mode == 5) ? 0x3 : 0x2);
            }
        }
        if (nextState == 3) {
            if (mode != 5) {
                nextState = (short) ((mode == 2) ? 0x0 : 0x2);
            }
        }
        // The empty branch keeps the value; only the case where mode is 5 and the state is not 1
        // turns it into 3.
        if ((nextState == 1) || (mode != 5)) {
        } else {
            nextState = (short) 0x3;
        }
        return nextState;
    }

    /**
     * Builds an unnumbered (uid -1), depth-0 actor with flag 0x200 set, loads the animation
     * resource param2 before setAnim(surface) so the animation change has a sprite to use, then
     * registers it with Game.
     */
    public Actor spawnActor(int kind, int param2, int surface, boolean flag, int x, int y, int delay) {
        Actor actor = new Actor();
        actor.uid = -1;
        actor.depth = 0;
        actor.kind = kind;
        actor.sprite = Game.loadAnim(param2);
        actor.delay = delay;
        actor.posX = x;
        actor.posY = y;
        actor.facingLeft = flag;
        actor.flags |= 0x200;
        actor.setAnim(surface);
        Game.registerActor(actor);
        return actor;
    }

    /**
     * Depends on createSprite leaving the new actor in tempActor. It copies this actor's bounds,
     * so bounds must be non-null and at most four long. params holds angle, speed, x and y in that
     * order.
     */
    public void spawnProjectile(int param2, int angle, int speed, int x, int y, int xOff, int yOff) {
        createSprite(5, 1, 8, 300);
        tempActor.bounds = new int[4];
        tempActor.hitBounds = new int[4];
        tempActor.bodyBounds = new int[4];
        System.arraycopy(this.bounds, 0, tempActor.bounds, 0, this.bounds.length);
        tempActor.activationDepth = 0;
        tempActor.angleIndex = 0;
        tempActor.capacity = 1;
        tempActor.angle = param2;
        tempActor.baseValue = 0;
        tempActor.barHeight = 0;
        tempActor.flags |= 0x80;
        tempActor.params = new int[4];
        tempActor.params[0] = angle;
        tempActor.params[1] = speed;
        tempActor.params[2] = x;
        tempActor.params[3] = y;
        // param2 is stored as the actor's angle and also used as an action id: if it is not -1 and
        // the speed is below 16, that action is queued at once.
        if ((tempActor.angle != -1) && (tempActor.params[1] < 16)) {
            tempActor.queueAction(Game.resolveAction(tempActor.angle));
            tempActor.flags |= 0x200;
        }
        Game.registerActor(tempActor);
    }

    /**
     * Kinds 74 and 61 get extra setup. x,y and radius,feather are two world points that are
     * changed to screen points by subtracting the camera offset. Any other kind is only created
     * and registered.
     */
    public void spawnEffect(int x, int y, int radius, int feather, int kind, int size, int playback, int loop) {
        createSprite(kind, size, playback, loop);
        if (kind == 74) {
            int val;
            tempActor.params = (int[]) null;
            tempActor.params = new int[8];
            // Speeds are random whole steps from -6 to 6 shifted left by 8 into fixed point, so 3
            // becomes 768.
            tempActor.velX = MathUtil.randRange(-6, 6) << 8;
            tempActor.velY = MathUtil.randRange(-6, 6) << 8;
            val = 0;
            if (true) {
                val = Game.cameraX;
            }
            tempActor.params[0] = x - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraY;
            }
            tempActor.params[1] = y - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraX;
            }
            tempActor.params[2] = radius - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraY;
            }
            tempActor.params[3] = feather - val + 0;
            // Shift binds looser than addition, so this is the midpoint of the two screen x
            // values: 100 and 300 give 200. The target x then gets a random offset of up to 120
            // either way.
            int midX = tempActor.params[0] + tempActor.params[2] >> 1;
            int midY = tempActor.params[1];
            tempActor.params[4] = midX + MathUtil.randRange(-120, 120);
            tempActor.params[5] = midY;
            tempActor.params[6] = 0;
            tempActor.params[7] = MathUtil.randRange(10, 16);
            // 528 is 0x210; assigning it replaces every flag set before, instead of adding to
            // them.
            tempActor.flags = 528;
        } else if (kind == 61) {
            tempActor.params = (int[]) null;
            tempActor.params = new int[10];
            int val = 0;
            if (true) {
                val = Game.cameraX;
            }
            tempActor.params[0] = x - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraY;
            }
            tempActor.params[1] = y - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraX;
            }
            tempActor.params[2] = radius - val + 0;
            val = 0;
            if (true) {
                val = Game.cameraY;
            }
            tempActor.params[3] = feather - val + 0;
            // Keeps the second point in world units next to its screen copy, and aims the target
            // 150 pixels above the first point.
            tempActor.params[8] = radius;
            tempActor.params[9] = feather;
            val = tempActor.params[0] + tempActor.params[2] >> 1;
            tempActor.params[4] = val;
            tempActor.params[5] = tempActor.params[1] - 150;
            tempActor.params[6] = 0;
            tempActor.params[7] = 16;
            tempActor.flags = 528;
            // Unlike kind 74, this kind also gets a world position before initTrail runs.
            tempActor.posX = x;
            tempActor.posY = y;
            tempActor.initTrail(true, 0);
        }
        Game.registerActor(tempActor);
    }

    public void handleEvent(int type, int subType, int flag, Actor sender) {
        // A type-4 event is turned into type 18, with horizontal speed cleared, while the player
        // is in an airborne action with no cooldown and is not frozen.
        if ((type == 4)
                && (PlayerControl.isAirborneAction(Game.player.state))
                && (PlayerControl.cooldown == 0) && (!PlayerControl.frozen)) {
            type = 18;
            velX = 0;
        }
        switch (type) {
            case 4:
                Game.focus.flags |= 0x80;
                // Player states 284, 285 and 50 skip this handling completely, including the focus
                // flag's effects and event 18.
                if ((Game.player.state != 284) && (Game.player.state != 285) && (Game.player.state != 50)) {
                    if ((sender.kind == 61) && (PlayerControl.canGrab(sender))) {
                        this.hitBy(sender);
                    }
                    if ((this.state != 9) && (PlayerControl.isGrabbing()) && (sender.kind != 17) && (sender.kind != 50) && (sender.kind != 61)) {
                        this.hitBy(sender);
                    }
                    Game.triggerEvent(18);
                }
                break;
            case 6:
                setAnim(subType);
                // Every branch zeroes speed through the chained assignments; subType 49 then sets
                // a horizontal speed that covers the gap to x = flag in ten steps: flag 300 from
                // posX 200 gives 10 << 8 = 2560.
                if (subType == 49) {
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                    velX = (flag - this.posX) / 10 << 8;
                    Game.queueEvent(0, uid);
                    Game.setPhase(3);
                    Game.triggerEvent(20);
                } else if (subType == 283) {
                    // Places this actor 15 pixels from the sender: ahead of it when facing left,
                    // behind it otherwise.
                    this.posX = sender.posX + (this.facingLeft ? 15 : -15);
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                    Game.queueEvent(0, uid);
                    Game.setPhase(3);
                    Game.triggerEvent(20);
                } else {
                    this.posX = flag;
                    if (Game.hasOverlay) {
                        sender.spawnActor(8, 0x45, 1, this.facingLeft, sender.posX, posY, 300);
                    }
                    // For subType 90 the vertical position is kept, and event 0 is queued only for
                    // a kind-47 sender; other subtypes take the sender's y.
                    if (subType == 90) {
                        if (sender.kind == 47) {
                            Game.queueEvent(0, uid);
                        }
                        Game.setPhase(3);
                    } else {
                        posY = sender.posY;
                    }
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                }
                break;
            case 8:
            case 24:
                setAnim(subType);
                accelY = 0;
                velY = accelY;
                velX = velY;
                // Snaps to the first corner of the sender's bounds, which must be non-null.
                this.posX = sender.bounds[0];
                posY = sender.bounds[1];
                break;
            case 11:
                // A sender whose params[0] is 0 picks animation 24, any other value picks 22.
                if (sender.params[0] == 0) {
                    this.setAnim(24);
                } else {
                    this.setAnim(22);
                }
                posY = sender.bounds[1];
                this.posX = sender.posX;
                velY = sender.params[1];
                // A state-11 sender flips this actor against its facing; otherwise the sign of the
                // sender's params[0] picks the facing, and 0 keeps the current facing.
                if (sender.state == 11) {
                    this.facingLeft = !sender.facingLeft;
                } else if (sender.params[0] > 0) {
                    this.facingLeft = false;
                } else if (sender.params[0] < 0) {
                    this.facingLeft = true;
                }
                velX = sender.params[0];
                break;
            case 18:
                PlayerControl.isGrabbing();
                this.setAnim(43);
                break;
            case 19:
                velY = accelY = 0;
                delay = 99;
                break;
            case 32:
                // Any subState above 1 ends handling here; when bit 0x10 is also set, params[0] is
                // set to 3000, so params must exist. States 0 and 1 fall through to the range
                // check.
                if (this.subState > 1) {
                    if ((this.subState & 0x10) != 0) {
                        this.params[0] = 3000;
                    }
                    return;
                }
                // A sender closer than 150 pixels on either side resets subState to 0.
                int distance = this.posX - sender.posX;
                if ((distance > -150) && (distance < 150)) {
                    this.subState = 0;
                }
                break;
            case 21:
                // Takes damage from the fall height in integer steps: a drop of 300 gives 300/30 =
                // 10, then 10*21/4 = 52, and the stat is clamped at 0.
                PlayerControl.playerStats[1] -= (posY - PlayerControl.lastY) / 30 * 21 / 4;
                if (PlayerControl.playerStats[1] < 0) {
                    PlayerControl.playerStats[1] = 0;
                }
                break;
            case 34:
                accelY = 0;
                velY = accelY;
                velX = velY;
                // Shift binds looser than addition, so the spawn y is the vertical midpoint of
                // bounds plus 30.
                int spawnY = (this.bounds[1] + this.bounds[3] >> 1) + 30;
                sender.spawnActor(8, 5, 14, this.facingLeft, this.posX, spawnY, 300);
                Game.triggerEvent(11);
                break;
            case 29:
                this.facingLeft = !sender.facingLeft;
                this.setAnim(10);
                // 1536 is 6 << 8 in the same fixed-point units; the actor moves in the direction
                // it now faces, away from the sender's facing.
                velX = this.facingLeft ? 1536 : -1536;
                break;
            case 20:
            case 28:
                PlayerControl.bridgeObject = null;
                this.setAnim(43);
                break;
            case 41:
                // sender.attachedObject must be non-null after ensureChild, because its vertical
                // speed is set right after the call.
                sender.ensureChild(8, this.posX, posY - 127);
                sender.attachedObject.velY = Game.gravity;
                posY = sender.posY;
                if (this.canCollide()) {
                    this.setAnim(3);
                }
                timer = 20;
                break;
            case 39:
                if (subType == 0) {
                    // This branch sets the speed on sender.attachment instead of attachedObject,
                    // so that field must be non-null after ensureChild.
                    sender.ensureChild(8, this.posX, posY - 127);
                    sender.attachment.velY = Game.gravity;
                    if (this.canCollide()) {
                        this.setAnim(3);
                    }
                    timer = 20;
                } else {
                    sender.releaseSub();
                    if (this.canCollide()) {
                        this.setAnim(3);
                    }
                }
                break;
            case 38:
                // Needs a grab in progress and this actor not in state 3, 6 or 7; the animation
                // changes only when canCollide allows it, but the push and health reset always
                // happen.
                if ((this.state != 3) && (PlayerControl.isGrabbing())) {
                    if ((this.state != 6) && (this.state != 7)) {
                        PlayerControl.bridgeObject = sender;
                        health = 3;
                        if (this.canCollide()) {
                            this.setAnim(3);
                        }
                        // Faces left when the sender is to its left; a positive speed of 768 then
                        // moves it right, away from the sender, and the other way round.
                        this.facingLeft = sender.posX < this.posX;
                        velX = this.facingLeft ? 768 : -768;
                    }
                }
                break;
            case 40:
                // Unlike event 38, canCollide is part of the gate here, so a failed check leaves
                // health, speed and bridgeObject unchanged.
                if ((this.state != 3) && (PlayerControl.isGrabbing()) && (this.canCollide())) {
                    int throwForce = 768;
                    PlayerControl.bridgeObject = sender;
                    health = 3;
                    setAnim(3);
                    this.facingLeft = sender.posX < this.posX;
                    velX = this.facingLeft ? throwForce : -throwForce;
                }
                break;
            case 26:
                this.facingLeft = sender.facingLeft;
                // Launches in the sender's facing direction at ±4096 and -4096 upward, with 2304
                // of vertical acceleration, before snapToBounds(43, 32).
                velX = this.facingLeft ? 4096 : -4096;
                velY = -4096;
                accelY = 2304;
                this.snapToBounds(43, 32);
                break;
            case 9:
            case 25:
                // Acts only when this actor's state equals subType. The speed is set to the gap to
                // the sender's bounds corner times 256 before the jump there: corner x 110 from
                // posX 100 gives 2560.
                if (this.state == subType) {
                    velX = sender.bounds[0] - this.posX << 8;
                    velY = sender.bounds[1] - posY << 8;
                    this.posX = sender.bounds[0];
                    posY = sender.bounds[1];
                    accelY = 2304;
                    this.snapToBounds(43, 32);
                }
                break;
            case 30:
                this.setAnim(subType);
                // Keeps the direction of the current horizontal speed at a size of 2688; a speed
                // of 0 becomes -2688.
                velX = (velX > 0) ? 2688 : -2688;
        }
    }
}
