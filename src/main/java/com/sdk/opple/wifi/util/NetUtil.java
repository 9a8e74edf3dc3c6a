/*
 * Network helpers for the app: synchronous checks of Android connectivity, lookup of the current
 * Wi-Fi SSID, and an asynchronous call that tests both internet reachability and the stored cloud
 * credentials. isIntnetAva runs on the application thread pool and reports only through its
 * callback. The other methods run on the caller's thread and read system services through a
 * Context or the application instance.
 */
package com.sdk.opple.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	/**
	 * True only when there is an active network and it is connected; no active network gives
	 * false.
	 */
	public static boolean isNetConnected(Context context) {  
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();  
	
	    return networkInfo != null && networkInfo.isConnected();
	} 
	
	/**
	 * Asks about the Wi-Fi network specifically, so the answer does not depend on which network is
	 * currently active.
	 */
	public static boolean isWifiConnected(Context context) { 
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  

		return networkInfo != null && networkInfo.isConnected(); 

    }

    /**
     * Posts an empty form to CheckToken with the user id and the hex form of the stored cloud
     * password in the query. StatusCode 0 calls onSucess and any other code calls onFail_Content
     * with it. A network failure or an unparsable reply calls onFail_Content(0), and since status
     * 0 never takes the failure branch, that 0 always means no usable answer.
     */
    public static void isIntnetAva(final IWifiMsgCallback callback)
    {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String myurl = "https://iotctrl.lighting.example/api/UserAccount/CheckToken?userid=%d&token=%s";
                String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
                int uid = IxvizoApplication.getSPU().getUserID();
                RequestBody formbody = new FormBody.Builder().build();
                Request request = new Request.Builder().url(String.format(myurl,uid,stoken)).post(formbody).build();
                // newBuilder derives a client from the shared one, so the 10-second connect, read
                // and write timeouts apply only to this check.
                OkHttpClient clinet = IxvizoApplication.getOkclient().newBuilder().connectTimeout(10000, TimeUnit.MILLISECONDS).readTimeout(10000, TimeUnit.MILLISECONDS).writeTimeout(10000, TimeUnit.MILLISECONDS).build();
                Call c = clinet.newCall(request);
                c.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(callback!=null)
                            callback.onFail_Content(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject jsdata = new JSONObject(data);
                            int status = jsdata.getInt("StatusCode");
                            if(status==0)
                            {
                                if(callback!=null)
                                    callback.onSucess();
                            }
                            else
                            {
                                if(callback!=null)
                                    callback.onFail_Content(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(callback!=null)
                                callback.onFail_Content(0);
                        }
                    }
                });
            }
        });
    }
    /**
     * Returns an empty string when Wi-Fi is not connected; otherwise it returns the connection's
     * SSID without its surrounding quotes.
     */
    public static String getSsid()
    {
        String ssid = "";
        Context context = IxvizoApplication.getInstance().getApplicationContext();
        if(isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) IxvizoApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = removeSSIDQuotes(wifiInfo.getSSID());
        }
        return ssid;
    }
    /**
     * Strips one pair of enclosing double quotes, so "\"Home\"" becomes "Home"; a string not both
     * starting and ending with a quote is returned unchanged.
     */
    private static String removeSSIDQuotes(String connectedSSID)
    {
        if(Build.VERSION.SDK_INT >= 0
                && connectedSSID.startsWith("\"")
                && connectedSSID.endsWith("\""))
        {
            return connectedSSID.substring(1, connectedSSID.length() - 1);
        }
        else
            return connectedSSID;
    }
}
