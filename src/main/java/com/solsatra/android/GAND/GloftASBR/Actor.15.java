/*
 * Runs per-tick behaviour for world objects: each private routine is the logic for one kind of
 * object, and it reads and writes the shared GameCore actor list, the GameCore.player actor and
 * the static Player slots hookTarget, grabTarget and carriedObject. Contacts are tested with
 * rectsOverlap between this actor's bounds or hitBox and another actor's bounds. Outcomes are
 * applied by calling setAnim on either side, which also changes the state field that the switches
 * read on the next tick. Several routines pair a change to the player with a Player slot, such as
 * setting bit 8 of subState together with hookTarget, so the matching release must undo both.
 */
package com.solsatra.android.GAND.GloftASBR;

/**
 * Fields are public and are written directly by other actors' routines, so a value set here can be
 * overwritten by another actor later in the same tick.
 */
public class Actor {
    /**
     * Indexed by GameCore.comboIndex in checkContactEffects to get the health taken per contact,
     * so its length must cover every combo index in use.
     */
    public static final int[] levelCosts;
    /**
     * When false, a kind 32 actor in states 21 to 28 ends attackNearby's scan early.
     */
    public static boolean allowHitDuringGuard;
    public int phase;
    public int frameTick;
    /**
     * Bit 1 marks a kind 32 actor as one that attackNearby may hit.
     */
    private int flags2;
    public Actor attachment;
    public int accelX;
    public int accelY;
    public Actor owner2;
    public boolean grounded;
    /**
     * Starts at -1, which matches no case in the state switches, so those switches do nothing
     * until setAnim assigns a real state.
     */
    public int state = -1;
    /**
     * Set to 6 on a non-fatal hit in attackNearby and reset to 0 on the fatal one.
     */
    public int blinkCounter = 0;
    public int uid;
    public int posX;
    public int posY;
    public int kind;
    public boolean facingLeft;
    public int flags;
    public int health;
    public int delay;
    public int subState;
    public int[] params;
    /**
     * A value of -1 means no link, and runStateMachine then never looks anything up; any other
     * value is passed to GameCore.findActor.
     */
    private int linkedIndex;
    public int waitTimer;
    public Actor child;
    public int velX;
    public int velY;
    public Actor owner;
    /**
     * The midpoint sums use indexes 0 and 2 for the horizontal edges and indexes 1 and 3 for the
     * vertical edges.
     */
    public int[] bounds;
    public int[] hitBox;

