/*
 * Paints the index letters of a FastScrollRecyclerView over its items, centring one letter in each
 * equal-height band of the right-hand strip. These are the same bands that the list's touch
 * handling maps to. Any other RecyclerView, or a list without sections, gets nothing drawn.
 */
package com.k20.mp3studio.cutter.merger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

/**
 * Draws the letter index of a FastScrollRecyclerView down its right edge, the letters sharing the
 * height evenly as the list's touch handling expects.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FastScrollRecyclerViewItemDecoration(Context context) {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!(parent instanceof FastScrollRecyclerView)) {
            return;
        }
        FastScrollRecyclerView list = (FastScrollRecyclerView) parent;
        String[] sections = list.getSections();
        if (sections.length == 0) {
            return;
        }
        // The horizontal centre of the strip, where centre-aligned text is anchored.
        float x = list.getWidth() - list.getIndexWidth() / 2;
        float rowHeight = list.getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            // Each baseline sits half a text size below its band's centre. Example: at height 1040
            // with 26 letters, bands are 40 px, and letter 0 is drawn at 20 plus half the text
            // size.
            canvas.drawText(sections[i], x, rowHeight * i + rowHeight / 2 + paint.getTextSize() / 2, paint);
        }
    }
}
