/*
 * Delivers the target network's SSID and password to a device over its soft-AP hotspot.
 * StartLinkOnly calls SEND_SOFTAP, which records the SSID the phone is currently joined to, packs
 * both strings into a fixed-size payload, registers the callback with TransManger under a fresh
 * transaction number and sends the encrypted package to the route IP. On success the recorded
 * Wi-Fi config is deleted and the phone rejoins the given SSID. On a failure code it rejoins,
 * uploads cached logs, passes the code to linkcall and stops the link.
 */
package sdk.link.LinkInstance;

import android.content.Context;

import com.renvinix.znlib.util.LogUtils;

import sdk.applicaition.OppleApplication;
import sdk.callback.AWifiCallback;
import sdk.callback.IWifiMsgCallback;
import sdk.manger.TransManger;
import sdk.model.ProtocalModel;
import sdk.util.ByteUtil;
import sdk.util.EncryptionUtil;
import sdk.util.IpUtils;
import sdk.util.LogAnaUtil;
import sdk.util.NetUtil;
import sdk.util.ThreadPoolSendMsgUtil;

/**
 * 该类为AP配网方式
 */
public class APLink extends BaseLink {

    //设备发射AP的SSID标志
    private static final String apssidHeadHW = "Hi- ";
    private static final String apssidHead = "Hi-OPAP";

    //模块的AP——SSID，因为要在传送密码后恢复原先Wi-Fi
    private static String APSSID = "";

    public APLink(int linktype, Context ctx) {
        super(linktype, ctx);
    }

    @Override
    public void StartLinkOnly(final String ssid, final String pwd, final Context ctx) {
        LogUtils.print("ap :      开始发送密码");
        SEND_SOFTAP(ssid, pwd, new AWifiCallback() {
            @Override
            public void onSucess() {
                LogUtils.print("ap :      发送密码成功");
                // APSSID holds the SSID captured in SEND_SOFTAP just before the send, so this
                // removes that network's saved config.
                NetUtil.deleteWifiConfig(APSSID);
                LogAnaUtil.APLink_LogCache(-1, "AP收到SSID密码");
                NetUtil.connectExistWifi(ssid);
            }

            @Override
            public void onFail_Content(int type) {
                // 0x27 is raised by SEND_SOFTAP itself when a string exceeds 32 UTF-8 bytes; any
                // other code reaching here is not logged but still follows the same
                // reconnect-and-report path.
                if (type == 0x28) {
                    LogAnaUtil.APLink_LogCache(-1, "AP密码错误");
                } else if (type == 0x29) {
                    LogAnaUtil.APLink_LogCache(-1, "APSSID错误");
                } else if (type == 0x27) {
                    LogAnaUtil.APLink_LogCache(-1, "密码过长");
                }
                NetUtil.connectExistWifi(ssid);
                LogAnaUtil.MultiUploadAllCacheLog();
                linkcall.onFail_Content(type);
                StopLink();
            }
        });
    }

    /**
     * 发送请求配置模块AP热点的密码ssid至指定设备IP（SoftAP）
     *
     * @param ssid
     * @param pwd
     * @param callback
     */
    private void SEND_SOFTAP(String ssid, String pwd, IWifiMsgCallback callback) {
        LogUtils.print("SSID = " + ssid);
        APSSID = NetUtil.getSsid();
        int msgtype = 37027840;
        // 141 bytes: 32-byte slots at 0, 32, 64 and 96 for the SSID in UTF-8, the SSID from
        // StringTobyte, the password in UTF-8 and the password from StringTobyte, a 0xff marker at
        // 128, the 4-byte user ID at 129 and the 8-byte timestamp at 133; unused slot bytes stay
        // zero.
        byte[] msg = new byte[32 * 4 + 1 + 4 + 8];
        byte[] bssid_utf8 = ByteUtil.StringTobyte_UTF8(ssid), bssid_gbk = ByteUtil.StringTobyte(ssid);
        byte[] bpwd_utf8 = ByteUtil.StringTobyte_UTF8(pwd), bpwd_gbk = ByteUtil.StringTobyte(pwd);

        //防止用户输入ssid和密码过长导致的数组越界
        if (bssid_utf8.length <= 32 && bpwd_utf8.length <= 32) {
            System.arraycopy(bssid_utf8, 0, msg, 0, bssid_utf8.length);
            System.arraycopy(bssid_gbk, 0, msg, 32, bssid_gbk.length);
            System.arraycopy(bpwd_utf8, 0, msg, 32 * 2, bpwd_utf8.length);
            System.arraycopy(bpwd_gbk, 0, msg, 32 * 3, bpwd_gbk.length);
            msg[32 * 4] = (byte) 0xff;

            //用户ID和时间戳
            byte[] uid = ByteUtil.intToByte(OppleApplication.getSPU().getUserID());
            System.arraycopy(uid, 0, msg, 32 * 4 + 1, 4);
            byte[] ts = ByteUtil.longToByte(System.currentTimeMillis());
            System.arraycopy(ts, 0, msg, 32 * 4 + 5, 8);

            ProtocalModel protocal = new ProtocalModel();
            // The same number is written into the package and used as the TransManger key for
            // callback.
            int Trans = TransManger.GetTransNum();
            byte[] local = EncryptionUtil.EnCodeLocal(protocal.getPackage(Trans,
                    OppleApplication.getSPU().getUserID(), 0, msgtype, msg), null);

            //事务管理器增加任务
            if (callback != null) {
                Runnable myrunnable = null;
                TransManger.AddItem(Trans, callback, null, myrunnable);
            }

            // Sends to the gateway address of the network the phone is on, not to a discovered
            // device address.
            String ip = IpUtils.getRouteIP(ctx);
            LogUtils.print("路由器ip:" + ip);
            new ThreadPoolSendMsgUtil(2,
                    local, ip, null).SendWifiMsg();
        } else {
            // Reports synchronously, before anything is registered or sent, so the failure handler
            // runs on the caller's thread.
            callback.onFail_Content(0x27);
        }
    }

    /**
     * 判断是否是可合法可配网的SSID
     *
     * @param apssid
     * @return
     */
    public static boolean isSoftAPSSIDCorrect(String apssid) {
        String ssidhead;
        if (apssid.length() < 7) {
            return false;
        } else {
            // Compares the first 7 characters: "hi-opap01" matches "Hi-OPAP" ignoring case, and
            // "Hi- 1234" passes because its head contains "Hi- "; "Hi-OP" is rejected earlier as
            // too short.
            ssidhead = apssid.substring(0, 7);
            if (ssidhead.equalsIgnoreCase(apssidHead)
                    || ssidhead.contains(apssidHeadHW))
                return true;
            else
                return false;
        }
    }
}
