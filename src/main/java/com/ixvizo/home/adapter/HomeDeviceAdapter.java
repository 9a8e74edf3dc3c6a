/*
 * Feeds the home screen's device list by reusing DeviceAdapter's loading and row building, then
 * removing every C6T camera from the loaded data. For view type 1 it prepares a row from the
 * item_egateway_light layout before the parent's getView takes over.
 */
package com.ixvizo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.SKUUtil;
import com.ui.egateway.R;
import com.renvinix.ixvizo.adapter.DeviceAdapter;
import com.renvinix.ixvizo.fragment.BaseFragmentIxvizo;

import java.util.ArrayList;
import java.util.List;

public class HomeDeviceAdapter extends DeviceAdapter{

    public HomeDeviceAdapter(Context context, BaseFragmentIxvizo frg) {
        super(context, frg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BaseDevice device = datas.get(position);

        if(type == 1){ //我的开关
            HolderCommon holder;
            // A recycled row already carries its HolderCommon as tag, so the layout is inflated
            // only when no convertView is passed in.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_egateway_light, parent, false);
                holder = new HolderCommon(convertView);
                convertView.setTag(holder);
            }else {
                holder = (HolderCommon)convertView.getTag();
            }

            initValues(holder, position);
        }
        // Every view type ends in the parent's getView; for type 1 the parent receives the row
        // prepared above rather than null.
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void loadData() {
        super.loadData();

        /** 处理过滤逻辑，把C6T摄像头过滤掉 (SKUUtil.SKU_WIFICAMERA_C6T, no screen in this list; remote boxes stay, HomeFrgLights opens them) */
        List<BaseDevice> datastemp = new ArrayList<>();
        // datas is cleared next, so this snapshot is what the loop reads; filtering into a copy
        // also avoids removing from a list while iterating it.
        datastemp.addAll(datas);

        datas.clear();
        for(BaseDevice bd:datastemp){
            // Every device whose class SKU equals SKU_WIFICAMERA_C6T is dropped; the others keep
            // their order.
            if(bd.getClassSKU() != SKUUtil.SKU_WIFICAMERA_C6T) {
                datas.add(bd);
            }
        }
    }

}
