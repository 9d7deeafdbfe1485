/*
 * Checks the activity lifecycle. After startGame, mode 3 with game width 533 is chosen and
 * frameCount keeps rising. While paused, frameCount stays fixed, and after resume it rises again.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void resumeDetectsTheScreenAndStartsTheLoop() throws Exception {
        startGame();
        assertEquals(3, ScreenSizeDetector.screen_mode);
        assertEquals(533, GameApp.gameWidth);
        assertNotNull(GameApp.gameLoop);
        int before = GameWorld.frameCount;
        waitFrames(5);
        assertTrue(GameWorld.frameCount >= before + 5);
    }

    @Test
    public void noFramesWhilePausedAndFramesAgainAfterResume() throws Exception {
        startGame();
        waitFrames(2);
        app.pause();
        // The 100 ms sleep lets the loop stop before the reference count is read.
        Thread.sleep(100);
        int paused = GameWorld.frameCount;
        Thread.sleep(300);
        // No frame may pass during the next 300 ms.
        assertEquals(paused, GameWorld.frameCount);
        app.resume();
        waitFrames(3);
        assertTrue(GameWorld.frameCount >= paused + 3);
    }
}
