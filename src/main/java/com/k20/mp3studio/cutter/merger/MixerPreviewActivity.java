/*
 * Previews two songs chosen for mixing. Each song plays in its own MediaPlayer, which starts
 * itself as soon as its asynchronous preparation finishes, and each song has a seek bar that sets
 * its player's volume on a logarithmic curve. The song list arrives as the "MixerList" parcelable
 * extra, and the preview reads only its first two entries. Pressing mix opens a save dialog that
 * checks the file name, releases both players and passes the same list and the name to
 * MixingActivity before finishing. The cancel button, the dialog's save button and onDestroy all
 * release the players and set the fields to null, so each release is guarded by a null check.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import com.bumptech.glide.Glide;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implementing OnPreparedListener lets both players share one onPrepared callback, which starts
 * whichever player became ready.
 */
public class MixerPreviewActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {
    private ArrayList<Song> mixersongList;
    private SeekBar VolumeBar1;
    private MediaPlayer player1, player2;
    /**
     * Serves as both the logarithm base and the offset in the volume formula used by the two seek
     * bar listeners.
     */
    private int MAX_VOLUME = 100;
    private SeekBar VolumeBar2;
    private ImageView FirstAlbumArt;
    private ImageView SecondAlbumArt;
    private LinearLayout MixAudioLinearLayout,CancelLinearLayout;
    private TextView FirstSongName, SecondSongName,MixAudioTextView,CancelTextView;
    private TextView FirstVolumeTextView, SecondVolumeTextView;
    private String MixFilename;
    private EditText FileNameEditText;
    private TextView SaveDialogTitle;
    private Spinner SaveTypeSpinner;
    private TextView NameError;
    private Dialog SaveDialog;
    private Button SaveButton, CancelButton;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer_preview);
        // The list must hold at least two songs, because the code below calls get(0) and get(1)
        // without checking the size.
        mixersongList = getIntent().getParcelableArrayListExtra("MixerList");
        System.out.println(" Mix Audio List :" + mixersongList.size());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Mp3 Mixer");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        VolumeBar1 = (SeekBar) findViewById(R.id.FirstSongVolume);
        VolumeBar2 = (SeekBar) findViewById(R.id.SecondSongVolume);

        FirstAlbumArt = (ImageView) findViewById(R.id.FirstSongAlubumArt);
        SecondAlbumArt = (ImageView) findViewById(R.id.SecondSongAlubumArt);

        MixAudioLinearLayout = (LinearLayout) findViewById(R.id.MergeAudioLayout);
        CancelLinearLayout = (LinearLayout) findViewById(R.id.CancelAudiolayout);

        FirstSongName = (TextView) findViewById(R.id.FirstSongNameTextView);
        SecondSongName = (TextView) findViewById(R.id.SecondSongNameTextView);
        MixAudioTextView = (TextView) findViewById(R.id.MixAudioTextView);
        CancelTextView= (TextView) findViewById(R.id.cancelTextView);

        FirstSongName.setText(mixersongList.get(0).getSongName());
        SecondSongName.setText(mixersongList.get(1).getSongName());

        // getUri picks the album art URI for each song, and Glide shows the default image until
        // the art loads.
        Glide.with(this).load(getUri(mixersongList.get(0).getSongId(), mixersongList.get(0).getAlbumId()))
                .placeholder(R.drawable.ic_default_image).animate(android.R.anim.fade_in).crossFade().into(FirstAlbumArt);
        Glide.with(this).load(getUri(mixersongList.get(1).getSongId(), mixersongList.get(1).getAlbumId()))
                .placeholder(R.drawable.ic_default_image).animate(android.R.anim.fade_in).crossFade().into(SecondAlbumArt);

        FirstVolumeTextView = (TextView) findViewById(R.id.FirstVolumeTextView);
        SecondVolumeTextView = (TextView) findViewById(R.id.SecondVolumeTextView);

        // Each call only starts asynchronous preparation. Playback begins in onPrepared, so the
        // two songs start independently, each as soon as it is ready.
        InitSoundManager1(mixersongList.get(0).getLocation());
        InitSoundManager2(mixersongList.get(1).getLocation());

        /* Font Set */
        Constant.setFont(FirstVolumeTextView, "Raleway-Regular.ttf");
        Constant.setFont(SecondVolumeTextView, "Raleway-Regular.ttf");
        Constant.setFont(FirstSongName, "Raleway-Regular.ttf");
        Constant.setFont(SecondSongName, "Raleway-Regular.ttf");
        Constant.setFont(MixAudioTextView, "Raleway-SemiBold.ttf");
        Constant.setFont(CancelTextView, "Raleway-SemiBold.ttf");
        // The dialog is built once here, so the mix button only has to show it.
        prepareSaveDialog();

        VolumeBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FirstVolumeTextView.setText("Volume :" + progress + " %");
                // The curve rises slowly at first and faster near the top. Progress 0 gives 1 -
                // log 100 / log 100 = 0. Progress 50 gives 1 - log 50 / log 100, about 0.15.
                // Progress 90 gives 1 - log 10 / log 100 = 0.5.
                float volume = (float) (1 - (Math.log(MAX_VOLUME - progress) / Math.log(MAX_VOLUME)));
                // Passing the same value for both channels changes loudness without panning the
                // sound.
                player1.setVolume(volume, volume);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        VolumeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SecondVolumeTextView.setText("Volume :" + progress + " %");
                // Uses the same curve as the first bar, so equal positions give equal gain on both
                // players.
                float volume = (float) (1 - (Math.log(MAX_VOLUME - progress) / Math.log(MAX_VOLUME)));
                player2.setVolume(volume, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opening the dialog leaves both players running, so the user can still hear the preview
        // while typing a name.
        MixAudioLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDialog.show();
            }
        });

        // Releases both players before finishing. When onDestroy runs afterwards, it finds the
        // fields already null and skips its own release.
        CancelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player1!=null){
                    player1.stop();
                    player1.release();
                    player1=null;
                }
                if (player2!=null){
                    player2.stop();
                    player2.release();
                    player2=null;
                }
                finish();
            }
        });
    }


    /**
     * Finds the dialog's views, applies fonts, fills the type spinner with four string resources,
     * and wires the save and cancel buttons.
     */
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

        ArrayList<String> mTypeArray = new ArrayList<>();
        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));

        // Both overrides let the superclass build or reuse the row, then apply the font. The
        // closed spinner and its drop-down list therefore share the same typeface.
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

        SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name made only of spaces ends up empty and gets the "Name
                // Required" message.
                String Filename = FileNameEditText.getText().toString().trim();
                if (Filename.length() != 0) {
                    // Only letters, digits, underscore, space and hyphen are allowed. For example,
                    // "my mix-1" passes, but "mix.mp3" fails because of the dot.
                    if (Filename.matches("^[a-zA-Z0-9_ -]*$")) {
                        MixFilename = Filename;
                        // Both players are stopped and released before MixingActivity starts, so
                        // the preview stops playing once mixing begins.
                        if (player1 != null) {
                            player1.stop();
                            player1.release();
                            player1 = null;
                        }
                        if (player2 != null) {
                            player2.stop();
                            player2.release();
                            player2 = null;
                        }
                        // The next screen receives the whole song list and the trimmed name
                        // exactly as typed.
                        Intent intent = new Intent(MixerPreviewActivity.this, MixingActivity.class);
                        intent.putParcelableArrayListExtra("MixerList", mixersongList);
                        intent.putExtra("FileName", Filename);
                        startActivity(intent);
                        // The dialog is dismissed before finish so that it does not outlive the
                        // window of the activity that owns it.
                        SaveDialog.dismiss();
                        finish();
                    } else {
                        NameError.setText(" * Special character not allowed.");
                        FileNameEditText.requestFocus();
                    }
                } else {
                    NameError.setText("* Name Required");
                    FileNameEditText.requestFocus();
                }
            }
        });

        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDialog.dismiss();
                // Clearing the text means the next opening of the dialog starts empty. The error
                // label is left unchanged.
                FileNameEditText.setText("");
            }
        });
    }

    public Uri getUri(Long songid, Long albumid) {
        Uri uri;
        if (albumid < 0) {
            uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
        } else {
            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumid);
        }
        return uri;
    }

    /**
     * The up arrow finishes the activity without using the cancel path, which leaves the release
     * of the players to onDestroy.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The partial wake lock keeps the CPU running during playback. The listener is set before
     * prepareAsync so that the prepared callback cannot be missed.
     */
    private void InitSoundManager1(String location) {
        player1 = getMediaplayer();
        player1.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player1.setOnPreparedListener(this);
        try {
            player1.setDataSource(location);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            // A source that cannot be opened leaves the player unprepared and silent.
            return;
        }
        player1.prepareAsync();
    }


    /**
     * Mirrors InitSoundManager1 for the second player and also returns early, unprepared, when the
     * source fails.
     */
    private void InitSoundManager2(String location) {
        player2 = getMediaplayer();
        player2.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player2.setOnPreparedListener(this);
        try {
            player2.setDataSource(location);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            return;
        }
        player2.prepareAsync();
    }
    /**
     * On KitKat and later, this creates a hidden SubtitleController through reflection, places a
     * Handler in its private mHandler field, and attaches it to the player with setSubtitleAnchor.
     * Any exception is caught, and the plain player is returned in every case, so callers always
     * get a player instance.
     */
    private MediaPlayer getMediaplayer() {
        MediaPlayer mediaplayer = new MediaPlayer();

        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            Class<?> cMediaTimeProvider;
            Class<?> cSubtitleController;
            Class<?> iSubtitleControllerAnchor;
            Class<?> iSubtitleControllerListener;

            try {
                cMediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
                cSubtitleController = Class.forName( "android.media.SubtitleController" );
                iSubtitleControllerAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
                iSubtitleControllerListener = Class.forName( "android.media.SubtitleController$Listener" );

                Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                // The time provider and the listener are both passed as null, and only the context
                // is supplied.
                Object subtitleInstance = constructor.newInstance(this, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // The Handler binds to the calling thread's looper, which is the main thread
                    // here because this runs from onCreate.
                    f.set(subtitleInstance, new Handler());
                }
                catch (IllegalAccessException e) {return mediaplayer;}
                finally {
                    // The finally block restores the field's accessibility whether or not the
                    // assignment succeeded.
                    f.setAccessible(false);
                }

                // The anchor argument is null, so the controller is attached without any view to
                // draw subtitles into.
                Method setsubtitleanchor = mediaplayer.getClass().getMethod( "setSubtitleAnchor" ,new Class[]{cSubtitleController, iSubtitleControllerAnchor} );
                setsubtitleanchor.invoke(mediaplayer, subtitleInstance,null);
            }
            catch (Exception e) {}
        }
        return mediaplayer;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Up and back leave without the cancel path, so the players still held are released here.
        if (player1 != null) {
            player1.stop();
            player1.release();
            player1 = null;
        }
        if (player2 != null) {
            player2.stop();
            player2.release();
            player2 = null;
        }
    }
}
