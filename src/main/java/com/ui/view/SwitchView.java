package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ui.commonui.R;

/**
 * On/off switch of list rows. A tap flips it; setChecked changes it from code. The listener (may
 * be null) hears every change of state, also those made by setChecked.
 */
public class SwitchView extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView buttonView, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        refresh();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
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
        setChecked(!checked);
        return super.performClick();
    }

    private void refresh() {
        setText(checked ? R.string.base_switch_on : R.string.base_switch_off);
        setBackgroundResource(checked ? R.drawable.base_switch_on : R.drawable.base_switch_off);
        setTextColor(getResources().getColor(R.color.base_switch_text));
    }
}
