/*
 * Decodes the texture picture once and keeps only its alpha as a repeating shader. The line
 * therefore shows the picture's shape in the brush colour, fixed to the canvas rather than to the
 * stroke.
 */
package com.km.drawonphotolib.brush;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.R;

/**
 * A line filled with a repeating texture picture in the brush color.
 */
public class TextureBrush extends Brush {
    private final Shader texture;

    public TextureBrush(Context context) {
        texture = maskShader(BitmapFactory.decodeResource(context.getResources(), R.drawable.draw_on_photo_lib_brush_texture));
    }

    @Override
    protected void style(Paint paint) {
        paint.setShader(texture);
    }
}
