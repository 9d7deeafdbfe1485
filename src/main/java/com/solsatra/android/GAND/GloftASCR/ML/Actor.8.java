package com.solsatra.android.GAND.GloftASCR.ML;

/**
 * Per-update logic for a map object in two passes: updateBehavior sets velocity and the shared
 * static flags, and updateMovement reads them back. The flags are static, so both passes for one
 * object have to run back to back.
 */
public class Actor
    implements LayoutConstants
{
    public static Graphics graphics;
    public static int mode;
    public static Enemy captured;
    public static Enemy focus;
    public static int rayStartX;
    public static int rayStartY;
    public static int rayX;
    public static int rayY;
    static int startX = LayoutConstants.screenHeight / 2 - 30;
    static int rightX = LayoutConstants.screenHeight / 2 + 45;
    static int barHeight = 96;
    static int iconSize = 12;
    static int fallReach = 28;
    public static Enemy rayTarget = null;
    static Enemy[] candidates = new Enemy[32];
    public static int gaugeMax = 90;
    static boolean actionDone = false;
    static boolean resetPending = false;
    static boolean canTurn = false;
    static boolean canMove = true;
    static boolean attacking2 = false;
    static boolean animate = false;
    static boolean isTutorial = false;
    public Enemy attachedSprite;
    public Enemy partner;
    public int accelX;
    public int accelY;
    public int groundType;
    public int level;
    public int objectId;
    public int lastAction = -1;
    public int state = -1;
    public int attackStep = 0;
    public boolean circling = false;
    public int posX;
    public int posY;
    public int fixedX;
    public int fixedY;
    public int type;
    public boolean facingLeft;
    public int flags;
    public int stance;
    public int energy;
    public int partnerId;
    public int shotTimer;
    public int holdMode;
    public int patrolX;
    public int variant;
    public int patrolY;
    public int velX;
    public int counter;
    public int velY;
    public int[] bounds;
    public int[] hitBounds;

    /**
     * Every early return sets resetPending, which makes the next updateMovement skip its whole
     * pass once. Paths that break leave it false, so movement runs. Setting actionDone also skips
     * the per-state moves for states 28 to 36 in updateMovement.
     */
    protected void updateBehavior(Enemy entity)
    {
        actionDone = false;
        resetPending = false;
        velX = 0;
        boolean tutorial;
        boolean animated;
        // tutorial and animated start true only when this object is not behind the player. They
        // end up in isTutorial and animate, which gate the touchesRight/touchesLeft check in
        // updateMovement. Several cases override them below.
        if(!isBehind(GameWorld.player)) {
            tutorial = true;
            animated = true;
        } else {
            tutorial = false;
            animated = false;
        }
        groundType = entity.getGroundType();
        boolean attacking;
        boolean moving;
        boolean turning;
        // States from 38 up mirror lower ones (38/3, 40/2, 42/23, 43/0, 51/1, 52/25, 53/18,
        // 56/27). Each "state >= 38" test picks the target in the same family, so a new state must
        // keep that numbering.
        switch(state) {
        case 0:
        case 43:
        case 55:
            if(attachedSprite != null)
                attachedSprite = null;
            velX = 0;
            velY = 0;
            stance = 2;
            canTurn = false;
            canMove = false;
            attacking2 = false;
            animate = false;
            isTutorial = false;
            resetPending = true;
            return;

        case 1:
        case 26:
        case 51:
            // With stance 0, facingLeft becomes true exactly when the player is to the right of
            // this object.
            if(stance == 0)
                facingLeft = GameWorld.player.posX - posX > 0;
            if(state == 26)
                velX = facingLeft ? 2048 : -2048;
            else
                velX = facingLeft ? 2048 : -2048;
            if(atGridCenter()) {
                if(state >= 38)
                    setState(52);
                else
                    setState(25);
            }
            canTurn = false;
            canMove = true;
            attacking2 = false;
            animate = animated;
            isTutorial = tutorial;
            resetPending = true;
            return;

        case 2:
        case 3:
        case 38:
        case 40:
            stance = 0;
            if(state == 3 || state == 38) {
                circling = true;
                velX = facingLeft ? -512 : 512;
                counter = 20;
            }
            // While circling, each update spent at the patrol point puts it back in the waiting
            // state and counts down. Once the counter runs out from 20, it resets to 20, returns
            // to 3 (or 38) and flips facing.
            if(circling && entity.isAt(patrolX, patrolY)) {
                if(state >= 38)
                    setState(40);
                else
                    setState(2);
                if(counter > 0) {
                    counter--;
                } else {
                    counter = 20;
                    if(state >= 38)
                        setState(38);
                    else
                        setState(3);
                    facingLeft = !facingLeft;
                }
            }
            // The player counts as on top when in state 27, 25, 51 or 43 and its bottom edge is
            // above this object's vertical midpoint. + binds tighter than >>, so top 48 and bottom
            // 96 give 72.
            if(groundType == 6 && (GameWorld.player.state == 27 || GameWorld.player.state == 25 || GameWorld.player.state == 51 || GameWorld.player.state == 43)
                    && GameWorld.player.bounds[3] < bounds[1] + bounds[3] >> 1) {
                if(holdMode == 0) {
                    GameWorld.player.setState(110);
                    velY = 0;
                    velX = 0;
                    GameWorld.player.posY = bounds[1];
                    GameWorld.player.posX = bounds[0] + bounds[2] >> 1;
                    // fixedX/fixedY hold the same position with 8 fraction bits and are kept in
                    // step with posX/posY.
                    GameWorld.player.fixedY = GameWorld.player.posY << 8;
                    GameWorld.player.fixedX = GameWorld.player.posX << 8;
                    setState(24);
                }
                moving = false;
            } else {
                moving = true;
            }
            // This reads as: state 24, or touching the player unless ignorePlayer is set, or
            // touching a companion that is in state 23 or 29.
            if(state == 24 || !entity.ignorePlayer && entity.touches(GameWorld.player) || GameWorld.companion != null && (GameWorld.companion.state == 23 || GameWorld.companion.state == 29) && entity.touches(GameWorld.companion))
                stance = 1;
            actionDone = true;
            attacking = false;
            turning = false;
            tutorial = true;
            break;

        case 4:
        case 22:
        case 41:
            moveStep(true);
            if(state == 4)
                velX = facingLeft ? -2048 : 2048;
            else
                velX = facingLeft ? -512 : 512;
            // Contact with the player sets a 3-update counter and switches to 23 (or 42).
            if(overlaps(GameWorld.player.bounds, bounds)) {
                counter = 3;
                if(state >= 38)
                    setState(42);
                else
                    setState(23);
            } else {
                entity.advance();
            }
            actionDone = true;
            tutorial = false;
            animated = true;
            attacking = true;
            moving = true;
            turning = false;
            break;

        case 5:
        case 39:
            focus = entity;
            if(atGridCenter()) {
                if(attackStep != 0)
                    setState(4);
                counter = 0;
                entity.advance();
            }
            actionDone = true;
            animated = true;
            attacking = true;
            moving = true;
            turning = false;
            break;

        case 6:
            // Spawned on every update while this state lasts.
            spawnEffect(14, facingLeft, posX, posY);
            // A triggered enemy ends the pause and moves the game to state 13 with its timer
            // reset.
            if(Enemy.triggered) {
                Enemy.paused = false;
                GameWorld.changeState(13);
                GameWorld.stateTimer = 0;
            }
            stance = 1;
            // Slides only while the tile row just above the row holding the bottom edge is below
            // 12 at both edge columns. Tiles are 24 units, and values from 12 up block in this
            // file's checks.
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12)
                velX = facingLeft ? 768 : -768;
            if(atGridCenter()) {
                attachedSprite = null;
                setState(23);
            }
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 7:
        case 10:
        case 15:
        case 45:
            if(facingLeft) {}
            velX = 0;
            // Capture needs all four: the player overlaps hitBounds, is in state 8, is behind this
            // object, and the key mask is pressed.
            if(overlaps(GameWorld.player.bounds, hitBounds) && GameWorld.player.state == 8 && GameWorld.player.isBehind(entity) && GameWorld.isKeyPressed(49412)) {
                GameWorld.player.performAction(34, 0, 0, entity);
                objectId = -1;
                captured = entity;
                if(state == 45)
                    setState(53);
                else
                if(state == 10)
                    setState(18);
                else
                    setState(19);
            }
            // Reaching the grid centre releases what is held and returns to 23 (or 42) with the
            // counter at 20.
            if(atGridCenter()) {
                drop();
                if(state >= 38)
                    setState(42);
                else
                    setState(23);
                counter = 20;
            }
            actionDone = true;
            tutorial = false;
            animated = true;
            attacking = true;
            moving = true;
            turning = false;
            break;

        case 9:
        case 14:
            // Only from level 6 up, with nothing attached and the player within 80 units
            // horizontally.
            if(attachedSprite == null && Math.abs(posX - GameWorld.player.posX) < 80 && level >= 6) {
                if(GameWorld.hasEvent(1)) {
                    GameWorld.clearEvent(1);
                    if(GameWorld.checkTile(0, 0, 57, -1))
                        GameWorld.changeState(21);
                }
                setMotion(13, 0);
            }
            // The player is turned toward this object if needed and pushed at 2560. Both then
            // enter the variant's paired states, 131/12 or 132/13.
            if(attachedSprite != null && Math.abs(posX - GameWorld.player.posX) < 80 && GameWorld.player.state != 69 && GameWorld.player.state != 70 && GameWorld.player.state != 51
                    && GameWorld.player.state != 133 && GameWorld.isActionPressed() && mode == 0) {
                if(!GameWorld.player.isBehind(entity))
                    GameWorld.player.facingLeft = !GameWorld.player.facingLeft;
                GameWorld.player.velX = GameWorld.player.facingLeft ? -2560 : 2560;
                drop();
                setMotion(14, 0);
                GameWorld.player.setState(variant == 0 ? 131 : 132);
                setState(variant == 0 ? 12 : 13);
                canTurn = false;
                canMove = true;
                attacking2 = false;
                animate = true;
                isTutorial = tutorial;
                resetPending = true;
                return;
            }
            if(atGridCenter()) {
                setMotion(15, 0);
                if(state == 9)
                    setState(10);
                else
                    setState(15);
            }
            actionDone = true;
            animated = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 12:
        case 13:
            moveStep(true);
            // From level 6 the player is carried at this object's position; below that it is only
            // pushed.
            if(level >= 6) {
                drop();
                GameWorld.player.posX = posX;
                GameWorld.player.posY = posY;
            } else {
                GameWorld.player.velX = GameWorld.player.facingLeft ? -4608 : 4608;
            }
            // The button ends the carry with energy 0 and state 20, skipping the item drop at the
            // grid centre.
            if(GameWorld.checkButton(65568)) {
                GameWorld.playSound(14);
                drop();
                setMotion(19, 45);
                energy = 0;
                setState(20);
                GameWorld.player.performAction(6, 130, posX, entity);
                GameWorld.player.drop();
                canTurn = false;
                canMove = true;
                attacking2 = false;
                animate = animated;
                isTutorial = tutorial;
                resetPending = true;
                return;
            }
            if(atGridCenter()) {
                drop();
                setMotion(20, 45);
                entity.spawnItem(15, 10, variant);
                GameWorld.player.setState(10);
                GameWorld.player.drop();
                canTurn = false;
                canMove = true;
                attacking2 = false;
                animate = animated;
                isTutorial = tutorial;
                resetPending = true;
                return;
            }
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 44:
            stance = 1;
            if(GameWorld.player.state != 10)
                GameWorld.player.setState(10);
            // Falls through into 16, so a grid-centre update both switches to 42 and calls
            // advance.
            if(atGridCenter())
                setState(42);
            // falls through

        case 16:
            if(atGridCenter())
                entity.advance();
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 17:
            GameWorld.player.setState(10);
            if(atGridCenter())
                setState(23);
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 18:
        case 19:
        case 53:
            moveStep(true);
            counter = 20;
            if(!entity.isBlocked())
                velX = facingLeft ? 768 : -768;
            if(atGridCenter()) {
                if(state == 53)
                    setState(42);
                else
                    setState(23);
            }
            actionDone = true;
            animated = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 20:
        case 49:
            // Only at the grid centre does this break, with turning true. updateMovement then
            // takes its canTurn branch and skips moving. Otherwise the early return skips the next
            // movement pass. Tile 19 at its own position selects state 1 over 0.
            if(atGridCenter()) {
                drop();
                if(state == 49)
                    setState(43);
                else
                if(GameWorld.tileAt(posX / 24, posY / 24) == 19)
                    setState(1);
                else
                    setState(0);
                actionDone = true;
                tutorial = true;
                attacking = false;
                moving = true;
                turning = true;
                break;
            }
            canTurn = false;
            canMove = true;
            attacking2 = false;
            animate = animated;
            isTutorial = true;
            resetPending = true;
            return;

        case 21:
            if(atGridCenter()) {
                // Same as 20, except facing flips when it goes to state 0.
                if(GameWorld.tileAt(posX / 24, posY / 24) == 19) {
                    setState(1);
                } else {
                    facingLeft = !facingLeft;
                    setState(0);
                }
                actionDone = true;
                attacking = false;
                moving = true;
                turning = true;
                break;
            }
            canTurn = false;
            canMove = true;
            attacking2 = false;
            animate = animated;
            isTutorial = tutorial;
            resetPending = true;
            return;

        case 23:
        case 42:
            moveStep(true);
            drop();
            // Backs off only while both rows above the bottom row are below 12 at both edge
            // columns.
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12
                    && GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 2) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 2) < 12)
                velX = facingLeft ? 512 : -512;
            entity.advance();
            actionDone = true;
            tutorial = false;
            animated = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 24:
            {
                // Re-pins the player on top and keeps cutsceneTimer at 60 on every update of state
                // 24.
                GameWorld.cutsceneTimer = 60;
                Actor player = GameWorld.player;
                GameWorld.player.velY = 0;
                player.velX = 0;
                GameWorld.player.posY = bounds[1];
                GameWorld.player.posX = bounds[0] + bounds[2] >> 1;
                GameWorld.player.fixedY = GameWorld.player.posY << 8;
                GameWorld.player.fixedX = GameWorld.player.posX << 8;
                actionDone = true;
                tutorial = true;
                attacking = false;
                moving = true;
                turning = false;
                break;
            }

        case 25:
        case 52:
            attachedSprite = null;
            velX = 0;
            // Fall speed and acceleration are reset to these values on every update of this state.
            accelY = 1536;
            velY = 5120;
            focus = null;
            if(GameWorld.player.stance <= 1)
                GameWorld.cutsceneTimer = 0;
            // land on the first solid tile found up to two tiles below
            if(GameWorld.tileAt(posX / 24, posY / 24) >= 18 || GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18 || GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18) {
                if(GameWorld.tileAt(posX / 24, posY / 24) < 18) {
                    if(GameWorld.tileAt(posX / 24, posY / 24 + 1) >= 18)
                        posY += 24;
                    else
                    if(GameWorld.tileAt(posX / 24, posY / 24 + 2) >= 18)
                        posY += 48;
                }
                // A push of 24 or 48 first moves it to the solid row. It then snaps one unit below
                // the top of that row, e.g. posY 100 becomes 4*24+1 = 97.
                posY = posY / 24 * 24 + 1;
                accelY = 0;
                accelX = 0;
                velY = 0;
                velX = 0;
                if(state >= 38)
                    setState(43);
                else
                    setState(0);
                counter = 10;
            }
            // This also runs after the snap above, so one landing can set the state and counter
            // twice in the same update.
            if(entity.onGround() || GameWorld.tileAt(posX / 24, posY / 24) == 2) {
                velY = 0;
                accelY = 0;
                if(state >= 38)
                    setState(43);
                else
                    setState(0);
                counter = 10;
            }
            canTurn = false;
            canMove = true;
            attacking2 = false;
            animate = animated;
            isTutorial = tutorial;
            resetPending = true;
            return;

        case 27:
        case 56:
            attachedSprite = null;
            // Checks the tiles at the left and right edge columns on its own row. Solid on the
            // left sets facingLeft, solid on the right clears it, and neither flips it and starts
            // a fall.
            if(GameWorld.tileAt(bounds[0] / 24, posY / 24) >= 12) {
                facingLeft = true;
            } else {
                if(GameWorld.tileAt(bounds[2] / 24, posY / 24) < 12) {
                    facingLeft = !facingLeft;
                    if(state >= 38)
                        setState(52);
                    else
                        setState(25);
                    canTurn = false;
                    canMove = true;
                    attacking2 = false;
                    animate = animated;
                    isTutorial = tutorial;
                    resetPending = true;
                    return;
                }
                facingLeft = false;
            }
            // A player hit box whose left and right edges are equal has no width and is ignored.
            if(GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && overlaps(bounds, GameWorld.player.hitBounds)) {
                if(state >= 38)
                    setState(51);
                else
                    setState(1);
                canTurn = false;
                canMove = true;
                attacking2 = false;
                animate = animated;
                isTutorial = tutorial;
                resetPending = true;
                return;
            }
            if(atGridCenter()) {
                // groundType 0 resumes circling (3 or 38); any other ground walks (22 or 41).
                if(groundType == 0) {
                    GameWorld.cutsceneTimer = 0;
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
            // Falls into default, which only sets the movement flags.
            actionDone = true;
            // falls through

        default:
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 31:
            // Falls through 57 and 54: it sets speed, hits the player on overlap, and at the grid
            // centre moves to 55.
            velX = facingLeft ? 2048 : -2048;
            // falls through

        case 57:
            if(overlaps(bounds, GameWorld.player.bounds))
                GameWorld.player.performAction(4, 0, 0, entity);
            // falls through

        case 54:
            {
                boolean turned;
                if(atGridCenter()) {
                    GameWorld.cutsceneTimer = 0;
                    setState(55);
                    turned = true;
                } else {
                    turned = false;
                }
                // canTurn is true only in the update that reaches the grid centre.
                canTurn = turned;
                canMove = true;
                attacking2 = false;
                animate = animated;
                isTutorial = tutorial;
                resetPending = true;
                return;
            }

        case 46:
        case 47:
            if(!entity.isBlocked() && entity.canWalk())
                velX = facingLeft ? 1792 : -1792;
            if(atGridCenter())
                setState(41);
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 48:
            if(atGridCenter()) {
                setState(47);
                drop();
            }
            actionDone = true;
            tutorial = true;
            attacking = false;
            moving = true;
            turning = false;
            break;

        case 50:
            if(GameWorld.player.hitBounds[0] != GameWorld.player.hitBounds[2] && overlaps(bounds, GameWorld.player.hitBounds))
                GameWorld.player.react(2);
            // Same free-row test as state 6, at a higher speed.
            if(GameWorld.tileAt(bounds[0] / 24, bounds[3] / 24 - 1) < 12 && GameWorld.tileAt(bounds[2] / 24, bounds[3] / 24 - 1) < 12)
                velX = facingLeft ? 3072 : -3072;
            if(atGridCenter())
                setState(42);
            actionDone = true;
            attacking = false;
            moving = true;
            turning = false;
            break;
        }
        canTurn = turning;
        canMove = moving;
        attacking2 = attacking;
        animate = animated;
        isTutorial = tutorial;
    }

    // Steps a fixed-point ray from the given start until it leaves the view, meets a solid tile or hits a candidate.
    protected void castRay(int fromX, int fromY)
    {
        // The candidate scan below stops at the first null, so every slot is cleared before
        // refilling.
        for(int i = 0; i < 32; i++)
            candidates[i] = null;
        int count = 0;
        for(int n = 0; n < GameWorld.enemyCount; n++) {
            Enemy other = GameWorld.enemies[n];
            // A candidate needs player stance 2 or lower, a type/state pair the mode accepts (mode
            // 1 uses the list, mode 8 only type 3 in state 8), and isNearPlayer.
            if(other != null && GameWorld.player.stance <= 2 && (mode == 1 && (other.type == 11 || other.type == 7 || other.type == 33 || other.type == 32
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
        rayX = rayStartX;
        rayY = rayStartY;
        // Direction comes from the angle 90 - gaugeMax, doubled. The X step follows facing, and
        // the Y step is negated so a positive sine moves toward smaller Y. Ray coordinates carry 8
        // fraction bits.
        int stepX = GameWorld.cosOf(90 - gaugeMax) * 2 * (facingLeft ? -1 : 1);
        int stepY = GameWorld.sinOf(90 - gaugeMax) * -2;
        // A tile index is (coordinate >> 8) / 24, e.g. rayX 12800 is 50 units, which is tile 2.
        int lastTileX = (rayStartX >> 8) / 24;
        int lastTileY = (rayStartY >> 8) / 24;
        while(true) {
            int tileX = (rayX >> 8) / 24;
            int tileY = (rayY >> 8) / 24;
            // Shifts bind after +, so each side compares against a view edge in fixed point.
            if(rayX < GameWorld.cameraX << 8 || rayX > GameWorld.cameraX + LayoutConstants.contentWidth << 8 || rayY < GameWorld.cameraY << 8 || rayY > GameWorld.cameraY + LayoutConstants.contentHeight << 8)
                return;
            // The starting tile is always tested. After that, a tile is tested only when the ray
            // enters a new one.
            if(rayStartX == rayX && rayStartY == rayY) {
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
                if(inRange(rayX >> 8, rayY >> 8, other.bounds)) {
                    focus = other;
                    rayTarget = other;
                    return;
                }
            }
            rayX += stepX;
            rayY += stepY;
        }
    }

    protected void updateMovement(Enemy entity)
    {
        // Local copies: the defeat check below sets only the local canTurn, changing this pass
        // without touching the static flag.
        boolean canTurn = Actor.canTurn;
        boolean canMove = Actor.canMove;
        boolean attacking2 = Actor.attacking2;
        boolean animate = Actor.animate;
        boolean isTutorial = Actor.isTutorial;
        // Set by an early return in updateBehavior. This pass is skipped once and both flags are
        // cleared.
        if(resetPending) {
            actionDone = false;
            resetPending = false;
        } else {
            // The per-state moves below run only when updateBehavior broke without setting
            // actionDone.
            if(!actionDone) {
                switch(state) {
                case 28:
                    {
                        // The partner is looked up from partnerId once and then kept.
                        if(this.partner == null && partnerId != -1)
                            this.partner = GameWorld.findEnemy(partnerId);
                        Actor partner = this.partner;
                        int speed;
                        if(facingLeft)
                            speed = -1024;
                        else
                            speed = 1024;
                        velX = speed;
                        // Both move at the same speed. Once the partner has no support, it falls
                        // at 2560 and is detached, and this object turns back to state 3.
                        partner.velX = speed;
                        this.partner.setState(23);
                        if(!this.partner.hasSupport()) {
                            this.partner.setState(10);
                            this.partner.velY = 2560;
                            attachTo(null);
                            facingLeft = !facingLeft;
                            setState(3);
                        }
                        break;
                    }

                case 30:
                    if(GameWorld.player.stance <= 1)
                        GameWorld.cutsceneTimer = 0;
                    moveStep(true);
                    velX = facingLeft ? -2048 : 2048;
                    // Post-decrement: shotTimer 2 is tested as 2, 1, 0, -1, so state 57 begins on
                    // the fourth update.
                    if(shotTimer-- < 0)
                        setState(57);
                    if(overlaps(GameWorld.player.bounds, hitBounds)) {
                        setState(57);
                        GameWorld.player.performAction(4, 0, 0, entity);
                    }
                    if(overlaps(GameWorld.player.bounds, bounds) && GameWorld.checkButton(65568)) {
                        GameWorld.player.setState(156);
                        setState(31);
                    }
                    return;

                case 32:
                    // Snaps posY to the middle of the tile row holding the top edge, e.g. top 50
                    // gives 48 + 12 = 60. Only tile 5 there keeps it moving.
                    posY = bounds[1] / 24 * 24 + 12;
                    if(GameWorld.tileAt(posX / 24, posY / 24) == 5)
                        velX = facingLeft ? -768 : 768;
                    else
                        setState(33);
                    if(Math.abs(posX - GameWorld.player.posX) < 80)
                        setState(34);
                    return;

                case 33:
                    checkFall();
                    if(this.partner == null && partnerId != -1)
                        attachTo(GameWorld.findEnemy(partnerId));
                    entity.step();
                    if(!entity.blockedAhead() && !entity.blockedBelow() && counter-- < 0 && entity.isReady())
                        setState(34);
                    return;

                case 34:
                    checkFall();
                    entity.step();
                    if(!entity.blockedAhead() && !entity.blockedBelow()) {
                        if(atGridCenter()) {
                            counter = 15;
                            setState(33);
                        }
                        if(overlaps(hitBounds, GameWorld.player.bounds)) {
                            GameWorld.player.performAction(4, 0, 0, entity);
                            return;
                        }
                    }
                    return;

                case 35:
                    entity.step();
                    if(atGridCenter()) {
                        // With no energy left at the grid centre, it falls and detaches instead of
                        // returning to 33.
                        if(energy <= 0) {
                            setState(25);
                            attachTo(null);
                            return;
                        }
                        setState(33);
                    }
                    return;

                case 36:
                    if(atGridCenter())
                        setState(25);
                    return;

                default:
                    break;
                }
            }
            if(lastAction == 6)
                attachedSprite = null;
            // Defeat starts state 20 once. The local canTurn then sends this pass to the branch
            // that does not move.
            if(entity.isDefeated(4, 80) && state != 20 && !canTurn) {
                energy = 0;
                setState(20);
                canTurn = true;
            }
            // If neither its own tile row nor the row below is solid, any state but 37 switches to
            // 27 (or 56), even when already there.
            if(GameWorld.tileAt(posX / 24, posY / 24) < 12 && GameWorld.tileAt(posX / 24, posY / 24 + 1) < 12 && state != 37) {
                if(state >= 38)
                    setState(56);
                else
                    setState(27);
            }
            if(canTurn) {
                focus = null;
                if(GameWorld.player.stance <= 1)
                    GameWorld.cutsceneTimer = 0;
            } else
            if(!attacking2 || !entity.isDisabled()) {
                // Reads as (isTutorial and touchesRight) or (animate and touchesLeft). Either sets
                // the player's energy to 3 instead of moving.
                if(isTutorial && entity.touchesRight() || animate && entity.touchesLeft()) {
                    GameWorld.player.energy = 3;
                } else {
                    if(canMove)
                        entity.move();
                    // Stance 0 clears flag 0x10. Other stances set it unless every lift condition
                    // holds.
                    if(stance == 0) {
                        flags &= ~0x10;
                        if(GameWorld.player.stance > 2 && entity.isReady())
                            GameWorld.player.performAction(32, 0, 0, entity);
                    } else
                    if(GameWorld.player.state >= 119 && GameWorld.player.state <= 121 || !GameWorld.player.isBehind(entity) || state < 38 || !overlaps(GameWorld.player.bounds, bounds)) {
                        flags |= 0x10;
                        if(GameWorld.player.stance <= 1 && GameWorld.player.isBehind(entity) && groundType != 0)
                            GameWorld.player.performAction(32, 0, 0, entity);
                    } else {
                        // The lift branch needs the player outside states 119 to 121, behind this
                        // object and overlapping it, with this object in a state from 38 up.
                        spawnCompanion(1, posX, bounds[1] - 45);
                        if(GameWorld.isActionPressed()) {
                            attachedSprite = null;
                            int centerX = bounds[0] + bounds[2] >> 1;
                            int tileX = centerX / 24;
                            int tileY = bounds[1] / 24;
                            // needs three free tiles above the centre to lift the player
                            if(GameWorld.tileAt(tileX, tileY) < 12 && GameWorld.tileAt(tileX, tileY - 1) < 12 && GameWorld.tileAt(tileX, tileY - 2) < 12) {
                                GameWorld.player.performAction(36, 0, centerX, entity);
                                // Takes the opposite of the player's facing.
                                facingLeft = !GameWorld.player.facingLeft;
                                setState(48);
                                GameWorld.player.posX = posX;
                                GameWorld.player.posY = posY;
                                spawnCompanion(8, posX + 47, bounds[1] - 45);
                            }
                        }
                    }
                    // No fall check while Enemy.paused is set.
                    if(!Enemy.paused)
                        checkFall();
                    entity.updateAnimation(54);
                    actionDone = false;
                    resetPending = false;
                }
            }
        }
    }
}
