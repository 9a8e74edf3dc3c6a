/*
 * Name entry screen. initData fills in the given name and puts the cursor at its end, and
 * initTitleBar sets the optional title and a Save button. save() trims the text and refuses an
 * empty result with a toast; otherwise it returns the name and finishes. Leaving any other way
 * sets no RESULT_OK, so the caller sends nothing.
 */
package com.ui.page;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvinix.znlib.util.MyToast;
import com.ui.commonui.BaseActivityIxvizo;
import com.ui.commonui.R;

/**
 * Asks for a name. Extras: "data" the current name (may be empty), "title" the page title. The
 * name typed returns to the caller as RESULT_OK with the String extra "data"; the caller sends it.
 */
public class EditName extends BaseActivityIxvizo {

    private EditText mNameEdit;

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_name);
        mNameEdit = (EditText) findViewById(R.id.edit_name_input);
    }

    @Override
    public void initData() {
        super.initData();
        // ActivityEOEdit puts the TextView's CharSequence, ActivityEOTCCustom a String.
        CharSequence name = getIntent().getCharSequenceExtra("data");
        if (name != null) {
            mNameEdit.setText(name);
            // The cursor goes to the end so that typing appends to the existing name.
            mNameEdit.setSelection(mNameEdit.length());
        }
    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        setRightButtonClick(getString(R.string.page_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimming first means a name made only of spaces counts as empty.
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MyToast.showShort(R.string.page_name_empty);
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
