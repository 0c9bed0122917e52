/*
 * Fills the top-left and bottom-right quarters of a tile two cells wide. Repeated as a mask, this
 * gives a checkerboard that the line reveals in the brush colour. A cell is min(width, height)/40,
 * at least 2, so 1080 by 1920 gives 27.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Reveals a checkerboard of tiles fixed to the canvas (width, height); the tiles are a fortieth
 * of the canvas, so they look the same on any screen.
 */
public class TiledBrush extends Brush {
    private final Shader tiles;

    public TiledBrush(int width, int height) {
        int cell = Math.max(2, Math.min(width, height) / 40);
        Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawRect(0, 0, cell, cell, new Paint());
        canvas.drawRect(cell, cell, cell * 2, cell * 2, new Paint());
        tiles = maskShader(tile);
    }

    @Override
    protected void style(Paint paint) {
        paint.setShader(tiles);
    }
}
