/*
 * Adds a choice of what happens once the BLE link is up. SEND_CONNECT just reports success, while
 * QUERY_CONNECT waits a second on a pool thread and then queries the device state with the same
 * callback.
 */
package com.sdk.opple.wifi.device.BLE;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;

public class BaseBLELight extends BaseBLEDevice {
	/**
	 * Set by whichever connect ran last; AfterConnectAction reads it when services are found.
	 */
	public int connect_type=0;
	public static final int connect_type_connect=0;
	public static final int connect_type_querystate=1;
	@Override
	public void SEND_CONNECT(IWifiMsgCallback callback) {
		connect_type=connect_type_connect;
		super.SEND_CONNECT(callback);
	}
	
	public void QUERY_CONNECT(IWifiMsgCallback callback){
		connect_type=connect_type_querystate;
		super.SEND_CONNECT(callback);
	}
	
	@Override public void AfterConnectAction(final IWifiMsgCallback aftercallback) {
		if (aftercallback!=null) {
			RemoveConnectRunnable();
			switch (connect_type) {
			case connect_type_connect:
				aftercallback.onSucess();
				break;
			case connect_type_querystate:
				IxvizoApplication.getThreadPool().execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							SEND_QUERYDEVICESTATE(aftercallback);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				aftercallback.onSucess();
				break;
			}
		}
	}
}
