/*
 * Runs the per-update behaviour of non-player actors as a state machine keyed on the integer state
 * field, reacting to the single shared player in GameCore.player. Each routine switches on
 * this.state, tests bounds rectangles against the player's, and moves on through setAnim, often
 * waiting for isLastFrame first. Static slots here (activeSprite, grabbedUnit, focusedItem,
 * backMenu) and Player statics such as carriedObject and bridgeObject each hold at most one actor.
 * An actor claims a slot and clears it again when contact ends or it dies, so no slot keeps
 * pointing at a finished actor.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {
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

	public int posX;
	public int posY;
	public int health;
	/**
	 * Starts at -1, which no switch here handles, until setAnim assigns a state.
	 */
	public int state = -1;
	/**
	 * Position in 8-bit fixed point; tryCatchPlayer rewrites it as pos << 8, so posX 100 gives
	 * fixedX 25600.
	 */
	public int fixedX;
	public int fixedY;
	public int accelX;
	public int accelY;
	/**
	 * Velocity in 1/256-pixel units, since followCarrier adds velX >> 8 to posX; 3840 is 15 whole
	 * pixels.
	 */
	public int velX;
	public int velY;
	public int delay;
	public int animSpeed;
	public int flags;
	public int kind;
	public int subState;
	public int waitTimer;
	/**
	 * Passed to the player as the second argument of handleEvent; animSpeed 4 drag mode keeps it
	 * at 1 or more.
	 */
	private int flags2;
	/**
	 * Rectangles read as {left, top, right, bottom}; a hitBox whose left equals its right counts
	 * as empty in checkHitTarget.
	 */
	public int[] bounds;
	public int[] hitBox;
	public int[] bounds2;
	public int targetX = 0;
	public int targetY = 0;
	public boolean armed = false;
	public boolean facingLeft;
	public static Actor activeSprite;
	public static Actor grabbedUnit;
	public static Actor focusedItem;
	public static Actor backMenu = null;
	public static boolean isAutoRepeat;
	public static boolean hasLastUnit = false;
	public int timer;
	public Actor anchor;
	public Actor attachedObject;
	public Actor owner;
	public boolean handled;
	public Actor owner2;
	public int dragStartX;
	public boolean attached;
	/**
	 * Per-kind data slots: params[7] is an id looked up as a carrier, params[0] and params[4] ids
	 * of linked actors, params[2] and params[3] a return position, params[8] a once-set marker.
	 */
	public int[] params;
	public boolean grounded;
	public int phase;

	/**
	 * Qualifies only kind 56 above the player or kind 64 below it, more than 25 away horizontally,
	 * under 200 by GameCore.distance, and kind 56 also more than 100 away vertically. The player
	 * then gets a child whose state depends on this actor's side (42, 48, 60, 66), and timer
	 * records which of the four cases ran (2, 8, 128, 512). Returns true while qualifying;
	 * otherwise it drops a player child whose state matches this actor's current side (42 or 60
	 * when left, 48 or 66 when right) and returns false.
	 */
	private boolean tryHoldPosition()
	{
		int dx = Math.abs(this.posX - GameCore.player.posX);
		int dy = Math.abs(this.posY - GameCore.player.posY);
		int dist = GameCore.distance(dx, dy);
		new StringBuffer().append("dy: ").append(dy).toString();
		if (isSafeState() && !this.attached && ((this.kind == 56 && this.posY < GameCore.player.posY) || (this.kind == 64 && this.posY > GameCore.player.posY)) && (dx > 25) && (dy > 100 || this.kind == 64) && dist < 200)
		{
			// A child is only made when the player has none; with one already attached, only kind
			// 64 moves a below-side child (60 or 66) to 40 pixels above itself each update.
			if (GameCore.player.attachment == null)
			{
				GameCore.player.releaseChild();
				if (this.posY < GameCore.player.posY)
				{
					if (this.posX < GameCore.player.posX)
					{
						GameCore.player.ensureChild(42, this.posX + 20, this.posY);
						this.timer = 2;
					}
					else
					{
						GameCore.player.ensureChild(48, this.posX - 20, this.posY);
						this.timer = 8;
					}
				}
				else if (this.posY > GameCore.player.posY)
				{
					if (this.posX < GameCore.player.posX)
					{
						GameCore.player.ensureChild(60, this.posX, this.posY - 40);
						this.timer = 128;
					}
					else
					{
						GameCore.player.ensureChild(66, this.posX, this.posY - 40);
						this.timer = 512;
					}
				}
			}
			else if (this.kind == 64 && (GameCore.player.attachment.state == 60 || GameCore.player.attachment.state == 66))
			{
				GameCore.player.attachment.posX = this.posX;
				GameCore.player.attachment.posY = this.posY - 40;
			}
			return true;
		}
		if (GameCore.player.attachment != null && ((this.posX < GameCore.player.posX && (GameCore.player.attachment.state == 42 || GameCore.player.attachment.state == 60)) || (this.posX > GameCore.player.posX && (GameCore.player.attachment.state == 48 || GameCore.player.attachment.state == 66))))
		{
			GameCore.player.releaseChild();
		}
		return false;
	}

	/**
	 * The fixed set of player states 0, 4, 5, 17, 18 and 30–33 in which tryHoldPosition may attach
	 * a child.
	 */
	private boolean isSafeState()
	{
		return (GameCore.player.state == 0) || (GameCore.player.state == 4) || (GameCore.player.state == 5) || (GameCore.player.state == 17) || ((GameCore.player.state == 18) || (GameCore.player.state == 30) || (GameCore.player.state == 31) || (GameCore.player.state == 32) || (GameCore.player.state == 33));
	}

	/**
	 * Presses key 16, turns toward the player, then picks the next state from where the player's
	 * box lies. With horizontal overlap, a player wholly above gives 62 and wholly below gives 63.
	 * Otherwise wholly below gives 67, wholly above gives 66, and any vertical overlap gives 61.
	 */
	private int chooseEscapeDirection()
	{
		GameCore.pressKey(16);
		if (GameCore.player.posX < this.posX) {
			this.facingLeft = true;
		} else {
			this.facingLeft = false;
		}
		if ((GameCore.player.bounds[0] < this.bounds[2]) && (GameCore.player.bounds[2] > this.bounds[0]) && ((GameCore.player.bounds[3] < this.bounds[1]) || (GameCore.player.bounds[1] > this.bounds[3])))
		{
			if (GameCore.player.bounds[3] < this.bounds[1]) {
				return 62;
			}
			return 63;
		}
		if (GameCore.player.bounds[1] > this.bounds[3]) {
			return 67;
		}
		if (GameCore.player.bounds[3] < this.bounds[1]) {
			return 66;
		}
		return 61;
	}

	/**
	 * The two dying states; updateState3 uses this so health at or below 0 starts state 69 once
	 * rather than restarting it every update.
	 */
	private boolean isDeadState2()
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
	 * with the player only when updateGravity and canInteract both return false and the actor is
	 * not in 69 or 129.
	 */
	private void updateState3()
	{
		if ((this.health <= 0) && (!isDeadState2()))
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
				if ((shouldTrackPlayer()) && (GameCore.player.state != 9) && (GameCore.player.state != 50)) {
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
					GameCore.player.handleEvent(4, 0, 0, this);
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
					if (GameCore.showEffects) {
						spawnProjectile(8, 69, 2, this.facingLeft, this.posX, this.posY, this.delay - 1);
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
					if (GameCore.showEffects) {
						spawnProjectile(8, 69, 2, this.facingLeft, this.posX, this.posY, this.delay - 1);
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
		if ((!updateGravity()) && (!canInteract()) && (this.state != 69) && (this.state != 129)) {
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
			if ((this.hitBox[0] != this.hitBox[2]) && (Actor.rectsOverlap(GameCore.player.bounds, this.hitBox))) {
				if ((GameCore.player.state == 43) || (GameCore.player.state == 22)) {
					GameCore.player.handleEvent(20, this.flags2, 0, this);
				}
				else {
					GameCore.player.handleEvent(4, this.flags2, 0, this);
				}
			}
			break;
		case 73 :
			if ((this.hitBox[0] == this.hitBox[2]) || (!Actor.rectsOverlap(GameCore.player.bounds, this.hitBox))) {
				break;
			}
			if (this.state == 165)
			{
				releaseChild();
				GameCore.player.handleEvent(4, this.flags2, 0, this);
				if (this.params[8] == 0) {
					this.params[8] = 1;
				}
			}
			else if (this.state == 146) {
				GameCore.player.handleEvent(4, this.flags2, 0, this);
			}
			else if (GameCore.player.state != 6) {
				GameCore.player.handleEvent(4, this.flags2, 0, this);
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
		GameCore.cameraLock = 60;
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
				if ((targetDx < 15) || (Math.abs(GameCore.player.posX - this.posX) >= 140) || wallBehind() || canStepOnEdge())
				{
					if (this.state == 155)
					{
						this.targetX = (this.targetY = 0);
						GameCore.cameraLock = 0;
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
				GameCore.cameraLock = 0;
				this.subState = 0;
				triggerAction(2, 152, -1, -1);
			}
		}
		else
		{
			targetDx = Math.abs(GameCore.player.posX - this.posX);
			targetDy = Math.abs(GameCore.player.posY - this.posY);
		}
		// Mode 0: when more than 240 away across or 70 vertically, a 60-update wait begins. The
		// actor gives up when the wait runs out or canAdvance fails, and waitTimer is then 0, so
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
				if ((this.waitTimer <= 0) || (!canAdvance()))
				{
					this.flags &= -17;
					GameCore.cameraLock = 0;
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
			if ((this.waitTimer-- <= 0) && (!hasGroundAhead())) {
				triggerAction(22, 154, -1, -1);
			}
		}
		else if ((this.animSpeed == 1) && (!hasGroundAhead())) {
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
			Actor link = GameCore.findActor(this.params[7]);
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
				Actor carrier = GameCore.findActor(this.params[7]);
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
				if ((!isBlocked(this.posX / 30 + (this.facingLeft ? -1 : 1), this.posY / 30)) && (this.subState != 0))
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
							setAnim(23);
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
	 * the top edge, both stop, and this actor waits 30 in state 24. A long fall calls applyFall(1)
	 * instead. Returns true only for a catch.
	 */
	private boolean tryCatchPlayer()
	{
		if ((this.animSpeed == 6) && ((GameCore.player.state == 24) || (GameCore.player.state == 22) || (GameCore.player.state == 43) || (GameCore.player.state == 150) || (GameCore.player.state == 35) || (GameCore.player.state == 157)) && (GameCore.player.bounds[3] < ((this.bounds[1] + this.bounds[3]) >> 1)))
		{
			// a fall of 20 tiles or more is not caught
			if ((this.posY - Player.fallStartY) / 30 >= 20)
			{
				Player.fallStats[1] = 0;
				GameCore.player.applyFall(1);
				GameCore.player.velX = (GameCore.player.velY = 0);
				GameCore.player.accelX = (GameCore.player.accelY = 0);
				GameCore.player.posY = this.posY;
				setAnim(20);
				return false;
			}
			GameCore.player.setAnim(89);
			this.velX = (this.velY = 0);
			GameCore.player.velX = (GameCore.player.velY = 0);
			GameCore.player.posY = this.bounds[1];
			GameCore.player.posX = (this.bounds[0] + this.bounds[2]) >> 1;
			// Rewriting the fixed-point copies keeps them equal to the new whole position.
			GameCore.player.fixedY = GameCore.player.posY << 8;
			GameCore.player.fixedX = GameCore.player.posX << 8;
			setAnim(24);
			this.waitTimer = 30;
			return true;
		}
		return false;
	}

	/**
	 * While the player is in 297 and within 12 pixels across, keeps a state 8 child 127 above. Key
	 * mask 65568 hands the player over: the player goes to 298, this actor becomes backMenu, and
	 * the player attaches to it. Moving away or leaving 297 releases the child. Returns true only
	 * on the handover.
	 */
	private boolean tryGrabHangingPlayer()
	{
		if (GameCore.player.state == 297)
		{
			if (Math.abs(this.posX - GameCore.player.posX) < 12)
			{
				ensureChild(8, this.posX, this.posY - 127);
				if (GameCore.isKeyDown(65568))
				{
					setAnim(2);
					GameCore.player.setAnim(298);
					backMenu = this;
					releaseChild();
					GameCore.player.attachTo(backMenu);
					return true;
				}
			}
			else
			{
				releaseChild();
			}
		}
		else if (GameCore.player.prevState == 297)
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
		if (GameCore.player != null) {
			GameCore.player.delay = 100;
		}
	}

	/**
	 * Clears the sequence statics, removing focusedItem from GameCore, zeroing sequenceTimer and
	 * setting the player's delay to 100. grabbedUnit's timer is reset before the slot is cleared,
	 * so the order matters.
	 */
	public static void endSequence()
	{
		if (focusedItem != null) {
			GameCore.removeActor(focusedItem);
		}
		hasLastUnit = false;
		focusedItem = null;
		GameCore.sequenceTimer = 0;
		resetPlayerDelay();
		resetTimer(grabbedUnit);
		grabbedUnit = null;
	}

	/**
	 * Ready once isAutoRepeat is set and sequenceTimer has reached 170.
	 */
	public static boolean isSequenceReady()
	{
		return isAutoRepeat && GameCore.sequenceTimer >= 170;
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
			if (Actor.rectsOverlap(GameCore.player.bounds, this.bounds))
			{
				if (!Player.isDead())
				{
					if (GameCore.player.state != 50)
					{
						if (this.state == 6) {
							setAnim(7);
						} else {
							setAnim(25);
						}
						Player.carriedObject = this;
						GameCore.player.velX = this.velX;
						GameCore.player.velY = this.velY;
						GameCore.player.accelX = this.accelX;
						GameCore.player.accelY = this.accelY;
						if ((GameCore.player.state != 12) && (GameCore.player.state != 11))
						{
							GameCore.player.posY = this.posY;
							GameCore.player.setAnim(0);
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
			if (Actor.rectsOverlap(GameCore.player.bounds, this.bounds))
			{
				Player.carriedObject = this;
				if (GameCore.player.velY > 0) {
					GameCore.player.velY = 0;
				}
				if (GameCore.player.accelY > 0) {
					GameCore.player.accelY = 0;
				}
				if ((GameCore.player.state == 43) || (GameCore.player.state == 34))
				{
					GameCore.player.posY = this.posY;
					GameCore.player.setAnim(0);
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
					GameCore.player.startState(0);
				}
			}
			break;
		case 9 :
		case 27 :
			// Falls 15 pixels per update until the tile one row below, under bounds2's centre, is
			// 12 or more; velY 3840 is that 15-pixel step shifted left by 8.
			if (getTile(((this.bounds2[0] + this.bounds2[2]) >> 1) / 30, this.posY / 30 + 1) >= 12)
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
				GameCore.player.startState(3840);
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
			// updateCarryState2.
			if ((GameCore.player.state == 252) && (Player.carriedObject == this))
			{
				Player.carriedObject = null;
				return;
			}
			updateCarryState2();
			if ((Actor.rectsOverlap(GameCore.player.bounds, this.hitBox)) && (GameCore.player.velY > 0) && ((GameCore.player.state == 236) || (GameCore.player.state == 239))) {
				spawnAbove();
			}
			armActor = null;
			// params[4] of -1 means no linked actor.
			if (this.params[4] != -1) {
				armActor = GameCore.findActor(this.params[4]);
			}
			if ((Player.carriedObject != this) && (this.state != 13) && (Actor.rectsOverlap(GameCore.player.bounds, this.bounds)) && ((Player.isAirborneAction(GameCore.player.state)) || (GameCore.player.state == 236) || (GameCore.player.state == 239)))
			{
				// A linked kind 66 actor in state 16 stops the hold; startState receives the
				// player's own velY.
				if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 16))
				{
					GameCore.player.startState(GameCore.player.velY);
					Player.carriedObject = null;
					break;
				}
				// A player below the bottom edge takes PKG_HELD, 236 and 239 map to 237 and 240,
				// and other states stop.
				if (GameCore.player.posY > this.bounds[3])
				{
					GameCore.player.setAnim(PKG_HELD);
					GameCore.player.velX = (GameCore.player.velY = 0);
					GameCore.player.posX = this.posX;
				}
				else if ((GameCore.player.state == 236) || (GameCore.player.state == 239))
				{
					GameCore.player.setAnim(GameCore.player.state == 236 ? 237 : 240);
					GameCore.player.velY = 0;
					GameCore.player.posX = this.posX;
				}
				else
				{
					GameCore.player.velX = 0;
					GameCore.player.velY = 0;
					if (this.state == 12)
					{
						GameCore.player.posX = this.posX;
						GameCore.player.posY = this.posY;
						if (this.params[0] > 0) {
							GameCore.player.setAnim(228);
						} else {
							GameCore.player.setAnim(358);
						}
					}
					else {
						GameCore.player.setAnim(0);
					}
				}
				// Every branch ends with the player at this posY; a state 13 actor never becomes
				// carriedObject.
				GameCore.player.posY = this.posY;
				if (this.state != 13) {
					Player.carriedObject = this;
				}
				spawnAbove();
			}
			else if ((this.state == 13) && (Actor.containsPoint(GameCore.player.posX, GameCore.player.posY, this.bounds)) && ((GameCore.player.anchor == null) || (GameCore.player.anchor == this)) && ((GameCore.player.state == 236) || (GameCore.player.state == 239))) {
				GameCore.player.startState(GameCore.player.velY);
			}
			// Key mask 16388, or 2 or 8 in the facing direction, releases the player under the
			// state conditions below; with an anchor, only while facing it.
			if ((GameCore.isKeyDown(16388)) || ((GameCore.player.facingLeft) && (GameCore.isKeyDown(2))) || ((!GameCore.player.facingLeft) && (GameCore.isKeyDown(8)))) {
				if ((Player.carriedObject == this) || (isAdjacentToPlayer()))
				{
					if (((GameCore.player.anchor != null) || (this.state != 13)) && (GameCore.player.state != 238) && (GameCore.player.state != 235) && (GameCore.player.state != 239) && (GameCore.player.state != 236) && (GameCore.player.state != 43) && (GameCore.player.state != 252) && (GameCore.player.state != 147) && (!GameCore.player.hasNearbyTarget()) && ((GameCore.player.anchor == null) || ((GameCore.player.facingLeft == GameCore.player.anchor.posX < GameCore.player.posX))))
					{
						// 237 leads to 238; every other state, 240 included, leads to 235.
						if (GameCore.player.state == 237) {
							GameCore.player.setAnim(238);
						} else if (GameCore.player.state == 240) {
							GameCore.player.setAnim(235);
						} else {
							GameCore.player.setAnim(235);
						}
						releaseChild();
					}
				}
			}
			// Contact ends once the player leaves the hitBox, except while in PKG_HELD.
			if ((Player.carriedObject == this) && (!Actor.rectsOverlap(GameCore.player.bounds, this.hitBox)) && (GameCore.player.state != PKG_HELD))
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
			if ((Actor.rectsOverlap(GameCore.player.bounds, this.bounds)) && (this.params[0] != -1))
			{
				armActor = GameCore.findActor(this.params[0]);
				if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12) && (Player.carriedObject == armActor)) {
					setAnim(16);
				}
			}
			break;
		case 16 :
			// Removes the linked state-12 actor as soon as the player stops riding it, and on the
			// last frame removes it anyway after clearing carriedObject.
			armActor = GameCore.findActor(this.params[0]);
			if ((armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12) && (Player.carriedObject != armActor)) {
				GameCore.removeActor(armActor);
			}
			if (isLastFrame())
			{
				if ((this.params[0] != -1) && (armActor != null) && (armActor.kind == TYPE_STATIC) && (armActor.state == 12))
				{
					if (Player.carriedObject == armActor) {
						Player.carriedObject = null;
					}
					GameCore.removeActor(armActor);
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
			if (((Player.carriedObject == null) || (Player.carriedObject != this)) && (Player.isAirborneAction(GameCore.player.state)) && (Actor.rectsOverlap(GameCore.player.bounds, this.bounds)))
			{
				if (GameCore.player.state == 264) {
					GameCore.player.setAnim(262);
				} else {
					GameCore.player.setAnim(260);
				}
				GameCore.player.velX = (GameCore.player.velY = (GameCore.player.accelX = (GameCore.player.accelY = 0)));
				GameCore.player.posX = this.posX;
				GameCore.player.posY = this.posY;
				Player.carriedObject = this;
			}
			if ((Player.carriedObject != null) && (Player.carriedObject == this) && (!Actor.rectsOverlap(GameCore.player.bounds, this.bounds)) && (GameCore.player.state != 261) && (GameCore.player.state != 259)) {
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
					GameCore.player.startState(3840);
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
		boolean inRange = Actor.rectsOverlap(GameCore.player.bounds, this.bounds);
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
		return ((GameCore.player.state == 43) || (GameCore.player.state == 35)) && (GameCore.player.velY > 0) && (GameCore.player.posX > this.bounds[0]) && (GameCore.player.posX < this.bounds[2]) && (GameCore.player.posY <= this.bounds[3]);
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
		return Actor.rectsOverlap(GameCore.player.bounds, this.bounds);
	}
}
