/*
 * Writes one string under a fixed key. apply updates the in-memory preferences at once and writes
 * to disk in the background.
 */
package com.km.funphotoeffects.photomirror;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The mirror setting, kept in the default preferences.
 */
public class MirrorPreferences {
    private static final String MIRROR_SETTING = "mirror_setting";

    public static void saveSetting(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MIRROR_SETTING, value).apply();
    }
}
