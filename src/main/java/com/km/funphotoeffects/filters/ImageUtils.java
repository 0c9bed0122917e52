/*
 * Static pixel helpers used by the filters: scalar range mapping and interpolation, clamping to a
 * byte channel, a per-channel ARGB blend, a grey average and a convolution over a whole Bitmap.
 * The int helpers build on one another: clamp255 is clamp over 0..255, blendArgb runs lerp once
 * per 8-bit channel, and mapCoordinate uses distance and clamp. None of them hold state, so they
 * can be called in any order.
 */
package com.km.funphotoeffects.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {
	/**
	 * Square root of the squared difference, which is the absolute difference as a float; for
	 * example distance(3, 7) is 4.
	 */
	public static float distance(int x1, int x0) {
		return (float) Math.sqrt(Math.pow(x1 - x0, 2));
	}

	/**
	 * Maps value, clamped to [inStart, inEnd], onto the range starting at
	 * outStart, scaled by the ratio of the two range lengths.
	 */
	public static float mapCoordinate(int value, int outStart, int outEnd, int inStart, int inEnd) {
		// Example: value 15 with in range 10..20 and out range 0..100 gives inLength 10, outLength
		// 100 and ratio 10, so the result is 0 + 10 * (15 - 10) = 50.
		float inLength = distance(inStart, inEnd);
		float outLength = distance(outStart, outEnd);
		// Equal inStart and inEnd make inLength zero, so the ratio is infinite or NaN.
		float ratio = outLength / inLength;
		return outStart + ratio * (clamp(value, inStart, inEnd) - inStart);
	}

	public static int lerp(float ratio, int start, int end) {
		// Ratio 0 gives start and 1 gives end, and ratios outside 0..1 extrapolate without
		// clamping; the cast truncates toward zero, so lerp(0.5f, 0, 255) is 127.
		return (int) (start + ratio * (end - start));
	}

	public static int clamp255(int i) {
		return clamp(i, 0, 255);
	}

	public static int clamp(int i, int min, int max) {
		// Expects min <= max; if min is larger, every input returns max.
		return Math.min(max, Math.max(min, i));
	}

	/**
	 * Applies the kernel to every pixel except the one-pixel border; border
	 * pixels of the result stay transparent.
	 */
	public static Bitmap convolve(Bitmap bitmap, float[][] filter) {
		Bitmap returnBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), bitmap.getConfig());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The last interior column and row, so border pixels are never written.
		int lastX = width - 2;
		int lastY = height - 2;
		// Both arrays are row-major with index x + y * width; newPixels starts all zero, so every
		// pixel the loops skip stays transparent black.
		int[] pixels = new int[width * height];
		int[] newPixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The result is always ARGB_8888, whatever the source config.
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
        int l = 0;
        int m = 0;
        int kernelRows = filter.length;
        int kernelColumns = filter[0].length;
        // Each interior pixel reads a window whose top-left is (x - 1, y - 1), which centres a 3 x
        // 3 kernel on (x, y).
        for (int x = 1; x <= lastX; x++) {
            for (int y = 1; y <= lastY; y++) {
                int[][] sample = new int[kernelRows][kernelColumns];
                for (m = 0; m < kernelRows; m++) {
                    for (int n = 0; n < kernelColumns; n++) {
                        // Kernel row m is the row y - 1 + m, column n the column x - 1 + n.
                        sample[m][n] = pixels[(x - 1 + n) + (y - 1 + m) * width];
                    }
                }
                int alpha_int = 0;
                int red_int = 0;
                int green_int = 0;
                int blue_int = 0;
                for (l = 0; l < kernelRows; l++) {
                    for (m = 0; m < kernelColumns; m++) {
                        // The compound assignment adds the float product and truncates back to int
                        // at every step, so fractional contributions are dropped one term at a
                        // time.
                        alpha_int += Color.alpha(sample[l][m]) * filter[l][m];
                        red_int += Color.red(sample[l][m]) * filter[l][m];
                        green_int += Color.green(sample[l][m]) * filter[l][m];
                        blue_int += Color.blue(sample[l][m]) * filter[l][m];
                    }
                }
                // Each channel is clamped to 0..255 before packing, so kernels whose weights do
                // not sum to 1 saturate instead of wrapping into neighbouring channels.
                if (alpha_int < 0) {
                    alpha_int = 0;
                } else if (alpha_int > 255) {
                    alpha_int = 255;
                }
                if (red_int < 0) {
                    red_int = 0;
                } else if (red_int > 255) {
                    red_int = 255;
                }
                if (green_int < 0) {
                    green_int = 0;
                } else if (green_int > 255) {
                    green_int = 255;
                }
                if (blue_int < 0) {
                    blue_int = 0;
                } else if (blue_int > 255) {
                    blue_int = 255;
                }
                // Written at the same x + y * width index the source pixel was read from.
                newPixels[(y * width + x)]
                    = Color.argb(alpha_int, red_int, green_int, blue_int);
            }
        }
		result.setPixels(newPixels, 0, width, 0, 0, width, height);
		return result;
	}

    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] inPixels = new int[w * h];
        // Copies the whole bitmap row-major with stride w, the layout that PixelFilter.filter and
        // RegionFilter.apply take.
        bitmap.getPixels(inPixels, 0, w, 0, 0, w, h);
        return inPixels;
    }

    public static int blendArgb(float ratio, int start, int end) {
        // Each 8-bit channel is extracted by shift and mask and interpolated on its own; ratio 0.5
        // between 0xFF000000 and 0xFFFFFFFF gives 0xFF7F7F7F.
        return (lerp(ratio, (start >> 24) & 0xff, (end >> 24) & 0xff)) << 24 |
                (lerp(ratio, (start >> 16) & 0xff, (end >> 16) & 0xff)) << 16 |
                (lerp(ratio, (start >> 8) & 0xff, (end >> 8) & 0xff)) << 8 |
                (lerp(ratio, start & 0xff, end & 0xff));
    }

    public static int averageRgb(int rgb) {
        int red = (rgb >> 16) & 0xff;
        int green = (rgb >> 8) & 0xff;
        int blue = rgb & 0xff;
        // Alpha is ignored and integer division truncates, so pure red 0x00FF0000 gives 85.
        return (red + green + blue) / 3;
    }
}
