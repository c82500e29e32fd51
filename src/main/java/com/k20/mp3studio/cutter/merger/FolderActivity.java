/*
 * Lists the library songs whose immediate parent directory name equals the folder name passed in
 * the "clickedfolder" extra, under a toolbar titled with that name. The matching songs are
 * collected once in onCreate into finallist, which feeds both a first-letter index map and a
 * SongSection added to a HeterogeneousAdapter. The list uses a vertical linear layout with
 * fast-scroll and divider decorations, and the Up button finishes the activity.
 */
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

public class FolderActivity extends AppCompatActivity {

    String foldername;
    List<Song> finallist;

    private Toolbar toolbar;
    private HeterogeneousAdapter adapter;
    private FastScrollRecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without extras foldername stays null, so folder.equals(null) is false for every song and
        // the list comes out empty.
        if (getIntent().getExtras() != null) {
            foldername = getIntent().getStringExtra("clickedfolder");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(foldername);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        List<Song> songlist = Library.getSongs();
        finallist = new ArrayList<>();
        for (int j = 0; j < songlist.size(); j++) {
            // Only the last directory name is compared: "/sdcard/Music/Rock/a.mp3" gives halfpath
            // "/sdcard/Music/Rock" and folder "Rock", so songs from different folders that share
            // that name are all included.
            String fullpath = songlist.get(j).getLocation();
            String halfpath = fullpath.substring(0, fullpath.lastIndexOf("/"));
            String folder = halfpath.substring(halfpath.lastIndexOf("/") + 1);
            if (folder.equals(foldername)) {
                finallist.add(songlist.get(j));
            }
        }
        // The map's values are positions within finallist, the same list handed to SongSection, so
        // each index points at a row of that section.
        adapter = new HeterogeneousAdapter(calculateIndexesForName(finallist));
        adapter.addSection(new SongSection(finallist));
        list = (FastScrollRecyclerView) findViewById(R.id.list);
        list.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        list.addItemDecoration(new DividerDecoration(this));
        list.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
    }

    /**
     * Maps each uppercase first letter of a song name to the position of the first song starting
     * with it. Later matches are skipped, so ["apple", "Banana", "avocado"] gives {A=0, B=1}. The
     * LinkedHashMap keeps letters in the order they first appear, not sorted.
     */
    private HashMap<String, Integer> calculateIndexesForName(List<Song> finallist) {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < finallist.size(); i++) {
            String index = finallist.get(i).getSongName().substring(0, 1);
            index = index.toUpperCase();
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }
        }
        return mapIndex;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen; any other item goes to the default handling and its
        // result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
