package com.solsatra.android.GAND.GloftASCR.ML;

public class Actor implements Screen {

	static int cameraX, cameraY;

	public static Renderer graphics;

	protected static boolean canJump, attacking, canShoot, canCrouch,
			climbing, canGrab, canRun;

	public static int mode;

	public static Enemy heldEnemy, bullet, focus;

	// Tile codes sampled around the actor
	public static int tileCenter, tileFeet, tileBelow, tileBelowAhead,
			tileLeft, tileRight;

	public static boolean actionHeld, grabLocked;

	static int hitOffsetY = 68;
	static int hudTopY = Screen.screenHeight / 2 - 30;
	static int hudBottomY = Screen.screenHeight / 2 + 45;
	static int hudBoxWidth = 50;
	static int hudBoxHeight = 72;
	static int hudIconSize = 40;
	static int hudLineHeight = 28;
	static int hudMarginX = 11;
	static int hudMarginY = 12;
	static int hudScrollX = 0;
	static int hudScrollY = 0;
	static int hudSelection = -1;

	static boolean done = false;
	static boolean castShadow = false;

	public Enemy attachedSprite;
	public Enemy partner;
	public int offsetX, offsetY, animFrame, actionFlag;
	public int lastAction = -1;
	public int queuedState = -1;
	public int state = -1;
	public int x, y, fixedX, fixedY, type;
	public boolean facingLeft;
	public int flags;
	public AnimTable animData;
	public int depth, shotsLeft, velX, cooldown, velY;
	public int[] bounds;

