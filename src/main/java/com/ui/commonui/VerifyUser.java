/*
 * A friend-shared device that has lost its friend flag is removed and the screens are told to
 * refresh; any other device passes unchanged.
 */
package com.ui.commonui;

import android.support.v4.app.Fragment;

import com.renvinix.znlib.util.MyToast;
import com.sdk.opple.wifi.device.BaseDevice;

/**
 * Checks that the user may still use a device.
 */
public class VerifyUser {

    /**
     * False when the device was shared by a friend who has since withdrawn the share (the cloud
     * cleared the friend flag): the user is told, the device is removed from the list (locally
     * and in the cloud) and the device lists are refreshed (data change 4).
     */
    public static boolean verifyDeviceIsFriend(Fragment fragment, BaseDevice dev) {
        if (dev.getisFriend()) {
            return true;
        }
        MyToast.showShort(R.string.verify_share_withdrawn);
        dev.SEND_REMOVEFRIEND();
        // A detached fragment has no activity; the device is still removed and false is returned,
        // and only the broadcast is skipped.
        if (fragment.getActivity() != null) {
            DataChangeBus.send(fragment.getActivity(), 4, null);
        }
        return false;
    }
}
