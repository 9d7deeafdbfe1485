/*
 * Drives level 0 through the real game loop that GameTestBase starts, pressing keys on the
 * activity and waiting on GameWorld's static fields between frames. Each test starts from a
 * standing player, plays one path (throwing, dying past the checkpoint, being caught, or taking
 * the event pickup and the exit) and checks the actors' positions and states. Some tests then wait
 * for the level to be rebuilt and check what it restarts with. Every wait is bounded in frames, so
 * a path that stalls fails rather than hangs.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

/** The game's flow on level 0 through Game's loop: the throw, death, caught, the event pickup and the level end. */
public class FlowTest extends GameTestBase {

    /**
     * Read on each call, because rebuilding the level replaces GameWorld.player with a new object.
     */
    private static Enemy player() {
        return GameWorld.player;
    }

    /** Walks with keyCode held until the game state is 21 (a message), then dismisses it with key 5. */
    private void walkToMessage(int keyCode, int maxFrames) throws InterruptedException {
        // The walk key is released before key 5 is tapped, so the player stops while the message
        // is open.
        keyDown(keyCode);
        waitUntil("a message opens", maxFrames, () -> GameWorld.gameState == 21);
        keyUp(keyCode);
        keyDown(KeyEvent.KEYCODE_5);
        keyUp(KeyEvent.KEYCODE_5);
        // Five frames are enough for a tap on key 5 to leave state 21; a longer wait would hide a
        // missed tap.
        waitUntil("the message is dismissed", 5, () -> GameWorld.gameState != 21);
    }

    /** Walks right past the pickup onto the weapon pickup, dismissing both messages. */
    private void takeTheWeapon() throws InterruptedException {
        // The first message comes from the pickup passed on the way and the second from the
        // weapon. The weapon pickup is the actor with group 12, which must then be gone.
        walkToMessage(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
        walkToMessage(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
        assertNull(GameWorld.findActor(12));
    }

    /** Waits until the loop has built the level again (a new player) and run a frame of it. */
    private static void waitForNewLevel(Enemy before, int maxFrames) throws InterruptedException {
        // A new player object is how a rebuilt level shows itself. The extra frame lets the new
        // level run once before its state is read.
        waitUntil("the level starts again", maxFrames, () -> player() != null && player() != before);
        waitFrames(1);
    }

    @Test
    public void theWeaponIsTakenAimedAndThrown() throws Exception {
        startStanding();
        // The projectile object exists from the start and is the same one thrown later, so it is
        // captured before the weapon is taken.
        Enemy projectile = GameWorld.thrownObject;
        assertNotNull(projectile);
        takeTheWeapon();
        waitUntil("stands", 40, () -> player().state == 0);
        keyDown(KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("aims", 10, () -> player().state == 108);
        keyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        // Leaving the player means bit 0x80 of its flags has cleared and it is more than 30 pixels
        // to the player's right.
        waitUntil("the projectile leaves the player", 10, () -> (projectile.flags & 0x80) == 0
                && projectile.posX > player().posX + 30);
        // Its x is captured here so the next wait checks that it keeps moving right, by more than
        // 50 pixels within 10 frames.
        int x = projectile.posX;
        waitUntil("it flies on", 10, () -> projectile.posX > x + 50);
    }

    @Test
    public void deathAfterTheCheckpointRestartsThereFacingAsSaved() throws Exception {
        startStanding();
        Enemy dead = player();
        keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        // The checkpoint is the actor with group 14; it is gone once the player walks over it.
        waitUntil("the checkpoint is taken", 20, () -> GameWorld.findActor(14) == null);
        waitUntil("the lethal cell kills", 40, () -> player().state == 58);
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        waitForNewLevel(dead, 60);
        // After the restart the player stands at x 470, facing left as when it died. The
        // checkpoint actor stays absent.
        assertEquals(8, GameWorld.gameState);
        assertEquals(470, player().posX);
        assertTrue(player().facingLeft);
        assertNull(GameWorld.findActor(14));
    }

    @Test
    public void caughtHoldsTheActorsThenTheLevelRestarts() throws Exception {
        startStanding();
        takeTheWeapon();
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitUntil("caught in the guard's zone", 120, () -> GameWorld.gameState == 13);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        Enemy caught = player();
        Enemy guard = GameWorld.findActor(10);
        // Both x values are taken on the first caught frame, so the asserts below prove that
        // neither actor moves during the 10 held frames.
        int guardX = guard.posX;
        int x = caught.posX;
        waitFrames(10);
        assertEquals(13, GameWorld.gameState);
        assertEquals(x, caught.posX);
        assertEquals(guardX, guard.posX);
        waitForNewLevel(caught, 60);
        assertEquals(8, GameWorld.gameState);
        // Once the weapon has been taken the restart puts the player at x 600, and the guard
        // (group 10) comes back in state 2.
        assertEquals(600, player().posX);
        assertEquals(2, GameWorld.findActor(10).state);
    }

    @Test
    public void theEventPickupAndTheExitLeadToTheNextLevel() throws Exception {
        startStanding();
        Enemy event = GameWorld.eventActor;
        assertEquals(18, event.state);
        keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        // Columns are 24 pixels wide, so column 22 is x 528 to 551, where the ladder stands.
        waitUntil("reaches the ladder", 20, () -> player().posX / 24 == 22);
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        keyDown(KeyEvent.KEYCODE_DPAD_UP);
        waitUntil("climbs to the upper floor", 80, () -> player().posY == 95);
        keyUp(KeyEvent.KEYCODE_DPAD_UP);
        walkToMessage(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
        // Taking the event pickup moves the event actor from state 18 to 19.
        assertEquals(19, event.state);
        Enemy stage = GameWorld.stageActor;
        Enemy ended = player();
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitUntil("the exit ends the level", 60, () -> GameWorld.gameState == 17);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Reaching the exit puts the game in state 17 and the stage actor in state 21.
        assertEquals(21, stage.state);
        waitForNewLevel(ended, 70);
        assertEquals(8, GameWorld.gameState);
        // The next level is level 0 again, with a fresh event actor back in state 18 and the
        // player landing at y 215.
        assertEquals(0, GameWorld.currentLevel);
        waitUntil("the player stands on the ground", 40, () -> player().state == 0);
        assertEquals(215, player().posY);
        assertEquals(18, GameWorld.eventActor.state);
    }
}
