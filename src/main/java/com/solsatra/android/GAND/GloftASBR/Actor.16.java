/*
 * Runs a multi-part boss encounter as a sub-state machine on a controller actor, writes game
 * progress into a fixed-offset save buffer, and provides tile push-out, area clamping,
 * attack-range and effect-spawning helpers for actors. The boss controller finds its parts by ids
 * held in its params, moves along chains of PathNode records, and picks each next phase from a
 * bitmask of finished phases kept in flags2. Every boss tick that does not return early ends with
 * the child, follower and group-health updates. The static fields are shared by every Actor
 * instance, so boss phase data and the reused effect actor carry over between calls and between
 * actors. tempActor is filled by createSprite and is configured and added right after that call.
 * saveState2 turns changedType into gameMode2, which the boss setup reads the next time it starts.
 */
package com.solsatra.android.GAND.GloftASBR;

// Part of the Actor class. It holds the boss-fight state machine, the tile and bounds
// collision helpers, save-state writing and the sprite and effect spawning code.
// Members declared in other parts and used here:
// public static boolean intersectsRect(int x1, int y1, int x2, int y2, int[] rect)
// public static boolean rectsOverlap(int[] a, int[] b)
// public static boolean rectContains(int[] a, int[] b)
// private void collectPickups()
// public int getTileAt(int x, int y)
// public void setAnim(int state)
// public int[] updateBounds()
// public boolean wallAhead()
// public boolean canAdvance()
// public boolean hasGroundAhead()
// public boolean idleIfDone()
// public void updateGroupHealth()
// public void tickChildStates()
// public void updateChildStates()
// public void spawnBurst()
// public void updateCombat2()
// public void updateChildPositions()
// public void createSprite(int kind, int arg1, int arg2, int delay)
// public void updateFollower(boolean arrived)
// public boolean moveToTarget(boolean arrived)
public class Actor
{
    /**
     * Holds the actor built by the latest createSprite call; callers set its position, flags and
     * owner, then hand it to Game.addActor.
     */
    public static Actor tempActor;
    /**
     * Set true once the boss setup finishes and false when the boss reaches its final state.
     */
    public static boolean bossMoveDone;
    public static boolean isFullscreen = false;
    public static boolean bonusFlag = false;
    /**
     * Saved one byte per entry, starting at offset 78 of the save buffer.
     */
    public static boolean[] flagArray;
    /**
     * Single reused hit-effect actor; spawnHitEffect creates it once and then only re-animates and
     * moves it.
     */
    private static Actor cachedMenu;
    /**
     * Path node the boss is moving toward; advanced through each node's frame link, where -1 ends
     * the chain.
     */
    public static PathNode currentMove;
    /**
     * In the boss logic this is the phase index; the phase path id is read from params[fadeAlpha +
     * 5].
     */
    public static int fadeAlpha;
    /**
     * Last phase index whose path was loaded; -1 after setup, so the first phase choice always
     * loads a path.
     */
    public static int fadeTarget;
    public static int fadeStep;
    /**
     * 0 starts the boss on its opening path; 1 or 2 resume with some phases already marked done in
     * flags2. Set by saveState2.
     */
    public static int gameMode2;
    public static boolean isShaking;
    /**
     * Phase that last set isShaking; a value of 5 makes saveState2 store gameMode2 = 2.
     */
    public static int changedType;
    /**
     * On the boss, bits 2, 4, 8, 16 and 32 mark finished phases (mask 62). On the boss's fighters,
     * bit 1 is cleared when they are beaten.
     */
    private int flags2;
    public int accelX;
    public int accelY;
    public Actor owner2;
    public int leftTile;
    public int rightTile;
    public boolean blockedLeft;
    public boolean blockedRight;
    public boolean arrived;
    /**
     * Previous target, saved before the boss switches to the next path node.
     */
    int anchorX2;
    int anchorY2;
    public int state = -1;
    public int targetX = 0;
    public int targetY = 0;
    public boolean armed = false;
    public int animationTick = 0;
    public int rank = 1;
    public int angle2 = 0;
    public boolean finished = false;
    public boolean attacking = false;
    public int uid;
    public int posX;
    public int posY;
    public int fixedX;
    public int fixedY;
    public int kind;
    public boolean facingLeft;
    public int flags;
    public int health;
    public int delay;
    public int subState;
    /**
     * For the boss: 0..3 fighter ids, 4 an extra part, 5 onward phase path ids, 12 the opening
     * path, 13 and 14 the two respawning parts, 15 a linked actor, 16..19 the parts' home
     * positions.
     */
    public int[] params;
    public int angle;
    public int animSpeed;
    private int hashValue;
    public int waitTimer;
    public int capacity;
    public Actor child;
    public int velX;
    public int velY;
    public Actor owner;
    /**
     * Laid out as left, top, right, bottom, matching how the centre is taken from indexes 0/2 and
     * 1/3.
     */
    public int[] bounds;
    public int[] hitBox;
    public int[] bounds2;

