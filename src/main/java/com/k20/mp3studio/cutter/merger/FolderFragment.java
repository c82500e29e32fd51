package com.k20.mp3studio.cutter.merger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The player's Folders page: one FolderAdapter row (name and path) for each folder that holds
 * songs, in the order the songs' list first meets them.
 */
public class FolderFragment extends Fragment implements Library.LibraryRefreshListener {

    private final LinkedHashMap<String, String> folders = new LinkedHashMap<>();
    private FolderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new FolderAdapter(folders);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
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

    // FolderActivity matches songs by the folder's name alone, so one row stands for each name.
    @Override
    public void onLibraryRefreshed() {
        folders.clear();
        for (Song song : Library.getSongs()) {
            File folder = new File(song.getLocation()).getParentFile();
            if (folder != null && !folders.containsKey(folder.getName())) {
                folders.put(folder.getName(), folder.getPath());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
