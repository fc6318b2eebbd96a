/*
 * Per-frame behaviour routines for several kinds of game object, each driven by its numeric state
 * and by player fields reached through GameCore. Platform-like objects (updateWalk with
 * findTarget) decide whether the player lands on, grabs or pushes them, and record the link in
 * Player.carriedObject and the player's anchor. A ride object (updateRide) carries the player with
 * it, and a line object (updateChase with drawLinks) lets the player hang, slide and fall. Timed
 * objects (updateCycle) step through states using counters in params. Static fields are shared by
 * every instance, so cachedOwner, cooldowns and hazard persist across actors.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
	public static GameGraphics graphics;
	public static Actor tempActor;
	/**
	 * Five counters created lazily by countStats; handleTile writes slot 4 directly, so the array
	 * must already exist when it runs.
	 */
	private static int[] cooldowns;
	/**
	 * Reset to 0 whenever the player lands gently on a platform in updateWalk.
	 */
	public static int holdTimer = 0;
	public static int gameMode;
	/**
	 * Holds the one object spawned by ensureGhost; a new one is spawned only while this is null.
	 */
	private static Actor cachedOwner;
	/**
	 * When its bounds hit the bounds3 of a ride object in state 1 or 4, that ride object is
	 * removed.
	 */
	public static Actor hazard;

	public int phase;
	public int frameTick;
	public boolean handled;
	public Actor anchor;
	public int accelX;
	public int accelY;
	public Actor owner2;
	public short blockState;
	public int[] pathNodes;
	public int prevState = -1;
	public int state = -1;
	public int attachedId = -1;
	public int firstSlot = -1;
	public int uid;
	public int posX;
	public int posY;
	public int kind;
	public boolean facingLeft;
	public int flags;
	public int delay;
	/**
	 * Per-kind slots whose meaning depends on the routine; for example, updateCycle reads slot 0
	 * as a mode, 1 and 2 as reload values, 3 as a counter, 4 as a resting state and 5 as a linked
	 * uid.
	 */
	public int[] params;
	/**
	 * Fixed point with 8 fraction bits: updateWalk adds velX >> 8 to a position, and updateRide
	 * builds it as params[1] << 8.
	 */
	public int velX;
	public int velY;
	/**
	 * Read here as left, top, right, bottom: index 3 is compared with the player's y and index 1
	 * is used as the top.
	 */
	public int[] bounds;
	public int[] bounds2;
	public int[] bounds3;

	/**
	 * Returns true only when the player overlaps or is adjacent to this special target and either
	 * keeps a still-valid other anchor, which gets action 1 again, or another special target in
	 * range qualifies. An anchor that is this object or is no longer valid is cleared first, and
	 * focus is dropped if the selected actor has this uid.
	 */
	private boolean findTarget() {
		boolean found = false;
		if (Actor.rectsOverlap(GameCore.player.bounds, bounds) || isAdjacentToPlayer()) {
			if (isSpecialTarget(this)) {
				if (GameCore.player.anchor != null) {
					if (GameCore.player.anchor == this || !isSpecialTarget(GameCore.player.anchor) ||
							!isInRangeOfPlayer(GameCore.player.anchor)) {
						GameCore.player.attachTo(null);
						if (GameCore.selected != null && GameCore.selected.uid == uid) {
							GameCore.clearFocus();
						}
					} else {
						GameCore.applyAction(GameCore.player.anchor, 1, GameCore.player.anchor.bounds);
						return true;
					}
				}
				// A candidate must differ from this, be special and in range; while the player is
				// still anchored, only kind 51 in state 8 or kind 66 in state 13 qualify, and two
				// actors sharing that kind and state never pair.
				for (int i = 0; i < GameCore.actorCount; i++) {
					if (GameCore.actors[i] != this && GameCore.actors[i] != null && isSpecialTarget(GameCore.actors[i])
							&& isInRangeOfPlayer(GameCore.actors[i]) && (GameCore.player.anchor == null || (
							GameCore.actors[i].kind == 51 && GameCore.actors[i].state == 8) || (
							GameCore.actors[i].kind == 66 && GameCore.actors[i].state == 13)) && ((GameCore.actors[i].kind != 51 ||
							GameCore.actors[i].state != 8 || kind != 51 || state != 8) && (GameCore.actors[i].kind != 66 ||
							GameCore.actors[i].state != 13 || kind != 66 || state != 13))) {
						// In player state 252 no attach happens, but found is still set.
						if (GameCore.player.state != 252) {
							GameCore.player.attachTo(GameCore.actors[i]);
						}
						// A kind 51 state 8 match stops the loop before found is set, so on its
						// own it returns false.
						if (GameCore.actors[i].kind == 51 && GameCore.actors[i].state == 8) {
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
		if (GameCore.player.state != 284) {
			if (isPlaying()) {
				updateScript();
			}
			// The carry link is dropped once the player stops overlapping, except in player states
			// 235, 238, 50 and 9, which keep it.
			if (Player.carriedObject == this && !Actor.rectsOverlap(GameCore.player.bounds, bounds) &&
					GameCore.player.state != 235 && GameCore.player.state != 238 && GameCore.player.state != 50 &&
					GameCore.player.state != 9) {
				Player.carriedObject = null;
				releaseChild();
			}
			// Landing is tested only when the player is above this object's bottom edge, or is
			// falling while this is the ladder object.
			if (!Player.frozen && (GameCore.player.posY < bounds[3] || (GameCore.player.velY > 0 &&
					Player.ladderObject == this))) {
				if (Player.carriedObject == null && GameCore.player.state != 146 && GameCore.player.state != 236 &&
						GameCore.player.state != 239 && GameCore.player.state != 235 && GameCore.player.state != 238 &&
						GameCore.player.state != 237 && GameCore.player.state != 240 && GameCore.player.state != 0 &&
						GameCore.player.state != 277 && Actor.rectsOverlap(GameCore.player.bounds, bounds) && state != 8) {
					// Integer division means a drop under 600 units counts as gentle: posY 1000
					// and lastY 500 give 500/30 = 16, below 20; lastY 300 gives 23, so the
					// long-fall branch runs.
					if (GameCore.player.state == 16 || GameCore.player.prevState == 16 || (posY - Player.lastY) /
							30 < 20 || Player.isBusy()) {
						GameCore.player.velY = 0;
						GameCore.player.velX = 0;
						GameCore.player.accelY = 0;
						GameCore.player.accelX = 0;
						GameCore.player.setAnim(0);
						holdTimer = 0;
						Player.carriedObject = this;
					} else {
						// long fall onto the platform
						GameCore.player.velY = 0;
						GameCore.player.velX = 0;
						GameCore.player.accelY = 0;
						GameCore.player.accelX = 0;
						// The player is snapped to 4 below this object's top before event 21 is
						// sent.
						GameCore.player.posY = bounds[1] + 4;
						GameCore.player.handleEvent(21, 0, 0, this);
						Player.carriedObject = this;
					}
				}
			}
			// The target search is skipped in the four push states 235, 236, 238 and 239, unless
			// this object is both carried and the player's anchor.
			if (!(GameCore.player.state == 236 || GameCore.player.state == 239 || GameCore.player.state == 235 ||
					GameCore.player.state == 238) || (Player.carriedObject == this && GameCore.player.anchor != null &&
					this == GameCore.player.anchor)) {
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
			if (Player.carriedObject != this && state != 8 && (GameCore.player.anchor == null ||
					(GameCore.player.anchor != null && this == GameCore.player.anchor)) &&
					Actor.rectsOverlap(GameCore.player.bounds, bounds) && (GameCore.player.state == 236 ||
					GameCore.player.state == 239) && (GameCore.player.state == 236 || GameCore.player.state == 239)) {
				GameCore.player.setAnim(GameCore.player.state == 236 ? 237 : 240);
				GameCore.player.velY = 0;
				GameCore.player.velX = 0;
				Player.carriedObject = this;
				if (GameCore.player.facingLeft) {
					if (GameCore.player.bounds[2] > bounds[2]) {
						GameCore.player.posX -= 30;
					}
				} else if (GameCore.player.bounds[0] < bounds[0]) {
					GameCore.player.posX += 30;
				}
			}
			// Needs a held action key, or the key on the side the player faces, while the player
			// faces its anchor and has no nearby target.
			if ((GameCore.isHeld(16388) || (GameCore.player.facingLeft && GameCore.isHeld(2)) || (!GameCore.player
					.facingLeft && GameCore.isHeld(8))) && (Player.carriedObject == this || isAdjacentToPlayer()) &&
					GameCore.player.state != 238 && GameCore.player.state != 235 && GameCore.player.state != 239 &&
					GameCore.player.state != 236 && GameCore.player.anchor != null && GameCore.player.facingLeft == (
					GameCore.player.anchor.posX < GameCore.player.posX) && !GameCore.player.hasNearbyTarget()) {
				// Only player states 0, 1 and 12 switch to 235 here.
				if (GameCore.player.state == 0 || GameCore.player.state == 1 || GameCore.player.state == 12) {
					if (GameCore.player.state == 237) {
						GameCore.player.setAnim(238);
					} else if (GameCore.player.state == 240) {
						GameCore.player.setAnim(235);
					} else {
						GameCore.player.setAnim(235);
					}
				}
			}
			if (Player.carriedObject == this) {
				updateBounds();
				// The player moves by the whole-unit part of this object's velocity.
				GameCore.player.posX += velX >> 8;
				if (GameCore.player.state == 7 || GameCore.player.state == 32 || GameCore.player.state == 12 ||
						GameCore.player.state == 0) {
					// The player's leading edge is clamped to this object's edge; facing left with
					// player bounds[0] 90 and ours 100 gives posX += 10 and stops the player.
					if (GameCore.player.facingLeft) {
						if (GameCore.player.bounds[0] < bounds[0]) {
							GameCore.player.velX = 0;
							GameCore.player.posX = GameCore.player.posX - GameCore.player.bounds[0] + bounds[0];
						}
					} else if (GameCore.player.bounds[2] > bounds[2]) {
						GameCore.player.velX = 0;
						GameCore.player.posX = GameCore.player.posX - GameCore.player.bounds[2] + bounds[2];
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
					if (!Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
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
				handleState(state);
				break;
			case 7:
				// At the end of state 7 a marked actor is removed, so handled is not cleared;
				// otherwise it returns to state 6 at the stored params[1], params[2].
				if (isLastFrame()) {
					if (params[3] == 1) {
						GameCore.removeActor(this);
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
					attachTo(GameCore.findActor(params[5]));
					if (anchor != null && anchor.kind == 58 && (anchor.state == 0 || anchor.state == 5 ||
							anchor.state == 7)) {
						params[0] = 1;
					}
				}
				switch (params[0]) {
					case 0:
						// count down on its own unless the linked actor holds it
						if (anchor != null && !anchor.isTriggered() || params[2] >= 999 || params[3] == -1) {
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
							if (anchor.isTriggered()) {
								setAnim(state + 1);
							}
							break;
						}
						if (!anchor.isTriggered()) {
							setAnim(params[4]);
						}
						break;
					case 2:
						// started by the player touching it
						if (params[4] == state) {
							// Touch arms the counter only while it is 0, with params[1] in states
							// 2 and 6 or params[2] in states 0 and 4; it then ticks down to 0 and
							// advances.
							if (params[3] == 0 && Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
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
				if ((state == 0 || state == 4) && Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
					GameCore.player.accelY = 0;
					GameCore.player.velY = 0;
					GameCore.player.setAnim(50);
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
				if (Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
					GameCore.player.setAnim(50);
				}
				break;
		}
	}

	private void updateRide() {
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
					if (hazard.bounds != null && boundsHit(bounds3, hazard.bounds)) {
						if (Player.carriedObject == this) {
							Player.carriedObject = null;
							GameCore.player.startState(0);
							if (GameCore.followTarget == this) {
								GameCore.followTarget = GameCore.player;
							}
						}
						GameCore.removeActor(this);
						break;
					}
				}
				// A drop while riding sends this object to state 7.
				if (Player.shouldDrop() && Player.carriedObject == this) {
					Player.carriedObject = null;
					setAnim(7);
					break;
				}
				if (Player.carriedObject == this) {
					updateBounds();
					delay = GameCore.player.delay - 1;
					// Base speed: params[1] = 4 gives 1024.
					velX = params[1] << 8;
					if (GameCore.isHeld(16388) && Player.actionReady) {
						setAnim(4);
					}
					if (state == 1) {
						// speed up or slow down with the direction keys
						if (facingLeft && GameCore.isKeyActive(4112) || !facingLeft && GameCore.isKeyActive(8256)) {
							velX = (params[1] << 8) * 150 / 100;
						} else if (facingLeft && GameCore.isKeyActive(8256) || !facingLeft && GameCore.isKeyActive(4112)) {
							velX = (params[1] << 8) * 50 / 100;
						}
					}
					if (GameCore.followTarget != this) {
						GameCore.followTarget = this;
					}
					// The player is forced into 295 unless already in 295, 307 or 304 to 306.
					if (GameCore.player.state != 295 && GameCore.player.state != 307 &&
							(GameCore.player.state < 304 || GameCore.player.state > 306)) {
						GameCore.player.setAnim(295);
					}
					GameCore.player.facingLeft = facingLeft;
					GameCore.player.velX = 0;
					GameCore.player.velY = 0;
					// The shift binds looser than +, so this is the midpoint: 100 and 140 give
					// 120.
					GameCore.player.posX = bounds2[0] + bounds2[2] >> 1;
					GameCore.player.posY = bounds2[1] + bounds2[3] >> 1;
				} else if (Player.carriedObject == null) {
					GameCore.followTarget = GameCore.player;
					velX = params[1] << 8;
					setCarried(this);
				}
				if (isLastFrame()) {
					setAnim(1);
				}
				break;
			case 7:
				// State 7 stops all motion and releases both the camera follow and the carry link.
				velX = 0;
				velY = 0;
				if (GameCore.followTarget == this) {
					GameCore.followTarget = GameCore.player;
				}
				if (Player.carriedObject == this) {
					Player.carriedObject = null;
				}
				setCarried(this);
				break;
		}
	}

	private void updateChase() {
		// Uids in params[4] and params[5] become start and end x in params[2] and params[3]; both
		// are set to -1, so each lookup happens once.
		if (params[4] != -1 && state == 0) {
			Actor a = GameCore.findActor(params[4]);
			if (a != null) {
				params[2] = a.posX;
				owner2 = a;
			}
			params[4] = -1;
		}
		if (params[5] != -1) {
			Actor a = GameCore.findActor(params[5]);
			if (a != null) {
				params[3] = a.posX;
			}
			params[5] = -1;
		}
		if (isPlaying()) {
			updateScript();
		}
		switch (state) {
			case 0:
				if (Actor.rectsOverlap(GameCore.player.bounds, bounds) && velY == 0) {
					if (GameCore.player.anchor == this) {
						if (GameCore.isHeld(16388) || (GameCore.player.facingLeft && GameCore.isHeld(2)) || (
								!GameCore.player.facingLeft && GameCore.isHeld(8))) {
							GameCore.player.setAnim(157);
							GameCore.player.posY = GameCore.player.bounds[1] - 30;
							// Jumping off launches the player at velX ±3072 and velY -3840 and
							// detaches it; this object then starts falling.
							GameCore.player.velX = (GameCore.player.facingLeft ? -1 : 1) * 3072;
							GameCore.player.velY = -3840;
							GameCore.player.attachTo(null);
							resetTurnState();
							endState(attachedId);
							attachedId = -1;
							velY = 512;
							accelY = 1536;
						} else if (GameCore.player.state != 43) {
							// sag deepest at the middle of the line
							int dist = Math.abs(posX - (params[3] + params[2] >> 1));
							int half = params[3] - params[2] >> 1;
							posY = (half - dist) * 10 / half + params[1];
							if (params[2] < params[3]) {
								GameCore.player.facingLeft = false;
							} else {
								GameCore.player.facingLeft = true;
							}
							if (GameCore.player.state != 164) {
								GameCore.player.velX = 0;
								GameCore.player.velY = 0;
								GameCore.player.accelY = 0;
								GameCore.player.setAnim(164);
								GameCore.player.updateBounds();
							}
							GameCore.player.posX = posX;
							GameCore.player.posY = posY + 25 + (GameCore.player.bounds[3] - GameCore.player.bounds[1]);
						}
					}
					// A grab needs no anchor to this, no fall and blockState other than -2; a kind
					// 40 anchor is ended first, then queueAction and initPath start travel.
					if (!(GameCore.player.anchor == this || velY != 0 || blockState == -2)) {
						if (!(GameCore.player.anchor == null || GameCore.player.anchor.kind != 40)) {
							GameCore.player.anchor.endState(GameCore.player.anchor.attachedId);
						}
						GameCore.player.velX = 0;
						GameCore.player.velY = 0;
						GameCore.player.accelY = 0;
						GameCore.player.attachTo(this);
						GameCore.player.setAnim(164);
						GameCore.player.updateBounds();
						GameCore.player.posX = posX;
						GameCore.player.posY = posY + 25 + (GameCore.player.bounds[3] - GameCore.player.bounds[1]);
						queueAction(GameCore.lookupId(params[0]));
						initPath(attachedId);
					}
				}
				// Passing the end x in the travel direction, or a blocked path, starts a fall, and
				// a hanging player drops to state 0.
				if ((((params[2] > params[3]) && (posX < params[3])) || ((params[2] < params[3]) && (posX > params[3])) ||
						(attachedId != -1 && blockState == -2)) && velY == 0) {
					attachedId = -1;
					velY = 512;
					if (GameCore.player.anchor == this && GameCore.player.state == 164) {
						GameCore.player.anchor.flags &= ~0x100;
						GameCore.player.startState(0);
					}
				}
				if (GameCore.player.anchor == this && !Actor.rectsOverlap(GameCore.player.bounds, bounds)) {
					GameCore.player.attachTo(null);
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
						for (int i = 0; i < GameCore.actorCount; i++) {
							if (GameCore.actors[i] != null && GameCore.actors[i].kind == 11 && Actor.rectsOverlap(
									GameCore.actors[i].bounds, bounds)) {
								Actor.onSpawn(GameCore.actors[i]);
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
					pathNodes = null;
					blockState = 0;
				}
				break;
		}

	}

	private void drawLinks() {
		// Drawn only in state 2 with a nonzero end x in params[3].
		if (state != 2 || params[3] == 0) {
			return;
		}
		boolean connected = false;
		// Connected when the player's anchor is a kind 40 actor whose owner2 is this object.
		if (GameCore.player.anchor != null && GameCore.player.anchor.kind == 40) {
			for (int i = 0; i < GameCore.actorCount; i++) {
				if (GameCore.actors[i] != null && GameCore.actors[i].kind == 40 &&
					GameCore.actors[i].owner2 == this && GameCore.player.anchor.owner2 == this &&
					GameCore.player.anchor == GameCore.actors[i]) {
					connected = true;
				}
			}
		}
		boolean playerAttached = connected && GameCore.player.state == 164;
		for (int i = 0; i < GameCore.actorCount; i++) {
			if (GameCore.actors[i] == null || GameCore.actors[i].kind != 40 ||
				GameCore.actors[i].owner2 != this) {
				continue;
			}
			// Each link is placed on the straight line from the nearer end to the anchor; start x
			// 0, anchor at x 100 dropped 20, and link at x 50 give j = 50*20/100 = 10.
			if (playerAttached) {
				if (GameCore.actors[i].posX < GameCore.player.anchor.posX) {
					int j = (GameCore.actors[i].posX - posX) *
						(GameCore.player.anchor.posY - GameCore.player.anchor.params[1]) /
						(GameCore.player.anchor.posX - posX);
					GameCore.actors[i].posY = j + GameCore.actors[i].params[1];
				} else if (GameCore.actors[i].posX > GameCore.player.anchor.posX) {
					int j = (params[3] - GameCore.actors[i].posX) *
						(GameCore.player.anchor.posY - GameCore.player.anchor.params[1]) /
						(params[3] - GameCore.player.anchor.posX);
					GameCore.actors[i].posY = j + GameCore.actors[i].params[1];
				}
			} else if (GameCore.actors[i].velY == 0) {
				GameCore.actors[i].posY = posY + 1;
				GameCore.actors[i].params[1] = GameCore.actors[i].posY;
			}
		}
		// Each segment is drawn twice, one pixel apart, with world positions shifted by the
		// camera.
		if (playerAttached) {
			graphics.setColor(-3584205);
			Gfx.drawLine(graphics, posX - GameCore.cameraX, params[1] - GameCore.cameraY,
					GameCore.player.anchor.posX - GameCore.cameraX,
					GameCore.player.anchor.bounds[1] - GameCore.cameraY);
			Gfx.drawLine(graphics, params[3] - GameCore.cameraX, params[1] - GameCore.cameraY,
				GameCore.player.anchor.posX - GameCore.cameraX,
				GameCore.player.anchor.bounds[1] - GameCore.cameraY);
			graphics.setColor(-3584205);
			Gfx.drawLine(graphics, posX - GameCore.cameraX, params[1] - GameCore.cameraY + 1,
				GameCore.player.anchor.posX - GameCore.cameraX, GameCore.player.anchor.bounds[1] - GameCore.cameraY + 1);
			Gfx.drawLine(graphics, params[3] - GameCore.cameraX, params[1] - GameCore.cameraY + 1,
				GameCore.player.anchor.posX - GameCore.cameraX, GameCore.player.anchor.bounds[1] - GameCore.cameraY + 1);
		} else {
			graphics.setColor(-3584205);
			Gfx.drawLine(graphics, posX - GameCore.cameraX, params[1] - GameCore.cameraY,
				params[3] - GameCore.cameraX, params[1] - GameCore.cameraY);
			graphics.setColor(-3584205);
			Gfx.drawLine(graphics, posX - GameCore.cameraX, params[1] - GameCore.cameraY + 1,
				params[3] - GameCore.cameraX, params[1] - GameCore.cameraY + 1);
		}
	}

	private void updateIdle() {
	}

	private void ensureGhost() {
		// The object is spawned and registered once, at this object's position.
		if (Actor.cachedOwner == null) {
			spawnActor(61, 81, 19, 99);
			if (Actor.tempActor != null) {
				Actor.tempActor.posX = posX;
				Actor.tempActor.posY = posY;
				Actor.cachedOwner = Actor.tempActor;
				GameCore.registerActor(Actor.tempActor);
			}
		}
		if (Actor.cachedOwner != null) {
			// Each call keeps its delay one below ours, clears flag 0x80 and sets flags 0x10 and
			// 0x200.
			Actor.cachedOwner.delay = delay - 1;
			Actor.cachedOwner.flags &= ~0x80;
			Actor.cachedOwner.flags |= 0x10;
			Actor.cachedOwner.flags |= 0x200;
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

	private void countStats() {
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

	private void handleTile() {
		int i = pickAction();
		// An index outside itemSlots stops the actor and returns it to state 0.
		if (i < 0 || i >= ValueTables.itemSlots.length) {
			velY = 0;
			velX = 0;
			setAnim(0);
		} else {
			Actor.cooldowns[4] = 0;
			i = ValueTables.itemSlots[i];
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
				GameCore.playSound(31);
			} else if (i == 16 || i == 15) {
				GameCore.playSound(33);
			}
		}
	}
}
