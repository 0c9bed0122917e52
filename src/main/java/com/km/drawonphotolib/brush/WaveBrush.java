/*
 * Stamps a small dot every pixel, pushed sideways along (-dy, dx) by half the size times a sine
 * with a wavelength of three sizes; size 10 swings 5 pixels each way every 30 pixels.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line that waves from side to side of the stroke, three sizes per wave.
 */
public class WaveBrush extends Brush {
    public WaveBrush() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return 1;
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        float offset = getSize() / 2f * (float) Math.sin(d * 2 * Math.PI / (getSize() * 3));
        canvas.drawCircle(x - dy * offset, y + dx * offset, Math.max(1, getSize() / 6f), paint);
    }
}
