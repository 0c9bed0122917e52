/*
 * Stamps blurred circles one size across every quarter size, at a third of the alpha, with a blur
 * of size × softness / 2. Size 20 with softness 0.5 gives dabs every 5 pixels, blurred by 5, at
 * alpha 85.
 */
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An airbrush of faint overlapping dabs whose edge fades over the softness part of the size.
 */
public class SoftBrush extends Brush {
    public SoftBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return Math.max(1, getSize() / 4);
    }

    @Override
    protected void style(Paint paint) {
        paint.setAlpha(getAlpha() / 3);
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getSize() * getSoftness() / 2), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        canvas.drawCircle(x, y, getSize() / 2f, paint);
    }
}
