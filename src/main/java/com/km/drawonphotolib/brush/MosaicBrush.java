/*
 * Samples the stroke every half size and snaps each point to a grid of tiles at least 4 pixels
 * wide, anchored at the canvas origin. It gathers the tiles into one path and fills that path
 * once.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Square tiles as big as the size, set on a fixed grid with a thin gap between them.
 */
public class MosaicBrush extends Brush {
    private final Path tiles = new Path();

    public MosaicBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return Math.max(1, getSize() / 2);
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path) {
        // The tiles are gathered into one path, so a tile crossed twice is painted once.
        tiles.reset();
        super.drawStroke(canvas, path);
        canvas.drawPath(tiles, paint);
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        // Floor also keeps negative coordinates on the grid; with size 10, x=23 falls in the tile
        // starting at 20, drawn from 21 to 29, which leaves 2-pixel gaps.
        float tile = Math.max(4, getSize());
        float left = (float) Math.floor(x / tile) * tile;
        float top = (float) Math.floor(y / tile) * tile;
        tiles.addRect(left + 1, top + 1, left + tile - 1, top + tile - 1, Path.Direction.CW);
    }
}
