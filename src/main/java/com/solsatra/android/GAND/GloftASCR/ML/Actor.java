package com.solsatra.android.GAND.GloftASCR.ML;

public class Actor implements LayoutConstants {
	static int cameraX;
	static int cameraY;
	public static GameGraphics graphics;
	public static int actionTimer;
	protected static int baseY2;
	protected static int frameCounter;
	protected static int stateTimer;
	protected static boolean climbing;
	protected static boolean blocking;
	protected static boolean grounded;
	protected static boolean hurting;
	protected static boolean falling;
	protected static boolean sliding;
	protected static boolean swimming;
	protected static boolean dashing;
	protected static boolean crouching;
	public static int mode;
	public static int modeTimer;
	public static int animDelay;
	public static int moveDelay;
	public static int dashTimer;
	public static int climbCounter;
	public static boolean displayed;
	public static int nextState;
	public static int scoreValue;
	public static int[] itemCounts;
	public static Enemy activeTarget;
	public static Enemy currentFrame;
	public static Enemy bullet;
	public static Enemy focus;
	public static int cameraX2;
	public static int anchorX;
	public static int anchorY;
	public static int cameraY2;
	public static int behindWindow;
	public static int aheadBottom;
	public static int aheadWindow;
	static boolean canTurn;
	public static int hitCount;
	public static int comboCount;
	public static int abilityFlags;
	public static int areaType;
	public static int centerX;
	public static int centerY;
	public static int runDuration;
	public static int movePhase;
	public static int landedWindow;
	public static int leftSpan;
	public static int rightSpan;
	public static int aheadLeft;
	public static int jumpWindow;
	public static boolean blocked;
	public static boolean blockedLeft;
	public static boolean blockedRight;
	public static boolean airborne;
	public static boolean canDodge;
	public static boolean enabled;
	public static int cellNearFoot;
	public static SpriteSet canvasBuffer = new SpriteSet();
	public static boolean active = false;
	public static boolean isWaiting = false;
	public static int[] pressedKeys = new int[4];
	public static boolean isExiting = false;
	public static final int[] healthSteps = { 15, 10, 5 };
	public static final int[] shieldSteps = { 15, 10, 5 };
	protected static int pendingCount = 0;
	static int panelOffsetA = 55;
	static int panelOffsetB = 60;
	static int hitOffsetY = 68;
	static int iconOffsetA = 18;
	static int iconOffsetB = 82;
	static int barOffsetA = 111;
	static int iconOffsetC = 18;
	static int barWidth = 176;
	static int labelOffset = 42;
	static int centerLeftX2 = SCREEN_WIDTH / 2 - 27;
	static int centerTopY2 = SCREEN_HEIGHT / 2 - 105;
	static int leftButtonX = SCREEN_WIDTH / 2 - 100;
	static int leftButtonY = SCREEN_HEIGHT / 2 - 30;
	static int rightButtonX = SCREEN_WIDTH / 2 + 50;
	static int rightButtonY = SCREEN_HEIGHT / 2 - 30;
	static int centerRightX2 = SCREEN_WIDTH / 2 - 27;
	static int bottomButtonY = SCREEN_HEIGHT / 2 + 45;
	static int barHeight = 96;
	static int timeLimit = 500;
	static int maxSpeed = 500;
	static int cellHeight = 55;
	static int cellWidth = 55;
	static int hitboxWidth = 50;
	static int hudIconSize = 12;
	static int bodyHeight = 28;
	static int jumpHeight = 70;
	static int fallSpeed = 50;
	static int cellSizeAlt = 72;
	static int cellSize = 72;
	static int buttonWidth = 40;
	static int buttonHeight = 40;
	static int baseA = 0;
	static int maxRetries = 4;
	static int fallRate = 6;
	static int fallReach = 28;
	static int sizeH = 28;
	static int seed = 12345;
	static int iconIndex = 11;
	static int iconSize = 12;
	static int cursorIndex = 0;
	static int fadeSpeed = 65;
	static int baseB = 0;
	static int noneIndex = -1;
	static int lastTarget = -1;
	static final int[] jumpLevels = { 5, 8, 10 };
	static final int[] walkStateSet = { 77, 78, 79, 65568, 65568 };
	static final int[] runStateSet = { 77, 163, 164, 16388, 16388 };
	static final int[] jumpStateSet = { 77, 166, 167, 33024, 33024 };
	public static final int typeToSprite[] = { 0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 10, 16, 17, 21, 22, 23, 10,
		24, 25, 26, 27, 28, 29, 26, 26, 22, 6, 31, 32, 20, -1, -1, -1 };
	public static boolean frozen = false;
	public static Enemy activePlayer = null;
	static Enemy[] candidates = new Enemy[32];
	public static int turnAngle = 90;
	static boolean attacking = false;
	static boolean attacking2 = false;
	static boolean resetPending = false;
	static boolean animate = true;
	static boolean isTutorial = false;
	static boolean actionPressed = false;
	static boolean actionDone = false;
	public Enemy attachedTo;
	public Enemy partner;
	public int drawX;
	public int drawY;
	public int hurtTicks;
	public int imageId;
	public int lifeTicks;
	public int animIndex;
	public int actionFlag;
	public int ageTicks;
	public boolean boundsDirty;
	public int id;
	private int savedIndex;
	public int lastAction = -1;
	public int queuedState = -1;
	public int state = -1;
	public int offsetX = 0;
	public int offsetY = 0;
	public boolean removed = false;
	public int hitPoints = 10;
	public int range = 1;
	public boolean isFlipped = false;
	protected Enemy linkedEnemy = null;
	protected int stepSize = 1;
	protected int hitSize = 10;
	protected int waitTicks = 0;
	protected int phaseTicks = 0;
	public int idleTicks = 0;
	public int groupId;
	public int posX;
	public int posY;
	public int fixedX;
	public int fixedY;
	public int type;
	public boolean facingLeft;
	public int flags;
	public SpriteSet animData;
	public int aiMode;
	public int frameCountA;
	public int lockTicks;
	public int partnerId;
	public int ammo;
	public int groundY;
	public int direction;
	public int altTargetIndex;
	public int attributes;
	public int mode2;
	public int spriteIndex;
	public int counter;
	public Enemy childFrame;
	public int velX;
	public int cooldown;
	public int velY;
	public int[] bounds;
	public int[] hitBounds;
	public int[] outerBounds;

