/*
 * Base class for devices reached over a BLE GATT link, addressed by the first six bytes of the
 * device MAC. SEND_CONNECT can arm a 20-second timeout on WifiService.TransHandler, then opens or
 * reuses the GATT client. The inner callback discovers the service, picks the characteristics by
 * device type, and reports through AfterConnectAction or a local broadcast. SEND_BLE_DATA writes
 * chunked packets from a pool thread, and incoming notifications are reassembled and passed to
 * processData, which subclasses override. ReleaseBLEResource tears the link down, on disconnect as
 * well.
 */
package com.sdk.opple.wifi.device.BLE;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.BlePacketUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(18) public class BaseBLEDevice extends BaseDevice {

	/**
	 * All three characteristics belong to RX_SERVICE_UUID; CCCD is the descriptor written to turn
	 * on notifications.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Actions sent by SEND_BroadCast, with the device MAC as the "Mac" extra.
	 */
	public static String BLE_BROADCAST_Connected = "ble_connected";
	public static String BLE_BROADCAST_DisConnected = "ble_disconnected";
	public static final int ble_link_timeout = 20000;// 蓝牙连接超时时间
	public BluetoothGatt BLEGatt = null;
	public BluetoothGattCharacteristic RxChar = null;
	public BluetoothGattCharacteristic TxChar = null;
	public IxvizoGattCallback GattCallback = new IxvizoGattCallback();
	/**
	 * Non-null only while a caller waits on a connect; the callbacks test it to choose between
	 * that callback and a broadcast.
	 */
	protected Runnable BLE_Connect_Runnable = null;
	protected IWifiMsgCallback BLE_Connect_Callback = null;

	public BaseBLEDevice() {
		super();
		isConnect = false;
	}

	/**
	 * Marks the device disconnected first, then drops any pending timeout and its callback without
	 * notifying them.
	 */
	public void SEND_DISCONNECT() {
		setIsConnect(false);
		ReleaseBLEResource();
	};

	/**
	 * With a null callback no timeout is armed and the outcome arrives only as a broadcast.
	 * Without a Bluetooth adapter the callback gets fail_ble_nobleadapter.
	 */
	public void SEND_CONNECT(IWifiMsgCallback callback) {
		if (IxvizoApplication.BLEadapter != null) {
			if (callback != null) {
				BLE_Connect_Callback = callback;
				Handler myhandler = WifiService.TransHandler;
				BLE_Connect_Runnable = new Runnable() {
					@Override
					public void run() {
						if (BLE_Connect_Callback != null) {
							BLE_Connect_Callback.onTimeout();
							RemoveConnectRunnable();
							ReleaseBLEResource();
						}
					}
				};
				myhandler.postDelayed(BLE_Connect_Runnable, ble_link_timeout);
			}
			BluetoothDevice BLEDevice = IxvizoApplication.BLEadapter.getRemoteDevice(get6Mac());
			if (BLEGatt != null) {
				BLEGatt.connect();
			} else {
				BLEGatt = BLEDevice.connectGatt(IxvizoApplication.getInstance(), false, GattCallback);
			}
		} else {
			if (callback != null) {
				callback.onFail_Content(IWifiMsgCallback.fail_ble_nobleadapter);
			}
		}
	};

	@Override
	public void SEND_ALTERDEVICEINFORMATION(String Name, IWifiMsgCallback callback) {
		// Renames and saves locally only; nothing goes to the device, and the callback must not be
		// null.
		setAucDesc(Name);
		IxvizoApplication.getDBM().WriteDataBase();
		callback.onSucess();
	}
	

	@Override
	public void SEND_REMOVEDEVICE(IWifiMsgCallback callback) {
		// Disconnects before removing the device and saving the list; the callback must not be
		// null.
		SEND_DISCONNECT();
		DeviceManger.RemoveDevice(Macbyte);
		IxvizoApplication.getDBM().WriteDataBase();
		callback.onSucess();
	}

	@Override
	public void SEND_RESET(IWifiMsgCallback callback) {
		// Calls the no-argument overload, not the one above, and then reports success.
		SEND_REMOVEDEVICE();
		callback.onSucess();
	}

	public void SEND_BLE_DATA(final byte[] data) {
		if (isConnect) {
			final List<byte[]> sendBuffer;
			// The older device type uses the original chunking and every other type uses
			// unmountData_new; five chunks take about 50 ms at 10 ms apart.
			if (getDeviceType()==devicetype_ble) {
				sendBuffer = BlePacketUtil.unmountData(data);
			}else {
				sendBuffer = BlePacketUtil.unmountData_new(data);
			}
			IxvizoApplication.getThreadPool().execute(new Runnable() {
				@TargetApi(18) @Override
				public void run() {

					for (byte[] b : sendBuffer) {
						// A link released mid-send (drop or disconnect) ends the send.
						BluetoothGattCharacteristic rx = RxChar;
						BluetoothGatt gatt = BLEGatt;
						if (rx == null || gatt == null) break;
						rx.setValue(b);
						rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						gatt.writeCharacteristic(rx);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {}
					}
				}
			});
		} else {
			SEND_BroadCast(BLE_BROADCAST_DisConnected);
		}
	}

	protected void RemoveConnectRunnable() {
		if (BLE_Connect_Runnable != null) {
			WifiService.TransHandler.removeCallbacks(BLE_Connect_Runnable);
			BLE_Connect_Runnable = null;
		}
	}
	
	/**
	 * Pads the first six bytes of macbyte with two zero bytes before comparing, so it matches only
	 * a stored MAC ending in two zero bytes; macbyte needs at least six bytes.
	 */
	protected boolean isSameDevice_GATT(byte[] macbyte) {
		if (macbyte!=null) {
			byte[] mac8=new byte[8];
			System.arraycopy(macbyte, 0, mac8, 0, 6);
			return Arrays.equals(mac8, this.getMac());
		}
		return false;
	}

	@TargetApi(18) public void ReleaseBLEResource() {
		// RxChar is cleared first so a send loop on a pool thread stops at its next chunk; then
		// the timeout and callback go and the client is disconnected and closed.
		RxChar = null;
		RemoveConnectRunnable();
		BLE_Connect_Callback=null;
		if (BLEGatt != null) BLEGatt.disconnect();
		if (BLEGatt != null) BLEGatt.close();
		BLEGatt = null;
	}

	public byte[] get6Mac() {
		byte[] mac6 = new byte[6];
		System.arraycopy(getMac(), 0, mac6, 0, 6);
		return mac6;
	}

	protected void SEND_BroadCast(String conetnt) {
		Intent intent = new Intent();
		intent.setAction(conetnt);
		intent.putExtra("Mac", getMac());
		IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
	}

	/**
	 * Subclasses override this to report success and cancel the timeout; this default does
	 * neither, so an armed timeout still fires.
	 */
	public void AfterConnectAction(IWifiMsgCallback aftercallback) {}
	@TargetApi(18) class IxvizoGattCallback extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d("ixvizo", "Status:" + newState+"======"+this);
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				BLEGatt.discoverServices();
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				Log.d("ixvizo", "setIsConnect false");
				setIsConnect(false);
				// A drop during a pending connect is reported as onTimeout, otherwise as a
				// broadcast; either way the link is then released.
				if (BLE_Connect_Runnable != null) {
					BLE_Connect_Callback.onTimeout();
					RemoveConnectRunnable();
				} else {
					SEND_BroadCast(BLE_BROADCAST_DisConnected);
				}
				ReleaseBLEResource();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService RxService = BLEGatt.getService(RX_SERVICE_UUID);
				// The older type writes RX_CHAR_UUID and listens on TX_CHAR_UUID; the newer type
				// uses TX_CHAR_UUID for both; other types leave RxChar as it was.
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
				// Without RxChar nothing is reported, so a pending connect ends when its timeout
				// fires.
				if (RxChar!=null) {
					setIsConnect(true);
					if (BLE_Connect_Runnable!=null) {
						AfterConnectAction(BLE_Connect_Callback);
					}else{
						SEND_BroadCast(BLE_BROADCAST_Connected);
					}
					Log.d("bledebug", "蓝牙连接成功 "+getAucDesc());
				}
			}
		}

		private long lastTime;
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status==BluetoothGatt.GATT_SUCCESS) {
				if (RX_CHAR_UUID.equals(characteristic.getUuid())) {
					long curr = System.currentTimeMillis();
					Log.d("ixvizo", "onCharacteristicWrite:" + (curr - lastTime));
					lastTime = curr;
				}
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			byte[] aldata = BlePacketUtil.readData(data);
			if (aldata != null)
				processData(aldata);
		}
	}
	
	/**
	 * Receives each reassembled packet from onCharacteristicChanged; this base version ignores it.
	 */
	public void processData(byte[] alldata) {
		
	}

}
