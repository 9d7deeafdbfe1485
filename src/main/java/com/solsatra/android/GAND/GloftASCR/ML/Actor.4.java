package com.solsatra.android.GAND.GloftASCR.ML;

public class Actor implements LayoutConstants {

    // ---- statics ----
    public static Graphics graphics;
    public static int actionTimer;
    protected static int cursorIndex; // frames spent at the fall-speed cap
    protected static int frameCounter;

    // Per-frame action latches, cleared at the start of every normal frame.
    protected static boolean actionHeld;
    protected static boolean attacking;
    protected static boolean directionHeld;
    protected static boolean grounded;
    protected static boolean bouncing;
    protected static boolean airborne;
    protected static boolean climbing;
    protected static boolean grounded2;
    protected static boolean airborne2;

    public static int mode;
    public static int modeTimer;
    public static int[] itemCounts;
    public static Enemy activeTarget;
    public static Enemy bullet; // sprite created by createSprite(...)
    public static int areaType;
    public static int cellAtBody;
    public static int cellNearFoot;
    public static int ammo2;
    public static int aheadLeft;
    public static int aheadRight;
    public static int leftSpan;
    public static int rightSpan;
    public static boolean canAct;
    public static boolean blocked;
    public static int jumpCount;
    public static boolean active = false;
    static int startX = LayoutConstants.SCREEN_WIDTH / 2 - 30;
    static int rightX = LayoutConstants.SCREEN_WIDTH / 2 + 45;
    static int maxSpeed = 500;
    static int bodyHeight = 55;
    static int fallReach = 28;
    static int fallSpeed = 50;
    static int cellHeight = 72;
    static int cellSize = 72;
    static int buttonHeight = 40;
    static int lineSpacing = 28;
    static int seed = 12345;
    static int baseA = 0;
    static int baseB = 0;
    public static boolean enabled = false;
    static boolean actionDone = false;
    static boolean resetPending = false;

    // ---- per-instance fields ----
    public Enemy attachedSprite;
    public Enemy partner;
    public int offsetX;
    public int offsetY;
    public int animFrame;
    public int actionFlag;
    /**
     * -1 matches no case in any of the three switches.
     */
    public int lastAction = -1;
    public int state = -1;
    protected Enemy attachedTo = null;
    public int posX;
    public int posY;
    public int fixedX; // sub-pixel X position, 8.8 fixed point
    public int fixedY; // sub-pixel Y position, 8.8 fixed point
    public boolean facingLeft;
    public int flags;
    public int aiMode;
    public int frameCountA;
    public int ammo;
    public int attributes;
    public int counter;
    public int velX; // horizontal velocity (8.8 fixed point)
    public int velY; // vertical velocity (8.8 fixed point)
    public int[] bounds; // bounding box, rewritten by getBox()

