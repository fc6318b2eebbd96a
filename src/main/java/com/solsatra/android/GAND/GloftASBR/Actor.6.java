/*
 * Holds per-actor data alongside a large set of shared static game state, with code that resets
 * that state and draws an actor's speech bubble. resetState walks through fields of this class,
 * GameCore, Player and Entity and returns them to start values, so one call prepares everything
 * for a fresh run. drawLabelBox uses the static graphics target with the actor's position, facing
 * and caption to draw a rounded box with a pointer tail, which drawShadowedLine paints.
 * isSpecialItem classifies the actor by its state number.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Actor {

	/**
	 * Most fields go to null, false, zero or -1, but a few start elsewhere: followEnabled true,
	 * gameMode and frameCounter 1, npcSpeed 150, and every flagArray entry true.
	 */
	public static void resetState() {
		followEnabled = true;
		gameMode = 1;
		alerted2 = false;
		cachedOwner = null;
		GameCore.watcher = null;
		actionActive = false;
		frameCounter = 1;
		isFullscreen = false;
		bossMoveDone = false;
		rageActive = false;
		hintTimer = 0;
		GameCore.triggers = null;
		Player.bridgeObject = null;
		Player.carriedObject = null;
		Player.pickupTarget = null;
		Player.ladderObject = null;
		Player.hookTarget = null;
		Player.grabTarget = null;
		Player.platformTarget = null;
		Player.pendingSpeed = 0;
		Player.pendingAngle = 0;
		Player.comboCount = 0;
		Player.isClimbing = false;
		Player.isSwinging = false;
		Player.isSliding = false;
		GameCore.pendingEvent = null;
		Player.ropeAttached = false;
		Player.ropeNode = null;
		GameCore.eventTimer = 0;
		GameCore.activeObjects = null;
		GameCore.staticObjects = null;
		GameCore.pendingObjects = null;
		GameCore.objectsLoaded = false;
		GameCore.enemyList = null;
		GameCore.enemyData = null;
		GameCore.enemyPaths = null;
		controlled = false;
		grabbing = null;
		lastKey2 = 0;
		labelText = null;
		Player.targetLane = -1;
		isLoading = false;
		tempActor = null;
		Player.playerStats = null;
		grabber = null;
		backMenu = null;
		grabbedUnit = null;
		pendingCount = 0;
		bonusFlag = false;
		GameCore.player = null;
		GameCore.playerSprite = null;
		GameCore.playerAnim = null;
		// flagArray is read without a null check, so it must already be allocated when this runs.
		for (int i = 0; i < flagArray.length; i++) {
			flagArray[i] = true;
		}
		// Only the first slotCount entries are cleared, and only when the array exists.
		if (GameCore.slots != null) {
			for (int i = 0; i < GameCore.slotCount; i++) {
				GameCore.slots[i] = null;
			}
		}
		dirty = false;
		if (GameCore.effects != null) {
			// Only the first three effect entries are cleared.
			for (int n = 0; n < 3; n++) {
				GameCore.effects[n] = null;
			}
		}
		GameCore.effectsActive = false;
		GameCore.effectTimer = 0;
		GameCore.effectFrame = 0;
		cachedMenu = null;
		GameCore.debrisCount = 0;
		GameCore.debrisTimer = 0;
		GameCore.npcSpeed = 150;
		GameCore.npcTimer = 0;
		GameCore.npcTarget = -1;
		GameCore.setNpcState(-1);
		GameCore.resetDebris();
		frameLimit = 0;
		promptShown = false;
		isDragging = false;
		clearCaches();
		holdCounter = 0;
		holdValue = 0;
		exitRequested = false;
		minValue = 0;
		resetTurnState();
		GameCore.resetInput();
		alarmOn = false;
		alarmTimer = -1;
		alarmTarget = -1;
		isPaused = false;
		isScrolling = false;
		Entity.clearPool();
		GameCore.selectedNpc = -1;
		GameCore.npcCount = 0;
		GameCore.focusedNpc = -1;
		GameCore.debrisOffset = 0;
		Player.respawning = false;
		GameCore.resetCamera();
		GameCore.dialogText = null;
		GameCore.dialogOpen = false;
		Actor.backState = null;
		Actor.frontState = null;
		GameCore.resetSound();
	}

	// Draws the bubble's pointer row by row: a black outline under a white fill.
	private static void drawShadowedLine(int x1, int y1, int y2, int x2, int y3) {
		int step = (y2 > y3) ? -1 : 1;

		// Rows run from y2 toward y3, excluding y3, so when y2 equals y3 no row is drawn and the
		// division by y3 - y2 is never reached.
		for (int y = y2; (y2 > y3) ? (y > y3) : (y < y3); y += step) {
			// Both row ends are interpolated toward x2, so the span narrows to a point at y3. With
			// x1 = c+15, y1 = c+30 and x2 = c over 15 rows, the first row spans c+15 to c+30 and
			// later rows close in on c.
			int x = x1 + ((y - y2) * (x2 - x1)) / (y3 - y2);
			int shadowY = y1 + ((y - y2) * (x2 - y1)) / (y3 - y2);

			// The black line is one pixel wider on each side, so the white line drawn over it
			// leaves only that border showing.
			graphics.setColor(0x000000);
			MathUtil.drawLine(graphics, x - 1, y, shadowY + 1, y);

			graphics.setColor(0xffffff);
			MathUtil.drawLine(graphics, x, y, shadowY, y);
		}
	}

	private void drawLabelBox() {
		// Wraps the caption to the 180-pixel box width; entry 0 of the result is used as the line
		// count.
		short[] lines = GameCore.wrapText(GameCore.font, caption, 180);

		// Shows at most three lines, so a longer caption is cut off rather than growing the box.
		short rows = (short) ((lines[0] > 3) ? 3 : lines[0]);

		// Adds 7 pixels of padding above and below the text.
		int height = GameCore.font.getLinesHeight(rows) + 2 * 7;
		int baseX = posX - GameCore.cameraX;
		// Subtracts the camera to turn world position into screen position, then lifts the anchor
		// 100 pixels. The box sits wholly above this point and ends at baseY.
		int baseY = posY - GameCore.cameraY - 100;

		int boxY = baseY - height;
		// When facing left, the box's right edge is at baseX; otherwise its left edge is.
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

		GameCore.font.setPalette(0);
		// boxX + 90 is the horizontal middle of the 180-pixel box.
		GameCore.font.drawWrapped(graphics,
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


	/**
	 * Starts at -1, which isSpecialItem treats as not special.
	 */
	public int state = -1;

	public String caption = "";
	public int   posX;
	public int   posY;
	public boolean facingLeft;
	/**
	 * Shared drawing target for the draw methods; it must be assigned before drawLabelBox runs.
	 */
	public static Graphics graphics;
	public static   boolean actionActive;
	public static   int     frameCounter;
	public static   int     frameLimit;
	public static   Actor   tempActor;
	public static   Actor   grabber;
	public static   Actor   grabbedUnit;
	public static   int     pendingCount;
	public static   String  labelText;

	public static   boolean bossMoveDone;
	public static   int     hintTimer;

	public static Actor backMenu = null;
	public static boolean dirty = false;

	public static boolean isLoading = false;
	public static boolean isScrolling = false;

	public static boolean isDragging = false;

	public static boolean isFullscreen = false;

	public static boolean isPaused = false;
	public static boolean followEnabled = true;
	public static boolean bonusFlag = false;
	public static boolean flagArray[];


	public static int minValue;

	public static Actor grabbing;

	public static int gameMode;
	private static Actor cachedMenu;
	private static Actor cachedOwner;
	public static boolean alerted2;

	public static boolean promptShown;
	public static boolean alarmOn;
	public static int alarmTimer;
	public static int alarmTarget;

	public static int lastKey2;

	public static int holdCounter;
	public static int holdValue;

	public static boolean exitRequested;
	public static boolean rageActive;
	public static boolean controlled;

	static Actor backState;
	static Actor frontState;
}
