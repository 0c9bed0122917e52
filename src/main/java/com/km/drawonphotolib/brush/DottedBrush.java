/*
 * Cuts the line into 1-pixel dashes every size plus one pixel; round caps swell each dash into a
 * dot as wide as the line, which is half the size.
 */
package com.km.drawonphotolib.brush;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A row of small round dots, half the size across, a size apart.
 */
public class DottedBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 2f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new DashPathEffect(new float[]{1, getSize()}, 0));
    }
}
