/*
 * Loads the photo scaled to the screen and shows it letterboxed in CropView, with a square box at
 * 80% of its shorter side. Dragging moves the box, but only within the photo. On Save, crop maps
 * the box back to photo pixels through the ratio of photo width to shown width, and the resulting
 * bitmap goes to SaveImageTask.
 */
package com.km.funphotoeffects.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.util.ImageLoader;
import com.km.funphotoeffects.util.SaveImageTask;

/**
 * Shows the photo of "image-path" with a square crop box that follows the finger; Save cuts the
 * photo's region under the box out and saves it.
 */
public class CropImage extends Activity {
    private Bitmap photo;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        photo = ImageLoader.decodeSampledBitmap(this, metrics.widthPixels, metrics.heightPixels, true, null,
                getIntent().getStringExtra("image-path"));
        // With no readable photo the screen closes at once instead of showing an empty view.
        if (photo == null) {
            finish();
            return;
        }
        cropView = new CropView(this, photo);
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveImageTask(CropImage.this, cropView.crop()).execute();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the crop view take all the space the button leaves.
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(save);
        setContentView(layout);
    }

    static class CropView extends View {
        private final Bitmap photo;
        private final RectF imageRect = new RectF();
        private final RectF box = new RectF();
        private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        CropView(Context context, Bitmap photo) {
            super(context);
            this.photo = photo;
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4);
            boxPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the photo inside the view. A 2000x1000 photo in a 1000x1600 view gets scale 0.5
            // and shows as 1000x500 at top 550. The box side is then 400, placed at (300,
            // 600)-(700, 1000).
            float scale = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());
            float iw = photo.getWidth() * scale, ih = photo.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            float side = Math.min(iw, ih) * 0.8f;
            box.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2, imageRect.centerX() + side / 2,
                    imageRect.centerY() + side / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(photo, null, imageRect, null);
            canvas.drawRect(box, boxPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // dx is clamped between the gaps to the left and right of the box, so the box never
            // leaves imageRect; in the example it can move at most 300 either way.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = Math.max(imageRect.left - box.left, Math.min(imageRect.right - box.right, event.getX() - lastX));
                float dy = Math.max(imageRect.top - box.top, Math.min(imageRect.bottom - box.bottom, event.getY() - lastY));
                box.offset(dx, dy);
                invalidate();
            }
            // Recorded on every event, the down included, so the first move is measured from the
            // touch point.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true for the down keeps the following moves coming to this view.
            return true;
        }

        /** The photo's pixels under the box. */
        Bitmap crop() {
            // Continuing the example: scale 2, side 800, left (300 - 0) * 2 = 600, top (600 - 550)
            // * 2 = 100.
            float scale = photo.getWidth() / imageRect.width();
            int side = Math.round(box.width() * scale);
            // Capping at width minus side keeps rounding from pushing the region a pixel past the
            // edge, which createBitmap rejects.
            int left = Math.min(Math.round((box.left - imageRect.left) * scale), photo.getWidth() - side);
            int top = Math.min(Math.round((box.top - imageRect.top) * scale), photo.getHeight() - side);
            return Bitmap.createBitmap(photo, Math.max(0, left), Math.max(0, top), side, side);
        }
    }
}
