package com.km.funphotoeffects.fruitface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SampledBitmapLoader {
	private int reqWidth;
	private int reqHeight;
	private Context context;
	private File cacheDir;
	/**
	 * Shared by every instance and never pruned here; weak values let the bitmaps be collected
	 * while their keys remain.
	 */
	public static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

	public SampledBitmapLoader(Context context, int reqWidth, int reqHeight) {
		super();
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.context = context;

		// Find the dir to save cached images
		String sdState = Environment.getExternalStorageState();
		// Falls back to the app's private cache directory when external storage is not mounted.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "fxstudio");
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int sampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The shorter side decides the ratio, then the loop raises it until the pixel count is at
		// most twice the requested area. Example: 4000x3000 against 800x600 gives round(3000/600)
		// = 5, and 12,000,000/25 = 480,000, which is no more than 960,000, so the result is 5.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				sampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				sampleSize = Math.round((float) width / (float) reqWidth);
			}
			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so this is a good
			// guard
			// against GC death.
			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while ((totalPixels / (sampleSize * sampleSize)) > totalReqPixelsCap) {
				sampleSize++;
			}
		}

		return sampleSize;
	}

	public static Bitmap decodeSampled(File bitmapFile, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(bitmapFile)) {
			// A missing file leaves outWidth and outHeight at their defaults, so the sample size
			// stays 1 and the second decode returns null.
			BitmapFactory.decodeStream(in, null,
					options);
		} catch (IOException e) {
		}
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
		options.inTempStorage = new byte[16 * 1024];

		options.inJustDecodeBounds = false;
		try (FileInputStream in = new FileInputStream(bitmapFile)) {
			return BitmapFactory.decodeStream(in,
					null, options);
		} catch (IOException e) {
		}
		return null;
	}

	public Bitmap loadBitmap(String imgPath, boolean cacheFile) {
		File bitmapFile = new File(imgPath);

		if (bitmapFile.exists()) {
			try {
				Bitmap bitmap = decodeSampled(bitmapFile, reqWidth, reqHeight);
				// Both branches return the same bitmap; cacheFile has no effect.
				if (cacheFile)
					return bitmap;
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
