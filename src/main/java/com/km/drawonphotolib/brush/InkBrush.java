/*
 * A SOLID blur keeps the line fully drawn and adds a blurred fringe outside it, of a quarter size
 * plus one; size 8 gives 3.
 */
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * A solid line whose ink bleeds a little into the paper around it.
 */
public class InkBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(getSize() / 4f + 1, BlurMaskFilter.Blur.SOLID));
    }
}
