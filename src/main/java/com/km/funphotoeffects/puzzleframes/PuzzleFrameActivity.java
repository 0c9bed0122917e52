/*
 * Opens a photo and shows it under a puzzle frame drawn by PuzzleView. The photo comes either from
 * a file path, downsampled to the screen and rotated by its EXIF orientation, or from the intent's
 * data URI through ImageLoader. The view calls onReady once it has a size and a frame rectangle;
 * only then is the photo wrapped in a StickerItem, added as the single image and centered. Frames
 * come from bundled drawables or from files fetched by FrameDownloader, chosen through the
 * onEffectSelected and onFrameSelected callbacks. Saving renders the whole view into a bitmap and
 * hands it to SaveImageTask.
 */
package com.km.funphotoeffects.puzzleframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.common.FrameResources;
import com.km.funphotoeffects.download.FrameDownloader;
import com.km.funphotoeffects.download.FrameDownloader.DownloadListener;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.util.ImageLoader;
import com.km.funphotoeffects.util.SaveImageTask;
import com.km.funphotoeffects.util.ThumbnailBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PuzzleFrameActivity extends Activity implements
		EffectSelectListener, PuzzleReadyListener {
	private PuzzleView puzzleView;
	private String imagePath;
	private Uri imageUri;

	/**
	 * Created in showTextureList during onCreate; onFrameSelected reads it to find downloaded
	 * frame files.
	 */
	private FrameDownloader frameDownloader;
	/**
	 * Owned by the activity: handed to the StickerItem in onReady and recycled in onDestroy.
	 */
	private Bitmap photoBitmap;

	/**
	 * Decodes a drawable as dithered RGB_565, which has no alpha and uses half the memory of
	 * ARGB_8888; inScale lets BitmapFactory scale for screen density. An Exception is logged and
	 * null returned, so callers must handle a null frame.
	 */
	private Bitmap loadResourceBitmap(int resId, boolean inScale) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (inScale) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}

			bitmap = BitmapFactory.decodeResource(getResources(), resId,
					options);
		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}

		return bitmap;
	}

	/**
	 * Reads only the bounds first, then the EXIF orientation, picks a power-of-two sample size
	 * against the screen, decodes, and finally rotates upright if needed.
	 */
	private Bitmap loadSampledBitmap(String imagePath)
			throws FileNotFoundException {
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		// Load up the image's dimensions not the image itself
		File imageFile = new File(imagePath);
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
		// allocating pixels.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(imageFile), null,
				bmpFactoryOptions);

		int angle = 0;

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			Log.v("KM", "Angle =" + angle);
		} catch (IOException e) {
			// orientation unreadable, image is used unrotated
		}

		int inSampleSize = 1;

		// dh becomes the shorter screen side, and the loop below uses it alone as the limit.
		if (dw < dh) {
			dh = dw;
		}

		// Get the dimensions of the bitmap
		int photoWidth = bmpFactoryOptions.outWidth;
		int photoHeight = bmpFactoryOptions.outHeight;

		// Determine the correct inSampleSize (power of 2)
		while (true) {
			// Halves while both halved sides stay at or above the limit, so the shorter side ends
			// between the limit and twice it. Example: 4000x3000 with limit 720 goes to 2000x1500,
			// then 1000x750; 500 < 720 stops it with inSampleSize 4.
			if (photoWidth / 2 < dh) {
				break;
			}
			if (photoHeight / 2 < dh) {
				break;
			}
			photoWidth /= 2;
			photoHeight /= 2;

			inSampleSize *= 2;
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inSampleSize = inSampleSize;
		Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(imageFile), null,
				bmpFactoryOptions);

		// A nonzero rotation makes createBitmap return a new bitmap, so the unrotated decode is
		// recycled to free its memory.
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap oldBitmap = bmp;

			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			oldBitmap.recycle();
		}

		return bmp;
	}

	/**
	 * Same decode settings as loadResourceBitmap, but from a file path; errors are logged and give
	 * null.
	 */
	private Bitmap loadFileBitmap(String filePath, boolean inScale) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			if (inScale) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}
			bitmap = BitmapFactory.decodeFile(filePath, options);

		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}
		return bitmap;
	}

	/**
	 * Picks the loading path in onCreate: true reads the original_image_path extra, false reads
	 * the intent's data URI.
	 */
	private boolean fromGallery = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_puzzle);

		Intent i = getIntent();
		fromGallery = i.getBooleanExtra("isGallery", false);

		if (fromGallery) {
			if (i != null) {
				imagePath = i.getStringExtra("original_image_path");

				try {
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
					// in both cases the activity shows a message and closes.
					photoBitmap = loadSampledBitmap(imagePath);
				} catch (OutOfMemoryError e) {
					if (photoBitmap != null) {
						photoBitmap.recycle();
						photoBitmap = null;
						System.gc();
					}

					Toast.makeText(this, getString(R.string.loading_fail_message),
							Toast.LENGTH_SHORT).show();
					this.finish();
					return;

				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.loading_fail_message),
							Toast.LENGTH_SHORT).show();
					this.finish();
					return;
				}

			}

		} else {

			imageUri = getIntent().getData();
			imagePath = imageUri.getPath();

			try {
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				// Samples against the screen size in pixels from DisplayMetrics.
				photoBitmap = ImageLoader.decodeSampledBitmap(this,
						metrics.widthPixels, metrics.heightPixels, true,
						imageUri, imagePath);
			} catch (OutOfMemoryError e) {
				if (photoBitmap != null) {
					photoBitmap.recycle();
					photoBitmap = null;
					System.gc();
				}

				this.finish();
				Toast.makeText(this, getString(R.string.loading_fail_message),
						Toast.LENGTH_SHORT).show();
				return;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.loading_fail_message),
						Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}

		}

		// The view reports onReady after layout, which comes after onCreate, so photoBitmap is
		// loaded before it is needed.
		puzzleView = (PuzzleView) findViewById(R.id.photoView);
		// frame_id indexes PuzzleFrameIds.framePuzzleIds, which holds two entries, so 0 and 1 are
		// the valid values.
		int selFrameId = i.getIntExtra("frame_id", 0);
		// The frame must be set before the first layout, because onSizeChanged resizes it and
		// derives frameRect from it.
		showFrame(selFrameId);

		showTextureList();

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

	}

	/**
	 * Prefers thumbnails of frames already downloaded; only a null result falls back to the
	 * bundled FrameResources.textureThumbIds, while an empty array still takes the file branch.
	 */
	private void showTextureList() {
		frameDownloader = new FrameDownloader();
		File thumbnails[] = frameDownloader
				.getPuzzleThumbnails(PuzzleFrameActivity.this);

		if (thumbnails != null) {
			ThumbnailBuilder.addFileThumbnails(PuzzleFrameActivity.this,
					(LinearLayout) this.findViewById(R.id.texture_layout),
					PuzzleFrameActivity.this, thumbnails);

		} else {
			ThumbnailBuilder.addResourceThumbnails(PuzzleFrameActivity.this,
					(LinearLayout) this.findViewById(R.id.texture_layout),
					PuzzleFrameActivity.this,
					FrameResources.textureThumbIds);
		}
	}

	/**
	 * Draws the view, with photo, strokes and frame on top, into an ARGB_8888 bitmap the size of
	 * the view, so the saved image matches the screen.
	 */
	private void saveImage() {
		puzzleView.invalidate();
		Bitmap shareBitmap = Bitmap.createBitmap(puzzleView.getWidth(),
				puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shareBitmap);
		puzzleView.draw(canvas);

		if (shareBitmap != null) {
			SaveImageTask saveImageTask = new SaveImageTask(
					PuzzleFrameActivity.this, shareBitmap);
			saveImageTask.execute();
		} else {
			Toast.makeText(PuzzleFrameActivity.this,
					getString(R.string.unable_save_alert),
					Toast.LENGTH_SHORT).show();
		}

	}

	private void showFrame(int frameId) {
		Bitmap frameBitmap = loadResourceBitmap(
				PuzzleFrameIds.framePuzzleIds[frameId], true);
		puzzleView.setFrameBitmap(frameBitmap);
		puzzleView.invalidate();
	}

	/**
	 * Starts a frame download; on success the thumbnails now on disk go to the texture strip, and
	 * failure, no network and progress are ignored.
	 */
	private void fetchTextureList() {
		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadPuzzleFrames(PuzzleFrameActivity.this,
				new DownloadListener() {

					@Override
					public void onSuccess(String destinationPath) {
						File thumbnails[] = downloader
								.getPuzzleThumbnails(getApplicationContext());

						// Only a non-empty list is handed to ThumbnailBuilder.
						if (thumbnails != null
								&& thumbnails.length > 0) {

							for (int i = 0; i < thumbnails.length; i++) {

								Log.e("fun", "" + thumbnails[i]);

							}

							ThumbnailBuilder
									.addFileThumbnails(PuzzleFrameActivity.this,
											(LinearLayout) PuzzleFrameActivity.this
													.findViewById(R.id.texture_layout),
											PuzzleFrameActivity.this,
											thumbnails);
						}
					}

					@Override
					public void onFailure() {

					}

					@Override
					public void onNoNetwork() {

					}

					@Override
					public void onProgress(int percent) {

					}
				}, true);

	}

	private final int frameRequestCode = 1201;

	/**
	 * Takes a View so it can serve as a click handler; it only starts the frame download.
	 */
	public void downloadImageFromServer(View view) {
		fetchTextureList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == frameRequestCode) {
			if (resultCode == RESULT_OK) {

				// Reads the chosen frame index and shows it through showFrame, under the same
				// index rules as onCreate.
				int frameId = data.getIntExtra("frame_id", 0);
				showFrame(frameId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	public void onClickChangeFrame(View view) {
	}

	/**
	 * frameIndex selects a downloaded frame file; if none exists nothing changes. The new bitmap
	 * skips onSizeChanged, so it is stretched into the frameRect computed for the first frame.
	 */
	@Override
	public void onFrameSelected(int frameIndex) {
		File frameFile = frameDownloader
				.getPuzzleFrame(PuzzleFrameActivity.this, frameIndex);
		if (frameFile != null) {
			Bitmap frameBitmap = loadFileBitmap(frameFile.getPath(), true);
			puzzleView.setFrameBitmap(frameBitmap);
			puzzleView.invalidate();
		}
	}

	public void onClick(View view) {

		// Saving is refused with a message while the view holds no images, which is the case until
		// onReady has run.
		if (view.getId() == R.id.imgViewSave1) {

			if (puzzleView.getImages().size() > 0) {
				saveImage();
			} else {
				Toast.makeText(PuzzleFrameActivity.this,
						getString(R.string.save_alert), Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}

		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	/**
	 * PuzzleView calls this from onSizeChanged, so it can run on each size change; clearing first
	 * keeps exactly one photo item instead of stacking copies.
	 */
	@Override
	public void onReady() {
		puzzleView.clearImages();

		StickerItem item = new StickerItem(photoBitmap, getResources());
		puzzleView.addImage(item);
		// With isTop the last item, here the only one, is centered in frameRect.
		puzzleView.positionSticker(PuzzleFrameActivity.this, true);
		puzzleView.invalidate();

	}

	@Override
	public void onEffectSelected(int thumbId) {
		applyFrame(thumbId);
	}

	/**
	 * Thumbnails 1 and 2 map to bundled frames; 3 through 8 start a download and leave frame null,
	 * so the current frame stays. Any other id does nothing.
	 */
	private void applyFrame(int thumbId) {

		Bitmap frame = null;

		switch (thumbId) {
		case R.drawable.ic_frame_1:
			frame = loadResourceBitmap(R.drawable.frame_1_puzzle, true);

			break;

		case R.drawable.ic_frame_2:
			frame = loadResourceBitmap(R.drawable.frame_2_puzzle, true);

			break;
		case R.drawable.ic_frame_3:
			fetchTextureList();
			break;

		case R.drawable.ic_frame_4:
			fetchTextureList();
			break;
		case R.drawable.ic_frame_5:
			fetchTextureList();
			break;

		case R.drawable.ic_frame_6:
			fetchTextureList();
			break;
		case R.drawable.ic_frame_7:
			fetchTextureList();
			break;

		case R.drawable.ic_frame_8:
			fetchTextureList();
			break;

		}

		if (frame != null) {
			puzzleView.setFrameBitmap(frame);
			puzzleView.invalidate();
		}

	}

}
