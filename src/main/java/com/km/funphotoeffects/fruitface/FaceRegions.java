/*
 * Holds fixed lookup tables and storage paths for the fruit-face feature. Each lookup maps a
 * drawable resource id to a new four-number array, or returns null when the id is not listed. The
 * two directory strings are built once from external storage locations when the class is
 * initialised.
 */
package com.km.funphotoeffects.fruitface;

import android.os.Environment;

import com.km.funphotoeffects.R;

import java.io.File;

public class FaceRegions {
	/**
	 * A new array is created on each call. Any id not in the switch gives null, so callers must
	 * check the result before indexing it.
	 */
	public static float[] getFruitFacePoints(int resId) {
		float points[] = null;
		switch (resId) {
		case R.drawable.fruit_1:
			points = new float[] { 375, 407, 349, 379 };
			break;

		case R.drawable.fruit_2:
			points = new float[] { 373, 387, 397, 432 };
			break;
		case R.drawable.fruit_3:
			points = new float[] { 377, 454, 309, 336 };
			break;
		case R.drawable.fruit_4:
			points = new float[] { 353, 377, 298, 323 };
			break;
		case R.drawable.fruit_5:
			points = new float[] { 345, 482, 311, 337 };
			break;
		case R.drawable.fruit_6:
			points = new float[] { 312, 469, 268, 290 };
			break;
		case R.drawable.fruit_7:
			points = new float[] { 391, 343, 306, 331 };
			break;
		case R.drawable.fruit_8:
			points = new float[] { 239, 413, 269, 291 };
			break;
		case R.drawable.fruit_9:
			points = new float[] { 419, 437, 305, 330 };
			break;
		case R.drawable.fruit_10:
			points = new float[] { 307, 429, 312, 337 };
			break;
		case R.drawable.fruit_11:
			points = new float[] { 335, 470, 312, 337 };
			break;
		case R.drawable.fruit_12:
			points = new float[] { 403, 380, 279, 302 };
			break;

		default:
			break;
		}
		return points;
	}

	/**
	 * The two switches run one after the other. A moon id falls through the second switch's
	 * default, so the array set by the first switch is kept. An id that is neither a moon nor a
	 * sun returns null. Every entry here has 200 for its third and fourth values.
	 */
	public static float[] getMoonSunPoints(int resId) {
		float points[] = null;
		switch (resId) {
		case R.drawable.moon1:
			points = new float[] { 285, 142, 200, 200 };
			break;

		case R.drawable.moon2:
			points = new float[] { 149, 154, 200, 200 };
			break;
		case R.drawable.moon3:
			points = new float[] { 244, 247, 200, 200 };
			break;
		case R.drawable.moon4:
			points = new float[] { 242, 210, 200, 200 };
			break;
		default:
			break;

		}
		switch (resId) {
		case R.drawable.sun1:
			points = new float[] { 230, 165, 200, 200 };
			break;

		case R.drawable.sun2:
			points = new float[] { 174, 211, 200, 200 };
			break;
		case R.drawable.sun3:
			points = new float[] { 237, 234, 200, 200 };
			break;
		case R.drawable.sun4:
			points = new float[] { 244, 186, 200, 200 };
			break;
		default:
			break;
		}
		return points;
	}

	/**
	 * This path ends with a separator so a file name can be appended directly.
	 */
	public static final String PHOTO_DIR = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ File.separator + "FruitFace" + File.separator;

	/**
	 * This path is built under the external storage root and also ends with a separator.
	 */
	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator
			+ "fxstudio"
			+ File.separator
			+ "fruitface" + File.separator + "cache" + File.separator;
}
