/*
 * A title-bar LinearLayout whose first child, a TextView from its layout, serves as the left
 * button; setLeftButton fills in that child and makes it visible.
 */
package com.ixvizo.questionfeedback.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 *Describe:标题栏：第一个子 View 是左边的按钮，其后是标题
 */
public class TitleView extends LinearLayout {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text and icon of the left button; with no listener it closes the screen (back). */
    public void setLeftButton(String text, int iconRes, OnClickListener listener) {
        // Depends on the layout: child 0 must exist and be a TextView, or this cast fails.
        TextView left = (TextView) getChildAt(0);
        left.setText(text);
        // The icon goes on the left side of the text; an iconRes of 0 shows no icon.
        left.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        left.setVisibility(View.VISIBLE);
        // The default listener casts the context to an Activity, so the view must be inflated in
        // one.
        left.setOnClickListener(listener != null ? listener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }
}