    // Writes the current progress into the save buffer at fixed offsets.
    public static void saveState2() {
        // Offsets 16..28 hold checkpoint and player data, 30..52 the counters; readers must use
        // the same offsets and widths.
        Game.writeShort(Game.saveData, 16, (short) Game.checkpoint.uid);
        Game.writeShort(Game.saveData, 18, (short) Game.checkpoint.posX);
        // posY is the only checkpoint field written as a four-byte int (offsets 20..23).
        Game.writeInt(Game.saveData, 20, Game.checkpoint.posY);
        Game.writeShort(Game.saveData, 24, (short) (Game.player.facingLeft ? 1 : 0));
        Game.writeShort(Game.saveData, 26, (short) Player.abilityMask);
        Game.writeShort(Game.saveData, 28, (short) Player.actionMode);
        Game.writeShort(Game.saveData, 38, (short) Game.stats[0]);
        Game.writeShort(Game.saveData, 40, (short) Game.stats[3]);
        // Stored divided by 12, so the remainder is lost: a value of 30 is saved as 2.
        Game.writeShort(Game.saveData, 42, (short) (Game.stats[2] / 12));
        Game.writeShort(Game.saveData, 44, (short) Game.stats[4]);
        Game.writeShort(Game.saveData, 30, (short) Game.score);
        Game.writeShort(Game.saveData, 32, (short) Game.coins);
        Game.writeShort(Game.saveData, 34, (short) Game.relics);
        Game.writeShort(Game.saveData, 36, (short) Game.secrets);
        Game.writeShort(Game.saveData, 52, (short) Game.playTime);
        // Each level has its own two-byte slot: level 3 writes to offset 54 + 6 = 60.
        Game.writeShort(Game.saveData, 54 + (Game.currentLevel << 1), (short) Game.stats[5]);
        MathUtil.writeByte(Game.saveData, 70, (byte) (Game.soundEnabled ? 1 : 0));
        MathUtil.writeByte(Game.saveData, 83, (byte) (bonusFlag ? 1 : 0));
        // Flag index 2, for example, lands at offset 80.
        for (int index = 0; index < flagArray.length; index++) {
            MathUtil.writeByte(Game.saveData, 78 + index, (byte) (flagArray[index] ? 1 : 0));
        }
        for (int i = 0; i < Game.objectCount; i++) {
            // Objects with itemCount -98 and objects of kind 70 are not saved.
            if (Game.objects[i] != null && Game.objects[i].itemCount != -98 && Game.objects[i].kind != 70) {
                Game.saveObjectState(Game.objects[i], Game.objects[i].itemCount);
            }
        }
        for (int i = 0; i < Game.spawnCount; i++) {
            // spawnData keeps 24 entries per spawn; a spawn whose state is -99 gets -99 in the
            // first entry of its record.
            if (Game.spawnStates[i] == -99) {
                Game.spawnData[i * 24] = -99;
            }
        }
        // A nonzero gameMode2 makes the boss setup skip its opening path and preset finished
        // phases.
        if (changedType == 5) {
            gameMode2 = 2;
        } else {
            gameMode2 = 1;
        }
    }

