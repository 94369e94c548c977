/*
 * Formats dates and fills countdown views, and adds small helpers for activities, Material shapes,
 * elevation, animations and random numbers. In bindCountDown, getDaysFromNow turns the target date
 * into whole days from local midnight today. The sign of that count picks the message text and the
 * date label. formatDate then renders the target either as a lunar date through LunarCalendar or
 * as yyyy-MM-dd with a weekday. Each formatter is created per call.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.CountDownInfo;

import app.helper.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.WeakHashMap;

import lunar.LunarCalendar;

import kotlin.random.Random;

import kotlin.ranges.IntRange;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

public class DateUtils {

	public static String formatMillis(long date, String pattern) {
		// Zero and negative times both give an empty string, so the epoch itself is never shown.
		if (date <= 0) {
			return "";
		}

		// A new SimpleDateFormat per call, in the default locale and time zone, since one instance
		// must not be shared between threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		Date newDate = new Date(date);
		return simpleDateFormat.format(newDate);
	}

	public static String formatMillisInZone(long time, String pattern, boolean isUTC) {
		// Only negatives are rejected here, so time 0 depends on the branch: UTC formats the
		// epoch, while the local branch passes it to formatMillis, which returns an empty string.
		if (time < 0) {
			return "";
		}

		if (isUTC) {
			// Locale.CHINA sets month and weekday names; the zone is fixed at UTC.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			return simpleDateFormat.format(new Date(time));
		} else {
			return formatMillis(time, pattern);
		}
	}

	public static boolean dateChecked;

	public static boolean countDownRunning;

	public static int getDaysFromNow(Date date) {
		int days = 0;
		if (date != null) {
			long targetMills = date.getTime();
			// Formatting and then parsing with yyyy-MM-dd drops the time of day, giving local
			// midnight today; on a parse error the current time is kept.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			long todayMills = System.currentTimeMillis();
			try {
				String todayStr = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
				Date todayDate = format.parse(todayStr);
				todayMills = todayDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long calMillis = targetMills - todayMills;
			// Integer division truncates toward zero: 36 hours ahead gives 1, and a target 12
			// hours before today's midnight gives 0, the same as today.
			days = (int) (calMillis / (24 * 3600 * 1000));
		}
		return days;
	}

	public static void bindCountDown(TextView tvMsg, TextView tvNum, TextView tvDate, CountDownInfo countDownInfo) {
		// A null info is logged and leaves the views untouched.
		if (countDownInfo == null) {
			AppLogger.logError("DateUtils" , "bindCountDown() 参数异常");
			return;
		}

		String dateName = "目标日: ";

		String strTitle = countDownInfo.getTitle();
		int calType; // 0等于，1大于，-1小于
		// Positive days mean a future target, negative a past one, zero today.
		int countDays = getDaysFromNow(countDownInfo.getTargetDate());
		if (countDays > 0) {
			calType = 1;
		} else if (countDays < 0) {
			calType = -1;
		} else {
			calType = 0;
		}

		String strCycle = "";
		switch (calType) {
			case -1:
				// Past target: the label becomes the start-day prefix and the count is negated so
				// the view shows a positive number of days.
				dateName = "起始日: ";
				strCycle = strTitle + XBApplication.instance
				.getResources().getString(R.string.jo);
				countDays = -countDays;
				break;
			case 0:
				strCycle = strTitle + XBApplication.instance
				.getResources().getString(R.string.wp);
				break;
			case 1:
			default:
				strCycle = strTitle + XBApplication.instance
				.getResources().getString(R.string.jn);
				break;
		}

		// Each view is optional; null ones are skipped.
		if (tvMsg != null) {
			tvMsg.setText(strCycle);
		}

		if (tvNum != null) {
			tvNum.setText(String.valueOf(countDays));
		}

		if (tvDate != null) {
			// Uses the info's own lunar flag, so a lunar target is shown as a lunar date.
			String dateStr = formatDate(countDownInfo.getTargetDate(), countDownInfo.isLunar());
			tvDate.setText(dateName + dateStr);
		}
	}

	public static void appendObjectIdentity(Object o, StringBuilder sb) {
		String identityStr;
		if (o == null) {
			identityStr = "null";
		} else {
			String simpleName = o.getClass().getSimpleName();
			// Anonymous classes have an empty simple name, so the text after the last dot of the
			// full name is used, e.g. com.a.Foo$1 gives Foo$1.
			if (simpleName.length() <= 0) {
				simpleName = o.getClass().getName();
				final int lastDot = simpleName.lastIndexOf('.');
				if (lastDot > 0) {
					simpleName = simpleName.substring(lastDot + 1);
				}
			}
			sb.append(simpleName);
			// E.g. a Foo with identity hash 0x1b2c appends Foo{1b2c; no closing brace is added,
			// and null appends just null.
			sb.append('{');
			identityStr = Integer.toHexString(System.identityHashCode(o));
		}
		sb.append(identityStr);
	}

	public static String formatDate(Date date) {
		return formatDate(date, false);
	}

	public static String formatDate(Date date, boolean isLunar) {
		if (date == null) {
			return "";
		}

		if (isLunar) {
			LunarCalendar lunarCalendar = new LunarCalendar(date);
			return lunarCalendar.format();
		}

		SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
		// Pattern E is the short weekday name in the default locale, appended after a space.
		SimpleDateFormat dateWeekSdf = new SimpleDateFormat("E");
		String dateStr = dateSdf.format(date);
		dateStr += " " + dateWeekSdf.format(date);

		return dateStr;
	}

	public static boolean isActivityGone(Activity activity) {
		// Null, finishing and destroyed activities all count as gone.
		if (activity == null) {
			return true;
		}

		if (activity.isFinishing()) {
			return true;
		}

		if (activity.isDestroyed()) {
			return true;
		}

		return false;
	}

	public static EdgeTreatment createNoopStrategy() {
		// The base EdgeTreatment draws a plain straight edge.
		return new EdgeTreatment();
	}

	public static CornerTreatment createCornerTreatment(int cornerFamily) {
		// CUT gives a cut corner; ROUNDED and any unknown family give a rounded one.
		if (cornerFamily != CornerFamily.ROUNDED) {
			if (cornerFamily != CornerFamily.CUT) {
				return new RoundedCornerTreatment();
			} else {
				return new CutCornerTreatment();
			}
		} else {
			return new RoundedCornerTreatment();
		}
	}

	// Remainder of a division, moved into the range of a positive divisor
	public static final int floorMod(int a, int b) {
		// E.g. floorMod(-7, 3): -7 % 3 is -1, plus 3 gives 2; b = 0 throws ArithmeticException.
		int remainder = a % b;
		return remainder < 0 ? remainder + b : remainder;
	}

	public static void playTogetherWithPadding(AnimatorSet animatorSet, List<Animator> animators) {
		final int outerSize = animators.size();
		// The set's length is the latest end among the animators: e.g. delay 100 with duration 300
		// and delay 0 with duration 250 give 400.
		long maxCost = 0;
		for (int i = 0; i < outerSize; i++) {
			final Animator animator = animators.get(i);
			final long delay = animator.getStartDelay();
			final long duration = animator.getDuration();
			final long end = delay + duration;
			maxCost = Math.max(maxCost, end);
		}
		// A 0 to 0 animator lasting maxCost changes nothing but stretches the set to that length;
		// it is inserted into the caller's list, which must accept adds.
		ValueAnimator padding = ValueAnimator.ofInt(0, 0);
		padding.setDuration(maxCost);
		animators.add(0, padding);
		animatorSet.playTogether(animators);
	}

	public static final int nextRandomOrThrow(IntRange range, Random random) {
		try {
			return Analytics.nextRandomInRange(random, range);
		} catch (IllegalArgumentException e) {
			// An empty range is reported as NoSuchElementException with the same message.
			throw new NoSuchElementException(e.getMessage());
		}
	}

	public static void setOutlineOffset(View view, float elevation) {
		Drawable drawable = view.getBackground();
		// Other backgrounds are left alone; elevation is written only when it changes.
		if (drawable instanceof MaterialShapeDrawable) {
			MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) drawable;
			if (shapeDrawable.getElevation() != elevation) {
				shapeDrawable.setElevation(elevation);
			}
		}
	}

	public static void requireTrue(boolean isOk) {
		if (!isOk) {
			// Throws without a message.
			throw new IllegalArgumentException();
		}
	}

	public static void updateElevation(View view, MaterialShapeDrawable shapeDrawable) {
		if (shapeDrawable.isElevationOverlayEnabled()) {
			float parentElevation = 0.0f;
			// Adds up the elevation of every View ancestor, stopping at the first parent that is
			// not a View.
			for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
				View parentView = (View) parent;
				parentElevation += parentView.getElevation();
			}
			// Only a changed sum is pushed to the drawable, which uses it for its elevation
			// overlay.
			if (shapeDrawable.getParentAbsoluteElevation() != parentElevation) {
				shapeDrawable.setParentAbsoluteElevation(parentElevation);
			}
		}
	}
}
