/*
 * Holds the metadata of one song as plain getter and setter pairs, with no validation or derived
 * values. Ids and the duration are kept as strings; SongAdapter parses the duration as
 * milliseconds and takes the file extension from the full path.
 */
package com.k20.mp3studio.cutter.merger;

import android.graphics.Bitmap;

public class SongModel {
    /**
     * Every field starts null; SongAdapter needs songduration and songFullpath set before a row is
     * drawn, since it parses and slices them.
     */
    private String songID, artistname, songduration, songname, genretype, albumName, songFullpath, albumId, artistId, songTitle;
    /**
     * Separate from the playing map in SongAdapter, which does not read this flag.
     */
    private boolean isplaying;
    /**
     * Encoded image bytes; SongAdapter decodes them with BitmapFactory and shows a default
     * drawable when this is null.
     */
    private byte[] SongImage;
    private Bitmap bitmap;

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public String getSongname() {
        return songname;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }

    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getGenretype() {
        return genretype;
    }

    public void setGenretype(String genretype) {
        this.genretype = genretype;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSongduration() {
        return songduration;
    }

    public void setSongduration(String songduration) {
        this.songduration = songduration;
    }

    public String getSongFullpath() {
        return songFullpath;
    }

    public void setSongFullpath(String songFullpath) {
        this.songFullpath = songFullpath;
    }

    public byte[] getSongImage() {
        return SongImage;
    }

    /**
     * Stores the array reference it is given.
     */
    public void setSongImage(byte[] songImage) {
        SongImage = songImage;
    }

    public boolean isIsplaying() {
        return isplaying;
    }

    public void setIsplaying(boolean isplaying) {
        this.isplaying = isplaying;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}
