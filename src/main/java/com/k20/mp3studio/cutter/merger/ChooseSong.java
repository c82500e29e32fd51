package com.k20.mp3studio.cutter.merger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Hosts ChooseSongFragment. The tapped song goes back to the caller as the "Song" extra.
 */
public class ChooseSong extends AppCompatActivity implements SongClickInteface {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_song);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Choose Song");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The fragment builds its letter index from the library when its view is made, so the
        // library is read first.
        Library.scanAll(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ChooseSongFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSongListitemClicked(Song song, int index) {
        setResult(RESULT_OK, new Intent().putExtra("Song", song));
        finish();
    }
}
