/*
 * Runs a background service that reads UDP packets and passes each non-null one to ReceiveManger
 * for parsing, and hosts a looper thread whose Handler is published through the static
 * TransHandler. The receive loop reads from UDP only once the stored cloud password string is
 * non-empty. onStartCommand restarts the receive thread if it has ended. onDestroy interrupts it,
 * finishes all activities and ends the process.
 */
package com.sdk.opple.wifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.util.LogUtils;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.adapter.ReceiveManger;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.UDPUtil;

/**
 * onCreate starts the UDP receive thread and the looper thread, in that order.
 */
public class WifiService extends Service {

	private ReceiveMesThread receiveMesThread;
	private ShakeHandThread shakehandthread;
	private LooperThread looperThread;
	/**
	 * Assigned by LooperThread after its looper is prepared, so it is null until that thread has
	 * run; posting before then would fail.
	 */
	public static Handler TransHandler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.print("服务状态 onCreate");
		receiveMesThread = new ReceiveMesThread();
		receiveMesThread.start();
		looperThread = new LooperThread();
		looperThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.print("服务状态 onStartCommand");
		// onStartCommand can be called many times per service instance, and a finished Thread
		// cannot be started again, so a fresh thread is created only when the old one is no longer
		// alive.
		if(!receiveMesThread.isAlive()){
			receiveMesThread = new ReceiveMesThread();
			receiveMesThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		LogUtils.print("服务状态 onDestroy");
		super.onDestroy();
		// Threads are stopped first. Then the activities are finished and
		// the process exits.
		receiveMesThread.interrupt();
		ActivityStackControlUtil.finishProgram();
		System.exit(0);
	}

	public class ReceiveMesThread extends Thread {
		@Override
		public void run() {
			while (!receiveMesThread.isInterrupted()) {
				// While the password is null or empty, acceptData is not called and the loop keeps
				// re-checking this condition.
				if ((IxvizoApplication.getSPU().getPWDcloudString() != null)&&(IxvizoApplication.getSPU().getPWDcloudString().length() > 0)) {
					byte[] acceptdata = UDPUtil.acceptData();
					LogUtils.print("接收消息 解密后：" + ByteUtil.byteToHexStringNoBlank(acceptdata));
					// acceptData can return null; only non-null packets are handed to the parser.
					if ((acceptdata != null)) {
						LogUtils.print("==========================receive==========================");
						ReceiveManger.getDataFromWifiAccDataPacket(acceptdata);
					}
				}
			}
		}
	}
	
	public static class LooperThread extends Thread{
		@Override
		public void run() {
			// prepare must run before the Handler is created, because the Handler binds to this
			// thread's looper. loop then blocks and dispatches messages for the rest of the
			// thread's life.
			Looper.prepare();
			TransHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
				}
			};
			Looper.loop();
		}
	}
	
	public class ShakeHandThread extends Thread{
		@Override
		public void run() {
			// Sends a shake-hand every 15 seconds; an interrupt during sleep is only logged and
			// the loop goes on.
			while (true) {
				try {
					PublicMessageManger.SEND_SHAKEHAND(null);
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

}
