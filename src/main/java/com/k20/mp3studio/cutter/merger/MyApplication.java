package com.k20.mp3studio.cutter.merger;

import android.app.Application;
import android.os.Environment;

import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class MyApplication extends Application {

    public static final String TAG = "Mp3Studio";

    /**
     * Raw audio made while mixing; emptied after each mix.
     */
    public static String TEMP_AUDIO_PATH;
    /**
     * Where the mixer writes its songs, beside My Creation/MergedSong.
     */
    public static String RECORD_AUDIO_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        File root = new File(Environment.getExternalStorageDirectory(), "Mp3Studio");
        TEMP_AUDIO_PATH = new File(root, "Temp").getAbsolutePath();
        RECORD_AUDIO_PATH = new File(root, "My Creation/MixedSong").getAbsolutePath();
    }

    public static AdRequest getAdRequest() {
        return new AdRequest();
    }
}
