package com.k20.mp3studio.cutter.merger.utils;

import java.io.File;
import java.io.IOException;

// SKELETON: to be written
public class MultiAudioMixer {
    public static MultiAudioMixer createAudioMixer() { return null; }
    public void setOnAudioMixListener(OnAudioMixListener l) { }
    public void mixAudios(File[] files) { }
    public interface OnAudioMixListener {
        void onMixing(byte[] data) throws IOException;
        void onMixError(int errorCode);
        void onMixComplete();
    }
}
