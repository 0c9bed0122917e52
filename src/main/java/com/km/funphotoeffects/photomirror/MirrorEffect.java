/*
 * Contract every mirror effect meets so MirrorController can swap them: touch input, drawing,
 * cleanup, strength and surface.
 */
package com.km.funphotoeffects.photomirror;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface MirrorEffect {
    void handleTouch(MotionEvent evt);
    void draw(Canvas c);
    void release();
    void setStrength(int strength);
    void setSurface(SurfaceType surface);
    SurfaceType getSurface();
    int getStrength();
}
