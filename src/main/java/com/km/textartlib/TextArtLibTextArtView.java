/*
 * Draws its text along a circular arc when the curving angle is non-zero, and otherwise falls back
 * to plain TextView measuring and drawing. setCurvingAngle stores the angle and asks for a new
 * layout. onMeasure then sizes the view to the arc's bounding box, and onDraw builds the arc
 * inside that box and draws the text on it. Both use the radius that radius() derives from the
 * text width and the angle. The remaining fields are only stored and returned, and drawing never
 * reads them.
 */
package com.km.textartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text art preview: a TextView that bends its text along a circular arc of the curving angle
 * (0 is straight, positive bends it up like an arch, negative like a bowl; 360 closes the circle).
 * It also keeps the screen's settings that a later launch restores from it.
 */
public class TextArtLibTextArtView extends TextView {
    /**
     * Degrees of arc the text spans, signed: the sign picks arch or bowl. Zero means plain
     * TextView behaviour.
     */
    private int curvingAngle;
    /**
     * The seek bar values, shadow colour and list positions below are kept only so they can be
     * read back; no drawing code uses them.
     */
    private int curveSeekBarValue;
    private int textSizeSeekBarValue;
    private int pickedShadowColor;
    private int selectedFontPosition;
    private int selectedStylePosition;
    private final Path arc = new Path();

    public TextArtLibTextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The arc's radius: the text's length laid along the angle. */
    private float radius() {
        // The text's width is used as the arc length, so r = width / angle in radians. For
        // example, text 314 px wide at 180° gives 314 / π ≈ 100. At angle 0 this would divide by
        // zero, so both callers return before calling it in that case.
        return getPaint().measureText(getText().toString()) / (float) Math.toRadians(Math.abs(curvingAngle));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (curvingAngle == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The arc's bounding box, with a line height around it for the glyphs.
        float r = radius();
        // Half the sweep in radians, for example π/2 for a 180° arc.
        double half = Math.toRadians(Math.abs(curvingAngle)) / 2;
        // A margin of one line of text plus the shadow radius is added on every side, so glyphs
        // standing off the arc and their shadow are not clipped.
        float line = getPaint().getFontSpacing() + getShadowRadius();
        // From 180° up, the arc reaches the circle's full width, 2r. Below that, its width is the
        // chord, 2r·sin(half). For example, with r = 100 at 90°, that is 2·100·sin 45° ≈ 141, plus
        // two margins.
        float width = (float) (half >= Math.PI / 2 ? 2 * r : 2 * r * Math.sin(half)) + 2 * line;
        // The arc's depth is the sagitta r(1 − cos half). At 180° this is r, and at 360° it is 2r,
        // the whole circle.
        float height = (float) (r * (1 - Math.cos(half))) + 2 * line;
        // resolveSize lets an exact or at-most size from the parent override the desired size, so
        // a tight parent can still crop the arc.
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curvingAngle == 0) {
            super.onDraw(canvas);
            return;
        }
        float r = radius();
        float line = getPaint().getFontSpacing() + getShadowRadius();
        float centerX = getWidth() / 2f;
        // An arch runs over the top of its circle, a bowl under the bottom, both left to right.
        float centerY = curvingAngle > 0 ? line + r : getHeight() - line - r;
        float sweep = Math.abs(curvingAngle);
        // The Path field is reused on every draw, so it must be reset or earlier arcs would build
        // up.
        arc.reset();
        arc.addArc(new RectF(centerX - r, centerY - r, centerX + r, centerY + r),
                curvingAngle > 0 ? -90 - sweep / 2 : 90 + sweep / 2, curvingAngle > 0 ? sweep : -sweep);
        Paint paint = getPaint();
        // super.onDraw is skipped on this path, so the paint is given the current text colour here
        // before the text is drawn.
        paint.setColor(getCurrentTextColor());
        canvas.drawTextOnPath(getText().toString(), arc, 0, 0, paint);
    }

    public void setCurvingAngle(int angle) {
        curvingAngle = angle;
        // The measured size depends on the angle, so a new layout, and with it a redraw, is
        // needed.
        requestLayout();
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    public void setCurveSeekBarValue(int value) {
        curveSeekBarValue = value;
    }

    public int getCurveSeekBarValue() {
        return curveSeekBarValue;
    }

    public void setTextSizeSeekBarValue(int value) {
        textSizeSeekBarValue = value;
    }

    public int getTextSizeSeekBarValue() {
        return textSizeSeekBarValue;
    }

    public void setPickedShadowColor(int color) {
        pickedShadowColor = color;
    }

    public int getPickedShadowColor() {
        return pickedShadowColor;
    }

    public void setSelectedFontPosition(int position) {
        selectedFontPosition = position;
    }

    public int getSelectedFontPosition() {
        return selectedFontPosition;
    }

    public void setSelectedStylePosition(int position) {
        selectedStylePosition = position;
    }

    public int getSelectedStylePosition() {
        return selectedStylePosition;
    }

    /**
     * The path of the font the view was made with. The view is only ever given typefaces, never a
     * font path, so there is none, and the font position stored on the view stands.
     */
    public String getInitialFontName() {
        return null;
    }
}
