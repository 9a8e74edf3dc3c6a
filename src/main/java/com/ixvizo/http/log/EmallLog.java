/*
 * Posts one mall click record to the log server per call, and only while the log switch is on. If
 * ShoppingManager already holds a template item, the record goes out at once. Otherwise a template
 * request is made first, and each of its callbacks sends the record, so a failed request delays
 * the record but does not drop it. Sending is fire-and-forget: the answer is closed unread and
 * failures are ignored.
 */
package com.ixvizo.http.log;

import com.ixvizo.http.api.ShoppingManager;
import com.ixvizo.http.mode.EmallItem;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.UserInfoManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.LogAnaUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mall's click record for the log server (when the log switch is on): the user's info, the mall
 * template (ShoppingManager's item, asked for before the first record), the widget clicked
 * (0 carousel, 1 category, 2 goods) and the item's position, in the log server's record form
 * (as sdk/util/LogAnaUtil.EMall_Log of the later generation sends it, "TempateVersion" spelt so).
 */
public class EmallLog {

    public static void EMall_Log(final int itemType, final int position) {
        if (!IxvizoApplication.getSPU().getLogSwitch())
            return;
        if (ShoppingManager.getEmallItem() != null) {
            send(itemType, position);
            return;
        }
        // Sent whatever the template request gives; without it the template fields stay empty.
        new ShoppingManager().getShoppingData(new IWifiMsgCallback() {
            public void onSucess() { send(itemType, position); }
            public void onSucess_String(String s) { send(itemType, position); }
            public void onSucess_ByteArray(byte[] b) { send(itemType, position); }
            public void onFail_String(String s) { send(itemType, position); }
            public void onFail_Content(int code) { send(itemType, position); }
            public void onTimeout() { send(itemType, position); }
        });
    }

    private static void send(int itemType, int position) {
        // Read after any template request, so a request that stored an item fills the template
        // fields; a null item gives "" and 0.
        EmallItem item = ShoppingManager.getEmallItem();
        JSONObject json = UserInfoManger.getUserInfo();
        try {
            json.put("logversion", LogAnaUtil.log_version);
            // mp_type and mp_os are copied from the user info into the Emall object. When either
            // is absent, opt gives null and put leaves that key out.
            json.put("Emall", new JSONObject()
                    .put("TemplateNum", item == null ? "" : item.getTemplateNum())
                    .put("TempateVersion", item == null ? 0 : item.getTemplateVersion())
                    .put("ItemType", itemType)
                    .put("ItemNum", position)
                    .put("mp_type", json.opt("mp_type"))
                    .put("mp_os", json.opt("mp_os"))
                    .put("comment", ""));
        } catch (JSONException e) {
            // On a JSONException the record is still posted with whatever was built so far.
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(LogAnaUtil.hosturl + "/api/emall")
                .post(RequestBody.create(JSONUtil.JSONTYPE, json.toString())).build();
        IxvizoApplication.getOkclient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing frees the connection; the answer itself is never read.
                response.close();
            }
        });
    }
}
