/*
 * Settings tab whose work all happens in initView: it finds the rows, fills the version, device id
 * and device summary texts, and wires the click handlers. Each row either copies a shown text to
 * the clipboard with a toast, opens a page in WebViewActivity, or shows an update dialog chosen by
 * install channel. Tapping the device summary more than five times, with under a second between
 * taps, swaps it for the full device info string. lastClickTime and clickCount hold that count
 * across taps. initData only logs.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.webview.WebViewActivity;

import app.config.SettingsConfig;
import app.dialog.NoticeDialog;
import app.dialog.TipDialog;
import app.helper.AppLogger;
import app.helper.ClipboardUtils;
import app.helper.DeviceInfo;
import app.helper.ToastCompat;
import click.SafeClickListener;

/**
 * @Description: 设置
 */
public class SettingsFragment extends BaseFragment {
    public RelativeLayout copyVersionLayout;
    public RelativeLayout feedbackLayout;
    public RelativeLayout copyIdLayout;
    public RelativeLayout updateLayout;
    public RelativeLayout privacyPolicyLayout;
    public RelativeLayout serviceAgreementLayout;
    public TextView versionText;
    public TextView idText;
    public TextView deviceInfoText;
    public RelativeLayout toggleLayout;
    public RelativeLayout agreementLayout;
    /**
     * Hidden in initView, and nothing in this class shows it again.
     */
    public LinearLayout debugLayout;
    // 点击次数阈值
    private static final int CLICK_THRESHOLD = 5;
    // 初始点击次数
    public static final int INITIAL_TAP_COUNT = 0;
    // 上次点击时间
    public long lastClickTime = 0;
    // 点击次数计数
    public int clickCount = INITIAL_TAP_COUNT;

    public SettingsFragment() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initData() {
        AppLogger.logInfo("SettingsFragment", "initData() called");
    }

    @Override
    public void initView() {
        versionText = (TextView) rootView.findViewById(R.id.text_version);
        idText = (TextView) rootView.findViewById(R.id.text_id);
        // The view with id update_layout is the copy-version row. The update-dialog row is
        // update_version_layout, found below.
        copyVersionLayout = (RelativeLayout) rootView.findViewById(R.id.update_layout);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_settings_top);
        copyIdLayout = (RelativeLayout) rootView.findViewById(R.id.copy_id_layout);
        deviceInfoText = (TextView) rootView.findViewById(R.id.text_device_info);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.update_version_layout);
        privacyPolicyLayout = (RelativeLayout) rootView.findViewById(R.id.privacy_policy_layout);
        serviceAgreementLayout = (RelativeLayout) rootView.findViewById(R.id.service_agreement_layout);
        debugLayout = (LinearLayout) rootView.findViewById(R.id.debug_layout);
        debugLayout.setVisibility(View.GONE);

        toggleLayout = (RelativeLayout) rootView.findViewById(R.id.toggle_play_layout);
        ImageView toggleBtn = (ImageView) rootView.findViewById(R.id.toggle_play_btn);
        agreementLayout = (RelativeLayout) rootView.findViewById(R.id.agreement_layout);
        ImageView agreementBtn = (ImageView) rootView.findViewById(R.id.agreement_btn);
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the row's selected state. No setting is stored here.
                v.setSelected(!v.isSelected());
            }
        });
        // The agreement row starts selected and has no click handler, so it stays selected.
        agreementLayout.setSelected(true);
        // The version_text format string gets SettingsConfig.getFeedbackQq() as its only argument,
        // and resources come from XBApplication.instance. The copy-version row later copies this
        // formatted text.
        versionText.setText(String.format(XBApplication.instance.getResources().getString(R.string.version_text), SettingsConfig.Holder.INSTANCE.getFeedbackQq()));
        idText.setText(DeviceInfo.getDeviceId());

        updateLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Activity context = activity;
                Dialog dialog = null;
                // An exact, case-sensitive match on the channel string. Only that channel gets
                // NoticeDialog; every other channel, including a null one, gets TipDialog.
                if ("update_vivo".equals(DeviceInfo.getChannel())) {
                    dialog = new NoticeDialog(context);
                } else {
                    dialog = new TipDialog(context);
                }
                dialog.show();
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both policy pages open in WebViewActivity with a fixed URL and a title from
                // string resources. They use plain click listeners, not SafeClickListener.
                startActivity(WebViewActivity.newIntent(activity,
                        "https://www.appmaker.example/app/privacy_policy_des_dh_app.htm",
                        XBApplication.instance.getResources().getString(R.string.privacy_policy)));
            }
        });

        serviceAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.newIntent(activity,
                        "https://www.appmaker.example/app/service_agreement_des_dh_app.htm",
                        XBApplication.instance.getResources().getString(R.string.service_agreenment_policy)));
            }
        });

        copyVersionLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Copies the text as displayed, trimmed, so the clipboard gets the formatted
                // version line, not the raw config value.
                String versionStr = versionText.getText().toString().trim();
                ClipboardUtils.copyToClipboard(versionStr);
                ToastCompat.makeToast(activity, XBApplication.instance.getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }
        });

        feedbackLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A fixed feedback URL, opened in the same WebViewActivity as the policy pages.
                String url = "https://support.qq.com/product/YOUR_PRODUCT_ID";
                Activity context = activity;
                Intent intent = WebViewActivity.newIntent(
                        context, url, XBApplication.instance.getResources().getString(R.string.feedback));
                startActivity(intent);
            }
        });

        copyIdLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Copies the displayed device id, trimmed.
                String id = idText.getText().toString().trim();
                ClipboardUtils.copyToClipboard(id);
                ToastCompat.makeToast(activity, XBApplication.instance.getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }
        });

        deviceInfoText.setText(DeviceInfo.getVersionSummary());

        // 添加长按事件监听
        deviceInfoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever the view shows at that moment. After the tap sequence below,
                // that is the full device info string instead of the summary.
                String deviceInfo = deviceInfoText.getText().toString().trim();
                AppLogger.logInfo("SettingsFragment", "长按复制设备信息 text: " + deviceInfo);
                ClipboardUtils.copyToClipboard(deviceInfo);
                ToastCompat.makeToast(activity, XBApplication.instance.getResources().getString(R.string.copy_device_info_success), Toast.LENGTH_SHORT).show();
                return true; // 长按事件已处理，不再触发点击事件
            }
        });

        deviceInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // 如果两次点击的时间差小于1秒，认为是连续点击
                if (currentTimeMillis - lastClickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = INITIAL_TAP_COUNT + 1; // 否则重置点击计数为1（因为当前点击也算一次）
                }
                lastClickTime = currentTimeMillis; // 更新上次点击时间为当前时间
                // The check is strictly greater than the threshold of 5, so the swap comes on the
                // sixth quick tap. Because lastClickTime starts at 0, the first tap always resets
                // the count to 1. Taps at 0, 400, 800, 1200, 1600 and 2000 ms then bring
                // clickCount to 6. A gap of one second or more starts over at 1. The summary is
                // never restored; later qualifying taps just set the same text again.
                if (clickCount > CLICK_THRESHOLD) {
                    deviceInfoText.setText(DeviceInfo.getDeviceInfoString());
                }
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLogger.logInfo("SettingsFragment", "onVisible() called " + "可见了");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("SettingsFragment", "onResume() called;");
    }
}
