/*
 * Turns a bitmap into a layer. The bitmap's pixel size becomes the layer's natural size, and the
 * display metrics read at construction bound the scale that setPosition allows. The load and
 * placeAt variants reset the centre, the uniform scale and the angle for a starting position. draw
 * maps the bitmap about its centre with the same centre, scale and angle that LayerItem's hit test
 * uses. ItemAction carries the target state that setPosition applies.
 */
package com.km.funphotoeffects.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * A bitmap layer, the one kind of layer the app makes.
 */
public class StickerItem extends LayerItem {

	/**
	 * Replaced only through setBitmap, which keeps width and height in step with it.
	 */
	private Bitmap bitmap;
	/**
	 * Bitmap filtering smooths the drawing when the layer is scaled or rotated.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public StickerItem(Bitmap bitmap, Resources res) {
		// Called first so that width and height are set; a null bitmap fails here on getWidth.
		setBitmap(bitmap);
		DisplayMetrics metrics = res.getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	/**
	 * Centred on the display, at natural size.
	 */
	public void load(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// On a 1080x1920 display the centre is (540, 960).
		place(metrics.widthPixels / 2f, metrics.heightPixels / 2f, 1);
	}

	/**
	 * Centred on the bounds and scaled, keeping its aspect, to fill them.
	 */
	public void load(Resources res, RectF bounds) {
		// The larger ratio makes the bitmap cover both sides: a 100x50 bitmap in a 300x300 box
		// gets max(3, 6) = 6, so it is 600x300 and overflows the width.
		place(bounds.centerX(), bounds.centerY(),
				Math.max(bounds.width() / width, bounds.height() / height));
	}

	public void load(Resources res, Rect bounds) {
		load(res, new RectF(bounds));
	}

	/**
	 * Top-left at the location, at natural size.
	 */
	public void placeAt(Resources res, int[] location) {
		// location holds the top-left corner, and half the natural size is added because place
		// takes a centre; location needs at least two entries.
		place(location[0] + width / 2, location[1] + height / 2, 1);
	}

	/**
	 * Shared by every loader; it sets the fields directly without setPosition's size limits and
	 * always clears the angle.
	 */
	private void place(float x, float y, float scale) {
		centerX = x;
		centerY = y;
		scaleX = scale;
		scaleY = scale;
		angle = 0;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * A new bitmap changes the natural size, so the layer's extent changes at the same scale.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public Paint getPaint() {
		return paint;
	}

	public int getAlpha() {
		return paint.getAlpha();
	}

	@Override
	public void draw(Canvas canvas) {
		// save and restore keep this layer's transforms from reaching the next layer drawn.
		canvas.save();
		// Canvas transforms apply to the content in reverse order: the bitmap is scaled first,
		// then rotated about the origin, then moved to the centre.
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		// Drawing at minus half the size puts the bitmap's centre on the origin that scale and
		// rotate act about.
		canvas.drawBitmap(bitmap, -width / 2, -height / 2, paint);
		canvas.restore();
	}

	/**
	 * Draws clipped to the rect.
	 */
	public void draw(Canvas canvas, Rect clip) {
		canvas.save();
		// The clip is added after save, so the restore below removes it again.
		canvas.clipRect(clip);
		draw(canvas);
		canvas.restore();
	}

	/**
	 * The state the GestureHandler asks an item to take: its centre, a uniform scale or one per
	 * axis, and its angle; each update flag says whether the part applies.
	 */
	public static class ItemAction {
		/**
		 * Package-private, so setPosition reads the fields directly.
		 */
		float centerX, centerY, scale, scaleX, scaleY, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		/**
		 * Every field is overwritten, so a reused action keeps no stale flag from an earlier
		 * gesture.
		 */
		public void set(float centerX, float centerY, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}
	}
}
