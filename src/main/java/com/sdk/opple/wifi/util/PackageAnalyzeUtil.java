/*
 * Decodes received byte packets into model objects by reading fixed byte offsets: lamp state,
 * device identity, sleep and wake-up timer settings, an MP3 file listing and a list of Ehome
 * devices. Every field is read through ByteUtil helpers. Device objects are created by
 * SKUUtil.getDeiveTypeBySku from the SKU found in the packet, so the concrete subclass and its
 * device type are set before the identity fields are filled in. Only getEhomeListFromAcceptData
 * checks the array length; the other methods expect a packet at least as long as their highest
 * offset.
 */
package com.sdk.opple.wifi.util;

import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.device.BLEMesh.BaseBLEMeshDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.model.SleepPara;
import com.sdk.opple.wifi.model.WakeUpTimerPara;

import java.util.ArrayList;
import java.util.List;

public class PackageAnalyzeUtil {
	/**
	 * Reads a state block that starts at index 1; byte 0 is not read. Switch, brightness and
	 * control type are single bytes at 1 to 3, and RGB sits at 4 to 6. CCT and hue are two-byte
	 * values at 7 and 9, and saturation is at 11. Two four-byte floats follow at 12 and 16, then
	 * five four-byte PWM values ending at byte 39, so the packet must hold at least 40 bytes.
	 */
	public static DeviceState getStateDeviceStateFromAcceptData(byte[] acceptData) {
		DeviceState mState = new DeviceState();
		byte mSwitch = acceptData[1];
		short mBright = ByteUtil.byteToByte(acceptData, 2);
		byte mCtrlType = acceptData[3];
		short mRedColor = ByteUtil.byteToByte(acceptData, 4);
		short mGreenColor = ByteUtil.byteToByte(acceptData, 5);
		short mBlueColor = ByteUtil.byteToByte(acceptData, 6);
		short mCct = ByteUtil.byteToShort(acceptData, 7);
		short mHue = ByteUtil.byteToShort(acceptData, 9);
		short mSat = ByteUtil.byteToByte(acceptData, 11);
		float mCx = ByteUtil.byteToFloat(acceptData, 12);
		float mCy = ByteUtil.byteToFloat(acceptData, 16);
		int mPWM_FREQ = ByteUtil.byteToInt(acceptData, 20);
		int mPWM_R = ByteUtil.byteToInt(acceptData, 24);
		int mPWM_G = ByteUtil.byteToInt(acceptData, 28);
		int mPWM_B = ByteUtil.byteToInt(acceptData, 32);
		int mPWM_W = ByteUtil.byteToInt(acceptData, 36);

		mState.setSwitch(mSwitch);
		mState.setBright(mBright);
		mState.setCtrlType(mCtrlType);
		mState.setRedColor(mRedColor);
		mState.setGreenColor(mGreenColor);
		mState.setBlueColor(mBlueColor);
		mState.setCct(mCct);
		mState.setHue(mHue);
		mState.setSat(mSat);
		mState.setCx(mCx);
		mState.setCy(mCy);
		mState.setPWM_FREQ(mPWM_FREQ);
		mState.setPWM_R(mPWM_R);
		mState.setPWM_G(mPWM_G);
		mState.setPWM_B(mPWM_B);
		mState.setPWM_W(mPWM_W);

		return mState;
	}
	
	/**
	 * Uses the same layout as getStateDeviceStateFromAcceptData, shifted 24 bytes later. The
	 * switch is at 25 instead of 1, and the last PWM value is at 60 instead of 36, so the packet
	 * needs at least 64 bytes.
	 */
	public static DeviceState getBLEStateDeviceStateFromAcceptData(byte[] acceptData) {
		DeviceState mState = new DeviceState();
		byte mSwitch = acceptData[25];
		short mBright = ByteUtil.byteToByte(acceptData, 26);
		byte mCtrlType = acceptData[27];
		short mRedColor = ByteUtil.byteToByte(acceptData, 28);
		short mGreenColor = ByteUtil.byteToByte(acceptData, 29);
		short mBlueColor = ByteUtil.byteToByte(acceptData, 30);
		short mCct = ByteUtil.byteToShort(acceptData, 31);
		short mHue = ByteUtil.byteToShort(acceptData, 33);
		short mSat = ByteUtil.byteToByte(acceptData, 35);
		float mCx = ByteUtil.byteToFloat(acceptData, 36);
		float mCy = ByteUtil.byteToFloat(acceptData, 40);
		int mPWM_FREQ = ByteUtil.byteToInt(acceptData, 44);
		int mPWM_R = ByteUtil.byteToInt(acceptData, 48);
		int mPWM_G = ByteUtil.byteToInt(acceptData, 52);
		int mPWM_B = ByteUtil.byteToInt(acceptData, 56);
		int mPWM_W = ByteUtil.byteToInt(acceptData, 60);

		mState.setSwitch(mSwitch);
		mState.setBright(mBright);
		mState.setCtrlType(mCtrlType);
		mState.setRedColor(mRedColor);
		mState.setGreenColor(mGreenColor);
		mState.setBlueColor(mBlueColor);
		mState.setCct(mCct);
		mState.setHue(mHue);
		mState.setSat(mSat);
		mState.setCx(mCx);
		mState.setCy(mCy);
		mState.setPWM_FREQ(mPWM_FREQ);
		mState.setPWM_R(mPWM_R);
		mState.setPWM_G(mPWM_G);
		mState.setPWM_B(mPWM_B);
		mState.setPWM_W(mPWM_W);

		return mState;
	}

