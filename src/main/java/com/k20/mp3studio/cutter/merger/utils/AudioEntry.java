package com.k20.mp3studio.cutter.merger.utils;

/**
 * One song on its way through the mixer. fileUrl points at the source file, then at its decoded
 * raw PCM.
 */
public class AudioEntry {
    public long id;
    public String album;
    public String artist;
    public long duration;
    public String fileName;
    public String fileUrl;
    public String mime;
}
