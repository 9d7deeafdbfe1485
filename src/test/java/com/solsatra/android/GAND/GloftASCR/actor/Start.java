package com.solsatra.android.GAND.GloftASCR.actor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): runs GameApp on Robolectric's device with a landscape display of
 * -Dsize (800x480), sends the keys of -Dkeys as Android key events, lets the loop run -Dframes
 * frames, prints what the game does, then pauses, resumes and exits through GameApp.exitGame.
 * -Dkeys is a comma list of name[:frames] (how long the key is held, 1 by default); names are
 * left, right, up, down, fire and the digits 0-9; wait:n sends nothing for n frames.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // exitGame ends the program; only a failure comes back here.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(1);
    }

    private int lastReport;
    private int lastState = 8;

    @Test
    public void play() throws Exception {
        String[] size = System.getProperty("size", "800x480").split("x");
        int a = Integer.parseInt(size[0].trim());
        int b = Integer.parseInt(size[1].trim());
        RuntimeEnvironment.setQualifiers("w" + Math.max(a, b) + "dp-h" + Math.min(a, b) + "dp-land-mdpi");
        ActivityController<GameApp> app = Robolectric.buildActivity(GameApp.class).setup();
        System.out.println("display " + Math.max(a, b) + "x" + Math.min(a, b) + ": screen mode "
                + ScreenSizeDetector.screen_mode + ", game size " + GameApp.gameWidth + "x" + GameApp.gameHeight);

        lastReport = GameWorld.frameCount / 5 * 5;
        String keys = System.getProperty("keys", "").trim();
        for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
            String[] k = key.trim().split(":");
            int hold = k.length > 1 ? Integer.parseInt(k[1]) : 1;
            if (k[0].trim().equals("wait")) {
                runFrames(hold);
                continue;
            }
            int code = keyCode(k[0]);
            System.out.println("frame " + GameWorld.frameCount + ": key " + k[0] + " down for " + hold + " frames");
            app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            runFrames(hold);
            app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            runFrames(1);
        }
        runFrames(Integer.parseInt(System.getProperty("frames", "120")));

        app.pause();
        Thread.sleep(200);
        int paused = GameWorld.frameCount;
        System.out.println("paused at frame " + paused);
        Thread.sleep(1000);
        System.out.println("one second later, still paused: frame " + GameWorld.frameCount);
        app.resume();
        runFrames(20);
        System.out.println("resumed: frame " + GameWorld.frameCount + ", exiting");
        app.get().exitGame(true);
    }

    private static int keyCode(String name) {
        switch (name.trim().toLowerCase()) {
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
            default: return KeyEvent.KEYCODE_0 + Integer.parseInt(name.trim());
        }
    }

    /** The frame, the game state, the player and every actor (type, position, state). */
    static String report() {
        StringBuilder b = new StringBuilder("frame " + GameWorld.frameCount + ": game state " + GameWorld.gameState);
        Enemy p = GameWorld.player;
        if (p != null) {
            b.append(", player at ").append(p.posX).append(",").append(p.posY).append(" state ").append(p.state)
                    .append(p.facingLeft ? " facing left" : " facing right");
        }
        b.append("; actors:");
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Enemy a = GameWorld.actors[i];
            b.append(" [type ").append(a.type).append(" at ").append(a.posX).append(",").append(a.posY)
                    .append(" state ").append(a.state).append("]");
        }
        if (GameWorld.gameState == 21) {
            b.append("; message box: ").append(GameWorld.messageText);
        }
        return b.toString();
    }

    /** Lets the loop run n frames, running the UI thread's messages; reports every 5 frames and each game state change. */
    private void runFrames(int n) throws InterruptedException {
        int until = GameWorld.frameCount + n;
        while (GameWorld.frameCount < until) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            if (GameWorld.gameState != lastState) {
                System.out.println("frame " + GameWorld.frameCount + ": game state " + lastState + " -> " + GameWorld.gameState);
                lastState = GameWorld.gameState;
            }
            if (GameWorld.frameCount >= lastReport + 5) {
                lastReport = GameWorld.frameCount / 5 * 5;
                System.out.println(report());
            }
        }
    }
}
