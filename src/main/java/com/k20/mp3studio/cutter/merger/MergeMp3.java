/*
 * Lets the user pick songs from the device library, a search screen or a file picker, preview or
 * manage them, and build an ordered list of mp3 files that are then joined byte for byte into one
 * new file on external storage. Taps in the song list, search results and picked files all lead to
 * ShowActionDialog, whose add action appends a row view to Mp3ContentLayout and the Song to
 * MergeSongArrayList; the two are filled and cleared together. Saving needs at least two songs and
 * a valid name, copies the files on an AsyncTask, then registers the result in MediaStore on the
 * UI thread and starts a rescan. One MediaPlayer field serves every preview dialog and is replaced
 * on each play call, while a Runnable moves the seek bar once per second.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerViewItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Acts as the click handler for the bottom bar and save dialog buttons, the library refresh
 * listener, the song list tap callback and the preview player's prepared listener.
 */
public class MergeMp3 extends AppCompatActivity implements View.OnClickListener, Library.LibraryRefreshListener, SongClickInteface, MediaPlayer.OnPreparedListener {


    private String artist1;
    private String artist2;
    private String artist3;
    private Toolbar toolbar;
    private LinearLayout AddMp3Layout, ClearLayout, Cancellayout, MergeLayout;
    private TextView AddMp3Textview, ClearMp3TextView, CancelMp3Textview, MergeMp3TextView;
    private RecyclerView SongListView;
    /**
     * Merge order is list order, and entry i matches child view i of Mp3ContentLayout, because
     * both are appended in AddSongItem and cleared together.
     */
    private ArrayList<Song> MergeSongArrayList;
    public static int MAX_BYTE_WIDTH = 1024;

    private Dialog SongDialog, SaveDialog;
    private Button SaveButton, CancelButton;
    private TextView ChooseSongTitle, SaveDialogTitle, NameError, Title;
    private SeekBar PreviewSeekbar;
    private Spinner SaveTypeSpinner;
    private EditText FileNameEditText;
    private ImageView PlayPauseImageView;
    private LinearLayout Mp3ContentLayout;
    /**
     * True only between PausePlayer and the next resume, or until the action dialog is dismissed.
     */
    private boolean isPause;
    /**
     * Null until the first preview; each play call releases it and stores a new instance.
     */
    private MediaPlayer player;

