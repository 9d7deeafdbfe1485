package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor
{
	public static int bonusCountdown;
	public static boolean bonusLocked;
	public static Enemy activator;
	/**
	 * This flag is set by interaction state 6 and cleared by state 7.
	 */
	public static boolean chasing = false;
	public static int cameraState = 0;
	static final int[] ammoCosts;
	public static int countdown;
	public static boolean exited;
	static int leftBound;
	static int rightBound;
	static int actorSize;
	static int fleeY;
	static int stepOffset;
	static int attackRange;
	public boolean dead;
	
	private void updateScripted() {
		// Scripted actors mark their box for recomputation every tick.
		this.boundsDirty = true;
		switch (this.state) {
		case 2: {
			if (this.animFrame == 1 && this.actionFlag == 0) {
				World.playSound(18);
			}
			// Contact with the hit box hurts the player and skips the facing update. Otherwise the
			// player's attack box touching this actor starts state 3.
			if (Actor.overlaps(World.player.bounds, this.hitBounds)) {
				World.player.moveTo(4, 0, 0, this);
				break;
			}
			if (Actor.overlaps(World.player.hitBounds, this.bounds)) {
				this.setState(3);
			}
			this.facingLeft = (this.posX < World.player.posX);
			break;
		}
		case 3: {
			if (this.atGridCenter()) {
				this.setState(4);
				break;
			}
			break;
		}
		case 4: {
			if (this.atGridCenter()) {
				final Actor actor = this;
				// Bit 0x10 is cleared once state 4's animation finishes. Other states set it.
				actor.flags &= 0xFFFFFFEF;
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
			// Strict comparisons on both sides mean a distance of exactly HW_FIXED leaves either
			// state unchanged.
			if (Math.abs(World.player.posX - this.posX) > LayoutConstants.HW_FIXED) {
				this.velX = 0;
				this.setState(6);
				break;
			}
			break;
		}
		case 6: {
			if (Math.abs(World.player.posX - this.posX) < LayoutConstants.HW_FIXED) {
				this.facingLeft = (this.posX < World.player.posX);
				this.velX = (this.facingLeft ? -2048 : 2048);
				this.setState(5);
				break;
			}
			break;
		}
		case 7:
		case 10:
		case 12:
			if (this.atGridCenter()) {
				World.removeActor(this);
				return;
			}
			break;
		case 11:
			if (Actor.isPassableType(World.player.state) && Actor.overlaps(this.bounds, World.player.bounds)) {
				if (World.eventActor.state == 18) {
					World.eventActor.setState(19);
				}
				this.setState(12);
				World.playSound(8);
				if (World.showMessage(0, 0, 36, -1)) {
					World.setGameState(21);
				}
				World.player.setState(112);
				World.clearInput();
				// After state 112 the player is frozen by zeroing both velocity and offset.
				final Actor player1 = World.player;
				World.player.velX = 0;
				player1. velY = 0;
				final Actor player2 = World.player;
				World.player.offsetX = 0;
				player2. offsetY = 0;
				break;
			}
			break;
		case 13:
			if (Actor.isPassableType(World.player.state) && Actor.overlaps(this.bounds, World.player.bounds)) {
				this.setState(14);
				World.player.setState(112);
				World.playSound(8);
				World.clearInput();
				final Actor player3 = World.player;
				World.player.velX = 0;
				player3. velY = 0;
				final Actor player4 = World.player;
				World.player.offsetX = 0;
				player4. offsetY = 0;
				break;
			}
			break;
		case 14:
			World.clearInput();
			if (this.atGridCenter()) {
				World.setGameState(17);
				World.removeActor(this);
				World.stageActor.setState(21);
				return;
			}
			break;
		case 15:
			// The refill is taken only when at least one of the two values differs from its
			// per-difficulty target. Otherwise the player passes through with no state change.
			if (Actor.isPassableType(World.player.state) && (Actor.hitCount != Actor.comboSteps[World.difficulty] || Actor.modeTimer != Actor.healthSteps[World.difficulty]) && Actor.overlaps(World.player.bounds, this.bounds)) {
				Actor.hitCount = Actor.comboSteps[World.difficulty];
				Actor.modeTimer = Actor.healthSteps[World.difficulty];
				World.player.setState(112);
				final Actor player5 = World.player;
				World.player.velX = 0;
				player5. velY = 0;
				final Actor player6 = World.player;
				World.player.offsetX = 0;
				player6. offsetY = 0;
				World.playSound(8);
				this.setState(16);
				break;
			}
			break;
		case 16:
			if (this.atGridCenter()) {
				this.setState(15);
				if (World.showMessage(0, 0, 82, -1)) {
					World.setGameState(21);
				}
				return;
			}
			break;
		case 0:
		case 1: {
			if (Actor.isPassableType(World.player.state) && Actor.overlaps(World.player.bounds, this.bounds)) {
				if (World.isHintPending(2)) {
					World.consumeHint(2);
					if (World.showMessage(0, 0, 64, -1)) {
						World.setGameState(21);
					}
				}
				final int[] itemCounts = Actor.itemCounts;
				final int n = 1;
				// The refill amount is indexed by difficulty, so World.difficulty must be 0..2.
				// Example: difficulty 1 adds 30.
				itemCounts[n] += Enemy.ammoCosts[World.difficulty];
				// Player type 25 is capped at a fixed 90, every other type at World.maxAmmo.
				if (World.player.type == 25) {
					if (Actor.itemCounts[1] > 90) {
						Actor.itemCounts[1] = 90;
					}
				}
				else if (Actor.itemCounts[1] > World.maxAmmo) {
					Actor.itemCounts[1] = World.maxAmmo;
				}
				this.setState(10);
				World.playSound(8);
				break;
			}
			break;
		}
		}
	}
	
	private void updateChase2() {
		switch (this.state) {
		case 0:
			if (World.player.state != 6 && Actor.overlaps(this.bounds, World.player.bounds)) {
				World.player.velY = World.gravity + 768;
				World.player.moveTo(40, 0, 0, this);
				this.setState(1);
			}
			if (World.companion != null && Actor.overlaps(this.bounds, World.companion.bounds)) {
				World.companion.setState(4);
				this.setState(1);
				break;
			}
			break;
		case 2:
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				this.setState(this.state + 3);
				World.player.velY = World.altGravity + 768;
			}
			if (Actor.overlaps(this.bounds, World.player.hitBounds)) {
				this.setState(this.state + 3);
				break;
			}
			break;
		case 3:
			if (this.atGridCenter()) {
				if (this.state == 3) {
					this.spawnEffects();
				}
				this.setState(this.state + 3);
				break;
			}
			break;
		case 7:
		case 12:
			if (Enemy.bonusLocked && Actor.inRange(World.player.posX, World.player.posY, this.bounds)) {
				World.player.setState(6);
				World.player.childFrame.setState(1);
				Enemy.bonusCountdown = -1;
				Enemy.bonusLocked = false;
				World.removeActor(this);
				break;
			}
			if (World.player.posY < this.posY && World.player.state != 6) {
				Enemy.bonusCountdown = -1;
				Enemy.bonusLocked = false;
				// State 7 changes the game state instead of removing itself. State 12 is simply
				// removed.
				if (this.state == 7) {
					World.setGameState(12);
					break;
				}
				World.removeActor(this);
				break;
			}
			break;
		case 8:
			if (Actor.overlaps(this.hitBounds, World.player.bounds)) {
				this.setState(9);
				World.selectWeapon(4);
				if (World.weaponSlots[4] == 25) {
					Actor.itemCounts[1] = 90;
				}
			}
			break;
		case 9:
			// State 9 homes in on the player, horizontally at a fixed 2560 and vertically by
			// nudging velY toward the player's box.
			this.velX = ((this.posX < World.player.posX) ? 2560 : -2560);
			if (this.velY > World.player.velY) {
				this.velY -= 1536;
			}
			if (this.bounds[1] < World.player.bounds[1]) {
				this.velY = 512;
			}
			else if (this.bounds[3] > World.player.bounds[3]) {
				this.velY -= 512;
			}
			if (Actor.overlaps(World.player.bounds, this.bounds)) {
				this.offsetX = 0;
				this.velY = 0;
				this.velX = 0;
				this.setState(16);
				break;
			}
			break;
		case 13:
			this.velX = ((this.posX < World.player.posX) ? 1280 : -1280);
			this.velY = World.gravity;
			if (this.posY < World.player.bounds[1]) {
				this.velY += 1280;
			}
			else if (this.posY > World.player.bounds[3]) {
				this.velY -= 1280;
			}
			this.getBox();
			if (Actor.overlaps(World.player.bounds, this.bounds)) {
				this.setState(14);
				break;
			}
			break;
		case 14:
			this.velY = World.gravity;
			this.velX = 0;
			if (this.atGridCenter()) {
				World.removeActor(this);
				if (World.showMessage(5, 0, 53, -1)) {
					World.setGameState(21);
					break;
				}
			}
			break;
		case 15:
			if (this.atGridCenter()) {
				this.setState(13);
				break;
			}
			break;
		case 16:
			if (this.atGridCenter()) {
				World.removeActor(this);
				break;
			}
			break;
		default:
			break;
		}
		// This is the same off-screen test as despawnIfBehind. Sprite-less actors are removed once
		// more than 1.5 content heights below the camera top, e.g. H = 320 gives cameraY + 480.
		if (this.spriteIndex == -1 && this.posY > World.cameraY + LayoutConstants.CONTENT_HEIGHT_FIXED + (LayoutConstants.CONTENT_HEIGHT_FIXED >> 1)) {
			World.removeActor(this);
		}
	}
	
	private void despawnIfBehind() {
		if (this.spriteIndex == -1 && this.posY > World.cameraY + LayoutConstants.CONTENT_HEIGHT_FIXED + (LayoutConstants.CONTENT_HEIGHT_FIXED >> 1)) {
			World.removeActor(this);
		}
	}
	
	/**
	 * The caller must ensure partner is non-null.
	 */
	private void copyStateToLinked() {
		this.partner.offsetX = this.offsetX;
		this.partner.offsetY = this.offsetY;
		this.partner.velX = this.velX;
		this.partner.velY = this.velY;
		this.partner.posX = this.posX;
		this.partner.posY = this.posY;
		this.partner.facingLeft = this.facingLeft;
	}
	
	private void updateMovement2() {
		// nothing to do while the player in state 58 is attached to this actor
		if (World.player.partner == this && World.player.state == 58) {
			return;
		}
		this.boundsDirty = false;
		this.getBox();
		// Bit 0x10 of the player's frameCountA marks riding. It is set on mount further down and
		// cleared on dismount in handleInteraction.
		boolean playerRiding = (World.player.frameCountA & 0x10) != 0x0;
		if (this.partner == null && this.partnerId != -1) {
			this.attachTo(World.findActor(this.partnerId));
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
				World.player.setState(28);
				break;
			}
			if (World.player.state != 58 && Actor.overlaps(this.bounds, World.player.bounds) && this.partner == null) {
				World.player.aiMode = 101;
				World.player.attachTo(this);
				World.player.setState(28);
				final Actor rider = World.player;
				rider.frameCountA |= 0x10;
				playerRiding = true;
			}
			break;
		}
		case 1: {
			this.moveStep(true);
			if (this.canStep()) {
				if (playerRiding) {
					World.player.setState(28);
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
					final Actor actor = this;
					actor.flags |= 0x10;
					if (this.partner.type == 7) {
						this.velX = (this.facingLeft ? -3584 : 3584);
						// Once the player is more than 280 units from a type 7 carrier, the game
						// state changes and transitionFlag is raised.
						if (Math.abs(World.player.posX - this.posX) > 280) {
							World.setGameState(13);
							World.transitionFlag = 1;
						}
					}
					else {
						this.velX = (this.facingLeft ? -3584 : 3584);
						if (World.player.posX - this.posX < -100 && playerRiding) {
							// With the player over 100 units behind and riding, the carrier adopts
							// the player's speed if it exceeds 2560 in magnitude, otherwise it
							// uses 2560 in its facing direction.
							this.velX = ((Math.abs(World.player.velX) > 2560) ? World.player.velX : (this.facingLeft ? -2560 : 2560));
						}
					}
				}
				if (playerRiding && World.player.partner == this) {
					// keepMoving is always true here. offsetX is therefore 0 above 3584 speed and
					// ±256 otherwise, and the default branch always sets player state 29.
					final boolean keepMoving = true;
					if (World.player.state == 29 && (World.isKeyPressed(16388) || (this.facingLeft ? World.isKeyPressed(2) : World.isKeyPressed(8)))) {
						this.setState(4);
						break;
					}
					if (World.player.state == 29 && (World.isKeyPressed(33024) || (this.facingLeft ? World.isKeyPressed(128) : World.isKeyPressed(512)))) {
						World.player.setState(125);
						break;
					}
					// Below 2560 speed the ride ends and the carrier returns to rest.
					if (Math.abs(this.velX) < 2560) {
						this.velX = 0;
						this.setState(0);
						World.player.setState(28);
						break;
					}
					if (this.facingLeft) {
						if (keepMoving && this.velX < -3584) {
							this.offsetX = 0;
						}
						else {
							this.offsetX = (keepMoving ? -256 : 512);
						}
					}
					else if (keepMoving && this.velX > 3584) {
						this.offsetX = 0;
					}
					else {
						this.offsetX = (keepMoving ? 256 : -512);
					}
					// This is the player's sub-sequence while riding: 125 and 128 lead to 126, 126
					// leads to 127 on key, and 127 returns to 29 when its animation ends.
					switch (World.player.state) {
					default: {
						if (!keepMoving) {
							World.player.setState(32);
							break;
						}
						World.player.setState(29);
						break;
					}
					case 126: {
						// The attached sprite is created on first use. Bit 0x80 is cleared while
						// in 126 and set again in 127 or on dismount.
						if (this.attachedSprite == null) {
							this.addSprite(14, 13, 7, 302);
						}
						(this.attachedSprite).posY = this.bounds[1] - 20;
						(this.attachedSprite).posX = this.posX;
						(this.attachedSprite).facingLeft = false;
						final Actor attachedSprite = this.attachedSprite;
						attachedSprite.flags &= 0xFFFFFF7F;
						if (World.isKeyPressed(16388)) {
							World.player.setState(127);
							break;
						}
						break;
					}
					case 127: {
						if (this.attachedSprite != null) {
							final Actor attachedSprite2 = this.attachedSprite;
							attachedSprite2.flags |= 0x80;
						}
						if (World.player.atGridCenter()) {
							World.player.setState(29);
							break;
						}
						break;
					}
					case 128: {
						if (World.player.atGridCenter()) {
							World.player.setState(126);
							break;
						}
						break;
					}
					case 125: {
						if (World.player.atGridCenter()) {
							World.player.setState(126);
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
				World.player.setState(129);
			}
			if (this.atGridCenter()) {
				this.setState(1);
				break;
			}
			break;
		}
		case 3: {
			// Speed halves each tick, e.g. 2560, 1280, 640, until the animation returns the actor
			// to state 0.
			this.velX /= 2;
			if (this.atGridCenter()) {
				this.setState(0);
				break;
			}
			break;
		}
		}
		// Copying runs after the switch so the rider and the partner receive this tick's final
		// velocity and position.
		if (playerRiding && World.player.partner == this) {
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
			if ((World.player.frameCountA & 0x10) != 0x0 && Actor.overlaps(this.bounds, World.player.partner.bounds)) {
				Actor.baseY2 = World.player.posY;
				World.player.velX = (World.player.facingLeft ? -3584 : 3584);
				World.player.velY = -5120;
				World.player.frameCountA &= 0xFFFFFFEF;

				World.player.setState(25);
				World.player.partner.setState(3);
				if (World.player.partner.attachedSprite != null) {
					final Actor attachedSprite = World.player.partner.attachedSprite;
					attachedSprite.flags |= 0x80;
				}
				World.player.attachTo(null);
				return;
			}
			break;
		}
		case 1: {
			if ((World.player.frameCountA & 0x80) != 0x0 && Actor.overlaps(this.bounds, World.player.partner.bounds) && (World.isKeyPressed(16388) || World.isKeyDown(16388) || (World.player.facingLeft ? World.isKeyPressed(2) : World.isKeyPressed(8)))) {
				World.player.ammo = 1;
				Actor.baseY2 = World.player.posY;
				return;
			}
			break;
		}
		case 4: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				// A hintTimer of -1 keeps the hint up while the player overlaps. The text is
				// cleared once the timer runs out after the player leaves.
				World.hintText = World.getText(World.levelIndex + 2, this.ammo);
				World.hintTimer = -1;
				return;
			}
			if (World.hintTimer <= 0) {
				World.hintText = null;
			}
			break;
		}
		case 5: {
			if (Actor.overlaps(this.bounds, World.player.bounds) && (World.isKeyPressed(16388) || World.isKeyDown(16388) || (World.player.facingLeft ? World.isKeyPressed(2) : World.isKeyPressed(8)))) {
				World.player.setState(25);
				return;
			}
			break;
		}
		case 6: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				Enemy.chasing = true;
			}
			break;
		}
		case 7: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				Enemy.chasing = false;
			}
			break;
		}
		case 9: {
			if (World.player.state != 125 && World.player.state != 58 && Actor.overlaps(this.bounds, World.player.bounds)) {
				World.player.setState(125);
				Actor.consumeItem();
				return;
			}
			break;
		}
		case 10: {
			if (this.partner == null && this.partnerId != -1) {
				this.partner = World.findActor(this.partnerId);
			}
			if (Actor.overlaps(this.bounds, World.player.bounds) && this.partner != null) {
				if (this.partner.state != 0) {
					this.partner.setState(28);
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 11: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				if (this.partnerId != -1) {
					final Actor linked = World.findActor(this.partnerId);
					if (linked != null && linked.type == 27 && linked.state == 0) {
						final Actor actor = linked;
						actor.flags &= 0xFFFFFFDF;
					}
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 12: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				World.triggerEvent(this.ammo);
				World.removeActor(this);
				return;
			}
			break;
		}
		case 13:
		case 14: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				if (this.partnerId != -1) {
					final Actor linked = World.findActor(this.partnerId);
					if (linked != null && linked.type == 22) {
						final Actor actor2 = linked;
						actor2.flags |= 0x10;
						// State 14 sends the linked type 22 actor to 10, state 13 sends it to 9.
						if (this.state == 14) {
							linked.setState(10);
						}
						else {
							linked.setState(9);
						}
					}
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 15: {
			if (this.partnerId != -1) {
				final Enemy linked = World.findActor(this.partnerId);
				if (linked != null && linked.state == 0) {
					this.attachTo(linked);
					this.partnerId = -1;
				}
			}
			if (this.partner != null) {
				// When the partner leaves state 0, the link is dropped and the player is detached.
				if (this.partner.state != 0) {
					this.partner = null;
					World.player.attachTo(null);
					return;
				}
				if (World.player.partner == null) {
					if (Actor.overlaps(this.bounds, World.player.bounds)) {
						World.player.attachTo(this);
					}
					return;
				}
				if (World.player.partner == this && !Actor.overlaps(this.bounds, World.player.bounds)) {
					World.player.attachTo(null);
					return;
				}
				break;
			}
			break;
		}
		case 16: {
			if (Enemy.exited || Actor.isWaiting) {
				World.removeActor(this);
				return;
			}
			if (World.companion != null) {
				// The countdown is 230 ticks in camera state 2 and 110 otherwise. The
				// post-decrement adds the extra 2048 fall speed for exactly that many ticks.
				if (World.levelTypes[World.levelIndex] == 3) {
					if (!this.dead) {
						if (Enemy.cameraState == 2) {
							Enemy.countdown = 230;
						}
						else {
							Enemy.countdown = 110;
						}
						this.dead = true;
						final Actor actor3 = this;
						actor3.flags |= 0x10;
					}
					else {
						this.velY = World.gravity;
						if (Enemy.countdown-- > 0) {
							this.velY += 2048;
						}
					}
				}
				if (this.partnerId != -1 && this.partner == null) {
					this.partner = World.findActor(this.partnerId);
				}
				if (this.mode2 == 1 && Enemy.cameraState == 2 && Actor.overlaps(World.companion.bounds, this.bounds) && World.companion.partner == this) {
					World.companion.setState(12);
					// The companion's link moves on to this actor's own partner.
					World.companion.partner = World.companion.partner.partner;
					return;
				}
			}
			break;
		}
		case 17: {
			if (Actor.overlaps(World.companion.bounds, this.bounds)) {
				Enemy.exited = true;
				World.removeActor(this);
				return;
			}
			break;
		}
		case 20: {
			if (Actor.overlaps(World.player.bounds, this.bounds)) {
				if (World.showMessage(0, World.levelIndex + 2, this.ammo, -1)) {
					World.setGameState(21);
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 21: {
			if (Actor.overlaps(World.player.bounds, this.bounds)) {
				if (World.showMessage(2, World.levelIndex + 2, this.ammo, this.mode2)) {
					World.setGameState(21);
				}
				World.linkedActorId = this.partnerId;
				World.removeActor(this);
				return;
			}
			break;
		}
		case 22: {
			if (Actor.overlaps(this.bounds, World.player.bounds)) {
				// A negative value stops sound, 5 starts music, and any other value plays a single
				// sound.
				if (this.ammo < 0) {
					World.stopSound();
				}
				else if (this.ammo == 5) {
					World.playMusic(this.ammo, -1);
				}
				else {
					World.playSound(this.ammo);
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 23: {
			for (int i = 0; i < World.actorCount; ++i) {
				if (World.actors[i].type == 11 && Actor.overlaps(World.actors[i].bounds, this.bounds)) {
					World.actors[i].dead = true;
				}
			}
			break;
		}
		case 24: {
			this.applyBounds(this.bounds,  false);
			for (int j = 0; j < World.actorCount; ++j) {
				if (World.actors[j].type == 9 && Actor.overlaps(this.bounds, World.actors[j].bounds)) {
					World.actors[j].velX = 0;
					World.actors[j].alignTo(0, 8);
					this.applyBounds(this.bounds,  true);
					World.removeActor(this);
				}
			}
			break;
		}
		case 25: {
			if (Actor.overlaps(World.player.bounds, this.bounds)) {
				if (this.partnerId != -1) {
					final Enemy linked = World.findActor(this.partnerId);
					if (linked != null && linked.type == 37 && linked.ammo != 1) {
						// Each limit (ammo 10 to 13 maps to left, right, top, bottom) is cleared
						// only if it still equals the linked actor's edge, so a limit set by
						// another actor survives.
						if (linked.ammo == 10 && linked.bounds[0] == World.scrollLeft) {
							World.scrollLeft = 0;
						}
						if (linked.ammo == 11 && linked.bounds[2] == World.scrollRight) {
							World.scrollRight = 0;
						}
						if (linked.ammo == 12 && linked.bounds[1] == World.scrollTop) {
							World.scrollTop = 0;
						}
						if (linked.ammo == 13 && linked.bounds[3] == World.scrollBottom) {
							World.scrollBottom = 0;
						}
						if (World.scrollLock != null) {
							World.scrollLock = null;
						}
						World.removeActor(linked);
					}
				}
				World.removeActor(this);
				return;
			}
			break;
		}
		case 26: {
			// This reward is offered only below difficulty 2.
			if ((World.player.state == 15 || World.player.state == 16) && Actor.overlaps(this.bounds, World.player.bounds) && World.difficulty < 2) {
				World.pendingReward = this.ammo;
				World.setGameState(28);
				World.removeActor(this);
				return;
			}
			break;
		}
		}
	}
	
	private void collectCoins() {
		if (Actor.overlaps(this.bounds, World.player.bounds)) {
			// The bonus adds 6 for every tick of overlap, e.g. three ticks give 18, capped at
			// World.maxJumpCount.
			Actor.jumpCount += 6;
			if (Actor.jumpCount > World.maxJumpCount) {
				Actor.jumpCount = World.maxJumpCount;
			}
		}
	}
	
	private void updateEncounter() {
        this.getBox();
        switch (this.state) {
            case 16: {
                if (Actor.overlaps(World.player.bounds, this.bounds)) {
                    World.player.moveTo(38, 0, 0, this);
                }
                if (!this.isNearPlayer()) {
                    World.removeActor(this);
                    return;
                }
                break;
            }
            case 15: {
                this.aiMode = 301;
                if (Enemy.cameraState == 1) {
                    if (!this.dead) {
                        // In camera state 1 the player's centre is stored once, (a + b) >> 1 by
                        // precedence, e.g. bounds 100..140 give 120. attackStep and cooldownB then
                        // serve as the target for state 14.
                        this.posX = this.attackStep = (World.player.bounds[0] + World.player.bounds[2] >> 1);
                        this.posY = this.cooldownB = (World.player.bounds[1] + World.player.bounds[3] >> 1);
                        this.dead = true;
                    }
                    else {
                        // cooldownB drifts by gravity each tick so the stored target follows the
                        // falling frame.
                        this.cooldownB -= World.gravity;
                        this.velY = World.gravity;
                    }
                }
                else if (this.isNearPlayer() || Enemy.cameraState == 0) {
                    this.posY = World.cameraY + this.groundY;
                }
                if (this.atGridCenter()) {
                    // The check keeps the divisor nonzero. Horizontal speed scales with dx/dy,
                    // e.g. dx 30 and dy -60 give 30 * 2560 / -60 = -1280.
                    if (World.companion != null && World.companion.bounds[1] - this.posY != 0) {
                        if (Enemy.cameraState == 0) {
                            this.velX = (World.companion.bounds[2] - this.posX) * 2560 / (World.companion.bounds[1] - this.posY);
                        }
                        else {
                            this.velX = (World.companion.bounds[2] - this.attackStep) * 2560 / (World.companion.bounds[1] - this.posY);
                        }
                    }
                    if (Enemy.cameraState == 1) {
                        // In camera state 1 only the direction is recomputed, pointing away from
                        // the player's side of the companion while keeping the magnitude.
                        this.velX = ((World.companion.bounds[2] < World.player.posX) ? Math.abs(this.velX) : (-Math.abs(this.velX)));
                    }
                    this.posX = World.companion.bounds[2];
                    this.posY = World.companion.bounds[1];
                    if (Enemy.cameraState == 1) {
                        World.companion.setState(5);
                    }
                    else {
                        World.companion.setState(2);
                    }
                    this.setState(14);
                    return;
                }
                break;
            }
            case 14: {
                if (World.companion != null) {
                    if (World.companion.bounds[1] > World.player.posY && Enemy.cameraState == 1) {
                        this.velY = World.gravity - 2560;
                    }
                    else {
                        this.velY = World.gravity + 2560;
                    }
                    // The 7-unit windows are exclusive, so a target exactly 7 away does not count
                    // as reached.
                    if ((this.posY >= World.cameraY + this.groundY && Enemy.cameraState == 0) || ((this.posY > this.cooldownB - 7 && this.posY < this.cooldownB + 7) || (this.posX > this.attackStep - 7 && this.posX < this.attackStep + 7)) && Enemy.cameraState == 1) {
                        this.velX = 0;
                        this.velY = World.gravity;
                        this.setState(11);
                        return;
                    }
                }
                break;
            }
            case 13: {
                if (this.isNearPlayer()) {
                    this.posY = World.cameraY + this.groundY;
                }
                if (this.atGridCenter()) {
                    this.posY = World.cameraY;
                    this.setState(10);
                    return;
                }
                break;
            }
            case 12: {
                if (this.hitBounds[0] != this.hitBounds[2] && Actor.overlaps(World.player.bounds, this.hitBounds)) {
                    World.player.moveTo(38, 0, 0, this);
                }
                this.velY = 0;
                this.velX = 0;
                if (!this.isNearPlayer()) {
                    World.removeActor(this);
                    return;
                }
                break;
            }
            case 11: {
                if (this.hitBounds[0] != this.hitBounds[2] && Actor.overlaps(World.player.bounds, this.hitBounds)) {
                    World.player.moveTo(38, 0, 0, this);
                }
                this.velY = World.gravity;
                if (this.atGridCenter()) {
                    this.setState(12);
                    return;
                }
                break;
            }
            case 10: {
                this.velY = World.gravity + 12288;
                if (this.posY >= World.cameraY + this.groundY) {
                    this.velY = World.gravity;
                    this.setState(11);
                    return;
                }
                break;
            }
            case 8: {
                if (this.atGridCenter()) {
                    this.setState(9);
                    return;
                }
                break;
            }
            case 5: {
                if (this.reactToNeighbours()) {
                    World.removeActor(this);
                    return;
                }
                // Tile coordinates are world units divided by 24. Landing on a tile of 20 or more
                // snaps posY down to its row, e.g. posY 77 becomes 72.
                if (World.tileAt(this.posX / 24, this.posY / 24) >= 20) {
                    this.velY = 0;
                    this.posY = this.posY / 24 * 24;
                    World.removeActor(this);
                    return;
                }
                break;
            }
            case 4: {
                if (Actor.canLink() && Actor.overlaps(World.player.hitBounds, this.bounds)) {
                    this.velY = 2560;
                    this.offsetY = 512;
                    final Actor actor = this;
                    actor.flags |= 0x10;
                    this.setState(5);
                    if (this.ammo > 0) {
                        World.giveReward(World.rewardFor(this.ammo));
                        World.player.setState(0);
                        return;
                    }
                }
                break;
            }
            case 0: {
                // The first point is the projectile's next position, (fixed + vel) >> 8, because +
                // binds tighter than >>. The segment from there to its current position is clipped
                // against hitBounds, so a fast shot cannot skip over the box between ticks.
                if (World.projectile != null && (World.projectile.flags & 0x80) == 0x0 && clipLine(World.projectile.fixedX + World.projectile.velX >> 8, World.projectile.fixedY + World.projectile.velY >> 8, World.projectile.posX, World.projectile.posY, this.hitBounds[0], this.hitBounds[1], this.hitBounds[2], this.hitBounds[3])) {
                    World.projectile.setState(12);
                    // Example: gaugeMax 70 gives (70 - 30 + 10) / 20 = 2.
                    World.projectile.animFrame = (Actor.gaugeMax - 30 + 10) / 20;
                }
                this.reactToNeighbours();
                // falls through to the shared handling of states 2 and 3
            }
            case 2:
            // States 0, 2 and 3 share coin collection. Only state 3 also hurts on contact.
            case 3: {
                this.collectCoins();
                if (this.state == 3 && World.player.state != 58 && Actor.overlaps(this.hitBounds, World.player.bounds)) {
                    this.checkFall();
                    World.player.moveTo(4, 0, 0, this);
                }
                if (this.state == 3 && World.player.partner != null && World.player.partner.type == 22 && World.player.partner.state == 7 && Actor.overlaps(this.hitBounds, World.player.partner.bounds)) {
                    this.setState(8);
                    return;
                }
                break;
            }
        }
    }
	
	static {
		// These are per-difficulty ammo refills, read at index World.difficulty.
		ammoCosts = new int[] { 40, 30, 20 };
		Enemy.countdown = 0;
		Enemy.exited = false;
		// Both bounds come from screen height, e.g. 320 gives 130 and 205.
		Enemy.leftBound = LayoutConstants.screenHeight / 2 - 30;
		Enemy.rightBound = LayoutConstants.screenHeight / 2 + 45;
		Enemy.actorSize = 96;
		Enemy.fleeY = 55;
		Enemy.stepOffset = 12;
		Enemy.attackRange = 72;
	}
}
