/*
 * A single callback, so an implementer has to handle null as well as a brush.
 */
package com.km.drawonphotolib.brushstyles;

import com.km.drawonphotolib.brush.Brush;

/**
 * Gets the brush the picker confirmed, or null when it was cancelled.
 */
public interface BrushChangeListener {
    void onBrushChanged(Brush brush);
}
