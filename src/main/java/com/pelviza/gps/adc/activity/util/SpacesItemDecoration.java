package com.pelviza.gps.adc.activity.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts spacing pixels between the items of a vertical list; with includeEdge also above the
 * first and below the last item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final boolean mIncludeEdge;

    public SpacesItemDecoration(int spacing, boolean includeEdge) {
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 || mIncludeEdge) {
            outRect.top = mSpacing;
        }
        if (mIncludeEdge && position == state.getItemCount() - 1) {
            outRect.bottom = mSpacing;
        }
    }
}
