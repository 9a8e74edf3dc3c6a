/*
 * Application object that sets up process-wide services on start and hands them out through static
 * getters. onCreate records the instance, builds the shared OkHttp client, starts WifiService and
 * fetches the Bluetooth, NFC and telephony handles, then loads preferences, the device database
 * and, with a valid cloud token, saved scenes and rules. A crash handler is installed last.
 * stopServ saves that state back and disconnects BLE devices.
 */
package com.sdk.opple.applicaition;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.IFTTTManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.adapter.SceneManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.datebase.DBManager;
import com.sdk.opple.wifi.datebase.DBManager_Old;
import com.sdk.opple.wifi.device.BLE.BaseBLEDevice;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.excep.CrashHandler;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.SharePreferenceUtil;
import com.renvinix.znlib.common.MyApplication;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@TargetApi(11)
public class IxvizoApplication extends MyApplication {

	/**
	 * Left null below API 18, because initServ assigns it only from API 18 on.
	 */
	public static BluetoothAdapter BLEadapter;
	public static NfcAdapter nfcAdapter;
	public static TelephonyManager telManager;
	private static IxvizoApplication mApplication;

	private static OkHttpClient okclient;
	private static DBManager DBM;
	private static DBManager_Old DBM_Old;
	private static SharePreferenceUtil SPU;
	private Intent serviceIntent;
	private static LocalBroadcastManager localBroadcastManager;

	/**
	 * A fixed pool of 20 threads, created when the class loads and shared through getThreadPool.
	 */
	private static ExecutorService OPThreadPool = Executors.newFixedThreadPool(20);

	/**
	 * These getters return what onCreate stored: null before onCreate runs, and DBM, SPU and the
	 * broadcast manager stay null until InitLocal has finished.
	 */
	public static synchronized IxvizoApplication getInstance() {
		return mApplication;
	}

	public static synchronized DBManager getDBM() {
		return DBM;
	}

	public static synchronized LocalBroadcastManager getLocalBroadManger() {
		return localBroadcastManager;
	}

	public static synchronized SharePreferenceUtil getSPU() {
		return SPU;
	} 
	
	public static OkHttpClient getOkclient() {
		return okclient;
	}
	
	public static void setOkclient(OkHttpClient okclient) {
		IxvizoApplication.okclient = okclient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance already works for the setup steps below.
		mApplication = this;
		InitHttp();
		initServ();
		InitLocal();
		CrashHandler.getInstance().init(getApplicationContext(),this);
	}

	public static ExecutorService getThreadPool() {
		return OPThreadPool;
	}

	/**
	 * The system property ixvizo.host (e.g. 127.0.0.1) points the LAN search, the cloud relay and
	 * every HTTP call (to port HTTP_STANDIN_PORT) at that host, where the stand-ins run; unset, the
	 * code's own addresses stay.
	 */
	public static final int HTTP_STANDIN_PORT = 58080;

	/**
	 * Returns null when the property is unset; InitHttp installs its rewriting interceptor only
	 * for a non-null value.
	 */
	public static String getHostOverride() {
		return System.getProperty("ixvizo.host");
	}

	/**
	 * 初始化所有生命内存周期一致的全局服务
	 */
	private void initServ() {
		serviceIntent = new Intent(this, WifiService.class);
		startService(serviceIntent);
		// BluetoothManager exists only from API 18, hence the version check.
		if (Build.VERSION.SDK_INT >= 18) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BLEadapter = bluetoothManager.getAdapter();
		}  
		NfcManager nfcmanager = (NfcManager) getSystemService(NFC_SERVICE);
		// getDefaultAdapter returns null on a device without NFC, so nfcAdapter may be null.
		nfcAdapter = nfcmanager.getDefaultAdapter();
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	/**
	 * Order matters: scenes are written and the service stopped, the transfer counter is saved to
	 * preferences, the database is written before it is closed, and finally every BLE device is
	 * sent a disconnect.
	 */
	public void stopServ() {
		SceneManger.WriteSceneFile();
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		if (SPU != null) {
			SPU.setTransNum(TransManger.GetTransNum());
		}
		if (DBM != null) {
			DBM.WriteDataBase();
			DBM.closeDB();
		}
		List<BaseDevice> list = DeviceManger.getBLEList();
		for (int i = 0; i < list.size(); i++) {
			// Each entry of getBLEList is cast to BaseBLEDevice; an entry of another class would
			// throw ClassCastException here.
			BaseBLEDevice bledev = (BaseBLEDevice) list.get(i);
			bledev.SEND_DISCONNECT();
		}
	}
	
	void InitHttp(){
        // Connect, read and write each time out after 10 seconds; cookies are kept by
        // CookiesManager.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L,TimeUnit.MILLISECONDS)
                .writeTimeout(10000L,TimeUnit.MILLISECONDS)
                .cookieJar(new CookiesManager());
        final String host = getHostOverride();
        if (host != null) {
            // Every cloud host is served by the stand-in server there, path and query kept.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder().scheme("http").host(host).port(HTTP_STANDIN_PORT).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        // Built once per process start; setOkclient can replace it later.
        okclient = builder.build();
	}

	void InitLocal(){
		SPU = new SharePreferenceUtil(this, "IXVIZO_SP");
		// Counts process starts: each onCreate adds one to the stored open count.
		SPU.setOpenTimes(SPU.getOpenTimes() + 1);
		SPU.setLogSwitch(true);
		DBM = new DBManager(this);
    	DBM_Old = new DBManager_Old(this);
    	localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // On first open the own database is read, old-format data is converted into it and written
        // back, and the flag is cleared so later starts only read.
        if (SPU.getFirst()) {    	        
            DBM.ReadDataBase();    
            DBM_Old=new DBManager_Old(this);
            DBManager.TransOldDB(DBM_Old.ReadDataBase());//如果首次读不到自己的数据库，则读老版的数据库里面的数据，并转换为自己的格式
            DBM.WriteDataBase();
            SPU.setFirstopen(false);
        } else {
            DBM.ReadDataBase();        
        } 
        String token = SPU.getPWDcloudString();
        // Only a token of exactly 40 characters counts as signed in and loads scenes, the transfer
        // counter and the local IFTTT rules; any other length logs out.
        if (token.length() != 40) {
            PublicMessageManger.Logout();
        } else {
           SceneManger.ReadSceneFile();
           TransManger.SetTransNum(SPU.getTransNum());           
           IFTTTManger.ReadIFTLocal();
        }
	}


}
