/*
 * Binds a countdown to a home-screen widget. The widget type and app widget id from the intent
 * select a stored WidgetBean, or a new one is built for them. The list shows every countdown with
 * the widget's current countdown id passed to the adapter. A tap stores the chosen countdown on
 * the bean, saves it, asks the widget repo to update that widget, and closes the screen.
 */
package com.dream.era.countdown.ui;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.countdown.CountDownDataHelper;
import app.helper.AppLogger;
import base.BaseActivity;
import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.WidgetBean;

import adapter.CountDownAdapter;

import callback.MomentActionListener;

import click.SafeClickListener;

import widget.WidgetRepo;

public class SelectCountDownPage extends BaseActivity implements MomentActionListener {

    public RecyclerView recyclerView;
    public ImageView closeButton;

    public WidgetBean widgetBean;
    public CountDownAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_cddaty;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.RecyclerView);
        closeButton = findViewById(R.id.toolbar_close);
    }

    @Override
    public void afterInit() {
        // 获取 appWidgetID
        int widgetType = getIntent().getIntExtra("key_widget_type", -1); // 小部件类型
        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        WidgetRepo repo = WidgetRepo.Holder.INSTANCE;
        widgetBean = repo.findWidget(widgetType, appWidgetId);
        // Both extras default to -1. The screen closes only when no stored widget matches and the
        // id is not positive; a stored match is used even if the id is missing.
        if (widgetBean == null && appWidgetId <= 0) {
            AppLogger.debug("SelectCountDownDialog", "initData() finish; 参数异常");
            finish();
            return;
        }
        if (widgetBean == null) {
            // A new bean gets the requested type and id and is saved only once a countdown is
            // picked.
            widgetBean = WidgetBean.createWidget(widgetType);
            widgetBean.setAppWidgetId(appWidgetId);
        }
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        // The current countdown id lets the adapter mark the existing binding.
        long countDownInfoId = widgetBean.getCountDownInfoId(); // 倒数日Id
        adapter = new CountDownAdapter(this, CountDownDataHelper.Holder.INSTANCE.countDowns, countDownInfoId);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.momentActionListener = this;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(CountDownInfo info, int widgetType) {
        final WidgetBean widgetBean = this.widgetBean;
        // A null pick closes the screen without changing the widget.
        if (null == info) {
            finish();
            return;
        }
        if (widgetBean != null) {
            widgetBean.setCountDownInfoId(info.getId());
            widgetBean.setCountDownInfo(info);
            // The bean is persisted first, then the repo is asked to update the widget identified
            // by its type and id.
            widgetBean.save();

            WidgetRepo.Holder.INSTANCE.update(widgetBean.getWidgetType(), widgetBean.getAppWidgetId());
        }
        finish();
    }

}
