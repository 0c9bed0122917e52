/*
 * Strokes a quarter of the size wide at three fifths of the alpha, 255 giving 153, with 3-pixel
 * segments jittered by up to 1.
 */
package com.km.drawonphotolib.brush;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A thin, light graphite line with a slightly rough edge.
 */
public class PencilBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 4f));
        paint.setAlpha(getAlpha() * 3 / 5);
        paint.setPathEffect(new DiscretePathEffect(3, 1));
    }
}
