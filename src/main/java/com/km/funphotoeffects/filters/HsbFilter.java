/*
 * Shifts each pixel's hue and adds fixed offsets to its saturation and brightness in HSV space,
 * keeping the original alpha.
 */
package com.km.funphotoeffects.filters;

import android.graphics.Color;

public class HsbFilter extends PixelFilter {

    private float hueShift, saturation, brightness;
    /**
     * Scratch buffer reused for every pixel, so one instance must not filter on two threads at
     * once.
     */
    private float[] hsv = new float[3];

    public HsbFilter() {
        this(0, 0, 0);
    }

    public HsbFilter(float hue, float sat, float bri) {
        hueShift = hue;
        saturation = sat;
        brightness = bri;
        ready = true;
    }

    @Override
    public int filterPixel(int x, int y, int rgb) {
        int a = (rgb & 0xff000000);
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        Color.RGBToHSV(r, g, b, hsv);
        // For example, 350 plus a shift of 20 gives 370, which wraps to 10; -30 becomes 330.
        hsv[0] += hueShift;
        // Hues are degrees: wrapped into 0..360 both ways.
        hsv[0] = (hsv[0] % 360 + 360) % 360;
        hsv[1] += saturation;
        if (hsv[1] < 0) {
            hsv[1] = 0;
        } else if (hsv[1] > 1) {
            hsv[1] = 1;
        }
        hsv[2] += brightness;
        if (hsv[2] < 0) {
            hsv[2] = 0;
        } else if (hsv[2] > 1) {
            hsv[2] = 1;
        }
        // HSVToColor returns an opaque colour, so its alpha is masked off and the source alpha
        // restored.
        return a | (Color.HSVToColor(hsv) & 0x00ffffff);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public String toString() {
        return "Colors/Adjust HSB...";
    }
}
