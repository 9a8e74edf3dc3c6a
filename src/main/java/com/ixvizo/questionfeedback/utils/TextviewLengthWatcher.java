/*
 * Caps a TextView's text at maxLen characters and reports each accepted text to the callback. A
 * too-long text is replaced and not reported. The replacing setText then passes through this
 * watcher again, and that pass reports the cut text.
 */
package com.ixvizo.questionfeedback.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/*
 *Describe:TextView 内容长度监听：超过最大长度时截断，并回报当前内容和长度
 */
public class TextviewLengthWatcher implements TextWatcher {

    public interface TextviewContentLengthCallback {
        void onTextviewContentLengthChanged(TextView tv, String input, int length);
    }

    private final TextView tv;
    private final int maxLen;
    private final TextviewContentLengthCallback callback;

    public TextviewLengthWatcher(TextView tv, int maxLen, TextviewContentLengthCallback callback) {
        this.tv = tv;
        this.maxLen = maxLen;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLen) {
            // Keeps the first maxLen characters; for example, with maxLen 8, a 10-character text
            // keeps characters 0 to 7.
            tv.setText(s.subSequence(0, maxLen));
            return;
        }
        callback.onTextviewContentLengthChanged(tv, s.toString(), s.length());
    }
}
