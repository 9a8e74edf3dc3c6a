/*
 * Static Wi-Fi helpers built on the platform WifiManager and ConnectivityManager. They report
 * whether Wi-Fi is connected, read the current SSID without its surrounding quotes, decide whether
 * the link is on the 5 GHz band, and disconnect, forget or reconnect a saved network. The SSID
 * comes either from matching the current network id against saved configurations or straight from
 * the connection info, and both paths pass through removeSSIDQuotes. isIntnetAva consults only a
 * static flag changed through setIsNetConnect, so it reports the last stored value rather than
 * probing the network.
 */
package sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixvizo.questionfeedback.utils.ListUtils;
import com.renvinix.znlib.util.MyApplication;

import java.util.Iterator;
import java.util.List;

import sdk.applicaition.OppleApplication;
import sdk.callback.IWifiMsgCallback;
import sdk.link.APLinkHelper.WifiConfigurationHelper;

/**
 * 网络事件类
 */
public class NetUtil {
    /**
     * Process-wide flag read by isIsNetConnect and isIntnetAva; it starts false and changes only
     * through setIsNetConnect.
     */
    private static boolean iConnect = false;//是否网络链接
    private static boolean isStope = false;//是否停止监听连接
    private static int NetAliveNum = 0;//局域网存活的次数

    public NetUtil() {

    }

    public static boolean isIsNetConnect() {
        return iConnect;
    }

    public static void setIsNetConnect(boolean isNetConnect) {
        NetUtil.iConnect = isNetConnect;
    }

    /**
     * 检查网络是否连接，得到Wifi链接
     * 能获取到当前连接的ssid时也视为已连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi，net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A non-empty SSID from the saved-configuration lookup overrides the ConnectivityManager
        // answer, so the result is true even when info is null or reports disconnected.
        String ss = getSsid(context);
        boolean bl = info != null && info.isConnected();
        if(!ss.equalsIgnoreCase("")){
            bl=true;
        }
        return bl;
    }

    /**
     * 获取Ssid
     *
     * @param context
     * @return
     */
    public static String getSsid(Context context) {

        // Every early exit returns an empty string, which isWifiConnected treats as not connected.
        String ss = "";

        WifiManager wifi = null;
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return ss;

        // 得到连接信息
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return ss;
        }

        String SSid = "";
        // The SSID is found by matching the connection's network id against saved configurations,
        // so a connected network with no saved entry still yields an empty string.
        int i = info.getNetworkId();

