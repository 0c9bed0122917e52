/*
 * Remaps each colour channel linearly, so that input levels between inLow and inHigh spread over
 * outLow to outHigh. It does this through a 256-entry lookup table per channel, built once per
 * region.
 */
package com.km.funphotoeffects.filters;

import android.graphics.Rect;

/**
 * Levels correction filter.
 */
public class LevelsFilter extends RegionFilter {

    private int[][] levelMap;
    /**
     * Levels are fractions where 1.0 stands for 255.
     */
    private float inLow = 0.0f;
    private float inHigh = 1.0f;
    private float outLow = 0.0f;
    private float outHigh = 1.0f;

    public int filterPixel(int x, int y, int rgb) {
        if (levelMap != null) {
            rgb = (rgb & 0xff000000) | (levelMap[0][(rgb >> 16) & 0xff] << 16)
                    | (levelMap[1][(rgb >> 8) & 0xff] << 8) | levelMap[2][rgb & 0xff];
        }
        return rgb;
    }

    public void setInLow(float level) {
        inLow = level;
    }

    public void setInHigh(float level) {
        inHigh = level;
    }

    /**
     * Filters the image.
     *
     * @param width  the image width.
     * @param height the image height.
     * @param rgb    the image data.
     * @param area   the image rect.
     * @return the filtered image data.
     */
    @Override
    protected int[] processRegion(int width, int height, int[] rgb, Rect area) {
        ImageHistogram histogram = new ImageHistogram(rgb, width, height, 0, width);
        // The histogram serves only as a non-empty test; with a zero-size region no table is
        // built.
        if (histogram.getPixelCount() > 0) {
            levelMap = new int[3][256];
            float dl = inLow * 255.0f;
            float dh = inHigh * 255.0f;
            // Equal input levels would divide by zero below; widening the range by one level turns
            // the ramp into a step.
            if (dl == dh) {
                dh += 1.0f;
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 256; j++) {
                    // With inLow 0.2 and inHigh 0.8, dl is 51 and dh is 204. Level 51 maps to 0,
                    // 204 to 255, 128 to 128, and 0 to -85 before clamp255.
                    int level = (int) ((outLow + (outHigh - outLow) * (j - dl) / (dh - dl)) * 255.0f);
                    levelMap[i][j] = ImageUtils.clamp255(level);
                }
            }
        } else {
            levelMap = null;
        }

        int offset = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rgb[offset] = filterPixel(x, y, rgb[offset]);
                offset++;
            }
        }

        // Cleared after use, so filterPixel called outside processRegion passes pixels through
        // unchanged.
        levelMap = null;

        return rgb;
    }

    @Override
    public String toString() {
        return "Colors/Levels...";
    }


}
