/*
 * Actor holds the per-object state of the game's objects and the update routines that drive
 * several kinds of them each frame. It tracks world position, velocities stored scaled by 256 (see
 * the << 8 and >> 8 conversions), the animation state changed through setAnim, and per-kind
 * settings in params. think runs a grabber that walks path nodes, leaps at the player, holds him
 * until he breaks free or is drained, and also a slowly falling follower. updateInteraction2,
 * updatePhysics and updateCarry handle other kinds, and updateDialog scrolls and draws a speech
 * bubble. Static fields such as isDragging, the alarm flags, actionActive and frameCounter are
 * shared with GameCore and Player, and graphics must be set before updateDialog draws.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
    // --- 동적 상태 단계 ---
    public int state = -1;

    // --- 이동 ---
    public int targetX = 0, targetY = 0;
    /**
     * Horizontal velocity scaled by 256, so 768 means 3 pixels per frame.
     */
    public int velX;
    /**
     * Attack rectangle; on the player it is tested against objects, and equal [0] and [2] entries
     * are treated as no active attack.
     */
    public int[] hitBox;

    // --- 체력 / 타이밍 ---
    public int health;
    /**
     * Timing value; on the player, -2 and 100 act as markers in updateInteraction2, and a rider
     * copies its platform's value plus one.
     */
    public int delay;

    /**
     * Extra horizontal drift in updatePhysics states 19 and 20; 0 is replaced by 15 on entering
     * state 19.
     */
    public int angle;

    /**
     * Grid of sub-actors; allChildrenDone expects every cell to be filled.
     */
    public Actor[][] children = null;
    /**
     * In think, the index of the path node being approached, 0 to 3, picking node ids from
     * params[2] to params[5].
     */
    public int subState;

    /**
     * Per-kind settings. think reads [0] as the facing code, [1] as arrival radius and speed,
     * [2..5] as node ids, [6], [7], [8] and [9] as animation choices and counters.
     * updateInteraction2 reads [0] as a linked actor id, [1] and [2] as a period and its
     * accumulator, and [3] as a text id.
     */
    public int[] params;

    /**
     * Animator that supplies the frame count for each state.
     */
    public Animator sprite;

    /**
     * Bit flags shared with other code; the bits 0x10, 0x20, 0x40, 0x400 and 0x1000 are set and
     * cleared here.
     */
    public int flags;

    /**
     * World coordinates; screen positions subtract GameCore.camX and camY.
     */
    public int posX, posY;

    /**
     * Type code that selects the behaviour, compared against fixed numbers throughout.
     */
    public int kind;

    /**
     * Horizontal jump speed scaled by 256, chosen so that the horizontal axis needs the same
     * number of steps as the fixed 7-pixel vertical step.
     */
    public int jumpSlope = 0;
    /**
     * In think, true makes state 1 slide between path nodes, and false makes it leap at the
     * player.
     */
    boolean hasAlpha = false;
    /**
     * Step or frame limit: the number of jump steps in think state 1, otherwise a frame count of
     * the current animation.
     */
    public int alphaValue = 0;

    /**
     * Step counter compared against alphaValue; in think states 3 to 5 it copies the animation
     * phase.
     */
    public int blendMode = 0;

    /**
     * Dialog text currently shown, with a trailing newline appended.
     */
    public String caption = "";

    /**
     * Line-break table from GameCore.wrapText; entry 0 holds the number of lines.
     */
    public short[] shortData = null;

    /**
     * Dialog state once initDialog has run: [0] first visible line, [1] last line index, [2]
     * countdown, [3] countdown reload, [4] visible line count (at most 3), [5] current text id,
     * [6] last text id, [7] stop when dialogActor stops playing, [8] mirror the bubble, [9] signal
     * dialogActor at the end.
     */
    public int[] animParams;
    /**
     * Shared drawing target used by updateDialog; it must be assigned before any bubble is drawn.
     */
    public static Graphics graphics;
    public Actor ownerState = null;
    /**
     * Collision rectangle passed to rectsOverlap; entry 1 is the top y and entry 3 the bottom y.
     */
    public int[] bounds;
    /**
     * Second rectangle used for platform contact in updatePhysics, where its [3] minus [1] gives
     * the height.
     */
    public int[] bounds2;
    public int[] pathNodes;
    /**
     * Vertical velocity scaled by 256, the same as velX.
     */
    public int velY;
    public boolean facingUp = true;
    public boolean facingLeft;

    /**
     * Identifier passed to GameCore.removeActor when this actor is removed.
     */
    public int uid;
    /**
     * On this actor, the key code that think state 7 checks with isKeyDown; on the player, a
     * counter raised by mashing and reset on release.
     */
    public int timer;
    public Actor child;

    /**
     * Sub-actor shown over this one; on the player, think repositions it and checks its state.
     */
    public Actor attachment;
    /**
     * Divisor for drift in updatePhysics states 19 and 20 while actionActive is set, so it must
     * not be zero then.
     */
    public static int frameCounter;
    public static boolean actionActive = false;
    /**
     * True while some actor in think state 2 is holding the player.
     */
    public static boolean isDragging = false;
    public int phase;
    public int frameTick;
    public short blockState;
    /**
     * Alarm state; while the player is held and alarmOn is set, think disarms it and sets its max
     * to 999 and its target to 100.
     */
    public static boolean alarmOn;
    public static boolean alarmArmed;
    public static boolean alarmTriggered;
    public static int alarmMax;
    public static int alarmTarget;

    // 프레임 단위 대기 카운트다운
    public int waitTimer;

    /**
     * Set once the line to the player is spawned in think state 7; it also stops horizontal
     * tracking there.
     */
    public boolean attached;

    /**
     * Platform this actor rides (kind 51 or 43), found in updatePhysics.
     */
    public Actor owner2;
    /**
     * On the player, the object it is using, set and cleared by updateInteraction2.
     */
    public Actor owner;

    /**
     * Per-frame update of the grabber and the falling follower. State 0 walks path nodes or plans
     * a leap, state 1 leaps or slides between nodes, state 2 holds the player, states 3 to 5
     * finish and report through onPlayerDone, and states 6 and 7 descend.
     */
    public void think() {
        // A negative subState would index params below the node ids, so it is clamped to 0 first.
        if (subState < 0) {
            subState = 0;
        }

        // While state 7 holds its position, one key press spawns a line from the player to this
        // actor once, and the player's attachment is kept 20 pixels above this actor.
        if (state == 7 && tryHoldPosition()) {
            if (!attached && GameCore.isKeyDown(timer)) {
                spawnLine(GameCore.player, this, 1, false);
                attached = true;
            }
            GameCore.player.attachment.posX = posX;
            GameCore.player.attachment.posY = posY - 20;
        } else if (GameCore.player.attachment != null && ((posX < GameCore.player.posX && GameCore.player.attachment.state == 60) || (posX > GameCore.player.posX && GameCore.player.attachment.state == 66))) {
            GameCore.player.releaseChild();
        }
        switch (state) {
            case 0: { // 경로 노드를 따라 이동
                // If startChase succeeds, the walk stops and state 1 runs in leap mode, since
                // hasAlpha is false.
                if (startChase()) {
                    setAnim(1);
                    hasAlpha = false;
                    break;
                }
                if (subState < 4) {
                    Entity   nextHe  = Entity.findById(params[2 + subState]);
                    if (nextHe != null) {
                        // The low 7 bits of the node's height, minus aimMargin, serve both as the
                        // arrival radius and as the speed in pixels per frame.
                        params[1] = (nextHe.height & 0x7F) - GameCore.aimMargin;
                        int diffX = nextHe.posX - posX;
                        int diffY = nextHe.posY - posY;

                        // Arrival needs both axes within the radius. If the following node has a
                        // nonzero kind, state 1 starts in slide mode to reach it in step with the
                        // animation.
                        if (Math.abs(diffX) <= params[1] && Math.abs(diffY) <= params[1]) {
                            subState++;
                            if (subState < 4) {
                                nextHe = Entity.findById(params[2 + subState]);
                            }
                            if (nextHe != null && nextHe.kind != 0) {
                                setAnim(1);
                                hasAlpha = true;
                            }
                            break;
                        }
                        // The dominant axis moves at full speed and the other is scaled so the
                        // path is straight. Example: params[1]=4, diffX=100, diffY=-50 gives
                        // velX=1024 and velY=-(50*1024/100)=-512, which is 4 px right and 2 px up
                        // per frame.
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (diffX < 0) {
                                facingLeft = true;
                                velX = -(params[1] << 8);
                            } else {
                                facingLeft = false;
                                velX = params[1] << 8;
                            }
                            if (Math.abs(diffY) < params[1]) {
                                velY = 0;
                            } else if (diffY < 0) {
                                facingUp = true;
                                velY = -(Math.abs(diffY) * Math.abs(velX) / Math.abs(diffX));
                            } else {
                                facingUp = false;
                                velY = Math.abs(diffY) * Math.abs(velX) / Math.abs(diffX);
                            }
                        } else {
                            if (diffY < 0) {
                                facingUp = true;
                                velY = -(params[1] << 8);
                            } else {
                                facingUp = false;
                                velY = params[1] << 8;
                            }
                            if (Math.abs(diffX) < params[1]) {
                                velX = 0;
                            } else if (diffX < 0) {
                                facingLeft = false;
                                velX = -(Math.abs(diffX) * Math.abs(velY) / Math.abs(diffY));
                            } else {
                                facingLeft = true;
                                velX = Math.abs(diffX) * Math.abs(velY) / Math.abs(diffY);
                            }
                        }
                        break;
                    }
                    // A node id that resolves to nothing halts movement and is skipped. params[0]
                    // then sets the facing: 0 and 2 choose left or right, 1 and 3 choose up or
                    // down.
                    velX = velY = 0;
                    subState++;
                    switch (params[0]) {
                        case 0:
                            facingLeft = true;
                            break;
                        case 2:
                            facingLeft = false;
                            break;
                        case 1:
                            facingUp = true;
                            break;
                        case 3:
                            facingUp = false;
                            break;
                    }
                    break;
                }
                // 경로 끝: 플레이어를 향한 점프 목표 계산
                setAnim(1);
                hasAlpha = false;
                // The target is at most 150 px across and 285 px vertically toward the player,
                // clamped so it never passes him. Example: actor at (100,500) and player at
                // (400,300) give targetX=250, and targetY=215 clamped to 300.
                int diffX = posX - GameCore.player.posX;
                int diffY = posY - GameCore.player.posY;
                if (diffX < 0) {
                    targetX = posX + 150;
                    if (targetX > GameCore.player.posX) {
                        targetX = GameCore.player.posX;
                    }
                } else {
                    targetX = posX - 150;
                    if (targetX < GameCore.player.posX) {
                        targetX = GameCore.player.posX;
                    }
                }
                if (diffY < 0) {
                    targetY = posY + 285;
                    if (targetY > GameCore.player.posY) {
                        targetY = GameCore.player.posY;
                    }
                } else {
                    targetY = posY - 285;
                    if (targetY < GameCore.player.posY) {
                        targetY = GameCore.player.posY;
                    }
                }
                // The landing point is 48 px below the player's position.
                targetY += 48;
                int posDiffX = Math.abs(posX - targetX),
                        posDiffY = Math.abs(posY - targetY);
                // Vertical speed is a fixed 7 px per step (1792 = 7 << 8). jumpSlope scales the
                // horizontal speed to match, and zero vertical distance uses 1792 to avoid
                // dividing by zero. In the example, posDiffX=150 and posDiffY=152 give (150*7 <<
                // 8)/152 = 1768.
                if (posDiffY == 0) {
                    jumpSlope = 1792;
                } else {
                    jumpSlope = posDiffX * 7 << 8;
                    jumpSlope /= posDiffY;
                }
                // Step count is posDiffY divided by 7, rounded up; 152 gives 21 remainder 5, so 22
                // steps.
                alphaValue = posDiffY / 7;
                if (posDiffY % 7 != 0) {
                    alphaValue++;
                }
                // The target is raised 10 px for each step (220 px in the example). The step
                // counter then starts from 0.
                targetY += -10 * alphaValue;
                blendMode = 0;

                break;
            }
            case 1: { // 점프 이동 또는 경로 노드 사이 보간
                if (!hasAlpha) {
                    int toTargetX = targetX - posX,
                            toTargetY = targetY - posY;
                    // Once the step count passes alphaValue, the target is cleared, so the leap
                    // ends even if the target was never reached.
                    blendMode++;
                    if (blendMode > alphaValue) {
                        blendMode = alphaValue;
                        targetX = targetY = -1;
                    }
                    if (targetX != -1 || targetY != -1) {
                        // Within 7 px, one step's travel, the axis snaps to the target and stops
                        // instead of overshooting.
                        if (Math.abs(toTargetX) < 7) {
                            velX = 0;
                            posX = targetX;
                        } else if (toTargetX > 0) {
                            velX = jumpSlope;
                        } else {
                            velX = -jumpSlope;
                        }
                        if (Math.abs(toTargetY) < 7) {
                            velY = 0;
                            posY = targetY;
                        } else if (toTargetY > 0) {
                            velY = 1792;
                        } else {
                            velY = -1792;
                        }
                    }

                    // Touching a player who is not frozen catches him: the grabber moves onto him,
                    // enters state 2 and starts a 30-frame hold.
                    if (!Player.frozen && rectsOverlap(bounds, GameCore.player.bounds)) {
                        posX = GameCore.player.posX;
                        posY = GameCore.player.posY;
                        setAnim(2);
                        waitTimer =  30;
                        targetX = targetY = -1;
                    } else if ((posX == targetX && posY == targetY) || (targetX == -1 && targetY == -1)) {
                        velX = velY = 0;
                        targetX = targetY = -1;
                        if (params[7] > 0) {
                            setAnim(6);
                            velY = GameCore.aimMargin + 1;
                        } else {
                            setAnim(3);
                        }
                        alphaValue = sprite.getFrameCount(state);
                        blendMode = 0;
                    }

                    break;
                }
                // Slide mode: velocity is the remaining distance times 256 divided by the frames
                // left, so the actor reaches the node on the last frame. Example: 60 px with 4
                // frames left gives velX=3840, which is 15 px per frame.
                Entity   nextHe  = Entity.findById(params[2 + subState]);
                int diffX = nextHe.posX - posX;
                int diffY = nextHe.posY - posY;
                int framesLeft = sprite.getFrameCount(state) - 1 - phase;

                // On the last frame the actor snaps exactly onto the node, moves to the next index
                // and goes back to walking.
                if (isLastFrame()) {
                    subState++;
                    posX = nextHe.posX;
                    posY = nextHe.posY;
                    setAnim(0);
                    velX = velY = 0;
                } else {
                    velX = (diffX << 8) / framesLeft;
                    velY = (diffY << 8) / framesLeft;
                }
                break;
            }
            case 2: // 플레이어를 붙잡고 있는 상태
                // The grabber copies the player's velocity and vertical position so the two move
                // together.
                velX = GameCore.player.velX;
                velY = GameCore.player.velY;
                posY = GameCore.player.posY;
                // If the player's attachment is missing, uses another animation than animTable[84]
                // or is not in state 0, it is released, and a hold marker is placed at offset
                // (400, 240) from the camera.
                if (GameCore.player.attachment == null || GameCore.player.attachment.sprite != GameCore.animTable[84] || GameCore.player.attachment.state != 0) {
                    GameCore.player.releaseChild();
                    GameCore.player.placeHoldMarker(GameCore.camX + 400, GameCore.camY + 240);
                }

                // When the hold runs out, 999 health is drained, the player is let go, and
                // params[6] chooses release animation 4 or 5.
                if (waitTimer <= 0) {
                    Player.drainHealth(999);
                    GameCore.player.releaseChild();
                    isDragging = false;
                    if (params[6] == 0) {
                        setAnim(4);
                    } else {
                        setAnim(5);
                    }
                } else {
                    --waitTimer;  // Timer 감소
                    isDragging = true;
                    GameCore.player.setAnim(15);
                    if (alarmOn) {
                        alarmArmed = false;
                        alarmTriggered = false;
                        alarmMax = 999;
                        alarmTarget = 100;
                    }
                    GameCore.player.moveHoldMarker(GameCore.camX + 400, GameCore.camY + 240);

                    // Mashing adds 9 to the player's timer each frame it is detected.
                    if (GameCore.player.isMashing()) {
                        GameCore.player.timer += 9;
                    }
                    // Breaking free removes this actor by uid and sets the player to animation 9.
                    // Every kind-64 actor still in state 2 is stopped and put into its release
                    // animation, with alphaValue taken from this actor's sprite and state.
                    if (GameCore.player.checkKeyRepeat(4112, 8256, true)) {
                        GameCore.player.timer = 0;
                        GameCore.removeActor(0, uid);
                        isDragging = false;
                        GameCore.player.releaseChild();
                        GameCore.player.setAnim(9);
                        for (int i = 0; i < GameCore.actorCount; i++) {
                            if (GameCore.actors[i].kind == 64 && GameCore.actors[i].state == 2) {
                                GameCore.actors[i].velX = 0;
                                GameCore.actors[i].velY = 0;
                                if (GameCore.actors[i].params[6] == 0) {
                                    GameCore.actors[i].setAnim(4);
                                } else {
                                    GameCore.actors[i].setAnim(5);
                                }
                                GameCore.actors[i].alphaValue = sprite.getFrameCount(state);
                                GameCore.actors[i].blendMode = 0;
                            }
                        }
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                // The release states 4 and 5 keep the player's mash counter at zero while they
                // play.
                if (state == 4 || state == 5) {
                    GameCore.player.timer = 0;
                }
                velX = velY = 0;
                blendMode = phase;
                // On the last frame a player still in held state 15 is returned to state 4, and
                // GameCore.onPlayerDone is notified.
                if (isLastFrame()) {
                    if (GameCore.player.state == 15) {
                        GameCore.player.setAnim(4);
                    }
                    GameCore.onPlayerDone(this);
                }
                break;
            case 6:
                // After its animation, state 6 becomes state 7; velY is set to fallSpeed only once
                // posY is below 20 px above the camera top.
                if (isLastFrame()) {
                    setAnim(7);
                }

                if (posY > GameCore.camY - 20) {
                    velY = GameCore.fallSpeed;
                }
                break;
            case 7:
                // params[8] counts frames down; waitTimer repeats every params[9] frames and
                // spawns a ring each time it expires.
                --params[8];
                --waitTimer;
                if (waitTimer <= 0) {
                    waitTimer = params[9];
                    spawnRing(1, false);
                }
                // The actor tracks the player horizontally at 3 px per frame (768) until within 10
                // px, and stops tracking once attached.
                velY = GameCore.fallSpeed >> 1;
                if (Math.abs(posX - GameCore.player.posX) > 10) {
                    if (posX < GameCore.player.posX) {
                        velX = 768;
                    } else {
                        velX = -768;
                    }
                } else {
                    velX = 0;
                }
                if (attached) {
                    velX = 0;
                }
                // After params[8] goes negative the fall stays at half fallSpeed; before that it
                // becomes full speed once below the camera threshold.
                if (params[8] < 0) {
                    velY = GameCore.fallSpeed >> 1;
                } else if (posY > GameCore.camY - 20) {
                    velY = GameCore.fallSpeed;
                }
                // When canAdvance fails, the follower is finished and GameCore.onPlayerDone is
                // told.
                if (!canAdvance()) {
                    GameCore.onPlayerDone(this);
                }
                break;
        }
    }


    /**
     * Only when the player has an anchor is a type-1 child kept 90 px above this actor.
     */
    void spawnAbove() {
        if (GameCore.player.anchor == null) {
            return;
        }
        ensureChild(1, posX, posY - 90);
    }

    /**
     * Keeps Player.ladderObject and Player.carriedObject in step with this object, and carries the
     * player while he stands on it.
     */
    void updateCarry() {
        // A ladder reference held by this object is dropped when neither the trigger test nor the
        // takeover test holds.
        if (!isNearTrigger() && !canTakeOver()) {
            if (Player.ladderObject == this) {
                Player.ladderObject = null;
            }
        }
        // The ladder reference is claimed when either test holds, unless the player has flag 0x400
        // set.
        if ((canTakeOver() || isNearTrigger()) && (Player.ladderObject == null || Player.ladderObject != this)) {
            if ((GameCore.player.flags & 0x400) == 0) {
                Player.ladderObject = this;
            }
        }
        if (Player.carriedObject == this) {
            // The player rides while touching this object or in state 50 or 9, except in states
            // 235, 236, 238 and 239. He moves by this object's horizontal speed and stands 4 px
            // below the freshly updated top edge.
            if (rectsOverlap(GameCore.player.bounds, bounds) || GameCore.player.state == 50 || GameCore.player.state == 9) {
                if (GameCore.player.state != 236 && GameCore.player.state != 239 && GameCore.player.state != 235 && GameCore.player.state != 238) {
                    updateBounds();
                    GameCore.player.posX += velX >> 8;
                    GameCore.player.posY = bounds[1] + 4;
                }
            } else {
                // Losing contact ends the carry: flag 0x10 is cleared, the carried reference is
                // dropped and the attachment released.
                flags &= ~0x10;
                Player.carriedObject = null;
                releaseChild();
            }
        }
    }

    /**
     * Only while moving vertically, scene actors of kinds 17, 11, 23 and 50 that are not idle and
     * overlap this actor are reset through resetState2.
     */
    public void triggerNearby() {
        int idx;
        if (velY != 0) {
            for (idx = 0; idx < GameCore.sceneActorCount; idx++) {
                if (GameCore.sceneActors[idx] == null) continue;
                if (GameCore.sceneActors[idx].kind == 17 ||
                        GameCore.sceneActors[idx].kind == 11 ||
                        GameCore.sceneActors[idx].kind == 23 ||
                        GameCore.sceneActors[idx].kind == 23 ||
                        GameCore.sceneActors[idx].kind == 50) {
                    if (!GameCore.sceneActors[idx].idleIfDone()) {
                        if (GameCore.sceneActors[idx].bounds != null && bounds != null) {
                            if (rectsOverlap(bounds, GameCore.sceneActors[idx].bounds)) {
                                GameCore.sceneActors[idx].resetState2();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each cell is nulled before the grid itself is dropped.
     */
    public void clearChildren() {
        if (children != null) {
            for (int y = 0; y < children.length; y++) {
                for (int x = 0; x < children[y].length; x++) {
                    children[y][x] = null;
                }
            }
            children = null;
        }
    }

    /**
     * Returns true with no grid, and false at the first cell whose idleIfDone returns false. Every
     * cell must be non-null.
     */
    public boolean allChildrenDone() {
        if (children != null) {
            for (int y = 0; y < children.length; y++) {
                for (int x = 0; x < children[y].length; x++) {
                    if (children[y][x].idleIfDone() == false) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true on overlap with the player. Otherwise the first actor of kind 15 or 11 that
     * overlaps gets flag 0x10 set and the method returns true, so the check changes state as well.
     */
    boolean checkPlayerOverlap() {
        boolean result = rectsOverlap(bounds, GameCore.player.bounds);
        if (!result) {
            for (int idx = 0; idx < GameCore.actorCount; idx++) {
                if (GameCore.actors[idx] != null && GameCore.actors[idx].bounds != null && (GameCore.actors[idx].kind == 15 || GameCore.actors[idx].kind == 11)) {
                    if (rectsOverlap(bounds, GameCore.actors[idx].bounds)) {
                        GameCore.actors[idx].flags |= 0x10;
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only for kind 58 in states 1, 3, 4, 6, 8, 10 or 12.
     */
    boolean isSpecialState2() {
        boolean r;
        if (kind == 58) {
            switch (this.state) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 8:
                case 10:
                case 12:
                    r = true;
                    break;
                default:
                    r = false;
                    break;
            }
        } else {
            r = false;
        }

        return r;
    }

    public boolean isStaticType() {
        return kind == 11 || kind == 17 || kind == 23 || kind == 43 || kind == 40 || kind == 45 || kind == 51;
    }

    /**
     * Drops the path nodes, resets the script and zeroes blockState together.
     */
    public void clearTiles() {
        pathNodes = null;
        resetScript();
        blockState = 0;
    }

    /**
     * Allocates the dialog array only once. Every entry starts at -1, and since [5] is then
     * negative, updateDialog does nothing until a text id range is set.
     */
    public void initDialog() {
        if (animParams == null) {
            animParams = new int[10];
            for (int i = 0; i < 10; ++i) {
                animParams[i] = -1;
            }
        }
    }

    /**
     * Loads text id animParams[5] from table currentLevel+1, restarts the countdown from [3] and
     * wraps the text at 180 px.
     */
    public void loadDialogLine() {
        caption = "";
        caption = GameCore.getText(GameCore.currentLevel + 1, animParams[5]) + "\n";
        animParams[2] = animParams[3];
        shortData = GameCore.wrapText(GameCore.font, caption, 180);
        // At most 3 lines show at once, and [1] holds the last line index. Example: 5 lines give
        // [4]=3 and [1]=4; 2 lines give [1]=1, so [4] is clamped from 2 down to 1.
        animParams[4] = shortData[0] > 3 ? 3 : shortData[0];
        animParams[0] = 0;
        animParams[1] = shortData[0] - 1;
        if (animParams[0] + animParams[4] > animParams[1]) {
            animParams[4] = animParams[1] - animParams[0];
        }
    }

    /**
     * Runs while [5] lies between 0 and [6]. Each call counts the countdown down. When it reaches
     * 0 the window scrolls by [4] lines, or the next text id is loaded, or the dialog ends.
     * Otherwise the bubble is drawn, so nothing is drawn on the frame the countdown expires.
     */
    public void updateDialog() {
        if (animParams != null && animParams[5] >= 0 && animParams[5] <= animParams[6]) {
            if (this != null) {
                // With [7] set to 1, the dialog is torn down as soon as dialogActor is missing or
                // has stopped playing.
                if (animParams[7] == 1 && (GameCore.dialogActor == null || !GameCore.dialogActor.isPlaying())) {
                    animParams[4] = 0;
                    shortData = null;
                    caption = "";
                    animParams[1] = -1;
                    ownerState = null;
                    animParams = null;
                } else {
                    // [2] is -1 only before the first line is loaded, so the first call fetches
                    // text.
                    if (animParams[2] == -1) {
                        if (animParams[5] > animParams[6]) {
                            animParams[6] = -1;
                            caption = "";
                            return;
                        }
                        loadDialogLine();
                    }
                    animParams[2]--;
                    if (animParams[2] <= 0) {
                        // The window has reached the last line, so the next text id is taken; past
                        // the last id, everything is cleared.
                        if (animParams[0] + animParams[4] == animParams[1]) {
                            animParams[5]++;
                            if (animParams[5] > animParams[6]) {
                                animParams[4] = 0;
                                shortData = null;
                                caption = "";
                                animParams[1] = -1;
                                ownerState = null;
                                // If [9] is 1 and dialogActor is still playing, two of its flags
                                // are set, and outside level type 3 the screen switches to
                                // GameCore.nextScreen.
                                if (animParams[9] == 1 && GameCore.dialogActor != null && GameCore.dialogActor.isPlaying()) {
                                    GameCore.dialogActor.flags4[2] = true;
                                    GameCore.dialogActor.flags4[1] = true;
                                    if (GameCore.levelTypes[GameCore.currentLevel] != 3) {
                                        GameCore.showScreen(GameCore.nextScreen);
                                    }
                                }
                            } else {
                                loadDialogLine();
                            }
                        } else {
                            animParams[0] += animParams[4];
                        }
                        if (animParams[0] + animParams[4] > animParams[1]) {
                            animParams[4] = animParams[1] - animParams[0];
                        }
                        animParams[2] = animParams[3];
                    } else {
                        // The box is the text height plus 14 px. The tail starts 100 px above the
                        // actor and the box sits just above the tail.
                        int boxHeight = GameCore.font.measure(animParams[4]) + 14;
                        int boxX = posX - GameCore.camX;
                        int tailY = posY - GameCore.camY - 100;
                        int boxY = tailY - boxHeight;  // 풍선 상단 y 좌표
                        boolean flipped = facingLeft;
                        int tailUp;
                        // In level type 3, a box that would go above the screen moves down to the
                        // actor's screen y, with its tail pointing up.
                        if (GameCore.levelTypes[GameCore.currentLevel] == 3) {
                            if (boxY < 0) {
                                boxY = posY - GameCore.camY;
                                tailUp = 1;
                                flipped = false;
                                tailY = boxY;
                            } else {
                                tailUp = 0;
                                flipped = false;
                            }
                        } else if (animParams[8] == 1) {
                            tailUp = 0;
                            flipped = !flipped;
                        } else {
                            tailUp = 0;
                        }
                        // A mirrored bubble extends 180 px to the left of the actor instead of to
                        // the right.
                        if (flipped) {
                            boxX -= 180;
                        }
                        if (GameCore.levelTypes[GameCore.currentLevel] == 3) {
                            GameCore.drawBubble(boxX, boxY, 180, boxHeight);
                        } else {
                            // Other levels draw a white filled rounded box 200 px wide starting 10
                            // px left of boxX, outlined in black (16777215 is white, 0 is black).
                            graphics.setColor(16777215);
                            MathUtil.fillRect(graphics, boxX - 10, boxY, 200, boxHeight, 10, 10);
                            graphics.setColor(0);
                            MathUtil.drawRect(graphics, boxX - 10, boxY, 200, boxHeight, 10, 10);
                        }
                        // 말풍선 꼬리
                        if (flipped) {
                            // The tail tip is 15 px in from the box edge, its base spans 15 to 30
                            // px further in, and it reaches 15 px below the tail line, or above it
                            // when tailUp is set.
                            int tipX = boxX + 180 - 15;
                            drawShadowedLine(tipX - 30, tipX - 15, tailY, tipX, (tailUp != 0 ? -1 : 1) * 15 + tailY);
                        } else {
                            int tipX = boxX + 15;
                            drawShadowedLine(tipX + 15, tipX + 30, tailY, tipX, (tailUp != 0 ? -1 : 1) * 15 + tailY);
                        }
                        GameCore.font.setStyle(1);
                        // The text is rewrapped and the window clamped on every draw, then drawn
                        // centred at boxX+90 and 7 px below the box top.
                        shortData = GameCore.wrapText(GameCore.font, caption, 180);
                        if (animParams[0] + animParams[4] > animParams[1]) {
                            animParams[4] = animParams[1] - animParams[0];
                        }
                        GameCore.font.drawText(graphics, caption, shortData, boxX + 90, boxY + 7, animParams[0], animParams[4], 17, -1);
                    }
                }
            }
        }
    }

    /**
     * State machine for an object the player can use. After the switch, every kind-11 actor within
     * 50 px horizontally is pushed through bounceInside; the return in state 6 skips that step.
     */
    public void updateInteraction2() {
        switch (state) {
            case 0:
                // Usable only while overlapping a player not in state 267, 89 or 90, with no
                // pending target; otherwise the indicator child is released.
                boolean placed = GameCore.player.state != 267 && GameCore.player.state != 89 && GameCore.player.state != 90 && rectsOverlap(GameCore.player.bounds, bounds) && !hasPendingTarget();
                if (!placed) {
                    releaseChild();
                    break;
                }

                // The key press binds the player to this object: player.owner is set, he stops,
                // enters animation 267 and GameCore.scheduleNext is called.
                if (GameCore.isKeyDown(16388)) {
                    GameCore.player.owner = this;
                    GameCore.player.velX = 0;
                    GameCore.player.velY = 0;
                    GameCore.player.setAnim(267);
                    releaseChild();
                    GameCore.scheduleNext();
                    break;
                }
                // In subState 1, a type-7 indicator child is kept 172 px above the object and
                // recreated if missing or in another state.
                if (subState == 1) {
                    if (attachment == null || attachment.state != 7) {
                        releaseChild();
                        ensureChild(7, posX, posY - 172);
                    }
                    attachment.posX = posX;
                    attachment.posY = posY - 172;
                }
                break;
            case 1:
            case 21:
                releaseChild();
                // The final frame is held. A player delay of -2 means he is waiting for it, so he
                // then moves to animation 269 with delay 100.
                if (isLastFrame() || GameCore.player.delay == -2 && phase == sprite.getFrameCount(state) - 1) {
                    phase = sprite.getFrameCount(state) - 1;
                    frameTick = 0;
                    if (GameCore.player.delay == -2) {
                        GameCore.player.setAnim(269);
                        GameCore.player.delay = 100;
                    }
                }
                break;
            case 2:
            case 22:
                // At the end, the object returns to state 0 unless the player still owns it; in
                // that case he is pinned to its x position and the last frame is held.
                if (isLastFrame() || phase == sprite.getFrameCount(state) - 1) {
                    if (GameCore.player.owner != this) {
                        setAnim(0);
                    } else {
                        GameCore.player.posX = posX;
                        phase = sprite.getFrameCount(state) - 1;
                        frameTick = 0;
                    }
                }
                break;
            case 3: {
                // Leaving state 3 releases the player's ownership and sets his delay to 100.
                if (GameCore.player.owner == this) {
                    GameCore.player.owner = null;
                    GameCore.player.delay = 100;
                }
                if (isLastFrame()) {
                    phase = sprite.getFrameCount(state) - 1;
                    frameTick = 0;
                }
                break;
            }
            case 4:
            case 23:
                flags |= 0x1000;
                // The linked id in params[0] must be set and name a kind-58 actor. Once that actor
                // is walking, this object plays animation 6, sets flag 0x10 and becomes
                // GameCore.focusActor.
                if (params[0] == -1 || params[1] < 0) {
                    break;
                }
                Actor linked = GameCore.findActor(params[0]);
                if (linked == null || linked.kind != 58) {
                    break;
                }
                if (linked.isWalkingState()) {
                    setAnim(6);
                    flags |= 0x10;
                    if (GameCore.focusActor != null && GameCore.focusActor == this) {
                        break;
                    }
                    GameCore.focusActor = this;
                }
                break;
            case 5: {
                if (isLastFrame()) {
                    setAnim(15);
                }
                break;
            }
            case 6: {
                if (!isLastFrame()) {
                    break;
                }
                flags |= 0x40;
                // -4097 is ~0x1000, so the bit set in states 4 and 8 is cleared here.
                flags &= -4097;
                if (params[1] == 0) {
                    return;
                }
                // frameDelta accumulates in params[2] until it reaches params[1], which then
                // triggers animation 8 and sound 23. Example: params[1]=3000 with a delta of 50
                // needs 60 updates.
                params[2] += MathUtil.frameDelta;
                if (params[2] < params[1]) {
                    break;
                }
                setAnim(8);
                params[2] = 0;
                GameCore.playSound(23);
                break;
            }
            case 7: {
                if (!isLastFrame() && phase != sprite.getFrameCount(state) - 1) {
                    break;
                }
                phase = sprite.getFrameCount(state) - 1;
                frameTick = 0;
                break;
            }
            case 8:
            case 20: {
                flags |= 0x1000;
                if (!isLastFrame()) {
                    break;
                }
                if (GameCore.focusActor == this) {
                    GameCore.focusActor = null;
                }
                setAnim(4);
                break;
            }
            case 15: {
                flags |= 0x1000;
                // A hit needs a non-empty player attack box that overlaps this object. Each hit
                // removes 10 health, so 25 health survives two hits and breaks on the third.
                if (GameCore.player.hitBox[0] == GameCore.player.hitBox[2]) {
                    break;
                }
                if (!rectsOverlap(bounds, GameCore.player.hitBox)) {
                    break;
                }
                health -= 10;
                if (health <= 0) {
                    setAnim(12);
                    break;
                }
                setAnim(5);
                break;
            }
            case 12: {
                if (!isLastFrame()) {
                    break;
                }
                // After the break animation, focus is released and flags 0x1000 and 0x10 are
                // cleared (-17 is ~0x10).
                if (GameCore.focusActor == this) {
                    GameCore.focusActor = null;
                }
                setAnim(13);
                flags &= -4097;
                flags &= -17;
                break;
            }
            case 17: {
                if (!isLastFrame()) {
                    break;
                }
                setAnim(18);
                break;
            }
            case 19: {
                if (!isLastFrame()) {
                    break;
                }
                setAnim(16);
                // hintTimer is set to 4000; state 16 then shows text params[3] as the hint until
                // the timer goes negative or when no text id is set.
                GameCore.hintTimer = 4000;
                break;
            }
            case 16: {
                if (GameCore.hintTimer < 0 || params[3] < 0) {
                    GameCore.hintText = null;
                    break;
                }
                GameCore.hintText = GameCore.getText(GameCore.currentLevel + 1, params[3]);
                break;
            }
        }
        int i = 0;
        // The scan stops at the first empty slot as well as at actorCount.
        while (i < GameCore.actorCount && GameCore.actors != null && GameCore.actors[i] != null) {
            if (GameCore.actors[i].kind == 11 && Math.abs(posX - GameCore.actors[i].posX) <= 50) {
                bounceInside(GameCore.actors[i], flags, bounds);
            }
            ++i;
        }
    }

    /**
     * Per-frame update for objects that ride platforms and take hits. States below 35 first attach
     * to or follow a platform, then the state switch handles idle, hit, dead and drifting phases.
     */
    public void updatePhysics() {
        Actor platform;
        if (state < 35) {
            // With no platform id in params[1], or once already riding, only a kind-51 carrier is
            // followed: its delay plus one is copied and the object sits on its top edge.
            if (params == null || params[1] <= 0 || owner2 != null) {
                if (owner2 != null && owner2.kind == 51) {
                    delay = owner2.delay + 1;
                    posY = owner2.bounds[1] - (bounds2[3] - bounds2[1]) + 5;
                }
            } else if ((platform = GameCore.findActor(params[1])) != null) {
                updateBounds();
                if ((platform.kind == 51 || platform.kind == 43) && rectsOverlap(bounds2, platform.bounds)) {
                    owner2 = platform;
                    posY = owner2.bounds[1] - (bounds2[3] - bounds2[1]) + 5;
                    posX += owner2.velX >> 8;
                }
            }
        }
        switch (state) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 10:
            case 11:
            case 14:
            case 15: {
                // In idle states, being struck by the player's attack box (unless he is in state
                // 32) switches to hit animation 2. Collision with the player is resolved either
                // way.
                if (rectsOverlap(bounds, GameCore.player.hitBox) && GameCore.player.state != 32) {
                    setAnim(2);
                }
                resolvePlayerCollision();
                break;
            }
            case 2:
            case 8:
            case 12:
            case 16: {
                // Hit states zero health and move on to state 3 when their animation ends.
                health = 0;
                if (!isLastFrame()) {
                    break;
                }
                setAnim(3);
                break;
            }
            case 3:
            case 9:
            case 13:
            case 17:
            case 38: {
                // Dead states set flag 0x20 and clear 0x10 once their animation ends.
                health = 0;
                if (!isLastFrame()) {
                    break;
                }
                flags |= 0x20;
                flags &= -17;
                break;
            }
            case 18: {
                setSubAnim(7);
                break;
            }
            case 19: {
                // Drift is the leader's speed in pixels plus angle. Example: leader velX 1024 and
                // angle 15 give 19 px per frame, and with actionActive and frameCounter 2 that
                // becomes 9.
                if (angle == 0) {
                    angle = 15;
                }
                if (actionActive) {
                    posX += ((GameCore.leader.velX >> 8) + angle) / frameCounter;
                } else {
                    posX += (GameCore.leader.velX >> 8) + angle;
                }
                setSubAnim(1);
                break;
            }
            case 20: {
                // Same drift as state 19; when the animation ends the object returns to state 19.
                if (actionActive) {
                    posX += ((GameCore.leader.velX >> 8) + angle) / frameCounter;
                } else {
                    posX += (GameCore.leader.velX >> 8) + angle;
                }
                setSubAnim(4);
                if (!isLastFrame()) {
                    break;
                }
                setAnim(19);
                break;
            }
            case 21: {
                // States 21 and 22 drop the child reference on every frame, and 21 moves on to 22
                // when its animation ends.
                child = null;
                if (!isLastFrame()) {
                    break;
                }
                setAnim(22);
                break;
            }
            case 22: {
                child = null;
            }
        }
    }
}
