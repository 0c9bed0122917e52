/*
 * Previews a brush by replaying a made-up gesture into it: onDraw feeds 25 points along one sine
 * period through feed as a down, moves and an up, draws the brush, then cancels the gesture.
 */
package com.km.drawonphotolib.brushstyles;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brush.Brush;

/**
 * Shows the picker's brush by drawing one sample stroke, a wave across the view, with it.
 */
public class PreviewCanvas extends View {
    private static final int STEPS = 24;
    private Brush brush;

    public PreviewCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingObject(Brush brush) {
        // Nothing calls invalidate here, so the caller must trigger a redraw after swapping
        // brushes.
        this.brush = brush;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (brush == null) {
            return;
        }
        for (int i = 0; i <= STEPS; i++) {
            float x = getWidth() * (0.1f + 0.8f * i / STEPS);
            // The minus is needed because screen y grows downward: i = 6 peaks at a quarter of the
            // height and i = 18 dips to three quarters.
            float y = getHeight() * (0.5f - 0.25f * (float) Math.sin(i * 2 * Math.PI / STEPS));
            feed(i == 0 ? MotionEvent.ACTION_DOWN : i == STEPS ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y);
        }
        brush.draw(canvas);
        // The sample is dropped again, so the brush goes on to the drawing without it.
        feed(MotionEvent.ACTION_CANCEL, 0, 0);
    }

    private void feed(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        brush.onTouch(event);
        // The event is recycled right after onTouch returns, so the brush must not keep a
        // reference to it.
        event.recycle();
    }
}
