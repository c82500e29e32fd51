/*
 * Immutable record of one song's ids, names, duration and file path. It can be written to a Parcel
 * and read back, so screens can pass it in intents.
 */
package com.k20.mp3studio.cutter.merger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio row of the media store. Passed between screens as the "Song" extra.
 */
public class Song implements Parcelable {

    private final long songId;
    private final String songName;
    private final String artistName;
    private final String albumName;
    private final long albumId;
    private final long songDuration;
    private final String location;

    public Song(long songId, String songName, String artistName, String albumName, long albumId,
                long songDuration, String location) {
        this.songId = songId;
        this.songName = songName;
        this.artistName = artistName;
        this.albumName = albumName;
        this.albumId = albumId;
        this.songDuration = songDuration;
        this.location = location;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow the order writeToParcel writes:
     * id, name, artist, album, album id, duration, location.
     */
    protected Song(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readLong(),
                in.readLong(), in.readString());
    }

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Negative when the media store knows no album for the song.
     */
    public long getAlbumId() {
        return albumId;
    }

    /**
     * In milliseconds.
     */
    public long getSongDuration() {
        return songDuration;
    }

    /**
     * The file path.
     */
    public String getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order must match the read order in Song(Parcel). Changing one without the other
     * puts values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeString(songName);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeLong(albumId);
        dest.writeLong(songDuration);
        dest.writeString(location);
    }

    /**
     * Required by Parcelable. Intents use it to rebuild Song objects, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
