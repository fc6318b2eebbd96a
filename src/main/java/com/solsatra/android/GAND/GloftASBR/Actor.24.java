/*
 * Actor holds the per-object state of a game object and runs the behaviours of two kinds of
 * object. The first is a ride the player can grab and steer. The second is a composite boss whose
 * parts are other actors, found by the ids in params through Game.getActor. The boss parent keeps
 * its parts at fixed offsets and sums their health. Each part runs its own attack, and attacks
 * spawn shots by filling the shared static tempActor through createSprite and then passing it to
 * Game.addActor, so createSprite must run before any tempActor field is set. The static flags
 * dirty, healthFilled and hintTimer are shared by every actor and link a part's attack to the
 * parent's health refill.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public static GameGraphics graphics;
    public static Actor tempActor;         // Scratch actor filled by createSprite before it is added
    /**
     * Shared by all actors: updateCombat2 stores the health of the part entering state 22 here,
     * and updateGroupHealth refills toward this value.
     */
    public static int hintTimer;
    /**
     * Set by updateCombat2 when an unarmed part 3 enters state 22; from then on updateGroupHealth
     * refills health instead of summing the parts.
     */
    public static boolean dirty = false;
    /**
     * Set once the refill reaches hintTimer; after that health copies the params[3] actor every
     * call.
     */
    public static boolean healthFilled;
    /**
     * updateCombat2 fires a part-4 shot only while this is 0 in states 30 to 32.
     */
    public int animFrame;
    /**
     * Bit 1 is set while updateCombat2 runs an attack. Bits 2, 4, 8, 0x10 and 0x20 mark parts 0 to
     * 4 dead, and mask 0x3e selects these five bits.
     */
    private int flags2;
    public int accelX;
    public int accelY;
    /**
     * fireProjectile stores the player's horizontal centre here on each shot.
     */
    public int homeX;
    /**
     * Holds a target drop for fireProjectile shots but only the shot index 0 to 6 for scatter
     * shots.
     */
    public int distance;
    /**
     * Flipped on every updateScatterAttack call, including the waiting calls; it decides whether
     * marked points avoid the boss or land inside it.
     */
    public boolean phase;
    /**
     * savePosition stores x as an absolute value but stores y relative to Game.baseY, so
     * restorePosition follows later baseY changes.
     */
    int anchorX2;
    int anchorY2;
    /**
     * Created lazily by initFlags; lockMovement and unlockMovement index it directly, so initFlags
     * must run first.
     */
    public boolean[] flags4;

    // ========== State Management ==========
    public int state = -1;           // Current animation/behavior state
    public int targetX = 0;          // X offset from the parent actor
    public int targetY = 0;          // Y offset from the parent actor
	/**
	 * Meaning depends on the caller: a part 3 that has entered state 22, a parent permission to
	 * replay part 4's state 37, or a slowed fourth shot.
	 */
	public boolean armed = false;
	boolean bounced = false;
	/**
	 * Both tables are 7 rows; x includes Game.baseX and y does not include Game.baseY.
	 */
	public int[][] gridValues = null;    // Target points of the scatter attack

    public boolean finished = false;     // Generic completion flag
	/**
	 * Cleared at the start of updateCombat2 and set true only when the current animation ends.
	 */
	public boolean attacking = false;

    // ========== Position & Movement ==========
    public int posX;                // X position in world coordinates
    public int posY;                // Y position in world coordinates
    public boolean facingLeft;
    public int flags;              // Bitfield for binary states
    public int health;
    public int delay;             // Timer for state duration
    public int subState;          // Sub-phase within current state
    /**
     * Actor ids and modes: slots 0 to 4 hold boss parts and slot 15 an extra follower, with -1
     * meaning empty; for a ride, slot 0 is the mode and slot 1 the owner id.
     */
    public int[] params;
    /**
     * Only fireProjectile reads this: 1 or 2 picks the direction the slowed fourth shot is turned
     * toward.
     */
    public int angle;
    /**
     * Used as a counter rather than a speed: the shot number in a fireProjectile volley, or the
     * step of updateScatterAttack.
     */
    public int animSpeed;
    /**
     * Countdown for part 4; it is reloaded from capacity after each attack and decremented by
     * tickChildStates.
     */
    public int angleIndex;
    /**
     * Selects the branch of updateCombat2; parts 0 and 1 share the end-of-animation handling.
     */
    private int partType;
    public int waitTimer;
    public int capacity;
    public int velX;               // Horizontal velocity (8 fractional bits)
    public int velY;               // Vertical velocity (8 fractional bits)
    public Actor owner;
    public int[] bounds;                 // Collision bounds [left, top, right, bottom]

    // Behaviour of an actor the player can grab and ride
    public void updateRide()
    {
        preUpdate();
        switch (state)
        {
            case 0:
                switch (params[0])
                {
                    case 0:
                        // The player is snapped to the centre of bounds with all motion zeroed so
                        // they stay put while mounted; bounds [100,40,140,80] puts them at
                        // (120,60).
                        if (Player.isFreeState(Game.player.state) && rectsOverlap(Game.player.bounds, bounds))
                        {
                            Game.player.setAnim(250);
                            Game.player.facingLeft = false;
                            Game.player.delay = -1;
                            setAnim(7);
                            owner = Game.getActor(params[1]);
                            Game.player.velX = Game.player.velY = Game.player.accelX = Game.player.accelY = 0;
                            Game.player.posY = (bounds[1] + bounds[3]) >> 1;
                            Game.player.posX = (bounds[0] + bounds[2]) >> 1;
                            Game.player.owner = this;
                        }
                        return;

                    case 1:
                    case 2:
                        // Modes 1 and 2 also need the player's bottom edge above the ride's
                        // vertical middle, so only a landing from above grabs.
                        if (Player.isFreeState(Game.player.state) && rectsOverlap(Game.player.bounds, bounds)
                                && Game.player.bounds[3] < (bounds[1] + bounds[3]) >> 1)
                        {
                            Game.player.setAnim(250);
                            Game.player.facingLeft = false;
                            Game.player.delay = -1;
                            setAnim(1);
                            Game.player.velX = Game.player.velY = Game.player.accelX = Game.player.accelY = 0;
                            Game.player.posY = (bounds[1] + bounds[3]) >> 1;
                            Game.player.posX = (bounds[0] + bounds[2]) >> 1;
                            Game.player.owner = this;
                        }
                        return;

                    default:
                        return;
                }

            case 1:
                // There is no break here, so after the switch to state 7 the input below is still
                // checked on the same tick.
                if (isLastFrame())
                    setAnim(7);
                // fall through

            case 7:
                // subState 1 blocks all input here; in states 4 and 11 it means the ride ends by
                // changing screen.
                if (subState != 1)
                {
                    if (owner != null)
                    {
                        boolean ready;
                        if (params[0] == 0)
                        {
                            // Any owner x less than 60 pixels past the right edge qualifies,
                            // including positions to its left. The owner must also not be behind
                            // the player. The prompt sits 52 pixels right of and 52 pixels above
                            // the top-right corner.
                            ready = owner.posX - bounds[2] < 60 && !owner.isBehind(Game.player);
                            if (ready)
                            {
                                showPrompt(bounds[2] + 52, bounds[1] - 52);
                                placePrompt(bounds[2] + 52, bounds[1] - 52);
                            }
                            else
                            {
                                clearPrompt();
                            }
                        }
                        else
                        {
                            ready = true;
                        }
                        // On confirm, the player is pinned to the right edge in state 244 with
                        // flag 0x40 and control mode 1. The owner is switched to 117 with delay -1
                        // and the ride moves to state 2.
                        if ((Game.keyPressed(65568) || isTouched()) && ready)
                        {
                            Game.player.setAnim(244);
                            Game.player.flags |= 0x40;
                            Game.player.posY = (bounds[1] + bounds[3]) >> 1;
                            Game.player.posX = bounds[2];
                            Game.player.setControlMode(1);
                            owner.setAnim(117);
                            owner.delay = -1;
                            setAnim(2);
                            clearPrompt();
                        }
                    }
                    // Only modes 1 and 2 can hold a direction to enter the driving state 6.
                    if ((params[0] == 1 || params[0] == 2) && Game.keyHeld(12368))
                        setAnim(6);
                }
                break;

            case 2:
                if (isLastFrame())
                {
                    // Game.fastMode picks one of two parallel chains, 2 to 3 to 4 to 5 or 2 to 10
                    // to 11 to 12, and each step waits for the previous animation to finish.
                    if (Game.fastMode)
                        setAnim(3);
                    else
                        setAnim(10);
                    Game.player.posX = (bounds[0] + bounds[2]) >> 1;
                }
                break;

            case 3:
            case 10:
                if (isLastFrame())
                {
                    if (Game.fastMode)
                        setAnim(4);
                    else
                        setAnim(11);
                    owner = null;
                    clearPrompt();
                }
                break;

            case 4:
            case 11:
                // When the last animation ends with subState 1, the game leaves through state 13
                // to screen 57 with nextStage -1.
                if (subState == 1)
                {
                    if (isLastFrame())
                    {
                        Game.nextStage = -1;
                        Game.transitionMode = 1;
                        Game.nextScreen = 57;
                        Game.setState(13);
                    }
                    break;
                }
                if (params[0] == 0)
                {
                    if (isLastFrame())
                    {
                        // The player still in state 244, the state set on confirm, means the ride
                        // finished with them aboard, so they are released: the flag is cleared,
                        // motion stops and the owner link is removed.
                        if (Game.player.state == 244)
                        {
                            if (Game.fastMode)
                                setAnim(5);
                            else
                                setAnim(12);
                            Game.player.setAnim(0);
                            Game.player.flags &= ~0x40;
                            Game.player.stopMovement();
                            Game.player.owner = null;
                            break;
                        }
                        // The player's delay of -1, set on grab, guards this so it runs once.
                        // After the player leaves the bounds, their delay becomes 100 and the ride
                        // gets flags 0x20 and 0x40.
                        if (!rectsOverlap(Game.player.bounds, bounds) && Game.player.delay == -1)
                        {
                            Game.player.delay = 100;
                            clearPrompt();
                            flags |= 0x20;
                            flags |= 0x40;
                        }
                    }
                    break;
                }
                // Mode 1 returns to the idle state 7 while mode 2 stays in its last animation.
                if (params[0] == 1 && isLastFrame())
                    setAnim(7);
                break;

            case 5:
            case 12:
                // Mode 0 loops back to 4 or 11, which in turn checks whether the player is still
                // mounted.
                if (params[0] == 0 && isLastFrame())
                {
                    if (Game.fastMode)
                        setAnim(4);
                    else
                        setAnim(11);
                }
                if (!rectsOverlap(Game.player.bounds, bounds) && Game.player.delay == -1)
                {
                    Game.player.delay = 100;
                    clearPrompt();
                    flags |= 0x20;
                    flags |= 0x40;
                }
                break;

            case 6:
                // The same velocity is written to the ride and the player so they move together;
                // 1536 >> 8 is 6 whole units per tick in either direction.
                updatePhysics(true);
                if (Game.keyHeld(8256))
                {
                    Game.player.velX = velX = 1536;
                }
                else if (Game.keyHeld(4112))
                {
                    Game.player.velX = velX = -1536;
                }
                else if (Game.keyReleased(12368))
                {
                    Game.player.velX = velX = 0;
                    setAnim(7);
                }
                // A blocked side stops both actors but keeps state 6, so a later key press can
                // move them again.
                if (facingBlocked())
                {
                    Game.player.velX = velX = 0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Before dirty is set, health is the sum of parts 0, 1, 2 and 4; part 3 is skipped and missing
     * parts add nothing. Afterwards, health climbs by 5 per call from its last value until it
     * reaches hintTimer, then mirrors the params[3] actor. With hintTimer 23 and health 0 the
     * sequence is 5, 10, 15, 20, then 25 clamped to 23.
     */
    public void updateGroupHealth()
    {
        Actor actor2;
        if (dirty)
        {
            actor2 = Game.getActor(params[3]);
            if (actor2 != null)
            {
                if (healthFilled)
                    health = actor2.health;
                else
                {
                    health = health + 5;
                    if (health > hintTimer)
                    {
                        health = hintTimer;
                        healthFilled = true;
                    }
                }
            }
        }
        else
        {
            health = 0;
            for (int i = 0; i < 5; i++)
            {
                if (i == 3)
                {
                    continue;
                }
                actor2 = Game.getActor(params[0 + i]);
                if (actor2 != null)
                    health = health + actor2.health;
            }

        }
    }

    /**
     * Advances part 4 (params[4]) by one tick unless it is missing, has flag 0x80 or cannot
     * advance. A part 4 that is dead in state 36 marks its death bit instead.
     */
    public void tickChildStates()
    {
        Actor actor2;
        actor2 = Game.getActor(params[4]);
        if (actor2 == null || (actor2.flags & 0x80) != 0 || !actor2.canAdvance())
        {
            return;
        }
        if (actor2.health <= 0 && actor2.state == 36)
        {
            flags2 |= 0x20;
            if ((flags2 & 0x3e) == 14)
                subState = 6;
        } else
        {
            switch (actor2.state)
            {
                case 30:
                case 31:
                case 32:
                    actor2.updateCombat2();
                    break;

                case 33:
                case 34:
                case 35:
                    // Part 4 attacks only after waitTimer has run out and angleIndex has reached
                    // 0; otherwise it re-aims. Both counters drop every call, so waitTimer stays
                    // at or below zero once expired. With capacity 3 the part attacks, re-aims
                    // twice and attacks again.
                    if (actor2.waitTimer <= 0)
                    {
                        if (actor2.angleIndex <= 0)
                        {
                            actor2.updateCombat2();
                            actor2.angleIndex = actor2.capacity;
                        } else
                        {
                            actor2.setAnim(actor2.chooseAttackState());
                        }
                    } else
                    {
                        actor2.setAnim(actor2.chooseAttackState());
                    }
                    actor2.waitTimer--;
                    actor2.angleIndex--;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * For each part whose animation has ended, picks the next one: a dead part gets its death
     * animation and sets its bit in flags2, and a live part returns to its idle animation. Parts 1
     * and 2 share 17 and 20.
     */
    public void updateChildStates()
    {
        for (int i = 0; i < 5; i++)
        {
            Actor actor2 = Game.getActor(params[0 + i]);
            if (actor2 != null)
            {
                if (!actor2.isLastFrame())
                    continue;
                switch (i)
                {
                    case 0:
                        if (actor2.health <= 0)
                        {
                            actor2.setAnim(16);
                            flags2 |= 2;
                            break;
                        }
                        actor2.setAnim(13);
                        break;

                    case 1:
                        if (actor2.health <= 0)
                        {
                            actor2.setAnim(20);
                            flags2 |= 4;
                            break;
                        }
                        actor2.setAnim(17);
                        break;

                    case 2:
                        if (actor2.health <= 0)
                        {
                            actor2.setAnim(20);
                            flags2 |= 8;
                            break;
                        }
                        actor2.setAnim(17);
                        break;

                    case 3:
                        if (actor2.health <= 0)
                        {
                            actor2.setAnim(26);
                            flags2 |= 0x10;
                            break;
                        }
                        // A part 3 finishing state 22 becomes armed and moves to 23.
                        if (actor2.state == 22)
                        {
                            actor2.setAnim(23);
                            actor2.armed = true;
                            break;
                        }
                        // This is 16 only when every death bit except 0x10 is set, meaning parts
                        // 0, 1, 2 and 4 are dead; an armed part 3 then keeps replaying 23.
                        if ((~flags2 & 0x3e) == 16 && actor2.armed)
                            actor2.setAnim(23);
                        else
                            actor2.setAnim(21);
                        break;

                    case 4:
                        if (actor2.health <= 0)
                        {
                            actor2.setAnim(36);
                            flags2 |= 0x20;
                            break;
                        }
                        // The parent's armed flag lets part 4 replay state 37 once after it gains
                        // flag 0x80; that flag and armed are both cleared, and a finished 37 drops
                        // back to 33.
                        if (armed && (actor2.flags & 0x80) != 0)
                        {
                            actor2.flags &= 0xffffff7f;
                            actor2.setAnim(37);
                            armed = false;
                            break;
                        }
                        if (actor2.state == 37)
                            actor2.setAnim(33);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * With anchorY2 at 200 and baseY now 150, posY becomes 350.
     */
    public void restorePosition()
    {
        posX = anchorX2;
        posY = Game.baseY + anchorY2;
    }

    /**
     * Must run before restorePosition. posY 300 with baseY 100 stores anchorY2 200.
     */
    public void savePosition()
    {
        anchorX2 = posX;
        anchorY2 = posY - Game.baseY;
    }

    public void spawnBurst()
    {
        createSprite(19, 18, 17, delay + 1);
        // The sprite appears 80 to 160 units right of baseX and 20 above baseY, rising.
        tempActor.posX = Game.baseX + MathUtil.randomRange(80, 160);
        tempActor.posY = Game.baseY - 20;
        tempActor.velY = -5;
        tempActor.delay = 200;
        Game.addActor(tempActor);
    }

    /**
     * Fires one shot of a four-shot volley. The instance's animSpeed counts the shots, and after
     * the fourth it resets and sets finished. Each shot starts at the bottom of this actor's
     * bounds, moves upward, and carries a random drop distance and a random horizontal speed with
     * a random sign.
     */
    public void fireProjectile()
    {
        capacity = 5;
        createSprite(24, 51, 13, delay - 1);
        tempActor.facingLeft = false;
        tempActor.posX = posX;
        tempActor.posY = bounds[3];
        tempActor.savePosition();
        tempActor.velY = -512;
        tempActor.homeX = (Game.player.bounds[0] + Game.player.bounds[2]) >> 1;
        // i is the vertical room below the shot, 480 minus its anchored y, with a floor of 60 so
        // the later randomRange and division work.
        int i = 480 - tempActor.anchorY2;
        if (i < 60)
            i = 60;
        // The speed is a random amount up to the lookupSin value for 30 * angleUnits / 360 times
        // i, shifted by 8, then scaled by (-512 - Game.groundY) / i.
        int j = (Math.abs(MathUtil.randomRange(0, (MathUtil.lookupSin(30 * MathUtil.angleUnits / 360) * i) >> 8)) * (-512 - Game.groundY)) / Math.abs(i);
        tempActor.distance = MathUtil.randomRange(60, i) + tempActor.anchorY2;
        if ((MathUtil.random.nextInt() & 1) != 0)
            tempActor.velX = -j;
        else
            tempActor.velX = j;
        tempActor.updateBounds();
        tempActor.flags |= 0x10;
        tempActor.owner = this;
        tempActor.bounced = false;
        Game.addActor(tempActor);
        // This is the shot's own animSpeed; it is set after addActor, which is valid because the
        // same object is changed.
        tempActor.animSpeed = (tempActor.distance << 8) / (tempActor.velY - Game.groundY);
        // The fourth shot of a volley is slower and aimed along the facing
        if (animSpeed == 3)
        {
            // The slowed shot keeps a quarter of the speed. Its sign is flipped to go left for
            // angle 1 or right for angle 2, and velY becomes Game.groundY + 128.
            int k = tempActor.velX >> 2;
            tempActor.armed = true;
            tempActor.velX = k;
            if ((angle == 1 && k > 0) || (angle == 2 && k < 0))
                tempActor.velX = -k;
            tempActor.velY = Game.groundY + 128;
        }
        animSpeed++;
        // The counter reaching 4 ends the volley; capacity drops to 0 and finished is set.
        if (animSpeed >= 4)
        {
            animSpeed = 0;
            capacity = 0;
            finished = true;
        } else
        {
            waitTimer = 0;
        }
    }

    /**
     * Runs in three steps over several calls. Step 0 picks 7 points and places markers on them,
     * step 1 waits 31 calls, and step 2 fires 7 shots that each reach their point in 20 steps
     * before setting finished.
     */
    public void updateScatterAttack()
    {
        int cellCount = 20 * 12;
        phase = !phase;
        switch (animSpeed)
        {
            case 0:
            {
                // Jittered grid of candidate points over the screen
                int[][] cells = new int[cellCount][2];
                for (int row = 0; row < 12; row++)
                {
                    for (int col = 0; col < 20; col++)
                    {
                        // The cells form a 20 by 12 grid on a 40-unit pitch with jitter of -19 to
                        // 19, since Java's remainder keeps the sign of nextInt.
                        cells[row * 20 + col][0] = col * 40 + 20 + MathUtil.random.nextInt() % 20;
                        cells[row * 20 + col][1] = row * 40 + 20 + MathUtil.random.nextInt() % 20;
                    }
                }
                gridValues = null;
                gridValues = new int[7][2];
                for (int n = 0; n < 7; n++)
                {
                    int pick;
                    // Math.abs of the remainder keeps the index within 0 to 239.
                    for (pick = Math.abs(MathUtil.random.nextInt() % cellCount); cells[pick][0] == -1; pick = Math.abs(MathUtil.random.nextInt() % cellCount))
                    {
                    }
                    // When phase is true, points inside the boss bounds are pushed to its top or
                    // bottom edge. When it is false, points outside are moved to a random place
                    // inside the bounds.
                    if (phase)
                    {
                        if (pointInRect(cells[pick][0], cells[pick][1], Game.boss.bounds))
                        {
                            if ((MathUtil.random.nextInt() & 1) != 0)
                                cells[pick][1] = Game.boss.bounds[1];
                            else
                                cells[pick][1] = Game.boss.bounds[3];
                        }
                    }
                    else if (!pointInRect(cells[pick][0], cells[pick][1], Game.boss.bounds))
                    {
                        cells[pick][0] = MathUtil.randomRange(Game.boss.bounds[0], Game.boss.bounds[2]);
                        cells[pick][1] = MathUtil.randomRange(Game.boss.bounds[1], Game.boss.bounds[3]);
                    }
                    createSprite(24, 51, 12, delay + 1);
                    tempActor.velX = 0;
                    tempActor.velY = Game.groundY;
                    tempActor.facingLeft = false;
                    // Only x gets Game.baseX added here; restorePosition adds Game.baseY to y.
                    tempActor.anchorX2 = cells[pick][0] + Game.baseX;
                    tempActor.anchorY2 = cells[pick][1];
                    gridValues[n][0] = cells[pick][0] + Game.baseX;
                    gridValues[n][1] = cells[pick][1];
                    tempActor.restorePosition();
                    tempActor.waitTimer = 50;
                    tempActor.flags |= 0x10;
                    tempActor.owner = this;
                    Game.addActor(tempActor);
                }
                capacity = 30;
                animSpeed = 1;
                waitTimer = 0;
                break;
            }

            // Starting at 30, capacity goes below zero on the 31st call.
            case 1:
                capacity--;
                if (capacity < 0)
                {
                    animSpeed = 2;
                    capacity = 0;
                }
                waitTimer = 0;
                break;

            case 2:
                // Shots flying to the marked points in 20 steps
                for (int n = 0; n < 7; n++)
                {
                    createSprite(24, 51, 11, delay + 1);
                    tempActor.facingLeft = false;
                    tempActor.posX = posX;
                    tempActor.posY = bounds[1];
                    tempActor.savePosition();
                    tempActor.waitTimer = 20;
                    tempActor.stepCount = 20;
                    tempActor.stepIndex = 0;
                    tempActor.distance = n;
                    // The velocity is the distance split over 20 steps in 8-bit fixed point; a dx
                    // of 100 gives 1280, which is 5 units a step. Game.groundY is added to velY.
                    int dx = gridValues[n][0] - tempActor.anchorX2;
                    int dy = gridValues[n][1] - tempActor.anchorY2;
                    tempActor.velX = (dx << 8) / 20;
                    tempActor.velY = (dy << 8) / 20 + Game.groundY;
                    tempActor.updateBounds();
                    tempActor.flags |= 0x10;
                    tempActor.owner = this;
                    tempActor.bounced = false;
                    Game.addActor(tempActor);
                }
                // Resets to 0 so the next call starts a new attack by marking fresh points.
                animSpeed = 0;
                finished = true;
                break;

            default:
                break;
        }
    }

    /**
     * Runs a part's attack, chosen by partType, unless finished is set. Then, for parts 0 to 4, a
     * finished animation makes the part attack-ready and returns it to idle or death. Parts 2 and
     * 3 compute their animation ids from partType.
     */
    public void updateCombat2()
    {
        flags2 |= 1;
        if (!finished)
        {
            attacking = false;
            switch (partType)
            {
                case 0:
                    // Part 0 winds up in 27; whenever 27 or 14 ends, it plays 14 and fires spreads
                    // 0, 1 and 2.
                    if ((state != 27 && state != 14) || !isLastFrame())
                    {
                        if (state != 27 && state != 27)
                            setAnim(27);
                        break;
                    }
                    setAnim(14);
                    fireSpread(0);
                    fireSpread(1);
                    fireSpread(2);
                    break;

                case 2:
                    // Part 2 winds up in 29 and then plays 18; a shot is fired each time an 18
                    // animation ends.
                    if ((state != 18 && state != 29) || !isLastFrame())
                    {
                        if (state != 18 && state != 29)
                            setAnim(29);
                        break;
                    }
                    if (state == 18)
                        fireProjectile();
                    setAnim(18);
                    break;

                case 3:
                    // An unarmed part 3 enters 22 and starts the shared health refill toward its
                    // current health. It returns early, so the end-of-animation handling below is
                    // skipped.
                    if (!armed)
                    {
                        if (state != 22)
                        {
                            setAnim(22);
                            dirty = true;
                            hintTimer = health;
                        }
                        flags2 &= ~1;
                        return;
                    }
                    // In the scatter firing step, a part 3 first plays 28 to its end and then 24
                    // before the shots leave.
                    if (animSpeed == 2)
                    {
                        if (state != 28 || !isLastFrame())
                        {
                            if (state != 24 && state != 28)
                                setAnim(28);
                            return;
                        }
                        setAnim(24);
                    }
                    updateScatterAttack();
                    break;

                case 4:
                    // Bit 1 is cleared when the boss has none of the death bits 2, 4 and 8 set.
                    if ((Game.boss.flags2 & 2) == 0 && (Game.boss.flags2 & 0xc) == 0)
                        flags2 &= ~1;
                    if (state >= 30 && state <= 32 && animFrame == 0)
                    {
                        fireDirection(state - 30);
                        break;
                    }
                    // Aim states 33 to 35 map to firing states 30 to 32 in the same order.
                    if (state >= 33 && state <= 35)
                        setAnim(state + 30 - 33);
                    break;

                default:
                    break;
            }
        }
        switch (partType)
        {
            case 0:
            case 1:
                if (isLastFrame())
                {
                    attacking = true;
                    if (health <= 0)
                    {
                        setAnim(16);
                        break;
                    }
                    setAnim(13);
                }
                break;

            case 2:
            case 3:
            {
                // partType 2 gives base 4, animations 20 or 17; partType 3 gives base 8,
                // animations 24 or 21.
                int base = (partType - 1) * 4;
                if (isLastFrame())
                {
                    attacking = true;
                    if (health <= 0)
                    {
                        setAnim(base + 16);
                        break;
                    }
                    setAnim(base + 13);
                }
                break;
            }

            case 4:
                if (isLastFrame())
                {
                    attacking = true;
                    if (health <= 0)
                    {
                        setAnim(36);
                        break;
                    }
                    // Part 4 re-aims, reloads angleIndex and clears finished so it can attack
                    // again.
                    setAnim(chooseAttackState());
                    angleIndex = capacity;
                    finished = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * i is the horizontal distance to the player. j compares this actor's y plus its bounds height
     * with the player's y offset by 66. A mostly vertical gap, where j > i - 5, gives 33.
     * Otherwise the result is 34 with the player to the left and 35 with the player to the right.
     * With i 100, j 20 and the player to the left, the result is 34.
     */
    public int chooseAttackState()
    {
        int i = Math.abs(posX - Game.player.posX);
        int j = Math.abs(posY + bounds[3] - bounds[1] - Game.player.posY + 66);
        if (j > i - 5)
            return 33;
        if (j < i + 5)
        {
            if (posX > Game.player.posX)
                return 34;
            if (posX < Game.player.posX)
                return 35;
        }
        return 33;
    }

    public void updateChildPositions()
    {
        for (int i = 0; i < 5; i++)
        {
            Actor actor2 = null;
            // A -1 slot is skipped without a lookup.
            if (params[0 + i] != -1)
                actor2 = Game.getActor(params[0 + i]);
            if (actor2 != null)
            {
                actor2.posX = posX + actor2.targetX;
                actor2.posY = posY + actor2.targetY;
            }
        }

        if (params[15] != -1)
        {
            Actor actor3 = Game.getActor(params[15]);
            if (actor3 != null)
            {
                actor3.posX = posX + actor3.targetX;
                actor3.posY = posY + actor3.targetY;
                // When the params[15] actor finishes state 3, its flags lose 0x10 and gain 0x20
                // and 0x80.
                if (actor3.state == 3 && actor3.isLastFrame())
                {
                    actor3.flags &= 0xffffffef;
                    actor3.flags |= 0x20;
                    actor3.flags |= 0x80;
                }
            }
        }
    }

    /**
     * Allocates only once, so repeated calls keep existing values; slot 7 starts true and the rest
     * false.
     */
    public void initFlags()
    {
        if (flags4 == null)
        {
            flags4 = new boolean[10];
            for (int i = 0; i < 10; i++)
                flags4[i] = false;

            flags4[7] = true;
        }
    }

    /**
     * Sets slot 0; flags4 must already exist.
     */
    public void lockMovement()
    {
        flags4[0] = true;
    }

    public void unlockMovement()
    {
        flags4[0] = false;
    }

}
