/*
 * Builds every effect as a fixed recipe handed to chain, which dispatches each step by its runtime
 * type. An Integer blurs and a float[][] convolves. Any other step is read out as an int pixel
 * array, run through a RegionFilter or PixelFilter, and written into a fresh ARGB_8888 bitmap of
 * the source's size. The helpers curve and levels build the most common steps, and the nested
 * classes supply the per-pixel maths; order matters, since each step sees the previous one's
 * output.
 */
package com.km.funphotoeffects.filters;

import android.graphics.Bitmap;

import com.km.funphotoeffects.util.StackBlur;

/**
 * The pixel effects behind Filters.FILTER_TYPES and the magazine's filters. Each runs a chain of
 * steps over the source and returns a new bitmap of its size, leaving the source alone. A step is
 * a PixelFilter (Curve, Mix, Posterize, Vignette, HsbFilter), a RegionFilter (LevelsFilter), a
 * kernel for ImageUtils.convolve or a blur radius for StackBlur.
 */
public class FilterEffects {

    // Kernels for ImageUtils.convolve: integer weights summing to 1 keep alpha opaque. Typed Object
    // so that chain takes each as one step rather than as its rows.
    private static final Object SHARPEN = new float[][]{{0, -1, 0}, {-1, 5, -1}, {0, -1, 0}};
    /**
     * Its weights also add to 1, with the negatives top-left and the positives bottom-right, so
     * flat areas keep their colour and only changes along that diagonal show.
     */
    private static final Object EMBOSS = new float[][]{{-1, -1, 0}, {-1, 1, 1}, {0, 1, 1}};
    /**
     * The result is the centre plus the sum of (centre - neighbour), so flat areas stay and
     * differences from the eight neighbours are piled on top.
     */
    private static final Object EDGES = new float[][]{{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}};

