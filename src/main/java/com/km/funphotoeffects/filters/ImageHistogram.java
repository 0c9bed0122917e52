package com.km.funphotoeffects.filters;

/**
 * Image histogram computer class.
 */
public class ImageHistogram {

    /**
     * Histogram data as [R,G,B][level].
     */
    protected int[][] histogram;
    /**
     * Number of pixels counted in the histogram.
     */
    protected int pixelCount;
    /**
     * Whether histogram is grayscale.
     */
    protected boolean grayscale;
    /**
     * Lowest occupied level as [R,G,B,all].
     */
    protected int[] minLevel;
    /**
     * Highest occupied level as [R,G,B,all].
     */
    protected int[] maxLevel;
    /**
     * The smallest bin count per channel as [R,G,B].
     */
    protected int[] minCount;
    /**
     * The largest bin count per channel as [R,G,B].
     */
    protected int[] maxCount;
    /**
     * The mean value of the histogram as [R,G,B].
     */
    protected float[] mean;

    /**
     * Creates an uninitialized ImageHistogram.
     */
    public ImageHistogram() {
        histogram = null;
        pixelCount = 0;
        grayscale = true;
        minLevel = null;
        maxLevel = null;
        minCount = null;
        maxCount = null;
        mean = null;
    }

    /**
     * Gets the histogram from an image.
     *
     * @param pixels    the image pixel data.
     * @param width     the image width.
     * @param height    the image height.
     * @param offset    the index of the first pixel.
     * @param scanWidth the number of array entries per row.
     */
    public ImageHistogram(int[] pixels, int width, int height, int offset, int scanWidth) {
        histogram = new int[3][256];
        minLevel = new int[4];
        maxLevel = new int[4];
        minCount = new int[3];
        maxCount = new int[3];
        mean = new float[3];
        // With zero area every level stays 0 and mean becomes NaN (0f / 0). LevelsFilter checks
        // getPixelCount() before using the histogram.
        pixelCount = width * height;
        grayscale = true;
        for (int j = 0; j < height; j++) {
            // Row j starts at offset + j * scanWidth, so padded rows work as long as scanWidth >=
            // width; for example offset 0, scanWidth 100, row 3 starts at index 300.
            int k = offset + j * scanWidth;
            for (int i = 0; i < width; i++, k++) {
                int rgb = pixels[k];
                histogram[0][(rgb >> 16) & 0xff]++;
                histogram[1][(rgb >> 8) & 0xff]++;
                histogram[2][rgb & 0xff]++;
            }
        }
        // Grayscale here means the three channel histograms are identical, not that every pixel is
        // gray. Pixels (255,0,0), (0,255,0) and (0,0,255) still count as grayscale.
        for (int i = 0; i < 256; i++) {
            if (histogram[0][i] != histogram[1][i] || histogram[1][i] != histogram[2][i]) {
                grayscale = false;
                break;
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 256; j++) {
                // First and last non-empty bins; pixels only at levels 10 and 200 give minLevel 10
                // and maxLevel 200.
                if (histogram[i][j] > 0) {
                    minLevel[i] = j;
                    break;
                }
            }
            for (int j = 255; j >= 0; j--) {
                if (histogram[i][j] > 0) {
                    maxLevel[i] = j;
                    break;
                }
            }
            // Empty bins count too, so minCount is 0 unless all 256 levels occur.
            minCount[i] = Integer.MAX_VALUE;
            maxCount[i] = 0;
            for (int j = 0; j < 256; j++) {
                minCount[i] = Math.min(minCount[i], histogram[i][j]);
                maxCount[i] = Math.max(maxCount[i], histogram[i][j]);
                // Sums level × count, then divides by the pixel count; two pixels at 0 and 255
                // give 127.5.
                mean[i] += histogram[i][j] * j;
            }
            mean[i] /= pixelCount;
        }
        // Index 3 spans all channels: the lowest minimum and the highest maximum.
        minLevel[3] = Math.min(Math.min(minLevel[0], minLevel[1]), minLevel[2]);
        maxLevel[3] = Math.max(Math.max(maxLevel[0], maxLevel[1]), maxLevel[2]);
    }

    /**
     * Gets the pixel count for the image.
     *
     * @return the pixel count.
     */
    public int getPixelCount() {
        return pixelCount;
    }
}
