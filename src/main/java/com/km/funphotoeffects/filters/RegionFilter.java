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

	protected abstract int[] processRegion(int width, int height, int[] inPixels,
			Rect clipRegion);

	public int[] apply(int[] inPixels, int width, int height) {
		bounds = new Rect(0, 0, width, height);
		clipRegion = new Rect(0, 0, width, height);
		// Subclasses get the clip region before processRegion runs, so they can set up per-size
		// state.
		onBoundsSet(clipRegion);
		return processRegion(width, height, inPixels, clipRegion);
	}

}
