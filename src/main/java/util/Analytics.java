/*
 * Gathers static helpers used across the app: reporting analytics events through MobclickAgent,
 * reading theme attributes, comparing media browse paging extras, argument checks, color blending,
 * building the repeat-interval choices, searching views, checking a permission with its app op,
 * and drawing a random int from an IntRange. The methods share no state with each other; each
 * works on its arguments or on singletons such as XBApplication.instance and PrefsHelper.
 */
package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.WithHint;

import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.WidgetBean;
import com.umeng.analytics.MobclickAgent;

import androidx.core.content.PermissionChecker;
import androidx.core.graphics.ColorUtils;

import app.helper.PrefsHelper;

import items.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.material.resources.MaterialAttributes;

import kotlin.random.Random;

import kotlin.ranges.IntRange;

import repeat.RepeatOption;
import repeat.RepeatUnit;

public class Analytics {

	public static volatile boolean widgetCompatDone;

	public static WidgetBean widget3x3;
	public static WidgetBean widget3x1;

	/**
	 * Reads the stored preference on each call and defaults to false.
	 */
	public static boolean isPrivacyAgreed() {
		return PrefsHelper.getInstance2().getBoolean("key_privacy_agree", Boolean.FALSE);
	}

	public static void logEvent(String eventId, Map<String, Object> params) {
		// TextUtils.isEmpty also covers null, so events without an id are dropped silently.
		if (TextUtils.isEmpty(eventId)) {
			return;
		}

		// Needs XBApplication.instance already set; params go to the SDK as given.
		MobclickAgent.onEventObject(XBApplication.instance.getApplicationContext(), eventId, params);
	}

	/**
	 * Get theme color from context.
	 */
	public static int getDefaultThemeColor(View view, int resId) {
		// Throws when the attribute is not in the view's theme, with the view's class name in that
		// exception message.
		return MaterialAttributes.resolveOrThrow(view.getContext(), resId, view.getClass().getCanonicalName());
	}

	public static int getAttrValueOrDefault(Context context, int attrId, int defVal) {
		TypedValue typedValue = MaterialAttributes.resolve(context, attrId);
		if (typedValue != null) {
			// Raw data as is: a color comes back as ARGB, but a dimension stays in packed complex
			// form rather than pixels.
			return typedValue.data;
		}
		return defVal;
	}

