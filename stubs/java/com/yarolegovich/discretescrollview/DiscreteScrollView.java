/*
 * Stand-in for the DiscreteScrollView library (not served by a registry): a horizontal
 * RecyclerView that keeps one current item centred and scales its items by their distance from
 * the centre.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class DiscreteScrollView extends RecyclerView {
    private int currentItem;
    private int transitionTimeMillis = 150;
    private ScaleTransformer itemTransformer;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes position the current item and centres it, at once or in the transition time. */
    public void setCurrentItem(int position, boolean smooth) {
        currentItem = position;
        if (!smooth || getLayoutManager().findViewByPosition(position) == null) {
            scrollToPosition(position);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return transitionTimeMillis;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View current = getLayoutManager().findViewByPosition(currentItem);
        if (current != null && getScrollState() == SCROLL_STATE_IDLE) {
            int dx = (current.getLeft() + current.getRight() - getWidth()) / 2;
            if (dx != 0) scrollBy(dx, 0);
        }
        transformItems();
    }

    /**
     * A drag or fling here stops wherever it ends, and nothing snaps an item to the centre or
     * updates currentItem; the library's view settles on the nearest item and makes it current.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    /** Focus follows the current item once the strip has settled. */
    @Override
    public void onScrollStateChanged(int state) {
        View current = getLayoutManager().findViewByPosition(currentItem);
        if (state == SCROLL_STATE_IDLE && current != null && hasFocus()) current.requestFocus();
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = (child.getLeft() + child.getRight() - getWidth()) / 2f / Math.max(1, child.getWidth());
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }
}
