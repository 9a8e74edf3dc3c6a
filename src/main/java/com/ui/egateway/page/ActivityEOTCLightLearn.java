/*
 * Asks whether the light responds, then opens the learn step page with the device mac and step 0
 * for yes or step 1 for no.
 */
package com.ui.egateway.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ui.egateway.R;

public class ActivityEOTCLightLearn extends BaseActivityLearn {

	private Button mCanResponseBtn, mNoResponseBtn;

	@Override
	public void initView() {
		setContentView(R.layout.activity_eo_light_learn);
		mCanResponseBtn = findButtonById(R.id.lgt_can_response);
		mNoResponseBtn = findButtonById(R.id.lgt_no_response);

	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
		
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initEvent() {
		mCanResponseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMacBundle supplies the mac; the two buttons differ only in the step they add.
				Bundle b= getMacBundle();
				b.putInt("step", 0);
				forward(ActivityEOTCLightLearnStep.class, b);
			}
		});
		mNoResponseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b= getMacBundle();
				b.putInt("step", 1);
				forward(ActivityEOTCLightLearnStep.class,b);
			}
		});
	}

	@Override
	protected void cmdCallBack(int tag) {

	}
}
