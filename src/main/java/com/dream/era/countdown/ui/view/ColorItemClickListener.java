/*
 * Click handler for one colour swatch: it reads the index from the clicked view's ColorTag, makes
 * it the owner's selection, refreshes the selected states and notifies the owner's listener.
 */
package com.dream.era.countdown.ui.view;

import android.view.View;

public class ColorItemClickListener implements View.OnClickListener {

    public final ColorSelectorView owner;

    public ColorItemClickListener(ColorSelectorView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.selectedIndex = ((ColorSelectorView.ColorTag) v.getTag()).index;

        owner.updateSelectionState();

        owner.notifySelectedColor();
    }
}