    /**
     * Walks the whole actor list and tests this hitBox against each actor's bounds. A hit on kind
     * 54, 30, 56, 67 or 24 returns true at once, so at most one of those is hit per call, while
     * hits on kind 32 build up the result and the scan goes on. The kind 54, 30 and 56 branches
     * read this.owner.kind, so owner must be set before such an actor is reached.
     */
    private boolean attackNearby() {
        boolean result = false;
        for (int i = 0; i < GameCore.actorCount; i++) {
            Actor other = GameCore.actors[i];
            if (other != null && other.bounds != null && this.hitBox != null) {
                if (other.kind == 54) {
                    if (this.owner.kind != 54 && this.owner.kind != 30) {
                        // The child is tested first, so hitting the child breaks it (animation 2),
                        // spawns effect 8 at its position, and also switches the parent to 10.
                        if (other.child != null && Actor.rectsOverlap(other.child.bounds, this.hitBox)) {
                            other.child.setAnim(2);
                            spawnAt(8, other.child.posX, other.child.posY);
                            other.setAnim(10);
                            GameCore.notifyActor(0, other.uid);
                            setAnim(9);
                            return true;
                        }
                        if (Actor.rectsOverlap(other.bounds, this.hitBox)) {
                            other.setAnim(10);
                            GameCore.notifyActor(0, other.uid);
                            setAnim(9);
                            return true;
                        }
                    }
                } else if (other.kind == 30) {
                    if (this.owner.kind != 54 && this.owner.kind != 30 && this.owner.kind != 56 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // Each hit takes 20 health; an actor with 50 goes to 30, then 10, then
                        // -10, so only the third hit reaches the fatal branch.
                        other.health -= 20;
                        other.blinkCounter = 6;
                        if (other.health <= 0) {
                            other.blinkCounter = 0;
                            other.setAnim(10);
                            GameCore.notifyActor(0, other.uid);
                            setAnim(9);
                            if (other.child != null) {
                                other.child.setAnim(2);
                                spawnAt(8, other.child.posX, other.child.posY);
                            }
                        }
                        // Returns true even when the target survives, which ends the scan for this
                        // call.
                        return true;
                    }
                } else if (other.kind == 56) {
                    if (this.owner.kind != 54 && this.owner.kind != 56 && this.owner.kind != 30 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        other.setAnim(10);
                        GameCore.notifyActor(0, other.uid);
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 67) {
                    // Only the listed states can be hit; in any other state the target is passed
                    // over.
                    if ((other.state == 19 || other.state == 21 || other.state == 23 || other.state == 32 || other.state == 35 || other.state == 38 || other.state == 41 || other.state == 43) && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // After the first hit this actor is switched to state 9, so a later
                        // overlap while it is still in 9 leaves health unchanged.
                        if (this.state != 9) {
                            other.health--;
                        }
                        if (other.health <= 0) {
                            // Moves to the next state, for example 32 to 33.
                            other.setAnim(other.state + 1);
                        }
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 24) {
                    if (other.state == 19 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        other.setAnim(20);
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 32 && (other.flags2 & 1) != 0) {
                    // States 21..28 stop the scan unless hits are allowed during them
                    if (other.state >= 21 && other.state <= 28 && !Actor.allowHitDuringGuard) {
                        // Returns whatever was built up so far, so actors later in the list are
                        // not checked on this call.
                        return result;
                    }
                    if (other.state != 20 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // Every overlapping kind 32 actor that is not in state 20 gets its timer
                        // ticked, and the loop goes on to the next actor.
                        tickStateTimer(other);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unlike attackNearby, this runs through every overlapping actor without stopping at the
     * first, so one call can affect several actors and returns true if any one was affected.
     */
    private boolean checkContactEffects() {
        boolean result = false;
        for (int i = 0; i < GameCore.actorCount; i++) {
            Actor a2 = GameCore.actors[i];
            if (!(a2 == null || a2.bounds == null || this.hitBox == null || !Actor.rectsOverlap(a2.bounds, this.hitBox))) {
                if (a2.kind == 19 && a2.state == 2) {
                    a2.setAnim(3);
                    result = true;
                }
                // The second alternative tests this actor's own kind against 23 and the other
                // actor's state against 79, so a kind 23 actor in state 17 damages any overlapping
                // actor that is not in state 79.
                if (this.state == 17 && ((a2.kind == 17 && a2.state != 69) || (this.kind == 23 && a2.state != 79))) {
                    // For a target of another kind, health still drops here, but neither animation
                    // branch below matches it.
                    a2.health -= levelCosts[GameCore.comboIndex];
                    if (a2.health <= 0) {
                        if (a2.kind == 17 && a2.state != 69) {
                            a2.setAnim(129);
                        } else if (a2.kind == 23) {
                            a2.setAnim(79);
                        }
                    } else if (a2.kind == 17) {
                        // A surviving target gets a hurt animation chosen by its kind (68 or 73)
                        // instead of the defeat animation (129 or 79).
                        a2.setAnim(68);
                    } else if (a2.kind == 23) {
                        a2.setAnim(73);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private void clearState() {
    }

    /**
     * Returns true when the player is carrying something, or when any live object of kind 17, 11,
     * 23, 50 or 73 passes isPickup; otherwise it returns false.
     */
    public static boolean hasPendingTarget() {
        if (Player.carriedObject != null) {
            return true;
        }
        for (int i = 0; i < GameCore.objectCount; i++) {
            if (GameCore.objects[i] != null && ((GameCore.objects[i].kind == 17 || GameCore.objects[i].kind == 11 || GameCore.objects[i].kind == 23 || GameCore.objects[i].kind == 23 || GameCore.objects[i].kind == 50 || GameCore.objects[i].kind == 73) && Actor.isPickup(GameCore.objects[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * States 0 and 1 follow player contact, state 2 is a timed hazard, and states 3 and 5 react to
     * the player's hitBox and move to 4 and 6, which remove the actor once the animation ends.
     */
    private void runStateMachine() {
        switch (this.state) {
            case 0:
                // The negated test means any of these keeps state 0: no overlap, the player not
                // grounded, or a grab already in progress.
                if (!Actor.rectsOverlap(this.bounds, GameCore.player.bounds) || !GameCore.player.grounded || Player.grabTarget != null) {
                    // The hook is released only by the actor that holds it, so another actor's
                    // hold is left alone; delay is reset to 100 on release.
                    if (Player.hookTarget == this && this.params[1] == 1) {
                        GameCore.player.subState &= -9;
                        GameCore.player.delay = 100;
                        Player.hookTarget = null;
                        return;
                    }
                    return;
                }
                setAnim(1);
                if (this.params[1] == 1) {
                    // Sets bit 8 of subState and makes this actor the hookTarget; both are cleared
                    // together on release.
                    GameCore.player.subState |= 8;
                    GameCore.player.delay = this.delay - 1;
                    Player.hookTarget = this;
                    return;
                }
                return;
            case 1:
                if (!Actor.rectsOverlap(this.bounds, GameCore.player.bounds)) {
                    setAnim(0);
                    if (Player.hookTarget == this && this.params[1] == 1) {
                        GameCore.player.subState &= -9;
                        GameCore.player.delay = 100;
                        Player.hookTarget = null;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Counts down to 0 and stays there; the linked actor is triggered on every tick
                // from then on until it reports state 2.
                if (this.waitTimer > 0) {
                    this.waitTimer--;
                }
                if (this.waitTimer == 0 && this.linkedIndex != -1) {
                    Actor a2 = GameCore.findActor(this.linkedIndex);
                    // Only a linked actor of kind 76 that is not already in state 2 is switched,
                    // so a missing or wrong actor is skipped.
                    if (!(a2 == null || a2.kind != 76 || a2.state == 2)) {
                        a2.setAnim(2);
                    }
                }
                if (Actor.rectsOverlap(this.bounds, GameCore.player.bounds)) {
                    // Health is drained on every tick of overlap, by
                    // Player.comboStepTable[comboIndex].
                    Player.drainHealth(Player.comboStepTable[GameCore.comboIndex]);
                    return;
                }
                return;
            case 3:
            case 5:
                // Tests the player's hitBox rather than bounds, so only an attack reaches it, and
                // the change moves 3 to 4 or 5 to 6.
                if (Actor.rectsOverlap(this.bounds, GameCore.player.hitBox)) {
                    setAnim(this.state + 1);
                    return;
                }
                return;
            case 4:
            case 6:
                if (isLastFrame()) {
                    GameCore.removeActor(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 0 captures an overlapping player who has no nearby target, and state 1 holds the
     * player at this actor's centre until the animation ends, then sends the player off with a
     * horizontal speed.
     */
    private void attachToPlayer() {
        switch (this.state) {
            case 0:
                if (Actor.rectsOverlap(GameCore.player.bounds, this.bounds) && !GameCore.player.hasNearbyTarget()) {
                    setAnim(1);
                    GameCore.player.setAnim(313);
                    GameCore.player.flags |= 64;
                    // Centres the player on the midpoint of bounds; for example, left 100 and
                    // right 140 give posX 120.
                    GameCore.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                    GameCore.player.posY = (this.bounds[1] + this.bounds[3]) >> 1;
                    GameCore.player.facingLeft = this.facingLeft;
                    Actor player2 = GameCore.player;
                    // Velocity and acceleration are zeroed on both axes so the player does not
                    // drift from the pinned point.
                    GameCore.player.velY = 0;
                    player2.velX = 0;
                    Actor player3 = GameCore.player;
                    GameCore.player.accelY = 0;
                    player3.accelX = 0;
                    return;
                }
                return;
            case 1:
                GameCore.player.flags |= 64;
                // Bounds are refreshed before the midpoint is read, so the player follows the
                // current frame's box.
                updateBounds();
                GameCore.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                GameCore.player.posY = (this.bounds[1] + this.bounds[3]) >> 1;
                // Copying phase keeps the player's animation frame in step with this one.
                GameCore.player.phase = this.phase;
                if (isLastFrame()) {
                    setAnim(0);
                    GameCore.player.startState(0);
                    // The exit speed is 3072 toward the facing direction, taken from this actor
                    // and not from the player.
                    GameCore.player.velX = this.facingLeft ? -3072 : 3072;
                    return;
                }
                return;
            default:
                return;
        }
    }

    static boolean isBossActive() {
        return GameCore.bossActor != null && GameCore.bossActor.kind == 10 && GameCore.bossActor.state == 52;
    }

    /**
     * Works with the shared GameCore.scriptState: in state 0 it starts the sequence, state 2
     * (entered elsewhere) runs a timer, and state 3 finishes it. params[0] picks the mode: 0 waits
     * for owner2.canAdvance(), 1 waits for owner2 to clear flag bit 32, and 2 starts at once when
     * params[1] is positive.
     */
    private void updateSequence() {
        // Bits 16 and 512 are set and lastActor is recorded on every call, whatever the state.
        this.flags |= 16;
        this.flags |= 512;
        GameCore.lastActor = this;
        if (this.state == 0) {
            if (GameCore.scriptState == 0) {
                if (this.params[0] == 0 || this.params[0] == 1) {
                    // owner2 is looked up from params[1] only while it is unset; a failed lookup
                    // is tried again next tick.
                    if (this.owner2 == null && this.params[1] != -1) {
                        Actor a2 = GameCore.findActor(this.params[1]);
                        if (a2 != null) {
                            this.owner2 = a2;
                        }
                    }
                    if (this.owner2 != null && ((this.owner2.canAdvance() && this.params[0] == 0) || ((this.owner2.flags & 32) == 0 && this.params[0] == 1))) {
                        GameCore.scriptState = 1;
                        GameCore.scriptTimer = -60;
                        GameCore.scriptParam = this.params[2];
                        // owner2 is cleared once the sequence starts, so a later start looks it up
                        // again.
                        this.owner2 = null;
                        GameCore.playSound(9);
                        return;
                    }
                    return;
                } else if (this.params[0] == 2 && this.params[1] > 0) {
                    GameCore.scriptState = 1;
                    GameCore.scriptTimer = -60;
                    GameCore.scriptParam = this.params[2];
                    return;
                } else {
                    return;
                }
            } else if (GameCore.scriptState == 2) {
                // Progress rises by 50 per tick against a limit of scriptParam * 1000; params[2]
                // of 3 gives 3000, which is reached after 60 ticks.
                GameCore.scriptProgress += 50;
                if (this.params[0] == 0 || this.params[0] == 1) {
                    if (GameCore.scriptParam * 1000 > GameCore.scriptProgress) {
                        // In modes 0 and 1, reaching the player before the limit removes this
                        // actor and moves the script to state 3.
                        if (Actor.rectsOverlap(GameCore.player.bounds, this.bounds)) {
                            GameCore.removeActor(this);
                            GameCore.scriptState = 3;
                            return;
                        }
                        return;
                    }
                    // When the limit is reached in modes 0 and 1, a cue is set up and message 13
                    // is shown, and the script values are reset.
                    GameCore.cueIndex = -1;
                    GameCore.cueMode = 2;
                    if (GameCore.levelId == 7) {
                        GameCore.cueId = 56;
                    } else {
                        GameCore.cueId = 58;
                    }
                    GameCore.showMessage(13);
                    GameCore.scriptParam = -1;
                    GameCore.scriptProgress = 0;
                    return;
                } else if (this.params[0] == 2 && GameCore.scriptParam * 1000 <= GameCore.scriptProgress) {
                    // Mode 2 queues both actions on the actor found at the index of params[1] once
                    // the limit is reached.
                    queueAction(GameCore.indexOf(this.params[1]));
                    queueSecondaryAction(GameCore.indexOf(this.params[1]));
                    GameCore.scriptState = 3;
                    return;
                } else {
                    return;
                }
            } else if (GameCore.scriptState == 3 && this.params[0] == 2) {
                // In state 3, mode 2 keeps running the script while it is playing, and then
                // removes itself and resets the shared values.
                if (isPlaying()) {
                    updateScript();
                    return;
                }
                GameCore.removeActor(this);
                GameCore.scriptParam = -1;
                GameCore.scriptProgress = 0;
                GameCore.cueIndex = 2;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    private void updateGroundMovement() {
        // Integer division by 30 maps positions to grid cells, probing 15 units below the actor;
        // posX 95 and posY 45 test cell 3, 2.
        boolean isBlocked = isBlockedAt(this.posX / 30, (this.posY + 15) / 30);
        switch (this.state) {
            case 0:
                if (isBlocked) {
                    setAnim(1);
                    return;
                } else {
                    // State 0 sinks 3 units per tick until the cell below is blocked, then rests
                    // in state 1.
                    this.posY += 3;
                    return;
                }
            case 1:
                if (!isBlocked) {
                    // When support disappears, gravity is applied and the actor enters the falling
                    // state 2.
                    this.accelY = 2304;
                    setAnim(2);
                    return;
                }
                return;
            case 2:
                triggerNearby();
                // The sound plays once per animation cycle, on the first tick of phase 4.
                if (this.phase == 4 && this.frameTick == 0) {
                    GameCore.playSound(14);
                }
                if (isBlocked) {
                    // On landing, one last physics step runs before motion is stopped and the
                    // actor switches to state 3.
                    updatePhysics(true);
                    setAnim(3);
                    this.accelY = 0;
                    this.velY = 0;
                    return;
                }
                this.accelY = 2304;
                // Looks ahead by the next step, with velocity shifted right 8 bits; velY 1024 plus
                // accelY 2304 gives 3328, a probe 13 units below.
                boolean stillBlocked = isBlockedAt(this.posX / 30, (this.posY + ((this.velY + this.accelY) >> 8)) / 30);
                // Halve the fall speed until the next step is free
                while (true) {
                    // Each pass drops the acceleration and halves velY, so 1024 becomes 512 and
                    // then 256, probing 2 and then 1 unit ahead until the probed cell is free.
                    if (stillBlocked) {
                        this.accelY = 0;
                        this.velY /= 2;
                        stillBlocked = isBlockedAt(this.posX / 30, (this.posY + (this.velY >> 8)) / 30);
                        setAnim(3);
                    } else {
                        return;
                    }
                }
            case 3:
                triggerNearby();
                if (isBlocked) {
                    updatePhysics(true);
                    this.accelY = 0;
                    this.velY = 0;
                    return;
                }
                // State 3 reapplies gravity when support is lost but stays in state 3.
                this.accelY = 2304;
                return;
            default:
                return;
        }
    }

    /**
     * The mode comes from GameCore.actorTypes[params[0]] being 38, or from params[0] itself being
     * 5; any other value does nothing.
     */
    private void updateSpecialAction() {
        if (GameCore.actorTypes[this.params[0]] == 38) {
            switch (this.state) {
                case 19:
                case 21:
                case 23:
                case 32:
                case 35:
                case 38:
                    if (Actor.rectsOverlap(this.bounds, GameCore.player.bounds)) {
                        // Bounces the player upward, with jumpBase plus 1152 as the new vertical
                        // speed, sends event 40, and moves this actor to its next state.
                        GameCore.player.velY = GameCore.jumpBase + 1152;
                        GameCore.player.handleEvent(40, 0, 0, this);
                        if (this.state != 39) {
                            setAnim(this.state + 1);
                        }
                    }
                    // States 32, 35 and 38 skip this check; the others also break when a kind 68
                    // child of any actor overlaps them, which breaks that child, spawns effect 8
                    // and switches its parent to 10.
                    if (this.state != 32 && this.state != 35 && this.state != 38) {
                        for (int i = 0; i < GameCore.actorCount; i++) {
                            Actor b = GameCore.actors[i];
                            if (b != null && b.child != null && b.child.kind == 68 && !(b.child.bounds == null || this.bounds == null || !Actor.rectsOverlap(this.bounds, b.child.bounds))) {
                                if (this.state != 39) {
                                    setAnim(this.state + 1);
                                }
                                b.child.setAnim(2);
                                spawnAt(8, b.child.posX, b.child.posY);
                                b.setAnim(10);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 20:
                case 22:
                case 24:
                case 33:
                case 36:
                case 39:
                    if (isLastFrame()) {
                        GameCore.removeActor(this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (this.params[0] == 5) {
            switch (this.state) {
                case 12:
                    // Works like the hook in runStateMachine but does not require the player to be
                    // grounded; the hook is released only if this actor holds it.
                    if (this.params[1] == 1) {
                        if (Player.grabTarget == null && Actor.rectsOverlap(this.bounds, GameCore.player.bounds)) {
                            GameCore.player.subState |= 8;
                            Player.hookTarget = this;
                            GameCore.player.delay = this.delay - 1;
                            return;
                        } else if (Player.hookTarget == this) {
                            GameCore.player.subState &= -9;
                            Player.hookTarget = null;
                            GameCore.player.delay = 100;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 28:
                    // The sign gives the player's side: a negative value means the player is left
                    // of this actor's centre.
                    int vec = GameCore.player.posX - ((this.bounds[0] + this.bounds[2]) >> 1);
                    if (Actor.rectsOverlap(this.hitBox, GameCore.player.bounds) && !isTriggered()) {
                        // The player's attachment is replaced with a new state 71 child only when
                        // it is missing or in another state.
                        if (GameCore.player.attachment == null || GameCore.player.attachment.state != 71) {
                            GameCore.player.releaseChild();
                            GameCore.player.ensureChild(71, this.posX, this.posY);
                        }
                        if (vec < 0) {
                            // A player on the left gets the attachment near the right screen edge,
                            // 20 units inside; cameraX 1000 gives 1780, and otherwise it goes to
                            // cameraX plus 20.
                            GameCore.player.attachment.posX = (GameCore.cameraX + 800) - 20;
                        } else {
                            GameCore.player.attachment.posX = GameCore.cameraX + 20;
                        }
                        GameCore.player.attachment.posY = this.posY;
                        return;
                    } else if (Actor.rectsOverlap(this.bounds, GameCore.player.bounds)) {
                        GameCore.player.setAnim(309);
                        GameCore.player.waitTimer = 5;
                        if (vec < 0) {
                            GameCore.player.velX = -2560;
                            GameCore.player.facingLeft = false;
                        } else {
                            GameCore.player.velX = 2560;
                            GameCore.player.facingLeft = true;
                        }
                        Player.carriedObject = null;
                        return;
                    } else {
                        GameCore.player.releaseChild();
                        return;
                    }
                default:
                    return;
            }
        } else {
            return;
        }
    }

    private void updateChase2() {
        if (this.params[0] != 0 && this.params[0] != 2 && this.subState != 1 && (this.state == 7 || this.state == 6) && GameCore.player.owner == this) {
            if (this.owner == null) {
                for (int i = 0; i < GameCore.actorCount; i++) {
                    if (GameCore.actors[i].kind == 11 && !GameCore.actors[i].isBehind(GameCore.player) && GameCore.actors[i].bounds[3] > GameCore.player.owner.bounds[1] && GameCore.actors[i].bounds[1] < GameCore.player.owner.bounds[3] && ((GameCore.actors[i].posX - this.bounds[2] < 60 && GameCore.actors[i].bounds[0] > this.bounds[2]) || (this.bounds[0] - GameCore.actors[i].posX < 60 && GameCore.actors[i].bounds[2] < this.bounds[0]))) {
                        this.owner = GameCore.actors[i];
                        spawnCompanion(this.posX + 93, this.posY - 172);
                        moveCompanion(this.posX + 93, this.posY - 172);
                        return;
                    }
                }
            }
            // Drop the partner once it is too far away or overlapping
            if (this.owner != null && ((this.owner.posX - this.bounds[2] > 60 && this.owner.bounds[0] > this.bounds[2]) || ((this.bounds[0] - this.owner.posX > 60 && this.owner.bounds[2] < this.bounds[0]) || Actor.rectsOverlap(this.bounds, this.owner.bounds)))) {
                this.owner = null;
                releaseChild();
            }
        }
    }
}
