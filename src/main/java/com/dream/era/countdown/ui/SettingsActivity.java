/*
 * Settings screen that shows the version and device id. It copies either of them to the clipboard
 * and opens the privacy policy, service agreement and feedback pages in the in-app web view. Two
 * entries open widget settings. A hidden tap counter on the device info text swaps the device id
 * for a longer device info string after more than five quick taps, and lastClickTime and
 * clickCount exist only for that counter.
 */
package com.dream.era.countdown.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import app.helper.AppLogger;
import app.helper.ClipboardUtils;
import app.helper.DeviceInfo;
import app.helper.ToastCompat;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.webview.WebViewActivity;

import click.SafeClickListener;

public class SettingsActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    public long lastClickTime = 0L;//最后点击时间
    public int clickCount = 0;//连续点击次数
    public TextView versionText; // 版本号
    public TextView deviceIdText; // 设备ID
    public RelativeLayout copyVersionButton;
    public RelativeLayout feedbackButton;
    public RelativeLayout widgetSettingButton;
    public RelativeLayout copyDeviceIdButton;
    public TextView deviceInfoText;
    public RelativeLayout privacyButton;
    public RelativeLayout agreementButton;
    public LinearLayout hiddenPanel;
    public RelativeLayout toggleButton;
    public RelativeLayout widgetSettingItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        this.versionText = findViewById(R.id.home_settings_item1_info);
        this.deviceIdText = findViewById(R.id.device_id_info);
        this.copyVersionButton = findViewById(R.id.copy_version);
        this.feedbackButton = findViewById(R.id.feedback);
        this.widgetSettingButton = findViewById(R.id.widget_setting);
        this.copyDeviceIdButton = findViewById(R.id.copy_device_id);
        this.deviceInfoText = findViewById(R.id.device_info);
        this.privacyButton = findViewById(R.id.privacy_policy);
        this.agreementButton = findViewById(R.id.agreement);
        hiddenPanel = findViewById(R.id.hidden_panel);
        toggleButton = findViewById(R.id.toggle_button);
        ImageView toggleCheck = findViewById(R.id.toggle_check);
        widgetSettingItem = findViewById(R.id.widget_setting_item);
        ImageView widgetSettingCheck = findViewById(R.id.widget_setting_check);

        hiddenPanel.setVisibility(View.GONE);
        // Only flips the view's selected state; nothing else reads it here.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        // Flips the selected state and then always opens widget settings; the item starts
        // selected.
        widgetSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                Intent intent = new Intent(SettingsActivity.this, WidgetSettingActivity.class);
                startActivity(intent);
            }
        });
        widgetSettingItem.setSelected(true);

        // 获取版本号信息
        String versionName = DeviceInfo.getVersionName();
        String tip = XBApplication.instance.getResources().getString(R.string.version);
        // The version resource is a format string with one placeholder, so versionText shows the
        // resource's own text around the version name.
        String versionTip = String.format(tip, versionName);
        versionText.setText(versionTip); // 设置版本号
        deviceIdText.setText(DeviceInfo.getDeviceId());

        //隐私政策
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.newIntent(SettingsActivity.this, "https://www.vendor.example/app/privacy_policy_des_dh_app.htm",
                        XBApplication.instance.getResources().getString(R.string.privacy_policy)));
            }
        });
        // 服务协议
        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.newIntent(SettingsActivity.this, "https://www.vendor.example/app/service_agreement_des_dh_app.htm", XBApplication.instance.getResources().getString(R.string.service_agreement)));

            }
        });
        // 复制版本号
        copyVersionButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Copies the whole displayed text, including any text the version resource adds
                // around the version name.
                String version = versionText.getText().toString().trim(); // 获取节点中的文本信息
                ClipboardUtils.copyToClipboard(version);
                ToastCompat.makeToast(SettingsActivity.this, XBApplication.instance.getResources().getString(R.string.copied),
                        Toast.LENGTH_SHORT).show();
            }
        });

        //意见反馈
        feedbackButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(WebViewActivity.newIntent(SettingsActivity.this, "https://support.qq.com/product/YOUR_PRODUCT_ID",
                        XBApplication.instance.getResources().getString(R.string.feedback)));
            }
        });

        // 跳转到组件设置
        widgetSettingButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, WidgetSettingActivity.class);
                startActivity(intent);
            }
        });
        copyDeviceIdButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String deviceId = deviceIdText.getText().toString().trim(); // 获取节点中的文本信息
                ClipboardUtils.copyToClipboard(deviceId);
                ToastCompat.makeToast(SettingsActivity.this, XBApplication.instance.getResources().getString(R.string.copied),
                        Toast.LENGTH_SHORT).show();
            }
        });
        ImageView toolbar_close = findViewById(R.id.toolbar_close);
        toolbar_close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        // 显示设备信息
        deviceInfoText.setText(DeviceInfo.getDeviceId());
        // Copies whatever is currently shown, either the id or the full info, and returns true to
        // consume the long press.
        deviceInfoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String text = deviceInfoText.getText().toString().trim();
                AppLogger.debug("SettingsActivity", "长按复制设备信息 text: " + text);
                ClipboardUtils.copyToClipboard(text);
                ToastCompat.makeToast(SettingsActivity.this, XBApplication.instance.getResources().getString(R.string.Less_version_tips),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        deviceInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();//获取系统当前时间
                // A tap within 1000 ms of the previous one increments the count, and a longer
                // pause restarts it at 1. For example, taps at 0, 400, 800, 1200, 1600 and 2000 ms
                // count 1 through 6, and the sixth tap passes the more-than-five check. Further
                // quick taps keep setting the same text.
                if (currentTimeMillis - lastClickTime < 1000) {//点击间隔不超过 1 秒;
                    clickCount++;
                } else {
                    clickCount = 1;
                }
                lastClickTime = currentTimeMillis;

                if (clickCount > 5) {//超过5次数切换展示数据
                    deviceInfoText.setText(DeviceInfo.getDeviceInfoString());
                }
            }
        });
    }

}
