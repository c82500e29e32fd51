package com.k20.mp3studio.cutter.merger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerView;
import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the songs of the album passed as the "album" extra, as FolderActivity lists a folder.
 */
public class AlbumActivity extends AppCompatActivity {

    private Album album;
    private List<Song> finallist;

    private Toolbar toolbar;
    private HeterogeneousAdapter adapter;
    private FastScrollRecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        album = getIntent().getParcelableExtra("album");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(album.getAlbumName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        finallist = new ArrayList<>();
        for (Song song : Library.getSongs()) {
            if (song.getAlbumId() == album.getAlbumId()) {
                finallist.add(song);
            }
        }
        adapter = new HeterogeneousAdapter(calculateIndexesForName(finallist));
        adapter.addSection(new SongSection(finallist));
        list = (FastScrollRecyclerView) findViewById(R.id.list);
        list.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        list.addItemDecoration(new DividerDecoration(this));
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    // Maps each upper-case first letter of a song name to the first position it appears at.
    private HashMap<String, Integer> calculateIndexesForName(List<Song> finallist) {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < finallist.size(); i++) {
            String index = finallist.get(i).getSongName().substring(0, 1).toUpperCase();
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }
        }
        return mapIndex;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
