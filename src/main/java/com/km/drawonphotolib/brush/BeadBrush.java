/*
 * Stamps a filled circle as wide as the size, then a smaller white highlight on its upper left,
 * once per size of stroke length so the beads just touch.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A string of touching beads, each with a white highlight.
 */
public class BeadBrush extends Brush {
    public BeadBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return getSize();
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        float r = getSize() / 2f;
        paint.setColor(getColor());
        // setColor also replaces the alpha, so the brush alpha comes after it; the highlight takes
        // three fifths, 255 giving 153.
        paint.setAlpha(getAlpha());
        canvas.drawCircle(x, y, r, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(getAlpha() * 3 / 5);
        canvas.drawCircle(x - r / 3, y - r / 3, r / 3, paint);
    }
}
