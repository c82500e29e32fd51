/*
 * Screen for the saved songs. It places a MergedFragment in its container under a toolbar whose up
 * arrow closes the screen.
 */
package com.k20.mp3studio.cutter.merger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.k20.mp3studio.cutter.merger.Fragment.MergedFragment;

/**
 * The saved files: hosts MergedFragment, the merged songs and their actions.
 */
public class SavedFile extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_file);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Saved Files");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // Adding only on a fresh start stops a second MergedFragment from stacking over the
            // restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MergedFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of opening a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
