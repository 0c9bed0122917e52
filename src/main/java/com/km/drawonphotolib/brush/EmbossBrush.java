/*
 * Embosses the line with light from the upper left and front, using a blur of a quarter size plus
 * one; size 12 gives 4.
 */
package com.km.drawonphotolib.brush;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

/**
 * A raised line, lit from the top left.
 */
public class EmbossBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{-1, -1, 1}, 0.4f, 8, getSize() / 4f + 1));
    }
}
