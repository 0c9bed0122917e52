/*
 * Builds mirrored bitmaps. reflect flips a bitmap with a scale matrix and then restyles the flip
 * by surface type. mirror cuts one half of the source, draws it unchanged, and draws that half's
 * reflection beside it. ripple and tint work on int pixel arrays and each returns a new ARGB_8888
 * bitmap, so every step allocates its own copy.
 */
package com.km.funphotoeffects.photomirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.km.funphotoeffects.util.StackBlur;

/**
 * Reflections of a bitmap. With a negative strength or a null surface a reflection is a plain
 * flip; otherwise it takes the look of the surface, the more so the higher the strength (0..255):
 * NORMAL is a darkened mirror, WATER ripples across the mirror line and tints blue-green, GLASS is
 * frosted (blurred and lightened).
 */
public class BitmapMirrorUtils {
    /**
     * Blend target for WATER. tint keeps each pixel's own alpha, so only this colour's RGB
     * matters.
     */
    private static final int WATER_TINT = 0xFF1E6E8C;
    /**
     * Wavelength of the ripple sine in pixels; a full wave repeats every 24 pixels.
     */
    private static final int RIPPLE_LENGTH = 24;

    /** Flipped left to right. */
    public static Bitmap createHorizontalReflection(Resources res, Bitmap source, int strength, SurfaceType surface) {
        return reflect(source, true, strength, surface);
    }

    /** Flipped top to bottom. */
    public static Bitmap createVerticalReflection(Resources res, Bitmap source, int strength, SurfaceType surface) {
        return reflect(source, false, strength, surface);
    }

    /** The left half kept, the right half its reflection. */
    public static Bitmap createLeftMirror(Bitmap source, int strength, SurfaceType surface, Resources res) {
        return mirror(source, true, true, strength, surface);
    }

    /** The right half kept, the left half its reflection. */
    public static Bitmap createRightMirror(Bitmap source, int strength, SurfaceType surface, Resources res) {
        return mirror(source, true, false, strength, surface);
    }

    /** The top half kept, the bottom half its reflection. */
    public static Bitmap createTopMirror(Bitmap source, int strength, SurfaceType surface, Resources res) {
        return mirror(source, false, true, strength, surface);
    }

    /** The bottom half kept, the top half its reflection. */
    public static Bitmap createBottomMirror(Bitmap source, int strength, SurfaceType surface, Resources res) {
        return mirror(source, false, false, strength, surface);
    }

    private static Bitmap mirror(Bitmap source, boolean horizontal, boolean keepFirst, int strength,
            SurfaceType surface) {
        int width = source.getWidth();
        int height = source.getHeight();
        // the kept half takes the middle line when the size is odd
        int halfWidth = horizontal ? (width + 1) / 2 : width;
        int halfHeight = horizontal ? height : (height + 1) / 2;
        int x = keepFirst ? 0 : width - halfWidth;
        int y = keepFirst ? 0 : height - halfHeight;
        Bitmap half = Bitmap.createBitmap(source, x, y, halfWidth, halfHeight);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(half, x, y, null);
        // With a null surface the two halves meet seamlessly, because the reflection's first
        // column copies the kept half's last one.
        canvas.drawBitmap(reflect(half, horizontal, strength, surface), horizontal ? width - halfWidth - x : 0,
                horizontal ? 0 : height - halfHeight - y, null);
        return result;
    }

    private static Bitmap reflect(Bitmap source, boolean horizontal, int strength, SurfaceType surface) {
        Matrix flip = new Matrix();
        flip.setScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        // The matrix flips about the origin. createBitmap with a matrix places the result back at
        // 0,0, and filter false keeps pixels exact.
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), flip, false);
        if (strength < 0 || surface == null) {
            return flipped;
        }
        // strength is capped at 255 and scaled to 0..1. Strength 0 still styles: WATER ripples by
        // 1 pixel with no tint, and GLASS blurs at 2. At 128, amount is about 0.5, so WATER
        // ripples by about 5 pixels with about 18 percent tint.
        float amount = Math.min(strength, 255) / 255f;
        switch (surface) {
            case WATER:
                return tint(ripple(flipped, horizontal, 1 + 8 * amount), WATER_TINT, 0.35f * amount);
            case GLASS:
                // The blur argument grows from 2 to 12 with amount, and the white mix tops out at
                // 30 percent.
                return tint(StackBlur.stackBlur(flipped, 2 + Math.round(10 * amount)), Color.WHITE, 0.3f * amount);
            default:
                // NORMAL and any other surface end up here: at most half-way to black, at strength
                // 255.
                return tint(flipped, Color.BLACK, 0.5f * amount);
        }
    }

    /** Each line across the mirror line is shifted along it by a sine wave of the given amplitude. */
    private static Bitmap ripple(Bitmap bitmap, boolean horizontal, float amplitude) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For a left-right flip each column is shifted vertically by an amount set by its
                // x; otherwise each row is shifted horizontally by its y. With amplitude 5: x 6
                // shifts by 5, x 18 by -5, and x 0 or 12 not at all.
                int shift = Math.round(amplitude * (float) Math.sin(2 * Math.PI * (horizontal ? x : y) / RIPPLE_LENGTH));
                // Source coordinates are clamped to the bitmap, so edge pixels repeat rather than
                // wrap around.
                int sx = horizontal ? x : Math.max(0, Math.min(width - 1, x + shift));
                int sy = horizontal ? Math.max(0, Math.min(height - 1, y + shift)) : y;
                out[y * width + x] = in[sy * width + sx];
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Every pixel moved the given part of the way towards the colour; alpha kept. */
    private static Bitmap tint(Bitmap bitmap, int color, float part) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), mix(Color.red(p), Color.red(color), part),
                    mix(Color.green(p), Color.green(color), part), mix(Color.blue(p), Color.blue(color), part));
        }
        // A new bitmap is built from the array; the input bitmap is left as it was.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int mix(int from, int to, float part) {
        // A linear blend rounded to the nearest integer: from 200 towards 0 at part 0.5 gives 100.
        return Math.round(from + (to - from) * part);
    }
}
