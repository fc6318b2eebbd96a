/*
 * Runs the per-tick behaviour of game objects, each kept in an Actor with pixel position,
 * velocity, acceleration, bounds and hit rectangles, and a state number. The update methods switch
 * on that state and call setAnim to pass to the next state, usually once isLastFrame reports the
 * animation has ended. They read and change Game.player directly. The static fields tempActor,
 * activeSprite and grabbing are shared by all actors. Tile lookups divide pixel coordinates by 30,
 * the cell size.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
	public static Graphics graphics;

	/**
	 * createSprite leaves its new actor here, so launchProjectile reads it straight after the
	 * call, before any later creation can replace it.
	 */
	public static Actor tempActor = null;
	public static Actor activeSprite = null;
	/**
	 * Set to the actor in state 147 that holds the player, and set back to null when that grab
	 * ends, whether it was won or cancelled.
	 */
	public static Actor grabbing = null;

	private static int cachedCellX;
	private static int cachedCellY;

	public int uid;
	/**
	 * The switches compare state with the ids passed to setAnim, so state is also the current
	 * animation. -1 matches no case in any switch.
	 */
	public int state = -1;
	public int waitTimer;
	public int phase;
	public int timer;
	public int health;

	public int posX;
	public int posY;

	/**
	 * Eight-bit fixed-point copies of posX/posY (pixel × 256, so 100 → 25600). Code that moves
	 * posX or posY directly rewrites these too.
	 */
	public int fixedX;
	public int fixedY;

	public int velX;
	public int velY;

	public int accelX;
	public int accelY;

	public boolean facingLeft;

	public int[] bounds;
	public int[] hitBox;


	/**
	 * When true, state 152 skips tryInteract and leaves the player unmoved.
	 */
	private boolean blocked = false;
	public int targetX = 0;
	public int subState;

	public int flags;
	public int animSpeed;
	public boolean grounded;
	public int dragStartX;

	public Actor owner;
	public int[] params;
	public int delay;
	public boolean handled;


	/**
	 * On overlap, throws the player back along the player's own facing (velX ±4992, velY -9984),
	 * drops this actor (velY 5120, accelY 2304) and kills it. If the actor stands in a tile-20
	 * cell and the cell on the side of its half is empty (0), it moves one pixel into that cell.
	 * Example: posX 45 → cell 1, 45 % 30 = 15 counts as the left half, so posX becomes 29 if cell
	 * 0 is empty.
	 */
	private boolean tryBouncePlayer() {
		if( rectsOverlap( Game.player.bounds, bounds ) ) {
			Game.player.velX = Game.player.facingLeft ? -4992 : 4992;
			Game.player.velY = -9984;
			Game.player.setAnim( 243 );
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
	private void updateBehavior2() {
		// Compares by uid, so focus is cleared only when this actor holds it and is idle or off
		// camera.
		if(( !idleIfDone() ) && rectsOverlap( bounds, Game.cameraBounds )) {
			Game.attachToBounds( this, 0, bounds );
		} else if(( Game.focusActor != null ) && ( Game.focusActor.uid == uid )) {
			Game.clearFocus();
		}
		// isDeadState stops the death animation from being restarted every tick while health stays
		// at or below zero.
		if(( health <= 0 ) && ( !isDeadState() )) {
			setAnim( 164 );
		}
		boolean movePlayer = !isBehind( Game.player );
		animSpeed = classifyContact();
		updateHitboxes();
		boolean checkHit = true;
		switch( state ) {
			case 131:
				velY = 0;
				velX = 0;
				// Fires event 34 and records this actor in activeSprite only while the player is
				// behind it, in state 6 and inside its hitBox.
				if( rectsOverlap( Game.player.bounds, hitBox ) && Game.player.isBehind( this ) && ( Game.player.state == 6 )) {
					Game.player.handleEvent( 34, 0, 0, this );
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
				if( isStruggling() ) {
					timer += 9;
				}
				if( updateCharge( 65568, 80 ) ) {
					timer = 0;
					releaseChild();
					setAnim( 164 );
					Game.player.setAnim( 287 );
					health = 0;
					grabbing = null;
				} else if( timer == 0 ) {
					setAnim( 149 );
					Game.player.cancelGrab();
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
					if( tryInteract( Game.player ) ) {
						subState = 1;
					}
				} else {
					movePlayer = false;
				}
				// Because of short-circuit evaluation, tryGrabLedge runs only when params[14] is
				// 1, 6 or 7. Hit checks are turned off only if that grab succeeds.
				checkHit = !((( params[ 14 ] == 1 ) || ( params[ 14 ] == 6 ) || ( params[ 14 ] == 7 )) && tryGrabLedge() );
			}
			break;
			case 153:
			case 154: {
				if( hasGroundAhead() ) {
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
					if( rectsOverlap( Game.player.bounds, bounds ) && ( owner == null )) {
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
				releaseSub();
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
				if( canStepOnEdge() ) {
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
					if( Game.effectsEnabled ) {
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
					if( idleIfDone() ) {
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
				if(( Game.effectsEnabled ) && ( phase == 3 )) {
					spawnActor( 8, 69, 0, facingLeft, posX, posY - 40, 300 );
				}
				if( isLastFrame() ) {
					if( Game.effectsEnabled ) {
						spawnActor( 8, 69, 2, facingLeft, posX, posY, delay - 1 );
					}
					flags &= ~0x0010;
					flags |= 0x0020;
					flags |= 0x0040;
					if(( Player.abilityFlags & 2 ) == 0 ) {
						Player.addAbilityFlag( 2 );
						Game.player.setMode( 2 );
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
				if(( isBehind( Game.player ) ) && ( facingLeft ^ Game.player.facingLeft ) && ( Math.abs( Game.player.posY - posY ) < 15 )) {
					spawnCompanion( Game.player.posX, Game.player.posY - 127 );
				}
				moveCompanion( Game.player.posX, Game.player.posY - 127 );
				velX = facingLeft ? -2560 : 2560;
				if( !isBehind( Game.player ) ) {
					releaseChild();
				}
				int angle = Game.angleTo( Game.player.posX - posX, Game.player.posY - posY );
				// Starts a grab when the player faces it, overlaps its hitBox, stands on ground,
				// holds input 16388 and is level with it, or when isStruggling holds. The actor
				// then sits 80 pixels from the player on the side it comes from. Example: facing
				// right with the player at 400 gives posX 320.
				if((( facingLeft ^ Game.player.facingLeft ) && rectsOverlap( Game.player.bounds, hitBox ) && ( Game.player.grounded )
						&& ( Game.isHeld( 16388 ) ) && ( Math.abs( Game.player.posY - posY ) < 15 ) && ( params[ 8 ] == 0 )
						&& ( angle >= 90 )) || isStruggling() ) {
					Game.player.setAnim( 294 );
					flags &= ~0x0040;
					setAnim( 147 );
					velY = velX = 0;
					Game.player.velY = Game.player.velX = 0;
					timer = 40;
					params[ 8 ] = 0;
					grabbing = this;
					if( !facingLeft ) {
						posX = Game.player.posX - 80;
						return;
					}
					posX = Game.player.posX + 80;
					return;
				}
				// The charge ends 140 pixels past the player along its heading, after 140 pixels
				// from dragStartX, or at ground or a wall ahead. Example: facing right, posX 500,
				// player at 350: 150 ≥ 140, so it stops.
				if( (( !facingLeft ) && ( posX - Game.player.posX >= 140 )) || (( facingLeft ) && ( posX - Game.player.posX <= -140 )) || ( Math.abs( dragStartX - posX ) > 140 ) || ( hasGroundAhead() ) || ( wallAhead() ) ) {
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
						if(( Game.player.bounds[ 1 ] <= params[ 12 ] ) && ( Game.player.bounds[ 3 ] >= params[ 11 ] ) && ( !hasGroundAhead() || !isBehind( Game.player ) )) {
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
		// Short-circuiting means triggerAlertOnHit, updateGravity and canInteract run only when
		// the terms before them leave the result open, so this order decides which of them are
		// called.
		if((( params[ 0 ] == 3 ) || ( !isPlayerIgnored() ) || ( !triggerAlertOnHit() ))
				&& (( !movePlayer ) || ( params[ 0 ] == 3 ) || (( !updateGravity() ) && ( !canInteract() )))) {
			if( checkHit ) {
				checkHitTarget();
			}
			if( subState == 0 ) {
				flags &= ~0x0010;
				if(( Game.player.subState > 2 ) && shouldTrackPlayer() ) {
					Game.player.handleEvent( 32, 0, 0, this );
				}
			} else {
				flags |= 0x0010;
				if((( Game.player.subState & 1 ) != 0 ) && ( Game.player.isBehind( this ) ) && ( animSpeed != 0 )) {
					Game.player.handleEvent( 32, 0, 0, this );
				}
			}
			// Pushing the player out is skipped while charging (165), while the player is in state
			// 6 or has subState bit 8, and in the params[0] == 3 wait of 171.
			if(( ( Game.player.subState & 8 ) == 0 ) && ( state != 165 ) && ( Game.player.state != 6 ) && ! ( ( params[ 0 ] == 3 ) && ( state == 171 ) ) ) {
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
		if( Game.player.bounds[ 0 ] > bounds[ 2 ] ) {
			if( Game.player.bounds[ 1 ] > bounds[ 3 ] ) {
				return 126;
			}
			if( Game.player.bounds[ 3 ] < bounds[ 1 ] ) {
				return 125;
			}
			return 124;
		}
		if( Game.player.bounds[ 2 ] < bounds[ 0 ] ) {
			if( Game.player.bounds[ 1 ] > bounds[ 3 ] ) {
				return 123;
			}
			if( Game.player.bounds[ 3 ] < bounds[ 1 ] ) {
				return 122;
			}
			return 121;
		}
		if( Game.player.bounds[ 3 ] < bounds[ 1 ] ) {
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
				if((( Game.player.state == 24 ) || ( Game.player.state == 22 ) || ( Game.player.state == 43 )
						|| ( Game.player.state == 150 ) || ( Game.player.state == 35 ) || ( Game.player.state == 157 ))
						&& rectsOverlap( Game.player.bounds, bounds ) && (Game.player.bounds[ 3 ] < bounds[ 3 ] )) {
					Game.player.setAnim( 89 );
					velX = velY = 0;
					Game.player.velY = Game.player.velX = 0;
					Game.player.posY = bounds[ 1 ];
					Game.player.posX = posX;
					// Shifting by 8 keeps the fixed-point copies equal to the new pixel position.
					Game.player.fixedY = ( Game.player.posY << 8 );
					Game.player.fixedX = ( Game.player.posX << 8 );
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
					if( phase == 1 ) { Game.queueInput( 16 ); }
					if( phase == 3 ) { Game.player.handleEvent( 4, 0, 0, this ); }
					if( isLastFrame() ) { setAnim( 120 ); }
				}
			}
			break;

			case 130: {
				if( isLastFrame() ) { Game.removeActor( this ); }
			}
			break;
		}

		tryAttackPlayer();
		updateGravity();
	}
	/**
	 * States 0, 84, 93 and 94 return before tryAttackPlayer and updateGravity, so those states run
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
					if(( Game.focusActor != null ) && ( Game.focusActor.uid == uid )) { Game.clearFocus(); }
					Game.removeActor( this );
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
				if(((( Game.player.state == 24 ) || ( Game.player.state == 22 ) || ( Game.player.state == 43 )
						|| ( Game.player.state == 150 ) || ( Game.player.state == 35 ) || ( Game.player.state == 157 ))
						&& rectsOverlap( Game.player.bounds, bounds ) && (Game.player.bounds[ 3 ] < bounds[ 3 ] ) )) {
					Game.player.setAnim( 89 );
					velX = velY = 0;
					Game.player.velY = Game.player.velX = 0;
					Game.player.posY = bounds[ 1 ];
					Game.player.posX = posX;
					Game.player.fixedY = ( Game.player.posY << 8 );
					Game.player.fixedX = ( Game.player.posX << 8 );
					setAnim( 80 );
					waitTimer = 30;
					Game.attachToBounds( this, 0, bounds );
				}
			}
			return;
		}
		tryAttackPlayer();
		updateGravity();
	}
	private void onReset() {}

	/**
	 * Row (bounds[3] + 1) / 30 is the cell row just below the bottom edge. Either bottom corner on
	 * tile 5 or on a tile of 12 or more counts. Example: bottom 59 → row 2.
	 */
	private boolean isOnHazardTile() { updateBounds(); int leftHaz = getTileAt( bounds[ 0 ] / 30, ( bounds[ 3 ] + 1 ) / 30 ); int rightHaz = getTileAt( bounds[ 2 ] / 30, ( bounds[ 3 ] + 1 ) / 30 ); if( ( leftHaz >= 0xC ) || ( rightHaz >= 0xC ) ) { return true; } return (( leftHaz == 5 ) || ( rightHaz == 5 )); }
	private void resetIfAway() { if( ( !rectsOverlap( Game.player.bounds, bounds ) ) && ( state != 0 ) ) { setAnim( 0 ); } }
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
				if( Player.isAirborneAction(Game.player.state) && rectsOverlap( Game.player.bounds, bounds )) {
					Game.player.posX = posX;
					Game.player.posY = posY;
					Game.player.velX = Game.player.velY = 0;

					if( params[ 3 ] != -1 ) {
						Game.player.facingLeft = Game.player.facingLeft = !(params[ 3 ] != 0);
					}
					Game.player.setAnim( 65 );
					setAnim( 1 );
				}
			}
			break;

			case 1: {
				Game.player.velX = Game.player.velY = 0;

				boolean detectInput = ( Game.isPressed(( params[ 2 ] == 0 ) ? ( 0x0002 | 0x4000 | 0x0004 ) : ( 0x0008 | 0x4000 | 0x0004 ) ));
				if( detectInput ) {
					Game.player.posX += ( params[ 2 ] == 0 ) ? -30 : 30;
					Game.player.posY -= 30;
					Game.player.velX = ( params[ 2 ] == 0 ) ? -4992 : 4992;
					Game.player.velY = -5760;
					Game.player.facingLeft = ( params[ 2 ] == 0 );
					Game.player.setAnim( 19 );
					setAnim( 0 );
					Game.clearInputs();
				}
				if( ( params[ 1 ] != 0 ) ) {
					detectInput = Game.isPressed( 0x8000 | 0x0100 );
					if( detectInput ) {
						Game.player.startState( 0 );
						Game.player.updateBounds();
						// posY - bounds[1] is the distance from the player's origin to its top, so
						// the top ends up 2 pixels below this actor's bottom.
						Game.player.posY = bounds[ 3 ] + ( Game.player.posY - Game.player.bounds[ 1 ] ) + 2;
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
	 * restore health from Game.abilityItem unless the player is dead, then remove the actor.
	 */
	private void updateLaunchState() {
		handled = true;
		switch( state ) {
			case 17:
			case 19: {
				if(((( Player.isGroundedAction(Game.player.state) ) || ( Game.slotStates[ Game.currentSlot ] == 3 ) )
						&& rectsOverlap( Game.player.bounds, bounds ))) {
					setAnim( 18 );
					Game.queueInput( 17 );
					for( int i = 0; i < 5; i++ ) {
						int spawnX = Game.cameraX + 5;
						int spawnY = Game.cameraY + 5;
						spawnEffect( posX, posY, spawnX, spawnY, 74, 64, 5, 0x012c );
					}
				}
			}
			break;

			case 18:
			case 20: {
				if( isLastFrame() ) {
					if( !Player.isDead() ) { Player.setHealth( Game.abilityItem ); }
					Game.removeActor( this );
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
		if( Game.player.child == null ) {
			createSprite( -999, 9, 100, 300 );
			Actor child = tempActor;
			Game.player.child = child;
		}
		Game.player.child.facingLeft = facingLeft;
		Game.player.child.posX = ( facingLeft ? bounds[ 0 ] : bounds[ 2 ] );
		Game.player.child.posY = posY - 50;
		Game.player.child.velX = facingLeft ? -38400 : 38400;
	}
	/**
	 * Skipped when the line is wholly outside the x range cameraX to cameraX+800. Otherwise it
	 * draws a white (0xFFFFFF) 100-pixel horizontal line at screen coordinates.
	 */
	private void drawIfVisible() { if( ( posX > ( ( Game.cameraX + 800 ) ) ) || ( (( posX + 100 ) < Game.cameraX) ) ) { return; } graphics.setColor( 16777215 ); DrawUtil.drawLine(
		graphics, posX - Game.cameraX, posY - Game.cameraY - 0, posX + 100 - Game.cameraX, posY - Game.cameraY - 0 ); }
}
