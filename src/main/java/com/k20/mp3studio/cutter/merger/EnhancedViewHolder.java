package com.k20.mp3studio.cutter.merger;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Defines extra methods required to populate a view holder with data.
 */
public abstract class EnhancedViewHolder<Type> extends RecyclerView.ViewHolder {

    /**
     * Subclasses pass the inflated row view here; update() then fills it on each bind.
     */
    public EnhancedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Populate a view with the given information.
     */
    public abstract void update(Type object, int position);
}
