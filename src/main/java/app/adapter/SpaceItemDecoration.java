/*
 * Gives every item the same margin on all four sides, set in dp and converted to px.
 */
package app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.UIUtils;

/**
 * The same space (in dp) on every side of each item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converted at each call with the view's own density. For example, 8dp at density 2 gives
        // 16 px, and two neighbouring items end up 32 px apart.
        int px = (int) UIUtils.dpToPx(view.getContext(), space);
        outRect.set(px, px, px, px);
    }
}
