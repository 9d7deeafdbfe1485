package com.solsatra.android.GAND.GloftASCR.actor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image the sprites are drawn from: an Android Bitmap. */
public class PixelImage {

    final Bitmap bitmap;

    private PixelImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Copies the first w*h ARGB values of argb; without alpha every pixel is opaque. */
    public static PixelImage create(int[] argb, int w, int h, boolean alpha) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = alpha ? argb[i] : argb[i] | 0xFF000000;
        }
        return new PixelImage(Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888));
    }

    /** Decodes a PNG; null when the data is not an image. */
    public static PixelImage createImage(byte[] data, int off, int len) {
        Bitmap b = BitmapFactory.decodeByteArray(data, off, len);
        return b == null ? null : new PixelImage(b);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
