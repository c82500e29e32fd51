/*
 * Filters the library's songs as the user types and returns the tapped one to the caller. Each
 * text change runs search, which refills the results list in place and refreshes the adapter. The
 * adapter's only section reads that same list. Each row holder keeps the song it last showed, so a
 * tap hands that song to returnSong.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the library's songs whose name holds the typed text, case ignored. A tapped song goes back
 * to the caller as the "Song" extra with RESULT_OK.
 */
public class SearchActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText searchEditText;
    private RecyclerView searchList;
    private HeterogeneousAdapter adapter;
    /**
     * Shared with ResultSection, so search clears and refills it and never replaces it.
     */
    private final List<Song> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        Constant.setFont(searchEditText, "Raleway-Regular.ttf");

        adapter = new HeterogeneousAdapter(new HashMap<String, Integer>());
        adapter.addSection(new ResultSection(results));
        searchList = (RecyclerView) findViewById(R.id.searchList);
        searchList.addItemDecoration(new DividerDecoration(this));
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, deletions included, so clearing the field lists all songs
                // again.
                search(s.toString());
            }
        });
        // The first search runs with no text, so every song is listed before anything is typed.
        search("");
    }

    private void search(String text) {
        // Spaces at the ends are dropped and case is folded on both sides, so "  LOVE " finds
        // "Lovely Day".
        String query = text.trim().toLowerCase();
        results.clear();
        for (Song song : Library.getSongs()) {
            if (song.getSongName().toLowerCase().contains(query)) {
                results.add(song);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void returnSong(Song song) {
        // Song is Parcelable, so the whole record travels in the result intent.
        setResult(RESULT_OK, new Intent().putExtra("Song", song));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ResultSection extends HeterogeneousAdapter.ListSection<Song> {

        ResultSection(List<Song> data) {
            super(R.layout.song_list_item, data);
        }

        @Override
        public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
            return new ResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.song_list_item, parent, false));
        }
    }

    private class ResultHolder extends EnhancedViewHolder<Song> implements View.OnClickListener {

        private TextView songName, artist, duration, formate;
        private Song reference;

        ResultHolder(View itemView) {
            super(itemView);
            songName = (TextView) itemView.findViewById(R.id.songName);
            artist = (TextView) itemView.findViewById(R.id.songartist);
            duration = (TextView) itemView.findViewById(R.id.songduration);
            formate = (TextView) itemView.findViewById(R.id.songtypeformate);
            Constant.setFont(songName, "Raleway-SemiBold.ttf");
            Constant.setFont(artist, "Raleway-Regular.ttf");
            Constant.setFont(duration, "Raleway-Regular.ttf");
            Constant.setFont(formate, "Raleway-Regular.ttf");
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(Song s, int position) {
            // Kept so that onClick returns the song this recycled row shows now.
            reference = s;
            songName.setText(s.getSongName());
            artist.setText(s.getArtistName());
            // Duration is in milliseconds: 185000 gives 185 s, shown as 03:05.
            long seconds = s.getSongDuration() / 1000;
            duration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            // Shows the text from the last dot on, e.g. ".mp3" for "/music/a.b.mp3".
            formate.setText(s.getLocation().substring(s.getLocation().lastIndexOf(".")));
        }

        @Override
        public void onClick(View v) {
            returnSong(reference);
        }
    }
}
