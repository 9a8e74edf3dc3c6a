/*
 * Sends playback, music-list, sleep-button and option commands to a music sleep light and keeps
 * the answers in fields that callers read through the getters. The music list arrives in numbered
 * pages, which ProcessCommonMsg collects in listPages until the closing page, then joins into
 * musicList before ending the transaction. SEND_REFRESHMUSICLIST empties the pages first so that a
 * new refresh does not mix with an old one. Sleep and wake-up options are written in the same byte
 * layout the query answer is read with, and any answer type not handled here falls through to
 * CommonWifiLight.
 */
package com.sdk.opple.wifi.device;

import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.IMusicSWLight;
import com.sdk.opple.wifi.model.SleepPara;
import com.sdk.opple.wifi.model.WakeUpTimerPara;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Music sleep light: plays MP3 files, lists them, and has a sleep (fade) setting and wake-up
 * alarms. Answers are read with the PackageAnalyzeUtil music helpers.
 */
public class MusicSWLight extends CommonWifiLight implements IMusicSWLight {
	/*
	 * Message types (request T, answer T + 0x10000). None is in the code; they take the free
	 * numbers after the serial pair 0x036C/0x036D: 0x0371 play file, 0x0373 play control, 0x0375
	 * music list, 0x0377 playing state, 0x0379 sleep button, 0x037B query options, 0x037D set
	 * options.
	 */
	public static final int ULMSGTYPE_REQ_PLAYMP3FILE = 0x03710000;
	public static final int ULMSGTYPE_REQ_PLAYMP3CONTROL = 0x03730000;
	public static final int ULMSGTYPE_REQ_REFRESHMUSICLIST = 0x03750000;
	public static final int ULMSGTYPE_RES_REFRESHMUSICLIST = 0x03760000;
	public static final int ULMSGTYPE_REQ_QUERYSWSTATE = 0x03770000;
	public static final int ULMSGTYPE_RES_QUERYSWSTATE = 0x03780000;
	public static final int ULMSGTYPE_REQ_SLEEPBUTTON = 0x03790000;
	public static final int ULMSGTYPE_REQ_QUERYFUNCOPT = 0x037B0000;
	public static final int ULMSGTYPE_RES_QUERYFUNCOPT = 0x037C0000;
	public static final int ULMSGTYPE_REQ_SETFUNCOPT = 0x037D0000;

	/** Wire sizes: a file name, a SleepPara, a WakeUpTimerPara (time 10 B + SleepPara). */
	private static final int file_len = 32;
	/**
	 * 41 bytes, laid out as putSleepPara writes them: flag 1, lumi run time 2, from 1, to 1, music
	 * file 32, volume run time 2, from 1, to 1.
	 */
	private static final int sleep_len = 41;
	/**
	 * 51 bytes: hour, minute, disable flag and 7 timer-flag bytes, followed by a 41-byte
	 * SleepPara.
	 */
	private static final int wakeup_len = 10 + sleep_len;

	/**
	 * Stays empty until a full list has been received, and is replaced only when the closing page
	 * arrives.
	 */
	private String musicList = "";
	/** Pages of the list being received, by page number (a page may arrive twice). */
	private final Map<Integer, String> listPages = new TreeMap<Integer, String>();
	private byte isSWing = 0;
	private SleepPara sleepPara;
	/**
	 * Starts empty rather than null, so callers can iterate before any query.
	 */
	private WakeUpTimerPara[] wakeUpTimerParas = new WakeUpTimerPara[0];

	public String getMusicList() {
		return musicList;
	}

	public byte getIsSWing() {
		return isSWing;
	}

	public SleepPara getSleepPara() {
		return sleepPara;
	}

	public WakeUpTimerPara[] getWakeUpTimerParas() {
		return wakeUpTimerParas;
	}