	/**
	 * Per-frame handler for ground states. The static done flag is shared by every actor, so once
	 * any handler sets it, all update calls return at once until it is cleared. States not listed
	 * fall to default and return without setting done, leaving them to another handler.
	 */
	protected void updateGround(Enemy enemy) {

		if (castShadow || done)
			return;

		switch (state) {

		case 8:
			offsetY = 0;
			velY = 0;
			velX = 0;
			if (!GameWorld.isKeyHeld(16388)) {
				handleJumpInput();
				flags &= ~0x40;
			}
			if (isAnimFinished()) {
				flags |= 0x40;
				drop();
			}
			done = true;
			return;

		case 10:
			if (animFrame == 1 && actionFlag == 0)
				GameWorld.playSound(13);
			offsetY = 0;
			velY = 0;
			velX = 0;
			// This overwrites the zero above and pushes away from the facing direction: facing
			// left gives +768, which is 3 << 8 in the fixedX scale.
			velX = facingLeft ? 768 : -768;
			if (isAnimFinished()) {
				flags |= 0x40;
				if (!handleJumpInput())
					handleHopInput();
			}
			done = true;
			return;

		case 11:
		case 12:

			// Halving each frame slows the actor down: 2048, 1024, 512 and so on. Integer division
			// rounds toward zero, so -3 becomes -1.
			velX /= 2;
			velY = 0;
			offsetY = 0;

			if (attachedSprite != null) {

				attachedSprite.facingLeft = facingLeft;
				attachedSprite.x = x;
				attachedSprite.y = y;
			}

			if (!actionHeld && heldEnemy == null)
				applyImpulse(0);
			// This checks the tile on the side opposite the facing direction. A code of 19 or more
			// there stops the slide.
			if ((facingLeft ? tileRight : tileLeft) >= 19)
				velX = 0;
			if (isAnimFinished()) {
				attachedSprite = null;
				handleJumpInput();
			}

			done = true;
			return;

		case 18:
		case 43:
		case 51:

			canGrab = true;
			canJump = true;
			canCrouch = true;
			canRun = true;

			if (mode == 2)
				canShoot = true;

			// && binds tighter than ||, so the first three tests form one alternative. tileBelow
			// >= 12 alone, or code 3 below either foot, is also enough.
			if (lastAction != 144 && tileBelow >= 12 && tileFeet >= 12
					&& tileFeet != 23 || tileBelow >= 12
					|| tileBelowAhead >= 12 || tileBelow == 3
					|| tileBelowAhead == 3)
				enemy.initPosition(tileBelow == 3 || tileBelowAhead == 3);
			else if (tileCenter == 7 && tileBelow == 7) {

				alignTo(53, 40);
				velX = 0;
				velY = 0;

			} else {

				offsetY = 1536;

				if (canLeap()) {
					alignTo(37, 32);
					velX = 1;
					moveStep(true);
					velX = 0;
					velY = 1536;
					offsetY = 0;
				} else if (canStep()) {

					if (canGrab && lastAction != 144 && shotsLeft != 0
							&& !grabLocked
							&& (!facingLeft ? tileRight == 20
									: tileLeft == 20)) {
						shotsLeft = 0;
						offsetY = 0;
						offsetX = 0;
						velY = 0;
						velX = 0;
						// Snap to the 24-pixel grid
						if (facingLeft)
							x = bounds[0] / 24 * 24 + 1;
						else
							x = bounds[2] / 24 * 24 + 24 - 1;
						createSprite(8, 7, 17, 201);
						bullet.facingLeft = facingLeft;
						// fixedX and fixedY carry 8 fractional bits: x = 10 gives 2560.
						bullet.fixedX = x << 8;
						bullet.fixedY = y << 8;
						bullet.x = x;
						bullet.y = y;
						bullet.offsetY = bullet.offsetX = bullet.velY = bullet.velX = 0;
						// The box is rebuilt only after x, y and the velocities are set, so it
						// matches the new position.
						bullet.getBox();
						GameWorld.addActor(bullet);

						setState(145);

						done = true;
						return;
					}

					if (velX != 0)
						velX = velX > 0 ? 512 : -512;
				}

				if (state != 43 && isAnimFinished())
					setState(43);
			}

			done = true;
			return;

		case 33:

			attacking = true;

			if (GameWorld.isBoostActive()) {
				if (attachedSprite == null)
					addSprite(8, 7, 5, depth - 1);
				attachedSprite.facingLeft = facingLeft;
				attachedSprite.x = x;
				attachedSprite.y = y;
			}

			// Only these codes under the feet keep state 33. Any other code ends it in state 51.
			if (tileBelow != 13 && tileBelow != 12 && tileBelow != 24
					&& tileBelow != 25 && tileBelow != 26 && tileBelow != 27
					&& tileBelow != 14 && tileBelow != 15 && tileBelow != 16
					&& tileBelow != 17) {
				if (GameWorld.isBoostActive())
					drop();
				setState(51);
			}

			done = true;
			return;

		case 35:

			if (partner == null)
				applyImpulse(0);

			done = true;
			return;

		case 36:

			if (GameWorld.isKeyPressed(33024))
				applyImpulse(velY);

			done = true;
			return;

		case 37:

			// This pushes the box out to the next 24-pixel boundary. With bounds[2] = 50, x grows
			// by 22. With bounds[0] = 50, x shrinks by 2.
			if (facingLeft) {
				if (bounds[2] % 24 != 0)
					x += 24 - bounds[2] % 24;
			} else if (bounds[0] % 24 != 0)
				x -= bounds[0] % 24;

			if (!canLeap()) {
				setState(36);
				velY = 0;
			}
			if (isAnimFinished())
				flags |= 0x40;

			done = true;
			return;

		// While the animation runs, these states only set done. Once it ends, 52 turns around and
		// 56 leaps off; the rest break to the input-driven choice below.
		case 52:
		case 53:
		case 55:
		case 56:
		case 81:
		case 82:

			if (!isAnimFinished()) {
				done = true;
				return;
			}

			if (state == 52) {
				facingLeft = !facingLeft;
				GameWorld.clearKeys();
				break;
			}

			if (state == 56) {
				int nextFlags;
				if (facingLeft)
					nextFlags = 2048;
				else
					nextFlags = 4096;
				facingLeft = !facingLeft;
				x = facingLeft ? bounds[0] : bounds[2];
				velX = facingLeft ? -2048 : 2048;
				velY = -512;
				if (!GameWorld.isKeyHeld(10) && !GameWorld.isKeyHeld(10)
						&& !GameWorld.isKeyPressed(10)
						&& !GameWorld.isKeyPressed(10))
					alignTo(51, nextFlags);
				else
					alignTo(25, nextFlags);
				done = true;
				return;
			}

			break;

		// These break at once, so the next state is chosen from input every frame.
		case 54:
		case 80:
			break;

		case 59:
		case 60:
		case 61:
		case 62:
			done = true;
			return;

		case 64:

			if (isAnimFinished())
				setState(68);

			done = true;
			return;

		case 69:

			if (lastAction != 72 || GameWorld.isKeyHeld(16388)
					|| facingLeft && GameWorld.isKeyHeld(4114)
					|| !facingLeft && GameWorld.isKeyHeld(8264))
				setState(71);

			climbing = true;
			done = true;
			return;

		case 70:

			// The hold ends when the countdown reaches zero or the tile half a tile ahead has a
			// code below 12.
			if (--cooldown == 0
					|| GameWorld.getTile((x + (facingLeft ? -12 : 12)) / 24,
							(y + 12) / 24) < 12) {
				drop();
				y += bounds[3] - bounds[1];
				applyImpulse(0);
			}
			if (GameWorld.isKeyHeld(16388)
					|| facingLeft && GameWorld.isKeyHeld(4114)
					|| !facingLeft && GameWorld.isKeyHeld(8264)) {
				drop();
				setState(71);
			}

			done = true;
			return;

		case 71:

			if (isAnimFinished()) {
				x += facingLeft ? -12 : 12;
				alignTo(tileCenter > 12 ? 89 : 0, 9);
			}

			done = true;
			return;

		case 72:

			if (isAnimFinished())
				setState(69);

			done = true;
			return;

		// Falls through to 83 on purpose, sharing its done and return.
		case 76:

			if (isAnimFinished())
				alignTo(51, 32);

		case 83:
			done = true;
			return;

		case 77:
		case 78:
		case 79:
		case 163:
		case 164:
		case 166:
		case 167:

			canShoot = false;
			updateAttack();

			if (isAnimFinished()) {
				if (queuedState != -1) {
					setState(queuedState);
					queuedState = -1;
				} else
					handleJumpInput();
			}

			done = true;
			return;

		case 92:
		case 94:
		case 95:

			if (partner == null)
				applyImpulse(0);

			done = true;
			return;

		case 93:

			offsetY = 0;
			offsetX = 0;
			velY = 0;
			velX = 0;

			if (partner == null)
				applyImpulse(0);

			if (isAnimFinished()) {

				facingLeft = !facingLeft;
				velX = facingLeft ? -3328 : 3328;
				// No upward velocity is given when tileCenter is 20.
				velY = tileCenter == 20 ? 0 : -4352;
				alignTo(44, 36);

				partner.setState(21);
				attachTo(null);
			}

			done = true;
			return;

		case 101:

			if (isAnimFinished())
				setState(96);

		// 101 falls through into this group after its own check.
		case 96:
		case 97:
		case 98:
		case 99:
		case 100:
			done = true;
			return;

		case 102:

			if (isAnimFinished()) {
				x += facingLeft ? -36 : 36;
				setState(51);
			}

			done = true;
			return;

		case 103:

			velY = 0;
			if (GameWorld.isKeyPressed(65568))
				setState(104);

			done = true;
			return;

		case 104:

			velY = 0;
			if (isAnimFinished())
				setState(103);

			done = true;
			return;

		case 110:

			spawnEffect(8, x, bounds[1] - 40);
			velY = 0;
			velX = 0;
			if (isAnimFinished())
				flags |= 0x40;

			done = true;
			return;

		case 111:

			velY = 0;
			if (isAnimFinished()) {
				GameWorld.clearKeys();
				applyImpulse(0);
			}

			done = true;
			return;

		case 131:
		case 132:

			// The null check limits this to one spawn, from frame 6 on.
			if (attachedSprite == null && animFrame >= 6)
				spawnAt(17, 45);
			velY = 0;
			velX = 0;
			if (isAnimFinished())
				flags |= 0x40;

			done = true;
			return;

		default:
			return;
		}

		// Pick the next ground state from the input
		if (GameWorld.isKeyHeld(12378)) {
			velY = 0;
			if (!facingLeft && GameWorld.isKeyHeld(4114) || facingLeft
					&& GameWorld.isKeyHeld(8264))
				setState(56);
			else
				setState(52);
		} else if (tileCenter == 7 && GameWorld.isKeyHeld(16388)) {
			setState(80);
			velY = -1536;
		} else if (GameWorld.isKeyHeld(33024)) {
			if (actionHeld) {
				alignTo(0, 8193);
				facingLeft = !facingLeft;
				velY = 0;
				GameWorld.clearKeys();
			} else if (tileBelow != 7 && tileBelowAhead != 7)
				applyImpulse(2560);
			else {
				setState(55);
				velY = 2048;
			}
		} else if (GameWorld.isKeyPressed(65568)) {
			setState(81);
			velY = 0;
		} else {
			setState(54);
			velY = 0;
		}

		done = true;
	}

