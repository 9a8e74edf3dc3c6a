/*
 * Narrows the toggle's listener to SwitchView: the default method casts the view and forwards the
 * call, so an implementer writes only the SwitchView form.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of list rows: a CheckedView whose listener (may be null) is told the SwitchView.
 * It hears every change of state, also those made by setChecked.
 */
public class SwitchView extends CheckedView {

    public interface OnCheckedChangeListener extends CheckedView.OnCheckedChangeListener {
        void onCheckedChanged(SwitchView buttonView, boolean isChecked);

        /**
         * If this listener is set on a plain CheckedView, the cast throws ClassCastException on
         * the first change.
         */
        @Override
        default void onCheckedChanged(CheckedView view, boolean checked) {
            onCheckedChanged((SwitchView) view, checked);
        }
    }

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
