/*
 * Runs the magazine-cover editor: the photo passed in the launching intent is fitted and centred
 * in the page's hole as the foreground, and a blurred copy of it fills the view as the background.
 * Gallery picks come back through onActivityResult, and thumbnail taps come back through
 * onEffectSelected and onFrameSelected. selectedMode decides whether a result goes to the
 * background or to the foreground. Decoding runs on the shared image loader and on two AsyncTasks;
 * all of them write processedBitmap, and the blur task also writes backgroundPath, before
 * MagazineView is updated on the main thread. onDestroy cancels the tasks, recycles the bitmap and
 * clears the loader caches.
 */
package com.km.funphotoeffects.funnymagazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.download.FrameDownloader;
import com.km.funphotoeffects.gallery.GalleryActivity;
import com.km.funphotoeffects.common.EffectSelectListener;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.util.BitmapCropper;
import com.km.funphotoeffects.filters.FilterEffects;
import com.km.funphotoeffects.util.ImageSaver;
import com.km.funphotoeffects.util.LoadingDialog;
import com.km.funphotoeffects.util.SaveImageTask;
import com.km.funphotoeffects.util.StackBlur;
import com.km.funphotoeffects.util.ThumbnailBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class FunPhotoScreenMagazine extends Activity implements EffectSelectListener {


	/**
	 * Custom view that holds the page, the blurred background and the placed photo, and renders
	 * the bitmap that gets saved.
	 */
	private MagazineView magazineView;

	private StickerItem photoDrawable;

	private LinearLayout popupFilterLayout;

	private RelativeLayout settingsLayout;

	private RelativeLayout doneBackLayout;

	private LinearLayout popupPhotoLayout;

	/**
	 * Path of the current foreground photo file. Filters and Original reload from this file, so
	 * each filter starts from the unfiltered photo instead of stacking on the previous result.
	 */
	private String foregroundPath;

	private Point screenSize;

	/**
	 * Set to the gallery pick and then replaced by BlurBackgroundTask with the blurred PNG, so
	 * background filters and Original work on the blurred image. It stays null until a blur
	 * finishes.
	 */
	private String backgroundPath;

	/**
	 * Last bitmap from any load, filter or blur. The blur task writes it on its background thread,
	 * and onDestroy recycles it.
	 */
	public Bitmap processedBitmap;

	/**
	 * One dialog reference shared by every loader listener and the blur task; each start callback
	 * overwrites it, and the matching finish callback dismisses whatever it holds at that moment.
	 */
	private LoadingDialog progressIndicator;

	/**
	 * True while the strip shows filter thumbnails instead of page thumbnails; Back then restores
	 * the pages instead of leaving the screen.
	 */
	private boolean filterMode;

	// Which layer the gallery result and the filters apply to
	private final int BACKGROUND_MODE = 30;
	private final int FOREGROUND_MODE = 40;

	/**
	 * Stays 0 until a photo or filter menu item is tapped; while it is 0, gallery results and
	 * filter taps match no case and change nothing.
	 */
	private int selectedMode = 0;

	protected BlurBackgroundTask blurTask;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;
	private boolean imageLoaded = false;

	private FrameDownloader frameDownloader;

	protected FilterTask filterTask;

	private boolean skipRefresh = false;

	/**
	 * Size of the display in pixels; FilterTask halves it to bound its fallback decode.
	 */
	private static Point getScreenSize(Context context) {
		Point screenSize = new Point();
		final DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		screenSize.x = displayMetrics.widthPixels;
		screenSize.y = displayMetrics.heightPixels;
		return screenSize;
	}

	/**
	 * Always builds a fresh StickerItem, so the else branch is never taken. The photo is centred
	 * in the view's hole rect.
	 */
	private void showBitmap(Bitmap bitmap) {
		photoDrawable = null;
		if (photoDrawable == null) {
			photoDrawable = new StickerItem(bitmap, getResources());
		} else {
			photoDrawable.setBitmap(bitmap);
		}
		magazineView.photoLoaded = true;

		magazineView.addPhoto(photoDrawable);
		// Centres the bitmap on the hole: a hole centred at (540, 800) and a 1000x750 bitmap give
		// a top-left corner of (40, 425).
		Rect hole = magazineView.getHoleRect();
		magazineView.positionPhoto(this, hole.centerX() - bitmap.getWidth() / 2,
				hole.centerY() - bitmap.getHeight() / 2, null);
	}

	/**
	 * Prefers downloaded page thumbnails; the bundled page thumbnails are used only when
	 * getMagazineThumbnails returns null.
	 */
	private void loadTextures() {

		frameDownloader = new FrameDownloader();
		File[] downloadedFiles = frameDownloader.getMagazineThumbnails(this);

		if (downloadedFiles != null) {
			ThumbnailBuilder.addFileThumbnails(this,
					(LinearLayout) findViewById(R.id.texture_layout), this,
					downloadedFiles);
		} else {
			ThumbnailBuilder.addResourceThumbnails(this,
					(LinearLayout) findViewById(R.id.texture_layout), this,
					TextureIds.frameIds);
		}
	}

	private void initImageLoader() {

		imageLoader = ImageLoader.getInstance();

		// Shows the gallery icon while loading and on failure, and honours EXIF orientation so
		// rotated camera photos come up upright.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()

		.showImageOnLoading(android.R.drawable.ic_menu_gallery)
				.showImageOnFail(android.R.drawable.ic_menu_gallery)

				.considerExifParams(true);

		displayOptions = builder.build();

		// The caches are cleared here and again in onDestroy, in reverse order, so the shared
		// loader is reset when the screen opens and closes.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	private void findPopupLayouts() {
		popupPhotoLayout = (LinearLayout) findViewById(R.id.layout_popup_photo);
		popupFilterLayout = (LinearLayout) findViewById(R.id.layout_popup_filter);
		settingsLayout = (RelativeLayout) findViewById(R.id.layoutsettings);
		doneBackLayout = (RelativeLayout) findViewById(R.id.layoutdoneback);

	}

	/**
	 * Request code 11 is the one onActivityResult checks for.
	 */
	private void openGallery() {
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivityForResult(intent, 11);
	}

	private void loadFilterTextures() {
		ThumbnailBuilder.addResourceThumbnails(this,
				(LinearLayout) findViewById(R.id.texture_layout), this,
				TextureIds.filterIds);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_collage_magazine);
		
		screenSize = getScreenSize(this);

		initImageLoader();

		findPopupLayouts();

		magazineView = (MagazineView) findViewById(R.id.collageView);

		// The target size comes from the view's width and height, which are zero before the first
		// layout, so loading waits for layout, and the listener removes itself so the photo loads
		// only once.
		magazineView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						magazineView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						Intent intent = getIntent();
						if (intent != null) {
							foregroundPath = intent
									.getStringExtra("original_image_path");

							// A missing or empty path leaves the view without a photo and starts
							// no blur.
							if (!TextUtils.isEmpty(foregroundPath)) {

								ImageSize targetSize = new ImageSize(
										magazineView.getWidth(), magazineView
												.getHeight());

								imageLoader
										.loadImage("file:///" + foregroundPath,
												targetSize, displayOptions,
												new ImageLoadingListener() {

													@Override
													public void onLoadingStarted(
															String imageUri,
															View view) {

														// The dialog is created in the start callback and
														// dismissed in the complete or failure callback.
														progressIndicator = new LoadingDialog(
																FunPhotoScreenMagazine	.this);

													}

													@Override
													public void onLoadingCancelled(
															String imageUri,
															View view) {

													}

													@Override
													public void onLoadingFailed(String imageUri, View view,
															FailReason failReason) {
														progressIndicator.dismiss();
													}

													@Override
													public void onLoadingComplete(
															String imageUri,
															View view,
															Bitmap loadedImage) {
														progressIndicator
																.dismiss();
														processedBitmap = loadedImage;

														// The decoded photo is fitted into a 1000x1000 box
														// with BitmapCropper's FIT mode before it is shown.
														processedBitmap = BitmapCropper
																.resize(processedBitmap,
																		1000,
																		1000,
																		BitmapCropper.ScaleType.FIT);

														if (processedBitmap != null) {

															imageLoaded = true;
															showBitmap(processedBitmap);
															magazineView.photoLoaded = true;

														}
														if (imageLoaded) {
															imageLoaded = false;

														}

														// The same photo feeds the blur, so the first
														// background is a blurred copy of the foreground
														// photo.
														blurTask = new BlurBackgroundTask();
														blurTask.execute(processedBitmap);
													}

												});
							}
						}
					}
				});

		loadTextures();
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	/**
	 * Adds only downloaded thumbnails; unlike loadTextures it has no bundled fallback when nothing
	 * was downloaded.
	 */
	public void refreshTextures() {
		File[] downloadedFiles = frameDownloader.getMagazineThumbnails(this);

		if (downloadedFiles != null) {
			ThumbnailBuilder.addFileThumbnails(this,
					(LinearLayout) findViewById(R.id.texture_layout), this,
					downloadedFiles);
		}
	}

	/**
	 * Filter thumbnails and page thumbnails share this switch because the strip shows one kind or
	 * the other; each filter runs on the file of the layer chosen by selectedMode.
	 */
	@Override
	public void onEffectSelected(int resId) {
		switch (resId) {
		case R.drawable.effect_blackandwhite_normal:
			switch (selectedMode) {
			case BACKGROUND_MODE:
				filterTask = new FilterTask(1);
				filterTask.execute(backgroundPath);
				break;
			case FOREGROUND_MODE:
				filterTask = new FilterTask(1);
				filterTask.execute(foregroundPath);
				break;

			}

			break;

		case R.drawable.effect_oldphoto_normal:
			switch (selectedMode) {
			case BACKGROUND_MODE:
				filterTask = new FilterTask(2);
				filterTask.execute(backgroundPath);
				break;
			case FOREGROUND_MODE:
				filterTask = new FilterTask(2);
				filterTask.execute(foregroundPath);
				break;

			}
			break;
		// Original reloads the unfiltered file at the size that layer was first shown at: the view
		// size for the background and 1000x1000 for the foreground.
		case R.drawable.effect_orignal_normal:
			switch (selectedMode) {
			case BACKGROUND_MODE:

				int width = magazineView.getWidth();
				int height = magazineView.getHeight();

				ImageSize imageSize = new ImageSize(width, height);

				// For the background, backgroundPath is the blurred PNG, so Original restores the
				// blurred image, not the raw gallery photo.
				imageLoader.loadImage("file:///" + backgroundPath, imageSize,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressIndicator = new LoadingDialog(
										FunPhotoScreenMagazine.this);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressIndicator.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								processedBitmap = loadedImage;

								progressIndicator.dismiss();
								magazineView.setBlurImage(processedBitmap);
							}

						});

				break;
			case FOREGROUND_MODE:

				imageSize = new ImageSize(1000, 1000);

				imageLoader.loadImage("file:///" + foregroundPath, imageSize,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressIndicator = new LoadingDialog(
										FunPhotoScreenMagazine.this);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressIndicator.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								processedBitmap = loadedImage;

								progressIndicator.dismiss();
								// Old photos are removed first so that only the reloaded one stays
								// in the page.
								magazineView.clearPhotos();
								imageLoaded = true;
								showBitmap(processedBitmap);
								magazineView.photoLoaded = true;
							}

						});

				break;

			}
			break;

		case R.drawable.effect_sepia_normal:
			switch (selectedMode) {
			case BACKGROUND_MODE:
				filterTask = new FilterTask(3);
				filterTask.execute(backgroundPath);
				break;
			case FOREGROUND_MODE:
				filterTask = new FilterTask(3);
				filterTask.execute(foregroundPath);
				break;

			}
			break;

		case R.drawable.ic_frame_1_magazine_pre:
			magazineView.setBundledPage(0);
			break;
		case R.drawable.ic_frame_2_magazine_pre:
			magazineView.setBundledPage(1);
			break;
		// These pages are not bundled, so tapping one starts a download instead of switching
		// pages.
		case R.drawable.ic_frame_3_magazine_pre:
		case R.drawable.ic_frame_5_magazine_pre:
		case R.drawable.ic_frame_6_magazine_pre:
		case R.drawable.ic_frame_7_magazine_pre:
		case R.drawable.ic_frame_8_magazine_pre:
			downloadImages();
			break;
		}

	}

	/**
	 * Index of a downloaded page thumbnail; when no page file exists for that index, the current
	 * page is kept.
	 */
	@Override
	public void onFrameSelected(int index) {
		File pageFile = frameDownloader.getMagazineFrame(this, index);
		if (pageFile != null) {
			magazineView.setDownloadedPage(pageFile, index);
		}
	}

	public void downloadImageFromServer(View view) {
		downloadImages();
	}

	/**
	 * On success the strip gets the downloaded thumbnails; progress, failure and no-network
	 * callbacks do nothing.
	 */
	private void downloadImages() {

		final FrameDownloader downloader = new FrameDownloader();
		downloader.loadMagazine(FunPhotoScreenMagazine.this,

		 		new FrameDownloader.DownloadListener() {
					
					@Override
					public void onSuccess(String destinationPath) {
						File[] files = downloader.getMagazineThumbnails(getApplicationContext());
						if(files!=null && files.length>0){
							for (int i = 0; i < files.length; i++) {
								Log.e("fun", files[i]+"");
							}
							ThumbnailBuilder.addFileThumbnails(FunPhotoScreenMagazine.this,
									(LinearLayout) findViewById(R.id.texture_layout), FunPhotoScreenMagazine.this,
									files);
						}
					}
					
					@Override
					public void onProgress(int progress) {

						
					}
					
					@Override
					public void onFailure() {

						
					}



					@Override
					public void onNoNetwork() {
						
					}
				}, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results for other request codes load nothing.
		if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
			final String path = data
					.getStringExtra("original_image_path");

			if (path != null) {

				// Decoded at view size, then fitted into 1000x1000 whichever layer it is for.
				ImageSize targetSize = new ImageSize(magazineView.getWidth(),
						magazineView.getHeight());

				imageLoader.loadImage("file:///" + path, targetSize,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressIndicator = new LoadingDialog(
										FunPhotoScreenMagazine.this);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressIndicator.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								progressIndicator.dismiss();

								processedBitmap = BitmapCropper
										.resize(loadedImage, 1000, 1000,
												BitmapCropper.ScaleType.FIT);
								if (processedBitmap != null) {

									switch (selectedMode) {
									case BACKGROUND_MODE:
										// The raw pick path lasts only until the blur task
										// replaces it with the blurred PNG.
										backgroundPath = path;
										blurTask = new BlurBackgroundTask();
										blurTask.execute(processedBitmap);
									

										break;
									case FOREGROUND_MODE:
										foregroundPath = path;

										// Old photos are removed first so that only the new pick
										// stays in the page.
										magazineView.clearPhotos();
										imageLoaded = true;
										showBitmap(processedBitmap);
										magazineView.photoLoaded = true;
										break;
									}

								}
							}

						});

				
			}

		}
		if (imageLoaded) {
			imageLoaded = false;
		}

		if (skipRefresh) {
			skipRefresh = false;
		}

	}

	/**
	 * Back closes the photo popup first, then the filter popup, then leaves filter mode, and only
	 * after that leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (popupPhotoLayout.getVisibility() == View.VISIBLE) {
			popupPhotoLayout.setVisibility(View.GONE);
		} else if (popupFilterLayout.getVisibility() == View.VISIBLE) {
			popupFilterLayout.setVisibility(View.GONE);
		} else {
			if (filterMode) {
				// Clicking Back restores the unfiltered image and the page thumbnails.
				findViewById(R.id.imgViewBack).performClick();
				refreshTextures();
			} else {
				if (AdManager.isAdAvailable(getApplication())) {
					AdManager.showAd();
				}
				super.onBackPressed();
				}
		}

	}

	/**
	 * Loads the chosen layer's file off the main thread, applies one filter, and hands the bitmap
	 * to the layer chosen by selectedMode.
	 */
	private class FilterTask extends AsyncTask<String, Object, Bitmap> {

		// 1 = black and white, 2 = old photo, 3 = sepia
		private int filterType;
		private LoadingDialog progressDialog;

		public FilterTask( int filterType) {

			this.filterType = filterType;
		}

		@Override
		protected Bitmap doInBackground(String... imagePaths) {
			// Synchronous decode on the worker thread; if the loader returns null, the app's own
			// decoder reads the path with half the screen size as its bound.
			Bitmap resultBitmap = imageLoader.loadImageSync("file:///"
					+ imagePaths[0], displayOptions);

			if (resultBitmap == null) {
				resultBitmap = com.km.funphotoeffects.util.ImageLoader
						.decodeSampledBitmap(FunPhotoScreenMagazine.this, screenSize.x / 2,
								screenSize.y / 2, true, null, imagePaths[0]);

			}
			// Any other filterType returns the decoded bitmap unfiltered.
			switch (filterType) {
			case 3:
				resultBitmap = FilterEffects.sepia(resultBitmap);
				break;
			case 2:
				resultBitmap = FilterEffects.oldPhoto(resultBitmap);
				break;
			case 1:
				resultBitmap = FilterEffects.blackAndWhite(resultBitmap);
				break;
			}
			return resultBitmap;
		}

		@Override
		protected void onPreExecute() {
			// Created on the main thread before the background work starts, and dismissed in
			// showResult.
			progressDialog = new LoadingDialog(FunPhotoScreenMagazine. this);
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			showResult(resultBitmap);
		}

		/**
		 * A null result only dismisses the dialog and leaves both layers as they were.
		 */
		protected void showResult(Bitmap result) {
			processedBitmap = result;
			progressDialog.dismiss();
			if (processedBitmap != null) {
				switch (selectedMode) {
				case BACKGROUND_MODE:
					magazineView.setBlurImage(processedBitmap);
		
					break;
				case FOREGROUND_MODE:
					magazineView.clearPhotos();
					imageLoaded = true;
					showBitmap(processedBitmap);
					magazineView.photoLoaded = true;
					break;
				}
			}
		}
	}

	/**
	 * Dispatches taps on the toolbar and popup menu items by view id.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgViewSave:

			// Saving needs a photo inside the page frame; the flattened view bitmap is written by
			// SaveImageTask.
			if (magazineView.isPhotoInFrame()) {
				Bitmap bitmap = magazineView.getBitmap();

				SaveImageTask task = new SaveImageTask(
						FunPhotoScreenMagazine.this, bitmap);
				task.execute();
			} else if (!magazineView.isPhotoInFrame()) {
				Toast.makeText(FunPhotoScreenMagazine.this,
						getString(R.string.text_please_add_picture_in_frame),

						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.imgViewSetting:

			popupPhotoLayout.setVisibility(View.GONE);
			if (popupFilterLayout.getVisibility() != View.VISIBLE) {
				popupFilterLayout.setVisibility(View.VISIBLE);
			} else {
				popupFilterLayout.setVisibility(View.GONE);
			}
			break;

		case R.id.imgViewGallery:
			popupFilterLayout.setVisibility(View.GONE);
			if (popupPhotoLayout.getVisibility() != View.VISIBLE) {
				popupPhotoLayout.setVisibility(View.VISIBLE);
			} else {
				popupPhotoLayout.setVisibility(View.GONE);
			}
			break;

		// Done keeps the filtered image on screen and swaps the strip and the top bar back to page
		// editing.
		case R.id.imgViewDone:
			filterMode = false;
			ThumbnailBuilder.addResourceThumbnails(this,
					(LinearLayout) findViewById(R.id.texture_layout), this,
					TextureIds.frameIds);
			settingsLayout.setVisibility(View.VISIBLE);
			doneBackLayout.setVisibility(View.GONE);
			refreshTextures();
			break;

		// Back discards the filter by reloading the layer's file at that layer's original size.
		case R.id.imgViewBack:
			filterMode = false;
			switch (selectedMode) {
			case BACKGROUND_MODE:
				int width = magazineView.getWidth();
				int height = magazineView.getHeight();

				ImageSize imageSize = new ImageSize(width, height);
				imageLoader.loadImage("file:///" + backgroundPath, imageSize,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressIndicator = new LoadingDialog(
										FunPhotoScreenMagazine.this);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressIndicator.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								processedBitmap = loadedImage;

								progressIndicator.dismiss();
								magazineView.setBlurImage(processedBitmap);
							}

						});

				break;
			case FOREGROUND_MODE:

				imageSize = new ImageSize(1000, 1000);
				imageLoader.loadImage("file:///" + foregroundPath, imageSize,
						displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressIndicator = new LoadingDialog(
										FunPhotoScreenMagazine.this);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressIndicator.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								processedBitmap = loadedImage;

								progressIndicator.dismiss();
								magazineView.clearPhotos();
								imageLoaded = true;
								showBitmap(processedBitmap);
								magazineView.photoLoaded = true;
							}

						});

				break;

			}
			// Bundled page thumbnails are built first, and refreshTextures then adds any
			// downloaded pages.
			ThumbnailBuilder.addResourceThumbnails(this,
					(LinearLayout) findViewById(R.id.texture_layout), this,
					TextureIds.frameIds);
			settingsLayout.setVisibility(View.VISIBLE);
			doneBackLayout.setVisibility(View.GONE);
			refreshTextures();
			break;

		case R.id.textView_change_background_photo:
			filterMode = false;
			popupPhotoLayout.setVisibility(View.GONE);
			// The mode is set before the gallery opens so that onActivityResult routes the pick to
			// the background.
			selectedMode = BACKGROUND_MODE;
			openGallery();

			break;
		case R.id.textView_change_foreground_photo:
			filterMode = false;
			popupPhotoLayout.setVisibility(View.GONE);
			selectedMode = FOREGROUND_MODE;
			openGallery();
			break;

		// The strip switches to filter thumbnails and the Done/Back bar replaces the settings bar;
		// the mode chooses the layer the filters will hit.
		case R.id.textView_background_filter:
			filterMode = true;

			loadFilterTextures();
			popupFilterLayout.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.GONE);
			doneBackLayout.setVisibility(View.VISIBLE);
			selectedMode = BACKGROUND_MODE;

			break;

		case R.id.textView_foreground_filter:
			filterMode = true;

			loadFilterTextures();
			popupFilterLayout.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.GONE);
			doneBackLayout.setVisibility(View.VISIBLE);
			selectedMode = FOREGROUND_MODE;
			break;

		default:
			break;
		}

	}

	/**
	 * Cancels both tasks, recycles the shared bitmap only when no blur is still running, then
	 * releases the view and clears the loader caches.
	 */
	@Override
	protected void onDestroy() {
		// Running tasks are cancelled before the shared bitmap is recycled, so their results are
		// not shown afterwards.
		if (blurTask != null && !blurTask.isCancelled()) {
			blurTask.cancel(true);
		}
		if (filterTask != null && !filterTask.isCancelled()) {
			filterTask.cancel(true);
		}
		// A running blur cannot be stopped and still reads the bitmap, so it is left to the
		// collector then.
		if (processedBitmap != null && !processedBitmap.isRecycled()
				&& (blurTask == null || blurTask.getStatus() == AsyncTask.Status.FINISHED)) {
			processedBitmap.recycle();
			processedBitmap = null;
			System.gc();
		}
		magazineView.release();
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();

		super.onDestroy();
	}

	/**
	 * Blurs the given bitmap off the main thread, crops it to fill the view, saves it as a temp
	 * PNG and points backgroundPath at that file.
	 */
	private class BlurBackgroundTask extends AsyncTask<Bitmap, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressIndicator = new LoadingDialog(FunPhotoScreenMagazine. this);
		}

		@Override
		protected Void doInBackground(Bitmap... params) {
			// Blur radius 20; the CROP resize then fills the whole view with the blurred image.
			processedBitmap = StackBlur.stackBlur(params[0], 20);
			processedBitmap = BitmapCropper
					.resize(processedBitmap, magazineView.getWidth(),
							 magazineView.getHeight(),
							BitmapCropper.ScaleType.CROP);

			// The blurred copy is saved so the filters can reload it from disk
			ImageSaver.saveToTempFile(processedBitmap,
					processedBitmap.getWidth(), processedBitmap.getHeight(),
					"blurbg");
			// Builds the path of the blurred PNG in the temp folder on external storage, so later
			// background filters and Original reload the blurred image from there.
			File tempDir = new File(Environment.getExternalStorageDirectory()
					+ "/dexati/temp/");
			File image = new File(tempDir, "blurbg.png");
			backgroundPath = image.getAbsolutePath();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showBlur(result);
		}

		/**
		 * Runs on the main thread, where the dialog is dismissed and the view gets the blurred,
		 * cropped bitmap.
		 */
		protected void showBlur(Void result) {
			progressIndicator.dismiss();
			magazineView.setBlurImage(processedBitmap);
		}

	}

}
