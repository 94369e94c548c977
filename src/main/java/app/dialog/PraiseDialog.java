/*
 * Shows the rating prompt and acts on its three buttons, reading and writing state held by the
 * PraiseDialogManager singleton. Closing records the cancel time and resets the finish count, both
 * in memory and in shared preferences. Rating and choosing later both mark the prompt done before
 * dismissing. Rating then calls toMarket, which maps the distribution channel to a store package
 * and tries each store-specific launch in turn. If none of those launches, it falls back to a
 * generic market intent, or to the feedback screen when nothing can handle that intent.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;

import java.util.List;

import app.helper.DeviceInfo;
import app.helper.EventLogger;
import app.helper.AppLinks;
import app.helper.PrefsHelper;
import app.praise.PraiseDialogManager;

public class PraiseDialog extends BaseDialog {
    public ImageView closeButton;
    public TextView laterButton;
    public TextView praiseButton;

    public PraiseDialog(Context context) {
        super(context);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.school_dialog_praise;
    }

    @Override
    public void initViews() {
        PraiseDialogManager state = PraiseDialogManager.Holder.INSTANCE;
        // Both flags follow the same singleton value, so when it is false the back key and outside
        // touches are ignored and only the three buttons close the prompt.
        setCancelable(state.mCanceledOutside);
        setCanceledOnTouchOutside(state.mCanceledOutside);

        RelativeLayout ratingLayout = findViewById(R.id.rl_rating_container);
        TextView versionText = findViewById(R.id.tv_rating_version);
        TextView appNameText = findViewById(R.id.tv_rating_app_name);
        laterButton = findViewById(R.id.tv_rating_later);
        praiseButton = findViewById(R.id.tv_rating_confirm);
        closeButton = findViewById(R.id.iv_rating_cancel);
        ImageView ratingStarImage = findViewById(R.id.iv_rating_star);

        closeButton.setOnClickListener(v -> {
            EventLogger.logPraiseDialog("close", "close");
            PraiseDialogManager praiseState = PraiseDialogManager.Holder.INSTANCE;
            // The time is set in memory first and then persisted; when PrefsHelper has no
            // preferences the in-memory value still changes but nothing is saved, and the same
            // holds for the finish count below.
            praiseState.mCancelTimeMs = System.currentTimeMillis();
            SharedPreferences cancelPrefs = PrefsHelper.getInstance().prefs;
            if (cancelPrefs != null) {
                SharedPreferences.Editor editor = cancelPrefs.edit();
                editor.putLong("xb_cancel_time_ms", praiseState.mCancelTimeMs);
                editor.apply();
            }
            // Closing resets the finish counter to zero both in memory and under its preference
            // key, so counting starts over after a close.
            praiseState.mFinishedCount = 0;
            SharedPreferences countPrefs = PrefsHelper.getInstance().prefs;
            if (countPrefs != null) {
                SharedPreferences.Editor editor = countPrefs.edit();
                editor.putInt("xb_cur_finish_count", 0);
                editor.apply();
            }
            PraiseDialog.this.dismiss();
        });
        praiseButton.setOnClickListener(v -> {
            PraiseDialogManager praiseState = PraiseDialogManager.Holder.INSTANCE;
            // markDone runs before the dismiss and the store launch, so the prompt counts as done
            // even when toMarket ends up on the feedback screen instead of a store.
            praiseState.markDone();
            PraiseDialog.this.dismiss();
            toMarket();
        });
        laterButton.setOnClickListener(v -> {
            PraiseDialogManager praiseState = PraiseDialogManager.Holder.INSTANCE;
            // Choosing later marks the prompt done exactly as rating does; the only difference is
            // that it opens feedback instead of a store.
            praiseState.markDone();
            PraiseDialog.this.dismiss();

            AppLinks.openFeedback();
        });
        EventLogger.logPraiseDialog("Show", "PraiseDialog");
    }

    /**
     * Each store attempt below runs only while toAppMarket is false, and a caught
     * ActivityNotFoundException leaves it false, so a failed launch falls through to the next
     * attempt and finally to the generic intent.
     */
    private void toMarket() {
        String marketName = "";
        Context context = XBApplication.instance;
        String channel = DeviceInfo.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            // An empty channel, or one outside the three cases, leaves marketName empty, so every
            // store-specific branch is skipped and only the generic intent is tried.
            switch (channel) {
                case "update_vivo":
                    marketName = "com.bbk.appstore";
                    break;
                case "update_tengxun":
                    marketName = "com.tencent.android.qqdownloader";
                    break;
                case "update_xiaomi":
                    marketName = "com.xiaomi.market";
                    break;
                default:
                    break;
            }
        }
        // The branches below test this static field, which has just been set from marketName,
        // rather than the local variable.
        AppLinks.marketPackage = marketName;
        boolean toAppMarket = false;
        boolean useProxy = false;
        if (context != null) {
            try {
                // getPackageInfo throws when the package is absent, and the catch turns that into
                // false; a store that is installed but disabled also yields false.
                PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0);
                useProxy = info != null && info.applicationInfo.enabled;
            } catch (Exception e) {
                // store not installed or not queryable
                useProxy = false;
            }
        }
        // Only this one store, and only when it is installed and enabled, is opened through its
        // named proxy activity with a details URI built from this app's package name.
        if (!TextUtils.isEmpty(AppLinks.marketPackage) && AppLinks.marketPackage.equalsIgnoreCase("com.tencent.android.qqdownloader") && useProxy) {
            Uri uri1;
            uri1 = Uri
                    .parse("market://details?id="
                            + DeviceInfo.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
            intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
            intent.setPackage("com.tencent.android.qqdownloader");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                toAppMarket = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!toAppMarket) {
            if (!TextUtils.isEmpty(AppLinks.marketPackage) && AppLinks.marketPackage.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                final Uri uri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + DeviceInfo.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.sec.android.app.samsungapps");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    toAppMarket = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!toAppMarket) {
            if (!TextUtils.isEmpty(AppLinks.marketPackage) && AppLinks.marketPackage.equalsIgnoreCase("com.bbk.appstore")) {
                Uri uri1 = AppLinks.marketUri();
                // the comment page needs store version 5020 or later
                boolean commentSupported = false;
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo("com.bbk.appstore", 0);
                        // On API 28 and above the long version code is read as well, and either
                        // value reaching 5020 selects the comment URI; below API 28
                        // longVersionCode stays 0, so only versionCode counts. For example,
                        // versionCode 5100 gives the need_comment URI, while 4000 keeps
                        // AppLinks.marketUri().
                        int versionCode = packageInfo.versionCode;
                        long longVersionCode = 0L;
                        Log.d("AppMarketUtils", "versionCode = " + packageInfo.versionCode);
                        Log.d("AppMarketUtils", "versionName = " + packageInfo.versionName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            longVersionCode = packageInfo.getLongVersionCode();
                            Log.d("AppMarketUtils", "longVersionCode = " + packageInfo.getLongVersionCode());
                        }
                        commentSupported = versionCode >= 5020 || (int) longVersionCode >= 5020;
                    } catch (Exception e) {
                        // When the store package cannot be read, the plain URI is kept and the
                        // launch below is still attempted.
                        commentSupported = false;
                    }
                }
                // Stores older than the threshold get the plain details URI from AppLinks.
                if (commentSupported) {
                    uri1 = Uri
                            .parse("market://details?id="
                                    + DeviceInfo.getPackageName() + "&th_name=need_comment");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.bbk.appstore");
                try {
                    context.startActivity(intent);
                    toAppMarket = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!toAppMarket) {
            if (!TextUtils.isEmpty(AppLinks.marketPackage) && AppLinks.marketPackage.equalsIgnoreCase("com.xiaomi.market")) {
                // This store is sent to its comments URI rather than the details page, with the
                // BROWSABLE category added to the intent.
                final Uri uri = Uri.parse("market://comments?id=" + DeviceInfo.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.xiaomi.market");
                try {
                    context.startActivity(intent);
                    toAppMarket = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!toAppMarket) {
            // This is the generic fallback, where any installed activity that can view
            // AppLinks.marketUri() may handle the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(AppLinks.marketUri());
            boolean isValid = false;
            try {
                // MATCH_DEFAULT_ONLY limits the query to activities that accept the default
                // category, which is what an implicit startActivity resolves against; a failing
                // query is printed and treated as no match.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    isValid = true;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!isValid) {
                // With no handler the user goes to feedback instead, and returning here also skips
                // the goto event.
                AppLinks.openFeedback();
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            marketName = "system";
        }
        // The logged name is the store package when a store-specific launch succeeded, and
        // "system" when the generic intent was used, including after a failed store-specific
        // attempt.
        EventLogger.logPraiseDialog("goto", marketName);
    }


}
