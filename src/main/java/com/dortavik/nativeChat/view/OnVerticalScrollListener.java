package com.dortavik.nativeChat.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener reporting vertical scroll to the bottom and upward scroll
 */
public abstract class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        }
        if (dy < 0) {
            onScrolledUp(dy);
        }
    }

    /**
     * Called when the list is scrolled to the bottom
     */
    public void onScrolledToBottom() {
    }

    /**
     * Called when the list is scrolled up
     * @param dy number of pixels of scroll
     */
    public void onScrolledUp(int dy) {
    }
}