    // Colour matrices for Mix: rows (r, g, b, offset) giving the new red, green and blue.
    private static final float[] GRAY = {0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0};
    /**
     * The rows sum to 1.351, 1.203 and 0.937, so light pixels clip to 255 in red and green, while
     * a grey of 200 gets blue 187.
     */
    private static final float[] SEPIA = {0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0};
    /**
     * Each channel becomes 255 minus itself: red 200 turns into 55.
     */
    private static final float[] INVERT = {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255};
    /**
     * The rows sum to 1.4, 0.6 and 0.3, so grey 100 becomes (140, 60, 30).
     */
    private static final float[] RED_SCALE = {0.42f, 0.82f, 0.16f, 0, 0.18f, 0.35f, 0.07f, 0, 0.09f, 0.18f, 0.03f, 0};
    /**
     * Grey 100 becomes (100, 130, 140): red's row sums to 1, green's to 1.2 plus 10 and blue's to
     * 1.2 plus 20.
     */
    private static final float[] BLUE_GREEN = {0.4f, 0.3f, 0.3f, 0, 0.2f, 0.9f, 0.1f, 10, 0.1f, 0.2f, 0.9f, 20};
    /**
     * Adds 20 to red and 8 to green, and scales blue by 0.9.
     */
    private static final float[] WARM = {1, 0, 0, 20, 0, 1, 0, 8, 0, 0, 0.9f, 0};
    /**
     * New red takes blue, new green takes red, new blue takes green.
     */
    private static final float[] BRG = {0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0};
    /**
     * New red takes green, new green takes blue, new blue takes red.
     */
    private static final float[] GBR = {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0};
    /**
     * Swaps red and green; blue stays.
     */
    private static final float[] GRB = {0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    public static Bitmap sepia(Bitmap source) {
        return chain(source, new Mix(SEPIA));
    }

    public static Bitmap saturate(Bitmap source, int percent) {
        return chain(source, new HsbFilter(0, percent / 100f, 0));
    }

    public static Bitmap contrast(Bitmap source, int percent) {
        // A percent of 50 gives gain 1.5, stretching level 0.75 to 0.875 and 0.25 to 0.125.
        return chain(source, curve(1, 1 + percent / 100f, 0));
    }

    public static Bitmap sharpen(Bitmap source) {
        return chain(source, SHARPEN);
    }

    public static Bitmap blur(Bitmap source, int radius) {
        return chain(source, radius);
    }

    /** A gamma of value / 10: above 10 lifts the midtones. */
    public static Bitmap gamma(Bitmap source, int value) {
        // A value of 20 gives power 0.5, so level 0.25 rises to 0.5; a value of 5 gives power 2,
        // so 0.5 falls to 0.25. The value must not be 0.
        return chain(source, curve(10f / value, 1, 0));
    }

    public static Bitmap posterize(Bitmap source, int levels) {
        // levels must be at least 2, since Posterize divides by levels - 1.
        return chain(source, new Posterize(levels));
    }

    public static Bitmap invert(Bitmap source) {
        return chain(source, new Mix(INVERT));
    }

    /** The photo seen through a white veil of the given percent. */
    public static Bitmap alpha(Bitmap source, int percent) {
        // Gain and shift are paired so that level 1 stays 1 while black rises: a percent of 40
        // gives gain 0.6 and shift 0.2, mapping 0 to 0.4.
        return chain(source, curve(1, 1 - percent / 100f, percent / 200f));
    }

    public static Bitmap brighten(Bitmap source, int percent) {
        return chain(source, new HsbFilter(0, 0, percent / 100f));
    }

    public static Bitmap boostRed(Bitmap source) {
        // Green and blue get (1, 1, 0), which leaves them unchanged. Red at 0.5 becomes 0.5^0.8 =
        // 0.574, then (0.574 - 0.5) * 1.2 + 0.55 = 0.639.
        return chain(source, new Curve(0.8f, 1.2f, 0.05f, 1, 1, 0, 1, 1, 0));
    }

    /** Stretches the levels the photo uses to the full range, then saturates a little. */
    public static Bitmap adjust(Bitmap source) {
        int width = source.getWidth();
        // The histogram covers the full pixel array, with offset 0 and a row length of width.
        ImageHistogram histogram = new ImageHistogram(ImageUtils.getPixels(source), width, source.getHeight(), 0, width);
        // The histogram gives levels in 0..255 and they are scaled to 0..1: 30 and 220 become
        // about 0.118 and 0.863.
        return chain(source, levels(histogram.minLevel[3] / 255f, histogram.maxLevel[3] / 255f), new HsbFilter(0, 0.15f, 0));
    }

    /** Adds red, green and blue (each -255..255) to every pixel. */
    public static Bitmap shiftColors(Bitmap source, int red, int green, int blue) {
        // Identity rows with the offsets in the fourth column; sums are clamped, so red 50 added
        // to a red of 230 gives 255.
        return chain(source, new Mix(1, 0, 0, red, 0, 1, 0, green, 0, 0, 1, blue));
    }

    public static Bitmap expose(Bitmap source, int value) {
        // A value of 10 sets the input high to 0.8, and a value of 25 sets it to 0.5.
        return chain(source, levels(0, 1 - value / 50f));
    }

    public static Bitmap lomo(Bitmap source) {
        return chain(source, curve(1, 1.4f, 0), new HsbFilter(0, 0.2f, 0), new Vignette(0.8f));
    }

    public static Bitmap earlyBird(Bitmap source) {
        return chain(source, curve(1, 0.8f, 0.05f), new Mix(WARM), new Vignette(0.4f));
    }

    public static Bitmap earlyBird2(Bitmap source) {
        return chain(source, new HsbFilter(0, -0.3f, 0), new Curve(0.9f, 1, 0.06f, 1, 1, 0.02f, 1.1f, 0.9f, 0), new Vignette(0.5f));
    }

    public static Bitmap anna1(Bitmap source) {
        return chain(source, new Curve(1, 1.1f, 0, 1, 0.9f, 0, 0.9f, 1.1f, 0.08f), new HsbFilter(0, -0.1f, 0));
    }

    public static Bitmap anna2(Bitmap source) {
        return chain(source, new Curve(0.9f, 1.2f, 0.04f, 1, 1.1f, 0, 1.1f, 1, -0.04f), new HsbFilter(0, 0.25f, 0));
    }

    public static Bitmap sepia2(Bitmap source) {
        return chain(source, new Mix(GRAY), new Mix(1, 0, 0, 40, 0, 1, 0, 20, 0, 0, 1, -20));
    }

    public static Bitmap blueGreen(Bitmap source) {
        return chain(source, new Mix(BLUE_GREEN));
    }

    public static Bitmap pop1(Bitmap source) {
        return chain(source, new HsbFilter(0, 0.5f, 0), curve(1, 1.3f, 0));
    }

    public static Bitmap pop2(Bitmap source) {
        return chain(source, new HsbFilter(30, 0.6f, 0.05f), SHARPEN);
    }

    public static Bitmap redScale(Bitmap source) {
        return chain(source, new Mix(RED_SCALE));
    }

    public static Bitmap gray(Bitmap source) {
        return chain(source, new Mix(GRAY));
    }

    public static Bitmap toaster(Bitmap source) {
        return chain(source, new Curve(0.8f, 1.2f, 0.1f, 1, 1.1f, 0.02f, 1.2f, 0.9f, -0.05f), new Vignette(0.7f));
    }

    public static Bitmap oldPhoto(Bitmap source) {
        // The bare 2 is a blur radius, applied between the tone curve and the vignette.
        return chain(source, new Mix(SEPIA), curve(1, 0.75f, 0.02f), 2, new Vignette(0.6f));
    }

    public static Bitmap blackAndWhite(Bitmap source) {
        return chain(source, new Mix(GRAY), levels(0.15f, 0.85f));
    }

    public static Bitmap dxEffect1(Bitmap source) { return chain(source, EMBOSS); }
    public static Bitmap dxEffect2(Bitmap source) { return chain(source, EDGES); }
    public static Bitmap dxEffect3(Bitmap source) { return chain(source, new Mix(GRAY), EMBOSS); }
    public static Bitmap dxEffect4(Bitmap source) { return chain(source, 8, new Vignette(0.5f)); }
    public static Bitmap dxEffect5(Bitmap source) { return chain(source, new HsbFilter(30, 0, 0)); }
    public static Bitmap dxEffect6(Bitmap source) { return chain(source, new HsbFilter(60, 0.1f, 0)); }
    public static Bitmap dxEffect7(Bitmap source) { return chain(source, new HsbFilter(15, 0.3f, -0.05f)); }
    /**
     * Power 0.6 lifts the midtones, so 0.5 becomes about 0.66; dxEffect9's power of 1.6 takes it
     * to about 0.33.
     */
    public static Bitmap dxEffect8(Bitmap source) { return chain(source, curve(0.6f, 1, 0)); }
    public static Bitmap dxEffect9(Bitmap source) { return chain(source, curve(1.6f, 1, 0)); }
    public static Bitmap dxEffect10(Bitmap source) { return chain(source, new Posterize(4), SHARPEN); }
    public static Bitmap dxEffect11(Bitmap source) { return chain(source, new Mix(GRAY), new Posterize(3)); }
    public static Bitmap dxEffect12(Bitmap source) { return chain(source, new Mix(SEPIA), new Vignette(0.8f)); }
    public static Bitmap dxEffect13(Bitmap source) { return chain(source, new Mix(SEPIA), SHARPEN); }
    public static Bitmap dxEffect14(Bitmap source) { return chain(source, 4, curve(1, 1.5f, 0)); }
    public static Bitmap dxEffect15(Bitmap source) { return chain(source, new Mix(BRG)); }
    public static Bitmap dxEffect16(Bitmap source) { return chain(source, new Mix(GBR)); }
    public static Bitmap dxEffect17(Bitmap source) { return chain(source, new Mix(GRB)); }
    public static Bitmap dxEffect18(Bitmap source) { return chain(source, new Mix(INVERT), new Mix(SEPIA)); }
    public static Bitmap dxEffect19(Bitmap source) { return chain(source, levels(0.3f, 0.7f)); }
    public static Bitmap dxEffect20(Bitmap source) { return chain(source, levels(0, 0.6f), new Vignette(0.3f)); }
    public static Bitmap dxEffect21(Bitmap source) { return chain(source, levels(0.4f, 1)); }
    public static Bitmap dxEffect22(Bitmap source) { return chain(source, new Curve(1.2f, 1.3f, 0, 0.9f, 1.2f, 0, 1, 0.7f, 0.1f)); }
    public static Bitmap dxEffect23(Bitmap source) { return chain(source, new Curve(0.8f, 1, 0.1f, 1, 1, 0, 1.2f, 1, -0.1f)); }
    public static Bitmap dxEffect24(Bitmap source) { return chain(source, new Curve(1.2f, 1, -0.1f, 1, 1, 0, 0.8f, 1, 0.1f)); }
    public static Bitmap dxEffect25(Bitmap source) { return chain(source, new HsbFilter(0, -1, 0), curve(1, 1.4f, 0)); }
    public static Bitmap dxEffect26(Bitmap source) { return chain(source, new HsbFilter(0, 1, 0)); }
    /**
     * Grey first, then red is shifted down 20, green up 10 and blue up 50.
     */
    public static Bitmap dxEffect27(Bitmap source) { return chain(source, new Mix(GRAY), new Mix(1, 0, 0, -20, 0, 1, 0, 10, 0, 0, 1, 50)); }
    /**
     * Over the grey, scales red and blue by 0.7 and adds 20 to green.
     */
    public static Bitmap dxEffect28(Bitmap source) { return chain(source, new Mix(GRAY), new Mix(0.7f, 0, 0, 0, 0, 1, 0, 20, 0, 0, 0.7f, 0)); }
    public static Bitmap dxEffect29(Bitmap source) { return chain(source, 3, EDGES); }
    public static Bitmap dxEffect30(Bitmap source) { return chain(source, EDGES, new Posterize(5)); }
    public static Bitmap dxEffect31(Bitmap source) { return chain(source, 6, new Mix(SEPIA)); }
    public static Bitmap dxEffect32(Bitmap source) { return chain(source, new Vignette(1)); }
    public static Bitmap dxEffect33(Bitmap source) { return chain(source, curve(1, 0.6f, 0.2f)); }
    public static Bitmap dxEffect34(Bitmap source) { return chain(source, curve(1, 0.6f, -0.1f)); }
    public static Bitmap dxEffect35(Bitmap source) { return chain(source, new HsbFilter(45, 0.3f, 0), new Vignette(0.6f)); }
    public static Bitmap dxEffect36(Bitmap source) { return chain(source, new Mix(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0)); }
    /**
     * Red and green both become their average; blue stays.
     */
    public static Bitmap dxEffect37(Bitmap source) { return chain(source, new Mix(0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0, 0, 0, 0, 1, 0)); }
    public static Bitmap dxEffect38(Bitmap source) { return chain(source, new Posterize(2)); }
    public static Bitmap dxEffect39(Bitmap source) { return chain(source, new Mix(GRAY), levels(0.45f, 0.55f)); }

    /** Runs the steps one after another, each on a new bitmap. */
    private static Bitmap chain(Bitmap source, Object... steps) {
        // Taken once from the source; every step must keep that size, since each fresh bitmap
        // below is width x height.
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = source;
        for (Object step : steps) {
            // A bare int in a recipe autoboxes to Integer and is read as a StackBlur radius.
            if (step instanceof Integer) {
                bitmap = StackBlur.stackBlur(bitmap, (Integer) step);
            } else if (step instanceof float[][]) {
                bitmap = ImageUtils.convolve(bitmap, (float[][]) step);
            } else {
                // A step that is not an Integer, a float[][] or a RegionFilter is cast to
                // PixelFilter, so a step of any other type throws ClassCastException.
                int[] pixels = ImageUtils.getPixels(bitmap);
                pixels = step instanceof RegionFilter ? ((RegionFilter) step).apply(pixels, width, height)
                        : ((PixelFilter) step).filter(pixels, width, height);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        }
        // With no steps this would be source itself; every recipe here passes at least one step.
        return bitmap;
    }

    private static Curve curve(float power, float gain, float shift) {
        return new Curve(power, gain, shift, power, gain, shift, power, gain, shift);
    }

    private static LevelsFilter levels(float low, float high) {
        LevelsFilter levels = new LevelsFilter();
        levels.setInLow(low);
        // Only the input range is set; the filter's other settings keep their defaults.
        levels.setInHigh(high);
        return levels;
    }

    /**
     * A tone curve per channel, given as (power, gain, shift) for red, green and blue: the level
     * (0..1) is raised to power, stretched by gain around the middle and moved by shift.
     */
    static class Curve extends TableFilter {
        private final float[] params;
        /**
         * Scratch state: curveValue reads it to pick its three params, so it must be set before
         * each table is built.
         */
        private int channel;

        Curve(float... params) {
            this.params = params;
        }

        @Override
        protected float curveValue(float value) {
            // Channels 0, 1 and 2 read params 0..2, 3..5 and 6..8. With (1, 1.4, 0), 0.75 maps to
            // (0.75 - 0.5) * 1.4 + 0.5 = 0.85.
            int i = channel * 3;
            return (float) ((Math.pow(value, params[i]) - 0.5) * params[i + 1] + 0.5 + params[i + 2]);
        }

        @Override
        protected void initTables() {
            tablesReady = true;
            // Red, green and blue in turn; building a table before switching channel would reuse
            // the previous channel's params.
            channel = 0;
            redTable = buildTable();
            channel = 1;
            greenTable = buildTable();
            channel = 2;
            blueTable = buildTable();
        }
    }

    /** Each channel cut to the given number of evenly spaced levels. */
    static class Posterize extends TableFilter {
        private final int levels;

        Posterize(int levels) {
            this.levels = levels;
        }

        @Override
        protected float curveValue(float value) {
            // With 4 levels, 0.3 gives floor(1.2) / 3 = 0.333 and 0.8 gives 3 / 3 = 1.
            return (float) Math.floor(value * levels) / (levels - 1);
        }
    }

    /** A colour matrix: rows (r, g, b, offset) give the new red, green and blue; alpha stays. */
    static class Mix extends PixelFilter {
        private final float[] m;

        Mix(float... matrix) {
            m = matrix;
        }

        @Override
        public int filterPixel(int x, int y, int rgb) {
            int r = (rgb >> 16) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = rgb & 0xff;
            // Alpha is copied from the input; each colour comes from one matrix row, starting at
            // index 0, 4 or 8.
            return (rgb & 0xff000000) | row(0, r, g, b) << 16 | row(4, r, g, b) << 8 | row(8, r, g, b);
        }

        private int row(int i, int r, int g, int b) {
            // The int cast truncates toward zero first, so 127.9 gives 127, and clamp255 then
            // bounds the result.
            return ImageUtils.clamp255((int) (m[i] * r + m[i + 1] * g + m[i + 2] * b + m[i + 3]));
        }
    }

    /** Darkens towards the corners; strength 1 turns them black. */
    static class Vignette extends PixelFilter {
        private final float strength;
        private float centerX, centerY;

        Vignette(float strength) {
            this.strength = strength;
        }

        @Override
        public void setSize(int w, int h) {
            // Must run with the image size before filterPixel, since both centres start at 0 and
            // filterPixel divides by them.
            centerX = w / 2f;
            centerY = h / 2f;
        }

        @Override
        public int filterPixel(int x, int y, int rgb) {
            // dx and dy run from -1 at one edge to 1 at the other.
            float dx = (x - centerX) / centerX;
            float dy = (y - centerY) / centerY;
            // The halved sum of squares is 0 at the centre, 0.5 at an edge midpoint and 1 at a
            // corner.
            float distance = Math.min(1, (dx * dx + dy * dy) / 2);
            // Mixes by strength * distance towards a black that keeps the pixel's own alpha.
            return ImageUtils.blendArgb(strength * distance, rgb, rgb & 0xff000000);
        }
    }
}
