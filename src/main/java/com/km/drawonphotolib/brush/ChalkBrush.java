/*
 * Every 2 pixels, scatters three 1.5-pixel squares up to half the size away in x and y. Separate
 * noise streams of the distance drive x and y, so each redraw puts the specks in the same places.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Chalk on a board: grainy specks scattered over the width of the stroke.
 */
public class ChalkBrush extends Brush {
    public ChalkBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return 2;
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        for (int i = 0; i < 3; i++) {
            float px = x + noise(d, i) * getSize() / 2;
            float py = y + noise(d, i + 3) * getSize() / 2;
            canvas.drawRect(px, py, px + 1.5f, py + 1.5f, paint);
        }
    }
}
