/*
 * Runs world objects and script commands each frame. updatePatrol moves a patrolling platform back
 * and forth, lets the player ride or hang on it, pushes the player out of its sides and turns it
 * at solid tiles. moveToTarget steps an object along a chain of waypoint entities held in the
 * static currentMove. runCommand carries out script opcodes, grouped by n4, that set static flags
 * on Actor and GameCore or change actors looked up by id. Velocities are 8.8 fixed point: a speed
 * of params[1] pixels is stored as params[1] << 8 and turned back into pixels with >> 8.
 */
package com.solsatra.android.GAND.GloftASBR;

// Game object: moving platforms, path following and script commands.
public class Actor {
    public static boolean alarmTriggered;
    public static int gameMode;
    /**
     * Current position that moveToTarget steps toward targetX/targetY; it is snapped to the target
     * once within one step.
     */
    int anchorX2;
    int anchorY2;
    /**
     * Actor found by id params[0] and attached on the first updatePatrol call; its kind decides
     * the patrol mode in params[4].
     */
    public Actor anchor;
    /**
     * In updatePatrol: [0] id of the actor to attach, [1] speed in pixels, [2] frames to wait
     * after stopping, [3] X position where the patrol restarts, [4] mode, which updatePatrol sets
     * to 1 or 3.
     */
    public int[] params;
    public int kind;
    public int health;
    public int state = -1;
    public int subState;
    public int posX;
    public int posY;
    public int flags;
    public boolean facingLeft;
    public int animSpeed;
    public int[] bounds;
    public int[] hitBox;
    public int[] actionState;
    public int velX;
    public int velY;
    public boolean grounded;
    /**
     * Frame countdown used both for the pause in updatePatrol and for the dwell time at a waypoint
     * in moveToTarget.
     */
    public int waitTimer;
    /**
     * Static, so every Actor that calls moveToTarget reads and advances the same waypoint entity.
     */
    public static Entity currentMove;
    public static int frameCounter;
    public static Actor linkedSprite;
    public boolean armed = false;
    public boolean activated = false;
    /**
     * Static slot in which createSprite leaves the new actor, so runCommand can set it up before
     * passing it to addActor.
     */
    public static Actor tempActor;
    static Actor backState;
    static Actor frontState;
    /**
     * Flag slots 2, 3, 4, 6, 8 and 9 are set or toggled by runCommand opcodes.
     */
    public boolean[] flags4;
    private int hashValue;
    /**
     * Bits 0x4, 0x8 and 0x20 each stop one of the spawnAt calls in moveToTarget.
     */
    private int flags2;
    public static boolean followEnabled = true;
    public static int holdValue;
    public static int holdCounter;
    public static boolean controlled;
    public static boolean exitRequested;
    public int targetX = 0;
    public int targetY = 0;
    public Actor child;

