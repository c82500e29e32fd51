package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The typefaces of src/main/assets, each loaded once.
 */
public final class FontManager {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    private FontManager() {
    }

    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
