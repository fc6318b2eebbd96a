/*
 * Holds one game object's position, velocity, animation, bounds and owner/target links, plus
 * static helpers that the game loop shares across all actors. drawRegion renders a level image: it
 * draws tiles, then background and foreground, then only those actors that overlap the requested
 * region. spawnLine and spawnRing take projectiles from GameCore.spawnPool through
 * findSpecialIndex and aim them in Q8 fixed point, fanning several shots apart by getSpreadAngle.
 * drawPlatformBar both moves the player along a sloped bar and draws that bar into the static
 * graphics field, which must be set before it is called. The touch point cache, flagMask and
 * flagArray are static, so every actor sees the same values.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public int capacity;

    public int delay;

    public boolean facingLeft;

    public int flags;

    public int frameTick;

    public int kind;

    public Actor owner;

    public Entity owner3;

    public int phase;

    public int posX;

    public int posY;

    /**
     * -1 means no animation; drawRegion paints a whole animation only when this is 0 or more and
     * frameTick is negative.
     */
    public int state = -1;

    public int subState;

    public Animator sprite;

    public int velX;

    public int velY;

    public Actor target;

    /**
     * In spawned projectiles this is the launch X in Q8; it is taken from the source's bounds as
     * (left + right) << 7, which equals the centre shifted left by 8.
     */
    public int dragStartX;

    public int age;

    /**
     * For projectiles this is the aim Y in Q8, paired with homeX; spawnAt instead stores the
     * vertical offset from the owner here.
     */
    public int distance;

    /**
     * Read everywhere as {left, top, right, bottom}, as in rectsOverlap and containsPoint.
     */
    public int[] bounds;

    /**
     * drawRegion tests this rectangle, not bounds, against the region being drawn.
     */
    public int[] bounds2;

    public int[] params;

    /**
     * spawnRing launches kinds 54, 30 and 56 from the centre of this rectangle, and
     * hasSameTypeNearby tests other actors' hitBox against this actor's bounds.
     */
    public int[] hitBox;

    /**
     * fixedX and fixedY are Q8 positions; a spawn sets them to the launch point, and posX and posY
     * are those values shifted right by 8.
     */
    public int fixedY;

    public int fixedX;

    public int fixedY2;

    /**
     * For projectiles this is the aim X in Q8; spawnAt instead stores the horizontal offset from
     * the owner here.
     */
    public int homeX;

    public int variant;

    /**
     * Spawns copy the spawner's capacity into this field; attachPlayer grabs the player only once
     * it exceeds 4, unless the alternate state is used.
     */
    public int waitTimer;

    public static int frameCounter;

    public static int frameLimit;

    public static Actor tempActor;

    public static int flagMask;

    public static boolean[] flagArray;

    public static Graphics graphics;

    public static boolean actionActive;

    /**
     * cachedCellX and cachedCellY hold a world position; -1 in either one makes isTouching report
     * false.
     */
    private static int cachedCellX;

    private static int cachedCellY;

    /**
     * Sets actionActive, stores the scale in frameCounter and restarts GameCore.tickCounter. In
     * mode 3 it saves the current time budget in frameLimit and then divides timeLeft by the
     * scale. For example, a scale of 2 with timeLeft 600 leaves frameLimit 600 and timeLeft 300. A
     * scale of 0 in mode 3 throws ArithmeticException.
     */
    public static void setTimeScale(int scale)
    {
        actionActive = true;
        frameCounter = scale;
        GameCore.tickCounter = 0;
        if (GameCore.modes[GameCore.currentMode] == 3)
        {
            frameLimit = GameCore.timeLeft;
            // A pending time replaces the current budget and is then reset to 0, so it is applied
            // only once before the division.
            if (GameCore.pendingTime != 0) { frameLimit = (GameCore.pendingTime); GameCore.timeLeft = (GameCore.pendingTime); GameCore.pendingTime = (0); }
            GameCore.timeLeft /= scale;
        }
    }

    /**
     * Direction 0, or any unknown direction, uses baseFrame itself, and direction 1 uses baseFrame
     * + 23 (base 5 gives 28). Directions 2 and 3 ignore baseFrame and select fixed animations.
     */
    private void setDirectionFrame(int dir, int baseFrame)
    {
        if (dir == 0)
            setAnim((baseFrame + 0));
        else if (dir == 1)
            setAnim((baseFrame + 23));
        else if (dir == 2)
        {
            setAnim(22);
        }
        else if (dir == 3)
        {
            setAnim(28);
        }
        else
            setAnim((baseFrame + 0));
    }

    /**
     * Each later setAnim overrides the earlier one. Priority, from lowest to highest: below or
     * above, then within 20 pixels horizontally, then within 20 vertically, and finally kind 30,
     * which always ends on 4. For example, a point at (posX + 10, posY + 50) sets 3 and then 4.
     */
    private void setFacingFramesLow(int x, int y)
    {
        if (y >= posY)
        {
            setAnim(3);
            if (Math.abs(x - posX) <= 20)
            {
                setAnim(4);
            }
        }
        else
        {
            setAnim(1);
            if (Math.abs(x -posX) <= 20)
            {
                setAnim(0);
            }
        }

        if (Math.abs(y - posY) <= 20)
        {
            setAnim(2);
        }

        if (kind == 30)
            setAnim(4);
    }

    /**
     * Follows the same override order as setFacingFramesLow, using animations 5 to 9; kind 30
     * always ends on 9.
     */
    private void setFacingFramesHigh(int x, int y)
    {
        if (y >= posY)
        {
            setAnim(8);
            if (Math.abs(x - posX) <= 20)
                setAnim(9);
        }
        else
        {
            setAnim(6);
            if (Math.abs(x - posX) <= 20)
                setAnim(5);
        }

        if (Math.abs(y - posY) <= 20)
            setAnim(7);

        if (kind == 30)
            setAnim(9);
    }

    /**
     * Any horizontal difference at all overrides the above/below choice with animation 13.
     */
    private void setStateFrame(int x, int y)
    {
        if (y >= posY)
            setAnim(14);
        else
            setAnim(15);

        if (x != posX)
            setAnim(13);
    }

    public static void setFlag(int bit)
    {
        flagMask |= bit;
    }

    /**
     * Converts the cached world point to screen coordinates by subtracting the camera position.
     * GameCore.isWithin then compares it with (x, y) using a tolerance of 105.
     */
    public static boolean isTouching(int x, int y)
    {
        if (cachedCellX == -1 || cachedCellY == -1)
            return false;
        else
            return (GameCore.isWithin(x, y, (cachedCellX - GameCore.cameraX), (cachedCellY - GameCore.cameraY), 105));
    }

    public static void setTouchPoint(int x, int y)
    {
        cachedCellX = (x);
        cachedCellY = (y);
    }

    /**
     * Returns the gap in degrees between fanned shots, and -1 for a count of 1 or less; callers
     * use it only when the count exceeds 1. Examples: count 2 gives 45, count 4 gives 35, count 7
     * gives 25 and count 9 gives 45.
     */
    private int getSpreadAngle(int count)
    {
        if (count <= 1) return -1;
        if (count % 2 == 0)
        {
            return (count <= 2) ? 45 : (count <= 4 ? 35 : 25);
        }
        else
        {
            return (count <= 3) ? (45) : (count <= 5 ? (35) : (count == 9 ? 45 : 25));
        }
    }

    /**
     * This is a square test: each axis must separately be within range, and canAdvance must also
     * pass.
     */
    private boolean isNearPlayer(int range)
    {
        return (Math.abs(GameCore.player.posX - posX) <= range &&
                Math.abs(GameCore.player.posY - posY) <= range && canAdvance());
    }

    /**
     * The target must be on the side the player faces; a target at exactly the player's X counts
     * as neither side and gives false.
     */
    private boolean isInRangeOfPlayer(Actor target)
    {
        if(
                (!GameCore.player.facingLeft && GameCore.player.posX - target.posX < 0)
                ||
                (GameCore.player.facingLeft && GameCore.player.posX - target.posX > 0)
        )
        {
            // Kind 66 uses a horizontal reach of 210 and every other kind uses 270; the vertical
            // reach is always under 120.
            int дистанцир = target.kind == 66?210:270;
            if(Math.abs(GameCore.player.posX - target.posX) < дистанцир && Math.abs(GameCore.player.posY - target.posY)<120)
            {
                return true;
            }
        }

        return false;
    }

    private static void handleKeyPress(int flag)
    {
        // Acts only in mode 0 and only when this flag slot is set. The slot is cleared below, so
        // each set flag produces a single press.
        if(GameCore.currentMode == 0&& flagArray[flag])
        {
            switch(flag)
            {
                case 2:
                    GameCore.keyMask = 65568;
                    break;
                case 1:
                    GameCore.keyMask = 16388;
                    break;
                case 0:
                    GameCore.keyMask = 65568;
                    break;
                default:
                    break;
            }

            // Bit 128 is set on the input actor, the same bit that drawRegion uses to skip an
            // actor.
            GameCore.inputActor.flags |= 128;

            flagArray[flag] = false;
            if(GameCore.checkInput(10, 1, keyCodes[flag], keyCodes[flag]))
                GameCore.triggerEvent(21);
        }
    }

    /**
     * A null actor or one whose bounds miss GameCore.viewRect returns false. Kinds 17 and 50
     * return true whenever they are in view. Kinds 11 and 73 return true only when idleIfDone
     * returns false and subState is at least 1.
     */
    public static boolean isPickup(Actor actor)
    {
        if(actor == null) return false;

        if(!Actor.rectsOverlap(actor.bounds, GameCore.viewRect))
            return false;

        switch(actor.kind)
        {
            case 17:
                return true;
            case 11:
            case 73:
                if(!actor.idleIfDone())
                    if(actor.subState >= 1)
                        return true;
                break;
            case 50:
                return true;
        }

        return false;
    }

    private static final int[] keyCodes;

    /**
     * The level image is created on the first call only, so later calls reuse that size even if
     * width and height differ. The tile counts round up by one, so a partly covered tile is still
     * drawn; a width of 100 gives 100 / 30 + 1 = 4 columns. Tile indices run row by row using
     * GameCore.tilesPerRow.
     */
    public static void drawRegion(int x, int y, int width, int height, boolean mirror)
    {
        if (GameCore.level == null)
            GameCore.level = GameCore.createLevel(width, height);

        GameCore.mirror = (mirror);

        Graphics level_graphics = GameCore.level.getGraphics();

        int tileCols = width / 30 + 1;
        int tileRows = height / 30 + 1;

        int mirrorOffset = 0;
        if (0 != 0)
            mirrorOffset = -(height - 480);

        for (int row = 0; row < tileRows; row++)
        {
            for (int col = 0; col < tileCols; col++)
            {
                GameCore.drawTile(level_graphics,
                        col * 30, row * 30 + mirrorOffset,
                        GameCore.tilesPerRow * row + col);
            }
        }

        GameCore.drawBackground(level_graphics, x, y, width, height, mirrorOffset);
        GameCore.drawForeground(level_graphics, x, y, width, height, mirrorOffset);

        // Only kinds 11, 73, 35 and 79 are painted here. Actors with flag bit 128 set, or whose
        // bounds2 misses the region, are skipped.
        for (int i = 0; i < GameCore.actorCapacity; i++)
        {
            Actor actor = GameCore.actorSlots[i];
            if (actor == null || (actor.kind != 11 && actor.kind != 73 && actor.kind != 35 && actor.kind != 79) ||
                    (actor.flags & 128) != 0 || !intersectsRect(x, y, x + width, y + height, actor.bounds2))
                continue;

            // Kind 79 takes its palette from params[1] and its style from params[0]. The palette
            // is reset to -1 after painting, so the next paint does not inherit it.
            if (actor.kind == 79)
            {
                actor.sprite.setPalette(actor.params[1]);
                actor.sprite.setStyle(actor.params[0]);
            }

            // frameTick 0 or more paints the current frame of animation state at phase. Otherwise,
            // state 0 or more paints the animation, and after that phase 0 or more paints that
            // single frame. If all three are negative nothing is drawn. The low three flag bits
            // are passed on as the draw transform.
            if (actor.frameTick >= 0)
                actor.sprite.paintAnimFrame(level_graphics, actor.state,
                        actor.phase, actor.posX, actor.posY + mirrorOffset,
                        actor.flags & 7, x, y);
            else if (actor.state >= 0)
                actor.sprite.paintAnim(level_graphics, actor.state,
                        actor.posX, actor.posY + mirrorOffset, actor.flags & 7);
            else if (actor.phase >= 0)
                actor.sprite.paintFrame(level_graphics, actor.phase,
                        actor.posX, actor.posY + mirrorOffset, actor.flags & 7, x, y);


            if (actor.kind == 79)
                actor.sprite.setPalette(-1);
        }

        level_graphics.setColor(0xffffff00);

        if (0 != 0)
            level_graphics.drawRect(0, 0, height - 1, width - 1);
        else
            level_graphics.drawRect(0, 0, width - 1, height - 1);
    }

    /**
     * Reads tempActor straight after createSprite, so createSprite must leave the new actor there.
     * Kind 24 in state 19 selects 40 rather than 31 in that call. The child stores its offset from
     * this actor in homeX and distance, keeps this actor as owner and is added to GameCore.
     */
    private void spawnAt(int offsetX, int offsetY)
    {
        if (kind == 24 && state == 19)
            createSprite(24, 51, 40, (delay + 10));
        else
            createSprite(24, 51, 31, (delay + 10));

        tempActor.facingLeft = (false);
        tempActor.posX = (posX + offsetX);
        tempActor.posY = (posY + offsetY);
        tempActor.homeX = (offsetX);
        tempActor.distance = (offsetY);
        tempActor.velX = (0);
        tempActor.velY = (0);
        tempActor.updateBounds();
        tempActor.flags |= (16);
        tempActor.owner = (this);
        GameCore.addActor(tempActor);
    }

    /**
     * A playerState of 10 takes the alternate path, which needs no wait and gives the player
     * animation 109 instead of 108. The player is first pushed out horizontally so it sits beside
     * this actor. For example, with this actor at X 130 and bounds 100 to 160, and the player at X
     * 90 with right bound 100, the player lands at 130 - 30 - 10 = 90. A player at exactly this
     * actor's X is not moved.
     */
    private void attachPlayer(int playerState, int targetState)
    {
        boolean alternate;
        if(playerState == 10)
            alternate = true;
        else
            alternate = false;

        // Refreshes the player's bounds so the push-out below measures its current extent.
        GameCore.player.updateBounds();

        if(GameCore.player.posX - posX < 0)
        {
            GameCore.player.posX = posX - ((bounds[2] - bounds[0])>>1) - (GameCore.player.bounds[2] - GameCore.player.posX);
        }
        else if(GameCore.player.posX - posX > 0)
        {
            GameCore.player.posX = posX + ((bounds[2] - bounds[0])>>1) + (GameCore.player.posX - GameCore.player.bounds[0]);
        }

        if(waitTimer > 4 || alternate)
        {
            // The grab goes ahead only when the tile in this actor's column, one row above its
            // top, is 0.
            if(getTileAt(posX/30, (bounds[1]/30)-1) == 0)
            {
                setAnim(playerState);
                GameCore.player.velX = 0;
                GameCore.player.velY = 0;
                if(alternate)
                    GameCore.player.setAnim(109);
                else
                    GameCore.player.setAnim(108);
                GameCore.player.attachTo(null);
                waitTimer = (0);
                // Snaps the player to this actor's right edge when it is on the right side and to
                // the left edge otherwise. This actor then becomes Player.carriedObject.
                GameCore.player.posX = GameCore.player.posX - posX >0?bounds[2]:bounds[0];
                Player.carriedObject = this;
            }
        }
    }

    /**
     * The parameters shadow the kind and state fields. Only the first GameCore.actorCount slots
     * are scanned. This actor can match itself if its own hitBox overlaps its bounds.
     */
    private boolean hasSameTypeNearby(int kind, int state)
    {
        for (int i = 0; i < GameCore.actorCount; i++)
        {
            if (GameCore.actors[i] == null ||
                    GameCore.actors[i].kind != kind ||
                    GameCore.actors[i].state != state)
                continue;

            if (GameCore.actors[i].hitBox != null && bounds != null)
            {
                if (rectsOverlap(bounds, GameCore.actors[i].hitBox))
                    return true;
            }
        }
        return false;
    }

    /**
     * Edges count as overlapping. A null rectangle, a zero-size query or a zero-size rectangle
     * returns false. An array that is too short throws inside the try and also returns false.
     */
    public static boolean intersectsRect(int x1, int y1, int x2, int y2, int[] bounds)
    {
        if(bounds == null) return false;
        try
        {	if(x1 > bounds[2])
            return false;
        if(x2 < bounds[0])
            return false;
        if(y1 > bounds[3])
            return false;
        if(y2 < bounds[1])
            return false;
        if( x1 == x2 && y1 == y2 )
            return false;
        if( bounds[0] == bounds[2] && bounds[1] == bounds[3] )
            return false;
        return true;
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

    /**
     * Edges count as inside; rect is read without a null check.
     */
    public static boolean containsPoint(int x, int y, int[] rect)
    {
        if(x < rect[0])
            return false;
        if(x > rect[2])
            return false;
        if(y < rect[1])
            return false;
        return y <= rect[3];
    }

    /**
     * rect holds the bar's endpoints. The bar runs from Y rect[1] at one end to Y rect[3] at the
     * other; negDir puts the rect[1] end at rect[0], otherwise at rect[2]. The player counts as on
     * the bar if it is not in state 9 and it either rides this owner inside the bar's X span or
     * its bounds overlap rect. ownerMatch is false only when the player already rides a different
     * owner.
     */
    public static void drawPlatformBar(int rect[], boolean negDir, Actor owner)
    {
        boolean ownerMatch;

        if(GameCore.player.owner != null && GameCore.player.owner != owner)
            ownerMatch = false;
        else
            ownerMatch = true;

        boolean withinPlatform;

        if(GameCore.player.state != 9 &&
                ((GameCore.player.owner == owner && GameCore.player.posX > rect[0] && GameCore.player.posX < rect[2]) ||
                        Actor.rectsOverlap(GameCore.player.bounds, rect)))
            withinPlatform = true;
        else
            withinPlatform = false;

        int slopeTopY = rect[1];
        int slopeBotY = rect[3]-GameCore.cameraY;
        int startX;
        int endX;

        if(negDir)
        {
            startX = (rect[0]-GameCore.cameraX);
            endX = (rect[2]-GameCore.cameraX);
        }
        else
        {
            startX = (rect[2]-GameCore.cameraX);
            endX = (rect[0]-GameCore.cameraX);
        }

        int startY;
        int kneeX = -1;
        int kneeY = 0;

        if(withinPlatform)
        {
            int playerCenterX;  // Player X on screen, or -1 beyond the bar's ends

            if(GameCore.player.posX >= rect[0] &&
                    GameCore.player.posX <= rect[2])
                playerCenterX = (GameCore.player.posX - GameCore.cameraX);
            else
                playerCenterX = (-1);
            // These values are read only when the player is within the bar, and rect[2] equal to
            // rect[0] then throws ArithmeticException. As a worked example, take rect {100, 200,
            // 300, 300}: dx 200, dy 100, slopeFactor (100 << 8) / 200 = 128, which is one half in
            // Q8.
            int total_dx = (rect[2] - rect[0]);  // Total horizontal distance of edge
            int total_dy = (rect[3] - rect[1]);  // Total vertical distance of edge
            int slopeFactor = ((total_dy << 8) / total_dx);  // Slope in Q8 format
            int kneeOffset = slopeFactor * 15 >>8;
            // Gives the bar's Y under the player, measured from the rect[1] end. With the example
            // rect, negDir and the player at X 180: (80 * 128 >> 8) + 200 = 240.
            int slopeTop = (negDir ?
                    (GameCore.player.posX - rect[0]) * slopeFactor >> 8 :
                    (rect[2] - GameCore.player.posX) * slopeFactor >> 8) + slopeTopY;

            // Catches the player when its top is between slopeTop - 30 and slopeTop + 45, which is
            // 210 to 285 in the example. The player's Y is then pinned to slopeTop + 15 + 97,
            // which is 352. Its velY becomes 128 * 1536 >> 8 = 768, and its velX moves it toward
            // the rect[3] end.
            if(ownerMatch &&
                    playerCenterX != -1 &&
                    GameCore.player.bounds[1] >= slopeTop - 30 &&
                    GameCore.player.bounds[1] <= slopeTop + 45)
            {
                GameCore.player.owner = owner;
                slopeTop += 15;
                GameCore.player.posY = slopeTop + 97;
                GameCore.player.velY = (slopeFactor * 1536 >>8);

                if(negDir)
                {
                    GameCore.player.facingLeft = (false);
                    GameCore.player.velX = (3840);
                }
                else
                {
                    GameCore.player.facingLeft = (true);
                    GameCore.player.velX = (-3840);
                }

                // State 50 or a nonzero Player.cooldown lowers the player by 60 instead of
                // starting animation 164.
                if(GameCore.player.state != 50 && Player.cooldown == 0)
                {
                    if(GameCore.player.state != 164)
                        GameCore.player.setAnim(164);
                }
                else
                    GameCore.player.posY = (GameCore.player.posY + 60);

                // While key mask 33024 is not held, mask 16388 or the direction key that matches
                // the slide launches the player off the bar. It is lifted by 60, given velX ±12288
                // and velY -3840, and computeSlope decides the rest. An age over 20 cancels the
                // launch and calls dropDown instead.
                if(!GameCore.isKeyHeld(33024))
                {
                    if(GameCore.isKeyHeld(16388) ||
                            negDir && GameCore.isKeyHeld(8) ||
                            !negDir && GameCore.isKeyHeld(2))
                    {
                        GameCore.player.owner = null;
                        GameCore.player.posY -= 60;
                        GameCore.player.setAnim(157);

                        if(negDir)
                        {
                            GameCore.player.velX = 12288;
                        }
                        else
                        {
                            GameCore.player.velX = -12288;
                        }

                        GameCore.player.velY = -3840;
                        GameCore.player.computeSlope();
                        if(GameCore.player.age <= 20)
                        {
                            GameCore.player.setAnim(157);
                        }
                        else
                        {
                            GameCore.player.velY = 0;
                            GameCore.player.velX = 0;
                            GameCore.player.dropDown();
                        }
                    }
                }
                else
                {
                    // With mask 33024 held, the player is detached and lowered by 60. An age of 20
                    // or less plays animation 43; otherwise the lowering is undone and dropDown is
                    // called.
                    GameCore.player.owner = null;
                    GameCore.player.posY = GameCore.player.posY + 60;
                    GameCore.player.computeSlope();
                    if(GameCore.player.age <= 20)
                    {
                        GameCore.player.setAnim(43);
                    }
                    else
                    {
                        GameCore.player.posY -= 60;
                        GameCore.player.dropDown();
                    }
                }
            }
            else if(GameCore.player.owner == owner &&
                    GameCore.player.state == 164)
            {
                GameCore.player.owner = null;
                GameCore.player.setAnim(43);
                GameCore.player.velX = 0;
                GameCore.player.velY = 0;
            }
            // kneeX and kneeY place a bend under the player, so the bar is drawn sagging at the
            // rider. When the player is beyond the bar's ends, kneeX stays -1 and a straight bar
            // is drawn.
            startY = slopeTopY - GameCore.cameraY;
            kneeY = slopeTop - GameCore.cameraY;
            kneeX = playerCenterX;
        }
        else
        {
            if(ownerMatch)
            {
                // A rider in state 164 that leaves this bar is launched like a jump-off when
                // owner.params[1] is 1, and stopped otherwise. Whenever ownerMatch is true, the
                // player's owner is cleared here.
                if(GameCore.player.owner == owner &&
                        GameCore.player.state == 164)
                {
                    if(owner.params[1] == 1)
                    {
                        GameCore.player.posY -= 60;
                        GameCore.player.setAnim(157);

                        if(negDir)
                        {
                            GameCore.player.velX = 12288;
                        }
                        else
                        {
                            GameCore.player.velX = -12288;
                        }

                        GameCore.player.velY = -3840;
                    }
                    else
                    {
                        GameCore.player.setAnim(43);
                        GameCore.player.velX = 0;
                        GameCore.player.velY = 0;
                    }
                }
                GameCore.player.owner = null;
            }
            startY = slopeTopY - GameCore.cameraY;
        }
        // Each segment is drawn twice, the second time shifted by one pixel in both X and Y, which
        // gives a line two pixels thick.
        if(kneeX == -1)
        {
            Actor.graphics.setColor(0xffc94f33);
            MathUtil.drawLine(Actor.graphics, startX, startY, endX, slopeBotY);
            Actor.graphics.setColor(0xffc94f33);
            MathUtil.drawLine(Actor.graphics, startX + 1, startY + 1, endX + 1, slopeBotY + 1);
        }
        else
        {
            Actor.graphics.setColor(0xffc94f33);
            MathUtil.drawLine(Actor.graphics, startX, startY, kneeX, kneeY);
            MathUtil.drawLine(Actor.graphics, kneeX, kneeY, endX, slopeBotY);
            Actor.graphics.setColor(0xffc94f33);
            MathUtil.drawLine(Actor.graphics, startX + 1, startY + 1, kneeX + 1, kneeY + 1);
            MathUtil.drawLine(Actor.graphics, kneeX + 1, kneeY + 1, endX + 1, slopeBotY + 1);
        }
    }

    /**
     * Fires roll projectiles from the centre of source1 toward the centre of source2. When flag is
     * true, the aim point stored in this actor's homeX and distance by an earlier call is reused
     * instead. getSpreadAngle returns degrees, which are converted to MathUtil angle units through
     * TRIG_SCALE per 360. An empty pool slot skips that shot without firing a replacement.
     */
    private void spawnLine(Actor source1, Actor source2, int roll, boolean flag)
    {
        int spread = (getSpreadAngle(roll) * MathUtil.TRIG_SCALE) / 360;
        for(int i = 0; i < roll; ++i)
        {
            int index = findSpecialIndex();
            if(index != -1)
            {
                Actor projectile = GameCore.spawnPool[index];

                int bounds[] = source1.bounds;
                // Adding the two edges and shifting left by 7 gives the centre in Q8; bounds {10,
                // 20, 30, 40} give X 40 << 7 = 5120, which is 20 << 8.
                projectile.dragStartX = bounds[0] + bounds[2] << 7;
                projectile.fixedY2 = bounds[1] + bounds[3] << 7;
                if(!flag)
                {
                    int bounds2[] = source2.bounds;
                    projectile.homeX = bounds2[0] + bounds2[2] << 7;
                    projectile.distance = bounds2[1] + bounds2[3] << 7;
                    homeX = (projectile.homeX);
                    distance = (projectile.distance);
                }
                else
                {
                    projectile.homeX = homeX;
                    projectile.distance = distance;
                }
                int dX = projectile.homeX - projectile.dragStartX;
                int dY = projectile.distance - projectile.fixedY2;
                int length = GameCore.approxLength(dX, dY);
                if(roll > 1)
                {
                    int baseAngle = MathUtil.atan2(dX, dY);
                    // Odd i turn one way and even i the other. With an odd count, i 0 stays on the
                    // base line: roll 3 at 45 degrees gives 0, +45 and -45. With an even count,
                    // the first pair sits at half the spread: roll 4 at 35 degrees gives -17.5,
                    // +17.5, -70 and +70.
                    if(i > 0 || roll % 2 == 0)
                    {
                        if(i % 2 == 1)
                        {
                            int sway = roll % 2 == 0 && i == 1?
                                    ((i % 2 + i / 2) * spread) / 2 :
                                    (i % 2 + i / 2) * spread;
                            // Rotates the aim point around the launch point while keeping the
                            // original length; the >> 8 removes the Q8 scale of sinFixed. The sine
                            // of (TRIG_PERIOD - angle) supplies the Y component.
                            projectile.homeX = projectile.dragStartX + (MathUtil.sinFixed(baseAngle + sway) * length >> 8);
                            projectile.distance = projectile.fixedY2 + (MathUtil.sinFixed(MathUtil.TRIG_PERIOD - (baseAngle + sway)) * length >> 8);
                        }
                        else if(i % 2 == 0)
                        {
                            int stagger = roll % 2 == 0?
                                    (i == 0 ? ((i / 2 + 1) * spread) / 2 : (i / 2 + 1) * spread) :
                                    (i / 2) * spread;
                            projectile.homeX = projectile.dragStartX + (MathUtil.sinFixed(baseAngle - stagger) * length >> 8);
                            projectile.distance = projectile.fixedY2 + (MathUtil.sinFixed(MathUtil.TRIG_PERIOD - (baseAngle - stagger)) * length >> 8);
                        }
                    }
                    dX = projectile.homeX - projectile.dragStartX;
                    dY = projectile.distance - projectile.fixedY2;
                    length = GameCore.approxLength(dX, dY);
                }
                // Scales the direction to a fixed speed of 2048, or 3072 when source1 is kind 25.
                // Gravity is added to velY unless source2 is kind 56. A zero length leaves the
                // pooled actor's old velocities in place.
                if(length != 0)
                {
                    int speed = 2048;
                    if(source1.kind == 25)
                        speed = 3072;
                    projectile.velX = dX * speed / length;
                    if(source2.kind == 56)
                    {
                        projectile.velY = dY * speed / length;
                    }
                    else
                    {
                        projectile.velY = GameCore.gravity + (dY * speed / length);
                    }
                }
                projectile.facingLeft = projectile.homeX < projectile.dragStartX;
                if(projectile.facingLeft)
                    projectile.flags |= 1;
                else
                    projectile.flags &= -2;
                projectile.fixedX = projectile.dragStartX;
                projectile.fixedY = projectile.fixedY2;
                projectile.posX = projectile.dragStartX >> 8;
                projectile.posY = projectile.fixedY2 >> 8;
                // Clears flag bits 128 and 32 and sets bit 16, so a pooled actor that was hidden
                // or used before becomes active again.
                projectile.flags &= -129;
                projectile.flags &= -33;
                projectile.flags|= 16;
                if(source1.kind == 25)
                    projectile.setAnim(22);
                else
                    projectile.setDirectionFrame(0,
                            getDirection(projectile.dragStartX, projectile.fixedY2, projectile.homeX, projectile.distance));
                projectile.updateBounds();
                if(source1.kind == 25)
                {
                    projectile.variant = 3;
                }
                else
                {
                    projectile.variant = 0;
                }
                projectile.owner = null;
                projectile.owner = source1;
                projectile.target = source2;
                // The spawner's capacity becomes the shot's waitTimer. Only the first shot plays
                // the sound, so a volley makes one sound.
                projectile.waitTimer = (capacity);
                if(i == 0)
                    GameCore.playSound(16);
            }
        }

    }

    /**
     * Works like spawnLine but fires from this actor. Kinds 54, 30 and 56 launch from the centre
     * of hitBox and all others from bounds.
     */
    private void spawnRing(int count, boolean flag)
    {
        int spread = (getSpreadAngle(count) * MathUtil.TRIG_SCALE) / 360;
        for (int i = 0; i < count; i++)
        {
            int index = findSpecialIndex();
            if (index != -1)
            {
                Actor actor = GameCore.spawnPool[index];
                if(kind == 54|| kind == 30|| kind == 56)
                {
                    actor.dragStartX = hitBox[0] + hitBox[2] << 7;
                    actor.fixedY2 = hitBox[1] + hitBox[3] << 7;
                }
                else
                {
                    actor.dragStartX = bounds[0] + bounds[2] << 7;
                    actor.fixedY2 = bounds[1] + bounds[3] << 7;
                }
                if (!flag)
                {
                    // Kinds other than 54, 30, 56 and 64 aim 25600 in Q8, which is 100 pixels, to
                    // the right at the same height. Those four kinds aim at owner3's position, or
                    // at the player's centre when owner3 is null.
                    if (kind != 54 && kind != 30 && kind != 56 && kind != 64)
                    {
                        actor.homeX = (actor.dragStartX + (25600));
                        actor.distance = (actor.fixedY2);
                    }
                    else if (owner3 != null)
                    {
                        actor.homeX = owner3.posX << 8;
                        actor.distance = owner3.posY << 8;
                    }
                    else
                    {
                        actor.homeX = GameCore.player.bounds[0] + (GameCore.player.bounds[2]) << 7;
                        actor.distance = GameCore.player.bounds[1] + (GameCore.player.bounds[3]) << 7;
                    }
                    homeX = (actor.homeX);
                    distance = (actor.distance);
                }
                else
                {
                    actor.homeX = homeX;
                    actor.distance = distance;
                }
                int offsetX = actor.homeX - actor.dragStartX;
                int offsetY = actor.distance - actor.fixedY2;
                // This local shadows the distance field. From here on, distance means the shot's
                // length; the field was already set above.
                int distance = GameCore.approxLength(offsetX, offsetY);

                if (count > 1)
                {
                    int baseAngle = MathUtil.atan2(offsetX, offsetY);
                    if (i > 0 || count % 2 == 0)
                    {
                        if (i % 2 == 1)
                        {
                            int angle = count % 2 == 0 && i == 1?
                                    (i % 2 + i / 2) * spread / 2 + baseAngle:
                                    (i % 2 + i / 2) * spread + baseAngle;
                            int sinVal = MathUtil.sinFixed(angle);
                            int cosVal = MathUtil.sinFixed(MathUtil.TRIG_PERIOD - angle);
                            actor.homeX = (actor.dragStartX + (sinVal * distance >> 8));
                            actor.distance = (actor.fixedY2 + (cosVal * distance >> 8));
                        }
                        else if (i % 2 == 0)
                        {
                            int angle = count % 2 == 0?
                                    (i == 0 ? baseAngle - ((i / 2 + 1) * spread / 2) : baseAngle - (i / 2 + 1) * spread):
                                    baseAngle - i / 2 * spread;
                            int sinVal = MathUtil.sinFixed(angle);
                            int cosVal = MathUtil.sinFixed(MathUtil.TRIG_PERIOD - angle);
                            actor.homeX = (actor.dragStartX + (sinVal * distance >> 8));
                            actor.distance = (actor.fixedY2 + (cosVal * distance >> 8));
                        }
                    }
                    offsetX = actor.homeX - actor.dragStartX;
                    offsetY = actor.distance - actor.fixedY2;
                    distance = GameCore.approxLength(offsetX, offsetY);
                }
                if (distance != 0)
                {
                    // The speed is 2048 by default. Kind 54 with params[9] equal to 2, and kind 56
                    // with params[4] equal to 2, slow to 1280. Kind 30 speeds only the first of a
                    // 3-shot volley to 2560 when params[9] is 2. All other kinds use 1280, and
                    // gravity is always added to velY.
                    int speed = 2048;
                    if (kind == 54)
                    {
                        if (params[9] == 2)
                        {
                            speed = 1280;
                        }
                    }
                    else if (kind == 30)
                    {
                        if (params[9] == 2 && count == 3 && i == 0)
                            speed = 2560;
                    }
                    else if (kind == 56)
                    {
                        if (params[4] == 2)
                            speed = 1280;
                    }
                    else
                    {
                        speed = 1280;
                    }
                    actor.velX = (offsetX * speed / distance);
                    actor.velY = (offsetY * speed / distance + GameCore.gravity);
                }
                actor.facingLeft = (actor.homeX < actor.dragStartX);

                if (actor.facingLeft)
                    actor.flags |= 1;
                else
                    actor.flags &= -2;
                actor.fixedX = (actor.dragStartX);
                actor.fixedY = (actor.fixedY2);
                actor.posX = (actor.dragStartX >> 8);
                actor.posY = (actor.fixedY2 >> 8);
                actor.flags &= -129;
                actor.flags &= -33;
                actor.flags |= 16;
                int direction = getDirection(actor.dragStartX,
                        actor.fixedY2, actor.homeX, actor.distance);
                // Kinds 54 and 30 take their direction mode and variant from params[8] and
                // params[9], kind 56 from params[3] and params[4]. Other kinds use direction mode
                // 0 and variant -1.
                if(kind == 54|| kind == 30)
                    actor.setDirectionFrame(params[8], direction);
                else if(kind == 56)
                    actor.setDirectionFrame(params[3], direction);
                else
                    actor.setDirectionFrame(0, direction);
                actor.updateBounds();
                if(kind == 54|| kind == 30)
                    actor.variant = (params[9]);
                else if(kind == 56)
                    actor.variant = (params[4]);
                else
                    actor.variant = (-1);
                actor.owner = null;
                actor.owner = (this);
                actor.waitTimer = (capacity);

                // Kind 54 with params[0] equal to 0 stops after its first spawned shot, before any
                // sound plays.
                if(kind == 54 && params[0] == 0)
                    return;
                if (i == 0)
                {
                    if(kind != 30)
                        GameCore.playSound(16);
                    else
                        GameCore.playSound(27);
                }
            }
        }
    }

    /**
     * Edges that touch count as overlapping. Either array null or zero-size returns false, and a
     * short array throws inside the try and returns false.
     */
    public static boolean rectsOverlap(int actor1[], int actor2[])
    {
        if(actor1 == null) return false;
        if(actor2 == null) return false;
        try
        {	if(actor1[0] > actor2[2])
            return false;
        if(actor1[2] < actor2[0])
            return false;
        if(actor1[1] > actor2[3])
            return false;
        if(actor1[3] < actor2[1])
            return false;
        if( actor1[0] == actor1[2] && actor1[1] == actor1[3] )
            return false;
        if( actor2[0] == actor2[2] && actor2[1] == actor2[3] )
            return false;
        return true;
        }
        catch(Exception _ex)
        {
            return false;
        }
    }
}
