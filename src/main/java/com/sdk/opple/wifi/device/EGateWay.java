/*
 * Drives an IR/RF remote gateway and keeps its virtual remote children in step with it. Commands
 * go out through FastPackageUtil with this gateway as the target. Answers arrive in
 * ProcessCommonMsg, which checks the result byte at offset 124. It then either finishes the
 * transaction itself, hands a child's answer to the RF_IRLight named by the echoed MAC, or passes
 * an add answer to the AddRequest that travelled with the request. Children are found by scanning
 * DeviceManger's shared list for RF_IRLight entries whose father MAC equals this MAC; a query
 * answer adds and removes children there and rewrites the database only if something changed.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IR/RF remote gateway (SKU 0x1000101). Its remotes (TV, air conditioner, light, custom...) are
 * virtual RF_IRLight children kept in DeviceManger's list: a child's MAC is the gateway's first 6
 * MAC bytes plus a non-zero index in bytes 6..7, and its father MAC is kept in Extra3. Every
 * command, also a child's, goes to the gateway.
 */
public class EGateWay extends BaseWifiDevice {

    /*
     * Message types of the IR gateway. The code had none, so they were chosen in the free block
     * 0x0380xxxx (used types: 0x0201..0x023E, 0x030F..0x036D, 0x0422, 0x0507, 0x0513).
     * Request T -> answer T + 0x10000. Every answer has its result at [124] (0 = done);
     * strings are GBK with a 1-byte length before them.
     *
     * Gateway commands:
     *  QUERYCHILD body [0] device type (2 = the IR/RF remotes).
     *             answer [125] count n, then n records of 36 bytes from [126]: class SKU (4), MAC (8),
     *             IDL (4), IDH (4), name (16, GBK, padded with 0 or '@')
     *             (PackageAnalyzeUtil.getEhomeListFromAcceptData reads packet[124..]).
     *  ADDDEVICE  body [0..1] sku16 (class SKU = 0x01000000 | sku16), [2] name length, name,
     *             then 1 byte remote-id length, remote id.
     *             answer [125] count = 1, [126..161] the new child's record as in QUERYCHILD.
     *  RECIR      body empty: learn one IR code from an original remote.
     *             answer [125..126] length n, [127..] the n learned bytes.
     *  IRSIG      body [0..1] length n, [2..] the IR frame to send. Sent without a callback.
     * Child commands: body [0..7] the child's MAC, then the fields below; the answer echoes the MAC at
     * [125..132] and its own fields start at [133].
     *  SIG            + [8] key index: send the child's key. Sent without a callback.
     *  QURYREMOTEID   answer [133] length, remote id.
     *  QURYUDDEVICE   answer [133] count n, then n times (length, key name): the custom keys in
     *                 key-index order.
     *  CHANGEKEY      + [8] key index: learn the key again from the original remote.
     *  ADDKEY         + [8] name length, name: learn a new key; it gets the next index.
     *  DELDEVICE      the child is removed from the gateway.
     */
    public static final int ULMSGTYPE_REQ_QUERYCHILD = 0x03800000;
    public static final int ULMSGTYPE_RES_QUERYCHILD = 0x03810000;
    public static final int ULMSGTYPE_REQ_ADDDEVICE = 0x03820000;
    public static final int ULMSGTYPE_RES_ADDDEVICE = 0x03830000;
    public static final int ULMSGTYPE_REQ_RECIR = 0x03840000;
    public static final int ULMSGTYPE_RES_RECIR = 0x03850000;
    public static final int ULMSGTYPE_REQ_IRSIG = 0x03860000;
    public static final int ULMSGTYPE_RES_IRSIG = 0x03870000;
    public static final int ULMSGTYPE_REQ_SIG = 0x03880000;
    public static final int ULMSGTYPE_RES_SIG = 0x03890000;
    public static final int ULMSGTYPE_REQ_QURYREMOTEID = 0x038A0000;
    public static final int ULMSGTYPE_RES_QURYREMOTEID = 0x038B0000;
    public static final int ULMSGTYPE_REQ_QURYUDDEVICE = 0x038C0000;
    public static final int ULMSGTYPE_RES_QURYUDDEVICE = 0x038D0000;
    public static final int ULMSGTYPE_REQ_CHANGEKEY = 0x038E0000;
    public static final int ULMSGTYPE_RES_CHANGEKEY = 0x038F0000;
    public static final int ULMSGTYPE_REQ_ADDKEY = 0x03900000;
    public static final int ULMSGTYPE_RES_ADDKEY = 0x03910000;
    public static final int ULMSGTYPE_REQ_DELDEVICE = 0x03920000;
    public static final int ULMSGTYPE_RES_DELDEVICE = 0x03930000;

