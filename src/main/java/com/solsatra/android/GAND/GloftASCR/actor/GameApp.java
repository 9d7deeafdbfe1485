/*
 * Starts the game and keeps it running across Android pause and resume. The first resume blocks in
 * setupConfig until ScreenSizeDetector has set gameWidth, then creates one shared Game, shows it
 * and runs it on its own thread. Later resumes show and resume that same Game, and onPause pauses
 * it. exitGame sets the quit flag, destroys the loop and ends the process.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

public class GameApp extends BaseMidlet {

    static GameApp instance;

    public static long l_DATA = 1161981756646125696L;

    public static int gameWidth = 533;
    public static int gameHeight = 320;

    static Game gameLoop = null;
    static DisplayManager display = null;
    private boolean configured;

    // Blocks until the screen size has been detected.
    private void setupConfig() {
        // Polls until detectScreenSize reports a known size, which can take at least one of the
        // detector thread's one-second sleeps.
        do {
            System.out.println(new StringBuffer().append("AndroidDetection.setupGLLibConfig()").append(ScreenSizeDetector.detectScreenSize()).toString());
        } while (!ScreenSizeDetector.detectScreenSize());
        System.out.println(new StringBuffer().append("*********  Game_Width   ").append(gameWidth).toString());
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The configured flag makes detection run only on the first resume, or again after
        // exitGame clears it.
        if (!configured) {
            configured = true;
            setupConfig();
        }

        if (display == null) {
            display = DisplayManager.getDisplay(this);
        }

        // The Game and display are static, so they survive for the life of the process; only the
        // first resume starts a thread.
        if (gameLoop == null) {
            gameLoop = new Game();
            display.setCurrent(gameLoop);
            (new Thread(gameLoop)).start();
        } else {
            display.setCurrent(gameLoop);
            gameLoop.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameLoop != null) {
            gameLoop.pause();
        }
    }

    public void exitGame(boolean flag) {
        configured = false;

        if (GameApp.gameLoop != null) {
            // The quit flag is set before destroy so the running loop can see it while it shuts
            // down.
            Game.setQuitting(true);
            GameApp.gameLoop.destroy();
        }
        super.notifyDestroyed();
        System.exit(0);
    }

}
