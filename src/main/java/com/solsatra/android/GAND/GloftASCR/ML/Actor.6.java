package com.solsatra.android.GAND.GloftASCR.ML;

/**
 * Positions are in pixels on a 24-pixel tile grid, and velocities are in 1/256 pixel per frame.
 * The static fields are input and environment flags shared by every actor for the current frame.
 */
public class Actor implements LayoutConstants
{
    public static GraphicsContext graphics;
    protected static boolean actionHeld;
    protected static boolean attacking;
    protected static boolean blocking;
    protected static boolean grounded;
    protected static boolean bouncing;
    protected static boolean airborne;
    protected static boolean climbing;
    protected static boolean grounded2;
    protected static boolean airborne2;
    public static int mode;
    public static int modeTimer;
    public static int hitCount;
    public static int climbCounter;
    public static Enemy activeTarget;
    public static Enemy focus;
    static boolean savedFlag;
    public static int centerX2;
    public static int centerY;
    public static int areaType;
    public static int levelKindB;
    public static int ammo2;
    public static int cellNearFoot;
    public static boolean canAct;
    static int startX = LayoutConstants.screenHeight / 2 - 30;
    static int rightX = LayoutConstants.screenHeight / 2 + 45;
    static int timeLimit = 500;
    static int cellWidth = 55;
    static int iconSize = 12;
    static int bodyHeight = 28;
    static int jumpHeight = 70;
    static int fallReach = 28;
    static int sizeH = 28;
    static int seed = 12345;
    static int baseA = 0;
    static int baseB = 0;
    public static Enemy activePlayer = null;
    public static int gaugeMax = 90;
    static boolean actionDone = false;
    static boolean resetPending = false;
    public Enemy attachedSprite;
    public Enemy partner;
    public int offsetX;
    public int offsetY;
    public int animFrame;
    public int actionFlag;
    public int state = -1;
    public int posX;
    public int posY;
    public int type;
    public boolean facingLeft;
    public int flags;
    public int aiMode;
    public int frameCountA;
    public int ammo;
    public int groundY;
    public int altTargetIndex;
    public int mode2;
    public int counter;
    public int velX;
    public int cooldown;
    public int velY;
    public int[] bounds;
    public int[] hitBounds;

