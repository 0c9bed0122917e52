/*
 * Public mutable pair; readers add offset to every index, as CoffeeFilter does.
 */
package com.km.funphotoeffects.coffeeframes;

/**
 * ARGB pixels of an image, starting at offset in the array.
 */
public class PixelBuffer {
    public int[] pixels;
    public int offset;

    public PixelBuffer(int[] pixels, int offset) {
        this.pixels = pixels;
        this.offset = offset;
    }
}
