/*
 * Memo tab that shows MatterHelper's items in a RecyclerView through an ItemAdapter and edits them
 * with InputDialog. matterList is refilled from MatterHelper.getMatterItems after each change, and
 * onUpdateMatterEvent serves both as an EventBus subscriber and as the local refresh path after
 * adding or editing. When the list would be empty, initData and onVisible add a placeholder item
 * to MatterHelper, so there is always a row to tap. The input panel starts hidden and is hidden
 * again by the cancel and close taps, by taps on the empty layout, and by onPause and onInvisible.
 * onCreate also sets up a KeyboardLayoutWatcher on the host activity.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.ItemClickMatterEvent;
import com.dream.era.countdown.event.UpdateMatterEvent;
import com.dream.era.countdown.model.MatterInfo;
import com.dream.era.countdown.ui.view.ClearEditText;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.countdown.MatterHelper;
import app.dialog.InputDialog;
import app.helper.EventLogger;
import app.helper.AppLogger;
import app.helper.KeyboardLayoutWatcher;
import app.helper.UIUtils;
import app.praise.PraiseDialogManager;
import app.adapter.ItemAdapter;
import app.adapter.SpaceItemDecoration;
import app.item.WidgetCallback;
import matter.MatterData;
import matter.MatterItemStyle;
import click.SafeClickListener;
import util.Analytics;

/**
 * @Description: 备忘录
 */
public class NoteFragment extends BaseFragment {
    /**
     * Static map shared by all instances, holding MatterItemStyle under key 10. The static block
     * fills it once, and it is passed to each ItemAdapter.
     */
    public static HashMap<Integer, WidgetCallback> itemStyles = new HashMap<>();
    public RecyclerView recyclerView;
    public RelativeLayout inputPanel;
    public ClearEditText inputEditText;
    public TextView cancelView;
    public TextView closeView;
    public FloatingActionButton addButton;
    /**
     * Cleared and refilled in place rather than reassigned, which keeps the same instance that
     * initData hands to the adapter.
     */
    public List<MatterData> matterList = new LinkedList<>();
    public RelativeLayout emptyLayout;
    public ItemAdapter adapter;

    public NoteFragment() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * No threadMode is given, so EventBus calls this on the thread that posts the event.
     */
    @Subscribe
    public void onUpdateMatterEvent(UpdateMatterEvent event) {
        // Events arriving before initData builds the adapter are ignored. initData loads the
        // list itself anyway.
        if (adapter != null) {
            AppLogger.logInfo("NoteFragment", "onUpdateMatterEvent() called " + "更新");
            matterList.clear();
            matterList.addAll(MatterHelper.Holder.INSTANCE.getMatterItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onItemClickMatterEvent(ItemClickMatterEvent event) {
        if (event == null || event.mMatterData == null) {
            return;
        }
        AppLogger.logInfo("NoteFragment", "onItemClickMatterEvent() called");
        // Opens an editor prefilled with the tapped item's text. On confirm, the item is changed
        // in place, saved and reloaded into the list, then the praise-dialog manager is notified
        // and an analytics event is logged.
        InputDialog inputDialog = new InputDialog(activity, event.mMatterData.matterInfo.getContent(), new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String content) {
                event.mMatterData.matterInfo.setContent(content);
                event.mMatterData.matterInfo.save();
                onUpdateMatterEvent(new UpdateMatterEvent());
                PraiseDialogManager manager = PraiseDialogManager.Holder.INSTANCE;
                manager.onRecordFinish();
                manager.tryShowPraiseDialog();
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("matter_content", content);
                // The same event name and parameter map go to both Analytics and EventLogger.
                Analytics.logEvent("xb_add_matter", paramMap);
                EventLogger.logEvent("xb_add_matter", paramMap);
            }

            @Override
            public void onCancel() {

            }
        });
        inputDialog.show();
    }

    static {
        itemStyles.put(10, new MatterItemStyle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_note;
    }

    @Override
    public void initView() {
        addButton = (FloatingActionButton) rootView.findViewById(R.id.new_matter_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.toto_recycler);
        inputPanel = (RelativeLayout) rootView.findViewById(R.id.input_panel);
        inputEditText = (ClearEditText) rootView.findViewById(R.id.new_matter_edit);
        cancelView = (TextView) rootView.findViewById(R.id.cancel_view);
        closeView = (TextView) rootView.findViewById(R.id.close_text);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        inputPanel.setVisibility(View.GONE);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLogger.logInfo("NoteFragment", "onVisible() called " + "可见了");
        // Seeds a placeholder only if the list is empty when the tab becomes visible. The adapter
        // is checked because only initData creates it.
        if (matterList == null || matterList.size() <= 0) {
            MatterHelper helper = MatterHelper.Holder.INSTANCE;
            helper.addMatter(new MatterInfo(false, "点击输入待做事项"));
            matterList.clear();
            matterList.addAll(helper.getMatterItems());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initData() {
        AppLogger.logInfo("NoteFragment", "initData() called");
        matterList.clear();
        matterList.addAll(MatterHelper.Holder.INSTANCE.getMatterItems());
        // Same placeholder seeding as onVisible, so the first bind already has at least one item.
        if (matterList == null || matterList.size() <= 0) {
            MatterHelper helper = MatterHelper.Holder.INSTANCE;
            helper.addMatter(new MatterInfo(false, "点击输入待做事项"));
            matterList.clear();
            matterList.addAll(helper.getMatterItems());
        }
        // Vertical and not reversed, so rows follow the order that getMatterItems returns.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter(activity, itemStyles, matterList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5));
        // The cancel and close views and the empty layout all do the same thing: hide the input
        // panel.
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideInputPanel();
            }
        });
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideInputPanel();
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logInfo("NoteFragment", "点击其他位置，隐藏");
                hideInputPanel();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog inputDialog = new InputDialog(activity, "", new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(String content) {
                        // New items take the same false flag as the placeholder. They are stored
                        // through MatterHelper, and the list is then reloaded from it.
                        MatterInfo info = new MatterInfo(false, content);
                        MatterHelper.Holder.INSTANCE.addMatter(info);
                        onUpdateMatterEvent(new UpdateMatterEvent());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                inputDialog.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity was set by onAttach, which runs before onCreate. dpToPx turns the 30 dp offset
        // into pixels for the watcher's extra height.
        Activity activity = this.activity;
        int offset = 30;
        int extraHeightInPixels = (int) UIUtils.dpToPx(activity, offset);

        KeyboardLayoutWatcher.SizeChangeListener sizeChangeListener = new KeyboardLayoutWatcher.SizeChangeListener() {
        };

        // extraHeight and listener are static fields. They are assigned before the watcher is
        // built, and each onCreate overwrites them.
        KeyboardLayoutWatcher.extraHeight = extraHeightInPixels;
        KeyboardLayoutWatcher.listener = sizeChangeListener;
        new KeyboardLayoutWatcher(activity);
    }

    public final void hideInputPanel() {
        if (inputPanel != null) {
            inputPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Hiding the tab also closes any open input panel, as onPause does.
        hideInputPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInputPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("NoteFragment", "onResume() called;");
    }
}
