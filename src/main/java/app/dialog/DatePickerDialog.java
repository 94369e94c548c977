/*
 * Bottom-sheet date picker that shows a combined Gregorian and lunar calendar view and reports the
 * chosen date. The constructor fixes the starting day in GMT+8 and loads it into the view in the
 * requested mode. It then hands work to separate listeners. PickerDateChangeListener keeps
 * selectedYear, selectedMonth and selectedDay current, and CalendarModeToggleListener switches
 * modes. PickerConfirmListener or PickerCancelListener notify PickerListener before dismissing.
 */
package app.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.countdown.R;
import com.dream.era.datepicker.view.GregorianLunarCalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import lunar.LunarCalendar;

public class DatePickerDialog extends BaseDialogLayout {

    public PickerListener listener;
    public GregorianLunarCalendarView calendarView;
    public boolean lunarMode;
    /**
     * Gregorian parts of the current choice; the month runs from 1 to 12.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /**
     * Null means start from the current time.
     */
    public Date initialDate;
    public TextView confirmButton;
    public TextView cancelButton;
    public ImageView toggleView;

    public DatePickerDialog(Context context, Date date, boolean lunarMode, PickerListener listener) {
        super(context);
        this.listener = listener;
        this.initialDate = date;
        this.lunarMode = lunarMode;

        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        toggleView = findViewById(R.id.iv_toggle);
        calendarView = findViewById(R.id.gregorianLunarCalendarView);

        Calendar calendar = Calendar.getInstance();
        // Year, month and day are read in GMT+8, so the starting day can differ from the device's
        // local day when the device is in another zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        if (this.initialDate != null) {
            calendar.setTime(date);
        }

        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based; January reads as 0 and is stored as 1.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // LunarCalendar takes the 0-based month, so selectedMonth - 1 undoes the shift above.
        LunarCalendar lunarCalendar = new LunarCalendar(selectedYear, selectedMonth - 1, selectedDay);
        lunarCalendar.get(LunarCalendar.LUNAR_YEAR);
        lunarCalendar.get(LunarCalendar.LUNAR_MONTH);
        lunarCalendar.get(LunarCalendar.LUNAR_DAY);

        // Lunar mode passes the lunar calendar with false for the Gregorian flag; otherwise the
        // plain Calendar is passed with true.
        if (lunarMode) {
            calendarView.setThemeColor(calendarView.lunarColor);
            calendarView.setNormalColor(calendarView.normalColor);
            calendarView.setCalendar(lunarCalendar, false, false);
        } else {
            calendarView.setThemeColor(calendarView.gregorianColor);
            calendarView.setNormalColor(calendarView.normalColor);
            calendarView.setCalendar(calendar, true, false);
        }

        calendarView.setOnDateChangedListener(new PickerDateChangeListener(this));

        // Marks the toggle so the first tap on it switches to Gregorian.
        if (lunarMode) {
            toggleView.setSelected(true);
        }

        toggleView.setOnClickListener(new CalendarModeToggleListener(this));
        confirmButton.setOnClickListener(new PickerConfirmListener(this));
        cancelButton.setOnClickListener(new PickerCancelListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    /**
     * Receives the result; confirm gets isLunar from the view's current mode.
     */
    public interface PickerListener {
        void confirm(Date date, boolean isLunar);

        void cancel();
    }
}
