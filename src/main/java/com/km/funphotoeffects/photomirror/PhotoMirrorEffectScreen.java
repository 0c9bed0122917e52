/*
 * Hosts a photo editor that takes the static sourceBitmap, fits it to the display once the mirror
 * view is first laid out, and lets the user layer mirror styles, frames, aspect ratios, filters,
 * free-hand drawing, text and stickers on a MirrorView before saving the composed image. The
 * bottom-bar handlers reset the button images, set the view's draw and mirror modes, and flip the
 * shared flags is3DMirror, ratioMode and frameMode. onMenuItemClick then reads those flags to
 * decide whether a picked icon is a ratio, a frame or a mirror style. Mirror styles are applied
 * through MirrorLoadTask and filters through a background task over the full-size source. Text and
 * stickers return through onActivityResult with request codes 0 and 1. sourceBitmap is recycled
 * and nulled both on the final back press and in onDestroy.
 */
package com.km.funphotoeffects.photomirror;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.brush.BasicBrush;
import com.km.drawonphotolib.brush.Brush;
import com.km.funphotoeffects.util.BitmapCropper;
import com.km.drawonphotolib.brushstyles.BrushChangeListener;
import com.km.drawonphotolib.brushstyles.BrushStyleIds;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.filters.Filters;
import com.km.funphotoeffects.filters.FilterBitmapLoader;
import com.km.funphotoeffects.filters.HomeFeatureLayout;
import com.km.textartlib.FontStore;
import com.km.funphotoeffects.listener.OnMenuItemClickListener;
import com.km.funphotoeffects.menu.MenuLoader;
import com.km.funphotoeffects.photomirror.FourMirrorEffect.FourMirrorMode;
import com.km.funphotoeffects.photomirror.TwoMirrorEffect.MirrorSide;
import com.km.funphotoeffects.sticker.GestureHandler;
import com.km.funphotoeffects.sticker.LayerItem;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.util.ColorPreferences;
import com.km.funphotoeffects.util.SaveImageTask;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.IntentExtras;
import com.km.textartlib.TextArtLibActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * @category class used to apply effects like reflection and mirrors on imported
 *           photo
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PhotoMirrorEffectScreen extends Activity implements BrushChangeListener,
		OnMenuItemClickListener, HomeFeatureLayout.OnFilterSelectedListener,
		MirrorView.TapListener {

	/**
	 * Static, so it outlives this instance; the layout callback replaces it with a display-fitted
	 * copy, and the filter and thumbnail code read it from then on.
	 */
	public static Bitmap sourceBitmap;
	/**
	 * MirrorType
	 */
	TwoMirrorEffect.MirrorSide mirrorType = TwoMirrorEffect.MirrorSide.LEFT_MIRROR;
	/**
	 * Paired with mirrorType: each mirror branch in MirrorLoadTask sets one of the two and nulls
	 * the other, so after a style is applied only one is non-null.
	 */
	FourMirrorEffect.FourMirrorMode fourMirrorType = null;
	private ColorPickerDialog colorPicker;
	private RelativeLayout colorLayout;
	private View colorPickerView;
	private RelativeLayout parentLayout;
	/**
	 * Copies of the last brush passed to onBrushChanged, kept so they can be loaded into
	 * paintSettings.
	 */
	private int brushColor, brushAlpha, brushSize, brushHardness, brushSpacing;
	/**
	 * Handed to the color picker as its starting settings; it stays null until onBrushChanged
	 * receives a non-null brush.
	 */
	private BrushSettings paintSettings;
	/**
	 * Bottom Bars
	 */
	private View effectMenuLayout;
	private LinearLayout seekBarLayout, ratioLayout,
			threeDMirrorsLayout, twoDMirrorsLayout, textureLayout;
	/**
	 * Free Hand Draw Related
	 */
	private SeekBar brushSizeSeekBar;
	private LinearLayout bottomLayout;
	private View freeHandTopBar;
	private Brush drawingObject;
	/**
	 * Created in StickerLoadTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog stickerLoadingDialog;
	/**
	 * Bottom Menu
	 */
	private ImageView threeDMirrorButton, plainMirrorButton, textButton,
			stickerButton, ratioButton, filterButton, frameButton;
	/**
	 * MirrorNess Variables
	 */
	private boolean is3DMirror;
	/**
	 * ratioMode and frameMode are never true together: onClickRatio and onClickFrames each clear
	 * the other flag, and onClickMirrors clears both.
	 */
	private boolean ratioMode = false;
	private boolean frameMode = false;
	/**
	 * Resource id of the last picked menu icon; MirrorLoadTask maps it to a mirror side, or
	 * decodes it as the mask when is3DMirror is set.
	 */
	private int selectedResId;
	/**
	 * For Fetching All The Fonts
	 */
	private ArrayList<String> fontNameList;
	private HashMap<String, String> fontPathMap;
	private String[] fontNames;
	private String[] fontPaths;
	/**
	 * Recorded only when a mirror icon is picked while is3DMirror is true.
	 */
	private int pendingResId;
	/**
	 * Decoded from the selected icon in 3D mode and set to null otherwise; recycled in onDestroy.
	 */
	private Bitmap maskBitmap;
	private boolean showInitialMirror = true;
	private ProgressDialog progressDialog;
	private MirrorView mirrorView;
	/**
	 * Filled by updateScreenDimensions and used as the bounds when the source is fitted after
	 * layout.
	 */
	private int displayWidth;
	private int displayHeight;
	private HomeFeatureLayout featureLayout;
	/**
	 * The full-size loader works at screen size, the thumbnail loader at 100x100; both are rebuilt
	 * on every setupFilters call.
	 */
	private FilterBitmapLoader fullFilter;
	private FilterBitmapLoader thumbFilter;
	private Bitmap thumbnailBitmap;
	private Filters.FilterType selectedFilter;
	/**
	 * Raw display size from getScreenSize, set in onCreate and read by setupFilters.
	 */
	private Point screenSize;
	private View filterPanel;

	/**
	 * <b>function:</b> decode the specified drawable resource
	 *
	 * @param resId
	 *            the resource ID of the image to be decoded
	 * @param scalable
	 *            true if want that image is scalable
	 * @return the decoded bitmap
	 */
	private Bitmap decodeResourceBitmap(int resId, boolean scalable) {
		// Stays null when decoding throws, because the catch block is empty, so callers may
		// receive null.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			// RGB_565 stores 2 bytes per pixel and has no alpha channel, half the memory of
			// ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// With inScaled true, BitmapFactory scales the resource from its density folder to the
			// screen density; with false the bitmap keeps its stored pixel size.
			if (scalable) {
				opt.inScaled = true;
			} else {
				opt.inScaled = false;
			}
			bitmap = BitmapFactory.decodeResource(PhotoMirrorEffectScreen.this
					.getResources(), resId, opt);
		} catch (Exception afe) {

		}
		return bitmap;
	}

	/**
	 * 
	 * @category to get dimension of screen
	 * 
	 * @param c
	 *            : context
	 * @return : Point having width as x and height as y
	 */
	private Point getScreenSize(Context c) {
		// Unlike updateScreenDimensions, this returns the metrics as they are, without reordering
		// them by orientation.
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Called once from initViews, before the layout listener that reads displayWidth and
	 * displayHeight.
	 */
	private void updateScreenDimensions(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();

		// Landscape takes the larger display side as the width and portrait the smaller, so the
		// two always hold the current width and height. On a 1080x1920 portrait screen,
		// displayWidth is 1080 and displayHeight is 1920.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
		} else {
			displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
		}

		// The mirror image of the width test, so the two fields always get opposite sides of the
		// display.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			displayHeight = Math.max(dm.widthPixels, dm.heightPixels);
		}
	}

	/**
	 * @category To add stickers to the screen
	 * 
	 * @param path
	 *            : the path of the sticker
	 */
	private void loadBitmapFromPath(String path) {

		// Turns off free-hand and mirror modes before the item is added, as the sticker and text
		// buttons also do.
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(false);
		// decodeFile returns null for an unreadable or missing file, in which case nothing is
		// added.
		Bitmap tempBitmap = BitmapFactory.decodeFile(path);
		if (tempBitmap != null) {
			StickerItem stickerItem = new StickerItem(tempBitmap,
					this.getResources());
			mirrorView.addObject(stickerItem);
			// Centers the item horizontally and places it at one third of the height; on a
			// 1080x1500 view with a 300x300 bitmap, x = 540 - 150 = 390 and y = 500 - 100 = 400.
			int[] location = {
					(mirrorView.getWidth() / 2)
							- (tempBitmap.getWidth() / 2),
					(mirrorView.getHeight() / 3)
							- (tempBitmap.getHeight() / 3) };

			mirrorView.applyToAdjacentItem(PhotoMirrorEffectScreen.this, true,
					location);
			mirrorView.invalidate();
		}
	}

	/**
	 * <b>function:</b> Initialize views and set the source bitmap on the
	 * mirror view to apply effects on that
	 */
	private void initViews() {

		parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

		plainMirrorButton = (ImageView) findViewById(R.id.imagrView_PlainMirror);
		ratioButton = (ImageView) findViewById(R.id.imageView_Ratio);
		threeDMirrorButton = (ImageView) findViewById(R.id.imagrView_3DMirror);
		frameButton = (ImageView) findViewById(R.id.imagrView_Frame);
		textButton = (ImageView) findViewById(R.id.imagrView_Text);
		stickerButton = (ImageView) findViewById(R.id.imagrView_Stickers);
		filterButton = (ImageView) findViewById(R.id.imageView_Filter);

		twoDMirrorsLayout = (LinearLayout) findViewById(R.id.layout_twodmirrors);
		threeDMirrorsLayout = (LinearLayout) findViewById(R.id.layout_threedmirrors);
		ratioLayout = (LinearLayout) findViewById(R.id.layout_ratio);

		filterPanel = findViewById(R.id.view_filter);

		// This one dialog is shared: applyFilterAsync swaps its message to the applying-effect
		// text before showing it.
		progressDialog = new ProgressDialog(PhotoMirrorEffectScreen.this);
		progressDialog.setMessage(getString(R.string.text_saving_image));
		progressDialog.setCancelable(false);

		// Must run before the mirror view's layout listener below fires, because that listener
		// reads displayWidth and displayHeight.
		updateScreenDimensions(getResources());

		effectMenuLayout = findViewById(R.id.mirrorEffectMenuLayout);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);

		MirrorPreferences.saveSetting(getBaseContext(), String.valueOf(80));

		mirrorView = (MirrorView) findViewById(R.id.mirrorView);
		// The listener removes itself first, so the default brush is installed only once, after
		// the first layout pass.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						parentLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Default brush: the stored preference color, size 15, hardness 15, and
						// the alpha of Color.RED, which is 255, fully opaque.
						BasicBrush brush = new BasicBrush();
						brush.setColor(ColorPreferences
								.getColor(PhotoMirrorEffectScreen.this));
						brush.setSize(15.0F);
						brush.setHardness(15.0F);
						brush.setStyle(BrushStyleIds.DEFAULT_STYLE);
						brush.setAlpha(Color.alpha(Color.RED));
						mirrorView.setDrawingObject(brush);
						mirrorView.invalidate();
					}
				});
		mirrorView.setOnTapListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
		textureLayout = (LinearLayout) findViewById(R.id.textureLayout);

		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(true);
		// Fitting is deferred until the view has been laid out, and the listener unregisters
		// itself so the source is resized only once.
		mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mirrorView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int bestWidth = displayWidth;
						int bestHeight = displayHeight;
						// The static source is replaced by the copy BitmapCropper.resize returns,
						// bounded by the display width and height in FIT mode.
						sourceBitmap = BitmapCropper.resize(
								sourceBitmap, bestWidth, bestHeight,
								BitmapCropper.ScaleType.FIT);
						if (sourceBitmap != null) {
							mirrorView.setSourceBitmap(sourceBitmap);
							mirrorView
									.setTwoMirrorType(TwoMirrorEffect.MirrorSide.LEFT_MIRROR);
							// The render task starts only when MirrorAssets already holds an
							// effect bitmap; otherwise the plain left mirror set above is all that
							// shows.
							if (MirrorAssets.effectBitmap != null) {
								new MirrorRenderTask(
										mirrorView,
										PhotoMirrorEffectScreen.this,
										DistortionType.LEFT, 204,
										SurfaceType.NORMAL).execute("");
							}
						} else {
							// A null result from the resize ends the screen with a toast, because
							// every later step needs a source.
							Toast.makeText(
									PhotoMirrorEffectScreen.this,
									getString(R.string.text_unable_to_load_bitmap),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

		brushSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
		// The bar runs from 0 to 50 and starts at 10; with the floor below, the effective size is
		// 10 to 50, so a progress of 4 gives 10 and 30 gives 30.
		brushSizeSeekBar.setMax(50);
		brushSizeSeekBar.setProgress(10);
		brushSizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					private int brushValue;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// brush size never goes below 10
						brushValue = progress >= 10 ? progress : 10;
						mirrorView.setBrushSize(brushValue);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		// UI
		if (showInitialMirror) {
			is3DMirror = false;
			MenuLoader.loadMenu(PhotoMirrorEffectScreen.this,
			    			      textureLayout, PhotoMirrorEffectScreen.this,
			    			     	MirrorAssets.mirrorIcons);
			twoDMirrorsLayout.setVisibility(View.VISIBLE);
			ratioLayout.setVisibility(View.VISIBLE);
			selectedResId = R.drawable.m1;

		}

		loadFontNames();
	}

	/**
	 * Builds the sorted list of font names that have a non-empty path. Names from the resource
	 * arrays overwrite entries of the same name from FontStore, and the two arrays are paired by
	 * index, so font_path must be at least as long as font_names.
	 */
	private void loadFontNames() {
		fontNameList = new ArrayList<String>();
		fontPathMap = new HashMap<String, String>();
		// The empty map created on the previous line is replaced, so the resource pairs below are
		// put into the map that FontStore.getFontMap returns.
		fontPathMap = FontStore.getFontMap();

		fontNames = getResources().getStringArray(R.array.font_names);
		fontPaths = getResources().getStringArray(R.array.font_path);

		for (int i = 0; i < fontNames.length; i++) {
			fontPathMap.put(fontNames[i], fontPaths[i]);
		}

		// Fonts whose path is null or empty are skipped; HashMap iteration order is unspecified,
		// which is why the list is sorted afterwards.
		for (String fontName : fontPathMap.keySet()) {
			if (!TextUtils.isEmpty(fontPathMap.get(fontName))) {
				fontNameList.add(fontName);
			}
		}

		Collections.sort(fontNameList);
	}

	/**
	 * Runs on every Filters tap: hides the effect menu, shows the filter panel and rebuilds both
	 * loaders along with the thumbnails.
	 */
	private void setupFilters() {

		effectMenuLayout.setVisibility(View.GONE);
		filterPanel.setVisibility(View.VISIBLE);

		featureLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
		featureLayout.setOnFilterSelectedListener(this);

		// The full loader is sized to the screen and the thumbnail loader to 100x100, matching the
		// thumbnail extracted below.
		fullFilter = new FilterBitmapLoader(
				getApplicationContext(),
				0, screenSize.x, screenSize.y);
		thumbFilter = new FilterBitmapLoader(
				getApplicationContext(),
				0, 100, 100);

		loadFilterThumbnails();
	}

	private void loadFilterThumbnails() {
		// The cache is cleared before the thumbnail loader gets a new source, so the thumbnails
		// are rebuilt from the current sourceBitmap.
		thumbFilter.clearCache();

		ArrayList<String> filterTitles = new ArrayList<String>();

		// FILTER_NAMES supplies the titles by index, and onFilterSelected maps a position back
		// through FILTER_TYPES, so the two arrays must line up entry for entry.
		for (int i = 0; i < Filters.FILTER_NAMES.length; i++) {
			filterTitles.add(Filters.FILTER_NAMES[i]);
		}

		int minSize = 100;

		// ThumbnailUtils.extractThumbnail scales and center-crops to exactly 100x100, whatever the
		// aspect ratio of the source.
		thumbnailBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap,
				minSize, minSize);
		thumbFilter.setSource(thumbnailBitmap);
		featureLayout.loadFilters(getApplicationContext(),
				thumbFilter, thumbnailBitmap,
				decodeResourceBitmap(R.drawable.bg_transparent, false),
				filterTitles, screenSize, Filters.FILTER_TYPES);
	}

	/**
	 * The filter always runs on the static sourceBitmap and its result goes only to the view, so
	 * filters do not stack: picking A and then B shows B applied to the unfiltered source.
	 */
	private void applyFilterAsync() {

		new AsyncTask<Void, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				// With no source the task returns null, and onPostExecute then shows a toast and
				// finishes the screen.
				if (sourceBitmap != null) {

					fullFilter.setSource(sourceBitmap);
					return fullFilter.applyFilter(selectedFilter);
				} else {
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				// Reuses the dialog from initViews, so its message is reset to the applying-effect
				// text each time.
				progressDialog
						.setMessage(getString(R.string.text_applying_effect));
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				if (result != null) {
					// The filtered bitmap is set as the view's source first, then switchMirrorType
					// is called on the view.
					mirrorView.setSourceBitmap(result);
					mirrorView.switchMirrorType();
					System.gc();
				} else {
					Toast.makeText(PhotoMirrorEffectScreen.this,
							getString(R.string.text_effect_returned_no_result),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

		}.execute();
	}

	/**
	 * Used To Display Color Picker
	 */

	public void showColorPicker() {

		// The picker opens with the stored color and paintSettings; either listener callback makes
		// colorLayout non-clickable again, and a confirmed color is written to ColorPreferences.
		colorPicker = new ColorPickerDialog(PhotoMirrorEffectScreen.this,
				ColorPreferences.getColor(PhotoMirrorEffectScreen.this),
				true, new ColorPickerDialog.ColorPickerListener() {

					@Override
					public void onCancel(ColorPickerDialog dialog) {
						colorLayout.setClickable(false);
					}

					@Override
					public void onColorConfirmed(ColorPickerDialog dialog, int color) {
						ColorPreferences.setColor(PhotoMirrorEffectScreen.this,
								color);
						colorLayout.setClickable(false);
					}
				}, PhotoMirrorEffectScreen.this, paintSettings);
		// If the picker is already showing, its view is detached and hidden; otherwise its view is
		// added to the colorRelative container, which is made clickable, and the picker is shown.
		if (colorPicker.isShowing()) {
			colorLayout.removeView(colorPickerView);
			colorPicker.hide();
		} else {
			colorPickerView = colorPicker.getView();
			// colorLayout is first assigned here, so onBrushChanged and onBackPressed use the
			// container looked up on the first display.
			colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
			colorLayout.setClickable(true);
			colorLayout.addView(colorPickerView);
			colorPicker.show();
		}

	}

	/**
	 * <b>method:</b> Implemented to get the clicked item
	 *
	 * @param resId
	 *            the drawable resource id of the item clicked
	 */
	@Override
	public void onMenuItemClick(int resId) {
		// Routing depends on the flags: in ratio mode the id picks an aspect ratio, in frame mode
		// it is passed as the frame, and otherwise it is treated as a mirror style.
		selectedResId = resId;
		if (ratioMode || frameMode) {
			// Each ratio icon maps to one fixed ratio, for example ratio2 gives 4:3 and ratio5
			// gives 9:16; any other id leaves the ratio unchanged but still redraws.
			if (ratioMode && !is3DMirror) {
				if (selectedResId == R.drawable.ratio1) {
					mirrorView.setAspectRatio(1, 1);
				} else if (selectedResId == R.drawable.ratio2) {
					mirrorView.setAspectRatio(4, 3);
				} else if (selectedResId == R.drawable.ratio3) {
					mirrorView.setAspectRatio(3, 4);
				} else if (selectedResId == R.drawable.ratio4) {
					mirrorView.setAspectRatio(16, 9);
				} else if (selectedResId == R.drawable.ratio5) {
					mirrorView.setAspectRatio(9, 16);
				}
				mirrorView.invalidate();
			} else if (ratioMode && is3DMirror) {
				mirrorView.setAspectRatio(1, 1);
				Toast.makeText(
						PhotoMirrorEffectScreen.this,
						getString(R.string.text_ratio_not_available_on_three_d_mirror),
						Toast.LENGTH_SHORT).show();
			} else if (frameMode) {
				mirrorView.setFrame(selectedResId);
			}
		} else {
			// MirrorLoadTask reads selectedResId, which was already set above, so the task needs
			// no arguments.
			if (is3DMirror) {
				pendingResId = selectedResId;
			}
			new MirrorLoadTask(PhotoMirrorEffectScreen.this).execute();
		}

	}

	/**
	 * <b>method:</b> Implemented to get the color from the color picker and
	 * store its color values
	 *
	 * @param drawingObject
	 *            the object of brush properties corresponding to brush style
	 */
	@Override
	public void onBrushChanged(Brush drawingObject) {

		// A null brush changes nothing but still makes colorLayout non-clickable.
		if (drawingObject != null) {
			mirrorView
					.setDrawingObject(drawingObject);
			// Its values are copied
			// into paintSettings so the next color picker opens with them.
			this.drawingObject = drawingObject;
			brushColor = this.drawingObject.getColor();
			brushAlpha = this.drawingObject.getAlpha();
			brushSize = this.drawingObject.getSize();
			brushHardness = this.drawingObject.getHardness();
			brushSpacing = this.drawingObject.getSpacing();

			paintSettings = new BrushSettings();
			paintSettings.setColor(brushColor);
			paintSettings.setAlpha(brushAlpha);
			paintSettings.setSize(brushSize);
			paintSettings.setHardness(brushHardness);
			paintSettings.setSpacing(brushSpacing);
			paintSettings.setStyle(this.drawingObject.getStyle());
		}

		colorLayout.setClickable(false);
	}

	/**
	 * <b>method:</b> get the selected sticker to perform operations like
	 * deleting a sticker
	 *
	 * @param object
	 *            the current sticker view selected on tapping
	 */
	@Override
	public void onTap(final Object object, GestureHandler.TouchPoints touchPoints) {
		// A null tap target is ignored; any non-null object gets the options dialog.
		if (object != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.text_choose_your_option));
			String[] options;
			DialogInterface.OnClickListener listener;
			// Sticker and layer items get the same option list, and choosing item 0 removes the
			// tapped object from the view and redraws.
			if (object instanceof StickerItem) {
				options = getResources()
						.getStringArray(R.array.Options1);
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							mirrorView.removeObject(object);
							if (object instanceof StickerItem) {
								mirrorView.invalidate();
							}
						}
					}
				};
				builder.setItems(options, listener);
			} else if (object instanceof LayerItem) {
				options = getResources()
						.getStringArray(R.array.Options1);
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							mirrorView.removeObject(object);
							if (object instanceof LayerItem) {
								mirrorView.invalidate();
							}
						}
					}
				};

				builder.setItems(options, listener);
			}

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * <b>function:</b> To apply the default reflection on the image
	 *
	 * @param v
	 *            the view clicked on
	 */
	public void applyDefaultReflection(View v) {
		// The mask is cleared first, so the left mirror that follows is drawn without a 3D
		// overlay.
		mirrorView.setMaskBitmap(null);
		mirrorView.setTwoMirrorType(MirrorSide.LEFT_MIRROR);
	}

	@Override
	public void onFilterSelected(int position) {
		// The position comes from the thumbnail strip, whose entries were loaded in FILTER_TYPES
		// order.
		selectedFilter = Filters.FILTER_TYPES[position];
		applyFilterAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the text screen started in onClickText, and 1 is the sticker picker
		// started in onClickStickers; cancelled results and null data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {

			case 0:
				String textFilePath = data
						.getStringExtra("textimgurl");
				if (textFilePath != null) {
					loadBitmapFromPath(textFilePath);
				}
				break;
			case 1:
				ArrayList<String> stickerPathList = data
						.getStringArrayListExtra("StickerpathList");
				if (stickerPathList != null) {

					StickerLoadTask stickerLoadTask = new StickerLoadTask(
							stickerPathList);
					stickerLoadTask.execute();
					// This redraw happens right away; the stickers themselves are added as the
					// task publishes them, and the view is redrawn again when the task finishes.
					mirrorView.invalidate();
				}
				break;

			}
		}
	}

	@Override
	public void onBackPressed() {
		// The color picker is closed if showing, or has its flags reset, before the panel checks,
		// on every back press.
		if (colorPicker != null && colorPicker.isShowing()) {
			colorLayout.setClickable(false);
			colorLayout.removeView(colorPickerView);
			colorPicker.hide();
		} else if (colorPicker != null) {
			colorPicker.resetFlags();
		}

		// Each press closes only the first open layer in this order: effect menu, free-hand bar,
		// filter panel; only when none is open is the source released and the screen left.
		if (effectMenuLayout.isShown()) {
			effectMenuLayout.setVisibility(View.GONE);
			plainMirrorButton
					.setImageResource(R.drawable.btn_plainmirrors_normal);
			threeDMirrorButton
					.setImageResource(R.drawable.btn_threedmioors_normal);
			findViewById(R.id.imageview_photomirrorsave).setVisibility(
					View.VISIBLE);
		}

		else if (freeHandTopBar.isShown()) {
			freeHandTopBar.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			mirrorView.setFreeHandDrawMode(false);
		} else if (filterPanel.isShown()) {
			filterPanel.setVisibility(View.GONE);
		} else {
			// Recycling and nulling here means onDestroy's null check skips a second recycle of
			// the same bitmap.
			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			super.onBackPressed();
		}

		// The ad check runs on every back press, including presses that only close a panel.
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageViewBrushSize: {
			mirrorView.setFreeHandDrawMode(true);

			// Toggles the brush-size bar between visible and invisible.
			if (!seekBarLayout.isShown()) {
				seekBarLayout.setVisibility(View.VISIBLE);
			} else if (seekBarLayout.isShown()) {
				seekBarLayout.setVisibility(View.INVISIBLE);
			}
		}
			break;

		case R.id.imageViewColorbtn: {
			mirrorView.setFreeHandDrawMode(true);
			seekBarLayout.setVisibility(View.INVISIBLE);
			showColorPicker();
		}
			break;

		// debugDraw is set only for the getFinalBitmap call and cleared right after, before the
		// bitmap is handed to the save task.
		case R.id.imageview_photomirrorsave: {
			mirrorView.debugDraw = true;
			Bitmap bitmap = mirrorView.getFinalBitmap();
			mirrorView.debugDraw = false;
			SaveImageTask task = new SaveImageTask(PhotoMirrorEffectScreen.this,
					bitmap);
			task.execute();
		}
			break;

		// Leaves drawing mode and swaps the free-hand top bar back for the bottom bar.
		case R.id.imageViewDoneClick: {
			bottomLayout.setVisibility(View.VISIBLE);
			mirrorView.setFreeHandDrawMode(false);
			seekBarLayout.setVisibility(View.GONE);
			if (freeHandTopBar.isShown()) {
				freeHandTopBar.setVisibility(View.GONE);
			}
		}
			break;

		// Undo and redo both switch the view into free-hand mode before acting and hide the size
		// bar.
		case R.id.imageViewUndoClick:
			mirrorView.setFreeHandDrawMode(true);
			mirrorView.undo();
			seekBarLayout.setVisibility(View.INVISIBLE);
			break;

		case R.id.imageViewRedoClick:
			mirrorView.setFreeHandDrawMode(true);
			mirrorView.redo();
			seekBarLayout.setVisibility(View.INVISIBLE);
			break;

		case R.id.imageview_back:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * <b>function:</b> onClick on 3D Mirrors
	 *
	 * @param v
	 *            the view clicked on
	 */
	public void onClick3DMirrors(View v) {

	}

	/**
	 * Resets all seven bottom buttons, hides the effect menu and filter panel, enters free-hand
	 * mode, swaps the bottom bar for the animated top bar and opens the color picker.
	 */
	public void onClickDraw(View v) {
		filterPanel.setVisibility(View.GONE);

		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		effectMenuLayout.setVisibility(View.GONE);
		mirrorView.setFreeHandDrawMode(true);
		mirrorView.setMirrorMode(false);

		bottomLayout.setVisibility(View.GONE);
		freeHandTopBar.setVisibility(View.VISIBLE);
		freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottom_to_up_anim));
		showColorPicker();
	}

	/**
	 * Closes the filter panel; the filtered source already set on the view is kept.
	 */
	public void onClickEffectDone(View v) {
		filterButton.setImageResource(R.drawable.btn_effects_normal);

		filterPanel.setVisibility(View.GONE);

	}

	/**
	 * Highlights only the filter button and hides the effect menu, which setupFilters replaces
	 * with the filter panel.
	 */
	public void onClickFilters(View v) {
		textButton.setImageResource(R.drawable.btn_text_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		effectMenuLayout.setVisibility(View.GONE);

		filterButton.setImageResource(R.drawable.btn_effects_selected);

		setupFilters();

	}

	public void onClickFrames(View v) {
		filterPanel.setVisibility(View.GONE);
		textButton.setImageResource(R.drawable.btn_text_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		findViewById(R.id.imageview_photomirrorsave).setVisibility(View.VISIBLE);

		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(true);

		// A second tap while the frame menu is open closes it; otherwise frame mode is turned on
		// and the frame icons are loaded into the re-fetched textureLayout.
		if (effectMenuLayout.isShown() && !is3DMirror && !ratioMode
				&& frameMode) {
			effectMenuLayout.setVisibility(View.GONE);
			frameButton.setImageResource(R.drawable.btn_frames_normal);
			ratioMode = false;
			frameMode = false;
		} else {
			frameButton.setImageResource(R.drawable.btn_frames_selected);
			frameMode = true;
			ratioMode = false;
			effectMenuLayout.setVisibility(View.GONE);
			// textureLayout is looked up again by id before the frame icons are loaded into it.
			textureLayout = null;
			textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
			effectMenuLayout.setVisibility(View.VISIBLE);
			MenuLoader.loadMenu(PhotoMirrorEffectScreen.this,
					textureLayout, PhotoMirrorEffectScreen.this,
					MirrorAssets.frameIcons);
		}

	}

	public void onClickMirrors(View v) {
		textButton.setImageResource(R.drawable.btn_text_normal);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);
		filterPanel.setVisibility(View.GONE);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(true);

		// The menu is closed only when it is open with no ratio, frame or 3D mode set, which means
		// it is showing the mirror icons; otherwise the mirror icons are reloaded.
		if (effectMenuLayout.isShown() && !is3DMirror && !ratioMode
				&& !frameMode) {
			effectMenuLayout.setVisibility(View.GONE);
			plainMirrorButton
					.setImageResource(R.drawable.btn_plainmirrors_normal);
			is3DMirror = false;
			ratioMode = false;
			frameMode = false;
		} else {
			plainMirrorButton
					.setImageResource(R.drawable.btn_plainmirrors_selected);
			is3DMirror = false;
			ratioMode = false;
			frameMode = false;
			effectMenuLayout.setVisibility(View.GONE);
			textureLayout = null;
			textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
			effectMenuLayout.setVisibility(View.VISIBLE);
			MenuLoader.loadMenu(PhotoMirrorEffectScreen.this,
					textureLayout, PhotoMirrorEffectScreen.this,
					MirrorAssets.mirrorIcons);
			// Re-applies the style for the current selectedResId straight away.
			new MirrorLoadTask(PhotoMirrorEffectScreen.this).execute();
		}

	}

	public void onClickRatio(View v) {
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(true);
		filterPanel.setVisibility(View.GONE);
		textButton.setImageResource(R.drawable.btn_text_normal);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);

		// A second tap while the ratio menu is open closes it and clears both flags; otherwise
		// ratio mode is turned on and the ratio icons are loaded.
		if (effectMenuLayout.isShown() && ratioMode) {
			effectMenuLayout.setVisibility(View.GONE);
			ratioButton.setImageResource(R.drawable.btn_ratio_normal);
			ratioMode = false;
			frameMode = false;
		} else {
			ratioButton.setImageResource(R.drawable.btn_ratio_selected);
			ratioMode = true;
			frameMode = false;
			effectMenuLayout.setVisibility(View.GONE);
			textureLayout = null;
			textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
			effectMenuLayout.setVisibility(View.VISIBLE);
			MenuLoader.loadMenu(PhotoMirrorEffectScreen.this,
					textureLayout, PhotoMirrorEffectScreen.this,
					MirrorAssets.ratioIcons);
		}

	}

	public void onClickStickers(View v) {
		filterPanel.setVisibility(View.GONE);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_normal);
		stickerButton.setImageResource(R.drawable.btn_stickers_selected);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);
		effectMenuLayout.setVisibility(View.GONE);
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(false);
		// Request code 1 matches the sticker branch of onActivityResult, which reads the
		// StickerpathList extra.
		Intent intent = new Intent(this, StickerCategoryActivity.class);
		intent.putExtra("back_button", R.drawable.ic_backarrow);
		intent.putExtra("done_button", R.drawable.selector_done_btn_large);
		intent.putExtra("top_bar", R.drawable.bg_tab);
		startActivityForResult(intent, 1);
	}

	public void onClickText(View v) {
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(false);
		filterPanel.setVisibility(View.GONE);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_selected);
		stickerButton.setImageResource(R.drawable.btn_stickers_normal);
		ratioButton.setImageResource(R.drawable.btn_ratio_normal);
		filterButton.setImageResource(R.drawable.btn_effects_normal);
		frameButton.setImageResource(R.drawable.btn_frames_normal);
		effectMenuLayout.setVisibility(View.GONE);
		// Request code 0 matches the text branch of onActivityResult; the extras configure the
		// text screen's icons, backgrounds and options.
		Intent intent = new Intent(this, TextArtLibActivity.class);
		intent.putExtra(IntentExtras.CROP_ENABLE, false);
		// Put icons for top bar
		intent.putExtra(IntentExtras.BACK_ICON, R.drawable.ic_back);
		intent.putExtra(IntentExtras.DONE_ICON,
				R.drawable.selector_done_sticker);
		intent.putExtra(IntentExtras.TOP_BAR, R.drawable.tab_selectbackground_selected);
		intent.putExtra(IntentExtras.HOME_TOP_BAR, R.drawable.tab_selectbackground_selected);
		intent.putExtra(IntentExtras.EXTRA_OPTION_ENABLED, false);
		intent.putExtra(IntentExtras.ENABLE_SINGLE_TEXT, true);
		// put style parameter

		intent.putExtra(IntentExtras.BACKGROUND, R.drawable.thumb_txtart);
		intent.putExtra(IntentExtras.SEEKBAR_IMAGE, R.drawable.bg_seekbar1);
		intent.putExtra(IntentExtras.EFFECT_TOP_BAR_IMAGE, R.drawable.bg_main);
		intent.putExtra(IntentExtras.FONTSIZE_DISPLAY_IMAGE,
				R.drawable.bg_fontsize_txtart);
		intent.putExtra(IntentExtras.BOTTOM_TXT_FIELD_IMAGE,
				R.drawable.inputtextfield);

		startActivityForResult(intent, 0);
	}

	/**
	 * <b>function:</b> on created method
	 *
	 * @param savedInstanceState
	 *            the instance state of the bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editeffect_screen);

		// Read later by setupFilters as the size of the full filter loader.
		screenSize = getScreenSize(this);

		initViews();

		// The same ad check also runs in onBackPressed.
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

	}

	@Override
	protected void onDestroy() {

		// Each bitmap is recycled only if still non-null and then nulled, so one already released
		// by onBackPressed is skipped; this includes the shared effect bitmap held by
		// MirrorAssets.
		if (MirrorAssets.effectBitmap != null) {
			MirrorAssets.effectBitmap.recycle();
			MirrorAssets.effectBitmap = null;
		}

		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}

		if (thumbnailBitmap != null) {
			thumbnailBitmap.recycle();
			thumbnailBitmap = null;
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * Applies the mirror style for selectedResId; the background step only posts the view changes
	 * to the UI thread and returns null, and onPostExecute sets or clears the 3D mask.
	 */
	public class MirrorLoadTask extends AsyncTask<Bitmap, Void, Bitmap> {
		private ProgressDialog progressDialog;

		public MirrorLoadTask(Context context) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.text_loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Bitmap doInBackground(final Bitmap... params) {
			// The mirror setters change the view, so they are posted to the UI thread rather than
			// run on the worker thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Each icon maps to one style: m3 gives BOTTOM_MIRROR with fourMirrorType
					// null, and m5 gives FOUR_MIRROR_DEFAULT with mirrorType null; any other id
					// changes neither field.
					if (selectedResId == R.drawable.m1) {
						mirrorView.setTwoMirrorType(MirrorSide.LEFT_MIRROR);
						mirrorType = MirrorSide.LEFT_MIRROR;
						fourMirrorType = null;
					} else if (selectedResId == R.drawable.m2) {
						mirrorView.setTwoMirrorType(MirrorSide.RIGHT_MIRROR);
						mirrorType = MirrorSide.RIGHT_MIRROR;
						fourMirrorType = null;
					} else if (selectedResId == R.drawable.m3) {
						mirrorView.setTwoMirrorType(MirrorSide.BOTTOM_MIRROR);
						mirrorType = MirrorSide.BOTTOM_MIRROR;
						fourMirrorType = null;
					} else if (selectedResId == R.drawable.m4) {
						mirrorView.setTwoMirrorType(MirrorSide.TOP_MIRROR);
						mirrorType = MirrorSide.TOP_MIRROR;
						fourMirrorType = null;
					} else if (selectedResId == R.drawable.m5) {
						mirrorView
								.setFourMirrorType(FourMirrorMode.FOUR_MIRROR_DEFAULT);
						fourMirrorType = FourMirrorMode.FOUR_MIRROR_DEFAULT;
						mirrorType = null;
					} else if (selectedResId == R.drawable.m8) {
						mirrorView
								.setFourMirrorType(FourMirrorMode.FOUR_MIRROR_INVERTED);
						fourMirrorType = FourMirrorMode.FOUR_MIRROR_INVERTED;
						mirrorType = null;
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// In 3D mode the selected icon resource itself is decoded as the mask; otherwise both
			// the mask and the texture are cleared.
			if (is3DMirror) {
				maskBitmap = BitmapFactory.decodeResource(getResources(),
						selectedResId);
			} else {
				maskBitmap = null;
				mirrorView.setTexture(null);
			}
			mirrorView.setMaskBitmap(maskBitmap);
			mirrorView.invalidate();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Loads each sticker path in the background and publishes every bitmap as it is loaded, so it
	 * is added to the view on the UI thread.
	 */
	private class StickerLoadTask extends
			AsyncTask<Void, Bitmap, Void> {
		private ArrayList<String> stickerPathList;

		public StickerLoadTask(ArrayList<String> stickerPathList) {
			this.stickerPathList = stickerPathList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < stickerPathList.size(); i++) {
				Bitmap bitmap = ImageLoader.getInstance()
						.loadImageSync("file://" + stickerPathList.get(i));
				publishProgress(bitmap);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (stickerLoadingDialog != null) {
				stickerLoadingDialog.dismiss();
			}
			mirrorView.invalidate();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Stored in the activity field so onPostExecute can dismiss it.
			stickerLoadingDialog = new ProgressDialog(PhotoMirrorEffectScreen.this);
			stickerLoadingDialog.setTitle("Please Wait");
			stickerLoadingDialog.setMessage("Loading...");
			stickerLoadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			// A bitmap that failed to load arrives as null and is skipped.
			if (values[0] != null) {
				StickerItem stickerItem = new StickerItem(values[0],
						PhotoMirrorEffectScreen.this.getResources());
				mirrorView.addObject(stickerItem);
				// Same placement as loadBitmapFromPath: centered horizontally and placed at one
				// third of the view's height.
				int[] location = {
						(mirrorView.getWidth() / 2)
								- (values[0].getWidth() / 2),
						(mirrorView.getHeight() / 3) - (values[0].getHeight() / 3) };
				mirrorView.applyToAdjacentItem(PhotoMirrorEffectScreen.this,
						true, location);
			}
			super.onProgressUpdate(values);
		}
	}

}
