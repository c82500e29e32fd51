/*
 * Shows one row per entry of a folder-name-to-path map, with the name and path in two text views.
 * Each bind rebuilds a list of the map's keys and uses the adapter position to pick the row's name
 * and its path, so row order follows the map's key iteration order. Tapping a row starts
 * FolderActivity with the displayed name as the "clickedfolder" extra.
 */
package com.k20.mp3studio.cutter.merger;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {

    /**
     * Reassigned from the map on every bind.
     */
    Set keys;
    Map<String, String> folders;
    /**
     * Shared by all holders and holds the name of the most recently tapped row.
     */
    String clickedfolder;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, Path;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.FolderName);
            Path = (TextView) itemView.findViewById(R.id.FolderPath);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is read back from the title view, so the extra is whatever text the
                    // row currently shows, which FolderActivity compares with directory names.
                    clickedfolder = title.getText().toString();
                    Intent i = new Intent(itemView.getContext(), FolderActivity.class);
                    i.putExtra("clickedfolder", clickedfolder);
                    itemView.getContext().startActivity(i);
                }
            });
        }
    }

    public FolderAdapter(Map<String, String> folders) {
        this.folders = folders;
    }

    @Override
    public FolderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes into the key list, so positions 0 to size-1 line up with getItemCount.
        keys = folders.keySet();
        List<String> names = new ArrayList<String>();
        names.addAll(keys);
        for (int k = 0; k < names.size(); k++) {
            holder.title.setText(names.get(position));
            holder.Path.setText(folders.get(names.get(position)));
        }
        Constant.setFont(holder.title, "Raleway-SemiBold.ttf");
        Constant.setFont(holder.Path, "Raleway-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        // One row per map entry.
        return folders.size();
    }
}
