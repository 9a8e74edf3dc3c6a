package com.renvinix.ixvizo.util;

import com.renvinix.ixvizo.model.DeviceItem;
import com.sdk.opple.applicaition.IxvizoApplication;
import com.ui.egateway.helper.TianHelper;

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
    }

    /** True when running as the box build, which has no camera screen. */
    public boolean isBoxVer() {
        return BOX_PACKAGE.equals(getPackageName());
    }
}
