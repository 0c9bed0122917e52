/*
 * Dashes the line with runs two sizes long and gaps one size long; size 10 gives 20 on and 10 off.
 */
package com.km.drawonphotolib.brush;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Dashes twice as long as the size, with gaps of the size.
 */
public class DashedBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        // Butt caps keep each dash to its own length.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setPathEffect(new DashPathEffect(new float[]{getSize() * 2, getSize()}, 0));
    }
}
