/*
 * Fetches the link device list for one area with its own HTTP client and reports the outcome to
 * the caller's callback. The response is parsed and checked for a positive code, then handed to
 * onSuccess, which fills a static shared list of DeviceItem objects. Any exception during this
 * step turns into onFail_Content(0), so onSucess fires only after the whole list has parsed.
 */
package com.ixvizo.http.api;

import com.ixvizo.http.mode.DeviceItem;
import com.renvinix.znlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.callback.IWifiMsgCallback;
import sdk.callback.MyServiceHttpCallback;
import sdk.model.MyOKHttpClient;

public class LinkManager extends BaseManager {

    private static List<DeviceItem> deviceItems = new ArrayList<>();
    public static List<DeviceItem> getDeviceItems() {
        return deviceItems;
    }


    public void getLinkList(int area, final IWifiMsgCallback callback) {


        final MyOKHttpClient client = new MyOKHttpClient();

        // The request gives up after 5 * 1000 = 5000 ms.
        client.setTimeOut(5 * 1000);
        // linkList is a format string, and area fills its placeholder.
        client.GetMethod(String.format(linkList, area), new MyServiceHttpCallback(client, callback) {
            @Override
            public void onData() {
                String data = client.getResult();
                try {
                    JSONObject obj = new JSONObject(data);

                    // Any code above zero is a server-side failure. Zero or a negative code goes
                    // on to parsing.
                    if (obj.getInt("code") > 0) {
                        if (callback != null)
                            callback.onFail_Content(0);
                        return;
                    }
                    // A bad list (JSONException, rethrown by onSuccess) or a NumberFormatException
                    // from reset_sku reaches the catch and reports failure.
                    LinkManager.this.onSuccess(obj);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onFail_Content(0);

                    return;
                }

                // Reached only when the code check and the whole parse have both passed.
                if (callback != null)
                    callback.onSucess();
            }
        });

    }

    @Override
    protected void onSuccess(JSONObject json) {
        // Cleared before parsing, so after a failure the list keeps only the entries parsed before
        // the bad one.
        deviceItems.clear();
        LogUtils.print("删除设备列表");
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            LogUtils.print(" 设备的数目："+jsonArray.length()+"   getLink json:"+json);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                // Records the entry's index in the response array.
                int datapos = i;
                int deviceType = jsonObject.getInt("link_type");
                String deviceImg = jsonObject.getString("hardware_icon");
                String deviceName = jsonObject.getString("hardware_name");
                String deviceDesc = jsonObject.getString("hardware_desc");
                // The response carries no MAC, so each item starts with an empty string.
                String macAddress = "";

                // reset_sku 链接最后一段为十六进制的 sku
                int resetPos = jsonObject.getString("reset_sku").lastIndexOf('/');

                int resetSku = Integer.parseInt(
                        jsonObject.getString("reset_sku").substring(resetPos + 1), 16);
                String resetSkuLink = jsonObject.getString("reset_sku");

                DeviceItem deviceItem = new DeviceItem(id, datapos, deviceType, deviceImg, deviceName, deviceDesc, macAddress, resetSku, resetSkuLink);
                deviceItems.add(deviceItem);
            }

        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
