package com.solsatra.android.GAND.GloftASCR.ML;

// Movement, ground checks, climbing, swinging and attaching to other sprites.
// The remaining members of this class are declared elsewhere.
public class Actor implements LayoutConstants {
	public static GameGraphics graphics;

	protected static int frameCounter;

	protected static boolean attacking;

	protected static boolean actionHeld;

	protected static boolean bouncing;

	public static int mode;

	public static int modeTimer;

	public static int abilityFlags;

	public static int climbCounter;

	public static Enemy activeTarget;

	public static Enemy bullet;

	public static Enemy focus;

	public static int anchored;

	public static int anchorX;

	public static int anchorY;

	public static int cameraX2;

	public static int cameraY2;

	public static int centerX2;

	public static int centerY;

	public static int areaType;

	public static int cellNearFoot;

	public static int aheadLeft;

	public static int aheadRight;

	public static int behindLeft;

	public static int behindRight;

	public static int leftSpan;

	public static int rightSpan;

	public static boolean canAct;

	public static boolean canInteract;

	public static boolean blockedLeft;

	public static boolean blockedRight;

	public static boolean blocked;

	public static boolean canDodge;

	static int startX = screenHeight / 2 - 30,
			rightX = screenHeight / 2 + 45;

	static int cellSizeAlt = 72, baseY = 0, fallRate = 6,
			fallReach = 28, seed = 12345,
			iconIndex = 11, hudIconSize = 12,
			baseA = 0, fadeSpeed = 65,
			baseB = 0, noneIndex = -1, lastTarget = -1;

	public static Enemy activePlayer = null;

	public static int gaugeMax = 90;

	public Enemy attachedSprite;

	public Enemy partner;

	public int offsetX;

	public int offsetY;

	public int animFrame;

	public int state = -1;

	protected Enemy attachedTo = null;

	protected int speedFactor = 1;

	protected int angularVelocity = 0;

	protected int counterB = 0;

	public int posX;

	public int posY;

	public int fixedX;

	public int fixedY;

	public int type;

	public boolean facingLeft;

	public int flags;

	public SpriteAnimation animData;

	public int stateFlags;

	public int ammo;

	public int velX;

	public int velY;

	public int[] bounds;

	public int[] hitBounds;

	public boolean checkGround() {
		int leftX, rightX, topY, bottomY;
		leftX = bounds[0];
		rightX = bounds[2];
		// Java's % keeps the sign of y, so after adding wrapSize the row is always between 1 and
		// 2*wrapSize-1, whatever the sign of y.
		topY = bounds[1] % GameWorld.wrapSize + GameWorld.wrapSize;
		bottomY = bounds[3] % GameWorld.wrapSize + GameWorld.wrapSize;
		// Corners are sampled in 24 px cells, and any code of 10 or more counts as solid.
		aheadLeft = GameWorld.tileAt(leftX / 24, topY / 24);
		aheadRight = GameWorld.tileAt(rightX / 24, topY / 24);
		behindLeft = GameWorld.tileAt(leftX / 24, bottomY / 24);
		behindRight = GameWorld.tileAt(rightX / 24, bottomY / 24);
		blockedRight = false;
		blockedLeft = false;

		if (aheadLeft >= 10 || behindLeft >= 10 || aheadRight >= 10
				|| behindRight >= 10) {
			if (GameWorld.limitX < posX) {
				blockedRight = true;
				// The right edge ends one pixel before its tile: rightX 50 gives posX -= 3,
				// leaving the edge at 47.
				posX -= rightX % 24 + 1;
			} else {
				blockedLeft = true;
				// The left edge moves to the next tile start: leftX 30 becomes 54, 54%24 = 6, posX
				// += 18, leaving the edge at 48.
				leftX += 24;
				posX = 24 - leftX % 24 + posX;
			}
			// Bounds are refreshed in both branches so callers see the corrected box.
			getBox();

			return true;
		} else {
			getBox();
			return false;
		}
	}

