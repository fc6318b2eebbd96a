/*
 * Runs one frame of a game actor's behaviour, chosen by its integer state. updateSaltCombo tests
 * this actor's boxes against the player's. From that it moves the player, the partner actor and
 * the global event queue. pickAction picks the next AI action code from the horizontal distance to
 * the player, gameMode and the shared cooldowns array. updateCombat, updateRage and
 * updateStateTimer apply hits taken, a block chance and timed state exits. drawUnits draws a
 * progress bar and a row of sprite slots. The counters, cooldowns and alert flag are static, so
 * every instance reads and writes the same values.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
    // --- Constants ---
    static final int ACTION_DASH = 7;
    static final int ACTION_IDLE = 5;
    static final int ACTION_MOVE_TOWARD = 4;
    static final int ACTION_RETREAT = 6;
    /**
     * Thresholds compared against entries of cooldowns: COOLDOWN_IDLE against index 0,
     * COOLDOWN_MOVE against index 1 and COOLDOWN_DASH against index 3.
     */
    static final int COOLDOWN_DASH = 80;
    static final int COOLDOWN_IDLE = 32;
    static final int COOLDOWN_MOVE = 48;
    /**
     * Bands on the horizontal gap to the player, in posX units: a gap above 150 is far, 91 to 150
     * is mid and 90 or less is close.
     */
    static final int DISTANCE_FAR = 150;
    static final int DISTANCE_MID = 90;
    /**
     * Player state forced on a grabbed player; the grab checks skip a player already in it, so
     * each grab applies only once.
     */
    public static final int FIELD_CROSS = 375;
    public static final int LIFTED = 79;
    public static final int SEQ_END = 9;

    public static Graphics graphics;
    /**
     * Starts at -1, which matches no case in the switches below, so nothing runs until a state is
     * set.
     */
    public int state = -1;
    public int posX;
    public int posY;
    public int kind;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int[] bounds;
    /**
     * Rectangles of four ints; a hitBox whose [0] equals its [2] has zero width and is treated as
     * having no active hit.
     */
    public int[] hitBox;
    public int[] bounds2;
    public boolean facingLeft;
    /**
     * Bit 128 and bit 32 are set together when a one-shot state ends; bit 16 is set by state 34;
     * the partner's bit 64 is cleared with the mask -65.
     */
    public int flags;
    public int phase;
    public int health;
    public int subState;
    public int timer;
    public int delay;
    /**
     * Per-state data; in state 8, indices 0 to 9 hold the path endpoints, the step counter [6] and
     * the step total [7].
     */
    public int[] params;
    public int baseValue;
    public int barHeight;
    public int capacity;

    public static boolean alerted2;
    private static Actor cachedMenu;
    /**
     * Shared counters read by pickAction. Each one is reset to 0 only when the action it gates is
     * chosen.
     */
    private static int[] cooldowns;

    public static int gameMode;
    public static BodyPart[] spriteSlots;

    private void updateSaltCombo() {
        // Bounds are refreshed first so every overlap test below uses this frame's position.
        updateBounds();

        switch (state) {
            case 0:
            case 6:
            case 15:
                // State 15 grabs on contact. It stops the player, pins them to this actor's y,
                // sets the FIELD_CROSS state and drains health by the current mode's combo step.
                if (state == 15 && Actor.rectsOverlap(bounds2, Game.player.bounds2) && Game.player.state != FIELD_CROSS) {
                    Game.player.velX = Game.player.velY = 0;
                    Game.player.accelX = Game.player.accelY = 0;
                    Game.player.setAnim(FIELD_CROSS);
                    Game.player.posY = posY;
                    Player.drainHealth(Player.comboStepTable[Game.modeIndex]);
                }
                if (isLastFrame()) {
                    flags |= 128;
                    flags |= 32;
                }
                break;
            case 1:
                // State 1 only follows the partner's position.
                if (Game.partner != null) {
                    posX = Game.partner.posX;
                    posY = Game.partner.posY;
                }
                break;
            case 4:
            case 5:
                // States 4 and 5 queue event 31 at phase 9 and then fall through, with no break,
                // into the hit test shared with 2 and 17.
                if (phase == 9) {
                    Game.queueEvent(31);
                }
            case 2:
            case 17:
                if (!(hitBox[0] == hitBox[2]) && Actor.rectsOverlap(hitBox, Game.player.bounds)
                        && Game.player.state != SEQ_END && Game.player.state != FIELD_CROSS
                        && Game.player.state != 376 && Game.player.state != 377) {
                    // The hit turns the player toward the partner. For example, a player at x 200
                    // and a partner at x 150 gives facingLeft true; equal x also gives true.
                    if (Game.player.posX >= Game.partner.posX) {
                        Game.player.facingLeft = true;
                    } else {
                        Game.player.facingLeft = false;
                    }
                    int recoveryTime = 0;
                    Game.player.handleEvent(4, recoveryTime, recoveryTime, this);
                    // Only states 2 and 17 also freeze the player in FIELD_CROSS at the partner's
                    // y; in states 4 and 5 the player gets the hit event alone.
                    if (state == 2 || state == 17) {
                        Game.player.setAnim(FIELD_CROSS);
                        Game.player.velX = Game.player.velY = 0;
                        Game.player.accelX = Game.player.accelY = 0;
                        Game.player.posY = Game.partner.posY;
                    }
                }
                if (isLastFrame()) {
                    flags |= 128;
                    flags |= 32;
                }
                break;
            case 8:
                // State 8 travels a path. Start and end points are made relative to the offset,
                // and params[6]/params[7] scales Gfx.stepTotal to the progress so far. For
                // example, step 3 of 12 asks for a quarter of stepTotal.
                Gfx.interpolate(
                        params[0],
                        params[1],
                        params[4],
                        params[5],
                        params[8] - Game.offsetX,
                        params[9] - Game.offsetY,
                        params[6] * Gfx.stepTotal / params[7]);
                // The interpolated point is shifted back by the offset into world coordinates.
                posX = Gfx.resultX + Game.offsetX;
                posY = Gfx.resultY + Game.offsetY;
                params[6]++;
                // On the last step the actor snaps exactly to the target in params[8] and
                // params[9], which removes any rounding. It then switches to state 10 and queues
                // event 12.
                if (params[6] >= params[7]) {
                    posX = params[8];
                    posY = params[9];
                    setAnim(10);
                    Game.queueEvent(12);
                }
                break;
            case 9:
                if (isLastFrame()) {
                    Game.removeActor(this);
                }
                break;
            case 10:
                // State 10 hits the player on every overlapping frame until its animation ends,
                // then removes itself.
                if (!(hitBox[0] == hitBox[2]) && Actor.rectsOverlap(hitBox, Game.player.bounds)) {
                    int recoveryTime2 = 0;
                    Game.player.handleEvent(4, recoveryTime2, recoveryTime2, this);
                }
                if (isLastFrame()) {
                    Game.removeActor(this);
                }
                break;
            case 11:
                // State 11 hands over to state 12 when its animation ends and calls
                // Game.onComplete once.
                if (isLastFrame()) {
                    setAnim(12);
                    Game.onComplete();
                }
                break;
            case 12:
                // While the game is busy, this actor keeps its child of kind 11 at its own
                // position. Otherwise the companion is placed and moved 172 units above the
                // player, and the timer grows by 9 while in range.
                if (Game.isBusy()) {
                    ensureChild(11, posX, posY);
                } else {
                    spawnCompanion(Game.player.posX, Game.player.posY - 172);
                    moveCompanion(Game.player.posX, Game.player.posY - 172);
                    if (inRangeOfNeighborB()) {
                        timer += 9;
                    }
                }
                // A key-repeat match ends the hold early. The actor is removed and its child
                // released, then the player is lifted 30 units and restarted in state 0. The
                // partner is freed and given animation 28.
                if (checkKeyRepeat(4112, 8256, true)) {
                    if (!Game.isBusy()) {
                        checkSpecialNeighbor();
                    }
                    flags |= 128;
                    flags |= 32;
                    Game.removeActor(this);
                    timer = 0;
                    releaseChild();
                    Game.player.posY -= 30;
                    Game.player.startState(0);
                    if (Game.partner != null) {
                        Game.clearPartner();
                        Game.partner.setAnim(28);
                        Game.partner.flags &= -65;
                    }
                } else if (Game.player.state != 370 && Game.player.state != 371) {
                    flags |= 128;
                    flags |= 32;
                    Game.removeActor(this);
                    timer = 0;
                    releaseChild();
                    if (Game.partner != null) {
                        Game.clearPartner();
                        Game.partner.setAnim(28);
                        Game.partner.flags &= -65;
                    }
                } else if (isLastFrame()) {
                    // At the end of the animation, waitTimer is set to 6 only if it has already
                    // run out, so a running wait is not extended.
                    if (Game.waitTimer <= 0) {
                        Game.waitTimer = 6;
                    }
                    releaseChild();
                    Game.player.setAnim(374);
                    setAnim(13);
                    Game.queueEvent(12);
                }
                break;
            case 13:
                // State 13 gives the player one final hit before it removes itself and frees the
                // partner.
                if (isLastFrame()) {
                    int recoveryTime3 = 0;
                    Game.player.handleEvent(4, recoveryTime3, recoveryTime3, this);
                    Game.removeActor(this);
                    if (Game.partner != null) {
                        Game.clearPartner();
                        Game.partner.setAnim(28);
                        Game.partner.flags &= -65;
                    }
                }
                break;
            case 18:
                // States 18 and 19 mirror each other: 18 is kept while the partner is in states 36
                // to 41, 19 otherwise, and each switches to the other when that changes. Bit 128
                // is set while the partner is absent or in state 18; the mask -129 clears it.
                if (Game.partner != null) {
                    if (Game.partner.state == 18) {
                        flags |= 128;
                    } else {
                        flags &= -129;
                        posX = Game.partner.posX;
                        posY = Game.partner.posY;
                        if (Game.partner.state != 36 && Game.partner.state != 37 && Game.partner.state != 38
                                && Game.partner.state != 39 && Game.partner.state != 40 && Game.partner.state != 41) {
                            setAnim(19);
                        }
                    }
                } else {
                    flags |= 128;
                }
                break;
            case 19:
                if (Game.partner != null) {
                    // State 19 is also flagged while a menu is playing.
                    if (Game.menu != null && Game.menu.isPlaying() || Game.partner.state == 18) {
                        flags |= 128;
                    } else {
                        flags &= -129;
                        posX = Game.partner.posX;
                        posY = Game.partner.posY;
                        if (Game.partner.state == 36 || Game.partner.state == 37 || Game.partner.state == 38
                                || Game.partner.state == 39 || Game.partner.state == 40 || Game.partner.state == 41) {
                            setAnim(18);
                        }
                    }
                } else {
                    flags |= 128;
                }
                break;
        }
    }

    /**
     * cacheHits is the block meter (0 to 800). cacheMisses holds the state the actor was in when
     * hit. cacheSize counts frames for updateStateTimer. attackDone is cleared when action 2 is
     * picked.
     */
    private static int cacheHits;
    private static int cacheMisses;
    private static int cacheSize;
    private static boolean attackDone;

    /**
     * Checks rules in a fixed order, and the first match wins. The result can be -1 when the mid
     * band has neither cooldown ready. Every branch that starts an action first zeroes velocity.
     */
    private int pickAction() {
        int dist = Math.abs(Game.player.posX - posX);
        int action = -1;

        if (gameMode == 0) {
            velX = velY = 0;
            action = 7;
        } else if (gameMode == 3 && cooldowns[2] >= 160 && canAdvance()
                && (Game.player.state == 0 || Game.player.state == 1 || Game.player.state == 7
                || Game.player.state == 12 || Game.player.state == LIFTED || Game.player.state == 32
                || Game.player.state == 6) && Game.player.state != 9 && Game.player.state != FIELD_CROSS) {
            velX = velY = 0;
            cooldowns[2] = 0;
            action = 3;
        } else if (cooldowns[3] < COOLDOWN_DASH || !canAdvance() || health > 500) {
            // For example, a gap of 200 is far. With cooldowns[1] at 48 or more and the player
            // free, action 2 starts; otherwise the actor walks toward the player, using code 8 in
            // mode 3.
            if (dist > DISTANCE_FAR) {
                if (cooldowns[1] >= COOLDOWN_MOVE
                        && (Game.player.state == 0 || Game.player.state == 1 || Game.player.state == 7
                        || Game.player.state == 12 || Game.player.state == LIFTED || Game.player.state == 32
                        || Game.player.state == 6) && canAdvance()
                        && Game.player.state != 9 && Game.player.state != FIELD_CROSS) {
                    velX = velY = 0;
                    action = 2;
                    cooldowns[1] = 0;
                    attackDone = false;
                } else {
                    action = ACTION_MOVE_TOWARD;
                    if (gameMode == 3) {
                        action = 8;
                    }
                }
            } else if (dist <= DISTANCE_FAR && dist > DISTANCE_MID) {
                if (cooldowns[1] >= COOLDOWN_MOVE && Game.player.grounded) {
                    velX = velY = 0;
                    action = ACTION_RETREAT;
                    initTrail(true, 0);
                } else if (cooldowns[0] >= COOLDOWN_IDLE) {
                    velX = velY = 0;
                    cooldowns[0] = 0;
                    action = 1;
                }
            } else if (dist <= DISTANCE_MID) {
                if (cooldowns[0] >= COOLDOWN_IDLE) {
                    velX = velY = 0;
                    cooldowns[0] = 0;
                    action = 0;
                } else {
                    action = ACTION_IDLE;
                }
            }
        } else {
            // In mode 1 the first dash is replaced by action 9 and a hit effect at delay - 1.
            // alerted2 then makes later picks dash, and since it is static this holds for all
            // instances.
            velX = velY = 0;
            if (gameMode != 1 || alerted2) {
                cooldowns[3] = 0;
                action = ACTION_DASH;
            } else {
                action = 9;
                spawnHitEffect(17, posX, posY, delay - 1);
                alerted2 = true;
            }
        }

        return action;
    }

    /**
     * Mode 1 allows a hit in states 11, 8, 0 or 9, or in state 7 once phase passes 9. Mode 3
     * always allows it and mode 0 never does.
     */
    private boolean canStartAttack() {
        switch (gameMode) {
            case 1:
                return !(state != 11 && state != 8 && state != 0 && state != 9
                        && (state != 7 || phase <= 9));
            case 3:
                return true;
            case 0:
                return false;
            default:
                return false;
        }
    }

    private void updateRage() {
        // Adds 100, capped at 800, on every frame spent in state 20 at phase 0. Entering state 21
        // resets the meter to 0.
        if (state == 20 && phase == 0) {
            cacheHits += 100;
            if (cacheHits >= 800) {
                cacheHits = 800;
            }
        }
        if (state == 21) {
            cacheHits = 0;
        }
    }

    private boolean rollRageChance() {
        // The threshold rises from 200 with an empty meter to 1000 with a full one. A full meter
        // therefore covers the whole requested range, and an empty one about a fifth of it.
        return Gfx.randomInt(0, 1000) <= cacheHits + 200;
    }

    private void updateCombat() {
        // Runs only when the player's hitBox overlaps this actor's bounds and canStartAttack
        // allows it.
        if (canStartAttack() && Actor.rectsOverlap(bounds, Game.player.hitBox)) {
            switch (gameMode) {
                case 1:
                    // A successful roll blocks with state 21 and can knock an attacking player
                    // into state 8. A failed roll takes the hit: 40 health, state 20 and a hit
                    // effect.
                    if (rollRageChance()) {
                        velX = velY = 0;
                        setAnim(21);
                        if (!(Game.player.hitBox[0] == Game.player.hitBox[2])
                                && Actor.rectsOverlap(bounds, Game.player.hitBox)
                                && Player.isAttackState()
                                && Game.player.state != 8) {
                            Game.player.setAnim(8);
                            Game.hero.flags |= 128;
                        }
                    } else {
                        cacheMisses = state;
                        velX = velY = 0;
                        releaseBodyParts();
                        setAnim(20);
                        Game.queueEvent(32);
                        spawnActor(8, 61, 1, facingLeft, posX, posY - 40, 300);
                        health -= 40;
                        // For example, health 340 drops to 300 and switches to state 13, facing
                        // the shaker actor from params[3] if it is kind 10 in state 55.
                        if (health <= 300) {
                            setAnim(13);
                            Actor shaker = Game.findActor(params[3]);
                            if (shaker != null && shaker.kind == 10 && shaker.state == 55) {
                                facingLeft = shaker.posX < posX;
                            }
                        }
                    }
                    break;
                case 3:
                    // In mode 3 the actor can be hit only in states 28 or 4; its cachedMenu is
                    // flagged finished and the state 13 threshold is 0 rather than 300.
                    if (state == 28 || state == 4) {
                        cacheMisses = state;
                        velX = velY = 0;
                        releaseBodyParts();
                        if (cachedMenu != null) {
                            cachedMenu.flags |= 128;
                            cachedMenu.flags |= 32;
                        }
                        setAnim(20);
                        Game.queueEvent(32);
                        spawnActor(8, 61, 1, facingLeft, posX, posY - 40, 300);
                        health -= 40;
                        if (health <= 0) {
                            setAnim(13);
                            Actor shaker2 = Game.findActor(params[4]);
                            if (shaker2 != null && shaker2.kind == 10 && shaker2.state == 55) {
                                facingLeft = shaker2.posX < posX;
                            }
                        }
                    } else if (state != 20 && state != 26) {
                        if (!(Game.player.hitBox[0] == Game.player.hitBox[2])
                                && Actor.rectsOverlap(bounds, Game.player.hitBox)
                                && Player.isAttackState()
                                && Game.player.state != 8) {
                            Game.player.setAnim(8);
                            Game.hero.flags |= 128;
                        }
                    }
                    break;
            }
        }
    }

    private void updateStateTimer() {
        // After 48 frames in state 28 the actor returns to state 0. After 48 frames in state 20 it
        // moves to state 16, spawns an effect and resets cooldowns[0]. The frame counter is shared
        // and is reset only when it fires.
        if (gameMode == 3 && (state == 28 || state == 20)) {
            cacheSize++;
            if (cacheSize >= 48) {
                if (state == 28) {
                    velX = velY = 0;
                    setAnim(0);
                } else if (state == 20) {
                    velX = velY = 0;
                    setAnim(16);
                    spawnHitEffect(5, posX, posY, delay + 1);
                    cooldowns[0] = 0;
                }
                cacheSize = 0;
            }
        }
    }

    private void drawUnits() {
        switch (state) {
            case 31:
                if (Actor.rectsOverlap(bounds, Game.player.bounds) && (flags & 128) == 0) {
                    // Slots are spread evenly across 800 units. For example, baseValue 3 gives
                    // spacing 200 and baseSlot 1, so slots 1, 2 and 3 are drawn at x 185, 385 and
                    // 585.
                    int spacing = 800 / (baseValue + 1);
                    int startX = spacing - 15;
                    int baseSlot = 4 - baseValue;
                    // An active slot ends the draw for this frame
                    if (barHeight >= 10) {
                        if (Actor.spriteSlots[barHeight - 10] != null && Actor.spriteSlots[barHeight - 10].isActive()) {
                            capacity = 1;
                            break;
                        }
                    } else if (subState == params[3]) {
                        if (Game.slotStates[Game.slot] == 3) {
                            capacity = 1;
                            break;
                        } else if (Actor.spriteSlots[barHeight] != null && Actor.spriteSlots[barHeight].isActive()) {
                            capacity = 1;
                            break;
                        }
                    }
                    // A params[2] of 9999 or more skips the bar. Otherwise the fill is the used
                    // share of 760 units; for example, params[2] 200 and health 50 fill 570.
                    if (params[2] < 9999) {
                        graphics.setColor(0x33ebf4);
                        Gfx.fillRect(graphics, 20, 420, (params[2] - health) * 760 / params[2], 10);
                        graphics.setColor(-1);
                        Gfx.drawRect(graphics, 20, 420, 760, 10);
                    }
                    for (int ui = 0; ui < baseValue; ui++) {
                        if (Actor.spriteSlots[ui + baseSlot] != null) {
                            Actor.spriteSlots[ui + baseSlot].slotX = ui * spacing + startX;
                            Actor.spriteSlots[ui + baseSlot].slotAngle = 360;
                            Actor.spriteSlots[ui + baseSlot].render(Gfx.cameraX);
                            Actor.spriteSlots[ui + baseSlot].update();
                        }
                    }
                }
                break;
            case 34:
                // State 34 sets bit 16 and draws a platform bar, passing whether params[0] is
                // zero.
                flags |= 16;
                drawPlatformBar(bounds, params[0] == 0, this);
                break;
        }
    }
}
