/*
 * Builds child commands for one remote and reads back the gateway's answers to them. The gateway
 * is found by a MAC that is kept both in a field and as JSON text in Extra3, and setExtra3 and
 * setFatherMac keep the two in step. With no MAC stored, one derived from the remote's own MAC is
 * used. Every SEND_ method goes through sendToParent. ProcessCommonMsg updates RemoteID or
 * UDDeviceName and ends the waiting call through EGateWay.end.
 */
package com.sdk.opple.wifi.device;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A virtual IR/RF remote of an EGateWay (device type 2, SKUs 0x1000103..0x100010D). It has no
 * network of its own: its commands go to the gateway with its MAC first in the body (see the
 * message table in EGateWay), and the gateway hands the answers back to ProcessCommonMsg here.
 */
public class RF_IRLight extends BaseDevice {

    /**
     * JSON key under which Extra3 stores the gateway MAC as hex text without separators.
     */
    public static final String dict_fathermac = "Father_MAC";

    /** The IR library's remote id, set by SEND_ADDDEVICE and by SEND_QURYREMOTEID. */
    public String RemoteID = "";

    /** Names of the custom keys in key-index order, set by SEND_QURYUDDEVICE and SEND_ADDKEY. */
    public List<String> UDDeviceName = new ArrayList<String>();

    /** The gateway's MAC, kept in Extra3; null until set. */
    private byte[] father_mac;

    /** Name of the key being learned by SEND_ADDKEY. */
    private String addingKey;

