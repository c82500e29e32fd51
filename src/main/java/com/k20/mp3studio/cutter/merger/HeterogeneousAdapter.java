package com.k20.mp3studio.cutter.merger;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A RecyclerView adapter that shows its sections one after another. Each section makes the view
 * holders of its own rows, and its id is the view type of those rows.
 */
public class HeterogeneousAdapter extends RecyclerView.Adapter<EnhancedViewHolder> {

    private final List<ListSection> sections = new ArrayList<>();
    private final HashMap<String, Integer> mapIndex;

    /**
     * mapIndex maps each index letter to the position of its first row; the fast scroll index
     * shows its keys.
     */
    public HeterogeneousAdapter(HashMap<String, Integer> mapIndex) {
        this.mapIndex = mapIndex;
    }

    public HeterogeneousAdapter addSection(ListSection section) {
        sections.add(section);
        notifyDataSetChanged();
        return this;
    }

    public HashMap<String, Integer> getMapIndex() {
        return mapIndex;
    }

    @Override
    public int getItemViewType(int position) {
        for (ListSection section : sections) {
            if (position < section.getData().size()) {
                return section.id;
            }
            position -= section.getData().size();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public EnhancedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (ListSection section : sections) {
            if (section.id == viewType) {
                return section.createViewHolder(this, parent);
            }
        }
        throw new IllegalArgumentException("No section with id " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(EnhancedViewHolder holder, int position) {
        for (ListSection section : sections) {
            if (position < section.getData().size()) {
                holder.update(section.getData().get(position), position);
                return;
            }
            position -= section.getData().size();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ListSection section : sections) {
            count += section.getData().size();
        }
        return count;
    }

    /**
     * A run of rows of one kind. The data list is kept as given, so changes to it show after
     * notifyDataSetChanged().
     */
    public static abstract class ListSection<Type> {

        private final int id;
        private final List<Type> data;

        public ListSection(int id, @NonNull List<Type> data) {
            this.id = id;
            this.data = data;
        }

        public List<Type> getData() {
            return data;
        }

        public abstract EnhancedViewHolder<Type> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent);
    }
}
