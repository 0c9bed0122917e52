/*
 * Puts a user's photo onto a fruit picture. onCreate loads the first fruit and a background into a
 * FruitFaceView and, when an "inputpath" extra is present, placeFruit adds the photo as a sticker
 * inside that fruit's face region. Tapping a fruit icon swaps the fruit bitmap and calls
 * placeFruit again, and the Done button flattens the stickers onto a copy of the fruit bitmap with
 * renderCollage and passes it to SaveImageTask. selectedFruit, screenSize and the view's faceRect
 * are shared across these steps, and screenSize is set in onCreate before placeFruit first runs.
 */
package com.km.funphotoeffects.fruitface;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.km.funphotoeffects.sticker.StickerItem;
import com.km.funphotoeffects.sticker.GestureHandler.TouchPoints;
import com.km.funphotoeffects.util.SaveImageTask;

import java.util.ArrayList;
import java.util.List;

public class AddFruitFaceScreen extends FragmentActivity implements View.OnClickListener,
        FruitFaceView.OnButtonClickListener, FruitFaceView.OnTapListener {
    private ImageButton doneButton;
    private String inputPath;
    private ArrayList<Rect> faceRects;
    private LinearLayout categoryContainer;
    private RelativeLayout categoryLayout;
    private FruitFaceView stickerView;
    /**
     * Drawable id of the current fruit, one entry of fruitIds, also used as the key for
     * FaceRegions.getFruitFacePoints.
     */
    private int selectedFruit;
    /**
     * Display size in pixels, used to map between fruit-bitmap and view coordinates.
     */
    private Point screenSize;
    boolean isFirstRun = true;
    ProgressDialog progressDialog = null;
    /**
     * Order matters: each category view gets the id 1000 plus its index in this array.
     */
    private int fruitIds[] = {
            R.drawable.fruit_1,
            R.drawable.fruit_2,
            R.drawable.fruit_3,
            R.drawable.fruit_4,
            R.drawable.fruit_5,
            R.drawable.fruit_6,
            R.drawable.fruit_7,
            R.drawable.fruit_8,
            R.drawable.fruit_9,
            R.drawable.fruit_10,
            R.drawable.fruit_11,
            R.drawable.fruit_12
    };

    /**
     * Returns null when decoding throws; RGB_565 stores no alpha and uses half the memory per
     * pixel of ARGB_8888.
     */
    private Bitmap loadFruitBitmap(int resId, boolean scale) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scale) {
                // When scale is true the decoder scales to screen density; fruits load at their
                // raw size, which the face points are given in.
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            bitmap = BitmapFactory
                    .decodeResource(getResources(), resId, options);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // An available ad is shown before the default back handling finishes the activity.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onTap(Object sticker, TouchPoints touchPoints) {

    }

    @Override
    public void onClick(View v) {
        // Only the Done button is handled here; category views carry their own listeners.
        if (v.getId() == R.id.buttonDone) {
            // The collage is rendered right here, and only the saving is handed to SaveImageTask.
            Bitmap finalBitmap = renderCollage();
            new SaveImageTask(this, finalBitmap).execute();
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        stickerView = (FruitFaceView) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);
        selectedFruit = fruitIds[0];
        Bitmap fruitBitmap = loadFruitBitmap(selectedFruit, false);
        Bitmap bgBitmap = loadFruitBitmap(R.drawable.fruit_bg, true);
        stickerView.setBorderBg(bgBitmap);
        stickerView.setFruitBitmap(fruitBitmap);
        stickerView.invalidate();
        categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        doneButton = (ImageButton) findViewById(R.id.buttonDone);
        // Done stays hidden until placeFruit has put a photo on the fruit.
        doneButton.setVisibility(View.GONE);
        // Measured before placeFruit, which needs it to load the photo and to map the face rect
        // into view coordinates.
        screenSize = getScreenSize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.text_please_wait));
        progressDialog.setMessage(getString(R.string.text_creating_collage));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("inputpath") != null) {
                inputPath = extras.getString("inputpath");
                // The rects passed under the key "array"; placeFruit reads entries 0 and 1 when
                // the list is present.
                faceRects = getIntent().getParcelableArrayListExtra("array");
                placeFruit(inputPath);
            }
        }
        populateCategories();
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            // fall back for platforms without Display.getSize
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void placeFruit(String inputPath) {
        // The view's face rect is fitted and old stickers are dropped first, so each call leaves
        // exactly one photo sticker.
        stickerView.fitFaceRect(screenSize);
        stickerView.clearImages();
        // Read as centre x, centre y, width and height of the face area, in pixels of the unscaled
        // fruit bitmap.
        float[] fruitPoints = FaceRegions.getFruitFacePoints(selectedFruit);
        float faceCenterX = fruitPoints[0];
        float faceCenterY = fruitPoints[1];
        float halfWidth, halfHeight;
        halfWidth = fruitPoints[2] / 2;
        halfHeight = fruitPoints[3] / 2;

        // Example: points 200, 300, 160, 220 give a rect from (120, 190) to (280, 410).
        RectF destRect = new RectF((faceCenterX - halfWidth),
                (faceCenterY - halfHeight),
                (faceCenterX + halfWidth),
                (faceCenterY + halfHeight));
        Bitmap facePhoto = new SampledBitmapLoader(this, screenSize.x, screenSize.y).loadBitmap(inputPath,
                true);
        Rect face1 = null, face2 = null;
        if (faceRects != null) {
            face1 = faceRects.get(0);
            face2 = faceRects.get(1);

        }
        // Mapped before the fruit bitmap is replaced below; blendBitmaps returns a bitmap of the
        // same size, so the mapping stays valid.
        Rect finalRect = toViewRect(screenSize, destRect);
        Bitmap fruitBitmap = stickerView.getBitmap();
        // Samples the fruit at the face centre; Bitmap.getPixel throws if that point lies outside
        // the bitmap.
        int color = fruitBitmap.getPixel((int) destRect.centerX(), (int) destRect.centerY());
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha1 = Color.alpha(color);
        int sColor1 = Color.argb(alpha1, red, green, blue);
        int alpha2 = 127;
        int sColor2 = Color.argb(alpha2, red, green, blue);
        // The fruit bitmap is drawn over itself, first at alpha 76 and then fully opaque.
        Bitmap returnedBitmap = blendBitmaps(fruitBitmap, fruitBitmap, 76, 255);
        stickerView.setFruitBitmap(returnedBitmap);
        // The photo becomes the only sticker because clearImages ran above, so applyToLastImage
        // acts on it with finalRect.
        StickerItem firstSticker = new StickerItem(facePhoto, getResources());
        stickerView.addImage(firstSticker);
        stickerView.applyToLastImage(getBaseContext(), finalRect);

        stickerView.invalidate();
        doneButton.setVisibility(View.VISIBLE);
    }

    private void populateCategories() {
        categoryLayout.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int icount = 0; icount < fruitIds.length; icount++) {
            RelativeLayout rllayout = (RelativeLayout) li.inflate(R.layout.layout_category, null);
            // The id encodes the array index so the shared handler can find the fruit: the third
            // icon gets id 1002 and maps back to fruitIds[2].
            rllayout.setId(icount + 1000);
            rllayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int fruitResId = fruitIds[v.getId() - 1000];
                    selectedFruit = fruitResId;
                    Bitmap fruitBitmap = loadFruitBitmap(fruitResId, false);
                    // The new fruit must be set before placeFruit, which reads it through
                    // getBitmap for the rect mapping, the colour sample and the blend.
                    stickerView.setFruitBitmap(fruitBitmap);
                    stickerView.invalidate();
                    placeFruit(inputPath);
                }
            });
            ImageView iconView = (ImageView) rllayout.findViewById(R.id.imageViewCategoryIcon);
            iconView.setBackgroundResource(fruitIds[icount]);
            categoryContainer.addView(rllayout);
        }

    }

    public Bitmap renderCollage() {
        Bitmap dstBmp = stickerView.getBitmap();
        // Drawing goes onto a mutable ARGB_8888 copy, so the view's own bitmap is left unchanged.
        dstBmp = dstBmp.copy(Bitmap.Config.ARGB_8888, true);
        List<StickerItem> imagesList = stickerView.getImages();
        Canvas c = new Canvas(dstBmp);
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        float bitmapHeight = dstBmp.getHeight();
        float bitmapWidth = dstBmp.getWidth();

        // The fruit is taken to fill the screen minus margins of faceRect.left and faceRect.top on
        // each side; these scales are the inverse of toViewRect's, so a 1000-wide bitmap shown
        // across 500 pixels gives scaleX 2.
        int shownHeight = (int) (screenHeight - (2 * stickerView.faceRect.top));
        int shownWidth = (int) (screenWidth - (2 * stickerView.faceRect.left));
        float scaleY = bitmapHeight / shownHeight;
        float scaleX = bitmapWidth / shownWidth;
        for (StickerItem item : imagesList) {
            Paint paint = item.getPaint();
            paint.setAlpha(item.getAlpha());
            Bitmap bitmap = item.getBitmap();
            float angle = item.getAngle();
            float left, right, top, bottom;
            left = item.getMinX();
            right = item.getMaxX();
            bottom = item.getMaxY();
            top = item.getMinY();
            // Each edge is shifted by the matching faceRect edge, the reverse of the shift
            // toViewRect adds, before scaling into bitmap pixels.
            left -= stickerView.faceRect.left;
            right -= stickerView.faceRect.right;
            top -= stickerView.faceRect.top;
            bottom -= stickerView.faceRect.bottom;
            float mappedLeft = left * scaleX;
            float mappedRight = right * scaleX;
            float mappedTop = top * scaleY;
            float mappedBottom = bottom * scaleY;

            RectF mappedRect = new RectF(mappedLeft, mappedTop, mappedRight, mappedBottom);
            // The rotation pivots on the mapped rect's centre, and getAngle is in radians,
            // converted to degrees for Canvas.rotate; save and restore keep each sticker's
            // transform from reaching the next.
            c.save();
            float cx = (mappedRight + mappedLeft) / 2;
            float cy = (mappedBottom + mappedTop) / 2;
            c.translate(cx, cy);
            c.rotate(angle * 180 / (float) Math.PI);
            c.translate(-cx, -cy);
            c.drawBitmap(bitmap, null, mappedRect, paint);
            c.restore();
        }

        return dstBmp;
    }

    /**
     * Draws bitmap2 at alpha1 onto a transparent ARGB_8888 canvas the size of bitmap2, then
     * bitmap1 at alpha2 on top at the origin; at alpha2 255 an opaque bitmap1 covers the first
     * layer wherever they overlap.
     */
    Bitmap blendBitmaps(Bitmap bitmap1, Bitmap bitmap2, int alpha1, int alpha2) {
        Paint paint = new Paint();
        paint.setAlpha(alpha1);
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap2, 0, 0, paint);
        paint.setAlpha(alpha2);
        canvas.drawBitmap(bitmap1, 0, 0, paint);
        return bmOverlay;
    }

    /**
     * Converts a rect in fruit-bitmap pixels to view pixels by scaling with shown size over bitmap
     * size and shifting each edge by the matching faceRect edge, truncating to ints. Example:
     * shownWidth 500, bitmap width 1000 and faceRect.left 20 map left 200 to 200 * 0.5 + 20 = 120.
     */
    public Rect toViewRect(Point size, RectF rect) {
        Rect resultRect = new Rect();
        Bitmap fruitBitmap = stickerView.getBitmap();
        float screenWidth = size.x;
        float screenHeight = size.y;
        float bitmapHeight = fruitBitmap.getHeight();
        float bitmapWidth = fruitBitmap.getWidth();
        int shownHeight = (int) (screenHeight - (2 * stickerView.faceRect.top));
        int shownWidth = (int) (screenWidth - (2 * stickerView.faceRect.left));
        float scaleY = shownHeight / bitmapHeight;
        float scaleX = shownWidth / bitmapWidth;
        float leftval, rightval, topval, bottomval;
        leftval = rect.left;
        rightval = rect.right;
        topval = rect.top;
        bottomval = rect.bottom;
        leftval = leftval * scaleX + stickerView.faceRect.left;
        rightval = rightval * scaleX + stickerView.faceRect.right;
        topval = topval * scaleY + stickerView.faceRect.top;
        bottomval = bottomval * scaleY + stickerView.faceRect.bottom;
        resultRect.set((int) leftval, (int) topval, (int) rightval, (int) bottomval);
        return resultRect;
    }
}