	public void runUntilDone() {
		do {
			// Drops one tile (24 px) per pass until a step leaves canAct true; there is no other
			// exit.
			velY = 1;
			moveStep(true);
			velY = 0;
			if (canAct) {
				break;
			}
			posY += 24;
		} while (true);
	}

	public void drop() {
		if (attachedSprite != null) {
			attachedSprite.releaseRefs();
			attachedSprite = null;
		}
	}

	protected void spawnCard() {
		facingLeft = cellNearFoot == 26 || cellNearFoot == 27
				|| cellNearFoot == 13 || cellNearFoot == 16 || cellNearFoot == 17;
		setState(33);
		attachedSprite = null;
		// 3072 is 12 px per step in 8.8 fixed point.
		velX = facingLeft ? -3072 : 3072;
		velY = cellNearFoot <= 13 ? 1536 : 768;
		offsetY = 0;
	}

	protected void followTarget() {
		int fx, fy, destX, destY, distance;
		// This is the centre of hitBounds in 8.8 fixed point, since (l+r)/2 << 8 equals (l+r) <<
		// 7. For example 100+140 gives 30720, which is 120 px.
		fx = hitBounds[0] + hitBounds[2] << 7;
		fy = hitBounds[1] + hitBounds[3] << 7;
		// An anchor of (0,0) means unset, so the rope tip starts from the actor's centre.
		if (anchorX == 0 && anchorY == 0) {
			anchored = 0;
			anchorX = fx;
			anchorY = fy;
		}
		if (activePlayer == null) {
			destX = facingLeft ? fx - 35840 : 35840 + fx;
			destY = fy;
		} else {
			destX = (activePlayer.bounds[0] + activePlayer.bounds[2] << 7);
			destY = (activePlayer.bounds[1] + activePlayer.bounds[3] << 7);
		}
		// While anchored is 0 the tip travels out 70 px (17920) per call toward the target, or to
		// a point 140 px ahead when there is none. While it is 1 the tip travels back.
		if (anchored == 0) {
			distance = GameWorld.distance(destX - anchorX, destY - anchorY);
			// A zero distance would divide by zero below.
			if (distance == 0) {
				anchorX = destX;
				anchorY = destY;
			} else {
				anchorX += (destX - anchorX) * 17920 / distance;
				anchorY += (destY - anchorY) * 17920 / distance;
			}
			if (distance < 17920) {
				if (activePlayer != null) {
					if (activePlayer.type == 3
							&& activePlayer.state == 8) {
						setState(118);
						anchorX = destX;
						anchorY = destY;
						if (activePlayer.attachedSprite != null) {
							activePlayer.drop();
						}
						activePlayer = null;
						// The swing starts on the far side with an angular speed of a fifth of the
						// angle, pointing back toward the centre (3840 gives -768).
						counterB = facingLeft ? 3840 : -3840;
						angularVelocity = -counterB / 5;
						// Rope length in 10 px units plus 4. A 100 px gap (25600) gives 14, which
						// finishAction then eases down to 12.
						speedFactor = GameWorld.distance(destX - fx, destY - fy)
								/ 2560 + 4;
					} else if (activePlayer.type == 22
							&& (partner == null || partner.state != 7)) {
						if (updateClimb(65568) || state == 116) {
							setState(155);
							activePlayer.setState(7);
							attachTo(activePlayer);
							activePlayer.attachedSprite = null;
							activePlayer = null;
							attachedSprite = null;
							anchorY = 0;
							anchorX = 0;
						} else {
							if (climbCounter <= 0) {
								setState(153);
								activePlayer.setState(5);
								attachedSprite = null;
								activePlayer = null;
								anchorY = 0;
								anchorX = 0;
							} else {
								setState(152);
								activePlayer.setState(6);
								attachTo(activePlayer);
								spawnCompanion(8,
										posX + 40,
										bounds[1]);
							}
						}
					} else if (activePlayer.type == 11) {
						if (updateClimb(65568) || state == 116) {
							if (GameWorld.isLatched(16)) {
								setPendingState(4);
								GameWorld.clearLatch(16);
							}
							setState(122);
							activePlayer.setState(26);
							attachTo(activePlayer);
							activePlayer = null;
							anchorY = 0;
							anchorX = 0;
						} else {
							if (climbCounter <= 0) {
								setState(153);
								activePlayer.setState(2);
								attachedSprite = null;
								activePlayer = null;
								anchorY = 0;
								anchorX = 0;
							} else {
								setState(152);
								activePlayer.setState(29);
								attachTo(activePlayer);
								spawnCompanion(8,
										posX,
										bounds[1] - 40);
							}
						}
					}
				} else {
					// Full reach with nothing hooked starts the retraction.
					anchored = 1;
				}
			}
		} else {
			distance = GameWorld.distance(anchorX - fx, anchorY - fy);
			if (distance == 0) {
				anchorX = fx;
				anchorY = fy;
			} else {
				anchorX -= (anchorX - fx) * 17920 / distance;
				anchorY -= (anchorY - fy) * 17920 / distance;
			}

			// The tip is back at the actor, so clear the anchor so the next throw restarts from
			// the centre.
			if (distance < 17920) {
				anchorX = 0;
				anchorY = 0;
				activePlayer = null;
				handleHopInput();
			}
		}
	}