    /**
     * Advances the boss controller one tick. Sub-states 1, 4 and 5 run fighter phases, 3 respawns
     * the two parts while following a path, 6 is the hub that picks the next phase from flags2, 7
     * ends the fight, 8 follows the opening path, and 0 is the one-time setup.
     */
    private void updateBossState() {
        int i = 0;
        if (Game.player.posY < 510) {
            // Only runs above y 510; for any posY from 0 to 509 the posY / 600 term is 0, so a
            // viewHeight of 320 gives a limit of 15.
            Game.verticalScrollLimit = (Game.viewHeight / 20) - 1 - (Game.player.posY / 600);
        }
        switch (subState) {
            case 0:
                Game.bossFightActive = true;
                Game.pendingAction = -1;
                Game.setMode(1);
                // Parts 0..4 may be -1 for none. Each part copies the boss flags, stores its
                // offset from the boss in targetX/targetY and gets a delay one higher than the
                // boss's.
                for (int i2 = 0; i2 < 5; i2++) {
                    Actor part = null;
                    if (params[i2 + 0] != -1) {
                        part = Game.findActor(params[i2 + 0]);
                    }
                    if (part != null) {
                        part.flags = flags;
                        part.targetX = part.posX - posX;
                        part.targetY = part.posY - posY;
                        part.delay = delay + 1;
                        part.flags2 = 0;
                        part.animSpeed = 0;
                        // Part 4 keeps its capacity and gets bit 128 when resuming; the others
                        // have capacity reset to 0.
                        if (i2 == 4) {
                            if (gameMode2 > 0) {
                                part.flags |= 128;
                            }
                        } else {
                            part.capacity = 0;
                        }
                    }
                }
                // The linked actor in params[15] is attached the same way as parts 0..3.
                if (params[15] != -1) {
                    Actor linked = Game.findActor(params[15]);
                    if (linked != null) {
                        linked.flags = flags;
                        linked.targetX = linked.posX - posX;
                        linked.targetY = linked.posY - posY;
                        linked.delay = delay + 1;
                        linked.flags2 = 0;
                        linked.capacity = 0;
                        linked.animSpeed = 0;
                    }
                }
                // Clears the shared phase state so a previous fight's path or phase cannot carry
                // over.
                fadeAlpha = 0;
                fadeTarget = -1;
                fadeStep = -1;
                currentMove = null;
                // Resuming presets finished phases. Mode 1 sets bit 2, which case 6 maps to phase
                // 6. Mode 2 sets 62 and then clears 16, leaving 46, which maps to phase 5.
                if (gameMode2 > 0) {
                    if (gameMode2 == 1) {
                        flags2 |= 2;
                    } else if (gameMode2 == 2) {
                        flags2 |= 62;
                        flags2 &= -17;
                    }
                    // The parts' params[15] and params[16] become their home positions in
                    // params[16..19], which case 3 uses for respawning.
                    Actor first = Game.findActor(params[13]);
                    if (first != null) {
                        params[16] = first.params[15];
                        params[17] = first.params[16];
                        first.animationTick = 0;
                    }
                    Actor second = Game.findActor(params[14]);
                    if (second != null) {
                        params[18] = second.params[15];
                        params[19] = second.params[16];
                        second.animationTick = 0;
                    }
                } else {
                    currentMove = PathNode.findById(params[12]);
                }
                // With an opening path the boss follows it in case 8; otherwise it goes straight
                // to the phase hub.
                if (currentMove != null) {
                    targetX = currentMove.x;
                    targetY = currentMove.y;
                    subState = 8;
                } else {
                    subState = 6;
                }
                if (Game.countdown > 0) {
                    Game.countdownDelay = 80;
                }
                flags |= 16;
                bossMoveDone = true;
                break;
            // The phase ends with bit 2 set when fighter params[0] is gone or at zero health in
            // state 16. It also ends, with no bit set, when the fighter reports finished while
            // attacking.
            case 1:
                Actor fighter = Game.findActor(params[0]);
                if (fighter == null || (fighter.health <= 0 && fighter.state == 16)) {
                    fighter.flags2 &= -2;
                    i = 1;
                } else {
                    fighter.updateCombat2();
                }
                if (i != 0) {
                    flags2 |= 2;
                    subState = 6;
                    break;
                } else if (fighter.finished && fighter.attacking) {
                    fighter.finished = false;
                    subState = 6;
                    break;
                }
                break;
            case 2:
                subState = 6;
                break;
            case 3:
                // A part is respawned when flag 16 is clear, or when it is in state 10 and cannot
                // advance while the phase is not 6. It is placed at its home position, with Y
                // offset by worldOffsetY, and waits params[6] ticks.
                for (int i4 = 0; i4 < 2; i4++) {
                    Actor part = Game.findActor(params[i4 + 13]);
                    if (part != null && ((part.flags & 16) == 0 || (part.state == 10 && !part.canAdvance() && fadeAlpha != 6))) {
                        part.setAnim(4);
                        part.posX = params[(i4 * 2) + 16];
                        part.posY = Game.worldOffsetY + params[(i4 * 2) + 17];
                        // Pickups are collected only for parts whose params[1] is below 10000.
                        if (part.params[1] < 10000) {
                            part.collectPickups();
                        }
                        part.arrived = false;
                        part.animationTick = 0;
                        part.flags |= 16;
                        part.waitTimer = part.params[6];
                        if (part.child != null) {
                            part.child.setAnim(1);
                        }
                    }
                }
                // When the current node is reached, the next node's position, wait time (width)
                // and animation speed (flags) are loaded, and the old target is saved in
                // anchorX2/anchorY2.
                if (moveToTarget(true)) {
                    if (currentMove.frame != -1) {
                        currentMove = PathNode.findById(currentMove.frame);
                        if (currentMove != null) {
                            // Keeps only the low seven bits of the node's height.
                            currentMove.height &= 0x7f;
                            anchorX2 = targetX;
                            anchorY2 = targetY;
                            targetX = currentMove.x;
                            targetY = currentMove.y;
                            waitTimer = currentMove.width;
                            animSpeed = currentMove.flags;
                            // A next node of any type other than 1 ends this phase and releases
                            // both parts back to their own logic.
                            if (currentMove.type != 1) {
                                for (int i5 = 0; i5 < 2; i5++) {
                                    Actor part = Game.findActor(params[i5 + 13]);
                                    if (part != null) {
                                        if (part.state != 10 && part.canAdvance()) {
                                            // Moves animationTick to the last index whose next
                                            // params entry is set. With params[1] and [2] set and
                                            // params[3] -1, it counts from 0 to 2 and then steps
                                            // back to 1.
                                            while (part.animationTick < 4 && part.params[part.animationTick + 1] != -1) {
                                                part.animationTick++;
                                            }
                                            part.animationTick--;
                                        }
                                        // -17 and -33 clear bits 16 and 32, so case 3 will treat
                                        // the part as needing a respawn.
                                        part.flags &= -17;
                                        part.flags &= -33;
                                        part.arrived = false;
                                        part.waitTimer = 100;
                                    }
                                }
                                subState = 6;
                            }
                        }
                    } else {
                        currentMove = null;
                    }
                    if (currentMove == null) {
                        subState = 6;
                    }
                    // When the resulting sub-state equals hashValue, angle advances and a burst is
                    // spawned.
                    if (hashValue == subState) {
                        angle++;
                        spawnBurst();
                        break;
                    }
                }
                break;
            // Two fighters fight at once with angle 1 and 2; defeat in state 20 sets bits 4 and 8.
            // i stays 1 only if the first is down and the second is down too.
            case 4:
                Actor fighter1 = Game.findActor(params[1]);
                if (fighter1 == null || (fighter1.health <= 0 && fighter1.state == 20)) {
                    flags2 |= 4;
                    fighter1.flags2 &= -2;
                    i = 1;
                } else {
                    fighter1.angle = 1;
                    fighter1.updateCombat2();
                    if (fighter1.finished && fighter1.attacking) {
                        fighter1.finished = false;
                        subState = 6;
                        // Resets i so the second fighter's check decides whether the phase leaves
                        // early.
                        i = 0;
                    }
                }
                Actor fighter2 = Game.findActor(params[2]);
                if (fighter2 == null || (fighter2.health <= 0 && fighter2.state == 20)) {
                    flags2 |= 8;
                    fighter2.flags2 &= -2;
                } else {
                    fighter2.angle = 2;
                    fighter2.updateCombat2();
                    i = 0;
                }
                if (i != 0) {
                    subState = 6;
                    break;
                } else if (fighter2.finished && fighter2.attacking) {
                    fighter2.finished = false;
                    subState = 6;
                    break;
                }
                break;
            // The phase with fighter params[3] ends with bit 16 set when that fighter is gone or
            // at zero health in state 26.
            case 5:
                Actor fighter3 = Game.findActor(params[3]);
                if (fighter3 == null || (fighter3.health <= 0 && fighter3.state == 26)) {
                    i = 1;
                } else {
                    fighter3.updateCombat2();
                }
                if (i != 0) {
                    flags2 |= 16;
                    subState = 6;
                    break;
                } else if (fighter3.finished && fighter3.attacking) {
                    fighter3.finished = false;
                    subState = 6;
                    break;
                }
                break;
            case 6:
                // armed is set on every pass through the hub, including the final one.
                armed = true;
                // All five phase bits set means the fight is won: both parts are removed, event 0
                // fires for this boss and the end state follows.
                if ((flags2 & 62) == 62) {
                    Actor first = Game.findActor(params[13]);
                    if (first != null) {
                        Game.removeActor(first);
                    }
                    Actor second = Game.findActor(params[14]);
                    if (second != null) {
                        Game.removeActor(second);
                    }
                    Game.triggerEvent(0, uid);
                    subState = 7;
                    break;
                } else {
                    // Only exact masks choose a phase, for example mask 12 (bits 4 and 8) gives
                    // phase 2, which reads its path from params[7]. Any other mask keeps the
                    // previous phase.
                    if ((flags2 & 62) == 2) {
                        fadeAlpha = 6;
                        // Shaking is raised only when phase 6 or 5 is newly chosen, because
                        // fadeTarget still holds the old phase here.
                        if (fadeTarget != fadeAlpha) {
                            isShaking = true;
                            changedType = fadeAlpha;
                        }
                    } else if ((flags2 & 62) == 12) {
                        fadeAlpha = 2;
                    } else if ((flags2 & 62) == 16) {
                        fadeAlpha = 3;
                    } else if ((flags2 & 62) == 14) {
                        fadeAlpha = 6;
                    } else if ((flags2 & 62) == 46) {
                        fadeAlpha = 5;
                        if (fadeTarget != fadeAlpha) {
                            isShaking = true;
                            changedType = fadeAlpha;
                        }
                    } else if ((flags2 & 62) == 18) {
                        fadeAlpha = 6;
                    }
                    // A path is loaded only when the phase changes, so the boss does not restart
                    // its path every tick.
                    if (fadeTarget != fadeAlpha) {
                        fadeTarget = fadeAlpha;
                        currentMove = null;
                        if (params[fadeAlpha + 5] != -1) {
                            currentMove = PathNode.findById(params[fadeAlpha + 5]);
                        }
                        if (currentMove == null) {
                            MathUtil.debugLog("No HS_BOSS Move path defined....");
                            // fadeTarget is already updated here, so this early return skips the
                            // trailing child and health updates for this tick.
                            return;
                        }
                        currentMove.height &= 0x7f;
                        targetX = currentMove.x;
                        targetY = currentMove.y;
                        waitTimer = currentMove.width;
                        animSpeed = currentMove.flags;
                    }
                    Actor third = Game.findActor(params[3]);
                    // The boss holds still while fighter params[3] is in state 22.
                    if (third != null && third.state == 22) {
                        break;
                    } else {
                        moveToTarget(false);
                        break;
                    }
                }
            // Final state: stops the boss, drops its child and launches the player with jumpSpeed,
            // offset by 2560 when the boss cannot advance.
            case 7:
                velX = 0;
                velY = 0;
                child = null;
                isFullscreen = true;
                bossMoveDone = false;
                Game.player.velX = 0;
                if (canAdvance()) {
                    Game.player.velY = Game.jumpSpeed;
                } else {
                    Game.player.velY = Game.jumpSpeed - 2560;
                }
                Game.player.updateBounds();
                // If the player cannot advance after updating bounds, the game switches to state
                // 15 and no sprite is spawned.
                if (!Game.player.canAdvance()) {
                    Game.changeState(15);
                    return;
                }
                // Spawns a kind-24 sprite at the centre of the boss bounds, owned by the player;
                // the return skips the trailing updates.
                createSprite(24, 51, 9, delay + 1);
                tempActor.velX = 0;
                tempActor.velY = 0;
                tempActor.facingLeft = false;
                tempActor.posX = MathUtil.between(bounds[0], bounds[2]);
                tempActor.posY = MathUtil.between(bounds[1], bounds[3]);
                tempActor.flags |= 16;
                tempActor.owner = Game.player;
                Game.addActor(tempActor);
                return;
            case 8:
                // Follows the opening path node by node. At its end, the parts' current positions,
                // rather than their params, become their home positions.
                if (moveToTarget(true)) {
                    if (currentMove.frame != -1) {
                        currentMove = PathNode.findById(currentMove.frame);
                    } else {
                        currentMove = null;
                    }
                    if (currentMove == null) {
                        subState = 6;
                        Actor first = Game.findActor(params[13]);
                        if (first != null) {
                            params[16] = first.posX;
                            params[17] = first.posY;
                            first.animationTick = 0;
                        }
                        Actor second = Game.findActor(params[14]);
                        if (second != null) {
                            params[18] = second.posX;
                            params[19] = second.posY;
                            second.animationTick = 0;
                            break;
                        }
                    } else {
                        currentMove.height &= 0x7f;
                        anchorX2 = targetX;
                        anchorY2 = targetY;
                        targetX = currentMove.x;
                        targetY = currentMove.y;
                        waitTimer = currentMove.width;
                        animSpeed = currentMove.flags;
                        break;
                    }
                }
                break;
        }
        // These calls run after every sub-state except the early returns in cases 6 and 7.
        updateChildStates();
        tickChildStates();
        updateChildPositions();
        updateFollower(true);
        updateGroupHealth();
    }