	protected void updateAir(Enemy enemy) {

		if (castShadow || done)
			return;

		switch (state) {

		case 19:

			velY = 0;
			velX = 0;

			if (isAnimFinished()) {
				setState(20);
				velX = facingLeft ? -2304 : 2304;
				velY = -5120;
			}

			done = true;
			return;

		case 39:
		case 85:
		case 86:

			if (partner == null)
				handleJumpInput();

			break;

		case 87:
			break;

		case 116:
			offsetY = 1536;

		// 116 falls through here after setting offsetY. It calls updateHeld every frame, while the
		// others call it only once the animation ends.
		case 114:
		case 115:
		case 152:

			if (state == 152 && partner == null) {
				if (tileBelow == 20) {
					offsetY = 0;
					velY = 0;
				}
				done = true;
				return;
			}

			if (state == 116)
				updateHeld();
			else if (isAnimFinished()) {
				flags |= 0x40;
				updateHeld();
			}

			done = true;
			return;

		case 117:
		case 118:

			focus = null;
			releaseHeld();

			done = true;
			return;

		case 119:

			velX = 0;
			velY = 0;

			if (isAnimFinished())
				setState(121);

			done = true;
			return;

		case 121:

			velX = facingLeft ? 2304 : -2304;

			if (isAnimFinished())
				handleJumpInput();

			done = true;
			return;

		case 122:

			if (animFrame == 1 && actionFlag == 0) {
				if (partner.attachedSprite != null)
					partner.drop();

				// This aims at the partner's position projected 9 velocity steps ahead, spread
				// over 8. With the partner 2560 ahead moving at 256, it gives (2560 + 2304) / 8 =
				// 608.
				velX = (partner.fixedX + partner.velX * 9 - fixedX) / 8;
				velY = (partner.fixedY + partner.velY * 9 - fixedY) / 8;
			}

			if (isAnimFinished()) {
				focus = null;

				attachTo(null);

				setState(123);

				velX = facingLeft ? -4608 : 4608;
				velY = -5120;
			}

			done = true;
			return;

		case 135:

			offsetY = 0;
			offsetX = 0;
			velY = 0;
			velX = 0;

			if (isAnimFinished()) {
				facingLeft = !facingLeft;
				setState(133);
			}

			done = true;
			return;

		case 136:

			if (isAnimFinished())
				flags |= 0x40;

			done = true;
			return;

		case 137:
			done = true;
			return;

		default:
			return;
		}

		attacking = true;
		done = true;
	}

