/*
 * Requests room icons with the all_room_ion_any request through BaseManager's req. onSuccess
 * refills a static list with each entry's short name, icon and checked icon, taken from the
 * response's data array. getRoomIconItems reads that list.
 */
package com.ixvizo.http.api;

import com.ixvizo.http.mode.AllRoomIconItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.callback.IWifiMsgCallback;

public class AllRoomIconManager extends BaseManager {
    /**
     * Shared by every instance. The getter returns this same list, which is cleared and refilled
     * in place.
     */
    private static List<AllRoomIconItem> roomIconItems = new ArrayList<>();

    public static List<AllRoomIconItem> getRoomIconItems() {
        return roomIconItems;
    }

    public void getRoomIconList(IWifiMsgCallback callback) {
        req(all_room_ion_any, callback);
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // Clearing first means a malformed entry leaves only the items parsed before it. For
        // example, a bad second entry leaves one item, and the error is just printed.
        roomIconItems.clear();
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                AllRoomIconItem allRoomIconItem = new AllRoomIconItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                allRoomIconItem.setShort_name(jsonObject.getString("short_name"));
                allRoomIconItem.setRoom_icon(jsonObject.getString("room_icon"));
                allRoomIconItem.setRoom_icon_checked(jsonObject.getString("room_icon_checked"));

                roomIconItems.add(allRoomIconItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
