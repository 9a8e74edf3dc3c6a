/*
 * Shows the link-outcome page and, when the "status" extra reports a failure, puts the failure
 * text in place; the title bar gets only the default back button.
 */
package com.renvinix.ixvizo.activity.link;

import android.widget.TextView;

import com.elight.ixvizo.R;
import com.ui.commonui.BaseActivityIxvizo;

/**
 * The outcome page of a device link; extra "status": 2 = the link failed (the only one sent),
 * which shows what to check before trying again.
 */
public class ConfigNetworkStatus extends BaseActivityIxvizo {

	public static final int STATUS_FAILED = 2;

	@Override
	public void initView() {
		setContentView(R.layout.config_network_status);
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
	}

	@Override
	public void initData() {
		super.initData();
		// A missing extra defaults to STATUS_FAILED, so an intent without "status" also shows the
		// failure text; any other value keeps the layout's own text.
		if (getIntent().getIntExtra("status", STATUS_FAILED) == STATUS_FAILED) {
			((TextView) findViewById(R.id.config_network_status_text)).setText(R.string.link_status_failed);
		}
	}
}