	public Actor() {
	}

	public Actor(short[] data) {
		this.groupId = data[1];
		this.posX = data[2];
		this.posY = data[3];
		// Positions are also kept in fixed point with 8 fraction bits, so posX 100 gives fixedX
		// 25600.
		this.fixedX = this.posX << 8;
		this.fixedY = this.posY << 8;
		this.type = data[0];
		// Only bit 0 of data[6] sets the facing, but flags keeps all of data[6].
		this.facingLeft = (data[6] & 1) != 0;
		this.flags = data[6];

		// The sprite is chosen from the type as read, before the variant remapping below, so a
		// remapped type keeps its base type's sprite. An entry of -1 leaves animData null, and the
		// type must index into typeToSprite.
		if (Actor.typeToSprite[this.type] != -1)
		{
			this.animData = Game.loadSprite(Actor.typeToSprite[this.type]);
		}

		// Some types switch to a variant depending on their initial state
		if (this.type == 11) {
			// The higher threshold is tested first; data[5] of 71 or more gives 23, 58 to 70 gives
			// 17, and anything lower stays 11.
			if (data[5] >= 71) {
				this.type = 23;
			}
			else if (data[5] >= 58) {
				this.type = 17;
			}
		}
		if (this.type == 21 && data[5] >= 39) {
			this.type = 32;
		}
		if (this.type == 26) {
			if (data[5] >= 13) {
				this.type = 31;
			}
			else if (data[5] >= 5) {
				this.type = 30;
			}
		}
		if (this.type == 33 && data[5] >= 20) {
			this.type = 7;
		}

		switch(this.type) {
			case 0:
				this.aiMode = 101;
				// itemCounts is static and shared, so each type 0 or 25 actor that is built
				// replaces the counts of any earlier one.
				Actor.itemCounts = new int[2];
				Actor.itemCounts[1] = Game.initialSupply;
				this.frameCountA = 2;
				this.lockTicks = 3;
				break;
			case 1: {
				this.aiMode = 101;
				// The limits are offsets from the spawn point: posX 100 with data[7] 30 and
				// data[8] 40 gives attributes 70 and counter 140.
				this.attributes = this.posX - data[7];
				this.counter = this.posX + data[8];
				this.ammo = data[9];
				this.altTargetIndex = data[10];
				this.groundY = data[11];
				// groundY is clamped to 0..2.
				if (this.groundY < 0)
					this.groundY = 0;
				if (this.groundY > 2)
					this.groundY = 2;
				this.cooldown = 0;
			} break;
			case 2:
				this.aiMode = 300;
				this.flags |= 0x80;
				break;
			case 3:
				if (data[5] == 0x1a)
					this.aiMode = 102;
				else
					this.aiMode = 1;
				if (data[5] == 0x11) {
					this.attributes = this.posX - data[7];
					this.counter = this.posX + data[8];
				} else {
					this.attributes = data[7];
					this.groundY = data[8];
				}
				if (data[5] == 0 || data[5] == 15 || data[5] == 33)
					this.aiMode = 2;
				this.range = 2;
				this.ammo = data[9];
				this.partnerId = data[10];
				break;
			case 4:
				this.aiMode = 0;
				if ((data[5] == 0x17) || (data[5] == 0x2B))
					this.aiMode = 20;
				if (data[5] == 50)
					this.flags |= 0x10;
				this.attributes = data[4];
				this.groundY = data[5];
				this.ammo = data[7];
				this.altTargetIndex = data[8];
				this.counter = data[9];
				this.mode2 = data[10];
				this.range = 2;
			break;
			case 5:
				this.aiMode = 300;
				this.groundY = data[4];
				this.ammo = data[7];
				this.altTargetIndex = data[8];
				this.direction = data[9];
				this.attributes = data[10];
				this.counter = data[11];
				this.flags |= 0x80;
				break;
			case 6:
				this.aiMode = 100;
				break;
			case 7:
				this.attributes = data[7];
				this.counter = data[8];
				this.ammo = data[9];
				this.aiMode = 100;
				break;
			case 9:
				this.aiMode = 99;
				this.partnerId = data[7];
				break;
			case 10:
				this.aiMode = 0;
				this.ammo = data[11];
				this.partnerId = data[12];
				this.mode2 = data[13];
				this.direction = data[14];
				this.spriteIndex = data[15];
				break;
			case 11:
				this.aiMode = 100;
				// ammo reads data[2], the same record value that posX was set from.
				this.ammo = data[2];
				this.direction = 1;
				if (data[4] == 1)
					this.direction = 0;
				// Game.difficulty indexes this table, so it must stay within the table's range.
				this.lockTicks = Enemy.maxHealthByLevel[Game.difficulty];
				this.attributes = data[7];
				this.counter = data[8];
				this.partnerId = data[9];
				this.mode2 = data[10];
				this.altTargetIndex = data[11];
				if (data[5] == 33)
					this.flags |= 0x10;
				break;
			case 12: {
				this.aiMode = 0;
				if (data[5] == 1)
					this.flags |= 0x10;
				this.ammo = data[7];
				this.groundY = data[8];
				} break;
			case 13: {
				this.aiMode = 99;
				this.direction = 0;
				if (data[4] == 1)
					this.direction = 1;
				else
				if (data[4] == 2)
					this.direction = 2;
				this.hitSize = data[7];
			} break;
			case 14: {
				this.aiMode = 302;
				this.attributes = data[7];
				this.groundY = data[8];
			} break;
			case 15:
				this.aiMode = 301;
				break;
			case 16:
				this.aiMode = 200;
				if (data[5] == 1)
					this.flags |= 0x10 | 0x80;
				break;
			case 17: {
				this.direction = data[4];
				this.aiMode = 100;
				this.lockTicks = Enemy.maxHealthByLevel[Game.difficulty];
			} break;
			case 18:
				this.aiMode = -1;
				break;
			case 19:
				if ((data[6] & 0x20) != 0)
					this.flags |= 0x20 | 0x80;
				if (data[5] == 5)
					this.velX = 8 * 256;
				this.aiMode = 200;
				break;
			case 20:
				this.aiMode = 300;
				break;
			case 21: {
				this.aiMode = 102;
				this.lockTicks = 550;
				this.groundY = data[7];
				this.ammo = data[8];
				// altTargetIndex starts equal to lockTicks, so both are 550.
				this.altTargetIndex = this.lockTicks;
			} break;
			case 22:
				this.attributes = data[7];
				this.counter = data[8];
				this.ammo = data[9];
				this.aiMode = 1;
				if ((data[5] == 28) || (data[5] == 4) || (data[5] == 18)) {
					if (data[5] == 28)
						this.aiMode = 2;
					this.flags |= 0x10;
				}
				break;
			case 23:
				this.aiMode = 100;
				this.lockTicks = Enemy.speedTiersSlow[Game.difficulty];
				if (data[5] == 0x51)
					this.aiMode = -1;
			break;
			case 24:
				this.aiMode = 99;
				break;
			case 25:
				this.aiMode = 101;
				Actor.itemCounts = new int[2];
				Actor.itemCounts[1] = 90;
				this.frameCountA = 2;
				this.lockTicks = 3;
				// This is -10 whole units in fixed point, -2560 raw.
				this.velY = -10 * 256;
				// Writing 24 into data[0] changes the caller's array, so after this constructor
				// the record reads as type 24. The child is built from it as a type 24 actor.
				data[0] = 24;
				this.childFrame = new Enemy(data);
				break;
			case 26: {
				this.aiMode = 100;
				this.spriteIndex = data[4];
				data[0] = 24;
				this.childFrame = new Enemy(data);
				this.direction = data[7];
				this.groundY = data[8];
				this.ammo = data[9];
				this.lockTicks = 100;
				this.attributes = data[10];
				this.counter = data[11];
				this.mode2 = data[12];
				this.altTargetIndex = data[13];
				this.partnerId = data[14];
			} break;
			case 27: {
				this.cooldown = 0;
				this.aiMode = 0;
				// For example, data[4] of 2 puts groundY 48 below posY.
				this.groundY = this.posY + data[4] * 24;		// 24 = 3 Tiles
				this.attributes = this.posY;
				this.counter = data[7];
				this.ammo = data[8];
				if ((data[5] == 0) || (data[5] == 3)) {
					this.flags |= 0x20;
				}
			} break;
			case 28: {
				this.aiMode = 100;
				this.spriteIndex = data[4];
				this.direction = data[7];
				this.groundY = data[8];
				this.ammo = data[9];
			} break;
			case 29:
				this.aiMode = 300;
				this.spriteIndex = data[4];
				this.direction = data[7];
				break;
			case 30: {
				this.aiMode = 100;
				this.spriteIndex = data[4];
				data[0] = 24;
				this.childFrame = new Enemy(data);
				this.direction = data[7];
				this.groundY = data[8];
				this.ammo = data[9];
				this.lockTicks = 100;
				this.attributes = data[10];
				this.counter = data[11];
			} break;
			case 31: {
				this.aiMode = 100;
				this.spriteIndex = data[4];
				data[0] = 24;
				this.childFrame = new Enemy(data);
				this.direction = data[7];
				this.groundY = data[8];
				this.ammo = data[9];
				this.lockTicks = 400;
				this.attributes = data[10];
				this.counter = data[11];
				this.mode2 = data[12];
				this.altTargetIndex = data[13];
				this.partnerId = data[14];
			} break;
			case 32:
				this.aiMode = 100;
				this.lockTicks = Enemy.difficultySpeeds[Game.difficulty];
				break;
			case 33: {
				this.aiMode = 102;
				this.lockTicks = 550;
				this.ammo = this.lockTicks;
				this.altTargetIndex = 0;
			} break;
			case 34: {
				this.spriteIndex = data[4];
				this.aiMode = 100;
				this.lockTicks = 400;
				data[0] = 24;
				this.childFrame = new Enemy(data);
				this.partnerId = data[7];
				this.direction = data[8];
			} break;
			case 36:
				this.aiMode = 300;
				this.partnerId = data[7];
				this.flags |= 0x80;
				break;
			case 37: {
				this.ammo = data[13];
				this.altTargetIndex = data[14];
				this.flags |= 0x10;
			} break;
			default:
				break;
		}

		// Type 24 always starts in state 0 and ignores data[5]. Type 37 is never given a state, so
		// it keeps -1.
		if (this.type == 24) {
			this.setState(0);
		} else if (this.type == 37) {
			// No state on load
		} else if (this.type == 27 && (this.flags & 0x40) != 0) {
			this.setState(data[5]);
			this.flags |= 0x40;
		} else {
			this.setState(data[5]);
		}

		// The box is an offset and size from the spawn point. posX 100 with data[7] 10 and data[9]
		// 20 gives x 110..130.
		if (this.type == 14 || this.type == 37 || this.type == 10) {
			this.bounds = new int[4];
			this.hitBounds = new int[4];
			this.outerBounds = new int[4];
			this.bounds[0] = data[7] + this.posX;
			this.bounds[1] = data[8] + this.posY;
			this.bounds[2] = this.bounds[0] + data[9];
			this.bounds[3] = this.bounds[1] + data[10];

			if (this.type == 37) {
				this.hitBounds[0] = this.posX;
				this.hitBounds[1] = this.posY;
				this.hitBounds[2] = this.hitBounds[0] + data[11];
				this.hitBounds[3] = this.hitBounds[1] + data[12];
			}
		} else if (this.type == 0 || this.type == 1) {
			// Types 0 and 1 get no bounds arrays here. setState reads bounds for type 0 only when
			// it moves from state 70 to state 51, which cannot happen while state is still -1.
			this.runUntilDone();
		} else if (this.type == 5) {
			this.bounds = new int[4];
			this.hitBounds = new int[4];
			this.outerBounds = new int[4];
			this.bounds[0] = this.posX;
			this.bounds[1] = this.posY;
			this.bounds[2] = this.bounds[0] + data[12];
			this.bounds[3] = this.bounds[1] + data[13];
		} else {
			this.getBox();
		}
	}

