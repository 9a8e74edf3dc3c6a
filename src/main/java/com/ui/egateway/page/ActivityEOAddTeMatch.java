/*
 * Walks the user through matching an infrared remote for one appliance type and brand. The remote
 * client returns candidate remotes. The user sends each candidate's test key through the gateway
 * and answers OK or Fail, and each answer is added to the lists given to matchPage in initData.
 * Candidates for the current key build up in matchRemotes, and currentMatchIndex points at the one
 * on screen; an OK clears them and calls match() for the next key. When the client answers 6001
 * after a remote was chosen, forwardPanel adds the device to the gateway, and the reply opens its
 * panel.
 */
package com.ui.egateway.page;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.client.impl.RemoteClient;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.MatchPage;
import com.tiqiaa.remote.entity.Page;
import com.tiqiaa.remote.entity.Remote;
import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.Keys;
import com.ui.egateway.helper.TianJiaUtils;
import com.ui.egateway.helper.TiqiaaClass;
import com.ui.egateway.helper.Util;
import com.ui.egateway.view.CircleAnimDrawable;
import com.ui.egateway.view.CircleMenuView;
import com.ui.egateway.view.VirMenuButton;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.adapter.DeviceManger;

public class ActivityEOAddTeMatch extends BaseActivityLearn implements
		IRemoteClient.CallbackOnMatchDone, IRemoteClient.CallbackOnAutoMatchDone {
	/**
	 * Exact-match request; initData fills in the appliance type, the brand and the three result
	 * lists before the first match() call.
	 */
	protected MatchPage matchPage = new MatchPage();
	/**
	 * Index into matchRemotes of the candidate now being tested; it is reset to 0 whenever a new
	 * key is requested.
	 */
	private int currentMatchIndex = 0;
	/**
	 * Marks of keys whose test the user confirmed with OK.
	 */
	private List<MatchPage.IRMark> okMarks = new ArrayList<MatchPage.IRMark>();
	private List<Remote> matchRemotes = new ArrayList<Remote>();
	/**
	 * Id of the last candidate confirmed with OK; onMatchDone needs it non-null to finish on 6001,
	 * and cmdCallBack passes it to the device panel.
	 */
	private String selected_remote_id;

	private ImageView cc;
	private TextView mMethodIndex;
	private Button mOkBtn;
	private Button mFailBtn;
	/**
	 * Marks of candidates rejected for the current key; they are cleared each time matching moves
	 * on to another key.
	 */
	private List<MatchPage.IRMark> failedMarks = new ArrayList<MatchPage.IRMark>();
	/**
	 * Key types for which the client returned no more candidates.
	 */
	private List<Integer> failedKeys = new ArrayList<Integer>();
	private CircleMenuView mTestKey;
	private CircleMenuView mPowerKey;
	private IRemoteClient client;
	private TextView mCkTip;
	/**
	 * Codes of the confirmed candidate's power key that mPowerKey sends; they stay null until an
	 * OK on key type 800 while candidates are listed.
	 */
	private List<Infrared> powerInfrareds;

	/**
	 * Key under test, always the first key of the candidate at currentMatchIndex.
	 */
	private Key currentMatchKey;
	private FrameLayout mTestCon;

	private CircleAnimDrawable circleAnimDrawable;

	private int appliance_type;
	private String remote_name;
	/**
	 * Request for auto matching, used by match() only for the air type.
	 */
	Page page = new Page();

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		setContentView(R.layout.activity_eo_add_te_match);
		cc = (ImageView) findViewById(R.id.cc);
		mMethodIndex = (TextView) findViewById(R.id.method_index);
		mOkBtn = findButtonById(R.id.ok);
		mFailBtn = findButtonById(R.id.fail);
		mTestKey = (CircleMenuView) findViewById(R.id.test_key);
		mPowerKey = (CircleMenuView) findViewById(R.id.power_key);
		mCkTip = (TextView) findViewById(R.id.tip_);
		mTestCon = (FrameLayout) findViewById(R.id.test_cc);

		circleAnimDrawable = new CircleAnimDrawable();
		// setBackground exists only from API 16; older releases need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			cc.setBackground(circleAnimDrawable);
		} else {
			cc.setBackgroundDrawable(circleAnimDrawable);
		}

	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
		setTitle(remote_name);
	}

	@Override
	public void initData() {
		super.initData();
		// An explicit type_id wins; only when it is absent (-1) is the "type" string mapped to an
		// appliance type.
		int typeId = getIntent().getIntExtra("type_id", -1);
		if (typeId == -1) {
			String type = getIntent().getStringExtra("type");
			appliance_type = TianJiaUtils.getApplianceType(type);
		} else {
			appliance_type = typeId;
		}
		String name = TianJiaUtils.getAppliantTypeName(appliance_type);

		long brandId = getIntent().getLongExtra("brand_id", -1);
		String brandName = getIntent().getStringExtra("brand_name");
		// A null brand gives just the appliance name, for example brand "X" with name "TV" gives
		// "XTV".
		remote_name = (brandName == null ? "" : brandName) + name;
		// The tip text is replaced only when a brand is known; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(brandName)) {
			String tip=getString(R.string.eo_add_match_rp,brandName,name);
			mCkTip.setText(tip);
		}

		matchPage.setAppliance_type(appliance_type);
		matchPage.setBrand_id(brandId);
		matchPage.setOkMarks(okMarks);
		matchPage.setWrongMarks(failedMarks);
		matchPage.setFailedKeys(failedKeys);

		page.setAppliance_type(appliance_type);
		page.setBrand_id(brandId);

		// The client must exist before match() sends the first request; results come back in
		// onMatchDone.
		client = new RemoteClient(this);
		match();
	}

	@Override
	public void initEvent() {
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 800: power key type; its code is kept only from a candidate.
				if (currentMatchKey.getType() == 800 && !matchRemotes.isEmpty()) {
					mPowerKey.setVisibility(View.VISIBLE);
					powerInfrareds = mFetcher.fetchInfrareds(
							matchRemotes.get(currentMatchIndex),
							currentMatchKey);
				}
				// Both buttons are hidden until the next candidate's key is sent again.
				mOkBtn.setVisibility(View.INVISIBLE);
				mFailBtn.setVisibility(View.INVISIBLE);
				if (matchRemotes == null || matchRemotes.isEmpty()) {
					LogUtils.print("\u5339\u914d\u5931\u8d25");
					forwardFailPanel();
					return;
				}
				// The id is read before matchRemotes is cleared below.
				selected_remote_id = matchRemotes.get(currentMatchIndex)
						.getId();
				MatchPage.IRMark okMarked = new MatchPage.IRMark();
				// The mark comes from the key's first infrared entry, so the key needs at least
				// one.
				okMarked.setIr_mark(currentMatchKey.getInfrareds().get(0)
						.getIr_mark());
				okMarked.setKey_type(currentMatchKey.getInfrareds().get(0)
						.getKey_type());
				okMarks.add(okMarked);
				// Resetting the list and the index makes onMatchDone start the next key's
				// candidates at index 0.
				failedMarks.clear();
				matchRemotes.clear();
				currentMatchIndex = 0;
				match();

			}
		});

		mFailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOkBtn.setVisibility(View.INVISIBLE);
				mFailBtn.setVisibility(View.INVISIBLE);
				MatchPage.IRMark failedMarked = new MatchPage.IRMark();
				failedMarked.setIr_mark(currentMatchKey.getInfrareds().get(0)
						.getIr_mark());
				failedMarked.setKey_type(currentMatchKey.getInfrareds().get(0)
						.getKey_type());
				failedMarks.add(failedMarked);
				// With 3 candidates and index 1, Fail moves to index 2; at index 2 (the last)
				// match() asks for more, now with this mark in failedMarks.
				if (currentMatchIndex < matchRemotes.size() - 1) {
					currentMatchIndex++;
					currentMatchKey = matchRemotes.get(currentMatchIndex)
							.getKeys().get(0);
					refreshMatchView();
				} else {
					// onMatchDone appends the new candidates and moves the index one step, onto
					// the first new one.
					match();
				}

			}
		});

		mTestKey.setOnVirMenuClickListener(new VirMenuButton.OnVirMenuClickListener() {

			@Override
			public void onVirClick(View child, int currentMenuIndex) {
				// Stop then start restarts the ring animation on every press. OK/Fail appear only
				// after a test send of a candidate and are hidden again after either answer.
				circleAnimDrawable.stop();
				circleAnimDrawable.start();
				if (matchRemotes == null || matchRemotes.isEmpty()) {
					return;
				}
				mOkBtn.setVisibility(View.VISIBLE);
				mFailBtn.setVisibility(View.VISIBLE);
				LogUtils.print("key:"
						+ matchRemotes.get(currentMatchIndex).getKeys().get(0)
								.getType());
				List<Infrared> infrareds = mFetcher.fetchInfrareds(
						matchRemotes.get(currentMatchIndex), currentMatchKey);
				// Sends the code that the current candidate holds for the key under test through
				// the gateway.
				Util.sendInfrared(eGateWay, infrareds);
			}
		});

		mPowerKey.setOnVirMenuClickListener(new VirMenuButton.OnVirMenuClickListener() {

			@Override
			public void onVirClick(View child, int currentMenuIndex) {
				// Replays the power code kept from the confirmed candidate.
				Util.sendInfrared(eGateWay, powerInfrareds);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ring animation runs only while the screen is visible; onStop halts it.
		circleAnimDrawable.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		circleAnimDrawable.stop();
	}

	@Override
	protected void cmdCallBack(int tag) {
	}

	@Override
	public void cmdCallBack(int tag, Bundle bundle) {
		// Tag 1 is the tag forwardPanel passes to sendSynchCmd, so this case handles the gateway's
		// reply to the add-device command.
		switch (tag) {
		case 1:
			sendDataChangeBroadcast(21, null);
			// The reply's data is the device MAC, repacked into a new bundle with the chosen
			// remote id.
			byte[] mac = bundle.getByteArray("data");
			bundle = new Bundle();
			bundle.putByteArray("mac", mac);
			bundle.putString("remote_id", selected_remote_id);
			// The device found by MAC gives the class SKU that picks both the type string and the
			// panel class to open.
			BaseDevice device=DeviceManger.getDeviceByMac(mac);
			bundle.putString("type", ESKUClass.searchBySku(device.getClassSKU()).getTypeStr());
			Class<? extends BaseActivityEOPanel> cls = ESKUClass.forward(device.getClassSKU());
					forward(cls, bundle);
			break;

		default:
			break;
		}

	}

	protected void match() {
		// Only the air type uses auto matching, and onAutoMatchDone only logs the result.
		if (TextUtils.equals(getIntent().getStringExtra("type"),
				TiqiaaClass.TiqiaaTypes.get(TiqiaaClass.TypeEnum.AIR)[0])) {
			client.autoMatchRemotes(page, this);
		} else {
			client.exactMatchReomtes(matchPage, this);
		}
	}

	@Override
	public void onAutoMatchDone(int errcode, List<Remote> remotes) {
		LogUtils.print(errcode + "onAutoMatchDone" + remotes.size());
	}

	@Override
	public void onMatchDone(int errcode, List<Remote> remotes) {
		if (errcode == 0) {
			if (remotes == null || remotes.size() <= 0) {
				LogUtils.print("\u65e0\u66f4\u591a\u9065\u63a7\u5668,\u5ffd\u7565\u6b64\u6309\u952e");
				// No candidates are left for this key, so the key is recorded as failed, the state
				// is reset and the next key is requested.
				failedKeys.add(matchPage.getNext_key());
				failedMarks.clear();
				matchRemotes.clear();
				currentMatchIndex = 0;
				match();
			} else {
				// After a Fail on the last candidate, the list is not empty, so the index steps
				// past the old last entry. For example, with 3 shown and index 2, 2 new results
				// give index 3 of 5; for a fresh key the index stays 0.
				if (matchRemotes.size() > 0) {
					currentMatchIndex++;
				}
				matchRemotes.addAll(remotes);
				currentMatchKey = matchRemotes.get(currentMatchIndex).getKeys()
						.get(0);
				refreshMatchView();
			}
		} else if (errcode == 6001 && selected_remote_id != null) {
			forwardPanel();
		} else {
			LogUtils.print("\u5339\u914d\u5931\u8d25");
			forwardFailPanel();
		}
	}

	/**
	 * True until the first refresh, which shows the key without the slide animation.
	 */
	boolean isFirst = true;

	private void refreshMatchView() {
		// The step text gets the 1-based candidate position and the candidate count.
		String txt = getString(R.string.eo_add_match_step,
				(currentMatchIndex + 1), matchRemotes.size());
		mMethodIndex.setText(txt);
		if (mTestCon.getVisibility() != View.VISIBLE) {
			mTestCon.setVisibility(View.VISIBLE);
		}
		// Later refreshes slide the test area out and back in. The key drawing is redone only at
		// index 0, which means a new key, because moving to another candidate keeps the same key.
		if (!isFirst) {
			final Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (currentMatchIndex == 0) {
						refreshKey();
					}
					final Animation animationIn = AnimationUtils.loadAnimation(
							ActivityEOAddTeMatch.this, R.anim.push_left_in);
					mTestCon.startAnimation(animationIn);
				}

			});
			mTestCon.startAnimation(animation);
		}
		if (isFirst && currentMatchIndex == 0) {
			refreshKey();

		}
		isFirst = false;
		return;
	}

	private void refreshKey() {
		int type = currentMatchKey.getType();

		// The icon resource comes from the key type; the plain circle shows the key name in its
		// centre, and any other icon shows it underneath.
		int bid = Keys.typeToBitmap(type);
		String text = RemoteUtils.getKeyName(type);
		if (bid == R.drawable.circle) {
			mTestKey.setBottomText("");
			mTestKey.setText(text);
		} else {
			mTestKey.setBottomText(text);
			mTestKey.setText("");
		}
		mTestKey.setBitResId(bid);
		LogUtils.print("current test key :" + type + ";" + bid + ";" + text);
	}

	private void forwardPanel() {
		setLoadingText(R.string.text_add_device);
		LogUtils.print("\u5339\u914d\u5b8c\u6210\uff01\u5339\u914d\u5230\u7684\u9065\u63a7\u5668ID\u4e3a\uff1a" + selected_remote_id);

		// Tag 1 sends the gateway's reply to cmdCallBack case 1.
		this.sendSynchCmd(new RunActionSynch() {
			@Override
			public void run(IWifiMsgCallback callback)
					throws Exception {
				// The SKU keeps only its low 16 bits, for example 0x12345 becomes 0x2345.
				int sku = ESKUClass.searchSKU(appliance_type).getClassSKU();
				short skuShort = (short) (sku & 0xFFFF);
				eGateWay
						.SEND_ADDDEVICE(skuShort, remote_name, selected_remote_id,
								callback);
			};
		}, 1, true, true);
	}

	private void forwardFailPanel() {
		// Shows the no-data toast and closes this screen.
		MyToast.showLong(R.string.tip_no_data);
		finish();
	}

}