    /**
     * Pushes the actor left until the tile under its left edge is below 10, checking at most four
     * times. Each step moves so the right edge sits just before its column: a right edge of 95
     * moves 95 % 30 + 1 = 6 to 89. The row comes from i3 / 30, and i is not read.
     */
    private void resolveHorizontalCollision(int i, int i2, int i3) {
        blockedLeft = true;
        this.leftTile = 10;
        int i5 = 3;
        while (this.leftTile >= 10) {
            int i6 = i5 - 1;
            if (i5 < 0) {
                break;
            }
            this.posX -= (i2 % 30) + 1;
            updateBounds();
            int i7 = this.bounds[0];
            i2 = this.bounds[2];
            this.leftTile = getTileAt(i7 / 30, i3 / 30);
            i5 = i6;
        }
        this.velX = 0;
    }

    /**
     * Pushes the actor right until the tile under its right edge is below 10, checking at most
     * four times. Each step moves the left edge to the start of the next column: a left edge of 47
     * gives (47 + 30) % 30 = 17, so posX grows by 13 and the left edge lands at 60.
     */
    private void resolveVerticalCollision(int i, int i2, int i3) {
        blockedRight = true;
        this.rightTile = 10;
        int i5 = 3;
        while (this.rightTile >= 10) {
            int i6 = i5 - 1;
            if (i5 < 0) {
                break;
            }
            int i7 = this.posX;
            i += 30;
            this.posX = (i7 + 30) - (i % 30);
            updateBounds();
            i = this.bounds[0];
            this.rightTile = getTileAt(this.bounds[2] / 30, i3 / 30);
            i5 = i6;
        }
        this.velX = 0;
    }

