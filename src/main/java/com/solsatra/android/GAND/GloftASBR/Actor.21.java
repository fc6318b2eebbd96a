/*
 * Holds the state of one game entity (position, velocity, bounding box, sampled corner tiles,
 * state code and a per-kind params array) and the per-tick logic for several entity kinds: path
 * movement, hit reactions, switches, elevators and their chains, and a jump-attack setup. The
 * static fields are shared by every actor, and most methods read or change global data in
 * GameCore, above all the player, the camera and the actor lists. Tile lookups divide pixel
 * coordinates by 30, so the world grid is made of 30-pixel tiles. moveAlongPath is meant to be
 * called repeatedly; its first call only arms it. updateElevator and drawChain share the state
 * codes 9/10/16/17 and 11/13/14/15, with params[5] marking the far end of the chain.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    /**
     * Shared draw target that drawChain clips and draws into.
     */
    public static RenderTarget graphics;

    /**
     * Shared slot that launchAt reads straight after createSprite, so it relies on createSprite
     * having stored the new actor here before another call replaces it.
     */
    public static Actor tempActor;

    // while positive, movement uses the screen-locked branch of moveAlongPath
    public static int scrollTimer = 0;

    /**
     * False until moveAlongPath's first call sets it; until then no movement is processed.
     */
    public static boolean isLoading = false;

    /**
     * Set when a top corner touches tile 21; after that, every moveAlongPath call only zeroes
     * velocity and raises the actor by GameCore.liftSpeed.
     */
    public static boolean cancelled = false;

    // health limits per difficulty at which a boss switches phase
    public static final int[] phaseThresholds;

    /**
     * Set true by dropToGround before each move(true) probe, and set false at the start of each
     * updateElevator tick.
     */
    public boolean groundCheck;

    /**
     * Cleared when a kind 11 actor is hit with no health left.
     */
    public Actor attachedObject;

    public Actor anchor;

    /**
     * When null, isCompanionIdle, isPointerNearCompanion and isPressNearCompanion all return
     * false.
     */
    public Actor companion;

    public int accelX;

    public int accelY;

    /**
     * When its kind is 51, the edge tests use its bounds instead of tiles; updateElevator stores a
     * linked kind 58 actor here and polls its isActivated.
     */
    public Actor platform;

    /**
     * Read by dropToGround after each move(true); 3, 5 and values of 12 or more count as ground.
     */
    public int groundTile;

    /**
     * Tile types under the four box corners, filled by moveAlongPath: A top-left, B top-right, C
     * bottom-left, D bottom-right. A value of 10 or more on both corners of one side is treated as
     * a wall on that side.
     */
    public int cornerTypeA;

    public int cornerTypeB;

    public int cornerTypeC;

    public int cornerTypeD;

    public boolean grounded;

    public boolean blockedLeft;

    public boolean blockedRight;

    /**
     * State code that every update switch dispatches on; -1 means none has been assigned yet.
     */
    public int state = -1;

    /**
     * Destination written by prepareJumpAttack, or a point 60 px ahead written by actOnTarget for
     * kind 73.
     */
    public int targetX = 0;

    public int targetY = 0;

    /**
     * Defaults to 10; the marker actor gets 0.
     */
    public int priority = 10;

    /**
     * Set when the elevator's next tile in its travel direction is solid, or when it overlaps a
     * kind 10 object in state 39; while the linked platform is active, this holds velY at 0.
     */
    public boolean pathBlocked = false;

    private byte tickCounter = 0;

    /**
     * True while a mode-3 elevator travels; cleared when it reaches params[3].
     */
    public boolean moving = false;

    /**
     * jumpSlope, jumpSteps and jumpStep are filled by prepareJumpAttack; jumpSlope is the
     * horizontal distance per 7-pixel vertical step, in 8.8 fixed point.
     */
    public int jumpSlope = 0;

    public int jumpSteps = 0;

    public int jumpStep = 0;

    /**
     * Compared with GameCore.selectedActor.uid in updateSwitch; the marker actor uses -1.
     */
    public int uid;

    public int posX;

    public int posY;

    public int kind;

    public boolean facingLeft;

    /**
     * Bit 0x80 marks the actor that findMarkedActor returns. updateSwitch sets 0x40 once its press
     * animation ends and sets 0x20 in state 4; marker and launched actors get 0x10.
     */
    public int flags;

    public Sprite sprite;

    /**
     * Zero or less counts as dead for actOnTarget and releaseIfDead.
     */
    public int health;

    public int duration;

    /**
     * Per-kind settings. For elevators: [0] linked id or -1, [1] speed, [2] wait ticks, [3] stop
     * position, [4] mode, [5] chain end. For bosses [0] is the phase; for switches [0] is an id to
     * link, and it becomes -1 once used.
     */
    public int[] params;

    /**
     * launchAt stores its type argument here before calling createSprite with getAngleBand()+6.
     */
    public int angle;

    public int baseValue;

    /**
     * Looked up with GameCore.findActor in resetPlayerToBounds to attach the player.
     */
    private int linkedIndex;

    /**
     * Countdown for elevators that are neither mode 2 nor mode 3; the post-decrement test lets
     * them move only after the timer goes below zero.
     */
    public int waitTimer;

    /**
     * Elevator speeds are params[1] shifted left by 8, so they are 8.8 fixed point: a speed of 2
     * becomes 512.
     */
    public int velX;

    public int velY;

    /**
     * Box as [left, top, right, bottom] in world pixels, refreshed by updateBounds.
     */
    public int[] bounds;

    /**
     * Returns true from the screen-locked branch, or when the normal branch resolves a wall on the
     * left. It returns false on the arming call, while cancelled, and for ordinary movement.
     */
    public boolean moveAlongPath()
    {
        boolean result;

        if( !isLoading )
        {
            // the first call only arms the movement
            isLoading = true;
            result = false;
        }
        else if( cancelled )
        {
            // Once cancelled, tiles are ignored and the actor simply rises each call.
            velX = 0;
            velY = 0;
            posY += -GameCore.liftSpeed;
            result = false;
        }
        else if( !GameCore.autoScroll && scrollTimer <= 0 )
        {
            // Top and bottom y are folded with % 510 + 510 before the tile lookup. For example,
            // y=600 gives 90+510=600 and y=30 gives 540, so for any y of 0 or more the rows
            // sampled are 17 to 33.
            int i = bounds[0];
            int j = bounds[2];
            int k = bounds[1] % 510 + 510;
            int l = bounds[3] % 510 + 510;

            cornerTypeA = getTileAt( i / 30, k / 30 );
            cornerTypeB = getTileAt( j / 30, k / 30 );
            cornerTypeC = getTileAt( i / 30, l / 30 );
            cornerTypeD = getTileAt( j / 30, l / 30 );

            // Cleared before the resolve methods run, so a stale block from the previous tick
            // never carries over.
            blockedRight = false;
            blockedLeft = false;

            // Tile 21 under either top corner stops the actor, sets cancelled so later calls only
            // lift it, and calls setAnim(34).
            if( ( cornerTypeA == 21 || cornerTypeB == 21 ) )
            {
                velX = 0;
                velY = 0;
                posY += -GameCore.liftSpeed;
                cancelled = true;
                setAnim( 34 );
            }
            else if( !canAdvance() && posY > GameCore.cameraY + 480 )
            {
                // fell below the visible screen
                GameCore.setGameState(12);
            }
            else
            {
                // Wall on the left. If scanLedges finds a ledge, the collision is resolved
                // horizontally, otherwise vertically. This path returns true at once and skips
                // updateBounds.
                if( cornerTypeA >= 10 && cornerTypeC >= 10 )
                {
                    if( scanLedges() )
                    {
                        resolveHorizontalCollision(i, j, k);
                    }
                    else
                    {
                        resolveVerticalCollision(i, j, k);
                    }
                    return true;
                }

                // Wall on the right, with the same choice written the other way round: a ledge
                // means horizontal resolution. Unlike the left case, this falls through to
                // updateBounds and returns false.
                if( cornerTypeB >= 10 && cornerTypeD >= 10 )
                {
                    if( !scanLedges() )
                    {
                        resolveVerticalCollision( i, j, k );
                    }
                    else
                    {
                        resolveHorizontalCollision( i, j, k );
                    }
                }
            }

            // Refreshes the box after any correction, so the next call samples corners at the new
            // position.
            updateBounds();
            result = false;
        }
        else
        {
            // Screen-locked branch, taken while GameCore.autoScroll is on or scrollTimer is
            // positive.
            blockedRight = false;
            blockedLeft = false;

            // keep the actor inside the screen
            if( posX <= GameCore.cameraX )
            {
                // Clamps x to the visible 800-pixel span that starts at cameraX.
                posX = GameCore.cameraX;
            }
            else if( posX >= GameCore.cameraX + 800 )
            {
                posX = GameCore.cameraX + 800;
            }

            int i = bounds[0];
            int j = bounds[2];
            int k = bounds[1] % 510 + 510;
            int l = bounds[3] % 510 + 510;

            cornerTypeA = getTileAt( i / 30, k / 30 );
            cornerTypeB = getTileAt( j / 30, k / 30 );
            cornerTypeC = getTileAt( i / 30, l / 30 );
            cornerTypeD = getTileAt( j / 30, l / 30 );

            blockedRight = false;
            blockedLeft = false;

            if( cornerTypeA >= 10 && cornerTypeC >= 10 )
            {
                if( scanLedges() )
                {
                    // Under autoScroll, a left wall with a ledge gets no horizontal resolution;
                    // only the clamp above limits x.
                    if( !GameCore.autoScroll )
                    {
                        resolveHorizontalCollision( i, j, k );
                    }
                }
                else
                {
                    resolveVerticalCollision( i, j, k );
                }

                // Returns true here without calling updateBounds.
                result = true;
            }
            else
            {
                if( cornerTypeB >= 10 && cornerTypeD >= 10 )
                {
                    if( !scanLedges() )
                    {
                        resolveVerticalCollision( i, j, k );
                    }
                    else
                    {
                        resolveHorizontalCollision( i, j, k );
                    }
                }

                updateBounds();
                result = true;
            }
        }

        return result;
    }

    /**
     * Both limits are inclusive: dx=240 with dy=30 gives true, while dx=241 gives false.
     */
    public boolean isNearPlayer()
    {
        return Math.abs( posX - GameCore.player.posX ) > 240 ? false : Math.abs( posY - GameCore.player.posY ) <= 30;
    }

    /**
     * Reacts to a hit according to kind and remaining health. Alive bosses of kind 11 and 73
     * change phase once health falls to this difficulty's entry in phaseThresholds; other kinds
     * play hit animations; dead actors get death animations. Returns false only for kind 17
     * already in state 68.
     */
    public boolean actOnTarget()
    {
        if( health > 0 )
        {
            // Kind 11 goes from phase 1 to phase 2 once. For example, with a threshold of 50,
            // health 40 triggers it. A type 45 child is ensured 127 px above the player.
            if( kind == 11 && params[0] == 1 && health <= phaseThresholds[GameCore.difficulty] )
            {
                params[0] = 2;
                setAnim(144);
                GameCore.player.ensureChild(45, GameCore.player.posX, GameCore.player.posY - 127);
                return true;
            }
            else if( kind == 73 && params[0] == 0 && health <= phaseThresholds[GameCore.difficulty] )
            {
                // Kind 73 goes from phase 0 to phase 3, faces the player, aims 60 px ahead and
                // sets 0x80 on GameCore.markerActor, so spawnMarker must have run first.
                params[0] = 3;
                faceTarget();
                setAnim(155);
                targetX = posX + ( facingLeft ? -60 : 60 );
                GameCore.player.setAnim(8);
                GameCore.markerActor.flags |= 0x80;
                return true;
            }
            else if( kind == 11 || kind == 73 )
            {
                // In phase 2 only setAnim(6) is called. Other phases push the actor back from its
                // boundary when the player is in attack states 67–69, 286 or 287, and then call
                // triggerAction and play sound 13.
                if( params[0] == 2 )
                {
                    setAnim(6);
                }
                else
                {
                    if ( GameCore.player.state == 67 || GameCore.player.state == 68 || GameCore.player.state == 69 || GameCore.player.state == 286 || GameCore.player.state == 287 )
                    {
                        bounceOffBoundary();
                    }

                    triggerAction( 6, 156, -1, -1 );
                    GameCore.playSound(13);
                }
            }
            else if( kind == 17 )
            {
                // A kind 17 actor already in state 68 returns false, so the caller can tell the
                // hit did not land; otherwise it calls setAnim(68) and plays sound 13.
                if( state == 68 )
                {
                    return false;
                }
                else if ( GameCore.player.state == 67 || GameCore.player.state == 68 || GameCore.player.state == 69 || GameCore.player.state == 286 )
                {
                }
                else if ( GameCore.player.state == 287 )
                {
                }

                setAnim(68);
                GameCore.playSound(13);
            }
            else if( kind == 23 )
            {
                // When the player is in state 69, the player is snapped 45 px to this actor's
                // facing side, at the same height.
                if( GameCore.player.state == 69 )
                {
                    GameCore.player.posX = posX + (facingLeft ? -45 : 45);
                    GameCore.player.posY = posY;
                }

                GameCore.playSound(13);
                setAnim(73);
            }
        }
        else
        {
            // Health is zero or less. Kind 11 drops its attached object and child; kind 73 zeroes
            // velocity and acceleration so it stops where it is.
            if( kind == 11 )
            {
                attachedObject = null;
                setAnim(0);
                releaseChild();
            }
            else if( kind == 73 )
            {
                setAnim(164);
                velY = 0;
                velX = 0;
                accelY = 0;
                accelX = 0;
            }
            else if( kind == 17 )
            {
                setAnim(69);
            }
            else if( kind == 50 )
            {
                setAnim(129);
            }
            else if( kind == 23 )
            {
                setAnim(78);
            }
        }

        // Reached by every path except the kind 17 early exit; unknown kinds change nothing.
        return true;
    }

    /**
     * Creates the shared marker at this actor's position only while GameCore.markerActor is null,
     * so repeated calls keep the first one. updateBounds runs after the position is set so the box
     * matches it, and flag 0x80 makes the marker what findMarkedActor returns.
     */
    public void spawnMarker()
    {
        if( GameCore.markerActor == null )
        {
            GameCore.markerActor = new Actor();
            GameCore.markerActor.uid = -1;
            GameCore.markerActor.priority = 0;
            GameCore.markerActor.kind = 71;
            GameCore.markerActor.sprite = GameCore.getSprite(57);
            GameCore.markerActor.setAnim(0);
            GameCore.markerActor.duration = 300;
            GameCore.markerActor.posX = posX;
            GameCore.markerActor.posY = posY;
            GameCore.markerActor.facingLeft = false;
            GameCore.markerActor.updateBounds();
            GameCore.markerActor.flags |= 0x10;
            GameCore.markerActor.flags |= 0x80;
        }
    }

    /**
     * Precondition: ground must exist below, because the loop exits only when a probe reports
     * ground. Each failed probe lowers the actor by half a tile (15 px).
     */
    public void dropToGround()
    {
        // step down until the actor stands on ground
        while( true )
        {
            velY = 1;
            groundCheck = true;
            move( true );
            velY = 0;

            // velY is restored to 0 before this test, so the probe leaves no vertical speed
            // behind.
            if( groundTile >= 12 || groundTile == 5 || groundTile == 3 )
            {
                return;
            }

            posY += 15;
        }
    }

    public void resetTickCounter()
    {
        tickCounter = 0;
    }

    /**
     * On a kind 51 platform, returns true within 30 px inside the edge the actor faces. For
     * example, with a right edge at 300, facing right and posX 280: 300>280 and 270<280, so true.
     * With no platform, it tests the tile past the facing edge. On any other platform it returns
     * false.
     */
    public boolean atEdgeAhead()
    {
        if( platform != null && platform.kind == 51 )
        {
            if( !facingLeft && platform.bounds[2] > posX && platform.bounds[2] - 30 < posX )
            {
                return true;
            }

            if( facingLeft && platform.bounds[0] < posX && platform.bounds[0] + 30 > posX )
            {
                return true;
            }
        }

        if( platform == null )
        {
            // Looks one column beyond the right edge and half a tile below the feet. For example,
            // bounds[2]=95 and bounds[3]=119 give column 4 and row 134/30=4; any type other than
            // 20 or 5 there is treated as a drop.
            if( !facingLeft && getTileAt( bounds[2] / 30 + 1, ( bounds[3] + 15 ) / 30 ) != 20 && getTileAt( bounds[2] / 30 + 1, ( bounds[3] + 15 ) / 30 ) != 5 )
            {
                return true;
            }

            if( facingLeft && getTileAt( bounds[0] / 30 - 1, ( bounds[3] + 15 ) / 30 ) != 20 && getTileAt( bounds[0] / 30 - 1, ( bounds[3] + 15 ) / 30 ) != 5 )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs three rounds of setBaseValue(-1) followed by GameCore.advance(5) and a refresh,
     * redrawing between rounds.
     */
    public void fastForward()
    {
        for( int i = 0; i < 3; i++ )
        {
            setBaseValue( -1 );
            GameCore.advance( 5 );
            GameCore.refresh();
        }
    }

    /**
     * The sprite is compared by reference with GameCore.getSprite(84), so it matches only that
     * exact object.
     */
    public boolean isCompanionIdle()
    {
        return companion != null && companion.sprite == GameCore.getSprite(84) && ( companion.state == 0 || companion.state == 1 );
    }

    public void releaseIfCompanionIdle()
    {
        if( isCompanionIdle() )
        {
            releaseChild();
            releaseAll();
        }
    }

    /**
     * The companion's world position is turned into screen coordinates by subtracting the camera,
     * then compared with the pointer within 105 px.
     */
    public boolean isPointerNearCompanion()
    {
        return companion == null ? false : GameCore.isWithin( GameCore.pointerX, GameCore.pointerY, companion.posX - GameCore.cameraX, companion.posY - GameCore.cameraY, 105 );
    }

    public boolean isPressNearCompanion()
    {
        return companion == null ? false : GameCore.isWithin( GameCore.pressX, GameCore.pressY, companion.posX - GameCore.cameraX, companion.posY - GameCore.cameraY, 105 );
    }

    /**
     * attackValues holds two entries per difficulty, the even one for states 2, 4, 5, 10 and 17
     * and the odd one for state 13. For example, at difficulty 1, state 2 reads index 2 and state
     * 13 reads index 3; any other state deals 0.
     */
    public int getAttackValue()
    {
        int value;

        switch( state )
        {
        case 2:
        case 4:
        case 5:
        case 10:
        case 17:
            value = GameTables.attackValues[GameCore.difficulty * 2 + 0];
            break;
        case 13:
            value = GameTables.attackValues[GameCore.difficulty * 2 + 1];
            break;
        default:
            value = 0;
            break;
        }

        return value;
    }

    public void defeat()
    {
        health = 0;

        switch( kind )
        {
        case 11:
            setAnim(0);
            break;
        case 17:
            setAnim(69);
            break;
        case 23:
            setAnim(79);
            break;
        default:
            break;
        }
    }

    /**
     * Releases the child only when dead, and reports whether it was dead.
     */
    public boolean releaseIfDead()
    {
        boolean result;

        if( health <= 0 )
        {
            releaseChild();
            result = true;
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * A kind 11 actor in state 0, 20, 85 or 176 is never released here, whatever its health.
     */
    public boolean tryRelease()
    {
        return kind == 11 && ( state == 0 || state == 85 || state == 20 || state == 176 ) ? false : releaseIfDead();
    }

    public void faceTarget()
    {
        // Equal x positions leave the actor facing right.
        facingLeft = GameCore.player.posX < posX;
    }

    /**
     * Scans only the first GameCore.actorCount entries and returns the first index with bit 0x80,
     * or -1.
     */
    public int findMarkedActor()
    {
        int i;

        for( i = 0; i < GameCore.actorCount; i++ )
        {
            if( ( GameCore.actors[i].flags & 0x80 ) != 0 )
            {
                return i;
            }
        }

        i = -1;
        return i;
    }

    /**
     * On a kind 51 platform, either edge within 30 px counts, whatever the facing. Otherwise the
     * tile test checks the side opposite the facing; unlike atEdgeAhead, it also runs on other
     * platforms and away from a kind 51 platform's edges.
     */
    public boolean atEdgeBehind()
    {
        if( platform != null && platform.kind == 51 )
        {
            if( platform.bounds[2] > posX && platform.bounds[2] - 30 < posX )
            {
                return true;
            }

            if( platform.bounds[0] < posX && platform.bounds[0] + 30 > posX )
            {
                return true;
            }
        }

        // When facing left it checks the column beyond the right edge, and when facing right the
        // column beyond the left edge; any type other than 20 or 5 there counts.
        return facingLeft && getTileAt( bounds[2] / 30 + 1, ( bounds[3] + 15 ) / 30 ) != 20 && getTileAt( bounds[2] / 30 + 1, ( bounds[3] + 15 ) / 30 ) != 5 ? true
                : !facingLeft && getTileAt( bounds[0] / 30 - 1, ( bounds[3] + 15 ) / 30 ) != 20 && getTileAt( bounds[0] / 30 - 1, ( bounds[3] + 15 ) / 30 ) != 5;
    }

    /**
     * Does nothing when the start point lies on a tile of type 20. Otherwise it spawns the
     * projectile through createSprite and tempActor, places it at (tx, ty) and adds it to
     * GameCore.
     */
    public void launchAt( int tx, int ty, int targetPosX, int targetPosY, int type )
    {
        if( getTileAt( tx / 30, ty / 30 ) == 20 )
        {
            return;
        }

        // angle must be set before getAngleBand is called, because its result selects
        // createSprite's argument.
        angle = type;
        createSprite( 35, 72, getAngleBand() + 6, 300 );
        tempActor.posX = tx;
        tempActor.posY = ty;
        tempActor.flags |= 0x10;

        // The projectile faces left when its start is to the right of targetPosX; equal x gives
        // right.
        if( ( tx ) > ( targetPosX ) )
        {
            tempActor.facingLeft = true;
        }
        else
        {
            tempActor.facingLeft = false;
        }

        tempActor.angle = type;
        GameCore.addActor( tempActor );
    }

    /**
     * Stunned actors take only the stun update. States 0, 5, 7, 9 and 11 are released; a press
     * moves them to the next state, and a release moves them back. The first press with params[0]
     * > 0 links the target once and sets params[0] to -1 so it does not link again.
     */
    void updateSwitch()
    {
        if( isStunned() )
        {
            updateStunned();
        }
        else
        {
            switch( state )
            {
            case 0:
            case 5:
            case 7:
            case 9:
            case 11:
                if( isPressed() )
                {
                    // Pairs are 0↔1, 5↔6, 7↔8, 9↔10 and 11↔12, so the up/down states must stay
                    // adjacent numbers.
                    setAnim( state + 1 );

                    if( params[0] > 0 )
                    {
                        GameCore.activeTrigger = this;
                        linkTarget( GameCore.resolveId( params[0] ) );
                        linkSource( GameCore.resolveId( params[0] ) );
                        params[0] = -1;
                    }

                    GameCore.playSound(21);
                }
                break;
            case 1:
            case 6:
            case 8:
            case 10:
            case 12:
                if( isAnimDone() && ( flags & 0x40 ) == 0 )
                {
                    flags |= 0x40;
                }

                if( !isPressed() )
                {
                    setAnim( state - 1 );
                }
                break;
            // Moves under physics. Contact with the player's attack box, unless the player is in
            // state 22, triggers setAnim(3); any selection of this actor is cleared every tick.
            case 2:
                updatePhysics();

                if( overlaps( bounds, GameCore.player.attackBox ) && GameCore.player.state != 22 )
                {
                    setAnim(3);
                    GameCore.playSound(21);
                }

                if( GameCore.selectedActor != null && GameCore.selectedActor.uid == uid )
                {
                    GameCore.clearSelection();
                }

                releaseChild();
                break;
            case 3:
                // Waits for the animation to finish before calling setAnim(4) and linking any
                // pending id in params[0].
                if( isAnimDone() )
                {
                    if( state == 3 )
                    {
                        setAnim(4);
                    }

                    if( params[0] > 0 )
                    {
                        linkTarget( GameCore.resolveId( params[0] ) );
                        linkSource( GameCore.resolveId( params[0] ) );
                        params[0] = -1;
                    }
                }
                break;
            case 4:
                flags |= 0x20;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Zeroes all player motion and centres the player on this box; for example, bounds 100..160
     * give posX 130. posY is left unchanged. startEffect(25) here is matched by stopEffect(25) in
     * handOffToPartner.
     */
    void resetPlayerToBounds()
    {
        GameCore.player.velX = GameCore.player.velY = GameCore.player.accelX = GameCore.player.accelY = 0;
        // The right shift by 1 halves the sum of left and right.
        GameCore.player.posX = ( bounds[0] + bounds[2] ) >> 1;

        Actor linkedActor = GameCore.findActor( linkedIndex );

        if( linkedActor != null )
        {
            GameCore.player.attachTo( linkedActor );
        }

        // Runs even when no linked actor is found.
        GameCore.startEffect(25);
    }

    /**
     * Acts only when the player is anchored to this actor.
     */
    void handOffToPartner()
    {
        if( GameCore.player.anchor == this )
        {
            // Bit 0 of baseValue chooses the player's facing: set means left.
            GameCore.player.facingLeft = ( baseValue & 1 ) != 0;
            GameCore.player.posX = ( bounds[0] + bounds[2] ) >> 1;
            GameCore.player.posY = bounds[3];
            GameCore.player.setAnim(285);
            GameCore.player.updateBounds();

            if( GameCore.follower != null )
            {
                GameCore.follower.tickPhysics();
            }

            GameCore.setMode(GameCore.normalMode);
            GameCore.stopEffect(25);
        }
    }

    /**
     * Per-tick elevator logic. States 9/10 move down and 16/17 move up, where 9 and 16 are idle;
     * 11/14 and 13/15 slide horizontally. params[4] picks the mode: 2 shuttles between solid
     * tiles, 3 follows a linked kind 58 platform, and any other value waits, then moves until it
     * meets ground. Afterwards, overlapping kind 10 objects in state 39 block or reverse it.
     */
    void updateElevator()
    {
        updateBounds();
        groundCheck = false;

        switch( state )
        {
        case 9:
        case 16:
            // Idle states reset the timer and velocity every tick before deciding whether to
            // start.
            waitTimer = 0;
            velY = 0;
            velX = 0;

            if( params[0] != -1 )
            {
                Actor linked = GameCore.findActor( params[0] );

                // A linked kind 58 actor switches the elevator to mode 3. A missing link starts it
                // moving with params[2] as the wait and drops the id. A link of any other kind
                // changes nothing.
                if( linked != null && linked.kind == 58 )
                {
                    platform = linked;
                    params[4] = 3;
                }
                else if( linked == null )
                {
                    setAnim( state == 9 ? 10 : 17 );
                    params[0] = -1;
                    waitTimer = params[2];
                }
            }

            if( params[4] == 2 )
            {
                setAnim( state == 9 ? 10 : 17 );
                // Mode 2 starts moving at once; for example, speed 3 gives velY 768.
                velY = params[1] << 8;
            }
            // falls through
        case 10:
        case 17:
        {
            // states 9 and 10 move downwards, 16 and 17 upwards
            boolean downward = state == 9 || state == 10;

            // The player's box spans this actor's bottom edge while standing within its width on a
            // downward elevator: the player gets state 78, or 50 if it is already in 78/79/50 and
            // the elevator moves.
            if( overlaps( GameCore.player.bounds, bounds ) )
            {
                if( GameCore.player.posX >= bounds[0] && GameCore.player.posX <= bounds[2] && GameCore.player.bounds[1] <= bounds[3] && GameCore.player.bounds[3] >= bounds[3]
                        && downward && GameCore.player.grounded )
                {
                    if( GameCore.player.state != 79 && GameCore.player.state != 78 && GameCore.player.state != 50 )
                    {
                        GameCore.player.setAnim(78);
                    }
                    else if( velY != 0 || velX != 0 )
                    {
                        GameCore.player.setAnim(50);
                    }
                }
                else if( GameCore.player.state == 277 )
                {
                    // A player in state 277 is pushed out to the side with a 5 px gap. For
                    // example, with bounds[0]=200 and a player right edge 12 px right of posX,
                    // posX becomes 183.
                    if( GameCore.player.bounds[2] < bounds[2] )
                    {
                        GameCore.player.posX = bounds[0] - ( GameCore.player.bounds[2] - GameCore.player.posX ) - 5;
                    }
                    else if( GameCore.player.bounds[0] > bounds[0] )
                    {
                        GameCore.player.posX = bounds[2] + ( GameCore.player.posX - GameCore.player.bounds[0] ) + 5;
                    }

                    GameCore.player.velX = 0;

                    // The player's horizontal speed is dropped, and setFallMode(0) runs only when
                    // the player is airborne.
                    if( !GameCore.player.grounded )
                    {
                        GameCore.player.setFallMode(0);
                    }
                }
            }

            if( params[4] == 2 )
            {
                // Mode 2 samples the tile one pixel below bounds[3] when going down, or below
                // bounds[1] when going up.
                int tileX = posX / 30;
                int edgeY;

                if( downward )
                {
                    edgeY = bounds[3];
                }
                else
                {
                    edgeY = bounds[1];
                }

                edgeY++;
                int tile = getTileAt( tileX, edgeY / 30 );

                // An open tile (below 12 and not 5) sets positive speed only once posY ≤
                // params[5]; a solid tile sets negative speed. Together these make the elevator
                // shuttle.
                if( tile < 12 && tile != 5 )
                {
                    if( posY <= params[5] )
                    {
                        velY = Math.abs( params[1] << 8 );
                    }
                }
                else
                {
                    velY = -Math.abs( params[1] << 8 );
                }
            }
            else if( params[4] == 3 && platform != null )
            {
                // While the platform is active the elevator travels, unless it is blocked; then it
                // holds still and returns before the object scan. After deactivation, a blocked
                // elevator runs back once and clears the block, and an idle one returns early.
                if( platform.isActivated() )
                {
                    if( pathBlocked )
                    {
                        velY = 0;
                        return;
                    }

                    setAnim( downward ? 10 : 17 );
                    // The multiply binds before the shift: upward with speed 2 gives -2<<8 = -512.
                    velY = ( downward ? 1 : -1 ) * params[1] << 8;
                    moving = true;
                }
                else if( pathBlocked )
                {
                    velY = ( downward ? -1 : 1 ) * params[1] << 8;
                    setAnim( downward ? 10 : 17 );
                    pathBlocked = false;
                }
                else if( !moving )
                {
                    return;
                }

                boolean forward;

                // A negative params[1] reverses which direction counts as forward.
                if( params[1] < 0 )
                {
                    forward = !downward;
                }
                else
                {
                    forward = downward;
                }

                // Snaps to params[3] when passing it. For example, with params[3]=300, posY 295,
                // velY -512 and forward, posY becomes 300, the idle animation plays and moving
                // stops.
                if( posY < params[3] && velY < 0 && forward || posY > params[3] && velY > 0 && !forward )
                {
                    velY = 0;
                    posY = params[3];
                    setAnim( downward ? 9 : 16 );
                    moving = false;
                }

                // Looks one row past the leading edge: the row below posY+28 when forward, the row
                // above posY otherwise. A tile of 12 or more blocks the path.
                if( forward )
                {
                    if( getTileAt( posX / 30, ( posY + 28 ) / 30 + 1 ) >= 12 )
                    {
                        pathBlocked = true;
                    }
                }
                else if( getTileAt( posX / 30, posY / 30 - 1 ) >= 12 )
                {
                    pathBlocked = true;
                }
            }
            else if( waitTimer-- < 0 )
            {
                velY = params[1] << 8;
                int tileX = posX / 30;
                int edgeY;

                if( downward )
                {
                    edgeY = bounds[3];
                }
                else
                {
                    edgeY = bounds[1];
                }

                edgeY++;
                int tile = getTileAt( tileX, edgeY / 30 );

                // Stops on ground (12 or more, or 5) only when it is not moving up.
                if( ( tile >= 12 || tile == 5 ) && velY >= 0 )
                {
                    velY = 0;
                    setAnim( downward ? 9 : 16 );
                }
            }
            break;
        }
        case 11:
        case 14:
        {
            // Horizontal outbound states; slide's result is ignored here.
            slide( false );
            break;
        }
        case 13:
        case 15:
            // If slide(true) returns false, the method returns early and skips the object scan. In
            // mode 1 the anchor, which must be non-null, is kept 50 px to the right; once the
            // anchor passes its params[3], this actor snaps back and reverses.
            if( slide( true ) )
            {
                if( params[4] == 1 )
                {
                    if( anchor.posX > anchor.params[3] )
                    {
                        posX = anchor.params[3] - 50;
                        velX = -params[1] << 8;
                    }

                    anchor.posX = posX + 50;
                }
                break;
            }
            return;
        default:
            break;
        }

        // Null entries are skipped. An overlap in moving states blocks mode 3, reverses mode 2 and
        // stops other modes (10→9, 17→16); horizontal states 14 and 15 only mark the path as
        // blocked.
        for( int i = 0; i < GameCore.objectCount; i++ )
        {
            if( GameCore.objects[i] != null && GameCore.objects[i].kind == 10 && GameCore.objects[i].state == 39 && overlaps( GameCore.objects[i].bounds, bounds ) )
            {
                switch( state )
                {
                case 10:
                case 17:
                    if( params[4] == 3 )
                    {
                        pathBlocked = true;
                        break;
                    }

                    if( params[4] == 2 )
                    {
                        velY = -velY;
                        break;
                    }

                    setAnim( state == 10 ? 9 : 16 );
                    break;
                case 14:
                case 15:
                    pathBlocked = true;
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Draws the chain between the platform and params[5], clipped to the box's width or height.
     * Vertical states repeat frame 8 every 28 px and horizontal states repeat frame 12 every 22
     * px; the full 800×480 clip is restored afterwards.
     */
    void drawChain()
    {
        switch( state )
        {
        case 9:
        case 10:
        case 16:
        case 17:
        {
            // States 16/17 draw downwards from 28 px below posY. For example, with posY 100,
            // params[5] 300, a positive params[1] and camera 0: y=128 and endY=328, so the clip
            // height is 200.
            if( state != 9 && state != 10 )
            {
                int y = posY + 28 - GameCore.cameraY;
                int endY = params[5] - GameCore.cameraY;

                if( params[1] > 0 )
                {
                    endY += 28;
                }

                Renderer.setClip( graphics, bounds[0] - GameCore.cameraX, y, bounds[2] - bounds[0], endY - y, true );

                for( ; y <= endY; y += 28 )
                {
                    sprite.drawFrame( graphics, 8, 0, posX - GameCore.cameraX, y + 28, 2, 0, 0 );
                }
                break;
            }

            // States 9/10 draw upwards. For example, with posY 400 and params[5] 100, the clip
            // spans 300 px and frames are placed 28 px above each step.
            int y = posY - GameCore.cameraY;
            int endY = params[5] - GameCore.cameraY;
            Renderer.setClip( graphics, bounds[0] - GameCore.cameraX, endY, bounds[2] - bounds[0], y - endY, true );

            for( ; y >= endY; y -= 28 )
            {
                sprite.drawFrame( graphics, 8, 0, posX - GameCore.cameraX, y - 28, 0, 0, 0 );
            }
            break;
        }
        case 11:
        case 13:
        case 14:
        case 15:
        {
            // States 11/14 draw rightwards from posX+16 to params[5]+22; states 13/15 draw
            // leftwards from posX to params[5].
            if( state != 13 && state != 15 )
            {
                int x = posX + 16 - GameCore.cameraX;
                int endX = params[5] + 22 - GameCore.cameraX;
                Renderer.setClip( graphics, x, bounds[1] - GameCore.cameraY, endX - x, bounds[3] - bounds[1], true );

                for( ; x <= endX; x += 22 )
                {
                    sprite.drawFrame( graphics, 12, 0, x, posY - GameCore.cameraY, 0, 0, 0 );
                }
                break;
            }

            int x = posX - GameCore.cameraX;
            int endX = params[5] - GameCore.cameraX;
            Renderer.setClip( graphics, endX, bounds[1] - GameCore.cameraY, x - endX, bounds[3] - bounds[1], true );

            for( ; x >= endX; x -= 22 )
            {
                sprite.drawFrame( graphics, 12, 0, x - 22, posY - GameCore.cameraY, 0, 0, 0 );
            }
            break;
        }
        default:
            break;
        }

        // restore the full-screen clip
        Renderer.setClip( graphics, 0, 0, 800, 480, true );
    }

    /**
     * Succeeds only when the player is more than 225 and less than 285 px lower and less than 150
     * px away horizontally. It then stores the slope, the step count and the landing target for
     * the jump.
     */
    public boolean prepareJumpAttack()
    {
        int dy = GameCore.player.posY - posY;
        boolean result;

        if( dy <= 225 )
        {
            result = false;
        }
        else
        {
            int dx = Math.abs( posX - GameCore.player.posX );

            if( dx < 150 && dy < 285 )
            {
                if( dy == 0 )
                {
                    jumpSlope = 1792;
                }
                else
                {
                    // Horizontal pixels per 7-pixel step, in 8.8 fixed point. For example, dx=100
                    // and dy=250 give (700<<8)/250 = 716, about 2.8 px per step.
                    jumpSlope = ( dx * 7 << 8 ) / dy;
                }

                targetX = GameCore.player.posX;
                targetY = GameCore.player.posY;
                targetY += 48;
                // number of 7-pixel steps needed to cover the height
                jumpSteps = dy / 7;

                // Rounds up: dy=250 gives 35 with remainder 5, so 36 steps.
                if( dy % 7 != 0 )
                {
                    jumpSteps++;
                }

                // With 36 steps, targetY ends up 48-360 = 312 px above the player's y.
                targetY += jumpSteps * -10;
                jumpStep = 0;
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }
}