	// Swings the player around the anchor point.
	protected void finishAction() {
		Actor actor;
		int parameter, x, dx, dy;
		// Pendulum step. counterB is the angle in 8.8 fixed point, and its high byte indexes sin.
		// The speed is pulled toward zero angle by twice its sine, and each time the angle changes
		// side the speed loses an eighth.
		if (angularVelocity != 0 || counterB != 0) {
			counterB += angularVelocity << 1;
			angularVelocity -= (GameWorld.sin(counterB >> 8) << 1);
			// In this method anchored holds the swing side, 1 or -1, not the rope state that
			// followTarget uses.
			x = anchored;
			anchored = (counterB > 0 ? 1 : -1);
			if (x != anchored) {
				angularVelocity -= angularVelocity >> 3;
			}
			GameWorld.player.facingLeft = angularVelocity < 0;
		}
		if (GameWorld.isHeld(4112)) {
			facingLeft = true;
		} else if (GameWorld.isHeld(8256)) {
			facingLeft = false;
		} else if (GameWorld.isPressed(2)) {
			facingLeft = true;
			setState(51);
			// facingLeft is set just above, so this is always -2304 here and 2304 in the next
			// branch.
			velX = facingLeft ? -2304 : 2304;
			velY = -2560;
			anchorX = 0;
			anchorY = 0;
			activePlayer = null;
			return;
		} else if (GameWorld.isPressed(8)) {
			facingLeft = false;
			setState(51);
			velX = facingLeft ? -2304 : 2304;
			velY = -2560;
			anchorX = 0;
			anchorY = 0;
			activePlayer = null;
			return;
		} else if (GameWorld.isPressed(8256)) {
			if (counterB <= 0 && angularVelocity >= 0) {
				if (counterB <= 0 && counterB > -1280) {
					counterB = -1280;
				} else {
					counterB += 512;
				}
				angularVelocity += (counterB + 20480) / 80;
			}
			setState(118);
		} else if (GameWorld.isPressed(4112)) {
			if (counterB >= 0 && angularVelocity <= 0) {
				if (counterB >= 0 && counterB < 1280) {
					counterB = 1280;
				} else {
					counterB -= 512;
				}
				angularVelocity -= (20480 - counterB) / 80;
			}
			setState(118);
		} else {
			if (GameWorld.isPressed(16388)) {
				if (speedFactor > 8) {
					speedFactor--;
				}
			} else if (GameWorld.isPressed(33024)) {
				if (speedFactor < 12) {
					speedFactor++;
				}
			} else if (state != 117 && (atGridCenter() || animFrame == 0)) {
				setState(117);
			}
		}
		// Hard clamp to 4..16, then one step per call toward 8..12, so a length set by
		// followTarget eases into that band over several frames.
		if (speedFactor > 16) {
			speedFactor = 16;
		}
		if (speedFactor < 4) {
			speedFactor = 4;
		}
		if (speedFactor > 12) {
			speedFactor--;
		}
		if (speedFactor < 8) {
			speedFactor++;
		}
		actor = GameWorld.player;
		// The rope is speedFactor*10 px long in 8.8 fixed point (2560 = 10<<8). Taking abs(dy)
		// keeps the player below the anchor at any angle.
		parameter = speedFactor * 2560;
		x = counterB >> 8;
		dx = GameWorld.sin(x) * parameter >> 8;
		dy = parameter * GameWorld.cos(x) >> 8;
		actor.fixedX = anchorX + dx;
		actor.fixedY = Math.abs(dy) + anchorY;
		actor.posX = actor.fixedX >> 8;
		actor.posY = actor.fixedY >> 8;
		actor.offsetY = actor.offsetX = actor.velY = actor.velX = 0;
		// counterB >> 8 is held within -60..60, and hitting either limit stops the swing dead.
		if (counterB < -15360) {
			counterB = -15360;
			angularVelocity = 0;
		}
		if (counterB > 15360) {
			counterB = 15360;
			angularVelocity = 0;
		}
		// Only a non-negative angle and speed both under 128 snap to rest; small negative values
		// keep swinging.
		if ((counterB & ~0x7f) == 0
				&& (angularVelocity & ~0x7f) == 0) {
			angularVelocity = 0;
			counterB = 0;
		}
	}

