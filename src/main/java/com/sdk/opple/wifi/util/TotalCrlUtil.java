/*
 * Sends one command (on/off, brightness, colour temperature or RGB) to every entry of a device
 * list on the application's thread pool, then calls the callback's onSucess once. Only entries
 * implementing ILight receive the command. After any entry whose device type is 3 the loop sleeps
 * 200 ms, so a list with three such entries takes at least 600 ms before the callback. The list is
 * read on the pool thread after the method returns, so the caller must not change it meanwhile.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.imethod.ILight;

import java.util.List;

public class TotalCrlUtil {
	/**
	 * The pause after each type-3 entry, shared by all four senders.
	 */
	private static long sleeptime = 200;
	/**
	 * 组及全部灯 开关灯
	 * @param devlist 设备列表
	 * @param openclose 开关灯控制
	 * */
public static void SEND_OPENCLOSE(final List<BaseDevice> devlist,final byte openclose,final IWifiMsgCallback callback ){
	IxvizoApplication.getThreadPool().execute(new Runnable() {
		
		@Override
		public void run() {
			// onSucess follows the loop whatever the send calls did. Entries that are not ILight
			// are skipped, but they still get the pause if their type is 3.
			for(int i =0;i<devlist.size();i++){
				if(devlist.get(i) instanceof ILight){
					((ILight)devlist.get(i)).SEND_DEVICEOPENCLOSE(openclose);
						
				}
				if(devlist.get(i).getDeviceType()==3){
					//是组的话需要sleep
					try {
						// An interrupt cuts this pause short and is printed; the loop still
						// continues with the next entry.
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			callback.onSucess();
		}
	});
	
}
public static void SEND_BRIGHT(final List<BaseDevice> devlist,final byte bright,final IWifiMsgCallback callback ){
	IxvizoApplication.getThreadPool().execute(new Runnable() {
		
		@Override
		public void run() {
			for(int i =0;i<devlist.size();i++){
				if(devlist.get(i) instanceof ILight){
					((ILight)devlist.get(i)).SEND_DEVICEADJUSTBRIGHT(bright);
						
				}
				if(devlist.get(i).getDeviceType()==3){
					//是组的话需要sleep
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			callback.onSucess();
		}
	});
	
}
public static void SEND_CCT(final List<BaseDevice> devlist,final short cct,final IWifiMsgCallback callback ){
	IxvizoApplication.getThreadPool().execute(new Runnable() {
		
		@Override
		public void run() {
			for(int i =0;i<devlist.size();i++){
				if(devlist.get(i) instanceof ILight){
					((ILight)devlist.get(i)).SEND_DEVICEADJUSTCOLORTEMPERATURE(cct);
						
				}
				if(devlist.get(i).getDeviceType()==3){
					//是组的话需要sleep
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			callback.onSucess();
		}
	});
	
}
public static void SEND_RGB(final List<BaseDevice> devlist,final byte R,final byte G,final byte B,final IWifiMsgCallback callback ){
	IxvizoApplication.getThreadPool().execute(new Runnable() {
		
		@Override
		public void run() {
			for(int i =0;i<devlist.size();i++){
				if(devlist.get(i) instanceof ILight){
					((ILight)devlist.get(i)).SEND_ADJUSTDEVICECOLOR(R, G, B);
						
				}
				if(devlist.get(i).getDeviceType()==3){
					//是组的话需要sleep
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			callback.onSucess();
		}
	});
	
}
}
