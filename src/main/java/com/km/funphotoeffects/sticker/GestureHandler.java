/*
 * Tracks one touch sequence at a time. It keeps the item picked on down, plus a snapshot of that
 * item's state and of the pointers' span. Each move rebuilds the item's state from the snapshot
 * and the change since then. Adding or lifting a pointer retakes the snapshot, so a pinch
 * continues from wherever the item ended up. Callbacks come in order: selectItem on down,
 * applyItemAction on moves, then selectItem(null) and possibly onTap on up.
 */
package com.km.funphotoeffects.sticker;

import android.content.res.Resources;
import android.view.MotionEvent;

/**
 * Turns a view's touch events into moves, pinches and taps on the view's items: one pointer drags
 * the item under it, two pointers scale it by the change of their distance and rotate it by the
 * change of their angle. The view answers through its TouchCallback.
 */
public class GestureHandler {

	/**
	 * false: one-finger moves only, a second pointer is ignored (no pinch scale or rotate).
	 */
	public boolean pinchEnabled = true;

	// a pointer that goes down and up within this distance (8 dp) taps
	private static final float TAP_SLOP = 8 * Resources.getSystem().getDisplayMetrics().density;

	private TouchCallback callback;
	private TouchPoints touch = new TouchPoints();
	// the item's state when the pointers last changed, and the state asked for now
	private StickerItem.ItemAction start = new StickerItem.ItemAction();
	private StickerItem.ItemAction action = new StickerItem.ItemAction();
	private Object item;
	/**
	 * Number of pointers the current snapshot uses, 1 or 2; a third finger is never tracked.
	 */
	private int pointers;
	/**
	 * Span of the pointers at the last begin(): centre x, centre y, distance and angle.
	 */
	private float[] from;
	private float downX, downY;
	/**
	 * Set when the first pointer drifts past TAP_SLOP or when a pointer is added or lifted; any of
	 * these cancels the tap.
	 */
	private boolean moved;

	public GestureHandler(TouchCallback callback) {
		this.callback = callback;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Read first so every branch sees this event's pointers, with a lifting pointer already
		// left out.
		touch.read(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// selectItem runs even when nothing was hit, so the callback can clear a selection.
			item = callback.findItemAt(touch);
			downX = touch.getX();
			downY = touch.getY();
			moved = false;
			callback.selectItem(item, touch);
			if (item != null) {
				begin();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		// Both change the set of pointers. Retaking the snapshot keeps the item from jumping,
		// since span would otherwise compare different fingers.
		case MotionEvent.ACTION_POINTER_UP:
			moved = true;
			if (item != null) {
				begin();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the first pointer's down position; at density 3 the slop is 24 pixels.
			if (Math.hypot(touch.getX() - downX, touch.getY() - downY) > TAP_SLOP) {
				moved = true;
			}
			if (item != null) {
				float[] now = span();
				// The ratio is the current distance over the starting one. With one pointer, or a
				// starting distance of 0, it stays 1 so nothing divides by zero. Example: 200
				// pixels apart at begin and 300 now gives 1.5, so a scale of 2 becomes 3.
				float ratio = pointers < 2 || from[2] == 0 ? 1 : now[2] / from[2];
				// Built from the snapshot, not from the previous move, so errors do not
				// accumulate. The centre follows the pointers' midpoint and the angle adds their
				// change in radians.
				action.set(start.centerX + now[0] - from[0], start.centerY + now[1] - from[1],
						start.updateScale, start.scale * ratio, start.updateScaleXY,
						start.scaleX * ratio, start.scaleY * ratio, start.updateAngle,
						start.angle + now[3] - from[3]);
				// The return value is ignored; after a refusal the next move still starts from the
				// snapshot.
				callback.applyItemAction(item, action, touch);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			callback.selectItem(null, touch);
			// Cancel never taps. An up taps only if nothing moved past the slop and no second
			// pointer came or went.
			if (item != null && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
				callback.onTap(item, touch);
			}
			// With no item, moves are ignored until the next down.
			item = null;
			break;
		}
		return true;
	}

	/**
	 * Takes the item's state and the pointers as the start of a new move or pinch.
	 */
	private void begin() {
		callback.getItemInfo(item, start);
		// Counts above 2 are capped; with pinch off only the first pointer counts.
		pointers = pinchEnabled ? Math.min(touch.getNumTouchPoints(), 2) : 1;
		from = span();
	}

	/**
	 * Centre x, y, distance and angle (radians) of the pointers in use.
	 */
	private float[] span() {
		float[] x = touch.getXs(), y = touch.getYs();
		if (pointers < 2) {
			return new float[] { x[0], y[0], 0, 0 };
		}
		// The vector from the first pointer to the second; atan2 gives its angle in radians,
		// between -π and π.
		float dx = x[1] - x[0], dy = y[1] - y[0];
		return new float[] { (x[0] + x[1]) / 2, (y[0] + y[1]) / 2, (float) Math.hypot(dx, dy),
				(float) Math.atan2(dy, dx) };
	}

	public interface TouchCallback {
		/** The item under the first pointer, or null. */
		Object findItemAt(TouchPoints touch);

		/** Fills action.set(...) from the item. */
		void getItemInfo(Object item, StickerItem.ItemAction action);

		/** Applies the new state to the item; false when it was refused. */
		boolean applyItemAction(Object item, StickerItem.ItemAction action, TouchPoints touch);

		/** On down with the item picked (or null), on up with null. */
		void selectItem(Object item, TouchPoints touch);

		/** Down and up on an item without moving past a small slop. */
		void onTap(Object item, TouchPoints touch);
	}

	/**
	 * The pointers of the current event.
	 */
	public static class TouchPoints {
		/**
		 * Pointers past the tenth are dropped.
		 */
		private static final int MAX_POINTERS = 10;
		private float[] xs = new float[MAX_POINTERS];
		private float[] ys = new float[MAX_POINTERS];
		private float[] pressures = new float[MAX_POINTERS];
		private int count;
		private boolean down;

		/**
		 * A pointer going up is left out; after the last one goes up its position stays but
		 * isDown is false.
		 */
		void read(MotionEvent event) {
			int action = event.getActionMasked();
			// The event index of the lifting pointer, or -1. It is skipped below, so the arrays
			// hold only pointers still down, packed from slot 0.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			// False on up or cancel; the arrays still hold this event's positions.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			count = 0;
			for (int i = 0; i < event.getPointerCount() && count < MAX_POINTERS; i++) {
				if (i != lifted) {
					xs[count] = event.getX(i);
					ys[count] = event.getY(i);
					pressures[count++] = event.getPressure(i);
				}
			}
		}

		public void set(TouchPoints other) {
			// Copies the whole arrays, including slots beyond count.
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
			count = other.count;
			down = other.down;
		}

		public boolean isDown() {
			return down;
		}

		public int getNumTouchPoints() {
			return count;
		}

		public float getX() {
			return xs[0];
		}

		public float getY() {
			return ys[0];
		}

		/**
		 * Returns the live internal array. Only the first getNumTouchPoints entries belong to the
		 * current event, and they change on the next read.
		 */
		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}
	}
}