	/** Body: file type, sub type, file name (GBK, 32 bytes, zero padded). */
	@Override
	public void SEND_PLAYMP3FILE(byte filetype, byte subfiletype, String filename) {
		// Example: a 40-byte name keeps its first 32 bytes, while a 5-byte name leaves bytes 7..33
		// zero, which serves as the padding.
		byte[] msg = new byte[2 + file_len];
		msg[0] = filetype;
		msg[1] = subfiletype;
		byte[] name = ByteUtil.StringTobyte(filename);
		System.arraycopy(name, 0, msg, 2, Math.min(name.length, file_len));
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_PLAYMP3FILE, msg, 2, 3000, null);
	}

	/** Body: control byte, then the three shorts. */
	@Override
	public void SEND_PLAYMP3CONTROL(byte control, short file_cmd, short file_ASwitch, short file_AVolmn) {
		// Layout: [0] control, [1..2] file_cmd, [3..4] file_ASwitch, [5..6] file_AVolmn.
		byte[] msg = new byte[7];
		msg[0] = control;
		System.arraycopy(ByteUtil.shortToByte(file_cmd), 0, msg, 1, 2);
		System.arraycopy(ByteUtil.shortToByte(file_ASwitch), 0, msg, 3, 2);
		System.arraycopy(ByteUtil.shortToByte(file_AVolmn), 0, msg, 5, 2);
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_PLAYMP3CONTROL, msg, 2, 3000, null);
	}

	@Override
	public void SEND_REFRESHMUSICLIST(IWifiMsgCallback call) {
		// Clearing under the same lock the answer handler uses drops any pages left from an
		// unfinished earlier refresh.
		synchronized (listPages) {
			listPages.clear();
		}
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_REFRESHMUSICLIST, null, 2, 5000, call);
	}

	@Override
	public void SEND_QUERYSWSTATE(IWifiMsgCallback call) {
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_QUERYSWSTATE, null, 2, 5000, call);
	}

	@Override
	public void SEND_SLEEPBUTTON() {
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SLEEPBUTTON, null, 2, 3000, null);
	}

	@Override
	public void SEND_QUERYFUNCOPT(IWifiMsgCallback call) {
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_QUERYFUNCOPT, null, 2, 5000, call);
	}

	/**
	 * Body: the SleepPara, then each WakeUpTimerPara, in the layout the query answer is read with
	 * (PackageAnalyzeUtil.getSleepParaFromAcceptData / getWakeUpTimerParaFromAcceptData). No
	 * callback: kept locally at once.
	 */
	@Override
	public void SEND_SETFUNCOPT(SleepPara sleeppara, WakeUpTimerPara[] wakeuptimerpara) {
		// A null array is sent as zero timers, leaving just the 41-byte SleepPara; with 2 timers
		// the body is 41 + 2 * 51 = 143 bytes.
		int count = wakeuptimerpara == null ? 0 : wakeuptimerpara.length;
		byte[] msg = new byte[sleep_len + count * wakeup_len];
		putSleepPara(msg, 0, sleeppara);
		for (int i = 0; i < count; i++) {
			int off = sleep_len + i * wakeup_len;
			WakeUpTimerPara w = wakeuptimerpara[i];
			msg[off] = w.getUcHour();
			msg[off + 1] = w.getUcMin();
			msg[off + 2] = w.getIsDisable();
			// A null flag array leaves its seven bytes zero, and a longer one is cut to seven.
			if (w.getUcTimerFlag() != null) {
				System.arraycopy(w.getUcTimerFlag(), 0, msg, off + 3, Math.min(7, w.getUcTimerFlag().length));
			}
			putSleepPara(msg, off + 10, w.getSleepPara());
		}
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SETFUNCOPT, msg, 2, 3000, null);
		// The local copy is replaced right after sending, without waiting for an answer; the array
		// is cloned so later changes to the caller's array do not alter it, though the elements
		// are shared.
		sleepPara = sleeppara;
		wakeUpTimerParas = count == 0 ? new WakeUpTimerPara[0] : wakeuptimerpara.clone();
	}

	private static void putSleepPara(byte[] msg, int off, SleepPara s) {
		// A null SleepPara leaves its 41 bytes zero, both for the main setting and for a timer's.
		if (s == null) {
			return;
		}
		msg[off] = s.getUcLumiFlag();
		System.arraycopy(ByteUtil.shortToByte(s.getUcLumiRunTime()), 0, msg, off + 1, 2);
		// The from and to values are narrowed to one byte each, so only their low 8 bits are sent.
		msg[off + 3] = (byte) s.getUcLumiFrom();
		msg[off + 4] = (byte) s.getUcLumiTo();
		if (s.getUcMusicFile() != null) {
			System.arraycopy(s.getUcMusicFile(), 0, msg, off + 5, Math.min(file_len, s.getUcMusicFile().length));
		}
		// 37 = 5 + 32, the end of the music file field.
		System.arraycopy(ByteUtil.shortToByte(s.getUcVolumeRunTime()), 0, msg, off + 37, 2);
		msg[off + 39] = s.getUcVolumeFrom();
		msg[off + 40] = s.getUcVolumeTo();
	}

	/**** 接收设备主动返回数据 - 常规反馈 ****/
	@Override
	public void ProcessCommonMsg(int msgtype, byte[] acceptData, int transNum, IWifiMsgCallback call) {
		switch (msgtype) {
		case ULMSGTYPE_RES_REFRESHMUSICLIST:
			// Page count int @125, page number int @129, 256 bytes of text @133. The list is
			// complete with the page whose number reaches the count.
			if (acceptData.length >= 125 + 8) {
				int pageNum = ByteUtil.byteToInt(acceptData, 125);
				int pageNo = ByteUtil.byteToInt(acceptData, 125 + 4);
				boolean done;
				synchronized (listPages) {
					// Keying by page number means a repeated page overwrites its earlier copy, and
					// the TreeMap joins pages in number order whatever order they arrived in.
					listPages.put(pageNo, PackageAnalyzeUtil.getListMp3FileFromAcceptData(acceptData));
					// Example: with a count of 3, any page numbered 3 or more finishes the list,
					// joining whatever pages are stored at that moment.
					done = pageNo >= pageNum;
					if (done) {
						StringBuilder sb = new StringBuilder();
						for (String page : listPages.values()) {
							sb.append(page);
						}
						musicList = sb.toString();
						listPages.clear();
					}
				}
				// endCall runs outside the lock, so the callback does not run while listPages is
				// held.
				if (done) {
					endCall(transNum, call);
				}
			}
			break;
		case ULMSGTYPE_RES_QUERYSWSTATE:
			// A too short answer keeps the old isSWing but still ends the transaction with
			// success.
			if (acceptData.length >= 126) {
				isSWing = PackageAnalyzeUtil.getisSWingFromAcceptData(acceptData);
			}
			endCall(transNum, call);
			break;
		case ULMSGTYPE_RES_QUERYFUNCOPT:
			// SleepPara @125, then as many whole WakeUpTimerPara as the answer holds.
			if (acceptData.length >= 125 + sleep_len) {
				sleepPara = PackageAnalyzeUtil.getSleepParaFromAcceptData(acceptData, 125);
				// Only whole timers are read: an answer of 125 + 41 + 120 bytes gives 120 / 51 = 2
				// timers, and the 18 bytes left over are ignored.
				int count = (acceptData.length - 125 - sleep_len) / wakeup_len;
				WakeUpTimerPara[] list = new WakeUpTimerPara[count];
				for (int i = 0; i < count; i++) {
					list[i] = PackageAnalyzeUtil.getWakeUpTimerParaFromAcceptData(acceptData,
							125 + sleep_len + i * wakeup_len);
				}
				// The field is swapped only after the new array is complete.
				wakeUpTimerParas = list;
			}
			endCall(transNum, call);
			break;
		default:
			// Other types, including the light answers, go to CommonWifiLight.
			super.ProcessCommonMsg(msgtype, acceptData, transNum, call);
			break;
		}
	}

	/**
	 * There is no failure path here: every handled answer ends with onSucess.
	 */
	private static void endCall(int transNum, IWifiMsgCallback call) {
		TransManger.RemoveItem(transNum);
		if (call != null) {
			call.onSucess();
		}
	}
}
