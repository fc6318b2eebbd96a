/*
 * Per-frame update logic for game actors. One actor type runs a large state machine keyed on its
 * animation state, and a dispatcher runs the kind-specific update for other kinds. Two movement
 * routines are included: one follows a chain of waypoint entities, the other steers toward a
 * target point. Actors share static state (gameMode, cooldowns, cachedMenu, attackDone) and read
 * and write the GameEngine player and companion directly. Most transitions happen once
 * isLastFrame() reports the current animation is done, and setAnim then picks the next state.
 * Velocities are written as position differences shifted left by 8.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public int uid;
    public int posX;
    public int posY;
    public int kind;
    public Actor attachment;
    public int accelX;
    public int accelY;
    public boolean facingLeft;
    public int flags;
    public int frameIndex;
    public Animator sprite;
    public int health;
    public int delay;
    /**
     * Both start at -1, so an actor has no state until its first setAnim or startState.
     */
    public int prevState = -1;
    public int state = -1;
    public int timer;
    public int[] bounds;
    public int[] hitBox;
    public Actor child;
    /**
     * Static and shared by every actor. Together with isAutoRepeat, it makes updateBehavior3
     * return early unless isFastForward() is true.
     */
    public static boolean hasLastUnit = false;
    public int velX;
    public int velY;
    public int targetX = 0;
    public int targetY = 0;
    public boolean facingUp = true;
    public int phase;
    public int frameTick;
    /**
     * Per-actor configuration; each routine reads its own slots. In updatePathed, params[1..4] are
     * waypoint ids, [5] the owner id, [6] the wait reload, [7] the activation offset, [10..12]
     * ring settings and [13] a countdown. In updateChasing, [2], [5..8], [10] and [12] play
     * similar roles.
     */
    public int[] params;
    public int animationTick = 0;
    public int animationPhase = 0;
    public int baseValue;
    public int angleIndex;
    public boolean activated = false;
    public boolean arrived;
    public boolean isSelectable;
    public boolean attached;
    public int age;
    public boolean grounded;
    /**
     * Waypoint entity that updatePathed is currently moving toward; null once every waypoint has
     * been visited.
     */
    public Entity nextNode;
    public int waitTimer;
    /**
     * Entity carried with this actor. Its speed and timer fields are reused to hold its x and y
     * offset from this actor, captured once when it is first found.
     */
    public Entity owner3;
    /**
     * Compared with the next waypoint's coordinates to detect arrival and to size the last
     * movement step.
     */
    int anchorX2;
    int anchorY2;
    public static Graphics graphics;
    public static int gameMode;
    private static int cacheMisses;
    /**
     * When non-null, it gets flags 0x80 and 0x20 whenever states 4, 5 or 40 hit the map edge, and
     * again when state 4 ends.
     */
    private static Actor cachedMenu;
    /**
     * Set when key 16388 is held during the grab state 7. It picks the release outcome at phases 7
     * and 9 and is cleared whenever a grab or dash ends.
     */
    private static boolean attackDone;
    /**
     * Static counters shared by all actors. Index 4 counts frames spent in states 0/36 and 20;
     * indices 1 and 3 are zeroed on entering states 7 and 14.
     */
    private static int[] cooldowns;
    public static boolean isAutoRepeat;

    /**
     * Marks itself as GameEngine.lastActor and sets flag 0x10. In gameMode 2 it stops there.
     * Otherwise it runs combat, stats, rage, player collision and the state timer, then clamps the
     * moving states to the map edges, then runs the per-state logic. The edge block can return
     * early, which skips the switch for that frame.
     */
    private void updateState2() {
        GameEngine.lastActor = this;
        flags |= 0x10;

        if (gameMode == 2)
            return;
        updateCombat();
        countStats();
        updateRage();
        // Player collision is not resolved in these states, which either move the actor by a set
        // velocity or hold the player.
        if (state != 2 && state != 38 && state != 4 && state != 5
                && state != 40 && state != 13 &&
                state != 26 && state != 17 && state != 8 && state != 39)
            resolvePlayerCollision();
        updateStateTimer();

        // && binds tighter than ||, so state 21 qualifies only once its animation has finished.
        // The other listed states qualify every frame.
        if ((state == 8 || state == 39 || state == 20 || state == 21 && isLastFrame()
                || state == 5 || state == 40 || state == 4)) {
            updatePhysics(true);
            updateBounds();

            int left = GameEngine.mapLeft;
            int right = GameEngine.mapRight;

            // States 5, 4 and 40 use the wider mapBounds[0] and mapBounds[2] in place of mapLeft
            // and mapRight.
            if (state == 5 || state == 4 || state == 40) {
                left = GameEngine.mapBounds[0];
                right = GameEngine.mapBounds[2];
            }

            // bounds[0] and bounds[2] are the left and right edges. The snap side is chosen by
            // facing, not by which edge crossed. For example, if the actor is not facing left with
            // posX 100, bounds[0] 80 and left 90, then posX becomes 20 + 90 = 110, which puts the
            // left edge on 90.
            if (bounds[0] <= left || bounds[2] >= right) {
                if (!facingLeft)
                    posX = (posX - bounds[0]) + left;
                else
                    posX = right + (posX - bounds[2]);

                // States 5/4/40 only stop and flag cachedMenu, then continue into the switch.
                // Other states are forced into 38 (gameMode 3) or 2 and reset the trail, and the
                // return skips this frame's switch.
                if (state == 5 || state == 4 || state == 40) {
                    velX = velY = 0;
                    if (cachedMenu != null) {
                        cachedMenu.flags |= 128;
                        cachedMenu.flags |= 32;
                    }
                } else {
                    velX = velY = 0;
                    if (gameMode == 3)
                        setAnim(38);
                    else
                        setAnim(2);
                    initTrail(true, 0);
                    return;
                }
            }
        }

        switch (state) {
        // Idle states. The shared cooldowns[4] rises every frame. From 16 on, gameMode 3 enters
        // state 41 and other modes call handleTile.
        case 0:
        case 36:
            ensureGhost();
            releaseBodyParts();
            faceTarget();
            cooldowns[4]++;
            if (cooldowns[4] >= 16)
                if (gameMode == 3)
                    setAnim(41);
                else
                    handleTile();
            return;

        case 17:
            // Fires once, on the third-to-last frame; a 10-frame animation triggers at phase 7.
            // The player is frozen, placed on this actor's Y, put in state 370, and effect 11
            // spawns at the player.
            if (phase == sprite.frameCount(state) - 3) {
                GameEngine.player.velX = GameEngine.player.velY = 0;
                GameEngine.player.accelY = GameEngine.player.accelX = 0;
                GameEngine.player.posY = posY;
                GameEngine.player.setAnim(370);
                spawnEffect(11, GameEngine.player.posX, GameEngine.player.posY, 99);
            }
            // When the animation ends, flag 0x40 is set and the state itself is left unchanged.
            if (isLastFrame())
                flags |= 0x40;
            return;

        case 21:
            // A player hitBox whose left equals its right counts as inactive. Only an active
            // hitbox that overlaps this actor while the player attacks, and is not already in
            // state 8, forces the player into state 8 and flags the companion with 0x80. States
            // 14/35 and 6 repeat the same check.
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.companion.flags |= 0x80;
            }
            if (isLastFrame()) {
                faceTarget();
                if (isLastFrame())
                    handleTile();
            }
            return;

        case 14:
        case 35:
            faceTarget();
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.companion.flags |= 0x80;
            }
            // gameMode 3 spawns three impacts per frame and other modes spawn one, all only while
            // this actor's own hitBox is active.
            int count = gameMode == 3 ? 3 : 1;
            if (hitBox[0] != hitBox[2]) {
                for (int j = 0; j < count; j++) {
                    int y = GameEngine.player.posY;
                    if (!GameEngine.player.grounded) {
                        // step down in half-tile increments until a stopping tile is reached
                        do {
                            // Tile coordinates are pixel positions divided by 30. The walk stops
                            // on tiles 3, 5 or 12 and above, so an airborne player's impact lands
                            // on the ground below them.
                            int tile = getTileAt(GameEngine.player.posX / 30, y / 30);
                            if (tile >= 12 || tile == 5 || tile == 3)
                                break;
                            y += 15;
                        } while (true);
                    }
                    int x = GameEngine.player.posX;
                    if (count == 3)
                        x = GameEngine.player.posX + (j - 1) * 150;
                    spawnImpact(hitBox[0], hitBox[1], x, y, 61, 81, 8,
                            GameEngine.player.delay + 1);
                    spawnEffect(9, x, y, delay);
                }

            }
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        // Grab sequence. Phases 0-6 lock player input, pin the player in state 1 facing the
        // opposite way to this actor, and flag the companion. Holding key 16388 sets attackDone,
        // which stops the per-frame spawn and releases the child.
        case 7:
            velX = velY = 0;
            if (phase <= 6) {
                Player.inputLocked = true;
                GameEngine.player.setAnim(1);
                GameEngine.player.velX = GameEngine.player.velY = 0;
                GameEngine.companion.flags |= 0x80;
                if (facingLeft)
                    GameEngine.player.facingLeft = false;
                else
                    GameEngine.player.facingLeft = true;
                if (GameEngine.isKeyHeld(16388))
                    attackDone = true;
                if (!attackDone) {
                    // While the grab holds, an actor of kind 21 spawns 90 above the player, and
                    // any attachment is kept 150 above the player.
                    spawnActor(21, GameEngine.player.posX, GameEngine.player.posY - 90);
                    if (attachment != null) {
                        attachment.posX = GameEngine.player.posX;
                        attachment.posY = GameEngine.player.posY - 150;
                    }
                } else {
                    releaseChild();
                }
            } else {
                Player.inputLocked = false;
                // Phase 7 releases the player. After a break-out the player enters state 10 and is
                // knocked at ±6144; otherwise handleEvent(4) is sent with this actor as the
                // source.
                if (phase == 7) {
                    setAngleTimeScale(4);
                    GameEngine.resetCamera();
                    launchProjectile();
                    if (attackDone) {
                        GameEngine.player.setAnim(10);
                        GameEngine.player.velX = GameEngine.player.facingLeft ? 6144 : -6144;
                    } else {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                    }
                    releaseChild();
                    GameEngine.playSound(16);
                }
                // At phase 9, after a break-out, gameMode 3 enters state 3 with hit effect 0; in
                // every mode, attackDone and the player state are cleared.
                if (phase == 9) {
                    resetTurnState();
                    if (attackDone) {
                        velX = velY = 0;
                        if (gameMode == 3) {
                            faceTarget();
                            velX = velY = 0;
                            setAnim(3);
                            spawnHitEffect(0, posX, posY, delay + 1);
                        }
                        attackDone = false;
                        GameEngine.clearPlayerState();
                    }
                }
            }
            // Reaching the last frame always ends the grab, even if phase 9 was never reached.
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
                attackDone = false;
                GameEngine.clearPlayerState();
            }
            return;

        case 5:
        case 40:
            // Dash speed is 3840, positive when facing left. The edge clamp above stops this dash
            // early.
            velX = 3840;
            if (!facingLeft)
                velX = -3840;
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                faceTarget();
                // When the dash ends, the actor moves on to the grab state 7 only if the player is
                // in one of these states, canAdvance() holds, and the player is not in 9 or 375.
                // Otherwise it goes idle.
                if (GameEngine.player.state == 0 || GameEngine.player.state == 1
                        || GameEngine.player.state == 7 || GameEngine.player.state == 12
                        || Player.isAttackState() || GameEngine.player.state == 79
                        || GameEngine.player.state == 32 || GameEngine.player.state == 6) {
                    if (canAdvance() && GameEngine.player.state != 9 && GameEngine.player.state != 375) {
                        setAnim(7);
                        cooldowns[1] = 0;
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
                attackDone = false;
            }
            return;

        case 2:
        case 38:
            if (state == 2 || state == 38) {
                // 0x1400 is 5120; here the sign is negative when facing left. The end-of-move
                // logic below matches states 5/40.
                velX = 0x1400;
                if (facingLeft)
                    velX = -5120;
            }
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                faceTarget();
                if (GameEngine.player.state == 0 || GameEngine.player.state == 1
                        || GameEngine.player.state == 7 || GameEngine.player.state == 12
                        || Player.isAttackState() || GameEngine.player.state == 79
                        || GameEngine.player.state == 32 || GameEngine.player.state == 6) {
                    if (canAdvance() && GameEngine.player.state != 9 && GameEngine.player.state != 375) {
                        setAnim(7);
                        cooldowns[1] = 0;
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
                attackDone = false;
            }
            return;

        case 15:
        // States 15 and 16 first stop movement, then share state 6's hit check and
        // end-of-animation return to idle.
        case 16:
            velX = velY = 0;
            // fall through
        case 6:
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.companion.flags |= 0x80;
            }
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        case 9:
        case 37:
            faceTarget();
            // Walks at 0x600 (1536) each frame until within 150 of the player, then stops and goes
            // idle.
            velX = 0x600;
            if (facingLeft)
                velX = -1536;
            if (Math.abs(GameEngine.player.posX - posX) < 150) {
                velX = velY = 0;
                setAnim(0);
            }
            if (isLastFrame()) {
                faceTarget();
                handleTile();
            }
            return;

        case 8:
        case 39:
            faceTarget();
            // Moves at 1024, positive when facing left, and goes idle once more than 90 away from
            // the player.
            velX = 1024;
            if (!facingLeft)
                velX = -1024;
            if (Math.abs(GameEngine.player.posX - posX) > 90) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        case 13:
            // Only sets velocity, 0x500 (1280). This routine gives state 13 no exit.
            velX = 0x500;
            if (facingLeft)
                velX = -1280;
            return;

        case 33:
            if (isLastFrame()) {
                // When the animation ends, the actor enters state 14 and cooldowns[3] is reset.
                setAnim(14);
                cooldowns[3] = 0;
            }
            return;

        case 3:
            // When the wind-up ends, the actor enters the charge state 4 with hit effect 1 and a
            // fresh trail.
            if (isLastFrame()) {
                faceTarget();
                velX = velY = 0;
                setAnim(4);
                spawnHitEffect(1, posX, posY, 300);
                initTrail(true, 0);
            }
            return;

        case 4:
            // Charges at 2560 until its bounds touch the player's bounds, then switches to state 6
            // with hit effect 2.
            velX = 2560;
            if (facingLeft)
                velX = -2560;
            if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                velX = velY = 0;
                setAnim(6);
                spawnHitEffect(2, posX, posY, 300);
            }
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                setAnim(0);
                if (cachedMenu != null) {
                    cachedMenu.flags |= 0x80;
                    cachedMenu.flags |= 0x20;
                }
            }
            return;

        case 20:
            velX = 0x400;
            // cooldowns[4] is shared with the idle states, so time spent here also counts toward
            // their 16-frame limit.
            cooldowns[4]++;
            if (!facingLeft)
                velX = -1024;
            if (isLastFrame())
                if (gameMode == 3) {
                    // In gameMode 3, state 28 follows only when cacheMisses equals 28.
                    if (cacheMisses == 28) {
                        velX = velY = 0;
                        setAnim(28);
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
            return;

        case 28:
            faceTarget();
            return;

        case 25:
            if (isLastFrame()) {
                if (GameEngine.companion != null)
                    GameEngine.companion.flags |= 0x80;
                velX = velY = 0;
                setAnim(26);
            }
            return;

        case 26:
            // Each frame keeps the companion flagged and spawns an actor of kind 80 at 172 above
            // this one.
            faceTarget();
            if (GameEngine.companion != null)
                GameEngine.companion.flags |= 0x80;
            spawnActor(80, posX, posY - 172);
            // Touching the player while key 65568 is held hands control to the actor whose id is
            // in params[1] (params[2] in gameMode 3), and only if that actor is of kind 5.
            if ((rectsOverlap(bounds, GameEngine.player.bounds) || rectsOverlap(bounds,
                    GameEngine.player.hitBox)) && GameEngine.isKeyHeld(65568)) {
                GameEngine.player.velX = GameEngine.player.velY = 0;
                releaseChild();
                int targetId = params[1];
                if (gameMode == 3)
                    targetId = params[2];
                Actor target = GameEngine.findActor(targetId);
                if (target != null && target.kind == 5) {
                    target.flags |= 0x10;
                    target.takeControl();
                }
            }
            if (isLastFrame()) {
                releaseChild();
                setAnim(27);
            }
            return;

        case 27:
            if (isLastFrame()) {
                // Restores 160 health when the animation ends.
                health += 160;
                setAnim(0);
            }
            return;

        case 41:
            if (isLastFrame())
                handleTile();
            return;
        }
    }

    /**
     * Common per-frame update for kinds 11, 17, 23, 47, 50 and 73, followed by the kind-specific
     * handler.
     */
    private void updateBehavior3() {
        // facingUp follows the sign of velY; a zero velY keeps the last value.
        if (velY > 0)
            facingUp = false;
        else if (velY < 0)
            facingUp = true;
        if (hasLastUnit && isAutoRepeat && !isFastForward())
            return;
        if (!idleIfDone())
            updateBounds();

        boolean flag = false;
        // && binds tighter than ||. So state 0 qualifies only when prevState is not 25 or 184, and
        // state 85 only when health is zero or below.
        if (state == 21 || state == 0 && prevState != 25 && prevState != 184 ||
                state == 135 || state == 20 || state == 69 || state == 106 ||
                state == 107 || state == 164 || state == 168 || state == 94 ||
                state == 117 || state == 78 || state == 184 || state == 85 &&
                health <= 0)
            flag = true;
        // Runs once per entry: on the first tick of frame 1. It returns the player to state 0
        // after player states 175 or 24, and for state 20 only if the player is not in 157. Sound
        // 24 plays whenever the block runs.
        if (flag && canAdvance() && phase == 1 && frameTick == 0) {
            if (state == 20) {
                if (GameEngine.player.state != 157 && (prevState == 175 || prevState == 24)) {
                    GameEngine.player.startState(0);
                    timer = 0;
                }
            } else if (prevState == 175 || prevState == 24) {
                GameEngine.player.startState(0);
                timer = 0;
            }
            GameEngine.playSound(24);
        }
        // The first actor the player stands above claims pickupTarget, and only that same actor
        // clears it when the player leaves.
        if (isPlayerAbove() && Player.pickupTarget == null)
            Player.pickupTarget = this;
        else if (!isPlayerAbove() && Player.pickupTarget == this)
            Player.pickupTarget = null;
        switch (kind) {
        case 17:
            updateState3();
            break;
        case 23:
            onReset();
            break;
        case 47:
            updateSecondaryState();
            break;
        case 50:
            updateAttackState();
            break;
        case 73:
            updateBehavior2();
            break;
        case 11:
            updateState();
            break;
        }
        // Runs after every kind's handler, so a death in this frame already releases the linked
        // actor.
        releaseLinkedTarget();
    }

    private void releaseLinkedTarget() {
        // params[21] holds a linked actor id. On death, that actor is moved to this position and
        // flag 0x20 is cleared. The slot is then set to -1 so this happens once.
        if ((kind == 11 || kind == 17 || kind == 73) && health <= 0 && params[21] != -1) {
            Actor actor = GameEngine.findActor(params[21]);
            if (actor != null) {
                actor.posX = posX;
                actor.posY = posY;
                actor.flags &= 0xffffffdf;
            }
            params[21] = -1;
        }
    }

    private void tickRepeat() {
        // Runs on the first tick of the last frame, so once per animation loop. Flag 0x40 stays
        // set until the burst is done.
        if (isLastFrame() && frameTick == 0) {
            flags |= 0x40;
            if (--angleIndex <= 0) {
                angleIndex = params[12];
                // Every params[12] loops, ring params[10] spawns, with a true second argument once
                // baseValue has dropped below params[11]. For example, with both set to 3, the
                // first ring gets false and the next two get true. baseValue then reaches 0 and
                // 0x40 is cleared.
                spawnRing(params[10], baseValue < params[11]);
                baseValue--;
                if (baseValue <= 0)
                    flags &= 0xffffffbf;
            }
        }
    }

    private void collectPickups() {
        for (int i = 0; i < 4; i++) {
            // Slots params[1..4] hold entity ids. Each one found is overwritten with the value of
            // Entity.nextId read before spawning, and animationPhase counts them. updatePathed
            // uses that count as its number of waypoints.
            Entity entity = Entity.findById(params[1 + i]);
            if (entity != null) {
                params[1 + i] = Entity.nextId;
                Entity.spawn(entity, this);
                animationPhase++;
            }
        }

    }

    /**
     * Static pass over GameEngine.actors up to actorCount. Kinds 54 and 30 collect their entities
     * unless params[0] is 3, in which case only the uid is logged.
     */
    public static void updateObjects() {
        for (int i = 0; i < GameEngine.actorCount; i++) {
            Actor actor = GameEngine.actors[i];
            if (actor != null && (actor.kind == 54 || actor.kind == 30)) {
                if (actor.params != null && actor.params[0] == 3) {
                    MathUtil.log("...." + actor.uid);
                } else {
                    actor.collectPickups();
                }
            }
            // A kind 15 actor in state 10 holds a partner id in params[0]. After age 20, both
            // sides clear the link so computeSlope stops running.
            if (actor != null && actor.kind == 15 && actor.state == 10 && actor.params[0] != -1) {
                actor.computeSlope();
                if (actor.age >= 20) {
                    Actor actor2 = GameEngine.findActor(actor.params[0]);
                    if (actor2 != null)
                        actor2.params[0] = -1;
                    actor.params[0] = -1;
                }
            }
        }

    }

    private void updatePathed() {
        // Activation latches once the actor is more than params[7] below cameraY.
        if (!activated)
            activated = posY > GameEngine.cameraY + params[7];
        int i;
        // i is 1 once every collected waypoint has been consumed.
        i = animationTick < animationPhase ? 0 : 1;
        if (activated && params[0] != 3 && i != 0 && !canAdvance()) {
            GameEngine.removeActor(this);
            return;
        }
        if (activated) {
            if (animationTick < animationPhase)
                nextNode = Entity.findById(params[1 + animationTick]);
            else
                nextNode = null;
        }
        // params[13] counts down every frame and must be negative before states 0-4 may fire.
        params[13]--;
        // The owner lookup repeats each frame until it succeeds. Its offset is then stored in
        // short fields, which limits each offset to the short range.
        if (owner3 == null) {
            owner3 = Entity.findById(params[5]);
            if (owner3 != null) {
                owner3.speed = (short) (owner3.x - posX);
                owner3.timer = (short) (owner3.y - posY);
            }
        }
        // A new leg starts only when the actor is neither moving nor waiting at a waypoint.
        // Velocity is aimed from the anchor to the node, scaled by 256, using the node's height.
        if (!isSelectable && !arrived && nextNode != null) {
            isSelectable = true;
            int deltaX = nextNode.x - anchorX2 << 8;
            int deltaY = nextNode.y - anchorY2 << 8;
            setVelocityTowards(anchorX2 << 8, anchorY2 << 8, nextNode.x << 8, nextNode.y << 8, nextNode.height << 8);
            velY += GameEngine.gravity;
            facingLeft = nextNode.x < anchorX2;
            if (child != null)
                child.setAnim(1);
        }
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (owner3 == null)
                faceTarget();
            else
                facingLeft = owner3.x < posX;
            // States 0 and 4 always face right, overriding the facing just computed.
            if (state == 4 || state == 0)
                facingLeft = false;
            // The post-decrement tests the old value. With waitTimer 2, the values 2, 1 and 0 fail
            // and -1 passes, so firing starts on the fourth frame. The timer is not decremented
            // when params[0] is 2.
            if (params[0] != 2 && waitTimer-- < 0 && params[13] < 0) {
                if (owner3 != null) {
                    if (canAdvance())
                        setFacingFramesHigh(owner3.x, owner3.y);
                } else
                if (isNearPlayer(800))
                    setFacingFramesHigh(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (owner3 == null)
                faceTarget();
            else
                facingLeft = owner3.x < posX;
            if (state == 5 || state == 9)
                facingLeft = false;
            tickRepeat();
            // Once the burst is over (0x40 clear) at the end of the animation, waitTimer,
            // angleIndex and baseValue are reloaded and the actor switches to its low facing
            // frame.
            if ((flags & 0x40) == 0 && isLastFrame()) {
                waitTimer = params[6];
                angleIndex = params[12];
                baseValue = params[11];
                if (owner3 != null)
                    setFacingFramesLow(owner3.x, owner3.y);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 10:
            velX = velY = 0;
            delay = -1;
            arrived = isSelectable = false;
            // 4 matches the four waypoint slots params[1..4], so no further legs start.
            animationTick = 4;
            if (isLastFrame())
                flags |= 0x40;
            // A non-persistent actor (params[0] not 3) is removed once it is 480 below cameraY.
            if (posY > GameEngine.cameraY + 480 && params[0] != 3) {
                GameEngine.removeActor(this);
                return;
            }
            break;
        }
        if (isSelectable) {
            // If the remaining distance is within one step, velocity is clamped to exactly that
            // distance. For example, 3 units left is 768, which replaces a velX of 1024.
            if (Math.abs(nextNode.x - anchorX2) << 8 <= Math.abs(velX))
                velX = nextNode.x - anchorX2 << 8;
            if (Math.abs(nextNode.y - anchorY2) << 8 <= Math.abs(velY))
                velY = GameEngine.gravity + (nextNode.y - anchorY2 << 8);
            // On arrival, the waypoint's flags become a dwell count in frameIndex.
            if (nextNode.x == anchorX2 && nextNode.y == anchorY2) {
                velX = velY = 0;
                isSelectable = false;
                frameIndex = nextNode.flags;
                arrived = true;
                if (child != null)
                    child.setAnim(0);
            }
            if (owner3 != null) {
                owner3.x = posX + owner3.speed;
                owner3.y = posY + owner3.timer;
            }
        }
        if (arrived) {
            // While dwelling, velY is held at gravity and the owner is kept at its offset. When
            // the count drops below zero, the next waypoint is chosen.
            if (--frameIndex < 0) {
                animationTick++;
                arrived = false;
            } else {
                velY = GameEngine.gravity;
                if (owner3 != null) {
                    owner3.x = posX + owner3.speed;
                    owner3.y = posY + owner3.timer;
                }
            }
        }
        updateFollower(true);
    }

    private void updateChasing() {
        // Activation latches once the actor is below cameraY; nothing runs before that.
        if (!activated)
            activated = posY > GameEngine.cameraY;
        if (!activated)
            return;
        if (!canAdvance() && posY > GameEngine.cameraY + 480) {
            GameEngine.removeActor(this);
            return;
        }
        // params[8] counts down every frame; firing in states 0-4 and 13-15 waits for it to go
        // negative.
        params[8]--;
        if (owner3 == null) {
            owner3 = Entity.findById(params[5]);
            if (owner3 != null) {
                owner3.speed = (short) (owner3.x - posX);
                owner3.timer = (short) (owner3.y - posY);
            }
        }
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (owner3 == null)
                faceTarget();
            else
                facingLeft = owner3.x < posX;
            if (state == 4 || state == 0)
                facingLeft = false;
            // Once both the wait and params[8] have expired, the actor fires at the owner, or at
            // the player if within 0x320 (800). Otherwise it steers toward the target whenever
            // needsSteering() holds.
            if (params[0] != 2) {
                if (waitTimer-- < 0) {
                    if (params[8] < 0) {
                        if (owner3 != null) {
                            if (canAdvance())
                                setFacingFramesHigh(owner3.x, owner3.y);
                        } else
                        if (isNearPlayer(0x320))
                            setFacingFramesHigh(GameEngine.player.posX,
                                    GameEngine.player.posY);
                    } else
                    if (needsSteering())
                        setStateFrame(targetX, targetY);
                } else
                if (needsSteering())
                    setStateFrame(targetX, targetY);
            }
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (owner3 == null)
                faceTarget();
            else
                facingLeft = owner3.x < posX;
            if (state == 5 || state == 9)
                facingLeft = false;
            // Bursts advance on the first tick of frame 3 rather than the last frame. The interval
            // comes from params[7] and the threshold from params[6].
            if (phase == 3 && frameTick == 0) {
                flags |= 0x40;
                if (--angleIndex <= 0) {
                    angleIndex = params[7];
                    spawnRing(params[5], baseValue < params[6]);
                    baseValue--;
                    if (baseValue <= 0)
                        flags &= 0xffffffbf;
                }
            }
            if ((flags & 0x40) == 0 && isLastFrame()) {
                waitTimer = params[2];
                angleIndex = params[7];
                baseValue = params[6];
                if (owner3 != null)
                    setFacingFramesLow(owner3.x, owner3.y);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 10:
            velX = velY = 0;
            delay = -1;
            if (isLastFrame())
                flags |= 0x40;
            if (posY > GameEngine.cameraY + 480)
                GameEngine.removeActor(this);
            break;

        case 13:
        case 14:
        case 15:
            facingLeft = targetX < posX;
            // At the target, or when attached, the actor stops and takes its low facing frame.
            // Otherwise it steers, and once both timers expire it fires and stops.
            if (!needsSteering() || attached) {
                velX = velY = 0;
                if (owner3 != null)
                    setFacingFramesLow(owner3.x, owner3.y);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            } else {
                steerToTarget();
                if (waitTimer-- < 0 && params[8] < 0) {
                    if (owner3 == null)
                        faceTarget();
                    else
                        facingLeft = owner3.x < posX;
                    if (owner3 != null) {
                        if (canAdvance())
                            setFacingFramesHigh(owner3.x, owner3.y);
                    } else
                    if (isNearPlayer(0x320))
                        setFacingFramesHigh(GameEngine.player.posX,
                                GameEngine.player.posY);
                    velX = velY = 0;
                }
            }
            break;
        }
    }

    /**
     * params[12] is the speed per frame, shifted left by 8. When the gap is smaller than the
     * speed, velocity is set to the exact gap. For example, speed 4 with a gap of 3 gives 768 in
     * place of 1024.
     */
    private void steerToTarget() {
        if (params[10] == 0)
            return;
        // params[10]: 1 steers horizontally, any other non-zero value vertically
        if (params[10] == 1) {
            if (targetX > posX)
                velX = params[12] << 8;
            else
                velX = -(params[12] << 8);
            if (Math.abs(targetX - posX) < params[12])
                velX = targetX - posX << 8;
        } else {
            if (targetY > posY)
                velY = params[12] << 8;
            else
                velY = -(params[12] << 8);
            if (Math.abs(targetY - posY) < params[12])
                velY = targetY - posY << 8;
        }
    }

    /**
     * True only if the actor is away from the target, steering is enabled in params[10], and the
     * actor is not attached.
     */
    private boolean needsSteering() {
        if ((targetX != posX || targetY != posY) && params[10] != 0 &&
                !attached)
            return true;
        else
            return false;
    }

}
