/*
 * Holds one game object's position, motion, collision box and script state, and runs its
 * byte-coded script. resetScript seeds one cursor per stage from Game.scriptStart. updateScript,
 * called once per tick, then advances blockState and runs each stage's due commands, which move
 * the target actor or the camera, change animations and flag bits, or call runCommand. The other
 * methods share static state. createSprite leaves the newly built actor in tempActor, and callers
 * must read it before the next spawn. hasLineOfSight reports the first blocking tile through
 * hitTileX/hitTileY. bonusFlag and linkedSprite are shared by every actor.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
    public static SharedData sharedData;
    /** When set, scripts advance only every {@link #frameCounter} ticks and moves are scaled down. */
    public static boolean actionActive;
    /**
     * Must be nonzero while actionActive is set, because updateScript takes the tick counter
     * modulo it and divides move steps by it.
     */
    public static int frameCounter;
    /** Actor most recently built by {@link #createSprite}. */
    public static Actor tempActor;
    /**
     * Pixel corner of the first tile with code 12 or more found by hasLineOfSight; left unchanged
     * when the walk meets no such tile.
     */
    public static int hitTileX = 0;
    public static int hitTileY = 0;
    /**
     * Shared by all actors: isNearPlayer2 refuses while it is set, and tryInteract clears bit 8 of
     * the player's subState and spawns a projectile when it is set.
     */
    public static boolean bonusFlag = false;
    /**
     * While non-null, every stage that updateScript runs attaches this actor to the player, on
     * every tick.
     */
    public static Actor linkedSprite;
    /**
     * Set only through spawnSecondary; a new spawn replaces the old reference without releasing
     * the old actor.
     */
    public Actor attachedObject;
    /**
     * Actor registered by attachTo; it carries flag 0x100 until it is replaced or detached.
     */
    public Actor anchor;
    /**
     * Set only through spawnPrimary; ensureChild creates it once and never replaces it.
     */
    public Actor attachment;
    public int accelX;
    public int accelY;
    /**
     * Actors whose owner2 is a script-moved platform target are shifted by the same step as that
     * target.
     */
    public Actor owner2;
    public int centerX;
    public int centerY;
    public int anchorX;
    /**
     * Together with anchorX and age, read only on the isFlipped path of updatePhysics to pick a
     * downward push.
     */
    public int footTileAlt;
    public int age;
    /**
     * Highest tile code seen down the left and right edges of the last wall scan; reset to 0 at
     * the start of each updatePhysics.
     */
    public int cornerTypeA;
    public int cornerTypeB;
    /**
     * Number of tile rows, counted from the first blocking row down to the bottom scan row, on the
     * left side; blockWidth is the same count for the right side.
     */
    public int tileX;
    public int blockWidth;
    /**
     * Reset on every updatePhysics call and set only when the flipped path pushes the actor down.
     */
    public boolean landingFlag;
    public boolean blockedLeft;
    public boolean blockedRight;
    public boolean justCorrected;
    public boolean isFlipped;
    /** Current script tick; negative while no script runs. */
    public short blockState;
    /** Read cursor of each script stage. */
    public int[] pathNodes;
    /**
     * Cleared by resetScript.
     */
    public int[] actionState;
    /** Script state: 0 stopped, 1 skipping, 2 skippable, 5 all stages done. */
    public boolean[] flags4;
    /**
     * hitBy picks animation 6 instead of 9 when the projectile has kind 61 and this is 6.
     */
    public int prevState = -1;
    public int state = -1;
    /**
     * Set by tryInteract to a point 60 pixels ahead or to the x of the captured owner.
     */
    public int targetX = 0;
    /**
     * createSprite sets 0; platform riders in updateScript must have depth below 2 unless flag 16
     * is set.
     */
    public int depth = 10;
    /**
     * Index into Game.animScripts and Game.scriptStart; a negative value makes isPlaying false.
     */
    public int attachedId = -1;
    /**
     * With offsetY, the base added to opcode 25 moves when the stage drives this actor itself.
     */
    public int firstSlot = -1;
    public int offsetY = -1;
    public int uid;
    public int posX;
    public int posY;
    /**
     * spawnAt stores the position shifted left by 8, so these values carry 8 fractional bits.
     */
    public int fixedX;
    public int fixedY;
    public int kind;
    public boolean facingLeft;
    /**
     * Bit 0 mirrors facingLeft; 0x100 marks an actor held as an anchor; 0x200 and bits 16 and 32
     * are tested by the script mover.
     */
    public int flags;
    public AnimData sprite;
    public int delay;
    public int subState;
    /**
     * For kind 11, updateScript rebuilds entries 3, 4 and 9 to 12 from the position whenever a
     * script moves it.
     */
    public int[] params;
    public Actor child;
    /**
     * Velocities have 8 fractional bits: hitBy compares velX >> 8 with pixel positions.
     */
    public int velX;
    public int velY;
    public Actor owner;
    /**
     * Box as {minX, minY, maxX, maxY}; centres are taken as (bounds[0]+bounds[2])>>1 and
     * (bounds[1]+bounds[3])>>1.
     */
    public int[] bounds;

    /**
     * Advances this actor's script by one tick and runs the commands of every stage that are due.
     */
    public void updateScript() {
        // flags4[0] stops all script work for this actor, including the player freeze at the end.
        if (!flags4[0]) {
            Actor affectedActor = null;
            // While skipping is allowed and the input with mask 0x20000 is down, the run switches
            // to skipping, so the tick then advances on every call even when slowed.
            // Game.pendingMode is applied unless the active slot's mode is 3.
            if (flags4[2] && Game.isKeyDown(0x20000)) {
                flags4[1] = true;
                if (Game.slotModes[Game.activeSlot] != 3) {
                    Game.applyMode(Game.pendingMode);
                }
            }
            if (blockState >= 0) {
                // Assumes every stage is finished; any stage that still has bytes clears this flag
                // again.
                flags4[5] = true;
                byte[][] entityScriptSet = Game.animScripts[attachedId];
                // Commands compare against the value from before the increment, so the tick played
                // now is the one read here; the increment prepares the next call.
                short tick = blockState;
                if (flags4[1] || !actionActive || Gfx.tickCount % frameCounter == 0) {
                    blockState++;
                }
                for (int stageIndex = 0; stageIndex < entityScriptSet.length; stageIndex++) {
                    byte[] stageBytes = entityScriptSet[stageIndex];
                    // A stage whose cursor can no longer hold a 2-byte start cycle is finished and
                    // skipped whole, including its camera or target move.
                    if (pathNodes[stageIndex] < stageBytes.length - 2) {
                        // Stage header: target type, slot and, for type 2, the target uid
                        byte cmd = stageBytes[0];
                        Actor targetActor = null;
                        // Type 0 turns scrolling off and type 1 locks scrolling unless snap mode
                        // is on. Only type 2 resolves a target actor, so the move and animation
                        // commands of other types act on nothing.
                        if (cmd == 0) {
                            Game.scrollEnabled = false;
                        } else if (cmd == 1) {
                            Game.scrollLocked = !Game.scrollSnap;
                        } else if (cmd == 2) {
                            // A static-type actor's first stage always drives the actor itself and
                            // ignores the stored uid.
                            if (isStaticType() && stageIndex == 0) {
                                targetActor = this;
                            } else {
                                // Little-endian 16-bit uid: bytes 0x34 then 0x12 give 0x1234.
                                int targetId = (stageBytes[2] & 0xFF) + ((stageBytes[3] & 0xFF) << 8);
                                targetActor = Game.findActor(targetId);
                                if (targetActor == null) {
                                    // A missing target is only logged; the later per-actor effects
                                    // check for null and are skipped.
                                    Gfx.log("uid=" + targetId);
                                }
                            }
                        }
                        // A block at the cursor holds a 16-bit start cycle, then a command count
                        // byte, then the commands, each an opcode byte followed by its operands.
                        int scriptCursor = pathNodes[stageIndex];
                        // Stays -1 unless a move command is pending in this block; it gates the
                        // interpolation below.
                        short stageStartCycle = -1;
                        // The short cast makes values above 0x7FFF negative.
                        short startCycle = (short) ((stageBytes[scriptCursor] & 0xFF)
                                + ((stageBytes[scriptCursor + 1] & 0xFF) << 8));
                        scriptCursor += 2;
                        byte cycleCountInStage = stageBytes[scriptCursor];
                        int targetScrollX = 0;
                        scriptCursor++;
                        int targetScrollY = 0;
                        // Every branch must leave scriptCursor just past its operands; otherwise
                        // the next opcode is read from the wrong byte.
                        for (int commandIndex = 0; commandIndex < cycleCountInStage; commandIndex++) {
                            int dataStart = scriptCursor + 1;
                            byte command13ActStageIndex = stageBytes[scriptCursor];
                            // Opcodes 100 and up go to runCommand, which returns their operand
                            // length. A negative result ends the whole update at once, with no
                            // cursor store and no move or camera step for this call.
                            if (command13ActStageIndex >= 100) {
                                int dataLen = runCommand(command13ActStageIndex, stageBytes, dataStart,
                                        tick, startCycle);
                                if (dataLen < 0) {
                                    return;
                                }
                                scriptCursor = dataLen + dataStart;
                            } else {
                                switch (command13ActStageIndex) {
                                case 11:
                                case 12:
                                case 21:
                                case 25:
                                case 31: {
                                    // Destination X and Y as signed 16-bit little-endian values.
                                    short moveX = (short) ((stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8));
                                    dataStart += 2;
                                    short moveY = (short) ((stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8));
                                    dataStart += 2;
                                    int destY;
                                    // Opcode 25 scales both by 3/2 with truncation: 100 becomes
                                    // 150 and -3 becomes -4.
                                    if (command13ActStageIndex == 25) {
                                        moveX = (short) (moveX * 3 / 2);
                                        destY = (short) (moveY * 3 / 2);
                                    } else {
                                        destY = moveY;
                                    }
                                    // A move is prepared only while the tick has not passed the
                                    // start cycle, which is the arrival cycle. On later ticks it
                                    // falls through to the generic cursor step with its four
                                    // operand bytes already consumed.
                                    if (tick <= startCycle) {
                                        // Opcode 25 on the actor itself is relative to firstSlot
                                        // and offsetY.
                                        if (targetActor == this && command13ActStageIndex == 25) {
                                            targetScrollX = firstSlot + moveX;
                                            destY += offsetY;
                                        } else {
                                            targetScrollX = moveX;
                                        }
                                        // Opcode 12 shifts the point by (-400, -240) before the
                                        // clamp.
                                        if (command13ActStageIndex == 12) {
                                            targetScrollX -= 400;
                                            destY -= 240;
                                        }
                                        // Opcodes 11 and 12 turn off snap mode and clamp X to
                                        // 0..levelWidth-800 and Y to 0..levelHeight-480; with
                                        // levelWidth 2000, an X of 1500 becomes 1200 and -10
                                        // becomes 0.
                                        if (command13ActStageIndex == 11 || command13ActStageIndex == 12) {
                                            Game.scrollSnap = false;
                                            targetScrollX = targetScrollX < 0 ? 0
                                                    : targetScrollX > Game.levelWidth - 800
                                                            ? Game.levelWidth - 800
                                                            : targetScrollX;
                                            if (destY < 0) {
                                                destY = 0;
                                            } else if (destY > Game.levelHeight - 480) {
                                                destY = Game.levelHeight - 480;
                                            }
                                        }
                                        scriptCursor = dataStart;
                                        targetScrollY = destY;
                                        stageStartCycle = startCycle;
                                        // continue skips the generic cursor step at the end of the
                                        // switch, so the cursor was set just above.
                                        continue;
                                    }
                                    break;
                                }
                                case 13:
                                    if (tick == startCycle) {
                                        // The operand is a stage index in the same script set. If
                                        // that stage targets an actor by uid, the camera focuses
                                        // on that actor with scroll unlocked and snap on.
                                        int spawnId = stageBytes[dataStart] & 0xFF;
                                        byte[] spawnScript = entityScriptSet[spawnId];
                                        if (spawnScript[0] == 2) {
                                            int spawnTargetId = (spawnScript[2] & 0xFF)
                                                    + ((spawnScript[3] & 0xFF) << 8);
                                            Game.focusTarget = Game.findActor(spawnTargetId);
                                            Game.scrollLocked = false;
                                            Game.scrollSnap = true;
                                        }
                                        // skip the stage index and two 16-bit values
                                        scriptCursor = dataStart + 5;
                                        continue;
                                    }
                                    break;
                                case 22:
                                case 32:
                                    if (startCycle <= tick) {
                                        // Built from two unsigned bytes, so the value is 0..65535.
                                        int animFrame = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        if (animFrame < 0) {
                                            animFrame += 0x100;
                                        }
                                        if (targetActor != null) {
                                            // Animation 139 on a kind 11 target also stores this
                                            // actor's uid in variable 0 and plays sound 3.
                                            if (targetActor.kind == 11 && animFrame == 139) {
                                                Game.setVar(0, uid);
                                                Game.playSound(3);
                                            }
                                            targetActor.setAnim(animFrame);
                                        }
                                    }
                                    scriptCursor = dataStart + 2;
                                    continue;
                                case 23:
                                    if (startCycle <= tick) {
                                        int attrMask = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8)
                                                + (stageBytes[dataStart + 2] & 0xFF)
                                                << ((stageBytes[dataStart + 3] & 0xFF) << 24) + 16;
                                        if (targetActor != null) {
                                            // Sets the mask bits on the target, and facing follows
                                            // bit 0 of the result.
                                            targetActor.flags = attrMask >> 16 | targetActor.flags;
                                            targetActor.facingLeft = (targetActor.flags & 0x01) != 0;
                                        }
                                    }
                                    scriptCursor = dataStart + 4;
                                    continue;
                                case 24:
                                    if (startCycle <= tick) {
                                        int attrMask = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8)
                                                + (stageBytes[dataStart + 2] & 0xFF)
                                                << ((stageBytes[dataStart + 3] & 0xFF) << 24) + 16;
                                        if (targetActor != null) {
                                            targetActor.flags &= ~(attrMask >> 16);
                                            // Clears the mask bits; the target faces left unless
                                            // bit 0 was among the cleared bits.
                                            targetActor.facingLeft = ((attrMask >> 16) & 0x01) != 0x01;
                                        }
                                    }
                                    scriptCursor = dataStart + 4;
                                    continue;
                                case 34:
                                case 35:
                                case 36: {
                                    // Opcodes 34 to 36 first read a uid and look the actor up,
                                    // then fall through to the shared flag handling.
                                    int condId = (stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                    dataStart += 2;
                                    affectedActor = Game.findActor(condId);
                                }
                                case 37:
                                case 38:
                                case 39: {
                                    // Number of 16-bit references: 34 and 37 read 1, 35 and 38
                                    // read 2, 36 and 39 read 3.
                                    int flagTestCount = (command13ActStageIndex - 34) % 3 + 1;
                                    int flagTestRef0 = -1;
                                    int flagTestRef1 = -1;
                                    int flagTestRef2 = -1;
                                    if (flagTestCount >= 1) {
                                        flagTestRef0 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    if (flagTestCount >= 2) {
                                        flagTestRef1 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    if (flagTestCount >= 3) {
                                        flagTestRef2 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    // When the looked-up actor exists, the flag command is skipped
                                    // and the lookup is cleared, so 34 to 36 act only when their
                                    // uid finds no actor, while 37 to 39 always act.
                                    if (affectedActor != null) {
                                        affectedActor = null;
                                        scriptCursor = dataStart;
                                        continue;
                                    }
                                    // Runs only on the exact start tick, whereas the animation and
                                    // flag-bit commands use start <= tick.
                                    if (startCycle == tick) {
                                        runFlagCommand(flagTestRef0, flagTestRef1, flagTestRef2, flagTestCount);
                                    }
                                    scriptCursor = dataStart;
                                    continue;
                                }
                                // An unknown opcode is treated as having no operands, so the
                                // cursor moves one byte past it.
                                default:
                                    break;
                                }
                                scriptCursor = dataStart;
                            }
                        }
                        // Both branches store the cursor, so a block is consumed on the first call
                        // whose tick has reached its start cycle. Until then the cursor stays and
                        // the same block is read again on the next tick.
                        if (startCycle == tick) {
                            pathNodes[stageIndex] = scriptCursor;
                        } else if (startCycle < tick) {
                            pathNodes[stageIndex] = scriptCursor;
                        }
                        if (pathNodes[stageIndex] < stageBytes.length - 2) {
                            flags4[5] = false;
                        }
                        // Each tick covers 1/(remaining cycles + 1) of the distance left. Camera
                        // at 0 with target 300, start cycle 10 and tick 7 steps 300/4=75; the next
                        // tick steps 225/3=75. At tick == start the divisor is 1 and the move
                        // lands exactly.
                        if (stageStartCycle >= 0) {
                            if (cmd == 1) {
                                Game.camX += (targetScrollX - Game.camX) / (stageStartCycle - tick + 1);
                                Game.camY += (targetScrollY - Game.camY) / (stageStartCycle - tick + 1);
                            } else if (targetActor != null) {
                                int stepX = (targetScrollX - targetActor.posX) / (stageStartCycle - tick + 1);
                                int stepY = (targetScrollY - targetActor.posY) / (stageStartCycle - tick + 1);
                                if (actionActive) {
                                    // The slowed step keeps 8 fractional bits through the
                                    // division: a step of 10 with frameCounter 3 gives 2560/3=853,
                                    // and 853>>8=3.
                                    stepX = (stepX << 8) / frameCounter >> 8;
                                    stepY = (stepY << 8) / frameCounter >> 8;
                                }
                                // Riders move only when the target is a kind 51 or 43 actor that
                                // is flagged 0x200 or still playing its own script. The player
                                // moves in X always, and in Y unless the target is kind 43.
                                if ((((targetActor.flags & 0x200) != 0) || targetActor.isPlaying())
                                        && ((targetActor.kind == 51) || (targetActor.kind == 43))) {
                                    // The player rides along on a moving platform or ladder
                                    if ((Player.carriedObject != null && Player.carriedObject == targetActor)
                                            || (Player.ladderObject != null
                                                    && Player.ladderObject == targetActor)) {
                                        Game.player.posX += stepX;
                                        if (targetActor.kind != 43) {
                                            Game.player.posY += stepY;
                                        }
                                    }
                                    for (int actIdx = 0; actIdx < Game.actorCount; actIdx++) {
                                        if (((Game.actors[actIdx] != null))) {
                                            if ((Game.actors[actIdx] != null))
                                                Game.actors[actIdx].updatePriority();
                                            // Carried actors are kinds 11, 23, 17 and 9 without
                                            // flag 0x100, with depth below 2 and no flag 32, or
                                            // with flag 16, and only those whose owner2 is this
                                            // target.
                                            if (((Game.actors[actIdx] != null))
                                                    && !((Game.actors[actIdx].flags & 256) != 0)
                                                    && (((Game.actors[actIdx].depth < 2
                                                            && !((Game.actors[actIdx].flags & 32) != 0))
                                                            || ((Game.actors[actIdx].flags & 16) != 0)))
                                                    && ((Game.actors[actIdx].kind == 11)
                                                            || (Game.actors[actIdx].kind == 23)
                                                            || (Game.actors[actIdx].kind == 17)
                                                            || (Game.actors[actIdx].kind == 9))) {
                                                if (Game.actors[actIdx].owner2 != null
                                                        && Game.actors[actIdx].owner2 == targetActor) {
                                                    Game.actors[actIdx].posX += stepX;
                                                    Game.actors[actIdx].posY += stepY;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The target moves after its riders so that all of them share the
                                // same step.
                                targetActor.posX = stepX + targetActor.posX;
                                targetActor.posY = stepY + targetActor.posY;
                                // For kind 11 the tracked params are rebuilt from the new
                                // position: 9 and 11 are the position plus offsets 15 and 16, and
                                // 10 and 12 add extents 17 and 18. subState is reset to 0.
                                if (targetActor != null && targetActor.kind == 11) {
                                    targetActor.params[3] = targetActor.posX;
                                    targetActor.params[4] = targetActor.posY;
                                    targetActor.params[9] = targetActor.posX + targetActor.params[15];
                                    targetActor.params[11] = targetActor.posY + targetActor.params[16];
                                    targetActor.params[10] = targetActor.posX + targetActor.params[15]
                                            + targetActor.params[17];
                                    targetActor.params[12] = targetActor.posY + targetActor.params[16]
                                            + targetActor.params[18];
                                    targetActor.subState = 0;
                                }
                                targetActor.updateBounds();
                                targetActor.canAdvance();
                            }
                        }
                        if (linkedSprite != null) {
                            Game.player.attachActor(linkedSprite);
                        }
                    }
                }
                // Once every stage is exhausted, endState closes the run for this script id.
                if (flags4[5]) {
                    endState(attachedId);
                }
            }
            // While this actor is the controlled one and its script has advanced at least one
            // tick, all player motion is zeroed unless the player has flag 0x200.
            if (Game.controlledActor == this && blockState > 0 && (Game.player.flags & 0x200) == 0) {
                Game.player.accelX = 0;
                Game.player.velX = 0;
                Game.player.accelY = 0;
                Game.player.velY = 0;
            }
        }
    }

    /** Arms a fresh script run and seeds each stage cursor to its program start. */
    public void resetScript() {
        flags4[0] = false;
        flags4[2] = false;
        // A tick of -1 keeps updateScript from running any commands until blockState is set to 0
        // or more.
        blockState = -1;
        actionState = null;

        // The cursor array is reused when the stage count matches and reallocated otherwise.
        if ((pathNodes != null) && (pathNodes.length != Game.scriptStart[attachedId].length)) {
            pathNodes = null;
        }

        if (pathNodes == null) {
            pathNodes = new int[Game.scriptStart[attachedId].length];
        }

        // Every stage cursor restarts at its program offset.
        for (int i = 0; i < Game.scriptStart[attachedId].length; i++) {
            pathNodes[i] = Game.scriptStart[attachedId][i];
        }
    }

    public boolean isPlaying() {
        // False with no script, when stopped, and before the first tick is set.
        return (attachedId < 0) ? false : (flags4[0] ? false : blockState >= 0);
    }

    public boolean isNearPlayer2() {
        // Strict limits: a horizontal gap of 39 passes and 40 fails. It also needs bit 8 of the
        // player's subState clear and bonusFlag unset.
        return ((Math.abs(Game.player.posX - posX) < 40) && ((Math.abs(Game.player.posY - posY) < 50)
                && (((Game.player.subState & 8) == 0) && !bonusFlag)));
    }

    public void ensureChild(int animId, int offsetX, int offsetY) {
        // Creates the attachment only once; later calls do nothing even with other arguments. The
        // given coordinates replace the position copied from this actor, and the offsetY parameter
        // hides the field of the same name.
        if (attachment == null) {
            spawnPrimary(14, 9, animId, 302);
            attachment.posX = offsetX;
            attachment.posY = offsetY;
            attachment.facingLeft = false;
        }
    }

    public void spawnAt(int faceSrcId, int faceX, int faceY) {
        // Builds a kind 24 actor from animation 51, with the given frame and delay 201, at the
        // given point. The fixed-point copy is shifted by 8 (100 becomes 25600), all motion is
        // zeroed, and the actor is registered through Game.addActor; tempActor still refers to it
        // afterwards.
        createSprite(24, 51, faceSrcId, 201);
        tempActor.facingLeft = false;
        tempActor.fixedX = faceX << 8;
        tempActor.fixedY = faceY << 8;
        tempActor.posX = faceX;
        tempActor.posY = faceY;
        tempActor.accelY = tempActor.accelX = tempActor.velY = tempActor.velX = 0;
        tempActor.updateBounds();
        Game.addActor(tempActor);
    }

    public void attachTo(Actor p_shared) {
        // The previous anchor loses bit 0x100 before any new one is set; passing null only
        // detaches.
        if (anchor != null) {
            anchor.flags &= ~0x100;
            anchor = null;
        }
        if (p_shared != null) {
            anchor = p_shared;
            p_shared.flags |= 0x100;
        }
    }

    /**
     * Starts the interaction animation on this object when the player may interact with it.
     *
     * @param player The actor that initiated the interaction.
     * @return whether the interaction started
     */
    protected boolean tryInteract(Actor player) {
        boolean out = false;
        // Player states 268, 267 and 291 block interaction outright.
        if (!((Game.player.state == 268) || (Game.player.state == 267)
                || (Game.player.state == 291))) {
            // isNearSprite must be false, meaning no tile with code 12 or more lies between the
            // two box centres. canAdvance is evaluated last.
            if (!Player.inputLocked && !isNearSprite(player)
                    && (!((Game.player.subState & 8) != 0) || !bonusFlag)
                    && canAdvance()) {

                if (shouldTrackPlayer()) {
                    // Only subState 0 or 1 may start an interaction; any other value returns
                    // false.
                    if ((subState != 0) && (subState != 1)) {
                    } else {
                        out = true;

                        if (!isBehind(Game.player)) {
                            facingLeft = !facingLeft;
                        }
                        // A pending bonus is consumed: bit 8 of the player's subState is cleared,
                        // and a projectile is spawned from hudActors[0].params[4] when that HUD
                        // actor exists.
                        if (bonusFlag) {
                            Game.player.subState &= ~(8);
                            if (Game.hudActors[0] != null) {
                                Game.player.spawnProjectile(Game.hudActors[0].params[4], 0, 0, -1, -1, 50,
                                        50);
                            }
                        }
                        subState = 1;
                        if (kind == 11) {
                            setAnim(5);
                        } else if (kind == 73) {
                            if (params[0] == 3) {
                                setAnim(155);
                                // Kind 73 with params[0] == 3 aims 60 pixels ahead in the facing
                                // it has after the flip above.
                                targetX = posX + (facingLeft ? -60 : 60);
                            } else {
                                setAnim(154);
                            }
                        }
                        // A player owner of kind 69 in state 6 or 2 is taken over. It becomes this
                        // actor's owner, its motion and the player's are zeroed, it gets animation
                        // 7 and subState 1, and targetX becomes its x, replacing the 60-pixel
                        // target.
                        if (Game.player.owner != null) {
                            if (Game.player.owner.kind == 69) {
                                if (Game.player.owner.state == 6 || Game.player.owner.state == 2) {
                                    owner = Game.player.owner;
                                    owner.velY = owner.velX = owner.accelY = owner.accelX = 0;
                                    Game.player.velY = Game.player.velX = Game.player.accelY = Game.player.accelX = 0;
                                    owner.setAnim(7);
                                    owner.subState = 1;
                                    targetX = owner.posX;
                                }
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Walks the tiles between two points; on the first solid tile stores its position in
     * {@link #hitTileX}/{@link #hitTileY} and returns true.
     */
    public boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
        // Pixel coordinates become 30-pixel tile indices.
        int tx1 = x1 / 30;
        int tx2 = x2 / 30;
        int ty1 = y1 / 30;
        int ty2 = y2 / 30;
        int dx = tx2 - tx1;
        int dy = ty2 - ty1;
        int xi = 1;
        int yi = 1;
        if (dx < 0) {
            xi = -1;
            dx = -dx;
        }
        if (dy < 0) {
            yi = -1;
            dy = -dy;
        }
        // Integer line walk: each loop steps one tile along the longer axis and adds the shorter
        // delta to ii, which starts at half the longer one. From (0,0) to (4,2) it checks (0,0),
        // (1,0), (2,1) and (3,1); the end tile itself is never checked.
        if (dx > dy) {
            // Horizontal traversal
            int ii = dx >> 1;
            while (tx1 != tx2) {
                int tile = getTileAt(tx1, ty1);
                // Tile codes of 12 and above block the line.
                if (tile >= 12) {
                    hitTileX = tx1 * 30;
                    hitTileY = ty1 * 30;
                    return true;
                }
                tx1 += xi;
                ii += dy;
                if (ii > dx) {
                    ty1 += yi;
                    ii -= dx;
                }
            }
        } else {
            // Vertical traversal
            int ii = dy >> 1;
            while (ty1 != ty2) {
                int tile = getTileAt(tx1, ty1);
                if (tile >= 12) {
                    hitTileX = tx1 * 30;
                    hitTileY = ty1 * 30;
                    return true;
                }
                ty1 += yi;
                ii += dx;
                if (ii > dy) {
                    tx1 += xi;
                    ii -= dy;
                }
            }
        }
        // Also reached when both points lie in the same tile, since neither loop then runs; ties
        // between dx and dy take the vertical branch.
        return false;
    }

    /**
     * Creates a new actor with the given parameters and stores it in {@code attachedObject}.
     *
     * @param k  Sprite kind code.
     * @param an Animation ID.
     * @param fr Animation frame.
     * @param ai Value stored in the new actor's {@code delay}.
     */
    public void spawnSecondary(int k, int an, int fr, int ai) {
        // The old reference is dropped, not released.
        if (attachedObject != null) {
            attachedObject = null;
        }
        createSprite(k, an, fr, ai);
        attachedObject = tempActor;
        // tempActor is cleared so the static field no longer refers to the new actor.
        tempActor = null;
    }

    /** Variant of {@link #spawnSecondary} that stores the new actor in {@code attachment}. */
    public void spawnPrimary(int k, int an, int fr, int ai) {
        if (attachment != null) {
            attachment = null;
        }
        createSprite(k, an, fr, ai);
        attachment = tempActor;
        tempActor = null;
    }

    /**
     * Creates a new actor in the static {@link #tempActor} field, placed at this actor's position
     * and facing, and recalculates its bounds.
     *
     * @param kind   The sprite type/classification.
     * @param animId The animation ID to load.
     * @param frame  The animation frame to set.
     * @param delay  The value stored in the new actor's {@code delay}.
     */
    public void createSprite(int kind, int animId, int frame, int delay) {
        // The actor is not registered with Game here; spawnAt calls Game.addActor itself.
        tempActor = new Actor();
        tempActor.uid = -1;
        tempActor.depth = 0;
        tempActor.kind = kind;
        tempActor.sprite = Game.loadAnim(animId);
        tempActor.setAnim(frame);
        tempActor.delay = delay;
        tempActor.posX = posX;
        tempActor.posY = posY;
        tempActor.facingLeft = facingLeft;
        tempActor.updateBounds();
    }

    /** Tile collision against the side walls, with optional position correction. */
    public void updatePhysics(boolean process) {
        justCorrected = true;
        // The slope value is used only as the upward correction on the flipped path.
        int footTileC = computeSlope();
        // The box is widened by one pixel on each side so that tiles touching an edge are caught.
        // The lowest 15 pixels are left out of the wall scan, and kind 0 in states 12, 7, 32 and
        // 199 leaves out 15 more.
        int hbMinX = bounds[0] - 1;
        int hbMaxX = bounds[2] + 1;
        int hbMinY = bounds[1];
        int hbMaxY = bounds[3] - 15;
        if ((kind == 0) && ((state == 12) || (state == 7) || (state == 32) || (state == 199))) {
            hbMaxY -= 15;
        }
        blockedLeft = false;
        blockedRight = false;
        landingFlag = false;
        cornerTypeA = 0;
        cornerTypeB = 0;
        if (process) {
            // A flipped actor with age below 10 other than 5 is pushed down past its top tile row.
            // With hbMinY 65 the first push adds 30-5+1=26, and the second adds 15-5+4=14.
            // Otherwise the slope is subtracted.
            if (isFlipped) {
                if (age < 10 && age != 5) {
                    if (anchorX >= 12 && anchorX != 23) {
                        landingFlag = true;
                        posY += 30 - hbMinY % 30 + 1;
                    } else if ((footTileAlt >= 12 || footTileAlt == 5) && anchorX != 23) {
                        landingFlag = true;
                        posY += 15 - hbMinY % 30 + 4;
                    }
                } else {
                    posY -= footTileC;
                }
            }
            // The bounds and the scan box are recomputed after the vertical push.
            updateBounds();
            hbMinX = bounds[0] - 1;
            hbMaxX = bounds[2] + 1;
            hbMinY = bounds[1];
            hbMaxY = bounds[3] - 15;
        }
        // Tiles one row above the box on each side; when solid, the blocked row count starts from
        // that row.
        int tileLeftA = getTileAt(hbMinX / 30, hbMinY / 30 - 1);
        int tileRightA = getTileAt(hbMaxX / 30, hbMinY / 30 - 1);
        // Rows are scanned from the top down and the scan stops at the first blocked row. With
        // hbMinY 60 and hbMaxY 150 it covers rows 2 to 5; a wall at row 3 with no solid tile above
        // gives 5-3+1=3 rows, or 5-1+1=5 when the tile above is solid.
        for (int row = hbMinY / 30; row <= (hbMaxY / 30); row++) {
            int code = getTileAt(hbMinX / 30, row);
            if (code > cornerTypeA) {
                cornerTypeA = code;
                if (cornerTypeA >= 18) {
                    if (tileLeftA >= 18) {
                        tileX = hbMaxY / 30 - (hbMinY / 30 - 1) + 1;
                    } else {
                        tileX = hbMaxY / 30 - row + 1;
                    }
                    blockedLeft = true;
                }
            }
            code = getTileAt(hbMaxX / 30, row);
            if (code > cornerTypeB) {
                cornerTypeB = code;
                if (cornerTypeB >= 18) {
                    if (tileRightA >= 18) {
                        blockWidth = hbMaxY / 30 - (hbMinY / 30 - 1) + 1;
                    } else {
                        blockWidth = hbMaxY / 30 - row + 1;
                    }
                    blockedRight = true;
                }
            }
            if (blockedLeft || blockedRight)
                break;
        }
        if (process && justCorrected) {
            // When both sides or neither side are blocked, nothing is pushed. Otherwise the push
            // direction depends only on which side is blocked, whatever the sign of velX.
            if (blockedLeft == blockedRight) {
                blockedRight = false;
                blockedLeft = false;
            } else if (velX <= 0) {
                if (blockedLeft) {
                    // The left edge moves to the start of the next tile: bounds[0] 62 gives hbMinX
                    // 61, (91)%30=1, a shift of 28, and bounds[0] 90. The +30 keeps the modulo
                    // non-negative for small negative edges.
                    posX += 30 - (hbMinX + 30) % 30 - 1;
                    computeSlope();
                } else {
                    // The right edge moves to the end of the previous tile: bounds[2] 124 gives
                    // hbMaxX 125, a shift of -5, and bounds[2] 119.
                    posX -= hbMaxX % 30;
                    computeSlope();
                }
            } else {
                if (blockedRight) {
                    posX -= hbMaxX % 30;
                    computeSlope();
                } else {
                    posX += 30 - (hbMinX + 30) % 30 - 1;
                    computeSlope();
                }
            }
        }
        updateBounds();
        // Centres come from the final box after any push.
        centerX = (bounds[0] + bounds[2]) >> 1;
        centerY = (bounds[1] + bounds[3]) >> 1;
    }

    public boolean isNearSprite(Actor b) {
        // True when a tile with code 12 or more lies between the two box centres, which also
        // updates hitTileX/hitTileY; false when either actor has no bounds.
        return ((bounds != null) && (b.bounds != null) ? hasLineOfSight(((bounds[0] + bounds[2]) >> 1),
                ((bounds[1] + bounds[3]) >> 1), ((b.bounds[0] + b.bounds[2]) >> 1),
                ((b.bounds[1] + b.bounds[3]) >> 1)) : false);
    }

    public void hitBy(Actor projectile) {
        Player.bridgeObject = null;
        // Hit effects are spawned through the projectile at this actor's x and vertical centre;
        // the second one appears only while sparkEnabled is set.
        projectile.spawnActor(8, 5, 14, facingLeft, posX, (bounds[1] + bounds[3]) >> 1, 300);
        if (Game.sparkEnabled) {
            projectile.spawnActor(8, 69, 0, facingLeft, posX, ((bounds[1] + bounds[3]) >> 1), 300);
        }
        if ((projectile.kind == 11) || (projectile.kind == 17)
                || (projectile.kind == 23) || (projectile.kind == 50)
                || (projectile.kind == 73)) {
            // For these kinds the actor faces the side the projectile came from.
            facingLeft = projectile.posX < posX;
        }
        // Knockback of 1536 = 6 pixels per tick away from the facing, so an actor facing left
        // moves right.
        velX = facingLeft ? 1536 : -1536;
        // Tile column next to the actor in the knockback direction, at its row; a solid tile
        // there, a blocked facing or a step edge cancels the knockback.
        int ca = velX < 0 ? ((posX / 30) - 1) : ((posX / 30) + 1);
        int rw = posY / 30;
        if (facingBlocked() || canStepOnEdge() || getTileAt(ca, rw) >= 12) {
            velX = 0;
        }
        // Animation 0 is set before updateBounds, so the limits below use that pose's width; the
        // final animation is chosen at the end.
        setAnim(0);
        updateBounds();
        // The scroll limits are inset by the box width: scrollMinX 300 and width 40 give 340, and
        // an actor that would reach x 340 or less is snapped there and stopped. Each limit applies
        // only when it is positive.
        int cxMin = Game.scrollMinX + (bounds[2] - bounds[0]);
        int cxMax = Game.scrollMaxX - (bounds[2] - bounds[0]);
        if (posX + (velX >> 8) <= cxMin && Game.scrollMinX > 0) {
            velX = 0;
            posX = cxMin;
        } else {
            if (posX + (velX >> 8) >= cxMax && Game.scrollMaxX > 0) {
                velX = 0;
                posX = cxMax;
            }
        }
        if (projectile.kind == 61 && prevState == 6) {
            setAnim(6);
        } else {
            setAnim(9);
        }
    }

    /**
     * Keeps the child actor in step with this actor.
     *
     * <p>
     * The child's bit 0 of {@link #flags} mirrors its {@link #facingLeft}. When {@code flipAnim} is
     * {@code true} the child copies position and motion exactly. Otherwise its vertical velocity is
     * damped to 80% and the other motion values are cleared; once it falls more than 720 pixels below
     * the camera top it is released.
     *
     * @param flipAnim if {@code true}, the child copies all motion state every frame.
     */
    public void updateFollower(boolean flipAnim) {
        if (child != null) {
            if (child.facingLeft) {
                child.flags |= 1;
            } else {
                child.flags &= ~1;
            }

            if (flipAnim) {
                child.posX = posX;
                child.posY = posY;
                child.velX = velX;
                child.velY = velY;
                child.accelX = accelX;
                child.accelY = accelY;
            } else {
                // Vertical speed decays to four fifths per call, with truncation: 100, 80, 64.
                child.velY = (child.velY * 4) / 5;
                child.accelY = child.accelX = child.velX = 0;
                // The child is released once it is more than 720 pixels below camY; this actor's
                // owner is cleared at the same time.
                if (child.posY > Game.camY + 480 + 240) {
                    owner = null;
                    child.release();
                    child = null;
                }
            }

            // The child may have been released just above.
            if (child != null) {
                child.updateBounds();
            }
        }
    }

}
