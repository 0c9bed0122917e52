/*
 * Decodes the photo named by the Intent, filters it on a background task and lays a downloaded
 * frame over it. Three bitmaps feed one another: photo is the decoded source, filtered is photo or
 * the latest filter output, and result is a fresh copy of filtered with frame drawn on top.
 * showResult rebuilds result after every change, so it always matches the view. The filter strip
 * and the frame strip call back into this activity, and onClick handles the download and save
 * buttons by view id.
 */
package com.km.funphotoeffects.funnyframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.download.FrameDownloader;
import com.km.funphotoeffects.filters.FilterBitmapLoader;
import com.km.funphotoeffects.filters.Filters;
import com.km.funphotoeffects.filters.HomeFeatureLayout;
import com.km.funphotoeffects.util.ImageLoader;
import com.km.funphotoeffects.util.LoadingDialog;
import com.km.funphotoeffects.util.SaveImageTask;
import com.km.funphotoeffects.util.ThumbnailBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "Funny Photo" screen: the photo with a strip of filters and a strip of downloaded fun
 * frames. A filter tile filters the photo, a frame thumbnail lays that frame over it, and Save
 * writes what is shown.
 */
public class FunPhotoScreen extends Activity implements HomeFeatureLayout.OnFilterSelectedListener,
		EffectSelectListener {

	private Bitmap photo;
	private Bitmap filtered;
	private Bitmap frame;
	private Bitmap result;
	private ImageView photoView;
	private FilterBitmapLoader fullFilter;
	private final FrameDownloader frameDownloader = new FrameDownloader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_photo_screen);

		// A gallery pick hands over a file path; other starts hand over the photo's Uri.
		Intent intent = getIntent();
		// When isGallery is true a null Uri is passed, so the decoder has only the
		// original_image_path extra to work from.
		Uri uri = intent.getBooleanExtra("isGallery", false) ? null : intent.getData();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		photo = ImageLoader.decodeSampledBitmap(this, metrics.widthPixels, metrics.heightPixels, true, uri,
				intent.getStringExtra("original_image_path"));
		// An undecodable photo ends the screen before any view or loader is set up, so every later
		// method can assume photo is non-null.
		if (photo == null) {
			finish();
			return;
		}
		photoView = (ImageView) findViewById(R.id.imageViewPhoto);
		// filtered starts as photo itself, so showResult has something to copy before any filter
		// has run.
		filtered = photo;
		showResult();

		// This loader is for full-size filtering and is fed the whole photo once. The strip below
		// gets its own loader, working at 100 by 100.
		fullFilter = new FilterBitmapLoader(this, 0, photo.getHeight(), photo.getWidth());
		fullFilter.setSource(photo);
		HomeFeatureLayout filterStrip = (HomeFeatureLayout) findViewById(R.id.filterStrip);
		filterStrip.setOnFilterSelectedListener(this);
		// The strip's previews are built from a 100 by 100 centre crop of the photo, which
		// ThumbnailUtils.extractThumbnail produces.
		filterStrip.loadFilters(this, new FilterBitmapLoader(this, R.drawable.loader, 100, 100),
				ThumbnailUtils.extractThumbnail(photo, 100, 100),
				BitmapFactory.decodeResource(getResources(), R.drawable.loader),
				new ArrayList<String>(Arrays.asList(Filters.FILTER_NAMES)),
				new Point(metrics.widthPixels, metrics.heightPixels), Filters.FILTER_TYPES);
		showFrameThumbnails();
	}

	/** Filters the full photo off the UI thread; the chosen frame stays over it. */
	@Override
	public void onFilterSelected(final int position) {
		// The dialog is created on the UI thread before the work and dismissed after it. A null
		// result keeps the previous filtered image on screen.
		new AsyncTask<Void, Void, Bitmap>() {
			private LoadingDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new LoadingDialog(FunPhotoScreen.this);
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				return fullFilter.applyFilter(Filters.FILTER_TYPES[position]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				dialog.dismiss();
				if (bitmap != null) {
					// Only filtered is replaced, not frame, so the frame chosen earlier is drawn
					// again over the new image.
					filtered = bitmap;
					showResult();
				}
			}
		}.execute();
	}

	@Override
	public void onFrameSelected(int index) {
		// A null file leaves the current frame and the display unchanged.
		File file = frameDownloader.getFunPhotoFrame(this, index);
		if (file != null) {
			// The frame is decoded against the photo's dimensions. showResult still scales it to
			// result's exact bounds.
			frame = ImageLoader.decodeSampledBitmap(this, photo.getWidth(), photo.getHeight(), false, null,
					file.getPath());
			showResult();
		}
	}

	@Override
	public void onEffectSelected(int resId) {
		// The frame strip holds downloaded frames only, which report onFrameSelected.
	}

	/** Fills the frame strip with the fun frames on disk, if there are any. */
	private void showFrameThumbnails() {
		// A null array leaves the strip as it was. This is called again after each successful
		// download to pick up the new files.
		File[] thumbnails = frameDownloader.getFunPhotoThumbnails(this);
		if (thumbnails != null) {
			ThumbnailBuilder.addFileThumbnails(this, (LinearLayout) findViewById(R.id.frame_layout), this,
					thumbnails);
		}
	}

	/** Shows the filtered photo with the chosen frame stretched over it. */
	private void showResult() {
		// A mutable ARGB_8888 copy is needed so a Canvas can draw into it. Copying also keeps
		// filtered free of the frame, so choosing another frame starts from a clean image.
		result = filtered.copy(Bitmap.Config.ARGB_8888, true);
		if (frame != null) {
			// With a null source rect the whole frame is scaled to result's full size, whatever
			// its aspect ratio.
			new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
					new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		photoView.setImageBitmap(result);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonDownload:
			// Only onSuccess acts: it refills the frame strip from disk. The final true is passed
			// through to FrameDownloader.
			frameDownloader.loadFunPhotos(this, new FrameDownloader.DownloadListener() {
				@Override
				public void onProgress(int value) {
				}

				@Override
				public void onSuccess(String destinationPath) {
					showFrameThumbnails();
				}

				// These two come from the download thread; the progress dialog closing is the answer.
				@Override
				public void onFailure() {
				}

				@Override
				public void onNoNetwork() {
				}
			}, true);
			break;
		case R.id.buttonSave:
			// Saves result, the composite last shown, with both the filter and the frame in it.
			new SaveImageTask(this, result).execute();
			break;
		}
	}
}
