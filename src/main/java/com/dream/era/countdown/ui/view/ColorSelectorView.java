/*
 * Horizontal, scrollable row of colour swatches with a single selection. setColorList copies the
 * colours and rebuilds one ColorItemView per entry, each tagged with its index and colour string.
 * A tap or selectColor sets selectedIndex and marks only that child selected. Where asked, it also
 * sends the colour string to the SelectorListener. selectedIndex indexes both colorList and the
 * container's children, which line up because every rebuild adds children in list order. Empty
 * colour strings are never reported.
 */
package com.dream.era.countdown.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.HorizontalScrollView;

import com.dream.era.countdown.R;

import app.helper.AppLogger;
import app.helper.UIUtils;

import java.util.ArrayList;
import java.util.List;

import widget.ColorItemView;

public class ColorSelectorView extends HorizontalScrollView {

    public interface SelectorListener {
        void notifyColor(String colorStr);
    }

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    public SelectorListener selectorListener;

    public LinearLayout colorContainer;

    public Context context;

    /**
     * This defaults to 0, so a listener set after the list reports the first colour even before
     * any tap.
     */
    public volatile int selectedIndex = 0;

    public List<String> colorList = new ArrayList<>();

    public void setColorList(List<String> colors) {
        // Null or empty input is ignored, and the current list and swatches stay as they were.
        if (colors == null || colors.size() <= 0) {
            return;
        }

        // The entries are copied into this list, so later changes to the caller's list don't
        // affect the selector.
        colorList.clear();
        colorList.addAll(colors);

        // The rebuild neither resets selectedIndex nor marks any child selected; selectColor or a
        // tap does that.
        updateView();
    }

    public class ColorTag {
        public int index;

        public String colorStr;

        public ColorTag(int index, String colorStr) {
            this.index = index;
            this.colorStr = colorStr;
        }
    }

    public void notifySelectedColor() {
        if (selectorListener != null) {
            // The bounds check covers an index left over from a longer list.
            if (selectedIndex >= 0 && selectedIndex < colorList.size()) {
                String colorStr = colorList.get(selectedIndex);
                // 空颜色不通知
                if (!TextUtils.isEmpty(colorStr)) {
                    selectorListener.notifyColor(colorStr);
                }
            }
        }
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated layout under this scroll view, and colorContainer is
        // found inside it.
        inflater.inflate(R.layout.view_color_selector, this, true);

        colorContainer = findViewById(R.id.colorContainer);
    }

    private void updateView() {
        AppLogger.debug("ColorSelectorView", "updateView() called;");
        if (colorList != null && colorList.size() > 0) {
            colorContainer.removeAllViews();
            ColorItemView colorItemView;
            int i = 0;
            for (String colorStr : colorList) {
                colorItemView = new ColorItemView(context, colorStr);
                colorItemView.setOnClickListener(new ColorItemClickListener(this));

                colorItemView.setTag(new ColorTag(i, colorStr));

                // When the new item has no layout params, it gets wrap-content width and 24 dp
                // height; the 10 dp right margin spaces the swatches.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorItemView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) UIUtils.dpToPx(context, 24));
                }

                params.rightMargin = (int) UIUtils.dpToPx(context, 10);

                colorItemView.setLayoutParams(params);
                colorContainer.addView(colorItemView);

                i++;
            }
        }
    }

    public void selectColor(String selectColor, boolean notifyListener) {
        AppLogger.debug("ColorSelectorView", "setSelectedColorStr() called; colorStr = " + selectColor);
        if (TextUtils.isEmpty(selectColor)) {
            return;
        }

        try {
            if (colorContainer == null || colorContainer.getChildCount() <= 0) {
                return;
            }

            // Matching uses exact string equality, so case or format differences don't match, and
            // the first equal child wins.
            for (int i = 0; i < colorContainer.getChildCount(); i++) {
                View view = colorContainer.getChildAt(i);
                if (view == null) {
                    continue;
                }

                ColorTag colorTag = (ColorTag) view.getTag();
                if (colorTag == null) {
                    continue;
                }

                if (selectColor.equals(colorTag.colorStr)) {
                    // Child position i equals the tag index because updateView adds children in
                    // list order.
                    selectedIndex = i;
                    updateSelectionState();

                    if (notifyListener) {
                        notifySelectedColor();
                    }

                    // When nothing matches, the selection and the listener are left untouched.
                    return;
                }
            }
        } catch (Throwable e) {
            AppLogger.error("ColorSelectorView", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Every child is updated, so the previous selection is cleared in the same pass that sets the
     * new one.
     */
    public final synchronized void updateSelectionState() {
        try {
            if (colorContainer == null || colorContainer.getChildCount() <= 0) {
                return;
            }

            for (int i = 0; i < colorContainer.getChildCount(); i++) {
                View view = colorContainer.getChildAt(i);
                if (view == null) {
                    continue;
                }

                view.setSelected(i == selectedIndex);
            }
        } catch (Throwable e) {
            AppLogger.error("ColorSelectorView", e.getLocalizedMessage(), e);
        }
    }

    /**
     * This always notifies on a match; use selectColor with false to select quietly.
     */
    public void setSelectedColorStr(String colorStr) {
        selectColor(colorStr, true);
    }

    public void setSelectorListener(SelectorListener selectorListener) {
        this.selectorListener = selectorListener;
        // The current selection is reported to the new listener at once if it is in range and
        // non-empty.
        notifySelectedColor();
    }
}
