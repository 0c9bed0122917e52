/*
 * Keeps the placement of one drawable layer: its centre, its per-axis scale and its angle. It
 * answers the geometry questions that touch handling asks, namely the layer's unrotated extent,
 * whether a point hits it, and whether a requested transform is allowed. Subclasses fill in the
 * natural size and the display size, then draw with the same centre, scale and angle. setPosition
 * is the only path here that checks before it writes, so a refused action leaves every field as it
 * was.
 */
package com.km.funphotoeffects.sticker;

import android.graphics.Canvas;

/**
 * A movable, scalable and rotatable layer: its content of natural size width x height is drawn
 * centred on (centerX, centerY), scaled and turned by angle radians.
 */
public abstract class LayerItem {

	// smallest side in pixels, and largest in display sizes, that setPosition accepts
	private static final float MIN_SIZE = 10;
	/**
	 * With a 1080x1920 display, the largest side setPosition accepts is 3 * 1920 = 5760 pixels.
	 */
	private static final float MAX_DISPLAYS = 3;

	/**
	 * Natural content size, zero until a subclass sets it; the drawn size is this times the
	 * absolute scale.
	 */
	protected float width, height;
	protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
	/**
	 * While these stay zero the maximum in setPosition is 0, so every action is refused.
	 */
	protected int displayWidth, displayHeight;

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * The scale's absolute value keeps min below max for a mirrored (negative) scale; the angle is
	 * ignored, so for a turned layer this is the unrotated box.
	 */
	public float getMinX() {
		return centerX - width * Math.abs(scaleX) / 2;
	}

	public float getMaxX() {
		return centerX + width * Math.abs(scaleX) / 2;
	}

	public float getMinY() {
		return centerY - height * Math.abs(scaleY) / 2;
	}

	public float getMaxY() {
		return centerY + height * Math.abs(scaleY) / 2;
	}

	/**
	 * Takes the centre, the scale (uniform or per axis) and the angle the action asks for. Refuses
	 * (false) a size that would make the layer vanish or far exceed the display.
	 */
	public boolean setPosition(StickerItem.ItemAction action) {
		// A uniform scale wins over per-axis scales, and with neither flag set the current scale
		// is kept.
		float sx = action.updateScale ? action.scale : action.updateScaleXY ? action.scaleX : scaleX;
		float sy = action.updateScale ? action.scale : action.updateScaleXY ? action.scaleY : scaleY;
		// Example: a 200 px wide layer at scale 0.04 is 8 px wide, under MIN_SIZE, so the action
		// is refused.
		float w = width * Math.abs(sx), h = height * Math.abs(sy);
		float max = MAX_DISPLAYS * Math.max(displayWidth, displayHeight);
		if (w < MIN_SIZE || h < MIN_SIZE || w > max || h > max) {
			return false;
		}
		// Nothing is written before the size test passes, so a refused action moves nothing, not
		// even the centre.
		centerX = action.centerX;
		centerY = action.centerY;
		scaleX = sx;
		scaleY = sy;
		if (action.updateAngle) {
			angle = action.angle;
		}
		return true;
	}

	/**
	 * Tests the point against the layer's rotated rectangle.
	 */
	public boolean containsPoint(float x, float y) {
		// The offset is turned by -angle into the layer's own axes and then compared with the half
		// sizes; at angle π/2, a point 50 px below the centre gets a local x of 50.
		double dx = x - centerX, dy = y - centerY;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		return Math.abs(dx * cos + dy * sin) <= width * Math.abs(scaleX) / 2
				&& Math.abs(dy * cos - dx * sin) <= height * Math.abs(scaleY) / 2;
	}

	/**
	 * Nothing in the app locks a layer.
	 */
	public boolean isLocked() {
		return false;
	}

	public abstract void draw(Canvas canvas);
}
