/*
 * Stores app and account settings in one named SharedPreferences file opened with MODE_PRIVATE.
 * Each setter writes one key through the editor created in the constructor and commits it at once.
 * Each getter returns a fixed default when its key is missing. Writers and readers are linked only
 * through the public static key names, so renaming a key leaves earlier saved values unread.
 */
package com.sdk.opple.wifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.opple.wifi.adapter.UserInfoManger;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public static String userid = "USER_ID";
	public static String pwdcloud = "PWD_Cloud";
	public static String transNum = "Trans_Num";
	public static String firstopen = "first";
	public static String sync_time = "sync_time";
	public static String sync_ver= "sync_ver";
	public static String open_times= "open_times";
	public static String log_switch= "log_switch";
	public static String scene_data= "scene_data";
	public static String upload_list= "upload_list";
	public static String new_register= "new_register";
	public static String APP_URL= "app_url";
	public static String APP_Cloud_Versionname= "app_cloud_versionname";
	public static String APP_Desc= "app_desc";
	public static String APP_VersionCode= "app_versioncode";
	public static String APP_IFTTT= "app_ifttt";
	public static String BleGatewayNum= "ble_gateway_num";
	public static String mobilenum= "mobile_num";
	public static String estore_ut= "ut";
	public static String internetneed = "internetneed";
	/**
	 * One editor is created here and reused by every setter. commit writes to storage before
	 * returning, and its boolean result is ignored.
	 */
	public SharePreferenceUtil(Context context,String filename){
		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	
	
	
	public String getEstore_ut(){
		return sp.getString(estore_ut, "");
	}
	public void setEstore_ut(String ut){
		editor.putString(estore_ut, ut);
		editor.commit();
	}

/**
 * APP软件版本
 * */
	public void setAPP_VersionCode(int code){
		editor.putInt(APP_VersionCode, code);
		editor.commit();
	}
	public int getAPP_VersionCode(){
		return sp.getInt(APP_VersionCode, 0);
	}
	public boolean getInternetneed(){
		// Defaults to true, so the internet counts as needed until it is set otherwise.
		return sp.getBoolean(internetneed, true);
	}
	public void setInternetneed(boolean need){
		editor.putBoolean(internetneed, need);
		editor.commit();
	}
	public boolean getAPP_Latest(){
		boolean latest = true;
		// Returns latest unless the stored version code exceeds the running one. With nothing
		// stored the code reads 0, so this returns true.
		if(getAPP_VersionCode()>UserInfoManger.getVersionCode()){
			latest = false;
		}
		return latest;
	}
	/**
	 * APP云端软件版本
	 * */
	public void setAPP_Cloud_Versionname(String versionname){
		editor.putString(APP_Cloud_Versionname, versionname);
		editor.commit();
	}
	public String getAPP_Cloud_Versionname(){
		return sp.getString(APP_Cloud_Versionname, "0.0");
	}
	
/**
 * APP下载url
 * */
	public void setAppUrl(String url){
		editor.putString(APP_URL, url);
		editor.commit();
	}
	public String getAppUrl(){
		return sp.getString(APP_URL, "");
	}
	
	/**
	 * APP下载页详细数据
	 * */
		public void setAPP_Desc(String des){
			editor.putString(APP_Desc, des);
			editor.commit();
		}
		public String getAPP_Desc(){
			return sp.getString(APP_Desc, "");
		}


		/**
		 * 场景数据序列化
		 * */
		public void setScene_data(String sdata){
			editor.putString(scene_data, sdata);
			editor.commit();
		}
		public String getScene_data(){
			return sp.getString(scene_data, "");
		}
		
		
		/**
		 * 记录打开次数
		 * */
		public void setOpenTimes(int times){
			editor.putInt(open_times, times);
			editor.commit();
		}
		public int getOpenTimes(){
			return sp.getInt(open_times, 0);
		}
		
		/**
		 * 打开日志开关
		 * */
		public void setLogSwitch(boolean on){
			editor.putBoolean(log_switch, on);
			editor.commit();
		}
		public boolean getLogSwitch(){
			return sp.getBoolean(log_switch, false);
		}
	
	/**
	 * @param time 同步数据的时间
	 * */
	public void setSyncTime(long time){
		editor.putLong(sync_time, time);
		editor.commit();
	}
	public long getSyncTime(){
		return sp.getLong(sync_time, 0);
	}
	
	/**
	 * @param ver 同步数据的版本
	 * */
	public void setSyncVer(int ver){
		editor.putInt(sync_ver, ver);
		editor.commit();
	}
	public int getSyncVer(){
		return sp.getInt(sync_ver, 0);
	}

	
	public void setUserID(int UID){
		editor.putInt(userid, UID);
		editor.commit();
	}
	public int getUserID(){
		return sp.getInt(userid, 0);
	}
	public void setFirstopen(boolean first){
		editor.putBoolean(firstopen, first);
		editor.commit();
	}
	public boolean getFirst()
	{
		// Defaults to true, so a fresh file reports a first open until setFirstopen(false) is
		// called.
		return sp.getBoolean(firstopen, true);
	}
	
	
	public void setTransNum(int trans){
		editor.putInt(transNum, trans);
		editor.commit();
	}
	public int getTransNum()
	{
		return sp.getInt(transNum, 0);
	}
	
	
	
	/**
	 * Reads the same key as getPWDcloudString and converts the text with ByteUtil.hexStrToByte;
	 * the same default string is used when the key is unset.
	 */
	public byte[] getPWDcloud()
	{
		String pwd = sp.getString(pwdcloud, "1234");
		return ByteUtil.hexStrToByte(pwd);
	}
	public String getPWDcloudString()
	{
		return sp.getString(pwdcloud, "1234");
	}
	public void setPWDcloud(String cloudPWD)
	{
		editor.putString(pwdcloud, cloudPWD);
		editor.commit();
	}
	/**
	 * 新注册用户标记 (1 after the cloud reported a new account)
	 * */
	public void setNewregister(int flag){
		editor.putInt(new_register, flag);
		editor.commit();
	}
	public int getNewregister(){
		return sp.getInt(new_register, 0);
	}
	/**
	 * 获取IFTTT 数据
	 * */
	public String getAppIfttt(){
		return sp.getString(APP_IFTTT, "");
	}
	/**
	 * 设置IFTTT 数据
	 * */
	public void setAppifttt(String ift){
		editor.putString(APP_IFTTT, ift);
		editor.commit();
	}
	/**
	 * 获取电话
	 * */
		public String getphone(){
		return	sp.getString(SharePreferenceUtil.mobilenum, "");
		}
		/**
		 * 设置电话
		 * */
			public void setphone(String mob){
				editor.putString(SharePreferenceUtil.mobilenum, mob);
				editor.commit();
			}
	/**
	 * 获取网关的编号，并将保存的编号加一
	 * */
	public short getBLEGatewayNum(){
		// Hands out numbers starting at 1 and saves the next one: the first call returns 1 and
		// stores 2, and the second returns 2. The int is cast to short on return, so values above
		// 32767 wrap to negative.
		int getwaynum = sp.getInt(BleGatewayNum, 1);
		editor.putInt(BleGatewayNum, getwaynum+1);
		editor.commit();
		return (short)getwaynum;
	}
	/**
	 * Removes every key in this file, so the gateway number restarts at 1 and getFirst reports
	 * true again.
	 */
	public void ClearAll(){
		editor.clear();
		editor.commit();
	}
}
