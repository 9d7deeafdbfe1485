package com.solsatra.android.GAND.GloftASCR.ML;

public class Actor implements LayoutConstants
{	
	public static Graphics graphics;

	protected static int baseY2;

	public static int mode;

	public static int modeTimer;

	public static int allowedMask;

	public static int climbCounter;

	public static int[] itemCounts;

	public static Enemy currentFrame;

	public static int areaType;

	public static int levelKindB;

	public static int ammo2;

	public static int cellNearFoot;

	public static int animDelay;

	public static int behindLeft;

	public static int behindRight;

	public static boolean canAct;

	public static boolean blockedLeft;

	public static boolean blockedRight;

	public static boolean canDodge;

	public static boolean canInteract;

	public static int[] pressedKeys = new int[4];

	static int rightOfCenterX = LayoutConstants.screenWidth / 2 + 50;
	static int aboveCenterY = LayoutConstants.screenHeight / 2 - 30;
	static int leftOfCenterX = LayoutConstants.screenWidth / 2 - 27;
	static int belowCenterY = LayoutConstants.screenHeight / 2 + 45;
	static int panelWidth = 96;
	static int panelDelay = 500;
	static int slotWidth = 55;
	static int slotHeight = 55;
	static int slotSpacing = 50;
	static int padding = 12;
	static int lineHeight = 28;
	static int rowWidth = 70;
	static int rowHeight = 50;
	static int iconWidth = 72;
	static int iconHeight = 72;
	static int buttonWidth = 40;
	static int buttonHeight = 40;
	static int textHeight = 28;
	static int baseA = 0;

	// State/key/next-state tables checked by checkPickups
	static final int[] frameSetA = {77, 78, 79, 65568, 65568};
	static final int[] frameSetB = {77, 163, 164, 16388, 16388};
	static final int[] frameSetC = {77, 166, 167, 33024, 33024};

	public static Enemy activePlayer = null;

	public static int gaugeMax = 90;

	public int lastAction = -1;

	public int queuedState = -1;
		
	public int state = -1;

	public int distance = 10;
	public int range = 1;
	
	protected int hitSize = 10;	
	
	public int posX;

	public int posY;

	public Enemy attachedSprite;

	public Enemy partner;

	public int flags;
	
	public BitmapFont animData;
	
	public int aiMode;

	public int frameCountA;
	
	public int[] bounds;

	public int[] hitBounds;
	
	public int[] outerBounds;
	
	public int velX; 

	public int velY;
	
	public int offsetX; 

	public int offsetY;

	public int animFrame;

	public int actionFlag;

	public boolean facingLeft;

	public int idleTicks = 0;
	
	public int ageTicks;
	
	public int lockTicks;

	public int groundY;

	// Updates the distance to the view centre and returns whether the actor overlaps the active area.
	public boolean isNearPlayer() {
		int x = this.posX - (GameWorld.cameraX + LayoutConstants.halfContentWidth);
		int y = this.posY - (GameWorld.cameraY + LayoutConstants.halfContentHeight);
		// The 60-pixel shift must come before the absolute values are taken, or it would shift the
		// wrong way for actors above the centre.
		if (GameWorld.modes[GameWorld.current] == 3 && this.type == 12 && this.state <= 13 && this.state >= -10) {
			y -= 60;
		}
		if (y < 0) {
			y = -y;
		}
		if (x < 0) {
			x = -x;
		}
		// Distance counts whole half-view spans on each axis and adds them. Integer division means
		// offsets under one span on both axes give 0. With halfContentWidth 120, an x offset of
		// 250 contributes 2.
		this.distance = (y / LayoutConstants.halfContentHeight) + (x / LayoutConstants.halfContentWidth);
		if (this.distance <= this.range) {
			this.getBox();
			// getBox refreshes the boxes first. Type 14 with no bounds always counts as
			// overlapping.
			return this.type == 14 ? (this.bounds == null ? true : (GameWorld.modes[GameWorld.current] == 3 ? Actor.overlaps(GameWorld.platformBounds, this.bounds) : Actor.overlaps(GameWorld.player.bounds, this.bounds))) : Actor.overlaps(GameWorld.platformBounds, this.outerBounds);
		}
		return false;
	}

	public boolean boundsDirty;
	
	public int cooldown;
	
	public int type;
	
	public Enemy frameData;

