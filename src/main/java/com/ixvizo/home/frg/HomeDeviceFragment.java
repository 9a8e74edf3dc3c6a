/*
 * Customizes the shared device list screen through three hooks of DeviceFragment. A device tap
 * whose sku SKUClass.isEBBox accepts opens the telecontrol-adding page with the device MAC. List
 * item clicks are always left to the base logic. Adapter refreshes redraw only the rows of a given
 * MAC, or otherwise reload the whole list.
 */
package com.ixvizo.home.frg;

import android.os.Bundle;

import com.elight.ixvizo.R;
import com.ui.egateway.helper.TianHelper;
import com.ui.egateway.page.ActivityEOAddTelecontrol;
import com.renvinix.ixvizo.fragment.DeviceFragment;
import com.renvinix.ixvizo.model.SKUClass;
import com.renvinix.ixvizo.util.ListUtil;
import com.renvinix.znlib.util.MyToast;

import java.util.Arrays;

public class HomeDeviceFragment extends DeviceFragment {
    @Override
    protected boolean extResponseCall(final int what, Bundle bundle) {// 点击设备回调,若不处理，原逻辑再进行处理

        Bundle b = new Bundle();
        b.putByteArray("mac", bundle.getByteArray("mac"));
        int sku = bundle.getInt("sku");
        // Stays false for every sku that is not an EB box, so the base class handles those taps.
        // An EB box tap counts as handled even while initialization is still running and only a
        // toast is shown.
        boolean isDeal = false;
        if (SKUClass.isEBBox(sku)) {
            if (TianHelper.getApi().isInitFinish()) {
                forward(ActivityEOAddTelecontrol.class, b);
            } else {
                MyToast.showShort(R.string.tip_data_init_ing);
            }
            isDeal = true;
        }

        return isDeal;
    }

    @Override
    protected boolean extOnItemClick(int pos) {// 列表点击回调,若不处理，原逻辑再进行处理
        return false;
    }

    @Override
    protected void extInitAdapter(byte[] mac) {// 有mac时只刷新对应设备，否则重新加载整个列表

        // Every row whose device MAC matches is redrawn, so duplicate MACs all update. A null MAC,
        // an empty list or a missing adapter falls back to a full reload.
        if (mac != null && ListUtil.isNotEmpty(devices) && deviceAdapter != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (Arrays.equals(mac, devices.get(i).getBaseDevice().getMac())) {
                    deviceAdapter.notifyItemChanged(i);
                }
            }
        } else {
            loadData();
            if (deviceAdapter != null)
                deviceAdapter.notifyDataSetChanged();
        }
    }
}
