/*
 * Edit text with a clear icon in the right compound-drawable slot, shown only while the field has
 * focus and holds text. The view is its own focus listener and text watcher, and both callbacks
 * toggle the icon through setClearIconVisible. onTouchEvent turns a finger lift inside the icon's
 * area into clearing the text.
 */
package com.dream.era.countdown.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.dream.era.countdown.R;

import app.helper.UIUtils;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    public Drawable mClearIcon;

    public boolean hasFocus;

    public ClearEditText(Context context, AttributeSet attrs) {
        // 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        super(context, attrs, android.R.attr.editTextStyle);
        mClearIcon = getCompoundDrawables()[2];
// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        if (mClearIcon == null) {
            mClearIcon = getResources().getDrawable(R.drawable.ic_popdesk_edittext_clear);
        }
        // setCompoundDrawables uses only the bounds set here, so the icon is always drawn as a 22
        // dp square.
        mClearIcon.setBounds(0, 0, (int) UIUtils.dpToPx(getContext(), 22.0f), (int) UIUtils.dpToPx(getContext(), 22.0f));
// 默认设置隐藏图标
        setClearIconVisible(false);
// 设置焦点改变的监听
        setOnFocusChangeListener(this);
// 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度 -
     * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间，并且竖直方向在图标的高度范围内，我们就算点击了图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Slot 2 is null while the icon is hidden, so lifts over that area then do nothing.
            if (getCompoundDrawables()[2] != null) {

                // x must fall between width minus total right padding, which includes the icon and
                // its drawable padding, and the inner edge of the plain right padding.
                boolean isInnerWidth = ((int) event.getX() > (getWidth() - getTotalPaddingRight())) && ((int) event.getX() < ((getWidth() - getPaddingRight())));

                // This assumes the icon is centred vertically: for a 100 px tall view and a 60 px
                // icon it accepts 20 < y < 80.
                boolean isInnerHeight = ((int) event.getY() > ((getHeight() - getCompoundDrawables()[2].getBounds().height()) / 2) &&
                        ((int) event.getY() < (((getHeight() - getCompoundDrawables()[2].getBounds().height()) / 2) + getCompoundDrawables()[2].getBounds().height())));
                if (isInnerWidth && isInnerHeight) {
                    setText("");
                }

            }
        }
        // The event is still passed to the superclass, so normal edit-text touch handling runs
        // even after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearIcon : null;
        // Slots 0, 1 and 3 are passed back unchanged, so only the right drawable is replaced.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The hasFocus guard keeps text changes on an unfocused field from showing the icon.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
