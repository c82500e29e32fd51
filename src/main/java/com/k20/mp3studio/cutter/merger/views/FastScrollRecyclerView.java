package com.k20.mp3studio.cutter.merger.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.k20.mp3studio.cutter.merger.HeterogeneousAdapter;

import java.util.HashMap;

/**
 * A RecyclerView with a letter index down its right edge (drawn by
 * FastScrollRecyclerViewItemDecoration). A touch on a letter scrolls to that letter's first row.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private static final int INDEX_WIDTH_DP = 24;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The index letters in the adapter's order, none when the adapter has no index.
     */
    public String[] getSections() {
        if (!(getAdapter() instanceof HeterogeneousAdapter)) {
            return new String[0];
        }
        HashMap<String, Integer> mapIndex = ((HeterogeneousAdapter) getAdapter()).getMapIndex();
        return mapIndex.keySet().toArray(new String[0]);
    }

    /**
     * The width of the letter strip, in pixels.
     */
    public float getIndexWidth() {
        return INDEX_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    private boolean inIndex(MotionEvent event) {
        return getSections().length > 0 && event.getX() >= getWidth() - getIndexWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on the strip is the index's, not a row's.
        return inIndex(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inIndex(event)) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The letters share the height evenly, top to bottom.
            String[] sections = getSections();
            int letter = (int) (event.getY() * sections.length / getHeight());
            letter = Math.max(0, Math.min(sections.length - 1, letter));
            int position = ((HeterogeneousAdapter) getAdapter()).getMapIndex().get(sections[letter]);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        return true;
    }
}
