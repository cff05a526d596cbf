/*
 * Stand-in for the DiscreteScrollView library's InfiniteScrollAdapter (not served by a registry):
 * wraps an adapter so that its items repeat without end and the strip loops; attach and binding
 * are forwarded to the wrapped adapter with the real position.
 */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int CENTER = Integer.MAX_VALUE / 2;

    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView scrollView;

    public InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    private int realCount() {
        return wrapped.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
        scrollView = (DiscreteScrollView) recyclerView;
        if (realCount() > 0) scrollView.setCurrentItem(CENTER - CENTER % realCount(), false);
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, position % realCount());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull T holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return realCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /** The wrapped adapter's position of the current item. */
    public int getRealCurrentPosition() {
        return scrollView.getCurrentItem() % realCount();
    }

    /** Moves to the nearest item with that real position, looping past either end. */
    public void moveToRealPosition(int realPosition) {
        int current = scrollView.getCurrentItem();
        int diff = realPosition - current % realCount();
        if (diff > realCount() / 2) diff -= realCount();
        else if (diff < -realCount() / 2) diff += realCount();
        scrollView.setCurrentItem(current + diff, true);
    }
}
