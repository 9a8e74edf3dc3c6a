/*
 * At start-up, initialises the base application and the IR library, then fills the static
 * deviceDatas from a bundled JSON resource that the add-device screens read. isBoxVer compares the
 * running package name with the box build's package.
 */
package com.renvinix.ixvizo.util;

import com.elight.ixvizo.R;
import com.renvinix.ixvizo.model.DeviceItem;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.ui.egateway.helper.TianHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Application of the app. Adds the add-device type list and tells the box build apart.
 */
public class IxvizoBoxApplication extends IxvizoApplication {

    /** Package of the box build of the app; this app is built as com.elight.ixvizo. */
    private static final String BOX_PACKAGE = "com.elight.opplebox";

    /** Device types offered on the add-device screen. */
    public static List<DeviceItem> deviceDatas = new ArrayList<DeviceItem>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The IR code library and its brand cache, which the IR gateway screens wait for.
        TianHelper.getApi().init(this);
        // Runs once per process in onCreate, so the list is filled before any screen reads it.
        loadDeviceDatas();
    }

    /** Reads the device types shipped with the app (res/raw/device_types.json). */
    private void loadDeviceDatas() {
        // Cleared first so the static list never holds duplicates.
        deviceDatas.clear();
        try {
            InputStream in = getResources().openRawResource(R.raw.device_types);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is appended.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // Expects a JSON array of objects, each with name, code_name, sku and datapos; a
            // missing key throws and ends the loop.
            JSONArray types = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                deviceDatas.add(new DeviceItem(t.getString("name"), t.getString("code_name"),
                        t.getInt("sku"), t.getInt("datapos")));
            }
        } catch (IOException | JSONException e) {
            // On any read or parse error, the types parsed so far stay in the list and the rest
            // are skipped; no exception leaves onCreate.
            e.printStackTrace();
        }
    }

    /** True when running as the box build, which has no camera screen. */
    public boolean isBoxVer() {
        return BOX_PACKAGE.equals(getPackageName());
    }
}
