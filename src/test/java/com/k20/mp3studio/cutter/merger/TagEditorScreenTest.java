/*
 * Checks TagEditorScreen's tag dialog. Saving must update the title, artist and album of the
 * edited song's own media store row and leave the other row alone. The save must also reach
 * Library, the list rows and the adapter's letter index, then close the dialog. A title of only
 * spaces must be refused and the row kept. Each test builds its state through
 * openFirstSongsDialog, which inserts two songs, starts the screen and taps the first list row.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagEditorScreenTest {

    /**
     * The row URI of the first song; its last path segment is that row's id.
     */
    private Uri uri;
    private TagEditorScreen screen;

    // Two songs in the media store; the tag dialog of the first ("Old") is opened.
    private Dialog openFirstSongsDialog() {
        // There is no @Before method, so each test registers the providers here.
        Device.registerProviders();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/old.mp3");
        values.put(MediaStore.Audio.Media.TITLE, "Old");
        values.put(MediaStore.Audio.Media.ARTIST, "Someone");
        values.put(MediaStore.Audio.Media.ALBUM, "First");
        values.put(MediaStore.Audio.Media.DURATION, 1000);
        uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The values are reused, so only DATA and TITLE change: Other keeps Someone, First and
        // 1000 ms.
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/other.mp3");
        values.put(MediaStore.Audio.Media.TITLE, "Other");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        screen = Robolectric.buildActivity(TagEditorScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // A RecyclerView adds no child views until it is measured and laid out, so getChildAt
        // would give null without this pass.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Row 0 is Old, since "Old" sorts before "Other" at the second letter.
        list.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesEditedTagsToTheSongsMediaStoreRow() {
        Dialog dialog = openFirstSongsDialog();
        EditText title = (EditText) dialog.findViewById(R.id.TitleEditText);
        assertEquals("Old", title.getText().toString());
        title.setText("New name");
        ((EditText) dialog.findViewById(R.id.ArtistEditText)).setText("Band");
        ((EditText) dialog.findViewById(R.id.AlbumEditText)).setText("Second");
        dialog.findViewById(R.id.save).performClick();

        // Ordering by _id puts the edited row first, which the next check ties to the inserted
        // row's id, proving an update rather than a new row.
        Cursor row = screen.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist", "album"}, "title = ? OR title = ?",
                new String[]{"New name", "Other"}, "_id");
        assertTrue(row.moveToFirst());
        assertEquals(Long.parseLong(uri.getLastPathSegment()), row.getLong(0));
        assertEquals("New name|Band|Second", row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        assertTrue(row.moveToNext());
        assertEquals("Other|Someone|First", row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        row.close();
        assertEquals("New name", Library.getSongs().get(0).getSongName());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // The list is laid out again so its rows reflect the saved title.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("New name", ((TextView) list.getChildAt(0).findViewById(R.id.songName)).getText().toString());
        // The index maps each first letter to a list position: N for "New name" at 0, O for
        // "Other" at 1.
        assertEquals("{N=0, O=1}", ((HeterogeneousAdapter) list.getAdapter()).getMapIndex().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusesAnEmptyTitle() {
        Dialog dialog = openFirstSongsDialog();
        ((EditText) dialog.findViewById(R.id.TitleEditText)).setText("  ");
        dialog.findViewById(R.id.save).performClick();

        assertEquals("* Title Required", ((TextView) dialog.findViewById(R.id.TitleError)).getText().toString());
        assertTrue(dialog.isShowing());
        Cursor row = screen.getContentResolver().query(uri, new String[]{"title"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Old", row.getString(0));
        row.close();
    }
}
