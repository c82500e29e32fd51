/*
 * Gives every caller the same app-private preferences file, named by Constant.PREFERENCE_TAG.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    private Prefs() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constant.PREFERENCE_TAG, Context.MODE_PRIVATE);
    }
}
