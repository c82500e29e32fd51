/*
 * Lets the user pick two songs and opens MixerPreviewActivity with the pair. Songs arrive by three
 * paths: the song dialog inside this activity, SearchActivity results and Mp3Picker results. All
 * three end in AddSongToList, which enforces the two-song limit and appends a card to
 * Mp3ContentLayout. MergeSongArrayList and the cards grow together one song at a time and are
 * emptied together by the clear button. A banner ad loads on creation, and an interstitial loads
 * on back press.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.k20.mp3studio.cutter.merger.utils.AudioEntry;
import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerViewItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class AudioMixer extends AppCompatActivity implements View.OnClickListener,
        Library.LibraryRefreshListener, SongClickInteface {
    /**
     * Songs picked so far, in pick order. The list holds at most two, matches the cards in
     * Mp3ContentLayout and is what the preview receives.
     */
    private ArrayList<Song> MergeSongArrayList;
    // progress dialog
    private ProgressDialog dlgMixing;
    /**
     * This dialog uses a horizontal bar scaled from 0 to MAX_PROGRESS, while dlgMixing uses a
     * spinner; neither can be cancelled by the user.
     */
    private ProgressDialog dlgDecoding;

    /**
     * Request code for SearchActivity, matched in onActivityResult.
     */
    private static final int SONG_SELECTION = 111;
    private MyProgressDialog myProgressDialog;
    private Toolbar toolbar;
    /**
     * Request code for Mp3Picker, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_FILE = 123;
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    private TextView ChooseSongTitle,AddMp3Textview,ClearMp3TextView,CancelMp3Textview,
            MergeMp3TextView;
    private RecyclerView SongListView;
    private Dialog SongDialog;
    private LinearLayout Mp3ContentLayout,ClearLayout,AddMp3Layout,Cancellayout,MergeLayout;

    private HeterogeneousAdapter adapter;
    private long duration;
    private static final int MAX_PROGRESS = 100;
    private String mFinalMixAudioFile;
    private String MixFilename;
    private Set<AudioEntry> addAudioTracks = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_mixer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Mp3 Mixer");

            setSupportActionBar(toolbar);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Order matters. init finds the button views, and prepareSongDialog assigns
        // ChooseSongTitle. setFont reads all of these views, so it must run after both, and
        // listeners are attached once the layouts exist.
        init();
        prepareSongDialog();
        setFont();
        setOnclicks();

    }

    private void init()
    {
        // Starts a library scan. The dialog list is built from Library.getSongs(), and
        // onLibraryRefreshed redraws it when a scan reports.
        Library.scanAll(this);
        AddMp3Textview = (TextView)findViewById(R.id.AddAudioTextView);
        ClearMp3TextView = (TextView)findViewById(R.id.ClearAudioTextView);
        CancelMp3Textview = (TextView)findViewById(R.id.cancelTextView);
        MergeMp3TextView = (TextView)findViewById(R.id.MergeAudioTextView);
        Mp3ContentLayout = (LinearLayout) findViewById(R.id.Mp3ContentLayout);

        ClearLayout = (LinearLayout)findViewById(R.id.ClearAudioLayout);
        AddMp3Layout = (LinearLayout)findViewById(R.id.AddAudiolayout);
        Cancellayout = (LinearLayout)findViewById(R.id.cancelLayout);
        MergeLayout = (LinearLayout)findViewById(R.id.MergeAudioLayout);
        MergeSongArrayList = new ArrayList<>();

        adView = (AdView) findViewById(R.id.adViewMerge);
        adView.loadAd(MyApplication.getAdRequest());

        dlgDecoding = new ProgressDialog(this);
        dlgDecoding.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlgDecoding.setCancelable(false);
        dlgDecoding.setCanceledOnTouchOutside(false);
        dlgDecoding.setMax(MAX_PROGRESS);
        dlgMixing = new ProgressDialog(this);
        dlgMixing.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        dlgMixing.setCancelable(false);
        dlgMixing.setCanceledOnTouchOutside(false);


    }
    private void setFont()
    {
        Constant.setFont(ChooseSongTitle,Constant.RALEWAY_SEMIBOLD);
        Constant.setFont(AddMp3Textview,Constant.RALEWAY_SEMIBOLD);
        Constant.setFont(ClearMp3TextView,Constant.RALEWAY_SEMIBOLD);
        Constant.setFont(CancelMp3Textview,Constant.RALEWAY_SEMIBOLD);
        Constant.setFont(MergeMp3TextView,Constant.RALEWAY_SEMIBOLD);

    }
    private void setOnclicks()
    {
        AddMp3Layout.setOnClickListener(this);
        ClearLayout.setOnClickListener(this);
        Cancellayout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);

    }
    private void prepareSongDialog()
    {
        SongDialog = new Dialog(this, R.style.PlayerDialog);
        SongDialog.setContentView(R.layout.songdialoglayoutmerge);
        // The song dialog is stretched to fill the whole window.
        SongDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        SongListView = (RecyclerView)SongDialog.findViewById(R.id.DialogSongListView);
        ChooseSongTitle = (TextView) SongDialog.findViewById(R.id.Title);
        Constant.setFont(ChooseSongTitle,Constant.RALEWAY_SEMIBOLD);

        // The letter map is built once here from the current library and is never rebuilt
        // afterwards, so letter positions reflect the songs present when the dialog was prepared.
        adapter = new HeterogeneousAdapter(calculateIndexesForName());
        SongListSection songListSection = new SongListSection(Library.getSongs());
        // Row taps call back into onSongListitemClicked on this activity.
        songListSection.setInterface(this);
        adapter.addSection(songListSection);
        SongListView.addItemDecoration(new DividerDecoration(this));
        SongListView.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        SongListView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SongListView.setLayoutManager(linearLayoutManager);

    }
    // Maps each upper-case first letter of a song name to the first position it appears at
    private HashMap<String, Integer> calculateIndexesForName() {
        // Example: songs "Zed", "zoo", "Moon" give {Z=0, M=2}. "zoo" upper-cases to Z, which is
        // already mapped, so it is skipped.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();

        for (int i = 0; i < Library.getSongs().size(); i++) {
            String index = Library.getSongs().get(i).getSongName().substring(0, 1);
            index = index.toUpperCase();
            if (!mapIndex.containsKey(index)) mapIndex.put(index, i);
        }

        return mapIndex;
    }
    @Override
    public void onBackPressed() {
        // Picks are dropped before leaving. The interstitial is only requested here and shows from
        // its listener once loaded. FLAG_ACTIVITY_CLEAR_TOP returns to an existing Selection
        // instance in the task and removes the activities above it.
        MergeSongArrayList.clear();
        loadAds();
        startActivity(new Intent(this,Selection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // onOptionsItemSelected handles the home, search and folder ids.
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);

        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // A search result carries the chosen song as the "Song" parcelable extra.
            if (requestCode == SONG_SELECTION && resultCode == RESULT_OK && data != null) {
                Song song = data.getParcelableExtra("Song");

                AddSongToList(song);

            }
            if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
                // The picker returns a file path, and the song is looked up in Library by its
                // absolute path before it is added.
                if (data.hasExtra("file_path")) {
                    File f = new File(data.getStringExtra("file_path"));

                    Song song = Library.getSongByPath(f.getAbsolutePath());

                    SongDialog.dismiss();

                    AddSongToList(song);
                }
            }

        }catch (Exception e){}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home goes to Selection the same way back does, but it keeps the picks and loads
                // no ad.
                startActivity(new Intent(this,Selection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;

            case R.id.search:
                // The result comes back to onActivityResult under SONG_SELECTION.
                Intent intent = new Intent(this, SearchActivity.class).putExtra("Extra", "Tageditor");
                startActivityForResult(intent, SONG_SELECTION);
                return true;

            case R.id.folder:

                GetMp3FromSdcard();

                return true;


        }
        return super.onOptionsItemSelected(item);
    }
    private void GetMp3FromSdcard() {
        // Opens the folder browser at the external storage root with hidden files shown. The
        // extension list is passed as accepted_file_extensions, and the chosen file returns under
        // REQUEST_PICK_FILE.
        Intent folderintent = new Intent(this, Mp3Picker.class);
        folderintent.putExtra("file_path", Environment.getExternalStorageDirectory().toString());
        folderintent.putExtra("show_hidden_files", true);
        ArrayList<String> extensions = new ArrayList<String>();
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
        folderintent.putExtra("accepted_file_extensions", extensions);
        startActivityForResult(folderintent, REQUEST_PICK_FILE);
    }
    private void loadAds()
    {
        // Each call creates a new interstitial. It is shown from onAdLoaded, so it can appear
        // after Selection has already been started.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialid));
        mInterstitialAd.loadAd(MyApplication.getAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ClearAudioLayout:
               // Clearing resets the track set, the song list and the cards together so they stay
               // in step.
               addAudioTracks.clear();
                MergeSongArrayList.clear();
                Mp3ContentLayout.removeAllViews();
                break;
            case R.id.AddAudiolayout:
                // The dialog opens only while fewer than two songs are picked; with two picks a
                // toast is shown instead.
                if (MergeSongArrayList.size() <2)
                {
                    SongDialog.show();
                }

                else
                    Toast.makeText(this, "Maximum 2 Song required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.MergeAudioLayout:
                // The preview plays two songs, so it opens only once two are picked.
                if (MergeSongArrayList.size() < 2) {
                    Toast.makeText(this, "Minimum 2 Song required", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, MixerPreviewActivity.class);
                // The list travels as a parcelable array list under "MixerList".
                intent.putParcelableArrayListExtra("MixerList", MergeSongArrayList);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onLibraryRefreshed() {
        // Only redraws the rows; the adapter keeps the letter map it was given.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the activity is in the foreground, and onPause
        // removes it.
        Library.addRefreshListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {
        // Reached from SongListSection row taps through setInterface. The dialog is closed before
        // the song is added.
        SongDialog.dismiss();
        AddSongToList(song);
    }
    private void AddSongToList(Song song)
    {
        // Search and the folder picker open however many songs are picked, so the limit is kept here.
        if (MergeSongArrayList.size() >= 2) {
            Toast.makeText(this, "Maximum 2 Song required", Toast.LENGTH_SHORT).show();
            return;
        }
        MergeSongArrayList.add(song);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each card is inflated without a parent and appended to Mp3ContentLayout, so the cards
        // stack in pick order.
        final View mergeview = inflater.inflate(R.layout.merge_song_item_layout, null);
        TextView songname = (TextView) mergeview.findViewById(R.id.mergesongName);
        TextView albumname = (TextView) mergeview.findViewById(R.id.mergesongalbumname);
        TextView duration = (TextView) mergeview.findViewById(R.id.mergesongduration);
        TextView formate = (TextView) mergeview.findViewById(R.id.mergeSongType);
        ImageView image = (ImageView) mergeview.findViewById(R.id.mergesongImage);
        Constant.setFont(songname, Constant.RALEWAY_SEMIBOLD);
        Constant.setFont(albumname, Constant.RALEWAY_REGULER);
        Constant.setFont(duration, Constant.RALEWAY_REGULER);
        Constant.setFont(formate, Constant.RALEWAY_REGULER);
        // When the song has no artwork, the layout's default image stays in place.
        Bitmap art = Util.fetchFullArt(song);
        if (art != null) {

            image.setImageBitmap(art);
            image.setScaleType(ImageView.ScaleType.FIT_XY);

        }

        songname.setText(song.getSongName());
        albumname.setText(song.getAlbumName());
        // Shows the extension including its dot, taken from the last "." to the end:
        // "/sdcard/Music/track.mp3" gives ".mp3".
        formate.setText(song.getLocation().substring(song.getLocation().lastIndexOf("."),
                song.getLocation().length()));
        duration.setText(getDuration(song.getSongDuration()));
        Mp3ContentLayout.addView(mergeview);
        // Runs for every add path, including search and picker results where the dialog is already
        // closed.
        SongDialog.dismiss();
    }
    private String getDuration(Long duration) {

        // Converts milliseconds to clock text. For 3725000 ms: x=3725, seconds=5, x=62, minutes=2,
        // x=1, hours=1, giving "01:02:05". Hours are taken modulo 24, so whole days are dropped.
        int x = (int) (duration / 1000);
        int seconds = x % 60;
        x /= 60;
        int minutes = x % 60;
        x /= 60;
        int hours = x % 24;
        String time = "";

        // With no hours, only minutes and seconds are shown: 185000 ms gives x=185, seconds=5,
        // minutes=3, so "03:05".
        if (hours == 0)
            time = String.format("%02d:%02d", minutes, seconds);
        else if (hours != 0)
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return time;

    }
}
