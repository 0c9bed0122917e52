package com.km.funphotoeffects.filters;

import android.graphics.Rect;

/**
 * Base class for filters that act on multiple pixels at a time.
 */
public abstract class RegionFilter {
	protected Rect bounds;
	protected Rect clipRegion;

	protected void onBoundsSet(Rect bounds) {

	}

	protected abstract int[] processRegion(int x, int y, int[] inPixels,
			Rect clipRegion);

	public int[] apply(int[] inPixels, int x, int y) {
		// x and y are taken as width and height, so bounds and clip cover the whole image.
		bounds = new Rect(0, 0, x, y);
		clipRegion = new Rect(0, 0, x, y);
		// Subclasses get the clip region before processRegion runs, so they can set up per-size
		// state.
		onBoundsSet(clipRegion);
		return processRegion(x, y, inPixels, clipRegion);
	}

}
