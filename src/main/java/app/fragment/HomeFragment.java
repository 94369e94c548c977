/*
 * Home tab that lists countdowns from the CountDownDataHelper singleton and shows a pinned
 * countdown in a header. initData builds the list only after privacy consent. Otherwise it shows a
 * PrivacyDialog: the list is built later when a PrivacyEvent arrives, and cancelling the dialog
 * finishes the host activity. onResume and UpdateInfoEvent both redraw the header and, once the
 * adapter exists, the list. Item clicks pass the index to CountdownDetailActivity, and the
 * floating button opens AddActivity.
 */
package app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.PrivacyEvent;
import com.dream.era.countdown.event.UpdateInfoEvent;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.ui.AddActivity;
import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import java.util.Date;
import java.util.List;

import countdownlist.CountdownAdapter;
import app.countdown.CountDownDataHelper;
import app.dialog.PrivacyDialog;
import app.helper.AppLogger;
import app.helper.ToastCompat;
import callback.ActionCallback;
import callback.MomentActionListener;
import app.record.RecordCountRecord;
import widget.WidgetRepo;
import util.Analytics;
import util.DateUtils;

/**
 * @Description: 主页
 */
public class HomeFragment extends BaseFragment implements MomentActionListener {
    public RecyclerView recyclerView;
    public FloatingActionButton addButton;
    public SwipeRefreshLayout refreshLayout;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView statusText;
    public CountdownAdapter adapter;

    public HomeFragment() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        AppLogger.logInfo("HomeFragment", "initData() called");
        // Without agreement the list is not built here. onConfirm does nothing; doInitData runs
        // later from onPrivacyEvent.
        if (Analytics.isPrivacyAgreed()) {
            AppLogger.logInfo("HomeFragment", "initData() 隐私弹窗已经同意，执行doInitData()");
            doInitData();
        } else {
            PrivacyDialog dialog = new PrivacyDialog(activity, new ActionCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    activity.finish();
                }
            });
            dialog.show();
        }

    }

    public void doInitData() {
        AppLogger.logInfo("HomeFragment", "initData() called;");
        // The adapter gets the helper's countDowns list itself. This class refreshes it only
        // through the notifyDataSetChanged calls here and in onUpdateEvent.
        adapter = new CountdownAdapter(getActivity(), CountDownDataHelper.Holder.INSTANCE.countDowns);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.onItemClickListener = this;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLogger.logInfo("HomeFragment", "initData() 下拉 onRefresh()");
                // Pull-to-refresh reloads nothing and only stops the spinner at once. The data is
                // redrawn by onResume and UpdateInfoEvent instead.
                refreshLayout.setRefreshing(false);
            }
        });
        updateTopCountdown();
        adapter.notifyDataSetChanged();
        WidgetRepo.Holder.INSTANCE.update();
        RecordCountRecord record = RecordCountRecord.Holder.INSTANCE;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.collect_recycler);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.new_moment_btn);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        firstText = (TextView) rootView.findViewById(R.id.text_day1);
        secondText = (TextView) rootView.findViewById(R.id.text_day2);
        thirdText = (TextView) rootView.findViewById(R.id.text_day3);
        statusText = (TextView) rootView.findViewById(R.id.text_duration);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(CountDownInfo countDownInfo, int index) {
        // A null item shows an error toast and opens nothing.
        if (countDownInfo == null) {
            ToastCompat.makeToast(activity, "数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, CountdownDetailActivity.class);
        // The index travels through a static field on CountdownDetailActivity, not an Intent
        // extra, and is set before startActivity.
        CountdownDetailActivity.currentIndex = index;
        startActivity(intent);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLogger.logInfo("HomeFragment", "onVisible() called 可见了");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyEvent(PrivacyEvent event) {
        AppLogger.logInfo("HomeFragment", "onPrivacyEvent() 隐私弹窗同意");
        doInitData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("HomeFragment", "onResume() called;");
        // Runs the same path as an UpdateInfoEvent, so every resume redraws the header, and the
        // list too once it has been built.
        onUpdateEvent(new UpdateInfoEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateInfoEvent event) {
        AppLogger.logInfo("HomeFragment", "onUpdateEvent() called;");
        updateTopCountdown();
        // 隐私未同意时列表还未初始化
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the header countdown in order of preference: the item with the stored topId, if that
     * id is positive and the list is not empty; then the first list item; then a newly created
     * default item added to the helper. It then binds the date texts and sets the status label
     * from the gap between the target and remind dates.
     */
    public final void updateTopCountdown() {
        AppLogger.logInfo("HomeFragment", "updateTopCDD() 更新置顶倒数日");
        CountDownDataHelper helper = CountDownDataHelper.Holder.INSTANCE;
        CountDownInfo info = null;
        long id = helper.topId;
        if (id > 0) {
            synchronized (helper) {
                if (id > 0) {
                    List<CountDownInfo> countDowns = helper.countDowns;
                    if (countDowns != null && countDowns.size() > 0) {
                        // Loaded from the LitePal database by id rather than from the in-memory
                        // list. If no row matches, info stays null and the first-item fallback
                        // below applies.
                        info = LitePal.find(CountDownInfo.class, id);
                    }
                }
            }
        }
        if (info == null) {
            // 生成默认
            info = helper.getCountDown(0);
            if (info == null) {
                // An empty list is seeded with a default item, so the header has something to show
                // on first run.
                CountDownInfo earlyBirdInfo = helper.createEarlyBirdInfo();
                helper.addInfo(earlyBirdInfo);
                info = helper.getCountDown(0);
            }
        }
        if (info != null) {
            DateUtils.bindCountDown(firstText, secondText, thirdText, info);
            String status = "准时";
            Date targetDate = info.getTargetDate();
            Date remindDate = info.getRemindDate();
            if (targetDate != null && remindDate != null) {
                long targetTime = targetDate.getTime();
                long reminderTime = remindDate.getTime();
                // The status keeps the on-time label unless the target is after the reminder. A
                // gap under one day (86,400,000 ms) gives the same-day label, and a longer gap
                // gives the days-ahead label with whole days rounded down. For example, a reminder
                // 2.5 days before the target gives 216,000,000 / 86,400,000 = 2 days.
                if (targetTime > reminderTime) {
                    if (targetTime < reminderTime + 86400000L) {
                        status = "当天";
                    } else {
                        int day = (int) ((targetTime - reminderTime) / 86400000L);
                        status = "提前" + day + "天";
                    }
                }
            }
            statusText.setText(status);
        }
    }
}
