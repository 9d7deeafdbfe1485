package com.solsatra.android.GAND.GloftASCR.ML;

// Level object: static tuning values and the per-state step logic that reacts to the player.
public class LevelObject extends Actor
{
    /**
     * The static initializer reads screenHeight once when the class loads. With 320 the bounds are
     * 130 and 205, and later changes to screenHeight are not picked up.
     */
    static int leftBound = LayoutConstants.screenHeight / 2 - 30;
    static int rightBound = LayoutConstants.screenHeight / 2 + 45;
    static int maxRange = 500;
    static int fleeY = 55;
    static int stepOffset = 12;
    static int bodyHeight2 = 28;
    static int frameHeight = 28;
    static int deathDelay = 65;
    static int phase = 0;

    // Per-state update for objects the player can ride, push, grab or trigger.
    private void stepActive() {
        // This variable is shared by every case that looks up a linked object by id.
        Actor entry;
        switch (state) {
            case 0:
                // There is no break here, so state 0 clears attachedSprite and then runs the state
                // 23 logic.
                attachedSprite = null;
            case 23: {
                if (Game.player.state == 58) {
                    Game.player.attachTo(null);
                    velX = 0;
                }
                else {
                    getBox();
                    velX = 0;
                    if (Actor.activeTarget != this && this == Game.player.partner) {
                        handleSteeringInput();
                    }
                    else if (Actor.activeTarget != this && Math.abs(Game.player.posX - posX) < 60 + 12 && Game.player.state != 58) {
                        if (Math.abs(Game.player.posY - posY) < 24 * 2) {
                            checkFall();
                        }
                        if (Game.player.state == 87) {
                            handleSteeringInput();
                        }
                        else if (Actor.isPassableType(Game.player.state) && Game.player.isBehind(this) && Game.player.posY > bounds[1] + bounds[3] >> 1 && Math.abs(Game.player.posY - posY) < 24) {
                            // The state 23 check means only state 0 lets the key attach the
                            // player.
                            if (Game.isKeyPressed(65568) && state != 23) {
                                Game.resetKeys();
                                Game.player.attachTo(this);
                            }
                            if (Actor.overlaps(Game.player.bounds, bounds) || Game.player.partner == this) {
                                Game.player.velX = 0;
                                Game.player.velY = 0;
                                if (Game.player.posX - posX < 0) {
                                    // The player is placed flush against the left side: the
                                    // object's half width plus the player's right extent. For
                                    // example, with posX 100, width 48 and right extent 10, the
                                    // result is 66.
                                    Game.player.posX = posX - (bounds[2] - bounds[0] >> 1) - (Game.player.bounds[2] - Game.player.posX);
                                }
                                else if (Game.player.posX - posX > 0) {
                                    // This mirrors the left case, using the player's left extent.
                                    Game.player.posX = posX + (bounds[2] - bounds[0] >> 1) + (Game.player.posX - Game.player.bounds[0]);
                                }
                                handleSteeringInput();
                            }
                        }
                        else if (Actor.activeTarget == null && Game.player.posY < bounds[1] + bounds[3] >> 1 && Actor.overlaps(Game.player.bounds, bounds)) {
                            if (!Actor.isHazardType(Game.player.state) && Game.player.state != 42) {
                                if (Game.player.state == 71) {
                                    Game.player.applyImpulse(2560);
                                }
                                else if (Game.player.state == 72) {
                                    Game.player.posX += (Game.player.facingLeft ? -12 : 12);
                                    Game.player.facingLeft = !Game.player.facingLeft;
                                    Game.player.setState(0);
                                }
                            }
                            else if (Game.player.velY > 0 && Game.player.posX > bounds[0] && Game.player.posX < bounds[2]) {
                                // Player lands on top of the object
                                Actor.activeTarget = this;
                                Game.player.setState(7);
                                // This puts the player one pixel below the object's top edge.
                                Game.player.posY = bounds[1] + 1;
                                Game.player.velX = 0;
                                Game.player.velY = 0;
                                Game.player.offsetY = 0;
                                // A held or pressed key, in the direction being faced, switches
                                // the landing straight to state 25.
                                if (Game.isKeyPressed(16388) || Game.isKeyHeld(16388) || (Game.player.facingLeft && (Game.isKeyPressed(2) || Game.isKeyHeld(2))) || (!Game.player.facingLeft && (Game.isKeyPressed(8) || Game.isKeyHeld(8)))) {
                                    Game.player.setState(25);
                                }
                            }
                            else {
                                // Push the player out to the side of the object
                                if (Game.player.posX <= posX && Game.player.velX > 0) {
                                    // The player's centre is set half of each width away from the
                                    // object. Widths 20 and 48 at posX 100 give 66.
                                    Game.player.posX = posX - (Game.player.bounds[2] - Game.player.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
                                    Game.player.offsetX = 0;
                                    Game.player.velX = 0;
                                }
                                else if (Game.player.posX > posX && Game.player.velX < 0) {
                                    Game.player.posX = posX + (Game.player.bounds[2] - Game.player.bounds[0]) / 2 + (bounds[2] - bounds[0]) / 2;
                                    Game.player.offsetX = 0;
                                    Game.player.velX = 0;
                                }
                                Game.player.applyImpulse(2560);
                            }
                        }
                    }
                    else if (Actor.activeTarget == this && (Game.player.state < 159 || Game.player.state > 161) && !Actor.overlaps(Game.player.bounds, bounds)) {
                        Actor.activeTarget = null;
                    }
                    else if ((Actor.canAct || Actor.activeTarget != null) && Actor.overlaps(Game.player.hitBounds, bounds) && Math.abs(posY - Game.player.posY) < 24 * 2) {
                        Game.player.setState(10);
                    }
                    // The partner is resolved lazily from partnerId and retried every tick while
                    // findObject returns null.
                    if (partner == null && partnerId != -1) {
                        partner = Game.findObject(partnerId);
                    }
                    // The object starts to fall unless its partner is type 4 or isBlockedAhead()
                    // returns true.
                    if ((partner == null || partner.type != 4) && !this.isBlockedAhead()) {
                        // Nothing underneath: start falling
                        this.setState(10);
                        groundY = posY;
                        velX = 0;
                        velY = 1280 * 2;
                        // A player in one of these states is released so it does not stay attached
                        // to the falling object.
                        if (Game.player.state == 86 || Game.player.state == 87 || Game.player.state == 39 || Game.player.state == 85) {
                            Game.player.attachTo(null);
                            Game.player.setState(0);
                            Game.resetKeys();
                        }
                    }
                }
                break;
            }
            case 14: {
                if (Game.player.state == 58) {
                    velX = 0;
                    Game.player.attachTo(null);
                    break;
                }
                getBox();
                if (Game.player.partner == null && Game.attachCooldown <= 0) {
                    if (Actor.overlaps(Game.player.bounds, bounds)) {
                        if (Actor.isHazardType(Game.player.state) || (Game.isKeyPressed(16388) && Actor.isPassableType(Game.player.state))) {
                            Game.player.attachTo(this);
                            Game.player.setState(61);
                            Game.player.posX = posX;
                            if (bounds[1] > Game.player.bounds[1]) {
                                Game.player.posY = bounds[1] + Game.player.bounds[3] - Game.player.bounds[1];
                            }
                            velX = 0;
                            velY = 0;
                        }
                    }
                    else if (posX > Game.player.bounds[0] && posX < Game.player.bounds[2] && bounds[1] - Game.player.bounds[3] > 0 && bounds[1] - Game.player.bounds[3] < 24 && Game.isKeyPressed(33024)) {
                        Game.player.attachTo(this);
                        Game.player.setState(61);
                        Game.player.getBox();
                        Game.player.posX = posX;
                        Game.player.posY = bounds[1] + Game.player.bounds[3] - Game.player.bounds[1];
                        velX = 0;
                        velY = 0;
                    }
                }
                else if (Game.player.partner == this) {
                    if (Game.player.state == 58) {
                        Game.player.attachTo(null);
                        break;
                    }
                    if (Actor.overlaps(Game.player.bounds, bounds)) {
                        if (!Actor.isHazardType(Game.player.state)) {
                            Game.player.posX = posX;
                        }
                        // In area type 22 this key does nothing. From area type 12 and up it
                        // detaches the player instead of using state 59.
                        if (Game.isKeyPressed(16388) && Actor.areaType != 22) {
                            Game.player.velX = 0;
                            if (Actor.areaType >= 12) {
                                Game.player.attachTo(null);
                                Game.player.alignTo(63, 257);
                                Game.resetKeys();
                                break;
                            }
                            Game.player.setState(59);
                            Game.player.velY = -1024 * 2;
                            // If the object's top has a larger y than the player's, the player is
                            // repositioned and the upward speed cancelled.
                            if (bounds[1] > Game.player.bounds[1]) {
                                Game.player.posY = bounds[1] + Game.player.bounds[3] - Game.player.bounds[1];
                                Game.player.velY = 0;
                            }
                            break;
                        }
                        else if (Game.isKeyPressed(33024)) {
                            Game.player.velX = 0;
                            if (Actor.canAct) {
                                Game.player.attachTo(null);
                                Game.player.alignTo(0, 8201);
                                Game.resetKeys();
                            }
                            else {
                                Game.player.setState(60);
                                Game.player.velY = 1024 * 2;
                            }
                        }
                        else if (Game.isKeyPressed(4096 + 16) && this.isPathClear(true)) {
                            // The chained assignment gives the object and the player the same
                            // speed, -1536.
                            Game.player.velX = (velX = -768 * 2);
                            facingLeft = true;
                            Game.player.facingLeft = true;
                            this.setState(22);
                            Game.player.setState(62);
                        }
                        else if (Game.isKeyPressed(8192 + 64) && this.isPathClear(false)) {
                            Game.player.velX = (velX = 768 * 2);
                            facingLeft = false;
                            Game.player.facingLeft = false;
                            this.setState(22);
                            Game.player.setState(62);
                        }
                        else if (Game.isKeyPressed(2) && Actor.areaType != 22 && !Actor.isHazardType(Game.player.state)) {
                            Game.player.facingLeft = true;
                            Game.player.setState(25);
                        }
                        else if (Game.isKeyPressed(8) && Actor.areaType != 22 && !Actor.isHazardType(Game.player.state)) {
                            Game.player.facingLeft = false;
                            Game.player.setState(25);
                        }
                        else if (!Actor.isHazardType(Game.player.state)) {
                            Game.player.setState(61);
                            Game.player.velX = 0;
                            Game.player.velY = 0;
                            Game.player.posX = posX;
                        }
                    }
                    else {
                        Game.player.attachTo(null);
                    }
                }
                break;
            }
            case 4: {
                // The player's box midpoint must be above the object's top edge, and the player
                // must not be rising.
                if (Actor.overlaps(Game.player.bounds, bounds) && Game.player.velY >= 0 && Game.player.bounds[1] + Game.player.bounds[3] >> 1 < bounds[1]) {
                    Game.player.requestMove(2);
                    Game.player.facingLeft = !facingLeft;
                    Game.player.moveTo(11, attributes, groundY, this);
                    this.setState(5);
                }
                break;
            }
            case 3:
            case 21: {
                getBox();
                if (Game.player.partner == this && Game.player.state != 58) {
                    Game.player.updateOnPlatform();
                }
                if (this.atGridCenter()) {
                    this.setState(2);
                }
                break;
            }
            case 5: {
                if (this.atGridCenter()) {
                    this.setState(4);
                }
                break;
            }
            case 6: {
                ++cooldown;
                // In this state groundY is a tick threshold, not a position. With attributes
                // nonzero, direction becomes 1 once cooldown reaches it, which triggers the state
                // change without the player.
                direction = attributes != 0 && cooldown >= groundY ? 1 : 0;
                if ((Actor.overlaps(Game.player.bounds, bounds) && Game.player.facingLeft == facingLeft) || direction != 0) {
                    cooldown = 0;
                    if (direction == 0) {
                        Game.player.moveTo(24, 255 + 24 - 196, 0, this);
                    }
                    this.setState(7);
                }
                break;
            }
            case 7: {
                getBox();
                if (this.atGridCenter()) {
                    this.setState(6);
                    Game.player.setState(51);
                    // The player is launched 1280 along the object's facing and moved down 48
                    // pixels.
                    Game.player.velX = (facingLeft ? -1280 : 1280);
                    Game.player.posY += 24 * 2;
                    break;
                }
                if (direction == 0) {
                    // A box of nonzero width uses move 24. Otherwise move 25 is used only while
                    // bounds[0] differs from posX.
                    if (bounds[0] != bounds[2]) {
                        Game.player.moveTo(24, 255 - 172, 0, this);
                        break;
                    }
                    if (bounds[0] != posX) {
                        Game.player.moveTo(24 + 1, 255 - 172, 0, this);
                    }
                }
                break;
            }
            case 1: {
                // The sound plays on animation frame 1 only while actionFlag is 0.
                if (animFrame == 1 && actionFlag == 0) {
                    Game.playSound(15);
                }
                if (this.atGridCenter()) {
                    Game.removeObject(this);
                }
                break;
            }
            case 2: {
                getBox();
                // Integer division truncates toward zero, so these tests mean |dx| < 24 and |dy| <
                // 48 pixels. For example, dx = -23 gives 0 and passes, while dx = 24 gives 1 and
                // fails.
                if (Game.player.partner == null && Game.player.frameCountA == 2 && bounds[0] < Game.player.posX && bounds[2] > Game.player.posX && Math.abs((posX - Game.player.posX) / 24) < 1 && Math.abs((posY - Game.player.posY) / 24) < 2 && facingLeft == Game.player.facingLeft && Actor.isPassableType(Game.player.state)) {
                    velY = 0;
                    Game.player.velX = 0;
                    Game.player.attachTo(this);
                    Game.player.setState(95);
                }
                if (Game.player.partner == this && Game.player.state != 58) {
                    Game.player.updateOnPlatform();
                }
                break;
            }
            case 15: {
                getBox();
                // This acts only on ticks where bit 0x10 of frameCountA is set.
                if ((Game.player.frameCountA & 0x10) != 0x0 && Actor.overlaps(Game.player.partner.bounds, bounds)) {
                    Game.player.partner.velX = (Game.player.partner.facingLeft ? (-1280 * 2) : (1280 * 2));
                    if (Game.player.state == 29) {
                        Game.player.setState(125);
                    }
                    else if (Game.player.state == 126) {
                        Game.player.setState(128);
                    }
                    Actor.consumeItem();
                    this.setState(20);
                    Game.playSound(11);
                }
                break;
            }
            case 16: {
                getBox();
                if (Game.player.state != 105 && Game.player.state != 106 && Actor.overlaps(Game.player.bounds, bounds)) {
                    Game.player.posX = posX;
                    Game.player.posY = posY;
                    Game.player.velY = 0;
                    Game.player.velX = 0;
                    Game.player.setState(105);
                }
                break;
            }
            case 18: {
                if (Actor.canLink() && Actor.overlaps(Game.player.hitBounds, bounds)) {
                    Game.player.clearIdle();
                    Game.player.setAnimation(2);
                    Game.playSound(11);
                    this.setState(19);
                    Game.showPrompt = false;
                }
                break;
            }
            case 19: {
                // Bit 0x80 of the linked object is cleared on every tick spent on frame 2. Bit
                // 0x20 is cleared at the end, and the id is then forgotten.
                if (animFrame == 2 && ammo != -1) {
                    entry = Game.findObject(ammo);
                    if (entry != null) {
                        entry.flags &= ~0x80;
                    }
                }
                if (this.atGridCenter()) {
                    if (ammo != -1) {
                        entry = Game.findObject(ammo);
                        if (entry != null) {
                            entry.flags &= ~0x20;
                        }
                        ammo = -1;
                    }
                    Game.removeObject(this);
                }
                break;
            }
            case 20: {
                if (this.atGridCenter()) {
                    Game.removeObject(this);
                }
                break;
            }
            case 10: {
                if (Actor.activeTarget == this) {
                    Actor.activeTarget = null;
                    Game.player.applyImpulse(2560);
                }
                if (partner != null && partner.type == 11 && Actor.overlaps(partner.bounds, bounds)) {
                    partner.setState(20);
                    Game.playSound(14);
                }
                // A player below a falling object is moved into state 151 once. While in 151, the
                // player is pinned to the object's position.
                if (Actor.overlaps(Game.player.bounds, bounds) && posY < Game.player.posY && Game.player.state != 86 && Game.player.state != 87) {
                    if (Game.player.state != 151) {
                        Game.player.moveTo(37, posX, posY, this);
                    }
                }
                else if (Game.player.state == 151) {
                    Game.player.posX = posX;
                    Game.player.posY = posY;
                }
                if (this.isBlockedAhead()) {
                    if (Game.player.state == 151) {
                        Game.player.setState(58);
                    }
                    // The fall distance is measured from groundY, which was set when the fall
                    // began. A quotient above 4 means at least 120 pixels, and then the object
                    // enters state 1, which removes it. Shorter falls return it to state 0.
                    if ((posY - groundY) / 24 > 4) {
                        this.setState(1);
                    }
                    else {
                        this.setState(0);
                    }
                    // This snaps to the tile row holding the box bottom, plus one pixel. For
                    // example, bounds[3] = 130 gives 121.
                    posY = bounds[3] / 24 * 24 + 1;
                    velY = 0;
                    offsetY = 0;
                    break;
                }
                velX = 0;
                offsetY = 512;
                break;
            }
            case 22: {
                if (Game.player.state == 58) {
                    velX = 0;
                    this.setState(14);
                    Game.player.attachTo(null);
                    break;
                }
                if (this.atGridCenter()) {
                    velX = 0;
                    this.setState(14);
                    Game.player.setState(61);
                }
                Game.player.velY = 0;
                Game.player.velX = velX;
                Game.player.posX = posX;
                break;
            }
            case 24:
            case 25: {
                boolean pressed;
                if (Actor.overlaps(bounds, Game.player.bounds)) {
                    pressed = true;
                }
                else {
                    pressed = false;
                }
                if (!pressed) {
                    // The player did not press it, so the first type 3 object in state 0, 23, 38
                    // or 39 that overlaps counts as pressing. That object is marked with 0x10.
                    for (int index = 0; index < Game.objectCount; ++index) {
                        if (Game.objects[index] != null && Game.objects[index].type == 3 && (Game.objects[index].state == 0 || Game.objects[index].state == 23 || Game.objects[index].state == 38 || Game.objects[index].state == 39) && Actor.overlaps(bounds, Game.objects[index].bounds)) {
                            // Flag 2 is cleared as sound 9 plays, so the sound plays once until
                            // the flag is set again.
                            if (Game.hasFlag(2)) {
                                Game.clearFlag(2);
                                Game.playSound(9);
                            }
                            Game.objects[index].flags |= 0x10;
                            pressed = true;
                            break;
                        }
                    }
                }
                // State 24 is the released switch and state 25 the pressed one. A released switch
                // only watches for a press.
                if (state == 24) {
                    if (pressed) {
                        this.setState(25);
                    }
                    break;
                }
                // Bit 0x40 makes the linked object switch to state 4 only once. The bit is set
                // here and not cleared in this method.
                if (this.atGridCenter() && (flags & 0x40) == 0x0) {
                    flags |= 0x40;
                    if (ammo != -1) {
                        entry = Game.findObject(ammo);
                        if (entry != null) {
                            entry.setState(4);
                        }
                    }
                }
                // Releasing the switch sends the linked object to state 42. The 0x40 bit stays
                // set.
                if (!pressed) {
                    this.setState(24);
                    if (ammo != -1) {
                        entry = Game.findObject(ammo);
                        if (entry != null) {
                            entry.setState(42);
                        }
                    }
                }
                break;
            }
            case 27: {
                getBox();
                // A positive product means the partner's velocity points toward this object, so
                // only objects moving into it are stopped. An object at rest or moving away is
                // ignored.
                if (Game.player.partner != null && Game.player.partner.type == 3 && (Game.player.partner.state == 0 || Game.player.partner.state == 23) && Game.player.partner.velX * (posX - Game.player.partner.posX) > 0 && Actor.overlaps(Game.player.partner.bounds, bounds)) {
                    Game.player.partner.setState(0);
                    Game.player.handleHopInput();
                    Game.player.partner.velX = 0;
                    Game.player.velX = 0;
                    Game.player.attachTo(null);
                    break;
                }
                for (int index = 0; index < Game.objectCount; ++index) {
                    // This uses the same sign test as above, applied to every type 3 object rather
                    // than only the player's partner.
                    if (Game.objects[index].type == 3 && (Game.objects[index].state == 0 || Game.objects[index].state == 23) && Actor.overlaps(Game.objects[index].bounds, bounds) && Game.objects[index].velX * (posX - Game.objects[index].posX) > 0) {
                        Game.objects[index].setState(0);
                        Game.objects[index].velX = 0;
                    }
                }
                break;
            }
            case 35: {
                if (this.atGridCenter()) {
                    flags |= 0x40;
                }
                break;
            }
            case 31: {
                if (this.atGridCenter()) {
                    Game.removeObject(this);
                }
                break;
            }
            case 26: {
                if (Actor.overlaps(Game.player.bounds, bounds)) {
                    if (Game.isKeyPressed(33024) && Game.player.partner != this) {
                        // Any attached sprite is dropped before the player grabs the object.
                        if (attachedSprite != null) {
                            this.drop();
                        }
                        Game.player.setState(143);
                        Game.player.attachTo(this);
                        Game.player.posX = posX;
                        aiMode = 1;
                        break;
                    }
                    // The sprite is created on first overlap. Bit 0x80 is cleared while the player
                    // overlaps and set again when not.
                    if (attachedSprite == null) {
                        this.addSprite(14, 13, 6, 255 + 47);
                    }
                    attachedSprite.flags &= ~0x80;
                    attachedSprite.posY = bounds[3] + 20;
                    attachedSprite.posX = posX;
                    attachedSprite.facingLeft = false;
                    break;
                }
                if (Game.player.partner == this) {
                    Game.player.attachTo(null);
                }
                if (attachedSprite != null) {
                    attachedSprite.flags |= 0x80;
                }
                break;
            }
            case 34: {
                if (ammo != -1) {
                    entry = Game.findObject(ammo);
                    if (entry != null && entry.type == 3 && entry.state == 36) {
                        entry.setState(8);
                    }
                    ammo = -1;
                }
                // The fall speed is capped at 5120.
                if (velY > 1280 * 4) {
                    velY = 1280 * 4;
                }
                final int tile = Game.getTile(posX / 24, posY / 24);
                // Tiles below 20, other than 2, let the object keep falling.
                if (tile < 20 && tile != 2) {
                    break;
                }
                velY = 0;
                // This snaps to the top of the current tile row, so 130 becomes 120.
                posY = posY / 24 * 24;
                this.setState(35);
                break;
            }
            case 37: {
                if (this.atGridCenter()) {
                    Game.removeObject(this);
                }
                break;
            }
            case 38: {
                aiMode = 101;
                if (!this.isBlockedAhead()) {
                    this.setState(39);
                }
                break;
            }
            case 39: {
                aiMode = 101;
                if (this.isBlockedAhead()) {
                    this.setState(38);
                    this.getBox();
                    // Bounds are applied before snapping, so posY follows the updated box bottom.
                    this.applyBounds(bounds, false);
                    posY = bounds[3] / 24 * 24 + 1;
                    velY = 0;
                    offsetY = 0;
                }
                else {
                    offsetY = 512;
                }
                break;
            }
            default:
                break;
        }
    }

    // Per-state update for traps, falling blocks and swinging objects; cases that
    // break out of the switch end with a fall check.
    private void stepIdle() {
        switch (state) {
            case 0: {
                if (Actor.isHazardType(Game.player.state) && Actor.overlaps(Game.player.bounds, bounds) && (state != 21 || animFrame > 4)) {
                    Game.player.posX = posX;
                    Game.player.posY = posY;
                    Game.player.velY = 0;
                    Game.player.velX = 0;
                    Game.player.setState(65);
                }
                return;
            }
            case 1: {
                if (Actor.isHazardType(Game.player.state) && Actor.overlaps(Game.player.bounds, bounds) && (state != 21 || animFrame > 4)) {
                    Game.player.posX = posX;
                    Game.player.posY = posY;
                    Game.player.velY = 0;
                    Game.player.velX = 0;
                    Game.player.setState(65);
                    // The countdown starts at 60 and stops decrementing at 1. Player state 21
                    // resets it to 0, which blocks the release below.
                    cooldown = 60;
                }
                if (Game.player.state == 21) {
                    cooldown = 0;
                }
                if (cooldown > 1) {
                    --cooldown;
                }
                // This returns unless the countdown has reached exactly 1 and the player is in
                // state 68 or 66, or in state 74 at the end of its animation.
                if (cooldown != 1 || (Game.player.state != 68 && Game.player.state != 66 && (Game.player.state != 74 || !Game.player.atGridCenter()))) {
                    return;
                }
                Game.playSound(11);
                this.setState(2);
                Game.player.setState(51);
                // 24 * 2 + 2 = 50 pixels.
                Game.player.posY += 24 * 2 + 2;
                cooldown = 0;
                return;
            }
            case 2: {
                if (this.atGridCenter()) {
                    this.setState(3);
                }
                return;
            }
            case 4:
            case 5: {
                if ((!Actor.canAct && Actor.activeTarget == null) || !Actor.overlaps(Game.player.hitBounds, bounds)) {
                    break;
                }
                Game.player.setState(10);
                break;
            }
            // Default returns, so cases without a return skip the fall check.
            default:
                return;
            case 7: {
                velY = 4096;
                // The tile below counts as ground when it is 2 or at least 12.
                if (Game.getTile(posX / 24, posY / 24 + 1) == 2 || Game.getTile(posX / 24, posY / 24 + 1) >= 12) {
                    velY = 0;
                    this.setState(8);
                }
                if (Actor.overlaps(bounds, Game.player.bounds) && posY < Game.player.bounds[1]) {
                    Game.player.moveTo(4, 0, 0, this);
                }
                return;
            }
            case 8:
            case 12: {
                velY = 0;
                if (this.atGridCenter()) {
                    Game.removeObject(this);
                }
                return;
            }
            case 9: {
                if (this.atGridCenter()) {
                    this.setState(11);
                }
                return;
            }
            case 10: {
                if (this.atGridCenter()) {
                    this.setState(7);
                }
                return;
            }
            case 11: {
                velY = 4096;
                if (Actor.overlaps(bounds, Game.player.bounds) && posY < Game.player.bounds[1]) {
                    Game.player.moveTo(4, 0, 0, this);
                }
                if (Game.getTile(posX / 24, posY / 24 + 1) != 2 && Game.getTile(posX / 24, posY / 24 + 1) < 12) {
                    return;
                }
                velY = 0;
                this.setState(12);
                return;
            }
            case 13: {
                if (this.atGridCenter()) {
                    this.setState(15);
                }
                return;
            }
            case 14: {
                if (this.atGridCenter()) {
                    this.setState(16);
                }
                return;
            }
            case 18: {
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                // posY is snapped to the middle of its tile row, so 100 becomes 108.
                posY = posY / 24 * 24 + 12;
                velY = 0;
                // Leaving a type 5 tile stops the object and ends it in state 26.
                if (Game.getTile(posX / 24, posY / 24) != 5) {
                    velX = 0;
                    this.setState(26);
                }
                // Only state 20 checks for a fall here.
                if (state == 20) {
                    checkFall();
                }
                if (Actor.overlaps(Game.player.bounds, hitBounds)) {
                    velX = 0;
                    Game.player.moveTo(4, 0, 0, this);
                    if (state != 20) {
                        this.setState(26);
                    }
                    return;
                }
                // A product of zero or less means the object is at rest or moving away from the
                // player.
                if (Actor.overlaps(Game.player.bounds, bounds) && velX * (posX - Game.player.posX) <= 0 && Actor.mode == 0 && Game.isKeyPressed(65568)) {
                    Game.player.setState(47);
                }
                if (Actor.canLink() && Actor.overlaps(Game.player.hitBounds, bounds) && velX * (posX - Game.player.posX) <= 0) {
                    // Kicked by the player: start moving or bounce back faster
                    if (state == 20) {
                        velX = (Game.player.facingLeft ? (-768 * 2) : (768 * 2));
                    }
                    else {
                        // The speed grows by a quarter and then reverses. 1536 becomes 1920 and
                        // then -1920. For negatives, >> rounds toward minus infinity, so -1536
                        // becomes -1920 and then 1920.
                        velX += velX >> 2;
                        velX = -velX;
                    }
                    // Each kick advances the state by one, so 20 through 25 count kicks. A kick in
                    // state 25 leads to 26, which detaches the player and removes the object at
                    // the end of its animation.
                    this.setState(state + 1);
                    Game.player.attachTo(this);
                    Game.player.setAnimation(2);
                }
                return;
            }
            case 26: {
                if (this.atGridCenter()) {
                    Game.player.attachTo(null);
                    Game.removeObject(this);
                }
                return;
            }
            case 28: {
                if (Game.player.state == 58) {
                    Game.player.attachTo(null);
                }
                // This bit is set again on every tick.
                flags |= 0x10;
                if (ammo != -1) {
                    this.attachTo(Game.findObject(ammo));
                    if (partner != null) {
                        // Orbit radius from the distance to the pivot object
                        groundY = Game.distance(Math.abs(posX - partner.posX) << 8, Math.abs(posY - partner.posY) << 8);
                        groundY >>= 8;
                        // The id is cleared only once the pivot is found, so the lookup repeats
                        // every tick until findObject returns it.
                        ammo = -1;
                    }
                }
                if (partner != null) {
                    // Here groundY is the radius and attributes the angle. The >> 8 divides the
                    // product by 256.
                    posX = partner.posX + (Game.cosFixed(attributes) * groundY >> 8);
                    posY = partner.posY + (Game.sinFixed(attributes) * groundY >> 8);
                    // The angle advances by counter each tick, so counter sets the orbit speed and
                    // its sign.
                    attributes += counter;
                    if (Actor.isHazardType(Game.player.state)) {
                        if (Actor.overlaps(Game.player.bounds, bounds)) {
                            // Bit 0x100 stops the player from grabbing this object.
                            if (Game.player.partner != this && (flags & 0x100) == 0x0) {
                                Game.player.attachTo(this);
                                Game.player.setState(46);
                                Game.resetKeys();
                            }
                        }
                        else if (Game.player.partner == this) {
                            Game.player.attachTo(null);
                        }
                    }
                    if (Game.player.partner == this && (Game.player.state == 49 || Game.player.state == 50 || Game.player.state == 46 || Game.player.state == 47)) {
                        // The chained assignment zeroes all four motion fields of the player.
                        Game.player.velX = (Game.player.velY = (Game.player.offsetY = (Game.player.offsetX = 0)));
                        Game.player.posX = posX;
                        Game.player.posY = posY;
                        return;
                    }
                }
                return;
            }
        }
        // Only states 4, 5 and 18 reach this fall check.
        checkFall();
    }
}