    /**
     * Returns true on frames where the patrol moves or is ready to move. It returns false while it
     * waits, while a mode-3 platform is held or idle, and on the frame a mode-3 platform stops at
     * params[3]. b gives the travel direction: true is positive X.
     */
    boolean updatePatrol(final boolean b) {
        // Attaching happens only once: after this, anchor is non-null and the block is skipped.
        if (anchor == null && params[0] != -1) {
            final Actor found = GameCore.findActor(params[0]);
            if (found != null) {
                attachTo(found);
            }
            // Mode 1 marks a state-13 platform and its kind-60, state-11 anchor together; mode 3
            // makes the platform wait on a kind-58 anchor.
            if (state == 13 && anchor.kind == 60 && anchor.state == 11) {
                params[4] = 1;
                anchor.params[4] = 1;
            } else if (anchor.kind == 58) {
                params[4] = 3;
            }
        }
        if (Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
            if (Player.carriedObject != this) {
                // Only an airborne player, or one in state 209 or 34, can be caught by the
                // platform, either on top or at a side edge.
                if (Player.isAirborneAction(GameCore.player.state) || GameCore.player.state == 209 || GameCore.player.state == 34) {
                    // A player whose posY is at or above the bottom edge lands on the top surface,
                    // one pixel below bounds[1], and becomes the carried object.
                    if (GameCore.player.posY <= bounds[3]) {
                        // The player lands on top of this object
                        GameCore.player.setAnim(0);
                        GameCore.player.posY = bounds[1] + 1;
                        GameCore.player.velX = 0;
                        GameCore.player.velY = 0;
                        Player.carriedObject = this;
                    } else if ((GameCore.player.posX <= bounds[0] && !GameCore.player.facingLeft) || (GameCore.player.posX >= bounds[2] && GameCore.player.facingLeft)) {
                        GameCore.player.setAnim(209);
                        if (GameCore.player.posX <= bounds[0]) {
                            GameCore.player.posX = bounds[0];
                        } else if (GameCore.player.posX >= bounds[2]) {
                            GameCore.player.posX = bounds[2];
                        }
                        GameCore.player.velX = 0;
                        GameCore.player.velY = 0;
                        Player.carriedObject = this;
                    }
                }
            }
            if (Player.carriedObject != this && Player.isGroundedAction(GameCore.player.state)) {
                // Push the player out sideways
                if (GameCore.player.bounds[2] < bounds[2]) {
                    // Places the player's right edge 5 pixels left of the platform. For example,
                    // with bounds[0]=300, player right edge at posX+10 and posX=305, posX becomes
                    // 300-10-5=285.
                    GameCore.player.posX = bounds[0] - (GameCore.player.bounds[2] - GameCore.player.posX) - 5;
                    GameCore.player.velX = 0;
                    if (!GameCore.player.grounded && Player.carriedObject == null) {
                        GameCore.player.startState(0);
                    }
                } else if (GameCore.player.bounds[0] > bounds[0]) {
                    // Mirror of the left push: the player's left edge ends 5 pixels right of
                    // bounds[2].
                    GameCore.player.posX = bounds[2] + (GameCore.player.posX - GameCore.player.bounds[0]) + 5;
                    GameCore.player.velX = 0;
                    if (!GameCore.player.grounded && Player.carriedObject == null) {
                        GameCore.player.startState(0);
                    }
                }
            } else if (GameCore.player.posY > bounds[3] && GameCore.player.state != 209 && GameCore.player.state != 50) {
                GameCore.player.startState(0);
            }
        } else if (Player.carriedObject == this && GameCore.player.state != 209) {
            Player.carriedObject = null;
        }
        if (Player.carriedObject == this) {
            // Carries the player by the platform's own whole-pixel step. If that step puts the
            // player into terrain, twice the step is taken off, so the player ends one step
            // against the platform's motion.
            GameCore.player.posX += this.velX >> 8;
            if (GameCore.player.overlapsTerrain()) {
                GameCore.player.posX -= this.velX << 1 >> 8;
            }
        }
        // Touching the hitBox of a moving platform plays animation 50 on the player.
        if (hitBox != null && Actor.rectsOverlap(GameCore.player.bounds, hitBox) && (velX != 0 || velY != 0)) {
            GameCore.player.setAnim(50);
        }
        // Two colliding platforms bounce apart: this one gets -params[1] and the kind-60 actor
        // gets +params[1], whatever their current directions.
        if (velX != 0 && state == 13) {
            for (int i = 0; i < GameCore.actorCount; ++i) {
                if (GameCore.actors[i] != null && GameCore.actors[i].kind == 60 && GameCore.actors[i].state == 11 && Actor.rectsOverlap(GameCore.actors[i].hitBox, hitBox)) {
                    velX = -this.params[1] << 8;
                    GameCore.actors[i].velX = this.params[1] << 8;
                    break;
                }
            }
        }
        // Mode 3 moves only while the anchor reports isSpecialState2. armed holds it in place
        // after it hits a tile, and it heads back the other way once the anchor leaves that state.
        if (params[4] == 3) {
            if (anchor.isSpecialState2()) {
                flags |= 16;
                if (armed) {
                    velX = 0;
                    return false;
                }
                if (waitTimer <= 0) {
                    velX = this.params[1] * (b ? 1 : -1) << 8;
                }
                activated = true;
            } else if (armed) {
                velX = this.params[1] * (b ? -1 : 1) << 8;
                armed = false;
            } else if (!activated) {
                return false;
            }
        }
        // Because of the short-circuit, waitTimer only counts down while velX is 0. A stopped
        // platform therefore restarts after waitTimer frames.
        if (velX != 0 || waitTimer-- <= 0) {
            boolean b2 = b;
            // With a negative speed, a mode-3 platform actually travels against b, so b2 is
            // flipped and the overshoot and tile checks below face the real direction.
            if (params[4] == 3 && params[1] < 0) {
                if (!b) {
                    b2 = true;
                } else {
                    b2 = false;
                }
            }
            // When the platform is stopped, or has passed params[3] in the checked direction, it
            // snaps back to params[3] and restarts at params[1] in direction b.
            if ((velX < 0 && this.posX < this.params[3] && b2) || (velX > 0 && this.posX > this.params[3] && !b2) || velX == 0) {
                this.posX = this.params[3];
                // An activated mode-3 platform that reaches params[3] stops there and waits
                // params[2] frames instead of restarting.
                if (velX != 0 && params[4] == 3 && activated) {
                    activated = false;
                    velX = 0;
                    waitTimer = params[2];
                    return false;
                }
                velX = this.params[1] * (b ? 1 : -1) << 8;
            }
            // Turn around in front of a solid tile
            if (b2) {
                // Tiles are 30 pixels wide. The probe looks one tile row above posY, in the column
                // right of posX+22 when moving right or the column left of posX when moving left.
                // A tile value of 12 or more reverses the platform, or arms it in mode 3.
                if (getTileAt((this.posX + 22) / 30 + 1, this.posY / 30 - 1) >= 12) {
                    if (params[4] == 3) {
                        armed = true;
                    } else {
                        velX = -this.params[1] << 8;
                    }
                }
            } else if (getTileAt(this.posX / 30 - 1, this.posY / 30 - 1) >= 12) {
                if (params[4] == 3) {
                    armed = true;
                } else {
                    velX = this.params[1] << 8;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the target is within one step, and false while still moving. On arrival it
     * either plays one of the waypoint's repeat actions or moves on to the next waypoint. b set to
     * true keeps it parked at the target.
     */
    public boolean moveToTarget(final boolean b) {
        velX = 0;
        velY = 0;
        // v and v2 are the remaining X and Y distances; currentMove.height is the speed, which can
        // be a signed byte, so its absolute value is used for the arrival test.
        int v = targetX - anchorX2;
        int v2 = targetY - anchorY2;
        final byte b2 = currentMove.height;
        final int abs = Math.abs(v);
        final int abs2 = Math.abs(v2);
        final int abs3 = Math.abs(b2);
        hashValue = subState;
        boolean result;
        if (abs <= abs3 && abs2 <= abs3) {
            // Target reached
            --waitTimer;
            velX = 0;
            velY = 0;
            anchorX2 = targetX;
            anchorY2 = targetY;
            restorePosition();
            if (!b && waitTimer < 0) {
                boolean b3 = false;
                // animSpeed counts how many more times this waypoint's action repeats. Each repeat
                // resets the dwell to currentMove.width and runs the case chosen by
                // mapState(type).
                if (this.animSpeed > 0) {
                    --this.animSpeed;
                    this.waitTimer = currentMove.width;
                    currentMove.type = mapState(currentMove.type);
                    switch (currentMove.type) {
                        case 0: {
                            // Each case spawns only when setLastKeyIfChanged returns true for its
                            // subState; flags2 bits suppress individual spawns.
                            if (setLastKeyIfChanged(subState = 1)) {
                                spawnAt(-2, -360);
                                if ((this.flags2 & 0x20) == 0x0) {
                                    spawnAt(0, -114);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (setLastKeyIfChanged(subState = 4)) {
                                if ((this.flags2 & 0x4) == 0x0) {
                                    spawnAt(-22, -50);
                                    b3 = true;
                                }
                                if ((this.flags2 & 0x8) == 0x0) {
                                    spawnAt(21, -50);
                                    b3 = true;
                                }
                                if (b3 && (this.flags2 & 0x20) == 0x0) {
                                    spawnAt(0, -114);
                                }
                            }
                            break;
                        }
                        case 1: {
                            setLastKeyIfChanged(subState = 3);
                            break;
                        }
                        case 3: {
                            if (setLastKeyIfChanged(subState = 5)) {
                                spawnAt(0, -270);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else {
                    // Advance to the next waypoint
                    currentMove = Entity.findById(currentMove.frame);
                    // Clears the top bit so the stored speed is no longer negative.
                    currentMove.height &= 0x7F;
                    anchorX2 = targetX;
                    anchorY2 = targetY;
                    this.targetX = currentMove.x;
                    this.targetY = currentMove.y;
                    this.waitTimer = currentMove.width;
                    this.animSpeed = currentMove.flags;
                }
            }
            result = true;
        }
        else if (abs < abs2) {
            if (abs2 <= abs3) {
                anchorY2 = targetY;
            }
            else if (v2 < 0) {
                this.velY = -(b2 << 8);
            }
            else {
                this.velY = b2 << 8;
            }
            int j = 0;
            if (this.velY != 0) {
                j = (abs << 8) / abs2;
            }
            // X snaps to the target when the remaining distance is no more than the scaled step,
            // which also covers dx=0.
            if (abs <= j >> 8) {
                anchorX2 = targetX;
            }
            else if (v < 0) {
                this.velX = -(j * b2);
            }
            else {
                this.velX = j * b2;
            }
            result = false;
        }
        else {
            // X is the longer axis, or both are equal. X gets full speed and n2=(|dy|<<8)/|dx|
            // scales Y the same way as in the branch above.
            if (abs <= abs3) {
                anchorX2 = targetX;
            }
            else if (v < 0) {
                this.velX = -(b2 << 8);
            }
            else {
                this.velX = b2 << 8;
            }
            int n2 = 0;
            if (this.velX != 0) {
                n2 = (abs2 << 8) / abs;
            }
            if (abs2 <= n2 >> 8) {
                anchorY2 = targetY;
            }
            else if (v2 < 0) {
                this.velY = -(n2 * b2);
            }
            else {
                this.velY = n2 * b2;
            }
            result = false;
        }
        // Gravity is added after the direction is worked out, on every path including arrival.
        this.velY += GameCore.gravity;
        restorePosition();
        return result;
    }

    /**
     * The object's kind chooses which argument is played as its animation: n for kind 11, n3 for
     * 17, n4 for 23 and n2 for 73. A value of -1, or any other kind, leaves the animation
     * unchanged.
     */
    void triggerAction(final int n, final int n2, final int n3, final int n4) {
        switch (kind) {
            default: {
                break;
            }
            case 73: {
                if (n2 != -1) {
                    setAnim(n2);
                }
                break;
            }
            case 23: {
                if (n4 != -1) {
                    setAnim(n4);
                }
                break;
            }
            case 17: {
                if (n3 != -1) {
                    setAnim(n3);
                }
                break;
            }
            case 11: {
                if (n != -1) {
                    setAnim(n);
                }
                break;
            }
        }
    }

    /**
     * n is the opcode and n4 the group: group 1 opcodes take no argument, group 2 opcodes use n2
     * as a value or actor id. Any other n4 does nothing.
     */
    public void runCommand(final int n, final int n2, final int n3, final int n4) {
        if (n4 == 1) {
            switch (n) {
                default: {
                    break;
                }
                case 25: {
                    Actor.followEnabled = true;
                    break;
                }
                case 24: {
                    Actor.followEnabled = false;
                    break;
                }
                case 23: {
                    if (GameCore.partner != null && GameCore.partner.child != null && GameCore.partner.child.kind == 43) {
                        GameCore.removeActor(GameCore.partner.child);
                        GameCore.partner.child = null;
                    }
                    break;
                }
                case 20: {
                    GameCore.restartScript();
                    break;
                }
                case 19: {
                    flags4[9] = false;
                    // Clears both static states together with flag slot 9.
                    Actor.backState = (Actor.frontState = null);
                    break;
                }
                case 18: {
                    GameCore.skipRequested = true;
                    break;
                }
                case 17: {
                    GameCore.overlay = null;
                    break;
                }
                case 16: {
                    flags4[8] = !flags4[8];
                    actionState[3] = 20;
                    break;
                }
                case 15: {
                    if (GameCore.spawnEnabled) {
                        // The sprite is created into tempActor and fully set up, with position,
                        // timer and a three-slot params array, before addActor sees it.
                        createSprite(9, 58, 5, 400);
                        Actor.tempActor.flags = 16;
                        Actor.tempActor.waitTimer = 10;
                        Actor.tempActor.posX = GameCore.spawnX;
                        Actor.tempActor.posY = GameCore.spawnY;
                        (Actor.tempActor.params = new int[3])[0] = 0;
                        Actor.tempActor.params[1] = -1;
                        Actor.tempActor.params[2] = 58;
                        GameCore.addActor(Actor.tempActor);
                        break;
                    }
                    break;
                }
                case 14: {
                    Actor.controlled = false;
                    break;
                }
                case 13: {
                    Actor.controlled = true;
                    break;
                }
                case 11: {
                    Actor.exitRequested = true;
                    break;
                }
                case 9: {
                    flags4[4] = true;
                    break;
                }
                case 10: {
                    flags4[6] = !flags4[6];
                    break;
                }
                case 7: {
                    GameCore.finishScript();
                    break;
                }
                case 8: {
                    // The pending actor is removed only while it is still playing; otherwise it
                    // stays pending.
                    if (GameCore.pendingActor != null && GameCore.pendingActor.isPlaying()) {
                        final Actor pending = GameCore.pendingActor;
                        GameCore.pendingActor = null;
                        GameCore.removeActor(pending);
                        break;
                    }
                    break;
                }
                case 6: {
                    Actor.resetTurnState();
                    break;
                }
                case 5: {
                    GameCore.partner.params[0] = 0;
                    break;
                }
                case 4: {
                    GameCore.partner.params[0] = 1;
                    break;
                }
                case 3: {
                    flags4[3] = true;
                    break;
                }
                case 2: {
                    GameCore.stateParam = -1;
                    GameCore.changeState(12);
                    break;
                }
                case 1: {
                    GameCore.changeState(15);
                    // The stage is reset only when gameState is 7 after the change to state 15.
                    if (GameCore.gameState == 7) {
                        GameCore.setStage(0);
                        break;
                    }
                    break;
                }
                case 0: {
                    flags4[2] = true;
                    break;
                }
            }
        }
        else if (n4 == 2) {
            switch (n) {
                default: {
                    break;
                }
                case 11: {
                    if (GameCore.escort != null) {
                        GameCore.escortValue = n2;
                        break;
                    }
                    break;
                }
                case 10: {
                    if (GameCore.boss != null) {
                        // gameMode is static, so setting it through boss changes the one value
                        // shared by every Actor. Mode 2 or higher refills boss health to 300, and
                        // mode 3 also removes the escort.
                        GameCore.boss.gameMode = n2;
                        if (GameCore.boss.gameMode >= 2) {
                            GameCore.boss.health = 300;
                        }
                        if (GameCore.boss.gameMode == 3 && GameCore.escort != null) {
                            GameCore.removeActor(GameCore.escort);
                        }
                    }
                    break;
                }
                case 9: {
                    // linkedSprite is set only for a kind-43 target in state 1 or 4. A found
                    // target that fails this test leaves the previous link unchanged, while an id
                    // of 0 or less, or one that is not found, clears it.
                    if (n2 > 0) {
                        final Actor target = GameCore.findActor(n2);
                        if (target != null) {
                            if (target.kind == 43 && (target.state == 1 || target.state == 4)) {
                                Actor.linkedSprite = target;
                            }
                        }
                        else {
                            Actor.linkedSprite = null;
                        }
                    }
                    else {
                        Actor.linkedSprite = null;
                    }
                    break;
                }
                case 8: {
                    final Actor target = GameCore.findActor(n2);
                    if (target != null) {
                        GameCore.focusActor = target;
                        // Kind 0 is focused as a non-object and any other kind as an object.
                        if (target.kind == 0) {
                            GameCore.focusOnObject = false;
                        }
                        else {
                            GameCore.focusOnObject = true;
                        }
                    }
                    break;
                }
                case 7: {
                    Actor.setTimeScale(n2);
                    // frameCounter is kept at 1 or more after the time scale changes.
                    if (Actor.frameCounter <= 0) {
                        Actor.frameCounter = 1;
                        break;
                    }
                    break;
                }
                case 6: {
                    Actor.holdValue = n2;
                    Actor.holdCounter = 0;
                    break;
                }
                case 5: {
                    GameCore.stateValue = n2;
                    GameCore.stateIndex = -1;
                    GameCore.changeState(13);
                    break;
                }
                case 4: {
                    Actor.alarmTriggered = n2 != 0;
                    break;
                }
                case 3: {
                    final Actor target = GameCore.findActor(n2);
                    if (target != null) {
                        target.clearFlags();
                        if (target.child != null) {
                            target.child.clearFlags();
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    final Actor target = GameCore.findActor(n2);
                    if (target != null) {
                        // The target and its child, if any, both get lock level 101.
                        target.setLockLevel(101);
                        if (target.child != null) {
                            target.child.setLockLevel(101);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // n2 is a bit mask: opcode 1 clears those player flag bits and opcode 0 below
                    // sets them.
                    GameCore.player.flags &= ~n2;
                    break;
                }
                case 0: {
                    GameCore.player.flags |= n2;
                    break;
                }
            }
        }
    }

    /**
     * Returns true when actor is on the side this object faces away from. A facing-right object
     * with the other actor to its left gives true != false, which is true. An equal posX counts as
     * being on the right.
     */
    public boolean isBehind(final Actor actor) {
        boolean b = false;
        if (actor.posX < posX != facingLeft) {
            b = true;
        }
        return b;
    }
}
