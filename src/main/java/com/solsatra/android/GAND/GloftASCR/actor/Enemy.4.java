package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor {

	static int leftBound;
	static int rightBound;
	static int actorSize;
	static int attackRange;
	static int bodyHeight2;

	static
	{
		leftBound = LayoutConstants.screenHeight / 2 - 30;
		rightBound = LayoutConstants.screenHeight / 2 + 45;
		actorSize = 96;
		attackRange = 72;
		bodyHeight2 = 28;
	}
	/**
	 * This is indexed by GameWorld.difficulty, and each hit takes this many from lockTicks.
	 */
	public static final int[] attackPowerByDifficulty;
	public static int bonusTimer;
	public static boolean bonusLocked;
	public static int bonusCountdown;
	public static boolean paused;

	static
	{
		paused = false;
		attackPowerByDifficulty = (new int[] {
			50, 40, 30
		});
	}

	private void updatePhysics2()
	{
		// swing of the hanging actor: counterB is the angle, angularVelocity its speed
		if(angularVelocity != 0 || counterB != 0)
		{
			// j keeps the speed before this tick. Below, j * angularVelocity < 0 means the swing
			// just reversed, at a turning point.
			int j = angularVelocity;
			counterB += angularVelocity << 1;
			// This is the pull back toward zero, taken from the sine of the angle's high byte. At
			// the clamp of 20480 the index is 80.
			angularVelocity -= GameWorld.sin(counterB >> 8) << 1;
			// With direction 1 the player lets go by itself at a turning point, facing the side
			// the angle is on.
			if(frameCountA == 1 && attachedTo == GameWorld.player && direction == 1 && j * angularVelocity < 0)
			{
				facingLeft = counterB < 0;
				GameWorld.player.detachFromPartner();
			}
			// ownerId is reused here as the side of centre, -1 or 1. When it flips, the swing
			// crossed the middle and loses an eighth of its speed; for example, 800 becomes 700.
			int k = ownerId;
			ownerId = counterB <= 0 ? -1 : 1;
			if(k != ownerId)
				angularVelocity -= angularVelocity >> 3;
		}
		if(frameCountA == 1)
		{
			if(attachedTo == GameWorld.player)
				GameWorld.player.handleInput();
			if(frameCountA == 1)
			{
				projectAhead(attachedTo);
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
		// actor, and has flag 0x40 clear, and this actor carries no one (frameCountA 0).
		if(Actor.isHazardType(GameWorld.player.state) && GameWorld.player.attachedTo != this && (GameWorld.player.frameCountA & 0x40) == 0 && frameCountA == 0)
		{
			int l = findSafeSegment(GameWorld.player);
			if(l >= 0)
			{
				requestMove(0);
				GameWorld.resetInput();
				speedFactor = l;
				frameCountA = 1;
				attachedTo = GameWorld.player;
				GameWorld.player.attachedTo = this;
				GameWorld.player.aiMode = 101;
				// The first kick goes toward the facing side: 256 on the angle and 512 on the
				// speed. With direction 1 both are quadrupled below, giving 1024 and 2048.
				if(GameWorld.player.facingLeft)
				{
					counterB -= 256;
					angularVelocity -= 512;
				} else
				{
					counterB += 256;
					angularVelocity += 512;
				}
				if(direction == 1)
				{
					counterB *= 4;
					angularVelocity *= 4;
				}
				projectAhead(GameWorld.player);
				// Bit 0x40 marks the player as hung, and every release path clears it with the
				// 0xffffffbf mask.
				GameWorld.player.frameCountA |= 0x40;
				GameWorld.player.setState(96);
			}
		}
		// The angle is held within ±20480, and the speed drops to zero at either limit.
		if(counterB < -20480)
		{
			counterB = -20480;
			angularVelocity = 0;
		}
		if(counterB > 20480)
		{
			counterB = 20480;
			angularVelocity = 0;
		}
		// Only values 0..127 pass this mask test. A negative angle or speed, however small, keeps
		// its high bits set and is not snapped to rest here.
		if((counterB & -128) == 0 && (angularVelocity & -128) == 0)
		{
			angularVelocity = 0;
			counterB = 0;
		}
	}

	private void detachFromPartner()
	{
		if(attachedTo.direction == 1)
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
		if(attachedTo.direction == 2)
			GameWorld.player.drop();
		attachedTo.frameCountA = 0;
		attachedTo.attachedTo = null;
		frameCountA &= 0xffffffbf;
	}

	private void handleInput()
	{
		Actor actor = attachedTo;
		// With direction 1 the player has no control while hanging, so release comes only from the
		// swing itself.
		if(actor.direction == 1)
			return;
		if(GameWorld.isPressed(65568))
		{
			setState(101);
			GameWorld.resetInput();
			return;
		}
		// The first hold turns the player to face that side, and holding again on the same side
		// lets go.
		if(GameWorld.isHeld(4112))
		{
			if(!facingLeft)
				facingLeft = true;
			else
				detachFromPartner();
			return;
		}
		if(GameWorld.isHeld(8256))
		{
			if(facingLeft)
				facingLeft = false;
			else
				detachFromPartner();
			return;
		}
		if(GameWorld.isPressed(2))
		{
			facingLeft = true;
			detachFromPartner();
			return;
		}
		if(GameWorld.isPressed(8))
		{
			facingLeft = false;
			detachFromPartner();
			return;
		}
		// Pumping adds speed only from the left half while moving right or at rest. Angles in
		// (-1280, 0] are first pushed out to -1280, otherwise 512 is added. The gain is (counterB
		// + 20480) / 80; for example, -1280 gives 19200 / 80 = 240.
		if(GameWorld.isPressed(8256))
		{
			if(actor.counterB <= 0 && actor.angularVelocity >= 0)
			{
				if(actor.counterB <= 0 && actor.counterB > -1280)
					actor.counterB = -1280;
				else
					actor.counterB += 512;
				actor.angularVelocity += (actor.counterB + 20480) / 80;
			}
			setState(!facingLeft ? 99 : 100);
			return;
		}
		// This mirrors the pump above for the right half: an angle of 1280 takes (20480 - 1280) /
		// 80 = 240 off the speed.
		if(GameWorld.isPressed(4112))
		{
			if(actor.counterB >= 0 && actor.angularVelocity <= 0)
			{
				if(actor.counterB >= 0 && actor.counterB < 1280)
					actor.counterB = 1280;
				else
					actor.counterB -= 512;
				actor.angularVelocity -= (20480 - actor.counterB) / 80;
			}
			setState(facingLeft ? 99 : 100);
			return;
		}
		if(GameWorld.isPressed(16388))
		{
			// climb up only while the swing is at rest
			if(actor.angularVelocity == 0 && actor.counterB == 0)
			{
				if(state == 96 || state == 98 || state == 97 && animFrame == 0)
				{
					// Climbing up stops at segment 1, so speedFactor never drops below 1 here.
					if(actor.speedFactor - 2 >= 0)
					{
						actor.speedFactor--;
						setState(97);
					} else
					{
						setState(96);
					}
				} else
				if(state != 97 && atGridCenter())
					setState(96);
			} else
			{
				int previousSpeed = speedFactor;
				// A climb press during a swing stops the swing instead of moving the player.
				actor.counterB = 0;
				actor.angularVelocity = 0;
			}
		} else
		{
			if(GameWorld.isPressed(33024))
			{
				// climb down only while the swing is at rest
				if(actor.angularVelocity == 0 && actor.counterB == 0)
				{
					// Climbing down is allowed while speedFactor <= hitSize - 4. Past that the
					// player drops straight down, with the same unlinking detachFromPartner does.
					if(actor.speedFactor + 2 <= actor.hitSize - 2)
					{
						actor.speedFactor++;
						setState(60);
					} else
					{
						setState(51);
						velX = 0;
						velY = 2560;
						if(attachedTo.direction == 2)
						{
							GameWorld.player.drop();
						}
						attachedTo.frameCountA = 0;
						attachedTo.attachedTo = null;
						frameCountA &= 0xffffffbf;
					}
				} else
				{
					int previousSpeed = actor.speedFactor;
					actor.counterB = 0;
					actor.angularVelocity = 0;
				}
			} else
			if(state != 96 && (atGridCenter() || animFrame == 0))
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
					bonusTimer = GameWorld.elapsed + 15;
				}
				posY = GameWorld.cameraY + groundY;
				if(GameWorld.player.state == 6 || atGridCenter())
					GameWorld.despawn(this);
			}
		} else
		if(bounds != null)
		{
			// ammo is reused as a flag, set to 1 once the player has touched this actor. The actor
			// despawns when the player leaves it after that.
			if(Actor.overlaps(GameWorld.player.bounds, bounds))
				ammo = 1;
			if(ammo == 1 && !Actor.overlaps(GameWorld.player.bounds, bounds))
				GameWorld.despawn(this);
		}
	}

	private void updateSpecialState()
	{
		if(isNearPlayer())
			flags |= 0x10;
		int i = 0;
		getBox();
		Actor.focus = this;
		if(attachedSprite != null && attachedSprite.atGridCenter())
			drop();
		if(velY > 5120)
			velY = 5120;
		// On the first tick with canAct, the player's Y is stored in counterB, and state 37 later
		// puts this actor back at that Y.
		if(counterB == 0 && Actor.canAct)
			counterB = GameWorld.player.posY;
		for(int j = 0; j < GameWorld.actorCount; j++)
			if(GameWorld.actors[j].type == 4 && Actor.overlaps(GameWorld.actors[j].bounds, bounds))
			{
				if(GameWorld.actors[j].state == 71 && state != 37)
				{
					// counter keeps the Y before the drop so that state 25 can restore it.
					counter = posY;
					setState(37);
					velY = 2560;
					offsetY = 1536;
					offsetX = 0;
					velX = 0;
				} else
				if(GameWorld.actors[j].state != 71)
				{
					// i is set when an overlapping type-4 actor not in state 71 passes this edge
					// test for the facing side. State 25 uses it to turn back.
					if(facingLeft && bounds[2] < GameWorld.actors[j].bounds[2] || !facingLeft && bounds[0] > GameWorld.actors[j].bounds[0])
						i = 1;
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
			if(!isBehind(GameWorld.player))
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
			if(GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > GameWorld.player.bounds[1] && bounds[3] > GameWorld.cameraY + LayoutConstants.screenHeight * 3 / 4)
			{
				setState(38);
				velY = 0;
				offsetY = 0;
				posY = counterB;
				attributes = 1;
			}
			break;

		case 38:
			if(atGridCenter())
			{
				// A value of 9 makes the next tick in state 24 reach 10 and attack at once.
				cooldown = 9;
				setState(24);
			}
			break;

		case 26:
			if(atGridCenter())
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
			if(atGridCenter())
			{
				setState(24);
				cooldown -= cooldown % 10;
				createSprite(16, 15, 21, 201);
				Actor.bullet.facingLeft = facingLeft;
				Actor.bullet.fixedX = hitBounds[0] << 8;
				Actor.bullet.fixedY = hitBounds[1] << 8;
				Actor.bullet.posX = hitBounds[0];
				Actor.bullet.posY = hitBounds[1];
				Actor.bullet.offsetY = 0;
				Actor.bullet.offsetX = 0;
				Actor.bullet.velY = 0;
				Actor.bullet.velX = Actor.bullet.facingLeft ? -3072 : 3072;
				Actor.bullet.getBox();
				GameWorld.launch(Actor.bullet);
			}
			break;

		case 33:
			velX = facingLeft ? -2304 : 2304;
			if(facingLeft && GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) == 20 || !facingLeft && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) == 20)
			{
				setState(36);
				velX = 0;
			}
			if(GameWorld.frameTick % 6 == 0)
			{
				createSprite(16, 15, 20, 201);
				Actor.bullet.facingLeft = false;
				Actor.bullet.fixedX = hitBounds[0] << 8;
				Actor.bullet.fixedY = hitBounds[1] << 8;
				Actor.bullet.posX = hitBounds[0];
				Actor.bullet.posY = hitBounds[1];
				Actor actor = Actor.bullet;
				Actor actor1 = Actor.bullet;
				Actor.bullet.offsetY = 0;
				actor1.offsetX = 0;
				actor.velX = 0;
				Actor.bullet.velY = 3584;
				Actor.bullet.getBox();
				GameWorld.launch(Actor.bullet);
			}
			break;

		case 34:
			if(attachedSprite == null)
				addSprite(8, 7, 11, aiMode - 1);
			attachedSprite.facingLeft = facingLeft;
			attachedSprite.posX = posX;
			attachedSprite.posY = posY;
			if(atGridCenter())
				setState(35);
			break;

		case 35:
			if(atGridCenter())
			{
				GameWorld.playSound(16);
				createSprite(16, 15, 22, 201);
				Actor.bullet.facingLeft = false;
				Actor.bullet.fixedX = hitBounds[0] << 8;
				Actor.bullet.fixedY = hitBounds[1] << 8;
				Actor.bullet.posX = hitBounds[0];
				Actor.bullet.posY = hitBounds[1];
				Actor actor2 = Actor.bullet;
				Actor actor3 = Actor.bullet;
				Actor.bullet.offsetY = 0;
				actor3.offsetX = 0;
				actor2.velX = 0;
				Actor.bullet.velY = 3584;
				Actor.bullet.getBox();
				GameWorld.launch(Actor.bullet);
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
			if(atGridCenter())
			{
				// angularVelocity counts the turns here
				if(angularVelocity < 2 && direction == 1)
				{
					angularVelocity++;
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
				angularVelocity = 0;
			}
			break;

		case 25:
			velX = facingLeft ? -2304 : 2304;
			if(attributes == 1 && !isNearPlayer())
			{
				paused = true;
				posY = counter;
				if(posX <= GameWorld.cameraX + LayoutConstants.screenWidth / 2)
					facingLeft = false;
				else
					facingLeft = true;
				attributes = 0;
				altTargetIndex = lockTicks;
				if(direction == 1)
					angularVelocity = 0;
				break;
			}
			if(attributes == 0 && i != 0 && isNearPlayer() && direction == 0)
			{
				if(paused)
					paused = !paused;
				facingLeft = !facingLeft;
				velX = 0;
				setState(36);
				break;
			}
			if(attributes == 0 && direction == 1 && mode2 == 0 && posX >= GameWorld.cameraX + LayoutConstants.screenWidth / 2 - 8 && posX <= GameWorld.cameraX + LayoutConstants.screenWidth / 2 + 8)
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
			if(animFrame == 1)
			{
				spawnEffect(1);
				Actor.pendingCount = 2;
				if(ammo != -1)
				{
					Actor actor1 = GameWorld.findActor(ammo);
					if(actor1 != null)
					{
						actor1.setState(0);
						actor1.aiMode = 200;
						actor1.facingLeft = false;
						if(GameWorld.player.posX - GameWorld.cameraX > LayoutConstants.screenWidth / 2)
							actor1.posX = GameWorld.player.posX - 50;
						else
							actor1.posX = GameWorld.player.posX + 50;
						actor1.posY = posY - 40;
						actor1.offsetY = 0;
						actor1.velY = 0;
						actor1.offsetX = 0;
						actor1.velX = 0;
					}
				}
				createSprite(14, 13, 28, 201);
				Actor.bullet.facingLeft = true;
				Actor.bullet.fixedX = GameWorld.player.posX << 8;
				Actor.bullet.fixedY = GameWorld.player.posY - 80 << 8;
				Actor.bullet.posX = GameWorld.player.posX;
				Actor.bullet.posY = GameWorld.player.posY - 80;
				Actor.bullet.offsetY = 0;
				Actor.bullet.velY = 0;
				Actor.bullet.offsetX = 0;
				Actor.bullet.velX = 0;
				GameWorld.launch(Actor.bullet);
			}
			if(atGridCenter())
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
		boolean flag = false;
		int k = 0;
		// flag means the player touches a type-10 partner in state 15. k means this actor's X lies
		// within that partner's horizontal span.
		if(GameWorld.player.partner != null && GameWorld.player.partner.type == 10 && GameWorld.player.partner.state == 15)
		{
			flag = Actor.overlaps(GameWorld.player.partner.bounds, GameWorld.player.bounds);
			if(posX >= GameWorld.player.partner.bounds[0] && posX <= GameWorld.player.partner.bounds[2])
				k = 1;
		}
		// set when this state may hit the player below
		int j = 0;
		getBox();
		Actor.focus = this;
		// ownerId is reused in this method to hold the chosen action.
		ownerId = chooseAction();
		switch(state)
		{
		default:
			break;

		case 1:
			if(!isBehind(GameWorld.player))
				facingLeft = !facingLeft;
			if(ownerId != 0)
				setState(4);
			j = 1;
			break;

		case 2:
		case 16:
			if(!isBehind(GameWorld.player))
			{
				if(state == 16)
				{
					setState(2);
					velX = 0;
				}
				facingLeft = !facingLeft;
			}
			if(ownerId == 6 || ownerId > 3 && state == 2)
			{
				velX = 0;
				if(GameWorld.random(0, 2) == 0)
					setState(5);
				else
					setState(16);
			} else
			if(flag)
			{
				if(k != 0)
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
					offsetY = 0;
					offsetX = 0;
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
			if(k != 0)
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
			j = 1;
			break;

		case 5:
			// While the animation runs, state 5 falls through to the hit test of states 7 and 8.
			if(atGridCenter())
			{
				setState(6);
				j = 1;
				break;
			}
			// fall through

		case 6:
			if(atGridCenter())
			{
				// Draws below 2 pick state 7, below 4 pick state 8, and the rest pick state 16.
				int i1 = GameWorld.random(0, 10);
				if(i1 < 2)
				{
					setState(7);
					getBox();
				} else
				if(i1 < 4)
				{
					setState(8);
					getBox();
				} else
				{
					setState(16);
					j = 1;
					break;
				}
			}
			// fall through

		case 7:
		case 8:
			if(Actor.overlaps(hitBounds, GameWorld.player.bounds))
			{
				if(idleTicks == 0)
					setAnimation(3);
				// In state 5 or 6, a player standing behind this actor who presses 49412 gets
				// moveTo 34 instead of being hit.
				if((state == 5 || state == 6) && GameWorld.player.isBehind(this) && GameWorld.isPressed(49412))
					GameWorld.player.moveTo(34, 0, 0, this);
				else
				if(Actor.isHazardType(GameWorld.player.state))
					GameWorld.player.moveTo(20, 0, 0, this);
				else
					GameWorld.player.moveTo(4, 0, 0, this);
			}
			if(atGridCenter())
			{
				if(flag)
				{
					setState(16);
				} else
				{
					setState(16);
				}
			}
			j = 1;
			break;

		case 13:
			if(atGridCenter())
			{
				if(GameWorld.player.partner != null && GameWorld.player.partner.partner != null)
					GameWorld.player.partner.partner.setState(1);
				if(altTargetIndex == 1 || altTargetIndex == 0)
				{
					// focus was set to this actor above, so this writes its own altTargetIndex.
					// The value goes from 0 to 1 in state 15 and to 2 here, each step at most
					// once.
					Actor.focus.altTargetIndex = 2;
					if(GameWorld.checkEvent(2, 0, 44, -1))
						GameWorld.playEvent(21);
				}
				cooldown = 30;
				setState(15);
			}
			break;

		case 12:
			if(atGridCenter())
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
				offsetY = 0;
				velY = 0;
				offsetX = 0;
				velX = 0;
				setState(counter);
			}
			break;

		case 4:
			if(atGridCenter())
			{
				if(flag)
				{
					if(k != 0)
					{
						setState(2);
					} else
					{
						offsetY = 0;
						offsetX = 0;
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
			j = 1;
			break;

		case 14:
			if(Actor.overlaps(hitBounds, GameWorld.player.bounds))
			{
				if(idleTicks == 0)
					setAnimation(3);
				if(Actor.isHazardType(GameWorld.player.state))
					GameWorld.player.moveTo(20, 0, 0, this);
				else
					GameWorld.player.moveTo(4, 0, 0, this);
			}
			if(atGridCenter())
			{
				setState(15);
			}
			break;

		case 15:
			if(altTargetIndex == 0)
			{
				altTargetIndex = 1;
				if(GameWorld.checkEvent(2, 0, 42, 43))
					GameWorld.playEvent(21);
			}
			if(flag)
			{
				if(cooldown == 0)
				{
					offsetY = 0;
					offsetX = 0;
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
				offsetY = 0;
				offsetX = 0;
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
			if(atGridCenter())
			{
				flags |= 0x40;
				if(GameWorld.checkEvent(3, 0, 45, 46))
					GameWorld.playEvent(21);
				Actor.focus = null;
			}
			break;

		case 9:
			if(atGridCenter())
			{
				setState(2);
				j = 0;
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
					j = 0;
					break;
				}
			}
			if(atGridCenter())
			{
				setState(2);
				j = 0;
			}
			break;

		case 11:
			if(atGridCenter())
			{
				if(Actor.isPassableType(GameWorld.player.state))
					posY = GameWorld.player.posY;
				setState(2);
				j = 0;
			}
			break;
		}
		if(j != 0 && Actor.overlaps(bounds, GameWorld.player.hitBounds))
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
					GameWorld.player.setAnimation(3);
					setState(10);
					GameWorld.playSound(14);
				}
			}
		}
		// Any state except 0, 14 and 15 that is within 96 units of the player vertically pushes
		// the player with moveTo 32 and sets flashTimer. Out of range, the flash is cleared every
		// tick.
		if(state != 0 && state != 15 && state != 14 && Math.abs(posY - GameWorld.player.posY) < 96)
		{
			GameWorld.player.moveTo(32, 0, 0, this);
			GameWorld.flashTimer = 60;
			if(!GameWorld.player.isBehind(this))
			{
				GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
				offsetY = 0;
				offsetX = 0;
				velY = 0;
				velX = 0;
				GameWorld.player.handleHopInput();
			}
		} else
		{
			GameWorld.flashTimer = 0;
		}
	}

}
