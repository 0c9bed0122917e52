/*
 * Maps each input pixel by its integer luma: below 85 it becomes COFFEE, otherwise blend mixes
 * CREMA towards FOAM by how far the luma lies between 85 and 255. Input rows are read with width
 * as the stride and output rows are written with scanSize, each shifted by its buffer's offset.
 */
package com.km.funphotoeffects.coffeeframes;

/**
 * Turns a photo into latte art: the darkest third of the brightness becomes exactly the coffee
 * colour, the rest milk foam, from a crema brown for the mid tones up to a pale cream for the
 * lightest. The output is opaque.
 */
public class CoffeeFilter {
    public static final int COFFEE = 0xFF2F1D0F;
    private static final int CREMA = 0xFF9A6A3C;
    private static final int FOAM = 0xFFF7EEDD;
    private static final int COFFEE_LEVEL = 85;

    private final int width;
    private final int height;
    private final int scanSize;

    /**
     * The input is width x height pixels row after row; scanSize is the output's row length.
     */
    public CoffeeFilter(int width, int height, int scanSize) {
        this.width = width;
        this.height = height;
        this.scanSize = scanSize;
    }

    public void apply(PixelBuffer in, PixelBuffer out) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = in.pixels[in.offset + y * width + x];
                // Weights are in thousandths and the top byte is never read. A grey of 128 gives
                // luma 128 and t = 43 / 170, about 0.25.
                int luma = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
                out.pixels[out.offset + y * scanSize + x] = luma < COFFEE_LEVEL ? COFFEE
                        : blend(CREMA, FOAM, (luma - COFFEE_LEVEL) / (255f - COFFEE_LEVEL));
            }
        }
    }

    private static int blend(int from, int to, float t) {
        int color = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            // For red at t = 0.5: 154 + (247 - 154) * 0.5 rounds to 201; alpha comes only from the
            // 0xFF000000 start.
            color |= Math.round(a + (b - a) * t) << shift;
        }
        return color;
    }
}
