/*
 * Stores two int colours in the default shared preferences under fixed keys, white for the text
 * and green for the shadow until saved.
 */
package com.km.textartlib;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The last text and shadow colours chosen in the colour picker, kept in the default preferences.
 * The text colour uses the key TextArtLibActivity reads at start ("color_2").
 */
public class ColorPrefs {
    /**
     * Both the getter and the saver use this constant, so they always agree on the key.
     */
    private static final String TEXT_COLOR = "color_2";
    private static final String SHADOW_COLOR = "shadow_color";

    public static int getTextColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(TEXT_COLOR, Color.WHITE);
    }

    public static void saveTextColor(Context context, int color) {
        // apply writes to disk in the background; the in-memory value changes at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(TEXT_COLOR, color).apply();
    }

    public static int getShadowColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SHADOW_COLOR, Color.GREEN);
    }

    public static void saveShadowColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SHADOW_COLOR, color).apply();
    }
}
