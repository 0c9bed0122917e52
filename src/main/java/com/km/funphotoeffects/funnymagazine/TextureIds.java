/*
 * Drawable ids for the thumbnail strips of the magazine screen, one array per strip.
 */
package com.km.funphotoeffects.funnymagazine;

import com.km.funphotoeffects.R;

/**
 * Thumbnails of the magazine screen's strip: the magazine pages (the first two are bundled, the
 * others start a download) and the filters.
 */
public class TextureIds {

	/**
	 * A tap reports the position in this array, not the number in the drawable's name. Positions 0
	 * and 1 line up with MagazineView's bundled pages 0 and 1.
	 */
	public static final int[] frameIds = { R.drawable.ic_frame_1_magazine_pre,
			R.drawable.ic_frame_2_magazine_pre, R.drawable.ic_frame_3_magazine_pre,
			R.drawable.ic_frame_5_magazine_pre, R.drawable.ic_frame_6_magazine_pre,
			R.drawable.ic_frame_7_magazine_pre, R.drawable.ic_frame_8_magazine_pre };

	public static final int[] filterIds = { R.drawable.effect_orignal_normal,
			R.drawable.effect_blackandwhite_normal, R.drawable.effect_oldphoto_normal,
			R.drawable.effect_sepia_normal };
}