    /** Time the gateway is given to learn a code from an original remote. */
    static final int LEARN_TIMEOUT = 30000;

    /**
     * One list for the screens: GetChildDevice refills it in place, so an adapter built on it sees
     * every change after notifyDataSetChanged.
     */
    private final List<BaseDevice> childList = new ArrayList<BaseDevice>();

    /** The remotes of this gateway. The same list object on every call; call on the main thread. */
    public List<BaseDevice> GetChildDevice() {
        // Clearing and refilling the same object, rather than returning a new list, keeps an
        // adapter that holds it current; a caller that needs a stable snapshot has to copy it.
        childList.clear();
        collectChildren(childList);
        return childList;
    }

    private void collectChildren(List<BaseDevice> into) {
        List<BaseDevice> all = DeviceManger.getDeviceList();
        for (int i = 0; i < all.size(); i++) {
            BaseDevice dev = all.get(i);
            // Arrays.equals compares byte content, so a child matches even when its father MAC is
            // a separate array with the same bytes; instanceof skips every device in the shared
            // list that is not a remote.
            if (dev instanceof RF_IRLight && Arrays.equals(getMac(), ((RF_IRLight) dev).getFatherMac())) {
                into.add(dev);
            }
        }
    }

    /** The gateway and its remotes: the remotes live only on it, so they go with it. */
    private List<BaseDevice> getFatherandChildList() {
        List<BaseDevice> list = new ArrayList<BaseDevice>();
        collectChildren(list);
        list.add(this);
        return list;
    }

