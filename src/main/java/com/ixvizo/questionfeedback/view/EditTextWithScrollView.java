/*
 * A multi-line EditText for use inside a scrolling parent. While its own text can scroll, it asks
 * the parent not to intercept touches, so a drag scrolls the text rather than the page.
 */
package com.ixvizo.questionfeedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/*
 *Describe:放在 ScrollView 里的多行输入框：内容能滚动时，手指的滑动滚动输入框而不是外面的页面
 */
public class EditTextWithScrollView extends EditText {

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // Interception stays blocked for the down and move events of a gesture and is released
            // on UP or CANCEL, so the parent can take the next gesture; when the text fits,
            // nothing is requested and the parent scrolls as usual.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
