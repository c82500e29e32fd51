/*
 * Checks the SavedFile screen, which lists the files in the MergedSong folder under external
 * storage that have a media store row. It also checks the actions of the dialog that tapping a row
 * opens: play, delete, and set the file as a contact's ringtone. setUp registers the providers,
 * grants the startup permissions, makes AsyncTask background work run on the calling thread and
 * creates the folder. merged writes a file and, if asked, its media row; open starts the screen
 * and idles until the list is filled; choose taps a row and then one dialog action.
 */
package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class SavedFileTest {

    /**
     * One resolver serves the whole test: it inserts rows and, through find, reads back what the
     * screens wrote.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private File folder;
    private SavedFile screen;
    private ActivityController<SavedFile> controller;

    @Before
    public void setUp() {
        Device.registerProviders();
        Device.grantStartupPermissions();
        // MergedFragment's AsyncTask runs its background part at once; its result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        folder = new File(Environment.getExternalStorageDirectory(), "Mp3Studio/My Creation/MergedSong");
        // mkdirs is needed because the folder does not exist on the test's external storage until
        // created here.
        folder.mkdirs();
    }

    private File merged(String name, boolean withRow) throws IOException {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // The bytes only make the file exist; durations and playback come from the media row and
        // from ShadowMediaPlayer, not from the file's content.
        out.write(new byte[64]);
        out.close();
        if (withRow) {
            ContentValues v = new ContentValues();
            // The row is matched to the file by its absolute path in the DATA column.
            v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            v.put(MediaStore.Audio.Media.TITLE, "My Merge");
            v.put(MediaStore.Audio.Media.ARTIST, "Me");
            v.put(MediaStore.Audio.Media.DURATION, 5000);
            resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        return file;
    }

    private ListView open() {
        controller = Robolectric.buildActivity(SavedFile.class).setup();
        screen = controller.get();
        // Idling delivers the AsyncTask result that fills the list, so the list is complete once
        // open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(R.id.TrimmedsongListview);
    }

    private void choose(ListView list, int row, int action) {
        // The item click opens the action dialog, which is then taken as the latest dialog shown;
        // idling afterwards runs whatever the action posted.
        shadowOf(list).performItemClick(row);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String find(Uri uri, String column, String where, String arg) {
        Cursor c = resolver.query(uri, new String[]{column}, where + " = ?", new String[]{arg}, null);
        // The query gives null when no row matches, which the tests use to prove a row is gone;
        // the cursor is closed in both cases.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    private String ringtone(String contact) {
        return find(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.CUSTOM_RINGTONE,
                ContactsContract.Contacts.DISPLAY_NAME, contact);
    }

    @Test
    public void listShowsMergedSong() throws IOException {
        merged("merged.mp3", true);
        ListView list = open();
        assertEquals(1, list.getCount());
        assertEquals("My Merge", ((SongModel) list.getItemAtPosition(0)).getSongname());
        // The media row's 5000 ms is expected as "00:05", minutes and seconds; passing null as the
        // old view makes the adapter build a fresh row.
        assertEquals("00:05", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.songduration)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.NosongfoundTextView).getVisibility());
    }

    @Test
    public void fileWithoutMediaRowLeavesTheEmptyText() throws IOException {
        merged("stray.mp3", false);
        ListView list = open();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NosongfoundTextView).getVisibility());
    }

    @Test
    public void unreadableSongIsSkippedAndThePlayerEndsWithTheScreen() throws IOException {
        String bad = merged("bad.mp3", true).getAbsolutePath();
        String good = merged("good.mp3", true).getAbsolutePath();
        // Setting the data source to bad throws, while good gets a 5000 ms duration and a
        // preparation delay of 10.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(5000, 10));
        // The create listener collects the shadow of each MediaPlayer the screen makes, in
        // creation order.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        ListView list = open();
        for (String path : new String[]{bad, good}) {
            // Rows are not assumed to be in any order: each path's row index is found by comparing
            // it with the path in row 0.
            choose(list, path.equals(((SongModel) list.getItemAtPosition(0)).getSongFullpath()) ? 0 : 1, R.id.PlaySongTextView);
        }
        // Bad is tried first, so the first player created is expected to end up playing good after
        // the failure.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Taking the screen through pause, stop and destroy must release its player, leaving it in
        // the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void deleteRemovesFileRowAndEntry() throws IOException {
        File file = merged("merged.mp3", true);
        ListView list = open();
        // Delete must remove three things: the file, its media row, and its entry in the list.
        choose(list, 0, R.id.DeleteToneTextView);
        assertFalse(file.exists());
        assertNull(find(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, file.getAbsolutePath()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void chosenContactGetsTheRingtone() throws IOException {
        File file = merged("merged.mp3", true);
        // Bob is inserted first yet is picked as row 1 below, so the chooser does not list
        // contacts in insertion order.
        for (String name : new String[]{"Bob", "ann"}) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            resolver.insert(ContactsContract.Contacts.CONTENT_URI, v);
        }
        choose(open(), 0, R.id.ContactAssignToneTextView);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The screen passes the file's URI as a string extra named songuri.
        assertEquals(Uri.fromFile(file).toString(), intent.getStringExtra("songuri"));

        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) chooser.findViewById(R.id.contactList)).performItemClick(1);
        assertEquals(Uri.fromFile(file).toString(), ringtone("Bob"));
        // Only the chosen contact gets the ringtone; ann's custom ringtone stays null.
        assertNull(ringtone("ann"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Bob"));
        assertTrue(chooser.isFinishing());
    }
}
