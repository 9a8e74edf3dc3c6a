/*
 * Hands Wi-Fi credentials to a device over a BLE GATT link. The caller sets the address with
 * setLinkmac and connects with SEND_CONNECT, which allows two reconnects through this class's own
 * GATT callback. Once connected, the caller calls SEND_SSID_PWD, which packs SSID and password
 * into a 64-byte request, starts an 80-second watchdog thread and writes the packet in chunks.
 * Notifications are reassembled and passed to processData. It reads the device's result code and
 * either releases the link or reports a specific failure to IxvizoLink.linkcall and stops the link
 * process.
 */
package com.sdk.opple.wifi.device.BLE;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.BLETransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.model.BLEProtocalModel;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.BlePacketUtil;
import com.sdk.opple.wifi.util.ByteUtil;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class BLEAssitantLinkDev extends BaseBLEDevice {
	/**
	 * Message types carried as a short at offset 9 of a reassembled packet; processData acts only
	 * on the response type.
	 */
	public static final short sendssid_req_ssid=0x0235;
	public static final short snedssid_res_ssid=0x0236;
	private volatile boolean iscontinue = false;
	private int linktimeout = 80000;
	/**
	 * Result codes read as a short at offset 11 of a response; any other value, such as 1, is
	 * ignored.
	 */
	public static final short call_sucess = 0;
	public static final short call_ssid_error = 4;
	public static final short call_pwd_error = 5;
	public static final short call_unknown_error = 6;
 
	private int trytimes = -1;
 
	/**
	 * Address given to connectGatt in place of get6Mac; it stays six zero bytes until setLinkmac
	 * is called.
	 */
	byte[] linkmac = new byte[6];

	private ble_pwdssid_thread mythread;

	public void setLinkmac(byte[] mac) {
		linkmac = mac;
	}
	
	public void SEND_SSID_PWD(String ssid,String pwd) {
		byte[] btssid = ByteUtil.StringTobyte_UTF8(ssid);
		byte[] btpwd =ByteUtil.StringTobyte_UTF8(pwd);
		// SSID in bytes 0-31, password in bytes 32-63
		byte[] ssidandpwd=new byte[64];
		// The buffer starts zeroed, so shorter values are zero-padded; a password over 32 UTF-8
		// bytes makes arraycopy throw before the watchdog starts or anything is sent.
		System.arraycopy(btssid, 0, ssidandpwd, 0, btssid.length);
		System.arraycopy(btpwd, 0, ssidandpwd, 32, btpwd.length);
		
		// Only element 3 of the four bytes ByteUtil returns is kept, so the source transaction
		// field is a single byte.
		byte btrans = ByteUtil.intToByte(BLETransManger.GetTransNum())[3];
		BLEProtocalModel blemodel = new BLEProtocalModel(ssidandpwd);
		blemodel.setSrc_trans(btrans);
		blemodel.setMsgtype(sendssid_req_ssid);
		// The watchdog starts before the send, so the limit covers both the transmit and the
		// reply; a second call starts another thread reading the same flag.
		iscontinue = true;
		mythread=new ble_pwdssid_thread();
		mythread.start();
		SEND_BLE_DATA(blemodel.PacktWithoutSqNo());
	}
	
	class ble_pwdssid_thread extends Thread {

		@Override
		public void run() {
			try {
				long oritime = System.currentTimeMillis();
				long nowtime = oritime;
				while (iscontinue) {
					// Example: started at t=0, it polls every 500 ms and the poll near t=80000
					// takes the timeout branch; clearing the flag sooner ends the loop after the
					// current sleep.
					if (nowtime - oritime < linktimeout) {
						Thread.sleep(500);
						nowtime=System.currentTimeMillis();
					} else {
						// On timeout the flag is cleared before the callbacks, also with no link
						// callback, so the loop exits after this pass.
						iscontinue = false;
						if (IxvizoLink.linkcall != null) {
							IxvizoLink.linkcall.onTimeout();
							IxvizoLink.StopALL();
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override public void processData(byte[] alldata) {
		short msgtype=ByteUtil.byteToShort(alldata, 9);
		switch (msgtype) {
		case snedssid_res_ssid:
			short callresult =ByteUtil.byteToShort(alldata, 11);
			if (IxvizoLink.linkcall!=null) {
				switch (callresult) {
				case call_sucess:
					// Success reports nothing to linkcall here; it only releases the GATT link.
					ReleaseBLEResource();
					break;
				// Each error code maps to its own failure code, and then StopALL ends the link
				// process.
				case call_ssid_error:
					if (IxvizoLink.linkcall!=null) {
						IxvizoLink.linkcall.onFail_Content(IWifiMsgCallback.fail_ble_assitant_ssid);	
						IxvizoLink.StopALL();
					}
					break;
				case call_pwd_error:
					if (IxvizoLink.linkcall!=null) {
						IxvizoLink.linkcall.onFail_Content(IWifiMsgCallback.fail_ble_assitant_pwd);
						IxvizoLink.StopALL();
					}
					break;
				case call_unknown_error:
					if (IxvizoLink.linkcall!=null) {
						IxvizoLink.linkcall.onFail_Content(IWifiMsgCallback.fail_ble_assitant_unknown);
						IxvizoLink.StopALL();
					}
					break;
				}
			}
			break;
		}
	}

	@Override public void AfterConnectAction(IWifiMsgCallback aftercallback) {
		if (aftercallback!=null) {
			aftercallback.onSucess();
			RemoveConnectRunnable();
		}
	}
	
	/**
	 * Only clears the shared flag; every running watchdog exits within one 500 ms sleep without a
	 * callback.
	 */
	public void stop_ble_timeout_thread() {
		iscontinue = false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void SEND_BLE_DATA(final byte[] data) {
		// Always uses unmountData_new, whatever the device type. Chunks are written 60 ms apart. A
		// chunk is skipped if RxChar or BLEGatt is cleared mid-send.
		if (isConnect) {
			// Example: a packet split into three chunks takes about 180 ms to write, on a pool
			// thread so the caller is not blocked.
			final List<byte[]> sendBuffer = BlePacketUtil.unmountData_new(data);
			IxvizoApplication.getThreadPool().execute(new Runnable() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				public void run() {

					for (byte[] b : sendBuffer) {
						BluetoothGattCharacteristic rx = RxChar;
						BluetoothGatt gatt = BLEGatt;
						if (rx != null && gatt != null) {
							rx.setValue(b);
							rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							gatt.writeCharacteristic(rx);
							try {
								Thread.sleep(60);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			});
		} else {
			SEND_BroadCast(BLE_BROADCAST_DisConnected);
		}
	}
	
	@Override public void SEND_CONNECT(IWifiMsgCallback callback) {
		if (IxvizoApplication.BLEadapter!=null) {
			// Two reconnects are allowed after a drop, all inside the single timeout armed below.
			trytimes=2;
			if (callback!=null) {
				BLE_Connect_Callback=callback;
				Handler myhandler=WifiService.TransHandler;
				BLE_Connect_Runnable=new Runnable() {
					@Override
					public void run() {
						if (BLE_Connect_Callback!=null) {
							BLE_Connect_Callback.onTimeout();
							RemoveConnectRunnable();
							ReleaseBLEResource();
						}
					}
				};
				// If success has not come after ble_link_timeout (20000 ms), the callback gets
				// onTimeout and the link is released.
				myhandler.postDelayed(BLE_Connect_Runnable, ble_link_timeout);
			}
			BluetoothDevice BLEDevice = IxvizoApplication.BLEadapter.getRemoteDevice(linkmac);
			BLEGatt = BLEDevice.connectGatt(IxvizoApplication.getInstance(), false, GattCallback);
		}else {
			if (callback!=null) {
				callback.onFail_Content(IWifiMsgCallback.fail_ble_nobleadapter);
			}
		}
	}
	private void SEND_RETRYCONNECT(){
		// Clears RxChar so sends stop, closes the old client and connects again with the same
		// callback; the timeout from SEND_CONNECT is not reset.
		RxChar=null;
		if (BLEGatt!=null) {
			BLEGatt.disconnect();
			BLEGatt.close();
			BLEGatt=null;
		}
		BluetoothDevice BLEDevice = IxvizoApplication.BLEadapter.getRemoteDevice(linkmac);
		BLEGatt = BLEDevice.connectGatt(IxvizoApplication.getInstance(), false, GattCallback);
	}
	/**
	 * Has the same name as the base class field, so each connectGatt call in this class uses this
	 * callback and its retry handling.
	 */
	public AssitlinkCallback GattCallback=new AssitlinkCallback();
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	 class AssitlinkCallback extends BluetoothGattCallback{

		 @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				// Services must be discovered before RxChar can be set.
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					BLEGatt.discoverServices();
				}else if (newState==BluetoothGatt.STATE_DISCONNECTED) {
					// Example: with trytimes 2, the first drop retries (1 left), the second
					// retries (0 left) and the third gives up; with the initial -1, a drop gives
					// up at once.
					if(trytimes>0){
						trytimes--;	
						SEND_RETRYCONNECT();
					}else{
						setIsConnect(false);
						// A pending timeout means SEND_CONNECT had a callback, which gets
						// onTimeout now; otherwise listeners get the disconnected broadcast.
						if (BLE_Connect_Runnable!=null) {
							BLE_Connect_Callback.onTimeout();
							RemoveConnectRunnable();
						}else {
							SEND_BroadCast(BLE_BROADCAST_DisConnected);
						}
						ReleaseBLEResource();
					}
				}
			}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService RxService = BLEGatt.getService(RX_SERVICE_UUID);
				// The older type writes RX_CHAR_UUID; the newer one writes and listens on
				// TX_CHAR_UUID; other types leave RxChar unchanged.
				if (getDeviceType()==devicetype_ble) {
					RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
					TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
					BLEGatt.setCharacteristicNotification(TxChar, true);
					BluetoothGattDescriptor descriptor=TxChar.getDescriptor(CCCD);
					if (descriptor!=null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						BLEGatt.writeDescriptor(descriptor);
					}
				}else if (getDeviceType()==devicetype_ble_new) {
					RxChar = RxService.getCharacteristic(TX_CHAR_UUID);
					TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
					BLEGatt.setCharacteristicNotification(TxChar, true);
					BluetoothGattDescriptor descriptor=TxChar.getDescriptor(CCCD);
					if (descriptor!=null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						BLEGatt.writeDescriptor(descriptor);
					}
				}
				if (RxChar!=null) {
					setIsConnect(true);
					if (BLE_Connect_Runnable!=null) {
						AfterConnectAction(BLE_Connect_Callback);
					}else{
						SEND_BroadCast(BLE_BROADCAST_Connected);
					}
					Log.d("bledebug", "蓝牙连接成功 "+getAucDesc());
				}else {
					// Nothing is reported here, so a pending connect ends only when its timeout
					// fires.
					Log.d("bledebug", "蓝牙连接但是无服务");
				}
			}
		}
		
		private long lastTime;
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status==BluetoothGatt.GATT_SUCCESS) {
				if (RX_CHAR_UUID.equals(characteristic.getUuid())) {
					lastTime = System.currentTimeMillis();
				}
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			byte[] aldata = BlePacketUtil.readData(data);
			if (aldata != null) processData(aldata);
		}
		
	}
}
