package com.k20.mp3studio.cutter.merger.utils;

// SKELETON: to be written
public class MD5Util {
    public static String getMD5Str(String s) { return null; }
}
