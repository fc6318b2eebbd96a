/*
 * Drives the player-controlled actor each frame and keeps player-wide state in static fields that
 * the engine and other actors read and write. handleInput is the main path: it polls input, runs
 * timers and physics, refreshes hook and rope targets through updateTargets, dispatches on state,
 * and then runs a shared tail for hooks, mode input, jumps, ledge grabs and wall jumps.
 * updateFrame is a separate per-frame routine for a free-moving section, with a draining air meter
 * and velocities damped toward gravity. Rope, hook and combo helpers are entered from the state
 * handlers, and health changes go through tryTakeHit and drainHealth.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Player extends Actor {

	public static int comboCount;
	public static int bonusTimer;
	public static int exitY;
	/**
	 * Index 1 holds health: drainHealth lowers it and clamps it at 0, isDead tests it, and
	 * setHealth and capHealth write it.
	 */
	public static int[] playerStats;
	/**
	 * Reference height for landOn: (posY - lastY) / 30 is the number of tile rows fallen, and 20
	 * or more raises event 21.
	 */
	public static int lastY;
	/**
	 * Counts consecutive handleInput passes in which velY had to be capped at 7680; any pass under
	 * the cap resets it to 0.
	 */
	public static int overLimitFrames;
	/**
	 * Counts handleInput passes spent in walk state 12. startWalking resets it only when entering
	 * 12 from another state. More than 2 allows a hang or a wall climb against a wall, and 4 or
	 * more lets tryGroundAction switch to state 11.
	 */
	public static int jumpCount;
	/**
	 * jumpedThisFrame through landedFlag, and attackFlag and swingFlag below, are cleared on every
	 * handleInput pass right after updatePhysics. The state handler or tryGroundAction sets them
	 * again, and the tail of the same pass reads them, so they only carry meaning within one
	 * frame.
	 */
	public static boolean jumpedThisFrame;
	public static boolean throwPending;
	public static boolean attackPending;
	public static boolean kickPending;
	public static boolean grabPending;
	public static boolean moveFlagY;
	public static boolean landedFlag;
	/**
	 * Actor the player rides or hangs from. drop clears it, and many "not grounded" checks treat a
	 * non-null carriedObject as support. Kinds 43, 51, 60 and 66 get special handling in the state
	 * code.
	 */
	public static Actor carriedObject;
	public static Actor bridgeObject;
	/**
	 * Checked only by the exit test in the falling states: with a kind-51 ladderObject the exit
	 * animation waits until the player is below its bottom edge.
	 */
	public static Actor ladderObject;
	/**
	 * Used when targetLane is 1: the player is put on this actor's left or right edge, by its
	 * facing, and enters state 315.
	 */
	public static Actor platformTarget;
	/**
	 * When set, entering state 22 clears it, removes bit 8 from the player's subState and sets
	 * delay to 100.
	 */
	public static Actor hookTarget;
	/**
	 * Actor spawned by glide state 317 on contact. When its animation ends it is removed and the
	 * player enters state 50.
	 */
	public static Actor ropeTarget;
	/**
	 * Hook or grapple target chosen by updateTargets. throwHook, throwHookAngled, the grapple
	 * states 268 to 271 and the rope code act on it. It outranks Actor.ropeAnchor only when
	 * canAttack accepts it.
	 */
	public static Actor grabTarget;
	/**
	 * Close target for state 6 and the throw checks. hasNearbyTarget requires it within 180 px
	 * horizontally and 30 px vertically.
	 */
	public static Actor nearbyTarget;
	/**
	 * Actor offered in hang state 203. While tryRelease returns false, a prompt shows 127 px above
	 * the player, and key 65568 places the actor 15 px to the side and starts state 204.
	 */
	public static Actor pickupTarget;
	/**
	 * Horizontal speed applied when state 156 ends. State 149 also uses it in place of its default
	 * 6 px per frame and zeroes it when it ends. pendingVelY is the matching vertical speed for
	 * state 156.
	 */
	public static int pendingSpeed;
	public static int pendingVelY;
	/**
	 * Active mode, a single ability bit. handleModeInput maps 1 to combo state 67 (81 from state
	 * 79), 2 to state 286 and 8 to aim state 303. Mode 4 lets the airborne states set grabPending
	 * and falls back to 1 on landing.
	 */
	public static int actionMode;
	public static int spareA;
	public static int spareB;
	/**
	 * Ability bits added by addAbilityFlag. setMode refuses any mode whose bit is missing, and bit
	 * 4 enables rope anchors in updateTargets and in the hook tail of handleInput.
	 */
	public static int abilityMask;
	public static boolean attackFlag;
	public static boolean swingFlag;
	/**
	 * When set, the tail of handleInput puts the player on the ground, restores facing from
	 * resetFacing, stops horizontal motion and starts state 148, then clears the flag.
	 */
	public static boolean pendingReset;
	public static boolean resetFacing;
	public static boolean extraFlag;
	public static boolean fallFlag;
	/**
	 * While set, it blocks the free-movement input of updateFrame and the mode and jump input in
	 * the tail of handleInput.
	 */
	public static boolean lockFlag;
	// Flags set and read by the actors' zones, grabs and resets.
	public static boolean holdFlag;
	public static boolean inputLocked;
	public static boolean isCarrying;
	public static boolean inTrigger;
	public static boolean carryLocked;
	public static boolean isCharging;
	public static boolean platformHeld;
	public static boolean trapActive;
	public static boolean pickedUp;
	public static boolean statusFlag;
	public static boolean isClimbing;
	public static boolean isSwinging;
	public static boolean isSliding;
	public static boolean ropeAttached;
	public static boolean respawning;
	public static Actor contactActor;
	public static boolean movingUp;
	public static boolean isWrapping;
	public static boolean landedHard;
	/**
	 * Set to 1 by the handleInput tail when an attack-flagged air state sees key 16388, 2 or 8. A
	 * wall jump off a type-20 corner needs it and clears it, and tryGroundAction also clears it.
	 */
	public static int wallJumpArmed;
	public static boolean needsRedraw = true;
	/**
	 * Set by exit states 146 and 147. While set, the default case of handleInput no longer drops
	 * the player when tryGroundAction fails.
	 */
	public static boolean turnLock = false;
	/**
	 * -1 means no lane. In the falling states lane 0 enters state 29 and lane 1 enters state 315.
	 * States 29 and 315 drop the player if it goes back to -1 while exitY is 0.
	 */
	public static int targetLane = -1;
	/**
	 * Read by state 90: 1 launches right and 2 launches left, and either is consumed back to 0.
	 */
	public static int pendingDirection = 0;
	/**
	 * While set, state 317 keeps a child actor 90 px above the player instead of releasing it.
	 */
	public static boolean forceReturn = false;
	/**
	 * When set, handleInput only polls input and skips the rest of the update.
	 */
	public static boolean skipUpdate = false;
	/**
	 * While set, drainHealth ignores every hit and isBusy reports true.
	 */
	public static boolean frozen = false;
	/**
	 * Frames of hit immunity. A survived hit sets 10, and while nonzero drainHealth ignores hits
	 * and tryTakeHit refuses. Grapple state 267 holds it at 100, and states 269 to 271 reset it to
	 * 0.
	 */
	public static int cooldown = 0;
	/**
	 * Damage per hit by difficulty, used by tryTakeHit for every attacker except kind 61. Index 0
	 * gives 5.
	 */
	static final int[] damageTaken = { 5, 10, 15 };
	// Combo chains: states, minimum phases, then required keys
	static final int[] comboChainA = { 67, 68, 69, 112, 6, 5, 100, 100, 65568, 65568, 65568, 65568 };
	/**
	 * Chain B covers swing states 112 to 115 with minimum phases 9, 5, 5 and 100. Since
	 * tryQueueComboStep stops before the last entry, 112 can queue 113, 113 can queue 114, and 114
	 * can queue 115.
	 */
	static final int[] comboChainB = { 112, 113, 114, 115, 9, 5, 5, 100, 65568, 65568, 65568, 65568 };
	public static boolean manualAim = false;
	static int[] nextAction = null;
	/**
	 * Records that the hook-ready marker was shown on an earlier pass, so the handleInput tail
	 * releases it exactly once when hookReady drops to 0.
	 */
	static boolean linkActive = false;
	/**
	 * Anchor of the current rope, resolved again at the start of every updateRopeLaunch and
	 * updateRopeSwing call.
	 */
	public static Actor ropeNode = null;
	public static int speedLimit = 90;
	public static final int[] difficultyTableA = { 15, 10, 5 };
	public static final int[] difficultyTableB = { 15, 10, 5 };
	/**
	 * Set by tryQueueComboStep when the current phase has reached the entry's minimum. handleInput
	 * then advances to the queued state without waiting for the last frame.
	 */
	private boolean phaseReached = false;
	/**
	 * Per-frame turn of ropeAngle while reeling in: 8 degrees in MathUtil angle units. initRope
	 * resets it, variants 0, 3 and 4 may override it from params[2], and variant 2 raises it to 15
	 * degrees.
	 */
	public int turnStep = 8 * MathUtil.angleFull / 360;
	/**
	 * Direction from the player's hitbox point to the anchor, from MathUtil.atan2 in initRope. x
	 * offsets use sin(ropeAngle) and y offsets use sin(angleQuarter - ropeAngle).
	 */
	public int ropeAngle = 0;
	public int deltaX = 0;
	public int deltaY = 0;
	/**
	 * Rope length in px. It starts as the distance to the anchor centre, shrinks while reeling and
	 * grows while sliding down.
	 */
	public int radius = 0;
	/**
	 * Per-frame advance of the rope tip during the launch. Over stepCount frames the tip covers
	 * roughly deltaX and deltaY.
	 */
	public int stepX = 0;
	public int stepY = 0;
	/**
	 * In 1/256 px per frame. radius shrinks by ropeSpeed >> 8 px each reeling frame, which is 30
	 * px at the default 7680, and launch speeds off the rope scale the sine terms by the same
	 * amount.
	 */
	public int ropeSpeed = 7680;
	/**
	 * Swing direction in swing phase 1. It starts equal to facing and is toggled at each swing
	 * limit.
	 */
	public boolean facingFlip = facingLeft;
	/**
	 * Rope end point drawn by drawRope. It moves step by step during the launch and then sits at
	 * the anchor centre.
	 */
	public int ropeTipX = 0;
	public int ropeTipY = 0;
	/**
	 * Swing amplitude around straight down (angleThreeQuarters) in phase 1. Variant 1 reduces it
	 * by one angle unit per frame until the player slides off.
	 */
	public int swingLimit = 0;
	/**
	 * 0 reels in, 1 swings between the limits, and 2 slides down in state 293.
	 */
	public int swingPhase = 0;
	/**
	 * Hook aim animation frame, counted by updateHookTimer. The throws deal damage only when it is
	 * above 3, scaled by aimFrame / 6.
	 */
	public int aimFrame = 0;
	public int aimTick = 0;
	/**
	 * Where the throw's hit effect is spawned. updateHookTimer refreshes it, on frames where the
	 * aim animation advances, to the target's horizontal centre and 10 px above its vertical
	 * centre.
	 */
	public int aimPointX = 0;
	public int aimPointY = 0;
	/**
	 * While above 0, combo states 67 to 69 get no forward lunge in applyClimbSpeed.
	 */
	public int attackDelay = 0;

	Player() {
	}

	Player(short[] data) {
		super(data);
		// The free-moving section starts with full air, which drains (updateFrame).
		if (kind == 25) {
			GameEngine.airLevel = 25;
			GameEngine.airDrain = -1;
		}
	}

	/**
	 * Finds a combo entry whose state equals the current one and whose key was just pressed. It
	 * stores the following entry's state in parentId unless phase has already reached the entry's
	 * minimum, and returns true on a match. When parentId already holds a queued state, index 0
	 * matches whatever the current state is, so phaseReached compares phase with the first minimum
	 * (6 for comboChainA). The loop stops at count - 1, so the last entry never matches.
	 */
	private boolean tryQueueComboStep(int[] table, boolean skipLast) {
		int count = table.length / 3;
		int index = 0;
		boolean matched;
		while (index < count - 1) {
			// With skipLast set, only the first count - 2 entries can match. For comboChainA (count 4)
			// that is states 67 and 68.
			if (skipLast && index >= count - 2) {
				matched = false;
				return matched;
			}
			if (parentId == -1 && (state != table[index] || !GameEngine.isKeyPressed(table[(count << 1) + index]))) {
				index++;
				continue;
			}
			phaseReached = false;
			if (phase >= table[index + count]) {
				phaseReached = true;
			}
			if (parentId == -1 && !phaseReached) {
				if (skipLast && count >= 3 && index == count - 3) {
					parentId = table[index + 1];
				} else {
					parentId = table[index + 1];
				}
			}
			matched = true;
			return matched;
		}
		matched = false;
		return matched;
	}

	/**
	 * States in which launchTo uses the airborne rope launch animation 292 instead of choosing one
	 * by slope.
	 */
	public static boolean isAirborneAction(final int state) {
		switch (state) {
		default: {
			return false;
		}
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
		case 25:
		case 35:
		case 36:
		case 43:
		case 150:
		case 157:
		case 165:
		case 233:
		case 242:
		case 243:
		case 263:
		case 264:
		case 265:
		case 266: {
			return true;
		}
		}
	}

	/**
	 * States in which handleInput clears Actor.holdTimer on each pass.
	 */
	public static boolean isGroundedAction(final int state) {
		switch (state) {
		default: {
			return false;
		}
		case 0:
		case 1:
		case 7:
		case 11:
		case 12:
		case 26:
		case 79: {
			return true;
		}
		}
	}

	/**
	 * Applies damage unless the player is frozen, on cooldown, swinging, or in a finisher or
	 * combo-start state (67, 183, 184, 205). A hit that leaves health above zero starts a 10-frame
	 * cooldown, so repeated hits in the following frames do nothing.
	 */
	public static void drainHealth(final int damage) {
		if (!frozen && cooldown == 0 && !GameEngine.player.isSwingState() && GameEngine.player.state != 67
				&& GameEngine.player.state != 183 && GameEngine.player.state != 184 && GameEngine.player.state != 205) {
			// pendingCount is set on every accepted hit. updateFrame and handleInput count it
			// down, and tryTakeHit refuses to run while it is nonzero.
			Actor.pendingCount = 8;
			// Health may go negative here for a moment; the branch below clamps it to 0.
			playerStats[1] -= damage;
			if (playerStats[1] <= 0) {
				playerStats[1] = 0;
				// On level type 3 a death leaves position, timer and attachments as they are.
				// Elsewhere an airborne player with no carrier is put on the ground first, and
				// then timer, child, attachment and carriedObject are all cleared.
				if (GameEngine.levelTypes[GameEngine.levelIndex] != 3) {
					if (!GameEngine.player.grounded) {
						if (carriedObject == null) {
							GameEngine.player.dropToGround();
						}
					}
					GameEngine.player.timer = 0;
					GameEngine.player.releaseChild();
					GameEngine.player.releaseAttachment();
					carriedObject = null;
				}
			} else {
				cooldown = 10;
			}
		}
	}

	public static void setHealth(final int health) {
		playerStats[1] = health;
	}

	/**
	 * Lowers health to max only when it is above max. It never raises health.
	 */
	public static void capHealth(final int max) {
		if (playerStats[1] > max) {
			playerStats[1] = max;
		}
	}

	/**
	 * Unlocks a mode bit for setMode, registers it with the engine's mode list and saves progress.
	 */
	public static void addAbilityFlag(final int flag) {
		abilityMask |= flag;
		GameEngine.addMode(flag);
		GameEngine.saveProgress();
	}

	public static boolean tryTakeHitFromGrabTarget() {
		return tryTakeHit(grabTarget);
	}

	/**
	 * comboChainB is only consulted when comboChainA did not match.
	 */
	private void queueComboStep() {
		// Chain A runs with skipLast, so when nothing is queued it can only queue 67 to 68 and 68
		// to 69.
		if (this.tryQueueComboStep(comboChainA, true)) {
			return;
		}
		this.tryQueueComboStep(comboChainB, false);
	}

	/**
	 * Grabs a ledge just beyond the facing edge. The wall column is probed 7 px past the bounds.
	 * The row comes from bounds[1] + 15, which rounds the top edge to the nearest tile row, less
	 * rowsUp.
	 */
	private boolean tryLedgeLeft(final int rowsUp) {
		final int row = (this.bounds[1] + 15) / 30 - rowsUp;
		int wallCol;
		int openCol;
		if (this.facingLeft) {
			// Facing left, the wall column is the one 7 px left of bounds[0] and the hang column
			// is the next one to the right; facing right mirrors this. Example: bounds[2] = 113
			// facing right gives wallCol (113 + 7) / 30 = 4 and openCol 3.
			wallCol = (this.bounds[0] - 7) / 30;
			openCol = wallCol + 1;
		} else {
			wallCol = (this.bounds[2] + 7) / 30;
			openCol = wallCol - 1;
		}
		// Tiles of 19 or more count as wall. The hang is refused when the previous state was 61,
		// the hang state that tryLedgeRight enters.
		if (this.getTileAt(wallCol, row) >= 19 && this.prevState != 61) {
			// The tile above the wall must be empty, so there is a top to hold.
			if (this.getTileAt(wallCol, row - 1) <= 0) {
				// The player's own column must be empty for four rows (row - 1 to row + 2) to leave
				// room to hang.
				if (this.getTileAt(openCol, row) <= 0) {
					if (this.getTileAt(openCol, row - 1) <= 0) {
						if (this.getTileAt(openCol, row + 1) <= 0) {
							if (this.getTileAt(openCol, row + 2) <= 0) {
								// Snaps to the wall's tile edge and to one pixel above the ledge
								// row. For example, wallCol = 4 facing right gives posX 120, and row = 3
								// gives posY 89.
								this.posX = (this.facingLeft ? (wallCol * 30 + 30) : (wallCol * 30));
								this.posY = row * 30 - 1;
								this.setAnim(60);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Wider ledge probe used by the jump check in handleInput. The wall column is probed a full
	 * tile beyond the bounds, plus one more column when facing right. Example: bounds[2] = 100
	 * facing right gives wallCol (100 + 30) / 30 + 1 = 5 and openCol 4. The row is the top edge
	 * rounded to the nearest tile row, and the same emptiness checks as tryLedgeLeft apply.
	 */
	private boolean tryLedgeRight() {
		final int row = (this.bounds[1] + 15) / 30;
		int wallCol;
		int openCol;
		if (this.facingLeft) {
			wallCol = (this.bounds[0] - 30) / 30;
			openCol = wallCol + 1;
		} else {
			wallCol = (this.bounds[2] + 30) / 30 + 1;
			openCol = wallCol - 1;
		}
		final int wallTile = this.getTileAt(wallCol, row);
		if (wallTile >= 19 && this.getTileAt(wallCol, row - 1) <= 0) {
			if (this.getTileAt(openCol, row) <= 0 && this.getTileAt(openCol, row - 1) <= 0 && this.getTileAt(openCol, row + 1) <= 0 && this.getTileAt(openCol, row + 2) <= 0) {
				this.posX = (this.facingLeft ? (wallCol * 30 + 30) : (wallCol * 30));
				this.posY = row * 30 - 1;
				// Tile 21 snaps the position and returns true but keeps the current animation.
				// Other walls start hang state 61 with keys cleared and a 40-frame waitTimer,
				// which state 61 counts down before letting go.
				if (wallTile != 21) {
					GameEngine.resetKeys();
					this.setAnim(61);
					this.waitTimer = 40;
				}
				return true;
			}
		}
		return false;
	}

	public static void lockInput() {
		// unlockInput only clears the value 20 set here, so a lock with any other value survives
		// it.
		GameEngine.inputLock = 20;
	}

	public static void unlockInput() {
		if (GameEngine.inputLock == 20) {
			GameEngine.inputLock = 0;
		}
	}

	/**
	 * Turns back onto a wall-type corner (19) beside an empty foot tile, snaps posX to that tile
	 * boundary and starts state 63, which becomes hang state 60 on its last frame. Moving right,
	 * posX 95 becomes 90; moving left, it becomes 120. Standing still, it needs footTile 19 and
	 * key mask 33024 held, and it faces the side whose corner is empty, with D winning when both
	 * are. Otherwise it returns false and changes nothing.
	 */
	private boolean tryTurnAround() {
		if (this.velX > 0 && this.cornerTypeC == 19 && this.footTile == 0) {
			this.facingLeft = true;
			this.posX = this.posX / 30 * 30;
		} else if (this.velX < 0 && this.cornerTypeD == 19 && this.footTile == 0) {
			this.facingLeft = false;
			this.posX = this.posX / 30 * 30 + 30;
		} else {
			if (this.velX != 0 || this.footTile != 19 || !GameEngine.isKeyDown(33024)) {
				return false;
			}
			if (this.cornerTypeC == 0) {
				this.facingLeft = false;
			}
			if (this.cornerTypeD == 0) {
				this.facingLeft = true;
			}
			this.posX = this.posX / 30 * 30 + (this.facingLeft ? 30 : 0);
		}
		this.accelY = 0;
		this.velY = 0;
		this.velX = 0;
		this.snapToBounds(63, 16385);
		return true;
	}

	/**
	 * Counts only in modes 1 and 2; in any other mode even the combo states return false.
	 * handleModeInput refuses to start a new attack while this is true.
	 */
	public static boolean isAttackState() {
		if (actionMode != 1) {
			if (actionMode != 2) {
				return false;
			}
		}
		switch (GameEngine.player.state) {
		default: {
			return false;
		}
		case 67:
		case 68:
		case 69:
		case 81:
		case 112:
		case 113:
		case 114:
		case 115:
		case 183:
		case 184:
		case 216:
		case 217:
		case 286:
		case 287: {
			return true;
		}
		}
	}

	public static boolean isDead() {
		return playerStats[1] <= 0;
	}

	public static boolean isBusy() {
		return frozen || cooldown != 0;
	}

	public static boolean isLocked() {
		return false;
	}

	/**
	 * Always false: slope tiles 14 to 17 keep their height, and 24 to 27 are their lowered twins.
	 */
	public static boolean useSlopeOffset() {
		return false;
	}

	/**
	 * Returns false only while pendingCount or isBusy blocks the hit. It returns true both when
	 * damage was passed on and when the player was already dead. drainHealth may still ignore the
	 * damage in swing or finisher states.
	 */
	public static boolean tryTakeHit(final Actor target) {
		if (Actor.pendingCount != 0 || isBusy()) {
			return false;
		}
		if (!isDead()) {
			// Kind-61 targets deal their state's attack value as damage, cut to one third in state 6.
			// Everything else deals the amount for the current difficulty, so difficulty must be
			// 0, 1 or 2.
			if (target != null && target.kind == 61) {
				final int attackValue = target.getAttackValue();
				drainHealth((GameEngine.player.state == 6) ? (attackValue / 3) : attackValue);
			} else {
				drainHealth(damageTaken[GameEngine.difficulty]);
			}
		}
		return true;
	}

	/**
	 * Spawns a projectile above the player. With toRandomPoint set it flies to a random on-screen point and
	 * arrives in 10 frames: velocity is the distance << 8 / 10, plus gravity to stay with the
	 * scroll. Without toRandomPoint it rises at 30 px per frame relative to the scroll.
	 */
	private void spawnHook(final boolean toRandomPoint) {
		if (toRandomPoint) {
			// Sprite variant 7 is used for the random flight and 6 for the rising one.
			this.createSprite(24, 51, 7, this.delay - 1);
		} else {
			this.createSprite(24, 51, 6, this.delay - 1);
		}
		Actor.tempActor.facingLeft = false;
		Actor.tempActor.posX = this.posX;
		// Spawns 3 px above the player's top edge; dragStartX, homeX and launchY keep the start
		// point.
		Actor.tempActor.posY = this.bounds[1] - 3;
		Actor.tempActor.dragStartX = this.posX;
		Actor.tempActor.homeX = this.posX;
		Actor.tempActor.launchY = Actor.tempActor.posY;
		if (toRandomPoint) {
			Actor.tempActor.homeX = GameEngine.cameraX + MathUtil.randomRange(70, 730);
			Actor.tempActor.distance = GameEngine.cameraY + MathUtil.randomRange(110, 370);
			// Example: a homeX 150 px right of the start gives velX (150 << 8) / 10 = 3840, or 15
			// px per frame, which covers the 150 px in the 10 frames of waitTimer.
			Actor.tempActor.velX = (Actor.tempActor.homeX - Actor.tempActor.dragStartX << 8) / 10;
			Actor.tempActor.velY = (Actor.tempActor.distance - Actor.tempActor.launchY << 8) / 10 + GameEngine.gravity;
			Actor.tempActor.waitTimer = 10;
		} else {
			Actor.tempActor.distance = Actor.tempActor.posY - 150;
			Actor.tempActor.velX = 0;
			Actor.tempActor.velY = GameEngine.scrollVelocity - 30 * 192;
		}
		Actor.tempActor.updateBounds();
		Actor.tempActor.flags |= 0x10;
		Actor.tempActor.owner = this;
		Actor.tempActor.bounced = false;
		GameEngine.addActor(Actor.tempActor);
	}

	/**
	 * Draws the rope sprite chain between the hitbox points of two actors. A zero x gap is bumped
	 * to 1 before the angle is taken, the same guard initRope applies to deltaX.
	 */
	public void drawBetween(final Actor from, final Actor to) {
		if (from != null && to != null) {
			from.updateBounds();
			to.updateBounds();
			final int fromX = from.hitBox[0];
			final int fromY = from.hitBox[1];
			final int toX = to.hitBox[0];
			final int toY = to.hitBox[1];
			int gapX = toX - fromX;
			if (gapX == 0) {
				gapX = 1;
			}
			this.drawTrail(fromX, fromY, toX, toY, MathUtil.atan2(-gapX, toY - fromY));
		}
	}

	/**
	 * Switches to falling state 43 through snapToBounds and moves 15 px down. It sets the given
	 * vertical speed with a fall acceleration of 2304 (9 * 256) and detaches from any carrier and
	 * anchor. Most callers pass 0. The landed-hang case in the tail passes 3840 (15 px per frame)
	 * to push down through the platform.
	 */
	public void drop(final int velY) {
		this.snapToBounds(43, 32);
		this.posY += 15;
		this.velY = velY;
		this.accelY = 9 * 256;
		carriedObject = null;
		this.anchor = null;
	}

	/**
	 * Mode 0 is always accepted; any other mode needs its bit in abilityMask, or the call returns
	 * false with nothing changed. On success the mode display is raised once and any kind-16
	 * attachment of Actor.ropeAnchor is dropped. In state 38, a mode other than 1 is forced back
	 * to 1 and reported as false.
	 */
	public boolean setMode(final int mode) {
		if (mode != 0) {
			if ((abilityMask & mode) == 0x0) {
				return false;
			}
		}
		actionMode = mode;
		if (GameEngine.modeDisplay != 1) {
			GameEngine.indexOfMode(actionMode);
			GameEngine.modeDisplay = 1;
		}
		// Kind-16 attachments on Actor.ropeAnchor are dropped on every mode change.
		if (Actor.ropeAnchor != null && Actor.ropeAnchor.attachedObject != null && Actor.ropeAnchor.attachedObject.kind == 16) {
			Actor.ropeAnchor.releaseAttachment();
		}
		if (mode != 1 && this.state == 38) {
			actionMode = 1;
			if (Actor.ropeAnchor != null && Actor.ropeAnchor.attachedObject != null && Actor.ropeAnchor.attachedObject.kind == 16) {
				Actor.ropeAnchor.releaseAttachment();
			}
			return false;
		}
		return true;
	}

	/**
	 * updateTargets picks a kind-72 anchor only in these states, and the handleInput tail offers a
	 * launch when the player is grounded or in one of them.
	 */
	public static boolean isAttackOpcode(final int state) {
		switch (state) {
		default: {
			return false;
		}
		case 0:
		case 1:
		case 18:
		case 19:
		case 20:
		case 23:
		case 24:
		case 25:
		case 35:
		case 36:
		case 43:
		case 150:
		case 157:
		case 165:
		case 242:
		case 243:
		case 263:
		case 264:
		case 265:
		case 266:
		case 358: {
			return true;
		}
		}
	}

	/**
	 * Draws sprite 71 once every 9 px along the line, working back from (toX, toY) along lineAngle.
	 * For example, a 90 px span draws 10 copies. Spans under 9 px draw nothing.
	 */
	public void drawTrail(final int fromX, final int fromY, final int toX, final int toY, final int lineAngle) {
		final int links = GameEngine.distance(toX - fromX, toY - fromY) / 9;
		if (links > 0 && GameEngine.anims[71] != null) {
			int dist = 0;
			for (int i = 0; i < links; ++i) {
				dist += 9;
				// Each link is placed dist px back from the end point along lineAngle, x from
				// sin(lineAngle) and y from sin(angleQuarter - lineAngle). y is subtracted when
				// drawing.
				final int dx = MathUtil.sin(lineAngle) * dist >> 8;
				final int dy = MathUtil.sin(MathUtil.angleQuarter - lineAngle) * dist >> 8;
				// World coordinates become screen coordinates by subtracting the camera position.
				GameEngine.anims[71].paintAnimFrame(Actor.graphics, 0, 0, toX + dx - GameEngine.cameraX, toY - dy - GameEngine.cameraY, 0, 0, 0);
			}
		}
	}

	/**
	 * True when subState bit 8 is set or the player is in state 250. updateTargets then clears
	 * both grabTarget and Actor.ropeAnchor.
	 */
	public boolean isDetached() {
		if ((this.subState & 0x8) == 0x0) {
			if (this.state != 250) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks the hook or grapple target (grabTarget), a close attack target (nearbyTarget), and a
	 * rope anchor (Actor.ropeAnchor). Targets are dropped when they die, move out of range (880 px,
	 * or 90 px vertically), or end up behind the player.
	 */
	public void updateTargets() {
		if (isDetached()) {
			grabTarget = null;
			Actor.ropeAnchor = null;
		} else if (grabTarget == null || state != 270 && state != 271) {
			// In grapple states 267, 268 and 291 the target is always cleared and picked again by
			// the scan below.
			if (state == 268 || GameEngine.player.state == 267 || state == 291) {
				grabTarget = null;
			}
			if (grabTarget != null && grabTarget.kind != 4 && (grabTarget.health <= 0
					|| GameEngine.distance(posX - grabTarget.posX, posY - grabTarget.posY) > 880
					|| Math.abs(posY - grabTarget.posY) >= 90)) {
				grabTarget = null;
			}
			// nearbyTarget is dropped once it is dead, or when it is not strictly ahead in the
			// facing direction.
			if (nearbyTarget != null && (nearbyTarget.health <= 0 || (!facingLeft || nearbyTarget.posX - posX >= 0) && (facingLeft
					|| nearbyTarget.posX - posX <= 0))) {
				nearbyTarget = null;
			}
			if (grabTarget != null && grabTarget.kind == 11 && grabTarget.params[19] == 1
					&& (!facingLeft && grabTarget.posX - posX < 0 || facingLeft && grabTarget.posX - posX > 0)) {
				grabTarget = null;
			}
			// The rope anchor is dropped when it is releasable, beyond 880 px, behind the player,
			// or entirely below the player's feet. This does not happen while a rope is in use
			// (states 277, 293, 298).
			if (Actor.ropeAnchor != null && (Actor.ropeAnchor.kind == 11 && Actor.ropeAnchor.tryRelease()
					|| GameEngine.distance(posX - Actor.ropeAnchor.posX, posY - Actor.ropeAnchor.posY) > 880
					|| posX - Actor.ropeAnchor.posX < 0 && facingLeft || posX - Actor.ropeAnchor.posX > 0 && !facingLeft
					|| bounds[3] < Actor.ropeAnchor.bounds[1]) && state != 277 && state != 293 && state != 298) {
				Actor.ropeAnchor = null;
			}
			// A grabTarget of kind 9, 11, 17 or 73 is dropped once tryRelease reports true.
			if (grabTarget != null && (grabTarget.kind == 11 && grabTarget.tryRelease() || grabTarget.kind == 17 && grabTarget.tryRelease()
					|| grabTarget.kind == 73 && grabTarget.tryRelease() || grabTarget.kind == 9 && grabTarget.tryRelease())) {
				grabTarget = null;
			}
			// At the end of aim states 303 and 295, the target is kept only if it is a kind-4
			// actor in state 30 that canAttack accepts.
			if (grabTarget != null && (state == 303 || state == 295) && isLastFrame()
					&& (grabTarget.kind != 4 || grabTarget.state != 30 || !canAttack(grabTarget))) {
				grabTarget = null;
			}
			if (grabTarget != null && grabTarget.kind == 4 && grabTarget.state != 30) {
				grabTarget = null;
			}
			if (grabTarget != null && grabTarget.kind == 58) {
				grabTarget = null;
			}
			// The scan runs only when a slot is empty: no grabTarget, no nearbyTarget, or no rope
			// anchor while ability bit 4 is set.
			if ((grabTarget == null || Actor.ropeAnchor == null && (abilityMask & 4) != 0 || nearbyTarget == null) && GameEngine.actors != null) {
				// bestDistance starts at the 880 px range and shrinks as candidates are looked at,
				// including some that are then passed over. Each later actor must be nearer than
				// the nearest one seen so far.
				int bestDistance = 880;
				for (int i = 0; i < GameEngine.actorCount && GameEngine.actors != null; i++) {
					// Skips actors with flag 0x20, actors whose kind is releasable at the moment,
					// and kind-4 actors outside state 30.
					if (GameEngine.actors[i] != null && (GameEngine.actors[i].flags & 0x20) == 0 && (GameEngine.actors[i] == null
							|| (GameEngine.actors[i].kind != 11 || !GameEngine.actors[i].tryRelease())
							&& (GameEngine.actors[i].kind != 17 || !GameEngine.actors[i].tryRelease())
							&& (GameEngine.actors[i].kind != 73 || !GameEngine.actors[i].tryRelease())
							&& (GameEngine.actors[i].kind != 23 || !GameEngine.actors[i].tryRelease())
							&& (GameEngine.actors[i].kind != 9 || !GameEngine.actors[i].tryRelease())
							&& (GameEngine.actors[i].kind != 4 || GameEngine.actors[i].state == 30))) {
						if (GameEngine.actors[i].kind == 11 || GameEngine.actors[i].kind == 17 || GameEngine.actors[i].kind == 23
								|| GameEngine.actors[i].kind == 73 || GameEngine.actors[i].kind == 29 || GameEngine.actors[i].kind == 9
								|| GameEngine.actors[i].kind == 4 && GameEngine.actors[i].state == 30 || GameEngine.actors[i].kind == 58) {
							// Passed over: dead targets (kinds 4 and 58 excepted), kinds 4 and 58
							// outside mode 8, actors not ahead of the player (allowed in 268 and
							// 291), and actors no nearer than bestDistance.
							if (GameEngine.actors[i].health <= 0 && GameEngine.actors[i].kind != 4 && GameEngine.actors[i].kind != 58
									|| actionMode != 8 && (GameEngine.actors[i].kind == 4 || GameEngine.actors[i].kind == 58)
									|| (!facingLeft || GameEngine.actors[i].posX - posX >= 0) && (facingLeft || GameEngine.actors[i].posX - posX <= 0)
									&& state != 268 && state != 291
									|| GameEngine.distance(posX - GameEngine.actors[i].posX, posY - GameEngine.actors[i].posY) >= bestDistance) {
								continue;
							}
							// In the grapple states the last actor to pass the filter wins,
							// because bestDistance is not updated here.
							if (state == 268 || GameEngine.player.state == 267 || state == 291) {
								grabTarget = GameEngine.actors[i];
								continue;
							}
							if (isWallBetween(GameEngine.actors[i])) {
								continue;
							}
							int dist = GameEngine.distance(posX - GameEngine.actors[i].posX, posY - GameEngine.actors[i].posY);
							// A strictly nearer candidate clears grabTarget, so the nearest
							// qualifying actor ends up in it.
							if (dist < bestDistance) {
								grabTarget = null;
							}
							// Once both slots are filled, candidates only tighten bestDistance.
							if (grabTarget != null && nearbyTarget != null) {
								bestDistance = dist;
							} else {
								if ((GameEngine.actors[i].kind == 11 || GameEngine.actors[i].kind == 17 || GameEngine.actors[i].kind == 23
										|| GameEngine.actors[i].kind == 73) && !shouldFollowTarget(GameEngine.actors[i])) {
									// Kinds 11, 17, 23 and 73 that shouldFollowTarget rejects are
									// passed over in subStates 0 and 2, but they still shorten the
									// search radius.
									if (GameEngine.actors[i].subState == 0) {
										bestDistance = dist;
										continue;
									}
									if (GameEngine.actors[i].subState == 2) {
										bestDistance = dist;
										continue;
									}
								}
								// Targets more than 30 px above or below the player are passed
								// over unless shouldFollowTarget accepts them.
								if (!shouldFollowTarget(GameEngine.actors[i]) && Math.abs(posY - GameEngine.actors[i].posY) > 30) {
									bestDistance = dist;
									continue;
								}
								if (grabTarget == null) {
									grabTarget = GameEngine.actors[i];
								}
								// nearbyTarget takes only kinds 9, 11, 17, 23, 29 and 73, and
								// keeps the first one found.
								if ((GameEngine.actors[i].kind == 11 || GameEngine.actors[i].kind == 17 || GameEngine.actors[i].kind == 23
										|| GameEngine.actors[i].kind == 73 || GameEngine.actors[i].kind == 9 || GameEngine.actors[i].kind == 29)
										&& nearbyTarget == null) {
									nearbyTarget = GameEngine.actors[i];
								}
								bestDistance = GameEngine.distance(posX - GameEngine.actors[i].posX, posY - GameEngine.actors[i].posY);
							}
						}
						// Kind-72 rope anchors are tested separately on every actor that passed
						// the first filter. Each needs ability bit 4, an isAttackOpcode state, to
						// be in view and ahead, within 880 px, no wall between, and no anchor
						// chosen yet. Variant 3 never qualifies. Variant 1 also needs the player
						// within params[3] px and entirely below the anchor. The first anchor
						// found ends the scan.
						if (GameEngine.actors[i].kind == 72 && (abilityMask & 4) != 0 && isAttackOpcode(state) && GameEngine.actors[i].isInView()
								&& GameEngine.actors[i].params[0] != 3
								&& (facingLeft && GameEngine.actors[i].posX - posX < 0 || !facingLeft && GameEngine.actors[i].posX - posX > 0)
								&& GameEngine.distance(posX - GameEngine.actors[i].posX, posY - GameEngine.actors[i].posY) < 880
								&& (GameEngine.actors[i].params[0] != 1
								|| GameEngine.distance(posX - GameEngine.actors[i].posX, posY - GameEngine.actors[i].posY) < GameEngine.actors[i].params[3]
								&& bounds[1] >= GameEngine.actors[i].bounds[3])
								&& bounds[3] >= GameEngine.actors[i].bounds[1] && !isWallBetween(GameEngine.actors[i]) && Actor.ropeAnchor == null) {
							Actor.ropeAnchor = GameEngine.actors[i];
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * On key mask 16388, or the mask for the facing side (8264 facing left, 4114 facing right),
	 * this starts push-off state 92. It also adds a motionless effect actor at the player's
	 * position, with fixedX and fixedY holding that position shifted left by 8. State 92 flips
	 * facing and launches on its last frame.
	 */
	public void tryWallJump() {
		if (GameEngine.isKeyDown(16388) || this.facingLeft && GameEngine.isKeyDown(8264) || !this.facingLeft && GameEngine.isKeyDown(4114)) {
			this.setAnim(92);
			this.createSprite(8, 5, 17, 201);
			Actor.tempActor.facingLeft = this.facingLeft;
			Actor.tempActor.flags = 512;
			Actor.tempActor.fixedX = this.posX << 8;
			Actor.tempActor.fixedY = this.posY << 8;
			Actor.tempActor.posX = this.posX;
			Actor.tempActor.posY = this.posY;
			Actor.tempActor.accelY = 0;
			Actor.tempActor.accelX = 0;
			Actor.tempActor.velY = 0;
			Actor.tempActor.velX = 0;
			Actor.tempActor.updateBounds();
			GameEngine.addActor(Actor.tempActor);
		}
	}

	/**
	 * Steps the hook aim animation. aimTick counts ticks within a frame and aimFrame counts
	 * frames. The frame count wraps using animation 29 in state 295 and animation 41 otherwise.
	 */
	public void updateHookTimer() {
		if (grabTarget != null) {
			if (GameEngine.anims[17] != null) {
				final int duration = GameEngine.anims[17].getFrameDuration(41, this.aimFrame);
				// A zero frame duration freezes the aim animation where it is.
				if (duration != 0) {
					if (duration > this.aimTick) {
						++this.aimTick;
					} else {
						++this.aimFrame;
						this.aimTick = 0;
						final int frameCount = GameEngine.anims[17].getFrameCount(41);
						int wrapAt;
						if (this.state == 295) {
							wrapAt = GameEngine.anims[17].getFrameCount(29);
						} else {
							wrapAt = frameCount;
						}
						if (this.aimFrame >= wrapAt) {
							this.aimFrame = 0;
						}
						this.aimPointX = grabTarget.bounds[0] + grabTarget.bounds[2] >> 1;
						this.aimPointY = (grabTarget.bounds[1] + grabTarget.bounds[3] >> 1) - 10;
					}
				}
			}
		}
	}

	/**
	 * Per-frame update for the free-moving section that the kind-25 constructor sets up. It counts
	 * down pendingCount, drains air while airDrain is negative, and kills the player at zero air.
	 * It then runs a state switch wrapped in three labeled blocks. break resolved keeps the dampX
	 * and dampY chosen by the case. break defaultDamping damps both axes. A plain break or break
	 * freeMove runs the free-movement input, and a plain break first rewinds state 0. Damping and
	 * syncShadow run last.
	 */
	public void updateFrame() {
		GameEngine.trailTimer++;
		moveAlongPath();
		// While cancelled, scrolling stops and the engine moves to state 12 once the animation
		// ends or the player leaves the view. No damping runs.
		if (Actor.cancelled) {
			GameEngine.scrollVelocity = 0;
			if (isLastFrame() || !isInView()) {
				GameEngine.changeState(12);
			}
		} else {
			if (Actor.pendingCount > 0) {
				Actor.pendingCount--;
			}
			if (GameEngine.airDrain < 0) {
				GameEngine.airTick--;
			}
			// airTick restarts at 6, so while draining one air unit goes every 6 frames, and a
			// full 25 lasts about 150 frames.
			if (GameEngine.airTick <= 0) {
				GameEngine.airTick = 6;
				GameEngine.airLevel--;
			}
			if (GameEngine.airLevel < 0) {
				GameEngine.airLevel = 0;
			} else if (GameEngine.airLevel > 25) {
				Actor.isEnabled = false;
			} else if (GameEngine.airLevel < 25 && GameEngine.airRefill == 0 && GameEngine.airDrain < 0
					&& (Actor.frameLimit == 0 || GameEngine.savedVelocity != 0)) {
				if (GameEngine.savedVelocity != 0) {
					Actor.frameLimit = GameEngine.savedVelocity;
					GameEngine.savedVelocity = 0;
				} else {
					Actor.frameLimit = GameEngine.scrollVelocity;
				}
				GameEngine.scrollVelocity = Actor.frameLimit >> 1;
			}
			// At zero air, death state 24 starts once with a 90-frame alarm, and health is forced
			// to 0 on every frame after that.
			if (GameEngine.airLevel <= 0 && GameEngine.airDrain < 0) {
				if (state != 24) {
					Actor.alarmOn = true;
					Actor.alarmArmed = false;
					Actor.alarmTriggered = false;
					Actor.alarmTimer = 90;
					Actor.alarmMax = 999;
					Actor.alarmTarget = -1;
					setAnim(24);
				}
				setHealth(0);
			} else {
				if (isDead()) {
					setAnim(2);
				}
			}
			// targetX and targetY of -1 mean no move target, so an active alarm cancels target
			// movement.
			if (Actor.alarmOn) {
				targetX = -1;
				targetY = -1;
			}
			int dampY;
			int dampX;
			resolved: {
				defaultDamping: {
					freeMove: {
						switch (state) {
						case 0:
							break;
						case 1:
						case 9:
						case 12:
						case 27:
							// States 1, 9, 12 and 27 keep input locked until their last frame,
							// then unlock and switch to 4 with both axes damped.
							lockInput();
							if (isLastFrame()) {
								if (Actor.alarmOn) {
									Actor.alarmOn = false;
									Actor.alarmTarget = -1;
									GameEngine.player.delay = 202;
								}
								unlockInput();
								setAnim(4);
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							break defaultDamping;
						case 2:
						case 24:
							// States 2 and 24 halve both velocities each frame and do no damping.
							// When the animation ends or the player leaves the view, the engine
							// moves to state 12.
							velX >>= 1;
							velY >>= 1;
							if (!isLastFrame() && isInView()) {
								dampY = 0;
								dampX = 0;
								break resolved;
							}
							GameEngine.changeState(12);
							dampY = 0;
							dampX = 0;
							break resolved;
						case 3:
							if (isLastFrame()) {
								setAnim(4);
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							facingLeft = false;
							break;
						case 4:
						case 5:
						case 17:
						case 18:
							break freeMove;
						case 20:
							if (Actor.isPaused) {
								// Each pass with phase 5 spawns five hooks toward random points.
								// The alarm is armed through phase 10 and disarmed with target 100
								// after that.
								if (phase == 5) {
									for (int i = 0; i < 5; i++) {
										spawnHook(true);
									}
								}
								Actor.alarmOn = true;
								Actor.alarmMax = 999;
								if (phase <= 10) {
									Actor.alarmArmed = true;
									Actor.alarmTriggered = true;
								} else {
									Actor.alarmArmed = false;
									Actor.alarmTriggered = false;
									Actor.alarmTarget = 100;
								}
							}
							if (isLastFrame()) {
								Actor.alarmOn = false;
								Actor.alarmTarget = -1;
								Actor.isPaused = false;
								setAnim(4);
							}
							break defaultDamping;
						case 21:
							lockInput();
							if (isLastFrame()) {
								Actor.alarmOn = true;
								Actor.alarmArmed = true;
								Actor.alarmTriggered = true;
								Actor.alarmMax = 999;
								setAnim(22);
							}
							// 21, 22 and 23 chain into each other on their last frames (21 to 22
							// to 23 to 25, and 25 back to 4), taking the two side keys as in free
							// movement. facingLeft is forced false throughout this section, so
							// direction shows only in velX.
							if (GameEngine.isKeyDown(4112)) {
								// Each frame adds 1152 (4.5 px) toward the limit of 3072 (12 px
								// per frame). From 0, the third frame gives 3456, which is clamped
								// to 3072.
								if (velX > -3072) {
									velX -= 1152;
								}
								if (velX < -3072) {
									velX = -3072;
								}
								facingLeft = false;
								dampX = 0;
							} else {
								dampX = 1;
							}
							if (GameEngine.isKeyDown(8256)) {
								if (velX < 3072) {
									velX += 1152;
								}
								if (velX > 3072) {
									velX = 3072;
								}
								facingLeft = false;
								dampY = 1;
								dampX = 0;
								break resolved;
							}
							dampY = 1;
							break resolved;
						case 22:
							lockInput();
							if (isLastFrame()) {
								Actor.alarmOn = true;
								Actor.alarmArmed = false;
								Actor.alarmTriggered = false;
								Actor.alarmMax = 999;
								Actor.alarmTarget = 100;
								setAnim(23);
							}
							if (GameEngine.isKeyDown(4112)) {
								if (velX > -3072) {
									velX -= 1152;
								}
								if (velX < -3072) {
									velX = -3072;
								}
								facingLeft = false;
								dampX = 0;
							} else {
								dampX = 1;
							}
							if (GameEngine.isKeyDown(8256)) {
								if (velX < 3072) {
									velX += 1152;
								}
								if (velX > 3072) {
									velX = 3072;
								}
								facingLeft = false;
								dampY = 1;
								dampX = 0;
								break resolved;
							}
							dampY = 1;
							break resolved;
						case 23:
							lockInput();
							if (isLastFrame()) {
								Actor.alarmOn = true;
								Actor.alarmArmed = false;
								Actor.alarmTriggered = false;
								Actor.alarmMax = 999;
								setAnim(25);
							}
							if (GameEngine.isKeyDown(4112)) {
								if (velX > -3072) {
									velX -= 1152;
								}
								if (velX < -3072) {
									velX = -3072;
								}
								facingLeft = false;
								dampX = 0;
							} else {
								dampX = 1;
							}
							if (GameEngine.isKeyDown(8256)) {
								if (velX < 3072) {
									velX += 1152;
								}
								if (velX > 3072) {
									velX = 3072;
								}
								facingLeft = false;
								dampY = 1;
								dampX = 0;
								break resolved;
							}
							dampY = 1;
							break resolved;
						case 25:
							lockInput();
							if (isLastFrame()) {
								Actor.alarmOn = false;
								Actor.alarmTarget = -1;
								setAnim(4);
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							break defaultDamping;
						case 26:
							lockInput();
							if (isLastFrame()) {
								// Rewinding to the second-to-last frame makes the end of the
								// animation loop; state 0 does the same after the switch.
								phase = sprite.getFrameCount(state) - 2;
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							break defaultDamping;
						case 28:
							lockInput();
							if (isLastFrame()) {
								// 28 leads to 29, and 29 leads back to 26.
								setAnim(29);
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							break defaultDamping;
						case 29:
							lockInput();
							if (isLastFrame()) {
								setAnim(26);
								dampY = 1;
								dampX = 1;
								break resolved;
							}
							break defaultDamping;
						case 30:
						case 31:
						case 32:
						case 33:
							facingLeft = false;
							break;
						default:
							break defaultDamping;
						}
						if (state == 0 && isLastFrame()) {
							phase = sprite.getFrameCount(state) - 2;
						}
					}
					if (!Actor.isDragging) {
						if (!lockFlag) {
							unlockInput();
							// At the bottom limit while actionActive, velY is set to twice gravity
							// with no vertical damping.
							if (Actor.actionActive && GameEngine.playerScreenY >= 470) {
								velY = GameEngine.gravity << 1;
								dampY = 0;
							} else {
								dampY = 1;
							}
							if (!Actor.alarmOn && GameEngine.isKeyPressed(1)) {
								GameEngine.playSound(28);
							}
							// State 18 hands over to scripted state 20, facing left when the
							// player is right of cameraX + 400. It sets isPaused, which stops the
							// rising hooks and drives state 20's spawns. State 17 goes straight to
							// 4.
							if (state == 18) {
								facingLeft = posX > GameEngine.cameraX + 400;
								setAnim(20);
								Actor.isPaused = true;
							} else if (state == 17) {
								setAnim(4);
							}
							int animFree;
							// States 0, 3, 17, 18 and 20 keep their own animation; any other state
							// may be replaced by a movement animation below.
							if (state != 3 && state != 0 && state != 18 && state != 17 && state != 20) {
								animFree = 1;
							} else {
								animFree = 0;
							}
							// While free, not paused and not just out of state 18, a rising hook
							// is launched whenever trailTimer reaches 10. The timer then restarts,
							// giving one hook every 10 frames.
							if (!Actor.isPaused && prevState != 18 && GameEngine.trailTimer >= 10 && animFree != 0) {
								GameEngine.trailTimer = 0;
								spawnHook(false);
							}
							if (GameEngine.isKeyDown(4112)) {
								if (velX > -3072) {
									velX -= 1152;
								}
								if (velX < -3072) {
									velX = -3072;
								}
								if (animFree != 0) {
									// A walkTicks of 15 or more chooses 30 and 31 over 33 and 32.
									// In this method, only the target movement below increments
									// it.
									if (GameEngine.walkTicks >= 15) {
										setAnim(30);
									} else {
										setAnim(33);
									}
								}
								facingLeft = false;
								dampX = 0;
							} else {
								dampX = 1;
							}
							if (GameEngine.isKeyDown(8256)) {
								if (velX < 3072) {
									velX += 1152;
								}
								if (velX > 3072) {
									velX = 3072;
								}
								if (animFree != 0) {
									if (GameEngine.walkTicks >= 15) {
										setAnim(31);
									} else {
										setAnim(32);
									}
								}
								facingLeft = false;
								dampX = 0;
							}
							// Vertical input is measured from gravity, so the player moves
							// relative to the scroll. Screen rows 117 and 470 are the top and
							// bottom limits.
							if (GameEngine.isKeyDown(16388) && GameEngine.playerScreenY > 117) {
								if (velY > GameEngine.gravity - 3072) {
									velY -= 1152;
								}
								if (velY < GameEngine.gravity - 3072) {
									velY = GameEngine.gravity - 3072;
								}
								facingLeft = false;
								if (animFree != 0) {
									setAnim(4);
								}
								dampY = 0;
							}
							if (GameEngine.isKeyDown(33024) && GameEngine.playerScreenY < 470) {
								if (velY < GameEngine.gravity + 3072) {
									velY += 1152;
								}
								if (velY > GameEngine.gravity + 3072) {
									velY = GameEngine.gravity + 3072;
								}
								facingLeft = false;
								if (animFree != 0) {
									setAnim(5);
								}
								dampY = 0;
							}
							if (GameEngine.inputX == 0 && GameEngine.inputY == 0 && isLastFrame() && animFree != 0) {
								facingLeft = false;
								setAnim(4);
							}
							// A move target moves the player 10 px per frame on each axis,
							// ignoring velocity. targetY moves with the scroll so the target keeps
							// its place on screen. A blocking corner (10 or more) or a screen
							// limit ends the move on that axis. Within 10 px the position snaps,
							// and reaching both coordinates clears the target.
							if (targetX != -1 && targetY != -1) {
								velY = 0;
								velX = 0;
								if (targetX < posX && !blockedLeft) {
									posX -= 10;
									if (animFree != 0) {
										if (GameEngine.walkTicks++ >= 15) {
											setAnim(30);
										} else {
											setAnim(33);
										}
									}
								} else if (targetX > posX && !blockedRight) {
									posX += 10;
									if (animFree != 0) {
										if (GameEngine.walkTicks++ >= 15) {
											setAnim(31);
										} else {
											setAnim(32);
										}
									}
								}
								targetY += GameEngine.scrollVelocity;
								posY += GameEngine.scrollVelocity;
								if (targetY < posY) {
									posY -= 10;
									if (animFree != 0) {
										setAnim(4);
									}
								} else if (targetY > posY) {
									posY += 10;
									if (animFree != 0) {
										setAnim(5);
									}
								}
								if (targetX < posX && cornerTypeA >= 10 || targetX > posX && cornerTypeB >= 10) {
									targetX = posX;
								}
								if (targetY < posY && GameEngine.playerScreenY <= 117 || targetY > posY && GameEngine.playerScreenY >= 470) {
									targetY = posY;
								}
								if (Math.abs(targetX - posX) <= 10) {
									posX = targetX;
								}
								if (Math.abs(targetY - posY) <= 10) {
									posY = targetY;
								}
								if (posX == targetX && posY == targetY) {
									targetX = -1;
									targetY = -1;
								}
								dampY = 0;
								dampX = 0;
							}
							break resolved;
						}
					}
					// When free movement is skipped at the bottom limit, velY is pinned to
					// gravity, multiplied by frameCounter while actionActive.
					if (GameEngine.playerScreenY >= 470) {
						if (Actor.actionActive) {
							velY = GameEngine.gravity * Actor.frameCounter;
							dampY = 0;
							dampX = 1;
							break resolved;
						}
						velY = GameEngine.gravity;
						dampY = 0;
						dampX = 1;
						break resolved;
					}
				}
				dampY = 1;
				dampX = 1;
			}
			// Damping brings velocity toward 0 on x and toward gravity on y, in steps of 4.5
			// px per frame. Values within one step snap exactly.
			if (dampX != 0) {
				// Example: velX 3000 becomes 1848, then 696, then 0.
				if (velX > 1152) {
					velX -= 1152;
				} else if (velX < -1152) {
					velX += 1152;
				} else {
					velX = 0;
				}
			}
			if (dampY != 0) {
				if (velY > GameEngine.gravity + 1152) {
					velY -= 1152;
				} else if (velY < GameEngine.gravity - 1152) {
					velY += 1152;
				} else {
					velY = GameEngine.gravity;
				}
			}
			syncShadow();
		}
	}

	/**
	 * Makes the child a copy of the player 30 px to its right, with the same animation, frame,
	 * flags and motion.
	 */
	public void syncShadow() {
		if (this.child != null) {
			this.child.facingLeft = this.facingLeft;
			this.child.flags = this.flags;
			this.child.posX = this.posX + 30;
			this.child.state = this.state;
			this.child.phase = this.phase;
			this.child.posY = this.posY;
			this.child.velX = this.velX;
			this.child.velY = this.velY;
			this.child.accelX = this.accelX;
			this.child.accelY = this.accelY;
		}
	}

	/**
	 * True when grounded or carried by a kind-51 or kind-15 actor. The handleInput tail only lets
	 * the mode be cycled then.
	 */
	boolean isSupported() {
		return this.grounded || (carriedObject != null && carriedObject.kind != 43 && (carriedObject.kind == 51 || carriedObject.kind == 15 || carriedObject.kind == 43));
	}

	/**
	 * Swing states 112 to 115 of comboChainB; drainHealth ignores hits in them.
	 */
	public boolean isSwingState() {
		return this.state == 112 || this.state == 113 || this.state == 114 || this.state == 115;
	}

	/**
	 * Passed to updatePhysics on every handleInput pass. It covers every state up to 43, plus the
	 * listed combo, hook and rope states above it.
	 */
	public boolean isIdleState() {
		return this.state <= 43 || this.state == 150 || (this.state >= 67 && this.state <= 69) || this.state == 199 || this.state == 216 || this.state == 217 || this.state == 298 || (this.state >= 259 && this.state <= 266) || this.state == 20 || this.state == 49 || this.state == 243;
	}

	/**
	 * Moves the player to the centre of carriedObject's hitbox when it is a kind-43 actor in state
	 * 1 or 4; otherwise nothing happens.
	 */
	public void attachCarried() {
		this.snapToTarget(carriedObject);
	}

	/**
	 * Main per-frame routine. With manualAim set, it only nudges the player 20 px for one held or
	 * pressed direction mask. Otherwise it polls input, runs the subState timers, caps the fall
	 * speed, runs updatePhysics, clears the per-frame flags and refreshes targets, then dispatches
	 * on state. Cases that return end the frame there. Cases that break stateDone go on to the
	 * shared tail. A plain break first runs the ground block, which may walk, stop or drop the
	 * player.
	 */
	public void handleInput() {
		// Runs only when no other actor holds control (currentActor is null) or the player carries
		// flag 0x200.
		if (GameEngine.currentActor == null || (GameEngine.player.flags & 0x200) != 0) {
			if (manualAim) {
				velY = 0;
				velX = 0;
				if (GameEngine.isKeyPressed(4112) || GameEngine.isKeyDown(4112)) {
					posX -= 20;
				} else if (GameEngine.isKeyPressed(8256) || GameEngine.isKeyDown(8256)) {
					posX += 20;
				} else if (GameEngine.isKeyPressed(16388) || GameEngine.isKeyDown(16388)) {
					posY -= 20;
				} else if (GameEngine.isKeyPressed(33024) || GameEngine.isKeyDown(33024)) {
					posY += 20;
				}
			} else {
				GameEngine.pollInput();
				if (!skipUpdate) {
					if (GameEngine.hud != null) {
						GameEngine.hud.onPlayerUpdate();
					}
					// While bit 0x100 is set, params[1] counts down and never goes below 0; with
					// bonusFlag it counts only while the player's subState bit 8 is set. At 120 or
					// more, the bit is swapped for 0x10, after a projectile when bonusFlag is set.
					// Bit 0x10 starts params[0] at 3000 when empty, subtracts frameTime each
					// frame, and swaps back to 0x100 when it reaches 0.
					if ((subState & 0x100) != 0) {
						if (params[1] >= 120) {
							if (Actor.bonusFlag) {
								spawnProjectile(GameEngine.hudActors[0].params[4], 0, 0, -1, -1, 50, 50);
							}
							subState &= ~0x100;
							subState |= 0x10;
						}
						if (Actor.bonusFlag) {
							if ((GameEngine.player.subState & 8) != 0) {
								params[1]--;
							}
						} else {
							params[1]--;
						}
						if (params[1] <= 0) {
							params[1] = 0;
						}
					}
					if ((subState & 0x10) != 0) {
						if (params[0] <= 0) {
							params[0] = 3000;
						}
						params[0] -= GameEngine.frameTime;
						if (params[0] <= 0) {
							subState &= ~0x10;
							subState |= 0x100;
						}
					}
					// movingUp keeps its old value while velY is 0.
					if (velY > 0) {
						movingUp = false;
					} else if (velY < 0) {
						movingUp = true;
					}
					// holdTimer is cleared once the player is below it or back in a grounded
					// state.
					if (Actor.holdTimer != 0 && posY > Actor.holdTimer || isGroundedAction(state)) {
						Actor.holdTimer = 0;
					}
					if (Actor.pendingCount > 0) {
						Actor.pendingCount--;
					}
					if (isDead()) {
						setAnim(50);
					}
					// Fall speed is capped at 7680, which is 30 px per frame.
					if (velY > 7680) {
						velY = 7680;
						overLimitFrames++;
					} else {
						overLimitFrames = 0;
					}
					// With special charge, any subState above 1 gets bit 1; without it, a subState
					// of 0 or 1 becomes 2.
					if (GameEngine.specialCharge > 0) {
						if (subState > 1) {
							subState |= 1;
						}
					} else if (subState <= 1) {
						subState = 2;
					}
					// Physics runs before the per-frame flags are cleared and before the state
					// switch, so the handlers react to where physics left the player this frame.
					updatePhysics(isIdleState());
					jumpedThisFrame = false;
					throwPending = false;
					attackPending = false;
					kickPending = false;
					grabPending = false;
					moveFlagY = false;
					landedFlag = false;
					attackFlag = false;
					swingFlag = false;
					// A pending grab cancel ends the grab unless state 183, 184 or 311 is playing.
					// The held sprite is given health 0 and passed to onSpawn.
					if (GameEngine.cancelGrab && state != 183 && state != 184 && state != 311) {
						GameEngine.endGrab();
						Actor.resetTurnState();
						if (Actor.activeSprite != null) {
							Actor.activeSprite.health = 0;
							Actor.onSpawn(Actor.activeSprite);
							Actor.activeSprite = null;
						}
					} else if (!isSwingState() && Actor.grabbedUnit != null && Actor.grabbedUnit.isAnimated) {
						Actor.grabbedUnit.isAnimated = false;
						Actor.grabbedUnit = null;
					}
					if (Actor.activeSprite != null && Actor.activeSprite.tryRelease()) {
						Actor.activeSprite = null;
					}
					updateTargets();
					if (state != 43) {
						needsRedraw = true;
					}
					stateDone: {
						switch (state) {
						case 0:
							Actor.resetTurnState();
							break;
						case 1:
						case 7:
						case 11:
						case 26:
						case 79:
							break;
						// Landing recovery. Motion stops. Key 16388, 2 or 8 starts state 21,
						// facing the side of 2 or 8. Key mask 94324 hands over to tryGroundAction.
						// Otherwise the last frame leads to 79 or 0.
						case 5:
							Actor.resetTurnState();
							swingLink = null;
							velX = 0;
							velY = 0;
							accelY = 0;
							if (GameEngine.isKeyPressed(16388) || GameEngine.isKeyPressed(2) || GameEngine.isKeyPressed(8)) {
								if (GameEngine.isKeyPressed(2)) {
									facingLeft = true;
								} else if (GameEngine.isKeyPressed(8)) {
									facingLeft = false;
								}
								setAnim(21);
								attachedObject = null;
							}
							if (GameEngine.isKeyDown(94324)) {
								attachedObject = null;
								tryGroundAction();
								break stateDone;
							}
							if (isLastFrame()) {
								attachedObject = null;
								// A headTile above 12 leads to state 79 instead of 0, as in the
								// ground block below.
								setAnim(headTile > 12 ? 79 : 0);
							}
							break stateDone;
						// Holds while key mask 16388 is down and returns before the tail. Flag
						// 0x40 is set once the animation is on its last frame.
						case 6:
							if (isLastFrame()) {
								velY = 0;
								velX = 0;
								accelY = 0;
								accelX = 0;
								flags |= 0x40;
							}
							if (!GameEngine.isKeyDown(16388)) {
								setAnim(0);
							}
							return;
						// The player moves 5 px per frame opposite to its facing. On the last
						// frame it hands over to tryGroundAction, or to idleOrCrouch when that
						// fails.
						case 8:
							if (phase == 1 && frameTick == 0) {
								GameEngine.playSound(11);
							}
							accelY = 0;
							velY = 0;
							velX = 0;
							velX = facingLeft ? 1280 : -1280;
							if (isLastFrame()) {
								flags |= 0x40;
								if (!tryGroundAction()) {
									idleOrCrouch();
								}
							}
							Actor.clampToBounds(this);
							break stateDone;
						// States 9 and 10 halve velX each frame, stop at a solid corner ahead, and
						// carry attachedObject along. On the last frame they release it, return to
						// state 1, and drop the player unless it is on a hazard tile or carried.
						case 9:
						case 10:
							velX /= 2;
							velY = 0;
							accelY = 0;
							if (attachedObject != null) {
								attachedObject.facingLeft = facingLeft;
								attachedObject.posX = posX;
								attachedObject.posY = posY;
							}
							if ((facingLeft ? cornerTypeB : cornerTypeA) >= 19) {
								velX = 0;
							}
							if (isLastFrame()) {
								timer = 0;
								releaseChild();
								releaseAttachment();
								setAnim(1);
								updatePhysics(false);
								if (!isOnHazardTile() && carriedObject == null) {
									drop(0);
								}
							}
							// Coming from 0 or 54, physics runs once more with velY 1 before velY
							// is cleared again.
							if (prevState == 0 || prevState == 54) {
								velY = 1;
								updatePhysics(true);
								velY = 0;
							}
							Actor.clampToBounds(this);
							break stateDone;
						// Walking. Moving with headTile 0 against a wall corner (19 to 23) ahead
						// leads to one of the climbs or the hang below.
						case 12:
							fallFlag = false;
							jumpCount++;
							if (velX != 0 && headTile == 0) {
								int wallHeight;
								if (facingLeft) {
									// wallHeight comes from tileX when facing left and from
									// blockWidth when facing right. Values 1 to 3 select climbs
									// 107 to 109, which on their last frame move the player up
									// that many tiles and one tile forward.
									wallHeight = tileX;
								} else {
									wallHeight = blockWidth;
								}
								int wallTile;
								if (facingLeft) {
									wallTile = cornerTypeA;
								} else {
									wallTile = cornerTypeB;
								}
								// A spike ahead moves the player one tile forward at its top edge
								// into state 74, which moves 60 px further and drops. The return
								// skips the tail.
								if (hasSpikeAhead()) {
									accelX = 0;
									velX = 0;
									posY = bounds[1];
									posX += facingLeft ? -30 : 30;
									setAnim(74);
									return;
								}
								if (wallTile >= 19 && wallTile < 24) {
									if (wallHeight == 1) {
										velX = 0;
										velY = 0;
										setAnim(107);
										break stateDone;
									}
									if (wallHeight == 2) {
										velX = 0;
										velY = 0;
										setAnim(108);
										break stateDone;
									}
									if (wallHeight == 3) {
										velX = 0;
										velY = 0;
										setAnim(109);
										break stateDone;
									}
									// Against a taller wall after more than two walking frames, a
									// hang is tried first; failing that, wall climb 33 starts at
									// 24 px per frame upward.
									if (jumpCount > 2 && isWallRunClear()) {
										if (tryLedgeLeft(0)) {
											accelY = 0;
											velY = 0;
											velX = 0;
											break stateDone;
										}
										setAnim(33);
										velX = 0;
										velY = -6144;
										break stateDone;
									}
								}
							}
							Actor.resetTurnState();
							break;
						// Falling states. attackFlag, jumpedThisFrame, moveFlagY and swingFlag let
						// the tail try ledge grabs, wall jumps and hanging this frame, and mode 4
						// also enables mode input.
						case 16:
						case 35:
						case 43:
						case 150:
						case 252:
							Actor.clampToBounds(this);
							attackFlag = true;
							jumpedThisFrame = true;
							moveFlagY = true;
							swingFlag = true;
							if (state == 43 && facingBlocked()) {
								accelX = 0;
								velX = 0;
							}
							if (actionMode == 4) {
								grabPending = true;
							}
							if (state == 43 && isLastFrame()) {
								flags |= 0x40;
							}
							// aboveFootTile == 3 appears to mark a level exit. The exit animation (147)
							// runs once the player is below the ladder's bottom or the hold line,
							// or when neither exists.
							if (aboveFootTile == 3) {
								if (ladderObject != null && ladderObject.kind == 51 && posY > ladderObject.bounds[3]
										|| Actor.holdTimer > 0 && posY > Actor.holdTimer && ladderObject == null
										|| ladderObject == null && Actor.holdTimer == 0) {
									setAnim(147);
									Actor.holdTimer = 0;
								}
								break stateDone;
							}
							// A solid tile (12 or more) at or under the feet, or tile 5 or 4, ends
							// the fall. Tile 4 lands with the flag set, which starts state 102.
							if (footTile >= 12 && aboveFootTile >= 12 && aboveFootTile != 23 || footTile >= 12 || belowFootTile >= 12 || footTile == 5
									|| belowFootTile == 5 || footTile == 4 || belowFootTile == 4) {
								landOn(footTile == 4 || belowFootTile == 4);
								break stateDone;
							}
							accelY = 2304;
							// A pending targetLane takes over while the player is above exitY, or
							// always when exitY is 0. Lane 0 enters state 29, and lane 1 enters
							// 315 on platformTarget's edge on its facing side. Both then descend
							// at a fixed 9 px per frame. When bonusTimer is set, it replaces posX
							// for lane 0.
							if (targetLane != -1 && (exitY != 0 && posY < exitY || exitY == 0)) {
								if (targetLane == 0) {
									snapToBounds(29, 32);
								} else if (targetLane == 1) {
									posX = platformTarget.bounds[0];
									updateBounds();
									setAnim(315);
									if (platformTarget != null) {
										facingLeft = platformTarget.facingLeft;
										if (facingLeft) {
											posX = platformTarget.bounds[2];
										} else {
											posX = platformTarget.bounds[0];
										}
									}
								}
								velX = 0;
								if (bonusTimer != 0 && targetLane == 0) {
									posX = bonusTimer;
								}
								velY = 2304;
								accelY = 0;
							} else if (facingBlocked() && (GameEngine.isKeyDown(2) || GameEngine.isKeyPressed(2) || GameEngine.isKeyDown(8)
									|| GameEngine.isKeyPressed(8) || GameEngine.isKeyDown(16388) || GameEngine.isKeyPressed(16388))) {
								if (attackFlag && wallJumpArmed != 0 && !isWrapping && (!facingLeft ? cornerTypeB == 20 : cornerTypeA == 20)) {
									wallJumpArmed = 0;
									accelY = 0;
									accelX = 0;
									velY = 0;
									velX = 0;
									if (facingLeft) {
										// Facing left, posX sits 1 px right of the tile boundary
										// at bounds[0]. Facing right, it sits 1 px left of the
										// next boundary, so bounds[2] = 100 gives 119.
										posX = bounds[0] / 30 * 30 + 1;
									} else {
										posX = bounds[2] / 30 * 30 + 30 - 1;
									}
									createSprite(8, 5, 17, 201);
									Actor.tempActor.facingLeft = facingLeft;
									Actor.tempActor.fixedX = posX << 8;
									Actor.tempActor.fixedY = posY << 8;
									Actor.tempActor.posX = posX;
									Actor.tempActor.posY = posY;
									Actor.tempActor.accelY = 0;
									Actor.tempActor.accelX = 0;
									Actor.tempActor.velY = 0;
									Actor.tempActor.velX = 0;
									Actor.tempActor.updateBounds();
									Actor.tempActor.flags = 512;
									GameEngine.addActor(Actor.tempActor);
									setAnim(101);
									break stateDone;
								}
								if (velX != 0) {
									velX = velX > 0 ? 768 : -768;
								}
							}
							// Other falling states settle into 35 when their animation ends.
							if (state != 43 && state != 150 && state != 35 && state != 29 && state != 252 && isLastFrame()) {
								setAnim(35);
							}
							break stateDone;
						case 17:
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								setAnim(18);
								velX = facingLeft ? -3072 : 3072;
								velY = -7680;
							}
							break stateDone;
						// Falls through: 22 also does everything 18, 19, 23 and 36 do, and all of
						// those then run the code shared with 20, 24, 25, 157 and 215.
						case 22:
							if (hookTarget != null) {
								GameEngine.player.subState &= ~8;
								GameEngine.player.delay = 100;
								hookTarget = null;
							}
						case 18:
						case 19:
						case 23:
						case 36:
							attackFlag = true;
						case 20:
						case 24:
						case 25:
						case 157:
						case 215:
							jumpedThisFrame = true;
							moveFlagY = true;
							swingFlag = true;
							if (actionMode == 4) {
								grabPending = true;
							}
							accelY = 2304;
							if (state == 22 && isLastFrame()) {
								flags |= 0x40;
							}
							// Launch speeds apply once, on the first tick of phase 1 (never for 19
							// and 23), or for 215 whenever velY is 0. States 20 and 215 leap
							// backward at 12 px per frame, 25 backward at 6, 24 straight up, and
							// the rest forward at 12. State 215 rises at 39 px per frame; the
							// others rise at 30, or 15 on a kind-51 carrier.
							if (phase == 1 && frameTick == 0 && state != 19 && state != 23 || state == 215 && velY == 0) {
								if (state == 20) {
									velX = facingLeft ? 3072 : -3072;
								} else if (state == 25) {
									velX = facingLeft ? 1536 : -1536;
								} else if (state == 36) {
									velX = facingLeft ? -3072 : 3072;
								} else if (state == 24) {
									velX = 0;
								} else if (state == 215) {
									velX = facingLeft ? 3072 : -3072;
								} else {
									velX = facingLeft ? -3072 : 3072;
								}
								if (state == 20) {
									velY = -7680;
								} else if (state == 36) {
									velY = -7680;
								} else if (state == 215) {
									velY = -9984;
								} else if (carriedObject != null && carriedObject.kind == 51) {
									velY = -3840;
								} else {
									velY = -7680;
								}
							}
							if (facingBlocked()) {
								// A wall jump starts from an attack state with wallJumpArmed
								// against a type-20 corner on the facing side, or from 215 against
								// one on the other side; 215 also flips facing.
								if ((attackFlag && wallJumpArmed != 0 && (!facingLeft ? cornerTypeB == 20 : cornerTypeA == 20)
										|| state == 215 && (facingLeft ? cornerTypeB == 20 : cornerTypeA == 20)) && !isWrapping) {
									wallJumpArmed = 0;
									accelY = 0;
									accelX = 0;
									velY = 0;
									velX = 0;
									if (state == 215) {
										facingLeft = !facingLeft;
									}
									if (facingLeft) {
										posX = (bounds[0] + 30) / 30 * 30 + 1;
									} else {
										posX = (bounds[2] - 30) / 30 * 30 + 30 - 1;
									}
									createSprite(8, 5, 17, 201);
									Actor.tempActor.facingLeft = facingLeft;
									Actor.tempActor.fixedX = posX << 8;
									Actor.tempActor.fixedY = posY << 8;
									Actor.tempActor.posX = posX;
									Actor.tempActor.posY = posY;
									Actor.tempActor.accelY = 0;
									Actor.tempActor.accelX = 0;
									Actor.tempActor.velY = 0;
									Actor.tempActor.velX = 0;
									Actor.tempActor.updateBounds();
									Actor.tempActor.flags = 512;
									GameEngine.addActor(Actor.tempActor);
									setAnim(101);
									break stateDone;
								}
								// States 25, 15 and 19 slow to 3 px per frame along the wall.
								if (state == 25 || state == 15 || state == 19) {
									velX = velX > 0 ? 768 : -768;
								}
							}
							cornerSlide();
							// Only a falling player (velY above 0) can land. State 215 instead
							// drops and turns around when nothing is under it.
							if (velY > 0) {
								if (footTile >= 12 && aboveFootTile >= 12 && aboveFootTile != 23 || footTile >= 12 || belowFootTile >= 12 || footTile == 5 || belowFootTile == 5) {
									landOn(false);
								} else if (state == 215) {
									drop(0);
									facingLeft = !facingLeft;
								}
							}
							// Except for 215 and 22, the end of the animation turns the jump into
							// a plain fall.
							if (isLastFrame() && state != 215 && state != 22) {
								drop(0);
								updatePhysics(true);
							}
							// 22 turns into 23 on the frame its upward speed would reach zero, at
							// the top of the jump.
							if (state == 22 && velY < 0 && velY + accelY >= 0) {
								setAnim(23);
							}
							Actor.clampToBounds(this);
							break stateDone;
						// Jump start: 233 launches at once, and 21 waits for its last frame. The
						// jump rises at 30 px per frame (15 on a kind-51 carrier) and moves
						// forward at 12 px per frame (6 on a kind-43 carrier whose isHalfSpeed is
						// true).
						case 21:
						case 233:
							velY = 0;
							velX = 0;
							if (isLastFrame() || state == 233) {
								if (GameEngine.shouldDetach()) {
									releaseAttachment();
								}
								setAnim(22);
								if (carriedObject != null && carriedObject.kind == 51) {
									velY = -3840;
								} else {
									velY = -7680;
								}
								if (carriedObject != null && carriedObject.kind == 43 && carriedObject.isHalfSpeed()) {
									velX = facingLeft ? -1536 : 1536;
								} else {
									velX = facingLeft ? -3072 : 3072;
								}
							}
							Actor.clampToBounds(this);
							break stateDone;
						// Falls as soon as the anchor is gone.
						case 27:
							if (anchor == null) {
								drop(0);
							}
							break stateDone;
						// Hangs in place until key mask 33024 is pressed, then drops. velY is 0 by
						// then.
						case 28:
						case 318:
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							if (GameEngine.isKeyPressed(33024)) {
								drop(velY);
							}
							break stateDone;
						// With exitY set, the hang ends in 28 (or 318 from 315) once the player is
						// below it. Without exitY, the player drops when no lane is pending.
						case 29:
						case 315:
							if (exitY != 0) {
								if (posY > exitY) {
									if (state == 315) {
										setAnim(318);
									} else {
										setAnim(28);
									}
								}
								break stateDone;
							}
							if (targetLane == -1) {
								drop(velY);
							}
							break stateDone;
						// Moving out of state 79. Leaving the ground without a carrier drops the
						// player, and a wall stops the motion. The last frame returns to 79 or 0,
						// probing the floor again to choose 79 when headTile is above 12.
						case 32:
							Actor.clampToBounds(this);
							if (!grounded && carriedObject == null) {
								throwPending = false;
								drop(0);
								break stateDone;
							}
							if (velX != 0) {
								updatePhysics(true);
							}
							if (facingBlocked() && velX != 0) {
								velX = 0;
							}
							if (isLastFrame()) {
								velX = 0;
								setAnim(prevState == 79 ? 79 : 0);
								if (state == 0) {
									computeFloorOffset();
									if (headTile > 12) {
										setAnim(79);
									}
								}
							}
							break stateDone;
						// Wall climb with 768 upward acceleration. A spike ahead sends the player
						// past the wall edge into 74. Releasing the side mask for the facing, or
						// losing upward speed, ends the climb: off tiles 5 and 20 the player
						// slides in 34 at 9 px per frame; otherwise it stops in 43. On the last
						// frame a hang is tried at the current row and then one row up.
						case 33:
							jumpedThisFrame = true;
							accelY = 768;
							if (hasSpikeAhead()) {
								accelY = 0;
								velY = 0;
								accelX = 0;
								velX = 0;
								posY = bounds[1];
								posX = facingLeft ? bounds[0] - 15 : bounds[2] + 15;
								setAnim(74);
								return;
							}
							if ((facingLeft ? !GameEngine.isKeyDown(4112) : !GameEngine.isKeyDown(8256)) || velY >= 0) {
								computeFloorOffset();
								if (footTile != 5 && footTile != 20 && belowFootTile != 5 && belowFootTile != 20) {
									moveFlagY = false;
									velX = 0;
									velY = 2304;
									snapToBounds(34, 36);
									tryWallJump();
									break stateDone;
								}
								velY = 0;
								velX = 0;
								snapToBounds(43, 32);
								break stateDone;
							}
							moveFlagY = true;
							if (isLastFrame()) {
								int row = (bounds[1] + 15) / 30;
								int wallCol;
								int openCol;
								if (facingLeft) {
									int col = (bounds[0] - 7) / 30;
									wallCol = col;
									openCol = col + 1;
								} else {
									int col = (bounds[2] + 7) / 30;
									wallCol = col;
									openCol = col - 1;
								}
								// Attempt 0 checks the row itself and attempt 1 the row above. A
								// match passes the row offset (0 or 1) to tryLedgeLeft.
								int checkRow = row;
								int attempt = 0;
								while (true) {
									int found;
									if (attempt < 2) {
										checkRow -= attempt;
										if (getTileAt(wallCol, checkRow) < 19 || getTileAt(wallCol, checkRow - 1) > 0 || getTileAt(openCol, checkRow) > 0
												|| getTileAt(openCol, checkRow - 1) > 0) {
											attempt++;
											continue;
										}
										found = 1;
									} else {
										found = 0;
									}
									if (found != 0 && tryLedgeLeft(row - checkRow)) {
										accelY = 0;
										velY = 0;
										velX = 0;
									}
									break;
								}
							}
							break stateDone;
						// Wall slide. A wall-jump key pushes off, losing the type-20 corner drops
						// the player, and reaching floor (19 or more, or 5) hands over to
						// tryGroundAction with keys cleared.
						case 34: {
							tryWallJump();
							if ((facingLeft ? cornerTypeA : cornerTypeB) != 20) {
								drop(0);
							}
							if (footTile < 19 && footTile != 5) {
								break stateDone;
							}
							tryGroundAction();
							GameEngine.resetKeys();
							break stateDone;
						}
						// Hanging move. Without a kind-10 anchor in state 32, the player needs
						// headTile 5 and is centred in its tile row; otherwise it falls into 43.
						// Holding the side mask for the facing with a clear edge moves 9 px per
						// frame. Otherwise a key away from the facing turns around, or the end of
						// the animation leads to 38.
						case 37:
							if (anchor == null || anchor.kind != 10 || anchor.state != 32) {
								if (headTile != 5) {
									posY = bounds[3];
									setAnim(43);
									break stateDone;
								}
								posY = bounds[1] / 30 * 30 + 15;
							}
							velX = 0;
							if ((facingLeft ? !GameEngine.isKeyDown(4112) : !GameEngine.isKeyDown(8256)) || !isEdgeClear(facingLeft)) {
								if (facingLeft ? !GameEngine.isKeyPressed(8256) : !GameEngine.isKeyDown(4112)) {
									if (isLastFrame()) {
										setAnim(38);
									}
									break stateDone;
								}
								facingLeft = !facingLeft;
								break stateDone;
							}
							setAnim(37);
							velX = facingLeft ? -2304 : 2304;
							break stateDone;
						// Hanging idle. On a kind-10 anchor in state 32, key 16388, or the facing
						// side's key 2 or 8, moves the player up a tile and lets go into 23, with
						// 24 px per frame sideways when 2 or 8 is held. Without the anchor,
						// headTile 5 is needed, and key mask 16388 climbs when the tile above is
						// clear. Key mask 33024 lets go downward when the tile below is clear.
						case 38:
							velX = 0;
							if (anchor != null && anchor.kind == 10 && anchor.state == 32) {
								if (GameEngine.isKeyDown(16388) || (facingLeft ? GameEngine.isKeyDown(2) : GameEngine.isKeyDown(8))) {
									releaseChild();
									posY -= 30;
									GameEngine.player.setAnim(23);
									GameEngine.player.velY = 3840;
									if (GameEngine.isKeyDown(2) || GameEngine.isKeyDown(8)) {
										if (facingLeft) {
											GameEngine.player.velX = -6144;
										} else {
											GameEngine.player.velX = 6144;
										}
									}
									throwPending = true;
								}
							} else {
								if (headTile != 5) {
									posY = bounds[3];
									setAnim(43);
									break stateDone;
								}
								posY = bounds[1] / 30 * 30 + 15;
								if (GameEngine.isKeyDown(16388)) {
									releaseChild();
									// posY is shifted up a tile so computeFloorOffset probes the
									// row above, then restored. The same shift is used for the row
									// below in the 33024 checks and in cornerSlide.
									posY -= 30;
									computeFloorOffset();
									posY += 30;
									if (headTile == 0) {
										snapToBounds(54, 8);
									}
								}
							}
							if (GameEngine.isKeyDown(33024)) {
								posY += 30;
								computeFloorOffset();
								posY -= 30;
								if (headTile == 0) {
									posY = bounds[3] + 15;
									setAnim(43);
								}
								break stateDone;
							}
							if (facingLeft ? !GameEngine.isKeyDown(4112) : !GameEngine.isKeyDown(8256)) {
								if (facingLeft ? GameEngine.isKeyPressed(8256) : GameEngine.isKeyDown(4112)) {
									facingLeft = !facingLeft;
								}
								break stateDone;
							}
							setAnim(37);
							break stateDone;
						// Stops moving after phase 9 and returns to standing on the last frame;
						// returns before the tail.
						case 49:
							if (phase > 9) {
								velY = 0;
								velX = 0;
							}
							if (isLastFrame()) {
								setAnim(0);
								dropToGround();
							}
							return;
						// Death. On the first tick of phase 1, health is drained fully. velX is
						// quartered each frame. A kind-51 carrier's speed is added to velX, and a
						// kind-43 carrier sets posY before the carrier is cleared. The engine
						// moves to state 12 when the animation ends.
						case 50:
						case 241:
							if (phase == 1 && frameTick == 0) {
								drainHealth(999);
								attachedObject = null;
								GameEngine.playSound(18);
							}
							velX >>= 2;
							velY = 0;
							accelY = 0;
							if (carriedObject != null) {
								if (carriedObject.kind == 51) {
									velX += carriedObject.velX;
								} else if (carriedObject.kind == 43) {
									posY = carriedObject.posY;
								}
								carriedObject = null;
							}
							if (isLastFrame()) {
								GameEngine.changeState(12);
							}
							return;
						case 54:
							if (isLastFrame()) {
								posY -= 30;
								dropToGround();
								setAnim(0);
							}
							break stateDone;
						// 56 holds still. At its end it leads to 65 when any key of mask 127999 is
						// down, and to 59 otherwise.
						case 56:
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								if (GameEngine.isKeyDown(127999)) {
									setAnim(65);
								} else {
									setAnim(59);
								}
							}
							break stateDone;
						// These states need nothing per frame but still run the shared tail.
						case 59:
						case 65:
						case 82:
						case 83:
						case 84:
						case 85:
						case 164:
						case 211:
						case 297:
						case 326:
						case 371:
							break stateDone;
						// A hang reached from 63 stays only while no climb key is held. landedFlag
						// lets the tail drop through on key mask 33024.
						case 60:
							if (prevState != 63 || GameEngine.isKeyDown(16388) || facingLeft && GameEngine.isKeyDown(4114) || !facingLeft && GameEngine.isKeyDown(8264)) {
								setAnim(62);
							}
							landedFlag = true;
							break stateDone;
						case 61:
						case 203:
							velX = 0;
							velY = 0;
							// State 61 lets go when waitTimer runs out; when no support tile (12
							// or more) is 15 px ahead and 15 px below posY and nothing carries the
							// player; or on key mask 33024. It never lets go while a kind-43 actor
							// carries the player. The player moves down by its hitbox height and
							// falls.
							if ((state != 203 && (--waitTimer == 0
									|| getTileAt((posX + (facingLeft ? -15 : 15)) / 30, (posY + 15) / 30) < 12 && carriedObject == null)
									|| GameEngine.isKeyPressed(33024)) && (carriedObject == null || carriedObject != null && carriedObject.kind != 43)) {
								releaseAttachment();
								releaseChild();
								posY += bounds[3] - bounds[1];
								drop(0);
							}
							if (state == 203) {
								if (pickupTarget != null) {
									if (!pickupTarget.tryRelease()) {
										GameEngine.showPrompt(posX, posY - 127, pickupTarget.uid);
										if (GameEngine.isKeyPressed(65568)) {
											releaseChild();
											setAnim(204);
											pickupTarget.posX = facingLeft ? posX + 15 : posX - 15;
											pickupTarget = null;
										}
									} else {
										releaseChild();
									}
								} else {
									releaseChild();
								}
							}
							// Key 16388, or the side key for the facing, climbs up through 62.
							if (!GameEngine.isKeyPressed(16388) && (!facingLeft || !GameEngine.isKeyPressed(4114)) && (facingLeft || !GameEngine.isKeyPressed(8264))) {
								break stateDone;
							}
							releaseAttachment();
							releaseChild();
							setAnim(62);
							break stateDone;
						// Climb end: half a tile forward, then the player settles into 79 or 0 by
						// headTile.
						case 62:
							if (isLastFrame()) {
								posX += facingLeft ? -15 : 15;
								snapToBounds(headTile > 12 ? 79 : 0, 9);
							}
							break stateDone;
						case 63:
							if (isLastFrame()) {
								setAnim(60);
							}
							break stateDone;
						case 67:
						case 68:
						case 69:
						case 112:
						case 113:
						case 114:
						case 115:
							applyClimbSpeed();
							if (velX != 0 && facingBlocked()) {
								velX = 0;
							}
							if (!grounded && carriedObject == null) {
								drop(0);
								return;
							}
							grabPending = false;
							// Key 65568 in 67 or 68, against a kind-11 sprite with params[0] 2
							// whose health is at or below the difficulty's toughHitDamage, queues
							// finisher 183 or 184 at random if nothing is queued yet.
							if (GameEngine.isKeyPressed(65568) && (state == 67 || state == 68) && carriedObject == null && Actor.activeSprite != null
									&& Actor.activeSprite.kind == 11 && Actor.activeSprite.params[0] == 2
									&& Actor.activeSprite.health <= Actor.toughHitDamage[GameEngine.difficulty]) {
								phaseReached = false;
								if (parentId == -1) {
									// Math.abs(nextInt()) % 2 is 0 or 1; Integer.MIN_VALUE also
									// gives 0.
									parentId = Math.abs(MathUtil.random.nextInt()) % 2;
									switch (parentId) {
									case 0:
										parentId = 183;
										break;
									case 1:
										parentId = 184;
										break;
									default:
										break;
									}
								}
							} else {
								queueComboStep();
								if (GameEngine.hud != null) {
									GameEngine.hud.onAttack();
								}
							}
							if (Actor.grabbedUnit != null && !Actor.grabbedUnit.isAnimated) {
								Actor.grabbedUnit = null;
							}
							// Advancing. A queued 112 on a kind-51 carrier waits for the last
							// frame and is then dropped. A finisher only starts while the held
							// sprite lives, and a dead sprite cancels any queue. With nothing
							// queued, the player returns to ground control.
							if (phaseReached || isLastFrame()) {
								if (parentId == 112) {
									if (carriedObject != null) {
										if (carriedObject.kind == 51) {
											if (!isLastFrame()) {
												break stateDone;
											}
											parentId = -1;
										}
									}
								}
								phaseReached = false;
								if (Actor.activeSprite != null && Actor.activeSprite.health > 0 && (parentId == 183 || parentId == 184 || parentId == 205)) {
									GameEngine.startFinisher();
									velX = 0;
									velY = 0;
								} else if (Actor.activeSprite != null && Actor.activeSprite.health <= 0) {
									parentId = -1;
								}
								if (parentId != -1) {
									setAnim(parentId);
									parentId = -1;
								} else {
									tryGroundAction();
									if (Actor.grabbedUnit != null && Actor.grabbedUnit.isAnimated) {
										Actor.grabbedUnit.isAnimated = false;
										Actor.grabbedUnit = null;
									}
								}
							}
							if (phase == 2) {
								GameEngine.playSound(10);
							}
							break stateDone;
						case 74:
							if (isLastFrame()) {
								posX += facingLeft ? -60 : 60;
								drop(0);
							}
							return;
						case 78:
						case 80:
							if (isLastFrame()) {
								if (state == 78) {
									setAnim(79);
								} else {
									setAnim(1);
								}
							}
							break stateDone;
						case 86:
							if (isLastFrame()) {
								setAnim(326);
							}
							break stateDone;
						// Forces mode 1 and holds still; flag 0x40 is set at the end.
						case 89: {
							setMode(1);
							velY = 0;
							velX = 0;
							accelY = 0;
							accelX = 0;
							if (isLastFrame()) {
								flags |= 0x40;
							}
							break stateDone;
						}
						// pendingDirection 1 or 2 launches the player right or left at 24 px per
						// frame, with a small hop into 157. Otherwise the last frame drops the
						// player unless a tile of 20 or more is under the feet.
						case 90:
							attachment = null;
							velY = 0;
							releaseChild();
							GameEngine.resetKeys();
							fallFlag = true;
							if (pendingDirection != 0) {
								if (pendingDirection == 1) {
									velX = 6144;
									facingLeft = false;
								} else if (pendingDirection == 2) {
									velX = -6144;
									facingLeft = true;
								}
								velY = -1152;
								setAnim(157);
								pendingDirection = 0;
								break stateDone;
							}
							if (isLastFrame()) {
								if (footTile < 20 && belowFootTile < 20) {
									drop(0);
								} else {
									setAnim(0);
									dropToGround();
								}
							}
							break stateDone;
						case 91:
							velY = 0;
							velX = 0;
							accelY = 0;
							accelX = 0;
							if (isLastFrame()) {
								setAnim(0);
							}
							return;
						// Push-off end: facing flips and the player leaves at 12 px per frame.
						// With headTile 20 it just drops; otherwise it rises at 30 px per frame in
						// 36.
						case 92:
						case 101:
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								facingLeft = !facingLeft;
								velX = facingLeft ? -3072 : 3072;
								velY = headTile == 20 ? 0 : -7680;
								if (velY == 0) {
									drop(0);
								} else {
									snapToBounds(36, 36);
								}
							}
							break stateDone;
						// Waiting on tile 4, with waitTimer set to 18 by landOn or state 332. A
						// side key moves along in 332, and key 16388, 2 or 8 starts 17. Running
						// out of time or leaving tile 4 drops the player and moves it 31 px down.
						case 102:
							if (grounded) {
								tryGroundAction();
								break stateDone;
							}
							if (waitTimer-- > 0 && footTile == 4) {
								if (GameEngine.isKeyDown(4112)) {
									facingLeft = true;
									setAnim(332);
									break stateDone;
								}
								if (GameEngine.isKeyDown(8256)) {
									facingLeft = false;
									setAnim(332);
									break stateDone;
								}
								if (!GameEngine.isKeyPressed(16388) && (!facingLeft || !GameEngine.isKeyPressed(2)) && (facingLeft || !GameEngine.isKeyPressed(8))) {
									break stateDone;
								}
								setAnim(17);
								break stateDone;
							}
							drop(0);
							posY += 31;
							break stateDone;
						case 107:
						case 108:
						case 109:
							if (isLastFrame()) {
								computeFloorOffset();
								posY -= (state - 107 + 1) * 30;
								posX += !facingLeft ? 30 : -30;
								snapToBounds(0, 9);
							}
							break stateDone;
						case 110:
							if (isLastFrame()) {
								flags |= 0x40;
							}
							break stateDone;
						case 122:
							if (isLastFrame()) {
								snapToBounds(53, 1032);
							}
							break stateDone;
						// Walks at 12 px per frame until the animation ends or the corner ahead
						// stops being type 3. The player then moves down a tile into exit state
						// 147 with turnLock set.
						case 146:
							velX = facingLeft ? -3072 : 3072;
							if (!isLastFrame() && (!facingLeft || cornerTypeA == 3) && (facingLeft || cornerTypeB == 3)) {
								break stateDone;
							}
							posY += 30;
							setAnim(147);
							turnLock = true;
							break stateDone;
						// Exit. On the last frame the checkpoint to resume from is stored (-1 when
						// none), the level ends, and nextState comes from the level's lookup value
						// 34.
						case 147:
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								if (state == 145) {
									posY += 30;
								}
								turnLock = true;
								if (GameEngine.isCheckpointSet()) {
									GameEngine.resumeCheckpoint = GameEngine.lastCheckpoint;
								} else {
									GameEngine.resumeCheckpoint = -1;
								}
								GameEngine.playSound(18);
								GameEngine.endLevel(true);
								GameEngine.nextState = GameEngine.lookupValue(GameEngine.levelIndex, 34);
								return;
							}
							break stateDone;
						// 148 rises at 30 px per frame and leads to 149. 149 drifts sideways
						// (pendingSpeed, or 6 px per frame) under 2304 acceleration and ends in
						// 150.
						case 148:
							velY = -7680;
							if (isLastFrame()) {
								setAnim(149);
							}
							break stateDone;
						case 149:
							if (pendingSpeed != 0) {
								velX = pendingSpeed;
							} else {
								velX = facingLeft ? -1536 : 1536;
							}
							accelY = 2304;
							if (isLastFrame()) {
								pendingSpeed = 0;
								velX = 0;
								setAnim(150);
							}
							break stateDone;
						case 152:
							velX = facingLeft ? -1536 : 1536;
							if (isLastFrame()) {
								setAnim(0);
							}
							return;
						// Holds still, then applies pendingSpeed and pendingVelY and enters 157;
						// returns before the tail.
						case 156:
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								velX = pendingSpeed;
								velY = pendingVelY;
								setAnim(157);
							}
							return;
						case 165:
							accelY = 2304;
							if (isLastFrame()) {
								drop(0);
							}
							break stateDone;
						// Finisher 183 puts the held sprite, if within 30 px vertically, into
						// state 106 one tile in front and notifies the engine. 184 does the same
						// with state 107 at 35 px. Both fall through to the shared end: when the
						// animation finishes or no sprite is held, the grab ends and the sprite is
						// killed.
						case 183:
							if (Actor.activeSprite != null && Actor.activeSprite.state != 106 && Math.abs(Actor.activeSprite.posY - posY) < 30) {
								Actor.activeSprite.setAnim(106);
								GameEngine.notifyEvent(0, uid);
								Actor.activeSprite.resetPhysics();
								if (facingLeft) {
									Actor.activeSprite.posX = posX - 30;
								} else {
									Actor.activeSprite.posX = posX + 30;
								}
								Actor.activeSprite.posY = posY;
							}
						case 184:
						case 205:
							if (state == 184) {
								if (Actor.activeSprite != null && Actor.activeSprite.state != 107 && Math.abs(Actor.activeSprite.posY - posY) < 30) {
									Actor.activeSprite.setAnim(107);
									GameEngine.notifyEvent(0, uid);
									Actor.activeSprite.resetPhysics();
									if (facingLeft) {
										Actor.activeSprite.posX = posX - 35;
									} else {
										Actor.activeSprite.posX = posX + 35;
									}
									Actor.activeSprite.posY = posY;
								}
							} else if (state == 205) {
							}
							velX = 0;
							velY = 0;
							if (!isLastFrame() && Actor.activeSprite != null) {
								break stateDone;
							}
							GameEngine.endGrab();
							Actor.resetTurnState();
							setAnim(0);
							if (Actor.activeSprite != null) {
								Actor.activeSprite.health = 0;
								Actor.onSpawn(Actor.activeSprite);
								Actor.activeSprite = null;
							}
							break stateDone;
						// Walk out of state 79 with bonusFlag. A side key moves at 15 px per
						// frame, or turns first. Releasing all of mask 12368 returns to 79.
						case 199:
							if (!grounded && carriedObject == null) {
								throwPending = false;
								drop(0);
								break stateDone;
							}
							if (facingBlocked() && velX != 0) {
								velX = 0;
								snapToBounds(state, 4);
							}
							if (GameEngine.isKeyDown(4112)) {
								if (facingLeft) {
									velX = -3840;
								} else {
									facingLeft = true;
								}
								Actor.clampToBounds(this);
								break stateDone;
							}
							if (GameEngine.isKeyDown(8256)) {
								if (!facingLeft) {
									velX = 3840;
								} else {
									facingLeft = false;
								}
								Actor.clampToBounds(this);
								break stateDone;
							}
							if (!GameEngine.isKeyDown(12368)) {
								velX = 0;
								setAnim(79);
							}
							break stateDone;
						case 204:
							if (isLastFrame()) {
								setAnim(203);
							}
							return;
						// Riding a carrier. A kind-66 carrier in state 11 or 12 gives the player
						// its posY; other carriers put the player 1 px below their top edge. At
						// the end the player is centred on the carrier, and a kind-66 carrier in
						// state 12 leads to 228 when params[0] is above 0, else to 358. With no
						// carrier the player drops.
						case 209:
							if (carriedObject != null) {
								if (carriedObject.kind == 66 && (carriedObject.state == 11 || carriedObject.state == 12)) {
									posY = carriedObject.posY;
								} else {
									posY = carriedObject.bounds[1] + 1;
								}
								if (phase == sprite.getFrameCount(state) - 1 && carriedObject.kind == 60) {
									posX = carriedObject.posX;
									setAnim(0);
								}
								if (isLastFrame()) {
									if (carriedObject.kind == 66 && (carriedObject.state == 11 || carriedObject.state == 12)) {
										posX = carriedObject.posX;
									} else {
										posX = carriedObject.bounds[0] + carriedObject.bounds[2] >> 1;
									}
									if (carriedObject != null && carriedObject.kind == 66 && carriedObject.state == 12) {
										if (carriedObject.params[0] > 0) {
											GameEngine.player.setAnim(228);
											return;
										}
										GameEngine.player.setAnim(358);
										return;
									}
									setAnim(0);
								}
								return;
							}
							drop(0);
							return;
						// Rises at 4.5 px per frame, then enters 215.
						case 214:
							velY = -1152;
							if (isLastFrame()) {
								velY = 0;
								setAnim(215);
							}
							return;
						// Dash at 30 px per frame during phases 2 and 3, dropping on any corner
						// ahead. The end halves the speed and enters 217.
						case 216:
							if (phase >= 2 && phase <= 3) {
								velX = facingLeft ? -7680 : 7680;
							} else {
								velX = 0;
							}
							if (facingLeft && cornerTypeA != 0 || !facingLeft && cornerTypeB != 0) {
								drop(0);
							}
							if (isLastFrame()) {
								velX >>= 1;
								setAnim(217);
								flags |= 0x40;
							}
							return;
						// Landing from the dash. Tile 2 or water without a carrier kills the
						// player, as in the handleInput tail.
						case 217:
							if (phase == 0) {
								accelY = 2304;
							}
							if (footTile != 2 && headTile != 2 && !onWaterTile() || carriedObject != null) {
								if (grounded || footTile == 5) {
									landedHard = true;
									updatePhysics(true);
									flags &= ~0x40;
									velY = 0;
									velX = 0;
									accelY = 0;
									accelX = 0;
								}
								if (isLastFrame()) {
									setAnim(0);
								}
								return;
							}
							velY = 0;
							accelY = 0;
							setHealth(0);
							setAnim(50);
							return;
						case 225:
							if (state == 219 && phase == 1 && frameTick == 0) {
								return;
							}
							return;
						// Holding on a carrier. Key 16388, 2 or 8 with no anchor, or while facing
						// away from it, leaves in 235; side keys only turn. 228 ends in fall state
						// 252 and returns before the tail, while 358 runs the tail.
						case 228:
						case 358:
							accelY = 0;
							velY = 0;
							accelX = 0;
							velX = 0;
							if (!GameEngine.isKeyDown(16388) && (!GameEngine.player.facingLeft || !GameEngine.isKeyDown(2)) && (GameEngine.player.facingLeft || !GameEngine.isKeyDown(8))) {
								if (GameEngine.isKeyPressed(4112)) {
									facingLeft = true;
								} else if (GameEngine.isKeyPressed(8256)) {
									facingLeft = false;
								}
							} else if (GameEngine.player.anchor == null || GameEngine.player.facingLeft != GameEngine.player.anchor.posX < GameEngine.player.posX) {
								GameEngine.player.setAnim(235);
								GameEngine.player.anchor = null;
								releaseChild();
							}
							if (isLastFrame() && state == 228) {
								drop(0);
								setAnim(252);
							}
							if (state == 228) {
								return;
							}
							break stateDone;
						// At phase 1, a kind-51 or kind-66 anchor gets a velocity that reaches it
						// in 10 or 8 frames (5 for kind 51 within 90 px on either axis). Example:
						// an anchor 120 px right with 8 frames gives (120 << 8) / 8 = 3840, which
						// is 15 px per frame. Otherwise the player leaps 28.5 px per frame forward
						// and 39 px per frame up.
						case 235:
						case 238:
							if (phase == 1) {
								if (GameEngine.player.anchor != null && (GameEngine.player.anchor.kind == 66 || GameEngine.player.anchor.kind == 51)) {
									int steps;
									if (GameEngine.player.anchor.kind == 51) {
										steps = 10;
									} else {
										steps = 8;
									}
									if ((Math.abs(GameEngine.player.anchor.posX - posX) < 90 || Math.abs(GameEngine.player.anchor.posY - posY) < 90)
											&& GameEngine.player.anchor.kind == 51) {
										steps >>= 1;
									}
									velX = 0;
									velY = 0;
									velX = (anchor.posX - posX << 8) / steps;
									velY = (anchor.posY - posY << 8) / steps;
								} else if (GameEngine.player.anchor == null
										|| GameEngine.player.anchor != null && GameEngine.player.anchor.kind != 66 && GameEngine.player.anchor.kind != 51) {
									velX = facingLeft ? -7296 : 7296;
									velY = -9984;
								}
							}
							if (GameEngine.player.anchor != null && (GameEngine.player.anchor.kind == 66 || GameEngine.player.anchor.kind == 51)) {
								if (isLastFrame()) {
									setAnim(state == 235 ? 236 : 239);
								}
								return;
							}
							cornerSlide();
							if (facingBlocked()) {
								accelX = 0;
								velX = 0;
								drop(0);
							}
							if (isLastFrame()) {
								drop(0);
							}
							return;
						// On a kind-51 anchor in state 8, the player lets go once at or above its
						// posY. Otherwise it falls gently with accelY 512.
						case 236:
						case 239:
							if (GameEngine.player.anchor != null && GameEngine.player.anchor.kind == 51 && GameEngine.player.anchor.state == 8) {
								if (posY <= GameEngine.player.anchor.posY) {
									carriedObject = null;
									drop(0);
								}
								return;
							}
							accelY = 512;
							return;
						// Arrival on the carrier. Kind 66 in state 12 leads to 228 or 358, as in
						// 209. On kind 51, the player moves a tile inward if its hitbox overhangs
						// the carrier's near edge. Other carriers set posX to their own.
						case 237:
						case 240:
							if (isLastFrame()) {
								if (carriedObject != null && carriedObject.kind == 66 && carriedObject.state == 12) {
									if (carriedObject.params[0] > 0) {
										GameEngine.player.setAnim(228);
									} else {
										GameEngine.player.setAnim(358);
									}
								} else {
									if (carriedObject != null && carriedObject.kind == 51) {
										if (!facingLeft) {
											if (bounds[0] < carriedObject.bounds[0]) {
												posX += 30;
											}
										} else if (bounds[2] > carriedObject.bounds[2]) {
											posX -= 30;
										}
									}
									setAnim(0);
								}
								velX = 0;
								velY = 0;
								if (carriedObject != null && carriedObject.kind != 51) {
									posX = carriedObject.posX;
									return;
								}
							}
							return;
						// Rope release arc. 242 rises under 2304 and becomes 243 at the top. 243
						// drops at its end, and a wall stops horizontal motion.
						case 242:
						case 243:
							accelY = 2304;
							if (state == 242 && velY >= 0) {
								setAnim(243);
							}
							if (state == 243 && isLastFrame()) {
								drop(0);
							}
							cornerSlide();
							if (facingBlocked()) {
								updatePhysics(true);
								accelX = 0;
								velX = 0;
							}
							return;
						case 244:
						case 250:
						case 294:
						case 310:
						case 313:
							return;
						// On the last frame the player takes the final frame's offsets, plus 15 px
						// down, before falling.
						case 257:
							if (isLastFrame()) {
								posY += sprite.frameOffsetY(state, phase) + 15;
								posX += facingLeft ? -sprite.frameOffsetX(state, phase) : sprite.frameOffsetX(state, phase);
								drop(0);
							}
							return;
						// Hanging idle. Key 16388 jumps straight up (259). Key 2, 8 or a side mask
						// jumps sideways (261), facing that way. Key mask 33024 drops the player
						// 15 px lower.
						case 258:
							if (GameEngine.isKeyPressed(16388)) {
								setAnim(259);
								return;
							}
							if (!GameEngine.isKeyPressed(2) && !GameEngine.isKeyPressed(8) && !GameEngine.isKeyPressed(4112) && !GameEngine.isKeyPressed(8256)) {
								if (GameEngine.isKeyPressed(33024)) {
									drop(0);
									posY += 15;
								}
								return;
							}
							if (!GameEngine.isKeyPressed(2) && !GameEngine.isKeyPressed(4112)) {
								if (GameEngine.isKeyPressed(8) || GameEngine.isKeyPressed(8256)) {
									facingLeft = false;
								}
							} else {
								facingLeft = true;
							}
							setAnim(261);
							return;
						// Both jump at 45 px per frame up, and 261 adds 18 px per frame sideways.
						case 259:
						case 261:
							if (isLastFrame()) {
								if (state == 259) {
									velX = 0;
									velY = -11520;
									setAnim(263);
									return;
								}
								if (state == 261) {
									velX = facingLeft ? -4608 : 4608;
									velY = -11520;
									setAnim(264);
									return;
								}
							}
							return;
						case 260:
						case 262:
							if (GameEngine.isKeyPressed(16388)) {
								setAnim(259);
							} else if (GameEngine.isKeyPressed(2) || GameEngine.isKeyPressed(8) || GameEngine.isKeyPressed(4112) || GameEngine.isKeyPressed(8256)) {
								if (!GameEngine.isKeyPressed(2) && !GameEngine.isKeyPressed(4112)) {
									if (GameEngine.isKeyPressed(8) || GameEngine.isKeyPressed(8256)) {
										facingLeft = false;
									}
								} else {
									facingLeft = true;
								}
								setAnim(261);
							}
							if (isLastFrame()) {
								setAnim(258);
							}
							return;
						// Rises under 3840 until the top, then enters 265 or 266. A wall drops the
						// player.
						case 263:
						case 264:
							swingFlag = true;
							accelY = 3840;
							if (velY >= 0) {
								if (state == 264) {
									setAnim(266);
								} else if (state == 263) {
									setAnim(265);
								}
							}
							cornerSlide();
							if (facingBlocked()) {
								accelX = 0;
								velX = 0;
								drop(0);
							}
							break stateDone;
						case 265:
						case 266:
							if (isLastFrame()) {
								drop(0);
							}
							cornerSlide();
							if (facingBlocked()) {
								accelX = 0;
								velX = 0;
								drop(0);
							}
							break stateDone;
						// Walks to the owner's centre at 4 px per frame while cooldown is held at
						// 100. Within 4 px it snaps there and enters 291 for a kind-10 owner, or
						// 268 with the owner set to state 1. Without a kind-27 or kind-10 owner or
						// a pending target, it returns to 0.
						case 267:
							cooldown = 100;
							if (owner != null && (owner.kind == 27 || owner.kind == 10) || Actor.hasPendingTarget()) {
								if (!GameEngine.player.grounded) {
									GameEngine.player.dropToGround();
								}
								int centerX;
								if (owner.kind == 10) {
									centerX = owner.bounds[0] + owner.bounds[2] >> 1;
								} else {
									centerX = owner.hitBox[0] + owner.hitBox[2] >> 1;
								}
								int offset = centerX - posX;
								if (Math.abs(offset) <= 4) {
									posX = centerX;
									facingLeft = false;
									if (owner.kind == 10) {
										setAnim(291);
										return;
									}
									setAnim(268);
									owner.setAnim(1);
									return;
								}
								if (offset < 0) {
									facingLeft = true;
									velX = -1024;
									return;
								}
								facingLeft = false;
								velX = 1024;
								return;
							}
							cooldown = 0;
							setAnim(0);
							return;
						// Grapple hold. It waits near the end of the animation, then keeps a
						// marker child 172 px above the player: 102, or 8 when grabTarget is
						// within 90 px horizontally. On first reaching this point it sets the
						// owner to state 2 with delay -2. Back cancels, and key 65568 with a near
						// target hands the owner the player's spot and starts 270.
						case 268: {
							velX = 0;
							velY = 0;
							if (!isLastFrame() && phase < sprite.getFrameCount(state) - 2 || owner == null || owner.kind != 27) {
								return;
							}
							if ((attachment == null || GameEngine.player.attachment.state != 102) && owner.state != 1) {
								releaseChild();
								ensureChild(102, posX, posY - 172);
							}
							if (attachment != null) {
								attachment.posX = posX;
								attachment.posY = posY - 172;
							}
							if (owner.state != 2 && delay != -2) {
								owner.setAnim(2);
								delay = -2;
								return;
							}
							phase = sprite.getFrameCount(state) - 1;
							frameTick = 0;
							int nearTarget;
							if (grabTarget != null) {
								if (Math.abs(grabTarget.posX - posX) < 90) {
									nearTarget = 1;
								} else {
									nearTarget = 0;
								}
								if (nearTarget != 0) {
									if (attachment == null || GameEngine.player.attachment.state != 8) {
										releaseChild();
										ensureChild(8, posX, posY - 172);
									}
								} else if (attachment != null && GameEngine.player.attachment.state == 8) {
									releaseChild();
								}
							} else {
								if (attachment != null && GameEngine.player.attachment.state == 8) {
									releaseChild();
								}
								nearTarget = 0;
							}
							if (GameEngine.isBackPressed() && (nearTarget == 0 || grabTarget == null)) {
								owner.setAnim(1);
								GameEngine.resetKeys();
								releaseChild();
								return;
							}
							if (nearTarget != 0 && GameEngine.isKeyPressed(65568) && grabTarget != null) {
								releaseChild();
								owner.posX = posX;
								owner.posY = posY;
								owner.setAnim(3);
								setAnim(270);
								GameEngine.playSound(13);
							}
							return;
						}
						case 269:
							cooldown = 0;
							if (isLastFrame() && owner != null && owner.kind == 27) {
								setAnim(0);
								dropToGround();
								owner.setAnim(2);
								owner = null;
							}
							break stateDone;
						// The target is held in 133. At the end the player enters 271 with timer
						// 10, and the target enters 145.
						case 270:
							cooldown = 0;
							if (grabTarget == null) {
								setAnim(0);
								break stateDone;
							}
							if (grabTarget.state != 133) {
								grabTarget.setAnim(133);
							}
							if (isLastFrame()) {
								setAnim(271);
								grabTarget.setAnim(145);
								timer = 10;
							}
							return;
						// Each press of 65568 adds 2 to timer, and every other engine frame
						// removes 1. From 10, about five quick presses reach 20 and kill the
						// target for a bonus. With no presses, timer drops below 0 after about 22
						// frames and the target goes free in state 5.
						case 271:
							cooldown = 0;
							if (grabTarget == null) {
								setAnim(0);
								break stateDone;
							}
							if (grabTarget.state != 134) {
								grabTarget.setAnim(134);
							}
							if (attachment == null || GameEngine.player.attachment.state != 8) {
								releaseChild();
								ensureChild(8, posX, posY - 172);
							}
							attachment.posX = posX;
							attachment.posY = posY - 172;
							if (Actor.cachedCellX == -1) {
							}
							if (GameEngine.isKeyPressed(65568)) {
								timer += 2;
							} else if (GameEngine.frameTick % 2 == 0) {
								timer--;
							}
							if (timer < 0) {
								timer = 0;
								releaseChild();
								setAnim(0);
								grabTarget.setAnim(5);
								grabTarget.subState = 1;
								grabTarget.resumeAi();
								return;
							}
							if (timer >= 20) {
								timer = 0;
								releaseChild();
								flags &= ~0x40;
								setAnim(0);
								grabTarget.health = 0;
								grabTarget.setAnim(135);
								GameEngine.notifyEvent(0, uid);
								GameEngine.addBonus(3);
							}
							return;
						// Rope launch. A variant-4 anchor hands over to updateRopeSwing once
						// stepCount is spent, since its launch leaves the player in these states.
						case 272:
						case 273:
						case 274:
						case 275:
						case 292:
							if (Actor.ropeAnchor != null && Actor.ropeAnchor.params[0] == 4 && stepCount <= 0) {
								updateRopeSwing();
								return;
							}
							updateRopeLaunch();
							return;
						case 277:
						case 293:
							updateRopeSwing();
							return;
						case 280:
							if (isLastFrame()) {
								setAnim(38);
							}
							return;
						case 282:
							if (isLastFrame()) {
								setAnim(38);
							}
							return;
						case 283:
							if (isLastFrame()) {
								setAnim(0);
							}
							return;
						case 284:
							if (isLastFrame()) {
								flags |= 0x40;
							}
							break stateDone;
						// Alternating attacks. Key 65568 queues the other of 286 and 287, which
						// plays when the current one ends; otherwise state 0 follows.
						case 286:
						case 287:
							if (!grounded && carriedObject == null) {
								drop(0);
								return;
							}
							if (GameEngine.isKeyPressed(65568)) {
								parentId = -1;
								if (state == 286) {
									parentId = 287;
								} else if (state == 287) {
									parentId = 286;
								}
							}
							if (isLastFrame()) {
								if (parentId != -1) {
									setAnim(parentId);
								} else {
									setAnim(0);
								}
								parentId = -1;
							}
							return;
						// Like 268 for a kind-10 owner, without the owner handshake. Back or a
						// grab clears owner, and back leads to 285.
						case 291: {
							velX = 0;
							velY = 0;
							if (!isLastFrame() && phase < sprite.getFrameCount(state) - 2 || owner == null || owner.kind != 10) {
								break stateDone;
							}
							phase = sprite.getFrameCount(state) - 1;
							frameTick = 0;
							if (attachment == null || GameEngine.player.attachment.state != 102) {
								releaseChild();
								ensureChild(102, posX, posY - 172);
							}
							attachment.posX = posX;
							attachment.posY = posY - 172;
							int nearTarget;
							if (grabTarget != null) {
								if (Math.abs(grabTarget.posX - posX) < 90) {
									nearTarget = 1;
								} else {
									nearTarget = 0;
								}
								if (nearTarget != 0) {
									if (attachment == null || GameEngine.player.attachment.state != 8) {
										releaseChild();
										ensureChild(8, posX, posY - 172);
									}
								} else if (attachment != null && GameEngine.player.attachment.state == 8) {
									releaseChild();
								}
							} else {
								if (attachment != null && GameEngine.player.attachment.state == 8) {
									releaseChild();
								}
								nearTarget = 0;
							}
							if (GameEngine.isBackPressed() && (nearTarget == 0 || grabTarget == null)) {
								setAnim(285);
								owner = null;
								GameEngine.resetKeys();
								releaseChild();
								break stateDone;
							}
							if (nearTarget != 0 && GameEngine.isKeyPressed(65568) && grabTarget != null) {
								releaseChild();
								owner = null;
								setAnim(270);
								GameEngine.playSound(13);
							}
							break stateDone;
						}
						// Hook aim. It switches to mode 8 when that bit is unlocked, steps the aim
						// animation, and throws on key 65568. A wall ahead drops the player and
						// hands it to GameEngine.respawnActor with needsRedraw cleared.
						case 295:
							if ((abilityMask & 8) != 0) {
								setMode(8);
							}
							GameEngine.playSound(19);
							if (actionMode == 8) {
								updateHookTimer();
								if (GameEngine.isKeyPressed(65568) && grabTarget != null) {
									throwHook();
								}
							}
							if (facingBlocked()) {
								carriedObject = null;
								drop(0);
								needsRedraw = false;
								GameEngine.respawnActor = this;
							}
							return;
						case 298:
							if (isLastFrame()) {
								flags |= 0x40;
							}
							if (Actor.ropeAnchor != null && Actor.ropeAnchor.state != 168) {
								updateRopeLaunch();
							}
							break stateDone;
						case 299:
						case 300:
						case 301:
						case 302:
							if (isLastFrame()) {
								setAnim(303);
							}
							return;
						// Key mask 62430 cancels the aim. At the end, the aim animation steps and
						// key 65568 makes the angled throw.
						case 303:
							if (GameEngine.isKeyDown(62430)) {
								setAnim(0);
								break stateDone;
							}
							if (isLastFrame()) {
								flags |= 0x40;
								updateHookTimer();
								if (GameEngine.isKeyPressed(65568)) {
									throwHookAngled();
									return;
								}
							}
							return;
						// Throw recovery: the aim animation restarts and hook aim 295 resumes.
						case 304:
						case 305:
						case 306:
							if (isLastFrame()) {
								aimFrame = 0;
								aimTick = 0;
								setAnim(295);
							}
							return;
						// Physics runs again here. At the end motion stops and ground control
						// resumes.
						case 311:
						case 312:
							updatePhysics(true);
							if (isLastFrame()) {
								velY = 0;
								velX = 0;
								tryGroundAction();
							}
							return;
						// Gliding. Fall speed is capped at 2 px per frame under accelY 128,
						// forward speed is 10 px per frame, and key 16388 lifts at 8 px per frame.
						// On a wall or solid floor an effect actor is spawned once; when its
						// animation ends, it is removed and the player enters 50.
						case 317: {
							accelY = 128;
							if (velY >= 512) {
								velY = 512;
							}
							if (facingLeft) {
								velX = -2560;
							} else {
								velX = 2560;
							}
							if (GameEngine.isKeyPressed(16388)) {
								velY = -2048;
							}
							if (facingBlocked() || footTile >= 12 || footTile == 5) {
								velX = 0;
								if (GameEngine.anims[41] != null && ropeTarget == null) {
									ropeTarget = spawnActor(8, 41, 4, facingLeft, facingLeft ? bounds[0] : bounds[2], posY, 300);
								}
								if (ropeTarget != null && ropeTarget.isLastFrame()) {
									GameEngine.removeActor(ropeTarget);
									ropeTarget = null;
									accelY = 0;
									velY = 0;
									setAnim(50);
								}
							}
							if (forceReturn) {
								ensureChild(1, posX, posY - 90);
								return;
							}
							releaseChild();
							return;
						}
						// Moving along tile 4 at 10 px per frame, stopped by solid corners (12 or
						// more). Landing hands over to tryGroundAction, leaving tile 4 drops the
						// player, and key 16388, 2 or 8 starts 17. At the end the player waits in
						// 102 with waitTimer 18.
						case 332:
							velX = facingLeft ? -2560 : 2560;
							if (cornerTypeA >= 12 && velX < 0) {
								velX = 0;
							}
							if (cornerTypeB >= 12 && velX > 0) {
								velX = 0;
							}
							if (grounded) {
								tryGroundAction();
								break stateDone;
							}
							if (footTile != 4) {
								drop(0);
								break stateDone;
							}
							if (!GameEngine.isKeyPressed(16388) && (!facingLeft || !GameEngine.isKeyPressed(2)) && (facingLeft || !GameEngine.isKeyPressed(8))) {
								if (GameEngine.isKeyDown(4112)) {
									facingLeft = true;
									setAnim(332);
								} else if (GameEngine.isKeyDown(8256)) {
									facingLeft = false;
									setAnim(332);
								}
								if (isLastFrame()) {
									accelY = 0;
									accelX = 0;
									velY = 0;
									velX = 0;
									waitTimer = 18;
									setAnim(102);
								}
								break stateDone;
							}
							setAnim(17);
							break stateDone;
						// Moves at 19.5 px per frame facing right and 7.5 px per frame facing
						// left, then ends in 364 with the angled throw.
						case 357:
							velX = 4992;
							if (facingLeft) {
								velX = -1920;
							}
							if (isLastFrame()) {
								velX = 0;
								aimFrame = 4;
								setAnim(364);
								throwHookAngled();
							}
							return;
						// Shows a prompt child 127 px above the player and 60 px to the facing
						// side (106 or 9). Pressing the side mask for the facing starts 357.
						case 360: {
							int bubbleId;
							int offsetX;
							if (facingLeft) {
								bubbleId = 106;
								offsetX = -60;
							} else {
								bubbleId = 9;
								offsetX = 60;
							}
							ensureChild(bubbleId, offsetX + posX, posY - 127);
							if (!facingLeft && GameEngine.isKeyPressed(8256) || facingLeft && GameEngine.isKeyPressed(4112)) {
								releaseChild();
								setAnim(357);
							}
							if (isLastFrame()) {
								releaseChild();
								setAnim(0);
							}
							return;
						}
						case 370:
							if (isLastFrame()) {
								setAnim(371);
							}
							break stateDone;
						// 374 holds still and leads to 376 while health remains; otherwise the
						// engine moves to state 12. 375 drifts 5 px per frame opposite to its
						// facing into 376, which leads to 377, and 377 drops at its end.
						case 374:
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								if (playerStats[1] > 0) {
									velY = 0;
									velX = 0;
									setAnim(376);
								} else {
									GameEngine.changeState(12);
								}
							}
							break stateDone;
						case 375:
							velX = 1280;
							if (!facingLeft) {
								velX = -1280;
							}
							if (isLastFrame()) {
								setAnim(376);
							}
							Actor.clampToBounds(this);
							break stateDone;
						case 376:
							velY = 0;
							velX = 0;
							if (isLastFrame()) {
								setAnim(377);
							}
							Actor.clampToBounds(this);
							break stateDone;
						case 377:
							if (isLastFrame()) {
								drop(0);
							}
							Actor.clampToBounds(this);
							break stateDone;
						default:
							// turnLock is tested twice because tryGroundAction may change it in
							// between.
							if (isLastFrame() && !turnLock && !tryGroundAction() && !turnLock) {
								drop(0);
							}
							break stateDone;
						}
						// Runs for every state that used plain break: standing, walking and
						// similar. It crouches on a steep slope, drops through a platform, or
						// hands over to tryGroundAction. If tryGroundAction does nothing, the player falls.
						if (headTile > 12 && footTile > 12) {
							setAnim(79);
						} else {
							// Key mask 33024 in 79 probes the row below. When the feet are over
							// tile 20 or 5, with nothing under the foot probe and no solid tile
							// two columns ahead one row below the feet, the player drops through
							// via 257.
							if (state == 79) {
								velX = 0;
								velY = 0;
								if (GameEngine.isKeyDown(33024) || GameEngine.isKeyPressed(33024)) {
									posY += 30;
									computeFloorOffset();
									posY -= 30;
									int col = facingLeft ? bounds[0] / 30 - 2 : bounds[2] / 30 + 2;
									int row = bounds[3] / 30 + 1;
									if ((aboveFootTile == 20 || aboveFootTile == 5) && footTile == 0 && getTileAt(col, row) < 12) {
										snapToBounds(257, 8);
									}
								}
							}
							if (state == 11) {
								// State 11 keeps two thirds of velX each frame: 3840, then 2560,
								// then 1706.
								velX = velX * 2 / 3;
							}
							if (GameEngine.isKeyDown(33024) && tryTurnAround()) {
								attachedObject = null;
							} else {
								// Against a wall, one physics pass with velX 1 runs before velX is
								// cleared.
								if (facingBlocked()) {
									velX = 1;
									updatePhysics(true);
									velX = 0;
								}
								if (!tryGroundAction()) {
									attachedObject = null;
									throwPending = false;
									drop(0);
								}
							}
						}
					}
					// An attachedObject in state 14 is let go, except in state 9.
					if (state != 9 && attachedObject != null && attachedObject.state == 14) {
						attachedObject = null;
					}
					// Tile 2 at the feet or head, or water, kills the player unless a carrier
					// holds it (the else branch at the end).
					if (footTile != 2 && headTile != 2 && !onWaterTile() || carriedObject != null) {
						// Tile 6 at the head or feet raises event 18 every frame.
						if (headTile == 6 || footTile == 6) {
							handleEvent(18, 0, 0, this);
						}
						int hookReady;
						// hookReady decides whether a launch can be offered. A rope anchor is used
						// when grabTarget is absent or not attackable, the player is grounded or
						// in an isAttackOpcode state, and the anchor is in view. Variant 1 needs
						// the anchor within params[3] px of the player's top. Variant 4 needs a
						// hooked actor in params[4], ground contact, and at least twice the hitbox
						// width of horizontal distance. Variant 2 must be under 270 px away
						// horizontally, and variant 3 never qualifies.
						if ((abilityMask & 4) != 0 && state != 50) {
							if (Actor.ropeAnchor != null && (grabTarget == null || grabTarget != null && !canAttack(grabTarget))) {
								if ((grounded || isAttackOpcode(state)) && Actor.ropeAnchor.isInView()) {
									if (Actor.ropeAnchor.kind == 72 && Actor.ropeAnchor.params[0] == 1) {
										if (GameEngine.distance(Actor.ropeAnchor.posX - posX, Actor.ropeAnchor.posY - bounds[1]) >= Actor.ropeAnchor.params[3]) {
											hookReady = 0;
										} else {
											hookReady = 1;
										}
									} else if (Actor.ropeAnchor.kind == 72 && Actor.ropeAnchor.params[0] == 4) {
										if (Actor.ropeAnchor.params[4] < 0 || !grounded || Math.abs(posX - Actor.ropeAnchor.posX) < (bounds[2] - bounds[0]) * 2) {
											hookReady = 0;
										} else {
											hookReady = 1;
										}
									} else if (Actor.ropeAnchor.kind == 72 && Actor.ropeAnchor.params[0] == 3) {
										hookReady = 0;
									} else if (Actor.ropeAnchor.kind == 72 && Actor.ropeAnchor.params[0] == 2 && Math.abs(Actor.ropeAnchor.posX - posX) >= 270) {
										hookReady = 0;
									} else {
										hookReady = 1;
									}
									// Key 65568, or outside keypad mode a press near the
									// companion, launches. Outside variant 4 the marker is removed
									// first.
									if (hookReady != 0 && (GameEngine.isKeyPressed(65568) || !GameEngine.isKeypadMode() && isPressNearCompanion())) {
										velX = 0;
										velY = 0;
										accelY = 0;
										if (Actor.ropeAnchor.params[0] != 4) {
											if (!GameEngine.isKeypadMode()) {
												releaseIfCompanionIdle();
											} else {
												releaseChild();
											}
										}
										launchTo(Actor.ropeAnchor);
										grabPending = false;
										GameEngine.playSound(30);
									}
								} else {
									hookReady = 0;
								}
							} else if (grabTarget != null && grabTarget.kind == 11 && grabTarget.params[19] == 1 && !grabTarget.tryRelease() && (grounded || isAttackOpcode(state))) {
								if (GameEngine.isKeyPressed(65568) || !GameEngine.isKeypadMode() && isPressNearCompanion()) {
									velX = 0;
									velY = 0;
									accelY = 0;
									if (!GameEngine.isKeypadMode()) {
										releaseIfCompanionIdle();
									} else {
										releaseChild();
									}
									launchTo(grabTarget);
									grabPending = false;
								}
								hookReady = 1;
							} else {
								hookReady = 0;
							}
						} else {
							hookReady = 0;
						}
						// A ready launch is marked. Outside keypad mode the companion is spawned
						// and moved to the camera point (400, 240). In keypad mode, marker child 8
						// stays 127 px above the player.
						if (hookReady != 0) {
							if (!GameEngine.isKeypadMode()) {
								if (!isCompanionIdle()) {
									releaseChild();
								}
								spawnCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
								moveCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
							} else {
								if (isCompanionIdle()) {
									releaseIfCompanionIdle();
								}
								ensureChild(8, posX, posY - 127);
								attachment.posX = posX;
								attachment.posY = posY - 127;
							}
							linkActive = true;
						} else if (linkActive) {
							linkActive = false;
							if (!GameEngine.isKeypadMode()) {
								releaseIfCompanionIdle();
							} else {
								releaseChild();
							}
						}
						if (isSupported()) {
							tryCycleMode();
						}
						if (subState == 0) {
							subState = 1;
						}
						// Bit 4 of subState suppresses mode input for one pass and is then
						// cleared.
						if ((subState & 4) != 0) {
							subState &= ~4;
						} else if (grabPending && !Actor.bonusFlag && !lockFlag) {
							handleModeInput();
						}
						// Head tiles 7 and 9 block the jumps below.
						if (headTile == 7 || headTile == 9) {
							throwPending = false;
						}
						if (pendingReset) {
							dropToGround();
							facingLeft = resetFacing;
							velX = 0;
							setAnim(148);
							pendingReset = false;
						} else {
							if (hasNearbyTarget()) {
								throwPending = false;
							}
							if (anchor != null && (anchor.kind == 51 || anchor.kind == 66)) {
								throwPending = false;
							}
							// Jumps on key mask 16398 together with key 16388, 2 or 8. In the air
							// without a carrier, 16388 gives 233 and the others give 22. On the
							// ground the jump is 233, and on a kind-51 carrier holdTimer is set
							// one tile below. From 79, 32 and 199 it needs an open tile (12 or
							// less) above the head and starts 21. Facing toward the anchor while
							// on a kind-66 carrier in state 11 or 12 ends the pass.
							if (throwPending && !lockFlag) {
								if (GameEngine.isKeyPressed(16398)) {
									if (GameEngine.isKeyPressed(16388) || GameEngine.isKeyPressed(2) || GameEngine.isKeyPressed(8)) {
										if (GameEngine.isKeyPressed(2)) {
											facingLeft = true;
										} else if (GameEngine.isKeyPressed(8)) {
											facingLeft = false;
										}
										velY = 0;
										if (state != 79 && state != 32 && state != 199) {
											if (carriedObject != null && carriedObject.kind == 66 && (carriedObject.state == 11 || carriedObject.state == 12) && anchor != null
													&& facingLeft == anchor.posX < posX) {
												return;
											}
											if (!grounded && carriedObject == null) {
												if (GameEngine.isKeyPressed(16388)) {
													setAnim(233);
												} else {
													setAnim(22);
												}
											} else {
												setAnim(233);
												if (carriedObject != null && carriedObject.kind == 51) {
													Actor.holdTimer = posY + 30;
												}
											}
										} else if (getTileAt((bounds[0] + bounds[2]) / 2 / 30, bounds[1] / 30 - 1) <= 12) {
											setAnim(21);
										}
									}
									if (state != 233) {
										velX = 0;
									}
								} else if ((facingLeft && GameEngine.isDoubleTap(8256) || !facingLeft && GameEngine.isDoubleTap(4112)) && GameEngine.specialCharge > 0) {
									setAnim(25);
									velX = 0;
									velY = 0;
								}
							}
							// Ledge grabs are tried when jumpedThisFrame and moveFlagY are set,
							// except when tile 9 is at the head (or just below it) and also above
							// the feet.
							if (jumpedThisFrame && (headTile != 9 && belowHeadTile != 9 || aboveFootTile != 9) && moveFlagY && (tryLedgeLeft(0) || tryLedgeRight())) {
								velX = 0;
								velY = 0;
								accelY = 0;
							}
							if (landedFlag && GameEngine.isKeyPressed(33024)) {
								drop(3840);
								if (attachedObject != null && attachedObject.kind == 14) {
									releaseAttachment();
								}
							}
							// Either flag with its key moves the player a tile forward into
							// falling state 43, at 9 px per frame forward and 3 px per frame up.
							if (!isLocked() && (attackPending && GameEngine.isKeyDown(4112) || kickPending && GameEngine.isKeyDown(8256))) {
								snapToBounds(43, 32);
								posX += facingLeft ? -30 : 30;
								velX = facingLeft ? -2304 : 2304;
								velY = -768;
							}
							// Key 16388, 2 or 8 during an attack-flagged air state arms the next
							// wall jump.
							if (attackFlag && (GameEngine.isKeyDown(16388) || GameEngine.isKeyPressed(16388) || GameEngine.isKeyDown(8) || GameEngine.isKeyPressed(8)
									|| GameEngine.isKeyDown(2) || GameEngine.isKeyPressed(2))) {
								wallJumpArmed = 1;
							}
							// A swing-flagged state that meets head tile 5 hangs in 280, centred
							// in the tile row.
							if (swingFlag && headTile == 5) {
								setAnim(280);
								accelY = 0;
								accelX = 0;
								velY = 0;
								velX = 0;
								posY = bounds[1] / 30 * 30 + 15;
							}
						}
					} else {
						velY = 0;
						accelY = 0;
						setHealth(0);
						setAnim(50);
					}
				}
			}
		}
	}

	public boolean hasNearbyTarget() {
		return nearbyTarget != null && canAttack(nearbyTarget) && Math.abs(nearbyTarget.posX - posX) < 180 && Math.abs(nearbyTarget.posY - posY) < 30;
	}

	/**
	 * Cycles to the next entry of availableModes, wrapping with % modeCount, on key 131072 or when
	 * GameEngine.isTappedIn(748, 431, 45, 39) reports a tap. The mode display must be idle
	 * (modeDisplay 0), there must be more than one mode, and no other actor may hold control
	 * unless the player has flag 0x200. Example: with 3 modes, index 2 moves to index 0.
	 */
	public boolean tryCycleMode() {
		boolean cycled;
		if (!GameEngine.isKeyPressed(131072) && !GameEngine.isTappedIn(748, 431, 45, 39) || GameEngine.modeDisplay != 0 || GameEngine.modeCount <= 1
				|| GameEngine.currentActor != null && (GameEngine.currentActor == null || (flags & 0x200) == 0)) {
			cycled = false;
		} else {
			GameEngine.modeDisplay = 1;
			GameEngine.player.setMode(GameEngine.availableModes[(GameEngine.indexOfMode(actionMode) + 1) % GameEngine.modeCount]);
			GameEngine.playSound(23);
			cycled = true;
		}
		return cycled;
	}

	/**
	 * Starts the mode's action on key 65568. Mode 4 falls back to 1 when subState is below 2.
	 * Nothing starts while hanging on a kind-10 anchor or during an attack. Mode 1 starts combo 67
	 * (81 from 79) unless the player is on a moving kind-51 carrier in 79. Mode 8 starts aim 303
	 * and mode 2 starts 286, both refused in 79.
	 */
	public void handleModeInput() {
		if (actionMode == 4 && subState < 2) {
			setMode(1);
		}
		int ready;
		if (anchor == null || anchor.kind != 10) {
			if (!isAttackState()) {
				ready = 1;
			} else {
				ready = 0;
			}
		} else {
			ready = 0;
		}
		if (GameEngine.isKeyPressed(65568) && ready != 0) {
			if (actionMode == 1) {
				velX = 0;
				velY = 0;
				accelY = 0;
				if (state != 79 || carriedObject == null || carriedObject.kind != 51 || carriedObject.velX == 0) {
					setAnim(state == 79 ? 81 : 67);
					if (GameEngine.hud != null) {
						GameEngine.hud.onAttack();
					}
				}
			} else if (actionMode == 8) {
				if (state != 79) {
					accelX = 0;
					velX = 0;
					aimFrame = 0;
					aimTick = 0;
					setAnim(303);
				}
			} else if (actionMode == 2 && state != 79) {
				accelX = 0;
				velX = 0;
				setAnim(286);
				GameEngine.playSound(29);
			}
		}
	}

	/**
	 * Picks the throw animation from the slope (dy << 8) / dx: up to 64 gives 306, up to 256 gives
	 * 305, and up to 1024 gives 304; a steeper slope keeps the current animation. Example: dx 100
	 * and dy 50 give 12800 / 100 = 128, so 305. Without a target it returns to aim 295 with keys
	 * cleared.
	 */
	public void throwHook() {
		if (grabTarget == null) {
			setAnim(295);
			GameEngine.resetKeys();
		} else {
			GameEngine.playSound(16);
			int selfX = bounds[0] + bounds[2] >> 1;
			int selfY = bounds[1] + bounds[3] >> 1;
			int aimX = grabTarget.bounds[0] + grabTarget.bounds[2] >> 1;
			int aimY = grabTarget.bounds[1] + grabTarget.bounds[3] >> 1;
			int dx = Math.abs(aimX - selfX);
			int dy = Math.abs(aimY - selfY) << 8;
			if (dx > 0 && dy > 0) {
				int slope = dy / dx;
				if (slope <= 64) {
					setAnim(306);
				} else if (slope > 64 && slope <= 256) {
					setAnim(305);
				} else if (slope > 256 && slope <= 1024) {
					setAnim(304);
				}
			} else if (dy == 0) {
				setAnim(306);
			}
			int damage = Actor.hitDamage[GameEngine.difficulty];
			// aimFrame is set to 6 just before the check, so the hit always lands at full damage:
			// 6 * damage / 6.
			aimFrame = 6;
			if (aimFrame > 3) {
				grabTarget.spawnActor(8, 5, 14, facingLeft, aimPointX, aimPointY + 30, 300);
				if (grabTarget.kind == 4) {
					if (grabTarget.state == 30) {
						grabTarget.setAnim(29);
					}
				} else if (grabTarget.kind == 58) {
					// Kind-58 targets step their state: 0, 5, 7, 9 and 11 advance by one, 2 goes
					// to 3, and other states are left alone.
					switch (grabTarget.state) {
					case 0:
					case 5:
					case 7:
					case 9:
					case 11:
						grabTarget.setAnim(grabTarget.state + 1);
						break;
					case 2:
						grabTarget.setAnim(3);
						break;
					default:
						break;
					}
				} else {
					grabTarget.health -= aimFrame * damage / 6;
					grabTarget.onDamaged();
				}
			}
		}
	}

	/**
	 * Angled throw. It deals twice the base damage, scaled by aimFrame / 6, and lands only when
	 * aimFrame is above 3. For example, state 357 sets aimFrame to 4, which gives 4 * 2d / 6,
	 * about 1.33 times the base damage.
	 */
	public void throwHookAngled() {
		if (grabTarget == null) {
			setAnim(0);
			GameEngine.resetKeys();
		} else {
			GameEngine.playSound(16);
			accelY = 0;
			accelX = 0;
			velY = 0;
			velX = 0;
			int selfX = posX;
			int selfY = bounds[1] + bounds[3] >> 1;
			int aimX = grabTarget.posX;
			int aimY = grabTarget.bounds[1] + grabTarget.bounds[3] >> 1;
			int dx = Math.abs(aimX - selfX);
			int dy = Math.abs(aimY - selfY) << 8;
			// State 364 keeps its animation. Otherwise the slope picks 301, 300 or 299, and a
			// target more than 30 px below picks 302.
			if (state != 364) {
				if (dx > 0 && dy > 0 && aimY - selfY < 30) {
					int slope = dy / dx;
					if (slope <= 64) {
						setAnim(301);
					} else if (slope > 64 && slope <= 256) {
						setAnim(300);
					} else if (slope > 256 && slope <= 1024) {
						setAnim(299);
					}
				} else if (aimY - selfY > 30) {
					setAnim(302);
				} else if (dy == 0) {
					setAnim(301);
				}
			}
			int damage = Actor.hitDamage[GameEngine.difficulty] << 1;
			if (aimFrame > 3) {
				// Unlike throwHook, the hit effect spawns right at the aim point, without the 30
				// px drop.
				grabTarget.spawnActor(8, 5, 14, facingLeft, aimPointX, aimPointY, 300);
				if (grabTarget.kind == 4) {
					if (grabTarget.state == 30) {
						grabTarget.setAnim(29);
					}
				} else if (grabTarget.kind == 58) {
					switch (grabTarget.state) {
					case 0:
					case 5:
					case 7:
					case 9:
					case 11:
						grabTarget.setAnim(grabTarget.state + 1);
						break;
					case 2:
						grabTarget.setAnim(3);
						break;
					default:
						break;
					}
				} else {
					grabTarget.health -= aimFrame * damage / 6;
					grabTarget.onDamaged();
				}
			}
		}
	}

	/**
	 * Advances the rope tip by stepX and stepY each frame for stepCount frames, which initRope
	 * sets to the length of the launch animation. The anchor is resolved every frame: a rope
	 * anchor wins when grabTarget is absent or not attackable; otherwise a kind-11 grab target
	 * with params[19] 1; with neither, the player drops. On arrival the tip snaps to the anchor
	 * centre. For variant 4 the actor in params[4] is hooked with its offset recorded; otherwise
	 * the player moves to its hitbox point.
	 */
	public void updateRopeLaunch() {
		if (Actor.ropeAnchor != null && (grabTarget == null || grabTarget != null && !canAttack(grabTarget))) {
			ropeNode = Actor.ropeAnchor;
		} else if (grabTarget != null && grabTarget.kind == 11 && grabTarget.params[19] == 1 && !grabTarget.tryRelease()) {
			ropeNode = grabTarget;
		} else {
			ropeNode = null;
		}
		if (ropeNode == null) {
			drop(0);
		} else {
			startX = hitBox[0];
			startY = hitBox[1];
			ropeTipX += stepX;
			ropeTipY += stepY;
			if (--stepCount <= 0) {
				ropeTipX = ropeNode.posX;
				ropeTipY = ropeNode.bounds[1] + ropeNode.bounds[3] >> 1;
				if (ropeNode.kind == 72 && ropeNode.params[0] == 4) {
					if (ropeNode.params[4] >= 0) {
						Actor hooked = GameEngine.findActor(ropeNode.params[4]);
						if (hooked != null) {
							ropeNode.anchor = hooked;
							hooked.targetX = ropeNode.posX - hooked.posX;
							hooked.targetY = ropeNode.posY - hooked.posY;
						}
					}
				} else {
					posX = hitBox[0];
					posY = hitBox[1];
				}
				// Kind-72 variants 0 to 4 reset swingLimit. All but 4 enter swing state 277, while
				// 4 stays in its launch state, which calls updateRopeSwing from then on.
				if (ropeNode.kind == 72) {
					switch (ropeNode.params[0]) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						swingLimit = 0;
						if (ropeNode.params[0] != 4) {
							setAnim(277);
						}
						return;
					default:
						break;
					}
				} else if (ropeNode.kind == 11 || ropeNode.kind == 17) {
					switch (ropeNode.kind) {
					case 11: {
						// A kind-11 anchor reached from state 298 is set to 168, which stops state
						// 298 from calling this method.
						if (state == 298) {
							ropeNode.setAnim(168);
							return;
						}
						swingLimit = 0;
						setAnim(277);
						// A kind-11 anchor is thrown along the rope angle at ropeSpeed >> 8 speed
						// units.
						ropeNode.velX = (ropeSpeed >> 8) * MathUtil.sin(ropeAngle);
						ropeNode.velY = -(ropeSpeed >> 8) * MathUtil.sin(MathUtil.angleQuarter - ropeAngle);
						// The thrown anchor enters 181 when it can attack the player, else 180.
						if (ropeNode.canAttack(this)) {
							ropeNode.setAnim(181);
							return;
						}
						ropeNode.setAnim(180);
						return;
					}
					case 17:
						return;
					default:
						break;
					}
				}
				// Any other anchor, including a kind-72 variant outside 0 to 4, ends in state 0.
				setAnim(0);
			}
		}
	}

	/**
	 * Draws the rope from startX, startY to the rope tip along ropeAngle.
	 */
	public void drawRope() {
		drawTrail(startX, startY, ropeTipX, ropeTipY, ropeAngle);
	}

	/**
	 * Puts the player at the end of a rope of length radius at ropeAngle around the anchor. The y
	 * axis points down, so the offset is subtracted.
	 */
	public void updateRopeEnd() {
		int offsetX = radius * MathUtil.sin(ropeAngle) >> 8;
		int offsetY = radius * MathUtil.sin(MathUtil.angleQuarter - ropeAngle) >> 8;
		posX = offsetX + ropeTipX;
		posY = ropeTipY - offsetY;
	}

	/**
	 * Per-frame swing. Variants 0 and 3 reel the player in by ropeSpeed >> 8 px per frame while
	 * turning ropeAngle toward angleThreeQuarters (hanging straight down) by turnStep.
	 */
	public void updateRopeSwing() {
		if (Actor.ropeAnchor != null && (grabTarget == null || grabTarget != null && !canAttack(grabTarget))) {
			ropeNode = Actor.ropeAnchor;
		} else if (grabTarget != null && grabTarget.kind == 11 && grabTarget.params[19] == 1 && !grabTarget.tryRelease()) {
			ropeNode = grabTarget;
		} else {
			ropeNode = null;
		}
		if (ropeNode == null) {
			drop(0);
		} else {
			// For variant 4 the player stays put and the rope is drawn from its hitbox point;
			// otherwise it starts at posX, posY.
			if (ropeNode.kind == 72 && ropeNode.params[0] == 4) {
				startX = hitBox[0];
				startY = hitBox[1];
			} else {
				startX = posX;
				startY = posY;
			}
			ropeTipX = ropeNode.posX;
			ropeTipY = ropeNode.bounds[1] + ropeNode.bounds[3] >> 1;
			if (ropeNode.kind == 72) {
				switch (ropeNode.params[0]) {
				case 0:
					radius -= ropeSpeed >> 8;
					if (ropeAngle < MathUtil.angleThreeQuarters && ropeAngle > MathUtil.angleQuarter) {
						ropeAngle += turnStep;
					} else if (ropeAngle > MathUtil.angleThreeQuarters || ropeAngle < MathUtil.angleQuarter) {
						ropeAngle -= turnStep;
					}
					updateRopeEnd();
					// Reaching the anchor flings the player into 22 along the rope direction. A
					// trial move through physics zeroes velX against a wall, and then the position
					// is restored.
					if (Actor.rectsOverlap(bounds, ropeNode.bounds)) {
						setAnim(22);
						velX = -(ropeSpeed >> 8) * MathUtil.sin(ropeAngle);
						velY = (ropeSpeed >> 8) * MathUtil.sin(MathUtil.angleQuarter - ropeAngle);
						int savedX = posX;
						posX += velX >> 8;
						updatePhysics(false);
						if (facingBlocked()) {
							velX = 0;
						}
						posX = savedX;
						updateBounds();
						ropeNode = null;
					}
					cornerSlide();
					break;
				case 1:
				case 2:
					// Phase 0 reels in to a minimum of 75 px (variant 1) or 112 px (variant 2)
					// while turning toward straight down; variant 2 turns at 15 degrees per frame.
					// Within one turnStep of straight down, phase 1 starts with a swing limit of
					// 16 degrees, or 35 for variant 2.
					if (swingPhase == 0) {
						radius -= ropeSpeed >> 8;
						if (ropeNode.params[0] == 1) {
							if (radius <= 75) {
								radius = 75;
							}
						} else if (ropeNode.params[0] == 2 && radius <= 112) {
							radius = 112;
						}
					}
					if (swingPhase == 0) {
						if (ropeNode.params[0] == 2) {
							turnStep = 15 * MathUtil.angleFull / 360;
						}
						if (ropeAngle < MathUtil.angleThreeQuarters && ropeAngle > MathUtil.angleQuarter) {
							ropeAngle += turnStep;
						} else if (ropeAngle > MathUtil.angleThreeQuarters || ropeAngle < MathUtil.angleQuarter) {
							ropeAngle -= turnStep;
						}
						if (Math.abs(ropeAngle - MathUtil.angleThreeQuarters) <= turnStep) {
							if (ropeNode.params[0] == 2) {
								swingLimit = 35 * MathUtil.angleFull / 360;
							} else {
								swingLimit = 16 * MathUtil.angleFull / 360;
							}
							swingPhase = 1;
							if (ropeNode.params[0] == 2 && radius > 112) {
								radius = 112;
							}
						}
					} else if (swingPhase == 1) {
						// Phase 1 swings ropeAngle by 5 units per frame (10 for variant 2) and
						// reverses at the swing limit. Variant 2 lets go at the first reversal,
						// leaping into state 243 at 19.5 px per frame sideways and 39 px per frame
						// up. Variant 1 shrinks the limit by one unit per frame; at 0 it slides
						// down in state 293 from straight below the anchor.
						if (ropeAngle < MathUtil.angleThreeQuarters - swingLimit || ropeAngle > MathUtil.angleThreeQuarters + swingLimit) {
							if (ropeAngle < MathUtil.angleThreeQuarters - swingLimit) {
								ropeAngle = MathUtil.angleThreeQuarters - swingLimit;
							} else if (ropeAngle > MathUtil.angleThreeQuarters + swingLimit) {
								ropeAngle = MathUtil.angleThreeQuarters + swingLimit;
							}
							facingFlip = !facingFlip;
							if (ropeNode.params[0] == 2) {
								GameEngine.player.velX = GameEngine.player.facingLeft ? -4992 : 4992;
								GameEngine.player.velY = -9984;
								GameEngine.player.setAnim(243);
								break;
							}
						}
						if (ropeNode.params[0] == 1) {
							swingLimit--;
						}
						if (ropeNode.params[0] == 2) {
							ropeAngle += facingFlip ? -10 : 10;
						} else {
							ropeAngle += facingFlip ? -5 : 5;
						}
						if (swingLimit <= 0 && state != 293) {
							setAnim(293);
							swingPhase = 2;
							ropeAngle = MathUtil.angleThreeQuarters;
							updateRopeEnd();
						}
					}
					// In 293 on variant 1, the player slides 9 px per frame down the rope and
					// drops from its hitbox bottom once radius reaches params[3].
					if (state == 293 && ropeNode.params[0] == 1) {
						radius += 9;
						posY += 9;
						if (radius >= ropeNode.params[3]) {
							posY = bounds[3];
							drop(0);
						}
						startY = posY;
					} else {
						updateRopeEnd();
					}
					startX = posX;
					startY = posY;
					break;
				case 3:
					// Variant 3 reels in like variant 0, but reaching the anchor only clears
					// ropeNode and Actor.ropeAnchor. The next pass then drops the player unless a
					// kind-11 grab target qualifies.
					radius -= ropeSpeed >> 8;
					if (ropeAngle < MathUtil.angleThreeQuarters && ropeAngle > MathUtil.angleQuarter) {
						ropeAngle += turnStep;
					} else if (ropeAngle > MathUtil.angleThreeQuarters || ropeAngle < MathUtil.angleQuarter) {
						ropeAngle -= turnStep;
					}
					updateRopeEnd();
					if (Actor.rectsOverlap(bounds, ropeNode.bounds)) {
						ropeNode = null;
						Actor.ropeAnchor = null;
					}
					cornerSlide();
					break;
				case 4: {
					if (!GameEngine.isKeypadMode()) {
						moveCompanion(GameEngine.cameraX + 400, GameEngine.cameraY + 240);
					}
					// Variant 4 reels in a quarter of ropeSpeed per frame while fire is held. The
					// pulled actor is released when it enters state 2 or 3, or once the rope is
					// shorter than 30 px.
					if (GameEngine.isKeyPressed(65568) || GameEngine.isKeyDown(65568) || !GameEngine.isKeypadMode() && isPressNearCompanion()) {
						radius -= ropeSpeed >> 8 >> 2;
					}
					int offsetX = radius * MathUtil.sin(ropeAngle) >> 8;
					int offsetY = radius * MathUtil.sin(MathUtil.angleQuarter - ropeAngle) >> 8;
					// The anchor is placed radius px from the player's hitbox point, the reverse
					// of updateRopeEnd, and the hooked actor keeps the offset that
					// updateRopeLaunch recorded.
					ropeNode.posX = startX - offsetX;
					ropeNode.posY = offsetY + startY;
					if (ropeNode.anchor != null) {
						if (ropeNode.anchor.state != 2 && ropeNode.anchor.state != 3 && radius >= 30) {
							ropeNode.anchor.posX = ropeNode.posX - ropeNode.anchor.targetX;
							ropeNode.anchor.posY = ropeNode.posY - ropeNode.anchor.targetY;
						} else {
							ropeNode.anchor = null;
							ropeNode.flags |= 0xa0;
							// params[4] of -1 leaves the anchor with nothing hooked, so its
							// variant-4 hookReady check fails from then on.
							ropeNode.params[4] = -1;
							ropeNode = null;
							setAnim(0);
							updatePhysics(false);
							if (!GameEngine.isKeypadMode()) {
								releaseIfCompanionIdle();
							} else {
								releaseChild();
							}
						}
					}
					cornerSlide();
					break;
				}
				default:
					break;
				}
			} else if (ropeNode.kind == 11 || ropeNode.kind == 17) {
				if (state == 293) {
					radius += 9;
					posY += 9;
					if (radius >= 15) {
						posY = bounds[3];
						drop(0);
					}
					startY = posY;
				} else {
					velX = -(ropeSpeed >> 8) * MathUtil.sin(ropeAngle);
					velY = (ropeSpeed >> 8) * MathUtil.sin(MathUtil.angleQuarter - ropeAngle);
				}
			}
		}
	}

	/**
	 * Shifts posY up a tile so computeFloorOffset reports the tiles one row higher, then restores
	 * it. A headTile of 20 or more from that probe ends the air state with drop(0).
	 */
	public void cornerSlide() {
		posY -= 30;
		computeFloorOffset();
		posY += 30;
		if (headTile >= 20) {
			drop(0);
		}
		if (headTile >= 20 && velY < 0 && Actor.holdTimer == 0) {
			updateBounds();
			int bottom = bounds[3];
			int leftEdge = bounds[0] - 1;
			int rightEdge = bounds[2] + 1;
			if (velX != 0) {
				if (velX > 0) {
					if (getTileAt(rightEdge / 30, bottom / 30) >= 20) {
						accelX = 0;
						velX = 0;
						posX -= 15;
					}
				} else if (velX < 0 && getTileAt(leftEdge / 30, bottom / 30) >= 20) {
					accelX = 0;
					velX = 0;
					posX += 15;
				}
			}
		}
	}

	/**
	 * Leaves the current ride. Types 1 and 4 exit with a low hop (-15 px per frame). Other types
	 * jump off (-22.5 px per frame) with no sideways speed if a wall is in front. The player keeps
	 * its link to the ride until a grounded action clears it (tryGroundAction), as the let-go on DOWN
	 * does, so the swing does not catch it again in the same frame.
	 */
	public void dismountRide() {
		if (swingLink.angle != 1 && swingLink.angle != 4) {
			setAnim(43);
			velX = facingLeft ? -3072 : 3072;
			velY = -5760;
			if (facingBlocked()) {
				velX = 0;
			}
		} else {
			setAnim(23);
			if (swingLink.angle == 4) {
				facingLeft = swingLink.params[3] != 0;
			}
			velX = facingLeft ? -3072 : 3072;
			velY = -3840;
		}
		if (swingLink.angle == 2) {
			GameEngine.player.releaseAttachment();
		}
		swingLink.subState = 0;
		swingLink.swingLink = null;
		subState &= ~0x40;
	}

	/**
	 * Input for a swinging ride in swingLink; type-1 rides are ignored. A type-4 ride moves up one
	 * rank per call while rank is 2 or more, then dismounts. Otherwise key 65568 enters 86, double
	 * taps turn, keys 2 and 8 dismount facing that side, and the side masks pump the swing. Each
	 * pump changes swingAngle by (rotation + 20480) / 80 or (20480 - rotation) / 80; rotation
	 * -1280 gives 19200 / 80 = 240.
	 */
	public void handleRideInput() {
		if (this.swingLink != null && (this.swingLink == null || this.swingLink.angle != 1)) {
			Actor ride = this.swingLink;
			if (this.swingLink.angle == 4) {
				if (ride.rank - 2 >= 0) {
					ride.rank--;
					setAnim(82);
				} else {
					dismountRide();
				}
			} else if (GameEngine.isKeyDown(65568)) {
				setAnim(86);
			} else if (GameEngine.isDoubleTap(4112)) {
				facingLeft = true;
			} else if (GameEngine.isDoubleTap(8256)) {
				facingLeft = false;
			} else if (GameEngine.isKeyDown(2)) {
				facingLeft = true;
				dismountRide();
			} else if (GameEngine.isKeyDown(8)) {
				facingLeft = false;
				dismountRide();
			} else if (GameEngine.isKeyDown(8256)) {
				if (ride.rotation <= 0 && ride.swingAngle >= 0) {
					if (ride.rotation <= 0 && ride.rotation > -1280) {
						ride.rotation = -1280;
					} else {
						ride.rotation += 512;
					}
					ride.swingAngle += (ride.rotation + 20480) / 80;
				}
				setAnim(!facingLeft ? 84 : 85);
			} else if (GameEngine.isKeyDown(4112)) {
				if (ride.rotation >= 0 && ride.swingAngle <= 0) {
					if (ride.rotation >= 0 && ride.rotation < 1280) {
						ride.rotation = 1280;
					} else {
						ride.rotation -= 512;
					}
					ride.swingAngle -= (20480 - ride.rotation) / 80;
				}
				setAnim(facingLeft ? 84 : 85);
			} else if (GameEngine.isKeyDown(16388)) {
				if (ride.swingAngle == 0 && ride.rotation == 0) {
					if (state != 326 && state != 83 && (state != 82 || phase != 0)) {
						if (state != 82 && isLastFrame()) {
							setAnim(326);
						}
					} else if (ride.rank - 2 >= 0) {
						ride.rank--;
						setAnim(82);
					} else {
						setAnim(326);
					}
				} else {
					ride.rotation = 0;
					ride.swingAngle = 0;
				}
			} else if (GameEngine.isKeyDown(33024)) {
				if (ride.swingAngle == 0 && ride.rotation == 0) {
					// Key mask 33024 moves one rank down while rank + 2 stays within params[1] -
					// 2. Past that, the player lets go into 43 at 15 px per frame downward.
					if (ride.rank + 2 <= ride.params[1] - 2) {
						ride.rank++;
						setAnim(83);
					} else {
						setAnim(43);
						velX = 0;
						velY = 3840;
						if (this.swingLink.angle == 2) {
							GameEngine.player.releaseAttachment();
						}
						this.swingLink.subState = 0;
						this.swingLink.swingLink = null;
						subState &= ~0x40;
					}
				} else {
					ride.rotation = 0;
					ride.swingAngle = 0;
				}
			} else if (state != 326 && (isLastFrame() || phase == 0)) {
				setAnim(326);
			}
		}
	}

	/**
	 * Chooses the next grounded action from input and returns whether the player keeps ground
	 * control. The ground block and the default case drop the player on false. It first clears
	 * swingLink and wallJumpArmed and rearms jumpedThisFrame, throwPending and grabPending, so the
	 * handleInput tail can offer ledge grabs, jumps and mode input this pass. While
	 * GameEngine.inputLocked is set it does nothing and returns true. With no movement input it
	 * ends in idleOrCrouch, which always returns true.
	 */
	public boolean tryGroundAction() {
		boolean handled;
		if (GameEngine.inputLocked) {
			handled = true;
		} else {
			swingLink = null;
			wallJumpArmed = 0;
			jumpedThisFrame = true;
			throwPending = true;
			grabPending = true;
			// From 79, a side key toward the facing starts 32 (199 with bonusFlag) at 15 px per
			// frame, and a side key away only turns. With bonusFlag it returns true with jumps and
			// mode input withdrawn. Without key mask 16388 it returns whether the player is
			// supported.
			if (state == 79) {
				if (GameEngine.isKeyDown(4112)) {
					if (facingLeft) {
						setAnim(Actor.bonusFlag ? 199 : 32);
						velX = !facingBlocked() && state != 199 ? -3840 : 0;
						Actor.clampToBounds(this);
					} else {
						facingLeft = true;
					}
				} else if (GameEngine.isKeyDown(8256)) {
					if (!facingLeft) {
						setAnim(Actor.bonusFlag ? 199 : 32);
						velX = !facingBlocked() && state != 199 ? 3840 : 0;
						Actor.clampToBounds(this);
					} else {
						facingLeft = false;
					}
				}
				if (Actor.bonusFlag) {
					throwPending = false;
					grabPending = false;
					return true;
				}
				if (!GameEngine.isKeyDown(16388)) {
					return grounded || carriedObject != null;
				}
			}
			if (grabTarget != null && grabTarget.kind == 73 && grabTarget.params[0] == 3) {
				throwPending = false;
			}
			// A side key, or a double tap toward the facing, walks. Against the facing with
			// subState 0, a hold of more than 4 walkTicks turns, and a double tap starts state 10
			// at 24 px per frame in the pressed direction without turning. Any other subState
			// turns at once.
			if (!GameEngine.isKeyDown(4112) && !GameEngine.isDoubleTap(4112) && !GameEngine.isKeyDown(128)) {
				if (!GameEngine.isKeyDown(8256) && !GameEngine.isDoubleTap(8256) && !GameEngine.isKeyDown(512)) {
					// Key mask 33024 while moving stops into 32. Otherwise, 4 or more walking
					// frames, or state 11 not yet at its end, continue in 11.
					if (GameEngine.isKeyDown(33024)) {
						if (velX != 0) {
							velX = 0;
							setAnim(32);
							return true;
						}
					} else if ((state == 12 && jumpCount >= 4 || state == 11) && (state != 11 || !isLastFrame())) {
						setAnim(11);
						return true;
					}
				} else {
					if (!facingLeft) {
						return startWalking();
					}
					if (subState == 0) {
						if (GameEngine.walkTicks > 4 && !GameEngine.isDoubleTap(8256)) {
							facingLeft = false;
						} else if (GameEngine.isDoubleTap(8256)) {
							setAnim(10);
							velX = 6144;
							velX = facingBlocked() ? 0 : velX;
							return true;
						}
					} else {
						facingLeft = false;
					}
				}
			} else {
				if (facingLeft) {
					return startWalking();
				}
				if (subState == 0) {
					if (GameEngine.walkTicks > 4 && !GameEngine.isDoubleTap(4112)) {
						facingLeft = true;
					} else if (GameEngine.isDoubleTap(4112)) {
						setAnim(10);
						velX = -6144;
						velX = facingBlocked() ? 0 : velX;
						return true;
					}
				} else {
					facingLeft = true;
				}
			}
			handled = idleOrCrouch();
		}
		return handled;
	}

	/**
	 * Settles the player when no movement was chosen; it zeroes velocity and always returns true.
	 * Without ground or carrier, it drops unless owned or in 284. In 79 with an open tile above,
	 * key mask 16388 starts 80. Key mask 33024 enters 122 over tile 9, drops through via 257 at an
	 * open edge, or else enters 78. Key mask 16388 beside a nearby target enters 6. Every 100th
	 * engine frame plays 1; otherwise 0 is resumed (79 after 81).
	 */
	public boolean idleOrCrouch() {
		velX = 0;
		velY = 0;
		if (!grounded && carriedObject == null) {
			if (GameEngine.player.owner == null && GameEngine.player.state != 284) {
				drop(0);
				throwPending = false;
				grabPending = false;
			}
		} else if (state == 79 && !Actor.bonusFlag) {
			if (getTileAt((bounds[0] + bounds[2]) / 2 / 30, bounds[1] / 30 - 1) <= 12 && GameEngine.isKeyDown(16388)) {
				setAnim(80);
				GameEngine.resetKeys();
			}
		} else if (state != 2 && GameEngine.isKeyDown(33024)) {
			if (GameEngine.shouldDetach()) {
				attachedObject = null;
			}
			if (belowFootTile == 9) {
				snapToBounds(122, 8);
			} else {
				posY += 30;
				computeFloorOffset();
				posY -= 30;
				int col = facingLeft ? bounds[0] / 30 - 2 : bounds[2] / 30 + 2;
				int row = bounds[3] / 30 + 1;
				if (aboveFootTile != 20 && aboveFootTile != 5 || footTile != 0 || getTileAt(col, row) >= 12) {
					setAnim(78);
				} else {
					snapToBounds(257, 8);
				}
			}
		} else if (state != 6 && GameEngine.isKeyDown(16388) && hasNearbyTarget()) {
			setAnim(6);
		} else if (GameEngine.frameTick % 100 == 0) {
			setAnim(1);
		} else if (state != 1 || isLastFrame()) {
			setAnim(state == 81 ? 79 : 0);
		}
		return true;
	}

	/**
	 * Starts walking and returns false, withdrawing jumps and mode input, when neither grounded
	 * nor carried. A step-down edge uses 26. Otherwise the player walks in 12 at 15 px per frame,
	 * or 3 px per frame when a corner tile of 18 to 23 is ahead. Any attachedObject is dropped
	 * first when shouldDetach says so.
	 */
	public boolean startWalking() {
		if (GameEngine.shouldDetach()) {
			attachedObject = null;
		}
		velY = 0;
		boolean walking;
		if (!grounded && carriedObject == null) {
			throwPending = false;
			grabPending = false;
			walking = false;
		} else {
			// A step-down edge (footTile > 18 with open ground ahead) uses animation 26 at 7.5 px
			// per frame.
			if (footTile > 18 && (facingLeft && cornerTypeC < 12 && !blockedLeft || !facingLeft && cornerTypeD < 12 && !blockedRight)) {
				setAnim(26);
				velX = facingLeft ? -1920 : 1920;
			} else {
				if (state != 12) {
					jumpCount = 0;
				}
				setAnim(12);
				if (facingLeft) {
					velX = cornerTypeA >= 18 && cornerTypeA <= 23 ? -768 : -3840;
				} else {
					velX = cornerTypeB >= 18 && cornerTypeB <= 23 ? 768 : 3840;
				}
			}
			// Slope tiles add half of velX as vertical speed, kept only when downward. Example:
			// facing right on tile 14 with velX 3840 gives velY 1920 (7.5 px down). Facing left on
			// 14 gives -1920, which is clamped to 0.
			if (footTile != 14 && footTile != 15) {
				if (footTile == 17 || footTile == 16) {
					velY = -velX >> 1;
				}
			} else {
				velY = velX >> 1;
			}
			if (velY < 0) {
				velY = 0;
			}
			Actor.clampToBounds(this);
			walking = true;
		}
		return walking;
	}

	/**
	 * Only for a kind-0 actor: true when carried by a kind-51 actor or while Actor.holdTimer is
	 * set.
	 */
	public boolean isOnPlatform() {
		if (kind == 0) {
			if (carriedObject != null) {
				if (carriedObject.kind == 51) {
					return true;
				}
			}
			return Actor.holdTimer != 0;
		}
		return false;
	}

	/**
	 * Lunge speed for combo states 67 to 69: 10.5 px per frame during phase 1 (phases 0 and 1 for
	 * 68) while attackDelay is not positive, else 0. All motion stops when canMoveForward fails or
	 * when the lunge would reach the held sprite.
	 */
	public void applyClimbSpeed() {
		if (!canMoveForward(true)) {
			accelX = 0;
			velX = 0;
		} else {
			switch (state) {
			case 67:
				if (phase == 1 && GameEngine.player.attackDelay <= 0) {
					velX = facingLeft ? -2688 : 2688;
					break;
				}
				velX = 0;
				break;
			case 68:
				if (phase != 0 && phase != 1 || GameEngine.player.attackDelay > 0) {
					velX = 0;
					break;
				}
				velX = facingLeft ? -2688 : 2688;
				break;
			case 69:
				if (phase == 1 && GameEngine.player.attackDelay <= 0) {
					velX = facingLeft ? -2688 : 2688;
					break;
				}
				velX = 0;
				break;
			default:
				break;
			}
			if (Actor.activeSprite != null) {
				Actor.activeSprite.updateBounds();
				if (posX < Actor.activeSprite.posX && velX >= 0) {
					// Predicts where the hitbox edge will be after this frame's move and stops if
					// it would come within 3 px of the sprite's near edge.
					if (posX + (velX >> 8) + (bounds[2] - posX) + 3 >= Actor.activeSprite.bounds[0]) {
						accelX = 0;
						velX = 0;
					}
				} else if (posX > Actor.activeSprite.posX && velX <= 0 && posX + (velX >> 8) + (bounds[0] - posX) - 3 <= Actor.activeSprite.bounds[2]) {
					accelX = 0;
					velX = 0;
				}
			}
			Actor.clampToBounds(this);
		}
	}

	public void snapToTarget(Actor target) {
		if (target != null && target.kind == 43 && (target.state == 1 || target.state == 4)) {
			target.updateBounds();
			posX = target.hitBox[0] + target.hitBox[2] >> 1;
			posY = target.hitBox[1] + target.hitBox[3] >> 1;
		}
	}

	/**
	 * Starts a rope launch toward the target. It clears holdTimer and motion, picks the launch
	 * animation by slope (272 flat through 275 steep), or 292 when airborne, while 298 keeps its
	 * state; initRope then measures the rope. Kinds 11 and 17 are aimed 45 px above their bottom.
	 * Example: dx 60 and dy 120 give (120 << 8) / 60 = 512, so 274.
	 */
	public void launchTo(Actor target) {
		updateBounds();
		Actor.holdTimer = 0;
		accelY = 0;
		accelX = 0;
		velY = 0;
		velX = 0;
		int selfX = bounds[0] + bounds[2] >> 1;
		int selfY = bounds[1] + bounds[3] >> 1;
		int aimX = target.posX;
		int aimY = target.posY;
		if (target.kind == 11 || target.kind == 17) {
			aimX = target.bounds[0] + target.bounds[2] >> 1;
			aimY = target.bounds[3] - 45;
		}
		int dx = Math.abs(aimX - selfX);
		int dy = Math.abs(aimY - selfY) << 8;
		if (isAirborneAction(state)) {
			setAnim(292);
			GameEngine.playSound(30);
		} else if (state == 298) {
			GameEngine.playSound(30);
		} else if (dx > 0 && dy > 0) {
			int slope = dy / dx;
			if (slope <= 64) {
				setAnim(272);
			} else if (slope > 64 && slope <= 256) {
				setAnim(273);
			} else if (slope > 256 && slope <= 1024) {
				setAnim(274);
			} else if (slope > 1024) {
				setAnim(275);
			}
			GameEngine.playSound(30);
		} else if (dx == 0) {
			setAnim(275);
			GameEngine.playSound(30);
		} else if (dy == 0) {
			setAnim(272);
			GameEngine.playSound(30);
		}
		initRope(target);
	}

	/**
	 * Sets the rope parameters and the per-frame tip steps for a launch lasting stepCount frames,
	 * the sum of the launch animation's frame durations. Anchors of variant 0, 3 or 4 may override
	 * speed and turn step from params[1] and params[2], variants 1 and 2 reset swingPhase, and
	 * kinds 11 and 17 use a zero turn step. Example: deltaX 120 and deltaY -60 over 6 frames give
	 * stepX 20, slope 128, and stepY 128 * 20 >> 8 = 10, negated to -10 because the centre is
	 * above.
	 */
	public void initRope(Actor target) {
		ropeSpeed = 7680;
		turnStep = 8 * MathUtil.angleFull / 360;
		facingFlip = facingLeft;
		if (target.kind == 72) {
			if (target.params[0] != 0 && target.params[0] != 3 && target.params[0] != 4) {
				if (target.params[0] == 1 || target.params[0] == 2) {
					swingPhase = 0;
				}
			} else {
				if (target.params[1] > 0) {
					ropeSpeed = target.params[1];
				}
				if (target.params[2] > 0) {
					turnStep = target.params[2] * MathUtil.angleFull / 360;
				}
			}
		} else if (target.kind == 11 || target.kind == 17) {
			if (state == 298) {
				ropeSpeed = 7680;
				turnStep = 0;
			} else {
				ropeSpeed = 7680;
				turnStep = 0;
			}
		}
		stepCount = 0;
		for (int frame = 0; frame < sprite.getFrameCount(state); frame++) {
			stepCount += sprite.getFrameDuration(state, frame);
		}
		updateBounds();
		int centerY = target.bounds[1] + target.bounds[3] >> 1;
		deltaX = target.posX - hitBox[0];
		deltaY = centerY - hitBox[1];
		radius = GameEngine.distance(deltaX, deltaY);
		// deltaX is bumped after radius is measured, so atan2 and the slope division never see 0.
		// For deltaX of 1, stepY comes straight from deltaY / stepCount.
		if (deltaX == 0) {
			deltaX = 1;
		}
		ropeAngle = MathUtil.atan2(-deltaX, deltaY);
		stepX = deltaX / stepCount;
		int slope = (Math.abs(deltaY) << 8) / Math.abs(deltaX);
		if (deltaX == 1) {
			stepY = deltaY / stepCount;
		} else {
			stepY = slope * Math.abs(stepX) >> 8;
		}
		if (centerY < hitBox[1]) {
			stepY = -stepY;
		}
		startX = hitBox[0];
		startY = hitBox[1];
		ropeTipX = hitBox[0];
		ropeTipY = hitBox[1];
		ropeNode = target;
	}

	/**
	 * True for a kind-11 target with params[19] 1 that is ahead within 300 px when ability bit 4
	 * is set. Also true whenever the player is in a grapple or aim state: 267, 268, 291, 295, 299
	 * to 307, 357, 358, or 303 on its last frame. updateTargets uses it to let such targets bypass
	 * the subState and 30 px height filters.
	 */
	public boolean shouldFollowTarget(Actor target) {
		return (abilityMask & 4) != 0 && target.kind == 11 && target.params[19] == 1 && (facingLeft && target.posX - posX < 0 || !facingLeft && target.posX - posX > 0)
				&& Math.abs(target.posX - posX) <= 300 ? true
				: state == 268 || state == 291 || GameEngine.player.state == 267 || state == 303 && isLastFrame() || state == 295 || state == 357 || state == 358
				|| state >= 299 && state <= 307;
	}

	/**
	 * True when the tile just beyond the chosen hitbox edge, in posY's row, is below 12.
	 */
	public boolean isEdgeClear(boolean left) {
		return GameEngine.getMapCell(left ? bounds[0] / 30 - 1 : bounds[2] / 30 + 1, posY / 30) < 12;
	}

	/**
	 * Puts the feet 1 px above the tile boundary under the hitbox bottom: bounds[3] 187 gives (188
	 * / 30) * 30 - 1 = 179. It lands a tile lower when the row above is open and the row below is
	 * solid or 5, or, with the flag, when only the row below is tile 4. The flag starts wait state
	 * 102 with waitTimer 18; other landings enter 5, or 152 from 150. A fall of 20 rows or more
	 * since lastY raises event 21 unless the player is busy or state 16 is involved.
	 */
	public void landOn(boolean onLadder) {
		posY = (bounds[3] + 1) / 30 * 30;
		posY--;
		if (onLadder) {
			if (footTile != 4 && belowFootTile == 4) {
				posY += 30;
			}
		} else if (footTile < 12 && (belowFootTile >= 12 || belowFootTile == 5)) {
			posY += 30;
		}
		velY = 1;
		int fellFar;
		if (onLadder) {
			accelY = 0;
			accelX = 0;
			velY = 0;
			velX = 0;
			waitTimer = 18;
			setAnim(102);
			fellFar = 0;
		} else if (state != 16 && prevState != 16) {
			if (state == 150) {
				setAnim(152);
				fellFar = 1;
			} else {
				if ((posY - lastY) / 30 >= 6) {
					setAnim(5);
					velX = 0;
				} else {
					setAnim(5);
					velX = 0;
				}
				fellFar = 1;
			}
		} else {
			setAnim(5);
			velX = 0;
			fellFar = 0;
		}
		// Mode 4 ends on landing.
		if (actionMode == 4) {
			setMode(1);
		}
		if (state != 16 && prevState != 16 && !onLadder && fellFar != 0 && (posY - lastY) / 30 >= 20 && !isBusy()) {
			handleEvent(21, 0, 0, this);
		}
	}

	/**
	 * True when a carrier extends past the facing edge. Otherwise the tile one column beyond the
	 * facing edge, at the foot row, must be 20 or 5, and with checkFar and an activeSprite the
	 * tile two columns out must be as well.
	 */
	public boolean canMoveForward(boolean checkFar) {
		boolean canMove;
		if (carriedObject != null && (facingLeft && carriedObject.bounds[0] < bounds[0] || !facingLeft && carriedObject.bounds[2] > bounds[2])) {
			canMove = true;
		} else {
			int rightTile = getTileAt(bounds[2] / 30 + 1, bounds[3] / 30);
			int leftTile = getTileAt(bounds[0] / 30 - 1, bounds[3] / 30);
			if (checkFar && Actor.activeSprite != null) {
				int farRightTile = getTileAt(bounds[2] / 30 + 2, bounds[3] / 30);
				int farLeftTile = getTileAt(bounds[0] / 30 - 2, bounds[3] / 30);
				if (!facingLeft && farRightTile != 20 && farRightTile != 5) {
					return false;
				}
				if (facingLeft && farLeftTile != 20 && farLeftTile != 5) {
					return false;
				}
			}
			canMove = !facingLeft && rightTile != 20 && rightTile != 5 ? false : !facingLeft || leftTile == 20 || leftTile == 5;
		}
		return canMove;
	}
}
