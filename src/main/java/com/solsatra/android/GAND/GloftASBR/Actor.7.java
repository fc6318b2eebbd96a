/*
 * Runs one tick of an enemy or object actor as a state machine keyed on `state`. `updateState`
 * returns early when `resumePending(2)` is true. Otherwise it clears per-tick velocities and
 * dispatches on `state`. Each case either returns, ending the tick, or breaks into a shared tail
 * that handles riding, falling off unsupported tiles and the chain of player-interaction checks.
 * Several static fields (`grabbing`, `grabber`, `grabbedUnit`, `activeSprite`) and `Game` and
 * `Player` statics are shared across actors. Positions are whole pixels mirrored in 8-bit fixed
 * point, and terrain is looked up on a 30-pixel tile grid.
 */
package com.solsatra.android.GAND.GloftASBR;

/**
 * Holds one actor's position, motion, animation state and links to other actors, all as public
 * mutable fields that the state machine and other classes write directly.
 */
public class Actor {
    public int posX;
    public int posY;
    /**
     * Fixed-point copy of posX with 8 fractional bits (posX << 8); code that moves the actor
     * directly must update both, as state 24 does for the player.
     */
    public int fixedX;
    public int fixedY;
    /**
     * Velocities appear to share the 1/256-pixel units of fixedX, since state 85 adds velX
     * straight into fixedX; 2048 is therefore 8 pixels per unit.
     */
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    /**
     * Rectangle read as [0] left, [1] top, [2] right and presumably [3] bottom; state 24 takes the
     * horizontal midpoint of [0] and [2] and the top edge [1].
     */
    public int[] bounds;
    public int health;
    public int uid;
    public int kind;
    public int delay;
    /**
     * Per-actor settings indexed by position: [0] selects the finisher variant, [2] holds the
     * start height of a fall with -1 meaning unset, [3], [5] and [6] feed isBlocked, and [14]
     * gates ledge grabbing.
     */
    public int[] params;
    public int flags;
    public boolean facingLeft;
    public Animator sprite;
    public int timer;
    /**
     * Starts at -1 so the first setAnim is never mistaken for a repeat of a real state.
     */
    public int state = -1;
    public int prevState = -1;
    public int animSpeed;
    public int subState;
    /**
     * Attack rectangle; when [0] equals [2] it has no width and is treated as inactive by the
     * checks in states 17 and 144.
     */
    public int[] hitBox;
    public int frameTick;
    public int phase;
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Set for an actor linked to another; state 138 tells the owner to change animation and then
     * clears the link.
     */
    public Actor owner;
    /**
     * When this is an actor of kind 51 with nonzero velX, the actor copies that velocity so it is
     * carried along.
     */
    public Actor owner2;
    public boolean armed = false;
    private boolean blocked = false;
    /**
     * Tile codes sampled to the left and right of this actor when state 24 drops the player off
     * beside it.
     */
    public int cornerTypeA;
    public int cornerTypeB;
    public boolean grounded;
    public int waitTimer;
    public Actor attachedObject;
    /**
     * Indexed by Game.difficulty; half of the entry is the health threshold below which a
     * params[0] == 0 actor becomes eligible for the finishing sequence.
     */
    public static final int[] animDelayTable;

    public static GraphicsContext graphics;
    /**
     * Set to the actor that has caught the player in state 174 and cleared in state 175 when the
     * hold ends either way.
     */
    public static Actor grabbing;
    /**
     * Set to the actor running state 5 and cleared when an actor falls, lands or is killed by the
     * nearby-hazard check.
     */
    public static Actor grabber;
    /**
     * Cleared when the actor it points to finishes its death animation, so it never outlives that
     * actor's removal path.
     */
    public static Actor grabbedUnit;
    /**
     * Set when a finisher becomes available in state 12 and cleared on capture or death, so at
     * most one actor at a time holds it.
     */
    public static Actor activeSprite;

