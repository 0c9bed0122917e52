/*
 * Parallel arrays: each thumbnail shares its index with the puzzle frame that showFrame loads.
 */
package com.km.funphotoeffects.puzzleframes;

import com.km.funphotoeffects.R;

public class PuzzleFrameIds {

	public final static Integer[] frameThumbIds = { R.drawable.ic_frame_1,
			R.drawable.ic_frame_2 };

	public final static Integer[] framePuzzleIds = { R.drawable.frame_1_puzzle,
			R.drawable.frame_2_puzzle };

}
