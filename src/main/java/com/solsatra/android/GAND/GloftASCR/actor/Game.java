package com.solsatra.android.GAND.GloftASCR.actor;

import android.view.KeyEvent;
import com.solsatra.android.GAND.GloftASCR.ML.Actor;
import com.solsatra.android.GAND.GloftASCR.ML.AnimTable;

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
    // On-screen controls: each zone's kind is the key mask it presses (left, right, up, down, fire).
    private final HitArea[] zones;
    private HitArea touchZone;
    private int touchStartX;
    private int touchStartY;

    /** Builds the canvas and its touch zones, and loads the first level. */
    public Game() {
        int h = GameApp.gameHeight;
        int w = GameApp.gameWidth;
        zones = new HitArea[] {
            new HitArea(0, h - 80, 70, 80, 4112),
            new HitArea(140, h - 80, 70, 80, 8256),
            new HitArea(70, h - 150, 70, 70, 16388),
            new HitArea(70, h - 80, 70, 80, 33024),
            new HitArea(w - 90, h - 90, 90, 90, 65568),
        };
        GameWorld.loadLevel(0);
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

    /** Clears the screen, draws every actor in the actors' order, then the hint and the message box. */
    @Override
    public synchronized void paint(GameGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameApp.gameWidth, GameApp.gameHeight);
        Actor.graphics = g;
        for (int i = 0; i < GameWorld.actorCount; i++) {
            GameWorld.actors[i].render();
        }
        AnimTable font = GameWorld.sprites[19];
        if (GameWorld.hintText != null) {
            font.drawText(g, GameWorld.hintText, 10, 10, 0);
        }
        if (GameWorld.gameState == 21) {
            // The box is as high as its text(s) measure, 2 px above each, at the bottom of the screen.
            int h = font.measureWrappedHeight(GameWorld.messageText);
            int h2 = GameWorld.messageText2.length() > 0 ? font.measureWrappedHeight(GameWorld.messageText2) : 0;
            int y = GameApp.gameHeight - 10 - h - h2;
            g.setColor(0x000099);
            g.fillRect(10, y, GameApp.gameWidth - 20, h + h2);
            font.drawWrappedText(g, GameWorld.messageText, 20, y + 2, 0);
            font.drawWrappedText(g, GameWorld.messageText2, 20, y + h + 2, 0);
        }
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

    /** The zone under (x, y), null when none. */
    private HitArea zoneAt(int x, int y) {
        for (HitArea zone : zones) {
            if (zone.contains(x, y)) {
                return zone;
            }
        }
        return null;
    }

    /** A touch on a zone presses its keys until it lifts or leaves the zone. */
    @Override
    protected synchronized void pointerPressed(int x, int y) {
        touchStartX = x;
        touchStartY = y;
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
        touchZone = zoneAt(x, y);
        if (touchZone != null) {
            GameWorld.keyDown(touchZone.kind);
        }
    }

    @Override
    protected synchronized void pointerDragged(int x, int y) {
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
        if (touchZone != null && !touchZone.contains(x, y)) {
            GameWorld.keyUp(touchZone.kind);
            touchZone = zoneAt(x, y);
            if (touchZone != null) {
                GameWorld.keyDown(touchZone.kind);
            }
        }
    }

    /**
     * Ends a touch: on a zone it releases the zone's keys; elsewhere a short one is a tap (the
     * action input), a longer one a swipe whose gestureType is its direction, 0 up, 1 up-right,
     * 2 right ... 7 up-left.
     */
    @Override
    protected synchronized void pointerReleased(int x, int y) {
        GameWorld.pointerX = x;
        GameWorld.pointerY = y;
        if (touchZone != null) {
            GameWorld.keyUp(touchZone.kind);
            touchZone = null;
            return;
        }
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
