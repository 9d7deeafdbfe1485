/*
 * Finds the device canvas size and chooses a screen mode and game width from it. detectScreenSize
 * starts one polling thread on its first call. That thread writes the width and height into
 * volatile statics, which later detectScreenSize calls read on the caller's thread. Callers keep
 * calling detectScreenSize until it returns true.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

public class ScreenSizeDetector extends BaseCanvas implements Runnable {

    private static volatile int screen_width;
    private static volatile int screen_height;
    private static volatile boolean finished;
    public static int screen_mode = -1;
    private static ScreenSizeDetector instance = null;

    /**
     * Resets the shared size fields to -1, meaning the size is not yet known.
     */
    ScreenSizeDetector() {
        screen_width = -1;
        screen_height = -1;
        finished = false;
    }

    // Maps the detected canvas size to a screen mode and game width.
    public static boolean detectScreenSize() {

        // Only the first call creates the detector and starts its thread; later calls just read
        // the latest size.
        if (instance == null) {
            instance = new ScreenSizeDetector();
            (new Thread(instance)).start();
        }
        (new StringBuffer()).append("dumyCanvas ").append(screen_width).append("x").append(screen_height).toString();

        if (screen_width > 0 && screen_height > 0) {
            // An 854 by 480 screen maps to mode 0 and width 569. A size not in the table leaves
            // gameWidth and screen_mode unchanged but still returns true. gameHeight is never
            // changed here.
            if ((screen_width == 854) && (screen_height == 480) || (screen_width == 569) && (screen_height == 320)) {
                screen_mode = 0;
                GameApp.gameWidth = 569;
            } else if ((screen_width == 480) && (screen_height == 320)) {
                screen_mode = 1;
                GameApp.gameWidth = 480;
            } else if ((screen_width == 640) && (screen_height == 360)) {
                // 640 by 360 is recognized, but it sets mode -1 and keeps the current game width.
                screen_mode = -1;
            } else if ((screen_width == 320) && (screen_height == 240) || (screen_width == 427) && (screen_height == 320)) {
                screen_mode = 2;
                GameApp.gameWidth = 427;
            } else if ((screen_width == 800) && (screen_height == 480) || (screen_width == 533) && (screen_height == 320)) {
                screen_mode = 3;
                GameApp.gameWidth = 533;
            }
            (new StringBuffer()).append("Android_ScreenSize ").append(screen_mode).toString();
            return true;
        } else {
            // With no size yet, the mode is reset to -1 and the method returns false.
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
                // The values are read before the one-second sleep and checked after it, so
                // detection takes at least one second.
                Thread.sleep(1000L);

                if (screen_width > 0 && screen_height > 0) {
                    finished = true;
                }
            } catch (Exception ex) {
                // On an exception the size returns to unknown and polling continues.
                screen_width = -1;
                screen_height = -1;
            }
        }
    }

    @Override
    public void paint(GameGraphics g) {

    }
}
