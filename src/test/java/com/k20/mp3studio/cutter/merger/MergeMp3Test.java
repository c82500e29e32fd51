/*
 * Robolectric tests of the merge screen and its helper activities. They cover picking songs
 * through the song dialog, the search screen or the file picker, previewing, validating the save
 * dialog, and writing the joined file with its media-store row. setUp seeds Rock and Jazz as tiny
 * byte files under Music with fixed durations and builds the screen afterwards. Dialogs are
 * reached through ShadowDialog.getLatestDialog, so helpers must run in the order the screen opens
 * them, with idle() after each click that posts work to the main looper.
 */
package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MergeMp3Test {

    /**
     * Holds both seeded songs and is the folder the picker test browses into.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    /**
     * Distinct byte runs, so the merged file's content shows both the order and the completeness
     * of the join.
     */
    private final byte[] rockBytes = {1, 2, 3, 4, 5};
    private final byte[] jazzBytes = {9, 8, 7};
    private MergeMp3 merge;

    @Before
    public void setUp() throws Exception {
        Device.registerProviders();
        Device.grantStartupPermissions();
        music.mkdirs();
        // Rock lasts 61000 ms and Jazz 4000 ms, and the merge test expects their sum, 65000, as
        // the new row's duration.
        addSong("Rock", "rock.mp3", rockBytes, 61000);
        addSong("Jazz", "jazz.mp3", jazzBytes, 4000);
        // The merge's AsyncTask runs its background part on its own thread at once; its result
        // waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                Thread copy = new Thread(command);
                copy.start();
                try {
                    copy.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Built after the inserts, so its song list already holds Rock and Jazz; the .wav test
        // rebuilds it for the same reason.
        merge = Robolectric.buildActivity(MergeMp3.class).setup().get();
    }

    private void addSong(String title, String name, byte[] bytes, long duration) throws Exception {
        File file = new File(music, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including AsyncTask results and dialog
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the action dialog of the library's song at that position through the song dialog. */
    private Dialog actionDialogOf(int position) {
        merge.findViewById(R.id.AddAudiolayout).performClick();
        idle();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogSongListView);
        // position indexes the library sorted by name: 0 is Jazz, 1 is Rock, and 2 is Wave when
        // that song is added.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the library's song at that position through the song dialog and its action dialog. */
    private void addFromSongDialog(int position) {
        actionDialogOf(position).findViewById(R.id.AddInListTextView).performClick();
        idle();
    }

    private Dialog preview(int position) {
        Dialog action = actionDialogOf(position);
        action.findViewById(R.id.PlayPreviewTextView).performClick();
        idle();
        return action;
    }

    private Dialog openSaveDialog(String name) {
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        idle();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        return save;
    }

    private String actionDialogSongName() {
        Dialog action = ShadowDialog.getLatestDialog();
        // Fails at once when no action dialog is showing, for example when a returned result did
        // not reopen it.
        assertTrue(action.isShowing());
        return ((TextView) action.findViewById(R.id.SongNameTextView)).getText().toString();
    }

    @Test
    public void mergeJoinsPickedSongsInPickOrderAndAddsMediaRow() throws Exception {
        addFromSongDialog(1); // Rock (the library is sorted by name: Jazz, Rock)
        addFromSongDialog(0); // Jazz
        assertEquals(2, ((android.view.ViewGroup) merge.findViewById(R.id.Mp3ContentLayout)).getChildCount());

        Dialog save = openSaveDialog("My mix");
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        save.findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // progress shows while copying
        idle();

        // The space in the name becomes an underscore in the file name, while the title below
        // keeps the space.
        File out = new File(Environment.getExternalStorageDirectory(), "Mp3Studio/My Creation/MergedSong/My_mix.mp3");
        // Rock's bytes come first, then Jazz's, so the join follows pick order, not library order.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 9, 8, 7}, Files.readAllBytes(out.toPath()));
        Cursor c = merge.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration", "is_ringtone", "is_music"}, "_data = ?",
                new String[]{out.getAbsolutePath()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("My mix", c.getString(0));
        assertEquals(65000, c.getLong(1));
        // Spinner selection 3 yields is_ringtone 1 and leaves is_music unset.
        assertEquals(1, c.getInt(2));
        assertTrue(c.isNull(3));
        c.close();
        // On success, the save dialog closes, the picked list empties and a media scan covers
        // external storage.
        assertFalse(save.isShowing());
        assertEquals(0, ((android.view.ViewGroup) merge.findViewById(R.id.Mp3ContentLayout)).getChildCount());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths()
                .contains(Environment.getExternalStorageDirectory().toString()));
    }

    @Test
    public void mergeRefusesASongThatIsNoMp3() throws Exception {
        // The .wav song sorts after Jazz and Rock as Wave, at position 2; the screen is rebuilt so
        // its list holds it.
        addSong("Wave", "wave.wav", rockBytes, 1000);
        merge = Robolectric.buildActivity(MergeMp3.class).setup().get();
        addFromSongDialog(2);
        assertEquals(0, ((android.view.ViewGroup) merge.findViewById(R.id.Mp3ContentLayout)).getChildCount());
        assertEquals("Only mp3 songs can be merged", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewReleasesTheEarlierPlayerAndSkipsAnUnreadableSong() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        String rock = new File(music, "rock.mp3").getAbsolutePath();
        // Setting Rock's data source throws, making it unreadable, while Jazz gets a 4000 ms media
        // info so it can start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rock), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(music, "jazz.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Rock at position 1 fails to load; dismissing that dialog and previewing Jazz creates the
        // second player.
        preview(1).dismiss();
        preview(0);
        // The first player must be released, in END state, while the second one plays.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void mergeRefusesFewerThanTwoSongsAndBadNames() {
        addFromSongDialog(0);
        // With only one song picked, the merge button shows a toast and nothing else.
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        idle();
        assertEquals("Minimum 2 Song required", ShadowToast.getTextOfLatestToast());
        // The latest dialog is not showing, which proves no save dialog opened after the action
        // dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no save dialog

        addFromSongDialog(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "Mp3Studio/My Creation/MergedSong");
        // A name of only spaces counts as empty.
        Dialog save = openSaveDialog("   ");
        TextView error = (TextView) save.findViewById(R.id.mp3CutnameError);
        save.findViewById(R.id.save).performClick();
        assertEquals("* Name Required", error.getText().toString());
        ((EditText) save.findViewById(R.id.filename)).setText("mix?1");
        // A ? is refused as a special character.
        save.findViewById(R.id.save).performClick();
        assertEquals(" * Special character not allowed.", error.getText().toString());
        // Neither rejected name created the output folder, and the dialog stays open for another
        // try.
        assertFalse(folder.exists());
        assertTrue(save.isShowing());

        save.findViewById(R.id.cancel).performClick();
        assertFalse(save.isShowing());
    }

    @Test
    public void searchHandsTappedSongBackToActionDialog() {
        // The search item starts SearchActivity for a result; the same request intent builds that
        // activity and later routes its result back.
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        Intent request = shadowOf(merge).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("xq");
        // xq matches neither title, while oc below matches only Rock.
        idle();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchList);
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.searchEditText)).setText("oc");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Tapping a result finishes SearchActivity with RESULT_OK, and handing that intent to the
        // merge screen reopens the action dialog for the song.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        shadowOf(merge).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals("Rock", actionDialogSongName());
    }

    @Test
    public void pickerBrowsesFoldersAndHandsFileBackToActionDialog() throws Exception {
        // notes.txt is not an mp3 and must stay unlisted, while .hidden.mp3 shows that dot files
        // are listed.
        new File(music, "notes.txt").createNewFile();
        new File(music, ".hidden.mp3").createNewFile();
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.folder));
        Intent request = shadowOf(merge).getNextStartedActivity();
        Mp3Picker picker = Robolectric.buildActivity(Mp3Picker.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.fileListView);
        int musicRow = rowOf(list, "Music/");
        // Row 0 is .. at every level, the starting folder included.
        assertEquals("..", rowText(list, 0));
        list.performItemClick(null, musicRow, 0);

        assertEquals("..", rowText(list, 0));
        // Inside Music, the rows follow .. in this order: .hidden.mp3, jazz.mp3, rock.mp3.
        assertEquals(".hidden.mp3", rowText(list, 1));
        assertEquals("jazz.mp3", rowText(list, 2));
        assertEquals(4, list.getAdapter().getCount()); // notes.txt left out
        // Going up through .. and back into Music checks navigation both ways before row 3,
        // rock.mp3, is picked.
        list.performItemClick(null, 0, 0);
        assertTrue(rowOf(list, "Music/") > 0);
        list.performItemClick(null, rowOf(list, "Music/"), 0);
        list.performItemClick(null, 3, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picked path comes back in the file_path extra.
        assertEquals(new File(music, "rock.mp3").getAbsolutePath(), result.getStringExtra("file_path"));
        shadowOf(merge).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals("Rock", actionDialogSongName());
    }

    private static String rowText(ListView list, int position) {
        // Builds a fresh row view each time, with no recycled view, just to read its text.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static int rowOf(ListView list, String text) {
        // Returns the first row whose text matches, or -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
