package com.solsatra.android.GAND.GloftASCR.actor;

/**
 * Enemy behaviour: targeting, attack and grab checks, drawing, physics updates and end-state handling.
 */
public class Enemy extends Entity
{
	private static boolean flag;
	public static boolean hidden;
	public static boolean chasing;
	public static final int[] arrMaxHealth;
	public static final int[] arrAttackPower;
	public static final int[] arrDropDelay;
	public static final int[] arrAttackDelay;
	public static final int[] arrDropChance;
	/**
	 * Computed once, from the screen size at class initialisation.
	 */
	static int iLockMinY = LayoutConstants.screenHeight / 2 - 30;
	static int iLockMaxX = LayoutConstants.screenWidth / 2 - 27;
	static int iLockMaxY = LayoutConstants.screenHeight / 2 + 45;
	static int iDragRadius = 96;
	static int iBodyHeight = 28;

	private void updateEndState()
	{
		// Only when pendingCount is 2 is the actor shown, by clearing 0x80, and pinned to screen
		// centre, a quarter down. At any other count it is hidden.
		if (Entity.pendingCount == 2)
		{
			flags &= ~0x80;
			flags &= ~64;
			posX = GameWorld.cameraX + (LayoutConstants.screenWidth >> 1);
			posY = GameWorld.cameraY + (LayoutConstants.screenHeight >> 2);
			switch (state)
			{
				case 0:
					// At the grid centre it registers itself and, in stage types 2 and 8, raises
					// event 21 when the matching item is held.
					if (atGridCenter())
					{
						GameWorld.registerActor(this);
						if (GameWorld.stageType == 2)
						{
							addFlagsA(16);
							if (GameWorld.hasItem(0, 0, 85, -1))
								GameWorld.triggerEvent(21);
						}
						else
						if (GameWorld.stageType == 8)
						{
							addFlagsA(32);
							if (GameWorld.hasItem(0, 0, 86, -1))
								GameWorld.triggerEvent(21);
						}
						Entity entity = GameWorld.player;
						Entity entity1 = GameWorld.player;
						Entity entity2 = GameWorld.player;
						// Stops all player motion: offset and velocity together.
						GameWorld.player.offsetY = 0;
						entity2.offsetX = 0;
						entity1.velY = 0;
						entity.velX = 0;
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
	 * Scans three tile columns (24 px each) past the left or right edge, one row above and one
	 * below the box. Any tile above 12 blocks the path.
	 */
	private boolean isPathClear(boolean flag)
	{
		int dir = flag ? -1 : 1;
		int checkX = flag ? bounds[0] / 24 : bounds[2] / 24;
		int topY = bounds[3] / 24 - 1;
		int bottomY = bounds[1] / 24 + 1;
		for (int i = 0; i < 3; i++)
		{
			if (GameWorld.getTile(checkX, topY) > 12)
				return false;
			if (GameWorld.getTile(checkX, bottomY) > 12)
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

	public boolean isBeyondBounds(int targetY, int targetX)
	{
		// dx is measured in tiles from ammo. The method returns true unless the wall/block test
		// passes and the enemy is still inside the tile limit on its facing side.
		if (!isWallAhead() && isBlockedLeft())
		{
			int dx = (posX - ammo) / 24;
			return dx < -targetY && facingLeft || dx > targetX && !facingLeft;
		}
		return true;
	}

	public boolean hasMatchingNeighbor(int type_, int state_)
	{
		for (int i = 0; i < GameWorld.actorCount; i++)
			if (GameWorld.actors[i] != null && GameWorld.actors[i].type == type_ && GameWorld.actors[i].state == state_)
				if (GameWorld.actors[i].hitBounds != null && bounds != null && Entity.overlaps(bounds, GameWorld.actors[i].hitBounds))
					return true;
		return false;
	}

	/**
	 * Mashing meter: +3 on each held frame, -2 otherwise, clamped at 0. It succeeds at 40, for
	 * example after 14 held frames (42). Leaving player state 133 resets it.
	 */
	public boolean accumulateGauge(int flags)
	{
		if (GameWorld.player.state != 133)
		{
			Entity.climbCounter = 0;
			return false;
		}
		if (GameWorld.isHeld(flags))
			Entity.climbCounter += 3;
		else
			Entity.climbCounter -= 2;
		if (Entity.climbCounter < 0)
			Entity.climbCounter = 0;
		return Entity.climbCounter >= 40;
	}

	public void handleCarry(int entity8state)
	{
		if (GameWorld.player.partner == null || GameWorld.player.partner.type != 4 || GameWorld.player.partner.state != 39 || !Entity.overlaps(GameWorld.player.partner.bounds, bounds))
			return;
		setState(entity8state);
		if (GameWorld.player.frameCountA <= 1)
			GameWorld.targetTimer = 0;
	}

	/**
	 * Checks run in priority order: overlap 6, target just above and in front 7, then 0 for player
	 * states 4, 5 and 146 or a blocked line. On a nearly level row it returns 5 within 70 px, or 4
	 * on frameCountA 3. Otherwise range gives 2 within 120 px and 1 within 180 px.
	 */
	public int chooseAction()
	{
		int dx = GameWorld.player.posX - posX;
		int dy = GameWorld.player.posY - posY;
		if (Entity.overlaps(GameWorld.player.bounds, bounds))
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
		if (ownerId != 0 && hasBlockingTileBetween(GameWorld.player))
			return 0;
		if (dy >= -50 && dy <= 144)
		{
			boolean facing = facingLeft ? dx <= 0 : dx > 0;
			if (facing)
			{
				if (dx < 0) dx = -dx;
				if ((dy < 0 ? -dy : dy) <= 15)
				{
					if (dx <= 70)
						return 5;
					if (frameCountA == 3)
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
		if (GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && Entity.overlaps(bounds, GameWorld.player.hitBounds) && Entity.canLink() && state < 38)
		{
			GameWorld.player.moveTo(17, 0, 0, this);
			if (state != 16)
				setState(16);
		}
		return false;
	}

	public boolean resolveHit()
	{
		// A zero-width player hit box (left equal to right) means no active attack, so it never
		// lands.
		if (!Entity.canLink())
			return false;
		if (GameWorld.player.hitBounds[0] == GameWorld.player.hitBounds[2] || !Entity.overlaps(bounds, GameWorld.player.hitBounds))
			return false;
		boolean lethal = GameWorld.player.state == 79 || GameWorld.player.state == 164 || GameWorld.player.state == 167;
		// Lethal player states deal arrDropDelay damage. Type 11 in state 38 or above takes none.
		// Every other hit deals arrAttackPower. All arrays are indexed by difficulty 0..2.
		if (lethal)
			lockTicks -= arrDropDelay[GameWorld.difficulty];
		else if (type == 11 && state >= 38)
			lockTicks -= 0;
		else
			lockTicks -= arrAttackPower[GameWorld.difficulty];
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
				else if (lockTicks <= (arrMaxHealth[GameWorld.difficulty] >> 1))
				{
					isFlipped = true;
					if (GameWorld.randomInt(0, 100) < arrAttackDelay[GameWorld.difficulty])
					{
						lockTicks += arrAttackPower[GameWorld.difficulty];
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
					if (GameWorld.randomInt(0, 100) < arrDropChance[GameWorld.difficulty])
					{
						lockTicks += arrAttackPower[GameWorld.difficulty];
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
					if (altTargetIndex - lockTicks > arrAttackPower[GameWorld.difficulty] * 4 || lockTicks < 55)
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
				else if (altTargetIndex - lockTicks > arrAttackPower[GameWorld.difficulty] * 4)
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
				GameWorld.player.moveTo(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
			}
			else if (type == 17)
			{
				setState(60);
				GameWorld.playSound(14);
				GameWorld.player.moveTo(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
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
				GameWorld.player.moveTo(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
			}
			else if (type == 21)
			{
				if (groundY == 0)
				{
					setState(16);
					GameWorld.playSound(14);
					GameWorld.player.moveTo(6, 77, GameWorld.player.facingLeft ? posX + 20 : posX - 20, this);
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
			GameWorld.player.setAnimation(3);
		else if (GameWorld.player.state == 78 || GameWorld.player.state == 163 || GameWorld.player.state == 166)
			GameWorld.player.setAnimation(3);
		else
			GameWorld.player.setAnimation(2);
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
		if (GameWorld.isPressed(65568) && absDx < 50 && dy < 20 && !(GameWorld.player.state >= 119 && GameWorld.player.state <= 121))
		{
			if (facesAway(GameWorld.player, this) && state < 38)
			{
				attachedSprite = null;
				GameWorld.player.moveTo(6, 57, dx < 0 ? posX - 20 : posX + 20, this);
				nextState = 21;
			}
			else if (GameWorld.player.isBehind(this) && state < 38)
			{
				attachedSprite = null;
				GameWorld.player.moveTo(6, 57, dx < 0 ? posX - 20 : posX + 20, this);
				nextState = 21;
			}
		}
		else if (state == 48 && GameWorld.player.state == 119 && GameWorld.isReady())
		{
			// Each press in this hold takes 200. At 0 or below the enemy goes to state 49 instead
			// of 50.
			drop();
			lockTicks -= 200;
			GameWorld.player.clearIdle();
			if (lockTicks > 0)
			{
				nextState = 50;
				GameWorld.player.moveTo(6, 120, GameWorld.player.posX, this);
			}
			else
			{
				nextState = 49;
				GameWorld.player.moveTo(6, 120, GameWorld.player.posX, this);
			}
		}
		else if (ownerId == 6 && GameWorld.player.state == 110 && GameWorld.isPressed(65568))
		{
			frameCountA = 2;
			lockTicks = 0;
			GameWorld.player.drop();
			GameWorld.player.moveTo(6, 111, posX, this);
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
				drawTrail(Entity.graphics);
			}
			else
			{
				if (GameWorld.stageTypes[GameWorld.stageType] == 3 && type == 24)
				{
					if (this == GameWorld.player.childFrame)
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
						GameWorld.drawBar(0, LayoutConstants.smallRowY, LayoutConstants.screenWidth, 80);
					if (type == 0 && state == 118)
						draw(Entity.graphics);
					else
						renderAt(GameWorld.cameraX, GameWorld.cameraY);
				}
			}
			if (type == 0 && state == 108 && GameWorld.levelId != 16)
			{
				drawSegment(Entity.graphics, GameWorld.sprites[15], 2, Entity.cameraX2, Entity.cameraY2, Entity.dashTimer, Entity.comboCount);
				GameWorld.sprites[15].drawTransformedPart(Entity.graphics, 2, GameWorld.frameCounter % 4 >> 1, (Entity.dashTimer >> 8) - GameWorld.cameraX, (Entity.comboCount >> 8) - GameWorld.cameraY, 0, 0, 0);
			}
			else if (type == 0 && (Entity.anchorX != 0 || Entity.anchorY != 0) && (state == 114 || state == 115 || state == 116 || state == 117 || state == 118))
			{
				getBox();
				// (a+b)<<7 is the box midpoint in 8.8 fixed point, the same as ((a+b)/2)<<8 but
				// without losing the half pixel.
				drawSegment(Entity.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, Entity.anchorX, Entity.anchorY);
			}
			else if (type == 21 && (state == 19 || state == 20 || state == 22))
			{
				getBox();
				GameWorld.player.getBox();
				drawSegment(Entity.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (GameWorld.player.hitBounds[0] + GameWorld.player.hitBounds[2]) << 7, (GameWorld.player.hitBounds[1] + GameWorld.player.hitBounds[3]) << 7);
			}
			else if (type == 0 && partner != null && (state == 122 || state == 152))
			{
				getBox();
				drawSegment(Entity.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (partner.bounds[0] + partner.bounds[2]) << 7, (partner.bounds[1] + partner.bounds[3]) << 7);
			}
			else if (type == 16 && state == 7)
			{
				// Folds the gauge into -90..90 and mirrors it for a left-facing player. The frame
				// index is then 11..19. Example: n=0 gives 11 + 101/22 = 15.
				int n = Entity.gaugeMax > 90 ? 180 - Entity.gaugeMax : -Entity.gaugeMax;
				if (GameWorld.player.facingLeft)
					n = -n;
				drawSegment(Entity.graphics, GameWorld.sprites[12], 11 + (n + 90 + 11) / 22, Entity.cameraX2, Entity.cameraY2, posX << 8, posY << 8);
			}
			else if (type == 21 && (state == 5 || state == 6 || state == 7 || state == 9))
			{
				getBox();
				drawSegment(Entity.graphics, GameWorld.sprites[15], 15, (hitBounds[0] + hitBounds[2]) << 7, (hitBounds[1] + hitBounds[3]) << 7, (partner.bounds[0] + partner.bounds[2]) << 7, (partner.bounds[1] + partner.bounds[3]) << 7);
			}
		}
		if (type == 0 && state == 108)
			animFrame = (Entity.gaugeMax - 30 + 10) / 20;
		else if ((!Entity.isBusy || GameWorld.frameCounter % Entity.nextState == 0) && (!GameWorld.paused || animData == GameWorld.sprites[18]))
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
		if (Entity.isBusy)
		{
			// Re-syncs the 8.8 fixed-point position with posX while keeping the fraction, since
			// other code may move posX directly. Example: fixedX 0x1280 (18.5) and posX 20 add
			// (20-18)<<8, giving 0x1480 (20.5). Subtraction binds tighter than the shift, so the
			// difference is shifted.
			fixedX += posX - (fixedX >> 8) << 8;
			fixedY += posY - (fixedY >> 8) << 8;
			// When Entity.isBusy is set, velocity and acceleration are divided by
			// Entity.nextState, which slows movement. Velocity is applied before this frame's
			// offset is added, so an offset only takes effect next frame.
			fixedX += velX / Entity.nextState;
			fixedY += velY / Entity.nextState;
			velX += offsetX / Entity.nextState;
			velY += offsetY / Entity.nextState;
			// offsetX/offsetY hold one frame's acceleration and are cleared once applied.
			offsetX = 0;
			offsetY = 0;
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
			velX += offsetX;
			velY += offsetY;
			offsetX = 0;
			offsetY = 0;
			posX = fixedX >> 8;
			posY = fixedY >> 8;
		}
		switch (type)
		{
			case 0:
				updateCommon(this);
				updateMovementStates(this);
				updateLanding(this);
				updateGround(this);
				updateAir(this);
				updateItem(this);
				updateReward(this);
				think(this);
				break;
			case 2:
				saveState();
				break;
			case 4:
				interact(this);
				afterInteract(this);
				break;
			case 13:
				updatePhysics2();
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
				updateAI();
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
				updateMovement4();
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
				handleActions();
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
				updateMovement2();
				break;
			case 7:
				updateMovement3();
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
		if (Entity.overlaps(bounds, GameWorld.player.hitBounds) && flag)
		{
			GameWorld.playSound(13);
			Entity.climbCounter += 15;
			flag = false;
		}
		else
		{
			Entity.climbCounter--;
			if (!Entity.overlaps(bounds, GameWorld.player.hitBounds))
				flag = true;
		}
		if (Entity.climbCounter < 0)
			Entity.climbCounter = 0;
		return Entity.climbCounter >= 40;
	}

	public void tryDeliver()
	{
		if (!(state == 45 || state == 10 || state == 15) || idleTicks != 0 || hitBounds[0] == hitBounds[2])
			return;
		if (Entity.overlaps(GameWorld.player.bounds, hitBounds))
		{
			if (state == 7 && idleTicks == 0)
				setAnimation(3);
			if (GameWorld.player.state == 51 || GameWorld.player.state == 25)
				GameWorld.player.moveTo(20, objectId, 0, this);
			else
				GameWorld.player.moveTo(4, objectId, 0, this);
		}
	}

	public void updateChase()
	{
		int lowerBound, upperBound;
		flags |= 16;
		GameWorld.targetTimer = 60;
		// A nonzero attackStep/cooldownB pair is a waypoint. Arriving within 12 px horizontally
		// clears it and returns to state 2.
		faceTarget();
		if (attackStep != 0)
		{
			lowerBound = Math.abs(attackStep - posX);
			upperBound = Math.abs(cooldownB - posY);
			facingLeft = attackStep < posX;
			if (lowerBound < 12)
			{
				cooldownB = 0;
				attackStep = 0;
				GameWorld.targetTimer = 0;
				frameCountA = 0;
				setState(2);
			}
		}
		else
		{
			lowerBound = Math.abs(GameWorld.player.posX - posX);
			upperBound = Math.abs(GameWorld.player.posY - posY);
		}
		// Only ownerId 0 gives up the chase: beyond 360 px horizontally or 50 px vertically. It
		// then gets a 60-frame grace countdown before dropping back to patrol.
		if (ownerId == 0 && (lowerBound > 360 || upperBound > 50))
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
					GameWorld.targetTimer = 0;
					frameCountA = 0;
					if (circling)
						setState((state >= 38) ? 38 : 3);
					else
						setState((state >= 38) ? 40 : 2);
					circling = false;
				}
			}
		}
		else
		{
			if (ownerId == 6)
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
			else if (ownerId == 5)
			{
				// Keeps objectId at least 1 before incrementing further.
				if (objectId++ <= 0)
					objectId = 1;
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
			else if (ownerId == 2)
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
			else if (ownerId == 1)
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
		if (Entity.overlaps(GameWorld.player.hitBounds, bounds))
		{
			GameWorld.player.setAnimation(2);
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
		if (GameWorld.player.partner != null && GameWorld.player.partner.state != 25 && Entity.overlaps(GameWorld.player.partner.bounds, bounds))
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
		if (GameWorld.player.partner != null && Entity.overlaps(GameWorld.player.partner.hitBounds, bounds))
		{
			GameWorld.player.partner.setState(26);
			setState(25);
			return true;
		}
		return false;
	}

	public boolean isBlockedAhead()
	{
		getBox();
		int tile1 = GameWorld.getTile(bounds[0] / 24, (bounds[3] + 1) / 24);
		int tile2 = GameWorld.getTile(bounds[2] / 24, (bounds[3] + 1) / 24);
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
			Entity.bullet.posX = posX + i * 10;
			Entity.bullet.posY = posY;
			Entity entity = Entity.bullet;
			Entity entity1 = Entity.bullet;
			Entity entity2 = Entity.bullet;
			Entity.bullet.offsetY = 0;
			entity2.offsetX = 0;
			entity1.velY = 0;
			entity.velX = 0;
			Entity.bullet.getBox();
			GameWorld.registerSprite(Entity.bullet);
		}
	}

	public void copyStateToPlayer()
	{
		GameWorld.player.offsetX = offsetX;
		GameWorld.player.offsetY = offsetY;
		GameWorld.player.velX = velX;
		GameWorld.player.velY = velY;
		GameWorld.player.posX = posX;
		// The player is placed at this box's top edge, not at posY.
		GameWorld.player.posY = bounds[1];
		GameWorld.player.facingLeft = facingLeft;
	}

	static
	{
		hidden = false;
		chasing = false;
		arrMaxHealth = new int[] { 300, 400, 500 };
		arrAttackPower = new int[] { 50, 40, 30 };
		arrDropDelay = new int[] { 80, 60, 40 };
		arrAttackDelay = new int[] { 20, 30, 30 };
		arrDropChance = new int[] { 10, 20, 30 };
		flag = true;
	}
}
