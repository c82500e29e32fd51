/*
 * Lists every library song in one SongSection with a fast-scroll letter index. The index map, from
 * a first letter to the position of that letter's first song, is built when the view is created
 * and rebuilt on each library refresh. The adapter holds the map. The fragment listens for library
 * refreshes and player updates only between onResume and onPause.
 */
package com.k20.mp3studio.cutter.merger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k20.mp3studio.cutter.merger.views.FastScrollRecyclerViewItemDecoration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AllSongFragment extends Fragment implements Library.LibraryRefreshListener, PlayerController.UpdateListener{

    private HeterogeneousAdapter adapter;
    private RecyclerView list;

    private List<Song> queue;
    private int lastPlayIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new HeterogeneousAdapter(calculateIndexesForName()).addSection(new SongSection(Library.getSongs()));
        list = (RecyclerView) view.findViewById(R.id.list);

        list.addItemDecoration(new DividerDecoration(getActivity()));
        list.addItemDecoration(new FastScrollRecyclerViewItemDecoration(getActivity()));
        list.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);

        queue = PlayerController.getQueue();

        return view;
    }

    // Maps each upper-case first letter of a song name to the first position it appears at
    private HashMap<String, Integer> calculateIndexesForName() {
        // A LinkedHashMap keeps letters in order of first appearance. For songs "abba", "Alpha",
        // "beta" the map is {A=0, B=2}: "abba" is upper-cased to A, "Alpha" is skipped because A
        // is already present, and "beta" gives B at 2.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();

        for (int i = 0; i < Library.getSongs().size(); i++) {
            String index = Library.getSongs().get(i).getSongName().substring(0, 1);
            index = index.toUpperCase();
            if (!mapIndex.containsKey(index)) mapIndex.put(index, i);
        }

        return mapIndex;
    }


    @Override
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        PlayerController.registerUpdateListener(this);
        // Refreshes that finish while paused are missed, since onPause removes the listener, so
        // the index is rebuilt once on every resume.
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerController.unregisterUpdateListener(this);
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        // A scan can add or remove songs, which moves each letter's first position.
        adapter.getMapIndex().clear();
        adapter.getMapIndex().putAll(calculateIndexesForName());
        // A full rebind brings rows and the letter index back into step after the map is replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {

    }
}
