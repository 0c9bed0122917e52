/*
 * Resizes a bitmap to a requested box in one of two ways chosen by ScaleType. A null source or a
 * non-positive size returns the source itself, so the caller may get back the same object rather
 * than a new bitmap.
 */
package com.km.funphotoeffects.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a target size: FIT keeps the whole picture inside width x height (the result
 * has the scaled size), CROP fills width x height exactly and cuts off what overflows, centred.
 */
public class BitmapCropper {

    public enum ScaleType {
        FIT, CROP
    }

    public static Bitmap resize(Bitmap source, int width, int height, ScaleType scaleType) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        // Per-axis ratios of the target size to the source size.
        float sx = (float) width / source.getWidth();
        float sy = (float) height / source.getHeight();
        if (scaleType == ScaleType.FIT) {
            // Example: 400x200 into 100x100 gives sx 0.25 and sy 0.5; the smaller, 0.25, yields
            // 100x50, and Math.max(1, …) keeps each side at least 1 px.
            float scale = Math.min(sx, sy);
            return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        // Same example for CROP: scale 0.5 takes a centred 200x200 region (left 100, top 0) and
        // stretches it onto the whole 100x100 result.
        float scale = Math.max(sx, sy);
        int cropWidth = Math.round(width / scale);
        int cropHeight = Math.round(height / scale);
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        // The CROP result is always exactly width x height, and the source bitmap is left as it
        // is.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
