/*
 * The game's engine and its screen: loads the font, shows itself on the Display, runs one frame
 * each FRAME_TIME milliseconds on the main Looper and paints the frame. Keys are kept as bits: bit
 * n is keypad digit n, bits 12 to 16 the d-pad left, right, up, down and fire, bit 17 the soft key,
 * bit 18 back. Sound n plays through a TempMediaPlayer made at start from /sounds/n.wav. It also
 * holds the game's shared state as statics, grouped by subsystem below: the actor table, the actor
 * references, camera, map, input, events, save buffer, level tables, HUD, timing and sprites.
 * The game starts at level 0: loadLevel reads a level file (its format is told there) into the
 * map, the actors and the level tables, and each frame updates the actors, moves the camera and
 * paints the map and the actors in view.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GameEngine implements ScreenListener, Runnable
{
    public static final int FRAME_TIME = 50;
    /** The colour behind the map. */
    static final int SKY_COLOR = 0x6090C0;
    public static boolean hasBlood;
    public static int keyState;
    public static int frameCount;
    public static BitmapFont font;

    // Actor table: slots 0..actorCount-1 hold the live actors in the order they were added.
    public static final int MAX_ACTORS = 256;
    public static final Actor[] actors = new Actor[MAX_ACTORS];
    public static int actorCount;
    /** The projectile pool is the table itself: its index comes from Actor.findMarkedActor. */
    public static final Actor[] spawnPool = GameEngine.actors;
    /** The hidden kind-24 shots a kind-24 subtype-0 record adds to the table: the pool's shots. */
    public static Actor[] groupActors;
    public static int groupSize = 16;
    /** [0].params[4] is the projectile spawned on a bonus. */
    public static Actor[] hudActors = new Actor[1];

    // Actor references.
    public static Player player;
    public static Actor partner;
    public static Actor markerActor;
    /** The actor whose script or cutscene is playing. */
    public static Actor currentActor;
    public static Actor boss;
    public static Actor leadActor;
    public static Actor leader;
    public static Actor follower;
    public static Actor followerActor;
    public static Actor escort;
    public static int escortValue;
    /** The shared effect actor, made once. */
    public static Actor effect;
    public static Actor pendingActor;
    public static Actor pendingTarget;
    public static Actor respawnActor;
    public static Actor lastActor;
    public static Actor type21Actor;
    public static Actor helper;
    public static Actor watcher;
    /** Lock-on or pickup target, with the type and rectangle it was registered with. */
    public static Actor heldActor;
    static int heldType;
    static int[] heldRect;
    /** What the game draws over the world each frame, and its hooks into the player's update. */
    public static Hud hud = new Hud();

    // Camera and view, in world pixels; the view is Display.WIDTH by Display.HEIGHT.
    public static int cameraX;
    public static int cameraY;
    /** The view as left, top, right, bottom. */
    public static int[] screenRect = {0, 0, Display.WIDTH, Display.HEIGHT};
    public static int[] warnRect = new int[4];
    /** The map as left, top, right, bottom, and its left and right edges: the limits a boss moves in. */
    public static int[] mapBounds = new int[4];
    public static int mapLeft;
    public static int mapRight;
    /** Camera limits of the focused zone; 0 = none. */
    public static int zoneLeft;
    public static int zoneRight;
    public static int zoneTop;
    public static int zoneBottom;
    /** The actor the camera follows: the player, a carried object or a zone. */
    public static Actor focusActor;
    public static boolean focusOnObject;
    /** Frames the camera holds still. */
    public static int cameraLock;
    public static boolean scrollEnabled;
    public static boolean scrollLocked;
    public static boolean scrollSnap;
    public static boolean autoScroll;
    public static int scrollStep;
    public static int liftSpeed;
    public static int verticalScrollLimit;
    public static int viewHeight = Display.HEIGHT;
    public static int levelWidth;
    public static int levelHeight;
    public static int playerScreenY;

    // Map and tiles: 30-pixel cells, row by row; the level loader fills the arrays.
    public static final int TILE_SIZE = 30;
    /** The cell code outside the map. */
    public static final int OUTSIDE_CELL = 20;
    /** The colours of tiles without an image, by index modulo their count. */
    static final int[] MISSING_TILE_COLORS = {0x5A4632, 0x7A5A3A, 0x2858DC, 0x6E6E6E, 0xAA783C, 0x4A6A3A};
    public static int mapWidth;
    public static int mapHeight;
    /** Cell codes, mapWidth * mapHeight; 12 and above are solid. */
    public static byte[] mapCells;
    /** Tile images by index, and the background and foreground layers as tile indices (-1 none). */
    public static Glyph[] tileImages;
    public static short[] backLayer;
    public static short[] frontLayer;
    public static int tilesPerRow;
    /** Tile images are /tiles/<cell code>.png, one per code below this, loaded by loadSprites. */
    public static final int TILE_CODES = 28;
    public static Glyph levelImage;
    public static boolean mirror;
    /** Level records, 24 shorts each, and the state of each; -99 marks a record not to spawn. */
    public static int spawnCount;
    public static int[] spawnStates;
    public static short[] spawnData;
    /** Slot 24 of each actor record, one past the 24 shorts of spawnData (only kind 21 reads it). */
    public static short[] spawnSlot24;
    /** The level's waypoint records, for Entity.load at each start. */
    public static short[][] waypoints = new short[0][];
    /** The actor built from each record at the last start, to mark its record -99 when it goes. */
    static Actor[] recordActors = new Actor[0];
    public static Actor[] enemyList;
    public static short[] enemyData;
    public static Entity[] enemyPaths;
    public static Actor[] activeObjects;
    public static Actor[] staticObjects;
    public static Actor[] pendingObjects;
    public static boolean objectsLoaded;
    public static Actor[] triggers;

    // Input: keyState holds the keys down (resetKeys clears it until each key is pressed again);
    // the pressed, released and double-tap bits are those of the current frame.
    public static final int BACK_KEY = 1 << 18;
    static final int DOUBLE_TAP_FRAMES = 6;
    static int physicalKeys;
    static int pendingPressed;
    static int pendingReleased;
    static int pendingDoubleTaps;
    static int keysPressed;
    static int keysReleased;
    static int doubleTaps;
    /** The frame of each key bit's last press; far in the past at first. */
    static final int[] lastPressFrame = new int[19];
    static {
        Arrays.fill(GameEngine.lastPressFrame, Integer.MIN_VALUE / 2);
    }
    /** Keypad mode; false is touch mode. */
    static boolean keypadMode = true;
    /** Touch: whether the pointer is down, and a tap that a feeder sets and the next frame takes. */
    static boolean pointerDown;
    static boolean pendingTap;
    static boolean tapped;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    /** Directional input from the held keys: -1, 0 or 1 (pollInput). */
    public static int inputX;
    public static int inputY;
    public static int keyMask;
    public static int inputLock;
    public static boolean inputLocked;
    public static boolean playerLocked;
    public static boolean controlLockA;
    public static boolean controlLockB;
    public static boolean controlLockC;
    public static boolean cancelGrab;
    public static boolean fireHeld;
    public static boolean grabPressed;
    public static boolean releasePressed;
    public static int fightTimer;
    public static int walkTicks;

    // Engine state, scripts and events.
    public static int gameState;
    /** The state while a level plays: the player's hit cooldown runs in state 8 (Actor.tickState). */
    public static final int PLAYING = 8;
    static int pendingState = -1;
    public static int subState;
    public static int nextStage;
    public static int transitionMode;
    public static int nextScreen;
    public static int currentScreen;
    public static int nextState;
    public static int stateParam;
    /** The player's sprite style and palette by stateIndex (one row: style 0, its own colours). */
    public static int[][] stateTable = { { 0, -1 } };
    public static int stateIndex;
    public static int mode;
    public static int normalMode;
    public static int pendingMode;
    public static int pendingAction;
    public static int phase;
    /** Events posted by the game, in order, for the engine's script runner. */
    static final int[] events = new int[64];
    static int eventCount;
    /** Values posted to event slots (slot 0: the uid of the last enemy hit or defeated). */
    static final int[] eventValues = new int[8];
    static final HashMap<Integer, Integer> linkTargets = new HashMap<>();
    static int[] progressFlags = new int[16];
    /** Script tables: the script id of each script, its node list and its bytecode. */
    public static int[] scriptIds = new int[0];
    public static int[][] scriptStart;
    public static byte[][][] animScripts;
    public static byte[] commandSizes = new byte[0];
    public static int scriptState;
    public static int scriptTimer;
    public static int scriptParam;
    public static int scriptProgress;
    public static int sequenceTimer;
    public static int[] pendingEvent;
    public static int eventTimer;
    public static boolean pendingPlayerUpdate;
    public static int pendingType;
    public static int pendingId;
    public static int pendingSpawn = -1;
    public static int seedBase;
    public static int pendingSeed;
    public static int pendingValue;
    public static int currentAction;
    public static int lastAction;
    public static boolean skipRequested;
    public static Actor overlay;
    public static boolean hasOverlay;
    public static boolean spawnEnabled;
    public static int spawnX;
    public static int spawnY;
    public static int savedA;
    public static int savedB;
    public static int cursor;
    public static int count;
    /** The pickup prompt: world position and the id of the actor it belongs to, -1 none. */
    public static int promptX;
    public static int promptY;
    public static int promptId = -1;
    public static String dialogText;
    public static boolean dialogOpen;

    // Save buffer: the record the save file holds, written at fixed offsets up to 83.
    public static final int SAVE_SIZE = 84;
    public static byte[] saveBuffer = new byte[SAVE_SIZE];
    /** The app's private file that keeps the save (writeSave tells its format). */
    public static final String SAVE_FILE = "save.dat";
    public static int saveSlot;
    public static Actor checkpoint;
    public static int lastCheckpoint;
    public static int resumeCheckpoint = -1;
    /** Progress counters: [0]@38, [3]@40, [2]/12@42, [4]@44, [5]@54+2*level. */
    public static int[] stats = new int[6];
    public static int coins;
    public static int keys;
    public static int lives;
    public static int score;
    public static int energy;

    // Levels and difficulty: 8 levels (save slots 54..68); type 3 is the timed special level.
    public static final int LEVEL_COUNT = 8;
    public static int[] levelTypes = new int[LEVEL_COUNT];
    public static int levelIndex;
    /** Per-level values by key (key 34: the state after the level), filled by the level loader. */
    public static int[][] levelValues;
    public static boolean levelCompleted;
    /** 0..2, the index into the 3-entry difficulty tables. */
    public static int difficulty;
    public static boolean bossFightActive;
    public static boolean fastMode;
    /** The modes the player's ability bits allow, in the order gained: mode 1 from the start. */
    public static int[] availableModes = { 1 };
    public static int modeCount = 1;
    public static int modeDisplay;

    // HUD and player meters.
    public static int specialCharge;
    public static int itemTotal;
    /** The player's health at a level start: 90, as the player-like kind 25 sets it. */
    public static int playerStartHealth = 90;
    public static int airLevel;
    public static int airDrain;
    public static int airTick;
    public static int airRefill;
    public static int meterLevel;
    public static int meterRefill;
    public static String hintText;
    public static int hintTimer;
    /** Texts by bank and id: bank 0 common, bank level + 1 the level's. */
    public static String[][] texts;

    // Timing.
    public static int frameTick;
    /** Milliseconds per frame, for countdowns in ms. */
    public static int frameTime = FRAME_TIME;
    public static int tickCounter;
    public static int timeLeft;
    public static int pendingTime;
    public static int savedVelocity;
    public static int scrollVelocity;
    public static int timeScale;
    public static int slowFactor;
    public static int actionTimer;
    public static int trailTimer;
    public static int phaseCounter;
    public static int countdown;
    public static int countdownDelay;
    public static int waitTimer;
    public static boolean canContinue;
    public static boolean allowSkip;

    // Sprites: the cache by sprite id and the sprite ids by actor kind (-1 none). A kind's id is
    // the kind itself unless the code names another: it builds kind 24 with 51, 61 with 81, 35
    // with 72, 43 with 42, 74 with 64, 19 with 18 and 5 with 1, and reads the player's sprite as
    // anims[17]. Kinds whose number the code uses as another sprite's id take ids from 85 on.
    // The other literal ids: 3, 9 (key icons), 19, 41 (rope), 53, 57, 61 and 5 (effects), 69
    // (blood), 71 (trail), 84 (touch prompts).
    public static AnimData[] anims = new AnimData[128];
    public static int[] spriteIds = new int[128];
    static {
        Arrays.fill(GameEngine.spriteIds, -1);
        final int[] kinds = { 0, 17, 5, 1, 8, 61, 17, 85, 19, 18, 24, 51, 35, 72, 41, 86, 42, 87, 43, 42, 48, 88, 51, 89, 58, 90, 60, 91, 61, 81, 64, 92, 69, 93, 72, 94, 74, 64 };
        for (int i = 0; i < kinds.length; i += 2) {
            GameEngine.spriteIds[kinds[i]] = kinds[i + 1];
        }
        for (final int kind : new int[] { 2, 4, 6, 10, 11, 13, 14, 15, 16, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 34, 37, 40, 44, 45, 47, 50, 54, 66, 68, 73, 75, 76, 78, 79, 80 }) {
            GameEngine.spriteIds[kind] = kind;
        }
    }
    /** Sprite ids by a record slot for kinds 7, 9 (createSprite builds kind 9 with 58), 46, 56 and 67. */
    public static int[] spriteIdsType7 = { 7 };
    public static int[] spriteIdsType9 = { 58 };
    public static int[] spriteIdsType46 = { 46 };
    public static int[] spriteIdsType56 = { 56 };
    /** Kind 67 tests its id for 46 and 48, and the same slot for 38 and 60 in actorTypes and frameTable. */
    public static int[] spriteIdsType67 = { 46, 48, 38, 60 };
    public static int[] actorTypes = GameEngine.spriteIdsType67;
    public static int[] frameTable = GameEngine.spriteIdsType67;
    /** The ids the code loads or reads from anims by number, besides the tables. */
    static final int[] SPRITE_IDS = { 3, 5, 9, 17, 19, 41, 53, 57, 61, 69, 71, 81, 84 };
    public static AnimData playerSprite;
    public static BodyPart playerAnim;
    public static boolean restrictAnimation;

    // Physics values, 8.8 fixed point. The launch formulas (velY = (dy << 8) / n + gravity) reach
    // dy in n frames only with gravity 0, and nothing else fixes gravity, fallSpeed or aimMargin,
    // so they stay 0. jumpBase and jumpSpeed launch the player upward (a bounce pad sets velY to
    // jumpBase + 1152, the boss end to jumpSpeed or jumpSpeed - 2560): the player's own jump
    // speed, -7680 (30 px a frame), which Player gives its jumps.
    public static int gravity;
    public static int fallSpeed;
    public static int jumpBase = -7680;
    public static int jumpSpeed = -7680;
    public static int aimMargin;

    // Effects, debris and NPC state.
    public static Actor[] effects;
    public static boolean effectsActive;
    public static int effectId = -1;
    public static int effectTimer;
    public static int effectFrame;
    public static int debrisCount;
    public static int debrisTimer;
    public static int debrisOffset;
    public static int npcCount;
    public static int npcSpeed;
    public static int npcTimer;
    public static int npcTarget;
    public static int npcState;
    public static int selectedNpc;
    public static int focusedNpc;
    public static Actor[] slots;
    public static int slotCount;

    /** Whether sounds play; the save keeps it at byte 70. */
    public static boolean soundOn = true;
    /** The sound players by sound id; null where an id has no sound file. */
    static TempMediaPlayer[] sounds = new TempMediaPlayer[34];
    final MIDletBase midlet;
    final Display display;
    private final Handler handler;

    public GameEngine(final MIDletBase midlet, final Display display) {
        this.midlet = midlet;
        this.display = display;
        GameEngine.font = new BitmapFont();
        try {
            GameEngine.font.load("/font/font.bin");
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        display.show(this);
        GameEngine.loadSprites();
        TempMediaPlayer.deleteTempFiles(AppContext.getContext());
        GameEngine.sounds = new TempMediaPlayer[GameEngine.sounds.length];
        for (int id = 0; id < GameEngine.sounds.length; ++id) {
            GameEngine.sound(id);
        }
        // A new game fights by hand: mode 1 needs ability bit 1, which no pickup grants (they
        // grant 2, 4 and 8), and the player falls back to mode 1 (setMode(1)) after the others.
        Player.abilityMask |= 1;
        Player.actionMode = 1;
        GameEngine.loadScripts();
        GameEngine.loadTexts();
        // No menu exists in the code: the game starts at level 0, or where the save file left it.
        if (!GameEngine.readSave()) {
            GameEngine.loadLevel(0);
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.post(this);
    }

    @Override
    public void run() {
        GameEngine.frame();
        this.display.repaint();
        this.handler.postDelayed(this, FRAME_TIME);
    }

    /**
     * One frame: takes the input, applies the state changed during the previous frame (12 restarts
     * the level, 13 and 15 go on to the next level; see applyState), then updates every actor in
     * the table (the player among them) but the inactive ones (flag 0x20), and moves the camera.
     */
    static void frame() {
        ++GameEngine.frameCount;
        ++GameEngine.frameTick;
        GameEngine.updateInput();
        // A key tutorial (openDialog) stays open until its key (keyMask) is pressed.
        if (GameEngine.dialogOpen && GameEngine.isKeyPressed(GameEngine.keyMask)) {
            GameEngine.dialogOpen = false;
        }
        // The hint timer counts milliseconds down until it goes negative (Actor state 16 then
        // drops the hint); -1 holds a hint while its zone is touched.
        if (GameEngine.hintTimer >= 0) {
            GameEngine.hintTimer -= GameEngine.frameTime;
        }
        if (GameEngine.pendingState >= 0) {
            GameEngine.gameState = GameEngine.pendingState;
            GameEngine.pendingState = -1;
            GameEngine.applyState();
        }
        // Actors added during the pass wait for the next frame; removed ones, and inactive ones
        // (flag 0x20; they are still drawn), are skipped.
        final Actor[] list = Arrays.copyOf(GameEngine.actors, GameEngine.actorCount);
        for (final Actor actor : list) {
            if (actor != null && (actor.flags & 0x20) == 0 && GameEngine.indexOfActor(actor) >= 0) {
                actor.update();
            }
        }
        GameEngine.followCamera();
    }

    @Override
    public void paint(final Graphics graphics) {
        GameEngine.draw(graphics);
    }

    /** The world from the camera: map, actors in view, the dialog over them. */
    static void draw(final Graphics graphics) {
        graphics.setColor(SKY_COLOR);
        graphics.fillRect(0, 0, Display.WIDTH, Display.HEIGHT);
        if (GameEngine.mapCells == null) {
            return;
        }
        GameEngine.drawBackground(graphics, GameEngine.cameraX, GameEngine.cameraY, Display.WIDTH, Display.HEIGHT, 0);
        Actor.graphics = graphics;
        for (int i = 0; i < GameEngine.actorCount; i++) {
            final Actor actor = GameEngine.actors[i];
            if (actor != null && (actor == GameEngine.player || actor.isInView())) {
                actor.tickState();
                // An actor's attachment (a prompt bubble or marker it placed) is in no table.
                if (actor.attachment != null) {
                    actor.attachment.tickState();
                }
            }
        }
        GameEngine.drawForeground(graphics, GameEngine.cameraX, GameEngine.cameraY, Display.WIDTH, Display.HEIGHT, 0);
        GameEngine.hud.draw(graphics);
        // A dialog may belong to any actor (script command 106 names one by uid).
        for (int i = 0; i < GameEngine.actorCount; i++) {
            if (GameEngine.actors[i] != null) {
                GameEngine.actors[i].updateDialog();
            }
        }
        // The prompt icons of a playing script (commands 107 and 112), in screen space.
        if (GameEngine.isBusy() && Actor.spriteSlots != null) {
            for (final BodyPart slot : Actor.spriteSlots) {
                if (slot != null && !slot.isDone()) {
                    slot.render(GameEngine.cameraX);
                    slot.update();
                }
            }
        }
        GameEngine.drawHint(graphics, GameEngine.dialogOpen ? GameEngine.dialogText : GameEngine.hintText);
    }

    /** The hint (or an open key tutorial's) text, if any, in a white box at the top of the screen, wrapped at 400 pixels. */
    static void drawHint(final Graphics graphics, final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        final short[] lines = GameEngine.wrapText(GameEngine.font, text, 400);
        final int height = GameEngine.font.getLinesHeight(lines[0]) + 14;
        graphics.setColor(0xFFFFFF);
        MathUtil.fillRoundBox(graphics, 190, 10, 420, height, 10, 10);
        graphics.setColor(0);
        MathUtil.drawRoundBox(graphics, 190, 10, 420, height, 10, 10);
        GameEngine.font.setPalette(0);
        GameEngine.font.drawText(graphics, text, lines, 400, 17, 0, lines[0], Graphics.HCENTER, -1);
    }

    /** The key's bit, or 0 for a key the game does not use. */
    static int keyBit(final int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: return 1 << 12;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 1 << 13;
            case KeyEvent.KEYCODE_DPAD_UP: return 1 << 14;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 1 << 15;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return 1 << 16;
            case KeyEvent.KEYCODE_SOFT_LEFT: return 1 << 17;
            case KeyEvent.KEYCODE_BACK: return BACK_KEY;
            default: return 0;
        }
    }

    /**
     * Breaks text into lines no wider than width: at each newline, and at the last space that lets
     * the line fit, or inside a word too long for a line. [0] is the line count, then each line's
     * start and end in text (breaking spaces and newlines left out). Text ending in a newline ends
     * with an empty line, which the dialog counts: "Hi\n" is 2 lines.
     */
    public static short[] wrapText(final BitmapFont font, final String text, final int width) {
        final short[] lines = new short[3 + 2 * text.length()];
        int count = 0;
        int start = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (true) {
            final boolean newline = i < text.length() && text.charAt(i) == '\n';
            if (i == text.length() || newline) {
                lines[1 + 2 * count] = (short)start;
                lines[2 + 2 * count] = (short)i;
                ++count;
                if (!newline) {
                    break;
                }
                start = ++i;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            final char c = text.charAt(i);
            final int charWidth = font.charWidth(c);
            if (lineWidth + charWidth > width && i > start) {
                // The line ends before this char: at it if it is a space, else at the last space,
                // else here inside the word; the next line starts after a space it breaks at.
                final int end = (c == ' ' || lastSpace <= start) ? i : lastSpace;
                lines[1 + 2 * count] = (short)start;
                lines[2 + 2 * count] = (short)end;
                ++count;
                start = (end == i && c != ' ') ? end : end + 1;
                i = start;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            lineWidth += charWidth;
            ++i;
        }
        lines[0] = (short)count;
        return Arrays.copyOf(lines, 1 + 2 * count);
    }

    @Override
    public void onKeyDown(final int keyCode) {
        final int bit = keyBit(keyCode);
        // Auto-repeat events of a key already down are not new presses.
        if (bit == 0 || (GameEngine.physicalKeys & bit) != 0) {
            return;
        }
        // A key played puts the game in keypad mode, a touch in touch mode (isKeypadMode).
        GameEngine.keypadMode = true;
        GameEngine.physicalKeys |= bit;
        GameEngine.keyState |= bit;
        GameEngine.pendingPressed |= bit;
        final int index = Integer.numberOfTrailingZeros(bit);
        if (GameEngine.frameCount - GameEngine.lastPressFrame[index] <= DOUBLE_TAP_FRAMES) {
            GameEngine.pendingDoubleTaps |= bit;
        }
        GameEngine.lastPressFrame[index] = GameEngine.frameCount;
    }

    @Override
    public void onKeyUp(final int keyCode) {
        final int bit = keyBit(keyCode);
        GameEngine.physicalKeys &= ~bit;
        GameEngine.keyState &= ~bit;
        GameEngine.pendingReleased |= bit;
    }

    /** The pointer at (x, y): a touch down is a tap at (pressX, pressY) for the next frame. */
    @Override
    public void onTouch(final boolean down, final int x, final int y) {
        if (down && !GameEngine.pointerDown) {
            GameEngine.keypadMode = false;
            GameEngine.pressX = x;
            GameEngine.pressY = y;
            GameEngine.pendingTap = true;
        }
        GameEngine.pointerDown = down;
        GameEngine.pointerX = x;
        GameEngine.pointerY = y;
    }

    // Actor table.

    /** Adds the actor at the end of the table; a null actor, one already there or a full table is ignored. */
    public static void addActor(final Actor actor) {
        if (actor == null || GameEngine.actorCount >= GameEngine.actors.length || GameEngine.indexOfActor(actor) >= 0) {
            return;
        }
        GameEngine.actors[GameEngine.actorCount++] = actor;
    }

    /**
     * Removes the actor and closes the gap, so the first actorCount slots stay filled and in order.
     * An actor built from a level record (the player's aside) marks its record's state -99, which
     * the next checkpoint save writes into the record so that a restart does not build it again.
     */
    public static void removeActor(final Actor actor) {
        final int index = GameEngine.indexOfActor(actor);
        if (index < 0) {
            return;
        }
        System.arraycopy(GameEngine.actors, index + 1, GameEngine.actors, index, GameEngine.actorCount - index - 1);
        GameEngine.actors[--GameEngine.actorCount] = null;
        for (int k = 0; k < GameEngine.recordActors.length; k++) {
            if (GameEngine.recordActors[k] == actor && actor != GameEngine.player) {
                GameEngine.spawnStates[k] = -99;
            }
        }
    }

    /** The actor with this uid, or null. */
    public static Actor findActor(final int uid) {
        for (int i = 0; i < GameEngine.actorCount; i++) {
            if (GameEngine.actors[i] != null && GameEngine.actors[i].uid == uid) {
                return GameEngine.actors[i];
            }
        }
        return null;
    }

    private static int indexOfActor(final Actor actor) {
        for (int i = 0; i < GameEngine.actorCount; i++) {
            if (GameEngine.actors[i] == actor) {
                return i;
            }
        }
        return -1;
    }

    /** Script command 2: puts the actor into the table. */
    public static void activateActor(final Actor actor) {
        GameEngine.addActor(actor);
    }

    // Actor references, lock-on and pickup prompt.

    /** Registers the lock-on target: type 0 enemy, 1 grab, 5 item. */
    public static void setHeld(final Actor actor, final int type, final int[] rect) {
        GameEngine.heldActor = actor;
        GameEngine.heldType = type;
        GameEngine.heldRect = rect;
    }

    public static void clearHeld() {
        GameEngine.heldActor = null;
        GameEngine.heldRect = null;
    }

    /** Shows the pickup prompt at a world position for the actor with this id. */
    public static void showPrompt(final int x, final int y, final int id) {
        GameEngine.promptX = x;
        GameEngine.promptY = y;
        GameEngine.promptId = id;
    }

    /** Hides the pickup prompt if it belongs to this id. */
    public static void hidePrompt(final int id) {
        if (GameEngine.promptId == id) {
            GameEngine.promptId = -1;
        }
    }

    /** Releases the partner link; the callers keep using partner afterwards, so it stays set. */
    public static void clearPartner() {
    }

    /** Called when a follower finishes its move: it leaves, as kind 56 does out of view. */
    public static void onFollowerDone(final Actor actor) {
        GameEngine.removeActor(actor);
    }

    public static void clearPlayerState() {
    }

    public static void startFinisher() {
        GameEngine.cancelGrab = true;
    }

    /** Whether the player should let go of what it holds; false until the grab rules exist. */
    public static boolean shouldDetach() {
        return false;
    }

    public static void endGrab() {
        GameEngine.cancelGrab = false;
    }

    // Camera and view.

    /** Brings screenRect in line with the camera. */
    public static void refreshView() {
        GameEngine.screenRect[0] = GameEngine.cameraX;
        GameEngine.screenRect[1] = GameEngine.cameraY;
        GameEngine.screenRect[2] = GameEngine.cameraX + Display.WIDTH;
        GameEngine.screenRect[3] = GameEngine.cameraY + Display.HEIGHT;
    }

    /** Centres the camera on the player (or the origin without one) and makes it the focus. */
    public static void resetCamera() {
        GameEngine.focusActor = GameEngine.player;
        GameEngine.cameraLock = 0;
        GameEngine.cameraX = GameEngine.player == null ? 0 : Math.max(0, GameEngine.player.posX - Display.WIDTH / 2);
        GameEngine.cameraY = GameEngine.player == null ? 0 : Math.max(0, GameEngine.player.posY - Display.HEIGHT / 2);
        GameEngine.refreshView();
    }

    /**
     * Moves the camera onto the focus actor (the player, or a carried object or rider that took
     * focus; a kind-37 zone holding the focus only limits the camera), its anchor at the middle
     * across and two thirds down, unless the camera holds (cameraLock frames) or a cutscene
     * locked it; then keeps it within the level and within the focused zone's limits (zoneLeft
     * left, zoneTop top, zoneRight right, zoneBottom bottom; 0 none), and keeps playerScreenY, the
     * player's y on the screen.
     */
    static void followCamera() {
        final Actor focus = GameEngine.focusActor;
        final Actor target = focus != null && focus.kind != 37 ? focus : GameEngine.player;
        if (GameEngine.cameraLock > 0) {
            --GameEngine.cameraLock;
        }
        else if (target != null && !GameEngine.scrollLocked) {
            GameEngine.cameraX = target.posX - Display.WIDTH / 2;
            GameEngine.cameraY = target.posY - Display.HEIGHT * 2 / 3;
        }
        if (GameEngine.zoneRight > 0) {
            GameEngine.cameraX = Math.min(GameEngine.cameraX, GameEngine.zoneRight - Display.WIDTH);
        }
        GameEngine.cameraX = Math.max(GameEngine.cameraX, GameEngine.zoneLeft);
        if (GameEngine.zoneBottom > 0) {
            GameEngine.cameraY = Math.min(GameEngine.cameraY, GameEngine.zoneBottom - Display.HEIGHT);
        }
        GameEngine.cameraY = Math.max(GameEngine.cameraY, GameEngine.zoneTop);
        GameEngine.cameraX = Math.max(0, Math.min(GameEngine.cameraX, GameEngine.levelWidth - Display.WIDTH));
        GameEngine.cameraY = Math.max(0, Math.min(GameEngine.cameraY, GameEngine.levelHeight - Display.HEIGHT));
        GameEngine.refreshView();
        if (GameEngine.player != null) {
            GameEngine.playerScreenY = GameEngine.player.posY - GameEngine.cameraY;
        }
    }

    /** Makes the zone the camera focus. */
    public static void setFocus(final Actor actor) {
        GameEngine.focusActor = actor;
    }

    /** Gives the camera focus back to the player. */
    public static void clearFocus() {
        GameEngine.focusActor = GameEngine.player;
    }

    public static void resetAim() {
    }

    // Map and tiles.

    /** The cell code at a column and row; 20 past the left, right or bottom edge and above the top. */
    public static int getMapCell(final int col, final int row) {
        if (col < 0 || col >= GameEngine.mapWidth || row < 0 || row >= GameEngine.mapHeight || GameEngine.mapCells == null) {
            return OUTSIDE_CELL;
        }
        return GameEngine.mapCells[row * GameEngine.mapWidth + col];
    }

    /** A w by h image to draw the level into. */
    public static Glyph createLevelImage(final int w, final int h) {
        return new Glyph(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /** Draws the tile image of this index at (x, y); an unknown index draws nothing. */
    public static void drawTile(final Graphics g, final int x, final int y, final int tile) {
        if (GameEngine.tileImages != null && tile >= 0 && tile < GameEngine.tileImages.length && GameEngine.tileImages[tile] != null) {
            g.drawImage(GameEngine.tileImages[tile], x, y, 0);
        }
    }

    /** Draws the background layer cells of the world region x, y, w, h, moved down by yOffset. */
    public static void drawBackground(final Graphics g, final int x, final int y, final int w, final int h, final int yOffset) {
        GameEngine.drawLayer(g, GameEngine.backLayer, x, y, w, h, yOffset);
    }

    /** Draws the foreground layer cells of the world region x, y, w, h, moved down by yOffset. */
    public static void drawForeground(final Graphics g, final int x, final int y, final int w, final int h, final int yOffset) {
        GameEngine.drawLayer(g, GameEngine.frontLayer, x, y, w, h, yOffset);
    }

    private static void drawLayer(final Graphics g, final short[] layer, final int x, final int y, final int w, final int h, final int yOffset) {
        if (layer == null) {
            return;
        }
        final int firstCol = Math.max(0, x / TILE_SIZE);
        final int firstRow = Math.max(0, y / TILE_SIZE);
        final int lastCol = Math.min(GameEngine.mapWidth - 1, (x + w) / TILE_SIZE);
        final int lastRow = Math.min(GameEngine.mapHeight - 1, (y + h) / TILE_SIZE);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                final int tile = layer[row * GameEngine.mapWidth + col];
                if (tile >= 0 && (GameEngine.tileImages == null || tile >= GameEngine.tileImages.length || GameEngine.tileImages[tile] == null)) {
                    // A tile with no image shows as a plain square of a colour told by its index.
                    g.setColor(MISSING_TILE_COLORS[tile % MISSING_TILE_COLORS.length]);
                    g.fillRect(col * TILE_SIZE - x, row * TILE_SIZE - y + yOffset, TILE_SIZE, TILE_SIZE);
                }
                GameEngine.drawTile(g, col * TILE_SIZE - x, row * TILE_SIZE - y + yOffset, tile);
            }
        }
    }

    // Input.

    /** Takes the presses, releases, double taps and tap since the previous frame as this frame's. */
    static void updateInput() {
        GameEngine.keysPressed = GameEngine.pendingPressed;
        GameEngine.keysReleased = GameEngine.pendingReleased;
        GameEngine.doubleTaps = GameEngine.pendingDoubleTaps;
        GameEngine.tapped = GameEngine.pendingTap;
        // walkTicks counts the frames a left or right key has been held since it was pressed.
        GameEngine.walkTicks = GameEngine.isKeyPressed(4112 | 8256) ? 0 : GameEngine.walkTicks + (GameEngine.isKeyDown(4112 | 8256) ? 1 : 0);
        GameEngine.fireHeld = GameEngine.isKeyDown(0x10020);
        GameEngine.pendingPressed = 0;
        GameEngine.pendingReleased = 0;
        GameEngine.pendingDoubleTaps = 0;
        GameEngine.pendingTap = false;
    }

    /** Whether any key of the mask is down. */
    public static boolean isKeyDown(final int mask) {
        return (GameEngine.keyState & mask) != 0;
    }

    /** Whether any key of the mask was pressed since the previous frame. */
    public static boolean isKeyPressed(final int mask) {
        return (GameEngine.keysPressed & mask) != 0;
    }

    /** Whether any key of the mask was released since the previous frame. */
    public static boolean keyReleased(final int mask) {
        return (GameEngine.keysReleased & mask) != 0;
    }

    /** Whether a key of the mask was pressed this frame a second time within DOUBLE_TAP_FRAMES. */
    public static boolean isDoubleTap(final int mask) {
        return (GameEngine.doubleTaps & mask) != 0;
    }

    public static boolean isBackPressed() {
        return GameEngine.isKeyPressed(BACK_KEY);
    }

    /** Clears the key state: keys held now count again only once pressed again. */
    public static void resetKeys() {
        GameEngine.keyState = 0;
        GameEngine.keysPressed = 0;
        GameEngine.keysReleased = 0;
        GameEngine.doubleTaps = 0;
        GameEngine.pendingPressed = 0;
        GameEngine.pendingReleased = 0;
        GameEngine.pendingDoubleTaps = 0;
    }

    /** Sets inputX and inputY from the held direction keys. */
    public static void pollInput() {
        GameEngine.inputX = (GameEngine.isKeyDown(0x2040) ? 1 : 0) - (GameEngine.isKeyDown(0x1010) ? 1 : 0);
        GameEngine.inputY = (GameEngine.isKeyDown(0x8100) ? 1 : 0) - (GameEngine.isKeyDown(0x4004) ? 1 : 0);
    }

    /**
     * Queues the event, as triggerEvent does. The code sends 16 as an enemy's attack starts
     * and 17 on a pickup; pressing the player's FIRE or soft key for them would make the player
     * attack or change mode.
     */
    public static void pressKey(final int event) {
        GameEngine.queueEvent(event);
    }

    public static void queueInput(final int event) {
        GameEngine.pressKey(event);
    }

    /** Consumes the keys of the mask: they count again only once pressed again. */
    public static void consumeKeys(final int mask) {
        GameEngine.keyState &= ~mask;
        GameEngine.keysPressed &= ~mask;
        GameEngine.pendingPressed &= ~mask;
    }

    /** Keypad mode (key icons) rather than touch mode (touch prompts). */
    public static boolean isKeypadMode() {
        return GameEngine.keypadMode;
    }

    /** Keypad mode's "any other key" test: a digit 2..9 pressed. */
    public static boolean isDigitKeyPressed() {
        return GameEngine.isKeyPressed(0x3FC);
    }

    /** Touch mode: a tap anywhere this frame. */
    public static boolean isTapped() {
        return GameEngine.tapped;
    }

    /** Whether the pointer is down inside the screen rectangle. */
    public static boolean isPointerIn(final int x, final int y, final int w, final int h) {
        return GameEngine.pointerDown && GameEngine.inRect(GameEngine.pointerX, GameEngine.pointerY, x, y, w, h);
    }

    /** Whether a tap this frame fell inside the screen rectangle. */
    public static boolean isTappedIn(final int x, final int y, final int w, final int h) {
        return GameEngine.tapped && GameEngine.inRect(GameEngine.pressX, GameEngine.pressY, x, y, w, h);
    }

    /** Whether (px, py) lies within r of (cx, cy). */
    public static boolean isWithin(final int px, final int py, final int cx, final int cy, final int r) {
        final long dx = px - cx;
        final long dy = py - cy;
        return dx * dx + dy * dy <= (long)r * r;
    }

    private static boolean inRect(final int px, final int py, final int x, final int y, final int w, final int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    // Engine state, scripts and events.

    /** Switches the engine state at the start of the next frame: 12 fail, 13 level end, 15 exit. */
    public static void changeState(final int state) {
        GameEngine.pendingState = state;
    }

    public static void setStage(final int stage) {
        GameEngine.subState = stage;
    }

    public static void showScreen(final int screen) {
        GameEngine.currentScreen = screen;
    }

    public static void setMode(final int mode) {
        GameEngine.mode = mode;
    }

    public static void changeMode(final int mode) {
        GameEngine.setMode(mode);
    }

    public static void applyMode(final int mode) {
        GameEngine.setMode(mode);
    }

    public static void setPhase(final int phase) {
        GameEngine.phase = phase;
    }

    /** Whether a script or cutscene is playing. */
    public static boolean isBusy() {
        return GameEngine.currentActor != null && GameEngine.currentActor.isPlaying();
    }

    /** Posts a value to an event slot (slot 0: the uid of an enemy hit or defeated). */
    public static void notifyEvent(final int slot, final int value) {
        GameEngine.eventValues[slot] = value;
    }

    /** Posts an event for the script runner; a full queue drops it. */
    public static void queueEvent(final int id) {
        if (GameEngine.eventCount < GameEngine.events.length) {
            GameEngine.events[GameEngine.eventCount++] = id;
        }
    }

    public static void triggerEvent(final int id) {
        GameEngine.queueEvent(id);
    }

    public static void sendCommand(final int id) {
        GameEngine.queueEvent(id);
    }

    public static void queueCommand(final int id) {
        GameEngine.queueEvent(id);
    }

    /** Links an event key to a value (script command 102). */
    public static void setLinkTarget(final int key, final int value) {
        GameEngine.linkTargets.put(key, value);
    }

    /** Sets a progress flag. */
    public static void setFlag(final int index, final int value) {
        if (index >= GameEngine.progressFlags.length) {
            GameEngine.progressFlags = Arrays.copyOf(GameEngine.progressFlags, index + 1);
        }
        GameEngine.progressFlags[index] = value;
    }

    /** Marks a spawn group to be fired by the level's spawner. */
    public static void triggerSpawn(final int group) {
        GameEngine.pendingSpawn = group;
    }

    /** The index of the script with this id in the script tables, or -1. */
    public static int resolveId(final int id) {
        if (id < 0) {
            return -1;
        }
        for (int i = 0; i < GameEngine.scriptIds.length; i++) {
            if (GameEngine.scriptIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the script tables from /scripts/scripts.txt: UTF-8 text, '#' to the end of a line a
     * comment, one item a line.
     *   size OP N         runCommand reads N operand bytes after opcode OP (commandSize).
     *   script ID         a new script, the one resolveId(ID) gives; the stage lines follow.
     *   stage T ...       a stage's bytes, animScripts[script][stage]: each token a byte (0..255 or
     *                     -128..-1), or wN a 16-bit value low byte first, and '|' marks where the
     *                     stage's first block starts (scriptStart[script][stage]). updateScript reads
     *                     the header (0 type: 0 scroll off, 1 camera, 2 actor; 1 a slot; 2..3 the
     *                     actor's uid), then blocks: the tick (16 bits) the block acts at, the
     *                     command count (a byte) and the commands, an opcode byte and its operands.
     */
    static void loadScripts() {
        final ArrayList<Integer> ids = new ArrayList<>();
        final ArrayList<ArrayList<byte[]>> stages = new ArrayList<>();
        final ArrayList<ArrayList<Integer>> starts = new ArrayList<>();
        GameEngine.commandSizes = new byte[128];
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(GameEngine.class.getResourceAsStream("/scripts/scripts.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final int hash = line.indexOf('#');
                final String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (f[0].equals("size")) {
                    GameEngine.commandSizes[Integer.parseInt(f[1])] = Byte.parseByte(f[2]);
                }
                else if (f[0].equals("script")) {
                    ids.add(Integer.parseInt(f[1]));
                    stages.add(new ArrayList<>());
                    starts.add(new ArrayList<>());
                }
                else if (f[0].equals("stage")) {
                    final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    for (int i = 1; i < f.length; i++) {
                        if (f[i].equals("|")) {
                            starts.get(starts.size() - 1).add(bytes.size());
                        }
                        else if (f[i].startsWith("w")) {
                            final int v = Integer.parseInt(f[i].substring(1));
                            bytes.write(v);
                            bytes.write(v >> 8);
                        }
                        else {
                            bytes.write(Integer.parseInt(f[i]));
                        }
                    }
                    stages.get(stages.size() - 1).add(bytes.toByteArray());
                }
            }
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        GameEngine.scriptIds = new int[ids.size()];
        GameEngine.scriptStart = new int[ids.size()][];
        GameEngine.animScripts = new byte[ids.size()][][];
        for (int k = 0; k < ids.size(); k++) {
            GameEngine.scriptIds[k] = ids.get(k);
            GameEngine.animScripts[k] = stages.get(k).toArray(new byte[0][]);
            GameEngine.scriptStart[k] = starts.get(k).stream().mapToInt(Integer::intValue).toArray();
        }
    }

    /** The step size of a script command, from the table the script loader fills; 0 if unknown. */
    public static int commandSize(final int opcode) {
        return opcode >= 0 && opcode < GameEngine.commandSizes.length ? GameEngine.commandSizes[opcode] : 0;
    }

    /** Opens a popup with text textId of bank, unless one is open; true if it opened. */
    public static boolean openDialog(final int type, final int bank, final int textId, final int b) {
        if (GameEngine.dialogOpen) {
            return false;
        }
        GameEngine.dialogText = GameEngine.getText(bank, textId);
        GameEngine.dialogOpen = true;
        return true;
    }

    /** Script command 105; its meaning is not known yet, so it never passes. */
    public static boolean hitTest(final int x, final int y, final int a) {
        return false;
    }

    /** Mixes two values into a seed. */
    public static int mix(final int a, final int b) {
        return a * 31 + b;
    }

    // Hooks the code calls whose work nothing in it tells, so they stay empty: startAction (initPath,
    // only when scriptTick > 0 right after it set 0), scheduleNext (kind 27 binding the player,
    // state 267), advance and refresh (fastForward, which nothing calls), finishScript and
    // restartScript (flag commands 7 and 20 of group 1), commitTurn (beside every resetTurnState
    // of the prompts and charge zone, which already ends the turn's slow motion), onComplete
    // (kind 61 ending state 11) and resetGroup (command 104).

    public static void startAction() {
    }

    public static void scheduleNext() {
    }

    public static void advance(final int steps) {
    }

    public static void refresh() {
    }

    public static void finishScript() {
    }

    public static void restartScript() {
    }

    public static void commitTurn() {
    }

    public static void onComplete() {
    }

    public static void resetGroup(final int id) {
    }

    // Save buffer: shorts and ints are written big-endian.

    /** Starts a checkpoint save into saveBuffer. */
    public static void beginSave() {
        if (GameEngine.saveBuffer == null) {
            GameEngine.saveBuffer = new byte[SAVE_SIZE];
        }
    }

    public static void writeShort(final byte[] buffer, final int offset, final short value) {
        buffer[offset] = (byte)(value >> 8);
        buffer[offset + 1] = (byte)value;
    }

    public static void writeInt(final byte[] buffer, final int offset, final int value) {
        buffer[offset] = (byte)(value >> 24);
        buffer[offset + 1] = (byte)(value >> 16);
        buffer[offset + 2] = (byte)(value >> 8);
        buffer[offset + 3] = (byte)value;
    }

    /** Stores the actor's position into its level record, record index itemCount. */
    public static void saveActor(final Actor actor, final int itemCount) {
        if (GameEngine.spawnData == null || itemCount < 0 || itemCount * 24 + 3 >= GameEngine.spawnData.length) {
            return;
        }
        GameEngine.spawnData[itemCount * 24 + 2] = (short)actor.posX;
        GameEngine.spawnData[itemCount * 24 + 3] = (short)actor.posY;
    }

    /** Stores the player's abilities and action mode at 26 and 28, as the checkpoint save does. */
    public static void saveProgress() {
        GameEngine.beginSave();
        GameEngine.writeShort(GameEngine.saveBuffer, 26, (short)Player.abilityMask);
        GameEngine.writeShort(GameEngine.saveBuffer, 28, (short)Player.actionMode);
        GameEngine.writeSave();
    }

    /**
     * Keeps the save in the app's private file SAVE_FILE: the level index and Actor.bossResumeMode (ints),
     * saveBuffer, then the count of the level's record shorts (an int) and the records (shorts), as
     * the save left them (positions written back, records of gone actors marked -99). Big-endian.
     */
    public static void writeSave() {
        try (DataOutputStream out = new DataOutputStream(AppContext.getContext().openFileOutput(SAVE_FILE, 0))) {
            out.writeInt(GameEngine.levelIndex);
            out.writeInt(Actor.bossResumeMode);
            out.write(GameEngine.saveBuffer);
            out.writeInt(GameEngine.spawnData.length);
            for (final short value : GameEngine.spawnData) {
                out.writeShort(value);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Reads the save file and starts its level from the save (at its checkpoint if it holds one,
     * with the abilities and mode saved); false without a save file, or with one whose record
     * count no longer matches its level's file.
     */
    static boolean readSave() {
        try (DataInputStream in = new DataInputStream(AppContext.getContext().openFileInput(SAVE_FILE))) {
            GameEngine.levelIndex = in.readInt();
            Actor.bossResumeMode = in.readInt();
            in.readFully(GameEngine.saveBuffer);
            GameEngine.readLevel(GameEngine.levelIndex);
            if (in.readInt() != GameEngine.spawnData.length) {
                return false;
            }
            for (int i = 0; i < GameEngine.spawnData.length; i++) {
                GameEngine.spawnData[i] = in.readShort();
            }
        }
        catch (Exception ex) {
            return false;
        }
        GameEngine.restoreModes();
        GameEngine.startLevel();
        return true;
    }

    /**
     * Takes back the saved abilities (26) and action mode (28) and makes the modes to cycle
     * (availableModes) again from the abilities: mode 1 and each bit.
     */
    static void restoreModes() {
        Player.abilityMask = GameEngine.readShort(26);
        GameEngine.availableModes = new int[] {1};
        GameEngine.modeCount = 1;
        for (int bit = 2; bit <= Player.abilityMask; bit <<= 1) {
            if ((Player.abilityMask & bit) != 0) {
                GameEngine.addMode(bit);
            }
        }
        Player.actionMode = GameEngine.readShort(28);
    }

    /** Adds mode to the modes to cycle, unless it is there already. */
    static void addMode(final int mode) {
        if (GameEngine.indexOfMode(mode) < 0) {
            GameEngine.availableModes = Arrays.copyOf(GameEngine.availableModes, GameEngine.modeCount + 1);
            GameEngine.availableModes[GameEngine.modeCount++] = mode;
        }
    }

    /**
     * Takes back from the checkpoint save what it holds besides the place: abilities and mode, the
     * counters, the stats (the one at 42 was saved divided by 12), sound on, the key tutorials'
     * flags and bonusFlag.
     */
    static void restoreSave() {
        GameEngine.restoreModes();
        GameEngine.coins = GameEngine.readShort(30);
        GameEngine.keys = GameEngine.readShort(32);
        GameEngine.lives = GameEngine.readShort(34);
        GameEngine.score = GameEngine.readShort(36);
        GameEngine.stats[0] = GameEngine.readShort(38);
        GameEngine.stats[3] = GameEngine.readShort(40);
        GameEngine.stats[2] = GameEngine.readShort(42) * 12;
        GameEngine.stats[4] = GameEngine.readShort(44);
        GameEngine.energy = GameEngine.readShort(52);
        GameEngine.stats[5] = GameEngine.readShort(54 + (GameEngine.levelIndex << 1));
        GameEngine.soundOn = GameEngine.saveBuffer[70] != 0;
        for (int i = 0; i < Actor.flagArray.length; i++) {
            Actor.flagArray[i] = GameEngine.saveBuffer[78 + i] != 0;
        }
        Actor.bonusFlag = GameEngine.saveBuffer[83] != 0;
    }

    public static boolean isCheckpointSet() {
        return GameEngine.checkpoint != null;
    }

    // Levels, modes and text.

    /** Ends the level (state 13). */
    public static void endLevel(final boolean completed) {
        GameEngine.levelCompleted = completed;
        GameEngine.changeState(13);
    }

    /** Ends the level as completed; the level-end state moves on. */
    public static void nextLevel() {
        GameEngine.endLevel(true);
    }

    /**
     * Applies the state just set: 12 (the player died or fell out) restarts the level from its
     * last checkpoint; 13 shows nextScreen and, as no screen has content yet, goes on to the next
     * level; 15 (goal reached) loads the next level. Past the last level the game starts again at
     * level 0.
     */
    static void applyState() {
        switch (GameEngine.gameState) {
            case 12:
                GameEngine.startLevel();
                break;
            case 13:
                GameEngine.showScreen(GameEngine.nextScreen);
                GameEngine.loadLevel(GameEngine.levelIndex + 1);
                break;
            case 15:
                GameEngine.loadLevel(GameEngine.levelIndex + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Loads level index (index past the last level: level 0) and starts it fresh from its start.
     *
     * A level is the resource /levels/<index>.txt: UTF-8 text, one item a line, fields separated
     * by spaces, '#' to the end of a line a comment (map rows excepted), blank lines ignored.
     *   type T            the level's type, levelTypes[index] (3: the free-moving section).
     *   value K V         the per-level value lookupValue(index, K) gives (key 34: the state after
     *                     the level).
     *   cell C CODE       map character C stands for cell code CODE (0 empty, 2 water, 5 a
     *                     platform dropped through, 12 and up solid; 20 is outside the map).
     *   map W H           the map, W by H 30-pixel cells: the next H lines, W characters each.
     *   actor KIND UID X Y SUB FLAGS [SLOT=V ...]
     *                     a record of 24 shorts for an Actor: [0] kind, [1] uid, [2] x, [3] y
     *                     (pixels, the anchor: a standing actor's feet), [5] subtype (its first
     *                     animation), [6] flags (bit 0 faces left), and each SLOT=V puts V in
     *                     that slot (4 and 7..24, as the kind's constructor case reads them;
     *                     slot 24, kind 21's part 4, is kept beside the record, in spawnSlot24).
     *                     Kind 0 is the player, kind 25 the player of a free-moving (type 3)
     *                     level; a kind-2 record is a checkpoint, and its uid must not be 0.
     *   point ID X Y TYPE FLAGS W H NEXT
     *                     a waypoint record for Entity.load: [1] id, [2] x, [3] y, [4] type,
     *                     [5] flags, [6] width, [7] height, [8] the id of the next waypoint.
     * The actor records are kept in spawnData, 24 shorts each, in file order, and the actor made
     * from record k has itemCount k, the index saveActor writes its position back to; a record
     * whose kind a save has set to -99 is not built again. The background layer draws each cell
     * as the tile image of its code, tileImages[code] (a code without one: a plain square).
     */
    public static void loadLevel(int index) {
        if (GameEngine.class.getResource("/levels/" + index + ".txt") == null) {
            index = 0;
        }
        GameEngine.levelIndex = index;
        GameEngine.readLevel(index);
        // A new level keeps no checkpoint: startLevel places the player at its record.
        Arrays.fill(GameEngine.saveBuffer, 16, 26, (byte)0);
        GameEngine.checkpoint = null;
        GameEngine.levelCompleted = false;
        GameEngine.startLevel();
    }

    /** Reads level index's file into the map, the records and the level tables. */
    static void readLevel(final int index) {
        final String name = "/levels/" + index + ".txt";
        final int[] codes = new int[128];
        final ArrayList<short[]> records = new ArrayList<>();
        final ArrayList<short[]> points = new ArrayList<>();
        if (GameEngine.levelValues == null) {
            GameEngine.levelValues = new int[LEVEL_COUNT][];
        }
        GameEngine.levelValues[index] = new int[64];
        GameEngine.levelTypes[index] = 0;
        byte[] cells = null;
        int width = 0;
        int height = 0;
        int lineNo = 0;
        try (InputStream in = GameEngine.class.getResourceAsStream(name);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                ++lineNo;
                final int hash = line.indexOf('#');
                final String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (f[0].isEmpty()) {
                    continue;
                }
                switch (f[0]) {
                    case "type":
                        GameEngine.levelTypes[index] = Integer.parseInt(f[1]);
                        break;
                    case "value":
                        GameEngine.levelValues[index][Integer.parseInt(f[1])] = Integer.parseInt(f[2]);
                        break;
                    case "cell":
                        codes[f[1].charAt(0)] = Integer.parseInt(f[2]);
                        break;
                    case "map":
                        width = Integer.parseInt(f[1]);
                        height = Integer.parseInt(f[2]);
                        cells = new byte[width * height];
                        for (int row = 0; row < height; row++) {
                            final String cellRow = reader.readLine();
                            ++lineNo;
                            for (int col = 0; col < width; col++) {
                                cells[row * width + col] = (byte)codes[cellRow.charAt(col)];
                            }
                        }
                        break;
                    case "actor": {
                        final short[] record = new short[25];
                        for (int i = 0; i < 6; i++) {
                            record[i < 4 ? i : i + 1] = Short.parseShort(f[1 + i]);
                        }
                        for (int i = 7; i < f.length; i++) {
                            final int eq = f[i].indexOf('=');
                            record[Integer.parseInt(f[i].substring(0, eq))] = Short.parseShort(f[i].substring(eq + 1));
                        }
                        records.add(record);
                        break;
                    }
                    case "point": {
                        final short[] record = new short[24];
                        for (int i = 1; i <= 8; i++) {
                            record[i] = Short.parseShort(f[i]);
                        }
                        points.add(record);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(f[0]);
                }
            }
        }
        catch (IOException | RuntimeException ex) {
            throw new IllegalArgumentException(name + " line " + lineNo + ": " + ex, ex);
        }
        GameEngine.mapWidth = width;
        GameEngine.mapHeight = height;
        GameEngine.mapCells = cells;
        GameEngine.levelWidth = width * TILE_SIZE;
        GameEngine.levelHeight = height * TILE_SIZE;
        GameEngine.mapBounds = new int[] {0, 0, GameEngine.levelWidth, GameEngine.levelHeight};
        GameEngine.mapRight = GameEngine.levelWidth;
        GameEngine.backLayer = new short[width * height];
        for (int i = 0; i < cells.length; i++) {
            GameEngine.backLayer[i] = (short)(cells[i] == 0 ? -1 : cells[i]);
        }
        GameEngine.frontLayer = null;
        GameEngine.spawnCount = records.size();
        GameEngine.spawnStates = new int[records.size()];
        GameEngine.spawnData = new short[records.size() * 24];
        GameEngine.spawnSlot24 = new short[records.size()];
        for (int k = 0; k < records.size(); k++) {
            System.arraycopy(records.get(k), 0, GameEngine.spawnData, k * 24, 24);
            GameEngine.spawnSlot24[k] = records.get(k)[24];
        }
        GameEngine.waypoints = points.toArray(new short[0][]);
    }

    /**
     * Starts the loaded level: resets the shared state (Actor.resetState), fills the waypoint pool,
     * builds the actors of the records not marked -99, the player first (a Player, kind 0, or
     * kind 25 in a free-moving level, whose update runs Player.updateFrame; GameEngine.player), each
     * child a record builds right after its parent, links the waypoint movers
     * (Actor.updateObjects) and puts the camera on the player. After a checkpoint save (a uid at
     * byte 16 of saveBuffer) the player starts at the checkpoint's position (bytes 18 and 20),
     * and the records the save marked -99 (the actors gone by then, the checkpoint among them)
     * stay unbuilt, and restoreSave takes back the rest of the save.
     */
    static void startLevel() {
        Actor.resetState();
        Arrays.fill(GameEngine.actors, null);
        GameEngine.actorCount = 0;
        GameEngine.itemTotal = 0;
        GameEngine.currentActor = null;
        GameEngine.boss = null;
        GameEngine.type21Actor = null;
        GameEngine.markerActor = null;
        GameEngine.effect = null;
        for (final short[] point : GameEngine.waypoints) {
            Entity.load(point);
        }
        final boolean resume = GameEngine.readShort(16) != 0;
        GameEngine.spawnStates = new int[GameEngine.spawnCount];
        GameEngine.recordActors = new Actor[GameEngine.spawnCount];
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < GameEngine.spawnCount; k++) {
                final int kind = GameEngine.spawnData[k * 24];
                final boolean isPlayer = kind == 0 || kind == 25;
                if (kind == -99 || isPlayer != (pass == 0)) {
                    continue;
                }
                // One short more than a record: kind 21 reads slot 24 (its part 4), kept beside it.
                final short[] src = Arrays.copyOfRange(GameEngine.spawnData, k * 24, k * 24 + 25);
                src[24] = GameEngine.spawnSlot24[k];
                if (isPlayer && resume) {
                    src[2] = GameEngine.readShort(18);
                    src[3] = (short)((GameEngine.readShort(20) << 16) | (GameEngine.readShort(22) & 0xFFFF));
                    src[6] = (short)((src[6] & ~1) | GameEngine.readShort(24));
                }
                final Actor actor = isPlayer ? new Player(src) : new Actor(src);
                actor.itemCount = k;
                GameEngine.recordActors[k] = actor;
                GameEngine.addActor(actor);
                if (isPlayer) {
                    GameEngine.player = (Player)actor;
                }
                if (actor.child != null) {
                    actor.child.itemCount = -98;
                    GameEngine.addActor(actor.child);
                }
            }
        }
        if (resume) {
            GameEngine.restoreSave();
        }
        Actor.updateObjects();
        GameEngine.resetCamera();
        GameEngine.followCamera();
        GameEngine.gameState = PLAYING;
    }

    private static short readShort(final int offset) {
        return (short)((GameEngine.saveBuffer[offset] << 8) | (GameEngine.saveBuffer[offset + 1] & 0xFF));
    }

    /** A per-level value by key, 0 when the level has none. */
    public static int lookupValue(final int level, final int key) {
        if (GameEngine.levelValues == null || level < 0 || level >= GameEngine.levelValues.length
                || GameEngine.levelValues[level] == null || key < 0 || key >= GameEngine.levelValues[level].length) {
            return 0;
        }
        return GameEngine.levelValues[level][key];
    }

    /** The index of the mode in availableModes, or -1. */
    public static int indexOfMode(final int mode) {
        for (int i = 0; i < GameEngine.modeCount && i < GameEngine.availableModes.length; i++) {
            if (GameEngine.availableModes[i] == mode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the text tables: bank n is /text/<n>.txt, if shipped (bank 0 common, bank level + 1
     * the level's), UTF-8, one text a line as "ID TEXT"; blank lines and lines starting with '#'
     * are skipped.
     */
    static void loadTexts() {
        GameEngine.texts = new String[LEVEL_COUNT + 1][];
        for (int bank = 0; bank < GameEngine.texts.length; bank++) {
            final InputStream in = GameEngine.class.getResourceAsStream("/text/" + bank + ".txt");
            if (in == null) {
                continue;
            }
            final HashMap<Integer, String> lines = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        final int space = line.indexOf(' ');
                        lines.put(Integer.parseInt(line.substring(0, space)), line.substring(space + 1));
                    }
                }
            }
            catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            final String[] table = new String[lines.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1];
            lines.forEach((id, text) -> table[id] = text);
            GameEngine.texts[bank] = table;
        }
    }

    /** Text id of bank; "" when the text tables do not hold it. */
    public static String getText(final int bank, final int id) {
        if (GameEngine.texts == null || bank < 0 || bank >= GameEngine.texts.length || GameEngine.texts[bank] == null
                || id < 0 || id >= GameEngine.texts[bank].length || GameEngine.texts[bank][id] == null) {
            return "";
        }
        return GameEngine.texts[bank][id];
    }

    /** Draws a speech bubble, a white box with a black outline, on Actor.graphics. */
    public static void drawBubble(final int x, final int y, final int w, final int h) {
        final Graphics g = Actor.graphics;
        if (g == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
    }

    // HUD.

    public static void addBonus(final int points) {
        GameEngine.score += points;
    }

    // Effects, debris and NPCs.

    public static void startEffect(final int id) {
        GameEngine.effectId = id;
        GameEngine.effectsActive = true;
        GameEngine.effectTimer = 0;
        GameEngine.effectFrame = 0;
    }

    public static void stopEffect(final int id) {
        if (GameEngine.effectId == id) {
            GameEngine.effectId = -1;
            GameEngine.effectsActive = false;
        }
    }

    public static void resetDebris() {
        GameEngine.debrisCount = 0;
        GameEngine.debrisTimer = 0;
        GameEngine.debrisOffset = 0;
    }

    public static void setNpcState(final int state) {
        GameEngine.npcState = state;
    }

    // Sprites.

    /** Loads every sprite the tables and the code name into anims, and the tile images. */
    public static void loadSprites() {
        for (final int id : GameEngine.SPRITE_IDS) {
            GameEngine.loadSprite(id);
        }
        for (final int[] table : new int[][] { GameEngine.spriteIds, GameEngine.spriteIdsType7, GameEngine.spriteIdsType9, GameEngine.spriteIdsType46, GameEngine.spriteIdsType56, GameEngine.spriteIdsType67 }) {
            for (final int id : table) {
                if (id >= 0) {
                    GameEngine.loadSprite(id);
                }
            }
        }
        if (GameEngine.tileImages == null) {
            GameEngine.tileImages = new Glyph[TILE_CODES];
            for (int code = 0; code < TILE_CODES; ++code) {
                try (InputStream in = GameEngine.class.getResourceAsStream("/tiles/" + code + ".png")) {
                    final Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                    GameEngine.tileImages[code] = bitmap == null ? null : new Glyph(bitmap);
                }
                catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }
    }

    /** The sprite of this id, loaded once and then taken from anims. */
    public static AnimData loadSprite(final int id) {
        if (id >= GameEngine.anims.length) {
            GameEngine.anims = Arrays.copyOf(GameEngine.anims, id + 1);
        }
        if (GameEngine.anims[id] == null) {
            GameEngine.anims[id] = AnimData.load(id);
        }
        return GameEngine.anims[id];
    }

    // Math.

    /** The length of the vector (dx, dy), rounded down. */
    public static int distance(final int dx, final int dy) {
        return (int)Math.sqrt((double)dx * dx + (double)dy * dy);
    }

    /** The angle of the vector (dx, dy). */
    public static int angleTo(final int dx, final int dy) {
        return MathUtil.atan2(dx, dy);
    }

    /** The aiming speed towards (dx, dy); -1, which makes the caller reverse, until the aim rule exists. */
    public static int calcAngle(final int dy, final int vy, final int n, final int dx) {
        return -1;
    }

    /** The player of sound id, made from its file on first use; null when it cannot be made. */
    static TempMediaPlayer sound(final int id) {
        if (GameEngine.sounds[id] == null) {
            try (InputStream in = GameEngine.class.getResourceAsStream("/sounds/" + id + ".wav")) {
                if (in != null) {
                    GameEngine.sounds[id] = new TempMediaPlayer("sound" + id + ".tmp", in);
                }
            }
            catch (Exception ex) {}
        }
        return GameEngine.sounds[id];
    }

    /** Starts sound id when sound is on. */
    public static void playSound(final int id) {
        final TempMediaPlayer sound = GameEngine.sound(id);
        if (GameEngine.soundOn && sound != null) {
            sound.start();
        }
    }

    public static void playSfx(final int id) {
        GameEngine.playSound(id);
    }

    /** Stops sound id if it plays. */
    public static void stopSound(final int id) {
        final TempMediaPlayer sound = GameEngine.sounds[id];
        if (sound != null && sound.getState() == 400) {
            sound.stop();
        }
    }

    /** Frees the players of the sounds not playing; they keep their files and rebuild on start. */
    public static void flushSound() {
        for (final TempMediaPlayer sound : GameEngine.sounds) {
            if (sound != null && sound.getState() != 400) {
                sound.releasePlayer();
            }
        }
    }

    /** Stops every sound. */
    public static void resetSound() {
        for (int id = 0; id < GameEngine.sounds.length; ++id) {
            GameEngine.stopSound(id);
        }
    }
}