    /**
     * A wall or ground ahead always blocks. When there is ground ahead and the actor is moving, it
     * also nudges the actor 3 pixels the way it faces.
     */
    private boolean isBlocked(int i, int i2, int i3) {
        boolean z;
        if (!wallAhead() && !hasGroundAhead()) {
            // Otherwise it is blocked beyond a tile range from x = i: more than i2 tiles left
            // while facing left, or more than i3 tiles right while facing right. Division
            // truncates, so posX - i = -100 gives -3, which is blocked for i2 = 2.
            z = (this.posX - i) / 30 < (-i2) && this.facingLeft;
            if ((this.posX - i) / 30 > i3 && !this.facingLeft) {
                z = true;
            }
        } else {
            if (hasGroundAhead() && this.velX != 0) {
                this.posX += this.facingLeft ? -3 : 3;
            }
            z = true;
        }
        return z;
    }

    /**
     * Sets the starting animation for kinds 11 and 23; other kinds are left as they are.
     */
    public static void onSpawn(Actor actor) {
        switch (actor.kind) {
            case 11:
                actor.setAnim(0);
                return;
            case 23:
                actor.setAnim(79);
                return;
            default:
                return;
        }
    }

    /**
     * Null actors are ignored.
     */
    private static void resetTimer(Actor actor) {
        if (actor != null) {
            actor.delay = 100;
        }
    }

