/*
 * Maps each colour channel through a 256-entry lookup table while keeping alpha unchanged. The
 * table is built lazily on the first filter call by sampling curveValue at i / 255 and scaling
 * back to 0..255, and the same array serves red, green and blue.
 */
package com.km.funphotoeffects.filters;

public abstract class TableFilter extends PixelFilter {
    protected int[] redTable;
    protected int[] greenTable;
    protected int[] blueTable;
    protected boolean tablesReady = false;

    public TableFilter() {
        super();
        ready = true;
    }

    protected float curveValue(float value) {
        // The default curve is flat zero, so without an override every colour channel becomes 0.
        return 0;
    }

    @Override
    public int filterPixel(int x, int y, int rgb) {
        return (rgb & 0xFF000000) | (redTable[(rgb >> 16) & 0xff] << 16) | (greenTable[(rgb >> 8) & 0xff] << 8) | (blueTable[rgb & 0xff]);
    }

    protected void initTables() {
        int[] table;

        // Set before the table is built, so later filter calls reuse these tables instead of
        // rebuilding them.
        tablesReady = true;
        table = buildTable();
        redTable = table;
        greenTable = table;
        blueTable = table;
    }

    @Override
    public int[] filter(int[] rgb, int width, int height) {
        if (!tablesReady) {
            initTables();
        }
        return super.filter(rgb, width, height);
    }

    protected int[] buildTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float f = i / 255f;
            // For example i = 128 gives f of about 0.502, and an identity curve maps it back to
            // (int)(0.502 * 255) = 128.
            table[i] = ImageUtils.clamp255((int) (curveValue(f) * 255.0f));
        }
        return table;
    }
}
