/*
 * Lists the audio files in the MergedSong folder under external storage and matches each path to
 * its MediaStore row on a background task. The rows fill a list, and tapping one opens a single
 * reusable action dialog to play, assign to a contact, set as default ringtone, delete or share
 * that song. One MediaPlayer field is shared by playback and the dialog. onCreateView creates it,
 * dismissing the dialog during playback releases it, play recreates it when null, and
 * onDestroyView releases it. onCreateView must find the list views and build the dialog before any
 * click or scan result can use them.
 */
package com.k20.mp3studio.cutter.merger.Fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.k20.mp3studio.cutter.merger.ChooseContactActivity;
import com.k20.mp3studio.cutter.merger.Constant;
import com.k20.mp3studio.cutter.merger.Library;
import com.k20.mp3studio.cutter.merger.MyApplication;
import com.k20.mp3studio.cutter.merger.R;
import com.k20.mp3studio.cutter.merger.SongAdapter;
import com.k20.mp3studio.cutter.merger.SongModel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment registers itself as the list's item-click listener and as the player's prepared,
 * completion and error listener, so those callbacks all arrive here.
 */
public class MergedFragment extends Fragment implements AdapterView.OnItemClickListener,MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{

    /**
     * Absolute paths of every entry in the folder, filled on the main thread by getAllTrimmedMp3
     * and then read by the background task. No extension or file-type filter is applied.
     */
    private ArrayList<String> mp3PathList;
    private String[] FilePathStrings;
    private File[] listFile;

    /**
     * One SongModel per MediaStore row that matched a folder path, in scan order. DeleteFile
     * removes by the clicked row index, so this list's order must match the adapter's rows.
     */
    private ArrayList<SongModel> songArrayList;
    private ArrayList<SongModel> FilterSongList;
    private ListView TrimeedMp3ListView;
    private SongAdapter songAdapter;
    private TextView NoData;

    /**
     * Null after a dismiss during playback or after onDestroyView; play checks for null and
     * rebuilds it.
     */
    private MediaPlayer player;
    private View parentView;

    private boolean IsPause =false;

