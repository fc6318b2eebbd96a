/*
 * Holds the state of one game object (position, velocity, acceleration, animation state and phase,
 * per-kind params, bounds and hitBox rectangles) and runs per-kind behaviour routines that switch
 * on state. Positions are pixels, and velocities are 8.8 fixed point, added as velX >> 8.
 * Rectangles are four ints: left, top, right, bottom. Most routines read and change
 * GameEngine.player directly, scan GameEngine.actors up to actorCount for overlaps, and end an
 * actor's life through GameEngine.removeActor. Static fields (the caches, fadeStep, tempActor,
 * colorBuffer) are shared by every actor, so their contents only hold within one call.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
	/**
	 * These three shared arrays are cleared together with cacheCount by clearCaches.
	 */
	public static int[] cacheA;
	public static int[] cacheB;
	public static int[] cacheC;

	/**
	 * It starts at -1 until an animation is set, and every update routine below picks its branch
	 * by this value.
	 */
	public int state = -1;

	/**
	 * Because this is static, a value stored by one actor makes setLastKeyIfChanged report no
	 * change for any other actor passing the same value.
	 */
	public static int fadeStep;

	public int frameTick;

	public int phase;
	public Actor anchor;
	/**
	 * The meaning of each slot depends on the routine. drawLinks reads params[0] as a linked uid
	 * (-1 for none), and updateZoneEffects reads it as a bit mask.
	 */
	public int[] params;
	public boolean handled;
	public boolean isFlipped;

	public static Actor tempActor;
	public boolean blockedLeft;
	public boolean blockedRight;
	public boolean facingLeft;
	public int rank = 1;
	public int angle2 = 0;
	/**
	 * These are 8.8 fixed-point anchor coordinates used by draw.
	 */
	public int fixedX;
	public int fixedY;

	public int[] bounds;
	public int[] hitBox;

	/**
	 * Counts the sparks still to be emitted when states 6 and 8 finish in updateBehavior.
	 */
	public int barHeight;

	public static final int[] animDelayTable;

	public static Graphics graphics;

	public int uid;
	public int posX;
	public int posY;
	public int kind;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	public int flags;
	public boolean[] flags4;
	public Animator sprite;
	public int angle;
	public Actor owner;
	public Actor owner2;
	public static int cacheCount = 0;
	public int health;
	public int subState;
	/**
	 * Scratch rectangle filled by drawLinks. Being static, it is shared by all actors and valid
	 * only inside one call.
	 */
	public static int[] colorBuffer = new int[4];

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
		cacheA = cacheB = cacheC = null;

		cacheCount = 0;
	}

	private void updatePlayerInteraction(final int tmpID) {
		// A block linked through params[0] under tmpID 10 is held in place below instead of being
		// given a falling speed.
		final boolean hasLink = tmpID == 10 && params[0] != -1;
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
						attachPlayer(tmpID, tmpID);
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
						attachPlayer(tmpID, tmpID);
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

							GameEngine.player.startState(3840);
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
							if (GameEngine.isKeyHeld(16388)
									|| GameEngine.isKeyPressed(16388)
									|| (GameEngine.player.facingLeft && (GameEngine
											.isKeyHeld(2) || GameEngine
											.isKeyPressed(2)))
									|| (!GameEngine.player.facingLeft && (GameEngine
											.isKeyHeld(8) || GameEngine
											.isKeyPressed(8)))) {
								GameEngine.player.setAnim(22);
							}
						}
					} else if (GameEngine.player.state == 62) {
						GameEngine.player.startState(3840);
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
			// For tmpID 6, touching a kind-44 actor in state 0 switches to animation 7 and ends
			// the whole update at once.
			for (int j = 0; j < GameEngine.actorCount; j++) {
				if (GameEngine.actors[j] != null
						&& GameEngine.actors[j].kind == 44
						&& GameEngine.actors[j].state == 0
						&& rectsOverlap(GameEngine.actors[j].hitBox, bounds) && tmpID == 6) {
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

	private boolean setLastKeyIfChanged(final int next) {
		boolean changed = false;
		// Returns true only when the shared value actually changes; repeating the same value gives
		// false.
		if (fadeStep != next) {

			fadeStep = next;
			changed = true;
		}
		return changed;
	}

	// Draws a chain of frames starting at the fixed point and stepping along angle2.
	private void draw(final Graphics g) {
		int camX = 0;
		int camY = 0;
		final int x = (fixedX >> 8) + camX - GameEngine.camX;
		final int y = (fixedY >> 8) + camY - GameEngine.camY;

		final int deg2 = angle2;

		// The spacing between frames is 18 px in 8.8. Each step is that spacing scaled by Gfx.trig
		// of angleBase minus the whole-degree angle, and by Gfx.trig of the angle, shifted down 8.
		final int frameDist = 18 << 8;
		int frameCount = params[1];
		// params[1] is the frame count, and one less than it is the number drawn in the loop. When
		// angle equals 4, rank - 1 is used instead.
		frameCount--;

		final int centerX = x << 8;
		final int centerY = y << 8;

		int stepX = frameDist * Gfx.trig(Gfx.angleBase - (deg2 >> 8)) >> 8;
		int stepY = frameDist * Gfx.trig(deg2 >> 8) >> 8;

		if (angle == 4) {
			frameCount = rank - 1;

		}

		final int total = frameCount;
		int posX = centerX;
		// The first chained frame sits one spacing straight below the anchor. With params[1] = 3
		// the chain draws the anchor, two loop frames and one end frame. Only the anchor frame
		// uses flags.
		int posY = centerY + frameDist;
		sprite.draw(g, params[7], x, y, flags, 0, 0);
		int i = 1;
		while (i <= total) {
			sprite.draw(g, params[7], posX >> 8, posY >> 8, 0, 0, 0);
			i++;
			posY += stepY;
			posX += stepX;

		}
		sprite.draw(g, params[7], posX >> 8, posY >> 8, 0, 0, 0);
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
			if (phase == sprite.frameCount(state) - 2) {

				GameEngine.lastFocus = GameEngine.player;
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

				Gfx.drawLine(graphics,
						params[4] - GameEngine.camX, params[5]
								- GameEngine.camY, params[4]
								- GameEngine.camX, params[7]
								- GameEngine.camY);

				graphics.setColor(0x88888888);

				Gfx.drawLine(graphics,
						1 + params[4] - GameEngine.camX, params[5]
								- GameEngine.camY, 1 + params[4]
								- GameEngine.camX, params[7] - GameEngine.camY);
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
							- GameEngine.camX;
					oldCoords[2] = (bounds[0] + bounds[2] >> 1)
							- GameEngine.camX;

					oldCoords[1] = linked.bounds[3] - GameEngine.camY;
					if (state == 9) {
						oldCoords[3] = bounds[3] - GameEngine.camY;
					} else {
						oldCoords[3] = bounds[1] - GameEngine.camY;
					}

					graphics.setColor(0x44444444);
					Gfx.drawLine(graphics, oldCoords[0], oldCoords[1],
							oldCoords[2], oldCoords[3]);

					graphics.setColor(0x88888888);
					Gfx.drawLine(graphics, oldCoords[0] + 1, oldCoords[1],
							oldCoords[2] + 1, oldCoords[3]);

					// Converts back to world coordinates and orders the corners, so that [0] <=
					// [2] and [1] <= [3].
					oldCoords[0] = oldCoords[0] + GameEngine.camX;
					oldCoords[2] = oldCoords[2] + GameEngine.camX;
					oldCoords[1] = oldCoords[1] + GameEngine.camY;
					oldCoords[3] = oldCoords[3] + GameEngine.camY;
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
					colorBuffer[0] = linked.posX - 15;
					colorBuffer[2] = linked.posX + 15;
					colorBuffer[1] = linked.posY - 15;
					colorBuffer[3] = linked.posY + 15;

					// The player's hitBox touching that box, outside states 22, 23 and 233, cuts
					// the chain. The loop climbs owners to the first one in state 10, stores that
					// segment in world coordinates in linked.params[4..7] for the state-9 drawing,
					// and clears the owner's link. A kind-14 actor two links below is flagged 0x80
					// and removed.
					if (params[0] != -1 && GameEngine.player.state != 233
							&& GameEngine.player.state != 22
							&& GameEngine.player.state != 23 && rectsOverlap(GameEngine.player.hitBox, colorBuffer)) {

						while (linked.owner.params[0] != -1) {
							if (linked.owner.state == 10) {
								Gfx.log("act=" + linked.uid + "," + linked.owner.uid + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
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
					GameEngine.highlight(this, 5, bounds);
					GameEngine.showLabel(posX, posY - 127, uid);
				} else {
					if (GameEngine.heldActor != null
							&& GameEngine.heldActor.uid == uid) {
						GameEngine.clearHeld();
						GameEngine.releaseHeld(uid);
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
								spawnSpark(-1);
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

							// Health falls by twice animDelayTable[tickIndex] each tick while it
							// is positive, so it can end below zero.
							GameEngine.actors[i].health -= animDelayTable[GameEngine.tickIndex] << 1;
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

				// Once the actor has moved past the far edge of lookRect in its direction of
				// travel, it goes to subState 2. There -0x11 clears bit 0x10, and 0x20 and 0x80
				// are set.
				if ((velX > 0 && bounds[0] > GameEngine.lookRect[2])
						|| (velX < 0 && bounds[2] < GameEngine.lookRect[0])) {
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

			// The focused zone resets all four bonus values each tick, so they stay set only while
			// the conditions below still hold.
			GameEngine.bonusA = GameEngine.bonusB = GameEngine.bonusC = GameEngine.bonusD = 0;
		}
		// params[3] == 1 needs only overlap with the player; other values need the player's bounds
		// fully inside. Leaving the zone drops focus.
		if (params[3] == 1) {
			if (!rectsOverlap(GameEngine.player.bounds, bounds)) {

				if (GameEngine.focusActor == this) {
					GameEngine.clearSelection();
				}
				return;
			}
		} else {
			if (!rectContains(GameEngine.player.bounds, bounds)) {

				if (GameEngine.focusActor == this) {
					GameEngine.clearSelection();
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
					GameEngine.clearSelection();
					GameEngine.removeActor(this);
					return;
				}
				break;

			case 4:
				if (target != null && (target.flags & 0x20) == 0) {
					GameEngine.clearSelection();
					GameEngine.removeActor(this);
					return;
				}
				break;

			case 5:
				if (target != null && (target.flags & 0x20) != 0) {
					GameEngine.clearSelection();
					GameEngine.removeActor(this);
					return;
				}
				break;
			}
		}

		// Focus is taken only when none is set, or when it is held by a different zone that is not
		// in overlap mode, and it always needs full containment.
		if (GameEngine.focusActor == null
				|| (GameEngine.focusActor != this && GameEngine.focusActor.params[3] != 1)) {
			if (rectContains(GameEngine.player.bounds, bounds)) {
				GameEngine.setFocus(this);
			}
		}

		// The bits of params[0] are not in order: 0x1 copies hitBox[0] to bonusA, 0x4 copies
		// hitBox[1] to bonusC, 0x2 copies hitBox[2] to bonusB, and 0x8 copies hitBox[3] to bonusD.
		if ((params[0] & 0x1) != 0 && rectsOverlap(bounds, GameEngine.lookRect)) {
			GameEngine.bonusA = hitBox[0];
		}
		if ((params[0] & 0x4) != 0 && rectsOverlap(bounds, GameEngine.lookRect)) {
			GameEngine.bonusC = hitBox[1];
		}
		if ((params[0] & 0x2) != 0 && rectsOverlap(bounds, GameEngine.lookRect)) {
			GameEngine.bonusB = hitBox[2];
		}
		if ((params[0] & 0x8) != 0 && rectsOverlap(bounds, GameEngine.lookRect)) {
			GameEngine.bonusD = hitBox[3];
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
			// Any trigger still playing is ended and removed first, so only one activeTrigger runs
			// at a time.
			if (GameEngine.activeTrigger != null
					&& GameEngine.activeTrigger.isPlaying()) {
				GameEngine.activeTrigger.endState(GameEngine.activeTrigger.attachedId);
				GameEngine.removeActor(GameEngine.activeTrigger);
				GameEngine.activeTrigger = null;
			}
			GameEngine.activeTrigger = this;
			queueAction(GameEngine.resolveId(angle));
			initPath(GameEngine.resolveId(angle));
			flags |= 0x10;
		}
	}

	private void updateLinkedPosition() {
		// angle is read here as the uid of another actor. Once that actor has flags4[5] set and
		// params[3] resolves, it receives the action and this actor removes itself.
		Actor other = GameEngine.findActor(angle);
		if (other != null && GameEngine.resolveId(params[3]) != -1 && other.flags4 != null && other.flags4[5]) {
			other.queueAction(GameEngine.resolveId(params[3]));
			other.initPath(GameEngine.resolveId(params[3]));
			GameEngine.removeActor(this);
		}
	}

}
