package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    private ActivityController<GameApp> app;

    @After
    public void stopGame() {
        if (GameApp.gameLoop != null) {
            Game.setQuitting(true);
            GameApp.gameLoop.destroy();
        }
        GameApp.gameLoop = null;
        GameApp.display = null;
    }

    static void waitFrames(int n) throws InterruptedException {
        int until = GameWorld.frameCount + n;
        for (int i = 0; i < 200 && GameWorld.frameCount < until; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void resumeDetectsTheScreenAndStartsTheLoop() throws Exception {
        Game.setQuitting(false);
        app = Robolectric.buildActivity(GameApp.class).setup();
        assertEquals(3, ScreenSizeDetector.screen_mode);
        assertEquals(533, GameApp.gameWidth);
        assertNotNull(GameApp.gameLoop);
        int before = GameWorld.frameCount;
        waitFrames(5);
        assertTrue(GameWorld.frameCount >= before + 5);
    }

    @Test
    public void noFramesWhilePausedAndFramesAgainAfterResume() throws Exception {
        Game.setQuitting(false);
        app = Robolectric.buildActivity(GameApp.class).setup();
        waitFrames(2);
        app.pause();
        Thread.sleep(100);
        int paused = GameWorld.frameCount;
        Thread.sleep(300);
        assertEquals(paused, GameWorld.frameCount);
        app.resume();
        waitFrames(3);
        assertTrue(GameWorld.frameCount >= paused + 3);
    }
}
