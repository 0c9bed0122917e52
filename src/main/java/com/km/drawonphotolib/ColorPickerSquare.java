/*
 * Paints a square for one hue, where each point is a vertical white-to-black gradient multiplied
 * by a horizontal white-to-hue gradient. setHue changes the hue and invalidates, so the next
 * onDraw rebuilds both gradients.
 */
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/brightness square for one hue: saturation grows to the right, brightness falls
 * downwards.
 */
public class ColorPickerSquare extends View {
    private final Paint paint = new Paint();
    private final float[] hsv = {0f, 1f, 1f};

    public ColorPickerSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both gradients are rebuilt on every draw from the measured size; multiplying them makes
        // the top-left white, the top-right the pure hue and the whole bottom edge black.
        Shader brightness = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }
}
