package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor {

    private boolean chasing2 = false;

    static int playerMinY = LayoutConstants.screenHeight / 2 - 30;
    static int playerMaxY = LayoutConstants.screenHeight / 2 + 45;
    static int playerSize = 96;

    static int bodyHeight2 = 28;
    static int blinkCounter = 1;

    static int sideOffset = 12;
    static int idleFrames = 0;
    public static int countdown = 0;
    public static int cameraState = 0;
    public static boolean exited = false;

    private void updateState3() {
        // Clearing activeEnemy lets another enemy claim the camera in state 3 or 6.
        if (exited && !isNearPlayer()) {
            exited = false;
            GameWorld.removeActor(this);
            GameWorld.activeEnemy = null;
            return;
        }

        // While stunned, no state logic or contact check runs this tick.
        if (this.updateStun()) return;

        switch (this.state) {
            case 0:
                if (exited) {
                    this.velY -= 2048;
                    break;
                }
                if (this.posY < GameWorld.cameraY + 80) {
                    this.velY += 2048;
                }
                if (this.checkGround()) {
                    this.velX = 0;
                } else if (this.cooldown-- > 0) {
                    if (this.velX == 0) {
                        this.velX = 256;
                    }
                } else {
                    // Timer ran out: reverse direction and restart it
                    this.velX = -this.velX;
                    this.cooldown = 30;
                }
                break;

            case 1:
                if (atGridCenter()) setState(0);
                break;

            case 2:
                if (atGridCenter()) setState(0);
                break;

            case 3:
                if (exited) {
                    this.velX = 0;
                    this.velY = 0;
                    break;
                }
                if (GameWorld.activeEnemy != this) {
                    cameraState = 1;
                    GameWorld.activeEnemy = this;
                }
                // partnerId -1 means no partner. Otherwise the lookup repeats each tick until it
                // finds an actor.
                if (this.partnerId != -1 && this.partner == null) {
                    this.partner = GameWorld.findActor(this.partnerId);
                }
                if (this.partner != null) {
                    Enemy target = this.partner;
                    // While the shared countdown runs, the enemy is pinned to the partner's bounds
                    // corner instead of steering toward it.
                    if (countdown > 0) {
                        this.posX = this.partner.bounds[0];
                        this.posY = this.partner.bounds[1];
                    } else {
                        this.velX = this.partner.posX - this.posX > 0 ? this.partner.linkParam : -this.partner.linkParam;
                        if (this.partner.posX - this.posX != 0) {
                            // Adds vertical speed so the path leans toward the partner along the
                            // straight line: |velX| * dy / |dx|, e.g. velX 512, dy 30, dx 60 adds
                            // 256. The dx != 0 guard above avoids dividing by zero. velY
                            // accumulates with += rather than being replaced.
                            this.velY += Math.abs(this.velX) * (this.partner.posY - this.posY) / Math.abs(this.partner.posX - this.posX);
                        }
                    }
                }
                if (this.partner != null
                        && this.bounds != null && this.partner.bounds != null
                        && Actor.overlaps(this.partner.bounds, this.bounds)) {
                    // Touching the current partner moves on to that partner's own partner. If that
                    // is null, steering stops until this state looks the partner up by id again.
                    this.partner = this.partner.partner;
                }
                break;

            case 4:
                if (atGridCenter()) setState(3);
                break;

            case 5:
                if (atGridCenter()) setState(3);
                break;

            case 6: // Rising from below screen
                // Only the first tick moves the enemy to the bottom edge. After that cameraState
                // stays 2 and the rise continues from there.
                if (GameWorld.activeEnemy == null || cameraState != 2) {
                    this.posY = GameWorld.cameraY + LayoutConstants.screenHeight;
                    cameraState = 2;
                    GameWorld.activeEnemy = this;
                }
                this.velY -= 2048;
                if (this.posY <= GameWorld.cameraY + (LayoutConstants.screenHeight >> 1)) {
                    setState(7);
                }
                break;

            case 7:
                if (atGridCenter()) {
                    this.lockTicks = 400;
                    setState(8);
                }
                break;

            case 8:
                if (this.partnerId != -1 && this.partner == null) {
                    this.partner = GameWorld.findActor(this.partnerId);
                }
                if (this.partner != null) {
                    this.velX = this.partner.posX - this.posX > 0 ? this.partner.linkParam : -this.partner.linkParam;
                    if (this.partner.posX - this.posX != 0) {
                        // Same slope steering as state 3: velY grows by |velX| * dy / |dx|, and
                        // only when dx is not zero.
                        this.velY += Math.abs(this.velX) * (this.partner.posY - this.posY) / Math.abs(this.partner.posX - this.posX);
                    }
                }
                // Unlike state 3, advancing also needs partner.mode2 != 1, and both bounds are
                // used without a null check.
                if (this.partner != null
                        && Actor.overlaps(this.partner.bounds, this.bounds)
                        && this.partner.mode2 != 1) {
                    this.partner = this.partner.partner;
                }
                // Melee hit player if in range
                if (this.hitBounds[0] != this.hitBounds[2]
                        && Actor.overlaps(GameWorld.player.bounds, this.hitBounds)) {
                    GameWorld.player.receiveHit(38, 0, 0, this);
                }
                break;

            case 9:
                this.velY = 0;
                this.velX = 0;
                if (atGridCenter()) setState(8);
                break;

            case 10: // Retreat off bottom of screen
                Actor.isWaiting = true;
                // Each tick keeps 3/4 of vertical speed and halves horizontal speed. The shift
                // rounds negative values down, e.g. -3 becomes -2.
                this.velY = this.velY * 3 / 4;
                this.velX >>= 1;
                this.chasing2 = true;
                if (atGridCenter()) {
                    this.movementX = 0;
                    this.movementY = 0;
                    this.velX = 0;
                    this.velY = 0;
                    this.flags |= 64;
                }
                // The enemy is removed only once it is 67 pixels past the content height below the
                // camera top.
                if (this.posY > GameWorld.cameraY + LayoutConstants.contentHeight + 67) {
                    GameWorld.activeEnemy = null;
                    GameWorld.removeActor(this);
                    return;
                }
                // State 10 returns here so the lockTicks check cannot fire again each tick. It
                // also skips the grab, knockback and push checks while retreating.
                return; // early return — skip the checks below

            case 11:
                this.velX = 0;
                this.facingLeft = this.posX - GameWorld.player.posX < 0;
                if (this.hitBounds[0] != this.hitBounds[2]) {
                    createSprite(12, 11, 16, 200);
                    Actor.bullet.spriteIndex = -1;
                    Actor.bullet.facingLeft = this.facingLeft;
                    // The + binds tighter than >>, so this is the midpoint of the hit box, e.g.
                    // edges 100 and 140 give 120.
                    Actor.bullet.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
                    Actor.bullet.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
                    Actor.bullet.velX = this.facingLeft ? 1280 : -1280;
                    Actor.bullet.velY = this.velY;
                    Actor.bullet.getBox();
                    Actor.bullet.flags |= 16;
                    GameWorld.addActor(Actor.bullet);
                }
                if (atGridCenter()) {
                    this.facingLeft = false;
                    setState(8);
                }
                break;

            case 12:
                this.velX = 0;
                this.facingLeft = this.posX - GameWorld.player.posX < 0;
                if (this.attachedSprite == null) {
                    addSprite(14, 13, 8, 302);
                }
                if (this.attachedSprite != null) {
                    this.attachedSprite.facingLeft = false;
                    this.attachedSprite.posX = this.posX;
                    this.attachedSprite.posY = this.posY - 100;
                }
                if (atGridCenter()) {
                    this.attachedSprite = null;
                    setState(11);
                }
                break;

            case 13:
                if (updateCombo(65536 | 32)) {
                    GameWorld.player.setState(12);
                    this.lockTicks -= 100;
                    setState(9);
                    drop();
                } else if (Actor.climbCounter <= 0) {
                    GameWorld.player.setState(0);
                    setState(11);
                }
                break;
        }

        // lockTicks used up: spawn an effect and switch to state 10
        if (this.lockTicks <= 0) {
            createSprite(28, 28, 15, 201);
            Actor.bullet.spriteIndex = -1;
            Actor.bullet.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
            Actor.bullet.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
            Actor.bullet.velX = 0;
            Actor.bullet.velY = this.velY;
            Actor.bullet.getBox();
            Actor.bullet.flags |= 16;
            GameWorld.addActor(Actor.bullet);
            setState(10);
            return;
        }

        // Grab player in combat mode
        if (cameraState == 2
                && Actor.overlaps(GameWorld.player.hitBounds, this.bounds)
                && this.state == 12) {
            setState(13);
            GameWorld.player.receiveHit(41, 0, 0, this);
        } else if (cameraState == 0
                && Actor.overlaps(GameWorld.player.hitBounds, this.bounds)
                && this.state != 1) {
            // Knock the player back on contact
            GameWorld.player.velX = GameWorld.player.posX < this.posX ? -3840 : 3840;
            GameWorld.player.setState(13);
            setState(1);
        }

        this.pushPlayer();
        this.syncCompanion(true);
    }

    // Region code of (x, y) relative to the rectangle (xmin, ymin)-(xmax, ymax)
    public static int computeOutcode(int x, int y, int xmin, int ymin, int xmax, int ymax) {
        // Bounds are inclusive, so a point on an edge gets no bit. Opposite bits never both set
        // when min <= max, e.g. x > xmax and y < ymin gives 6.
        int outcode = 0;
        if (y > ymax) outcode |= 1;
        if (y < ymin) outcode |= 2;
        if (x > xmax) outcode |= 4;
        if (x < xmin) outcode |= 8;
        return outcode;
    }

    private void updateAi() {
        // Frame 1 is the default each tick. Individual states override it with 0.
        this.animFrame = 1;
        switch (this.state) {
            // State 58 clears the attached sprite, then shares state 69's logic. The state number
            // decides which effect plays and which state follows.
            case 58:
                this.attachedSprite = null;
                // fall through
            case 69:
                this.animFrame = 0;
                this.cooldown = 15;
                this.velX = 0;
                if (this.canReach()) {
                    if (this.state == 69) {
                        this.spawnEffect(10, this.facingLeft, this.posX, this.posY);
                        this.setState(68);
                    } else {
                        this.spawnEffect(9, this.facingLeft, this.posX, this.posY);
                        this.setState(64);
                    }
                }
                break;
            case 59:
                this.attachedSprite = null;
                this.velX = 0;
                this.facingLeft = GameWorld.player.posX - this.posX < 0;
                // Tiles are 24 pixels. Both tiles one row above the bottom edge, at the left and
                // right edges, must be below 12 before stepping.
                if (GameWorld.getTile(this.bounds[0] / 24, this.bounds[3] / 24 - 1) < 12
                        && GameWorld.getTile(this.bounds[2] / 24, this.bounds[3] / 24 - 1) < 12) {
                    this.velX = this.facingLeft ? 768 : -768;
                }
                if (this.atGridCenter()) {
                    this.setState(62);
                }
                break;
            case 60:
            case 65:
                this.velX = 0;
                if (this.atGridCenter()) {
                    GameWorld.player.drop();
                    this.setState(61);
                    if (this.direction == 1) {
                        createSprite(16, 15, 0, 201);
                        Actor.bullet.facingLeft = false;
                        // (posX - 70) is shifted as a whole, so the fixed-point and pixel
                        // positions match.
                        Actor.bullet.fixedX = this.posX - 70 << 8;
                        Actor.bullet.fixedY = this.posY - 30 << 8;
                        Actor.bullet.posX = this.posX - 70;
                        Actor.bullet.posY = this.posY - 30;
                        Actor.bullet.velX = Actor.bullet.velY = Actor.bullet.movementX = Actor.bullet.movementY = 0;
                        Actor.bullet.getBox();
                        GameWorld.addActor(Actor.bullet);
                    }
                }
                // States 60, 65 and 61 return early and skip the tile fall check and hit handling
                // at the end.
                return;
            case 61:
                this.drop();
                this.velX = this.velY = 0;
                this.flags |= 64;
                return;
            case 62:
                this.moveStep(true);
                this.facingLeft = GameWorld.player.posX - this.posX > 0;
                this.velX = this.facingLeft ? -2048 : 2048;
                // State 62 continues only while the player is within 144 pixels, no wall is ahead
                // and isBlockedLeft holds. Otherwise the enemy turns to the player and drops to
                // state 58.
                if (Math.abs(GameWorld.player.posX - this.posX) < 144
                        && !this.isWallAhead()
                        && this.isBlockedLeft()) {
                    break;
                }
                this.facingLeft = GameWorld.player.posX - this.posX < 0;
                this.velX = 0;
                this.setState(58);
                break;
            case 63:
            case 67:
                if (this.atGridCenter()) {
                    this.animFrame = 0;
                    this.cooldown = 15;
                    if (this.state == 67) {
                        this.setState(69);
                    } else {
                        this.setState(58);
                    }
                    GameWorld.player.drop();
                }
                break;
            case 64:
            case 68:
                if (!this.canReach()) {
                    this.animFrame = 0;
                    if (this.state == 68) {
                        this.setState(69);
                    } else {
                        this.setState(58);
                    }
                    GameWorld.player.drop();
                } else if (Math.abs(GameWorld.player.posX - this.posX) < 48
                        && !this.isBlockedAhead2()
                        && this.isBlockedRight()) {
                    this.facingLeft = GameWorld.player.posX - this.posX < 0;
                    this.setState(66);
                }
                this.cooldown--;
                if (this.atGridCenter()) {
                    this.flags |= 64;
                }
                // Throw the object from the hit box towards the screen edge on the player's side
                if (this.cooldown <= 0 && (GameWorld.thrownObject.flags & 128) != 0) {
                    if (this.state == 68) {
                        this.setState(67);
                    } else {
                        this.setState(63);
                    }
                    // Undoes the 64 flag set at grid centre above, so the throw states keep
                    // moving.
                    this.flags &= ~64;
                    // Sum of the two edges shifted left by 7 is their midpoint in 8.8 fixed point,
                    // e.g. 100 + 140 = 240, and 240 << 7 = 30720 = 120 << 8.
                    Actor.throwStartX = this.hitBounds[0] + this.hitBounds[2] << 7;
                    Actor.throwStartY = this.hitBounds[1] + this.hitBounds[3] << 7;
                    // The + binds before <<, so the whole sum is shifted. The target is the left
                    // screen edge when the player is left of the enemy, else the right edge.
                    Actor.throwTargetX = GameWorld.player.posX - this.posX < 0
                            ? GameWorld.cameraX << 8
                            : GameWorld.cameraX + LayoutConstants.screenWidth << 8;
                    Actor.throwTargetY = this.hitBounds[1] + this.hitBounds[3] << 7;
                    GameWorld.thrownObject.facingLeft = this.facingLeft;
                    GameWorld.thrownObject.fixedX = Actor.throwStartX;
                    GameWorld.thrownObject.fixedY = Actor.throwStartY;
                    GameWorld.thrownObject.posX = Actor.throwStartX >> 8;
                    GameWorld.thrownObject.posY = Actor.throwStartY >> 8;
                    GameWorld.thrownObject.flags &= ~128;
                    // Subtracting 30 and then adding 10 before the integer division by 20 buckets
                    // the angle into steps of 20, e.g. an angle of 90 gives 70 / 20 = 3. Division
                    // truncates toward zero, so results below zero bucket differently.
                    GameWorld.thrownObject.angleIndex = (GameWorld.angleOf(Actor.throwTargetX - Actor.throwStartX,
                            Actor.throwTargetY - Actor.throwStartY) - 30 + 10) / 20;
                    GameWorld.thrownObject.getBox();
                }
                break;
            case 66:
                this.attachedSprite = null;
                this.moveStep(true);
                this.velX = this.facingLeft ? 512 : -512;
                GameWorld.player.drop();
                if (this.atGridCenter()) {
                    this.facingLeft = GameWorld.player.posX - this.posX > 0;
                    this.setState(62);
                }
                break;
            case 70:
                this.attachedSprite = null;
                // Landing on tile 20 ends the fall by zeroing vertical motion and moving to state
                // 61.
                if (GameWorld.getTile(this.posX / 24, this.posY / 24 + 1) == 20) {
                    this.setState(61);
                    this.movementY = 0;
                    this.velY = 0;
                }
                break;
            default:
                break;
        }

        // The state != 70 guard stops the fall velocities from being reset every tick while
        // already falling.
        if (GameWorld.getTile(this.posX / 24, this.posY / 24) < 12 && this.state != 70) {
            this.setState(70);
            this.velX = 0;
            this.movementY = 1536;
            this.velY = 5120;
        }
        if (this.resolveHit()) {
            GameWorld.player.lockTicks = 3;
        } else {
            if (GameWorld.activeEnemy == null) {
                this.flags |= 16;
            }
            this.checkFall();
            this.handleCarry(65);
        }
    }

    private void drawTrail(GameGraphics graphics) {
        int x = (this.fixedX >> 8) + 0 - GameWorld.cameraX;
        int y = (this.fixedY >> 8) + 0 - GameWorld.cameraY;
        // 3072 is 12 in 8.8 fixed point, so each part moves at most 12 pixels per axis. This
        // matches the 12-pixel spacing of the tail loop below.
        int totalTicks = GameWorld.angleX(this.counterB >> 8) * 3072 >> 8;
        int step = GameWorld.angleY(this.counterB >> 8) * 3072 >> 8;
        // 2880 is half of 5760, so the division rounds to the nearest frame. The extra 23040 is
        // four steps, so counterB 0 gives frame 4.
        int frame = (this.counterB + 23040 + 2880) / 5760;
        int count = this.speedFactor;
        int maxCount = this.hitSize;
        int fixedX = x << 8;
        int fixedY = y << 8;
        // With no horizontal step the moving parts would all stack, so only one is drawn before
        // the fixed tail.
        if (totalTicks == 0) {
            count = 1;
        }
        this.animData.drawAllParts(graphics, 9, x, y, this.flags, 0, 0);
        int currentY = fixedY + 3072;
        for (int i = 1; i <= count; ++i) {
            this.animData.drawAllParts(graphics, frame, fixedX >> 8, currentY >> 8, 0, 0, 0);
            currentY += step;
            fixedX += totalTicks;
        }
        int ex = fixedX >> 8;
        int ey = currentY >> 8;
        // Parts past count up to hitSize hang straight down from where the moving parts ended.
        // Nothing is drawn here if count >= hitSize.
        for (int j = count + 1; j <= maxCount; ++j) {
            this.animData.drawAllParts(graphics, 4, ex, ey, 0, 0, 0);
            ey += 12;
        }
    }

    private void updateMovement4() {
        // Flag 64 freezes this update. States 10, 61, 64 and 68 set it, and so does the ground
        // snap below.
        if ((this.flags & 64) != 0) {
            return;
        }
        this.getBox();
        switch (this.state) {
            case 1:
                this.flags |= 16;
                if (Math.abs(GameWorld.player.posX - this.posX) < 120
                        && (this.facingLeft ? GameWorld.player.velX <= 0 : GameWorld.player.velX >= 0)
                        && GameWorld.player.state != 0
                        && GameWorld.player.state != 58) {
                    GameWorld.cameraFocus = this;
                } else {
                    GameWorld.cameraFocus = GameWorld.player;
                }
                // This is also true when the player is behind, since the difference is then
                // negative.
                if (GameWorld.player.posX - this.posX <= 200) {
                    this.velX = this.facingLeft ? 1536 : -1536;
                } else {
                    // Matches the player's speed only when it exceeds 2560. Otherwise a fixed 2560
                    // is used.
                    this.velX = Math.abs(GameWorld.player.velX) > 2560 ? GameWorld.player.velX : (this.facingLeft ? 2560 : -2560);
                }
                if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                    this.velX = 0;
                    GameWorld.cameraFocus = GameWorld.player;
                    GameWorld.player.setState(58);
                    return;
                }
                return;
            case 2:
                this.flags |= 16;
                GameWorld.cameraFocus = GameWorld.player;
                this.aiMode = 302;
                this.posX = GameWorld.cameraX + 150;
                this.velY = -256;
                if (GameWorld.player.posY - this.posY > 200) {
                    this.velY = GameWorld.player.velY;
                }
                if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                    GameWorld.player.setState(58);
                    return;
                }
                return;
            case 0:
            case 3:
                // True only when the enemy's box spans past the player's on both sides and they
                // overlap.
                boolean notOverlap = this.bounds[0] < GameWorld.player.bounds[0]
                        && this.bounds[2] > GameWorld.player.bounds[2]
                        && Actor.overlaps(this.bounds, GameWorld.player.bounds);

                if (notOverlap) {
                    Actor.activeTarget = this;
                }
                // Counts ticks away from groundY. After counter ticks, it frees a linked type-27
                // actor in state 0 or 3 once, because linkParam then becomes -1.
                if (this.posY != this.groundY) {
                    ++this.cooldown;
                    if (this.cooldown > this.counter && this.linkParam != -1) {
                        Actor act = GameWorld.findActor(this.linkParam);
                        if (act != null && act.type == 27
                                && (act.state == 0 || act.state == 3)) {
                            act.flags &= ~32;
                        }
                        this.linkParam = -1;
                    }
                }
                if (this.velY != 0) {
                    if (this.velY > 0) {
                        // When the distance from attributes is within one tick's travel, the span
                        // from attributes down to posY + 24 is applied.
                        if (this.posY - this.attributes <= this.velY >> 8) {
                            this.bounds[1] = this.attributes;
                            this.bounds[3] = this.posY + 24;
                            this.applyBounds(this.bounds, true);
                        }
                        // attributes only advances after a full 24-pixel tile of travel.
                        if ((this.posY - this.attributes) / 24 > 0) {
                            this.attributes = this.posY;
                        }
                    } else if ((this.attributes - this.posY) / 24 > 0) {
                        this.bounds[1] = this.posY;
                        this.bounds[3] = this.attributes;
                        this.applyBounds(this.bounds, false);
                        this.attributes = this.posY;
                    }
                    if (this.bounds[0] > GameWorld.player.bounds[2]
                            || this.bounds[2] < GameWorld.player.bounds[0]) {
                        Actor.activeTarget = null;
                    }
                    // Snaps to groundY when the next step would end farther from it than now, e.g.
                    // posY 98, groundY 100, velY 1280 would reach 103.
                    if (Math.abs(this.posY + (this.velY >> 8) - this.groundY) > Math.abs(this.posY - this.groundY)) {
                        if (this.linkParam != -1) {
                            Actor act = GameWorld.findActor(this.linkParam);
                            if (act != null && act.type == 27
                                    && (act.state == 0 || act.state == 3)) {
                                act.flags &= ~32;
                            }
                            this.linkParam = -1;
                        }
                        // A carried player is set down at the stop position and released.
                        if (Actor.activeTarget == this) {
                            GameWorld.player.velY = GameWorld.player.movementY = 0;
                            GameWorld.player.posY = this.posY;
                            Actor.activeTarget = null;
                        }
                        this.flags |= 64;
                        this.velY = 0;
                        this.posY = this.groundY;
                        this.applyBounds(this.bounds, false);
                    }

                    if (Actor.activeTarget == this || notOverlap) {
                        GameWorld.player.handleHopInput();
                        if (this.velY != 0) {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                    } else if (Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
                        if (GameWorld.player.state != 41
                                && GameWorld.player.state != 71
                                && GameWorld.player.state != 69
                                && GameWorld.player.state != 70) {
                            if (GameWorld.player.state != 51
                                    && Actor.isHazardType(GameWorld.player.state)) {
                                GameWorld.player.applyImpulse(0);
                            }
                        } else {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                    }
                } else {
                    if (Actor.activeTarget == this && !notOverlap) {
                        if (this.velY != 0) {
                            GameWorld.player.velY = this.velY;
                            GameWorld.player.posY = this.posY;
                        }
                        Actor.activeTarget = null;
                    }
                }
            default:
        }
    }

    // Checkpoint: stores level progress and player state once reached
    private void saveState() {
        if (GameWorld.levelTypes[GameWorld.currentLevel] == 3) {
            if (GameWorld.levelPhase != 0
                    || this.posY < GameWorld.player.posY) {
                return;
            }
        } else if (!Actor.overlaps(this.bounds, GameWorld.player.bounds)) {
            return;
        }

        // The level value at 15 only ever rises, so replaying an earlier level keeps the higher
        // one.
        if (GameWorld.readSaveShort(GameWorld.saveData, 15) < GameWorld.currentLevel) {
            GameWorld.writeSaveShort(GameWorld.saveData, 15, GameWorld.currentLevel);
        }
        // The (short) casts wrap values outside -32768..32767, e.g. 40000 becomes -25536.
        GameWorld.writeSaveShort(GameWorld.saveData, 16, (short) this.groupId);
        GameWorld.writeSaveShort(GameWorld.saveData, 17, (short) this.posX);
        GameWorld.writeSaveShort(GameWorld.saveData, 19, (short) this.posY);
        GameWorld.writeSaveShort(GameWorld.saveData, 21, (short) (GameWorld.player.facingLeft ? 1 : 0));
        GameWorld.writeSaveShort(GameWorld.saveData, 23, (short) Actor.allowedMask);
        GameWorld.writeSaveShort(GameWorld.saveData, 25, (short) Actor.mode);
        GameWorld.writeSaveShort(GameWorld.saveData, 33, (short) GameWorld.levelStats[0]);
        GameWorld.writeSaveShort(GameWorld.saveData, 35, (short) GameWorld.levelStats[3]);
        // Dividing by 1000 keeps this stat within short range.
        GameWorld.writeSaveShort(GameWorld.saveData, 37, (short) (GameWorld.levelStats[2] / 1000));
        GameWorld.writeSaveShort(GameWorld.saveData, 39, (short) GameWorld.levelStats[4]);
        GameWorld.writeSaveShort(GameWorld.saveData, 27, (short) GameWorld.score);
        GameWorld.writeSaveShort(GameWorld.saveData, 29, (short) GameWorld.collected);
        GameWorld.writeSaveShort(GameWorld.saveData, 31, (short) GameWorld.bonus);
        GameWorld.removeActor(this);

        for (int i = 0; i < GameWorld.actorSlotCount; ++i) {
            // drawX -98 marks slots that are not stored.
            if (GameWorld.actorSlots[i] != null && GameWorld.actorSlots[i].drawX != -98) {
                GameWorld.storeActorState(GameWorld.actorSlots[i], GameWorld.actorSlots[i].drawX);
            }
        }

        for (int j = 0; j < GameWorld.spawnCount; ++j) {
            // Spawn entries marked -99 copy that mark into the first field of their 14-value
            // record.
            if (GameWorld.spawnStates[j] == -99) {
                GameWorld.spawnData[j * 14] = -99;
            }
        }
    }

    static void drawBlinkIndicator() {
        // The current line style is saved and restored at the end, so the caller's style is
        // unchanged.
        int clipX = Actor.graphics.getLineStyle();
        Actor.graphics.setColor(153);
        if (blinkCounter % 2 == 0) {
            Actor.graphics.setLineStyle(1);
        } else {
            Actor.graphics.setLineStyle(0);
        }
        Actor.graphics.setLineStyle(clipX);
        ++blinkCounter;
    }

}
