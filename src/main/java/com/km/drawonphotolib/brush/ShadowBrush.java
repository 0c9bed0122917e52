/*
 * Adds a shadow layer blurred by half the size and offset half the size to the right and down.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Paint;

/**
 * A line casting a soft dark shadow down and to the right.
 */
public class ShadowBrush extends Brush {
    @Override
    protected void style(Paint paint) {
        paint.setShadowLayer(getSize() / 2f, getSize() / 2f, getSize() / 2f, 0xAA000000);
    }
}