    /**
     * Decides whether this actor's attack reaches the target. Nothing attacks while the player's
     * subState has bit 8 set. Kinds 11 and 73 test body overlap and then a reach box; kinds 17, 23
     * and 50 use a screen test; other kinds test a zero-size box.
     */
    private boolean canAttack(Actor actor) {
        int i = 0;
        int i2;
        int i3;
        if ((Game.player.subState & 8) != 0) {
            return false;
        }
        switch (this.kind) {
            case 11:
                if (Game.player.state == 268 || Game.player.state == 267 || Game.player.state == 291) {
                    return false;
                }
                // Targets one or more whole tiles apart vertically are refused: 59 pixels gives 1
                // and is allowed, while 60 gives 2.
                if (Math.abs(this.posY - actor.posY) / 30 > 1) {
                    return false;
                }
                // When the player is attached to a kind-69 owner, that owner's state decides. In
                // state 6, the full reach rectangle is tested against the owner's bounds.
                if (actor == Game.player && actor.owner != null && actor.owner.kind == 69) {
                    if (actor.owner.params[0] == 0) {
                        if (Game.player.state == 250 || Game.player.state == 150) {
                            return false;
                        }
                        if (this.state == 117) {
                            return true;
                        }
                    }
                    if (actor.owner.state == 7 || actor.owner.state == 1) {
                        return false;
                    }
                    if (actor.owner.state == 6) {
                        int i4 = this.facingLeft ? this.params[9] : this.posX;
                        i = this.facingLeft ? this.posX : this.params[10];
                        return intersectsRect(i4, this.params[11], i, this.params[12], actor.owner.bounds);
                    }
                }
                if (rectsOverlap(actor.bounds, this.bounds)) {
                    return true;
                }
                // Reach is measured from posX to params[10] when facing right, or from params[9]
                // when facing left. At posX 100 with params[10] at 160, the reach is 60. The
                // vertical span comes from params[11] and params[12] relative to posY.
                int i5 = !this.facingLeft ? this.params[10] - this.posX : this.posX - this.params[9];
                i3 = this.params[11] - this.posY;
                i2 = this.params[12] - this.posY;
                i = i5;
                break;
            case 17:
            case 23:
                // While bonusFlag is set these kinds never attack; otherwise the result is
                // rectContains(bounds, screenRect).
                if (bonusFlag) {
                    return false;
                }
                return rectContains(this.bounds, Game.screenRect);
            case 50:
                if (bonusFlag) {
                    return false;
                }
                return rectContains(this.bounds, Game.screenRect);
            case 73:
                if (rectsOverlap(actor.bounds, this.bounds)) {
                    return true;
                }
                int i6 = !this.facingLeft ? this.params[10] - this.posX : this.posX - this.params[9];
                i3 = this.params[11] - this.posY;
                i2 = this.params[12] - this.posY;
                i = i6;
                break;
            default:
                i2 = 0;
                i3 = 0;
                break;
        }
        return overlapsRect(actor, 0, i3, i, i2);
    }

