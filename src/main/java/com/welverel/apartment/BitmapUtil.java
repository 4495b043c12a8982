package com.welverel.apartment;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** A copy at half the size: the share thumbnail. */
    public static Bitmap small(Bitmap bitmap) {
        // Halving rounds down, and max(1) keeps a 1-px side from reaching 0: 3x1 gives 1x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
    }
}
