/*
 * Actor holds the state of one scene object: a pixel position (mapX/mapY), an 8-bit fixed-point
 * position (x0/y0), a sprite animation, bit flags, a per-type params array and cached rectangles.
 * Static fields hold the frame timing and one alarm oscillator shared by every actor. Each frame,
 * updateAndDraw advances the animation, runs updates chosen by die and state, and draws through
 * AnimData. The other methods serve gameplay: picking objects up, lane targeting, held-key charge,
 * tile queries against the GameCore map, and aligning the position to bounds or the 30-pixel grid.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public static Graphics graphics;
    public static boolean actionActive;
    public static int frameCounter;
    /**
     * Indexed by GameCore.frameIndex; tickStateTimer subtracts the chosen entry from countdown
     * each tick.
     */
    public static final int[] frameTimes;
    public static boolean alarmOn;
    public static boolean alarmArmed;
    public static boolean alarmTriggered;
    /**
     * Number of extra frames the alarm holds at a turning point before it reverses.
     */
    public static int alarmMax;
    public static int alarmTimer;
    /**
     * Caps alarmTimer in both directions, except when it is -1.
     */
    public static int alarmTarget;
    public int phase;
    public int frameOverride;
    public Actor companion;
    public int accelX;
    public int accelY;
    public int charge;
    public int centerX;
    public int centerY;
    public boolean[] flags4;
    /**
     * The default -1 makes updateAndDraw fall through to the phase-based draw path.
     */
    public int state = -1;
    public int depth = 10;
    public int rank = 1;
    public int angle2 = 0;
    public int alphaValue = 0;
    public int interactMode = 0;
    public int timer = 0;
    public int actorId;
    public int mapX;
    public int mapY;
    /**
     * Compared against pixel values only after >>8, so these carry 8 fractional bits.
     */
    public int x0;
    public int y0;
    /**
     * Type code that selects behaviour, e.g. 43 is carryable, -999 takes the drawIfVisible path.
     */
    public int die;
    public boolean facingLeft;
    /**
     * Bits 0-2 go to the sprite as draw flags; 0x20 with 0x10 clear lets the animation advance.
     */
    public int flags;
    public AnimData sprite;
    public int countdown;
    public int delay;
    public int[] params;
    /**
     * Chooses which animation tickStateTimer starts when countdown expires.
     */
    private int hashValue;
    public int speedX;
    public int speedY;
    public Actor partner;
    /**
     * Read as left, top, right, bottom in pixels, as rectsOverlap and snapToBounds use it.
     */
    public int[] bounds;
    public int[] bounds2;

    /**
     * Returns -1 when the target is not reachable, otherwise an even lane index along a beam set
     * by angle2, rank and params[1].
     */
    private int findTargetLane(Actor actor)
    {
        // Targets above this actor are never hit.
        if(actor.y0 < y0)
            return -1;
        // 0x1200 is 18 pixels in 8.8 fixed point, so params[1]=5 gives a 90-pixel window on each
        // side, plus 100 more pixels (25600) below.
        int i = params[1] * 0x1200;
        if(actor.x0 > x0 + i)
            return -1;
        if(actor.x0 < x0 - i)
            return -1;
        if(actor.y0 > y0 + i + 25600)
            return -1;
        int ai[] = actor.updateBounds();
        // The target's horizontal extent is replaced by a 24-pixel strip on the side this actor
        // faces.
        if(facingLeft)
        {
            ai[0] = (actor.x0 >> 8) - 24;
            ai[2] = actor.x0 >> 8;
        } else
        {
            ai[0] = actor.x0 >> 8;
            ai[2] = (actor.x0 >> 8) + 24;
        }
        int j = rank * 0x1200;
        // The inner end of the beam starts four rank steps later, kept at least 1 so the rectangle
        // never collapses below zero length.
        int k = (rank - 4) * 0x1200;
        if(k < 1)
            k = 1;
        int l = angle2 >> 8;
        int i1 = Gfx.trigLookup(Gfx.trigPhase - l) * j >> 8;
        int j1 = Gfx.trigLookup(l) * j >> 8;
        int k1 = Gfx.trigLookup(Gfx.trigPhase - l) * k >> 8;
        int l1 = k * Gfx.trigLookup(l) >> 8;
        // The x extents are swapped as needed so bounds[0] stays the smaller one, with 4 pixels of
        // padding each side.
        if(i1 > 0)
        {
            bounds[0] = (k1 + x0 >> 8) - 4;
            bounds[2] = (i1 + x0 >> 8) + 4;
        } else
        {
            bounds[0] = (i1 + x0 >> 8) - 4;
            bounds[2] = (k1 + x0 >> 8) + 4;
        }
        bounds[1] = l1 + y0 >> 8;
        bounds[3] = (i + (j1 + y0) - j >> 8) + 0;
        if(!rectsOverlap(ai, bounds))
            return -1;
        // Converts the vertical gap into lane steps; for a lookup value of 256, i2 is 4608 and a
        // 3-step gap gives j2=3.
        int i2 = Gfx.trigLookup(l) * 0x1200 >> 8;
        int j2 = (actor.y0 - y0) / i2;
        if(j2 < 0)
            j2 = 0;
        // The clamp to params[1]-2 leaves j2 negative only when params[1] is below 2, which is
        // rejected next.
        if(j2 > params[1] - 2)
            j2 = params[1] - 2;
        if(j2 < 0)
            return -1;
        // The low bit is cleared, so 3 becomes 2; a zero lane maps to rank-4 instead.
        return j2 != 0 ? j2 & 65534 : rank - 4;
    }

    /**
     * True for type 51 in states 0, 1, 6 or 8, and for type 66 in states 11 to 13.
     */
    private boolean isSpecialTarget(Actor actor)
    {
        return actor.die == 51 && (actor.state == 0 || actor.state == 1 || actor.state == 6 || actor.state == 8) ||
            actor.die == 66 && (actor.state == 12 || actor.state == 11 || actor.state == 13);
    }

    // Lets the player pick up a carryable object (type 43) it overlaps.
    public void tryPickUp(Actor actor)
    {
        if(actor == null)
            return;
        if(actor != null && actor.die != 43)
            return;
        // The overlap test below reads the object's rectangles, so they are refreshed first.
        actor.updateBounds();
        boolean flag = false;
        // While something is already carried or the player is dead, only the prompt is removed.
        if(Player.carriedObject != null || Player.isDead())
        {
            actor.releaseChild();
            return;
        }
        if(rectsOverlap(GameCore.player.bounds2, actor.bounds2) && GameCore.player.state != 243 && GameCore.player.state != 24 && GameCore.player.state != 22)
        {
            // params[2] > 0 picks the object up on contact; otherwise a prompt child appears 127
            // pixels above it and the 0x10020 key mask confirms.
            if(actor.params[2] > 0)
                flag = true;
            else
            {
                actor.ensureChild(8, actor.mapX, actor.mapY - 127);
                if(GameCore.isKeyPressed(0x10020))
                    flag = true;
            }
        } else
        {
            actor.releaseChild();
        }
        // Both a pickup request and Player.needsRedraw are required before the carry starts.
        if(!flag || !Player.needsRedraw)
            return;
        Player.carriedObject = actor;
        actor.setAnim(1);
        GameCore.pendingActor = actor;
        GameCore.triggerEvent(19);
        // params[1] is shifted into 8.8 fixed point to become the carried object's horizontal
        // speed.
        actor.speedX = actor.params[1] << 8;
        actor.releaseChild();
        Player.pickedUp = true;
    }

    /**
     * Runs only while countdown is positive, so the expiry animation is set exactly once; e.g.
     * countdown 40 minus a 50 frame time gives -10 and switches the animation.
     */
    public void tickStateTimer(Actor actor)
    {
        if(actor.countdown <= 0)
            return;
        actor.countdown -= frameTimes[GameCore.frameIndex];
        switch(actor.hashValue)
        {
        case 0: // '\0'
            if(actor.countdown <= 0)
            {
                actor.setAnim(15);
                actor.timer = 0;
                break;
            }
            // timer stays at 6 on every tick until expiry, then drops to 0.
            actor.timer = 6;
            break;

        case 2: // '\002'
            if(actor.countdown <= 0)
            {
                actor.setAnim(19);
                actor.timer = 0;
                break;
            }
            actor.timer = 6;
            break;

        case 3: // '\003'
            if(actor.countdown <= 0)
            {
                actor.setAnim(25);
                actor.timer = 0;
                break;
            }
            actor.timer = 6;
            break;

        case 4: // '\004'
            if(actor.countdown <= 0)
            {
                actor.setAnim(36);
                actor.timer = 0;
                break;
            }
            actor.timer = 6;
            break;

        default:
            break;
        }
    }

    /**
     * i and j are passed only to the frame and phase draw calls.
     */
    public void updateAndDraw(int i, int j)
    {
        if(sprite == null)
            return;
        if((flags & 0x20) != 0 && (flags & 0x10) == 0)
        {
            // When actionActive, frames advance only every frameCounter ticks, so frameCounter
            // must not be zero then.
            if(actionActive)
            {
                if(Gfx.tickCount % Actor.frameCounter == 0)
                    advanceFrame();
            } else
            {
                advanceFrame();
            }
        }
        // An exception in the type updates or drawing is logged with actorId and swallowed, so the
        // render flag below is still cleared.
        try
        {
            if(this == GameCore.player && Gfx.gameMode == 8)
            {
                // interactMode rises one per frame toward alphaValue while the main actor plays
                // with flags4[2] set.
                if(GameCore.mainActor != null && GameCore.mainActor.isPlaying() && GameCore.mainActor.flags4[2])
                {
                    if(alphaValue > 0)
                    {
                        interactMode++;
                        if(interactMode > alphaValue)
                            interactMode = alphaValue;
                    }
                } else
                if(!Player.frozen && (!alarmOn || alarmTimer == -1))
                {
                    // Reached when no alarm is running or its timer is -1.
                    if(Player.cooldown != 0)
                        Player.cooldown--;
                } else
                if(!Player.frozen && this == GameCore.player)
                {
                    // Rising phase: with alarmArmed the timer climbs by 5 to 150, stays there for
                    // alarmMax frames, then reverses; unarmed, it stops the alarm at 100. E.g.
                    // armed from 140: 145, 150, then one alarmMax is spent per frame.
                    if(alarmTriggered)
                    {
                        alarmTimer += 5;
                        if(alarmTarget != -1 && alarmTimer > alarmTarget)
                            alarmTimer = alarmTarget;
                        if(alarmArmed)
                        {
                            if(alarmTimer >= 150)
                            {
                                alarmTimer = 150;
                                if(alarmMax == 0)
                                    alarmTriggered = false;
                                else
                                    alarmMax--;
                            }
                        } else
                        if(alarmTimer >= 100)
                            alarmOn = false;
                    } else
                    {
                        // Falling phase mirrors the rising one: unarmed it bottoms at 70 and
                        // holds, armed it stops the alarm at 100.
                        alarmTimer -= 5;
                        if(alarmTarget != -1 && alarmTimer < alarmTarget)
                            alarmTimer = alarmTarget;
                        if(!alarmArmed)
                        {
                            if(alarmTimer <= 70)
                            {
                                alarmTimer = 70;
                                if(alarmMax == 0)
                                    alarmTriggered = true;
                                else
                                    alarmMax--;
                            }
                        } else
                        if(alarmTimer <= 100)
                            alarmOn = false;
                    }
                }
                updateSparkles();
            } else
            if(die == 24)
            {
                if(state == 11)
                {
                    interactMode++;
                    if(interactMode > alphaValue)
                        interactMode = alphaValue;
                }
            } else
            if(die == 64)
            {
                if(state == 1)
                {
                    if(GameCore.mainActor != null && GameCore.mainActor.isPlaying() && GameCore.mainActor.flags4[2])
                    {
                        // An unset limit becomes 999, so the ramp keeps growing for the whole
                        // interaction.
                        if(alphaValue <= 0)
                        {
                            alphaValue = 999;
                            interactMode = 0;
                        }
                        interactMode++;
                        if(interactMode > alphaValue)
                            interactMode = alphaValue;
                    }
                    if(alphaValue >> 1 <= 0)
                    {
                    }
                } else
                if(state == 4 || state == 5 || state == 3)
                {
                    if(GameCore.mainActor != null && GameCore.mainActor.isPlaying() && GameCore.mainActor.flags4[2])
                    {
                        // Here the ramp limit defaults to the current state number.
                        if(alphaValue <= 0)
                        {
                            alphaValue = state;
                            interactMode = 0;
                        }
                        interactMode++;
                        if(interactMode > alphaValue)
                            interactMode = alphaValue;
                    }
                    // The division below needs alphaValue of at least 1.
                    if(alphaValue <= 0)
                    {
                        interactMode = 0;
                        alphaValue = 1;
                    }
                    if(100 - (interactMode * -20) / alphaValue <= 0)
                        Gfx.debugPrint("JUMP_MAN_MIN_SCALE_VALUE=" + 120 + "," + interactMode + "," + alphaValue);
                }
            } else
            if(die == -999)
            {
                // This type draws itself and returns before the render flag reset.
                drawIfVisible();
                return;
            }
            // A frame override draws state and phase together; otherwise state wins over phase,
            // and nothing is drawn when both are negative.
            if(frameOverride >= 0)
                sprite.drawFrame(graphics, state, phase, mapX, mapY, flags & 7, i, j);
            else
            if(state >= 0)
                sprite.draw(graphics, state, mapX, mapY, flags & 7);
            else
            if(phase >= 0)
                sprite.drawPhase(graphics, phase, mapX, mapY, flags & 7, i, j);
        }
        catch(Exception exception)
        {
            Gfx.debugPrint("Wrong Actor=" + actorId);
        }
        Gfx.setRenderFlag(11, false);
    }

    /**
     * j holds option bits; within each of the horizontal and vertical chains only the first set
     * bit applies, e.g. 8 moves mapX=47 to 47-(17-15)=45, the middle of its 30-pixel cell.
     */
    public void snapToBounds(int i, int j)
    {
        // With bit 0 clear the animation is applied first so bounds reflect it; with bit 0 set,
        // alignment uses the old bounds and the animation changes afterwards.
        if((j & 1) == 0)
        {
            setAnim(i);
            updateBounds();
        }
        if((j & 0x800) != 0)
            mapX = bounds[0];
        else
        if((j & 0x1000) != 0)
            mapX = bounds[2];
        else
        if((j & 4) != 0)
        {
            int k = bounds[0] + bounds[2] >> 1;
            mapX = (centerX - k) + mapX;
        } else
        if((j & 8) != 0)
            mapX -= mapX % 30 - 15;
        if((j & 0x40) != 0)
            mapY = bounds[1];
        else
        if((j & 0x80) != 0)
            mapY = bounds[3];
        else
        if((j & 0x2000) != 0)
            mapY = bounds[3] / 30 * 30 - 1;
        else
        if((j & 0x4000) != 0)
            mapY = (bounds[3] + 15) / 30 * 30 - 1;
        else
        if((j & 0x100) != 0)
            mapY = (bounds[1] + 15) / 30 * 30 - 1;
        else
        if((j & 0x200) != 0)
            mapY = (bounds[1] / 30 + 1) * 30 - 1;
        else
        if((j & 0x20) != 0)
        {
            int l = bounds[1] + bounds[3] >> 1;
            mapY = (centerY - l) + mapY;
        } else
        if((j & 0x400) != 0)
            mapY = mapY + (mapY - bounds[1]);
        // Grid centring can stack on top of any vertical choice above.
        if((j & 0x10) != 0)
            mapY -= mapY % 30 - 15;
        if((j & 1) != 0)
            setAnim(i);
    }

    /**
     * i selects the command and j is its argument.
     */
    public void applyCommand(int i, int j)
    {
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            // Unlike command 5, a zero argument leaves delay unchanged.
            if(j != 0)
                delay = j;
            break;

        case 2: // '\002'
            GameCore.activateActor(this);
            break;

        case 3: // '\003'
            // Restarts the interactMode ramp with a new limit.
            alphaValue = j;
            interactMode = 0;
            break;

        case 1: // '\001'
            switch(j)
            {
            case 0: // '\0'
                // Starts animation and clears the pause bit 0x10, so updateAndDraw advances frames
                // again.
                flags |= 0x20;
                flags |= 0x80;
                flags &= 0xffffffef;
                releaseChild();
                break;

            case 1: // '\001'
                flags &= 0xffffffdf;
                flags &= 0xffffff7f;
                break;

            case 2: // '\002'
                flags |= 0x10;
                break;

            case 3: // '\003'
                flags &= 0xffffffdf;
                flags |= 0x200;
                break;

            case 4: // '\004'
                flags &= 0xfffffdff;
                accelX = 0;
                speedX = 0;
                accelY = 0;
                speedY = 0;
                break;

            case 5: // '\005'
                if((flags & 0x400) != 0)
                    flags &= 0xfffffbff;
                else
                    flags |= 0x400;
                break;

            case 6: // '\006'
                flags4[7] = !flags4[7];
                break;

            case 10: // '\n'
                // Replaces all flags with 0x20 alone.
                flags = 32;
                if(die == 35)
                {
                    setAnim(0);
                    if(partner != null)
                    {
                        switch(partner.die)
                        {
                        case 73: // 'I'
                            partner.setAnim(152);
                            break;

                        default:
                            break;
                        }
                    }
                }
                break;

            case 8: // '\b'
                if(die == 11)
                    if(params[19] == 0)
                        params[20] = 40;
                break;

            case 12: // '\f'
                flags |= 0x40;
                break;

            case 11: // '\013'
                flags |= 0x20;
                break;

            case 7: // '\007'
                if(die == 0)
                    if((GameCore.player.subState & 0x100) != 0)
                    {
                        GameCore.player.subState &= 0xfffffeff;
                        break;
                    } else
                    {
                        GameCore.player.subState |= 0x100;
                        break;
                    }
                break;
            }
            break;

        case 4: // '\004'
            GameCore.pendingPlayerUpdate = true;
            break;

        case 5: // '\005'
            // Unlike command 0, zero is stored too.
            delay = j;
            break;
        }
    }

    // Builds up while the key is held and decays otherwise; true once the maximum is reached.
    public boolean updateCharge(int i, int j)
    {
        if(GameCore.isKeyPressed(i))
            charge += 8;
        else
            charge--;
        if(charge < 0)
            charge = 0;
        // Charge gains 8 per held frame but loses only 1 per idle frame, so a limit of 40 fills in
        // five frames and takes forty to drain.
        if(charge >= j)
        {
            charge = j;
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isBlockedAt(int i, int j)
    {
        int k = getTileAt(i, j);
        // Out-of-map cells come back as 20 from getTileAt, so they count as blocked.
        return k >= 12 || k >= 5;
    }

    void setAnimByMode(int i, int j)
    {
        // params[0]==2 picks the first animation, any other value the second.
        if(params[0] == 2)
            setAnim(i);
        else
            setAnim(j);
    }

    public void spawnCompanion(int i, int j)
    {
        // Created once; later calls do nothing, and moveCompanion does nothing until this has run.
        if(companion == null)
        {
            companion = new Actor();
            companion.sprite = GameCore.createSprite(84);
            companion.die = 14;
            companion.setAnim(0);
            companion.delay = 302;
            companion.depth = 0;
            companion.mapX = i;
            companion.mapY = j;
            companion.updateBounds();
            setTouchPoint(i, j);
        }
    }

    public void moveCompanion(int i, int j)
    {
        if(companion != null)
        {
            companion.mapX = i;
            companion.mapY = j;
            // The touch point follows only while a special neighbour is present.
            if(hasSpecialNeighbor())
                setTouchPoint(i, j);
            if(inRangeOfNeighborA())
                companion.setAnim(1);
            else
                companion.setAnim(0);
        }
    }

    /**
     * i is a column and j a row; k/30 is the row just below the bottom edge, e.g. bottom 89 gives
     * row 3 with neighbours 2 and 4.
     */
    public int getTileAt(int i, int j)
    {
        int k = bounds[3] + 1;
        int l = k / 30;
        int i1 = k / 30 - 1;
        int j1 = k / 30 + 1;
        // Cells past the left, right or bottom edge read as 20.
        if(i < 0 || i >= GameCore.mapWidth || j >= GameCore.mapHeight)
            return 20;
        if(GameCore.player != null && die == 0)
        {
            // For the player, when canBeKnocked holds, cells outside the three rows around its
            // feet read as empty.
            if(GameCore.player.canBeKnocked() && j != l && j != i1 && j != j1)
                return 0;
            if((GameCore.player.state == 37 || GameCore.player.state == 257) && GameCore.getMapCell(i, j) == 20)
                return 0;
        }
        return GameCore.getMapCell(i, j);
    }
}
