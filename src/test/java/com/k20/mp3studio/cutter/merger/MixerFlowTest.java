/*
 * Drives the song mixing flow end to end under Robolectric, moving from AudioMixer to
 * MixerPreviewActivity to MixingActivity by handing each captured started intent to the next
 * activity. song() creates a file, inserts its MediaStore row and registers matching extractor and
 * player data. encoder() records every PCM chunk the AAC encoder receives, and pick() adds a
 * dialog row to the mixer. mix() keeps the main looper running until the progress dialog closes,
 * and the tests then check the encoder input, the saved file, its MediaStore row and the final
 * screen.
 */
package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MixerFlowTest {

    /** One silent AAC-LC stereo frame: what the AAC encoder stand-in gives for each chunk. */
    private static final byte[] SILENT_AAC = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};

    /**
     * Creates an empty file under Music/ and inserts its MediaStore row. It then makes the shadow
     * extractor serve the samples as little-endian PCM for that path, and the shadow player report
     * the duration. The returned Song carries the inserted row id and the path, so it matches what
     * the app reads back.
     */
    private static Song song(String title, String mime, long duration, short[] samples) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        // createNewFile fails when Music/ does not exist yet, so the folder is made first.
        f.getParentFile().mkdirs();
        f.createNewFile();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, f.getPath());
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, "Band");
        v.put(MediaStore.Audio.Media.ALBUM, "Album");
        v.put(MediaStore.Audio.Media.DURATION, duration);
        v.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // parseId takes the trailing id of the inserted row's URI.
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        // The track is 44.1 kHz stereo and its data is pcm(samples), so decoding it yields exactly
        // those bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()),
                MediaFormat.createAudioFormat(mime, 44100, 2), MixingCodecTest.pcm(samples));
        // The player reports this duration once prepared, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return new Song(id, title, "Band", "Album", 0, duration, f.getPath());
    }

    /** Registers the AAC encoder stand-in; what it is fed collects in the returned stream. */
    private static ByteArrayOutputStream encoder() {
        final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Input and output buffers are 512 bytes, so the PCM reaches process() in chunks of at
        // most 512 bytes.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Empty input buffers, such as one that only carries end of stream, record
                        // nothing and produce no frame.
                        if (in.hasRemaining()) {
                            byte[] raw = new byte[in.remaining()];
                            in.get(raw);
                            encoded.write(raw, 0, raw.length);
                            // Each non-empty chunk yields the same frame, so the output size
                            // depends only on how many chunks were sent.
                            out.put(SILENT_AAC);
                        }
                    }
                }));
        return encoded;
    }

    /** Starts the mixing screen and waits until its progress dialog closes. */
    private static MixingActivity mix(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, so the progress dialog is already the latest
        // dialog on the next line.
        MixingActivity mixing = Robolectric.buildActivity(MixingActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for at most 1200 × 25 ms = 30 s, running main-looper tasks so that callbacks
        // posted by background work can close the dialog. If the limit is reached, it returns
        // anyway and the caller's assertions fail.
        for (int i = 0; i < 1200 && progress.isShowing(); i++) {
            idle();
            Thread.sleep(25);
        }
        return mixing;
    }

    private static void idle() {
        // Runs every task currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking Add opens the song dialog, and row is an adapter position in its list.
     */
    private static void pick(AudioMixer mixer, int row) {
        mixer.findViewById(R.id.AddAudiolayout).performClick();
        idle();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogSongListView);
        // Until the list is measured and laid out at 480×800 it has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void twoSongsAreMixedConvertedToMp3AndAddedToTheLibrary() throws Exception {
        Device.registerProviders();
        Device.grantStartupPermissions();
        // The expected mix is the sample-wise sum, with the shorter song padded with silence. For
        // i < 1000 it is i + 2i = 3i (for example i = 10 gives 30), and after that it is the first
        // song alone (i = 1500 gives 1500).
        short[] first = new short[3000], second = new short[1000], mix = new short[3000];
        for (int i = 0; i < first.length; i++) {
            first[i] = (short) i;
            mix[i] = (short) (i < second.length ? 3 * i : i);
        }
        for (int i = 0; i < second.length; i++) second[i] = (short) (2 * i);
        song("Alpha", "audio/mpeg", 5000, first);
        // Beta is the longer song at 9000 ms, which is the duration later expected for the saved
        // mix.
        song("Beta", "audio/mpeg", 9000, second);
        ByteArrayOutputStream encoded = encoder();

        AudioMixer mixer = Robolectric.buildActivity(AudioMixer.class).setup().get();
        pick(mixer, 0);
        pick(mixer, 1);
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        // The intent AudioMixer started is replayed into a new MixerPreviewActivity, because
        // Robolectric does not launch it.
        Intent toPreview = shadowOf(mixer).getNextStartedActivity();

        MixerPreviewActivity preview = Robolectric.buildActivity(MixerPreviewActivity.class, toPreview).setup().get();
        idle();
        preview.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = (EditText) save.findViewById(R.id.filename);
        name.setText("Dropped");
        // Cancel must hide the dialog, clear the typed name and keep the preview open. Reopening
        // then shows the same dialog instance, which is why save is reused.
        save.findViewById(R.id.cancel).performClick();
        assertFalse(save.isShowing());
        assertEquals("", name.getText().toString());
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.MergeAudioLayout).performClick();
        assertTrue(save.isShowing());
        name.setText("My Mix");
        save.findViewById(R.id.save).performClick();
        Intent toMixing = shadowOf(preview).getNextStartedActivity();

        // This intent carries the song list and the typed name into MixingActivity.
        MixingActivity mixing = mix(toMixing);
        View panel = mixing.findViewById(R.id.parentLayout);

        // The encoder received exactly the mixed PCM, chunk after chunk.
        assertArrayEquals(MixingCodecTest.pcm(mix), encoded.toByteArray());
        String mp3 = MyApplication.RECORD_AUDIO_PATH + "/My Mix.mp3";
        assertTrue(new File(mp3).length() > 0);
        // After conversion only the .mp3 remains, and the intermediate .aac is gone.
        assertFalse(new File(MyApplication.RECORD_AUDIO_PATH, "My Mix.aac").exists());
        Cursor row = mixing.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{mp3}, null);
        assertTrue(row.moveToFirst());
        assertEquals("My Mix", row.getString(0));
        assertEquals(9000, row.getLong(1));
        row.close();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("My Mix", ((TextView) mixing.findViewById(R.id.songName)).getText().toString());
        // 9000 ms is shown as 00:09.
        assertEquals("00:09", ((TextView) mixing.findViewById(R.id.songduration)).getText().toString());
        assertEquals(".mp3", ((TextView) mixing.findViewById(R.id.songtypeformate)).getText().toString());
    }

    @Test
    public void aSingleTrackIsDecodedAndSavedAloneAndAnEmptyNameClosesTheProgressDialog() throws Exception {
        Device.registerProviders();
        Device.grantStartupPermissions();
        // The song is WMA, not MP3, so the assertion below shows that the app decoded it rather
        // than copying the file.
        short[] samples = {100, -100, 200, -200, 300, -300};
        Song solo = song("Solo", "audio/x-ms-wma", 4000, samples);
        ByteArrayOutputStream encoded = encoder();

        // The preview plays two songs, so with one picked Merge stays here.
        AudioMixer mixer = Robolectric.buildActivity(AudioMixer.class).setup().get();
        pick(mixer, 0);
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        // With one song picked, no activity is started and a toast is shown instead.
        assertNull(shadowOf(mixer).getNextStartedActivity());
        assertEquals("Minimum 2 Song required", ShadowToast.getTextOfLatestToast());

        // Skips the earlier screens by building the MixingActivity intent directly from the
        // "MixerList" and "FileName" extras.
        Intent toMixing = new Intent().putParcelableArrayListExtra("MixerList", new ArrayList<>(Arrays.asList(solo)));
        // The copy keeps the empty name off toMixing. With an empty name, the progress dialog must
        // still close.
        mix(new Intent(toMixing).putExtra("FileName", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // putExtra changes toMixing itself and returns it.
        MixingActivity mixing = mix(toMixing.putExtra("FileName", "Solo Mix"));
        // The WMA song goes through the decoder, not copied raw.
        assertArrayEquals(MixingCodecTest.pcm(samples), encoded.toByteArray());
        // 4000 ms is shown as 00:04.
        assertEquals("00:04", ((TextView) mixing.findViewById(R.id.songduration)).getText().toString());
    }

    @Test
    public void previewOpensWithAnUnreadableSongAndLeavingByUpReleasesThePlayers() throws Exception {
        Device.registerProviders();
        Song playable = song("Playable", "audio/mpeg", 3000, new short[0]);
        // Row id 99 was never inserted, and the path points to a file that does not exist.
        Song deleted = new Song(99, "Deleted", "Band", "Album", 0, 3000, playable.getLocation() + ".gone");
        // setDataSource on that path throws, so the second player cannot be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(deleted.getLocation()), new IOException("setDataSource failed."));

        ActivityController<MixerPreviewActivity> preview = Robolectric.buildActivity(MixerPreviewActivity.class,
                new Intent().putParcelableArrayListExtra("MixerList", new ArrayList<>(Arrays.asList(playable, deleted)))).setup();
        idle();
        // player1 is private, so it is read by reflection. STARTED shows that the first song
        // played even though the second failed.
        MediaPlayer player = ReflectionHelpers.getField(preview.get(), "player1");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The Up (home) item finishes the preview.
        shadowOf(preview.get()).clickMenuItem(android.R.id.home);
        assertTrue(preview.get().isFinishing());
        // The lifecycle is driven through destroy, and END means the player was released.
        preview.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
