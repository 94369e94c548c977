/*
 * Binds one to-do row from its MatterData and makes a tap on the row post an ItemClickMatterEvent
 * carrying that data on the default EventBus. The row shows the content text, and isFinish()
 * drives both a strike-through and the done or to-do icon.
 */
package matter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.ItemClickMatterEvent;

import org.greenrobot.eventbus.EventBus;

import app.item.WidgetCallback;
import item.ListItem;

/**
 * Draws a to-do row: its text and whether it is done; a tap posts ItemClickMatterEvent.
 */
public class MatterItemStyle extends WidgetCallback {

    @Override
    public int getLayoutId() {
        return R.layout.item_matter;
    }

    @Override
    public void onBindView(View itemView, int position, ListItem item) {
        // The cast holds only when this style is bound to MatterData items; any other ListItem
        // throws ClassCastException here.
        final MatterData data = (MatterData) item;
        TextView content = itemView.findViewById(R.id.tv_content);
        ImageView state = itemView.findViewById(R.id.iv_state);
        boolean finish = data.matterInfo.isFinish();
        content.setText(data.matterInfo.getContent());
        // Both branches are needed because a reused row keeps its old paint flags: OR adds the
        // strike for a finished item, and AND-NOT clears it so an unfinished row never shows a
        // leftover strike.
        content.setPaintFlags(finish ? content.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : content.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        state.setImageResource(finish ? R.drawable.media_ic_done : R.drawable.media_ic_todo);
        // Each bind sets a new listener that captures the final data, so a tap always posts the
        // item currently shown in this row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickMatterEvent event = new ItemClickMatterEvent();
                event.mMatterData = data;
                EventBus.getDefault().post(event);
            }
        });
    }
}
