/*
 * Plain in-memory holder for six brush ints. The setters accept any value without checks, and
 * every field is 0 until it is set.
 */
package com.km.drawonphotolib.settings;

/**
 * The last confirmed brush, kept by the drawing screen so the next picker opens with it.
 */
public class BrushSettings {
    private int color;
    private int alpha;
    private int size;
    private int hardness;
    private int spacing;
    /**
     * Once set, it holds one of the BrushStyleIds codes; its starting 0 matches none of them.
     */
    private int style;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * A brush's stroke width is its size.
     */
    public int getStrokeWidth() {
        // Calling setSize therefore also changes the width read here.
        return size;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
