/*
 * Binds one widget background in a 56dp square and tints the row when its position equals the
 * selected position kept by WidgetCallback. A tap is passed to the listener set through
 * updateSelection, but only when that listener is an ItemSelectListener.
 */
package app.handler;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.ImageBean;

import app.helper.UIUtils;
import app.item.WidgetCallback;
import app.select.ItemSelectListener;
import click.SafeClickListener;
import item.ListItem;

/**
 * One widget background (view type 1) in the settings screen: its picture or colour, framed when
 * selected; a tap is reported with its position.
 */
public class WidgetBgHandler extends WidgetCallback {

    @Override
    public int getLayoutId() {
        return R.layout.item_widget_bg;
    }

    @Override
    public void onBindView(View itemView, final int position, final ListItem item) {
        ImageView bgImage = itemView.findViewById(R.id.iv_widget_bg);
        // The image is fitted into a square 56dp on each side.
        int size = (int) UIUtils.dpToPx(itemView.getContext(), 56);
        ((ImageBean) item).applyImage(bgImage, size, size);
        // The selection is compared by position, so the highlight follows the position set through
        // updateSelection and not the item itself.
        itemView.setBackgroundColor(position == selectedPosition ? itemView.getResources().getColor(R.color.widgets_selected) : Color.TRANSPARENT);
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The listener field is typed Object, so any other listener type, or null, makes
                // taps do nothing; the cast to ListItem is unchecked.
                if (listener instanceof ItemSelectListener) {
                    ((ItemSelectListener<ListItem>) listener).onItemSelect(item.viewType(), position, item);
                }
            }
        });
    }
}
