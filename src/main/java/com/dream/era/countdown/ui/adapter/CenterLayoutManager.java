/*
 * Linear layout manager whose smooth scrolls stop with the target item centred in the RecyclerView
 * rather than aligned to an edge. Each smoothScrollToPosition call builds a new
 * CenterSmoothScroller. That scroller computes the distance between the item's middle and the
 * viewport's middle and scrolls at a speed scaled to screen density.
 */
package com.dream.era.countdown.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 带有 smoothScrollToPosition 滚动到目标位置的 LinearLayoutManager。
 */
public class CenterLayoutManager extends LinearLayoutManager {

    protected CenterLayoutManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * 滚动居中
     */
    public static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: the view spans 100–300 and the box spans 0–1000, so the middles are 200 and
            // 500 and dt is 300. snapPreference is ignored.
            int viewMiddle = viewStart + (viewEnd - viewStart) / 2;
            int boxMiddle = boxStart + (boxEnd - boxStart) / 2;
            return (boxMiddle - viewMiddle);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 400 dpi this gives 2 ms per pixel, so a 300 px scroll takes about 600 ms.
            return 800f / displayMetrics.densityDpi;
        }

        @Override
        public int calculateTimeForScrolling(int dx) {
            return super.calculateTimeForScrolling(dx);
        }
    }
}
