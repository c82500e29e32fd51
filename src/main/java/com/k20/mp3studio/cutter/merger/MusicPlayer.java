/*
 * Shows the player as three swipeable pages over the media library. The library is scanned once
 * when the screen is created, before the pager is set up. The pager adapter maps each page
 * position to a new fragment and takes its page count and tab titles from TITLES.
 */
package com.k20.mp3studio.cutter.merger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The player: pages of songs, albums and folders of the library, which is scanned on opening.
 */
public class MusicPlayer extends AppCompatActivity {

    /**
     * Tab titles in page order. getCount uses this length, and getItem gives a FolderFragment for
     * any position past 1.
     */
    private static final String[] TITLES = {"Songs", "Albums", "Folders"};

    private Toolbar toolbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Player");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Rescans each time this screen is created, including after a restart, before any page
        // fragment is made.
        Library.scanAll(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AllSongFragment();
                    case 1:
                        return new AlbumFragment();
                    default:
                        return new FolderFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
