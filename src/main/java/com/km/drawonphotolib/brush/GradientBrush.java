/*
 * Shades the plain line with a straight gradient from the first contour's start point to its end
 * point, running from the brush colour made opaque to the second colour.
 */
package com.km.drawonphotolib.brush;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Shader;

/**
 * A line that turns from the brush color at its start into the second color at its end.
 */
public class GradientBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        PathMeasure measure = new PathMeasure(path, false);
        float[] start = new float[2];
        float[] end = new float[2];
        measure.getPosTan(0, start, null);
        measure.getPosTan(measure.getLength(), end, null);
        // The paint alpha set by draw still fades the whole gradient, and CLAMP holds the end
        // colours beyond the two points.
        paint.setShader(new LinearGradient(start[0], start[1], end[0], end[1],
                getColor() | 0xff000000, getColorValue(), Shader.TileMode.CLAMP));
    }
}
