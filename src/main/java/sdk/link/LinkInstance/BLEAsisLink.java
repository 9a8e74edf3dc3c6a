/*
 * Configures a gateway over Bluetooth first, with QingKeLink Wi-Fi configuration as the fallback.
 * A BLE scan runs, then assidev connects and writes the SSID and password over GATT. Three
 * failures trigger startWifilink: no advertisement before the scan timeout, a connection timeout,
 * or no password acknowledgement after the wait. startWifilink builds a QingKeLink on the thread
 * pool. StopLink clears both flags, releases BLE resources and stops the latest QingKeLink's
 * sending.
 */
package sdk.link.LinkInstance;

import android.content.Context;

import com.renvinix.znlib.util.LogUtils;

import sdk.applicaition.OppleApplication;
import sdk.callback.AWifiCallback;
import sdk.device.BLE.BLEAssitantLinkDev;
import sdk.link.LinkInstance.WIFILinkInstance.QingKeLink;
import sdk.manger.BLE_Scan_Manger;
import sdk.util.LogAnaUtil;

public class BLEAsisLink extends BaseLink {
    /**
     * Scan timeout handed to SEND_START_BLESCAN; when it expires, onTimeout falls back to Wi-Fi
     * configuration.
     */
    private static final int scantimeout = 20000;

    /**
     * Must be assigned before the scan succeeds, because the success callback dereferences it
     * without a check.
     */
    public BLEAssitantLinkDev assidev = null;

    public QingKeLink qklink = null;


    public BLEAsisLink(int linktype, Context ctx) {
        super(linktype, ctx);
    }

    @Override
    public void StartLinkOnly(final String ssid, final String pwd, final Context ctx) {
        // Raises isSendPacket only; isContinue keeps the value set by StartLink_Discover, and
        // startWifilink checks it later.
        super.StartLinkOnly(ssid, pwd, ctx);
        LogUtils.print("gateway:      开始扫描蓝牙广播");
        BLE_Scan_Manger.SEND_START_BLESCAN(scantimeout, 2, new AWifiCallback() {
            @Override
            public void onSucess() {
                LogUtils.print("gateway:      扫描到蓝牙广播");
                try {
                    // Blocks the callback's thread for 2 seconds; an interrupt is only printed and
                    // the connection attempt still goes ahead.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogAnaUtil.APLink_LogCache(0, "开始连接蓝牙设备");
                assidev.SEND_CONNECT(new AWifiCallback() {
                    @Override
                    public void onTimeout() {
                        LogUtils.print("gateway:      蓝牙连接失败尝试快连");
                        LogAnaUtil.APLink_LogCache(0, "蓝牙连接失败尝试快连");
                        startWifilink(ssid, pwd, ctx);
                    }

                    @Override
                    public void onSucess() {
                        LogUtils.print(" gateway: 蓝牙连接成功");
                        LogAnaUtil.APLink_LogCache(0, "蓝牙连接成功");
                        try {
                            Thread.sleep(2000);
                            assidev.SEND_SSID_PWD(ssid, pwd);
                            // Waits a fixed 10 seconds and then reads the acknowledgement flag
                            // once, so an early ack does not shorten the wait. An interrupt in
                            // either sleep skips both the check and the fallback.
                            Thread.sleep(10000);
                            if (!assidev.getRecPWDAck()) {
                                LogUtils.print("gateway:      GATT失败尝试快连");
                                LogAnaUtil.APLink_LogCache(0, "GATT失败尝试快连");
                                startWifilink(ssid, pwd, ctx);
                            } else {
                                LogUtils.print("gateway:      GATT密码发送成功");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTimeout() {
                LogUtils.print("gateway:      没有蓝牙广播");
                LogAnaUtil.APLink_LogCache(0, "附近无蓝牙设备");
                startWifilink(ssid, pwd, ctx);
            }
        });
    }

    /**
     * 开始wifi连接
     *
     * @param ssid
     * @param pwd
     * @param ctx
     */
    private void startWifilink(final String ssid, final String pwd, final Context ctx) {
        LogUtils.print("网关搜索蓝牙失败，走庆科方式配网");
        // Queues the fallback on the shared pool instead of running it on the BLE callback thread.
        OppleApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // None after StopLink. Each fallback replaces qklink with a new instance, so StopLink
                // only reaches the latest one.
                if (!isContinue) return;
                qklink = new QingKeLink(-1, ctx);
                qklink.StartLinkOnly(ssid, pwd, ctx);
            }
        });
    }

    @Override
    public void StopLink() {
        isContinue = false;
        isSendPacket = false;
        if (assidev != null) {
            assidev.ReleaseBLEResource();
        }
        // Stops only qklink's packet sending; clearing isContinue above also stops a queued
        // fallback from creating a new QingKeLink.
        if (qklink != null)
            qklink.StopSendPacket();
    }
}
