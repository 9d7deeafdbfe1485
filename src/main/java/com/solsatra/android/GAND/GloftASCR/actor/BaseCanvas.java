package com.solsatra.android.GAND.GloftASCR.actor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A J2ME-style canvas: the game draws in game coordinates (GameApp.gameWidth x GameApp.gameHeight)
 * into a frame image that its Android view shows scaled, and gets key and pointer events. The view
 * is made when the canvas is first shown.
 */
public class BaseCanvas {

    private View view;
    // The last frame drawn, in game coordinates.
    private Bitmap frame;

    /** The display's width in game coordinates: the landscape display scaled to a height of 320. */
    public int getWidth() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        int w = Math.max(m.widthPixels, m.heightPixels);
        int h = Math.min(m.widthPixels, m.heightPixels);
        return h > 0 ? Math.round(320f * w / h) : 0;
    }

    public int getHeight() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return Math.min(m.widthPixels, m.heightPixels) > 0 ? 320 : 0;
    }

    public void paint(GameGraphics g) {
    }

    /** Draws the canvas now into its frame image, and asks the view to show that image. */
    public void repaint() {
        synchronized (this) {
            if (frame == null) {
                frame = Bitmap.createBitmap(GameApp.gameWidth, GameApp.gameHeight, Bitmap.Config.ARGB_8888);
            }
            paint(new GameGraphics(new Canvas(frame)));
        }
        if (view != null) {
            view.postInvalidate();
        }
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    View getView(Context context) {
        if (view == null) {
            view = new CanvasView(context);
        }
        return view;
    }

    /** The Android view: scales the game's drawing to its size and hands it the input events. */
    private class CanvasView extends View {

        CanvasView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (BaseCanvas.this) {
                if (frame != null) {
                    canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
                }
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (event.isSystem()) {
                return super.onKeyDown(keyCode, event);
            }
            if (event.getRepeatCount() == 0) {
                keyPressed(keyCode);
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (event.isSystem()) {
                return super.onKeyUp(keyCode, event);
            }
            keyReleased(keyCode);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = getWidth() > 0 ? (int) (event.getX() * GameApp.gameWidth / getWidth()) : 0;
            int y = getHeight() > 0 ? (int) (event.getY() * GameApp.gameHeight / getHeight()) : 0;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerDragged(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerReleased(x, y);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
