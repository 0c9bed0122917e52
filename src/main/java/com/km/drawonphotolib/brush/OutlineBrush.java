/*
 * Turns the stroke, as draw set it up, into its filled outline with getFillPath and merges that
 * outline into a single edge. It then strokes the edge a sixth of the size wide; size 12 gives a
 * 2-pixel outline.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Only the edge of a line as wide as the size, hollow inside.
 */
public class OutlineBrush extends Brush {
    private final Path outline = new Path();

    @Override
    protected void drawStroke(Canvas canvas, Path path) {
        paint.getFillPath(path, outline);
        // The stroke's shape overlaps itself at the joins; its union is the bare edge.
        outline.op(new Path(), Path.Op.UNION);
        paint.setStrokeWidth(Math.max(1, getSize() / 6f));
        canvas.drawPath(outline, paint);
    }
}