	protected void handleJumpInput() {
		// The frame tracks the gauge: 30 gives 0, 90 gives 3 and 150 gives 6.
		animFrame = (gaugeMax - 30 + 10) / 20;
		if ((GameWorld.hero.flags & 0x80) == 0 || mode == 1 && modeTimer <= 0) {
			return;
		}
		if (state == 49 || state == 46 || state == 45) {
			gaugeMax = 90;
		} else {
			if (GameWorld.isPressed(16388)) {
				gaugeMax -= 5;
			} else if (GameWorld.isPressed(33024)) {
				gaugeMax += 5;
			}
			if (facingLeft) {
				if (GameWorld.isPressed(128)) {
					gaugeMax = 130;
				} else if (GameWorld.isPressed(2)) {
					gaugeMax = 50;
				}
			} else if (GameWorld.isPressed(512)) {
				gaugeMax = 130;
			} else if (GameWorld.isPressed(8)) {
				gaugeMax = 50;
			}
			// The gauge is kept within 30..150 whatever the buttons did.
			if (gaugeMax > 150) {
				gaugeMax = 150;
			}
			if (gaugeMax < 30) {
				gaugeMax = 30;
			}
		}
		if (activePlayer != null && activePlayer.attachedSprite != null
				&& activePlayer.attachedSprite.type == 16) {
			activePlayer.drop();
		}
		activePlayer = null;
		scanPath(hitBounds[0] + hitBounds[2] << 7, hitBounds[1] + hitBounds[3] << 7);
		if (GameWorld.wasTapped(65568)) { // launch jump
			offsetY = offsetX = velY = velX = 0;
			setState(state == 49 || state == 46 || state == 45 ? 50
					: 109);
			GameWorld.hero.facingLeft = facingLeft;
			GameWorld.hero.fixedX = cameraX2;
			GameWorld.hero.fixedY = cameraY2;
			GameWorld.hero.posX = cameraX2 >> 8;
			GameWorld.hero.posY = cameraY2 >> 8;
			GameWorld.hero.flags &= ~0x80;

			GameWorld.hero.animFrame = (gaugeMax - 30 + 10) / 20;
			focus = null;

			// In mode 1 each launch uses up one modeTimer count, and when they run out the actor
			// leaves aiming.
			if (mode == 1) {
				GameWorld.hero.setState(1);
				modeTimer--;
			} else if (mode == 8) {
				GameWorld.hero.setState(7);
			}
			if (mode == 1 && modeTimer <= 0) {
				requestMove(0);
				if (state == 49 || state == 50) {
					setState(46);
				} else {
					handleHopInput();
				}
			} else if (state == 108) {
				animFrame = (gaugeMax - 30 + 10) / 20 * 2;
			}
		}
	}