    /**
     * Built once in prepareDialog and reused for every row; onItemClick rebinds its buttons on
     * each tap.
     */
    private Dialog ActionDialog;
    private TextView DialogTitleTextView,ContactAssign,DeleteTextview,ShareTextview,DefalutTextView,PlaySongTextView;
    private Bitmap deafultimage;
    private Toolbar toolbar;
    private SearchView searchView;
    private String searchString;
    private SharedPreferences preferences;

    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        parentView = inflater.inflate(R.layout.activity_trimmed_mp3,container,false);
        // init must run first, since the click listener and the scan result both touch the
        // ListView and the empty-state TextView it looks up.
        init();
        initMusicPlayer();
        setFont();
        setonClickListner();
        // The dialog must exist before any item click, because onItemClick sets listeners on its
        // TextViews.
        prepareDialog();
        getAllTrimmedMp3();
        return parentView;
    }
    /**
     * The partial wake lock keeps the CPU running while audio plays with the screen off. Wiring
     * the fragment as the prepared listener is what makes prepareAsync in play start playback.
     */
    public void initMusicPlayer() {
        player = getMediaplayer();

        player.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }
    /**
     * Builds the folder path from the external storage root. For example, "/storage/emulated/0"
     * becomes "/storage/emulated/0/Mp3Studio/My Creation/MergedSong". If that is not a directory,
     * the path list stays empty and the background task shows the empty-state text.
     */
    private void getAllTrimmedMp3() {

        mp3PathList = new ArrayList<>();
        songArrayList = new ArrayList<>();
        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        // Appending a slash only when missing keeps the join correct whether or not the root path
        // already ends with one.
        if (!externalRootDir.endsWith("/")) {
            externalRootDir = externalRootDir + "/";
        }

        String subdir = "Mp3Studio/My Creation/MergedSong";
        String parentdir = externalRootDir + subdir;

        File parentDirFile = new File(parentdir);


        if (parentDirFile.isDirectory()) {

            listFile = parentDirFile.listFiles();

            FilePathStrings = new String[listFile.length];

            for (int i = 0; i < listFile.length; i++) {

                String path = listFile[i].getAbsolutePath();
                System.out.println(" Path :" + path);
                mp3PathList.add(path);

            }

        }

        GetTrimmedMp3List();
    }

    /**
     * Runs one MediaStore query per collected path on a background thread, then updates views on
     * the main thread. A file that MediaStore has not indexed returns no row, so it never appears
     * in the list even though it sits in the folder.
     */
    private void GetTrimmedMp3List() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    for (int i = 0; i < mp3PathList.size(); i++) {
                        // An exact equality match on the stored file path, bound through the
                        // selection argument so spaces in the folder name need no quoting.
                        String selection = MediaStore.Audio.Media.DATA + " == ?";

                        // Projection order fixes the column indices read below: 0 id, 1 artist, 2
                        // title, 3 path, 5 duration, 6 artist id, 7 album id, 8 album. Indices 4
                        // and 9 are requested but not read.
                        Cursor mCursor = getActivity().getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Audio.Media._ID,
                                        MediaStore.Audio.Media.ARTIST,
                                        MediaStore.Audio.Media.TITLE,
                                        MediaStore.Audio.Media.DATA,
                                        MediaStore.Audio.Media.DISPLAY_NAME,
                                        MediaStore.Audio.Media.DURATION,
                                        MediaStore.Audio.Media.ARTIST_ID,
                                        MediaStore.Audio.Media.ALBUM_ID,
                                        MediaStore.Audio.Media.ALBUM,
                                        MediaStore.Audio.Media.ARTIST
                                },
                                selection,
                                new String[]{mp3PathList.get(i)},
                                null
                        );

                        while (mCursor.moveToNext()) {


                            SongModel songModel = new SongModel();

                            String songid = mCursor.getString(0);
                            String ARTIST = mCursor.getString(1);
                            String TITLE = mCursor.getString(2);
                            String DATA = mCursor.getString(3);
                            String DURATION = mCursor.getString(5);
                            String ARTIST_ID = mCursor.getString(6);
                            String AlbumdID = mCursor.getString(7);
                            String Album = mCursor.getString(8);


                            songModel.setArtistname(ARTIST);
                            songModel.setSongID(songid);
                            songModel.setSongFullpath(DATA);
                            songModel.setSongname(TITLE);
                            songModel.setSongduration(DURATION);
                            songModel.setIsplaying(false);
                            songModel.setArtistId(ARTIST_ID);
                            songModel.setAlbumName(Album);
                            songModel.setAlbumId(AlbumdID);

                            songArrayList.add(songModel);


                        }


                        mCursor.close();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (songArrayList.size()>0){
                    TrimeedMp3ListView.setVisibility(View.VISIBLE);
                    NoData.setVisibility(View.GONE);
                    setAdapter(songArrayList);
                }else {
                    TrimeedMp3ListView.setVisibility(View.GONE);
                    NoData.setVisibility(View.VISIBLE);

                }

            }
        }.execute();


    }

    private void init() {
        preferences =this.getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
        NoData = (TextView)parentView.findViewById(R.id.NosongfoundTextView);
        TrimeedMp3ListView = (ListView) parentView.findViewById(R.id.TrimmedsongListview);
        FilterSongList = new ArrayList<SongModel>();

    }
    /**
     * Builds an initial map of row index to false, one entry per song. For example, three songs
     * give {0=false, 1=false, 2=false}, which is handed to the adapter with the list.
     */
    private void setAdapter(ArrayList<SongModel> songArrayList) {

        TrimeedMp3ListView.setVisibility(View.VISIBLE);
        NoData.setVisibility(View.GONE);
        HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
        for (int i=0;i< this.songArrayList.size();i++){
            hashMap.put(i,false);

        }
        songAdapter = new SongAdapter(getActivity(), R.layout.song_list_item, songArrayList,hashMap);
        TrimeedMp3ListView.setAdapter(songAdapter);
    }
    private void setonClickListner() {
        TrimeedMp3ListView.setOnItemClickListener(this);


    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final SongModel songModel=(SongModel)parent.getItemAtPosition(position);

        PlaySongTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(songModel);
                ActionDialog.dismiss();

            }
        });
        ContactAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves the dialog open and hands the file URI, as a string extra named
                // "songuri", to the contact picker activity.
                chooseContactForRingtone(Uri.fromFile(new File(songModel.getSongFullpath())));

            }
        });
        DefalutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AssignDefault(Uri.fromFile(new File(songModel.getSongFullpath())));
                ActionDialog.dismiss();
                Toast.makeText(getActivity(), " Set as Default Ringtone", Toast.LENGTH_LONG).show();
            }
        });
        DeleteTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Dismissing first runs the dismiss listener, which stops any current playback
                // before the file is removed.
                ActionDialog.dismiss();
                DeleteMp3FromMedia(songModel,position);

            }
        });
        ShareTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActionDialog.dismiss();
                ShareMp3Song(songModel);

            }
        });
        // The player is only stopped and released if it is still playing. A paused or finished
        // player stays allocated until the fragment's view is destroyed.
        ActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (player!=null){
                    if (player.isPlaying()){
                        player.stop();
                        player.release();
                        player=null;
                    }
                }

            }
        });
        ActionDialog.show();

    }
    /**
     * Delegates straight to play. It has no pause branch, so each call restarts the given song
     * from the beginning.
     */
    public void PlayPauseSong(SongModel songModel) {

        play(songModel);



    }


    private void setFont() {
        Constant.setFont(NoData,"Raleway-SemiBold.ttf");
    }
    /**
     * reset returns a reused player to the idle state, which setDataSource requires. Playback then
     * starts in onPrepared once the asynchronous prepare completes. If setting the source fails,
     * the player is left idle and nothing plays.
     */
    public void play(SongModel songModel) {
        // the player is released when the dialog is dismissed during playback
        if (player == null) {
            initMusicPlayer();
        }
        player.reset();
        IsPause =false;
        try {
            player.setDataSource(songModel.getSongFullpath());
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            return;
        }
        player.prepareAsync();
    }

    @Override
    public void onDestroyView() {
        // Releasing here frees the native player when the view goes away; nulling the field lets a
        // later play rebuild it.
        super.onDestroyView();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Invoked once prepareAsync finishes, so playback begins only after the data source is
        // ready.
        mp.start();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }
    /**
     * Returning false reports the error as unhandled, which by MediaPlayer's contract also
     * triggers onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Creates the action dialog once with a full-screen window, looks up its option TextViews into
     * fields for onItemClick, and applies fonts. It uses getActivity, so it needs the fragment to
     * be attached.
     */
    private void prepareDialog() {
        ActionDialog= new Dialog((getActivity()), R.style.NewDialog);
        ActionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionDialog.setContentView(R.layout.edit_dialog_layout);
        DialogTitleTextView= (TextView) ActionDialog.findViewById(R.id.chooseActiontitle);
       ContactAssign= (TextView) ActionDialog.findViewById(R.id.ContactAssignToneTextView);
        ShareTextview= (TextView) ActionDialog.findViewById(R.id.ShareTextView);
       DeleteTextview= (TextView) ActionDialog.findViewById(R.id.DeleteToneTextView);
       DefalutTextView= (TextView) ActionDialog.findViewById(R.id.MakeDefaultTextView);

        PlaySongTextView= (TextView) ActionDialog.findViewById(R.id.PlaySongTextView);

        Constant.setFont(DialogTitleTextView,"Raleway-SemiBold.ttf");
        Constant.setFont(ContactAssign,"Raleway-Regular.ttf");
        Constant.setFont(ShareTextview,"Raleway-Regular.ttf");
        Constant.setFont(DeleteTextview,"Raleway-Regular.ttf");
        Constant.setFont(DefalutTextView,"Raleway-Regular.ttf");
        Constant.setFont(PlaySongTextView,"Raleway-Regular.ttf");
    }
    /**
     * Any failure while starting the contact picker is logged and otherwise ignored.
     */
    private void chooseContactForRingtone(Uri uri) {
        try {
            Intent intent = new Intent(getActivity(), ChooseContactActivity.class);
            intent.putExtra("songuri", uri.toString());
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(MyApplication.TAG, "EXception : " + e.getMessage());
        }
    }
    /**
     * Writes the system default ringtone setting to point at this file URI through
     * RingtoneManager.
     */
    private void AssignDefault( Uri uri) {

        RingtoneManager.setActualDefaultRingtoneUri(
                getActivity(), RingtoneManager.TYPE_RINGTONE,
                uri);
    }
    private void DeleteMp3FromMedia(SongModel songModel, int position) {

        DeleteFile(songModel.getSongFullpath(), position);

    }

    /**
     * Finds the MediaStore id for the exact path, deletes that row, triggers a rescan, deletes the
     * file, and removes the song from the list at the given index. If MediaStore has no row for
     * the path, nothing is deleted and the list is unchanged. The cursor is closed on both
     * branches.
     */
    private void DeleteFile(final String FilePath, final int position) {

        String[] projection = {MediaStore.MediaColumns._ID};
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = {FilePath};
        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long _id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
            contentResolver.delete(deleteUri, null, null);

            callBroadCast();

            File file = new File(FilePath);
            // The list entry is removed only when the file still exists. If the file is already
            // gone, the MediaStore row is deleted but the row stays on screen.
            if (file.exists()) {
                file.delete();
                songArrayList.remove(position);
                songAdapter.setsongList(songArrayList);
                songAdapter.notifyDataSetChanged();

            }
        }else {
            System.out.println(" File Not Found In Media Store ");
        }
        c.close();
    }
    /**
     * On API 14 and later it asks MediaScannerConnection to scan the external storage root and
     * logs the result. Older versions send a MEDIA_MOUNTED broadcast instead. Library.scanAll runs
     * in both cases.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            getActivity().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        Library.scanAll(getActivity());
    }

    /**
     * Sends the song as an ACTION_SEND stream with an audio wildcard MIME type, wrapped in a
     * chooser so the user picks the target app.
     */
    private void ShareMp3Song(SongModel songModel) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/" + "*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + "/" + songModel.getSongFullpath()));
        startActivity(Intent.createChooser(share, "Share Sound File"));

    }
    /**
     * On API 19 and later, it uses reflection to build a SubtitleController with the activity
     * context and null provider and listener. It then sets the controller's private mHandler field
     * to a new Handler on the calling thread and attaches it through setSubtitleAnchor with a null
     * anchor. Any exception is swallowed, and the plain player is returned either way.
     */
    private MediaPlayer getMediaplayer() {

        MediaPlayer mediaplayer = new android.media.MediaPlayer();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                Class<?> cMediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
                Class<?> cSubtitleController = Class.forName( "android.media.SubtitleController" );
                Class<?> iSubtitleControllerAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
                Class<?> iSubtitleControllerListener = Class.forName( "android.media.SubtitleController$Listener" );

                Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                Object subtitleInstance = constructor.newInstance(getActivity(), null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new Handler());
                }
                catch (IllegalAccessException e) {return mediaplayer;}
                finally {
                    // The finally block restores the field's accessibility whether or not the
                    // assignment succeeded.
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mediaplayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor );

                setsubtitleanchor.invoke( mediaplayer, subtitleInstance, null);
            }
            catch (Exception e) {}
        }

        return mediaplayer;
    }


}
