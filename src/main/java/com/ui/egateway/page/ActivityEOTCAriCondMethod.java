/*
 * Guides the user through matching an air conditioner remote from a learned infrared capture.
 * initData sends the captured bytes and brand id to the remote client's irmatch, which returns a
 * list of candidate remote ids. The user steps through the candidates with the left and right
 * arrows. downRemote loads each candidate, from the matchRemotes cache or by download, and the
 * four test buttons send that remote's key codes through the gateway so the user can check whether
 * the unit responds. The ok button stores the remote locally and sends an add-device command, and
 * cmdCallBack opens the air conditioner control page when that command's result arrives;
 * currentMatchIndex and currentMatchRemote are the state these handlers share.
 */
package com.ui.egateway.page;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.client.impl.RemoteClient;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.ircode.impl.InfraredFetcher;
import com.tiqiaa.remote.IRemoteManager;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.IrMatchParam;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;
import com.tiqiaa.remote.impl.RemoteManager;
import com.ui.callback.RunActionSynch;
import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.ui.egateway.helper.Util;
import com.ui.egateway.view.CircleAnimDrawable;
import com.ui.egateway.view.CircleMenuView;
import com.ui.egateway.view.VirMenuButton;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;

@SuppressLint("NewApi")
public class ActivityEOTCAriCondMethod extends BaseActivityLearn implements VirMenuButton.OnVirMenuClickListener {

	private ImageView cc1, cc2, cc3, cc4;

	private FrameLayout mAnimCon;
	private TextView mMethodIndex;

	private CircleMenuView mTestSwitch;
	private CircleMenuView mTestTempPlus;
	private CircleMenuView mTestModel;
	private CircleMenuView mTestTempMin;

	private Button mFinishBtn;
	private ImageButton mLeftBtn, mRightBtn;
	private Button mHandSearch;

	private CircleAnimDrawable drawable1, drawable2, drawable3, drawable4;

	/**
	 * Raw infrared capture from the "infrs" extra; it is sent as the match data and logged as hex.
	 */
	private byte[] infrareds;
	/**
	 * Position in matchRemoteIds of the candidate on screen; initButtons hides the arrow that
	 * would move it past either end.
	 */
	private int currentMatchIndex = 0;
	private long brandId;
	private List<String> matchRemoteIds;
	/**
	 * Cache of downloaded candidates, searched by id so that returning to a candidate does not
	 * download it again.
	 */
	private List<Remote> matchRemotes;
	private IRemoteClient client;
	private int applianceType;
	private IrMatchParam param;
	private String remoteName;
	/**
	 * Candidate whose keys the test buttons send and which ok registers; it is set only in
	 * downRemote or its download callback.
	 */
	private Remote currentMatchRemote;

	private AirRemoteState airRs;

	private InfraredFetcher infraredFetcher = new InfraredFetcher(this);

	@Override
	public
	void initView() {
		setContentView(R.layout.activity_eo_tc_air_cond_method);
		cc1 = (ImageView) findViewById(R.id.cc1);
		cc2 = (ImageView) findViewById(R.id.cc2);
		cc3 = (ImageView) findViewById(R.id.cc3);
		cc4 = (ImageView) findViewById(R.id.cc4);
		mAnimCon = (android.widget.FrameLayout) findViewById(R.id.anim_con);
		mMethodIndex = (TextView) findViewById(R.id.method_index);
		mTestSwitch = (CircleMenuView) findViewById(R.id.test_switch);
		mTestTempPlus = (CircleMenuView) findViewById(R.id.test_temp_plus);
		mTestModel = (CircleMenuView) findViewById(R.id.test_model);
		mTestTempMin = (CircleMenuView) findViewById(R.id.test_temp_min);
		mFinishBtn = findButtonById(R.id.ok);
		mLeftBtn = (ImageButton) findViewById(R.id.left);
		mRightBtn = (ImageButton) findViewById(R.id.right);
		mHandSearch = (Button) findViewById(R.id.hand_search);
		drawable1 = new CircleAnimDrawable(false);
		drawable2 = new CircleAnimDrawable(false);
		drawable3 = new CircleAnimDrawable(false);
		drawable4 = new CircleAnimDrawable(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			cc1.setBackground(drawable1);
			cc2.setBackground(drawable2);
			cc3.setBackground(drawable3);
			cc4.setBackground(drawable4);
		} else {// 16以下用这个方法
			cc1.setBackgroundDrawable(drawable1);
			cc2.setBackgroundDrawable(drawable2);
			cc3.setBackgroundDrawable(drawable3);
			cc4.setBackgroundDrawable(drawable4);
		}

	}

	@Override
	public
	void initTitleBar() {
		setLeftButtonDefaultClick();// 返回按钮

	}

