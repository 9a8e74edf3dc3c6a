/*
 * Shows the home screen's switch list. It plugs HomeDeviceAdapter into Fragment_lights and opens
 * the telecontrol page itself for remote-control boxes. Each hook returns false whenever the
 * parent class should handle the event instead.
 */
package com.ixvizo.home.frg;

import android.os.Bundle;

import com.elight.ixvizo.R;
import com.ixvizo.home.adapter.HomeDeviceAdapter;
import com.ui.egateway.helper.TianHelper;
import com.ui.egateway.page.ActivityEOAddTelecontrol;
import com.renvinix.ixvizo.fragment.Fragment_lights;
import com.renvinix.ixvizo.model.SKUClass;
import com.renvinix.znlib.util.MyToast;

/**
 * Home页面里面的我的开关
 */
public class HomeFrgLights extends Fragment_lights {
    @Override
    protected boolean extOnItemClick(int position) {

        return false; //这个状态表示还没有处理事件
    }

    @Override
    protected boolean extResponseCall(int tag, Bundle b) {
        boolean isProc = true;
        Bundle macBundle = new Bundle();
        // Only the MAC is passed on, under the same "mac" key it arrived with.
        macBundle.putByteArray("mac", b.getByteArray("mac"));
        int sku_class = b.getInt("sku");
        if(SKUClass.isEBBox(sku_class)) {//遥控盒
            // Until TianHelper reports init finished, the page is not opened and a toast says data
            // is still loading; either way the event counts as handled.
            if(TianHelper.getApi().isInitFinish()) {
                forward(ActivityEOAddTelecontrol.class, macBundle);
            }else {
                MyToast.showShort(R.string.tip_data_init_ing);
            }
        }else {
            isProc = false; //没处理状态，要串到父类操作
        }

        return isProc;
    }

    @Override
    protected void extInitAdapter() {
        // The adapter is built and attached to the list view once; later calls only reload it.
        if (mDeviceAdp == null) {
            mDeviceAdp = new HomeDeviceAdapter(getActivity(),this);
            mLgtListView.setAdapter(mDeviceAdp);
        }else {
            mDeviceAdp.reload();
        }
    }
}
