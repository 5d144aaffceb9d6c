// Stand-in for daimajia AndroidSwipeLayout's SwipeItemRecyclerMangerImpl, on the androidx
// RecyclerView. It keeps the swipe layouts of the bound rows, so they can be closed together.
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {

    private final RecyclerView.Adapter<?> mAdapter;

    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
    }

    /**
     * This stub only records the found layout. The library's version also attaches swipe and
     * layout listeners and tags the layout with its position.
     */
    public void bindView(View view, int position) {
        int resId = ((RecyclerSwipeAdapter<?>) mAdapter).getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = view.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        mShownLayouts.add(swipeLayout);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        for (SwipeLayout layout : mShownLayouts) {
            layout.close();
        }
    }
}
