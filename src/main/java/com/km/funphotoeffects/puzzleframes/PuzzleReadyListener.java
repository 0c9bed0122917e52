/*
 * Callback PuzzleView fires from onSizeChanged once frameRect is set.
 */
package com.km.funphotoeffects.puzzleframes;

public interface PuzzleReadyListener {

	void onReady();
}