    /** Asks the gateway for its children of this device type (2 = remotes) and syncs the list. */
    public void SEND_QUERYDEVICESTATE(byte devicetype, IWifiMsgCallback callback) {
        byte[] msg = {devicetype};
        FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_QUERYCHILD, msg, 2, 5000, callback);
    }

    /**
     * Adds a remote on the gateway. The gateway gives its MAC and cloud id; the child is then
     * registered in the cloud, put in DeviceManger's list and the database, and only then
     * callback.onSucess_ByteArray(new MAC) is called.
     */
    public void SEND_ADDDEVICE(short sku, String name, String remoteId, IWifiMsgCallback callback) {
        // cut keeps each string within the 255 bytes its one-byte length field can express; longer
        // strings are truncated to 255 bytes.
        byte[] bname = cut(ByteUtil.StringTobyte(name));
        byte[] bid = cut(ByteUtil.StringTobyte(remoteId));
        // Layout traced for a 4-byte name and a 3-byte id: two sku bytes, the length 4 at [2], the
        // name at [3..6], the length 3 at [7], and the id at [8..10], 11 bytes in all.
        byte[] msg = new byte[2 + 1 + bname.length + 1 + bid.length];
        System.arraycopy(ByteUtil.shortToByte(sku), 0, msg, 0, 2);
        msg[2] = (byte) bname.length;
        System.arraycopy(bname, 0, msg, 3, bname.length);
        msg[3 + bname.length] = (byte) bid.length;
        System.arraycopy(bid, 0, msg, 4 + bname.length, bid.length);
        // The request's name and remote id ride with the transaction to the answer.
        AddRequest request = new AddRequest(name, remoteId == null ? "" : remoteId, callback);
        // The AddRequest wrapper is registered with the transaction instead of the caller's
        // callback. ProcessCommonMsg recognises it with instanceof, and the caller hears back only
        // after the cloud registration.
        FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_ADDDEVICE, msg, 2, 10000, request);
    }

    /** Learns an IR code; the answer gives the learned bytes to onSucess_ByteArray. */
    public void SEND_RECIR(IWifiMsgCallback callback) {
        // There is no body. The wait is LEARN_TIMEOUT, not the few seconds other commands get,
        // because the answer comes only once a code has been learned.
        FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_RECIR, null, 2, LEARN_TIMEOUT, callback);
    }

    /** Sends one raw IR frame. Sent once: a repeated key would act twice. */
    public void SEND_IRSIG(byte[] frame) {
        // Example: a 5-byte frame gives a 7-byte body, with its length in the first two bytes. A
        // null frame throws here.
        byte[] msg = new byte[2 + frame.length];
        System.arraycopy(ByteUtil.shortToByte((short) frame.length), 0, msg, 0, 2);
        System.arraycopy(frame, 0, msg, 2, frame.length);
        FastPackageUtil.SEND_Common(this, ULMSGTYPE_REQ_IRSIG, msg, 1, 3000, null);
    }

    @Override
    public void SEND_REMOVEDEVICE() {
        // The devices leave DeviceManger's list and the database first; the cloud deletion then
        // runs without a callback.
        List<BaseDevice> list = getFatherandChildList();
        DeviceManger.RemoveDevlist(list);
        IxvizoApplication.getDBM().WriteDataBase();
        SyncDeviceUtil.DelCloudDeviceList(list, null);
    }

    @Override
    public void SEND_REMOVEDEVICE(IWifiMsgCallback callback) {
        // This form only asks the cloud to delete the gateway and its children and reports through
        // callback; within this method, DeviceManger's list and the database are not touched.
        SyncDeviceUtil.DelCloudDeviceList(getFatherandChildList(), callback);
    }

    @Override
    public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
        // Follows the same connect and broadcast rule as CommonWifiLight, but a gateway reply
        // carries no light state to read.
        if (!getIsConnect()) {
            setIsConnect(true);
            if (callback == null) {
                Intent intent = new Intent();
                intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
                intent.putExtra("Mac", getMac());
                IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
            }
        }
        if (callback != null) {
            TransManger.RemoveItem(transNum);
            callback.onSucess();
        }
    }

    @Override
    public void ProcessCommonMsg(int msgtype, byte[] acceptData, int transNum, IWifiMsgCallback call) {
        // ok needs the answer to reach index 124 and the result byte there to be 0; a null or
        // short answer counts as failed instead of throwing.
        boolean ok = acceptData != null && acceptData.length > 124 && acceptData[124] == 0;
        switch (msgtype) {
            case ULMSGTYPE_RES_QUERYCHILD:
                // Any answer, even a refusal, shows that the gateway is reachable.
                setIsConnect(true);
                if (ok) {
                    // The copy starts at 124 because getEhomeListFromAcceptData reads from the
                    // result byte on. Children are synced only on success, so a failed query never
                    // deletes them.
                    syncChildren(PackageAnalyzeUtil.getEhomeListFromAcceptData(
                            Arrays.copyOfRange(acceptData, 124, acceptData.length)));
                }
                end(transNum, call, ok);
                break;
            case ULMSGTYPE_RES_ADDDEVICE:
                // The transaction is closed now; the caller's callback fires later from the
                // AddRequest, after the cloud registration.
                TransManger.RemoveItem(transNum);
                if (call instanceof AddRequest) {
                    ((AddRequest) call).answer(ok ? acceptData : null);
                } else if (call != null) {
                    // A plain callback cannot receive the new child, so it is told only that the
                    // add failed.
                    call.onFail_Content(IWifiMsgCallback.fail_normal);
                }
                break;
            case ULMSGTYPE_RES_RECIR:
                TransManger.RemoveItem(transNum);
                if (call != null) {
                    // At least 127 bytes are needed so that the 2-byte length at 125..126 exists.
                    if (ok && acceptData.length >= 127) {
                        int len = ByteUtil.byteToShort(acceptData, 125) & 0xFFFF;
                        // The clamp keeps the copy inside the packet: a stated length of 300 in a
                        // 200-byte answer yields 73 bytes, that is 200 minus 127.
                        len = Math.min(len, acceptData.length - 127);
                        call.onSucess_ByteArray(Arrays.copyOfRange(acceptData, 127, 127 + len));
                    } else {
                        call.onFail_Content(IWifiMsgCallback.fail_normal);
                    }
                }
                break;
            case ULMSGTYPE_RES_IRSIG:
                // IRSIG goes out without a callback, so this only ends the transaction.
                end(transNum, call, ok);
                break;
            case ULMSGTYPE_RES_SIG:
            case ULMSGTYPE_RES_QURYREMOTEID:
            case ULMSGTYPE_RES_QURYUDDEVICE:
            case ULMSGTYPE_RES_CHANGEKEY:
            case ULMSGTYPE_RES_ADDKEY:
            case ULMSGTYPE_RES_DELDEVICE:
                // A child's answer goes to the child named by the echoed MAC.
                BaseDevice child = null;
                if (acceptData != null && acceptData.length >= 133) {
                    // Bytes 125..132 hold the child's 8-byte MAC as echoed by the gateway.
                    child = DeviceManger.getDeviceByMac(Arrays.copyOfRange(acceptData, 125, 133));
                }
                if (child instanceof RF_IRLight) {
                    // The child gets the same transaction number and callback; this method does
                    // not end them, so finishing them is left to the child.
                    child.ProcessCommonMsg(msgtype, acceptData, transNum, call);
                } else {
                    // An unknown MAC, or one that is not a remote, fails the caller's callback
                    // instead of leaving it waiting.
                    end(transNum, call, false);
                }
                break;
        }
    }

    /** Ends a command that has no data to hand back. */
    static void end(int transNum, IWifiMsgCallback call, boolean ok) {
        // The transaction is removed even when call is null, as it is for commands sent without a
        // callback.
        TransManger.RemoveItem(transNum);
        if (call != null) {
            if (ok) {
                call.onSucess();
            } else {
                call.onFail_Content(IWifiMsgCallback.fail_normal);
            }
        }
    }

    /** At most 255 bytes, as the length goes in one byte. */
    static byte[] cut(byte[] b) {
        // Example: a 300-byte string becomes its first 255 bytes; a string of 255 bytes or fewer
        // comes back as the same array.
        return b.length > 255 ? Arrays.copyOf(b, 255) : b;
    }

    /**
     * Makes DeviceManger's list hold the children the gateway reports: new ones are added (they
     * are already registered by whoever added them), ones the gateway no longer has are removed.
     */
    private void syncChildren(List<BaseDevice> found) {
        boolean changed = false;
        List<BaseDevice> known = new ArrayList<BaseDevice>();
        // known starts as every current child; each one the gateway still reports is taken out, so
        // what remains at the end is what the gateway no longer has.
        collectChildren(known);
        for (int i = 0; i < found.size(); i++) {
            if (!(found.get(i) instanceof RF_IRLight)) {
                continue;
            }
            RF_IRLight dev = (RF_IRLight) found.get(i);
            // The lookup covers the whole list, not only this gateway's children, so a device with
            // that MAC under another father is only marked connected and is not re-parented.
            BaseDevice old = DeviceManger.getDeviceByMac(dev.getMac());
            if (old == null) {
                // A new child takes the gateway's MAC as its father and inherits the gateway's
                // shared flag.
                dev.setFatherMac(getMac());
                dev.setShare(isShared());
                dev.setIsConnect(true);
                DeviceManger.getDeviceList().add(dev);
                changed = true;
            } else {
                old.setIsConnect(true);
                known.remove(old);
            }
        }
        for (int i = 0; i < known.size(); i++) {
            DeviceManger.RemoveDevice(known.get(i).getMac());
            changed = true;
        }
        // The database is rewritten only when the list changed, so a query that finds the same
        // children does no disk write.
        if (changed) {
            IxvizoApplication.getDBM().WriteDataBase();
        }
    }

    /** The callback of one SEND_ADDDEVICE; it keeps the request's name and remote id. */
    private class AddRequest implements IWifiMsgCallback {
        private final String name;
        private final String remoteId;
        private final IWifiMsgCallback callback;

        AddRequest(String name, String remoteId, IWifiMsgCallback callback) {
            this.name = name;
            this.remoteId = remoteId;
            this.callback = callback;
        }

        /** The gateway's answer, null when it refused. */
        void answer(byte[] acceptData) {
            // A refusal (null) takes the same empty-list path as an answer that decodes to no
            // remote, so both end in onFail_Content.
            List<BaseDevice> list = acceptData == null ? new ArrayList<BaseDevice>()
                    : PackageAnalyzeUtil.getEhomeListFromAcceptData(
                            Arrays.copyOfRange(acceptData, 124, acceptData.length));
            if (list.isEmpty() || !(list.get(0) instanceof RF_IRLight)) {
                onFail_Content(fail_normal);
                return;
            }
            final RF_IRLight dev = (RF_IRLight) list.get(0);
            // The name and remote id come from the request rather than the gateway's record, whose
            // name field holds only 16 bytes.
            dev.setAucDesc(name);
            dev.RemoteID = remoteId;
            dev.setFatherMac(getMac());
            dev.setIsConnect(true);
            // The gateway hands out free indexes again; an entry left here with that MAC is stale.
            DeviceManger.RemoveDevice(dev.getMac());
            // Every success form of the registration result becomes onSucess_ByteArray with the
            // new child's MAC, and every failure is passed on unchanged.
            SyncDeviceUtil.AddOtherDeviceCallback(dev, new IWifiMsgCallback() {
                @Override
                public void onSucess() {
                    AddRequest.this.onSucess_ByteArray(dev.getMac());
                }

                @Override
                public void onSucess_String(String mesagecontent) {
                    AddRequest.this.onSucess_ByteArray(dev.getMac());
                }

                @Override
                public void onSucess_ByteArray(byte[] msg) {
                    AddRequest.this.onSucess_ByteArray(dev.getMac());
                }

                @Override
                public void onFail_String(String error) {
                    AddRequest.this.onFail_String(error);
                }

                @Override
                public void onFail_Content(int errotcode) {
                    AddRequest.this.onFail_Content(errotcode);
                }

                @Override
                public void onTimeout() {
                    AddRequest.this.onTimeout();
                }
            });
        }

        @Override
        public void onSucess() {
            // Each forward checks for null because SEND_ADDDEVICE accepts a null callback.
            if (callback != null) callback.onSucess();
        }

        @Override
        public void onSucess_String(String mesagecontent) {
            if (callback != null) callback.onSucess_String(mesagecontent);
        }

        @Override
        public void onSucess_ByteArray(byte[] msg) {
            if (callback != null) callback.onSucess_ByteArray(msg);
        }

        @Override
        public void onFail_String(String error) {
            if (callback != null) callback.onFail_String(error);
        }

        @Override
        public void onFail_Content(int errotcode) {
            if (callback != null) callback.onFail_Content(errotcode);
        }

        @Override
        public void onTimeout() {
            if (callback != null) callback.onTimeout();
        }
    }
}
