/*
 * Blurs a bitmap through one int array of its pixels. Every row and then every column is blurred
 * in place with a running-sum box filter. That row-and-column sweep runs twice, and the result
 * goes into a new ARGB_8888 bitmap, leaving the source unchanged. All boxBlur calls share one
 * scratch line sized to the longer side.
 */
package com.km.funphotoeffects.util;

import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the average of its neighbours within the radius, weighted by a
 * triangle that peaks at the pixel. The triangle is made as two passes of a box of half the
 * radius, first along the rows, then along the columns; edges repeat the border pixel.
 */
public class StackBlur {

    public static Bitmap stackBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Example: radius 10 gives half 5, a window of 11; radius 0 or 1 still blurs, with half 1
        // and a window of 3.
        int half = Math.max(1, radius / 2);
        // The scratch line is reused by every call and is large enough for both a full row and a
        // full column.
        int[] line = new int[Math.max(width, height)];
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < height; y++) {
                // Rows start at y * width and step by 1.
                boxBlur(pixels, y * width, 1, width, half, line);
            }
            for (int x = 0; x < width; x++) {
                // Columns start at x and step by width.
                boxBlur(pixels, x, width, height, half, line);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages count pixels starting at start, step apart, over a window of 2 * half + 1. */
    private static void boxBlur(int[] pixels, int start, int step, int count, int half, int[] line) {
        for (int i = 0; i < count; i++) {
            // The line is copied first because the loop below overwrites pixels that later windows
            // still have to read.
            line[i] = pixels[start + i * step];
        }
        int window = 2 * half + 1;
        int a = 0, r = 0, g = 0, b = 0;
        // The first window is centred on index 0, with indices below 0 clamped to the first pixel;
        // with half 2 it sums line[0] three times plus line[1] and line[2].
        for (int i = -half; i <= half; i++) {
            int c = line[Math.min(Math.max(i, 0), count - 1)];
            // The unsigned shift keeps alpha from sign-extending to a negative value.
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < count; i++) {
            // Integer division truncates, and each channel sum divided by the window stays within
            // 0..255.
            pixels[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
            // The window slides one step: the pixel at i - half leaves and the one at i + half + 1
            // enters, both clamped to the line's ends.
            int out = line[Math.max(i - half, 0)];
            int in = line[Math.min(i + half + 1, count - 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
