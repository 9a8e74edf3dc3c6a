/*
 * Converts device objects to and from JSON records that use one fixed set of keys, so a device
 * list can be kept or sent as text and rebuilt later. The writers hex-encode the byte-array fields
 * and always write ExpTime as -1. The readers create the device object from ClassSKU first, then
 * fill every other field from the same keys. The array reader drops records that fail or have
 * expired, while the single-record reader throws instead. A key renamed in the writers must also
 * be renamed in both readers, or records stop round-tripping.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.wifi.device.BaseDevice;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Content type parsed once, JSON in UTF-8, for okhttp request bodies that carry JSON text.
     */
    public static final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Builds one JSON object per device, in list order, with the same layout as DeviceToJSON key
     * for key; an empty list gives an empty array.
     */
    public static JSONArray DevicetoJSONA(List<BaseDevice> list)
    {
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<list.size();i++)
        {
            // The try sits inside the loop, so a device whose record throws JSONException is left
            // out and the remaining devices still go in.
            try {
                JSONObject jsonObject = new JSONObject();
                // Mac, PWD and the Extra fields are byte arrays written as hex text without
                // separators; the readers turn them back with hexStrToByte.
                jsonObject.put("Mac",ByteUtil.byteToHexStringNoBlank(list.get(i).getMac()));
                jsonObject.put("IP",list.get(i).getLocalIP());
                jsonObject.put("Name",list.get(i).getAucDesc());
                jsonObject.put("IDL",list.get(i).getIDL());
                jsonObject.put("IDH",list.get(i).getIDH());
                jsonObject.put("ClassSKU",list.get(i).getClassSKU());
                jsonObject.put("PWD", ByteUtil.byteToHexStringNoBlank(list.get(i).getLocalPWD()));
                jsonObject.put("Version",list.get(i).getVersion());
                jsonObject.put("Port",list.get(i).getLocalPort());
                jsonObject.put("SourceType",list.get(i).getSourceType());
                jsonObject.put("AgentFlag",list.get(i).getAgentFlag());
                // ExpTime is always -1 here, which JSONtoDevice(JSONArray) treats as never
                // expiring, so every record written here passes its age check.
                jsonObject.put("ExpTime",-1);
                jsonObject.put("Extra1",ByteUtil.byteToHexStringNoBlank(list.get(i).getExtra1()));
                jsonObject.put("Extra2",ByteUtil.byteToHexStringNoBlank(list.get(i).getExtra2()));
                jsonObject.put("Extra3",ByteUtil.byteToHexStringNoBlank(list.get(i).getExtra3()));
                jsonObject.put("Extra4",ByteUtil.byteToHexStringNoBlank(list.get(i).getExtra4()));
                jsonObject.put("Extra5",ByteUtil.byteToHexStringNoBlank(list.get(i).getExtra5()));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
    /**
     * On JSONException the trace is printed and the object is returned holding only the keys put
     * before the failure.
     */
    public static JSONObject DeviceToJSON(BaseDevice dev)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mac",ByteUtil.byteToHexStringNoBlank(dev.getMac()));
            jsonObject.put("IP",dev.getLocalIP());
            jsonObject.put("Name",dev.getAucDesc());
            jsonObject.put("IDL",dev.getIDL());
            jsonObject.put("IDH",dev.getIDH());
            jsonObject.put("ClassSKU",dev.getClassSKU());
            jsonObject.put("PWD", ByteUtil.byteToHexStringNoBlank(dev.getLocalPWD()));
            jsonObject.put("Version",dev.getVersion());
            jsonObject.put("Port",dev.getLocalPort());
            jsonObject.put("SourceType",dev.getSourceType());
            jsonObject.put("AgentFlag",dev.getAgentFlag());
            jsonObject.put("ExpTime",-1);
            jsonObject.put("Extra1",ByteUtil.byteToHexStringNoBlank(dev.getExtra1()));
            jsonObject.put("Extra2",ByteUtil.byteToHexStringNoBlank(dev.getExtra2()));
            jsonObject.put("Extra3",ByteUtil.byteToHexStringNoBlank(dev.getExtra3()));
            jsonObject.put("Extra4",ByteUtil.byteToHexStringNoBlank(dev.getExtra4()));
            jsonObject.put("Extra5",ByteUtil.byteToHexStringNoBlank(dev.getExtra5()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** A record missing a field or with a mistyped one throws, so its caller reports the failure. */
    public static BaseDevice JSONtoDevice(JSONObject jsonObject) throws JSONException
    {
        BaseDevice dev = null;
        try {
            // ClassSKU is read first because the device object that all later setters fill is
            // created from it.
            int classsku = jsonObject.getInt("ClassSKU");
            dev = SKUUtil.getDeiveTypeBySku(classsku);
            dev.setMac(ByteUtil.hexStrToByte(jsonObject.getString("Mac")));
            dev.setLocalIP(jsonObject.getString("IP"));
            dev.setAucDesc(jsonObject.getString("Name"));
            dev.setIDL(jsonObject.getInt("IDL"));
            dev.setIDH(jsonObject.getInt("IDH"));
            dev.setClassSKU(classsku);
            dev.setLocalPWD(ByteUtil.hexStrToByte(jsonObject.getString("PWD")));
            dev.setVersion(jsonObject.getInt("Version"));
            dev.setLocalPort(jsonObject.getInt("Port"));
            // SourceType and AgentFlag are narrowed to short; a value outside the short range
            // wraps, for example 70000 becomes 4464.
            dev.setSourceType((short) jsonObject.getInt("SourceType"));
            dev.setAgentFlag((short) jsonObject.getInt("AgentFlag"));
            dev.setExtra1(ByteUtil.hexStrToByte(jsonObject.getString("Extra1")));
            dev.setExtra2(ByteUtil.hexStrToByte(jsonObject.getString("Extra2")));
            dev.setExtra3(ByteUtil.hexStrToByte(jsonObject.getString("Extra3")));
            dev.setExtra4(ByteUtil.hexStrToByte(jsonObject.getString("Extra4")));
            dev.setExtra5(ByteUtil.hexStrToByte(jsonObject.getString("Extra5")));
            long nowtime =System.currentTimeMillis();
            long innertime = jsonObject.getLong("ExpTime");
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown after printing, so the first missing or mistyped key ends the method and no
            // partly filled device is returned.
            throw e;
        }
        return dev;
    }

    /**
     * Keeps array order and leaves out records that throw or have expired, so the result may be
     * shorter than the array; an empty array gives an empty list.
     */
    public static List<BaseDevice> JSONtoDevice(JSONArray jsonArray)
    {
        List<BaseDevice> list = new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int classsku = jsonObject.getInt("ClassSKU");
                BaseDevice dev = SKUUtil.getDeiveTypeBySku(classsku);
                dev.setMac(ByteUtil.hexStrToByte(jsonObject.getString("Mac")));
                dev.setLocalIP(jsonObject.getString("IP"));
                dev.setAucDesc(jsonObject.getString("Name"));
                dev.setIDL(jsonObject.getInt("IDL"));
                dev.setIDH(jsonObject.getInt("IDH"));
                dev.setClassSKU(classsku);
                dev.setLocalPWD(ByteUtil.hexStrToByte(jsonObject.getString("PWD")));
                dev.setVersion(jsonObject.getInt("Version"));
                dev.setLocalPort(jsonObject.getInt("Port"));
                dev.setSourceType((short) jsonObject.getInt("SourceType"));
                dev.setAgentFlag((short) jsonObject.getInt("AgentFlag"));
                dev.setExtra1(ByteUtil.hexStrToByte(jsonObject.getString("Extra1")));
                dev.setExtra2(ByteUtil.hexStrToByte(jsonObject.getString("Extra2")));
                dev.setExtra3(ByteUtil.hexStrToByte(jsonObject.getString("Extra3")));
                dev.setExtra4(ByteUtil.hexStrToByte(jsonObject.getString("Extra4")));
                dev.setExtra5(ByteUtil.hexStrToByte(jsonObject.getString("Extra5")));
                long nowtime =System.currentTimeMillis();
                long innertime = jsonObject.getLong("ExpTime");
                // Kept only if ExpTime, in milliseconds since the epoch, lies in the future, or is
                // -1. Example: with now at 1000, ExpTime 1500 or -1 keeps the device, while 900 or
                // 0 drops it.
                if(innertime > nowtime||innertime==-1)
                    list.add(dev);
            } catch (JSONException e) {
                // An element that is not an object, or that has a missing or mistyped key, is
                // skipped here instead of failing the whole list.
                e.printStackTrace();
            }
        }
        return list;
    }
}