	/**
	 * clearBusy undoes this by resetting displayed and busyState.
	 */
	protected static void setPendingState(int state) {
		Actor.displayed = true;
		Actor.nextState = state;
		Game.busyState = 35;
	}

	/** Tests whether the given point lies inside the given rect. */
	static boolean inRange(int testX, int testY, int[] arr) {
		// arr is left, top, right, bottom, and every edge counts as inside.
		if (testX < arr[0]) {
			return false;
		}
		if (testX > arr[2]) {
			return false;
		}
		if (testY < arr[1]) {
			return false;
		}
		if (testY > arr[3]) {
			return false;
		}
		return true;
	}

	/** Tests the intersection of two rectangles */
	static boolean overlaps(int[] intersect1, int[] intersect2) {
		try {
			// The edges are inclusive, so rectangles that only touch still count as overlapping.
			if (intersect1[0] > intersect2[2]) {
				return false;
			}
			if (intersect1[2] < intersect2[0]) {
				return false;
			}
			if (intersect1[1] > intersect2[3]) {
				return false;
			}
			if (intersect1[3] < intersect2[1]) {
				return false;
			}
            // zero-size rects never overlap
            if (intersect1[0] == intersect1[2] && intersect1[1] == intersect1[3]) {
				return false;
			}
            if (intersect2[0] == intersect2[2] && intersect2[1] == intersect2[3]) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	protected static boolean isHazardType(int type) {
		switch (type) {
		case 17:
		case 18:
		case 20:
		case 21:
		case 23:
		case 25:
		case 26:
		case 27:
		case 30:
		case 43:
		case 44:
		case 51:
		case 123:
		case 124:
		return true;
		default:
		return false;
		}
	}

	protected static boolean isPassableType(int type) {
		switch (type) {
		case 0:
		case 1:
		case 3:
		case 9:
		case 13:
		case 14:
		case 15:
		case 16:
		case 31:
		case 89:
		return true;
		default:
		return false;
		}
	}

	protected static void clearBusy() {
		Actor.displayed = false;
		Game.busyState = 0;
	}

	// returns true when no action is pending and active is false; uses up one item if any is left
	public static boolean consumeItem() {
		// itemCounts must be non-null here, which only holds after a type 0 or 25 actor was built
		// and before resetState.
		if (Actor.actionTimer != 0 || Actor.active)
			return false;
		// The timer is set even when no items are left, so a call with none left still returns
		// true and blocks the next two or three calls.
		Actor.actionTimer = 3;
		if (Actor.itemCounts[1] >  0) {
			// The step depends on difficulty (5, 8 or 10), and only a positive count is tested
			// first. At difficulty 2, a count of 3 ends at -7.
			Actor.itemCounts[1] -= Actor.jumpLevels[Game.difficulty];
			Game.playSound(3);
		}
		return true;
	}

	public static void resetState() {
		Actor.displayed = false;
		Actor.nextState = 1;
		Actor.currentFrame = null;
		Actor.activeTarget = null;
		Actor.bullet = null;
		Actor.itemCounts = null;
		Actor.focus = null;
		Actor.activePlayer = null;
		Actor.anchorX = 0;
		Actor.anchorY = 0;
		Actor.actionTimer = 0;
		Actor.scoreValue = 0;
		Enemy.hidden = false;
		Enemy.chasing = false;
		Game.player = null;
		Game.lockedTarget = null;
		Game.carriedEnemy = null;
		Game.hitEnemy = null;
		Actor.isWaiting = false;
		// 32 matches the size of candidates.
		for(int i = 0; i < 32; ++i) {
			Actor.candidates[i] = null;
		}
		Actor.pendingCount = 0;
		Actor.climbCounter = 0;
		Enemy.cameraState = 0;
	}

	protected static boolean canLink() {
		if (Actor.mode != 0) {
			return false;
		}
		// This needs Game.player to be non-null whenever mode is 0.
		switch (Game.player.state) {
		case 47:
		case 77:
		case 78:
		case 79:
		case 91:
		case 101:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
			return true;
		default:
			return false;
		}
	}

	void setState(int newState) {
		if (this.type == 0) {
			// This runs on any call made while in state 17, even when newState is also 17.
			if (this.state == 17 && Actor.displayed) {
				Actor.clearBusy();
			}

			if (newState == 51) {
				Actor.baseY2 = this.posY;
			}

			if (newState == 51 && this.state == 70) {
				// Entering 51 from 70 moves the actor down by its box height. A box from y 40 to
				// 64 adds 24. baseY2 was already recorded from the old posY on the line above.
				this.posY += this.bounds[3] - this.bounds[1];
			}

			// state 5 is only left for states 6 and 146
			if (this.state == 5 && newState != 6 && newState != 146) {
				return;
			}
		}

		// Types 26, 30 and 31 play the sound only when they enter the state. The other types play
		// it on every call, including one that repeats the current state.
		if (Game.levelIndex == 8 && (
				this.type == 11 && (newState == 0 || newState == 43) ||
				this.type == 17 && newState == 61 ||
				this.type == 23 && newState == 80 ||
				this.type == 32 && newState == 44 ||
				this.type == 26 && newState == 2 && this.state != 2 ||
				this.type == 30 && newState == 7 && this.state != 7 ||
				this.type == 31 && newState == 18 && this.state != 18)) {
			Game.playSound(0);
		}

		// Setting the current state again keeps the animation and timers running.
		if (newState != this.state) {
			// Leaving state 43 does not overwrite lastAction, so it still holds the state that
			// came before 43.
			if (this.state != 43) {
				this.lastAction = this.state;
			}
			this.state = newState;
			this.animIndex = 0;
			this.actionFlag = 0;
			this.ageTicks = 0;
			this.flags &= ~0x40;
			this.boundsDirty = true;
		}
	}

	public void drawEntity(int kind) {
		this.imageId = getImageId(kind);
		// -999 marks kinds with no image. Kind 11's 1066 is also skipped.
		if ((this.imageId != -999) && (this.imageId != 1066)) {
			// The frame is centred on the actor. posX 100, cameraX 40 and sizeH 28 give a left
			// edge of 46.
			Game.drawFrame(this.posX - Actor.sizeH / 2 - Actor.cameraX, this.posY - Actor.fallReach / 2 - Actor.cameraY, Actor.sizeH, Actor.fallReach, Actor.iconIndex, this.imageId);
			Actor.canvasBuffer = this.animData;
		}
	}

	public int getImageId(int kind) {
		switch (kind) {
		case 4:
		case 8:
		case 17:
		case 32:
		case 30:
			return 1105;
		case 1:
		case 7:
		case 21:
		case 31:
			return 1102;
		case 0:
			return 1;
		case 2:
			return 1103;
		case 3:
		case 10:
		case 16:
			return 1104;
		case 5:
		case 9:
		case 18:
			return 1106;
		case 13:
		case 6:
			return 1108;
		case 11:
			return 1066;
		case 23:
			return 1197;
		case 37:
			return 1198;
		default:
			return -999;
		}
	}

	public void setAnimation(int idleTicks) {
		// Once idleTicks is negative, it is never overwritten here.
		if (this.idleTicks >= 0) {
			this.idleTicks = idleTicks;
		}
	}

}
