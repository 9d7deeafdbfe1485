package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor {
	private boolean chasing2;
	public static int bonusTimer;
	private int dodgeCount;
	public static int bonusCountdown;
	public static boolean bonusLocked;
	public static Enemy activator;
	private static boolean enabled2;
	public static boolean paused;
	public static boolean hidden;
	public static boolean chasing;
	public static final int[] maxHealthByLevel;
	public static final int[] difficultySpeeds;
	public static final int[] speedTiersSlow;
	public static final int[] attackPowerByDifficulty;
	public static final int[] dropDelays;
	public static final int[] attackDelays;
	public static final int[] dropChanceByLevel;
	public static int cameraState;
	static final int[] ammoCosts;
	public static int countdown;
	public static boolean exited;
	static int idleOffsetX;
	static int idleOffsetY;
	static int walkWidth;
	static int walkPadX;
	static int runWidth;
	static int runHeight;
	static int runPadX;
	static int jumpHeight2;
	static int jumpPadX;
	static int leftStartX;
	static int leftStartY;
	static int leftEndX;
	static int leftEndY;
	static int rightStartX;
	static int leftBound;
	static int buttonY;
	static int rightBound;
	static int actorSize;
	static int maxRange;
	static int maxChaseRange;
	static int fleeX;
	static int fleeY;
	static int shotSpeed;
	static int stepOffset;
	static int shotOffsetY;
	static int stompHeight;
	static int stompPadX;
	static int bodyWidth;
	static int attackRange;
	static int tileCheckX;
	static int tileCheckY;
	static int idleFrames;
	static int gravityStep;
	static int frictionStep;
	static int bodyHeight2;
	static int frameHeight;
	static int randomSeed;
	static int animFrames;
	static int animSpeed;
	static int zeroOffset;
	static int deathDelay;
	static int phase;
	static int noTarget;
	static int noSegment;
	static int blinkCounter;
	public static boolean debugDraw;
	public boolean dead;
	
	public Enemy() {
		chasing2 = false;
		dodgeCount = 10;
		dead = false;
	}
	
	public Enemy(final short[] array) {
		super(array);
		chasing2 = false;
		dodgeCount = 10;
		dead = false;
		// Type 7 always becomes the player. Type 34 becomes the player only if none is set yet.
		// Type 16 becomes the boss only when data word 5 is 1.
		switch (type) {
		case 16: {
			if (array[5] == 1) {
				GameWorld.bossActor = this;
				return;
			}
			break;
		}
		case 7: {
			GameWorld.playerActor = this;
			break;
		}
		case 34: {
			if (GameWorld.playerActor == null) {
				GameWorld.playerActor = this;
				break;
			}
			break;
		}
		}
	}
	
	// Walks the 24-pixel tile grid between both centres and reports whether a solid tile lies on the way.
	private boolean hasBlockingTileBetween(final Enemy enemy) {
		int centerX = this.bounds[0] + this.bounds[2] >> 1;
		int centerY = this.bounds[1] + this.bounds[3] >> 1;
		int otherCenterX = enemy.bounds[0] + enemy.bounds[2] >> 1;
		int otherCenterY = enemy.bounds[1] + enemy.bounds[3] >> 1;
		int tileX = centerX / 24;
		final int targetTileX = otherCenterX / 24;
		int tileY = centerY / 24;
		final int targetTileY = otherCenterY / 24;
		int deltaX = targetTileX - tileX;
		int deltaY = targetTileY - tileY;
		int error;
		int stepX;
		if (deltaX < 0) {
			deltaX = -deltaX;
			stepX = -1;
		}
		else {
			stepX = 1;
		}
		int stepY;
		if (deltaY < 0) {
			deltaY = -deltaY;
			stepY = -1;
		}
		else {
			stepY = 1;
		}
		// Steps along the longer axis and ties go to Y. The start tile is tested, but the loop
		// ends on reaching the target tile without testing it.
		if (deltaX > deltaY) {
			error = deltaX >> 1;
			while (tileX != targetTileX) {
				// Tile values of 12 and above count as solid.
				if (GameWorld.tileAt(tileX, tileY) >= 12) {
					return true;
				}
				tileX += stepX;
				error += deltaY;
				if (error <= deltaX) {
					continue;
				}
				tileY += stepY;
				error -= deltaX;
			}
		}
		else {
			error = deltaY >> 1;
			while (tileY != targetTileY) {
				if (GameWorld.tileAt(tileX, tileY) >= 12) {
					return true;
				}
				tileY += stepY;
				error += deltaX;
				if (error <= deltaY) {
					continue;
				}
				tileX += stepX;
				error -= deltaY;
			}
		}
		return false;
	}
	
	private boolean isIgnorableTarget(final Enemy enemy) {
		// Null counts as ignorable. For type 21, groundY selects which state is ignored.
		return enemy == null || (enemy.type == 7 && enemy.state == 23) || (enemy.type == 11 && (enemy.state == 43 || enemy.state == 0)) || (enemy.type == 21 && enemy.groundY == 0 && enemy.state == 17) || (enemy.type == 21 && enemy.groundY == 1 && enemy.state == 27);
	}
	
	private void projectAhead(final Enemy enemy) {
		// Length is in 1/256 pixel units, so speedFactor 2 gives 6144, which is 24 pixels along
		// the angle taken from counterB's high bits.
		final int length = this.speedFactor * 3072;
		final int angle = this.counterB >> 8;
		final int dx = GameWorld.sin(angle) * length >> 8;
		final int dy = GameWorld.cos(angle) * length >> 8;
		enemy.fixedX = this.fixedX + dx;
		// Adds the other actor's height so it hangs below the projected point. Offsets and
		// velocities are cleared so no motion carries over.
		enemy.fixedY = dy + this.fixedY + (enemy.bounds[3] - enemy.bounds[1] << 8);
		enemy.posX = enemy.fixedX >> 8;
		enemy.posY = enemy.fixedY >> 8;
		enemy.offsetY = 0;
		enemy.offsetX = 0;
		enemy.velY = 0;
		enemy.velX = 0;
	}
	
	// Returns the even segment index hit along this actor's reach, or -1 when the other actor is out of it.
	private int findSafeSegment(final Enemy enemy) {
		if (enemy.fixedY < this.fixedY) {
			return -1;
		}
		final int reach = this.hitSize * 3072;
		if (enemy.fixedX > this.fixedX + reach) {
			return -1;
		}
		if (enemy.fixedX < this.fixedX - reach) {
			return -1;
		}
		if (enemy.fixedY > this.fixedY + reach + 16384) {
			return -1;
		}
		final int[] box = enemy.getBox();
		if (this.facingLeft) {
			box[0] = (enemy.fixedX >> 8) - 24;
			box[2] = enemy.fixedX >> 8;
		}
		else {
			box[0] = enemy.fixedX >> 8;
			box[2] = (enemy.fixedX >> 8) + 24;
		}
		final int length = this.speedFactor * 3072;
		final int angle = this.counterB >> 8;
		final int dx = GameWorld.sin(angle) * length >> 8;
		final int dy = GameWorld.cos(angle) * length >> 8;
		if (dx > 0) {
			this.bounds[0] = (this.fixedX >> 8) - 4;
			this.bounds[2] = (dx + this.fixedX >> 8) + 4;
		}
		else {
			this.bounds[0] = (dx + this.fixedX >> 8) - 4;
			this.bounds[2] = (this.fixedX >> 8) + 4;
		}
		this.bounds[1] = this.fixedY >> 8;
		this.bounds[3] = reach + (dy + this.fixedY) - length >> 8;
		if (!overlaps(box, this.bounds)) {
			return -1;
		}
		// Converts the vertical gap into 12-pixel segments after skipping the first 24 pixels.
		// With hitSize 6 and a gap of 12288, (12288 - 6144) / 3072 = 2.
		int index = (enemy.fixedY - this.fixedY - 6144) / 3072;
		if (index < 0) {
			index = 0;
		}
		// When hitSize is below 2 the upper clamp goes negative and the check after it returns -1.
		if (index > this.hitSize - 2) {
			index = this.hitSize - 2;
		}
		if (index < 0) {
			return -1;
		}
		// Rounds down to an even segment, so a clamped 3 becomes 2.
		return index & 0xfffe;
	}
	
	public static void drawSegment(final Graphics graphics, final BitmapFont bitmapFont, final int frame, final int startX, final int startY, final int endX, final int endY) {
		final int screenStartX = startX - (GameWorld.cameraX << 8);
		final int screenEndX = endX - (GameWorld.cameraX << 8);
		final int screenStartY = startY - (GameWorld.cameraY << 8);
		final int screenEndY = endY - (GameWorld.cameraY << 8);
		int steps;
		// Frame 75 is stamped every 5 pixels (1280 / 256), others every 10. The end point itself
		// is drawn only when the segment is shorter than one step.
		if (frame == 75) {
			steps = GameWorld.distance(screenStartX - screenEndX, screenStartY - screenEndY) / 1280;
		}
		else {
			steps = GameWorld.distance(screenStartX - screenEndX, screenStartY - screenEndY) / 2560;
		}
		if (steps == 0) {
			bitmapFont.drawFrame(graphics, frame, screenEndX >> 8, screenEndY >> 8, 0, 0, 0);
		}
		else {
			// Integer division of the step can leave the last stamp short of the end point.
			final int stepX = (screenEndX - screenStartX) / steps;
			final int stepY = (screenEndY - screenStartY) / steps;
			for (int i = 0; i < steps; ++i) {
				bitmapFont.drawFrame(graphics, frame, screenStartX + stepX * i >> 8, screenStartY + stepY * i >> 8, 0, 0, 0);
			}
		}
	}
	
	// Cohen-Sutherland clipping of a line against a rectangle; false when the line lies fully outside.
	public static boolean clipLine(int x0, int y0, int x1, int y1, final int left, final int top, final int right, final int bottom) {
		int outcode0 = computeOutcode(x0, y0, left, top, right, bottom);
		int outcode1 = computeOutcode(x1, y1, left, top, right, bottom);
		int clipY = 0;
		int clipX = 0;
		// Only the visibility result is returned. The clipped endpoints are local and discarded.
		while ((outcode0 | outcode1) != 0x0) {
			if ((outcode0 & outcode1) != 0x0) {
				return false;
			}
			int outcode;
			if (outcode0 != 0) {
				outcode = outcode0;
			}
			else {
				outcode = outcode1;
			}
			// Bit 1 clips to bottom, 2 to top, 4 to right and 8 to left. The endpoints differ on
			// the tested bit, so the divisor is expected to be nonzero.
			if ((outcode & 0x1) != 0x0) {
				clipX = (x1 - x0) * (bottom - y0) / (y1 - y0) + x0;
				clipY = bottom;
			}
			else if ((outcode & 0x2) != 0x0) {
				clipX = (x1 - x0) * (top - y0) / (y1 - y0) + x0;
				clipY = top;
			}
			else if ((outcode & 0x4) != 0x0) {
				clipY = (y1 - y0) * (right - x0) / (x1 - x0) + y0;
				clipX = right;
			}
			else if ((outcode & 0x8) != 0x0) {
				clipY = (y1 - y0) * (left - x0) / (x1 - x0) + y0;
				clipX = left;
			}
			if (outcode == outcode0) {
				outcode0 = computeOutcode(clipX, clipY, left, top, right, bottom);
				y0 = clipY;
				x0 = clipX;
			}
			else {
				outcode1 = computeOutcode(clipX, clipY, left, top, right, bottom);
				y1 = clipY;
				x1 = clipX;
			}
		}
		return true;
	}
	
	private static boolean facesAway(final Enemy enemy, final Enemy enemy2) {
		// True when both face opposite ways and the first actor's facingLeft equals whether it
		// lies to the right of the second.
		return enemy.facingLeft != enemy2.facingLeft && enemy.posX > enemy2.posX == enemy.facingLeft;
	}
	
	private boolean updateCombo(final int keys) {
		// Holding adds 8 per call and releasing takes 1, never below zero. Five held calls reach
		// the threshold of 40. The counter is static and shared by every actor.
		if (GameWorld.isHeldAny(keys)) {
			Actor.climbCounter += 8;
		}
		else {
			--Actor.climbCounter;
		}
		if (Actor.climbCounter < 0) {
			Actor.climbCounter = 0;
		}
		return Actor.climbCounter >= 40;
	}
	
	public static void addFlagsA(final int flags) {
		Actor.allowedMask |= flags;
	}
	
	private void spawnEffect(final int id) {
		this.createSprite(39, 21, 0, 300);
		// Positions Actor.bullet in world coordinates at the horizontal centre and top quarter of
		// the visible screen.
		Actor.bullet.posX = GameWorld.cameraX + (LayoutConstants.screenWidth >> 1);
		Actor.bullet.posY = GameWorld.cameraY + (LayoutConstants.screenHeight >> 2);
		Actor.bullet.facingLeft = false;
		Actor.bullet.velX = (Actor.bullet.velY = (Actor.bullet.offsetX = (Actor.bullet.offsetY = 0)));
		Actor.bullet.getBox();
		GameWorld.registerActor(Actor.bullet);
		final Actor bullet = Actor.bullet;
		bullet.flags |= 0x80;
		final Actor bullet2 = Actor.bullet;
		bullet2.flags |= 0x40;
	}
	
	public static void addFlagsB(final int flags) {
		Actor.abilityFlags |= flags;
	}
	
	private void setTarget(final int frame, final boolean facingLeft, final int posX, final int posY) {
		// The attached sprite is created on the first call only. Later calls just move and turn
		// it.
		if (this.attachedSprite == null) {
			this.addSprite(12, 11, frame, this.aiMode - 1);
		}
		this.attachedSprite.facingLeft = facingLeft;
		this.attachedSprite.posX = posX;
		this.attachedSprite.posY = posY;
	}
	
	private void updateMovement() {
		boolean dampX = true;
		boolean dampY = true;
		this.checkGround();
		if (Actor.actionTimer > 0) {
			--Actor.actionTimer;
		}
		// An empty item slot 1 forces state 2 before the switch runs, so that state's velocity
		// halving takes over.
		if (Actor.itemCounts[1] <= 0) {
			this.setState(2);
		}
		// Cases 1, 5 and 10 fall through on purpose. Case 1 may switch to 14 first, and all three
		// reach the input handling only at a grid centre.
		switch (this.state) {
		case 1: {
			if (this.atGridCenter() && Actor.contactActor.type == 28 && Actor.contactActor.state == 1) {
				this.setState(14);
				break;
			}
		}
		// falls through
		case 5:
		case 10: {
			if (!this.atGridCenter()) {
				break;
			}
		}
		// falls through
		case 0:
		case 3:
		case 4:
		case 7:
		case 8: {
			if (!GameWorld.isHeldAny(65568)) {
				if (GameWorld.isPressed(4112)) {
					// Blocked sides leave state and facing alone, and dampX stays true, so the
					// current velocity decays.
					if (Actor.blockedLeft) {
						break;
					}
					if (this.velX > -2048) {
						this.velX -= 768;
					}
					if (this.velX < -2048) {
						this.velX = -2048;
					}
					this.setState(3);
					this.facingLeft = false;
					this.childFrame.setState(2);
					this.childFrame.facingLeft = false;
					dampX = false;
					break;
				}
				else if (GameWorld.isPressed(8256)) {
					if (Actor.blockedRight) {
						break;
					}
					if (this.velX < 2048) {
						this.velX += 768;
					}
					if (this.velX > 2048) {
						this.velX = 2048;
					}
					this.setState(3);
					this.facingLeft = true;
					this.childFrame.setState(2);
					this.childFrame.facingLeft = true;
					dampX = false;
					break;
				}
				else if (GameWorld.isPressed(16388) && GameWorld.scrollX > GameWorld.scrollMinX) {
					// Vertical speed is kept within 2048 of targetScrollX rather than of zero.
					if (this.velY > GameWorld.targetScrollX - 2048) {
						this.velY -= 768;
					}
					if (this.velY < GameWorld.targetScrollX - 2048) {
						this.velY = GameWorld.targetScrollX - 2048;
					}
					this.facingLeft = false;
					this.setState(7);
					this.childFrame.setState(0);
					dampY = false;
					break;
				}
				else if (GameWorld.isPressed(33024) && GameWorld.scrollX < GameWorld.scrollMaxX) {
					if (this.velY < GameWorld.targetScrollX + 2048) {
						this.velY += 768;
					}
					if (this.velY > GameWorld.targetScrollX + 2048) {
						this.velY = GameWorld.targetScrollX + 2048;
					}
					this.facingLeft = false;
					this.setState(8);
					this.childFrame.setState(0);
					dampY = false;
					break;
				}
				else {
					this.facingLeft = false;
					this.setState(0);
					this.childFrame.setState(0);
					break;
				}
			}
			else {
				// With the bonus key held, a negative countdown or a lock turns the actor toward
				// the nearest target. Otherwise the countdown rises one per frame and locks once
				// the display is 15 below its start.
				if (Enemy.bonusCountdown < 0 || Enemy.bonusLocked) {
					final Enemy nearestTarget = this.findNearestTarget();
					if (nearestTarget != null && this.posX <= nearestTarget.posX) {
						this.setState(5);
						this.facingLeft = true;
					}
					else {
						this.setState(5);
						this.facingLeft = false;
					}
					this.childFrame.setState(0);
					break;
				}
				++Enemy.bonusCountdown;
				GameWorld.timerDisplay = GameWorld.timerStart - Enemy.bonusCountdown;
				if (GameWorld.timerDisplay <= -15) {
					Enemy.bonusLocked = true;
					break;
				}
				break;
			}
		}
		case 2: {
			// Halving every frame and skipping damping lets speed fade out gradually.
			this.velX >>= 1;
			this.velY >>= 1;
			if (this.atGridCenter()) {
				GameWorld.playSound(12);
				dampY = false;
				dampX = false;
				break;
			}
			dampY = false;
			dampX = false;
			break;
		}
		case 6:
		case 12: {
			if (this.atGridCenter()) {
				// Only state 6 resets the bonus countdown to -1. State 12 just returns to idle and
				// restores the timer.
				if (this.state == 6) {
					Enemy.bonusCountdown = -1;
					Enemy.bonusLocked = false;
				}
				this.setState(0);
				this.childFrame.setState(0);
				GameWorld.timerDisplay = GameWorld.timerStart;
				break;
			}
			break;
		}
		case 9: {
			// Moves posX one pixel directly. Velocity is untouched and still damped below.
			if (GameWorld.isPressed(4112)) {
				--this.posX;
				this.childFrame.setState(2);
				this.childFrame.facingLeft = false;
				break;
			}
			else if (GameWorld.isPressed(8256)) {
				++this.posX;
				this.childFrame.setState(2);
				this.childFrame.facingLeft = true;
				break;
			}
			break;
		}
		case 13:
		case 14: {
			if (this.atGridCenter()) {
				this.setState(0);
				break;
			}
			break;
		}
		default:
			break;
		}
		// Moves velocity 768 toward zero per frame and snaps it to zero within 768, so no sign
		// flip can happen. Y does the same around targetScrollX.
		if (dampX) {
			if (this.velX > 768) {
				this.velX -= 768;
			}
			else if (this.velX < -768) {
				this.velX += 768;
			}
			else {
				this.velX = 0;
			}
		}
		if (dampY) {
			if (this.velY > GameWorld.targetScrollX + 768) {
				this.velY -= 768;
			}
			else if (this.velY < GameWorld.targetScrollX - 768) {
				this.velY += 768;
			}
			else {
				this.velY = GameWorld.targetScrollX;
			}
		}
		this.syncCompanion(true);
	}
	
	private Enemy findNearestTarget() {
		Enemy nearest = null;
		// Uses squared distance, so only candidates under 200000, about 447 pixels away, can be
		// chosen. Sprites (spriteIndex 0 or more) are skipped.
		int bestDistance = 200000;
		for (int i = 0; i < GameWorld.actorCount; ++i) {
			final Enemy candidate = GameWorld.actors[i];
			if (candidate != null && candidate.spriteIndex < 0 && (candidate.type == 26 || candidate.type == 30 || candidate.type == 31 || (candidate.type == 28 && candidate.state == 2) || candidate.type == 34)) {
				final int distance = (candidate.posX - this.posX) * (candidate.posX - this.posX) + (candidate.posY - this.posY) * (candidate.posY - this.posY);
				if (distance < bestDistance) {
					nearest = candidate;
					bestDistance = distance;
				}
			}
		}
		return nearest;
	}
	
	static {
		bonusTimer = 0;
		bonusCountdown = 0;
		bonusLocked = false;
		activator = null;
		Enemy.enabled2 = true;
		Enemy.paused = false;
		Enemy.hidden = false;
		Enemy.chasing = false;
		// Each table has three entries, indexed by level or difficulty 0 to 2.
		maxHealthByLevel = new int[] { 300, 400, 500 };
		difficultySpeeds = new int[] { 150, 200, 250 };
		speedTiersSlow = new int[] { 100, 140, 200 };
		attackPowerByDifficulty = new int[] { 50, 40, 30 };
		dropDelays = new int[] { 80, 60, 40 };
		attackDelays = new int[] { 20, 30, 30 };
		dropChanceByLevel = new int[] { 10, 20, 30 };
		Enemy.cameraState = 0;
		ammoCosts = new int[] { 40, 30, 20 };
		Enemy.countdown = 0;
		Enemy.exited = false;
		Enemy.idleOffsetX = 55;
		Enemy.idleOffsetY = 60;
		Enemy.walkWidth = 68;
		Enemy.walkPadX = 18;
		Enemy.runWidth = 82;
		Enemy.runHeight = 111;
		Enemy.runPadX = 18;
		Enemy.jumpHeight2 = 176;
		Enemy.jumpPadX = 42;
		// Computed once at class load from LayoutConstants, so the screen size must be set before
		// Enemy is first used.
		Enemy.leftStartX = LayoutConstants.screenWidth / 2 - 27;
		Enemy.leftStartY = LayoutConstants.screenHeight / 2 - 105;
		Enemy.leftEndX = LayoutConstants.screenWidth / 2 - 100;
		Enemy.leftEndY = LayoutConstants.screenHeight / 2 - 30;
		Enemy.rightStartX = LayoutConstants.screenWidth / 2 + 50;
		Enemy.leftBound = LayoutConstants.screenHeight / 2 - 30;
		Enemy.buttonY = LayoutConstants.screenWidth / 2 - 27;
		Enemy.rightBound = LayoutConstants.screenHeight / 2 + 45;
		Enemy.actorSize = 96;
		Enemy.maxRange = 500;
		Enemy.maxChaseRange = 500;
		Enemy.fleeX = 55;
		Enemy.fleeY = 55;
		Enemy.shotSpeed = 50;
		Enemy.stepOffset = 12;
		Enemy.shotOffsetY = 28;
		Enemy.stompHeight = 70;
		Enemy.stompPadX = 50;
		Enemy.bodyWidth = 72;
		Enemy.attackRange = 72;
		Enemy.tileCheckX = 40;
		Enemy.tileCheckY = 40;
		Enemy.idleFrames = 0;
		Enemy.gravityStep = 4;
		Enemy.frictionStep = 6;
		Enemy.bodyHeight2 = 28;
		Enemy.frameHeight = 28;
		Enemy.randomSeed = 12345;
		Enemy.animFrames = 11;
		Enemy.animSpeed = 12;
		Enemy.zeroOffset = 0;
		Enemy.deathDelay = 65;
		Enemy.phase = 0;
		Enemy.noTarget = -1;
		Enemy.noSegment = -1;
		Enemy.blinkCounter = 1;
		Enemy.debugDraw = false;
	}
}
