package com.solsatra.android.GAND.GloftASCR.actor;

import com.solsatra.android.GAND.GloftASCR.ML.*;

public class Enemy extends Actor {
	private boolean leaving;
	public static int bonusTimer;
	private int dodgeCount;
	public static int bonusCountdown;
	public static boolean bonusLocked;
	public static Enemy activator;
	private static boolean contactArmed;
	public static boolean paused;
	public static boolean hidden;
	public static boolean chasing;
	public static final int[] maxHealthByDifficulty;
	public static final int[] type32Health;
	public static final int[] type23Health;
	public static final int[] attackPowerByDifficulty;
	public static final int[] heavyHitDamage;
	public static final int[] lowHealthRecoverChance;
	public static final int[] recoverChance;
	public static int cameraState;
	static final int[] ammoRefills;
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
	public int attackPhase;
	
	public Enemy() {
		leaving = false;
		dodgeCount = 10;
		dead = false;
	}
	
	public Enemy(final short[] data) {
		super(data);
		leaving = false;
		dodgeCount = 10;
		dead = false;
		// Type 7 always becomes the companion. Type 34 becomes the companion only if none is set
		// yet. Type 16 becomes the thrown object only when data word 5 is 1.
		switch (type) {
		case 16: {
			if (data[5] == 1) {
				GameWorld.thrownObject = this;
				return;
			}
			break;
		}
		case 7: {
			GameWorld.companion = this;
			break;
		}
		case 34: {
			if (GameWorld.companion == null) {
				GameWorld.companion = this;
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
		// Length is in 1/256 pixel units, so holdSegment 2 gives 6144, which is 24 pixels along
		// the angle taken from swingAngle' high bits.
		final int length = this.holdSegment * 3072;
		final int angle = this.swingAngle >> 8;
		final int dx = GameWorld.sin(angle) * length >> 8;
		final int dy = GameWorld.cos(angle) * length >> 8;
		enemy.fixedX = this.fixedX + dx;
		// Adds the other actor's height so it hangs below the projected point. Accelerations
		// (accelX, accelY) and velocities are cleared so no motion carries over.
		enemy.fixedY = dy + this.fixedY + (enemy.bounds[3] - enemy.bounds[1] << 8);
		enemy.posX = enemy.fixedX >> 8;
		enemy.posY = enemy.fixedY >> 8;
		enemy.accelY = 0;
		enemy.accelX = 0;
		enemy.velY = 0;
		enemy.velX = 0;
	}
	
	// Returns the even segment index hit along this actor's reach, or -1 when the other actor is out of it.
	private int findGrabSegment(final Enemy enemy) {
		if (enemy.fixedY < this.fixedY) {
			return -1;
		}
		final int reach = this.segmentCount * 3072;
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
		final int length = this.holdSegment * 3072;
		final int angle = this.swingAngle >> 8;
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
		// With segmentCount 6 and a gap of 12288, (12288 - 6144) / 3072 = 2.
		int index = (enemy.fixedY - this.fixedY - 6144) / 3072;
		if (index < 0) {
			index = 0;
		}
		// When segmentCount is below 2 the upper clamp goes negative and the check after it returns -1.
		if (index > this.segmentCount - 2) {
			index = this.segmentCount - 2;
		}
		if (index < 0) {
			return -1;
		}
		// Rounds down to an even segment, so a clamped 3 becomes 2.
		return index & 0xfffe;
	}
	
	public static void drawSegment(final GameGraphics graphics, final AnimTable sprites, final int frame, final int startX, final int startY, final int endX, final int endY) {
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
			sprites.drawAllParts(graphics, frame, screenEndX >> 8, screenEndY >> 8, 0, 0, 0);
		}
		else {
			// Integer division of the step can leave the last stamp short of the end point.
			final int stepX = (screenEndX - screenStartX) / steps;
			final int stepY = (screenEndY - screenStartY) / steps;
			for (int i = 0; i < steps; ++i) {
				sprites.drawAllParts(graphics, frame, screenStartX + stepX * i >> 8, screenStartY + stepY * i >> 8, 0, 0, 0);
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
		if (GameWorld.isKeyPressed(keys)) {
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
	
	public static void unlockModes(final int flags) {
		Actor.unlockedModes |= flags;
	}
	
	private void spawnEffect(final int id) {
		this.createSprite(39, 21, 0, 300);
		// Positions Actor.newSprite in world coordinates at the horizontal centre and top quarter of
		// the visible screen.
		Actor.newSprite.posX = GameWorld.cameraX + (LayoutConstants.SCREEN_WIDTH >> 1);
		Actor.newSprite.posY = GameWorld.cameraY + (LayoutConstants.SCREEN_HEIGHT >> 2);
		Actor.newSprite.facingLeft = false;
		Actor.newSprite.velX = (Actor.newSprite.velY = (Actor.newSprite.accelX = (Actor.newSprite.accelY = 0)));
		Actor.newSprite.getBox();
		GameWorld.addActor(Actor.newSprite);
		Actor.newSprite.flags |= 0x80;
		Actor.newSprite.flags |= 0x40;
	}
	
	public static void unlockSkills(final int flags) {
		Actor.unlockedSkills |= flags;
	}
	
	private void placeAttachedSprite(final int frame, final boolean facingLeft, final int posX, final int posY) {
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
		// reach the input handling only when the animation ends.
		switch (this.state) {
		case 1: {
			if (this.isAnimDone() && Actor.currentFrame.type == 28 && Actor.currentFrame.state == 1) {
				this.setState(14);
				break;
			}
		}
		// falls through
		case 5:
		case 10: {
			if (!this.isAnimDone()) {
				break;
			}
		}
		// falls through
		case 0:
		case 3:
		case 4:
		case 7:
		case 8: {
			if (!GameWorld.isKeyPressed(65568)) {
				if (GameWorld.isKeyHeld(4112)) {
					// Blocked sides leave state and facing alone, and dampX stays true, so the
					// current velocity decays.
					if (Actor.wallLeft) {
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
					this.childActor.setState(2);
					this.childActor.facingLeft = false;
					dampX = false;
					break;
				}
				else if (GameWorld.isKeyHeld(8256)) {
					if (Actor.wallRight) {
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
					this.childActor.setState(2);
					this.childActor.facingLeft = true;
					dampX = false;
					break;
				}
				else if (GameWorld.isKeyHeld(16388) && GameWorld.scrollY > GameWorld.scrollMinY) {
					// Vertical speed is kept within 2048 of scrollSpeedY rather than of zero.
					if (this.velY > GameWorld.scrollSpeedY - 2048) {
						this.velY -= 768;
					}
					if (this.velY < GameWorld.scrollSpeedY - 2048) {
						this.velY = GameWorld.scrollSpeedY - 2048;
					}
					this.facingLeft = false;
					this.setState(7);
					this.childActor.setState(0);
					dampY = false;
					break;
				}
				else if (GameWorld.isKeyHeld(33024) && GameWorld.scrollY < GameWorld.scrollMaxY) {
					if (this.velY < GameWorld.scrollSpeedY + 2048) {
						this.velY += 768;
					}
					if (this.velY > GameWorld.scrollSpeedY + 2048) {
						this.velY = GameWorld.scrollSpeedY + 2048;
					}
					this.facingLeft = false;
					this.setState(8);
					this.childActor.setState(0);
					dampY = false;
					break;
				}
				else {
					this.facingLeft = false;
					this.setState(0);
					this.childActor.setState(0);
					break;
				}
			}
			else {
				// With the bonus key held, a negative countdown or a lock turns the actor toward
				// the nearest target. Otherwise the countdown rises one per frame and locks once
				// the display falls to -15.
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
					this.childActor.setState(0);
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
			if (this.isAnimDone()) {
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
			if (this.isAnimDone()) {
				// Only state 6 resets the bonus countdown to -1. State 12 just returns to idle and
				// restores the timer.
				if (this.state == 6) {
					Enemy.bonusCountdown = -1;
					Enemy.bonusLocked = false;
				}
				this.setState(0);
				this.childActor.setState(0);
				GameWorld.timerDisplay = GameWorld.timerStart;
				break;
			}
			break;
		}
		case 9: {
			// Moves posX one pixel directly. Velocity is untouched and still damped below.
			if (GameWorld.isKeyHeld(4112)) {
				--this.posX;
				this.childActor.setState(2);
				this.childActor.facingLeft = false;
				break;
			}
			else if (GameWorld.isKeyHeld(8256)) {
				++this.posX;
				this.childActor.setState(2);
				this.childActor.facingLeft = true;
				break;
			}
			break;
		}
		case 13:
		case 14: {
			if (this.isAnimDone()) {
				this.setState(0);
				break;
			}
			break;
		}
		default:
			break;
		}
		// Moves velocity 768 toward zero per frame and snaps it to zero within 768, so no sign
		// flip can happen. Y does the same around scrollSpeedY.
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
			if (this.velY > GameWorld.scrollSpeedY + 768) {
				this.velY -= 768;
			}
			else if (this.velY < GameWorld.scrollSpeedY - 768) {
				this.velY += 768;
			}
			else {
				this.velY = GameWorld.scrollSpeedY;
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
		Enemy.contactArmed = true;
		Enemy.paused = false;
		Enemy.hidden = false;
		Enemy.chasing = false;
		// Each table has three entries, indexed by level or difficulty 0 to 2.
		maxHealthByDifficulty = new int[] { 300, 400, 500 };
		type32Health = new int[] { 150, 200, 250 };
		type23Health = new int[] { 100, 140, 200 };
		attackPowerByDifficulty = new int[] { 50, 40, 30 };
		heavyHitDamage = new int[] { 80, 60, 40 };
		lowHealthRecoverChance = new int[] { 20, 30, 30 };
		recoverChance = new int[] { 10, 20, 30 };
		Enemy.cameraState = 0;
		ammoRefills = new int[] { 40, 30, 20 };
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
		Enemy.leftStartX = LayoutConstants.SCREEN_WIDTH / 2 - 27;
		Enemy.leftStartY = LayoutConstants.SCREEN_HEIGHT / 2 - 105;
		Enemy.leftEndX = LayoutConstants.SCREEN_WIDTH / 2 - 100;
		Enemy.leftEndY = LayoutConstants.SCREEN_HEIGHT / 2 - 30;
		Enemy.rightStartX = LayoutConstants.SCREEN_WIDTH / 2 + 50;
		Enemy.leftBound = LayoutConstants.SCREEN_HEIGHT / 2 - 30;
		Enemy.buttonY = LayoutConstants.SCREEN_WIDTH / 2 - 27;
		Enemy.rightBound = LayoutConstants.SCREEN_HEIGHT / 2 + 45;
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

   private void updateState() {
      // While no partner is attached, ammo holds the id passed to GameWorld.findActor. A value of -1
      // means there is none, and the whole update is skipped.
      if(this.partner == null) {
         if(this.ammo == -1) {
            return;
         }

         this.attachTo(GameWorld.findActor(this.ammo));
         // attributes keeps the partner's X from the moment of attaching. States 1, 4, 14 and 21
         // walk back to this X.
         this.attributes = this.partner.posX;
      }

      this.getBox();
      // This is set every tick before the switch. State 17 clears it only on the tick that spawns
      // its sprite, and later ticks set it again.
      Actor.focus = this;
      int targetX;
      switch(this.state) {
      case 1:
         if(!this.isFacing(GameWorld.player)) {
            this.facingLeft = !this.facingLeft;
         }

         this.resolveHit();
         // The post-decrement tests the old value, so after cooldown = 25 the move happens on the
         // 26th tick. A lockTicks of exactly 550 holds the enemy in this state.
         if(this.cooldown-- <= 0 && this.lockTicks != 550) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 2:
         this.altTargetIndex = this.lockTicks;
         if(this.isAnimDone()) {
            if(this.lockTicks < 55) {
               if(!this.isFacing(GameWorld.player)) {
                  this.facingLeft = !this.facingLeft;
               }

               GameWorld.player.facingLeft = !this.facingLeft;
               this.setState(18);
               return;
            }

            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 3:
         if(this.isAnimDone()) {
            this.cooldown = 25;
            this.setState(1);
         }

         return;
      case 4:
         this.velX = this.facingLeft?-2048:2048;
         // Velocities are fixed point with 8 fraction bits, so 2048 >> 8 moves 8 pixels per tick.
         // If the next step would end farther from attributes than the enemy is now, it would
         // overshoot, so the enemy snaps onto attributes instead.
         if(Math.abs(this.posX + (this.velX >> 8) - this.attributes) > Math.abs(this.posX - this.attributes)) {
            this.posX = this.attributes;
            this.posX = this.facingLeft?this.posX:this.posX;
            this.posY -= 120;
            this.setState(5);
         }

         return;
      case 5:
         this.accelY = 0;
         this.accelX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.isAnimDone()) {
            this.posX += this.facingLeft?-90:90;
            this.posY += 0;
            this.cooldown = 15;
            this.direction = GameWorld.random(1, 3);
            // lockTicks below 275 selects state 7, the only one of the pair that calls moveStep on
            // entry.
            this.setState(this.lockTicks < 275?7:6);
            if(this.state == 7) {
               this.moveStep(2, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      case 6:
      case 7:
         this.accelY = 0;
         this.accelX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.facingLeft) {
            // Tiles are 24 pixels and values below 12 are open. The enemy shifts 12 pixels only
            // while its leading edge (bounds[0] facing left, bounds[2] facing right) is over an
            // open tile.
            if(GameWorld.tileAt(this.bounds[0] / 24, this.posY / 24) < 12) {
               this.posX -= 12;
            }
         } else if(GameWorld.tileAt(this.bounds[2] / 24, this.posY / 24) < 12) {
            this.posX += 12;
         }

         // direction, drawn in state 5, counts the passes left. At zero the enemy turns and jumps
         // (state 8) instead of going to state 9.
         if(this.cooldown-- <= 0) {
            this.attachedSprite = null;
            if(--this.direction == 0) {
               this.facingLeft = !this.facingLeft;
               this.setState(8);
               return;
            }

            this.posX += this.facingLeft?90:-90;
            this.posY += 0;
            this.cooldown = 15;
            this.setState(9);
         }

         return;
      case 8:
         this.accelY = 1536;
         // The jump velocity is set only on animation frame 1 with frameTick 0. 3328 >> 8 is 13
         // pixels across and -4352 >> 8 is 17 pixels up per tick.
         if(this.animIndex == 1 && this.frameTick == 0) {
            this.velX = this.facingLeft?-3328:3328;
            this.velY = -4352;
         }

         // After state 7 the jump aims at the partner, otherwise at the player. Horizontal speed
         // is cut once the target would be overshot.
         if(this.lastState == 7) {
            targetX = this.partner.posX;
         } else {
            targetX = GameWorld.player.posX;
         }

         if(Math.abs(this.posX + (this.velX >> 8) - targetX) > Math.abs(this.posX - targetX)) {
            this.velX = 0;
         }

         if(this.isAnimDone()) {
            GameWorld.playSound(16);
            this.setState(this.lockTicks < 275?11:10);
            if(this.state == 11) {
               this.moveStep(3, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      case 9:
         this.accelY = 0;
         this.accelX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.isAnimDone()) {
            this.facingLeft = !this.facingLeft;
            this.posX += this.facingLeft?-90:90;
            this.posY += 0;
            this.setState(this.lockTicks < 275?7:6);
            if(this.state == 7) {
               this.moveStep(2, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      // Only states 10 and 11 leave the switch by break and share the airborne code below. Every
      // other state returns.
      case 10:
         break;
      case 11:
         this.moveStep(3, this.facingLeft, this.posX, this.posY);
         break;
      case 14:
         this.resolveHit();
         if(this.isAnimDone()) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 16:
         this.lockTicks = 0;
         if(this.isAnimDone()) {
            this.setState(17);
            Actor.clearBusy();
            Actor.pendingCount = 2;
         }

         return;
      case 17:
         // Flag 0x20 makes the spawn run once while it stays set.
         if((this.flags & 0x20) == 0) {
            Actor.focus = null;
            this.flags |= 0x40;
            this.flags |= 0x20;
            this.createSprite(16, 15, 11, 201);
            Actor.newSprite.facingLeft = false;
            // Places the sprite mirrored from the player across the enemy: with the enemy at 200
            // and the player at 150 it lands at 250.
            Actor.newSprite.posX = this.posX + (this.posX - GameWorld.player.posX);
            Actor.newSprite.posY = this.posY - 40;
            Actor.newSprite.accelY = Actor.newSprite.accelX = Actor.newSprite.velY = Actor.newSprite.velX = 0;
            Actor.newSprite.getBox();
            GameWorld.addActor(Actor.newSprite);
         }

         return;
      case 18:
         if(this.isAnimDone()) {
            this.setState(19);
            if(!GameWorld.player.isFacing(this)) {
               GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
            }

            GameWorld.player.setState(152);
            GameWorld.player.accelY = GameWorld.player.accelX = GameWorld.player.velY = GameWorld.player.velX = 0;
            this.spawnAt(17, 35);
            Actor.climbCounter = 20;
         }

         return;
      case 19:
         // climbCounter is set to 20 on entering state 19. At zero the player is released and
         // driven toward the enemy at 16 pixels per tick, every tick, until the two touch: then
         // the enemy goes to state 21 and the player is hit.
         if(Actor.climbCounter == 0) {
            if(this.attachedSprite != null) {
               this.drop();
            }

            GameWorld.player.velX = this.posX > GameWorld.player.posX?4096:-4096;
            GameWorld.player.setState(0);
            if(Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
               this.setState(21);
               GameWorld.player.handleEvent(4, 0, 0, this);
               GameWorld.player.accelY = GameWorld.player.accelX = GameWorld.player.velY = GameWorld.player.velX = 0;
            }

            return;
         }

         // When updateClimb returns true the hold ends: the enemy goes to state 20 and pending
         // state 4 is set.
         if(this.updateClimb(65568)) {
            this.setState(20);
            Actor.startSlowMotion(4);
         }

         return;
      case 20:
         if(this.attachedSprite != null) {
            this.drop();
         }

         // Runs at the player at 16 pixels per tick. On contact it spawns effect 1 and goes to
         // state 16.
         this.velX = this.posX > GameWorld.player.posX?-4096:4096;
         if(Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
            this.spawnEffect(1);
            this.velX = 0;
            this.setState(16);
            GameWorld.player.setState(57);
         }

         return;
      case 21:
         if(this.isAnimDone()) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 23:
         if(this.isAnimDone()) {
            this.setState(1);
         }

         return;
      default:
         return;
      }

      this.accelY = 1536;
      if(this.state == 11) {
         targetX = this.partner.posX;
      } else {
         targetX = GameWorld.player.posX;
      }

      if(Math.abs(this.posX + (this.velX >> 8) - targetX) > Math.abs(this.posX - targetX)) {
         this.velX = 0;
      }

      if(Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
         GameWorld.player.handleEvent(4, 0, 0, this);
      }

      // When Actor.newSprite is set, it is kept on the enemy's position while the enemy is airborne.
      if(Actor.newSprite != null) {
         Actor.newSprite.posX = this.posX;
         Actor.newSprite.posY = this.posY;
      }

      // Tile values of 18 and above count as floor here. The feet tile and the two tiles below are
      // checked, so a landing is caught up to two tiles (48 pixels) ahead.
      if(GameWorld.tileAt(this.posX / 24, this.posY / 24) >= 18 || GameWorld.tileAt(this.posX / 24, this.posY / 24 + 1) >= 18 || GameWorld.tileAt(this.posX / 24, this.posY / 24 + 2) >= 18) {
         // snap onto the first solid tile below
         if(GameWorld.tileAt(this.posX / 24, this.posY / 24) < 18) {
            if(GameWorld.tileAt(this.posX / 24, this.posY / 24 + 1) >= 18) {
               this.posY += 24;
            } else if(GameWorld.tileAt(this.posX / 24, this.posY / 24 + 2) >= 18) {
               this.posY += 48;
            }
         }

         // Snaps to the top row of the tile plus one: posY 53 becomes 2 * 24 + 1 = 49.
         this.posY = this.posY / 24 * 24 + 1;
         this.accelY = 0;
         this.accelX = 0;
         this.velY = 0;
         this.velX = 0;
         // Landing from state 11 spawns two sprites facing opposite ways. Each one is set up and
         // added before the next createSprite call refills Actor.newSprite. fixedX and fixedY hold
         // the position shifted left 8 bits, matching the fixed-point velocities.
         if(this.state == 11) {
            this.attachedSprite = null;
            this.createSprite(8, 7, 4, 201);
            Actor.newSprite.facingLeft = false;
            Actor.newSprite.fixedX = this.posX << 8;
            Actor.newSprite.fixedY = this.posY << 8;
            Actor.newSprite.posX = this.posX;
            Actor.newSprite.posY = this.posY;
            Actor.newSprite.accelY = Actor.newSprite.accelX = Actor.newSprite.velY = Actor.newSprite.velX = 0;
            Actor.newSprite.getBox();
            GameWorld.addActor(Actor.newSprite);
            this.createSprite(8, 7, 4, 201);
            Actor.newSprite.facingLeft = true;
            Actor.newSprite.fixedX = this.posX << 8;
            Actor.newSprite.fixedY = this.posY << 8;
            Actor.newSprite.posX = this.posX;
            Actor.newSprite.posY = this.posY;
            Actor.newSprite.accelY = Actor.newSprite.accelX = Actor.newSprite.velY = Actor.newSprite.velX = 0;
            Actor.newSprite.getBox();
            GameWorld.addActor(Actor.newSprite);
         }

         this.setState(14);
      }
   }

   /**
    * Runs states 71 to 83. Facing flips whenever isFacing(player) is false, except in state 80.
    * resolve decides whether resolveHit runs after the switch. States 81 to 83 return early and
    * skip pushPlayerOut, resolveHit and the floor check.
    */
   private void updateEvadeState() {
      this.stateFlags = 1;
      if(!this.isFacing(GameWorld.player) && this.state != 80) {
         this.facingLeft = !this.facingLeft;
      }

      boolean resolve;
      switch(this.state) {
      case 71:
         this.stateFlags = 0;
         this.velX = 0;
         if(this.isNearPlayer()) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 72:
         resolve = false;
         break;
      case 74:
         this.moveStep(14, this.facingLeft, this.posX, this.posY);
         this.stateFlags = 1;
         // Backs off against facing at 3 pixels per tick, but only while the tiles just above the
         // bottom edge on both sides are open (below 12).
         if(GameWorld.tileAt(this.bounds[0] / 24, this.bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(this.bounds[2] / 24, this.bounds[3] / 24 - 1) < 12) {
            this.velX = this.facingLeft?768:-768;
         }

         if(this.isAnimDone()) {
            this.attachedSprite = null;
            this.setState(71);
         }

         resolve = false;
         break;
      case 75:
         this.velX = 0;
         this.flags |= 0x10;
         // Skips the spawn when the hit box has zero width. The centre is (a + b) >> 1, since +
         // binds tighter than >>: edges 100 and 140 give 120.
         if(this.hitBounds[0] != this.hitBounds[2]) {
            this.createSprite(16, 15, 17, 200);
            Actor.newSprite.facingLeft = false;
            Actor.newSprite.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
            Actor.newSprite.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
            Actor.newSprite.velX = this.facingLeft?-768:768;
            Actor.newSprite.velY = -2304;
            Actor.newSprite.getBox();
            Actor.newSprite.flags |= 0x10;
            GameWorld.addActor(Actor.newSprite);
         }

         if(this.isAnimDone()) {
            if(Math.abs(GameWorld.player.posX - this.posX) < 100) {
               this.setState(77);
            } else {
               this.setState(76);
            }

            this.cooldown = 30;
         }

         resolve = true;
         break;
      case 76:
         if(this.canReach()) {
            this.velX = this.facingLeft?-512:512;
         } else {
            this.velX = 0;
         }

         if(Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
            this.setState(77);
         }

         // With cooldown = 30 and a strict < 0 test, this state ends on the 32nd tick.
         if(this.cooldown-- < 0) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 77:
         if(this.isSolidBehind()) {
            this.velX = this.facingLeft?512:-512;
         } else {
            this.velX = 0;
         }

         if(this.cooldown-- < 0) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 78:
         if(GameWorld.tileAt(this.posX / 24, this.posY / 24) < 18 && GameWorld.tileAt(this.posX / 24, this.posY / 24 + 1) < 18 && GameWorld.tileAt(this.posX / 24, this.posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(GameWorld.tileAt(this.posX / 24, this.posY / 24) < 18) {
            if(GameWorld.tileAt(this.posX / 24, this.posY / 24 + 1) >= 18) {
               this.posY += 24;
            } else if(GameWorld.tileAt(this.posX / 24, this.posY / 24 + 2) >= 18) {
               this.posY += 48;
            }
         }

         this.posY = this.posY / 24 * 24 + 1;
         this.accelY = 0;
         this.accelX = 0;
         this.velY = 0;
         this.velX = 0;
         this.setState(80);
         resolve = false;
         break;
      case 79:
         if(this.isAnimDone()) {
            this.setState(80);
         }

         resolve = false;
         break;
      case 80:
         this.velY = this.velX = 0;
         this.flags &= ~0x10;
         this.flags |= 0x40;
         resolve = false;
         break;
      case 81:
         if(Actor.overlaps(GameWorld.player.bounds, this.bounds) && GameWorld.player.state == 104) {
            GameWorld.playSound(14);
            this.setState(82);
         }

         return;
      case 82:
         if(this.isAnimDone()) {
            this.setState(83);
         }

         return;
      case 83:
         if(this.isAnimDone()) {
            this.flags |= 0x40;
         }

         return;
      default:
         resolve = false;
         break;
      }

      // State 80 is the final stop, so the player is not pushed out of its box there.
      if(this.state != 80) {
         this.pushPlayerOut();
      }

      if(resolve) {
         this.resolveHit();
      }

      // start falling when there is no floor underneath
      if(GameWorld.tileAt(this.posX / 24, this.posY / 24) < 12 && this.state != 78) {
         this.setState(78);
         this.velX = 0;
         this.accelY = 1536;
         this.velY = 5120;
      }

   }

   /**
    * Runs states 39 to 55. resolveHit is called only when resolve is set. When it returns true,
    * the player's lockTicks is set to 3 and the neighbor check and pushPlayerOut are skipped for that
    * tick.
    */
   private void updateRouteState() {
      boolean resolve;
      int targetX;
      switch(state) {
      case 39:
         stateFlags = 0;
         if(tryOvertake(GameWorld.player)) {
            setState(41);
         }

         resolve = true;
         break;
      case 40:
         if(!isFacing(GameWorld.player)) {
            facingLeft = !facingLeft;
         }

         if(Math.abs(posX - GameWorld.player.posX) > 100) {
            velX = facingLeft?-2048:2048;
         } else {
            velY = 0;
            velX = 0;
            setState(45);
         }

         resolve = true;
         break;
      case 41:
         stateFlags = 1;
         if(!isFacing(GameWorld.player)) {
            facingLeft = !facingLeft;
         }

         if(isAnimDone()) {
            setState(45);
         }

         resolve = true;
         break;
      case 42:
         velY = 0;
         velX = 0;
         facingLeft = GameWorld.player.posX - posX < 0;
         if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12) {
            velX = facingLeft?768:-768;
         }

         if(isAnimDone()) {
            attachedSprite = null;
            velY = 0;
            velX = 0;
            // With lockTicks left the enemy resumes at 39. At 0 it goes through 43 to 44, where
            // 0x40 is set and it stays.
            if(lockTicks > 0) {
               setState(39);
            } else {
               setState(43);
            }
         }

         resolve = false;
         break;
      case 43:
         stateFlags = 0;
         if(isAnimDone()) {
            drop();
            setState(44);
         }

         return;
      case 44:
         velY = velX = 0;
         flags |= 0x40;
         return;
      case 45:
         if(!isFacing(GameWorld.player)) {
            facingLeft = !facingLeft;
         }

         if(isAnimDone()) {
            drop();
            setState(46);
         }

         resolve = true;
         break;
      case 46:
         // Jump speed is 11520 >> 8 = 45 pixels up and 3840 >> 8 = 15 pixels across per tick. The
         // overshoot test uses the previous tick's velX.
         velY = -11520;
         accelY = 1536;
         targetX = GameWorld.player.posX;
         if(Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX)) {
            velX = 0;
         } else {
            velX = facingLeft?-3840:3840;
         }

         if(isAnimDone()) {
            // ammo is reused as a tick budget for the chase in states 50 and 51. Both states
            // decrement it, and the chase ends in state 49 when it is spent.
            ammo = 30;
            setState(51);
         }

         resolve = false;
         break;
      case 47:
         velY = 7680;
         accelY = 1536;
         targetX = GameWorld.player.posX;
         if(Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX)) {
            velX = 0;
         }

         if(Actor.overlaps(GameWorld.player.bounds, bounds)) {
            GameWorld.player.handleEvent(4, 0, 0, this);
         }

         if(GameWorld.tileAt(posX / 24, posY / 24) < 18 && GameWorld.tileAt(posX / 24, posY / 24 + 1) < 18 && GameWorld.tileAt(posX / 24, posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(GameWorld.tileAt(posX / 24, posY / 24) < 18) {
            if(GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18) {
               posY += 24;
            } else if(GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18) {
               posY += 48;
            }
         }

         posY = posY / 24 * 24 + 1;
         accelY = 0;
         accelX = 0;
         velY = 0;
         velX = 0;
         cooldown = 10;
         setState(48);
         resolve = false;
         break;
      case 48:
         if(Math.abs(posX - GameWorld.player.posX) > 100) {
            setState(40);
         } else if(cooldown-- <= 0) {
            // below half of the difficulty's starting value
            if(lockTicks <= type32Health[GameWorld.difficulty] >> 1) {
               setState(52);
            } else {
               setState(45);
            }
         }

         resolve = true;
         break;
      case 49:
         if(!isFacing(GameWorld.player)) {
            facingLeft = !facingLeft;
         }

         velY = velX = 0;
         if(isAnimDone()) {
            setState(47);
         }

         resolve = false;
         break;
      case 50:
         velY = velX = 0;
         if(Math.abs(posX - GameWorld.player.posX) >= 20) {
            setState(51);
         }

         if(ammo-- <= 0) {
            setState(49);
         }

         resolve = false;
         break;
      case 51:
         velY = 0;
         targetX = GameWorld.player.posX;
         facingLeft = posX - GameWorld.player.posX > 0;
         velX = facingLeft?-768:768;
         if(Math.abs(posX - GameWorld.player.posX) < 20) {
            setState(50);
         }

         if(ammo-- <= 0) {
            setState(49);
         }

         resolve = false;
         break;
      case 52:
         facingLeft = posX - GameWorld.player.posX > 0;
         if(attachedSprite == null && Math.abs(posX - GameWorld.player.posX) < 80) {
            spawnAt(13, 45);
         }

         // The counter works only with a sprite attached, the player within 80 pixels, and the key
         // hit on this tick.
         if(attachedSprite != null && Math.abs(posX - GameWorld.player.posX) < 80 && GameWorld.isKeyPressed(33024)) {
            if(!GameWorld.player.isFacing(this)) {
               GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
            }

            GameWorld.player.velX = GameWorld.player.facingLeft?-2560:2560;
            drop();
            spawnAt(14, 45);
            GameWorld.player.setState(132);
            setState(54);
            return;
         }

         if(isAnimDone()) {
            spawnAt(15, 45);
            setState(53);
         }

         resolve = false;
         break;
      case 53:
         if(Actor.overlaps(GameWorld.player.bounds, hitBounds)) {
            GameWorld.player.handleEvent(4, 0, 0, this);
         }

         velX = facingLeft?-2048:2048;
         if(isAnimDone()) {
            drop();
            setState(45);
         }

         resolve = false;
         break;
      case 54:
         if(animIndex >= 6) {
            drop();
            // From frame 6 on, the player is held at the enemy's position. Before that the player
            // is pushed at 18 pixels per tick (4608 >> 8).
            GameWorld.player.posX = this.posX;
            GameWorld.player.posY = this.posY;
         } else {
            GameWorld.player.velX = GameWorld.player.facingLeft?-4608:4608;
         }

         // Input on this tick ends the hold. Setting lockTicks to 0 sends the enemy to 43 and then
         // 44.
         if(GameWorld.isKeyPressed(65568)) {
            drop();
            spawnAt(19, 45);
            lockTicks = 0;
            setState(43);
            GameWorld.player.handleEvent(6, 130, posX, this);
            GameWorld.player.drop();
            return;
         }

         if(isAnimDone()) {
            drop();
            spawnAt(20, 45);
            setState(45);
            GameWorld.player.setState(10);
            GameWorld.player.drop();
            return;
         }

         resolve = false;
         break;
      case 55:
         velY = 7680;
         accelY = 1536;
         if(GameWorld.tileAt(posX / 24, posY / 24) < 18 && GameWorld.tileAt(posX / 24, posY / 24 + 1) < 18 && GameWorld.tileAt(posX / 24, posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(GameWorld.tileAt(posX / 24, posY / 24) < 18) {
            if(GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18) {
               posY += 24;
            } else if(GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18) {
               posY += 48;
            }
         }

         posY = posY / 24 * 24 + 1;
         accelY = 0;
         accelX = 0;
         velY = 0;
         velX = 0;
         cooldown = 10;
         if(lockTicks > 0) {
            setState(39);
         } else {
            setState(43);
         }

         resolve = false;
         break;
      default:
         resolve = false;
         break;
      }

      if(resolve && resolveHit()) {
         GameWorld.player.lockTicks = 3;
      } else {
         // On a match the enemy is stopped and moved to 44 with lockTicks cleared. The state check
         // keeps it from re-entering 44 every tick.
         if(hasMatchingNeighbor(4, 80) && state != 44) {
            velY = velX = 0;
            lockTicks = 0;
            setState(44);
         }

         pushPlayerOut();
      }

   }

   /**
    * Handles the player pushing or pulling this enemy. Most branches depend on whether the
    * player's partner is this enemy. The enemy copies the player's horizontal velocity, so a wall
    * stops both together.
    */
   private void handleSteeringInput() {
      if(GameWorld.isKeyHeld(65568) && GameWorld.player.partner == this) {
         this.setState(0);
         GameWorld.player.attachTo(null);
         GameWorld.player.setState(0);
         GameWorld.clearKeys();
      } else if(GameWorld.isKeyHeld(16398) && GameWorld.player.partner == this) {
         this.setState(0);
         GameWorld.player.attachTo(null);
      } else {
         if(GameWorld.isKeyHeld(4112)) {
            if(GameWorld.player.facingLeft) {
               this.setState(23);
               if(GameWorld.player.partner == this) {
                  GameWorld.player.setState(86);
               } else {
                  GameWorld.player.setState(87);
               }

               GameWorld.player.velX = -1280;
            } else if(GameWorld.player.partner == this) {
               this.setState(23);
               // A leftSideTile of 12 or more, the blocking tile range in this class, stops the
               // pull.
               if(Actor.leftSideTile >= 12) {
                  this.setState(0);
                  GameWorld.player.setState(85);
                  GameWorld.player.velX = 0;
               } else {
                  GameWorld.player.setState(39);
                  GameWorld.player.velX = -1280;
               }
            } else {
               this.setState(0);
               GameWorld.player.setState(0);
            }
         } else if(GameWorld.isKeyHeld(8256)) {
            if(!GameWorld.player.facingLeft) {
               this.setState(23);
               if(GameWorld.player.partner == this) {
                  GameWorld.player.setState(86);
               } else {
                  GameWorld.player.setState(87);
               }

               GameWorld.player.velX = 1280;
            } else if(GameWorld.player.partner == this) {
               this.setState(23);
               if(Actor.rightSideTile >= 12) {
                  this.setState(0);
                  GameWorld.player.setState(85);
                  GameWorld.player.velX = 0;
               } else {
                  GameWorld.player.setState(39);
                  GameWorld.player.velX = 1280;
               }
            } else {
               this.setState(0);
               GameWorld.player.setState(0);
            }
         } else {
            this.setState(0);
            if(GameWorld.player.partner == this) {
               GameWorld.player.setState(85);
            } else {
               GameWorld.player.setState(0);
            }

            GameWorld.player.velX = 0;
         }

         this.velX = GameWorld.player.velX;
         // stop at walls and count how long the push has been blocked
         if(this.velX > 0) {
            // Finds the leading column after this tick's move. A right edge of 100 with velX 1280
            // (5 pixels) gives 105 / 24 = column 4. If that tile blocks, the enemy is placed so
            // its right edge meets 4 * 24 = 96.
            int column = ((this.velX >> 8) + this.bounds[2]) / 24;
            if(GameWorld.tileAt(column, (this.posY - 12) / 24) >= 12) {
               // cooldown counts consecutive blocked ticks and resets once the path clears.
               ++this.cooldown;
               this.velX = 0;
               GameWorld.player.velX = 0;
               this.posX = column * 24 - (this.bounds[2] - this.bounds[0]) / 2;
            } else {
               this.cooldown = 0;
            }
         } else if(this.velX < 0) {
            int column = ((this.velX >> 8) + this.bounds[0]) / 24;
            if(GameWorld.tileAt(column, (this.posY - 12) / 24) >= 12) {
               ++this.cooldown;
               this.velX = 0;
               GameWorld.player.velX = 0;
               this.posX = column * 24 + 24 + (this.bounds[2] - this.bounds[0]) / 2;
            } else {
               this.cooldown = 0;
            }
         }

         if(GameWorld.player.partner == this || GameWorld.player.state == 87) {
            GameWorld.player.getBox();
            if(GameWorld.player.posX - this.posX < 0) {
               // Keeps the player flush with the enemy's side, offset by the enemy's half width
               // plus the player's own distance from posX to its box edge.
               GameWorld.player.posX = this.posX - (this.bounds[2] - this.bounds[0] >> 1) - (GameWorld.player.bounds[2] - GameWorld.player.posX);
            } else if(GameWorld.player.posX - this.posX > 0) {
               GameWorld.player.posX = this.posX + (this.bounds[2] - this.bounds[0] >> 1) + (GameWorld.player.posX - GameWorld.player.bounds[0]);
            }

            // On the fifth straight blocked tick, with tile 0 above the enemy's top edge, the push
            // becomes state 161. The player lets go and stands at the near edge, and this enemy
            // becomes activeTarget.
            if(this.cooldown > 4 && GameWorld.tileAt(this.posX / 24, this.bounds[1] / 24 - 1) == 0) {
               this.setState(0);
               GameWorld.player.velX = 0;
               GameWorld.player.velY = 0;
               GameWorld.player.setState(161);
               GameWorld.player.attachTo(null);
               this.cooldown = 0;
               GameWorld.player.posX = GameWorld.player.posX - this.posX > 0?this.bounds[2]:this.bounds[0];
               Actor.activeTarget = this;
            }
         }
      }

   }
	
	private void updateScripted() {
		// Scripted actors mark their box for recomputation every tick.
		this.boundsDirty = true;
		switch (this.state) {
		case 2: {
			if (this.animIndex == 1 && this.frameTick == 0) {
				GameWorld.playSound(18);
			}
			// Contact with the hit box hurts the player and skips the facing update. Otherwise the
			// player's attack box touching this actor starts state 3.
			if (Actor.overlaps(GameWorld.player.bounds, this.hitBounds)) {
				GameWorld.player.handleEvent(4, 0, 0, this);
				break;
			}
			if (Actor.overlaps(GameWorld.player.hitBounds, this.bounds)) {
				this.setState(3);
			}
			this.facingLeft = (this.posX < GameWorld.player.posX);
			break;
		}
		case 3: {
			if (this.isAnimDone()) {
				this.setState(4);
				break;
			}
			break;
		}
		case 4: {
			if (this.isAnimDone()) {
				// Bit 0x10 is cleared once state 4's animation finishes. Other states set it.
				this.flags &= 0xFFFFFFEF;
				return;
			}
			break;
		}
		case 5: {
			this.moveStep(true);
			if (this.canStep()) {
				this.facingLeft = !this.facingLeft;
				this.velX = (this.facingLeft ? -2048 : 2048);
			}
			// Strict comparisons on both sides mean a distance of exactly HALF_SCREEN_WIDTH leaves either
			// state unchanged.
			if (Math.abs(GameWorld.player.posX - this.posX) > LayoutConstants.HALF_SCREEN_WIDTH) {
				this.velX = 0;
				this.setState(6);
				break;
			}
			break;
		}
		case 6: {
			if (Math.abs(GameWorld.player.posX - this.posX) < LayoutConstants.HALF_SCREEN_WIDTH) {
				this.facingLeft = (this.posX < GameWorld.player.posX);
				this.velX = (this.facingLeft ? -2048 : 2048);
				this.setState(5);
				break;
			}
			break;
		}
		case 7:
		case 10:
		case 12:
			if (this.isAnimDone()) {
				GameWorld.removeActor(this);
				return;
			}
			break;
		case 11:
			if (Actor.isPassableType(GameWorld.player.state) && Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				if (GameWorld.eventActor.state == 18) {
					GameWorld.eventActor.setState(19);
				}
				this.setState(12);
				GameWorld.playSound(8);
				if (GameWorld.showMessage(0, 0, 36, -1)) {
					GameWorld.setGameState(21);
				}
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				// After state 112 the player is frozen by zeroing both velocity and acceleration.
				GameWorld.player.velX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.accelY = 0;
				break;
			}
			break;
		case 13:
			if (Actor.isPassableType(GameWorld.player.state) && Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				this.setState(14);
				GameWorld.player.setState(112);
				GameWorld.playSound(8);
				GameWorld.clearKeys();
				GameWorld.player.velX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.accelY = 0;
				break;
			}
			break;
		case 14:
			GameWorld.clearKeys();
			if (this.isAnimDone()) {
				GameWorld.setGameState(17);
				GameWorld.removeActor(this);
				GameWorld.stageActor.setState(21);
				return;
			}
			break;
		case 15:
			// The refill is taken only when at least one of the two values differs from its
			// per-difficulty target. Otherwise the player passes through with no state change.
			if (Actor.isPassableType(GameWorld.player.state) && (Actor.animDelay != Actor.shieldSteps[GameWorld.difficulty] || Actor.modeTimer != Actor.healthSteps[GameWorld.difficulty]) && Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				Actor.animDelay = Actor.shieldSteps[GameWorld.difficulty];
				Actor.modeTimer = Actor.healthSteps[GameWorld.difficulty];
				GameWorld.player.setState(112);
				GameWorld.player.velX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.accelY = 0;
				GameWorld.playSound(8);
				this.setState(16);
				break;
			}
			break;
		case 16:
			if (this.isAnimDone()) {
				this.setState(15);
				if (GameWorld.showMessage(0, 0, 82, -1)) {
					GameWorld.setGameState(21);
				}
				return;
			}
			break;
		case 0:
		case 1: {
			if (Actor.isPassableType(GameWorld.player.state) && Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				if (GameWorld.isFlagSet(2)) {
					GameWorld.clearFlag(2);
					if (GameWorld.showMessage(0, 0, 64, -1)) {
						GameWorld.setGameState(21);
					}
				}
				// The refill amount is indexed by difficulty, so GameWorld.difficulty must be 0..2.
				// Example: difficulty 1 adds 30.
				Actor.itemCounts[1] += Enemy.ammoRefills[GameWorld.difficulty];
				// Player type 25 is capped at a fixed 90, every other type at GameWorld.maxAmmo.
				if (GameWorld.player.type == 25) {
					if (Actor.itemCounts[1] > 90) {
						Actor.itemCounts[1] = 90;
					}
				}
				else if (Actor.itemCounts[1] > GameWorld.maxAmmo) {
					Actor.itemCounts[1] = GameWorld.maxAmmo;
				}
				this.setState(10);
				GameWorld.playSound(8);
				break;
			}
			break;
		}
		}
	}
	
	private void updateChase2() {
		switch (this.state) {
		case 0:
			if (GameWorld.player.state != 6 && Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				GameWorld.player.velY = GameWorld.scrollSpeedY + 768;
				GameWorld.player.handleEvent(40, 0, 0, this);
				this.setState(1);
			}
			if (GameWorld.companion != null && Actor.overlaps(this.bounds, GameWorld.companion.bounds)) {
				GameWorld.companion.setState(4);
				this.setState(1);
				break;
			}
			break;
		case 2:
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				this.setState(this.state + 3);
				GameWorld.player.velY = GameWorld.altGravity + 768;
			}
			if (Actor.overlaps(this.bounds, GameWorld.player.hitBounds)) {
				this.setState(this.state + 3);
				break;
			}
			break;
		case 3:
			if (this.isAnimDone()) {
				if (this.state == 3) {
					this.spawnEffects();
				}
				this.setState(this.state + 3);
				break;
			}
			break;
		case 7:
		case 12:
			if (Enemy.bonusLocked && Actor.inRange(GameWorld.player.posX, GameWorld.player.posY, this.bounds)) {
				GameWorld.player.setState(6);
				GameWorld.player.childActor.setState(1);
				Enemy.bonusCountdown = -1;
				Enemy.bonusLocked = false;
				GameWorld.removeActor(this);
				break;
			}
			if (GameWorld.player.posY < this.posY && GameWorld.player.state != 6) {
				Enemy.bonusCountdown = -1;
				Enemy.bonusLocked = false;
				// State 7 changes the game state instead of removing itself. State 12 is simply
				// removed.
				if (this.state == 7) {
					GameWorld.setGameState(12);
					break;
				}
				GameWorld.removeActor(this);
				break;
			}
			break;
		case 8:
			if (Actor.overlaps(this.hitBounds, GameWorld.player.bounds)) {
				this.setState(9);
				GameWorld.selectWeapon(4);
				if (GameWorld.weaponSlots[4] == 25) {
					Actor.itemCounts[1] = 90;
				}
			}
			break;
		case 9:
			// State 9 homes in on the player, horizontally at a fixed 2560 and vertically by
			// nudging velY toward the player's box.
			this.velX = ((this.posX < GameWorld.player.posX) ? 2560 : -2560);
			if (this.velY > GameWorld.player.velY) {
				this.velY -= 1536;
			}
			if (this.bounds[1] < GameWorld.player.bounds[1]) {
				this.velY = 512;
			}
			else if (this.bounds[3] > GameWorld.player.bounds[3]) {
				this.velY -= 512;
			}
			if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				this.accelX = 0;
				this.velY = 0;
				this.velX = 0;
				this.setState(16);
				break;
			}
			break;
		case 13:
			this.velX = ((this.posX < GameWorld.player.posX) ? 1280 : -1280);
			this.velY = GameWorld.scrollSpeedY;
			if (this.posY < GameWorld.player.bounds[1]) {
				this.velY += 1280;
			}
			else if (this.posY > GameWorld.player.bounds[3]) {
				this.velY -= 1280;
			}
			this.getBox();
			if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				this.setState(14);
				break;
			}
			break;
		case 14:
			this.velY = GameWorld.scrollSpeedY;
			this.velX = 0;
			if (this.isAnimDone()) {
				GameWorld.removeActor(this);
				if (GameWorld.showMessage(5, 0, 53, -1)) {
					GameWorld.setGameState(21);
					break;
				}
			}
			break;
		case 15:
			if (this.isAnimDone()) {
				this.setState(13);
				break;
			}
			break;
		case 16:
			if (this.isAnimDone()) {
				GameWorld.removeActor(this);
				break;
			}
			break;
		default:
			break;
		}
		// This is the same off-screen test as despawnIfBehind. Sprite-less actors are removed once
		// more than 1.5 content heights below the camera top, e.g. H = 320 gives cameraY + 480.
		if (this.spriteIndex == -1 && this.posY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT + (LayoutConstants.CONTENT_HEIGHT >> 1)) {
			GameWorld.removeActor(this);
		}
	}
	
	private void despawnIfBehind() {
		if (this.spriteIndex == -1 && this.posY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT + (LayoutConstants.CONTENT_HEIGHT >> 1)) {
			GameWorld.removeActor(this);
		}
	}
	
	/**
	 * The caller must ensure partner is non-null.
	 */
	private void copyStateToLinked() {
		this.partner.accelX = this.accelX;
		this.partner.accelY = this.accelY;
		this.partner.velX = this.velX;
		this.partner.velY = this.velY;
		this.partner.posX = this.posX;
		this.partner.posY = this.posY;
		this.partner.facingLeft = this.facingLeft;
	}
	
	private void updateCarrier() {
		// nothing to do while the player in state 58 is attached to this actor
		if (GameWorld.player.partner == this && GameWorld.player.state == 58) {
			return;
		}
		this.boundsDirty = false;
		this.getBox();
		// Bit 0x10 of the player's stateFlags marks riding. It is set on mount further down and
		// cleared on dismount in handleInteraction.
		boolean playerRiding = (GameWorld.player.stateFlags & 0x10) != 0x0;
		if (this.partner == null && this.partnerId != -1) {
			this.attachTo(GameWorld.findActor(this.partnerId));
		}
		if (this.partner != null && (this.partner.state == 23 || this.partner.state == 27)) {
			this.attachTo(null);
		}
		// Whichever actor has a type 7 partner becomes the shared activator. While the activator
		// sits in state 0, every other moving actor is halted.
		if (this.partner != null && this.partner.type == 7) {
			Enemy.activator = this;
		}
		switch (this.state) {
		case 0: {
			this.velX = 0;
			if (playerRiding && !this.canStep()) {
				this.setState(1);
				// setState may leave the state unchanged, so the launch speed is applied only if
				// state 1 was really entered.
				if (this.state == 1) {
					this.velX = (this.facingLeft ? -2560 : 2560);
				}
				GameWorld.player.setState(28);
				break;
			}
			if (GameWorld.player.state != 58 && Actor.overlaps(this.bounds, GameWorld.player.bounds) && this.partner == null) {
				GameWorld.player.aiMode = 101;
				GameWorld.player.attachTo(this);
				GameWorld.player.setState(28);
				GameWorld.player.stateFlags |= 0x10;
				playerRiding = true;
			}
			break;
		}
		case 1: {
			this.moveStep(true);
			if (this.canStep()) {
				if (playerRiding) {
					GameWorld.player.setState(28);
					break;
				}
				break;
			}
			else {
				if (Enemy.activator != null && Enemy.activator.state == 0) {
					this.velX = 0;
					this.alignTo(0, 4);
					break;
				}
				if (this.partner != null) {
					this.flags |= 0x10;
					if (this.partner.type == 7) {
						this.velX = (this.facingLeft ? -3584 : 3584);
						// Once the player is more than 280 units from a type 7 carrier, the game
						// state changes and transitionFlag is raised.
						if (Math.abs(GameWorld.player.posX - this.posX) > 280) {
							GameWorld.setGameState(13);
							GameWorld.transitionFlag = 1;
						}
					}
					else {
						this.velX = (this.facingLeft ? -3584 : 3584);
						if (GameWorld.player.posX - this.posX < -100 && playerRiding) {
							// With the player over 100 units behind and riding, the carrier adopts
							// the player's speed if it exceeds 2560 in magnitude, otherwise it
							// uses 2560 in its facing direction.
							this.velX = ((Math.abs(GameWorld.player.velX) > 2560) ? GameWorld.player.velX : (this.facingLeft ? -2560 : 2560));
						}
					}
				}
				if (playerRiding && GameWorld.player.partner == this) {
					// keepMoving is always true here. accelX is therefore 0 above 3584 speed and
					// ±256 otherwise, and the default branch always sets player state 29.
					final boolean keepMoving = true;
					if (GameWorld.player.state == 29 && (GameWorld.isKeyPressed(16388) || (this.facingLeft ? GameWorld.isKeyPressed(2) : GameWorld.isKeyPressed(8)))) {
						this.setState(4);
						break;
					}
					if (GameWorld.player.state == 29 && (GameWorld.isKeyPressed(33024) || (this.facingLeft ? GameWorld.isKeyPressed(128) : GameWorld.isKeyPressed(512)))) {
						GameWorld.player.setState(125);
						break;
					}
					// Below 2560 speed the ride ends and the carrier returns to rest.
					if (Math.abs(this.velX) < 2560) {
						this.velX = 0;
						this.setState(0);
						GameWorld.player.setState(28);
						break;
					}
					if (this.facingLeft) {
						if (keepMoving && this.velX < -3584) {
							this.accelX = 0;
						}
						else {
							this.accelX = (keepMoving ? -256 : 512);
						}
					}
					else if (keepMoving && this.velX > 3584) {
						this.accelX = 0;
					}
					else {
						this.accelX = (keepMoving ? 256 : -512);
					}
					// This is the player's sub-sequence while riding: 125 and 128 lead to 126, 126
					// leads to 127 on key, and 127 returns to 29 when its animation ends.
					switch (GameWorld.player.state) {
					default: {
						if (!keepMoving) {
							GameWorld.player.setState(32);
							break;
						}
						GameWorld.player.setState(29);
						break;
					}
					case 126: {
						// The attached sprite is created on first use. Bit 0x80 is cleared while
						// in 126 and set again in 127 or on dismount.
						if (this.attachedSprite == null) {
							this.addSprite(14, 13, 7, 302);
						}
						this.attachedSprite.posY = this.bounds[1] - 20;
						this.attachedSprite.posX = this.posX;
						this.attachedSprite.facingLeft = false;
						this.attachedSprite.flags &= 0xFFFFFF7F;
						if (GameWorld.isKeyPressed(16388)) {
							GameWorld.player.setState(127);
							break;
						}
						break;
					}
					case 127: {
						if (this.attachedSprite != null) {
							this.attachedSprite.flags |= 0x80;
						}
						if (GameWorld.player.isAnimDone()) {
							GameWorld.player.setState(29);
							break;
						}
						break;
					}
					case 128: {
						if (GameWorld.player.isAnimDone()) {
							GameWorld.player.setState(126);
							break;
						}
						break;
					}
					case 125: {
						if (GameWorld.player.isAnimDone()) {
							GameWorld.player.setState(126);
							break;
						}
						break;
					}
					}
					break;
				}
				break;
			}
		}
		case 4: {
			this.velX = (this.facingLeft ? -4608 : 4608);
			if (playerRiding) {
				GameWorld.player.setState(129);
			}
			if (this.isAnimDone()) {
				this.setState(1);
				break;
			}
			break;
		}
		case 3: {
			// Speed halves each tick, e.g. 2560, 1280, 640, until the animation returns the actor
			// to state 0.
			this.velX /= 2;
			if (this.isAnimDone()) {
				this.setState(0);
				break;
			}
			break;
		}
		}
		// Copying runs after the switch so the rider and the partner receive this tick's final
		// velocity and position.
		if (playerRiding && GameWorld.player.partner == this) {
			this.copyStateToPlayer();
		}
		if (this.partner != null) {
			this.copyStateToLinked();
		}
	}
	
	private void handleInteraction() {
		switch (this.state) {
		case 0: {
			// Order matters here. The riding bit is cleared and the partner's state and sprite are
			// set while player.partner is still valid. attachTo(null) comes last.
			if ((GameWorld.player.stateFlags & 0x10) != 0x0 && Actor.overlaps(this.bounds, GameWorld.player.partner.bounds)) {
				Actor.fallStartY = GameWorld.player.posY;
				GameWorld.player.velX = (GameWorld.player.facingLeft ? -3584 : 3584);
				GameWorld.player.velY = -5120;
				GameWorld.player.stateFlags &= 0xFFFFFFEF;

				GameWorld.player.setState(25);
				GameWorld.player.partner.setState(3);
				if (GameWorld.player.partner.attachedSprite != null) {
					GameWorld.player.partner.attachedSprite.flags |= 0x80;
				}
				GameWorld.player.attachTo(null);
				return;
			}
			break;
		}
		case 1: {
			if ((GameWorld.player.stateFlags & 0x80) != 0x0 && Actor.overlaps(this.bounds, GameWorld.player.partner.bounds) && (GameWorld.isKeyPressed(16388) || GameWorld.isKeyHeld(16388) || (GameWorld.player.facingLeft ? GameWorld.isKeyPressed(2) : GameWorld.isKeyPressed(8)))) {
				GameWorld.player.ammo = 1;
				Actor.fallStartY = GameWorld.player.posY;
				return;
			}
			break;
		}
		case 4: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				// A hintTimer of -1 keeps the hint up while the player overlaps. The text is
				// cleared once the timer runs out after the player leaves.
				GameWorld.hintText = GameWorld.getText(GameWorld.currentLevel + 2, this.ammo);
				GameWorld.hintTimer = -1;
				return;
			}
			if (GameWorld.hintTimer <= 0) {
				GameWorld.hintText = null;
			}
			break;
		}
		case 5: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds) && (GameWorld.isKeyPressed(16388) || GameWorld.isKeyHeld(16388) || (GameWorld.player.facingLeft ? GameWorld.isKeyPressed(2) : GameWorld.isKeyPressed(8)))) {
				GameWorld.player.setState(25);
				return;
			}
			break;
		}
		case 6: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				Enemy.chasing = true;
			}
			break;
		}
		case 7: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				Enemy.chasing = false;
			}
			break;
		}
		case 9: {
			if (GameWorld.player.state != 125 && GameWorld.player.state != 58 && Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				GameWorld.player.setState(125);
				Actor.consumeItem();
				return;
			}
			break;
		}
		case 10: {
			if (this.partner == null && this.partnerId != -1) {
				this.partner = GameWorld.findActor(this.partnerId);
			}
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds) && this.partner != null) {
				if (this.partner.state != 0) {
					this.partner.setState(28);
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 11: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				if (this.partnerId != -1) {
					final Actor linked = GameWorld.findActor(this.partnerId);
					if (linked != null && linked.type == 27 && linked.state == 0) {
						linked.flags &= 0xFFFFFFDF;
					}
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 12: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				GameWorld.raiseEvent(this.ammo);
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 13:
		case 14: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				if (this.partnerId != -1) {
					final Actor linked = GameWorld.findActor(this.partnerId);
					if (linked != null && linked.type == 22) {
						linked.flags |= 0x10;
						// State 14 sends the linked type 22 actor to 10, state 13 sends it to 9.
						if (this.state == 14) {
							linked.setState(10);
						}
						else {
							linked.setState(9);
						}
					}
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 15: {
			if (this.partnerId != -1) {
				final Enemy linked = GameWorld.findActor(this.partnerId);
				if (linked != null && linked.state == 0) {
					this.attachTo(linked);
					this.partnerId = -1;
				}
			}
			if (this.partner != null) {
				// When the partner leaves state 0, the link is dropped and the player is detached.
				if (this.partner.state != 0) {
					this.partner = null;
					GameWorld.player.attachTo(null);
					return;
				}
				if (GameWorld.player.partner == null) {
					if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
						GameWorld.player.attachTo(this);
					}
					return;
				}
				if (GameWorld.player.partner == this && !Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
					GameWorld.player.attachTo(null);
					return;
				}
				break;
			}
			break;
		}
		case 16: {
			if (Enemy.exited || Actor.isWaiting) {
				GameWorld.removeActor(this);
				return;
			}
			if (GameWorld.companion != null) {
				// The countdown is 230 ticks in camera state 2 and 110 otherwise. The
				// post-decrement adds the extra 2048 fall speed for exactly that many ticks.
				if (GameWorld.levelTypes[GameWorld.currentLevel] == 3) {
					if (!this.dead) {
						if (Enemy.cameraState == 2) {
							Enemy.countdown = 230;
						}
						else {
							Enemy.countdown = 110;
						}
						this.dead = true;
						this.flags |= 0x10;
					}
					else {
						this.velY = GameWorld.scrollSpeedY;
						if (Enemy.countdown-- > 0) {
							this.velY += 2048;
						}
					}
				}
				if (this.partnerId != -1 && this.partner == null) {
					this.partner = GameWorld.findActor(this.partnerId);
				}
				if (this.mode2 == 1 && Enemy.cameraState == 2 && Actor.overlaps(GameWorld.companion.bounds, this.bounds) && GameWorld.companion.partner == this) {
					GameWorld.companion.setState(12);
					// The companion's link moves on to this actor's own partner.
					GameWorld.companion.partner = GameWorld.companion.partner.partner;
					return;
				}
			}
			break;
		}
		case 17: {
			if (Actor.overlaps(GameWorld.companion.bounds, this.bounds)) {
				Enemy.exited = true;
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 20: {
			if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				if (GameWorld.showMessage(0, GameWorld.currentLevel + 2, this.ammo, -1)) {
					GameWorld.setGameState(21);
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 21: {
			if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				if (GameWorld.showMessage(2, GameWorld.currentLevel + 2, this.ammo, this.mode2)) {
					GameWorld.setGameState(21);
				}
				GameWorld.linkedActorId = this.partnerId;
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 22: {
			if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
				// A negative value stops sound, 5 starts music, and any other value plays a single
				// sound.
				if (this.ammo < 0) {
					GameWorld.stopSound();
				}
				else if (this.ammo == 5) {
					GameWorld.playMusic(this.ammo, -1);
				}
				else {
					GameWorld.playSound(this.ammo);
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 23: {
			for (int i = 0; i < GameWorld.actorCount; ++i) {
				if (GameWorld.actors[i].type == 11 && Actor.overlaps(GameWorld.actors[i].bounds, this.bounds)) {
					GameWorld.actors[i].dead = true;
				}
			}
			break;
		}
		case 24: {
			this.applyBounds(this.bounds,  false);
			for (int j = 0; j < GameWorld.actorCount; ++j) {
				if (GameWorld.actors[j].type == 9 && Actor.overlaps(this.bounds, GameWorld.actors[j].bounds)) {
					GameWorld.actors[j].velX = 0;
					GameWorld.actors[j].alignTo(0, 8);
					this.applyBounds(this.bounds,  true);
					GameWorld.removeActor(this);
				}
			}
			break;
		}
		case 25: {
			if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
				if (this.partnerId != -1) {
					final Enemy linked = GameWorld.findActor(this.partnerId);
					if (linked != null && linked.type == 37 && linked.ammo != 1) {
						// Each limit (ammo 10 to 13 maps to left, right, top, bottom) is cleared
						// only if it still equals the linked actor's edge, so a limit set by
						// another actor survives.
						if (linked.ammo == 10 && linked.bounds[0] == GameWorld.camLockLeft) {
							GameWorld.camLockLeft = 0;
						}
						if (linked.ammo == 11 && linked.bounds[2] == GameWorld.camLockRight) {
							GameWorld.camLockRight = 0;
						}
						if (linked.ammo == 12 && linked.bounds[1] == GameWorld.camLockTop) {
							GameWorld.camLockTop = 0;
						}
						if (linked.ammo == 13 && linked.bounds[3] == GameWorld.camLockBottom) {
							GameWorld.camLockBottom = 0;
						}
						if (GameWorld.cameraTrigger != null) {
							GameWorld.cameraTrigger = null;
						}
						GameWorld.removeActor(linked);
					}
				}
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		case 26: {
			// This reward is offered only below difficulty 2.
			if ((GameWorld.player.state == 15 || GameWorld.player.state == 16) && Actor.overlaps(this.bounds, GameWorld.player.bounds) && GameWorld.difficulty < 2) {
				GameWorld.pendingReward = this.ammo;
				GameWorld.setGameState(28);
				GameWorld.removeActor(this);
				return;
			}
			break;
		}
		}
	}
	
	private void collectCoins() {
		if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
			// The bonus adds 6 for every tick of overlap, e.g. three ticks give 18, capped at
			// GameWorld.maxPowerGauge.
			Actor.powerGauge += 6;
			if (Actor.powerGauge > GameWorld.maxPowerGauge) {
				Actor.powerGauge = GameWorld.maxPowerGauge;
			}
		}
	}
	
	private void updateEncounter() {
        this.getBox();
        switch (this.state) {
            case 16: {
                if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.player.handleEvent(38, 0, 0, this);
                }
                if (!this.isNearPlayer()) {
                    GameWorld.removeActor(this);
                    return;
                }
                break;
            }
            case 15: {
                this.aiMode = 301;
                if (Enemy.cameraState == 1) {
                    if (!this.dead) {
                        // In camera state 1 the player's centre is stored once, (a + b) >> 1 by
                        // precedence, e.g. bounds 100..140 give 120. offsetX and offsetY then
                        // serve as the target for state 14.
                        this.posX = this.offsetX = (GameWorld.player.bounds[0] + GameWorld.player.bounds[2] >> 1);
                        this.posY = this.offsetY = (GameWorld.player.bounds[1] + GameWorld.player.bounds[3] >> 1);
                        this.dead = true;
                    }
                    else {
                        // offsetY is reduced by the auto-scroll speed each tick while velY moves
                        // with the scroll.
                        this.offsetY -= GameWorld.scrollSpeedY;
                        this.velY = GameWorld.scrollSpeedY;
                    }
                }
                else if (this.isNearPlayer() || Enemy.cameraState == 0) {
                    this.posY = GameWorld.cameraY + this.groundY;
                }
                if (this.isAnimDone()) {
                    // The check keeps the divisor nonzero. Horizontal speed scales with dx/dy,
                    // e.g. dx 30 and dy -60 give 30 * 2560 / -60 = -1280.
                    if (GameWorld.companion != null && GameWorld.companion.bounds[1] - this.posY != 0) {
                        if (Enemy.cameraState == 0) {
                            this.velX = (GameWorld.companion.bounds[2] - this.posX) * 2560 / (GameWorld.companion.bounds[1] - this.posY);
                        }
                        else {
                            this.velX = (GameWorld.companion.bounds[2] - this.offsetX) * 2560 / (GameWorld.companion.bounds[1] - this.posY);
                        }
                    }
                    if (Enemy.cameraState == 1) {
                        // In camera state 1 only the direction is recomputed, pointing toward
                        // the player's side of the companion while keeping the magnitude.
                        this.velX = ((GameWorld.companion.bounds[2] < GameWorld.player.posX) ? Math.abs(this.velX) : (-Math.abs(this.velX)));
                    }
                    this.posX = GameWorld.companion.bounds[2];
                    this.posY = GameWorld.companion.bounds[1];
                    if (Enemy.cameraState == 1) {
                        GameWorld.companion.setState(5);
                    }
                    else {
                        GameWorld.companion.setState(2);
                    }
                    this.setState(14);
                    return;
                }
                break;
            }
            case 14: {
                if (GameWorld.companion != null) {
                    if (GameWorld.companion.bounds[1] > GameWorld.player.posY && Enemy.cameraState == 1) {
                        this.velY = GameWorld.scrollSpeedY - 2560;
                    }
                    else {
                        this.velY = GameWorld.scrollSpeedY + 2560;
                    }
                    // The 7-unit windows are exclusive, so a target exactly 7 away does not count
                    // as reached.
                    if ((this.posY >= GameWorld.cameraY + this.groundY && Enemy.cameraState == 0) || ((this.posY > this.offsetY - 7 && this.posY < this.offsetY + 7) || (this.posX > this.offsetX - 7 && this.posX < this.offsetX + 7)) && Enemy.cameraState == 1) {
                        this.velX = 0;
                        this.velY = GameWorld.scrollSpeedY;
                        this.setState(11);
                        return;
                    }
                }
                break;
            }
            case 13: {
                if (this.isNearPlayer()) {
                    this.posY = GameWorld.cameraY + this.groundY;
                }
                if (this.isAnimDone()) {
                    this.posY = GameWorld.cameraY;
                    this.setState(10);
                    return;
                }
                break;
            }
            case 12: {
                if (this.hitBounds[0] != this.hitBounds[2] && Actor.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                    GameWorld.player.handleEvent(38, 0, 0, this);
                }
                this.velY = 0;
                this.velX = 0;
                if (!this.isNearPlayer()) {
                    GameWorld.removeActor(this);
                    return;
                }
                break;
            }
            case 11: {
                if (this.hitBounds[0] != this.hitBounds[2] && Actor.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                    GameWorld.player.handleEvent(38, 0, 0, this);
                }
                this.velY = GameWorld.scrollSpeedY;
                if (this.isAnimDone()) {
                    this.setState(12);
                    return;
                }
                break;
            }
            case 10: {
                this.velY = GameWorld.scrollSpeedY + 12288;
                if (this.posY >= GameWorld.cameraY + this.groundY) {
                    this.velY = GameWorld.scrollSpeedY;
                    this.setState(11);
                    return;
                }
                break;
            }
            case 8: {
                if (this.isAnimDone()) {
                    this.setState(9);
                    return;
                }
                break;
            }
            case 5: {
                if (this.reactToNeighbours()) {
                    GameWorld.removeActor(this);
                    return;
                }
                // Tile coordinates are world units divided by 24. Landing on a tile of 20 or more
                // snaps posY down to its row, e.g. posY 77 becomes 72.
                if (GameWorld.tileAt(this.posX / 24, this.posY / 24) >= 20) {
                    this.velY = 0;
                    this.posY = this.posY / 24 * 24;
                    GameWorld.removeActor(this);
                    return;
                }
                break;
            }
            case 4: {
                if (Actor.canLink() && Actor.overlaps(GameWorld.player.hitBounds, this.bounds)) {
                    this.velY = 2560;
                    this.accelY = 512;
                    this.flags |= 0x10;
                    this.setState(5);
                    if (this.ammo > 0) {
                        GameWorld.giveReward(GameWorld.rewardFor(this.ammo));
                        GameWorld.player.setState(0);
                        return;
                    }
                }
                break;
            }
            case 0: {
                // The first point is the projectile's next position, (fixed + vel) >> 8, because +
                // binds tighter than >>. The segment from there to its current position is clipped
                // against hitBounds, so a fast shot cannot skip over the box between ticks.
                if (GameWorld.thrownObject != null && (GameWorld.thrownObject.flags & 0x80) == 0x0 && clipLine(GameWorld.thrownObject.fixedX + GameWorld.thrownObject.velX >> 8, GameWorld.thrownObject.fixedY + GameWorld.thrownObject.velY >> 8, GameWorld.thrownObject.posX, GameWorld.thrownObject.posY, this.hitBounds[0], this.hitBounds[1], this.hitBounds[2], this.hitBounds[3])) {
                    GameWorld.thrownObject.setState(12);
                    // Example: aimAngle 70 gives (70 - 30 + 10) / 20 = 2.
                    GameWorld.thrownObject.animIndex = (Actor.aimAngle - 30 + 10) / 20;
                }
                this.reactToNeighbours();
                // falls through to the shared handling of states 2 and 3
            }
            case 2:
            // States 0, 2 and 3 share coin collection. Only state 3 also hurts on contact.
            case 3: {
                this.collectCoins();
                if (this.state == 3 && GameWorld.player.state != 58 && Actor.overlaps(this.hitBounds, GameWorld.player.bounds)) {
                    this.pushPlayerOut();
                    GameWorld.player.handleEvent(4, 0, 0, this);
                }
                if (this.state == 3 && GameWorld.player.partner != null && GameWorld.player.partner.type == 22 && GameWorld.player.partner.state == 7 && Actor.overlaps(this.hitBounds, GameWorld.player.partner.bounds)) {
                    this.setState(8);
                    return;
                }
                break;
            }
        }
    }

	private void updateRopeSwing()
	{
		// swing of the hanging actor: swingAngle is the angle, swingSpeed its speed
		if(swingSpeed != 0 || swingAngle != 0)
		{
			// speedBefore keeps the speed before this tick. Below, speedBefore * swingSpeed < 0 means the swing
			// just reversed, at a turning point.
			int speedBefore = swingSpeed;
			swingAngle += swingSpeed << 1;
			// This is the pull back toward zero, taken from the sine of the angle's high byte. At
			// the clamp of 20480 the index is 80.
			swingSpeed -= GameWorld.sin(swingAngle >> 8) << 1;
			// With direction 1 the player lets go by itself at a turning point, and this actor
			// turns to face the side the angle is on.
			if(stateFlags == 1 && linkedEnemy == GameWorld.player && direction == 1 && speedBefore * swingSpeed < 0)
			{
				facingLeft = swingAngle < 0;
				GameWorld.player.detachFromPartner();
			}
			// hurtTicks is reused here as the side of centre, -1 or 1. When it flips, the swing
			// crossed the middle and loses an eighth of its speed; for example, 800 becomes 700.
			int sideBefore = hurtTicks;
			hurtTicks = swingAngle <= 0 ? -1 : 1;
			if(sideBefore != hurtTicks)
				swingSpeed -= swingSpeed >> 3;
		}
		if(stateFlags == 1)
		{
			if(linkedEnemy == GameWorld.player)
				GameWorld.player.handleInput();
			if(stateFlags == 1)
			{
				projectAhead(linkedEnemy);
				if(direction == 2)
				{
					if(GameWorld.player.attachedSprite == null)
						GameWorld.player.addSprite(14, 13, 11, 302);
					GameWorld.player.attachedSprite.posY = (GameWorld.player.bounds[1] + GameWorld.player.bounds[3]) / 2;
					GameWorld.player.attachedSprite.posX = GameWorld.player.posX;
					GameWorld.player.attachedSprite.facingLeft = false;
				}
			}
		}
		// A grab happens only when the player is in a hazard state, is not already hung on this
		// actor, and has flag 0x40 clear, and this actor carries no one (stateFlags 0).
		if(Actor.isHazardType(GameWorld.player.state) && GameWorld.player.linkedEnemy != this && (GameWorld.player.stateFlags & 0x40) == 0 && stateFlags == 0)
		{
			int segment = findGrabSegment(GameWorld.player);
			if(segment >= 0)
			{
				requestMode(0);
				GameWorld.clearKeys();
				holdSegment = segment;
				stateFlags = 1;
				linkedEnemy = GameWorld.player;
				GameWorld.player.linkedEnemy = this;
				GameWorld.player.aiMode = 101;
				// The first kick goes toward the facing side: 256 on the angle and 512 on the
				// speed. With direction 1 both are quadrupled below, giving 1024 and 2048.
				if(GameWorld.player.facingLeft)
				{
					swingAngle -= 256;
					swingSpeed -= 512;
				} else
				{
					swingAngle += 256;
					swingSpeed += 512;
				}
				if(direction == 1)
				{
					swingAngle *= 4;
					swingSpeed *= 4;
				}
				projectAhead(GameWorld.player);
				// Bit 0x40 marks the player as hung, and every release path clears it with the
				// 0xffffffbf mask.
				GameWorld.player.stateFlags |= 0x40;
				GameWorld.player.setState(96);
			}
		}
		// The angle is held within ±20480, and the speed drops to zero at either limit.
		if(swingAngle < -20480)
		{
			swingAngle = -20480;
			swingSpeed = 0;
		}
		if(swingAngle > 20480)
		{
			swingAngle = 20480;
			swingSpeed = 0;
		}
		// Only values 0..127 pass this mask test. A negative angle or speed, however small, keeps
		// its high bits set and is not snapped to rest here.
		if((swingAngle & -128) == 0 && (swingSpeed & -128) == 0)
		{
			swingSpeed = 0;
			swingAngle = 0;
		}
	}

	private void detachFromPartner()
	{
		if(linkedEnemy.direction == 1)
		{
			setState(26);
			velX = facingLeft ? -2304 : 2304;
			velY = -2560;
		} else
		{
			setState(51);
			velX = facingLeft ? -3072 : 3072;
			velY = -3840;
			// When canStep() holds, the leap keeps only its vertical speed.
			if(canStep())
				velX = 0;
		}
		if(linkedEnemy.direction == 2)
			GameWorld.player.drop();
		linkedEnemy.stateFlags = 0;
		linkedEnemy.linkedEnemy = null;
		stateFlags &= 0xffffffbf;
	}

	private void handleInput()
	{
		Actor swing = linkedEnemy;
		// With direction 1 the player has no control while hanging, so release comes only from the
		// swing itself.
		if(swing.direction == 1)
			return;
		if(GameWorld.isKeyHeld(65568))
		{
			setState(101);
			GameWorld.clearKeys();
			return;
		}
		// The first hold turns the player to face that side, and holding again on the same side
		// lets go.
		if(GameWorld.isKeyPressed(4112))
		{
			if(!facingLeft)
				facingLeft = true;
			else
				detachFromPartner();
			return;
		}
		if(GameWorld.isKeyPressed(8256))
		{
			if(facingLeft)
				facingLeft = false;
			else
				detachFromPartner();
			return;
		}
		if(GameWorld.isKeyHeld(2))
		{
			facingLeft = true;
			detachFromPartner();
			return;
		}
		if(GameWorld.isKeyHeld(8))
		{
			facingLeft = false;
			detachFromPartner();
			return;
		}
		// Pumping adds speed only from the left half while moving right or at rest. Angles in
		// (-1280, 0] are first pushed out to -1280, otherwise 512 is added. The gain is (swingAngle
		// + 20480) / 80; for example, -1280 gives 19200 / 80 = 240.
		if(GameWorld.isKeyHeld(8256))
		{
			if(swing.swingAngle <= 0 && swing.swingSpeed >= 0)
			{
				if(swing.swingAngle <= 0 && swing.swingAngle > -1280)
					swing.swingAngle = -1280;
				else
					swing.swingAngle += 512;
				swing.swingSpeed += (swing.swingAngle + 20480) / 80;
			}
			setState(!facingLeft ? 99 : 100);
			return;
		}
		// This mirrors the pump above for the right half: an angle of 1280 takes (20480 - 1280) /
		// 80 = 240 off the speed.
		if(GameWorld.isKeyHeld(4112))
		{
			if(swing.swingAngle >= 0 && swing.swingSpeed <= 0)
			{
				if(swing.swingAngle >= 0 && swing.swingAngle < 1280)
					swing.swingAngle = 1280;
				else
					swing.swingAngle -= 512;
				swing.swingSpeed -= (20480 - swing.swingAngle) / 80;
			}
			setState(facingLeft ? 99 : 100);
			return;
		}
		if(GameWorld.isKeyHeld(16388))
		{
			// climb up only while the swing is at rest
			if(swing.swingSpeed == 0 && swing.swingAngle == 0)
			{
				if(state == 96 || state == 98 || state == 97 && animIndex == 0)
				{
					// Climbing up stops at segment 1, so holdSegment never drops below 1 here.
					if(swing.holdSegment - 2 >= 0)
					{
						swing.holdSegment--;
						setState(97);
					} else
					{
						setState(96);
					}
				} else
				if(state != 97 && isAnimDone())
					setState(96);
			} else
			{
				// A climb press during a swing stops the swing instead of moving the player.
				swing.swingAngle = 0;
				swing.swingSpeed = 0;
			}
		} else
		{
			if(GameWorld.isKeyHeld(33024))
			{
				// climb down only while the swing is at rest
				if(swing.swingSpeed == 0 && swing.swingAngle == 0)
				{
					// Climbing down is allowed while holdSegment <= segmentCount - 4. Past that the
					// player drops straight down, with the same unlinking detachFromPartner does.
					if(swing.holdSegment + 2 <= swing.segmentCount - 2)
					{
						swing.holdSegment++;
						setState(60);
					} else
					{
						setState(51);
						velX = 0;
						velY = 2560;
						if(linkedEnemy.direction == 2)
						{
							GameWorld.player.drop();
						}
						linkedEnemy.stateFlags = 0;
						linkedEnemy.linkedEnemy = null;
						stateFlags &= 0xffffffbf;
					}
				} else
				{
					swing.swingAngle = 0;
					swing.swingSpeed = 0;
				}
			} else
			if(state != 96 && (isAnimDone() || animIndex == 0))
			{
				setState(96);
				return;
			}
		}
	}

	private void checkActivation()
	{
		if(state == 32)
		{
			if(posY >= GameWorld.cameraY + groundY)
			{
				// A bonusCountdown below zero means the bonus has not started. It starts once,
				// ending 15 elapsed units later, unless bonusLocked is set.
				if(!bonusLocked && bonusCountdown < 0)
				{
					bonusCountdown = 0;
					bonusTimer = GameWorld.timerStart + 15;
				}
				posY = GameWorld.cameraY + groundY;
				if(GameWorld.player.state == 6 || isAnimDone())
					GameWorld.removeActor(this);
			}
		} else
		if(bounds != null)
		{
			// ammo is reused as a flag, set to 1 once the player has touched this actor. The actor
			// despawns when the player leaves it after that.
			if(Actor.overlaps(GameWorld.player.bounds, bounds))
				ammo = 1;
			if(ammo == 1 && !Actor.overlaps(GameWorld.player.bounds, bounds))
				GameWorld.removeActor(this);
		}
	}

	private void updateSpecialState()
	{
		if(isNearPlayer())
			flags |= 0x10;
		int shouldTurn = 0;
		getBox();
		Actor.focus = this;
		if(attachedSprite != null && attachedSprite.isAnimDone())
			drop();
		if(velY > 5120)
			velY = 5120;
		// On the first tick with Actor.blocked, the player's Y is stored in swingAngle, and state 37 later
		// puts this actor back at that Y.
		if(swingAngle == 0 && Actor.blocked)
			swingAngle = GameWorld.player.posY;
		for(int j = 0; j < GameWorld.actorCount; j++)
			if(GameWorld.actors[j].type == 4 && Actor.overlaps(GameWorld.actors[j].bounds, bounds))
			{
				if(GameWorld.actors[j].state == 71 && state != 37)
				{
					// counter keeps the Y before the drop so that state 25 can restore it.
					counter = posY;
					setState(37);
					velY = 2560;
					accelY = 1536;
					accelX = 0;
					velX = 0;
				} else
				if(GameWorld.actors[j].state != 71)
				{
					// shouldTurn is set when an overlapping type-4 actor not in state 71 passes this
					// edge test for the facing side. State 25 uses it to turn back.
					if(facingLeft && bounds[2] < GameWorld.actors[j].bounds[2] || !facingLeft && bounds[0] > GameWorld.actors[j].bounds[0])
						shouldTurn = 1;
				}
			}

		switch(state)
		{
		case 24:
			if(attributes == 0)
			{
				setState(33);
				break;
			}
			if(!isFacing(GameWorld.player))
				facingLeft = !facingLeft;
			resolveHit();
			cooldown++;
			// Every tenth tick an attack starts, 29 on odd tens and 31 on even, and cooldown jumps
			// 5 ahead. For example, 10 picks 29 and becomes 15; 29 counts back to 10 and moves to
			// 30; 30 trims to 10 and returns here, so 20 then picks 31.
			if(cooldown % 10 == 0)
			{
				if(cooldown / 10 % 2 == 1)
					setState(29);
				else
					setState(31);
				cooldown += 5;
			}
			break;

		case 37:
			if(GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > GameWorld.player.bounds[1] && bounds[3] > GameWorld.cameraY + LayoutConstants.SCREEN_HEIGHT * 3 / 4)
			{
				setState(38);
				velY = 0;
				accelY = 0;
				posY = swingAngle;
				attributes = 1;
			}
			break;

		case 38:
			if(isAnimDone())
			{
				// A value of 9 makes the next tick in state 24 reach 10 and attack at once.
				cooldown = 9;
				setState(24);
			}
			break;

		case 26:
			if(isAnimDone())
			{
				setState(24);
				cooldown -= cooldown % 10;
			}
			break;

		case 29:
		case 31:
			resolveHit();
			if(attachedSprite == null)
				addSprite(8, 7, state != 29 ? 13 : 12, aiMode - 1);
			attachedSprite.facingLeft = facingLeft;
			attachedSprite.posX = posX;
			attachedSprite.posY = posY;
			cooldown--;
			if(cooldown % 10 == 0 && (state == 29 || state == 31))
				setState(state + 1);
			break;

		case 30:
		case 32:
			if(isAnimDone())
			{
				setState(24);
				cooldown -= cooldown % 10;
				createSprite(16, 15, 21, 201);
				Actor.newSprite.facingLeft = facingLeft;
				Actor.newSprite.fixedX = hitBounds[0] << 8;
				Actor.newSprite.fixedY = hitBounds[1] << 8;
				Actor.newSprite.posX = hitBounds[0];
				Actor.newSprite.posY = hitBounds[1];
				Actor.newSprite.accelY = 0;
				Actor.newSprite.accelX = 0;
				Actor.newSprite.velY = 0;
				Actor.newSprite.velX = Actor.newSprite.facingLeft ? -3072 : 3072;
				Actor.newSprite.getBox();
				GameWorld.addActor(Actor.newSprite);
			}
			break;

		case 33:
			velX = facingLeft ? -2304 : 2304;
			if(facingLeft && GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) == 20 || !facingLeft && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) == 20)
			{
				setState(36);
				velX = 0;
			}
			if(GameWorld.frameCount % 6 == 0)
			{
				createSprite(16, 15, 20, 201);
				Actor.newSprite.facingLeft = false;
				Actor.newSprite.fixedX = hitBounds[0] << 8;
				Actor.newSprite.fixedY = hitBounds[1] << 8;
				Actor.newSprite.posX = hitBounds[0];
				Actor.newSprite.posY = hitBounds[1];
				Actor.newSprite.accelY = 0;
				Actor.newSprite.accelX = 0;
				Actor.newSprite.velX = 0;
				Actor.newSprite.velY = 3584;
				Actor.newSprite.getBox();
				GameWorld.addActor(Actor.newSprite);
			}
			break;

		case 34:
			if(attachedSprite == null)
				addSprite(8, 7, 11, aiMode - 1);
			attachedSprite.facingLeft = facingLeft;
			attachedSprite.posX = posX;
			attachedSprite.posY = posY;
			if(isAnimDone())
				setState(35);
			break;

		case 35:
			if(isAnimDone())
			{
				GameWorld.playSound(16);
				createSprite(16, 15, 22, 201);
				Actor.newSprite.facingLeft = false;
				Actor.newSprite.fixedX = hitBounds[0] << 8;
				Actor.newSprite.fixedY = hitBounds[1] << 8;
				Actor.newSprite.posX = hitBounds[0];
				Actor.newSprite.posY = hitBounds[1];
				Actor.newSprite.accelY = 0;
				Actor.newSprite.accelX = 0;
				Actor.newSprite.velX = 0;
				Actor.newSprite.velY = 3584;
				Actor.newSprite.getBox();
				GameWorld.addActor(Actor.newSprite);
				mode2++;
				// mode2 counts the drops in this volley: three while lockTicks is below 183, two
				// from 183 up.
				if(mode2 < (lockTicks >= 183 ? 2 : 3))
				{
					setState(34);
				} else
				{
					if(GameWorld.random(0, 100) < 50)
						facingLeft = !facingLeft;
					setState(25);
				}
			}
			break;

		case 36:
			if(isAnimDone())
			{
				// swingSpeed counts the turns here
				if(swingSpeed < 2 && direction == 1)
				{
					swingSpeed++;
					break;
				}
				// With direction 1, two extra animation ends pass first. Then lockTicks above 366
				// resumes state 33; otherwise the actor goes to state 25 with direction set to 1.
				if(lockTicks > 366)
				{
					setState(33);
				} else
				{
					setState(25);
					direction = 1;
				}
				facingLeft = !facingLeft;
				swingSpeed = 0;
			}
			break;

		case 25:
			velX = facingLeft ? -2304 : 2304;
			if(attributes == 1 && !isNearPlayer())
			{
				paused = true;
				posY = counter;
				if(posX <= GameWorld.cameraX + LayoutConstants.SCREEN_WIDTH / 2)
					facingLeft = false;
				else
					facingLeft = true;
				attributes = 0;
				altTargetIndex = lockTicks;
				if(direction == 1)
					swingSpeed = 0;
				break;
			}
			if(attributes == 0 && shouldTurn != 0 && isNearPlayer() && direction == 0)
			{
				if(paused)
					paused = !paused;
				facingLeft = !facingLeft;
				velX = 0;
				setState(36);
				break;
			}
			if(attributes == 0 && direction == 1 && mode2 == 0 && posX >= GameWorld.cameraX + LayoutConstants.SCREEN_WIDTH / 2 - 8 && posX <= GameWorld.cameraX + LayoutConstants.SCREEN_WIDTH / 2 + 8)
			{
				if(paused)
					paused = !paused;
				velX = 0;
				setState(34);
				break;
			}
			if(attributes == 0 && direction == 1 && mode2 != 0
					&& (facingLeft && GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) == 20 || !facingLeft && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) == 20))
			{
				if(!paused)
				{
					setState(36);
					velX = 0;
				}
				mode2 = 0;
			}
			break;

		case 27:
			if(animIndex == 1)
			{
				spawnEffect(1);
				Actor.pendingCount = 2;
				if(ammo != -1)
				{
					Actor linked = GameWorld.findActor(ammo);
					if(linked != null)
					{
						linked.setState(0);
						linked.aiMode = 200;
						linked.facingLeft = false;
						if(GameWorld.player.posX - GameWorld.cameraX > LayoutConstants.SCREEN_WIDTH / 2)
							linked.posX = GameWorld.player.posX - 50;
						else
							linked.posX = GameWorld.player.posX + 50;
						linked.posY = posY - 40;
						linked.accelY = 0;
						linked.velY = 0;
						linked.accelX = 0;
						linked.velX = 0;
					}
				}
				createSprite(14, 13, 28, 201);
				Actor.newSprite.facingLeft = true;
				Actor.newSprite.fixedX = GameWorld.player.posX << 8;
				Actor.newSprite.fixedY = GameWorld.player.posY - 80 << 8;
				Actor.newSprite.posX = GameWorld.player.posX;
				Actor.newSprite.posY = GameWorld.player.posY - 80;
				Actor.newSprite.accelY = 0;
				Actor.newSprite.velY = 0;
				Actor.newSprite.accelX = 0;
				Actor.newSprite.velX = 0;
				GameWorld.addActor(Actor.newSprite);
			}
			if(isAnimDone())
			{
				Actor.focus = null;
				flags |= 0x40;
				flags &= 0xffffffef;
			}
			break;
		}
	}

	private void updateMovementState()
	{
		if(isNearPlayer())
			flags |= 0x10;
		boolean playerOnPartner = false;
		int withinPartner = 0;
		// playerOnPartner means the player touches a type-10 partner in state 15. withinPartner
		// means this actor's X lies within that partner's horizontal span.
		if(GameWorld.player.partner != null && GameWorld.player.partner.type == 10 && GameWorld.player.partner.state == 15)
		{
			playerOnPartner = Actor.overlaps(GameWorld.player.partner.bounds, GameWorld.player.bounds);
			if(posX >= GameWorld.player.partner.bounds[0] && posX <= GameWorld.player.partner.bounds[2])
				withinPartner = 1;
		}
		// set when the player's hit below can reach this actor in this state
		int vulnerable = 0;
		getBox();
		Actor.focus = this;
		// hurtTicks is reused in this method to hold the chosen action.
		hurtTicks = chooseAction();
		switch(state)
		{
		default:
			break;

		case 1:
			if(!isFacing(GameWorld.player))
				facingLeft = !facingLeft;
			if(hurtTicks != 0)
				setState(4);
			vulnerable = 1;
			break;

		case 2:
		case 16:
			if(!isFacing(GameWorld.player))
			{
				if(state == 16)
				{
					setState(2);
					velX = 0;
				}
				facingLeft = !facingLeft;
			}
			if(hurtTicks == 6 || hurtTicks > 3 && state == 2)
			{
				velX = 0;
				if(GameWorld.random(0, 2) == 0)
					setState(5);
				else
					setState(16);
			} else
			if(playerOnPartner)
			{
				if(withinPartner != 0)
				{
					if(state == 16)
						velX = facingLeft ? 512 : -512;
					else
						velX = facingLeft ? -1024 : 1024;
				} else
				if(state == 16)
				{
					if(GameWorld.random(0, 2) == 1)
					{
						setState(12);
						velX = 0;
					} else
					{
						setState(2);
						velX = facingLeft ? -1024 : 1024;
					}
				} else
				{
					accelY = 0;
					accelX = 0;
					velY = 0;
					velX = 0;
					if(Math.abs(GameWorld.player.partner.bounds[0] - posX) < Math.abs(GameWorld.player.partner.bounds[2] - posX))
						posX = GameWorld.player.partner.bounds[0];
					else
						posX = GameWorld.player.partner.bounds[2];
					if(Actor.isPassableType(GameWorld.player.state))
						posY = GameWorld.player.posY;
					setState(11);
				}
			} else
			if(withinPartner != 0)
			{
				// The target X for state 3 is the partner's edge on this actor's side, and counter
				// 12 is the state taken on arrival.
				attributes = GameWorld.player.partner.bounds[posX >= GameWorld.player.posX ? 2 : 0];
				counter = 12;
				facingLeft = posX >= GameWorld.player.posX ? false : true;
				setState(3);
			} else
			{
				setState(12);
			}
			if(state == 16 && Math.abs(GameWorld.player.posX - posX) / 24 > 5)
			{
				setState(2);
			}
			vulnerable = 1;
			break;

		case 5:
			// While the animation runs, state 5 falls through to the hit test of states 7 and 8.
			if(isAnimDone())
			{
				setState(6);
				vulnerable = 1;
				break;
			}
			// fall through

		case 6:
			if(isAnimDone())
			{
				// Draws below 2 pick state 7, below 4 pick state 8, and the rest pick state 16.
				int roll = GameWorld.random(0, 10);
				if(roll < 2)
				{
					setState(7);
					getBox();
				} else
				if(roll < 4)
				{
					setState(8);
					getBox();
				} else
				{
					setState(16);
					vulnerable = 1;
					break;
				}
			}
			// fall through

		case 7:
		case 8:
			if(Actor.overlaps(hitBounds, GameWorld.player.bounds))
			{
				if(idleTicks == 0)
					setIdleTicks(3);
				// In state 5 or 6, a player standing behind this actor who presses 49412 gets
				// handleEvent 34 instead of being hit.
				if((state == 5 || state == 6) && GameWorld.player.isFacing(this) && GameWorld.isKeyHeld(49412))
					GameWorld.player.handleEvent(34, 0, 0, this);
				else
				if(Actor.isHazardType(GameWorld.player.state))
					GameWorld.player.handleEvent(20, 0, 0, this);
				else
					GameWorld.player.handleEvent(4, 0, 0, this);
			}
			if(isAnimDone())
			{
				if(playerOnPartner)
				{
					setState(16);
				} else
				{
					setState(16);
				}
			}
			vulnerable = 1;
			break;

		case 13:
			if(isAnimDone())
			{
				if(GameWorld.player.partner != null && GameWorld.player.partner.partner != null)
					GameWorld.player.partner.partner.setState(1);
				if(altTargetIndex == 1 || altTargetIndex == 0)
				{
					// focus was set to this actor above, so this writes its own altTargetIndex.
					// The value goes from 0 to 1 in state 15 and to 2 here, each step at most
					// once.
					Actor.focus.altTargetIndex = 2;
					if(GameWorld.showMessage(2, 0, 44, -1))
						GameWorld.setGameState(21);
				}
				cooldown = 30;
				setState(15);
			}
			break;

		case 12:
			if(isAnimDone())
			{
				if(GameWorld.player.partner != null)
					if(Math.abs(GameWorld.player.partner.bounds[0] - posX) < Math.abs(GameWorld.player.partner.bounds[2] - posX))
						posX = GameWorld.player.partner.bounds[0] - 80;
					else
						posX = GameWorld.player.partner.bounds[2] + 80;
				cooldown = 30;
				setState(15);
			}
			break;

		case 3:
			velX = facingLeft ? -2048 : 2048;
			// The actor walks until past the X in attributes, then enters the state stored in
			// counter.
			if(facingLeft ? posX < attributes : posX > attributes)
			{
				accelY = 0;
				velY = 0;
				accelX = 0;
				velX = 0;
				setState(counter);
			}
			break;

		case 4:
			if(isAnimDone())
			{
				if(playerOnPartner)
				{
					if(withinPartner != 0)
					{
						setState(2);
					} else
					{
						accelY = 0;
						accelX = 0;
						velY = 0;
						velX = 0;
						if(GameWorld.random(0, 2) == 1)
							posX = GameWorld.player.partner.bounds[0];
						else
							posX = GameWorld.player.partner.bounds[2];
						if(Actor.isPassableType(GameWorld.player.state))
							posY = GameWorld.player.posY;
						setState(11);
					}
				} else
				{
					setState(2);
				}
			}
			vulnerable = 1;
			break;

		case 14:
			if(Actor.overlaps(hitBounds, GameWorld.player.bounds))
			{
				if(idleTicks == 0)
					setIdleTicks(3);
				if(Actor.isHazardType(GameWorld.player.state))
					GameWorld.player.handleEvent(20, 0, 0, this);
				else
					GameWorld.player.handleEvent(4, 0, 0, this);
			}
			if(isAnimDone())
			{
				setState(15);
			}
			break;

		case 15:
			if(altTargetIndex == 0)
			{
				altTargetIndex = 1;
				if(GameWorld.showMessage(2, 0, 42, 43))
					GameWorld.setGameState(21);
			}
			if(playerOnPartner)
			{
				if(cooldown == 0)
				{
					accelY = 0;
					accelX = 0;
					velY = 0;
					velX = 0;
					if(Math.abs(GameWorld.player.partner.bounds[0] - posX) < Math.abs(GameWorld.player.partner.bounds[2] - posX))
						posX = GameWorld.player.partner.bounds[0];
					else
						posX = GameWorld.player.partner.bounds[2];
					if(Actor.isPassableType(GameWorld.player.state))
						posY = GameWorld.player.posY;
					setState(11);
				} else
				{
					cooldown--;
				}
			} else
			if(cooldown == 0)
			{
				cooldown = 50;
				accelY = 0;
				accelX = 0;
				velY = 0;
				velX = 0;
				posX = GameWorld.player.posX;
				if(Actor.isPassableType(GameWorld.player.state))
					posY = GameWorld.player.posY;
				setState(14);
			} else
			{
				cooldown--;
			}
			break;

		case 17:
			if(isAnimDone())
			{
				flags |= 0x40;
				if(GameWorld.showMessage(3, 0, 45, 46))
					GameWorld.setGameState(21);
				Actor.focus = null;
			}
			break;

		case 9:
			if(isAnimDone())
			{
				setState(2);
				vulnerable = 0;
			}
			break;

		case 10:
			// ammo is reused as a snapshot of lockTicks. After a loss of more than 220 since then,
			// this actor walks to the partner's partner and enters state 13.
			if(ammo - lockTicks > 220)
			{
				ammo = lockTicks;
				if(GameWorld.player.partner != null && GameWorld.player.partner.partner != null)
				{
					attributes = GameWorld.player.partner.partner.posX;
					counter = 13;
					setState(3);
					vulnerable = 0;
					break;
				}
			}
			if(isAnimDone())
			{
				setState(2);
				vulnerable = 0;
			}
			break;

		case 11:
			if(isAnimDone())
			{
				if(Actor.isPassableType(GameWorld.player.state))
					posY = GameWorld.player.posY;
				setState(2);
				vulnerable = 0;
			}
			break;
		}
		if(vulnerable != 0 && Actor.overlaps(bounds, GameWorld.player.hitBounds))
		{
			if(GameWorld.random(lockTicks, 550) < GameWorld.random(0, 550))
			{
				GameWorld.player.setState(10);
				setState(9);
			} else
			{
				// GameWorld.difficulty must be 0..2 to index this table. When lockTicks reaches
				// zero or below, the fight ends in state 17.
				lockTicks -= attackPowerByDifficulty[GameWorld.difficulty];
				if(lockTicks <= 0)
				{
					setState(17);
					GameWorld.playSound(14);
				} else
				{
					GameWorld.player.clearIdle();
					GameWorld.player.setIdleTicks(3);
					setState(10);
					GameWorld.playSound(14);
				}
			}
		}
		// Any state except 0, 14 and 15 that is within 96 units of the player vertically pushes
		// the player with handleEvent 32 and sets GameWorld.alertTimer. Out of range, alertTimer is
		// cleared every tick.
		if(state != 0 && state != 15 && state != 14 && Math.abs(posY - GameWorld.player.posY) < 96)
		{
			GameWorld.player.handleEvent(32, 0, 0, this);
			GameWorld.alertTimer = 60;
			if(!GameWorld.player.isFacing(this))
			{
				GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
				accelY = 0;
				accelX = 0;
				velY = 0;
				velX = 0;
				GameWorld.player.handleHopInput();
			}
		} else
		{
			GameWorld.alertTimer = 0;
		}
	}

	
	private void updateCameraTrigger()
	{
		// Clear the limits this actor set earlier
		if (ammo == 10 && bounds[0] == GameWorld.camLockLeft)
			GameWorld.camLockLeft = 0;
		// Each edge is cleared only while the global still holds this actor's edge, so a limit set
		// by another actor stays.
		if (ammo == 11 && bounds[2] == GameWorld.camLockRight)
			GameWorld.camLockRight = 0;
		if (ammo == 12 && bounds[1] == GameWorld.camLockTop)
			GameWorld.camLockTop = 0;
		if (ammo == 13 && bounds[3] == GameWorld.camLockBottom)
			GameWorld.camLockBottom = 0;
	
		if (overlaps(bounds, GameWorld.viewRect))
		{
			// Use the alternate player when flag 0x20 is set
			Actor player = GameWorld.player;
			if ((GameWorld.player.stateFlags & 0x20) != 0)
				player = GameWorld.altPlayer;

			// Kind 1 only proceeds while the player touches hitBounds; every other kind proceeds
			// whenever it is in view.
			if (ammo != 1 || overlaps(player.bounds, hitBounds))
			{
				switch (ammo)
				{
				case 0:
				case 2:
					if (overlaps(player.bounds, bounds) && player.state != 83)
						GameWorld.link(this);
					else if (GameWorld.cameraTrigger != null && !overlaps(player.bounds, GameWorld.cameraTrigger.bounds))
						GameWorld.unlink();

					// findActor is checked for null before its result goes to isIgnorableTarget.
					if (overlaps(player.bounds, bounds) && GameWorld.cameraTrigger != null && GameWorld.findActor(GameWorld.cameraTrigger.altTargetIndex) != null
							&& isIgnorableTarget(GameWorld.findActor(GameWorld.cameraTrigger.altTargetIndex)))
					{
						GameWorld.unlink();
						GameWorld.removeActor(this);
					}
					break;

				case 1:
					if (GameWorld.cameraTrigger == null && overlaps(player.bounds, hitBounds))
						GameWorld.link(this);

					if (GameWorld.cameraTrigger != null && isIgnorableTarget(GameWorld.findActor(GameWorld.cameraTrigger.altTargetIndex)))
					{
						GameWorld.unlink();
						GameWorld.removeActor(this);
					}
					break;

				case 3:
					if (overlaps(player.bounds, bounds))
					{
						// The hit box's offset from posX shifts the camera anchor. posX 100 with
						// hitBounds[2] 140 gives anchorX = cameraFocus.posX - 40. A zero offset
						// leaves the anchor alone.
						if (hitBounds[2] - posX != 0)
							GameWorld.anchorX = GameWorld.cameraFocus.posX - (hitBounds[2] - posX);
						if (hitBounds[3] - posY != 0)
							GameWorld.anchorY = GameWorld.cameraFocus.posY - (hitBounds[3] - posY);

						GameWorld.removeActor(this);
					}
					break;

				case 10:
					if (overlaps(bounds, GameWorld.viewRect))
						GameWorld.camLockLeft = bounds[0];
					break;

				case 11:
					if (overlaps(bounds, GameWorld.viewRect))
						GameWorld.camLockRight = bounds[2];
					break;

				case 12:
					if (overlaps(bounds, GameWorld.viewRect))
						GameWorld.camLockTop = bounds[1];
					break;

				case 13:
					if (overlaps(bounds, GameWorld.viewRect))
						GameWorld.camLockBottom = bounds[3];
					break;
				}
			}
		}		
	}



	/** Check the three tiles above the one ahead for a solid tile */
	private boolean isWallAhead()
	{
		// Tiles are 24 px and values of 12 or more count as solid. posX 100 facing right tests
		// column 5, rows posY/24 - 1 to - 3.
		int x = posX / 24 + (facingLeft ? -1 : 1);
		for (int y = 1; y <= 3; y++)
		{
			if (GameWorld.tileAt(x, posY / 24 - y) >= 12)
				return true;
		}

		return false;
	}



	/** Check if actor is near a wall */
	private boolean isPathBlocked()
	{
		if (bounds == null)
			return false;

		// Uses the leading edge of bounds and checks every row from top to bottom inclusive.
		int x = (facingLeft ? bounds[0] : bounds[2]) / 24 + (facingLeft ? -1 : 1);
		for (int y = bounds[1] / 24; y <= bounds[3] / 24; y++)
		{
			if (GameWorld.tileAt(x, y) >= 12)
				return true;
		}

		return false;
	}



	private void updateAlert()
	{
		switch (state)
		{
		case 3:
			if (overlaps(GameWorld.player.bounds, bounds))
				setState(7);
			break;

		case 5:
			if (overlaps(GameWorld.player.bounds, bounds))
				setState(6);
			break;

		case 6:
		case 7:
			if (isAnimDone())
				GameWorld.removeActor(this);
			break;
		}
	}



	private void updateGrabber()
	{
		if (hitPoints <= 0)
			flags |= 0x10;

		hurtTicks = chooseAction();

		// Slope tiles set velY to half of velX. For example, velX 512 on tile 14 gives 256. Any
		// negative result is clamped to 0 below.
		int cell = GameWorld.tileAt(posX / 24, (bounds[3] + 1) / 24);
		if (cell == 14 || cell == 15)
			velY = velX >> 1;
		else if (cell == 17 || cell == 16)
			velY = -velX >> 1;
		if (velY < 0)
			velY = 0;

		switch (state)
		{
		case 20:
		case 21:
			if (isAnimDone())
			{
				setState(state == 21 ? 20 : 21);
			}
			break;

		case 22:
		case 27:
			velX = 0;
			// An early return skips the grab and hit checks until the next state.
			Actor.pendingCount = 2;
			if (isAnimDone())
			{
				setState(23);
				GameWorld.grabber = null;
				GameWorld.grabbedActor = null;
				Actor.isWaiting = true;
				GameWorld.onGrabEnded(this);
			}
			return;

		// Sets the target, then shares the state 23 cleanup.
		case 29:
			placeAttachedSprite(18, facingLeft, posX, posY);
			// fall through
		case 23:
			flags &= ~0x10;
			if (GameWorld.player.state == 110)
				GameWorld.player.startFall(0);

			return;

		case 24:
			GameWorld.player.posX = posX;
			GameWorld.player.posY = posY - 35;
			break;

		case 26:
			GameWorld.player.posX = posX;
			GameWorld.player.posY = posY - 67;
			break;

		case 28:
			placeAttachedSprite(17, facingLeft, posX, posY);
			if (isAnimDone())
			{
				attachedSprite = null;
				spawnEffect(1);
				Actor.pendingCount = 2;
				setState(29);
			}
			return;
		}

		// Grab the player
		if (state != 22
				&& state != 26
				&& hurtTicks == 6
				&& (GameWorld.player.state == 27 || GameWorld.player.state == 25 || GameWorld.player.state == 51 || GameWorld.player.state == 43)
				&& GameWorld.player.bounds[3] < (bounds[1] + bounds[3]) >> 1)
		{
			GameWorld.player.setState(110);
			velY = velX = 0;
			GameWorld.player.posY = bounds[1];
			GameWorld.player.posX = (bounds[0] + bounds[2]) >> 1;
			// The fixed-point copies carry 8 fractional bits (value << 8). Update them with
			// posX/posY or the next step moves the player back.
			GameWorld.player.fixedY = GameWorld.player.posY << 8;
			GameWorld.player.fixedX = GameWorld.player.posX << 8;
			if (state >= 25)
			{
				setState(26);
				spawnEffect(1);
			}
			else
				setState(24);
		}

		// Knocked down when hit
		GameWorld.grabber = this;
		// && binds tighter than ||, so the partner branch needs a partner, partner type 22 and
		// overlap all at once.
		if (resolveHit() || checkContact() || GameWorld.player.partner != null && GameWorld.player.partner.type == 22
				&& overlaps(GameWorld.player.partner.bounds, bounds))
		{
			if (state >= 25)
				setState(27);
			else
			{
				setState(22);
				spawnEffect(1);
				Actor.pendingCount = 2;
			}
		}
	}

	private void stopAtEdge()
	{
		// Stop in front of a solid tile
		if (GameWorld.tileAt(posX / 24 + (facingLeft ? -1 : 1), posY / 24 - 2) >= 12)
			velX = 0;
	}

	private void updatePatrol()
	{
		boundsDirty = true;

		// A type 10 actor in state 3 that overlaps this one takes over: aiMode follows the
		// player's and the rest of the update, stopAtEdge included, is skipped.
		for (int i = 0; i < GameWorld.actorCount; i++)
		{
			if (GameWorld.actors[i] != null && GameWorld.actors[i].type == 10 && GameWorld.actors[i].state == 3
					&& overlaps(bounds, GameWorld.actors[i].bounds))
			{
				aiMode = GameWorld.player.aiMode + 1;
				return;
			}
		}

		switch (state)
		{
		case 0:
		case 1:
		case 2:
			velX = 0;
			// Post-decrement means a cooldown of n waits n+2 calls. For example, 3 tests as 3, 2,
			// 1, 0 and then -1, so the state changes on the fifth call.
			if (cooldown-- < 0)
			{
				if (attributes == counter)
				{
					// A zero-width patrol range (attributes == counter) moves to states 15 to 17
					// instead of walking.
					setState(15 + (state % 3));
					break;
				}

				if (posX <= attributes || posX >= counter)
					facingLeft = !facingLeft;

				// States come in groups of three; state % 3 keeps the variant. State 4 returns to
				// 1, then walks as 4 again.
				setState(3 + (state % 3));
			}
			break;

		case 3:
		case 4:
		case 5:
			velX = facingLeft ? -768 : 768;
			if (facingLeft && posX <= attributes || !facingLeft && posX >= counter || isWallAhead())
			{
				// The wait depends on facing: ammo when facing left, altTargetIndex when facing
				// right.
				cooldown = facingLeft ? ammo : altTargetIndex;
				setState(0 + (state % 3));
			}
			break;

		case 6:
		case 7:
		case 8:
			// States 6, 7 and 8 give speeds 768, 769 and 770.
			velX = 768 - 6 + state;
			if (facingLeft)
				velX = -velX;
			GameWorld.handleAttack(this);
			// Ends after cooldown frames when it starts positive. The 30 set at state 18 to 20
			// gives 30 frames.
			if (--cooldown == 0)
			{
				setState(0 + (state % 3));
				velX = 0;
			}
			return;

		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			if (--cooldown < 0)
				setState(0 + (state % 3));
			return;

		case 15:
		case 16:
		case 17:
			aiMode = 98;
			break;

		case 18:
		case 19:
		case 20:
			velX = 0;
			if (!isAnimDone() && (GameWorld.player.stateFlags & 0x80) == 0)
				return;

			cooldown = 30;
			setState(6 + (state % 3));
			facingLeft = posX < GameWorld.player.posX;
			return;

		case 24:
			velX = 0;
			hidden = overlaps(GameWorld.player.bounds, bounds);
			if (isAnimDone())
			{
				flags |= 0x40;
			}
			break;

		case 25:
			hidden = overlaps(GameWorld.player.bounds, bounds);
			// Two thresholds: at 768 or below accelX brakes the speed by 5 a tick, and at 192 or
			// below the actor stops for 20 frames.
			if (Math.abs(velX) <= 768)
				accelX = facingLeft ? 5 : -5;
			if (Math.abs(velX) <= 192)
			{
				setState(26);
				cooldown = 20;
			}

			if (overlaps(GameWorld.player.bounds, bounds))
			{
				GameWorld.player.aiMode = 98;
				aiMode = 99;
			}
			else
				GameWorld.player.aiMode = 101;

			if (facingLeft && posX <= attributes || !facingLeft && posX >= counter || isWallAhead())
				setState(24);
			break;

		case 26:
			velX = 0;
			hidden = overlaps(GameWorld.player.bounds, bounds);
			if (overlaps(GameWorld.player.bounds, bounds) && cooldown <= 0)
			{
				velX = facingLeft ? -768 : 768;
				setState(25);
			}
			cooldown--;
			break;
		}

		if (!hidden)
			stopAtEdge();
		else
			GameWorld.player.handleEvent(31, 0, 0, null);
	}

	private void updateCarry()
	{
		if (state != 5)
		{
			if (state == 4)
			{
				// Refresh the box before the overlap test.
				getBox();
				if (overlaps(bounds, GameWorld.player.bounds))
					GameWorld.player.handleEvent(4, 0, 0, this);
			}

			if (isAnimDone())
				GameWorld.removeActor(this);
		}
	}

	// Per-type update
	private void updateByType()
	{
		getBox();

		switch (type)
		{
		case 11:
			updateBehavior(this);
			updateMovement(this);
			break;

		case 17:
			updateThrower();
			break;

		case 23:
			updateEvadeState();
			break;

		case 32:
			updateRouteState();
			break;
		}
	}

	// Face the player
	private void faceTarget()
	{
		facingLeft = GameWorld.player.posX < posX;
	}
	
	
	private boolean updateStun()
	{
		// groundY -3 holds the actor idle until the player is near. True tells the caller to skip
		// the rest of its update.
		if (groundY == -3)
		{
			if (isNearPlayer())
				groundY = -2;
			return true;
		}
		else
		{
			if (lockTicks > 0)
				velY = GameWorld.scrollSpeedY;

			aiMode = GameWorld.player.aiMode;

			// ammo counts frames of forced falling, with flag 0x80 set on this actor and its
			// child. Both are cleared once it runs out.
			if (ammo-- > 0)
			{
				velY = GameWorld.scrollSpeedY;

				flags |= 0x80;
				if (childActor != null)
					childActor.flags |= 0x80;
				return true;
			}

			flags &= ~0x80;
			if (childActor != null)
				childActor.flags &= ~0x80;
		}
		
		return false;
	}
	
	private void updateSeek()
	{
		if (leaving && !isNearPlayer())
		{
			GameWorld.removeActor(this);
			return;
		}

		if (updateStun())
			return;
		

		//entity 상태별로 분기
		switch (state)
		{
		case 0:
			if (leaving)
			{
				velX = 0;
				velY += 0x800;
			}
			else
			{
				// A negative counter means the target height was reached; otherwise counter is an
				// offset below cameraY to move toward.
				if (counter < 0)
				{
					// Match the player's height
					if ((bounds[1] + bounds[3]) >> 1 < GameWorld.player.bounds[1])
						velY += 0x800;
					else if ((bounds[1] + bounds[3]) >> 1 > GameWorld.player.bounds[3])
						velY -= 0x800;
					else
					{
						setState(3);
					}
				}
				else
				{
					if (Math.abs(posY - (GameWorld.cameraY + counter)) > 10)
					{
						if (posY < GameWorld.cameraY + counter)
							velY += 0x800;
						else if (posY > GameWorld.cameraY + counter)
							velY -= 0x800;
		
						// The sin check prevents division by zero; velX follows the angle in
						// attributes.
						if (GameWorld.sin(attributes) != 0)
							velX = (GameWorld.scrollSpeedY - velY) * GameWorld.cos(attributes) / GameWorld.sin(attributes);
					}
					else
					{
						velX = 0;
						// Within 10 px of the target height, -1 switches to tracking the player's
						// height next frame.
						counter = -1;
					}
				}
			}
			break;

		case 1:
			if (isAnimDone())
			{
				cooldown = 10;
				setState(3);
			}
			break;

		case 2:
			if (updateDeath())
				return;
			break;
		
		case 3:
			// For cooldown frames the actor backs away from the player unless checkGround holds,
			// then it closes in.
			if (cooldown-- > 0)
			{
				facingLeft = posX >= GameWorld.player.posX;
				if (checkGround())
					velX = 0;
				else
					velX = posX < GameWorld.player.posX ? -256 : 256;
			}
			else
			{
				facingLeft = posX < GameWorld.player.posX;

				if (bounds[2] < GameWorld.player.bounds[0])
					velX = 256;
				else if (bounds[0] > GameWorld.player.bounds[2])
					velX = -256;

				if (bounds[1] < GameWorld.player.bounds[1])
					velY += 0x800;
				else if (bounds[3] > GameWorld.player.bounds[3])
					velY -= 0x800;

				// Within 60 px across and 100 px down it starts the attack.
				if (Math.abs(posX - GameWorld.player.posX) < 60 && Math.abs(posY - GameWorld.player.posY) < 100)
					setState(4);
			}			
			break;
			
		case 4:
			velX = 0;
			if (animIndex > 5)
				velX = posX - GameWorld.player.posX < 0 ? 768 : -768;
			
			facingLeft = posX >= GameWorld.player.posX;			
			
			// Equal left and right edges mean an empty hit box, so no hit is tested.
			if (hitBounds[0] != hitBounds[2] && overlaps(GameWorld.player.bounds, hitBounds))
			{
				GameWorld.player.handleEvent(38, 0, 0, this);
			}
			
			if (isAnimDone())
			{
				leaving = true;
				setState(0);
			}			
			break;
		}
		
		//엔티티 죽음처리 및 플레이어와의 충돌 인지
		if (lockTicks > 0 && !isTouchingTrigger())
		{
			// checkPlayerCollision subtracts 100 from lockTicks on every true result, so each
			// extra call in one frame costs another 100.
			if (checkPlayerCollision())
				setState(1);
		}
		else
			setState(2);

		pushPlayer();
		syncCompanion(true);
	}
	
	private void updateAttack()
	{
		if (leaving && !isNearPlayer())
		{
			GameWorld.removeActor(this);
			return;
		}

		if (updateStun())
			return;

		switch (state)
		{
		case 13:
			if (attackPhase >= 2)
			{
				if (altTargetIndex-- > 0)
				{
					// dodgeCount only ever decreases, so across this actor's life only its first
					// 10 such frames rise by 768.
					if (dodgeCount-- > 0)
					{
						velY = GameWorld.scrollSpeedY - 768;
						break;
					}
					velY = GameWorld.scrollSpeedY;
					break;
				}
				setState(15);
				break;
			}

			if (leaving)
			{
				velX = 0;
				velY += 0x800;
				break;
			}

			if (bounds[2] < GameWorld.player.bounds[0])
				velX = 256;
			else if (bounds[0] > GameWorld.player.bounds[2])
				velX = -256;

			if (bounds[1] < GameWorld.player.bounds[1])
				velY += 0x800;
			else if (bounds[3] > GameWorld.player.bounds[3])
				velY -= 0x800;

			if (Math.abs(posY - GameWorld.player.posY) < 100)
			{
				if (bounds[2] < GameWorld.player.bounds[0])
					velX = -256;
				else if (bounds[0] > GameWorld.player.bounds[2])
					velX = 256;

				// While directly above the player (within 10 px) and not touching, keep hovering.
				if (Math.abs(posX - GameWorld.player.posX) <= 10 && !overlaps(bounds, GameWorld.player.bounds))
					break;

				setState(16);
			}
			break;

		case 14:
			if ((bounds[1] + bounds[3]) >> 1 < GameWorld.player.bounds[1])
				velY += 0x800;
			else if ((bounds[1] + bounds[3]) >> 1 > GameWorld.player.bounds[3])
				velY -= 0x800;
			else
				setState(13);
			break;

		case 15:
			// Rises at 2560 until level with cameraY + counter, then restarts the attack cycle.
			if (posY > GameWorld.cameraY + counter)
				velY -= 2560;
			else
			{
				setState(14);
				attackPhase = 0;
			}

			if (hitBounds[0] != hitBounds[2] && overlaps(GameWorld.player.bounds, hitBounds))
			{
				GameWorld.player.handleEvent(38, 0, 0, this);
			}
			break;

		case 16:
			attachedSprite = null;
			velX = 0;
			facingLeft = posX >= GameWorld.player.posX;

			if (hitBounds[0] != hitBounds[2] && overlaps(GameWorld.player.bounds, hitBounds))
			{
				GameWorld.player.handleEvent(38, 0, 0, this);
			}

			if (isAnimDone())
			{
				leaving = true;
				setState(13);
			}
			break;

		case 17:
			if (isAnimDone())
				setState(13);
			break;

		case 18:
			if (updateDeath())
				return;
			break;
		}

		// Marks this actor while the player is within 5 px across and below it.
		if (Math.abs(GameWorld.player.posX - posX) < 5 && (GameWorld.player.posY - posY) > 0 && state != 18)
			aimTarget = this;
		else
			aimTarget = null;
		
		// Hit the player
		if (state != 17
				&& checkPlayerCollision() && GameWorld.player.state != 6
				)
			setState(17);

		// Push the player back
		pushPlayer();

		if (lockTicks <= 0 || isTouchingTrigger())
		{
			setState(18);
		}

		// Update children
		childActor.setState(0);
		syncCompanion(true);
	}

	// Touching an active type 28 or type 12 actor
	private boolean isTouchingTrigger()
	{
		for (int i = 0; i < GameWorld.actorCount; i++)
		{
			if (GameWorld.actors[i].type == 28
					&& (GameWorld.actors[i].state == 0 || GameWorld.actors[i].state == 7)
					&& overlaps(bounds, GameWorld.actors[i].bounds))
			{
				// A state 0 trigger is switched to 1 on contact; a state 7 trigger counts but is
				// left as is.
				if (GameWorld.actors[i].state == 0)
					GameWorld.actors[i].setState(1);
				return true;
			}
			else if (GameWorld.actors[i].type == 12 &&
					(GameWorld.actors[i].state == 11 || GameWorld.actors[i].state == 12) &&
					GameWorld.actors[i].bounds != null
					&& overlaps(bounds, GameWorld.actors[i].bounds))
				return true;
		}

		return false;
	}

	// Death handling; returns true when the actor fell below the view and was removed
	private boolean updateDeath()
	{
		velY = 0;
		velX >>= 1;
		leaving = true;

		if (isAnimDone())
		{
			accelX = accelY = velX = velY = 0;
			flags |= 0x40;
		}

		// Remove actor which falls below the bottom
		if (spriteIndex == -1 && posY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT + 67)
		{
			GameWorld.removeActor(this);
			return true;
		}

		return false;
	}

	private boolean checkPlayerCollision()
	{
		if (GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && overlaps(bounds, GameWorld.player.hitBounds)
				)
		{
			lockTicks -= 100;
			return true;
		}
		return false;
	}

	private void pushPlayer()
	{
		if ((overlaps(GameWorld.player.bounds, bounds)))
		{
			// Push the player back
			if (GameWorld.player.posX <= posX)
			{
				if (GameWorld.player.state == 3 && GameWorld.player.facingLeft
						|| GameWorld.player.state == 0 || GameWorld.player.state == 1
						|| GameWorld.player.state == 7 || GameWorld.player.state == 8)
				{
					// The gap is half the player's width plus half this actor's width. With widths
					// 20 and 40 the player is held at posX - 30 (10 + 20).
					if (GameWorld.player.posX > posX - (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 - (bounds[2] - bounds[0])
							/ 2)
						GameWorld.player.posX = posX - (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
					GameWorld.player.accelX = 0;
					GameWorld.player.velX = 0;
				}
			}
			else if (GameWorld.player.posX > posX)
			{
				if ((GameWorld.player.state == 3 && !GameWorld.player.facingLeft)
						|| GameWorld.player.state == 0 || GameWorld.player.state == 1
						|| GameWorld.player.state == 7 || GameWorld.player.state == 8)
				{
					if (GameWorld.player.posX < posX + (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 + (bounds[2] - bounds[0])
							/ 2)
						GameWorld.player.posX = posX + (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 + (bounds[2] - bounds[0]) / 2;
					GameWorld.player.accelX = 0;
					GameWorld.player.velX = 0;
				}
			}
			GameWorld.player.syncCompanion(true);
		}
	}

	private void updateGuard()
	{
		if (leaving && !isNearPlayer())
		{
			GameWorld.removeActor(this);
			return;
		}

		if (updateStun())
			return;

		boolean followHeight = false;
		switch (state)
		{
		case 5:
			followHeight = true;
			break;

		case 6:
			if (isAnimDone())
			{
				cooldown = 10;
				setState(8);
			}
			break;

		case 7:
		case 11:
			if (updateDeath())
				return;
			break;

		case 8:
			if (cooldown-- > 0)
			{
				facingLeft = posX >= GameWorld.player.posX;
				if (checkGround())
					velX = 0;
				else
					velX = posX < GameWorld.player.posX ? -256 : 256;
				break;
			}

			facingLeft = posX < GameWorld.player.posX;

			if (posX < GameWorld.player.posX - 50)
				velX = 256;
			else if (posX > GameWorld.player.posX + 50)
				velX = -256;
			followHeight = true;
			break;

		case 9:
			velX = 0;
			facingLeft = posX >= GameWorld.player.posX;

			if (isAnimDone())
			{
				// This is the distance in 8-bit fixed point divided by 4. A 40 px gap gives (40 <<
				// 8) / 4 = 2560.
				velX = ((GameWorld.player.posX - posX) << 8) / 4;
				velY = ((GameWorld.player.posY - posY) << 8) / 4 + GameWorld.player.velY;
				setState(10);
				leaving = true;
			}
			break;

		case 10:
			if (isAnimDone())
			{
				if (overlaps(bounds, GameWorld.player.bounds))
				{
					// Hold on to the player
					velX = 0;
					velY = GameWorld.player.velY;
					posX = GameWorld.player.posX;
					posY = GameWorld.player.posY - 8;

					setState(12);
					GameWorld.player.handleEvent(39, 0, 0, this);

					aiMode = 101;
				}
				else
				{
					velX = 0;
					setState(11);
				}
			}
			break;

		case 12:
			lifeTicks = -98;
			posX = attachedSprite.posX = GameWorld.player.posX;
			posY = GameWorld.player.posY - 8;
			attachedSprite.posY = GameWorld.player.posY - 85;

			// Any key in this mask ends the hold.
			if (GameWorld.isKeyPressed(65568))
			{
				GameWorld.player.handleEvent(39, 1, 0, this);
				setState(11);
				break;
			}

			// When climbCounter runs out the hold ends and the player returns to state 2.
			if (climbCounter <= 0)
			{
				GameWorld.player.setState(2);
				setState(11);
			}
			break;
		}

		// Match the player's height, else switch between states 8 and 9
		if (followHeight)
		{
			if (posY < GameWorld.player.posY - 30)
			{
				velY += 0x800;
				setState(5);
			}
			else if (posY > GameWorld.player.posY + 30)
			{
				velY -= 0x800;
				setState(5);
			}
			else if (state == 8)
				setState(9);
			else
				setState(8);
		}

		if (checkPlayerCollision())
		{
			if (state == 10)
				setState(11);
			else
				setState(6);
		}

		if (lockTicks <= 0)
			setState(7);

		// Once leaving is set the actor no longer pushes the player or reacts to triggers.
		if (!leaving)
		{
			pushPlayer();
			if (isTouchingTrigger())
				setState(7);
		}

		syncCompanion(!leaving);
	}

    private void updateState3() {
        // Clearing activeEnemy lets another enemy claim the camera in state 3 or 6.
        if (exited && !isNearPlayer()) {
            exited = false;
            GameWorld.removeActor(this);
            GameWorld.activeEnemy = null;
            return;
        }

        // While stunned, no state logic or contact check runs this tick.
        if (this.updateStun()) return;

        switch (this.state) {
            case 0:
                if (exited) {
                    this.velY -= 2048;
                    break;
                }
                if (this.posY < GameWorld.cameraY + 80) {
                    this.velY += 2048;
                }
                if (this.checkGround()) {
                    this.velX = 0;
                } else if (this.cooldown-- > 0) {
                    if (this.velX == 0) {
                        this.velX = 256;
                    }
                } else {
                    // Timer ran out: reverse direction and restart it
                    this.velX = -this.velX;
                    this.cooldown = 30;
                }
                break;

            case 1:
                if (isAnimDone()) setState(0);
                break;

            case 2:
                if (isAnimDone()) setState(0);
                break;

            case 3:
                if (exited) {
                    this.velX = 0;
                    this.velY = 0;
                    break;
                }
                if (GameWorld.activeEnemy != this) {
                    cameraState = 1;
                    GameWorld.activeEnemy = this;
                }
                // partnerId -1 means no partner. Otherwise the lookup repeats each tick until it
                // finds an actor.
                if (this.partnerId != -1 && this.partner == null) {
                    this.partner = GameWorld.findActor(this.partnerId);
                }
                if (this.partner != null) {
                    // While the shared countdown runs, the enemy is pinned to the partner's bounds
                    // corner instead of steering toward it.
                    if (countdown > 0) {
                        this.posX = this.partner.bounds[0];
                        this.posY = this.partner.bounds[1];
                    } else {
                        this.velX = this.partner.posX - this.posX > 0 ? this.partner.ammo : -this.partner.ammo;
                        if (this.partner.posX - this.posX != 0) {
                            // Adds vertical speed so the path leans toward the partner along the
                            // straight line: |velX| * dy / |dx|, e.g. velX 512, dy 30, dx 60 adds
                            // 256. The dx != 0 guard above avoids dividing by zero. velY
                            // accumulates with += rather than being replaced.
                            this.velY += Math.abs(this.velX) * (this.partner.posY - this.posY) / Math.abs(this.partner.posX - this.posX);
                        }
                    }
                }
                if (this.partner != null
                        && this.bounds != null && this.partner.bounds != null
                        && Actor.overlaps(this.partner.bounds, this.bounds)) {
                    // Touching the current partner moves on to that partner's own partner. If that
                    // is null, steering stops until this state looks the partner up by id again.
                    this.partner = this.partner.partner;
                }
                break;

            case 4:
                if (isAnimDone()) setState(3);
                break;

            case 5:
                if (isAnimDone()) setState(3);
                break;

            case 6: // Rising from below screen
                // Only the first tick moves the enemy to the bottom edge. After that cameraState
                // stays 2 and the rise continues from there.
                if (GameWorld.activeEnemy == null || cameraState != 2) {
                    this.posY = GameWorld.cameraY + LayoutConstants.SCREEN_HEIGHT;
                    cameraState = 2;
                    GameWorld.activeEnemy = this;
                }
                this.velY -= 2048;
                if (this.posY <= GameWorld.cameraY + (LayoutConstants.SCREEN_HEIGHT >> 1)) {
                    setState(7);
                }
                break;

            case 7:
                if (isAnimDone()) {
                    this.lockTicks = 400;
                    setState(8);
                }
                break;

            case 8:
                if (this.partnerId != -1 && this.partner == null) {
                    this.partner = GameWorld.findActor(this.partnerId);
                }
                if (this.partner != null) {
                    this.velX = this.partner.posX - this.posX > 0 ? this.partner.ammo : -this.partner.ammo;
                    if (this.partner.posX - this.posX != 0) {
                        // Same slope steering as state 3: velY grows by |velX| * dy / |dx|, and
                        // only when dx is not zero.
                        this.velY += Math.abs(this.velX) * (this.partner.posY - this.posY) / Math.abs(this.partner.posX - this.posX);
                    }
                }
                // Unlike state 3, advancing also needs partner.mode2 != 1, and both bounds are
                // used without a null check.
                if (this.partner != null
                        && Actor.overlaps(this.partner.bounds, this.bounds)
                        && this.partner.mode2 != 1) {
                    this.partner = this.partner.partner;
                }
                // Melee hit player if in range
                if (this.hitBounds[0] != this.hitBounds[2]
                        && Actor.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                    GameWorld.player.handleEvent(38, 0, 0, this);
                }
                break;

            case 9:
                this.velY = 0;
                this.velX = 0;
                if (isAnimDone()) setState(8);
                break;

            case 10: // Retreat off bottom of screen
                Actor.isWaiting = true;
                // Each tick keeps 3/4 of vertical speed and halves horizontal speed. The shift
                // rounds negative values down, e.g. -3 becomes -2.
                this.velY = this.velY * 3 / 4;
                this.velX >>= 1;
                this.leaving = true;
                if (isAnimDone()) {
                    this.accelX = 0;
                    this.accelY = 0;
                    this.velX = 0;
                    this.velY = 0;
                    this.flags |= 64;
                }
                // The enemy is removed only once it is 67 pixels past the content height below the
                // camera top.
                if (this.posY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT + 67) {
                    GameWorld.activeEnemy = null;
                    GameWorld.removeActor(this);
                    return;
                }
                // State 10 returns here so the lockTicks check cannot fire again each tick. It
                // also skips the grab, knockback and push checks while retreating.
                return; // early return — skip the checks below

            case 11:
                this.velX = 0;
                this.facingLeft = this.posX - GameWorld.player.posX < 0;
                if (this.hitBounds[0] != this.hitBounds[2]) {
                    createSprite(12, 11, 16, 200);
                    Actor.newSprite.spriteIndex = -1;
                    Actor.newSprite.facingLeft = this.facingLeft;
                    // The + binds tighter than >>, so this is the midpoint of the hit box, e.g.
                    // edges 100 and 140 give 120.
                    Actor.newSprite.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
                    Actor.newSprite.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
                    Actor.newSprite.velX = this.facingLeft ? 1280 : -1280;
                    Actor.newSprite.velY = this.velY;
                    Actor.newSprite.getBox();
                    Actor.newSprite.flags |= 16;
                    GameWorld.addActor(Actor.newSprite);
                }
                if (isAnimDone()) {
                    this.facingLeft = false;
                    setState(8);
                }
                break;

            case 12:
                this.velX = 0;
                this.facingLeft = this.posX - GameWorld.player.posX < 0;
                if (this.attachedSprite == null) {
                    addSprite(14, 13, 8, 302);
                }
                if (this.attachedSprite != null) {
                    this.attachedSprite.facingLeft = false;
                    this.attachedSprite.posX = this.posX;
                    this.attachedSprite.posY = this.posY - 100;
                }
                if (isAnimDone()) {
                    this.attachedSprite = null;
                    setState(11);
                }
                break;

            case 13:
                if (updateCombo(65536 | 32)) {
                    GameWorld.player.setState(12);
                    this.lockTicks -= 100;
                    setState(9);
                    drop();
                } else if (Actor.climbCounter <= 0) {
                    GameWorld.player.setState(0);
                    setState(11);
                }
                break;
        }

        // lockTicks used up: spawn an effect and switch to state 10
        if (this.lockTicks <= 0) {
            createSprite(28, 28, 15, 201);
            Actor.newSprite.spriteIndex = -1;
            Actor.newSprite.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
            Actor.newSprite.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
            Actor.newSprite.velX = 0;
            Actor.newSprite.velY = this.velY;
            Actor.newSprite.getBox();
            Actor.newSprite.flags |= 16;
            GameWorld.addActor(Actor.newSprite);
            setState(10);
            return;
        }

        // Grab player in combat mode
        if (cameraState == 2
                && Actor.overlaps(GameWorld.player.hitBounds, this.bounds)
                && this.state == 12) {
            setState(13);
            GameWorld.player.handleEvent(41, 0, 0, this);
        } else if (cameraState == 0
                && Actor.overlaps(GameWorld.player.hitBounds, this.bounds)
                && this.state != 1) {
            // Knock the player back on contact
            GameWorld.player.velX = GameWorld.player.posX < this.posX ? -3840 : 3840;
            GameWorld.player.setState(13);
            setState(1);
        }

        this.pushPlayer();
        this.syncCompanion(true);
    }

    // Region code of (x, y) relative to the rectangle (xmin, ymin)-(xmax, ymax)
    public static int computeOutcode(int x, int y, int xmin, int ymin, int xmax, int ymax) {
        // Bounds are inclusive, so a point on an edge gets no bit. Opposite bits never both set
        // when min <= max, e.g. x > xmax and y < ymin gives 6.
        int outcode = 0;
        if (y > ymax) outcode |= 1;
        if (y < ymin) outcode |= 2;
        if (x > xmax) outcode |= 4;
        if (x < xmin) outcode |= 8;
        return outcode;
    }

    private void updateThrower() {
        // Frame 1 is the default each tick. Individual states override it with 0.
        this.stateFlags = 1;
        switch (this.state) {
            // State 58 clears the attached sprite, then shares state 69's logic. The state number
            // decides which effect plays and which state follows.
            case 58:
                this.attachedSprite = null;
                // fall through
            case 69:
                this.stateFlags = 0;
                this.cooldown = 15;
                this.velX = 0;
                if (this.canReach()) {
                    if (this.state == 69) {
                        this.moveStep(10, this.facingLeft, this.posX, this.posY);
                        this.setState(68);
                    } else {
                        this.moveStep(9, this.facingLeft, this.posX, this.posY);
                        this.setState(64);
                    }
                }
                break;
            case 59:
                this.attachedSprite = null;
                this.velX = 0;
                this.facingLeft = GameWorld.player.posX - this.posX < 0;
                // Tiles are 24 pixels. Both tiles one row above the bottom edge, at the left and
                // right edges, must be below 12 before stepping.
                if (GameWorld.tileAt(this.bounds[0] / 24, this.bounds[3] / 24 - 1) < 12
                        && GameWorld.tileAt(this.bounds[2] / 24, this.bounds[3] / 24 - 1) < 12) {
                    this.velX = this.facingLeft ? 768 : -768;
                }
                if (this.isAnimDone()) {
                    this.setState(62);
                }
                break;
            case 60:
            case 65:
                this.velX = 0;
                if (this.isAnimDone()) {
                    GameWorld.player.drop();
                    this.setState(61);
                    if (this.direction == 1) {
                        createSprite(16, 15, 0, 201);
                        Actor.newSprite.facingLeft = false;
                        // (posX - 70) is shifted as a whole, so the fixed-point and pixel
                        // positions match.
                        Actor.newSprite.fixedX = this.posX - 70 << 8;
                        Actor.newSprite.fixedY = this.posY - 30 << 8;
                        Actor.newSprite.posX = this.posX - 70;
                        Actor.newSprite.posY = this.posY - 30;
                        Actor.newSprite.velX = Actor.newSprite.velY = Actor.newSprite.accelX = Actor.newSprite.accelY = 0;
                        Actor.newSprite.getBox();
                        GameWorld.addActor(Actor.newSprite);
                    }
                }
                // States 60, 65 and 61 return early and skip the tile fall check and hit handling
                // at the end.
                return;
            case 61:
                this.drop();
                this.velX = this.velY = 0;
                this.flags |= 64;
                return;
            case 62:
                this.moveStep(true);
                this.facingLeft = GameWorld.player.posX - this.posX > 0;
                this.velX = this.facingLeft ? -2048 : 2048;
                // State 62 continues only while the player is within 144 pixels, no wall is ahead
                // and isSolidAhead holds. Otherwise the enemy turns to the player and drops to
                // state 58.
                if (Math.abs(GameWorld.player.posX - this.posX) < 144
                        && !this.isWallAhead()
                        && this.isSolidAhead()) {
                    break;
                }
                this.facingLeft = GameWorld.player.posX - this.posX < 0;
                this.velX = 0;
                this.setState(58);
                break;
            case 63:
            case 67:
                if (this.isAnimDone()) {
                    this.stateFlags = 0;
                    this.cooldown = 15;
                    if (this.state == 67) {
                        this.setState(69);
                    } else {
                        this.setState(58);
                    }
                    GameWorld.player.drop();
                }
                break;
            case 64:
            case 68:
                if (!this.canReach()) {
                    this.stateFlags = 0;
                    if (this.state == 68) {
                        this.setState(69);
                    } else {
                        this.setState(58);
                    }
                    GameWorld.player.drop();
                } else if (Math.abs(GameWorld.player.posX - this.posX) < 48
                        && !this.isWallBehind()
                        && this.isSolidBehind()) {
                    this.facingLeft = GameWorld.player.posX - this.posX < 0;
                    this.setState(66);
                }
                this.cooldown--;
                if (this.isAnimDone()) {
                    this.flags |= 64;
                }
                // Throw the object from the hit box towards the screen edge on the player's side
                if (this.cooldown <= 0 && (GameWorld.thrownObject.flags & 128) != 0) {
                    if (this.state == 68) {
                        this.setState(67);
                    } else {
                        this.setState(63);
                    }
                    // Undoes the 64 flag set when the animation ended above, so the throw states keep
                    // moving.
                    this.flags &= ~64;
                    // Sum of the two edges shifted left by 7 is their midpoint in 8.8 fixed point,
                    // e.g. 100 + 140 = 240, and 240 << 7 = 30720 = 120 << 8.
                    Actor.rayStartX = this.hitBounds[0] + this.hitBounds[2] << 7;
                    Actor.rayStartY = this.hitBounds[1] + this.hitBounds[3] << 7;
                    // The + binds before <<, so the whole sum is shifted. The target is the left
                    // screen edge when the player is left of the enemy, else the right edge.
                    Actor.rayEndX = GameWorld.player.posX - this.posX < 0
                            ? GameWorld.cameraX << 8
                            : GameWorld.cameraX + LayoutConstants.SCREEN_WIDTH << 8;
                    Actor.rayEndY = this.hitBounds[1] + this.hitBounds[3] << 7;
                    GameWorld.thrownObject.facingLeft = this.facingLeft;
                    GameWorld.thrownObject.fixedX = Actor.rayStartX;
                    GameWorld.thrownObject.fixedY = Actor.rayStartY;
                    GameWorld.thrownObject.posX = Actor.rayStartX >> 8;
                    GameWorld.thrownObject.posY = Actor.rayStartY >> 8;
                    GameWorld.thrownObject.flags &= ~128;
                    // Subtracting 30 and then adding 10 before the integer division by 20 buckets
                    // the angle into steps of 20, e.g. an angle of 90 gives 70 / 20 = 3. Division
                    // truncates toward zero, so results below zero bucket differently.
                    GameWorld.thrownObject.animIndex = (GameWorld.angleOf(Actor.rayEndX - Actor.rayStartX,
                            Actor.rayEndY - Actor.rayStartY) - 30 + 10) / 20;
                    GameWorld.thrownObject.getBox();
                }
                break;
            case 66:
                this.attachedSprite = null;
                this.moveStep(true);
                this.velX = this.facingLeft ? 512 : -512;
                GameWorld.player.drop();
                if (this.isAnimDone()) {
                    this.facingLeft = GameWorld.player.posX - this.posX > 0;
                    this.setState(62);
                }
                break;
            case 70:
                this.attachedSprite = null;
                // Landing on tile 20 ends the fall by zeroing vertical motion and moving to state
                // 61.
                if (GameWorld.tileAt(this.posX / 24, this.posY / 24 + 1) == 20) {
                    this.setState(61);
                    this.accelY = 0;
                    this.velY = 0;
                }
                break;
            default:
                break;
        }

        // The state != 70 guard stops the fall velocities from being reset every tick while
        // already falling.
        if (GameWorld.tileAt(this.posX / 24, this.posY / 24) < 12 && this.state != 70) {
            this.setState(70);
            this.velX = 0;
            this.accelY = 1536;
            this.velY = 5120;
        }
        if (this.resolveHit()) {
            GameWorld.player.lockTicks = 3;
        } else {
            if (GameWorld.activeEnemy == null) {
                this.flags |= 16;
            }
            this.pushPlayerOut();
            this.handleCarry(65);
        }
    }

    private void drawRope(GameGraphics graphics) {
        int x = (this.fixedX >> 8) + 0 - GameWorld.cameraX;
        int y = (this.fixedY >> 8) + 0 - GameWorld.cameraY;
        // 3072 is 12 in 8.8 fixed point, so each part moves at most 12 pixels per axis. This
        // matches the 12-pixel spacing of the tail loop below.
        int stepX = GameWorld.sin(this.swingAngle >> 8) * 3072 >> 8;
        int stepY = GameWorld.cos(this.swingAngle >> 8) * 3072 >> 8;
        // 2880 is half of 5760, so the division rounds to the nearest frame. The extra 23040 is
        // four steps, so swingAngle 0 gives frame 4.
        int frame = (this.swingAngle + 23040 + 2880) / 5760;
        int count = this.holdSegment;
        int maxCount = this.segmentCount;
        int fixedX = x << 8;
        int fixedY = y << 8;
        // With no horizontal step the moving parts would all stack, so only one is drawn before
        // the fixed tail.
        if (stepX == 0) {
            count = 1;
        }
        this.animData.drawAllParts(graphics, 9, x, y, this.flags, 0, 0);
        int currentY = fixedY + 3072;
        for (int i = 1; i <= count; ++i) {
            this.animData.drawAllParts(graphics, frame, fixedX >> 8, currentY >> 8, 0, 0, 0);
            currentY += stepY;
            fixedX += stepX;
        }
        int ex = fixedX >> 8;
        int ey = currentY >> 8;
        // Parts past count up to segmentCount hang straight down from where the moving parts ended.
        // Nothing is drawn here if count >= segmentCount.
        for (int j = count + 1; j <= maxCount; ++j) {
            this.animData.drawAllParts(graphics, 4, ex, ey, 0, 0, 0);
            ey += 12;
        }
    }

    private void updateLift() {
        // Flag 64 freezes this update. States 10, 61, 64 and 68 set it, and so does the ground
        // snap below.
        if ((this.flags & 64) != 0) {
            return;
        }
        this.getBox();
        switch (this.state) {
            case 1:
                this.flags |= 16;
                if (Math.abs(GameWorld.player.posX - this.posX) < 120
                        && (this.facingLeft ? GameWorld.player.velX <= 0 : GameWorld.player.velX >= 0)
                        && GameWorld.player.state != 0
                        && GameWorld.player.state != 58) {
                    GameWorld.cameraFocus = this;
                } else {
                    GameWorld.cameraFocus = GameWorld.player;
                }
                // This is also true when the player is behind, since the difference is then
                // negative.
                if (GameWorld.player.posX - this.posX <= 200) {
                    this.velX = this.facingLeft ? 1536 : -1536;
                } else {
                    // Matches the player's speed only when it exceeds 2560. Otherwise a fixed 2560
                    // is used.
                    this.velX = Math.abs(GameWorld.player.velX) > 2560 ? GameWorld.player.velX : (this.facingLeft ? 2560 : -2560);
                }
                if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                    this.velX = 0;
                    GameWorld.cameraFocus = GameWorld.player;
                    GameWorld.player.setState(58);
                    return;
                }
                return;
            case 2:
                this.flags |= 16;
                GameWorld.cameraFocus = GameWorld.player;
                this.aiMode = 302;
                this.posX = GameWorld.cameraX + 150;
                this.velY = -256;
                if (GameWorld.player.posY - this.posY > 200) {
                    this.velY = GameWorld.player.velY;
                }
                if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                    GameWorld.player.setState(58);
                    return;
                }
                return;
            case 0:
            case 3:
                // True only when the enemy's box spans past the player's on both sides and they
                // overlap.
                boolean spansPlayer = this.bounds[0] < GameWorld.player.bounds[0]
                        && this.bounds[2] > GameWorld.player.bounds[2]
                        && Actor.overlaps(this.bounds, GameWorld.player.bounds);

                if (spansPlayer) {
                    Actor.activeTarget = this;
                }
                // Counts ticks away from groundY. After counter ticks, it frees a linked type-27
                // actor in state 0 or 3 once, because ammo then becomes -1.
                if (this.posY != this.groundY) {
                    ++this.cooldown;
                    if (this.cooldown > this.counter && this.ammo != -1) {
                        Actor act = GameWorld.findActor(this.ammo);
                        if (act != null && act.type == 27
                                && (act.state == 0 || act.state == 3)) {
                            act.flags &= ~32;
                        }
                        this.ammo = -1;
                    }
                }
                if (this.velY != 0) {
                    if (this.velY > 0) {
                        // When the distance from attributes is within one tick's travel, the span
                        // from attributes down to posY + 24 is applied.
                        if (this.posY - this.attributes <= this.velY >> 8) {
                            this.bounds[1] = this.attributes;
                            this.bounds[3] = this.posY + 24;
                            this.applyBounds(this.bounds, true);
                        }
                        // attributes only advances after a full 24-pixel tile of travel.
                        if ((this.posY - this.attributes) / 24 > 0) {
                            this.attributes = this.posY;
                        }
                    } else if ((this.attributes - this.posY) / 24 > 0) {
                        this.bounds[1] = this.posY;
                        this.bounds[3] = this.attributes;
                        this.applyBounds(this.bounds, false);
                        this.attributes = this.posY;
                    }
                    if (this.bounds[0] > GameWorld.player.bounds[2]
                            || this.bounds[2] < GameWorld.player.bounds[0]) {
                        Actor.activeTarget = null;
                    }
                    // Snaps to groundY when the next step would end farther from it than now, e.g.
                    // posY 98, groundY 100, velY 1280 would reach 103.
                    if (Math.abs(this.posY + (this.velY >> 8) - this.groundY) > Math.abs(this.posY - this.groundY)) {
                        if (this.ammo != -1) {
                            Actor act = GameWorld.findActor(this.ammo);
                            if (act != null && act.type == 27
                                    && (act.state == 0 || act.state == 3)) {
                                act.flags &= ~32;
                            }
                            this.ammo = -1;
                        }
                        // A carried player is set down at the stop position and released.
                        if (Actor.activeTarget == this) {
                            GameWorld.player.velY = GameWorld.player.accelY = 0;
                            GameWorld.player.posY = this.posY;
                            Actor.activeTarget = null;
                        }
                        this.flags |= 64;
                        this.velY = 0;
                        this.posY = this.groundY;
                        this.applyBounds(this.bounds, false);
                    }

                    if (Actor.activeTarget == this || spansPlayer) {
                        GameWorld.player.handleHopInput();
                        if (this.velY != 0) {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                    } else if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                        if (GameWorld.player.state != 41
                                && GameWorld.player.state != 71
                                && GameWorld.player.state != 69
                                && GameWorld.player.state != 70) {
                            if (GameWorld.player.state != 51
                                    && Actor.isHazardType(GameWorld.player.state)) {
                                GameWorld.player.startFall(0);
                            }
                        } else {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                    }
                } else {
                    if (Actor.activeTarget == this && !spansPlayer) {
                        if (this.velY != 0) {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                        Actor.activeTarget = null;
                    }
                }
            default:
        }
    }

    // Checkpoint: stores level progress and player state once reached
    private void saveState() {
        if (GameWorld.levelTypes[GameWorld.currentLevel] == 3) {
            if (GameWorld.levelPhase != 0
                    || this.posY < GameWorld.player.posY) {
                return;
            }
        } else if (!Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
            return;
        }

        // The level value at 15 only ever rises, so replaying an earlier level keeps the higher
        // one.
        if (GameWorld.readSaveShort(GameWorld.saveData, 15) < GameWorld.currentLevel) {
            GameWorld.writeSaveShort(GameWorld.saveData, 15, GameWorld.currentLevel);
        }
        // The (short) casts wrap values outside -32768..32767, e.g. 40000 becomes -25536.
        GameWorld.writeSaveShort(GameWorld.saveData, 16, (short) this.groupId);
        GameWorld.writeSaveShort(GameWorld.saveData, 17, (short) this.posX);
        GameWorld.writeSaveShort(GameWorld.saveData, 19, (short) this.posY);
        GameWorld.writeSaveShort(GameWorld.saveData, 21, (short) (GameWorld.player.facingLeft ? 1 : 0));
        GameWorld.writeSaveShort(GameWorld.saveData, 23, (short) Actor.unlockedModes);
        GameWorld.writeSaveShort(GameWorld.saveData, 25, (short) Actor.mode);
        GameWorld.writeSaveShort(GameWorld.saveData, 33, (short) GameWorld.levelStats[0]);
        GameWorld.writeSaveShort(GameWorld.saveData, 35, (short) GameWorld.levelStats[3]);
        // Dividing by 1000 keeps this stat within short range.
        GameWorld.writeSaveShort(GameWorld.saveData, 37, (short) (GameWorld.levelStats[2] / 1000));
        GameWorld.writeSaveShort(GameWorld.saveData, 39, (short) GameWorld.levelStats[4]);
        GameWorld.writeSaveShort(GameWorld.saveData, 27, (short) GameWorld.score);
        GameWorld.writeSaveShort(GameWorld.saveData, 29, (short) GameWorld.collected);
        GameWorld.writeSaveShort(GameWorld.saveData, 31, (short) GameWorld.bonus);
        GameWorld.removeActor(this);

        for (int i = 0; i < GameWorld.actorSlotCount; ++i) {
            // lifeTicks -98 marks slots that are not stored.
            if (GameWorld.actorSlots[i] != null && GameWorld.actorSlots[i].lifeTicks != -98) {
                GameWorld.storeActorState(GameWorld.actorSlots[i], GameWorld.actorSlots[i].lifeTicks);
            }
        }

        for (int j = 0; j < GameWorld.spawnCount; ++j) {
            // Spawn entries marked -99 copy that mark into the first field of their 14-value
            // record.
            if (GameWorld.spawnStates[j] == -99) {
                GameWorld.spawnData[j * 14] = -99;
            }
        }
    }

    static void drawBlinkIndicator() {
        // The current line style is saved and restored at the end, so the caller's style is
        // unchanged.
        int savedStyle = Actor.graphics.getLineStyle();
        Actor.graphics.setColor(153);
        if (blinkCounter % 2 == 0) {
            Actor.graphics.setLineStyle(1);
        } else {
            Actor.graphics.setLineStyle(0);
        }
        Actor.graphics.setLineStyle(savedStyle);
        ++blinkCounter;
    }


	/**
	 * Runs one tick. States 1, 7 and 12 without flag 0x80 take the homing branch at the bottom;
	 * every other case takes the contact and physics branch.
	 */
	private void updateBehavior() {
		// && binds tighter than ||, so this reads "(state is not 1, 7 or 12) or flag 0x80 is set".
		// Once 0x80 is set, a homing actor drops into this first branch.
		if (state != 1 && state != 7 && state != 12 || (flags & 0x80) != 0) {
			// Each contact pickup does the same steps. Indicator and game state 21 follow only when
			// showMessage finds the text. The effect is applied, the player is set to state 112 with
			// its motion zeroed, and this actor is removed last.
			if (state == 26 && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				if (GameWorld.showMessage(0, 0, 33, -1)) {
					drawBlinkIndicator();
					GameWorld.setGameState(21);
				}
				Actor.animDelay = Actor.shieldSteps[GameWorld.difficulty];
				GameWorld.playSound(8);
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				// Zeroing offset and velocity stops the player drifting on from its previous
				// motion after the state change.
				GameWorld.player.accelY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.velX = 0;
				GameWorld.removeActor(this);
			} else if (state == 25 && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				if (GameWorld.showMessage(0, 0, 34, -1)) {
					drawBlinkIndicator();
					GameWorld.setGameState(21);
				}
				Actor.modeTimer = Actor.healthSteps[GameWorld.difficulty];
				GameWorld.playSound(8);
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				GameWorld.player.accelY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.velX = 0;
				GameWorld.removeActor(this);
			} else if (state == 13 && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				if (GameWorld.showMessage(0, 0, 33, -1)) {
					GameWorld.setGameState(21);
					drawBlinkIndicator();
				}
				// The flag bit and the requestMode argument go together: 4 for state 13, 1 for
				// state 0, 2 for state 11.
				unlockModes(4);
				Actor.animDelay = Actor.shieldSteps[GameWorld.difficulty];
				GameWorld.player.requestMode(4);
				GameWorld.playSound(8);
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				GameWorld.player.accelY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.velX = 0;
				GameWorld.removeActor(this);
			} else if (state == 0 && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				if (GameWorld.showMessage(0, 0, 34, -1)) {
					drawBlinkIndicator();
					GameWorld.setGameState(21);
				}
				unlockModes(1);
				Actor.modeTimer = Actor.healthSteps[GameWorld.difficulty];
				GameWorld.player.requestMode(1);
				GameWorld.playSound(8);
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				GameWorld.player.accelY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.velX = 0;
				GameWorld.removeActor(this);
			} else if (state == 11 && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				if (GameWorld.showMessage(0, 0, 35, -1)) {
					drawBlinkIndicator();
					GameWorld.setGameState(21);
				}
				unlockModes(2);
				GameWorld.player.requestMode(2);
				GameWorld.playSound(8);
				GameWorld.player.setState(112);
				GameWorld.clearKeys();
				GameWorld.player.accelY = 0;
				GameWorld.player.accelX = 0;
				GameWorld.player.velY = 0;
				GameWorld.player.velX = 0;
				GameWorld.removeActor(this);
			} else {
				switch (state) {
				case 14:
					if (isAnimDone()) {
						getBox();
						handleNearbyEvents();
						setState(15);
					}
					break;
				case 15:
					if (animIndex == 1 && frameTick == 0) {
						GameWorld.playSound(15);
					}
					getBox();
					handleNearbyEvents();
					if (Actor.overlaps(hitBounds, GameWorld.player.bounds)) {
						GameWorld.player.handleEvent(4, 0, 0, this);
					}
					if (isAnimDone()) {
						GameWorld.removeActor(this);
					}
					break;
				case 16:
					accelX = facingLeft ? 85 : -85;
					accelY = 512;
					if (handleNearbyEvents()) {
						accelY = 0;
						accelX = 0;
						velY = 0;
						velX = 0;
						setState(15);
					}
					// Velocity is clamped so this state never moves against its facing.
					if (facingLeft) {
						if (velX > 0) {
							velX = 0;
						}
					} else if (velX < 0) {
						velX = 0;
					}
					// On a wall hit, posX snaps to the 24-pixel tile edge. Facing left, 53 becomes
					// 48; facing right, it becomes 72. Then facing flips and speed halves, so velX
					// 1000 becomes -500.
					if (velX != 0 && isPathBlocked()) {
						if (facingLeft) {
							posX = posX / 24 * 24;
						} else {
							posX = (posX / 24 + 1) * 24;
						}
						facingLeft = !facingLeft;
						velX = -velX / 2;
					}
					// Tile codes of 12 and up act as ground here. Landing faster than 2048 bounces
					// at half speed. Below a combined speed of 1024 the actor settles into state
					// 15; otherwise only vertical motion stops.
					if (velY >= 0 && GameWorld.tileAt(posX / 24, posY / 24) >= 12) {
						if (velY > 2048) {
							velY = -velY / 2;
						} else if (GameWorld.distance(velX, velY) < 1024) {
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							setState(15);
						} else {
							velY = 0;
						}
					}
					break;
				case 17:
					if (handleNearbyEvents()) {
						GameWorld.removeActor(this);
					} else {
						if (Actor.overlaps(bounds, GameWorld.player.bounds) && GameWorld.player.isFacing(this) && (Actor.blocked || Actor.activeTarget != null) && GameWorld.isKeyPressed(65568)) {
							GameWorld.player.setState(156);
						}
						if (Actor.overlaps(hitBounds, GameWorld.player.hitBounds)) {
							if (GameWorld.player.state == 156) {
								// The product is zero or negative only when the actor is moving
								// toward the player's side, or is level with it. Only then is it
								// knocked back.
								if (velX * (posX - GameWorld.player.posX) <= 0) {
									createSprite(8, 7, 15, 201);
									// createSprite leaves the new sprite in the shared Actor.newSprite,
									// so it must be configured and added before any further
									// createSprite call.
									Actor.newSprite.facingLeft = GameWorld.player.facingLeft;
									// Fixed-point positions carry 8 fractional bits: posX 100
									// becomes 25600.
									Actor.newSprite.fixedX = GameWorld.player.posX << 8;
									Actor.newSprite.fixedY = GameWorld.player.posY << 8;
									Actor.newSprite.posX = GameWorld.player.posX;
									Actor.newSprite.posY = GameWorld.player.posY;
									Actor.newSprite.accelY = 0;
									Actor.newSprite.accelX = 0;
									Actor.newSprite.velY = 0;
									Actor.newSprite.velX = 0;
									Actor.newSprite.getBox();
									GameWorld.addActor(Actor.newSprite);
									// The object restarts from the centre of the player's hit box.
									// Its speed is 3840 (15 << 8) toward the player's facing, with
									// an upward kick of 1280.
									posX = (GameWorld.player.hitBounds[0] + GameWorld.player.hitBounds[2]) / 2;
									posY = (GameWorld.player.hitBounds[1] + GameWorld.player.hitBounds[3]) / 2;
									velX = GameWorld.player.facingLeft ? -3840 : 3840;
									velY = -1280;
								}
							} else {
								velX = 0;
								setState(18);
							}
						} else if (Actor.overlaps(hitBounds, GameWorld.player.bounds)) {
							GameWorld.player.handleEvent(4, 0, 0, this);
						}
						// Gravity adds 256 per tick. Tile 20 and above stops it, with posY snapped
						// to the tile top, so 77 becomes 72.
						velY += 256;
						if (GameWorld.tileAt(posX / 24, posY / 24) >= 20) {
							velX = 0;
							velY = 0;
							posY = posY / 24 * 24;
							setState(19);
						}
					}
					break;
				case 18:
					velY += 1280;
					velX = 0;
					if (isAnimDone()) {
						GameWorld.removeActor(this);
					}
					break;
				case 19:
					if (isAnimDone()) {
						GameWorld.removeActor(this);
					}
					break;
				case 20:
				case 21:
					if (bounds == null) {
						GameWorld.removeActor(this);
					}
					if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
						GameWorld.player.handleEvent(4, 0, 0, this);
						GameWorld.removeActor(this);
					} else {
						// State 20 stops once its lower corner reaches tile 20 below the player's
						// top edge. The break skips the state-21 check.
						if (state == 20 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > GameWorld.player.bounds[1]) {
							setState(23);
							accelY = 0;
							accelX = 0;
							velY = 0;
							velX = 0;
							break;
						}
						if ((state == 21) && !isNearPlayer()) {
							GameWorld.removeActor(this);
						}
					}
					break;
				case 22:
					if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
						GameWorld.player.handleEvent(4, 0, 0, this);
					}
					// Two bursts spawn at this position, one facing each way, before this actor is
					// removed. The two blocks each depend on their own addSprite call and must
					// stay in order.
					if (GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > GameWorld.player.bounds[1]) {
						createSprite(8, 7, 4, 201);
						Actor.newSprite.facingLeft = false;
						Actor.newSprite.fixedX = posX << 8;
						Actor.newSprite.fixedY = posY << 8;
						Actor.newSprite.posX = posX;
						Actor.newSprite.posY = posY;
						Actor.newSprite.accelY = 0;
						Actor.newSprite.accelX = 0;
						Actor.newSprite.velY = 0;
						Actor.newSprite.velX = 0;
						Actor.newSprite.getBox();
						GameWorld.addActor(Actor.newSprite);
						createSprite(8, 7, 4, 201);
						Actor.newSprite.facingLeft = true;
						Actor.newSprite.fixedX = posX << 8;
						Actor.newSprite.fixedY = posY << 8;
						Actor.newSprite.posX = posX;
						Actor.newSprite.posY = posY;
						Actor.newSprite.accelY = 0;
						Actor.newSprite.accelX = 0;
						Actor.newSprite.velY = 0;
						Actor.newSprite.velX = 0;
						Actor.newSprite.getBox();
						GameWorld.addActor(Actor.newSprite);
						GameWorld.removeActor(this);
					}
					break;
				case 23:
					if (isAnimDone()) {
						GameWorld.removeActor(this);
					}
					break;
				default:
					break;
				}
			}
		} else {
			// Reaching tile 20 sets flag 0x80, which moves this actor out of the homing branch
			// from the next tick.
			if (GameWorld.tileAt(posX / 24, posY / 24) == 20) {
				flags |= 0x80;
			}
			if (isFacing(GameWorld.player) && Actor.overlaps(bounds, GameWorld.player.bounds)) {
				GameWorld.player.handleEvent(4, 0, 0, this);
				flags |= 0x80;
			}
			animIndex = GameWorld.directionFrame(Actor.rayEndX - Actor.rayStartX, Actor.rayEndY - Actor.rayStartY);
			int dist = GameWorld.distance(Actor.rayEndX - Actor.rayStartX, Actor.rayEndY - Actor.rayStartY);
			// A zero distance means the target point is reached. The player is released from its
			// hop or waiting state, and the cursor is reset.
			if (dist == 0) {
				GameWorld.player.requestMode(0);
				if (GameWorld.player.state != 46 && GameWorld.player.state != 49 && GameWorld.player.state != 50 && GameWorld.player.state != 48) {
					GameWorld.player.handleHopInput();
				} else {
					GameWorld.player.setState(47);
				}
				GameWorld.thrownObject.setState(1);
				GameWorld.thrownObject.flags |= 0x80;
			} else {
				// This steps 5120 fixed-point units along the direction to the target. Multiplying
				// before dividing keeps precision, but deltas beyond about 419000 would overflow
				// int.
				int nextX = (Actor.rayEndX - Actor.rayStartX) * 5120 / dist + fixedX;
				int nextY = (Actor.rayEndY - Actor.rayStartY) * 5120 / dist + fixedY;
				// This is an overshoot test in Manhattan distance. If the step would pass the
				// target, the actor lands on the struck actor's centre, or on the exact target
				// point when nothing is struck.
				if (Math.abs(nextX - fixedX) + Math.abs(nextY - fixedY) > Math.abs(Actor.rayEndX - fixedX) + Math.abs(Actor.rayEndY - fixedY)) {
					if (state == 1 || state == 12) {
						if (Actor.aimTarget != null) {
							if (Actor.aimTarget.type == 11 && Actor.aimTarget.state != 0 && Actor.aimTarget.state != 43 && Actor.aimTarget.state != 54 && Actor.aimTarget.state != 55
									&& Actor.aimTarget.state != 30 && Actor.aimTarget.state != 57) {
								Actor.aimTarget.getBox();
								// + binds tighter than <<, so this is (left + right) << 7, the box
								// centre in 8-bit fixed point. Bounds 100 and 140 give 30720,
								// which is 120 << 8.
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.focus = null;
								if (GameWorld.player.stateFlags <= 1) {
									GameWorld.alertTimer = 0;
								}
								if (Actor.aimTarget.state != 33 && Actor.aimTarget.state != 32 && Actor.aimTarget.state != 34) {
									if (Actor.aimTarget.state < 38) {
										if (Actor.aimTarget.isFacing(GameWorld.player)) {
											Actor.aimTarget.setState(6);
											// lockTicks drops by the difficulty's power: 50, 40 or
											// 30. Reaching zero or below switches to state 21.
											Actor.aimTarget.lockTicks -= attackPowerByDifficulty[GameWorld.difficulty];
										} else {
											Actor.aimTarget.lockTicks = 0;
										}
										if (Actor.aimTarget.lockTicks <= 0) {
											Actor.aimTarget.setState(21);
										}
									} else {
										if (Actor.aimTarget.isFacing(GameWorld.player)) {
											Actor.aimTarget.setState(53);
										} else {
											Actor.aimTarget.lockTicks = 0;
										}
										if (Actor.aimTarget.lockTicks <= 0) {
											Actor.aimTarget.setState(21);
										}
									}
								} else {
									Actor.aimTarget.setState(25);
									Actor.aimTarget.attachTo(null);
								}
							} else if (Actor.aimTarget.type == 7 && Actor.aimTarget.state != 23 && Actor.aimTarget.state != 29 || Actor.aimTarget.type == 33 && Actor.aimTarget.state != 17
									|| Actor.aimTarget.type == 32 && Actor.aimTarget.state != 44 || Actor.aimTarget.type == 17 && Actor.aimTarget.state != 61 && Actor.aimTarget.state != 65) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								if (Actor.aimTarget.type == 7) {
									Actor.aimTarget.setState(22);
								} else if (Actor.aimTarget.type == 33) {
									Actor.aimTarget.lockTicks -= attackPowerByDifficulty[GameWorld.difficulty];
									if (Actor.aimTarget.lockTicks < 0) {
										Actor.aimTarget.setState(17);
									} else {
										Actor.aimTarget.setState(10);
									}
								} else if (Actor.aimTarget.type == 32) {
									Actor.aimTarget.lockTicks -= heavyHitDamage[GameWorld.difficulty];
									if (Actor.aimTarget.state >= 45 && Actor.aimTarget.state <= 51) {
										Actor.aimTarget.setState(55);
									} else {
										Actor.aimTarget.setState(42);
									}
								} else if (Actor.aimTarget.type == 17) {
									Actor.aimTarget.setState(60);
								}
							} else if (Actor.aimTarget.type == 4 && Actor.aimTarget.state == 87) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(88);
							} else if (Actor.aimTarget.type == 4 && (Actor.aimTarget.state == 72 || Actor.aimTarget.state == 73)) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								if (Actor.aimTarget.state == 72) {
									GameWorld.playSound(9);
									Actor.aimTarget.setState(74);
									if (Actor.aimTarget.partner != null) {
										Actor.aimTarget.partner.setState(71);
									}
								}
							} else if (Actor.aimTarget.type == 4 && Actor.aimTarget.state == 23) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(24);
								Actor target = GameWorld.findActor(Actor.aimTarget.ammo);
								if (target != null && target.type == 3) {
									target.setState(10);
									Actor next = GameWorld.findActor(target.ammo);
									target.ammo = -1;
									if (next != null && next.type == 4) {
										next.setState(22);
										Actor third = GameWorld.findActor(next.ammo);
										if (third != null && third.type == 4) {
											GameWorld.playSound(9);
											third.setState(4);
										}
									}
								}
							} else if (Actor.aimTarget.type == 12 && Actor.aimTarget.state == 4) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(5);
								Actor.aimTarget.velY = 2560;
								Actor.aimTarget.accelY = 512;
							} else if (Actor.aimTarget.type == 19 && Actor.aimTarget.state == 2) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(3);
							} else if (Actor.aimTarget.type == 3 && Actor.aimTarget.state == 18) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(19);
							} else if (Actor.aimTarget.type == 3 && Actor.aimTarget.state == 33) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								Actor.aimTarget.setState(34);
								Actor.aimTarget.velY = 2560;
								Actor.aimTarget.accelY = 512;
							} else if (Actor.aimTarget.type == 3 && Actor.aimTarget.state == 30) {
								Actor.aimTarget.getBox();
								nextX = Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2] << 7;
								nextY = Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3] << 7;
								if (state == 12) {
									Actor.aimTarget.applyBounds(Actor.aimTarget.bounds, true);
									Actor.aimTarget.setState(37);
								}
							}
							// Clearing aimTarget makes each homing arrival hit a struck actor
							// only once.
							Actor.aimTarget = null;
						} else {
							nextX = Actor.rayEndX;
							nextY = Actor.rayEndY;
						}
					}
					GameWorld.thrownObject.setState(1);
					GameWorld.thrownObject.flags |= 0x80;
				}
				// This converts the fixed-point position back to whole pixels.
				posX = nextX >> 8;
				posY = nextY >> 8;
				velY = 0;
				velX = 0;
			}
		}
	}

	/**
	 * Checks every actor whose bounds overlap this actor's hitBounds and advances their states.
	 * Returns true when a state change was made; a type 4 actor in an unlisted state resets it.
	 */
	private boolean handleNearbyEvents() {
		boolean changed = false;
		for (int index = 0; index < GameWorld.actorCount; index++) {
			Actor other = GameWorld.actors[index];
			if (other != null && other.bounds != null && hitBounds != null && Actor.overlaps(other.bounds, hitBounds)) {
				if (other.type == 4) {
					if (other.state == 59) {
						other.setState(60);
						changed = true;
					} else if (other.state == 60) {
						other.setState(61);
						changed = true;
					} else if (other.state == 61) {
						other.setState(62);
						// ammo holds the id of a linked actor, and -1 means no link.
						if (other.ammo != -1) {
							Enemy linked = GameWorld.findActor(other.ammo);
							if (linked != null && linked.type == 37) {
								// The linked actor's ammo value, from 10 to 13, chooses which
								// unlock field is cleared before that actor is removed.
								if (linked.ammo == 10) {
									GameWorld.camLockLeft = 0;
								}
								if (linked.ammo == 11) {
									GameWorld.camLockRight = 0;
								}
								if (linked.ammo == 12) {
									GameWorld.camLockTop = 0;
								}
								if (linked.ammo == 13) {
									GameWorld.camLockBottom = 0;
								}
								GameWorld.removeActor(linked);
								changed = true;
							} else {
								changed = true;
							}
						} else {
							changed = true;
						}
					} else if (other.state == 56) {
						other.setState(57);
						changed = true;
					} else if (other.state == 64 || other.state == 65 || other.state == 66 || other.state == 67) {
						other.setState(68);
						changed = true;
					} else if (other.state == 101) {
						other.setState(102);
						changed = true;
					} else {
						changed = false;
					}
				}
				if (other.type == 19 && other.state == 2) {
					other.setState(3);
					changed = true;
				}
				if (other.type == 3) {
					if (other.state == 30) {
						other.getBox();
						other.applyBounds(other.bounds, true);
						other.setState(31);
						changed = true;
					}
					if (other.state == 18) {
						other.setState(19);
						changed = true;
					}
				}
				if (other.type == 11 && other.state != 0 && other.state != 43 && other.state != 54 && other.state != 55 && other.state != 30 && other.state != 57) {
					if (other.altTargetIndex == 1) {
						other.setState(30);
						other.ammo = 20;
					} else if (other.state == 32 || other.state == 33 || other.state == 34 || other.state == 36 || other.state == 25) {
						other.setState(36);
						other.attachTo(null);
					} else {
						other.setState(57);
					}
					other.lockTicks = 0;
					changed = true;
				}
				if (other.type == 7 && other.state != 28 && other.state != 29 && other.state != 23) {
					other.setState(28);
					changed = true;
				}
				// Only state 16 deals damage to these types, using the same per-difficulty power
				// as the homing hit.
				if (state == 16 && (other.type == 17 && other.state != 61 && other.state != 65 || other.type == 21 && (other.groundY == 0 && other.state != 16 || other.groundY == 1 && other.state != 27) || other.type == 33 && other.state != 17
						|| other.type == 32 && other.state != 44 || other.type == 23 && other.state != 80)) {
					other.lockTicks -= attackPowerByDifficulty[GameWorld.difficulty];
					if (other.lockTicks > 0) {
						if (other.type == 17) {
							other.setState(59);
						} else if (other.type == 21) {
							if (other.groundY == 0) {
								other.setState(3);
							} else if (other.altTargetIndex - other.lockTicks > attackPowerByDifficulty[GameWorld.difficulty] * 4) {
								other.facingLeft = !other.facingLeft;
								other.setState(25);
							} else if (other.state != 25) {
								other.setState(26);
							}
						} else if (other.type == 33) {
							other.setState(10);
						} else if (other.type == 32) {
							if (other.state >= 45 && other.state <= 51) {
								other.setState(55);
							} else {
								other.setState(42);
							}
						} else if (other.type == 23) {
							other.setState(74);
						}
					} else if (other.type == 17) {
						if (other.state != 61) {
							other.setState(60);
						}
					} else if (other.type == 21) {
						if (other.groundY == 0) {
							other.setState(16);
						} else {
							other.setState(27);
						}
					} else if (other.type == 33) {
						other.setState(17);
					} else if (other.type == 32) {
						if (other.state >= 45 && other.state <= 51) {
							other.setState(55);
						} else {
							other.setState(42);
						}
					} else if (other.type == 23) {
						other.setState(79);
					}
					GameWorld.playSound(14);
					changed = true;
				}
			}
		}
		return changed;
	}

	// True when the partner actor is in one of the listed trigger states
	private boolean isTargetValid() {
		boolean result;
		if (partner == null) {
			result = false;
		} else {
			switch (partner.type) {
			case 3:
				if (partner.state == 1 || partner.state == 18) {
					return true;
				}
				break;
			case 4:
				if (partner.state == 58 || partner.state == 68) {
					return true;
				}
				break;
			case 7:
				if (partner.state == 23) {
					return true;
				}
				break;
			case 11:
				if (partner.state == 0 || partner.state == 43) {
					return true;
				}
				break;
			case 12:
				if (partner.state == 5) {
					return true;
				}
				break;
			case 17:
				if (partner.state == 61) {
					return true;
				}
				break;
			case 21:
				if (partner.state == 28) {
					return true;
				}
				break;
			case 23:
				if (partner.state == 80) {
					return true;
				}
				break;
			case 32:
				if (partner.state == 44) {
					return true;
				}
				break;
			default:
				break;
			}
			result = false;
		}
		return result;
	}

	// Follows the partner actor, then homes in on the player and is collected on contact
	private void updateState4() {
		// The partner id is resolved only once. partnerId becomes -1 even when findActor returns
		// null, so the lookup is not retried.
		if (partnerId != -1 && partner == null) {
			attachTo(GameWorld.findActor(partnerId));
			partnerId = -1;
		}
		switch (state) {
		case 0:
			if (partner != null) {
				posX = partner.posX;
				posY = partner.posY;
				if (isTargetValid()) {
					flags &= ~0x80;
					flags |= 0x10;
					if (isAnimDone()) {
						// The actor is launched horizontally toward the player's side at 1280.
						velX = posX < GameWorld.player.posX ? 1280 : -1280;
						setState(1);
					}
				}
			}
			break;
		case 1:
			if (velX > 5120) {
				accelX = 0;
			} else {
				accelX = posX < GameWorld.player.posX ? 1280 : -1280;
			}
			// Vertical steering keeps the actor inside the player's box, with margins of 3 pixels
			// at the top and 5 at the bottom.
			if (posY < GameWorld.player.bounds[1] + 3) {
				accelY = 7680;
			} else if (posY > GameWorld.player.bounds[3] - 5) {
				accelY = -7680;
			} else {
				accelY = 0;
			}
			if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
				accelX = 0;
				accelY = 0;
				velX = 0;
				posX = GameWorld.player.posX;
				if (state == 1) {
					// This adds the difficulty's amount and caps it at GameWorld.maxAmmo. With a
					// count of 90, an amount of 20 and a maximum of 100, the result is 100.
					Actor.itemCounts[1] += ammoRefills[GameWorld.difficulty];
					if (Actor.itemCounts[1] > GameWorld.maxAmmo) {
						Actor.itemCounts[1] = GameWorld.maxAmmo;
					}
				}
				GameWorld.playSound(10);
				setState(2);
			}
			break;
		case 2:
			posX = GameWorld.player.posX;
			if (isAnimDone()) {
				GameWorld.removeActor(this);
			}
			break;
		default:
			break;
		}
	}

	private void updateEndState()
	{
		// Only when pendingCount is 2 is the actor shown, by clearing 0x80, and pinned to screen
		// centre, a quarter down. At any other count it is hidden.
		if (Actor.pendingCount == 2)
		{
			flags &= ~0x80;
			flags &= ~64;
			posX = GameWorld.cameraX + (LayoutConstants.SCREEN_WIDTH >> 1);
			posY = GameWorld.cameraY + (LayoutConstants.SCREEN_HEIGHT >> 2);
			switch (state)
			{
				case 0:
					// When its animation ends it removes itself. On level 2 or 8 it adds flag 16
					// or 32 and shows message 85 or 86 (game state 21) when that text exists.
					if (isAnimDone())
					{
						GameWorld.removeActor(this);
						if (GameWorld.currentLevel == 2)
						{
							unlockModes(16);
							if (GameWorld.showMessage(0, 0, 85, -1))
								GameWorld.setGameState(21);
						}
						else
						if (GameWorld.currentLevel == 8)
						{
							unlockModes(32);
							if (GameWorld.showMessage(0, 0, 86, -1))
								GameWorld.setGameState(21);
						}
						// Stops all player motion: offset and velocity together.
						GameWorld.player.accelY = 0;
						GameWorld.player.accelX = 0;
						GameWorld.player.velY = 0;
						GameWorld.player.velX = 0;
					}
					break;
			}
		}
		else
		{
			flags |= 0x80;
		}
	}

	/**
	 * Scans three tile columns (24 px each) past the left or right edge, in the row above the
	 * box's bottom row and the row below its top row. Any tile above 12 blocks the path.
	 */
	private boolean isPathClear(boolean toLeft)
	{
		int dir = toLeft ? -1 : 1;
		int checkX = toLeft ? bounds[0] / 24 : bounds[2] / 24;
		int rowAboveBottom = bounds[3] / 24 - 1;
		int rowBelowTop = bounds[1] / 24 + 1;
		for (int i = 0; i < 3; i++)
		{
			if (GameWorld.tileAt(checkX, rowAboveBottom) > 12)
				return false;
			if (GameWorld.tileAt(checkX, rowBelowTop) > 12)
				return false;
			checkX += dir;
		}
		return true;
	}

	private boolean inAttackRange(Enemy target)
	{
		int attackW = 0, attackH = 0, attackOffsetY = 0;
		switch (type)
		{
			case 1:
				attackH = 140;
				attackW = 32;
				attackOffsetY = -32;
				break;
			// Type 11 first needs the target within one tile row, then falls through to type 32's
			// box. Other types keep a zero-size box.
			case 11:
				int rowGap = Math.abs(posY - target.posY) / 24;
				if (rowGap > 1)
					return false;
				// fall through
			case 32:
				attackH = 180;
				attackW = 144;
				attackOffsetY = -50;
				break;
			case 17:
				attackH = 180;
				attackW = 72;
				attackOffsetY = -144;
				break;
		}
		return hitsBox(target, 0, attackOffsetY, attackH, attackW);
	}

	public boolean isBeyondBounds(int leftLimit, int rightLimit)
	{
		// dx is measured in tiles from ammo. The method returns true unless the wall/block test
		// passes and the enemy is still inside the tile limit on its facing side.
		if (!isWallAhead() && isSolidAhead())
		{
			int dx = (posX - ammo) / 24;
			return dx < -leftLimit && facingLeft || dx > rightLimit && !facingLeft;
		}
		return true;
	}

	public boolean hasMatchingNeighbor(int otherType, int otherState)
	{
		for (int i = 0; i < GameWorld.actorCount; i++)
			if (GameWorld.actors[i] != null && GameWorld.actors[i].type == otherType && GameWorld.actors[i].state == otherState)
				if (GameWorld.actors[i].hitBounds != null && bounds != null && Actor.overlaps(bounds, GameWorld.actors[i].hitBounds))
					return true;
		return false;
	}

	/**
	 * Mashing meter: +3 on each held frame, -2 otherwise, clamped at 0. It succeeds at 40, for
	 * example after 14 held frames (42). Leaving player state 133 resets it.
	 */
	public boolean accumulateGauge(int keyMask)
	{
		if (GameWorld.player.state != 133)
		{
			Actor.climbCounter = 0;
			return false;
		}
		if (GameWorld.isKeyPressed(keyMask))
			Actor.climbCounter += 3;
		else
			Actor.climbCounter -= 2;
		if (Actor.climbCounter < 0)
			Actor.climbCounter = 0;
		return Actor.climbCounter >= 40;
	}

	public void handleCarry(int newState)
	{
		if (GameWorld.player.partner == null || GameWorld.player.partner.type != 4 || GameWorld.player.partner.state != 39 || !Actor.overlaps(GameWorld.player.partner.bounds, bounds))
			return;
		setState(newState);
		if (GameWorld.player.stateFlags <= 1)
			GameWorld.alertTimer = 0;
	}

	/**
	 * Checks run in priority order: overlap 6, target just above and in front 7, then 0 for player
	 * states 4, 5 and 146 or a blocked line. On a nearly level row it returns 5 within 70 px, or 4
	 * on stateFlags 3. Otherwise range gives 2 within 120 px and 1 within 180 px.
	 */
	public int chooseAction()
	{
		int dx = GameWorld.player.posX - posX;
		int dy = GameWorld.player.posY - posY;
		if (Actor.overlaps(GameWorld.player.bounds, bounds))
			return 6;
		if (dy <= -30 && dy >= -60)
		{
			int dxMin = facingLeft ? -20 : 0;
			int dxMax = facingLeft ? 0 : 20;
			if (dx >= dxMin && dx <= dxMax)
				return 7;
		}
		if (GameWorld.player.state == 4 || GameWorld.player.state == 146 || GameWorld.player.state == 5)
			return 0;
		if (hurtTicks != 0 && hasBlockingTileBetween(GameWorld.player))
			return 0;
		if (dy >= -50 && dy <= 144)
		{
			boolean playerAhead = facingLeft ? dx <= 0 : dx > 0;
			if (playerAhead)
			{
				if (dx < 0) dx = -dx;
				if ((dy < 0 ? -dy : dy) <= 15)
				{
					if (dx <= 70)
						return 5;
					if (stateFlags == 3)
						return 4;
				}
				if (dx <= 120)
					return 2;
				if (dx <= 180)
					return 1;
			}
		}
		return 0;
	}

	/**
	 * Always returns false. Its only effects are linking the player and setting state 16.
	 */
	public boolean tryGrab()
	{
		if (GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && Actor.overlaps(bounds, GameWorld.player.hitBounds) && Actor.canLink() && state < 38)
		{
			GameWorld.player.handleEvent(17, 0, 0, this);
			if (state != 16)
				setState(16);
		}
		return false;
	}

	public boolean resolveHit()
	{
		// A zero-width player hit box (left equal to right) means no active attack, so it never
		// lands.
		if (!Actor.canLink())
			return false;
		if (GameWorld.player.hitBounds[0] == GameWorld.player.hitBounds[2] || !Actor.overlaps(bounds, GameWorld.player.hitBounds))
			return false;
		boolean lethal = GameWorld.player.state == 79 || GameWorld.player.state == 164 || GameWorld.player.state == 167;
		// Lethal player states deal heavyHitDamage. Type 11 in state 38 or above takes none.
		// Every other hit deals attackPowerByDifficulty. All arrays are indexed by difficulty 0..2.
		if (lethal)
			lockTicks -= heavyHitDamage[GameWorld.difficulty];
		else if (type == 11 && state >= 38)
			lockTicks -= 0;
		else
			lockTicks -= attackPowerByDifficulty[GameWorld.difficulty];
		if (lockTicks > 0)
		{
			if (type == 11 && state != 48)
				attachedSprite = null;
			if (type == 11)
			{
				if (state >= 38)
				{
					if (GameWorld.player.state == 120 || GameWorld.player.state == 119)
						return false;
					setState(44);
				}
				else if (lockTicks <= (maxHealthByDifficulty[GameWorld.difficulty] >> 1))
				{
					isFlipped = true;
					if (GameWorld.random(0, 100) < lowHealthRecoverChance[GameWorld.difficulty])
					{
						lockTicks += attackPowerByDifficulty[GameWorld.difficulty];
						setState(17);
					}
					else
					{
						setState(6);
						GameWorld.playSound(14);
					}
				}
				else
				{
					if (GameWorld.random(0, 100) < recoverChance[GameWorld.difficulty])
					{
						lockTicks += attackPowerByDifficulty[GameWorld.difficulty];
						setState(17);
					}
					else
					{
						setState(6);
						GameWorld.playSound(14);
					}
				}
			}
			else if (type == 17)
			{
				if (state == 59)
					return false;
				if (lethal)
				{
					GameWorld.player.posX = posX + (facingLeft ? -45 : 45);
					GameWorld.player.posY = posY;
				}
				setState(59);
				GameWorld.playSound(14);
			}
			else if (type == 32)
			{
				if (state == 42)
					return false;
				if (lethal)
				{
					GameWorld.player.posX = posX + (facingLeft ? -45 : 45);
					GameWorld.player.posY = posY;
				}
				setState(42);
				GameWorld.playSound(14);
				moveStep(14, facingLeft, posX, posY);
			}
			else if (type == 23)
			{
				if (lethal)
				{
					GameWorld.player.posX = posX + (facingLeft ? -45 : 45);
					GameWorld.player.posY = posY;
				}
				GameWorld.playSound(14);
				setState(74);
			}
			else if (type == 21)
			{
				if (groundY == 0)
				{
					// A grounded type 21 is pinned when the total damage since altTargetIndex
					// exceeds four hits (200 on difficulty 0) or when health falls below 55.
					// Health is then clamped to 54 so it stays alive. This path returns before the
					// player animation below is set.
					if (altTargetIndex - lockTicks > attackPowerByDifficulty[GameWorld.difficulty] * 4 || lockTicks < 55)
					{
						if (lockTicks < 55)
							lockTicks = 54;
						GameWorld.player.setState(10);
						if (state != 2)
							setState(2);
						return true;
					}
					GameWorld.playSound(14);
					setState(3);
				}
				else if (altTargetIndex - lockTicks > attackPowerByDifficulty[GameWorld.difficulty] * 4)
				{
					facingLeft = !facingLeft;
					setState(25);
				}
				else
				{
					GameWorld.playSound(14);
					setState(26);
				}
			}
		}
		else
		{
			if (type == 11)
			{
				attachedSprite = null;
				setState(21);
				GameWorld.playSound(14);
				GameWorld.player.handleEvent(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
			}
			else if (type == 17)
			{
				setState(60);
				GameWorld.playSound(14);
				GameWorld.player.handleEvent(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
			}
			else if (type == 23)
			{
				setState(79);
				GameWorld.playSound(14);
			}
			else if (type == 32)
			{
				setState(43);
				GameWorld.playSound(14);
				GameWorld.player.handleEvent(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
			}
			else if (type == 21)
			{
				if (groundY == 0)
				{
					setState(16);
					GameWorld.playSound(14);
					GameWorld.player.handleEvent(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
					spawnEffect(1);
				}
				else
				{
					GameWorld.playSound(14);
					setState(27);
				}
			}
		}
		// Every landed hit ends with the player playing animation 3 for the heavy states listed
		// and animation 2 otherwise.
		GameWorld.player.clearIdle();
		if (GameWorld.player.state == 79 || GameWorld.player.state == 164 || GameWorld.player.state == 167)
			GameWorld.player.setIdleTicks(3);
		else if (GameWorld.player.state == 78 || GameWorld.player.state == 163 || GameWorld.player.state == 166)
			GameWorld.player.setIdleTicks(3);
		else
			GameWorld.player.setIdleTicks(2);
		return true;
	}

	public boolean checkContact()
	{
		int dx = GameWorld.player.posX - posX;
		int dy = GameWorld.player.posY - posY;
		int absDx = dx < 0 ? -dx : dx;
		if (dy < 0) dy = -dy;
		if (hidden && chasing)
			return false;
		if (GameWorld.player.state == 4 || GameWorld.player.state == 146 || GameWorld.player.state == 5)
			return false;
		int nextState = -1;
		// Grab needs the bit mask pressed, the player within 50 px horizontally and 20 px
		// vertically, and the enemy below state 38.
		if (GameWorld.isKeyHeld(65568) && absDx < 50 && dy < 20 && !(GameWorld.player.state >= 119 && GameWorld.player.state <= 121))
		{
			if (facesAway(GameWorld.player, this) && state < 38)
			{
				attachedSprite = null;
				GameWorld.player.handleEvent(6, 57, dx < 0 ? posX - 20 : posX + 20, this);
				nextState = 21;
			}
			else if (GameWorld.player.isFacing(this) && state < 38)
			{
				attachedSprite = null;
				GameWorld.player.handleEvent(6, 57, dx < 0 ? posX - 20 : posX + 20, this);
				nextState = 21;
			}
		}
		else if (state == 48 && GameWorld.player.state == 119 && GameWorld.isActionPressed())
		{
			// Each press in this hold takes 200. At 0 or below the enemy goes to state 49 instead
			// of 50.
			drop();
			lockTicks -= 200;
			GameWorld.player.clearIdle();
			if (lockTicks > 0)
			{
				nextState = 50;
				GameWorld.player.handleEvent(6, 120, GameWorld.player.posX, this);
			}
			else
			{
				nextState = 49;
				GameWorld.player.handleEvent(6, 120, GameWorld.player.posX, this);
			}
		}
		else if (hurtTicks == 6 && GameWorld.player.state == 110 && GameWorld.isKeyHeld(65568))
		{
			stateFlags = 2;
			lockTicks = 0;
			GameWorld.player.drop();
			GameWorld.player.handleEvent(6, 111, posX, this);
			nextState = 20;
		}
		// -1 means no contact rule matched, so nothing changes.
		if (nextState == -1)
			return false;
		velX = 0;
		if (type == 7)
		{
			if (state >= 25)
			{
				setState(27);
				GameWorld.playSound(14);
			}
			else
			{
				setState(22);
				GameWorld.playSound(14);
			}
		}
		else if (type == 11)
		{
			setState(nextState);
			GameWorld.playSound(14);
		}
		else if (type == 17)
		{
			setState(59);
			GameWorld.playSound(14);
		}
		return true;
	}

	public boolean canReach()
	{
		return inAttackRange(GameWorld.player) && !hasBlockingTileBetween(GameWorld.player) && GameWorld.player.state != 4;
	}

	public boolean render()
	{
		// Bit 0x10 limits drawing to when the enemy is near the player. Bit 0x80 further down
		// suppresses the sprite itself but not the segments drawn after it.
		if ((flags & 0x10) == 0 || isNearPlayer())
		{
			if (type == 13)
			{
				drawRope(Actor.graphics);
			}
			else
			{
				if (GameWorld.levelTypes[GameWorld.currentLevel] == 3 && type == 24)
				{
					if (this == GameWorld.player.childActor)
						animData.setPalette(0);
					else
						animData.setPalette(1);
				}
				if (type == 1)
					animData.setPalette(groundY);
				if (type == 11)
					animData.setPalette(mode2);
				if (type == 23)
					animData.setPalette(2);
				if (type == 8)
					animData.setPalette(0);
				if ((flags & 0x80) == 0)
				{
					if (type == 39 && state == 0)
						GameWorld.drawBar(0, LayoutConstants.ROW_HEIGHT, LayoutConstants.SCREEN_WIDTH, 80);
					if (type == 0 && state == 118)
						draw(Actor.graphics);
					else
						render(GameWorld.cameraX, GameWorld.cameraY);
				}
			}
			if (type == 0 && state == 108 && GameWorld.gameState != 16)
			{
				drawSegment(Actor.graphics, GameWorld.sprites[15], 2, Actor.rayStartX, Actor.rayStartY, Actor.rayEndX, Actor.rayEndY);
				GameWorld.sprites[15].drawAnimFrame(Actor.graphics, 2, GameWorld.frameCount % 4 >> 1, (Actor.rayEndX >> 8) - GameWorld.cameraX, (Actor.rayEndY >> 8) - GameWorld.cameraY, 0, 0, 0);
			}
			else if (type == 0 && (Actor.anchorX != 0 || Actor.anchorY != 0) && (state == 114 || state == 115 || state == 116 || state == 117 || state == 118))
			{
				getBox();
				// (a+b)<<7 is the box midpoint in 8.8 fixed point, the same as ((a+b)/2)<<8 but
				// without losing the half pixel.
				drawSegment(Actor.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, Actor.anchorX, Actor.anchorY);
			}
			else if (type == 21 && (state == 19 || state == 20 || state == 22))
			{
				getBox();
				GameWorld.player.getBox();
				drawSegment(Actor.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (GameWorld.player.hitBounds[0] + GameWorld.player.hitBounds[2]) << 7, (GameWorld.player.hitBounds[1] + GameWorld.player.hitBounds[3]) << 7);
			}
			else if (type == 0 && partner != null && (state == 122 || state == 152))
			{
				getBox();
				drawSegment(Actor.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (partner.bounds[0] + partner.bounds[2]) << 7, (partner.bounds[1] + partner.bounds[3]) << 7);
			}
			else if (type == 16 && state == 7)
			{
				// Folds the gauge into -90..90 and mirrors it for a left-facing player. The frame
				// index is then 11..19. Example: angle=0 gives 11 + 101/22 = 15.
				int angle = Actor.aimAngle > 90 ? 180 - Actor.aimAngle : -Actor.aimAngle;
				if (GameWorld.player.facingLeft)
					angle = -angle;
				drawSegment(Actor.graphics, GameWorld.sprites[12], 11 + (angle + 90 + 11) / 22, Actor.rayStartX, Actor.rayStartY, posX << 8, posY << 8);
			}
			else if (type == 21 && (state == 5 || state == 6 || state == 7 || state == 9))
			{
				getBox();
				drawSegment(Actor.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (partner.bounds[0] + partner.bounds[2]) << 7, (partner.bounds[1] + partner.bounds[3]) << 7);
			}
		}
		if (type == 0 && state == 108)
			animIndex = (Actor.aimAngle - 30 + 10) / 20;
		else if ((!Actor.slowMotion || GameWorld.frameCount % Actor.slowFactor == 0) && (!GameWorld.paused || animData == GameWorld.sprites[18]))
		{
			if (idleTicks > 0)
			{
				idleTicks--;
				// When idleTicks reaches 0 it is pushed to -1, so this tick does not advance the
				// animation. Advancing resumes on the next eligible tick.
				if (idleTicks == 0)
					idleTicks--;
			}
			else
			{
				advanceAnim();
			}
		}
		return true;
	}

	public void updatePhysics()
	{
		if (Actor.slowMotion)
		{
			// Re-syncs the 8.8 fixed-point position with posX while keeping the fraction, since
			// other code may move posX directly. Example: fixedX 0x1280 (18.5) and posX 20 add
			// (20-18)<<8, giving 0x1480 (20.5). Subtraction binds tighter than the shift, so the
			// difference is shifted.
			fixedX += posX - (fixedX >> 8) << 8;
			fixedY += posY - (fixedY >> 8) << 8;
			// When Actor.slowMotion is set, velocity and acceleration are divided by
			// Actor.slowFactor, which slows movement. Velocity is applied before this frame's
			// offset is added, so an offset only takes effect next frame.
			fixedX += velX / Actor.slowFactor;
			fixedY += velY / Actor.slowFactor;
			velX += accelX / Actor.slowFactor;
			velY += accelY / Actor.slowFactor;
			// accelX/accelY hold one frame's acceleration and are cleared once applied.
			accelX = 0;
			accelY = 0;
			posX = fixedX >> 8;
			posY = fixedY >> 8;
		}
		else
		{
			// Same fixed-point step as above, at full speed.
			fixedX += posX - (fixedX >> 8) << 8;
			fixedY += posY - (fixedY >> 8) << 8;
			fixedX += velX;
			fixedY += velY;
			velX += accelX;
			velY += accelY;
			accelX = 0;
			accelY = 0;
			posX = fixedX >> 8;
			posY = fixedY >> 8;
		}
		switch (type)
		{
			case 0:
				updateState(this);
				updateMovementStates(this);
				updateLanding(this);
				updateGround(this);
				updateAir(this);
				updateItem(this);
				updateRail(this);
				think(this);
				break;
			case 2:
				saveState();
				break;
			case 4:
				interact(this);
				updateState2(this);
				break;
			case 13:
				updateRopeSwing();
				break;
			case 3:
				stepActive();
				break;
			case 22:
				stepIdle();
				break;
			case 5:
				updateState2();
				break;
			case 29:
				despawnIfBehind();
				break;
			case 1:
				updatePatrol();
				break;
			case 11:
			case 17:
			case 32:
				updateByType();
				break;
			case 21:
				if (groundY == 0)
					updateState();
				else
					updateSpecialState();
				break;
			case 25:
				updateMovement();
				break;
			case 26:
				updateSeek();
				break;
			case 10:
				handleInteraction();
				break;
			case 27:
				updateLift();
				break;
			case 28:
				updateChase2();
				break;
			case 39:
				updateEndState();
				break;
			case 14:
				checkActivation();
				break;
			case 12:
				updateEncounter();
				break;
			case 23:
				updateByType();
				break;
			case 37:
				updateCameraTrigger();
				break;
			case 16:
				updateBehavior();
				break;
			case 6:
				updateAlert();
				break;
			case 30:
				updateGuard();
				break;
			case 31:
				updateAttack();
				break;
			case 19:
				updateScripted();
				break;
			case 36:
				updateState4();
				break;
			case 33:
				updateMovementState();
				break;
			case 9:
				updateCarrier();
				break;
			case 7:
				updateGrabber();
				break;
			case 34:
				updateState3();
				break;
			case 8:
				updateCarry();
				break;
		}
		// Runs after the per-type update so the box reflects any movement that update made.
		if (boundsDirty)
			getBox();
		// Bit 1 of flags mirrors facingLeft and is refreshed every physics step.
		if (facingLeft)
			flags |= 1;
		else
			flags &= ~1;
	}

	public boolean updateProximity()
	{
		// Edge-triggered: each fresh overlap adds 15, and flag re-arms only after contact ends.
		// Otherwise the meter drains by 1 per frame. Three quick fresh contacts (45) reach the 40
		// threshold.
		if (Actor.overlaps(bounds, GameWorld.player.hitBounds) && contactArmed)
		{
			GameWorld.playSound(13);
			Actor.climbCounter += 15;
			contactArmed = false;
		}
		else
		{
			Actor.climbCounter--;
			if (!Actor.overlaps(bounds, GameWorld.player.hitBounds))
				contactArmed = true;
		}
		if (Actor.climbCounter < 0)
			Actor.climbCounter = 0;
		return Actor.climbCounter >= 40;
	}

	public void tryDeliver()
	{
		if (!(state == 45 || state == 10 || state == 15) || idleTicks != 0 || hitBounds[0] == hitBounds[2])
			return;
		if (Actor.overlaps(GameWorld.player.bounds, hitBounds))
		{
			if (state == 7 && idleTicks == 0)
				setIdleTicks(3);
			if (GameWorld.player.state == 51 || GameWorld.player.state == 25)
				GameWorld.player.handleEvent(20, id, 0, this);
			else
				GameWorld.player.handleEvent(4, id, 0, this);
		}
	}

	public void updateChase()
	{
		int distX, distY;
		flags |= 16;
		GameWorld.alertTimer = 60;
		// A nonzero offsetX/offsetY pair is a waypoint. Arriving within 12 px horizontally
		// clears it and returns to state 2.
		faceTarget();
		if (offsetX != 0)
		{
			distX = Math.abs(offsetX - posX);
			distY = Math.abs(offsetY - posY);
			facingLeft = offsetX < posX;
			if (distX < 12)
			{
				offsetY = 0;
				offsetX = 0;
				GameWorld.alertTimer = 0;
				stateFlags = 0;
				setState(2);
			}
		}
		else
		{
			distX = Math.abs(GameWorld.player.posX - posX);
			distY = Math.abs(GameWorld.player.posY - posY);
		}
		// Only hurtTicks 0 gives up the chase: beyond 360 px horizontally or 50 px vertically. It
		// then gets a 60-frame grace countdown before dropping back to patrol.
		if (hurtTicks == 0 && (distX > 360 || distY > 50))
		{
			if (cooldown == 0)
			{
				cooldown = 60;
				if (state >= 38)
					setState(42);
				else
					setState(23);
			}
			else
			{
				cooldown--;
				if (cooldown <= 0 || !isNearPlayer())
				{
					flags &= ~16;
					GameWorld.alertTimer = 0;
					stateFlags = 0;
					if (removed)
						setState((state >= 38) ? 38 : 3);
					else
						setState((state >= 38) ? 40 : 2);
					removed = false;
				}
			}
		}
		else
		{
			if (hurtTicks == 6)
			{
				if (state >= 38)
				{
					setState(42);
					if (cooldown-- < 0)
						setState(45);
				}
				else
				{
					setState(23);
					if (cooldown-- <= 0)
						startTurn(14, 9, mode2);
				}
			}
			else if (hurtTicks == 5)
			{
				// Keeps id at least 1 before incrementing further.
				if (id++ <= 0)
					id = 1;
				if (state >= 38)
				{
					if (cooldown-- < 0)
						setState(45);
					else
						setState(42);
				}
				else
				{
					if (cooldown-- < 0)
						startTurn(14, 9, mode2);
					else
						setState(23);
				}
			}
			else if (hurtTicks == 2)
			{
				if (state >= 38)
				{
					if (cooldown-- <= 0)
						setState(41);
				}
				else
				{
					if (cooldown-- <= 0)
						setState(22);
				}
			}
			else if (hurtTicks == 1)
			{
				if (state >= 38)
					setState(41);
				else
					setState(4);
			}
		}
	}

	public void snapToTarget()
	{
		if (partner != null && partner.type == 22)
		{
			posX = partner.posX;
			posY = partner.posY;
		}
		else
		{
			// Snaps onto the centre of the tile row. Example: bounds[1] 50 gives 48 + 12 = 60.
			posY = bounds[1] / 24 * 24 + 12;
		}
	}

	public boolean tryConsume()
	{
		if (Actor.overlaps(GameWorld.player.hitBounds, bounds))
		{
			GameWorld.player.setIdleTicks(2);
			lockTicks -= 250;
			GameWorld.playSound(14);
			setState(35);
			return true;
		}
		return false;
	}

	public boolean tryIntercept()
	{
		// Only partner states 20..25 are handled here.
		if (GameWorld.player.partner != null && (GameWorld.player.partner.state >= 26 || GameWorld.player.partner.state < 20))
			return false;
		if (GameWorld.player.partner != null && GameWorld.player.partner.state != 25 && Actor.overlaps(GameWorld.player.partner.bounds, bounds))
		{
			// A product of 0 or less means the partner is moving toward this enemy. Its speed is
			// then raised by a quarter and reversed, for example 8 becomes -10.
			if (GameWorld.player.partner.velX * (GameWorld.player.partner.posX - posX) <= 0 && canReach())
			{
				GameWorld.player.partner.velX += GameWorld.player.partner.velX >> 2;
				GameWorld.player.partner.velX = -GameWorld.player.partner.velX;
				setState(34);
				GameWorld.player.partner.setState(GameWorld.player.partner.state + 1);
			}
		}
		if (GameWorld.player.partner != null && Actor.overlaps(GameWorld.player.partner.hitBounds, bounds))
		{
			GameWorld.player.partner.setState(26);
			setState(25);
			return true;
		}
		return false;
	}

	public boolean hasGroundBelow()
	{
		getBox();
		int tile1 = GameWorld.tileAt(bounds[0] / 24, (bounds[3] + 1) / 24);
		int tile2 = GameWorld.tileAt(bounds[2] / 24, (bounds[3] + 1) / 24);
		// Here tile 12 itself counts as solid, unlike isPathClear, which needs a value above 12.
		if (tile1 >= 12 || tile2 >= 12)
			return true;
		return false;
	}

	public void spawnEffects()
	{
		// Four effect sprites spaced 10 px apart, each starting at rest.
		for (int i = 0; i < 4; i++)
		{
			createSprite(28, 28, 9, 300);
			Actor.newSprite.posX = posX + i * 10;
			Actor.newSprite.posY = posY;
			Actor.newSprite.accelY = 0;
			Actor.newSprite.accelX = 0;
			Actor.newSprite.velY = 0;
			Actor.newSprite.velX = 0;
			Actor.newSprite.getBox();
			GameWorld.addActor(Actor.newSprite);
		}
	}

	public void copyStateToPlayer()
	{
		GameWorld.player.accelX = accelX;
		GameWorld.player.accelY = accelY;
		GameWorld.player.velX = velX;
		GameWorld.player.velY = velY;
		GameWorld.player.posX = posX;
		// The player is placed at this box's top edge, not at posY.
		GameWorld.player.posY = bounds[1];
		GameWorld.player.facingLeft = facingLeft;
	}

    public boolean reactToNeighbours() {
        boolean reacted = false;
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor other = GameWorld.actors[i];
            // The loop does not stop at the first match, so several neighbours can react in one
            // call. The result is true if any of them did.
            if (other != null && other.bounds != null && this.bounds != null && Actor.overlaps(other.bounds, this.bounds)) {
                if (other.type == 3 && other.state == 30) {
                    GameWorld.playSound(9);
                    other.setState(37);
                    applyBounds(other.bounds, true);
                    reacted = true;
                } else if (other.type == 4 && other.state == 50) {
                    GameWorld.playSound(9);
                    other.setState(54);
                    reacted = true;
                } else if (this.type == 4 && other.type == 7) {
                    if (other.state != 28 && other.state != 29 && other.state != 23) {
                        other.setState(28);
                    }
                    reacted = true;
                } else if (this.type == 4 && other.type == 11) {
                    if (other.altTargetIndex == 1) {
                        other.setState(30);
                        other.ammo = 20;
                    } else {
                        other.setState(57);
                    }
                    other.lockTicks = 0;
                    reacted = true;
                } else if (other.type == 12 && other.state == 1) {
                    GameWorld.playSound(9);
                    other.setState(0);
                    reacted = true;
                } else if ((this.type == 12 && this.state == 0) || (this.type == 4 && this.state == 54)) {
                    if (other.type == 22 && other.state == 18) {
                        other.setState(13);
                        reacted = true;
                    }
                    if (other.type == 22 && other.state == 4) {
                        other.setState(14);
                        reacted = true;
                    }
                }
            }
        }
        return reacted;
    }

    public boolean isWallBehind() {
        // Unlike isSolidAhead, this looks at the column on the opposite side from facing and
        // checks the three rows above the foot row. Tiles 12 and up count as blocking.
        int col = (this.facingLeft ? 1 : -1) + (this.posX / 24);
        int row = this.posY / 24;
        for (int r = 1; r <= 3; r++) {
            if (GameWorld.tileAt(col, row - r) >= 12) {
                return true;
            }
        }
        return false;
    }

    public boolean isSolidAhead() {
        return GameWorld.tileAt((this.facingLeft ? -1 : 1) + (this.posX / 24), this.posY / 24) >= 12;
    }

    public boolean isSolidBehind() {
        return GameWorld.tileAt((this.facingLeft ? 1 : -1) + (this.posX / 24), this.posY / 24) >= 12;
    }

    protected void updateState2() {
        switch (this.state) {
            case 3:
                if (Actor.slowMotion) {
                    this.cooldown--;
                    if (this.cooldown <= 0) {
                        Actor.clearBusy();
                        this.flags |= 32;
                        GameWorld.removeActor(this);
                        return;
                    }
                    return;
                } else if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
                    Actor.startSlowMotion(this.altTargetIndex);
                    // The slowdown divisor Actor.slowFactor is forced to at least 1.
                    if (Actor.slowFactor <= 0) {
                        Actor.slowFactor = 1;
                    }
                    // Converts a duration in ms to frames using integer division. With frameTimeMs
                    // 50 there are 20 frames per second, so ammo 2000 gives 100 frames.
                    // frameTimeMs must be 1..1000 or the divisor becomes zero.
                    this.cooldown = this.ammo / (1000 / GameWorld.frameTimeMs);
                    return;
                } else {
                    return;
                }
            case 4:
                if (GameWorld.player.state != 58 && Actor.itemCounts[1] > 0 && Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
                    // spawnTable holds 4 ints per spawn, and entries 2 and 3 are passed as the
                    // spot to check.
                    if (GameWorld.showMessage(3, 1, GameWorld.spawnTable[(GameWorld.spawnIndex * 4) + 2], GameWorld.spawnTable[(GameWorld.spawnIndex * 4) + 3])) {
                        GameWorld.setGameState(21);
                        return;
                    } else {
                        GameWorld.setGameState(15);
                        return;
                    }
                } else {
                    return;
                }
            case 8:
                if (Actor.overlaps(GameWorld.player.bounds, this.bounds) && (Actor.blocked || Actor.activeTarget != null || GameWorld.player.state == 65)) {
                    GameWorld.player.facingLeft = this.facingLeft;
                    if (this.facingLeft) {
                        GameWorld.player.flags |= 1;
                    } else {
                        GameWorld.player.flags &= -2;
                    }
                    GameWorld.followActor(GameWorld.findActor(this.direction));
                    GameWorld.removeActor(this);
                    return;
                }
                return;
            case 10:
                GameWorld.setGameState(12);
                return;
            default:
                return;
        }
    }

    public void syncCompanion(boolean copy) {
        if (this.childActor != null) {
            // Flag bit 0 mirrors facingLeft. &= -2 clears only that bit.
            if (this.childActor.facingLeft) {
                this.childActor.flags |= 1;
            } else {
                this.childActor.flags &= -2;
            }
            if (copy) {
                this.childActor.posX = this.posX;
                this.childActor.posY = this.posY;
                this.childActor.velX = this.velX;
                this.childActor.velY = this.velY;
                this.childActor.accelX = this.accelX;
                this.childActor.accelY = this.accelY;
                return;
            }
            // Each call without copy keeps 4/5 of velY, for example 100, then 80, then 64. The
            // companion is released once it falls 1.5 content heights past cameraY.
            this.childActor.velY = (this.childActor.velY * 4) / 5;
            this.childActor.velX = 0;
            this.childActor.accelY = 0;
            this.childActor.accelX = 0;
            if (this.childActor.posY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT + (LayoutConstants.CONTENT_HEIGHT >> 1)) {
                this.childActor.releaseRefs();
                this.childActor = null;
            }
        }
    }

    public void startTurn(int mode1State, int otherState, int mode) {
        // velX keeps the pre-turn facing direction and is set before the state change.
        this.velX = this.facingLeft ? -2048 : 2048;
        if (this.isFlipped) {
            setState(mode == 1 ? mode1State : otherState);
        } else {
            setState(mode == 1 ? 15 : 10);
        }
    }

    public void initPosition(boolean onRestart) {
        // Snaps posY to the last pixel row of a 24-pixel tile. bounds[3] 50 gives 51/24*24-1 = 47,
        // and bounds[3] 71 gives 71.
        this.posY = ((this.bounds[3] + 1) / 24) * 24;
        this.posY--;
        boolean useFallback = false;
        if (onRestart) {
            if (Actor.groundTile != 3 && Actor.belowGroundTile == 3) {
                this.posY += 24;
            }
        } else if (Actor.groundTile < 12 && Actor.belowGroundTile >= 12) {
            this.posY += 24;
        }
        this.velY = 1;
        if (onRestart) {
            this.accelY = 0;
            this.accelX = 0;
            this.velY = 0;
            this.velX = 0;
            this.cooldown = 18;
            setState(148);
        } else if (this.state == 18 || this.lastState == 18) {
            setState(38);
            this.velX = 0;
        } else if (((this.posY - Actor.fallStartY) / 24) >= 6) {
            useFallback = true;
            setState(38);
            this.velX = 0;
        } else {
            useFallback = true;
            setState(7);
            this.velX = 0;
        }
        // The extra handleEvent only runs on the fallback branches, when the drop from fallStartY is at
        // least 8 rows and Actor.active is false.
        if (this.state != 18 && this.lastState != 18 && !onRestart && useFallback && ((this.posY - Actor.fallStartY) / 24) >= 8 && !Actor.active) {
            handleEvent(21, 0, 0, this);
        }
    }

    @Override
    protected void applyEffect(int type, int arg) {
        switch (type) {
            case 2:
                GameWorld.removeActor(this);
                return;
            default:
                super.applyEffect(type, arg);
                return;
        }
    }

    public boolean tryOvertake(Enemy other) {
        if (hasBlockingTileBetween(other)) {
            return false;
        }
        if (hidden && chasing) {
            return false;
        }
        if (GameWorld.player.state == 4 || GameWorld.player.state == 146 || GameWorld.player.state == 5) {
            return false;
        }
        if (!isNearPlayer()) {
            return false;
        }
        int xDist = Math.abs(this.posX - other.posX);
        // The target must be within attack range and under 180 px away horizontally, unless the
        // bounds overlap.
        if ((!inAttackRange(other) || xDist >= 180) && !Actor.overlaps(other.bounds, this.bounds)) {
            return false;
        }
        // stateFlags blocks repeat overtakes until something resets it from 1.
        if (this.stateFlags != 0) {
            return false;
        }
        if (!isFacing(GameWorld.player)) {
            this.facingLeft = !this.facingLeft;
        }
        // hidden is cleared and the alert timer reset only while chasing.
        if (chasing) {
            hidden = false;
            GameWorld.setGameState(13);
            GameWorld.stateTimer = 0;
        }
        this.stateFlags = 1;
        if (this.type != 11) {
            return true;
        }
        if (this.state >= 38) {
            setState(39);
            return true;
        }
        setState(5);
        return true;
    }

    // Per-state update for objects the player can ride, push, grab or trigger.
    private void stepActive() {
        // This variable is shared by every case that looks up a linked object by id.
        Actor linked;
        switch (state) {
            case 0:
                // There is no break here, so state 0 clears attachedSprite and then runs the state 23
                // logic.
                attachedSprite = null;
            case 23: {
                if (GameWorld.player.state == 58) {
                    GameWorld.player.attachTo(null);
                    velX = 0;
                }
                else {
                    getBox();
                    velX = 0;
                    if (Actor.activeTarget != this && this == GameWorld.player.partner) {
                        handleSteeringInput();
                    }
                    else if (Actor.activeTarget != this && Math.abs(GameWorld.player.posX - posX) < 60 + 12 && GameWorld.player.state != 58) {
                        if (Math.abs(GameWorld.player.posY - posY) < 24 * 2) {
                            pushPlayerOut();
                        }
                        if (GameWorld.player.state == 87) {
                            handleSteeringInput();
                        }
                        else if (Actor.isPassableType(GameWorld.player.state) && GameWorld.player.isFacing(this) && GameWorld.player.posY > bounds[1] + bounds[3] >> 1 && Math.abs(GameWorld.player.posY - posY) < 24) {
                            // The state 23 check means only state 0 lets the key attach the
                            // player.
                            if (GameWorld.isKeyPressed(65568) && state != 23) {
                                GameWorld.clearKeys();
                                GameWorld.player.attachTo(this);
                            }
                            if (Actor.overlaps(GameWorld.player.bounds, bounds) || GameWorld.player.partner == this) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                if (GameWorld.player.posX - posX < 0) {
                                    // The player is placed flush against the left side: the
                                    // object's half width plus the player's right extent. For
                                    // example, with posX 100, width 48 and right extent 10, the
                                    // result is 66.
                                    GameWorld.player.posX = posX - (bounds[2] - bounds[0] >> 1) - (GameWorld.player.bounds[2] - GameWorld.player.posX);
                                }
                                else if (GameWorld.player.posX - posX > 0) {
                                    // This mirrors the left case, using the player's left extent.
                                    GameWorld.player.posX = posX + (bounds[2] - bounds[0] >> 1) + (GameWorld.player.posX - GameWorld.player.bounds[0]);
                                }
                                handleSteeringInput();
                            }
                        }
                        else if (Actor.activeTarget == null && GameWorld.player.posY < bounds[1] + bounds[3] >> 1 && Actor.overlaps(GameWorld.player.bounds, bounds)) {
                            if (!Actor.isHazardType(GameWorld.player.state) && GameWorld.player.state != 42) {
                                if (GameWorld.player.state == 71) {
                                    GameWorld.player.startFall(2560);
                                }
                                else if (GameWorld.player.state == 72) {
                                    GameWorld.player.posX += (GameWorld.player.facingLeft ? -12 : 12);
                                    GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
                                    GameWorld.player.setState(0);
                                }
                            }
                            else if (GameWorld.player.velY > 0 && GameWorld.player.posX > bounds[0] && GameWorld.player.posX < bounds[2]) {
                                // Player lands on top of the object
                                Actor.activeTarget = this;
                                GameWorld.player.setState(7);
                                // This puts the player one pixel below the object's top edge.
                                GameWorld.player.posY = bounds[1] + 1;
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.accelY = 0;
                                // A held or pressed key, in the direction being faced, switches
                                // the landing straight to state 25.
                                if (GameWorld.isKeyPressed(16388) || GameWorld.isKeyHeld(16388) || (GameWorld.player.facingLeft && (GameWorld.isKeyPressed(2) || GameWorld.isKeyHeld(2))) || (!GameWorld.player.facingLeft && (GameWorld.isKeyPressed(8) || GameWorld.isKeyHeld(8)))) {
                                    GameWorld.player.setState(25);
                                }
                            }
                            else {
                                // Push the player out to the side of the object
                                if (GameWorld.player.posX <= posX && GameWorld.player.velX > 0) {
                                    // The player's centre is set half of each width away from the
                                    // object. Widths 20 and 48 at posX 100 give 66.
                                    GameWorld.player.posX = posX - (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
                                    GameWorld.player.accelX = 0;
                                    GameWorld.player.velX = 0;
                                }
                                else if (GameWorld.player.posX > posX && GameWorld.player.velX < 0) {
                                    GameWorld.player.posX = posX + (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 + (bounds[2] - bounds[0]) / 2;
                                    GameWorld.player.accelX = 0;
                                    GameWorld.player.velX = 0;
                                }
                                GameWorld.player.startFall(2560);
                            }
                        }
                    }
                    else if (Actor.activeTarget == this && (GameWorld.player.state < 159 || GameWorld.player.state > 161) && !Actor.overlaps(GameWorld.player.bounds, bounds)) {
                        Actor.activeTarget = null;
                    }
                    else if ((Actor.blocked || Actor.activeTarget != null) && Actor.overlaps(GameWorld.player.hitBounds, bounds) && Math.abs(posY - GameWorld.player.posY) < 24 * 2) {
                        GameWorld.player.setState(10);
                    }
                    // The partner is resolved lazily from partnerId and retried every tick while
                    // findActor returns null.
                    if (partner == null && partnerId != -1) {
                        partner = GameWorld.findActor(partnerId);
                    }
                    // The object starts to fall unless its partner is type 4 or hasGroundBelow()
                    // returns true.
                    if ((partner == null || partner.type != 4) && !this.hasGroundBelow()) {
                        // Nothing underneath: start falling
                        this.setState(10);
                        groundY = posY;
                        velX = 0;
                        velY = 1280 * 2;
                        // A player in one of these states is released so it does not stay attached
                        // to the falling object.
                        if (GameWorld.player.state == 86 || GameWorld.player.state == 87 || GameWorld.player.state == 39 || GameWorld.player.state == 85) {
                            GameWorld.player.attachTo(null);
                            GameWorld.player.setState(0);
                            GameWorld.clearKeys();
                        }
                    }
                }
                break;
            }
            case 14: {
                if (GameWorld.player.state == 58) {
                    velX = 0;
                    GameWorld.player.attachTo(null);
                    break;
                }
                getBox();
                if (GameWorld.player.partner == null && GameWorld.attachCooldown <= 0) {
                    if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
                        if (Actor.isHazardType(GameWorld.player.state) || (GameWorld.isKeyPressed(16388) && Actor.isPassableType(GameWorld.player.state))) {
                            GameWorld.player.attachTo(this);
                            GameWorld.player.setState(61);
                            GameWorld.player.posX = posX;
                            if (bounds[1] > GameWorld.player.bounds[1]) {
                                GameWorld.player.posY = bounds[1] + GameWorld.player.bounds[3] - GameWorld.player.bounds[1];
                            }
                            velX = 0;
                            velY = 0;
                        }
                    }
                    else if (posX > GameWorld.player.bounds[0] && posX < GameWorld.player.bounds[2] && bounds[1] - GameWorld.player.bounds[3] > 0 && bounds[1] - GameWorld.player.bounds[3] < 24 && GameWorld.isKeyPressed(33024)) {
                        GameWorld.player.attachTo(this);
                        GameWorld.player.setState(61);
                        GameWorld.player.getBox();
                        GameWorld.player.posX = posX;
                        GameWorld.player.posY = bounds[1] + GameWorld.player.bounds[3] - GameWorld.player.bounds[1];
                        velX = 0;
                        velY = 0;
                    }
                }
                else if (GameWorld.player.partner == this) {
                    if (GameWorld.player.state == 58) {
                        GameWorld.player.attachTo(null);
                        break;
                    }
                    if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
                        if (!Actor.isHazardType(GameWorld.player.state)) {
                            GameWorld.player.posX = posX;
                        }
                        // With headTile 22 this key does nothing. From tile 12 and
                        // up it detaches the player instead of using state 59.
                        if (GameWorld.isKeyPressed(16388) && Actor.headTile != 22) {
                            GameWorld.player.velX = 0;
                            if (Actor.headTile >= 12) {
                                GameWorld.player.attachTo(null);
                                GameWorld.player.alignTo(63, 257);
                                GameWorld.clearKeys();
                                break;
                            }
                            GameWorld.player.setState(59);
                            GameWorld.player.velY = -1024 * 2;
                            // If the object's top has a larger y than the player's, the player is
                            // repositioned and the upward speed cancelled.
                            if (bounds[1] > GameWorld.player.bounds[1]) {
                                GameWorld.player.posY = bounds[1] + GameWorld.player.bounds[3] - GameWorld.player.bounds[1];
                                GameWorld.player.velY = 0;
                            }
                            break;
                        }
                        else if (GameWorld.isKeyPressed(33024)) {
                            GameWorld.player.velX = 0;
                            if (Actor.blocked) {
                                GameWorld.player.attachTo(null);
                                GameWorld.player.alignTo(0, 8201);
                                GameWorld.clearKeys();
                            }
                            else {
                                GameWorld.player.setState(60);
                                GameWorld.player.velY = 1024 * 2;
                            }
                        }
                        else if (GameWorld.isKeyPressed(4096 + 16) && this.isPathClear(true)) {
                            // The chained assignment gives the object and the player the same
                            // speed, -1536.
                            GameWorld.player.velX = (velX = -768 * 2);
                            facingLeft = true;
                            GameWorld.player.facingLeft = true;
                            this.setState(22);
                            GameWorld.player.setState(62);
                        }
                        else if (GameWorld.isKeyPressed(8192 + 64) && this.isPathClear(false)) {
                            GameWorld.player.velX = (velX = 768 * 2);
                            facingLeft = false;
                            GameWorld.player.facingLeft = false;
                            this.setState(22);
                            GameWorld.player.setState(62);
                        }
                        else if (GameWorld.isKeyPressed(2) && Actor.headTile != 22 && !Actor.isHazardType(GameWorld.player.state)) {
                            GameWorld.player.facingLeft = true;
                            GameWorld.player.setState(25);
                        }
                        else if (GameWorld.isKeyPressed(8) && Actor.headTile != 22 && !Actor.isHazardType(GameWorld.player.state)) {
                            GameWorld.player.facingLeft = false;
                            GameWorld.player.setState(25);
                        }
                        else if (!Actor.isHazardType(GameWorld.player.state)) {
                            GameWorld.player.setState(61);
                            GameWorld.player.velX = 0;
                            GameWorld.player.velY = 0;
                            GameWorld.player.posX = posX;
                        }
                    }
                    else {
                        GameWorld.player.attachTo(null);
                    }
                }
                break;
            }
            case 4: {
                // The player's box midpoint must be above the object's top edge, and the player
                // must not be rising.
                if (Actor.overlaps(GameWorld.player.bounds, bounds) && GameWorld.player.velY >= 0 && GameWorld.player.bounds[1] + GameWorld.player.bounds[3] >> 1 < bounds[1]) {
                    GameWorld.player.requestMode(2);
                    GameWorld.player.facingLeft = !facingLeft;
                    GameWorld.player.handleEvent(11, attributes, groundY, this);
                    this.setState(5);
                }
                break;
            }
            case 3:
            case 21: {
                getBox();
                if (GameWorld.player.partner == this && GameWorld.player.state != 58) {
                    GameWorld.player.updateOnPlatform();
                }
                if (this.isAnimDone()) {
                    this.setState(2);
                }
                break;
            }
            case 5: {
                if (this.isAnimDone()) {
                    this.setState(4);
                }
                break;
            }
            case 6: {
                ++cooldown;
                // In this state groundY is a tick threshold, not a position. With attributes
                // nonzero, direction becomes 1 once cooldown reaches it, which triggers the state
                // change without the player.
                direction = attributes != 0 && cooldown >= groundY ? 1 : 0;
                if ((Actor.overlaps(GameWorld.player.bounds, bounds) && GameWorld.player.facingLeft == facingLeft) || direction != 0) {
                    cooldown = 0;
                    if (direction == 0) {
                        GameWorld.player.handleEvent(24, 83, 0, this);
                    }
                    this.setState(7);
                }
                break;
            }
            case 7: {
                getBox();
                if (this.isAnimDone()) {
                    this.setState(6);
                    GameWorld.player.setState(51);
                    // The player is launched 1280 along the object's facing and moved down 48
                    // pixels.
                    GameWorld.player.velX = (facingLeft ? -1280 : 1280);
                    GameWorld.player.posY += 24 * 2;
                    break;
                }
                if (direction == 0) {
                    // A box of nonzero width uses move 24. Otherwise move 25 is used only while
                    // bounds[0] differs from posX.
                    if (bounds[0] != bounds[2]) {
                        GameWorld.player.handleEvent(24, 83, 0, this);
                        break;
                    }
                    if (bounds[0] != posX) {
                        GameWorld.player.handleEvent(25, 83, 0, this);
                    }
                }
                break;
            }
            case 1: {
                // The sound plays on animation frame 1 only while frameTick is 0.
                if (animIndex == 1 && frameTick == 0) {
                    GameWorld.playSound(15);
                }
                if (this.isAnimDone()) {
                    GameWorld.removeActor(this);
                }
                break;
            }
            case 2: {
                getBox();
                // Integer division truncates toward zero, so these tests mean |dx| < 24 and |dy| <
                // 48 pixels. For example, dx = -23 gives 0 and passes, while dx = 24 gives 1 and
                // fails.
                if (GameWorld.player.partner == null && GameWorld.player.stateFlags == 2 && bounds[0] < GameWorld.player.posX && bounds[2] > GameWorld.player.posX && Math.abs((posX - GameWorld.player.posX) / 24) < 1 && Math.abs((posY - GameWorld.player.posY) / 24) < 2 && facingLeft == GameWorld.player.facingLeft && Actor.isPassableType(GameWorld.player.state)) {
                    velY = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.attachTo(this);
                    GameWorld.player.setState(95);
                }
                if (GameWorld.player.partner == this && GameWorld.player.state != 58) {
                    GameWorld.player.updateOnPlatform();
                }
                break;
            }
            case 15: {
                getBox();
                // This acts only on ticks where bit 0x10 of stateFlags is set.
                if ((GameWorld.player.stateFlags & 0x10) != 0x0 && Actor.overlaps(GameWorld.player.partner.bounds, bounds)) {
                    GameWorld.player.partner.velX = (GameWorld.player.partner.facingLeft ? (-1280 * 2) : (1280 * 2));
                    if (GameWorld.player.state == 29) {
                        GameWorld.player.setState(125);
                    }
                    else if (GameWorld.player.state == 126) {
                        GameWorld.player.setState(128);
                    }
                    Actor.consumeItem();
                    this.setState(20);
                    GameWorld.playSound(11);
                }
                break;
            }
            case 16: {
                getBox();
                if (GameWorld.player.state != 105 && GameWorld.player.state != 106 && Actor.overlaps(GameWorld.player.bounds, bounds)) {
                    GameWorld.player.posX = posX;
                    GameWorld.player.posY = posY;
                    GameWorld.player.velY = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.setState(105);
                }
                break;
            }
            case 18: {
                if (Actor.canLink() && Actor.overlaps(GameWorld.player.hitBounds, bounds)) {
                    GameWorld.player.clearIdle();
                    GameWorld.player.setIdleTicks(2);
                    GameWorld.playSound(11);
                    this.setState(19);
                    GameWorld.showPrompt = false;
                }
                break;
            }
            case 19: {
                // Bit 0x80 of the linked object is cleared on every tick spent on frame 2. Bit
                // 0x20 is cleared at the end, and the id is then forgotten.
                if (animIndex == 2 && ammo != -1) {
                    linked = GameWorld.findActor(ammo);
                    if (linked != null) {
                        linked.flags &= ~0x80;
                    }
                }
                if (this.isAnimDone()) {
                    if (ammo != -1) {
                        linked = GameWorld.findActor(ammo);
                        if (linked != null) {
                            linked.flags &= ~0x20;
                        }
                        ammo = -1;
                    }
                    GameWorld.removeActor(this);
                }
                break;
            }
            case 20: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(this);
                }
                break;
            }
            case 10: {
                if (Actor.activeTarget == this) {
                    Actor.activeTarget = null;
                    GameWorld.player.startFall(2560);
                }
                if (partner != null && partner.type == 11 && Actor.overlaps(partner.bounds, bounds)) {
                    partner.setState(20);
                    GameWorld.playSound(14);
                }
                // A player below a falling object is moved into state 151 once. While in 151, the
                // player is pinned to the object's position.
                if (Actor.overlaps(GameWorld.player.bounds, bounds) && posY < GameWorld.player.posY && GameWorld.player.state != 86 && GameWorld.player.state != 87) {
                    if (GameWorld.player.state != 151) {
                        GameWorld.player.handleEvent(37, posX, posY, this);
                    }
                }
                else if (GameWorld.player.state == 151) {
                    GameWorld.player.posX = posX;
                    GameWorld.player.posY = posY;
                }
                if (this.hasGroundBelow()) {
                    if (GameWorld.player.state == 151) {
                        GameWorld.player.setState(58);
                    }
                    // The fall distance is measured from groundY, which was set when the fall
                    // began. A quotient above 4 means at least 120 pixels, and then the object
                    // enters state 1, which removes it. Shorter falls return it to state 0.
                    if ((posY - groundY) / 24 > 4) {
                        this.setState(1);
                    }
                    else {
                        this.setState(0);
                    }
                    // This snaps to the tile row holding the box bottom, plus one pixel. For
                    // example, bounds[3] = 130 gives 121.
                    posY = bounds[3] / 24 * 24 + 1;
                    velY = 0;
                    accelY = 0;
                    break;
                }
                velX = 0;
                accelY = 512;
                break;
            }
            case 22: {
                if (GameWorld.player.state == 58) {
                    velX = 0;
                    this.setState(14);
                    GameWorld.player.attachTo(null);
                    break;
                }
                if (this.isAnimDone()) {
                    velX = 0;
                    this.setState(14);
                    GameWorld.player.setState(61);
                }
                GameWorld.player.velY = 0;
                GameWorld.player.velX = velX;
                GameWorld.player.posX = posX;
                break;
            }
            case 24:
            case 25: {
                boolean pressed;
                if (Actor.overlaps(bounds, GameWorld.player.bounds)) {
                    pressed = true;
                }
                else {
                    pressed = false;
                }
                if (!pressed) {
                    // The player did not press it, so the first type 3 object in state 0, 23, 38
                    // or 39 that overlaps counts as pressing. That object is marked with 0x10.
                    for (int index = 0; index < GameWorld.actorCount; ++index) {
                        if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 3 && (GameWorld.actors[index].state == 0 || GameWorld.actors[index].state == 23 || GameWorld.actors[index].state == 38 || GameWorld.actors[index].state == 39) && Actor.overlaps(bounds, GameWorld.actors[index].bounds)) {
                            // Flag 2 is cleared as sound 9 plays, so the sound plays once until
                            // the flag is set again.
                            if (GameWorld.isFlagSet(2)) {
                                GameWorld.clearFlag(2);
                                GameWorld.playSound(9);
                            }
                            GameWorld.actors[index].flags |= 0x10;
                            pressed = true;
                            break;
                        }
                    }
                }
                // State 24 is the released switch and state 25 the pressed one. A released switch
                // only watches for a press.
                if (state == 24) {
                    if (pressed) {
                        this.setState(25);
                    }
                    break;
                }
                // Bit 0x40 makes the linked object switch to state 4 only once. The bit is set
                // here and not cleared in this method.
                if (this.isAnimDone() && (flags & 0x40) == 0x0) {
                    flags |= 0x40;
                    if (ammo != -1) {
                        linked = GameWorld.findActor(ammo);
                        if (linked != null) {
                            linked.setState(4);
                        }
                    }
                }
                // Releasing the switch sends the linked object to state 42. The 0x40 bit stays
                // set.
                if (!pressed) {
                    this.setState(24);
                    if (ammo != -1) {
                        linked = GameWorld.findActor(ammo);
                        if (linked != null) {
                            linked.setState(42);
                        }
                    }
                }
                break;
            }
            case 27: {
                getBox();
                // A positive product means the partner's velocity points toward this object, so
                // only objects moving into it are stopped. An object at rest or moving away is
                // ignored.
                if (GameWorld.player.partner != null && GameWorld.player.partner.type == 3 && (GameWorld.player.partner.state == 0 || GameWorld.player.partner.state == 23) && GameWorld.player.partner.velX * (posX - GameWorld.player.partner.posX) > 0 && Actor.overlaps(GameWorld.player.partner.bounds, bounds)) {
                    GameWorld.player.partner.setState(0);
                    GameWorld.player.handleHopInput();
                    GameWorld.player.partner.velX = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.attachTo(null);
                    break;
                }
                for (int index = 0; index < GameWorld.actorCount; ++index) {
                    // This uses the same sign test as above, applied to every type 3 object rather
                    // than only the player's partner.
                    if (GameWorld.actors[index].type == 3 && (GameWorld.actors[index].state == 0 || GameWorld.actors[index].state == 23) && Actor.overlaps(GameWorld.actors[index].bounds, bounds) && GameWorld.actors[index].velX * (posX - GameWorld.actors[index].posX) > 0) {
                        GameWorld.actors[index].setState(0);
                        GameWorld.actors[index].velX = 0;
                    }
                }
                break;
            }
            case 35: {
                if (this.isAnimDone()) {
                    flags |= 0x40;
                }
                break;
            }
            case 31: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(this);
                }
                break;
            }
            case 26: {
                if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
                    if (GameWorld.isKeyPressed(33024) && GameWorld.player.partner != this) {
                        // Any attached sprite is dropped before the player grabs the object.
                        if (attachedSprite != null) {
                            this.drop();
                        }
                        GameWorld.player.setState(143);
                        GameWorld.player.attachTo(this);
                        GameWorld.player.posX = posX;
                        aiMode = 1;
                        break;
                    }
                    // The sprite is created on first overlap. Bit 0x80 is cleared while the player
                    // overlaps and set again when not.
                    if (attachedSprite == null) {
                        this.addSprite(14, 13, 6, 302);
                    }
                    attachedSprite.flags &= ~0x80;
                    attachedSprite.posY = bounds[3] + 20;
                    attachedSprite.posX = posX;
                    attachedSprite.facingLeft = false;
                    break;
                }
                if (GameWorld.player.partner == this) {
                    GameWorld.player.attachTo(null);
                }
                if (attachedSprite != null) {
                    attachedSprite.flags |= 0x80;
                }
                break;
            }
            case 34: {
                if (ammo != -1) {
                    linked = GameWorld.findActor(ammo);
                    if (linked != null && linked.type == 3 && linked.state == 36) {
                        linked.setState(8);
                    }
                    ammo = -1;
                }
                // The fall speed is capped at 5120.
                if (velY > 1280 * 4) {
                    velY = 1280 * 4;
                }
                final int tile = GameWorld.tileAt(posX / 24, posY / 24);
                // Tiles below 20, other than 2, let the object keep falling.
                if (tile < 20 && tile != 2) {
                    break;
                }
                velY = 0;
                // This snaps to the top of the current tile row, so 130 becomes 120.
                posY = posY / 24 * 24;
                this.setState(35);
                break;
            }
            case 37: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(this);
                }
                break;
            }
            case 38: {
                aiMode = 101;
                if (!this.hasGroundBelow()) {
                    this.setState(39);
                }
                break;
            }
            case 39: {
                aiMode = 101;
                if (this.hasGroundBelow()) {
                    this.setState(38);
                    this.getBox();
                    // Bounds are applied before snapping, so posY follows the updated box bottom.
                    this.applyBounds(bounds, false);
                    posY = bounds[3] / 24 * 24 + 1;
                    velY = 0;
                    accelY = 0;
                }
                else {
                    accelY = 512;
                }
                break;
            }
            default:
                break;
        }
    }

    // Per-state update for traps, falling blocks and swinging objects; cases that
    // break out of the switch end with a fall check.
    private void stepIdle() {
        switch (state) {
            case 0: {
                if (Actor.isHazardType(GameWorld.player.state) && Actor.overlaps(GameWorld.player.bounds, bounds) && (state != 21 || animIndex > 4)) {
                    GameWorld.player.posX = posX;
                    GameWorld.player.posY = posY;
                    GameWorld.player.velY = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.setState(65);
                }
                return;
            }
            case 1: {
                if (Actor.isHazardType(GameWorld.player.state) && Actor.overlaps(GameWorld.player.bounds, bounds) && (state != 21 || animIndex > 4)) {
                    GameWorld.player.posX = posX;
                    GameWorld.player.posY = posY;
                    GameWorld.player.velY = 0;
                    GameWorld.player.velX = 0;
                    GameWorld.player.setState(65);
                    // The countdown starts at 60 and stops decrementing at 1. Player state 21
                    // resets it to 0, which blocks the release below.
                    cooldown = 60;
                }
                if (GameWorld.player.state == 21) {
                    cooldown = 0;
                }
                if (cooldown > 1) {
                    --cooldown;
                }
                // This returns unless the countdown has reached exactly 1 and the player is in
                // state 68 or 66, or in state 74 at the end of its animation.
                if (cooldown != 1 || (GameWorld.player.state != 68 && GameWorld.player.state != 66 && (GameWorld.player.state != 74 || !GameWorld.player.isAnimDone()))) {
                    return;
                }
                GameWorld.playSound(11);
                this.setState(2);
                GameWorld.player.setState(51);
                // 24 * 2 + 2 = 50 pixels.
                GameWorld.player.posY += 24 * 2 + 2;
                cooldown = 0;
                return;
            }
            case 2: {
                if (this.isAnimDone()) {
                    this.setState(3);
                }
                return;
            }
            case 4:
            case 5: {
                if ((!Actor.blocked && Actor.activeTarget == null) || !Actor.overlaps(GameWorld.player.hitBounds, bounds)) {
                    break;
                }
                GameWorld.player.setState(10);
                break;
            }
            // Default returns, so unlisted states skip the fall check.
            default:
                return;
            case 7: {
                velY = 4096;
                // The tile below counts as ground when it is 2 or at least 12.
                if (GameWorld.tileAt(posX / 24, posY / 24 + 1) == 2 || GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 12) {
                    velY = 0;
                    this.setState(8);
                }
                if (Actor.overlaps(bounds, GameWorld.player.bounds) && posY < GameWorld.player.bounds[1]) {
                    GameWorld.player.handleEvent(4, 0, 0, this);
                }
                return;
            }
            case 8:
            case 12: {
                velY = 0;
                if (this.isAnimDone()) {
                    GameWorld.removeActor(this);
                }
                return;
            }
            case 9: {
                if (this.isAnimDone()) {
                    this.setState(11);
                }
                return;
            }
            case 10: {
                if (this.isAnimDone()) {
                    this.setState(7);
                }
                return;
            }
            case 11: {
                velY = 4096;
                if (Actor.overlaps(bounds, GameWorld.player.bounds) && posY < GameWorld.player.bounds[1]) {
                    GameWorld.player.handleEvent(4, 0, 0, this);
                }
                if (GameWorld.tileAt(posX / 24, posY / 24 + 1) != 2 && GameWorld.tileAt(posX / 24, posY / 24 + 1) < 12) {
                    return;
                }
                velY = 0;
                this.setState(12);
                return;
            }
            case 13: {
                if (this.isAnimDone()) {
                    this.setState(15);
                }
                return;
            }
            case 14: {
                if (this.isAnimDone()) {
                    this.setState(16);
                }
                return;
            }
            case 18: {
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                // posY is snapped to the middle of its tile row, so 100 becomes 108.
                posY = posY / 24 * 24 + 12;
                velY = 0;
                // Leaving a type 5 tile stops the object and ends it in state 26.
                if (GameWorld.tileAt(posX / 24, posY / 24) != 5) {
                    velX = 0;
                    this.setState(26);
                }
                // Only state 20 checks for a fall here.
                if (state == 20) {
                    pushPlayerOut();
                }
                if (Actor.overlaps(GameWorld.player.bounds, hitBounds)) {
                    velX = 0;
                    GameWorld.player.handleEvent(4, 0, 0, this);
                    if (state != 20) {
                        this.setState(26);
                    }
                    return;
                }
                // A product of zero or less means the object is at rest or moving away from the
                // player.
                if (Actor.overlaps(GameWorld.player.bounds, bounds) && velX * (posX - GameWorld.player.posX) <= 0 && Actor.mode == 0 && GameWorld.isKeyPressed(65568)) {
                    GameWorld.player.setState(47);
                }
                if (Actor.canLink() && Actor.overlaps(GameWorld.player.hitBounds, bounds) && velX * (posX - GameWorld.player.posX) <= 0) {
                    // Kicked by the player: start moving or bounce back faster
                    if (state == 20) {
                        velX = (GameWorld.player.facingLeft ? (-768 * 2) : (768 * 2));
                    }
                    else {
                        // The speed grows by a quarter and then reverses. 1536 becomes 1920 and
                        // then -1920. For negatives, >> rounds toward minus infinity, so -1536
                        // becomes -1920 and then 1920.
                        velX += velX >> 2;
                        velX = -velX;
                    }
                    // Each kick advances the state by one, so 20 through 25 count kicks. A kick in
                    // state 25 leads to 26, which detaches the player and removes the object at
                    // the end of its animation.
                    this.setState(state + 1);
                    GameWorld.player.attachTo(this);
                    GameWorld.player.setIdleTicks(2);
                }
                return;
            }
            case 26: {
                if (this.isAnimDone()) {
                    GameWorld.player.attachTo(null);
                    GameWorld.removeActor(this);
                }
                return;
            }
            case 28: {
                if (GameWorld.player.state == 58) {
                    GameWorld.player.attachTo(null);
                }
                // This bit is set again on every tick.
                flags |= 0x10;
                if (ammo != -1) {
                    this.attachTo(GameWorld.findActor(ammo));
                    if (partner != null) {
                        // Orbit radius from the distance to the pivot object
                        groundY = GameWorld.distance(Math.abs(posX - partner.posX) << 8, Math.abs(posY - partner.posY) << 8);
                        groundY >>= 8;
                        // The id is cleared only once the pivot is found, so the lookup repeats
                        // every tick until findActor returns it.
                        ammo = -1;
                    }
                }
                if (partner != null) {
                    // Here groundY is the radius and attributes the angle. The >> 8 divides the
                    // product by 256.
                    posX = partner.posX + (GameWorld.cos(attributes) * groundY >> 8);
                    posY = partner.posY + (GameWorld.sin(attributes) * groundY >> 8);
                    // The angle advances by counter each tick, so counter sets the orbit speed and
                    // its sign.
                    attributes += counter;
                    if (Actor.isHazardType(GameWorld.player.state)) {
                        if (Actor.overlaps(GameWorld.player.bounds, bounds)) {
                            // Bit 0x100 stops the player from grabbing this object.
                            if (GameWorld.player.partner != this && (flags & 0x100) == 0x0) {
                                GameWorld.player.attachTo(this);
                                GameWorld.player.setState(46);
                                GameWorld.clearKeys();
                            }
                        }
                        else if (GameWorld.player.partner == this) {
                            GameWorld.player.attachTo(null);
                        }
                    }
                    if (GameWorld.player.partner == this && (GameWorld.player.state == 49 || GameWorld.player.state == 50 || GameWorld.player.state == 46 || GameWorld.player.state == 47)) {
                        // The chained assignment zeroes all four motion fields of the player.
                        GameWorld.player.velX = (GameWorld.player.velY = (GameWorld.player.accelY = (GameWorld.player.accelX = 0)));
                        GameWorld.player.posX = posX;
                        GameWorld.player.posY = posY;
                        return;
                    }
                }
                return;
            }
        }
        // Only states 4, 5 and 18 reach this fall check.
        pushPlayerOut();
    }
}
