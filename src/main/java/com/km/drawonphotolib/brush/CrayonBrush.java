/*
 * Builds a 32-by-32 grain tile from noise once, making a pixel opaque where the noise is above
 * -0.4 and transparent elsewhere. The plain line is stroked through this tile as a repeating
 * brush-colour mask, and the transparent pixels become the gaps.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Wax crayon: the line shows the paper's grain, with small gaps where the wax missed.
 */
public class CrayonBrush extends Brush {
    private static final int GRAIN = 32;
    private final Shader grain;

    public CrayonBrush() {
        int[] pixels = new int[GRAIN * GRAIN];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = noise(i, 0) > -0.4f ? 0xff000000 : 0;
        }
        grain = maskShader(Bitmap.createBitmap(pixels, GRAIN, GRAIN, Bitmap.Config.ARGB_8888));
    }

    @Override
    protected void style(Paint paint) {
        paint.setShader(grain);
    }
}
