/*
 * Maps PathStore's paths from mask pixels into view pixels by transforming them in place. Because
 * of that, calling layout again maps the already-mapped paths a second time.
 */
package com.km.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class LayoutHelper {

    public LayoutHelper(Context context) {
    }

    /**
     * Maps PathStore.paths from the mask's pixels into a view of width x height, fitted as
     * PIPBlurView fits the frame: to the width, or to the height when that is too tall, centred.
     */
    public void layout(int width, int height) {
        // Needs the mask size that loadImage stored.
        float aspectRatio = PathStore.width * 1.0f / PathStore.height;
        // Example: a 500x1000 mask (ratio 0.5) in a 1080x1920 view gives newHeight 2160 > 1920, so
        // the height fits: newWidth 960, left 60, top 0.
        float newWidth = width, newHeight = width / aspectRatio, left = 0, top = (height - newHeight) / 2;
        if (newHeight > height) {
            newHeight = height;
            newWidth = height * aspectRatio;
            left = (width - newWidth) / 2;
            top = 0;
        }
        Matrix matrix = new Matrix();
        // The int casts round the target box to whole pixels; FILL can stretch exactly because the
        // aspect is already kept.
        matrix.setRectToRect(new RectF(0, 0, PathStore.width, PathStore.height),
                new RectF((int) left, (int) top, (int) (left + newWidth), (int) (top + newHeight)),
                Matrix.ScaleToFit.FILL);
        for (Path path : PathStore.paths) {
            path.transform(matrix);
        }
    }
}
