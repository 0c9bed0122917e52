/*
 * Decodes the picture once and draws all of it into a square two sizes wide centred on each stamp
 * point. Stamps come every two sizes, so neighbouring pictures meet edge to edge; size 10 gives
 * 20-pixel pictures every 20 pixels.
 */
package com.km.drawonphotolib.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.km.drawonphotolib.R;

/**
 * Stamps a picture, twice the size across, along the stroke.
 */
public class ImageBrush extends Brush {
    private final Bitmap image;
    private final RectF bounds = new RectF();

    public ImageBrush(Context context) {
        image = BitmapFactory.decodeResource(context.getResources(), R.drawable.draw_on_photo_lib_brush_image);
    }

    @Override
    public int getSpacing() {
        return getSize() * 2;
    }

    @Override
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
        bounds.set(x - getSize(), y - getSize(), x + getSize(), y + getSize());
        canvas.drawBitmap(image, null, bounds, paint);
    }
}