	protected void updateOnPlatform() {
		int l, r, topY, y, xl;
		boolean rev;
		if (partner.state == 2) {
			if (facingLeft && GameWorld.isPressed(8)) {
				attachTo(null);
				facingLeft = false;
				setState(25);
			} else if (!facingLeft && GameWorld.isPressed(2)) {
				attachTo(null);
				facingLeft = true;
				setState(25);
			}
		}

		if (partner != null) {
			offsetY = 0;
			velY = 0;
			velX = 0;

			rev = partner.bounds[0] + partner.bounds[2] >> 1 > partner.posX;

			if (partner.bounds[0] == partner.bounds[2]) {
				r = partner.bounds[0];
				l = r;
			} else if (rev) {
				l = partner.bounds[0];
				r = partner.bounds[2];
			} else {
				l = partner.bounds[2];
				r = partner.bounds[0];
			}

			topY = partner.bounds[1];
			y = partner.bounds[3];
			facingLeft = !rev;
			posX += velX >> 8;

			// In these partner states the actor is held at the r end. Otherwise walking past r
			// clamps there, and walking beyond l detaches with an impulse.
			if (partner.state == 3
					|| partner.state == 21
					|| (partner.state == 2 && partner.ageTicks == 1)) {
				velX = 0;
				posX = r;
				xl = 1;
			} else if (rev) {
				if (posX >= r) {
					posX = r;
					xl = 1;
				} else if (posX < l) {
					applyImpulse(0);
					attachTo(null);
					return;
				} else {
					xl = 0;
				}
			} else if (posX <= r) {
				posX = r;
				xl = 1;
			} else if (posX > l) {
				applyImpulse(0);
				attachTo(null);
				return;
			} else {
				xl = 0;
			}
			if (state == 94 || state == 95 || state == 92) {
				if (xl == 0) {
					velX = facingLeft ? -1024 : 1024;
					setState(94);
				} else {
					velX = 0;
					if (partner.state == 3) {
						setState(92);
					} else if (partner.state == 2) {
						setState(95);
					}
				}
			}
			// In these partner states posY is pinned to the top. Otherwise the height is linear
			// between the ends: l=100, r=200, topY=50, y=150 and posX=150 give 150 - 100*50/100 =
			// 100.
			if (partner.state == 3
					|| partner.state == 21
					|| (partner.state == 2 && partner.ageTicks == 1)) {
				posY = topY;
			} else {
				// interpolate the height along the slope
				posY = y - (((y - topY)
						* (rev ? posX - l : l - posX) << 8) / (rev ? r - l
								: l - r) >> 8);
			}
			if (state == 92 && partner.state == 3) {
				if (partner.animFrame > 4 && partner.animFrame < 6) {
					if (attachedSprite == null) {
						addSprite(14, 13, facingLeft ? 9 : 10, 302);
					}
					attachedSprite.posY = bounds[1] - 20;
					attachedSprite.posX = posX + (facingLeft ? 40 : -40);
					attachedSprite.facingLeft = false;
					attachedSprite.flags &= ~0x80;
					if (facingLeft
							? GameWorld.isPressed(24652)
							: GameWorld.isPressed(20502)) {
						if (attachedSprite != null) {
							drop();
						}
						setState(93);
						partner.flags |= 0x40;
					}
				} else if (attachedSprite != null) {
					attachedSprite.flags |= 0x80;
				}
			} else if (xl != 0 && state != 35
					&& state != 92 && GameWorld.isPressed(65568)) {
				setState(35);
			} else if (state == 35 && atGridCenter()) {
				setState(92);
				partner.setState(3);
			}
		}
	}