	/**
	 * fpX12 and fpY12 are passed through as the draw offset. The camera follows only in level
	 * types 8, 21 and 28, for actor types 0 and 25, at a nonzero position with a nonzero offset.
	 */
	void render(int fpX12, int fpY12) {

		if (type == 14)
			drawEntity(state);

		if ((GameWorld.levelType == 8 || GameWorld.levelType == 21 || GameWorld.levelType == 28)
				&& (type == 0 || type == 25) && x != 0 && y != 0
				&& (fpX12 != 0 || fpY12 != 0)) {

			if (state >= 45 && state <= 50)
				GameWorld.setCameraTarget(x - fpX12, y - fpY12 + hitOffsetY);
			else
				GameWorld.setCameraTarget(Screen.screenWidth / 2,
						Screen.screenHeight / 2);

			cameraX = fpX12;
			cameraY = fpY12;
		}

		if (animData != null) {
			// A non-negative actionFlag draws a single animation frame. Otherwise a valid state
			// draws the whole animation, and failing that a bare frame.
			if (actionFlag >= 0)
				animData.drawAnimFrame(graphics, state, animFrame, x, y, flags, fpX12, fpY12);
			else if (state >= 0)
				animData.drawAnim(graphics, state, x, y, flags);
			else if (animFrame >= 0)
				animData.drawFrame(graphics, animFrame, x, y, flags, fpX12, fpY12);
		}
	}

