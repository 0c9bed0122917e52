/*
 * Records one freehand stroke as a Path and paints it with a single Paint that the looks reshape.
 * onTouch builds the path. draw copies color, alpha and size into the paint, lets style() adjust
 * it, then calls drawStroke. drawStroke either strokes the path once or walks it with PathMeasure
 * and calls stamp() at fixed steps. noise, drawShifted and maskShader are helpers shared by the
 * looks.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.view.MotionEvent;

/**
 * One freehand stroke. onTouch records the stroke's points (down, moves, up) and draw paints them.
 * The plain look is a round line as wide as the size; a brush changes it by configuring the paint
 * in style(), or by returning a spacing and painting one mark every that many pixels in stamp().
 */
public abstract class Brush {
    /**
     * Shared with subclasses; draw resets only its color, alpha and width, so anything else a look
     * sets stays on the paint until it is changed again.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path path = new Path();
    private int color = Color.BLACK;
    private int alpha = 255;
    private float size = 10;
    private int style;
    private float softness = 0.5f;
    private int colorValue;
    private float hardness;

    public Brush() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The stroke width is the brush size.
     */
    public void setStrokeWidth(float width) {
        setSize(width);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * At least one pixel, so every look has something to draw.
     */
    public void setSize(float size) {
        this.size = Math.max(1, size);
    }

    public int getSize() {
        // Truncates, so a size of 10.7 reads as 10 here, while the line width set in draw stays
        // 10.7.
        return (int) size;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /**
     * 0..1, the part of the size that a soft edge fades over.
     */
    public void setSoftness(float softness) {
        this.softness = softness;
    }

    public float getSoftness() {
        return softness;
    }

    /**
     * A second color, for the looks that blend two.
     */
    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return (int) hardness;
    }

    /**
     * Pixels between two marks along the stroke; 0 draws the stroke as one line.
     */
    public int getSpacing() {
        return 0;
    }

    public void setStrokeCap(Paint.Cap cap) {
        paint.setStrokeCap(cap);
    }

    /**
     * Down starts the stroke, moves and up extend it, cancel drops it.
     */
    public void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
            default:
                // Every action other than down and cancel, including move and up, extends the line
                // to the event's position.
                path.lineTo(event.getX(), event.getY());
                break;
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn before the first down or after a cancel.
        if (path.isEmpty()) {
            return;
        }
        paint.setColor(color);
        // Alpha comes after color because setColor also replaces the paint's alpha; width comes
        // before style so a look can override it.
        paint.setAlpha(alpha);
        paint.setStrokeWidth(size);
        style(paint);
        drawStroke(canvas, path);
    }

    /**
     * Sets what the look adds to the plain paint (path effect, mask filter, shader, width).
     */
    protected void style(Paint paint) {
    }

    /**
     * Paints the line, or the marks every getSpacing() pixels along it.
     */
    protected void drawStroke(Canvas canvas, Path path) {
        int spacing = getSpacing();
        if (spacing <= 0) {
            canvas.drawPath(path, paint);
            return;
        }
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        float[] tan = new float[2];
        // PathMeasure starts on the first contour, and nextContour moves to the next; d restarts
        // at 0 on each contour. A length of 25 with spacing 10 stamps at 0, 10 and 20.
        do {
            for (float d = 0; d <= measure.getLength(); d += spacing) {
                // Stamps only where getPosTan yields a position.
                if (measure.getPosTan(d, pos, tan)) {
                    stamp(canvas, pos[0], pos[1], tan[0], tan[1], d);
                }
            }
        } while (measure.nextContour());
    }

    /**
     * Paints one mark at (x, y); (dx, dy) is the stroke's unit direction there and d the length
     * drawn before it.
     */
    protected void stamp(Canvas canvas, float x, float y, float dx, float dy, float d) {
    }

    /**
     * Paints the line moved by (dx, dy).
     */
    protected void drawShifted(Canvas canvas, Path path, float dx, float dy) {
        // save and restore undo the translate, so shifts never add up across calls.
        canvas.save();
        canvas.translate(dx, dy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * A repeatable number in -1..1 for the i-th value at d, so a stroke looks the same on every
     * redraw.
     */
    protected static float noise(float d, int i) {
        double v = Math.sin(d * 12.9898 + i * 78.233) * 43758.5453;
        // Keeps the fractional part of v, which is in 0..1, and maps it onto -1..1; a fraction of
        // 0.25 gives -0.5.
        return (float) (2 * (v - Math.floor(v)) - 1);
    }

    /**
     * A repeating shader that paints the brush color where the tile is opaque.
     */
    protected static Shader maskShader(Bitmap tile) {
        // The tile's colours are dropped and only its alpha is kept; the shader repeats from the
        // canvas origin, so the pattern stays fixed while strokes move over it.
        return new BitmapShader(tile.extractAlpha(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
