/*
 * Strokes a halo 1.5 sizes wide, blurred by the size, then removes the filter and strokes a white
 * core a third of the size; size 12 gives an 18-pixel halo and a 4-pixel core.
 */
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A wide blurred halo in the brush color with a thin white core.
 */
public class GlowBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(getSize() * 1.5f);
        paint.setMaskFilter(new BlurMaskFilter(getSize(), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path) {
        super.drawStroke(canvas, path);
        paint.setMaskFilter(null);
        paint.setColor(Color.WHITE);
        // Set after the white because setColor replaced the alpha.
        paint.setAlpha(getAlpha());
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
        canvas.drawPath(path, paint);
    }
}
