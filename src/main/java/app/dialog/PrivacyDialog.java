/*
 * Shows the privacy consent prompt, which cannot be dismissed by the back key or an outside touch,
 * and reports the user's choice. initViews builds the tip text with two tappable ranges that open
 * the policy and service agreement pages in WebViewActivity, and tints those ranges with the app
 * color. initListeners then wires the two buttons. Agreeing stores the consent flag, posts a
 * PrivacyEvent on the default EventBus and calls the callback's onConfirm. Disagreeing only calls
 * onCancel, and both buttons log the choice and dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.PrivacyEvent;
import com.dream.era.countdown.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import callback.ActionCallback;
import app.helper.EventLogger;
import app.helper.PrefsHelper;

public class PrivacyDialog extends BaseDialog {

    public TextView contentText;
    public TextView agreeButton;
    public TextView disagreeButton;
    /**
     * May be null; both button handlers check it before calling.
     */
    public ActionCallback callback;
    /**
     * These are character offsets into the privacy_policy_tips string, with the end exclusive, so
     * each range covers five characters. They must match the text of that string resource, and a
     * string shorter than 55 characters makes setSpan throw IndexOutOfBoundsException.
     */
    public static final int[] PRIVACY_SPAN_RANGE = {42, 47};
    public static final int[] SERVICE_SPAN_RANGE = {50, 55};

    public PrivacyDialog(Context context, ActionCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.school_dialog_privacy;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // This needs initViews to have assigned both buttons first; otherwise setOnClickListener
        // throws NullPointerException.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PrefsHelper.getInstance().prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only agreement is persisted, so disagreeing leaves the key unwritten. Saving
                    // is skipped when PrefsHelper has no preferences, but the event and the
                    // callback still fire.
                    editor.putBoolean("key_privacy_agree", true);
                    editor.apply();
                }
                EventBus.getDefault().post(new PrivacyEvent());
                if (PrivacyDialog.this.callback != null) {
                    PrivacyDialog.this.callback.onConfirm();
                }
                EventLogger.logPrivacyDialog("xb_ok");
                PrivacyDialog.this.dismiss();
            }
        });
        this.disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrivacyDialog.this.callback != null) {
                    PrivacyDialog.this.callback.onCancel();
                }
                EventLogger.logPrivacyDialog("xb_no");
                PrivacyDialog.this.dismiss();
            }
        });
    }

    @Override
    public void initViews() {
        TextView privacyTitleText = (TextView) findViewById(R.id.tv_history_title);
        this.contentText = (TextView) findViewById(R.id.tv_speech_privacy_content);
        this.agreeButton = (TextView) findViewById(R.id.tv_speech_privacy_ok);
        this.disagreeButton = (TextView) findViewById(R.id.tv_speech_privacy_no);

        SpannableStringBuilder styledText = new SpannableStringBuilder();

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        styledText.append(this.context.getString(R.string.privacy_policy_tips));

        //隐私政策
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The cast requires the dialog's context to be an Activity; any other Context
                // throws ClassCastException when the link is tapped.
                PrivacyDialog.this.context.startActivity(WebViewActivity.newIntent((Activity) PrivacyDialog.this.context,
                        "https://www.sample-vendor.example/app/privacy_policy_des_dh_app.htm", "隐私政策"));
            }
        };
        styledText.setSpan(clickableSpan1, PRIVACY_SPAN_RANGE[0], PRIVACY_SPAN_RANGE[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //服务协议
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyDialog.this.context.startActivity(WebViewActivity.newIntent((Activity) PrivacyDialog.this.context,
                        "https://www.sample-vendor.example/app/service_agreement_des_dh_app.htm", "服务协议"));
            }
        };
        styledText.setSpan(clickableSpan2, SERVICE_SPAN_RANGE[0], SERVICE_SPAN_RANGE[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.contentText.setText(styledText);


        // The color runs from the start of the first range to the end of the second, offsets 42 to
        // 55, so the three characters between the two links are tinted too.
        styledText.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.school_appColor)), PRIVACY_SPAN_RANGE[0], SERVICE_SPAN_RANGE[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans receive taps inside a TextView.
        this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        this.contentText.setText(styledText);

        EventLogger.logPrivacyDialog("xb_show");
    }


}
