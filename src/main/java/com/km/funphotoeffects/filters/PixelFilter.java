/*
 * Runs a per-pixel callback over a packed row-major pixel array. filter copies each row into a
 * reused scratch array, passes every pixel with its x and y to filterPixel, and writes the results
 * into a new array, leaving source untouched. Subclasses supply filterPixel and may override
 * setSize, which filter calls before any pixel is processed.
 */
package com.km.funphotoeffects.filters;

public abstract class PixelFilter {
	protected boolean ready = false;
	private int width;
	private int height;

	public PixelFilter() {
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public abstract int filterPixel(int x, int y, int rgb);

	public int[] filter(int[] source, int width, int height) {
		this.width = width;
		this.height = height;
		setSize(this.width, this.height);
		int[] rgb = new int[this.width];
		int[] returnPixels = new int[this.width * this.height];
		for (int y = 0; y < this.height; y++) {
			for (int x = (this.width * y), i = 0; x < (this.width * y)
					+ this.width; x++, i++) {
				rgb[i] = source[x];
			}
			for (int x = 0; x < this.width; x++) {
				rgb[x] = filterPixel(x, y, rgb[x]);
			}
			for (int x = (this.width * y), i = 0; x < (this.width * y)
					+ this.width; x++, i++) {
				returnPixels[x] = rgb[i];
			}

		}
		return returnPixels;
	}
}
