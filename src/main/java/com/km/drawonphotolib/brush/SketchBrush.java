/*
 * Strokes three thin, half-alpha copies of the whole line, each moved up to a third of the size.
 * The offsets depend only on the copy index, so they repeat on every redraw.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Three thin, light lines drawn a little apart, like a quick pencil sketch.
 */
public class SketchBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 5f));
        paint.setAlpha(getAlpha() / 2);
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path) {
        for (int i = 0; i < 3; i++) {
            drawShifted(canvas, path, noise(i, 1) * getSize() / 3, noise(i, 2) * getSize() / 3);
        }
    }
}
