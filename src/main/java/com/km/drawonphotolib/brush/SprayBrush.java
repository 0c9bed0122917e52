/*
 * Ignores the brush size and scales the spray to the canvas instead. Each stamp tries 12 noise
 * offsets in the square around the point and keeps only those inside the circle, so the dot count
 * varies per stamp but repeats on redraw.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An airbrush spray: fine dots scattered within a radius of the stroke. The radius is a part of
 * the canvas (width, height), so the spray looks the same on any screen.
 */
public class SprayBrush extends Brush {
    private final float radius;

    public SprayBrush(int width, int height) {
        // 1080 by 1920 gives 54, with stamps every 27 pixels; the minimum of 4 keeps the spacing
        // at 2 or more.
        radius = Math.max(4, Math.min(width, height) / 20f);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSpacing() {
        return (int) (radius / 2);
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        for (int i = 0; i < 12; i++) {
            float ox = noise(d, i) * radius;
            float oy = noise(d, i + 12) * radius;
            if (ox * ox + oy * oy <= radius * radius) {
                canvas.drawCircle(x + ox, y + oy, 1.2f, paint);
            }
        }
    }
}
