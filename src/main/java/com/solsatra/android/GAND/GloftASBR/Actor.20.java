/*
 * Actor holds the per-object state of world entities: a pixel position mirrored by an 8.8
 * fixed-point copy, velocity and one-frame acceleration, a kind code that selects behaviour,
 * tile-probe results and a flags word. Each frame, update() advances the animation, integrates
 * motion, dispatches to a per-kind routine, refreshes the bounds and tests contact with the
 * player. tickState() picks animation, palette and frame rows per kind and then draws. Static
 * fields shared by every actor (actionActive, frameCounter, frozen, gameMode, controlled, anchor2,
 * graphics) steer both passes. Tile queries use 30-pixel tiles, and the wall probes treat tile
 * codes of 12 or more as solid.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    /**
     * Target of every draw call in tickState; it must be set before tickState runs.
     */
    public static Graphics graphics;
    /**
     * When set, animation frames advance only on ticks divisible by frameCounter, and velocity and
     * acceleration are divided by frameCounter.
     */
    public static boolean  actionActive;
    /**
     * Slow-down divisor. It must be non-zero whenever actionActive is set, because update and
     * tickState divide by it or take the remainder by it.
     */
    public static int      frameCounter;
    public static boolean  followEnabled    = true;
    public static int      gameMode;
    /**
     * Stops frame advance and motion integration for every kind except 10.
     */
    public static boolean  frozen;
    /**
     * Its bounds split the screen for kind 43 drawing: the actor's side of the anchor's horizontal
     * midpoint decides which rectangle is drawn.
     */
    public static Actor    anchor2;
    /**
     * Overrides animation selection on the player/NPC branch of tickState with animation 1, and
     * enables the end-of-animation removal and flagging for the kind-9 sequence.
     */
    public static boolean  controlled;

    public int             phase;
    /**
     * Set to true on every update before the per-kind routine runs. If it is still true
     * afterwards, updateBounds recomputes the box, so a routine can clear it to keep the box it
     * set.
     */
    public boolean         boundsDirty;
    /**
     * Owned reference; releaseChild destroys it and clears the field.
     */
    public Actor           child;
    public Actor           attachment;
    /**
     * One-frame acceleration: update adds it to the velocity and then zeroes it, so routines must
     * set it again every frame they want it applied.
     */
    public int             accelX;
    public int             accelY;
    /**
     * While non-null, wallAhead reports no wall without probing tiles.
     */
    public Actor           attachedObject;
    /**
     * Tile codes sampled by computeFloorOffset in the column under posX, relative to the top and
     * bottom of the bounds.
     */
    public int             headTile;
    public int             belowHeadTile;
    public int             aboveFootTile;
    public int             footTile;
    public int             belowFootTile;
    /**
     * A and B are written only by overlapsTerrain; C and D by both overlapsTerrain and
     * computeFloorOffset, so their meaning depends on which ran last.
     */
    public int             cornerTypeA;
    public int             cornerTypeB;
    public int             cornerTypeC;
    public int             cornerTypeD;
    public boolean         grounded;
    public boolean         blockedLeft;
    public boolean         blockedRight;
    /**
     * Only ever cleared here (by slopes, ramps and the sunk-floor case in computeFloorOffset),
     * never set to true.
     */
    public boolean         flatGround;
    public boolean         verticalMotion;
    /**
     * A negative state stops frame advance in update; actors start at -1.
     */
    public int             state            = -1;
    /**
     * Top end of the vertical trail drawn for kind 11 in state 0xa9 while velY is non-zero.
     */
    public int             targetY          = 0;
    /**
     * isInView reports false whenever depth exceeds moveMode after updatePriority has run.
     */
    public int             depth            = 10;
    public int             moveMode         = 1;
    /**
     * Frame-advance pause counter. Values 1 to 99 count down once per update, and the call that
     * reaches 0 immediately moves it to -1, so 3 pauses three updates. Values of 100 or more never
     * change and pause the actor indefinitely, and 0 or negative lets frames advance.
     */
    private byte           flags3           = 0;
    /**
     * Ticks of blinking left for kinds 30 and 32.
     */
    public int             blinkCounter     = 0;
    /**
     * Text shown by drawLabelBox during the kind-11 countdown; set to null when the countdown
     * ends.
     */
    public String          caption          = "";
    public int             uid;
    /**
     * Whole-pixel position; update keeps it equal to the fixed-point copy shifted right by 8,
     * after folding in any direct change.
     */
    public int             posX;
    public int             posY;
    public int             fixedX;
    public int             fixedY;
    public int             kind;
    public boolean         facingLeft;
    /**
     * Bit 0 mirrors facingLeft, 0x10 is set by becomeCurrent and read by isInView, 0x40 marks the
     * end of the kind-9 sequence animation, 0x80 suppresses updateAndDraw, and 0x200 keeps the
     * actor moving while another current actor plays.
     */
    public int             flags;
    public Animator        sprite;
    public int             delay;
    /**
     * Per-kind parameter slots: kind 11 uses indices 0, 8, 19 and 20, kind 9 index 2, kind 46
     * indices 6 and 7, and kinds 45 and 79 use index 0 (79 also index 1).
     */
    public int[]           params;
    public int             typeIndex;
    /**
     * Length of the kind-9 fade; alpha is waitTimer*255/10, so starting at 10 begins fully opaque.
     */
    public int             waitTimer;
    public Actor           linkedActor;
    public int             velX;
    public int             velY;
    public Actor           owner;
    /**
     * Boxes are read as left, top, right, bottom in world pixels; bounds2 is the box tested
     * against the view for most kinds.
     */
    public int[]           bounds;
    public int[]           bounds2;

    public boolean tickState()
    {
        // This is the only path that returns false: kind 43 actors with a negative uid are skipped
        // entirely while current actor 749 is playing.
        if( this.kind == 43 && this.uid < 0 && GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() && GameEngine.currentActor.uid == 749 )
        {
            return false;
        }

        // Kinds 11, 17 and 73: hold the delay at 99 in these states
        if( ( this.kind == 11 || this.kind == 17 || this.kind == 73 ) && ( this.state == 0x15 || this.state == 0x00
                || this.state == 0x87 || this.state == 0x14 || this.state == 0x45 || this.state == 0x6a || this.state == 0x6b || this.state == 0xa4
                || this.state == 0xa8 || this.state == 0x5e || this.state == 0x75 || this.state == 0x4e || this.state == 0xb8 || this.state == 0x55 ) )
        {
            this.delay = 0x63;
        }
        // Player (kind 0) while no current actor is playing: delay 100 for these actions
        if( this.kind == 0 && ( GameEngine.currentActor == null || !GameEngine.currentActor.isPlaying() ) )
        {
            // A grounded action and an airborne action both get 100; any other player state keeps
            // its previous delay.
            if( !Player.isGroundedAction( this.state ) )
            {
                if( Player.isAirborneAction( this.state ) )
                {
                    this.delay = 0x64;
                }
            }
            else
            {
                this.delay = 0x64;
            }
        }
        // Draw entity-specific visuals
        if( this.kind == 15 )
        {
            drawLinks();
        }
        if( this.kind == 10 )
        {
            // Kind 10 draws only its units and returns, skipping animation selection,
            // updateAndDraw and every post-draw step.
            drawUnits();
            return true;
        }
        // Frame row swapped out for kind 29, restored after drawing
        int[] savedFrame = null;
        if( this.kind == 13 )
        {
            // Kind 13 draws itself directly and gets no animation choice and no updateAndDraw
            // call, even when flag 0x80 is set.
            draw( graphics );
        }
        else
        {
            if( this.kind == 45 )
            {
                this.sprite.setAnimation( this.params[0] );
            }
            else if( this.kind == 30 || this.kind == 32 )
            {
                this.sprite.setAnimation( 0 );
                // Blink effect: alternate animations while the counter runs down
                if( this.blinkCounter != 0 )
                {
                    // The counter is decremented before the parity test, so starting at 6 the
                    // values 5, 3 and 1 show animation 1 and 4, 2 and 0 show animation 0, ending
                    // on the normal animation.
                    this.blinkCounter--;
                    if( this.blinkCounter % 2 != 0 )
                    {
                        this.sprite.setAnimation( 1 );
                    }
                }
            }
            else if( this.kind == 11 )
            {
                if( this.params[0] == 1 || this.params[0] == 2 )
                {
                    this.sprite.setAnimation( 1 );
                }
                else
                {
                    this.sprite.setAnimation( 0 );
                }
            }
            else if( this.kind == 47 )
            {
                this.sprite.setAnimation( 0 );
            }
            else if( this.kind == 17 || this.kind == 73 )
            {
                this.sprite.setAnimation( 0 );
            }
            else if( this.kind == 0x44 )
            {
                // owner must be non-null for kind 0x44; the owner's kind 0x1e selects animation 1.
                if( this.owner.kind == 0x1e )
                {
                    this.sprite.setAnimation( 1 );
                }
                else
                {
                    this.sprite.setAnimation( 0 );
                }
            }
            else if( this.kind != 0 && this.kind != 9 && this.kind != 4 && ( this.kind != 67 || this.params[0] != 11 ) || GameEngine.levelTypes[GameEngine.levelIndex] == 3 )
            {
                // Because && binds tighter than ||, this branch takes every kind except 0, 9, 4
                // and kind 67 with params[0] equal to 11, and every kind at all on level type 3;
                // the excluded ones use the player/NPC branch below.
                if( this.kind == 43 )
                {
                    // Clip drawing to the side of the anchor that this actor is on
                    if( anchor2 != null && anchor2.bounds != null )
                    {
                        // Example: anchor bounds 300 to 500, cameraX 100, posX 350 is at or left
                        // of the midpoint 400, so the rectangle spans screen x 0 to 200; otherwise
                        // it runs from the anchor's right edge in screen space to 800.
                        if( this.posX <= ( anchor2.bounds[0] + anchor2.bounds[2] ) >> 1 )
                        {
                            int clipX = anchor2.bounds[0] - GameEngine.cameraX;
                            MathUtil.drawRect( graphics, 0, 0, clipX, 480, true );
                        }
                        else
                        {
                            int clipX = anchor2.bounds[2] - GameEngine.cameraX;
                            MathUtil.drawRect( graphics, clipX, 0, 800 - clipX, 480, true );
                        }
                    }
                }
                else if( this.kind == 79 )
                {
                    this.sprite.setPalette( this.params[1] );
                    this.sprite.setAnimation( this.params[0] );
                }
                else if( this.kind == 46 )
                {
                    // params[6] of 0 applies palette params[7]; any other value applies palette
                    // -1.
                    if( this.params[6] == 0 )
                    {
                        this.sprite.setPalette( this.params[7] );
                    }
                    else
                    {
                        this.sprite.setPalette( -1 );
                    }
                }
                else if( this.kind == 29 )
                {
                    // Mode 2 and mode 3 both use palette 0, any other mode uses -1, and only mode
                    // 3 also swaps frame rows.
                    if( gameMode == 2 )
                    {
                        this.sprite.setPalette( 0 );
                    }
                    else if( gameMode != 3 )
                    {
                        this.sprite.setPalette( -1 );
                    }
                    else
                    {
                        this.sprite.setPalette( 0 );
                        if( this.state != 0x1c && this.state != 0x14 && this.state != 0x04 && this.state != 0x18 && this.state != 0x19 && this.state != 0x1a && this.state != 0x16
                                && this.sprite.frames != null )
                        {
                            int[] frameCopy = new int[this.sprite.frames[0].length];
                            // Row 0 is remembered so it can be put back after drawing; without
                            // that the swap would last past this frame. Every third frameTick
                            // draws row 1 in place of row 0, the other ticks draw row 4, except in
                            // the listed states.
                            savedFrame = this.sprite.frames[0];
                            if( MathUtil.frameTick % 3 == 0 )
                            {
                                this.sprite.frames[0] = this.sprite.frames[1];
                            }
                            else
                            {
                                this.sprite.frames[0] = this.sprite.frames[4];
                            }
                        }
                    }
                }
                else if( this.kind == 61 )
                {
                    this.sprite.setAnimation( 0 );
                }
                else if( this.kind == 74 )
                {
                    if( this.state == 3 || this.state == 4 || this.state == 5 )
                    {
                        this.sprite.setAnimation( 7 );
                    }
                    else
                    {
                        this.sprite.setAnimation( 0 );
                    }
                }
            }
            else
            {
                if( controlled )
                {
                    this.sprite.setAnimation( 1 );
                }
                else if( this.kind == 9 )
                {
                    // States 0x15 and 0x16 drop the linked actor before the level animation is
                    // chosen.
                    if( this.state == 0x15 || this.state == 0x16 )
                    {
                        this.linkedActor = null;
                    }
                    // Per-level NPC animation set
                    if( GameEngine.levelIndex == 2 )
                    {
                        this.sprite.setAnimation( 5 );
                    }
                    else if( GameEngine.levelIndex == 3 )
                    {
                        this.sprite.setAnimation( 6 );
                    }
                    else if( GameEngine.levelIndex == 5 )
                    {
                        this.sprite.setAnimation( 7 );
                    }
                    else if( GameEngine.levelIndex == 6 )
                    {
                        this.sprite.setAnimation( 4 );
                    }
                    else
                    {
                        this.sprite.setAnimation( 0 );
                    }
                }
                else
                {
                    this.sprite.setAnimation( 0 );
                }
                if( this.kind == 9 )
                {
                    // Sequence with params[2] of 58: in states 4 and 5 nothing is drawn until
                    // GameEngine.canContinue is set, and the method returns true early.
                    if( this.params != null && this.params[2] == 58 )
                    {
                        if( this.state == 4 || this.state == 5 )
                        {
                            if( !GameEngine.canContinue )
                            {
                                return true;
                            }
                            this.sprite.setAnimation( 5 );
                        }
                        // When controlled, the last frame of state 4 removes the actor and the
                        // last frame of state 2 sets flag 0x40.
                        if( controlled && this.state == 4 && isLastFrame() )
                        {
                            GameEngine.removeActor( this );
                        }
                        if( controlled && this.state == 2 && isLastFrame() )
                        {
                            this.flags |= 0x40;
                        }
                        if( this.state != 5 )
                        {
                            this.sprite.setAlpha( 1, 255 );
                        }
                        else
                        {
                            // In state 5 the actor is pinned to the camera origin, and reaching
                            // the last frame sets 0x40, which starts the fade.
                            this.posX = GameEngine.cameraX;
                            this.posY = GameEngine.cameraY;
                            if( isLastFrame() )
                            {
                                this.flags |= 0x40;
                            }
                            // Fade out: alpha drops from 255 as the timer counts down from 10
                            if( this.waitTimer > 0 && ( this.flags & 0x40 ) != 0 )
                            {
                                // Example: waitTimer 10 gives alpha 255, 5 gives 127 and 1 gives
                                // 25. When it reaches 0 the alpha is put back to 255 before
                                // removal, so the sprite is not left faded.
                                this.sprite.setAlpha( 1, this.waitTimer * 255 / 10 );
                                this.waitTimer--;
                                if( this.waitTimer <= 0 )
                                {
                                    this.sprite.setAlpha( 1, 255 );
                                    GameEngine.removeActor( this );
                                    return true;
                                }
                            }
                        }
                    }
                }
                else if( this.kind == 0 )
                {
                    // The player's animation and palette come from row stateIndex of stateTable:
                    // column 0 is the animation and column 1 the palette.
                    this.sprite.setAnimation( GameEngine.stateTable[GameEngine.stateIndex][0] );
                    this.sprite.setPalette( GameEngine.stateTable[GameEngine.stateIndex][1] );
                }
            }
            // Flag 0x80 hides the actor, but the animation and palette choices above are still
            // applied.
            if( ( this.flags & 0x80 ) == 0 )
            {
                updateAndDraw( GameEngine.cameraX, GameEngine.cameraY );
            }
        }
        // Puts back the row 0 swapped out in mode 3.
        if( this.kind == 29 && savedFrame != null )
        {
            this.sprite.frames[0] = savedFrame;
        }
        // Post-draw extras: kind 60 draws a trail, kind 40 its links and kind 11 its caption and
        // trail; kind 58 gets none.
        if( this.kind == 60 )
        {
            drawTrail();
        }
        else if( this.kind != 58 )
        {
            if( this.kind == 40 )
            {
                drawLinks2();
            }
            else if( this.kind == 11 )
            {
                // Countdown caption
                if( this.params[19] == 0 && this.params[20] > 0 )
                {
                    // The caption text is picked once, when the counter is at 40, as text 74 plus
                    // randomRange(0, 2). It is drawn on every tick while the counter runs down and
                    // is cleared when it reaches 0, so a start of 40 shows it for 40 ticks, and
                    // only while params[19] is 0.
                    if( this.params[20] == 40 )
                    {
                        this.caption = GameEngine.getText( 0, MathUtil.randomRange( 0, 2 ) + 74 );
                    }
                    drawLabelBox();
                    this.params[20]--;
                    if( this.params[20] == 0 )
                    {
                        this.caption = null;
                    }
                }
                if( this.state == 0xa9 )
                {
                    // While moving vertically the trail runs from targetY to 45 px above the
                    // actor; at rest it is a fixed 20 px segment, from 65 to 45 px above.
                    if( this.velY != 0 )
                    {
                        GameEngine.player.drawTrail( this.posX, this.targetY, this.posX, this.posY - 45, MathUtil.trailColor );
                    }
                    else
                    {
                        GameEngine.player.drawTrail( this.posX, this.posY - 0x41, this.posX, this.posY - 45, MathUtil.trailColor );
                    }
                }
            }
        }
        if( this.kind == 43 )
        {
            // Kind 43 ends with a full 800 by 480 screen rectangle after its own drawing.
            MathUtil.drawRect( graphics, 0, 0, 800, 480, true );
        }
        // The result is true either way
        if( !actionActive || MathUtil.frameTick % frameCounter == 0 )
        {
        }
        return true;
    }

    public void releaseAttachment()
    {
        // The reference is cleared after destroy, so a second call does nothing.
        if( this.attachment != null )
        {
            this.attachment.destroy();
            this.attachment = null;
        }
    }

    public void releaseChild()
    {
        // Same pattern as releaseAttachment: destroy, then clear the reference so it is never
        // destroyed twice.
        if( this.child != null )
        {
            this.child.destroy();
            this.child = null;
        }
    }

    public void update()
    {
        // Nothing at all happens in screen mode 14, or for kind 21 while any current actor exists
        // in subState 9; in those cases even boundsDirty is left unchanged.
        if( MathUtil.screenMode != 14 && ( this.kind != 21 || GameEngine.currentActor == null || GameEngine.subState != 9 ) )
        {
            // With restrictAnimation set, only actors using animators[19] advance frames or run
            // updateLogic, but motion below still runs for all.
            if( !GameEngine.restrictAnimation || this.sprite == GameEngine.animators[19] )
            {
                if( this.flags3 > 0 )
                {
                    if( this.flags3 < 100 )
                    {
                        this.flags3--;
                    }
                    if( this.flags3 == 0 )
                    {
                        this.flags3--;
                    }
                }
                else if( !frozen && this.state >= 0 )
                {
                    if( actionActive )
                    {
                        // Example: frameCounter 3 advances frames on ticks 0, 3, 6 and so on, one
                        // third of the normal rate.
                        if( MathUtil.frameTick % frameCounter == 0 )
                        {
                            advanceFrame();
                        }
                    }
                    else
                    {
                        advanceFrame();
                    }
                }
                // updateLogic runs for non-player actors only when no current actor is playing.
                if( ( GameEngine.currentActor == null || GameEngine.currentActor != null && !GameEngine.currentActor.isPlaying() ) && this.kind != 0 )
                {
                    updateLogic();
                }
            }
            this.boundsDirty = true;
            // While another current actor plays (or in screen mode 21, subState 9), actors without
            // flag 0x200, other than kinds 8 and 24, skip motion, dispatch, bounds and the contact
            // test. The player in that case hides followerActor by setting its 0x80 flag.
            if( ( this.flags & 0x200 ) == 0 && GameEngine.currentActor != this
                    && ( GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() || MathUtil.screenMode == 21 && GameEngine.subState == 9 )
                    && this.kind != 8 && this.kind != 24 )
            {
                if( this.kind == 0 && GameEngine.followerActor != null )
                {
                    GameEngine.followerActor.flags |= 0x80;
                }
            }
            else if( !frozen || this.kind == 10 )
            {
                // Positions are kept in 8.8 fixed point; velocities are divided while slowed down
                if( actionActive && ( GameEngine.levelTypes[GameEngine.levelIndex] != 3 || this.kind != 10 ) )
                {
                    // Direct writes to posX are folded in first while the fraction is kept.
                    // Example: fixedX 6528 (25.5 px), posX set to 40 adds (40-25)<<8 and gives
                    // 10368 (40.5 px). Velocity is then in 1/256 px per frame, so velX 128 moves
                    // half a pixel, or 64 units when frameCounter is 2. Integer division
                    // truncates, so velX 5 with frameCounter 3 adds only 1. Velocity is applied
                    // before acceleration is added.
                    this.fixedX += ( this.posX - ( this.fixedX >> 8 ) ) << 8;
                    this.fixedY += ( this.posY - ( this.fixedY >> 8 ) ) << 8;
                    this.fixedX += this.velX / frameCounter;
                    this.fixedY += this.velY / frameCounter;
                    this.velX += this.accelX / frameCounter;
                    this.velY += this.accelY / frameCounter;
                    this.accelX = 0;
                    this.accelY = 0;
                    this.posX = this.fixedX >> 8;
                    this.posY = this.fixedY >> 8;
                    // The player's own position copy must follow every change made here.
                    if( this.kind == 0 )
                    {
                        GameEngine.player.syncPosition();
                    }
                }
                else
                {
                    // Full-rate version of the step above, also used on level type 3 for kind 10
                    // even while actionActive is set.
                    this.fixedX += ( this.posX - ( this.fixedX >> 8 ) ) << 8;
                    this.fixedY += ( this.posY - ( this.fixedY >> 8 ) ) << 8;
                    this.fixedX += this.velX;
                    this.fixedY += this.velY;
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                    this.accelX = 0;
                    this.accelY = 0;
                    this.posX = this.fixedX >> 8;
                    this.posY = this.fixedY >> 8;
                    if( this.kind == 0 )
                    {
                        GameEngine.player.syncPosition();
                    }
                }
                if( GameEngine.levelTypes[GameEngine.levelIndex] == 3 )
                {
                    updateSpecialLevel();
                }
                // Several kinds share a routine: 11, 17, 23, 47, 50 and 73 use updateKind11, 30
                // and 54 use updateKind30, 34 follows the player, and 25 runs the player's
                // secondary update.
                switch( this.kind )
                {
                    case 0:
                        GameEngine.player.updateMovement();
                        break;
                    case 2:
                        updateKind2();
                        break;
                    case 4:
                        updateKind4();
                        break;
                    case 5:
                        updateKind5();
                        break;
                    case 6:
                        updateKind6();
                        break;
                    case 7:
                        updateKind7();
                        break;
                    case 8:
                        updateKind8();
                        break;
                    case 9:
                        updateKind9();
                        break;
                    case 10:
                        updateKind10();
                        break;
                    case 11:
                    case 17:
                    case 23:
                    case 47:
                    case 50:
                    case 73:
                        updateKind11();
                        break;
                    case 13:
                        updateKind13();
                        break;
                    case 14:
                        updateKind14();
                        break;
                    case 15:
                        updateKind15();
                        break;
                    case 16:
                        updateKind16();
                        break;
                    case 19:
                        updateKind19();
                        break;
                    case 21:
                        // Kind 21 above state 1 returns at once, skipping the bounds refresh, the
                        // facing flag and the contact test.
                        if( this.state <= 1 )
                        {
                            updateKind21();
                            break;
                        }
                        return;
                    case 22:
                        updateKind22();
                        break;
                    case 24:
                        updateKind24();
                        break;
                    case 25:
                        GameEngine.player.updateSecondary();
                        break;
                    case 27:
                        updateKind27();
                        break;
                    case 28:
                        updateKind28();
                        break;
                    case 29:
                        updateKind29();
                        break;
                    case 30:
                    case 54:
                        updateKind30();
                        break;
                    case 31:
                        updateKind31();
                        break;
                    case 34:
                        followPlayer();
                        break;
                    case 35:
                        updateKind35();
                        break;
                    case 37:
                        updateKind37();
                        break;
                    case 40:
                        updateKind40();
                        break;
                    case 41:
                        updateKind41();
                        break;
                    case 42:
                        updateKind42();
                        break;
                    case 43:
                        updateKind43();
                        break;
                    case 44:
                        updateKind44();
                        break;
                    case 45:
                        updateKind45();
                        break;
                    case 46:
                        updateKind46();
                        break;
                    case 51:
                        updateKind51();
                        break;
                    case 56:
                        updateKind56();
                        break;
                    case 58:
                        updateKind58();
                        break;
                    case 60:
                        updateKind60();
                        break;
                    case 61:
                        updateKind61();
                        break;
                    case 64:
                        updateKind64();
                        break;
                    case 66:
                        updateKind66();
                        break;
                    case 67:
                        updateKind67();
                        break;
                    case 69:
                        updateKind69();
                        break;
                    case 74:
                        updateKind74();
                        break;
                    case 75:
                        updateKind75();
                        break;
                    case 76:
                        updateKind76();
                        break;
                    case 78:
                        updateKind78();
                        break;
                    default:
                        break;
                }
                if( this.boundsDirty )
                {
                    updateBounds();
                }
                // Bit 0 is synced after the routine, so a facing change made this frame shows in
                // the flags used by the contact test and by drawing.
                if( this.facingLeft )
                {
                    this.flags |= 1;
                }
                else
                {
                    this.flags &= ~1;
                }
                if( this.kind != 0 )
                {
                    // Every non-player actor is tested against the player with its freshly
                    // refreshed flags and bounds.
                    checkContact( GameEngine.player, this.flags, this.bounds );
                }
            }
        }
    }

    /** False for states 2 and 20 to 29. */
    public boolean isInterruptible()
    {
        switch( this.state )
        {
            case 2:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return false;
            default:
                return true;
        }
    }

    /** Stays at the player's position; shown only when on a surface, in an allowed player state and while following is enabled. */
    public void followPlayer()
    {
        if( GameEngine.player != null )
        {
            this.delay = 99;
            this.posX = GameEngine.player.posX;
            this.posY = GameEngine.player.posY;
            // Tile coordinates come from 30-pixel tiles; integer division truncates toward zero.
            int tileX = this.posX / 30;
            int tileY = this.posY / 30;
            boolean onSurface = false;
            // If the player touches a contact actor of any kind other than 15, onSurface stays
            // false and the actor is hidden.
            if( Player.contactActor == null )
            {
                if( GameEngine.player.grounded )
                {
                    this.posY = GameEngine.player.posY + 1;
                    onSurface = true;
                }
                else
                {
                    // Look up to five tiles down for a surface tile
                    for( int dy = 0; dy < 5; dy++ )
                    {
                        if( getTileAt( tileX, tileY + dy ) == 20 )
                        {
                            this.posY = ( tileY + dy ) * 30;
                            onSurface = true;
                            break;
                        }
                    }
                }
            }
            else if( Player.contactActor.kind == 15 )
            {
                this.posY = GameEngine.player.posY + 1;
                this.delay = 100;
                onSurface = true;
            }
            // Any listed player state hides the actor even when it stands on a surface.
            boolean allowedState = GameEngine.player.state != 268 && GameEngine.player.state != 291 && GameEngine.player.state != 61 && GameEngine.player.state != 203
                    && GameEngine.player.state != 204 && GameEngine.player.state != 277 && GameEngine.player.state != 276 && GameEngine.player.state != 164
                    && GameEngine.player.state != 183 && GameEngine.player.state != 184 && GameEngine.player.state != 317 && GameEngine.player.state != 250
                    && GameEngine.player.state != 244 && GameEngine.player.state != 351 && GameEngine.player.state != 353 && GameEngine.player.state != 354
                    && GameEngine.player.state != 355 && GameEngine.player.state != 356 && GameEngine.player.state != 372 && GameEngine.player.state != 373
                    && GameEngine.player.state != 24 && GameEngine.player.state != 326 && GameEngine.player.state != 150 && GameEngine.player.state != 82
                    && GameEngine.player.state != 74 && GameEngine.player.state != 334 && GameEngine.player.state != 83 && GameEngine.player.state != 315
                    && GameEngine.player.state != 318 && GameEngine.player.state != 157 && GameEngine.player.state != 156 && GameEngine.player.state != 149
                    && GameEngine.player.state != 310 && GameEngine.player.state != 311 && GameEngine.player.state != 43 && GameEngine.player.state != 105;
            // Visibility is decided again on every call, so the actor follows the player's state
            // frame by frame.
            if( onSurface && allowedState && followEnabled )
            {
                this.flags &= ~0x80;
            }
            else
            {
                this.flags |= 0x80;
            }
        }
    }

    /** Copies the player's position and facing. */
    protected void trackPlayer()
    {
        if( GameEngine.player != null )
        {
            this.posX = GameEngine.player.posX;
            this.posY = GameEngine.player.posY;
            if( GameEngine.player.facingLeft )
            {
                this.flags |= 1;
            }
            else
            {
                this.flags &= ~1;
            }
            // Only ever sets 0x80 (after the last frame, or in screen mode 21 outside subState 8);
            // syncWithPlayerAction is what clears it again.
            if( isLastFrame() || MathUtil.screenMode == 21 && GameEngine.subState != 8 )
            {
                this.flags |= 0x80;
            }
        }
    }

    /** Picks a state matching the player's state early in its phase and shows this actor. */
    protected void syncWithPlayerAction()
    {
        // Only while the player's phase is 2 or less, so the state is picked near the start of a
        // player action. Player states 67, 68, 69 and 106 map to states 0 to 3; any other state
        // leaves state and visibility as they were.
        if( GameEngine.player.phase <= 2 )
        {
            switch( GameEngine.player.state )
            {
                case 67:
                    setState( 0 );
                    this.flags &= ~0x80;
                    break;
                case 68:
                    setState( 1 );
                    this.flags &= ~0x80;
                    break;
                case 69:
                    setState( 2 );
                    this.flags &= ~0x80;
                    break;
                case 106:
                    setState( 3 );
                    this.flags &= ~0x80;
                    break;
                default:
                    break;
            }
        }
    }

    public boolean wallAhead()
    {
        // While an object is attached, this reports no wall without looking at tiles.
        if( this.attachedObject != null )
        {
            return false;
        }
        int dir = this.facingLeft ? -1 : 1;
        // Example: facing right at posX 95, posY 120 gives column 4 and foot row 4, and tile rows
        // 3, 2 and 1 above the feet are probed.
        int tx = this.posX / 30 + dir;
        int ty = this.posY / 30;
        for( int r = 1; r <= 3; r++ )
        {
            int t = getTileAt( tx, ty - r );
            if( t >= 12 )
            {
                return true;
            }
        }
        return false;
    }

    public boolean wallBehind()
    {
        // Same three-row probe as wallAhead but in the column behind the actor, and with no
        // attachedObject exception.
        int dir = this.facingLeft ? 1 : -1;
        int tx = this.posX / 30 + dir;
        int ty = this.posY / 30;
        for( int r = 1; r <= 3; r++ )
        {
            int t = getTileAt( tx, ty - r );
            if( t >= 12 )
            {
                return true;
            }
        }
        return false;
    }

    public boolean wallAheadBelow()
    {
        // Probes the column opposite the facing direction (the right-hand one when facing left),
        // one row above the foot tile.
        int dir = this.facingLeft ? 1 : -1;
        int tx = this.posX / 30 + dir;
        int ty = this.posY / 30 - 1;
        int t = getTileAt( tx, ty );
        return t >= 12;
    }

    public boolean wallAlongBox()
    {
        if( this.bounds == null )
        {
            return false;
        }
        // Probes the column just past the leading edge of the bounds, across every tile row the
        // box spans; a null box gives false.
        int side = this.facingLeft ? this.bounds[0] : this.bounds[2];
        int dir = this.facingLeft ? -1 : 1;
        int tx = side / 30 + dir;
        int ty1 = this.bounds[1] / 30;
        int ty2 = this.bounds[3] / 30;
        for( int ty = ty1; ty <= ty2; ty++ )
        {
            int t = getTileAt( tx, ty );
            if( t >= 12 )
            {
                return true;
            }
        }
        return false;
    }

    public boolean onWaterTile()
    {
        int tx = this.posX / 30;
        int ty = this.posY / 30;
        // True only for tile code 2 at the foot position.
        int t = getTileAt( tx, ty );
        return t == 2;
    }

    /** Checks whether the tile ahead in the facing direction is blocked. */
    public boolean blockedAhead()
    {
        int dir = this.facingLeft ? -1 : 1;
        int tx = this.posX / 30 + dir;
        int ty = this.posY / 30;
        // Tests the foot-row tile next to the actor in the facing direction with isBlockedAt
        // rather than a tile-code threshold.
        return isBlockedAt( tx, ty );
    }

    /** Makes this actor the current one, restoring and removing a previous one that is still playing. */
    public void becomeCurrent()
    {
        // A previous current actor that is still playing is restored with its own savedValue and
        // removed before this one takes over.
        if( GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() )
        {
            GameEngine.currentActor.restoreValue( GameEngine.currentActor.savedValue );
            GameEngine.removeActor( GameEngine.currentActor );
            GameEngine.currentActor = null;
        }
        GameEngine.currentActor = this;
        // Both calls receive the id resolved from typeIndex. Flag 0x10 later makes isInView report
        // true for kinds 10, 40 and 60.
        setSavedValue( GameEngine.resolveId( this.typeIndex ) );
        applyValue( GameEngine.resolveId( this.typeIndex ) );
        this.flags |= 0x10;
    }

    public boolean isInView()
    {
        // The cases that always count as visible return before updatePriority, so they never
        // refresh depth; every later test depends on that refresh.
        if( this.kind == 49 )
        {
            return true;
        }
        if( this.kind == 29 && this.state == 24 && this.phase >= 54 )
        {
            return true;
        }
        if( ( this.kind == 10 || this.kind == 40 || this.kind == 60 ) && ( this.flags & 0x10 ) != 0 )
        {
            return true;
        }
        if( this.kind == 27 && this.state == 6 && this.params[1] > 0 )
        {
            return true;
        }
        if( this.kind == 21 && this.state >= 2 )
        {
            return true;
        }
        updatePriority();
        if( this.depth > this.moveMode )
        {
            return false;
        }
        if( this.kind == 60 )
        {
            return true;
        }
        // params[8] of 888 keeps a kind-11 actor visible once it passes the depth test.
        if( this.kind == 11 && this.params[8] == 888 )
        {
            return true;
        }
        if( this.kind == 14 )
        {
            if( this.state == 76 )
            {
                return true;
            }
            if( this.bounds == null )
            {
                return true;
            }
            // Off level type 3, and outside states 69 to 71, kind 14 counts as visible only while
            // its box overlaps the player's box, not the view.
            if( GameEngine.levelTypes[GameEngine.levelIndex] != 3 && this.state != 69 && this.state != 70 && this.state != 71 )
            {
                return rectsOverlap( GameEngine.player.bounds, this.bounds );
            }
            return rectsOverlap( GameEngine.viewRect, this.bounds );
        }
        // Most kinds test bounds2; kinds 37, 10 and 60, and kind 78 in state 3, test bounds
        // instead.
        if( this.kind != 37 && this.kind != 10 && this.kind != 60 && ( this.kind != 78 || this.state != 3 ) )
        {
            return rectsOverlap( GameEngine.viewRect, this.bounds2 );
        }
        return rectsOverlap( GameEngine.viewRect, this.bounds );
    }

    /** 0 in view, 1 up to 200 px right of the view, 2 further right, 3 otherwise. */
    public int viewZone()
    {
        // isInView, and with it updatePriority, may run up to three times. Example with view right
        // edge 800: posX 900 gives 1, but posX 1000 gives 3 because both comparisons are strict.
        // Actors left of the view also give 3.
        return isInView() ? 0
                : this.posX > GameEngine.viewRect[2] && this.posX < GameEngine.viewRect[2] + 200 && !isInView() ? 1
                : this.posX > GameEngine.viewRect[2] + 200 && !isInView() ? 2 : 3;
    }

    /** Samples tiles around the feet and head and returns how far the bounds' bottom sinks into the floor. */
    public int computeFloorOffset()
    {
        // The bounds are refreshed first, and bottom is the pixel row just below the box.
        updateBounds();
        int top = this.bounds[1];
        int bottom = this.bounds[3] + 1;
        this.grounded = false;
        this.verticalMotion = this.velY != 0;
        int tileX = this.posX / 30;
        this.headTile = getTileAt( tileX, top / 30 );
        this.belowHeadTile = getTileAt( tileX, top / 30 + 1 );
        this.footTile = getTileAt( tileX, bottom / 30 );
        this.aboveFootTile = getTileAt( tileX, bottom / 30 - 1 );
        this.belowFootTile = getTileAt( tileX, bottom / 30 + 1 );
        this.cornerTypeC = getTileAt( tileX - 1, bottom / 30 );
        this.cornerTypeD = getTileAt( tileX + 1, bottom / 30 );
        int offset;
        // A foot tile under 10, other than 5, means no floor: offset 0, not grounded.
        if( this.footTile < 10 && this.footTile != 5 )
        {
            offset = 0;
        }
        else
        {
            // Depth into the foot tile; for example, a bottom row of 95 gives 5.
            offset = bottom % 30;
            if( this.headTile >= 12 && this.belowHeadTile >= 12 )
            {
                this.verticalMotion = false;
            }
            else if( this.aboveFootTile >= 10 )
            {
                offset += 30;
                this.belowFootTile = this.footTile;
                this.footTile = this.aboveFootTile;
                this.flatGround = false;
            }
            // Tile 18 still produces an offset but does not set grounded.
            if( this.footTile != 18 )
            {
                this.grounded = true;
            }
            // Slope tiles 14-17 and 24-27
            if( this.footTile >= 14 && this.footTile <= 17 || this.footTile >= 24 && this.footTile <= 27 )
            {
                // slope is half the x position inside the tile, 0 to 14. Example: posX 70 gives 5,
                // so tile 14 subtracts 5, tile 15 subtracts 20, tile 16 subtracts 25 and tile 17
                // subtracts 10. Pairs 14-15 and 16-17 each cover a 30 px rise over two tiles. With
                // a bottom row of 95 on tile 14 the result is 0.
                int slope = this.posX % 30 >> 1;
                if( this.footTile == 14 || this.footTile == 24 )
                {
                    offset -= slope;
                }
                else if( this.footTile == 15 || this.footTile == 25 )
                {
                    slope += 15;
                    offset -= slope;
                    if( this.kind == 11 )
                    {
                        offset--;
                    }
                }
                else if( this.footTile == 16 || this.footTile == 26 )
                {
                    offset -= 15 - slope + 15;
                }
                else if( this.footTile == 17 || this.footTile == 27 )
                {
                    offset -= 15 - slope;
                }
                // Tiles 24 to 27 always sit 5 px lower; tiles 14 to 17 do so only when
                // Player.useSlopeOffset() is true.
                if( this.footTile >= 24 && this.footTile <= 27 )
                {
                    offset -= 5;
                }
                else if( this.footTile >= 14 && this.footTile <= 17 && Player.useSlopeOffset() )
                {
                    offset -= 5;
                }
                this.flatGround = false;
                this.verticalMotion = true;
            }
            else if( this.footTile == 12 )
            {
                // Tiles 12 and 13 are full 30 px ramps in opposite directions, following the x
                // position inside the tile.
                offset -= this.posX % 30;
                this.flatGround = false;
            }
            else if( this.footTile == 13 )
            {
                offset -= 30 - this.posX % 30;
                this.flatGround = false;
            }
        }
        return offset;
    }

    public boolean facingBlocked()
    {
        // The direction of motion wins; only at rest does facing decide which side is tested.
        if( this.velX < 0 )
        {
            return this.blockedLeft;
        }
        if( this.velX > 0 )
        {
            return this.blockedRight;
        }
        if( this.facingLeft )
        {
            return this.blockedLeft;
        }
        return this.blockedRight;
    }

    public boolean isWallRunClear()
    {
        // A velX of zero probes the right side. The result is true only when every tile along the
        // box height in the next column has code 19 or more; bounds must be non-null.
        int col = this.velX < 0 ? this.bounds[0] / 30 - 1 : this.bounds[2] / 30 + 1;
        for( int row = this.bounds[1] / 30; row <= this.bounds[3] / 30; row++ )
        {
            if( getTileAt( col, row ) < 19 )
            {
                return false;
            }
        }
        return true;
    }

    public boolean hasSpikeAhead()
    {
        // True when any tile in the column past the facing edge of the box has code 21; bounds
        // must be non-null.
        int col = this.facingLeft ? this.bounds[0] / 30 - 1 : this.bounds[2] / 30 + 1;
        for( int row = this.bounds[1] / 30; row <= this.bounds[3] / 30; row++ )
        {
            if( getTileAt( col, row ) == 21 )
            {
                return true;
            }
        }
        return false;
    }

    public boolean overlapsTerrain()
    {
        updateBounds();
        int left = this.bounds[0];
        int right = this.bounds[2];
        int top = this.bounds[1];
        int bot = this.bounds[3];
        // Touching or crossing the boundsActor's box edges counts as overlap (the comparisons are
        // inclusive), before any tile is read. Example: with that box at 0 to 800, a left edge of
        // 0 gives true.
        if( GameEngine.boundsActor != null && ( left <= GameEngine.boundsActor.bounds[0] || right >= GameEngine.boundsActor.bounds[2] || top <= GameEngine.boundsActor.bounds[1] || bot >= GameEngine.boundsActor.bounds[3] ) )
        {
            return true;
        }
        // Only the four corner tiles are sampled, and a code of 12 or more at any corner counts as
        // overlap.
        this.cornerTypeA = getTileAt( left / 30, top / 30 );
        this.cornerTypeB = getTileAt( right / 30, top / 30 );
        this.cornerTypeC = getTileAt( left / 30, bot / 30 );
        this.cornerTypeD = getTileAt( right / 30, bot / 30 );
        boolean overlaps = this.cornerTypeA >= 12 || this.cornerTypeC >= 12 || this.cornerTypeB >= 12 || this.cornerTypeD >= 12;
        return overlaps;
    }
}