	public void moveTo(int event, int primary, int secondary, Enemy source)
	{ 		
		// Event 4 is rewritten to 18 before the switch, so the hazard case takes the case 18 path
		// with velX cleared.
		if(event == 4 && isHazardType(GameWorld.player.state)) {
			event = 18;
			this.velX = 0;
		}
		int dir= 0;
		switch(event) {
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
			
				if(this.state != primary) {
					break;
				}
				// Velocity is the pixel delta scaled by 256. A source 10 pixels to the right gives
				// velX 2560. The position then snaps to the source box corner.
				this.velX = (source.bounds[0] - this.posX) << 8;
				this.velY = (source.bounds[1] - this.posY) << 8;
				this.posX = source.bounds[0];
				this.posY = source.bounds[1];
				this.offsetY = 1536;
				this.alignTo(51, 32);
				break;
			case 26:
				this.facingLeft = source.facingLeft;
				this.velX = (this.facingLeft ? 4096 :  - 4096);
				this.velY =  - 4096;
				this.offsetY = 1536;
				this.alignTo(51, 32);
				break;
			case 18:
			{
				consumeItem();
				this.setState(51);
			}
				break;
			case 19:
				this.velY = 0;
				this.offsetY = 0;
				if(primary == 5) {
					this.posX = source.posX;
					this.velX = 0;					
					this.setState(4);
				}
				
				this.aiMode = 99;
				break;
			
			case 10:
			if(this.type == 1) {
				tryStart(primary, secondary);
			}
			break;	
				
			case 11:
			if(primary == 0) {
				this.setState(27);
			} else {
				this.setState(25);
			}
			
			this.posY = source.bounds[1];
			// primary and secondary are pixel speeds scaled by 256. A primary of 0 keeps the
			// current facing.
			this.velY = secondary << 8;
			if(primary != 0) {
				this.facingLeft = primary < 0;
			}
			this.velX = primary << 8;
			break;
			
			case 4:
			if(GameWorld.player.state == 5 || GameWorld.player.state == 6 || GameWorld.player.state == 58  || GameWorld.player.state == 133) {					
				return;
			}
			if(GameWorld.player.state == 45 || GameWorld.player.state == 46 || GameWorld.player.state == 47) {
				Actor.itemCounts[1] -= 2;
			}
			if(this.state != 11) {
				if(consumeItem()) {
					Actor.currentFrame = null;					
					GameWorld.player.lockTicks=3;									
					if(GameWorld.player.state == 52 || GameWorld.player.state == 53 || GameWorld.player.state == 54 || GameWorld.player.state == 55 || GameWorld.player.state == 56 || GameWorld.player.state == 80 || GameWorld.player.state == 81) {
						this.setState(82);										
					}else if(GameWorld.player.state == 45 || GameWorld.player.state == 46 || GameWorld.player.state == 47) {
						this.setState(48);										
						this.facingLeft = source.posX < this.posX ? true : false;
						this.velX = facingLeft ? 3072 : -3072;
						if(canStep()) {
							this.velX = 0;
						}	
					}else{
						this.setState(11);
						this.moveStep(14, facingLeft, this.posX, this.posY);
						if(source.type == 11 || source.type == 17 || source.type == 23 || source.type == 32 || source.type == 7 || source.type == 21 || source.type == 33) {							
							this.facingLeft = (source.posX < this.posX ? true : false);
						}
						this.velX = ((this.facingLeft ? 3072 : -3072));
						if(canStep()) {
							this.velX = 0;
						}
					}			
					
				}					
			}
			if(consumeItem() && source.type == 33) {
				Actor.itemCounts[1]++;
			}
			GameWorld.playSound(12);
			break;	
			
			case 29:
			this.facingLeft = !source.facingLeft;
			this.setState(12);
			
			this.velX = ((this.facingLeft ? 3072 : -3072));
			
			break;
			
			case 34:
			if(source.type == 33) {
				this.posX += (this.facingLeft ? 1 : -1);
				this.moveStep(18, this.facingLeft, posX, posY);
			}
			this.offsetY = 0;
			this.velY = 0;
			this.velX = 0;
			this.setState(8);
			GameWorld.playSound(13);
			break;
			
			case 6:
			
			this.setState(primary);
			this.posX = secondary;
			
			if(primary != 111) {
				this.posY = source.posY;
			}
			this.offsetY = 0;
			this.velY = 0;
			this.velX = 0;
			break;
			
			case 21:
						
			// dir is the number of 24-pixel rows below baseY2, minus 8. Being 240 pixels below
			// gives 10 - 8 = 2. A negative dir adds to the count, and the result is clamped at 0.
			dir= (this.posY - baseY2) / 24 - 8;
			Actor.itemCounts[1] -= dir;
			if(Actor.itemCounts[1]  < 0) {
				Actor.itemCounts[1] = 0;
			}
			break;
			
			case 30:
					
			this.setState(primary);
			// Keeps the sign of velX and resets its size. A velX of 0 becomes -1792.
			this.velX = (this.velX > 0 ? 1792 : -1792);
			break;
			
			case 8:
			case 24:
						{
							
			this.setState(primary);
			this.offsetY = 0;
			this.velY = 0;
			this.velX = 0;
			
			this.posX = source.bounds[0];
			this.posY = source.bounds[1];			
		}
			break;
			
			case 32:
			// Above 1, frameCountA gains flag bits. Otherwise it resets only when the source is
			// strictly within 150 pixels horizontally.
			if (this.frameCountA > 1) {
				this.frameCountA = (this.frameCountA | 4);
			} else {
				dir = this.posX - source.posX;
				if (dir > -150 && dir < 150) {
					this.frameCountA = 0;
				}
			}
			break;
			
			case 31:
			if (this.frameCountA > 1) {
				this.frameCountA = (this.frameCountA | 8);
			}
			break;
			
			case 38:
			// Because of short-circuiting, consumeItem runs only when the state is not 1. The
			// second state test happens after it.
			if (this.state != 1 && consumeItem() && this.state != 9) {
				Actor.currentFrame = source;
				this.lockTicks = 3;
				this.setState(1);
				this.facingLeft = (source.posX < this.posX ? true : false);
				this.velX = ((this.facingLeft ? 512 : -512));
			}
			
			break;
			
			case 40:
					
			if (this.state != 1 && consumeItem() && this.state != 14) {
				Actor.currentFrame = source;
				this.lockTicks = 3;
				this.setState(1);
				this.facingLeft = (source.posX < this.posX ? true : false);
				this.velX = ((this.facingLeft ? 512 : -512));
			}
			
			break;
			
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
			if (primary == 0) {
				source.spawnCompanion(8, this.posX, this.posY - 85);
				// Relies on spawnCompanion leaving source.attachedSprite set.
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
			source.spawnCompanion(8, this.posX, this.posY - 85);
			source.attachedSprite.velY = GameWorld.DROP_VELOCITY;
			this.posY = source.posY;
			this.setState(11);
			Actor.climbCounter = 20;		
			break;
		}
		// Only cases that marked the bounds dirty pay for a recompute. getBox clears the flag.
		if (this.boundsDirty) {
			this.getBox();
		}
	}

	/*****************************************************************************************/
	protected void moveStep(int spriteAction, boolean faceLeft, int x, int y) {
		// The attached sprite is created once and then reused. Later calls only reposition it.
		if (this.attachedSprite == null) {
			this.addSprite(8, 7, spriteAction, this.aiMode - 1);
		}
		this.attachedSprite.facingLeft = faceLeft;
		this.attachedSprite.posX = x;
		this.attachedSprite.posY = y;
	}

	/*****************************************************************************************/
	protected void applyBounds(int[] box, boolean clear) {
		// Converts a pixel box to tile cells with a half-tile inset, so only cells the box mostly
		// covers are written. A box from x 0 to 48 covers columns (0+12)/24 = 0 through (48-12)/24
		// = 1.
		int x2 = (box[0] + 12) / 24;
		int x = (box[2] - 12) / 24;
		int y2 = (box[1] + 12) / 24;
		int y = (box[3] - 12) / 24;
		for (; x2 <= x; x2++) {
			for (int row = y2; row <= y; row++) {
				if (clear) {
					GameWorld.setTile(x2, row, 0);
				}
				
				else if (this.type == 3 && this.state == 30) {
					GameWorld.setTile(x2, row, 2);
				}
				
				else {
					GameWorld.setTile(x2, row, 20);
				}
			}
		}
	}

	/*****************************************************************************************/
	public void loadLevel(short[] levelData) {
		if (this.type == 1) {
			// Arriving from above the level line sets aiMode 200 before posY snaps to it.
			if (this.posY < levelData[3]) {
				this.aiMode = 200;
			}
			this.posY = levelData[3];
			return;
		}
		
		else if (this.type == 27 && this.state != 1 && this.state != 2 && this.state != 4 && (this.flags & 64) == 0) {
			// Tiles are written only while the actor is at rest. Whenever groundY lies above posY,
			// the rows from groundY down to posY are cleared. It then starts moving at 1792 toward
			// groundY.
			if (this.velY == 0) {
				if (this.groundY < this.posY) {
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
			this.applyBounds(this.hitBounds, false);
		}
		
		else if (this.type == 3 && this.state == 30) {
			this.applyBounds(this.bounds, false);
		}
	}

	/*****************************************************************************************/
	// Checks whether the target's centre lies in a box relative to this actor's centre, mirrored when facing left.
	protected boolean hitsBox(Enemy target, int left, int top, int right, int bottom) {
		// Addition binds before the shift, so these are true box centres.
		int x2 = target.bounds[0] + target.bounds[2] >> 1;
		int y2 = target.bounds[1] + target.bounds[3] >> 1;
		int x = this.bounds[0] + this.bounds[2] >> 1;
		int y = this.bounds[1] + this.bounds[3] >> 1;
		// Facing left mirrors the box about the centre. Offsets -10..40 become -40..10.
		if (this.facingLeft) {
			int mirroredLeft =  - right;
			right =  - left;
			left = mirroredLeft;
		}
		// The box is built in the shared static pressedKeys array, so its contents last only until
		// the next call.
		pressedKeys[0] = x + left;
		pressedKeys[1] = y + top;
		pressedKeys[2] = x + right;
		pressedKeys[3] = y + bottom;
		return Actor.inRange(x2, y2, pressedKeys);
	}

	/*****************************************************************************************/
	public boolean isOnPlatform(int[] table) {
		// Tables hold states in the first half and keys in the second, with half = (length + 1) /
		// 2. For a five-entry table half is 3 and i runs 0..1: in state table[0] with key table[3]
		// held, table[1] is queued; in state table[1] with key table[4] held, table[2] is queued.
		// For frameSetA that is 77 to 78, then 78 to 79.
		int half = (table.length + 1) / 2;
		for (int i = 0; i < half - 1; i++) {
			if (this.state == table[i] && GameWorld.isHeld(table[i + half])) {
				this.queuedState = table[i + 1];
				return true;
			}
		}
		return false;
	}

	/*****************************************************************************************/
	void releaseRefs() {
		this.bounds = null;
		this.hitBounds = null;
		this.outerBounds = null;
		this.attachedSprite = null;
		if (this.frameData != null) {
			this.frameData.releaseRefs();
		}
		this.frameData = null;
	}

	/*****************************************************************************************/
	boolean atGridCenter() {
		// True only on the last frame, and only when that frame has no tick length or its final
		// tick has been reached.
		if (this.animFrame != this.animData.animFrameCount(this.state) - 1) {
			return false;
		}
		int entryId = this.animData.getAnimEntryId(this.state, this.animFrame);
		return entryId == 0 || this.actionFlag == entryId - 1;
	}

	/*****************************************************************************************/
	void advanceAnim() {
		// actionFlag counts ticks within the current frame, and the frame's entry id is its
		// length. An id of 0 holds the frame. Wrapping past the last frame resets idleTicks.
		if ((this.flags & 64) == 0 && this.animData != null && this.actionFlag >= 0) {
			int i = this.animData.getAnimEntryId(this.state, this.animFrame);
			if (i != 0) {
				this.actionFlag++;
				this.ageTicks++;
				if (i <= this.actionFlag) {
					this.actionFlag = 0;
					this.animFrame++;
					if (this.animFrame >= this.animData.animFrameCount(this.state)) {
						this.animFrame = 0;
						this.clearIdle();
					}
				}
			}
		}
	}

	/*****************************************************************************************/
	public int[] getBox() {
		// Types 37 and 5 never recompute, and type 10 recomputes only in mode 3 outside state 21.
		// Type 14 outside mode 3 returns its current bounds, which may be null.
		if (this.type != 37 && (this.type != 10 || (GameWorld.modes[GameWorld.current] == 3 && this.state != 21)) && this.type != 5) {
			if (this.type == 14 && GameWorld.modes[GameWorld.current] != 3) {
				return this.bounds;
			}
			else {
				this.boundsDirty = false;
				if (this.bounds == null) {
					// All three arrays are allocated together, so non-null bounds imply the other
					// two exist.
					this.bounds = new int[4];
					this.hitBounds = new int[4];
					this.outerBounds = new int[4];
				}
				if (this.animData != null) {
					if (this.actionFlag >= 0) {
						this.animData.computeAnimBounds(this.bounds, this.state, this.animFrame, 0, this.flags, 0, 0);
					}
					else if (this.state >= 0) {
						this.animData.getFrameRect(this.bounds, this.state, this.flags);
					}
					else if (this.animFrame >= 0) {
						this.animData.computeFrameBounds(this.bounds, this.animFrame, 0, this.flags, 0, 0);
					}
					if (this.actionFlag >= 0) {
						this.animData.computeAnimBounds(this.hitBounds, this.state, this.animFrame, 1, this.flags, 0, 0);
					}
					else {
						this.animData.computeFrameBounds(this.hitBounds, this.state, 1, this.flags, 0, 0);
					}
					if (this.type == 13) {
						// The box spans hitSize * 12 to each side and downward. The default
						// hitSize of 10 gives -120..120 by 0..120.
						this.outerBounds[0] =  - (this.hitSize * 12);
						this.outerBounds[1] = 0;
						this.outerBounds[2] = this.hitSize * 12;
						this.outerBounds[3] = this.hitSize * 12;
					}
					else if (this.actionFlag >= 0) {
						this.animData.computeAnimBounds(this.outerBounds, this.state, this.animFrame, -1, this.flags, 0, 0);
					}
					else {
						this.animData.computeFrameBounds(this.outerBounds, this.state, -1, this.flags, 0, 0);
					}
				}
				
				// The animation boxes are relative to the actor; adding the position turns them
				// into world coordinates.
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

	public boolean requestMove(int newMode)
	{
		// Mode 0 is always accepted, and other modes need their bit in allowedMask. mode is set
		// before the checks below, which may reset it to 0.
		if (newMode == 0 || (Actor.allowedMask & newMode) != 0) {
			Actor.mode = newMode;
			if (Actor.activePlayer != null && Actor.activePlayer.attachedSprite != null && Actor.activePlayer.attachedSprite.type == 16 && (Actor.activePlayer.attachedSprite.state == 2 || Actor.activePlayer.attachedSprite.state == 8)) 
				Actor.activePlayer.drop();

			if (newMode == 1 || newMode == 8) {
				if (Actor.modeTimer > 0 || newMode == 8) {
					if (this.state == 46 || this.state == 49) {
						this.setState(49);
					}
					else {
						this.setState(108);
					}
					GameWorld.resetSpin();
					Actor.gaugeMax = 90;
					// With gaugeMax 90 this is (90 - 30 + 10) / 20 = 3.
					this.animFrame = (Actor.gaugeMax - 30 + 10) / 20;
					this.getBox();
					this.handleJumpInput();
				}
				else {
					// The recursive call with 0 resets the mode without re-entering this branch.
					this.requestMove(0);
					if (Actor.activePlayer != null && Actor.activePlayer.attachedSprite != null && Actor.activePlayer.attachedSprite.type == 16 && Actor.activePlayer.attachedSprite.state == 2) {
						Actor.activePlayer.drop();
					}
					return false;
				}
			}    
			else if (newMode != 0 && (this.state == 46 || this.state == 49)) {
				Actor.mode = 0;
				if (Actor.activePlayer != null && Actor.activePlayer.attachedSprite != null && Actor.activePlayer.attachedSprite.type == 16 && Actor.activePlayer.attachedSprite.state == 2) {
					Actor.activePlayer.drop();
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
		if (GameWorld.player.state == 137 || GameWorld.player.state == 114 || GameWorld.player.state == 152) {
			if (GameWorld.isHeld(key)) {
				int counter = Actor.climbCounter;
				if (GameWorld.player.state == 152 && GameWorld.player.partner == null) {
				}
				// Each held tick adds 8 and each released tick subtracts 1, with a floor of 0.
				// From 0, five held ticks reach the threshold of 40.
				counter += 8;
				Actor.climbCounter = counter;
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
	public void applyImpulse(int impulse) {
		this.alignTo(51, 32);
		this.posY += 12;
		this.velY = impulse;
		this.offsetY = 1536;
	}

	/*****************************************************************************************/
	public void clearIdle() {
		this.idleTicks = 0;
	}

	/*****************************************************************************************/
	protected boolean isBlocked() {
		return GameWorld.tileAt(this.posX / 24, this.posY / 24) == 2;
	}

	/*****************************************************************************************/
	public void checkPickups() {
		if (this.queuedState != -1) {
		}
		else if (this.isOnPlatform(Actor.frameSetA)) {
		}
		else if ((Actor.allowedMask & 16) != 0 && this.isOnPlatform(Actor.frameSetB)) {
		}
		else if ((Actor.allowedMask & 32) != 0 && this.isOnPlatform(Actor.frameSetC)) {
		}
	}

	/*****************************************************************************************/
	public void checkFall() {
		int[] bounds;
		// These two type and state pairs push the player out by their hit box instead of their
		// main box.
		if ((this.type == 12 && this.state == 3) || (this.type == 22 && this.state == 20)) {
			bounds = this.hitBounds;
		}
		else {
			bounds = this.bounds;
		}
		if (Actor.overlaps(GameWorld.player.bounds, bounds) && GameWorld.player.state <= 51) {
			if (GameWorld.player.posX <= this.posX && (GameWorld.player.velX > 0 || (GameWorld.player.state == 11 && GameWorld.player.velX <= 0))) {
				// Places the player half its width plus half the box width left of centre. Widths
				// of 20 and 40 put it 30 pixels left of posX.
				GameWorld.player.posX = this.posX - (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
				GameWorld.player.offsetX = 0;
				GameWorld.player.velX = 0;
			}
			else if (GameWorld.player.posX > this.posX && (GameWorld.player.velX < 0 || (GameWorld.player.state == 11 && GameWorld.player.velX >= 0))) {
				int halfPlayer = this.posX + (GameWorld.player.bounds[2] - GameWorld.player.bounds[0]) / 2;
				GameWorld.player.posX = halfPlayer + (bounds[2] - bounds[0]) / 2;
				GameWorld.player.offsetX = 0;
				GameWorld.player.velX = 0;
			}
		}
	}

	/*****************************************************************************************/
	public boolean isStuckLeft() {
		// Probes the column 6 pixels past the leading edge, at the row of the box top. It needs a
		// tile of 19 or more there, an empty cell above it, and empty inner cells from one row
		// above to two rows below. The actor then snaps to that tile edge, one pixel above the
		// row.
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
		if (tile >= 19 && this.lastAction != 70 && GameWorld.tileAt(col, row - 1) <= 0 && GameWorld.tileAt(innerCol, row) <= 0 && GameWorld.tileAt(innerCol, row - 1) <= 0 && GameWorld.tileAt(innerCol, row + 1) <= 0 && GameWorld.tileAt(innerCol, row + 2) <= 0) {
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
	public boolean isStuckRight() {
		int row = (this.bounds[1] + 12) / 24;
		int col;
		int innerCol;
		if (this.facingLeft) {
			// Like isStuckLeft, but the probe is 30 pixels out, plus one more column when facing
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
				GameWorld.resetSpin();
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
		if (this.velX > 0 && Actor.behindLeft == 19 && Actor.cellNearFoot == 0) {
			this.facingLeft = true;
			// Integer division floors non-negative positions to the tile edge, so 53 becomes 48.
			this.posX = this.posX / 24 * 24;
		}
		else if (this.velX < 0 && Actor.behindRight == 19 && Actor.cellNearFoot == 0) {
			this.facingLeft = false;
			this.posX = this.posX / 24 * 24 + 24;
		}
		else {
			// The stationary case needs ground tile 19 under the feet and the flag held.
			// behindRight is checked last, so when both sides are empty the actor faces left.
			if (this.velX != 0 || Actor.cellNearFoot != 19 || !GameWorld.hasFlag(33024)) {
				return false;
			}
			if (Actor.behindLeft == 0) {
				this.facingLeft = false;
			}
			if (Actor.behindRight == 0) {
				this.facingLeft = true;
			}
			this.posX = this.posX / 24 * 24 + (this.facingLeft ? 24 : 0);
		}
		this.offsetY = 0;
		this.velY = 0;
		this.velX = 0;
		this.alignTo(72, 16385);
		return true;
	}

	/*****************************************************************************************/
	// Samples the tiles around the actor and returns how far the feet sink into the ground tile.
	public int probeTiles() {
		this.getBox();
		int y1 = this.bounds[1];
		int y2 = this.bounds[3] + 1;
		Actor.canAct = false;
		Actor.canInteract = this.velY != 0;
		int x = this.posX / 24;
		Actor.areaType = GameWorld.tileAt(x, y1 / 24);
		Actor.levelKindB = GameWorld.tileAt(x, y1 / 24 + 1);
		Actor.cellNearFoot = GameWorld.tileAt(x, y2 / 24);
		Actor.ammo2 = GameWorld.tileAt(x, y2 / 24 - 1);
		Actor.animDelay = GameWorld.tileAt(x, y2 / 24 + 1);
		Actor.behindLeft = GameWorld.tileAt(x - 1, y2 / 24);
		Actor.behindRight = GameWorld.tileAt(x + 1, y2 / 24);
		int newY = 0;
		if (Actor.cellNearFoot >= 10) {
			newY = y2 % 24;
			if (Actor.areaType >= 12 && Actor.levelKindB >= 12) {
				Actor.canInteract = false;
			}
			else if (Actor.ammo2 >= 10) {
				newY += 24;
				Actor.animDelay = Actor.cellNearFoot;
				Actor.cellNearFoot = Actor.ammo2;
				Actor.canDodge = false;
			}
			if (Actor.cellNearFoot != 18) {
				Actor.canAct = true;
			}
			if ((Actor.cellNearFoot >= 14 && Actor.cellNearFoot <= 17) || (Actor.cellNearFoot >= 24 && Actor.cellNearFoot <= 27)) {
				// slope is half the x offset inside the tile, 0..11; at posX % 24 = 10 it is 5.
				// Tiles 14/24 subtract 0..11, 15/25 subtract 12..23, 16/26 subtract 24 - slope
				// (13..24), and 17/27 subtract 12 - slope (1..12).
				int slope = this.posX % 24 >> 1;
				if (Actor.cellNearFoot == 14 || Actor.cellNearFoot == 24) {
					newY -= slope;
				}
				else if (Actor.cellNearFoot == 15 || Actor.cellNearFoot == 25) {
					slope += 12;
					newY -= slope;
					if (this.type == 11) {
						newY--;
					}
				}
				else if (Actor.cellNearFoot == 16 || Actor.cellNearFoot == 26) {
					slope = 12 - slope + 12;
					newY -= slope;
				}
				else if (Actor.cellNearFoot == 17 || Actor.cellNearFoot == 27) {
					slope = 12 - slope;
					newY -= slope;
				}
				if (Actor.cellNearFoot >= 24 && Actor.cellNearFoot <= 27 || (Actor.cellNearFoot >= 14 && Actor.cellNearFoot <= 17 && GameWorld.player.state == 33)) {
					newY -= 5;
				}
				Actor.canDodge = false;
				Actor.canInteract = true;
			}
			else if (Actor.cellNearFoot == 12) {
				// Tiles 12 and 13 rise one pixel per pixel across the full tile, in opposite
				// directions.
				int offset = this.posX % 24;
				newY -= offset;
				Actor.canDodge = false;
			}
			else if (Actor.cellNearFoot == 13) {
				int offset = this.posX % 24;
				offset = 24 - offset;
				newY -= offset;
				Actor.canDodge = false;
			}
		}
		return newY;
	}

	/*****************************************************************************************/
	public boolean canStep() {
		// Falls back to the facing direction when velX is 0.
		return this.velX < 0 ? Actor.blockedLeft : (this.velX > 0 ? Actor.blockedRight : (this.facingLeft ? Actor.blockedLeft : Actor.blockedRight));
	}

	/*****************************************************************************************/
	public boolean isClearAhead() {
		// Checks the column just past the leading edge. It is clear only if every row there holds
		// a tile of 19 or more.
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
		if (Actor.canAct) {
			return false;
		}
		int left = this.bounds[0] / 24;
		int right = this.bounds[2] / 24;
		for (int row = this.bounds[1] / 24; row <= this.bounds[3] / 24; row++) {
			// Every row needs tile 20 on both sides.
			if (GameWorld.tileAt(left - 1, row) != 20 || GameWorld.tileAt(right + 1, row) != 20) {
				return false;
			}
		}
		return true;
	}

}
