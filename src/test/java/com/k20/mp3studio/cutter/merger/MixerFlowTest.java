package com.k20.mp3studio.cutter.merger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MixerFlowTest {

    /** One silent AAC-LC stereo frame: what the AAC encoder stand-in gives for each chunk. */
    private static final byte[] SILENT_AAC = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};

    private static String song(String title, long duration, short[] samples) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        f.getParentFile().mkdirs();
        f.createNewFile();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, f.getPath());
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, "Band");
        v.put(MediaStore.Audio.Media.ALBUM, "Album");
        v.put(MediaStore.Audio.Media.DURATION, duration);
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), MixingCodecTest.pcm(samples));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return f.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(AudioMixer mixer, int row) {
        mixer.findViewById(R.id.AddAudiolayout).performClick();
        idle();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogSongListView);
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
        short[] first = new short[3000], second = new short[1000], mix = new short[3000];
        for (int i = 0; i < first.length; i++) {
            first[i] = (short) i;
            mix[i] = (short) (i < second.length ? 3 * i : i);
        }
        for (int i = 0; i < second.length; i++) second[i] = (short) (2 * i);
        song("Alpha", 5000, first);
        song("Beta", 9000, second);

        final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (in.hasRemaining()) {
                            byte[] raw = new byte[in.remaining()];
                            in.get(raw);
                            encoded.write(raw, 0, raw.length);
                            out.put(SILENT_AAC);
                        }
                    }
                }));

        AudioMixer mixer = Robolectric.buildActivity(AudioMixer.class).setup().get();
        pick(mixer, 0);
        pick(mixer, 1);
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        Intent toPreview = shadowOf(mixer).getNextStartedActivity();

        MixerPreviewActivity preview = Robolectric.buildActivity(MixerPreviewActivity.class, toPreview).setup().get();
        idle();
        preview.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = (EditText) save.findViewById(R.id.filename);
        name.setText("Dropped");
        save.findViewById(R.id.cancel).performClick();
        assertFalse(save.isShowing());
        assertEquals("", name.getText().toString());
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.MergeAudioLayout).performClick();
        assertTrue(save.isShowing());
        name.setText("My Mix");
        save.findViewById(R.id.save).performClick();
        Intent toMixing = shadowOf(preview).getNextStartedActivity();

        MixingActivity mixing = Robolectric.buildActivity(MixingActivity.class, toMixing).setup().get();
        View panel = mixing.findViewById(R.id.parentLayout);
        for (int i = 0; i < 1200 && panel.getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(25);
        }

        assertArrayEquals(MixingCodecTest.pcm(mix), encoded.toByteArray());
        String mp3 = MyApplication.RECORD_AUDIO_PATH + "/My Mix.mp3";
        assertTrue(new File(mp3).length() > 0);
        assertFalse(new File(MyApplication.RECORD_AUDIO_PATH, "My Mix.acc").exists());
        Cursor row = mixing.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{mp3}, null);
        assertTrue(row.moveToFirst());
        assertEquals("My Mix", row.getString(0));
        assertEquals(9000, row.getLong(1));
        row.close();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("My Mix", ((TextView) mixing.findViewById(R.id.songName)).getText().toString());
        assertEquals("00:09", ((TextView) mixing.findViewById(R.id.songduration)).getText().toString());
        assertEquals(".mp3", ((TextView) mixing.findViewById(R.id.songtypeformate)).getText().toString());
    }
}