        List<WifiConfiguration> cfgs = wifi.getConfiguredNetworks();
        if (cfgs == null) {
            return ss;
        }
        // Stops at the first configuration with the same id; if none matches, SSid stays empty.
        for (WifiConfiguration cfg : cfgs) {
            if (cfg.networkId == i) {
                SSid = cfg.SSID;
                break;
            }
        }
        ss = SSid;
        // Saved SSIDs are stored quoted, so "Home" with quotes becomes Home.
        ss = removeSSIDQuotes(ss);
        return ss;

    }

    /**
     * 检查网络是否连接
     *
     * @param callback
     */
    public static void isIntnetAva(IWifiMsgCallback callback) {
        // Answers from the cached flag only, calling onSucess or onFail_Content(0) synchronously
        // on the caller's thread.
        if (isIsNetConnect()) {
            callback.onSucess();
        } else
            callback.onFail_Content(0);
    }

    /**
     * 获取ssid名称
     *
     * @return
     */
    public static String getSsid() {
        String ssid = "";
        Context context = OppleApplication.getInstance().getApplicationContext();
        // Uses the application singleton's context, so no caller context is needed; the live
        // connection SSID is read and unquoted only when isWifiConnected is true, otherwise an
        // empty string is returned.
        if (NetUtil.isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) OppleApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = removeSSIDQuotes(wifiInfo.getSSID());
        }
        return ssid;
    }

    /**
     * Strips one leading and one trailing double quote only when both are present: a quoted Lab
     * gives Lab, while a value with only a leading quote keeps it. A null argument would throw at
     * startsWith.
     */
    private static String removeSSIDQuotes(String connectedSSID) {
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= 0) {
            if (connectedSSID.startsWith("\"") && connectedSSID.endsWith("\""))
                connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);

        }
        return connectedSSID;
    }

    /**
     * 判断当前连接的网络是否支持5G Wifi （低版本系统通过扫描结果获取频率）
     *
     * @param context
     * @return
     */

    public static boolean isWifi5G(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();

        int fre = 0;

        // Newer releases read the frequency from WifiInfo; older ones look it up in the last scan
        // results, using the SSID with its first and last characters cut off.
        if (android.os.Build.VERSION.SDK_INT > 21) {

            fre = info.getFrequency();

        } else {

            String currentSSID = info.getSSID();

            // A length above two leaves at least one character after dropping the surrounding
            // quotes.
            if (currentSSID != null && currentSSID.length() > 2) {

                String wifiName = currentSSID.substring(1, currentSSID.length() - 1);

                List<ScanResult> results = wifiManager.getScanResults();

                // With no matching scan result, fre stays 0 and the method returns false.
                for (ScanResult scanResult : results) {

                    if (scanResult.SSID.equals(wifiName)) {

                        fre = scanResult.frequency;

                        break;

                    }

                }

            }

        }

        // Frequency is in MHz and the range is exclusive: 5180 returns true, 2437 returns false.
        return fre > 4900 && fre < 5900;

    }

    /**
     * Stricter than isWifi5G: Wi-Fi must be enabled, the frequency must fall in the same range,
     * and the SSID must contain "5g" ignoring case; a 5200 MHz network named Office_5G passes, one
     * named Office does not.
     */
    public static boolean is5GAndContains5G() {
        WifiManager wifiManager = (WifiManager) MyApplication.mApplicationContext.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();  //获取Wifi连接的当前状态
        boolean is5G = false;
        if (wifiState == wifiManager.WIFI_STATE_ENABLED) {
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            int frequency = 0;
            // When not connected this is an empty string, which fails the "5g" test, so the result
            // is false.
            String tempSsidString = getSsid();
            if (Build.VERSION.SDK_INT > 21) {
                frequency = mWifiInfo.getFrequency();
            } else {
                List<ScanResult> tempScanResultList = wifiManager.getScanResults();
                for (ScanResult scanResult : tempScanResultList) {
                    if (TextUtils.equals(scanResult.SSID, tempSsidString)) {
                        frequency = scanResult.frequency;
                        break;
                    }
                }
            }
            if (frequency > 4900 && frequency < 5900 && tempSsidString.toLowerCase().contains("5g")) {
                is5G = true;
            }
        }
        return is5G;
    }
    //取消连接
    public static boolean disconnectWifi() {
        WifiManager manager = (WifiManager) OppleApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.disconnect();
    }
    //移除路由配置
    public static void deleteWifiConfig(String wifiSSID) {
        WifiConfiguration cfg = null;
        final WifiManager wifiManager = (WifiManager)OppleApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if(ListUtils.isNotEmpty(configs)) {
            for(WifiConfiguration config : configs) {
                // Saved configurations keep SSIDs wrapped in double quotes, so the name is quoted
                // before an exact, case-sensitive comparison; only the first match is taken.
                if(config.SSID.equals("\"" + wifiSSID + "\"")) {
                    cfg = config;
                    break;
                }
            }
        }
        // When no configuration matches, nothing is removed.
        if(cfg != null) {
            wifiManager.removeNetwork(cfg.networkId);
        }
    }

    public static void connectExistWifi(String wifiSSID) {
        WifiManager wifiManager = (WifiManager) OppleApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Delegates to WifiConfigurationHelper with a null second argument; the connection
        // behaviour lives in that helper.
        WifiConfigurationHelper wifihelp = new WifiConfigurationHelper(wifiManager, null);
        wifihelp.connectExistWifi(wifiSSID);
    }

}
