/*
 * Door sensor variant that tracks connection from query replies and decodes fetched open/close
 * events into labelled history entries.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEMsehSensor_Gate extends BLEMeshSensor {
    /**
     * Hides the base field of the same name; the overridden accessors read and write this one,
     * starting from the door-open label.
     */
    String Sensor_status = "门开";

    @Override
    public String getSensor_status() {
        return Sensor_status;
    }

    @Override
    public void setSensor_status(String sensor_status) {
        this.Sensor_status = sensor_status;
    }

    public byte getDoor() {
        return door;
    }

    public void setDoor(byte door) {
        this.door = door;
    }

    /**
     * Set only through setDoor; nothing in this class fills it from device data.
     */
    byte door;


    public static final int gate_openclose = 0x05130000;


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
                case gate_openclose:
                    // The first byte of MessageContent picks the label, 0 for closed and 1 for
                    // open; other values or event types give an empty label, and a JSON error
                    // skips just that entry.
                    int gateopenclose = ByteUtil.hexStrToByte(msgcontent)[0];
                    if (gateopenclose == 0) content = "门关闭";
                    if (gateopenclose == 1) content = "门打开";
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
