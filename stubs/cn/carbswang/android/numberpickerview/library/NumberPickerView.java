/*
 * Stand-in for the NumberPickerView library (cn.carbswang.android.numberpickerview), written for this
 * project: a wheel on android.widget.NumberPicker with only the members that
 * com.dream.era.datepicker.view.GregorianLunarCalendarView calls: minValue and maxValue are the min and
 * max value, wrapWanted && wrapPossible says the wheel wraps round, limitValue(...) brings a value into
 * a range and rollBy(...) rolls the wheel by a number of steps.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * The library's NumberPickerView extends View and draws its own wheel; this stub builds on the
 * framework NumberPicker instead, so scrolling, drawing and listener timing follow NumberPicker.
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /** Min and max value (kept in step by setMinValue / setMaxValue). */
    public int minValue, maxValue;
    /** wrapWanted: wrapping wanted; wrapPossible: the current range lets the wheel wrap. */
    public boolean wrapWanted = true, wrapPossible;

    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private String hintText = "";
    private Integer selectedColor;
    private boolean ownDividers;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS); // scroll only, no keyboard entry
        float density = getResources().getDisplayMetrics().density;
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        hintPaint.setColor(0xff555555);
        dividerPaint.setStrokeWidth(density);
        sync();
    }

    /** Reports user changes with this view as the picker. Programmatic changes are not reported. */
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (p, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    @Override
    public void setMinValue(int minValue) {
        super.setMinValue(minValue);
        sync();
    }

    @Override
    public void setMaxValue(int maxValue) {
        super.setMaxValue(maxValue);
        sync();
    }

    private void sync() {
        minValue = getMinValue();
        maxValue = getMaxValue();
        wrapPossible = getWrapSelectorWheel();
    }

    /** value brought into min..max: round the wheel when wrap is set, else clamped. */
    public int limitValue(int value, int min, int max, boolean wrap) {
        if (!wrap) {
            return Math.max(min, Math.min(max, value));
        }
        int span = max - min + 1;
        return min + ((value - min) % span + span) % span;
    }

    /** Number of values on one turn of the wheel. */
    public int getOneRecycleSize() {
        return maxValue - minValue + 1;
    }

    /** Rolls by move steps (negative: backwards), round the wheel when it wraps; lands at once. */
    public void rollBy(int move, boolean smoothScroll) {
        setValue(limitValue(getValue() + move, minValue, maxValue, wrapWanted && wrapPossible));
    }

    /** Text drawn to the right of the selected value. */
    public void setHintText(String text) {
        hintText = text == null ? "" : text;
        invalidate();
    }

    public void setHintTextColor(int color) {
        hintPaint.setColor(color);
        invalidate();
    }

    /** Colour of the values above and below the selection (API 29+; NumberPicker has no setter before). */
    public void setNormalTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color); // this also recolours the selected value, so put that back
            if (selectedColor != null) {
                setSelectedTextColor(selectedColor);
            }
        }
    }

    public void setSelectedTextColor(int color) {
        selectedColor = color;
        EditText input = input();
        if (input != null) {
            input.setTextColor(color);
        }
        invalidate();
    }

    /** From API 29 the own dividers replace the framework ones; before, the framework ones stay. */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSelectionDividerHeight(0);
            ownDividers = true;
        }
        invalidate();
    }

    /** The EditText child that shows the selected value. */
    private EditText input() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (ownDividers) { // the middle one of the three visible rows
            canvas.drawLine(0, h / 3, w, h / 3, dividerPaint);
            canvas.drawLine(0, h * 2 / 3, w, h * 2 / 3, dividerPaint);
        }
        if (!hintText.isEmpty()) {
            EditText input = input();
            float valueWidth = input == null ? 0 : input.getPaint().measureText(input.getText().toString());
            Paint.FontMetrics fm = hintPaint.getFontMetrics();
            canvas.drawText(hintText, (w + valueWidth) / 2 + 4 * getResources().getDisplayMetrics().density,
                    h / 2 - (fm.ascent + fm.descent) / 2, hintPaint);
        }
    }
}