	protected void updateItem(Enemy enemy) {

		if (castShadow || done)
			return;

		switch (state) {

		case 2:

			if (isAnimFinished()) {

				createSprite(16, 15, 16, 200);

				bullet.facingLeft = facingLeft;

				bullet.x = facingLeft ? bounds[0] : bounds[2];
				bullet.y = bounds[1];

				bullet.velX = facingLeft ? -3840 : 3840;
				bullet.velY = -1024;

				bullet.offsetX = facingLeft ? 85 : -85;
				bullet.offsetY = 512;

				bullet.getBox();

				bullet.flags |= 0x10;

				GameWorld.addActor(bullet);

				// After throwing, this returns to the action that was running before.
				setState(lastAction);
			}

			done = true;
			return;

		case 47:
		case 48:

			velX = 0;

			if (isAnimFinished())
				setState(46);

			done = true;
			return;

		case 65:
			break;

		case 66:

			velY = 0;
			velX = 0;

			if (isAnimFinished()) {
				if (GameWorld.isKeyHeld(127999))
					setState(74);
				else
					setState(68);
			}

			done = true;
			return;

		case 68:

			if (GameWorld.isKeyPressed(127999) || GameWorld.isKeyHeld(127999))
				setState(66);

			done = true;
			return;

		case 74:

			// The jump depends on how far the animation got before release: frames up to 3 give
			// the highest jump, up to 8 a shorter one, later frames the longest forward jump.
			if (GameWorld.isKeyReleased(127999)) {
				if (animFrame <= 3) {
					x += facingLeft ? -20 : 20;
					y -= 20;
					velX = facingLeft ? -2304 : 2304;
					velY = -3840;
				} else if (animFrame <= 8) {
					x += facingLeft ? -20 : 20;
					y -= 10;
					velX = facingLeft ? -1792 : 1792;
					velY = -2560;
				} else {
					x += facingLeft ? -30 : 30;
					y += 0;
					velX = facingLeft ? -3328 : 3328;
					velY = -3840;
				}
				setState(21);
				GameWorld.clearKeys();
			}

			done = true;
			return;

		case 143:

			velY = 0;
			velX = 0;

			if (isAnimFinished()) {
				if (partner != null)
					partner.depth = depth - 1;
				setState(144);
			}

			done = true;
			return;

		case 144:

			velY = 0;
			velX = 0;

			if (isAnimFinished()) {
				y = bounds[3];
				setState(51);
			}

			break;

		case 148:

			if (actionHeld) {
				handleJumpInput();
				done = true;
				return;
			}

			// The post-decrement runs before the tile test. With cooldown set to 18, the hang
			// lasts 18 checks, then the actor drops.
			if (cooldown-- > 0 && tileBelow == 3) {

				if (GameWorld.isKeyHeld(4112)) {
					facingLeft = true;
					setState(149);
				} else if (GameWorld.isKeyHeld(8256)) {
					facingLeft = false;
					setState(149);
				} else if (GameWorld.isKeyPressed(16388)
						|| facingLeft && GameWorld.isKeyPressed(2)
						|| !facingLeft && GameWorld.isKeyPressed(8))
					setState(19);

				done = true;
				return;
			}

			applyImpulse(0);
			y += 25;

			done = true;
			return;

		case 149:

			velX = facingLeft ? -2560 : 2560;

			// Codes of 12 and up block sideways movement into that tile.
			if (tileLeft >= 12 && velX < 0)
				velX = 0;

			if (tileRight >= 12 && velX > 0)
				velX = 0;

			if (actionHeld) {
				handleJumpInput();
				done = true;
				return;
			}

			// Hanging only continues while the tile below is code 3.
			if (tileBelow != 3) {
				applyImpulse(0);
				done = true;
				return;
			}

			if (!GameWorld.isKeyPressed(16388)
					&& (!facingLeft || !GameWorld.isKeyPressed(2))
					&& (facingLeft || !GameWorld.isKeyPressed(8))) {

				if (GameWorld.isKeyHeld(4112)) {
					facingLeft = true;
					setState(149);
				} else if (GameWorld.isKeyHeld(8256)) {
					facingLeft = false;
					setState(149);
				}

				if (isAnimFinished()) {

					offsetY = 0;
					offsetX = 0;
					velY = 0;
					velX = 0;

					// This restarts the hang countdown read in state 148.
					cooldown = 18;

					setState(148);
				}

				done = true;
				return;
			}

			setState(19);

			done = true;
			return;

		case 153:

			offsetY = 0;
			offsetX = 0;
			velY = 0;
			velX = 0;

		case 154:
		case 155:

			if (isAnimFinished())
				handleJumpInput();

			done = true;
			return;

		default:
			return;
		}

		velY = 0;
		velX = 0;

		if (isAnimFinished()) {
			if (GameWorld.isKeyHeld(127999))
				setState(74);
			else
				setState(68);
		}

		done = true;
	}

