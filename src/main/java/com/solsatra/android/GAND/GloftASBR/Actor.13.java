/*
 * Runs the per-frame behaviour of trigger-zone actors. applyState switches on state and mostly
 * tests whether the player's bounds meet this actor's bounds, then changes the player, other
 * actors found through GameEngine.findActor, or shared GameEngine and Player statics. Many zones
 * fire once and call GameEngine.remove(this), while others set a shared flag on entry and undo it
 * on exit. The same int fields (hashValue, angle, barWidth, health, subState, params) mean
 * different things per state, so read a field's meaning from the case that uses it. Static fields
 * hold state shared by all instances, such as the charge gauge and the four button prompts.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor
{
    public static GameGraphics graphics;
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
     * Flipped by each case 0x8 zone the player touches; while it is true, case 0x1c sets the
     * player's delay to -1 on entry and to 100 on exit.
     */
    public static boolean bonusFlag = false;
    /**
     * Indexed by GameEngine.difficulty to give spawned kind-11 and kind-17 wave members their
     * starting health; animDelayAltTable does the same for kind 23.
     */
    public static final int[] animDelayTable;
    public static final int[] animDelayAltTable;
    /**
     * Indexed by the 4-bit button code in hashValue to get the key passed to GameEngine.isPressed
     * in case 0x1f, so it needs an entry for every code that params[1] can contain.
     */
    static final int[] keyCodes;
    /**
     * Indexed by a button code to give the base frame of its prompt in mirror mode; the code adds
     * 1 to show a hit and 2 to show a miss.
     */
    static int[] buttonFrames;
    /**
     * Four prompt slots shared by all case 0x1f zones, one per nibble of params[1]; a zone nulls
     * all four when its sequence completes.
     */
    public static BodyPart[] buttonPrompts;
    /**
     * Set while the player is inside a case 0x1f zone whose params[0] is nonzero, and cleared when
     * that zone completes.
     */
    public static boolean promptActive;
    /**
     * Charge-gauge state for case 0xa. chargeStarted latches once the player confirms, chargeLevel
     * stays -1 until the gauge is armed and then starts at 100, chargeTarget is reset to -1 at the
     * start, and chargeRate is copied from params[4]. Only the reset and the arming happen in this
     * file.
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
    public static Actor anchor2;
    /**
     * The actor this one is attached to; cases 0x10 and 0x20 compare the player's anchor with this
     * to tell whether the player is attached here.
     */
    public Actor anchor;
    /**
     * Child made by ensureChild and dropped by releaseChild; cases check its state (7, 0x23, 0x27)
     * before respawning, so a child of the right kind is reused and only moved.
     */
    public Actor attachment;
    public int accelX;
    public int accelY;
    /**
     * Checked in case 0x2, so that kind-11 actors take flag 0x200 from the actor held here.
     */
    public Actor owner2;
    public boolean grounded;
    /**
     * Selects the branch applyState runs; -1 matches no case and does nothing.
     */
    public int state = -1;
    public int targetX = 0;
    public int targetY = 0;
    public int depth = 10;
    /**
     * Written by case 0x17 on the linked kind-11 actor; true while that actor sits in the zone and
     * idleIfDone returns false.
     */
    private boolean blocked = false;
    /**
     * Wave rows for case 0x1e, indexed children[row][column] with hashValue rows and angle
     * columns; null until the player first enters, and null again after clearChildren.
     */
    public Actor[][] children = null;
    /**
     * Passed to endState when a new button-prompt zone cuts off a companion that is still playing.
     */
    public int attachedId = -1;
    /**
     * Id matched by GameEngine.findActor; case 0x1e gives generated wave members 5000 + row *
     * hashValue + column.
     */
    public int uid;
    public int posX;
    public int posY;
    public int kind;
    public boolean facingLeft;
    /**
     * Bit set used across cases. Bit 0x1 set by case 0x2 also forces facingLeft, bit 0x200 is
     * copied to carried objects and kind-11 followers, and bit 0x2000 marks a finished prompt zone
     * for removal. The masks -33, -129, -17, -65, -9 and -513 clear bits 0x20, 0x80, 0x10, 0x40,
     * 0x8 and 0x200.
     */
    public int flags;
    public Animator sprite;
    /**
     * In case 0x1f, counts the frames spent on the current prompt sequence against the limit in
     * params[2]; wave members take it from the difficulty tables.
     */
    public int health;
    public int delay;
    /**
     * Small per-case state: the row in play in case 0x1e, 0 to 2 for the launcher in case 0x11,
     * the result code in case 0x1f, and the 0-or-2 test on the target in case 0x12.
     */
    public int subState;
    /**
     * Per-instance settings whose layout depends on state; case 0x1e allocates 22 entries for each
     * wave member.
     */
    public int[] params;
    /**
     * Reused per case: the second saved value (0x0), the column count of a wave (0x1e), the second
     * actor id to wait on (0x1d), the speed written onto a linked actor (0x30) and the x that sets
     * the drag speed (0x21).
     */
    public int angle;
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
     * Id of a linked actor looked up with findActor; -1 turns off cases 0x10, 0x12 and 0x17.
     */
    private int linkedIndex;
    /**
     * In case 0x1f, the next prompt slot to read from hitBox; a value above 3 means the last
     * button has been taken.
     */
    public int animSpeed;
    /**
     * Argument handed to engine calls when the player touches the zone: addActorAt in 0x4,
     * triggerSpawn in 0xc, tryEvent in 0x15, and the choice of action in 0x16.
     */
    public int angleIndex;
    /**
     * Reused per case: the first saved value (0x0), the row count of a wave (0x1e), the current
     * button code (0x1f), the first actor id to wait on (0x1d), the value written by 0x30, and the
     * horizontal speed of a target released by 0x12.
     */
    private int hashValue;
    /**
     * Third optional actor id waited on by case 0x1d; -1 means none.
     */
    public int barWidth;
    /**
     * In case 0x1f, the slot now waiting for input; adding 10 marks the slot missed and stops
     * every later input check, because each check needs barHeight < 10.
     */
    public int barHeight;
    /**
     * Frames to wait before case 0x1e mode 3 replaces another finished member; reloaded from
     * params[7] after each replacement.
     */
    public int waitTimer;
    /**
     * Case 0x1f treats 0 as a sequence still running; the completion branch runs only when both
     * this and health are nonzero.
     */
    public int capacity;
    public int velX;
    public int velY;
    public Actor owner;
    /**
     * Boxes laid out as [left, top, right, bottom], as the midpoints taken from entries 0 and 2
     * and from 1 and 3 show; zones test the player's bounds against these.
     */
    public int[] bounds;
    public int[] hitBox;
    public int[] bounds2;

    /**
     * Runs one update of this zone according to state. GameEngine.remove(this) does not leave the
     * method, so statements after it in the same branch still run, as in cases 0x8 and 0x1e.
     */
    private void applyState() {
        switch (state) {
            case 0x0: {
                // The fields are copied only while the player overlaps and canAdvance returns
                // true; a zero field leaves GameEngine.savedA or savedB unchanged.
                if (boxOverlap(GameEngine.player.bounds, bounds) && canAdvance()) {
                    if (hashValue != 0) {
                        GameEngine.savedA = hashValue;
                    }
                    if (angle != 0) {
                        GameEngine.savedB = angle;
                    }
                } else {
                    // Any frame outside the zone, or with canAdvance false, clears both saved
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
                if (((params[0] != 0x1) && (params[0] != 0x2)) || boxOverlap(GameEngine.player.bounds, bounds)) {
                    // Mode 2 also needs its guard to clear: it never fires while params[2] is 0,
                    // and it stays armed while the guard exists and canAdvance returns true.
                    if (params[0] == 0x2) {
                        if (params[2] == 0) {
                            break;
                        }
                        Actor target = GameEngine.findActor(params[2]);
                        if (target != null && (target.canAdvance())) {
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
                    GameEngine.remove(this);
                }
                break;
            }
            case 0x3: {
                // Same modes as case 0x2, but the bits in params[3] are cleared from the target,
                // and a kind-21 target then gets bit 0x10.
                if (((params[0] != 0x1) && (params[0] != 0x2)) || boxOverlap(GameEngine.player.bounds, bounds)) {
                    if (params[0] == 0x2) {
                        if (params[2] == 0) {
                            break;
                        }
                        Actor target = GameEngine.findActor(params[2]);
                        if (target != null && (target.canAdvance())) {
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
                    GameEngine.remove(this);
                }
                break;
            }
            case 0x4: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
                    // Each frame the player overlaps, addActorAt is called again and its result
                    // replaces GameEngine.pathTarget, with pathTimer reset to -1.
                    GameEngine.pathTarget = GameEngine.addActorAt(1 + GameEngine.levelIndex, angleIndex);
                    GameEngine.pathTimer = -1;
                    break;
                }
                // After the player leaves, pathTarget is cleared only while pathTimer is at or
                // below 0.
                if (GameEngine.pathTimer <= 0) {
                    GameEngine.pathTarget = null;
                }
                break;
            }
            case 0x5: {
                // 16388 is the same key value as 0x4004 in case 0x18; holding the direction the
                // player faces (2 when facing left, 8 otherwise) also starts animation 22.
                if (boxOverlap(bounds, GameEngine.player.bounds) && (GameEngine.isHeld(16388) || GameEngine.isPressed(16388) || (GameEngine.player.facingLeft ? GameEngine.isHeld(2) : GameEngine.isHeld(8)))) {
                    GameEngine.player.setAnim(22);
                    break;
                }
                break;
            }
            case 0x6: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
                    // Case 0x6 sets GameEngine.inputLocked while the player overlaps and case 0x7
                    // clears it; neither zone removes itself, and leaving does not undo the
                    // change.
                    GameEngine.inputLocked = true;
                    break;
                }
                break;
            }
            case 0x7: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
                    GameEngine.inputLocked = false;
                    break;
                }
                break;
            }
            case 0x8: {
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    // Each touch flips bonusFlag and removes the zone; the branch below then
                    // chooses the animations and the grabPending value that match the new flag.
                    bonusFlag = !bonusFlag;
                    GameEngine.remove(this);
                    if (bonusFlag) {
                        GameEngine.player.setAnim(0);
                        GameEngine.player.dropDown();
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
                    GameEngine.remove(this);
                    break;
                }
                int offset = GameEngine.player.bounds[0x1] - bounds[0x3];
                // In the band params[1] < offset < params[0], for example offset 150 with params
                // 300 and 100, a companion is kept at cameraX + 400, cameraY + 240 until the
                // charge starts; it starts only on key 1 or when confirmPressed is true.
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
                        if (!GameEngine.isPressed(1) && !GameEngine.player.confirmPressed()) {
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
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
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
                // dropped, and endTurn runs on every such frame.
                if (GameEngine.player.attachment != null) {
                    GameEngine.player.releaseChild();
                }
                // A negative offset ends the charge: the zone is removed, and a player in state
                // 0x1a, 0x1c or 0x1d switches to animation 0x1b.
                if (offset < 0x0) {
                    chargeActive = false;
                    GameEngine.remove(this);
                    if (GameEngine.player.state == 0x1a || GameEngine.player.state == 0x1c || GameEngine.player.state == 0x1d) {
                        GameEngine.player.setAnim(0x1b);
                    }
                }
                GameEngine.endTurn();
                break;
            }
            case 0xc: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
                    // Fires once: the spawn is triggered and the zone removed.
                    GameEngine.triggerSpawn(angleIndex);
                    GameEngine.remove(this);
                }
                break;
            }
            case 0xd: {
                // Removes itself on its first update and does nothing else.
                GameEngine.remove(this);
                break;
            }
            case 0xe: {
                // Fires only when the player rides an owner of kind 69 whose params[0] is 0, 1 or
                // 2, and only when the owner's bounds, not the player's, reach this zone; the
                // player also loses bit 0x40.
                if (GameEngine.player.owner != null && GameEngine.player.owner.kind == 69 && ((GameEngine.player.owner.params[0] == 0 || GameEngine.player.owner.params[0] == 1) || GameEngine.player.owner.params[0] == 2) && boxOverlap(GameEngine.player.owner.bounds, bounds)) {
                    GameEngine.player.owner.velX = (GameEngine.player.owner.velY = 0);
                    GameEngine.player.setAnim(0);
                    GameEngine.player.flags &= -65;
                    GameEngine.player.dropDown();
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
                    GameEngine.remove(this);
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
                        if ((boxOverlap(GameEngine.player.bounds, bounds)) && (Player.grabTarget == null)) {
                            ensureChild(0x69, bounds[0x0] + bounds[0x2] >> 0x1, posY);
                            if (GameEngine.isPressed(16388) && !Player.isAirborneAction(GameEngine.player.state) && GameEngine.player.grounded) {
                                releaseChild();
                                attachPlayer();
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
                if (GameEngine.companion != null && GameEngine.companion.isPlaying() && subState == 1) {
                    break;
                }
                // Entry snaps the player to the zone's centre, so bounds 100, 50, 300, 150 give
                // (200, 100), and zeroes velocity and acceleration.
                if (subState == 0 && boxOverlap(GameEngine.player.bounds, bounds)) {
                    subState = 1;
                    GameEngine.player.setAnim(297);
                    GameEngine.player.posX = bounds[0x0] + bounds[0x2] >> 0x1;
                    GameEngine.player.posY = bounds[0x1] + bounds[0x3] >> 0x1;
                    GameEngine.player.accelX = (GameEngine.player.accelY = (GameEngine.player.velX = (GameEngine.player.velY = 0)));
                } else if (subState == 1 && !boxOverlap(GameEngine.player.bounds, bounds)) {
                    subState = 2;
                }
                // Input is ignored in player states 298 and 293. Key 2 launches left and key 8
                // launches right, both at horizontal speed 4992 and vertical speed -5760; key
                // 33024 calls leap(3840). Each of these moves to subState 2.
                if (subState == 1 && GameEngine.player.state != 298 && GameEngine.player.state != 293) {
                    if (GameEngine.isPressed(2)) {
                        GameEngine.player.setAnim(19);
                        GameEngine.player.velX = -4992;
                        GameEngine.player.velY = -5760;
                        GameEngine.player.facingLeft = true;
                        subState = 2;
                        break;
                    }
                    if (GameEngine.isPressed(8)) {
                        GameEngine.player.setAnim(19);
                        GameEngine.player.velX = 4992;
                        GameEngine.player.velY = -5760;
                        GameEngine.player.facingLeft = false;
                        subState = 2;
                        break;
                    }
                    if (GameEngine.isPressed(33024)) {
                        GameEngine.player.leap(3840);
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
                if (boxOverlap(GameEngine.player.bounds, bounds) && linkedIndex != -1) {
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
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    // tryEvent only decides whether event 0x15 is queued; the pending type and id
                    // are set and the zone is removed either way.
                    if (GameEngine.tryEvent(0x8, GameEngine.levelIndex + 1, angleIndex, hashValue)) {
                        GameEngine.queueEvent(0x15);
                    }
                    GameEngine.pendingType = 0x30;
                    GameEngine.pendingId = linkedIndex;
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x16: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
                    // angleIndex chooses the action: a negative value advances the level, 2 sets
                    // flag 2 to 1, and any other value is queued as a command.
                    if (angleIndex < 0) {
                        GameEngine.nextLevel();
                    } else if (angleIndex == 0x2) {
                        GameEngine.setFlag(angleIndex, 1);
                    } else {
                        GameEngine.queueCommand(angleIndex);
                    }
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x17: {
                // Holds the linked kind-11 actor while it overlaps: blocked is the opposite of
                // idleIfDone. Once it leaves, or if it is another kind, it is unblocked.
                if (linkedIndex != -1) {
                    Actor target = GameEngine.findActor(linkedIndex);
                    if (target != null && target.kind == 11 && boxOverlap(target.bounds, bounds)) {
                        if (target.idleIfDone()) {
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
                boolean inRange = GameEngine.player.owner != this && GameEngine.player.state != 0x123 && GameEngine.player.state != 0x10e && GameEngine.player.state != 0x10f && GameEngine.player.state != 0x5a && GameEngine.player.state != 0x59 && GameEngine.player.state != 0x2b && boxOverlap(GameEngine.player.bounds, bounds) && !hasPendingTarget();
                if (inRange) {
                    // Key 0x4004 mounts the player: the player's owner becomes this zone, motion
                    // stops and animation 267 plays. Otherwise, with subState 1, a kind-7 hint
                    // child is kept 22 pixels above the zone.
                    if (GameEngine.isPressed(0x4004)) {
                        GameEngine.player.owner = this;
                        GameEngine.player.setAnim(0);
                        GameEngine.player.dropDown();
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
                if (Player.grabTarget == null && (GameEngine.player.subState & 0x8) == 0 && boxOverlap(GameEngine.player.bounds, bounds) && params[0x0] == 0) {
                    GameEngine.player.subState |= 0x8;
                    Player.grabPending = false;
                    params[0x0] = 0x1;
                    if (bonusFlag) {
                        GameEngine.player.delay = -0x1;
                    }
                }
                // Exit undoes entry only for the zone that latched params[0] = 1.
                if ((GameEngine.player.subState & 0x8) != 0 && !boxOverlap(GameEngine.player.bounds, bounds) && params[0x0] == 0x1) {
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
                    // ensureIdle false keeps the zone for another frame; a missing id counts as
                    // ready.
                    Actor other = GameEngine.findActor(hashValue);
                    if (other != null && !other.ensureIdle()) {
                        break;
                    }
                    if (angle != -0x1) {
                        other = GameEngine.findActor(angle);
                        if (other != null && !other.ensureIdle()) {
                            break;
                        }
                    }
                    if (barWidth != -0x1) {
                        other = GameEngine.findActor(barWidth);
                        if (other != null && !other.ensureIdle()) {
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
                    GameEngine.remove(this);
                    break;
                }
                GameEngine.remove(this);
                break;
            }
            case 0x1e: {
                if (boxOverlap(bounds, GameEngine.player.bounds)) {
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
                            GameEngine.remove(this);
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
                                if (children[subState][i].idleIfDone()) {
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
                                    children[subState][i].uid = 5000 + subState * hashValue + i;
                                    children[subState][i].depth = 0;
                                    children[subState][i].kind = 11;
                                    children[subState][i].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                    children[subState][i].setAnim(4);
                                    children[subState][i].health = animDelayTable[GameEngine.difficulty];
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
                            // member of the current row reports idleIfDone.
                            int i;
                            for (i = 0; i < angle; ++i) {
                                if (!children[subState][i].idleIfDone()) {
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
                                children[i][j].uid = 5000 + i * hashValue + j;
                                children[i][j].depth = 0;
                                children[i][j].params = new int[22];
                                switch (params[0x6]) {
                                    case 0x0: {
                                        children[i][j].kind = 11;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                        children[i][j].setAnim(4);
                                        children[i][j].health = animDelayTable[GameEngine.difficulty];
                                        break;
                                    }
                                    case 0x1: {
                                        children[i][j].kind = 17;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[17]);
                                        children[i][j].setAnim(59);
                                        children[i][j].health = animDelayTable[GameEngine.difficulty];
                                        break;
                                    }
                                    case 0x3: {
                                        children[i][j].kind = 11;
                                        children[i][j].sprite = GameEngine.loadSprite(GameEngine.spriteIds[11]);
                                        children[i][j].setAnim(4);
                                        children[i][j].health = animDelayTable[GameEngine.difficulty];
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
                                        children[i][j].health = animDelayAltTable[GameEngine.difficulty];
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
                    GameEngine.remove(this);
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
                    GameEngine.remove(this);
                    break;
                }
                // Bit 0x80 stays set while the player is outside and is cleared on entry.
                flags |= 0x80;
                if (!boxOverlap(bounds, GameEngine.player.bounds)) {
                    Player.inTrigger = false;
                    break;
                }
                // Entering cuts off any other zone still playing as companion: that zone's state
                // is ended, it is removed and the companion slot is cleared.
                if (GameEngine.companion != null && GameEngine.companion.isPlaying()) {
                    GameEngine.companion.endState(GameEngine.companion.attachedId);
                    GameEngine.remove(GameEngine.companion);
                    GameEngine.companion = null;
                }
                flags &= -129;
                Player.inTrigger = true;
                if (params[0x0] != 0) {
                    promptActive = true;
                }
                // Completion branch, taken when health and capacity are both nonzero: the prompt
                // slots and hitBox are cleared and bit 0x2000 is set. A positive subState is
                // turned into a track by toTrack and started, and this zone becomes
                // GameEngine.companion, so a later prompt zone can cut it off.
                if (health != 0 && capacity != 0) {
                    flags |= 0x2000;
                    health = (capacity = 0);
                    hitBox = null;
                    for (int i = 0; i < 4; ++i) {
                        buttonPrompts[i] = null;
                    }
                    Player.inTrigger = false;
                    if (params[0x0] != 0) {
                        promptActive = false;
                    }
                    if (subState > 0) {
                        queueAction(GameEngine.toTrack(subState));
                        flags |= 0x200;
                        flags |= 0x10;
                        GameEngine.companion = this;
                        queueAction(GameEngine.toTrack(subState));
                        initPath(GameEngine.toTrack(subState));
                        flags |= 0x80;
                    } else if (GameEngine.stateTable[GameEngine.levelIndex] == 3) {
                        GameEngine.remove(this);
                    }
                    if (GameEngine.stateTable[GameEngine.levelIndex] == 3) {
                        GameEngine.setFlags(65568);
                        GameEngine.endTurn();
                        resetTurnState();
                    } else {
                        GameEngine.refreshView();
                    }
                    break;
                }
                // capacity 0 means the sequence is still running, and health 0 means it has not
                // been set up yet.
                if (capacity == 0) {
                    if (GameEngine.stateTable[GameEngine.levelIndex] == 3 && (!skipPrompt || !GameEngine.allowSkip)) {
                        setSubAnim(2);
                        GameEngine.resetAim();
                    }
                    // Setup: subState starts as params[4], the default result, and delay is held
                    // at 300.
                    if (health == 0) {
                        if (GameEngine.stateTable[GameEngine.levelIndex] == 3) {
                            GameEngine.setFlags(65568);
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
                                if (buttonPrompts[i] == null) {
                                    buttonPrompts[i] = new BodyPart();
                                }
                                // Outside mirror mode every prompt uses anims[0x54] at frame 0; in
                                // mirror mode each uses anims[0x9] at its code's base frame from
                                // buttonFrames.
                                if (!GameEngine.isMirror()) {
                                    buttonPrompts[i].setSprite(GameEngine.anims[0x54]);
                                    buttonPrompts[i].setAnimation(0, -0x1);
                                } else {
                                    buttonPrompts[i].setSprite(GameEngine.anims[0x9]);
                                    buttonPrompts[i].setAnimation(buttonFrames[hitBox[i]], -0x1);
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
                        if (!GameEngine.isMirror() && buttonPrompts[barHeight].animId != -0x1 && GameEngine.inView(buttonPrompts[barHeight].drawX - 52, buttonPrompts[barHeight].drawY - 52, 105, 105)) {
                            buttonPrompts[barHeight].setAnimation(0x1, 0x1);
                        }
                        // With no key pressed and no touch in the 105-pixel box around the prompt,
                        // if canTrack (mirror mode) or canFire (otherwise) returns true on any
                        // slot but the first, that slot is marked missed.
                        if (!GameEngine.isPressed(keyCodes[hashValue]) && (GameEngine.isMirror() || !GameEngine.hitTest(buttonPrompts[barHeight].drawX - 52, buttonPrompts[barHeight].drawY - 52, 105, 105))) {
                            if (((GameEngine.isMirror() && GameEngine.canTrack()) || (!GameEngine.isMirror() && GameEngine.canFire())) && activationDepth != barHeight) {
                                if (!GameEngine.isMirror()) {
                                    buttonPrompts[barHeight].setAnimation(-0x1, 0x1);
                                } else {
                                    buttonPrompts[barHeight].setAnimation(buttonFrames[hitBox[barHeight]] + 0x2, 0x1);
                                }
                                barHeight += 10;
                            }
                            break;
                        }
                        // A hit shows the pressed look, which is the base frame + 1 in mirror
                        // mode.
                        if (!GameEngine.isMirror()) {
                            buttonPrompts[barHeight].setAnimation(-0x1, 0x1);
                        } else {
                            buttonPrompts[barHeight].setAnimation(buttonFrames[hitBox[barHeight]] + 0x1, 0x1);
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
                        if (!GameEngine.isMirror()) {
                            buttonPrompts[barHeight].setAnimation(-0x1, 0x1);
                        } else {
                            buttonPrompts[barHeight].setAnimation(buttonFrames[hitBox[barHeight]] + 2, 0x1);
                        }
                        barHeight += 10;
                    }
                }
                break;
            }
            case 0x20: {
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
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
                    followActor(GameEngine.player);
                    break;
                }
                break;
            }
            case 0x21: {
                // While the player overlaps and is not in states 0x94 to 0x96, drag settings are
                // written every frame. The direction comes from facingLeft and the speed is
                // ((angle - posX) << 8) / 11, so angle 1000 and posX 890 give 28160 / 11 = 2560;
                // angle 0 gives speed 0.
                if (boxOverlap(GameEngine.player.bounds, bounds) && GameEngine.player.state != 0x94 && GameEngine.player.state != 0x95 && GameEngine.player.state != 0x96) {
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
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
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
                if (Player.carriedObject != null && Player.carriedObject.kind == 0x33 && boxOverlap(Player.carriedObject.bounds, bounds)) {
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x2a: {
                // Removed as soon as the player touches it, with no other effect.
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x2b: {
                // Touching it in state 0x3c or 0x3d switches the player to animation 0xcb.
                if (boxOverlap(GameEngine.player.bounds, bounds) && (GameEngine.player.state == 0x3c || GameEngine.player.state == 0x3d)) {
                    GameEngine.player.setAnim(0xcb);
                    break;
                }
                break;
            }
            case 0x2c: {
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    // Sets the cursor to count minus activationDepth, so 10 - 3 gives 7, and then
                    // removes itself.
                    GameEngine.cursor = GameEngine.count - activationDepth;
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x2d: {
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    // On state-3 levels the zone stays and replays animation 0x22 on every frame
                    // of contact; elsewhere it queues event 0xc once and is removed.
                    if (GameEngine.stateTable[GameEngine.levelIndex] == 3) {
                        GameEngine.player.setAnim(0x22);
                        break;
                    }
                    GameEngine.queueEvent(0xc);
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x2e: {
                if (boxOverlap(GameEngine.player.bounds, bounds)) {
                    // Sets platformHeld while the player overlaps; on exit, only the zone that is
                    // the current target clears it.
                    Player.platformHeld = true;
                    Player.platformTarget = this;
                }
                if (!boxOverlap(GameEngine.player.bounds, bounds) && Player.platformTarget == this) {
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
                // Uses the linked actor's bounds2, not bounds: when it reaches the zone, its angle
                // takes this zone's hashValue and the zone is removed.
                if (target != null && boxOverlap(target.bounds2, bounds)) {
                    target.angle = hashValue;
                    MathUtil.log("Set Boss Speed=" + target.uid + "," + target.angle + "," + uid);
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x31: {
                Actor target = GameEngine.findActor(linkedIndex);
                // Same trigger as case 0x30, but it plays animation 20 on the linked actor.
                if (target != null && boxOverlap(target.bounds2, bounds)) {
                    target.setAnim(20);
                    GameEngine.remove(this);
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
                    if (boxOverlap(GameEngine.player.bounds, bounds)) {
                        ensureChild(0x7, GameEngine.player.posX, GameEngine.player.posY - 0x32);
                        attachment.posX = GameEngine.player.posX;
                        attachment.posY = GameEngine.player.posY - 0x32;
                        Player.carryLocked = false;
                        if (GameEngine.isPressed(16388)) {
                            releaseChild();
                            GameEngine.player.velX = GameEngine.player.facingLeft ? -4992 : 4992;
                            GameEngine.player.velY = -9984;
                            GameEngine.player.setAnim(243);
                            Player.carriedObject = null;
                            Player.carryLocked = true;
                            GameEngine.remove(this);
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
                // Claims anchor2 on the frame its bounds start to overlap screenRect and gives it
                // up when they stop.
                if (anchor2 != this && boxOverlap(GameEngine.screenRect, bounds)) {
                    anchor2 = this;
                    break;
                }
                if (anchor2 == this && !boxOverlap(GameEngine.screenRect, bounds)) {
                    anchor2 = null;
                    break;
                }
                break;
            }
            case 0x35: {
                // Fires only while Player.trapActive is true and the player is in state 0, 1 or 5:
                // it plays animation 0x168, stops motion and removes the zone.
                if (Player.trapActive && boxOverlap(GameEngine.player.bounds, bounds) && (GameEngine.player.state == 0x5 || GameEngine.player.state == 0 || GameEngine.player.state == 0x1)) {
                    GameEngine.player.setAnim(0x168);
                    GameEngine.player.velX = (GameEngine.player.velY = 0);
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x36: {
                Actor target = GameEngine.findActor(linkedIndex);
                // Needs the linked actor in state 0x1d and the player's bounds2 inside the zone;
                // it then plays animation 30 on that actor and removes the zone.
                if (target != null && target.state == 0x1d && boxOverlap(GameEngine.player.bounds2, bounds)) {
                    target.setAnim(30);
                    GameEngine.remove(this);
                    break;
                }
                break;
            }
            case 0x37: {
                // On each frame that GameEngine.secondary, in state 0xd, touches the zone with its
                // bounds2, it switches to animation 25, stops and snaps to this zone's x; the zone
                // is kept.
                if (GameEngine.secondary != null && GameEngine.secondary.state == 0xd && boxOverlap(GameEngine.secondary.bounds2, bounds)) {
                    GameEngine.secondary.setAnim(25);
                    GameEngine.secondary.posX = posX;
                    GameEngine.secondary.velX = (GameEngine.secondary.velY = 0);
                    break;
                }
                break;
            }
            default:
                break;
        }
    }
}
