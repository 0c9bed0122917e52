/*
 * Reads and writes one int colour under a fixed key in the app's default shared preferences, so
 * the choice outlives the process.
 */
package com.km.funphotoeffects.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The last brush colour confirmed in the colour picker, kept in the default preferences; red
 * until one is chosen.
 */
public class ColorPreferences {
    private static final String BRUSH_COLOR = "brush_color";

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BRUSH_COLOR, Color.RED);
    }

    public static void setColor(Context context, int color) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getColor sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(BRUSH_COLOR, color).apply();
    }
}
