/*
 * Draws one widget-type entry of the selection list using the item_widget_type layout. It labels
 * the entry from the bean's widget type and forwards a tap to the inherited listener when that
 * listener is a WidgetItemListener.
 */
package handler;

import android.view.View;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.model.WidgetType;

import app.item.WidgetCallback;
import callback.WidgetItemListener;
import click.SafeClickListener;
import item.ListItem;

/**
 * One widget type (view type 20) in SelectWidgetTypeDialog: its name on a preview card; a tap is
 * reported to the dialog.
 */
public class WidgetItemHandler extends WidgetCallback {

    @Override
    public int getLayoutId() {
        return R.layout.item_widget_type;
    }

    @Override
    public void onBindView(View itemView, int position, final ListItem item) {
        // The item must be a WidgetBean, or this cast throws.
        int type = ((WidgetBean) item).getWidgetType();
        TextView nameText = itemView.findViewById(R.id.tv_widget_type_name);
        // 3x3, 3x1 and card 2x2 get their own labels; any other type is labelled card 1x1.
        nameText.setText(type == WidgetType.TYPE_3_3 ? R.string.widgets_label_3x3 : type == WidgetType.TYPE_3_1 ? R.string.widgets_label_3x1
                : type == WidgetType.TYPE_CARD_2_2 ? R.string.widgets_label_card_2x2 : R.string.widgets_label_card_1x1);
        // SafeClickListener drops a second tap that comes within 500 ms of the first.
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A listener of any other kind, or a null listener, makes the tap do nothing.
                if (listener instanceof WidgetItemListener) {
                    ((WidgetItemListener) listener).onItemClick(item);
                }
            }
        });
    }
}
