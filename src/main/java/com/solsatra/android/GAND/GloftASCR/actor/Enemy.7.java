package com.solsatra.android.GAND.GloftASCR.actor;

/**
 * Behaviour for several kinds of non-player actors: pickups that end on touching the player,
 * thrown or falling objects, and the states 1, 7 and 12 that fly toward a target point. The
 * per-difficulty tables below are indexed by world.difficulty, so that value must be 0 to 2.
 */
public class Enemy extends Entity {
	public static final int[] attackPowerByDifficulty = {
			50, 40, 30
	};
	public static final int[] dropDelays = {
			80, 60, 40
	};
	static final int[] ammoCosts = {
			40, 30, 20
	};
	/**
	 * Example: a screenHeight of 320 gives 130 here and 205 for rightBound.
	 */
	static int leftBound = LayoutConstants.screenHeight / 2 - 30;
	static int rightBound = LayoutConstants.screenHeight / 2 + 45;
	static int actorSize = 96;


	/**
	 * Runs one tick. States 1, 7 and 12 without flag 0x80 take the homing branch at the bottom;
	 * every other case takes the contact and physics branch.
	 */
	private void updateBehavior() {
		// && binds tighter than ||, so this reads "(state is not 1, 7 or 12) or flag 0x80 is set".
		// Once 0x80 is set, a homing actor drops into this first branch.
		if (state != 1 && state != 7 && state != 12 || (flags & 0x80) != 0) {
			// Each contact pickup does the same steps. Sound and indicator play only when
			// checkAvailable allows. The effect is applied, the player is set to state 112 with
			// its motion zeroed, and this actor is removed last.
			if (state == 26 && Entity.overlaps(bounds, world.player.bounds)) {
				if (world.checkAvailable(0, 0, 33, -1)) {
					drawBlinkIndicator();
					world.playSound(21);
				}
				Entity.hitCount = Entity.comboSteps[world.difficulty];
				world.playEffect(8);
				world.player.setState(112);
				world.clearSelection();
				Entity playerRef = world.player;
				Entity playerRef1 = world.player;
				Entity playerRef2 = world.player;
				// Zeroing offset and velocity stops the player drifting on from its previous
				// motion after the state change.
				world.player.offsetY = 0;
				playerRef2.offsetX = 0;
				playerRef1.velY = 0;
				playerRef.velX = 0;
				world.removeActor(this);
			} else if (state == 25 && Entity.overlaps(bounds, world.player.bounds)) {
				if (world.checkAvailable(0, 0, 34, -1)) {
					drawBlinkIndicator();
					world.playSound(21);
				}
				Entity.modeTimer = Entity.healthSteps[world.difficulty];
				world.playEffect(8);
				world.player.setState(112);
				world.clearSelection();
				Entity playerRef = world.player;
				Entity playerRef1 = world.player;
				Entity playerRef2 = world.player;
				world.player.offsetY = 0;
				playerRef2.offsetX = 0;
				playerRef1.velY = 0;
				playerRef.velX = 0;
				world.removeActor(this);
			} else if (state == 13 && Entity.overlaps(bounds, world.player.bounds)) {
				if (world.checkAvailable(0, 0, 33, -1)) {
					world.playSound(21);
					drawBlinkIndicator();
				}
				// The flag bit and the requestMove argument go together: 4 for state 13, 1 for
				// state 0, 2 for state 11.
				addFlagsA(4);
				Entity.hitCount = Entity.comboSteps[world.difficulty];
				world.player.requestMove(4);
				world.playEffect(8);
				world.player.setState(112);
				world.clearSelection();
				Entity playerRef = world.player;
				Entity playerRef1 = world.player;
				Entity playerRef2 = world.player;
				world.player.offsetY = 0;
				playerRef2.offsetX = 0;
				playerRef1.velY = 0;
				playerRef.velX = 0;
				world.removeActor(this);
			} else if (state == 0 && Entity.overlaps(bounds, world.player.bounds)) {
				if (world.checkAvailable(0, 0, 34, -1)) {
					drawBlinkIndicator();
					world.playSound(21);
				}
				addFlagsA(1);
				Entity.modeTimer = Entity.healthSteps[world.difficulty];
				world.player.requestMove(1);
				world.playEffect(8);
				world.player.setState(112);
				world.clearSelection();
				Entity playerRef = world.player;
				Entity playerRef1 = world.player;
				Entity playerRef2 = world.player;
				world.player.offsetY = 0;
				playerRef2.offsetX = 0;
				playerRef1.velY = 0;
				playerRef.velX = 0;
				world.removeActor(this);
			} else if (state == 11 && Entity.overlaps(bounds, world.player.bounds)) {
				if (world.checkAvailable(0, 0, 35, -1)) {
					drawBlinkIndicator();
					world.playSound(21);
				}
				addFlagsA(2);
				world.player.requestMove(2);
				world.playEffect(8);
				world.player.setState(112);
				world.clearSelection();
				Entity playerRef = world.player;
				Entity playerRef1 = world.player;
				Entity playerRef2 = world.player;
				world.player.offsetY = 0;
				playerRef2.offsetX = 0;
				playerRef1.velY = 0;
				playerRef.velX = 0;
				world.removeActor(this);
			} else {
				switch (state) {
				case 14:
					if (atGridCenter()) {
						getBox();
						handleNearbyEvents();
						setState(15);
					}
					break;
				case 15:
					if (animFrame == 1 && actionFlag == 0) {
						world.playEffect(15);
					}
					getBox();
					handleNearbyEvents();
					if (Entity.overlaps(hitBounds, world.player.bounds)) {
						world.player.moveTo(4, 0, 0, this);
					}
					if (atGridCenter()) {
						world.removeActor(this);
					}
					break;
				case 16:
					offsetX = facingLeft ? 85 : -85;
					offsetY = 512;
					if (handleNearbyEvents()) {
						offsetY = 0;
						offsetX = 0;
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
					if (velY >= 0 && world.tileAt(posX / 24, posY / 24) >= 12) {
						if (velY > 2048) {
							velY = -velY / 2;
						} else if (world.speedOf(velX, velY) < 1024) {
							offsetY = 0;
							offsetX = 0;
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
						world.removeActor(this);
					} else {
						if (Entity.overlaps(bounds, world.player.bounds) && world.player.isBehind(this) && (Entity.canAct || Entity.activeTarget != null) && world.isKeyPressed(65568)) {
							world.player.setState(156);
						}
						if (Entity.overlaps(hitBounds, world.player.hitBounds)) {
							if (world.player.state == 156) {
								// The product is zero or negative only when the actor is moving
								// toward the player's side, or is level with it. Only then is it
								// knocked back.
								if (velX * (posX - world.player.posX) <= 0) {
									addSprite(8, 7, 15, 201);
									// addSprite leaves the new sprite in the shared Entity.bullet,
									// so it must be configured and added before any further
									// addSprite call.
									Entity.bullet.facingLeft = world.player.facingLeft;
									// Fixed-point positions carry 8 fractional bits: posX 100
									// becomes 25600.
									Entity.bullet.fixedX = world.player.posX << 8;
									Entity.bullet.fixedY = world.player.posY << 8;
									Entity.bullet.posX = world.player.posX;
									Entity.bullet.posY = world.player.posY;
									Entity bullet = Entity.bullet;
									Entity bullet1 = Entity.bullet;
									Entity bullet2 = Entity.bullet;
									Entity.bullet.offsetY = 0;
									bullet2.offsetX = 0;
									bullet1.velY = 0;
									bullet.velX = 0;
									Entity.bullet.getBox();
									world.addActor(Entity.bullet);
									// The object restarts from the centre of the player's hit box.
									// Its speed is 3840 (15 << 8) toward the player's facing, with
									// an upward kick of 1280.
									posX = (world.player.hitBounds[0] + world.player.hitBounds[2]) / 2;
									posY = (world.player.hitBounds[1] + world.player.hitBounds[3]) / 2;
									velX = world.player.facingLeft ? -3840 : 3840;
									velY = -1280;
								}
							} else {
								velX = 0;
								setState(18);
							}
						} else if (Entity.overlaps(hitBounds, world.player.bounds)) {
							world.player.moveTo(4, 0, 0, this);
						}
						// Gravity adds 256 per tick. Tile 20 and above stops it, with posY snapped
						// to the tile top, so 77 becomes 72.
						velY += 256;
						if (world.tileAt(posX / 24, posY / 24) >= 20) {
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
					if (atGridCenter()) {
						world.removeActor(this);
					}
					break;
				case 19:
					if (atGridCenter()) {
						world.removeActor(this);
					}
					break;
				case 20:
				case 21:
					if (bounds == null) {
						world.removeActor(this);
					}
					if (Entity.overlaps(world.player.bounds, bounds)) {
						world.player.moveTo(4, 0, 0, this);
						world.removeActor(this);
					} else {
						// State 20 stops once its lower corner reaches tile 20 below the player's
						// top edge. The break skips the state-21 check.
						if (state == 20 && world.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > world.player.bounds[1]) {
							setState(23);
							offsetY = 0;
							offsetX = 0;
							velY = 0;
							velX = 0;
							break;
						}
						if ((state == 21) && !isNearPlayer()) {
							world.removeActor(this);
						}
					}
					break;
				case 22:
					if (Entity.overlaps(world.player.bounds, bounds)) {
						world.player.moveTo(4, 0, 0, this);
					}
					// Two bursts spawn at this position, one facing each way, before this actor is
					// removed. The two blocks each depend on their own addSprite call and must
					// stay in order.
					if (world.tileAt(bounds[2] / 24, bounds[3] / 24) == 20 && bounds[3] > world.player.bounds[1]) {
						addSprite(8, 7, 4, 201);
						Entity.bullet.facingLeft = false;
						Entity.bullet.fixedX = posX << 8;
						Entity.bullet.fixedY = posY << 8;
						Entity.bullet.posX = posX;
						Entity.bullet.posY = posY;
						Entity bullet = Entity.bullet;
						Entity bullet1 = Entity.bullet;
						Entity bullet2 = Entity.bullet;
						Entity.bullet.offsetY = 0;
						bullet2.offsetX = 0;
						bullet1.velY = 0;
						bullet.velX = 0;
						Entity.bullet.getBox();
						world.addActor(Entity.bullet);
						addSprite(8, 7, 4, 201);
						Entity.bullet.facingLeft = true;
						Entity.bullet.fixedX = posX << 8;
						Entity.bullet.fixedY = posY << 8;
						Entity.bullet.posX = posX;
						Entity.bullet.posY = posY;
						Entity bullet3 = Entity.bullet;
						Entity bullet4 = Entity.bullet;
						Entity bullet5 = Entity.bullet;
						Entity.bullet.offsetY = 0;
						bullet5.offsetX = 0;
						bullet4.velY = 0;
						bullet3.velX = 0;
						Entity.bullet.getBox();
						world.addActor(Entity.bullet);
						world.removeActor(this);
					}
					break;
				case 23:
					if (atGridCenter()) {
						world.removeActor(this);
					}
					break;
				default:
					break;
				}
			}
		} else {
			// Reaching tile 20 sets flag 0x80, which moves this actor out of the homing branch
			// from the next tick.
			if (world.tileAt(posX / 24, posY / 24) == 20) {
				flags |= 0x80;
			}
			if (isBehind(world.player) && Entity.overlaps(bounds, world.player.bounds)) {
				world.player.moveTo(4, 0, 0, this);
				flags |= 0x80;
			}
			animFrame = world.directionFrame(Entity.dashTimer - Entity.cameraX2, Entity.comboCount - Entity.cameraY2);
			int dist = world.speedOf(Entity.dashTimer - Entity.cameraX2, Entity.comboCount - Entity.cameraY2);
			// A zero distance means the target point is reached. The player is released from its
			// hop or waiting state, and the cursor is reset.
			if (dist == 0) {
				world.player.requestMove(0);
				if (world.player.state != 46 && world.player.state != 49 && world.player.state != 50 && world.player.state != 48) {
					world.player.handleHopInput();
				} else {
					world.player.setState(47);
				}
				world.cursor.setState(1);
				world.cursor.flags |= 0x80;
			} else {
				// This steps 5120 fixed-point units along the direction to the target. Multiplying
				// before dividing keeps precision, but deltas beyond about 419000 would overflow
				// int.
				int stepX = (Entity.dashTimer - Entity.cameraX2) * 5120 / dist + fixedX;
				int stepY = (Entity.comboCount - Entity.cameraY2) * 5120 / dist + fixedY;
				// This is an overshoot test in Manhattan distance. If the step would pass the
				// target, the actor lands on the struck actor's centre, or on the exact target
				// point when nothing is struck.
				if (Math.abs(stepX - fixedX) + Math.abs(stepY - fixedY) > Math.abs(Entity.dashTimer - fixedX) + Math.abs(Entity.comboCount - fixedY)) {
					if (state == 1 || state == 12) {
						if (Entity.activePlayer != null) {
							if (Entity.activePlayer.type == 11 && Entity.activePlayer.state != 0 && Entity.activePlayer.state != 43 && Entity.activePlayer.state != 54 && Entity.activePlayer.state != 55
									&& Entity.activePlayer.state != 30 && Entity.activePlayer.state != 57) {
								Entity.activePlayer.getBox();
								// + binds tighter than <<, so this is (left + right) << 7, the box
								// centre in 8-bit fixed point. Bounds 100 and 140 give 30720,
								// which is 120 << 8.
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.focus = null;
								if (world.player.frameCountA <= 1) {
									world.chainCount = 0;
								}
								if (Entity.activePlayer.state != 33 && Entity.activePlayer.state != 32 && Entity.activePlayer.state != 34) {
									if (Entity.activePlayer.state < 38) {
										if (Entity.activePlayer.isBehind(world.player)) {
											Entity.activePlayer.setState(6);
											// lockTicks drops by the difficulty's power: 50, 40 or
											// 30. Reaching zero or below switches to state 21.
											Entity.activePlayer.lockTicks -= attackPowerByDifficulty[world.difficulty];
										} else {
											Entity.activePlayer.lockTicks = 0;
										}
										if (Entity.activePlayer.lockTicks <= 0) {
											Entity.activePlayer.setState(21);
										}
									} else {
										if (Entity.activePlayer.isBehind(world.player)) {
											Entity.activePlayer.setState(53);
										} else {
											Entity.activePlayer.lockTicks = 0;
										}
										if (Entity.activePlayer.lockTicks <= 0) {
											Entity.activePlayer.setState(21);
										}
									}
								} else {
									Entity.activePlayer.setState(25);
									Entity.activePlayer.attachTo(null);
								}
							} else if (Entity.activePlayer.type == 7 && Entity.activePlayer.state != 23 && Entity.activePlayer.state != 29 || Entity.activePlayer.type == 33 && Entity.activePlayer.state != 17
									|| Entity.activePlayer.type == 32 && Entity.activePlayer.state != 44 || Entity.activePlayer.type == 17 && Entity.activePlayer.state != 61 && Entity.activePlayer.state != 65) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								if (Entity.activePlayer.type == 7) {
									Entity.activePlayer.setState(22);
								} else if (Entity.activePlayer.type == 33) {
									Entity.activePlayer.lockTicks -= attackPowerByDifficulty[world.difficulty];
									if (Entity.activePlayer.lockTicks < 0) {
										Entity.activePlayer.setState(17);
									} else {
										Entity.activePlayer.setState(10);
									}
								} else if (Entity.activePlayer.type == 32) {
									Entity.activePlayer.lockTicks -= dropDelays[world.difficulty];
									if (Entity.activePlayer.state >= 45 && Entity.activePlayer.state <= 51) {
										Entity.activePlayer.setState(55);
									} else {
										Entity.activePlayer.setState(42);
									}
								} else if (Entity.activePlayer.type == 17) {
									Entity.activePlayer.setState(60);
								}
							} else if (Entity.activePlayer.type == 4 && Entity.activePlayer.state == 87) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(88);
							} else if (Entity.activePlayer.type == 4 && (Entity.activePlayer.state == 72 || Entity.activePlayer.state == 73)) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								if (Entity.activePlayer.state == 72) {
									world.playEffect(9);
									Entity.activePlayer.setState(74);
									if (Entity.activePlayer.partner != null) {
										Entity.activePlayer.partner.setState(71);
									}
								}
							} else if (Entity.activePlayer.type == 4 && Entity.activePlayer.state == 23) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(24);
								Entity target = world.findActor(Entity.activePlayer.ammo);
								if (target != null && target.type == 3) {
									target.setState(10);
									Entity next = world.findActor(target.ammo);
									target.ammo = -1;
									if (next != null && next.type == 4) {
										next.setState(22);
										Entity third = world.findActor(next.ammo);
										if (third != null && third.type == 4) {
											world.playEffect(9);
											third.setState(4);
										}
									}
								}
							} else if (Entity.activePlayer.type == 12 && Entity.activePlayer.state == 4) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(5);
								Entity.activePlayer.velY = 2560;
								Entity.activePlayer.offsetY = 512;
							} else if (Entity.activePlayer.type == 19 && Entity.activePlayer.state == 2) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(3);
							} else if (Entity.activePlayer.type == 3 && Entity.activePlayer.state == 18) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(19);
							} else if (Entity.activePlayer.type == 3 && Entity.activePlayer.state == 33) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								Entity.activePlayer.setState(34);
								Entity.activePlayer.velY = 2560;
								Entity.activePlayer.offsetY = 512;
							} else if (Entity.activePlayer.type == 3 && Entity.activePlayer.state == 30) {
								Entity.activePlayer.getBox();
								stepX = Entity.activePlayer.bounds[0] + Entity.activePlayer.bounds[2] << 7;
								stepY = Entity.activePlayer.bounds[1] + Entity.activePlayer.bounds[3] << 7;
								if (state == 12) {
									Entity.activePlayer.applyBounds(Entity.activePlayer.bounds, true);
									Entity.activePlayer.setState(37);
								}
							}
							// Clearing activePlayer makes each homing arrival hit a struck actor
							// only once.
							Entity.activePlayer = null;
						} else {
							stepX = Entity.dashTimer;
							stepY = Entity.comboCount;
						}
					}
					world.cursor.setState(1);
					world.cursor.flags |= 0x80;
				}
				// This converts the fixed-point step back to whole pixels.
				posX = stepX >> 8;
				posY = stepY >> 8;
				velY = 0;
				velX = 0;
			}
		}
	}

	/**
	 * Checks every actor whose bounds overlap this actor's hitBounds and advances their states.
	 * Returns true when a state change was made.
	 */
	private boolean handleNearbyEvents() {
		boolean changed = false;
		for (int index = 0; index < world.actorCount; index++) {
			Entity e1 = world.actors[index];
			if (e1 != null && e1.bounds != null && hitBounds != null && Entity.overlaps(e1.bounds, hitBounds)) {
				if (e1.type == 4) {
					if (e1.state == 59) {
						e1.setState(60);
						changed = true;
					} else if (e1.state == 60) {
						e1.setState(61);
						changed = true;
					} else if (e1.state == 61) {
						e1.setState(62);
						// ammo holds the id of a linked actor, and -1 means no link.
						if (e1.ammo != -1) {
							Enemy linked = world.findActor(e1.ammo);
							if (linked != null && linked.type == 37) {
								// The linked actor's ammo value, from 10 to 13, chooses which
								// unlock field is cleared before that actor is removed.
								if (linked.ammo == 10) {
									world.unlockA = 0;
								}
								if (linked.ammo == 11) {
									world.unlockB = 0;
								}
								if (linked.ammo == 12) {
									world.unlockC = 0;
								}
								if (linked.ammo == 13) {
									world.unlockD = 0;
								}
								world.removeActor(linked);
								changed = true;
							} else {
								changed = true;
							}
						} else {
							changed = true;
						}
					} else if (e1.state == 56) {
						e1.setState(57);
						changed = true;
					} else if (e1.state == 64 || e1.state == 65 || e1.state == 66 || e1.state == 67) {
						e1.setState(68);
						changed = true;
					} else if (e1.state == 101) {
						e1.setState(102);
						changed = true;
					} else {
						changed = false;
					}
				}
				if (e1.type == 19 && e1.state == 2) {
					e1.setState(3);
					changed = true;
				}
				if (e1.type == 3) {
					if (e1.state == 30) {
						e1.getBox();
						e1.applyBounds(e1.bounds, true);
						e1.setState(31);
						changed = true;
					}
					if (e1.state == 18) {
						e1.setState(19);
						changed = true;
					}
				}
				if (e1.type == 11 && e1.state != 0 && e1.state != 43 && e1.state != 54 && e1.state != 55 && e1.state != 30 && e1.state != 57) {
					if (e1.altTargetIndex == 1) {
						e1.setState(30);
						e1.ammo = 20;
					} else if (e1.state == 32 || e1.state == 33 || e1.state == 34 || e1.state == 36 || e1.state == 25) {
						e1.setState(36);
						e1.attachTo(null);
					} else {
						e1.setState(57);
					}
					e1.lockTicks = 0;
					changed = true;
				}
				if (e1.type == 7 && e1.state != 28 && e1.state != 29 && e1.state != 23) {
					e1.setState(28);
					changed = true;
				}
				// Only state 16 deals damage to these types, using the same per-difficulty power
				// as the homing hit.
				if (state == 16 && (e1.type == 17 && e1.state != 61 && e1.state != 65 || e1.type == 21 && (e1.groundY == 0 && e1.state != 16 || e1.groundY == 1 && e1.state != 27) || e1.type == 33 && e1.state != 17
						|| e1.type == 32 && e1.state != 44 || e1.type == 23 && e1.state != 80)) {
					e1.lockTicks -= attackPowerByDifficulty[world.difficulty];
					if (e1.lockTicks > 0) {
						if (e1.type == 17) {
							e1.setState(59);
						} else if (e1.type == 21) {
							if (e1.groundY == 0) {
								e1.setState(3);
							} else if (e1.altTargetIndex - e1.lockTicks > attackPowerByDifficulty[world.difficulty] * 4) {
								e1.facingLeft = !e1.facingLeft;
								e1.setState(25);
							} else if (e1.state != 25) {
								e1.setState(26);
							}
						} else if (e1.type == 33) {
							e1.setState(10);
						} else if (e1.type == 32) {
							if (e1.state >= 45 && e1.state <= 51) {
								e1.setState(55);
							} else {
								e1.setState(42);
							}
						} else if (e1.type == 23) {
							e1.setState(74);
						}
					} else if (e1.type == 17) {
						if (e1.state != 61) {
							e1.setState(60);
						}
					} else if (e1.type == 21) {
						if (e1.groundY == 0) {
							e1.setState(16);
						} else {
							e1.setState(27);
						}
					} else if (e1.type == 33) {
						e1.setState(17);
					} else if (e1.type == 32) {
						if (e1.state >= 45 && e1.state <= 51) {
							e1.setState(55);
						} else {
							e1.setState(42);
						}
					} else if (e1.type == 23) {
						e1.setState(79);
					}
					world.playEffect(14);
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
			attachTo(world.findActor(partnerId));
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
					if (atGridCenter()) {
						// The actor is launched horizontally toward the player's side at 1280.
						velX = posX < world.player.posX ? 1280 : -1280;
						setState(1);
					}
				}
			}
			break;
		case 1:
			if (velX > 5120) {
				offsetX = 0;
			} else {
				offsetX = posX < world.player.posX ? 1280 : -1280;
			}
			// Vertical steering keeps the actor inside the player's box, with margins of 3 pixels
			// at the top and 5 at the bottom.
			if (posY < world.player.bounds[1] + 3) {
				offsetY = 7680;
			} else if (posY > world.player.bounds[3] - 5) {
				offsetY = -7680;
			} else {
				offsetY = 0;
			}
			if (Entity.overlaps(world.player.bounds, bounds)) {
				offsetX = 0;
				offsetY = 0;
				velX = 0;
				posX = world.player.posX;
				if (state == 1) {
					// This adds the difficulty's amount and caps it at maxItemCount. With a count
					// of 90, an amount of 20 and a maximum of 100, the result is 100.
					Entity.itemCounts[1] += ammoCosts[world.difficulty];
					if (Entity.itemCounts[1] > world.maxItemCount) {
						Entity.itemCounts[1] = world.maxItemCount;
					}
				}
				world.playEffect(10);
				setState(2);
			}
			break;
		case 2:
			posX = world.player.posX;
			if (atGridCenter()) {
				world.removeActor(this);
			}
			break;
		default:
			break;
		}
	}

}
