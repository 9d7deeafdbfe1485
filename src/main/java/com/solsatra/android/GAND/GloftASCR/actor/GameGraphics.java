package com.solsatra.android.GAND.GloftASCR.actor;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

/** The J2ME-style drawing context the game draws with, on an Android Canvas. */
public class GameGraphics {

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private int lineStyle;

    public GameGraphics(Canvas canvas) {
        this.canvas = canvas;
        paint.setFilterBitmap(false);
    }

    /** Colour as 0xRRGGBB; the high byte is ignored. */
    public void setColor(int rgb) {
        paint.setColor(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public int getLineStyle() {
        return lineStyle;
    }

    /** 0 solid, 1 dotted. */
    public void setLineStyle(int style) {
        lineStyle = style;
        paint.setPathEffect(style == 1 ? new DashPathEffect(new float[] {1f, 1f}, 0) : null);
    }

    /**
     * Draws the w x h region at (srcX, srcY) of img with its top-left corner at (x, y).
     * transform: 0 none, 1 vertical flip, 2 horizontal flip, 3 both. anchor is not used.
     */
    public void drawImageRegion(PixelImage img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        canvas.save();
        canvas.translate(x, y);
        if (transform == 2 || transform == 3) {
            canvas.scale(-1, 1);
            canvas.translate(-w, 0);
        }
        if (transform == 1 || transform == 3) {
            canvas.scale(1, -1);
            canvas.translate(0, -h);
        }
        canvas.drawBitmap(img.bitmap, new Rect(srcX, srcY, srcX + w, srcY + h), new Rect(0, 0, w, h), paint);
        canvas.restore();
    }
}
