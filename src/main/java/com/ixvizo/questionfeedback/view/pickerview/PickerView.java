/*
 * A NumberPicker that shows a list's items as text; the value of the shown row is the index into
 * the list, so callers map the selection back to their own list.
 */
package com.ixvizo.questionfeedback.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.List;

/*
 *Describe:滚轮选择器，每项显示其文字(toString)
 */
public class PickerView extends NumberPicker {

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the items, the first selected; an empty list shows one blank row. */
    public void setItems(List<?> items, OnValueChangeListener listener) {
        // Always at least one slot; for example, an empty list gives one "" row with a max value
        // of 0.
        String[] names = new String[Math.max(items.size(), 1)];
        Arrays.fill(names, "");
        for (int i = 0; i < items.size(); i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // The old names are cleared before the range changes, so an earlier, longer or shorter
        // array is never read against the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
        // No wrapping, so scrolling stops at the first and last items.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(listener);
    }

    public int getSelectedItemPosition() {
        // With an empty list this still returns 0, although there is no item at that index.
        return getValue();
    }
}
