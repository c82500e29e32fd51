package com.k20.mp3studio.cutter.merger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album of the media store. Passed to AlbumActivity as the "album" extra.
 */
public class Album implements Parcelable {

    private final long albumId;
    private final String albumName;
    private final String artistName;
    private final String artUri;

    public Album(long albumId, String albumName, String artistName, String artUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.artUri = artUri;
    }

    protected Album(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString());
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * The path of the album's art file, or null when it has none.
     */
    public String getArtUri() {
        return artUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeString(artUri);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
