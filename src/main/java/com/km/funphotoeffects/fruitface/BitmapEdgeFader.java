/*
 * Makes a copy of a bitmap whose edges fade to transparent. The source is drawn into a new
 * ARGB_8888 bitmap and then recycled. Four passes follow: columns from the top, columns from the
 * bottom, rows from the left, and rows from the right. Each pass walks inward from its edge with a
 * counter that starts at 0 and caps each visible pixel's alpha at the counter's current value.
 */
package com.km.funphotoeffects.fruitface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapEdgeFader {
	/**
	 * The caller must not use src after this call, because it is recycled. The returned bitmap is
	 * a new, mutable ARGB_8888 image of the same size.
	 */
	public static Bitmap fadeEdges(Bitmap src) {

		Bitmap resultImage = Bitmap.createBitmap(src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(resultImage);
		Paint p = new Paint();
		p.setAlpha(255);
		c.drawBitmap(src, 0, 0, p);
		src.recycle();
		int width = resultImage.getWidth();

		int height = resultImage.getHeight();
		// The counter is reset at the start of every column or row, so each line fades on its own.
		int gradientIteratorX;

		// fade in from the top edge of each column
		for (int i = 0; i < width; i++) {
			gradientIteratorX = 0;
			// A line stops at the far edge or once the counter passes 255. With the steps below
			// that takes 64 visible pixels: values 0 to 15, then 16, then 21, 26 and so on up to
			// 251.
			for (int j = 0; j < height && gradientIteratorX <= 255; j++) {
				int as, ar, ag, ab;
				int color = resultImage.getPixel(i, j);
				as = Color.alpha(color);
				// Fully transparent pixels are skipped and do not advance the counter, so the fade
				// begins at the first visible pixel rather than at the bitmap border.
				if (as != 0) {
					// Alpha is only ever lowered, so when a later pass reaches a pixel faded by an
					// earlier one, the smaller value is kept. Corners therefore fade from both
					// directions.
					if (as > gradientIteratorX || as == 255) {
						as = gradientIteratorX;
						ar = Color.red(color);
						ag = Color.green(color);
						ab = Color.blue(color);
						// recolor the pixel accordingly
						resultImage.setPixel(i, j, Color.argb(as, ar, ag, ab));
					}
					// For example, after setting a pixel to alpha 15 the counter becomes 16, and
					// after 16 it jumps to 21.
					if (gradientIteratorX > 15) {
						gradientIteratorX += 5;
					} else
						gradientIteratorX += 1;
				}
			}
		}

		// fade in from the bottom edge of each column
		for (int i = 0; i < width; i++) {
			gradientIteratorX = 0;
			for (int j = height - 1; j >= 0 && gradientIteratorX <= 255; j--) {
				int as, ar, ag, ab;
				int color = resultImage.getPixel(i, j);
				as = Color.alpha(color);
				if (as != 0) {
					if (as > gradientIteratorX || as == 255) {
						as = gradientIteratorX;
						ar = Color.red(color);
						ag = Color.green(color);
						ab = Color.blue(color);
						// recolor the pixel accordingly
						resultImage.setPixel(i, j, Color.argb(as, ar, ag, ab));
					}
					if (gradientIteratorX > 15) {
						gradientIteratorX += 5;
					} else
						gradientIteratorX += 1;
				}
			}
		}

		// fade in from the left edge of each row
		for (int i = 0; i < height; i++) {
			gradientIteratorX = 0;
			for (int j = 0; j < width && gradientIteratorX <= 255; j++) {
				int as, ar, ag, ab;
				int color = resultImage.getPixel(j, i);
				as = Color.alpha(color);
				if (as != 0) {
					if (as > gradientIteratorX || as == 255) {
						as = gradientIteratorX;
						ar = Color.red(color);
						ag = Color.green(color);
						ab = Color.blue(color);
						// recolor the pixel accordingly
						resultImage.setPixel(j, i, Color.argb(as, ar, ag, ab));
					}
					if (gradientIteratorX > 15) {
						gradientIteratorX += 5;
					} else
						gradientIteratorX += 1;
				}
			}
		}

		// fade in from the right edge of each row
		for (int i = 0; i < height; i++) {
			gradientIteratorX = 0;
			for (int j = width - 1; j >= 0 && gradientIteratorX <= 255; j--) {
				int as, ar, ag, ab;
				int color = resultImage.getPixel(j, i);
				as = Color.alpha(color);
				if (as != 0) {
					if (as > gradientIteratorX || as == 255) {
						as = gradientIteratorX;
						ar = Color.red(color);
						ag = Color.green(color);
						ab = Color.blue(color);
						// recolor the pixel accordingly
						resultImage.setPixel(j, i, Color.argb(as, ar, ag, ab));
					}
					if (gradientIteratorX > 15) {
						gradientIteratorX += 5;
					} else
						gradientIteratorX += 1;
				}
			}
		}
		return resultImage;
	}
}
