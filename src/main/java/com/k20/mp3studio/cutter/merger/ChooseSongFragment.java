/*
 * Lists every library song in a SongListSection whose row taps go to the host ChooseSong activity,
 * with a fast-scroll letter index. The letter map is built when the view is created and rebuilt on
 * each library refresh. Refreshes are received only between onResume and onPause, so each resume
 * also rebuilds the map once.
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

public class ChooseSongFragment extends Fragment implements Library.LibraryRefreshListener {

    private HeterogeneousAdapter adapter;
    private RecyclerView list;

    private ChooseSong activity;
    private List<Song> queue;
    private int lastPlayIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        // The host must be a ChooseSong activity, or this cast throws. The host receives song taps
        // through setInterface.
        activity = (ChooseSong) getActivity();

        SongListSection songListSection = new SongListSection(Library.getSongs());
        songListSection.setInterface(activity);
        adapter = new HeterogeneousAdapter(calculateIndexesForName()).addSection(songListSection);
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
        // Example: songs "kite", "Lamp", "lake" give {K=0, L=1}. "lake" upper-cases to L, which is
        // already mapped, so it is skipped.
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
        // Catches up on scans that finished while the listener was removed.
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        // A scan can add or remove songs, which moves each letter's first position.
        adapter.getMapIndex().clear();
        adapter.getMapIndex().putAll(calculateIndexesForName());
        // Rebinds every row so rows and the letter index agree.
        adapter.notifyDataSetChanged();
    }

}
