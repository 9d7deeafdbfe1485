package com.solsatra.android.GAND.GloftASCR.actor;

/**
 * The game's canvas and loop: one GameWorld update and one repaint a frame, every
 * GameWorld.frameTimeMs, until setQuitting(true) or destroy(). Its static set-up must not touch
 * LayoutConstants, which reads baseUnit while it initialises.
 */
public class Game extends BaseCanvas implements Runnable {

    public static int baseUnit = 1;

    private static volatile boolean quitting;
    private volatile boolean paused;

    public Game() {
    }

    @Override
    public void run() {
        while (!quitting) {
            long start = System.currentTimeMillis();
            if (!paused) {
                synchronized (this) {
                    GameWorld.update();
                }
                repaint();
            }
            long rest = GameWorld.frameTimeMs - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(1, rest));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public synchronized void paint(GameGraphics g) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the loop after the frame it is in; the world stays as it is. */
    public void destroy() {
        quitting = true;
    }

    public static void setQuitting(boolean q) {
        quitting = q;
    }
}
