package com.k20.mp3studio.cutter.merger.utils;

import java.io.IOException;

// SKELETON: to be written
public class AudioDecoder {
    public static AudioDecoder createDefualtDecoder(String path) { return null; }
    public void decodeToFile(String out) throws IOException { }
}