	@Override
	public
	void initData() {
		super.initData();
		// type_id is used only for the SKU sent with the add-device command; the match itself uses
		// appliance type 2 below.
		applianceType = getIntent().getIntExtra("type_id", -1);
		brandId = getIntent().getLongExtra("brand_id", -1);
		infrareds = getIntent().getByteArrayExtra("infrs");
		remoteName = getIntent().getStringExtra("remote_name");
		client = new RemoteClient(this);
		matchRemoteIds = new ArrayList<String>();
		matchRemotes = new ArrayList<Remote>();

		/**
		 * 调用远程库的匹配
		 */

		param = new IrMatchParam();
		param.setAppliance_type(2);// 设置电器类型id为2,空调
		param.setBrand_id(brandId);
		param.setData(infrareds);

		LogUtils.print("brand_id" + brandId + "  infrareds:" + Util.toHexInfraString(infrareds));
		// This call runs before any ids exist, so both arrows start hidden; it runs again once the
		// match returns.
		initButtons();
		// A non-zero error code or a missing or empty id list leads to the failure page; otherwise
		// the first candidate (index 0) is shown and loaded.
		client.irmatch(param, new IRemoteClient.CallBackOnIrMatchDone() {
			@Override
			public void onMatched(int errcode, int tag, List<String> remoteIds) {
				if (errcode == 0 && remoteIds != null) {
					StringBuffer sb = new StringBuffer();
					for (String remoteId : remoteIds) {
						sb.append(remoteId);
						sb.append(",");
					}
					LogUtils.print("ids list:" + sb.toString());
					if (remoteIds == null || remoteIds.size() == 0) {
						forwardFailPanel();
					} else {
						matchRemoteIds.addAll(remoteIds);
						// Example: with 5 ids at index 0, the step text is built from 1 and 5.
						mMethodIndex.setText(getString(R.string.eo_add_match_step, currentMatchIndex + 1, matchRemoteIds.size()));
						downRemote();
						initButtons();
					}
				} else {
					LogUtils.print("\u7a7a\u8c03\u8f85\u52a9\u5b66\u4e60\u5931\u8d25!");
					forwardFailPanel();
				}
			}
		});

	}

	@Override
	public
	void initEvent() {
		mTestSwitch.setOnVirMenuClickListener(this);
		mTestTempPlus.setOnVirMenuClickListener(this);
		mTestModel.setOnVirMenuClickListener(this);
		mTestTempMin.setOnVirMenuClickListener(this);

		mFinishBtn.setOnClickListener(this);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mHandSearch.setOnClickListener(this);
	}

	@Override
	protected void cmdCallBack(int tag) {

	}

	@Override
	public void onVirClick(View view, int menu) {
		// Runs before the key lookup, so the ring animates even when the remote has no key of that
		// type.
		startAnim(view);
		int id = view.getId();
		// The four button ids map to key types 800, 811, 832 and 812; any other id leaves 0, which
		// would select keys of type 0.
		int key = 0;
		if (id == R.id.test_switch) {
			key = 800;
		} else if (id == R.id.test_temp_plus) {
			key = 811;
		} else if (id == R.id.test_model) {
			key = 832;
		} else if (id == R.id.test_temp_min) {
			key = 812;
		}
		// Every key of the chosen type is fetched and sent, so a remote with two such keys sends
		// both. downRemote disables these buttons until it has set currentMatchRemote and called
		// initPanel.
		for (Key k : currentMatchRemote.getKeys()) {
			if (k.getType() == key) {
				LogUtils.print("\u53d1\u9001\u7ea2\u5916\u547d\u4ee4:" + RemoteUtils.getKeyName(key) + "(" + key + ")");
				List<Infrared> infrareds = infraredFetcher.fetchInfrareds(currentMatchRemote, k);
				Util.sendInfrared(eGateWay, infrareds);
			}
		}
	}

	private void startAnim(View view) {
		int id = view.getId();
		// Stopping first makes a repeated tap restart the ring from its beginning.
		if (id == R.id.test_switch) {
			drawable1.stop();
			drawable1.start();
		} else if (id == R.id.test_temp_plus) {
			drawable2.stop();
			drawable2.start();
		} else if (id == R.id.test_model) {
			drawable4.stop();
			drawable4.start();
		} else if (id == R.id.test_temp_min) {
			drawable3.stop();
			drawable3.start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops all four rings so that none keeps animating while the page is hidden.
		drawable1.stop();
		drawable2.stop();
		drawable3.stop();
		drawable4.stop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.hand_search) {
			// finish comes before forward, so this page is gone from the back stack once manual
			// search opens.
			finish();
			forward(ActivityEOAddTeProTypeSearch.class, getMacBundle());
		} else if (id == R.id.ok) {
			final IRemoteManager manager = new RemoteManager();
			//判断是否存在对应的遥控器
			Remote r = manager.getRemoteByID(currentMatchRemote.getId());
			if (r == null) {
				manager.addRemote(currentMatchRemote);
			}
			// Tag 1 is the value that cmdCallBack(int, Bundle) handles as the add-device result.
			sendSynchCmd(new RunActionSynch() {
				@Override
				public void run(IWifiMsgCallback iWifiMsgCallback) throws Exception {
					// Keeps the low 16 bits of the class SKU for the short parameter; for example
					// 0x12345 becomes 0x2345.
					short k = (short) (ESKUClass.searchSKU(applianceType).getClassSKU() & 0xffff);
					eGateWay.SEND_ADDDEVICE(k, remoteName, currentMatchRemote.getId(), iWifiMsgCallback);
				}
			}, 1, true);
		} else if (id == R.id.left) {
			// Left is hidden at index 0, so this never goes below 0. initButtons runs first to
			// hide the arrow at the new end, and then downRemote loads the candidate.
			currentMatchIndex--;
			initButtons();
			downRemote();
			mMethodIndex.setText(getString(R.string.eo_add_match_step, currentMatchIndex + 1, matchRemoteIds.size()));
		} else if (id == R.id.right) {
			// Right is hidden at the last index, which keeps currentMatchIndex below
			// matchRemoteIds.size().
			currentMatchIndex++;
			initButtons();
			downRemote();
			mMethodIndex.setText(getString(R.string.eo_add_match_step, currentMatchIndex + 1, matchRemoteIds.size()));
		}
	}

