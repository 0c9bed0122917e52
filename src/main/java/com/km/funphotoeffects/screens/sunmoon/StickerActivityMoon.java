/*
 * Lets the user pick a sun or moon backdrop from a thumbnail strip, places the photo passed in the
 * intent on it as a movable sticker, and saves the flattened result when Done is pressed. onCreate
 * decodes the first backdrop and the border, measures the screen, reads the photo path, calls
 * loadSticker, then builds the thumbnails. Each thumbnail click swaps the base bitmap and calls
 * loadSticker again. selectedResId, inputPath and screenSize are shared across these calls.
 * toViewRect maps backdrop pixels to view coordinates, and renderCollage maps stickers back into
 * backdrop pixels for saving.
 */
package com.km.funphotoeffects.screens.sunmoon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ads.core.AdManager;
import com.km.funphotoeffects.R;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.fruitface.FaceRegions;
import com.km.funphotoeffects.fruitface.SampledBitmapLoader;
import com.km.funphotoeffects.util.SaveImageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle sticker creation from selectable stickers.
 */
public class StickerActivityMoon extends FragmentActivity implements View.OnClickListener, StickerViewMoon.OnButtonClickListener, StickerViewMoon.OnTapListener {

    private StickerViewMoon stickerView;
    /**
     * Drawable id of the current backdrop; loadSticker uses it to look up the sticker's target
     * region.
     */
    private int selectedResId;
    private LinearLayout categoryContainer;
    private ImageButton doneButton;
    private Point screenSize;
    private RelativeLayout categoryLayout;

    boolean active;

    /**
     * The thumbnail order follows this array, and each thumbnail's view id is 1000 plus its index
     * here; onCreate uses entry 0 as the starting backdrop.
     */
    private int[] stickerResIds = {
            R.drawable.moon1,
            R.drawable.moon2,
            R.drawable.moon3,
            R.drawable.moon4,
            R.drawable.sun1,
            R.drawable.sun2,
            R.drawable.sun3,
            R.drawable.sun4,

    };

    public StickerActivityMoon() {
        active = true;
    }

