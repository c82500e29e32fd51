package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public final class Navigate {

    private Navigate() {
    }

    /**
     * Starts the activity with the value as the key's extra.
     */
    public static void to(Context context, Class<?> activity, String key, Parcelable value) {
        context.startActivity(new Intent(context, activity).putExtra(key, value));
    }
}
