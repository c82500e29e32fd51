/*
 * Robolectric tests of the song library and the screens built on it. They cover scanning and
 * sorting, the WhatsApp-audio setting, the home menu's refresh and setting items, playback from a
 * folder list, and the letter index of FastScrollRecyclerView. addSong seeds each case by writing
 * a file under external storage, inserting its media-store row and giving ShadowMediaPlayer a
 * one-second duration for it. Tests can then play songs and move playback on by idling the main
 * looper.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() {
        Device.registerProviders();
    }

    /**
     * A file of the device's storage with its media store row, playable for 1 s.
     */
    static String addSong(String title, String folder, String album) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds only the title's bytes; playback relies on the media info registered
            // below, not on real audio.
            out.write(title.getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.DURATION, 1000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Duration 1000 ms with no preparation delay: the song prepares at once and completes
        // after one second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getAbsolutePath();
    }

    private static List<String> songNames() {
        List<String> names = new ArrayList<>();
        for (Song song : Library.getSongs()) {
            names.add(song.getSongName());
        }
        return names;
    }

    @Test
    public void scanSortsSongsByNameAndGroupsAlbums() throws IOException {
        addSong("beta", "Music", "Second");
        addSong("Alpha", "Music", "First");
        addSong("charlie", "Music", "Second");
        // Kept so that scanAll can be shown below to refill this same list rather than replace it.
        List<Song> held = Library.getSongs();
        final int[] refreshed = {0};
        Library.addRefreshListener(new Library.LibraryRefreshListener() {
            @Override
            public void onLibraryRefreshed() {
                refreshed[0]++;
            }
        });
        Library.scanAll(RuntimeEnvironment.getApplication());

        assertSame(held, Library.getSongs());
        // Sorted by name, whatever the insertion order of beta, Alpha, charlie.
        assertEquals(Arrays.asList("Alpha", "beta", "charlie"), songNames());
        assertEquals(1, refreshed[0]);
        // Three songs make two albums, First (from Alpha) sorting ahead of Second; beta and
        // charlie share Second and so share an album id.
        assertEquals(2, Library.getAlbums().size());
        assertEquals("First", Library.getAlbums().get(0).getAlbumName());
        assertEquals(Library.getSongs().get(1).getAlbumId(), Library.getSongs().get(2).getAlbumId());
        // findSongpostion maps beta's song id back to its index 1 in the sorted list.
        assertEquals(1, Library.findSongpostion((int) Library.getSongs().get(1).getSongId()));
    }

    @Test
    public void settingSwitchStoresItsValueAndTheScanFollowsIt() throws IOException {
        addSong("song", "Music", "A");
        addSong("voice", "WhatsApp/Media/WhatsApp Audio", "B");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        SwitchCompat whatsApp = setting.findViewById(R.id.WhatappAudioSwitchCompat);
        // The switch starts checked, so the voice note under WhatsApp/Media/WhatsApp Audio is
        // included before any click.
        assertTrue(whatsApp.isChecked());

        whatsApp.performClick();
        // Reading with a default of true proves that false was stored, and the rescan after the
        // click drops the WhatsApp folder's song.
        assertFalse(Prefs.getPrefs(setting).getBoolean("prefEnableWhatsAppPlaying", true));
        assertEquals(Arrays.asList("song"), songNames());

        whatsApp.performClick();
        // The default is false here, so true must really have been written back.
        assertTrue(Prefs.getPrefs(setting).getBoolean("prefEnableWhatsAppPlaying", false));
        assertEquals(Arrays.asList("song", "voice"), songNames());
    }

    @Test
    public void homeMenuRefreshesTheLibraryAndOpensSetting() throws IOException {
        Selection home = Robolectric.buildActivity(Selection.class).setup().get();
        // Added after Selection was built, so only the Refresh item's rescan can make it appear.
        addSong("new", "Music", "A");
        shadowOf(home).clickMenuItem(R.id.Refresh);
        assertEquals(Arrays.asList("new"), songNames());

        shadowOf(home).clickMenuItem(R.id.Setting);
        assertEquals(Setting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedSongPlaysAndTheQueueMovesOn() throws IOException {
        List<String> paths = new ArrayList<>();
        for (String title : new String[]{"one", "two", "three"}) {
            paths.add(addSong(title, "rock", "A"));
        }
        Library.scanAll(RuntimeEnvironment.getApplication());
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("clickedfolder", "rock")).setup().get();
        FastScrollRecyclerView list = folder.findViewById(R.id.list);
        // sorted: one, three, two
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Position 1 is three, and its 1000 ms duration shows as 00:01.
        assertEquals("00:01", ((TextView) row.findViewById(R.id.songduration)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The tapped row plays paths.get(2), which is three.
        assertEquals(DataSource.toDataSource(paths.get(2)), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // One second later three completes, and a second player is created for two, the next row.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(paths.get(1)), players.get(1).getDataSource());

        // Another second ends two, the last row, and no new player appears, so the queue stops at
        // the end of the list.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, players.size());
    }

    @Test
    public void touchOnTheIndexScrollsToTheLettersFirstSong() throws IOException {
        // Two songs per letter, a1 a2 through z2, give 52 rows and 26 sections.
        for (char letter = 'a'; letter <= 'z'; letter++) {
            addSong(letter + "1", "index", "A");
            addSong(letter + "2", "index", "A");
        }
        Library.scanAll(RuntimeEnvironment.getApplication());
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("clickedfolder", "index")).setup().get();
        FastScrollRecyclerView list = folder.findViewById(R.id.list);
        assertEquals(26, list.getSections().length);

        // the letters share the height: "M" is the 13th of 26
        float y = list.getHeight() * 12.5f / 26;
        long now = SystemClock.uptimeMillis();
        // The touch falls 2 px inside the right edge, within the strip, so onInterceptTouchEvent
        // claims it for the index.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
        ShadowLooper.idleMainLooper();
        // Forces a layout pass, so the layout manager's visible positions reflect the scroll.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // (int)(12.5 / 26 × height × 26 / height) = 12 picks the 13th letter, whose first song is
        // row 12 × 2 = 24, scrolled to the top with offset 0.
        assertEquals(24, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