    private AdView adView;
    private MyProgressDialog myProgressDialog;
    /**
     * Tells onActivityResult whether a result came from the search screen or from the file picker.
     */
    private static final int REQUEST_PICK_FILE = 123,SONG_SELECTION = 111;
    private HeterogeneousAdapter adapter;
    public byte[] f1b;
    /**
     * Sum in milliseconds of the selected songs' durations, written to the DURATION column of the
     * new MediaStore row.
     */
    private long duration;
    private String MergeFilename;
    private InterstitialAd mInterstitialAd;
    private ArrayList<String> OldSongIdArrayList, NewSongListId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_mp3);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Merge Mp3");
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        init();
        prepareSongDialog();
        // Must run before setOnclicks, because SaveButton and CancelButton are only assigned when
        // the save dialog is built.
        prepareSaveDialog();
        setFont();
        setOnclicks();

        // The interstitial is only loaded here; onBackPressed shows it if loading has finished by
        // then.
        mInterstitialAd= new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialid));
        mInterstitialAd.loadAd(MyApplication.getAdRequest());
    }

    private void init() {
        Library.scanAll(this);
        f1b = new byte[MAX_BYTE_WIDTH];
        AddMp3Textview = (TextView) findViewById(R.id.AddAudioTextView);
        ClearMp3TextView = (TextView) findViewById(R.id.ClearAudioTextView);
        CancelMp3Textview = (TextView) findViewById(R.id.cancelTextView);
        MergeMp3TextView = (TextView) findViewById(R.id.MergeAudioTextView);
        Mp3ContentLayout = (LinearLayout) findViewById(R.id.Mp3ContentLayout);
        ClearLayout = (LinearLayout) findViewById(R.id.ClearAudioLayout);
        AddMp3Layout = (LinearLayout) findViewById(R.id.AddAudiolayout);
        Cancellayout = (LinearLayout) findViewById(R.id.cancelLayout);
        MergeLayout = (LinearLayout) findViewById(R.id.MergeAudioLayout);
        // Starts empty on every creation, so a selection is not kept when the activity is
        // recreated.
        MergeSongArrayList = new ArrayList<>();

        adView = (AdView)findViewById(R.id.adViewMerge);
        adView.loadAd(MyApplication.getAdRequest());
    }

    private void setFont() {
        Constant.setFont(ChooseSongTitle, "Raleway-SemiBold.ttf");
        Constant.setFont(Title, "Raleway-SemiBold.ttf");
        Constant.setFont(AddMp3Textview, "Raleway-SemiBold.ttf");
        Constant.setFont(ClearMp3TextView, "Raleway-SemiBold.ttf");
        Constant.setFont(CancelMp3Textview, "Raleway-SemiBold.ttf");
        Constant.setFont(MergeMp3TextView, "Raleway-SemiBold.ttf");
    }

    private void setOnclicks() {
        AddMp3Layout.setOnClickListener(this);
        ClearLayout.setOnClickListener(this);
        Cancellayout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        SaveButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
    }

    private void prepareSongDialog() {
        SongDialog = new Dialog(this, R.style.PlayerDialog);
        SongDialog.setContentView(R.layout.songdialoglayoutmerge);
        SongDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        SongListView = (RecyclerView) SongDialog.findViewById(R.id.DialogSongListView);
        ChooseSongTitle = (TextView) SongDialog.findViewById(R.id.Title);
        Constant.setFont(ChooseSongTitle, "Raleway-SemiBold.ttf");
        // The adapter receives a map from each first letter to the position of the first song that
        // starts with it.
        adapter = new HeterogeneousAdapter(calculateIndexesForName());
        //Get Song list
        SongListSection songSection = new SongListSection(Library.getSongs());
        // Routes taps on list rows to onSongListitemClicked.
        songSection.setInterface(this);
        adapter.addSection(songSection);

        SongListView.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        SongListView.addItemDecoration(new DividerDecoration(this));
        SongListView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SongListView.setLayoutManager(layoutManager);
    }

    private HashMap<String, Integer> calculateIndexesForName() {
        // A LinkedHashMap keeps letters in the order they are first met, and containsKey keeps
        // only the first position; songs "apple", "Avocado", "banana" give {"A"=0, "B"=2}, with
        // upper-casing merging both cases of a letter.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < Library.getSongs().size(); i++) {
            String index = (Library.getSongs().get(i).getSongName()).substring(0, 1);
            index = index.toUpperCase();
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }
        }
        return mapIndex;
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen drops the current selection.
        MergeSongArrayList.clear();

        if (mInterstitialAd!=null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();}
        }

        // The ad is shown first, if it has loaded, then the default back handling finishes the
        // activity.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any exception thrown in either branch ends in the "Song not found" toast instead of
        // reaching the framework.
        try {
            if (requestCode == SONG_SELECTION && resultCode == RESULT_OK && data != null) {
                // The search screen returns the chosen Song as a parcelable extra under "Song".
                Song song = data.getParcelableExtra("Song");
                ShowActionDialog(song);
           }
            if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data.hasExtra("file_path")) {
                File f = new File(data.getStringExtra("file_path"));
                // The picker returns only a path, which is mapped back to the Library's Song for
                // that file.
                Song song=Library.getSongByPath(f.getAbsolutePath());
                ShowActionDialog(song);
                // The song list dialog is closed once a file has been picked from storage.
                SongDialog.dismiss();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Song not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.search:
                // The result comes back through onActivityResult with SONG_SELECTION.
                Intent intent = new Intent(this, SearchActivity.class).putExtra("Extra", "Tageditor");
                startActivityForResult(intent,SONG_SELECTION);
                break;
            case R.id.folder:
                GetMp3FromSdcard();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void GetMp3FromSdcard() {
        Intent folderintent = new Intent(this, Mp3Picker.class);
        // Browsing starts at the root of external storage, hidden files are shown, and only files
        // with the listed extensions are accepted.
        folderintent.putExtra("file_path", Environment.getExternalStorageDirectory().toString());
        folderintent.putExtra("show_hidden_files", true);
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add(".aiff");
        extensions.add(".aif");
        extensions.add(".wav");
        extensions.add(".flac");
        extensions.add(".m4a");
        extensions.add(".wma");
        extensions.add(".amr");
        extensions.add(".mp2");
        extensions.add(".mp3");
        extensions.add(".wma");
        extensions.add(".aac");
        extensions.add(".mid");
        extensions.add(".m3u");
        // Any of these types can be previewed, shared or deleted, but AddSongItem only adds files
        // ending in .mp3 to the merge list.
        folderintent.putExtra("accepted_file_extensions", extensions);
        startActivityForResult(folderintent, REQUEST_PICK_FILE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            // The save dialog's cancel button and the bottom bar's cancel item both close the save
            // dialog and clear the typed name.
            case R.id.cancelLayout:
                SaveDialog.dismiss();
                FileNameEditText.setText("");
                break;
            case R.id.ClearAudioLayout:
                // The list and the row views are cleared together so their positions stay matched.
                MergeSongArrayList.clear();
                Mp3ContentLayout.removeAllViews();
                break;
            case R.id.AddAudiolayout:
                SongDialog.show();
                break;
            case R.id.MergeAudioLayout:
                // Joining needs at least two songs, so with zero or one selected the save dialog
                // does not open.
                if (MergeSongArrayList.size() > 1) {
                    SaveDialog.show();
                } else {
                    Toast.makeText(this, "Minimum 2 Song required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.save:
                MergeSong();
                break;
        }
    }

    private void MergeSong() {
        // Leading and trailing spaces are removed before the name is checked and used.
        MergeFilename = FileNameEditText.getText().toString().trim();
        if (MergeFilename.length() == 0) {
            NameError.setText("* Name Required");
            FileNameEditText.requestFocus();
        } else {
            // Only letters, digits, underscore, space and hyphen pass: "my song-1" is accepted,
            // "a.b" is rejected. An empty name never gets here because of the length check above.
            if (MergeFilename.matches("^[a-zA-Z0-9_ -]*$")) {
                // This progress dialog is dismissed in the UI runnable posted at the end of
                // MergeAllSong.
                myProgressDialog = MyProgressDialog.show(this, "", "", true, false, null);
                // The copy runs on a worker thread, which reads MergeSongArrayList while the UI
                // thread keeps the list.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        MergeAllSong(MergeFilename);
                        return null;
                    }
                }.execute();
            } else {
                NameError.setText(" * Special character not allowed.");
                FileNameEditText.requestFocus();
            }
        }
    }

    // Appends the raw bytes of every selected file, in order, to the output file. This runs off the
    // UI thread; the media row and the dialogs are handled back on it.
    private void MergeAllSong(final String mergeFilename) {
        // FileOutputStream truncates an existing file, so a merge with the same name replaces the
        // earlier output.
        final String f = makeRingtoneFilename(mergeFilename, ".mp3");
        File[] mp3Files = new File[MergeSongArrayList.size()];
        for (int i = 0; i < MergeSongArrayList.size(); i++) {
            // Files are taken in list order, which becomes their order in the output.
            mp3Files[i] = new File(MergeSongArrayList.get(i).getLocation());
            // duration is a field and is added to here, not assigned. It goes back to 0 in
            // addSongToMediaLibrary, after the MediaStore insert, or when the merge fails.
            duration = duration + MergeSongArrayList.get(i).getSongDuration();
        }

        FileOutputStream fos = null;
        FileInputStream newFis = null;
        boolean written = true;
        try {
            fos = new FileOutputStream(f);
            newFis = new FileInputStream(f);
            for (File mp3File : mp3Files) {
                // A file that no longer exists is skipped; its duration has already been added
                // above.
                if (!mp3File.exists())
                    continue;
                FileInputStream fisSong = new FileInputStream(mp3File);
                SequenceInputStream sis = new SequenceInputStream(newFis, fisSong);
                try {
                    int readNum;
                    // The copy reads straight from the song's own stream in 1024-byte chunks.
                    byte[] buf = new byte[1024];
                    while ((readNum = fisSong.read(buf)) != -1) {
                        // Only readNum bytes are written, because the last read can be short: a
                        // 2500-byte file is written as 1024, 1024 and 452 bytes.
                        fos.write(buf, 0, readNum);
                    }
                } finally {
                    if (fisSong != null) {
                        fisSong.close();
                    }
                    if (sis != null) {
                        sis.close();
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            written = false;
        } finally {
            // The output is flushed and closed before addSongToMediaLibrary runs, so the
            // MediaStore entry refers to a fully written file. This finally block also runs after
            // an IOException, and then no row is inserted.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (newFis != null) {
                    newFis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                written = false;
            }
        }
        // Copied into a final local so the anonymous Runnable can read the outcome.
        final boolean merged = written;
        // MediaStore insert, toasts, views and dialogs are handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (merged) {
                    addSongToMediaLibrary(f, mergeFilename);
                } else {
                    duration = 0;
                    Toast.makeText(MergeMp3.this, " Merge failed ", Toast.LENGTH_LONG).show();
                }
                myProgressDialog.dismiss();
            }
        });
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {

        // Output goes to Mp3Studio/My Creation/MergedSong under the external storage root; mkdirs
        // also creates the missing parent folders.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Mp3Studio","My Creation/MergedSong");
        if (!root.exists()) {
            root.mkdirs();
        }

        // Letters, digits and the spaces, underscores and hyphens that MergeSong allows are kept,
        // and spaces become underscores, so "my song-1" is saved as "my_song-1.mp3".
        String filename = "";
        for (int i = 0; i < title.length(); i++)
            if (Character.isLetterOrDigit(title.charAt(i)) || " _-".indexOf(title.charAt(i)) >= 0)
                filename += title.charAt(i);
        filename = filename.replaceAll(" ", "_");
        File outputFile = new File(root, filename + extension);
        // The absolute path is both the file written and the DATA value stored in MediaStore.
        return outputFile.getAbsolutePath();
    }

    protected void addSongToMediaLibrary(String mp3path, String songName) {
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, songName);
        // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000: 12,345,678 ms
        // becomes 12345.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, mp3path);
        // Positions follow the order of the strings added in prepareSaveDialog: 0 music, 1 alarm,
        // 2 notification, 3 ringtone, so exactly one type flag is set.
        if (SaveTypeSpinner.getSelectedItemPosition() == 0) {
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 1) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 2) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 3) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        // The app's name is stored as the artist of the merged file.
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, duration);
        ContentResolver contentResolver = getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);
        // Asks the media scanner to scan just the new file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mp3path))));

        Toast.makeText(this, " Successfully Merged ", Toast.LENGTH_LONG).show();
        // Also rescans the whole storage root and reloads Library, so the new file can show up in
        // the song list.
        callBroadCast();
        // Resets name, duration, selection, rows and dialogs so the next merge starts empty.
        FileNameEditText.setText("");
        duration = 0;
        MergeSongArrayList.clear();
        Mp3ContentLayout.removeAllViews();
        SaveDialog.dismiss();
        myProgressDialog.dismiss();

    }

    public void callBroadCast() {
        // From API 14 the storage root is scanned through MediaScannerConnection and Library is
        // rescanned only when the scan-completed callback runs. Below that, a media-mounted
        // broadcast is sent and Library is rescanned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned==== " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                    Library.scanAll(MergeMp3.this);
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            Library.scanAll(this);

        }
    }

    private void prepareSaveDialog() {
        SaveDialog = new Dialog(this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.file_savedialog);
        FileNameEditText = (EditText) SaveDialog.findViewById(R.id.filename);
        SaveDialogTitle = (TextView) SaveDialog.findViewById(R.id.appsaveDialogtitle);
        SaveTypeSpinner = (Spinner) SaveDialog.findViewById(R.id.ringtone_type);
        NameError = (TextView) SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = (Button) SaveDialog.findViewById(R.id.save);
        CancelButton = (Button) SaveDialog.findViewById(R.id.cancel);
        Constant.setFont(FileNameEditText, "Raleway-Regular.ttf");
        Constant.setFont(NameError, "Raleway-Regular.ttf");
        Constant.setFont(SaveDialogTitle, "Raleway-SemiBold.ttf");
        Constant.setFont(SaveButton, "Raleway-SemiBold.ttf");
        Constant.setFont(CancelButton, "Raleway-SemiBold.ttf");
        Constant.textchangeListnerOnEdittext(FileNameEditText, NameError);
        // The order of these four entries sets the spinner positions read in
        // addSongToMediaLibrary.
        ArrayList<String> mTypeArray = new ArrayList<>();
        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));
        // This local adapter shadows the HeterogeneousAdapter field only inside this method. The
        // font is applied after super returns, so recycled views for both the closed spinner and
        // its drop-down get it too.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, mTypeArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Constant.setFont(v, "Raleway-Regular.ttf");
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Constant.setFont(v, "Raleway-Regular.ttf");
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(adapter);

    }

    @Override
    public void onLibraryRefreshed() {
        // Redraws the song list dialog with Library's current songs.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the activity is resumed, paired with the removal
        // in onPause.
        Library.addRefreshListener(this);
        // Refreshes at once to show library changes made while the activity was paused.
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onSongListitemClicked(final Song song, int position) {
        ShowActionDialog(song);
    }

    private void ShowActionDialog(final Song song) {
        // A new dialog is built on each call and captures the song for all of its actions.
        final Dialog actionDialog = new Dialog(this, R.style.NewDialog);
        actionDialog.setContentView(R.layout.merge_action_layout);

        TextView songName = (TextView) actionDialog.findViewById(R.id.SongNameTextView);
        TextView addtolist = (TextView) actionDialog.findViewById(R.id.AddInListTextView);
        TextView preview = (TextView) actionDialog.findViewById(R.id.PlayPreviewTextView);
        TextView share = (TextView) actionDialog.findViewById(R.id.ShareTextView);
        TextView delete = (TextView) actionDialog.findViewById(R.id.DeleteTextView);
        TextView info = (TextView) actionDialog.findViewById(R.id.DetailInfoTextView);
        final LinearLayout previewLayout = (LinearLayout) actionDialog.findViewById(R.id.PreViewLayout);
        // These fields are reassigned to the newest dialog's views, so play and onEverySecond
        // always update the dialog that is open.
        PlayPauseImageView = (ImageView) actionDialog.findViewById(R.id.PlayPauseImageview);
        PreviewSeekbar = (SeekBar) actionDialog.findViewById(R.id.SeekBarPreview);
        Constant.setFont(songName, "Raleway-SemiBold.ttf");
        Constant.setFont(addtolist, "Raleway-Regular.ttf");
        Constant.setFont(preview, "Raleway-Regular.ttf");
        Constant.setFont(share, "Raleway-Regular.ttf");
        Constant.setFont(delete, "Raleway-Regular.ttf");
        Constant.setFont(info, "Raleway-Regular.ttf");

        songName.setText(song.getSongName());

        addtolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddSongItem may refuse a non-mp3 file; the dialog closes either way.
                AddSongItem(song);
                actionDialog.dismiss();
            }
        });

        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: paused resumes the same player; not paused and playing pauses it;
                // not paused and not playing starts the song again through play.
                if (!isPlayerPause()) {
                    if (!player.isPlaying()) {
                        play(song);
                    } else {
                        PausePlayer();
                        PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                    }
                } else {
                    player.start();
                    isPause = false;
                    // Ticking has to be restarted because onEverySecond stops posting itself once
                    // the player is no longer playing.
                    PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    PlayPauseImageView.setImageResource(R.drawable.ic_pause_player);
                }
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap opens the preview and starts playback; later taps do nothing
                // while it is visible.
                if (previewLayout.getVisibility() == View.GONE) {
                    previewLayout.setVisibility(View.VISIBLE);
                    // Any pending tick is removed before posting, so only one once-per-second
                    // chain runs.
                    PreviewSeekbar.removeCallbacks(onEverySecond);
                    PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    PreviewSeekbar.setProgress(0);
                    // The maximum is the song length in milliseconds, the same unit
                    // getCurrentPosition reports.
                    PreviewSeekbar.setMax((int) song.getSongDuration());
                    play(song);
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                // The song's path is shared as a file URI.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + song.getLocation()));
                startActivity(Intent.createChooser(share, "Share Sound File"));
                actionDialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeleteFile removes the MediaStore row and the file, but a song already in the
                // merge list stays there, and MergeAllSong then skips its missing file.
                DeleteFile(song.getLocation());
                actionDialog.dismiss();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which stops the preview before the
                // info dialog opens.
                actionDialog.dismiss();
                showSongInformation(song);
            }
        });
        // Every way of closing the dialog stops the ticking and the preview; the player is only
        // stopped, and play releases it on the next preview.
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreviewSeekbar.removeCallbacks(onEverySecond);
                isPause = false;
                if (player != null)
                    player.stop();
            }
        });

        PreviewSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user seek; the setProgress calls in onEverySecond report
                    // fromUser false, so they do not seek back into the player.
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        actionDialog.show();
    }


    private void showSongInformation(final Song song) {

        final Dialog infoDialog = new Dialog(this, R.style.NewDialog);
        infoDialog.setContentView(R.layout.mp3_detail_layout);
        TextView title = (TextView) infoDialog.findViewById(R.id.TitleDialog);
        TextView name = (TextView) infoDialog.findViewById(R.id.SongNameTextView);
        TextView path = (TextView) infoDialog.findViewById(R.id.SongPathTextView);
        TextView type = (TextView) infoDialog.findViewById(R.id.SongTypeTextView);
        TextView size = (TextView) infoDialog.findViewById(R.id.SongSizeTextView);
        Constant.setFont(title, "Raleway-SemiBold.ttf");
        Constant.setFont(name, "Raleway-Regular.ttf");
        Constant.setFont(path, "Raleway-Regular.ttf");
        Constant.setFont(type, "Raleway-Regular.ttf");
        Constant.setFont(size, "Raleway-Regular.ttf");
        name.setText("Name :  " + song.getSongName());
        // The type is the text after the last dot: "/music/a.mp3" shows "mp3"; with no dot,
        // lastIndexOf gives -1 and the whole path is shown.
        type.setText("Type :  " + song.getLocation().substring(song.getLocation().lastIndexOf(".") + 1, song.getLocation().length()));
        path.setText("Path :  " + song.getLocation());
        size.setText("Size :  " + FileSize(song.getLocation()));
        infoDialog.show();
    }

    public String FileSize(String fileName) {
        long l = getFolderSize(new File(fileName));
        // Bytes are turned into whole kilobytes first.
        long Filesize = l / 1024;
        String value;
        if (Filesize >= 1024) {
            // The remainder is printed as kilobyte digits, not as a decimal fraction: 3,670,016
            // bytes gives 3584 KB and "3.512 Mb", while 500,000 bytes gives "488 Kb".
            value = Filesize / 1024 + "." + Filesize % 1024 + " Mb";
        } else value = Filesize + " Kb";
        return value;
    }

    public static long getFolderSize(File f) {
        long size = 0;
        // A directory is summed recursively over its children; anything else returns File.length,
        // which is 0 for a file that does not exist.
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else size = f.length();
        return size;
    }

    private void PausePlayer() {
        // Setting the flag makes the next play/pause tap resume this player instead of starting a
        // new one.
        isPause = true;
        player.pause();
    }

    private boolean isPlayerPause() {
        return isPause;
    }

    private void DeleteFile(String absolutePath) {
        String[] projection = new String[]
                {
                        MediaStore.Audio.Media._ID,
                };
        // Rows are matched on their stored path, passed as a bound argument in place of the "?".
        String selection = MediaStore.Audio.Media.DATA + " = ?";
        String[] selectionArgs = new String[]
                {
                        absolutePath
                };
        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

        // Only the first matching row is deleted, and the file is removed from disk only when a
        // row was found.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            contentResolver.delete(deleteUri, null, null);
            // The rescan starts before the file itself is deleted below.
            callBroadCastAfterDelete();
            File file = new File(absolutePath);

            if (file.exists()) {
                file.delete();
            }
        } else {
            System.out.println(" File Not Found In Media Store ");
        }
        c.close();
    }

    public void callBroadCastAfterDelete() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        // Unlike callBroadCast, Library is rescanned at once in both branches, without waiting for
        // the media scan to finish.
        Library.scanAll(this);
    }

    private void AddSongItem(Song song) {
        // Files are joined byte for byte into an mp3, so only mp3 songs can be added.
        if (!song.getLocation().toLowerCase().endsWith(".mp3")) {
            Toast.makeText(this, "Only mp3 songs can be merged", Toast.LENGTH_SHORT).show();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row gets layout parameters only when it is added to
        // Mp3ContentLayout.
        View mergeview = inflater.inflate(R.layout.merge_song_item_layout, null);
        TextView songname = (TextView) mergeview.findViewById(R.id.mergesongName);
        TextView albumname = (TextView) mergeview.findViewById(R.id.mergesongalbumname);
        TextView duration = (TextView) mergeview.findViewById(R.id.mergesongduration);
        TextView formate = (TextView) mergeview.findViewById(R.id.mergeSongType);
        ImageView image = (ImageView) mergeview.findViewById(R.id.mergesongImage);

        Constant.setFont(songname, "Raleway-SemiBold.ttf");
        Constant.setFont(albumname, "Raleway-Regular.ttf");
        Constant.setFont(duration, "Raleway-Regular.ttf");
        Constant.setFont(formate, "Raleway-Regular.ttf");
        // When no artwork is found, the layout's own image stays.
        final Bitmap art = Util.fetchFullArt(song);
        if(art != null) {
            image.setImageBitmap(art);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        songname.setText(song.getSongName());
        albumname.setText(song.getAlbumName());
        // The dot is kept here, for example ".mp3", unlike the type shown in showSongInformation.
        formate.setText(song.getLocation().substring(song.getLocation().lastIndexOf("."), song.getLocation().length()));
        duration.setText(getDuration(song.getSongDuration()));
        // View and Song are appended in the same step so position i in the list matches child i.
        Mp3ContentLayout.addView(mergeview);
        MergeSongArrayList.add(song);
        // Also closes the song list dialog, so adding a song returns to the merge screen.
        SongDialog.dismiss();


    }

    private String getDuration(Long duration) {
        String output;
        // Milliseconds are split into seconds, minutes and hours: 185,000 gives "03:05" and
        // 3,725,000 gives "01:02:05". Hours wrap at 24, so a 25-hour length shows hour 01.
        int dSeconds = (int) (duration / 1000) % 60;
        int dMinutes = (int) ((duration / (1000 * 60)) % 60);
        int dHours = (int) ((duration / (1000 * 60 * 60)) % 24);
        if (dHours == 0) {
            output = String.format("%02d:%02d", dMinutes, dSeconds);
        } else if (dHours != 0) {
            output = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
        } else {
            output = "";
        }
        return output;
    }

    /**
     * Each call releases the previous MediaPlayer and creates a new one. Playback starts in
     * onPrepared once prepareAsync completes.
     */
    public void play(Song songModel) {
        // The previous player is released before a new one replaces it.
        if (player != null)
            player.release();
        player = getMediaplayer();
        // The icon is set to pause before preparation finishes, and stays that way if setting the
        // data source fails.
        PlayPauseImageView.setImageResource(R.drawable.ic_pause_player);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback begins in onPrepared, not here.
        player.setOnPreparedListener(this);
        System.out.println("Now Playing Song  ::" + songModel.getSongName());

        try {
            player.setDataSource(songModel.getLocation());
        } catch (Exception ex) {
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
            // On failure the new, unprepared player is kept in the field and nothing is played.
            return;
        }
        // Preparation runs without blocking the UI thread, and onPrepared is called when it
        // completes.
        player.prepareAsync();
    }

    private MediaPlayer getMediaplayer() {
        MediaPlayer mediaplayer = new MediaPlayer();
        // From KitKat on, reflection builds a SubtitleController, puts a new Handler in its
        // mHandler field and attaches it to the player through setSubtitleAnchor with a null
        // anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");
                Constructor<?> constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});
                Object subtitleInstance = constructor.newInstance(this, null, null);
                Field f = cSubtitleController.getDeclaredField("mHandler");
                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    // If the field cannot be set, the player is returned without the controller
                    // attached.
                    return mediaplayer;
                } finally {
                    f.setAccessible(false);
                }
                Method setsubtitleanchor = mediaplayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);
                setsubtitleanchor.invoke(mediaplayer, subtitleInstance, null);
            } catch (Exception e) {
            }
        }
        return mediaplayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Each prepared preview player starts as soon as its source is ready.
        mp.start();
    }

    /**
     * Moves the seek bar to the player's position once per second while it plays.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted only while playing, so pausing or reaching the end stops the
            // chain until it is posted again.
            if (player.isPlaying()) {
                PreviewSeekbar.postDelayed(onEverySecond, 1000);
                PreviewSeekbar.setProgress(player.getCurrentPosition());
            } else {
                PreviewSeekbar.removeCallbacks(onEverySecond);
            }
        }
    };
}
