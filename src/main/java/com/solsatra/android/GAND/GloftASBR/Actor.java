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
    public static Graphics graphics;
    public static boolean isFullscreen;
    public static int scrollX;
    public static int scrollY;
    public static Actor activeSprite;
    public static Actor focusedItem;
    public static Actor tempActor;
    public static int[] cacheA;
    public static int[] cacheB;
    public static int[] cacheC;
    public static int hintTimer;
    public static Actor selectedActor;
    private static int frameCounter;
    public static String labelText;
    public static int labelWidth;
    private static int[] cooldowns;
    public static int fadeAlpha;
    public static int fadeTarget;
    public static Actor anchorActor;
    public static int fadeStep;
    public static boolean controlled;
    public static int changedType;
    /**
     * These static fields take their inline values in declaration order, before the static block
     * runs, because that block comes later in the source.
     */
    public static boolean dirty = false;
    public static Actor currentMenu = null;
    public static int menuIndex = 0;
    public static boolean alerted = false;
    public static int[] colorBuffer = new int[4];
    public static boolean isEnabled = false;
    public static boolean isPaused = false;
    public static boolean isLoading = false;
    public static int retryCount = 0;
    public static int holdTimer = 0;
    public static boolean bonusFlag = false;
    public static boolean isComplete = false;
    public static boolean isFailed = false;
    public static boolean cancelled = false;
    public static int selectionIndex = 0;
    public static int lastKey = -1;
    private static boolean debugMode = true;
    public static boolean followEnabled = true;
    public static boolean hasLastUnit = false;
    public static boolean isShaking = false;
    public static boolean attackDone = false;
    public static boolean bossMoveDone = false;
    public static int pendingCount = 0;
    /**
     * Has no inline value. The static block sets it to a 50-row by 2-column table and sets
     * levelCount to -1, so it is never null after class initialization.
     */
    public static int[][] levelTable;
    public static int levelCount;
    /**
     * Final with no inline value, so the static block must assign it exactly once. It has three
     * entries, as does keyEnabled, so an index valid for one is valid for the other.
     */
    private static final int[] keyCodes;
    public static boolean[] keyEnabled;
    public static int keyIndex;
    /**
     * Each of these final tables holds exactly three entries, so any index into them must lie in
     * 0..2 or the access throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] animDelayTable;
    public static final int[] midWidths;
    public static final int[] animDelayAltTable;
    public static final int[] levelCosts;
    public static final int[] bottomPadding;
    public static final int[] crouchSpeeds;
    public static final int[] rightPadding;
    public static final int[] frameTimes;
    public static Actor grabbedUnit;
    private static int grabbedIndex;
    private static int grabberIndex;
    /**
     * A blank static final set once in the static block: 3 * 12 gives 36 here and 2 * 12 gives 24
     * for shortInterval.
     */
    static final int longInterval;
    static final int shortInterval;
    public static boolean alarmEnabled;
    public static boolean alarmArmed;
    public static boolean alarmTriggered;
    public static int alarmLevel;
    private static boolean dragging;
    private static Actor dragSource;
    private static Actor dragTarget;
    public static boolean dragActive;
    private static int hitTileX;
    private static int hitTileY;
    private static int dragTimer;
    public static int holdValue;
    public static boolean actionActive;
    /**
     * Holds ten entries, as frameOffsets does, so the same index range 0..9 fits both.
     */
    static final int[] actionMasks;
    static int[] frameOffsets;
    /**
     * The static block creates four slots, all null until something stores an Entity in them.
     */
    public static Entity[] entitySlots;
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
    public static boolean autoRepeat;
    public static boolean paused;
    public static Animator currentAnimator;
    public static int cacheHits;
    public static int cacheMisses;
    public static int cacheSize;
    public static int cacheCount;
    public static boolean cacheValid;
    public static int flags2;
    public static boolean transitionActive;
    public static Actor cachedMenu;
    public static boolean menuCached;
    static Actor backState;
    static Actor frontState;
    /**
     * Five entries in ascending order, 0 through 4.
     */
    public static final int[] slotOrder;
    public int posX;
    public int posY;
    public int sizeX;
    public int sizeY;
    public boolean armed;
    public Actor anchor;
    private int linkedIndex;
    public Actor attachment;
    public Actor attachedObject;
    public Actor owner;
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    public int offsetX;
    public int offsetY;
    public int capacity;
    public int distance;
    public boolean attached;
    public Actor child;
    public int targetX;
    public int targetY;
    public int startX;
    public int startY;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int speed;
    public int direction;
    public int facing;
    public int health;
    public int maxHealth;
    public boolean visible;
    public boolean active;
    public boolean flipped;
    public boolean grounded;
    public boolean hurt;
    public boolean dead;
    public int timer;
    public boolean locked;
    /**
     * Both Animator references stay null until assigned, since neither the constructor nor an
     * initializer sets them.
     */
    public Animator sprite;
    public Animator shadowSprite;
    public boolean highlighted;
    int frameX;
    int frameY;
    public short shortState;
    /**
     * These array fields start null, so each must be allocated before any element is read or
     * written.
     */
    public int[] animParams;
    public int[] hitBox;
    public int[] attackBox;
    public boolean[] stateFlags;
    public int[] savedState;
    public int[] extraValues;
    /**
     * prevState, parentId and state start at -1 instead of the int default of 0. targetIndex,
     * pathIndex, nextPathIndex and groupId below also start at -1.
     */
    public int prevState = -1;
    public int parentId = -1;
    public int state = -1;
    public int moveTimer = 0;
    public int moveStep = 0;
    public boolean isOverlay = false;
    /**
     * depth starts at 10, and moveMode and rank start at 1, rather than 0.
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
    public Actor[][] children = (Actor[][]) null;
    public Actor linkedState = null;
    public int rank = 1;
    public int rotation = 0;
    public int rotationTarget = 0;
    boolean bounced = false;
    public int jumpSlope = 0;
    boolean hasAlpha = false;
    public int alphaValue = 0;
    public int blendMode = 0;
    public int layerOffset = 0;
    public int[][] gridValues = (int[][]) null;
    public boolean finished = false;
    public boolean attacking = false;
    public int targetIndex = -1;
    public int pathIndex = -1;
    public int nextPathIndex = -1;
    public int groupId = -1;
    public String caption = "";
    public short[] shortData = null;
    public Actor ownerState = null;
    public Entity[] bodyParts = null;
    public boolean isPlaying = false;
    public int layer = 0;
    public int flags;
    public int originX;
    public int originY;
    public int spawnX;
    public int spawnY;
    public int angle;
    public boolean moving;
    public int actorType;
    public Controller controller;
    public int barWidth;
    public int rotationSpeed;
    public int maxDist;
    public int[] clipRect;
    public int barHeight;
    public int hitBoxX;
    public int hitBoxY;
    private int hitBoxW;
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

    static {
        int[] dimensions = {50, 2};
        // Array.newInstance with dimensions {50, 2} builds the same int[50][2] as a plain new
        // expression, with every cell 0.
        levelTable = (int[][]) Array.newInstance(int.class, dimensions);
        levelCount = -1;
        // keyCodes and keyEnabled are built as parallel three-entry arrays, and keyIndex starts at
        // 0, the first entry.
        keyCodes = new int[]{30, 31, 32};
        keyEnabled = new boolean[]{true, true, true};
        keyIndex = 0;
        animDelayTable = new int[]{300, 400, 500};
        midWidths = new int[]{150, 200, 250};
        animDelayAltTable = new int[]{100, 140, 200};
        levelCosts = new int[]{50, 50, 50};
        bottomPadding = new int[]{20, 20, 20};
        crouchSpeeds = new int[]{100, 100, 100};
        rightPadding = new int[]{80, 80, 80};
        frameTimes = new int[]{6, 4, 2};
        grabbedUnit = null;
        grabbedIndex = -1;
        grabberIndex = -1;
        // Both values are computed here, not written inline, so they are set exactly once during
        // class initialization.
        longInterval = 3 * 12;
        shortInterval = 2 * 12;
        alarmEnabled = false;
        alarmArmed = false;
        alarmTriggered = false;
        alarmLevel = 1;
        dragging = false;
        dragSource = null;
        dragTarget = null;
        dragActive = false;
        hitTileX = 0;
        hitTileY = 0;
        dragTimer = 0;
        holdValue = 0;
        actionActive = false;
        actionMasks = new int[]{1, 2, 16388, 8, 4112, 65568, 8256, 128, 33024, 512};
        // The ten values rise by 3 each step, from 39 to 66.
        frameOffsets = new int[]{39, 42, 45, 48, 51, 54, 57, 60, 63, 66};
        entitySlots = new Entity[4];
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
        autoRepeat = true;
        paused = false;
        currentAnimator = null;
        cacheHits = 0;
        cacheMisses = 0;
        cacheSize = 0;
        cacheCount = 0;
        cacheValid = false;
        flags2 = 0;
        transitionActive = false;
        cachedMenu = null;
        menuCached = false;
        backState = null;
        frontState = null;
        slotOrder = new int[]{0, 1, 2, 3, 4};
    }

    /**
     * Does nothing, so each instance starts with 0, false and null in its fields, apart from those
     * with inline values such as depth 10, moveMode 1, rank 1 and isAnimated true.
     */
    public Actor() {}
}