	protected void tryStart(int x8, int y8) {

		if (state == 0 || state == 3 || state == 1 || state == 4
				|| state == 2 || state == 5) {

			// Only the six starting states can react. state % 3 maps 0 and 3 to 18, 1 and 4 to 19,
			// and 2 and 5 to 20. The two probe boxes cover the areas ahead of and behind the
			// actor.
			Enemy tmp = new Enemy();

			tmp.x = x8;
			tmp.y = y8;

			tmp.getBox();

			if (hitsBox(tmp, 0, -32, 140, 32) || hitsBox(tmp, -80, -32, 80, 32))

				setState((state % 3) + 18);
		}
	}

	protected void updateReward(Enemy enemy) {

		if (castShadow || done)
			return;

		switch (state) {

		case 46:
		case 49:

			if (mode == 1)

				setState(49);

			else {

				requestMove(0);

				setState(46);

			}

			if (partner != null && partner.type == 22 && partner.state == 28) {

				if (GameWorld.isKeyPressed(1)) {
					GameWorld.setGameMode(16);

					GameWorld.promptActor.setState(2);
				}

				if (state == 49)
					updateLadder();

				// State 47 can only be entered from 46, never from 49 or 50.
				if (state != 49 && state != 50 && GameWorld.isKeyPressed(65568))
					setState(47);
				else if (GameWorld.isKeyHeld(33024))
					setState(51);
				else if (!GameWorld.isKeyHeld(16388)
						&& (facingLeft ? !GameWorld.isKeyHeld(2)
								: !GameWorld.isKeyHeld(8))) {
					if (facingLeft ? GameWorld.isKeyPressed(8256)
							: GameWorld.isKeyHeld(4112))
						facingLeft = !facingLeft;
				} else
					setState(26);

			} else {

				if (tileCenter != 5) {

					// Leaving the ladder tile puts the actor at the bottom of its box before state
					// 51.
					y = bounds[3];
					setState(51);
					done = true;
					break;
				}

				// Center on the current grid row
				y = bounds[1] / 24 * 24 + 12;

				velX = 0;

				if (GameWorld.isKeyPressed(1)) {
					GameWorld.setGameMode(16);
					GameWorld.promptActor.setState(2);
				}

				if (state == 49)

					updateLadder();

				if (state != 49 && state != 50 && GameWorld.isKeyPressed(65568))
					setState(47);
				else if (GameWorld.isKeyHeld(33024)) {
					y = bounds[3];
					setState(51);
				} else if (facingLeft ? !GameWorld.isKeyHeld(4112)
						: !GameWorld.isKeyHeld(8256)) {
					if (facingLeft ? GameWorld.isKeyPressed(8256)
							: GameWorld.isKeyHeld(4112))
						facingLeft = !facingLeft;
				} else
					setState(45);
			}

			done = true;

			break;

		case 50:

			if (isAnimFinished())

				setState(49);

			done = true;

			break;

		default:
			break;
		}
	}

	/**
	 * The sprite is centred horizontally on the view and raised yOffset pixels above its centre.
	 */
	protected void spawnAt(int animId, int yOffset) {

		addSprite(14, 13, animId, 302);

		attachedSprite.facingLeft = false;

		attachedSprite.x = GameWorld.viewX + (Screen.screenWidth >> 1);
		attachedSprite.y = GameWorld.viewY + (Screen.screenHeight >> 1) - yOffset;
	}
}