    // Picks one of five direction indexes (0..4) from the vector between two points.
    private int getDirection(int i, int i2, int i3, int i4) {
        // Horizontal differences of 5120 or less choose 4 when dy is zero or positive and 0
        // otherwise. This also keeps the slope division from dividing by zero.
        int i5 = i3 - i;
        int i6 = i4 - i2;
        if (i5 == 0 || Math.abs(i5) <= 5120) {
            if (i6 >= 0) {
                return 4;
            }
            return 0;
        }
        // The slope is dy as a percentage of dx. With dx 10000 and dy 8000 the slope is 80, so the
        // result is 3; with dy -8000 it is -80, so the result is 1. A zero slope, or a dy of 5120
        // or less, gives 2.
        int i8 = i6 * 100 / i5;
        if (i8 != 0 && Math.abs(i6) > 5120) {
            if (i8 < 0) {
                return i5 > 0 ? 1 : 3;
            }
            return i5 > 0 ? 3 : 1;
        }
        return 2;
    }

    // Keeps a moving actor inside the active bounding area on the sides enabled by its flags.
    public static void clampToBounds(Actor actor) {
        // Applies only when the bounds area has a hitbox, its params[3] is 1, and the actor is
        // moving.
        if (Game.boundsArea != null && Game.boundsArea.hitBox != null && Game.boundsArea.params[3] == 1 && (actor.velX != 0 || actor.velY != 0)) {
            // Edges are shifted by 8 bits so they can be compared with velocities in 1/256 units.
            int i = actor.bounds2[0] << 8;
            int i2 = actor.bounds2[1] << 8;
            int i3 = actor.bounds2[2] << 8;
            int i4 = actor.bounds2[3] << 8;
            int i5 = Game.boundsArea.hitBox[0] << 8;
            int i6 = Game.boundsArea.hitBox[1] << 8;
            int i7 = Game.boundsArea.hitBox[2] << 8;
            int i8 = Game.boundsArea.hitBox[3] << 8;
            // params[0] bits 1, 2, 4 and 8 enable the left, right, top and bottom sides. Example:
            // bounds2[0] 50, hitBox[0] 48, velX -768: 12800 - 768 = 12032 is at most 12288, so
            // posX moves by -2.
            if (actor.velX <= 0 && i + actor.velX <= i5 && (Game.boundsArea.params[0] & 1) != 0) {
                actor.velX = 0;
                actor.accelX = 0;
                actor.posX = (actor.posX - actor.bounds2[0]) + Game.boundsArea.hitBox[0];
            }
            if (actor.velX >= 0 && actor.velX + i3 >= i7 && (Game.boundsArea.params[0] & 2) != 0) {
                actor.velX = 0;
                actor.accelX = 0;
                actor.posX = (actor.posX - actor.bounds2[2]) + Game.boundsArea.hitBox[2];
            }
            if (actor.velY <= 0 && actor.velY + i2 <= i6 && (Game.boundsArea.params[0] & 4) != 0) {
                actor.velY = 0;
                actor.accelY = 0;
                actor.posY = (actor.posY - actor.bounds2[1]) + Game.boundsArea.hitBox[1];
                // When the player is stopped at the top side during an airborne action, it
                // restarts in state 0.
                if (actor.kind == 0) {
                    if (Player.isAirborneAction(actor.state)) {
                        Game.player.startState(0);
                    }
                }
            }
            if (actor.velY >= 0 && actor.velY + i4 >= i8 && (Game.boundsArea.params[0] & 8) != 0) {
                actor.velY = 0;
                actor.accelY = 0;
                actor.posY = (actor.posY - actor.bounds2[3]) + Game.boundsArea.hitBox[3];
            }
        }
    }