	@Override
	public void cmdCallBack(int tag, Bundle ob) {
		switch (tag) {
		case 1:// 添加设备完成的回调
			// Change code 21 is broadcast before this page moves on to the control page.
			sendDataChangeBroadcast(21, null);
			// The "data" bytes of the result bundle are passed on as the device mac.
			byte[] mac = ob.getByteArray("data");
			Bundle b=new Bundle();
			b.putByteArray("mac", mac);
			b.putString("remote_id", currentMatchRemote.getId());
			b.putString("type", getIntent().getStringExtra("type"));
			forward(ActivityEOTCAriCond.class, b);
			break;
		default:
			break;
		}
	}

	private void downRemote() {
		// Disabling first keeps the test and ok buttons from acting on the previous candidate
		// while this one loads.
		disablePanel();
		boolean isExistsRemote=false;//用于判断当前的遥控器列表中是否有存在
		for (Remote r : matchRemotes) {
			//判断当前的遥控器是否存在
			if (TextUtils.equals(r.getId(), matchRemoteIds.get(currentMatchIndex))) {
				currentMatchRemote = r;
				isExistsRemote=true;
				initPanel();
				return;
			}
		}
		//判断是否已经存在
		if(!isExistsRemote){
			LogUtils.print("\u9065\u63a7\u5668\u4e0d\u5b58\u5728,\u5f00\u59cb\u4e0b\u8f7d,,");
			// The download completes asynchronously; a successful result is cached and becomes the
			// current remote if its candidate is still the one on screen.
			client.download_reomte(matchRemoteIds.get(currentMatchIndex), new IRemoteClient.CallBackOnRemoteDownloaded() {
				@Override
				public void onRemoteDownloaded(int errcode, Remote remote) {
					// On failure the panel stays disabled, leaving only the arrows and the
					// hand-search button active.
					if (errcode != 0) {
						MyToast.showShort("\u4e0b\u8f7d\u9065\u63a7\u5668\u5931\u8d25");
						LogUtils.print("\u4e0b\u8f7d\u9065\u63a7\u5668\u5931\u8d25");
					} else {
						// The remote is cached even if the user has moved on, so returning to it
						// needs no new download.
						matchRemotes.add(remote);
						LogUtils.print("\u4e0b\u8f7d\u9065\u63a7\u5668\u6210\u529f");
						// The id is compared against the index at callback time, so a late
						// download for a candidate the user has left does not replace the one on
						// screen.
						if (TextUtils.equals(remote.getId(), matchRemoteIds.get(currentMatchIndex))) {
							currentMatchRemote = remote;
							initPanel();
						}
					}
				}
			});
		}

	}

	private void initPanel() {
		mTestSwitch.setEnabled(true);
		mTestTempPlus.setEnabled(true);
		mTestModel.setEnabled(true);
		mTestTempMin.setEnabled(true);

		mFinishBtn.setEnabled(true);

	}

	private void disablePanel() {
		mTestSwitch.setEnabled(false);
		mTestTempPlus.setEnabled(false);
		mTestModel.setEnabled(false);
		mTestTempMin.setEnabled(false);

		mFinishBtn.setEnabled(false);
	}

	private void initButtons() {
		// Before a match result, or after an empty one, neither arrow is shown.
		if (matchRemoteIds == null || matchRemoteIds.isEmpty()) {
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.GONE);
		} else {
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
			mHandSearch.setVisibility(View.VISIBLE);
			// Example with 3 ids: index 0 hides left, index 2 hides right, and index 1 shows both;
			// with 1 id both are hidden.
			if (currentMatchIndex == 0) {
				mLeftBtn.setVisibility(View.GONE);
			}
			if (currentMatchIndex == matchRemoteIds.size() - 1) {
				mRightBtn.setVisibility(View.GONE);
				mHandSearch.setVisibility(View.VISIBLE);
			}
		}
	}

	private void forwardFailPanel() {
		// Closes this page first, so going back from the failure page skips the match screen.
		finish();
		forward(ActivityEOMatchFail.class, getMacBundle());
	}

}