    @Override
    public void setExtra3(byte[] b) {
        super.setExtra3(b);
        // An empty or one-byte Extra3 is skipped, and text that is not JSON only prints the trace;
        // in both cases father_mac keeps its old value.
        if (getExtra3() != null && getExtra3().length > 1) {
            try {
                JSONObject devinfo = new JSONObject(ByteUtil.byteToString(getExtra3()));
                if (devinfo.has(dict_fathermac)) {
                    father_mac = ByteUtil.hexStrToByte(devinfo.getString(dict_fathermac));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void setFatherMac(byte[] mac) {
        father_mac = mac;
        // father_mac is set before the JSON step, so it holds even when the old Extra3 is not JSON
        // and is left unchanged.
        try {
            JSONObject devinfo;
            if (getExtra3() != null && getExtra3().length > 1) {
                devinfo = new JSONObject(ByteUtil.byteToString(getExtra3()));
            } else {
                devinfo = new JSONObject();
            }
            devinfo.put(dict_fathermac, ByteUtil.byteToHexStringNoBlank(mac));
            // Goes through setExtra3, which parses the text again and sets father_mac from the hex
            // just written, so the field and Extra3 agree.
            setExtra3(ByteUtil.StringTobyte(devinfo.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The father MAC from Extra3, or else the own MAC with bytes 6..7 cleared (the gateway's). */
    byte[] getFatherMac() {
        if (father_mac != null) {
            return father_mac;
        }
        // Bytes 6 and 7 stay zero from the new array, and an own MAC shorter than 6 bytes leaves
        // zeros after it too.
        byte[] mac = new byte[8];
        System.arraycopy(getMac(), 0, mac, 0, Math.min(6, getMac().length));
        return mac;
    }

    /** The gateway of this remote, null when it is not in the list. */
    public BaseDevice getParent() {
        return DeviceManger.getDeviceByMac(getFatherMac());
    }

    /** Sends a child command to the gateway: body = own MAC (8 bytes) + data. */
    private void sendToParent(int msgtype, byte[] data, int times, int timeoutMs, IWifiMsgCallback callback) {
        BaseDevice parent = getParent();
        // With no gateway found nothing is sent, and with a null callback, as from SEND_SIG, the
        // command is dropped silently.
        if (parent == null) {
            if (callback != null) {
                callback.onFail_Content(IWifiMsgCallback.fail_normal);
            }
            return;
        }
        // Example: SEND_SIG with key 5 builds a 9-byte body, with the own MAC in bytes 0..7
        // (zero-padded if shorter) and 5 in byte 8.
        byte[] msg = new byte[8 + data.length];
        System.arraycopy(getMac(), 0, msg, 0, Math.min(8, getMac().length));
        System.arraycopy(data, 0, msg, 8, data.length);
        FastPackageUtil.SEND_Common(parent, msgtype, msg, times, timeoutMs, callback);
    }

    /** Sends the key with this index (learned or paired on the gateway). Sent once. */
    public void SEND_SIG(byte key) {
        byte[] data = {key};
        sendToParent(EGateWay.ULMSGTYPE_REQ_SIG, data, 1, 3000, null);
    }

    public void SEND_QURYREMOTEID(IWifiMsgCallback callback) {
        sendToParent(EGateWay.ULMSGTYPE_REQ_QURYREMOTEID, new byte[0], 2, 5000, callback);
    }

    public void SEND_QURYUDDEVICE(IWifiMsgCallback callback) {
        sendToParent(EGateWay.ULMSGTYPE_REQ_QURYUDDEVICE, new byte[0], 2, 5000, callback);
    }

    /** Learns the key at this index again from the original remote. */
    public void SEND_CHANGEKEY(byte pos, IWifiMsgCallback callback) {
        byte[] data = {pos};
        sendToParent(EGateWay.ULMSGTYPE_REQ_CHANGEKEY, data, 2, EGateWay.LEARN_TIMEOUT, callback);
    }

    /** Learns a new key under this name; on success the name is added to UDDeviceName. */
    public void SEND_ADDKEY(String name, IWifiMsgCallback callback) {
        // Kept for ProcessCommonMsg. A second SEND_ADDKEY before the first answer overwrites it,
        // and a failed answer leaves it set.
        addingKey = name;
        byte[] bname = EGateWay.cut(ByteUtil.StringTobyte(name));
        byte[] data = new byte[1 + bname.length];
        // After the MAC, the body is one length byte followed by the name bytes that EGateWay.cut
        // returns.
        data[0] = (byte) bname.length;
        System.arraycopy(bname, 0, data, 1, bname.length);
        sendToParent(EGateWay.ULMSGTYPE_REQ_ADDKEY, data, 2, EGateWay.LEARN_TIMEOUT, callback);
    }

    /** Drops the remote from the gateway too, then deletes it in the cloud (and so locally). */
    @Override
    public void SEND_REMOVEDEVICE(IWifiMsgCallback callback) {
        // Sent without a callback and not waited for, so the cloud delete below runs and reports
        // to callback whatever the gateway does.
        sendToParent(EGateWay.ULMSGTYPE_REQ_DELDEVICE, new byte[0], 2, 3000, null);
        SyncDeviceUtil.DelCloudDevice(this, callback);
    }

    /** Answers to the child commands, handed over by the gateway (result [124], MAC [125..132]). */
    @Override
    public void ProcessCommonMsg(int msgtype, byte[] acceptData, int transNum, IWifiMsgCallback call) {
        // ok needs the answer to reach past the MAC field and a zero result byte; shorter or null
        // data counts as failure for every type.
        boolean ok = acceptData != null && acceptData.length >= 133 && acceptData[124] == 0;
        // Message types not listed here are ignored and end no call.
        switch (msgtype) {
            case EGateWay.ULMSGTYPE_RES_QURYREMOTEID:
                if (ok && acceptData.length >= 134) {
                    // The length byte at 133 is clamped to the bytes present; example: a length of
                    // 10 with 5 bytes left reads 5.
                    int len = Math.min(acceptData[133] & 0xFF, acceptData.length - 134);
                    RemoteID = ByteUtil.byteToString(acceptData, 134, len);
                } else {
                    ok = false;
                }
                EGateWay.end(transNum, call, ok);
                break;
            case EGateWay.ULMSGTYPE_RES_QURYUDDEVICE:
                if (ok && acceptData.length >= 134) {
                    List<String> names = new ArrayList<String>();
                    // Each entry is a length byte followed by text; example: count 2 then
                    // 3,a,b,c,2,x,y moves off through 134, 138 and 141 and gives abc and xy. The
                    // loop also stops at the end of the data.
                    int count = acceptData[133] & 0xFF;
                    int off = 134;
                    for (int i = 0; i < count && off < acceptData.length; i++) {
                        int len = Math.min(acceptData[off] & 0xFF, acceptData.length - off - 1);
                        names.add(ByteUtil.byteToString(acceptData, off + 1, len));
                        off += 1 + len;
                    }
                    // Only a whole answer replaces UDDeviceName; a failed one keeps the old names.
                    UDDeviceName = names;
                } else {
                    ok = false;
                }
                EGateWay.end(transNum, call, ok);
                break;
            case EGateWay.ULMSGTYPE_RES_ADDKEY:
                if (ok && addingKey != null) {
                    // A new list, so a screen reading the old one is not changed under it.
                    List<String> names = new ArrayList<String>(UDDeviceName);
                    names.add(addingKey);
                    UDDeviceName = names;
                    addingKey = null;
                }
                EGateWay.end(transNum, call, ok);
                break;
            case EGateWay.ULMSGTYPE_RES_SIG:
            case EGateWay.ULMSGTYPE_RES_CHANGEKEY:
            // These answers change no state; they only end the call with ok.
            case EGateWay.ULMSGTYPE_RES_DELDEVICE:
                EGateWay.end(transNum, call, ok);
                break;
        }
    }
}
