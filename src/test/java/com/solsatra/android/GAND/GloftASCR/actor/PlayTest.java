/*
 * Plays level 0 end to end: each test starts with the player standing, sends key or touch events,
 * and waits for the player, the actors or the game state to reach an expected value. State is
 * shared through static fields of GameWorld, Enemy, Actor and GameApp. Tests that set tiles, the
 * mode or the game state directly do so while holding the GameApp.gameLoop lock, and some restore
 * the mode or the state before releasing it. BoxRecorder paints one frame and reads the message
 * box geometry and text positions from the drawing calls rather than from pixels.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.GAND.GloftASCR.ML.Actor;
import org.junit.Test;

/** The game as it is played: level 0 through Game's loop, driven by Android key and touch events. */
public class PlayTest extends GameTestBase {

    /**
     * Reads GameWorld.player on each call, so the lambdas passed to waitUntil see the current
     * player object.
     */
    private static Enemy player() {
        return GameWorld.player;
    }

    @Test
    public void theLevelLoadsWithThePlayerStandingOnGround() throws Exception {
        startStanding();
        assertEquals(0, player().type);
        assertEquals(215, player().posY);
        // The row under the feet is (215 + 1) / 24 = 9, and the tile there must be 20.
        assertEquals(20, GameWorld.tileAt(player().posX / 24, (player().posY + 1) / 24));
        assertEquals(15, GameWorld.actorCount);
        // State 8 is the playing state; dismissing a message box returns to it.
        assertEquals(8, GameWorld.gameState);
    }

