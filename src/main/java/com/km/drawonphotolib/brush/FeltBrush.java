/*
 * Uses square caps, bevel joins and seven tenths of the brush alpha, replacing the alpha that draw
 * set; 255 becomes 178.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Paint;

/**
 * A felt-tip marker: square ends and see-through ink.
 */
public class FeltBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setAlpha(getAlpha() * 7 / 10);
    }
}