	/**
	 * Identity fields start at 125: a two-byte agent flag, the four-byte SKU at 127, source type
	 * at 131 and an 8-byte MAC at 133. Object type is at 141, ID low and high at 143 and 147,
	 * version at 151, IP at 155 and port at 159. A 14-byte name sits at 161 and the clean byte at
	 * 175. The fake ID is a long read at 68, outside this block. The result may be null because of
	 * the check at the end.
	 */
	public static BaseDevice getSmartDeviceFromAcceptData(byte[] acceptData) {
		short agentFlag = ByteUtil.byteToShort(acceptData, 125);
		int classsku = ByteUtil.byteToInt(acceptData, 127);
		short sourceType = ByteUtil.byteToShort(acceptData, 131);
		byte[] Macbyte = ByteUtil.byteToMacAddr(acceptData, 133);
		short objectType = ByteUtil.byteToShort(acceptData, 141);
		int objectIDL = ByteUtil.byteToInt(acceptData, 143);
		int objectIDH = ByteUtil.byteToInt(acceptData, 147);
		int version = ByteUtil.byteToInt(acceptData, 151);
		String localIP = ByteUtil.byteToStringIP(acceptData, 155);
		int localPort = ByteUtil.byteToIntPort(acceptData, 159);
		String aucDesc = ByteUtil.byteToLightName(acceptData, 161, 14);
		byte bClean = acceptData[175];
		long fakeid = ByteUtil.byteToLong(acceptData, 68);
		// The SKU is resolved first, so that every setter below acts on the concrete subclass
		// whose device type SKUUtil has already set.
		BaseDevice mDevice = SKUUtil.getDeiveTypeBySku(classsku);
		mDevice.setAgentFlag(agentFlag);
		mDevice.setClassSKU(classsku);
		mDevice.setSourceType(sourceType);
		mDevice.setMac(Macbyte);
		mDevice.setObjectType(objectType);
		mDevice.setIDL(objectIDL);
		mDevice.setIDH(objectIDH);
		mDevice.setLocalIP(localIP);
		mDevice.setLocalPort(localPort);
		mDevice.setAucDesc(aucDesc);
		mDevice.setVersion(version);
		mDevice.setFakeID(fakeid);
		// Any clean byte other than 0x40 calls setClean(true); for 0x40, setClean is never called
		// here.
		if (bClean != 0x40)
			mDevice.setClean(true);
		
		// Bluetooth mesh devices carry their parent's data after the common fields
		if(mDevice.getDeviceType() == 3)
		{
			int father_ID = ByteUtil.byteToInt(acceptData, 0xB1);
			int father_mcu_id = ByteUtil.byteToInt(acceptData, 0xB5);
			int father_key_id = ByteUtil.byteToInt(acceptData, 0xB9);
			// The 8 bytes at 0xBD (189 to 196) are copied into a new array, so the device holds
			// its own parent MAC rather than sharing the packet buffer.
			byte[] fathermac = new byte[8];
			
			System.arraycopy(acceptData, 0xBD, fathermac, 0, 8);
			((BaseBLEMeshDevice)mDevice).setFather_mac(fathermac);
		}
		
		// When the application's internet-need preference is on and isIDIllegal returns false, the
		// device is logged with its name and replaced by null, so callers must handle a null
		// result.
		if (IxvizoApplication.getSPU().getInternetneed()&&!mDevice.isIDIllegal()) {
			Log.d("PackageAnalyzeUtil", "\u65e0ID\u8bbe\u5907 "+mDevice.getAucDesc());
			mDevice = null;
		}
		return mDevice;
	}

