/*
 * Adds a music player to the colour screen. initData asks the device for its music list with the
 * MUSIC_LIST tag, and cmdCallBack splits the device's list text into file names. Tapping a name,
 * or the sleep button, sends a command and then queries the playing state with the MUSIC_STATE
 * tag; cmdCallBack shows that state in a label. The tags must stay distinct from the parent's
 * SWITCH tag, because every answer passes through the same cmdCallBack chain.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.IMusicSWLight;
import com.sdk.opple.wifi.device.MusicSWLight;
import com.ui.callback.RunActionSynch;

import java.util.ArrayList;
import java.util.List;

/**
 * Control method 0x1F: adds the music light's player: the device's music files (asked for as the
 * screen opens; the list text holds the names separated by ';'), a tap plays one, then the playing
 * state is asked for; the sleep button starts the sleep fade.
 */
public class ActivitySetMusic extends ActivitySetColor {

	private static final int MUSIC_LIST = 0x11;
	private static final int MUSIC_STATE = 0x12;

	/**
	 * Backs filesAdapter directly, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private final List<String> files = new ArrayList<String>();
	private ArrayAdapter<String> filesAdapter;
	private TextView mMusicState;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_music);
	}

	@Override
	public void initView() {
		super.initView();
		mMusicState = (TextView) findViewById(R.id.music_state);
		filesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files);
		((ListView) findViewById(R.id.music_list)).setAdapter(filesAdapter);
	}

	/**
	 * Valid only for devices that implement IMusicSWLight.
	 */
	private IMusicSWLight player() {
		return (IMusicSWLight) baseDevice;
	}

	@Override
	public void initData() {
		super.initData();
		// The list is requested only when a device is bound to the screen.
		if (deviceNotNull()) {
			sendSynchCmd(new RunActionSynch() {
				@Override
				public void run(IWifiMsgCallback callback) throws Exception {
					player().SEND_REFRESHMUSICLIST(callback);
				}
			}, MUSIC_LIST, true);
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		((ListView) findViewById(R.id.music_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				player().SEND_PLAYMP3FILE((byte) 1, (byte) 0, files.get(position));
				// Play is sent without a callback, so the state is asked for separately
				// afterwards.
				queryPlaying();
			}
		});
		findViewById(R.id.music_sleep).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player().SEND_SLEEPBUTTON();
				queryPlaying();
			}
		});
	}

	private void queryPlaying() {
		sendSynchCmd(new RunActionSynch() {
			@Override
			public void run(IWifiMsgCallback callback) throws Exception {
				player().SEND_QUERYSWSTATE(callback);
			}
		}, MUSIC_STATE, false);
	}

	@Override
	public void cmdCallBack(int tag, Bundle b) {
		// super runs first, so the switch and other parent tags are handled before the music tags.
		super.cmdCallBack(tag, b);
		// The cast runs for every tag, including the parent's, so this screen needs a
		// MusicSWLight.
		MusicSWLight light = (MusicSWLight) baseDevice;
		if (tag == MUSIC_LIST) {
			files.clear();
			// Example: "a.mp3; b.mp3;;" gives "a.mp3" and "b.mp3"; blank pieces are dropped.
			for (String name : light.getMusicList().split(";")) {
				if (name.trim().length() > 0) {
					files.add(name.trim());
				}
			}
			filesAdapter.notifyDataSetChanged();
		} else if (tag == MUSIC_STATE) {
			// Only 1 counts as playing; any other value shows as stopped.
			mMusicState.setText(light.getIsSWing() == 1 ? R.string.conlight_music_playing : R.string.conlight_music_stopped);
		}
	}
}
