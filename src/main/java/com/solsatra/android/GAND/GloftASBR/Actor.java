/*
 * Holds the game's shared state in static fields and each object's own position, motion, bounds,
 * animation and link state in instance fields. Static fields that have inline initializers get
 * their values first, in declaration order, and the static block then fills the tables and
 * defaults for the rest once, when the class is first initialized. The constructor does no work,
 * so a new instance starts from Java defaults plus its inline field values. Any setup beyond that
 * must be done by the code that creates the instance.
 */
package com.solsatra.android.GAND.GloftASBR;

import java.lang.reflect.Array;

/**
 * Static members are one copy shared by every instance, so writing one of them from any object
 * changes it for all objects. Instance members below belong to each object separately.
 */
public class Actor {
    /**
	 * Shared drawing target for the draw methods; it must be assigned before drawLabelBox runs.
	 */
    // These static variables can be shared between actor instances and call sites
    /**
     * Drawing target for updateSparkles; it must be set before that method runs while sparkleTimer
     * is positive.
     */
    /**
     * Target of every draw call in tickState; it must be set before tickState runs.
     */
    /**
     * Shared draw target that drawChain clips and draws into.
     */
    /**
     * Shared drawing target used by updateDialog; it must be assigned before any bubble is drawn.
     */
    public static Graphics graphics;
    public static boolean isFullscreen;
    public static int scrollX;
    public static int scrollY;
    /**
    * The one actor currently holding the shared claim; takePlayerHit takes it for a kind-11
    * variant-2 actor or for the first actor hit during player state 67.
    */
    /**
     * Set when a finisher becomes available in state 12 and cleared on capture or death, so at
     * most one actor at a time holds it.
     */
    public static Actor activeSprite;
    public static Actor focusedItem;
    /**
    * Scratch slot that createSprite is read through: the kind-24 group loop reads it right after
    * each createSprite call.
    */
    /**
	 * createSprite leaves its new actor here, so launchProjectile reads it straight after the
	 * call, before any later creation can replace it.
	 */
    /**
     * Holds the actor built by the latest createSprite call; callers set its position, flags and
     * owner, then hand it to GameEngine.addActor.
     */
    /**
     * Holds the actor most recently made by createSprite; spawnProjectile and spawnEffect read it
     * right after that call, so no other createSprite call may come between.
     */
    /**
     * Set by createSprite to the object just created; each spawning method configures it right
     * after the call, so a second createSprite call replaces it.
     */
    /**
     * Shared slot that launchAt reads straight after createSprite, so it relies on createSprite
     * having stored the new actor here before another call replaces it.
     */
    /**
     * Static hand-off slot for a newly created actor. Each use fills in its fields right after
     * `createSprite`, passes it to `GameEngine.addActor`, then sets it back to null.
     */
    // Scratch actor filled by createSprite before it is added
    /** Actor most recently built by {@link #createSprite}. */
    /**
     * Static slot in which createSprite leaves the new actor, so runCommand can set it up before
     * passing it to addActor.
     */
    public static Actor tempActor;
    /**
	 * These three shared arrays are cleared together with sparkleTimer by clearCaches.
	 */
    /**
     * The three sparkle arrays hold one entry per degree and are allocated on first use; sparkleStartRadius
     * and sparkleEndRadius are the two end radii of a line and sparkleGrowth is the distance it has grown, and a
     * sparkleStartRadius of 0 marks an idle degree.
     */
    public static int[] sparkleGrowth;
    public static int[] sparkleStartRadius;
    public static int[] sparkleEndRadius;
    /**
     * Shared by all actors: updatePartAttack stores the health of the part entering state 22 here,
     * and updateGroupHealth refills toward this value.
     */
    public static int healthTarget;
    public static Actor selectedActor;
    /**
    * Raised to at least 1 whenever a state-3 actor is touched by the player.
    */
    /**
     * Slow-down divisor. It must be non-zero whenever actionActive is set, because update and
     * tickState divide by it or take the remainder by it.
     */
    /**
     * Divisor for drift in updatePhysics states 19 and 20 while actionActive is set, so it must
     * not be zero then.
     */
    /**
     * Must be nonzero while actionActive is set, because updateScript takes the tick counter
     * modulo it and divides move steps by it.
     */
    public static int frameCounter;
    public static String labelText;
    public static int labelWidth;
    /**
     * Static counters shared by all actors. Index 4 counts frames spent in states 0/36 and 20;
     * indices 1 and 3 are zeroed on entering states 7 and 14.
     */
    /**
	 * Five counters created lazily by tickCooldowns; startNextAction writes slot 4 directly, so the array
	 * must already exist when it runs.
	 */
    /**
     * Shared counters read by pickAction. Each one is reset to 0 only when the action it gates is
     * chosen.
     */
    private static int[] cooldowns;
    /**
     * In the boss logic this is the phase index; the phase path id is read from params[bossPhase +
     * 5].
     */
    public static int bossPhase;
    /**
     * Last phase index whose path was loaded; -1 after setup, so the first phase choice always
     * loads a path.
     */
    public static int loadedPhase;
    public static Actor anchorActor;
    /**
	 * Because this is static, a value stored by one actor makes setWaypointActionIfChanged report no
	 * change for any other actor passing the same value.
	 */
    public static int lastWaypointAction;
    /**
     * Overrides animation selection on the player/NPC branch of tickState with animation 1, and
     * enables the end-of-animation removal and flagging for the kind-9 sequence.
     */
    public static boolean controlled;
    /**
     * Phase that last set isShaking; a value of 5 makes writeProgress store bossResumeMode = 2.
     */
    public static int shakePhase;
    /**
     * These static fields take their inline values in declaration order, before the static block
     * runs, because that block comes later in the source.
     */
    /**
     * Set by updatePartAttack when an unarmed part 3 enters state 22; from then on updateGroupHealth
     * refills health instead of summing the parts.
     */
    public static boolean healthRefilling = false;
    public static Actor currentMenu = null;
    public static int menuIndex = 0;
    public static boolean alerted = false;
    /**
	 * Scratch rectangle filled by drawLinks. Being static, it is shared by all actors and valid
	 * only inside one call.
	 */
    /**
     * Shared scratch rectangle that overlapsRect overwrites on every call, so its contents are
     * valid only until the next call.
     */
    public static int[] scratchRect = new int[4];
    public static boolean isEnabled = false;
    public static boolean isPaused = false;
    /**
     * False until moveAlongPath's first call sets it; until then no movement is processed.
     */
    public static boolean moveArmed = false;
    public static int retryCount = 0;
    /**
	 * Reset to 0 whenever the player lands gently on a platform in updateWalk.
	 */
    public static int holdTimer = 0;
    /**
    * When set, tryAttackPlayer releases and removes the actor instead of offering a finishing
    * move.
    */
    /**
     * Flipped by each case 0x8 zone the player touches; while it is true, case 0x1c sets the
     * player's delay to -1 on entry and to 100 on exit.
     */
    /**
     * Written to saveState's buffer as one byte at offset 83.
     */
    /**
     * Shared by all actors: isPlayerClose refuses while it is set, and tryInteract clears bit 8 of
     * the player's subState and spawns a projectile when it is set.
     */
    public static boolean bonusFlag = false;
    public static boolean isComplete = false;
    public static boolean isFailed = false;
    /**
     * Set when a top corner touches tile 21; after that, every moveAlongPath call only zeroes
     * velocity and raises the actor by GameEngine.liftSpeed.
     */
    public static boolean cancelled = false;
    public static int selectionIndex = 0;
    /**
     * Static, so the alternating-key tally in checkKeyRepeat is shared by all actors.
     */
    public static int lastKey = -1;
    private static boolean debugMode = true;
    public static boolean followEnabled = true;
    /**
     * Static and shared by every actor. Together with isAutoRepeat, it makes updateEnemy
     * return early unless isSequenceReady() is true.
     */
    public static boolean hasLastUnit = false;
    public static boolean isShaking = false;
    /**
     * Set when key 16388 is held during the grab state 7. It picks the release outcome at phases 7
     * and 9 and is cleared whenever a grab or dash ends.
     */
    public static boolean attackDone = false;
    /**
     * Set true once the boss setup finishes and false when the boss reaches its final state.
     */
    public static boolean bossMoveDone = false;
    /**
     * Reset to 0 when a state-20 actor is touched.
     */
    public static int pendingCount = 0;
    /**
     * Has no inline value. The static block sets it to a 50-row by 2-column table and sets
     * levelCount to -1, so it is never null after class initialization.
     */
    public static int[][] levelTable;
    public static int levelCount;
    /**
     * Final with no inline value, so the static block must assign it exactly once. It has three
     * entries, as does flagArray, so an index valid for one is valid for the other.
     */
    private static final int[] keyCodes;
    /**
     * saveState writes each entry as one byte (1 or 0), starting at offset 78.
     */
    /**
     * Saved one byte per entry, starting at offset 78 of the save buffer.
     */
    public static boolean[] flagArray;
    public static int keyIndex;
    /**
     * Each of these final tables holds exactly three entries, so any index into them must lie in
     * 0..2 or the access throws ArrayIndexOutOfBoundsException.
     */
    /**
    * Indexed by GameEngine.difficulty to give the starting health of kinds 11, 73, 47 and 50.
    */
    // Damage tables, indexed by GameEngine.difficulty
    /**
     * Indexed by GameEngine.difficulty; half of the entry is the health threshold below which a
     * params[0] == 0 actor becomes eligible for the finishing sequence.
     */
    /**
     * Indexed by GameEngine.difficulty to give spawned kind-11 and kind-17 wave members their
     * starting health; startHealthAlt does the same for kind 23.
     */
    public static final int[] startHealth;
    // health limits per difficulty at which a boss switches phase
    public static final int[] phaseThresholds;
    /**
    * Indexed by GameEngine.difficulty to give the starting health of kinds 17 and 23.
    */
    public static final int[] startHealthAlt;
    /**
     * Indexed by GameEngine.difficulty in checkContactEffects to get the health taken per contact,
     * so its length must cover every combo index in use.
     */
    public static final int[] hitDamage;
    public static final int[] specialHitDamage;
    public static final int[] toughSpecialDamage;
    public static final int[] toughHitDamage;
    /**
     * Indexed by GameEngine.difficulty; tickStateTimer subtracts the chosen entry from health
     * each tick.
     */
    public static final int[] healthDrain;
    /**
     * Cleared when the actor it points to finishes its death animation, so it never outlives that
     * actor's removal path.
     */
    public static Actor grabbedUnit;
    private static int grabbedIndex;
    private static int grabberIndex;
    /**
     * A blank static final set once in the static block: 3 * 12 gives 36 here and 2 * 12 gives 24
     * for shortInterval.
     */
    static final int longInterval;
    static final int shortInterval;
    /**
     * The six alarm statics are set together when the player touches a state-20 actor: the three
     * booleans to true, alarmTimer to 100, alarmMax to 999 and alarmTarget to -1.
     */
    /**
     * Alarm state; while the player is held and alarmOn is set, think disarms it and sets its max
     * to 999 and its target to 100.
     */
    public static boolean alarmOn;
    public static boolean alarmArmed;
    public static boolean alarmTriggered;
    /**
     * Number of extra frames the alarm holds at a turning point before it reverses.
     */
    public static int alarmMax;
    private static boolean dragging;
    private static Actor dragSource;
    private static Actor dragTarget;
    public static boolean dragActive;
    /**
     * Pixel corner of the first tile with code 12 or more found by isLineBlocked; left unchanged
     * when the walk meets no such tile.
     */
    public static int hitTileX = 0;
    public static int hitTileY = 0;
    private static int dragTimer;
    public static int holdValue;
    /**
    * Shared by all actors; when true, state-3 actors count their waitTimer down instead of
    * testing for player overlap, and resetTurnState clears it.
    */
    /**
     * When set, animation frames advance only on ticks divisible by frameCounter, and velocity and
     * acceleration are divided by frameCounter.
     */
    /** When set, scripts advance only every {@link #frameCounter} ticks and moves are scaled down. */
    public static boolean actionActive;
    /**
     * Holds ten entries, as frameOffsets does, so the same index range 0..9 fits both.
     */
    /**
     * Indexed by the 4-bit button code in hashValue to get the key passed to GameEngine.isKeyPressed
     * in case 0x1f, so it needs an entry for every code that params[1] can contain.
     */
    static final int[] actionMasks;
    /**
     * Indexed by a button code to give the base frame of its prompt in mirror mode; the code adds
     * 1 to show a hit and 2 to show a miss.
     */
    /**
     * Indexed by the bit number stored in actionState[2] or keySequence; the hard-mode frame for a
     * choice is frameOffsets[n], its success frame is that plus 1 and its fail frame is that plus
     * 2.
     */
    static int[] frameOffsets;
    /**
     * The static block creates four slots, all null until something stores an Entity in them.
     */
    /**
     * Four prompt slots shared by all case 0x1f zones, one per nibble of params[1]; a zone nulls
     * all four when its sequence completes.
     */
    /**
     * Prompt sprites shared by all actors: command 107 uses slot 0, and command 112 uses slots 0
     * up to the stored count minus one, which can be as high as 2.
     */
    public static BodyPart[] spriteSlots;
    public static boolean menuOpen;
    public static boolean menuClosing;
    public static boolean menuLocked;
    public static boolean menuDirty;
    public static int menuCursor;
    public static int menuSelection;
    public static int menuPrevSelection;
    public static Actor menuOwner;
    public static int gameMode;
    public static int speedLevel;
    public static int cursorPosition;
    public static int shakeX;
    public static int shakeY;
    public static boolean isAutoRepeat;
    public static boolean paused;
    public static AnimData currentAnimator;
    /**
     * rageMeter is the block meter (0 to 800). hitState holds the state the actor was in when
     * hit. stateFrames counts frames for updateStateTimer. attackDone is cleared when action 2 is
     * picked.
     */
    public static int rageMeter;
    public static int hitState;
    public static int stateFrames;
    /**
     * Set to 30 when a state-20 actor is touched.
     */
    /**
     * Number of frames left for the sparkle display; updateSparkles decrements it once per call
     * and draws only while it is positive.
     */
    public static int sparkleTimer;
    public static boolean cacheValid;
    public static boolean transitionActive;
    /**
     * When non-null, it gets flags 0x80 and 0x20 whenever states 4, 5 or 40 hit the map edge, and
     * again when state 4 ends.
     */
    /**
     * Single reused hit-effect actor; spawnHitEffect creates it once and then only re-animates and
     * moves it.
     */
    public static Actor hitEffect;
    public static boolean menuCached;
    /**
     * Set together with frontTarget by command 110 from two actor ids; both are static, so the most
     * recent command 110 from any actor wins.
     */
    static Actor backTarget;
    static Actor frontTarget;
    /**
     * Five entries in ascending order, 0 through 4.
     */
    /**
     * Indexed by `params[12]` (0 to 4) in state 27. Each entry is how many finished bursts must
     * pass before the shot count per burst goes up.
     */
    public static final int[] frameDelays;
   /**
    * Cleared together with flagB and flagC whenever a kind-29 actor is built.
    */
   public static boolean flagA;
   public static boolean flagB;
   public static boolean flagC;
   /**
    * Read by kind 32: mode 1 zeroes actors whose hashValue is 0, and mode 2 zeroes all but
    * hashValue 3.
    */
   /**
     * 0 starts the boss on its opening path; 1 or 2 resume with some phases already marked done in
     * flags2. Set by writeProgress.
     */
   public static int bossResumeMode;

    /**
    * Time value that resetTurnState moves into GameEngine.timeLeft on levels whose tile type is 3.
    */
    public static int frameLimit;

    public static int flagMask;

    /**
     * cachedCellX and cachedCellY hold a world position; -1 in either one makes isTouching report
     * false.
     */
    static int cachedCellX;

    private static int cachedCellY;
   /**
    * Shared count of hits landed on sprite-11 variant-0 actors at exactly half health; every third
    * such hit staggers instead of damaging.
    */
   private static int halfHealthHits;
	/**
     * Set to the actor running state 5 and cleared when an actor falls, lands or is killed by the
     * nearby-hazard check.
     */
	public static   Actor   grabber;

	public static Actor ropeAnchor = null;
	public static boolean isScrolling = false;

	/**
     * True while some actor in think state 2 is holding the player.
     */
	public static boolean isDragging = false;


	public static int minValue;

	/**
     * Set to the actor that has caught the player in state 174 and cleared in state 175 when the
     * hold ends either way.
     */
	/**
	 * Set to the actor in state 147 that holds the player, and set back to null when that grab
	 * ends, whether it was won or cancelled.
	 */
	public static Actor grabbing;
	/**
	 * Holds the one object spawned by ensureGhost; a new one is spawned only while this is null.
	 */
	private static Actor ghostActor;
	public static boolean dashUnlocked;

	public static boolean promptShown;
	public static int alarmTimer;
	/**
     * Caps alarmTimer in both directions, except when it is -1.
     */
	public static int alarmTarget;

	public static int lastKey2;

	public static int holdCounter;

	public static boolean exitRequested;
	public static boolean rageActive;
	/**
	 * PKG_BURST and GND_WEAK bound the 24–28 state range that updateCarryState resets handled for;
	 * PKG_HELD is the player animation used when the player is below a state 11–13 actor.
	 */
	private static final int PKG_BURST       = 28;
	private static final int GND_WEAK        = 24;
	private static final int PKG_HELD      = 209;
	/**
	 * Compared against kind to recognise the linked actors of updateCarryState and
	 * isAdjacentToPlayer.
	 */
	public static final int TYPE_STATIC      = 66;
	/**
	 * When its bounds hit the hitBox of a ride object in state 1 or 4, that ride object is
	 * removed.
	 */
	public static Actor hazard;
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
    /**
     * Case 0x1f skips setSubAnim(2) and resetAim on state-3 levels only when both this and
     * GameEngine.allowSkip are true.
     */
    public static boolean skipPrompt;
    /**
     * Set when a charge zone fails in case 0xa; once it is true, every charge zone and every
     * button-prompt zone removes itself on its next update.
     */
    public static boolean sequenceEnded = false;
    /**
     * True from the moment a charge starts until offset in case 0xa turns negative; the gauge is
     * armed only while it is set.
     */
    public static boolean chargeActive = false;
    /**
     * Set while the player is inside a case 0x1f zone whose params[0] is nonzero, and cleared when
     * that zone completes.
     */
    public static boolean promptActive;
    /**
     * Charge-gauge state for case 0xa. chargeStarted latches once the player confirms, chargeLevel
     * stays -1 until the gauge is armed and then starts at 100, chargeTarget is reset to -1 at the
     * start, and chargeRate is copied from params[4], by which the armed level then runs down each
     * frame.
     */
    public static boolean chargeStarted;
    public static boolean chargeHeld;
    public static boolean chargeReleased;
    public static int chargeRate;
    public static int chargeLevel;
    public static int chargeTarget;
    /**
     * Set by a case 0x33 zone while its bounds overlap GameEngine.screenRect, and cleared by that
     * same zone once they stop overlapping.
     */
    /**
     * Its bounds split the screen for kind 43 drawing: the actor's side of the anchor's horizontal
     * midpoint decides which rectangle is drawn.
     */
    public static Actor clipAnchor;
    /**
     * When nonzero, a touched state-20 actor copies this into GameEngine.timeScale and then sets
     * it back to 0, so it is restored only once.
     */
    public static int savedTimeScale;
    /**
     * When false, a kind 32 actor in states 21 to 28 ends attackNearby's scan early.
     */
    public static boolean allowHitDuringGuard;
    /**
     * Path node the boss is moving toward; advanced through each node's frame link, where -1 ends
     * the chain.
     */
    /**
     * Static, so every Actor that calls moveToTarget reads and advances the same waypoint entity.
     */
    public static Entity currentMove;
    /**
     * Stops frame advance and motion integration for every kind except 10.
     */

    // while positive, movement uses the screen-locked branch of moveAlongPath
    public static int scrollTimer = 0;
    /**
     * Set once the refill reaches healthTarget; after that health copies the params[3] actor every
     * call.
     */
    public static boolean healthFilled;
    public static SharedData sharedData;
    /**
     * While non-null, every stage that updateScript runs attaches this actor to the player, on
     * every tick.
     */
    public static Actor linkedSprite;
    /**
     * Whole-pixel position; update keeps it equal to the fixed-point copy shifted right by 8,
     * after folding in any direct change.
     */
    // ========== Position & Movement ==========
    // X position in world coordinates
    public int posX;
    // Y position in world coordinates
    public int posY;
    public int sizeX;
    public int sizeY;
    /**
     * Set to true on every frame spent in state 35 or 36.
     */
    /**
	 * Meaning depends on the caller: a part 3 that has entered state 22, a parent permission to
	 * replay part 4's state 37, or a slowed fourth shot.
	 */
    public boolean armed;
    /**
     * The actor this one is attached to; cases 0x10 and 0x20 compare the player's anchor with this
     * to tell whether the player is attached here.
     */
    /**
     * Actor registered by attachTo; it carries flag 0x100 until it is replaced or detached.
     */
    /**
     * Actor found by id params[0] and attached on the first updatePatrol call; its kind decides
     * the patrol mode in params[4].
     */
    public Actor anchor;
    /**
     * Id of a linked actor looked up with findActor; -1 turns off cases 0x10, 0x12 and 0x17.
     */
    /**
     * An id looked up with GameEngine.findActor; -1 means no linked actor.
     */
    /**
     * A value of -1 means no link, and runStateMachine then never looks anything up; any other
     * value is passed to GameEngine.findActor.
     */
    /**
     * Looked up with GameEngine.findActor in resetPlayerToBounds to attach the player.
     */
    private int linkedIndex;
    /**
     * Child made by ensureChild and dropped by releaseChild; cases check its state (7, 0x23, 0x27)
     * before respawning, so a child of the right kind is reused and only moved.
     */
    /**
     * When null, isCompanionIdle, isPointerNearCompanion and isPressNearCompanion all return
     * false.
     */
    /**
     * Sub-actor shown over this one; on the player, think repositions it and checks its state.
     */
    /**
     * Set only through spawnPrimary; ensureChild creates it once and never replaces it.
     */
    public Actor attachment;
    /**
     * In swing variant 2, updateSpin creates the player's attachedObject through spawnSecondary if
     * it is null, then keeps it at the player's posX and at the vertical middle of the player's
     * bounds.
     */
    /**
     * While non-null, wallAhead reports no wall without probing tiles.
     */
    /**
     * Cleared when a kind 11 actor is hit with no health left.
     */
    /**
     * Set only through spawnSecondary; a new spawn replaces the old reference without releasing
     * the old actor.
     */
    public Actor attachedObject;
    /**
     * Set for an actor linked to another; state 138 tells the owner to change animation and then
     * clears the link.
     */
    /**
     * On the player, the object it is using, set and cleared by updateInteraction2.
     */
    public Actor owner;
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    public int offsetX;
    public int offsetY = -1;
    /**
     * Case 0x1f treats 0 as a sequence still running; the completion branch runs only when both
     * this and health are nonzero.
     */
    public int capacity;
    /**
     * For projectiles this is the aim Y in Q8, paired with homeX; spawnAt instead stores the
     * vertical offset from the owner here.
     */
    /**
     * Its meaning depends on the state: vertical offset from the owner (31, 40), index into
     * owner.gridValues (11), a threshold that posY is compared against and that grows each frame
     * (6), and a limit for anchorY (13, 14, 45).
     */
    /**
     * Holds a target drop for fireProjectile shots but only the shot index 0 to 6 for scatter
     * shots.
     */
    public int distance;
    /**
     * Set once the line to the player is spawned in think state 7; it also stops horizontal
     * tracking there.
     */
    public boolean attached;
    /**
     * Owned reference; releaseChild destroys it and clears the field.
     */
    public Actor child;
    /**
     * Destination written by prepareJumpAttack, or a point 60 px ahead written by actOnTarget for
     * kind 73.
     */
    // X offset from the parent actor
    /**
     * Set by tryInteract to a point 60 pixels ahead or to the x of the captured owner.
     */
    public int targetX;
    /**
     * Top end of the vertical trail drawn for kind 11 in state 0xa9 while velY is non-zero.
     */
    // Y offset from the parent actor
    public int targetY;
    public int startX;
    public int startY;
    /**
     * Velocities appear to share the 1/256-pixel units of fixedX, since state 85 adds velX
     * straight into fixedX; 2048 is therefore 8 pixels per unit.
     */
    /**
	 * Velocity in 1/256-pixel units, since followCarrier adds velX >> 8 to posX; 3840 is 15 whole
	 * pixels.
	 */
    /**
	 * Fixed point with 8 fraction bits: updateWalk adds velX >> 8 to a position, and updateCarrierRide
	 * builds it as params[1] << 8.
	 */
    /**
     * Elevator speeds are params[1] shifted left by 8, so they are 8.8 fixed point: a speed of 2
     * becomes 512.
     */
    /**
     * Horizontal velocity scaled by 256, so 768 means 3 pixels per frame.
     */
    // Horizontal velocity (8 fractional bits)
    /**
     * Velocities have 8 fractional bits: hitBy compares velX >> 8 with pixel positions.
     */
    public int velX;
    /**
     * Vertical velocity scaled by 256, the same as velX.
     */
    // Vertical velocity (8 fractional bits)
    public int velY;
    /**
     * One-frame acceleration: update adds it to the velocity and then zeroes it, so routines must
     * set it again every frame they want it applied.
     */
    public int accelX;
    public int accelY;
    public int speed;
    public int direction;
    public int facing;
    /**
     * In case 0x1f, counts the frames spent on the current prompt sequence against the limit in
     * params[2]; wave members take it from the difficulty tables.
     */
    /**
     * Zero or less counts as dead for actOnTarget and releaseIfDead.
     */
    // --- Health / timing ---
    public int health;
    public int maxHealth;
    public boolean visible;
    public boolean active;
    public boolean flipped;
    public boolean grounded;
    public boolean hurt;
    public boolean dead;
    /**
     * On this actor, the key code that think state 7 checks with isKeyDown; on the player, a
     * counter raised by mashing and reset on release.
     */
    public int timer;
    public boolean locked;
    /**
     * Both AnimData references stay null until assigned, since neither the constructor nor an
     * initializer sets them.
     */
    /**
     * AnimData that supplies the frame count for each state.
     */
    public AnimData sprite;
    public AnimData shadowSprite;
    public boolean highlighted;
    int frameX;
    int frameY;
    public short shortState;
    /**
     * These array fields start null, so each must be allocated before any element is read or
     * written.
     */
    /**
     * Command 106 writes indices 2, 3 and 5 to 9 of the chosen actor's array after calling
     * initDialog on it.
     */
    /**
     * Dialog state once initDialog has run: [0] first visible line, [1] last line index, [2]
     * countdown, [3] countdown reload, [4] visible line count (at most 3), [5] current text id,
     * [6] last text id, [7] stop when currentActor stops playing, [8] mirror the bubble, [9] signal
     * currentActor at the end.
     */
    public int[] animParams;
    /**
     * spawnRing launches kinds 54, 30 and 56 from the centre of this rectangle, and
     * hasSameTypeNearby tests other actors' hitBox against this actor's bounds.
     */
    /**
     * Attack rectangle; when [0] equals [2] it has no width and is treated as inactive by the
     * checks in states 17 and 144.
     */
    /**
     * Rectangles of four ints; a hitBox whose [0] equals its [2] has zero width and is treated as
     * having no active hit.
     */
    /**
     * Attack rectangle; on the player it is tested against objects, and equal [0] and [2] entries
     * are treated as no active attack.
     */
    public int[] hitBox;
    public int[] attackBox;
    public boolean[] stateFlags;
    public int[] savedState;
    public int[] extraValues;
    /**
     * prevState, parentId and state start at -1 instead of the int default of 0. targetIndex,
     * pathIndex, nextPathIndex and groupId below also start at -1.
     */
    /**
     * Both start at -1, so an actor has no state until its first setAnim or drop.
     */
    /**
     * The animation in use before the last change; setAnim never records 35 here, so leaving 35
     * keeps the animation from before it.
     */
    /**
     * State 3/6 reads this to tell whether the curve was entered from state 6, and sets `variant`
     * to 1 in that case.
     */
    /**
     * hitBy picks animation 6 instead of 9 when the projectile has kind 61 and this is 6.
     */
    public int prevState = -1;
    public int parentId = -1;
    /**
     * -1 means no animation; drawRegion paints a whole animation only when this is 0 or more and
     * frameTick is negative.
     */
    /**
	 * It starts at -1 until an animation is set, and every update routine below picks its branch
	 * by this value.
	 */
    /**
	 * Starts at -1, which isSpecialItem treats as not special.
	 */
    /**
     * Starts at -1 so the first setAnim is never mistaken for a repeat of a real state.
     */
    /**
	 * The switches compare state with the ids passed to setAnim, so state is also the current
	 * animation. -1 matches no case in any switch.
	 */
    /**
	 * Starts at -1, which no switch here handles, until setAnim assigns a state.
	 */
    /**
     * Starts at -1, which matches no case in the switches below, so nothing runs until a state is
     * set.
     */
    /**
     * Selects the branch applyState runs; -1 matches no case and does nothing.
     */
    /**
     * Starts at -1, which matches no case in the state switches, so those switches do nothing
     * until setAnim assigns a real state.
     */
    /**
     * The default -1 makes updateAndDraw fall through to the phase-based draw path.
     */
    /**
     * Index of the current animation in sprite; stays -1 until setAnim accepts a value.
     */
    /**
     * A negative state stops frame advance in update; actors start at -1.
     */
    /**
     * State code that every update switch dispatches on; -1 means none has been assigned yet.
     */
    // --- Dynamic state stages ---
    // ========== State Management ==========
    // Current animation/behavior state
    public int state = -1;
    public int moveTimer = 0;
    public int moveStep = 0;
    public boolean isOverlay = false;
    /**
     * depth starts at 10, and moveMode and rank start at 1, rather than 0.
     */
    /**
     * isInView reports false whenever depth exceeds moveMode after updatePriority has run.
     */
    /**
     * Defaults to 10; the marker actor gets 0.
     */
    /**
     * createSprite sets 0; platform riders in updateScript must have depth below 2 unless flag 16
     * is set.
     */
    public int depth = 10;
    public int moveMode = 1;
    public boolean isHidden = false;
    public boolean isAnimated = true;
    private byte blinkPhase = 0;
    public boolean isPressed = false;
    public int animationTick = 0;
    public int animationPhase = 0;
    private boolean pendingRemoval = false;
    public boolean activated = false;
    /**
     * children starts null, so it must be allocated before any element is accessed; gridValues
     * behaves the same way.
     */
    /**
     * Wave rows for case 0x1e, indexed children[row][column] with hashValue rows and angle
     * columns; null until the player first enters, and null again after clearChildren.
     */
    /**
     * Grid of sub-actors; allChildrenDone expects every cell to be filled.
     */
    public Actor[][] children = null;
    /**
     * In updateSpin, the actor riding this swing. The player's swingLink points back to this
     * actor, so the link runs both ways.
     */
    public Actor swingLink = null;
    /**
     * The lane picked by findTargetLane when the player is caught. Variant 4 raises it by one per
     * frame, up to params[1].
     */
    public int rank = 1;
    /**
     * rotation is the swing's angular speed and swingAngle is its angle. 0 for both means the swing is
     * at rest.
     */
    public int rotation = 0;
    public int rotationTarget = 0;
    /**
     * Lets resolveBounce deflect this actor only the first time the player's attack hits it.
     */
    boolean bounced = false;
    /**
     * jumpSlope, stepLimit (the step count) and stepProgress (the step) are filled by
     * prepareJumpAttack for think()'s leap; jumpSlope is the horizontal distance per 7-pixel
     * vertical step, in 8.8 fixed point.
     */
    /**
     * Horizontal jump speed scaled by 256, chosen so that the horizontal axis needs the same
     * number of steps as the fixed 7-pixel vertical step.
     */
    public int jumpSlope = 0;
    /**
     * In think, true makes state 1 slide between path nodes, and false makes it leap at the
     * player.
     */
    boolean slideMode = false;
    /**
     * Step or frame limit: the number of jump steps in think state 1, otherwise a frame count of
     * the current animation.
     */
    public int stepLimit = 0;
    /**
     * Step counter compared against stepLimit; in think states 3 to 5 it copies the animation
     * phase.
     */
    public int stepProgress = 0;
    public int layerOffset = 0;
    /**
	 * Both tables are 7 rows; x includes GameEngine.cameraX and y does not include GameEngine.cameraY.
	 */
    // Target points of the scatter attack
    public int[][] gridValues = null;
    // Steps of a scatter shot toward its point, set with waitTimer when it is fired
    public int stepCount = 0;
    public int stepIndex;
    // Passed to GameEngine.saveActor at a checkpoint; -98 keeps the actor out of the save
    public int itemCount;
    // Generic completion flag
    public boolean finished = false;
    /**
	 * Cleared at the start of updatePartAttack and set true only when the current animation ends.
	 */
    public boolean attacking = false;
    public int targetIndex = -1;
    public int pathIndex = -1;
    public int nextPathIndex = -1;
    public int groupId = -1;
    /**
     * Text shown by drawLabelBox during the kind-11 countdown; set to null when the countdown
     * ends.
     */
    /**
     * Dialog text currently shown, with a trailing newline appended.
     */
    public String caption = "";
    /**
     * Line-break table from GameEngine.wrapText; entry 0 holds the number of lines.
     */
    public short[] shortData = null;
    public Actor ownerState = null;
    /**
     * Holds five entries, with index 0 as the newest position. `updateTrail` and `drawBodyParts`
     * index up to 4 without checking the length.
     */
    public BodyPart[] bodyParts = null;
    public boolean isPlaying = false;
    public int layer = 0;
    /**
     * Bit 128 and bit 32 are set together when a one-shot state ends; bit 16 is set by state 34;
     * the partner's bit 64 is cleared with the mask -65.
     */
    /**
     * Bit set used across cases. Bit 0x1 set by case 0x2 also forces facingLeft, bit 0x200 is
     * copied to carried objects and kind-11 followers, and bit 0x2000 marks a finished prompt zone
     * for removal. The masks -33, -129, -17, -65, -9 and -513 clear bits 0x20, 0x80, 0x10, 0x40,
     * 0x8 and 0x200.
     */
    /**
     * Bit 0x80 is tested in updateProjectile and set or cleared in several routines. While it is
     * set, updateProjectile skips its first block.
     */
    /**
     * Bits 0-2 go to the sprite as draw flags; 0x20 with 0x10 clear lets the animation advance.
     */
    /**
     * Bit 0 mirrors facingLeft, 0x10 is set by becomeCurrent and read by isInView, 0x40 marks the
     * end of the kind-9 sequence animation, 0x80 suppresses updateAndDraw, and 0x200 keeps the
     * actor moving while another current actor plays.
     */
    /**
     * Bit 0x80 marks the actor that findMarkedActor returns. updateSwitch sets 0x40 once its press
     * animation ends and sets 0x20 in state 4; marker and launched actors get 0x10.
     */
    /**
     * Bit flags shared with other code; the bits 0x10, 0x20, 0x40, 0x400 and 0x1000 are set and
     * cleared here.
     */
    // Bitfield for binary states
    /**
     * Bit 0 mirrors facingLeft; 0x100 marks an actor held as an anchor; 0x200 and bits 16 and 32
     * are tested by the script mover.
     */
    public int flags;
    public int originX;
    public int originY;
    public int spawnX;
    public int spawnY;
    /**
     * Reused per case: the second saved value (0x0), the column count of a wave (0x1e), the second
     * actor id to wait on (0x1d), the speed written onto a linked actor (0x30) and the x that sets
     * the drag speed (0x21).
     */
    /**
     * In updateSpin this picks the swing variant (1, 2 or 4). In updateProjectile it is a motion
     * mode: 1 is timed, 3 homes on target, and -1 marks the actor as spent.
     */
    /**
     * launchAt stores its type argument here before calling createSprite with getAngleBand()+6.
     */
    /**
     * Extra horizontal drift in updatePhysics states 19 and 20; 0 is replaced by 15 on entering
     * state 19.
     */
    /**
     * Only fireProjectile reads this: 1 or 2 picks the direction the slowed fourth shot is turned
     * toward.
     */
    public int angle;
    /**
     * True while a mode-3 elevator travels; cleared when it reaches params[3].
     */
    public boolean moving;
    public int actorType;
    public Controller controller;
    /**
     * Third optional actor id waited on by case 0x1d; -1 means none.
     */
    public int barWidth;
    public int rotationSpeed;
    public int maxDist;
    public int[] clipRect;
    /**
	 * Counts the sparks still to be emitted when states 6 and 8 finish in updateBehavior.
	 */
    /**
     * In case 0x1f, the slot now waiting for input; adding 10 marks the slot missed and stops
     * every later input check, because each check needs barHeight < 10.
     */
    public int barHeight;
    public int hitBoxX;
    public int hitBoxY;
    private int hitBoxW;
    /**
     * Set to 6 on a non-fatal hit in attackNearby and reset to 0 on the fatal one.
     */
    /**
     * Ticks of blinking left for kinds 30 and 32.
     */
    public int blinkCounter;
    public int hitBoxH;
    private int hitBoxZ;
    public int walkFrame;
    public int idleFrame;
    public int jumpFrame;
    public int fallFrame;
    public Actor leader;
    public int leaderOffsetX;
    public int leaderOffsetY;
    public Actor follower;
    /**
     * The path arrays start null, and nothing here allocates them or checks that their lengths
     * agree.
     */
    public int[] pathX;
    public int[] pathY;
    public int[] pathFlags;
   /**
     * Index 1 gates the hit test in command 105; index 9 is set by commands 109 and 110 on their
     * final pass.
     */
   /**
     * Created lazily by initFlags; lockMovement and unlockMovement index it directly, so initFlags
     * must run first.
     */
   /** Script state: 0 stopped, 1 skipping, 2 skippable, 5 all stages done. */
   /**
     * Flag slots 2, 3, 4, 6, 8 and 9 are set or toggled by runCommand opcodes.
     */
   public boolean[] scriptFlags;
   /**
    * An id of -1 marks a transient actor that updateInteraction removes once its animation reaches
    * the last frame.
    */
   /**
     * Id matched by GameEngine.findActor; case 0x1e gives generated wave members 5000 + row *
     * column count (angle) + column.
     */
   /**
     * Compared with GameEngine.heldActor.uid in updateSwitch; the marker actor uses -1.
     */
   /**
     * Identifier passed to GameEngine.removeActor when this actor is removed.
     */
   public int uid;
   /**
    * Fixed-point copy of posX with 8 fraction bits, set at the same time as posX.
    */
   /**
	 * These are 8.8 fixed-point anchor coordinates used by draw.
	 */
   /**
     * Fixed-point copy of posX with 8 fractional bits (posX << 8); code that moves the actor
     * directly must update both, as state 24 does for the player.
     */
   /**
	 * Eight-bit fixed-point copies of posX/posY (pixel × 256, so 100 → 25600). Code that moves
	 * posX or posY directly rewrites these too.
	 */
   /**
	 * Position in 8-bit fixed point; tryCatchPlayer rewrites it as pos << 8, so posX 100 gives
	 * fixedX 25600.
	 */
   /**
     * Compared against pixel values only after >>8, so these carry 8 fractional bits.
     */
   /**
     * spawnAt stores the position shifted left by 8, so these values carry 8 fractional bits.
     */
   public int fixedX;
   /**
     * fixedX and fixedY are Q8 positions; a spawn sets them to the launch point, and posX and posY
     * are those values shifted right by 8.
     */
   public int fixedY;
   /**
     * Type code that selects behaviour, e.g. 43 is carryable, -999 takes the drawIfVisible path.
     */
   /**
     * Type code that selects the behaviour, compared against fixed numbers throughout.
     */
   public int kind;
   public boolean facingLeft;
   /**
     * Timing value; on the player, -2 and 100 act as markers in updateInteraction2, and a rider
     * copies its platform's value plus one.
     */
   // Timer for state duration
   public int delay;
   /**
     * Small per-case state: the row in play in case 0x1e, 0 to 2 for the launcher in case 0x11,
     * the result code in case 0x1f, and the 0-or-2 test on the target in case 0x12.
     */
   /**
     * In updateSpin, 0 means the swing is free and 1 means it carries swingLink. On the player,
     * bit 0x40 marks that it is attached.
     */
   /**
     * In think, the index of the path node being approached, 0 to 3, picking node ids from
     * params[2] to params[5].
     */
   // Sub-phase within current state
   public int subState;
   /**
    * Per-kind slot array; its length and the meaning of each index differ by kind, so a reader
    * must check the kind before indexing.
    */
   /**
	 * The meaning of each slot depends on the routine. drawLinks reads params[0] as a linked uid
	 * (-1 for none), and updateZoneEffects reads it as a bit mask.
	 */
   /**
     * Per-actor settings indexed by position: [0] selects the finisher variant, [2] holds the
     * start height of a fall with -1 meaning unset, [3], [5] and [6] feed isBlocked, and [14]
     * gates ledge grabbing.
     */
   /**
     * Per-actor configuration; each routine reads its own slots. In updatePathed, params[1..4] are
     * waypoint ids, [5] the owner id, [6] the wait reload, [7] the activation offset, [10..12]
     * ring settings and [13] a countdown. In updateChasing, [2], [5..8], [10] and [12] play
     * similar roles.
     */
   /**
	 * Per-kind data slots: params[7] is an id looked up as a carrier, params[0] and params[4] ids
	 * of linked actors, params[2] and params[3] a return position, params[8] a once-set marker.
	 */
   /**
	 * Per-kind slots whose meaning depends on the routine; for example, updateCycle reads slot 0
	 * as a mode, 1 and 2 as reload values, 3 as a counter, 4 as a resting state and 5 as a linked
	 * uid.
	 */
   /**
     * Per-state data; in state 8, indices 0 to 9 hold the path endpoints, the step counter [6] and
     * the step total [7].
     */
   /**
     * Per-instance settings whose layout depends on state; case 0x1e allocates 22 entries for each
     * wave member.
     */
   /**
     * Each index means something different in each routine. For example, params[0] is the save
     * slot in saveState and the push velX in state 10, and params[1] is the rank limit in
     * updateSpin and the push velY in state 10.
     */
   /**
     * For the boss: 0..3 fighter ids, 4 an extra part, 5 onward phase path ids, 12 the opening
     * path, 13 and 14 the two respawning parts, 15 a linked actor, 16..19 the parts' home
     * positions.
     */
   /**
     * Per-kind parameter slots: kind 11 uses indices 0, 8, 19 and 20, kind 9 index 2, kind 46
     * indices 6 and 7, and kinds 45 and 79 use index 0 (79 also index 1).
     */
   /**
     * Per-kind settings. For elevators: [0] linked id or -1, [1] speed, [2] wait ticks, [3] stop
     * position, [4] mode, [5] chain end. For bosses [0] is the phase; for switches [0] is an id to
     * link, and it becomes -1 once used.
     */
   /**
     * Per-kind settings. think reads [0] as the facing code, [1] as arrival radius and speed,
     * [2..5] as node ids, [6], [7], [8] and [9] as animation choices and counters.
     * updateInteraction2 reads [0] as a linked actor id, [1] and [2] as a period and its
     * accumulator, and [3] as a text id.
     */
   /**
     * Actor ids and modes: slots 0 to 4 hold boss parts and slot 15 an extra follower, with -1
     * meaning empty; for a ride, slot 0 is the mode and slot 1 the owner id.
     */
   /**
     * For kind 11, updateScript rebuilds entries 3, 4 and 9 to 12 from the position whenever a
     * script moves it.
     */
   /**
     * In updatePatrol: [0] id of the actor to attach, [1] speed in pixels, [2] frames to wait
     * after stopping, [3] X position where the patrol restarts, [4] mode, which updatePatrol sets
     * to 1 or 3.
     */
   public int[] params;
   /**
     * In case 0x1f, counts how many prompt slots are shown; it is reset to 0 before each count.
     */
   public int baseValue;
   /**
     * In case 0x1f, the first shown slot, where a missing press is never scored as a miss. In case
     * 0x24 it is a lane copied into Player.targetLane when not negative, and in case 0x2c it is
     * subtracted from GameEngine.count.
     */
   public int activationDepth;
   /**
     * In case 0x1f, the next prompt slot to read from hitBox; a value above 3 means the last
     * button has been taken.
     */
   /**
     * updateSpin reuses this to store the sign (+1 or -1) of swingAngle from the last frame.
     * checkContact compares it with the linked actor's state, and states 13, 14 and 45 count it
     * down.
     */
   /**
     * Used as a counter rather than a speed: the shot number in a fireProjectile volley, or the
     * step of updateScatterAttack.
     */
   public int animSpeed;
   /**
     * Argument handed to engine calls when the player touches the zone: getText in 0x4,
     * triggerSpawn in 0xc, openDialog in 0x15, and the choice of action in 0x16.
     */
   /**
     * checkContact sets this to 1 the first time the player touches the bounds.
     */
   /**
     * Countdown for part 4; it is reloaded from capacity after each attack and decremented by
     * tickChildStates.
     */
   public int angleIndex;
   /**
     * Reused per case: the first saved value (0x0), the row count of a wave (0x1e), the current
     * button code (0x1f), the first actor id to wait on (0x1d), the value written by 0x30, and the
     * horizontal speed of a target released by 0x12.
     */
   /**
     * Chooses which animation tickStateTimer starts when health expires.
     */
   /**
     * Selects the branch of updatePartAttack; parts 0 and 1 share the end-of-animation handling.
     */
   private int hashValue;
   /**
     * Spawns copy the spawner's capacity into this field; attachPlayer grabs the player only once
     * it exceeds 4, unless the alternate state is used.
     */
   /**
     * Frames to wait before case 0x1e mode 3 replaces another finished member; reloaded from
     * params[7] after each replacement.
     */
   /**
     * Length of the kind-9 fade; alpha is waitTimer*255/10, so starting at 10 begins fully opaque.
     */
   /**
     * Countdown for elevators that are neither mode 2 nor mode 3; the post-decrement test lets
     * them move only after the timer goes below zero.
     */
   // Wait countdown in frames
   /**
     * Frame countdown used both for the pause in updatePatrol and for the dwell time at a waypoint
     * in moveToTarget.
     */
   public int waitTimer;
   /**
     * Read everywhere as {left, top, right, bottom}, as in rectsOverlap and containsPoint.
     */
   /**
    * Read as left, top, right, bottom: widths come from [2] - [0], and [1] and [3] are used as top
    * and bottom.
    */
   /**
     * Rectangle read as [0] left, [1] top, [2] right and presumably [3] bottom; state 24 takes the
     * horizontal midpoint of [0] and [2] and the top edge [1].
     */
   /**
	 * Rectangles read as {left, top, right, bottom}; a hitBox whose left equals its right counts
	 * as empty in checkHitTarget.
	 */
   /**
	 * Read here as left, top, right, bottom: index 3 is compared with the player's y and index 1
	 * is used as the top.
	 */
   /**
     * Boxes laid out as [left, top, right, bottom], as the midpoints taken from entries 0 and 2
     * and from 1 and 3 show; zones test the player's bounds against these.
     */
   /**
     * Rectangles of four ints that rectsOverlap compares. Index 1 and index 3 are the top and
     * bottom edges, so (bounds[1] + bounds[3]) / 2 is the vertical middle.
     */
   /**
     * The midpoint sums use indexes 0 and 2 for the horizontal edges and indexes 1 and 3 for the
     * vertical edges.
     */
   /**
     * Laid out as left, top, right, bottom, matching how the centre is taken from indexes 0/2 and
     * 1/3.
     */
   /**
     * Read as left, top, right, bottom in pixels, as rectsOverlap and snapToBounds use it.
     */
   /**
     * After updateBounds, [left, top, right, bottom] in world coordinates; it is allocated
     * together with hitBox and frameBox on first use.
     */
   /**
     * Boxes are read as left, top, right, bottom in world pixels; frameBox is the box tested
     * against the view for most kinds.
     */
   /**
     * Box as [left, top, right, bottom] in world pixels, refreshed by updateBounds.
     */
   /**
     * Collision rectangle passed to rectsOverlap; entry 1 is the top y and entry 3 the bottom y.
     */
   // Collision bounds [left, top, right, bottom]
   /**
     * Box as {minX, minY, maxX, maxY}; centres are taken as (bounds[0]+bounds[2])>>1 and
     * (bounds[1]+bounds[3])>>1.
     */
   public int[] bounds;
   /**
     * drawRegion tests this rectangle, not bounds, against the region being drawn.
     */
   /**
     * Second rectangle used for platform contact in updatePhysics, where its [3] minus [1] gives
     * the height.
     */
   public int[] frameBox;

    /**
     * Ticks spent in the current frame; a negative value turns off frame timing, and updateBounds
     * then uses whole-animation or index-based rectangles instead.
     */
    /**
     * updatePartAttack fires a part-4 shot only while this is 0 in states 30 to 32.
     */
    public int frameTick;

    /**
     * Entity carried with this actor. Its speed and timer fields are reused to hold its x and y
     * offset from this actor, captured once when it is first found.
     */
    public Entity aimNode;

    /**
     * A sound plays on the frame where phase is 1 and frameTick is 0, so it plays once at the
     * start of that phase.
     */
    public int phase;

    /**
     * updateProjectile keeps this only while angle is 3 and clears it in every other case.
     */
    public Actor target;

    /**
     * In spawned projectiles this is the launch X in Q8; it is taken from the source's bounds as
     * (left + right) << 7, which equals the centre shifted left by 8.
     */
    public int dragStartX;

    /**
     * Read by dropToGround after each move(true); 3, 5 and values of 12 or more count as ground.
     */
    public int footTile;

    public int launchY;

    /**
     * For projectiles this is the aim X in Q8; spawnAt instead stores the horizontal offset from
     * the owner here.
     */
    /**
     * Horizontal offset from the owner used in states 31 and 40; distance is the matching vertical
     * offset there.
     */
    /**
     * fireProjectile stores the player's horizontal centre here on each shot.
     */
    public int homeX;

    public int variant;
	/**
     * Makes the spawn in state 19 happen once per actor.
     */
	public boolean handled;
	public boolean isFlipped;
	public boolean blockedLeft;
	public boolean blockedRight;
	public int swingAngle = 0;
	/**
     * When this is an actor of kind 51 with nonzero velX, the actor copies that velocity so it is
     * carried along.
     */
	/**
     * Checked in case 0x2, so that kind-11 actors take flag 0x200 from the actor held here.
     */
	/**
     * When its kind is 51, the edge tests use its bounds instead of tiles; updateElevator stores a
     * linked kind 58 actor here and polls its isActiveAnimState.
     */
	/**
     * Platform this actor rides (kind 51 or 43), found in updatePhysics.
     */
	/**
     * Actors whose owner2 is a script-moved platform target are shifted by the same step as that
     * target.
     */
	public Actor owner2;
   /**
     * Tile codes sampled to the left and right of this actor when state 24 drops the player off
     * beside it.
     */
   /**
     * A and B are written only by overlapsTerrain; C and D by both overlapsTerrain and
     * computeFloorOffset, so their meaning depends on which ran last.
     */
   /**
     * Tile types under the four box corners, filled by moveAlongPath: A top-left, B top-right, C
     * bottom-left, D bottom-right. A value of 10 or more on both corners of one side is treated as
     * a wall on that side.
     */
   /**
     * Highest tile code seen down the left and right edges of the last wall scan; reset to 0 at
     * the start of each updatePhysics.
     */
   public int cornerTypeA;
   public int cornerTypeB;
   /**
    * -1 means no link; passed to endState when a link mode ends this actor's state.
    */
   /**
     * Passed to endState when a new button-prompt zone cuts off a companion that is still playing.
     */
   /**
     * -1 means no scripted action is queued; resumePending does nothing until queueAction sets it.
     */
   /**
     * Index into GameEngine.animScripts and GameEngine.scriptStart; a negative value makes isPlaying false.
     */
   public int attachedId = -1;
    /**
	 * When true, state 152 skips tryInteract and leaves the player unmoved.
	 */
    /**
     * Written by case 0x17 on the linked kind-11 actor; true while that actor sits in the zone and
     * tryRelease returns false.
     */
    private boolean blocked = false;
    public int frameIndex;
    public boolean facingUp = true;
    public boolean arrived;
    public boolean isSelectable;
    /**
     * Waypoint entity that updatePathed is currently moving toward; null once every waypoint has
     * been visited.
     */
    public Entity nextNode;
    /**
     * Compared with the next waypoint's coordinates to detect arrival and to size the last
     * movement step.
     */
    /**
     * In state 11 these anchor coordinates are set to the owner's path point and then passed to
     * restorePosition.
     */
    /**
     * Previous target, saved before the boss switches to the next path node.
     */
    /**
     * savePosition stores x as an absolute value but stores y relative to GameEngine.cameraY, so
     * restorePosition follows later cameraY changes.
     */
    /**
     * Current position that moveToTarget steps toward targetX/targetY; it is snapped to the target
     * once within one step.
     */
    int anchorX;
    int anchorY;
	/**
	 * Passed to the player as the second argument of handleEvent; animSpeed 4 drag mode keeps it
	 * at 1 or more.
	 */
	/**
     * Bit 1 marks a kind 32 actor as one that attackNearby may hit.
     */
	/**
     * On the boss, bits 2, 4, 8, 16 and 32 mark finished phases (mask 62). On the boss's fighters,
     * bit 1 is cleared when they are beaten.
     */
	/**
     * Bit 1 is set while updatePartAttack runs an attack. Bits 2, 4, 8, 0x10 and 0x20 mark parts 0 to
     * 4 dead, and mask 0x3e selects these five bits.
     */
	/**
     * Bits 0x4, 0x8 and 0x20 each stop one of the spawnAt calls in moveToTarget.
     */
	private int flags2;
	/** Current script tick; negative while no script runs. */
	public short scriptTick;
	/** Read cursor of each script stage. */
	public int[] stageCursors;
	/**
     * -1 until queueAction runs for a static type, which stores posX here and posY in offsetY; the
     * non -1 value also stops later queueAction calls from doing anything.
     */
	/**
     * With offsetY, the base added to opcode 25 moves when the stage drives this actor itself.
     */
	public int firstSlot = -1;
    public int leftTile;
    public int rightTile;
    public int charge;
    public int centerX;
    public int centerY;
    /**
     * Used by commands 107 and 108: [0] is the input mask to wait for, [1] is the outcome (0
     * pending, 1 success, 2 fail), and [2] is the bit index used to pick frames.
     */
    /**
     * Cleared by resetScript.
     */
    public int[] actionState;
    /**
     * Sequence state for commands 112 and 113: [0] is the number of valid ids, [1..3] are the ids,
     * and [4] is the position of the next expected input, or -1 after a failed input.
     */
    public int[] keySequence;
    /**
     * Filled by command 109: [0..3] are two points scaled by 3/2, and [4] is the angle from the
     * first point to the second.
     */
    public int[] pathBounds;
    /**
     * Set by command 101 from a signed 16-bit operand. When not -1, endState chains to the script
     * with this id (resolveId) and then resets it to -1.
     */
    public int targetActorId = -1;
    public Actor dialogActor = null;
    /**
     * setLockLevel writes this only while it is non-negative, so once it holds a negative value
     * that method can no longer change it.
     */
    /**
     * Frame-advance pause counter. Values 1 to 99 count down once per update, and the call that
     * reaches 0 immediately moves it to -1, so 3 pauses three updates. Values of 100 or more never
     * change and pause the actor indefinitely, and 0 or negative lets frames advance.
     */
    private byte lockLevel = 0;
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
    /**
     * Set to true on every update before the per-kind routine runs. If it is still true
     * afterwards, updateBounds recomputes the box, so a routine can clear it to keep the box it
     * set.
     */
    public boolean         boundsDirty;
    /**
     * Tile codes sampled by computeFloorOffset in the column under posX, relative to the top and
     * bottom of the bounds.
     */
    public int             headTile;
    public int             belowHeadTile;
    public int             aboveFootTile;
    public int             belowFootTile;
    public int             cornerTypeC;
    public int             cornerTypeD;
    /**
     * Only ever cleared here (by slopes, ramps and the sunk-floor case in computeFloorOffset),
     * never set to true.
     */
    public boolean         flatGround;
    public boolean         verticalMotion;

    /**
     * Set true by dropToGround before each move(true) probe, and set false at the start of each
     * updateElevator tick.
     */
    public boolean groundCheck;

    /**
     * Set when the elevator's next tile in its travel direction is solid, or when it overlaps a
     * kind 10 object in state 39; while the linked platform is active, this holds velY at 0.
     */
    public boolean pathBlocked = false;

    private byte tickCounter = 0;

    // --- Movement ---
    /**
     * World coordinates; screen positions subtract GameEngine.cameraX and cameraY.
     */
    public int homeY;
    /**
     * Flipped on every updateScatterAttack call, including the waiting calls; it decides whether
     * marked points avoid the boss or land inside it.
     */
    public boolean scatterFlip;
    /**
     * Together with headTile and footTile, read only on the isFlipped path of updatePhysics to pick a
     * downward push. No probe writes it yet.
     */
    public int footTileAlt;
    /**
     * Number of tile rows, counted from the first blocking row down to the bottom scan row, on the
     * left side; blockWidth is the same count for the right side.
     */
    public int tileX;
    public int blockWidth;
    /**
     * Reset on every updatePhysics call and set only when the flipped path pushes the actor down.
     */
    public boolean landingFlag;
    public boolean justCorrected;

    static {
        int[] dimensions = {50, 2};
        // Array.newInstance with dimensions {50, 2} builds the same int[50][2] as a plain new
        // expression, with every cell 0.
        levelTable = (int[][]) Array.newInstance(int.class, dimensions);
        levelCount = -1;
        // keyCodes and flagArray are built as parallel three-entry arrays, and keyIndex starts at
        // 0, the first entry.
        keyCodes = new int[]{30, 31, 32};
        flagArray = new boolean[]{true, true, true};
        keyIndex = 0;
        startHealth = new int[]{300, 400, 500};
        phaseThresholds = new int[]{150, 200, 250};
        startHealthAlt = new int[]{100, 140, 200};
        hitDamage = new int[]{50, 50, 50};
        specialHitDamage = new int[]{20, 20, 20};
        toughSpecialDamage = new int[]{100, 100, 100};
        toughHitDamage = new int[]{80, 80, 80};
        healthDrain = new int[]{6, 4, 2};
        grabbedUnit = null;
        grabbedIndex = -1;
        grabberIndex = -1;
        // Both values are computed here, not written inline, so they are set exactly once during
        // class initialization.
        longInterval = 3 * 12;
        shortInterval = 2 * 12;
        alarmOn = false;
        alarmArmed = false;
        alarmTriggered = false;
        alarmMax = 1;
        dragging = false;
        dragSource = null;
        dragTarget = null;
        dragActive = false;
        dragTimer = 0;
        holdValue = 0;
        actionActive = false;
        actionMasks = new int[]{1, 2, 16388, 8, 4112, 65568, 8256, 128, 33024, 512};
        // The ten values rise by 3 each step, from 39 to 66.
        frameOffsets = new int[]{39, 42, 45, 48, 51, 54, 57, 60, 63, 66};
        spriteSlots = new BodyPart[4];
        menuOpen = false;
        menuClosing = false;
        menuLocked = false;
        menuDirty = false;
        menuCursor = 0;
        // Both selection fields start at -1, unlike menuCursor, which starts at 0.
        menuSelection = -1;
        menuPrevSelection = -1;
        menuOwner = null;
        gameMode = 1;
        speedLevel = 2;
        cursorPosition = 0;
        shakeX = 0;
        shakeY = 0;
        isAutoRepeat = true;
        paused = false;
        currentAnimator = null;
        rageMeter = 0;
        hitState = 0;
        stateFrames = 0;
        sparkleTimer = 0;
        cacheValid = false;
        transitionActive = false;
        hitEffect = null;
        menuCached = false;
        backTarget = null;
        frontTarget = null;
        frameDelays = new int[]{0, 1, 2, 3, 4};
    }

    /**
     * Does nothing, so each instance starts with 0, false and null in its fields, apart from those
     * with inline values such as depth 10, moveMode 1, rank 1 and isAnimated true.
     */
    public Actor() {}

/*
 * Builds a game actor from one level record of shorts: index 0 picks the kind, 1 is the id, 2 and
 * 3 the position, 5 a subtype that later picks the animation, and 6 a flag word whose bit 0 sets
 * facing. The constructor loads a sprite for the kind, then one large switch copies kind-specific
 * record slots into the shared fields and the params array, and sometimes into GameEngine or
 * Player statics. Some kinds build a child actor by rewriting the record and calling the
 * constructor again. After the switch the animation, the starting physics and the bounding boxes
 * are set, and these steps can depend on what the switch stored.
 */

   /**
    * Reads slots up to index 24 for kind 21, so the record must be long enough for its kind. Kinds
    * 21, 25, 30 and 54 write into src to build their child, so the caller's array is changed on
    * return.
    */
   public Actor(short[] src) {
      uid = src[1];
      // Shifting left by 8 gives fixed point with 8 fraction bits; a record x of 10 gives posX 10
      // and fixedX 2560.
      fixedX = (posX = src[2])<<8;
      fixedY = (posY = src[3])<<8;
      kind = src[0];
      facingLeft = (src[6]&1) != 0;
      // The whole flag word is kept, bit 0 included; the switch below only ORs further bits into
      // it.
      flags = src[6];
      // Sprites are chosen before the kind remap below, so kinds turned into 47 or 50 keep the
      // sprite of 11 or 17. Kinds 67, 46, 7, 56 and 9 take their sprite id from a per-kind table
      // indexed by a record slot. Every other kind uses spriteIds, and -1 there leaves sprite
      // null.
      if(kind == 67) {
         sprite = AnimData.load(GameEngine.spriteIdsType67[src[7]]);
         // In level mode 3 a kind-67 actor with subtype 39 starts with health 2 and any other
         // subtype with 0. In other modes health keeps its default of 0.
         if(GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
            if(src[5] == 39) health = 2;
            else health = 0;
         }
      }
      else if(kind == 46) sprite = AnimData.load(GameEngine.spriteIdsType46[src[10]]);
      else if(kind == 7) sprite = AnimData.load(GameEngine.spriteIdsType7[src[8]]);
      else if(kind == 56) sprite = AnimData.load(GameEngine.spriteIdsType56[src[7]]);
      else if(kind == 9) sprite = AnimData.load(GameEngine.spriteIdsType9[src[8]]);
      else if(GameEngine.spriteIds[kind] != -1) sprite = AnimData.load(GameEngine.spriteIds[kind]);
      // The remap comes before the switch, so these records run the 47 or 50 branch, and the kind
      // checks after the switch see the new kind.
      if(kind == 11 && (src[5] == 80 || src[5] == 93)) kind = 47;
      if(kind == 17 && src[5] == 120) kind = 50;
      // The label lets inner cases of kind 10 leave the whole switch with break typeSwitch and
      // skip the shared field copies at its end. A plain break there runs those copies.
      typeSwitch:
      switch(kind) {
      case 0:
         delay = 100;
         Player.playerStats = new int[2];
         Player.setHealth(GameEngine.playerStartHealth);
         subState = 2;
         health = 3;
         Player.statusFlag = false;
         params = new int[2];
         params[0] = 0;
         params[1] = 0;
         // spawnEffect receives the delay of 100 set above, so delay has to be set first.
         spawnEffect(delay);
         // Called only after Player has been reset above, so it runs against the fresh stats.
         spawnMarker();
         break;
      case 2:
         delay = 300;
         flags |= 0x80;
         params = new int[1];
         params[0] = src[7];
         break;
      case 4:
         delay = src[11];
         baseValue = src[4];
         activationDepth = src[5];
         angleIndex = src[7];
         capacity = src[8];
         barHeight = src[9];
         hashValue = src[10];
         // Subtypes 5 and 7 add their barHeight amount to the level-wide itemTotal. A record with
         // barHeight 3 raises the total by 3.
         if(src[5] == 5 || src[5] == 7) {
            GameEngine.itemTotal += barHeight;
         }
         moveMode = 2;
         if(src[5] == 33) {
            subState = 0;
            // Shifting by 8 puts hashValue in the same 8-bit fixed point as fixedX; 2 becomes 512.
            hashValue <<= 8;
         }
         break;
      case 5:
         delay = 300;
         activationDepth = src[4];
         angleIndex = src[7];
         capacity = src[8];
         angle = src[9];
         baseValue = src[10];
         barHeight = src[11];
         flags |= 0x80;
         params = new int[4];
         params[0] = src[14];
         params[1] = src[15];
         params[2] = src[16];
         params[3] = src[17];
         // Bit 16 is set only when the fourth param slot holds something other than -1.
         if(params[3] != -1) {
            flags |= 16;
         }
         // A path is queued only for subtype 8, when angle names a path (not -1) and params[1] is
         // under 16. Subtype 9 gets the 0x200 bit with no path.
         if(src[5] == 8 && angle != -1 && params[1] < 16) {
            queueAction(GameEngine.resolveId(angle));
            flags |= 0x200;
         }
         if(src[5] == 9) {
            flags |= 0x200;
         }
         break;
      case 6: delay = 100; break;
      case 7:
         delay = src[7];
         break;
      case 8:
         flags |= 0x200;
         delay = 99;
         break;
      case 9:
         health = 10;
         delay = 99;
         // Subtypes 0 and 34 register this actor as GameEngine.markerActor; a later actor of that
         // kind replaces it.
         if(src[5] == 0 || src[5] == 34) GameEngine.markerActor = this;
         params = new int[3];
         params[0] = 0;
         params[1] = src[7];
         // Stores the resolved sprite id, looked up again from the same table entry used to load
         // the sprite.
         params[2] = GameEngine.spriteIdsType9[src[8]];
         angle = 0;
         break;
      case 10:
         health = 0;
         flags |= 512;
         delay = 0;
         // Each inner case that ends in break typeSwitch sets only its own fields. Cases 16 and
         // the default fall through to the shared copy of slots 4 and 11 to 15 below.
         switch(src[5]) {
         case 2:
         case 3:
            params = new int[4];
            params[0] = src[4];
            params[1] = src[12];
            params[2] = src[13];
            params[3] = src[14];
            break typeSwitch;
         case 10:
            params = new int[5];
            params[0] = src[11];
            params[1] = src[12];
            params[2] = src[13];
            params[3] = src[14];
            params[4] = src[15];
            break typeSwitch;
         case 11:
            params = new int[1];
            // src[0] is the kind slot, so this stores the kind value, 10 on this path.
            params[0] = src[0];
            break typeSwitch;
         case 16:
            // also takes the common fields set below
            params = new int[1];
            params[0] = src[20];
            break;
         case 24:
            subState = src[11]; break typeSwitch;
         case 28:
            params = new int[1];
            params[0] = 0;
            break typeSwitch;
         case 30:
            params = new int[8];
            params[0] = src[12];
            params[1] = src[13];
            params[2] = src[14];
            params[3] = src[15];
            params[4] = src[16];
            params[5] = src[17];
            params[6] = src[18];
            params[7] = src[19];
            break typeSwitch;
         case 31:
            params = new int[5];
            params[0] = src[4];
            params[1] = src[11];
            params[2] = src[13];
            params[3] = src[14];
            params[4] = src[15];
            break typeSwitch;
         case 33:
            activationDepth = src[4];
            angleIndex = src[11];
            linkedIndex = src[12];
            hashValue = src[13];
            // Scaled by 3/2 with integer division, so 7 gives 10. The break typeSwitch keeps the
            // unscaled shared copy from overwriting these values.
            angle = src[14]*3/2;
            barWidth = src[15]*3/2;
            break typeSwitch;
         case 34:
            params = new int[2];
            params[0] = src[11];
            params[1] = src[13];
            flags |= 16;
            break typeSwitch;
         case 39:
            // Bit 16 is added only when bit 32 is clear in the record flags.
            if((flags&32) == 0) flags |= 16; break typeSwitch;
         case 43:
            params = new int[1];
            params[0] = 0; break typeSwitch;
         default:
            break;
         }
         // Shared copy for kind-10 subtypes that reach here; angle and barWidth are taken
         // unscaled.
         activationDepth = src[4];
         angleIndex = src[11];
         linkedIndex = src[12];
         hashValue = src[13];
         angle = src[14];
         barWidth = src[15];
         break;
      case 11:
      case 73:
         delay = src[17];
         health = startHealth[GameEngine.difficulty];
         params = new int[22];
         // The 22 slots mix record values with boxes derived from position. Slots 9 to 12 are
         // absolute box edges and 15 to 18 the scaled offsets and sizes they were built from.
         params[14] = src[4];
         params[0] = src[10];
         params[1] = 0;
         params[2] = -1;
         params[3] = posX;
         params[4] = posY;
         params[5] = src[7];
         params[6] = src[8];
         params[7] = src[9];
         params[8] = src[11];
         // Offsets and sizes are scaled by 3/2 and added to the position. With posX 100, offset 20
         // and width 40, params[9] is 130 and params[10] is 100 + 60*3/2 = 190.
         params[9] = posX+src[12]*3/2;
         params[11] = posY+src[13]*3/2;
         params[10] = posX+(src[12]+src[14])*3/2;
         params[12] = posY+(src[13]+src[15])*3/2;
         params[15] = src[12]*3/2;
         params[16] = src[13]*3/2;
         params[17] = src[14]*3/2;
         params[18] = src[15]*3/2;
         params[19] = src[18];
         params[21] = src[19];
         params[20] = 0;
         // Slot 0 equal to 1, and every kind-73 actor, double the difficulty health. This runs
         // before the kind-73 check below clears params[8].
         if(params[0] == 1 || kind == 73) health *= 2;
         params[13] = src[16];
         if(kind == 73) params[8] = 0;
         // A path id other than -1 is both queued and passed to initPath, and the actor is marked
         // as an overlay.
         if(params[13] != -1) {
            queueAction(GameEngine.resolveId(params[13]));
            initPath(GameEngine.resolveId(params[13]));
            isOverlay = true;
            scriptFlags[7] = true;
         }
         if(src[5] == 33) flags |= 16;
         break;
      case 13:
         delay = 99;
         angle = 0;
         params = new int[8];
         params[0] = 0;
         // Record values 1, 2 and 3 map to 1, 2 and 4 in both angle and params[0]; any other value
         // leaves 0.
         if(src[4] == 1) {
            angle = 1;
            params[0] = 1;
         } else if(src[4] == 2) {
            angle = 2;
            params[0] = 2;
         } else if(src[4] == 3) {
            angle = 4;
            params[0] = 4;
         }
         params[7] = 1;
         params[1] = src[7];
         params[2] = 0;
         params[3] = src[10];
         params[6] = src[11];
         break;
      case 14:
         delay = 200;
         baseValue = src[7];
         activationDepth = src[8];
         linkedIndex = src[11];
         animSpeed = src[12];
         flags |= 512;
         // Bit 128 is set when a linked index is given or bit 32 was already in the record flags.
         if(linkedIndex != -1 || (flags&32) != 0) flags |= 128;
         if(src[4] == 1) subState = 1;
         break;
      case 15:
         delay = src[7];
         // Only subtypes 6, 8, 9 and 10 get params, holding the start position. Subtypes 9 and 10
         // get eight slots with slot 4 set to -1, the others four. Other subtypes leave params
         // null.
         if(src[5] == 6 || src[5] == 8 || src[5] == 9 || src[5] == 10) {
            if(src[5] == 9 || src[5] == 10) {
               params = new int[8];
               params[4] = -1;
            } else {
               params = new int[4];
            }
            params[0] = src[8];
            params[1] = posX;
            params[2] = posY;
            params[3] = 0;
         }
         break;
      case 16:
         delay = 200;
         if(src[5] == 31 || src[5] == 32 || src[5] == 33) {
            // Subtypes 31 to 33 override the default delay of 200 with -1.
            delay = -1;
         }
         break;
      case 17:
         params = new int[22];
         params[1] = 0;
         params[2] = -1;
         angle = src[4];
         delay = src[13];
         params[21] = src[14];
         health = startHealthAlt[GameEngine.difficulty];
         angleIndex = src[2];
         baseValue = src[7];
         barHeight = src[8];
         linkedIndex = src[9];
         break;
      case 19:
         // Record bit 32 adds both 0x20 and 0x80.
         if((src[6]&32) != 0) flags |= 0x20|0x80;
         // Subtype 5 starts with a horizontal velocity of 2048, which is 8 whole units in 8-bit
         // fixed point.
         if(src[5] == 5) velX = 2048;
         delay = 200;
         break;
      case 21:
         // Only subtypes 0 and 1 set up a controller. Higher subtypes keep the defaults and create
         // no child.
         if(src[5] <= 1) {
            subState = 0;
            animSpeed = 0;
            delay = src[8];
            health = src[7];
            params = new int[20];
            params[0] = src[9];
            params[1] = src[10];
            params[2] = src[11];
            params[3] = src[12];
            // Slot 4 comes from record slot 24 and the rest from slots 13 to 23 in order, so the
            // record must reach index 24.
            params[4] = src[24];
            params[5] = src[13];
            params[6] = src[14];
            params[7] = src[15];
            params[8] = src[16];
            params[9] = src[17];
            params[10] = src[18];
            params[11] = src[19];
            params[12] = src[20];
            params[13] = src[21];
            params[14] = src[22];
            params[15] = src[23];
            GameEngine.type21Actor = this;
            // The record is rewritten to kind 48, subtype 0 to build the child, then subtype is
            // set to 1. The kind slot stays 48 in the caller's array, and setAnim below reads the
            // changed src[5].
            src[0] = 48;
            src[5] = 0;
            child = new Actor(src);
            src[5] = 1;
         }
         break;
      case 22:
         delay = 1;
         params = new int[4];
         if(src[5] == 0) {
            params[0] = 0;
            params[1] = src[4];
            params[2] = src[7];
            params[3] = src[11];
         }
         flags |= 512;
         break;
      case 23:
         delay = 100;
         health = startHealthAlt[GameEngine.difficulty];
         params = new int[22];
         params[2] = -1;
         break;
      case 24:
         delay = 200;
         if(src[5] == 0) {
            flags |= 0x80;
            flags |= 0x200;
            // The group array is allocated only once per GameEngine lifetime. Later kind-24
            // subtype-0 actors overwrite its entries instead of adding to them.
            if(GameEngine.groupActors == null) {
               GameEngine.groupActors = new Actor[GameEngine.groupSize];
            }
            for(int i = 0; i < GameEngine.groupSize; i++) {
               // Each member is made through createSprite and then read from tempActor. Each
               // member gets this actor's flags and is added to GameEngine with angle -1.
               createSprite(24, GameEngine.spriteIds[24], 0, 200);
               GameEngine.groupActors[i] = tempActor;
               GameEngine.groupActors[i].flags = flags;
               GameEngine.addActor(GameEngine.groupActors[i]);
               GameEngine.groupActors[i].angle = -1;
            }
         }
         // Health is taken from the record for every subtype, group leader or not.
         health = src[7];
         break;
      case 25:
         delay = 202;
         Player.playerStats = new int[2];
         Player.setHealth(90);
         subState = 2;
         health = 3;
         // Starts with an upward velocity of -3840, which is 15 units in 8-bit fixed point.
         velY = -3840;
         // The child is built from the same record relabelled as kind 26. The kind slot stays 26
         // afterwards.
         src[0] = 26;
         child = new Actor(src);
         targetX = -1;
         targetY = -1;
         break;
      case 26:
         delay = 201;
         break;
      case 27:
         delay = 1;
         subState = src[7];
         health = 30;
         params = new int[4];
         params[0] = src[8];
         // Slot 1 is stored multiplied by 1000, so a record value of 3 becomes 3000.
         params[1] = src[9]*1000;
         params[2] = 0;
         params[3] = src[10];
         if(src[5] == 4 || src[5] == 15) flags |= 4096;
         break;
      case 28:
      case 48:
         break;
      case 45:
         // tickState draws kind 45 in the style params[0], so it needs params; 0 is the first style.
         params = new int[1];
         break;
      case 29:
         delay = 100;
         health = 800;
         baseValue = 2;
         barHeight = 2;
         waitTimer = 30;
         angleIndex = 30;
         capacity = 60;
         params = new int[5];
         params[0] = src[4];
         params[1] = src[7];
         params[2] = src[8];
         params[3] = src[9];
         params[4] = src[10];
         flagA = false;
         flagB = false;
         flagC = false;
         // Subtype 30 is built like the others but is not registered as GameEngine.boss.
         if(src[5] != 30) {
            GameEngine.boss = this;
         }
         break;
      case 54:
      case 30:
         delay = 100;
         health = 300;
         params = new int[17];
         params[15] = src[2];
         params[16] = src[3];
         params[0] = src[4];
         params[1] = src[7];
         params[2] = src[8];
         params[3] = src[9];
         params[4] = src[10];
         params[5] = src[11];
         params[6] = src[12];
         params[7] = src[13];
         params[8] = src[14];
         params[9] = src[15];
         params[10] = src[16];
         params[11] = src[17];
         params[12] = src[18];
         params[13] = src[19];
         params[14] = src[20];
         // The mode slot 9 normalizes the others. Mode 0 forces slot 10 to 1. Mode 1 forces slots
         // 10 and 11 to 1 and slot 12 to 0, and turns a slot 8 of 0 into 3.
         if(params[9] == 0) params[10] = 1;
         else if(params[9] == 1) {
            if(params[8] == 0) params[8] = 3;
            params[10] = 1;
            params[11] = 1;
            params[12] = 0;
         }
         // Reachable only when slot 8 was already 1 in the record, since mode 1 has just replaced
         // 0 with 3. Slot 8 of 1 and mode 1 end as mode 0 with slots 10 to 12 already rewritten.
         if(params[8] == 1 && params[9] == 1) params[9] = 0;
         waitTimer = params[6];
         baseValue = params[11];
         angleIndex = params[12];
         capacity = params[14];
         // A nonzero slot 0 builds a kind-68 child from the same record, owned by this actor and
         // facing right. Kind 30 then waits with delay 99 and kind 54 with -1.
         if(params[0] != 0) {
            if(kind == 30) delay = 99;
            else delay = -1;
            // Overwrites the caller's kind slot with 68.
            src[0] = 68;
            child = new Actor(src);
            child.facingLeft = false;
            child.owner = this;
         }
         break;
      case 31:
         delay = src[7];
         params = new int[4];
         params[0] = src[8]*1000;
         params[1] = src[9]*1000;
         params[2] = src[10];
         params[3] = 0;
         break;
      case 32:
         subState = 0;
         animSpeed = 0;
         health = src[7];
         waitTimer = src[8];
         angleIndex = src[9];
         hashValue = src[10];
         blinkCounter = 0;
         // healthTarget sums the starting health of every kind-32 actor except those with hashValue
         // 3. The sum is taken before the game-mode zeroing below, so zeroed actors still count.
         if(hashValue != 3) healthTarget += health;
         capacity = angleIndex;
         if(bossResumeMode == 1 && hashValue == 0) health = 0;
         else if(bossResumeMode == 2 && hashValue != 3) health = 0;
         break;
      case 35:
         delay = src[7];
         params = new int[14];
         params[0] = src[8];
         params[1] = src[9];
         params[2] = src[10];
         params[3] = src[11];
         params[4] = src[12];
         params[5] = src[13];
         params[6] = src[14];
         params[10] = src[15];
         params[11] = src[16];
         params[13] = src[17];
         params[7] = 0;
         params[12] = 1;
         break;
      case 37:
         params = new int[4];
         params[3] = src[18];
         params[0] = src[15];
         params[1] = src[16];
         params[2] = src[17];
         flags |= 512;
         // Bit 16 is added only when record bit 32 is clear.
         if((flags&32) == 0) {
            flags |= 16;
         }
         break;
      case 40:
         params = new int[7];
         params[0] = src[8];
         params[6] = posX;
         params[1] = posY;
         params[2] = 0;
         params[3] = 0;
         params[4] = src[9];
         params[5] = src[10];
         flags |= 16;
         delay = src[7];
         break;
      case 41:
         delay = src[7];
         flags |= 0x1000;
         break;
      case 42:
         flags |= 16;
         flags |= 512;
         params = new int[3];
         params[0] = src[4];
         params[1] = src[11];
         params[2] = src[12];
         break;
      case 43:
         params = new int[3];
         params[0] = src[8];
         params[1] = src[9]*3/2;
         params[2] = src[10];
         if(src[8] != -1) {
            queueAction(GameEngine.resolveId(src[8]));
         }
         delay = src[7];
         break;
      case 44:
         delay = src[7];
         params = new int[6];
         // Zero and negative record values both store 0.
         if(src[8] > 0) params[0] = src[8];
         else params[0] = 0;
         params[1] = src[9];
         params[2] = src[10];
         params[3] = 0;
         params[4] = src[5];
         params[5] = src[11];
         break;
      case 46:
         params = new int[8];
         params[4] = src[5];
         // Shifted into 8-bit fixed point, then scaled by 3/2: a record value of 4 gives 1024*3/2
         // = 1536.
         params[0] = (src[8]<<8)*3/2;
         params[1] = (src[9]<<8)*3/2;
         params[5] = src[11];
         params[6] = GameEngine.spriteIdsType46[src[10]];
         params[7] = src[12];
         params[3] = 30;
         break;
      case 47:
         delay = src[17];
         health = startHealth[GameEngine.difficulty];
         params = new int[1];
         params[0] = src[4];
         break;
      case 50:
         delay = src[13];
         health = startHealth[GameEngine.difficulty];
         params = new int[1];
         params[0] = src[4];
         break;
      case 51:
         delay = src[7];
         params = new int[2];
         params[0] = 0;
         params[1] = src[8];
         if(src[5] == 8) flags |= 0x80;
         if(params[1] != -1) {
            queueAction(GameEngine.resolveId(params[1]));
            initPath(GameEngine.resolveId(params[1]));
         }
         break;
      case 56:
         delay = 100;
         health = 300;
         params = new int[13];
         params[0] = src[4];
         params[1] = src[8];
         params[2] = src[9];
         params[3] = src[10];
         params[4] = src[11];
         params[5] = src[12];
         params[6] = src[13];
         params[7] = src[14];
         params[8] = src[15];
         params[9] = src[16];
         params[10] = src[17];
         params[11] = src[18];
         params[12] = src[19];
         // Same normalization as kinds 30 and 54, on slots 4, 3, 5, 6 and 7 in place of 9, 8, 10,
         // 11 and 12.
         if(params[4] == 0) params[5] = 1;
         else if(params[4] == 1) {
            if(params[3] == 0) params[3] = 3;
            params[5] = 1;
            params[6] = 1;
            params[7] = 0;
         }
         if(params[3] == 1 && params[4] == 1) params[4] = 0;
         waitTimer = params[2];
         baseValue = params[6];
         angleIndex = params[7];
         capacity = params[9];
         // The target starts at the spawn point and is shifted by slot 11 along x when slot 10 is
         // 1, or along y when it is 2.
         targetX = posX;
         targetY = posY;
         if(params[10] == 1) targetX += params[11];
         else if(params[10] == 2) targetY += params[11];
         break;
      case 58:
         params = new int[1];
         params[0] = src[7];
         // A path id of -1 leaves the actor without a queued path or the 0x200 and 0x10 bits.
         if(params[0] != -1) {
            queueAction(GameEngine.resolveId(params[0]));
            flags |= 0x200;
            flags |= 0x10;
         }
         delay = 0;
         break;
      case 60:
         delay = 1;
         params = new int[6];
         params[0] = src[7];
         params[1] = src[4];
         params[2] = src[8];
         params[4] = 0;
         if(src[5] == 9 || src[5] == 16 || src[5] == 10 || src[5] == 17) flags |= 4096;
         // Subtypes 9 and 16 use the y position as the start coordinate and the rest use x.
         // Subtype 9 with record slot 9 equal to 1 also sets params[4] to 2.
         if(src[5] != 9 && src[5] != 16) {
            params[3] = posX;
         } else {
            params[3] = posY;
            if(src[9] == 1) params[4] = 2;
         }
         params[5] = params[3];
         // scan tiles (30 pixels each) until a tile of type 12 or above is reached
         if((src[5] == 15 || src[5] == 14) && params[1] < 0) {
            int x = posX/30;
            int y = posY/30-1;
            while(GameEngine.getMapCell(x, y) < 12) {
               if(src[5] == 15) x--;
               else x++;
            }
            params[5] = x*30;
            if(src[5] == 15) params[5] += 30;
         } else if(src[5] == 9 || src[5] == 16) {
            int x = posX/30;
            int y = posY/30;
            while(GameEngine.getMapCell(x, y) < 12) {
               if(src[5] == 9) y--;
               else y++;
            }
            params[5] = y*30;
            if(src[5] == 9) params[5] += 30;
         }
         // These subtypes, and subtype 9 with slot 9 equal to 1, start with delay 0 and bit 16.
         if(src[5] == 6 || src[5] == 11 || src[5] == 13 || params[4] == 2) {
            delay = 0;
            flags |= 16;
         }
         if(src[5] >= 11 && src[5] <= 15) {
            waitTimer = params[2];
         }
         break;
      case 61:
         delay = 101;
         break;
      case 64:
         delay = 301;
         params = new int[10];
         params[0] = src[7];
         // Slot 1 is record slot 12 plus 10, while slot 5 keeps the raw value.
         params[1] = src[12]+10;
         params[2] = src[9];
         params[3] = src[10];
         params[4] = src[11];
         params[5] = src[12];
         params[6] = src[13];
         params[7] = src[14];
         params[8] = src[15];
         params[9] = src[16];
         waitTimer = params[8];
         break;
      case 66:
         delay = src[9];
         if(src[5] == 14 || src[5] == 19 || src[5] == 12) {
            params = new int[5];
            params[0] = src[8];
            params[1] = src[10];
            // Subtype 14 waits on params[0], while 19 and 12 wait on params[1]. A record slot 4 of
            // 999 also sets subState to 999.
            if(src[5] == 14) waitTimer = params[0];
            else waitTimer = params[1];
            params[4] = src[7];
            if(src[4] == 999) subState = 999;
            flags |= 0x10;
         } else if((src[5] >= 6 && src[5] <= 10) || (src[5] >= 24 && src[5] <= 28)) {
            params = new int[5];
            params[0] = src[8];
            params[1] = params[0];
            params[2] = posX;
            params[3] = posY;
         } else {
            params = new int[1];
            params[0] = src[7];
         }
         flags |= 0x200;
         break;
      case 67:
         delay = src[8];
         params = new int[2];
         // The branch is chosen from the resolved sprite id, not the record index. Id 48, and id
         // 46 with subtype 28, set bit 16. Id 46 with subtype 12 keeps record slot 4 in params[1].
         if(GameEngine.spriteIdsType67[src[7]] == 48) {
            flags |= 16;
         } else if(GameEngine.spriteIdsType67[src[7]] == 46 && src[5] == 12) {
            params[1] = src[4];
         } else if(GameEngine.spriteIdsType67[src[7]] == 46 && src[5] == 28) {
            flags |= 16;
         }
         params[0] = src[7];
         break;
      case 68:
         delay = 99;
         break;
      case 69:
         delay = 0;
         params = new int[2];
         params[0] = src[4];
         params[1] = src[7];
         subState = 0;
         break;
      case 72:
         delay = src[7];
         params = new int[5];
         params[0] = src[8];
         params[1] = (src[9]<<8)*3/2;
         params[2] = src[10];
         params[3] = src[11]*3/2;
         params[4] = src[12];
         break;
      case 74:
         flags |= 512;
         delay = src[7];
         // Only subtype 0 counts toward itemTotal, and it adds exactly one.
         if(src[5] == 0) GameEngine.itemTotal++;
         break;
      case 75:
         delay = src[7];
         break;
      case 76:
         delay = src[7];
         waitTimer = src[8];
         linkedIndex = src[9];
         params = new int[2];
         params[1] = src[4];
         break;
      case 78:
         delay = src[7];
         break;
      case 79:
         params = new int[2];
         params[0] = src[7];
         params[1] = src[8];
         // Guarded because sprite is null when spriteIds holds -1 for this kind.
         if(sprite != null) sprite.setStyle(params[0]);
         break;
      case 80:
         delay = src[7];
         break;
      default:
         // Unknown kinds are only logged. They keep default fields and still get animation and
         // bounds set below.
         MathUtil.log(new StringBuffer().append("Unknown Actor Type: ").append(kind).append(",").append(uid).toString());
         break;
      }
      // Kind 68 always starts on animation 0. Kinds 37 and 70 get no animation here, and every
      // other kind uses the subtype, read after any rewrite of src[5] above.
      if(kind == 68) {
         setAnim(0);
      } else if(kind != 37 && kind != 70) {
         setAnim(src[5]);
      }
      // Runs with the kind after the 47 and 50 remap. Only records still of kind 11 get
      // updatePhysics(true) before dropToGround.
      if(kind == 0) {
         dropToGround();
      } else if(kind == 11) {
         updatePhysics(true);
         dropToGround();
      } else if(kind == 73) {
         dropToGround();
      } else if(kind == 14 || kind == 37 || kind == 10 || kind == 42) {
         bounds = new int[4];
         hitBox = new int[4];
         frameBox = new int[4];
         bounds[0] = src[7]+posX;
         bounds[1] = src[8]+posY;
         bounds[2] = bounds[0]+src[9];
         bounds[3] = bounds[1]+src[10];
         if(kind == 37) {
            hitBox[0] = src[11]+posX;
            hitBox[1] = src[12]+posY;
            hitBox[2] = hitBox[0]+src[13];
            hitBox[3] = hitBox[1]+src[14];
         }
      } else if(kind != 5) {
         // All other kinds except 5 get their boxes from updateBounds.
         updateBounds();
      } else {
         // Kind 5 anchors its box at the position, with width and height from record slots 12 and
         // 13.
         bounds = new int[4];
         hitBox = new int[4];
         frameBox = new int[4];
         bounds[0] = posX;
         bounds[1] = posY;
         bounds[2] = bounds[0]+src[12];
         bounds[3] = bounds[1]+src[13];
      }
   }

/*
 * Holds one game object's position, velocity, animation, bounds and owner/target links, plus
 * static helpers that the game loop shares across all actors. drawRegion renders a level image: it
 * draws tiles, then background and foreground, then only those actors that overlap the requested
 * region. spawnLine and spawnRing take projectiles from GameEngine.spawnPool through
 * findMarkedActor and aim them in Q8 fixed point, fanning several shots apart by getSpreadAngle.
 * drawPlatformBar both moves the player along a sloped bar and draws that bar into the static
 * graphics field, which must be set before it is called. The touch point cache, flagMask and
 * flagArray are static, so every actor sees the same values.
 */

    /**
     * Sets actionActive, stores the scale in frameCounter and restarts GameEngine.tickCounter. In
     * mode 3 it saves the current time budget in frameLimit and then divides timeLeft by the
     * scale. For example, a scale of 2 with timeLeft 600 leaves frameLimit 600 and timeLeft 300. A
     * scale of 0 in mode 3 throws ArithmeticException.
     */
    public static void setTimeScale(int scale)
    {
        actionActive = true;
        frameCounter = scale;
        GameEngine.tickCounter = 0;
        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3)
        {
            frameLimit = GameEngine.timeLeft;
            // A pending time replaces the current budget and is then reset to 0, so it is applied
            // only once before the division.
            if (GameEngine.pendingTime != 0) { frameLimit = (GameEngine.pendingTime); GameEngine.timeLeft = (GameEngine.pendingTime); GameEngine.pendingTime = (0); }
            GameEngine.timeLeft /= scale;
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
     * GameEngine.isWithin then compares it with (x, y) using a tolerance of 105.
     */
    public static boolean isTouching(int x, int y)
    {
        if (cachedCellX == -1 || cachedCellY == -1)
            return false;
        else
            return (GameEngine.isWithin(x, y, (cachedCellX - GameEngine.cameraX), (cachedCellY - GameEngine.cameraY), 105));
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
     * This is a square test: each axis must separately be within range, and isInView must also
     * pass.
     */
    private boolean isNearPlayer(int range)
    {
        return (Math.abs(GameEngine.player.posX - posX) <= range &&
                Math.abs(GameEngine.player.posY - posY) <= range && isInView());
    }

    /**
     * The target must be on the side the player faces; a target at exactly the player's X counts
     * as neither side and gives false.
     */
    private boolean isInRangeOfPlayer(Actor target)
    {
        if(
                (!GameEngine.player.facingLeft && GameEngine.player.posX - target.posX < 0)
                ||
                (GameEngine.player.facingLeft && GameEngine.player.posX - target.posX > 0)
        )
        {
            // Kind 66 uses a horizontal reach of 210 and every other kind uses 270; the vertical
            // reach is always under 120.
            int reachX = target.kind == 66?210:270;
            if(Math.abs(GameEngine.player.posX - target.posX) < reachX && Math.abs(GameEngine.player.posY - target.posY)<120)
            {
                return true;
            }
        }

        return false;
    }

    private static void handleKeyPress(int slot)
    {
        // Acts only in mode 0 and only when this flag slot is set. The slot is cleared below, so
        // each set flag produces a single press.
        if(GameEngine.levelIndex == 0&& flagArray[slot])
        {
            switch(slot)
            {
                case 2:
                    GameEngine.keyMask = 65568;
                    break;
                case 1:
                    GameEngine.keyMask = 16388;
                    break;
                case 0:
                    GameEngine.keyMask = 65568;
                    break;
                default:
                    break;
            }

            // Bit 128 is set on the marker actor, the same bit that drawRegion uses to skip an
            // actor.
            GameEngine.markerActor.flags |= 128;

            flagArray[slot] = false;
            if(GameEngine.openDialog(10, 1, keyCodes[slot], keyCodes[slot]))
                GameEngine.triggerEvent(21);
        }
    }

    /**
     * A null actor or one whose bounds miss GameEngine.screenRect returns false. Kinds 17 and 50
     * return true whenever they are in view. Kinds 11 and 73 return true only when tryRelease
     * returns false and subState is at least 1.
     */
    public static boolean isPickup(Actor actor)
    {
        if(actor == null) return false;

        if(!Actor.rectsOverlap(actor.bounds, GameEngine.screenRect))
            return false;

        switch(actor.kind)
        {
            case 17:
                return true;
            case 11:
            case 73:
                if(!actor.tryRelease())
                    if(actor.subState >= 1)
                        return true;
                break;
            case 50:
                return true;
        }

        return false;
    }

    /**
     * The level image is created on the first call only, so later calls reuse that size even if
     * width and height differ. The tile counts round up by one, so a partly covered tile is still
     * drawn; a width of 100 gives 100 / 30 + 1 = 4 columns. Tile indices run row by row using
     * GameEngine.tilesPerRow.
     */
    public static void drawRegion(int x, int y, int width, int height, boolean mirror)
    {
        if (GameEngine.levelImage == null)
            GameEngine.levelImage = GameEngine.createLevelImage(width, height);

        GameEngine.mirror = (mirror);

        Graphics level_graphics = GameEngine.levelImage.getGraphics();

        int tileCols = width / 30 + 1;
        int tileRows = height / 30 + 1;

        int mirrorOffset = 0;
        if (0 != 0)
            mirrorOffset = -(height - 480);

        for (int row = 0; row < tileRows; row++)
        {
            for (int col = 0; col < tileCols; col++)
            {
                GameEngine.drawTile(level_graphics,
                        col * 30, row * 30 + mirrorOffset,
                        GameEngine.tilesPerRow * row + col);
            }
        }

        GameEngine.drawBackground(level_graphics, x, y, width, height, mirrorOffset);
        GameEngine.drawForeground(level_graphics, x, y, width, height, mirrorOffset);

        // Only kinds 11, 73, 35 and 79 are painted here. Actors with flag bit 128 set, or whose
        // frameBox misses the region, are skipped.
        for (int i = 0; i < GameEngine.actorCount; i++)
        {
            Actor actor = GameEngine.actors[i];
            if (actor == null || (actor.kind != 11 && actor.kind != 73 && actor.kind != 35 && actor.kind != 79) ||
                    (actor.flags & 128) != 0 || !intersectsRect(x, y, x + width, y + height, actor.frameBox))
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
     * this actor in homeX and distance, keeps this actor as owner and is added to GameEngine.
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
        GameEngine.addActor(tempActor);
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
        GameEngine.player.updateBounds();

        if(GameEngine.player.posX - posX < 0)
        {
            GameEngine.player.posX = posX - ((bounds[2] - bounds[0])>>1) - (GameEngine.player.bounds[2] - GameEngine.player.posX);
        }
        else if(GameEngine.player.posX - posX > 0)
        {
            GameEngine.player.posX = posX + ((bounds[2] - bounds[0])>>1) + (GameEngine.player.posX - GameEngine.player.bounds[0]);
        }

        if(waitTimer > 4 || alternate)
        {
            // The grab goes ahead only when the tile in this actor's column, one row above its
            // top, is 0.
            if(getTileAt(posX/30, (bounds[1]/30)-1) == 0)
            {
                setAnim(playerState);
                GameEngine.player.velX = 0;
                GameEngine.player.velY = 0;
                if(alternate)
                    GameEngine.player.setAnim(109);
                else
                    GameEngine.player.setAnim(108);
                GameEngine.player.attachTo(null);
                waitTimer = (0);
                // Snaps the player to this actor's right edge when it is on the right side and to
                // the left edge otherwise. This actor then becomes Player.carriedObject.
                GameEngine.player.posX = GameEngine.player.posX - posX >0?bounds[2]:bounds[0];
                Player.carriedObject = this;
            }
        }
    }

    /**
     * The parameters shadow the kind and state fields. Only the first GameEngine.actorCount slots
     * are scanned. This actor can match itself if its own hitBox overlaps its bounds.
     */
    private boolean hasSameTypeNearby(int kind, int state)
    {
        for (int i = 0; i < GameEngine.actorCount; i++)
        {
            if (GameEngine.actors[i] == null ||
                    GameEngine.actors[i].kind != kind ||
                    GameEngine.actors[i].state != state)
                continue;

            if (GameEngine.actors[i].hitBox != null && bounds != null)
            {
                if (rectsOverlap(bounds, GameEngine.actors[i].hitBox))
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

        if(GameEngine.player.owner != null && GameEngine.player.owner != owner)
            ownerMatch = false;
        else
            ownerMatch = true;

        boolean withinPlatform;

        if(GameEngine.player.state != 9 &&
                ((GameEngine.player.owner == owner && GameEngine.player.posX > rect[0] && GameEngine.player.posX < rect[2]) ||
                        Actor.rectsOverlap(GameEngine.player.bounds, rect)))
            withinPlatform = true;
        else
            withinPlatform = false;

        int slopeTopY = rect[1];
        int slopeBotY = rect[3]-GameEngine.cameraY;
        int startX;
        int endX;

        if(negDir)
        {
            startX = (rect[0]-GameEngine.cameraX);
            endX = (rect[2]-GameEngine.cameraX);
        }
        else
        {
            startX = (rect[2]-GameEngine.cameraX);
            endX = (rect[0]-GameEngine.cameraX);
        }

        int startY;
        int kneeX = -1;
        int kneeY = 0;

        if(withinPlatform)
        {
            int playerCenterX;  // Player X on screen, or -1 beyond the bar's ends

            if(GameEngine.player.posX >= rect[0] &&
                    GameEngine.player.posX <= rect[2])
                playerCenterX = (GameEngine.player.posX - GameEngine.cameraX);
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
                    (GameEngine.player.posX - rect[0]) * slopeFactor >> 8 :
                    (rect[2] - GameEngine.player.posX) * slopeFactor >> 8) + slopeTopY;

            // Catches the player when its top is between slopeTop - 30 and slopeTop + 45, which is
            // 210 to 285 in the example. The player's Y is then pinned to slopeTop + 15 + 97,
            // which is 352. Its velY becomes 128 * 1536 >> 8 = 768, and its velX moves it toward
            // the rect[3] end.
            if(ownerMatch &&
                    playerCenterX != -1 &&
                    GameEngine.player.bounds[1] >= slopeTop - 30 &&
                    GameEngine.player.bounds[1] <= slopeTop + 45)
            {
                GameEngine.player.owner = owner;
                slopeTop += 15;
                GameEngine.player.posY = slopeTop + 97;
                GameEngine.player.velY = (slopeFactor * 1536 >>8);

                if(negDir)
                {
                    GameEngine.player.facingLeft = (false);
                    GameEngine.player.velX = (3840);
                }
                else
                {
                    GameEngine.player.facingLeft = (true);
                    GameEngine.player.velX = (-3840);
                }

                // State 50 or a nonzero Player.cooldown lowers the player by 60 instead of
                // starting animation 164.
                if(GameEngine.player.state != 50 && Player.cooldown == 0)
                {
                    if(GameEngine.player.state != 164)
                        GameEngine.player.setAnim(164);
                }
                else
                    GameEngine.player.posY = (GameEngine.player.posY + 60);

                // While key mask 33024 is not held, mask 16388 or the direction key that matches
                // the slide launches the player off the bar. It is lifted by 60, given velX ±12288
                // and velY -3840, and computeFloorOffset decides the rest. A footTile over 20 cancels the
                // launch and calls dropToGround instead.
                if(!GameEngine.isKeyDown(33024))
                {
                    if(GameEngine.isKeyDown(16388) ||
                            negDir && GameEngine.isKeyDown(8) ||
                            !negDir && GameEngine.isKeyDown(2))
                    {
                        GameEngine.player.owner = null;
                        GameEngine.player.posY -= 60;
                        GameEngine.player.setAnim(157);

                        if(negDir)
                        {
                            GameEngine.player.velX = 12288;
                        }
                        else
                        {
                            GameEngine.player.velX = -12288;
                        }

                        GameEngine.player.velY = -3840;
                        GameEngine.player.computeFloorOffset();
                        if(GameEngine.player.footTile <= 20)
                        {
                            GameEngine.player.setAnim(157);
                        }
                        else
                        {
                            GameEngine.player.velY = 0;
                            GameEngine.player.velX = 0;
                            GameEngine.player.dropToGround();
                        }
                    }
                }
                else
                {
                    // With mask 33024 held, the player is detached and lowered by 60. A footTile of 20
                    // or less plays animation 43; otherwise the lowering is undone and dropToGround is
                    // called.
                    GameEngine.player.owner = null;
                    GameEngine.player.posY = GameEngine.player.posY + 60;
                    GameEngine.player.computeFloorOffset();
                    if(GameEngine.player.footTile <= 20)
                    {
                        GameEngine.player.setAnim(43);
                    }
                    else
                    {
                        GameEngine.player.posY -= 60;
                        GameEngine.player.dropToGround();
                    }
                }
            }
            else if(GameEngine.player.owner == owner &&
                    GameEngine.player.state == 164)
            {
                GameEngine.player.owner = null;
                GameEngine.player.setAnim(43);
                GameEngine.player.velX = 0;
                GameEngine.player.velY = 0;
            }
            // kneeX and kneeY place a bend under the player, so the bar is drawn sagging at the
            // rider. When the player is beyond the bar's ends, kneeX stays -1 and a straight bar
            // is drawn.
            startY = slopeTopY - GameEngine.cameraY;
            kneeY = slopeTop - GameEngine.cameraY;
            kneeX = playerCenterX;
        }
        else
        {
            if(ownerMatch)
            {
                // A rider in state 164 that leaves this bar is launched like a jump-off when
                // owner.params[1] is 1, and stopped otherwise. Whenever ownerMatch is true, the
                // player's owner is cleared here.
                if(GameEngine.player.owner == owner &&
                        GameEngine.player.state == 164)
                {
                    if(owner.params[1] == 1)
                    {
                        GameEngine.player.posY -= 60;
                        GameEngine.player.setAnim(157);

                        if(negDir)
                        {
                            GameEngine.player.velX = 12288;
                        }
                        else
                        {
                            GameEngine.player.velX = -12288;
                        }

                        GameEngine.player.velY = -3840;
                    }
                    else
                    {
                        GameEngine.player.setAnim(43);
                        GameEngine.player.velX = 0;
                        GameEngine.player.velY = 0;
                    }
                }
                GameEngine.player.owner = null;
            }
            startY = slopeTopY - GameEngine.cameraY;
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
     * Fires count projectiles from the centre of shooter toward the centre of aimTarget. When flag is
     * true, the aim point stored in this actor's homeX and distance by an earlier call is reused
     * instead. getSpreadAngle returns degrees, which are converted to MathUtil angle units through
     * TRIG_SCALE per 360. An empty pool slot skips that shot without firing a replacement.
     */
    private void spawnLine(Actor shooter, Actor aimTarget, int count, boolean flag)
    {
        int spread = (getSpreadAngle(count) * MathUtil.angleFull) / 360;
        for(int i = 0; i < count; ++i)
        {
            int index = findMarkedActor();
            if(index != -1)
            {
                Actor projectile = GameEngine.spawnPool[index];

                int bounds[] = shooter.bounds;
                // Adding the two edges and shifting left by 7 gives the centre in Q8; bounds {10,
                // 20, 30, 40} give X 40 << 7 = 5120, which is 20 << 8.
                projectile.dragStartX = bounds[0] + bounds[2] << 7;
                projectile.launchY = bounds[1] + bounds[3] << 7;
                if(!flag)
                {
                    int targetBounds[] = aimTarget.bounds;
                    projectile.homeX = targetBounds[0] + targetBounds[2] << 7;
                    projectile.distance = targetBounds[1] + targetBounds[3] << 7;
                    homeX = (projectile.homeX);
                    distance = (projectile.distance);
                }
                else
                {
                    projectile.homeX = homeX;
                    projectile.distance = distance;
                }
                int dX = projectile.homeX - projectile.dragStartX;
                int dY = projectile.distance - projectile.launchY;
                int length = GameEngine.distance(dX, dY);
                if(count > 1)
                {
                    int baseAngle = MathUtil.atan2(dX, dY);
                    // Odd i turn one way and even i the other. With an odd count, i 0 stays on the
                    // base line: count 3 at 45 degrees gives 0, +45 and -45. With an even count,
                    // the first pair sits at half the spread: count 4 at 35 degrees gives -17.5,
                    // +17.5, -70 and +70.
                    if(i > 0 || count % 2 == 0)
                    {
                        if(i % 2 == 1)
                        {
                            int sway = count % 2 == 0 && i == 1?
                                    ((i % 2 + i / 2) * spread) / 2 :
                                    (i % 2 + i / 2) * spread;
                            // Rotates the aim point around the launch point while keeping the
                            // original length; the >> 8 removes the Q8 scale of sinFixed. The sine
                            // of (TRIG_PERIOD - angle) supplies the Y component.
                            projectile.homeX = projectile.dragStartX + (MathUtil.sin(baseAngle + sway) * length >> 8);
                            projectile.distance = projectile.launchY + (MathUtil.sin(MathUtil.angleQuarter - (baseAngle + sway)) * length >> 8);
                        }
                        else if(i % 2 == 0)
                        {
                            int stagger = count % 2 == 0?
                                    (i == 0 ? ((i / 2 + 1) * spread) / 2 : (i / 2 + 1) * spread) :
                                    (i / 2) * spread;
                            projectile.homeX = projectile.dragStartX + (MathUtil.sin(baseAngle - stagger) * length >> 8);
                            projectile.distance = projectile.launchY + (MathUtil.sin(MathUtil.angleQuarter - (baseAngle - stagger)) * length >> 8);
                        }
                    }
                    dX = projectile.homeX - projectile.dragStartX;
                    dY = projectile.distance - projectile.launchY;
                    length = GameEngine.distance(dX, dY);
                }
                // Scales the direction to a fixed speed of 2048, or 3072 when shooter is kind 25.
                // Gravity is added to velY unless aimTarget is kind 56. A zero length leaves the
                // pooled actor's old velocities in place.
                if(length != 0)
                {
                    int speed = 2048;
                    if(shooter.kind == 25)
                        speed = 3072;
                    projectile.velX = dX * speed / length;
                    if(aimTarget.kind == 56)
                    {
                        projectile.velY = dY * speed / length;
                    }
                    else
                    {
                        projectile.velY = GameEngine.gravity + (dY * speed / length);
                    }
                }
                projectile.facingLeft = projectile.homeX < projectile.dragStartX;
                if(projectile.facingLeft)
                    projectile.flags |= 1;
                else
                    projectile.flags &= -2;
                projectile.fixedX = projectile.dragStartX;
                projectile.fixedY = projectile.launchY;
                projectile.posX = projectile.dragStartX >> 8;
                projectile.posY = projectile.launchY >> 8;
                // Clears flag bits 128 and 32 and sets bit 16, so a pooled actor that was hidden
                // or used before becomes active again.
                projectile.flags &= -129;
                projectile.flags &= -33;
                projectile.flags|= 16;
                if(shooter.kind == 25)
                    projectile.setAnim(22);
                else
                    projectile.setDirectionFrame(0,
                            getDirection(projectile.dragStartX, projectile.launchY, projectile.homeX, projectile.distance));
                projectile.updateBounds();
                if(shooter.kind == 25)
                {
                    projectile.angle = 3;
                }
                else
                {
                    projectile.angle = 0;
                }
                projectile.owner = null;
                projectile.owner = shooter;
                projectile.target = aimTarget;
                // The spawner's capacity becomes the shot's waitTimer. Only the first shot plays
                // the sound, so a volley makes one sound.
                projectile.waitTimer = (capacity);
                if(i == 0)
                    GameEngine.playSound(16);
            }
        }

    }

    /**
     * Works like spawnLine but fires from this actor. Kinds 54, 30 and 56 launch from the centre
     * of hitBox and all others from bounds.
     */
    private void spawnRing(int count, boolean flag)
    {
        int spread = (getSpreadAngle(count) * MathUtil.angleFull) / 360;
        for (int i = 0; i < count; i++)
        {
            int index = findMarkedActor();
            if (index != -1)
            {
                Actor actor = GameEngine.spawnPool[index];
                if(kind == 54|| kind == 30|| kind == 56)
                {
                    actor.dragStartX = hitBox[0] + hitBox[2] << 7;
                    actor.launchY = hitBox[1] + hitBox[3] << 7;
                }
                else
                {
                    actor.dragStartX = bounds[0] + bounds[2] << 7;
                    actor.launchY = bounds[1] + bounds[3] << 7;
                }
                if (!flag)
                {
                    // Kinds other than 54, 30, 56 and 64 aim 25600 in Q8, which is 100 pixels, to
                    // the right at the same height. Those four kinds aim at aimNode's position, or
                    // at the player's centre when aimNode is null.
                    if (kind != 54 && kind != 30 && kind != 56 && kind != 64)
                    {
                        actor.homeX = (actor.dragStartX + (25600));
                        actor.distance = (actor.launchY);
                    }
                    else if (aimNode != null)
                    {
                        actor.homeX = aimNode.posX << 8;
                        actor.distance = aimNode.posY << 8;
                    }
                    else
                    {
                        actor.homeX = GameEngine.player.bounds[0] + (GameEngine.player.bounds[2]) << 7;
                        actor.distance = GameEngine.player.bounds[1] + (GameEngine.player.bounds[3]) << 7;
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
                int offsetY = actor.distance - actor.launchY;
                // This local shadows the distance field. From here on, distance means the shot's
                // length; the field was already set above.
                int distance = GameEngine.distance(offsetX, offsetY);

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
                            int sinVal = MathUtil.sin(angle);
                            int cosVal = MathUtil.sin(MathUtil.angleQuarter - angle);
                            actor.homeX = (actor.dragStartX + (sinVal * distance >> 8));
                            actor.distance = (actor.launchY + (cosVal * distance >> 8));
                        }
                        else if (i % 2 == 0)
                        {
                            int angle = count % 2 == 0?
                                    (i == 0 ? baseAngle - ((i / 2 + 1) * spread / 2) : baseAngle - (i / 2 + 1) * spread):
                                    baseAngle - i / 2 * spread;
                            int sinVal = MathUtil.sin(angle);
                            int cosVal = MathUtil.sin(MathUtil.angleQuarter - angle);
                            actor.homeX = (actor.dragStartX + (sinVal * distance >> 8));
                            actor.distance = (actor.launchY + (cosVal * distance >> 8));
                        }
                    }
                    offsetX = actor.homeX - actor.dragStartX;
                    offsetY = actor.distance - actor.launchY;
                    distance = GameEngine.distance(offsetX, offsetY);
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
                    actor.velY = (offsetY * speed / distance + GameEngine.gravity);
                }
                actor.facingLeft = (actor.homeX < actor.dragStartX);

                if (actor.facingLeft)
                    actor.flags |= 1;
                else
                    actor.flags &= -2;
                actor.fixedX = (actor.dragStartX);
                actor.fixedY = (actor.launchY);
                actor.posX = (actor.dragStartX >> 8);
                actor.posY = (actor.launchY >> 8);
                actor.flags &= -129;
                actor.flags &= -33;
                actor.flags |= 16;
                int direction = getDirection(actor.dragStartX,
                        actor.launchY, actor.homeX, actor.distance);
                // Kinds 54 and 30 take their direction mode and the shot's motion mode (angle, as
                // updateProjectile reads it) from params[8] and params[9], kind 56 from params[3]
                // and params[4]. Other kinds use direction mode 0 and motion mode -1.
                if(kind == 54|| kind == 30)
                    actor.setDirectionFrame(params[8], direction);
                else if(kind == 56)
                    actor.setDirectionFrame(params[3], direction);
                else
                    actor.setDirectionFrame(0, direction);
                actor.updateBounds();
                if(kind == 54|| kind == 30)
                    actor.angle = (params[9]);
                else if(kind == 56)
                    actor.angle = (params[4]);
                else
                    actor.angle = (-1);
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
                        GameEngine.playSound(16);
                    else
                        GameEngine.playSound(27);
                }
            }
        }
    }

    /**
     * Edges that touch count as overlapping. Either array null or zero-size returns false, and a
     * short array throws inside the try and returns false.
     */
    public static boolean rectsOverlap(int a[], int b[])
    {
        if(a == null) return false;
        if(b == null) return false;
        try
        {	if(a[0] > b[2])
            return false;
        if(a[2] < b[0])
            return false;
        if(a[1] > b[3])
            return false;
        if(a[3] < b[1])
            return false;
        if( a[0] == a[2] && a[1] == a[3] )
            return false;
        if( b[0] == b[2] && b[1] == b[3] )
            return false;
        return true;
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

/*
 * Holds the state of one game object (position, velocity, acceleration, animation state and phase,
 * per-kind params, bounds and hitBox rectangles) and runs per-kind behaviour routines that switch
 * on state. Positions are pixels, and velocities are 8.8 fixed point, added as velX >> 8.
 * Rectangles are four ints: left, top, right, bottom. Most routines read and change
 * GameEngine.player directly, scan GameEngine.actors up to actorCount for overlaps, and end an
 * actor's life through GameEngine.removeActor. Static fields (the caches, lastWaypointAction, tempActor,
 * scratchRect) are shared by every actor, so their contents only hold within one call.
 */

	/**
	 * Edges are inclusive, so inner {10,10,20,20} in outer {0,0,20,30} gives true. Any exception,
	 * such as a null or short array, gives false.
	 */
	public static boolean rectContains(final int[] inner,
			final int[] outer) {
		try {
			return inner[0] >= outer[0] && inner[1] >= outer[1]
					&& inner[2] <= outer[2] && inner[3] <= outer[3];
		} catch (Exception e) {
		}
		return false;
	}

	public static void clearCaches() {
		sparkleGrowth = sparkleStartRadius = sparkleEndRadius = null;

		sparkleTimer = 0;
	}

	private void updatePlayerInteraction(final int currentState) {
		// A block linked through params[0] under currentState 10 is held in place below instead of being
		// given a falling speed.
		final boolean hasLink = currentState == 10 && params[0] != -1;
		updatePhysics(true);
		if (GameEngine.player.state == 50) {
			GameEngine.player.attachTo(null);
			velX = 0;
		} else if ((flags & 0x80) != 0) {
			GameEngine.removeActor(this);
		} else {
			velX = 0;
			// The player can only interact with the block when within 90 px horizontally and not
			// already riding this block.
			if (GameEngine.player.carriedObject != this
					&& Math.abs(GameEngine.player.posX - posX) < 90) {
				if (Math.abs(GameEngine.player.posY - posY) < 45) {
					resolvePlayerCollision();
				}

				// Since y grows downward, posY below the block's vertical midpoint means the
				// player stands beside it at floor level, within 30 px of its origin.
				if (GameEngine.player.isBehind(this)
						&& GameEngine.player.posY > (bounds[1] + bounds[3]) >> 1
						&& Math.abs(GameEngine.player.posY - posY) < 30) {
					if (GameEngine.player.state == 77) {
						attachPlayer(currentState, currentState);
					} else if (Player.isGroundedAction(GameEngine.player.state)
							&& (rectsOverlap(GameEngine.player.bounds, bounds) || GameEngine.player.anchor == this)) {

						GameEngine.player.velY = GameEngine.player.velX = 0;

						// This snaps the player flush to the side they stand on. Example: block
						// posX 100 with bounds 80..120 (half width 20), and player right extent 8
						// gives 100-20-8 = 72, so the player's right edge lands at 80. Equal posX
						// leaves the position unchanged.
						if (GameEngine.player.posX - posX < 0) {
							GameEngine.player.posX = posX
									- (bounds[2] - bounds[0] >> 1)
									- (GameEngine.player.bounds[2] - GameEngine.player.posX);
						} else if (GameEngine.player.posX - posX > 0) {
							GameEngine.player.posX = posX
									+ (bounds[2] - bounds[0] >> 1)
									+ (GameEngine.player.posX - GameEngine.player.bounds[0]);
						}
						attachPlayer(currentState, currentState);
					}
				} else if (GameEngine.player.carriedObject == null
						&& GameEngine.player.posY < (bounds[1] + bounds[3]) >> 1
						&& containsPoint(GameEngine.player.posX,
								GameEngine.player.posY, bounds)
						&& (GameEngine.player.state != 20 || GameEngine.player.phase > 1)) {
					if (Player.isAirborneAction(GameEngine.player.state)
							|| GameEngine.player.state == 34) {
						// An airborne player at or past a side edge is pushed out only while
						// moving toward the block. Example: block width 40 at 100 and player width
						// 16 gives 100-8-20 = 72.
						if ((GameEngine.player.posX <= bounds[0] || GameEngine.player.posX >= bounds[2])) {
							if (GameEngine.player.posX <= posX
									&& GameEngine.player.velX > 0) {
								GameEngine.player.posX = posX
										- (GameEngine.player.bounds[2] - GameEngine.player.bounds[0]) / 2
										- (bounds[2] - bounds[0]) / 2;
								GameEngine.player.velX = GameEngine.player.accelX = 0;
							} else if (GameEngine.player.posX > posX
									&& GameEngine.player.velX < 0) {
								GameEngine.player.posX = posX
										+ (GameEngine.player.bounds[2] - GameEngine.player.bounds[0]) / 2
										+ (bounds[2] - bounds[0]) / 2;
								GameEngine.player.velX = GameEngine.player.accelX = 0;
							}

							GameEngine.player.drop(3840);
						} else {
							// The player lands on top, one pixel below the top edge, with all
							// motion stopped, and the block is recorded as carriedObject.
							GameEngine.player.carriedObject = this;
							GameEngine.player.setAnim(5);

							GameEngine.player.posY = bounds[1] + 1;

							GameEngine.player.velX = GameEngine.player.velY = 0;
							GameEngine.player.accelY = 0;
							// Holding or pressing key 16388, key 2 while facing left, or key 8
							// while facing right switches the landing to animation 22.
							if (GameEngine.isKeyDown(16388)
									|| GameEngine.isKeyPressed(16388)
									|| (GameEngine.player.facingLeft && (GameEngine
											.isKeyDown(2) || GameEngine
											.isKeyPressed(2)))
									|| (!GameEngine.player.facingLeft && (GameEngine
											.isKeyDown(8) || GameEngine
											.isKeyPressed(8)))) {
								GameEngine.player.setAnim(22);
							}
						}
					} else if (GameEngine.player.state == 62) {
						GameEngine.player.drop(3840);
					} else if (GameEngine.player.state == 63) {
						// State 63 moves the player 15 px along their facing and turns them
						// around.
						GameEngine.player.posX += GameEngine.player.facingLeft ? -15
								: 15;
						GameEngine.player.facingLeft = !GameEngine.player.facingLeft;
						GameEngine.player.setAnim(0);
					}
				}
			} else if (GameEngine.player.carriedObject == this
					&& (GameEngine.player.state < 107 || GameEngine.player.state > 109)
					&& GameEngine.player.state != 209
					&& !rectsOverlap(GameEngine.player.bounds, bounds)) {

				GameEngine.player.carriedObject = null;
			}
			// A block with no platform and no link falls at 1024 << 2 = 4096, which is 16 px per
			// tick in 8.8.
			if (!isOnHazardTile() && owner2 == null && !hasLink) {
				velX = 0;

				velY = 1024 << 2;
			}
			if (isOnHazardTile() || hasLink) {
				(this).isFlipped = true;

				(this).velY = (this).accelX = 0;
			}
			// For currentState 6, touching a kind-44 actor in state 0 switches to animation 7 and ends
			// the whole update at once.
			for (int j = 0; j < GameEngine.actorCount; j++) {
				if (GameEngine.actors[j] != null
						&& GameEngine.actors[j].kind == 44
						&& GameEngine.actors[j].state == 0
						&& rectsOverlap(GameEngine.actors[j].hitBox, bounds) && currentState == 6) {
					setAnim(7);
					return;
				}
				// Kind 66 works as a platform: a block whose origin lies inside it snaps to its
				// top and then moves by its velocity each tick, until their rectangles stop
				// overlapping.
				if (GameEngine.actors[j] != null
						&& GameEngine.actors[j].kind == 66) {

					if (GameEngine.actors[j].bounds != null
							&& containsPoint(posX, posY,
									GameEngine.actors[j].bounds)
							&& owner2 != GameEngine.actors[j]) {
						owner2 = GameEngine.actors[j];
						posY = GameEngine.actors[j].bounds[1] + 1;

						velX = velY = 0;
					}
					if (owner2 == GameEngine.actors[j]
							&& !rectsOverlap(bounds,
									GameEngine.actors[j].bounds)) {
						owner2 = null;
					}

					if (owner2 == GameEngine.actors[j]) {
						posX += GameEngine.actors[j].velX >> 8;
						posY += GameEngine.actors[j].velY >> 8;

					}
				} else if (GameEngine.actors[j] != null
						&& GameEngine.actors[j].kind == 11
						&& GameEngine.actors[j].bounds != null
						&& rectsOverlap(bounds, GameEngine.actors[j].bounds)
						&& (GameEngine.actors[j].state == 3
								|| GameEngine.actors[j].state == 4
								|| GameEngine.actors[j].state == 23 || GameEngine.actors[j].state == 22)) {
					GameEngine.actors[j].setAnim(2);
					GameEngine.actors[j].subState = 0;
					if (GameEngine.actors[j].posX > posX) {
						GameEngine.actors[j].posX = bounds[2]
								+ (GameEngine.actors[j].bounds[2] - GameEngine.actors[j].bounds[0])
								/ 2 + 2;
					} else {
						GameEngine.actors[j].posX = bounds[0]
								- (GameEngine.actors[j].bounds[2] - GameEngine.actors[j].bounds[0])
								/ 2 - 2;
					}
					GameEngine.actors[j].velX = GameEngine.actors[j].velY = 0;
					continue;

				}
			}
		}
	}

	private void setVelocityTowards(int srcX, int srcY, int dstX, int dstY,
			final int speed) {
		// Scales the delta by speed/dist with truncating integer division. If GameEngine.distance
		// returns the length, delta (30,40) at speed 256 gives (153,204). Zero distance keeps the
		// old velocity.
		int deltaX = dstX - srcX;
		int deltaY = dstY - srcY;
		final int dist = GameEngine.distance(deltaX, deltaY);
		if (dist > 0) {
			velX = deltaX * speed / dist;
			velY = deltaY * speed / dist;
		}
	}

	private boolean setWaypointActionIfChanged(final int next) {
		boolean changed = false;
		// Returns true only when the shared value actually changes; repeating the same value gives
		// false.
		if (lastWaypointAction != next) {

			lastWaypointAction = next;
			changed = true;
		}
		return changed;
	}

	// Draws a chain of frames starting at the fixed point and stepping along swingAngle.
	private void draw(final Graphics g) {
		int camX = 0;
		int camY = 0;
		final int x = (fixedX >> 8) + camX - GameEngine.cameraX;
		final int y = (fixedY >> 8) + camY - GameEngine.cameraY;

		final int deg = swingAngle;

		// The spacing between frames is 18 px in 8.8. Each step is that spacing scaled by MathUtil.sin
		// of angleBase minus the whole-degree angle, and by MathUtil.sin of the angle, shifted down 8.
		final int frameDist = 18 << 8;
		int frameCount = params[1];
		// params[1] is the frame count, and one less than it is the number drawn in the loop. When
		// angle equals 4, rank - 1 is used instead.
		frameCount--;

		final int centerX = x << 8;
		final int centerY = y << 8;

		int stepX = frameDist * MathUtil.sin(MathUtil.angleQuarter - (deg >> 8)) >> 8;
		int stepY = frameDist * MathUtil.sin(deg >> 8) >> 8;

		if (angle == 4) {
			frameCount = rank - 1;

		}

		final int total = frameCount;
		int posX = centerX;
		// The first chained frame sits one spacing straight below the anchor. With params[1] = 3
		// the chain draws the anchor, two loop frames and one end frame. Only the anchor frame
		// uses flags.
		int posY = centerY + frameDist;
		sprite.paintFrame(g, params[7], x, y, flags, 0, 0);
		int i = 1;
		while (i <= total) {
			sprite.paintFrame(g, params[7], posX >> 8, posY >> 8, 0, 0, 0);
			i++;
			posY += stepY;
			posX += stepX;

		}
		sprite.paintFrame(g, params[7], posX >> 8, posY >> 8, 0, 0, 0);
	}

	private void updateByStage() {
		// State 3 only blocks the player. State 4 freezes and sets animations on overlapping
		// actors. State 6 falls and bounces off walls.
		switch (state) {
		case 3:

			resolvePlayerCollision();
			break;
		case 4:

			accelY = accelX = velY = velX = 0;
			for (int i = 0; i < GameEngine.actorCount; i++) {

				final int k = GameEngine.actors[i].kind;
				// Only these kinds react to a state-4 actor's bounds. Each matching actor is
				// switched to a fixed animation by kind, and kind 11 is skipped while riding a
				// kind-51 owner2.
				if (k == 0 || k == 11 || k == 51 || k == 41 || k == 4) {

					if (GameEngine.actors[i].bounds != null
							&& bounds != null
							&& rectsOverlap(GameEngine.actors[i].bounds,
									bounds)) {

						switch (k) {
						case 41:
							break;
						case 15:
							if (state == 6) {
								GameEngine.actors[i].setAnim(7);
							}
							break;

						case 0:
							GameEngine.actors[i].setAnim(9);
							break;
						case 11:
							if (GameEngine.actors[i].owner2 == null
									|| GameEngine.actors[i].owner2.kind != 51) {
								GameEngine.actors[i].setAnim(0);
							}
							break;
						case 51:
							GameEngine.actors[i].setAnim(2);
							break;
						}
					}

				}
			}

			// Camera focus goes back to the player two frames before the animation ends, so the
			// view moves before removal.
			if (phase == sprite.getFrameCount(state) - 2) {

				GameEngine.focusActor = GameEngine.player;
			}
			if (isLastFrame()) {
				GameEngine.removeActor(this);
			}

			break;
		case 6:

			// Gravity of 2304 runs until velY reaches 3840, where the speed is clamped and the
			// acceleration stopped. Hitting either side reverses horizontal motion, and facing
			// follows the direction.
			accelY = 2304;
			if (velY >= 3840) {

				velY = 3840;
				accelY = 0;
			}
			isFlipped = true;
			updatePhysics(true);

			if (blockedLeft || blockedRight) {
				velX = -velX;
			}
			facingLeft = velX < 0;
			updateGroundState();
			break;
		}
	}

	private void drawLinks() {
		switch (state) {
		case 9:

			if (params[4] != -1) {
				// Each line is drawn twice, dark and then one pixel to the right in a lighter
				// colour, in screen coordinates (world minus camera).
				graphics.setColor(0x44444444);

				MathUtil.drawLine(graphics,
						params[4] - GameEngine.cameraX, params[5]
								- GameEngine.cameraY, params[4]
								- GameEngine.cameraX, params[7]
								- GameEngine.cameraY);

				graphics.setColor(0x88888888);

				MathUtil.drawLine(graphics,
						1 + params[4] - GameEngine.cameraX, params[5]
								- GameEngine.cameraY, 1 + params[4]
								- GameEngine.cameraX, params[7] - GameEngine.cameraY);
				break;
			}
			// without a stored line, falls through to the link drawing
		case 10:

			if (params[0] != -1) {
				Actor linked = GameEngine.findActor(params[0]);

				if (linked != null && linked.kind != 14) {
					// Setting linked.owner builds the back-reference chain that the cutting loop
					// below walks upward.
					linked.owner = this;
					final int[] oldCoords = new int[4];

					// The line runs from the linked actor's bottom centre to this actor's bottom
					// centre (state 9) or top centre (state 10).
					oldCoords[0] = (linked.bounds[0] + linked.bounds[2] >> 1)
							- GameEngine.cameraX;
					oldCoords[2] = (bounds[0] + bounds[2] >> 1)
							- GameEngine.cameraX;

					oldCoords[1] = linked.bounds[3] - GameEngine.cameraY;
					if (state == 9) {
						oldCoords[3] = bounds[3] - GameEngine.cameraY;
					} else {
						oldCoords[3] = bounds[1] - GameEngine.cameraY;
					}

					graphics.setColor(0x44444444);
					MathUtil.drawLine(graphics, oldCoords[0], oldCoords[1],
							oldCoords[2], oldCoords[3]);

					graphics.setColor(0x88888888);
					MathUtil.drawLine(graphics, oldCoords[0] + 1, oldCoords[1],
							oldCoords[2] + 1, oldCoords[3]);

					// Converts back to world coordinates and orders the corners, so that [0] <=
					// [2] and [1] <= [3].
					oldCoords[0] = oldCoords[0] + GameEngine.cameraX;
					oldCoords[2] = oldCoords[2] + GameEngine.cameraX;
					oldCoords[1] = oldCoords[1] + GameEngine.cameraY;
					oldCoords[3] = oldCoords[3] + GameEngine.cameraY;
					int tmp;
					if (oldCoords[0] > oldCoords[2]) {
						tmp = oldCoords[0];
						oldCoords[0] = oldCoords[2];
						oldCoords[2] = tmp;
					}
					if (oldCoords[1] > oldCoords[3]) {
						tmp = oldCoords[1];
						oldCoords[1] = oldCoords[3];
						oldCoords[3] = tmp;
					}

					// Builds a 30 x 30 box around the linked actor's position as the area the
					// player must touch.
					scratchRect[0] = linked.posX - 15;
					scratchRect[2] = linked.posX + 15;
					scratchRect[1] = linked.posY - 15;
					scratchRect[3] = linked.posY + 15;

					// The player's hitBox touching that box, outside states 22, 23 and 233, cuts
					// the chain. The loop climbs owners to the first one in state 10, stores that
					// segment in world coordinates in linked.params[4..7] for the state-9 drawing,
					// and clears the owner's link. A kind-14 actor two links below is flagged 0x80
					// and removed.
					if (params[0] != -1 && GameEngine.player.state != 233
							&& GameEngine.player.state != 22
							&& GameEngine.player.state != 23 && rectsOverlap(GameEngine.player.hitBox, scratchRect)) {

						while (linked.owner.params[0] != -1) {
							if (linked.owner.state == 10) {
								MathUtil.log("act=" + linked.uid + "," + linked.owner.uid + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										+ uid);

								oldCoords[0] = linked.bounds[0] + linked.bounds[2] >> 1;
								oldCoords[2] = linked.owner.bounds[0]
										+ linked.owner.bounds[2] >> 1;

								oldCoords[1] = linked.bounds[3];
								oldCoords[3] = linked.owner.bounds[1];

								linked.params[4] = oldCoords[0];
								linked.params[6] = oldCoords[2];
								linked.params[5] = oldCoords[1];
								linked.params[7] = oldCoords[3];

								linked.owner.params[0] = -1;
								if (linked.params[0] != -1) {
									Actor s = GameEngine
											.findActor(GameEngine
													.findActor(linked.params[0]).params[0]);
									if (s != null && s.kind == 14) {
										s.flags |= 0x80;
										GameEngine.removeActor(s);
									}
								}

								break;
							}
							linked = linked.owner;
						}
					}
					break;
				}
			}

			break;
		}

	}

	private void updateGroundState() {

		// While this actor moves and the player, or an actor of kind 51, 11, 41 or 15, passes
		// isTargetInRange, state 6 switches to animation 4.
		if (isTargetInRange(GameEngine.player)
				&& (velX != 0 || velY != 0)) {
			if (state == 6) {
				setAnim(4);
			}
		} else {

			for (int i = 0; i < GameEngine.actorCount; i++) {
				if (GameEngine.actors[i] == null
						|| (GameEngine.actors[i].kind != 51
								&& GameEngine.actors[i].kind != 11
								&& GameEngine.actors[i].kind != 41 && GameEngine.actors[i].kind != 15)
						|| !isTargetInRange(GameEngine.actors[i])
						|| ((velX == 0 && velY == 0))) {
					continue;
				}
				if (state == 6) {
					setAnim(4);
				}
				break;
			}
		}
	}

	private void updateBehavior() {
		switch (state) {
		case 7:
		case 5:

			// An airborne player touching the bounds moves states 5 and 7 on to 6 and 8 with sound
			// 14. On the ground the actor is highlighted inside warnRect (except for player states
			// 37 and 38), releases the held slot otherwise, and blocks the player.
			if (Player.isAirborneAction(GameEngine.player.state)) {
				if (rectsOverlap(GameEngine.player.bounds, bounds)) {
					setAnim(state + 1);
					GameEngine.playSfx(14);
					break;
				}
			} else {
				if (GameEngine.player.state != 38
						&& GameEngine.player.state != 37
						&& rectsOverlap(bounds, GameEngine.warnRect)) {
					GameEngine.setHeld(this, 5, bounds);
					GameEngine.showPrompt(posX, posY - 127, uid);
				} else {
					if (GameEngine.heldActor != null
							&& GameEngine.heldActor.uid == uid) {
						GameEngine.clearHeld();
						GameEngine.hidePrompt(uid);
					}
				}

				resolvePlayerCollision();
			}
			if (rectsOverlap(GameEngine.player.hitBox, bounds)) {
				setAnim(state + 1);
				GameEngine.playSfx(14);
			}
			break;
		case 6:
		case 8:
			// At the last frame the actor emits barHeight sparks, flushing sound 5 after each one,
			// and then removes itself. Example: barHeight 4 gives one spark, then spin = 360/3 =
			// 120 and three more. The inner check keeps the divisor above zero.
			if (isLastFrame()) {
				if (barHeight > 0) {
					int angle = spawnSpark(-1);
					{
						barHeight--;
						GameEngine.playSound(5);
						GameEngine.flushSound();
						if (barHeight > 0) {
							int spin = 360 / barHeight;
							while (barHeight > 0) {
								angle += spin;
								spawnSpark(angle);
								GameEngine.playSound(5);
								GameEngine.flushSound();
								barHeight--;
							}
						}
					}
				}
				if (GameEngine.heldActor != null
						&& GameEngine.heldActor.uid == uid) {
					GameEngine.clearHeld();
				}

				GameEngine.removeActor(this);
			}
			break;
		case 30:

			// Either hitBox contact or player state 295 with the body or carried object
			// overlapping sets state 29.
			if (rectsOverlap(GameEngine.player.hitBox, bounds)) {

				setAnim(29);
			}
			if (GameEngine.player.state == 295 && (rectsOverlap(GameEngine.player.bounds, bounds) || (GameEngine.player.carriedObject != null && rectsOverlap(GameEngine.player.carriedObject.bounds, bounds)))) {
				setAnim(29);
			}
			break;
		case 29:
			// State 29 acts on everything overlapping its hitBox: it sends event 4 to the player,
			// sets state 29 on kind-4 actors in state 30, and changes health or animation for the
			// other listed kinds.
			if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
				GameEngine.player.handleEvent(4, 0, 0, this);
			}

			for (int i = 0; i < GameEngine.actorCount; i++) {
				if (GameEngine.actors[i] != null
						&& (GameEngine.actors[i].kind == 4
								|| GameEngine.actors[i].kind == 11
								|| GameEngine.actors[i].kind == 17
								|| GameEngine.actors[i].kind == 73
								|| GameEngine.actors[i].kind == 15
								|| GameEngine.actors[i].kind == 23 || GameEngine.actors[i].kind == 29)
						&& rectsOverlap(GameEngine.actors[i].bounds, hitBox)) {

					if (GameEngine.actors[i].kind == 4) {
						if (GameEngine.actors[i].state == 30) {
							GameEngine.actors[i].setAnim(29);
						}
					}
					if (GameEngine.actors[i].kind == 29) {
						if (GameEngine.actors[i].state != 20) {
							GameEngine.actors[i].health -= 50;
							GameEngine.actors[i].setAnim(20);
						}
					}
					if (GameEngine.actors[i].kind == 11
							|| GameEngine.actors[i].kind == 17
							|| GameEngine.actors[i].kind == 73
							|| GameEngine.actors[i].kind == 23) {

						if (GameEngine.actors[i].health > 0) {

							// Health falls by twice startHealth[difficulty] each tick while it
							// is positive, so it can end below zero.
							GameEngine.actors[i].health -= startHealth[GameEngine.difficulty] << 1;
						}
					} else if (GameEngine.actors[i].kind == 15) {
						if (GameEngine.actors[i].state == 6) {
							GameEngine.actors[i].setAnim(7);
							GameEngine.actors[i].params[3] = 1;
						}
					}
				}
			}
			// Sound 12 plays only on the first tick of phase 6.
			if (phase == 6 && frameTick == 0) {
				GameEngine.playSfx(12);
			}
			if (isLastFrame()) {
				GameEngine.removeActor(this);
			}
			break;
		case 33:
			handled = true;
			switch (subState) {
			case 1:

				// Once the actor has moved past the far edge of screenRect in its direction of
				// travel, it goes to subState 2. There -0x11 clears bit 0x10, and 0x20 and 0x80
				// are set.
				if ((velX > 0 && bounds[0] > GameEngine.screenRect[2])
						|| (velX < 0 && bounds[2] < GameEngine.screenRect[0])) {
					subState = 2;
					flags &= -0x11;
					flags |= 0x20;

					flags |= 0x80;
				}
				break;
			default:
			}

			// Within 30 px of the player, a new actor is spawned into tempActor with downward
			// motion and kept as owner. This allows one at a time until that owner reaches state
			// 36.
			if (Math.abs(GameEngine.player.posX - posX) <= 30
					&& (owner == null || owner.state == 36)) {

				createSprite(24, 51, 35, 200);
				accelX = 0;
				tempActor.velX = 0;
				tempActor.velY = 768;
				tempActor.accelY = 1536;
				tempActor.updateBounds();
				owner = tempActor;
				GameEngine.addActor(tempActor);
			}
			break;
		}

	}

	private void updateZoneEffects() {

		// Player states 9 and 50 suspend the zone entirely, leaving bonus values and focus as they
		// are.
		if (GameEngine.player.state == 9 || GameEngine.player.state == 50) {

			return;
		}
		if (GameEngine.focusActor == this) {

			// The focused zone resets all four zone limits each tick, so they stay set only while
			// the conditions below still hold.
			GameEngine.zoneLeft = GameEngine.zoneRight = GameEngine.zoneTop = GameEngine.zoneBottom = 0;
		}
		// params[3] == 1 needs only overlap with the player; other values need the player's bounds
		// fully inside. Leaving the zone drops focus.
		if (params[3] == 1) {
			if (!rectsOverlap(GameEngine.player.bounds, bounds)) {

				if (GameEngine.focusActor == this) {
					GameEngine.clearFocus();
				}
				return;
			}
		} else {
			if (!rectContains(GameEngine.player.bounds, bounds)) {

				if (GameEngine.focusActor == this) {
					GameEngine.clearFocus();
				}
				return;
			}
		}

		if (params[2] != -1) {
			final Actor target = GameEngine.findActor(params[2]);

			// params[1] picks a condition on the target whose uid is params[2]. Modes 0 to 2 skip
			// this tick, while modes 3 to 5 remove the zone for good when the target is gone,
			// defeated, or has the given 0x20 state.
			switch (params[1]) {
			case 0:
				if ((target != null && !isDefeated(target) && target.isLastFrame())
						|| (target != null && target.kind != 73 && target.kind != 17
								&& target.kind != 11 && target.kind != 29)) {
					return;
				}
				break;

			case 1:
				if (target == null || (target.flags & 0x20) != 0) {
					return;
				}
				break;

			case 2:
				if (target == null || (target.flags & 0x20) == 0) {
					return;
				}
				break;

			case 3:
				if (target == null || isDefeated(target)) {
					GameEngine.clearFocus();
					GameEngine.removeActor(this);
					return;
				}
				break;

			case 4:
				if (target != null && (target.flags & 0x20) == 0) {
					GameEngine.clearFocus();
					GameEngine.removeActor(this);
					return;
				}
				break;

			case 5:
				if (target != null && (target.flags & 0x20) != 0) {
					GameEngine.clearFocus();
					GameEngine.removeActor(this);
					return;
				}
				break;
			}
		}

		// Focus is taken only when none is set, or when it is held by a different zone that is not
		// in overlap mode, and it always needs full containment. A focus that is no kind-37 zone
		// (the player or a carried object the camera follows) counts as none.
		if (GameEngine.focusActor == null || GameEngine.focusActor.kind != 37
				|| (GameEngine.focusActor != this && GameEngine.focusActor.params[3] != 1)) {
			if (rectContains(GameEngine.player.bounds, bounds)) {
				GameEngine.setFocus(this);
			}
		}

		// The bits of params[0] are not in order: 0x1 copies hitBox[0] to zoneLeft, 0x4 copies
		// hitBox[1] to zoneTop, 0x2 copies hitBox[2] to zoneRight, and 0x8 copies hitBox[3] to zoneBottom.
		if ((params[0] & 0x1) != 0 && rectsOverlap(bounds, GameEngine.screenRect)) {
			GameEngine.zoneLeft = hitBox[0];
		}
		if ((params[0] & 0x4) != 0 && rectsOverlap(bounds, GameEngine.screenRect)) {
			GameEngine.zoneTop = hitBox[1];
		}
		if ((params[0] & 0x2) != 0 && rectsOverlap(bounds, GameEngine.screenRect)) {
			GameEngine.zoneRight = hitBox[2];
		}
		if ((params[0] & 0x8) != 0 && rectsOverlap(bounds, GameEngine.screenRect)) {
			GameEngine.zoneBottom = hitBox[3];
		}
	}

	private void updateTriggers() {
		switch (state) {
		// Player overlap moves state 5 to 6 and state 3 to 7, and both are removed after their
		// last frame.
		case 5:
			if (rectsOverlap(GameEngine.player.bounds, bounds)) {
				setAnim(6);
			}
			break;
		case 3:
			if (rectsOverlap(GameEngine.player.bounds, bounds)) {
				setAnim(7);
			}
			break;
		case 6:
		case 7:
			if (isLastFrame()) {
				GameEngine.removeActor(this);
			}
			break;
		}
	}

	private void pickUp() {
		// angle holds an id passed through GameEngine.resolveId, and -1 turns pickup off.
		// params[0] 0 triggers on contact, and 1 also needs key 65568 pressed.
		if (rectsOverlap(GameEngine.player.bounds, bounds) && angle != -1
				&& (params[0] == 0 || (params[0] == 1 && GameEngine.isKeyPressed(65568)))) {
			// Bit 1 of the player's flags is made to match facingLeft.
			if (GameEngine.player.facingLeft) {
				GameEngine.player.flags |= 1;
			} else {
				GameEngine.player.flags &= -2;
			}
			// Any trigger still playing is ended and removed first, so only one currentActor runs
			// at a time.
			if (GameEngine.currentActor != null
					&& GameEngine.currentActor.isPlaying()) {
				GameEngine.currentActor.endState(GameEngine.currentActor.attachedId);
				GameEngine.removeActor(GameEngine.currentActor);
				GameEngine.currentActor = null;
			}
			GameEngine.currentActor = this;
			queueAction(GameEngine.resolveId(angle));
			initPath(GameEngine.resolveId(angle));
			flags |= 0x10;
		}
	}

	private void updateLinkedPosition() {
		// angle is read here as the uid of another actor. Once that actor has scriptFlags[5] set and
		// params[3] resolves, it receives the action and this actor removes itself.
		Actor other = GameEngine.findActor(angle);
		if (other != null && GameEngine.resolveId(params[3]) != -1 && other.scriptFlags != null && other.scriptFlags[5]) {
			other.queueAction(GameEngine.resolveId(params[3]));
			other.initPath(GameEngine.resolveId(params[3]));
			GameEngine.removeActor(this);
		}
	}

/*
 * Per-actor behaviour for world objects that react to the player: a state-driven update that runs
 * touch triggers, scripted links to other actors and hit handling, plus helpers for contact
 * ranges, push-out collision, ledge scanning and damage. Nearly every method reads the shared
 * GameEngine.player and tests its state, bounds or hitBox against this actor's bounds with
 * rectsOverlap. The static fields are shared by every actor, so what one actor sets during its
 * update is seen by the others in the same frame. The params array serves as a parameter block:
 * slot 0 picks a variant, 1 a link mode, 2 a target actor id, 3 a node, and 9 to 18 hold bounds
 * and offsets.
 */

   /**
    * Runs once per update and dispatches on state: 3 is a timed touch trigger, 4 moves the game to
    * stage 15 on touch, 8 is a scripted actor whose link mode decides whether its script advances,
    * 9 with mode 16 ends the focused actor's state on touch, and 10 moves the game to stage 12 on
    * every call.
    */
   private void updateAi() {
      stateSwitch:
      switch(this.state) {
         case 3:
            // While an action runs, the actor counts down; at zero it ends the shared turn, sets
            // bit 32 of flags (the flag that link modes 2, 5, 12, 15 and 19 wait on) and leaves
            // the world.
            if (actionActive) {
               --this.waitTimer;
               if (this.waitTimer <= 0) {
                  resetTurnState();
                  this.flags |= 32;
                  GameEngine.removeActor(this);
               }
            } else if (rectsOverlap(GameEngine.player.bounds, this.bounds)) {
               // Touching restarts the countdown at angleIndex * capacity, e.g. 4 * 30 gives
               // 120 updates.
               setTimeScale(this.capacity);
               if (frameCounter <= 0) {
                  frameCounter = 1;
               }

               this.waitTimer = this.angleIndex * this.capacity;
            }
            break;
         case 4:
            // Player state 50 or a dead player never sets the stage, even while overlapping.
            if (GameEngine.player.state != 50 && !GameEngine.player.isDead() && rectsOverlap(GameEngine.player.bounds, this.bounds)) {
               GameEngine.changeState(15);
            }
            break;
         case 8:
            // A target id of -1 skips all link logic, so the actor just runs its script below.
            if (this.params[2] != -1) {
               // findActor may return null, and each mode tests the result before reading it.
               Actor target = GameEngine.findActor(this.params[2]);
               // A plain "break" goes on to the script update below, "break stateSwitch" skips it
               switch(this.params[1]) {
                  case 0:
                     if (target != null && !isDefeated(target) && target.isLastFrame()
                           || target != null && target.kind != 73 && target.kind != 17 && target.kind != 11 && target.kind != 29) {
                        break stateSwitch;
                     }
                     break;
                  case 1:
                     // Modes 1 and 2 hold the script until the target's flags has bit 16 or bit
                     // 32 set.
                     if (target != null && (target.flags & 16) != 0) {
                        break;
                     }
                     break stateSwitch;
                  case 2:
                     if (target != null && (target.flags & 32) != 0) {
                        break;
                     }
                     break stateSwitch;
                  case 3:
                     // Modes 3 to 5 act only once this actor's script has stopped; they may call
                     // pickUp, then skip the script update entirely.
                     if (!this.isPlaying()) {
                        if (target != null && target.kind != 73 && target.kind != 17 && target.kind != 11 && target.kind != 29
                              && target.kind != 27 || target != null && (target == null || !isDefeated(target) || !target.isLastFrame())) {
                           break stateSwitch;
                        }
                        this.pickUp();
                        break stateSwitch;
                     }
                     break;
                  case 4:
                     if (!this.isPlaying()) {
                        if (target != null && (target.flags & 16) != 0) {
                           this.pickUp();
                        }
                        break stateSwitch;
                     }
                     break;
                  case 5:
                     if (!this.isPlaying()) {
                        if (target != null && (target.flags & 32) != 0) {
                           this.pickUp();
                        }
                        break stateSwitch;
                     }
                     break;
                  case 10:
                     // Mode 10 lets the script run while the target exists and is not on the last
                     // frame of being defeated.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame())) {
                        break;
                     }
                     break stateSwitch;
                  case 11:
                     // Modes 11 and 12 are the inverse of 1 and 2: the script runs only until the
                     // target's flag bit appears.
                     if (target != null && (target.flags & 16) != 0) {
                        break stateSwitch;
                     }
                     break;
                  case 12:
                     if (target != null && (target.flags & 32) != 0) {
                        break stateSwitch;
                     }
                     break;
                  case 13:
                     // Modes 13 to 15 end this actor's state through attachedId while it is playing,
                     // once the target condition holds; in every case the code then goes on to the
                     // script update.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame()) || !this.isPlaying()) {
                        break;
                     }
                     this.endState(this.attachedId);
                     break;
                  case 14:
                     if (target != null && (target.flags & 16) != 0 && this.isPlaying()) {
                        this.endState(this.attachedId);
                     }
                     break;
                  case 15:
                     if (target != null && (target.flags & 32) != 0 && this.isPlaying()) {
                        this.endState(this.attachedId);
                     }
                     break;
                  case 17:
                     // Modes 17 to 19 move the actor with updateLinkedPosition, which also needs
                     // both angle and params[3] set, and never run the script afterwards.
                     if (target != null && (target == null || !isDefeated(target) || !target.isLastFrame()) || this.angle == -1 || this.params[3] == -1) {
                        break stateSwitch;
                     }
                     this.updateLinkedPosition();
                     break stateSwitch;
                  case 18:
                     if (target != null && (target.flags & 16) != 0 && this.angle != -1 && this.params[3] != -1) {
                        this.updateLinkedPosition();
                     }
                     break stateSwitch;
                  case 19:
                     if (target != null && (target.flags & 32) != 0 && this.angle != -1 && this.params[3] != -1) {
                        this.updateLinkedPosition();
                     }
                     break stateSwitch;
                  default:
                     break;
               }
            }

            // A stopped script gets pickUp first, so the playing check below sees any animation
            // pickUp starts.
            if (!this.isPlaying()) {
               this.pickUp();
            }

            if (this.isPlaying()) {
               this.updateScript();
            }
            break;
         case 9:
            switch(this.params[1]) {
               // Touch only ends the target's state when the target is GameEngine.currentActor and is playing.
               case 16:
                  if (rectsOverlap(GameEngine.player.bounds, this.bounds) && this.params[2] != -1) {
                     Actor target = GameEngine.findActor(this.params[2]);
                     if (target != null && target == GameEngine.currentActor && target.isPlaying()) {
                        target.endState(target.attachedId);
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
         case 10:
            GameEngine.changeState(12);
            break;
         default:
            break;
      }

   }

   /**
    * Ends the shared action: clears actionActive and GameEngine.tickCounter, and on tile-type-3 levels
    * moves the time value. A nonzero pendingTime replaces frameLimit, a nonzero frameLimit is copied
    * to timeLeft, then frameLimit is zeroed; e.g. pendingTime 0 and frameLimit 90 leave
    * timeLeft 90 and frameLimit 0.
    */
   public static void resetTurnState() {
      actionActive = false;
      GameEngine.tickCounter = 0;
      if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
         if (GameEngine.pendingTime != 0) {
            frameLimit = GameEngine.pendingTime;
         }

         if (frameLimit != 0) {
            GameEngine.timeLeft = frameLimit;
         }

         frameLimit = 0;
      }

   }

   /**
    * Per-update upkeep for animation-driven actors: marks the player's rope target with bit 64 on
    * its last frame, raises flags or removes transient (id -1) sprite-69 actors, and in state 4
    * lets the actor hit the player.
    */
   private void updateInteraction() {
      if (GameEngine.player.ropeTarget == this && this.isLastFrame()) {
         this.flags |= 64;
      }

      if (this.sprite == GameEngine.loadSprite(69)) {
         if (this.state != 2 && this.state != 6 && this.state != 8) {
            if (this.isLastFrame() && this.uid == -1) {
               GameEngine.removeActor(this);
            }
         } else if (this.isLastFrame() && this.uid == -1) {
            this.flags |= 32;
            this.flags |= 64;
         }
      } else {
         if (this.state == 4) {
            // Bounds are refreshed first so the overlap test uses this frame's position rather
            // than a stale box.
            this.updateBounds();
            if (rectsOverlap(this.bounds, GameEngine.player.bounds) && GameEngine.player.state != 317) {
               // Sends event 4 with this actor as source; player state 317 suppresses it.
               GameEngine.player.handleEvent(4, 0, 0, this);
            }
         }

         if (this.isLastFrame() && this.uid == -1) {
            GameEngine.removeActor(this);
         }
      }

   }

   /**
    * Keeps the player from walking through this actor, or lets a kind-15 actor catch an airborne
    * player. The nested guards skip all handling for state 139, for kind 11 while the player is
    * in state 6, while carrying a kind-43 object, and for states 18, 131 and 146 unless the
    * player is in state 12 (and behind the actor for 131 and 146).
    */
   private void resolvePlayerCollision() {
      if (this.state != 139 && (GameEngine.player.state != 6 || this.kind != 11)) {
         if (GameEngine.player.carriedObject == null || GameEngine.player.carriedObject.kind != 43) {
            if (this.state != 18 || GameEngine.player.state == 12) {
               if (this.state != 131 && this.state != 146 || GameEngine.player.state == 12 && GameEngine.player.isBehind(this)) {
                  int[] box = this.bounds;
                  if (rectsOverlap(GameEngine.player.bounds, box)) {
                     if (GameEngine.player.carriedObject == null) {
                        // Kind 15 in state 6 or 8 catches a player in an airborne action: motion
                        // stops, animation 209 plays and the player becomes attached to it as
                        // carriedObject.
                        if (this.kind == 15 && (this.state == 6 || this.state == 8) && GameEngine.player.isAirborneAction(GameEngine.player.state)) {
                           GameEngine.player.velX = 0;
                           GameEngine.player.velY = 0;
                           GameEngine.player.setAnim(209);
                           GameEngine.player.attachTo(null);
                           this.waitTimer = 0;
                           // The player lands on the box edge on their own side: right edge [2] if
                           // they were right of the actor, else left edge [0], one unit below the
                           // top.
                           GameEngine.player.posX = GameEngine.player.posX - this.posX > 0 ? this.bounds[2] : this.bounds[0];
                           GameEngine.player.posY = this.bounds[1] + 1;
                           // With carriedObject set, the next call bails out at the carriedObject
                           // test until it is cleared.
                           GameEngine.player.carriedObject = this;
                           return;
                        }

                        if (GameEngine.player.state <= 43) {
                           if (GameEngine.player.posX <= this.posX && GameEngine.player.velX >= 0 && !GameEngine.player.facingBlocked()) {
                              // The player's centre is set the sum of both half-widths away: with
                              // player width 20, box width 40 and actor at 300, the player ends at
                              // 300 - 10 - 20 = 270.
                              GameEngine.player.posX = this.posX - (GameEngine.player.bounds[2] - GameEngine.player.bounds[0]) / 2 - (box[2] - box[0]) / 2;
                              GameEngine.player.velX = GameEngine.player.accelX = 0;
                              GameEngine.player.velX = -1;
                           } else if (GameEngine.player.posX > this.posX && GameEngine.player.velX <= 0 && !GameEngine.player.facingBlocked()) {
                              GameEngine.player.posX = (box[2] - box[0]) / 2 + (this.posX + (GameEngine.player.bounds[2] - GameEngine.player.bounds[0]) / 2);
                              GameEngine.player.velX = GameEngine.player.accelX = 0;
                              GameEngine.player.velX = 1;
                           }

                           // One physics step runs with the small push velocity set just above,
                           // then velX is cleared so no drift remains.
                           GameEngine.player.updatePhysics(true);
                           GameEngine.player.velX = 0;
                        }
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Scans outward from both sides of the box, 30 units (one tile) per step for up to four steps,
    * storing both tile types in cornerTypeA and cornerTypeB. Returns true when the left side
    * reaches a type below 10 first, false when the right does or neither does; at the same step
    * the left side wins.
    */
   private boolean scanLedges() {
      // Java's % keeps the sign, so +510 keeps the row positive: top 1100 gives 80 + 510 = 590,
      // tile row 19; top -20 gives 490.
      int row = this.bounds[1] % 510 + 510;

      for (int step = 1; step < 5; step++) {
         int leftX = this.bounds[0] - step * 30;
         int rightX = this.bounds[2] + step * 30;
         this.cornerTypeA = getTileAt(leftX / 30, row / 30);
         this.cornerTypeB = getTileAt(rightX / 30, row / 30);
         if (this.cornerTypeA < 10) {
            return true;
         }

         if (this.cornerTypeB < 10) {
            return false;
         }
      }

      return false;
   }

   /**
    * Returns a contact code: 0 for none, 6 when the player's body or hitBox overlaps, and for a
    * player in front and within the vertical band 4, 7, 3 or 1 by distance. Example: dx -80, dy
    * 10, actor facing left, subState not 6: distY 10 is within 15 but distX 80 is over 55, so it
    * falls to the 100 test and returns 3.
    */
   private int classifyContact() {
      if (this.tryRelease() || GameEngine.player.isDead() || GameEngine.player.state == 268 || GameEngine.player.state == 267 || GameEngine.player.state == 291) {
         return 0;
      } else {
         int dx = GameEngine.player.posX - this.posX;
         int dy = GameEngine.player.posY - this.posY;
         if ((GameEngine.player.subState & 8) != 0) {
            return 0;
         } else {
            int distX;
            if (!rectsOverlap(GameEngine.player.bounds, this.bounds) && !rectsOverlap(GameEngine.player.hitBox, this.bounds)) {
               // params[11] and [12] are the top and bottom from updateHitboxes; the player must
               // overlap that band and be on the side the actor faces, with facingLeft needing dx
               // <= 0.
               if (this.params[12] <= GameEngine.player.bounds[1] || this.params[11] >= GameEngine.player.bounds[3] || this.facingLeft != dx <= 0) {
                  return 0;
               } else {
                  distX = dx < 0 ? -dx : dx;
                  int distY = dy < 0 ? -dy : dy;
                  if (distY <= 15) {
                     if (distX <= 55) {
                        return 4;
                     }

                     if (this.subState == 6) {
                        return 7;
                     }
                  }

                  if (distX <= 100) {
                     return 3;
                  } else {
                     return distX <= 240 ? 1 : 0;
                  }
               }
            } else {
               // A player carrying a kind-15 object is ignored when more than 15 units off
               // vertically.
               if (GameEngine.player.carriedObject != null && GameEngine.player.carriedObject.kind == 15 && Math.abs(dy) > 15) {
                  return 0;
               } else {
                  // Bit 256 of the player's subState is turned into bit 16; -257 clears only bit
                  // 256.
                  if ((GameEngine.player.subState & 256) != 0) {
                     GameEngine.player.subState &= -257;
                     GameEngine.player.subState |= 16;
                  }

                  return 6;
               }
            }
         }
      }
   }

   /**
    * Derives world bounds from offsets 15 and 16 and sizes 17 and 18: slot 9 left, 10 right, 11
    * top, 12 bottom. E.g. posX 200, offset -20, width 40 gives 180 to 220. It must run after
    * movement, before classifyContact reads slots 11 and 12.
    */
   private void updateHitboxes() {
      this.params[9] = this.posX + this.params[15];
      this.params[11] = this.posY + this.params[16];
      this.params[10] = this.posX + this.params[15] + this.params[17];
      this.params[12] = this.posY + this.params[16] + this.params[18];
   }

   /**
    * In player state 38, true when the player's posY exceeds this actor's by less than 60 and
    * posX is within 30; in state 203, true on hitBox overlap; false otherwise.
    */
   private boolean isPlayerAbove() {
      if (GameEngine.player.state == 38) {
         if (GameEngine.player.posY > this.posY && Math.abs(GameEngine.player.posY - this.posY) < 60 && Math.abs(GameEngine.player.posX - this.posX) < 30) {
            return true;
         }
      } else if (GameEngine.player.state == 203 && rectsOverlap(GameEngine.player.hitBox, this.bounds)) {
         return true;
      }

      return false;
   }

   /**
    * Stops the actor and, unless atEdgeBehind or wallAheadBelow holds, moves it to just beyond
    * the player's hitBox on the side the player faces, keeping its own box offset. If the new
    * spot's tile type is 20 or 0 the move is undone and the actor is pushed with velX ±2560 and an
    * opposing accelX of half that.
    */
   private void bounceOffBoundary() {
      this.velX = 0;
      this.accelX = 0;
      if (!this.atEdgeBehind() && !this.wallAheadBelow()) {
         if (!GameEngine.player.facingLeft) {
            if (this.posX >= GameEngine.player.posX) {
               int previousX = this.posX;
               // Puts the box's left edge on the hitBox's right edge: hitBox right 400 with posX
               // 10 past the box left gives posX 410.
               this.posX = GameEngine.player.hitBox[2] + (this.posX - this.bounds[0]);
               if (this.getTileAt(this.posX / 30, this.posY / 30) == 20 || this.getTileAt(this.posX / 30, this.posY / 30) == 0) {
                  this.posX = previousX;
                  this.velX = 2560;
                  this.accelX = -1280;
               }
            }
         } else if (GameEngine.player.facingLeft && this.posX <= GameEngine.player.posX) {
            int previousX = this.posX;
            this.posX = GameEngine.player.hitBox[0] - (this.bounds[2] - this.posX);
            if (this.getTileAt(this.posX / 30, this.posY / 30) == 20 || this.getTileAt(this.posX / 30, this.posY / 30) == 0) {
               this.posX = previousX;
               this.velX = -2560;
               this.accelX = 1280;
            }
         }
      }

   }

   /**
    * Player states 216 and 217 are never ignored. Otherwise a kind-11 variant-2 actor ignores
    * the player outside states 11, 12 and 6, or during player states 68 and 69; kind 73 ignores
    * only during 69; any other sprite never does.
    */
   private boolean isPlayerIgnored() {
      if (GameEngine.player.state != 216 && GameEngine.player.state != 217) {
         return this.kind == 11 && this.params[0] == 2 ? this.state != 11 && this.state != 12 && this.state != 6 || GameEngine.player.state == 68 || GameEngine.player.state == 69 : this.kind == 73 ? GameEngine.player.state == 69 : false;
      } else {
         return false;
      }
   }

   /**
    * Always returns false; its work is side effects. An attack whose hitBox has width and overlaps
    * this actor forces player animation 8 once, sets bit 128 on GameEngine.markerActor, and gives kind 11
    * or 73 a 16-tick timer with a stagger animation.
    */
   private boolean triggerAlertOnHit() {
      if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2] && rectsOverlap(this.bounds, GameEngine.player.hitBox) && GameEngine.player.isAttackState()) {
         if (GameEngine.player.state != 8) {
            GameEngine.player.setAnim(8);
            GameEngine.markerActor.flags |= 128;
         }

         switch(this.kind) {
            case 11:
               if (this.state != 17) {
                  this.waitTimer = 16;
                  this.setAnim(17);
               }
               break;
            case 73:
               if (this.state != 17) {
                  this.waitTimer = 16;
                  this.setAnim(167);
               }
               break;
            default:
               break;
         }
      }

      return false;
   }

   private boolean canInteract() {
      return false;
   }

   /**
    * Applies the player's hit to this actor and returns true when the hit sent it into the
    * knockdown action 85 or actOnTarget reports true. Damage comes from the difficulty tables by
    * player state: 183, 184, 216 and 217 use specialHitDamage, kind 73 during 286 or 287 uses
    * toughSpecialDamage, kind 11 variant 2 and other kind-73 hits use toughHitDamage, and other actors
    * use hitDamage.
    */
   private boolean takePlayerHit() {
      if (this.tryRelease()) {
         return false;
      } else {
         // Kind 11 variant 2 takes activeSprite unless the holder is in state 18; other actors
         // need an attack state and nearness first, and the first one met during player state 67
         // with the claim free takes it and sets alerted.
         if (this.kind != 11 || this.params[0] != 2) {
            if (!GameEngine.player.isAttackState()) {
               return false;
            }

            if (!this.isNearPlayer()) {
               return false;
            }

            if (!alerted && (activeSprite == null || activeSprite == this) && GameEngine.player.state == 67) {
               if (activeSprite == null) {
                  activeSprite = this;
               }

               alerted = true;
            }
         } else {
            if (activeSprite != this && (activeSprite == null || activeSprite != null && activeSprite.state != 18)) {
               activeSprite = this;
            }

            if (!GameEngine.player.isAttackState()) {
               return false;
            }
         }

         // A hitBox whose left equals its right has no width and counts as no attack.
         if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2] && rectsOverlap(this.bounds, GameEngine.player.hitBox)) {
            this.faceTarget();
            if (GameEngine.player.state != 183 && GameEngine.player.state != 184 && GameEngine.player.state != 216 && GameEngine.player.state != 217) {
               if (this.kind == 11 && this.params[0] == 2) {
                  this.health -= toughHitDamage[GameEngine.difficulty];
               } else if (this.kind == 73) {
                  if (GameEngine.player.state != 286 && GameEngine.player.state != 287) {
                     this.health -= toughHitDamage[GameEngine.difficulty];
                  } else {
                     this.health -= toughSpecialDamage[GameEngine.difficulty];
                  }
               } else {
                  if (GameEngine.player.state == 67) {
                     this.faceTarget();
                  }

                  // Kind 11 variant 0 at exactly half its startHealth health staggers instead
                  // of taking damage on every third such hit (halfHealthHits 3, 6 and so on); the
                  // count is static, so it is shared by all actors.
                  if (this.kind == 11 && this.params[0] == 0 && this.health == startHealth[GameEngine.difficulty] / 2) {
                     ++halfHealthHits;
                     if (halfHealthHits % 3 == 0) {
                        if (GameEngine.player.state != 8) {
                           GameEngine.player.setAnim(8);
                           GameEngine.markerActor.flags |= 128;
                        }

                        if (this.state != 17) {
                           this.waitTimer = 16;
                           this.setAnim(17);
                           this.bounceOffBoundary();
                        }

                        return false;
                     }
                  }

                  this.health -= hitDamage[GameEngine.difficulty];
               }
            } else {
               this.health -= specialHitDamage[GameEngine.difficulty];
               // Player states 216 and 217 against kind 11 zero its health and throw it opposite
               // its facing with velX ±5120 and an opposing accelX of ∓2560.
               if (this.kind == 11 && (GameEngine.player.state == 216 || GameEngine.player.state == 217)) {
                  if (GameEngine.player.state == 216 || GameEngine.player.state == 217) {
                     this.health = 0;
                     if (this.facingLeft) {
                        this.velX = 5120;
                        this.accelX = -2560;
                     } else {
                        this.velX = -5120;
                        this.accelX = 2560;
                     }
                  }

                  // The state-85 check keeps the effects, sound and push from repeating on later
                  // hits.
                  if (this.state != 85) {
                     spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                     if (GameEngine.hasBlood) {
                        spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                     }

                     this.triggerAction(85, 157, -1, -1);
                     if (this.kind == 11 && this.params[0] == 0) {
                        this.health = 30;
                     }

                     this.bounceOffBoundary();
                     GameEngine.playSound(13);
                  }

                  return true;
               }
            }

            // Variant-0 kind 11 with health at or below one normal hit is knocked down here,
            // whichever attack landed.
            if (this.kind == 11 && this.params[0] == 0 && this.health <= hitDamage[GameEngine.difficulty] && this.state != 85) {
               spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
               if (GameEngine.hasBlood) {
                  spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
               }

               this.triggerAction(85, 157, -1, -1);
               this.bounceOffBoundary();
               GameEngine.playSound(13);
               return true;
            } else {
               return this.actOnTarget();
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Offers and performs a finishing move when the player is close; returns true only when a
    * follow-up animation was chosen. Sprites 47 and 50 change animation but leave nextAnim at -1,
    * so for them it returns false.
    */
   private boolean tryAttackPlayer() {
      boolean result;
      if (GameEngine.player.isDead()) {
         result = false;
      } else if (this.isSpecialItem()) {
         result = false;
      } else if (GameEngine.player.state != 297 && this.state != 175) {
         // These player states, or bonusFlag, release this actor's child and remove it by id.
         if (GameEngine.player.state == 268 || GameEngine.player.state == 267 || GameEngine.player.state == 271 || GameEngine.player.state == 270 || GameEngine.player.state == 291 || bonusFlag) {
            this.releaseChild();
            GameEngine.hidePrompt(this.uid);
            result = false;
         } else if (this.kind == 11 && this.params[8] == 999) {
            result = false;
         } else {
            int dx = GameEngine.player.posX - this.posX;
            // The gap is measured from the bottom of the player's box within 8 units; in player
            // state 38 it is measured from the top, within 30.
            int dy = GameEngine.player.bounds[3] - this.posY;
            int reachY = 8;
            if (GameEngine.player.state == 38) {
               dy = GameEngine.player.bounds[1] - this.posY;
               reachY = 30;
            }

            int distX = dx < 0 ? -dx : dx;

            if (dy < 0) {
               dy = -dy;
            }

            if ((GameEngine.player.subState & 8) != 0 && bonusFlag) {
               result = false;
            } else if (GameEngine.player.state == 284) {
               result = false;
            } else {
               int nextAnim = -1;
               // The child is released unless the player is behind this actor and this actor is
               // not behind the player.
               if (!GameEngine.player.isBehind(this) || this.isBehind(GameEngine.player)) {
                  this.releaseChild();
               }

               if (distX < 120 && dy < reachY && GameEngine.player.state != 203 && GameEngine.player.state != 204 && GameEngine.player.state != 310 && GameEngine.player.state != 311) {
                  if ((GameEngine.player.isBehind(this) && !this.isBehind(GameEngine.player) || GameEngine.player.state == 38) && this.animSpeed == 0 && GameEngine.player.state != 49
                        && GameEngine.player.state != 283 && GameEngine.player.state != 357 && GameEngine.player.state != 360) {
                     // The prompt is placed 127 units above the actor under its id and removed by
                     // that id once the input mask 65568 is seen.
                     GameEngine.showPrompt(this.posX, this.posY - 127, this.uid);
                     if (GameEngine.isKeyPressed(65568)) {
                        GameEngine.hidePrompt(this.uid);
                        this.releaseChild();
                        this.attachment = null;
                        if (GameEngine.player.state == 38) {
                           if (GameEngine.player.posX - this.posX > 0) {
                              GameEngine.player.facingLeft = true;
                           } else if (GameEngine.player.posX - this.posX < 0) {
                              GameEngine.player.facingLeft = false;
                           }

                           this.facingLeft = GameEngine.player.facingLeft;
                        }

                        this.playAttackBurst();
                        // Distances from 61 to 119, or player state 38, send event 49 and those
                        // under 60 send 283, each targeting 30 units past the actor on the side
                        // away from the player; at exactly 60 no event is sent but nextAnim is
                        // still 21.
                        if (distX < 120 && distX > 60 || GameEngine.player.state == 38) {
                           GameEngine.player.handleEvent(6, 49, dx < 0 ? this.posX + 30 : this.posX - 30, this);
                           nextAnim = 21;
                        } else if (distX < 60) {
                           GameEngine.player.handleEvent(6, 283, dx < 0 ? this.posX + 30 : this.posX - 30, this);
                           nextAnim = 21;
                        } else {
                           nextAnim = 21;
                        }
                     }
                  }
               } else if (GameEngine.player.state != 203 && GameEngine.player.state != 89 && GameEngine.player.state != 271 && GameEngine.player.state != 297) {
                  this.releaseChild();
               }

               // Kind 11 at animSpeed 6 in state 24, while the player is in state 89, takes a
               // different finisher with the prompt 172 units up.
               if (this.kind == 11 && this.animSpeed == 6 && GameEngine.player.state == 89 && this.state == 24) {
                  GameEngine.showPrompt(this.posX, this.posY - 172, this.uid);
                  if (GameEngine.isKeyPressed(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     GameEngine.helper.setAnim(55);
                     GameEngine.helper.flags &= -65;
                     GameEngine.player.releaseAttachment();
                     nextAnim = 20;
                     this.playAttackBurst();
                     GameEngine.player.handleEvent(6, 90, this.posX, this);
                     // params[14] of 6 sets pendingDirection 1 and 7 sets 2; other values leave
                     // it unchanged.
                     if (this.kind == 11 && (this.params[14] == 6 || this.params[14] == 7)) {
                        if (this.params[14] == 6) {
                           GameEngine.player.pendingDirection = 1;
                        } else if (this.params[14] == 7) {
                           GameEngine.player.pendingDirection = 2;
                        }
                     }
                  }
               }

               if (this.kind == 47 && GameEngine.player.state == 89 && this.state == 80) {
                  GameEngine.showPrompt(this.posX, this.posY - 172, this.uid);
                  if (GameEngine.isKeyPressed(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     this.setAnim(94);
                     GameEngine.helper.setAnim(55);
                     GameEngine.helper.flags &= -65;
                     GameEngine.player.releaseAttachment();
                     GameEngine.player.handleEvent(6, 90, this.posX, this);
                     // The player's pendingDirection is copied straight from this actor's variant
                     // slot.
                     GameEngine.player.pendingDirection = this.params[0];
                  }
               }

               if (this.kind == 50 && GameEngine.player.state == 89 && this.state == 119) {
                  GameEngine.showPrompt(this.posX, this.posY - 172, this.uid);
                  if (GameEngine.isKeyPressed(65568)) {
                     this.subState = 2;
                     this.health = 0;
                     this.setAnim(130);
                     GameEngine.helper.setAnim(55);
                     GameEngine.helper.flags &= -65;
                     GameEngine.player.releaseAttachment();
                     GameEngine.player.handleEvent(6, 90, this.posX, this);
                     GameEngine.player.pendingDirection = this.params[0];
                  }
               }

               if (nextAnim == -1) {
                  result = false;
               } else {
                  this.velX = 0;
                  // Kind 11 plays nextAnim, kind 17 plays animation 68 with sound 13, and
                  // other sprites are only stopped.
                  if (this.kind == 11) {
                     this.setAnim(nextAnim);
                  } else if (this.kind == 17) {
                     this.setAnim(68);
                     GameEngine.playSound(13);
                  }

                  result = true;
               }
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True whenever a boss is active; otherwise the actor tracks a player it can attack who is not
    * already near it and is not in state 284 or 285.
    */
   private boolean shouldTrackPlayer() {
      if (isBossActive()) {
         return true;
      } else {
         return this.canAttack(GameEngine.player) && !this.isWallBetween(GameEngine.player) && GameEngine.player.state != 284 && GameEngine.player.state != 285;
      }
   }

/*
 * Holds per-actor data alongside a large set of shared static game state, with code that resets
 * that state and draws an actor's speech bubble. resetState walks through fields of this class,
 * GameEngine, Player and Entity and returns them to start values, so one call prepares everything
 * for a fresh run. drawLabelBox uses the static graphics target with the actor's position, facing
 * and caption to draw a rounded box with a pointer tail, which drawShadowedLine paints.
 * isSpecialItem classifies the actor by its state number.
 */

	/**
	 * Most fields go to null, false, zero or -1, but a few start elsewhere: followEnabled true,
	 * gameMode and frameCounter 1, npcSpeed 150, and every flagArray entry true.
	 */
	public static void resetState() {
		followEnabled = true;
		gameMode = 1;
		dashUnlocked = false;
		ghostActor = null;
		GameEngine.watcher = null;
		actionActive = false;
		frameCounter = 1;
		isFullscreen = false;
		bossMoveDone = false;
		rageActive = false;
		healthTarget = 0;
		GameEngine.triggers = null;
		Player.bridgeObject = null;
		Player.carriedObject = null;
		Player.pickupTarget = null;
		Player.ladderObject = null;
		Player.hookTarget = null;
		Player.grabTarget = null;
		Player.platformTarget = null;
		Player.pendingSpeed = 0;
		Player.pendingVelY = 0;
		Player.comboCount = 0;
		Player.isClimbing = false;
		Player.isSwinging = false;
		Player.isSliding = false;
		GameEngine.pendingEvent = null;
		Player.ropeAttached = false;
		Player.ropeNode = null;
		GameEngine.eventTimer = 0;
		GameEngine.activeObjects = null;
		GameEngine.staticObjects = null;
		GameEngine.pendingObjects = null;
		GameEngine.objectsLoaded = false;
		GameEngine.enemyList = null;
		GameEngine.enemyData = null;
		GameEngine.enemyPaths = null;
		controlled = false;
		grabbing = null;
		lastKey2 = 0;
		labelText = null;
		Player.targetLane = -1;
		moveArmed = false;
		tempActor = null;
		Player.playerStats = null;
		grabber = null;
		ropeAnchor = null;
		grabbedUnit = null;
		pendingCount = 0;
		bonusFlag = false;
		GameEngine.player = null;
		GameEngine.playerSprite = null;
		GameEngine.playerAnim = null;
		// flagArray is read without a null check, so it must already be allocated when this runs.
		for (int i = 0; i < flagArray.length; i++) {
			flagArray[i] = true;
		}
		// Only the first slotCount entries are cleared, and only when the array exists.
		if (GameEngine.slots != null) {
			for (int i = 0; i < GameEngine.slotCount; i++) {
				GameEngine.slots[i] = null;
			}
		}
		healthRefilling = false;
		if (GameEngine.effects != null) {
			// Only the first three effect entries are cleared.
			for (int n = 0; n < 3; n++) {
				GameEngine.effects[n] = null;
			}
		}
		GameEngine.effectsActive = false;
		GameEngine.effectTimer = 0;
		GameEngine.effectFrame = 0;
		hitEffect = null;
		GameEngine.debrisCount = 0;
		GameEngine.debrisTimer = 0;
		GameEngine.npcSpeed = 150;
		GameEngine.npcTimer = 0;
		GameEngine.npcTarget = -1;
		GameEngine.setNpcState(-1);
		GameEngine.resetDebris();
		frameLimit = 0;
		promptShown = false;
		isDragging = false;
		clearCaches();
		holdCounter = 0;
		holdValue = 0;
		exitRequested = false;
		minValue = 0;
		resetTurnState();
		GameEngine.resetKeys();
		alarmOn = false;
		alarmTimer = -1;
		alarmTarget = -1;
		isPaused = false;
		isScrolling = false;
		Entity.clearPool();
		GameEngine.selectedNpc = -1;
		GameEngine.npcCount = 0;
		GameEngine.focusedNpc = -1;
		GameEngine.debrisOffset = 0;
		Player.respawning = false;
		GameEngine.resetCamera();
		GameEngine.dialogText = null;
		GameEngine.dialogOpen = false;
		Actor.backTarget = null;
		Actor.frontTarget = null;
		GameEngine.resetSound();
	}

	// Draws the bubble's pointer row by row: a black outline under a white fill.
	private static void drawShadowedLine(int leftX, int rightX, int startY, int tipX, int endY) {
		int step = (startY > endY) ? -1 : 1;

		// Rows run from startY toward endY, excluding endY, so when startY equals endY no row is drawn and the
		// division by endY - startY is never reached.
		for (int y = startY; (startY > endY) ? (y > endY) : (y < endY); y += step) {
			// Both row ends are interpolated toward tipX, so the span narrows to a point at endY. With
			// leftX = c+15, rightX = c+30 and tipX = c over 15 rows, the first row spans c+15 to c+30 and
			// later rows close in on c.
			int x = leftX + ((y - startY) * (tipX - leftX)) / (endY - startY);
			int rightEndX = rightX + ((y - startY) * (tipX - rightX)) / (endY - startY);

			// The black line is one pixel wider on each side, so the white line drawn over it
			// leaves only that border showing.
			graphics.setColor(0x000000);
			MathUtil.drawLine(graphics, x - 1, y, rightEndX + 1, y);

			graphics.setColor(0xffffff);
			MathUtil.drawLine(graphics, x, y, rightEndX, y);
		}
	}

	private void drawLabelBox() {
		// Wraps the caption to the 180-pixel box width; entry 0 of the result is used as the line
		// count.
		short[] lines = GameEngine.wrapText(GameEngine.font, caption, 180);

		// Shows at most three lines, so a longer caption is cut off rather than growing the box.
		short rows = (short) ((lines[0] > 3) ? 3 : lines[0]);

		// Adds 7 pixels of padding above and below the text.
		int height = GameEngine.font.getLinesHeight(rows) + 2 * 7;
		int baseX = posX - GameEngine.cameraX;
		// Subtracts the camera to turn world position into screen position, then lifts the anchor
		// 100 pixels. The box sits wholly above this point and ends at cameraY.
		int baseY = posY - GameEngine.cameraY - 100;

		int boxY = baseY - height;
		// When facing left, the box's right edge is at cameraX; otherwise its left edge is.
		int boxX = this.facingLeft ? baseX - 180 : baseX;
		graphics.setColor(0);
		MathUtil.drawRoundBox(
				graphics,
				boxX,
				boxY,
				180,
				height,
				10, 10);

		graphics.setColor(0xffffff);
		// The fill is offset one pixel inside the black outline drawn just before it.
		MathUtil.fillRoundBox(
				graphics, boxX + 1, boxY + 1,
				180 - 1,
				height - 1, 10, 10);

		// The tail hangs 15 pixels below the box, its tip 15 pixels in from the corner on the
		// actor's side. Facing right with boxX 0, c is 15 and the top row spans 30 to 45.
		if (this.facingLeft) {
			int c = boxX + 180 - 15;
			drawShadowedLine(
					c - 15 * 2, c -15,
					baseY, c, baseY + 15);
		} else {
			int c = boxX + 15;
			drawShadowedLine(
					c + 15, c + 15 * 2,
					baseY, c, baseY + 15);
		}

		GameEngine.font.setPalette(0);
		// boxX + 90 is the horizontal middle of the 180-pixel box.
		GameEngine.font.drawWrapped(graphics,
				caption,
				lines,
				boxX + 90,
				boxY + 7, 0, rows, 17, -1);
	}

	/**
	 * True only for a fixed list of state values; the default -1 is not among them.
	 */
	private boolean isSpecialItem() {
		switch (state) {
			case 0:
			case 20:
			case 21:
			case 106:
			case 107:
			case 117:
			case 139:
			case 168:
			case 169:
			case 176:
				return true;
		}
		return false;
	}

/*
 * Runs one tick of an enemy or object actor as a state machine keyed on `state`. `updateState`
 * returns early when `resumePending(2)` is true. Otherwise it clears per-tick velocities and
 * dispatches on `state`. Each case either returns, ending the tick, or breaks into a shared tail
 * that handles riding, falling off unsupported tiles and the chain of player-interaction checks.
 * Several static fields (`grabbing`, `grabber`, `grabbedUnit`, `activeSprite`) and `GameEngine` and
 * `Player` statics are shared across actors. Positions are whole pixels mirrored in 8-bit fixed
 * point, and terrain is looked up on a 30-pixel tile grid.
 */
/**
 * Holds one actor's position, motion, animation state and links to other actors, all as public
 * mutable fields that the state machine and other classes write directly.
 */

    /**
     * Advances this actor by one frame. After the early-out and velocity reset, the switch handles
     * the current state; returning cases skip the shared tail, while breaking cases continue to
     * ride, fall and player-interaction processing, gated by the allowAttack, allowMove and
     * allowHitCheck flags set per state.
     */
    private void updateState() {
        // Non-special actors inside GameEngine.screenRect are placed via GameEngine.setHeld; otherwise, if this
        // actor was the last one hit, GameEngine.clearHeld is called instead.
        if (!isSpecialItem() && rectsOverlap(this.bounds, GameEngine.screenRect)) {
            GameEngine.setHeld(this, 0, this.bounds);
        } else if (GameEngine.heldActor != null && GameEngine.heldActor.uid == this.uid) {
            GameEngine.clearHeld();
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
            boolean allowAttack = !isBehind(GameEngine.player);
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
                            GameEngine.removeActor(this);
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
                    // animation 106; the second spawn needs GameEngine.hasBlood.
                    if (this.state == 106 && !((this.phase != 1 && this.phase != 5) && this.phase != 7)) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (GameEngine.hasBlood) {
                            spawnActor(8, 69, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        }
                    }
                    if (this.state == 107 && (this.phase == 2 || this.phase == 5)) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (GameEngine.hasBlood) {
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
                            if (GameEngine.hasBlood) {
                                // The effect is placed 18 pixels to one side: posX + 18 when
                                // facing left, posX - 18 otherwise, with a delay one below the
                                // actor's.
                                spawnActor(8, 69, 2, this.facingLeft, this.facingLeft ? this.posX + 18 : this.posX - 18, this.posY, this.delay - 1);
                                return;
                            }
                            return;
                        }
                        setAnim(139);
                        GameEngine.notifyEvent(0, this.uid);
                        return;
                    } else {
                        return;
                    }
                case 1:
                    // Direction is picked only while subState is 0. With the player to the right,
                    // player.posX - posX is positive, facingLeft becomes true and velX becomes
                    // +2048, 8 pixels per unit towards the player.
                    if (this.subState == 0) {
                        this.facingLeft = GameEngine.player.posX - this.posX > 0;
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
                        if (tryInteract(GameEngine.player)) {
                            this.subState = 1;
                        }
                    } else {
                        allowMove = false;
                    }
                    // tryCatchPlayer is only called when params[14] is 1, 6 or 7; the hit check is
                    // disabled only when that call returns true.
                    allowHitCheck = (this.params[14] != 1 && this.params[14] != 6 && this.params[14] != 7) || !tryCatchPlayer();
                    tryGrabHangingPlayer();
                    allowAttack = true;
                    break;
                case 4:
                case 22:
                    faceTarget();
                    // Once ground lies ahead, the chase ends: the camera timer resets and the
                    // actor returns to animation 3 if armed or 2 otherwise, skipping the tail.
                    if (atEdgeAhead()) {
                        GameEngine.cameraLock = 0;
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
                    if (!rectsOverlap(GameEngine.player.bounds, this.bounds) || this.owner != null) {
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
                    // Horizontal motion stops when atEdgeBehind or facingBlocked reports an
                    // obstacle; otherwise a 1280 acceleration is applied in the facing direction.
                    if (atEdgeBehind() || facingBlocked()) {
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
                    // GameEngine.hasBlood.
                    if (this.phase == 1) {
                        spawnActor(8, 61, 1, this.facingLeft, this.posX, this.posY - 40, 300);
                        if (GameEngine.hasBlood) {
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
                    if (rectsOverlap(GameEngine.player.bounds, this.hitBox) && GameEngine.player.isBehind(this) && GameEngine.player.state == 6) {
                        GameEngine.player.handleEvent(34, 0, 0, this);
                        setAnim(18);
                        // params[0] == 2 always allows the finisher; params[0] == 0 allows it only
                        // at or below half the difficulty's table entry, e.g. an entry of 40 needs
                        // health 20 or less.
                        if (this.params[0] == 2 || (this.params[0] == 0 && this.health <= startHealth[GameEngine.difficulty] / 2)) {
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
                    if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2] && rectsOverlap(this.bounds, GameEngine.player.hitBox)) {
                        if (Player.isAttackState()) {
                            if (GameEngine.player.state != 8) {
                                GameEngine.player.setAnim(8);
                                GameEngine.markerActor.flags |= 128;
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
                    if (this.params[0] == 2 || (this.params[0] == 0 && this.health <= startHealth[GameEngine.difficulty] / 2)) {
                        if (this.params[0] == 2 && this.phase == 3) {
                            handleKeyPress(2);
                        }
                        if (activeSprite == this) {
                            Player.holdFlag = false;
                            // Only the actor holding activeSprite reads the key: with the player
                            // grounded and the key down, the player gets one of two finishing
                            // animations and the hold is released.
                            if (GameEngine.player.grounded && GameEngine.isKeyDown(65536 + 32)) {
                                // Math.abs of nextInt modulo 2 yields only 0 or 1, even for
                                // Integer.MIN_VALUE, so the default branch is never reached.
                                switch (Math.abs(MathUtil.random.nextInt()) % 2) {
                                    case 0:
                                        GameEngine.player.setAnim(183);
                                        break;
                                    case 1:
                                        GameEngine.player.setAnim(184);
                                        break;
                                    default:
                                        break;
                                }
                                GameEngine.resetKeys();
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
                        releaseAttachment();
                        setAnim(139);
                        GameEngine.notifyEvent(0, this.uid);
                        return;
                    }
                    return;
                case 21:
                    // The sound is spawned once, on the first tick of phase 2 (frameTick 0).
                    if (this.phase == 2 && this.frameTick == 0 && GameEngine.hasBlood) {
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
                        if (GameEngine.hasBlood) {
                            spawnActor(8, 69, 2, this.facingLeft, this.posX, this.posY + 2, this.delay - 1);
                            return;
                        }
                        return;
                    }
                    return;
                case 23:
                    faceTarget();
                    updatePhysics(true);
                    releaseAttachment();
                    // Backs away at 512 opposite the facing direction; a step-able edge stops it
                    // so it does not walk off.
                    this.velX = this.facingLeft ? 512 : -512;
                    updateDrag();
                    if (atEdgeBehind()) {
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
                    GameEngine.cameraLock = 60;
                    GameEngine.player.velY = 0;
                    GameEngine.player.velX = 0;
                    GameEngine.player.posY = this.bounds[1];
                    GameEngine.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                    GameEngine.player.fixedY = GameEngine.player.posY << 8;
                    GameEngine.player.fixedX = GameEngine.player.posX << 8;
                    // Post-decrement compares the old value, so a waitTimer of 2 releases the
                    // player on the third tick, when it reads 0.
                    if (this.waitTimer-- <= 0) {
                        GameEngine.player.drop(0);
                        GameEngine.player.releaseChild();
                        // Candidate drop points lie one player width beyond each side of this
                        // actor; their tile columns and row are found by dividing by the 30-pixel
                        // tile size.
                        int playerWidth = GameEngine.player.bounds[2] - GameEngine.player.bounds[0];
                        int leftX = this.bounds[0] - playerWidth;
                        int rightX = playerWidth + this.bounds[2];
                        int baseY = this.bounds[1];
                        this.cornerTypeA = getTileAt(leftX / 30, baseY / 30);
                        this.cornerTypeB = getTileAt(rightX / 30, baseY / 30);
                        // The left side is preferred; the right is tried only when the left tile
                        // code is 12 or more, and if both are, the player keeps the centred
                        // position.
                        if (this.cornerTypeA < 12) {
                            GameEngine.player.posX = leftX;
                            GameEngine.player.facingLeft = false;
                        } else if (this.cornerTypeB < 12) {
                            GameEngine.player.posX = rightX;
                            GameEngine.player.facingLeft = true;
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
                    if (GameEngine.player.subState <= 1) {
                        GameEngine.cameraLock = 0;
                    }
                    // Landing is handled only when followCarrier returns false; a riding actor keeps
                    // falling with its carrier.
                    if (!followCarrier()) {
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
                                setAnimByMode(43, 0);
                            } else if (this.posY - this.params[2] <= 120) {
                                setAnimByMode(40, 2);
                            } else {
                                setAnimByMode(43, 0);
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
                        GameEngine.playSound(24);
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
                        this.delay = GameEngine.player.delay + 1;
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
                        GameEngine.removeActor(this);
                        return;
                    }
                    return;
                case 99:
                    allowHitCheck = !tryCatchPlayer();
                    allowAttack = true;
                    break;
                case 117:
                    this.health = 0;
                    if (isLastFrame()) {
                        GameEngine.notifyEvent(0, this.uid);
                        GameEngine.stopSound(3);
                        GameEngine.removeActor(this);
                        return;
                    }
                    return;
                case 133:
                    // State 133 copies the player's position, phase and frameTick only while the
                    // player is in state 270, keeping both animations in step; otherwise it moves
                    // to animation 135.
                    if (GameEngine.player.state != 270) {
                        setAnim(135);
                        return;
                    }
                    this.posX = GameEngine.player.posX;
                    this.posY = GameEngine.player.posY;
                    this.phase = GameEngine.player.phase;
                    this.frameTick = GameEngine.player.frameTick;
                    break;
                case 134:
                    if (GameEngine.player.state != 271) {
                        setAnim(135);
                        return;
                    }
                    break;
                case 138:
                    // On the last frame the owner is sent to animation 3 with blood on, or 10
                    // otherwise; the link is then cleared and flags 32 and 64 set.
                    if (isLastFrame() && this.owner != null) {
                        if (GameEngine.hasBlood) {
                            this.owner.setAnim(3);
                        } else {
                            this.owner.setAnim(10);
                        }
                        GameEngine.playSound(18);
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
                        if (GameEngine.hasBlood) {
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
                    if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2] && rectsOverlap(this.bounds, GameEngine.player.hitBox)) {
                        if (Player.isAttackState() && GameEngine.player.state != 8) {
                            GameEngine.player.setAnim(8);
                            GameEngine.markerActor.flags |= 128;
                        }
                    }
                    resolvePlayerCollision();
                    if (isLastFrame()) {
                        setAnim(23);
                        GameEngine.player.releaseChild();
                        return;
                    }
                    return;
                case 145:
                    if (GameEngine.player.state != 271) {
                        setAnim(135);
                        return;
                    }
                    this.posX = GameEngine.player.posX;
                    this.posY = GameEngine.player.posY;
                    this.phase = GameEngine.player.phase;
                    this.frameTick = GameEngine.player.frameTick;
                    break;
                case 168:
                    if (isLastFrame()) {
                        releaseChild();
                        this.health = 0;
                        setAnim(169);
                        GameEngine.notifyEvent(0, this.uid);
                        GameEngine.stopSound(3);
                        GameEngine.player.setAnim(293);
                        GameEngine.player.flags &= -65;
                        // The player's current Y is saved as the height state 169 rises to, and
                        // the delay is raised to 301.
                        this.targetY = GameEngine.player.posY;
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
                    if (rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                        setAnim(175);
                        GameEngine.player.setAnim(310);
                        GameEngine.player.velY = 0;
                        GameEngine.player.velX = 0;
                        GameEngine.player.accelY = 0;
                        GameEngine.player.accelX = 0;
                        GameEngine.player.posX = this.posX;
                        GameEngine.player.facingLeft = !this.facingLeft;
                        this.posY = GameEngine.player.posY;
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
                    ensureChild(8, GameEngine.player.posX, GameEngine.player.posY - 127);
                    // Success on updateCharge ends the hold with this actor defeated, activeSprite
                    // and grabbing cleared and input flushed; if instead timer has reached 0, the
                    // player is thrown back at 1920 away from its facing.
                    if (updateCharge(65536 + 32, 80)) {
                        this.timer = 0;
                        releaseChild();
                        this.health = 0;
                        setAnim(176);
                        GameEngine.playSound(24);
                        endSequence();
                        GameEngine.player.setAnim(311);
                        activeSprite = null;
                        this.health = 0;
                        this.delay = 100;
                        GameEngine.resetKeys();
                        grabbing = null;
                    } else if (this.timer == 0) {
                        setAnim(177);
                        releaseChild();
                        GameEngine.player.setAnim(312);
                        this.delay = 100;
                        grabbing = null;
                        if (GameEngine.player.facingLeft) {
                            GameEngine.player.velX = 1920;
                        } else {
                            GameEngine.player.velX = -1920;
                        }
                    }
                    // If the player has left states 310 to 312 by any route, the hold is dropped
                    // so grabbing is not left pointing here.
                    if (GameEngine.player.state != 310 && GameEngine.player.state != 311 && GameEngine.player.state != 312) {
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
                        GameEngine.notifyEvent(0, this.uid);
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
                        // Adding 2 chains 180 to 182 and 181 to 183; tryBouncePlayer still runs
                        // this tick.
                        setAnim(this.state + 2);
                    }
                    tryBouncePlayer();
                    return;
                case 182:
                case 183:
                    tryBouncePlayer();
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
                    this.phase = this.sprite.getFrameCount(this.state) / 2;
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
            // State 85 handles its own motion, so it skips riding; all others follow followCarrier
            // and any kind-51 carrier.
            if (this.state != 85) {
                followCarrier();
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
                GameEngine.playSound(24);
            }
            if (killed) {
                grabber = null;
                if (GameEngine.player.subState <= 1) {
                    GameEngine.cameraLock = 0;
                }
            } else if ((!isPlayerIgnored() || !triggerAlertOnHit()) && (!allowAttack || !tryAttackPlayer()) && (!allowMove || (!takePlayerHit() && !canInteract()))) {
                // Hit checks are skipped while the HUD is playing and when the state disabled them
                // through allowHitCheck.
                if (!(GameEngine.hud != null && GameEngine.hud.isPlaying()) && allowHitCheck) {
                    checkHitTarget();
                }
                // subState 0 clears flag bit 16 and sends event 32 only when the player's subState
                // exceeds 2 and shouldTrackPlayer agrees; otherwise bit 16 is set and the event
                // needs an odd player subState, this actor behind the player and a nonzero
                // animSpeed.
                if (this.subState == 0) {
                    this.flags &= -17;
                    if (GameEngine.player.subState > 2 && shouldTrackPlayer()) {
                        GameEngine.player.handleEvent(32, 0, 0, this);
                    }
                } else {
                    this.flags |= 16;
                    if ((GameEngine.player.subState & 1) != 0 && GameEngine.player.isBehind(this) && this.animSpeed != 0) {
                        GameEngine.player.handleEvent(32, 0, 0, this);
                    }
                }
                // Collision against the player is resolved unless bit 8 is set in the player's
                // subState.
                if ((GameEngine.player.subState & 8) == 0) {
                    resolvePlayerCollision();
                }
            }
        }
    }

/*
 * Runs the per-tick behaviour of game objects, each kept in an Actor with pixel position,
 * velocity, acceleration, bounds and hit rectangles, and a state number. The update methods switch
 * on that state and call setAnim to pass to the next state, usually once isLastFrame reports the
 * animation has ended. They read and change GameEngine.player directly. The static fields tempActor,
 * activeSprite and grabbing are shared by all actors. Tile lookups divide pixel coordinates by 30,
 * the cell size.
 */


	/**
	 * On overlap, throws the player back along the player's own facing (velX ±4992, velY -9984),
	 * drops this actor (velY 5120, accelY 2304) and kills it. If the actor stands in a tile-20
	 * cell and the cell on the side of its half is empty (0), it moves one pixel into that cell.
	 * Example: posX 45 → cell 1, 45 % 30 = 15 counts as the left half, so posX becomes 29 if cell
	 * 0 is empty.
	 */
	private boolean tryBouncePlayer() {
		if( rectsOverlap( GameEngine.player.bounds, bounds ) ) {
			GameEngine.player.velX = GameEngine.player.facingLeft ? -4992 : 4992;
			GameEngine.player.velY = -9984;
			GameEngine.player.setAnim( 243 );
			velX = 0;
			velY = 5120;
			accelY = 2304;
			if( getTileAt( posX / 30, posY / 30 ) == 20 ) {
				boolean leftHalf = ( posX % 30 <= 15 );
				// step off the tile edge when the neighbouring tile is empty
				if( ( leftHalf ? getTileAt( posX / 30 - 1, posY / 30 ) : getTileAt( posX / 30 + 1, posY / 30 ) ) == 0 ) {
					posX = leftHalf ? posX / 30 * 30 - 1 : posX / 30 * 30 + 1;
				}
			}
			setAnim( 184 );
			health = 0;
			return true;
		}
		return false;
	}

	private boolean isDeadState() { switch( state ) { case 164: return true; default: return false; } }

	/**
	 * Runs the state switch. Each case may clear movePlayer or checkHit, and these decide what the
	 * shared tail after the switch does. Cases that return skip the tail.
	 */
	private void updateKind73() {
		// Compares by uid, so focus is cleared only when this actor holds it and is idle or off
		// camera.
		if(( !tryRelease() ) && rectsOverlap( bounds, GameEngine.screenRect )) {
			GameEngine.setHeld( this, 0, bounds );
		} else if(( GameEngine.heldActor != null ) && ( GameEngine.heldActor.uid == uid )) {
			GameEngine.clearHeld();
		}
		// isDeadState stops the death animation from being restarted every tick while health stays
		// at or below zero.
		if(( health <= 0 ) && ( !isDeadState() )) {
			setAnim( 164 );
		}
		boolean movePlayer = !isBehind( GameEngine.player );
		animSpeed = classifyContact();
		updateHitboxes();
		boolean checkHit = true;
		switch( state ) {
			case 131:
				velY = 0;
				velX = 0;
				// Fires event 34 and records this actor in activeSprite only while the player is
				// behind it, in state 6 and inside its hitBox.
				if( rectsOverlap( GameEngine.player.bounds, hitBox ) && GameEngine.player.isBehind( this ) && ( GameEngine.player.state == 6 )) {
					GameEngine.player.handleEvent( 34, 0, 0, this );
					activeSprite = this;
				}
				if( isLastFrame() ) {
					setAnim( 146 );
					return;
				}
				break;
			case 146:
				velY = 0;
				velX = 0;
				if( isLastFrame() ) {
					setAnim( 171 );
				}
				break;
			case 147: {
				// Each struggle adds 9 to timer, which the grab starts at 40. A successful
				// updateCharge kills this actor. If timer is 0 instead, the grab is cancelled and
				// the actor recovers through 149.
				if( isPressNearCompanion() ) {
					timer += 9;
				}
				if( updateCharge( 65568, 80 ) ) {
					timer = 0;
					releaseChild();
					setAnim( 164 );
					GameEngine.player.setAnim( 287 );
					health = 0;
					grabbing = null;
				} else if( timer == 0 ) {
					setAnim( 149 );
					GameEngine.player.setAnim( 0 );
					releaseChild();
					grabbing = null;
				}
			}
			break;
			case 148: {
				movePlayer = false;
				checkHit = false;
				if( isLastFrame() ) {
					setAnim( 151 );
				}
			}
			break;
			case 149: {
				movePlayer = false;
				checkHit = false;
				if( isLastFrame() ) {
					// Sets a walk target 60 pixels, two cells, ahead before the walk state 155.
					targetX = posX + ( facingLeft ? -60 : 60 );
					setAnim( 155 );
				}
			}
			break;
			case 152: {
				releaseChild();
				velY = 0;
				velX = 0;
				params[ 0 ] = 0;
				if( !blocked ) {
					if( tryInteract( GameEngine.player ) ) {
						subState = 1;
					}
				} else {
					movePlayer = false;
				}
				// Because of short-circuit evaluation, tryCatchPlayer runs only when params[14] is
				// 1, 6 or 7. Hit checks are turned off only if that grab succeeds.
				checkHit = !((( params[ 14 ] == 1 ) || ( params[ 14 ] == 6 ) || ( params[ 14 ] == 7 )) && tryCatchPlayer() );
			}
			break;
			case 153:
			case 154: {
				if( atEdgeAhead() ) {
					waitTimer = 10;
					setAnim( 155 );
				} else {
					updatePhysics( true );
					movePlayer = true;
					checkHit = false;
					// State 153 runs four times faster than 154 (2048 against 512).
					velX = ( state == 153 ) ? ( facingLeft ? -2048 : 2048 ) : ( facingLeft ? -512 : 512 );
					// Touching the player while unowned stops the run with a 3-tick wait, shorter
					// than the 10 used when ground lies ahead.
					if( rectsOverlap( GameEngine.player.bounds, bounds ) && ( owner == null )) {
						waitTimer = 3;
						setAnim( 155 );
					} else {
						updateDrag();
					}
				}
			}
			break;
			case 155: {
				updatePhysics( true );
				releaseAttachment();
				// With params[0] == 3 the actor backs away against its facing at triple speed and
				// neither pushes the player nor checks hits.
				if( params[ 0 ] == 3 ) {
					velX = facingLeft ? 1536 : -1536;
					movePlayer = false;
					checkHit = false;
					updateDrag();
				} else {
					velX = facingLeft ? 512 : -512;
					movePlayer = true;
					updateDrag();
					checkHit = true;
				}
				if( atEdgeBehind() ) {
					velX = accelX = 0;
				}
			}
			break;
			case 156: {
				releaseChild();
				updatePhysics( true );
				facingBlocked();
				// Acceleration in the facing direction is applied only while the actor still
				// moves.
				if( velX != 0 ) {
					if( facingLeft ) {
						accelX = -1280;
					} else {
						accelX = 1280;
					}
				}
				if( phase == 1 ) {
					spawnActor( 8, 61, 1, facingLeft, posX, posY - 40, 300 );
					if( GameEngine.hasBlood ) {
						spawnActor( 8, 69, 0, facingLeft, posX, posY - 40, 300 );
					}
				}
				subState = 1;
				if( isLastFrame() ) {
					setAnim( 155 );
				}
			}
			break;
			case 157: {
				releaseChild();
				updatePhysics( true );
				facingBlocked();
				velY = 0;
				velX = 0;
				if( isLastFrame() ) {
					if( tryRelease() ) {
						setAnim( 158 );
					} else {
						setAnim( 158 );
					}
				}
			}
			break;
			case 158: {
				if( isLastFrame() ) {
					waitTimer = 20;
					setAnim( 155 );
				}
			}
			break;
			case 159:
				checkHit = true;
				break;
			case 160:
				checkHit = true;
				break;
			case 161:
				checkHit = true;
				break;
			// Every path through 164 returns, so a dying actor never checks hits or pushes the
			// player. The first such kill grants ability flag 2 and switches the player to mode 2.
			case 164: {
				if(( GameEngine.hasBlood ) && ( phase == 3 )) {
					spawnActor( 8, 69, 0, facingLeft, posX, posY - 40, 300 );
				}
				if( isLastFrame() ) {
					if( GameEngine.hasBlood ) {
						spawnActor( 8, 69, 2, facingLeft, posX, posY, delay - 1 );
					}
					flags &= ~0x0010;
					flags |= 0x0020;
					flags |= 0x0040;
					if(( Player.abilityMask & 2 ) == 0 ) {
						Player.addAbilityFlag( 2 );
						GameEngine.player.setMode( 2 );
						return;
					}
				}
			}
			return;
			case 165: {
				if( isLastFrame() ) {
					flags |= 0x0040;
				}
				movePlayer = false;
				checkHit = true;
				// Places the companion 127 pixels above the player when the player is behind,
				// faces the other way and is within 15 pixels vertically.
				if(( isBehind( GameEngine.player ) ) && ( facingLeft ^ GameEngine.player.facingLeft ) && ( Math.abs( GameEngine.player.posY - posY ) < 15 )) {
					spawnCompanion( GameEngine.player.posX, GameEngine.player.posY - 127 );
				}
				moveCompanion( GameEngine.player.posX, GameEngine.player.posY - 127 );
				velX = facingLeft ? -2560 : 2560;
				if( !isBehind( GameEngine.player ) ) {
					releaseChild();
				}
				int angle = GameEngine.angleTo( GameEngine.player.posX - posX, GameEngine.player.posY - posY );
				// Starts a grab when the player faces it, overlaps its hitBox, stands on ground,
				// holds input 16388 and is level with it, or when isPressNearCompanion holds. The actor
				// then sits 80 pixels from the player on the side it comes from. Example: facing
				// right with the player at 400 gives posX 320.
				if((( facingLeft ^ GameEngine.player.facingLeft ) && rectsOverlap( GameEngine.player.bounds, hitBox ) && ( GameEngine.player.grounded )
						&& ( GameEngine.isKeyDown( 16388 ) ) && ( Math.abs( GameEngine.player.posY - posY ) < 15 ) && ( params[ 8 ] == 0 )
						&& ( angle >= 90 )) || isPressNearCompanion() ) {
					GameEngine.player.setAnim( 294 );
					flags &= ~0x0040;
					setAnim( 147 );
					velY = velX = 0;
					GameEngine.player.velY = GameEngine.player.velX = 0;
					timer = 40;
					params[ 8 ] = 0;
					grabbing = this;
					if( !facingLeft ) {
						posX = GameEngine.player.posX - 80;
						return;
					}
					posX = GameEngine.player.posX + 80;
					return;
				}
				// The charge ends 140 pixels past the player along its heading, after 140 pixels
				// from dragStartX, or at ground or a wall ahead. Example: facing right, posX 500,
				// player at 350: 150 ≥ 140, so it stops.
				if( (( !facingLeft ) && ( posX - GameEngine.player.posX >= 140 )) || (( facingLeft ) && ( posX - GameEngine.player.posX <= -140 )) || ( Math.abs( dragStartX - posX ) > 140 ) || ( atEdgeAhead() ) || ( wallAhead() ) ) {
					flags &= ~0x0040;
					setAnim( 171 );
					params[ 8 ] = 0;
					releaseChild();
				}
			}
			break;
			case 167: {
				velY = 0;
				velX = 0;
				if( isLastFrame() ) {
					waitTimer = 20;
					setAnim( 155 );
				}
			}
			break;
			case 171: {
				velY = 0;
				velX = 0;
				movePlayer = true;
				if( isLastFrame() ) {
					if( params[ 0 ] == 3 ) {
						// Charges only if the player's top and bottom (bounds[1], bounds[3])
						// overlap the band params[11]..params[12]. dragStartX records the start
						// point for the 140-pixel limit in 165.
						if(( GameEngine.player.bounds[ 1 ] <= params[ 12 ] ) && ( GameEngine.player.bounds[ 3 ] >= params[ 11 ] ) && ( !atEdgeAhead() || !isBehind( GameEngine.player ) )) {
							faceTarget();
							if( wallAhead() ) {
								facingLeft = !facingLeft;
							}
							setAnim( 165 );
							dragStartX = posX;
							Player.grabPending = false;
						} else {
							setAnim( 152 );
							subState = 0;
							return;
						}
					} else {
						waitTimer = 20;
						setAnim( 155 );
					}
				}
			}
			break;
			case 190:
				velY = 0;
				velX = 0;
				break;
			case 191:
				if( isLastFrame() ) { setAnim( 192 ); }
				break;
			case 192:
				if( isLastFrame() ) { setAnim( 190 ); }
				break;
			default:
				break;
		}
		// Short-circuiting means triggerAlertOnHit, takePlayerHit and canInteract run only when
		// the terms before them leave the result open, so this order decides which of them are
		// called.
		if((( params[ 0 ] == 3 ) || ( !isPlayerIgnored() ) || ( !triggerAlertOnHit() ))
				&& (( !movePlayer ) || ( params[ 0 ] == 3 ) || (( !takePlayerHit() ) && ( !canInteract() )))) {
			if( checkHit ) {
				checkHitTarget();
			}
			if( subState == 0 ) {
				flags &= ~0x0010;
				if(( GameEngine.player.subState > 2 ) && shouldTrackPlayer() ) {
					GameEngine.player.handleEvent( 32, 0, 0, this );
				}
			} else {
				flags |= 0x0010;
				if((( GameEngine.player.subState & 1 ) != 0 ) && ( GameEngine.player.isBehind( this ) ) && ( animSpeed != 0 )) {
					GameEngine.player.handleEvent( 32, 0, 0, this );
				}
			}
			// Pushing the player out is skipped while charging (165), while the player is in state
			// 6 or has subState bit 8, and in the params[0] == 3 wait of 171.
			if(( ( GameEngine.player.subState & 8 ) == 0 ) && ( state != 165 ) && ( GameEngine.player.state != 6 ) && ! ( ( params[ 0 ] == 3 ) && ( state == 171 ) ) ) {
				resolvePlayerCollision();
			}
		}
	}
	/**
	 * -1 can never equal a cell index from the division of a position by 30.
	 */
	public static void resetCache() { cachedCellX = -1; cachedCellY = -1; }

	/**
	 * Bounds are left, top, right, bottom. Right of this actor: 126 if below, 125 if above, else
	 * 124. Left: 123, 122 or 121. Horizontal overlap: 127 if above, else 128. Example: player left
	 * 200, own right 150, player above → 125.
	 */
	private int chooseTurnState() {
		if( GameEngine.player.bounds[ 0 ] > bounds[ 2 ] ) {
			if( GameEngine.player.bounds[ 1 ] > bounds[ 3 ] ) {
				return 126;
			}
			if( GameEngine.player.bounds[ 3 ] < bounds[ 1 ] ) {
				return 125;
			}
			return 124;
		}
		if( GameEngine.player.bounds[ 2 ] < bounds[ 0 ] ) {
			if( GameEngine.player.bounds[ 1 ] > bounds[ 3 ] ) {
				return 123;
			}
			if( GameEngine.player.bounds[ 3 ] < bounds[ 1 ] ) {
				return 122;
			}
			return 121;
		}
		if( GameEngine.player.bounds[ 3 ] < bounds[ 1 ] ) {
			return 127;
		}
		return 128;
	}
	/**
	 * A catch in state 120 puts the player on this actor's top edge and starts 119. Otherwise,
	 * while tracking, the actor turns by chooseTurnState each tick. In 121–128, phase 1 queues
	 * input 16 and phase 3 sends event 4.
	 */
	private void updateAttackState() {
		boolean movePlayer = shouldTrackPlayer();
		switch( state ) {
			case 120: {
				if((( GameEngine.player.state == 24 ) || ( GameEngine.player.state == 22 ) || ( GameEngine.player.state == 43 )
						|| ( GameEngine.player.state == 150 ) || ( GameEngine.player.state == 35 ) || ( GameEngine.player.state == 157 ))
						&& rectsOverlap( GameEngine.player.bounds, bounds ) && (GameEngine.player.bounds[ 3 ] < bounds[ 3 ] )) {
					GameEngine.player.setAnim( 89 );
					velX = velY = 0;
					GameEngine.player.velY = GameEngine.player.velX = 0;
					GameEngine.player.posY = bounds[ 1 ];
					GameEngine.player.posX = posX;
					// Shifting by 8 keeps the fixed-point copies equal to the new pixel position.
					GameEngine.player.fixedY = ( GameEngine.player.posY << 8 );
					GameEngine.player.fixedX = ( GameEngine.player.posX << 8 );
					setAnim( 119 );
					waitTimer = 30;
					movePlayer = false;
				}
				if( movePlayer ) { setAnim( chooseTurnState() ); }
			}
			break;

			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128: {
				if( !movePlayer ) { setAnim( 120 ); }
				else {
					if( phase == 1 ) { GameEngine.queueInput( 16 ); }
					if( phase == 3 ) { GameEngine.player.handleEvent( 4, 0, 0, this ); }
					if( isLastFrame() ) { setAnim( 120 ); }
				}
			}
			break;

			case 130: {
				if( isLastFrame() ) { GameEngine.removeActor( this ); }
			}
			break;
		}

		tryAttackPlayer();
		takePlayerHit();
	}
	/**
	 * States 0, 84, 93 and 94 return before tryAttackPlayer and takePlayerHit, so those states run
	 * neither.
	 */
	private void updateSecondaryState() {
		switch( state ) {
			case 0: return;

			case 83: {
				if( blockedAhead() ) { setAnim( 84 ); velY = accelY = 0; }
				else { velY = 2304; }
				if( isLastFrame() ) { flags |= 0x0040; }
			}
			break;

			case 84: {
				if(isLastFrame() ) { setAnim( 0 ); }
			}
			return;

			case 82: {
				if( isLastFrame() ) { setAnim( 80 ); }
			}
			break;

			case 94: {
				flags |= 0x0200;
				if( isLastFrame() ) {
					if(( GameEngine.heldActor != null ) && ( GameEngine.heldActor.uid == uid )) { GameEngine.clearHeld(); }
					GameEngine.removeActor( this );
					return;
				}
			}
			return;

			case 81: {
				if( isLastFrame() ) { flags |= 0x0040; }
				// Post-decrement tests the old value: starting from n, the switch to 82 comes on
				// the (n+2)th tick, for example the 2nd tick when n is 0.
				if( waitTimer-- < 0 ) {
					setAnim( 82 );
					flags &= ~0x0040;
				}
			}
			break;

			case 93: {
				if(((( GameEngine.player.state == 24 ) || ( GameEngine.player.state == 22 ) || ( GameEngine.player.state == 43 )
						|| ( GameEngine.player.state == 150 ) || ( GameEngine.player.state == 35 ) || ( GameEngine.player.state == 157 ))
						&& rectsOverlap( GameEngine.player.bounds, bounds ) && (GameEngine.player.bounds[ 3 ] < bounds[ 3 ] ) )) {
					GameEngine.player.setAnim( 89 );
					velX = velY = 0;
					GameEngine.player.velY = GameEngine.player.velX = 0;
					GameEngine.player.posY = bounds[ 1 ];
					GameEngine.player.posX = posX;
					GameEngine.player.fixedY = ( GameEngine.player.posY << 8 );
					GameEngine.player.fixedX = ( GameEngine.player.posX << 8 );
					setAnim( 80 );
					waitTimer = 30;
					GameEngine.setHeld( this, 0, bounds );
				}
			}
			return;
		}
		tryAttackPlayer();
		takePlayerHit();
	}
	private void onReset() {}

	/**
	 * Row (bounds[3] + 1) / 30 is the cell row just below the bottom edge. Either bottom corner on
	 * tile 5 or on a tile of 12 or more counts. Example: bottom 59 → row 2.
	 */
	boolean isOnHazardTile() { updateBounds(); int leftHaz = getTileAt( bounds[ 0 ] / 30, ( bounds[ 3 ] + 1 ) / 30 ); int rightHaz = getTileAt( bounds[ 2 ] / 30, ( bounds[ 3 ] + 1 ) / 30 ); if( ( leftHaz >= 0xC ) || ( rightHaz >= 0xC ) ) { return true; } return (( leftHaz == 5 ) || ( rightHaz == 5 )); }
	private void resetIfAway() { if( ( !rectsOverlap( GameEngine.player.bounds, bounds ) ) && ( state != 0 ) ) { setAnim( 0 ); } }
	/**
	 * resetIfAway first returns to 0 once the player leaves. In 0 an airborne player is caught at
	 * this actor's position. params[3] of -1 keeps facing, 0 faces right, any other value faces
	 * left. In 1, the direction chosen by params[2] (0 = left) throws the player one cell out and
	 * up. A nonzero params[1] allows dropping down instead.
	 */
	private void updateSpawnState() {
		resetIfAway();
		switch( state ) {
			case 0: {
				if( Player.isAirborneAction(GameEngine.player.state) && rectsOverlap( GameEngine.player.bounds, bounds )) {
					GameEngine.player.posX = posX;
					GameEngine.player.posY = posY;
					GameEngine.player.velX = GameEngine.player.velY = 0;

					if( params[ 3 ] != -1 ) {
						GameEngine.player.facingLeft = GameEngine.player.facingLeft = params[ 3 ] != 0;
					}
					GameEngine.player.setAnim( 65 );
					setAnim( 1 );
				}
			}
			break;

			case 1: {
				GameEngine.player.velX = GameEngine.player.velY = 0;

				boolean detectInput = ( GameEngine.isKeyPressed(( params[ 2 ] == 0 ) ? ( 0x0002 | 0x4000 | 0x0004 ) : ( 0x0008 | 0x4000 | 0x0004 ) ));
				if( detectInput ) {
					GameEngine.player.posX += ( params[ 2 ] == 0 ) ? -30 : 30;
					GameEngine.player.posY -= 30;
					GameEngine.player.velX = ( params[ 2 ] == 0 ) ? -4992 : 4992;
					GameEngine.player.velY = -5760;
					GameEngine.player.facingLeft = ( params[ 2 ] == 0 );
					GameEngine.player.setAnim( 19 );
					setAnim( 0 );
					GameEngine.resetKeys();
				}
				if( ( params[ 1 ] != 0 ) ) {
					detectInput = GameEngine.isKeyPressed( 0x8000 | 0x0100 );
					if( detectInput ) {
						GameEngine.player.drop( 0 );
						GameEngine.player.updateBounds();
						// posY - bounds[1] is the distance from the player's origin to its top, so
						// the top ends up 2 pixels below this actor's bottom.
						GameEngine.player.posY = bounds[ 3 ] + ( GameEngine.player.posY - GameEngine.player.bounds[ 1 ] ) + 2;
						setAnim( 0 );
					}
				}
			}
			break;
		}
	}
	/**
	 * handled is set on every call. In states 17 and 19 a grounded player, or slot state 3,
	 * triggers 18 and five effects that travel toward 5,5 inside the camera view. States 18 and 20
	 * restore health from GameEngine.playerStartHealth unless the player is dead, then remove the actor.
	 */
	private void updateLaunchState() {
		handled = true;
		switch( state ) {
			case 17:
			case 19: {
				if(((( Player.isGroundedAction(GameEngine.player.state) ) || ( GameEngine.levelTypes[ GameEngine.levelIndex ] == 3 ) )
						&& rectsOverlap( GameEngine.player.bounds, bounds ))) {
					setAnim( 18 );
					GameEngine.queueInput( 17 );
					for( int i = 0; i < 5; i++ ) {
						int spawnX = GameEngine.cameraX + 5;
						int spawnY = GameEngine.cameraY + 5;
						spawnEffect( posX, posY, spawnX, spawnY, 74, 64, 5, 0x012c );
					}
				}
			}
			break;

			case 18:
			case 20: {
				if( isLastFrame() ) {
					if( !Player.isDead() ) { Player.setHealth( GameEngine.playerStartHealth ); }
					GameEngine.removeActor( this );
				}
			}
			break;
		}
	}
	private void updateStatic() {}

	/**
	 * Reuses the player's child or makes one through createSprite and tempActor. It then fires it
	 * from this actor's front edge, 50 pixels above posY, at ±38400.
	 */
	private void launchProjectile() {
		if( GameEngine.player.child == null ) {
			createSprite( -999, 9, 100, 300 );
			Actor child = tempActor;
			GameEngine.player.child = child;
		}
		GameEngine.player.child.facingLeft = facingLeft;
		GameEngine.player.child.posX = ( facingLeft ? bounds[ 0 ] : bounds[ 2 ] );
		GameEngine.player.child.posY = posY - 50;
		GameEngine.player.child.velX = facingLeft ? -38400 : 38400;
	}
	/**
	 * Skipped when the line is wholly outside the x range cameraX to cameraX+800. Otherwise it
	 * draws a white (0xFFFFFF) 100-pixel horizontal line at screen coordinates.
	 */
	private void drawIfVisible() { if( ( posX > ( ( GameEngine.cameraX + 800 ) ) ) || ( (( posX + 100 ) < GameEngine.cameraX) ) ) { return; } graphics.setColor( 16777215 ); MathUtil.drawLine(
		graphics, posX - GameEngine.cameraX, posY - GameEngine.cameraY - 0, posX + 100 - GameEngine.cameraX, posY - GameEngine.cameraY - 0 ); }

/*
 * Per-frame update logic for game actors. One actor type runs a large state machine keyed on its
 * animation state, and a dispatcher runs the kind-specific update for other kinds. Two movement
 * routines are included: one follows a chain of waypoint entities, the other steers toward a
 * target point. Actors share static state (gameMode, cooldowns, hitEffect, attackDone) and read
 * and write the GameEngine player and companion directly. Most transitions happen once
 * isLastFrame() reports the current animation is done, and setAnim then picks the next state.
 * Velocities are written as position differences shifted left by 8.
 */

    /**
     * Marks itself as GameEngine.lastActor and sets flag 0x10. In gameMode 2 it stops there.
     * Otherwise it runs combat, stats, rage, player collision and the state timer, then clamps the
     * moving states to the map edges, then runs the per-state logic. The edge block can return
     * early, which skips the switch for that frame.
     */
    private void updateKind29() {
        GameEngine.lastActor = this;
        flags |= 0x10;

        if (gameMode == 2)
            return;
        updateCombat();
        tickCooldowns();
        updateRage();
        // Player collision is not resolved in these states, which either move the actor by a set
        // velocity or hold the player.
        if (state != 2 && state != 38 && state != 4 && state != 5
                && state != 40 && state != 13 &&
                state != 26 && state != 17 && state != 8 && state != 39)
            resolvePlayerCollision();
        updateStateTimer();

        // && binds tighter than ||, so state 21 qualifies only once its animation has finished.
        // The other listed states qualify every frame.
        if ((state == 8 || state == 39 || state == 20 || state == 21 && isLastFrame()
                || state == 5 || state == 40 || state == 4)) {
            updatePhysics(true);
            updateBounds();

            int left = GameEngine.mapLeft;
            int right = GameEngine.mapRight;

            // States 5, 4 and 40 use the wider mapBounds[0] and mapBounds[2] in place of mapLeft
            // and mapRight.
            if (state == 5 || state == 4 || state == 40) {
                left = GameEngine.mapBounds[0];
                right = GameEngine.mapBounds[2];
            }

            // bounds[0] and bounds[2] are the left and right edges. The snap side is chosen by
            // facing, not by which edge crossed. For example, if the actor is not facing left with
            // posX 100, bounds[0] 80 and left 90, then posX becomes 20 + 90 = 110, which puts the
            // left edge on 90.
            if (bounds[0] <= left || bounds[2] >= right) {
                if (!facingLeft)
                    posX = (posX - bounds[0]) + left;
                else
                    posX = right + (posX - bounds[2]);

                // States 5/4/40 only stop and flag hitEffect, then continue into the switch.
                // Other states are forced into 38 (gameMode 3) or 2 and reset the trail, and the
                // return skips this frame's switch.
                if (state == 5 || state == 4 || state == 40) {
                    velX = velY = 0;
                    if (hitEffect != null) {
                        hitEffect.flags |= 128;
                        hitEffect.flags |= 32;
                    }
                } else {
                    velX = velY = 0;
                    if (gameMode == 3)
                        setAnim(38);
                    else
                        setAnim(2);
                    initTrail(true, 0);
                    return;
                }
            }
        }

        switch (state) {
        // Idle states. The shared cooldowns[4] rises every frame. From 16 on, gameMode 3 enters
        // state 41 and other modes call startNextAction.
        case 0:
        case 36:
            ensureGhost();
            releaseBodyParts();
            faceTarget();
            cooldowns[4]++;
            if (cooldowns[4] >= 16)
                if (gameMode == 3)
                    setAnim(41);
                else
                    startNextAction();
            return;

        case 17:
            // Fires once, on the third-to-last frame; a 10-frame animation triggers at phase 7.
            // The player is frozen, placed on this actor's Y, put in state 370, and effect 11
            // spawns at the player.
            if (phase == sprite.getFrameCount(state) - 3) {
                GameEngine.player.velX = GameEngine.player.velY = 0;
                GameEngine.player.accelY = GameEngine.player.accelX = 0;
                GameEngine.player.posY = posY;
                GameEngine.player.setAnim(370);
                spawnEffect(11, GameEngine.player.posX, GameEngine.player.posY, 99);
            }
            // When the animation ends, flag 0x40 is set and the state itself is left unchanged.
            if (isLastFrame())
                flags |= 0x40;
            return;

        case 21:
            // A player hitBox whose left equals its right counts as inactive. Only an active
            // hitbox that overlaps this actor while the player attacks, and is not already in
            // state 8, forces the player into state 8 and flags the companion with 0x80. States
            // 14/35 and 6 repeat the same check.
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.markerActor.flags |= 0x80;
            }
            if (isLastFrame()) {
                faceTarget();
                if (isLastFrame())
                    startNextAction();
            }
            return;

        case 14:
        case 35:
            faceTarget();
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.markerActor.flags |= 0x80;
            }
            // gameMode 3 spawns three impacts per frame and other modes spawn one, all only while
            // this actor's own hitBox is active.
            int count = gameMode == 3 ? 3 : 1;
            if (hitBox[0] != hitBox[2]) {
                for (int j = 0; j < count; j++) {
                    int y = GameEngine.player.posY;
                    if (!GameEngine.player.grounded) {
                        // step down in half-tile increments until a stopping tile is reached
                        do {
                            // Tile coordinates are pixel positions divided by 30. The walk stops
                            // on tiles 3, 5 or 12 and above, so an airborne player's impact lands
                            // on the ground below them.
                            int tile = getTileAt(GameEngine.player.posX / 30, y / 30);
                            if (tile >= 12 || tile == 5 || tile == 3)
                                break;
                            y += 15;
                        } while (true);
                    }
                    int x = GameEngine.player.posX;
                    if (count == 3)
                        x = GameEngine.player.posX + (j - 1) * 150;
                    spawnEffect(hitBox[0], hitBox[1], x, y, 61, 81, 8,
                            GameEngine.player.delay + 1);
                    spawnEffect(9, x, y, delay);
                }

            }
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        // Grab sequence. Phases 0-6 lock player input, pin the player in state 1 facing the
        // opposite way to this actor, and flag the companion. Holding key 16388 sets attackDone,
        // which stops the per-frame spawn and releases the child.
        case 7:
            velX = velY = 0;
            if (phase <= 6) {
                Player.inputLocked = true;
                GameEngine.player.setAnim(1);
                GameEngine.player.velX = GameEngine.player.velY = 0;
                GameEngine.markerActor.flags |= 0x80;
                if (facingLeft)
                    GameEngine.player.facingLeft = false;
                else
                    GameEngine.player.facingLeft = true;
                if (GameEngine.isKeyDown(16388))
                    attackDone = true;
                if (!attackDone) {
                    // While the grab holds, an actor of kind 21 spawns 90 above the player, and
                    // any attachment is kept 150 above the player.
                    ensureChild(21, GameEngine.player.posX, GameEngine.player.posY - 90);
                    if (attachment != null) {
                        attachment.posX = GameEngine.player.posX;
                        attachment.posY = GameEngine.player.posY - 150;
                    }
                } else {
                    releaseChild();
                }
            } else {
                Player.inputLocked = false;
                // Phase 7 releases the player. After a break-out the player enters state 10 and is
                // knocked at ±6144; otherwise handleEvent(4) is sent with this actor as the
                // source.
                if (phase == 7) {
                    setTimeScale(4);
                    GameEngine.resetCamera();
                    launchProjectile();
                    if (attackDone) {
                        GameEngine.player.setAnim(10);
                        GameEngine.player.velX = GameEngine.player.facingLeft ? 6144 : -6144;
                    } else {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                    }
                    releaseChild();
                    GameEngine.playSound(16);
                }
                // At phase 9, after a break-out, gameMode 3 enters state 3 with hit effect 0; in
                // every mode, attackDone and the player state are cleared.
                if (phase == 9) {
                    resetTurnState();
                    if (attackDone) {
                        velX = velY = 0;
                        if (gameMode == 3) {
                            faceTarget();
                            velX = velY = 0;
                            setAnim(3);
                            spawnHitEffect(0, posX, posY, delay + 1);
                        }
                        attackDone = false;
                        GameEngine.clearPlayerState();
                    }
                }
            }
            // Reaching the last frame always ends the grab, even if phase 9 was never reached.
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
                attackDone = false;
                GameEngine.clearPlayerState();
            }
            return;

        case 5:
        case 40:
            // Dash speed is 3840, positive when facing left. The edge clamp above stops this dash
            // early.
            velX = 3840;
            if (!facingLeft)
                velX = -3840;
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                faceTarget();
                // When the dash ends, the actor moves on to the grab state 7 only if the player is
                // in one of these states, isInView() holds, and the player is not in 9 or 375.
                // Otherwise it goes idle.
                if (GameEngine.player.state == 0 || GameEngine.player.state == 1
                        || GameEngine.player.state == 7 || GameEngine.player.state == 12
                        || Player.isAttackState() || GameEngine.player.state == LIFTED
                        || GameEngine.player.state == 32 || GameEngine.player.state == 6) {
                    if (isInView() && GameEngine.player.state != SEQ_END && GameEngine.player.state != FIELD_CROSS) {
                        setAnim(7);
                        cooldowns[1] = 0;
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
                attackDone = false;
            }
            return;

        case 2:
        case 38:
            if (state == 2 || state == 38) {
                // 0x1400 is 5120; here the sign is negative when facing left. The end-of-move
                // logic below matches states 5/40.
                velX = 0x1400;
                if (facingLeft)
                    velX = -5120;
            }
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                faceTarget();
                if (GameEngine.player.state == 0 || GameEngine.player.state == 1
                        || GameEngine.player.state == 7 || GameEngine.player.state == 12
                        || Player.isAttackState() || GameEngine.player.state == LIFTED
                        || GameEngine.player.state == 32 || GameEngine.player.state == 6) {
                    if (isInView() && GameEngine.player.state != SEQ_END && GameEngine.player.state != FIELD_CROSS) {
                        setAnim(7);
                        cooldowns[1] = 0;
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
                attackDone = false;
            }
            return;

        case 15:
        // States 15 and 16 first stop movement, then share state 6's hit check and
        // end-of-animation return to idle.
        case 16:
            velX = velY = 0;
            // fall through
        case 6:
            if (GameEngine.player.hitBox[0] != GameEngine.player.hitBox[2]
                    && rectsOverlap(bounds, GameEngine.player.hitBox)
                    && Player.isAttackState() && GameEngine.player.state != 8) {
                GameEngine.player.setAnim(8);
                GameEngine.markerActor.flags |= 0x80;
            }
            if (isLastFrame()) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        case 9:
        case 37:
            faceTarget();
            // Walks at 0x600 (1536) each frame until within 150 of the player, then stops and goes
            // idle.
            velX = 0x600;
            if (facingLeft)
                velX = -1536;
            if (Math.abs(GameEngine.player.posX - posX) < 150) {
                velX = velY = 0;
                setAnim(0);
            }
            if (isLastFrame()) {
                faceTarget();
                startNextAction();
            }
            return;

        case 8:
        case 39:
            faceTarget();
            // Moves at 1024, positive when facing left, and goes idle once more than 90 away from
            // the player.
            velX = 1024;
            if (!facingLeft)
                velX = -1024;
            if (Math.abs(GameEngine.player.posX - posX) > 90) {
                velX = velY = 0;
                setAnim(0);
            }
            return;

        case 13:
            // Only sets velocity, 0x500 (1280). This routine gives state 13 no exit.
            velX = 0x500;
            if (facingLeft)
                velX = -1280;
            return;

        case 33:
            if (isLastFrame()) {
                // When the animation ends, the actor enters state 14 and cooldowns[3] is reset.
                setAnim(14);
                cooldowns[3] = 0;
            }
            return;

        case 3:
            // When the wind-up ends, the actor enters the charge state 4 with hit effect 1 and a
            // fresh trail.
            if (isLastFrame()) {
                faceTarget();
                velX = velY = 0;
                setAnim(4);
                spawnHitEffect(1, posX, posY, 300);
                initTrail(true, 0);
            }
            return;

        case 4:
            // Charges at 2560 until its bounds touch the player's bounds, then switches to state 6
            // with hit effect 2.
            velX = 2560;
            if (facingLeft)
                velX = -2560;
            if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                velX = velY = 0;
                setAnim(6);
                spawnHitEffect(2, posX, posY, 300);
            }
            if (isLastFrame()) {
                releaseBodyParts();
                velX = velY = 0;
                setAnim(0);
                if (hitEffect != null) {
                    hitEffect.flags |= 0x80;
                    hitEffect.flags |= 0x20;
                }
            }
            return;

        case 20:
            velX = 0x400;
            // cooldowns[4] is shared with the idle states, so time spent here also counts toward
            // their 16-frame limit.
            cooldowns[4]++;
            if (!facingLeft)
                velX = -1024;
            if (isLastFrame())
                if (gameMode == 3) {
                    // In gameMode 3, state 28 follows only when hitState equals 28.
                    if (hitState == 28) {
                        velX = velY = 0;
                        setAnim(28);
                    } else {
                        velX = velY = 0;
                        setAnim(0);
                    }
                } else {
                    velX = velY = 0;
                    setAnim(0);
                }
            return;

        case 28:
            faceTarget();
            return;

        case 25:
            if (isLastFrame()) {
                if (GameEngine.markerActor != null)
                    GameEngine.markerActor.flags |= 0x80;
                velX = velY = 0;
                setAnim(26);
            }
            return;

        case 26:
            // Each frame keeps the companion flagged and spawns an actor of kind 80 at 172 above
            // this one.
            faceTarget();
            if (GameEngine.markerActor != null)
                GameEngine.markerActor.flags |= 0x80;
            ensureChild(80, posX, posY - 172);
            // Touching the player while key 65568 is held hands control to the actor whose id is
            // in params[1] (params[2] in gameMode 3), and only if that actor is of kind 5.
            if ((rectsOverlap(bounds, GameEngine.player.bounds) || rectsOverlap(bounds,
                    GameEngine.player.hitBox)) && GameEngine.isKeyDown(65568)) {
                GameEngine.player.velX = GameEngine.player.velY = 0;
                releaseChild();
                int targetId = params[1];
                if (gameMode == 3)
                    targetId = params[2];
                Actor target = GameEngine.findActor(targetId);
                if (target != null && target.kind == 5) {
                    target.flags |= 0x10;
                    target.becomeCurrent();
                }
            }
            if (isLastFrame()) {
                releaseChild();
                setAnim(27);
            }
            return;

        case 27:
            if (isLastFrame()) {
                // Restores 160 health when the animation ends.
                health += 160;
                setAnim(0);
            }
            return;

        case 41:
            if (isLastFrame())
                startNextAction();
            return;
        }
    }

    /**
     * Common per-frame update for kinds 11, 17, 23, 47, 50 and 73, followed by the kind-specific
     * handler.
     */
    private void updateEnemy() {
        // facingUp follows the sign of velY; a zero velY keeps the last value.
        if (velY > 0)
            facingUp = false;
        else if (velY < 0)
            facingUp = true;
        if (hasLastUnit && isAutoRepeat && !isSequenceReady())
            return;
        if (!tryRelease())
            updateBounds();

        boolean flag = false;
        // && binds tighter than ||. So state 0 qualifies only when prevState is not 25 or 184, and
        // state 85 only when health is zero or below.
        if (state == 21 || state == 0 && prevState != 25 && prevState != 184 ||
                state == 135 || state == 20 || state == 69 || state == 106 ||
                state == 107 || state == 164 || state == 168 || state == 94 ||
                state == 117 || state == 78 || state == 184 || state == 85 &&
                health <= 0)
            flag = true;
        // Runs once per entry: on the first tick of frame 1. It returns the player to state 0
        // after player states 175 or 24, and for state 20 only if the player is not in 157. Sound
        // 24 plays whenever the block runs.
        if (flag && isInView() && phase == 1 && frameTick == 0) {
            if (state == 20) {
                if (GameEngine.player.state != 157 && (prevState == 175 || prevState == 24)) {
                    GameEngine.player.drop(0);
                    timer = 0;
                }
            } else if (prevState == 175 || prevState == 24) {
                GameEngine.player.drop(0);
                timer = 0;
            }
            GameEngine.playSound(24);
        }
        // The first actor the player stands above claims pickupTarget, and only that same actor
        // clears it when the player leaves.
        if (isPlayerAbove() && Player.pickupTarget == null)
            Player.pickupTarget = this;
        else if (!isPlayerAbove() && Player.pickupTarget == this)
            Player.pickupTarget = null;
        switch (kind) {
        case 17:
            updateKind17();
            break;
        case 23:
            onReset();
            break;
        case 47:
            updateSecondaryState();
            break;
        case 50:
            updateAttackState();
            break;
        case 73:
            updateKind73();
            break;
        case 11:
            updateState();
            break;
        }
        // Runs after every kind's handler, so a death in this frame already releases the linked
        // actor.
        releaseLinkedTarget();
    }

    private void releaseLinkedTarget() {
        // params[21] holds a linked actor id. On death, that actor is moved to this position and
        // flag 0x20 is cleared. The slot is then set to -1 so this happens once.
        if ((kind == 11 || kind == 17 || kind == 73) && health <= 0 && params[21] != -1) {
            Actor actor = GameEngine.findActor(params[21]);
            if (actor != null) {
                actor.posX = posX;
                actor.posY = posY;
                actor.flags &= 0xffffffdf;
            }
            params[21] = -1;
        }
    }

    private void tickRepeat() {
        // Runs on the first tick of the last frame, so once per animation loop. Flag 0x40 stays
        // set until the burst is done.
        if (isLastFrame() && frameTick == 0) {
            flags |= 0x40;
            if (--angleIndex <= 0) {
                angleIndex = params[12];
                // Every params[12] loops, ring params[10] spawns, with a true second argument once
                // baseValue has dropped below params[11]. For example, with both set to 3, the
                // first ring gets false and the next two get true. baseValue then reaches 0 and
                // 0x40 is cleared.
                spawnRing(params[10], baseValue < params[11]);
                baseValue--;
                if (baseValue <= 0)
                    flags &= 0xffffffbf;
            }
        }
    }

    private void collectPickups() {
        for (int i = 0; i < 4; i++) {
            // Slots params[1..4] hold entity ids. Each one found is overwritten with the value of
            // Entity.nextId read before spawning, and animationPhase counts them. updatePathed
            // uses that count as its number of waypoints.
            Entity entity = Entity.findById(params[1 + i]);
            if (entity != null) {
                params[1 + i] = Entity.nextId;
                Entity.spawn(entity, this);
                animationPhase++;
            }
        }

    }

    /**
     * Static pass over GameEngine.actors up to actorCount. Kinds 54 and 30 collect their entities
     * unless params[0] is 3, in which case only the uid is logged.
     */
    public static void updateObjects() {
        for (int i = 0; i < GameEngine.actorCount; i++) {
            Actor actor = GameEngine.actors[i];
            if (actor != null && (actor.kind == 54 || actor.kind == 30)) {
                if (actor.params != null && actor.params[0] == 3) {
                    MathUtil.log("...." + actor.uid);
                } else {
                    actor.collectPickups();
                }
            }
            // A kind 15 actor in state 10 holds a partner id in params[0]. After footTile 20, both
            // sides clear the link so computeFloorOffset stops running.
            if (actor != null && actor.kind == 15 && actor.state == 10 && actor.params[0] != -1) {
                actor.computeFloorOffset();
                if (actor.footTile >= 20) {
                    Actor partner = GameEngine.findActor(actor.params[0]);
                    if (partner != null)
                        partner.params[0] = -1;
                    actor.params[0] = -1;
                }
            }
        }

    }

    private void updatePathed() {
        // The legs below run from the anchor, the position the last frame's motion reached.
        savePosition();
        // Activation latches once the actor is more than params[7] below cameraY.
        if (!activated)
            activated = posY > GameEngine.cameraY + params[7];
        int pathDone;
        // pathDone is 1 once every collected waypoint has been consumed.
        pathDone = animationTick < animationPhase ? 0 : 1;
        if (activated && params[0] != 3 && pathDone != 0 && !isInView()) {
            GameEngine.removeActor(this);
            return;
        }
        if (activated) {
            if (animationTick < animationPhase)
                nextNode = Entity.findById(params[1 + animationTick]);
            else
                nextNode = null;
        }
        // params[13] counts down every frame and must be negative before states 0-4 may fire.
        params[13]--;
        // The owner lookup repeats each frame until it succeeds. Its offset is then stored in
        // short fields, which limits each offset to the short range.
        if (aimNode == null) {
            aimNode = Entity.findById(params[5]);
            if (aimNode != null) {
                aimNode.speed = (short) (aimNode.posX - posX);
                aimNode.timer = (short) (aimNode.posY - posY);
            }
        }
        // A new leg starts only when the actor is neither moving nor waiting at a waypoint.
        // Velocity is aimed from the anchor to the node, scaled by 256, using the node's height.
        if (!isSelectable && !arrived && nextNode != null) {
            isSelectable = true;
            int deltaX = nextNode.posX - anchorX << 8;
            int deltaY = nextNode.posY - anchorY << 8;
            setVelocityTowards(anchorX << 8, anchorY << 8, nextNode.posX << 8, nextNode.posY << 8, nextNode.height << 8);
            velY += GameEngine.gravity;
            facingLeft = nextNode.posX < anchorX;
            if (child != null)
                child.setAnim(1);
        }
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (aimNode == null)
                faceTarget();
            else
                facingLeft = aimNode.posX < posX;
            // States 0 and 4 always face right, overriding the facing just computed.
            if (state == 4 || state == 0)
                facingLeft = false;
            // The post-decrement tests the old value. With waitTimer 2, the values 2, 1 and 0 fail
            // and -1 passes, so firing starts on the fourth frame. The timer is not decremented
            // when params[0] is 2.
            if (params[0] != 2 && waitTimer-- < 0 && params[13] < 0) {
                if (aimNode != null) {
                    if (isInView())
                        setFacingFramesHigh(aimNode.posX, aimNode.posY);
                } else
                if (isNearPlayer(800))
                    setFacingFramesHigh(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (aimNode == null)
                faceTarget();
            else
                facingLeft = aimNode.posX < posX;
            if (state == 5 || state == 9)
                facingLeft = false;
            tickRepeat();
            // Once the burst is over (0x40 clear) at the end of the animation, waitTimer,
            // angleIndex and baseValue are reloaded and the actor switches to its low facing
            // frame.
            if ((flags & 0x40) == 0 && isLastFrame()) {
                waitTimer = params[6];
                angleIndex = params[12];
                baseValue = params[11];
                if (aimNode != null)
                    setFacingFramesLow(aimNode.posX, aimNode.posY);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 10:
            velX = velY = 0;
            delay = -1;
            arrived = isSelectable = false;
            // 4 matches the four waypoint slots params[1..4], so no further legs start.
            animationTick = 4;
            if (isLastFrame())
                flags |= 0x40;
            // A non-persistent actor (params[0] not 3) is removed once it is 480 below cameraY.
            if (posY > GameEngine.cameraY + 480 && params[0] != 3) {
                GameEngine.removeActor(this);
                return;
            }
            break;
        }
        if (isSelectable) {
            // If the remaining distance is within one step, velocity is clamped to exactly that
            // distance. For example, 3 units left is 768, which replaces a velX of 1024.
            if (Math.abs(nextNode.posX - anchorX) << 8 <= Math.abs(velX))
                velX = nextNode.posX - anchorX << 8;
            if (Math.abs(nextNode.posY - anchorY) << 8 <= Math.abs(velY))
                velY = GameEngine.gravity + (nextNode.posY - anchorY << 8);
            // On arrival, the waypoint's flags become a dwell count in frameIndex.
            if (nextNode.posX == anchorX && nextNode.posY == anchorY) {
                velX = velY = 0;
                isSelectable = false;
                frameIndex = nextNode.flags;
                arrived = true;
                if (child != null)
                    child.setAnim(0);
            }
            if (aimNode != null) {
                aimNode.posX = posX + aimNode.speed;
                aimNode.posY = posY + aimNode.timer;
            }
        }
        if (arrived) {
            // While dwelling, velY is held at gravity and the owner is kept at its offset. When
            // the count drops below zero, the next waypoint is chosen.
            if (--frameIndex < 0) {
                animationTick++;
                arrived = false;
            } else {
                velY = GameEngine.gravity;
                if (aimNode != null) {
                    aimNode.posX = posX + aimNode.speed;
                    aimNode.posY = posY + aimNode.timer;
                }
            }
        }
        updateFollower(true);
    }

    private void updateChasing() {
        // Activation latches once the actor is below cameraY; nothing runs before that.
        if (!activated)
            activated = posY > GameEngine.cameraY;
        if (!activated)
            return;
        if (!isInView() && posY > GameEngine.cameraY + 480) {
            GameEngine.removeActor(this);
            return;
        }
        // params[8] counts down every frame; firing in states 0-4 and 13-15 waits for it to go
        // negative.
        params[8]--;
        if (aimNode == null) {
            aimNode = Entity.findById(params[5]);
            if (aimNode != null) {
                aimNode.speed = (short) (aimNode.posX - posX);
                aimNode.timer = (short) (aimNode.posY - posY);
            }
        }
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (aimNode == null)
                faceTarget();
            else
                facingLeft = aimNode.posX < posX;
            if (state == 4 || state == 0)
                facingLeft = false;
            // Once both the wait and params[8] have expired, the actor fires at the owner, or at
            // the player if within 0x320 (800). Otherwise it steers toward the target whenever
            // needsSteering() holds.
            if (params[0] != 2) {
                if (waitTimer-- < 0) {
                    if (params[8] < 0) {
                        if (aimNode != null) {
                            if (isInView())
                                setFacingFramesHigh(aimNode.posX, aimNode.posY);
                        } else
                        if (isNearPlayer(0x320))
                            setFacingFramesHigh(GameEngine.player.posX,
                                    GameEngine.player.posY);
                    } else
                    if (needsSteering())
                        setStateFrame(targetX, targetY);
                } else
                if (needsSteering())
                    setStateFrame(targetX, targetY);
            }
            break;

        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (aimNode == null)
                faceTarget();
            else
                facingLeft = aimNode.posX < posX;
            if (state == 5 || state == 9)
                facingLeft = false;
            // Bursts advance on the first tick of frame 3 rather than the last frame. The interval
            // comes from params[7] and the threshold from params[6].
            if (phase == 3 && frameTick == 0) {
                flags |= 0x40;
                if (--angleIndex <= 0) {
                    angleIndex = params[7];
                    spawnRing(params[5], baseValue < params[6]);
                    baseValue--;
                    if (baseValue <= 0)
                        flags &= 0xffffffbf;
                }
            }
            if ((flags & 0x40) == 0 && isLastFrame()) {
                waitTimer = params[2];
                angleIndex = params[7];
                baseValue = params[6];
                if (aimNode != null)
                    setFacingFramesLow(aimNode.posX, aimNode.posY);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            }
            break;

        case 10:
            velX = velY = 0;
            delay = -1;
            if (isLastFrame())
                flags |= 0x40;
            if (posY > GameEngine.cameraY + 480)
                GameEngine.removeActor(this);
            break;

        case 13:
        case 14:
        case 15:
            facingLeft = targetX < posX;
            // At the target, or when attached, the actor stops and takes its low facing frame.
            // Otherwise it steers, and once both timers expire it fires and stops.
            if (!needsSteering() || attached) {
                velX = velY = 0;
                if (aimNode != null)
                    setFacingFramesLow(aimNode.posX, aimNode.posY);
                else
                    setFacingFramesLow(GameEngine.player.posX,
                            GameEngine.player.posY);
            } else {
                steerToTarget();
                if (waitTimer-- < 0 && params[8] < 0) {
                    if (aimNode == null)
                        faceTarget();
                    else
                        facingLeft = aimNode.posX < posX;
                    if (aimNode != null) {
                        if (isInView())
                            setFacingFramesHigh(aimNode.posX, aimNode.posY);
                    } else
                    if (isNearPlayer(0x320))
                        setFacingFramesHigh(GameEngine.player.posX,
                                GameEngine.player.posY);
                    velX = velY = 0;
                }
            }
            break;
        }
    }

    /**
     * params[12] is the speed per frame, shifted left by 8. When the gap is smaller than the
     * speed, velocity is set to the exact gap. For example, speed 4 with a gap of 3 gives 768 in
     * place of 1024.
     */
    private void steerToTarget() {
        if (params[10] == 0)
            return;
        // params[10]: 1 steers horizontally, any other non-zero value vertically
        if (params[10] == 1) {
            if (targetX > posX)
                velX = params[12] << 8;
            else
                velX = -(params[12] << 8);
            if (Math.abs(targetX - posX) < params[12])
                velX = targetX - posX << 8;
        } else {
            if (targetY > posY)
                velY = params[12] << 8;
            else
                velY = -(params[12] << 8);
            if (Math.abs(targetY - posY) < params[12])
                velY = targetY - posY << 8;
        }
    }

    /**
     * True only if the actor is away from the target, steering is enabled in params[10], and the
     * actor is not attached.
     */
    private boolean needsSteering() {
        if ((targetX != posX || targetY != posY) && params[10] != 0 &&
                !attached)
            return true;
        else
            return false;
    }

/*
 * Runs the per-update behaviour of non-player actors as a state machine keyed on the integer state
 * field, reacting to the single shared player in GameEngine.player. Each routine switches on
 * this.state, tests bounds rectangles against the player's, and moves on through setAnim, often
 * waiting for isLastFrame first. Static slots here (activeSprite, grabbedUnit, focusedItem,
 * ropeAnchor) and Player statics such as carriedObject and bridgeObject each hold at most one actor.
 * An actor claims a slot and clears it again when contact ends or it dies, so no slot keeps
 * pointing at a finished actor.
 */

	/**
	 * Qualifies only kind 56 above the player or kind 64 below it, more than 25 away horizontally,
	 * under 200 by GameEngine.distance, and kind 56 also more than 100 away vertically. The player
	 * then gets a child whose state depends on this actor's side (42, 48, 60, 66), and timer
	 * records which of the four cases ran (2, 8, 128, 512). Returns true while qualifying;
	 * otherwise it drops a player child whose state matches this actor's current side (42 or 60
	 * when left, 48 or 66 when right) and returns false.
	 */
	private boolean tryHoldPosition()
	{
		int dx = Math.abs(this.posX - GameEngine.player.posX);
		int dy = Math.abs(this.posY - GameEngine.player.posY);
		int dist = GameEngine.distance(dx, dy);
		new StringBuffer().append("dy: ").append(dy).toString();
		if (isSafeState() && !this.attached && ((this.kind == 56 && this.posY < GameEngine.player.posY) || (this.kind == 64 && this.posY > GameEngine.player.posY)) && (dx > 25) && (dy > 100 || this.kind == 64) && dist < 200)
		{
			// A child is only made when the player has none; with one already attached, only kind
			// 64 moves a below-side child (60 or 66) to 40 pixels above itself each update.
			if (GameEngine.player.attachment == null)
			{
				GameEngine.player.releaseChild();
				if (this.posY < GameEngine.player.posY)
				{
					if (this.posX < GameEngine.player.posX)
					{
						GameEngine.player.ensureChild(42, this.posX + 20, this.posY);
						this.timer = 2;
					}
					else
					{
						GameEngine.player.ensureChild(48, this.posX - 20, this.posY);
						this.timer = 8;
					}
				}
				else if (this.posY > GameEngine.player.posY)
				{
					if (this.posX < GameEngine.player.posX)
					{
						GameEngine.player.ensureChild(60, this.posX, this.posY - 40);
						this.timer = 128;
					}
					else
					{
						GameEngine.player.ensureChild(66, this.posX, this.posY - 40);
						this.timer = 512;
					}
				}
			}
			else if (this.kind == 64 && (GameEngine.player.attachment.state == 60 || GameEngine.player.attachment.state == 66))
			{
				GameEngine.player.attachment.posX = this.posX;
				GameEngine.player.attachment.posY = this.posY - 40;
			}
			return true;
		}
		if (GameEngine.player.attachment != null && ((this.posX < GameEngine.player.posX && (GameEngine.player.attachment.state == 42 || GameEngine.player.attachment.state == 60)) || (this.posX > GameEngine.player.posX && (GameEngine.player.attachment.state == 48 || GameEngine.player.attachment.state == 66))))
		{
			GameEngine.player.releaseChild();
		}
		return false;
	}

	/**
	 * The fixed set of player states 0, 4, 5, 17, 18 and 30–33 in which tryHoldPosition may attach
	 * a child.
	 */
	private boolean isSafeState()
	{
		return (GameEngine.player.state == 0) || (GameEngine.player.state == 4) || (GameEngine.player.state == 5) || (GameEngine.player.state == 17) || ((GameEngine.player.state == 18) || (GameEngine.player.state == 30) || (GameEngine.player.state == 31) || (GameEngine.player.state == 32) || (GameEngine.player.state == 33));
	}

	/**
	 * Presses key 16, turns toward the player, then picks the next state from where the player's
	 * box lies. With horizontal overlap, a player wholly above gives 62 and wholly below gives 63.
	 * Otherwise wholly below gives 67, wholly above gives 66, and any vertical overlap gives 61.
	 */
	private int chooseEscapeDirection()
	{
		GameEngine.pressKey(16);
		if (GameEngine.player.posX < this.posX) {
			this.facingLeft = true;
		} else {
			this.facingLeft = false;
		}
		if ((GameEngine.player.bounds[0] < this.bounds[2]) && (GameEngine.player.bounds[2] > this.bounds[0]) && ((GameEngine.player.bounds[3] < this.bounds[1]) || (GameEngine.player.bounds[1] > this.bounds[3])))
		{
			if (GameEngine.player.bounds[3] < this.bounds[1]) {
				return 62;
			}
			return 63;
		}
		if (GameEngine.player.bounds[1] > this.bounds[3]) {
			return 67;
		}
		if (GameEngine.player.bounds[3] < this.bounds[1]) {
			return 66;
		}
		return 61;
	}

	/**
	 * The two dying states; updateKind17 uses this so health at or below 0 starts state 69 once
	 * rather than restarting it every update.
	 */
	private boolean isKind17DeadState()
	{
		switch (this.state)
		{
			case 69:
			case 129:
				return true;
		}
		return false;
	}

	/**
	 * Forces state 69 once health is spent, advances the current state, and resolves collision
	 * with the player only when takePlayerHit and canInteract both return false and the actor is
	 * not in 69 or 129.
	 */
	private void updateKind17()
	{
		if ((this.health <= 0) && (!isKind17DeadState()))
		{
			setAnim(69);
		}
		switch (this.state)
		{
			case 57:
				// Idle state 57 stands still and leaves for the state chosen by
				// chooseEscapeDirection when shouldTrackPlayer holds and the player is not in 9 or
				// 50.
				this.velX = (this.velY = 0);
				if ((shouldTrackPlayer()) && (GameEngine.player.state != 9) && (GameEngine.player.state != 50)) {
					setAnim(chooseEscapeDirection());
				}
				break;
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
				// Event 4 is sent on every update spent at phase 3, not once per state; the last
				// frame returns to 57.
				if (this.phase == 3) {
					GameEngine.player.handleEvent(4, 0, 0, this);
				}
				if (isLastFrame()) {
					setAnim(57);
				}
				break;
			case 68:
				if (isLastFrame()) {
					setAnim(57);
				}
				break;
			case 69:
				// Bit 0x200 stays set for the whole of state 69.
				this.flags |= 0x200;
				if (this.attachedObject != null) {
					this.attachedObject = null;
				}
				this.velX = (this.velY = 0);
				// A dying actor on a moving kind 51 carrier keeps the carrier's horizontal speed
				// and rides along.
				if ((this.owner2 != null) && (this.owner2.kind == 51) && (this.owner2.velX != 0)) {
					this.velX = this.owner2.velX;
				}
				this.subState = 2;
				if (isLastFrame())
				{
					if (GameEngine.hasBlood) {
						spawnActor(8, 69, 2, this.facingLeft, this.posX, this.posY, this.delay - 1);
					}
					// -17 clears bit 0x10, the bit updateDrag sets; 0x20 and 0x40 are set together
					// here, at the end of 129 and at the end of state 16.
					this.flags &= -17;
					this.flags |= 0x20;
					this.flags |= 0x40;
					// Clears every shared slot that still names this actor.
					if ((activeSprite != null) && (activeSprite == this)) {
						activeSprite = null;
					}
					if ((grabbedUnit != null) && (grabbedUnit == this)) {
						grabbedUnit = null;
					}
					if ((Player.bridgeObject != null) && (Player.bridgeObject == this)) {
						Player.bridgeObject = null;
					}
				}
				break;
			// Ends like 69 but also zeroes health and leaves the shared slots alone.
			case 129:
				if (isLastFrame())
				{
					this.health = 0;
					this.flags &= -17;
					this.flags |= 0x20;
					this.flags |= 0x40;
					if (GameEngine.hasBlood) {
						spawnActor(8, 69, 2, this.facingLeft, this.posX, this.posY, this.delay - 1);
					}
				}
				break;
			case 170:
				// State 170 sinks 15 pixels before physics each update and becomes 129 once
				// grounded.
				this.posY += 15;
				updatePhysics(true);
				if (this.grounded) {
					setAnim(129);
				}
				break;
		}
		if ((!takePlayerHit()) && (!canInteract()) && (this.state != 69) && (this.state != 129)) {
			resolvePlayerCollision();
		}
	}

	/**
	 * Sends events to the player when an active hitBox overlaps the player's bounds. Kind 11 sends
	 * 20 while the player is in 43 or 22 and 4 otherwise. Kind 73 sends 4 in states 165 and 146,
	 * and in any other state only when the player is not in 6. In state 165 it first releases its
	 * child and marks params[8] as 1.
	 */
	private void checkHitTarget()
	{
		switch (this.kind)
		{
		case 11 :
			if ((this.hitBox[0] != this.hitBox[2]) && (Actor.rectsOverlap(GameEngine.player.bounds, this.hitBox))) {
				if ((GameEngine.player.state == 43) || (GameEngine.player.state == 22)) {
					GameEngine.player.handleEvent(20, this.flags2, 0, this);
				}
				else {
					GameEngine.player.handleEvent(4, this.flags2, 0, this);
				}
			}
			break;
		case 73 :
			if ((this.hitBox[0] == this.hitBox[2]) || (!Actor.rectsOverlap(GameEngine.player.bounds, this.hitBox))) {
				break;
			}
			if (this.state == 165)
			{
				releaseChild();
				GameEngine.player.handleEvent(4, this.flags2, 0, this);
				if (this.params[8] == 0) {
					this.params[8] = 1;
				}
			}
			else if (this.state == 146) {
				GameEngine.player.handleEvent(4, this.flags2, 0, this);
			}
			else if (GameEngine.player.state != 6) {
				GameEngine.player.handleEvent(4, this.flags2, 0, this);
			}
			break;
		}
	}

	/**
	 * Moves toward a set target when targetX is nonzero, or else toward the player, holding
	 * cameraLock at 60 and bit 0x10 while it runs. A targetX of 0 means no target, so a target at
	 * x 0 cannot be used. The targetDx and targetDy distances then feed the animSpeed modes below.
	 */
	private void updateDrag()
	{
		this.flags |= 0x10;
		GameEngine.cameraLock = 60;
		faceTarget();
		int targetDx;
		int targetDy;
		if (this.targetX != 0)
		{
			// While a kind 69 owner is in subState 1 nothing else runs; overlapping it switches to
			// 138.
			if ((this.owner != null) && (this.owner.kind == 69) && (this.owner.subState == 1))
			{
				if (rectsOverlap(this.bounds, this.owner.bounds))
				{
					setAnim(138);
				}
				return;
			}
			targetDx = Math.abs(this.targetX - this.posX);
			targetDy = Math.abs(this.targetY - this.posY);
			this.facingLeft = (this.targetX < this.posX);
			// Kind 73 with params[0] 3 stops within 15 of the target, when the player is 140 or
			// more away across, or at a wall or edge. Only from state 155 does that stop go to 165
			// and record dragStartX.
			if ((this.kind == 73) && (this.params[0] == 3))
			{
				if ((targetDx < 15) || (Math.abs(GameEngine.player.posX - this.posX) >= 140) || wallBehind() || atEdgeBehind())
				{
					if (this.state == 155)
					{
						this.targetX = (this.targetY = 0);
						GameEngine.cameraLock = 0;
						setAnim(165);
						this.dragStartX = this.posX;
						Player.grabPending = false;
					}
					return;
				}
				return;
			}
			// Arrival threshold: targetX 300 with posX 290 gives 10, which clears the target and
			// frees the camera.
			if (targetDx < 15)
			{
				this.targetX = (this.targetY = 0);
				GameEngine.cameraLock = 0;
				this.subState = 0;
				triggerAction(2, 152, -1, -1);
			}
		}
		else
		{
			targetDx = Math.abs(GameEngine.player.posX - this.posX);
			targetDy = Math.abs(GameEngine.player.posY - this.posY);
		}
		// Mode 0: when more than 240 away across or 70 vertically, a 60-update wait begins. The
		// actor gives up when the wait runs out or isInView fails, and waitTimer is then 0, so
		// the next time it is far away the wait starts again.
		if ((this.animSpeed == 0) && ((targetDx > 240) || (targetDy > 70)))
		{
			if (this.waitTimer == 0)
			{
				this.waitTimer = 60;
				triggerAction(23, 155, -1, -1);
			}
			else
			{
				this.waitTimer -= 1;
				if ((this.waitTimer <= 0) || (!isInView()))
				{
					this.waitTimer = 0;
					this.flags &= -17;
					GameEngine.cameraLock = 0;
					this.subState = 0;
					if (this.kind == 11)
					{
						// Kind 11 returns to 3 or 2 by armed, then clears armed.
						if (this.armed) {
							setAnim(3);
						} else {
							setAnim(2);
						}
						this.armed = false;
					}
					else if (this.kind == 73) {
						setAnim(152);
					}
				}
			}
		}
		else if (this.animSpeed == 6)
		{
			triggerAction(23, 155, -1, -1);
			// Post-decrement compares the old value: waitTimer 0 fires action 11 and leaves -1.
			if (this.waitTimer-- <= 0) {
				triggerAction(11, 131, -1, -1);
			}
		}
		else if (this.animSpeed == 4)
		{
			// 0 or a negative value becomes 1 and a positive value grows by one, so flags2 is at
			// least 1 afterwards.
			if (this.flags2++ <= 0) {
				this.flags2 = 1;
			}
			// Uses < 0 where mode 6 uses <= 0, so one more update passes before action 11.
			if (this.waitTimer-- < 0) {
				triggerAction(11, 131, -1, -1);
			}
			else {
				triggerAction(23, 155, -1, -1);
			}
		}
		else if (this.animSpeed == 3)
		{
			// Mode 3 fires only after its wait is spent and no ground lies ahead; mode 1 fires at
			// any missing ground.
			if ((this.waitTimer-- <= 0) && (!atEdgeAhead())) {
				triggerAction(22, 154, -1, -1);
			}
		}
		else if ((this.animSpeed == 1) && (!atEdgeAhead())) {
			triggerAction(4, 154, -1, -1);
		}
	}

	/**
	 * True only before a carrier is attached and when params[7] names an existing kind 51 actor;
	 * ids of 0 or less mean no link, and kind 43 is not accepted here as it is in followCarrier.
	 */
	private boolean hasCarrierLink()
	{
		if ((this.owner2 == null) && (this.params[7] > 0))
		{
			Actor link = GameEngine.findActor(this.params[7]);
			if ((link != null) && (link.kind == 51)) {
				 return true;
			}
		}
		return false;
	}

	/**
	 * Attaches to the params[7] carrier (kind 51 or 43) on first overlap. Each later update keeps
	 * the actor on the carrier's top edge and clamps it to the carrier's ends while moving. The
	 * link is dropped once they stop overlapping. Returns whether a carrier is attached after the
	 * update.
	 */
	private boolean followCarrier()
	{
		if (this.owner2 == null)
		{
			if (this.params[7] > 0)
			{
				Actor carrier = GameEngine.findActor(this.params[7]);
				if ((carrier != null) && ((carrier.kind == 51) || (carrier.kind == 43)) && (Actor.rectsOverlap(this.bounds, carrier.bounds)))
				{
					this.owner2 = carrier;
					if (this.state != 3)
					{
						setAnim(2);
						this.subState = 0;
					}
					// Top + 1 on attaching (top + 3 afterwards); the first step also adds the
					// carrier's whole-pixel velocity, so velX 512 moves 2 pixels.
					this.posY = this.owner2.bounds[1] + 1;
					this.posX += this.owner2.velX >> 8;
				}
			}
		}
		else if ((this.owner2.kind == 51) || (this.owner2.kind == 43))
		{
			// A kind 51 carrier in state 2 switches this actor to 96 but keeps owner2.
			if ((this.owner2.kind == 51) && (this.owner2.state == 2))
			{
				setAnim(96);
			}
			else if (Actor.rectsOverlap(this.bounds, this.owner2.bounds))
			{
				if ((!Player.isCarrying) && (this.subState != 0)) {
					faceTarget();
				}
				this.posY = this.owner2.bounds[1] + 3;
				// keep the actor on the carrier when the next tile is free
				if ((!isBlockedAt(this.posX / 30 + (this.facingLeft ? -1 : 1), this.posY / 30)) && (this.subState != 0))
				{
					// Clamp example: width 20 and carrier right edge 200 put a rightward actor at
					// 200 - 10 = 190, half its width inside.
					if ((this.velX > 0) && (this.bounds[2] > this.owner2.bounds[2]))
					{
						this.posX = this.owner2.bounds[2] - ((this.bounds[2] - this.bounds[0]) >> 1);
						if (this.facingLeft) {
							setAnim(22);
						} else {
							setAnim(23);
						}
					}
					else if ((this.velX < 0) && (this.bounds[0] < this.owner2.bounds[0]))
					{
						this.posX = this.owner2.bounds[0] + ((this.bounds[2] - this.bounds[0]) >> 1);
						if (this.facingLeft) {
							setAnim(23);
						} else {
							setAnim(22);
						}
					}
				}
			}
			else
			{
				this.owner2 = null;
			}
		}
		return this.owner2 != null;
	}

	/**
	 * Acts only in animSpeed 6 while the player is in one of the listed states with its bottom
	 * above this actor's vertical middle. A short fall is caught: the player is placed centred on
	 * the top edge, both stop, and this actor waits 30 in state 24. A long fall calls drainHealth(1)
	 * instead. Returns true only for a catch.
	 */
	private boolean tryCatchPlayer()
	{
		if ((this.animSpeed == 6) && ((GameEngine.player.state == 24) || (GameEngine.player.state == 22) || (GameEngine.player.state == 43) || (GameEngine.player.state == 150) || (GameEngine.player.state == 35) || (GameEngine.player.state == 157)) && (GameEngine.player.bounds[3] < ((this.bounds[1] + this.bounds[3]) >> 1)))
		{
			// a fall of 20 tiles or more is not caught
			if ((this.posY - Player.lastY) / 30 >= 20)
			{
				Player.playerStats[1] = 0;
				Player.drainHealth(1);
				GameEngine.player.velX = (GameEngine.player.velY = 0);
				GameEngine.player.accelX = (GameEngine.player.accelY = 0);
				GameEngine.player.posY = this.posY;
				setAnim(20);
				return false;
			}
			GameEngine.player.setAnim(89);
			this.velX = (this.velY = 0);
			GameEngine.player.velX = (GameEngine.player.velY = 0);
			GameEngine.player.posY = this.bounds[1];
			GameEngine.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
			// Rewriting the fixed-point copies keeps them equal to the new whole position.
			GameEngine.player.fixedY = GameEngine.player.posY << 8;
			GameEngine.player.fixedX = GameEngine.player.posX << 8;
			setAnim(24);
			this.waitTimer = 30;
			return true;
		}
		return false;
	}

	/**
	 * While the player is in 297 and within 12 pixels across, keeps a state 8 child 127 above. Key
	 * mask 65568 hands the player over: the player goes to 298, this actor becomes ropeAnchor, and
	 * the player attaches to it. Moving away or leaving 297 releases the child. Returns true only
	 * on the handover.
	 */
	private boolean tryGrabHangingPlayer()
	{
		if (GameEngine.player.state == 297)
		{
			if (Math.abs(this.posX - GameEngine.player.posX) < 12)
			{
				ensureChild(8, this.posX, this.posY - 127);
				if (GameEngine.isKeyDown(65568))
				{
					setAnim(2);
					GameEngine.player.setAnim(298);
					ropeAnchor = this;
					releaseChild();
					GameEngine.player.attachTo(ropeAnchor);
					return true;
				}
			}
			else
			{
				releaseChild();
			}
		}
		else if (GameEngine.player.prevState == 297)
		{
			releaseChild();
		}
		return false;
	}

	private boolean isActiveAnimState()
	{
		switch (this.state)
		{
			case 1:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
				return true;
		}
		return false;
	}

	/**
	 * Skips the reset when no player exists yet.
	 */
	private static void resetPlayerDelay()
	{
		if (GameEngine.player != null) {
			GameEngine.player.delay = 100;
		}
	}

	/**
	 * Clears the sequence statics, removing focusedItem from GameEngine, zeroing sequenceTimer and
	 * setting the player's delay to 100. grabbedUnit's timer is reset before the slot is cleared,
	 * so the order matters.
	 */
	public static void endSequence()
	{
		if (focusedItem != null) {
			GameEngine.removeActor(focusedItem);
		}
		hasLastUnit = false;
		focusedItem = null;
		GameEngine.sequenceTimer = 0;
		resetPlayerDelay();
		resetTimer(grabbedUnit);
		grabbedUnit = null;
	}

	/**
	 * Ready once isAutoRepeat is set and sequenceTimer has reached 170.
	 */
	public static boolean isSequenceReady()
	{
		return isAutoRepeat && GameEngine.sequenceTimer >= 170;
	}

	/**
	 * Runs actors the player rides, using Player.carriedObject to record which one bears the
	 * player and clearing it when contact ends. The paired cycles are 6→7→8→9→10→6 and
	 * 24→25→26→27→28→24. States 11–13 are held by key and overlap. States 18→14→20→19→21→18 are
	 * timed by params[0] and params[1], and 22 has no timed exit.
	 */
	private void updateCarryState()
	{
		Actor armActor;

		switch (this.state)
		{
		case 6 :
		case 24 :
			if (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds))
			{
				if (!Player.isDead())
				{
					if (GameEngine.player.state != 50)
					{
						if (this.state == 6) {
							setAnim(7);
						} else {
							setAnim(25);
						}
						Player.carriedObject = this;
						GameEngine.player.velX = this.velX;
						GameEngine.player.velY = this.velY;
						GameEngine.player.accelX = this.accelX;
						GameEngine.player.accelY = this.accelY;
						if ((GameEngine.player.state != 12) && (GameEngine.player.state != 11))
						{
							GameEngine.player.posY = this.posY;
							GameEngine.player.setAnim(0);
						}
						// params[1] counts down from params[0] during 7/25; params[0] 30 lasts 31
						// updates, then waits for the last frame.
						this.params[1] = this.params[0];
					}
				}
			}
			break;
		case 7 :
		case 25 :
			if (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds))
			{
				Player.carriedObject = this;
				if (GameEngine.player.velY > 0) {
					GameEngine.player.velY = 0;
				}
				if (GameEngine.player.accelY > 0) {
					GameEngine.player.accelY = 0;
				}
				if ((GameEngine.player.state == 43) || (GameEngine.player.state == 34))
				{
					GameEngine.player.posY = this.posY;
					GameEngine.player.setAnim(0);
				}
			}
			else if (Player.carriedObject == this) {
				Player.carriedObject = null;
			}
			this.params[1] -= 1;
			if ((this.params[1] < 0) && (isLastFrame())) {
				setAnim(this.state == 7 ? 8 : 26);
			}
			break;
		case 8 :
		case 26 :
			if (isLastFrame())
			{
				setAnim(this.state == 8 ? 9 : 27);
				if (Player.carriedObject == this)
				{
					Player.carriedObject = null;
					GameEngine.player.drop(0);
				}
			}
			break;
		case 9 :
		case 27 :
			// Falls 15 pixels per update until the tile one row below, under frameBox's centre, is
			// 12 or more; velY 3840 is that 15-pixel step shifted left by 8.
			if (getTileAt(((this.frameBox[0] + this.frameBox[2]) >> 1) / 30, this.posY / 30 + 1) >= 12)
			{
				setAnim(this.state == 9 ? 10 : 28);
				this.velY = 0;
				this.accelY = 0;
				break;
			}
			this.posY += 15;
			this.velY = 3840;
			this.accelY = 2304;
			if (Player.carriedObject == this) {
				GameEngine.player.drop(3840);
			}
			break;
		case 10 :
		case 28 :
			if (isLastFrame())
			{
				if (Player.carriedObject == this) {
					Player.carriedObject = null;
				}
				// Returns to the stored start position so the cycle can repeat.
				this.posX = this.params[2];
				this.posY = this.params[3];
				setAnim(this.state == 10 ? 6 : 24);
			}
			break;
		case 11 :
		case 12 :
		case 13 :
			// Player state 252 drops the link and skips everything else, including
			// updateCarry.
			if ((GameEngine.player.state == 252) && (Player.carriedObject == this))
			{
				Player.carriedObject = null;
				return;
			}
			updateCarry();
			if ((Actor.rectsOverlap(GameEngine.player.bounds, this.hitBox)) && (GameEngine.player.velY > 0) && ((GameEngine.player.state == 236) || (GameEngine.player.state == 239))) {
				spawnAbove();
			}
			armActor = null;
			// params[4] of -1 means no linked actor.
			if (this.params[4] != -1) {
				armActor = GameEngine.findActor(this.params[4]);
			}
			if ((Player.carriedObject != this) && (this.state != 13) && (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds)) && ((Player.isAirborneAction(GameEngine.player.state)) || (GameEngine.player.state == 236) || (GameEngine.player.state == 239)))
			{
				// A linked kind 66 actor in state 16 stops the hold; drop receives the
				// player's own velY.
				if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 16))
				{
					GameEngine.player.drop(GameEngine.player.velY);
					Player.carriedObject = null;
					break;
				}
				// A player below the bottom edge takes PKG_HELD, 236 and 239 map to 237 and 240,
				// and other states stop.
				if (GameEngine.player.posY > this.bounds[3])
				{
					GameEngine.player.setAnim(PKG_HELD);
					GameEngine.player.velX = (GameEngine.player.velY = 0);
					GameEngine.player.posX = this.posX;
				}
				else if ((GameEngine.player.state == 236) || (GameEngine.player.state == 239))
				{
					GameEngine.player.setAnim(GameEngine.player.state == 236 ? 237 : 240);
					GameEngine.player.velY = 0;
					GameEngine.player.posX = this.posX;
				}
				else
				{
					GameEngine.player.velX = 0;
					GameEngine.player.velY = 0;
					if (this.state == 12)
					{
						GameEngine.player.posX = this.posX;
						GameEngine.player.posY = this.posY;
						if (this.params[0] > 0) {
							GameEngine.player.setAnim(228);
						} else {
							GameEngine.player.setAnim(358);
						}
					}
					else {
						GameEngine.player.setAnim(0);
					}
				}
				// Every branch ends with the player at this posY; a state 13 actor never becomes
				// carriedObject.
				GameEngine.player.posY = this.posY;
				if (this.state != 13) {
					Player.carriedObject = this;
				}
				spawnAbove();
			}
			else if ((this.state == 13) && (Actor.containsPoint(GameEngine.player.posX, GameEngine.player.posY, this.bounds)) && ((GameEngine.player.anchor == null) || (GameEngine.player.anchor == this)) && ((GameEngine.player.state == 236) || (GameEngine.player.state == 239))) {
				GameEngine.player.drop(GameEngine.player.velY);
			}
			// Key mask 16388, or 2 or 8 in the facing direction, releases the player under the
			// state conditions below; with an anchor, only while facing it.
			if ((GameEngine.isKeyDown(16388)) || ((GameEngine.player.facingLeft) && (GameEngine.isKeyDown(2))) || ((!GameEngine.player.facingLeft) && (GameEngine.isKeyDown(8)))) {
				if ((Player.carriedObject == this) || (isAdjacentToPlayer()))
				{
					if (((GameEngine.player.anchor != null) || (this.state != 13)) && (GameEngine.player.state != 238) && (GameEngine.player.state != 235) && (GameEngine.player.state != 239) && (GameEngine.player.state != 236) && (GameEngine.player.state != 43) && (GameEngine.player.state != 252) && (GameEngine.player.state != 147) && (!GameEngine.player.hasNearbyTarget()) && ((GameEngine.player.anchor == null) || ((GameEngine.player.facingLeft == GameEngine.player.anchor.posX < GameEngine.player.posX))))
					{
						// 237 leads to 238; every other state, 240 included, leads to 235.
						if (GameEngine.player.state == 237) {
							GameEngine.player.setAnim(238);
						} else if (GameEngine.player.state == 240) {
							GameEngine.player.setAnim(235);
						} else {
							GameEngine.player.setAnim(235);
						}
						releaseChild();
					}
				}
			}
			// Contact ends once the player leaves the hitBox, except while in PKG_HELD.
			if ((Player.carriedObject == this) && (!Actor.rectsOverlap(GameEngine.player.bounds, this.hitBox)) && (GameEngine.player.state != PKG_HELD))
			{
				Player.carriedObject = null;
				releaseChild();
			}
			break;
		case 14 :
			this.waitTimer -= 1;
			if (this.waitTimer <= 0) {
				setAnim(20);
			}
			break;
		case 15 :
			// Switches to 16 when the player, touching this actor, is riding its linked kind 66
			// actor in state 12.
			if ((Actor.rectsOverlap(GameEngine.player.bounds, this.bounds)) && (this.params[0] != -1))
			{
				armActor = GameEngine.findActor(this.params[0]);
				if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12) && (Player.carriedObject == armActor)) {
					setAnim(16);
				}
			}
			break;
		case 16 :
			// Removes the linked state-12 actor as soon as the player stops riding it, and on the
			// last frame removes it anyway after clearing carriedObject.
			armActor = GameEngine.findActor(this.params[0]);
			if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12) && (Player.carriedObject != armActor)) {
				GameEngine.removeActor(armActor);
			}
			if (isLastFrame())
			{
				if ((this.params[0] != -1) && (armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12))
				{
					if (Player.carriedObject == armActor) {
						Player.carriedObject = null;
					}
					GameEngine.removeActor(armActor);
				}
				this.flags |= 0x40;
				this.flags |= 0x20;
			}
			break;
		case 18 :
			if (isLastFrame()) {
				setAnim(14);
				this.waitTimer = this.params[0];
			}
			break;
		case 19 :
		case 21 :
		case 22 :
			// An airborne player touching 19, 21 or 22 is put on this actor with all motion
			// zeroed; state 264 maps to 262 and others to 260.
			if (((Player.carriedObject == null) || (Player.carriedObject != this)) && (Player.isAirborneAction(GameEngine.player.state)) && (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds)))
			{
				if (GameEngine.player.state == 264) {
					GameEngine.player.setAnim(262);
				} else {
					GameEngine.player.setAnim(260);
				}
				GameEngine.player.velX = (GameEngine.player.velY = (GameEngine.player.accelX = (GameEngine.player.accelY = 0)));
				GameEngine.player.posX = this.posX;
				GameEngine.player.posY = this.posY;
				Player.carriedObject = this;
			}
			if ((Player.carriedObject != null) && (Player.carriedObject == this) && (!Actor.rectsOverlap(GameEngine.player.bounds, this.bounds)) && (GameEngine.player.state != 261) && (GameEngine.player.state != 259)) {
				Player.carriedObject = null;
			}
			// A negative params[1] skips the countdown and keeps state 19 indefinitely.
			if (this.state == 19)
			{
				if (this.params[1] >= 0)
				{
					this.waitTimer -= 1;
					if (this.waitTimer <= 0) {
						setAnim(21);
					}
				}
				break;
			}
			if ((isLastFrame()) && (this.state != 22))
			{
				setAnim(18);
				if (Player.carriedObject == this)
				{
					Player.carriedObject = null;
					GameEngine.player.drop(3840);
				}
			}
			break;
		case 20 :
			if (isLastFrame())
			{
				setAnim(19);
				this.waitTimer = this.params[1];
			}
			break;
		}
		// handled is cleared on every update spent in 6–10 or 24–28.
		if (((this.state >= 6) && (this.state <= 10)) || ((this.state >= GND_WEAK) && (this.state <= PKG_BURST))) {
			this.handled = false;
		}
	}

	/**
	 * True when the player is carrying, overlaps this actor and no carried object is set.
	 */
	private boolean canTakeOver()
	{
		boolean inRange = Actor.rectsOverlap(GameEngine.player.bounds, this.bounds);
		return ((Player.isCarrying) && (inRange) && (Player.carriedObject == null));
	}

	/**
	 * True for a descending player in 43 or 35 whose x is strictly inside this actor's span and
	 * whose y is at or above its bottom; never while Player.isCarrying.
	 */
	private boolean isNearTrigger()
	{
		if (Player.isCarrying) {
			return false;
		}
		return ((GameEngine.player.state == 43) || (GameEngine.player.state == 35)) && (GameEngine.player.velY > 0) && (GameEngine.player.posX > this.bounds[0]) && (GameEngine.player.posX < this.bounds[2]) && (GameEngine.player.posY <= this.bounds[3]);
	}

	/**
	 * Only a kind 51 actor in state 8 or a kind 66 actor in state 13 can count, and then only on
	 * overlap.
	 */
	private boolean isAdjacentToPlayer()
	{
		if (((this.kind != 51) || (this.state != 8)) && ((this.kind != TYPE_STATIC) || (this.state != 13))) {
			return false;
		}
		return Actor.rectsOverlap(GameEngine.player.bounds, this.bounds);
	}

/*
 * Per-frame behaviour routines for several kinds of game object, each driven by its numeric state
 * and by player fields reached through GameEngine. Platform-like objects (updateWalk with
 * findTarget) decide whether the player lands on, grabs or pushes them, and record the link in
 * Player.carriedObject and the player's anchor. A ride object (updateCarrierRide) carries the player with
 * it, and a line object (updateChase with drawHangLine) lets the player hang, slide and fall. Timed
 * objects (updateCycle) step through states using counters in params. Static fields are shared by
 * every instance, so ghostActor, cooldowns and hazard persist across actors.
 */

	/**
	 * Returns true only when the player overlaps or is adjacent to this special target and either
	 * keeps a still-valid other anchor, which gets action 1 again, or another special target in
	 * range qualifies. An anchor that is this object or is no longer valid is cleared first, and
	 * focus is dropped if the selected actor has this uid.
	 */
	private boolean findTarget() {
		boolean found = false;
		if (Actor.rectsOverlap(GameEngine.player.bounds, bounds) || isAdjacentToPlayer()) {
			if (isSpecialTarget(this)) {
				if (GameEngine.player.anchor != null) {
					if (GameEngine.player.anchor == this || !isSpecialTarget(GameEngine.player.anchor) ||
							!isInRangeOfPlayer(GameEngine.player.anchor)) {
						GameEngine.player.attachTo(null);
						if (GameEngine.heldActor != null && GameEngine.heldActor.uid == uid) {
							GameEngine.clearHeld();
						}
					} else {
						GameEngine.setHeld(GameEngine.player.anchor, 1, GameEngine.player.anchor.bounds);
						return true;
					}
				}
				// A candidate must differ from this, be special and in range; while the player is
				// still anchored, only kind 51 in state 8 or kind 66 in state 13 qualify, and two
				// actors sharing that kind and state never pair.
				for (int i = 0; i < GameEngine.actorCount; i++) {
					if (GameEngine.actors[i] != this && GameEngine.actors[i] != null && isSpecialTarget(GameEngine.actors[i])
							&& isInRangeOfPlayer(GameEngine.actors[i]) && (GameEngine.player.anchor == null || (
							GameEngine.actors[i].kind == 51 && GameEngine.actors[i].state == 8) || (
							GameEngine.actors[i].kind == 66 && GameEngine.actors[i].state == 13)) && ((GameEngine.actors[i].kind != 51 ||
							GameEngine.actors[i].state != 8 || kind != 51 || state != 8) && (GameEngine.actors[i].kind != 66 ||
							GameEngine.actors[i].state != 13 || kind != 66 || state != 13))) {
						// In player state 252 no attach happens, but found is still set.
						if (GameEngine.player.state != 252) {
							GameEngine.player.attachTo(GameEngine.actors[i]);
						}
						// A kind 51 state 8 match stops the loop before found is set, so on its
						// own it returns false.
						if (GameEngine.actors[i].kind == 51 && GameEngine.actors[i].state == 8) {
							break;
						}
						found = true;
					}
				}
			}
		}
		return found;
	}

	private void updateWalk() {
		// The whole routine is skipped while the player is in state 284.
		if (GameEngine.player.state != 284) {
			if (isPlaying()) {
				updateScript();
			}
			// The carry link is dropped once the player stops overlapping, except in player states
			// 235, 238, 50 and 9, which keep it.
			if (Player.carriedObject == this && !Actor.rectsOverlap(GameEngine.player.bounds, bounds) &&
					GameEngine.player.state != 235 && GameEngine.player.state != 238 && GameEngine.player.state != 50 &&
					GameEngine.player.state != 9) {
				Player.carriedObject = null;
				releaseChild();
			}
			// Landing is tested only when the player is above this object's bottom edge, or is
			// falling while this is the ladder object.
			if (!Player.frozen && (GameEngine.player.posY < bounds[3] || (GameEngine.player.velY > 0 &&
					Player.ladderObject == this))) {
				if (Player.carriedObject == null && GameEngine.player.state != 146 && GameEngine.player.state != 236 &&
						GameEngine.player.state != 239 && GameEngine.player.state != 235 && GameEngine.player.state != 238 &&
						GameEngine.player.state != 237 && GameEngine.player.state != 240 && GameEngine.player.state != 0 &&
						GameEngine.player.state != 277 && Actor.rectsOverlap(GameEngine.player.bounds, bounds) && state != 8) {
					// Integer division means a drop under 600 units counts as gentle: posY 1000
					// and lastY 500 give 500/30 = 16, below 20; lastY 300 gives 23, so the
					// long-fall branch runs.
					if (GameEngine.player.state == 16 || GameEngine.player.prevState == 16 || (posY - Player.lastY) /
							30 < 20 || Player.isBusy()) {
						GameEngine.player.velY = 0;
						GameEngine.player.velX = 0;
						GameEngine.player.accelY = 0;
						GameEngine.player.accelX = 0;
						GameEngine.player.setAnim(0);
						holdTimer = 0;
						Player.carriedObject = this;
					} else {
						// long fall onto the platform
						GameEngine.player.velY = 0;
						GameEngine.player.velX = 0;
						GameEngine.player.accelY = 0;
						GameEngine.player.accelX = 0;
						// The player is snapped to 4 below this object's top before event 21 is
						// sent.
						GameEngine.player.posY = bounds[1] + 4;
						GameEngine.player.handleEvent(21, 0, 0, this);
						Player.carriedObject = this;
					}
				}
			}
			// The target search is skipped in the four push states 235, 236, 238 and 239, unless
			// this object is both carried and the player's anchor.
			if (!(GameEngine.player.state == 236 || GameEngine.player.state == 239 || GameEngine.player.state == 235 ||
					GameEngine.player.state == 238) || (Player.carriedObject == this && GameEngine.player.anchor != null &&
					this == GameEngine.player.anchor)) {
				if (findTarget()) {
					// On success a child is kept 172 above this object's position; otherwise any
					// child is released.
					ensureChild(1, posX, posY - 172);
				} else {
					releaseChild();
				}
			}
			// Starts a push: player state 236 becomes 237 and 239 becomes 240. A player sticking
			// past this object's edge on the side it faces is moved 30 back inside.
			if (Player.carriedObject != this && state != 8 && (GameEngine.player.anchor == null ||
					(GameEngine.player.anchor != null && this == GameEngine.player.anchor)) &&
					Actor.rectsOverlap(GameEngine.player.bounds, bounds) && (GameEngine.player.state == 236 ||
					GameEngine.player.state == 239) && (GameEngine.player.state == 236 || GameEngine.player.state == 239)) {
				GameEngine.player.setAnim(GameEngine.player.state == 236 ? 237 : 240);
				GameEngine.player.velY = 0;
				GameEngine.player.velX = 0;
				Player.carriedObject = this;
				if (GameEngine.player.facingLeft) {
					if (GameEngine.player.bounds[2] > bounds[2]) {
						GameEngine.player.posX -= 30;
					}
				} else if (GameEngine.player.bounds[0] < bounds[0]) {
					GameEngine.player.posX += 30;
				}
			}
			// Needs a held action key, or the key on the side the player faces, while the player
			// faces its anchor and has no nearby target.
			if ((GameEngine.isKeyDown(16388) || (GameEngine.player.facingLeft && GameEngine.isKeyDown(2)) || (!GameEngine.player
					.facingLeft && GameEngine.isKeyDown(8))) && (Player.carriedObject == this || isAdjacentToPlayer()) &&
					GameEngine.player.state != 238 && GameEngine.player.state != 235 && GameEngine.player.state != 239 &&
					GameEngine.player.state != 236 && GameEngine.player.anchor != null && GameEngine.player.facingLeft == (
					GameEngine.player.anchor.posX < GameEngine.player.posX) && !GameEngine.player.hasNearbyTarget()) {
				// Only player states 0, 1 and 12 switch to 235 here.
				if (GameEngine.player.state == 0 || GameEngine.player.state == 1 || GameEngine.player.state == 12) {
					if (GameEngine.player.state == 237) {
						GameEngine.player.setAnim(238);
					} else if (GameEngine.player.state == 240) {
						GameEngine.player.setAnim(235);
					} else {
						GameEngine.player.setAnim(235);
					}
				}
			}
			if (Player.carriedObject == this) {
				updateBounds();
				// The player moves by the whole-unit part of this object's velocity.
				GameEngine.player.posX += velX >> 8;
				if (GameEngine.player.state == 7 || GameEngine.player.state == 32 || GameEngine.player.state == 12 ||
						GameEngine.player.state == 0) {
					// The player's leading edge is clamped to this object's edge; facing left with
					// player bounds[0] 90 and ours 100 gives posX += 10 and stops the player.
					if (GameEngine.player.facingLeft) {
						if (GameEngine.player.bounds[0] < bounds[0]) {
							GameEngine.player.velX = 0;
							GameEngine.player.posX = GameEngine.player.posX - GameEngine.player.bounds[0] + bounds[0];
						}
					} else if (GameEngine.player.bounds[2] > bounds[2]) {
						GameEngine.player.velX = 0;
						GameEngine.player.posX = GameEngine.player.posX - GameEngine.player.bounds[2] + bounds[2];
					}
				}
			}
			// States 0 and 1 hand off to updateCarry. State 2 drops the carry once the player
			// leaves, and on its last frame sets flags 0x40 and 0x20.
			switch (state) {
				case 0:
				case 1:
					if (Player.carriedObject == this && state == 1 && phase == 0 && frameTick == 0) {
					}
					updateCarry();
					break;
				case 2:
					releaseChild();
					if (!Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
						flags &= ~0x10;
						Player.carriedObject = null;
						releaseChild();
					}
					if (isLastFrame()) {
						flags |= 0x40;
						flags |= 0x20;
					}
					break;
			}
		}
	}

	private void updateTransition() {
		switch (state) {
			case 10:
				// State 10 marks flag 0x10 and triggers nearby actors before sharing the path of
				// states 6 and 8.
				flags |= 0x10;
				triggerNearby();
				// falls through
			case 6:
			case 8:
				// In state 6, a carried kind 43 in state 1 that overlaps sends this to state 7,
				// with params[3] = 1 marking it for removal.
				if (state == 6 && Player.carriedObject != null && Player.carriedObject.kind == 43 &&
						Player.carriedObject.state == 1 && Actor.rectsOverlap(Player.carriedObject.bounds, bounds)) {
					setAnim(7);
					params[3] = 1;
				}
				updatePlayerInteraction(state);
				break;
			case 7:
				// At the end of state 7 a marked actor is removed, so handled is not cleared;
				// otherwise it returns to state 6 at the stored params[1], params[2].
				if (isLastFrame()) {
					if (params[3] == 1) {
						GameEngine.removeActor(this);
						return;
					}
					setAnim(6);
					posX = params[1];
					posY = params[2];
				}
				break;
			case 9:
				flags |= 0x10;
				break;
		}
		handled = false;
	}

	private void updateCycle() {
		switch (state) {
			case 0:
			case 2:
			case 4:
			case 6:
				// Even states are waiting states; each leads to the odd state after it.
				flags |= 0x10;
				// The link is resolved lazily from uid params[5]; a kind 58 anchor in state 0, 5
				// or 7 switches the mode to 1.
				if (anchor == null && params[5] != -1) {
					attachTo(GameEngine.findActor(params[5]));
					if (anchor != null && anchor.kind == 58 && (anchor.state == 0 || anchor.state == 5 ||
							anchor.state == 7)) {
						params[0] = 1;
					}
				}
				switch (params[0]) {
					case 0:
						// count down on its own unless the linked actor holds it
						if (anchor != null && !anchor.isSwitchOn() || params[2] >= 999 || params[3] == -1) {
							break;
						}
						// params[3] = 2 gives 1, 0 and then -1 over three calls, and the third
						// call advances.
						if (--params[3] < 0) {
							setAnim(state + 1);
						}
						break;
					case 1:
						// follow the linked actor
						if (params[4] == state) {
							if (anchor.isSwitchOn()) {
								setAnim(state + 1);
							}
							break;
						}
						if (!anchor.isSwitchOn()) {
							setAnim(params[4]);
						}
						break;
					case 2:
						// started by the player touching it
						if (params[4] == state) {
							// Touch arms the counter only while it is 0, with params[1] in states
							// 2 and 6 or params[2] in states 0 and 4; it then ticks down to 0 and
							// advances.
							if (params[3] == 0 && Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
								if (state != 0 && state != 4) {
									params[3] = params[1];
								} else {
									params[3] = params[2];
								}
							}
							if (params[3] > 0 && --params[3] <= 0) {
								setAnim(state + 1);
							}
						}
						break;
				}
				// In states 0 and 4, an overlapping player is stopped vertically and put in state
				// 50.
				if ((state == 0 || state == 4) && Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
					GameEngine.player.accelY = 0;
					GameEngine.player.velY = 0;
					GameEngine.player.setAnim(50);
				}
				break;
			case 1:
			case 5:
				// States 1 and 5 end in 2 or 6 with the counter reloaded from params[1].
				if (isLastFrame()) {
					setAnim(state + 1);
					params[3] = params[1];
				}
				break;
			case 3:
			case 7:
				// States 3 and 7 end in 0 or 4 with params[2], then fall through so an overlapping
				// player still gets state 50.
				if (isLastFrame()) {
					setAnim(state - 3);
					params[3] = params[2];
				}
				// falls through
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				if (Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
					GameEngine.player.setAnim(50);
				}
				break;
		}
	}

	private void updateCarrierRide() {
		if (isPlaying()) {
			updateScript();
		}
		switch (state) {
			case 1:
			case 4:
				if (hazard != null) {
					hazard.updateBounds();
					// A hit removes this object; if it was carrying the player, the player returns
					// to state 0 and the camera follow goes back to the player.
					if (hazard.bounds != null && rectContains(hitBox, hazard.bounds)) {
						if (Player.carriedObject == this) {
							Player.carriedObject = null;
							GameEngine.player.drop(0);
							if (GameEngine.focusActor == this) {
								GameEngine.focusActor = GameEngine.player;
							}
						}
						GameEngine.removeActor(this);
						break;
					}
				}
				// The rider's death sends this object to state 7.
				if (Player.isDead() && Player.carriedObject == this) {
					Player.carriedObject = null;
					setAnim(7);
					break;
				}
				if (Player.carriedObject == this) {
					updateBounds();
					delay = GameEngine.player.delay - 1;
					// Base speed: params[1] = 4 gives 1024.
					velX = params[1] << 8;
					if (GameEngine.isKeyDown(16388) && Player.carryLocked) {
						setAnim(4);
					}
					if (state == 1) {
						// speed up or slow down with the direction keys
						if (facingLeft && GameEngine.isKeyDown(4112) || !facingLeft && GameEngine.isKeyDown(8256)) {
							velX = (params[1] << 8) * 150 / 100;
						} else if (facingLeft && GameEngine.isKeyDown(8256) || !facingLeft && GameEngine.isKeyDown(4112)) {
							velX = (params[1] << 8) * 50 / 100;
						}
					}
					if (GameEngine.focusActor != this) {
						GameEngine.focusActor = this;
					}
					// The player is forced into 295 unless already in 295, 307 or 304 to 306.
					if (GameEngine.player.state != 295 && GameEngine.player.state != 307 &&
							(GameEngine.player.state < 304 || GameEngine.player.state > 306)) {
						GameEngine.player.setAnim(295);
					}
					GameEngine.player.facingLeft = facingLeft;
					GameEngine.player.velX = 0;
					GameEngine.player.velY = 0;
					// The shift binds looser than +, so this is the midpoint: 100 and 140 give
					// 120.
					GameEngine.player.posX = frameBox[0] + frameBox[2] >> 1;
					GameEngine.player.posY = frameBox[1] + frameBox[3] >> 1;
				} else if (Player.carriedObject == null) {
					GameEngine.focusActor = GameEngine.player;
					velX = params[1] << 8;
					tryPickUp(this);
				}
				if (isLastFrame()) {
					setAnim(1);
				}
				break;
			case 7:
				// State 7 stops all motion and releases both the camera follow and the carry link.
				velX = 0;
				velY = 0;
				if (GameEngine.focusActor == this) {
					GameEngine.focusActor = GameEngine.player;
				}
				if (Player.carriedObject == this) {
					Player.carriedObject = null;
				}
				tryPickUp(this);
				break;
		}
	}

	private void updateChase() {
		// Uids in params[4] and params[5] become start and end x in params[2] and params[3]; both
		// are set to -1, so each lookup happens once.
		if (params[4] != -1 && state == 0) {
			Actor startActor = GameEngine.findActor(params[4]);
			if (startActor != null) {
				params[2] = startActor.posX;
				owner2 = startActor;
			}
			params[4] = -1;
		}
		if (params[5] != -1) {
			Actor endActor = GameEngine.findActor(params[5]);
			if (endActor != null) {
				params[3] = endActor.posX;
			}
			params[5] = -1;
		}
		if (isPlaying()) {
			updateScript();
		}
		switch (state) {
			case 0:
				if (Actor.rectsOverlap(GameEngine.player.bounds, bounds) && velY == 0) {
					if (GameEngine.player.anchor == this) {
						if (GameEngine.isKeyDown(16388) || (GameEngine.player.facingLeft && GameEngine.isKeyDown(2)) || (
								!GameEngine.player.facingLeft && GameEngine.isKeyDown(8))) {
							GameEngine.player.setAnim(157);
							GameEngine.player.posY = GameEngine.player.bounds[1] - 30;
							// Jumping off launches the player at velX ±3072 and velY -3840 and
							// detaches it; this object then starts falling.
							GameEngine.player.velX = (GameEngine.player.facingLeft ? -1 : 1) * 3072;
							GameEngine.player.velY = -3840;
							GameEngine.player.attachTo(null);
							resetTurnState();
							endState(attachedId);
							attachedId = -1;
							velY = 512;
							accelY = 1536;
						} else if (GameEngine.player.state != 43) {
							// sag deepest at the middle of the line
							int dist = Math.abs(posX - (params[3] + params[2] >> 1));
							int half = params[3] - params[2] >> 1;
							posY = (half - dist) * 10 / half + params[1];
							if (params[2] < params[3]) {
								GameEngine.player.facingLeft = false;
							} else {
								GameEngine.player.facingLeft = true;
							}
							if (GameEngine.player.state != 164) {
								GameEngine.player.velX = 0;
								GameEngine.player.velY = 0;
								GameEngine.player.accelY = 0;
								GameEngine.player.setAnim(164);
								GameEngine.player.updateBounds();
							}
							GameEngine.player.posX = posX;
							GameEngine.player.posY = posY + 25 + (GameEngine.player.bounds[3] - GameEngine.player.bounds[1]);
						}
					}
					// A grab needs no anchor to this, no fall and scriptTick other than -2; a kind
					// 40 anchor is ended first, then queueAction and initPath start travel.
					if (!(GameEngine.player.anchor == this || velY != 0 || scriptTick == -2)) {
						if (!(GameEngine.player.anchor == null || GameEngine.player.anchor.kind != 40)) {
							GameEngine.player.anchor.endState(GameEngine.player.anchor.attachedId);
						}
						GameEngine.player.velX = 0;
						GameEngine.player.velY = 0;
						GameEngine.player.accelY = 0;
						GameEngine.player.attachTo(this);
						GameEngine.player.setAnim(164);
						GameEngine.player.updateBounds();
						GameEngine.player.posX = posX;
						GameEngine.player.posY = posY + 25 + (GameEngine.player.bounds[3] - GameEngine.player.bounds[1]);
						queueAction(GameEngine.resolveId(params[0]));
						initPath(attachedId);
					}
				}
				// Passing the end x in the travel direction, or a blocked path, starts a fall, and
				// a hanging player drops to state 0.
				if ((((params[2] > params[3]) && (posX < params[3])) || ((params[2] < params[3]) && (posX > params[3])) ||
						(attachedId != -1 && scriptTick == -2)) && velY == 0) {
					attachedId = -1;
					velY = 512;
					if (GameEngine.player.anchor == this && GameEngine.player.state == 164) {
						GameEngine.player.anchor.flags &= ~0x100;
						GameEngine.player.drop(0);
					}
				}
				if (GameEngine.player.anchor == this && !Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
					GameEngine.player.attachTo(null);
				}
				// A fall is capped at velY 2048 and ends in state 1 on a block ahead or on
				// touching a kind 11 actor.
				if (velY != 0) {
					accelY = 1536;
					if (velY > 2048) {
						velY = 2048;
					}
					if (blockedAhead()) {
						setAnim(1);
						break;
					} else {
						for (int i = 0; i < GameEngine.actorCount; i++) {
							if (GameEngine.actors[i] != null && GameEngine.actors[i].kind == 11 && Actor.rectsOverlap(
									GameEngine.actors[i].bounds, bounds)) {
								Actor.onSpawn(GameEngine.actors[i]);
								setAnim(1);
								break;
							}
						}
						break;
					}
				}
				break;
			case 1:
				// State 1 holds still, then on its last frame resets to params[6], params[1] and
				// clears the path data.
				accelY = 0;
				velY = 0;
				if (isLastFrame()) {
					setAnim(0);
					posX = params[6];
					posY = params[1];
					firstSlot = -1;
					stageCursors = null;
					scriptTick = 0;
				}
				break;
		}

	}

	private void drawHangLine() {
		// Drawn only in state 2 with a nonzero end x in params[3].
		if (state != 2 || params[3] == 0) {
			return;
		}
		boolean connected = false;
		// Connected when the player's anchor is a kind 40 actor whose owner2 is this object.
		if (GameEngine.player.anchor != null && GameEngine.player.anchor.kind == 40) {
			for (int i = 0; i < GameEngine.actorCount; i++) {
				if (GameEngine.actors[i] != null && GameEngine.actors[i].kind == 40 &&
					GameEngine.actors[i].owner2 == this && GameEngine.player.anchor.owner2 == this &&
					GameEngine.player.anchor == GameEngine.actors[i]) {
					connected = true;
				}
			}
		}
		boolean playerAttached = connected && GameEngine.player.state == 164;
		for (int i = 0; i < GameEngine.actorCount; i++) {
			if (GameEngine.actors[i] == null || GameEngine.actors[i].kind != 40 ||
				GameEngine.actors[i].owner2 != this) {
				continue;
			}
			// Each link is placed on the straight line from the nearer end to the anchor; start x
			// 0, anchor at x 100 dropped 20, and link at x 50 give j = 50*20/100 = 10.
			if (playerAttached) {
				if (GameEngine.actors[i].posX < GameEngine.player.anchor.posX) {
					int j = (GameEngine.actors[i].posX - posX) *
						(GameEngine.player.anchor.posY - GameEngine.player.anchor.params[1]) /
						(GameEngine.player.anchor.posX - posX);
					GameEngine.actors[i].posY = j + GameEngine.actors[i].params[1];
				} else if (GameEngine.actors[i].posX > GameEngine.player.anchor.posX) {
					int j = (params[3] - GameEngine.actors[i].posX) *
						(GameEngine.player.anchor.posY - GameEngine.player.anchor.params[1]) /
						(params[3] - GameEngine.player.anchor.posX);
					GameEngine.actors[i].posY = j + GameEngine.actors[i].params[1];
				}
			} else if (GameEngine.actors[i].velY == 0) {
				GameEngine.actors[i].posY = posY + 1;
				GameEngine.actors[i].params[1] = GameEngine.actors[i].posY;
			}
		}
		// Each segment is drawn twice, one pixel apart, with world positions shifted by the
		// camera.
		if (playerAttached) {
			graphics.setColor(-3584205);
			MathUtil.drawLine(graphics, posX - GameEngine.cameraX, params[1] - GameEngine.cameraY,
					GameEngine.player.anchor.posX - GameEngine.cameraX,
					GameEngine.player.anchor.bounds[1] - GameEngine.cameraY);
			MathUtil.drawLine(graphics, params[3] - GameEngine.cameraX, params[1] - GameEngine.cameraY,
				GameEngine.player.anchor.posX - GameEngine.cameraX,
				GameEngine.player.anchor.bounds[1] - GameEngine.cameraY);
			graphics.setColor(-3584205);
			MathUtil.drawLine(graphics, posX - GameEngine.cameraX, params[1] - GameEngine.cameraY + 1,
				GameEngine.player.anchor.posX - GameEngine.cameraX, GameEngine.player.anchor.bounds[1] - GameEngine.cameraY + 1);
			MathUtil.drawLine(graphics, params[3] - GameEngine.cameraX, params[1] - GameEngine.cameraY + 1,
				GameEngine.player.anchor.posX - GameEngine.cameraX, GameEngine.player.anchor.bounds[1] - GameEngine.cameraY + 1);
		} else {
			graphics.setColor(-3584205);
			MathUtil.drawLine(graphics, posX - GameEngine.cameraX, params[1] - GameEngine.cameraY,
				params[3] - GameEngine.cameraX, params[1] - GameEngine.cameraY);
			graphics.setColor(-3584205);
			MathUtil.drawLine(graphics, posX - GameEngine.cameraX, params[1] - GameEngine.cameraY + 1,
				params[3] - GameEngine.cameraX, params[1] - GameEngine.cameraY + 1);
		}
	}

	private void updateIdle() {
	}

	private void ensureGhost() {
		// The object is spawned and registered once, at this object's position.
		if (Actor.ghostActor == null) {
			createSprite(61, 81, 19, 99);
			if (Actor.tempActor != null) {
				Actor.tempActor.posX = posX;
				Actor.tempActor.posY = posY;
				Actor.ghostActor = Actor.tempActor;
				GameEngine.addActor(Actor.tempActor);
			}
		}
		if (Actor.ghostActor != null) {
			// Each call keeps its delay one below ours, clears flag 0x80 and sets flags 0x10 and
			// 0x200.
			Actor.ghostActor.delay = delay - 1;
			Actor.ghostActor.flags &= ~0x80;
			Actor.ghostActor.flags |= 0x10;
			Actor.ghostActor.flags |= 0x200;
		}
	}

	private boolean isSpecialState() {
		return state == 14 ||
		state == 35 ||
		state == 15 ||
		state == 16 ||
		state == 7 ||
		state == 17 ||
		state == 4;
	}

	private void tickCooldowns() {
		// Counting happens only outside the listed states and when gameMode is 1 or more.
		if (!isSpecialState() && gameMode >= 1) {
			// The array is recreated when missing or shorter than five.
			if (Actor.cooldowns == null || (Actor.cooldowns != null &&
					Actor.cooldowns.length < 5)) {
				Actor.cooldowns = null;
				Actor.cooldowns = new int[5];
				Actor.cooldowns[0] = 0;
				Actor.cooldowns[1] = 0;
				Actor.cooldowns[2] = 0;
			}
			if (Actor.cooldowns != null && Actor.cooldowns.length >= 5) {
				// Mode 1 bumps slots 0, 1 and 3, and mode 3 bumps slots 0 to 3; any other mode
				// counts nothing.
				switch (gameMode) {
					case 1:
						Actor.cooldowns[0]++;
						Actor.cooldowns[1]++;
						Actor.cooldowns[3]++;
						break;
					case 3:
						Actor.cooldowns[0]++;
						Actor.cooldowns[1]++;
						Actor.cooldowns[2]++;
						Actor.cooldowns[3]++;
						break;
				}
			}
		}
	}

	private void startNextAction() {
		int i = pickAction();
		// An index outside actionStates stops the actor and returns it to state 0.
		if (i < 0 || i >= ValueTables.actionStates.length) {
			velY = 0;
			velX = 0;
			setAnim(0);
		} else {
			Actor.cooldowns[4] = 0;
			i = ValueTables.actionStates[i];
			// In gameMode 3, states 5, 8, 10 and 14 become alternates; states 15 to 17 spawn hit
			// effects 4 to 6 with delay + 1.
			switch (i) {
				case 5:
					if (gameMode == 3) {
						i = 40;
					}
					break;
				case 8:
					if (gameMode == 3) {
						i = 39;
					}
					break;
				case 10:
					if (gameMode == 3) {
						i = 37;
					}
					break;
				case 14:
					if (gameMode == 3) {
						i = 35;
					}
					break;
				case 15:
					spawnHitEffect(4, posX, posY, delay + 1);
					break;
				case 16:
					spawnHitEffect(5, posX, posY, delay + 1);
					break;
				case 17:
					spawnHitEffect(6, posX, posY, delay + 1);
					break;
			}
			setAnim(i);
			// A 14 remapped to 35 still plays sound 31.
			if (i == 17 || i == 14 || i == 35) {
				GameEngine.playSound(31);
			} else if (i == 16 || i == 15) {
				GameEngine.playSound(33);
			}
		}
	}

/*
 * Runs one frame of a game actor's behaviour, chosen by its integer state. updateSaltCombo tests
 * this actor's boxes against the player's. From that it moves the player, the partner actor (the
 * boss, GameEngine.lastActor, which updateKind29 sets) and the global event queue. pickAction
 * picks the next AI action code from the horizontal distance to the player, gameMode and the
 * shared cooldowns array. updateCombat, updateRage and updateStateTimer apply hits taken, a block
 * chance and timed state exits. drawUnits draws a progress bar and a row of sprite slots. The
 * counters, cooldowns and alert flag are static, so every instance reads and writes the same
 * values.
 */

    private void updateSaltCombo() {
        // Bounds are refreshed first so every overlap test below uses this frame's position.
        updateBounds();

        switch (state) {
            case 0:
            case 6:
            case 15:
                // State 15 grabs on contact. It stops the player, pins them to this actor's y,
                // sets the FIELD_CROSS state and drains health by Player.damageTaken.
                if (state == 15 && Actor.rectsOverlap(frameBox, GameEngine.player.frameBox) && GameEngine.player.state != FIELD_CROSS) {
                    GameEngine.player.velX = GameEngine.player.velY = 0;
                    GameEngine.player.accelX = GameEngine.player.accelY = 0;
                    GameEngine.player.setAnim(FIELD_CROSS);
                    GameEngine.player.posY = posY;
                    Player.drainHealth(Player.damageTaken[GameEngine.difficulty]);
                }
                if (isLastFrame()) {
                    flags |= 128;
                    flags |= 32;
                }
                break;
            case 1:
                // State 1 only follows the partner's position.
                if (GameEngine.lastActor != null) {
                    posX = GameEngine.lastActor.posX;
                    posY = GameEngine.lastActor.posY;
                }
                break;
            case 4:
            case 5:
                // States 4 and 5 queue event 31 at phase 9 and then fall through, with no break,
                // into the hit test shared with 2 and 17.
                if (phase == 9) {
                    GameEngine.queueEvent(31);
                }
            case 2:
            case 17:
                if (!(hitBox[0] == hitBox[2]) && Actor.rectsOverlap(hitBox, GameEngine.player.bounds)
                        && GameEngine.player.state != SEQ_END && GameEngine.player.state != FIELD_CROSS
                        && GameEngine.player.state != 376 && GameEngine.player.state != 377) {
                    // The hit turns the player toward the partner. For example, a player at x 200
                    // and a partner at x 150 gives facingLeft true; equal x also gives true.
                    if (GameEngine.player.posX >= GameEngine.lastActor.posX) {
                        GameEngine.player.facingLeft = true;
                    } else {
                        GameEngine.player.facingLeft = false;
                    }
                    int recoveryTime = 0;
                    GameEngine.player.handleEvent(4, recoveryTime, recoveryTime, this);
                    // Only states 2 and 17 also freeze the player in FIELD_CROSS at the partner's
                    // y; in states 4 and 5 the player gets the hit event alone.
                    if (state == 2 || state == 17) {
                        GameEngine.player.setAnim(FIELD_CROSS);
                        GameEngine.player.velX = GameEngine.player.velY = 0;
                        GameEngine.player.accelX = GameEngine.player.accelY = 0;
                        GameEngine.player.posY = GameEngine.lastActor.posY;
                    }
                }
                if (isLastFrame()) {
                    flags |= 128;
                    flags |= 32;
                }
                break;
            case 8:
                // State 8 travels a path. Start and end points are made relative to the offset,
                // and params[6]/params[7] scales MathUtil.stepTotal to the progress so far. For
                // example, step 3 of 12 asks for a quarter of stepTotal.
                MathUtil.interpolate(
                        params[0],
                        params[1],
                        params[4],
                        params[5],
                        params[8] - GameEngine.cameraX,
                        params[9] - GameEngine.cameraY,
                        params[6] * MathUtil.stepTotal / params[7]);
                // The interpolated point is shifted back by the offset into world coordinates.
                posX = MathUtil.resultX + GameEngine.cameraX;
                posY = MathUtil.resultY + GameEngine.cameraY;
                params[6]++;
                // On the last step the actor snaps exactly to the target in params[8] and
                // params[9], which removes any rounding. It then switches to state 10 and queues
                // event 12.
                if (params[6] >= params[7]) {
                    posX = params[8];
                    posY = params[9];
                    setAnim(10);
                    GameEngine.queueEvent(12);
                }
                break;
            case 9:
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 10:
                // State 10 hits the player on every overlapping frame until its animation ends,
                // then removes itself.
                if (!(hitBox[0] == hitBox[2]) && Actor.rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    int recoveryTime = 0;
                    GameEngine.player.handleEvent(4, recoveryTime, recoveryTime, this);
                }
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 11:
                // State 11 hands over to state 12 when its animation ends and calls
                // GameEngine.onComplete once.
                if (isLastFrame()) {
                    setAnim(12);
                    GameEngine.onComplete();
                }
                break;
            case 12:
                // While the game is busy, this actor keeps its child of kind 11 at its own
                // position. Otherwise the companion is placed and moved 172 units above the
                // player, and the timer grows by 9 while in range.
                if (GameEngine.isBusy()) {
                    ensureChild(11, posX, posY);
                } else {
                    spawnCompanion(GameEngine.player.posX, GameEngine.player.posY - 172);
                    moveCompanion(GameEngine.player.posX, GameEngine.player.posY - 172);
                    if (isPressNearCompanion()) {
                        timer += 9;
                    }
                }
                // A key-repeat match ends the hold early. The actor is removed and its child
                // released, then the player is lifted 30 units and restarted in state 0. The
                // partner is freed and given animation 28.
                if (checkKeyRepeat(4112, 8256, true)) {
                    if (!GameEngine.isBusy()) {
                        releaseIfCompanionIdle();
                    }
                    flags |= 128;
                    flags |= 32;
                    GameEngine.removeActor(this);
                    timer = 0;
                    releaseChild();
                    GameEngine.player.posY -= 30;
                    GameEngine.player.drop(0);
                    if (GameEngine.lastActor != null) {
                        GameEngine.clearPartner();
                        GameEngine.lastActor.setAnim(28);
                        GameEngine.lastActor.flags &= -65;
                    }
                } else if (GameEngine.player.state != 370 && GameEngine.player.state != 371) {
                    flags |= 128;
                    flags |= 32;
                    GameEngine.removeActor(this);
                    timer = 0;
                    releaseChild();
                    if (GameEngine.lastActor != null) {
                        GameEngine.clearPartner();
                        GameEngine.lastActor.setAnim(28);
                        GameEngine.lastActor.flags &= -65;
                    }
                } else if (isLastFrame()) {
                    // At the end of the animation, waitTimer is set to 6 only if it has already
                    // run out, so a running wait is not extended.
                    if (GameEngine.waitTimer <= 0) {
                        GameEngine.waitTimer = 6;
                    }
                    releaseChild();
                    GameEngine.player.setAnim(374);
                    setAnim(13);
                    GameEngine.queueEvent(12);
                }
                break;
            case 13:
                // State 13 gives the player one final hit before it removes itself and frees the
                // partner.
                if (isLastFrame()) {
                    int recoveryTime = 0;
                    GameEngine.player.handleEvent(4, recoveryTime, recoveryTime, this);
                    GameEngine.removeActor(this);
                    if (GameEngine.lastActor != null) {
                        GameEngine.clearPartner();
                        GameEngine.lastActor.setAnim(28);
                        GameEngine.lastActor.flags &= -65;
                    }
                }
                break;
            case 18:
                // States 18 and 19 mirror each other: 18 is kept while the partner is in states 36
                // to 41, 19 otherwise, and each switches to the other when that changes. Bit 128
                // is set while the partner is absent or in state 18; the mask -129 clears it.
                if (GameEngine.lastActor != null) {
                    if (GameEngine.lastActor.state == 18) {
                        flags |= 128;
                    } else {
                        flags &= -129;
                        posX = GameEngine.lastActor.posX;
                        posY = GameEngine.lastActor.posY;
                        if (GameEngine.lastActor.state != 36 && GameEngine.lastActor.state != 37 && GameEngine.lastActor.state != 38
                                && GameEngine.lastActor.state != 39 && GameEngine.lastActor.state != 40 && GameEngine.lastActor.state != 41) {
                            setAnim(19);
                        }
                    }
                } else {
                    flags |= 128;
                }
                break;
            case 19:
                if (GameEngine.lastActor != null) {
                    // State 19 is also flagged while a menu is playing.
                    if (GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() || GameEngine.lastActor.state == 18) {
                        flags |= 128;
                    } else {
                        flags &= -129;
                        posX = GameEngine.lastActor.posX;
                        posY = GameEngine.lastActor.posY;
                        if (GameEngine.lastActor.state == 36 || GameEngine.lastActor.state == 37 || GameEngine.lastActor.state == 38
                                || GameEngine.lastActor.state == 39 || GameEngine.lastActor.state == 40 || GameEngine.lastActor.state == 41) {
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
     * Checks rules in a fixed order, and the first match wins. The result can be -1 when the mid
     * band has neither cooldown ready. Every branch that starts an action first zeroes velocity.
     */
    private int pickAction() {
        int dist = Math.abs(GameEngine.player.posX - posX);
        int action = -1;

        if (gameMode == 0) {
            velX = velY = 0;
            action = ACTION_DASH;
        } else if (gameMode == 3 && cooldowns[2] >= 160 && isInView()
                && (GameEngine.player.state == 0 || GameEngine.player.state == 1 || GameEngine.player.state == 7
                || GameEngine.player.state == 12 || GameEngine.player.state == LIFTED || GameEngine.player.state == 32
                || GameEngine.player.state == 6) && GameEngine.player.state != SEQ_END && GameEngine.player.state != FIELD_CROSS) {
            velX = velY = 0;
            cooldowns[2] = 0;
            action = 3;
        } else if (cooldowns[3] < COOLDOWN_DASH || !isInView() || health > 500) {
            // For example, a gap of 200 is far. With cooldowns[1] at 48 or more and the player
            // free, action 2 starts; otherwise the actor walks toward the player, using code 8 in
            // mode 3.
            if (dist > DISTANCE_FAR) {
                if (cooldowns[1] >= COOLDOWN_MOVE
                        && (GameEngine.player.state == 0 || GameEngine.player.state == 1 || GameEngine.player.state == 7
                        || GameEngine.player.state == 12 || GameEngine.player.state == LIFTED || GameEngine.player.state == 32
                        || GameEngine.player.state == 6) && isInView()
                        && GameEngine.player.state != SEQ_END && GameEngine.player.state != FIELD_CROSS) {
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
                if (cooldowns[1] >= COOLDOWN_MOVE && GameEngine.player.grounded) {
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
            // dashUnlocked then makes later picks dash, and since it is static this holds for all
            // instances.
            velX = velY = 0;
            if (gameMode != 1 || dashUnlocked) {
                cooldowns[3] = 0;
                action = ACTION_DASH;
            } else {
                action = 9;
                spawnHitEffect(17, posX, posY, delay - 1);
                dashUnlocked = true;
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
            rageMeter += 100;
            if (rageMeter >= 800) {
                rageMeter = 800;
            }
        }
        if (state == 21) {
            rageMeter = 0;
        }
    }

    private boolean rollRageChance() {
        // The threshold rises from 200 with an empty meter to 1000 with a full one. A full meter
        // therefore covers the whole requested range, and an empty one about a fifth of it.
        return MathUtil.randomRange(0, 1000) <= rageMeter + 200;
    }

    private void updateCombat() {
        // Runs only when the player's hitBox overlaps this actor's bounds and canStartAttack
        // allows it.
        if (canStartAttack() && Actor.rectsOverlap(bounds, GameEngine.player.hitBox)) {
            switch (gameMode) {
                case 1:
                    // A successful roll blocks with state 21 and can knock an attacking player
                    // into state 8. A failed roll takes the hit: 40 health, state 20 and a hit
                    // effect.
                    if (rollRageChance()) {
                        velX = velY = 0;
                        setAnim(21);
                        if (!(GameEngine.player.hitBox[0] == GameEngine.player.hitBox[2])
                                && Actor.rectsOverlap(bounds, GameEngine.player.hitBox)
                                && Player.isAttackState()
                                && GameEngine.player.state != 8) {
                            GameEngine.player.setAnim(8);
                            GameEngine.markerActor.flags |= 128;
                        }
                    } else {
                        hitState = state;
                        velX = velY = 0;
                        releaseBodyParts();
                        setAnim(20);
                        GameEngine.queueEvent(32);
                        spawnActor(8, 61, 1, facingLeft, posX, posY - 40, 300);
                        health -= 40;
                        // For example, health 340 drops to 300 and switches to state 13, facing
                        // the shaker actor from params[3] if it is kind 10 in state 55.
                        if (health <= 300) {
                            setAnim(13);
                            Actor shaker = GameEngine.findActor(params[3]);
                            if (shaker != null && shaker.kind == 10 && shaker.state == 55) {
                                facingLeft = shaker.posX < posX;
                            }
                        }
                    }
                    break;
                case 3:
                    // In mode 3 the actor can be hit only in states 28 or 4; its hitEffect is
                    // flagged finished and the state 13 threshold is 0 rather than 300.
                    if (state == 28 || state == 4) {
                        hitState = state;
                        velX = velY = 0;
                        releaseBodyParts();
                        if (hitEffect != null) {
                            hitEffect.flags |= 128;
                            hitEffect.flags |= 32;
                        }
                        setAnim(20);
                        GameEngine.queueEvent(32);
                        spawnActor(8, 61, 1, facingLeft, posX, posY - 40, 300);
                        health -= 40;
                        if (health <= 0) {
                            setAnim(13);
                            Actor shaker = GameEngine.findActor(params[4]);
                            if (shaker != null && shaker.kind == 10 && shaker.state == 55) {
                                facingLeft = shaker.posX < posX;
                            }
                        }
                    } else if (state != 20 && state != 26) {
                        if (!(GameEngine.player.hitBox[0] == GameEngine.player.hitBox[2])
                                && Actor.rectsOverlap(bounds, GameEngine.player.hitBox)
                                && Player.isAttackState()
                                && GameEngine.player.state != 8) {
                            GameEngine.player.setAnim(8);
                            GameEngine.markerActor.flags |= 128;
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
            stateFrames++;
            if (stateFrames >= 48) {
                if (state == 28) {
                    velX = velY = 0;
                    setAnim(0);
                } else if (state == 20) {
                    velX = velY = 0;
                    setAnim(16);
                    spawnHitEffect(5, posX, posY, delay + 1);
                    cooldowns[0] = 0;
                }
                stateFrames = 0;
            }
        }
    }

    private void drawUnits() {
        switch (state) {
            case 31:
                if (Actor.rectsOverlap(bounds, GameEngine.player.bounds) && (flags & 128) == 0) {
                    // Slots are spread evenly across 800 units. For example, baseValue 3 gives
                    // spacing 200 and baseSlot 1, so slots 1, 2 and 3 are drawn at x 185, 385 and
                    // 585.
                    int spacing = 800 / (baseValue + 1);
                    int startX = spacing - 15;
                    int baseSlot = 4 - baseValue;
                    // An active slot ends the draw for this frame
                    if (barHeight >= 10) {
                        if (Actor.spriteSlots[barHeight - 10] != null && Actor.spriteSlots[barHeight - 10].isDone()) {
                            capacity = 1;
                            break;
                        }
                    } else if (subState == params[3]) {
                        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                            capacity = 1;
                            break;
                        } else if (Actor.spriteSlots[barHeight] != null && Actor.spriteSlots[barHeight].isDone()) {
                            capacity = 1;
                            break;
                        }
                    }
                    // A params[2] of 9999 or more skips the bar. Otherwise the fill is the used
                    // share of 760 units; for example, params[2] 200 and health 50 fill 570.
                    if (params[2] < 9999) {
                        graphics.setColor(0x33ebf4);
                        MathUtil.fillRect(graphics, 20, 420, (params[2] - health) * 760 / params[2], 10);
                        graphics.setColor(-1);
                        MathUtil.drawRect(graphics, 20, 420, 760, 10);
                    }
                    for (int ui = 0; ui < baseValue; ui++) {
                        if (Actor.spriteSlots[ui + baseSlot] != null) {
                            Actor.spriteSlots[ui + baseSlot].x = ui * spacing + startX;
                            Actor.spriteSlots[ui + baseSlot].y = 360;
                            Actor.spriteSlots[ui + baseSlot].render(GameEngine.cameraX);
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

/*
 * Runs the per-frame behaviour of trigger-zone actors. applyState switches on state and mostly
 * tests whether the player's bounds meet this actor's bounds, then changes the player, other
 * actors found through GameEngine.findActor, or shared GameEngine and Player statics. Many zones
 * fire once and call GameEngine.removeActor(this), while others set a shared flag on entry and undo it
 * on exit. The same int fields (hashValue, angle, barWidth, health, subState, params) mean
 * different things per state, so read a field's meaning from the case that uses it. Static fields
 * hold state shared by all instances, such as the charge gauge and the four button prompts.
 */

    /**
     * Runs one update of this zone according to state. GameEngine.removeActor(this) does not leave the
     * method, so statements after it in the same branch still run, as in cases 0x8 and 0x1e.
     */
    private void applyState() {
        switch (state) {
            case 0x0: {
                // The fields are copied only while the player overlaps and isInView returns
                // true; a zero field leaves GameEngine.savedA or savedB unchanged.
                if (rectsOverlap(GameEngine.player.bounds, bounds) && isInView()) {
                    if (hashValue != 0) {
                        GameEngine.savedA = hashValue;
                    }
                    if (angle != 0) {
                        GameEngine.savedB = angle;
                    }
                } else {
                    // Any frame outside the zone, or with isInView false, clears both saved
                    // values.
                    GameEngine.savedA = 0;
                    GameEngine.savedB = 0;
                }
                break;
            }
            case 0x2: {
                // params[0] picks the mode: 1 and 2 fire only on overlap, and any other value
                // fires on the first update. params[1] is the target id, params[2] a guard actor
                // id and params[3] the flag bits to set.
                if (((params[0] != 0x1) && (params[0] != 0x2)) || rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Mode 2 also needs its guard to clear: it never fires while params[2] is 0,
                    // and it stays armed while the guard exists and isInView returns true.
                    if (params[0] == 0x2) {
                        if (params[2] == 0) {
                            break;
                        }
                        Actor target = GameEngine.findActor(params[2]);
                        if (target != null && (target.isInView())) {
                            break;
                        }
                    }
                    Actor target = GameEngine.findActor(params[1]);
                    if (target != null) {
                        target.flags |= params[3];
                        // Bit 0x1 in the target's flags after the OR makes it face left; without
                        // that bit, facing is left unchanged.
                        if ((target.flags & 0x1) != 0) {
                            target.facingLeft = true;
                        }
                        // When the player is the target, the carried object's bit 0x200 is set or
                        // cleared to match params[3], whatever the player's own flags were before.
                        if (target == GameEngine.player && (Player.carriedObject != null)) {
                            if ((params[3] & 0x200) != 0) {
                                Player.carriedObject.flags |= 0x200;
                            } else {
                                Player.carriedObject.flags &= -513;
                            }
                        }
                        // Every kind-11 actor whose owner2 now has bit 0x200 gets that bit too;
                        // this pass never clears it.
                        for (int i = 0; i < GameEngine.actorCount; ++i) {
                            if ((GameEngine.actors[i] != null) && (GameEngine.actors[i].kind == 0xb) && (GameEngine.actors[i].owner2 != null) && (((GameEngine.actors[i].owner2.flags & 0x200) != 0))) {
                                GameEngine.actors[i].flags |= 0x200;
                            }
                        }
                    }
                    // Fires once: the zone is removed after firing, even when no actor matched the
                    // target id.
                    GameEngine.removeActor(this);
                }
                break;
            }
            case 0x3: {
                // Same modes as case 0x2, but the bits in params[3] are cleared from the target,
                // and a kind-21 target then gets bit 0x10.
                if (((params[0] != 0x1) && (params[0] != 0x2)) || rectsOverlap(GameEngine.player.bounds, bounds)) {
                    if (params[0] == 0x2) {
                        if (params[2] == 0) {
                            break;
                        }
                        Actor target = GameEngine.findActor(params[2]);
                        if (target != null && (target.isInView())) {
                            break;
                        }
                    }
                    Actor target = GameEngine.findActor(params[1]);
                    if (target != null) {
                        target.flags &= ~params[3];
                        if (target.kind == 21) {
                            target.flags |= 0x10;
                        }
                    }
                    GameEngine.removeActor(this);
                }
                break;
            }
            case 0x4: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    // Each frame the player overlaps, getText is called again and its result
                    // replaces GameEngine.hintText, with hintTimer reset to -1.
                    GameEngine.hintText = GameEngine.getText(1 + GameEngine.levelIndex, angleIndex);
                    GameEngine.hintTimer = -1;
                    break;
                }
                // After the player leaves, hintText is cleared only while hintTimer is at or
                // below 0.
                if (GameEngine.hintTimer <= 0) {
                    GameEngine.hintText = null;
                }
                break;
            }
            case 0x5: {
                // 16388 is the same key value as 0x4004 in case 0x18; holding the direction the
                // player faces (2 when facing left, 8 otherwise) also starts animation 22.
                if (rectsOverlap(bounds, GameEngine.player.bounds) && (GameEngine.isKeyDown(16388) || GameEngine.isKeyPressed(16388) || (GameEngine.player.facingLeft ? GameEngine.isKeyDown(2) : GameEngine.isKeyDown(8)))) {
                    GameEngine.player.setAnim(22);
                    break;
                }
                break;
            }
            case 0x6: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    // Case 0x6 sets GameEngine.inputLocked while the player overlaps and case 0x7
                    // clears it; neither zone removes itself, and leaving does not undo the
                    // change.
                    GameEngine.inputLocked = true;
                    break;
                }
                break;
            }
            case 0x7: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    GameEngine.inputLocked = false;
                    break;
                }
                break;
            }
            case 0x8: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Each touch flips bonusFlag and removes the zone; the branch below then
                    // chooses the animations and the grabPending value that match the new flag.
                    bonusFlag = !bonusFlag;
                    GameEngine.removeActor(this);
                    if (bonusFlag) {
                        GameEngine.player.setAnim(0);
                        GameEngine.player.dropToGround();
                        GameEngine.player.setAnim(79);
                        Player.grabPending = false;
                    } else {
                        GameEngine.player.setAnim(80);
                        Player.grabPending = true;
                        GameEngine.refreshView();
                    }
                }
                break;
            }
            case 0xa: {
                // Charge zone. offset is the player's top minus this zone's bottom. params[0] and
                // params[1] bound the approach band, params[2] and params[3] bound the accepted
                // gauge level, and params[4] is the gauge rate.
                if (sequenceEnded) {
                    GameEngine.removeActor(this);
                    break;
                }
                int offset = GameEngine.player.bounds[0x1] - bounds[0x3];
                // In the band params[1] < offset < params[0], for example offset 150 with params
                // 300 and 100, a companion is kept at cameraX + 400, cameraY + 240 until the
                // charge starts; it starts only on key 1 or when isPressNearCompanion is true.
                if (offset > params[0x1] && offset < params[0x0]) {
                    if (!chargeStarted) {
                        GameEngine.resetAim();
                        // A new companion is spawned only when there is no attachment, the
                        // attachment's sprite is not anims[0x54], or its state is not 0; otherwise
                        // the existing one is just moved.
                        if (GameEngine.player.attachment == null || GameEngine.player.attachment.sprite != GameEngine.anims[0x54] || GameEngine.player.attachment.state != 0x0) {
                            GameEngine.player.releaseChild();
                            GameEngine.player.spawnCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
                        }
                        GameEngine.player.moveCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
                        // Without the start input the method returns here every frame, which keeps
                        // the companion on screen.
                        if (!GameEngine.isKeyPressed(1) && !GameEngine.player.isPressNearCompanion()) {
                            break;
                        }
                        GameEngine.player.releaseChild();
                        chargeStarted = true;
                        // chargeLevel -1 tells the arming step further down that the gauge has not
                        // been set yet.
                        chargeLevel = -0x1;
                        chargeTarget = -0x1;
                        GameEngine.refreshView();
                        if (GameEngine.player.state != 0x4) {
                            GameEngine.player.setAnim(0x4);
                        }
                        chargeActive = true;
                        // The player's delay is set to 0xc7 (199) when the charge starts.
                        GameEngine.player.delay = 0xc7;
                    }
                    break;
                }
                // Touching the zone settles the charge. A level inside [params[2], params[3]]
                // keeps a kind-0x23 child 172 pixels above the player every frame. Any other
                // level, or a touch with no charge started, spawns child 0x47, sets sequenceEnded
                // and plays animation 0x22.
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    if (chargeStarted && chargeLevel >= params[0x2] && chargeLevel <= params[0x3]) {
                        if (GameEngine.player.attachment == null || GameEngine.player.attachment.state != 0x23) {
                            GameEngine.player.releaseChild();
                            GameEngine.player.ensureChild(0x23, GameEngine.player.posX, GameEngine.player.posY - 0xac);
                        }
                        GameEngine.player.attachment.posX = GameEngine.player.posX;
                        GameEngine.player.attachment.posY = GameEngine.player.posY - 0xac;
                        break;
                    }
                    GameEngine.player.releaseChild();
                    GameEngine.player.ensureChild(0x47, GameEngine.player.posX, GameEngine.player.posY - 0xac);
                    sequenceEnded = true;
                    GameEngine.player.setAnim(0x22);
                    break;
                }
                // An attachment left in state 0x27 is dropped before the gauge logic runs.
                if (GameEngine.player.attachment != null && GameEngine.player.attachment.state == 0x27) {
                    GameEngine.player.releaseChild();
                }
                // Arming happens once: on the first frame after the start with chargeLevel still
                // -1, the level is set to 100, the rate is copied from params[4] and command 0x19
                // is queued.
                if (chargeStarted && chargeActive && chargeLevel == -0x1) {
                    GameEngine.player.setAnim(0x1c);
                    chargeHeld = false;
                    chargeReleased = false;
                    chargeLevel = 0x64;
                    chargeRate = params[0x4];
                    GameEngine.queueCommand(0x19);
                } else if (chargeActive && chargeLevel > 0) {
                    // Once armed, the gauge runs down by its rate each frame, to 0 at the least,
                    // until a touch settles it against [params[2], params[3]].
                    chargeLevel = Math.max(0, chargeLevel - chargeRate);
                }
                // For 0 < offset <= params[1], since larger offsets took the first branch, a level
                // within range keeps the 0x23 marker above the player.
                if (offset > 0x0 && offset < params[0x0]) {
                    if (chargeLevel >= params[0x2] && chargeLevel <= params[0x3]) {
                        if (GameEngine.player.attachment == null || GameEngine.player.attachment.state != 0x23) {
                            GameEngine.player.releaseChild();
                            GameEngine.player.ensureChild(0x23, GameEngine.player.posX, GameEngine.player.posY - 0xac);
                        }
                        GameEngine.player.attachment.posX = GameEngine.player.posX;
                        GameEngine.player.attachment.posY = GameEngine.player.posY - 0xac;
                    }
                    break;
                }
                // Reached when offset is 0 or less, or at least params[0]: any attachment is
                // dropped, and commitTurn runs on every such frame.
                if (GameEngine.player.attachment != null) {
                    GameEngine.player.releaseChild();
                }
                // A negative offset ends the charge: the zone is removed, and a player in state
                // 0x1a, 0x1c or 0x1d switches to animation 0x1b.
                if (offset < 0x0) {
                    chargeActive = false;
                    GameEngine.removeActor(this);
                    if (GameEngine.player.state == 0x1a || GameEngine.player.state == 0x1c || GameEngine.player.state == 0x1d) {
                        GameEngine.player.setAnim(0x1b);
                    }
                }
                GameEngine.commitTurn();
                break;
            }
            case 0xc: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    // Fires once: the spawn is triggered and the zone removed.
                    GameEngine.triggerSpawn(angleIndex);
                    GameEngine.removeActor(this);
                }
                break;
            }
            case 0xd: {
                // Removes itself on its first update and does nothing else.
                GameEngine.removeActor(this);
                break;
            }
            case 0xe: {
                // Fires only when the player rides an owner of kind 69 whose params[0] is 0, 1 or
                // 2, and only when the owner's bounds, not the player's, reach this zone; the
                // player also loses bit 0x40.
                if (GameEngine.player.owner != null && GameEngine.player.owner.kind == 69 && ((GameEngine.player.owner.params[0] == 0 || GameEngine.player.owner.params[0] == 1) || GameEngine.player.owner.params[0] == 2) && rectsOverlap(GameEngine.player.owner.bounds, bounds)) {
                    GameEngine.player.owner.velX = (GameEngine.player.owner.velY = 0);
                    GameEngine.player.setAnim(0);
                    GameEngine.player.flags &= -65;
                    GameEngine.player.dropToGround();
                    GameEngine.player.owner.releaseChild();
                    // Mode 0 launches the player forward at velX ±4992 and velY -9984 with
                    // animation 243. Modes 1 and 2 place the player at the owner's horizontal
                    // midpoint, so owner bounds 100 and 300 give posX 200.
                    if (GameEngine.player.owner.params[0] != 1 && GameEngine.player.owner.params[0] != 2) {
                        GameEngine.player.velX = GameEngine.player.facingLeft ? -4992 : 4992;
                        GameEngine.player.velY = -9984;
                        GameEngine.player.setAnim(243);
                    } else {
                        GameEngine.player.posX = GameEngine.player.owner.bounds[0x0] + GameEngine.player.owner.bounds[0x2] >> 0x1;
                    }
                    // The owner link is cleared only after releaseChild and the position step have
                    // used it.
                    GameEngine.player.owner = null;
                    GameEngine.removeActor(this);
                }
                break;
            }
            case 0x10: {
                // The whole zone does nothing while the player carries an object.
                if (Player.carriedObject != null) break;
                // delay is held at 300 on every frame the zone is active.
                delay = 0x12c;
                Actor target = GameEngine.findActor(params[0x0]);
                // With the player attached here, grab or release input skips the position
                // correction for that frame. Release with fightTimer above 12 also plays animation
                // 19 on the params[0] actor and detaches the player. With no such input,
                // resetPlayerToBounds puts the player back inside the zone.
                if (GameEngine.player.anchor == this) {
                    if (GameEngine.grabPressed || GameEngine.releasePressed) {
                        if (GameEngine.releasePressed && GameEngine.fightTimer > 0xc) {
                            if (target != null) {
                                target.setAnim(19);
                            }
                            GameEngine.player.attachTo(null);
                        }
                        break;
                    }
                    resetPlayerToBounds();
                    break;
                } else {
                    // Not attached: with a linked id set, overlapping with no grab target shows a
                    // kind-0x69 child at the zone's horizontal midpoint, and key 16388 while
                    // grounded and not airborne attaches the player with animation 284.
                    if (linkedIndex != -1) {
                        if ((rectsOverlap(GameEngine.player.bounds, bounds)) && (Player.grabTarget == null)) {
                            ensureChild(0x69, bounds[0x0] + bounds[0x2] >> 0x1, posY);
                            if (GameEngine.isKeyPressed(16388) && !Player.isAirborneAction(GameEngine.player.state) && GameEngine.player.grounded) {
                                releaseChild();
                                GameEngine.player.attachTo(this);
                                GameEngine.player.setAnim(284);
                            }
                            // Grab input with fightTimer above 12 plays animation 17 on the
                            // params[0] actor, even before the player attaches.
                            if ((GameEngine.grabPressed) && (GameEngine.fightTimer > 0xc) && (target != null)) {
                                target.setAnim(17);
                            }
                        } else {
                            releaseChild();
                        }
                        break;
                    }
                    break;
                }
            }
            case 0x11: {
                // Launcher with subState 0 = ready, 1 = holding the player, 2 = waiting for the
                // player to land. While a companion is playing, a held player stays frozen here
                // and no input is read.
                if (GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() && subState == 1) {
                    break;
                }
                // Entry snaps the player to the zone's centre, so bounds 100, 50, 300, 150 give
                // (200, 100), and zeroes velocity and acceleration.
                if (subState == 0 && rectsOverlap(GameEngine.player.bounds, bounds)) {
                    subState = 1;
                    GameEngine.player.setAnim(297);
                    GameEngine.player.posX = bounds[0x0] + bounds[0x2] >> 0x1;
                    GameEngine.player.posY = bounds[0x1] + bounds[0x3] >> 0x1;
                    GameEngine.player.accelX = (GameEngine.player.accelY = (GameEngine.player.velX = (GameEngine.player.velY = 0)));
                } else if (subState == 1 && !rectsOverlap(GameEngine.player.bounds, bounds)) {
                    subState = 2;
                }
                // Input is ignored in player states 298 and 293. Key 2 launches left and key 8
                // launches right, both at horizontal speed 4992 and vertical speed -5760; key
                // 33024 calls leap(3840). Each of these moves to subState 2.
                if (subState == 1 && GameEngine.player.state != 298 && GameEngine.player.state != 293) {
                    if (GameEngine.isKeyPressed(2)) {
                        GameEngine.player.setAnim(19);
                        GameEngine.player.velX = -4992;
                        GameEngine.player.velY = -5760;
                        GameEngine.player.facingLeft = true;
                        subState = 2;
                        break;
                    }
                    if (GameEngine.isKeyPressed(8)) {
                        GameEngine.player.setAnim(19);
                        GameEngine.player.velX = 4992;
                        GameEngine.player.velY = -5760;
                        GameEngine.player.facingLeft = false;
                        subState = 2;
                        break;
                    }
                    if (GameEngine.isKeyPressed(33024)) {
                        GameEngine.player.drop(3840);
                        subState = 2;
                        break;
                    }
                }
                // The launcher rearms only once the player is grounded or carrying an object.
                if (subState == 2) {
                    if (!GameEngine.player.grounded && Player.carriedObject == null) {
                        break;
                    }
                    subState = 0;
                }
                break;
            }
            case 0x12: {
                // Releases a linked kind-4 actor in state 0x21 with subState 0 or 2. The actor
                // loses bits 0x20 and 0x80, gains 0x10, and enters from the screen edge on its
                // side of the player, 70 pixels below the top of screenRect, moving toward the
                // player at its own hashValue speed.
                if (rectsOverlap(GameEngine.player.bounds, bounds) && linkedIndex != -1) {
                    Actor target = GameEngine.findActor(linkedIndex);
                    if (target != null) {
                        if (target.kind == 4 && target.state == 0x21 && (target.subState == 0 || target.subState == 2)) {
                            target.flags &= -33;
                            target.flags &= -129;
                            target.flags |= 0x10;
                            if (target.posX > GameEngine.player.posX) {
                                target.velX = -target.hashValue;
                                target.facingLeft = true;
                                // The target starts one body width past the right screen edge, so
                                // a body 40 wide with screenRect[2] = 800 starts at x 840.
                                target.posX = GameEngine.screenRect[0x2] + (target.bounds[0x2] - target.bounds[0x0]);
                                target.posY = GameEngine.screenRect[0x1] + 70;
                            } else {
                                target.velX = target.hashValue;
                                target.facingLeft = false;
                                target.posX = GameEngine.screenRect[0x0] - (target.bounds[0x2] - target.bounds[0x0]);
                                target.posY = GameEngine.screenRect[0x1] + 70;
                            }
                            // subState 1 keeps this target from matching the release test again.
                            target.subState = 0x1;
                        }
                    }
                }
                break;
            }
            case 0x15: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // openDialog only decides whether event 0x15 is queued; the pending type and id
                    // are set and the zone is removed either way.
                    if (GameEngine.openDialog(0x8, GameEngine.levelIndex + 1, angleIndex, hashValue)) {
                        GameEngine.queueEvent(0x15);
                    }
                    GameEngine.pendingType = 0x30;
                    GameEngine.pendingId = linkedIndex;
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x16: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    // angleIndex chooses the action: a negative value advances the level, 2 sets
                    // flag 2 to 1, and any other value is queued as a command.
                    if (angleIndex < 0) {
                        GameEngine.nextLevel();
                    } else if (angleIndex == 0x2) {
                        GameEngine.setFlag(angleIndex, 1);
                    } else {
                        GameEngine.queueCommand(angleIndex);
                    }
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x17: {
                // Holds the linked kind-11 actor while it overlaps: blocked is the opposite of
                // tryRelease. Once it leaves, or if it is another kind, it is unblocked.
                if (linkedIndex != -1) {
                    Actor target = GameEngine.findActor(linkedIndex);
                    if (target != null && target.kind == 11 && rectsOverlap(target.bounds, bounds)) {
                        if (target.tryRelease()) {
                            target.blocked = false;
                            break;
                        }
                        target.blocked = true;
                        break;
                    }
                    if (target != null) {
                        target.blocked = false;
                    }
                }
                break;
            }
            case 0x18: {
                // The player can mount only when not already mounted here, not in one of the
                // listed states, overlapping the zone, and with hasPendingTarget false.
                boolean inRange = GameEngine.player.owner != this && GameEngine.player.state != 0x123 && GameEngine.player.state != 0x10e && GameEngine.player.state != 0x10f && GameEngine.player.state != 0x5a && GameEngine.player.state != 0x59 && GameEngine.player.state != 0x2b && rectsOverlap(GameEngine.player.bounds, bounds) && !hasPendingTarget();
                if (inRange) {
                    // Key 0x4004 mounts the player: the player's owner becomes this zone, motion
                    // stops and animation 267 plays. Otherwise, with subState 1, a kind-7 hint
                    // child is kept 22 pixels above the zone.
                    if (GameEngine.isKeyPressed(0x4004)) {
                        GameEngine.player.owner = this;
                        GameEngine.player.setAnim(0);
                        GameEngine.player.dropToGround();
                        GameEngine.player.velY = (GameEngine.player.velX = 0);
                        GameEngine.player.setAnim(267);
                        releaseChild();
                        GameEngine.refreshView();
                    } else if (subState == 1) {
                        if (attachment == null || attachment.state != 7) {
                            releaseChild();
                            ensureChild(0x7, posX, posY - 0x16);
                        }
                        attachment.posX = posX;
                        attachment.posY = posY - 0x16;
                    }
                } else {
                    // Leaving the range removes the hint child.
                    releaseChild();
                }
                break;
            }
            case 0x1c: {
                // params[0] latches 1 on entry and 0 on exit, and bit 0x8 of the player's subState
                // follows it. Entry needs no grab target and that bit clear, so two overlapping
                // zones do not both claim it.
                if (Player.grabTarget == null && (GameEngine.player.subState & 0x8) == 0 && rectsOverlap(GameEngine.player.bounds, bounds) && params[0x0] == 0) {
                    GameEngine.player.subState |= 0x8;
                    Player.grabPending = false;
                    params[0x0] = 0x1;
                    if (bonusFlag) {
                        GameEngine.player.delay = -0x1;
                    }
                }
                // Exit undoes entry only for the zone that latched params[0] = 1.
                if ((GameEngine.player.subState & 0x8) != 0 && !rectsOverlap(GameEngine.player.bounds, bounds) && params[0x0] == 0x1) {
                    GameEngine.player.subState &= -9;
                    Player.grabPending = true;
                    params[0x0] = 0;
                    if (bonusFlag) {
                        GameEngine.player.delay = 0x64;
                    }
                }
                break;
            }
            case 0x1d: {
                // Works only if the linked target has bit 0x20 or 0x80; if neither is set on the
                // first update, or the target is missing, the zone just removes itself.
                Actor target = GameEngine.findActor(linkedIndex);
                if (target != null && ((target.flags & 0x20) != 0 || (target.flags & 0x80) != 0)) {
                    // While waiting, the target is held with bits 0x20 and 0x80 set and 0x10
                    // clear.
                    target.flags |= 0x20;
                    target.flags |= 0x80;
                    target.flags &= -17;
                    // The release waits for up to three actors named by hashValue, angle and
                    // barWidth, where -1 skips the last two. Any of them that exists with
                    // tryRelease false (not yet dead) keeps the zone for another frame; a missing
                    // id counts as ready.
                    Actor other = GameEngine.findActor(hashValue);
                    if (other != null && !other.tryRelease()) {
                        break;
                    }
                    if (angle != -0x1) {
                        other = GameEngine.findActor(angle);
                        if (other != null && !other.tryRelease()) {
                            break;
                        }
                    }
                    if (barWidth != -0x1) {
                        other = GameEngine.findActor(barWidth);
                        if (other != null && !other.tryRelease()) {
                            break;
                        }
                    }
                    // Release: bit 0x20 is cleared and the child dropped, and bit 0x80 is cleared
                    // only for kinds whose sprite id is not -1.
                    target.flags &= -33;
                    target.releaseChild();
                    if (GameEngine.spriteIds[target.kind] != -1) {
                        target.flags &= -129;
                    }
                    GameEngine.removeActor(this);
                    break;
                }
                GameEngine.removeActor(this);
                break;
            }
            case 0x1e: {
                if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                    // Wave spawner. params[0] is the target released at the end, params[1] the row
                    // count (-1 means endless), params[2] the column count, params[3] and
                    // params[4] the spawn x offset from the camera and the spawn y, params[5] the
                    // side, params[6] the member type and params[7] the spacing delay.
                    flags |= 0x10;
                    // Mode 3 always runs as one endless row of three members.
                    if (params[0x6] == 0x3) {
                        params[0x1] = -0x1;
                        params[0x2] = 0x3;
                    }
                    hashValue = params[0x1];
                    angle = params[0x2];
                    // An endless count becomes one row; a zero or negative count otherwise stops
                    // here without spawning anything.
                    if (hashValue == -0x1) {
                        hashValue = 0x1;
                    } else if (hashValue <= 0 || angle <= 0) {
                        break;
                    }
                    if (children != null) {
                        // A finite wave ends when allChildrenDone is true: the target loses bit
                        // 0x20, and 0x80 as well when its kind has a sprite id; the zone is
                        // removed and its children cleared.
                        if (params[0x1] != -0x1 && allChildrenDone()) {
                            Actor target = GameEngine.findActor(params[0x0]);
                            if (target != null) {
                                target.flags &= -33;
                                if (GameEngine.spriteIds[target.kind] != -1) {
                                    target.flags &= -129;
                                }
                            }
                            GameEngine.removeActor(this);
                            clearChildren();
                            break;
                        } else if (params[0x6] == 0x3) {
                            // Replace finished children one at a time, spaced by waitTimer
                            for (int i = 0; waitTimer <= 0 && i < angle; ++i) {
                                // With waitTimer at 0, the first finished member found is
                                // replaced. The new member gets params[0] = 1 only when no other
                                // column is active, so one member leads at a time. Column 0 enters
                                // from the left at cameraX - 30, and other columns from the right,
                                // so column 2 starts at cameraX + 890.
                                if (children[subState][i].tryRelease()) {
                                    boolean hasActive = false;
                                    for (int i2 = 0; i2 < angle; ++i2) {
                                        if (i2 != i && children[subState][i2].params[0x0] != 0) {
                                            hasActive = true;
                                            break;
                                        }
                                    }
                                    children[subState][i] = new Actor();
                                    // With the single row of mode 3, subState is 0 and this gives
                                    // 5000 + i.
                                    children[subState][i].uid = 5000 + subState * angle + i;
                                    children[subState][i].depth = 0;
                                    children[subState][i].kind = 11;
                                    children[subState][i].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                    children[subState][i].setAnim(4);
                                    children[subState][i].health = startHealth[GameEngine.difficulty];
                                    children[subState][i].params = new int[22];
                                    if (!hasActive) {
                                        children[subState][i].params[0x0] = 0x1;
                                    } else {
                                        children[subState][i].params[0x0] = 0x0;
                                    }
                                    if (i < 0x1) {
                                        params[0x5] = 0x0;
                                    } else {
                                        params[0x5] = 0x1;
                                    }
                                    children[subState][i].delay = 0x64;
                                    children[subState][i].flags |= 0x10;
                                    children[subState][i].params[0x1] = 0;
                                    children[subState][i].params[0x2] = -0x1;
                                    children[subState][i].params[0xe] = 0;
                                    children[subState][i].facingLeft = (params[0x5] != 0);
                                    children[subState][i].params[0xf] = -0xf0;
                                    children[subState][i].params[0x10] = -0x60;
                                    children[subState][i].params[0x11] = 0x1e0;
                                    children[subState][i].params[0x12] = 0x96;
                                    children[subState][i].targetX = params[0x3] + GameEngine.cameraX;
                                    children[subState][i].targetY = params[0x4];
                                    if (params[0x5] == 0x0) {
                                        children[subState][i].posX = GameEngine.cameraX - (i + 1) * 30;
                                    } else {
                                        children[subState][i].posX = GameEngine.cameraX + 800 + (i + 1) * 30;
                                    }
                                    children[subState][i].posY = params[0x4];
                                    children[subState][i].velX = (children[subState][i].velY = 0);
                                    children[subState][i].params[0x3] = children[subState][i].posX;
                                    children[subState][i].params[0x4] = children[subState][i].posY;
                                    GameEngine.addActor(children[subState][i]);
                                    waitTimer = params[0x7];
                                }
                            }
                            // The timer counts down by one per frame, and only while it is
                            // positive.
                            if (waitTimer > 0) {
                                --waitTimer;
                                break;
                            }
                            break;
                        } else {
                            // Other modes advance row by row: the method returns until every
                            // member of the current row reports tryRelease.
                            int i;
                            for (i = 0; i < angle; ++i) {
                                if (!children[subState][i].tryRelease()) {
                                    return;
                                }
                            }
                            // An endless wave clears its rows and calls applyState again at once,
                            // which rebuilds a fresh first row through the allocation branch in
                            // the same frame.
                            if (params[0x1] == -0x1) {
                                clearChildren();
                                applyState();
                                break;
                            }
                            // The next row is placed offscreen like the first and added; after the
                            // last row nothing more is added until allChildrenDone ends the wave.
                            if (++subState < hashValue) {
                                for (i = 0; i < angle; ++i) {
                                    children[subState][i].targetX = params[0x3] + GameEngine.cameraX;
                                    children[subState][i].targetY = params[0x4];
                                    if (params[0x5] == 0x0) {
                                        children[subState][i].posX = GameEngine.cameraX - (i + 1) * 30;
                                    } else {
                                        children[subState][i].posX = GameEngine.cameraX + 800 + (i + 1) * 30;
                                    }
                                    children[subState][i].posY = params[0x4];
                                    children[subState][i].velX = (children[subState][i].velY = 0);
                                    children[subState][i].accelX = (children[subState][i].accelY = 0);
                                    children[subState][i].params[0x3] = children[subState][i].posX;
                                    children[subState][i].params[0x4] = children[subState][i].posY;
                                    GameEngine.addActor(children[subState][i]);
                                }
                                break;
                            }
                            break;
                        }
                    } else {
                        // The first entry allocates every row but adds only row 0 to the engine;
                        // later rows are added as earlier ones finish. params[6] sets the member
                        // type: 0 and 3 give kind 11, 1 gives kind 17 and 2 gives kind 23.
                        children = new Actor[hashValue][angle];
                        for (int i = 0; i < hashValue; ++i) {
                            for (int j = 0; j < angle; ++j) {
                                children[i][j] = new Actor();
                                children[i][j].uid = 5000 + i * angle + j;
                                children[i][j].depth = 0;
                                children[i][j].params = new int[22];
                                switch (params[0x6]) {
                                    case 0x0: {
                                        children[i][j].kind = 11;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                        children[i][j].setAnim(4);
                                        children[i][j].health = startHealth[GameEngine.difficulty];
                                        break;
                                    }
                                    case 0x1: {
                                        children[i][j].kind = 17;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[17]);
                                        children[i][j].setAnim(59);
                                        children[i][j].health = startHealth[GameEngine.difficulty];
                                        break;
                                    }
                                    case 0x3: {
                                        children[i][j].kind = 11;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                        children[i][j].setAnim(4);
                                        children[i][j].health = startHealth[GameEngine.difficulty];
                                        if (j == 0) {
                                            children[i][j].params[0] = 1;
                                        } else {
                                            children[i][j].params[0] = 0;
                                        }
                                        // In mode 3 params[5] is rewritten for each column, so
                                        // column 0 comes from the left and the rest from the
                                        // right; waitTimer is loaded from params[7].
                                        if (j < 0x1) {
                                            params[0x5] = 0x0;
                                        } else {
                                            params[0x5] = 0x1;
                                        }
                                        waitTimer = params[0x7];
                                        break;
                                    }
                                    case 0x2: {
                                        children[i][j].kind = 23;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[23]);
                                        children[i][j].setAnim(71);
                                        children[i][j].health = startHealthAlt[GameEngine.difficulty];
                                        break;
                                    }
                                }
                                children[i][j].delay = 0x64;
                                children[i][j].flags |= 0x10;
                                children[i][j].params[0x1] = 0;
                                children[i][j].params[0x2] = -0x1;
                                children[i][j].params[0xe] = 0;
                                children[i][j].facingLeft = (params[0x5] != 0);
                                // Every member gets the same params 15 to 18 (-240, -96, 480, 150)
                                // and starts with delay 100 and bit 0x10.
                                children[i][j].params[0xf] = -0xf0;
                                children[i][j].params[0x10] = -0x60;
                                children[i][j].params[0x11] = 0x1e0;
                                children[i][j].params[0x12] = 0x96;
                                if (i == 0) {
                                    children[i][j].targetX = params[0x3] + GameEngine.cameraX;
                                    children[i][j].targetY = params[0x4];
                                    if (params[0x5] == 0x0) {
                                        // Spawn points step 30 pixels further out per column:
                                        // cameraX - 30, -60 and so on from the left, or cameraX +
                                        // 830, 860 and so on from the right. Each member stores
                                        // its start point in its params[3] and params[4].
                                        children[i][j].posX = GameEngine.cameraX - (j + 1) * 30;
                                    } else {
                                        children[i][j].posX = GameEngine.cameraX + 800 + (j + 1) * 30;
                                    }
                                    children[i][j].posY = params[0x4];
                                    children[i][j].velX = (children[i][j].velY = 0);
                                    children[i][j].params[0x3] = children[i][j].posX;
                                    children[i][j].params[0x4] = children[i][j].posY;
                                    GameEngine.addActor(children[i][j]);
                                }
                            }
                        }
                        // subState is the index of the row currently in play.
                        subState = 0;
                        break;
                    }
                }
                break;
            }
            // Button-sequence prompt
            case 0x1f: {
                // A failed charge (sequenceEnded) removes every prompt zone.
                if (sequenceEnded) {
                    GameEngine.removeActor(this);
                    break;
                }
                // While this zone plays a script, it only advances the script.
                if (isPlaying()) {
                    updateScript();
                    break;
                }
                // Bit 0x2000 marks a completed prompt, which is removed once its script has
                // stopped playing.
                if ((flags & 0x2000) != 0x0) {
                    GameEngine.removeActor(this);
                    break;
                }
                // Bit 0x80 stays set while the player is outside and is cleared on entry.
                flags |= 0x80;
                if (!rectsOverlap(bounds, GameEngine.player.bounds)) {
                    Player.inTrigger = false;
                    break;
                }
                // Entering cuts off any other zone still playing as companion: that zone's state
                // is ended, it is removed and the companion slot is cleared.
                if (GameEngine.currentActor != null && GameEngine.currentActor.isPlaying()) {
                    GameEngine.currentActor.endState(GameEngine.currentActor.attachedId);
                    GameEngine.removeActor(GameEngine.currentActor);
                    GameEngine.currentActor = null;
                }
                flags &= -129;
                Player.inTrigger = true;
                if (params[0x0] != 0) {
                    promptActive = true;
                }
                // Completion branch, taken when health and capacity are both nonzero: the prompt
                // slots and hitBox are cleared and bit 0x2000 is set. A positive subState is
                // turned into a track by resolveId and started, and this zone becomes
                // GameEngine.currentActor, so a later prompt zone can cut it off.
                if (health != 0 && capacity != 0) {
                    flags |= 0x2000;
                    health = (capacity = 0);
                    hitBox = null;
                    for (int i = 0; i < 4; ++i) {
                        spriteSlots[i] = null;
                    }
                    Player.inTrigger = false;
                    if (params[0x0] != 0) {
                        promptActive = false;
                    }
                    if (subState > 0) {
                        queueAction(GameEngine.resolveId(subState));
                        flags |= 0x200;
                        flags |= 0x10;
                        GameEngine.currentActor = this;
                        queueAction(GameEngine.resolveId(subState));
                        initPath(GameEngine.resolveId(subState));
                        flags |= 0x80;
                    } else if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                        GameEngine.removeActor(this);
                    }
                    if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                        GameEngine.consumeKeys(65568);
                        GameEngine.commitTurn();
                        resetTurnState();
                    } else {
                        GameEngine.refreshView();
                    }
                    break;
                }
                // capacity 0 means the sequence is still running, and health 0 means it has not
                // been set up yet.
                if (capacity == 0) {
                    if (GameEngine.levelTypes[GameEngine.levelIndex] == 3 && (!skipPrompt || !GameEngine.allowSkip)) {
                        setSubAnim(2);
                        GameEngine.resetAim();
                    }
                    // Setup: subState starts as params[4], the default result, and delay is held
                    // at 300.
                    if (health == 0) {
                        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                            GameEngine.consumeKeys(65568);
                        } else {
                            GameEngine.refreshView();
                        }
                        flags &= -129;
                        flags |= 0x10;
                        subState = params[0x4];
                        animSpeed = (hashValue = (baseValue = 0));
                        delay = 0x12c;
                        if (hitBox == null) {
                            hitBox = new int[4];
                        }
                        barHeight = 0;
                        // One button per nibble of params[1], leading zeros skipped
                        for (int i = 0; i < 4; ++i) {
                            // Slot i takes bits 15-12, 11-8, 7-4 and 3-0 in turn. Leading zero
                            // nibbles are skipped but slot 3 always shows, so params[1] = 0x0312
                            // shows slots 1 to 3 with codes 3, 1 and 2, and baseValue ends at 3.
                            hitBox[i] = (params[0x1] >> 12 - (i << 2) & 0xf);
                            if (i == 3 || barHeight != 0 || hitBox[i] != 0) {
                                barHeight = 1;
                                ++baseValue;
                                if (spriteSlots[i] == null) {
                                    spriteSlots[i] = new BodyPart();
                                }
                                // Outside mirror mode every prompt uses anims[0x54] at frame 0; in
                                // mirror mode each uses anims[0x9] at its code's base frame from
                                // frameOffsets.
                                if (!GameEngine.isKeypadMode()) {
                                    spriteSlots[i].setSprite(GameEngine.anims[0x54]);
                                    spriteSlots[i].setAnimation(0, -0x1);
                                } else {
                                    spriteSlots[i].setSprite(GameEngine.anims[0x9]);
                                    spriteSlots[i].setAnimation(frameOffsets[hitBox[i]], -0x1);
                                }
                            }
                        }
                        barHeight = 0;
                        capacity = 0;
                        // Finds the first nonzero code. For 0x0312 it stops with hashValue 3 and
                        // animSpeed 2, so barHeight and activationDepth both become 1, the first
                        // shown slot.
                        while (hashValue == 0 && animSpeed < 4) {
                            hashValue = hitBox[animSpeed];
                            ++animSpeed;
                        }
                        activationDepth = (barHeight = animSpeed - 1);
                    }
                    // Each frame under the limit params[2], with no slot missed and no success
                    // yet, health counts the frame and the current slot is checked.
                    if (health < params[0x2] && barHeight < 10 && subState != params[0x3]) {
                        ++health;
                        // Outside mirror mode, a prompt whose animation is set and which lies in
                        // view switches to its active look.
                        if (!GameEngine.isKeypadMode() && spriteSlots[barHeight].animId != -0x1 && GameEngine.isPointerIn(spriteSlots[barHeight].x - 52, spriteSlots[barHeight].y - 52, 105, 105)) {
                            spriteSlots[barHeight].setAnimation(0x1, 0x1);
                        }
                        // With no key pressed and no touch in the 105-pixel box around the prompt,
                        // if isDigitKeyPressed (mirror mode) or isTapped (otherwise) returns true on any
                        // slot but the first, that slot is marked missed.
                        if (!GameEngine.isKeyPressed(actionMasks[hashValue]) && (GameEngine.isKeypadMode() || !GameEngine.isTappedIn(spriteSlots[barHeight].x - 52, spriteSlots[barHeight].y - 52, 105, 105))) {
                            if (((GameEngine.isKeypadMode() && GameEngine.isDigitKeyPressed()) || (!GameEngine.isKeypadMode() && GameEngine.isTapped())) && activationDepth != barHeight) {
                                if (!GameEngine.isKeypadMode()) {
                                    spriteSlots[barHeight].setAnimation(-0x1, 0x1);
                                } else {
                                    spriteSlots[barHeight].setAnimation(frameOffsets[hitBox[barHeight]] + 0x2, 0x1);
                                }
                                barHeight += 10;
                            }
                            break;
                        }
                        // A hit shows the pressed look, which is the base frame + 1 in mirror
                        // mode.
                        if (!GameEngine.isKeypadMode()) {
                            spriteSlots[barHeight].setAnimation(-0x1, 0x1);
                        } else {
                            spriteSlots[barHeight].setAnimation(frameOffsets[hitBox[barHeight]] + 0x1, 0x1);
                        }
                        // After the last slot, subState becomes the success result params[3],
                        // which also stops the per-frame checks, and command 0x19 is queued.
                        if (animSpeed > 3) {
                            subState = params[0x3];
                            GameEngine.queueCommand(0x19);
                            break;
                        }
                        // Otherwise the next slot becomes current; with 0x0312, a hit on slot 1
                        // moves to slot 2 with code 1 and animSpeed 3.
                        barHeight = animSpeed;
                        hashValue = hitBox[animSpeed];
                        ++animSpeed;
                        break;
                    }
                    // Running out of frames marks the current slot missed and leaves subState at
                    // its default result.
                    if (health >= params[0x2] && barHeight < 10) {
                        if (!GameEngine.isKeypadMode()) {
                            spriteSlots[barHeight].setAnimation(-0x1, 0x1);
                        } else {
                            spriteSlots[barHeight].setAnimation(frameOffsets[hitBox[barHeight]] + 2, 0x1);
                        }
                        barHeight += 10;
                    }
                }
                break;
            }
            case 0x20: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Attaches the player on entry unless the player is already attached
                    // elsewhere, and detaches on exit; while the player is attached here, this
                    // zone follows the player.
                    if (GameEngine.player.anchor == null) {
                        GameEngine.player.attachTo(this);
                        GameEngine.player.setAnim(38);
                        GameEngine.refreshView();
                    }
                } else if (GameEngine.player.anchor == this) {
                    GameEngine.player.attachTo(null);
                }
                if (GameEngine.player.anchor == this) {
                    placeOnCurve(GameEngine.player);
                    break;
                }
                break;
            }
            case 0x21: {
                // While the player overlaps and is not in states 0x94 to 0x96, drag settings are
                // written every frame. The direction comes from facingLeft and the speed is
                // ((angle - posX) << 8) / 11, so angle 1000 and posX 890 give 28160 / 11 = 2560;
                // angle 0 gives speed 0.
                if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 0x94 && GameEngine.player.state != 0x95 && GameEngine.player.state != 0x96) {
                    Player.isDragging = this.facingLeft;
                    if (this.angle != 0) {
                        Player.pendingSpeed = (this.angle - GameEngine.player.posX << 0x8) / 11;
                    } else {
                        Player.pendingSpeed = 0;
                    }
                    Player.isCharging = true;
                    break;
                } else {
                    // Leaving the zone, or entering an excluded state, clears isCharging.
                    Player.isCharging = false;
                    break;
                }
            }
            case 0x24: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Writes the zone's horizontal centre and bottom, where bounds 100 to 300 give
                    // a centre of 200, and makes this zone the player's platform target.
                    Player.bonusTimer = bounds[0x0] + (bounds[0x2] - bounds[0x0] >> 0x1);
                    Player.exitY = bounds[0x3];
                    if (activationDepth >= 0) {
                        Player.targetLane = activationDepth;
                    }
                    Player.platformTarget = this;
                    flags |= 0x10;
                    break;
                }
                // On exit, only the zone that is the current target clears the shared values and
                // its own bit 0x10.
                if (Player.platformTarget != null && Player.platformTarget == this) {
                    Player.platformTarget = null;
                    Player.bonusTimer = 0;
                    Player.exitY = 0;
                    Player.targetLane = -0x1;
                    flags &= -17;
                    break;
                }
                break;
            }
            case 0x29: {
                // Removed once a carried object of kind 0x33 overlaps it.
                if (Player.carriedObject != null && Player.carriedObject.kind == 0x33 && rectsOverlap(Player.carriedObject.bounds, bounds)) {
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x2a: {
                // Removed as soon as the player touches it, with no other effect.
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x2b: {
                // Touching it in state 0x3c or 0x3d switches the player to animation 0xcb.
                if (rectsOverlap(GameEngine.player.bounds, bounds) && (GameEngine.player.state == 0x3c || GameEngine.player.state == 0x3d)) {
                    GameEngine.player.setAnim(0xcb);
                    break;
                }
                break;
            }
            case 0x2c: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Sets the cursor to count minus activationDepth, so 10 - 3 gives 7, and then
                    // removes itself.
                    GameEngine.cursor = GameEngine.count - activationDepth;
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x2d: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // On state-3 levels the zone stays and replays animation 0x22 on every frame
                    // of contact; elsewhere it queues event 0xc once and is removed.
                    if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                        GameEngine.player.setAnim(0x22);
                        break;
                    }
                    GameEngine.queueEvent(0xc);
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x2e: {
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    // Sets platformHeld while the player overlaps; on exit, only the zone that is
                    // the current target clears it.
                    Player.platformHeld = true;
                    Player.platformTarget = this;
                }
                if (!rectsOverlap(GameEngine.player.bounds, bounds) && Player.platformTarget == this) {
                    Player.platformHeld = false;
                    Player.platformTarget = null;
                    break;
                }
                break;
            }
            case 0x2f: {
                // Clears GameEngine.overlay on every update and never removes itself.
                GameEngine.overlay = null;
                break;
            }
            case 0x30: {
                Actor target = GameEngine.findActor(linkedIndex);
                // Uses the linked actor's frameBox, not bounds: when it reaches the zone, its angle
                // takes this zone's hashValue and the zone is removed.
                if (target != null && rectsOverlap(target.frameBox, bounds)) {
                    target.angle = hashValue;
                    MathUtil.log("Set Boss Speed=" + target.uid + "," + target.angle + "," + uid);
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x31: {
                Actor target = GameEngine.findActor(linkedIndex);
                // Same trigger as case 0x30, but it plays animation 20 on the linked actor.
                if (target != null && rectsOverlap(target.frameBox, bounds)) {
                    target.setAnim(20);
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x32: {
                // Only while the carried object is kind 0x2b in state 1 or 4 and the player
                // overlaps is a kind-7 hint kept 50 pixels above the player and carryLocked
                // cleared. Key 16388 then drops the carried object with the launch speeds of case
                // 0xe and removes the zone.
                if (Player.carriedObject != null && Player.carriedObject.kind == 0x2b && (Player.carriedObject.state == 0x1 || Player.carriedObject.state == 0x4)) {
                    if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                        ensureChild(0x7, GameEngine.player.posX, GameEngine.player.posY - 0x32);
                        attachment.posX = GameEngine.player.posX;
                        attachment.posY = GameEngine.player.posY - 0x32;
                        Player.carryLocked = false;
                        if (GameEngine.isKeyPressed(16388)) {
                            releaseChild();
                            GameEngine.player.velX = GameEngine.player.facingLeft ? -4992 : 4992;
                            GameEngine.player.velY = -9984;
                            GameEngine.player.setAnim(243);
                            Player.carriedObject = null;
                            Player.carryLocked = true;
                            GameEngine.removeActor(this);
                            break;
                        }
                        break;
                    }
                    // Leaving the zone while still carrying drops the hint and sets carryLocked
                    // again.
                    releaseChild();
                    Player.carryLocked = true;
                    break;
                }
                releaseChild();
                break;
            }
            case 0x33: {
                // Claims clipAnchor on the frame its bounds start to overlap screenRect and gives it
                // up when they stop.
                if (clipAnchor != this && rectsOverlap(GameEngine.screenRect, bounds)) {
                    clipAnchor = this;
                    break;
                }
                if (clipAnchor == this && !rectsOverlap(GameEngine.screenRect, bounds)) {
                    clipAnchor = null;
                    break;
                }
                break;
            }
            case 0x35: {
                // Fires only while Player.trapActive is true and the player is in state 0, 1 or 5:
                // it plays animation 0x168, stops motion and removes the zone.
                if (Player.trapActive && rectsOverlap(GameEngine.player.bounds, bounds) && (GameEngine.player.state == 0x5 || GameEngine.player.state == 0 || GameEngine.player.state == 0x1)) {
                    GameEngine.player.setAnim(0x168);
                    GameEngine.player.velX = (GameEngine.player.velY = 0);
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x36: {
                Actor target = GameEngine.findActor(linkedIndex);
                // Needs the linked actor in state 0x1d and the player's frameBox inside the zone;
                // it then plays animation 30 on that actor and removes the zone.
                if (target != null && target.state == 0x1d && rectsOverlap(GameEngine.player.frameBox, bounds)) {
                    target.setAnim(30);
                    GameEngine.removeActor(this);
                    break;
                }
                break;
            }
            case 0x37: {
                // On each frame that the boss (GameEngine.lastActor, which updateKind29 sets), in
                // state 0xd, touches the zone with its frameBox, it switches to animation 25, stops
                // and snaps to this zone's x; the zone is kept.
                if (GameEngine.lastActor != null && GameEngine.lastActor.state == 0xd && rectsOverlap(GameEngine.lastActor.frameBox, bounds)) {
                    GameEngine.lastActor.setAnim(25);
                    GameEngine.lastActor.posX = posX;
                    GameEngine.lastActor.velX = (GameEngine.lastActor.velY = 0);
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

/*
 * Actor holds one game object's position, velocity, animation state, flag bits and rectangles,
 * plus static values that every actor and the engine share. Each private routine runs one frame of
 * behaviour: it tests this actor's bounds or hitBox against GameEngine.player with rectsOverlap,
 * then reacts by sending the player an event, changing animations, moving the player, or removing
 * itself with GameEngine.removeActor. The integer state field picks the branch. Several branches
 * also depend on the engine's current mode, and many of them change the shared player directly.
 * updateSpin runs a swing that can catch and carry the player, and saveState writes player and
 * engine progress into the save buffer at fixed offsets.
 */
    
    /**
     * Runs a swing. swingAngle adds up twice the speed, and the speed is pushed back by a sine term so
     * the swing moves back and forth around zero. The routine then handles a rider, catches an
     * airborne player who reaches a lane, clamps the angle, and brings very small motion to a
     * stop.
     */
    private void updateSpin() {
        if (rotation != 0 || swingAngle != 0) {
            // Keeps the speed from before this frame's update, so the sign test at 66 can see when
            // the speed reverses at the end of an arc.
            int rotation = this.rotation;
            swingAngle += this.rotation << 1;
            // swing: the angular speed is pulled back toward the rest angle
            this.rotation = this.rotation - (MathUtil.sin(MathUtil.angleQuarter - (swingAngle >> 8)) << 1);
            // In variant 1, a rider is let go when the speed changes sign: the product of old and
            // new speed is negative. The player then faces the side the swing leans to.
            if (subState == 1 && swingLink == GameEngine.player && angle == 1 && rotation * this.rotation < 0) {
                facingLeft = (swingAngle < 0);
                GameEngine.player.dismountRide();
            }
            // The local variable now holds last frame's side sign. animSpeed becomes the new sign,
            // and swingAngle == 0 counts as -1.
            rotation = animSpeed;
            animSpeed = ((swingAngle > 0) ? 1 : -1);
            // Each time the swing crosses zero it loses one eighth of its speed. For example, a
            // speed of 800 becomes 800 - (800 >> 3) = 700, which slowly damps the swing.
            if (rotation != animSpeed) {
                this.rotation -= this.rotation >> 3;
            }
        }
        if (subState == 1) {
            // handleRideInput may let go of the player, so subState is checked again before the
            // position is synced.
            if (swingLink == GameEngine.player) {
                GameEngine.player.handleRideInput();
            }
            if (subState == 1) {
                syncPosition(swingLink);
                if (angle == 2) {
                    if (GameEngine.player.attachedObject == null) {
                        GameEngine.player.spawnSecondary(14, 9, 11, 302);
                    }
                    GameEngine.player.attachedObject.posY = (GameEngine.player.bounds[1] + GameEngine.player.bounds[3]) / 2;
                    GameEngine.player.attachedObject.posX = GameEngine.player.posX;
                    GameEngine.player.attachedObject.facingLeft = false;
                }
            }
        }
        // A catch is only tried when the player is not already linked to this swing, the player's
        // 0x40 bit is clear, and the swing is free.
        if (GameEngine.player.swingLink != this && (GameEngine.player.subState & 0x40) == 0x0 && subState == 0) {
            if (Player.isAirborneAction(GameEngine.player.state)) {
                final int targetLane = findTargetLane(GameEngine.player);
                // A negative lane means the player is not in reach.
                if (targetLane >= 0) {
                    GameEngine.player.setMode(1);
                    GameEngine.resetKeys();
                    rank = targetLane;
                    subState = 1;
                    swingLink = GameEngine.player;
                    GameEngine.player.swingLink = this;
                    GameEngine.player.delay = 101;
                    // The catch pushes the swing in the direction the player faces, adding 256 to
                    // the angle and 512 to the speed. Starting from rest facing right, this gives
                    // swingAngle = 256 and rotation = 512.
                    if (GameEngine.player.facingLeft) {
                        swingAngle -= 256;
                        rotation -= 512;
                    }
                    else {
                        swingAngle += 256;
                        rotation += 512;
                    }
                    // Variant 1 multiplies the push by four (256 becomes 1024, 512 becomes 2048).
                    // Variant 4 cancels all motion, so it does not swing.
                    if (angle == 1) {
                        swingAngle <<= 2;
                        rotation <<= 2;
                    }
                    else if (angle == 4) {
                        rotation = 0;
                        swingAngle = 0;
                    }
                    syncPosition(GameEngine.player);
                    // Setting bit 0x40 keeps the catch test at 92 from firing again while the
                    // player stays attached.
                    GameEngine.player.subState |= 0x40;
                    GameEngine.player.setAnim(326);
                }
            }
            // While free, variant 4 raises rank by one per frame up to params[1], but only when
            // params[6] is -1 or the actor it names reports isSwitchOn.
            if (angle == 4) {
                final Actor actor = GameEngine.findActor(params[6]);
                if ((params[6] == -1 || (actor != null && actor.isSwitchOn())) && rank < params[1]) {
                    ++rank;
                }
            }
        }
        // The angle is clamped to ±20480. The swing stops dead at either limit.
        if (swingAngle < -20480) {
            swingAngle = -20480;
            rotation = 0;
        }
        if (swingAngle > 20480) {
            swingAngle = 20480;
            rotation = 0;
        }
        // The mask leaves a zero only for values from 0 to 127, so the swing stops at rest only
        // when both values are in that range. A small negative value such as -5 has its high bits
        // set and does not stop.
        if ((swingAngle & 0xFFFFFF80) == 0x0 && (rotation & 0xFFFFFF80) == 0x0) {
            rotation = 0;
            swingAngle = 0;
        }
    }
    
    /**
     * Only acts when bounds exist. It records the player's touch, follows the player in state 107,
     * and removes itself based on a linked actor or on the player stepping away.
     */
    private void checkContact() {
        if (bounds != null) {
            // The player's frameBox touches this actor while the player has no nearby target: this
            // sets angleIndex to 1 and clears bit 0x80.
            if (rectsOverlap(GameEngine.player.frameBox, bounds) && !GameEngine.player.hasNearbyTarget()) {
                angleIndex = 1;
                flags &= 0xFFFFFF7F;
            }
            // In state 107 the actor copies the player's position every frame.
            if (state == 107) {
                posX = GameEngine.player.posX;
                posY = GameEngine.player.posY;
            }
            Actor actor = null;
            if (linkedIndex != -1) {
                actor = GameEngine.findActor(linkedIndex);
            }
            if (actor != null) {
                if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                    // In mode 3, once anchorY reaches activationDepth the actor falls with
                    // gravity velY and starts a 15-frame countdown. If waitTimer is already 0 or
                    // less, it is reset to 15 first.
                    if (anchorY >= activationDepth) {
                        flags &= 0xFFFFFF7F;
                        velY = GameEngine.gravity;
                        if (waitTimer <= 0) {
                            waitTimer = 15;
                        }
                        flags |= 0x10;
                        // Short-circuit evaluation means --waitTimer only runs when both bits of
                        // the linked actor are clear. The countdown pauses while either bit is
                        // set, and the actor is destroyed when it reaches 0.
                        if ((actor.flags & 0x20) == 0x0 && (actor.flags & 0x80) == 0x0 && --waitTimer <= 0) {
                            GameEngine.removeActor(this);
                        }
                    }
                }
                else {
                    // In other modes, bit 0x80 is set once the player has touched and then left.
                    // The actor is destroyed when the linked actor's state equals the stored
                    // animSpeed, unless subState is 1.
                    if (angleIndex == 1 && !rectsOverlap(GameEngine.player.frameBox, bounds)) {
                        flags |= 0x80;
                    }
                    if (actor.state == animSpeed && subState != 1) {
                        GameEngine.removeActor(this);
                    }
                }
            }
            else if (angleIndex == 1 && !rectsOverlap(GameEngine.player.frameBox, bounds)) {
                if (subState != 1) {
                    GameEngine.removeActor(this);
                }
                else {
                    flags |= 0x80;
                }
            }
        }
    }
    
    /**
     * Breaking out of the labelled block skips the save. In mode 3 the save needs phaseCounter to
     * be 0 and posY at or below the player's posY; in other modes it needs bounds to overlap the
     * player's bounds.
     */
    private void saveState() {
        save: {
            if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                if (GameEngine.phaseCounter != 0 || posY < GameEngine.player.posY) {
                    break save;
                }
            }
            else if (!rectsOverlap(bounds, GameEngine.player.bounds)) {
                break save;
            }
            // beginSave runs first, then each value goes to a fixed byte offset. Shorts take two
            // bytes, and posY is written as a full int at 20..23, which is why the next field
            // starts at 24.
            GameEngine.beginSave();
            GameEngine.saveSlot = params[0];
            GameEngine.checkpoint = this;
            GameEngine.writeShort(GameEngine.saveBuffer, 16, (short)uid);
            GameEngine.writeShort(GameEngine.saveBuffer, 18, (short)posX);
            GameEngine.writeInt(GameEngine.saveBuffer, 20, posY);
            GameEngine.writeShort(GameEngine.saveBuffer, 24, (short)(GameEngine.player.facingLeft ? 1 : 0));
            GameEngine.writeShort(GameEngine.saveBuffer, 26, (short)Player.abilityMask);
            GameEngine.writeShort(GameEngine.saveBuffer, 28, (short)Player.actionMode);
            GameEngine.writeShort(GameEngine.saveBuffer, 38, (short)GameEngine.stats[0]);
            GameEngine.writeShort(GameEngine.saveBuffer, 40, (short)GameEngine.stats[3]);
            // stats[2] is stored divided by 12, so 250 is saved as 20 and the remainder is lost.
            GameEngine.writeShort(GameEngine.saveBuffer, 42, (short)(GameEngine.stats[2] / 12));
            GameEngine.writeShort(GameEngine.saveBuffer, 44, (short)GameEngine.stats[4]);
            GameEngine.writeShort(GameEngine.saveBuffer, 30, (short)GameEngine.coins);
            GameEngine.writeShort(GameEngine.saveBuffer, 32, (short)GameEngine.keys);
            GameEngine.writeShort(GameEngine.saveBuffer, 34, (short)GameEngine.lives);
            GameEngine.writeShort(GameEngine.saveBuffer, 36, (short)GameEngine.score);
            GameEngine.writeShort(GameEngine.saveBuffer, 52, (short)GameEngine.energy);
            // Each level has its own slot at 54 + 2 * levelIndex; level 3 writes to offset 60.
            GameEngine.writeShort(GameEngine.saveBuffer, (GameEngine.levelIndex << 1) + 54, (short)GameEngine.stats[5]);
            MathUtil.writeByte(GameEngine.saveBuffer, 70, (byte)(GameEngine.soundOn ? 1 : 0));
            MathUtil.writeByte(GameEngine.saveBuffer, 83, (byte)(Actor.bonusFlag ? 1 : 0));
            for (int i = 0; i < Actor.flagArray.length; ++i) {
                MathUtil.writeByte(GameEngine.saveBuffer, 78 + i, (byte)(Actor.flagArray[i] ? 1 : 0));
            }
            // The checkpoint removes itself, then writes every remaining actor whose itemCount is
            // not -98 and whose kind is not 70.
            GameEngine.removeActor(this);
            for (int j = 0; j < GameEngine.actorCount; ++j) {
                if (GameEngine.actors[j] != null && GameEngine.actors[j].itemCount != -98 && GameEngine.actors[j].kind != 70) {
                    GameEngine.saveActor(GameEngine.actors[j], GameEngine.actors[j].itemCount);
                }
            }
            // Tiles flagged -99 have -99 written into the first of their 24 entries in spawnData.
            for (int k = 0; k < GameEngine.spawnCount; ++k) {
                if (GameEngine.spawnStates[k] == -99) {
                    GameEngine.spawnData[k * 24] = -99;
                }
            }
            // The save goes to the app's file, where the next start finds it.
            GameEngine.writeSave();
        }
    }
    
    /**
     * The sprite moves forward by params[5] each frame, before the state switch runs.
     */
    private void updateMechanism() {
        if (sprite != null) {
            sprite.update(params[5]);
        }
        // States 0, 11, 1 and 12 break out of the switch and reach the landing check below it.
        // Every other case returns before it.
        switch (state) {
            case 0:
            case 11:
                break;
            case 1:
            case 12:
                // Press animations 1 and 12 return to their idle states 0 and 11 once their last
                // frame has played.
                if (isLastFrame()) {
                    if (state == 1) {
                        setAnim(0);
                        break;
                    }
                    if (state == 12) {
                        setAnim(11);
                    }
                }
                break;
            case 3:
            case 4:
            case 327:
                // When the player touches the hitBox and params[4] matches the current state, the
                // mechanism sends the player an event and moves on to its next animation. If it
                // does not match, bit 0x40 is cleared, the child is released, and the player is
                // thrown at ±3072 horizontally (by facing) and -7680 vertically.
                if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
                    if (params[4] == state) {
                        if (state == 327) {
                            GameEngine.player.handleEvent(24, 330, 0, this);
                            setAnim(328);
                            return;
                        }
                        GameEngine.player.handleEvent(24, 110, 0, this);
                        setAnim(state == 3 ? 6 : 5);
                        return;
                    }
                    flags &= ~0x40;
                    releaseChild();
                    GameEngine.player.setAnim(165);
                    GameEngine.player.facingLeft = facingLeft;
                    GameEngine.player.velX = GameEngine.player.facingLeft ? -3072 : 3072;
                    GameEngine.player.velY = -7680;
                    setAnim(7);
                }
                return;
            case 5:
            case 6:
            case 328:
                // Every frame of contact sends the player the event. On the last frame, 5 turns
                // the player to face the opposite way and goes to 3, 6 goes to 4, and 328 throws
                // the player like the launch above and goes to 329. In every case params[3] is
                // copied into params[2].
                if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
                    if (state == 328) {
                        GameEngine.player.handleEvent(24, 330, 0, this);
                    }
                    else {
                        GameEngine.player.handleEvent(24, 110, 0, this);
                    }
                    if (isLastFrame()) {
                        if (state == 5) {
                            setAnim(3);
                            GameEngine.player.facingLeft = !facingLeft;
                        }
                        else if (state == 328) {
                            setAnim(329);
                            flags &= ~0x40;
                            GameEngine.player.setAnim(165);
                            GameEngine.player.facingLeft = facingLeft;
                            GameEngine.player.velX = GameEngine.player.facingLeft ? -3072 : 3072;
                            GameEngine.player.velY = -7680;
                        }
                        else {
                            setAnim(4);
                            GameEngine.player.facingLeft = facingLeft;
                        }
                        params[2] = params[3];
                        return;
                    }
                }
                return;
            case 7:
            case 8:
                if (isLastFrame()) {
                    setAnim(2);
                }
                return;
            case 10:
                // State 10 pushes the player with velocity (params[0], params[1]), turns the
                // player to face opposite to this actor, and sets the player's animation to 242.
                if (rectsOverlap(bounds, GameEngine.player.bounds) && GameEngine.player.state != 242) {
                    GameEngine.player.velX = params[0];
                    GameEngine.player.velY = params[1];
                    GameEngine.player.facingLeft = !facingLeft;
                    GameEngine.player.setAnim(242);
                }
                return;
            case 329:
                if (isLastFrame()) {
                    setAnim(327);
                }
                return;
            default:
                return;
        }
        // the player lands on top while falling
        if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.velY >= 0 && GameEngine.player.bounds[1] + (GameEngine.player.bounds[1] + GameEngine.player.bounds[3] >> 1) >> 1 < bounds[1]) {
            // A landing sends event 11 to the player and starts the press animation: 0 goes to 1
            // and 11 goes to 12. The condition above requires velY >= 0, so the player must be
            // falling or still.
            GameEngine.player.handleEvent(11, 0, 0, this);
            if (state == 11) {
                setAnim(12);
            }
            else if (state == 0) {
                setAnim(1);
            }
        }
    }
    
    /**
     * The first block moves projectile states 0-4 and 22-28 while bit 0x80 is clear. After it, a
     * switch runs per-state timers, explosions, following and pickups.
     */
    private void updateProjectile() {
        if ((state >= 0 && state <= 4 || state >= 23 && state <= 27 || state == 22 || state == 28) && (flags & 0x80) == 0) {
            // When isInView fails the projectile is spent: bit 0x80 is set, bit 0x10 is cleared,
            // angle becomes -1, and owner and target are dropped.
            if (!isInView()) {
                flags |= 0x80;
                flags &= ~0x10;
                angle = -1;
                owner = null;
                target = null;
            }
            if (angle != 3) {
                target = null;
            }
            if (angle == 1) {
                // The test uses the value before the decrement. With waitTimer at 2 it checks 2, 1
                // and 0, then fires on the fourth frame when the value is -1.
                if (waitTimer-- < 0) {
                    spawnRing(9, false);
                    if (state == 22) {
                        spawnEffect(9, posX, posY, delay);
                    }
                    flags |= 0x80;
                    flags &= ~0x10;
                    owner = null;
                }
            }
            else if (angle == 3) {
                // While homing, hitting the target ends the homing and starts animation 9. Targets
                // of kind 56 and 64 get their own reaction animations, and an event is recorded
                // with this uid.
                if (target != null && rectsOverlap(bounds, target.bounds)) {
                    angle = -1;
                    setAnim(9);
                    if (target.kind == 56) {
                        target.setAnim(10);
                    }
                    else if (target.kind == 64) {
                        target.setAnim(5);
                    }
                    GameEngine.notifyEvent(0, uid);
                    target = null;
                }
            }
            else if (rectsOverlap(bounds, GameEngine.player.bounds)) {
                GameEngine.player.handleEvent(38, 0, 0, this);
                angle = -1;
                owner = null;
                if (state >= 0 && state <= 4) {
                    GameEngine.removeActor(this);
                }
            }
        }
        switch (state) {
            case 6:
                // State 6 explodes when posY is at or below distance. distance grows by timeScale
                // each frame, and touching something through attackNearby also sets it off.
                if (posY <= distance) {
                    setAnim(9);
                }
                distance += GameEngine.timeScale;
                if (attackNearby()) {
                    setAnim(9);
                }
                break;
            case 7:
                waitTimer--;
                if (waitTimer < 0) {
                    setAnim(9);
                }
                break;
            case 8:
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 9:
            case 10: {
                if (phase == 1 && frameTick == 0) {
                    GameEngine.playSound(12);
                }
                updateBounds();
                // In mode 3 the blast stays still: if the player owns it, it hits nearby actors,
                // otherwise it hits the player with event 38. In other modes it runs
                // checkContactEffects and hits the player with event 4.
                if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                    velY = 0;
                    velX = 0;
                    if (owner == GameEngine.player) {
                        attackNearby();
                    }
                    else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                        GameEngine.player.handleEvent(38, 0, 0, this);
                    }
                }
                else {
                    checkContactEffects();
                    if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                    }
                }
                if (isLastFrame()) {
                    owner = null;
                    GameEngine.removeActor(this);
                }
                break;
            }
            case 11: {
                // moves toward the owner's path point, arriving when the timer runs out
                waitTimer--;
                // When the timer runs out, the actor snaps its anchor exactly onto the path point,
                // which removes any rounding error, and then explodes.
                if (waitTimer <= 0) {
                    velX = 0;
                    velY = GameEngine.gravity;
                    anchorX = owner.gridValues[distance][0];
                    anchorY = owner.gridValues[distance][1];
                    restorePosition();
                    setAnim(9);
                    break;
                }
                int dx = owner.gridValues[distance][0] - anchorX;
                int dy = owner.gridValues[distance][1] - anchorY;
                velX = (dx << 8) / waitTimer;
                velY = (dy << 8) / waitTimer + GameEngine.gravity;
                break;
            }
            case 12:
                waitTimer--;
                if (waitTimer < 0) {
                    GameEngine.removeActor(this);
                }
                break;
            case 13:
                // State 13 does its last-frame switch and then runs state 14's checks in the same
                // frame.
                if (isLastFrame()) {
                    setAnim(14);
                }
                // falls through
            case 14:
                // animSpeed counts down. The actor goes to 45 when anchorY passes distance - 30
                // or when it is attached; otherwise touching the player explodes it and sends
                // event 38.
                animSpeed--;
                if (anchorY > distance - 30) {
                    setAnim(45);
                }
                else if (attached) {
                    setAnim(45);
                }
                else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 15:
                if (phase == 1 && frameTick == 0) {
                    GameEngine.playSound(12);
                }
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 16:
            case 17:
            case 18:
            case 41:
            case 42:
            case 43:
                if (!isInView()) {
                    GameEngine.removeActor(this);
                    break;
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    if (state >= 16 && state <= 18) {
                        GameEngine.removeActor(this);
                    }
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            case 19:
                if (!handled) {
                    spawnAt(0, 0);
                    handled = true;
                }
                break;
            case 20:
                // Every frame sets delay to 100 and clears bit 0x80. A touch sets the alarm
                // statics, and meterRefill becomes the smaller of health and 150 - meterLevel.
                // With meterLevel 120 and health 50, the refill is 30.
                delay = 100;
                flags &= ~0x80;
                if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                    alarmOn = true;
                    alarmArmed = true;
                    alarmTriggered = true;
                    alarmTimer = 100;
                    alarmMax = 999;
                    alarmTarget = -1;
                    GameEngine.player.setAnim(21);
                    int limit = 150 - GameEngine.meterLevel;
                    if (health < limit) {
                        GameEngine.meterRefill = health;
                    }
                    else {
                        GameEngine.meterRefill = limit;
                    }
                    pendingCount = 0;
                    sparkleTimer = 30;
                    if (savedTimeScale != 0) {
                        GameEngine.timeScale = savedTimeScale;
                        savedTimeScale = 0;
                    }
                    setAnim(21);
                    GameEngine.playSound(25);
                }
                break;
            case 31:
            case 40:
                // States 31 and 40 stay at (homeX, distance) from the owner. They freeze and skip
                // the removal check while the owner is kind 24 in state 19.
                if (owner != null) {
                    posX = owner.posX + homeX;
                    posY = owner.posY + distance;
                    if (owner.kind == 24 && owner.state == 19) {
                        velX = 0;
                        velY = 0;
                        break;
                    }
                }
                velX = 0;
                velY = 0;
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 35:
                armed = true;
                // Positions divided by 30 give the tile column and row. The actor switches to 36
                // and stops all motion when it touches the player or its tile value is 20 or more.
                if (!rectsOverlap(bounds, GameEngine.player.bounds) && getTileAt(posX / 30, posY / 30) < 20) {
                    break;
                }
                setAnim(36);
                accelY = 0;
                accelX = 0;
                velY = 0;
                velX = 0;
                break;
            case 36:
                armed = true;
                if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    GameEngine.player.handleEvent(4, 0, 0, this);
                }
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 44:
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                }
                break;
            case 45:
                // animSpeed counts down here. The actor goes back to 15 when anchorY passes
                // distance, or when it is attached and the count reaches 0, which also clears
                // attached.
                animSpeed--;
                if (anchorY > distance) {
                    setAnim(15);
                    break;
                }
                if (attached && animSpeed <= 0) {
                    attached = false;
                    setAnim(15);
                    break;
                }
                if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                    setAnim(9);
                    GameEngine.player.handleEvent(38, 0, 0, this);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * States 30, 38 and 39 are pickups that grant ability bits 2, 8 and 4 and then remove
     * themselves. 30 and 38 also set the player's mode and animation, play a sound and call
     * dropToGround. The switch handles the other states.
     */
    private void handleInteraction() {
        if (state == 30 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(2);
            GameEngine.player.setMode(2);
            GameEngine.player.setAnim(91);
            GameEngine.playSound(15);
            GameEngine.player.dropToGround();
            GameEngine.removeActor(this);
        }
        else if (state == 38 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(8);
            GameEngine.player.setMode(8);
            GameEngine.player.setAnim(91);
            GameEngine.playSound(15);
            GameEngine.player.dropToGround();
            GameEngine.removeActor(this);
        }
        else if (state == 39 && rectsOverlap(GameEngine.player.bounds, bounds)) {
            Player.addAbilityFlag(4);
            GameEngine.removeActor(this);
        }
        else {
            switch (state) {
                case 22:
                case 23: {
                    if (bounds == null) {
                        GameEngine.removeActor(this);
                        break;
                    }
                    if (rectsOverlap(GameEngine.player.bounds, bounds)) {
                        GameEngine.player.handleEvent(4, 0, 0, this);
                        GameEngine.removeActor(this);
                        break;
                    }
                    // State 22 stops and switches to 25 when the tile under its bounds'
                    // bottom-right corner is 20 and that bottom edge is below the player's top.
                    if (state == 22 && getTileAt(bounds[2] / 30, bounds[3] / 30) == 20 && bounds[3] > GameEngine.player.bounds[1]) {
                        setAnim(25);
                        accelX = (accelY = 0);
                        velX = (velY = 0);
                        break;
                    }
                    if (state == 23 && !isInView()) {
                        GameEngine.removeActor(this);
                        break;
                    }
                    break;
                }
                // Works like states 9 and 10 in updateProjectile, except that owner is cleared
                // after the first frame.
                case 16: {
                    if (phase == 1 && frameTick == 0) {
                        GameEngine.playSound(12);
                    }
                    updateBounds();
                    if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                        velX = 0;
                        velY = 0;
                        if (owner == GameEngine.player) {
                            attackNearby();
                        }
                        else if (hitBox != null && rectsOverlap(hitBox, GameEngine.player.bounds)) {
                            GameEngine.player.handleEvent(38, 0, 0, this);
                        }
                    }
                    else {
                        checkContactEffects();
                        if (rectsOverlap(hitBox, GameEngine.player.bounds)) {
                            GameEngine.player.handleEvent(4, 0, 0, this);
                        }
                    }
                    owner = null;
                    if (isLastFrame()) {
                        GameEngine.removeActor(this);
                        break;
                    }
                    break;
                }
                // State 15 only refreshes its bounds and contact effects on its last frame, then
                // switches to 9.
                case 15: {
                    if (isLastFrame()) {
                        updateBounds();
                        checkContactEffects();
                        setAnim(9);
                        break;
                    }
                    break;
                }
                case 17: {
                    // State 17 falls with accelY 768 every frame. While it rolls along the ground
                    // (velY 0, velX not 0) it keeps a kind-4 child 90 units above itself.
                    accelY = 768;
                    if (velY == 0 && velX != 0) {
                        ensureChild(4, posX, posY - 90);
                    }
                    // When resolveBounce returns true, all motion stops, the actor goes to 16, and
                    // the child is released.
                    if (resolveBounce()) {
                        velX = 0;
                        velY = 0;
                        accelX = 0;
                        accelY = 0;
                        setAnim(16);
                        releaseChild();
                    }
                    // On hitting a wall, posX snaps to a tile edge: facing left, 95 becomes 90;
                    // facing right, 95 becomes 120. Then the direction flips and the horizontal
                    // speed is reversed and halved.
                    if (velX != 0 && wallAlongBox()) {
                        if (facingLeft) {
                            posX = posX / 30 * 30;
                        }
                        else {
                            posX = (posX / 30 + 1) * 30;
                        }
                        facingLeft = !facingLeft;
                        velX = -velX / 2;
                    }
                    // On landing on a tile of 12 or more: if falling faster than 3072 it bounces,
                    // so 4000 becomes -2000 and velX is halved. Otherwise, below a total speed of
                    // 1536 it stops and goes to 16, and at any other speed only velY is zeroed.
                    if (velY >= 0 && getTileAt(posX / 30, posY / 30) >= 12) {
                        releaseChild();
                        if (velY > 3072) {
                            velY = -velY / 2;
                            velX /= 2;
                            break;
                        }
                        if (GameEngine.distance(velX, velY) < 1536) {
                            velX = 0;
                            velY = 0;
                            accelX = 0;
                            accelY = 0;
                            setAnim(16);
                            break;
                        }
                        velY = 0;
                        break;
                    }
                    break;
                }
                case 25: {
                    if (isLastFrame()) {
                        GameEngine.removeActor(this);
                        break;
                    }
                    break;
                }
                case 31: {
                    // State 31 needs the player inside the bounds, not already in state 216 or 50,
                    // not attacking, and holding ability bit 2. It then keeps a kind-8 child 172
                    // units above. Holding key 65568 snaps the player onto this actor, stops all
                    // motion and starts animation 216. Without contact, the child is released.
                    if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 216 && GameEngine.player.state != 50 && !Player.isAttackState() && (Player.abilityMask & 0x2) != 0x0) {
                        ensureChild(8, posX, posY - 172);
                        if (GameEngine.isKeyDown(65568)) {
                            GameEngine.player.posX = posX;
                            GameEngine.player.posY = posY;
                            GameEngine.player.velX = 0;
                            GameEngine.player.velY = 0;
                            GameEngine.player.accelX = 0;
                            GameEngine.player.accelY = 0;
                            GameEngine.player.setAnim(216);
                            GameEngine.playSound(29);
                            break;
                        }
                        break;
                    }
                    else {
                        releaseChild();
                        break;
                    }
                }
                case 32:
                case 33: {
                    // States 32 and 33 work like 31, but put the player 45 units to the left
                    // (facing right) or to the right (facing left) and start animation 214.
                    if (rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 214 && GameEngine.player.state != 215 && GameEngine.player.state != 50 && (Player.abilityMask & 0x2) != 0x0) {
                        ensureChild(8, posX, posY - 172);
                        if (GameEngine.isKeyDown(65568)) {
                            GameEngine.player.posY = posY;
                            if (state == 32) {
                                GameEngine.player.posX = posX - 45;
                                GameEngine.player.facingLeft = false;
                            }
                            else if (state == 33) {
                                GameEngine.player.posX = posX + 45;
                                GameEngine.player.facingLeft = true;
                            }
                            GameEngine.player.velY = 0;
                            GameEngine.player.velX = 0;
                            GameEngine.player.accelY = 0;
                            GameEngine.player.accelX = 0;
                            GameEngine.player.setAnim(214);
                            GameEngine.playSound(29);
                            break;
                        }
                        break;
                    }
                    else {
                        releaseChild();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns true when this actor should stop: either it hit the player with event 4, or after a
     * deflection it flew back into its kind-23 owner. The first attack that hits it sends it back
     * toward the owner instead of hurting the player.
     */
    private boolean resolveBounce() {
        boolean stop;
        if (rectsOverlap(GameEngine.player.bounds, hitBox)) {
            if (Player.isAttackState() && !bounced) {
                // knocked back by the player's attack
                if (velX > 0) {
                    // Moving right, it is placed its own width to the left of the player's hitBox;
                    // moving left, to the right of it. With velX 0 the position is kept, and
                    // either way the top goes one actor-height above the hitBox top.
                    posX = GameEngine.player.hitBox[0] - (hitBox[2] - hitBox[0]);
                    posY = GameEngine.player.hitBox[1] - (hitBox[3] - hitBox[1]);
                }
                else if (velX < 0) {
                    posX = GameEngine.player.hitBox[2] + (hitBox[2] - hitBox[0]);
                    posY = GameEngine.player.hitBox[1] - (hitBox[3] - hitBox[1]);
                }
                facingLeft = !facingLeft;
                final int reboundVelY = -velY / 2;
                // owner must be non-null here, because the null check at 851 only comes later. A
                // calcAngle result of -1 falls back to simply reversing velX.
                final int calcAngle = GameEngine.calcAngle(owner.posY - posY, velY >> 8, 3, owner.posX - posX);
                velX = ((calcAngle == -1) ? (-velX) : calcAngle);
                velY = reboundVelY;
                bounced = true;
                stop = false;
            }
            else {
                GameEngine.player.handleEvent(4, 0, 0, this);
                stop = true;
            }
        }
        else {
            stop = false;
        }
        // Only a deflected actor can hit its kind-23 owner. Doing so sets the owner's health to 0,
        // starts animation 79 on it, and returns true.
        if (bounced && owner != null && owner.kind == 23 && rectsOverlap(bounds, owner.bounds)) {
            owner.health = 0;
            owner.setAnim(79);
            stop = true;
        }
        return stop;
    }

/*
 * Runs per-tick behaviour for world objects: each private routine is the logic for one kind of
 * object, and it reads and writes the shared GameEngine actor list, the GameEngine.player actor and
 * the static Player slots hookTarget, grabTarget and carriedObject. Contacts are tested with
 * rectsOverlap between this actor's bounds or hitBox and another actor's bounds. Outcomes are
 * applied by calling setAnim on either side, which also changes the state field that the switches
 * read on the next tick. Several routines pair a change to the player with a Player slot, such as
 * setting bit 8 of subState together with hookTarget, so the matching release must undo both.
 */
/**
 * Fields are public and are written directly by other actors' routines, so a value set here can be
 * overwritten by another actor later in the same tick.
 */

    /**
     * Walks the whole actor list and tests this hitBox against each actor's bounds. A hit on kind
     * 54, 30, 56, 67 or 24 returns true at once, so at most one of those is hit per call, while
     * hits on kind 32 build up the result and the scan goes on. The kind 54, 30 and 56 branches
     * read this.owner.kind, so owner must be set before such an actor is reached.
     */
    private boolean attackNearby() {
        boolean result = false;
        for (int i = 0; i < GameEngine.actorCount; i++) {
            Actor other = GameEngine.actors[i];
            if (other != null && other.bounds != null && this.hitBox != null) {
                if (other.kind == 54) {
                    if (this.owner.kind != 54 && this.owner.kind != 30) {
                        // The child is tested first, so hitting the child breaks it (animation 2),
                        // spawns effect 8 at its position, and also switches the parent to 10.
                        if (other.child != null && Actor.rectsOverlap(other.child.bounds, this.hitBox)) {
                            other.child.setAnim(2);
                            spawnAt(8, other.child.posX, other.child.posY);
                            other.setAnim(10);
                            GameEngine.notifyEvent(0, other.uid);
                            setAnim(9);
                            return true;
                        }
                        if (Actor.rectsOverlap(other.bounds, this.hitBox)) {
                            other.setAnim(10);
                            GameEngine.notifyEvent(0, other.uid);
                            setAnim(9);
                            return true;
                        }
                    }
                } else if (other.kind == 30) {
                    if (this.owner.kind != 54 && this.owner.kind != 30 && this.owner.kind != 56 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // Each hit takes 20 health; an actor with 50 goes to 30, then 10, then
                        // -10, so only the third hit reaches the fatal branch.
                        other.health -= 20;
                        other.blinkCounter = 6;
                        if (other.health <= 0) {
                            other.blinkCounter = 0;
                            other.setAnim(10);
                            GameEngine.notifyEvent(0, other.uid);
                            setAnim(9);
                            if (other.child != null) {
                                other.child.setAnim(2);
                                spawnAt(8, other.child.posX, other.child.posY);
                            }
                        }
                        // Returns true even when the target survives, which ends the scan for this
                        // call.
                        return true;
                    }
                } else if (other.kind == 56) {
                    if (this.owner.kind != 54 && this.owner.kind != 56 && this.owner.kind != 30 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        other.setAnim(10);
                        GameEngine.notifyEvent(0, other.uid);
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 67) {
                    // Only the listed states can be hit; in any other state the target is passed
                    // over.
                    if ((other.state == 19 || other.state == 21 || other.state == 23 || other.state == 32 || other.state == 35 || other.state == 38 || other.state == 41 || other.state == 43) && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // After the first hit this actor is switched to state 9, so a later
                        // overlap while it is still in 9 leaves health unchanged.
                        if (this.state != 9) {
                            other.health--;
                        }
                        if (other.health <= 0) {
                            // Moves to the next state, for example 32 to 33.
                            other.setAnim(other.state + 1);
                        }
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 24) {
                    if (other.state == 19 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        other.setAnim(20);
                        setAnim(9);
                        return true;
                    }
                } else if (other.kind == 32 && (other.flags2 & 1) != 0) {
                    // States 21..28 stop the scan unless hits are allowed during them
                    if (other.state >= 21 && other.state <= 28 && !Actor.allowHitDuringGuard) {
                        // Returns whatever was built up so far, so actors later in the list are
                        // not checked on this call.
                        return result;
                    }
                    if (other.state != 20 && Actor.rectsOverlap(other.bounds, this.hitBox)) {
                        // Every overlapping kind 32 actor that is not in state 20 gets its timer
                        // ticked, and the loop goes on to the next actor.
                        tickStateTimer(other);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unlike attackNearby, this runs through every overlapping actor without stopping at the
     * first, so one call can affect several actors and returns true if any one was affected.
     */
    private boolean checkContactEffects() {
        boolean result = false;
        for (int i = 0; i < GameEngine.actorCount; i++) {
            Actor other = GameEngine.actors[i];
            if (!(other == null || other.bounds == null || this.hitBox == null || !Actor.rectsOverlap(other.bounds, this.hitBox))) {
                if (other.kind == 19 && other.state == 2) {
                    other.setAnim(3);
                    result = true;
                }
                // In state 17 this actor damages an overlapping kind 17 actor not in state 69 and
                // a kind 23 actor not in state 79.
                if (this.state == 17 && ((other.kind == 17 && other.state != 69) || (other.kind == 23 && other.state != 79))) {
                    other.health -= hitDamage[GameEngine.difficulty];
                    if (other.health <= 0) {
                        if (other.kind == 17 && other.state != 69) {
                            other.setAnim(129);
                        } else if (other.kind == 23) {
                            other.setAnim(79);
                        }
                    } else if (other.kind == 17) {
                        // A surviving target gets a hurt animation chosen by its kind (68 or 73)
                        // instead of the defeat animation (129 or 79).
                        other.setAnim(68);
                    } else if (other.kind == 23) {
                        other.setAnim(73);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private void clearState() {
    }

    /**
     * Returns true when the player is carrying something, or when any live object of kind 17, 11,
     * 23, 50 or 73 passes isPickup; otherwise it returns false.
     */
    public static boolean hasPendingTarget() {
        if (Player.carriedObject != null) {
            return true;
        }
        for (int i = 0; i < GameEngine.actorCount; i++) {
            if (GameEngine.actors[i] != null && ((GameEngine.actors[i].kind == 17 || GameEngine.actors[i].kind == 11 || GameEngine.actors[i].kind == 23 || GameEngine.actors[i].kind == 23 || GameEngine.actors[i].kind == 50 || GameEngine.actors[i].kind == 73) && Actor.isPickup(GameEngine.actors[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * States 0 and 1 follow player contact, state 2 is a timed hazard, and states 3 and 5 react to
     * the player's hitBox and move to 4 and 6, which remove the actor once the animation ends.
     */
    private void runStateMachine() {
        switch (this.state) {
            case 0:
                // The negated test means any of these keeps state 0: no overlap, the player not
                // grounded, or a grab already in progress.
                if (!Actor.rectsOverlap(this.bounds, GameEngine.player.bounds) || !GameEngine.player.grounded || Player.grabTarget != null) {
                    // The hook is released only by the actor that holds it, so another actor's
                    // hold is left alone; delay is reset to 100 on release.
                    if (Player.hookTarget == this && this.params[1] == 1) {
                        GameEngine.player.subState &= -9;
                        GameEngine.player.delay = 100;
                        Player.hookTarget = null;
                        return;
                    }
                    return;
                }
                setAnim(1);
                if (this.params[1] == 1) {
                    // Sets bit 8 of subState and makes this actor the hookTarget; both are cleared
                    // together on release.
                    GameEngine.player.subState |= 8;
                    GameEngine.player.delay = this.delay - 1;
                    Player.hookTarget = this;
                    return;
                }
                return;
            case 1:
                if (!Actor.rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                    setAnim(0);
                    if (Player.hookTarget == this && this.params[1] == 1) {
                        GameEngine.player.subState &= -9;
                        GameEngine.player.delay = 100;
                        Player.hookTarget = null;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Counts down to 0 and stays there; the linked actor is triggered on every tick
                // from then on until it reports state 2.
                if (this.waitTimer > 0) {
                    this.waitTimer--;
                }
                if (this.waitTimer == 0 && this.linkedIndex != -1) {
                    Actor linked = GameEngine.findActor(this.linkedIndex);
                    // Only a linked actor of kind 76 that is not already in state 2 is switched,
                    // so a missing or wrong actor is skipped.
                    if (!(linked == null || linked.kind != 76 || linked.state == 2)) {
                        linked.setAnim(2);
                    }
                }
                if (Actor.rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                    // Health is drained on every tick of overlap, by
                    // Player.damageTaken[difficulty].
                    Player.drainHealth(Player.damageTaken[GameEngine.difficulty]);
                    return;
                }
                return;
            case 3:
            case 5:
                // Tests the player's hitBox rather than bounds, so only an attack reaches it, and
                // the change moves 3 to 4 or 5 to 6.
                if (Actor.rectsOverlap(this.bounds, GameEngine.player.hitBox)) {
                    setAnim(this.state + 1);
                    return;
                }
                return;
            case 4:
            case 6:
                if (isLastFrame()) {
                    GameEngine.removeActor(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 0 captures an overlapping player who has no nearby target, and state 1 holds the
     * player at this actor's centre until the animation ends, then sends the player off with a
     * horizontal speed.
     */
    private void attachToPlayer() {
        switch (this.state) {
            case 0:
                if (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds) && !GameEngine.player.hasNearbyTarget()) {
                    setAnim(1);
                    GameEngine.player.setAnim(313);
                    GameEngine.player.flags |= 64;
                    // Centres the player on the midpoint of bounds; for example, left 100 and
                    // right 140 give posX 120.
                    GameEngine.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                    GameEngine.player.posY = (this.bounds[1] + this.bounds[3]) >> 1;
                    GameEngine.player.facingLeft = this.facingLeft;
                    // Velocity and acceleration are zeroed on both axes so the player does not
                    // drift from the pinned point.
                    GameEngine.player.velY = 0;
                    GameEngine.player.velX = 0;
                    GameEngine.player.accelY = 0;
                    GameEngine.player.accelX = 0;
                    return;
                }
                return;
            case 1:
                GameEngine.player.flags |= 64;
                // Bounds are refreshed before the midpoint is read, so the player follows the
                // current frame's box.
                updateBounds();
                GameEngine.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
                GameEngine.player.posY = (this.bounds[1] + this.bounds[3]) >> 1;
                // Copying phase keeps the player's animation frame in step with this one.
                GameEngine.player.phase = this.phase;
                if (isLastFrame()) {
                    setAnim(0);
                    GameEngine.player.drop(0);
                    // The exit speed is 3072 toward the facing direction, taken from this actor
                    // and not from the player.
                    GameEngine.player.velX = this.facingLeft ? -3072 : 3072;
                    return;
                }
                return;
            default:
                return;
        }
    }

    static boolean isBossActive() {
        return GameEngine.boss != null && GameEngine.boss.kind == 10 && GameEngine.boss.state == 52;
    }

    /**
     * Works with the shared GameEngine.scriptState: in state 0 it starts the sequence, state 2
     * (entered elsewhere) runs a timer, and state 3 finishes it. params[0] picks the mode: 0 waits
     * for owner2.isInView(), 1 waits for owner2 to clear flag bit 32, and 2 starts at once when
     * params[1] is positive.
     */
    private void updateSequence() {
        // Bits 16 and 512 are set and lastActor is recorded on every call, whatever the state.
        this.flags |= 16;
        this.flags |= 512;
        GameEngine.lastActor = this;
        if (this.state == 0) {
            if (GameEngine.scriptState == 0) {
                if (this.params[0] == 0 || this.params[0] == 1) {
                    // owner2 is looked up from params[1] only while it is unset; a failed lookup
                    // is tried again next tick.
                    if (this.owner2 == null && this.params[1] != -1) {
                        Actor linked = GameEngine.findActor(this.params[1]);
                        if (linked != null) {
                            this.owner2 = linked;
                        }
                    }
                    if (this.owner2 != null && ((this.owner2.isInView() && this.params[0] == 0) || ((this.owner2.flags & 32) == 0 && this.params[0] == 1))) {
                        GameEngine.scriptState = 1;
                        GameEngine.scriptTimer = -60;
                        GameEngine.scriptParam = this.params[2];
                        // owner2 is cleared once the sequence starts, so a later start looks it up
                        // again.
                        this.owner2 = null;
                        GameEngine.playSound(9);
                        return;
                    }
                    return;
                } else if (this.params[0] == 2 && this.params[1] > 0) {
                    GameEngine.scriptState = 1;
                    GameEngine.scriptTimer = -60;
                    GameEngine.scriptParam = this.params[2];
                    return;
                } else {
                    return;
                }
            } else if (GameEngine.scriptState == 2) {
                // Progress rises by 50 per tick against a limit of scriptParam * 1000; params[2]
                // of 3 gives 3000, which is reached after 60 ticks.
                GameEngine.scriptProgress += 50;
                if (this.params[0] == 0 || this.params[0] == 1) {
                    if (GameEngine.scriptParam * 1000 > GameEngine.scriptProgress) {
                        // In modes 0 and 1, reaching the player before the limit removes this
                        // actor and moves the script to state 3.
                        if (Actor.rectsOverlap(GameEngine.player.bounds, this.bounds)) {
                            GameEngine.removeActor(this);
                            GameEngine.scriptState = 3;
                            return;
                        }
                        return;
                    }
                    // When the limit is reached in modes 0 and 1, a cue is set up and message 13
                    // is shown, and the script values are reset.
                    GameEngine.nextStage = -1;
                    GameEngine.transitionMode = 2;
                    if (GameEngine.levelIndex == 7) {
                        GameEngine.nextScreen = 56;
                    } else {
                        GameEngine.nextScreen = 58;
                    }
                    GameEngine.changeState(13);
                    GameEngine.scriptParam = -1;
                    GameEngine.scriptProgress = 0;
                    return;
                } else if (this.params[0] == 2 && GameEngine.scriptParam * 1000 <= GameEngine.scriptProgress) {
                    // Mode 2 queues both actions on the actor found at the index of params[1] once
                    // the limit is reached.
                    queueAction(GameEngine.resolveId(this.params[1]));
                    initPath(GameEngine.resolveId(this.params[1]));
                    GameEngine.scriptState = 3;
                    return;
                } else {
                    return;
                }
            } else if (GameEngine.scriptState == 3 && this.params[0] == 2) {
                // In state 3, mode 2 keeps running the script while it is playing, and then
                // removes itself and resets the shared values.
                if (isPlaying()) {
                    updateScript();
                    return;
                }
                GameEngine.removeActor(this);
                GameEngine.scriptParam = -1;
                GameEngine.scriptProgress = 0;
                GameEngine.nextStage = 2;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    private void updateGroundMovement() {
        // Integer division by 30 maps positions to grid cells, probing 15 units below the actor;
        // posX 95 and posY 45 test cell 3, 2.
        boolean isBlocked = isBlockedAt(this.posX / 30, (this.posY + 15) / 30);
        switch (this.state) {
            case 0:
                if (isBlocked) {
                    setAnim(1);
                    return;
                } else {
                    // State 0 sinks 3 units per tick until the cell below is blocked, then rests
                    // in state 1.
                    this.posY += 3;
                    return;
                }
            case 1:
                if (!isBlocked) {
                    // When support disappears, gravity is applied and the actor enters the falling
                    // state 2.
                    this.accelY = 2304;
                    setAnim(2);
                    return;
                }
                return;
            case 2:
                triggerNearby();
                // The sound plays once per animation cycle, on the first tick of phase 4.
                if (this.phase == 4 && this.frameTick == 0) {
                    GameEngine.playSound(14);
                }
                if (isBlocked) {
                    // On landing, one last physics step runs before motion is stopped and the
                    // actor switches to state 3.
                    updatePhysics(true);
                    setAnim(3);
                    this.accelY = 0;
                    this.velY = 0;
                    return;
                }
                this.accelY = 2304;
                // Looks ahead by the next step, with velocity shifted right 8 bits; velY 1024 plus
                // accelY 2304 gives 3328, a probe 13 units below.
                boolean stillBlocked = isBlockedAt(this.posX / 30, (this.posY + ((this.velY + this.accelY) >> 8)) / 30);
                // Halve the fall speed until the next step is free
                while (true) {
                    // Each pass drops the acceleration and halves velY, so 1024 becomes 512 and
                    // then 256, probing 2 and then 1 unit ahead until the probed cell is free.
                    if (stillBlocked) {
                        this.accelY = 0;
                        this.velY /= 2;
                        stillBlocked = isBlockedAt(this.posX / 30, (this.posY + (this.velY >> 8)) / 30);
                        setAnim(3);
                    } else {
                        return;
                    }
                }
            case 3:
                triggerNearby();
                if (isBlocked) {
                    updatePhysics(true);
                    this.accelY = 0;
                    this.velY = 0;
                    return;
                }
                // State 3 reapplies gravity when support is lost but stays in state 3.
                this.accelY = 2304;
                return;
            default:
                return;
        }
    }

    /**
     * The mode comes from GameEngine.actorTypes[params[0]] being 38, or from params[0] itself being
     * 5; any other value does nothing.
     */
    private void updateSpecialAction() {
        if (GameEngine.actorTypes[this.params[0]] == 38) {
            switch (this.state) {
                case 19:
                case 21:
                case 23:
                case 32:
                case 35:
                case 38:
                    if (Actor.rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                        // Bounces the player upward, with jumpBase plus 1152 as the new vertical
                        // speed, sends event 40, and moves this actor to its next state.
                        GameEngine.player.velY = GameEngine.jumpBase + 1152;
                        GameEngine.player.handleEvent(40, 0, 0, this);
                        if (this.state != 39) {
                            setAnim(this.state + 1);
                        }
                    }
                    // States 32, 35 and 38 skip this check; the others also break when a kind 68
                    // child of any actor overlaps them, which breaks that child, spawns effect 8
                    // and switches its parent to 10.
                    if (this.state != 32 && this.state != 35 && this.state != 38) {
                        for (int i = 0; i < GameEngine.actorCount; i++) {
                            Actor other = GameEngine.actors[i];
                            if (other != null && other.child != null && other.child.kind == 68 && !(other.child.bounds == null || this.bounds == null || !Actor.rectsOverlap(this.bounds, other.child.bounds))) {
                                if (this.state != 39) {
                                    setAnim(this.state + 1);
                                }
                                other.child.setAnim(2);
                                spawnAt(8, other.child.posX, other.child.posY);
                                other.setAnim(10);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 20:
                case 22:
                case 24:
                case 33:
                case 36:
                case 39:
                    if (isLastFrame()) {
                        GameEngine.removeActor(this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (this.params[0] == 5) {
            switch (this.state) {
                case 12:
                    // Works like the hook in runStateMachine but does not require the player to be
                    // grounded; the hook is released only if this actor holds it.
                    if (this.params[1] == 1) {
                        if (Player.grabTarget == null && Actor.rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                            GameEngine.player.subState |= 8;
                            Player.hookTarget = this;
                            GameEngine.player.delay = this.delay - 1;
                            return;
                        } else if (Player.hookTarget == this) {
                            GameEngine.player.subState &= -9;
                            Player.hookTarget = null;
                            GameEngine.player.delay = 100;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 28:
                    // The sign gives the player's side: a negative value means the player is left
                    // of this actor's centre.
                    int vec = GameEngine.player.posX - ((this.bounds[0] + this.bounds[2]) >> 1);
                    if (Actor.rectsOverlap(this.hitBox, GameEngine.player.bounds) && !isSwitchOn()) {
                        // The player's attachment is replaced with a new state 71 child only when
                        // it is missing or in another state.
                        if (GameEngine.player.attachment == null || GameEngine.player.attachment.state != 71) {
                            GameEngine.player.releaseChild();
                            GameEngine.player.ensureChild(71, this.posX, this.posY);
                        }
                        if (vec < 0) {
                            // A player on the left gets the attachment near the right screen edge,
                            // 20 units inside; cameraX 1000 gives 1780, and otherwise it goes to
                            // cameraX plus 20.
                            GameEngine.player.attachment.posX = (GameEngine.cameraX + 800) - 20;
                        } else {
                            GameEngine.player.attachment.posX = GameEngine.cameraX + 20;
                        }
                        GameEngine.player.attachment.posY = this.posY;
                        return;
                    } else if (Actor.rectsOverlap(this.bounds, GameEngine.player.bounds)) {
                        GameEngine.player.setAnim(309);
                        GameEngine.player.waitTimer = 5;
                        if (vec < 0) {
                            GameEngine.player.velX = -2560;
                            GameEngine.player.facingLeft = false;
                        } else {
                            GameEngine.player.velX = 2560;
                            GameEngine.player.facingLeft = true;
                        }
                        Player.carriedObject = null;
                        return;
                    } else {
                        GameEngine.player.releaseChild();
                        return;
                    }
                default:
                    return;
            }
        } else {
            return;
        }
    }

    private void findRideTarget() {
        if (this.params[0] != 0 && this.params[0] != 2 && this.subState != 1 && (this.state == 7 || this.state == 6) && GameEngine.player.owner == this) {
            if (this.owner == null) {
                for (int i = 0; i < GameEngine.actorCount; i++) {
                    if (GameEngine.actors[i].kind == 11 && !GameEngine.actors[i].isBehind(GameEngine.player) && GameEngine.actors[i].bounds[3] > GameEngine.player.owner.bounds[1] && GameEngine.actors[i].bounds[1] < GameEngine.player.owner.bounds[3] && ((GameEngine.actors[i].posX - this.bounds[2] < 60 && GameEngine.actors[i].bounds[0] > this.bounds[2]) || (this.bounds[0] - GameEngine.actors[i].posX < 60 && GameEngine.actors[i].bounds[2] < this.bounds[0]))) {
                        this.owner = GameEngine.actors[i];
                        spawnCompanion(this.posX + 93, this.posY - 172);
                        moveCompanion(this.posX + 93, this.posY - 172);
                        return;
                    }
                }
            }
            // Drop the partner once it is too far away or overlapping
            if (this.owner != null && ((this.owner.posX - this.bounds[2] > 60 && this.owner.bounds[0] > this.bounds[2]) || ((this.bounds[0] - this.owner.posX > 60 && this.owner.bounds[2] < this.bounds[0]) || Actor.rectsOverlap(this.bounds, this.owner.bounds)))) {
                this.owner = null;
                releaseChild();
            }
        }
    }

/*
 * Runs a multi-part boss encounter as a sub-state machine on a controller actor, writes game
 * progress into a fixed-offset save buffer, and provides tile push-out, area clamping,
 * attack-range and effect-spawning helpers for actors. The boss controller finds its parts by ids
 * held in its params, moves along chains of Entity records, and picks each next phase from a
 * bitmask of finished phases kept in flags2. Every boss tick that does not return early ends with
 * the child, follower and group-health updates. The static fields are shared by every Actor
 * instance, so boss phase data and the reused effect actor carry over between calls and between
 * actors. tempActor is filled by createSprite and is configured and added right after that call.
 * writeProgress turns shakePhase into bossResumeMode, which the boss setup reads the next time it starts.
 */
// This section holds the boss-fight state machine, the tile and bounds
// collision helpers, save-state writing and the sprite and effect spawning code.

    // Writes the current progress into the save buffer at fixed offsets.
    public static void writeProgress() {
        // Offsets 16..28 hold checkpoint and player data, 30..52 the counters; readers must use
        // the same offsets and widths.
        GameEngine.writeShort(GameEngine.saveBuffer, 16, (short) GameEngine.checkpoint.uid);
        GameEngine.writeShort(GameEngine.saveBuffer, 18, (short) GameEngine.checkpoint.posX);
        // posY is the only checkpoint field written as a four-byte int (offsets 20..23).
        GameEngine.writeInt(GameEngine.saveBuffer, 20, GameEngine.checkpoint.posY);
        GameEngine.writeShort(GameEngine.saveBuffer, 24, (short) (GameEngine.player.facingLeft ? 1 : 0));
        GameEngine.writeShort(GameEngine.saveBuffer, 26, (short) Player.abilityMask);
        GameEngine.writeShort(GameEngine.saveBuffer, 28, (short) Player.actionMode);
        GameEngine.writeShort(GameEngine.saveBuffer, 38, (short) GameEngine.stats[0]);
        GameEngine.writeShort(GameEngine.saveBuffer, 40, (short) GameEngine.stats[3]);
        // Stored divided by 12, so the remainder is lost: a value of 30 is saved as 2.
        GameEngine.writeShort(GameEngine.saveBuffer, 42, (short) (GameEngine.stats[2] / 12));
        GameEngine.writeShort(GameEngine.saveBuffer, 44, (short) GameEngine.stats[4]);
        GameEngine.writeShort(GameEngine.saveBuffer, 30, (short) GameEngine.coins);
        GameEngine.writeShort(GameEngine.saveBuffer, 32, (short) GameEngine.keys);
        GameEngine.writeShort(GameEngine.saveBuffer, 34, (short) GameEngine.lives);
        GameEngine.writeShort(GameEngine.saveBuffer, 36, (short) GameEngine.score);
        GameEngine.writeShort(GameEngine.saveBuffer, 52, (short) GameEngine.energy);
        // Each level has its own two-byte slot: level 3 writes to offset 54 + 6 = 60.
        GameEngine.writeShort(GameEngine.saveBuffer, 54 + (GameEngine.levelIndex << 1), (short) GameEngine.stats[5]);
        MathUtil.writeByte(GameEngine.saveBuffer, 70, (byte) (GameEngine.soundOn ? 1 : 0));
        MathUtil.writeByte(GameEngine.saveBuffer, 83, (byte) (bonusFlag ? 1 : 0));
        // Flag index 2, for example, lands at offset 80.
        for (int index = 0; index < flagArray.length; index++) {
            MathUtil.writeByte(GameEngine.saveBuffer, 78 + index, (byte) (flagArray[index] ? 1 : 0));
        }
        for (int i = 0; i < GameEngine.actorCount; i++) {
            // Objects with itemCount -98 and objects of kind 70 are not saved.
            if (GameEngine.actors[i] != null && GameEngine.actors[i].itemCount != -98 && GameEngine.actors[i].kind != 70) {
                GameEngine.saveActor(GameEngine.actors[i], GameEngine.actors[i].itemCount);
            }
        }
        for (int i = 0; i < GameEngine.spawnCount; i++) {
            // spawnData keeps 24 entries per spawn; a spawn whose state is -99 gets -99 in the
            // first entry of its record.
            if (GameEngine.spawnStates[i] == -99) {
                GameEngine.spawnData[i * 24] = -99;
            }
        }
        // A nonzero bossResumeMode makes the boss setup skip its opening path and preset finished
        // phases.
        if (shakePhase == 5) {
            bossResumeMode = 2;
        } else {
            bossResumeMode = 1;
        }
    }

    /**
     * Advances the boss controller one tick. Sub-states 1, 4 and 5 run fighter phases, 3 respawns
     * the two parts while following a path, 6 is the hub that picks the next phase from flags2, 7
     * ends the fight, 8 follows the opening path, and 0 is the one-time setup.
     */
    private void updateBossState() {
        // The path legs below run from the anchor, the position the last frame's motion reached.
        savePosition();
        int phaseOver = 0;
        if (GameEngine.player.posY < 510) {
            // Only runs above y 510; for any posY from 0 to 509 the posY / 600 term is 0, so a
            // viewHeight of 320 gives a limit of 15.
            GameEngine.verticalScrollLimit = (GameEngine.viewHeight / 20) - 1 - (GameEngine.player.posY / 600);
        }
        switch (subState) {
            case 0:
                GameEngine.bossFightActive = true;
                GameEngine.pendingAction = -1;
                GameEngine.setMode(1);
                // Parts 0..4 may be -1 for none. Each part copies the boss flags, stores its
                // offset from the boss in targetX/targetY and gets a delay one higher than the
                // boss's.
                for (int slot = 0; slot < 5; slot++) {
                    Actor part = null;
                    if (params[slot + 0] != -1) {
                        part = GameEngine.findActor(params[slot + 0]);
                    }
                    if (part != null) {
                        part.flags = flags;
                        part.targetX = part.posX - posX;
                        part.targetY = part.posY - posY;
                        part.delay = delay + 1;
                        part.flags2 = 0;
                        part.animSpeed = 0;
                        // Part 4 keeps its capacity and gets bit 128 when resuming; the others
                        // have capacity reset to 0.
                        if (slot == 4) {
                            if (bossResumeMode > 0) {
                                part.flags |= 128;
                            }
                        } else {
                            part.capacity = 0;
                        }
                    }
                }
                // The linked actor in params[15] is attached the same way as parts 0..3.
                if (params[15] != -1) {
                    Actor linked = GameEngine.findActor(params[15]);
                    if (linked != null) {
                        linked.flags = flags;
                        linked.targetX = linked.posX - posX;
                        linked.targetY = linked.posY - posY;
                        linked.delay = delay + 1;
                        linked.flags2 = 0;
                        linked.capacity = 0;
                        linked.animSpeed = 0;
                    }
                }
                // Clears the shared phase state so a previous fight's path or phase cannot carry
                // over.
                bossPhase = 0;
                loadedPhase = -1;
                lastWaypointAction = -1;
                currentMove = null;
                // Resuming presets finished phases. Mode 1 sets bit 2, which case 6 maps to phase
                // 6. Mode 2 sets 62 and then clears 16, leaving 46, which maps to phase 5.
                if (bossResumeMode > 0) {
                    if (bossResumeMode == 1) {
                        flags2 |= 2;
                    } else if (bossResumeMode == 2) {
                        flags2 |= 62;
                        flags2 &= -17;
                    }
                    // The parts' params[15] and params[16] become their home positions in
                    // params[16..19], which case 3 uses for respawning.
                    Actor first = GameEngine.findActor(params[13]);
                    if (first != null) {
                        params[16] = first.params[15];
                        params[17] = first.params[16];
                        first.animationTick = 0;
                    }
                    Actor second = GameEngine.findActor(params[14]);
                    if (second != null) {
                        params[18] = second.params[15];
                        params[19] = second.params[16];
                        second.animationTick = 0;
                    }
                } else {
                    currentMove = Entity.findById(params[12]);
                }
                // With an opening path the boss follows it in case 8; otherwise it goes straight
                // to the phase hub.
                if (currentMove != null) {
                    targetX = currentMove.posX;
                    targetY = currentMove.posY;
                    subState = 8;
                } else {
                    subState = 6;
                }
                if (GameEngine.countdown > 0) {
                    GameEngine.countdownDelay = 80;
                }
                flags |= 16;
                bossMoveDone = true;
                break;
            // The phase ends with bit 2 set when fighter params[0] is gone or at zero health in
            // state 16. It also ends, with no bit set, when the fighter reports finished while
            // attacking.
            case 1:
                Actor fighter = GameEngine.findActor(params[0]);
                if (fighter == null || (fighter.health <= 0 && fighter.state == 16)) {
                    if (fighter != null) {
                        fighter.flags2 &= -2;
                    }
                    phaseOver = 1;
                } else {
                    fighter.updatePartAttack();
                }
                if (phaseOver != 0) {
                    flags2 |= 2;
                    subState = 6;
                    break;
                } else if (fighter.finished && fighter.attacking) {
                    fighter.finished = false;
                    subState = 6;
                    break;
                }
                break;
            case 2:
                subState = 6;
                break;
            case 3:
                // A part is respawned when flag 16 is clear, or when it is in state 10 and cannot
                // advance while the phase is not 6. It is placed at its home position, with Y
                // offset by cameraY, and waits params[6] ticks.
                for (int slot = 0; slot < 2; slot++) {
                    Actor part = GameEngine.findActor(params[slot + 13]);
                    if (part != null && ((part.flags & 16) == 0 || (part.state == 10 && !part.isInView() && bossPhase != 6))) {
                        part.setAnim(4);
                        part.posX = params[(slot * 2) + 16];
                        part.posY = GameEngine.cameraY + params[(slot * 2) + 17];
                        // Pickups are collected only for parts whose params[1] is below 10000.
                        if (part.params[1] < 10000) {
                            part.collectPickups();
                        }
                        part.arrived = false;
                        part.animationTick = 0;
                        part.flags |= 16;
                        part.waitTimer = part.params[6];
                        if (part.child != null) {
                            part.child.setAnim(1);
                        }
                    }
                }
                // When the current node is reached, the next node's position, wait time (width)
                // and animation speed (flags) are loaded, and the old target is saved in
                // anchorX/anchorY.
                if (moveToTarget(true)) {
                    if (currentMove.frame != -1) {
                        currentMove = Entity.findById(currentMove.frame);
                        if (currentMove != null) {
                            // Keeps only the low seven bits of the node's height.
                            currentMove.height &= 0x7f;
                            anchorX = targetX;
                            anchorY = targetY;
                            targetX = currentMove.posX;
                            targetY = currentMove.posY;
                            waitTimer = currentMove.width;
                            animSpeed = currentMove.flags;
                            // A next node of any type other than 1 ends this phase and releases
                            // both parts back to their own logic.
                            if (currentMove.type != 1) {
                                for (int slot = 0; slot < 2; slot++) {
                                    Actor part = GameEngine.findActor(params[slot + 13]);
                                    if (part != null) {
                                        if (part.state != 10 && part.isInView()) {
                                            // Moves animationTick to the last index whose next
                                            // params entry is set. With params[1] and [2] set and
                                            // params[3] -1, it counts from 0 to 2 and then steps
                                            // back to 1.
                                            while (part.animationTick < 4 && part.params[part.animationTick + 1] != -1) {
                                                part.animationTick++;
                                            }
                                            part.animationTick--;
                                        }
                                        // -17 and -33 clear bits 16 and 32, so case 3 will treat
                                        // the part as needing a respawn.
                                        part.flags &= -17;
                                        part.flags &= -33;
                                        part.arrived = false;
                                        part.waitTimer = 100;
                                    }
                                }
                                subState = 6;
                            }
                        }
                    } else {
                        currentMove = null;
                    }
                    if (currentMove == null) {
                        subState = 6;
                    }
                    // When the resulting sub-state equals hashValue, angle advances and a burst is
                    // spawned.
                    if (hashValue == subState) {
                        angle++;
                        spawnBurst();
                        break;
                    }
                }
                break;
            // Two fighters fight at once with angle 1 and 2; defeat in state 20 sets bits 4 and 8.
            // phaseOver stays 1 only if the first is down and the second is down too.
            case 4:
                Actor fighter1 = GameEngine.findActor(params[1]);
                if (fighter1 == null || (fighter1.health <= 0 && fighter1.state == 20)) {
                    flags2 |= 4;
                    if (fighter1 != null) {
                        fighter1.flags2 &= -2;
                    }
                    phaseOver = 1;
                } else {
                    fighter1.angle = 1;
                    fighter1.updatePartAttack();
                    if (fighter1.finished && fighter1.attacking) {
                        fighter1.finished = false;
                        subState = 6;
                        // Resets phaseOver so the second fighter's check decides whether the
                        // phase leaves early.
                        phaseOver = 0;
                    }
                }
                Actor fighter2 = GameEngine.findActor(params[2]);
                if (fighter2 == null || (fighter2.health <= 0 && fighter2.state == 20)) {
                    flags2 |= 8;
                    if (fighter2 != null) {
                        fighter2.flags2 &= -2;
                    }
                } else {
                    fighter2.angle = 2;
                    fighter2.updatePartAttack();
                    phaseOver = 0;
                }
                if (phaseOver != 0) {
                    subState = 6;
                    break;
                } else if (fighter2 != null && fighter2.finished && fighter2.attacking) {
                    fighter2.finished = false;
                    subState = 6;
                    break;
                }
                break;
            // The phase with fighter params[3] ends with bit 16 set when that fighter is gone or
            // at zero health in state 26.
            case 5:
                Actor fighter3 = GameEngine.findActor(params[3]);
                if (fighter3 == null || (fighter3.health <= 0 && fighter3.state == 26)) {
                    phaseOver = 1;
                } else {
                    fighter3.updatePartAttack();
                }
                if (phaseOver != 0) {
                    flags2 |= 16;
                    subState = 6;
                    break;
                } else if (fighter3.finished && fighter3.attacking) {
                    fighter3.finished = false;
                    subState = 6;
                    break;
                }
                break;
            case 6:
                // armed is set on every pass through the hub, including the final one.
                armed = true;
                // All five phase bits set means the fight is won: both parts are removed, event 0
                // fires for this boss and the end state follows.
                if ((flags2 & 62) == 62) {
                    Actor first = GameEngine.findActor(params[13]);
                    if (first != null) {
                        GameEngine.removeActor(first);
                    }
                    Actor second = GameEngine.findActor(params[14]);
                    if (second != null) {
                        GameEngine.removeActor(second);
                    }
                    GameEngine.notifyEvent(0, uid);
                    subState = 7;
                    break;
                } else {
                    // Only exact masks choose a phase, for example mask 12 (bits 4 and 8) gives
                    // phase 2, which reads its path from params[7]. Any other mask keeps the
                    // previous phase.
                    if ((flags2 & 62) == 2) {
                        bossPhase = 6;
                        // Shaking is raised only when phase 6 or 5 is newly chosen, because
                        // loadedPhase still holds the old phase here.
                        if (loadedPhase != bossPhase) {
                            isShaking = true;
                            shakePhase = bossPhase;
                        }
                    } else if ((flags2 & 62) == 12) {
                        bossPhase = 2;
                    } else if ((flags2 & 62) == 16) {
                        bossPhase = 3;
                    } else if ((flags2 & 62) == 14) {
                        bossPhase = 6;
                    } else if ((flags2 & 62) == 46) {
                        bossPhase = 5;
                        if (loadedPhase != bossPhase) {
                            isShaking = true;
                            shakePhase = bossPhase;
                        }
                    } else if ((flags2 & 62) == 18) {
                        bossPhase = 6;
                    }
                    // A path is loaded only when the phase changes, so the boss does not restart
                    // its path every tick.
                    if (loadedPhase != bossPhase) {
                        loadedPhase = bossPhase;
                        currentMove = null;
                        if (params[bossPhase + 5] != -1) {
                            currentMove = Entity.findById(params[bossPhase + 5]);
                        }
                        if (currentMove == null) {
                            MathUtil.log("No HS_BOSS Move path defined....");
                            // loadedPhase is already updated here, so this early return skips the
                            // trailing child and health updates for this tick.
                            return;
                        }
                        currentMove.height &= 0x7f;
                        targetX = currentMove.posX;
                        targetY = currentMove.posY;
                        waitTimer = currentMove.width;
                        animSpeed = currentMove.flags;
                    }
                    Actor third = GameEngine.findActor(params[3]);
                    // The boss holds still while fighter params[3] is in state 22.
                    if (third != null && third.state == 22) {
                        break;
                    } else {
                        moveToTarget(false);
                        break;
                    }
                }
            // Final state: stops the boss, drops its child and launches the player with jumpSpeed,
            // offset by 2560 when the boss cannot advance.
            case 7:
                velX = 0;
                velY = 0;
                child = null;
                isFullscreen = true;
                bossMoveDone = false;
                GameEngine.player.velX = 0;
                if (isInView()) {
                    GameEngine.player.velY = GameEngine.jumpSpeed;
                } else {
                    GameEngine.player.velY = GameEngine.jumpSpeed - 2560;
                }
                GameEngine.player.updateBounds();
                // If the player cannot advance after updating bounds, the game switches to state
                // 15 and no sprite is spawned.
                if (!GameEngine.player.isInView()) {
                    GameEngine.changeState(15);
                    return;
                }
                // Spawns a kind-24 sprite at the centre of the boss bounds, owned by the player;
                // the return skips the trailing updates.
                createSprite(24, 51, 9, delay + 1);
                tempActor.velX = 0;
                tempActor.velY = 0;
                tempActor.facingLeft = false;
                tempActor.posX = MathUtil.randomRange(bounds[0], bounds[2]);
                tempActor.posY = MathUtil.randomRange(bounds[1], bounds[3]);
                tempActor.flags |= 16;
                tempActor.owner = GameEngine.player;
                GameEngine.addActor(tempActor);
                return;
            case 8:
                // Follows the opening path node by node. At its end, the parts' current positions,
                // rather than their params, become their home positions.
                if (moveToTarget(true)) {
                    if (currentMove.frame != -1) {
                        currentMove = Entity.findById(currentMove.frame);
                    } else {
                        currentMove = null;
                    }
                    if (currentMove == null) {
                        subState = 6;
                        Actor first = GameEngine.findActor(params[13]);
                        if (first != null) {
                            params[16] = first.posX;
                            params[17] = first.posY;
                            first.animationTick = 0;
                        }
                        Actor second = GameEngine.findActor(params[14]);
                        if (second != null) {
                            params[18] = second.posX;
                            params[19] = second.posY;
                            second.animationTick = 0;
                            break;
                        }
                    } else {
                        currentMove.height &= 0x7f;
                        anchorX = targetX;
                        anchorY = targetY;
                        targetX = currentMove.posX;
                        targetY = currentMove.posY;
                        waitTimer = currentMove.width;
                        animSpeed = currentMove.flags;
                        break;
                    }
                }
                break;
        }
        // These calls run after every sub-state except the early returns in cases 6 and 7.
        updateChildStates();
        tickChildStates();
        updateChildPositions();
        updateFollower(true);
        updateGroupHealth();
    }

    /**
     * Pushes the actor left until the tile under its left edge is below 10, checking at most four
     * times. Each step moves so the right edge sits just before its column: a right edge of 95
     * moves 95 % 30 + 1 = 6 to 89. The row comes from top / 30, and left is not read.
     */
    private void pushLeft(int left, int right, int top) {
        blockedLeft = true;
        this.leftTile = 10;
        int tries = 3;
        while (this.leftTile >= 10) {
            int nextTries = tries - 1;
            if (tries < 0) {
                break;
            }
            this.posX -= (right % 30) + 1;
            updateBounds();
            int newLeft = this.bounds[0];
            right = this.bounds[2];
            this.leftTile = getTileAt(newLeft / 30, top / 30);
            tries = nextTries;
        }
        this.velX = 0;
    }

    /**
     * Pushes the actor right until the tile under its right edge is below 10, checking at most
     * four times. Each step moves the left edge to the start of the next column: a left edge of 47
     * gives (47 + 30) % 30 = 17, so posX grows by 13 and the left edge lands at 60.
     */
    private void pushRight(int left, int right, int top) {
        blockedRight = true;
        this.rightTile = 10;
        int tries = 3;
        while (this.rightTile >= 10) {
            int nextTries = tries - 1;
            if (tries < 0) {
                break;
            }
            int x = this.posX;
            left += 30;
            this.posX = (x + 30) - (left % 30);
            updateBounds();
            left = this.bounds[0];
            this.rightTile = getTileAt(this.bounds[2] / 30, top / 30);
            tries = nextTries;
        }
        this.velX = 0;
    }

    /**
     * A wall or ground ahead always blocks. When there is ground ahead and the actor is moving, it
     * also nudges the actor 3 pixels the way it faces.
     */
    private boolean isBlocked(int originX, int maxTilesLeft, int maxTilesRight) {
        boolean blocked;
        if (!wallAhead() && !atEdgeAhead()) {
            // Otherwise it is blocked beyond a tile range from x = originX: more than maxTilesLeft
            // tiles left while facing left, or more than maxTilesRight tiles right while facing
            // right. Division truncates, so posX - originX = -100 gives -3, blocked for maxTilesLeft 2.
            blocked = (this.posX - originX) / 30 < (-maxTilesLeft) && this.facingLeft;
            if ((this.posX - originX) / 30 > maxTilesRight && !this.facingLeft) {
                blocked = true;
            }
        } else {
            if (atEdgeAhead() && this.velX != 0) {
                this.posX += this.facingLeft ? -3 : 3;
            }
            blocked = true;
        }
        return blocked;
    }

    /**
     * Sets the starting animation for kinds 11 and 23; other kinds are left as they are.
     */
    public static void onSpawn(Actor actor) {
        switch (actor.kind) {
            case 11:
                actor.setAnim(0);
                return;
            case 23:
                actor.setAnim(79);
                return;
            default:
                return;
        }
    }

    /**
     * Null actors are ignored.
     */
    private static void resetTimer(Actor actor) {
        if (actor != null) {
            actor.delay = 100;
        }
    }

    /**
     * Decides whether this actor's attack reaches the target. Nothing attacks while the player's
     * subState has bit 8 set. Kinds 11 and 73 test body overlap and then a reach box; kinds 17, 23
     * and 50 use a screen test; other kinds test a zero-size box.
     */
    boolean canAttack(Actor actor) {
        int right = 0;
        int bottom;
        int top;
        if ((GameEngine.player.subState & 8) != 0) {
            return false;
        }
        switch (this.kind) {
            case 11:
                if (GameEngine.player.state == 268 || GameEngine.player.state == 267 || GameEngine.player.state == 291) {
                    return false;
                }
                // Targets one or more whole tiles apart vertically are refused: 59 pixels gives 1
                // and is allowed, while 60 gives 2.
                if (Math.abs(this.posY - actor.posY) / 30 > 1) {
                    return false;
                }
                // When the player is attached to a kind-69 owner, that owner's state decides. In
                // state 6, the full reach rectangle is tested against the owner's bounds.
                if (actor == GameEngine.player && actor.owner != null && actor.owner.kind == 69) {
                    if (actor.owner.params[0] == 0) {
                        if (GameEngine.player.state == 250 || GameEngine.player.state == 150) {
                            return false;
                        }
                        if (this.state == 117) {
                            return true;
                        }
                    }
                    if (actor.owner.state == 7 || actor.owner.state == 1) {
                        return false;
                    }
                    if (actor.owner.state == 6) {
                        int left = this.facingLeft ? this.params[9] : this.posX;
                        right = this.facingLeft ? this.posX : this.params[10];
                        return intersectsRect(left, this.params[11], right, this.params[12], actor.owner.bounds);
                    }
                }
                if (rectsOverlap(actor.bounds, this.bounds)) {
                    return true;
                }
                // Reach is measured from posX to params[10] when facing right, or from params[9]
                // when facing left. At posX 100 with params[10] at 160, the reach is 60. The
                // vertical span comes from params[11] and params[12] relative to posY.
                int reach = !this.facingLeft ? this.params[10] - this.posX : this.posX - this.params[9];
                top = this.params[11] - this.posY;
                bottom = this.params[12] - this.posY;
                right = reach;
                break;
            case 17:
            case 23:
                // While bonusFlag is set these kinds never attack; otherwise the result is
                // rectContains(bounds, screenRect).
                if (bonusFlag) {
                    return false;
                }
                return rectContains(this.bounds, GameEngine.screenRect);
            case 50:
                if (bonusFlag) {
                    return false;
                }
                return rectContains(this.bounds, GameEngine.screenRect);
            case 73:
                if (rectsOverlap(actor.bounds, this.bounds)) {
                    return true;
                }
                int width = !this.facingLeft ? this.params[10] - this.posX : this.posX - this.params[9];
                top = this.params[11] - this.posY;
                bottom = this.params[12] - this.posY;
                right = width;
                break;
            default:
                bottom = 0;
                top = 0;
                break;
        }
        return overlapsRect(actor, 0, top, right, bottom);
    }

    // Picks one of five direction indexes (0..4) from the vector between two points.
    private int getDirection(int fromX, int fromY, int toX, int toY) {
        // Horizontal differences of 5120 or less choose 4 when dy is zero or positive and 0
        // otherwise. This also keeps the slope division from dividing by zero.
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0 || Math.abs(dx) <= 5120) {
            if (dy >= 0) {
                return 4;
            }
            return 0;
        }
        // The slope is dy as a percentage of dx. With dx 10000 and dy 8000 the slope is 80, so the
        // result is 3; with dy -8000 it is -80, so the result is 1. A zero slope, or a dy of 5120
        // or less, gives 2.
        int slope = dy * 100 / dx;
        if (slope != 0 && Math.abs(dy) > 5120) {
            if (slope < 0) {
                return dx > 0 ? 1 : 3;
            }
            return dx > 0 ? 3 : 1;
        }
        return 2;
    }

    // Keeps a moving actor inside the active bounding area on the sides enabled by its flags.
    public static void clampToBounds(Actor actor) {
        // Applies only when the bounds area (a kind-37 zone holding the focus) has a hitbox, its
        // params[3] is 1, and the actor is moving.
        if (GameEngine.focusActor != null && GameEngine.focusActor.kind == 37 && GameEngine.focusActor.hitBox != null && GameEngine.focusActor.params[3] == 1 && (actor.velX != 0 || actor.velY != 0)) {
            // Edges are shifted by 8 bits so they can be compared with velocities in 1/256 units.
            int left = actor.frameBox[0] << 8;
            int top = actor.frameBox[1] << 8;
            int right = actor.frameBox[2] << 8;
            int bottom = actor.frameBox[3] << 8;
            int zoneLeft = GameEngine.focusActor.hitBox[0] << 8;
            int zoneTop = GameEngine.focusActor.hitBox[1] << 8;
            int zoneRight = GameEngine.focusActor.hitBox[2] << 8;
            int zoneBottom = GameEngine.focusActor.hitBox[3] << 8;
            // params[0] bits 1, 2, 4 and 8 enable the left, right, top and bottom sides. Example:
            // frameBox[0] 50, hitBox[0] 48, velX -768: 12800 - 768 = 12032 is at most 12288, so
            // posX moves by -2.
            if (actor.velX <= 0 && left + actor.velX <= zoneLeft && (GameEngine.focusActor.params[0] & 1) != 0) {
                actor.velX = 0;
                actor.accelX = 0;
                actor.posX = (actor.posX - actor.frameBox[0]) + GameEngine.focusActor.hitBox[0];
            }
            if (actor.velX >= 0 && actor.velX + right >= zoneRight && (GameEngine.focusActor.params[0] & 2) != 0) {
                actor.velX = 0;
                actor.accelX = 0;
                actor.posX = (actor.posX - actor.frameBox[2]) + GameEngine.focusActor.hitBox[2];
            }
            if (actor.velY <= 0 && actor.velY + top <= zoneTop && (GameEngine.focusActor.params[0] & 4) != 0) {
                actor.velY = 0;
                actor.accelY = 0;
                actor.posY = (actor.posY - actor.frameBox[1]) + GameEngine.focusActor.hitBox[1];
                // When the player is stopped at the top side during an airborne action, it
                // restarts in state 0.
                if (actor.kind == 0) {
                    if (Player.isAirborneAction(actor.state)) {
                        GameEngine.player.drop(0);
                    }
                }
            }
            if (actor.velY >= 0 && actor.velY + bottom >= zoneBottom && (GameEngine.focusActor.params[0] & 8) != 0) {
                actor.velY = 0;
                actor.accelY = 0;
                actor.posY = (actor.posY - actor.frameBox[3]) + GameEngine.focusActor.hitBox[3];
            }
        }
    }

    /**
     * Creates a kind-61 effect with animation animId at (x, y). The delay of 99 given to createSprite
     * is replaced by delay.
     */
    private void spawnEffect(int animId, int x, int y, int delay) {
        createSprite(61, 81, animId, 99);
        tempActor.posX = x;
        tempActor.posY = y;
        tempActor.delay = delay;
        GameEngine.addActor(tempActor);
    }

    private boolean isTargetInRange(Actor actor) {
        boolean heightLimited = false;
        // A player carrying a kind-51 object, or a kind-11 actor whose owner2 is kind 51, must
        // also be within 30 pixels vertically.
        if ((actor.kind == 0 && Player.carriedObject != null && Player.carriedObject.kind == 51) || (actor.kind == 11 && actor.owner2 != null && actor.owner2.kind == 51)) {
            heightLimited = true;
        }
        if (Math.abs(actor.posY - this.posY) > 30 && heightLimited) {
            return false;
        }
        return rectsOverlap(actor.bounds, this.bounds);
    }

    private void spawnHitEffect(int animId, int x, int y, int delay) {
        // The effect actor is created and added to the game only once; later calls move and
        // re-animate it without adding it again.
        if (hitEffect == null) {
            createSprite(61, 81, animId, 99);
            if (tempActor != null) {
                tempActor.posX = x;
                tempActor.posY = y;
                hitEffect = tempActor;
                // -129 and -33 clear bits 128 and 32 on every call.
                hitEffect.flags &= -129;
                hitEffect.flags &= -33;
                GameEngine.addActor(tempActor);
            }
        } else {
            hitEffect.setAnim(animId);
            hitEffect.posX = x;
            hitEffect.posY = y;
            hitEffect.flags &= -129;
            hitEffect.flags &= -33;
        }
        // Delay and facing are refreshed on every call.
        hitEffect.delay = delay;
        hitEffect.facingLeft = this.facingLeft;
    }

    private boolean isDefeated(Actor actor) {
        // A null actor counts as defeated. For kinds 11, 17, 29 and 27 the result comes from
        // tryRelease, and short-circuiting means it is called only for those kinds. Other kinds
        // never count as defeated.
        if (actor == null || ((actor.kind == 11 && actor.tryRelease()) || ((actor.kind == 17 && actor.tryRelease()) || ((actor.kind == 29 && actor.tryRelease()) || (actor.kind == 27 && actor.tryRelease()))))) {
            return true;
        }
        return false;
    }

    private void placeOnCurve(Actor actor) {
        // Sets Y on a shallow peak over this actor's bounds: centre Y plus 10 at the middle,
        // falling to +0 at the edges. For a half-width of 30, a point 15 from the middle gets +5;
        // beyond the edges the offset goes negative.
        int offset = Math.abs(actor.posX - ((this.bounds[0] + this.bounds[2]) >> 1));
        int halfWidth = (this.bounds[2] - this.bounds[0]) >> 1;
        actor.posY = (((halfWidth - offset) * 10) / halfWidth) + ((this.bounds[1] + this.bounds[3]) >> 1);
        actor.velY = 0;
    }

    private void syncPosition(Actor actor) {
        // Places the actor on a circle around this actor's fixed-point position. The radius is
        // rank * 4608 in 1/256 units, which is 18 pixels per rank after the final shift by 8.
        int radius = this.rank * 4608;
        int turn = this.swingAngle >> 8;
        // The cosine comes from sin(quarterTurn - turn), with turn taken from swingAngle shifted right
        // by 8; the shift by 8 removes the sine table's scaling.
        int dx = (MathUtil.sin(MathUtil.angleQuarter - turn) * radius) >> 8;
        int dy = (radius * MathUtil.sin(turn)) >> 8;
        actor.fixedX = this.fixedX + dx;
        actor.fixedY = this.fixedY + dy;
        actor.posX = actor.fixedX >> 8;
        actor.posY = actor.fixedY >> 8;
        // All motion is zeroed, so the actor's own physics does not pull it off the circle this
        // tick.
        actor.accelX = 0;
        actor.accelY = 0;
        actor.velX = 0;
        actor.velY = 0;
    }

/*
 * Actor holds the state of one scene object: a pixel position (posX/posY), an 8-bit fixed-point
 * position (x0/y0), a sprite animation, bit flags, a per-type params array and cached rectangles.
 * Static fields hold the frame timing and one alarm oscillator shared by every actor. Each frame,
 * updateAndDraw advances the animation, runs updates chosen by kind and state, and draws through
 * AnimData. The other methods serve gameplay: picking objects up, lane targeting, held-key charge,
 * tile queries against the GameEngine map, and aligning the position to bounds or the 30-pixel grid.
 */

    /**
     * Returns -1 when the target is not reachable, otherwise an even lane index along a beam set
     * by swingAngle, rank and params[1].
     */
    private int findTargetLane(Actor actor)
    {
        // Targets above this actor are never hit.
        if(actor.fixedY < fixedY)
            return -1;
        // 0x1200 is 18 pixels in 8.8 fixed point, so params[1]=5 gives a 90-pixel window on each
        // side, plus 100 more pixels (25600) below.
        int window = params[1] * 0x1200;
        if(actor.fixedX > fixedX + window)
            return -1;
        if(actor.fixedX < fixedX - window)
            return -1;
        if(actor.fixedY > fixedY + window + 25600)
            return -1;
        int targetBox[] = actor.updateBounds();
        // The target's horizontal extent is replaced by a 24-pixel strip on the side this actor
        // faces.
        if(facingLeft)
        {
            targetBox[0] = (actor.fixedX >> 8) - 24;
            targetBox[2] = actor.fixedX >> 8;
        } else
        {
            targetBox[0] = actor.fixedX >> 8;
            targetBox[2] = (actor.fixedX >> 8) + 24;
        }
        int outerReach = rank * 0x1200;
        // The inner end of the beam starts four rank steps later, kept at least 1 so the rectangle
        // never collapses below zero length.
        int innerReach = (rank - 4) * 0x1200;
        if(innerReach < 1)
            innerReach = 1;
        int beamAngle = swingAngle >> 8;
        int outerX = MathUtil.sin(MathUtil.angleQuarter - beamAngle) * outerReach >> 8;
        int outerY = MathUtil.sin(beamAngle) * outerReach >> 8;
        int innerX = MathUtil.sin(MathUtil.angleQuarter - beamAngle) * innerReach >> 8;
        int innerY = innerReach * MathUtil.sin(beamAngle) >> 8;
        // The x extents are swapped as needed so bounds[0] stays the smaller one, with 4 pixels of
        // padding each side.
        if(outerX > 0)
        {
            bounds[0] = (innerX + fixedX >> 8) - 4;
            bounds[2] = (outerX + fixedX >> 8) + 4;
        } else
        {
            bounds[0] = (outerX + fixedX >> 8) - 4;
            bounds[2] = (innerX + fixedX >> 8) + 4;
        }
        bounds[1] = innerY + fixedY >> 8;
        bounds[3] = window + (outerY + fixedY) - outerReach >> 8;
        if(!rectsOverlap(targetBox, bounds))
            return -1;
        // Converts the vertical gap into lane steps; for a lookup value of 256, laneStep is 4608
        // and a 3-step gap gives lane=3.
        int laneStep = MathUtil.sin(beamAngle) * 0x1200 >> 8;
        int lane = (actor.fixedY - fixedY) / laneStep;
        if(lane < 0)
            lane = 0;
        // The clamp to params[1]-2 leaves lane negative only when params[1] is below 2, which is
        // rejected next.
        if(lane > params[1] - 2)
            lane = params[1] - 2;
        if(lane < 0)
            return -1;
        // The low bit is cleared, so 3 becomes 2; a zero lane maps to rank-4 instead.
        return lane != 0 ? lane & 65534 : rank - 4;
    }

    /**
     * True for type 51 in states 0, 1, 6 or 8, and for type 66 in states 11 to 13.
     */
    private boolean isSpecialTarget(Actor actor)
    {
        return actor.kind == 51 && (actor.state == 0 || actor.state == 1 || actor.state == 6 || actor.state == 8) ||
            actor.kind == 66 && (actor.state == 12 || actor.state == 11 || actor.state == 13);
    }

    // Lets the player pick up a carryable object (type 43) it overlaps.
    public void tryPickUp(Actor actor)
    {
        if(actor == null)
            return;
        if(actor != null && actor.kind != 43)
            return;
        // The overlap test below reads the object's rectangles, so they are refreshed first.
        actor.updateBounds();
        boolean pickUp = false;
        // While something is already carried or the player is dead, only the prompt is removed.
        if(Player.carriedObject != null || Player.isDead())
        {
            actor.releaseChild();
            return;
        }
        if(rectsOverlap(GameEngine.player.frameBox, actor.frameBox) && GameEngine.player.state != 243 && GameEngine.player.state != 24 && GameEngine.player.state != 22)
        {
            // params[2] > 0 picks the object up on contact; otherwise a prompt child appears 127
            // pixels above it and the 0x10020 key mask confirms.
            if(actor.params[2] > 0)
                pickUp = true;
            else
            {
                actor.ensureChild(8, actor.posX, actor.posY - 127);
                if(GameEngine.isKeyPressed(0x10020))
                    pickUp = true;
            }
        } else
        {
            actor.releaseChild();
        }
        // Both a pickup request and Player.needsRedraw are required before the carry starts.
        if(!pickUp || !Player.needsRedraw)
            return;
        Player.carriedObject = actor;
        actor.setAnim(1);
        GameEngine.pendingActor = actor;
        GameEngine.triggerEvent(19);
        // params[1] is shifted into 8.8 fixed point to become the carried object's horizontal
        // speed.
        actor.velX = actor.params[1] << 8;
        actor.releaseChild();
        Player.pickedUp = true;
    }

    /**
     * Runs only while health is positive, so the expiry animation is set exactly once; e.g.
     * health 40 minus a 50 frame time gives -10 and switches the animation.
     */
    public void tickStateTimer(Actor actor)
    {
        if(actor.health <= 0)
            return;
        actor.health -= healthDrain[GameEngine.difficulty];
        switch(actor.hashValue)
        {
        case 0:
            if(actor.health <= 0)
            {
                actor.setAnim(15);
                actor.timer = 0;
                break;
            }
            // timer stays at 6 on every tick until expiry, then drops to 0.
            actor.timer = 6;
            break;

        case 2:
            if(actor.health <= 0)
            {
                actor.setAnim(19);
                actor.timer = 0;
                break;
            }
            actor.timer = 6;
            break;

        case 3:
            if(actor.health <= 0)
            {
                actor.setAnim(25);
                actor.timer = 0;
                break;
            }
            actor.timer = 6;
            break;

        case 4:
            if(actor.health <= 0)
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
     * viewX and viewY are passed only to the frame and phase draw calls.
     */
    public void updateAndDraw(int viewX, int viewY)
    {
        if(sprite == null)
            return;
        if((flags & 0x20) != 0 && (flags & 0x10) == 0)
        {
            // When actionActive, frames advance only every frameCounter ticks, so frameCounter
            // must not be zero then.
            if(actionActive)
            {
                if(GameEngine.frameTick % Actor.frameCounter == 0)
                    advanceFrame();
            } else
            {
                advanceFrame();
            }
        }
        // An exception in the type updates or drawing is logged with uid and swallowed, so the
        // render flag below is still cleared.
        try
        {
            if(this == GameEngine.player && GameEngine.gameState == GameEngine.PLAYING)
            {
                // stepProgress rises one per frame toward stepLimit while the main actor plays
                // with scriptFlags[2] set.
                if(GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() && GameEngine.currentActor.scriptFlags[2])
                {
                    if(stepLimit > 0)
                    {
                        stepProgress++;
                        if(stepProgress > stepLimit)
                            stepProgress = stepLimit;
                    }
                } else
                if(!Player.frozen && (!alarmOn || alarmTimer == -1))
                {
                    // Reached when no alarm is running or its timer is -1.
                    if(Player.cooldown != 0)
                        Player.cooldown--;
                } else
                if(!Player.frozen && this == GameEngine.player)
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
            if(kind == 24)
            {
                if(state == 11)
                {
                    stepProgress++;
                    if(stepProgress > stepLimit)
                        stepProgress = stepLimit;
                }
            } else
            if(kind == 64)
            {
                if(state == 1)
                {
                    if(GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() && GameEngine.currentActor.scriptFlags[2])
                    {
                        // An unset limit becomes 999, so the ramp keeps growing for the whole
                        // interaction.
                        if(stepLimit <= 0)
                        {
                            stepLimit = 999;
                            stepProgress = 0;
                        }
                        stepProgress++;
                        if(stepProgress > stepLimit)
                            stepProgress = stepLimit;
                    }
                    if(stepLimit >> 1 <= 0)
                    {
                    }
                } else
                if(state == 4 || state == 5 || state == 3)
                {
                    if(GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() && GameEngine.currentActor.scriptFlags[2])
                    {
                        // Here the ramp limit defaults to the current state number.
                        if(stepLimit <= 0)
                        {
                            stepLimit = state;
                            stepProgress = 0;
                        }
                        stepProgress++;
                        if(stepProgress > stepLimit)
                            stepProgress = stepLimit;
                    }
                    // The division below needs stepLimit of at least 1.
                    if(stepLimit <= 0)
                    {
                        stepProgress = 0;
                        stepLimit = 1;
                    }
                    if(100 - (stepProgress * -20) / stepLimit <= 0)
                        MathUtil.log("JUMP_MAN_MIN_SCALE_VALUE=" + 120 + "," + stepProgress + "," + stepLimit);
                }
            } else
            if(kind == -999)
            {
                // This type draws itself and returns before the render flag reset.
                drawIfVisible();
                return;
            }
            // A frame override draws state and phase together; otherwise state wins over phase,
            // and nothing is drawn when both are negative.
            if(frameTick >= 0)
                sprite.paintAnimFrame(graphics, state, phase, posX, posY, flags & 7, viewX, viewY);
            else
            if(state >= 0)
                sprite.paintAnim(graphics, state, posX, posY, flags & 7);
            else
            if(phase >= 0)
                sprite.paintFrame(graphics, phase, posX, posY, flags & 7, viewX, viewY);
        }
        catch(Exception exception)
        {
            MathUtil.log("Wrong Actor=" + uid);
        }
        MathUtil.setRenderFlag(11, false);
    }

    /**
     * options holds option bits; within each of the horizontal and vertical chains only the first
     * set bit applies, e.g. 8 moves posX=47 to 47-(17-15)=45, the middle of its 30-pixel cell.
     */
    public void snapToBounds(int anim, int options)
    {
        // With bit 0 clear the animation is applied first so bounds reflect it; with bit 0 set,
        // alignment uses the old bounds and the animation changes afterwards.
        if((options & 1) == 0)
        {
            setAnim(anim);
            updateBounds();
        }
        if((options & 0x800) != 0)
            posX = bounds[0];
        else
        if((options & 0x1000) != 0)
            posX = bounds[2];
        else
        if((options & 4) != 0)
        {
            int midX = bounds[0] + bounds[2] >> 1;
            posX = (centerX - midX) + posX;
        } else
        if((options & 8) != 0)
            posX -= posX % 30 - 15;
        if((options & 0x40) != 0)
            posY = bounds[1];
        else
        if((options & 0x80) != 0)
            posY = bounds[3];
        else
        if((options & 0x2000) != 0)
            posY = bounds[3] / 30 * 30 - 1;
        else
        if((options & 0x4000) != 0)
            posY = (bounds[3] + 15) / 30 * 30 - 1;
        else
        if((options & 0x100) != 0)
            posY = (bounds[1] + 15) / 30 * 30 - 1;
        else
        if((options & 0x200) != 0)
            posY = (bounds[1] / 30 + 1) * 30 - 1;
        else
        if((options & 0x20) != 0)
        {
            int midY = bounds[1] + bounds[3] >> 1;
            posY = (centerY - midY) + posY;
        } else
        if((options & 0x400) != 0)
            posY = posY + (posY - bounds[1]);
        // Grid centring can stack on top of any vertical choice above.
        if((options & 0x10) != 0)
            posY -= posY % 30 - 15;
        if((options & 1) != 0)
            setAnim(anim);
    }

    /**
     * command selects the command and argument is its value.
     */
    public void applyCommand(int command, int argument)
    {
        switch(command)
        {
        default:
            break;

        case 0:
            // Unlike command 5, a zero argument leaves delay unchanged.
            if(argument != 0)
                delay = argument;
            break;

        case 2:
            GameEngine.activateActor(this);
            break;

        case 3:
            // Restarts the stepProgress ramp with a new limit.
            stepLimit = argument;
            stepProgress = 0;
            break;

        case 1:
            switch(argument)
            {
            case 0:
                // Starts animation and clears the pause bit 0x10, so updateAndDraw advances frames
                // again.
                flags |= 0x20;
                flags |= 0x80;
                flags &= 0xffffffef;
                releaseChild();
                break;

            case 1:
                flags &= 0xffffffdf;
                flags &= 0xffffff7f;
                break;

            case 2:
                flags |= 0x10;
                break;

            case 3:
                flags &= 0xffffffdf;
                flags |= 0x200;
                break;

            case 4:
                flags &= 0xfffffdff;
                accelX = 0;
                velX = 0;
                accelY = 0;
                velY = 0;
                break;

            case 5:
                if((flags & 0x400) != 0)
                    flags &= 0xfffffbff;
                else
                    flags |= 0x400;
                break;

            case 6:
                scriptFlags[7] = !scriptFlags[7];
                break;

            case 10:
                // Replaces all flags with 0x20 alone.
                flags = 32;
                if(kind == 35)
                {
                    setAnim(0);
                    if(owner != null)
                    {
                        switch(owner.kind)
                        {
                        case 73:
                            owner.setAnim(152);
                            break;

                        default:
                            break;
                        }
                    }
                }
                break;

            case 8:
                if(kind == 11)
                    if(params[19] == 0)
                        params[20] = 40;
                break;

            case 12:
                flags |= 0x40;
                break;

            case 11:
                flags |= 0x20;
                break;

            case 7:
                if(kind == 0)
                    if((GameEngine.player.subState & 0x100) != 0)
                    {
                        GameEngine.player.subState &= 0xfffffeff;
                        break;
                    } else
                    {
                        GameEngine.player.subState |= 0x100;
                        break;
                    }
                break;
            }
            break;

        case 4:
            GameEngine.pendingPlayerUpdate = true;
            break;

        case 5:
            // Unlike command 0, zero is stored too.
            delay = argument;
            break;
        }
    }

    // Builds up while the key is held and decays otherwise; true once the maximum is reached.
    public boolean updateCharge(int key, int limit)
    {
        if(GameEngine.isKeyPressed(key))
            charge += 8;
        else
            charge--;
        if(charge < 0)
            charge = 0;
        // Charge gains 8 per held frame but loses only 1 per idle frame, so a limit of 40 fills in
        // five frames and takes forty to drain.
        if(charge >= limit)
        {
            charge = limit;
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isBlockedAt(int col, int row)
    {
        int tile = getTileAt(col, row);
        // Out-of-map cells come back as 20 from getTileAt, so they count as blocked.
        return tile >= 12 || tile >= 5;
    }

    void setAnimByMode(int firstAnim, int secondAnim)
    {
        // params[0]==2 picks the first animation, any other value the second.
        if(params[0] == 2)
            setAnim(firstAnim);
        else
            setAnim(secondAnim);
    }

    public void spawnCompanion(int x, int y)
    {
        // Created once; later calls do nothing, and moveCompanion does nothing until this has run.
        if(attachment == null)
        {
            attachment = new Actor();
            attachment.sprite = GameEngine.loadSprite(84);
            attachment.kind = 14;
            attachment.setAnim(0);
            attachment.delay = 302;
            attachment.depth = 0;
            attachment.posX = x;
            attachment.posY = y;
            attachment.updateBounds();
            setTouchPoint(x, y);
        }
    }

    public void moveCompanion(int x, int y)
    {
        if(attachment != null)
        {
            attachment.posX = x;
            attachment.posY = y;
            // The touch point follows only while a special neighbour is present.
            if(isCompanionIdle())
                setTouchPoint(x, y);
            if(isPointerNearCompanion())
                attachment.setAnim(1);
            else
                attachment.setAnim(0);
        }
    }

    /**
     * col and row pick the cell; belowY/30 is the row just below the bottom edge, e.g. bottom 89
     * gives row 3 with neighbours 2 and 4.
     */
    public int getTileAt(int col, int row)
    {
        int belowY = bounds[3] + 1;
        int footRow = belowY / 30;
        int rowAbove = belowY / 30 - 1;
        int rowBelow = belowY / 30 + 1;
        // Cells past the left, right or bottom edge read as 20.
        if(col < 0 || col >= GameEngine.mapWidth || row >= GameEngine.mapHeight)
            return 20;
        if(GameEngine.player != null && kind == 0)
        {
            // For the player, when isOnPlatform holds, cells outside the three rows around its
            // feet read as empty.
            if(GameEngine.player.isOnPlatform() && row != footRow && row != rowAbove && row != rowBelow)
                return 0;
            if((GameEngine.player.state == 37 || GameEngine.player.state == 257) && GameEngine.getMapCell(col, row) == 20)
                return 0;
        }
        return GameEngine.getMapCell(col, row);
    }

/*
 * Implements a script-driven game object that runs one bytecode command at a time, spawns marker,
 * projectile and effect actors, and changes its own position, speed and animation when other
 * actors send it events. runCommand reads little-endian 16-bit operands and always returns
 * GameEngine.commandSize(code), or -1 after it has queued a jump. Most commands act only when callDepth
 * equals maxDepth. Commands 108 and 113 also run on earlier passes, polling input until the final
 * pass picks a success or fail jump. The static fields, including spriteSlots, backTarget,
 * frontTarget and tempActor, are shared by every actor, so commands and spawns that touch them
 * overwrite each other's values.
 */
// A game actor: runs script commands, spawns helper actors and reacts to events.

    /**
     * Operands follow pc as little-endian 16-bit pairs (low byte first) or single bytes. A (short)
     * cast makes a value signed (-32768..32767); without the cast it stays 0..65535. pc is a local
     * copy, so the returned step size comes only from GameEngine.commandSize(code), never from how many
     * bytes were read. Returning -1 tells the caller that a jump has already been queued through
     * queueAction and initPath.
     */
    public int runCommand(int code, byte[] bytecode, int pc, int callDepth, int maxDepth) {
        int newPc = GameEngine.commandSize(code);
        // Commands 108 and 113 get through this gate on every pass so they can poll input while
        // callDepth is below maxDepth; all other codes run only on the final pass.
        if ((callDepth == maxDepth) || (code == 108) || (code == 113)) {
            int actorId, x, y, result, value, angle, midX, midY, i, failTarget, successTarget, seedBase, seedValue;

            switch(code) {
                case 101:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    targetActorId = actorId;
                    break;

                case 102:
                    short key = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    short linkValue = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    // A non-zero second operand links the key to that value; zero fires the key as
                    // an event instead.
                    if (linkValue != 0) {
                        GameEngine.setLinkTarget(key, linkValue);
                    } else if (linkValue == 0) {
                        GameEngine.triggerEvent(key);
                    }
                    break;

                case 105:
                    // Operand layout is one byte for x, two bytes for y, then one byte for angle,
                    // six bytes in all.
                    x = bytecode[pc++] & 0xff;
                    y = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    angle = bytecode[pc++] & 0xff;

                    if (!scriptFlags[1]) {
                        this.lockMovement();
                        if (GameEngine.hitTest(x, y, angle)) {
                            GameEngine.sendCommand(21);
                        }
                    }
                    // scriptFlags[1] is read again here, after lockMovement and hitTest have run, so
                    // this branch sees its current value rather than the one tested above.
                    if (scriptFlags[1]) {
                        GameEngine.lastAction = GameEngine.currentAction;
                    }
                    break;
                case 104:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    GameEngine.resetGroup(actorId);
                    break;

                case 106:
                    result = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int destX = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int destY = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int changeSprite = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int posCode = bytecode[pc++] & 0xFF;

                    // An id of 0 or less (for example an operand of 0) makes the command act on
                    // this actor; a positive id looks the actor up, and a failed lookup skips the
                    // whole setup.
                    if (result <= 0) {
                        dialogActor = this;
                    } else {
                        dialogActor = GameEngine.findActor(result);
                    }

                    if (dialogActor != null) {
                        dialogActor.initDialog();
                        dialogActor.animParams[5] = destX;
                        dialogActor.animParams[6] = destY;
                        dialogActor.animParams[2] = -1;
                        dialogActor.animParams[3] = changeSprite;
                        // A position code above 1 is shifted down by 2 and flagged in
                        // animParams[9]: code 3 stores 1 with flag 1, while code 1 stores 1 with
                        // no flag.
                        dialogActor.animParams[8] = posCode > 1 ? posCode - 2 : posCode;
                        // animParams[7] marks that another actor was chosen by id, not this one.
                        if (result > 0) {
                            dialogActor.animParams[7] = 1;
                        }
                        if (posCode > 1) {
                            dialogActor.animParams[9] = 1;
                        }
                    }
                    break;
                case 107:
                    actionState[0] = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    if (spriteSlots[0] != null) {
                        spriteSlots[0] = null;
                    }
                    // Finds the index of the highest set bit: for a mask of 32 the loop shifts 32,
                    // 16, 8, 4, 2 and stops at 1, leaving value 5. A mask of 0 or 1 gives 0.
                    value = 0;
                    while ((actionState[0] >> value) > 1) {
                        value++;
                    }
                    // Five single-bit masks get an extra bit added, for example 32 becomes
                    // 0x10020, so isKeyPressed is later asked about both bits. actionState[2] still
                    // holds the index worked out from the first mask.
                    if (actionState[0] == 32) {
                        actionState[0] = 0x10020;
                    } else if (actionState[0] == 4) {
                        actionState[0] = 0x4004;
                    } else if (actionState[0] == 16) {
                        actionState[0] = 0x1010;
                    } else if (actionState[0] == 64) {
                        actionState[0] = 0x2040;
                    } else if (actionState[0] == 256) {
                        actionState[0] = 0x8100;
                    }
                    actionState[2] = value;
                    spriteSlots[0] = new BodyPart();
                    // The prompt shows at the middle of the screen, where the touch box is centred.
                    spriteSlots[0].x = 400;
                    spriteSlots[0].y = 240;
                    // Normal mode shows one shared prompt animation at frame 0; hard mode picks a
                    // frame by the bit index, so frameOffsets must have an entry for it.
                    if (!GameEngine.isKeypadMode()) {
                        spriteSlots[0].setSprite(GameEngine.anims[84]);
                        spriteSlots[0].setAnimation(0, -1);
                    } else {
                        spriteSlots[0].setSprite(GameEngine.anims[9]);
                        spriteSlots[0].setAnimation(frameOffsets[value], -1);
                    }
                    // Resets the outcome to pending, so command 108 can record exactly one success
                    // or failure.
                    actionState[1] = 0;
                    break;
                case 108:
                    successTarget = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    failTarget = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    // The polling phase runs only before the final pass; on the final pass it is
                    // skipped and only the jump decision below runs.
                    if (callDepth < maxDepth) {
                        // update state
                        if (!GameEngine.isKeypadMode() && (spriteSlots[0].animId != -1) && GameEngine.isPointerIn(spriteSlots[0].x - 52, spriteSlots[0].y - 52, 105, 105)) {
                            spriteSlots[0].setAnimation(1, 1);
                        }
                        // Success needs the mask input, or in normal mode a touch in the 105x105
                        // box centred on the prompt sprite (sprite position minus 52). The
                        // actionState[1] == 0 check makes only the first decision count.
                        if (GameEngine.isKeyPressed(actionState[0]) || (!GameEngine.isKeypadMode() ? GameEngine.isTappedIn(spriteSlots[0].x - 52, spriteSlots[0].y - 52, 105, 105) : false)) {
                            if (actionState[1] == 0) {
                                actionState[1] = 1;
                                if (!GameEngine.isKeypadMode()) {
                                    spriteSlots[0].setAnimation(-1, 1);
                                } else {
                                    spriteSlots[0].setAnimation(frameOffsets[actionState[2]] + 1, 1);
                                }
                                this.resetTurnState();
                                GameEngine.commitTurn();
                            }
                        } else if (((GameEngine.isKeypadMode() ? GameEngine.isKeyPressed(0x3fc) : false) || (!GameEngine.isKeypadMode() ? GameEngine.isTapped() : false)) && (actionState[1] == 0)) {
                            actionState[1] = 2;
                            if (!GameEngine.isKeypadMode()) {
                                spriteSlots[0].setAnimation(-1,1);
                            } else {
                                spriteSlots[0].setAnimation(frameOffsets[actionState[2]] + 2, 1);
                            }
                            this.resetTurnState();
                            GameEngine.commitTurn();
                        }
                    }
                    // On the final pass any outcome other than success, including one still
                    // pending, takes the fail jump. If the chosen jump target is 0, no jump is
                    // queued and the normal step size is returned.
                    if (callDepth == maxDepth) {
                        this.resetTurnState();
                        GameEngine.commitTurn();
                        if ((actionState[1] == 1) && (successTarget > 0)) {
                            queueAction(GameEngine.resolveId(successTarget));
                            initPath(GameEngine.resolveId(successTarget));

                            return -1;
                        }
                        if ((actionState[1] != 1) && (failTarget > 0)) {
                            queueAction(GameEngine.resolveId(failTarget));
                            initPath(GameEngine.resolveId(failTarget));
                            return -1;
                        }
                    }
                    break;
                case 103:
                    actorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    break;
                case 109:
                    int scaledX1 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledY1 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledX2 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    int scaledY2 = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);

                    if (this.pathBounds == null) {
                        this.pathBounds = new int[5];
                    }
                    // Each coordinate is scaled by 3/2 with integer division, so 100 becomes 150
                    // and 101 becomes 151.
                    this.pathBounds[0] = (1 * scaledX1 * 3) / 2;
                    this.pathBounds[1] = (1 * scaledY1 * 3) / 2;
                    this.pathBounds[2] = (1 * scaledX2 * 3) / 2;
                    this.pathBounds[3] = (1 * scaledY2 * 3) / 2;
                    midX = this.pathBounds[2] - this.pathBounds[0];
                    midY = this.pathBounds[3] - this.pathBounds[1];
                    // A zero horizontal span is forced to 1 before the angle is worked out, so a
                    // vertical segment still gets a defined angle.
                    if (midX == 0) {
                        midX = 1;
                    }
                    this.pathBounds[4] = MathUtil.atan2(-midX, midY);
                    if (callDepth == maxDepth) {
                        this.scriptFlags[9] = true;
                    } else if (callDepth > maxDepth) {
                        this.scriptFlags[9] = false;
                        backTarget = null;
                        frontTarget = null;
                    }
                    break;
                case 110:
                    int targetBackPositionActorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    int targetFrontPositionActorId = ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));

                    backTarget = GameEngine.findActor(targetBackPositionActorId);
                    frontTarget = GameEngine.findActor(targetFrontPositionActorId);

                    if (callDepth == maxDepth) {
                        this.scriptFlags[9] = true;
                    } else if (callDepth > maxDepth) {
                        this.scriptFlags[9] = false;
                        backTarget = null;
                        frontTarget = null;
                    }
                    break;
                case 111:
                    // Operands are read only when an overlay exists; otherwise they are skipped,
                    // which works because the step size does not depend on pc.
                    if (GameEngine.hasOverlay) {
                        int animId = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int srcX = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int srcY = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        int facingLeftVal = (bytecode[pc++] & 0xFF);
                        int delay = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);

                        // Spawns a kind-8 marker with animation resource 0x45 at the source
                        // position; a facing byte above 0 means it faces left.
                        Actor markerState = spawnActor(8, 0x45, animId, facingLeftVal > 0, srcX, srcY, delay);
                        markerState.flags |= 0x200;
                    }
                    break;
                case 112:
                    int[] spawnTypeIds = new int[3];
                    spawnTypeIds[0] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    spawnTypeIds[1] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    spawnTypeIds[2] = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    // Reuses the existing array when it has at least five slots, so old values can
                    // stay in ids beyond the new count.
                    if ((this.keySequence == null)
                            || ((this.keySequence != null)
                            && (this.keySequence.length < 5))) {
                        this.keySequence = null;
                        this.keySequence = new int[5];
                    }
                    actorId = 0;
                    // Keeps only ids from 0 to 9 and packs them to the front: operands 3, 12 and 5
                    // store the ids 3 and 5 with a count of 2.
                    for (i = 0; i < 3; i++) {
                        if ((spawnTypeIds[i] < 0) || (spawnTypeIds[i] >= 10)) {
                            continue;
                        }
                        this.keySequence[actorId + 1] = spawnTypeIds[i];
                        actorId++;
                    }
                    this.keySequence[0] = actorId;
                    // One prompt sprite is made or reused per kept id, in slots 0 up to count
                    // minus one; in hard mode each shows the frame for its own id.
                    for (i = 0; i < this.keySequence[0]; i++) {
                        if (spriteSlots[i] == null) {
                            spriteSlots[i] = new BodyPart();
                        }
                        // The prompts stand in a row across the middle of the screen, 120 apart.
                        spriteSlots[i].x = 400 + i * 120 - (this.keySequence[0] - 1) * 60;
                        spriteSlots[i].y = 240;
                        if (!GameEngine.isKeypadMode()) {
                            spriteSlots[i].setSprite(GameEngine.anims[84]);
                            spriteSlots[i].setAnimation(0, -1);
                        } else {
                            spriteSlots[i].setSprite(GameEngine.anims[9]);
                            spriteSlots[i].setAnimation(frameOffsets[this.keySequence[i + 1]], - 1);
                        }
                    }
                    // Starts the sequence at its first id and clears the outcome used by command
                    // 108.
                    this.keySequence[4] = 0;
                    actionState[1] = 0;
                    break;
                case 113:
                    // Polls only while the sequence is still running: a position of -1 (failed) or
                    // equal to the count (finished) stops polling. This needs keySequence from
                    // command 112, because the final pass sets it back to null.
                    if ((callDepth < maxDepth) && (this.keySequence[4] > -1) && (this.keySequence[4] < this.keySequence[0])) {
                        // The expected input is the bit for the current id; for ids 3 then 5 the
                        // inputs are masks 8 and then 32, in that order.
                        value = (1 << this.keySequence[(this.keySequence[4] + 1)]);
                        failTarget = this.keySequence[4];
                        boolean promptTouched = !GameEngine.isKeypadMode() && (spriteSlots[failTarget].animId != -1)
                                && GameEngine.isPointerIn(
                                spriteSlots[failTarget].x - 52,
                                spriteSlots[failTarget].y - 52, 105, 105);
                        if (promptTouched) {
                            spriteSlots[failTarget].setAnimation(1, 1);
                        }
                        boolean correctInput = GameEngine.isKeyPressed(value)
                                || (!GameEngine.isKeypadMode() ? GameEngine.isTappedIn(spriteSlots[failTarget].x - 52, spriteSlots[failTarget].y - 52, 105, 105) : false);
                        if (correctInput) {
                            if (spriteSlots[failTarget] != null) {
                                if (!GameEngine.isKeypadMode()) {
                                    spriteSlots[failTarget].setAnimation(-1,1);
                                } else {
                                    spriteSlots[failTarget].setAnimation(frameOffsets[this.keySequence[(failTarget + 1)]] + 1, 1);
                                }
                            }
                            // Each correct input moves to the next id; the turn is committed once
                            // the position reaches the count.
                            this.keySequence[4]++;
                            if (this.keySequence[4] == this.keySequence[0]) {
                                this.resetTurnState();
                                GameEngine.commitTurn();
                            }
                        } else {
                            // A fail input anywhere in the sequence marks every prompt as failed
                            // and sets the position to -1, which ends polling and makes the final
                            // pass take the fail jump.
                            boolean failInput = ((GameEngine.isKeypadMode() ? GameEngine.isKeyPressed(0x03FC) : false) || (!GameEngine.isKeypadMode() ? GameEngine.isTapped() : false));
                            if (failInput) {
                                for (i = 0; i < this.keySequence[0]; i++) {
                                    if (spriteSlots[i] != null) {
                                        if (!GameEngine.isKeypadMode()) {
                                            spriteSlots[i].setAnimation(-1,1);
                                        } else {
                                            spriteSlots[i].setAnimation(frameOffsets[this.keySequence[(i + 1)]] + 2, -1);
                                        }
                                    }
                                }
                                this.keySequence[4] = -1;
                                this.resetTurnState();
                                GameEngine.commitTurn();
                            }
                        }
                    }
                    if (callDepth == maxDepth) {
                        this.resetTurnState();
                        GameEngine.commitTurn();

                        // Jump targets are read only on the final pass, from the first two operands
                        // (pc is not moved past any ids).
                        successTarget = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        failTarget = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                        // The whole sequence counts as success only when the position equals the
                        // count; a partial run or -1 takes the fail jump. keySequence is always
                        // cleared here, even when no jump is queued.
                        if ((this.keySequence[4] == this.keySequence[0]) && (successTarget > 0)) {
                            queueAction(GameEngine.resolveId(successTarget));
                            initPath(GameEngine.resolveId(successTarget));
                            this.keySequence = null;
                            return -1;
                        } else if ((this.keySequence[4] < this.keySequence[0]) && (failTarget > 0)) {
                            queueAction(GameEngine.resolveId(failTarget));
                            initPath(GameEngine.resolveId(failTarget));
                            this.keySequence = null;
                            return -1;
                        }
                        this.keySequence = null;
                    }
                    break;
                case 114:
                    seedBase = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    seedValue = (bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8);
                    // Stores a seed mixed from GameEngine.seedBase plus 1 and the operand, along with a
                    // pending value, both read elsewhere from GameEngine's static fields.
                    GameEngine.pendingSeed = GameEngine.mix(GameEngine.seedBase + 1, seedBase);
                    GameEngine.pendingValue = seedValue;
                    break;
                case 100:
                    actorId = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    int state = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    value = (short) ((bytecode[pc++] & 0xFF) | ((bytecode[pc++] & 0xFF) << 8));
                    Actor target;
                    // An id of 0 targets this actor; any other signed id is looked up, and nothing
                    // happens if the lookup fails.
                    if (actorId == 0) {
                        target = this;
                    } else {
                        target = GameEngine.findActor(actorId);
                    }
                    if (target != null) {
                        target.applyCommand(state, value);
                    }
                    break;
            }
        }
        return newPc;
    }

    /**
     * Turns a requested state into one allowed in the current global mode, the boss phase
     * (bossPhase: phase 5 has only part 3 left, phase 2 only part 0). Traces: in mode 5 every
     * request except 1 ends as 3; in mode 2 a request of 3 becomes 0; in any other mode 3 becomes
     * 2. A request of 0 with bit 0x2 of flags2 set first becomes 3 in mode 5, and 2 otherwise.
     */
    public short mapState(short nextState) {
        if (nextState == 0) {
            if ((flags2 & 0x2) != 0) {
                nextState = (short) ((bossPhase == 5) ? 0x3 : 0x2);
            }
        }
        if (nextState == 3) {
            if (bossPhase != 5) {
                nextState = (short) ((bossPhase == 2) ? 0x0 : 0x2);
            }
        }
        // The empty branch keeps the value; only the case where mode is 5 and the state is not 1
        // turns it into 3.
        if ((nextState == 1) || (bossPhase != 5)) {
        } else {
            nextState = 0x3;
        }
        return nextState;
    }

    /**
     * Builds an unnumbered (uid -1), depth-0 actor with flag 0x200 set, loads the animation
     * resource spriteId before setAnim(anim) so the animation change has a sprite to use, then
     * registers it with GameEngine.
     */
    public Actor spawnActor(int kind, int spriteId, int anim, boolean faceLeft, int x, int y, int delay) {
        Actor actor = new Actor();
        actor.uid = -1;
        actor.depth = 0;
        actor.kind = kind;
        actor.sprite = GameEngine.loadSprite(spriteId);
        actor.delay = delay;
        actor.posX = x;
        actor.posY = y;
        actor.facingLeft = faceLeft;
        actor.flags |= 0x200;
        actor.setAnim(anim);
        GameEngine.addActor(actor);
        return actor;
    }

    /**
     * Depends on createSprite leaving the new actor in tempActor. It copies this actor's bounds,
     * so bounds must be non-null and at most four long. params holds angle, speed, x and y in that
     * order.
     */
    public void spawnProjectile(int actionId, int angle, int speed, int x, int y, int xOff, int yOff) {
        createSprite(5, 1, 8, 300);
        tempActor.bounds = new int[4];
        tempActor.hitBox = new int[4];
        tempActor.frameBox = new int[4];
        System.arraycopy(this.bounds, 0, tempActor.bounds, 0, this.bounds.length);
        tempActor.activationDepth = 0;
        tempActor.angleIndex = 0;
        tempActor.capacity = 1;
        tempActor.angle = actionId;
        tempActor.baseValue = 0;
        tempActor.barHeight = 0;
        tempActor.flags |= 0x80;
        tempActor.params = new int[4];
        tempActor.params[0] = angle;
        tempActor.params[1] = speed;
        tempActor.params[2] = x;
        tempActor.params[3] = y;
        // actionId is stored as the actor's angle and also used as an action id: if it is not -1
        // and the speed is below 16, that action is queued at once.
        if ((tempActor.angle != -1) && (tempActor.params[1] < 16)) {
            tempActor.queueAction(GameEngine.resolveId(tempActor.angle));
            tempActor.flags |= 0x200;
        }
        GameEngine.addActor(tempActor);
    }

    /**
     * Kinds 74 and 61 get extra setup. x,y and endX,endY are two world points that are
     * changed to screen points by subtracting the camera offset. Any other kind is only created
     * and registered.
     */
    public void spawnEffect(int x, int y, int endX, int endY, int kind, int spriteId, int anim, int delay) {
        createSprite(kind, spriteId, anim, delay);
        if (kind == 74) {
            tempActor.params = null;
            tempActor.params = new int[8];
            // Speeds are random whole steps from -6 to 6 shifted left by 8 into fixed point, so 3
            // becomes 768.
            tempActor.velX = MathUtil.randomRange(-6, 6) << 8;
            tempActor.velY = MathUtil.randomRange(-6, 6) << 8;
            tempActor.params[0] = x - GameEngine.cameraX;
            tempActor.params[1] = y - GameEngine.cameraY;
            tempActor.params[2] = endX - GameEngine.cameraX;
            tempActor.params[3] = endY - GameEngine.cameraY;
            // Shift binds looser than addition, so this is the midpoint of the two screen x
            // values: 100 and 300 give 200. The target x then gets a random offset of up to 120
            // either way.
            int midX = tempActor.params[0] + tempActor.params[2] >> 1;
            int midY = tempActor.params[1];
            tempActor.params[4] = midX + MathUtil.randomRange(-120, 120);
            tempActor.params[5] = midY;
            tempActor.params[6] = 0;
            tempActor.params[7] = MathUtil.randomRange(10, 16);
            // 528 is 0x210; assigning it replaces every flag set before, instead of adding to
            // them.
            tempActor.flags = 528;
        } else if (kind == 61) {
            tempActor.params = null;
            tempActor.params = new int[10];
            tempActor.params[0] = x - GameEngine.cameraX;
            tempActor.params[1] = y - GameEngine.cameraY;
            tempActor.params[2] = endX - GameEngine.cameraX;
            tempActor.params[3] = endY - GameEngine.cameraY;
            // Keeps the second point in world units next to its screen copy, and aims the target
            // 150 pixels above the first point.
            tempActor.params[8] = endX;
            tempActor.params[9] = endY;
            tempActor.params[4] = tempActor.params[0] + tempActor.params[2] >> 1;
            tempActor.params[5] = tempActor.params[1] - 150;
            tempActor.params[6] = 0;
            tempActor.params[7] = 16;
            tempActor.flags = 528;
            // Unlike kind 74, this kind also gets a world position before initTrail runs.
            tempActor.posX = x;
            tempActor.posY = y;
            tempActor.initTrail(true, 0);
        }
        GameEngine.addActor(tempActor);
    }

    public void handleEvent(int type, int subType, int flag, Actor sender) {
        // A type-4 event is turned into type 18, with horizontal speed cleared, while the player
        // is in an airborne action with no cooldown and is not frozen.
        if ((type == 4)
                && (Player.isAirborneAction(GameEngine.player.state))
                && (Player.cooldown == 0) && (!Player.frozen)) {
            type = 18;
            velX = 0;
        }
        switch (type) {
            case 4:
                GameEngine.markerActor.flags |= 0x80;
                // Player states 284, 285 and 50 skip this handling completely, including the focus
                // flag's effects and event 18.
                if ((GameEngine.player.state != 284) && (GameEngine.player.state != 285) && (GameEngine.player.state != 50)) {
                    if ((sender.kind == 61) && (Player.tryTakeHit(sender))) {
                        this.hitBy(sender);
                    }
                    if ((this.state != 9) && (Player.tryTakeHitFromGrabTarget()) && (sender.kind != 17) && (sender.kind != 50) && (sender.kind != 61)) {
                        this.hitBy(sender);
                    }
                    GameEngine.triggerEvent(18);
                }
                break;
            case 6:
                setAnim(subType);
                // Every branch zeroes speed through the chained assignments; subType 49 then sets
                // a horizontal speed that covers the gap to x = flag in ten steps: flag 300 from
                // posX 200 gives 10 << 8 = 2560.
                if (subType == 49) {
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                    velX = (flag - this.posX) / 10 << 8;
                    GameEngine.notifyEvent(0, uid);
                    GameEngine.setPhase(3);
                    GameEngine.triggerEvent(20);
                } else if (subType == 283) {
                    // Places this actor 15 pixels from the sender: ahead of it when facing left,
                    // behind it otherwise.
                    this.posX = sender.posX + (this.facingLeft ? 15 : -15);
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                    GameEngine.notifyEvent(0, uid);
                    GameEngine.setPhase(3);
                    GameEngine.triggerEvent(20);
                } else {
                    this.posX = flag;
                    if (GameEngine.hasOverlay) {
                        sender.spawnActor(8, 0x45, 1, this.facingLeft, sender.posX, posY, 300);
                    }
                    // For subType 90 the vertical position is kept, and event 0 is queued only for
                    // a kind-47 sender; other subtypes take the sender's y.
                    if (subType == 90) {
                        if (sender.kind == 47) {
                            GameEngine.notifyEvent(0, uid);
                        }
                        GameEngine.setPhase(3);
                    } else {
                        posY = sender.posY;
                    }
                    accelY = 0;
                    velY = accelY;
                    velX = velY;
                }
                break;
            case 8:
            case 24:
                setAnim(subType);
                accelY = 0;
                velY = accelY;
                velX = velY;
                // Snaps to the first corner of the sender's bounds, which must be non-null.
                this.posX = sender.bounds[0];
                posY = sender.bounds[1];
                break;
            case 11:
                // A sender whose params[0] is 0 picks animation 24, any other value picks 22.
                if (sender.params[0] == 0) {
                    this.setAnim(24);
                } else {
                    this.setAnim(22);
                }
                posY = sender.bounds[1];
                this.posX = sender.posX;
                velY = sender.params[1];
                // A state-11 sender flips this actor against its facing; otherwise the sign of the
                // sender's params[0] picks the facing, and 0 keeps the current facing.
                if (sender.state == 11) {
                    this.facingLeft = !sender.facingLeft;
                } else if (sender.params[0] > 0) {
                    this.facingLeft = false;
                } else if (sender.params[0] < 0) {
                    this.facingLeft = true;
                }
                velX = sender.params[0];
                break;
            case 18:
                Player.tryTakeHitFromGrabTarget();
                this.setAnim(43);
                break;
            case 19:
                velY = accelY = 0;
                delay = 99;
                break;
            case 32:
                // Any subState above 1 ends handling here; when bit 0x10 is also set, params[0] is
                // set to 3000, so params must exist. States 0 and 1 fall through to the range
                // check.
                if (this.subState > 1) {
                    if ((this.subState & 0x10) != 0) {
                        this.params[0] = 3000;
                    }
                    return;
                }
                // A sender closer than 150 pixels on either side resets subState to 0.
                int distance = this.posX - sender.posX;
                if ((distance > -150) && (distance < 150)) {
                    this.subState = 0;
                }
                break;
            case 21:
                // Takes damage from the fall height in integer steps: a drop of 300 gives 300/30 =
                // 10, then 10*21/4 = 52, and the stat is clamped at 0.
                Player.playerStats[1] -= (posY - Player.lastY) / 30 * 21 / 4;
                if (Player.playerStats[1] < 0) {
                    Player.playerStats[1] = 0;
                }
                break;
            case 34:
                accelY = 0;
                velY = accelY;
                velX = velY;
                // Shift binds looser than addition, so the spawn y is the vertical midpoint of
                // bounds plus 30.
                int spawnY = (this.bounds[1] + this.bounds[3] >> 1) + 30;
                sender.spawnActor(8, 5, 14, this.facingLeft, this.posX, spawnY, 300);
                GameEngine.triggerEvent(11);
                break;
            case 29:
                this.facingLeft = !sender.facingLeft;
                this.setAnim(10);
                // 1536 is 6 << 8 in the same fixed-point units; the actor moves in the direction
                // it now faces, away from the sender's facing.
                velX = this.facingLeft ? 1536 : -1536;
                break;
            case 20:
            case 28:
                Player.bridgeObject = null;
                this.setAnim(43);
                break;
            case 41:
                // sender.attachedObject must be non-null after ensureChild, because its vertical
                // speed is set right after the call.
                sender.ensureChild(8, this.posX, posY - 127);
                sender.attachedObject.velY = GameEngine.gravity;
                posY = sender.posY;
                if (this.isInterruptible()) {
                    this.setAnim(3);
                }
                timer = 20;
                break;
            case 39:
                if (subType == 0) {
                    // This branch sets the speed on sender.attachment instead of attachedObject,
                    // so that field must be non-null after ensureChild.
                    sender.ensureChild(8, this.posX, posY - 127);
                    sender.attachment.velY = GameEngine.gravity;
                    if (this.isInterruptible()) {
                        this.setAnim(3);
                    }
                    timer = 20;
                } else {
                    sender.releaseAttachment();
                    if (this.isInterruptible()) {
                        this.setAnim(3);
                    }
                }
                break;
            case 38:
                // Needs the grab target's hit on the player to land and this actor not in state 3, 6
                // or 7; the animation changes only when isInterruptible allows it, but the push and
                // health reset always happen.
                if ((this.state != 3) && (Player.tryTakeHitFromGrabTarget())) {
                    if ((this.state != 6) && (this.state != 7)) {
                        Player.bridgeObject = sender;
                        health = 3;
                        if (this.isInterruptible()) {
                            this.setAnim(3);
                        }
                        // Faces left when the sender is to its left; a positive speed of 768 then
                        // moves it right, away from the sender, and the other way round.
                        this.facingLeft = sender.posX < this.posX;
                        velX = this.facingLeft ? 768 : -768;
                    }
                }
                break;
            case 40:
                // Unlike event 38, isInterruptible is part of the gate here, so a failed check leaves
                // health, speed and bridgeObject unchanged.
                if ((this.state != 3) && (Player.tryTakeHitFromGrabTarget()) && (this.isInterruptible())) {
                    int throwForce = 768;
                    Player.bridgeObject = sender;
                    health = 3;
                    setAnim(3);
                    this.facingLeft = sender.posX < this.posX;
                    velX = this.facingLeft ? throwForce : -throwForce;
                }
                break;
            case 26:
                this.facingLeft = sender.facingLeft;
                // Launches in the sender's facing direction at ±4096 and -4096 upward, with 2304
                // of vertical acceleration, before snapToBounds(43, 32).
                velX = this.facingLeft ? 4096 : -4096;
                velY = -4096;
                accelY = 2304;
                this.snapToBounds(43, 32);
                break;
            case 9:
            case 25:
                // Acts only when this actor's state equals subType. The speed is set to the gap to
                // the sender's bounds corner times 256 before the jump there: corner x 110 from
                // posX 100 gives 2560.
                if (this.state == subType) {
                    velX = sender.bounds[0] - this.posX << 8;
                    velY = sender.bounds[1] - posY << 8;
                    this.posX = sender.bounds[0];
                    posY = sender.bounds[1];
                    accelY = 2304;
                    this.snapToBounds(43, 32);
                }
                break;
            case 30:
                this.setAnim(subType);
                // Keeps the direction of the current horizontal speed at a size of 2688; a speed
                // of 0 becomes -2688.
                velX = (velX > 0) ? 2688 : -2688;
        }
    }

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

    // Returns true once either key has been pressed often enough in a short time.
    public boolean checkKeyRepeat(int firstKey, int secondKey, boolean unused) {
        // A timer at or below zero restarts from -1, so the first scoring press brings it to 7
        // rather than 8.
        if (timer <= 0) {
            timer = -1;
        }
        // A key scores only when it differs from lastKey, so the two keys must alternate;
        // repeating one key or pressing neither lets the timer decay by 1 per call.
        if (lastKey != firstKey && GameEngine.isKeyDown(firstKey)) {
            lastKey = firstKey;
            timer += 8;
        } else if (lastKey == secondKey || !GameEngine.isKeyDown(secondKey)) {
            timer--;
        } else {
            lastKey = secondKey;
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
    public boolean overlapsRect(Actor actor, int left, int top, int right, int bottom) {
        int pointX = actor.posX;
        int pointY = (actor.bounds[1] + actor.bounds[3]) >> 1;
        boolean mirrored = facingLeft;
        int x = posX;
        int y = posY;
        if (!mirrored) {
            scratchRect[0] = x + left;
            scratchRect[1] = top + y;
            scratchRect[2] = x + right;
            scratchRect[3] = y + bottom;
        } else {
            // Mirroring swaps and negates the x offsets: with posX 100, left=10 and right=30, facing
            // right spans 110..130, while facing left spans 70..90.
            scratchRect[0] = x + (-right);
            scratchRect[1] = y + top;
            scratchRect[2] = x + (-left);
            scratchRect[3] = y + bottom;
        }
        return containsPoint(pointX, pointY, scratchRect);
    }

    public void setAnim(int anim) {
        // For the lead actor in gameMode 3, a request for animation 0 becomes 36 before the range
        // check.
        if (GameEngine.leadActor == this && anim == 0 && gameMode == 3) {
            anim = 36;
        }
        // Out-of-range requests are logged and ignored, leaving state unchanged; with no sprite
        // only negative values are rejected.
        if (anim < 0 || (sprite != null && anim >= sprite.getCount())) {
            MathUtil.log(new StringBuffer("ERROR: Anim out of range ! at UID:").append(uid).append(",AType:").append(kind).append(",").append(anim).toString());
            return;
        }
        if (kind == 29 && anim == 27) {
            spawnHitEffect(15, posX, posY, delay - 1);
        }
        if (kind == 43 && anim == 11) {
            accelX = 0;
            velX = 0;
            accelY = 0;
            velY = 0;
        }
        if (kind == 0) {
            if (anim == 50) {
                Player.setHealth(0);
            }
            if (anim == 43 || anim == 148 || anim == 0) {
                Player.lastY = posY;
            }
            // Moving from state 61 to 43 shifts posY down by the current bounds height, using the
            // rectangle of the old animation, so this must run before updateBounds recomputes it.
            if (anim == 43 && state == 61) {
                posY += bounds[3] - bounds[1];
            }
        }
        // Requesting the current animation again does nothing here, so its frame position is not
        // restarted.
        if (anim != state) {
            if (state != 35) {
                prevState = state;
            }
            state = anim;
            phase = 0;
            frameTick = 0;
            cellWidth = 0;
            // Clears bit 64, which advanceFrame sets to hold an animation on its frame; without
            // this the new animation would stay frozen.
            flags &= -65;
            resetTickCounter();
        }
    }

    /**
     * Creates at most one shared effect object: while GameEngine.effect is non-null, calls do
     * nothing. The effect, kind 34, follows the player (followPlayer) and is the helper the
     * finishers on kinds 11, 47 and 50 restart with animation 55 (tryAttackPlayer).
     */
    public void spawnEffect(int delay) {
        if (GameEngine.effect == null) {
            GameEngine.effect = new Actor();
            GameEngine.effect.uid = -1;
            GameEngine.effect.depth = 0;
            GameEngine.effect.kind = 34;
            GameEngine.effect.sprite = GameEngine.loadSprite(53);
            GameEngine.effect.setAnim(0);
            GameEngine.effect.delay = delay;
            GameEngine.effect.posX = posX;
            GameEngine.effect.posY = posY;
            GameEngine.effect.facingLeft = false;
            // Runs after the position is set so the effect's rectangles are computed in world
            // coordinates before it is added.
            GameEngine.effect.updateBounds();
            GameEngine.effect.flags |= 16;
            GameEngine.effect.flags |= 512;
            GameEngine.addActor(GameEngine.effect);
            GameEngine.helper = GameEngine.effect;
        }
    }

    public void setLockLevel(int level) {
        if (lockLevel >= 0) {
            lockLevel = (byte) level;
        }
    }

    /**
     * Spawns one projectile with animation pattern+16 at this actor's x and bottom edge; pattern
     * from 0 to 3 picks its velocity, and other values leave whatever velocity createSprite gave it.
     */
    public void fireDirection(int pattern) {
        createSprite(24, 51, pattern + 16, delay + 1);
        tempActor.facingLeft = false;
        tempActor.posX = posX;
        tempActor.posY = bounds[3];
        switch (pattern) {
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
                int dx = tempActor.homeX - tempActor.posX;
                int dy = tempActor.distance - tempActor.posY;
                // Stops a division by zero when the target is level with the launch point.
                if (dy == 0) {
                    dy = 1;
                }
                // Horizontal speed is scaled by the horizontal-to-vertical distance ratio; for
                // example dx=100, dy=200 and slowFactor 0 give 100*1280/200 = 640.
                int speedX = (Math.abs(dx) * (1280 - GameEngine.slowFactor)) / Math.abs(dy);
                if (dx < 0) {
                    tempActor.velX = -speedX;
                } else {
                    tempActor.velX = speedX;
                }
                finished = true;
                break;
        }
        tempActor.updateBounds();
        tempActor.flags |= 16;
        // Owner links the projectile back to this actor; the projectile is added only after
        // updateBounds so it enters with valid rectangles.
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        GameEngine.playSound(27);
    }

    /**
     * Like fireDirection but with animations pattern+41, the side shots starting from the left or
     * right bounds edge, and a second projectile with animation 44 fired alongside.
     */
    public void fireSpread(int pattern) {
        createSprite(24, 51, pattern + 41, delay + 1);
        tempActor.facingLeft = false;
        tempActor.posX = posX;
        tempActor.posY = bounds[3];
        switch (pattern) {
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
                int dx = tempActor.homeX - tempActor.posX;
                int dy = tempActor.distance - tempActor.posY;
                if (dy == 0) {
                    dy = 1;
                }
                int speedX = (Math.abs(dx) * (1280 - GameEngine.slowFactor)) / Math.abs(dy);
                if (dx < 0) {
                    tempActor.velX = -speedX;
                } else {
                    tempActor.velX = speedX;
                }
                finished = true;
                break;
        }
        // Set on every call whatever the case, so this method always marks the actor finished.
        finished = true;
        tempActor.updateBounds();
        tempActor.flags |= 16;
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        // The first projectile's x is saved here because the next createSprite replaces tempActor.
        int firstX = tempActor.posX;
        // The second projectile starts at the same point as the first and keeps the velocity
        // createSprite gives it.
        createSprite(24, 51, 44, delay + 1);
        tempActor.posX = firstX;
        tempActor.posY = bounds[3];
        tempActor.flags |= 16;
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        GameEngine.playSound(12);
    }

    /**
     * Queues the scripted action actionId only while firstSlot is -1; resetScript runs only for
     * non-negative ids, so a negative actionId is recorded but not started.
     */
    public void queueAction(int actionId) {
        if (firstSlot == -1) {
            initFlags();
            attachedId = actionId;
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
    public void bounceInside(Actor actor, int pushFlags, int[] rect) {
        // Bit 4096 of pushFlags enables the push; the branches then try, in order, landing on top,
        // hitting from below, the left side and the right side.
        if ((pushFlags & 4096) != 0 && rectsOverlap(actor.bounds, rect)) {
            if ((actor.velY <= 0 && velY >= 0) || actor.bounds[1] >= rect[1] || actor.bounds[3] >= rect[3] || actor.posX <= rect[0] || actor.posX >= rect[2]) {
                if ((actor.velY >= 0 && velY <= 0) || actor.bounds[3] <= rect[3] || actor.bounds[1] <= rect[1] || actor.posX <= rect[0] || actor.posX >= rect[2]) {
                    if ((actor.velX <= 0 && velX >= 0 && kind != 27) || actor.bounds[2] >= rect[2]) {
                        if ((actor.velX >= 0 && velX <= 0 && kind != 27) || actor.bounds[0] <= rect[0]) {
                            return;
                        }
                        if (actor.velX < 0) {
                            actor.accelX = 0;
                            actor.velX = 0;
                        }
                        // Example: rectangle right edge 200, actor posX 150 with left edge 140
                        // gives posX 200+10+5 = 215, so the left edge sits 5 past the rectangle.
                        actor.posX = (rect[2] + (actor.posX - actor.bounds[0])) + 5;
                        return;
                    }
                    if (actor.velX > 0) {
                        actor.accelX = 0;
                        actor.velX = 0;
                    }
                    actor.posX = (rect[0] - (actor.bounds[2] - actor.posX)) - 5;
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
                actor.posY = (rect[3] + (actor.posY - actor.bounds[1])) + 5;
                return;
            }
            if (actor.velY > 0) {
                actor.accelY = 0;
                actor.velY = 0;
            }
            // Unlike the other branches, this sets posY directly without the anchor-to-edge
            // offset, placing it 5 above the rectangle top.
            actor.posY = rect[1] - 5;
        }
    }

    /**
     * Allocates five trail parts on the first call only, all sharing this sprite and current
     * animation; the first starts at the actor and the rest are parked at (-400, -240).
     */
    public void initTrail(boolean playing, int trailLayer) {
        if (bodyParts == null && sprite != null) {
            bodyParts = new BodyPart[5];
            bodyParts[0] = new BodyPart(sprite, posX, posY);
            bodyParts[0].setAnimation(state, -1);
            for (int i2 = 1; i2 < 5; i2++) {
                bodyParts[i2] = new BodyPart(sprite, -400, -240);
                bodyParts[i2].setAnimation(state, -1);
            }
            isPlaying = playing;
            layer = trailLayer;
        }
    }

    /**
     * -1 means no path; otherwise it resets the block state and the global action timer, and
     * allocates actionState on first use with entry 1 set to -1.
     */
    public void initPath(int pathId) {
        if (pathId == -1) {
            return;
        }
        if (GameEngine.currentActor == this) {
        }
        scriptTick = 0;
        GameEngine.actionTimer = 0;
        if (actionState == null) {
            actionState = new int[4];
            actionState[1] = -1;
        }
        if (GameEngine.currentActor == this && scriptTick > 0 && (GameEngine.player.flags & 512) == 0) {
            GameEngine.startAction();
        }
    }

    /**
     * When this actor is the active one, it first releases the control locks, drops the carried
     * object, unlinks a kind-13 linked state from the player and re-enables following.
     */
    public void endState(int i) {
        if (GameEngine.currentActor == this) {
            GameEngine.controlLockA = false;
            GameEngine.controlLockB = false;
            GameEngine.controlLockC = false;
            if (Player.carriedObject != null) {
                Player.carriedObject = null;
            }
            if (GameEngine.player.swingLink != null && GameEngine.player.swingLink.kind == 13) {
                GameEngine.player.swingLink.subState = 0;
                GameEngine.player.swingLink.swingLink = null;
                GameEngine.player.swingLink = null;
                GameEngine.player.subState &= -65;
            }
            GameEngine.clearFocus();
            followEnabled = true;
        }
        // scriptFlags must be allocated here; resumePending also reads entry 7, so it needs at least
        // eight entries.
        scriptFlags[2] = false;
        // With flag 3 set only the script is cleared, and none of the hand-off below runs.
        if (scriptFlags[3]) {
            clearScript();
        } else {
            scriptTick = -2;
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
                if (GameEngine.levelTypes[GameEngine.levelIndex] == 3 && !GameEngine.controlLockA) {
                    GameEngine.player.posY -= GameEngine.scrollStep;
                }
            }
            if (GameEngine.currentActor == this) {
                // A pending targetActorId (command 101) chains straight into the action and path of
                // the script with that id instead of giving up control.
                if (targetActorId != -1) {
                    queueAction(GameEngine.resolveId(targetActorId));
                    initPath(GameEngine.resolveId(targetActorId));
                    targetActorId = -1;
                } else {
                    GameEngine.currentActor = null;
                    if (scriptFlags[4]) {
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
     * call; otherwise it ends the action, clears attachedId and switches to animation anim unless
     * state is 117.
     */
    public boolean resumePending(int anim) {
        if (attachedId != -1) {
            // The overlay is dropped when the player is tracked, near or touching and scriptFlags[7] is
            // set, unless the player is in state 268, 267 or 291.
            if ((shouldTrackPlayer() || isPlayerClose() || rectsOverlap(GameEngine.player.hitBox, bounds)) && scriptFlags[7] && GameEngine.player.state != 268 && GameEngine.player.state != 267 && GameEngine.player.state != 291) {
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
                setAnim(anim);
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
    public void setSubAnim(int anim) {
        if (child == null) {
            createSprite(43, 42, anim, delay + 1);
            child = tempActor;
        }
        child.setAnim(anim);
        child.posX = posX;
        child.posY = posY;
        child.phase = phase;
    }

    public int spawnSpark(int degrees) {
        createSprite(74, 64, 1, GameEngine.player.delay + 1);
        // Negative degrees pick a random value from 0 to 360; the chosen value is returned so the
        // caller knows it.
        if (degrees < 0) {
            tempActor.baseValue = MathUtil.randomRange(0, 360);
        } else {
            tempActor.baseValue = degrees;
        }
        tempActor.activationDepth = MathUtil.randomRange(70, 90);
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
        frameBox = null;
        attachedObject = null;
        if (child != null) {
            child.release();
        }
        child = null;
        attachment = null;
        owner = null;
        target = null;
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
        if (sparkleTimer > 0) {
            sparkleTimer--;
            if (sparkleGrowth == null) {
                sparkleGrowth = new int[360];
                for (int i = 0; i < 360; i++) {
                    sparkleGrowth[i] = 0;
                }
            }
            if (sparkleStartRadius == null) {
                sparkleStartRadius = new int[360];
                for (int i = 0; i < 360; i++) {
                    sparkleStartRadius[i] = 0;
                }
            }
            if (sparkleEndRadius == null) {
                sparkleEndRadius = new int[360];
                for (int i = 0; i < 360; i++) {
                    sparkleEndRadius[i] = 0;
                }
            }
            // Each idle degree starts a line with chance 1/2 (non-negative) times 1/128 (low seven
            // bits zero), about 1 in 256 per call.
            for (int deg = 0; deg < 360; deg++) {
                int rand = MathUtil.random.nextInt();
                if (rand >= 0 && (rand & 127) == 0 && sparkleStartRadius[deg] == 0) {
                    // The remainder of nextInt() % 40 lies in -39..39, so the inner radius is
                    // 21..99 and the outer radius 60..119.
                    sparkleStartRadius[deg] = (MathUtil.random.nextInt() % 40) + 60;
                    sparkleEndRadius[deg] = Math.abs(MathUtil.random.nextInt() % 60) + 60;
                    if (sparkleStartRadius[deg] < 0) {
                        sparkleEndRadius[deg] = -sparkleEndRadius[deg];
                    }
                    sparkleGrowth[deg] = 0;
                }
            }
            // Centre in screen coordinates: the actor's x and the vertical centre of its bounds,
            // minus the camera.
            int screenX = posX - GameEngine.cameraX;
            int screenY = ((bounds[1] + bounds[3]) >> 1) - GameEngine.cameraY;
            for (int deg = 0; deg < 360; deg++) {
                if (sparkleStartRadius[deg] > 15) {
                    // Each line runs along the same angle from inner to outer radius, both
                    // lengthened by the growth in sparkleGrowth, scaled back by 256 after the sine
                    // product.
                    int innerX = (MathUtil.sin(MathUtil.angleQuarter - ((MathUtil.angleFull * deg) / 360)) * (sparkleStartRadius[deg] + sparkleGrowth[deg])) >> 8;
                    int outerX = (MathUtil.sin(MathUtil.angleQuarter - ((MathUtil.angleFull * deg) / 360)) * (sparkleEndRadius[deg] + sparkleGrowth[deg])) >> 8;
                    int innerY = (MathUtil.sin((MathUtil.angleFull * deg) / 360) * (sparkleStartRadius[deg] + sparkleGrowth[deg])) >> 8;
                    int outerY = (MathUtil.sin((MathUtil.angleFull * deg) / 360) * (sparkleEndRadius[deg] + sparkleGrowth[deg])) >> 8;
                    graphics.setColor(-1);
                    MathUtil.drawLine(graphics, screenX + innerX, innerY + screenY, screenX + outerX, outerY + screenY);
                    // Growth of 15 per call means a line is drawn at 0, 15, ..., 90 and ends when
                    // it reaches 105, freeing the degree again.
                    sparkleGrowth[deg] = sparkleGrowth[deg] + 15;
                    if (sparkleGrowth[deg] >= 100) {
                        sparkleGrowth[deg] = 0;
                        sparkleStartRadius[deg] = 0;
                    }
                }
            }
        }
    }

    public void advanceFrame() {
        if (GameEngine.gameState != 14 || sprite == GameEngine.anims[3]) {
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
                        if (GameEngine.gameState == 21 && GameEngine.subState != 8) {
                            if (GameEngine.levelTypes[GameEngine.levelIndex] != 3) {
                                GameEngine.player.velX = 0;
                                GameEngine.player.velY = 0;
                                if (!GameEngine.player.grounded && (Player.isAirborneAction(GameEngine.player.state) || GameEngine.player.state == 79)) {
                                    if (GameEngine.player.state != 79) {
                                        GameEngine.player.setAnim(0);
                                    }
                                    GameEngine.player.dropToGround();
                                }
                            }
                            if (GameEngine.currentActor != null && kind != 67) {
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
                MathUtil.log(new StringBuffer("It's wrong in GetRect()..m_actor_Type=").append(kind).toString());
                MathUtil.check(false, "");
                state = 0;
                return bounds;
            }
            if (bounds == null) {
                bounds = new int[4];
                hitBox = new int[4];
                frameBox = new int[4];
            }
            try {
                if (sprite != null) {
                    if (frameTick >= 0) {
                        // The frame rectangle comes back as x, y, width and height relative to the
                        // anchor; the block below turns it into world edges.
                        sprite.getFrameRect(state, phase, 0, bounds, flags & 7);
                        int frame = sprite.animStart[state] + phase;
                        int frameOffsetX = sprite.frameOffsetX(frame);
                        int frameOffsetY = sprite.frameOffsetY(frame);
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
                            int hitFrame = sprite.animStart[state] + phase;
                            int hitOffsetX = sprite.frameOffsetX(hitFrame);
                            int hitOffsetY = sprite.frameOffsetY(hitFrame);
                            if (facingLeft) {
                                hitBox[0] = hitBox[0] - hitOffsetX;
                            } else {
                                hitBox[0] = hitBox[0] + hitOffsetX;
                            }
                            hitBox[1] = hitBox[1] + hitOffsetY;
                        } else {
                            sprite.getAnimRect(state, 1, hitBox, flags & 7);
                        }
                    }
                    // Kind 13 uses a box built from params[1]; for 3 it spans -54..54 horizontally
                    // and 0..54 vertically before the position is added.
                    if (kind == 13) {
                        frameBox[0] = (-params[1]) * 18;
                        frameBox[1] = 0;
                        frameBox[2] = params[1] * 18;
                        frameBox[3] = params[1] * 18;
                    } else if (frameTick >= 0) {
                        sprite.getFrameBox(frameBox, state, phase, 0, 0, flags & 7);
                        int boxFrame = sprite.animStart[state] + phase;
                        int boxOffsetX = sprite.frameOffsetX(boxFrame);
                        int boxOffsetY = sprite.frameOffsetY(boxFrame);
                        if (facingLeft) {
                            frameBox[0] = frameBox[0] - boxOffsetX;
                            frameBox[2] = frameBox[2] - boxOffsetX;
                        } else {
                            frameBox[0] = frameBox[0] + boxOffsetX;
                            frameBox[2] = frameBox[2] + boxOffsetX;
                        }
                        frameBox[1] = frameBox[1] + boxOffsetY;
                        frameBox[3] = frameBox[3] + boxOffsetY;
                    } else {
                        sprite.getFrameBoxByIndex(frameBox, phase, 0, 0, flags & 7);
                    }
                }
                // Kind 21 is placed from its stored anchor minus cameraX instead of posX, so its x
                // is screen-relative.
                if (kind == 21) {
                    bounds[0] = bounds[0] + (anchorX - GameEngine.cameraX);
                    bounds[1] = bounds[1] + anchorY;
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
                // frameBox already holds corner coordinates, so the position is added to both
                // corners instead of converting a width.
                frameBox[0] = frameBox[0] + posX;
                frameBox[1] = frameBox[1] + posY;
                frameBox[2] = frameBox[2] + posX;
                frameBox[3] = frameBox[3] + posY;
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

/*
 * Actor holds the per-object state of world entities: a pixel position mirrored by an 8.8
 * fixed-point copy, velocity and one-frame acceleration, a kind code that selects behaviour,
 * tile-probe results and a flags word. Each frame, update() advances the animation, integrates
 * motion, dispatches to a per-kind routine, refreshes the bounds and tests contact with the
 * player. tickState() picks animation, palette and frame rows per kind and then draws. Static
 * fields shared by every actor (actionActive, frameCounter, frozen, gameMode, controlled, clipAnchor,
 * graphics) steer both passes. Tile queries use 30-pixel tiles, and the wall probes treat tile
 * codes of 12 or more as solid.
 */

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
                this.sprite.setStyle( this.params[0] );
            }
            else if( this.kind == 30 || this.kind == 32 )
            {
                this.sprite.setStyle( 0 );
                // Blink effect: alternate animations while the counter runs down
                if( this.blinkCounter != 0 )
                {
                    // The counter is decremented before the parity test, so starting at 6 the
                    // values 5, 3 and 1 show animation 1 and 4, 2 and 0 show animation 0, ending
                    // on the normal animation.
                    this.blinkCounter--;
                    if( this.blinkCounter % 2 != 0 )
                    {
                        this.sprite.setStyle( 1 );
                    }
                }
            }
            else if( this.kind == 11 )
            {
                if( this.params[0] == 1 || this.params[0] == 2 )
                {
                    this.sprite.setStyle( 1 );
                }
                else
                {
                    this.sprite.setStyle( 0 );
                }
            }
            else if( this.kind == 47 )
            {
                this.sprite.setStyle( 0 );
            }
            else if( this.kind == 17 || this.kind == 73 )
            {
                this.sprite.setStyle( 0 );
            }
            else if( this.kind == 0x44 )
            {
                // owner must be non-null for kind 0x44; the owner's kind 0x1e selects animation 1.
                if( this.owner.kind == 0x1e )
                {
                    this.sprite.setStyle( 1 );
                }
                else
                {
                    this.sprite.setStyle( 0 );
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
                    if( clipAnchor != null && clipAnchor.bounds != null )
                    {
                        // Example: anchor bounds 300 to 500, cameraX 100, posX 350 is at or left
                        // of the midpoint 400, so the rectangle spans screen x 0 to 200; otherwise
                        // it runs from the anchor's right edge in screen space to 800.
                        if( this.posX <= ( clipAnchor.bounds[0] + clipAnchor.bounds[2] ) >> 1 )
                        {
                            int clipX = clipAnchor.bounds[0] - GameEngine.cameraX;
                            MathUtil.setClip( graphics, 0, 0, clipX, 480, true );
                        }
                        else
                        {
                            int clipX = clipAnchor.bounds[2] - GameEngine.cameraX;
                            MathUtil.setClip( graphics, clipX, 0, 800 - clipX, 480, true );
                        }
                    }
                }
                else if( this.kind == 79 )
                {
                    this.sprite.setPalette( this.params[1] );
                    this.sprite.setStyle( this.params[0] );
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
                                && this.sprite.palettes != null )
                        {
                            int[] frameCopy = new int[this.sprite.palettes[0].length];
                            // Row 0 is remembered so it can be put back after drawing; without
                            // that the swap would last past this frame. Every third frameTick
                            // draws row 1 in place of row 0, the other ticks draw row 4, except in
                            // the listed states.
                            savedFrame = this.sprite.palettes[0];
                            if( GameEngine.frameTick % 3 == 0 )
                            {
                                this.sprite.palettes[0] = this.sprite.palettes[1];
                            }
                            else
                            {
                                this.sprite.palettes[0] = this.sprite.palettes[4];
                            }
                        }
                    }
                }
                else if( this.kind == 61 )
                {
                    this.sprite.setStyle( 0 );
                }
                else if( this.kind == 74 )
                {
                    if( this.state == 3 || this.state == 4 || this.state == 5 )
                    {
                        this.sprite.setStyle( 7 );
                    }
                    else
                    {
                        this.sprite.setStyle( 0 );
                    }
                }
            }
            else
            {
                if( controlled )
                {
                    this.sprite.setStyle( 1 );
                }
                else if( this.kind == 9 )
                {
                    // States 0x15 and 0x16 drop the linked actor before the level animation is
                    // chosen.
                    if( this.state == 0x15 || this.state == 0x16 )
                    {
                        this.child = null;
                    }
                    // Per-level NPC animation set
                    if( GameEngine.levelIndex == 2 )
                    {
                        this.sprite.setStyle( 5 );
                    }
                    else if( GameEngine.levelIndex == 3 )
                    {
                        this.sprite.setStyle( 6 );
                    }
                    else if( GameEngine.levelIndex == 5 )
                    {
                        this.sprite.setStyle( 7 );
                    }
                    else if( GameEngine.levelIndex == 6 )
                    {
                        this.sprite.setStyle( 4 );
                    }
                    else
                    {
                        this.sprite.setStyle( 0 );
                    }
                }
                else
                {
                    this.sprite.setStyle( 0 );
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
                            this.sprite.setStyle( 5 );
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
                    this.sprite.setStyle( GameEngine.stateTable[GameEngine.stateIndex][0] );
                    this.sprite.setPalette( GameEngine.stateTable[GameEngine.stateIndex][1] );
                }
            }
            // Flag 0x80 hides the actor, but the animation and palette choices above are still
            // applied.
            if( ( this.flags & 0x80 ) == 0 )
            {
                // The trail's fading copies go under the actor.
                if( hasBodyParts() )
                {
                    drawBodyParts();
                }
                updateAndDraw( GameEngine.cameraX, GameEngine.cameraY );
            }
        }
        // Puts back the row 0 swapped out in mode 3.
        if( this.kind == 29 && savedFrame != null )
        {
            this.sprite.palettes[0] = savedFrame;
        }
        // Post-draw extras: kind 60 draws a trail, kind 40 its links and kind 11 its caption and
        // trail; kind 58 gets none.
        if( this.kind == 60 )
        {
            drawChain();
        }
        else if( this.kind != 58 )
        {
            if( this.kind == 40 )
            {
                drawHangLine();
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
                        GameEngine.player.drawTrail( this.posX, this.targetY, this.posX, this.posY - 45, MathUtil.angleQuarter );
                    }
                    else
                    {
                        GameEngine.player.drawTrail( this.posX, this.posY - 0x41, this.posX, this.posY - 45, MathUtil.angleQuarter );
                    }
                }
            }
        }
        // The player draws its rope while it throws one or hangs on it (the states that run
        // Player.updateRopeLaunch and updateRopeSwing).
        if( this.kind == 0 && ( this.state >= 272 && this.state <= 275 || this.state == 277 || this.state == 292 || this.state == 293 || this.state == 298 ) )
        {
            GameEngine.player.drawRope();
        }
        if( this.kind == 43 )
        {
            // Kind 43 ends with a full 800 by 480 screen rectangle after its own drawing.
            MathUtil.setClip( graphics, 0, 0, 800, 480, true );
        }
        // The result is true either way
        if( !actionActive || GameEngine.frameTick % frameCounter == 0 )
        {
        }
        return true;
    }

    public void releaseAttachment()
    {
        // The reference is cleared after destroy, so a second call does nothing.
        if( this.attachedObject != null )
        {
            this.attachedObject.destroy();
            this.attachedObject = null;
        }
    }

    /** Takes this actor out of the engine's table; releaseChild and releaseAttachment use it. */
    public void destroy()
    {
        GameEngine.removeActor( this );
    }

    /**
     * Per-frame hooks of update() with nothing left to run: the per-kind routines already play
     * scripts (isPlaying/updateScript), and the level-3 tile pass is the player's moveAlongPath.
     */
    void updateLogic()
    {
    }

    void updateSpecialLevel()
    {
    }

    /** The finisher key was accepted; the player's handleEvent(6, ...) that follows does the rest. */
    void playAttackBurst()
    {
    }

    /** A grabbed enemy that broke free already restarts through setAnim(5) and subState 1. */
    void resumeAi()
    {
    }

    /** After a hook hit: kinds 11, 17 and 23 left without health go down as under a crusher. */
    void onDamaged()
    {
        if( health <= 0 )
        {
            defeat();
        }
    }

    /** Stops all motion, so a pinned enemy stays where the player puts it. */
    void resetPhysics()
    {
        velX = velY = accelX = accelY = 0;
    }

    /** True while a kind-43 ride runs at its slowed speed, half of params[1] << 8. */
    boolean isHalfSpeed()
    {
        return velX == ( params[1] << 8 ) * 50 / 100;
    }

    public void releaseChild()
    {
        // Same pattern as releaseAttachment: destroy, then clear the reference so it is never
        // destroyed twice.
        if( this.attachment != null )
        {
            this.attachment.destroy();
            this.attachment = null;
        }
    }

    public void update()
    {
        // Nothing at all happens in screen mode 14, or for kind 21 while any current actor exists
        // in subState 9; in those cases even boundsDirty is left unchanged.
        if( GameEngine.gameState != 14 && ( this.kind != 21 || GameEngine.currentActor == null || GameEngine.subState != 9 ) )
        {
            // With restrictAnimation set, only actors using animators[19] advance frames or run
            // updateLogic, but motion below still runs for all.
            if( !GameEngine.restrictAnimation || this.sprite == GameEngine.anims[19] )
            {
                if( this.lockLevel > 0 )
                {
                    if( this.lockLevel < 100 )
                    {
                        this.lockLevel--;
                    }
                    if( this.lockLevel == 0 )
                    {
                        this.lockLevel--;
                    }
                }
                else if( !Player.frozen && this.state >= 0 )
                {
                    if( actionActive )
                    {
                        // Example: frameCounter 3 advances frames on ticks 0, 3, 6 and so on, one
                        // third of the normal rate.
                        if( GameEngine.frameTick % frameCounter == 0 )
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
                    && ( GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() || GameEngine.gameState == 21 && GameEngine.subState == 9 )
                    && this.kind != 8 && this.kind != 24 )
            {
                if( this.kind == 0 && GameEngine.followerActor != null )
                {
                    GameEngine.followerActor.flags |= 0x80;
                }
            }
            else if( !Player.frozen || this.kind == 10 )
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
                    // A player riding a kind-43 object is put back on it after every change made here.
                    if( this.kind == 0 )
                    {
                        GameEngine.player.attachCarried();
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
                        GameEngine.player.attachCarried();
                    }
                }
                if( GameEngine.levelTypes[GameEngine.levelIndex] == 3 )
                {
                    updateSpecialLevel();
                }
                // Several kinds share a routine: 11, 17, 23, 47, 50 and 73 use updateEnemy, 30
                // and 54 use updatePathed, 34 follows the player, and 25 runs the player's
                // secondary update. Kinds 6, 28, 31 and 75 have nothing to run.
                switch( this.kind )
                {
                    case 0:
                        GameEngine.player.handleInput();
                        break;
                    case 2:
                        saveState();
                        break;
                    case 4:
                        updateBehavior();
                        break;
                    case 5:
                        updateAi();
                        break;
                    case 7:
                        updateTriggers();
                        break;
                    case 8:
                        updateInteraction();
                        break;
                    case 9:
                        updatePhysics();
                        break;
                    case 10:
                        applyState();
                        break;
                    case 11:
                    case 17:
                    case 23:
                    case 47:
                    case 50:
                    case 73:
                        updateEnemy();
                        break;
                    case 13:
                        updateSpin();
                        break;
                    case 14:
                        checkContact();
                        break;
                    case 15:
                        updateTransition();
                        break;
                    case 16:
                        handleInteraction();
                        break;
                    case 19:
                        updateLaunchState();
                        break;
                    case 21:
                        // Kind 21 above state 1 returns at once, skipping the bounds refresh, the
                        // facing flag and the contact test.
                        if( this.state <= 1 )
                        {
                            updateBossState();
                            break;
                        }
                        return;
                    case 22:
                        updateSpawnState();
                        break;
                    case 24:
                        updateProjectile();
                        break;
                    case 25:
                        GameEngine.player.updateFrame();
                        break;
                    case 27:
                        updateInteraction2();
                        break;
                    case 29:
                        updateKind29();
                        break;
                    case 30:
                    case 54:
                        updatePathed();
                        break;
                    case 34:
                        followPlayer();
                        break;
                    case 35:
                        updateBehavior6();
                        break;
                    case 37:
                        updateZoneEffects();
                        break;
                    case 40:
                        updateChase();
                        break;
                    case 41:
                        updateGroundMovement();
                        break;
                    case 42:
                        updateSequence();
                        break;
                    case 43:
                        updateCarrierRide();
                        break;
                    case 44:
                        updateCycle();
                        break;
                    case 45:
                        if( isPlaying() ) updateScript();
                        break;
                    case 46:
                        updateMechanism();
                        break;
                    case 51:
                        updateWalk();
                        break;
                    case 56:
                        updateChasing();
                        break;
                    case 58:
                        updateSwitch();
                        break;
                    case 60:
                        updateElevator();
                        break;
                    case 61:
                        updateSaltCombo();
                        break;
                    case 64:
                        think();
                        break;
                    case 66:
                        updateCarryState();
                        break;
                    case 67:
                        updateSpecialAction();
                        break;
                    case 69:
                        updateRide();
                        break;
                    case 74:
                        updateSpark();
                        break;
                    case 76:
                        runStateMachine();
                        break;
                    case 78:
                        updateByStage();
                        break;
                    default:
                        break;
                }
                // A trail made by initTrail (kinds 29 and 61) takes the position reached this frame.
                if( hasBodyParts() )
                {
                    updateTrail();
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
                    bounceInside( GameEngine.player, this.flags, this.bounds );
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
            if( isLastFrame() || GameEngine.gameState == 21 && GameEngine.subState != 8 )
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
                    setAnim( 0 );
                    this.flags &= ~0x80;
                    break;
                case 68:
                    setAnim( 1 );
                    this.flags &= ~0x80;
                    break;
                case 69:
                    setAnim( 2 );
                    this.flags &= ~0x80;
                    break;
                case 106:
                    setAnim( 3 );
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
        // A previous current actor that is still playing is ended through its own attachedId and
        // removed before this one takes over.
        if( GameEngine.currentActor != null && GameEngine.currentActor.isPlaying() )
        {
            GameEngine.currentActor.endState( GameEngine.currentActor.attachedId );
            GameEngine.removeActor( GameEngine.currentActor );
            GameEngine.currentActor = null;
        }
        GameEngine.currentActor = this;
        // Both calls receive the id resolved from angle. Flag 0x10 later makes isInView report
        // true for kinds 10, 40 and 60.
        queueAction( GameEngine.resolveId( this.angle ) );
        initPath( GameEngine.resolveId( this.angle ) );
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
            return rectsOverlap( GameEngine.screenRect, this.bounds );
        }
        // Most kinds test frameBox; kinds 37, 10 and 60, and kind 78 in state 3, test bounds
        // instead.
        if( this.kind != 37 && this.kind != 10 && this.kind != 60 && ( this.kind != 78 || this.state != 3 ) )
        {
            return rectsOverlap( GameEngine.screenRect, this.frameBox );
        }
        return rectsOverlap( GameEngine.screenRect, this.bounds );
    }

    /** 0 in view, 1 up to 200 px right of the view, 2 further right, 3 otherwise. */
    public int viewZone()
    {
        // isInView, and with it updatePriority, may run up to three times. Example with view right
        // edge 800: posX 900 gives 1, but posX 1000 gives 3 because both comparisons are strict.
        // Actors left of the view also give 3.
        return isInView() ? 0
                : this.posX > GameEngine.screenRect[2] && this.posX < GameEngine.screenRect[2] + 200 && !isInView() ? 1
                : this.posX > GameEngine.screenRect[2] + 200 && !isInView() ? 2 : 3;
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
        // Touching or crossing the focusActor's box edges counts as overlap (the comparisons are
        // inclusive), before any tile is read. Example: with that box at 0 to 800, a left edge of
        // 0 gives true.
        if( GameEngine.focusActor != null && ( left <= GameEngine.focusActor.bounds[0] || right >= GameEngine.focusActor.bounds[2] || top <= GameEngine.focusActor.bounds[1] || bot >= GameEngine.focusActor.bounds[3] ) )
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

/*
 * Holds the state of one game entity (position, velocity, bounding box, sampled corner tiles,
 * state code and a per-kind params array) and the per-tick logic for several entity kinds: path
 * movement, hit reactions, switches, elevators and their chains, and a jump-attack setup. The
 * static fields are shared by every actor, and most methods read or change global data in
 * GameEngine, above all the player, the camera and the actor lists. Tile lookups divide pixel
 * coordinates by 30, so the world grid is made of 30-pixel tiles. moveAlongPath is meant to be
 * called repeatedly; its first call only arms it. updateElevator and drawChain share the state
 * codes 9/10/16/17 and 11/13/14/15, with params[5] marking the far end of the chain.
 */

    /**
     * Returns true from the screen-locked branch, or when the normal branch resolves a wall on the
     * left. It returns false on the arming call, while cancelled, and for ordinary movement.
     */
    public boolean moveAlongPath()
    {
        boolean result;

        if( !moveArmed )
        {
            // the first call only arms the movement
            moveArmed = true;
            result = false;
        }
        else if( cancelled )
        {
            // Once cancelled, tiles are ignored and the actor simply rises each call.
            velX = 0;
            velY = 0;
            posY += -GameEngine.liftSpeed;
            result = false;
        }
        else if( !GameEngine.autoScroll && scrollTimer <= 0 )
        {
            // Top and bottom y are folded with % 510 + 510 before the tile lookup. For example,
            // y=600 gives 90+510=600 and y=30 gives 540, so for any y of 0 or more the rows
            // sampled are 17 to 33.
            int left = bounds[0];
            int right = bounds[2];
            int top = bounds[1] % 510 + 510;
            int bottom = bounds[3] % 510 + 510;

            cornerTypeA = getTileAt( left / 30, top / 30 );
            cornerTypeB = getTileAt( right / 30, top / 30 );
            cornerTypeC = getTileAt( left / 30, bottom / 30 );
            cornerTypeD = getTileAt( right / 30, bottom / 30 );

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
                posY += -GameEngine.liftSpeed;
                cancelled = true;
                setAnim( 34 );
            }
            else if( !isInView() && posY > GameEngine.cameraY + 480 )
            {
                // fell below the visible screen
                GameEngine.changeState(12);
            }
            else
            {
                // Wall on the left. If scanLedges finds a ledge, the actor is pushed left,
                // otherwise right. This path returns true at once and skips
                // updateBounds.
                if( cornerTypeA >= 10 && cornerTypeC >= 10 )
                {
                    if( scanLedges() )
                    {
                        pushLeft(left, right, top);
                    }
                    else
                    {
                        pushRight(left, right, top);
                    }
                    return true;
                }

                // Wall on the right, with the same choice written the other way round: a ledge
                // means a push left. Unlike the left case, this falls through to
                // updateBounds and returns false.
                if( cornerTypeB >= 10 && cornerTypeD >= 10 )
                {
                    if( !scanLedges() )
                    {
                        pushRight( left, right, top );
                    }
                    else
                    {
                        pushLeft( left, right, top );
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
            // Screen-locked branch, taken while GameEngine.autoScroll is on or scrollTimer is
            // positive.
            blockedRight = false;
            blockedLeft = false;

            // keep the actor inside the screen
            if( posX <= GameEngine.cameraX )
            {
                // Clamps x to the visible 800-pixel span that starts at cameraX.
                posX = GameEngine.cameraX;
            }
            else if( posX >= GameEngine.cameraX + 800 )
            {
                posX = GameEngine.cameraX + 800;
            }

            int left = bounds[0];
            int right = bounds[2];
            int top = bounds[1] % 510 + 510;
            int bottom = bounds[3] % 510 + 510;

            cornerTypeA = getTileAt( left / 30, top / 30 );
            cornerTypeB = getTileAt( right / 30, top / 30 );
            cornerTypeC = getTileAt( left / 30, bottom / 30 );
            cornerTypeD = getTileAt( right / 30, bottom / 30 );

            blockedRight = false;
            blockedLeft = false;

            if( cornerTypeA >= 10 && cornerTypeC >= 10 )
            {
                if( scanLedges() )
                {
                    // Under autoScroll, a left wall with a ledge gets no push left;
                    // only the clamp above limits x.
                    if( !GameEngine.autoScroll )
                    {
                        pushLeft( left, right, top );
                    }
                }
                else
                {
                    pushRight( left, right, top );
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
                        pushRight( left, right, top );
                    }
                    else
                    {
                        pushLeft( left, right, top );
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
        return Math.abs( posX - GameEngine.player.posX ) > 240 ? false : Math.abs( posY - GameEngine.player.posY ) <= 30;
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
            if( kind == 11 && params[0] == 1 && health <= phaseThresholds[GameEngine.difficulty] )
            {
                params[0] = 2;
                setAnim(144);
                GameEngine.player.ensureChild(45, GameEngine.player.posX, GameEngine.player.posY - 127);
                return true;
            }
            else if( kind == 73 && params[0] == 0 && health <= phaseThresholds[GameEngine.difficulty] )
            {
                // Kind 73 goes from phase 0 to phase 3, faces the player, aims 60 px ahead and
                // sets 0x80 on GameEngine.markerActor, so spawnMarker must have run first.
                params[0] = 3;
                faceTarget();
                setAnim(155);
                targetX = posX + ( facingLeft ? -60 : 60 );
                GameEngine.player.setAnim(8);
                GameEngine.markerActor.flags |= 0x80;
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
                    if ( GameEngine.player.state == 67 || GameEngine.player.state == 68 || GameEngine.player.state == 69 || GameEngine.player.state == 286 || GameEngine.player.state == 287 )
                    {
                        bounceOffBoundary();
                    }

                    triggerAction( 6, 156, -1, -1 );
                    GameEngine.playSound(13);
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
                else if ( GameEngine.player.state == 67 || GameEngine.player.state == 68 || GameEngine.player.state == 69 || GameEngine.player.state == 286 )
                {
                }
                else if ( GameEngine.player.state == 287 )
                {
                }

                setAnim(68);
                GameEngine.playSound(13);
            }
            else if( kind == 23 )
            {
                // When the player is in state 69, the player is snapped 45 px to this actor's
                // facing side, at the same height.
                if( GameEngine.player.state == 69 )
                {
                    GameEngine.player.posX = posX + (facingLeft ? -45 : 45);
                    GameEngine.player.posY = posY;
                }

                GameEngine.playSound(13);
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
     * Creates the shared marker at this actor's position only while GameEngine.markerActor is null,
     * so repeated calls keep the first one. updateBounds runs after the position is set so the box
     * matches it, and flag 0x80 makes the marker what findMarkedActor returns.
     */
    public void spawnMarker()
    {
        if( GameEngine.markerActor == null )
        {
            GameEngine.markerActor = new Actor();
            GameEngine.markerActor.uid = -1;
            GameEngine.markerActor.depth = 0;
            GameEngine.markerActor.kind = 71;
            GameEngine.markerActor.sprite = GameEngine.loadSprite(57);
            GameEngine.markerActor.setAnim(0);
            GameEngine.markerActor.delay = 300;
            GameEngine.markerActor.posX = posX;
            GameEngine.markerActor.posY = posY;
            GameEngine.markerActor.facingLeft = false;
            GameEngine.markerActor.updateBounds();
            GameEngine.markerActor.flags |= 0x10;
            GameEngine.markerActor.flags |= 0x80;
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
            updatePhysics( true );
            velY = 0;

            // velY is restored to 0 before this test, so the probe leaves no vertical speed
            // behind.
            if( footTile >= 12 || footTile == 5 || footTile == 3 )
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
        if( owner2 != null && owner2.kind == 51 )
        {
            if( !facingLeft && owner2.bounds[2] > posX && owner2.bounds[2] - 30 < posX )
            {
                return true;
            }

            if( facingLeft && owner2.bounds[0] < posX && owner2.bounds[0] + 30 > posX )
            {
                return true;
            }
        }

        if( owner2 == null )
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
     * Runs three rounds of setLockLevel(-1) (unpause) followed by GameEngine.advance(5) and a refresh,
     * redrawing between rounds.
     */
    public void fastForward()
    {
        for( int i = 0; i < 3; i++ )
        {
            setLockLevel( -1 );
            GameEngine.advance( 5 );
            GameEngine.refresh();
        }
    }

    /**
     * The sprite is compared by reference with GameEngine.loadSprite(84), so it matches only that
     * exact object.
     */
    public boolean isCompanionIdle()
    {
        return attachment != null && attachment.sprite == GameEngine.loadSprite(84) && ( attachment.state == 0 || attachment.state == 1 );
    }

    public void releaseIfCompanionIdle()
    {
        if( isCompanionIdle() )
        {
            releaseChild();
            resetCache();
        }
    }

    /**
     * The companion's world position is turned into screen coordinates by subtracting the camera,
     * then compared with the pointer within 105 px.
     */
    public boolean isPointerNearCompanion()
    {
        return attachment == null ? false : GameEngine.isWithin( GameEngine.pointerX, GameEngine.pointerY, attachment.posX - GameEngine.cameraX, attachment.posY - GameEngine.cameraY, 105 );
    }

    public boolean isPressNearCompanion()
    {
        return attachment == null ? false : GameEngine.isWithin( GameEngine.pressX, GameEngine.pressY, attachment.posX - GameEngine.cameraX, attachment.posY - GameEngine.cameraY, 105 );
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
            value = ValueTables.attackValues[GameEngine.difficulty * 2 + 0];
            break;
        case 13:
            value = ValueTables.attackValues[GameEngine.difficulty * 2 + 1];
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
        facingLeft = GameEngine.player.posX < posX;
    }

    /**
     * Scans only the first GameEngine.actorCount entries and returns the first index with bit 0x80,
     * or -1.
     */
    public int findMarkedActor()
    {
        int i;

        for( i = 0; i < GameEngine.actorCount; i++ )
        {
            if( ( GameEngine.actors[i].flags & 0x80 ) != 0 )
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
        if( owner2 != null && owner2.kind == 51 )
        {
            if( owner2.bounds[2] > posX && owner2.bounds[2] - 30 < posX )
            {
                return true;
            }

            if( owner2.bounds[0] < posX && owner2.bounds[0] + 30 > posX )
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
     * GameEngine.
     */
    public void launchAt( int tx, int ty, int targetPosX, int targetPosY, int shotAngle )
    {
        if( getTileAt( tx / 30, ty / 30 ) == 20 )
        {
            return;
        }

        // angle must be set before getAngleBand is called, because its result selects
        // createSprite's argument.
        angle = shotAngle;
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

        tempActor.angle = shotAngle;
        GameEngine.addActor( tempActor );
    }

    /**
     * Stunned actors take only the stun update. States 0, 5, 7, 9 and 11 are released; a press
     * moves them to the next state, and a release moves them back. The first press with params[0]
     * > 0 links the target once and sets params[0] to -1 so it does not link again.
     */
    void updateSwitch()
    {
        if( isPlaying() )
        {
            updateScript();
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
                if( checkPlayerOverlap() )
                {
                    // Pairs are 0↔1, 5↔6, 7↔8, 9↔10 and 11↔12, so the up/down states must stay
                    // adjacent numbers.
                    setAnim( state + 1 );

                    if( params[0] > 0 )
                    {
                        GameEngine.currentActor = this;
                        queueAction( GameEngine.resolveId( params[0] ) );
                        initPath( GameEngine.resolveId( params[0] ) );
                        params[0] = -1;
                    }

                    GameEngine.playSound(21);
                }
                break;
            case 1:
            case 6:
            case 8:
            case 10:
            case 12:
                if( isLastFrame() && ( flags & 0x40 ) == 0 )
                {
                    flags |= 0x40;
                }

                if( !checkPlayerOverlap() )
                {
                    setAnim( state - 1 );
                }
                break;
            // Moves under physics. Contact with the player's attack box, unless the player is in
            // state 22, triggers setAnim(3); any selection of this actor is cleared every tick.
            case 2:
                updatePhysics( true );

                if( rectsOverlap( bounds, GameEngine.player.hitBox ) && GameEngine.player.state != 22 )
                {
                    setAnim(3);
                    GameEngine.playSound(21);
                }

                if( GameEngine.heldActor != null && GameEngine.heldActor.uid == uid )
                {
                    GameEngine.clearHeld();
                }

                releaseChild();
                break;
            case 3:
                // Waits for the animation to finish before calling setAnim(4) and linking any
                // pending id in params[0].
                if( isLastFrame() )
                {
                    if( state == 3 )
                    {
                        setAnim(4);
                    }

                    if( params[0] > 0 )
                    {
                        queueAction( GameEngine.resolveId( params[0] ) );
                        initPath( GameEngine.resolveId( params[0] ) );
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
        GameEngine.player.velX = GameEngine.player.velY = GameEngine.player.accelX = GameEngine.player.accelY = 0;
        // The right shift by 1 halves the sum of left and right.
        GameEngine.player.posX = ( bounds[0] + bounds[2] ) >> 1;

        Actor linkedActor = GameEngine.findActor( linkedIndex );

        if( linkedActor != null )
        {
            GameEngine.player.attachTo( linkedActor );
        }

        // Runs even when no linked actor is found.
        GameEngine.startEffect(25);
    }

    /**
     * Acts only when the player is anchored to this actor.
     */
    void handOffToPartner()
    {
        if( GameEngine.player.anchor == this )
        {
            // Bit 0 of baseValue chooses the player's facing: set means left.
            GameEngine.player.facingLeft = ( baseValue & 1 ) != 0;
            GameEngine.player.posX = ( bounds[0] + bounds[2] ) >> 1;
            GameEngine.player.posY = bounds[3];
            GameEngine.player.setAnim(285);
            GameEngine.player.updateBounds();

            if( GameEngine.follower != null )
            {
                GameEngine.follower.updatePhysics( true );
            }

            GameEngine.setMode(GameEngine.normalMode);
            GameEngine.stopEffect(25);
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
                Actor linked = GameEngine.findActor( params[0] );

                // A linked kind 58 actor switches the elevator to mode 3. A missing link starts it
                // moving with params[2] as the wait and drops the id. A link of any other kind
                // changes nothing.
                if( linked != null && linked.kind == 58 )
                {
                    owner2 = linked;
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
            if( rectsOverlap( GameEngine.player.bounds, bounds ) )
            {
                if( GameEngine.player.posX >= bounds[0] && GameEngine.player.posX <= bounds[2] && GameEngine.player.bounds[1] <= bounds[3] && GameEngine.player.bounds[3] >= bounds[3]
                        && downward && GameEngine.player.grounded )
                {
                    if( GameEngine.player.state != 79 && GameEngine.player.state != 78 && GameEngine.player.state != 50 )
                    {
                        GameEngine.player.setAnim(78);
                    }
                    else if( velY != 0 || velX != 0 )
                    {
                        GameEngine.player.setAnim(50);
                    }
                }
                else if( GameEngine.player.state == 277 )
                {
                    // A player in state 277 is pushed out to the side with a 5 px gap. For
                    // example, with bounds[0]=200 and a player right edge 12 px right of posX,
                    // posX becomes 183.
                    if( GameEngine.player.bounds[2] < bounds[2] )
                    {
                        GameEngine.player.posX = bounds[0] - ( GameEngine.player.bounds[2] - GameEngine.player.posX ) - 5;
                    }
                    else if( GameEngine.player.bounds[0] > bounds[0] )
                    {
                        GameEngine.player.posX = bounds[2] + ( GameEngine.player.posX - GameEngine.player.bounds[0] ) + 5;
                    }

                    GameEngine.player.velX = 0;

                    // The player's horizontal speed is dropped, and drop(0) runs only when
                    // the player is airborne.
                    if( !GameEngine.player.grounded )
                    {
                        GameEngine.player.drop(0);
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
            else if( params[4] == 3 && owner2 != null )
            {
                // While the platform is active the elevator travels, unless it is blocked; then it
                // holds still and returns before the object scan. After deactivation, a blocked
                // elevator runs back once and clears the block, and an idle one returns early.
                if( owner2.isActiveAnimState() )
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
            updatePatrol( false );
            break;
        }
        case 13:
        case 15:
            // If slide(true) returns false, the method returns early and skips the object scan. In
            // mode 1 the anchor, which must be non-null, is kept 50 px to the right; once the
            // anchor passes its params[3], this actor snaps back and reverses.
            if( updatePatrol( true ) )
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
        for( int i = 0; i < GameEngine.actorCount; i++ )
        {
            if( GameEngine.actors[i] != null && GameEngine.actors[i].kind == 10 && GameEngine.actors[i].state == 39 && rectsOverlap( GameEngine.actors[i].bounds, bounds ) )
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
                int y = posY + 28 - GameEngine.cameraY;
                int endY = params[5] - GameEngine.cameraY;

                if( params[1] > 0 )
                {
                    endY += 28;
                }

                MathUtil.setClip( graphics, bounds[0] - GameEngine.cameraX, y, bounds[2] - bounds[0], endY - y, true );

                for( ; y <= endY; y += 28 )
                {
                    sprite.paintAnimFrame( graphics, 8, 0, posX - GameEngine.cameraX, y + 28, 2, 0, 0 );
                }
                break;
            }

            // States 9/10 draw upwards. For example, with posY 400 and params[5] 100, the clip
            // spans 300 px and frames are placed 28 px above each step.
            int y = posY - GameEngine.cameraY;
            int endY = params[5] - GameEngine.cameraY;
            MathUtil.setClip( graphics, bounds[0] - GameEngine.cameraX, endY, bounds[2] - bounds[0], y - endY, true );

            for( ; y >= endY; y -= 28 )
            {
                sprite.paintAnimFrame( graphics, 8, 0, posX - GameEngine.cameraX, y - 28, 0, 0, 0 );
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
                int x = posX + 16 - GameEngine.cameraX;
                int endX = params[5] + 22 - GameEngine.cameraX;
                MathUtil.setClip( graphics, x, bounds[1] - GameEngine.cameraY, endX - x, bounds[3] - bounds[1], true );

                for( ; x <= endX; x += 22 )
                {
                    sprite.paintAnimFrame( graphics, 12, 0, x, posY - GameEngine.cameraY, 0, 0, 0 );
                }
                break;
            }

            int x = posX - GameEngine.cameraX;
            int endX = params[5] - GameEngine.cameraX;
            MathUtil.setClip( graphics, endX, bounds[1] - GameEngine.cameraY, x - endX, bounds[3] - bounds[1], true );

            for( ; x >= endX; x -= 22 )
            {
                sprite.paintAnimFrame( graphics, 12, 0, x - 22, posY - GameEngine.cameraY, 0, 0, 0 );
            }
            break;
        }
        default:
            break;
        }

        // restore the full-screen clip
        MathUtil.setClip( graphics, 0, 0, 800, 480, true );
    }

    /**
     * Succeeds only when the player is more than 225 and less than 285 px lower and less than 150
     * px away horizontally. It then stores the slope, the step count and the landing target for
     * the jump.
     */
    public boolean prepareJumpAttack()
    {
        int dy = GameEngine.player.posY - posY;
        boolean result;

        if( dy <= 225 )
        {
            result = false;
        }
        else
        {
            int dx = Math.abs( posX - GameEngine.player.posX );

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

                targetX = GameEngine.player.posX;
                targetY = GameEngine.player.posY;
                targetY += 48;
                // number of 7-pixel steps needed to cover the height
                stepLimit = dy / 7;

                // Rounds up: dy=250 gives 35 with remainder 5, so 36 steps.
                if( dy % 7 != 0 )
                {
                    stepLimit++;
                }

                // With 36 steps, targetY ends up 48-360 = 312 px above the player's y.
                targetY += stepLimit * -10;
                stepProgress = 0;
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

/*
 * Actor holds the per-object state of the game's objects and the update routines that drive
 * several kinds of them each frame. It tracks world position, velocities stored scaled by 256 (see
 * the << 8 and >> 8 conversions), the animation state changed through setAnim, and per-kind
 * settings in params. think runs a grabber that walks path nodes, leaps at the player, holds him
 * until he breaks free or is drained, and also a slowly falling follower. updateInteraction2,
 * updatePhysics and updateCarry handle other kinds, and updateDialog scrolls and draws a speech
 * bubble. Static fields such as isDragging, the alarm flags, actionActive and frameCounter are
 * shared with GameEngine and Player, and graphics must be set before updateDialog draws.
 */

    /**
     * Per-frame update of the grabber and the falling follower. State 0 walks path nodes or plans
     * a leap, state 1 leaps or slides between nodes, state 2 holds the player, states 3 to 5
     * finish and report through onFollowerDone, and states 6 and 7 descend.
     */
    public void think() {
        // A negative subState would index params below the node ids, so it is clamped to 0 first.
        if (subState < 0) {
            subState = 0;
        }

        // While state 7 holds its position, one key press spawns a line from the player to this
        // actor once, and the player's attachment is kept 20 pixels above this actor.
        if (state == 7 && tryHoldPosition()) {
            if (!attached && GameEngine.isKeyDown(timer)) {
                spawnLine(GameEngine.player, this, 1, false);
                attached = true;
            }
            GameEngine.player.attachment.posX = posX;
            GameEngine.player.attachment.posY = posY - 20;
        } else if (GameEngine.player.attachment != null && ((posX < GameEngine.player.posX && GameEngine.player.attachment.state == 60) || (posX > GameEngine.player.posX && GameEngine.player.attachment.state == 66))) {
            GameEngine.player.releaseChild();
        }
        switch (state) {
            case 0: { // Moves along the path nodes
                // If prepareJumpAttack succeeds, the walk stops and state 1 runs in leap mode, since
                // slideMode is false.
                if (prepareJumpAttack()) {
                    setAnim(1);
                    slideMode = false;
                    break;
                }
                if (subState < 4) {
                    Entity   nextHe  = Entity.findById(params[2 + subState]);
                    if (nextHe != null) {
                        // The low 7 bits of the node's height, minus aimMargin, serve both as the
                        // arrival radius and as the speed in pixels per frame.
                        params[1] = (nextHe.height & 0x7F) - GameEngine.aimMargin;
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
                            if (nextHe != null && nextHe.type != 0) {
                                setAnim(1);
                                slideMode = true;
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
                                facingLeft = true;
                                velX = -(Math.abs(diffX) * Math.abs(velY) / Math.abs(diffY));
                            } else {
                                facingLeft = false;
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
                // End of the path: the jump target toward the player
                setAnim(1);
                slideMode = false;
                // The target is at most 150 px across and 285 px vertically toward the player,
                // clamped so it never passes him. Example: actor at (100,500) and player at
                // (400,300) give targetX=250, and targetY=215 clamped to 300.
                int diffX = posX - GameEngine.player.posX;
                int diffY = posY - GameEngine.player.posY;
                if (diffX < 0) {
                    targetX = posX + 150;
                    if (targetX > GameEngine.player.posX) {
                        targetX = GameEngine.player.posX;
                    }
                } else {
                    targetX = posX - 150;
                    if (targetX < GameEngine.player.posX) {
                        targetX = GameEngine.player.posX;
                    }
                }
                if (diffY < 0) {
                    targetY = posY + 285;
                    if (targetY > GameEngine.player.posY) {
                        targetY = GameEngine.player.posY;
                    }
                } else {
                    targetY = posY - 285;
                    if (targetY < GameEngine.player.posY) {
                        targetY = GameEngine.player.posY;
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
                stepLimit = posDiffY / 7;
                if (posDiffY % 7 != 0) {
                    stepLimit++;
                }
                // The target is raised 10 px for each step (220 px in the example). The step
                // counter then starts from 0.
                targetY += -10 * stepLimit;
                stepProgress = 0;

                break;
            }
            case 1: { // Jumps, or moves between two path nodes
                if (!slideMode) {
                    int toTargetX = targetX - posX,
                            toTargetY = targetY - posY;
                    // Once the step count passes stepLimit, the target is cleared, so the leap
                    // ends even if the target was never reached.
                    stepProgress++;
                    if (stepProgress > stepLimit) {
                        stepProgress = stepLimit;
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
                    if (!Player.frozen && rectsOverlap(bounds, GameEngine.player.bounds)) {
                        posX = GameEngine.player.posX;
                        posY = GameEngine.player.posY;
                        setAnim(2);
                        waitTimer =  30;
                        targetX = targetY = -1;
                    } else if ((posX == targetX && posY == targetY) || (targetX == -1 && targetY == -1)) {
                        velX = velY = 0;
                        targetX = targetY = -1;
                        if (params[7] > 0) {
                            setAnim(6);
                            velY = GameEngine.aimMargin + 1;
                        } else {
                            setAnim(3);
                        }
                        stepLimit = sprite.getFrameCount(state);
                        stepProgress = 0;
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
            case 2: // Holding the player
                // The grabber copies the player's velocity and vertical position so the two move
                // together.
                velX = GameEngine.player.velX;
                velY = GameEngine.player.velY;
                posY = GameEngine.player.posY;
                // If the player's attachment is missing, uses another animation than anims[84]
                // or is not in state 0, it is released, and a hold marker is placed at offset
                // (400, 240) from the camera.
                if (GameEngine.player.attachment == null || GameEngine.player.attachment.sprite != GameEngine.anims[84] || GameEngine.player.attachment.state != 0) {
                    GameEngine.player.releaseChild();
                    GameEngine.player.spawnCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
                }

                // When the hold runs out, 999 health is drained, the player is let go, and
                // params[6] chooses release animation 4 or 5.
                if (waitTimer <= 0) {
                    Player.drainHealth(999);
                    GameEngine.player.releaseChild();
                    isDragging = false;
                    if (params[6] == 0) {
                        setAnim(4);
                    } else {
                        setAnim(5);
                    }
                } else {
                    --waitTimer;  // Timer countdown
                    isDragging = true;
                    GameEngine.player.setAnim(15);
                    if (alarmOn) {
                        alarmArmed = false;
                        alarmTriggered = false;
                        alarmMax = 999;
                        alarmTarget = 100;
                    }
                    GameEngine.player.moveCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);

                    // Mashing adds 9 to the player's timer each frame it is detected.
                    if (GameEngine.player.isPressNearCompanion()) {
                        GameEngine.player.timer += 9;
                    }
                    // Breaking free removes this actor by uid and sets the player to animation 9.
                    // Every kind-64 actor still in state 2 is stopped and put into its release
                    // animation, with stepLimit taken from this actor's sprite and state.
                    if (GameEngine.player.checkKeyRepeat(4112, 8256, true)) {
                        GameEngine.player.timer = 0;
                        GameEngine.notifyEvent(0, uid);
                        isDragging = false;
                        GameEngine.player.releaseChild();
                        GameEngine.player.setAnim(9);
                        for (int i = 0; i < GameEngine.actorCount; i++) {
                            if (GameEngine.actors[i].kind == 64 && GameEngine.actors[i].state == 2) {
                                GameEngine.actors[i].velX = 0;
                                GameEngine.actors[i].velY = 0;
                                if (GameEngine.actors[i].params[6] == 0) {
                                    GameEngine.actors[i].setAnim(4);
                                } else {
                                    GameEngine.actors[i].setAnim(5);
                                }
                                GameEngine.actors[i].stepLimit = sprite.getFrameCount(state);
                                GameEngine.actors[i].stepProgress = 0;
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
                    GameEngine.player.timer = 0;
                }
                velX = velY = 0;
                stepProgress = phase;
                // On the last frame a player still in held state 15 is returned to state 4, and
                // GameEngine.onFollowerDone is notified.
                if (isLastFrame()) {
                    if (GameEngine.player.state == 15) {
                        GameEngine.player.setAnim(4);
                    }
                    GameEngine.onFollowerDone(this);
                }
                break;
            case 6:
                // After its animation, state 6 becomes state 7; velY is set to fallSpeed only once
                // posY is below 20 px above the camera top.
                if (isLastFrame()) {
                    setAnim(7);
                }

                if (posY > GameEngine.cameraY - 20) {
                    velY = GameEngine.fallSpeed;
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
                velY = GameEngine.fallSpeed >> 1;
                if (Math.abs(posX - GameEngine.player.posX) > 10) {
                    if (posX < GameEngine.player.posX) {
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
                    velY = GameEngine.fallSpeed >> 1;
                } else if (posY > GameEngine.cameraY - 20) {
                    velY = GameEngine.fallSpeed;
                }
                // When isInView fails, the follower is finished and GameEngine.onFollowerDone is
                // told.
                if (!isInView()) {
                    GameEngine.onFollowerDone(this);
                }
                break;
        }
    }


    /**
     * Only when the player has an anchor is a type-1 child kept 90 px above this actor.
     */
    void spawnAbove() {
        if (GameEngine.player.anchor == null) {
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
            if ((GameEngine.player.flags & 0x400) == 0) {
                Player.ladderObject = this;
            }
        }
        if (Player.carriedObject == this) {
            // The player rides while touching this object or in state 50 or 9, except in states
            // 235, 236, 238 and 239. He moves by this object's horizontal speed and stands 4 px
            // below the freshly updated top edge.
            if (rectsOverlap(GameEngine.player.bounds, bounds) || GameEngine.player.state == 50 || GameEngine.player.state == 9) {
                if (GameEngine.player.state != 236 && GameEngine.player.state != 239 && GameEngine.player.state != 235 && GameEngine.player.state != 238) {
                    updateBounds();
                    GameEngine.player.posX += velX >> 8;
                    GameEngine.player.posY = bounds[1] + 4;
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
     * overlap this actor are reset through defeat.
     */
    public void triggerNearby() {
        int idx;
        if (velY != 0) {
            for (idx = 0; idx < GameEngine.actorCount; idx++) {
                if (GameEngine.actors[idx] == null) continue;
                if (GameEngine.actors[idx].kind == 17 ||
                        GameEngine.actors[idx].kind == 11 ||
                        GameEngine.actors[idx].kind == 23 ||
                        GameEngine.actors[idx].kind == 23 ||
                        GameEngine.actors[idx].kind == 50) {
                    if (!GameEngine.actors[idx].tryRelease()) {
                        if (GameEngine.actors[idx].bounds != null && bounds != null) {
                            if (rectsOverlap(bounds, GameEngine.actors[idx].bounds)) {
                                GameEngine.actors[idx].defeat();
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
     * Returns true with no grid, and false at the first cell whose tryRelease returns false. Every
     * cell must be non-null.
     */
    public boolean allChildrenDone() {
        if (children != null) {
            for (int y = 0; y < children.length; y++) {
                for (int x = 0; x < children[y].length; x++) {
                    if (children[y][x].tryRelease() == false) {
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
        boolean result = rectsOverlap(bounds, GameEngine.player.bounds);
        if (!result) {
            for (int idx = 0; idx < GameEngine.actorCount; idx++) {
                if (GameEngine.actors[idx] != null && GameEngine.actors[idx].bounds != null && (GameEngine.actors[idx].kind == 15 || GameEngine.actors[idx].kind == 11)) {
                    if (rectsOverlap(bounds, GameEngine.actors[idx].bounds)) {
                        GameEngine.actors[idx].flags |= 0x10;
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
    boolean isSwitchOn() {
        boolean on;
        if (kind == 58) {
            switch (this.state) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 8:
                case 10:
                case 12:
                    on = true;
                    break;
                default:
                    on = false;
                    break;
            }
        } else {
            on = false;
        }

        return on;
    }

    public boolean isStaticType() {
        return kind == 11 || kind == 17 || kind == 23 || kind == 43 || kind == 40 || kind == 45 || kind == 51;
    }

    /**
     * Drops the path nodes, resets the script and zeroes scriptTick together.
     */
    public void clearScript() {
        stageCursors = null;
        resetScript();
        scriptTick = 0;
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
     * Loads text id animParams[5] from table levelIndex+1, restarts the countdown from [3] and
     * wraps the text at 180 px.
     */
    public void loadDialogLine() {
        caption = "";
        caption = GameEngine.getText(GameEngine.levelIndex + 1, animParams[5]) + "\n";
        animParams[2] = animParams[3];
        shortData = GameEngine.wrapText(GameEngine.font, caption, 180);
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
                // With [7] set to 1, the dialog is torn down as soon as currentActor is missing or
                // has stopped playing.
                if (animParams[7] == 1 && (GameEngine.currentActor == null || !GameEngine.currentActor.isPlaying())) {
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
                                // If [9] is 1 and currentActor is still playing, two of its flags
                                // are set, and outside level type 3 the screen switches to
                                // GameEngine.nextScreen.
                                if (animParams[9] == 1 && GameEngine.currentActor != null && GameEngine.currentActor.isPlaying()) {
                                    GameEngine.currentActor.scriptFlags[2] = true;
                                    GameEngine.currentActor.scriptFlags[1] = true;
                                    if (GameEngine.levelTypes[GameEngine.levelIndex] != 3) {
                                        GameEngine.showScreen(GameEngine.nextScreen);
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
                        int boxHeight = GameEngine.font.measure(animParams[4]) + 14;
                        int boxX = posX - GameEngine.cameraX;
                        int tailY = posY - GameEngine.cameraY - 100;
                        int boxY = tailY - boxHeight;  // The bubble's top y
                        boolean flipped = facingLeft;
                        int tailUp;
                        // In level type 3, a box that would go above the screen moves down to the
                        // actor's screen y, with its tail pointing up.
                        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                            if (boxY < 0) {
                                boxY = posY - GameEngine.cameraY;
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
                        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
                            GameEngine.drawBubble(boxX, boxY, 180, boxHeight);
                        } else {
                            // Other levels draw a white filled rounded box 200 px wide starting 10
                            // px left of boxX, outlined in black (16777215 is white, 0 is black).
                            graphics.setColor(16777215);
                            MathUtil.fillRoundBox(graphics, boxX - 10, boxY, 200, boxHeight, 10, 10);
                            graphics.setColor(0);
                            MathUtil.drawRoundBox(graphics, boxX - 10, boxY, 200, boxHeight, 10, 10);
                        }
                        // The bubble's tail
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
                        GameEngine.font.setStyle(1);
                        // The text is rewrapped and the window clamped on every draw, then drawn
                        // centred at boxX+90 and 7 px below the box top.
                        shortData = GameEngine.wrapText(GameEngine.font, caption, 180);
                        if (animParams[0] + animParams[4] > animParams[1]) {
                            animParams[4] = animParams[1] - animParams[0];
                        }
                        GameEngine.font.drawText(graphics, caption, shortData, boxX + 90, boxY + 7, animParams[0], animParams[4], 17, -1);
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
                boolean placed = GameEngine.player.state != 267 && GameEngine.player.state != 89 && GameEngine.player.state != 90 && rectsOverlap(GameEngine.player.bounds, bounds) && !hasPendingTarget();
                if (!placed) {
                    releaseChild();
                    break;
                }

                // The key press binds the player to this object: player.owner is set, he stops,
                // enters animation 267 and GameEngine.scheduleNext is called.
                if (GameEngine.isKeyDown(16388)) {
                    GameEngine.player.owner = this;
                    GameEngine.player.velX = 0;
                    GameEngine.player.velY = 0;
                    GameEngine.player.setAnim(267);
                    releaseChild();
                    GameEngine.scheduleNext();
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
                if (isLastFrame() || GameEngine.player.delay == -2 && phase == sprite.getFrameCount(state) - 1) {
                    phase = sprite.getFrameCount(state) - 1;
                    frameTick = 0;
                    if (GameEngine.player.delay == -2) {
                        GameEngine.player.setAnim(269);
                        GameEngine.player.delay = 100;
                    }
                }
                break;
            case 2:
            case 22:
                // At the end, the object returns to state 0 unless the player still owns it; in
                // that case he is pinned to its x position and the last frame is held.
                if (isLastFrame() || phase == sprite.getFrameCount(state) - 1) {
                    if (GameEngine.player.owner != this) {
                        setAnim(0);
                    } else {
                        GameEngine.player.posX = posX;
                        phase = sprite.getFrameCount(state) - 1;
                        frameTick = 0;
                    }
                }
                break;
            case 3: {
                // Leaving state 3 releases the player's ownership and sets his delay to 100.
                if (GameEngine.player.owner == this) {
                    GameEngine.player.owner = null;
                    GameEngine.player.delay = 100;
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
                // GameEngine.focusActor.
                if (params[0] == -1 || params[1] < 0) {
                    break;
                }
                Actor linked = GameEngine.findActor(params[0]);
                if (linked == null || linked.kind != 58) {
                    break;
                }
                if (linked.isActiveAnimState()) {
                    setAnim(6);
                    flags |= 0x10;
                    if (GameEngine.focusActor != null && GameEngine.focusActor == this) {
                        break;
                    }
                    GameEngine.focusActor = this;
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
                params[2] += GameEngine.frameTime;
                if (params[2] < params[1]) {
                    break;
                }
                setAnim(8);
                params[2] = 0;
                GameEngine.playSound(23);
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
                if (GameEngine.focusActor == this) {
                    GameEngine.focusActor = null;
                }
                setAnim(4);
                break;
            }
            case 15: {
                flags |= 0x1000;
                // A hit needs a non-empty player attack box that overlaps this object. Each hit
                // removes 10 health, so 25 health survives two hits and breaks on the third.
                if (GameEngine.player.hitBox[0] == GameEngine.player.hitBox[2]) {
                    break;
                }
                if (!rectsOverlap(bounds, GameEngine.player.hitBox)) {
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
                if (GameEngine.focusActor == this) {
                    GameEngine.focusActor = null;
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
                GameEngine.hintTimer = 4000;
                break;
            }
            case 16: {
                if (GameEngine.hintTimer < 0 || params[3] < 0) {
                    GameEngine.hintText = null;
                    break;
                }
                GameEngine.hintText = GameEngine.getText(GameEngine.levelIndex + 1, params[3]);
                break;
            }
        }
        int i = 0;
        // The scan stops at the first empty slot as well as at actorCount.
        while (i < GameEngine.actorCount && GameEngine.actors != null && GameEngine.actors[i] != null) {
            if (GameEngine.actors[i].kind == 11 && Math.abs(posX - GameEngine.actors[i].posX) <= 50) {
                bounceInside(GameEngine.actors[i], flags, bounds);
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
                    posY = owner2.bounds[1] - (frameBox[3] - frameBox[1]) + 5;
                }
            } else if ((platform = GameEngine.findActor(params[1])) != null) {
                updateBounds();
                if ((platform.kind == 51 || platform.kind == 43) && rectsOverlap(frameBox, platform.bounds)) {
                    owner2 = platform;
                    posY = owner2.bounds[1] - (frameBox[3] - frameBox[1]) + 5;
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
                if (rectsOverlap(bounds, GameEngine.player.hitBox) && GameEngine.player.state != 32) {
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
                    posX += ((GameEngine.leader.velX >> 8) + angle) / frameCounter;
                } else {
                    posX += (GameEngine.leader.velX >> 8) + angle;
                }
                setSubAnim(1);
                break;
            }
            case 20: {
                // Same drift as state 19; when the animation ends the object returns to state 19.
                if (actionActive) {
                    posX += ((GameEngine.leader.velX >> 8) + angle) / frameCounter;
                } else {
                    posX += (GameEngine.leader.velX >> 8) + angle;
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

/*
 * Runs per-frame behaviour for game actors. The `state` field picks a branch of a switch, and each
 * branch reads and writes shared `GameEngine` data: the player, the camera, the actor list, the
 * mode and input. Branches move to new states through `setAnim`. `params` is scratch storage whose
 * slots mean different things in each routine. Actors are spawned in a fixed order:
 * `createSprite`, then set up `tempActor`, then `addActor`, then clear `tempActor`. A five-entry
 * `bodyParts` trail records recent positions and draws them with fading alpha or stepped frames.
 */

    public void updateSpark() {
        switch (state) {
            case 0:
                // Distance from the player, found from the x and y differences.
                int dist = GameEngine.distance(posX - GameEngine.player.posX, posY - GameEngine.player.posY);
                // Fires when the boxes overlap or the player is within 30 units. Otherwise the
                // actor waits in state 0 with no side effects.
                if (!rectsOverlap(GameEngine.player.bounds, frameBox) && dist > 30)
                    break;

                // The current mode decides the switch: from mode 3 go to 4, from any other mode go
                // to 5 and clear pending input.
                if (GameEngine.levelTypes[GameEngine.levelIndex] == 3)
                    GameEngine.changeMode(4);
                else
                {
                    GameEngine.changeMode(5);
                    GameEngine.resetKeys();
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
                switch (subState) {
                    case 0:
                        // The radius grows by 22 per frame up to `activationDepth`, and only then does
                        // `waitTimer` count down. With `activationDepth` 110 the radius reaches it in 5
                        // frames.
                        if (animSpeed < activationDepth)
                            animSpeed += 22;
                        else
                            waitTimer--;
        
                        // `baseValue` is treated as degrees and scaled into a sine-table index.
                        angleIndex = baseValue * MathUtil.angleFull / 360;
                        // Places the actor on a circle of radius `animSpeed` around (`targetX`,
                        // `targetY`). The `>> 8` divides the sine-times-radius product by 256.
                        posX = targetX + (MathUtil.sin(angleIndex) * animSpeed >> 8);
                        // The y component uses the sine at the complementary index (`fullTurn`
                        // minus the angle).
                        posY = targetY + (MathUtil.sin(MathUtil.angleQuarter - angleIndex) * animSpeed >> 8);
        
                        // Both conditions must hold: the full radius is reached and the
                        // post-growth timer has run out.
                        if (animSpeed >= activationDepth && waitTimer <= 0)
                        {
                            setAnim(2);
        
                            if (owner != null)
                            {
                                if (owner.angle != 0)
                                    GameEngine.playSound(15);
        
                                owner = null;
                            }
        
                            // Keeps the final radius in `activationDepth` and resets the growth counter,
                            // so a later entry to this path starts from radius 0.
                            waitTimer = 0;
                            activationDepth = animSpeed;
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
                MathUtil.interpolate(params[0], params[1], params[4], params[5], params[2], params[3], params[6] * MathUtil.stepTotal / params[7]);
                // `drawSegment` leaves a screen-space point in `MathUtil.resultX`/`offsetY`, and
                // adding the camera turns it back into world coordinates.
                posX = MathUtil.resultX + GameEngine.cameraX;
                posY = MathUtil.resultY + GameEngine.cameraY;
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
                    params[0] = posX - GameEngine.cameraX;
                    params[1] = posY - GameEngine.cameraY;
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
                bodyParts[0].sprite.setShade(layer, 1);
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
                bodyParts[i].render(MathUtil.drawFrame);
                if (isPlaying)
                    bodyParts[i].sprite.setAlpha(layer, (100 - i * 20) * 255 / 100);
                else
                    bodyParts[i].sprite.setShade(layer, i + 2);

                bodyParts[i].sprite.commit(layer);
                if (facingLeft)
                    bodyParts[i].flags |= 0x1;
                else
                    bodyParts[i].flags &= 0xfffffffe;

                // Converts to screen coordinates only for `updateFrame`, then restores world
                // coordinates so `updateTrail` keeps working in world space.
                bodyParts[i].x = bodyParts[i].x - GameEngine.cameraX;
                bodyParts[i].y = bodyParts[i].y - GameEngine.cameraY;
                bodyParts[i].update();
                bodyParts[i].x = bodyParts[i].x + GameEngine.cameraX;
                bodyParts[i].y = bodyParts[i].y + GameEngine.cameraY;
            }
        }

        // Restores the layer after the loop because every part shares the same sprite layer.
        if (isPlaying)
            bodyParts[0].sprite.setAlpha(layer, 255);
        else
            bodyParts[0].sprite.setShade(layer, 1);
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

                if (owner != null && !owner.tryRelease())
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
                if (owner != null && !owner.tryRelease())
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

                    Player.drainHealth(Player.damageTaken[GameEngine.difficulty]);
                    Player.cooldown = 5;
                }

                // Every listed kind that is not idle and overlaps this box is sent back through
                // `defeat`.
                for (int i = 0; i < GameEngine.actorCount; i++)
                {
                    if (GameEngine.actors[i] != null && 
                        (GameEngine.actors[i].kind == 17 ||
                        GameEngine.actors[i].kind == 11 ||
                        GameEngine.actors[i].kind == 23 ||
                        GameEngine.actors[i].kind == 47 ||
                        GameEngine.actors[i].kind == 50 ||
                        GameEngine.actors[i].kind == 73) && 
                        !GameEngine.actors[i].tryRelease() && rectsOverlap(bounds, GameEngine.actors[i].bounds)) {
                        GameEngine.actors[i].defeat();
                    }
                }

                // Steps 20 units along `angle` (in degrees) for the next position.
                int sX = posX + (MathUtil.sin(angle * MathUtil.angleFull / 360) * 20 >> 8);
                int sY = posY + (MathUtil.sin(MathUtil.angleQuarter - angle * MathUtil.angleFull / 360) * 20 >> 8);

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
                // Removed once `frameBox` is no longer fully inside the camera rectangle.
                if (!rectContains(frameBox, GameEngine.screenRect))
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
                    GameEngine.player.drop(3840);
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
                if (owner == null || owner.tryRelease())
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
                            int centreShot = params[12] <= 2 ? 2 : 3;
                            int x = state == 27 || state == 31 ? 
                                params[8] : 
                                params[8] + (params[7] - centreShot) * params[6];
                            int y = params[9];

                            // Step vector of 20 units along the firing angle in `params[5]`.
                            int stepX = MathUtil.sin(params[5] * MathUtil.angleFull / 360) * 20 >> 8;
                            int stepY = MathUtil.sin(MathUtil.angleQuarter - params[5] * MathUtil.angleFull / 360) * 20 >> 8;

                            // trace back along the angle until above the top of the screen
                            int edgeX = x;
                            // Walks backwards along the step vector, at least once, until above
                            // `cameraY`. This gives a start point off the top of the screen on the
                            // same line as the target.
                            do
                            {
                                edgeX -= stepX;
                                y -= stepY;
                            } while (y >= GameEngine.cameraY);

                            if (state == 2 || state == 31)
                            {
                                // Spawns an effect 36 units along the firing angle from the target
                                // point, then launches the shot.
                                createSprite(35, 72, 18, 300);
                                tempActor.posX = x + (MathUtil.sin(params[5] * MathUtil.angleFull / 360) * 36 >> 8);
                                tempActor.posY = params[9] + (MathUtil.sin(MathUtil.angleQuarter - params[5] * MathUtil.angleFull / 360) * 36 >> 8);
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
                if (owner != null && !owner.tryRelease())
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

/*
 * Actor holds the per-object state of a game object and runs the behaviours of two kinds of
 * object. The first is a ride the player can grab and steer. The second is a composite boss whose
 * parts are other actors, found by the ids in params through GameEngine.findActor. The boss parent keeps
 * its parts at fixed offsets and sums their health. Each part runs its own attack, and attacks
 * spawn shots by filling the shared static tempActor through createSprite and then passing it to
 * GameEngine.addActor, so createSprite must run before any tempActor field is set. The static flags
 * healthRefilling, healthFilled and healthTarget are shared by every actor and link a part's attack to the
 * parent's health refill.
 */

    // Behaviour of an actor the player can grab and ride
    public void updateRide()
    {
        findRideTarget();
        switch (state)
        {
            case 0:
                switch (params[0])
                {
                    case 0:
                        // The player is snapped to the centre of bounds with all motion zeroed so
                        // they stay put while mounted; bounds [100,40,140,80] puts them at
                        // (120,60).
                        if (Player.isAttackOpcode(GameEngine.player.state) && rectsOverlap(GameEngine.player.bounds, bounds))
                        {
                            GameEngine.player.setAnim(250);
                            GameEngine.player.facingLeft = false;
                            GameEngine.player.delay = -1;
                            setAnim(7);
                            owner = GameEngine.findActor(params[1]);
                            GameEngine.player.velX = GameEngine.player.velY = GameEngine.player.accelX = GameEngine.player.accelY = 0;
                            GameEngine.player.posY = (bounds[1] + bounds[3]) >> 1;
                            GameEngine.player.posX = (bounds[0] + bounds[2]) >> 1;
                            GameEngine.player.owner = this;
                        }
                        return;

                    case 1:
                    case 2:
                        // Modes 1 and 2 also need the player's bottom edge above the ride's
                        // vertical middle, so only a landing from above grabs.
                        if (Player.isAttackOpcode(GameEngine.player.state) && rectsOverlap(GameEngine.player.bounds, bounds)
                                && GameEngine.player.bounds[3] < (bounds[1] + bounds[3]) >> 1)
                        {
                            GameEngine.player.setAnim(250);
                            GameEngine.player.facingLeft = false;
                            GameEngine.player.delay = -1;
                            setAnim(1);
                            GameEngine.player.velX = GameEngine.player.velY = GameEngine.player.accelX = GameEngine.player.accelY = 0;
                            GameEngine.player.posY = (bounds[1] + bounds[3]) >> 1;
                            GameEngine.player.posX = (bounds[0] + bounds[2]) >> 1;
                            GameEngine.player.owner = this;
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
                            ready = owner.posX - bounds[2] < 60 && !owner.isBehind(GameEngine.player);
                            if (ready)
                            {
                                spawnCompanion(bounds[2] + 52, bounds[1] - 52);
                                moveCompanion(bounds[2] + 52, bounds[1] - 52);
                            }
                            else
                            {
                                releaseIfCompanionIdle();
                            }
                        }
                        else
                        {
                            ready = true;
                        }
                        // On confirm, the player is pinned to the right edge in state 244 with
                        // flag 0x40 and control mode 1. The owner is switched to 117 with delay -1
                        // and the ride moves to state 2.
                        if ((GameEngine.isKeyPressed(65568) || isPressNearCompanion()) && ready)
                        {
                            GameEngine.player.setAnim(244);
                            GameEngine.player.flags |= 0x40;
                            GameEngine.player.posY = (bounds[1] + bounds[3]) >> 1;
                            GameEngine.player.posX = bounds[2];
                            GameEngine.player.setMode(1);
                            owner.setAnim(117);
                            owner.delay = -1;
                            setAnim(2);
                            releaseIfCompanionIdle();
                        }
                    }
                    // Only modes 1 and 2 can hold a direction to enter the driving state 6.
                    if ((params[0] == 1 || params[0] == 2) && GameEngine.isKeyDown(12368))
                        setAnim(6);
                }
                break;

            case 2:
                if (isLastFrame())
                {
                    // GameEngine.fastMode picks one of two parallel chains, 2 to 3 to 4 to 5 or 2 to 10
                    // to 11 to 12, and each step waits for the previous animation to finish.
                    if (GameEngine.fastMode)
                        setAnim(3);
                    else
                        setAnim(10);
                    GameEngine.player.posX = (bounds[0] + bounds[2]) >> 1;
                }
                break;

            case 3:
            case 10:
                if (isLastFrame())
                {
                    if (GameEngine.fastMode)
                        setAnim(4);
                    else
                        setAnim(11);
                    owner = null;
                    releaseIfCompanionIdle();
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
                        GameEngine.nextStage = -1;
                        GameEngine.transitionMode = 1;
                        GameEngine.nextScreen = 57;
                        GameEngine.changeState(13);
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
                        if (GameEngine.player.state == 244)
                        {
                            if (GameEngine.fastMode)
                                setAnim(5);
                            else
                                setAnim(12);
                            GameEngine.player.setAnim(0);
                            GameEngine.player.flags &= ~0x40;
                            GameEngine.player.dropToGround();
                            GameEngine.player.owner = null;
                            break;
                        }
                        // The player's delay of -1, set on grab, guards this so it runs once.
                        // After the player leaves the bounds, their delay becomes 100 and the ride
                        // gets flags 0x20 and 0x40.
                        if (!rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.delay == -1)
                        {
                            GameEngine.player.delay = 100;
                            releaseIfCompanionIdle();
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
                    if (GameEngine.fastMode)
                        setAnim(4);
                    else
                        setAnim(11);
                }
                if (!rectsOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.delay == -1)
                {
                    GameEngine.player.delay = 100;
                    releaseIfCompanionIdle();
                    flags |= 0x20;
                    flags |= 0x40;
                }
                break;

            case 6:
                // The same velocity is written to the ride and the player so they move together;
                // 1536 >> 8 is 6 whole units per tick in either direction.
                updatePhysics(true);
                if (GameEngine.isKeyDown(8256))
                {
                    GameEngine.player.velX = velX = 1536;
                }
                else if (GameEngine.isKeyDown(4112))
                {
                    GameEngine.player.velX = velX = -1536;
                }
                else if (GameEngine.keyReleased(12368))
                {
                    GameEngine.player.velX = velX = 0;
                    setAnim(7);
                }
                // A blocked side stops both actors but keeps state 6, so a later key press can
                // move them again.
                if (facingBlocked())
                {
                    GameEngine.player.velX = velX = 0;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Before healthRefilling is set, health is the sum of parts 0, 1, 2 and 4; part 3 is skipped and missing
     * parts add nothing. Afterwards, health climbs by 5 per call from its last value until it
     * reaches healthTarget, then mirrors the params[3] actor. With healthTarget 23 and health 0 the
     * sequence is 5, 10, 15, 20, then 25 clamped to 23.
     */
    public void updateGroupHealth()
    {
        Actor part;
        if (healthRefilling)
        {
            part = GameEngine.findActor(params[3]);
            if (part != null)
            {
                if (healthFilled)
                    health = part.health;
                else
                {
                    health = health + 5;
                    if (health > healthTarget)
                    {
                        health = healthTarget;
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
                part = GameEngine.findActor(params[0 + i]);
                if (part != null)
                    health = health + part.health;
            }

        }
    }

    /**
     * Advances part 4 (params[4]) by one tick unless it is missing, has flag 0x80 or cannot
     * advance. A part 4 that is dead in state 36 marks its death bit instead.
     */
    public void tickChildStates()
    {
        Actor part;
        part = GameEngine.findActor(params[4]);
        if (part == null || (part.flags & 0x80) != 0 || !part.isInView())
        {
            return;
        }
        if (part.health <= 0 && part.state == 36)
        {
            if ((flags2 & 0x3e) == 14)
                subState = 6;
            flags2 |= 0x20;
        } else
        {
            switch (part.state)
            {
                case 30:
                case 31:
                case 32:
                    part.updatePartAttack();
                    break;

                case 33:
                case 34:
                case 35:
                    // Part 4 attacks only after waitTimer has run out and angleIndex has reached
                    // 0; otherwise it re-aims. Both counters drop every call, so waitTimer stays
                    // at or below zero once expired. With capacity 3 the part attacks, re-aims
                    // twice and attacks again.
                    if (part.waitTimer <= 0)
                    {
                        if (part.angleIndex <= 0)
                        {
                            part.updatePartAttack();
                            part.angleIndex = part.capacity;
                        } else
                        {
                            part.setAnim(part.chooseAttackState());
                        }
                    } else
                    {
                        part.setAnim(part.chooseAttackState());
                    }
                    part.waitTimer--;
                    part.angleIndex--;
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
            Actor part = GameEngine.findActor(params[0 + i]);
            if (part != null)
            {
                if (!part.isLastFrame())
                    continue;
                switch (i)
                {
                    case 0:
                        if (part.health <= 0)
                        {
                            part.setAnim(16);
                            flags2 |= 2;
                            break;
                        }
                        part.setAnim(13);
                        break;

                    case 1:
                        if (part.health <= 0)
                        {
                            part.setAnim(20);
                            flags2 |= 4;
                            break;
                        }
                        part.setAnim(17);
                        break;

                    case 2:
                        if (part.health <= 0)
                        {
                            part.setAnim(20);
                            flags2 |= 8;
                            break;
                        }
                        part.setAnim(17);
                        break;

                    case 3:
                        if (part.health <= 0)
                        {
                            part.setAnim(26);
                            flags2 |= 0x10;
                            break;
                        }
                        // A part 3 finishing state 22 becomes armed and moves to 23.
                        if (part.state == 22)
                        {
                            part.setAnim(23);
                            part.armed = true;
                            break;
                        }
                        // This is 16 only when every death bit except 0x10 is set, meaning parts
                        // 0, 1, 2 and 4 are dead; an armed part 3 then keeps replaying 23.
                        if ((~flags2 & 0x3e) == 16 && part.armed)
                            part.setAnim(23);
                        else
                            part.setAnim(21);
                        break;

                    case 4:
                        if (part.health <= 0)
                        {
                            part.setAnim(36);
                            flags2 |= 0x20;
                            break;
                        }
                        // The parent's armed flag lets part 4 replay state 37 once after it gains
                        // flag 0x80; that flag and armed are both cleared, and a finished 37 drops
                        // back to 33.
                        if (armed && (part.flags & 0x80) != 0)
                        {
                            part.flags &= 0xffffff7f;
                            part.setAnim(37);
                            armed = false;
                            break;
                        }
                        if (part.state == 37)
                            part.setAnim(33);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * With anchorY at 200 and cameraY now 150, posY becomes 350.
     */
    public void restorePosition()
    {
        posX = anchorX;
        posY = GameEngine.cameraY + anchorY;
    }

    /**
     * Must run before restorePosition. posY 300 with cameraY 100 stores anchorY 200.
     */
    public void savePosition()
    {
        anchorX = posX;
        anchorY = posY - GameEngine.cameraY;
    }

    public void spawnBurst()
    {
        createSprite(19, 18, 17, delay + 1);
        // The sprite appears 80 to 160 units right of cameraX and 20 above cameraY, rising.
        tempActor.posX = GameEngine.cameraX + MathUtil.randomRange(80, 160);
        tempActor.posY = GameEngine.cameraY - 20;
        tempActor.velY = -5;
        tempActor.delay = 200;
        GameEngine.addActor(tempActor);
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
        tempActor.homeX = (GameEngine.player.bounds[0] + GameEngine.player.bounds[2]) >> 1;
        // room is the vertical space below the shot, 480 minus its anchored y, with a floor of 60 so
        // the later randomRange and division work.
        int room = 480 - tempActor.anchorY;
        if (room < 60)
            room = 60;
        // The speed is a random amount up to the lookupSin value for 30 * angleUnits / 360 times
        // room, shifted by 8, then scaled by (-512 - GameEngine.gravity) / room.
        int speedX = (Math.abs(MathUtil.randomRange(0, (MathUtil.sin(30 * MathUtil.angleFull / 360) * room) >> 8)) * (-512 - GameEngine.gravity)) / Math.abs(room);
        tempActor.distance = MathUtil.randomRange(60, room) + tempActor.anchorY;
        if ((MathUtil.random.nextInt() & 1) != 0)
            tempActor.velX = -speedX;
        else
            tempActor.velX = speedX;
        tempActor.updateBounds();
        tempActor.flags |= 0x10;
        tempActor.owner = this;
        tempActor.bounced = false;
        GameEngine.addActor(tempActor);
        // This is the shot's own animSpeed; it is set after addActor, which is valid because the
        // same object is changed.
        tempActor.animSpeed = (tempActor.distance << 8) / (tempActor.velY - GameEngine.gravity);
        // The fourth shot of a volley is slower and aimed along the facing
        if (animSpeed == 3)
        {
            // The slowed shot keeps a quarter of the speed. Its sign is flipped to go left for
            // angle 1 or right for angle 2, and velY becomes GameEngine.gravity + 128.
            int slowVelX = tempActor.velX >> 2;
            tempActor.armed = true;
            tempActor.velX = slowVelX;
            if ((angle == 1 && slowVelX > 0) || (angle == 2 && slowVelX < 0))
                tempActor.velX = -slowVelX;
            tempActor.velY = GameEngine.gravity + 128;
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
        scatterFlip = !scatterFlip;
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
                    // When scatterFlip is true, points inside the boss bounds (the kind-21
                    // controller, type21Actor) are pushed to its top or bottom edge. When it is
                    // false, points outside are moved to a random place inside the bounds.
                    if (scatterFlip)
                    {
                        if (containsPoint(cells[pick][0], cells[pick][1], GameEngine.type21Actor.bounds))
                        {
                            if ((MathUtil.random.nextInt() & 1) != 0)
                                cells[pick][1] = GameEngine.type21Actor.bounds[1];
                            else
                                cells[pick][1] = GameEngine.type21Actor.bounds[3];
                        }
                    }
                    else if (!containsPoint(cells[pick][0], cells[pick][1], GameEngine.type21Actor.bounds))
                    {
                        cells[pick][0] = MathUtil.randomRange(GameEngine.type21Actor.bounds[0], GameEngine.type21Actor.bounds[2]);
                        cells[pick][1] = MathUtil.randomRange(GameEngine.type21Actor.bounds[1], GameEngine.type21Actor.bounds[3]);
                    }
                    createSprite(24, 51, 12, delay + 1);
                    tempActor.velX = 0;
                    tempActor.velY = GameEngine.gravity;
                    tempActor.facingLeft = false;
                    // Only x gets GameEngine.cameraX added here; restorePosition adds GameEngine.cameraY to y.
                    tempActor.anchorX = cells[pick][0] + GameEngine.cameraX;
                    tempActor.anchorY = cells[pick][1];
                    gridValues[n][0] = cells[pick][0] + GameEngine.cameraX;
                    gridValues[n][1] = cells[pick][1];
                    cells[pick][0] = -1;
                    tempActor.restorePosition();
                    tempActor.waitTimer = 50;
                    tempActor.flags |= 0x10;
                    tempActor.owner = this;
                    GameEngine.addActor(tempActor);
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
                    // of 100 gives 1280, which is 5 units a step. GameEngine.gravity is added to velY.
                    int dx = gridValues[n][0] - tempActor.anchorX;
                    int dy = gridValues[n][1] - tempActor.anchorY;
                    tempActor.velX = (dx << 8) / 20;
                    tempActor.velY = (dy << 8) / 20 + GameEngine.gravity;
                    tempActor.updateBounds();
                    tempActor.flags |= 0x10;
                    tempActor.owner = this;
                    tempActor.bounced = false;
                    GameEngine.addActor(tempActor);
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
     * Runs a part's attack, chosen by hashValue, unless finished is set. Then, for parts 0 to 4, a
     * finished animation makes the part attack-ready and returns it to idle or death. Parts 2 and
     * 3 compute their animation ids from hashValue.
     */
    public void updatePartAttack()
    {
        flags2 |= 1;
        if (!finished)
        {
            attacking = false;
            switch (hashValue)
            {
                case 0:
                    // Part 0 winds up in 27; whenever 27 or 14 ends, it plays 14 and fires spreads
                    // 0, 1 and 2.
                    if ((state != 27 && state != 14) || !isLastFrame())
                    {
                        if (state != 27 && state != 14)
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
                            healthRefilling = true;
                            healthTarget = health;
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
                    // Bit 1 is cleared when the boss (the kind-21 controller, type21Actor) has none
                    // of the death bits 2, 4 and 8 set.
                    if ((GameEngine.type21Actor.flags2 & 2) == 0 && (GameEngine.type21Actor.flags2 & 0xc) == 0)
                        flags2 &= ~1;
                    if (state >= 30 && state <= 32 && frameTick == 0)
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
        switch (hashValue)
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
                // hashValue 2 gives base 4, animations 20 or 17; hashValue 3 gives base 8,
                // animations 24 or 21.
                int base = (hashValue - 1) * 4;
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
     * dx is the horizontal distance to the player. dy compares this actor's y plus its bounds height
     * with the player's y offset by 66. A mostly vertical gap, where dy > dx - 5, gives 33.
     * Otherwise the result is 34 with the player to the left and 35 with the player to the right.
     * With dx 100, dy 20 and the player to the left, the result is 34.
     */
    public int chooseAttackState()
    {
        int dx = Math.abs(posX - GameEngine.player.posX);
        int dy = Math.abs(posY + bounds[3] - bounds[1] - GameEngine.player.posY + 66);
        if (dy > dx - 5)
            return 33;
        if (dy < dx + 5)
        {
            if (posX > GameEngine.player.posX)
                return 34;
            if (posX < GameEngine.player.posX)
                return 35;
        }
        return 33;
    }

    public void updateChildPositions()
    {
        for (int i = 0; i < 5; i++)
        {
            Actor part = null;
            // A -1 slot is skipped without a lookup.
            if (params[0 + i] != -1)
                part = GameEngine.findActor(params[0 + i]);
            if (part != null)
            {
                part.posX = posX + part.targetX;
                part.posY = posY + part.targetY;
            }
        }

        if (params[15] != -1)
        {
            Actor linked = GameEngine.findActor(params[15]);
            if (linked != null)
            {
                linked.posX = posX + linked.targetX;
                linked.posY = posY + linked.targetY;
                // When the params[15] actor finishes state 3, its flags lose 0x10 and gain 0x20
                // and 0x80.
                if (linked.state == 3 && linked.isLastFrame())
                {
                    linked.flags &= 0xffffffef;
                    linked.flags |= 0x20;
                    linked.flags |= 0x80;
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
        if (scriptFlags == null)
        {
            scriptFlags = new boolean[10];
            for (int i = 0; i < 10; i++)
                scriptFlags[i] = false;

            scriptFlags[7] = true;
        }
    }

    /**
     * Sets slot 0; scriptFlags must already exist.
     */
    public void lockMovement()
    {
        scriptFlags[0] = true;
    }

    public void unlockMovement()
    {
        scriptFlags[0] = false;
    }

/*
 * Holds one game object's position, motion, collision box and script state, and runs its
 * byte-coded script. resetScript seeds one cursor per stage from GameEngine.scriptStart. updateScript,
 * called once per tick, then advances scriptTick and runs each stage's due commands, which move
 * the target actor or the camera, change animations and flag bits, or call runCommand. The other
 * methods share static state. createSprite leaves the newly built actor in tempActor, and callers
 * must read it before the next spawn. isLineBlocked reports the first blocking tile through
 * hitTileX/hitTileY. bonusFlag and linkedSprite are shared by every actor.
 */

    /**
     * Advances this actor's script by one tick and runs the commands of every stage that are due.
     */
    public void updateScript() {
        // scriptFlags[0] stops all script work for this actor, including the player freeze at the end.
        if (!scriptFlags[0]) {
            Actor affectedActor = null;
            // While skipping is allowed and the input with mask 0x20000 is down, the run switches
            // to skipping, so the tick then advances on every call even when slowed.
            // GameEngine.pendingMode is applied unless the active slot's mode is 3.
            if (scriptFlags[2] && GameEngine.isKeyDown(0x20000)) {
                scriptFlags[1] = true;
                if (GameEngine.levelTypes[GameEngine.levelIndex] != 3) {
                    GameEngine.applyMode(GameEngine.pendingMode);
                }
            }
            if (scriptTick >= 0) {
                // Assumes every stage is finished; any stage that still has bytes clears this flag
                // again.
                scriptFlags[5] = true;
                byte[][] entityScriptSet = GameEngine.animScripts[attachedId];
                // Commands compare against the value from before the increment, so the tick played
                // now is the one read here; the increment prepares the next call.
                short tick = scriptTick;
                if (scriptFlags[1] || !actionActive || GameEngine.frameTick % frameCounter == 0) {
                    scriptTick++;
                }
                for (int stageIndex = 0; stageIndex < entityScriptSet.length; stageIndex++) {
                    byte[] stageBytes = entityScriptSet[stageIndex];
                    // A stage whose cursor can no longer hold a 2-byte start cycle is finished and
                    // skipped whole, including its camera or target move.
                    if (stageCursors[stageIndex] < stageBytes.length - 2) {
                        // Stage header: target type, slot and, for type 2, the target uid
                        byte cmd = stageBytes[0];
                        Actor targetActor = null;
                        // Type 0 turns scrolling off and type 1 locks scrolling unless snap mode
                        // is on. Only type 2 resolves a target actor, so the move and animation
                        // commands of other types act on nothing.
                        if (cmd == 0) {
                            GameEngine.scrollEnabled = false;
                        } else if (cmd == 1) {
                            GameEngine.scrollLocked = !GameEngine.scrollSnap;
                        } else if (cmd == 2) {
                            // A static-type actor's first stage always drives the actor itself and
                            // ignores the stored uid.
                            if (isStaticType() && stageIndex == 0) {
                                targetActor = this;
                            } else {
                                // Little-endian 16-bit uid: bytes 0x34 then 0x12 give 0x1234.
                                int targetId = (stageBytes[2] & 0xFF) + ((stageBytes[3] & 0xFF) << 8);
                                targetActor = GameEngine.findActor(targetId);
                                if (targetActor == null) {
                                    // A missing target is only logged; the later per-actor effects
                                    // check for null and are skipped.
                                    MathUtil.log("uid=" + targetId);
                                }
                            }
                        }
                        // A block at the cursor holds a 16-bit start cycle, then a command count
                        // byte, then the commands, each an opcode byte followed by its operands.
                        int scriptCursor = stageCursors[stageIndex];
                        // Stays -1 unless a move command is pending in this block; it gates the
                        // interpolation below.
                        short stageStartCycle = -1;
                        // The short cast makes values above 0x7FFF negative.
                        short startCycle = (short) ((stageBytes[scriptCursor] & 0xFF)
                                + ((stageBytes[scriptCursor + 1] & 0xFF) << 8));
                        scriptCursor += 2;
                        byte cycleCountInStage = stageBytes[scriptCursor];
                        int targetScrollX = 0;
                        scriptCursor++;
                        int targetScrollY = 0;
                        // Every branch must leave scriptCursor just past its operands; otherwise
                        // the next opcode is read from the wrong byte.
                        for (int commandIndex = 0; commandIndex < cycleCountInStage; commandIndex++) {
                            int dataStart = scriptCursor + 1;
                            byte command13ActStageIndex = stageBytes[scriptCursor];
                            // Opcodes 100 and up go to runCommand, which returns their operand
                            // length. A negative result ends the whole update at once, with no
                            // cursor store and no move or camera step for this call.
                            if (command13ActStageIndex >= 100) {
                                int dataLen = runCommand(command13ActStageIndex, stageBytes, dataStart,
                                        tick, startCycle);
                                if (dataLen < 0) {
                                    return;
                                }
                                scriptCursor = dataLen + dataStart;
                            } else {
                                switch (command13ActStageIndex) {
                                case 11:
                                case 12:
                                case 21:
                                case 25:
                                case 31: {
                                    // Destination X and Y as signed 16-bit little-endian values.
                                    short moveX = (short) ((stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8));
                                    dataStart += 2;
                                    short moveY = (short) ((stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8));
                                    dataStart += 2;
                                    int destY;
                                    // Opcode 25 scales both by 3/2 with truncation: 100 becomes
                                    // 150 and -3 becomes -4.
                                    if (command13ActStageIndex == 25) {
                                        moveX = (short) (moveX * 3 / 2);
                                        destY = (short) (moveY * 3 / 2);
                                    } else {
                                        destY = moveY;
                                    }
                                    // A move is prepared only while the tick has not passed the
                                    // start cycle, which is the arrival cycle. On later ticks it
                                    // falls through to the generic cursor step with its four
                                    // operand bytes already consumed.
                                    if (tick <= startCycle) {
                                        // Opcode 25 on the actor itself is relative to firstSlot
                                        // and offsetY.
                                        if (targetActor == this && command13ActStageIndex == 25) {
                                            targetScrollX = firstSlot + moveX;
                                            destY += offsetY;
                                        } else {
                                            targetScrollX = moveX;
                                        }
                                        // Opcode 12 shifts the point by (-400, -240) before the
                                        // clamp.
                                        if (command13ActStageIndex == 12) {
                                            targetScrollX -= 400;
                                            destY -= 240;
                                        }
                                        // Opcodes 11 and 12 turn off snap mode and clamp X to
                                        // 0..levelWidth-800 and Y to 0..levelHeight-480; with
                                        // levelWidth 2000, an X of 1500 becomes 1200 and -10
                                        // becomes 0.
                                        if (command13ActStageIndex == 11 || command13ActStageIndex == 12) {
                                            GameEngine.scrollSnap = false;
                                            targetScrollX = targetScrollX < 0 ? 0
                                                    : targetScrollX > GameEngine.levelWidth - 800
                                                            ? GameEngine.levelWidth - 800
                                                            : targetScrollX;
                                            if (destY < 0) {
                                                destY = 0;
                                            } else if (destY > GameEngine.levelHeight - 480) {
                                                destY = GameEngine.levelHeight - 480;
                                            }
                                        }
                                        scriptCursor = dataStart;
                                        targetScrollY = destY;
                                        stageStartCycle = startCycle;
                                        // continue skips the generic cursor step at the end of the
                                        // switch, so the cursor was set just above.
                                        continue;
                                    }
                                    break;
                                }
                                case 13:
                                    if (tick == startCycle) {
                                        // The operand is a stage index in the same script set. If
                                        // that stage targets an actor by uid, the camera focuses
                                        // on that actor with scroll unlocked and snap on.
                                        int spawnId = stageBytes[dataStart] & 0xFF;
                                        byte[] spawnScript = entityScriptSet[spawnId];
                                        if (spawnScript[0] == 2) {
                                            int spawnTargetId = (spawnScript[2] & 0xFF)
                                                    + ((spawnScript[3] & 0xFF) << 8);
                                            GameEngine.focusActor = GameEngine.findActor(spawnTargetId);
                                            GameEngine.scrollLocked = false;
                                            GameEngine.scrollSnap = true;
                                        }
                                    }
                                    // skip the stage index and two 16-bit values
                                    scriptCursor = dataStart + 5;
                                    continue;
                                case 22:
                                case 32:
                                    if (startCycle <= tick) {
                                        // Built from two unsigned bytes, so the value is 0..65535.
                                        int animFrame = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        if (animFrame < 0) {
                                            animFrame += 0x100;
                                        }
                                        if (targetActor != null) {
                                            // Animation 139 on a kind 11 target also stores this
                                            // actor's uid in variable 0 and plays sound 3.
                                            if (targetActor.kind == 11 && animFrame == 139) {
                                                GameEngine.notifyEvent(0, uid);
                                                GameEngine.playSound(3);
                                            }
                                            targetActor.setAnim(animFrame);
                                        }
                                    }
                                    scriptCursor = dataStart + 2;
                                    continue;
                                case 23:
                                    if (startCycle <= tick) {
                                        int attrMask = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8)
                                                + (stageBytes[dataStart + 2] & 0xFF)
                                                << ((stageBytes[dataStart + 3] & 0xFF) << 24) + 16;
                                        if (targetActor != null) {
                                            // Sets the mask bits on the target, and facing follows
                                            // bit 0 of the result.
                                            targetActor.flags = attrMask >> 16 | targetActor.flags;
                                            targetActor.facingLeft = (targetActor.flags & 0x01) != 0;
                                        }
                                    }
                                    scriptCursor = dataStart + 4;
                                    continue;
                                case 24:
                                    if (startCycle <= tick) {
                                        int attrMask = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8)
                                                + (stageBytes[dataStart + 2] & 0xFF)
                                                << ((stageBytes[dataStart + 3] & 0xFF) << 24) + 16;
                                        if (targetActor != null) {
                                            targetActor.flags &= ~(attrMask >> 16);
                                            // Clears the mask bits; the target faces left unless
                                            // bit 0 was among the cleared bits.
                                            targetActor.facingLeft = ((attrMask >> 16) & 0x01) != 0x01;
                                        }
                                    }
                                    scriptCursor = dataStart + 4;
                                    continue;
                                case 34:
                                case 35:
                                case 36: {
                                    // Opcodes 34 to 36 first read a uid and look the actor up,
                                    // then fall through to the shared flag handling.
                                    int condId = (stageBytes[dataStart] & 0xFF)
                                            + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                    dataStart += 2;
                                    affectedActor = GameEngine.findActor(condId);
                                }
                                case 37:
                                case 38:
                                case 39: {
                                    // Number of 16-bit references: 34 and 37 read 1, 35 and 38
                                    // read 2, 36 and 39 read 3.
                                    int flagTestCount = (command13ActStageIndex - 34) % 3 + 1;
                                    int flagTestRef0 = -1;
                                    int flagTestRef1 = -1;
                                    int flagTestRef2 = -1;
                                    if (flagTestCount >= 1) {
                                        flagTestRef0 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    if (flagTestCount >= 2) {
                                        flagTestRef1 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    if (flagTestCount >= 3) {
                                        flagTestRef2 = (stageBytes[dataStart] & 0xFF)
                                                + ((stageBytes[dataStart + 1] & 0xFF) << 8);
                                        dataStart += 2;
                                    }
                                    // When the looked-up actor exists, the flag command is skipped
                                    // and the lookup is cleared, so 34 to 36 act only when their
                                    // uid finds no actor, while 37 to 39 always act.
                                    if (affectedActor != null) {
                                        affectedActor = null;
                                        scriptCursor = dataStart;
                                        continue;
                                    }
                                    // Runs only on the exact start tick, whereas the animation and
                                    // flag-bit commands use start <= tick.
                                    if (startCycle == tick) {
                                        runCommand(flagTestRef0, flagTestRef1, flagTestRef2, flagTestCount);
                                    }
                                    scriptCursor = dataStart;
                                    continue;
                                }
                                // An unknown opcode is treated as having no operands, so the
                                // cursor moves one byte past it.
                                default:
                                    break;
                                }
                                scriptCursor = dataStart;
                            }
                        }
                        // Both branches store the cursor, so a block is consumed on the first call
                        // whose tick has reached its start cycle. Until then the cursor stays and
                        // the same block is read again on the next tick.
                        if (startCycle == tick) {
                            stageCursors[stageIndex] = scriptCursor;
                        } else if (startCycle < tick) {
                            stageCursors[stageIndex] = scriptCursor;
                        }
                        if (stageCursors[stageIndex] < stageBytes.length - 2) {
                            scriptFlags[5] = false;
                        }
                        // Each tick covers 1/(remaining cycles + 1) of the distance left. Camera
                        // at 0 with target 300, start cycle 10 and tick 7 steps 300/4=75; the next
                        // tick steps 225/3=75. At tick == start the divisor is 1 and the move
                        // lands exactly.
                        if (stageStartCycle >= 0) {
                            if (cmd == 1) {
                                GameEngine.cameraX += (targetScrollX - GameEngine.cameraX) / (stageStartCycle - tick + 1);
                                GameEngine.cameraY += (targetScrollY - GameEngine.cameraY) / (stageStartCycle - tick + 1);
                            } else if (targetActor != null) {
                                int stepX = (targetScrollX - targetActor.posX) / (stageStartCycle - tick + 1);
                                int stepY = (targetScrollY - targetActor.posY) / (stageStartCycle - tick + 1);
                                if (actionActive) {
                                    // The slowed step keeps 8 fractional bits through the
                                    // division: a step of 10 with frameCounter 3 gives 2560/3=853,
                                    // and 853>>8=3.
                                    stepX = (stepX << 8) / frameCounter >> 8;
                                    stepY = (stepY << 8) / frameCounter >> 8;
                                }
                                // Riders move only when the target is a kind 51 or 43 actor that
                                // is flagged 0x200 or still playing its own script. The player
                                // moves in X always, and in Y unless the target is kind 43.
                                if ((((targetActor.flags & 0x200) != 0) || targetActor.isPlaying())
                                        && ((targetActor.kind == 51) || (targetActor.kind == 43))) {
                                    // The player rides along on a moving platform or ladder
                                    if ((Player.carriedObject != null && Player.carriedObject == targetActor)
                                            || (Player.ladderObject != null
                                                    && Player.ladderObject == targetActor)) {
                                        GameEngine.player.posX += stepX;
                                        if (targetActor.kind != 43) {
                                            GameEngine.player.posY += stepY;
                                        }
                                    }
                                    for (int actIdx = 0; actIdx < GameEngine.actorCount; actIdx++) {
                                        if (((GameEngine.actors[actIdx] != null))) {
                                            if ((GameEngine.actors[actIdx] != null))
                                                GameEngine.actors[actIdx].updatePriority();
                                            // Carried actors are kinds 11, 23, 17 and 9 without
                                            // flag 0x100, with depth below 2 and no flag 32, or
                                            // with flag 16, and only those whose owner2 is this
                                            // target.
                                            if (((GameEngine.actors[actIdx] != null))
                                                    && !((GameEngine.actors[actIdx].flags & 256) != 0)
                                                    && (((GameEngine.actors[actIdx].depth < 2
                                                            && !((GameEngine.actors[actIdx].flags & 32) != 0))
                                                            || ((GameEngine.actors[actIdx].flags & 16) != 0)))
                                                    && ((GameEngine.actors[actIdx].kind == 11)
                                                            || (GameEngine.actors[actIdx].kind == 23)
                                                            || (GameEngine.actors[actIdx].kind == 17)
                                                            || (GameEngine.actors[actIdx].kind == 9))) {
                                                if (GameEngine.actors[actIdx].owner2 != null
                                                        && GameEngine.actors[actIdx].owner2 == targetActor) {
                                                    GameEngine.actors[actIdx].posX += stepX;
                                                    GameEngine.actors[actIdx].posY += stepY;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The target moves after its riders so that all of them share the
                                // same step.
                                targetActor.posX = stepX + targetActor.posX;
                                targetActor.posY = stepY + targetActor.posY;
                                // For kind 11 the tracked params are rebuilt from the new
                                // position: 9 and 11 are the position plus offsets 15 and 16, and
                                // 10 and 12 add extents 17 and 18. subState is reset to 0.
                                if (targetActor != null && targetActor.kind == 11) {
                                    targetActor.params[3] = targetActor.posX;
                                    targetActor.params[4] = targetActor.posY;
                                    targetActor.params[9] = targetActor.posX + targetActor.params[15];
                                    targetActor.params[11] = targetActor.posY + targetActor.params[16];
                                    targetActor.params[10] = targetActor.posX + targetActor.params[15]
                                            + targetActor.params[17];
                                    targetActor.params[12] = targetActor.posY + targetActor.params[16]
                                            + targetActor.params[18];
                                    targetActor.subState = 0;
                                }
                                targetActor.updateBounds();
                                targetActor.isInView();
                            }
                        }
                        if (linkedSprite != null) {
                            GameEngine.player.snapToTarget(linkedSprite);
                        }
                    }
                }
                // Once every stage is exhausted, endState closes the run for this script id.
                if (scriptFlags[5]) {
                    endState(attachedId);
                }
            }
            // While this actor is the controlled one and its script has advanced at least one
            // tick, all player motion is zeroed unless the player has flag 0x200.
            if (GameEngine.currentActor == this && scriptTick > 0 && (GameEngine.player.flags & 0x200) == 0) {
                GameEngine.player.accelX = 0;
                GameEngine.player.velX = 0;
                GameEngine.player.accelY = 0;
                GameEngine.player.velY = 0;
            }
        }
    }

    /** Arms a fresh script run and seeds each stage cursor to its program start. */
    public void resetScript() {
        scriptFlags[0] = false;
        scriptFlags[2] = false;
        // A tick of -1 keeps updateScript from running any commands until scriptTick is set to 0
        // or more.
        scriptTick = -1;
        actionState = null;

        // The cursor array is reused when the stage count matches and reallocated otherwise.
        if ((stageCursors != null) && (stageCursors.length != GameEngine.scriptStart[attachedId].length)) {
            stageCursors = null;
        }

        if (stageCursors == null) {
            stageCursors = new int[GameEngine.scriptStart[attachedId].length];
        }

        // Every stage cursor restarts at its program offset.
        for (int i = 0; i < GameEngine.scriptStart[attachedId].length; i++) {
            stageCursors[i] = GameEngine.scriptStart[attachedId][i];
        }
    }

    public boolean isPlaying() {
        // False with no script, when stopped, and before the first tick is set.
        return (attachedId < 0) ? false : (scriptFlags[0] ? false : scriptTick >= 0);
    }

    public boolean isPlayerClose() {
        // Strict limits: a horizontal gap of 39 passes and 40 fails. It also needs bit 8 of the
        // player's subState clear and bonusFlag unset.
        return ((Math.abs(GameEngine.player.posX - posX) < 40) && ((Math.abs(GameEngine.player.posY - posY) < 50)
                && (((GameEngine.player.subState & 8) == 0) && !bonusFlag)));
    }

    public void ensureChild(int animId, int x, int y) {
        // Creates the attachment only once; later calls do nothing even with other arguments. The
        // given coordinates replace the position copied from this actor, and the child does not
        // face left.
        if (attachment == null) {
            spawnPrimary(14, 9, animId, 302);
            attachment.posX = x;
            attachment.posY = y;
            attachment.facingLeft = false;
        }
    }

    public void spawnAt(int anim, int x, int y) {
        // Builds a kind 24 actor from animation 51, with the given frame and delay 201, at the
        // given point. The fixed-point copy is shifted by 8 (100 becomes 25600), all motion is
        // zeroed, and the actor is registered through GameEngine.addActor; tempActor still refers to it
        // afterwards.
        createSprite(24, 51, anim, 201);
        tempActor.facingLeft = false;
        tempActor.fixedX = x << 8;
        tempActor.fixedY = y << 8;
        tempActor.posX = x;
        tempActor.posY = y;
        tempActor.accelY = tempActor.accelX = tempActor.velY = tempActor.velX = 0;
        tempActor.updateBounds();
        GameEngine.addActor(tempActor);
    }

    public void attachTo(Actor newAnchor) {
        // The previous anchor loses bit 0x100 before any new one is set; passing null only
        // detaches.
        if (anchor != null) {
            anchor.flags &= ~0x100;
            anchor = null;
        }
        if (newAnchor != null) {
            anchor = newAnchor;
            newAnchor.flags |= 0x100;
        }
    }

    /**
     * Starts the interaction animation on this object when the player may interact with it.
     *
     * @param player The actor that initiated the interaction.
     * @return whether the interaction started
     */
    protected boolean tryInteract(Actor player) {
        boolean out = false;
        // Player states 268, 267 and 291 block interaction outright.
        if (!((GameEngine.player.state == 268) || (GameEngine.player.state == 267)
                || (GameEngine.player.state == 291))) {
            // isWallBetween must be false, meaning no tile with code 12 or more lies between the
            // two box centres. isInView is evaluated last.
            if (!Player.inputLocked && !isWallBetween(player)
                    && (!((GameEngine.player.subState & 8) != 0) || !bonusFlag)
                    && isInView()) {

                if (shouldTrackPlayer()) {
                    // Only subState 0 or 1 may start an interaction; any other value returns
                    // false.
                    if ((subState != 0) && (subState != 1)) {
                    } else {
                        out = true;

                        if (!isBehind(GameEngine.player)) {
                            facingLeft = !facingLeft;
                        }
                        // A pending bonus is consumed: bit 8 of the player's subState is cleared,
                        // and a projectile is spawned from hudActors[0].params[4] when that HUD
                        // actor exists.
                        if (bonusFlag) {
                            GameEngine.player.subState &= ~(8);
                            if (GameEngine.hudActors[0] != null) {
                                GameEngine.player.spawnProjectile(GameEngine.hudActors[0].params[4], 0, 0, -1, -1, 50,
                                        50);
                            }
                        }
                        subState = 1;
                        if (kind == 11) {
                            setAnim(5);
                        } else if (kind == 73) {
                            if (params[0] == 3) {
                                setAnim(155);
                                // Kind 73 with params[0] == 3 aims 60 pixels ahead in the facing
                                // it has after the flip above.
                                targetX = posX + (facingLeft ? -60 : 60);
                            } else {
                                setAnim(154);
                            }
                        }
                        // A player owner of kind 69 in state 6 or 2 is taken over. It becomes this
                        // actor's owner, its motion and the player's are zeroed, it gets animation
                        // 7 and subState 1, and targetX becomes its x, replacing the 60-pixel
                        // target.
                        if (GameEngine.player.owner != null) {
                            if (GameEngine.player.owner.kind == 69) {
                                if (GameEngine.player.owner.state == 6 || GameEngine.player.owner.state == 2) {
                                    owner = GameEngine.player.owner;
                                    owner.velY = owner.velX = owner.accelY = owner.accelX = 0;
                                    GameEngine.player.velY = GameEngine.player.velX = GameEngine.player.accelY = GameEngine.player.accelX = 0;
                                    owner.setAnim(7);
                                    owner.subState = 1;
                                    targetX = owner.posX;
                                }
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Walks the tiles between two points; on the first solid tile stores its position in
     * {@link #hitTileX}/{@link #hitTileY} and returns true.
     */
    public boolean isLineBlocked(int x1, int y1, int x2, int y2) {
        // Pixel coordinates become 30-pixel tile indices.
        int tx1 = x1 / 30;
        int tx2 = x2 / 30;
        int ty1 = y1 / 30;
        int ty2 = y2 / 30;
        int dx = tx2 - tx1;
        int dy = ty2 - ty1;
        int xi = 1;
        int yi = 1;
        if (dx < 0) {
            xi = -1;
            dx = -dx;
        }
        if (dy < 0) {
            yi = -1;
            dy = -dy;
        }
        // Integer line walk: each loop steps one tile along the longer axis and adds the shorter
        // delta to ii, which starts at half the longer one. From (0,0) to (4,2) it checks (0,0),
        // (1,0), (2,1) and (3,1); the end tile itself is never checked.
        if (dx > dy) {
            // Horizontal traversal
            int ii = dx >> 1;
            while (tx1 != tx2) {
                int tile = getTileAt(tx1, ty1);
                // Tile codes of 12 and above block the line.
                if (tile >= 12) {
                    hitTileX = tx1 * 30;
                    hitTileY = ty1 * 30;
                    return true;
                }
                tx1 += xi;
                ii += dy;
                if (ii > dx) {
                    ty1 += yi;
                    ii -= dx;
                }
            }
        } else {
            // Vertical traversal
            int ii = dy >> 1;
            while (ty1 != ty2) {
                int tile = getTileAt(tx1, ty1);
                if (tile >= 12) {
                    hitTileX = tx1 * 30;
                    hitTileY = ty1 * 30;
                    return true;
                }
                ty1 += yi;
                ii += dx;
                if (ii > dy) {
                    tx1 += xi;
                    ii -= dy;
                }
            }
        }
        // Also reached when both points lie in the same tile, since neither loop then runs; ties
        // between dx and dy take the vertical branch.
        return false;
    }

    /**
     * Creates a new actor with the given parameters and stores it in {@code attachedObject}.
     *
     * @param kind   Sprite kind code.
     * @param animId Animation ID.
     * @param frame  Animation frame.
     * @param delay  Value stored in the new actor's {@code delay}.
     */
    public void spawnSecondary(int kind, int animId, int frame, int delay) {
        // The old reference is dropped, not released.
        if (attachedObject != null) {
            attachedObject = null;
        }
        createSprite(kind, animId, frame, delay);
        attachedObject = tempActor;
        // tempActor is cleared so the static field no longer refers to the new actor.
        tempActor = null;
    }

    /** Variant of {@link #spawnSecondary} that stores the new actor in {@code attachment}. */
    public void spawnPrimary(int kind, int animId, int frame, int delay) {
        if (attachment != null) {
            attachment = null;
        }
        createSprite(kind, animId, frame, delay);
        attachment = tempActor;
        tempActor = null;
    }

    /**
     * Creates a new actor in the static {@link #tempActor} field, placed at this actor's position
     * and facing, and recalculates its bounds.
     *
     * @param kind   The sprite type/classification.
     * @param animId The animation ID to load.
     * @param frame  The animation frame to set.
     * @param delay  The value stored in the new actor's {@code delay}.
     */
    public void createSprite(int kind, int animId, int frame, int delay) {
        // The actor is not registered with Game here; spawnAt calls GameEngine.addActor itself.
        tempActor = new Actor();
        tempActor.uid = -1;
        tempActor.depth = 0;
        tempActor.kind = kind;
        tempActor.sprite = GameEngine.loadSprite(animId);
        tempActor.setAnim(frame);
        tempActor.delay = delay;
        tempActor.posX = posX;
        tempActor.posY = posY;
        tempActor.facingLeft = facingLeft;
        tempActor.updateBounds();
    }

    /** Tile collision against the side walls, with optional position correction. */
    public void updatePhysics(boolean process) {
        justCorrected = true;
        // The slope value is used only as the upward correction on the flipped path.
        int footTileC = computeFloorOffset();
        // The box is widened by one pixel on each side so that tiles touching an edge are caught.
        // The lowest 15 pixels are left out of the wall scan, and kind 0 in states 12, 7, 32 and
        // 199 leaves out 15 more.
        int hbMinX = bounds[0] - 1;
        int hbMaxX = bounds[2] + 1;
        int hbMinY = bounds[1];
        int hbMaxY = bounds[3] - 15;
        if ((kind == 0) && ((state == 12) || (state == 7) || (state == 32) || (state == 199))) {
            hbMaxY -= 15;
        }
        blockedLeft = false;
        blockedRight = false;
        landingFlag = false;
        cornerTypeA = 0;
        cornerTypeB = 0;
        if (process) {
            // A flipped actor with footTile below 10 other than 5 is pushed down past its top tile row.
            // With hbMinY 65 the first push adds 30-5+1=26, and the second adds 15-5+4=14.
            // Otherwise the slope is subtracted.
            if (isFlipped) {
                if (footTile < 10 && footTile != 5) {
                    if (headTile >= 12 && headTile != 23) {
                        landingFlag = true;
                        posY += 30 - hbMinY % 30 + 1;
                    } else if ((footTileAlt >= 12 || footTileAlt == 5) && headTile != 23) {
                        landingFlag = true;
                        posY += 15 - hbMinY % 30 + 4;
                    }
                } else {
                    posY -= footTileC;
                }
            }
            // The bounds and the scan box are recomputed after the vertical push.
            updateBounds();
            hbMinX = bounds[0] - 1;
            hbMaxX = bounds[2] + 1;
            hbMinY = bounds[1];
            hbMaxY = bounds[3] - 15;
        }
        // Tiles one row above the box on each side; when solid, the blocked row count starts from
        // that row.
        int tileLeftA = getTileAt(hbMinX / 30, hbMinY / 30 - 1);
        int tileRightA = getTileAt(hbMaxX / 30, hbMinY / 30 - 1);
        // Rows are scanned from the top down and the scan stops at the first blocked row. With
        // hbMinY 60 and hbMaxY 150 it covers rows 2 to 5; a wall at row 3 with no solid tile above
        // gives 5-3+1=3 rows, or 5-1+1=5 when the tile above is solid.
        for (int row = hbMinY / 30; row <= (hbMaxY / 30); row++) {
            int code = getTileAt(hbMinX / 30, row);
            if (code > cornerTypeA) {
                cornerTypeA = code;
                if (cornerTypeA >= 18) {
                    if (tileLeftA >= 18) {
                        tileX = hbMaxY / 30 - (hbMinY / 30 - 1) + 1;
                    } else {
                        tileX = hbMaxY / 30 - row + 1;
                    }
                    blockedLeft = true;
                }
            }
            code = getTileAt(hbMaxX / 30, row);
            if (code > cornerTypeB) {
                cornerTypeB = code;
                if (cornerTypeB >= 18) {
                    if (tileRightA >= 18) {
                        blockWidth = hbMaxY / 30 - (hbMinY / 30 - 1) + 1;
                    } else {
                        blockWidth = hbMaxY / 30 - row + 1;
                    }
                    blockedRight = true;
                }
            }
            if (blockedLeft || blockedRight)
                break;
        }
        if (process && justCorrected) {
            // When both sides or neither side are blocked, nothing is pushed. Otherwise the push
            // direction depends only on which side is blocked, whatever the sign of velX.
            if (blockedLeft == blockedRight) {
                blockedRight = false;
                blockedLeft = false;
            } else if (velX <= 0) {
                if (blockedLeft) {
                    // The left edge moves to the start of the next tile: bounds[0] 62 gives hbMinX
                    // 61, (91)%30=1, a shift of 28, and bounds[0] 90. The +30 keeps the modulo
                    // non-negative for small negative edges.
                    posX += 30 - (hbMinX + 30) % 30 - 1;
                    computeFloorOffset();
                } else {
                    // The right edge moves to the end of the previous tile: bounds[2] 124 gives
                    // hbMaxX 125, a shift of -5, and bounds[2] 119.
                    posX -= hbMaxX % 30;
                    computeFloorOffset();
                }
            } else {
                if (blockedRight) {
                    posX -= hbMaxX % 30;
                    computeFloorOffset();
                } else {
                    posX += 30 - (hbMinX + 30) % 30 - 1;
                    computeFloorOffset();
                }
            }
        }
        updateBounds();
        // Centres come from the final box after any push.
        centerX = (bounds[0] + bounds[2]) >> 1;
        centerY = (bounds[1] + bounds[3]) >> 1;
    }

    public boolean isWallBetween(Actor other) {
        // True when a tile with code 12 or more lies between the two box centres, which also
        // updates hitTileX/hitTileY; false when either actor has no bounds.
        return ((bounds != null) && (other.bounds != null) ? isLineBlocked(((bounds[0] + bounds[2]) >> 1),
                ((bounds[1] + bounds[3]) >> 1), ((other.bounds[0] + other.bounds[2]) >> 1),
                ((other.bounds[1] + other.bounds[3]) >> 1)) : false);
    }

    public void hitBy(Actor projectile) {
        Player.bridgeObject = null;
        // Hit effects are spawned through the projectile at this actor's x and vertical centre;
        // the second one appears only while hasBlood is set.
        projectile.spawnActor(8, 5, 14, facingLeft, posX, (bounds[1] + bounds[3]) >> 1, 300);
        if (GameEngine.hasBlood) {
            projectile.spawnActor(8, 69, 0, facingLeft, posX, ((bounds[1] + bounds[3]) >> 1), 300);
        }
        if ((projectile.kind == 11) || (projectile.kind == 17)
                || (projectile.kind == 23) || (projectile.kind == 50)
                || (projectile.kind == 73)) {
            // For these kinds the actor faces the side the projectile came from.
            facingLeft = projectile.posX < posX;
        }
        // Knockback of 1536 = 6 pixels per tick away from the facing, so an actor facing left
        // moves right.
        velX = facingLeft ? 1536 : -1536;
        // Tile column next to the actor in the knockback direction, at its row; a solid tile
        // there, a blocked facing or a step edge cancels the knockback.
        int ca = velX < 0 ? ((posX / 30) - 1) : ((posX / 30) + 1);
        int rw = posY / 30;
        if (facingBlocked() || atEdgeBehind() || getTileAt(ca, rw) >= 12) {
            velX = 0;
        }
        // Animation 0 is set before updateBounds, so the limits below use that pose's width; the
        // final animation is chosen at the end.
        setAnim(0);
        updateBounds();
        // The scroll limits are inset by the box width: mapLeft 300 and width 40 give 340, and
        // an actor that would reach x 340 or less is snapped there and stopped. Each limit applies
        // only when it is positive.
        int cxMin = GameEngine.mapLeft + (bounds[2] - bounds[0]);
        int cxMax = GameEngine.mapRight - (bounds[2] - bounds[0]);
        if (posX + (velX >> 8) <= cxMin && GameEngine.mapLeft > 0) {
            velX = 0;
            posX = cxMin;
        } else {
            if (posX + (velX >> 8) >= cxMax && GameEngine.mapRight > 0) {
                velX = 0;
                posX = cxMax;
            }
        }
        if (projectile.kind == 61 && prevState == 6) {
            setAnim(6);
        } else {
            setAnim(9);
        }
    }

    /**
     * Keeps the child actor in step with this actor.
     *
     * <p>
     * The child's bit 0 of {@link #flags} mirrors its {@link #facingLeft}. When {@code flipAnim} is
     * {@code true} the child copies position and motion exactly. Otherwise its vertical velocity is
     * damped to 80% and the other motion values are cleared; once it falls more than 720 pixels below
     * the camera top it is released.
     *
     * @param flipAnim if {@code true}, the child copies all motion state every frame.
     */
    public void updateFollower(boolean flipAnim) {
        if (child != null) {
            if (child.facingLeft) {
                child.flags |= 1;
            } else {
                child.flags &= ~1;
            }

            if (flipAnim) {
                child.posX = posX;
                child.posY = posY;
                child.velX = velX;
                child.velY = velY;
                child.accelX = accelX;
                child.accelY = accelY;
            } else {
                // Vertical speed decays to four fifths per call, with truncation: 100, 80, 64.
                child.velY = (child.velY * 4) / 5;
                child.accelY = child.accelX = child.velX = 0;
                // The child is released once it is more than 720 pixels below cameraY; this actor's
                // owner is cleared at the same time.
                if (child.posY > GameEngine.cameraY + 480 + 240) {
                    owner = null;
                    child.release();
                    child = null;
                }
            }

            // The child may have been released just above.
            if (child != null) {
                child.updateBounds();
            }
        }
    }

/*
 * Runs world objects and script commands each frame. updatePatrol moves a patrolling platform back
 * and forth, lets the player ride or hang on it, pushes the player out of its sides and turns it
 * at solid tiles. moveToTarget steps an object along a chain of waypoint entities held in the
 * static currentMove. runCommand carries out script opcodes, grouped by operand count, that set static flags
 * on Actor and GameEngine or change actors looked up by id. Velocities are 8.8 fixed point: a speed
 * of params[1] pixels is stored as params[1] << 8 and turned back into pixels with >> 8.
 */
// Game object: moving platforms, path following and script commands.

    /**
     * Returns true on frames where the patrol moves or is ready to move. It returns false while it
     * waits, while a mode-3 platform is held or idle, and on the frame a mode-3 platform stops at
     * params[3]. startRight gives the travel direction: true is positive X.
     */
    boolean updatePatrol(final boolean startRight) {
        // Attaching happens only once: after this, anchor is non-null and the block is skipped.
        // While no actor has the id params[0], the lookup is tried again on the next call.
        if (anchor == null && params[0] != -1) {
            final Actor found = GameEngine.findActor(params[0]);
            if (found != null) {
                attachTo(found);
            }
            // Mode 1 marks a state-13 platform and its kind-60, state-11 anchor together; mode 3
            // makes the platform wait on a kind-58 anchor.
            if (anchor != null && state == 13 && anchor.kind == 60 && anchor.state == 11) {
                params[4] = 1;
                anchor.params[4] = 1;
            } else if (anchor != null && anchor.kind == 58) {
                params[4] = 3;
            }
        }
        if (Actor.rectsOverlap(GameEngine.player.bounds, bounds)) {
            if (Player.carriedObject != this) {
                // Only an airborne player, or one in state 209 or 34, can be caught by the
                // platform, either on top or at a side edge.
                if (Player.isAirborneAction(GameEngine.player.state) || GameEngine.player.state == 209 || GameEngine.player.state == 34) {
                    // A player whose posY is at or above the bottom edge lands on the top surface,
                    // one pixel below bounds[1], and becomes the carried object.
                    if (GameEngine.player.posY <= bounds[3]) {
                        // The player lands on top of this object
                        GameEngine.player.setAnim(0);
                        GameEngine.player.posY = bounds[1] + 1;
                        GameEngine.player.velX = 0;
                        GameEngine.player.velY = 0;
                        Player.carriedObject = this;
                    } else if ((GameEngine.player.posX <= bounds[0] && !GameEngine.player.facingLeft) || (GameEngine.player.posX >= bounds[2] && GameEngine.player.facingLeft)) {
                        GameEngine.player.setAnim(209);
                        if (GameEngine.player.posX <= bounds[0]) {
                            GameEngine.player.posX = bounds[0];
                        } else if (GameEngine.player.posX >= bounds[2]) {
                            GameEngine.player.posX = bounds[2];
                        }
                        GameEngine.player.velX = 0;
                        GameEngine.player.velY = 0;
                        Player.carriedObject = this;
                    }
                }
            }
            if (Player.carriedObject != this && Player.isGroundedAction(GameEngine.player.state)) {
                // Push the player out sideways
                if (GameEngine.player.bounds[2] < bounds[2]) {
                    // Places the player's right edge 5 pixels left of the platform. For example,
                    // with bounds[0]=300, player right edge at posX+10 and posX=305, posX becomes
                    // 300-10-5=285.
                    GameEngine.player.posX = bounds[0] - (GameEngine.player.bounds[2] - GameEngine.player.posX) - 5;
                    GameEngine.player.velX = 0;
                    if (!GameEngine.player.grounded && Player.carriedObject == null) {
                        GameEngine.player.drop(0);
                    }
                } else if (GameEngine.player.bounds[0] > bounds[0]) {
                    // Mirror of the left push: the player's left edge ends 5 pixels right of
                    // bounds[2].
                    GameEngine.player.posX = bounds[2] + (GameEngine.player.posX - GameEngine.player.bounds[0]) + 5;
                    GameEngine.player.velX = 0;
                    if (!GameEngine.player.grounded && Player.carriedObject == null) {
                        GameEngine.player.drop(0);
                    }
                }
            } else if (GameEngine.player.posY > bounds[3] && GameEngine.player.state != 209 && GameEngine.player.state != 50) {
                GameEngine.player.drop(0);
            }
        } else if (Player.carriedObject == this && GameEngine.player.state != 209) {
            Player.carriedObject = null;
        }
        if (Player.carriedObject == this) {
            // Carries the player by the platform's own whole-pixel step. If that step puts the
            // player into terrain, twice the step is taken off, so the player ends one step
            // against the platform's motion.
            GameEngine.player.posX += this.velX >> 8;
            if (GameEngine.player.overlapsTerrain()) {
                GameEngine.player.posX -= this.velX << 1 >> 8;
            }
        }
        // Touching the hitBox of a moving platform plays animation 50 on the player.
        if (hitBox != null && Actor.rectsOverlap(GameEngine.player.bounds, hitBox) && (velX != 0 || velY != 0)) {
            GameEngine.player.setAnim(50);
        }
        // Two colliding platforms bounce apart: this one gets -params[1] and the kind-60 actor
        // gets +params[1], whatever their current directions.
        if (velX != 0 && state == 13) {
            for (int i = 0; i < GameEngine.actorCount; ++i) {
                if (GameEngine.actors[i] != null && GameEngine.actors[i].kind == 60 && GameEngine.actors[i].state == 11 && Actor.rectsOverlap(GameEngine.actors[i].hitBox, hitBox)) {
                    velX = -this.params[1] << 8;
                    GameEngine.actors[i].velX = this.params[1] << 8;
                    break;
                }
            }
        }
        // Mode 3 moves only while the anchor reports isSwitchOn. armed holds it in place
        // after it hits a tile, and it heads back the other way once the anchor leaves that state.
        if (params[4] == 3) {
            if (anchor.isSwitchOn()) {
                flags |= 16;
                if (armed) {
                    velX = 0;
                    return false;
                }
                if (waitTimer <= 0) {
                    velX = this.params[1] * (startRight ? 1 : -1) << 8;
                }
                activated = true;
            } else if (armed) {
                velX = this.params[1] * (startRight ? -1 : 1) << 8;
                armed = false;
            } else if (!activated) {
                return false;
            }
        }
        // Because of the short-circuit, waitTimer only counts down while velX is 0. A stopped
        // platform therefore restarts after waitTimer frames.
        if (velX != 0 || waitTimer-- <= 0) {
            boolean movingRight = startRight;
            // With a negative speed, a mode-3 platform actually travels against startRight, so
            // movingRight is flipped and the overshoot and tile checks below face the real direction.
            if (params[4] == 3 && params[1] < 0) {
                if (!startRight) {
                    movingRight = true;
                } else {
                    movingRight = false;
                }
            }
            // When the platform is stopped, or has passed params[3] in the checked direction, it
            // snaps back to params[3] and restarts at params[1] in direction startRight.
            if ((velX < 0 && this.posX < this.params[3] && movingRight) || (velX > 0 && this.posX > this.params[3] && !movingRight) || velX == 0) {
                this.posX = this.params[3];
                // An activated mode-3 platform that reaches params[3] stops there and waits
                // params[2] frames instead of restarting.
                if (velX != 0 && params[4] == 3 && activated) {
                    activated = false;
                    velX = 0;
                    waitTimer = params[2];
                    return false;
                }
                velX = this.params[1] * (startRight ? 1 : -1) << 8;
            }
            // Turn around in front of a solid tile
            if (movingRight) {
                // Tiles are 30 pixels wide. The probe looks one tile row above posY, in the column
                // right of posX+22 when moving right or the column left of posX when moving left.
                // A tile value of 12 or more reverses the platform, or arms it in mode 3.
                if (getTileAt((this.posX + 22) / 30 + 1, this.posY / 30 - 1) >= 12) {
                    if (params[4] == 3) {
                        armed = true;
                    } else {
                        velX = -this.params[1] << 8;
                    }
                }
            } else if (getTileAt(this.posX / 30 - 1, this.posY / 30 - 1) >= 12) {
                if (params[4] == 3) {
                    armed = true;
                } else {
                    velX = this.params[1] << 8;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the target is within one step, and false while still moving. On arrival it
     * either plays one of the waypoint's repeat actions or moves on to the next waypoint.
     * stayParked set to true keeps it parked at the target.
     */
    public boolean moveToTarget(final boolean stayParked) {
        velX = 0;
        velY = 0;
        // dx and dy are the remaining X and Y distances; currentMove.height is the speed, which can
        // be a signed byte, so its absolute value is used for the arrival test.
        int dx = targetX - anchorX;
        int dy = targetY - anchorY;
        final byte speed = currentMove.height;
        final int distX = Math.abs(dx);
        final int distY = Math.abs(dy);
        final int step = Math.abs(speed);
        hashValue = subState;
        boolean result;
        if (distX <= step && distY <= step) {
            // Target reached
            --waitTimer;
            velX = 0;
            velY = 0;
            anchorX = targetX;
            anchorY = targetY;
            restorePosition();
            if (!stayParked && waitTimer < 0) {
                boolean sideSpawned = false;
                // animSpeed counts how many more times this waypoint's action repeats. Each repeat
                // resets the dwell to currentMove.width and runs the case chosen by
                // mapState(type).
                if (this.animSpeed > 0) {
                    --this.animSpeed;
                    this.waitTimer = currentMove.width;
                    currentMove.type = mapState(currentMove.type);
                    switch (currentMove.type) {
                        case 0: {
                            // Each case spawns only when setWaypointActionIfChanged returns true for its
                            // subState; flags2 bits suppress individual spawns.
                            if (setWaypointActionIfChanged(subState = 1)) {
                                spawnAt(-2, -360);
                                if ((this.flags2 & 0x20) == 0x0) {
                                    spawnAt(0, -114);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (setWaypointActionIfChanged(subState = 4)) {
                                if ((this.flags2 & 0x4) == 0x0) {
                                    spawnAt(-22, -50);
                                    sideSpawned = true;
                                }
                                if ((this.flags2 & 0x8) == 0x0) {
                                    spawnAt(21, -50);
                                    sideSpawned = true;
                                }
                                if (sideSpawned && (this.flags2 & 0x20) == 0x0) {
                                    spawnAt(0, -114);
                                }
                            }
                            break;
                        }
                        case 1: {
                            setWaypointActionIfChanged(subState = 3);
                            break;
                        }
                        case 3: {
                            if (setWaypointActionIfChanged(subState = 5)) {
                                spawnAt(0, -270);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else {
                    // Advance to the next waypoint
                    currentMove = Entity.findById(currentMove.frame);
                    // Clears the top bit so the stored speed is no longer negative.
                    currentMove.height &= 0x7F;
                    anchorX = targetX;
                    anchorY = targetY;
                    this.targetX = currentMove.posX;
                    this.targetY = currentMove.posY;
                    this.waitTimer = currentMove.width;
                    this.animSpeed = currentMove.flags;
                }
            }
            result = true;
        }
        else if (distX < distY) {
            if (distY <= step) {
                anchorY = targetY;
            }
            else if (dy < 0) {
                this.velY = -(speed << 8);
            }
            else {
                this.velY = speed << 8;
            }
            int ratioX = 0;
            if (this.velY != 0) {
                ratioX = (distX << 8) / distY;
            }
            // X snaps to the target when the remaining distance is no more than the scaled step,
            // which also covers dx=0.
            if (distX <= ratioX >> 8) {
                anchorX = targetX;
            }
            else if (dx < 0) {
                this.velX = -(ratioX * speed);
            }
            else {
                this.velX = ratioX * speed;
            }
            result = false;
        }
        else {
            // X is the longer axis, or both are equal. X gets full speed and
            // ratioY=(|dy|<<8)/|dx| scales Y the same way as in the branch above.
            if (distX <= step) {
                anchorX = targetX;
            }
            else if (dx < 0) {
                this.velX = -(speed << 8);
            }
            else {
                this.velX = speed << 8;
            }
            int ratioY = 0;
            if (this.velX != 0) {
                ratioY = (distY << 8) / distX;
            }
            if (distY <= ratioY >> 8) {
                anchorY = targetY;
            }
            else if (dy < 0) {
                this.velY = -(ratioY * speed);
            }
            else {
                this.velY = ratioY * speed;
            }
            result = false;
        }
        // Gravity is added after the direction is worked out, on every path including arrival.
        this.velY += GameEngine.gravity;
        restorePosition();
        return result;
    }

    /**
     * The object's kind chooses which argument is played as its animation: anim11 for kind 11,
     * anim17 for 17, anim23 for 23 and anim73 for 73. A value of -1, or any other kind, leaves
     * the animation unchanged.
     */
    void triggerAction(final int anim11, final int anim73, final int anim17, final int anim23) {
        switch (kind) {
            default: {
                break;
            }
            case 73: {
                if (anim73 != -1) {
                    setAnim(anim73);
                }
                break;
            }
            case 23: {
                if (anim23 != -1) {
                    setAnim(anim23);
                }
                break;
            }
            case 17: {
                if (anim17 != -1) {
                    setAnim(anim17);
                }
                break;
            }
            case 11: {
                if (anim11 != -1) {
                    setAnim(anim11);
                }
                break;
            }
        }
    }

    /**
     * group is the number of operands the script gave: group 1 opcodes take no argument, group 2
     * opcodes use value as a value or actor id. Any other group does nothing.
     */
    public void runCommand(final int opcode, final int value, final int ignored, final int group) {
        if (group == 1) {
            switch (opcode) {
                default: {
                    break;
                }
                case 25: {
                    Actor.followEnabled = true;
                    break;
                }
                case 24: {
                    Actor.followEnabled = false;
                    break;
                }
                case 23: {
                    if (GameEngine.partner != null && GameEngine.partner.child != null && GameEngine.partner.child.kind == 43) {
                        GameEngine.removeActor(GameEngine.partner.child);
                        GameEngine.partner.child = null;
                    }
                    break;
                }
                case 20: {
                    GameEngine.restartScript();
                    break;
                }
                case 19: {
                    scriptFlags[9] = false;
                    // Clears both static states together with flag slot 9.
                    Actor.backTarget = (Actor.frontTarget = null);
                    break;
                }
                case 18: {
                    GameEngine.skipRequested = true;
                    break;
                }
                case 17: {
                    GameEngine.overlay = null;
                    break;
                }
                case 16: {
                    scriptFlags[8] = !scriptFlags[8];
                    actionState[3] = 20;
                    break;
                }
                case 15: {
                    if (GameEngine.spawnEnabled) {
                        // The sprite is created into tempActor and fully set up, with position,
                        // timer and a three-slot params array, before addActor sees it.
                        createSprite(9, 58, 5, 400);
                        Actor.tempActor.flags = 16;
                        Actor.tempActor.waitTimer = 10;
                        Actor.tempActor.posX = GameEngine.spawnX;
                        Actor.tempActor.posY = GameEngine.spawnY;
                        (Actor.tempActor.params = new int[3])[0] = 0;
                        Actor.tempActor.params[1] = -1;
                        Actor.tempActor.params[2] = 58;
                        GameEngine.addActor(Actor.tempActor);
                        break;
                    }
                    break;
                }
                case 14: {
                    Actor.controlled = false;
                    break;
                }
                case 13: {
                    Actor.controlled = true;
                    break;
                }
                case 11: {
                    Actor.exitRequested = true;
                    break;
                }
                case 9: {
                    scriptFlags[4] = true;
                    break;
                }
                case 10: {
                    scriptFlags[6] = !scriptFlags[6];
                    break;
                }
                case 7: {
                    GameEngine.finishScript();
                    break;
                }
                case 8: {
                    // The pending actor is removed only while it is still playing; otherwise it
                    // stays pending.
                    if (GameEngine.pendingActor != null && GameEngine.pendingActor.isPlaying()) {
                        final Actor pending = GameEngine.pendingActor;
                        GameEngine.pendingActor = null;
                        GameEngine.removeActor(pending);
                        break;
                    }
                    break;
                }
                case 6: {
                    Actor.resetTurnState();
                    break;
                }
                case 5: {
                    GameEngine.partner.params[0] = 0;
                    break;
                }
                case 4: {
                    GameEngine.partner.params[0] = 1;
                    break;
                }
                case 3: {
                    scriptFlags[3] = true;
                    break;
                }
                case 2: {
                    GameEngine.stateParam = -1;
                    GameEngine.changeState(12);
                    break;
                }
                case 1: {
                    GameEngine.changeState(15);
                    // The stage is reset only when gameState is 7 after the change to state 15.
                    if (GameEngine.gameState == 7) {
                        GameEngine.setStage(0);
                        break;
                    }
                    break;
                }
                case 0: {
                    scriptFlags[2] = true;
                    break;
                }
            }
        }
        else if (group == 2) {
            switch (opcode) {
                default: {
                    break;
                }
                case 11: {
                    if (GameEngine.escort != null) {
                        GameEngine.escortValue = value;
                        break;
                    }
                    break;
                }
                case 10: {
                    if (GameEngine.boss != null) {
                        // gameMode is static, so setting it through boss changes the one value
                        // shared by every Actor. Mode 2 or higher refills boss health to 300, and
                        // mode 3 also removes the escort.
                        GameEngine.boss.gameMode = value;
                        if (GameEngine.boss.gameMode >= 2) {
                            GameEngine.boss.health = 300;
                        }
                        if (GameEngine.boss.gameMode == 3 && GameEngine.escort != null) {
                            GameEngine.removeActor(GameEngine.escort);
                        }
                    }
                    break;
                }
                case 9: {
                    // linkedSprite is set only for a kind-43 target in state 1 or 4. A found
                    // target that fails this test leaves the previous link unchanged, while an id
                    // of 0 or less, or one that is not found, clears it.
                    if (value > 0) {
                        final Actor target = GameEngine.findActor(value);
                        if (target != null) {
                            if (target.kind == 43 && (target.state == 1 || target.state == 4)) {
                                Actor.linkedSprite = target;
                            }
                        }
                        else {
                            Actor.linkedSprite = null;
                        }
                    }
                    else {
                        Actor.linkedSprite = null;
                    }
                    break;
                }
                case 8: {
                    final Actor target = GameEngine.findActor(value);
                    if (target != null) {
                        GameEngine.focusActor = target;
                        // Kind 0 is focused as a non-object and any other kind as an object.
                        if (target.kind == 0) {
                            GameEngine.focusOnObject = false;
                        }
                        else {
                            GameEngine.focusOnObject = true;
                        }
                    }
                    break;
                }
                case 7: {
                    Actor.setTimeScale(value);
                    // frameCounter is kept at 1 or more after the time scale changes.
                    if (Actor.frameCounter <= 0) {
                        Actor.frameCounter = 1;
                        break;
                    }
                    break;
                }
                case 6: {
                    Actor.holdValue = value;
                    Actor.holdCounter = 0;
                    break;
                }
                case 5: {
                    GameEngine.nextScreen = value;
                    GameEngine.nextStage = -1;
                    GameEngine.changeState(13);
                    break;
                }
                case 4: {
                    Actor.alarmTriggered = value != 0;
                    break;
                }
                case 3: {
                    final Actor target = GameEngine.findActor(value);
                    if (target != null) {
                        target.resetTickCounter();
                        if (target.child != null) {
                            target.child.resetTickCounter();
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    final Actor target = GameEngine.findActor(value);
                    if (target != null) {
                        // The target and its child, if any, both get lock level 101.
                        target.setLockLevel(101);
                        if (target.child != null) {
                            target.child.setLockLevel(101);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // value is a bit mask: opcode 1 clears those player flag bits and opcode 0 below
                    // sets them.
                    GameEngine.player.flags &= ~value;
                    break;
                }
                case 0: {
                    GameEngine.player.flags |= value;
                    break;
                }
            }
        }
    }

    /**
     * Returns true when actor is on the side this object faces away from. A facing-right object
     * with the other actor to its left gives true != false, which is true. An equal posX counts as
     * being on the right.
     */
    public boolean isBehind(final Actor actor) {
        boolean behind = false;
        if (actor.posX < posX != facingLeft) {
            behind = true;
        }
        return behind;
    }
}
