/*
 * Turns the songs passed in the intent into one new MP3 and shows it with a play button. Each song
 * is first written as raw audio into the temp folder: WAV files lose their header, and other files
 * go through a decoder. Two or more tracks are then mixed into one raw file, and that file is
 * encoded to AAC and converted to MP3. Control runs onCreate, DecodeAllMp3Song, DecodeAudioTask,
 * MixAudio, MixTwoAudio, MixAudioTask, ConvertToMp3 and then addSongToMediaLibrary, with the two
 * tasks running in the background. The decode task fills addAudioTracks and the mix task reads it,
 * so mixing can only start after decoding has finished. The progress dialog opened at the start is
 * dismissed on the empty-name path, on decode or conversion failure, or after the new song has
 * been added to MediaStore.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.android.gms.ads.NativeExpressAdView;
import com.k20.mp3studio.cutter.merger.utils.AudioDecoder;
import com.k20.mp3studio.cutter.merger.utils.AudioEncoder;
import com.k20.mp3studio.cutter.merger.utils.AudioEntry;
import com.k20.mp3studio.cutter.merger.utils.MD5Util;
import com.k20.mp3studio.cutter.merger.utils.MultiAudioMixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class MixingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Songs received in the "MixerList" extra; DecodeAllMp3Song reads them once, in order, to
     * build mixingSongList.
     */
    private ArrayList<Song> mixersongList;
    /**
     * One AudioEntry per received song, in the same order; the decode task later points each
     * entry's fileUrl at its raw temp copy.
     */
    private ArrayList<AudioEntry> mixingSongList;
    private MyProgressDialog myProgressDialog;
    private String MixFilename;
    /**
     * Entries that decoded successfully; it is a HashSet, so the mix task iterates them in set
     * order, not list order; cleared once the MP3 is registered.
     */
    private Set<AudioEntry> addAudioTracks = new HashSet<>();
    /**
     * Path of the AAC file that is handed to the MP3 converter.
     */
    private String mFinalMixAudioFile;
    private TextView SongnameTextView, ArtistTextView, FormateTextView, SongDurationTextView;
    private RelativeLayout parentLayout;
    private Button PlayButton;
    private ImageView SonginstanceArt;
    /**
     * Path of the most recently registered MP3.
     */
    private String NewSongPath;
    private NativeExpressAdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixing);

        mixersongList = getIntent().getParcelableArrayListExtra("MixerList");
        // getExtras is dereferenced directly, so the starting intent must carry extras; the
        // "FileName" value becomes the output file's base name.
        MixFilename = getIntent().getExtras().getString("FileName");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        SonginstanceArt = (ImageView) findViewById(R.id.songImage);
        adView= (NativeExpressAdView) findViewById(R.id.adViewNative);
        parentLayout= (RelativeLayout) findViewById(R.id.parentLayout);

        adView.loadAd(MyApplication.getAdRequest());

        if (toolbar != null) {

            toolbar.setTitle("Mp3 Mixer");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        PlayButton = (Button) findViewById(R.id.PlayButton);
        SongnameTextView = (TextView) findViewById(R.id.songName);
        ArtistTextView = (TextView) findViewById(R.id.songartist);
        FormateTextView = (TextView) findViewById(R.id.songtypeformate);
        SongDurationTextView = (TextView) findViewById(R.id.songduration);
        Constant.setFont(PlayButton, "Raleway-SemiBold.ttf");
        Constant.setFont(SongnameTextView, "Raleway-SemiBold.ttf");
        Constant.setFont(ArtistTextView, "Raleway-Regular.ttf");
        Constant.setFont(SongDurationTextView, "Raleway-Regular.ttf");
        Constant.setFont(FormateTextView, "Raleway-Regular.ttf");

        // Starts the decode, mix and convert chain; the rest of the screen is filled in only when
        // that chain succeeds.
        DecodeAllMp3Song();

    }


    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    private void DecodeAllMp3Song() {


        // This dialog stays up across both background tasks and the conversion, and is closed by
        // whichever step ends the run.
        myProgressDialog = MyProgressDialog.show(this, "", "", true, false, null);
        mixingSongList = new ArrayList<>();
        for (int i = 0; i < mixersongList.size(); i++) {
            Song song = mixersongList.get(i);
            AudioEntry audioEntry = new AudioEntry();
            audioEntry.id = song.getSongId();
            audioEntry.album = song.getAlbumName();
            audioEntry.artist = song.getArtistName();
            audioEntry.duration = song.getSongDuration();
            audioEntry.fileName = song.getSongName();
            audioEntry.fileUrl = song.getLocation();
            // The MediaStore MIME type chosen here decides which decode branch the song takes.
            audioEntry.mime = getMimeType(song);
            mixingSongList.add(audioEntry);
        }
        // The decoded files go to the temp folder, which must exist before decoding starts.
        new File(MyApplication.TEMP_AUDIO_PATH).mkdirs();
        new DecodeAudioTask().execute();

    }

    private void MixAudio() {

        // An empty name skips mixing altogether and closes the progress dialog.
        if (MixFilename.length() != 0) {
            MixTwoAudio(MixFilename);
        } else {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Decodes every entry in turn and stops at the first failure with false; entries already
     * decoded stay in addAudioTracks.
     */
    public class DecodeAudioTask extends AsyncTask<Void, Double, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int i = 0; i < mixingSongList.size(); i++) {
                final AudioEntry decAudio = mixingSongList.get(i);
                // The temp name is the MD5 of the source path, so the same source path always maps
                // to the same temp file.
                final String decodeFilePath = MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(decAudio.fileUrl);
                final File decodeFile = new File(decodeFilePath);

                if (decAudio.mime.contains("wav")) {

                    // Copy the WAV file to a raw file, without its header
                    FileInputStream fisWavFile = null;
                    FileOutputStream fosRawAudioFile = null;

                    try {
                        // Read the audio file and skip its 44-byte header
                        File srcAudioFile = new File(decAudio.fileUrl);
                        fisWavFile = new FileInputStream(srcAudioFile);
                        fosRawAudioFile = new FileOutputStream(decodeFile);
                        fisWavFile.read(new byte[44]);

                        // Read each audio segment inside music
                        byte[] buff = new byte[1024];
                        int readCount;
                        // Copies in 1024-byte chunks and writes only readCount bytes, so the final
                        // partial chunk is not padded.
                        while ((readCount = fisWavFile.read(buff)) != -1) {
                            fosRawAudioFile.write(buff, 0, readCount);
                        }
                        // The mixer reads the raw copy, not the source with its header.
                        decAudio.fileUrl = decodeFilePath;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        // Both streams are closed whether the copy succeeded or not; a close error
                        // is only logged and does not change the result.
                        try {
                            if (fisWavFile != null)
                                fisWavFile.close();
                            if (fosRawAudioFile != null)
                                fosRawAudioFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Use default decoder
                    AudioDecoder audioDec = AudioDecoder.createDefualtDecoder(decAudio.fileUrl);
                    try {
                        // fileUrl points at the raw file before decoding; if decodeToFile throws,
                        // the task returns false, so the entry is never added.
                        decAudio.fileUrl = decodeFilePath;
                        audioDec.decodeToFile(decodeFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // Only entries whose raw copy was written reach this point.
                addAudioTracks.add(decAudio);
            }
            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // doInBackground returns false when a song cannot be read or decoded; then nothing is
            // mixed and the progress dialog closes.
            if (success) {
                // onPostExecute runs on the UI thread, so the mix task is started from there.
                MixAudio();
            } else {
                myProgressDialog.dismiss();
            }
        }

    }


    /**
     * Produces one raw track from addAudioTracks, encodes it to AAC and starts the MP3 conversion;
     * doInBackground always reports true.
     */
    class MixAudioTask extends AsyncTask<Void, Double, Boolean> {


        String mixaudioFilename;
        /**
         * Duration of each track that is mixed; ConvertToMp3 sorts this list in place.
         */
        private ArrayList<Long> durations;

        public MixAudioTask(String mixaudioFilename) {
            this.mixaudioFilename = mixaudioFilename;
            durations = new ArrayList<>();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean isSingleAudio = false;
            String rawAudioFile = null;

            int audioSrcCount = addAudioTracks.size();
            // With a single track nothing is mixed, and its raw file is encoded directly.
            if (audioSrcCount == 1) {
                isSingleAudio = true;
                rawAudioFile = addAudioTracks.iterator().next().fileUrl;
                // For a one-element set, each new iterator's next() returns the same entry.
                durations.add(addAudioTracks.iterator().next().duration);
            }

            if (!isSingleAudio) {
                File[] rawAudioFiles = new File[audioSrcCount];
                int index = 0;
                // Concatenated track ids name the mixed file, e.g. ids 12 and 7 give "127" or
                // "712" depending on set order, and its MD5 becomes the file name.
                StringBuilder sbMix = new StringBuilder();
                for (AudioEntry audio : addAudioTracks) {
                    rawAudioFiles[index++] = new File(audio.fileUrl);
                    sbMix.append(audio.id);
                    // ConvertToMp3 later sorts the durations to find the longest.
                    durations.add(audio.duration);
                }

                final String mixFilePath = MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(sbMix.toString());
                try {
                    MultiAudioMixer audioMixer = MultiAudioMixer.createAudioMixer();
                    audioMixer.setOnAudioMixListener(new MultiAudioMixer.OnAudioMixListener() {

                        // This stream is opened when the anonymous listener is constructed, which
                        // is why the surrounding try catches FileNotFoundException.
                        FileOutputStream fosRawMixAudio = new FileOutputStream(mixFilePath);

                        @Override
                        public void onMixing(byte[] data) throws IOException {
                            // Each mixed chunk the mixer delivers is appended to the raw mix file.
                            fosRawMixAudio.write(data);
                        }

                        @Override
                        public void onMixError(int errCode) {
                            try {
                                if (fosRawMixAudio != null)
                                    fosRawMixAudio.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMixComplete() {
                            try {
                                if (fosRawMixAudio != null)
                                    fosRawMixAudio.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    audioMixer.mixAudios(rawAudioFiles);
                    // The encoder below reads the mixed raw file instead of any single track.
                    rawAudioFile = mixFilePath;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            final AudioEncoder aacEncoder = AudioEncoder.createAacEncoder(rawAudioFile);
            // For example, the name "party" gives RECORD_AUDIO_PATH/party.aac.
            String finalMixPath = MyApplication.RECORD_AUDIO_PATH + "/" + mixaudioFilename + ".aac";
            aacEncoder.encodeToFile(finalMixPath);
            mFinalMixAudioFile = finalMixPath;

            //Convert To MP3
            ConvertToMp3(new File(mFinalMixAudioFile), mixaudioFilename, durations, finalMixPath);


            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }

    /**
     * Makes sure the temp and record folders exist, then starts the mix task; it runs for any
     * number of decoded tracks.
     */
    private void MixTwoAudio(String mixFilename) {

        File tempAudioDir = new File(MyApplication.TEMP_AUDIO_PATH);
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }

        File AudioDir = new File(MyApplication.RECORD_AUDIO_PATH);
        if (!AudioDir.exists()) {
            AudioDir.mkdirs();
        }

        MixAudioTask mixAudioTask = new MixAudioTask(mixFilename);
        mixAudioTask.execute();

    }


    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when there is at least one hour. For example,
     * 3725000 gives seconds 5, minutes 62 % 60 = 2 and hours 1, so "01:02:05"; 185000 gives
     * "03:05". Hours wrap at 24.
     */
    public String getDuration(Long millis) {
        String duration = "";
        int disSeconds = (int) (millis / 1000) % 60;
        int disMinutes = (int) ((millis / (60 * 1000)) % 60);
        int disHour = (int) ((millis / (60 * 60 * 1000)) % 24);

        if (disHour == 0) {

            duration = String.format("%02d:%02d", disMinutes, disSeconds);

        } else if (disHour != 0) {

            duration = String.format("%02d:%02d:%02d", disHour, disMinutes, disSeconds);

        }

        return duration;
    }

    /**
     * Sorts the durations, then asks AndroidAudioConverter to turn the AAC file into MP3 and
     * reports the result through the callback.
     */
    private void ConvertToMp3(File file, final String mixaudioFilename, final ArrayList<Long> durations, final String finalMixPath) {

        // Longest duration first
        Collections.sort(durations, new Comparator<Long>() {
            @Override
            public int compare(Long aLong, Long t1) {
                // Comparing t1 to aLong reverses the natural order, e.g. [120000, 300000] becomes
                // [300000, 120000], so index 0 holds the longest track.
                return t1.compareTo(aLong);
            }
        });


        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {

                // Hands over the converted MP3 path together with the AAC path, which is deleted
                // there.
                addSongToMediaLibrary(convertedFile.getAbsolutePath(), durations, mixaudioFilename, finalMixPath);

            }

            @Override
            public void onFailure(Exception error) {
                // On failure the dialog is closed and nothing further is done.
                myProgressDialog.dismiss();
            }
        };
        AndroidAudioConverter.with(this)
                .setFile(file)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    /**
     * Registers the MP3 in MediaStore, removes the temporary files, fills in the result view and
     * wires the play button.
     */
    protected void addSongToMediaLibrary(final String absolutePath, final ArrayList<Long> durations, String songName, String finalMixPath) {

        ContentValues contentValues;
        Uri newUri;
        long current = System.currentTimeMillis();

        contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.TITLE, songName);
        // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by 1000.
        contentValues.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (current / 1000));
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        contentValues.put(MediaStore.MediaColumns.DATA, absolutePath);
        contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, getResources().getString(R.string.app_name));
        contentValues.put(MediaStore.Audio.AudioColumns.ALBUM, getResources().getString(R.string.app_name));
        // The longest track's duration, after the descending sort, is recorded as the duration of
        // the whole file.
        contentValues.put(MediaStore.Audio.AudioColumns.DURATION, durations.get(0));
        newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);

        // Asks the media scanner to read the new file itself as well.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(absolutePath))));

        Toast.makeText(MixingActivity.this, " Successfully Created ", Toast.LENGTH_LONG).show();

        // Removes the temp raw files and the AAC; the MP3 at absolutePath is kept.
        DeleteTemp(finalMixPath);

        // Emptying the set means a later run starts from no decoded tracks.
        addAudioTracks.clear();
        parentLayout.setVisibility(View.VISIBLE);
        NewSongPath = absolutePath;
        Library.scanOnlySongs(MixingActivity.this);
        SongnameTextView.setText(songName);
        ArtistTextView.setText(getResources().getString(R.string.app_name));
        SongDurationTextView.setText(getDuration(durations.get(0)));
        // Shows the extension from the last dot onward, e.g. "/music/party.mp3" gives ".mp3".
        FormateTextView.setText(absolutePath.substring(absolutePath.lastIndexOf("."), absolutePath.length()));
        SonginstanceArt.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_image));
        myProgressDialog.dismiss();

        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MediaStore id is looked up at click time; FetchDetail returns "0" when no
                // row matches, and that value still goes through parseInt and findSongpostion.
                PlayerController.setQueue(Library.getSongs(), Library.findSongpostion(Integer.parseInt(FetchDetail(absolutePath))));
                PlayerController.begin();

            }
        });


    }

    /**
     * Looks up the MediaStore id of the row whose DATA equals path and returns the first match as
     * a string, or "0" when there is none.
     */
    private String FetchDetail(String path) {
        String str = "0";
        Cursor mCursor;
        mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID
                }, MediaStore.MediaColumns.DATA + " == ?", new String[]{path}, null);
        if (mCursor.moveToNext()) {
            str = mCursor.getString(0);
        }
        mCursor.close();
        return str;

    }
    /**
     * Returns the MIME type MediaStore holds for the song id, or "" when there is no row. An empty
     * type sends the song through the default decoder, since it does not contain "wav".
     */
    private String getMimeType(Song song) {

        Cursor mCursor;
        String mimeType = "";

        mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.MediaColumns.MIME_TYPE
                }, MediaStore.Audio.Media._ID + " == ?", new String[]{String.valueOf(song.getSongId())}, null);

        // _ID is the primary key, so at most one row comes back; the loop keeps the last value
        // read.
        while (mCursor.moveToNext()) {

            mimeType = mCursor.getString(0);
        }
        mCursor.close();


        return mimeType;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP brings back an existing Selection and removes the activities above it.
        Intent intent = new Intent(MixingActivity.this, Selection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Deletes every file directly inside the temp folder and then the AAC file, and finally asks
     * for a media rescan.
     */
    private void DeleteTemp(String finalMixPath) {

        File Tempdir = new File(MyApplication.TEMP_AUDIO_PATH);
        File[] files = Tempdir.listFiles();
        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            file.delete();
        }

        File f = new File(finalMixPath);
        f.delete();
        callBroadCast();
    }

    /**
     * On API 14 and later it scans the external storage root and rebuilds the library only once
     * the scan completes; on older versions it sends a media-mounted broadcast and rebuilds
     * straight away.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{ Environment.getExternalStorageDirectory().toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Library.scanAll(MixingActivity.this);
                        }
                    });
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            Library.scanAll(MixingActivity.this);
        }
    }
}
