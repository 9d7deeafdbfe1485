/*
 * Holds the data of one game object and the static state that the per-frame handlers of all
 * objects share. The short[] constructor turns a level record into a typed object with its first
 * state and boxes. setState, advanceAnim and getBox keep the animation and the left, top, right,
 * bottom boxes in step, while moveStep and probeTiles sample the 24-pixel tile grid into static
 * tile and wall fields. One chain of handlers runs from updateState to think, and the pairs
 * interact then updateState2 and updateBehavior then updateMovement work the same way: each
 * handler skips its own switch once another has set the static stateHandled or skipRest flag.
 * handleEvent lets one object push a reaction onto another. Positions are whole pixels, while
 * fixedX, fixedY, velocities and rope coordinates carry 8 fraction bits.
 */
package com.solsatra.android.GAND.GloftASCR.ML;

import com.solsatra.android.GAND.GloftASCR.actor.*;
import java.util.Arrays;

/**
 * Implements LayoutConstants so that SCREEN_WIDTH, VIEW_CENTER_X and the other layout values can
 * be used unqualified. Static fields exist once for the whole game and are read and written by the
 * handlers of whichever object is updating, so their values carry over from the object that ran
 * last. Instance fields hold one object's own data.
 */
public class Actor implements LayoutConstants {
	/**
	 * View offset saved by render while the camera follows a type 0 or 25 actor. drawEntity
	 * subtracts it to turn world positions into screen positions.
	 */
	static int cameraX;
	static int cameraY;
	public static GameGraphics graphics;
	/**
	 * Item-use cooldown. consumeItem sets it to 3 and refuses to spend while it is nonzero, and
	 * updateState counts it down by one per call, so a second use needs three updateState calls in
	 * between.
	 */
	public static int actionTimer;
	/**
	 * World y where the last fall began. setState records it when a type 0 actor enters state 51,
	 * and event 21 in handleEvent turns the drop measured from here into a change of the item
	 * count.
	 */
	protected static int fallStartY;
	/**
	 * Counts consecutive updateState calls that clipped velY at 5120. Any call with velY under the
	 * cap resets it to 0.
	 */
	protected static int frameCounter;
	/**
	 * Tick counter for walking and dashing. States 14 and 15 add one per call, state 16 zeroes it,
	 * and tryJumpSideways zeroes it when state 14 is entered from another state.
	 */
	protected static int stateTimer;
	/**
	 * Permission flags for the current frame. updateState clears all nine on its normal path after
	 * the tile probe, the state handlers set the ones their state allows, and think reads them to
	 * decide which inputs may start a new action this frame.
	 */
	protected static boolean climbing;
	protected static boolean blocking;
	protected static boolean grounded;
	protected static boolean hurting;
	protected static boolean falling;
	protected static boolean sliding;
	protected static boolean swimming;
	protected static boolean dashing;
	protected static boolean crouching;
	/**
	 * Active tool mode. 0 is the default, and 1, 2, 4 and 8 each select a branch in think, castRay
	 * and handleAimInput. requestMode is the gated way to change it, because it checks the mode's
	 * bit in unlockedModes first.
	 */
	public static int mode;
	/**
	 * Uses left in mode 1. Each launch in handleAimInput takes one. At 0 the mode falls back to 0,
	 * and requestMode(1) is refused until the count is raised again.
	 */
	public static int modeTimer;
	/**
	 * Uses left in mode 4. think takes one per use and calls requestMode(0) when the count reaches
	 * 0.
	 */
	public static int animDelay;
	/**
	 * Bit mask of the modes requestMode accepts. Bits 16 and 32 also enable the run and jump combo
	 * tables in checkCombos.
	 */
	public static int unlockedModes;
	/**
	 * Skill bits. Bit 1 enables the dash in handleHopInput.
	 */
	public static int unlockedSkills;
	/**
	 * Shared counter with two uses. updateClimb builds it up with key presses toward 40. Other
	 * code loads it with 8, 15 or 20 as a budget that must stay above 0 for a hold to continue, as
	 * in updateRope and interact state 45.
	 */
	public static int climbCounter;
	/**
	 * Set by startSlowMotion and cleared by clearBusy and resetState. setState on a type 0 actor
	 * ends it when the actor is in state 17.
	 */
	public static boolean slowMotion;
	/**
	 * Factor passed to startSlowMotion. resetState puts it back to 1.
	 */
	public static int slowFactor;
	public static int scoreValue;
	/**
	 * Shared item counts; index 1 holds the count that is spent and refilled. Only the type 0 and
	 * 25 constructors allocate the array, and resetState sets it to null. consumeItem, updateState
	 * and handleEvent index it without a null test, so such an actor must have been built since
	 * the last reset.
	 */
	public static int[] itemCounts;
	/**
	 * Object the player currently stands on. interact states 89 and 90 set it when the player
	 * lands inside the object's box and clear it when the player leaves. Many ground checks accept
	 * it in place of blocked.
	 */
	public static Enemy activeTarget;
	/**
	 * Object recorded by events 38 and 40 and by a capture in updateBehavior. Events 20, 28 and 4
	 * clear it.
	 */
	public static Enemy currentFrame;
	/**
	 * Output slot of createSprite. addSprite moves the sprite into attachedSprite and clears this
	 * slot. Other callers read the slot right after the call and hand the sprite to
	 * GameWorld.addActor.
	 */
	public static Enemy newSprite;
	/**
	 * Object the aim or the rope currently points at. selectTarget and castRay set it together
	 * with aimTarget, and several states clear it.
	 */
	public static Enemy focus;
	/**
	 * Scratch value shared by updateRope and updateSwing. updateRope zeroes it when it seeds a new
	 * rope at the hand.
	 */
	public static int cameraX2;
	/**
	 * Rope tip in 8.8 fixed point. updateRope treats 0,0 as no rope and seeds the tip from the
	 * hand position, so the paths that end a rope reset both values to 0.
	 */
	public static int anchorX;
	public static int anchorY;
	/**
	 * Ray start and current end from castRay, in 8.8 fixed point. handleAimInput places the thrown
	 * object at the ray start when it launches.
	 */
	public static int rayStartX;
	public static int rayStartY;
	public static int rayEndX;
	public static int rayEndY;
	/**
	 * Copy of the player's stateFlags bit 0x80 as interact read it at the start of its last call.
	 * updateState2 reads this copy.
	 */
	static boolean playerWasRiding;
	/**
	 * Centre of the box after the last moveStep. alignTo flags 0x4 and 0x20 move an object so that
	 * its new box is centred on this point.
	 */
	public static int boxCenterX;
	public static int boxCenterY;
	/**
	 * Tile codes sampled around the current object. probeTiles fills the head row, the row below
	 * the head, the foot row with the rows above and below it, and the foot row one column to each
	 * side. moveStep fills leftSideTile and rightSideTile with the highest code it meets along
	 * each side.
	 */
	public static int headTile;
	public static int belowHeadTile;
	public static int aboveGroundTile;
	public static int groundTile;
	public static int belowGroundTile;
	public static int leftSideTile;
	public static int rightSideTile;
	public static int lowerLeftTile;
	public static int lowerRightTile;
	/**
	 * Height in rows of the wall that moveStep found on each side. States 14 and 15 pick climb
	 * states 159 to 161 for spans of 1 to 3.
	 */
	public static int leftWallRows;
	public static int rightWallRows;
	/**
	 * Set by probeTiles when the foot tile is solid (10 or more) and is not tile 18. Most handlers
	 * treat it, or a set activeTarget, as standing.
	 */
	public static boolean blocked;
	/**
	 * Set by moveStep when a resolve pushed the object down out of a ceiling tile. The wall grab
	 * is refused while it is set.
	 */
	public static boolean hitCeiling;
	/**
	 * Wall contact flags from moveStep or checkGround. canStep reads the flag on the side of
	 * motion.
	 */
	public static boolean wallLeft;
	public static boolean wallRight;
	/**
	 * Cleared by probeTiles on slopes and on stacked ground. moveStep pushes out of side walls
	 * only while it is still true.
	 */
	public static boolean canPushOut;
	/**
	 * probeTiles sets it when velY is nonzero or the ground is a slope, and clears it under a
	 * solid head. moveStep corrects posY only while it is set.
	 */
	public static boolean snapVertical;
	/**
	 * Gauge counted down in updateState while GameWorld.isBoostActive() holds. At 0, each
	 * updateState call spends an item instead.
	 */
	public static int powerGauge;
	/**
	 * Animation table last drawn by drawEntity.
	 */
	public static AnimTable canvasBuffer = new AnimTable();
	/**
	 * Together with freeMove, switches updateState to free movement that bypasses physics and
	 * items.
	 */
	public static boolean active = false;
	public static boolean isWaiting = false;
	/**
	 * Scratch box written by hitsBox. Its contents hold only until the next hitsBox call.
	 */
	public static int[] scratchBox = new int[4];
	public static boolean isExiting = false;
	public static final int[] healthSteps = { 15, 10, 5 };
	public static final int[] shieldSteps = { 15, 10, 5 };
	/**
	 * Zeroed by resetState.
	 */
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
	/**
	 * Positions relative to the screen centre, computed once when the class loads, from the
	 * LayoutConstants screen size.
	 */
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
	/**
	 * drawEntity draws a fallReach by sizeH square, 28 by 28, centred on the position, and passes
	 * iconIndex as its sheet argument.
	 */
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
	/**
	 * Item cost per hit, indexed by GameWorld.difficulty, so the difficulty must be 0, 1 or 2. At
	 * difficulty 2, consumeItem takes 10.
	 */
	static final int[] itemCosts = { 5, 8, 10 };
	/**
	 * Combo tables read by queueCombo: three states followed by two key masks. checkCombos tries
	 * walkStateSet first, and needs unlockedModes bit 16 for runStateSet and bit 32 for
	 * jumpStateSet.
	 */
	static final int[] walkStateSet = { 77, 78, 79, 65568, 65568 };
	static final int[] runStateSet = { 77, 163, 164, 16388, 16388 };
	static final int[] jumpStateSet = { 77, 166, 167, 33024, 33024 };
	/**
	 * Animation id for each record type. The table has 40 entries, so record types must lie in 0
	 * to 39. -1 means the type loads no animation, and getBox then leaves its boxes at the bare
	 * position. The constructor indexes the table with the type before the variant switch.
	 */
	public static final int typeToSprite[] = { 0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 10, 16, 17, 21, 22, 23, 10,
		24, 25, 26, 27, 28, 29, 26, 26, 22, 6, 31, 32, 20, -1, -1, -1 };
	public static boolean freeMove = false;
	public static Enemy aimTarget = null;
	/**
	 * Scratch list of up to 32 candidate targets for selectTarget and castRay. Their scans stop at
	 * the first null entry, so each fill clears the whole list first.
	 */
	static Enemy[] candidates = new Enemy[32];
	/**
	 * Aim angle. 90 aims level and handleAimInput clamps the angle to 30..150. The pose frame is
	 * (aimAngle - 20) / 20, which gives frames 0 to 6.
	 */
	public static int aimAngle = 90;
	/**
	 * Frame flags shared by the handler chains. stateHandled means a state was already handled
	 * this frame, so later handlers skip their switch. skipRest makes them skip everything; think,
	 * updateState2 and updateMovement clear it when they see it.
	 */
	static boolean stateHandled = false;
	static boolean skipRest = false;
	/**
	 * Results of updateBehavior handed to updateMovement. isDisengaged skips the contact checks,
	 * and canDeliver, canGrab, canHit and canContact gate tryDeliver, tryGrab, resolveHit and
	 * checkContact.
	 */
	static boolean isDisengaged = false;
	static boolean canDeliver = true;
	static boolean canGrab = false;
	static boolean canHit = false;
	static boolean canContact = false;
	/**
	 * Helper sprite owned and positioned by this object. drop and releaseRefs let go of it.
	 */
	public Enemy attachedSprite;
	/**
	 * Object this one is linked to. attachTo is the usual way to set it, because it keeps the
	 * partner's 0x100 flag in step with the link.
	 */
	public Enemy partner;
	/**
	 * velX, velY, accelX and accelY use 8.8 fixed point, so 256 is one pixel.
	 */
	public int accelX;
	public int accelY;
	/**
	 * Last chooseAction result, stored by updateBehavior. The values 0 and 6 choose branches there
	 * and in updateMovement.
	 */
	public int hurtTicks;
	/**
	 * Image id last picked by drawEntity.
	 */
	public int imageId;
	public int lifeTicks;
	/**
	 * animIndex is the frame within the current state's animation and frameTick the tick within
	 * that frame; setState resets both. A negative frameTick makes getBox and render use
	 * whole-frame data instead.
	 */
	public int animIndex;
	public int frameTick;
	/**
	 * Ticks since the state began. advanceAnim counts them and setState resets them.
	 * updateOnPlatform reads a partner value of 1 as the partner's first tick.
	 */
	public int ageTicks;
	/**
	 * Set by setState. handleEvent rebuilds the boxes while it is set, and getBox clears it.
	 */
	public boolean boundsDirty;
	public int id;
	/**
	 * Copy of counter taken in states 74 and 86 and restored when state 75 runs out.
	 */
	private int savedIndex;
	/**
	 * lastState is the state before the current one, except that leaving 43 keeps the older value.
	 * queuedState holds a combo step from queueCombo until the animation ends, and -1 means none.
	 */
	public int lastState = -1;
	public int queuedState = -1;
	public int state = -1;
	/**
	 * A nonzero offsetX sends updateBehavior state 5 or 39 to state 4 when its animation ends.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Set in updateBehavior states 3 and 38. Once it is set, those states test the patrol limits
	 * on each update.
	 */
	public boolean removed = false;
	/**
	 * isNearPlayer overwrites this with the span distance to the view centre. createSprite sets it
	 * to 0.
	 */
	public int hitPoints = 10;
	/**
	 * Largest span distance at which isNearPlayer still tests the box. Types 3 and 4 use 2.
	 */
	public int range = 1;
	public boolean isFlipped = false;
	protected Enemy linkedEnemy = null;
	/**
	 * Rope length in 10-pixel units while swinging. updateRope sets it from the hook distance, and
	 * updateSwing eases it into 8..12.
	 */
	public int holdSegment = 1;
	/**
	 * Type 13 outer-box half-size in 12-pixel steps, taken from record word 7.
	 */
	public int segmentCount = 10;
	/**
	 * Swing speed and angle, both with 8 fraction bits. updateRope starts them and updateSwing
	 * integrates them.
	 */
	public int swingSpeed = 0;
	public int swingAngle = 0;
	/**
	 * Written through setIdleTicks, which writes only while the value is not negative. advanceAnim
	 * clears it when an animation wraps.
	 */
	public int idleTicks = 0;
	/**
	 * Group id from record word 1. createSprite marks the sprites it creates with -1.
	 */
	public int groupId;
	/**
	 * Whole-pixel position. fixedX and fixedY hold the same position with 8 fraction bits, as posX
	 * << 8.
	 */
	public int posX;
	public int posY;
	public int fixedX;
	public int fixedY;
	/**
	 * Record type after the constructor's variant switch. It picks the branches in most methods.
	 */
	public int type;
	public boolean facingLeft;
	/**
	 * Bit field. Bit 1 is the facing from the record. 0x40 freezes the animation and setState
	 * clears it. 0x100 marks an object that is another's partner. 0x10, 0x20 and 0x80 are set per
	 * type in the constructor and by applyEffect.
	 */
	public int flags;
	public AnimTable animData;
	/**
	 * Behaviour number set per type in the constructor. Some sprites are created with the owner's
	 * aiMode plus or minus one.
	 */
	public int aiMode;
	/**
	 * Small state mask. The constructor gives a type 0 or 25 actor the value 2. updateState holds
	 * it at 1 or below while GameWorld.alertTimer runs and at 2 or above otherwise. Bits 0x4 and
	 * 0x8 are one-shot marks set by events 32 and 31.
	 */
	public int stateFlags;
	/**
	 * Per-type counter set by the constructor: a difficulty-table value for types 11, 17, 23 and
	 * 32, and fixed values for several others. Various paths later set it to 3 or 0.
	 */
	public int lockTicks;
	public int partnerId;
	/**
	 * Generic per-type slots. The constructor fills them from record words that differ by type, so
	 * their meaning depends on the type. For example, ammo and altTargetIndex are often passed to
	 * GameWorld.findActor, with -1 meaning none.
	 */
	public int ammo;
	public int groundY;
	public int direction;
	public int altTargetIndex;
	public int attributes;
	public int mode2;
	public int spriteIndex;
	public int counter;
	/**
	 * Second object built from the same record for types 25, 26, 30, 31 and 34, always as type 24.
	 * releaseRefs releases it as well.
	 */
	public Enemy childActor;
	public int velX;
	public int cooldown;
	public int velY;
	/**
	 * Boxes as left, top, right, bottom in world pixels. bounds is the main box, hitBounds a
	 * second box used by many overlap tests, and outerBounds the box that isNearPlayer tests
	 * against the view. getBox rebuilds them from the animation for most types.
	 */
	public int[] bounds;
	public int[] hitBounds;
	public int[] outerBounds;

	/**
	 * No-argument constructor. Fields keep their declared defaults, including state -1 and
	 * hitPoints 10.
	 */
	public Actor() {
	}

