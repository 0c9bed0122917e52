/*
 * Stamps bars a sixth of the size wide and one size long every three bar widths; ROTATE turns the
 * bars so their long side lies across the stroke.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/**
 * A band of thin bars across the stroke.
 */
public class StripeBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        float bar = Math.max(1, getSize() / 6f);
        Path shape = new Path();
        shape.addRect(-bar / 2, -getSize() / 2f, bar / 2, getSize() / 2f, Path.Direction.CW);
        paint.setPathEffect(new PathDashPathEffect(shape, bar * 3, 0, PathDashPathEffect.Style.ROTATE));
    }
}
