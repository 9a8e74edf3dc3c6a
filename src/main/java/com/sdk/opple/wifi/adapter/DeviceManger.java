/*
 * Holds the app-wide device registry in one static list and offers lookups on it by MAC (byte-wise
 * Arrays.equals) or by cloud ID, plus filtered copies by type, SKU or flags. Adding, replacing and
 * binding new devices goes through here, and most of these changes are persisted with
 * IxvizoApplication.getDBM().WriteDataBase(). getDeviceList hands out the live list itself, while
 * the filters return new lists.
 */
package com.sdk.opple.wifi.adapter;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.device.BLE.BaseBLEDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiBLEGateway;
import com.sdk.opple.wifi.imethod.ISceneApp;
import com.sdk.opple.wifi.util.SKUUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeviceManger {

	/**
	 * The single shared list; since getDeviceList returns it directly, callers' edits change it
	 * too.
	 */
	private static List<BaseDevice> DeviceList = new ArrayList<BaseDevice>();

    private static List<BaseDevice> RefreshNewDev=new ArrayList<BaseDevice>();
    
	public static List<BaseDevice> getRefreshNewDev() {
		return RefreshNewDev;
	}
	public static void setRefreshNewDev(List<BaseDevice> refreshNewDev) {
		RefreshNewDev = refreshNewDev;
	}
	
	/**
	 * Each MAC removes only its first match in DeviceList.
	 */
	public static void RemoveDevlist(List<BaseDevice> list){
		for(int i=0;i<list.size();i++){
    		RemoveDevice(list.get(i).getMac()); 
    	} 
	}
	
	/**
	 * Removes the first device whose MAC matches byte for byte; returns false when none does.
	 */
	public static boolean RemoveDevice(byte[] Mac){
		for(int i = 0;i<DeviceList.size();i++){
			if(Arrays.equals(Mac, DeviceList.get(i).getMac())){
				DeviceList.remove(i);
				return true;
			}
		}
		return false;
	}	 
	
	/**
	 * Example: devices with IDLs 0, 5 and -1 give a count of 2.
	 */
	public static int getNoCloudIDNum(){
        int num = 0;    
        for(int i=0;i<DeviceList.size();i++){
            if(DeviceList.get(i).getIDL()==0||DeviceList.get(i).getIDL()==-1){
                num++;
            }
        }
        return num; 
    }
	
	public static List<BaseDevice> getDeviceList() { 
		return DeviceList;
	}
	
	public static List<BaseDevice> getWifiList(){
		List<BaseDevice> WifiList = new ArrayList<BaseDevice>();
		for(int i =0;i<DeviceList.size();i++){
			// Keeps device types 0 and 3.
			if(getDeviceList().get(i).getDeviceType()==0||getDeviceList().get(i).getDeviceType()==3)
				WifiList.add(getDeviceList().get(i));
		}
		return WifiList;
	}
	
	public static List<BaseDevice> getAPPSceneList(){
		List<BaseDevice> result = new ArrayList<BaseDevice>();
    	for(int i = 0;i<DeviceList.size();i++){
			if(DeviceList.get(i) instanceof ISceneApp){
				result.add(DeviceList.get(i));
			}
		}
		return result;
	}
	

	public static BaseDevice getDeviceByMac(byte[] Mac) {
		// A null MAC returns null without scanning; otherwise the first match wins.
		if(Mac==null)
			return null;
		int DLlength=DeviceList.size();
		for (int i = 0; i < DLlength; i++) {
			if (Arrays.equals(DeviceList.get(i).getMac(), Mac)) {
				return DeviceList.get(i);
			}
		} 

		return null;
	}
	
	public static BaseDevice getDeviceByIDLIDH(int idl,int idh){
		BaseDevice dev=null;
		// The loop does not stop at a hit, so when several devices share idl and idh the last one
		// is returned.
		for(int i=0;i<DeviceList.size();i++){
			if((DeviceList.get(i).getIDL()==idl)&&(DeviceList.get(i).getIDH()==idh)){
				dev=DeviceList.get(i);
			}
		}
		return dev;
	}
	
	public static void InitDeviceStata(){
		if(DeviceList!=null&&DeviceList.size()>0){
			for(int i=0;i<DeviceList.size();i++){ 
				// Types 1 and 4 keep their connection flag; all others are marked disconnected.
				if(DeviceList.get(i).getDeviceType()!=1&&DeviceList.get(i).getDeviceType()!=4){
					DeviceList.get(i).setIsConnect(false);
				}
				// Every device is marked correct and latest, and not near.
				DeviceList.get(i).setIsCorrect(true);
				DeviceList.get(i).setisLatest(true);
				DeviceList.get(i).setIsNear(false);
			}
		} 
	} 

	/**
	 * Unlike isDeviceInlist, there is no null check, so a null argument throws
	 * NullPointerException.
	 */
	public static boolean isMacInlist(BaseDevice smartDevice) {
		byte[] Mac = smartDevice.getMac() ;
		if (DeviceList != null && DeviceList.size() > 0) {
			for (BaseDevice sd : DeviceList) {
				if (Arrays.equals(sd.getMac(), Mac)) {
					return true;
				}
			}
		}
		return false;
	} 

	public static boolean isDeviceInlist(BaseDevice device) {
		if(device!=null){
			byte[] Mac = device.getMac();
			if (DeviceList != null && DeviceList.size() > 0) {
				for (BaseDevice sd : DeviceList) {
					if (Arrays.equals(sd.getMac(), Mac)) {
						return true;
					}
				}
			}
		}		
		return false;
	} 
	
	public static boolean isDeviceInlist(int id) {
		if (DeviceList != null && DeviceList.size() > 0) {
			for (BaseDevice sd : DeviceList) {
				// Matches the id against IDL only; IDH is ignored.
				if (sd.getIDL()== id) {
					return true;
				}
			}
		}
		return false;
	} 

	public static boolean isSameDeviceByMac(BaseDevice smartDevice) {  
		byte[] Mac = smartDevice.getMac();
		if (DeviceList != null && DeviceList.size() > 0) {
			for (BaseDevice sd : DeviceList) {
				if (Arrays.equals(sd.getMac(), Mac)) {
					// On a match the stored device takes over the incoming one's data, so this
					// check has a side effect.
					sd.UpdateSmartDevice(smartDevice);
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isSameDeviceBLE(BaseDevice smartDevice) {  
		byte[] Mac = smartDevice.getMac();
		List<BaseDevice> list=getBLEList(); 
		if (list!= null && list.size() > 0) {
			for (BaseDevice sd : list) {
				if (Arrays.equals(sd.getMac(), Mac)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static List<BaseDevice> getBLEList(){
	    List<BaseDevice> BLEList = new ArrayList<BaseDevice>();
        for(int i =0;i<DeviceList.size();i++){
            // A device counts as BLE when the first byte of getExtra2() is 4 or 1.
            if(getDeviceList().get(i).getExtra2()[0] ==4||getDeviceList().get(i).getExtra2()[0]==1)
                BLEList.add(getDeviceList().get(i));
        }
        return BLEList;
	}
	
	/**
	 * Matches stored devices on the first six MAC bytes; tempMac is 8 bytes with bytes 6 and 7
	 * left at 0, so dev's MAC must be 8 bytes ending in two zero bytes. Example: for dev b0..b5 0
	 * 0, a stored b0..b5 0 1 is removed, while the stored b0..b5 0 0 itself stays.
	 */
	public static void RemoveVirDevice(BaseDevice dev){ 
		Iterator<BaseDevice> iter = DeviceList.iterator(); 
		if (dev != null) {
			byte[] Mac = dev.getMac();
			byte[] tempMac = new byte[8];
			while (iter.hasNext()) {
				BaseDevice tempSD = iter.next();
				for (int i = 0; i < 6; i++) {
					tempMac[i] = tempSD.getMac()[i];
				} 
				if (Arrays.equals(Mac, tempMac)) {
					if (tempSD.getMac()[6] != 0|| tempSD.getMac()[7] != 0) {
						// Removing through the iterator is what allows removal during the scan
						// without ConcurrentModificationException.
						iter.remove();
					}
				}
			}
		}
	}
	
	public static List<BaseDevice> getIndepentList(){
		List<BaseDevice> list=new ArrayList<BaseDevice>();
		for(int i=0;i<DeviceList.size();i++){
			// Excludes type 2.
			if(DeviceList.get(i).getDeviceType()!=2){
				list.add(DeviceList.get(i));
			}
		}
		return list;
	}
	
	public static void MergeDevice(List<BaseDevice> list){ 
		// Into an empty registry every entry is added, duplicates included.
		if(DeviceList.size()==0){
			for(int i=0;i<list.size();i++){
				DeviceList.add(list.get(i));
			}
		}else{
			for(int i=0;i<list.size();i++){ 
                boolean inlist=false;
                byte[] Mac = list.get(i).getMac(); 
				for (BaseDevice sd : DeviceList) {
					// Every stored device with this MAC gets the description and shared flag; the
					// incoming device is added only if none matched, so a repeated MAC in the list
					// updates the copy added earlier.
					if (Arrays.equals(sd.getMac(), Mac)) {
	                    sd.setAucDesc(list.get(i).getAucDesc());
	                    sd.setShare(list.get(i).isShared());
						inlist=true;
					}
				} 
                if(!inlist){
                	DeviceList.add(list.get(i));
                }
			}
		}
	}
	
	public static void DisconectBLEDev(){
	    List<BaseDevice> blelist=getBLEList();
	    for(int i=0;i<blelist.size();i++){
	        BaseBLEDevice dev=(BaseBLEDevice)blelist.get(i);
	        dev.SEND_DISCONNECT();
	    }
	}

	public static short GetSKUNum(int sku){
		short classsku = 0;
		for(int i =0;i<DeviceList.size();i++){
			if(DeviceList.get(i).getClassSKU()==sku){
				classsku++;
			}
		}
		return classsku;
	}
	
	/**
	 * Replaces by MAC; the new device goes to the end of the list and the change is saved at once.
	 */
	public static void ChangeDevSKU(BaseDevice newdev){
		RemoveDevice(newdev.getMac());
		DeviceList.add(newdev);  
		IxvizoApplication.getDBM().WriteDataBase();
	}
	
	public static List<BaseDevice> GetBLEGateWayList(){
		List<BaseDevice> list=new ArrayList<BaseDevice>();
		for(int i=0;i<DeviceList.size();i++){
			if(DeviceList.get(i).getClassSKU()==SKUUtil.SKU_BLEGATEWAY){
			    list.add(DeviceList.get(i));
			}  
		}
		return list; 
	} 
	
	public static void ProcessNewDev(BaseDevice device){
        // A MAC already in the list makes this a no-op; otherwise bind is sent twice, the local
        // password is set to the MAC, and the device is marked connected, not shared, added and
        // saved.
        if (!isDeviceInlist(device)) {
            device.SEND_BINDDEVICE();
            device.SEND_BINDDEVICE();
            device.setLocalPWD(device.getMac());
			device.setIsConnect(true);
			device.setShare(false);
			DeviceList.add(device);
			IxvizoApplication.getDBM().WriteDataBase();
		}
	}
	
	
	/**
	 * New children get the same setup as in ProcessNewDev but no per-device bind; a WifiBLEGateway
	 * parent binds all children at once, and the database is written once after the loop even when
	 * nothing was added.
	 */
	public static void ProcessBLENewDevList(List<BaseDevice> list,BaseDevice fatherdev){
	    for(int i=0;i<list.size();i++){
            if (!isDeviceInlist(list.get(i))) {
                BaseDevice device=list.get(i);
                device.setLocalPWD(device.getMac());
                device.setIsConnect(true);
                device.setShare(false);
                DeviceList.add(list.get(i));               
            }
	    }
        if(fatherdev instanceof WifiBLEGateway){
            WifiBLEGateway dev=(WifiBLEGateway)fatherdev;
            dev.BindAllChildDev(null);//绑定所有子设备
        }        
        IxvizoApplication.getDBM().WriteDataBase();
	}
	
	/**
	 * Public, static and mutable, starting true; any class can change it.
	 */
	public static boolean isTokenCorrect=true;	
}
