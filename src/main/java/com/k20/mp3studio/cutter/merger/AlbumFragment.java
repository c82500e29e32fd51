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

/**
 * The player's Albums page: one AlbumSection row for each album of the library.
 */
public class AlbumFragment extends Fragment implements Library.LibraryRefreshListener {

    private HeterogeneousAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new HeterogeneousAdapter(calculateIndexesForName()).addSection(new AlbumSection(Library.getAlbums()));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        list.addItemDecoration(new FastScrollRecyclerViewItemDecoration(getActivity()));
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    // Albums come sorted by name, so each upper-case first letter maps to its first position.
    private HashMap<String, Integer> calculateIndexesForName() {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < Library.getAlbums().size(); i++) {
            String name = Library.getAlbums().get(i).getAlbumName();
            if (name == null || name.isEmpty()) continue;
            String index = name.substring(0, 1).toUpperCase();
            if (!mapIndex.containsKey(index)) mapIndex.put(index, i);
        }
        return mapIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }
}
