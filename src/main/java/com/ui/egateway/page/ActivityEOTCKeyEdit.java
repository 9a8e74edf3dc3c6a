/*
 * Lets the user rename a custom key. The current name is read from the app cache under the "key"
 * extra. Saving checks that the name is non-empty and at most four bytes, writes it back, and
 * opens the learn page.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ui.egateway.R;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.util.MyToast;
import com.renvinix.znlib.util.StringUtil;
import com.renvinix.znlib.view.CustomEditText;

import com.sdk.opple.wifi.util.ByteUtil;

public class ActivityEOTCKeyEdit extends BaseActivityEO {

	private CustomEditText mKeyNameEdt;
	private Button mSaveTc;

	private int custom;
	private String key;

	@Override
	public void initView() {
		setContentView(R.layout.activity_eo_key_edit);
		mKeyNameEdt = (CustomEditText) findViewById(R.id.lgt_name);
		mSaveTc = findButtonById(R.id.save);
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();

	}

	@Override
	public void initData() {
		super.initData();
		// Holds -1 when the extra is absent, and is passed on unchanged as both "custom" and
		// "key_pos".
		custom = getIntent().getIntExtra("custom", -1);
		key = getIntent().getStringExtra("key");
		mKeyNameEdt.setText(MyApplication.mCache.getAsString(key));
	}

	@Override
	public void initEvent() {
		mSaveTc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: an empty field fails the first check, and a name whose StringTobyte
				// result is 5 bytes long fails the second.
				String name = mKeyNameEdt.getText().toString();
				if (StringUtil.isNullString(name)) {// 不能为空
					MyToast.showLong(R.string.tip_name_not_null);
				} else if (ByteUtil.StringTobyte(name).length > 4) {
					// 最多4个字节
					MyToast.showLong(R.string.tip_name_too_long);
				} else {
					// The name is cached only after both checks pass; the learn page learns the
					// key at the "custom" index, or adds it under this name when that is -1.
					MyApplication.mCache.put(key, name);
					// Change code 6 is broadcast after the cache write.
					sendDataChangeBroadcast(6, null);
					forwardLearn();
				}
			}
		});
	}

	@Override
	protected void cmdCallBack(int tag) {

	}

	private void forwardLearn() {
		Bundle b = new Bundle();
		b.putByteArray("mac", baseDevice.getMac());
		b.putInt("custom", custom);
		// The learn page receives step LEARN_CUSTOM, the key index and the name read again from
		// the field.
		b.putInt("step", ActivityEOTCLightLearnStep.LEARN_CUSTOM);
		b.putInt("key_pos", custom);
		b.putString("name", mKeyNameEdt.getText().toString());
		b.putString("title", getString(R.string.eo_learn_step5));
		forward(ActivityEOTCLightLearnStep.class, b);
	}
}