    /**
     * Advances this actor by one frame. After the early-out and velocity reset, the switch handles
     * the current state; returning cases skip the shared tail, while breaking cases continue to
     * ride, fall and player-interaction processing, gated by the allowAttack, allowMove and
     * allowHitCheck flags set per state.
     */
    private void updateState() {
        // Non-special actors inside Game.safeRect are placed via Game.placeOn; otherwise, if this
        // actor was the last one hit, Game.refresh is called instead.
        if (!isSpecialItem() && rectsOverlap(this.bounds, Game.safeRect)) {
            Game.placeOn(this, 0, this.bounds);
        } else if (Game.lastHit != null && Game.lastHit.uid == this.uid) {
            Game.refresh();
        }
        // When resumePending(2) is true, the whole tick is skipped and no velocity, state or
        // position changes happen.
        if (!resumePending(2)) {
            // Horizontal velocity is zeroed every tick except in the listed states, so any other
            // state that moves must set velX again each tick, as cases 1, 4 and 23 do.
            if (this.state != 85 && this.state != 6 && this.state != 6 && this.state != 180 && this.state != 181 && this.state != 182 && this.state != 183 && this.state != 184) {
                this.velX = 0;
            }
            // Only the tunnel states 180 to 184 keep vertical velocity from the previous tick.
            if (this.state != 180 && this.state != 181 && this.state != 182 && this.state != 183 && this.state != 184) {
                this.velY = 0;
            }
            // Runs before the switch, so an actor with no health is sent to animation 0 and its
            // death handling in case 0 applies on this tick; state 184 is exempt so a landing in
            // progress is not interrupted.
            if (this.health <= 0 && !isSpecialItem() && this.state != 184) {
                setAnim(0);
            }
            // gates for the attack, movement and hit checks run after the state update
            boolean allowAttack = !isBehind(Game.player);
            // Attack and move start with the same value; each state below may override one or both
            // before the shared tail reads them.
            boolean allowMove = allowAttack;
            boolean allowHitCheck = true;
            // animSpeed is recomputed from classifyContact every tick except in state 24; the tail
            // later requires it to be nonzero before signalling the player from behind.
            if (this.state != 24) {
                this.animSpeed = classifyContact();
            }
            if (this.params[7] != -1 && this.state != 92) {
            }
            // Hitboxes are refreshed before the switch so the overlap tests inside each state use
            // this tick's rectangles.
            updateHitboxes();
            switch (this.state) {
                case 0:
                case 106:
                case 107:
                case 135:
                    // Actors with uid 5000 or above are removed as soon as the animation ends,
                    // skipping the rest of the death sequence.
                    if (this.uid >= 5000) {
                        if (isLastFrame()) {
                            Game.remove(this);
                            return;
                        }
                    }
                    updatePhysics(true);
                    // Clears any child first, then marks flag bit 512 and drops the attached
                    // object so a dying actor holds nothing.
                    releaseChild();
                    this.flags |= 512;
                    if (this.attachedObject != null) {
                        this.attachedObject = null;
                    }
                    this.velX = 0;
                    this.velY = 0;
                    // While dying on a kind-51 carrier, the actor keeps moving with it even though
                    // velX was just zeroed.
                    if (this.owner2 != null && this.owner2.kind == 51) {
                        if (this.owner2.velX != 0) {
                            this.velX = this.owner2.velX;
                        }
                    }
                    this.subState = 2;
                    // True when phase is 1, 5 or 7, so the effect is spawned on those frames of
                    // animation 106; the second spawn needs Game.sfxOn.
                    if (this.state == 106 && !((this.phase != 1 && this.phase != 5) && this.phase != 7)) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (Game.sfxOn) {
                            spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        }
                    }
                    if (this.state == 107 && (this.phase == 2 || this.phase == 5)) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (Game.sfxOn) {
                            spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        }
                    }
                    // On the final frame, health is forced to zero and every static or Player
                    // reference to this actor is cleared before it leaves, so no other code keeps
                    // pointing at it.
                    if (isLastFrame()) {
                        if (this.health > 0) {
                            this.health = 0;
                        }
                        if (activeSprite != null) {
                            if (activeSprite == this) {
                                activeSprite = null;
                            }
                        }
                        if (grabbedUnit != null) {
                            if (grabbedUnit == this) {
                                grabbedUnit = null;
                            }
                        }
                        if (Player.bridgeObject != null) {
                            if (Player.bridgeObject == this) {
                                Player.bridgeObject = null;
                            }
                        }
                        // The condition is true for states 106, 107 and 135; those end by setting
                        // flags 32 and 64 and clearing 16, while a plain state 0 instead moves on
                        // to animation 139 and reports the event.
                        if (!(this.state != 106 && this.state != 107) || this.state == 135) {
                            this.flags &= -17;
                            this.flags |= 32;
                            this.flags |= 64;
                            if (Game.sfxOn) {
                                // The effect is placed 18 pixels to one side: posX + 18 when
                                // facing left, posX - 18 otherwise, with a delay one below the
                                // actor's.
                                spawnActor(8, 69, 2, this.facingLeft, this.facingLeft ? this.posX + 18 : this.posX - 18, this.posY, this.delay - 1);
                                return;
                            }
                            return;
                        }
                        setAnim(139);
                        Game.notifyEvent(0, this.uid);
                        return;
                    } else {
                        return;
                    }
                case 1:
                    // Direction is picked only while subState is 0. With the player to the right,
                    // player.posX - posX is positive, facingLeft becomes true and velX becomes
                    // +2048, 8 pixels per unit towards the player.
                    if (this.subState == 0) {
                        this.facingLeft = Game.player.posX - this.posX > 0;
                    }
                    this.velX = this.facingLeft ? 2048 : -2048;
                    if (isLastFrame()) {
                        setAnim(25);
                        return;
                    }
                    return;
                case 2:
                case 3:
                case 92:
                    if (this.params[7] != -1 && this.state != 92) {
                    }
                    // Entering state 3 arms the actor and starts a slow 512 walk with a 20-tick
                    // patience counter.
                    if (this.state == 3) {
                        this.armed = true;
                        this.velX = this.facingLeft ? -512 : 512;
                        this.waitTimer = 20;
                    }
                    // While armed and blocked with no carrier link, the actor idles in animation
                    // 2, counting waitTimer down; after it reaches 0 the counter resets to 20, the
                    // actor re-arms with animation 3 and turns round.
                    if (this.armed && isBlocked(this.params[3], this.params[5], this.params[6]) && !hasCarrierLink()) {
                        setAnim(2);
                        if (this.waitTimer > 0) {
                            this.waitTimer--;
                        } else {
                            this.waitTimer = 20;
                            setAnim(3);
                            this.facingLeft = !this.facingLeft;
                        }
                    }
                    // tryInteract runs only when not blocked; a blocked actor instead loses the
                    // move gate for this tick.
                    if (!this.blocked) {
                        if (tryInteract(Game.player)) {
                            this.subState = 1;
                        }
                    } else {
                        allowMove = false;
                    }
                    // tryGrabLedge is only called when params[14] is 1, 6 or 7; the hit check is
                    // disabled only when that call returns true.
                    allowHitCheck = (this.params[14] != 1 && this.params[14] != 6 && this.params[14] != 7) || !tryGrabLedge();
                    tryCatchItem();
                    allowAttack = true;
                    break;
                case 4:
                case 22:
                    faceTarget();
                    // Once ground lies ahead, the chase ends: the camera timer resets and the
                    // actor returns to animation 3 if armed or 2 otherwise, skipping the tail.
                    if (hasGroundAhead()) {
                        Game.cameraTimer = 0;
                        this.subState = 0;
                        if (this.armed) {
                            setAnim(3);
                            return;
                        } else {
                            setAnim(2);
                            return;
                        }
                    }
                    updatePhysics(true);
                    // State 4 chases at 2048, four times the 512 used by state 22.
                    if (this.state == 4) {
                        this.velX = this.facingLeft ? -2048 : 2048;
                    } else {
                        this.velX = this.facingLeft ? -512 : 512;
                    }
                    // Drag continues unless the player's bounds touch this actor and no owner is
                    // set; on contact the actor switches to animation 23 with a 3-tick wait.
                    if (!rectsOverlap(Game.player.bounds, this.bounds) || this.owner != null) {
                        updateDrag();
                    } else {
                        this.waitTimer = 3;
                        setAnim(23);
                    }
                    allowAttack = false;
                    allowMove = true;
                    break;
                case 5:
                    grabber = this;
                    // At the end of the grab animation the actor moves to animation 4 only when
                    // targetX is nonzero, then releases its child and resumes dragging with
                    // waitTimer cleared.
                    if (isLastFrame()) {
                        if (this.targetX != 0) {
                            setAnim(4);
                        }
                        releaseChild();
                        this.waitTimer = 0;
                        updateDrag();
                    }
                    allowMove = true;
                    break;
                case 6:
                    faceTarget();
                    releaseChild();
                    updatePhysics(true);
                    // Horizontal motion stops when canStepOnEdge or facingBlocked reports an
                    // obstacle; otherwise a 1280 acceleration is applied in the facing direction.
                    if (canStepOnEdge() || facingBlocked()) {
                        this.velX = 0;
                    }
                    if (this.velX != 0) {
                        if (this.facingLeft) {
                            this.accelX = -1280;
                        } else {
                            this.accelX = 1280;
                        }
                    }
                    // The impact effects fire on phase 1 only, and the sound effect also needs
                    // Game.sfxOn.
                    if (this.phase == 1) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (Game.sfxOn) {
                            spawnActor(8, 69, 0, this.facingLeft, this.posX, this.posY - 40, 300);
                        }
                    }
                    this.subState = 1;
                    if (isLastFrame()) {
                        setAnim(23);
                        return;
                    }
                    return;
                case 11:
                    faceTarget();
                    if (isLastFrame()) {
                        releaseChild();
                        setAnim(12);
                    }
                    allowMove = true;
                    break;
                case 12:
                    // The finisher is triggered when the player overlaps this actor's hitbox from
                    // behind while in state 6; the player is sent event 34 and this actor moves to
                    // animation 18.
                    if (rectsOverlap(Game.player.bounds, this.hitBox) && Game.player.isBehind(this) && Game.player.state == 6) {
                        Game.player.handleEvent(34, 0, 0, this);
                        setAnim(18);
                        // params[0] == 2 always allows the finisher; params[0] == 0 allows it only
                        // at or below half the difficulty's table entry, e.g. an entry of 40 needs
                        // health 20 or less.
                        if (this.params[0] == 2 || (this.params[0] == 0 && this.health <= animDelayTable[Game.difficulty] / 2)) {
                            activeSprite = this;
                            Player.holdFlag = true;
                            setTimeScale(2);
                            if (this.params[0] == 2) {
                                // Only the params[0] == 2 variant creates a child 127 pixels above
                                // the actor's position.
                                ensureChild(8, this.posX, this.posY - 127);
                            }
                        }
                        return;
                    }
                    // On the last frame the actor goes back to animation 2 if the player is dead,
                    // or to animation 23 with a 10-tick wait otherwise.
                    if (isLastFrame()) {
                        if (Player.isDead()) {
                            setAnim(2);
                        } else if (this.params[0] == 2) {
                            setAnim(23);
                            this.waitTimer = 10;
                        } else {
                            setAnim(23);
                            this.waitTimer = 10;
                        }
                    }
                    allowAttack = false;
                    allowMove = true;
                    break;
                case 16:
                    if (isLastFrame()) {
                        setAnim(17);
                        // Entering state 17 sets a 16-tick wait.
                        this.waitTimer = 16;
                        break;
                    }
                    break;
                case 17:
                    // A live player hitbox (left differs from right) that overlaps this actor
                    // while the player attacks forces the player into state 8 and sets the
                    // partner's flag bit 128; this returns early and skips the rest of the tick.
                    if (Game.player.hitBox[0] != Game.player.hitBox[2] && rectsOverlap(this.bounds, Game.player.hitBox)) {
                        if (Player.isAttackState()) {
                            if (Game.player.state != 8) {
                                Game.player.setAnim(8);
                                Game.partner.flags |= 128;
                                return;
                            }
                            return;
                        }
                    }
                    if (isLastFrame()) {
                        // params[0] == 2 actors chain into animation 11; all others recover
                        // through animation 23.
                        if (this.params[0] == 2) {
                            setAnim(11);
                            break;
                        } else {
                            setAnim(23);
                            break;
                        }
                    }
                    break;
                case 18:
                    updatePhysics(true);
                    // Same eligibility test as state 12; for the params[0] == 2 variant, phase 3
                    // also triggers handleKeyPress(2).
                    if (this.params[0] == 2 || (this.params[0] == 0 && this.health <= animDelayTable[Game.difficulty] / 2)) {
                        if (this.params[0] == 2 && this.phase == 3) {
                            handleKeyPress(2);
                        }
                        if (activeSprite == this) {
                            Player.holdFlag = false;
                            // Only the actor holding activeSprite reads the key: with the player
                            // grounded and the key down, the player gets one of two finishing
                            // animations and the hold is released.
                            if (Game.player.grounded && Game.isKeyDown(65536 + 32)) {
                                // Math.abs of nextInt modulo 2 yields only 0 or 1, even for
                                // Integer.MIN_VALUE, so the default branch is never reached.
                                switch (Math.abs(MathUtil.random.nextInt()) % 2) {
                                    case 0:
                                        Game.player.setAnim(183);
                                        break;
                                    case 1:
                                        Game.player.setAnim(184);
                                        break;
                                    default:
                                        break;
                                }
                                Game.clearInput();
                                releaseChild();
                                Player.holdFlag = false;
                                resetTurnState();
                            }
                        }
                    }
                    // Whether or not the finisher fired, the last frame clears the hold flag,
                    // drops the child and returns to animation 23.
                    if (isLastFrame()) {
                        Player.holdFlag = false;
                        setAnim(23);
                        releaseChild();
                        resetTurnState();
                    }
                    allowMove = true;
                    break;
                case 20:
                    if (isLastFrame()) {
                        if (this.health > 0) {
                            this.health = 0;
                        }
                        // After the death animation, the sub-object is released and the actor
                        // moves on to animation 139, whose last frame flags it for removal.
                        releaseSub();
                        setAnim(139);
                        Game.notifyEvent(0, this.uid);
                        return;
                    }
                    return;
                case 21:
                    // The sound is spawned once, on the first tick of phase 2 (frameTick 0).
                    if (this.phase == 2 && this.frameTick == 0 && Game.sfxOn) {
                        spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                    }
                    if (this.owner2 != null && this.owner2.kind == 51) {
                        if (this.owner2.velX != 0) {
                            this.velX = this.owner2.velX;
                        }
                    }
                    if (isLastFrame()) {
                        if (this.health > 0) {
                            this.health = 0;
                        }
                        // Finished: health is forced to zero, subState 2 is set, bit 16 is
                        // cleared, bits 32 and 64 are set and an optional sound spawns 2 pixels
                        // below, one delay layer underneath.
                        this.subState = 2;
                        this.flags &= -17;
                        this.flags |= 64;
                        this.flags |= 32;
                        if (Game.sfxOn) {
                            spawnActor(8, 69, 2, this.facingLeft, this.posX, this.posY + 2, this.delay - 1);
                            return;
                        }
                        return;
                    }
                    return;
                case 23:
                    faceTarget();
                    updatePhysics(true);
                    releaseSub();
                    // Backs away at 512 opposite the facing direction; a step-able edge stops it
                    // so it does not walk off.
                    this.velX = this.facingLeft ? 512 : -512;
                    updateDrag();
                    if (canStepOnEdge()) {
                        this.accelX = 0;
                        this.velX = 0;
                    }
                    allowAttack = false;
                    allowMove = true;
                    break;
                case 24:
                    // The player is pinned to the horizontal centre of this actor's top edge each
                    // tick, with fixedX and fixedY resynced so the player's own physics does not
                    // pull the player back.
                    Game.cameraTimer = 60;
                    Game.player.velY = 0;
                    Game.player.velX = 0;
                    Game.player.posY = this.bounds[1];
                    Game.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                    Game.player.fixedY = Game.player.posY << 8;
                    Game.player.fixedX = Game.player.posX << 8;
                    // Post-decrement compares the old value, so a waitTimer of 2 releases the
                    // player on the third tick, when it reads 0.
                    if (this.waitTimer-- <= 0) {
                        Game.player.resetState(0);
                        Game.player.releaseChild();
                        // Candidate drop points lie one player width beyond each side of this
                        // actor; their tile columns and row are found by dividing by the 30-pixel
                        // tile size.
                        int playerWidth = Game.player.bounds[2] - Game.player.bounds[0];
                        int leftX = this.bounds[0] - playerWidth;
                        int rightX = playerWidth + this.bounds[2];
                        int baseY = this.bounds[1];
                        this.cornerTypeA = getTileAt(leftX / 30, baseY / 30);
                        this.cornerTypeB = getTileAt(rightX / 30, baseY / 30);
                        // The left side is preferred; the right is tried only when the left tile
                        // code is 12 or more, and if both are, the player keeps the centred
                        // position.
                        if (this.cornerTypeA < 12) {
                            Game.player.posX = leftX;
                            Game.player.facingLeft = false;
                        } else if (this.cornerTypeB < 12) {
                            Game.player.posX = rightX;
                            Game.player.facingLeft = true;
                        }
                        this.subState = 1;
                        setAnim(5);
                    }
                    allowAttack = true;
                    break;
                case 25:
                    this.attachedObject = null;
                    this.velX = 0;
                    // Starts a fall with a fixed downward velocity and acceleration and clears
                    // grabber so the fall cannot leave a stale grab.
                    this.accelY = 2304;
                    this.velY = 5120;
                    grabber = null;
                    if (Game.player.subState <= 1) {
                        Game.cameraTimer = 0;
                    }
                    // Landing is handled only when updateRide returns false; a riding actor keeps
                    // falling with its carrier.
                    if (!updateRide()) {
                        // params[2] holds the fall's starting Y, recorded on the first falling
                        // tick, so the drop height can be measured on landing.
                        if (this.params[2] == -1) {
                            this.params[2] = this.posY;
                        }
                        int tileAt = getTileAt(this.posX / 30, this.posY / 30);
                        // Tile codes 18 and above, or 2 and 3, count as landing surfaces. The
                        // actor snaps one pixel below the top of its tile row, e.g. posY 95
                        // becomes 91.
                        if (tileAt >= 18 || tileAt == 2 || tileAt == 3) {
                            this.posY = ((this.posY / 30) * 30) + 1;
                            this.accelY = 0;
                            this.accelX = 0;
                            this.velY = 0;
                            this.velX = 0;
                            if (tileAt == 2 || tileAt == 3) {
                                setPose(43, 0);
                            } else if (this.posY - this.params[2] <= 120) {
                                setPose(40, 2);
                            } else {
                                setPose(43, 0);
                            }
                            // Resets the sentinel so the next fall records a fresh starting
                            // height.
                            this.params[2] = -1;
                            return;
                        }
                        return;
                    }
                    break;
                case 27:
                    this.attachedObject = null;
                    if (isLastFrame()) {
                        setAnim(25);
                        Game.playSound(24);
                        return;
                    }
                    break;
                case 85:
                    releaseChild();
                    // Terrain overlap is sampled once, before any velocity change, and reused for
                    // the whole bounce step.
                    boolean overlapsTerrain = overlapsTerrain();
                    if (this.velX != 0) {
                        if (this.facingLeft) {
                            this.accelX = -1280;
                            if (overlapsTerrain) {
                                // On hitting terrain while moving left, velocity is mirrored with
                                // 2560 taken off, e.g. -3000 becomes 440, and applied at once so
                                // the actor is pushed clear.
                                this.velX = -this.velX - 2560;
                                this.fixedX += this.velX;
                            }
                        } else {
                            this.accelX = 1280;
                            if (overlapsTerrain) {
                                // Moving right mirrors the other way: 3000 becomes -440 before
                                // being applied.
                                this.velX = -this.velX - -2560;
                                this.fixedX += this.velX;
                            }
                        }
                        // posX is re-derived from fixedX so the pushback shows on this tick; after
                        // a bounce all motion is cleared.
                        this.posX = this.fixedX >> 8;
                        if (overlapsTerrain) {
                            this.accelY = 0;
                            this.accelX = 0;
                            this.velY = 0;
                            this.velX = 0;
                        }
                    }
                    if (isLastFrame()) {
                        this.velY = 0;
                        this.velX = 0;
                        setAnim(174);
                        // The delay is set one above the player's before entering state 174.
                        this.delay = Game.player.delay + 1;
                        break;
                    }
                    break;
                case 96:
                    this.flags |= 512;
                    if (this.state == 97) {
                        this.velY = 960;
                    }
                    if (isLastFrame()) {
                        // Clears Player.pickupTarget when it points here, so the player never
                        // keeps a removed actor.
                        if (Player.pickupTarget == this) {
                            Player.pickupTarget = null;
                        }
                        Game.remove(this);
                        return;
                    }
                    return;
                case 99:
                    allowHitCheck = !tryGrabLedge();
                    allowAttack = true;
                    break;
                case 117:
                    this.health = 0;
                    if (isLastFrame()) {
                        Game.notifyEvent(0, this.uid);
                        Game.stopMusic(3);
                        Game.remove(this);
                        return;
                    }
                    return;
                case 133:
                    // State 133 copies the player's position, phase and frameTick only while the
                    // player is in state 270, keeping both animations in step; otherwise it moves
                    // to animation 135.
                    if (Game.player.state != 270) {
                        setAnim(135);
                        return;
                    }
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY;
                    this.phase = Game.player.phase;
                    this.frameTick = Game.player.frameTick;
                    break;
                case 134:
                    if (Game.player.state != 271) {
                        setAnim(135);
                        return;
                    }
                    break;
                case 138:
                    // On the last frame the owner is sent to animation 3 with sound effects on, or
                    // 10 otherwise; the link is then cleared and flags 32 and 64 set.
                    if (isLastFrame() && this.owner != null) {
                        if (Game.sfxOn) {
                            this.owner.setAnim(3);
                        } else {
                            this.owner.setAnim(10);
                        }
                        Game.playSound(18);
                        this.owner = null;
                        this.flags |= 32;
                        this.flags |= 64;
                        break;
                    }
                    break;
                case 139:
                    if (isLastFrame()) {
                        this.flags &= -17;
                        this.flags |= 32;
                        this.flags |= 64;
                        if (Game.sfxOn) {
                            spawnActor(8, 69, 2, this.facingLeft, this.posX, this.posY, this.delay - 1);
                            return;
                        }
                        return;
                    }
                    return;
                case 140:
                    if (isLastFrame()) {
                        setAnim(23);
                        break;
                    }
                    break;
                case 142:
                    // Sinks 15 pixels each tick before physics until it is grounded, then switches
                    // to animation 143.
                    this.posY += 15;
                    updatePhysics(true);
                    if (this.grounded) {
                        setAnim(143);
                        return;
                    }
                    return;
                case 143:
                    if (isLastFrame()) {
                        this.health = 0;
                        this.flags |= 32;
                        this.flags |= 64;
                        return;
                    }
                    return;
                case 144:
                    if (this.phase == 3) {
                        handleKeyPress(1);
                    }
                    if (Game.player.hitBox[0] != Game.player.hitBox[2] && rectsOverlap(this.bounds, Game.player.hitBox)) {
                        if (Player.isAttackState() && Game.player.state != 8) {
                            Game.player.setAnim(8);
                            Game.partner.flags |= 128;
                        }
                    }
                    resolvePlayerCollision();
                    if (isLastFrame()) {
                        setAnim(23);
                        Game.player.releaseChild();
                        return;
                    }
                    return;
                case 145:
                    if (Game.player.state != 271) {
                        setAnim(135);
                        return;
                    }
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY;
                    this.phase = Game.player.phase;
                    this.frameTick = Game.player.frameTick;
                    break;
                case 168:
                    if (isLastFrame()) {
                        releaseChild();
                        this.health = 0;
                        setAnim(169);
                        Game.notifyEvent(0, this.uid);
                        Game.stopMusic(3);
                        Game.player.setAnim(293);
                        Game.player.flags &= -65;
                        // The player's current Y is saved as the height state 169 rises to, and
                        // the delay is raised to 301.
                        this.targetY = Game.player.posY;
                        this.delay = 301;
                        return;
                    }
                    return;
                case 169:
                    this.flags |= 512;
                    // Bounds are refreshed before the test so the rise stops on this tick's top
                    // edge rather than last tick's.
                    updateBounds();
                    this.velY = -2048;
                    if (this.bounds[1] <= this.targetY) {
                        this.velY = 0;
                        this.flags |= 32;
                        this.flags |= 64;
                        return;
                    }
                    return;
                case 174:
                    handleKeyPress(0);
                    // Contact during state 174 captures the player: both lock in place, the player
                    // faces this actor, the child is dropped, a 40-tick timer starts and grabbing
                    // points here.
                    if (rectsOverlap(this.bounds, Game.player.bounds)) {
                        setAnim(175);
                        Game.player.setAnim(310);
                        Game.player.velY = 0;
                        Game.player.velX = 0;
                        Game.player.accelY = 0;
                        Game.player.accelX = 0;
                        Game.player.posX = this.posX;
                        Game.player.facingLeft = !this.facingLeft;
                        this.posY = Game.player.posY;
                        releaseChild();
                        this.timer = 40;
                        grabbing = this;
                        this.velY = 0;
                        this.velX = 0;
                        return;
                    }
                    if (isLastFrame()) {
                        setAnim(140);
                        break;
                    }
                    break;
                case 175:
                    // A dead player ends the hold at once with animation 177.
                    if (Player.isDead()) {
                        setAnim(177);
                        releaseChild();
                        this.delay = 100;
                        return;
                    }
                    ensureChild(8, Game.player.posX, Game.player.posY - 127);
                    // Success on updateCharge ends the hold with this actor defeated, activeSprite
                    // and grabbing cleared and input flushed; if instead timer has reached 0, the
                    // player is thrown back at 1920 away from its facing.
                    if (updateCharge(65536 + 32, 80)) {
                        this.timer = 0;
                        releaseChild();
                        this.health = 0;
                        setAnim(176);
                        Game.playSound(24);
                        finishCapture();
                        Game.player.setAnim(311);
                        activeSprite = null;
                        this.health = 0;
                        this.delay = 100;
                        Game.clearInput();
                        grabbing = null;
                    } else if (this.timer == 0) {
                        setAnim(177);
                        releaseChild();
                        Game.player.setAnim(312);
                        this.delay = 100;
                        grabbing = null;
                        if (Game.player.facingLeft) {
                            Game.player.velX = 1920;
                        } else {
                            Game.player.velX = -1920;
                        }
                    }
                    // If the player has left states 310 to 312 by any route, the hold is dropped
                    // so grabbing is not left pointing here.
                    if (Game.player.state != 310 && Game.player.state != 311 && Game.player.state != 312) {
                        setAnim(177);
                        releaseChild();
                        this.delay = 100;
                        grabbing = null;
                        break;
                    }
                    break;
                case 176:
                    if (isLastFrame()) {
                        setAnim(139);
                        Game.notifyEvent(0, this.uid);
                        break;
                    }
                    break;
                case 177:
                    if (isLastFrame()) {
                        setAnim(140);
                        break;
                    }
                    break;
                case 179:
                    if (isLastFrame()) {
                        setAnim(2);
                        return;
                    }
                    return;
                case 180:
                case 181:
                    if (isLastFrame()) {
                        // Adding 2 chains 180 to 182 and 181 to 183; tryEnterTunnel still runs
                        // this tick.
                        setAnim(this.state + 2);
                    }
                    tryEnterTunnel();
                    return;
                case 182:
                case 183:
                    tryEnterTunnel();
                    return;
                case 184:
                    this.attachedObject = null;
                    this.velX = 0;
                    this.accelY = 2304;
                    grabber = null;
                    // Uses the same landing surfaces as state 25; nothing happens until the
                    // actor's own tile is one of them.
                    int tileHere = getTileAt(this.posX / 30, this.posY / 30);
                    int tileAbove = getTileAt(this.posX / 30, (this.posY / 30) - 1);
                    if (tileHere < 18 && tileHere != 2 && tileHere != 3) {
                        return;
                    }
                    // If the tile above is open, the actor snaps to its own row, e.g. posY 95 to
                    // 91; otherwise it snaps one row up, to 61.
                    if (tileAbove < 18 && tileAbove != 2 && tileAbove != 3) {
                        this.posY = ((this.posY / 30) * 30) + 1;
                    } else {
                        this.posY = (((this.posY / 30) - 1) * 30) + 1;
                    }
                    this.accelY = 0;
                    this.accelX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    setAnim(0);
                    new StringBuffer().append("check phy right~~~~~m_pY: ").append(this.posY).toString();
                    // Starts the phase at half of the sprite's delay value for the current state.
                    this.phase = this.sprite.getDelay(this.state) / 2;
                    return;
                default:
                    break;
            }
            // An actor that was in state 6 on the previous tick drops the object it was holding.
            if (this.prevState == 6) {
                this.attachedObject = null;
            }
            boolean killed = false;
            // Touching a nearby actor of type 44 kills this one outright unless it is already in
            // state 20.
            if (hasSameTypeNearby(44, 0) && this.state != 20 && 0 == 0) {
                this.health = 0;
                setAnim(20);
                killed = true;
            }
            // State 85 handles its own motion, so it skips riding; all others follow updateRide
            // and any kind-51 carrier.
            if (this.state != 85) {
                updateRide();
                if (this.owner2 != null && this.owner2.kind == 51) {
                    if (this.owner2.velX != 0) {
                        this.velX = this.owner2.velX;
                    }
                }
            }
            // With neither the actor's tile nor the one below blocked, and no carrier, the actor
            // starts falling.
            if (!isBlockedAt(this.posX / 30, this.posY / 30) && !isBlockedAt(this.posX / 30, (this.posY / 30) + 1) && this.owner2 == null) {
                setAnim(25);
                Game.playSound(24);
            }
            if (killed) {
                grabber = null;
                if (Game.player.subState <= 1) {
                    Game.cameraTimer = 0;
                }
            } else if ((!isPlayerIgnored() || !triggerAlertOnHit()) && (!allowAttack || !tryAttackPlayer()) && (!allowMove || (!updateGravity() && !canInteract()))) {
                // Hit checks are skipped while the HUD is playing and when the state disabled them
                // through allowHitCheck.
                if (!(Game.hud != null && Game.hud.isPlaying()) && allowHitCheck) {
                    checkHitTarget();
                }
                // subState 0 clears flag bit 16 and sends event 32 only when the player's subState
                // exceeds 2 and shouldTrackPlayer agrees; otherwise bit 16 is set and the event
                // needs an odd player subState, this actor behind the player and a nonzero
                // animSpeed.
                if (this.subState == 0) {
                    this.flags &= -17;
                    if (Game.player.subState > 2 && shouldTrackPlayer()) {
                        Game.player.handleEvent(32, 0, 0, this);
                    }
                } else {
                    this.flags |= 16;
                    if ((Game.player.subState & 1) != 0 && Game.player.isBehind(this) && this.animSpeed != 0) {
                        Game.player.handleEvent(32, 0, 0, this);
                    }
                }
                // Collision against the player is resolved unless bit 8 is set in the player's
                // subState.
                if ((Game.player.subState & 8) == 0) {
                    resolvePlayerCollision();
                }
            }
        }
    }
}
