/*
 * Callback that the brush picker calls with the id of each tapped brush button.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * Gets the drawable id (the normal icon) of the brush button tapped in the picker.
 */
public interface BrushSelectionListener {
    void onBrushSelected(int resId);
}
