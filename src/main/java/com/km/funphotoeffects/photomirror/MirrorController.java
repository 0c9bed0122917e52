/*
 * Owns the current mirror effect for one source bitmap and view size. It rebuilds the effect
 * whenever the mirror kind, two-mirror side or four-mirror mode changes, and forwards drawing,
 * touches, strength and surface to it. No effect exists until setMirrorType, setTwoMirrorSide or
 * setFourMirrorMode is called, so drawing and touches do nothing before that.
 */
package com.km.funphotoeffects.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.km.funphotoeffects.R;

public class MirrorController {
    private TwoMirrorEffect.MirrorSide twoSide;
    private Bitmap sourceBitmap;
    private Context context;
    private MirrorEffect effect;
    private MirrorType type = MirrorType.MIRROR_TYPE_TWO;
    private FourMirrorEffect.FourMirrorMode fourMode;
    private int width, height;

    /**
     * Sets the two-mirror side to bottom and the four-mirror mode to inverted; the stored type is
     * not applied here.
     */
    public MirrorController(Context context, Bitmap bitmap, MirrorType type, int width, int height) {
        twoSide = TwoMirrorEffect.MirrorSide.BOTTOM_MIRROR;
        fourMode = FourMirrorEffect.FourMirrorMode.FOUR_MIRROR_INVERTED;
        this.context = context;
        this.width = width;
        this.height = height;
        this.type = type;
        sourceBitmap = bitmap;
    }

    public TwoMirrorEffect.MirrorSide getTwoMirrorSide() {
        return twoSide;
    }

    /**
     * setStrength, setSurface, getSurface and getStrength call the effect directly, so an effect
     * must have been created first.
     */
    public void setStrength(int value) {
        effect.setStrength(value);
    }

    public enum MirrorType {
        MIRROR_TYPE_TWO,
        MIRROR_TYPE_FOUR
    }

    public void draw(Canvas canvas) {
        if (effect != null) {
            effect.draw(canvas);
        }
    }

    public void handleTouch(MotionEvent e) {
        if (effect != null) {
            effect.handleTouch(e);
        }
    }

    /**
     * Setting a mode always builds a new four-mirror effect, even when the mode is unchanged.
     */
    public void setFourMirrorMode(FourMirrorEffect.FourMirrorMode mode) {
        fourMode = mode;
        type = MirrorType.MIRROR_TYPE_FOUR;
        setMirrorType(type);
    }

    public void setMirrorType(MirrorType type) {
        this.type = type;
        switch (type) {
            case MIRROR_TYPE_FOUR:
                if (effect != null) {
                    effect.release();
                }
                // The previous effect is released first, and the same source bitmap is passed on
                // to the new one.
                effect = new FourMirrorEffect(context, sourceBitmap, width, height, fourMode);
                break;
            case MIRROR_TYPE_TWO:
                // Strength and surface carry over from the effect being replaced. With no previous
                // effect, the new one gets -1 and null; a previous four-mirror effect supplies 0
                // and null.
                int strength = -1;
                SurfaceType surface = null;
                if (effect != null) {
                    strength = effect.getStrength();
                    surface = effect.getSurface();
                    effect.release();
                }
                if (context != null) {
                    if (sourceBitmap != null) {
                        effect = new TwoMirrorEffect(context, sourceBitmap, width, height, twoSide, strength, surface);
                    } else {
                        Toast.makeText(context, context.getString(R.string.text_no_bitmap_found), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, context.getString(R.string.text_no_running_context), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    public void setSurface(SurfaceType surface) {
        effect.setSurface(surface);
    }

    public void setTwoMirrorSide(TwoMirrorEffect.MirrorSide twoSide) {
        this.twoSide = twoSide;
        type = MirrorType.MIRROR_TYPE_TWO;
        setMirrorType(type);
    }

    public FourMirrorEffect.FourMirrorMode getFourMirrorMode() {
        return fourMode;
    }

    public MirrorType getMirrorType() {
        return type;
    }

    public SurfaceType getSurface() {
        return effect.getSurface();
    }

    public int getStrength() {
        return effect.getStrength();
    }
}
