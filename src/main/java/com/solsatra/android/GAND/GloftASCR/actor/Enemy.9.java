package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor {
    public static boolean hidden = false;
    public static boolean chasing = false;
    static int actorSize = 96;

    public boolean reactToNeighbours() {
        boolean isPassable = false;
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor other = GameWorld.actors[i];
            // The loop does not stop at the first match, so several neighbours can react in one
            // call. The result is true if any of them did.
            if (other != null && other.bounds != null && this.bounds != null && Actor.overlaps(other.bounds, this.bounds)) {
                if (other.type == 3 && other.state == 30) {
                    GameWorld.playSound(9);
                    other.setState(37);
                    applyBounds(other.bounds, true);
                    isPassable = true;
                } else if (other.type == 4 && other.state == 50) {
                    GameWorld.playSound(9);
                    other.setState(54);
                    isPassable = true;
                } else if (this.type == 4 && other.type == 7) {
                    if (other.state != 28 && other.state != 29 && other.state != 23) {
                        other.setState(28);
                    }
                    isPassable = true;
                } else if (this.type == 4 && other.type == 11) {
                    if (other.altTargetIndex == 1) {
                        other.setState(30);
                        other.ammo = 20;
                    } else {
                        other.setState(57);
                    }
                    other.lockTicks = 0;
                    isPassable = true;
                } else if (other.type == 12 && other.state == 1) {
                    GameWorld.playSound(9);
                    other.setState(0);
                    isPassable = true;
                } else if ((this.type == 12 && this.state == 0) || (this.type == 4 && this.state == 54)) {
                    if (other.type == 22 && other.state == 18) {
                        other.setState(13);
                        isPassable = true;
                    }
                    if (other.type == 22 && other.state == 4) {
                        other.setState(14);
                        isPassable = true;
                    }
                }
            }
        }
        return isPassable;
    }

    public boolean isBlockedAhead2() {
        // Unlike isBlockedLeft, this looks at the column on the opposite side from facing and
        // checks the three rows above the foot row. Tiles 12 and up count as blocking.
        int col = (this.facingLeft ? 1 : -1) + (this.posX / 24);
        int row = this.posY / 24;
        for (int r = 1; r <= 3; r++) {
            if (GameWorld.tileAt(col, row - r) >= 12) {
                return true;
            }
        }
        return false;
    }

    public boolean isBlockedLeft() {
        return GameWorld.tileAt((this.facingLeft ? -1 : 1) + (this.posX / 24), this.posY / 24) >= 12;
    }

    public boolean isBlockedRight() {
        return GameWorld.tileAt((this.facingLeft ? 1 : -1) + (this.posX / 24), this.posY / 24) >= 12;
    }

    protected void updateState2() {
        switch (this.state) {
            case 3:
                if (Actor.isBusy) {
                    this.cooldown--;
                    if (this.cooldown <= 0) {
                        Actor.clearBusy();
                        this.flags |= 32;
                        GameWorld.removeActor(this);
                        return;
                    }
                    return;
                } else if (Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
                    Actor.setPendingState(this.altTargetIndex);
                    // The pending state is forced to at least 1.
                    if (Actor.nextState <= 0) {
                        Actor.nextState = 1;
                    }
                    // Converts a duration in ms to frames using integer division. With frameTimeMs
                    // 50 there are 20 frames per second, so ammo 2000 gives 100 frames.
                    // frameTimeMs must be 1..1000 or the divisor becomes zero.
                    this.cooldown = this.ammo / (1000 / GameWorld.frameTimeMs);
                    return;
                } else {
                    return;
                }
            case 4:
                if (GameWorld.player.state != 58 && Actor.itemCounts[1] > 0 && Actor.overlaps(GameWorld.player.bounds, this.bounds)) {
                    // spawnTable holds 4 ints per spawn, and entries 2 and 3 are passed as the
                    // spot to check.
                    if (GameWorld.isSpotClear(3, 1, GameWorld.spawnTable[(GameWorld.spawnIndex * 4) + 2], GameWorld.spawnTable[(GameWorld.spawnIndex * 4) + 3])) {
                        GameWorld.triggerEvent(21);
                        return;
                    } else {
                        GameWorld.triggerEvent(15);
                        return;
                    }
                } else {
                    return;
                }
            case 8:
                if (Actor.overlaps(GameWorld.player.bounds, this.bounds) && (Actor.canAct || Actor.activeTarget != null || GameWorld.player.state == 65)) {
                    GameWorld.player.facingLeft = this.facingLeft;
                    if (this.facingLeft) {
                        Actor actor = GameWorld.player;
                        actor.flags |= 1;
                    } else {
                        Actor actor2 = GameWorld.player;
                        actor2.flags &= -2;
                    }
                    GameWorld.followActor(GameWorld.actorAt(this.direction));
                    GameWorld.removeActor(this);
                    return;
                }
                return;
            case 10:
                GameWorld.triggerEvent(12);
                return;
            default:
                return;
        }
    }

    public void syncCompanion(boolean copy) {
        if (this.childFrame != null) {
            // Flag bit 0 mirrors facingLeft. &= -2 clears only that bit.
            if (this.childFrame.facingLeft) {
                Actor actor = this.childFrame;
                actor.flags |= 1;
            } else {
                Actor actor2 = this.childFrame;
                actor2.flags &= -2;
            }
            if (copy) {
                this.childFrame.posX = this.posX;
                this.childFrame.posY = this.posY;
                this.childFrame.velX = this.velX;
                this.childFrame.velY = this.velY;
                this.childFrame.offsetX = this.offsetX;
                this.childFrame.offsetY = this.offsetY;
                return;
            }
            // Each call without copy keeps 4/5 of velY, for example 100, then 80, then 64. The
            // companion is released once it falls 1.5 content heights past cameraY.
            this.childFrame.velY = (this.childFrame.velY * 4) / 5;
            this.childFrame.velX = 0;
            this.childFrame.offsetY = 0;
            this.childFrame.offsetX = 0;
            if (this.childFrame.posY > GameWorld.cameraY + LayoutConstants.contentHeight + (LayoutConstants.contentHeight >> 1)) {
                this.childFrame.releaseRefs();
                this.childFrame = null;
            }
        }
    }

    public void startTurn(int goingLeft, int goingRight, int mode) {
        // velX keeps the pre-turn facing direction and is set before the state change.
        this.velX = this.facingLeft ? -2048 : 2048;
        if (this.isFlipped) {
            setState(mode == 1 ? goingLeft : goingRight);
        } else {
            setState(mode == 1 ? 15 : 10);
        }
    }

    protected void initPosition(boolean onRestart) {
        // Snaps posY to the last pixel row of a 24-pixel tile. bounds[3] 50 gives 51/24*24-1 = 47,
        // and bounds[3] 71 gives 71.
        this.posY = ((this.bounds[3] + 1) / 24) * 24;
        this.posY--;
        boolean useFallback = false;
        if (onRestart) {
            if (Actor.cellNearFoot != 3 && Actor.animDelay == 3) {
                this.posY += 24;
            }
        } else if (Actor.cellNearFoot < 12 && Actor.animDelay >= 12) {
            this.posY += 24;
        }
        this.velY = 1;
        if (onRestart) {
            this.offsetY = 0;
            this.offsetX = 0;
            this.velY = 0;
            this.velX = 0;
            this.cooldown = 18;
            setState(148);
        } else if (this.state == 18 || this.lastAction == 18) {
            setState(38);
            this.velX = 0;
        } else if (((this.posY - Actor.baseY2) / 24) >= 6) {
            useFallback = true;
            setState(38);
            this.velX = 0;
        } else {
            useFallback = true;
            setState(7);
            this.velX = 0;
        }
        // The extra moveTo only runs on the fallback branches, when the drop from baseY2 is at
        // least 8 rows and Actor.active is false.
        if (this.state != 18 && this.lastAction != 18 && !onRestart && useFallback && ((this.posY - Actor.baseY2) / 24) >= 8 && !Actor.active) {
            moveTo(21, 0, 0, this);
        }
    }

    @Override
    void applyEffect(int type, int arg) {
        switch (type) {
            case 2:
                GameWorld.removeActor(this);
                return;
            default:
                return;
        }
    }

    public boolean tryOvertake(Enemy other) {
        if (hasBlockingTileBetween(other)) {
            return false;
        }
        if (hidden && chasing) {
            return false;
        }
        if (GameWorld.player.state == 4 || GameWorld.player.state == 146 || GameWorld.player.state == 5) {
            return false;
        }
        if (!isNearPlayer()) {
            return false;
        }
        int xDist = Math.abs(this.posX - other.posX);
        // The target must be within attack range and under 180 px away horizontally, unless the
        // bounds overlap.
        if ((!inAttackRange(other) || xDist >= 180) && !Actor.overlaps(other.bounds, this.bounds)) {
            return false;
        }
        // frameCountA blocks repeat overtakes until something resets it from 1.
        if (this.frameCountA != 0) {
            return false;
        }
        if (!isBehind(GameWorld.player)) {
            this.facingLeft = !this.facingLeft;
        }
        // hidden is cleared and the alert timer reset only while chasing.
        if (chasing) {
            hidden = false;
            GameWorld.triggerEvent(13);
            GameWorld.alertTimer = 0;
        }
        this.frameCountA = 1;
        if (this.type != 11) {
            return true;
        }
        if (this.state >= 38) {
            setState(39);
            return true;
        }
        setState(5);
        return true;
    }
}
