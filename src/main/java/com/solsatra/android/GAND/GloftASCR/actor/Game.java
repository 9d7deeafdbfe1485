package com.solsatra.android.GAND.GloftASCR.actor;

import android.view.KeyEvent;

/**
 * The game's canvas and loop: one GameWorld update and one repaint a frame, every
 * GameWorld.frameTimeMs, until setQuitting(true) or destroy(). Its static set-up must not touch
 * LayoutConstants, which reads baseUnit while it initialises.
 */
public class Game extends BaseCanvas implements Runnable {

    public static int baseUnit = 1;

    // A touch that moves less than this many px is a tap.
    private static final int TAP_SLOP = 16;

    private static volatile boolean quitting;
    private volatile boolean paused;
    private int touchStartX;
    private int touchStartY;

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

    /** Key down: its mask bits go to GameWorld. */
    @Override
    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        if (bits != 0) {
            synchronized (this) {
                GameWorld.keyDown(bits);
            }
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        int bits = keyBits(keyCode);
        if (bits != 0) {
            synchronized (this) {
                GameWorld.keyUp(bits);
            }
        }
    }

    /** The game's key mask bit of an Android key code, 0 for other keys. */
    private static int keyBits(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 0x1000;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 0x2000;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 0x4000;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 0x8000;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return 0x10000;
            default:
                return 0;
        }
    }

    @Override
    protected synchronized void pointerPressed(int x, int y) {
        touchStartX = x;
        touchStartY = y;
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
    }

    @Override
    protected synchronized void pointerDragged(int x, int y) {
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
    }

    /**
     * Ends a touch: a short one is a tap (the action input), a longer one a swipe whose
     * gestureType is its direction, 0 up, 1 up-right, 2 right ... 7 up-left.
     */
    @Override
    protected synchronized void pointerReleased(int x, int y) {
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
        int dx = x - touchStartX;
        int dy = y - touchStartY;
        if (Math.abs(dx) < TAP_SLOP && Math.abs(dy) < TAP_SLOP) {
            GameWorld.actionTap();
            return;
        }
        int sector = (GameWorld.angleOf(dx, dy) + 22) / 45;
        if (dx < 0 && sector % 4 != 0) {
            sector = 8 - sector;
        }
        GameWorld.gestureType = sector;
        GameWorld.gesturePending = true;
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
