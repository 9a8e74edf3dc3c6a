/*
 * Holds the state shared by the link methods and the default start and stop sequence.
 * StartLink_Discover raises isSendPacket and isContinue, stores the callback in linkcall, runs the
 * subclass's StartLinkOnly, and then passes this link, its timeout and the callback to
 * DevDiscover.DevDis. StopLink calls StopSendPacket only while isSendPacket is set, then clears
 * isContinue. Subclasses override these hooks.
 */
package sdk.link.LinkInstance;

import android.content.Context;

import sdk.callback.IWifiMsgCallback;
import sdk.device.BaseDevice;
import sdk.link.DevDiscover;
import sdk.util.ByteUtil;

/**
 * 配网基类
 */
public class BaseLink {
    /**
     * Passed to DevDiscover.DevDis; it stays 0 unless set before StartLink_Discover.
     */
    public long timeout = 0;
    public int linktype;
    public boolean isContinue = false, isSendPacket = false;
    public int discovermethod = 1;
    public IWifiMsgCallback linkcall = null;

    private BaseDevice linkingDev = null, fatherDev = null;

    Context ctx;

    public BaseLink(int linktype, Context ctx) {
        this.linktype = linktype;
        this.ctx = ctx;
    }

    public void setLinkDev(BaseDevice dev) {
        this.linkingDev = dev;
    }

    public BaseDevice getLinkingDev() {
        return this.linkingDev;
    }

    //该方法只负责打开信道，实现配网算法
    public void StartLinkOnly(String ssid, String pwd, Context ctx) {
        isSendPacket = true;
    }

    //开始配网并同步监听设备发现线程
    public void StartLink_Discover(int dicover, final String ssid, final String pwd, final Context ctx, IWifiMsgCallback callBack) {
        isSendPacket = true;
        isContinue = true;
        linkcall = callBack;
        // The flags and linkcall are set first, because overrides use them during or after
        // StartLinkOnly, as in APLink's failure handler.
        StartLinkOnly(ssid, pwd, ctx);
        DevDiscover.DevDis(dicover, this, timeout, linkcall);
    }

    //停止配网
    public void StopLink() {
        if (isSendPacket)
            StopSendPacket();
        isContinue = false;
    }

    //停止发送配网包
    public void StopSendPacket() {
        isSendPacket = false;
    }

    //判断ssid和密码是否都不超过32字节
    public static boolean CheckSSIDLen(String ssid, String pwd) {
        // Counts UTF-8 bytes, not characters: a 32-character ASCII password passes, but 11 CJK
        // characters (33 bytes) fail.
        byte[] bssid_utf8 = ByteUtil.StringTobyte_UTF8(ssid), bpwd_utf8 = ByteUtil.StringTobyte_UTF8(pwd);
        if (bssid_utf8.length > 32 || bpwd_utf8.length > 32)
            return false;
        return true;
    }

    public BaseDevice getFatherDev() {
        return fatherDev;
    }

    public void setFatherDev(BaseDevice fatherDev) {
        this.fatherDev = fatherDev;
    }

}
