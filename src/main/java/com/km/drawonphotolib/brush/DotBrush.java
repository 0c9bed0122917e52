/*
 * Stamps filled circles one size across every two sizes; size 8 puts 8-pixel dots every 16 pixels.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Big round dots as wide as the size, one size apart.
 */
public class DotBrush extends Brush {
    public DotBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return getSize() * 2;
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        canvas.drawCircle(x, y, getSize() / 2f, paint);
    }
}