	/**
	 * Builds an object from a level record. Word 0 is the type, 1 the group, 2 and 3 the position,
	 * 5 the initial state and 6 the flags; word 4 and the words from 7 on are per-type values. For
	 * types 25, 26, 30, 31 and 34, word 0 of the caller's array is overwritten with 24 when the
	 * child is built, so the array is changed in place.
	 */
	public Actor(short[] data) {
		this.groupId = data[1];
		this.posX = data[2];
		this.posY = data[3];
		// Fixed-point copies with 8 fraction bits: posX 100 gives 25600.
		this.fixedX = this.posX << 8;
		this.fixedY = this.posY << 8;
		this.type = data[0];
		this.facingLeft = (data[6] & 1) != 0;
		this.flags = data[6];

		// The animation is chosen from the record type before the variants below are applied, so a
		// variant keeps its base type's animation. A type 26 that becomes 31 still loads
		// typeToSprite[26].
		if (Actor.typeToSprite[this.type] != -1)
		{
			this.animData = GameWorld.loadAnim(Actor.typeToSprite[this.type]);
		}

		// Some types switch to a variant depending on their initial state
		if (this.type == 11) {
			// Tested from the top: initial state 80 gives type 23, state 60 gives 17 and state 40
			// stays 11.
			if (data[5] >= 71) {
				this.type = 23;
			}
			else if (data[5] >= 58) {
				this.type = 17;
			}
		}
		// Type 21 with initial state 39 or more becomes 32. Below, type 33 with 20 or more becomes
		// 7.
		if (this.type == 21 && data[5] >= 39) {
			this.type = 32;
		}
		// Type 26 with initial state 13 or more becomes 31, 5 to 12 becomes 30, and below 5 it
		// stays 26.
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

		// Per-type setup. Types without a case, such as 8 and 35, keep aiMode 0 and get only the
		// common steps after the switch.
		switch(this.type) {
			case 0:
				this.aiMode = 101;
				// A type 0 record creates the shared itemCounts array, replacing any earlier one,
				// and starts the count at GameWorld.initialSupply.
				Actor.itemCounts = new int[2];
				Actor.itemCounts[1] = GameWorld.initialSupply;
				this.stateFlags = 2;
				this.lockTicks = 3;
				break;
			case 1: {
				this.aiMode = 101;
				// The patrol limits become absolute x positions: posX 200 with words 7 and 8 of 50
				// and 80 gives 150 and 280.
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
				// 0x1a is initial state 26 and 0x11 is state 17. The test two steps down can still
				// override aiMode with 2 for states 0, 15 and 33.
				if (data[5] == 0x1a)
					this.aiMode = 102;
				else
					this.aiMode = 1;
				// For initial state 17, words 7 and 8 are offsets around posX, as for type 1.
				// Otherwise they are stored as given.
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
				// 0x17 and 0x2B are initial states 23 and 43.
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
				// ammo takes record word 2, the same value as posX.
				this.ammo = data[2];
				this.direction = 1;
				// direction is 1 unless word 4 is 1, which gives 0.
				if (data[4] == 1)
					this.direction = 0;
				// GameWorld.difficulty indexes this table, so it must stay within the table's range.
				this.lockTicks = Enemy.maxHealthByDifficulty[GameWorld.difficulty];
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
				this.segmentCount = data[7];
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
				this.lockTicks = Enemy.maxHealthByDifficulty[GameWorld.difficulty];
			} break;
			case 18:
				this.aiMode = -1;
				break;
			case 19:
				if ((data[6] & 0x20) != 0)
					this.flags |= 0x20 | 0x80;
				// Initial state 5 starts with a horizontal speed of 8 px per frame.
				if (data[5] == 5)
					this.velX = 8 * 256;
				this.aiMode = 200;
				break;
			case 20:
				this.aiMode = 300;
				break;
			case 21: {
				this.aiMode = 102;
				// lockTicks starts at 550, and altTargetIndex copies it.
				this.lockTicks = 550;
				this.groundY = data[7];
				this.ammo = data[8];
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
				this.lockTicks = Enemy.type23Health[GameWorld.difficulty];
				if (data[5] == 0x51)
					this.aiMode = -1;
			break;
			case 24:
				this.aiMode = 99;
				break;
			case 25:
				this.aiMode = 101;
				// Type 25 also creates the shared itemCounts array, with the count starting at 90,
				// and starts moving up at 10 px per frame.
				Actor.itemCounts = new int[2];
				Actor.itemCounts[1] = 90;
				this.stateFlags = 2;
				this.lockTicks = 3;
				this.velY = -10 * 256;
				// Word 0 is set to 24 before the child is built, so childActor is a type 24 object
				// made from the same record words, and the caller's array keeps 24 in word 0.
				data[0] = 24;
				this.childActor = new Enemy(data);
				break;
			case 26: {
				this.aiMode = 100;
				this.spriteIndex = data[4];
				data[0] = 24;
				this.childActor = new Enemy(data);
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
				this.groundY = this.posY + data[4] * 24;		// 24 px = one tile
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
				this.childActor = new Enemy(data);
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
				this.childActor = new Enemy(data);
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
				this.lockTicks = Enemy.type32Health[GameWorld.difficulty];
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
				this.childActor = new Enemy(data);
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

		// Type 24 starts in state 0 and type 37 keeps state -1; every other type enters the
		// record's initial state.
		if (this.type == 24) {
			this.setState(0);
		} else if (this.type == 37) {
			// No state on load
		} else if (this.type == 27 && (this.flags & 0x40) != 0) {
			// setState clears 0x40 when the state changes, so a type 27 record whose flags word
			// had 0x40 sets it again after entering its state.
			this.setState(data[5]);
			this.flags |= 0x40;
		} else {
			this.setState(data[5]);
		}

		// Types 14, 37 and 10 take their main box from record words 7 to 10 as an offset and a
		// size: posX 100 with words 7 and 9 of 10 and 40 gives left 110 and right 150. getBox
		// returns these boxes unchanged in most cases instead of rebuilding them.
		if (this.type == 14 || this.type == 37 || this.type == 10) {
			this.bounds = new int[4];
			this.hitBounds = new int[4];
			this.outerBounds = new int[4];
			this.bounds[0] = data[7] + this.posX;
			this.bounds[1] = data[8] + this.posY;
			this.bounds[2] = this.bounds[0] + data[9];
			this.bounds[3] = this.bounds[1] + data[10];

			// Type 37 also takes a hit box anchored at its position, with the size in words 11 and
			// 12.
			if (this.type == 37) {
				this.hitBounds[0] = this.posX;
				this.hitBounds[1] = this.posY;
				this.hitBounds[2] = this.hitBounds[0] + data[11];
				this.hitBounds[3] = this.hitBounds[1] + data[12];
			}
		} else if (this.type == 0 || this.type == 1) {
			// Types 0 and 1 are moved down onto the first ground below their record position.
			this.dropToGround();
		} else if (this.type == 5) {
			// Type 5 boxes start at the position and take their size from words 12 and 13.
			this.bounds = new int[4];
			this.hitBounds = new int[4];
			this.outerBounds = new int[4];
			this.bounds[0] = this.posX;
			this.bounds[1] = this.posY;
			this.bounds[2] = this.bounds[0] + data[12];
			this.bounds[3] = this.bounds[1] + data[13];
		} else {
			// All other types get their boxes from the animation.
			this.getBox();
		}
	}

	/**
	 * clearBusy undoes this by resetting slowMotion and busyState.
	 */
	protected static void startSlowMotion(int factor) {
		// busyState 35 stays until clearBusy runs. setState calls clearBusy for a type 0 actor in
		// state 17 while slow motion is on.
		Actor.slowMotion = true;
		Actor.slowFactor = factor;
		GameWorld.busyState = 35;
	}

	/** Tests whether the given point lies inside the given rect. */
	public static boolean inRange(int testX, int testY, int[] rect) {
		// rect is left, top, right, bottom, and every edge counts as inside.
		if (testX < rect[0]) {
			return false;
		}
		if (testX > rect[2]) {
			return false;
		}
		if (testY < rect[1]) {
			return false;
		}
		if (testY > rect[3]) {
			return false;
		}
		return true;
	}

	/** Tests the intersection of two rectangles */
	public static boolean overlaps(int[] rectA, int[] rectB) {
		// Touching edges count as overlap: a box ending at x 10 and one starting at x 10 pass
		// every test. A null or too-short array throws inside the try and gives false, so a
		// missing box never overlaps. Only a box whose corners are the same point is rejected
		// below; a box of zero width but some height still overlaps.
		try {
			if (rectA[0] > rectB[2]) {
				return false;
			}
			if (rectA[2] < rectB[0]) {
				return false;
			}
			if (rectA[1] > rectB[3]) {
				return false;
			}
			if (rectA[3] < rectB[1]) {
				return false;
			}
            // zero-size rects never overlap
            if (rectA[0] == rectA[2] && rectA[1] == rectA[3]) {
				return false;
			}
            if (rectB[0] == rectB[2] && rectB[1] == rectB[3]) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Player state codes grouped as hazards. handleEvent turns event 4 into 18 while the player is
	 * in one of these states, and interact and updateState2 test them before knocking the player
	 * down or letting it board.
	 */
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

	/**
	 * Player states in which selectTarget keeps a type 22 target. In any other state the target
	 * and focus are cleared.
	 */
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

	/**
	 * Undoes startSlowMotion: slow motion is switched off and busyState goes back to 0.
	 */
	protected static void clearBusy() {
		Actor.slowMotion = false;
		GameWorld.busyState = 0;
	}

	// returns true when no action is pending and active is false; uses up one item if any is left
	public static boolean consumeItem() {
		// Returns false without spending while the cooldown runs or active is set. Otherwise it
		// returns true even when the count is already 0 or less, and the count can go negative: at
		// difficulty 0 a count of 3 becomes -2, which updateState turns into state 58.
		if (Actor.actionTimer != 0 || Actor.active)
			return false;
		Actor.actionTimer = 3;
		if (Actor.itemCounts[1] >  0) {
			Actor.itemCounts[1] -= Actor.itemCosts[GameWorld.difficulty];
			GameWorld.playSound(3);
		}
		return true;
	}

	/**
	 * Clears the shared per-level references and counters. itemCounts becomes null until another
	 * type 0 or 25 actor is constructed. mode, modeTimer and the frame flags are not touched.
	 */
	public static void resetState() {
		Actor.slowMotion = false;
		Actor.slowFactor = 1;
		Actor.currentFrame = null;
		Actor.activeTarget = null;
		Actor.newSprite = null;
		Actor.itemCounts = null;
		Actor.focus = null;
		Actor.aimTarget = null;
		Actor.anchorX = 0;
		Actor.anchorY = 0;
		Actor.actionTimer = 0;
		Actor.scoreValue = 0;
		Enemy.hidden = false;
		Enemy.chasing = false;
		GameWorld.player = null;
		GameWorld.lockedTarget = null;
		GameWorld.carriedEnemy = null;
		GameWorld.hitEnemy = null;
		Actor.isWaiting = false;
		for(int i = 0; i < 32; ++i) {
			Actor.candidates[i] = null;
		}
		Actor.pendingCount = 0;
		Actor.climbCounter = 0;
		Enemy.cameraState = 0;
	}

	protected static boolean canLink() {
		// Allowed only in mode 0. interact state 14 and updateState2 state 72 use it to decide
		// whether the player's current state may trigger them.
		if (Actor.mode != 0) {
			return false;
		}
		// This needs GameWorld.player to be non-null whenever mode is 0.
		switch (GameWorld.player.state) {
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

	/**
	 * Changes the state. For a type 0 actor it first applies the player rules below. Then, when
	 * the state really changes, it records lastState, restarts and unfreezes the animation and
	 * marks the boxes dirty; it does not rebuild the boxes itself.
	 */
	public void setState(int newState) {
		if (this.type == 0) {
			// Any setState call made in state 17 with slow motion on ends slow motion, even a
			// repeated request for 17.
			if (this.state == 17 && Actor.slowMotion) {
				Actor.clearBusy();
			}

			if (newState == 51) {
				// Recorded even when the actor is already in state 51.
				Actor.fallStartY = this.posY;
			}

			if (newState == 51 && this.state == 70) {
				// Entering 51 from 70 moves the actor down by its box height. A box from y 40 to
				// 64 adds 24. fallStartY was already recorded from the old posY on the line above.
				this.posY += this.bounds[3] - this.bounds[1];
			}

			// state 5 is only left for states 6 and 146
			if (this.state == 5 && newState != 6 && newState != 146) {
				// This return also skips the sound and the state change, so state 5 holds. The
				// fallStartY and posY steps above have already run for this call.
				return;
			}
		}

		// Sound 0 plays only in game state 8, for these entries into enemy states. For types 26,
		// 30 and 31 a repeated request for the same state stays silent.
		if (GameWorld.gameState == 8 && (
				this.type == 11 && (newState == 0 || newState == 43) ||
				this.type == 17 && newState == 61 ||
				this.type == 23 && newState == 80 ||
				this.type == 32 && newState == 44 ||
				this.type == 26 && newState == 2 && this.state != 2 ||
				this.type == 30 && newState == 7 && this.state != 7 ||
				this.type == 31 && newState == 18 && this.state != 18)) {
			GameWorld.playSound(0);
		}

		// Asking for the current state changes nothing, so the animation keeps running instead of
		// restarting.
		if (newState != this.state) {
			// Leaving state 43 does not overwrite lastState, so it still holds the state that
			// came before 43.
			if (this.state != 43) {
				this.lastState = this.state;
			}
			this.state = newState;
			this.animIndex = 0;
			this.frameTick = 0;
			this.ageTicks = 0;
			// Clearing 0x40 lets advanceAnim run again in the new state.
			this.flags &= ~0x40;
			this.boundsDirty = true;
		}
	}

	public void drawEntity(int kind) {
		// -999 means the kind has no image, and 1066 (kind 11) is also skipped. In both cases
		// canvasBuffer keeps its previous value.
		this.imageId = getImageId(kind);
		if ((this.imageId != -999) && (this.imageId != 1066)) {
			// The image is centred on the position and offset by the saved camera: posX 300 with
			// cameraX 250 gives a screen x of 300 - 14 - 250 = 36.
			GameWorld.drawFrame(this.posX - Actor.sizeH / 2 - Actor.cameraX, this.posY - Actor.fallReach / 2 - Actor.cameraY, Actor.sizeH, Actor.fallReach, Actor.iconIndex, this.imageId);
			Actor.canvasBuffer = this.animData;
		}
	}

	/**
	 * Maps a kind code to an image id. render passes this object's state as the kind for type 14,
	 * and unlisted kinds give -999.
	 */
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

	/**
	 * A negative idleTicks is kept, because this setter cannot change it, while clearIdle sets 0
	 * regardless.
	 */
	public void setIdleTicks(int idleTicks) {
		if (this.idleTicks >= 0) {
			this.idleTicks = idleTicks;
		}
	}

	// Updates the distance to the view centre and returns whether the actor overlaps the active area.
	public boolean isNearPlayer() {
		// Offsets from the view centre, which is the camera position plus VIEW_CENTER_X and
		// VIEW_CENTER_Y.
		int x = this.posX - (GameWorld.cameraX + LayoutConstants.VIEW_CENTER_X);
		int y = this.posY - (GameWorld.cameraY + LayoutConstants.VIEW_CENTER_Y);
		// In level type 3, a type 12 actor in states -10 to 13 is measured from 60 px higher.
		if (GameWorld.levelTypes[GameWorld.currentLevel] == 3 && this.type == 12 && this.state <= 13 && this.state >= -10) {
			y -= 60;
		}
		if (y < 0) {
			y = -y;
		}
		if (x < 0) {
			x = -x;
		}
		// Distance counts whole half-view spans on each axis and adds them. Integer division means
		// offsets under one span on both axes give 0. With VIEW_CENTER_X 120, an x offset of
		// 250 contributes 2.
		this.hitPoints = (y / LayoutConstants.VIEW_CENTER_Y) + (x / LayoutConstants.VIEW_CENTER_X);
		// Only within range are the boxes rebuilt and tested. With range 1, offsets x 130 and y 0
		// give 1 and pass, while x 250 gives 2 and returns false without a box test.
		if (this.hitPoints <= this.range) {
			this.getBox();
			// A type 14 with no box counts as near. In level type 3 its box is tested against the
			// view, and elsewhere against the player's box. Every other type tests outerBounds
			// against the view.
			return this.type == 14 ? (this.bounds == null ? true : (GameWorld.levelTypes[GameWorld.currentLevel] == 3 ? Actor.overlaps(GameWorld.viewRect, this.bounds) : Actor.overlaps(GameWorld.player.bounds, this.bounds))) : Actor.overlaps(GameWorld.viewRect, this.outerBounds);
		}
		return false;
	}

	// Whether this grapple target can still be hooked: it still passes the selectTarget filter on
	// type and state and is near the player.
	public boolean isHoldable() {
		return (this.type == 3 && this.state == 8 || this.type == 22 && (this.state == 5 || this.state == 6)
				|| this.type == 11 && (this.state == 2 || this.state == 3) && this.altTargetIndex == 2) && this.isNearPlayer();
	}

	/**
	 * Applies an event that another object sends to this one. event selects the reaction, primary
	 * and secondary carry values such as a state or a position, and source is the sender, whose
	 * position or bounds many events read. Several events also read GameWorld.player and
	 * itemCounts, so both must be set. The boxes are rebuilt at the end if a setState call changed
	 * the state.
	 */
	public void handleEvent(int event, int primary, int secondary, Enemy source)
	{ 		
		// Event 4 is handled as 18, with the horizontal speed zeroed, while the player is in a
		// hazard state. The test reads GameWorld.player, not this object.
		if(event == 4 && isHazardType(GameWorld.player.state)) {
			event = 18;
			this.velX = 0;
		}
		int delta= 0;
		switch(event) {
			// Events 20 and 28 enter state 51 and spend one item, give the item back when the
			// source is type 33, then set the player's lockTicks to 3.
			case 28:
			case 20:
				Actor.currentFrame = null;					
				this.setState(51);
				if(consumeItem() && source.type == 33) {
					Actor.itemCounts[1]++;
				}
				GameWorld.player.lockTicks = 3;
			break;
			case 9:
			case 25:
			
				// Events 9 and 25 apply only when the object is in the state given as primary. The
				// object jumps to the source box's top-left corner and keeps the jump as a
				// velocity in 8.8: a 10 px move gives 2560.
				if(this.state != primary) {
					break;
				}
				this.velX = (source.bounds[0] - this.posX) << 8;
				this.velY = (source.bounds[1] - this.posY) << 8;
				this.posX = source.bounds[0];
				this.posY = source.bounds[1];
				this.accelY = 1536;
				this.alignTo(51, 32);
				break;
			case 26:
				// Event 26 copies the source's facing, moves 16 px per frame opposite to that
				// facing and 16 px per frame upward, then falls under gravity.
				this.facingLeft = source.facingLeft;
				this.velX = (this.facingLeft ? 4096 :  - 4096);
				this.velY =  - 4096;
				this.accelY = 1536;
				this.alignTo(51, 32);
				break;
			// Event 18 spends an item and enters state 51.
			case 18:
			{
				consumeItem();
				this.setState(51);
			}
				break;
			// Event 19 stops vertical motion and sets aiMode 99. With primary 5 it also moves to
			// the source's x and enters state 4.
			case 19:
				this.velY = 0;
				this.accelY = 0;
				if(primary == 5) {
					this.posX = source.posX;
					this.velX = 0;					
					this.setState(4);
				}
				
				this.aiMode = 99;
				break;
			
			case 10:
			// Event 10 only affects type 1, which tests the point (primary, secondary).
			if(this.type == 1) {
				tryStart(primary, secondary);
			}
			break;	
				
			// Event 11: primary is the horizontal speed and secondary the vertical speed in pixels
			// per frame, shifted into 8.8. Primary 0 gives state 27 and keeps the facing; any
			// other value gives state 25 and faces toward its sign.
			case 11:
			if(primary == 0) {
				this.setState(27);
			} else {
				this.setState(25);
			}
			
			this.posY = source.bounds[1];
			this.velY = secondary << 8;
			if(primary != 0) {
				this.facingLeft = primary < 0;
			}
			this.velX = primary << 8;
			break;
			
			case 4:
			// Event 4 is ignored while the player is in state 5, 6, 58 or 133.
			if(GameWorld.player.state == 5 || GameWorld.player.state == 6 || GameWorld.player.state == 58  || GameWorld.player.state == 133) {					
				return;
			}
			// In player states 45 to 47, two extra counts are lost before the normal cost.
			if(GameWorld.player.state == 45 || GameWorld.player.state == 46 || GameWorld.player.state == 47) {
				Actor.itemCounts[1] -= 2;
			}
			// The reaction depends on the player's state, not this object's: states 52 to 56, 80
			// and 81 give 82, states 45 to 47 give 48, and the rest give 11. The last two set a
			// speed of 12 px per frame against the facing, which is first turned toward the source
			// for 48 and for some source types, unless canStep reports a wall.
			if(this.state != 11) {
				if(consumeItem()) {
					Actor.currentFrame = null;					
					GameWorld.player.lockTicks=3;									
					if(GameWorld.player.state == 52 || GameWorld.player.state == 53 || GameWorld.player.state == 54 || GameWorld.player.state == 55 || GameWorld.player.state == 56 || GameWorld.player.state == 80 || GameWorld.player.state == 81) {
						this.setState(82);										
					}else if(GameWorld.player.state == 45 || GameWorld.player.state == 46 || GameWorld.player.state == 47) {
						this.setState(48);										
						this.facingLeft = source.posX < this.posX;
						this.velX = facingLeft ? 3072 : -3072;
						if(canStep()) {
							this.velX = 0;
						}	
					}else{
						this.setState(11);
						// Creates or moves the helper sprite with action 14 at the object's
						// position.
						this.moveStep(14, facingLeft, this.posX, this.posY);
						if(source.type == 11 || source.type == 17 || source.type == 23 || source.type == 32 || source.type == 7 || source.type == 21 || source.type == 33) {							
							this.facingLeft = source.posX < this.posX;
						}
						this.velX = (this.facingLeft ? 3072 : -3072);
						if(canStep()) {
							this.velX = 0;
						}
					}			
					
				}					
			}
			// When the block above spent an item, actionTimer is now 3 and this call returns
			// false. It spends only when the object was already in state 11, and then a type 33
			// source gives one back.
			if(consumeItem() && source.type == 33) {
				Actor.itemCounts[1]++;
			}
			GameWorld.playSound(12);
			break;	
			
			// Event 29 turns away from the source's facing and slides backward at 12 px per frame
			// in state 12.
			case 29:
			this.facingLeft = !source.facingLeft;
			this.setState(12);
			
			this.velX = (this.facingLeft ? 3072 : -3072);
			
			break;
			
			case 34:
			// A type 33 source shifts the object 1 px backward and attaches helper action 18. All
			// motion then stops in state 8, with sound 13.
			if(source.type == 33) {
				this.posX += (this.facingLeft ? 1 : -1);
				this.moveStep(18, this.facingLeft, posX, posY);
			}
			this.accelY = 0;
			this.velY = 0;
			this.velX = 0;
			this.setState(8);
			GameWorld.playSound(13);
			break;
			
			// Event 6 sets state primary at x secondary and takes the source's y unless the state
			// is 111. All motion stops.
			case 6:
			
			this.setState(primary);
			this.posX = secondary;
			
			if(primary != 111) {
				this.posY = source.posY;
			}
			this.accelY = 0;
			this.velY = 0;
			this.velX = 0;
			break;
			
			case 21:
						
			// delta is the number of 24-pixel rows below fallStartY, minus 8. Being 240 pixels below
			// gives 10 - 8 = 2. A negative delta adds to the count, and the result is clamped at 0.
			delta= (this.posY - fallStartY) / 24 - 8;
			Actor.itemCounts[1] -= delta;
			if(Actor.itemCounts[1]  < 0) {
				Actor.itemCounts[1] = 0;
			}
			break;
			
			// Event 30 sets state primary and keeps the direction at 7 px per frame. A zero speed
			// becomes negative.
			case 30:
					
			this.setState(primary);
			this.velX = (this.velX > 0 ? 1792 : -1792);
			break;
			
			// Events 8 and 24 set state primary at the source box's top-left corner with all
			// motion stopped.
			case 8:
			case 24:
						{
							
			this.setState(primary);
			this.accelY = 0;
			this.velY = 0;
			this.velX = 0;
			
			this.posX = source.bounds[0];
			this.posY = source.bounds[1];			
		}
			break;
			
			case 32:
			// Above 1, stateFlags gains flag bits. Otherwise it resets only when the source is
			// strictly within 150 pixels horizontally.
			if (this.stateFlags > 1) {
				this.stateFlags = (this.stateFlags | 4);
			} else {
				delta = this.posX - source.posX;
				if (delta > -150 && delta < 150) {
					this.stateFlags = 0;
				}
			}
			break;
			
			case 31:
			// Bit 0x8 is read and cleared by think on its next call.
			if (this.stateFlags > 1) {
				this.stateFlags = (this.stateFlags | 8);
			}
			break;
			
			case 38:
			// consumeItem runs before the state 9 test, so in state 9 an item is spent without the
			// reaction. The reaction faces the source and moves 2 px per frame away from it.
			if (this.state != 1 && consumeItem() && this.state != 9) {
				Actor.currentFrame = source;
				this.lockTicks = 3;
				this.setState(1);
				this.facingLeft = source.posX < this.posX;
				this.velX = (this.facingLeft ? 512 : -512);
			}
			
			break;
			
			case 40:
					
			// The same as event 38, with state 14 as the exception instead of 9.
			if (this.state != 1 && consumeItem() && this.state != 14) {
				Actor.currentFrame = source;
				this.lockTicks = 3;
				this.setState(1);
				this.facingLeft = source.posX < this.posX;
				this.velX = (this.facingLeft ? 512 : -512);
			}
			
			break;
			
			// Event 36 moves to x secondary and enters 119. Event 37 moves to (primary, secondary)
			// and enters 151.
			case 36:
			this.posX = secondary;
			this.setState(119);
			break;
			
			case 37:
			this.posX = primary;
			this.posY = secondary;
			this.setState(151);
			break;
			
			case 39:
			// With primary 0, the source gets a marker 85 px above this object that drops at
			// GameWorld.DROP_VELOCITY, and climbCounter gets a budget of 20. Otherwise the source
			// releases its sprite and this object enters state 10.
			if (primary == 0) {
				source.spawnCompanion(8, this.posX, this.posY - 85);
				source.attachedSprite.velY = GameWorld.DROP_VELOCITY;
				
				this.setState(9);
				Actor.climbCounter = 20;
			}
			else {
				source.drop();
				this.setState(10);
			}
			
			break;
			
			case 41:
			// Event 41 does what event 39 does with primary 0, and also takes the source's y and
			// enters state 11.
			source.spawnCompanion(8, this.posX, this.posY - 85);
			source.attachedSprite.velY = GameWorld.DROP_VELOCITY;
			this.posY = source.posY;
			this.setState(11);
			Actor.climbCounter = 20;		
			break;
		}
		// The boxes are rebuilt only when a setState call above changed the state. Changes to the
		// position alone keep the old boxes.
		if (this.boundsDirty) {
			this.getBox();
		}
	}

	/*****************************************************************************************/
	protected void moveStep(int spriteAction, boolean faceLeft, int x, int y) {
		// Creates the helper sprite on the first call, with the given action as its state and an
		// aiMode one below this object's. Later calls only move and turn it.
		if (this.attachedSprite == null) {
			this.addSprite(8, 7, spriteAction, this.aiMode - 1);
		}
		this.attachedSprite.facingLeft = faceLeft;
		this.attachedSprite.posX = x;
		this.attachedSprite.posY = y;
	}

	/*****************************************************************************************/
	public void applyBounds(int[] box, boolean clear) {
		// Writes tiles under a box. Each edge is pulled in by 12 px, half a tile, so a tile is
		// included only when its centre lies inside the box: a box from x 30 to 78 covers columns
		// 1 and 2.
		int col = (box[0] + 12) / 24;
		int lastCol = (box[2] - 12) / 24;
		int firstRow = (box[1] + 12) / 24;
		int lastRow = (box[3] - 12) / 24;
		for (; col <= lastCol; col++) {
			for (int row = firstRow; row <= lastRow; row++) {
				// With clear the tiles become 0. Otherwise a type 3 in state 30 writes tile 2, and
				// everything else writes tile 20.
				if (clear) {
					GameWorld.setTile(col, row, 0);
				}
				
				else if (this.type == 3 && this.state == 30) {
					GameWorld.setTile(col, row, 2);
				}
				
				else {
					GameWorld.setTile(col, row, 20);
				}
			}
		}
	}

	/*****************************************************************************************/
	public void loadLevel(short[] levelData) {
		// Type 1 takes its y from word 3 of the given record and switches to aiMode 200 when that
		// moves it to a larger y.
		if (this.type == 1) {
			if (this.posY < levelData[3]) {
				this.aiMode = 200;
			}
			this.posY = levelData[3];
			return;
		}
		
		else if (this.type == 27 && this.state != 1 && this.state != 2 && this.state != 4 && (this.flags & 64) == 0) {
			// A type 27 outside states 1, 2 and 4 that is not frozen: at rest it clears the tiles
			// between groundY and its position when groundY is the smaller, or fills its own box
			// otherwise. It then moves toward groundY at 7 px per frame.
			if (this.velY == 0) {
				if (this.groundY < this.posY) {
					// The box is stretched to span from groundY to posY before its tiles are
					// cleared.
					this.bounds[1] = this.groundY;
					this.bounds[3] = this.posY;
					this.applyBounds(this.bounds, true);
				}
				else {
					this.applyBounds(this.bounds, false);
				}
			}
			this.velY = 1792;
			if (this.groundY < this.posY) {
				this.velY =  - this.velY;
			}
		}
		
		else if (this.type == 4 && (this.state == 59 || this.state == 60 || this.state == 61)) {
			// A type 4 in states 59 to 61 fills the tiles under its hit box with tile 20.
			this.applyBounds(this.hitBounds, false);
		}
		
		else if (this.type == 3 && this.state == 30) {
			// A type 3 in state 30 fills its box with tile 2.
			this.applyBounds(this.bounds, false);
		}
	}

	/*****************************************************************************************/
	// Checks whether the target's centre lies in a box relative to this actor's centre, mirrored when facing left.
	protected boolean hitsBox(Enemy target, int left, int top, int right, int bottom) {
		// Centres are box midpoints, since + is applied before >>: a box from 40 to 60 has centre
		// 50.
		int targetX = target.bounds[0] + target.bounds[2] >> 1;
		int targetY = target.bounds[1] + target.bounds[3] >> 1;
		int ownX = this.bounds[0] + this.bounds[2] >> 1;
		int ownY = this.bounds[1] + this.bounds[3] >> 1;
		if (this.facingLeft) {
			// Facing left mirrors the test box about this object's centre: left 0 and right 140
			// become -140 and 0.
			int mirroredLeft =  - right;
			right =  - left;
			left = mirroredLeft;
		}
		// The box is built in the shared static scratchBox array, so its contents last only until
		// the next call.
		scratchBox[0] = ownX + left;
		scratchBox[1] = ownY + top;
		scratchBox[2] = ownX + right;
		scratchBox[3] = ownY + bottom;
		return Actor.inRange(targetX, targetY, scratchBox);
	}

	/*****************************************************************************************/
	public boolean queueCombo(int[] table) {
		// Tables hold states in the first half and keys in the second, with half = (length + 1) /
		// 2. For a five-entry table half is 3 and i runs 0..1: in state table[0] with key table[3]
		// pressed, table[1] is queued; in state table[1] with key table[4] pressed, table[2] is
		// queued. For walkStateSet that is 77 to 78, then 78 to 79.
		int half = (table.length + 1) / 2;
		for (int i = 0; i < half - 1; i++) {
			if (this.state == table[i] && GameWorld.isKeyPressed(table[i + half])) {
				this.queuedState = table[i + 1];
				return true;
			}
		}
		return false;
	}

	/*****************************************************************************************/
	public void releaseRefs() {
		// Drops all three boxes and the helper, and releases the child recursively. getBox
		// allocates fresh boxes if it is called for a rebuilt type afterwards.
		this.bounds = null;
		this.hitBounds = null;
		this.outerBounds = null;
		this.attachedSprite = null;
		if (this.childActor != null) {
			this.childActor.releaseRefs();
		}
		this.childActor = null;
	}

	/*****************************************************************************************/
	public boolean isAnimDone() {
		// Done means the last frame is showing and either it is a held frame (entry 0) or its last
		// tick has come: a last frame 4 ticks long is done at frameTick 3.
		if (this.animIndex != this.animData.animFrameCount(this.state) - 1) {
			return false;
		}
		int entryId = this.animData.getAnimEntryId(this.state, this.animIndex);
		return entryId == 0 || this.frameTick == entryId - 1;
	}

	/*****************************************************************************************/
	public void advanceAnim() {
		// frameTick counts ticks within the current frame, and the frame's entry id is its
		// length. An id of 0 holds the frame. Wrapping past the last frame resets idleTicks.
		if ((this.flags & 64) == 0 && this.animData != null && this.frameTick >= 0) {
			int frameTicks = this.animData.getAnimEntryId(this.state, this.animIndex);
			if (frameTicks != 0) {
				this.frameTick++;
				this.ageTicks++;
				if (frameTicks <= this.frameTick) {
					this.frameTick = 0;
					this.animIndex++;
					if (this.animIndex >= this.animData.animFrameCount(this.state)) {
						this.animIndex = 0;
						this.clearIdle();
					}
				}
			}
		}
	}

	/*****************************************************************************************/
	public int[] getBox() {
		// Types 37 and 5 keep their record boxes, and type 10 keeps them unless the level type is
		// 3 and its state is not 21. Type 14 keeps them outside level type 3.
		if (this.type != 37 && (this.type != 10 || (GameWorld.levelTypes[GameWorld.currentLevel] == 3 && this.state != 21)) && this.type != 5) {
			if (this.type == 14 && GameWorld.levelTypes[GameWorld.currentLevel] != 3) {
				return this.bounds;
			}
			else {
				this.boundsDirty = false;
				// Rebuilt types allocate their three arrays once and then reuse them, so
				// references held to bounds stay valid across calls.
				if (this.bounds == null) {
					this.bounds = new int[4];
					this.hitBounds = new int[4];
					this.outerBounds = new int[4];
				}
				// The boxes start empty, so without animation data they are the position alone.
				Arrays.fill(this.bounds, 0);
				Arrays.fill(this.hitBounds, 0);
				Arrays.fill(this.outerBounds, 0);
				if (this.animData != null) {
					// A frameTick of 0 or more uses the current frame of the state's animation. A
					// negative frameTick with a valid state uses the state's frame rectangle, and
					// otherwise animIndex names a frame directly. The same kind of call is made
					// with 0, 1 and -1 for bounds, hitBounds and outerBounds.
					if (this.frameTick >= 0) {
						this.animData.computeAnimBounds(this.bounds, this.state, this.animIndex, 0, this.flags, 0, 0);
					}
					else if (this.state >= 0) {
						this.animData.getFrameRect(this.bounds, this.state, this.flags);
					}
					else if (this.animIndex >= 0) {
						this.animData.computeFrameBounds(this.bounds, this.animIndex, 0, this.flags, 0, 0);
					}
					if (this.frameTick >= 0) {
						this.animData.computeAnimBounds(this.hitBounds, this.state, this.animIndex, 1, this.flags, 0, 0);
					}
					else {
						this.animData.computeFrameBounds(this.hitBounds, this.state, 1, this.flags, 0, 0);
					}
					if (this.type == 13) {
						// The box spans segmentCount * 12 to each side and downward. The default
						// segmentCount of 10 gives -120..120 by 0..120.
						this.outerBounds[0] =  - (this.segmentCount * 12);
						this.outerBounds[1] = 0;
						this.outerBounds[2] = this.segmentCount * 12;
						this.outerBounds[3] = this.segmentCount * 12;
					}
					else if (this.frameTick >= 0) {
						this.animData.computeAnimBounds(this.outerBounds, this.state, this.animIndex, -1, this.flags, 0, 0);
					}
					else {
						this.animData.computeFrameBounds(this.outerBounds, this.state, -1, this.flags, 0, 0);
					}
				}
				
				// The animation gives offsets from the position, so every edge is shifted by posX
				// or posY to get world pixels.
				this.bounds[0] += this.posX;
				this.bounds[1] += this.posY;
				this.bounds[2] += this.posX;
				this.bounds[3] += this.posY;
				this.hitBounds[0] += this.posX;
				this.hitBounds[1] += this.posY;
				this.hitBounds[2] += this.posX;
				this.hitBounds[3] += this.posY;
				this.outerBounds[0] += this.posX;
				this.outerBounds[1] += this.posY;
				this.outerBounds[2] += this.posX;
				this.outerBounds[3] += this.posY;
				return this.bounds;
			}
		}
		else {
			return this.bounds;
		}
	}

	/**
	 * Switches the shared mode and sets up its entry state. Returns false when the mode is locked,
	 * or when the checks below fall back to mode 0.
	 */
	public boolean requestMode(int newMode)
	{
		// Mode 0 is always accepted, and other modes need their bit in unlockedModes. mode is set
		// before the checks below, which may reset it to 0.
		if (newMode == 0 || (Actor.unlockedModes & newMode) != 0) {
			Actor.mode = newMode;
			// Entering any mode releases a type 16 marker in state 2 or 8 from the aim target.
			if (Actor.aimTarget != null && Actor.aimTarget.attachedSprite != null && Actor.aimTarget.attachedSprite.type == 16 && (Actor.aimTarget.attachedSprite.state == 2 || Actor.aimTarget.attachedSprite.state == 8)) 
				Actor.aimTarget.drop();

			if (newMode == 1 || newMode == 8) {
				// Mode 8 always enters aiming. Mode 1 needs uses left in modeTimer; without them
				// it falls back to mode 0 through a nested call, which always succeeds, and
				// returns false.
				if (Actor.modeTimer > 0 || newMode == 8) {
					// From rail states 46 and 49, aiming continues in 49; anywhere else it uses
					// state 108.
					if (this.state == 46 || this.state == 49) {
						this.setState(49);
					}
					else {
						this.setState(108);
					}
					GameWorld.clearKeys();
					Actor.aimAngle = 90;
					// With aimAngle 90 this is (90 - 30 + 10) / 20 = 3.
					this.animIndex = (Actor.aimAngle - 30 + 10) / 20;
					this.getBox();
					this.handleAimInput();
				}
				else {
					this.requestMode(0);
					if (Actor.aimTarget != null && Actor.aimTarget.attachedSprite != null && Actor.aimTarget.attachedSprite.type == 16 && Actor.aimTarget.attachedSprite.state == 2) {
						Actor.aimTarget.drop();
					}
					return false;
				}
			}    
			else if (newMode != 0 && (this.state == 46 || this.state == 49)) {
				// Other modes are refused on the rail: mode goes back to 0 and false is returned.
				Actor.mode = 0;
				if (Actor.aimTarget != null && Actor.aimTarget.attachedSprite != null && Actor.aimTarget.attachedSprite.type == 16 && Actor.aimTarget.attachedSprite.state == 2) {
					Actor.aimTarget.drop();
				}
				return false;
			}
			
			return true;
		}
		else {
			return false;
		}
	}

	/*****************************************************************************************/
	protected boolean updateClimb(int key) {
		// Works only while the player is in state 137, 114 or 152; any other state resets the
		// counter to 0 and returns false. The player's state is read even when this object is not
		// the player.
		if (GameWorld.player.state == 137 || GameWorld.player.state == 114 || GameWorld.player.state == 152) {
			if (GameWorld.isKeyPressed(key)) {
				if (GameWorld.player.state == 152 && GameWorld.player.partner == null) {
				}
				// Each key press adds 8 and each tick without one subtracts 1, with a floor of 0.
				// From 0, presses on five ticks in a row reach the threshold of 40.
				Actor.climbCounter += 8;
			}
			else {
				Actor.climbCounter--;
			}
			if (Actor.climbCounter < 0) {
				Actor.climbCounter = 0;
			}
			return Actor.climbCounter >= 40;
		}
		else {
			Actor.climbCounter = 0;
			return false;
		}
	}

	/*****************************************************************************************/
	public void startFall(int impulse) {
		// Enters state 51 with the box centred on the last moveStep centre, lowers the object by
		// 12 px, and applies the given vertical speed with a gravity of 6 px per frame added each
		// frame.
		this.alignTo(51, 32);
		this.posY += 12;
		this.velY = impulse;
		this.accelY = 1536;
	}

	/*****************************************************************************************/
	public void clearIdle() {
		this.idleTicks = 0;
	}

	/*****************************************************************************************/
	protected boolean isBlocked() {
		// True when the tile at this object's own position is tile 2. think then puts the object
		// in state 58, except in states 131 and 132.
		return GameWorld.tileAt(this.posX / 24, this.posY / 24) == 2;
	}

	/*****************************************************************************************/
	public void checkCombos() {
		// A pending combo step blocks new ones. Otherwise the tables are tried in the order walk,
		// run, jump, and the first match queues its next state.
		if (this.queuedState != -1) {
		}
		else if (this.queueCombo(Actor.walkStateSet)) {
		}
		else if ((Actor.unlockedModes & 16) != 0 && this.queueCombo(Actor.runStateSet)) {
		}
		else if ((Actor.unlockedModes & 32) != 0 && this.queueCombo(Actor.jumpStateSet)) {
		}
	}

	/*****************************************************************************************/
	public void pushPlayerOut() {
		int[] bounds;
		// A type 12 in state 3 and a type 22 in state 20 push with their hit box instead of the
		// main box.
		if ((this.type == 12 && this.state == 3) || (this.type == 22 && this.state == 20)) {
			bounds = this.hitBounds;
		}
		else {
			bounds = this.bounds;
		}
		// The push applies only while the player's state is 51 or lower.
		if (Actor.overlaps(GameWorld.player.bounds, bounds) && GameWorld.player.state <= 51) {
			// The player is pushed out on the side it is on when it moves toward this object, or
			// in state 11 whatever the sign of its speed. This object at posX 200 with a 40 px box
			// and a player 20 px wide leaves the player at 170. Both player speeds are zeroed.
			if (GameWorld.player.posX <= this.posX && (GameWorld.player.velX > 0 || (GameWorld.player.state == 11 && GameWorld.player.velX <= 0))) {
				GameWorld.player.posX = this.posX - (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
				GameWorld.player.accelX = 0;
				GameWorld.player.velX = 0;
			}
			else if (GameWorld.player.posX > this.posX && (GameWorld.player.velX < 0 || (GameWorld.player.state == 11 && GameWorld.player.velX >= 0))) {
				GameWorld.player.posX = this.posX + (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 + (bounds[2] - bounds[0]) / 2;
				GameWorld.player.accelX = 0;
				GameWorld.player.velX = 0;
			}
		}
	}

	/*****************************************************************************************/
	public boolean tryGrabLedge() {
		// Probes the row of the head top plus 12 px, in one column 6 px past the leading edge;
		// innerCol is the column on the near side.
		int row = (this.bounds[1] + 12) / 24;
		int col;
		int innerCol;
		if (this.facingLeft) {
			col = (this.bounds[0] - 6) / 24;
			innerCol = col + 1;
		}
		else {
			col = (this.bounds[2] + 6) / 24;
			innerCol = col - 1;
		}
		int tile = GameWorld.tileAt(col, row);
		// A ledge needs a tile of 19 or more there, empty space above it, four empty rows in the
		// near column from one above down to two below, and a lastState other than 70.
		if (tile >= 19 && this.lastState != 70 && GameWorld.tileAt(col, row - 1) <= 0 && GameWorld.tileAt(innerCol, row) <= 0 && GameWorld.tileAt(innerCol, row - 1) <= 0 && GameWorld.tileAt(innerCol, row + 1) <= 0 && GameWorld.tileAt(innerCol, row + 2) <= 0) {
			// The object is put at the tile edge it faces and one pixel above the row: column 5
			// facing right gives x 120, and row 4 gives y 95. Tile 21 uses state 102 and other
			// tiles 69.
			this.posX = (this.facingLeft ? col * 24 + 24 : col * 24);
			this.posY = row * 24 - 1;
			this.setState(tile == 21 ? 102 : 69);
			return true;
		}
		else {
			return false;
		}
	}

	/*****************************************************************************************/
	public boolean tryGrabFarLedge() {
		int row = (this.bounds[1] + 12) / 24;
		int col;
		int innerCol;
		if (this.facingLeft) {
			// Like tryGrabLedge, but the probe is 30 pixels out, plus one more column when facing
			// right.
			col = (this.bounds[0] - 30) / 24;
			innerCol = col + 1;
		}
		else {
			col = (this.bounds[2] + 30) / 24 + 1;
			innerCol = col - 1;
		}
		int tile = GameWorld.tileAt(col, row);
		if (tile >= 19 && GameWorld.tileAt(col, row - 1) <= 0 && GameWorld.tileAt(innerCol, row) <= 0 && GameWorld.tileAt(innerCol, row - 1) <= 0 && GameWorld.tileAt(innerCol, row + 1) <= 0 && GameWorld.tileAt(innerCol, row + 2) <= 0) {
			this.posX = (this.facingLeft ? col * 24 + 24 : col * 24);
			this.posY = row * 24 - 1;
			if (tile == 21) {
				this.setState(102);
			}
			else {
				// A normal ledge starts a timed hang: state 70 with cooldown 40, which
				// updateGround counts down, and a helper sprite 40 px above the head.
				GameWorld.clearKeys();
				this.setState(70);
				this.cooldown = 40;
				this.addSprite(14, 13, 7, 302);
				this.attachedSprite.posY = this.bounds[1] - 40;
				this.attachedSprite.posX = this.posX;
				this.attachedSprite.facingLeft = false;
			}
			return true;
		}
		else {
			return false;
		}
	}

	/*****************************************************************************************/
	public boolean tryDrop() {
		// Moving right with tile 19 at lower left and nothing underfoot turns the object to face
		// left and snaps x to the left edge of its tile. Moving left mirrors this.
		if (this.velX > 0 && Actor.lowerLeftTile == 19 && Actor.groundTile == 0) {
			this.facingLeft = true;
			this.posX = this.posX / 24 * 24;
		}
		else if (this.velX < 0 && Actor.lowerRightTile == 19 && Actor.groundTile == 0) {
			this.facingLeft = false;
			this.posX = this.posX / 24 * 24 + 24;
		}
		else {
			// The stationary case needs ground tile 19 under the feet and key 33024 held.
			// lowerRightTile is checked last, so when both sides are empty the actor faces left.
			if (this.velX != 0 || Actor.groundTile != 19 || !GameWorld.isKeyHeld(33024)) {
				return false;
			}
			if (Actor.lowerLeftTile == 0) {
				this.facingLeft = false;
			}
			if (Actor.lowerRightTile == 0) {
				this.facingLeft = true;
			}
			this.posX = this.posX / 24 * 24 + (this.facingLeft ? 24 : 0);
		}
		this.accelY = 0;
		this.velY = 0;
		this.velX = 0;
		// 16385 is 0x4000 | 0x1, so y is rounded to the nearest tile boundary of the box bottom,
		// minus one, using the current box, and state 72 is set last.
		this.alignTo(72, 16385);
		return true;
	}

	/*****************************************************************************************/
	// Samples the tiles around the actor and returns how far the feet sink into the ground tile.
	public int probeTiles() {
		// The boxes are rebuilt first, so the probe always uses the current state's box.
		this.getBox();
		int topY = this.bounds[1];
		// footY is the first pixel below the box, so a box ending at 95 tests row 4.
		int footY = this.bounds[3] + 1;
		Actor.blocked = false;
		Actor.snapVertical = this.velY != 0;
		// Every probe uses the column of posX.
		int col = this.posX / 24;
		Actor.headTile = GameWorld.tileAt(col, topY / 24);
		Actor.belowHeadTile = GameWorld.tileAt(col, topY / 24 + 1);
		Actor.groundTile = GameWorld.tileAt(col, footY / 24);
		Actor.aboveGroundTile = GameWorld.tileAt(col, footY / 24 - 1);
		Actor.belowGroundTile = GameWorld.tileAt(col, footY / 24 + 1);
		Actor.lowerLeftTile = GameWorld.tileAt(col - 1, footY / 24);
		Actor.lowerRightTile = GameWorld.tileAt(col + 1, footY / 24);
		int sinkDepth = 0;
		if (Actor.groundTile >= 10) {
			// sinkDepth is how far footY reaches into its tile: footY 100 gives 4.
			sinkDepth = footY % 24;
			if (Actor.headTile >= 12 && Actor.belowHeadTile >= 12) {
				Actor.snapVertical = false;
			}
			else if (Actor.aboveGroundTile >= 10) {
				sinkDepth += 24;
				Actor.belowGroundTile = Actor.groundTile;
				Actor.groundTile = Actor.aboveGroundTile;
				Actor.canPushOut = false;
			}
			// Tile 18 counts as solid for sinking but does not set blocked.
			if (Actor.groundTile != 18) {
				Actor.blocked = true;
			}
			if ((Actor.groundTile >= 14 && Actor.groundTile <= 17) || (Actor.groundTile >= 24 && Actor.groundTile <= 27)) {
				// slope is half the x offset within the tile, 0 to 11. sinkDepth is reduced by
				// slope on tile 14, by slope + 12 on 15, by 24 - slope on 16 and by 12 - slope on
				// 17. At an x offset of 10, slope is 5, so the reductions are 5, 17, 19 and 7.
				// Tiles 24 to 27 match 14 to 17.
				int slope = this.posX % 24 >> 1;
				if (Actor.groundTile == 14 || Actor.groundTile == 24) {
					sinkDepth -= slope;
				}
				else if (Actor.groundTile == 15 || Actor.groundTile == 25) {
					slope += 12;
					sinkDepth -= slope;
					if (this.type == 11) {
						sinkDepth--;
					}
				}
				else if (Actor.groundTile == 16 || Actor.groundTile == 26) {
					slope = 12 - slope + 12;
					sinkDepth -= slope;
				}
				else if (Actor.groundTile == 17 || Actor.groundTile == 27) {
					slope = 12 - slope;
					sinkDepth -= slope;
				}
				// Tiles 24 to 27, and tiles 14 to 17 while the player is in state 33, sink 5 px
				// less.
				if (Actor.groundTile >= 24 && Actor.groundTile <= 27 || (Actor.groundTile >= 14 && Actor.groundTile <= 17 && GameWorld.player.state == 33)) {
					sinkDepth -= 5;
				}
				Actor.canPushOut = false;
				Actor.snapVertical = true;
			}
			else if (Actor.groundTile == 12) {
				// Tile 12 reduces sinkDepth by the full x offset and tile 13 by 24 minus it, which
				// is one full rise across the tile.
				sinkDepth -= this.posX % 24;
				Actor.canPushOut = false;
			}
			else if (Actor.groundTile == 13) {
				sinkDepth -= 24 - this.posX % 24;
				Actor.canPushOut = false;
			}
		}
		return sinkDepth;
	}

	/*****************************************************************************************/
	public boolean canStep() {
		// Returns the wall flag on the side of motion, or on the facing side when velX is 0. True
		// means a wall is there, and callers zero velX when it is true.
		return this.velX < 0 ? Actor.wallLeft : (this.velX > 0 ? Actor.wallRight : (this.facingLeft ? Actor.wallLeft : Actor.wallRight));
	}

	/*****************************************************************************************/
	public boolean isClearAhead() {
		// Returns true when every tile in the column beyond the edge of motion, over all box rows,
		// is 19 or more, that is a fully solid column. The walk and dash states use it to start a
		// ledge jump.
		int col = (this.velX < 0 ? this.bounds[0] / 24 - 1 : this.bounds[2] / 24 + 1);
		for (int row = this.bounds[1] / 24; row <= this.bounds[3] / 24; row++) {
			if (GameWorld.tileAt(col, row) < 19) {
				return false;
			}
		}
		return true;
	}

	/*****************************************************************************************/
	public boolean canLeap() {
		// Needs the object off the ground, with tile 20 in the columns on both sides over all box
		// rows.
		if (Actor.blocked) {
			return false;
		}
		int left = this.bounds[0] / 24;
		int right = this.bounds[2] / 24;
		for (int row = this.bounds[1] / 24; row <= this.bounds[3] / 24; row++) {
			if (GameWorld.tileAt(left - 1, row) != 20 || GameWorld.tileAt(right + 1, row) != 20) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests the four box corners against solid tiles, pushes the object toward the map centre when
	 * any corner is solid, and returns true after a push.
	 */
	public boolean checkGround() {
		int leftX, rightX, topY, bottomY;
		leftX = bounds[0];
		rightX = bounds[2];
		// Java's % keeps the sign of y, so after adding wrapSize the value is always between 1 and
		// 2*wrapSize-1, whatever the sign of y.
		topY = bounds[1] % GameWorld.wrapSize + GameWorld.wrapSize;
		bottomY = bounds[3] % GameWorld.wrapSize + GameWorld.wrapSize;
		leftSideTile = GameWorld.tileAt(leftX / 24, topY / 24);
		rightSideTile = GameWorld.tileAt(rightX / 24, topY / 24);
		lowerLeftTile = GameWorld.tileAt(leftX / 24, bottomY / 24);
		lowerRightTile = GameWorld.tileAt(rightX / 24, bottomY / 24);
		wallRight = false;
		wallLeft = false;

		// Any corner tile of 10 or more counts as a wall. Right of GameWorld.mapCenterX the object
		// moves left until its right edge clears the tile: rightX 100 moves posX back by 5.
		// Otherwise it moves right by the distance from the left edge to the next tile boundary:
		// leftX 50 moves it 22.
		if (leftSideTile >= 10 || lowerLeftTile >= 10 || rightSideTile >= 10
				|| lowerRightTile >= 10) {
			if (GameWorld.mapCenterX < posX) {
				wallRight = true;
				posX -= rightX % 24 + 1;
			} else {
				wallLeft = true;
				leftX += 24;
				posX = 24 - leftX % 24 + posX;
			}
			// The boxes are rebuilt whether or not a push happened.
			getBox();

			return true;
		} else {
			getBox();
			return false;
		}
	}

	/**
	 * Used by the constructor for types 0 and 1. A velY of 1 makes probeTiles turn on
	 * snapVertical, so each moveStep(true) lifts the object onto ground it has sunk into.
	 */
	public void dropToGround() {
		do {
			// Drops one tile (24 px) per pass until a step sets blocked; there is no other
			// exit.
			velY = 1;
			moveStep(true);
			velY = 0;
			if (blocked) {
				break;
			}
			posY += 24;
		} while (true);
	}

	/**
	 * Releases and forgets the helper sprite; does nothing when there is none.
	 */
	public void drop() {
		if (attachedSprite != null) {
			attachedSprite.releaseRefs();
			attachedSprite = null;
		}
	}

	protected void startSlopeSlide() {
		// Faces down the slope: tiles 13, 16, 17, 26 and 27 face left, others right. The slide in
		// state 33 runs at 12 px per frame, dropping 6 px per frame on tiles up to 13 and 3 px on
		// the rest, with no gravity.
		facingLeft = groundTile == 26 || groundTile == 27
				|| groundTile == 13 || groundTile == 16 || groundTile == 17;
		setState(33);
		attachedSprite = null;
		velX = facingLeft ? -3072 : 3072;
		velY = groundTile <= 13 ? 1536 : 768;
		accelY = 0;
	}

	/**
	 * Advances the grapple rope one step per call. The tip flies out from the hand toward
	 * aimTarget, or to a point ahead when there is none, hooks on arrival according to the
	 * target's type, or flies back and hands control to handleHopInput.
	 */
	protected void updateRope() {
		int fx, fy, destX, destY, distance;
		// The hand and the tip use 8.8 fixed point: (left + right) << 7 is the box centre times
		// 256.
		fx = hitBounds[0] + hitBounds[2] << 7;
		fy = hitBounds[1] + hitBounds[3] << 7;
		// A rope with both ends at 0 has not started, so the tip starts at the hand, and cameraX2
		// starts at 0 for the outward phase.
		if (anchorX == 0 && anchorY == 0) {
			cameraX2 = 0;
			anchorX = fx;
			anchorY = fy;
		}
		if (aimTarget == null) {
			destX = facingLeft ? fx - 35840 : 35840 + fx;
			destY = fy;
		} else {
			destX = (aimTarget.bounds[0] + aimTarget.bounds[2] << 7);
			destY = (aimTarget.bounds[1] + aimTarget.bounds[3] << 7);
		}
		// While cameraX2 is 0 the tip travels out 70 px (17920) per call toward the target, or to
		// a point 140 px ahead when there is none. While it is 1 the tip travels back.
		if (cameraX2 == 0) {
			distance = GameWorld.distance(destX - anchorX, destY - anchorY);
			if (distance == 0) {
				anchorX = destX;
				anchorY = destY;
			} else {
				// Moves the tip 70 px along the line to the destination. For a destination 100 px
				// away (25600) that covers 70% of the gap.
				anchorX += (destX - anchorX) * 17920 / distance;
				anchorY += (destY - anchorY) * 17920 / distance;
			}
			// Being closer than one step counts as arrival. With a target it hooks according to
			// the target's type; without one the tip turns back.
			if (distance < 17920) {
				if (aimTarget != null) {
					// A type 3 target in state 8 starts a swing in state 118 from 15 angle units
					// toward the player's side, and the target's marker is released.
					if (aimTarget.type == 3
							&& aimTarget.state == 8) {
						setState(118);
						anchorX = destX;
						anchorY = destY;
						if (aimTarget.attachedSprite != null) {
							aimTarget.drop();
						}
						aimTarget = null;
						swingAngle = facingLeft ? 3840 : -3840;
						swingSpeed = -swingAngle / 5;
						// Rope length in 10 px units plus 4. A 100 px gap (25600) gives 14, which
						// updateSwing then eases down to 12.
						holdSegment = GameWorld.distance(destX - fx, destY - fy)
								/ 2560 + 4;
					} else if (aimTarget.type == 22
							&& (partner == null || partner.state != 7)) {
						// Type 22 and type 11 targets: a completed climb count, or state 116,
						// pulls the player in. Otherwise a spent count lets go in state 153, and a
						// running count holds on in state 152 with a marker.
						if (updateClimb(65568) || state == 116) {
							setState(155);
							aimTarget.setState(7);
							attachTo(aimTarget);
							aimTarget.attachedSprite = null;
							aimTarget = null;
							attachedSprite = null;
							anchorY = 0;
							anchorX = 0;
						} else {
							if (climbCounter <= 0) {
								setState(153);
								aimTarget.setState(5);
								attachedSprite = null;
								aimTarget = null;
								anchorY = 0;
								anchorX = 0;
							} else {
								setState(152);
								aimTarget.setState(6);
								attachTo(aimTarget);
								spawnCompanion(8,
										posX + 40,
										bounds[1]);
							}
						}
					} else if (aimTarget.type == 11) {
						if (updateClimb(65568) || state == 116) {
							// Flag 16 is cleared after use, so slow motion starts only while it is
							// still set.
							if (GameWorld.isFlagSet(16)) {
								startSlowMotion(4);
								GameWorld.clearFlag(16);
							}
							setState(122);
							aimTarget.setState(26);
							attachTo(aimTarget);
							aimTarget = null;
							anchorY = 0;
							anchorX = 0;
						} else {
							if (climbCounter <= 0) {
								setState(153);
								aimTarget.setState(2);
								attachedSprite = null;
								aimTarget = null;
								anchorY = 0;
								anchorX = 0;
							} else {
								setState(152);
								aimTarget.setState(29);
								attachTo(aimTarget);
								spawnCompanion(8,
										posX,
										bounds[1] - 40);
							}
						}
					}
				} else {
					cameraX2 = 1;
				}
			}
		} else {
			// On the way back, the tip moves 70 px per call toward the hand. Within one step the
			// rope is cleared and the next action is chosen from input.
			distance = GameWorld.distance(anchorX - fx, anchorY - fy);
			if (distance == 0) {
				anchorX = fx;
				anchorY = fy;
			} else {
				anchorX -= (anchorX - fx) * 17920 / distance;
				anchorY -= (anchorY - fy) * 17920 / distance;
			}

			if (distance < 17920) {
				anchorX = 0;
				anchorY = 0;
				aimTarget = null;
				handleHopInput();
			}
		}
	}

	// Swings the player around the anchor point.
	protected void updateSwing() {
		Actor player;
		int ropeLength, x, dx, dy;
		// Pendulum step. swingAngle is the angle in 8.8 fixed point, and its high byte indexes sin.
		// The speed is pulled toward zero angle by twice its sine, and each time the angle changes
		// side the speed loses an eighth.
		if (swingSpeed != 0 || swingAngle != 0) {
			swingAngle += swingSpeed << 1;
			swingSpeed -= (GameWorld.sin(swingAngle >> 8) << 1);
			// In this method cameraX2 holds the swing side, 1 or -1, not the rope state that
			// updateRope uses.
			x = cameraX2;
			cameraX2 = (swingAngle > 0 ? 1 : -1);
			if (x != cameraX2) {
				swingSpeed -= swingSpeed >> 3;
			}
			GameWorld.player.facingLeft = swingSpeed < 0;
		}
		// Input during a swing. Pressing 4112 or 8256 turns. Holding 2 or 8 lets go with a jump of
		// 9 px per frame sideways and 10 up. Holding 8256 or 4112 pumps. Otherwise 16388 and 33024
		// shorten or lengthen the rope.
		if (GameWorld.isKeyPressed(4112)) {
			facingLeft = true;
		} else if (GameWorld.isKeyPressed(8256)) {
			facingLeft = false;
		} else if (GameWorld.isKeyHeld(2)) {
			facingLeft = true;
			setState(51);
			velX = facingLeft ? -2304 : 2304;
			velY = -2560;
			anchorX = 0;
			anchorY = 0;
			aimTarget = null;
			return;
		} else if (GameWorld.isKeyHeld(8)) {
			facingLeft = false;
			setState(51);
			velX = facingLeft ? -2304 : 2304;
			velY = -2560;
			anchorX = 0;
			anchorY = 0;
			aimTarget = null;
			return;
		} else if (GameWorld.isKeyHeld(8256)) {
			// A pump works only on the back half of the swing, moving toward the centre. The angle
			// is pushed out to at least 5 units (1280), and the speed grows by (angle + 20480) /
			// 80: from angle -300 the angle becomes -1280 and the speed gains 240.
			if (swingAngle <= 0 && swingSpeed >= 0) {
				if (swingAngle <= 0 && swingAngle > -1280) {
					swingAngle = -1280;
				} else {
					swingAngle += 512;
				}
				swingSpeed += (swingAngle + 20480) / 80;
			}
			setState(118);
		} else if (GameWorld.isKeyHeld(4112)) {
			if (swingAngle >= 0 && swingSpeed <= 0) {
				if (swingAngle >= 0 && swingAngle < 1280) {
					swingAngle = 1280;
				} else {
					swingAngle -= 512;
				}
				swingSpeed -= (20480 - swingAngle) / 80;
			}
			setState(118);
		} else {
			if (GameWorld.isKeyHeld(16388)) {
				if (holdSegment > 8) {
					holdSegment--;
				}
			} else if (GameWorld.isKeyHeld(33024)) {
				if (holdSegment < 12) {
					holdSegment++;
				}
			} else if (state != 117 && (isAnimDone() || animIndex == 0)) {
				// With no key held, the idle swing state 117 starts only at an animation boundary.
				setState(117);
			}
		}
		// Hard clamp to 4..16, then one step per call toward 8..12, so a length set by
		// updateRope eases into that band over several frames.
		if (holdSegment > 16) {
			holdSegment = 16;
		}
		if (holdSegment < 4) {
			holdSegment = 4;
		}
		if (holdSegment > 12) {
			holdSegment--;
		}
		if (holdSegment < 8) {
			holdSegment++;
		}
		player = GameWorld.player;
		// The rope is holdSegment*10 px long in 8.8 fixed point (2560 = 10<<8). Taking abs(dy)
		// keeps the player below the anchor at any angle.
		ropeLength = holdSegment * 2560;
		x = swingAngle >> 8;
		dx = GameWorld.sin(x) * ropeLength >> 8;
		dy = ropeLength * GameWorld.cos(x) >> 8;
		player.fixedX = anchorX + dx;
		player.fixedY = Math.abs(dy) + anchorY;
		player.posX = player.fixedX >> 8;
		player.posY = player.fixedY >> 8;
		player.accelY = player.accelX = player.velY = player.velX = 0;
		// swingAngle >> 8 is held within -60..60, and hitting either limit stops the swing dead.
		if (swingAngle < -15360) {
			swingAngle = -15360;
			swingSpeed = 0;
		}
		if (swingAngle > 15360) {
			swingAngle = 15360;
			swingSpeed = 0;
		}
		// Only values from 0 to 127 pass this mask, so a swing comes to rest only from the
		// non-negative side, with both values under half a unit.
		if ((swingAngle & ~0x7f) == 0
				&& (swingSpeed & ~0x7f) == 0) {
			swingSpeed = 0;
			swingAngle = 0;
		}
	}

	/**
	 * Runs one aiming step. It turns aimAngle into the pose frame, applies aim input, casts the
	 * ray to pick a target, and launches GameWorld.thrownObject when key 65568 is released.
	 */
	protected void handleAimInput() {
		animIndex = (aimAngle - 30 + 10) / 20;
		// Nothing more happens while the thrown object's 0x80 bit is clear, since the launch below
		// clears it and state 107 waits for it to be set again, or when mode 1 has no uses left.
		if ((GameWorld.thrownObject.flags & 0x80) == 0 || mode == 1 && modeTimer <= 0) {
			return;
		}
		// Rail states 45, 46 and 49 always aim level.
		if (state == 49 || state == 46 || state == 45) {
			aimAngle = 90;
		} else {
			// Keys 16388 and 33024 move the angle by 5 per frame. The keys checked for the facing
			// side jump straight to 130 or 50. The angle is then clamped to 30..150.
			if (GameWorld.isKeyHeld(16388)) {
				aimAngle -= 5;
			} else if (GameWorld.isKeyHeld(33024)) {
				aimAngle += 5;
			}
			if (facingLeft) {
				if (GameWorld.isKeyHeld(128)) {
					aimAngle = 130;
				} else if (GameWorld.isKeyHeld(2)) {
					aimAngle = 50;
				}
			} else if (GameWorld.isKeyHeld(512)) {
				aimAngle = 130;
			} else if (GameWorld.isKeyHeld(8)) {
				aimAngle = 50;
			}
			if (aimAngle > 150) {
				aimAngle = 150;
			}
			if (aimAngle < 30) {
				aimAngle = 30;
			}
		}
		// Any old marker is released, and the ray chooses the target again on every call.
		if (aimTarget != null && aimTarget.attachedSprite != null
				&& aimTarget.attachedSprite.type == 16) {
			aimTarget.drop();
		}
		aimTarget = null;
		castRay(hitBounds[0] + hitBounds[2] << 7, hitBounds[1] + hitBounds[3] << 7);
		if (GameWorld.isKeyReleased(65568)) { // launch the thrown object
			accelY = accelX = velY = velX = 0;
			// Rail states go to 50 after the launch and other states to 109. The object starts at
			// the ray start with the current aim frame.
			setState(state == 49 || state == 46 || state == 45 ? 50
					: 109);
			GameWorld.thrownObject.facingLeft = facingLeft;
			GameWorld.thrownObject.fixedX = rayStartX;
			GameWorld.thrownObject.fixedY = rayStartY;
			GameWorld.thrownObject.posX = rayStartX >> 8;
			GameWorld.thrownObject.posY = rayStartY >> 8;
			GameWorld.thrownObject.flags &= ~0x80;

			GameWorld.thrownObject.animIndex = (aimAngle - 30 + 10) / 20;
			focus = null;

			if (mode == 1) {
				GameWorld.thrownObject.setState(1);
				modeTimer--;
			} else if (mode == 8) {
				GameWorld.thrownObject.setState(7);
			}
			if (mode == 1 && modeTimer <= 0) {
				requestMode(0);
				if (state == 49 || state == 50) {
					setState(46);
				} else {
					handleHopInput();
				}
			} else if (state == 108) {
				animIndex = (aimAngle - 30 + 10) / 20 * 2;
			}
		}
	}

	protected void updateOnPlatform() {
		int l, r, topY, bottomY, atEnd;
		boolean rev;
		if (partner.state == 2) {
			if (facingLeft && GameWorld.isKeyHeld(8)) {
				attachTo(null);
				facingLeft = false;
				setState(25);
			} else if (!facingLeft && GameWorld.isKeyHeld(2)) {
				attachTo(null);
				facingLeft = true;
				setState(25);
			}
		}

		if (partner != null) {
			accelY = 0;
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
			bottomY = partner.bounds[3];
			facingLeft = !rev;
			posX += velX >> 8;

			if (partner.state == 3
					|| partner.state == 21
					|| (partner.state == 2 && partner.ageTicks == 1)) {
				velX = 0;
				posX = r;
				atEnd = 1;
			} else if (rev) {
				if (posX >= r) {
					posX = r;
					atEnd = 1;
				} else if (posX < l) {
					startFall(0);
					attachTo(null);
					return;
				} else {
					atEnd = 0;
				}
			} else if (posX <= r) {
				posX = r;
				atEnd = 1;
			} else if (posX > l) {
				startFall(0);
				attachTo(null);
				return;
			} else {
				atEnd = 0;
			}
			if (state == 94 || state == 95 || state == 92) {
				if (atEnd == 0) {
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
			// between the ends: l=100, r=200, topY=50, bottomY=150 and posX=150 give 150 - 100*50/100 =
			// 100.
			if (partner.state == 3
					|| partner.state == 21
					|| (partner.state == 2 && partner.ageTicks == 1)) {
				posY = topY;
			} else {
				// interpolate the height along the slope
				posY = bottomY - (((bottomY - topY)
						* (rev ? posX - l : l - posX) << 8) / (rev ? r - l
								: l - r) >> 8);
			}
			if (state == 92 && partner.state == 3) {
				if (partner.animIndex > 4 && partner.animIndex < 6) {
					if (attachedSprite == null) {
						addSprite(14, 13, facingLeft ? 9 : 10, 302);
					}
					attachedSprite.posY = bounds[1] - 20;
					attachedSprite.posX = posX + (facingLeft ? 40 : -40);
					attachedSprite.facingLeft = false;
					attachedSprite.flags &= ~0x80;
					if (facingLeft
							? GameWorld.isKeyHeld(24652)
							: GameWorld.isKeyHeld(20502)) {
						if (attachedSprite != null) {
							drop();
						}
						setState(93);
						partner.flags |= 0x40;
					}
				} else if (attachedSprite != null) {
					attachedSprite.flags |= 0x80;
				}
			} else if (atEnd != 0 && state != 35
					&& state != 92 && GameWorld.isKeyHeld(65568)) {
				setState(35);
			} else if (state == 35 && isAnimDone()) {
				setState(92);
				partner.setState(3);
			}
		}
	}

	protected boolean handleHopInput() {
		linkedEnemy = null;
		ammo = 0;
		climbing = true;
		blocking = true;
		falling = true;
		if (state == 89) {
			if (GameWorld.isKeyHeld(4112)) {
				if (facingLeft) {
					setState(GameWorld.playerInWalkerIndex < 4 && !GameWorld.isKeyPressed(4112) ? 40 : 38);
					velX = canStep() ? 0 : GameWorld.playerInWalkerIndex < 4 ? -1280 : -4608;
				} else {
					facingLeft = true;
				}
			} else if (GameWorld.isKeyHeld(8256)) {
				if (!facingLeft) {
					setState(GameWorld.playerInWalkerIndex < 4 && !GameWorld.isKeyPressed(8256) ? 40 : 38);
					velX = canStep() ? 0 : GameWorld.playerInWalkerIndex < 4 ? 1280 : 4608;
				} else {
					facingLeft = false;
				}
			}
			if (!GameWorld.isKeyHeld(16388)) {
				return blocked || activeTarget != null;
			}
		}
		// A dash needs unlockedSkills bit 1, stateFlags bit 8 clear, and the facing direction both
		// pressed and held. Tiles 18..23 ahead slow it to 512.
		if ((stateFlags & 8) == 0 && (unlockedSkills & 1) != 0
				&& (facingLeft ? (GameWorld.isKeyHeld(4112) && GameWorld.isKeyPressed(4112))
						: (GameWorld.isKeyHeld(8256) && GameWorld.isKeyPressed(8256)))) {
			setState(15);
			if (facingLeft) {
				velX = leftSideTile >= 18 && leftSideTile <= 23 ? -512 : -3328;
			} else {
				velX = rightSideTile >= 18 && rightSideTile <= 23 ? 512 : 3328;
			}
			return true;
		}

		if (GameWorld.isKeyHeld(4112)) {
			if (facingLeft) {
				return tryJumpSideways();
			}
			if (stateFlags == 0) {
				setState(12);
				velX = -4096;
				velX = canStep() ? 0 : velX;
				return true;
			}
			facingLeft = true;
		} else if (GameWorld.isKeyHeld(8256)) {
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
		} else if ((state == 14 && stateTimer >= 8 || state == 13)
				&& (state != 13 || !isAnimDone())) {
			setState(13);
			velX = 0;
			return true;
		}

		return chooseIdleAction();
	}

	protected boolean chooseIdleAction() {
		velX = velY = 0;
		if (blocked || activeTarget != null) {
			if (state == 89) {
				if (GameWorld.tileAt((bounds[0] + bounds[2]) / 2 / 24, bounds[1] / 24 - 1) <= 12
						&& GameWorld.isKeyHeld(16388)) {
					setState(90);
					GameWorld.signalEvent();
				}
			} else if (state == 3 && GameWorld.isKeyHeld(49412)) {
				setState(8);
				blocking = false;
			} else if (state != 3
					&& GameWorld.isKeyHeld(33024)) {
				if (GameWorld.releaseAttached()) {
					attachedSprite = null;
				}
				setState(88);
			} else if (GameWorld.isKeyHeld(16388)
					&& headTile == 7) {
				alignTo(53, 40);
				velX = velY = 0;
			} else if (GameWorld.alertTimer > 0) {
				setState(3);
			} else if (GameWorld.frameCount % 100 == 0) {
				setState(1);
			} else if (state != 1 || isAnimDone()) {
				if ((stateFlags & 8) != 0) {
					setState(142);
				} else {
					setState(state == 91 ? 89 : 0);
				}
			}
			if (state == 3) {
				blocking = false;
			}
			return true;
		}
		startFall(0);
		blocking = false;
		falling = false;
		return false;
	}

	protected boolean tryJumpSideways() {
		if (GameWorld.releaseAttached()) {
			attachedSprite = null;
		}
		velY = 0;
		if (blocked || activeTarget != null) {
			if ((stateFlags & 8) != 0) {
				setState(141);
				velX = facingLeft ? -1280 : 1280;
			} else if (groundTile > 18
					&& (facingLeft && lowerLeftTile < 12 && !wallLeft
							|| !facingLeft && lowerRightTile < 12 && !wallRight)) {
				setState(31);
				velX = facingLeft ? -1280 : 1280;
			} else {
				// stateTimer restarts only on entering the walk, so the stateTimer >= 8 test in
				// handleHopInput measures time spent walking.
				if (state != 14) {
					stateTimer = 0;
				}
				setState(14);
				if (facingLeft) {
					velX = leftSideTile >= 18 && leftSideTile <= 23 ? -512 : -2560;
				} else {
					velX = rightSideTile >= 18 && rightSideTile <= 23 ? 512 : 2560;
				}
			}
			// follow the slope under the feet
			if (groundTile == 14
					|| groundTile == 15) {
				velY = velX >> 1;
			} else if (groundTile == 17
					|| groundTile == 16) {
				velY = -velX >> 1;
			}
			if (velY < 0) {
				velY = 0;
			}
			return true;
		}
		blocking = false;
		falling = false;
		return false;
	}

	protected void draw(GameGraphics g) {
		int x = (fixedX >> 8) - GameWorld.cameraX;
		int y = (fixedY >> 8) - GameWorld.cameraY;
		// frame picked from the swing angle
		final int frame = (swingAngle * (facingLeft ? -1 : 1) + 23040 + 2560) / 5120;

		animData.drawAllParts(g, frame + 412, x, y, flags, 0,
				0);
	}

	public void moveStep(boolean resolve) {
		int leftAbove, leftTile, rightAbove, rightTile, rightX, leftX, top, bottom, row, dy;

		canPushOut = true;

		dy = probeTiles();

		leftX = bounds[0] - 1;
		rightX = bounds[2] + 1;
		top = bounds[1];
		bottom = bounds[3] - 12;
		if (state == 14 || state == 9 || state == 38
				|| state == 40) {
			bottom -= 12;
		}
		wallLeft = false;
		wallRight = false;
		hitCeiling = false;
		leftSideTile = 0;
		rightSideTile = 0;
		if (resolve) {
			if (snapVertical) {
				if (groundTile >= 10) {
					posY -= dy;
				} else if (headTile >= 12 && headTile != 23) {
					hitCeiling = true;
					posY += 24 - top % 24 + 1;
				}
			}
			getBox();
			leftX = bounds[0] - 1;
			rightX = bounds[2] + 1;
			top = bounds[1];
			bottom = bounds[3] - 12;
		}

		leftAbove = GameWorld.tileAt(leftX / 24, top / 24 - 1);
		rightAbove = GameWorld.tileAt(rightX / 24, top / 24 - 1);
		for (row = top / 24; row <= bottom / 24; row++) {
			leftTile = GameWorld.tileAt(leftX / 24, row);
			if (leftTile > leftSideTile) {
				leftSideTile = leftTile;
				if (leftSideTile >= 18) {
					if (leftAbove >= 18) {
						// The span counts wall rows from the hit row to the bottom row, or from the
						// row above the top when that tile is a wall too.
						leftWallRows = bottom / 24 - (top / 24 - 1)
								+ 1;
					} else {
						leftWallRows = bottom / 24 - row + 1;
					}
					wallLeft = true;
				}
			}
			rightTile = GameWorld.tileAt(rightX / 24, row);
			if (rightTile > rightSideTile) {
				rightSideTile = rightTile;
				if (rightSideTile >= 18) {
					if (rightAbove >= 18) {
						rightWallRows = bottom / 24 - (top / 24 - 1)
								+ 1;
					} else {
						rightWallRows = bottom / 24 - row + 1;
					}
					wallRight = true;
				}
			}
			if (wallLeft || wallRight) {
				break;
			}
		}
		if (resolve && canPushOut) {
			if (wallLeft == wallRight) {
				wallRight = wallLeft = false;
			} else {
				if (velX <= 0) {
					if (wallLeft) {
						// Moves the left edge to the next tile start: bounds[0] 40 gives leftX 39,
						// 63%24 = 15, so posX += 8 and the edge is at 48.
						posX += 24 - (leftX + 24) % 24 - 1;
						probeTiles();
					} else {
						// Moves the right edge back to the last pixel of its tile: bounds[2] 50
						// gives rightX 51, so posX -= 3 and the edge is at 47.
						posX -= rightX % 24;
						probeTiles();
					}
				} else {
					if (wallRight) {
						posX -= rightX % 24;
						probeTiles();
					} else {
						posX += 24 - (leftX + 24) % 24 - 1;
						probeTiles();
					}
				}
			}
		}
		getBox();
		boxCenterX = bounds[0] + bounds[2] >> 1;
		boxCenterY = bounds[1] + bounds[3] >> 1;
	}

	public void spawnCompanion(int state, int x, int y) {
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
		// createSprite leaves the new sprite in the static newSprite; it moves to attachedSprite here
		// and newSprite is cleared again.
		createSprite(type, animId, state, aiMode);
		attachedSprite = newSprite;
		newSprite = null;
	}

	public void createSprite(int type, int animId, int state, int aiMode) {
		Enemy e;
		newSprite = new Enemy();
		e = newSprite;
		e.groupId = -1;
		e.hitPoints = 0;
		e.type = type;
		e.animData = GameWorld.loadAnim(animId);
		e.setState(state);
		e.aiMode = aiMode;
		e.posX = posX;
		e.posY = posY;
		e.facingLeft = facingLeft;
		e.getBox();
	}

	public void attachTo(Enemy newPartner) {
		if (partner != null) {
			partner.flags &= ~0x100;
			partner = null;
		}
		if (newPartner != null) {
			partner = newPartner;
			partner.flags |= 0x100;
		}
	}

	protected boolean isFacing(Enemy enemy) {
		return enemy.posX < posX == facingLeft;
	}

    /**
     * Clears stateHandled and skipRest for the frame. The later handlers, updateMovementStates to
     * updateRail, do nothing once either flag is set, so they rely on this method having run
     * first in the same frame.
     */
    protected void updateState(Enemy spr) {
        stateHandled = false;
        skipRest = false;
        if (active && freeMove) {
            // free movement driven directly by the direction keys
            velY = 0;
            velX = 0;
            if (!GameWorld.isKeyPressed(4112) && !GameWorld.isKeyHeld(4112)) {
                if (!GameWorld.isKeyPressed(8256) && !GameWorld.isKeyHeld(8256)) {
                    if (!GameWorld.isKeyPressed(16388) && !GameWorld.isKeyHeld(16388)) {
                        if (GameWorld.isKeyPressed(33024) || GameWorld.isKeyHeld(33024)) {
                            posY += 20;
                        }
                    } else {
                        posY -= 20;
                    }
                } else {
                    posX += 20;
                }
            } else {
                posX -= 20;
            }
            // Free movement moves 20 px per key per frame with velocity zeroed. Only the first
            // matching key in the order 4112, 8256, 16388, 33024 applies. Setting skipRest
            // keeps the later passes from overriding the move.
            skipRest = true;
        } else {
            if (actionTimer > 0) {
                actionTimer--;
            }
            // An item count of zero or below forces state 58. When its animation reaches frame 1,
            // state 58 writes the count back to 0 and starts transition 12.
            if (Actor.itemCounts[1] <= 0) {
                setState(58);
            }
            if ((stateFlags & 0x10) != 0 && state != 58 || (stateFlags & 0x80) != 0) {
                blocked = false;
                getBox();
                skipRest = true;
            } else {
                // velocity cap
                if (velY > 5120) {
                    velY = 5120;
                    frameCounter++;
                } else {
                    frameCounter = 0;
                }
                if (GameWorld.isBoostActive()) {
                    if (powerGauge == 0) {
                        // While the power-up is active, an empty powerGauge consumes an item.
                        // Otherwise powerGauge counts down and is clamped at 0.
                        consumeItem();
                    } else {
                        if (GameWorld.currentEnemy != null && GameWorld.currentEnemy.state != 19
                                && GameWorld.frameCount % (3 - GameWorld.difficulty) == 0) {
                            powerGauge--;
                        }
                        if (powerGauge < 0) {
                            powerGauge = 0;
                        }
                    }
                }
                // While alertTimer runs, stateFlags is held at 1 or below, and otherwise it is kept
                // at 2 or above.
                if (GameWorld.alertTimer > 0) {
                    if (stateFlags > 1) {
                        stateFlags = 1;
                    }
                } else if (stateFlags <= 1) {
                    stateFlags = 2;
                }
                moveStep(state <= 51);
                climbing = false;
                blocking = false;
                grounded = false;
                hurting = false;
                falling = false;
                sliding = false;
                swimming = false;
                dashing = false;
                crouching = false;
                // states that break out of the switch also run clearBusy() and the effect below;
                // states that break out of this block skip them
                groundedStates:
                {
                    switch (state) {
                        case 0:
                            break;
                        case 1:
                        case 3:
                        case 9:
                        case 13:
                        case 31:
                        case 89:
                        case 141:
                            break groundedStates;
                        case 4: {
                            GameWorld.targetX = GameWorld.pointerX;
                            GameWorld.targetY = GameWorld.pointerY;
                            if (isAnimDone()) {
                                velX = 0;
                                flags |= 0x40;
                            }
                            if (GameWorld.isKeyPressed(45392)) {
                                flags &= ~0x40;
                                flags &= ~0x80;
                                aiMode = 100;
                                GameWorld.lastInteracted = spr;
                                GameWorld.clearKeys();
                                handleHopInput();
                            }
                            stateHandled = true;
                            return;
                        }
                        case 5:
                        case 6: {
                            GameWorld.playSound(GameWorld.DOOR_SOUND);
                            if (isAnimDone()) {
                                flags |= 0x40;
                                if (state == 5) {
                                    if (partner != null) {
                                        if (partner.counter != 1 || GameWorld.collectedCount == GameWorld.requiredCount) {
                                            facingLeft = (partner.attributes & 1) != 0;
                                            posX = (partner.bounds[0] + partner.bounds[2]) >> 1;
                                            posY = partner.bounds[3];
                                            getBox();
                                            if (partner.counter == 1) {
                                                GameWorld.playSound(GameWorld.GATE_SOUND);
                                                GameWorld.collectedCount = 0;
                                            }
                                            setState(6);
                                            attachTo(null);
                                        }
                                    } else {
                                        setState(146);
                                    }
                                } else {
                                    setState(0);
                                }
                                velX = 0;
                            }
                            stateHandled = true;
                            return;
                        }
                        case 7: {
                            clearBusy();
                            linkedEnemy = null;
                            velX = 0;
                            velY = 0;
                            accelY = 0;
                            if (GameWorld.isBoostActive()) {
                                moveStep(6, facingLeft, posX, posY);
                            }
                            if (GameWorld.isKeyPressed(16388)
                                    || (facingLeft && GameWorld.isKeyPressed(2))
                                    || (!facingLeft && GameWorld.isKeyPressed(8))) {
                                setState(25);
                                attachedSprite = null;
                            } else if ((!facingLeft && GameWorld.isKeyPressed(2)) || (facingLeft && GameWorld.isKeyPressed(8))) {
                                attachedSprite = null;
                                setState(23);
                            }
                            if (GameWorld.isKeyHeld(94324)) {
                                attachedSprite = null;
                                handleHopInput();
                            } else if (isAnimDone()) {
                                attachedSprite = null;
                                // headTile above 12 lands in state 89 instead of 0. Case 38/40
                                // applies the same rule after probeTiles.
                                setState((headTile > 12) ? 89 : 0);
                            } else if ((!facingLeft && (groundTile == 14 || groundTile == 15))
                                    || (facingLeft && (groundTile == 17 || groundTile == 16))) {
                                startSlopeSlide();
                            }
                            stateHandled = true;
                            return;
                        }
                        case 14: {
                            stateTimer++;
                            if (velX != 0) {
                                int span = facingLeft ? leftWallRows : rightWallRows;
                                if ((facingLeft ? leftSideTile : rightSideTile) >= 19) {
                                    if (span == 1 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(159);
                                        stateHandled = true;
                                        return;
                                    }
                                    if (span == 2 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(160);
                                        stateHandled = true;
                                        return;
                                    }
                                    if (span == 3 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(161);
                                        stateHandled = true;
                                        return;
                                    }
                                    // stateTimer is zeroed in state 16, so the ledge jump can
                                    // only start from the third frame after that. -3072 is an
                                    // upward speed of 12 px per frame.
                                    if (stateTimer > 2 && isClearAhead()) {
                                        if (tryGrabLedge()) {
                                            accelY = 0;
                                            velY = 0;
                                            velX = 0;
                                        } else {
                                            setState(41);
                                            velX = 0;
                                            velY = -3072;
                                        }
                                        stateHandled = true;
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        case 15: {
                            if (!blocked && activeTarget == null) {
                                blocking = false;
                                startFall(0);
                                stateHandled = true;
                                return;
                            }
                            stateTimer++;
                            if (velX != 0) {
                                int span = facingLeft ? leftWallRows : rightWallRows;
                                if ((facingLeft ? leftSideTile : rightSideTile) >= 19) {
                                    if (span == 1 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(159);
                                        stateHandled = true;
                                        return;
                                    }
                                    if (span == 2 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(160);
                                        stateHandled = true;
                                        return;
                                    }
                                    if (span == 3 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(161);
                                        stateHandled = true;
                                        return;
                                    }
                                    if (stateTimer > 2 && isClearAhead()) {
                                        if (tryGrabLedge()) {
                                            accelY = 0;
                                            velY = 0;
                                            velX = 0;
                                        } else {
                                            setState(41);
                                            velX = 0;
                                            velY = -3072;
                                        }
                                        stateHandled = true;
                                        return;
                                    }
                                }
                            }
                            blocking = true;
                            if (GameWorld.gestureType != 1 && GameWorld.gestureType != 7) {
                                if (facingLeft ? !GameWorld.isKeyHeld(4112) : !GameWorld.isKeyHeld(8256)) {
                                    if (canStep()) {
                                        handleHopInput();
                                    } else {
                                        setState(16);
                                    }
                                } else {
                                    velX = facingLeft ? -3328 : 3328;
                                }
                            } else if (GameWorld.gesturePending) {
                                setState(17);
                                GameWorld.clearKeys();
                                startSlowMotion(4);
                                velY = -7680;
                                GameWorld.gesturePending = false;
                                GameWorld.gestureType = -1;
                            }
                            stateHandled = true;
                            return;
                        }
                        case 16: {
                            if (!blocked && activeTarget == null) {
                                blocking = false;
                                startFall(0);
                                stateHandled = true;
                                return;
                            }
                            stateTimer = 0;
                            blocking = true;
                            if (GameWorld.gestureType != 1 && GameWorld.gestureType != 7) {
                                accelX = facingLeft ? 208 : -208;
                            } else if (GameWorld.gesturePending) {
                                setState(17);
                                GameWorld.clearKeys();
                                startSlowMotion(4);
                                velY = -7680;
                                GameWorld.gesturePending = false;
                                GameWorld.gestureType = -1;
                            }
                            if (isAnimDone() || GameWorld.isKeyPressed(12368) || canStep()) {
                                handleHopInput();
                            }
                            stateHandled = true;
                            return;
                        }
                        case 58: {
                            if (animIndex == 1 && frameTick == 0) {
                                Actor.itemCounts[1] = 0;
                                attachedSprite = null;
                                GameWorld.startTransition(12);
                            }
                            velX >>= 2;
                            velY = 0;
                            accelY = 0;
                            if (isAnimDone()) {
                                GameWorld.finishTransition(12);
                            }
                            skipRest = true;
                            return;
                        }
                        case 107: {
                            if ((GameWorld.thrownObject.flags & 0x80) != 0) {
                                if (mode == 1 && modeTimer <= 0) {
                                    requestMode(0);
                                    handleHopInput();
                                } else {
                                    setState(0);
                                    handleHopInput();
                                    GameWorld.clearKeys();
                                }
                            }
                            stateHandled = true;
                            return;
                        }
                        case 108: {
                            if (GameWorld.isKeyHeld(12368)) {
                                setState(0);
                                handleHopInput();
                            } else {
                                handleAimInput();
                            }
                            stateHandled = true;
                            return;
                        }
                        case 109: {
                            if (animIndex % 2 == 0) {
                                setState(107);
                            }
                            stateHandled = true;
                            return;
                        }
                        case 146: {
                            aiMode = 99;
                            if (GameWorld.isKeyHeld(33024)) {
                                setState(147);
                            }
                            stateHandled = true;
                            return;
                        }
                        case 147: {
                            if (isAnimDone()) {
                                setState(0);
                            }
                            stateHandled = true;
                            return;
                        }
                        case 159:
                        case 160:
                        case 161: {
                            // climb up one to three rows, or onto the active target
                            if (isAnimDone()) {
                                if (activeTarget == null) {
                                    posY -= (state - 159 + 1) * 24;
                                } else {
                                    posY = activeTarget.bounds[1] + 1;
                                }
                                posX += !facingLeft ? (bounds[2] - bounds[0]) / 2
                                        : -(bounds[2] - bounds[0]) / 2;
                                alignTo(0, 9);
                            }
                            stateHandled = true;
                            return;
                        }
                        // Unlisted states return with both flags still false. That leaves them to
                        // the later handlers. Every listed case that returns sets stateHandled or
                        // skipRest, which blocks all of them.
                        default:
                            return;
                    }
                    clearBusy();
                    if (GameWorld.isBoostActive()) {
                        moveStep(7, facingLeft, posX, posY);
                    }
                }
                if (state == 89) {
                    velX = 0;
                }
                // Holding 33024 tries a drop first. If the hop input then fails, startFall(0)
                // drops the actor into state 51.
                if (GameWorld.isKeyHeld(33024) && tryDrop()) {
                    attachedSprite = null;
                    stateHandled = true;
                } else {
                    if (!handleHopInput()) {
                        attachedSprite = null;
                        blocking = false;
                        startFall(0);
                    }
                    stateHandled = true;
                }
            }
        }
    }

    protected void updateMovementStates(Enemy spr) {
        if (!skipRest && !stateHandled) {
            switch (state) {
                case 22: {
                    velY = 0;
                    velX = 0;
                    if (isAnimDone()) {
                        setState(23);
                        velX = facingLeft ? 2560 : -2560;
                        velY = -6144;
                    }
                    stateHandled = true;
                    break;
                }
                case 24: {
                    velY = 0;
                    velX = 0;
                    if (isAnimDone()) {
                        if (GameWorld.isBoostActive()) {
                            drop();
                        }
                        setState(25);
                        velX = facingLeft ? -2304 : 2304;
                        velY = -5120;
                    }
                    stateHandled = true;
                    break;
                }
                case 38:
                case 40: {
                    if (!blocked && activeTarget == null) {
                        blocking = false;
                        startFall(0);
                        stateHandled = true;
                        break;
                    }
                    if (state == 38) {
                        velX = facingLeft ? -4608 : 4608;
                    }
                    if (canStep() && velX != 0) {
                        velX = 0;
                        alignTo(state, 4);
                    }
                    if (isAnimDone()) {
                        velX = 0;
                        // Returns to 89 if that was the last action. Otherwise state 0 is upgraded
                        // to 89 when probeTiles leaves headTile above 12.
                        setState((lastState == 89) ? 89 : 0);
                        if (state == 0) {
                            probeTiles();
                            if (headTile > 12) {
                                setState(89);
                            }
                        }
                    }
                    stateHandled = true;
                    break;
                }
                case 41: {
                    climbing = true;
                    accelY = 512;
                    if ((facingLeft ? !GameWorld.isKeyHeld(4112) : !GameWorld.isKeyHeld(8256)) || velY >= 0) {
                        sliding = false;
                        velX = 0;
                        velY = 1536;
                        alignTo(42, 36);
                        stateHandled = true;
                        break;
                    }
                    sliding = true;
                    if (isAnimDone()) {
                        int topRow = (bounds[1] + 12) / 24;
                        int wallCol;
                        int innerCol;
                        if (facingLeft) {
                            // Probes 6 px past the leading edge. Facing right with bounds[2] =
                            // 100, wallCol = 106/24 = 4 and innerCol = 3. Java division truncates
                            // toward zero, so for bounds[0] below 6 the probe lands in column 0,
                            // not -1.
                            wallCol = (bounds[0] - 6) / 24;
                            innerCol = wallCol + 1;
                        } else {
                            wallCol = (bounds[2] + 6) / 24;
                            innerCol = wallCol - 1;
                        }
                        // look for a solid ledge with free space above, at the top row or one up
                        boolean ledgeFound = false;
                        // A ledge needs a tile >= 19 at wallCol with an empty tile above it, and
                        // both innerCol tiles empty. The scan checks the current row first, then
                        // one row up.
                        for (int up = 0; up < 2; up++) {
                            int row = topRow - up;
                            if (GameWorld.tileAt(wallCol, row) < 19 || GameWorld.tileAt(wallCol, row - 1) > 0
                                    || GameWorld.tileAt(innerCol, row) > 0 || GameWorld.tileAt(innerCol, row - 1) > 0) {
                                continue;
                            }
                            stateHandled = true;
                            ledgeFound = true;
                            break;
                        }
                        if (ledgeFound && tryGrabLedge()) {
                            accelY = 0;
                            velY = 0;
                            velX = 0;
                        }
                    }
                    stateHandled = true;
                    break;
                }
                case 42: {
                    if (GameWorld.isKeyHeld(16388)
                            || (facingLeft && GameWorld.isKeyHeld(8264))
                            || (!facingLeft && GameWorld.isKeyHeld(4114))) {
                        setState(113);
                        createSprite(8, 7, 17, 201);
                        newSprite.facingLeft = facingLeft;
                        newSprite.fixedX = posX << 8;
                        newSprite.fixedY = posY << 8;
                        newSprite.posX = posX;
                        newSprite.posY = posY;
                        newSprite.accelX = newSprite.accelY = 0;
                        newSprite.velX = newSprite.velY = 0;
                        newSprite.getBox();
                        GameWorld.addActor(newSprite);
                    }
                    if ((facingLeft ? leftSideTile : rightSideTile) != 20) {
                        startFall(0);
                    }
                    if (groundTile >= 19) {
                        handleHopInput();
                    }
                    stateHandled = true;
                    break;
                }
                case 88:
                case 90: {
                    if (isAnimDone()) {
                        if (state == 88) {
                            setState(89);
                        } else {
                            setState(1);
                        }
                    }
                    stateHandled = true;
                    break;
                }
                case 105: {
                    accelY = 0;
                    accelX = 0;
                    velY = 0;
                    velX = 0;
                    if (isAnimDone()) {
                        setState(106);
                    }
                    stateHandled = true;
                    break;
                }
                case 106: {
                    velX = facingLeft ? -1280 : 1280;
                    velY = 0;
                    accelY = 0;
                    accelX = 0;
                    if (isAnimDone()) {
                        posX += facingLeft ? -45 : 45;
                        posY += 72;
                        setState(51);
                    }
                    stateHandled = true;
                    break;
                }
                case 113:
                case 145: {
                    accelY = 0;
                    accelX = 0;
                    velY = 0;
                    velX = 0;
                    if (isAnimDone()) {
                        // Turns around and relaunches at 13 px per frame forward and 17 up, the
                        // state 44 values. With headTile 20 there is no vertical launch, and
                        // startFall runs instead of alignTo.
                        facingLeft = !facingLeft;
                        velX = facingLeft ? -3328 : 3328;
                        velY = (headTile == 20) ? 0 : -4352;
                        if (velY == 0) {
                            startFall(0);
                        } else {
                            alignTo(44, 36);
                        }
                    }
                    stateHandled = true;
                    break;
                }
                default:
                    break;
            }
        }
    }

    protected void updateLanding(Enemy spr) {
        if (!skipRest && !stateHandled) {
            switch (state) {
                // States 17, 20, 21, 25, 26 and 44 set dashing, which the wall grab below
                // requires. States 23, 27, 30, 123 and 124 share the rest without it.
                case 17:
                case 20:
                case 21:
                case 25:
                case 26:
                case 44:
                    dashing = true;
                    break;
                case 23:
                case 27:
                case 30:
                case 123:
                case 124:
                    break;
                default:
                    return;
            }
            climbing = true;
            sliding = true;
            crouching = true;
            if (mode == 2) {
                falling = true;
            }
            accelY = 1536;
            // launch velocity once, when the jump animation reaches frame 1
            if (animIndex == 1 && frameTick == 0 && state != 21) {
                if (state == 23) {
                    velX = facingLeft ? 2560 : -2560;
                } else if (state == 30) {
                    velX = facingLeft ? 1152 : -1152;
                } else if (state == 17) {
                    velX = facingLeft ? -4864 : 4864;
                } else if (state == 44) {
                    velX = facingLeft ? -3328 : 3328;
                } else if (state == 27) {
                    velX = 0;
                } else {
                    velX = facingLeft ? -2304 : 2304;
                }
                if (state == 23) {
                    velY = -6144;
                } else if (state == 124) {
                    velY = -5888;
                } else if (state == 44) {
                    velY = -4352;
                } else if (state == 17) {
                    velY = -7680;
                } else {
                    velY = -5120;
                }
            }
            if (canStep()) {
                // The wall grab needs dashing, so only states 17, 20, 21, 25, 26 and 44 can take
                // it. Zeroing ammo means a grab cannot repeat until ammo is set again.
                if (dashing && lastState != 144 && ammo != 0 && !hitCeiling
                        && (facingLeft ? leftSideTile == 20 : rightSideTile == 20)) {
                    ammo = 0;
                    accelY = 0;
                    accelX = 0;
                    velY = 0;
                    velX = 0;
                    // snap to the edge of the wall tile
                    if (facingLeft) {
                        posX = bounds[0] / 24 * 24 + 1;
                    } else {
                        posX = bounds[2] / 24 * 24 + 24 - 1;
                    }
                    createSprite(8, 7, 17, 201);
                    newSprite.facingLeft = facingLeft;
                    newSprite.fixedX = posX << 8;
                    newSprite.fixedY = posY << 8;
                    newSprite.posX = posX;
                    newSprite.posY = posY;
                    newSprite.accelY = newSprite.accelX = 0;
                    newSprite.velY = newSprite.velX = 0;
                    newSprite.getBox();
                    GameWorld.addActor(newSprite);
                    setState(145);
                    stateHandled = true;
                    return;
                }
                if (state == 25 || state == 30 || state == 17 || state == 21) {
                    velX = (velX > 0) ? 512 : -512;
                }
            }
            // With headTile 20 or above, upward motion is cancelled.
            if (headTile >= 20 && velY < 0) {
                startFall(0);
            }
            if (state == 123) {
                GameWorld.clearKeys();
            }
            if (state == 123) {
                sliding = false;
            }
            // The first alternative already requires groundTile >= 12, so this fires while falling
            // whenever groundTile >= 12 or belowGroundTile >= 12.
            if (velY > 0 && (groundTile >= 12 && aboveGroundTile >= 12 && aboveGroundTile != 23
                    || groundTile >= 12 || belowGroundTile >= 12)) {
                spr.initPosition(false);
            }
            // headTile 7 with groundTile 7 stops the actor and aligns to 53. Otherwise, at grid
            // centre, state 17 aligns to 18 and every other state to 51.
            if (headTile == 7 && groundTile == 7) {
                alignTo(53, 40);
                velX = 0;
                velY = 0;
            } else if (isAnimDone()) {
                if (state == 17) {
                    alignTo(18, 36);
                } else {
                    alignTo(51, 36);
                }
                moveStep(true);
            }
            stateHandled = true;
        }
    }

	/**
	 * Per-frame handler for ground states. The static stateHandled flag is shared by every actor, so
	 * once any handler sets it, all update calls return at once until it is cleared. States not
	 * listed fall to default and return without setting it, leaving them to another handler.
	 */
	protected void updateGround(Enemy enemy) {

		if (skipRest || stateHandled)
			return;

		switch (state) {

		case 8:
			accelY = 0;
			velY = 0;
			velX = 0;
			if (!GameWorld.isKeyHeld(16388)) {
				handleHopInput();
				flags &= ~0x40;
			}
			if (isAnimDone()) {
				flags |= 0x40;
				drop();
			}
			stateHandled = true;
			return;

		case 10:
			if (animIndex == 1 && frameTick == 0)
				GameWorld.playSound(13);
			accelY = 0;
			velY = 0;
			velX = 0;
			velX = facingLeft ? 768 : -768;
			if (isAnimDone()) {
				flags |= 0x40;
				if (!handleHopInput())
					chooseIdleAction();
			}
			stateHandled = true;
			return;

		case 11:
		case 12:

			velX /= 2;
			velY = 0;
			accelY = 0;

			if (attachedSprite != null) {

				attachedSprite.facingLeft = facingLeft;
				attachedSprite.posX = posX;
				attachedSprite.posY = posY;
			}

			if (!blocked && activeTarget == null)
				startFall(0);
			if ((facingLeft ? rightSideTile : leftSideTile) >= 19)
				velX = 0;
			if (isAnimDone()) {
				attachedSprite = null;
				handleHopInput();
			}

			stateHandled = true;
			return;

		case 18:
		case 43:
		case 51:

			dashing = true;
			climbing = true;
			sliding = true;
			crouching = true;

			if (mode == 2)
				falling = true;

			// && binds tighter than ||, so the first four tests form one alternative. groundTile >= 12
			// alone, belowGroundTile >= 12, or code 3 in groundTile or belowGroundTile is also enough.
			if (lastState != 144 && groundTile >= 12 && aboveGroundTile >= 12
					&& aboveGroundTile != 23 || groundTile >= 12
					|| belowGroundTile >= 12 || groundTile == 3
					|| belowGroundTile == 3)
				enemy.initPosition(groundTile == 3 || belowGroundTile == 3);
			else if (headTile == 7 && groundTile == 7) {

				alignTo(53, 40);
				velX = 0;
				velY = 0;

			} else {

				accelY = 1536;

				if (canLeap()) {
					alignTo(37, 32);
					velX = 1;
					moveStep(true);
					velX = 0;
					velY = 1536;
					accelY = 0;
				} else if (canStep()) {

					if (dashing && lastState != 144 && ammo != 0
							&& !hitCeiling
							&& (!facingLeft ? rightSideTile == 20
									: leftSideTile == 20)) {
						ammo = 0;
						accelY = 0;
						accelX = 0;
						velY = 0;
						velX = 0;
						// Snap to the 24-pixel grid
						if (facingLeft)
							posX = bounds[0] / 24 * 24 + 1;
						else
							posX = bounds[2] / 24 * 24 + 24 - 1;
						createSprite(8, 7, 17, 201);
						newSprite.facingLeft = facingLeft;
						newSprite.fixedX = posX << 8;
						newSprite.fixedY = posY << 8;
						newSprite.posX = posX;
						newSprite.posY = posY;
						newSprite.accelY = newSprite.accelX = newSprite.velY = newSprite.velX = 0;
						newSprite.getBox();
						GameWorld.addActor(newSprite);

						setState(145);

						stateHandled = true;
						return;
					}

					if (velX != 0)
						velX = velX > 0 ? 512 : -512;
				}

				if (state != 43 && isAnimDone())
					setState(43);
			}

			stateHandled = true;
			return;

		case 33:

			blocking = true;

			if (GameWorld.isBoostActive()) {
				if (attachedSprite == null)
					addSprite(8, 7, 5, aiMode - 1);
				attachedSprite.facingLeft = facingLeft;
				attachedSprite.posX = posX;
				attachedSprite.posY = posY;
			}

			if (groundTile != 13 && groundTile != 12 && groundTile != 24
					&& groundTile != 25 && groundTile != 26 && groundTile != 27
					&& groundTile != 14 && groundTile != 15 && groundTile != 16
					&& groundTile != 17) {
				if (GameWorld.isBoostActive())
					drop();
				setState(51);
			}

			stateHandled = true;
			return;

		case 35:

			if (partner == null)
				startFall(0);

			stateHandled = true;
			return;

		case 36:

			if (GameWorld.isKeyPressed(33024))
				startFall(velY);

			stateHandled = true;
			return;

		case 37:

			if (facingLeft) {
				if (bounds[2] % 24 != 0)
					posX += 24 - bounds[2] % 24;
			} else if (bounds[0] % 24 != 0)
				posX -= bounds[0] % 24;

			if (!canLeap()) {
				setState(36);
				velY = 0;
			}
			if (isAnimDone())
				flags |= 0x40;

			stateHandled = true;
			return;

		// While the animation runs, these states only set stateHandled. Once it ends, 52 turns around
		// and 56 leaps off; the rest break to the input-driven choice below.
		case 52:
		case 53:
		case 55:
		case 56:
		case 81:
		case 82:

			if (!isAnimDone()) {
				stateHandled = true;
				return;
			}

			if (state == 52) {
				facingLeft = !facingLeft;
				GameWorld.clearKeys();
				break;
			}

			if (state == 56) {
				int anchorFlags;
				if (facingLeft)
					anchorFlags = 2048;
				else
					anchorFlags = 4096;
				facingLeft = !facingLeft;
				posX = facingLeft ? bounds[0] : bounds[2];
				velX = facingLeft ? -2048 : 2048;
				velY = -512;
				if (!GameWorld.isKeyHeld(10) && !GameWorld.isKeyHeld(10)
						&& !GameWorld.isKeyPressed(10)
						&& !GameWorld.isKeyPressed(10))
					alignTo(51, anchorFlags);
				else
					alignTo(25, anchorFlags);
				stateHandled = true;
				return;
			}

			break;

		case 54:
		case 80:
			break;

		case 59:
		case 60:
		case 61:
		case 62:
			stateHandled = true;
			return;

		case 64:

			if (isAnimDone())
				setState(68);

			stateHandled = true;
			return;

		case 69:

			if (lastState != 72 || GameWorld.isKeyHeld(16388)
					|| facingLeft && GameWorld.isKeyHeld(4114)
					|| !facingLeft && GameWorld.isKeyHeld(8264))
				setState(71);

			swimming = true;
			stateHandled = true;
			return;

		case 70:

			if (--cooldown == 0
					|| GameWorld.tileAt((posX + (facingLeft ? -12 : 12)) / 24,
							(posY + 12) / 24) < 12) {
				drop();
				posY += bounds[3] - bounds[1];
				startFall(0);
			}
			if (GameWorld.isKeyHeld(16388)
					|| facingLeft && GameWorld.isKeyHeld(4114)
					|| !facingLeft && GameWorld.isKeyHeld(8264)) {
				drop();
				setState(71);
			}

			stateHandled = true;
			return;

		case 71:

			if (isAnimDone()) {
				posX += facingLeft ? -12 : 12;
				alignTo(headTile > 12 ? 89 : 0, 9);
			}

			stateHandled = true;
			return;

		case 72:

			if (isAnimDone())
				setState(69);

			stateHandled = true;
			return;

		// Falls through to 83 on purpose, sharing its stateHandled = true and return.
		case 76:

			if (isAnimDone())
				alignTo(51, 32);

		case 83:
			stateHandled = true;
			return;

		case 77:
		case 78:
		case 79:
		case 163:
		case 164:
		case 166:
		case 167:

			falling = false;
			checkCombos();

			if (isAnimDone()) {
				if (queuedState != -1) {
					setState(queuedState);
					queuedState = -1;
				} else
					handleHopInput();
			}

			stateHandled = true;
			return;

		case 92:
		case 94:
		case 95:

			if (partner == null)
				startFall(0);

			stateHandled = true;
			return;

		case 93:

			accelY = 0;
			accelX = 0;
			velY = 0;
			velX = 0;

			if (partner == null)
				startFall(0);

			if (isAnimDone()) {

				facingLeft = !facingLeft;
				velX = facingLeft ? -3328 : 3328;
				// No upward velocity is given when headTile is 20.
				velY = headTile == 20 ? 0 : -4352;
				alignTo(44, 36);

				partner.setState(21);
				attachTo(null);
			}

			stateHandled = true;
			return;

		case 101:

			if (isAnimDone())
				setState(96);

		case 96:
		case 97:
		case 98:
		case 99:
		case 100:
			stateHandled = true;
			return;

		case 102:

			if (isAnimDone()) {
				posX += facingLeft ? -36 : 36;
				setState(51);
			}

			stateHandled = true;
			return;

		case 103:

			velY = 0;
			if (GameWorld.isKeyPressed(65568))
				setState(104);

			stateHandled = true;
			return;

		case 104:

			velY = 0;
			if (isAnimDone())
				setState(103);

			stateHandled = true;
			return;

		case 110:

			spawnCompanion(8, posX, bounds[1] - 40);
			velY = 0;
			velX = 0;
			if (isAnimDone())
				flags |= 0x40;

			stateHandled = true;
			return;

		case 111:

			velY = 0;
			if (isAnimDone()) {
				GameWorld.clearKeys();
				startFall(0);
			}

			stateHandled = true;
			return;

		case 131:
		case 132:

			if (attachedSprite == null && animIndex >= 6)
				spawnAt(17, 45);
			velY = 0;
			velX = 0;
			if (isAnimDone())
				flags |= 0x40;

			stateHandled = true;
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
		} else if (headTile == 7 && GameWorld.isKeyHeld(16388)) {
			setState(80);
			velY = -1536;
		} else if (GameWorld.isKeyHeld(33024)) {
			if (blocked) {
				alignTo(0, 8193);
				facingLeft = !facingLeft;
				velY = 0;
				GameWorld.clearKeys();
			} else if (groundTile != 7 && belowGroundTile != 7)
				startFall(2560);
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

		stateHandled = true;
	}

	protected void updateAir(Enemy enemy) {

		if (skipRest || stateHandled)
			return;

		switch (state) {

		case 19:

			velY = 0;
			velX = 0;

			if (isAnimDone()) {
				setState(20);
				velX = facingLeft ? -2304 : 2304;
				velY = -5120;
			}

			stateHandled = true;
			return;

		case 39:
		case 85:
		case 86:

			if (partner == null)
				handleHopInput();

			break;

		case 87:
			break;

		case 116:
			accelY = 1536;

		// 116 falls through here after setting accelY. It calls updateRope every frame, while the
		// others call it only once the animation ends.
		case 114:
		case 115:
		case 152:

			if (state == 152 && partner == null) {
				if (groundTile == 20) {
					accelY = 0;
					velY = 0;
				}
				stateHandled = true;
				return;
			}

			if (state == 116)
				updateRope();
			else if (isAnimDone()) {
				flags |= 0x40;
				updateRope();
			}

			stateHandled = true;
			return;

		case 117:
		case 118:

			focus = null;
			updateSwing();

			stateHandled = true;
			return;

		case 119:

			velX = 0;
			velY = 0;

			if (isAnimDone())
				setState(121);

			stateHandled = true;
			return;

		case 121:

			velX = facingLeft ? 2304 : -2304;

			if (isAnimDone())
				handleHopInput();

			stateHandled = true;
			return;

		case 122:

			if (animIndex == 1 && frameTick == 0) {
				if (partner.attachedSprite != null)
					partner.drop();

				velX = (partner.fixedX + partner.velX * 9 - fixedX) / 8;
				velY = (partner.fixedY + partner.velY * 9 - fixedY) / 8;
			}

			if (isAnimDone()) {
				focus = null;

				attachTo(null);

				setState(123);

				velX = facingLeft ? -4608 : 4608;
				velY = -5120;
			}

			stateHandled = true;
			return;

		case 135:

			accelY = 0;
			accelX = 0;
			velY = 0;
			velX = 0;

			if (isAnimDone()) {
				facingLeft = !facingLeft;
				setState(133);
			}

			stateHandled = true;
			return;

		case 136:

			if (isAnimDone())
				flags |= 0x40;

			stateHandled = true;
			return;

		case 137:
			stateHandled = true;
			return;

		default:
			return;
		}

		blocking = true;
		stateHandled = true;
	}

	/**
	 * viewX and viewY, the camera position, are passed through as the draw offset. The camera
	 * follows only in level types 8, 21 and 28, for actor types 0 and 25, at a nonzero position
	 * with a nonzero offset.
	 */
	public void render(int viewX, int viewY) {

		if (type == 14)
			drawEntity(state);

		if ((GameWorld.gameState == 8 || GameWorld.gameState == 21 || GameWorld.gameState == 28)
				&& (type == 0 || type == 25) && posX != 0 && posY != 0
				&& (viewX != 0 || viewY != 0)) {

			if (state >= 45 && state <= 50)
				GameWorld.setCameraTarget(posX - viewX, posY - viewY + hitOffsetY);
			else
				GameWorld.setCameraTarget(LayoutConstants.SCREEN_WIDTH / 2,
						LayoutConstants.SCREEN_HEIGHT / 2);

			cameraX = viewX;
			cameraY = viewY;
		}

		if (animData != null) {
			// A non-negative frameTick draws a single animation frame. Otherwise a valid state
			// draws the whole animation, and failing that a bare frame.
			if (frameTick >= 0)
				animData.drawAnimFrame(graphics, state, animIndex, posX, posY, flags, viewX, viewY);
			else if (state >= 0)
				animData.drawFrame(graphics, state, posX, posY, flags);
			else if (animIndex >= 0)
				animData.drawAllParts(graphics, animIndex, posX, posY, flags, viewX, viewY);
		}
	}

	protected void updateItem(Enemy enemy) {

		if (skipRest || stateHandled)
			return;

		switch (state) {

		case 2:

			if (isAnimDone()) {

				createSprite(16, 15, 16, 200);

				newSprite.facingLeft = facingLeft;

				newSprite.posX = facingLeft ? bounds[0] : bounds[2];
				newSprite.posY = bounds[1];

				newSprite.velX = facingLeft ? -3840 : 3840;
				newSprite.velY = -1024;

				newSprite.accelX = facingLeft ? 85 : -85;
				newSprite.accelY = 512;

				newSprite.getBox();

				newSprite.flags |= 0x10;

				GameWorld.addActor(newSprite);

				setState(lastState);
			}

			stateHandled = true;
			return;

		case 47:
		case 48:

			velX = 0;

			if (isAnimDone())
				setState(46);

			stateHandled = true;
			return;

		case 65:
			break;

		case 66:

			velY = 0;
			velX = 0;

			if (isAnimDone()) {
				if (GameWorld.isKeyHeld(127999))
					setState(74);
				else
					setState(68);
			}

			stateHandled = true;
			return;

		case 68:

			if (GameWorld.isKeyPressed(127999) || GameWorld.isKeyHeld(127999))
				setState(66);

			stateHandled = true;
			return;

		case 74:

			if (GameWorld.isKeyReleased(127999)) {
				if (animIndex <= 3) {
					posX += facingLeft ? -20 : 20;
					posY -= 20;
					velX = facingLeft ? -2304 : 2304;
					velY = -3840;
				} else if (animIndex <= 8) {
					posX += facingLeft ? -20 : 20;
					posY -= 10;
					velX = facingLeft ? -1792 : 1792;
					velY = -2560;
				} else {
					posX += facingLeft ? -30 : 30;
					posY += 0;
					velX = facingLeft ? -3328 : 3328;
					velY = -3840;
				}
				setState(21);
				GameWorld.clearKeys();
			}

			stateHandled = true;
			return;

		case 143:

			velY = 0;
			velX = 0;

			if (isAnimDone()) {
				if (partner != null)
					partner.aiMode = aiMode - 1;
				setState(144);
			}

			stateHandled = true;
			return;

		case 144:

			velY = 0;
			velX = 0;

			if (isAnimDone()) {
				posY = bounds[3];
				setState(51);
			}

			break;

		case 148:

			if (blocked) {
				handleHopInput();
				stateHandled = true;
				return;
			}

			if (cooldown-- > 0 && groundTile == 3) {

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

				stateHandled = true;
				return;
			}

			startFall(0);
			posY += 25;

			stateHandled = true;
			return;

		case 149:

			velX = facingLeft ? -2560 : 2560;

			if (leftSideTile >= 12 && velX < 0)
				velX = 0;

			if (rightSideTile >= 12 && velX > 0)
				velX = 0;

			if (blocked) {
				handleHopInput();
				stateHandled = true;
				return;
			}

			if (groundTile != 3) {
				startFall(0);
				stateHandled = true;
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

				if (isAnimDone()) {

					accelY = 0;
					accelX = 0;
					velY = 0;
					velX = 0;

					cooldown = 18;

					setState(148);
				}

				stateHandled = true;
				return;
			}

			setState(19);

			stateHandled = true;
			return;

		case 153:

			accelY = 0;
			accelX = 0;
			velY = 0;
			velX = 0;

		case 154:
		case 155:

			if (isAnimDone())
				handleHopInput();

			stateHandled = true;
			return;

		default:
			return;
		}

		velY = 0;
		velX = 0;

		if (isAnimDone()) {
			if (GameWorld.isKeyHeld(127999))
				setState(74);
			else
				setState(68);
		}

		stateHandled = true;
	}

	protected void tryStart(int x, int y) {

		if (state == 0 || state == 3 || state == 1 || state == 4
				|| state == 2 || state == 5) {

			Enemy probe = new Enemy();

			probe.posX = x;
			probe.posY = y;

			probe.getBox();

			if (hitsBox(probe, 0, -32, 140, 32) || hitsBox(probe, -80, -32, 80, 32))

				setState((state % 3) + 18);
		}
	}

	protected void updateRail(Enemy enemy) {

		if (skipRest || stateHandled)
			return;

		switch (state) {

		case 46:
		case 49:

			if (mode == 1)

				setState(49);

			else {

				requestMode(0);

				setState(46);

			}

			if (partner != null && partner.type == 22 && partner.state == 28) {

				if (GameWorld.isKeyPressed(1)) {
					GameWorld.setGameState(16);

					GameWorld.promptActor.setState(2);
				}

				if (state == 49)
					handleAimInput();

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

				if (headTile != 5) {

					// Leaving the rail tile puts the actor at the bottom of its box before state
					// 51.
					posY = bounds[3];
					setState(51);
					stateHandled = true;
					break;
				}

				// Center on the current grid row
				posY = bounds[1] / 24 * 24 + 12;

				velX = 0;

				if (GameWorld.isKeyPressed(1)) {
					GameWorld.setGameState(16);
					GameWorld.promptActor.setState(2);
				}

				if (state == 49)

					handleAimInput();

				if (state != 49 && state != 50 && GameWorld.isKeyPressed(65568))
					setState(47);
				else if (GameWorld.isKeyHeld(33024)) {
					posY = bounds[3];
					setState(51);
				} else if (facingLeft ? !GameWorld.isKeyHeld(4112)
						: !GameWorld.isKeyHeld(8256)) {
					if (facingLeft ? GameWorld.isKeyPressed(8256)
							: GameWorld.isKeyHeld(4112))
						facingLeft = !facingLeft;
				} else
					setState(45);
			}

			stateHandled = true;

			break;

		case 50:

			if (isAnimDone())

				setState(49);

			stateHandled = true;

			break;

		default:
			break;
		}
	}

	protected void spawnAt(int state, int yOffset) {

		addSprite(14, 13, state, 302);

		attachedSprite.facingLeft = false;

		attachedSprite.posX = GameWorld.cameraX + (LayoutConstants.SCREEN_WIDTH >> 1);
		attachedSprite.posY = GameWorld.cameraY + (LayoutConstants.SCREEN_HEIGHT >> 1) - yOffset;
	}

    protected void think(final Enemy enemy) {
        // A set skipRest uses up one whole frame: both flags are cleared and nothing else runs
        // until the next call.
        if (Actor.skipRest) {
            Actor.skipRest = false;
            Actor.stateHandled = false;
        }
        else {
            // The earlier handlers set stateHandled for the states they handle, so this state switch
            // runs only when none of them handled the actor this frame.
            if (!Actor.stateHandled) {
                switch (this.state) {
                    case 45: {
                        if (Actor.headTile != 5) {
                            this.posY = this.bounds[3];
                            this.setState(51);
                            break;
                        }
                        // With headTile other than 5 the actor drops to its bottom edge in
                        // state 51. Here it stays level on the middle of its row.
                        this.posY = this.bounds[1] / 24 * 24 + 12;
                        this.velX = 0;
                        if (Actor.mode == 1 && GameWorld.isKeyPressed(65568)) {
                            this.setState(49);
                            this.getBox();
                            this.handleAimInput();
                            break;
                        }
                        else if (GameWorld.isKeyPressed(65568)) {
                            this.setState(47);
                            break;
                        }
                        // the key of the facing side walks on, the other side's key turns around
                        if (this.facingLeft ? !GameWorld.isKeyHeld(4112) : !GameWorld.isKeyHeld(8256)) {
                            if (this.facingLeft ? !GameWorld.isKeyPressed(8256) : !GameWorld.isKeyHeld(4112)) {
                                if (this.isAnimDone()) {
                                    this.setState(46);
                                }
                                break;
                            }
                            this.facingLeft = !this.facingLeft;
                            break;
                        }
                        this.setState(45);
                        this.velX = (this.facingLeft ? -1536 : 1536);
                        break;
                    }
                    case 133:
                    case 151: {
                        break;
                    }
                    default: {
                        if (this.isAnimDone() && !this.handleHopInput()) {
                            this.startFall(0);
                        }
                        break;
                    }
                }
            }
            // && binds tighter than ||, so states 131 and 132 run this block even when groundTile or
            // headTile is 2 or isBlocked() holds. Any other state falls to the else branch
            // then and is put into state 58.
            if (Actor.groundTile != 2 && Actor.headTile != 2 && !this.isBlocked() || this.state == 131 || this.state == 132) {
                if (Actor.headTile == 6 || Actor.groundTile == 6) {
                    this.handleEvent(18, 0, 0, enemy);
                }
                // Bits 0x8 and 0x4 of stateFlags are one-shot: each is cleared as soon as it is
                // seen. Bit 0x8 also clears falling, and bit 0x4 skips the falling branch for this
                // frame.
                if ((this.stateFlags & 0x8) != 0x0) {
                    Actor.falling = false;
                    this.stateFlags &= 0xFFFFFFF7;
                }
                else if (this.stateFlags == 0) {
                    this.stateFlags = 1;
                }
                if ((this.stateFlags & 0x4) != 0x0) {
                    this.stateFlags &= 0xFFFFFFFB;
                }
                else if (Actor.falling) {
                    if (Actor.mode == 2) {
                        if (Actor.aimTarget != null) {
                            Actor.aimTarget.drop();
                        }
                        Actor.aimTarget = null;
                        if (this.stateFlags < 2) {
                            this.requestMode(0);
                        }
                        else {
                            this.selectTarget(this.bounds[0] + this.bounds[2] << 7, this.bounds[1] + this.bounds[3] << 7);
                            if (Actor.aimTarget != null) {
                                if (Actor.aimTarget.attachedSprite == null) {
                                    Actor.aimTarget.addSprite(16, 15, 8, Actor.aimTarget.aiMode + 1);
                                    Actor.aimTarget.attachedSprite.facingLeft = false;
                                }
                                Actor.aimTarget.attachedSprite.posX = (Actor.aimTarget.bounds[0] + Actor.aimTarget.bounds[2]) / 2;
                                Actor.aimTarget.attachedSprite.posY = (Actor.aimTarget.bounds[1] + Actor.aimTarget.bounds[3]) / 2;
                            }
                        }
                    }
                    if (GameWorld.isActionPressed() && !Actor.blocked && Actor.mode == 2) {
                        if (Actor.aimTarget != null) {
                            if (Actor.aimTarget.isHoldable()) {
                                this.setState(116);
                            }
                            else {
                                Actor.aimTarget.drop();
                                Actor.aimTarget = null;
                            }
                        }
                        else if (Actor.blocked) {
                            this.velX = 0;
                            this.velY = 0;
                            this.accelY = 0;
                            this.setState(115);
                        }
                        Actor.climbCounter = 8;
                    }
                    if (GameWorld.isKeyPressed(65568) && (this.partner == null || this.partner.type != 10 || this.partner.state != 3)) {
                        if (Actor.mode == 0) {
                            this.velX = 0;
                            this.velY = 0;
                            this.accelY = 0;
                            this.setState((this.state == 89) ? 91 : 77);
                        }
                        else if (Actor.mode != 8 && (Actor.mode != 1 || Actor.modeTimer <= 0) || this.state == 108) {
                            if (Actor.mode == 2) {
                                if (Actor.aimTarget != null) {
                                    if (Actor.aimTarget.isHoldable()) {
                                        if (Actor.blocked) {
                                            this.velX = 0;
                                            this.velY = 0;
                                            this.accelY = 0;
                                            this.setState(114);
                                        }
                                        else {
                                            this.setState(116);
                                        }
                                    }
                                    else {
                                        Actor.aimTarget.drop();
                                        Actor.aimTarget = null;
                                    }
                                }
                                else if (Actor.blocked) {
                                    this.velX = 0;
                                    this.velY = 0;
                                    this.accelY = 0;
                                    this.setState(115);
                                }
                                Actor.climbCounter = 8;
                            }
                            else if (Actor.mode == 4 && Actor.animDelay > 0) {
                                this.setState(2);
                                // Each use takes one from animDelay, and mode returns to 0 when
                                // the count runs out.
                                if (--Actor.animDelay <= 0) {
                                    this.requestMode(0);
                                }
                                GameWorld.clearKeys();
                            }
                        }
                        else {
                            this.velX = 0;
                            this.velY = 0;
                            this.accelY = 0;
                            this.setState(108);
                            GameWorld.clearKeys();
                            Actor.aimAngle = 90;
                            // With aimAngle just set to 90 this is always (90 - 30 + 10) / 20 = 3
                            // under integer division.
                            this.animIndex = (Actor.aimAngle - 30 + 10) / 20;
                            this.getBox();
                            this.handleAimInput();
                        }
                    }
                    else if (GameWorld.isKeyPressed(1)) {
                        GameWorld.setGameState(16);
                        GameWorld.promptActor.setState(2);
                    }
                }
                if (Actor.headTile == 7 || Actor.headTile == 9) {
                    Actor.blocking = false;
                }
                if (Actor.blocking) {
                    if (GameWorld.isKeyPressed(16398)) {
                        if (Actor.focus != null && Actor.focus.type == 21 && GameWorld.isKeyPressed(16388) && (Actor.blocked || Actor.activeTarget != null)) {
                            this.setState(27);
                            this.velY = 0;
                        }
                        else if (!GameWorld.isKeyPressed(16388) && (!this.facingLeft || !GameWorld.isKeyPressed(2)) && (this.facingLeft || !GameWorld.isKeyPressed(8))) {
                            if (!this.facingLeft && GameWorld.isKeyPressed(2) || this.facingLeft && GameWorld.isKeyPressed(8)) {
                                if (!Actor.blocked && Actor.activeTarget == null) {
                                    this.setState(23);
                                }
                                else if (this.state != 89 && this.state != 40 && this.state != 38) {
                                    this.setState(22);
                                }
                                else if (GameWorld.tileAt((this.bounds[0] + this.bounds[2]) / 2 / 24, this.bounds[1] / 24 - 1) <= 12) {
                                    this.setState(22);
                                }
                                this.velY = 0;
                            }
                        }
                        else {
                            this.velY = 0;
                            if (GameWorld.alertTimer > 0) {
                                this.setState(3);
                            }
                            else if (this.state != 15 && this.state != 16) {
                                if (this.state != 89 && this.state != 40 && this.state != 38) {
                                    if (!Actor.blocked && Actor.activeTarget == null) {
                                        this.setState(25);
                                    }
                                    else {
                                        this.setState(24);
                                    }
                                }
                                else if (GameWorld.tileAt((this.bounds[0] + this.bounds[2]) / 2 / 24, this.bounds[1] / 24 - 1) <= 12) {
                                    this.setState(24);
                                }
                            }
                            else {
                                this.setState(17);
                                GameWorld.clearKeys();
                            }
                        }
                        this.velX = 0;
                        GameWorld.clearKeys();
                    }
                    else if ((this.facingLeft && GameWorld.isKeyReleased(8256) || !this.facingLeft && GameWorld.isKeyReleased(4112)) && GameWorld.alertTimer > 0) {
                        this.setState(30);
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
                if (Actor.climbing) {
                    if (Actor.groundTile == 10) {
                        this.alignTo(61, 137);
                        this.velX = 0;
                        this.velY = 0;
                        this.accelY = 0;
                    }
                    else if (Actor.headTile != 9 && Actor.belowHeadTile != 9 || Actor.aboveGroundTile != 9) {
                        if (Actor.sliding && (this.tryGrabLedge() || this.tryGrabFarLedge())) {
                            this.velX = 0;
                            this.velY = 0;
                            this.accelY = 0;
                        }
                    }
                    else if (GameWorld.isKeyPressed(16388) || this.state == 51) {
                        // 40 is 0x20|0x8: state 61 and its box are applied first, then the column
                        // is snapped and the box is centered vertically on boxCenterY.
                        this.alignTo(61, 40);
                        this.velX = 0;
                        this.velY = 0;
                        this.accelY = 0;
                    }
                }
                if (Actor.swimming && GameWorld.isKeyPressed(33024)) {
                    this.startFall(2560);
                    if (this.attachedSprite != null && this.attachedSprite.type == 14) {
                        this.drop();
                    }
                }
                if ((Actor.grounded && GameWorld.isKeyHeld(4112)) || (Actor.hurting && GameWorld.isKeyHeld(8256))) {
                    // 32 is 0x20 alone: the state 51 box is centered on boxCenterY, and the actor
                    // then moves a full 24-pixel cell in its facing direction.
                    this.alignTo(51, 32);
                    this.posX += (this.facingLeft ? -24 : 24);
                    this.velX = (this.facingLeft ? -1536 : 1536);
                    this.velY = -512;
                }
                // ammo 1 allows the wall grab (it needs ammo != 0); the consumed keys are cleared.
                if (Actor.dashing && (GameWorld.isKeyHeld(16388) || GameWorld.isKeyPressed(16388) || (this.facingLeft && (GameWorld.isKeyHeld(8264) || GameWorld.isKeyPressed(8264))) || (!this.facingLeft && (GameWorld.isKeyHeld(4114) || GameWorld.isKeyPressed(4114))))) {
                    this.ammo = 1;
                    GameWorld.clearKeys();
                }
                if (Actor.crouching && Actor.headTile == 5) {
                    this.setState(46);
                    this.accelY = 0;
                    this.accelX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    this.posY = this.bounds[1] / 24 * 24 + 12;
                }
                // startSlopeSlide is not called in states 33, 24 and 25, even on these cells.
                if ((Actor.groundTile == 13 || Actor.groundTile == 12 || Actor.groundTile == 24 || Actor.groundTile == 25 || Actor.groundTile == 26 || Actor.groundTile == 27 || (Actor.groundTile >= 14 && Actor.groundTile <= 17 && GameWorld.isKeyPressed(33024))) && this.state != 33 && this.state != 24 && this.state != 25) {
                    this.startSlopeSlide();
                }
                Actor.stateHandled = false;
                Actor.skipRest = false;
            }
            else {
                this.velY = 0;
                this.accelY = 0;
                this.setState(58);
                Actor.skipRest = false;
                Actor.stateHandled = false;
            }
        }
    }

    /**
     * newState is the state to enter, and anchorFlags picks how posX and posY are moved onto the
     * bounds or the grid.
     */
    public void alignTo(final int newState, final int anchorFlags) {
        if ((anchorFlags & 0x1) == 0x0) {
            this.setState(newState);
            this.getBox();
        }
        if ((anchorFlags & 0x800) != 0x0) {
            this.posX = this.bounds[0];
        }
        else if ((anchorFlags & 0x1000) != 0x0) {
            this.posX = this.bounds[2];
        }
        else if ((anchorFlags & 0x4) != 0x0) {
            this.posX += Actor.boxCenterX - (this.bounds[0] + this.bounds[2] >> 1);
        }
        else if ((anchorFlags & 0x8) != 0x0) {
            this.posX -= this.posX % 24 - 12;
        }
        if ((anchorFlags & 0x40) != 0x0) {
            this.posY = this.bounds[1];
        }
        else if ((anchorFlags & 0x80) != 0x0) {
            this.posY = this.bounds[3];
        }
        else if ((anchorFlags & 0x2000) != 0x0) {
            this.posY = this.bounds[3] / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x4000) != 0x0) {
            this.posY = (this.bounds[3] + 12) / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x100) != 0x0) {
            this.posY = this.bounds[1] / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x200) != 0x0) {
            this.posY = (this.bounds[1] / 24 + 1) * 24 - 1;
        }
        else if ((anchorFlags & 0x20) != 0x0) {
            this.posY += Actor.boxCenterY - (this.bounds[1] + this.bounds[3] >> 1);
        }
        else if ((anchorFlags & 0x400) != 0x0) {
            this.posY += this.posY - this.bounds[1];
        }
        if ((anchorFlags & 0x10) != 0x0) {
            this.posY -= this.posY % 24 - 12;
        }
        if ((anchorFlags & 0x1) != 0x0) {
            this.setState(newState);
        }
    }

    /**
     * This runs each frame for a non-player actor and reacts to the player by this actor's state.
     * Every handled state sets stateHandled, so updateState2 skips its own switch this frame.
     */
    protected void interact(final Enemy self) {
        // This clears both frame flags up front. Every handled state sets stateHandled again, and
        // the default case leaves it false so updateState2 runs its own switch.
        Actor.stateHandled = false;
        Actor.skipRest = false;
        // The player's 0x80 bit (riding this kind of actor) is read before the switch and stored
        // in playerWasRiding after it, so playerWasRiding holds the value from the start of this call.
        final boolean playerRiding = (GameWorld.player.stateFlags & 0x80) != 0x0;
        switch (this.state) {
            case 0:
            case 3: {
                if ((Actor.blocked || Actor.activeTarget != null) && overlaps(GameWorld.player.bounds, this.bounds) && GameWorld.player.stateFlags == 2) {
                    if (GameWorld.isKeyHeld(16388)) {
                        if (this.ammo != -1) {
                            if (this.counter == 0) {
                                final Enemy target = GameWorld.findActor(this.ammo);
                                if (target != null) {
                                    GameWorld.player.attachTo(target);
                                }
                            }
                            else {
                                GameWorld.scrollTarget = (LayoutConstants.SCREEN_HEIGHT >> 1);
                            }
                            if (GameWorld.player.state != 5) {
                                GameWorld.player.accelY = 0;
                                GameWorld.player.accelX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.velX = 0;
                                GameWorld.player.posX = this.posX;
                                GameWorld.player.setState(5);
                            }
                        }
                        GameWorld.clearKeys();
                    }
                    if (this.ammo != -1 && this.counter == 1 && GameWorld.player.state == 5) {
                        if (GameWorld.player.isAnimDone()) {
                            GameWorld.player.flags |= 0x40;
                        }
                        final Enemy target = GameWorld.findActor(this.ammo);
                        if (target != null) {
                            GameWorld.player.attachTo(target);
                        }
                    }
                }
                if (this.altTargetIndex != -1 && this.partner != null && this.partner.type == 4 && this.partner.state == 72) {
                    this.setState(42);
                }
                Actor.stateHandled = true;
                break;
            }
            case 4: {
                if (this.isAnimDone()) {
                    this.setState(3);
                }
                Actor.stateHandled = true;
                break;
            }
            case 1:
            case 2: {
                if (this.ammo != -1 && GameWorld.isKeyPressed(16388) && overlaps(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.clearKeys();
                }
                if (this.partner == null && this.altTargetIndex != -1) {
                    this.attachTo(GameWorld.findActor(this.altTargetIndex));
                }
                if (this.partner != null && this.partner.type == 4 && this.partner.state == 75) {
                    this.setState(4);
                }
                Actor.stateHandled = true;
                break;
            }
            case 5: {
                if ((GameWorld.isKeyHeld(2) || GameWorld.isKeyHeld(16388) || GameWorld.isKeyHeld(8)) && overlaps(GameWorld.player.bounds, this.bounds) && this.posY - GameWorld.player.posY < 6) {
                    GameWorld.lastInteracted = self;
                    GameWorld.player.handleEvent(19, this.state, 0, self);
                    GameWorld.clearKeys();
                }
                Actor.stateHandled = true;
                break;
            }
            case 10: {
                if (overlaps(GameWorld.player.bounds, this.bounds) && GameWorld.player.state == 104) {
                    this.setState(11);
                }
                Actor.stateHandled = true;
                break;
            }
            case 11: {
                if (this.isAnimDone()) {
                    this.setState(19);
                }
                Actor.stateHandled = true;
                break;
            }
            case 12: {
                if (overlaps(GameWorld.player.bounds, this.bounds)) {
                    this.setState(18);
                    this.getBox();
                    GameWorld.player.posX = this.posX;
                    GameWorld.player.setState(103);
                    GameWorld.player.posY = this.posY;
                    GameWorld.player.velY = 0;
                    this.velX = GameWorld.player.velX = (GameWorld.player.facingLeft ? -3072 : 3072);
                    this.cooldown = 0;
                }
                Actor.stateHandled = true;
                break;
            }
            case 14: {
                if (overlaps(GameWorld.player.hitBounds, this.bounds) && canLink()) {
                    GameWorld.player.clearIdle();
                    GameWorld.player.setIdleTicks(2);
                    GameWorld.playSound(11);
                    this.setState(15);
                }
                this.pushPlayerOut();
                Actor.stateHandled = true;
                break;
            }
            case 15: {
                if (this.isAnimDone()) {
                    this.flags |= 0x40;
                }
                Actor.stateHandled = true;
                break;
            }
            case 17: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 16: {
                this.getBox();
                if (GameWorld.player.velY > 0 && GameWorld.player.posX > this.bounds[0] && GameWorld.player.posX < this.bounds[2] && overlaps(GameWorld.player.bounds, this.bounds)) {
                    this.setState(17);
                    GameWorld.player.setState(25);
                    GameWorld.player.velX = (GameWorld.player.facingLeft ? -2304 : 2304);
                    GameWorld.player.velY = -5120;
                }
                Actor.stateHandled = true;
                break;
            }
            case 18: {
                if (++this.cooldown > this.counter / 12) {
                    this.velX = 0;
                    GameWorld.player.setState(51);
                    this.setState(25);
                }
                if (GameWorld.player.state == 25) {
                    this.velX = 0;
                    this.setState(25);
                }
                Actor.stateHandled = true;
                break;
            }
            case 19: {
                if (this.isAnimDone()) {
                    this.flags |= 0x40;
                }
                Actor.stateHandled = true;
                break;
            }
            case 22:
            case 24: {
                if (this.isAnimDone()) {
                    this.flags |= 0x40;
                }
                Actor.stateHandled = true;
                break;
            }
            case 43: {
                this.getBox();
                if ((Actor.blocked || Actor.activeTarget != null) && overlaps(GameWorld.player.bounds, this.bounds)) {
                    if (GameWorld.isKeyHeld(65568)) {
                        if (this.attachedSprite != null) {
                            this.drop();
                        }
                        this.setState(44);
                        GameWorld.player.setState(136);
                        GameWorld.player.accelY = 0;
                        GameWorld.player.velY = 0;
                        GameWorld.player.accelX = 0;
                        GameWorld.player.velX = 0;
                        GameWorld.player.posX = this.posX;
                    }
                    else {
                        if (this.attachedSprite == null) {
                            this.addSprite(14, 13, 4, 302);
                        }
                        this.attachedSprite.flags &= 0xFFFFFF7F;
                        this.attachedSprite.posY = this.bounds[1] - 40;
                        this.attachedSprite.posX = this.posX;
                        this.attachedSprite.facingLeft = false;
                    }
                }
                else if (this.attachedSprite != null) {
                    this.attachedSprite.flags |= 0x80;
                }
                Actor.stateHandled = true;
                break;
            }
            case 44: {
                if (this.isAnimDone()) {
                    Actor.climbCounter = 8;
                    this.setState(45);
                    GameWorld.player.setState(137);
                    GameWorld.player.spawnAt(17, 45);
                }
                Actor.stateHandled = true;
                break;
            }
            case 45: {
                if (this.updateClimb(65568)) {
                    GameWorld.player.drop();
                    GameWorld.player.setState(138);
                    this.setState(46);
                }
                else if (Actor.climbCounter <= 0) {
                    GameWorld.player.drop();
                    GameWorld.player.handleHopInput();
                    this.setState(47);
                }
                Actor.stateHandled = true;
                break;
            }
            case 47: {
                if (this.isAnimDone()) {
                    this.setState(43);
                }
                Actor.stateHandled = true;
                break;
            }
            case 46: {
                if (this.isAnimDone()) {
                    if (this.ammo != -1) {
                        final Actor target = GameWorld.findActor(this.ammo);
                        if (target != null) {
                            if (GameWorld.isFlagSet(1)) {
                                GameWorld.clearFlag(1);
                                GameWorld.playSound(9);
                            }
                            // The target is switched to state 4 and its 0x10 flag is set. The
                            // target's own state 4 later returns it to state 3 when its animation ends.
                            target.setState(4);
                            target.flags |= 0x10;
                        }
                    }
                    this.cooldown = this.counter;
                    this.setState(48);
                    this.flags |= 0x10;
                }
                Actor.stateHandled = true;
                break;
            }
            case 48: {
                // counts down every second frame
                if (GameWorld.frameCount % 2 == 0) {
                    --this.cooldown;
                }
                if (GameWorld.player.state == 6) {
                    this.cooldown = 0;
                }
                if (this.cooldown <= 0) {
                    this.setState(49);
                }
                Actor.stateHandled = true;
                break;
            }
            case 49: {
                if (this.isAnimDone()) {
                    if (this.ammo != -1) {
                        final Actor target = GameWorld.findActor(this.ammo);
                        if (target != null) {
                            target.setState(42);
                        }
                    }
                    this.setState(43);
                    this.cooldown = 0;
                }
                Actor.stateHandled = true;
                break;
            }
            case 42: {
                if (this.isAnimDone()) {
                    this.setState(2);
                }
                Actor.stateHandled = true;
                break;
            }
            case 50: {
                if (Actor.blocked && GameWorld.player.state != 15 && GameWorld.player.state != 16 && overlaps(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.player.velX = GameWorld.player.velX * 60 / 100;
                }
                Actor.stateHandled = true;
                break;
            }
            case 55: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 54: {
                if (this.isAnimDone()) {
                    self.reactToNeighbours();
                    this.setState(55);
                }
                Actor.stateHandled = true;
                break;
            }
            case 56: {
                // These bounds are applied only on frame 0 when frameTick is 0. State 57 and 62
                // do the same on frame 1 with the flag set to true.
                if (this.animIndex == 0 && this.frameTick == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, false);
                }
                if ((Actor.blocked || Actor.activeTarget != null) && overlaps(GameWorld.player.hitBounds, this.bounds)) {
                    GameWorld.player.setState(10);
                }
                Actor.stateHandled = true;
                break;
            }
            case 57: {
                if (this.animIndex == 1 && this.frameTick == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, true);
                }
                if (this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 68: {
                if (this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 64: {
                if (this.isAnimDone()) {
                    this.setState(65);
                }
                Actor.stateHandled = true;
                break;
            }
            case 65:
            case 66: {
                this.getBox();
                // Any type 11 actor that the hit box touches is sent to state 57, which removes it
                // when its animation next ends.
                for (int i = 0; i < GameWorld.actorCount; ++i) {
                    if (GameWorld.actors[i].type == 11 && overlaps(this.hitBounds, GameWorld.actors[i].bounds)) {
                        GameWorld.actors[i].setState(57);
                    }
                }
                if (overlaps(this.hitBounds, GameWorld.player.bounds)) {
                    GameWorld.player.handleEvent(4, 0, 0, self);
                }
                if (this.groundY != 66 && this.isAnimDone()) {
                    this.setState(67);
                }
                Actor.stateHandled = true;
                break;
            }
            case 67: {
                if (this.isAnimDone()) {
                    this.setState(64);
                }
                Actor.stateHandled = true;
                break;
            }
            case 59:
            case 60:
            case 61: {
                if (GameWorld.player.state != 51 && (isHazardType(GameWorld.player.state) || GameWorld.player.state == 41 || GameWorld.player.state == 69 || GameWorld.player.state == 70) && overlaps(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.player.startFall(2560);
                }
                if (overlaps(GameWorld.player.bounds, this.bounds) && this.state != 59) {
                    GameWorld.player.handleEvent(4, 0, 0, self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 62: {
                if (this.animIndex == 1 && this.frameTick == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, true);
                }
                if (this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
                Actor.stateHandled = true;
                break;
            }
            case 89:
                this.velY = 0;
            case 90: {
                if (this.partner == null && this.ammo != -1) {
                    final Enemy target = GameWorld.findActor(this.ammo);
                    if (target != null) {
                        this.attachTo(target);
                        this.ammo = -1;
                        this.posX = this.partner.posX;
                        this.accelX = 0;
                        this.accelY = 0;
                        this.velX = 0;
                        this.velY = 0;
                        if (this.state == 90) {
                            this.velY = (this.counter << 8);
                            this.velY *= this.mode2;
                            if (this.velY == 0) {
                                this.setState(89);
                            }
                        }
                    }
                }
                // a moving platform turns back at the ends of its partner's bounds
                final boolean pastEnd = this.state == 90 && this.partner != null && ((this.posY + (this.velY >> 8) > this.partner.bounds[3] && this.velY > 0) || (this.posY + (this.velY >> 8) < this.partner.bounds[1] && this.velY < 0));
                if (pastEnd) {
                    this.velY = -this.velY;
                }
                this.getBox();
                if (Actor.activeTarget == null) {
                    if (GameWorld.player.velY >= 0 && GameWorld.player.posX > this.bounds[0] && GameWorld.player.posX < this.bounds[2] && overlaps(GameWorld.player.bounds, this.bounds)) {
                        Actor.activeTarget = self;
                        if (this.counter * this.mode2 != 0 && this.state == 89) {
                            this.velY = (this.counter << 8);
                            this.velY *= this.mode2;
                            this.setState(90);
                        }
                        GameWorld.player.setState(7);
                        GameWorld.player.posY = this.bounds[1] + 1;
                        GameWorld.player.velX = this.velX;
                        GameWorld.player.velY = this.velY;
                        GameWorld.player.accelX = this.accelX;
                        GameWorld.player.accelY = this.accelY;
                        if (GameWorld.isKeyHeld(16388) || GameWorld.isKeyPressed(16388) || (GameWorld.player.facingLeft && (GameWorld.isKeyHeld(2) || GameWorld.isKeyPressed(2))) || (!GameWorld.player.facingLeft && (GameWorld.isKeyHeld(8) || GameWorld.isKeyPressed(8)))) {
                            GameWorld.player.setState(25);
                        }
                    }
                }
                else if (Actor.activeTarget == self) {
                    if (!overlaps(GameWorld.player.bounds, this.bounds)) {
                        Actor.activeTarget = null;
                    }
                    else {
                        GameWorld.player.posY = this.bounds[1] + 1;
                        GameWorld.player.velY = this.velY;
                        GameWorld.player.accelY = this.accelY;
                    }
                }
                Actor.stateHandled = true;
                break;
            }
            default: {
                break;
            }
        }
        Actor.playerWasRiding = playerRiding;
    }

    /**
     * Code 0 adds value to aiMode. Code 1 with value 1 clears 0x20, 0 sets 0x20 and 2 sets 0x10.
     * Any other code or value has no effect.
     */
    protected void applyEffect(final int code, final int value) {
        switch (code) {
            case 0: {
                if (value != 0) {
                    this.aiMode += value;
                    break;
                }
                break;
            }
            case 1: {
                if (value == 1) {
                    this.flags &= 0xFFFFFFDF;
                    break;
                }
                if (value == 0) {
                    this.flags |= 0x20;
                    break;
                }
                if (value == 2) {
                    this.flags |= 0x10;
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /** Update interaction state. */
    protected void updateState2(Enemy self) {
        // Local copy of playerWasRiding, the player's 0x80 riding bit as interact found it. Case 36 may
        // force it to true, which then runs the player sync below without touching the shared
        // flag.
        boolean playerRiding=playerWasRiding;
        if(skipRest){
            stateHandled=false;
            skipRest=false;
        }else{
        if(!stateHandled){
            switch(this.state) {
            	
            case 31:
            	// Runs only while animIndex is 0 and frameTick is 0.
            	if(this.animIndex == 0 && this.frameTick == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, false);
                }
            	
            	if(GameWorld.tileAt(this.posX/24, this.bounds[1]/24 ) >12 )
            	{
            		bounds[1] -=24;
            	}
                
            	if(overlaps(GameWorld.player.bounds, this.bounds)) {
            		setState(32);
            		// Case 32 counts this down by one per call. It leaves once the value is
            		// negative and its animation has ended.
            		this.cooldown = counter; 
                }
        		break;
            case 32:
            	this.cooldown--;
            	if(this.cooldown <0)
            	{
            		if(this.isAnimDone())
            		{
                		this.setState(33);
            		}
            	}
            	break;
            case 33:
            	if(this.animIndex == 1 && this.frameTick == 0) {

            		this.applyBounds(this.bounds,true);
            		
            	}
            	if(this.isAnimDone())
            	{
            		GameWorld.removeActor(self);
            	}
            	break;
            case 34:
                moveStep(true);
                // With ammo 0, only cell 20 ahead in the facing direction releases the player.
                // With ammo, cell 2 also counts. The player must be riding either way.
                if((GameWorld.player.ammo==0?(facingLeft?leftSideTile==20:rightSideTile==20):(facingLeft?(leftSideTile==2||leftSideTile==20):(rightSideTile==2||rightSideTile==20))) && playerRiding) {
                    GameWorld.player.stateFlags&=0xffffff7f;
                    if(GameWorld.player.ammo!=0){
                        GameWorld.player.ammo=0;
                        GameWorld.player.setState(124);
                    }
                    GameWorld.player.attachTo(null);
                    GameWorld.playSound(11);
                    setState(37);
                    velY=velX=0;
                }
                break;
            case 35:
                moveStep(true);
                if(groundTile==20) {
                    velX+=(facingLeft?-velY:velY);
                    velY=0;
                    if(playerRiding)
                        setState(34);
                    // Runs whether or not the player is riding.
                    GameWorld.player.setState(89);
                    break;
                }
                
                if(playerRiding) {
                    // Pushes by 512 toward the facing side until speed passes 2560 (10<<8), after
                    // which the push stops. accelY works the same way with 256, downward only.
                    if(facingLeft) accelX=(velX<-2560?0:-512);else accelX=(velX>2560?0:512);
                    if(velY>2560)accelY=0;else accelY=256;
                }
                break;
            case 36:
                velY=velX=0;
                if(playerRiding && !(canStep() && velX!=0)) {
                    setState(35);
                    velX=(facingLeft?-512:512);
                    velY=256;
                    GameWorld.player.setState(33);
                    break;
                }
                if(isHazardType(GameWorld.player.state)||GameWorld.player.state==7){
                    if (overlaps(bounds, GameWorld.player.bounds)&&partner==null){
                        GameWorld.player.stateFlags|=0x00000080;
                        GameWorld.player.attachTo(self);
                        // Forcing playerRiding makes the player sync at the end of the method run
                        // this call, since state 36 is within 34..37.
                        playerRiding=true;
                    }
                }
                break;
            case 37:
                if(isAnimDone()){
                    GameWorld.removeActor(self);
                }
                break;
            case 38: 
            	if(GameWorld.player.state ==58)
            	{
            		GameWorld.player.attachTo(null);
            		// This break ends the case, so pushPlayerOut and the pinning below are skipped for
            		// this call.
            		GameWorld.player.drop();
            		
            			break;
            	}
            	if(overlaps(bounds, GameWorld.player.bounds))
            	{
            		if(((!facingLeft&&GameWorld.player.facingLeft)||(facingLeft&&!GameWorld.player.facingLeft))
            				&& GameWorld.player.posX - posX > 0)
            		{
            			GameWorld.player.setState(133);
            		}
            		else
            		{
            			if(GameWorld.isKeyHeld(16388)&&GameWorld.player.posX - posX <= 0 ||isHazardType(GameWorld.player.state))
            			{
            				GameWorld.player.posX = bounds[0];
            				GameWorld.player.facingLeft = false;
            				GameWorld.player.setState(135);
            			}
            		}
            		GameWorld.player.velY  = GameWorld.player.accelX = GameWorld.player.accelY = GameWorld.player.velX = 0;
            	}
            	if(GameWorld.player.state == 133)
            	{
                    GameWorld.player.posX = facingLeft?bounds[0]:bounds[2];
                    GameWorld.player.posY = posY;
           		 	GameWorld.player.moveStep(8, facingLeft, posX, posY);
            	}
            	else
            		GameWorld.player.drop();
            	
            	if(self.accumulateGauge(0x00010020)) {
            		GameWorld.player.attachTo(self);
            		GameWorld.player.drop();
            		GameWorld.player.setState(134);
            		setState(39);
            	}
            	pushPlayerOut();
            	break;
            case 39:
                velX=(facingLeft?3840:-3840);
                if(self.isWallBehind()) {
                    velY=0;
                    velX=0;
                    setState(40);
                    GameWorld.playSound(11);
                }

                break;
            case 40:
                if(isAnimDone()) {
                    GameWorld.pendingTransfer=true;
                    GameWorld.pendingActor=GameWorld.player;
                    GameWorld.player.partner=null;
                    setState(41);
                }
                break;
            case 71:
                if(isAnimDone())
                    setState(69);
                break;
            case 72:
                if(partner==null && this.ammo!=-1 )
                    attachTo(GameWorld.findActor(this.ammo));
                if(canLink()) {
                    if(overlaps(bounds, GameWorld.player.hitBounds)) {
                        GameWorld.player.setIdleTicks(2);
                        climbCounter=0;
                        climbCounter+=0xF;
                        GameWorld.playSound(13);
                        setState(73);
                        if(partner!=null)
                            partner.setState(70);
                    }
                }
                break;
            case 73:
                if(self.updateProximity()){
                    if(GameWorld.isFlagSet(4)){
                        GameWorld.clearFlag(4);
                        GameWorld.playSound(9);
                    }
                    climbCounter=0;
                    setState(74);
                    if(partner!=null)
                        partner.setState(71);
                } else 
                if(climbCounter<=0) {
                    setState(72);
                    if(partner!=null)
                        partner.setState(69);
                }
                break;
            case 74:
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==4&&GameWorld.actors[i].state==87){
                        if(overlaps(bounds, GameWorld.actors[i].bounds)){
                            setState(85);
                            // This break leaves only the loop. If the actor is also at grid
                            // center, the isAnimDone check below overwrites state 85 with 75.
                            break;
                        }
                    }
                }
                if(isAnimDone()) {
                    savedIndex=this.counter;
                    setState(75);
                }
                break;
            case 75:
                if((counter--)<=0){
                    counter=this.savedIndex;
                    setState(76);
                }
                break;
            case 76:
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3&&GameWorld.actors[i].state==0){
                        if(overlaps(bounds, GameWorld.actors[i].bounds)){
                            setState(77);
                            break;
                        }
                    }
                }
                if(isAnimDone()) setState(72);
                break;
            case 77:
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3&&GameWorld.actors[i].state==0){
                        if(!overlaps(bounds, GameWorld.actors[i].bounds)){
                            setState(78);
                        }
                    }
                }
                break;
            case 78:
                if(isAnimDone()) setState(72);
                break;
            case 80:
                flags|=0x10;
                if(partner==null && this.ammo!=-1   )
                    attachTo(GameWorld.findActor(this.ammo));
                if(mode2==1){
                    if(partner!=null&&partner.type==4&& partner.state==72)
                        setState(81);
                } else {
                    if(partner!=null&&partner.type==4&&partner.state==75)
                        setState(81);
                }
                if(overlaps(GameWorld.player.bounds, hitBounds)) {
                    accelY=0;
                    velY=0;
                    GameWorld.player.setState(58);
                    // This return, like every return inside the switch, skips the player sync and
                    // the clearing of stateHandled and skipRest at the end of the method; both are
                    // already false here.
                    return;
                }
                break;
            case 81:
                if(isAnimDone())
                    setState(82);
                break;
            case 82:
                flags|=0x10;
                if(mode2==1&&partner==null&& this.ammo!=-1  )
                    attachTo(GameWorld.findActor(this.ammo));
                if(mode2==1){
                    if(partner!=null&&partner.type==4&& partner.state==75)
                        setState(84);
                } else {
                    if(partner!=null&&partner.type==4&&partner.state==72)
                        setState(83);
                }
                if(overlaps(GameWorld.player.bounds, hitBounds)) {
                    accelY=0;
                    velY=0;
                    GameWorld.player.setState(58);
                    return;
                }
                break;
            case 83:
                if(isAnimDone())
                    setState(84);
                break;
            case 84:
                if(isAnimDone())
                    setState(80);
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==7&&GameWorld.actors[i].state!=23&&overlaps(bounds, GameWorld.actors[i].bounds)){
                        GameWorld.actors[i].setState(22);
                        return;
                    }
                }
                break;
            case 85:
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==4&&GameWorld.actors[i].state==88&& overlaps(bounds, GameWorld.actors[i].bounds)){
                        setState(86);
                    }
                }
                break;
            case 86:
                if(isAnimDone()) {
                    savedIndex=this.counter;
                    setState(75);
                }
                break;
            case 88:
            	if(this.isAnimDone()) {
                    GameWorld.removeActor(self);
                }
            	break;
            case 94:
            	aiMode=102;
                if(partner!=null&& partner.type==3&&partner.state==24)
                    setState(95);
            	if(partner==null)
            		if(this.isAnimDone())
            			setState(95);
            	break;
            case 95:
            	{
                    getBox();
            		if(this.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                        accelY=0;
                        velY=0;
                        GameWorld.player.setState(58);
                        return;
                    }
                    if(GameWorld.player.partner!=null && GameWorld.player.partner.type==3 &&
                    		(GameWorld.player.partner.state==0 || GameWorld.player.partner.state==23 ) && overlaps(bounds, GameWorld.player.partner.bounds))
                    {
                    	setState(96);
                    	return;
                    }
                    for(int i=0;i<GameWorld.actorCount;++i){
                        if(GameWorld.actors[i].type==3&&(GameWorld.actors[i].state==0||GameWorld.actors[i].state==23)){
                        	if(overlaps(bounds, GameWorld.actors[i].bounds)) {
                        		setState(96);
                                return;
                            }
                        }
                    }
                    if(this.isAnimDone())
                    	setState(98);
            	}
                break;
            case 96:
            {
            	if(this.overlaps(bounds, GameWorld.player.bounds)) GameWorld.player.setState(58);
            	// noneOverlaps stays true only if neither the player's partner nor any type-3
            	// actor overlaps. Only then does the state move to 97.
            	boolean noneOverlaps= true;
            	if(GameWorld.player.partner!=null && GameWorld.player.partner.type==3 &&
                		(GameWorld.player.partner.state==23 || GameWorld.player.partner.state==0) && overlaps(bounds, GameWorld.player.partner.bounds))
            	{
            		if((GameWorld.player.state ==39 || GameWorld.player.state ==86))
            		{
            			if(GameWorld.player.attachedSprite == null)
            			{
            				GameWorld.player.addSprite(8,7,16,aiMode-1);
            			}
            			GameWorld.player.attachedSprite.posX  = GameWorld.player.partner.posX;
            			GameWorld.player.attachedSprite.posY  = GameWorld.player.partner.posY;
            		}
            		else
            		{
            			GameWorld.player.drop();
            		}
            		noneOverlaps =false;
            	}
            	else	
            		GameWorld.player.drop();
            	for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3 && (GameWorld.actors[i].state==23 || GameWorld.actors[i].state==0)){
                    	if(overlaps(bounds, GameWorld.actors[i].bounds)) {
                    		GameWorld.actors[i].flags |= 0x10;
                    		if(GameWorld.actors[i].state == 23)
                    		{
                    			if(GameWorld.actors[i].attachedSprite == null)
                    			{
                    				GameWorld.actors[i].addSprite(8,7,16,aiMode-1);
                    			}	
                    			GameWorld.actors[i].attachedSprite.posX  = GameWorld.actors[i].posX;
                    			GameWorld.actors[i].attachedSprite.posY  = GameWorld.actors[i].posY;
                    		}
                    		else
                    		{
                    			GameWorld.actors[i].attachedSprite = null;
                    		}
                    		noneOverlaps= false;
                    	}
                    	else
                    		GameWorld.actors[i].flags &= ~0x10;
                    	GameWorld.actors[i].attachedSprite = null;
                    }
                }
            	
                if(noneOverlaps) setState(97);
                break;
            }
            case 97:
            {
            	
            	this.getBox();
            	if(this.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                    accelY=0;
                    velY=0;
                    GameWorld.player.setState(58);
                    return;
                }
            	if(GameWorld.player.partner!=null && GameWorld.player.partner.type==3&&
                		(GameWorld.player.partner.state==0 || GameWorld.player.partner.state==23 ) && overlaps(bounds, GameWorld.player.partner.bounds))
            	{
            		setState(96);
            		return;
            	}
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3&&(GameWorld.actors[i].state==0||GameWorld.actors[i].state==23)){
                    	if(overlaps(bounds, GameWorld.actors[i].bounds)) {
                    		setState(96);
                            return;
                        }
                    }
                }
            	
            	if(this.isAnimDone())
            		setState(99);
            	break;
            }
            case 98:
                this.getBox();
                if(this.altTargetIndex!=-1&& partner==null)
                    attachTo(GameWorld.findActor(this.altTargetIndex));
                if(partner!=null&& partner.type==3&&partner.state==25)
                    setState(99);
                if(overlaps(GameWorld.player.bounds, hitBounds)) {
                    accelY=0;
                    velY=0;
                    GameWorld.player.setState(58);
                    return;
                }else
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3&&(GameWorld.actors[i].state==0||GameWorld.actors[i].state==23)){
                    	if(overlaps(bounds, GameWorld.actors[i].bounds)) {
                    		GameWorld.actors[i].setState(0);
                            GameWorld.player.velX= GameWorld.actors[i].velX=0;
                            
                            // push the stone out to the nearer side of this actor
                            if(GameWorld.actors[i].posX <= posX )
                            {
                            	GameWorld.actors[i].posX += bounds[0] - GameWorld.actors[i].bounds[2]-1;
                            }else
                            if(GameWorld.actors[i].posX > posX)
                            {
                            	GameWorld.actors[i].posX += bounds[2] - GameWorld.actors[i].bounds[0]+1;
                            }
                            return;
                        }
                    }
                }
                if(partner==null)
                if(this.isAnimDone())
                	setState(99);
                break;
            case 99:
            {
                getBox();
                if(overlaps(GameWorld.player.bounds, hitBounds)) {
                    accelY=0;
                    velY=0;
                    GameWorld.player.setState(58);
                    return;
                }
                
                if(GameWorld.player.partner!=null && GameWorld.player.partner.type==3 &&
                		(GameWorld.player.partner.state==0 || GameWorld.player.partner.state==23 ) &&
                		overlaps(bounds, GameWorld.player.partner.bounds))
                {
                	setState(96);
                	return;
                }
                
                for(int i=0;i<GameWorld.actorCount;++i){
                    if(GameWorld.actors[i].type==3&&(GameWorld.actors[i].state==0||GameWorld.actors[i].state==23)){
                    	if(overlaps(bounds, GameWorld.actors[i].bounds)) {
                            setState(96);
                            return;
                        }
                    }
                }
                if(this.isAnimDone())
                	setState(94);
            }
            break;
            case 102:
            	this.getBox();
            	this.applyBounds(bounds, true);
            	if(this.isAnimDone())
            	{
            		GameWorld.removeActor(self);
            	}
            	break;
            }
        }


        // While the player rides this actor in states 34..37, it takes this actor's position and
        // velocity and its bounds are refreshed.
        if(playerRiding&&(state>=34 && state<=37)){
        	self.copyStateToPlayer();
        	GameWorld.player.boundsDirty=true;
        }

        // Both flags last at most one call. A true value set between calls skips the switch, or
        // the whole pass for skipRest, on the next call only.
        stateHandled=false;
        skipRest=false;
        }
    }



    protected void selectTarget(int originX , int originY) {
    	int count, dx = 0, dy = 0,bestDist=0,dist;
    	// pick the closest interactable target
        for(int j = 0; j < 32; j++)
       		candidates[j] = null;

         count = 0;
         Enemy e;
         for(int i2 = 0; i2 < GameWorld.actorCount; i2++){
        	e =GameWorld.actors[i2] ;
        	if(e!=null )
        	{
        		if((e.type == 3 && e.state == 8 && GameWorld.distance(e.posX - GameWorld.player.posX, e.posY - GameWorld.player.posY) < 280 || e.type == 22 && (e.state == 5 || e.state == 6)) && 
    			GameWorld.player.stateFlags <= 2 && GameWorld.player.isFacing(e) && (posY > e.posY) || 
    			e.type == 11 && (e.state == 3 || e.state == 2) && Math.abs(e.posY - GameWorld.player.posY) / 24 < 2 && 
    			GameWorld.distance(e.posX -  GameWorld.player.posX, e.posY - GameWorld.player.posY) < 280 && e.altTargetIndex == 2)
        		{
        			if(GameWorld.player.isFacing(e) && GameWorld.player.stateFlags <= 2)
        			{
        				candidates[count] = e;
        				count++;
        			}
        		}
        	}
        }

        bestDist=GameWorld.distance(LayoutConstants.CONTENT_WIDTH<<8, (LayoutConstants.CONTENT_HEIGHT<<8));
        for(int k1 = 0; k1 < 32 && candidates[k1] != null; k1++){
        	candidates[k1].getBox();
        	
        	// + binds before <<, so this is the box midpoint shifted by 8. For bounds 0..48, 48<<7
        	// is 6144, which is 24<<8. originX and originY must use the same scale.
        	dx = (candidates[k1].bounds[0] + candidates[k1].bounds[2] << 7) - originX;
            dy = (candidates[k1].bounds[1] + candidates[k1].bounds[3] << 7) - originY;
        	
            dist=GameWorld.distance(dx, dy);
            // non-stone targets win over stones; otherwise the nearest wins
            if(!(dist<bestDist || candidates[k1].type!=3 && aimTarget!=null && aimTarget.type==3) || candidates[k1].type==3 && aimTarget!=null && aimTarget.type!=3)
                continue;
        	
        	aimTarget = candidates[k1];
            
            focus= aimTarget ;
            bestDist = dist;
        }
        if(aimTarget!=null && aimTarget.type==22){
            if(!isPassableType(GameWorld.player.state)){
                aimTarget=null;
                focus=null;
            }
        }
    }

    /**
     * Every early return sets skipRest, which makes the next updateMovement skip its whole pass
     * once. Paths that break leave it false, and most of them set stateHandled, which skips only the
     * per-state moves for states 28 to 36 in updateMovement.
     */
    protected void updateBehavior(Enemy self)
    {
        Actor.stateHandled = false;
        skipRest = false;
        velX = 0;
        boolean allowContact;
        boolean allowHit;
        // allowContact and allowHit start true only when isFacing(player) is false. They end up
        // in canContact and canHit, which gate checkContact and resolveHit in
        // updateMovement. Several cases override them below.
        if(!isFacing(GameWorld.player)) {
            allowContact = true;
            allowHit = true;
        } else {
            allowContact = false;
            allowHit = false;
        }
        hurtTicks = self.chooseAction();
        boolean allowGrab;
        boolean allowDeliver;
        boolean disengaged;
        switch(state) {
        case 0:
        case 43:
        case 55:
            if(attachedSprite != null)
                attachedSprite = null;
            velX = 0;
            velY = 0;
            stateFlags = 2;
            isDisengaged = false;
            canDeliver = false;
            canGrab = false;
            canHit = false;
            canContact = false;
            skipRest = true;
            return;

        case 1:
        case 26:
        case 51:
            // With stateFlags 0, facingLeft becomes true exactly when the player is to the right
            // of this object.
            if(stateFlags == 0)
                facingLeft = GameWorld.player.posX - posX > 0;
            if(state == 26)
                velX = facingLeft ? 2048 : -2048;
            else
                velX = facingLeft ? 2048 : -2048;
            if(isAnimDone()) {
                if(state >= 38)
                    setState(52);
                else
                    setState(25);
            }
            isDisengaged = false;
            canDeliver = true;
            canGrab = false;
            canHit = allowHit;
            canContact = allowContact;
            skipRest = true;
            return;

        case 2:
        case 3:
        case 38:
        case 40:
            stateFlags = 0;
            if(state == 3 || state == 38) {
                removed = true;
                velX = facingLeft ? -512 : 512;
                cooldown = 20;
            }
            if(removed && self.isBeyondBounds(attributes, counter)) {
                if(state >= 38)
                    setState(40);
                else
                    setState(2);
                if(cooldown > 0) {
                    cooldown--;
                } else {
                    cooldown = 20;
                    if(state >= 38)
                        setState(38);
                    else
                        setState(3);
                    facingLeft = !facingLeft;
                }
            }
            if(hurtTicks == 6 && (GameWorld.player.state == 27 || GameWorld.player.state == 25 || GameWorld.player.state == 51 || GameWorld.player.state == 43)
                    && GameWorld.player.bounds[3] < bounds[1] + bounds[3] >> 1) {
                if(altTargetIndex == 0) {
                    GameWorld.player.setState(110);
                    velY = 0;
                    velX = 0;
                    GameWorld.player.posY = bounds[1];
                    GameWorld.player.posX = bounds[0] + bounds[2] >> 1;
                    GameWorld.player.fixedY = GameWorld.player.posY << 8;
                    GameWorld.player.fixedX = GameWorld.player.posX << 8;
                    setState(24);
                }
                allowDeliver = false;
            } else {
                allowDeliver = true;
            }
            // This reads as: state 24, or tryOvertake on the player unless dead is set, or
            // tryOvertake on a companion that is in state 23 or 29.
            if(state == 24 || !self.dead && self.tryOvertake(GameWorld.player) || GameWorld.companion != null && (GameWorld.companion.state == 23 || GameWorld.companion.state == 29) && self.tryOvertake(GameWorld.companion))
                stateFlags = 1;
            Actor.stateHandled = true;
            allowGrab = false;
            disengaged = false;
            allowContact = true;
            break;

        case 4:
        case 22:
        case 41:
            moveStep(true);
            if(state == 4)
                velX = facingLeft ? -2048 : 2048;
            else
                velX = facingLeft ? -512 : 512;
            if(overlaps(GameWorld.player.bounds, bounds)) {
                cooldown = 3;
                if(state >= 38)
                    setState(42);
                else
                    setState(23);
            } else {
                self.updateChase();
            }
            Actor.stateHandled = true;
            allowContact = false;
            allowHit = true;
            allowGrab = true;
            allowDeliver = true;
            disengaged = false;
            break;

        case 5:
        case 39:
            focus = self;
            if(isAnimDone()) {
                if(offsetX != 0)
                    setState(4);
                cooldown = 0;
                self.updateChase();
            }
            Actor.stateHandled = true;
            allowHit = true;
            allowGrab = true;
            allowDeliver = true;
            disengaged = false;
            break;

        case 6:
            // The attached sprite is made once, then kept at this object's position each update.
            moveStep(14, facingLeft, posX, posY);
            if(Enemy.chasing) {
                Enemy.hidden = false;
                GameWorld.setGameState(13);
                GameWorld.stateTimer = 0;
            }
            stateFlags = 1;
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12)
                velX = facingLeft ? 768 : -768;
            if(isAnimDone()) {
                attachedSprite = null;
                setState(23);
            }
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 7:
        case 10:
        case 15:
        case 45:
            if(facingLeft) {}
            velX = 0;
            // Capture needs all four: the player overlaps hitBounds, is in state 8, faces this
            // object, and the key mask is held.
            if(overlaps(GameWorld.player.bounds, hitBounds) && GameWorld.player.state == 8 && GameWorld.player.isFacing(self) && GameWorld.isKeyHeld(49412)) {
                GameWorld.player.handleEvent(34, 0, 0, self);
                id = -1;
                currentFrame = self;
                if(state == 45)
                    setState(53);
                else
                if(state == 10)
                    setState(18);
                else
                    setState(19);
            }
            // The end of the animation releases what is held and returns to 23 (or 42) with the
            // counter at 20.
            if(isAnimDone()) {
                drop();
                if(state >= 38)
                    setState(42);
                else
                    setState(23);
                cooldown = 20;
            }
            Actor.stateHandled = true;
            allowContact = false;
            allowHit = true;
            allowGrab = true;
            allowDeliver = true;
            disengaged = false;
            break;

        case 9:
        case 14:
            // Only from animation frame 6 on, with nothing attached and the player within 80
            // units horizontally.
            if(attachedSprite == null && Math.abs(posX - GameWorld.player.posX) < 80 && animIndex >= 6) {
                if(GameWorld.isFlagSet(1)) {
                    GameWorld.clearFlag(1);
                    if(GameWorld.showMessage(0, 0, 57, -1))
                        GameWorld.setGameState(21);
                }
                spawnAt(13, 0);
            }
            if(attachedSprite != null && Math.abs(posX - GameWorld.player.posX) < 80 && GameWorld.player.state != 69 && GameWorld.player.state != 70 && GameWorld.player.state != 51
                    && GameWorld.player.state != 133 && GameWorld.isActionPressed() && mode == 0) {
                if(!GameWorld.player.isFacing(self))
                    GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
                GameWorld.player.velX = GameWorld.player.facingLeft ? -2560 : 2560;
                drop();
                spawnAt(14, 0);
                GameWorld.player.setState(mode2 == 0 ? 131 : 132);
                setState(mode2 == 0 ? 12 : 13);
                isDisengaged = false;
                canDeliver = true;
                canGrab = false;
                canHit = true;
                canContact = allowContact;
                skipRest = true;
                return;
            }
            if(isAnimDone()) {
                spawnAt(15, 0);
                if(state == 9)
                    setState(10);
                else
                    setState(15);
            }
            Actor.stateHandled = true;
            allowHit = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 12:
        case 13:
            moveStep(true);
            // From animation frame 6 the player is carried at this object's position; before that
            // it is only pushed.
            if(animIndex >= 6) {
                drop();
                GameWorld.player.posX = posX;
                GameWorld.player.posY = posY;
            } else {
                GameWorld.player.velX = GameWorld.player.facingLeft ? -4608 : 4608;
            }
            // The button ends the carry with lockTicks 0 and state 20, skipping the item drop at
            // the end of the animation.
            if(GameWorld.isKeyPressed(65568)) {
                GameWorld.playSound(14);
                drop();
                spawnAt(19, 45);
                lockTicks = 0;
                setState(20);
                GameWorld.player.handleEvent(6, 130, posX, self);
                GameWorld.player.drop();
                isDisengaged = false;
                canDeliver = true;
                canGrab = false;
                canHit = allowHit;
                canContact = allowContact;
                skipRest = true;
                return;
            }
            if(isAnimDone()) {
                drop();
                spawnAt(20, 45);
                self.startTurn(15, 10, mode2);
                GameWorld.player.setState(10);
                GameWorld.player.drop();
                isDisengaged = false;
                canDeliver = true;
                canGrab = false;
                canHit = allowHit;
                canContact = allowContact;
                skipRest = true;
                return;
            }
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 44:
            stateFlags = 1;
            if(GameWorld.player.state != 10)
                GameWorld.player.setState(10);
            // Falls through into 16, so a grid-centre update both switches to 42 and calls
            // updateChase.
            if(isAnimDone())
                setState(42);
            // falls through

        case 16:
            if(isAnimDone())
                self.updateChase();
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 17:
            GameWorld.player.setState(10);
            if(isAnimDone())
                setState(23);
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 18:
        case 19:
        case 53:
            moveStep(true);
            cooldown = 20;
            if(!self.isWallBehind())
                velX = facingLeft ? 768 : -768;
            if(isAnimDone()) {
                if(state == 53)
                    setState(42);
                else
                    setState(23);
            }
            Actor.stateHandled = true;
            allowHit = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 20:
        case 49:
            // Only when the animation ends does this break, with disengaged true. updateMovement then
            // takes its disengaged branch and skips the contact checks. Otherwise the early return
            // skips the next movement pass. Tile 19 at its own position selects state 1 over 0.
            if(isAnimDone()) {
                drop();
                if(state == 49)
                    setState(43);
                else
                if(GameWorld.tileAt(posX / 24, posY / 24) == 19)
                    setState(1);
                else
                    setState(0);
                Actor.stateHandled = true;
                allowContact = true;
                allowGrab = false;
                allowDeliver = true;
                disengaged = true;
                break;
            }
            isDisengaged = false;
            canDeliver = true;
            canGrab = false;
            canHit = allowHit;
            canContact = true;
            skipRest = true;
            return;

        case 21:
            if(isAnimDone()) {
                if(GameWorld.tileAt(posX / 24, posY / 24) == 19) {
                    setState(1);
                } else {
                    facingLeft = !facingLeft;
                    setState(0);
                }
                Actor.stateHandled = true;
                allowGrab = false;
                allowDeliver = true;
                disengaged = true;
                break;
            }
            isDisengaged = false;
            canDeliver = true;
            canGrab = false;
            canHit = allowHit;
            canContact = allowContact;
            skipRest = true;
            return;

        case 23:
        case 42:
            moveStep(true);
            drop();
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12
                    && GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 2) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 2) < 12)
                velX = facingLeft ? 512 : -512;
            self.updateChase();
            Actor.stateHandled = true;
            allowContact = false;
            allowHit = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 24:
            {
                // Re-pins the player on top and keeps alertTimer at 60 on every update of state
                // 24.
                GameWorld.alertTimer = 60;
                GameWorld.player.velY = 0;
                GameWorld.player.velX = 0;
                GameWorld.player.posY = bounds[1];
                GameWorld.player.posX = bounds[0] + bounds[2] >> 1;
                GameWorld.player.fixedY = GameWorld.player.posY << 8;
                GameWorld.player.fixedX = GameWorld.player.posX << 8;
                Actor.stateHandled = true;
                allowContact = true;
                allowGrab = false;
                allowDeliver = true;
                disengaged = false;
                break;
            }

        case 25:
        case 52:
            attachedSprite = null;
            velX = 0;
            accelY = 1536;
            velY = 5120;
            focus = null;
            if(GameWorld.player.stateFlags <= 1)
                GameWorld.alertTimer = 0;
            // land on the first solid tile found up to two tiles below
            if(GameWorld.tileAt(posX / 24, posY / 24) >= 18 || GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18 || GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18) {
                if(GameWorld.tileAt(posX / 24, posY / 24) < 18) {
                    if(GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18)
                        posY += 24;
                    else
                    if(GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18)
                        posY += 48;
                }
                posY = posY / 24 * 24 + 1;
                accelY = 0;
                accelX = 0;
                velY = 0;
                velX = 0;
                if(state >= 38)
                    setState(43);
                else
                    setState(0);
                cooldown = 10;
            }
            if(self.hasGroundBelow() || GameWorld.tileAt(posX / 24, posY / 24) == 2) {
                velY = 0;
                accelY = 0;
                if(state >= 38)
                    setState(43);
                else
                    setState(0);
                cooldown = 10;
            }
            isDisengaged = false;
            canDeliver = true;
            canGrab = false;
            canHit = allowHit;
            canContact = allowContact;
            skipRest = true;
            return;

        case 27:
        case 56:
            attachedSprite = null;
            if(GameWorld.tileAt(bounds[0] / 24, posY / 24) >= 12) {
                facingLeft = true;
            } else {
                if(GameWorld.tileAt(bounds[2] / 24, posY / 24) < 12) {
                    facingLeft = !facingLeft;
                    if(state >= 38)
                        setState(52);
                    else
                        setState(25);
                    isDisengaged = false;
                    canDeliver = true;
                    canGrab = false;
                    canHit = allowHit;
                    canContact = allowContact;
                    skipRest = true;
                    return;
                }
                facingLeft = false;
            }
            if(GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && overlaps(bounds, GameWorld.player.hitBounds)) {
                if(state >= 38)
                    setState(51);
                else
                    setState(1);
                isDisengaged = false;
                canDeliver = true;
                canGrab = false;
                canHit = allowHit;
                canContact = allowContact;
                skipRest = true;
                return;
            }
            if(isAnimDone()) {
                // Action 0 from chooseAction resumes circling (3 or 38); any other action walks
                // (22 or 41).
                if(hurtTicks == 0) {
                    GameWorld.alertTimer = 0;
                    velX = facingLeft ? -512 : 512;
                    if(state >= 38)
                        setState(38);
                    else
                        setState(3);
                } else {
                    velX = facingLeft ? -512 : 512;
                    if(state >= 38)
                        setState(41);
                    else
                        setState(22);
                }
            }
            Actor.stateHandled = true;
            // falls through

        default:
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 31:
            velX = facingLeft ? 2048 : -2048;
            // falls through

        case 57:
            if(overlaps(bounds, GameWorld.player.bounds))
                GameWorld.player.handleEvent(4, 0, 0, self);
            // falls through

        case 54:
            {
                boolean reachedCentre;
                if(isAnimDone()) {
                    GameWorld.alertTimer = 0;
                    setState(55);
                    reachedCentre = true;
                } else {
                    reachedCentre = false;
                }
                // isDisengaged is true only in the update that ends the animation.
                isDisengaged = reachedCentre;
                canDeliver = true;
                canGrab = false;
                canHit = allowHit;
                canContact = allowContact;
                skipRest = true;
                return;
            }

        case 46:
        case 47:
            if(!self.isWallBehind() && self.isSolidBehind())
                velX = facingLeft ? 1792 : -1792;
            if(isAnimDone())
                setState(41);
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 48:
            if(isAnimDone()) {
                setState(47);
                drop();
            }
            Actor.stateHandled = true;
            allowContact = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;

        case 50:
            if(GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && overlaps(bounds, GameWorld.player.hitBounds))
                GameWorld.player.setIdleTicks(2);
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12)
                velX = facingLeft ? 3072 : -3072;
            if(isAnimDone())
                setState(42);
            Actor.stateHandled = true;
            allowGrab = false;
            allowDeliver = true;
            disengaged = false;
            break;
        }
        isDisengaged = disengaged;
        canDeliver = allowDeliver;
        canGrab = allowGrab;
        canHit = allowHit;
        canContact = allowContact;
    }

    // Steps a fixed-point ray from the given start until it leaves the view, meets a solid tile or hits a candidate.
    protected void castRay(int fromX, int fromY)
    {
        for(int i = 0; i < 32; i++)
            candidates[i] = null;
        int count = 0;
        for(int n = 0; n < GameWorld.actorCount; n++) {
            Enemy other = GameWorld.actors[n];
            // A candidate needs player stateFlags 2 or lower, a type/state pair the mode accepts
            // (mode 1 uses the list, mode 8 only type 3 in state 8), and isNearPlayer.
            if(other != null && GameWorld.player.stateFlags <= 2 && (mode == 1 && (other.type == 11 || other.type == 7 || other.type == 33 || other.type == 32
                    || other.type == 17 || other.type == 4 && other.state == 23 || other.type == 4 && other.state == 72
                    || other.type == 4 && other.state == 73 || other.type == 4 && other.state == 87 || other.type == 12 && other.state == 4
                    || other.type == 19 && other.state == 2 || other.type == 3 && other.state == 18 || other.type == 3 && other.state == 33
                    || other.type == 3 && other.state == 30) || mode == 8 && other.type == 3 && other.state == 8) && other.isNearPlayer()) {
                candidates[count] = other;
                count++;
            }
        }
        rayStartX = fromX;
        rayStartY = fromY;
        rayEndX = rayStartX;
        rayEndY = rayStartY;
        // Direction comes from the angle 90 - aimAngle, doubled. The X step follows facing, and
        // the Y step is negated so a positive sine moves toward smaller Y. Ray coordinates carry 8
        // fraction bits.
        int stepX = GameWorld.cos(90 - aimAngle) * 2 * (facingLeft ? -1 : 1);
        int stepY = GameWorld.sin(90 - aimAngle) * -2;
        // A tile index is (coordinate >> 8) / 24, e.g. 12800 is 50 units, which is tile 2.
        int lastTileX = (rayStartX >> 8) / 24;
        int lastTileY = (rayStartY >> 8) / 24;
        while(true) {
            int tileX = (rayEndX >> 8) / 24;
            int tileY = (rayEndY >> 8) / 24;
            if(rayEndX < GameWorld.cameraX << 8 || rayEndX > GameWorld.cameraX + LayoutConstants.CONTENT_WIDTH << 8 || rayEndY < GameWorld.cameraY << 8 || rayEndY > GameWorld.cameraY + LayoutConstants.CONTENT_HEIGHT << 8)
                return;
            if(rayStartX == rayEndX && rayStartY == rayEndY) {
                if(GameWorld.tileAt(tileX, tileY) >= 12)
                    return;
            } else
            if(lastTileX != tileX || lastTileY != tileY) {
                if(GameWorld.tileAt(tileX, tileY) >= 12)
                    return;
                lastTileY = tileY;
                lastTileX = tileX;
            }
            for(int k = 0; k < 32 && candidates[k] != null; k++) {
                Enemy other = candidates[k];
                other.getBox();
                if(inRange(rayEndX >> 8, rayEndY >> 8, other.bounds)) {
                    focus = other;
                    aimTarget = other;
                    return;
                }
            }
            rayEndX += stepX;
            rayEndY += stepY;
        }
    }

    protected void updateMovement(Enemy self)
    {
        // Local copies: the defeat check below sets only the local disengaged, changing this pass
        // without touching the static flag.
        boolean disengaged = Actor.isDisengaged;
        boolean allowDeliver = Actor.canDeliver;
        boolean allowGrab = Actor.canGrab;
        boolean allowHit = Actor.canHit;
        boolean allowContact = Actor.canContact;
        if(Actor.skipRest) {
            stateHandled = false;
            Actor.skipRest = false;
        } else {
            // The per-state moves below run only when updateBehavior broke without setting
            // stateHandled.
            if(!stateHandled) {
                switch(state) {
                case 28:
                    {
                        if(this.partner == null && partnerId != -1)
                            this.partner = GameWorld.findActor(partnerId);
                        int speed;
                        if(facingLeft)
                            speed = -1024;
                        else
                            speed = 1024;
                        velX = speed;
                        this.partner.velX = speed;
                        this.partner.setState(23);
                        if(!this.partner.hasGroundBelow()) {
                            this.partner.setState(10);
                            this.partner.velY = 2560;
                            attachTo(null);
                            facingLeft = !facingLeft;
                            setState(3);
                        }
                        break;
                    }

                case 30:
                    if(GameWorld.player.stateFlags <= 1)
                        GameWorld.alertTimer = 0;
                    moveStep(true);
                    velX = facingLeft ? -2048 : 2048;
                    // Post-decrement: ammo 2 is tested as 2, 1, 0, -1, so state 57 begins on the
                    // fourth update.
                    if(ammo-- < 0)
                        setState(57);
                    if(overlaps(GameWorld.player.bounds, hitBounds)) {
                        setState(57);
                        GameWorld.player.handleEvent(4, 0, 0, self);
                    }
                    if(overlaps(GameWorld.player.bounds, bounds) && GameWorld.isKeyPressed(65568)) {
                        GameWorld.player.setState(156);
                        setState(31);
                    }
                    return;

                case 32:
                    posY = bounds[1] / 24 * 24 + 12;
                    if(GameWorld.tileAt(posX / 24, posY / 24) == 5)
                        velX = facingLeft ? -768 : 768;
                    else
                        setState(33);
                    if(Math.abs(posX - GameWorld.player.posX) < 80)
                        setState(34);
                    return;

                case 33:
                    pushPlayerOut();
                    if(this.partner == null && partnerId != -1)
                        attachTo(GameWorld.findActor(partnerId));
                    self.snapToTarget();
                    if(!self.tryConsume() && !self.tryIntercept() && cooldown-- < 0 && self.canReach())
                        setState(34);
                    return;

                case 34:
                    pushPlayerOut();
                    self.snapToTarget();
                    if(!self.tryConsume() && !self.tryIntercept()) {
                        if(isAnimDone()) {
                            cooldown = 15;
                            setState(33);
                        }
                        if(overlaps(hitBounds, GameWorld.player.bounds)) {
                            GameWorld.player.handleEvent(4, 0, 0, self);
                            return;
                        }
                    }
                    return;

                case 35:
                    self.snapToTarget();
                    if(isAnimDone()) {
                        // With lockTicks at 0 or below when the animation ends, it falls and detaches
                        // instead of returning to 33.
                        if(lockTicks <= 0) {
                            setState(25);
                            attachTo(null);
                            return;
                        }
                        setState(33);
                    }
                    return;

                case 36:
                    if(isAnimDone())
                        setState(25);
                    return;

                default:
                    break;
                }
            }
            if(lastState == 6)
                attachedSprite = null;
            // Defeat starts state 20 once. The local disengaged then sends this pass to the branch
            // without contact checks.
            if(self.hasMatchingNeighbor(4, 80) && state != 20 && !disengaged) {
                lockTicks = 0;
                setState(20);
                disengaged = true;
            }
            if(GameWorld.tileAt(posX / 24, posY / 24) < 12 && GameWorld.tileAt(posX / 24, posY / 24 + 1) < 12 && state != 37) {
                if(state >= 38)
                    setState(56);
                else
                    setState(27);
            }
            if(disengaged) {
                focus = null;
                if(GameWorld.player.stateFlags <= 1)
                    GameWorld.alertTimer = 0;
            } else
            if(!allowGrab || !self.tryGrab()) {
                // Reads as (allowContact and checkContact) or (allowHit and resolveHit). Either
                // sets the player's lockTicks to 3 instead of the checks below.
                if(allowContact && self.checkContact() || allowHit && self.resolveHit()) {
                    GameWorld.player.lockTicks = 3;
                } else {
                    if(allowDeliver)
                        self.tryDeliver();
                    // stateFlags 0 clears flag 0x10. Other values set it unless every lift
                    // condition holds.
                    if(stateFlags == 0) {
                        flags &= ~0x10;
                        if(GameWorld.player.stateFlags > 2 && self.canReach())
                            GameWorld.player.handleEvent(32, 0, 0, self);
                    } else
                    if(GameWorld.player.state >= 119 && GameWorld.player.state <= 121 || !GameWorld.player.isFacing(self) || state < 38 || !overlaps(GameWorld.player.bounds, bounds)) {
                        flags |= 0x10;
                        if(GameWorld.player.stateFlags <= 1 && GameWorld.player.isFacing(self) && hurtTicks != 0)
                            GameWorld.player.handleEvent(32, 0, 0, self);
                    } else {
                        // The lift branch needs the player outside states 119 to 121, facing this
                        // object and overlapping it, with this object in a state from 38 up.
                        spawnCompanion(1, posX, bounds[1] - 45);
                        if(GameWorld.isActionPressed()) {
                            attachedSprite = null;
                            int midX = bounds[0] + bounds[2] >> 1;
                            int tileX = midX / 24;
                            int tileY = bounds[1] / 24;
                            // needs three free tiles above the centre to lift the player
                            if(GameWorld.tileAt(tileX, tileY) < 12 && GameWorld.tileAt(tileX, tileY - 1) < 12 && GameWorld.tileAt(tileX, tileY - 2) < 12) {
                                GameWorld.player.handleEvent(36, 0, midX, self);
                                facingLeft = !GameWorld.player.facingLeft;
                                setState(48);
                                GameWorld.player.posX = posX;
                                GameWorld.player.posY = posY;
                                spawnCompanion(8, posX + 47, bounds[1] - 45);
                            }
                        }
                    }
                    // No fall check while Enemy.hidden is set.
                    if(!Enemy.hidden)
                        pushPlayerOut();
                    self.handleCarry(54);
                    stateHandled = false;
                    Actor.skipRest = false;
                }
            }
        }
    }

}
