/*
 * Covers trimming a song in Mp3Cutter and choosing it in ChooseSong. setUp writes the files Alpha
 * and Beta, registers each in MediaStore with a 60-second duration and loads them into Library.
 * cutterWithBeta() then answers the cutter's request to ChooseSong with Beta. The tests check the
 * trimmed bytes, the MediaStore row of the saved part, the rules on times and names, and the
 * result ChooseSong returns.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Mp3CutterTest {

    /**
     * Each byte is i % 251, so shifting a copied range by a few bytes changes its contents and the
     * range check can catch it.
     */
    private final byte[] bytes = new byte[6000];
    private File root;

    @Before
    public void setUp() throws Exception {
        Device.registerProviders();
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        addSong("Alpha", new byte[100]);
        addSong("Beta", bytes);
        // The scan runs after both inserts, so Library.getSongs() lists both songs.
        Library.scanAll(RuntimeEnvironment.getApplication());
        // This is the folder where a trimmed part is expected to be saved.
        root = new File(Environment.getExternalStorageDirectory(), "Mp3Studio/My Creation/TrimmedSong");
    }

    private void addSong(String title, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Band");
        values.put(MediaStore.Audio.Media.DURATION, 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Mp3Cutter asks ChooseSong for a song and is handed Beta back. */
    private Mp3Cutter cutterWithBeta() {
        Mp3Cutter cutter = Robolectric.buildActivity(Mp3Cutter.class).setup().get();
        // On launch the cutter asks ChooseSong for a result. receiveResult answers that request
        // with Beta in the "Song" extra.
        ShadowActivity.IntentForResult asked = shadowOf(cutter).getNextStartedActivityForResult();
        assertEquals(ChooseSong.class.getName(), asked.intent.getComponent().getClassName());
        Song beta = Library.getSongs().get(1);
        shadowOf(cutter).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("Song", beta));
        return cutter;
    }

    /**
     * Seek bar progress is in milliseconds.
     */
    private void setTimes(Mp3Cutter cutter, int start, int end) {
        ((SeekBar) cutter.findViewById(R.id.StartSeekBar)).setProgress(start);
        ((SeekBar) cutter.findViewById(R.id.EndSeekBar)).setProgress(end);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesThePartBetweenTheTimesWithItsMediaStoreRow() throws Exception {
        Mp3Cutter cutter = cutterWithBeta();
        assertEquals("Beta", text(cutter, R.id.SongNameTextView));
        assertEquals("01:00", text(cutter, R.id.SongDurationTextView));
        setTimes(cutter, 10000, 30000);
        assertEquals("Start 00:10", text(cutter, R.id.StartTimeTextView));
        assertEquals("End 00:30", text(cutter, R.id.EndTimeTextView));

        cutter.findViewById(R.id.SaveCutButton).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        ((EditText) save.findViewById(R.id.filename)).setText("Part one");
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        save.findViewById(R.id.save).performClick();

        File cut = new File(root, "Part one.mp3");
        // 6000 bytes over 60000 ms is 100 bytes a second, so 10 s to 30 s is expected to be bytes
        // 1000 to 3000.
        assertArrayEquals(Arrays.copyOfRange(bytes, 1000, 3000), Files.readAllBytes(cut.toPath()));
        Cursor row = cutter.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "mime_type", "artist", "duration", "is_ringtone", "is_music"},
                "_data = ?", new String[]{cut.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals("Part one", row.getString(0));
        assertEquals("audio/mpeg", row.getString(1));
        // The row takes the artist "Mp3 Studio", not the source song's "Band", and the duration
        // 30000 - 10000 = 20000 ms.
        assertEquals("Mp3 Studio", row.getString(2));
        assertEquals(20000, row.getLong(3));
        assertEquals(1, row.getInt(4));
        assertTrue(row.isNull(5));
        row.close();
        // Library already knows the new file by its path.
        assertEquals("Part one", Library.getSongByPath(cut.getAbsolutePath()).getSongName());
        assertFalse(save.isShowing());
    }

    @Test
    public void refusesAnEndNotAfterTheStartAndBadNames() {
        Mp3Cutter cutter = cutterWithBeta();
        // An end before the start and an end equal to the start are both refused with a toast, and
        // no dialog opens.
        setTimes(cutter, 30000, 10000);
        cutter.findViewById(R.id.SaveCutButton).performClick();
        assertEquals("End time must be after start time", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        setTimes(cutter, 30000, 30000);
        // The reset makes sure the next toast comes from the second click.
        ShadowToast.reset();
        cutter.findViewById(R.id.SaveCutButton).performClick();
        assertEquals("End time must be after start time", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        setTimes(cutter, 0, 30000);
        cutter.findViewById(R.id.SaveCutButton).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = (EditText) save.findViewById(R.id.filename);
        TextView error = (TextView) save.findViewById(R.id.mp3CutnameError);
        // A name of only spaces counts as empty.
        name.setText("  ");
        save.findViewById(R.id.save).performClick();
        assertEquals("* Name Required", error.getText().toString());
        // A slash is refused, the dialog stays open and no file or subfolder is written.
        name.setText("a/b");
        save.findViewById(R.id.save).performClick();
        assertEquals(" * Special character not allowed.", error.getText().toString());
        assertTrue(save.isShowing());
        assertFalse(new File(root, "a/b.mp3").exists());
    }

    @Test
    public void chooseSongHandsBackTheTappedSong() {
        ChooseSong choose = Robolectric.buildActivity(ChooseSong.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.list);
        // measure(0, 0) is an UNSPECIFIED spec, and the layout after it creates the row views that
        // getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The second row is Beta, which matches Library.getSongs().get(1).
        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Song song = shadowOf(choose).getResultIntent().getParcelableExtra("Song");
        assertEquals("Beta", song.getSongName());
        assertEquals(Library.getSongs().get(1).getLocation(), song.getLocation());
        assertTrue(choose.isFinishing());
    }
}
