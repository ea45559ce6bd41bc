package com.tellelin.helpers;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * Compares raw buffer bytes, not pixels, and returns a fraction from 0 to 1. Null, differing
     * dimensions or differing pixel configs (whose buffers differ in layout and length) give 0.
     * Example: two 2x2 ARGB_8888 bitmaps have 16 bytes each, so 12 matching bytes give 0.75.
     */
    public static float compareEquivalance(Bitmap bitmap1, Bitmap bitmap2) {

        if (bitmap1 == null || bitmap2 == null || bitmap1.getWidth() != bitmap2.getWidth() || bitmap1.getHeight() != bitmap2.getHeight()
                || bitmap1.getConfig() != bitmap2.getConfig())
            return 0;

        ByteBuffer buffer1 = ByteBuffer.allocate(bitmap1.getHeight() * bitmap1.getRowBytes());
        bitmap1.copyPixelsToBuffer(buffer1);

        ByteBuffer buffer2 = ByteBuffer.allocate(bitmap2.getHeight() * bitmap2.getRowBytes());
        bitmap2.copyPixelsToBuffer(buffer2);

        byte[] array1 = buffer1.array();
        byte[] array2 = buffer2.array();

        int equivalanceCount = 0;
        for (int i = 0, len = array1.length; i  < len; i++) {
            equivalanceCount += array1[i] == array2[i] ? 1 : 0;
        }

        return (float)equivalanceCount / array1.length;
    }

    /**
     * Returns a fraction, not a percent, of zero bytes across all channels. In ARGB_8888, opaque
     * black contributes 3 zero bytes of 4. For instance, 100 pixels with 25 all-zero pixels gives
     * 100/400 = 0.25.
     */
    public static float getTransparentPixelPercent(Bitmap bitmap) {

        if (bitmap == null)
            return 0;

        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);

        byte[] bytes = buffer.array();

        int equivalanceCount = 0;
        for (int i = 0, len = bytes.length; i  < len; i++) {
            equivalanceCount += bytes[i] == 0 ? 1 : 0;
        }

        return (float)equivalanceCount / bytes.length;
    }
}