    /**
     * Clears actionDone and resetPending for the frame. updateMovementStates and updateLanding do
     * nothing once either flag is set, so they rely on this method having run first in the same
     * frame.
     */
    protected void updateState(Enemy spr) {
        actionDone = false;
        resetPending = false;
        if (active && enabled) {
            // free movement driven directly by the direction keys
            velY = 0;
            velX = 0;
            if (!Game.isKeyPressed(4112) && !Game.isKeyHeld(4112)) {
                if (!Game.isKeyPressed(8256) && !Game.isKeyHeld(8256)) {
                    if (!Game.isKeyPressed(16388) && !Game.isKeyHeld(16388)) {
                        if (Game.isKeyPressed(33024) || Game.isKeyHeld(33024)) {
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
            // matching key in the order 4112, 8256, 16388, 33024 applies. Setting resetPending
            // keeps the later passes from overriding the move.
            resetPending = true;
        } else {
            if (actionTimer > 0) {
                actionTimer--;
            }
            // An item count of zero or below forces state 58. On its first animation frame, state
            // 58 writes the count back to 0 and starts transition 12.
            if (Actor.itemCounts[1] <= 0) {
                setState(58);
            }
            // Bit 0x80 always skips the normal frame. Bit 0x10 skips it only outside state 58, so
            // the state-58 sequence still runs with that bit set.
            if ((frameCountA & 0x10) != 0 && state != 58 || (frameCountA & 0x80) != 0) {
                canAct = false;
                getBox();
                resetPending = true;
            } else {
                // velocity cap
                if (velY > 5120) {
                    // 5120 is 20 px per frame in 8.8 fixed point.
                    velY = 5120;
                    cursorIndex++;
                } else {
                    cursorIndex = 0;
                }
                if (Game.isPowerUpActive()) {
                    if (jumpCount == 0) {
                        // While the power-up is active, an empty jumpCount consumes an item.
                        // Otherwise jumpCount counts down and is clamped at 0.
                        consumeItem();
                    } else {
                        if (Game.currentEnemy != null && Game.currentEnemy.state != 19
                                && Game.frameCount % (3 - Game.difficulty) == 0) {
                            jumpCount--;
                        }
                        if (jumpCount < 0) {
                            jumpCount = 0;
                        }
                    }
                }
                // During a cutscene frameCountA is held at 1 or below, and outside one it is kept
                // at 2 or above.
                if (Game.cutsceneTimer > 0) {
                    if (frameCountA > 1) {
                        frameCountA = 1;
                    }
                } else if (frameCountA <= 1) {
                    frameCountA = 2;
                }
                // moveStep runs before the latches below are cleared, so any latch set last frame
                // is still set during this call.
                moveStep(state <= 51);
                actionHeld = false;
                attacking = false;
                directionHeld = false;
                grounded = false;
                bouncing = false;
                airborne = false;
                climbing = false;
                grounded2 = false;
                airborne2 = false;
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
                            Game.targetX = Game.pointerX;
                            Game.targetY = Game.pointerY;
                            if (atGridCenter()) {
                                velX = 0;
                                flags |= 0x40;
                            }
                            if (Game.isKeyPressed(45392)) {
                                flags &= ~0x40;
                                flags &= ~0x80;
                                aiMode = 100;
                                Game.interactTarget = spr;
                                Game.clearKeys();
                                handleHopInput();
                            }
                            actionDone = true;
                            return;
                        }
                        case 5:
                        case 6: {
                            Game.playSound(Game.doorSound);
                            if (atGridCenter()) {
                                flags |= 0x40;
                                if (state == 5) {
                                    if (partner != null) {
                                        // A partner with counter 1 lets the actor through only
                                        // once collectedCount equals requiredCount. Passing
                                        // through it resets collectedCount to 0. Otherwise the
                                        // actor stays in state 5.
                                        if (partner.counter != 1 || Game.collectedCount == Game.requiredCount) {
                                            facingLeft = (partner.attributes & 1) != 0;
                                            // Centres on the partner horizontally: bounds[0] = 100
                                            // and bounds[2] = 124 give posX 112.
                                            posX = (partner.bounds[0] + partner.bounds[2]) >> 1;
                                            posY = partner.bounds[3];
                                            getBox();
                                            if (partner.counter == 1) {
                                                Game.playSound(Game.exitSound);
                                                Game.collectedCount = 0;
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
                            actionDone = true;
                            return;
                        }
                        case 7: {
                            clearBusy();
                            attachedTo = null;
                            velX = 0;
                            velY = 0;
                            offsetY = 0;
                            if (Game.isPowerUpActive()) {
                                spawnEffect(6, facingLeft, posX, posY);
                            }
                            if (Game.isKeyPressed(16388)
                                    || (facingLeft && Game.isKeyPressed(2))
                                    || (!facingLeft && Game.isKeyPressed(8))) {
                                setState(25);
                                attachedSprite = null;
                            } else if ((!facingLeft && Game.isKeyPressed(2)) || (facingLeft && Game.isKeyPressed(8))) {
                                attachedSprite = null;
                                setState(23);
                            }
                            if (Game.isKeyHeld(94324)) {
                                attachedSprite = null;
                                handleHopInput();
                            } else if (atGridCenter()) {
                                attachedSprite = null;
                                // areaType above 12 lands in state 89 instead of 0. Case 38/40
                                // applies the same rule after probeTiles.
                                setState((areaType > 12) ? 89 : 0);
                            } else if ((!facingLeft && (cellNearFoot == 14 || cellNearFoot == 15))
                                    || (facingLeft && (cellNearFoot == 17 || cellNearFoot == 16))) {
                                resetMotion();
                            }
                            actionDone = true;
                            return;
                        }
                        case 14: {
                            frameCounter++;
                            if (velX != 0) {
                                int span = facingLeft ? leftSpan : rightSpan;
                                // Ahead tiles at 19 or more count as solid, the same threshold the
                                // ledge scan uses. A span of 1, 2 or 3 with no active target picks
                                // climb state 159, 160 or 161.
                                if ((facingLeft ? aheadLeft : aheadRight) >= 19) {
                                    if (span == 1 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(159);
                                        actionDone = true;
                                        return;
                                    }
                                    if (span == 2 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(160);
                                        actionDone = true;
                                        return;
                                    }
                                    if (span == 3 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(161);
                                        actionDone = true;
                                        return;
                                    }
                                    // frameCounter is zeroed in state 16, so the ledge jump can
                                    // only start from the third frame after that. -3072 is an
                                    // upward speed of 12 px per frame.
                                    if (frameCounter > 2 && isClearAhead()) {
                                        if (isStuckLeft()) {
                                            offsetY = 0;
                                            velY = 0;
                                            velX = 0;
                                        } else {
                                            setState(41);
                                            velX = 0;
                                            velY = -3072;
                                        }
                                        actionDone = true;
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        case 15: {
                            if (!canAct && activeTarget == null) {
                                attacking = false;
                                applyImpulse(0);
                                actionDone = true;
                                return;
                            }
                            frameCounter++;
                            if (velX != 0) {
                                int span = facingLeft ? leftSpan : rightSpan;
                                if ((facingLeft ? aheadLeft : aheadRight) >= 19) {
                                    if (span == 1 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(159);
                                        actionDone = true;
                                        return;
                                    }
                                    if (span == 2 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(160);
                                        actionDone = true;
                                        return;
                                    }
                                    if (span == 3 && activeTarget == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(161);
                                        actionDone = true;
                                        return;
                                    }
                                    if (frameCounter > 2 && isClearAhead()) {
                                        if (isStuckLeft()) {
                                            offsetY = 0;
                                            velY = 0;
                                            velX = 0;
                                        } else {
                                            setState(41);
                                            velX = 0;
                                            velY = -3072;
                                        }
                                        actionDone = true;
                                        return;
                                    }
                                }
                            }
                            attacking = true;
                            // Gesture 1 or 7 starts jump state 17 at -7680 (30 px per frame up),
                            // the same value updateLanding gives state 17. Clearing gesturePending
                            // and gestureType makes the gesture fire only once.
                            if (Game.gestureType != 1 && Game.gestureType != 7) {
                                if (facingLeft ? !Game.isKeyHeld(4112) : !Game.isKeyHeld(8256)) {
                                    if (canStep()) {
                                        handleHopInput();
                                    } else {
                                        setState(16);
                                    }
                                } else {
                                    // 3328 is 13 px per frame while the direction key is held.
                                    velX = facingLeft ? -3328 : 3328;
                                }
                            } else if (Game.gesturePending) {
                                setState(17);
                                Game.clearKeys();
                                setPendingState(4);
                                velY = -7680;
                                Game.gesturePending = false;
                                Game.gestureType = -1;
                            }
                            actionDone = true;
                            return;
                        }
                        case 16: {
                            if (!canAct && activeTarget == null) {
                                attacking = false;
                                applyImpulse(0);
                                actionDone = true;
                                return;
                            }
                            frameCounter = 0;
                            attacking = true;
                            if (Game.gestureType != 1 && Game.gestureType != 7) {
                                offsetX = facingLeft ? 208 : -208;
                            } else if (Game.gesturePending) {
                                setState(17);
                                Game.clearKeys();
                                setPendingState(4);
                                velY = -7680;
                                Game.gesturePending = false;
                                Game.gestureType = -1;
                            }
                            if (atGridCenter() || Game.isKeyPressed(12368) || canStep()) {
                                handleHopInput();
                            }
                            actionDone = true;
                            return;
                        }
                        case 58: {
                            if (animFrame == 1 && actionFlag == 0) {
                                Actor.itemCounts[1] = 0;
                                attachedSprite = null;
                                Game.startTransition(12);
                            }
                            // The arithmetic shift quarters velX each frame: 4096, 1024, 256, 64
                            // and so on. A negative value bottoms out at -1 rather than 0, since
                            // -1 >> 2 is -1.
                            velX >>= 2;
                            velY = 0;
                            offsetY = 0;
                            if (atGridCenter()) {
                                Game.finishTransition(12);
                            }
                            resetPending = true;
                            return;
                        }
                        case 107: {
                            if ((Game.controlSprite.flags & 0x80) != 0) {
                                if (mode == 1 && modeTimer <= 0) {
                                    requestMove(0);
                                    handleHopInput();
                                } else {
                                    setState(0);
                                    handleHopInput();
                                    Game.clearKeys();
                                }
                            }
                            actionDone = true;
                            return;
                        }
                        case 108: {
                            if (Game.isKeyHeld(12368)) {
                                setState(0);
                                handleHopInput();
                            } else {
                                handleJumpInput();
                            }
                            actionDone = true;
                            return;
                        }
                        case 109: {
                            if (animFrame % 2 == 0) {
                                setState(107);
                            }
                            actionDone = true;
                            return;
                        }
                        case 146: {
                            aiMode = 99;
                            if (Game.isKeyHeld(33024)) {
                                setState(147);
                            }
                            actionDone = true;
                            return;
                        }
                        case 147: {
                            if (atGridCenter()) {
                                setState(0);
                            }
                            actionDone = true;
                            return;
                        }
                        case 159:
                        case 160:
                        case 161: {
                            // climb up one to three rows, or onto the active target
                            if (atGridCenter()) {
                                if (activeTarget == null) {
                                    // Climb height is (state - 158) * 24, so 159 climbs 24 px, 160
                                    // climbs 48 and 161 climbs 72. With an active target, the
                                    // actor is instead placed one pixel below the target's
                                    // bounds[1].
                                    posY -= (state - 159 + 1) * 24;
                                } else {
                                    posY = activeTarget.bounds[1] + 1;
                                }
                                // Steps forward by half the box width, for example 10 px for a 20
                                // px box.
                                posX += !facingLeft ? (bounds[2] - bounds[0]) / 2
                                        : -(bounds[2] - bounds[0]) / 2;
                                alignTo(0, 9);
                            }
                            actionDone = true;
                            return;
                        }
                        // Unlisted states return with both flags still false. That leaves them to
                        // updateMovementStates and updateLanding. Every listed case that returns
                        // sets actionDone or resetPending, which blocks both later passes.
                        default:
                            return;
                    }
                    clearBusy();
                    if (Game.isPowerUpActive()) {
                        spawnEffect(7, facingLeft, posX, posY);
                    }
                }
                // Only reachable by state 89 breaking out of the labelled block, which skips
                // clearBusy.
                if (state == 89) {
                    velX = 0;
                }
                // Holding 33024 tries a drop first. If the hop input then fails, horizontal motion
                // is stopped.
                if (Game.isKeyHeld(33024) && tryDrop()) {
                    attachedSprite = null;
                    actionDone = true;
                } else {
                    if (!handleHopInput()) {
                        attachedSprite = null;
                        attacking = false;
                        applyImpulse(0);
                    }
                    actionDone = true;
                }
            }
        }
    }

    protected void updateMovementStates(Enemy spr) {
        if (!resetPending && !actionDone) {
            switch (state) {
                case 22: {
                    velY = 0;
                    velX = 0;
                    if (atGridCenter()) {
                        setState(23);
                        // Pushes away from the facing direction at 10 px per frame and 24 up. This
                        // is the same launch updateLanding gives state 23, which this case
                        // switches to.
                        velX = facingLeft ? 2560 : -2560;
                        velY = -6144;
                    }
                    actionDone = true;
                    break;
                }
                case 24: {
                    velY = 0;
                    velX = 0;
                    if (atGridCenter()) {
                        if (Game.isPowerUpActive()) {
                            drop();
                        }
                        setState(25);
                        // 9 px per frame forward and 20 up, matching the default launch in
                        // updateLanding.
                        velX = facingLeft ? -2304 : 2304;
                        velY = -5120;
                    }
                    actionDone = true;
                    break;
                }
                case 38:
                case 40: {
                    if (!canAct && activeTarget == null) {
                        attacking = false;
                        applyImpulse(0);
                        actionDone = true;
                        break;
                    }
                    if (state == 38) {
                        // 4608 is 18 px per frame.
                        velX = facingLeft ? -4608 : 4608;
                    }
                    if (canStep() && velX != 0) {
                        velX = 0;
                        alignTo(state, 4);
                    }
                    if (atGridCenter()) {
                        velX = 0;
                        // Returns to 89 if that was the last action. Otherwise state 0 is upgraded
                        // to 89 when probeTiles leaves areaType above 12.
                        setState((lastAction == 89) ? 89 : 0);
                        if (state == 0) {
                            probeTiles();
                            if (areaType > 12) {
                                setState(89);
                            }
                        }
                    }
                    actionDone = true;
                    break;
                }
                case 41: {
                    actionHeld = true;
                    offsetY = 512;
                    // Releasing the facing direction key or reaching the apex (velY >= 0) drops
                    // from the ledge jump into state 42.
                    if ((facingLeft ? !Game.isKeyHeld(4112) : !Game.isKeyHeld(8256)) || velY >= 0) {
                        airborne = false;
                        velX = 0;
                        velY = 1536;
                        alignTo(42, 36);
                        actionDone = true;
                        break;
                    }
                    airborne = true;
                    if (atGridCenter()) {
                        // Adding 12 before dividing by 24 rounds to the nearest row: bounds[1] =
                        // 35 gives row 1, and 36 gives row 2.
                        int groundY = (bounds[1] + 12) / 24;
                        int blockX;
                        int footFwd;
                        if (facingLeft) {
                            // Probes 6 px past the leading edge. Facing right with bounds[2] =
                            // 100, blockX = 106/24 = 4 and footFwd = 3. Java division truncates
                            // toward zero, so for bounds[0] below 6 the probe lands in column 0,
                            // not -1.
                            blockX = (bounds[0] - 6) / 24;
                            footFwd = blockX + 1;
                        } else {
                            blockX = (bounds[2] + 6) / 24;
                            footFwd = blockX - 1;
                        }
                        // look for a solid ledge with free space above it, one or two rows up
                        boolean ledgeFound = false;
                        // A ledge needs a tile >= 19 at blockX with an empty tile above it, and
                        // both footFwd tiles empty. The scan checks the current row first, then
                        // one row up.
                        for (int up = 0; up < 2; up++) {
                            int row = groundY - up;
                            if (Game.getTile(blockX, row) < 19 || Game.getTile(blockX, row - 1) > 0
                                    || Game.getTile(footFwd, row) > 0 || Game.getTile(footFwd, row - 1) > 0) {
                                continue;
                            }
                            actionDone = true;
                            ledgeFound = true;
                            break;
                        }
                        if (ledgeFound && isStuckLeft()) {
                            offsetY = 0;
                            velY = 0;
                            velX = 0;
                        }
                    }
                    actionDone = true;
                    break;
                }
                case 42: {
                    if (Game.isKeyHeld(16388)
                            || (facingLeft && Game.isKeyHeld(8264))
                            || (!facingLeft && Game.isKeyHeld(4114))) {
                        setState(113);
                        createSprite(8, 7, 17, 201);
                        bullet.facingLeft = facingLeft;
                        // The sprite's 8.8 position is posX shifted left by 8: posX 100 gives
                        // 25600.
                        bullet.fixedX = posX << 8;
                        bullet.fixedY = posY << 8;
                        bullet.posX = posX;
                        bullet.posY = posY;
                        bullet.offsetX = bullet.offsetY = 0;
                        bullet.velX = bullet.velY = 0;
                        bullet.getBox();
                        Game.addSprite(bullet);
                    }
                    // Any ahead tile other than 20 cancels the hang.
                    if ((facingLeft ? aheadLeft : aheadRight) != 20) {
                        applyImpulse(0);
                    }
                    if (cellNearFoot >= 19) {
                        handleHopInput();
                    }
                    actionDone = true;
                    break;
                }
                case 88:
                case 90: {
                    if (atGridCenter()) {
                        if (state == 88) {
                            setState(89);
                        } else {
                            setState(1);
                        }
                    }
                    actionDone = true;
                    break;
                }
                case 105: {
                    offsetY = 0;
                    offsetX = 0;
                    velY = 0;
                    velX = 0;
                    if (atGridCenter()) {
                        setState(106);
                    }
                    actionDone = true;
                    break;
                }
                case 106: {
                    velX = facingLeft ? -1280 : 1280;
                    velY = 0;
                    offsetY = 0;
                    offsetX = 0;
                    if (atGridCenter()) {
                        // Moves the actor 45 px forward and 72 px down before switching to state
                        // 51.
                        posX += facingLeft ? -45 : 45;
                        posY += 72;
                        setState(51);
                    }
                    actionDone = true;
                    break;
                }
                case 113:
                case 145: {
                    offsetY = 0;
                    offsetX = 0;
                    velY = 0;
                    velX = 0;
                    if (atGridCenter()) {
                        // Turns around and relaunches at 13 px per frame forward and 17 up, the
                        // state 44 values. In areaType 20 there is no vertical launch, and
                        // applyImpulse runs instead of alignTo.
                        facingLeft = !facingLeft;
                        velX = facingLeft ? -3328 : 3328;
                        velY = (areaType == 20) ? 0 : -4352;
                        if (velY == 0) {
                            applyImpulse(0);
                        } else {
                            alignTo(44, 36);
                        }
                    }
                    actionDone = true;
                    break;
                }
                default:
                    break;
            }
        }
    }

    protected void updateLanding(Enemy spr) {
        if (!resetPending && !actionDone) {
            switch (state) {
                // States 17, 20, 21, 25, 26 and 44 set grounded2, which the wall grab below
                // requires. States 23, 27, 30, 123 and 124 share the rest without it.
                case 17:
                case 20:
                case 21:
                case 25:
                case 26:
                case 44:
                    grounded2 = true;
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
            actionHeld = true;
            airborne = true;
            airborne2 = true;
            if (mode == 2) {
                bouncing = true;
            }
            offsetY = 1536;
            // launch velocity on the first frame of the jump
            if (animFrame == 1 && actionFlag == 0 && state != 21) {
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
                // The wall grab needs grounded2, so only states 17, 20, 21, 25, 26 and 44 can take
                // it. Zeroing ammo means a grab cannot repeat until ammo is set again.
                if (grounded2 && lastAction != 144 && ammo != 0 && !blocked
                        && (facingLeft ? aheadLeft == 20 : aheadRight == 20)) {
                    ammo = 0;
                    offsetY = 0;
                    offsetX = 0;
                    velY = 0;
                    velX = 0;
                    // snap to the edge of the wall tile
                    if (facingLeft) {
                        // Snaps one pixel inside the wall column. Facing left, bounds[0] = 53
                        // gives 53/24*24+1 = 49. Facing right, bounds[2] = 53 gives 48+24-1 = 71.
                        posX = bounds[0] / 24 * 24 + 1;
                    } else {
                        posX = bounds[2] / 24 * 24 + 24 - 1;
                    }
                    createSprite(8, 7, 17, 201);
                    bullet.facingLeft = facingLeft;
                    bullet.fixedX = posX << 8;
                    bullet.fixedY = posY << 8;
                    bullet.posX = posX;
                    bullet.posY = posY;
                    bullet.offsetY = bullet.offsetX = 0;
                    bullet.velY = bullet.velX = 0;
                    bullet.getBox();
                    Game.addSprite(bullet);
                    setState(145);
                    actionDone = true;
                    return;
                }
                // Near a step, these states slow to 2 px per frame in their direction of travel.
                if (state == 25 || state == 30 || state == 17 || state == 21) {
                    velX = (velX > 0) ? 512 : -512;
                }
            }
            // In areaType 20 or above, upward motion is cancelled.
            if (areaType >= 20 && velY < 0) {
                applyImpulse(0);
            }
            if (state == 123) {
                Game.clearKeys();
            }
            if (state == 123) {
                airborne = false;
            }
            // The first conjunct already requires cellNearFoot >= 12, so this fires while falling
            // whenever cellNearFoot >= 12 or ammo2 >= 12.
            if (velY > 0 && (cellNearFoot >= 12 && cellAtBody >= 12 && cellAtBody != 23
                    || cellNearFoot >= 12 || ammo2 >= 12)) {
                spr.initPosition(false);
            }
            // areaType 7 with cellNearFoot 7 stops the actor and aligns to 53. Otherwise, at grid
            // centre, state 17 aligns to 18 and every other state to 51.
            if (areaType == 7 && cellNearFoot == 7) {
                alignTo(53, 40);
                velX = 0;
                velY = 0;
            } else if (atGridCenter()) {
                if (state == 17) {
                    alignTo(18, 36);
                } else {
                    alignTo(51, 36);
                }
                moveStep(true);
            }
            actionDone = true;
        }
    }
}
