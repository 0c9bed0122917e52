package com.km.drawonphotolib;

/**
 * Made by the picker and kept with it; the picker holds its color itself (hsv and alpha), so
 * nothing is read from this.
 */
class ColorState {
}
