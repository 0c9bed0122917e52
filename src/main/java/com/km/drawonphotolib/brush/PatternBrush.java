/*
 * Draws one diagonal from the bottom-left to the top-right corner of a square tile, a third of the
 * cell wide. Used as a repeating mask, neighbouring tiles join into continuous hatching in the
 * brush colour.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A line filled with diagonal hatching. Given the canvas (width, height), the hatching is a
 * sixtieth of it apart, so it looks the same on any screen.
 */
public class PatternBrush extends Brush {
    private final Shader hatch;

    public PatternBrush() {
        this(480, 480);
    }

    public PatternBrush(int width, int height) {
        // This is min(width, height)/60, at least 4; 1080 by 1920 gives 18, and the default 480 by
        // 480 gives 8.
        int cell = Math.max(4, Math.min(width, height) / 60);
        Bitmap tile = Bitmap.createBitmap(cell, cell, Bitmap.Config.ARGB_8888);
        Paint line = new Paint();
        line.setStrokeWidth(Math.max(1, cell / 3f));
        new Canvas(tile).drawLine(0, cell, cell, 0, line);
        hatch = maskShader(tile);
    }

    @Override
    protected void style(Paint paint) {
        paint.setShader(hatch);
    }
}