	/**
	 * Compares the paging extras of two browse option bundles; a missing bundle counts as one without paging.
	 */
	public static boolean areSamePageOptions(Bundle options, Bundle otherOptions) {
		if (options == otherOptions) {
			return true;
		}
		if (options == null) {
			// E.g. null against a bundle with PAGE 2 is false; null against one holding neither
			// key is true.
			return otherOptions.getInt("android.media.browse.extra.PAGE", -1) == -1
					&& otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
		}
		if (otherOptions == null) {
			return options.getInt("android.media.browse.extra.PAGE", -1) == -1
					&& options.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
		}
		// Missing keys read as -1 on both sides, so two bundles both lacking PAGE_SIZE still match
		// on it.
		return options.getInt("android.media.browse.extra.PAGE", -1)
				== otherOptions.getInt("android.media.browse.extra.PAGE", -1)
				&& options.getInt("android.media.browse.extra.PAGE_SIZE", -1)
				== otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1);
	}

	public static <T> T requireNonNull(T obj, Object hint) {
		// String.valueOf turns a null hint into the message "null".
		if (obj == null)
			throw new NullPointerException(String.valueOf(hint));
		return obj;
	}

	public static int requireNonNegative(int n) {
		// Zero passes; only negatives throw, with no message.
		if (n < 0) {
			throw new IllegalArgumentException();
		}
		return n;
	}

	public static int clamp(int value, int min, int max) {
		// min is tested first, so if min > max, clamp(5, 10, 3) gives 10 and any value from 10 up
		// gives 3.
		if (value < min) {
			return min;
		}
		return value > max ? max : value;
	}

	public static int blendColorAlpha(int originColor, int alphaColor, float alphaPercent) {
		int alpha = Color.alpha(alphaColor);
		// Scales the overlay color's own alpha by alphaPercent, e.g. alpha 128 at 0.5 becomes 64,
		// then composites that color over originColor.
		int destColor = ColorUtils.setAlphaComponent(alphaColor, Math.round(alpha * alphaPercent));
		return ColorUtils.compositeColors(destColor, originColor);
	}

	public static List<? extends ListItem> buildRepeatOptions() {
		List<RepeatOption> repeatList = new ArrayList<RepeatOption>();
		int index = 0;

		// The do-while with index++ < 100 runs for index 0 through 100, giving 101 options; 0 gets
		// the fixed no-repeat label, the others the prefix plus the number.
		do {
			RepeatOption repeatOpt = new RepeatOption();
			repeatOpt.interval = index;
			if (index == 0) {
				repeatOpt.label = "不重复";
			} else {
				repeatOpt.label = "每" + index;
			}

			// Each option gets its own list of the same four units, with ids 1 to 4.
			ArrayList<RepeatUnit> repeatUnits = new ArrayList<RepeatUnit>();
			repeatUnits.add(new RepeatUnit(1, "天"));
			repeatUnits.add(new RepeatUnit(2, "周"));
			repeatUnits.add(new RepeatUnit(3, "月"));
			repeatUnits.add(new RepeatUnit(4, "年"));

			repeatOpt.units = repeatUnits;
			repeatList.add(repeatOpt);
		} while (index++ < 100);

		return repeatList;
	}

	public static TextView findTitleTextView(Toolbar toolbar, CharSequence title) {
		int childCount = toolbar.getChildCount();
		// Looks only at direct children and returns the first TextView whose text equals title;
		// TextUtils.equals counts two nulls as equal, and no match gives null.
		for (int index = 0; index < childCount; index++) {
			View childView = toolbar.getChildAt(index);
			if (childView instanceof TextView) {
				CharSequence tvTitle = ((TextView) childView).getText();
				if (TextUtils.equals(tvTitle, title)) {
					return ((TextView) childView);
				}
			}
		}
		return null;
	}

	public static InputConnection fillHintFromParent(InputConnection inputConnection, EditorInfo outInfo, View view) {
		// Only fills a hint the editor has not set, and only when there is a connection.
		if (inputConnection != null && outInfo.hintText == null) {
			ViewParent parent = view.getParent();

			// Stops at the first ancestor implementing WithHint, or when the chain leaves the View
			// tree.
			while (parent instanceof View) {
				if (parent instanceof WithHint) {
					outInfo.hintText = ((WithHint) parent).getHint();
					break;
				} else {
					parent = parent.getParent();
				}
			}
		}
		return inputConnection;
	}

	/**
	 * Check the mode of the specific OP.
	 *
	 * @param context the current context.
	 * @param permission a specific permission.
	 * @return result of permission. 0 is for {@link android.content.pm.PackageManager#PERMISSION_GRANTED};
	 *  	{@link android.content.pm.PackageManager#PERMISSION_DENIED} returns -1;
	 * 		a denied app op returns -2.
	 */
	public static int checkPermissionAndOp(Context context, String permission) {
		final int pid = android.os.Process.myPid();
		final int uid = android.os.Process.myUid();
		String packageName = context.getPackageName();
		int permissionCheckResult;
		permissionCheckResult = context.checkPermission(permission, pid, uid);
		// A plain permission denial returns -1 before any app op is consulted.
		if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
			return PackageManager.PERMISSION_DENIED;
		}
		String op = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
		// Before Android M, or for a permission without an app op, the permission check alone
		// decides.
		if (op == null) {
			return PackageManager.PERMISSION_GRANTED;
		}
		if (packageName == null) {
			// With no package name on the context, the first package registered for this uid is
			// used; none at all means denied.
			String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
			if (packageNames == null || packageNames.length <= 0) {
				return PackageManager.PERMISSION_DENIED;
			}
			packageName = packageNames[0];
		}
		int opMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName)
				: AppOpsManager.MODE_IGNORED;
		// Any mode but MODE_ALLOWED, such as ignored or errored, reports the app-op denial value
		// -2.
		return opMode == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : PermissionChecker.PERMISSION_DENIED_APP_OP;
	}

    public static final int nextRandomInRange(Random random, IntRange range) {
        if (range.isEmpty()) {
            throw new IllegalArgumentException("Cannot get random in empty range: " + range);
        } else if (range.getLast() < Integer.MAX_VALUE) {
            return random.nextInt(range.getFirst(), range.getLast() + 1);
        } else if (range.getFirst() > Integer.MIN_VALUE) {
            // last is Integer.MAX_VALUE, so the range is shifted down by one instead: for 5..MAX,
            // nextInt(4, MAX) gives 4..MAX-1 and adding 1 gives 5..MAX.
            return random.nextInt(range.getFirst() - 1, range.getLast()) + 1;
        } else {
            // The range covers every int, which plain nextInt draws from.
            return random.nextInt();
        }
    }

}