	protected boolean handleHopInput() {
		attachedTo = null;
		ammo = 0;
		attacking = true;
		actionHeld = true;
		bouncing = true;
		if (state == 89) {
			if (GameWorld.isPressed(4112)) {
				if (facingLeft) {
					setState(GameWorld.playerInWalkerIndex < 4 && !GameWorld.isHeld(4112) ? 40 : 38);
					velX = canStep() ? 0 : GameWorld.playerInWalkerIndex < 4 ? -1280 : -4608;
				} else {
					facingLeft = true;
				}
			} else if (GameWorld.isPressed(8256)) {
				if (!facingLeft) {
					setState(GameWorld.playerInWalkerIndex < 4 && !GameWorld.isHeld(8256) ? 40 : 38);
					velX = canStep() ? 0 : GameWorld.playerInWalkerIndex < 4 ? 1280 : 4608;
				} else {
					facingLeft = false;
				}
			}
			if (!GameWorld.isPressed(16388)) {
				return canAct || activeTarget != null;
			}
		}
		// A dash needs ability bit 1, stateFlags bit 8 clear, and the facing direction both
		// pressed and held. Tiles 18..23 ahead slow it to 512.
		if ((stateFlags & 8) == 0 && (abilityFlags & 1) != 0
				&& (facingLeft ? (GameWorld.isPressed(4112) && GameWorld.isHeld(4112))
						: (GameWorld.isPressed(8256) && GameWorld.isHeld(8256)))) {
			setState(15);
			if (facingLeft) {
				velX = aheadLeft >= 18 && aheadLeft <= 23 ? -512 : -3328;
			} else {
				velX = aheadRight >= 18 && aheadRight <= 23 ? 512 : 3328;
			}
			return true;
		}

		if (GameWorld.isPressed(4112)) {
			if (facingLeft) {
				return tryJumpSideways();
			}
			// Pressing away from the facing while stateFlags is 0 turns around into state 12,
			// moving 16 px per step unless canStep.
			if (stateFlags == 0) {
				setState(12);
				velX = -4096;
				velX = canStep() ? 0 : velX;
				return true;
			}
			facingLeft = true;
		} else if (GameWorld.isPressed(8256)) {
			if (!facingLeft) {
				return tryJumpSideways();
			}
			if (stateFlags == 0) {
				setState(12);
				velX = 4096;
				velX = canStep() ? 0 : velX;
				return true;
			}
			facingLeft = false;
		} else if ((state == 14 && frameCounter >= 8 || state == 13)
				&& (state != 13 || !atGridCenter())) {
			setState(13);
			velX = 0;
			return true;
		}

		return chooseIdleAction();
	}

	protected boolean chooseIdleAction() {
		velX = velY = 0;
		if (canAct || activeTarget != null) {
			if (state == 89) {
				if (GameWorld.tileAt((bounds[0] + bounds[2]) / 2 / 24, bounds[1] / 24 - 1) <= 12
						&& GameWorld.isPressed(16388)) {
					setState(90);
					GameWorld.triggerEvent();
				}
			} else if (state == 3 && GameWorld.isPressed(49412)) {
				setState(8);
				actionHeld = false;
			} else if (state != 3
					&& GameWorld.isPressed(33024)) {
				if (GameWorld.releaseAttached()) {
					attachedSprite = null;
				}
				setState(88);
			} else if (GameWorld.isPressed(16388)
					&& areaType == 7) {
				alignTo(53, 40);
				velX = velY = 0;
			} else if (GameWorld.alertTimer > 0) {
				setState(3);
			} else if (GameWorld.tick % 100 == 0) {
				setState(1);
			} else if (state != 1 || atGridCenter()) {
				if ((stateFlags & 8) != 0) {
					setState(142);
				} else {
					setState(state == 91 ? 89 : 0);
				}
			}
			if (state == 3) {
				actionHeld = false;
			}
			return true;
		}
		// With nothing to stand on or hold, false tells the caller that no action was chosen.
		applyImpulse(0);
		actionHeld = false;
		bouncing = false;
		return false;
	}

