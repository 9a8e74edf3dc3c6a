/*
 * Holds a fixed table of device classes and answers lookups against it; each entry pairs a class
 * SKU code with an icon and an optional comma-separated list of appliance shortcuts. Static
 * predicates classify a SKU, and forward picks the panel activity to open for it. searchBySku and
 * searchIcon look entries up by SKU, while searchSKU maps an appliance type number back to an
 * entry through TianJiaUtils.getApplianceType. Lookups return the shared table entries themselves,
 * so a setter called on one changes it for every later lookup.
 */
package com.ui.egateway.helper;

import android.text.TextUtils;

import com.ui.egateway.R;
import com.ui.egateway.page.ActivityEOTCAriCond;
import com.ui.egateway.page.ActivityEOTCCustom;
import com.ui.egateway.page.ActivityEOTCLight;
import com.ui.egateway.page.ActivityEOTCTJPanel;
import com.ui.egateway.page.BaseActivityEOPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ESKUClass {

    private static final List<ESKUClass> SKUS = new ArrayList<ESKUClass>();



    static{
        // Twelve entries in this order; searchSKU falls back to the last one and searchBySku to
        // the fourth, so inserting or reordering entries changes those fallbacks.
        SKUS.add(new ESKUClass(0x1000101, -1, R.drawable.box));
        SKUS.add(new ESKUClass(0x1000103, -1, R.drawable.device_light,"light"));
        SKUS.add(new ESKUClass(0x1000104, -1, R.drawable.device_ac, "air"));
        SKUS.add(new ESKUClass(0x1000105, -1, R.drawable.device_tv, "tv"));
        SKUS.add(new ESKUClass(0x1000106, -1, R.drawable.device_fan, "fan"));
        SKUS.add(new ESKUClass(0x1000107, -1, R.drawable.device_projector, "pjt"));
        SKUS.add(new ESKUClass(0x1000108, -1, R.drawable.device_box, "stb,ipt"));
        SKUS.add(new ESKUClass(0x1000109, -1, R.drawable.device_dvd, "dvd,vcr,cd,vcs,dvr"));
        SKUS.add(new ESKUClass(0x100010a, -1, R.drawable.device_sound, "amp"));
        SKUS.add(new ESKUClass(0x100010b, -1, R.drawable.device_camera, "cam,slr,dv,dc"));
        SKUS.add(new ESKUClass(0x100010c, -1, R.drawable.device_tvbox, "box"));
        SKUS.add(new ESKUClass(0x100010d, -1, R.drawable.device_custom, "custom"));

    }


    /**
     * [true:虚拟设备 , false:主线设备]
     */
    public static boolean isVirDevice(int classSKU){
        // True only for 0x1000102 through 0x100010d, so the first table entry 0x1000101 counts as
        // not virtual.
        return classSKU > 0x1000101 && classSKU < 0x100010e;
    }

    /**
     * [true:虚拟灯光 , false:非灯光设备]
     */
    public static boolean isVirLight(int classSKU){
        return classSKU == 0x1000103;
    }

    /**
     * [true:虚拟空调 , false:非空调设备]
     */
    public static boolean isVirAirCond(int classSKU){
        return classSKU == 0x1000104;
    }

    /**
     * [true:虚拟电视 , false:非电视设备]<br/>
     * 注：此处没有将投影归为虚拟电视的汇总.
     */
    public static boolean isVirTV(int classSKU){
        return classSKU == 0x1000105;
    }

    /**
     * [true:自学习,自定义 , false:非自学习,自定义设备]
     */
    public static boolean isVirCustom(int classSKU){
        return classSKU == 0x100010d;
    }

    /**
     * 寻找对应SKU的icon
     */
    public static int searchIcon(int classSKU){
        // Unknown SKUs keep the custom device icon.
        int icon = R.drawable.device_custom;
        for (ESKUClass sku : SKUS) {
            if(classSKU == sku.getClassSKU()){
                icon = sku.getIcon();
                break;
            }
        }
        return icon;
    }

    /**
     * [false:没有remoteId , true:拥有remoteId]
     */
    public static boolean hasRemoteId(int classSKU){
        // Only the light and custom classes return false; air conditioning and every other value,
        // including SKUs not in the table, return true.
        if(isVirLight(classSKU))
            return false;
        else if(isVirAirCond(classSKU))
            return true;
        else if(isVirCustom(classSKU))
            return false;
        else
            return true;
    }
    
    /**
     * Light, air conditioning and custom classes each get their own activity; every other SKU,
     * virtual or not, opens ActivityEOTCTJPanel.
     */
    public static Class<? extends BaseActivityEOPanel> forward(int classSKU){
        if(isVirLight(classSKU)){
        	return ActivityEOTCLight.class;
        } else if(isVirAirCond(classSKU)){
        	return ActivityEOTCAriCond.class;
        } else if(isVirCustom(classSKU)) {
        	return ActivityEOTCCustom.class;
        }else {
        	return ActivityEOTCTJPanel.class;
        }
    }

    /**
     * Each shortcut token is converted with TianJiaUtils.getApplianceType and compared with
     * typeId, and entries with no shortcut are skipped. For example, typeId 10 matches the token
     * ipt of entry 0x1000108. With no match, the last entry, 0x100010d, is returned.
     */
    public static ESKUClass searchSKU(int typeId) {
        Iterator<ESKUClass> iterator = SKUS.iterator();
        while (iterator.hasNext()) {
            ESKUClass eskuc = iterator.next();
            if(!TextUtils.isEmpty(eskuc.getShortCut())){
                String[] types = eskuc.getShortCut().split(",");
                for(int i = 0 ; i < types.length ; i++){
                    if(typeId == TianJiaUtils.getApplianceType(types[i])){
                        return eskuc;
                    }
                }
            }
        }
        return  SKUS.get(SKUS.size() - 1);
    }

    public static ESKUClass searchBySku(int classSKU){
        for (ESKUClass sku : SKUS) {
            if(classSKU == sku.getClassSKU()){
                return sku;
            }
        }
        // With no match, the fourth entry, 0x1000105, is returned.
        return SKUS.get(3);
    }

    
    
    private int classSKU;
    private int conMethod;
    private int icon;
    private String shortCut;

    public ESKUClass(int classSku, int conMethod, int icon){
        this.classSKU = classSku;
        this.conMethod = conMethod;
        this.icon = icon;
    }

    public ESKUClass(int classSKU, int conMethod, int icon, String shortCut) {
        this(classSKU, conMethod, icon);
        this.shortCut = shortCut;
    }

    public int getClassSKU() {
        return classSKU;
    }

    public void setClassSKU(int classSKU) {
        this.classSKU = classSKU;
    }

    public int getConMethod() {
        return conMethod;
    }

    public void setConMethod(int conMethod) {
        this.conMethod = conMethod;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getShortCut() {
        return shortCut;
    }

    public void setShortCut(String shortCut) {
        this.shortCut = shortCut;
    }

    public String getTypeStr() {
        // First shortcut token, such as stb for stb,ipt, or an empty string when there is no
        // shortcut.
        return !TextUtils.isEmpty(shortCut) ? shortCut.split(",")[0] : "";
    }
    
}
