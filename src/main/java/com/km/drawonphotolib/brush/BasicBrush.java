package com.km.drawonphotolib.brush;

/**
 * A plain round line in the brush color.
 */
public class BasicBrush extends Brush {
}
