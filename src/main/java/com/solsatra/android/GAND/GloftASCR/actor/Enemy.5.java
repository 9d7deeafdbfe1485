package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor
{
	/**
	 * Static, so every Enemy shares one value; the last one updated in states 24 to 26 of updateAI
	 * decides what all of them see at the end of updateAI.
	 */
	public static boolean hidden = false;

	static int leftBound = (LayoutConstants.screenHeight/2 - 30);
	static int rightBound = (LayoutConstants.screenHeight/2 + 45);	
	
	static int actorSize = 96;
	
	static int idleFrames = 0;
	
	// Once set, the enemy is removed as soon as it is no longer near the player
	private boolean chasing2 = false;
	private int dodgeCount = 10;

	
	private void handleActions()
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
			if ((GameWorld.player.frameCountA & 0x20) != 0)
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
					else if (GameWorld.linkedEnemy != null && !overlaps(player.bounds, GameWorld.linkedEnemy.bounds))
						GameWorld.unlink();

					// findActor is checked for null before its result goes to isBeyondBounds.
					if (overlaps(player.bounds, bounds) && GameWorld.linkedEnemy != null && GameWorld.findActor(GameWorld.linkedEnemy.altTargetIndex) != null
							&& isBeyondBounds(GameWorld.findActor(GameWorld.linkedEnemy.altTargetIndex)))
					{
						GameWorld.unlink();
						GameWorld.removeActor(this);
					}
					break;

				case 1:
					if (GameWorld.linkedEnemy == null && overlaps(player.bounds, hitBounds))
						GameWorld.link(this);

					if (GameWorld.linkedEnemy != null && isBeyondBounds(GameWorld.findActor(GameWorld.linkedEnemy.altTargetIndex)))
					{
						GameWorld.unlink();
						GameWorld.removeActor(this);
					}
					break;

				case 3:
					if (overlaps(player.bounds, bounds))
					{
						// The hit box's offset from posX shifts the camera anchor. posX 100 with
						// hitBounds[2] 140 gives anchorX = cameraAnchor.posX - 40. A zero offset
						// leaves the anchor alone.
						if (hitBounds[2] - posX != 0)
							GameWorld.anchorX = GameWorld.cameraAnchor.posX - (hitBounds[2] - posX);
						if (hitBounds[3] - posY != 0)
							GameWorld.anchorY = GameWorld.cameraAnchor.posY - (hitBounds[3] - posY);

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
			if (GameWorld.getTile(x, posY / 24 - y) >= 12)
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
			if (GameWorld.getTile(x, y) >= 12)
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
			if (atGridCenter())
				GameWorld.removeActor(this);
			break;
		}
	}



	private void updateMovement3()
	{
		if (distance <= 0)
			flags |= 0x10;

		ownerId = chooseAction();

		// Slope tiles set velY to half of velX. For example, velX 512 on tile 14 gives 256. Any
		// negative result is clamped to 0 below.
		int cell = GameWorld.getTile(posX, (bounds[3] + 1) / 24);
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
			if (atGridCenter())
			{
				setState(state == 21 ? 20 : 21);
			}
			break;

		case 22:
		case 27:
			velX = 0;
			// An early return skips the grab and hit checks until the next state.
			Actor.pendingCount = 2;
			if (atGridCenter())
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
			setTarget(18, facingLeft, posX, posY);
			// fall through
		case 23:
			flags &= ~0x10;
			if (GameWorld.player.state == 110)
				GameWorld.player.resetAction(0);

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
			setTarget(17, facingLeft, posX, posY);
			if (atGridCenter())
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
				&& ownerId == 6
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
		int xdiff = posX - GameWorld.player.posX;
		int ydiff = posY - GameWorld.player.posY;

		// Stop in front of a solid tile
		if (GameWorld.getTile(posX / 24 + (facingLeft ? -1 : 1), posY / 24 - 2) >= 12)
			velX = 0;
	}

	private void updateAI()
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
			if (!atGridCenter() && (GameWorld.player.frameCountA & 0x80) == 0)
				return;

			cooldown = 30;
			setState(6 + (state % 3));
			facingLeft = posX < GameWorld.player.posX;
			return;

		case 24:
			velX = 0;
			hidden = overlaps(GameWorld.player.bounds, bounds);
			if (atGridCenter())
			{
				flags |= 0x40;
			}
			break;

		case 25:
			hidden = overlaps(GameWorld.player.bounds, bounds);
			// Two thresholds: at 768 or below the sprite is nudged 5 px, and at 192 or below the
			// actor stops for 20 frames.
			if (Math.abs(velX) <= 768)
				offsetX = facingLeft ? 5 : -5;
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
			GameWorld.player.moveTo(31, 0, 0, null);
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
					GameWorld.player.moveTo(4, 0, 0, this);
			}

			if (atGridCenter())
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
			updateCombo(this);
			updateAction(this);
			break;

		case 17:
			updateAi();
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
				velY = GameWorld.fallSpeed;

			aiMode = GameWorld.player.aiMode;

			// ammo counts frames of forced falling, with flag 0x80 set on this actor and its
			// child. Both are cleared once it runs out.
			if (ammo-- > 0)
			{
				velY = GameWorld.fallSpeed;

				flags |= 0x80;
				if (childFrame != null)
					childFrame.flags |= 0x80;
				return true;
			}

			flags &= ~0x80;
			if (childFrame != null)
				childFrame.flags &= ~0x80;
		}
		
		return false;
	}
	
	private void updateSeek()
	{
		if (chasing2 && !isNearPlayer())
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
			if (chasing2)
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
							velX = (GameWorld.fallSpeed - velY) * GameWorld.cos(attributes) / GameWorld.sin(attributes);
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
			if (atGridCenter())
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
			if (animFrame > 5)
				velX = posX - GameWorld.player.posX < 0 ? 768 : -768;
			
			facingLeft = posX >= GameWorld.player.posX;			
			
			// Equal left and right edges mean an empty hit box, so no hit is tested.
			if (hitBounds[0] != hitBounds[2] && overlaps(GameWorld.player.bounds, hitBounds))
			{
				GameWorld.player.moveTo(38, 0, 0, this);
			}
			
			if (atGridCenter())
			{
				chasing2 = true;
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
		if (chasing2 && !isNearPlayer())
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
						velY = GameWorld.fallSpeed - 768;
						break;
					}
					velY = GameWorld.fallSpeed;
					break;
				}
				setState(15);
				break;
			}

			if (chasing2)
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
				GameWorld.player.moveTo(38, 0, 0, this);
			}
			break;

		case 16:
			attachedSprite = null;
			velX = 0;
			facingLeft = posX >= GameWorld.player.posX;

			if (hitBounds[0] != hitBounds[2] && overlaps(GameWorld.player.bounds, hitBounds))
			{
				GameWorld.player.moveTo(38, 0, 0, this);
			}

			if (atGridCenter())
			{
				chasing2 = true;
				setState(13);
			}
			break;

		case 17:
			if (atGridCenter())
				setState(13);
			break;

		case 18:
			if (updateDeath())
				return;
			break;
		}

		// Marks this actor while the player is within 5 px across and below it.
		if (Math.abs(GameWorld.player.posX - posX) < 5 && (GameWorld.player.posY - posY) > 0 && state != 18)
			activePlayer = this;
		else
			activePlayer = null;
		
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
		childFrame.setState(0);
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
		chasing2 = true;

		if (atGridCenter())
		{
			offsetX = offsetY = velX = velY = 0;
			flags |= 0x40;
		}

		// Remove actor which falls below the bottom
		if (spriteIndex == -1 && posY > GameWorld.cameraY + LayoutConstants.contentHeight + 67)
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
					GameWorld.player.offsetX = 0;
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
					GameWorld.player.offsetX = 0;
					GameWorld.player.velX = 0;
				}
			}
			GameWorld.player.syncCompanion(true);
		}
	}

	private void updateGuard()
	{
		if (chasing2 && !isNearPlayer())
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
			if (atGridCenter())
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

			if (atGridCenter())
			{
				// This is the distance in 8-bit fixed point divided by 4. A 40 px gap gives (40 <<
				// 8) / 4 = 2560.
				velX = ((GameWorld.player.posX - posX) << 8) / 4;
				velY = ((GameWorld.player.posY - posY) << 8) / 4 + GameWorld.player.velY;
				setState(10);
				chasing2 = true;
			}
			break;

		case 10:
			if (atGridCenter())
			{
				if (overlaps(bounds, GameWorld.player.bounds))
				{
					// Hold on to the player
					velX = 0;
					velY = GameWorld.player.velY;
					posX = GameWorld.player.posX;
					posY = GameWorld.player.posY - 8;

					setState(12);
					GameWorld.player.moveTo(39, 0, 0, this);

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
			drawX = -98;
			posX = attachedSprite.posX = GameWorld.player.posX;
			posY = GameWorld.player.posY - 8;
			attachedSprite.posY = GameWorld.player.posY - 85;

			// Any key in this mask ends the hold.
			if (isKeyPressed(65568))
			{
				GameWorld.player.moveTo(39, 1, 0, this);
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

		// Once chasing2 is set the actor no longer pushes the player or reacts to triggers.
		if (!chasing2)
		{
			pushPlayer();
			if (isTouchingTrigger())
				setState(7);
		}

		syncCompanion(!chasing2);
	}
}
