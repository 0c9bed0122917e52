/*
 * Shows a picture-in-picture effect: the photo whose path arrives in the intent extra
 * "original_image_path" is blurred into a full-view background, and a chosen frame is laid over it
 * with sharp copies of the photo placed as stickers in the frame's cut-out paths. Work starts only
 * after the view's first layout, when its size is known. BlurTask blurs and crops, then selects
 * index 0, which runs LoadFrameTask to load that frame's mask and lay it out. After that,
 * setupPreview turns the paths in PathStore.paths into stickers. Picking another thumbnail reruns
 * LoadFrameTask, and the save button renders the view into a bitmap for SaveImageTask.
 */
package com.km.funphotoeffects.pipblur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ads.core.AdManager;
import com.km.sticker.touch.StickerEditor;
import com.km.helpers.ImageUtils;
import com.km.helpers.LayoutHelper;
import com.km.helpers.PathStore;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.frames.FrameSelectListener;
import com.km.funphotoeffects.frames.FrameConfig;
import com.km.funphotoeffects.util.StackBlur;
import com.km.funphotoeffects.funnymagazine.TextureLayoutHelper;
import com.km.funphotoeffects.util.BitmapCropper;
import com.km.funphotoeffects.util.ImageLoader;
import com.km.funphotoeffects.util.LoadingDialog;
import com.km.funphotoeffects.util.SaveImageTask;

public class PIPBlurActivity extends Activity implements View.OnClickListener, FrameSelectListener {

    private PIPBlurView blurView;
    private ProgressDialog savingDialog;
    private LayoutHelper layoutHelper;
    boolean isFirst = true;
    private int currentPosition;

    private String originalImagePath;
    private Bitmap originalBitmap;
    private Bitmap scaledBitmap;

    private Point screenSize;
    private int selectedIndex;

