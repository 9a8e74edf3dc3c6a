/*
 * Subclasses EditText without changing its behaviour, offering the three standard view
 * constructors so it can be inflated from XML or built in code.
 */
package com.renvinix.znlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the library's forms (used from layouts like a plain EditText).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
