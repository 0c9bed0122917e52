/*
 * Only narrows the plain line to a third of the size, at least 1; size 10 gives 3.33.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Paint;

/**
 * A fine, even pen line: a third of the size wide.
 */
public class PenBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
    }
}
