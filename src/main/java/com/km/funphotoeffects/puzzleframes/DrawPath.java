package com.km.funphotoeffects.puzzleframes;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds a drawn path together with the brush settings and paint it was drawn
 * with.
 */
public class DrawPath {
	public DrawPath(Path path, int brushSize, int brushColor, Paint paint) {

		this.path = path;
		this.strokeWidth = brushSize;
		this.paint = paint;
		this.color = brushColor;
	}

	private Path path;
	private int strokeWidth, color;
	private Paint paint;

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}
}