	/**
	 * Reads a 41-byte block starting at index: the luminance flag, a two-byte run time at +1,
	 * start and end luminance at +3 and +4, and a 32-byte music file field from +5 to +36. The
	 * two-byte volume run time is at +37, with start and end volume at +39 and +40.
	 */
	public static SleepPara getSleepParaFromAcceptData(byte[] acceptData, int index) {
		byte mUcLumiFlag = acceptData[index];
		short mUcLumiRunTime = ByteUtil.byteToShort(acceptData, index + 1);
		short mUcLumiFrom = ByteUtil.byteToByte(acceptData, index + 3);
		short mUcLumiTo = ByteUtil.byteToByte(acceptData, index + 4);
		byte[] mUcMusicFile = ByteUtil.byteToByteArray(acceptData, index + 5, 32);
		short mUcVolumeRunTime = ByteUtil.byteToShort(acceptData, index + 37);
		byte mUcVolumeFrom = acceptData[index + 39];
		byte mUcVolumeTo = acceptData[index + 40];
		return new SleepPara(mUcLumiFlag, mUcLumiRunTime, mUcLumiFrom, mUcLumiTo, mUcMusicFile, mUcVolumeRunTime,
				mUcVolumeFrom, mUcVolumeTo);
	}

	/**
	 * Reads hour, minute and the disable byte at index to index+2, then seven timer flag bytes at
	 * +3 to +9. The 41-byte sleep block follows at +10, so the record spans 51 bytes; for example,
	 * index 125 ends at byte 175.
	 */
	public static WakeUpTimerPara getWakeUpTimerParaFromAcceptData(byte[] acceptData, int index) {
		byte mUcHour = acceptData[index];
		byte mUcMin = acceptData[index + 1];
		byte disable = acceptData[index + 2];
		byte[] mUcTimerFlag = ByteUtil.byteToByteArray(acceptData, index + 3, 7);
		SleepPara mSleepPara = getSleepParaFromAcceptData(acceptData, index + 10);
		return new WakeUpTimerPara(mSleepPara, mUcTimerFlag, mUcHour, mUcMin, disable);
	}

	/**
	 * Returns the single byte at 125, the same offset where the identity and file-list payloads
	 * begin.
	 */
	public static byte getisSWingFromAcceptData(byte[] acceptData) {
		return acceptData[125];
	}

	public static String getListMp3FileFromAcceptData(byte[] acceptData) {
		String mFileList = "";
		// Page count and current page number are four-byte values at 125 and 129. Names are read
		// only when the count is non-negative and the page number does not exceed it; otherwise
		// the empty initial value is returned. For example, count 3 with page 4 yields no names.
		int mFilePageNum = ByteUtil.byteToInt(acceptData, 125);
		int mFilePageNo = ByteUtil.byteToInt(acceptData, 125 + 4);

		if (mFilePageNum >= 0 && mFilePageNo <= mFilePageNum) {
			// The list text is a 256-byte field starting at 133, right after the two page values.
			mFileList = ByteUtil.byteToString(acceptData, 125 + 8, 256);
		}
		return mFileList;
	}

	/**
	 * Byte 1 gives the record count. Each 36-byte record starts at 2 + i*36 and holds the SKU (4
	 * bytes), MAC (8), ID low and high (4 each) and a 16-byte name. A null array or one shorter
	 * than 2 bytes yields an empty list.
	 */
	public static List<BaseDevice> getEhomeListFromAcceptData(byte[] acceptData) {
		List<BaseDevice> SDList = new ArrayList<BaseDevice>();
		if (acceptData == null || acceptData.length < 2) {
			return SDList;
		}
		int DeviceNum = ByteUtil.byteToShort(acceptData[1]);
		// The loop stops at the declared count or at the last complete record, whichever comes
		// first. With a 74-byte array, record 0 ends at 38 and record 1 at 74, so at most two
		// records are read even if byte 1 says 5.
		for (int i = 0; i < DeviceNum && i * 36 + 38 <= acceptData.length; i++) {
			int classsku = ByteUtil.byteToInt(acceptData, i * 36 + 2);
			byte[] Macbyte = ByteUtil.byteToMacAddr(acceptData, i * 36 + 6);
			int objectIDL = ByteUtil.byteToInt(acceptData, i * 36 + 14);
			int objectIDH = ByteUtil.byteToInt(acceptData, i * 36 + 18);
			String aucDesc = ByteUtil.byteToLightName(acceptData, i * 36 + 22, 16);
			// Only SKU, MAC, IDs and name are set here; the device type comes from
			// getDeiveTypeBySku and is never read from the packet.
			BaseDevice smartDevicetemp = SKUUtil.getDeiveTypeBySku(classsku);

			smartDevicetemp.setClassSKU(classsku);
			smartDevicetemp.setMac(Macbyte);
			smartDevicetemp.setIDL(objectIDL);
			smartDevicetemp.setIDH(objectIDH);
			smartDevicetemp.setAucDesc(aucDesc);
			SDList.add(smartDevicetemp);
		}
		return SDList;
	}

}
