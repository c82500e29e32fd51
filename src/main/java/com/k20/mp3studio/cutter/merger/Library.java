package com.k20.mp3studio.cutter.merger;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The songs and albums of the media store. The lists are filled in place by each scan, so
 * adapters that hold them see the new rows after notifyDataSetChanged().
 */
public final class Library {

    public interface LibraryRefreshListener {
        void onLibraryRefreshed();
    }

    private static final ArrayList<Song> songs = new ArrayList<>();
    private static final ArrayList<Album> albums = new ArrayList<>();
    private static final ArrayList<LibraryRefreshListener> listeners = new ArrayList<>();

    private Library() {
    }

    public static void scanAll(Context context) {
        readSongs(context);
        readAlbums(context);
        notifyListeners();
    }

    public static void scanOnlySongs(Context context) {
        readSongs(context);
        notifyListeners();
    }

    private static void readSongs(Context context) {
        String selection = null;
        String[] selectionArgs = null;
        // The Setting screen's switch: when off, audio under a WhatsApp folder is left out.
        if (!Prefs.getPrefs(context).getBoolean("prefEnableWhatsAppPlaying", true)) {
            selection = MediaStore.Audio.Media.DATA + " NOT LIKE ?";
            selectionArgs = new String[]{"%/WhatsApp%"};
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA
                }, selection, selectionArgs, null);
        songs.clear();
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(6);
            String title = cursor.getString(1);
            if (title == null || title.isEmpty()) {
                title = new File(path).getName();
            }
            songs.add(new Song(cursor.getLong(0), title, cursor.getString(2), cursor.getString(3),
                    cursor.isNull(4) ? -1 : cursor.getLong(4), cursor.getLong(5), path));
        }
        cursor.close();
        // The letter index maps of the lists assume this order.
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                return a.getSongName().compareToIgnoreCase(b.getSongName());
            }
        });
    }

    private static void readAlbums(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ALBUM_ART
                }, null, null, MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE");
        albums.clear();
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3)));
        }
        cursor.close();
    }

    private static void notifyListeners() {
        for (LibraryRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onLibraryRefreshed();
        }
    }

    public static List<Song> getSongs() {
        return songs;
    }

    public static List<Album> getAlbums() {
        return albums;
    }

    /**
     * The song whose file is at path, or null when the library has none.
     */
    public static Song getSongByPath(String path) {
        for (Song song : songs) {
            if (song.getLocation().equals(path)) {
                return song;
            }
        }
        return null;
    }

    /**
     * The index in getSongs() of the song with that id, or -1.
     */
    public static int findSongpostion(int songId) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getSongId() == songId) {
                return i;
            }
        }
        return -1;
    }

    public static void addRefreshListener(LibraryRefreshListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeRefreshListener(LibraryRefreshListener listener) {
        listeners.remove(listener);
    }
}
