/*
 * Daylight sensor variant that marks the device connected from query replies and turns each
 * fetched presence event into a labelled history entry.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEMeshSensor_DayLight extends BLEMeshSensor {

    byte isPIR = (byte) 0;
    short lux = 0;
    /**
     * Hides the base class's Sensor_status and starts with the absent label; the overridden
     * accessors use this field.
     */
    String Sensor_status = "无人";

    @Override
    public String getSensor_status() {
        return Sensor_status;
    }

    @Override
    public void setSensor_status(String sensor_status) {
        this.Sensor_status = sensor_status;
    }

    public byte getIsPIR() {
        return isPIR;
    }

    public void setIsPIR(byte isPIR) {
        this.isPIR = isPIR;
    }

    public short getLux() {
        return lux;
    }

    public void setLux(short lux) {
        this.lux = lux;
    }

    public static final int ir_peopleexist = 0x05070000;

    /**
     * Opcode 0 or 1 in the first byte means connected, anything else disconnected; data must hold
     * at least one byte, and the pending transaction is removed only when a callback is supplied.
     */
    @Override
    public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback) {
        byte opcode = data[0];
        if (opcode == 0x00 || opcode == 0x01) {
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

    /**
     * Push messages are ignored, so isPIR, lux and the status label change only through their
     * setters.
     */
    @Override
    public void ProcessPushMsg(byte[] acceptdata) {
    }


    @Override
    protected void processContent(JSONArray jarray) {
        statuses_list.clear();
        for (int i = 0; i < jarray.length(); i++) {
            try {
                JSONObject temp = jarray.getJSONObject(i);
                long ts = temp.getLong("EventTime");
                String msgcontent = temp.getString("MessageContent");
                String content = "";
                switch (cur_eventtype) {
                    case ir_peopleexist:
                        // Only the first decoded byte counts: "01" gives 1 and the present label,
                        // "00" gives 0 and the absent one; any other value, or any other event
                        // type, leaves the label empty while the entry is still added.
                        int presence = ByteUtil.hexStrToByte(msgcontent)[0];
                        if (presence == 0) content = "无人";
                        if (presence == 1) content = "有人";
                        break;

                }
                sensor_status ss = new sensor_status();
                ss.setStatus(content);
                ss.setTimestamp(ts);
                statuses_list.add(ss);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
