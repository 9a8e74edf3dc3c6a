/*
 * Parses raw reply packets from devices into model objects. Device search replies are cut after a
 * 124-byte header and handed to SKUUtil to build a typed device, while single-field readers take
 * the byte at index 125. A discovered device whose id check fails is never returned; it may
 * instead be queued in DevDiscover's no-id list and reported through its callback. Cloud-id list
 * replies are parsed as fixed 36-byte records. Only the two search parsers check lengths; the
 * other readers assume the packet is long enough.
 */
package sdk.util;

import com.renvinix.znlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.callback.ILinkCallback;
import sdk.device.BaseDevice;
import sdk.link.DevDiscover;
import sdk.link.OppleLinkManger;
import sdk.model.SearchData;
import sdk.model.SleepPara;
import sdk.model.WakeUpTimerPara;

/**
 *
 * 包文解析类
 */
public class PackageAnalyzeUtil {
    /**
	 * 搜索设备
	 *
	 * @param acceptdata
	 * @return
	 */
	public static BaseDevice getSmartDeviceFromAcceptData(byte[] acceptdata) {
		BaseDevice mDevice = null;
		// Shorter packets give null; a packet of exactly 124 bytes passes and yields an empty
		// search payload.
		if (acceptdata == null || acceptdata.length < 124) {
			LogUtils.print("获取到设备：null");
			return null;
		}
		// 跳过124字节的包头，剩余为搜索数据
		byte[] searchdata = new byte[acceptdata.length - 124];
		System.arraycopy(acceptdata, 124, searchdata,
				0, searchdata.length);

		// The logging below dereferences the result, so this path requires a non-null device from
		// SKUUtil.
		mDevice = SKUUtil.getDeviceTypeBySearcgData(searchdata);
		LogUtils.print("搜索包数据："
				+ ByteUtil.byteToHexStringNoBlank(searchdata));
		LogUtils.print("云id:"+mDevice.getIDL());
		// A device failing isIDCorrect is dropped; when the link manager's isContinue() is true it
		// is first logged, added to the no-id list and reported through onMessage(0).
		if (!mDevice.isIDCorrect()) {
			if(OppleLinkManger.isContinue()) {
				LogUtils.print(" 云id检测: 获取到id错误设备："
						+ mDevice.getAucDesc());
				LogAnaUtil.APLink_LogCache(-1, "无ID设备??"
						+ mDevice.getAucDesc() + "??"
						+ ByteUtil.byteToHexStringNoBlank(mDevice.getMac()) + "??" + mDevice.getClassSKU() + "??"
						+ mDevice.getVersion());
				DevDiscover.getNoIDDevlist().add(mDevice);
				if(DevDiscover.foundCallback != null) {
					((ILinkCallback) DevDiscover.foundCallback).onMessage(0);
				}
			}
			mDevice = null;
		}
		if (null != mDevice) {
			LogUtils.print(" 云id检测: 获取到设备："
					+ mDevice.getAucDesc() + " classsku:0x" + Integer.toHexString(mDevice.getClassSKU()));
		} else{
			LogUtils.print("获取到设备：null");
		}

		return mDevice;
	}
	/**
	 * 获取sleep参数value
	 *
	 * @param acceptdata
	 * @param offset
	 * @return
	 */
	public static SleepPara getSleepParaFromAcceptData(byte[] acceptdata, int offset) {

		SleepPara mSleepPara = null;

		// Reads a 41-byte sleep record from offset: flag at +0, lumi run time at +1 (two bytes),
		// lumi from and to at +3 and +4, a 32-byte music file at +5, volume run time at +37 (two
		// bytes), volume from and to at +39 and +40. The array must hold at least offset+41 bytes.
		byte mUcLumiFlag = acceptdata[offset];
		short mUcLumiRunTime = ByteUtil.byteToShort(acceptdata, offset + 1);
		short mUcLumiFrom = ByteUtil.byteToByte(acceptdata, offset + 3);
		short mUcLumiTo = ByteUtil.byteToByte(acceptdata, offset + 4);
		byte[] mUcMusicFile = ByteUtil.byteToByteArray(acceptdata, offset + 5, 32);
		short mUcVolumeRunTime = ByteUtil.byteToShort(acceptdata, offset + 37);
		byte mUcVolumeFrom = acceptdata[offset + 39];
		byte mUcVolumeTo = acceptdata[offset + 40];

		mSleepPara = new SleepPara(mUcLumiFlag, mUcLumiRunTime, mUcLumiFrom,
				mUcLumiTo, mUcMusicFile, mUcVolumeRunTime, mUcVolumeFrom,
				mUcVolumeTo);
		return mSleepPara;
	}