    /**
     * Creates a kind-61 effect with animation i at (i2, i3). The delay of 99 given to createSprite
     * is replaced by i4.
     */
    private void spawnEffect(int i, int i2, int i3, int i4) {
        createSprite(61, 81, i, 99);
        tempActor.posX = i2;
        tempActor.posY = i3;
        tempActor.delay = i4;
        Game.addActor(tempActor);
    }

    private boolean isTargetInRange(Actor actor) {
        boolean z = false;
        // A player carrying a kind-51 object, or a kind-11 actor whose owner2 is kind 51, must
        // also be within 30 pixels vertically.
        if ((actor.kind == 0 && Player.carriedObject != null && Player.carriedObject.kind == 51) || (actor.kind == 11 && actor.owner2 != null && actor.owner2.kind == 51)) {
            z = true;
        }
        if (Math.abs(actor.posY - this.posY) > 30 && z) {
            return false;
        }
        return rectsOverlap(actor.bounds, this.bounds);
    }

    private void spawnHitEffect(int i, int i2, int i3, int i4) {
        // The effect actor is created and added to the game only once; later calls move and
        // re-animate it without adding it again.
        if (cachedMenu == null) {
            createSprite(61, 81, i, 99);
            if (tempActor != null) {
                tempActor.posX = i2;
                tempActor.posY = i3;
                cachedMenu = tempActor;
                // -129 and -33 clear bits 128 and 32 on every call.
                cachedMenu.flags &= -129;
                cachedMenu.flags &= -33;
                Game.addActor(tempActor);
            }
        } else {
            cachedMenu.setAnim(i);
            cachedMenu.posX = i2;
            cachedMenu.posY = i3;
            cachedMenu.flags &= -129;
            cachedMenu.flags &= -33;
        }
        // Delay and facing are refreshed on every call.
        cachedMenu.delay = i4;
        cachedMenu.facingLeft = this.facingLeft;
    }

    private boolean isDefeated(Actor actor) {
        // A null actor counts as defeated. For kinds 11, 17, 29 and 27 the result comes from
        // idleIfDone, and short-circuiting means it is called only for those kinds. Other kinds
        // never count as defeated.
        if (actor == null || ((actor.kind == 11 && actor.idleIfDone()) || ((actor.kind == 17 && actor.idleIfDone()) || ((actor.kind == 29 && actor.idleIfDone()) || (actor.kind == 27 && actor.idleIfDone()))))) {
            return true;
        }
        return false;
    }

    private void placeOnCurve(Actor actor) {
        // Sets Y on a shallow peak over this actor's bounds: centre Y plus 10 at the middle,
        // falling to +0 at the edges. For a half-width of 30, a point 15 from the middle gets +5;
        // beyond the edges the offset goes negative.
        int abs = Math.abs(actor.posX - ((this.bounds[0] + this.bounds[2]) >> 1));
        int i = (this.bounds[2] - this.bounds[0]) >> 1;
        actor.posY = (((i - abs) * 10) / i) + ((this.bounds[1] + this.bounds[3]) >> 1);
        actor.velY = 0;
    }

    private void syncPosition(Actor actor) {
        // Places the actor on a circle around this actor's fixed-point position. The radius is
        // rank * 4608 in 1/256 units, which is 18 pixels per rank after the final shift by 8.
        int i = this.rank * 4608;
        int i2 = this.angle2 >> 8;
        // The cosine comes from sin(quarterTurn - a), with a taken from angle2 shifted right by 8;
        // the shift by 8 removes the sine table's scaling.
        int i3 = (MathUtil.sin(MathUtil.quarterTurn - i2) * i) >> 8;
        int i4 = (i * MathUtil.sin(i2)) >> 8;
        actor.fixedX = this.fixedX + i3;
        actor.fixedY = this.fixedY + i4;
        actor.posX = actor.fixedX >> 8;
        actor.posY = actor.fixedY >> 8;
        // All motion is zeroed, so the actor's own physics does not pull it off the circle this
        // tick.
        actor.accelX = 0;
        actor.accelY = 0;
        actor.velX = 0;
        actor.velY = 0;
    }
}
