/*
 * Checks that MusicPlayer's pages show songs, albums and folders built from the media store, and
 * that tapping an album or folder row starts a screen listing only that group's songs. setUp
 * registers the content providers for the media store and contacts, clears the library and inserts
 * three song rows. Only then does it start MusicPlayer, so the activity's own scan sees them. page
 * switches the pager and returns the list of the page's fragment, and texts reads one text view
 * from each row that is on screen.
 */
package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private String root;
    private MusicPlayer player;

    @Before
    public void setUp() {
        Device.registerProviders();
        // Empties the static lists, so only MusicPlayer's own scan can fill them.
        Library.scanAll(RuntimeEnvironment.getApplication());
        root = Environment.getExternalStorageDirectory().getPath();
        // alpha and Gamma share album Best but lie in folders Pop and Rock, so albums and folders
        // group the three songs differently.
        song("Beta", "Other", root + "/Music/Rock/b.mp3");
        song("alpha", "Best", root + "/Music/Pop/a.mp3");
        song("Gamma", "Best", root + "/Music/Rock/g.mp3");
        player = Robolectric.buildActivity(MusicPlayer.class).setup().get();
    }

    private void song(String title, String album, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, "Someone");
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.DURATION, 60000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Switching without smooth scroll and then idling lets the pager attach the page's fragment.
     * The fragment is found by its type rather than by the index, and an AssertionError is thrown
     * if none of that type is attached.
     */
    private RecyclerView page(int index, Class<?> type) {
        ((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no page " + type);
    }

    private static List<String> texts(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // getChildCount gives the attached row views, not the adapter's item count, so only rows
        // that are laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void eachPageListsWhatTheLibraryHolds() {
        // Plain String order would give Beta, Gamma, alpha, so this expects titles to be compared
        // without regard to case.
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), texts(page(0, AllSongFragment.class), R.id.songName));
        // Best holds two songs yet appears once, so the page shows one row per album.
        assertEquals(Arrays.asList("Best", "Other"), texts(page(1, AlbumFragment.class), R.id.albumImageName));
        RecyclerView folders = page(2, FolderFragment.class);
        assertEquals(Arrays.asList("Pop", "Rock"), texts(folders, R.id.FolderName));
        // A folder row's path is the songs' parent directory, without the file name.
        assertEquals(Arrays.asList(root + "/Music/Pop", root + "/Music/Rock"), texts(folders, R.id.FolderPath));
    }

    @Test
    public void tappedAlbumOpensItsSongs() {
        // Row 0 is Best, per the album order checked in the first test.
        page(1, AlbumFragment.class).getChildAt(0).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        assertEquals("Best", album.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("alpha", "Gamma"), texts((RecyclerView) album.findViewById(R.id.list), R.id.songName));
    }

    @Test
    public void tappedFolderOpensItsSongs() {
        // Row 1 of the folder page is Rock, so only its two songs, Beta and Gamma, are expected.
        page(2, FolderFragment.class).getChildAt(1).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Beta", "Gamma"), texts((RecyclerView) folder.findViewById(R.id.list), R.id.songName));
    }
}
