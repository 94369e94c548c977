/*
 * Lists the notes recorded for one countdown, read from the static countDownInfo, which the caller
 * sets before starting the screen. initData draws the countdown header and background, binds
 * MomentAdapter to the countdown's own moment list and keeps the empty label in step through an
 * adapter observer. Both add buttons open AddMomentDialog with a MomentsActivityDelegate, and
 * removals come back through onMomentRemoved, which edits the same list and refreshes the adapter.
 */
package com.dream.era.countdown.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adapter.MomentAdapter;

import base.BaseActivity;
import app.listeners.MomentsActivityDelegate;

import callback.MomentActionListener;

import click.SafeClickListener;

import app.dialog.AddMomentDialog;

import util.DateUtils;

import app.helper.AppLogger;
import app.helper.StatusBarUtils;

/**
 * 记事列表
 */
public class MomentsActivity extends BaseActivity implements MomentActionListener {

    public TextView emptyText;

    public TextView daysText;

    public TextView dateText;

    public TextView descText;

    public ImageView bgImage;

    public RecyclerView      momentList;
    public ImageView         addButton;
    public ImageView         backButton;
    public SwipeRefreshLayout refreshLayout;
    public FloatingActionButton addFab;

    public MomentAdapter momentAdapter;

    /**
     * Shared across instances and set before launch; when it is null, initData closes the screen
     * at once.
     */
    public static CountDownInfo countDownInfo;

    @Override
    public void initData() {
        AppLogger.d("MomentsActivity", "initData() called;");
        // Uses the same slide animation as the back button so that both exits look alike.
        if(countDownInfo == null) {
            finish();
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out_ease_in);
            return;
        }
        //显示倒计时信息
        DateUtils.bindCountDown(daysText, dateText, descText, countDownInfo);
        //设置背景图片
        if(countDownInfo.getImageBean() != null) {
            countDownInfo.getImageBean().applyImage(bgImage);
        }
        //空文字
        emptyText.setVisibility(countDownInfo.getMomentBeans().size() > 0
                ? View.GONE : View.VISIBLE);
        //适配器
        momentAdapter = new MomentAdapter(this, countDownInfo.getMomentBeans());
        // The adapter gets the countdown's own list, not a copy, so removeMoment on countDownInfo
        // changes what it shows.
        momentList.setAdapter(momentAdapter);
        momentList.setLayoutManager(new LinearLayoutManager(this));
        // Set so that removals reported by the adapter reach onMomentRemoved below.
        momentAdapter.actionListener = this;

        //注册监听适配器的变化
        momentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Fires on notifyDataSetChanged, the only notify call in this class, so the empty
            // label follows every removal here.
            @Override
            public void onChanged() {
                //修改空文字的显示
                emptyText.setVisibility(countDownInfo.getMomentBeans().size() > 0
                        ? View.GONE : View.VISIBLE);
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Nothing is reloaded; pulling only stops the spinner at once.
            @Override
            public void onRefresh() {
                AppLogger.d("MomentsActivity", "initData() 下拉 onRefresh()");
                //停止刷新
                refreshLayout.setRefreshing(false);
            }
        });
        //通知
        momentAdapter.notifyDataSetChanged();

        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
                //进入和退出时动画
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out_ease_in);
            }
        });
        //点击添加按钮
        addFab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both add buttons open the same dialog with a fresh delegate for this screen.
                new AddMomentDialog(MomentsActivity.this,
                        new MomentsActivityDelegate(MomentsActivity.this)).show();
            }
        });
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                new AddMomentDialog(MomentsActivity.this,
                        new MomentsActivityDelegate(MomentsActivity.this)).show();
            }
        });
    }

    @Override
    public void onMomentRemoved(CountDownInfo countDownInfo, int position) {
        if (MomentsActivity.countDownInfo != null) {
            MomentsActivity.countDownInfo.removeMoment(position);
            momentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_moment_list;
    }

    @Override
    public void initViews() {
        //状态栏透明
        StatusBarUtils.makeStatusBarTransparent(this);
        // Sets up views used by initData, which reads all of them, so this must run first.
        momentList = findViewById(R.id.moment_list);
        refreshLayout = findViewById(R.id.refresh_layout);

        addButton = findViewById(R.id.add_button);
        backButton = findViewById(R.id.left_layout);
        addFab = findViewById(R.id.add_fab);

        this.daysText = findViewById(R.id.days_text);
        this.dateText = findViewById(R.id.date_text);
        this.descText = findViewById(R.id.desc_text);

        this.bgImage = findViewById(R.id.bg_image);
        this.emptyText = findViewById(R.id.empty_text);
    }
}
