/*
 * Lists the countdowns from CountDownDataHelper's shared list in a vertical list, passing the
 * current countdown id to the adapter. A tap is reported to the WidgetSelectListener and then
 * closes the dialog.
 */
package app.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;

import adapter.CountDownAdapter;
import callback.MomentActionListener;
import app.countdown.CountDownDataHelper;

public class WidgetSelectDialog extends BaseDialogLayout implements MomentActionListener {
    public long countDownId;
    public RecyclerView widgetList;
    public CountDownAdapter adapter;
    public WidgetSelectListener listener;

    public interface WidgetSelectListener {
        void onItemSelected(CountDownInfo info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.school_dialog_select_widgets;
    }

    public WidgetSelectDialog(Context context, long countDownId, WidgetSelectListener listener) {
        super(context);
        this.countDownId = countDownId;
        this.listener = listener;

        widgetList = findViewById(R.id.rlv_selected_widgets);
        adapter = new CountDownAdapter(this.context, CountDownDataHelper.Holder.INSTANCE.countDowns, this.countDownId);
        widgetList.setAdapter(adapter);
        widgetList.setLayoutManager(new LinearLayoutManager(this.context));
        // The adapter reaches onItemClick through this field, which is set before the refresh
        // below.
        adapter.momentActionListener = this;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(CountDownInfo item, int type) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
        dismiss();
    }
}
