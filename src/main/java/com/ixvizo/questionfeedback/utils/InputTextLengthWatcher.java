/*
 * Caps an EditText's content at maxLen by editing its Editable in place, and reports each content
 * within the cap, with its length, to the callback. The EditText is passed back so that one
 * callback can serve several fields.
 */
package com.ixvizo.questionfeedback.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/*
 *Describe:输入框长度监听：超过最大长度的部分被截去，并回报当前内容和长度
 */
public class InputTextLengthWatcher implements TextWatcher {

    public interface InputContentLengthCallback {
        void onInputContentLengthChanged(EditText et, String input, int length);
    }

    private final EditText et;
    private final int maxLen;
    private final InputContentLengthCallback callback;

    public InputTextLengthWatcher(EditText et, int maxLen, InputContentLengthCallback callback) {
        this.et = et;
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
            // Deleting the excess calls this watcher again with the cut text.
            s.delete(maxLen, s.length());
            return;
        }
        // Reached only when the text fits, so the reported length never exceeds maxLen.
        callback.onInputContentLengthChanged(et, s.toString(), s.length());
    }
}
