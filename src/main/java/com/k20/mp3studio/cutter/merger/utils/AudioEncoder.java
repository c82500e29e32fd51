package com.k20.mp3studio.cutter.merger.utils;

// SKELETON: to be written
public class AudioEncoder {
    public static AudioEncoder createAccEncoder(String raw) { return null; }
    public void encodeToFile(String out) { }
}
