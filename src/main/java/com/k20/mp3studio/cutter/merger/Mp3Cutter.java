package com.k20.mp3studio.cutter.merger;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Cuts the part of a song between a start and an end time. The song comes from ChooseSong, and
 * the part is saved under Mp3Studio/My Creation/TrimmedSong with a MediaStore row.
 */
public class Mp3Cutter extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int SONG_SELECTION = 111;
    private Toolbar toolbar;
    private TextView SongNameTextView, DurationTextView, StartTimeTextView, EndTimeTextView;
    private SeekBar StartSeekBar, EndSeekBar;
    private Button SaveCutButton, SaveButton, CancelButton;
    private Dialog SaveDialog;
    private TextView SaveDialogTitle, NameError;
    private Spinner SaveTypeSpinner;
    private EditText FileNameEditText;
    private Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_cutter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mp3 Cutter");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        init();
        prepareSaveDialog();
        setOnclicks();
        startActivityForResult(new Intent(this, ChooseSong.class), SONG_SELECTION);
    }

    private void init() {
        SongNameTextView = (TextView) findViewById(R.id.SongNameTextView);
        DurationTextView = (TextView) findViewById(R.id.SongDurationTextView);
        StartTimeTextView = (TextView) findViewById(R.id.StartTimeTextView);
        EndTimeTextView = (TextView) findViewById(R.id.EndTimeTextView);
        StartSeekBar = (SeekBar) findViewById(R.id.StartSeekBar);
        EndSeekBar = (SeekBar) findViewById(R.id.EndSeekBar);
        SaveCutButton = (Button) findViewById(R.id.SaveCutButton);
        Constant.setFont(SongNameTextView, "Raleway-SemiBold.ttf");
        Constant.setFont(DurationTextView, "Raleway-Regular.ttf");
        Constant.setFont(StartTimeTextView, "Raleway-Regular.ttf");
        Constant.setFont(EndTimeTextView, "Raleway-Regular.ttf");
        Constant.setFont(SaveCutButton, "Raleway-SemiBold.ttf");
    }

    private void setOnclicks() {
        StartSeekBar.setOnSeekBarChangeListener(this);
        EndSeekBar.setOnSeekBarChangeListener(this);
        SaveCutButton.setOnClickListener(this);
        SaveButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
    }

    /**
     * Without a chosen song there is nothing to cut, so the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SONG_SELECTION && resultCode == RESULT_OK && data != null) {
            song = data.getParcelableExtra("Song");
            showSong();
        } else if (song == null) {
            finish();
        }
    }

    // Both bars count milliseconds; the end starts at the end of the song.
    private void showSong() {
        SongNameTextView.setText(song.getSongName());
        DurationTextView.setText(getDuration(song.getSongDuration()));
        StartSeekBar.setMax((int) song.getSongDuration());
        EndSeekBar.setMax((int) song.getSongDuration());
        StartSeekBar.setProgress(0);
        EndSeekBar.setProgress((int) song.getSongDuration());
        StartTimeTextView.setText("Start " + getDuration(0));
        EndTimeTextView.setText("End " + getDuration(song.getSongDuration()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == StartSeekBar) {
            StartTimeTextView.setText("Start " + getDuration(progress));
        } else {
            EndTimeTextView.setText("End " + getDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SaveCutButton:
                // The part must have a length: an end at or before the start is refused.
                if (EndSeekBar.getProgress() > StartSeekBar.getProgress()) {
                    SaveDialog.show();
                } else {
                    Toast.makeText(this, "End time must be after start time", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel:
                SaveDialog.dismiss();
                FileNameEditText.setText("");
                break;
            case R.id.save:
                CutSong();
                break;
        }
    }

    /**
     * The same name rules as MergeMp3: a name is required, made of letters, digits, underscore,
     * space and hyphen only.
     */
    private void CutSong() {
        String cutFilename = FileNameEditText.getText().toString().trim();
        if (cutFilename.length() == 0) {
            NameError.setText("* Name Required");
            FileNameEditText.requestFocus();
        } else if (cutFilename.matches("^[a-zA-Z0-9_ -]*$")) {
            CutSelectedPart(cutFilename);
        } else {
            NameError.setText(" * Special character not allowed.");
            FileNameEditText.requestFocus();
        }
    }

    /**
     * The bytes are copied as they are. The start and end times map to byte positions in
     * proportion to the song's duration: 10 s to 30 s of a 60 s, 6000-byte file are bytes 1000 to
     * 3000.
     */
    private void CutSelectedPart(String cutFilename) {
        File source = new File(song.getLocation());
        long start = StartSeekBar.getProgress();
        long end = EndSeekBar.getProgress();
        long startByte = source.length() * start / song.getSongDuration();
        long left = source.length() * end / song.getSongDuration() - startByte;
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Mp3Studio", "My Creation/TrimmedSong");
        if (!root.exists()) {
            root.mkdirs();
        }
        String f = new File(root, cutFilename + ".mp3").getAbsolutePath();

        RandomAccessFile in = null;
        FileOutputStream fos = null;
        try {
            in = new RandomAccessFile(source, "r");
            in.seek(startByte);
            fos = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int readNum;
            while (left > 0 && (readNum = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                fos.write(buf, 0, readNum);
                left -= readNum;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unable to cut the song", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        addSongToMediaLibrary(f, cutFilename, end - start);
    }

    protected void addSongToMediaLibrary(String mp3path, String songName, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, songName);
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, mp3path);
        // Spinner positions 0 to 3 are music, alarm, notification and ringtone, the order of
        // mTypeArray in prepareSaveDialog.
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
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, duration);
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Library.scanAll(this);

        Toast.makeText(this, " Successfully Trimmed ", Toast.LENGTH_LONG).show();
        FileNameEditText.setText("");
        SaveDialog.dismiss();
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
        ArrayList<String> mTypeArray = new ArrayList<>();
        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));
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

    /**
     * Milliseconds as "mm:ss": 65,000 ms gives "01:05".
     */
    private String getDuration(long duration) {
        return String.format("%02d:%02d", duration / (1000 * 60), (duration / 1000) % 60);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
