/*
 * Drives a Wi-Fi gateway for BLE mesh child devices. SEND_SEARCH_BLEDEVICE clears tempdevlist,
 * sets searching, sends the search request and starts a polling thread. ProcessCommonMsg then adds
 * each reported device to tempdevlist until an end marker (byte 124 == 12) arrives or the poll
 * reaches 70 s. Either way searching is cleared and the collected list goes to
 * SyncDeviceUtil.AddNewListDevice. A device in DeviceManger counts as a child when its father MAC
 * equals this gateway's MAC. Removal and BindAllChildDev both work from that child list.
 */
package com.sdk.opple.wifi.device;

import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BLEMesh.BaseBLEMeshDevice;
import com.sdk.opple.wifi.model.ALLPacketModel;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class WifiBLEGateway extends CommonWifiLight {

	public static final int ULMSGTYPE_REQ_SEARCHBLEDEVICE = 35717120;
	public static final int ULMSGTYPE_RES_SEARCHBLEDEVICE = 35782656;
	
	public static final int ULMSGTYPE_REQ_BINDALLDEV = 35061760;
	public static final int ULMSGTYPE_RES_BINDALLDEV = 35127296;
	
	public static final int ULMSGTYPE_REQ_SENDALL = 37552128; //封装数据包
	public static final int ULMSGTYPE_RES_SENDALL = 37617664;	
	
	public static final int ULMSGTYPE_REQ_SIMUMSG = 37289984; //封装普通数据包
	public static final int ULMSGTYPE_RES_SIMUMSG = 37355520;	
	
	/**
	 * ProcessCommonMsg fills this list while the polling thread reads its size, so it is wrapped
	 * as a synchronized list.
	 */
	List<BaseDevice> tempdevlist = Collections.synchronizedList(new ArrayList<BaseDevice>());
	/**
	 * Marked volatile so the polling loop sees the false written by ProcessCommonMsg when the end
	 * marker arrives.
	 */
	volatile boolean searching = false;
	/**
	 * The search request waits up to 78000 ms, but the polling loop ends the search and its
	 * transaction at 78000 - 8000 = 70000 ms, before that timeout.
	 */
	int searchtime = 78000;
	/**
	 * A new search clears devices collected by any earlier search, since the list and the flag are
	 * shared fields.
	 */
	public void SEND_SEARCH_BLEDEVICE(final IWifiMsgCallback callback) {
		tempdevlist.clear();
		searching = true;
		byte[] msg = new byte[22];
        // The payload is 22 bytes with the MAC in bytes 6..11; every other byte stays zero.
        System.arraycopy(getMac(), 0, msg, 6, 6);
		final int trans = FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SEARCHBLEDEVICE, msg, 2, searchtime, callback);
        final long oritime = System.currentTimeMillis();
        IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The deadline is checked once per second, so the end can come up to about 1 s
					// after the 70 s mark. If ProcessCommonMsg clears searching first, the loop
					// exits without calling back.
					while (searching) {
						Thread.sleep(1000);
						long nowtime = System.currentTimeMillis();
						if (nowtime - oritime >= searchtime-8000) {
							// Ends the transaction, so its 78 s timeout does not call back again.
							TransManger.RemoveItem(trans);
							// When devices were found they are handed to AddNewListDevice with the
							// caller's callback; otherwise the caller gets onTimeout.
							if (tempdevlist.size() > 0)
								SyncDeviceUtil.AddNewListDevice(tempdevlist,	WifiBLEGateway.this, callback);
							else
								callback.onTimeout();
							searching = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}

    /**
     * Reuses the search message type. It copies the MAC into bytes 6..11 and the first eight MAC
     * bytes into bytes 14..21, and sends with no callback.
     */
    public void SEND_SET_BLENETKEY() {
		byte[] msg = new byte[22];
        System.arraycopy(getMac(), 0, msg, 6, 6);
        System.arraycopy(getMac(), 0, msg, 14, 8);
		FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_SEARCHBLEDEVICE, msg, 2, 3000,null);
	}
	
	public void SEND_CHILDSCENE(List<ALLPacketModel> modellist){
		int type = ULMSGTYPE_REQ_SENDALL;
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<modellist.size();i++){
			
			// Each model's msgtype is overwritten before serialization, so the caller's list
			// objects are changed.
			modellist.get(i).msgtype = 53411840;
			sb.append(modellist.get(i).GetHexStr());
			
		}
		byte[] msgtemp = ByteUtil.hexStrToByte(sb.toString()); //本次封装的不同操作指令所占的字节数
		// The payload is a 4-byte count followed by the concatenated bodies. For example, 3 models
		// with 10 bytes each give 4 + 30 = 34 bytes.
		byte[] msg = new byte[4+msgtemp.length];//头四个字节表示封装的操作数量
		
		System.arraycopy(ByteUtil.intToByte(modellist.size()), 0, msg, 0, 4);
		
 
		System.arraycopy(msgtemp, 0, msg, 4, msgtemp.length);
		
		FastPackageUtil.SEND_Common(this, type, msg, 2, 3000, null);
		
	}
	public void SEND_BROADSCENE(List<ALLPacketModel> modellist){
		int type = ULMSGTYPE_REQ_SIMUMSG;
		// Only the first model is sent, with the first two bytes of its body dropped; a 10-byte
		// body gives an 8-byte payload. An empty list sends nothing.
		if(modellist.size()>0){
			byte orimsg[] = modellist.get(0).msgbody; 
			byte msg[] =  new byte[orimsg.length-2];
			System.arraycopy(orimsg, 2, msg, 0, msg.length);
			FastPackageUtil.SEND_Common(this, type, msg, 2, 3000, null);
		}

		
		
	}
	
	//获取所有子设备
	public List<BaseBLEMeshDevice> GetChildDeviceList(){
		// Scans the global device list and compares MAC contents with Arrays.equals, not
		// references.
		List<BaseBLEMeshDevice> list = new ArrayList<BaseBLEMeshDevice>();
		for(int i=0;i<DeviceManger.getDeviceList().size();i++){
			BaseDevice tempdev = DeviceManger.getDeviceList().get(i);
			if(tempdev instanceof BaseBLEMeshDevice){
				//父设备相等
				if(Arrays.equals(this.getMac(), ((BaseBLEMeshDevice)tempdev).getFather_mac())){
					list.add((BaseBLEMeshDevice)tempdev);
				}
			}
		}
		return list;
	}
	

	//获取子设备和本设备集合（删除时用到）
	public List<BaseDevice> GetFatherandChildList(){
		// Children come first and the gateway itself last.
		List<BaseDevice> templist = new ArrayList<BaseDevice>();
		List<BaseBLEMeshDevice> child = this.GetChildDeviceList();
		for(int i=0;i<child.size();i++)templist.add(child.get(i));
		templist.add(this);//本设备加到列表
		return templist;
	}
	/**
	 * Removes the gateway and its children locally, saves the database, then requests cloud
	 * deletion with no callback.
	 */
	@Override
	public void SEND_REMOVEDEVICE(){
		List<BaseDevice> templist = GetFatherandChildList();
		DeviceManger.RemoveDevlist(templist);
		IxvizoApplication.getDBM().WriteDataBase();
		SyncDeviceUtil.DelCloudDeviceList(templist, null);
	}
	/**
	 * Unlike the overload above, this version only requests the cloud deletion; it does not touch
	 * the local list or the database.
	 */
	@Override
	public void SEND_REMOVEDEVICE(IWifiMsgCallback callback){
		List<BaseDevice> templist = GetFatherandChildList();
		SyncDeviceUtil.DelCloudDeviceList(templist, callback);
	}
	@Override
	public void SEND_BINDDEVICE() {
		// Binding the gateway also pushes the BLE net key after the normal bind.
		super.SEND_BINDDEVICE();
		this.SEND_SET_BLENETKEY();
	}
	@Override
	public void ProcessCommonMsg(int msgtype, byte[] acceptData,int transNum,final IWifiMsgCallback call){
		switch (msgtype) {
		case ULMSGTYPE_RES_SEARCHBLEDEVICE: 
			// Replies of 124 bytes or fewer are ignored, because byte 124 decides between end of
			// search and a found device.
			if(acceptData == null || acceptData.length <= 124){
				break;
			}
			// For the end marker, a caller with a callback gets its transaction removed and
			// receives either the found devices or onSucess. Clearing searching in every case
			// stops the polling thread before its timeout path runs.
			if(acceptData[124]==12){
				if(call!=null){
					TransManger.RemoveItem(transNum);
					if(tempdevlist.size()>0)
						SyncDeviceUtil.AddNewListDevice(tempdevlist,this, call);
					else
						call.onSucess();
				}
				searching = false;
			}//搜到设备加入列表中
			else{
				// Unknown MACs go into tempdevlist at most once per IDL. Devices already in
				// DeviceManger are re-bound instead of being added.
				BaseDevice smartDevice = PackageAnalyzeUtil.getSmartDeviceFromAcceptData(acceptData);
				if (smartDevice != null) {
					// 现存设备列表中没有此Mac地址,才添加到列表
					boolean isnew = DeviceManger.isSameDeviceByMac(smartDevice) == false;
					if (isnew) {
						boolean isexist = isintempList(smartDevice);
						if(isexist==false){
							tempdevlist.add(smartDevice);
							Log.d("roger", "有ID设备 " + smartDevice.getAucDesc());
						}
					} else {
						DeviceManger.getDeviceByMac(smartDevice.getMac()).SEND_BINDDEVICE();
					}
				}
			}

			break;
		case ULMSGTYPE_RES_BINDALLDEV:
			if(call!=null){
				TransManger.RemoveItem(transNum);
				call.onSucess();
			}
			break;
		}		
	} 
	
	public void BindAllChildDev(final IWifiMsgCallback callback) {
		List<BaseBLEMeshDevice> devlist = this.GetChildDeviceList(); 
		// These four bytes fill each child's 4-byte field in the bind payload.
		byte[] bindmsg = {(byte)0x40,(byte)0x00,(byte)0x00,(byte)0x00}; 

		
	
		// The layout is 8 bytes of op time, a 2-byte time-zone offset in minutes, a 4-byte count,
		// then 12 bytes per child (8 MAC bytes, then bindmsg). For example, 2 children give 10 +
		// 24 + 4 = 38 bytes.
		byte[] msg = new byte[10+devlist.size()*12+4];
		TimeZone tz = TimeZone.getDefault();
		// The raw offset excludes daylight saving. For example, 28 800 000 ms becomes 28 800 000 /
		// 1000 / 60 = 480 minutes.
		short timeoffset = (short)(tz.getRawOffset()/1000/60);
		System.arraycopy(this.getOptimeStruct(), 0, msg, 0, 8);
		System.arraycopy(ByteUtil.shortToByte(timeoffset), 0, msg, 8, 2);
		System.arraycopy(ByteUtil.intToByte(devlist.size()), 0, msg, 10, 4);
		for(int i=0;i<devlist.size();i++){
			System.arraycopy(devlist.get(i).getMac(), 0, msg, i*12+14, 8);
			System.arraycopy(bindmsg, 0, msg, i*12+14+8, 4);
		}
        FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_BINDALLDEV, msg, 2, 3000, callback);

	}	
	
	
	/**
	 * Matches on getIDL rather than MAC. An empty list returns false without scanning.
	 */
	boolean isintempList(BaseDevice dev){
		boolean result = false;
		if(tempdevlist.size() == 0){	
			result = false;
		}else{
			for(int i=0;i<tempdevlist.size();i++){
				if(tempdevlist.get(i).getIDL() == dev.getIDL()){
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
