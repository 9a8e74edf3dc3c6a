/*
 * Posts the current user info to the log_emall request. From the response's data object it builds
 * a new EmallItem, held in a static field that getEmallItem returns.
 */
package com.ixvizo.http.api;

import com.ixvizo.http.mode.EmallItem;

import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.adapter.UserInfoManger;

public class ShoppingManager extends BaseManager {

    private static EmallItem emallItem;

    public static EmallItem getEmallItem() {
        return emallItem;
    }

    public void getShoppingData(IWifiMsgCallback callback) {
        JSONObject obj = UserInfoManger.getUserInfo();

        post(log_emall, obj, callback);
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) {
        // A fresh item replaces the old one before parsing, so a missing field leaves it partly
        // filled instead of keeping earlier values. For example, with no url, the version and num
        // are set but url stays unset.
        emallItem = new EmallItem();

        try {
            JSONObject json = jsonObject.getJSONObject("data");

            emallItem.setTemplateVersion(json.getInt("template_version"));
            emallItem.setTemplateNum(json.getString("template_num"));
            emallItem.setUrl(json.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