    /**
     * This runs each frame for the controlled actor. It reads the shared flags and the held,
     * pressed and released keys, and turns them into state and velocity changes.
     */
    protected void think(final Enemy enemy) {
        // A pending reset uses up one whole frame: both flags are cleared and nothing else runs
        // until the next call.
        if (Actor.resetPending) {
            Actor.resetPending = false;
            Actor.actionDone = false;
        }
        else {
            // interact sets actionDone for most states, so this state switch runs only when that
            // frame's interact call did not handle the actor.
            if (!Actor.actionDone) {
                switch (this.state) {
                    case 45: {
                        if (Actor.areaType != 5) {
                            this.posY = this.bounds[3];
                            this.setState(51);
                            break;
                        }
                        // Outside area type 5 the actor drops to its bottom edge in state 51. Here
                        // it stays level on the middle of its row.
                        this.posY = this.bounds[1] / 24 * 24 + 12;
                        this.velX = 0;
                        if (Actor.mode == 1 && GameWorld.isKeyHeld(65568)) {
                            this.setState(49);
                            this.getBox();
                            this.syncBounds();
                        }
                        else if (GameWorld.isKeyHeld(65568)) {
                            this.setState(47);
                            break;
                        }
                        // the key of the facing side walks on, the other side's key turns around
                        if (this.facingLeft ? !GameWorld.isKeyPressed(4112) : !GameWorld.isKeyPressed(8256)) {
                            if (this.facingLeft ? !GameWorld.isKeyHeld(8256) : !GameWorld.isKeyPressed(4112)) {
                                if (this.atGridCenter()) {
                                    this.setState(46);
                                }
                                break;
                            }
                            this.facingLeft = !this.facingLeft;
                            break;
                        }
                        this.setState(45);
                        // 1536 in 1/256-pixel units is 6 pixels per frame.
                        this.velX = (this.facingLeft ? -1536 : 1536);
                        break;
                    }
                    case 133:
                    case 151: {
                        break;
                    }
                    default: {
                        if (this.atGridCenter() && !this.handleHopInput()) {
                            this.applyImpulse(0);
                        }
                        break;
                    }
                }
            }
            // && binds tighter than ||, so states 131 and 132 run this block even in the blocked
            // cell or area or while frozen. Every other case falls to the else branch and is put
            // into state 58.
            if (Actor.cellNearFoot != 2 && Actor.areaType != 2 && !this.isFrozen() || this.state == 131 || this.state == 132) {
                if (Actor.areaType == 6 || Actor.cellNearFoot == 6) {
                    this.moveTo(18, 0, 0, enemy);
                }
                // Bits 0x8 and 0x4 of frameCountA are one-shot: each is cleared as soon as it is
                // seen. Bit 0x8 also cancels bouncing, and bit 0x4 skips the bouncing branch for
                // this frame.
                if ((this.frameCountA & 0x8) != 0x0) {
                    Actor.bouncing = false;
                    this.frameCountA &= 0xFFFFFFF7;
                }
                else if (this.frameCountA == 0) {
                    this.frameCountA = 1;
                }
                if ((this.frameCountA & 0x4) != 0x0) {
                    this.frameCountA &= 0xFFFFFFFB;
                }
                else if (Actor.bouncing) {
                    if (Actor.mode == 2) {
                        if (Actor.activePlayer != null) {
                            Actor.activePlayer.drop();
                        }
                        Actor.activePlayer = null;
                        if (this.frameCountA < 2) {
                            this.setMode(0);
                        }
                        else {
                            // Velocities use 1/256-pixel units, and this passes the bounds' center
                            // in those units: summing the edges and shifting by 7 equals halving
                            // and shifting by 8. For example, edges 10 and 30 give 40 << 7 = 5120
                            // = 20 * 256.
                            this.grabAt(this.bounds[0] + this.bounds[2] << 7, this.bounds[1] + this.bounds[3] << 7);
                            if (Actor.activePlayer != null) {
                                // The attached sprite is created only once and then re-centered on
                                // the grabbed actor's bounds every frame.
                                if (Actor.activePlayer.attachedSprite == null) {
                                    Actor.activePlayer.addSprite(16, 15, 8, Actor.activePlayer.aiMode + 1);
                                    Actor.activePlayer.attachedSprite.facingLeft = false;
                                }
                                Actor.activePlayer.attachedSprite.posX = (Actor.activePlayer.bounds[0] + Actor.activePlayer.bounds[2]) / 2;
                                Actor.activePlayer.attachedSprite.posY = (Actor.activePlayer.bounds[1] + Actor.activePlayer.bounds[3]) / 2;
                            }
                        }
                    }
                    if (GameWorld.isTapPending() && !Actor.canAct && Actor.mode == 2) {
                        if (Actor.activePlayer != null) {
                            if (Actor.activePlayer.isHoldable()) {
                                this.setState(116);
                            }
                            else {
                                Actor.activePlayer.drop();
                                Actor.activePlayer = null;
                            }
                        }
                        else if (Actor.canAct) {
                            this.velX = 0;
                            this.velY = 0;
                            this.offsetY = 0;
                            this.setState(115);
                        }
                        Actor.climbCounter = 8;
                    }
                    if (GameWorld.isKeyHeld(65568) && (this.partner == null || this.partner.type != 10 || this.partner.state != 3)) {
                        if (Actor.mode == 0) {
                            this.velX = 0;
                            this.velY = 0;
                            this.offsetY = 0;
                            this.setState((this.state == 89) ? 91 : 77);
                        }
                        else if (Actor.mode != 8 && (Actor.mode != 1 || Actor.modeTimer <= 0) || this.state == 108) {
                            if (Actor.mode == 2) {
                                if (Actor.activePlayer != null) {
                                    if (Actor.activePlayer.isHoldable()) {
                                        if (Actor.canAct) {
                                            this.velX = 0;
                                            this.velY = 0;
                                            this.offsetY = 0;
                                            this.setState(114);
                                        }
                                        else {
                                            this.setState(116);
                                        }
                                    }
                                    else {
                                        Actor.activePlayer.drop();
                                        Actor.activePlayer = null;
                                    }
                                }
                                else if (Actor.canAct) {
                                    this.velX = 0;
                                    this.velY = 0;
                                    this.offsetY = 0;
                                    this.setState(115);
                                }
                                Actor.climbCounter = 8;
                            }
                            else if (Actor.mode == 4 && Actor.hitCount > 0) {
                                this.setState(2);
                                // Each use takes one from hitCount, and mode returns to 0 when the
                                // count runs out.
                                if (--Actor.hitCount <= 0) {
                                    this.setMode(0);
                                }
                                GameWorld.clearKeys();
                            }
                        }
                        else {
                            this.velX = 0;
                            this.velY = 0;
                            this.offsetY = 0;
                            this.setState(108);
                            GameWorld.clearKeys();
                            Actor.gaugeMax = 90;
                            // With gaugeMax just set to 90 this is always (90 - 30 + 10) / 20 = 3
                            // under integer division.
                            this.animFrame = (Actor.gaugeMax - 30 + 10) / 20;
                            this.getBox();
                            this.syncBounds();
                        }
                    }
                    else if (GameWorld.isKeyHeld(1)) {
                        GameWorld.setGameState(16);
                        GameWorld.menuActor.setState(2);
                    }
                }
                if (Actor.areaType == 7 || Actor.areaType == 9) {
                    Actor.attacking = false;
                }
                if (Actor.attacking) {
                    if (GameWorld.isKeyHeld(16398)) {
                        if (Actor.focus != null && Actor.focus.type == 21 && GameWorld.isKeyHeld(16388) && (Actor.canAct || Actor.activeTarget != null)) {
                            this.setState(27);
                            this.velY = 0;
                        }
                        else if (!GameWorld.isKeyHeld(16388) && (!this.facingLeft || !GameWorld.isKeyHeld(2)) && (this.facingLeft || !GameWorld.isKeyHeld(8))) {
                            if (!this.facingLeft && GameWorld.isKeyHeld(2) || this.facingLeft && GameWorld.isKeyHeld(8)) {
                                if (!Actor.canAct && Actor.activeTarget == null) {
                                    this.setState(23);
                                }
                                else if (this.state != 89 && this.state != 40 && this.state != 38) {
                                    this.setState(22);
                                }
                                else if (GameWorld.getTile((this.bounds[0] + this.bounds[2]) / 2 / 24, this.bounds[1] / 24 - 1) <= 12) {
                                    this.setState(22);
                                }
                                this.velY = 0;
                            }
                        }
                        else {
                            this.velY = 0;
                            if (GameWorld.itemCount > 0) {
                                this.setState(3);
                            }
                            else if (this.state != 15 && this.state != 16) {
                                // In states 89, 40 and 38 the tile above decides: at most 12
                                // switches to state 24, otherwise the state is left as it is.
                                if (this.state != 89 && this.state != 40 && this.state != 38) {
                                    if (!Actor.canAct && Actor.activeTarget == null) {
                                        this.setState(25);
                                    }
                                    else {
                                        this.setState(24);
                                    }
                                }
                                else if (GameWorld.getTile((this.bounds[0] + this.bounds[2]) / 2 / 24, this.bounds[1] / 24 - 1) <= 12) {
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
                    else if ((this.facingLeft && GameWorld.isKeyReleased(8256) || !this.facingLeft && GameWorld.isKeyReleased(4112)) && GameWorld.itemCount > 0) {
                        this.setState(30);
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
                if (Actor.actionHeld) {
                    if (Actor.cellNearFoot == 10) {
                        // 137 is 0x80|0x8|0x1: the actor is anchored to its current bottom and
                        // column center first, then switched to state 61.
                        this.alignTo(61, 137);
                        this.velX = 0;
                        this.velY = 0;
                        this.offsetY = 0;
                    }
                    else if (Actor.areaType != 9 && Actor.levelKindB != 9 || Actor.ammo2 != 9) {
                        if (Actor.airborne && (this.isOnRope() || this.isOnLadder())) {
                            this.velX = 0;
                            this.velY = 0;
                            this.offsetY = 0;
                        }
                    }
                    else if (GameWorld.isKeyHeld(16388) || this.state == 51) {
                        // 40 is 0x20|0x8: state 61 and its box are applied first, then the column
                        // is snapped and the box is centered vertically on centerY.
                        this.alignTo(61, 40);
                        this.velX = 0;
                        this.velY = 0;
                        this.offsetY = 0;
                    }
                }
                // Any attached sprite of type 14 is dropped along with the impulse.
                if (Actor.climbing && GameWorld.isKeyHeld(33024)) {
                    this.applyImpulse(2560);
                    if (this.attachedSprite != null && this.attachedSprite.type == 14) {
                        this.drop();
                    }
                }
                if ((Actor.blocking && GameWorld.isKeyPressed(4112)) || (Actor.grounded && GameWorld.isKeyPressed(8256))) {
                    // 32 is 0x20 alone: the state 51 box is centered on centerY, and the actor
                    // then moves a full 24-pixel cell in its facing direction.
                    this.alignTo(51, 32);
                    this.posX += (this.facingLeft ? -24 : 24);
                    this.velX = (this.facingLeft ? -1536 : 1536);
                    this.velY = -512;
                }
                // ammo is used as a one-frame marker here, and the consumed keys are cleared.
                if (Actor.grounded2 && (GameWorld.isKeyPressed(16388) || GameWorld.isKeyHeld(16388) || (this.facingLeft && (GameWorld.isKeyPressed(8264) || GameWorld.isKeyHeld(8264))) || (!this.facingLeft && (GameWorld.isKeyPressed(4114) || GameWorld.isKeyHeld(4114))))) {
                    this.ammo = 1;
                    GameWorld.clearKeys();
                }
                if (Actor.airborne2 && Actor.areaType == 5) {
                    this.setState(46);
                    this.offsetY = 0;
                    this.offsetX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    // This snaps to the middle of the row holding the top edge: bounds[1] 50 gives
                    // 48 + 12 = 60.
                    this.posY = this.bounds[1] / 24 * 24 + 12;
                }
                // resetMotion is not called in states 33, 24 and 25, even on these cells.
                if ((Actor.cellNearFoot == 13 || Actor.cellNearFoot == 12 || Actor.cellNearFoot == 24 || Actor.cellNearFoot == 25 || Actor.cellNearFoot == 26 || Actor.cellNearFoot == 27 || (Actor.cellNearFoot >= 14 && Actor.cellNearFoot <= 17 && GameWorld.isKeyHeld(33024))) && this.state != 33 && this.state != 24 && this.state != 25) {
                    this.resetMotion();
                }
                Actor.actionDone = false;
                Actor.resetPending = false;
            }
            else {
                this.velY = 0;
                this.offsetY = 0;
                this.setState(58);
                Actor.resetPending = false;
                Actor.actionDone = false;
            }
        }
    }

    /**
     * setStateTo is the state to enter, and anchorFlags picks how posX and posY are moved onto the
     * bounds or the grid.
     */
    public void alignTo(final int setStateTo, final int anchorFlags) {
        // Bit 0x1 decides the order of state change and anchoring. Without it the new state is set
        // and getBox refreshes the bounds before anchoring, so anchors use the new state's box.
        // With it, anchoring uses the bounds already held, getBox is not called, and the state
        // changes only at the end. For example, 137 (0x80|0x8|0x1) anchors to the old bottom and
        // snaps the column, then switches state.
        if ((anchorFlags & 0x1) == 0x0) {
            this.setState(setStateTo);
            this.getBox();
        }
        // Only one horizontal anchor applies, in priority order 0x800, 0x1000, 0x4, 0x8. Vertical
        // anchors form a separate chain, and the 0x10 row snap runs after either one.
        if ((anchorFlags & 0x800) != 0x0) {
            this.posX = this.bounds[0];
        }
        else if ((anchorFlags & 0x1000) != 0x0) {
            this.posX = this.bounds[2];
        }
        else if ((anchorFlags & 0x4) != 0x0) {
            this.posX += Actor.centerX2 - (this.bounds[0] + this.bounds[2] >> 1);
        }
        else if ((anchorFlags & 0x8) != 0x0) {
            // This centers posX in its 24-pixel column: posX 50 gives 50 % 24 = 2, so 50 - (2 -
            // 12) = 60. It holds only for non-negative posX, because Java's % keeps the sign of
            // the dividend.
            this.posX -= this.posX % 24 - 12;
        }
        if ((anchorFlags & 0x40) != 0x0) {
            this.posY = this.bounds[1];
        }
        else if ((anchorFlags & 0x80) != 0x0) {
            this.posY = this.bounds[3];
        }
        else if ((anchorFlags & 0x2000) != 0x0) {
            // This gives the last pixel row above the 24-pixel row holding the bottom edge:
            // bounds[3] 70 gives 48 - 1 = 47.
            this.posY = this.bounds[3] / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x4000) != 0x0) {
            // Adding 12 rounds the bottom edge to the nearest row boundary: bounds[3] 70 gives 82
            // / 24 * 24 - 1 = 71, while 58 gives 47.
            this.posY = (this.bounds[3] + 12) / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x100) != 0x0) {
            this.posY = this.bounds[1] / 24 * 24 - 1;
        }
        else if ((anchorFlags & 0x200) != 0x0) {
            // This gives the last pixel of the row that holds the top edge: bounds[1] 50 gives 3 *
            // 24 - 1 = 71.
            this.posY = (this.bounds[1] / 24 + 1) * 24 - 1;
        }
        else if ((anchorFlags & 0x20) != 0x0) {
            this.posY += Actor.centerY - (this.bounds[1] + this.bounds[3] >> 1);
        }
        else if ((anchorFlags & 0x400) != 0x0) {
            // This doubles the distance from the top edge to posY: posY 40 with bounds[1] 30
            // becomes 50.
            this.posY += this.posY - this.bounds[1];
        }
        if ((anchorFlags & 0x10) != 0x0) {
            // This row snap works like the 0x8 column snap and runs after any vertical anchor:
            // posY 40 gives 40 - (16 - 12) = 36.
            this.posY -= this.posY % 24 - 12;
        }
        if ((anchorFlags & 0x1) != 0x0) {
            this.setState(setStateTo);
        }
    }

    /**
     * This runs each frame for a non-player actor and reacts to the player by this actor's state.
     * Most handled states mark the frame as done.
     */
    protected void interact(final Enemy enemy) {
        // This clears both frame flags up front. Every handled state sets actionDone again, and
        // the default case leaves it false so think runs its own switch.
        Actor.actionDone = false;
        Actor.resetPending = false;
        // The player's 0x80 bit is read before the switch and stored after it, so savedFlag always
        // holds the value from the start of this call, even if a case changes the bit.
        final boolean playerMarked = (GameWorld.player.frameCountA & 0x80) != 0x0;
        switch (this.state) {
            case 0:
            case 3: {
                if ((Actor.canAct || Actor.activeTarget != null) && intersects(GameWorld.player.bounds, this.bounds) && GameWorld.player.frameCountA == 2) {
                    if (GameWorld.isKeyPressed(16388)) {
                        if (this.ammo != -1) {
                            if (this.counter == 0) {
                                final Enemy target = GameWorld.findActor(this.ammo);
                                if (target != null) {
                                    GameWorld.player.attachTo(target);
                                }
                            }
                            else {
                                GameWorld.scrollTarget = (LayoutConstants.screenHeight >> 1);
                            }
                            if (GameWorld.player.state != 5) {
                                // All four aliases are the same player object, so this chain only
                                // zeroes its velocity and offsets.
                                final Actor player = GameWorld.player;
                                final Actor player2 = GameWorld.player;
                                final Actor player3 = GameWorld.player;
                                final int n = 0;
                                GameWorld.player.offsetY = n;
                                player3.offsetX = n;
                                player2.velY = n;
                                player.velX = n;
                                GameWorld.player.posX = this.posX;
                                GameWorld.player.setState(5);
                            }
                        }
                        GameWorld.clearKeys();
                    }
                    // With counter 1 the attachment is renewed every frame while the player is in
                    // state 5.
                    if (this.ammo != -1 && this.counter == 1 && GameWorld.player.state == 5) {
                        if (GameWorld.player.atGridCenter()) {
                            final Actor player4 = GameWorld.player;
                            player4.flags |= 0x40;
                        }
                        final Enemy target2 = GameWorld.findActor(this.ammo);
                        if (target2 != null) {
                            GameWorld.player.attachTo(target2);
                        }
                    }
                }
                // The move to state 42 needs a partner of type 4 in state 72.
                if (this.altTargetIndex != -1 && this.partner != null && this.partner.type == 4 && this.partner.state == 72) {
                    this.setState(42);
                }
                Actor.actionDone = true;
                break;
            }
            case 4: {
                if (this.atGridCenter()) {
                    this.setState(3);
                }
                Actor.actionDone = true;
                break;
            }
            case 1:
            case 2: {
                if (this.ammo != -1 && GameWorld.isKeyHeld(16388) && intersects(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.clearKeys();
                }
                if (this.partner == null && this.altTargetIndex != -1) {
                    this.attachTo(GameWorld.findActor(this.altTargetIndex));
                }
                if (this.partner != null && this.partner.type == 4 && this.partner.state == 75) {
                    this.setState(4);
                }
                Actor.actionDone = true;
                break;
            }
            case 5: {
                // The player's posY must be less than 6 pixels above this actor's posY, or
                // anywhere below it.
                if ((GameWorld.isKeyPressed(2) || GameWorld.isKeyPressed(16388) || GameWorld.isKeyPressed(8)) && intersects(GameWorld.player.bounds, this.bounds) && this.posY - GameWorld.player.posY < 6) {
                    GameWorld.lastInteracted = enemy;
                    GameWorld.player.moveTo(19, this.state, 0, enemy);
                    GameWorld.clearKeys();
                }
                Actor.actionDone = true;
                break;
            }
            case 10: {
                if (intersects(GameWorld.player.bounds, this.bounds) && GameWorld.player.state == 104) {
                    this.setState(11);
                }
                Actor.actionDone = true;
                break;
            }
            case 11: {
                if (this.atGridCenter()) {
                    this.setState(19);
                }
                Actor.actionDone = true;
                break;
            }
            case 12: {
                if (intersects(GameWorld.player.bounds, this.bounds)) {
                    this.setState(18);
                    this.getBox();
                    GameWorld.player.posX = this.posX;
                    GameWorld.player.setState(103);
                    GameWorld.player.posY = this.posY;
                    GameWorld.player.velY = 0;
                    final Actor player5 = GameWorld.player;
                    final int n2 = GameWorld.player.facingLeft ? -3072 : 3072;
                    player5.velX = n2;
                    this.velX = n2;
                    this.cooldown = 0;
                }
                Actor.actionDone = true;
                break;
            }
            case 14: {
                if (intersects(GameWorld.player.hitBounds, this.bounds) && canLink()) {
                    GameWorld.player.clearIdle();
                    GameWorld.player.setAnimation(2);
                    GameWorld.playSound(11);
                    this.setState(15);
                }
                this.tickAnimation();
                Actor.actionDone = true;
                break;
            }
            case 15: {
                if (this.atGridCenter()) {
                    this.flags |= 0x40;
                }
                Actor.actionDone = true;
                break;
            }
            case 17: {
                if (this.atGridCenter()) {
                    GameWorld.removeActor(enemy);
                }
                Actor.actionDone = true;
                break;
            }
            case 16: {
                this.getBox();
                // This triggers only while the player moves downward (positive velY) and its x
                // lies strictly inside the box edges.
                if (GameWorld.player.velY > 0 && GameWorld.player.posX > this.bounds[0] && GameWorld.player.posX < this.bounds[2] && intersects(GameWorld.player.bounds, this.bounds)) {
                    this.setState(17);
                    GameWorld.player.setState(25);
                    GameWorld.player.velX = (GameWorld.player.facingLeft ? -2304 : 2304);
                    GameWorld.player.velY = -5120;
                }
                Actor.actionDone = true;
                break;
            }
            case 18: {
                // This state lasts about counter / 12 frames: counter 120 ends when cooldown
                // reaches 11.
                if (++this.cooldown > this.counter / 12) {
                    this.velX = 0;
                    GameWorld.player.setState(51);
                    this.setState(25);
                }
                // State 25 on the player also ends this state early, on the same frame.
                if (GameWorld.player.state == 25) {
                    this.velX = 0;
                    this.setState(25);
                }
                Actor.actionDone = true;
                break;
            }
            case 19: {
                if (this.atGridCenter()) {
                    this.flags |= 0x40;
                }
                Actor.actionDone = true;
                break;
            }
            case 22:
            case 24: {
                if (this.atGridCenter()) {
                    this.flags |= 0x40;
                }
                Actor.actionDone = true;
                break;
            }
            case 43: {
                this.getBox();
                if ((Actor.canAct || Actor.activeTarget != null) && intersects(GameWorld.player.bounds, this.bounds)) {
                    if (GameWorld.isKeyPressed(65568)) {
                        if (this.attachedSprite != null) {
                            this.drop();
                        }
                        this.setState(44);
                        GameWorld.player.setState(136);
                        final Actor player7 = GameWorld.player;
                        final Actor player8 = GameWorld.player;
                        final Actor player9 = GameWorld.player;
                        final int n3 = 0;
                        GameWorld.player.offsetY = n3;
                        player9.velY = n3;
                        player8.offsetX = n3;
                        player7.velX = n3;
                        GameWorld.player.posX = this.posX;
                    }
                    else {
                        if (this.attachedSprite == null) {
                            this.addSprite(14, 13, 4, 302);
                        }
                        // Bit 0x80 of the sprite is cleared while the player overlaps with control
                        // available, and set again once the player leaves.
                        this.attachedSprite.flags &= 0xFFFFFF7F;
                        this.attachedSprite.posY = this.bounds[1] - 40;
                        this.attachedSprite.posX = this.posX;
                        this.attachedSprite.facingLeft = false;
                    }
                }
                else if (this.attachedSprite != null) {
                    this.attachedSprite.flags |= 0x80;
                }
                Actor.actionDone = true;
                break;
            }
            case 44: {
                if (this.atGridCenter()) {
                    Actor.climbCounter = 8;
                    this.setState(45);
                    GameWorld.player.setState(137);
                    // climbCounter is set to 8 here. State 45 ends through state 47 once it runs
                    // out, unless updateClimb ends it first.
                    GameWorld.player.spawnAt(17, 45);
                }
                Actor.actionDone = true;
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
                Actor.actionDone = true;
                break;
            }
            case 47: {
                if (this.atGridCenter()) {
                    this.setState(43);
                }
                Actor.actionDone = true;
                break;
            }
            case 46: {
                if (this.atGridCenter()) {
                    if (this.ammo != -1) {
                        final Actor target3 = GameWorld.findActor(this.ammo);
                        if (target3 != null) {
                            if (GameWorld.isFlagSet(1)) {
                                GameWorld.clearFlag(1);
                                GameWorld.playSound(9);
                            }
                            // The target is switched to state 4 and its 0x10 flag is set. The
                            // target's own state 4 later returns it to state 3 at a grid center.
                            target3.setState(4);
                            target3.flags |= 0x10;
                        }
                    }
                    // cooldown starts at counter and falls every second frame in state 48, so
                    // counter 30 lasts about 60 frames.
                    this.cooldown = this.counter;
                    this.setState(48);
                    this.flags |= 0x10;
                }
                Actor.actionDone = true;
                break;
            }
            case 48: {
                // counts down every second frame
                if (GameWorld.frameCount % 2 == 0) {
                    --this.cooldown;
                }
                // Player state 6 cuts the wait short.
                if (GameWorld.player.state == 6) {
                    this.cooldown = 0;
                }
                if (this.cooldown <= 0) {
                    this.setState(49);
                }
                Actor.actionDone = true;
                break;
            }
            case 49: {
                if (this.atGridCenter()) {
                    if (this.ammo != -1) {
                        final Actor target4 = GameWorld.findActor(this.ammo);
                        if (target4 != null) {
                            target4.setState(42);
                        }
                    }
                    this.setState(43);
                    this.cooldown = 0;
                }
                Actor.actionDone = true;
                break;
            }
            case 42: {
                if (this.atGridCenter()) {
                    this.setState(2);
                }
                Actor.actionDone = true;
                break;
            }
            case 50: {
                if (Actor.canAct && GameWorld.player.state != 15 && GameWorld.player.state != 16 && intersects(GameWorld.player.bounds, this.bounds)) {
                    // This keeps 60% of the speed, with integer division truncating toward zero:
                    // 1000 becomes 600.
                    GameWorld.player.velX = GameWorld.player.velX * 60 / 100;
                }
                Actor.actionDone = true;
                break;
            }
            case 55: {
                if (this.atGridCenter()) {
                    GameWorld.removeActor(enemy);
                }
                Actor.actionDone = true;
                break;
            }
            case 54: {
                if (this.atGridCenter()) {
                    enemy.reactToNeighbours();
                    this.setState(55);
                }
                Actor.actionDone = true;
                break;
            }
            case 56: {
                // These bounds are applied only on frame 0 when actionFlag is 0. State 57 and 62
                // do the same on frame 1 with the flag set to true.
                if (this.animFrame == 0 && this.actionFlag == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, false);
                }
                if ((Actor.canAct || Actor.activeTarget != null) && intersects(GameWorld.player.hitBounds, this.bounds)) {
                    GameWorld.player.setState(10);
                }
                Actor.actionDone = true;
                break;
            }
            case 57: {
                if (this.animFrame == 1 && this.actionFlag == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, true);
                }
                if (this.atGridCenter()) {
                    GameWorld.removeActor(enemy);
                }
                Actor.actionDone = true;
                break;
            }
            case 68: {
                if (this.atGridCenter()) {
                    GameWorld.removeActor(enemy);
                }
                Actor.actionDone = true;
                break;
            }
            case 64: {
                if (this.atGridCenter()) {
                    this.setState(65);
                }
                Actor.actionDone = true;
                break;
            }
            case 65:
            case 66: {
                this.getBox();
                // Any type 11 actor that the hit box touches is sent to state 57, which removes it
                // at its next grid center.
                for (int i = 0; i < GameWorld.actorCount; ++i) {
                    if (GameWorld.actors[i].type == 11 && intersects(this.hitBounds, GameWorld.actors[i].bounds)) {
                        GameWorld.actors[i].setState(57);
                    }
                }
                if (intersects(this.hitBounds, GameWorld.player.bounds)) {
                    GameWorld.player.moveTo(4, 0, 0, enemy);
                }
                // A groundY of 66 keeps the actor in this state, while any other value cycles 67,
                // 64 and 65.
                if (this.groundY != 66 && this.atGridCenter()) {
                    this.setState(67);
                }
                Actor.actionDone = true;
                break;
            }
            case 67: {
                if (this.atGridCenter()) {
                    this.setState(64);
                }
                Actor.actionDone = true;
                break;
            }
            case 59:
            case 60:
            case 61: {
                // Player state 51 is excluded from this impulse. Touching states 60 and 61 also
                // moves the player, even if the impulse already fired.
                if (GameWorld.player.state != 51 && (isHazardType(GameWorld.player.state) || GameWorld.player.state == 41 || GameWorld.player.state == 69 || GameWorld.player.state == 70) && intersects(GameWorld.player.bounds, this.bounds)) {
                    GameWorld.player.applyImpulse(2560);
                }
                if (intersects(GameWorld.player.bounds, this.bounds) && this.state != 59) {
                    GameWorld.player.moveTo(4, 0, 0, enemy);
                }
                Actor.actionDone = true;
                break;
            }
            case 62: {
                if (this.animFrame == 1 && this.actionFlag == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, true);
                }
                if (this.atGridCenter()) {
                    GameWorld.removeActor(enemy);
                }
                Actor.actionDone = true;
                break;
            }
            // There is no break here: state 89 zeroes velY and then runs the state 90 code.
            case 89:
                this.velY = 0;
            case 90: {
                if (this.partner == null && this.ammo != -1) {
                    final Enemy target5 = GameWorld.findActor(this.ammo);
                    if (target5 != null) {
                        this.attachTo(target5);
                        this.ammo = -1;
                        this.posX = this.partner.posX;
                        final int n5 = 0;
                        this.offsetX = n5;
                        this.offsetY = n5;
                        final int n6 = 0;
                        this.velX = n6;
                        this.velY = n6;
                        if (this.state == 90) {
                            // counter pixels per frame in 1/256 units, scaled by mode2. A product
                            // of zero leaves the platform still, in state 89.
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
                // activeTarget holds at most one ridden actor at a time, so a second overlapping
                // one is not taken until the first lets go.
                if (Actor.activeTarget == null) {
                    // The ride starts only while the player is not rising and its x lies strictly
                    // between the box edges.
                    if (GameWorld.player.velY >= 0 && GameWorld.player.posX > this.bounds[0] && GameWorld.player.posX < this.bounds[2] && intersects(GameWorld.player.bounds, this.bounds)) {
                        Actor.activeTarget = enemy;
                        // A still platform in state 89 starts moving when it is first stepped on,
                        // if it has a non-zero speed.
                        if (this.counter * this.mode2 != 0 && this.state == 89) {
                            this.velY = (this.counter << 8);
                            this.velY *= this.mode2;
                            this.setState(90);
                        }
                        GameWorld.player.setState(7);
                        // The player is held one pixel below the top edge and given the platform's
                        // velocity and offsets, so the two move together.
                        GameWorld.player.posY = this.bounds[1] + 1;
                        GameWorld.player.velX = this.velX;
                        GameWorld.player.velY = this.velY;
                        GameWorld.player.offsetX = this.offsetX;
                        GameWorld.player.offsetY = this.offsetY;
                        // The same keys that start the ride can also leave it at once through
                        // state 25.
                        if (GameWorld.isKeyPressed(16388) || GameWorld.isKeyHeld(16388) || (GameWorld.player.facingLeft && (GameWorld.isKeyPressed(2) || GameWorld.isKeyHeld(2))) || (!GameWorld.player.facingLeft && (GameWorld.isKeyPressed(8) || GameWorld.isKeyHeld(8)))) {
                            GameWorld.player.setState(25);
                        }
                    }
                }
                else if (Actor.activeTarget == enemy) {
                    // The ride ends as soon as the boxes stop overlapping, which lets another
                    // actor take activeTarget.
                    if (!intersects(GameWorld.player.bounds, this.bounds)) {
                        Actor.activeTarget = null;
                    }
                    else {
                        GameWorld.player.posY = this.bounds[1] + 1;
                        GameWorld.player.velY = this.velY;
                        GameWorld.player.offsetY = this.offsetY;
                    }
                }
                Actor.actionDone = true;
                break;
            }
            default: {
                break;
            }
        }
        Actor.savedFlag = playerMarked;
    }

    /**
     * Code 0 adds n2 to aiMode. Code 1 with n2 of 1 clears 0x20, 0 sets 0x20 and 2 sets 0x10. Any
     * other code or value has no effect.
     */
    void applyEffect(final int n, final int n2) {
        switch (n) {
            case 0: {
                if (n2 != 0) {
                    this.aiMode += n2;
                    break;
                }
                break;
            }
            case 1: {
                if (n2 == 1) {
                    this.flags &= 0xFFFFFFDF;
                    break;
                }
                if (n2 == 0) {
                    this.flags |= 0x20;
                    break;
                }
                if (n2 == 2) {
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
}
