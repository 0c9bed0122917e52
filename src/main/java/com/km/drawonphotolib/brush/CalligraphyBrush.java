/*
 * Draws many 2-pixel copies of the line, shifted step by step along a 45-degree diagonal; size 10
 * gives 11 copies, from t=-5 to 5, spanning about 10 pixels.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A flat nib held at 45 degrees: broad strokes one way, hairlines the other.
 */
public class CalligraphyBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(2);
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path) {
        for (float t = -getSize() / 2f; t <= getSize() / 2f; t++) {
            drawShifted(canvas, path, t * 0.7f, -t * 0.7f);
        }
    }
}
