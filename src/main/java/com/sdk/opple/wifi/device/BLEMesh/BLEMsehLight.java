/*
 * Handles a BLE-mesh light's query answer. Opcode 0 or 1 marks the light reachable and, when the
 * reply is 40 bytes or longer, refreshes its state; any other opcode marks it unreachable. A
 * waiting transaction is removed and its callback is told onSucess or onTimeout.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.PackageAnalyzeUtil;

/** BLE-mesh light (down light, projector light) reached through its gateway. */
public class BLEMsehLight extends BaseBLEMeshDevice {

    /**
     * Same reading as the other mesh children (opcode 0/1 = reachable); a reply that also carries
     * the light state block (40 bytes, as a Wi-Fi light) updates the state.
     */
    @Override
    public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
        byte opcode = data[0];
        if (opcode == 0x00 || opcode == 0x01) {
            // A shorter reply carries only reachability, so the stored state stays as it was.
            if (data.length >= 40) {
                setState(PackageAnalyzeUtil.getStateDeviceStateFromAcceptData(data));
            }
            setIsConnect(true);
            if (callback != null) {
                TransManger.RemoveItem(transNum);
                callback.onSucess();
            }
        } else {
            setIsConnect(false);
            if (callback != null) {
                TransManger.RemoveItem(transNum);
                callback.onTimeout();
            }
        }
    }
}
