package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts GameApp on an 800x480 landscape display, as the start command does, and drives its loop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTestBase {

    protected ActivityController<GameApp> app;

    protected void startGame() {
        Game.setQuitting(false);
        app = Robolectric.buildActivity(GameApp.class).setup();
    }

    @After
    public void stopGame() throws InterruptedException {
        if (GameApp.gameLoop != null) {
            Game.setQuitting(true);
            GameApp.gameLoop.destroy();
            // Lets the loop see the flag before the next test starts another one.
            Thread.sleep(3L * GameWorld.frameTimeMs);
        }
        GameApp.gameLoop = null;
        GameApp.display = null;
    }

    /** Runs the UI thread's messages until the condition holds, failing after maxFrames frames. */
    protected static void waitUntil(String what, int maxFrames, BooleanSupplier condition) throws InterruptedException {
        int until = GameWorld.frameCount + maxFrames;
        while (!condition.getAsBoolean()) {
            if (GameWorld.frameCount > until) {
                fail("not within " + maxFrames + " frames: " + what);
            }
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitFrames(int n) throws InterruptedException {
        int until = GameWorld.frameCount + n;
        waitUntil(n + " frames", n + 50, () -> GameWorld.frameCount >= until);
    }

    protected void keyDown(int keyCode) {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    protected void keyUp(int keyCode) {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Starts the game and waits for the player to stand on the ground. */
    protected void startStanding() throws InterruptedException {
        startGame();
        waitUntil("the player stands", 100, () -> GameWorld.player != null && GameWorld.player.state == 0);
    }
}
