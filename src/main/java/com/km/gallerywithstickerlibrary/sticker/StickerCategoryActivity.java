/*
 * Lets the user pick bundled stickers and returns them as files. selected holds drawable ids in
 * tap order, and each tap toggles an id in that list and recolours the tapped cell. Done decodes
 * each selected drawable, writes it with ImageSaver.saveToTempFile under its resource entry name,
 * and returns the paths. Back finishes without setting a result, so the caller gets the Activity
 * default, RESULT_CANCELED.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.km.funphotoeffects.R;
import com.km.funphotoeffects.util.ImageSaver;

import java.util.ArrayList;

/**
 * The sticker picker: a grid of the bundled stickers, where a tap selects or deselects one. Done
 * writes the selected stickers as PNG files and finishes with RESULT_OK and their paths in
 * "StickerpathList", in the order they were picked. The caller may set the bar's icons with the
 * drawable ids in "back_button", "done_button" and "top_bar".
 */
public class StickerCategoryActivity extends Activity {
    /**
     * The grid shows these in array order.
     */
    private static final int[] STICKERS = { R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6 };
    /**
     * Opaque ARGB colour behind a selected cell.
     */
    private static final int SELECTED_COLOR = 0xFFFFB300;
    /**
     * A list rather than a set, so the result keeps pick order.
     */
    private final ArrayList<Integer> selected = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_category);
        Intent intent = getIntent();
        ((ImageView) findViewById(R.id.stickerBack)).setImageResource(
                intent.getIntExtra("back_button", R.drawable.ic_backarrow));
        ((ImageView) findViewById(R.id.stickerDone)).setImageResource(
                intent.getIntExtra("done_button", R.drawable.selector_done_btn_large));
        // Each extra falls back to the app's own drawable when the caller gives none.
        findViewById(R.id.stickerTopBar).setBackgroundResource(intent.getIntExtra("top_bar", R.drawable.bg_tab));

        GridLayout grid = (GridLayout) findViewById(R.id.stickerGrid);
        // Square cells share the screen width: with 1080 px and three columns each cell is 360 px,
        // with 36 px of padding.
        int size = getResources().getDisplayMetrics().widthPixels / grid.getColumnCount();
        for (final int resId : STICKERS) {
            ImageView view = new ImageView(this);
            view.setImageResource(resId);
            view.setPadding(size / 10, size / 10, size / 10, size / 10);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Boxing matters: remove(Integer) removes the value, whereas remove(int) would
                    // remove by index; when it returns false the id was absent and is added.
                    if (!selected.remove(Integer.valueOf(resId))) {
                        selected.add(resId);
                    }
                    // The highlight is derived from the list, so it always matches the selection.
                    v.setBackgroundColor(selected.contains(resId) ? SELECTED_COLOR : Color.TRANSPARENT);
                }
            });
            grid.addView(view, size, size);
        }
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickDone(View v) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int resId : selected) {
            // Each sticker is decoded and written on the UI thread as Done is handled.
            Bitmap sticker = BitmapFactory.decodeResource(getResources(), resId);
            // The file is named by the resource entry name, so picking the same sticker again
            // overwrites its earlier file.
            paths.add(ImageSaver.saveToTempFile(sticker, sticker.getWidth(), sticker.getHeight(),
                    getResources().getResourceEntryName(resId)).getPath());
        }
        // The paths go back under "StickerpathList".
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
        finish();
    }
}
