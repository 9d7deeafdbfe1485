package com.solsatra.android.GAND.GloftASCR.actor;

public class Enemy extends Actor {
   /**
    * Indexed by Game.difficulty, which must therefore be 0 to 2. State 48 compares lockTicks with
    * half the value: 200 >> 1 = 100 at index 1.
    */
   public static final int[] difficultySpeeds = new int[]{150, 200, 250};
   static int leftBound;
   static int rightBound;
   static int actorSize;
   static int stepSize;
   static int bodyHeight2;

   private void updateState() {
      // While no partner is attached, ammo holds the id passed to Game.getActor. A value of -1
      // means there is none, and the whole update is skipped.
      if(this.partner == null) {
         if(this.ammo == -1) {
            return;
         }

         this.attachTo(Game.getActor(this.ammo));
         // attributes keeps the partner's X from the moment of attaching. States 1, 4, 14 and 21
         // walk back to this X.
         this.attributes = this.partner.posX;
      }

      this.getBox();
      // This is set every tick before the switch. State 17 clears it only on the tick that spawns
      // its sprite, and later ticks set it again.
      Actor.focus = this;
      int targetX;
      switch(this.state) {
      case 1:
         if(!this.isBehind(Game.player)) {
            this.facingLeft = !this.facingLeft;
         }

         this.resolveHit();
         // The post-decrement tests the old value, so after cooldown = 25 the move happens on the
         // 26th tick. A lockTicks of exactly 550 holds the enemy in this state.
         if(this.cooldown-- <= 0 && this.lockTicks != 550) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 2:
         this.aggrLevel = this.lockTicks;
         if(this.atGridCenter()) {
            if(this.lockTicks < 55) {
               if(!this.isBehind(Game.player)) {
                  this.facingLeft = !this.facingLeft;
               }

               Game.player.facingLeft = !this.facingLeft;
               this.setState(18);
               return;
            }

            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 3:
         if(this.atGridCenter()) {
            this.cooldown = 25;
            this.setState(1);
         }

         return;
      case 4:
         this.velX = this.facingLeft?-2048:2048;
         // Velocities are fixed point with 8 fraction bits, so 2048 >> 8 moves 8 pixels per tick.
         // If the next step would end farther from attributes than the enemy is now, it would
         // overshoot, so the enemy snaps onto attributes instead.
         if(Math.abs(this.posX + (this.velX >> 8) - this.attributes) > Math.abs(this.posX - this.attributes)) {
            this.posX = this.attributes;
            this.posX = this.facingLeft?this.posX:this.posX;
            this.posY -= 120;
            this.setState(5);
         }

         return;
      case 5:
         this.offsetY = 0;
         this.offsetX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.atGridCenter()) {
            this.posX += this.facingLeft?-90:90;
            this.posY += 0;
            this.cooldown = 15;
            this.direction = Game.random(1, 3);
            // lockTicks below 275 selects state 7, the only one of the pair that calls moveStep on
            // entry.
            this.setState(this.lockTicks < 275?7:6);
            if(this.state == 7) {
               this.moveStep(2, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      case 6:
      case 7:
         this.offsetY = 0;
         this.offsetX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.facingLeft) {
            // Tiles are 24 pixels and values below 12 are open. The enemy shifts 12 pixels only
            // while its leading edge (bounds[0] facing left, bounds[2] facing right) is over an
            // open tile.
            if(Game.getTile(this.bounds[0] / 24, this.posY / 24) < 12) {
               this.posX -= 12;
            }
         } else if(Game.getTile(this.bounds[2] / 24, this.posY / 24) < 12) {
            this.posX += 12;
         }

         // direction, drawn in state 5, counts the passes left. At zero the enemy turns and jumps
         // (state 8) instead of going to state 9.
         if(this.cooldown-- <= 0) {
            this.attachedSprite = null;
            if(--this.direction == 0) {
               this.facingLeft = !this.facingLeft;
               this.setState(8);
               return;
            }

            this.posX += this.facingLeft?90:-90;
            this.posY += 0;
            this.cooldown = 15;
            this.setState(9);
         }

         return;
      case 8:
         this.offsetY = 1536;
         // The jump velocity is set only on animation frame 1 with actionFlag 0. 3328 >> 8 is 13
         // pixels across and -4352 >> 8 is 17 pixels up per tick.
         if(this.animFrame == 1 && this.actionFlag == 0) {
            this.velX = this.facingLeft?-3328:3328;
            this.velY = -4352;
         }

         // After state 7 the jump aims at the partner, otherwise at the player. Horizontal speed
         // is cut once the target would be overshot.
         if(this.lastAction == 7) {
            targetX = this.partner.posX;
         } else {
            targetX = Game.player.posX;
         }

         if(Math.abs(this.posX + (this.velX >> 8) - targetX) > Math.abs(this.posX - targetX)) {
            this.velX = 0;
         }

         if(this.atGridCenter()) {
            Game.playSound(16);
            this.setState(this.lockTicks < 275?11:10);
            if(this.state == 11) {
               this.moveStep(3, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      case 9:
         this.offsetY = 0;
         this.offsetX = 0;
         this.velY = 0;
         this.velX = 0;
         if(this.atGridCenter()) {
            this.facingLeft = !this.facingLeft;
            this.posX += this.facingLeft?-90:90;
            this.posY += 0;
            this.setState(this.lockTicks < 275?7:6);
            if(this.state == 7) {
               this.moveStep(2, this.facingLeft, this.posX, this.posY);
            }
         }

         return;
      // Only states 10 and 11 leave the switch by break and share the airborne code below. Every
      // other state returns.
      case 10:
         break;
      case 11:
         this.moveStep(3, this.facingLeft, this.posX, this.posY);
         break;
      case 14:
         this.resolveHit();
         if(this.atGridCenter()) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 16:
         this.lockTicks = 0;
         if(this.atGridCenter()) {
            this.setState(17);
            Actor.clearBusy();
            Actor.pendingCount = 2;
         }

         return;
      case 17:
         // Flag 0x20 makes the spawn run once while it stays set.
         if((this.flags & 0x20) == 0) {
            Actor.focus = null;
            this.flags |= 0x40;
            this.flags |= 0x20;
            this.createSprite(16, 15, 11, 201);
            Actor.bullet.facingLeft = false;
            // Places the sprite mirrored from the player across the enemy: with the enemy at 200
            // and the player at 150 it lands at 250.
            Actor.bullet.posX = this.posX + (this.posX - Game.player.posX);
            Actor.bullet.posY = this.posY - 40;
            Actor.bullet.offsetY = Actor.bullet.offsetX = Actor.bullet.velY = Actor.bullet.velX = 0;
            Actor.bullet.getBox();
            Game.addActor(Actor.bullet);
         }

         return;
      case 18:
         if(this.atGridCenter()) {
            this.setState(19);
            if(!Game.player.isBehind(this)) {
               Game.player.facingLeft = !Game.player.facingLeft;
            }

            Game.player.setState(152);
            Game.player.offsetX = Game.player.offsetX = Game.player.velY = Game.player.velX = 0;
            this.spawnAt(17, 35);
            Actor.climbCounter = 20;
         }

         return;
      case 19:
         // climbCounter is set to 20 on entering state 19. At zero the player is released and
         // pushed away at 16 pixels per tick.
         if(Actor.climbCounter == 0) {
            if(this.attachedSprite != null) {
               this.drop();
            }

            Game.player.velX = this.posX > Game.player.posX?4096:-4096;
            Game.player.setState(0);
            if(Actor.overlaps(this.bounds, Game.player.bounds)) {
               this.setState(21);
               Game.player.moveTo(4, 0, 0, this);
               Game.player.offsetX = Game.player.offsetX = Game.player.velY = Game.player.velX = 0;
            }

            return;
         }

         // When updateClimb returns true the hold ends: the enemy goes to state 20 and pending
         // state 4 is set.
         if(this.updateClimb(65568)) {
            this.setState(20);
            Actor.setPendingState(4);
         }

         return;
      case 20:
         if(this.attachedSprite != null) {
            this.drop();
         }

         // Runs at the player at 16 pixels per tick. On contact it spawns effect 1 and goes to
         // state 16.
         this.velX = this.posX > Game.player.posX?-4096:4096;
         if(Actor.overlaps(this.bounds, Game.player.bounds)) {
            this.spawnEffect(1);
            this.velX = 0;
            this.setState(16);
            Game.player.setState(57);
         }

         return;
      case 21:
         if(this.atGridCenter()) {
            this.facingLeft = this.attributes < this.posX;
            this.setState(4);
         }

         return;
      case 23:
         if(this.atGridCenter()) {
            this.setState(1);
         }

         return;
      default:
         return;
      }

      this.offsetY = 1536;
      if(this.state == 11) {
         targetX = this.partner.posX;
      } else {
         targetX = Game.player.posX;
      }

      if(Math.abs(this.posX + (this.velX >> 8) - targetX) > Math.abs(this.posX - targetX)) {
         this.velX = 0;
      }

      if(Actor.overlaps(Game.player.bounds, this.bounds)) {
         Game.player.moveTo(4, 0, 0, this);
      }

      // When Actor.bullet is set, it is kept on the enemy's position while the enemy is airborne.
      if(Actor.bullet != null) {
         Actor.bullet.posX = this.posX;
         Actor.bullet.posY = this.posY;
      }

      // Tile values of 18 and above count as floor here. The feet tile and the two tiles below are
      // checked, so a landing is caught up to two tiles (48 pixels) ahead.
      if(Game.getTile(this.posX / 24, this.posY / 24) >= 18 || Game.getTile(this.posX / 24, this.posY / 24 + 1) >= 18 || Game.getTile(this.posX / 24, this.posY / 24 + 2) >= 18) {
         // snap onto the first solid tile below
         if(Game.getTile(this.posX / 24, this.posY / 24) < 18) {
            if(Game.getTile(this.posX / 24, this.posY / 24 + 1) >= 18) {
               this.posY += 24;
            } else if(Game.getTile(this.posX / 24, this.posY / 24 + 2) >= 18) {
               this.posY += 48;
            }
         }

         // Snaps to the top row of the tile plus one: posY 53 becomes 2 * 24 + 1 = 49.
         this.posY = this.posY / 24 * 24 + 1;
         this.offsetY = 0;
         this.offsetX = 0;
         this.velY = 0;
         this.velX = 0;
         // Landing from state 11 spawns two sprites facing opposite ways. Each one is set up and
         // added before the next createSprite call refills Actor.bullet. fixedX and fixedY hold
         // the position shifted left 8 bits, matching the fixed-point velocities.
         if(this.state == 11) {
            this.attachedSprite = null;
            this.createSprite(8, 7, 4, 201);
            Actor.bullet.facingLeft = false;
            Actor.bullet.fixedX = this.posX << 8;
            Actor.bullet.fixedY = this.posY << 8;
            Actor.bullet.posX = this.posX;
            Actor.bullet.posY = this.posY;
            Actor.bullet.offsetY = Actor.bullet.offsetX = Actor.bullet.velY = Actor.bullet.velX = 0;
            Actor.bullet.getBox();
            Game.addActor(Actor.bullet);
            this.createSprite(8, 7, 4, 201);
            Actor.bullet.facingLeft = true;
            Actor.bullet.fixedX = this.posX << 8;
            Actor.bullet.fixedY = this.posY << 8;
            Actor.bullet.posX = this.posX;
            Actor.bullet.posY = this.posY;
            Actor.bullet.offsetY = Actor.bullet.offsetX = Actor.bullet.velY = Actor.bullet.velX = 0;
            Actor.bullet.getBox();
            Game.addActor(Actor.bullet);
         }

         this.setState(14);
      }
   }

   /**
    * Runs states 71 to 83. Facing flips whenever isBehind(player) is false, except in state 80.
    * resolve decides whether resolveHit runs after the switch. States 81 to 83 return early and
    * skip stepOffset, resolveHit and the fall check.
    */
   private void updateEvadeState() {
      this.frameCountA = 1;
      if(!this.isBehind(Game.player) && this.state != 80) {
         this.facingLeft = !this.facingLeft;
      }

      boolean resolve;
      switch(this.state) {
      case 71:
         this.frameCountA = 0;
         this.velX = 0;
         if(this.isNearPlayer()) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 72:
         resolve = false;
         break;
      case 74:
         this.moveStep(14, this.facingLeft, this.posX, this.posY);
         this.frameCountA = 1;
         // Backs off against facing at 3 pixels per tick, but only while the tiles just above the
         // bottom edge on both sides are open (below 12).
         if(Game.getTile(this.bounds[0] / 24, this.bounds[3] / 24 - 1) < 12 && Game.getTile(this.bounds[2] / 24, this.bounds[3] / 24 - 1) < 12) {
            this.velX = this.facingLeft?768:-768;
         }

         if(this.atGridCenter()) {
            this.attachedSprite = null;
            this.setState(71);
         }

         resolve = false;
         break;
      case 75:
         this.velX = 0;
         this.flags |= 0x10;
         // Skips the spawn when the hit box has zero width. The centre is (a + b) >> 1, since +
         // binds tighter than >>: edges 100 and 140 give 120.
         if(this.hitBounds[0] != this.hitBounds[2]) {
            this.createSprite(16, 15, 17, 200);
            Actor.bullet.facingLeft = false;
            Actor.bullet.posX = this.hitBounds[0] + this.hitBounds[2] >> 1;
            Actor.bullet.posY = this.hitBounds[1] + this.hitBounds[3] >> 1;
            Actor.bullet.velX = this.facingLeft?-768:768;
            Actor.bullet.velY = -2304;
            Actor.bullet.getBox();
            Actor.bullet.flags |= 0x10;
            Game.addActor(Actor.bullet);
         }

         if(this.atGridCenter()) {
            if(Math.abs(Game.player.posX - this.posX) < 100) {
               this.setState(77);
            } else {
               this.setState(76);
            }

            this.cooldown = 30;
         }

         resolve = true;
         break;
      case 76:
         if(this.canReach()) {
            this.velX = this.facingLeft?-512:512;
         } else {
            this.velX = 0;
         }

         if(Actor.overlaps(Game.player.bounds, this.bounds)) {
            this.setState(77);
         }

         // With cooldown = 30 and a strict < 0 test, this state ends on the 32nd tick.
         if(this.cooldown-- < 0) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 77:
         if(this.isBlockedRight()) {
            this.velX = this.facingLeft?512:-512;
         } else {
            this.velX = 0;
         }

         if(this.cooldown-- < 0) {
            this.setState(75);
         }

         resolve = true;
         break;
      case 78:
         if(Game.getTile(this.posX / 24, this.posY / 24) < 18 && Game.getTile(this.posX / 24, this.posY / 24 + 1) < 18 && Game.getTile(this.posX / 24, this.posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(Game.getTile(this.posX / 24, this.posY / 24) < 18) {
            if(Game.getTile(this.posX / 24, this.posY / 24 + 1) >= 18) {
               this.posY += 24;
            } else if(Game.getTile(this.posX / 24, this.posY / 24 + 2) >= 18) {
               this.posY += 48;
            }
         }

         this.posY = this.posY / 24 * 24 + 1;
         this.offsetY = 0;
         this.offsetX = 0;
         this.velY = 0;
         this.velX = 0;
         this.setState(80);
         resolve = false;
         break;
      case 79:
         if(this.atGridCenter()) {
            this.setState(80);
         }

         resolve = false;
         break;
      case 80:
         this.velY = this.velX = 0;
         this.flags &= ~0x10;
         this.flags |= 0x40;
         resolve = false;
         break;
      case 81:
         if(Actor.overlaps(Game.player.bounds, this.bounds) && Game.player.state == 104) {
            Game.playSound(14);
            this.setState(82);
         }

         return;
      case 82:
         if(this.atGridCenter()) {
            this.setState(83);
         }

         return;
      case 83:
         if(this.atGridCenter()) {
            this.flags |= 0x40;
         }

         return;
      default:
         resolve = false;
         break;
      }

      // State 80 is the final stop, so no offset stepping happens there.
      if(this.state != 80) {
         this.stepOffset();
      }

      if(resolve) {
         this.resolveHit();
      }

      // start falling when there is no floor underneath
      if(Game.getTile(this.posX / 24, this.posY / 24) < 12 && this.state != 78) {
         this.setState(78);
         this.velX = 0;
         this.offsetY = 1536;
         this.velY = 5120;
      }

   }

   /**
    * Runs states 39 to 55. resolveHit is called only when resolve is set. When it returns true,
    * the player's lockTicks is set to 3 and the neighbor check and stepOffset are skipped for that
    * tick.
    */
   private void updateRouteState() {
      boolean resolve;
      int targetX;
      switch(state) {
      case 39:
         frameCountA = 0;
         if(canAttack()) {
            setState(41);
         }

         resolve = true;
         break;
      case 40:
         if(!isBehind(Game.player)) {
            facingLeft = !facingLeft;
         }

         if(Math.abs(posX - Game.player.posX) > 100) {
            velX = facingLeft?-2048:2048;
         } else {
            velY = 0;
            velX = 0;
            setState(45);
         }

         resolve = true;
         break;
      case 41:
         frameCountA = 1;
         if(!isBehind(Game.player)) {
            facingLeft = !facingLeft;
         }

         if(atGridCenter()) {
            setState(45);
         }

         resolve = true;
         break;
      case 42:
         velY = 0;
         velX = 0;
         facingLeft = Game.player.posX - posX < 0;
         if(Game.getTile(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && Game.getTile(bounds[2] / 24, bounds[3] / 24 - 1) < 12) {
            velX = facingLeft?768:-768;
         }

         if(atGridCenter()) {
            attachedSprite = null;
            velY = 0;
            velX = 0;
            // With lockTicks left the enemy resumes at 39. At 0 it goes through 43 to 44, where
            // 0x40 is set and it stays.
            if(lockTicks > 0) {
               setState(39);
            } else {
               setState(43);
            }
         }

         resolve = false;
         break;
      case 43:
         frameCountA = 0;
         if(atGridCenter()) {
            drop();
            setState(44);
         }

         return;
      case 44:
         velY = velX = 0;
         flags |= 0x40;
         return;
      case 45:
         if(!isBehind(Game.player)) {
            facingLeft = !facingLeft;
         }

         if(atGridCenter()) {
            drop();
            setState(46);
         }

         resolve = true;
         break;
      case 46:
         // Jump speed is 11520 >> 8 = 45 pixels up and 3840 >> 8 = 15 pixels across per tick. The
         // overshoot test uses the previous tick's velX.
         velY = -11520;
         offsetY = 1536;
         targetX = Game.player.posX;
         if(Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX)) {
            velX = 0;
         } else {
            velX = facingLeft?-3840:3840;
         }

         if(atGridCenter()) {
            // ammo is reused as a tick budget for the chase in states 50 and 51. Both states
            // decrement it, and the chase ends in state 49 when it is spent.
            ammo = 30;
            setState(51);
         }

         resolve = false;
         break;
      case 47:
         velY = 7680;
         offsetY = 1536;
         targetX = Game.player.posX;
         if(Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX)) {
            velX = 0;
         }

         if(Actor.overlaps(Game.player.bounds, bounds)) {
            Game.player.moveTo(4, 0, 0, this);
         }

         if(Game.getTile(posX / 24, posY / 24) < 18 && Game.getTile(posX / 24, posY / 24 + 1) < 18 && Game.getTile(posX / 24, posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(Game.getTile(posX / 24, posY / 24) < 18) {
            if(Game.getTile(posX / 24, posY / 24 + 1) >= 18) {
               posY += 24;
            } else if(Game.getTile(posX / 24, posY / 24 + 2) >= 18) {
               posY += 48;
            }
         }

         posY = posY / 24 * 24 + 1;
         offsetY = 0;
         offsetX = 0;
         velY = 0;
         velX = 0;
         cooldown = 10;
         setState(48);
         resolve = false;
         break;
      case 48:
         if(Math.abs(posX - Game.player.posX) > 100) {
            setState(40);
         } else if(cooldown-- <= 0) {
            // below half of the difficulty's starting value
            if(lockTicks <= difficultySpeeds[Game.difficulty] >> 1) {
               setState(52);
            } else {
               setState(45);
            }
         }

         resolve = true;
         break;
      case 49:
         if(!isBehind(Game.player)) {
            facingLeft = !facingLeft;
         }

         velY = velX = 0;
         if(atGridCenter()) {
            setState(47);
         }

         resolve = false;
         break;
      case 50:
         velY = velX = 0;
         if(Math.abs(posX - Game.player.posX) >= 20) {
            setState(51);
         }

         if(ammo-- <= 0) {
            setState(49);
         }

         resolve = false;
         break;
      case 51:
         velY = 0;
         targetX = Game.player.posX;
         facingLeft = posX - Game.player.posX > 0;
         velX = facingLeft?-768:768;
         if(Math.abs(posX - Game.player.posX) < 20) {
            setState(50);
         }

         if(ammo-- <= 0) {
            setState(49);
         }

         resolve = false;
         break;
      case 52:
         facingLeft = posX - Game.player.posX > 0;
         if(attachedSprite == null && Math.abs(posX - Game.player.posX) < 80) {
            spawnAt(13, 45);
         }

         // The counter works only with a sprite attached, the player within 80 pixels, and the key
         // hit on this tick.
         if(attachedSprite != null && Math.abs(posX - Game.player.posX) < 80 && Game.isKeyHit(33024)) {
            if(!Game.player.isBehind(this)) {
               Game.player.facingLeft = !Game.player.facingLeft;
            }

            Game.player.velX = Game.player.facingLeft?-2560:2560;
            drop();
            spawnAt(14, 45);
            Game.player.setState(132);
            setState(54);
            return;
         }

         if(atGridCenter()) {
            spawnAt(15, 45);
            setState(53);
         }

         resolve = false;
         break;
      case 53:
         if(Actor.overlaps(Game.player.bounds, hitBounds)) {
            Game.player.moveTo(4, 0, 0, this);
         }

         velX = facingLeft?-2048:2048;
         if(atGridCenter()) {
            drop();
            setState(45);
         }

         resolve = false;
         break;
      case 54:
         if(animFrame >= 6) {
            drop();
            // From frame 6 on, the player is held at the enemy's position. Before that the player
            // is pushed at 18 pixels per tick (4608 >> 8).
            Game.player.posX = this.posX;
            Game.player.posY = this.posY;
         } else {
            Game.player.velX = Game.player.facingLeft?-4608:4608;
         }

         // Input on this tick ends the hold. Setting lockTicks to 0 sends the enemy to 43 and then
         // 44.
         if(Game.isKeyHit(65568)) {
            drop();
            spawnAt(19, 45);
            lockTicks = 0;
            setState(43);
            Game.player.moveTo(6, 130, posX, this);
            Game.player.drop();
            return;
         }

         if(atGridCenter()) {
            drop();
            spawnAt(20, 45);
            setState(45);
            Game.player.setState(10);
            Game.player.drop();
            return;
         }

         resolve = false;
         break;
      case 55:
         velY = 7680;
         offsetY = 1536;
         if(Game.getTile(posX / 24, posY / 24) < 18 && Game.getTile(posX / 24, posY / 24 + 1) < 18 && Game.getTile(posX / 24, posY / 24 + 2) < 18) {
            resolve = false;
            break;
         }

         if(Game.getTile(posX / 24, posY / 24) < 18) {
            if(Game.getTile(posX / 24, posY / 24 + 1) >= 18) {
               posY += 24;
            } else if(Game.getTile(posX / 24, posY / 24 + 2) >= 18) {
               posY += 48;
            }
         }

         posY = posY / 24 * 24 + 1;
         offsetY = 0;
         offsetX = 0;
         velY = 0;
         velX = 0;
         cooldown = 10;
         if(lockTicks > 0) {
            setState(39);
         } else {
            setState(43);
         }

         resolve = false;
         break;
      default:
         resolve = false;
         break;
      }

      if(resolve && resolveHit()) {
         Game.player.lockTicks = 3;
      } else {
         // On a match the enemy is stopped and moved to 44 with lockTicks cleared. The state check
         // keeps it from re-entering 44 every tick.
         if(hasMatchingNeighbor(4, 80) && state != 44) {
            velY = velX = 0;
            lockTicks = 0;
            setState(44);
         }

         stepOffset();
      }

   }

   /**
    * Handles the player pushing or pulling this enemy. Most branches depend on whether the
    * player's partner is this enemy. The enemy copies the player's horizontal velocity, so a wall
    * stops both together.
    */
   private void handleSteeringInput() {
      if(Game.isKeyDown(65568) && Game.player.partner == this) {
         this.setState(0);
         Game.player.attachTo(null);
         Game.player.setState(0);
         Game.resetInput();
      } else if(Game.isKeyDown(16398) && Game.player.partner == this) {
         this.setState(0);
         Game.player.attachTo(null);
      } else {
         if(Game.isKeyDown(4112)) {
            if(Game.player.facingLeft) {
               this.setState(23);
               if(Game.player.partner == this) {
                  Game.player.setState(86);
               } else {
                  Game.player.setState(87);
               }

               Game.player.velX = -1280;
            } else if(Game.player.partner == this) {
               this.setState(23);
               // An aheadLeft of 12 or more, the blocking tile range in this class, stops the
               // pull.
               if(Actor.aheadLeft >= 12) {
                  this.setState(0);
                  Game.player.setState(85);
                  Game.player.velX = 0;
               } else {
                  Game.player.setState(39);
                  Game.player.velX = -1280;
               }
            } else {
               this.setState(0);
               Game.player.setState(0);
            }
         } else if(Game.isKeyDown(8256)) {
            if(!Game.player.facingLeft) {
               this.setState(23);
               if(Game.player.partner == this) {
                  Game.player.setState(86);
               } else {
                  Game.player.setState(87);
               }

               Game.player.velX = 1280;
            } else if(Game.player.partner == this) {
               this.setState(23);
               if(Actor.aheadRight >= 12) {
                  this.setState(0);
                  Game.player.setState(85);
                  Game.player.velX = 0;
               } else {
                  Game.player.setState(39);
                  Game.player.velX = 1280;
               }
            } else {
               this.setState(0);
               Game.player.setState(0);
            }
         } else {
            this.setState(0);
            if(Game.player.partner == this) {
               Game.player.setState(85);
            } else {
               Game.player.setState(0);
            }

            Game.player.velX = 0;
         }

         this.velX = Game.player.velX;
         // stop at walls and count how long the push has been blocked
         if(this.velX > 0) {
            // Finds the leading column after this tick's move. A right edge of 100 with velX 1280
            // (5 pixels) gives 105 / 24 = column 4. If that tile blocks, the enemy is placed so
            // its right edge meets 4 * 24 = 96.
            int column = ((this.velX >> 8) + this.bounds[2]) / 24;
            if(Game.getTile(column, (this.posY - 12) / 24) >= 12) {
               // cooldown counts consecutive blocked ticks and resets once the path clears.
               ++this.cooldown;
               this.velX = 0;
               Game.player.velX = 0;
               this.posX = column * 24 - (this.bounds[2] - this.bounds[0]) / 2;
            } else {
               this.cooldown = 0;
            }
         } else if(this.velX < 0) {
            int column = ((this.velX >> 8) + this.bounds[0]) / 24;
            if(Game.getTile(column, (this.posY - 12) / 24) >= 12) {
               ++this.cooldown;
               this.velX = 0;
               Game.player.velX = 0;
               this.posX = column * 24 + 24 + (this.bounds[2] - this.bounds[0]) / 2;
            } else {
               this.cooldown = 0;
            }
         }

         if(Game.player.partner == this || Game.player.state == 87) {
            Game.player.getBox();
            if(Game.player.posX - this.posX < 0) {
               // Keeps the player flush with the enemy's side, offset by the enemy's half width
               // plus the player's own distance from posX to its box edge.
               Game.player.posX = this.posX - (this.bounds[2] - this.bounds[0] >> 1) - (Game.player.bounds[2] - Game.player.posX);
            } else if(Game.player.posX - this.posX > 0) {
               Game.player.posX = this.posX + (this.bounds[2] - this.bounds[0] >> 1) + (Game.player.posX - Game.player.bounds[0]);
            }

            // On the fifth straight blocked tick, with tile 0 above the enemy's top edge, the push
            // becomes state 161. The player lets go and stands at the near edge, and this enemy
            // becomes activeTarget.
            if(this.cooldown > 4 && Game.getTile(this.posX / 24, this.bounds[1] / 24 - 1) == 0) {
               this.setState(0);
               Game.player.velX = 0;
               Game.player.velY = 0;
               Game.player.setState(161);
               Game.player.attachTo(null);
               this.cooldown = 0;
               Game.player.posX = Game.player.posX - this.posX > 0?this.bounds[2]:this.bounds[0];
               Actor.activeTarget = this;
            }
         }
      }

   }

   static {
      // Both bounds are offsets from half the screen height: a height of 320 gives 130 and 205.
      leftBound = LayoutConstants.screenHeight / 2 - 30;
      rightBound = LayoutConstants.screenHeight / 2 + 45;
      actorSize = 96;
      stepSize = 12;
      bodyHeight2 = 28;
   }
}