    private LoadingDialog loadingDialog;
    private BlurTask blurTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_blur);
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);
        layoutHelper = new LayoutHelper(this);
        selectedIndex = 0;
        blurView = (PIPBlurView) findViewById(R.id.sticker);
        setupTextures();
        // The listener removes itself on its first call, so decoding and blurring run once, at a
        // point where blurView has the measured size that BlurTask and LoadFrameTask read.
        blurView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        blurView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay();
                        screenSize = getDisplaySize(display);
                        selectedIndex = FrameConfig.FRAME_IDS[0];
                        originalImagePath = getIntent().getStringExtra("original_image_path");
                        // The same file is decoded twice: originalBitmap, requested at screen
                        // size, becomes the blurred background, while scaledBitmap, requested at a
                        // third of each screen dimension, is the smaller source shared by every
                        // sticker.
                        originalBitmap = ImageLoader.decodeSampledBitmap(PIPBlurActivity.this,
                                screenSize.x, screenSize.y, true, null, originalImagePath);
                        scaledBitmap = ImageLoader.decodeSampledBitmap(PIPBlurActivity.this,
                                screenSize.x / 3, screenSize.y / 3, true, null, originalImagePath);
                        blurTask = new BlurTask();
                        blurTask.execute();
                    }
                });
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; the view is rendered with capturing raised, and
        // capturing is lowered again before the save task starts.
        if (v.getId() == R.id.image_view_save) {
            blurView.capturing = true;
            Bitmap capture = captureBitmap();
            blurView.capturing = false;
            new SaveImageTask(this, capture).execute();
        }
    }

    /**
     * The capture is the view's size in ARGB_8888 and holds whatever View.draw paints into it.
     */
    private Bitmap captureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(blurView.getWidth(), blurView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        blurView.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // A running blur is cancelled, so its result is not shown, but it still reads the bitmap,
        // which is then left to the collector.
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        if (originalBitmap != null && blurTask.getStatus() == AsyncTask.Status.FINISHED) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Decodes a drawable in RGB_565, two bytes a pixel with no alpha channel; scaled selects
     * density scaling. Any exception is logged and yields null.
     */
    private Bitmap loadResourceBitmap(int id, boolean scaled) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inDither = true;
            ops.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                ops.inScaled = true;
            } else {
                ops.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), id, ops);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);

        }
        return bitmap;
    }

    /**
     * Sizes one sticker of the small photo to cover the bounds of PathStore path pathIndex: the
     * width ratio is tried first and replaced by the height ratio if the scaled height falls
     * short. Example: bounds 300x200 and a 360x640 bitmap give 300/360 = 0.83, and 640 * 0.83 =
     * 533 covers 200, so 0.83 stays.
     */
    private void addSticker(String filePath, int pathIndex) {
        StickerEditor sticker = new StickerEditor(scaledBitmap, getResources());
        RectF bounds = new RectF();
        PathStore.paths.get(pathIndex).computeBounds(bounds, true);
        float scaleFactor = bounds.width() / scaledBitmap.getWidth();
        if (scaledBitmap.getHeight() * scaleFactor < bounds.height()) {
            scaleFactor = bounds.height() / scaledBitmap.getHeight();
        }
        // A floor of 0.4 keeps small paths from shrinking the photo further; bounds 100x50 on a
        // 600x400 bitmap give 0.17, which is raised to 0.4.
        if (scaleFactor < 0.4f) {
            scaleFactor = 0.4f;
        }
        sticker.setScaleX(scaleFactor);
        sticker.setScaleY(scaleFactor);
        sticker.setSource(filePath);
        sticker.setFlipped(false);
        blurView.addObject(sticker);
        // The sticker must be added first, since updateLastSticker loads only the last object in
        // the list with these bounds and this path.
        blurView.updateLastSticker(getBaseContext(), bounds, PathStore.paths.get(pathIndex));
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Builds the thumbnail strip from THUMBNAIL_IDS and FRAME_IDS, with this activity as the
     * FrameSelectListener that receives onEffectSelected.
     */
    private void setupTextures() {
        TextureLayoutHelper.init(this, (LinearLayout) findViewById(R.id.texture_layout), this,
                FrameConfig.THUMBNAIL_IDS, FrameConfig.FRAME_IDS);
    }

    /**
     * Replaces all stickers with frameCount new ones, one per path index counting from 0, over the
     * frame bitmap set as the view's base.
     */
    private void setupPreview(int frameCount) {
        blurView.removeAll();
        currentPosition = 0;
        // selectedIndex indexes FRAME_IDS here, while LoadFrameTask also uses it to index
        // MASK_IDS, so both arrays must be at least as long as the selectable range.
        Bitmap frameBitmap = loadResourceBitmap(FrameConfig.FRAME_IDS[selectedIndex], true);
        blurView.setBitmap(frameBitmap);
        blurView.clearObjects();
        for (int i = 0; i < frameCount; i++) {
            addSticker(originalImagePath, i);
        }
    }

    /**
     * Frames frame1 to frame5 get as many stickers as PathStore.paths holds after LoadFrameTask;
     * any other resource id gives 0, leaving the frame without the photo.
     */
    private int getFrameCount(int resourceId) {
        int count = 0;
        switch (resourceId) {
            case R.drawable.frame1:
            case R.drawable.frame2:
            case R.drawable.frame3:
            case R.drawable.frame4:
            case R.drawable.frame5: {
                count = PathStore.paths.size();
                break;
            }
        }
        return count;
    }

    @Override
    public void onEffectSelected(int index) {
        // Each selection starts a separate LoadFrameTask, which reads selectedIndex when it runs
        // rather than when it is created.
        selectedIndex = index;
        new LoadFrameTask().execute();
    }

    @Override
    public void onEffectDeselected(int index) {

    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    private class LoadFrameTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The mask id is turned into its resource name and looked up again as a drawable of
            // this package before it is loaded.
            String resName = getResources().getResourceName(
                    FrameConfig.MASK_IDS[selectedIndex]);
            int framePathId = getResources().getIdentifier(resName, "drawable", getPackageName());
            ImageUtils.loadImage(PIPBlurActivity.this, framePathId);
            // Layout uses blurView's current width and height, read here on the worker thread.
            layoutHelper.layout(blurView.getWidth(), blurView.getHeight());
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Paths from the previous frame are cleared before loading, so getFrameCount counts
            // only the new frame's paths. A LoadingDialog left by BlurTask is reused.
            PathStore.paths.clear();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(PIPBlurActivity.this);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissing the dialog and nulling it lets the next run create a fresh one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            super.onPostExecute(result);
            // The view's contents change only on the UI thread, which also draws them.
            setupPreview(getFrameCount(FrameConfig.FRAME_IDS[selectedIndex]));
            blurView.invalidate();
        }
    }

    private class BlurTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(PIPBlurActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background is blurred with radius 15 and then cropped to fill the view; the
            // field is reassigned to each result.
            originalBitmap = StackBlur.stackBlur(originalBitmap, 15);
            originalBitmap = BitmapCropper.resize(originalBitmap, blurView.getWidth(),
                    blurView.getHeight(), BitmapCropper.ScaleType.CROP);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The view takes the blurred bitmap and recycles any earlier one; selecting index 0
            // then loads the first frame.
            blurView.setBlurImage(originalBitmap);
            onEffectSelected(0);
        }
    }
}