    @Test
    public void rightMovesThePlayerRightAndLeftMovesItLeft() throws Exception {
        startStanding();
        int x = player().posX;
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitUntil("walks right", 20, () -> player().posX >= x + 30);
        assertFalse(player().facingLeft);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Waiting for state 0 makes the left walk start from rest rather than from a moving state.
        waitUntil("stands again", 40, () -> player().state == 0);
        int right = player().posX;
        keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        waitUntil("walks left", 20, () -> player().posX <= right - 30);
        assertTrue(player().facingLeft);
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    @Test
    public void aJumpRisesAndLands() throws Exception {
        startStanding();
        keyDown(KeyEvent.KEYCODE_DPAD_UP);
        keyUp(KeyEvent.KEYCODE_DPAD_UP);
        // An array lets the lambda keep the lowest posY seen. The condition holds once the player
        // has been above y 175, which is more than 40 pixels over the ground.
        int[] top = {215};
        waitUntil("rises", 40, () -> (top[0] = Math.min(top[0], player().posY)) < 215 - 40);
        // Landing accepts either state 7 or state 0 at y 215.
        waitUntil("lands", 40, () -> player().posY == 215 && (player().state == 7 || player().state == 0));
    }

    @Test
    public void theLadderIsClimbedWithUp() throws Exception {
        startStanding();
        keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        // Column 22 covers x 528 to 551.
        waitUntil("reaches the ladder column", 20, () -> player().posX / 24 == 22);
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        waitUntil("stands at the ladder", 40, () -> player().state == 0);
        keyDown(KeyEvent.KEYCODE_DPAD_UP);
        // State 80 must be reached together with a posY above 191, which is one tile over the
        // ground.
        waitUntil("climbs", 60, () -> player().state == 80 && player().posY < 215 - 24);
        // The top is y 95, 120 pixels or five tiles above the ground.
        waitUntil("reaches the top", 60, () -> player().posY == 95);
        keyUp(KeyEvent.KEYCODE_DPAD_UP);
        // After the climb, x sits at the middle of column 22: 22 * 24 + 12 = 540.
        assertEquals(22 * 24 + 12, player().posX);
    }

    @Test
    public void aPickupIsTakenAndRemoved() throws Exception {
        startStanding();
        Enemy pickup = GameWorld.findActor(5);
        int supply = Enemy.itemCounts[1];
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        // State 10 marks the pickup as taken.
        waitUntil("takes the pickup", 40, () -> pickup.state == 10);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Taking it adds 40 to itemCounts[1].
        assertEquals(supply + 40, Enemy.itemCounts[1]);
        // Its hint message is dismissed, then the pickup goes once its animation ends.
        keyDown(KeyEvent.KEYCODE_DPAD_CENTER);
        keyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        // The count then drops from 15 to 14.
        waitUntil("removed", 60, () -> GameWorld.findActor(5) == null);
        assertEquals(14, GameWorld.actorCount);
    }

    @Test
    public void anEnemyReactsToThePlayer() throws Exception {
        startStanding();
        Enemy walker = GameWorld.findActor(11);
        assertEquals(6, walker.state);
        int x = walker.posX;
        keyDown(KeyEvent.KEYCODE_DPAD_LEFT);
        // The walker leaves state 6 for state 5 while the player walks left toward it.
        waitUntil("the walker sees the player", 60, () -> walker.state == 5);
        keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(player().posX - walker.posX < 266);
        waitUntil("the walker moves away", 20, () -> walker.posX < x);
    }

    @Test
    public void aTouchOnAHitAreaActsLikeItsKey() throws Exception {
        startStanding();
        View view = app.get().findViewById(android.R.id.content);
        // The right zone: HitArea(140, h - 80, 70, 80, RIGHT | 6), in game coordinates.
        float sx = (float) view.getWidth() / GameApp.gameWidth;
        float sy = (float) view.getHeight() / GameApp.gameHeight;
        float x = 175 * sx;
        float y = (GameApp.gameHeight - 40) * sy;
        int start = player().posX;
        long t = SystemClock.uptimeMillis();
        // The down and up events share the down time t; the up event comes 500 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        waitUntil("walks right", 20, () -> player().posX >= start + 30);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        // The key bit checked by isKeyHeld must clear once the finger lifts.
        waitUntil("the lift releases the key", 5, () -> !GameWorld.isKeyHeld(0x2000));
        waitUntil("stops", 40, () -> player().state == 0);
    }

    @Test
    public void aMessageBoxOpensAndAKeyDismissesIt() throws Exception {
        startStanding();
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Game state 21 is the open message box.
        waitUntil("the pickup's message opens", 40, () -> GameWorld.gameState == 21);
        assertEquals("Message 0-64", GameWorld.messageText);
        int x = player().posX;
        // Right is still held, yet for five frames the state stays 21 and the player does not
        // move.
        waitFrames(5);
        assertEquals(21, GameWorld.gameState);
        assertEquals(x, player().posX);
        // The digit 5 key dismisses the box.
        keyDown(KeyEvent.KEYCODE_5);
        keyUp(KeyEvent.KEYCODE_5);
        waitUntil("dismissed", 5, () -> GameWorld.gameState == 8);
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /** Records the message box that a frame fills, and the x of the last image drawn. */
    private static class BoxRecorder extends GameGraphics {
        int color;
        int boxY;
        int boxH;
        int imageX;

        BoxRecorder() {
            // A game-sized bitmap gives the superclass a real canvas to draw on.
            super(new Canvas(Bitmap.createBitmap(GameApp.gameWidth, GameApp.gameHeight, Bitmap.Config.ARGB_8888)));
        }

        @Override
        public void setColor(int rgb) {
            color = rgb;
        }

        @Override
        public void fillRect(int x, int y, int w, int h) {
            // Only fills made after setColor(0x000099) are recorded as the box.
            if (color == 0x000099) {
                boxY = y;
                boxH = h;
            }
        }

        @Override
        public void drawImageRegion(PixelImage img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
            // Each call overwrites imageX, so it holds the x of the last image drawn.
            imageX = x;
        }
    }

    /** Paints a frame in game state 21 with text in the message box; the box holds the text's lines. */
    private static BoxRecorder paintMessage(String text) {
        BoxRecorder g = new BoxRecorder();
        // The temporary state 21, the paint and the restore to 8 all happen under the gameLoop
        // lock.
        synchronized (GameApp.gameLoop) {
            GameWorld.setGameState(21);
            GameWorld.messageText = text;
            GameApp.gameLoop.paint(g);
            // drawWrappedText returns the height of the text; a throwaway recorder keeps this
            // measuring pass out of g.
            int textHeight = GameWorld.sprites[19].drawWrappedText(new BoxRecorder(), text, 0, 0, 0);
            assertTrue(textHeight <= g.boxH);
            GameWorld.setGameState(8);
        }
        // The bottom of the box must sit 10 pixels above the bottom of the game area.
        assertEquals(GameApp.gameHeight - 10, g.boxY + g.boxH);
        return g;
    }

    @Test
    public void theMessageBoxFitsItsText() throws Exception {
        startStanding();
        BoxRecorder small = paintMessage("Message 0-64");
        // 60 copies of "a long message " make a 900-character text.
        BoxRecorder large = paintMessage(new String(new char[60]).replace("\0", "a long message "));
        assertTrue(large.boxH > small.boxH + 100);
    }

    @Test
    public void rightAlignedTextEndsAtItsXWithOrWithoutAnIcon() throws Exception {
        startStanding();
        BoxRecorder plain = new BoxRecorder();
        BoxRecorder withIcon = new BoxRecorder();
        synchronized (GameApp.gameLoop) {
            GameWorld.sprites[19].drawText(plain, "A", 200, 100, 8);
            // With anchor 8, "A" alone and "A" prefixed by ~1 must both end their last image at
            // the same x.
            GameWorld.sprites[19].drawText(withIcon, "~1A", 200, 100, 8);
        }
        assertEquals(plain.imageX, withIcon.imageX);
    }

    @Test
    public void anEnemyOnASlopeTileGetsHalfItsSpeedDownward() throws Exception {
        startStanding();
        short[] record = {33, 40, 700, 215, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        synchronized (GameApp.gameLoop) {
            Enemy enemy = new Enemy(record);
            GameWorld.addActor(enemy);
            enemy.loadLevel(record);
            // Sets tile 14 at column 700 / 24 = 29, row 9.
            GameWorld.setTile(700 / 24, 9, 14);
            enemy.velX = 512;
            GameWorld.update();
            assertEquals(7, enemy.type);
            // A velX of 512 gives a velY of 256, half of it.
            assertEquals(256, enemy.velY);
        }
    }

    @Test
    public void fireOnARailInWeaponModeAimsWhileTheDirectionIsHeld() throws Exception {
        startStanding();
        synchronized (GameApp.gameLoop) {
            // Puts tile 5 at the player's column, in the row of getBox()[1].
            GameWorld.setTile(player().posX / 24, player().getBox()[1] / 24, 5);
            player().setState(45);
            Actor.mode = 1;
            Actor.modeTimer = 100;
            keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
            keyDown(KeyEvent.KEYCODE_DPAD_CENTER);
            GameWorld.update();
            int state = player().state;
            keyUp(KeyEvent.KEYCODE_DPAD_CENTER);
            keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
            // Mode and modeTimer are reset before the assert, so a failure does not leave weapon
            // mode set for later tests.
            Actor.mode = 0;
            Actor.modeTimer = 0;
            assertEquals(49, state);
        }
    }
}
