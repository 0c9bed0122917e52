/*
 * Blurs the plain line with a NORMAL mask filter of half the size, rebuilt on each draw; size 10
 * blurs over 5 pixels.
 */
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * A line blurred over half its size.
 */
public class BlurBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(getSize() / 2f, BlurMaskFilter.Blur.NORMAL));
    }
}