    /**
     * With scaled true, BitmapFactory scales the drawable by screen density; with false, the
     * bitmap keeps the file's own pixel size. Any decode exception is logged and null is returned,
     * so callers can receive null.
     */
    private Bitmap decodeResource(int resource, boolean scaled) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inDither = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                option.inScaled = true;
            } else {
                option.inScaled = false;
            }
            Resources res = this.getResources();
            bitmap = BitmapFactory.decodeResource(res, resource, option);

        } catch (Exception ex) {
            Log.v("ERROR", ex.toString());
        }

        return bitmap;
    }

    @Deprecated
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private static Point getScreenSize(Display display) {

        Point point = new Point();

        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    /**
     * Precondition: screenSize, doneButton and a base bitmap must already be set, because the
     * region centre is read from the base bitmap.
     */
    private void loadSticker(String pImagePath) {

        // fit the base image to the screen and drop earlier stickers.
        stickerView.fitToScreen(screenSize);
        stickerView.clearImages();

        // points holds a centre (0, 1) and a size (2, 3) in backdrop pixels. For example, centre
        // (300, 400) and size (200, 100) give the rectangle 200..400 by 350..450.
        float points[] = FaceRegions.getMoonSunPoints(selectedResId);
        float startPosX = points[0] - points[2] / 2;
        float startPosY = points[1] - points[3] / 2;
        float endPosX = points[0] + points[2] / 2;
        float endPosY = points[1] + points[3] / 2;

        //position and size of sticker in screen's scale.
        RectF posRect = new RectF(startPosX, startPosY, endPosX, endPosY);

        //which is in input image's scale.
        Bitmap facePhoto = new SampledBitmapLoader(this, screenSize.x, screenSize.y).loadBitmap(pImagePath, true);

        if (inputRects != null) {
            Rect rectLeft = inputRects.get(0);
            Rect rectRight = inputRects.get(1);
        }

        // Converts the region from backdrop pixels to view coordinates, so it must run while the
        // current base bitmap is still set.
        Rect targetPosRect = toViewRect(screenSize, posRect);

        Bitmap outputBitmap = stickerView.getBitmap();
        int x = (int) posRect.centerX();
        int y = (int) posRect.centerY();

        Bitmap blend;
        // getPixel throws if the region centre lies outside the base bitmap, so every region must
        // be centred inside its backdrop.
        int pixel = outputBitmap.getPixel(x, y);
        int redValue = Color.red(pixel);
        int blueValue = Color.blue(pixel);
        int greenValue = Color.green(pixel);
        int alphaValue = Color.alpha(pixel);
        Color.argb(alphaValue, redValue, greenValue, blueValue);
        Color.argb(127, redValue, greenValue, blueValue);
        // Draws the base onto a new ARGB_8888 bitmap, first at alpha 76 and then at full alpha.
        // The result replaces the base bitmap below.
        blend = blendBitmaps(outputBitmap, outputBitmap, 76, 255);

        stickerView.setBaseBitmap(blend);
        Resources res = getResources();
        StickerItem sImage = new StickerItem(facePhoto, res);
        stickerView.addImage(sImage);
        // The sticker was appended just above, so "last image" is this photo, now placed at the
        // region.
        stickerView.updateLastImage(getBaseContext(), targetPosRect);
        stickerView.invalidate();
        // Done only appears once a sticker exists, because renderCollage draws the sticker list.
        doneButton.setVisibility(View.VISIBLE);

    }

    private void populateCategories() {
        categoryLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < stickerResIds.length; index++) {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            // The fixed 1000 offset lets the shared click handler recover the array index. For
            // example, id 1003 maps to stickerResIds[3].
            rl.setId(1000 + index);
            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    int index = id - 1000;
                    int resId = stickerResIds[index];
                    selectedResId = resId;

                    // The backdrop is decoded here without density scaling, unlike the scaled
                    // decode in onCreate. loadSticker then reloads the photo from inputPath onto
                    // it.
                    Bitmap outputBitmap = decodeResource(resId, false);
                    stickerView.setBaseBitmap(outputBitmap);
                    stickerView.invalidate();

                    loadSticker(inputPath);
                }
            });
            ImageView iv = (ImageView) rl.findViewById(R.id.imageViewCategoryIcon);
            iv.setBackgroundResource(stickerResIds[index]);
            categoryContainer.addView(rl);
        }
    }

    /**
     * Copying to a mutable ARGB_8888 bitmap is needed because a Canvas can only draw into a
     * mutable bitmap, and it leaves the view's base untouched.
     */
    public Bitmap renderCollage() {

        Bitmap newBmp = stickerView.getBitmap();
        newBmp = newBmp.copy(Bitmap.Config.ARGB_8888, true);

        List<StickerItem> items = stickerView.getImages();
        Canvas cv = new Canvas(newBmp);

        float w = screenSize.x;
        float h = screenSize.y;

        newBmp.getHeight();
        newBmp.getWidth();

        int imageHeight = newBmp.getHeight();
        int imageWidth = newBmp.getWidth();

        // imageBounds holds margins, not coordinates, so the displayed image height is the screen
        // height minus both vertical margins. These margins come from the last onDraw, which
        // measures the view itself, so this only matches while the view fills screenSize.
        int height = (int) (h - stickerView.imageBounds.top * 2);
        int width = (int) (w - stickerView.imageBounds.left * 2);

        // This is the inverse of toViewRect: backdrop pixels per view pixel. A 540 px image shown
        // 1080 px tall gives 0.5.
        float scaleHeight = imageHeight * 1.0f / height * 1.0f;
        float scaleWidth = imageWidth * 1.0f / width * 1.0f;

        Rect dst = new Rect(0, 0, newBmp.getWidth(), newBmp.getHeight());

        for (int index = 0; index < items.size(); index++) {
            StickerItem image = items.get(index);
            Paint paint = image.getPaint();
            paint.setAlpha(image.getAlpha());
            Bitmap bitmap = image.getBitmap();
            float angle = image.getAngle();
            float left = image.getMinX();
            float right = image.getMaxX();
            float bottom = image.getMaxY();
            float top = image.getMinY();

            // The left and right margins are equal, as are top and bottom, so subtracting either
            // one from each edge removes the letterbox offset.
            left = left - stickerView.imageBounds.left;
            right = right - stickerView.imageBounds.right;
            top = top - stickerView.imageBounds.top;
            bottom = bottom - stickerView.imageBounds.bottom;

            // Worked example: with a 0-pixel left margin, a 420-pixel top margin and scale 0.5,
            // the view rect (200, 620, 600, 820) becomes (100, 100, 300, 200).
            left = left * scaleWidth;
            right = right * scaleWidth;
            top = top * scaleHeight;
            bottom = bottom * scaleHeight;

            RectF dstf = new RectF(left, top, right, bottom);

            // Each sticker is rotated about its own centre. save and restore keep one sticker's
            // rotation from carrying over to the next.
            cv.save();
            float cx = (right + left) / 2;
            float cy = (bottom + top) / 2;
            cv.translate(cx, cy);
            // The item angle is in radians and Canvas.rotate takes degrees.
            cv.rotate(angle * 180 / (float) Math.PI);
            cv.translate(-cx, -cy);
            cv.drawBitmap(bitmap, null, dstf, paint);
            cv.restore();
        }
        return newBmp;
    }

    /**
     * The base is drawn first at baseAlpha, then the top bitmap over it at topAlpha, both at the
     * origin, onto a new bitmap the size of the base.
     */
    Bitmap blendBitmaps(Bitmap topBitmap, Bitmap baseBitmap, int baseAlpha, int topAlpha) {
        Paint paint = new Paint();
        paint.setAlpha(baseAlpha);
        Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, paint);
        paint.setAlpha(topAlpha);
        canvas.drawBitmap(topBitmap, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * Maps a rectangle in backdrop pixels to view coordinates: it scales by the displayed size
     * over the bitmap size, then adds the margins. Worked example: a 1080x1920 screen with a
     * 540x540 bitmap gives a 420 top margin and scale 2, so (100, 100, 300, 200) becomes (200,
     * 620, 600, 820).
     */
    public Rect toViewRect(Point screenSize, RectF posRect) {

        Rect targetRect = new Rect();
        Bitmap bitmap = stickerView.getBitmap();

        // compute size of screen compare to size in before onDraw.
        float w = screenSize.x;
        float h = screenSize.y;

        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();

        int height = (int) (h - stickerView.imageBounds.top * 2);
        int width = (int) (w - stickerView.imageBounds.left * 2);

        float scaleHeight = height * 1.0f / imageHeight * 1.0f;
        float scaleWidth = width * 1.0f / imageWidth * 1.0f;

        float left = posRect.left;
        float right = posRect.right;
        float top = posRect.top;
        float bottom = posRect.bottom;

        left = left * scaleWidth;
        right = right * scaleWidth;
        top = top * scaleHeight;
        bottom = bottom * scaleHeight;

        left = left + stickerView.imageBounds.left;
        // The right margin equals the left margin, so this shifts both horizontal edges by the
        // same amount.
        right = right + stickerView.imageBounds.right;
        top = top + stickerView.imageBounds.top;
        bottom = bottom + stickerView.imageBounds.bottom;

        targetRect.set((int) left, (int) top, (int) right, (int) bottom);
        return targetRect;
    }

    @Override
    public void onTap(Object pTarget, TouchPoints pTouchInfo) {
    }

    private String inputPath;

    /**
     * Rectangles read from the "array" intent extra; they stay null when the extra is absent.
     */
    private ArrayList<Rect> inputRects;

    ProgressDialog progressDialog = null;

    @Override
    public void onBackPressed() {
        // The ad is offered before the default back handling runs.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_moon);

        stickerView = (StickerViewMoon) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);

        Bitmap baseBitmap;
        selectedResId = stickerResIds[0];
        // The starting backdrop is decoded with density scaling; the border uses the same setting.
        baseBitmap = decodeResource(selectedResId, true);
        Bitmap borderBitmap;
        borderBitmap = decodeResource(R.drawable.bg_mainframe, true);
        stickerView.setBorderBg(borderBitmap);

        stickerView.setBaseBitmap(baseBitmap);
        stickerView.invalidate();

        categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        doneButton = (ImageButton) findViewById(R.id.buttonDone);
        doneButton.setVisibility(View.GONE);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // screenSize must be measured before loadSticker, which fits and positions against it.
        screenSize = getScreenSize(display);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.text_please_wait));
        progressDialog.setMessage(getString(R.string.text_creating_collage));

        Bundle extras = getIntent().getExtras();
        // A sticker is only loaded when an "inputpath" extra exists; otherwise only the backdrop
        // and thumbnails appear.
        if (extras != null && extras.getString("inputpath") != null) {
            inputPath = extras.getString("inputpath");
            inputRects = getIntent().getParcelableArrayListExtra("array");
            loadSticker(inputPath);
        }
        populateCategories();

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public void onClick(View view) {
        // Flattens the backdrop and stickers into one bitmap and starts SaveImageTask with it via
        // execute().
        if (view.getId() == R.id.buttonDone) {
            Bitmap collageBitmap;
            collageBitmap = renderCollage();
            SaveImageTask saveTask = new SaveImageTask(this, collageBitmap);
            saveTask.execute();
        }
    }
}