	protected boolean tryJumpSideways() {
		if (GameWorld.releaseAttached()) {
			attachedSprite = null;
		}
		velY = 0;
		if (canAct || activeTarget != null) {
			if ((stateFlags & 8) != 0) {
				setState(141);
				velX = facingLeft ? -1280 : 1280;
			} else if (cellNearFoot > 18
					&& (facingLeft && behindLeft < 12 && !blockedLeft
							|| !facingLeft && behindRight < 12 && !blockedRight)) {
				setState(31);
				velX = facingLeft ? -1280 : 1280;
			} else {
				// frameCounter restarts only on entering the walk, so the frameCounter >= 8 test
				// in handleHopInput measures time spent walking.
				if (state != 14) {
					frameCounter = 0;
				}
				setState(14);
				if (facingLeft) {
					velX = aheadLeft >= 18 && aheadLeft <= 23 ? -512 : -2560;
				} else {
					velX = aheadRight >= 18 && aheadRight <= 23 ? 512 : 2560;
				}
			}
			// follow the slope under the feet
			if (cellNearFoot == 14
					|| cellNearFoot == 15) {
				// On slopes the vertical speed is half of velX. Negative results are dropped, so
				// only the downhill direction gets vertical speed: velX 2560 gives 1280 on cell 14
				// and 0 on cell 16.
				velY = velX >> 1;
			} else if (cellNearFoot == 17
					|| cellNearFoot == 16) {
				velY = -velX >> 1;
			}
			if (velY < 0) {
				velY = 0;
			}
			return true;
		}
		actionHeld = false;
		bouncing = false;
		return false;
	}

	protected void draw(GameGraphics g) {
		int x = (fixedX >> 8) - GameWorld.viewX;
		int y = (fixedY >> 8) - GameWorld.viewY;
		// frame picked from the swing angle
		final int frame = (counterB * (facingLeft ? -1 : 1) + 23040 + 2560) / 5120;

		animData.drawAllParts(g, frame + 412, x, y, flags, 0,
				0);
	}

