/*
 * Requests the room list with the all_room_fix request through BaseManager's req. onSuccess
 * rebuilds, from the response's data array, a static list of rooms, each with a short name, room
 * name, icon and checked icon. getAddRoomItems reads that list.
 */
package com.ixvizo.http.api;

import com.ixvizo.http.mode.AddRoomImgItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.callback.IWifiMsgCallback;

public class AddRoomManager extends BaseManager {

    /**
     * Static, so all instances and callers share one list. getAddRoomItems returns this same
     * object, which onSuccess clears and refills.
     */
    private static List<AddRoomImgItem> roomItems = new ArrayList<>();

    public static List<AddRoomImgItem> getAddRoomItems() {
        return roomItems;
    }

    public void getRoomList(IWifiMsgCallback callback) {
        req(all_room_fix, callback);
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // The list is cleared before parsing. If the third entry lacks a field, only the first two
        // remain, and the JSON error is only printed.
        roomItems.clear();

        try {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                AddRoomImgItem addRoomImg = new AddRoomImgItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                addRoomImg.setShort_name(jsonObject.getString("short_name"));
                addRoomImg.setRoom_name(jsonObject.getString("room_name"));
                addRoomImg.setRoom_icon(jsonObject.getString("room_icon"));
                addRoomImg.setRoom_icon_checked(jsonObject.getString("room_icon_checked"));
                roomItems.add(addRoomImg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
