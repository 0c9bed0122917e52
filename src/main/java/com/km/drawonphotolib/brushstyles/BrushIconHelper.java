/*
 * Keeps the selection as one int under a fixed key in the default SharedPreferences, so every row
 * and later sessions see it. markSelected writes it, and showIcon compares each button's selected
 * id against it.
 */
package com.km.drawonphotolib.brushstyles;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * Remembers which brush button is selected, and shows a button's icon accordingly.
 */
public class BrushIconHelper {
    private static final String SELECTED = "draw_on_photo_lib_selected_brush";

    /**
     * Marks the button whose selected icon is selectedResId.
     */
    public static void markSelected(Context context, int selectedResId) {
        // apply updates the in-memory value at once, so a showIcon right after this call sees the
        // new id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SELECTED, selectedResId).apply();
    }

    /**
     * Shows the selected or the normal icon of a button tagged with its {normal, selected} pair.
     */
    static void showIcon(TextView button) {
        int[] icons = (int[]) button.getTag();
        int selected = PreferenceManager.getDefaultSharedPreferences(button.getContext()).getInt(SELECTED, 0);
        // Resource ids are never 0, so the default of 0 shows every icon as normal; the icon sits
        // above the text.
        button.setCompoundDrawablesWithIntrinsicBounds(0, icons[selected == icons[1] ? 1 : 0], 0, 0);
    }
}
