/*
 * Makes a clickable, centred TextView into a two-state toggle. The checked flag alone drives its
 * text, background and text colour through refresh. Every change, whether from a tap through
 * performClick or from setChecked, passes through setChecked. So the listener fires once per real
 * change and never when the same value is set again.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ui.commonui.R;

/**
 * On/off toggle. A tap flips it; setChecked changes it from code. The listener hears every
 * change of state (a tap while the view is pressed, or setChecked with a new value).
 */
public class CheckedView extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedView view, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckedView(Context context) {
        this(context, null);
    }

    public CheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        // Draws the off state at once: checked starts false, so setChecked(false) would return
        // early and never draw it.
        refresh();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the value it already holds does nothing: no redraw and no listener call, so a
        // listener that sets the same value again cannot loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refresh();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // A click is a user action: the listener sees the view pressed, also for clicks that do
        // not come from a touch (keys, accessibility).
        boolean wasPressed = isPressed();
        setPressed(true);
        setChecked(!checked);
        // Puts back the earlier pressed state instead of clearing it, so a click during a real
        // touch leaves that touch's feedback as it was.
        setPressed(wasPressed);
        return super.performClick();
    }

    private void refresh() {
        setText(checked ? R.string.base_switch_on : R.string.base_switch_off);
        setBackgroundResource(checked ? R.drawable.base_switch_on : R.drawable.base_switch_off);
        setTextColor(getResources().getColor(R.color.base_switch_text));
    }
}
