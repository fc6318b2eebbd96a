/*
 * Runs per-frame behaviour for game actors. The `state` field picks a branch of a switch, and each
 * branch reads and writes shared `GameEngine` data: the player, the camera, the actor list, the
 * mode and input. Branches move to new states through `setAnim`. `params` is scratch storage whose
 * slots mean different things in each routine. Actors are spawned in a fixed order:
 * `createSprite`, then set up `tempActor`, then `addActor`, then clear `tempActor`. A five-entry
 * `bodyParts` trail records recent positions and draws them with fading alpha or stepped frames.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
    /**
     * Static hand-off slot for a newly created actor. Each use fills in its fields right after
     * `createSprite`, passes it to `GameEngine.addActor`, then sets it back to null.
     */
    public static Actor tempActor;
    /**
     * Indexed by `params[12]` (0 to 4) in state 27. Each entry is how many finished bursts must
     * pass before the shot count per burst goes up.
     */
    public static final int[] frameDelays;
    public int variant;
    public Actor attachment;
    public Actor target;
    public int accelX;
    public int accelY;
    public int startX;
    public int startY;
    public int homeX;
    public int homeY;
    /**
     * State 3/6 reads this to tell whether the curve was entered from state 6, and sets `variant`
     * to 1 in that case.
     */
    public int prevState = -1;
    public int state = -1;
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Holds five entries, with index 0 as the newest position. `updateTrail` and `drawBodyParts`
     * index up to 4 without checking the length.
     */
    public BodyPart[] bodyParts = null;
    public boolean isPlaying = false;
    public int layer = 0;
    public int posX;
    public int posY;
    public int kind;
    public boolean facingLeft;
    public int flags;
    public int delay;
    public int phase;
    public int[] params;
    public int angle;
    public int baseValue;
    public int animDepth;
    public int animSpeed;
    public int angleIndex;
    public int waitTimer;
    public int velX;
    public int velY;
    public Actor owner;
    public int bounds[];
    public int[] bounds2;

    public void updateState6() {
        switch (state) {
            case 0:
                // Distance from the player, found from the x and y differences.
                int dist = GameEngine.distanceBetween(posX - GameEngine.player.posX, posY - GameEngine.player.posY);
                // Fires when the boxes overlap or the player is within 30 units. Otherwise the
                // actor waits in state 0 with no side effects.
                if (!rectsOverlap(GameEngine.player.bounds, bounds2) && dist > 30)
                    break;

                // The current mode decides the switch: from mode 3 go to 4, from any other mode go
                // to 5 and clear pending input.
                if (GameEngine.modes[GameEngine.modeIndex] == 3)
                    GameEngine.changeMode(4);
                else
                {
                    GameEngine.changeMode(5);
                    GameEngine.resetInput();
                }

                GameEngine.playSound(15);
                setAnim(2);
                // Stays one above the player's `delay`. State 1 refreshes it every frame so the
                // gap holds.
                delay = GameEngine.player.delay + 1;

                // Drops the owner link. The sound plays a second time only when the owner's
                // `angle` is non-zero.
                if (owner != null)
                {
                    if (owner.angle != 0)
                        GameEngine.playSound(15);
                    owner = null;
                }
                break;
            case 1:
                // Allocated on the first state-1 frame and filled with -1, so slots never written
                // read as -1 rather than 0.
                if (params == null) {
                    params = new int[10];
                    for (int i = 0; i < params.length; i++)
                        params[i] = -1;
                }

                // Bit 0x10 is set for the whole of state 1 and cleared again in state 2.
                flags |= 0x10;
                delay = GameEngine.player.delay + 1;
                switch (phase) {
                    case 0:
                        // The radius grows by 22 per frame up to `animDepth`, and only then does
                        // `waitTimer` count down. With `animDepth` 110 the radius reaches it in 5
                        // frames.
                        if (animSpeed < animDepth)
                            animSpeed += 22;
                        else
                            waitTimer--;
        
                        // `baseValue` is treated as degrees and scaled into a sine-table index.
                        angleIndex = baseValue * MathUtil.angleTableScale / 360;
                        // Places the actor on a circle of radius `animSpeed` around (`targetX`,
                        // `targetY`). The `>> 8` divides the sine-times-radius product by 256.
                        posX = targetX + (MathUtil.sinScaled(angleIndex) * animSpeed >> 8);
                        // The y component uses the sine at the complementary index (`fullTurn`
                        // minus the angle).
                        posY = targetY + (MathUtil.sinScaled(MathUtil.fullTurn - angleIndex) * animSpeed >> 8);
        
                        // Both conditions must hold: the full radius is reached and the
                        // post-growth timer has run out.
                        if (animSpeed >= animDepth && waitTimer <= 0)
                        {
                            setAnim(2);
        
                            if (owner != null)
                            {
                                if (owner.angle != 0)
                                    GameEngine.playSound(15);
        
                                owner = null;
                            }
        
                            // Keeps the final radius in `animDepth` and resets the growth counter,
                            // so a later entry to this path starts from radius 0.
                            waitTimer = 0;
                            animDepth = animSpeed;
                            animSpeed = 0;
                        }
                    break;
                }
            break;

            case 2:
                flags &= ~0x10;
                // Rides 45 units above the player until the animation ends, then removes itself.
                posX = GameEngine.player.posX;
                posY = GameEngine.player.posY - 45;
                if (isLastFrame())
                    GameEngine.removeActor(this);
            break;

            case 3:
            case 6:
                // Interpolates a curve through the screen points (`params[0]`,`params[1]`),
                // (`params[4]`,`params[5]`) and (`params[2]`,`params[3]`). Progress is
                // `params[6]`/`params[7]` scaled by `progressScale`, so `params[7]` must be
                // non-zero. With `params[7]` = 20 the trip takes 20 frames.
                MathUtil.drawSegment(params[0], params[1], params[4], params[5], params[2], params[3], params[6] * MathUtil.progressScale / params[7]);
                // `drawSegment` leaves a screen-space point in `MathUtil.offsetX`/`offsetY`, and
                // adding the camera turns it back into world coordinates.
                posX = MathUtil.offsetX + GameEngine.cameraX;
                posY = MathUtil.offsetY + GameEngine.cameraY;
                params[6]++;
                if (params[6] >= params[7])
                {
                    setAnim(4);
                
                    if (prevState == 6)
                        variant = 1;
                }
            break;

            case 4:
                if (isLastFrame())
                    GameEngine.removeActor(this);
            break;

            case 5:
                if (isLastFrame())
                {
                    // Motion stops here because the curve from state 3 takes over the position
                    // from now on.
                    velY = 0;
                    velX = 0;
                
                    int i = MathUtil.randomRange(0, 60);
                    if (posX < params[0])
                        i = -i;
                
                    // The start point becomes the current screen-space position, which fits the
                    // camera offset that state 3 adds back.
                    params[0] = posX - GameEngine.cameraX + 0;
                    params[1] = posY - GameEngine.cameraY + 0;
                    // Midpoint between start and end. For start (100,200) and end (300,400) it is
                    // (200,300), and the control point's x then falls in 80..320 at y 300.
                    int x = params[0] + params[2] >> 1;
                    int y = params[1] + params[3] >> 1;
                
                    params[4] = x + MathUtil.randomRange(-120, 120);
                    params[5] = y;
                    setAnim(3);
                }
            break;
        
        }
    }

    public void updateTrail() {
        // Copies from the highest index down, so each entry reads its neighbour before that
        // neighbour is overwritten. The oldest position, at index 4, is dropped.
        for (int i = 3; i >= 0; i--)
        {
            bodyParts[i + 1].x = bodyParts[i].x;
            bodyParts[i + 1].y = bodyParts[i].y;
        }
        bodyParts[0].x = posX;
        bodyParts[0].y = posY;
    }

    public boolean hasBodyParts()
    {
        return bodyParts != null;
    }

    public void releaseBodyParts()
    {
        if (bodyParts != null)
        {
            // Resets the shared sprite layer to full alpha or frame 1 before dropping the trail,
            // so the next draw of that layer is not left faded.
            if (isPlaying)
                bodyParts[0].sprite.setAlpha(layer, 255);
            else
                bodyParts[0].sprite.setFrame(layer, 1);
            bodyParts = null;
        }
    }

    public void drawBodyParts()
    {
        for (int i = 0; i < 5; i++)
        {
            // Skips an entry when it sits exactly on the actor, or when it is still at or below
            // the off-screen sentinel values (-400 for x, -240 for y).
            if (bodyParts[i].x != posX && bodyParts[i].x > -400 || bodyParts[i].y != posY && bodyParts[i].y > -240)
            {
                bodyParts[i].setFrame(MathUtil.drawFrame);
                if (isPlaying)
                    bodyParts[i].sprite.setAlpha(layer, (100 - i * 20) * 255 / 100);
                else
                    bodyParts[i].sprite.setFrame(layer, i + 2);

                bodyParts[i].sprite.commit(layer);
                if (facingLeft)
                    bodyParts[i].flags |= 0x1;
                else
                    bodyParts[i].flags &= 0xfffffffe;

                // Converts to screen coordinates only for `updateFrame`, then restores world
                // coordinates so `updateTrail` keeps working in world space.
                bodyParts[i].x = bodyParts[i].x - GameEngine.cameraX;
                bodyParts[i].y = bodyParts[i].y - GameEngine.cameraY;
                bodyParts[i].updateFrame();
                bodyParts[i].x = bodyParts[i].x + GameEngine.cameraX;
                bodyParts[i].y = bodyParts[i].y + GameEngine.cameraY;
            }
        }

        // Restores the layer after the loop because every part shares the same sprite layer.
        if (isPlaying)
            bodyParts[0].sprite.setAlpha(layer, 255);
        else
            bodyParts[0].sprite.setFrame(layer, 1);
    }

    /**
     * Folds the angle around 90 into three bands on each side. Bands 1, 2 and 3 cover 18-36, 36-54
     * and 54-72 and their mirrors 144-162, 126-144 and 108-126. Everything else, including 72-108,
     * is band 0.
     */
    public int getAngleBand() {
        int band = 0;

        // The checks run in order, so a shared edge such as 36 or 144 lands in the lower band. For
        // example, 150 gives band 1.
        if (angle >= 18 && angle <= 36 || angle >= 144 && angle <= 162)
            band = 1;
        else if (angle >= 36 && angle <= 54 || angle >= 126 && angle <= 144)
            band = 2;
        else if (angle >= 54 && angle <= 72 || angle >= 108 && angle <= 126)
            band = 3;

        return band;
    }

    public void updateBehavior6() {
        switch (state) {
            case 0:
                // The owner is looked up lazily from the id in `params[13]`. An id of 0 or less
                // never resolves.
                if (owner == null && params[13] > 0)
                    owner = GameEngine.findActor(params[13]);

                if (owner != null && !owner.idleIfDone())
                {
                    if (owner != null)
                    {
                        // Marks the active owner with 0x10 while waiting. When `waitTimer` goes
                        // below 0, both this actor and the owner move on.
                        owner.flags |= 0x10;
                        drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                            
                        waitTimer--;
                        if (waitTimer < 0)
                        {
                            setAnim(1);
                            owner.setAnim(191);
                        }
                    }
                }
                else
                {
                    GameEngine.pendingTarget = null;

                    // Assigning 32 replaces every flag bit, not just one.
                    flags = 32;
                }
            break;

            case 30:
            case 1:
                if (owner != null && !owner.idleIfDone())
                {
                    drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                    if (isLastFrame())
                    {
                        waitTimer = 0;
                        // Aims at the player's x and the vertical middle of the player's box. With
                        // `bounds[1]` = 100 and `bounds[3]` = 160, `params[9]` becomes 130.
                        params[8] = GameEngine.player.posX;
                        params[9] = GameEngine.player.bounds[1] + GameEngine.player.bounds[3] >> 1;
                        params[7] = 0;

                        // State 30 limits the burst to one shot through `params[12]` and goes to
                        // 31. State 1 goes to 2 and keeps the existing shot limit.
                        if (state == 30)
                        {
                            params[12] = 1;
                            setAnim(31);
                        }
                        else
                        {
                            setAnim(2);
                        }

                        GameEngine.playSound(27);
                    }
                }
                else if (state == 30)
                {
                    // With the owner gone or idle, the actor falls back to its idle state: 29 for
                    // the single-shot path, 0 otherwise.
                    setAnim(29);
                }
                else
                {
                    setAnim(0);
                }
            break;

            case 3:
                if (owner == null && params[13] > 0)
                {
                    owner = GameEngine.findActor(params[13]);
                    if (owner != null)
                    {
                        // On first resolving the owner, clears bit 0x80 and sets bit 0x10 on it.
                        owner.flags &= 0xffffff7f;
                        owner.flags |= 0x10;
                    }
                }

                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
            break;

            case 4:
                if (owner == null && params[13] > 0)
                {
                    owner = GameEngine.findActor(params[13]);
                    if (owner != null)
                    {
                        owner.flags &= 0xffffff7f;
                        owner.flags |= 0x10;
                    }
                }

                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                if (isLastFrame())
                {
                    setAnim(5);
                    GameEngine.playSound(27);
                }
            break;

            case 5:
                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                if (isLastFrame())
                    setAnim(3);
            break;

            case 6:
            case 7:
            case 8:
            case 9:
                // Moves as a projectile. The box is refreshed before any overlap test so hits use
                // this frame's position.
                updateBounds();

                // Damage waits for `Player.cooldown` to reach 0 and skips when `playerLocked` is
                // set. Resetting `cooldown` to 5 limits hits to one per 5 countdown steps.
                if (Player.cooldown <= 0 && rectsOverlap(bounds, GameEngine.player.bounds) && !GameEngine.playerLocked)
                {
                    // Only player states 0, 1, 7 and 12 are forced into animation 9. Other states
                    // take the damage but keep their animation.
                    if (GameEngine.player.state == 0 || GameEngine.player.state == 1 || GameEngine.player.state == 7 || GameEngine.player.state == 12)
                        GameEngine.player.setAnim(9);

                    Player.drainHealth(Player.comboStepTable[GameEngine.comboIndex]);
                    Player.cooldown = 5;
                }

                // Every listed kind that is not idle and overlaps this box is sent back through
                // `resetState2`.
                for (int i = 0; i < GameEngine.actorCount; i++)
                {
                    if (GameEngine.actors[i] != null && 
                        (GameEngine.actors[i].kind == 17 ||
                        GameEngine.actors[i].kind == 11 ||
                        GameEngine.actors[i].kind == 23 ||
                        GameEngine.actors[i].kind == 47 ||
                        GameEngine.actors[i].kind == 50 ||
                        GameEngine.actors[i].kind == 73) && 
                        !GameEngine.actors[i].idleIfDone() && rectsOverlap(bounds, GameEngine.actors[i].bounds)) {
                        GameEngine.actors[i].resetState2();
                    }
                }

                // Steps 20 units along `angle` (in degrees) for the next position.
                int sX = posX + (MathUtil.sinScaled(angle * MathUtil.angleTableScale / 360) * 20 >> 8);
                int sY = posY + (MathUtil.sinScaled(MathUtil.fullTurn - angle * MathUtil.angleTableScale / 360) * 20 >> 8);

                // Tiles are 30 units square. Hitting tile value 20 stops movement and picks an
                // impact animation from 10 to 13 by the angle band.
                if (getTileAt(sX / 30, sY / 30) == 20)
                {
                    setAnim(getAngleBand() + 10);
                    waitTimer = 20;
                }
                else
                {
                    posX = sX;
                    posY = sY;
                }

                // Removes the actor 30 units past the left edge when facing left, or 30 units past
                // the right edge of the 800-wide view otherwise. The test uses `facingLeft`, not
                // the actual direction of travel.
                if (facingLeft)
                {
                    if (posX < GameEngine.cameraX - 30)
                    {
                        GameEngine.removeActor(this);
                        waitTimer = 0;
                    }
                }
                else if (posX > GameEngine.cameraX + 800 + 30)
                {
                    GameEngine.removeActor(this);
                    waitTimer = 0;
                }
            break;

            case 10:
            case 11:
            case 12:
            case 13:
                if (isLastFrame())
                    setAnim(getAngleBand() + 14);
            break;

            case 14:
            case 15:
            case 16:
            case 17:
                // Removed once `bounds2` is no longer fully inside the camera rectangle.
                if (!rectContains(bounds2, GameEngine.cameraBounds))
                    GameEngine.removeActor(this);
            break;

            case 18:
            case 19:
                if (isLastFrame())
                    GameEngine.removeActor(this);
            break;

            case 20:
                updateBounds();
                // The trigger box is `params[0..3]` relative to the actor, as x, y, width and
                // height.
                if (intersectsRect(posX + params[0], posY + params[1], posX + params[0] + params[2], posY + params[1] + params[3], GameEngine.player.bounds))
                {
                    // `params[11]` sets the wait used in state 21 if the child from `params[10]`
                    // cannot be found.
                    waitTimer = params[11];
                    ensureChild(7, posX - 60, posY + 20);
                    // Bit 0x80 on the attachment is cleared again in states 22 and 23.
                    attachment.flags |= 0x80;
                    Actor child = GameEngine.findActor(params[10]);
                    if (child != null)
                    {
                        child.setAnim(4);
                        child.flags = 16;
                        if (child.owner != null) {}
                    }

                    createSprite(35, 72, 19, 300);
                    tempActor.posX = posX;
                    tempActor.posY = posY;
                    tempActor.facingLeft = facingLeft;
                    GameEngine.addActor(tempActor);
                    tempActor = null;

                    // Jumps 830 units to the left so that state 21 can slide back to (`homeX`,
                    // `homeY`).
                    startX = (posX - 830);
                    startY = posY;
                    homeX = posX;
                    homeY = posY;
                    posX = startX;
                    setAnim(21);
                }
            break;

            case 21:
                // Bit 0x80, set by state 24 before returning to 20, holds the actor still. It
                // clears when the child reaches state 3, or when the timer runs out with no child
                // found, because `flags` is then replaced with 16.
                if ((flags & 0x80) != 0)
                {
                    Actor child = GameEngine.findActor(params[10]);
                    if (child != null && child.state == 3)
                        flags = 16;
                    else if (child == null)
                    {
                        waitTimer--;
                        if (waitTimer <= 0)
                            flags = 16;
                    }
                }
                else
                {
                    // At 50 units per frame the 830-unit gap closes on the 17th frame, where the
                    // clamp below snaps x to `homeX`.
                    posX += 50;
                }

                if (posX >= homeX)
                {
                    posX = homeX;
                    setAnim(22);
                }
            break;

            case 22:
                if (attachment != null)
                {
                    // If the player is carrying this actor the child is released. Otherwise only
                    // bit 0x80 on the attachment is cleared.
                    if (GameEngine.player.carriedObject == this)
                        releaseChild();
                    else
                        attachment.flags &= 0xffffff7f;
                }
                
                if (isLastFrame())
                    setAnim(23);
            break;

            case 23:
                if (attachment != null)
                {
                    if (GameEngine.player.carriedObject == this)
                        releaseChild();
                    else
                        attachment.flags &= 0xffffff7f;
                }
                updateBounds();
                // The player lands on this actor only while in an airborne action, overlapping it,
                // and not already carrying it. Player state 264 maps to 262 and every other state
                // maps to 260.
                if ((GameEngine.player.carriedObject == null || GameEngine.player.carriedObject != null && GameEngine.player.carriedObject != this) && 
                    GameEngine.player.isAirborneAction(GameEngine.player.state) && rectsOverlap(GameEngine.player.bounds, bounds))
                {
                    if (GameEngine.player.state == 264)
                        GameEngine.player.setAnim(262);
                    else
                        GameEngine.player.setAnim(260);
                            
                    // Zeroes both velocity and acceleration and snaps the player to this y, so the
                    // player rests on top of the actor.
                    GameEngine.player.velX = GameEngine.player.velY = GameEngine.player.accelX = GameEngine.player.accelY = 0;
                    GameEngine.player.posY = posY;
                    GameEngine.player.carriedObject = this;
                }
                                        
                // The carry link breaks on losing overlap, except during player states 261 and
                // 259.
                if (GameEngine.player.carriedObject != null && GameEngine.player.carriedObject == this && 
                    (!rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 261 && GameEngine.player.state != 259)) {
                    GameEngine.player.carriedObject = null;
                }
                        
                if (isLastFrame())
                {
                    setAnim(24);
                    releaseChild();
                }
            break;

            case 24:
                if (GameEngine.player.carriedObject == this)
                {
                    GameEngine.player.carriedObject = null;
                    // Forces the player off when this phase starts. Then `flags` becomes 128 so
                    // that the next pass through 20 and 21 starts held.
                    GameEngine.player.startState(3840);
                }
                if (isLastFrame())
                {
                    flags = 128;
                    setAnim(20);
                }
            break;

            case 25:
                if (owner == null && params[13] > 0)
                    owner = GameEngine.findActor(params[13]);

                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                waitTimer--;
                if (waitTimer < 0)
                {
                    setAnim(26);
                    // The aiming cursor is made only once, while `target` is null. It starts on
                    // the focus actor if that actor's kind is 10, otherwise at the centre
                    // (400,240) of the 800x480 view.
                    if (target == null) {
                        createSprite(35, 72, 28, 300);
                        if (GameEngine.focusActor.kind == 10) {
                            tempActor.posX = GameEngine.focusActor.posX;
                            tempActor.posY = GameEngine.focusActor.posY;
                        }
                        else {
                            tempActor.posX = GameEngine.cameraX + 400;
                            tempActor.posY = GameEngine.cameraY + 240;
                        }
                        tempActor.facingLeft = facingLeft;
                        // Setting the owner lets state 28 write the cursor position into this
                        // actor's `params[8..9]` every frame.
                        tempActor.owner = this;
                        target = tempActor;
                        GameEngine.addActor(tempActor);
                        tempActor = null;
                    }
                }
            break;

            case 26:
                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);
                if (isLastFrame())
                {
                    waitTimer = 0;
                    // Clears the shot counter and allows one shot, so state 27 fires once and
                    // returns to 25.
                    params[7] = 0;
                    params[12] = 1;
                    setAnim(27);
                    GameEngine.playSound(27);
                }
            break;

            case 31:
            case 2:
                // With the owner gone, the actor goes back to idle. Otherwise execution falls
                // through into the firing code of state 27.
                if (owner == null || owner.idleIfDone())
                {
                    if (state == 31)
                        setAnim(29);
                    else
                        setAnim(0);
                    break;
                }
                // owner still active: continue with the firing sequence below

            case 27:
                drawRegion(posX + params[0], posY + params[1], params[2], params[3], params[4] == 0);

                if (isLastFrame())
                {
                    // Runs only once the current animation has finished. Bit 0x40 stays set while
                    // shots are pending, and `waitTimer` = 2 spaces them two frames apart.
                    flags |= 0x40;
                    
                    waitTimer--;
                    if (waitTimer <= 0)
                    {
                        waitTimer = 2;
                        params[7]++;
                        if (params[7] <= params[12])
                        {
                            // State 2 spreads shots by `params[6]` around the aim x, centred on
                            // shot 2 for small bursts and shot 3 otherwise. With `params[12]` = 5,
                            // `params[6]` = 40 and aim 400, the shots land at 320, 360, 400, 440
                            // and 480.
                            int i = params[12] <= 2 ? 2 : 3;
                            int x = state == 27 || state == 31 ? 
                                params[8] : 
                                params[8] + (params[7] - i) * params[6];
                            int y = params[9];

                            // Step vector of 20 units along the firing angle in `params[5]`.
                            int offset = MathUtil.sinScaled(params[5] * MathUtil.angleTableScale / 360) * 20 >> 8;
                            int offsetY = MathUtil.sinScaled(MathUtil.fullTurn - params[5] * MathUtil.angleTableScale / 360) * 20 >> 8;

                            // trace back along the angle until above the top of the screen
                            int edgeX = x;
                            // Walks backwards along the step vector, at least once, until above
                            // `cameraY`. This gives a start point off the top of the screen on the
                            // same line as the target.
                            do
                            {
                                edgeX -= offset;
                                y -= offsetY;
                            } while (y >= GameEngine.cameraY);

                            if (state == 2 || state == 31)
                            {
                                // Spawns an effect 36 units along the firing angle from the target
                                // point, then launches the shot.
                                createSprite(35, 72, 18, 300);
                                tempActor.posX = x + (MathUtil.sinScaled(params[5] * MathUtil.angleTableScale / 360) * 36 >> 8);
                                tempActor.posY = params[9] + (MathUtil.sinScaled(MathUtil.fullTurn - params[5] * MathUtil.angleTableScale / 360) * 36 >> 8);
                                GameEngine.addActor(tempActor);
                                tempActor = null;

                                launchAt(edgeX, y, x, params[9], params[5]);
                                
                                // State 31 fires a single shot, then returns to idle state 29.
                                if (state == 31)
                                {
                                    flags &= 0xffffffbf;
                                    setAnim(29);
                                }
                            }
                            else
                            {
                                // State 27 fires one shot per cycle, then waits 10 frames in state
                                // 25.
                                launchAt(edgeX, y, x, params[9], params[5]);
                                waitTimer = 10;
                                flags &= 0xffffffbf;
                                setAnim(25);
                            }
                        }
                    }

                    // After a full burst, `angleIndex` counts finished bursts. When it reaches
                    // `frameDelays[params[12]]`, the shots per burst go up by one, to at most 5.
                    if (params[7] > params[12])
                    {
                        waitTimer = 10;
                        flags &= 0xffffffbf;
                        
                        angleIndex++;
                        if (params[12] >= 5)
                        {
                            params[12] = 5;
                        }
                        else
                        {
                            if (angleIndex >= frameDelays[params[12]])
                            {
                                angleIndex = 0;
                                params[12]++;
                            }
                        }

                        if (state == 31)
                            setAnim(29);
                        else
                            setAnim(0);
                    }
                }
            break;

            case 28:
                // The cursor lives only while fire is held. Releasing fire removes it.
                if (!GameEngine.fireHeld)
                {
                    GameEngine.removeActor(this);
                }
                else
                {
                    // The else-if chain moves at most one axis per frame, 15 units, clamped to the
                    // 800x480 view. The numbers are key masks passed to `isKeyDown`.
                    if (GameEngine.isKeyDown(16388))
                    {
                        posY -= 15;
                        if (posY <= GameEngine.cameraY)
                            posY = GameEngine.cameraY;
                    }
                    else if (GameEngine.isKeyDown(33024))
                    {
                        posY += 15;
                        if (posY >= GameEngine.cameraY + 480)
                            posY = GameEngine.cameraY + 480;
                    }
                    else if (GameEngine.isKeyDown(4112))
                    {
                        posX -= 15;
                        if (posX <= GameEngine.cameraX)
                            posX = GameEngine.cameraX;
                    }
                    else if (GameEngine.isKeyDown(8256))
                    {
                        posX += 15;
                        if (posX >= GameEngine.cameraX + 800)
                            posX = GameEngine.cameraX + 800;
                    }
                    
                    // Feeds the cursor position into the owner's aim slots. Without an owner the
                    // cursor removes itself when its animation ends.
                    if (owner != null)
                    {
                        owner.params[8] = posX;
                        owner.params[9] = posY;
                    }
                    else if (isLastFrame())
                        GameEngine.removeActor(this);
                }
            break;
            
            case 29:
                if (owner == null && params[13] > 0)
                    owner = GameEngine.findActor(params[13]);

                // Both branches clear `pendingTarget`. Only a missing or idle owner also resets
                // `flags` to 32.
                if (owner != null && !owner.idleIfDone())
                {
                    GameEngine.pendingTarget = null;
                }
                else
                {
                    GameEngine.pendingTarget = null;
                    flags = 32;
                }
            break;
        }
    }

    /**
     * Every state takes the default branch and returns at once, so calling this has no effect.
     */
    public void updateInactive() {
        switch (state) {
            default:
                return;
        }
    }
}
