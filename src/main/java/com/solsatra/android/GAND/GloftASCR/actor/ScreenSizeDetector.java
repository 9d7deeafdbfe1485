package com.solsatra.android.GAND.GloftASCR.actor;

public class ScreenSizeDetector extends BaseCanvas implements Runnable {

    private static volatile int screen_width;
    private static volatile int screen_height;
    private static volatile boolean finished;
    public static int screen_mode = -1;
    private static ScreenSizeDetector instance = null;

    ScreenSizeDetector() {
        screen_width = -1;
        screen_height = -1;
        finished = false;
    }

    // Maps the detected canvas size to a screen mode and game width.
    public static boolean detectScreenSize() {

        if (instance == null) {
            instance = new ScreenSizeDetector();
            (new Thread(instance)).start();
        }
        (new StringBuffer()).append("dumyCanvas ").append(instance.screen_width).append("x").append(instance.screen_height).toString();

        // Any positive size returns true, even one not listed below. An unlisted size keeps the
        // previous screen_mode and gameWidth. gameHeight is never changed here.
        if (instance.screen_width > 0 && instance.screen_height > 0) {
            if ((instance.screen_width == 854) && (instance.screen_height == 480) || (instance.screen_width == 569) && (instance.screen_height == 320)) {
                screen_mode = 0;
                GameApp.gameWidth = 569;
            } else if ((instance.screen_width == 480) && (instance.screen_height == 320)) {
                screen_mode = 1;
                GameApp.gameWidth = 480;
            } else if ((instance.screen_width == 640) && (instance.screen_height == 360)) {
                // 640x360 sets mode -1 but keeps the current gameWidth.
                screen_mode = -1;
            } else if ((instance.screen_width == 320) && (instance.screen_height == 240) || (instance.screen_width == 427) && (instance.screen_height == 320)) {
                screen_mode = 2;
                GameApp.gameWidth = 427;
            } else if ((instance.screen_width == 800) && (instance.screen_height == 480) || (instance.screen_width == 533) && (instance.screen_height == 320)) {
                screen_mode = 3;
                GameApp.gameWidth = 533;
            }
            (new StringBuffer()).append("Android_ScreenSize ").append(screen_mode).toString();
            return true;
        } else {
            screen_mode = -1;
        }
        return false;
    }

    // Polls the canvas size until it is known.
    @Override
    public void run() {
        while (!finished) {
            try {
                screen_width = getWidth();
                screen_height = getHeight();
                Thread.sleep(1000L);

                if (screen_width > 0 && screen_height > 0) {
                    finished = true;
                }
            } catch (Exception ex) {
                screen_width = -1;
                screen_height = -1;
            }
        }
    }

    @Override
    public void paint(GameGraphics g) {

    }
}