	/**
	 * 获取闹钟参数value
	 *
	 * @param acceptdata
	 * @param offset
	 * @return
	 */
	public static WakeUpTimerPara getWakeUpTimerParaFromAcceptData(byte[] acceptdata, int offset) {
		WakeUpTimerPara mWakeUpTimerPara = null;
			// Hour, minute and disable byte sit at +0 to +2, seven timer flag bytes at +3 to +9,
			// then a sleep record at +10, so the whole record spans 51 bytes (10 + 41).
			byte mUcHour = acceptdata[offset];
			byte mUcMin = acceptdata[offset + 1];
			byte disable = acceptdata[offset + 2];
			byte[] mUcTimerFlag = ByteUtil.byteToByteArray(acceptdata, offset + 3, 7);
			SleepPara mSleepPara = getSleepParaFromAcceptData(acceptdata, offset + 10);
			mWakeUpTimerPara = new WakeUpTimerPara(mSleepPara, mUcTimerFlag, mUcHour, mUcMin, disable);
		return mWakeUpTimerPara;
	}

	/**
	 * 获取SWing状态
	 * 
	 * @param acceptdata
	 * @return
	 */
	public static byte getisSWingFromAcceptData(byte[] acceptdata) {
		// Needs at least 126 bytes in the packet.
		byte mUcSwing = acceptdata[125];
		return mUcSwing;
	}

	/**
	 * 获取小夜灯模式
	 *
	 * @param acceptdata
	 * @return
	 */
	public static int getNightmodeFromAcceptData(byte[] acceptdata) {
		int mUcNightmode = 0;
			byte mUcNightmodeOri = acceptdata[125];
			// The byte is sign-extended into the int, so a raw 0xFF gives -1.
			mUcNightmode = mUcNightmodeOri;
		return mUcNightmode;
	}

	/**
	 * 获取云端音乐名称
	 * 
	 * @param acceptdata
	 * @return
	 */
	public static String getListMp3FileFromAcceptData(byte[] acceptdata) {

		String mFileList = "";
		// Page count and page number are ints at 125 and 129; the 256-byte list text starts at 133
		// and is read only when the count is non-negative and the page number does not exceed it,
		// so count 3 with page 2 reads text while page 4 gives an empty string.
		int mFilePageNum = ByteUtil.byteToInt(acceptdata,
				125);
		int mFilePageNo = ByteUtil.byteToInt(acceptdata,
				125 + 4);

		if (mFilePageNum >= 0 && mFilePageNo <= mFilePageNum) {
			mFileList = ByteUtil.byteToString(acceptdata,
					125 + 8, 256);
		}
		return mFileList;
	}

	/**
	 * 云id搜索
	 *
	 * @param acceptdata
	 * @return
	 */
	public static List<BaseDevice> getEhomeListFromAcceptData(byte[] acceptdata) {
		List<BaseDevice> SDList = new ArrayList<>();
		BaseDevice mDevice = null;

		if (acceptdata == null || acceptdata.length < 2) {
			return SDList;
		}
		// Byte 1 holds the device count and byte 0 is not read; records start at index 2.
		int DeviceNum = ByteUtil.byteToShort(acceptdata[1]);
		// 每个设备信息占36字节
		DeviceNum = Math.min(DeviceNum, (acceptdata.length - 2) / 36);
		// The count is clamped to the records really present: a 74-byte array fits (74-2)/36 = 2
		// records even if byte 1 claims 5.
		for (int i = 0; i < DeviceNum; i++) {
			// Within a record at 2+i*36: class SKU at +0, MAC at +4, object id at +12, 16-byte
			// name at +20.
			int classsku = ByteUtil.byteToInt(acceptdata, 2
					+ i * 36);
			// A search payload is built from the SKU alone so the same SKUUtil factory used by
			// discovery picks the device type; MAC, id and name are then filled in from the
			// record.
			byte[] searchdata = SearchData.GetDevSearchData(classsku);
			mDevice = SKUUtil.getDeviceTypeBySearcgData(searchdata);
			byte[] Macbyte = ByteUtil.byteToMacAddr(acceptdata,
					6 + i * 36);
			mDevice.setMac(Macbyte);
			int objectIDL = ByteUtil.byteToInt(acceptdata,
					14
							+ i * 36);
			mDevice.setIDL(objectIDL);
			String aucDesc = ByteUtil.byteToLightName(acceptdata,
					22 + i
							* 36,16);
			mDevice.setAucDesc(aucDesc);
			mDevice.setIDL(objectIDL);
			SDList.add(mDevice);
		}
		return SDList;
	}
}