	public void moveStep(boolean allowDodge) {
		int ltx, lty, rtx, rty, bl, head, feet, foot, y, dy;

		blocked = true;

		dy = probeTiles();

		head = bounds[0] - 1;
		bl = bounds[2] + 1;
		feet = bounds[1];
		foot = bounds[3] - 12;
		if (state == 14 || state == 9 || state == 38
				|| state == 40) {
			foot -= 12;
		}
		blockedLeft = false;
		blockedRight = false;
		canInteract = false;
		aheadLeft = 0;
		aheadRight = 0;
		if (allowDodge) {
			if (canDodge) {
				if (cellNearFoot >= 10) {
					posY -= dy;
				} else if (areaType >= 12 && areaType != 23) {
					canInteract = true;
					posY += 24 - feet % 24 + 1;
				}
			}
			// posY may have changed, so the probe edges are recomputed from a fresh box.
			getBox();
			head = bounds[0] - 1;
			bl = bounds[2] + 1;
			feet = bounds[1];
			foot = bounds[3] - 12;
		}

		ltx = GameWorld.tileAt(head / 24, feet / 24 - 1);
		rtx = GameWorld.tileAt(bl / 24, feet / 24 - 1);
		// Scan from the top row down to 12 px above the feet (24 px in the walking states), one
		// column outside each side. The first row with a tile of 18 or more on either side ends
		// the scan.
		for (y = feet / 24; y <= foot / 24; y++) {
			lty = GameWorld.tileAt(head / 24, y);
			if (lty > aheadLeft) {
				aheadLeft = lty;
				if (aheadLeft >= 18) {
					if (ltx >= 18) {
						// The span counts wall rows from the hit row to the foot row, or from the
						// row above the head when that tile is a wall too.
						leftSpan = foot / 24 - (feet / 24 - 1)
								+ 1;
					} else {
						leftSpan = foot / 24 - y + 1;
					}
					blockedLeft = true;
				}
			}
			rty = GameWorld.tileAt(bl / 24, y);
			if (rty > aheadRight) {
				aheadRight = rty;
				if (aheadRight >= 18) {
					if (rtx >= 18) {
						rightSpan = foot / 24 - (feet / 24 - 1)
								+ 1;
					} else {
						rightSpan = foot / 24 - y + 1;
					}
					blockedRight = true;
				}
			}
			if (blockedLeft || blockedRight) {
				break;
			}
		}
		if (allowDodge && blocked) {
			// With walls on both sides or neither there is no push. Otherwise the push is always
			// away from the blocked side, whichever way velX points.
			if (blockedLeft == blockedRight) {
				blockedRight = blockedLeft = false;
			} else {
				if (velX <= 0) {
					if (blockedLeft) {
						// Moves the left edge to the next tile start: bounds[0] 40 gives head 39,
						// 63%24 = 15, so posX += 8 and the edge is at 48.
						posX += 24 - (head + 24) % 24 - 1;
						probeTiles();
					} else {
						// Moves the right edge back to the last pixel of its tile: bounds[2] 50
						// gives bl 51, so posX -= 3 and the edge is at 47.
						posX -= bl % 24;
						probeTiles();
					}
				} else {
					if (blockedRight) {
						posX -= bl % 24;
						probeTiles();
					} else {
						posX += 24 - (head + 24) % 24 - 1;
						probeTiles();
					}
				}
			}
		}
		getBox();
		centerX2 = bounds[0] + bounds[2] >> 1;
		centerY = bounds[1] + bounds[3] >> 1;
	}

	public void spawnCompanion(int state, int x, int y) {
		// An existing companion is kept, so only the first call creates one.
		if (attachedSprite == null) {
			addSprite(14, 13, state, 302);
			attachedSprite.posX = x;
			attachedSprite.posY = y;
			attachedSprite.facingLeft = false;
		}
	}

	public void addSprite(int type, int animId, int state, int aiMode) {
		if (attachedSprite != null) {
			attachedSprite = null;
		}
		// createSprite leaves the new sprite in the static bullet; it moves to attachedSprite here
		// and bullet is cleared again.
		createSprite(type, animId, state, aiMode);
		attachedSprite = bullet;
		bullet = null;
	}

	public void createSprite(int type, int animId, int state, int aiMode) {
		Enemy e;
		bullet = new Enemy();
		e = bullet;
		e.groupId = -1;
		e.distance = 0;
		e.type = type;
		e.animData = GameWorld.loadAnim(animId);
		e.setState(state);
		e.aiMode = aiMode;
		e.posX = posX;
		e.posY = posY;
		e.facingLeft = facingLeft;
		e.getBox();
	}

	void attachTo(Enemy p) {
		// Flag 0x100 marks the sprite this actor rides. It is cleared on the old partner before
		// the new one gets it, and null only detaches.
		if (partner != null) {
			partner.flags &= ~0x100;
			partner = null;
		}
		if (p != null) {
			partner = p;
			partner.flags |= 0x100;
		}
	}

	protected boolean isBehind(Enemy enemy) {
		// True when the enemy lies on the side the actor faces; an equal x counts as the right
		// side.
		return enemy.posX < posX == facingLeft;
	}
}
