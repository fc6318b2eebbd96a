/*
 * Holds one game object's position, velocity, animation frame and collision rectangles, and the
 * logic that animates it, spawns projectiles and effects, and runs its scripted actions. setAnim
 * picks an animation and restarts its frame counters, advanceFrame steps them each tick, and
 * updateBounds turns the current frame's sprite data into world-space rectangles that the
 * collision tests then read. Spawning methods call createSprite, which leaves the new object in
 * the shared static tempActor; they configure it and hand it to GameEngine.addActor before any
 * other spawn. The static scratch arrays and counters are shared by every actor, so calls that use
 * them must not overlap.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
    /**
     * Drawing target for updateSparkles; it must be set before that method runs while cacheCount
     * is positive.
     */
    public static Graphics graphics;
    /**
     * Number of frames left for the sparkle display; updateSparkles decrements it once per call
     * and draws only while it is positive.
     */
    public static int cacheCount = 0;
    /**
     * The three sparkle arrays hold one entry per degree and are allocated on first use; cacheB
     * and cacheC are the two end radii of a line and cacheA is the distance it has grown, and a
     * cacheB of 0 marks an idle degree.
     */
    public static int[] cacheA;
    public static int[] cacheB;
    public static int[] cacheC;
    /**
     * Set by createSprite to the object just created; each spawning method configures it right
     * after the call, so a second createSprite call replaces it.
     */
    public static Actor tempActor;
    /**
     * Shared scratch rectangle that overlapsRect overwrites on every call, so its contents are
     * valid only until the next call.
     */
    public static int[] colorBuffer = new int[4];
    /**
     * Static, so the alternating-key tally in checkKeyRepeat is shared by all actors.
     */
    public static int lastKey = -1;
    public static boolean followEnabled = true;
    public static int gameMode;
    public int uid;
    /**
     * The animation in use before the last change; setAnim never records 35 here, so leaving 35
     * keeps the animation from before it.
     */
    public int prevState = -1;
    /**
     * Index of the current animation in sprite; stays -1 until setAnim accepts a value.
     */
    public int state = -1;
    public boolean isOverlay = false;
    public int depth = 10;
    public int phase;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int kind;
    public int flags;
    public int delay;
    public boolean facingLeft;
    public int angle;
    /**
     * setLockLevel writes this only while it is non-negative, so once it holds a negative value
     * that method can no longer change it.
     */
    private byte flags3 = 0;
    public boolean finished = false;
    public Actor child;
    public Actor attachment;
    public Actor attachedObject;
    public int animSpeed;
    /**
     * -1 means no scripted action is queued; resumePending does nothing until queueAction sets it.
     */
    public int attachedId = -1;
    /**
     * -1 until queueAction runs for a static type, which stores posX here and posY in offsetY; the
     * non -1 value also stops later queueAction calls from doing anything.
     */
    public int firstSlot = -1;
    public int offsetY = -1;
    /**
     * When not -1, endState chains to the actor found through this value and then resets it to -1.
     */
    public int lastSlot = -1;
    public BodyPart[] bodyParts = null;
    public boolean isPlaying = false;
    public int layer = 0;
    /**
     * Ticks spent in the current frame; a negative value turns off frame timing, and updateBounds
     * then uses whole-animation or index-based rectangles instead.
     */
    public int frameTick;
    /**
     * Incremented with frameTick but not reset when the frame changes, so it counts ticks since
     * setAnim last reset it.
     */
    public int cellWidth;
    /**
     * While positive, advanceFrame spends each tick decrementing this instead of animating, which
     * pauses the animation for that many ticks.
     */
    public int cellHeight;
    public Actor owner;
    public Actor target2;
    public int subState;
    public AnimData sprite;
    public int accelX;
    public int accelY;
    public int timer;
    public boolean grounded;
    public int[] params;
    int anchorX2;
    int anchorY2;
    public short blockState;
    public int[] actionState;
    public boolean[] flags4;
    /**
     * After updateBounds, [left, top, right, bottom] in world coordinates; it is allocated
     * together with hitBox and bounds2 on first use.
     */
    public int[] bounds;
    public int[] hitBox;
    public int[] bounds2;

    // Returns true once either key has been pressed often enough in a short time.
    public boolean checkKeyRepeat(int action, int keycode, boolean z) {
        // A timer at or below zero restarts from -1, so the first scoring press brings it to 7
        // rather than 8.
        if (timer <= 0) {
            timer = -1;
        }
        // A key scores only when it differs from lastKey, so the two keys must alternate;
        // repeating one key or pressing neither lets the timer decay by 1 per call.
        if (lastKey != action && GameEngine.isKeyActive(action)) {
            lastKey = action;
            timer += 8;
        } else if (lastKey == keycode || !GameEngine.isKeyActive(keycode)) {
            timer--;
        } else {
            lastKey = keycode;
            timer += 8;
        }
        if (timer < 0) {
            timer = 0;
        }
        // Example: three alternating presses on consecutive calls give -1+8=7, 15, 23; 23 reaches
        // 20, so the method resets the timer and returns true.
        if (timer >= 20) {
            timer = 0;
            return true;
        }
        return false;
    }

    /**
     * Builds a rectangle from four offsets relative to this actor's position, mirrored
     * horizontally when facingLeft, and tests whether the other actor's x and vertical bounds
     * centre fall inside it; the other actor's bounds must already be filled by updateBounds.
     */
    public boolean overlapsRect(Actor actor, int i, int i2, int i3, int i4) {
        int i5 = actor.posX;
        int i6 = (actor.bounds[1] + actor.bounds[3]) >> 1;
        boolean z = facingLeft;
        int i7 = posX;
        int i8 = posY;
        if (!z) {
            colorBuffer[0] = i7 + i;
            colorBuffer[1] = i2 + i8;
            colorBuffer[2] = i7 + i3;
            colorBuffer[3] = i8 + i4;
        } else {
            // Mirroring swaps and negates the x offsets: with posX 100, i=10 and i3=30, facing
            // right spans 110..130, while facing left spans 70..90.
            colorBuffer[0] = i7 + (-i3);
            colorBuffer[1] = i8 + i2;
            colorBuffer[2] = i7 + (-i);
            colorBuffer[3] = i8 + i4;
        }
        return containsPoint(i5, i6, colorBuffer);
    }

    public void setAnim(int i) {
        // For the lead actor in gameMode 3, a request for animation 0 becomes 36 before the range
        // check.
        if (GameEngine.leadActor == this && i == 0 && gameMode == 3) {
            i = 36;
        }
        // Out-of-range requests are logged and ignored, leaving state unchanged; with no sprite
        // only negative values are rejected.
        if (i < 0 || (sprite != null && i >= sprite.getCount())) {
            Gfx.log(new StringBuffer("ERROR: Anim out of range ! at UID:").append(uid).append(",AType:").append(kind).append(",").append(i).toString());
            return;
        }
        if (kind == 29 && i == 27) {
            spawnHitEffect(15, posX, posY, delay - 1);
        }
        if (kind == 43 && i == 11) {
            accelX = 0;
            velX = 0;
            accelY = 0;
            velY = 0;
        }
        if (kind == 0) {
            if (i == 50) {
                Player.setHealth(0);
            }
            if (i == 43 || i == 148 || i == 0) {
                Player.lastY = posY;
            }
            // Moving from state 61 to 43 shifts posY down by the current bounds height, using the
            // rectangle of the old animation, so this must run before updateBounds recomputes it.
            if (i == 43 && state == 61) {
                posY += bounds[3] - bounds[1];
            }
        }
        // Requesting the current animation again does nothing here, so its frame position is not
        // restarted.
        if (i != state) {
            if (state != 35) {
                prevState = state;
            }
            state = i;
            phase = 0;
            frameTick = 0;
            cellWidth = 0;
            // Clears bit 64, which advanceFrame sets to hold an animation on its frame; without
            // this the new animation would stay frozen.
            flags &= -65;
            clearFlags();
        }
    }

    /**
     * Creates at most one shared effect object: while GameEngine.effect is non-null, calls do
     * nothing.
     */
    public void spawnEffect(int i) {
        if (GameEngine.effect == null) {
            GameEngine.effect = new Actor();
            GameEngine.effect.uid = -1;
            GameEngine.effect.depth = 0;
            GameEngine.effect.kind = 34;
            GameEngine.effect.sprite = GameEngine.loadAnimData(53);
            GameEngine.effect.setAnim(0);
            GameEngine.effect.delay = i;
            GameEngine.effect.posX = posX;
            GameEngine.effect.posY = posY;
            GameEngine.effect.facingLeft = false;
            // Runs after the position is set so the effect's rectangles are computed in world
            // coordinates before it is added.
            GameEngine.effect.updateBounds();
            Actor actor = GameEngine.effect;
            actor.flags |= 16;
            GameEngine.effect.flags |= 512;
            GameEngine.addActor(GameEngine.effect);
        }
    }

    public void setLockLevel(int i) {
        if (flags3 >= 0) {
            flags3 = (byte) i;
        }
    }

    /**
     * Spawns one projectile with animation i+16 at this actor's x and bottom edge; i from 0 to 3
     * picks its velocity, and other values leave whatever velocity createSprite gave it.
     */
    public void fireDirection(int i) {
        createSprite(24, 51, i + 16, delay + 1);
        tempActor.facingLeft = false;
        tempActor.posX = posX;
        tempActor.posY = bounds[3];
        switch (i) {
            case 0:
                tempActor.velY = 256;
                tempActor.velX = -1280;
                break;
            case 1:
                tempActor.velY = 256;
                tempActor.velX = 0;
                break;
            case 2:
                tempActor.velY = 256;
                tempActor.velX = 1280;
                // Counts case-2 shots: the sixth call takes animSpeed from 5 to 6, which resets it
                // and marks this actor finished.
                animSpeed++;
                if (animSpeed > 5) {
                    animSpeed = 0;
                    finished = true;
                    break;
                }
                break;
            case 3:
                // Aim at the centre of the player
                tempActor.velY = 1280;
                tempActor.homeX = (GameEngine.player.bounds[0] + GameEngine.player.bounds[2]) >> 1;
                tempActor.distance = (GameEngine.player.bounds[1] + GameEngine.player.bounds[3]) >> 1;
                int i2 = tempActor.homeX - tempActor.posX;
                int i3 = tempActor.distance - tempActor.posY;
                // Stops a division by zero when the target is level with the launch point.
                if (i3 == 0) {
                    i3 = 1;
                }
                // Horizontal speed is scaled by the horizontal-to-vertical distance ratio; for
                // example dx=100, dy=200 and slowFactor 0 give 100*1280/200 = 640.
                int i4 = (Math.abs(i2) * (1280 - GameEngine.slowFactor)) / Math.abs(i3);
                if (i2 < 0) {
                    tempActor.velX = -i4;
                } else {
                    tempActor.velX = i4;
                }
                finished = true;
                break;
        }
        tempActor.updateBounds();
        Actor actor = tempActor;
        actor.flags |= 16;
        // Owner links the projectile back to this actor; the projectile is added only after
        // updateBounds so it enters with valid rectangles.
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        GameEngine.playSound(27);
    }

    /**
     * Like fireDirection but with animations i+41, the side shots starting from the left or right
     * bounds edge, and a second projectile with animation 44 fired alongside.
     */
    public void fireSpread(int i) {
        createSprite(24, 51, i + 41, delay + 1);
        tempActor.facingLeft = false;
        tempActor.posX = posX;
        tempActor.posY = bounds[3];
        switch (i) {
            case 0:
                tempActor.velY = 256;
                tempActor.velX = 0;
                break;
            case 1:
                tempActor.velY = 256;
                tempActor.velX = -1280;
                tempActor.posX = bounds[0];
                break;
            case 2:
                tempActor.velY = 256;
                tempActor.velX = 1280;
                tempActor.posX = bounds[2];
                animSpeed++;
                if (animSpeed > 5) {
                    animSpeed = 0;
                    finished = true;
                    break;
                }
                break;
            case 3:
                // Aim at the centre of the player
                tempActor.velY = 1280;
                tempActor.homeX = (GameEngine.player.bounds[0] + GameEngine.player.bounds[2]) >> 1;
                tempActor.distance = (GameEngine.player.bounds[1] + GameEngine.player.bounds[3]) >> 1;
                int i2 = tempActor.homeX - tempActor.posX;
                int i3 = tempActor.distance - tempActor.posY;
                if (i3 == 0) {
                    i3 = 1;
                }
                int i4 = (Math.abs(i2) * (1280 - GameEngine.slowFactor)) / Math.abs(i3);
                if (i2 < 0) {
                    tempActor.velX = -i4;
                } else {
                    tempActor.velX = i4;
                }
                finished = true;
                break;
        }
        // Set on every call whatever the case, so this method always marks the actor finished.
        finished = true;
        tempActor.updateBounds();
        Actor actor = tempActor;
        actor.flags |= 16;
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        // The first projectile's x is saved here because the next createSprite replaces tempActor.
        int i5 = tempActor.posX;
        // The second projectile starts at the same point as the first and keeps the velocity
        // createSprite gives it.
        createSprite(24, 51, 44, delay + 1);
        tempActor.posX = i5;
        tempActor.posY = bounds[3];
        Actor actor2 = tempActor;
        actor2.flags |= 16;
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        GameEngine.playSound(12);
    }

    /**
     * Queues the scripted action i only while firstSlot is -1; resetScript runs only for
     * non-negative ids, so a negative i is recorded but not started.
     */
    public void queueAction(int i) {
        if (firstSlot == -1) {
            initFlags();
            attachedId = i;
            if (attachedId >= 0) {
                resetScript();
            }
            // Static types record their position here, which also blocks later queueing; other
            // types leave firstSlot at -1 and can be queued again.
            if (isStaticType()) {
                firstSlot = posX;
                offsetY = posY;
            }
        }
    }

    // Pushes the given actor out of the rectangle on the side it came from.
    public void bounceInside(Actor actor, int i, int[] iArr) {
        // Bit 4096 of i enables the push; the branches then try, in order, landing on top, hitting
        // from below, the left side and the right side.
        if ((i & 4096) != 0 && rectsOverlap(actor.bounds, iArr)) {
            if ((actor.velY <= 0 && velY >= 0) || actor.bounds[1] >= iArr[1] || actor.bounds[3] >= iArr[3] || actor.posX <= iArr[0] || actor.posX >= iArr[2]) {
                if ((actor.velY >= 0 && velY <= 0) || actor.bounds[3] <= iArr[3] || actor.bounds[1] <= iArr[1] || actor.posX <= iArr[0] || actor.posX >= iArr[2]) {
                    if ((actor.velX <= 0 && velX >= 0 && kind != 27) || actor.bounds[2] >= iArr[2]) {
                        if ((actor.velX >= 0 && velX <= 0 && kind != 27) || actor.bounds[0] <= iArr[0]) {
                            return;
                        }
                        if (actor.velX < 0) {
                            actor.accelX = 0;
                            actor.velX = 0;
                        }
                        // Example: rectangle right edge 200, actor posX 150 with left edge 140
                        // gives posX 200+10+5 = 215, so the left edge sits 5 past the rectangle.
                        actor.posX = (iArr[2] + (actor.posX - actor.bounds[0])) + 5;
                        return;
                    }
                    if (actor.velX > 0) {
                        actor.accelX = 0;
                        actor.velX = 0;
                    }
                    actor.posX = (iArr[0] - (actor.bounds[2] - actor.posX)) - 5;
                    return;
                }
                if (actor.velY < 0) {
                    actor.accelY = 0;
                    actor.velY = 0;
                }
                // A grounded actor is not pushed below the rectangle while this one moves
                // downward.
                if (actor.grounded && velY > 0) {
                    return;
                }
                actor.posY = (iArr[3] + (actor.posY - actor.bounds[1])) + 5;
                return;
            }
            if (actor.velY > 0) {
                actor.accelY = 0;
                actor.velY = 0;
            }
            // Unlike the other branches, this sets posY directly without the anchor-to-edge
            // offset, placing it 5 above the rectangle top.
            actor.posY = iArr[1] - 5;
        }
    }

    /**
     * Allocates five trail parts on the first call only, all sharing this sprite and current
     * animation; the first starts at the actor and the rest are parked at (-400, -240).
     */
    public void initTrail(boolean z, int i) {
        if (bodyParts == null && sprite != null) {
            bodyParts = new BodyPart[5];
            bodyParts[0] = new BodyPart(sprite, posX, posY);
            bodyParts[0].setAnimation(state, -1);
            for (int i2 = 1; i2 < 5; i2++) {
                bodyParts[i2] = new BodyPart(sprite, -400, -240);
                bodyParts[i2].setAnimation(state, -1);
            }
            isPlaying = z;
            layer = i;
        }
    }

    /**
     * -1 means no path; otherwise it resets the block state and the global action timer, and
     * allocates actionState on first use with entry 1 set to -1.
     */
    public void initPath(int i) {
        if (i == -1) {
            return;
        }
        if (GameEngine.activeActor == this) {
        }
        blockState = 0;
        GameEngine.actionTimer = 0;
        if (actionState == null) {
            actionState = new int[4];
            actionState[1] = -1;
        }
        if (GameEngine.activeActor == this && blockState > 0 && (GameEngine.player.flags & 512) == 0) {
            GameEngine.startAction();
        }
    }

    /**
     * When this actor is the active one, it first releases the control locks, drops the carried
     * object, unlinks a kind-13 linked state from the player and re-enables following.
     */
    public void endState(int i) {
        if (GameEngine.activeActor == this) {
            GameEngine.controlLockA = false;
            GameEngine.controlLockB = false;
            GameEngine.controlLockC = false;
            if (Player.carriedObject != null) {
                Player.carriedObject = null;
            }
            if (GameEngine.player.linkedState != null && GameEngine.player.linkedState.kind == 13) {
                GameEngine.player.linkedState.subState = 0;
                GameEngine.player.linkedState.linkedState = null;
                GameEngine.player.linkedState = null;
                Player player = GameEngine.player;
                player.subState &= -65;
            }
            GameEngine.clearSelection();
            followEnabled = true;
        }
        // flags4 must be allocated here; resumePending also reads entry 7, so it needs at least
        // eight entries.
        flags4[2] = false;
        // With flag 3 set only the tiles are cleared, and none of the hand-off below runs.
        if (flags4[3]) {
            clearTiles();
        } else {
            blockState = -2;
            GameEngine.actionTimer = 0;
            if (kind == 5) {
                if (GameEngine.focusActor != GameEngine.player && !isBossActive()) {
                    if (Player.carriedObject != null && Player.carriedObject.kind == 43) {
                        GameEngine.focusActor = Player.carriedObject;
                    } else {
                        GameEngine.focusActor = GameEngine.player;
                    }
                }
                // Only for kind 5: in a slot of type 3 that is not locked, the player is moved up
                // by one scroll step.
                if (GameEngine.slotTypes[GameEngine.currentSlot] == 3 && !GameEngine.controlLockA) {
                    GameEngine.player.posY -= GameEngine.scrollStep;
                }
            }
            if (GameEngine.activeActor == this) {
                // A pending lastSlot chains straight into the next actor's action and path instead
                // of giving up control.
                if (lastSlot != -1) {
                    queueAction(GameEngine.findActor(lastSlot));
                    initPath(GameEngine.findActor(lastSlot));
                    lastSlot = -1;
                } else {
                    GameEngine.activeActor = null;
                    if (flags4[4]) {
                        resetScript();
                    } else if (kind != 58) {
                        // Kinds 58 and kind 5 with params[1] of 20 or 21 stay in the world, the
                        // latter only losing bit 16; every other kind is removed.
                        if (kind != 5 || (params[1] != 20 && params[1] != 21)) {
                            GameEngine.removeActor(this);
                        } else {
                            flags &= -17;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true while a queued action keeps running as an overlay, updating its script each
     * call; otherwise it ends the action, clears attachedId and switches to animation i unless
     * state is 117.
     */
    public boolean resumePending(int i) {
        if (attachedId != -1) {
            // The overlay is dropped when the player is tracked, near or touching and flags4[7] is
            // set, unless the player is in state 268, 267 or 291.
            if ((shouldTrackPlayer() || isNearPlayer2() || rectsOverlap(GameEngine.player.hitBox, bounds)) && flags4[7] && GameEngine.player.state != 268 && GameEngine.player.state != 267 && GameEngine.player.state != 291) {
                flags &= -17;
                isOverlay = false;
            }
            if (isOverlay) {
                flags |= 16;
                updateScript();
                return true;
            }
            endState(attachedId);
            attachedId = -1;
            if (state != 117) {
                setAnim(i);
            }
            if (state == 2) {
                subState = 0;
            }
        }
        return false;
    }

    /**
     * Creates the child once, then on every call copies the animation, position and phase into it
     * so the two draw in step.
     */
    public void setSubAnim(int i) {
        if (child == null) {
            createSprite(43, 42, i, delay + 1);
            child = tempActor;
        }
        child.setAnim(i);
        child.posX = posX;
        child.posY = posY;
        child.phase = phase;
    }

    public int spawnSpark(int i) {
        createSprite(74, 64, 1, GameEngine.player.delay + 1);
        // A negative i picks a random value from 0 to 360; the chosen value is returned so the
        // caller knows it.
        if (i < 0) {
            tempActor.baseValue = Gfx.randomRange(0, 360);
        } else {
            tempActor.baseValue = i;
        }
        tempActor.activationDepth = Gfx.randomRange(70, 90);
        tempActor.subState = 0;
        tempActor.animSpeed = 0;
        tempActor.params = null;
        tempActor.waitTimer = 2;
        tempActor.targetX = posX;
        tempActor.targetY = posY;
        tempActor.flags = 528;
        tempActor.owner = this;
        // Marks this actor with angle 1 after a spark is launched.
        angle = 1;
        GameEngine.addActor(tempActor);
        return tempActor.baseValue;
    }

    /**
     * Drops all references held by this actor and its child chain, releasing the child first; a
     * later updateBounds would allocate new rectangles.
     */
    public void release() {
        bounds = null;
        hitBox = null;
        bounds2 = null;
        attachedObject = null;
        if (child != null) {
            child.release();
        }
        child = null;
        attachment = null;
        owner = null;
        target2 = null;
        clearChildren();
    }

    public void setLastFrame() {
        // Jumps to the final frame without resetting frameTick.
        phase = sprite.getFrameCount(state) - 1;
    }

    public boolean isLastFrame() {
        // True on the final frame only at its last tick, or at once when that frame's duration is
        // 0; for a duration of 4 that is frameTick 3.
        if (phase == sprite.getFrameCount(state) - 1) {
            int frameDuration = sprite.getFrameDuration(state, phase);
            return frameDuration == 0 || frameTick == frameDuration - 1;
        }
        return false;
    }

    // Draws radial sparkle lines around the actor while the counter runs.
    public void updateSparkles() {
        if (cacheCount > 0) {
            cacheCount--;
            if (cacheA == null) {
                cacheA = new int[360];
                for (int i = 0; i < 360; i++) {
                    cacheA[i] = 0;
                }
            }
            if (cacheB == null) {
                cacheB = new int[360];
                for (int i2 = 0; i2 < 360; i2++) {
                    cacheB[i2] = 0;
                }
            }
            if (cacheC == null) {
                cacheC = new int[360];
                for (int i3 = 0; i3 < 360; i3++) {
                    cacheC[i3] = 0;
                }
            }
            // Each idle degree starts a line with chance 1/2 (non-negative) times 1/128 (low seven
            // bits zero), about 1 in 256 per call.
            for (int i4 = 0; i4 < 360; i4++) {
                int rand = Gfx.random.nextInt();
                if (rand >= 0 && (rand & 127) == 0 && cacheB[i4] == 0) {
                    // The remainder of nextInt() % 40 lies in -39..39, so the inner radius is
                    // 21..99 and the outer radius 60..119.
                    cacheB[i4] = (Gfx.random.nextInt() % 40) + 60;
                    cacheC[i4] = Math.abs(Gfx.random.nextInt() % 60) + 60;
                    if (cacheB[i4] < 0) {
                        cacheC[i4] = -cacheC[i4];
                    }
                    cacheA[i4] = 0;
                }
            }
            // Centre in screen coordinates: the actor's x and the vertical centre of its bounds,
            // minus the camera.
            int i5 = posX - GameEngine.cameraX;
            int i7 = ((bounds[1] + bounds[3]) >> 1) - GameEngine.cameraY;
            for (int i8 = 0; i8 < 360; i8++) {
                if (cacheB[i8] > 15) {
                    // Each line runs along the same angle from inner to outer radius, both
                    // lengthened by the growth in cacheA, scaled back by 256 after the sine
                    // product.
                    int sin = (Gfx.sin(Gfx.trigOffset - ((Gfx.trigScale * i8) / 360)) * (cacheB[i8] + cacheA[i8])) >> 8;
                    int sin2 = (Gfx.sin(Gfx.trigOffset - ((Gfx.trigScale * i8) / 360)) * (cacheC[i8] + cacheA[i8])) >> 8;
                    int sin3 = (Gfx.sin((Gfx.trigScale * i8) / 360) * (cacheB[i8] + cacheA[i8])) >> 8;
                    int sin4 = (Gfx.sin((Gfx.trigScale * i8) / 360) * (cacheC[i8] + cacheA[i8])) >> 8;
                    graphics.setColor(-1);
                    Gfx.drawLine(graphics, i5 + sin, sin3 + i7, i5 + sin2, sin4 + i7);
                    // Growth of 15 per call means a line is drawn at 0, 15, ..., 90 and ends when
                    // it reaches 105, freeing the degree again.
                    cacheA[i8] = cacheA[i8] + 15;
                    if (cacheA[i8] >= 100) {
                        cacheA[i8] = 0;
                        cacheB[i8] = 0;
                    }
                }
            }
        }
    }

    public void advanceFrame() {
        if (Gfx.screenState != 14 || sprite == GameEngine.spriteTable[3]) {
            // The animation is held by bit 64, by a missing sprite, by a negative frameTick or by
            // a pending cellHeight pause.
            if ((flags & 64) != 0 || sprite == null || frameTick < 0 || cellHeight > 0) {
                if (cellHeight > 0) {
                    cellHeight--;
                    return;
                }
                return;
            }
            int frameDuration = sprite.getFrameDuration(state, phase);
            // A frame with duration 0 never advances, so it holds the animation still.
            if (frameDuration != 0) {
                frameTick++;
                cellWidth++;
                // Example: with a duration of 3, ticks 1 and 2 stay on the frame and tick 3 moves
                // to the next one with frameTick back at 0.
                if (frameDuration <= frameTick) {
                    frameTick = 0;
                    phase++;
                    // Animations loop from the start once the last frame has finished.
                    if (phase >= sprite.getFrameCount(state)) {
                        phase = 0;
                        // In screen state 21 outside stage 8, a finished loop also stops the
                        // player, drops an airborne player, and when an action is active sets bit
                        // 64 to freeze this animation until setAnim clears it.
                        if (Gfx.screenState == 21 && GameEngine.stage != 8) {
                            if (GameEngine.slotTypes[GameEngine.currentSlot] != 3) {
                                GameEngine.player.velX = 0;
                                GameEngine.player.velY = 0;
                                if (!GameEngine.player.grounded && (Player.isAirborneAction(GameEngine.player.state) || GameEngine.player.state == 79)) {
                                    if (GameEngine.player.state != 79) {
                                        GameEngine.player.setAnim(0);
                                    }
                                    GameEngine.player.dropDown();
                                }
                            }
                            if (GameEngine.activeActor != null && kind != 67) {
                                flags |= 64;
                            }
                        }
                    }
                }
            }
        }
    }

    public int[] updateBounds() {
        // Kinds 37, 10, 5, 42 and 14 keep their rectangles as they are, which may still be null.
        if (kind != 37 && kind != 10 && kind != 5 && kind != 42) {
            if (kind == 14) {
                return bounds;
            }
            // An invalid state is logged and reset to 0, and the old rectangles are returned
            // without being recomputed.
            if (state < 0 || phase < 0) {
                Gfx.log(new StringBuffer("It's wrong in GetRect()..m_actor_Type=").append(kind).toString());
                Gfx.check(false, "");
                state = 0;
                return bounds;
            }
            if (bounds == null) {
                bounds = new int[4];
                hitBox = new int[4];
                bounds2 = new int[4];
            }
            try {
                if (sprite != null) {
                    if (frameTick >= 0) {
                        // The frame rectangle comes back as x, y, width and height relative to the
                        // anchor; the block below turns it into world edges.
                        sprite.getFrameRect(state, phase, 0, bounds, flags & 7);
                        int i = sprite.animStart[state] + phase;
                        int frameOffsetX = sprite.frameOffsetX(i);
                        int frameOffsetY = sprite.frameOffsetY(i);
                        // Only the x offset is mirrored for a left-facing actor; the y offset
                        // applies either way.
                        if (facingLeft) {
                            bounds[0] = bounds[0] - frameOffsetX;
                        } else {
                            bounds[0] = bounds[0] + frameOffsetX;
                        }
                        bounds[1] = bounds[1] + frameOffsetY;
                    } else if (state >= 0) {
                        sprite.getAnimBounds(bounds, state, 0, 0, flags & 7);
                    } else if (phase >= 0) {
                        sprite.getAnimRect(state, 0, bounds, flags & 7);
                    }
                    // Kind 66 in states 6 to 10 or 24 to 28 leaves hitBox as it was, here and when
                    // positions are added below.
                    if (kind != 66 || ((state < 6 || state > 10) && (state < 24 || state > 28))) {
                        if (frameTick >= 0) {
                            sprite.getFrameRect(state, phase, 1, hitBox, flags & 7);
                            int i2 = sprite.animStart[state] + phase;
                            int frameOffsetX2 = sprite.frameOffsetX(i2);
                            int frameOffsetY2 = sprite.frameOffsetY(i2);
                            if (facingLeft) {
                                hitBox[0] = hitBox[0] - frameOffsetX2;
                            } else {
                                hitBox[0] = hitBox[0] + frameOffsetX2;
                            }
                            hitBox[1] = hitBox[1] + frameOffsetY2;
                        } else {
                            sprite.getAnimRect(state, 1, hitBox, flags & 7);
                        }
                    }
                    // Kind 13 uses a box built from params[1]; for 3 it spans -54..54 horizontally
                    // and 0..54 vertically before the position is added.
                    if (kind == 13) {
                        bounds2[0] = (-params[1]) * 18;
                        bounds2[1] = 0;
                        bounds2[2] = params[1] * 18;
                        bounds2[3] = params[1] * 18;
                    } else if (frameTick >= 0) {
                        sprite.getFrameBox(bounds2, state, phase, 0, 0, flags & 7);
                        int i3 = sprite.animStart[state] + phase;
                        int frameOffsetX3 = sprite.frameOffsetX(i3);
                        int frameOffsetY3 = sprite.frameOffsetY(i3);
                        if (facingLeft) {
                            bounds2[0] = bounds2[0] - frameOffsetX3;
                            bounds2[2] = bounds2[2] - frameOffsetX3;
                        } else {
                            bounds2[0] = bounds2[0] + frameOffsetX3;
                            bounds2[2] = bounds2[2] + frameOffsetX3;
                        }
                        bounds2[1] = bounds2[1] + frameOffsetY3;
                        bounds2[3] = bounds2[3] + frameOffsetY3;
                    } else {
                        sprite.getFrameBoxByIndex(bounds2, phase, 0, 0, flags & 7);
                    }
                }
                // Kind 21 is placed from its stored anchor minus cameraX instead of posX, so its x
                // is screen-relative.
                if (kind == 21) {
                    bounds[0] = bounds[0] + (anchorX2 - GameEngine.cameraX);
                    bounds[1] = bounds[1] + anchorY2;
                    bounds[2] = bounds[2] + bounds[0];
                    bounds[3] = bounds[3] + bounds[1];
                } else {
                    bounds[0] = bounds[0] + posX;
                    bounds[1] = bounds[1] + posY;
                    bounds[2] = bounds[2] + bounds[0];
                    bounds[3] = bounds[3] + bounds[1];
                }
                if (kind != 66 || ((state < 6 || state > 10) && (state < 24 || state > 28))) {
                    hitBox[0] = hitBox[0] + posX;
                    hitBox[1] = hitBox[1] + posY;
                    hitBox[2] = hitBox[2] + hitBox[0];
                    hitBox[3] = hitBox[3] + hitBox[1];
                }
                // bounds2 already holds corner coordinates, so the position is added to both
                // corners instead of converting a width.
                bounds2[0] = bounds2[0] + posX;
                bounds2[1] = bounds2[1] + posY;
                bounds2[2] = bounds2[2] + posX;
                bounds2[3] = bounds2[3] + posY;
                if (kind == 60) {
                    // One edge of the bounds is clamped to the stored limit
                    if (state == 9 || state == 10) {
                        bounds[1] = params[5];
                    } else if (state == 16 || state == 17) {
                        bounds[3] = params[5];
                    } else if (state == 13 || state == 15) {
                        bounds[0] = params[5];
                    } else if (state == 11 || state == 14) {
                        bounds[2] = params[5];
                    }
                }
            } catch (Exception e) {
            }
            // Any exception above is swallowed, so the rectangles may be only partly updated when
            // this returns.
            return bounds;
        }
        return bounds;
    }

    // Farther actors from the screen centre get a larger depth value.
    public void updatePriority() {
        // 400 and 240 are added to the camera position to get the screen centre the depth is
        // measured from.
        int dx = posX - (GameEngine.cameraX + 400);
        int dy = posY - (GameEngine.cameraY + 240);
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (kind == 13 && angle == 4) {
            depth = (dx / 800) + (dy / 480);
            return;
        }
        if (kind == 21) {
            depth = (dx / 800) + (dy / 480);
        } else if (kind == 67 && GameEngine.frameTable[params[0]] == 60) {
            depth = (dx / 800) + (dy / 480);
        } else if (kind == 67 && GameEngine.frameTable[params[0]] == 38) {
            depth = (dx / 1600) + (dy / 480);
        } else {
            // Integer division means an actor within 800 horizontally and 240 vertically gets 0;
            // for example dx 1000 and dy 300 give 1+1 = 2, so vertical distance counts double
            // here.
            depth = (dx / 800) + (dy / 240);
        }
    }
}
