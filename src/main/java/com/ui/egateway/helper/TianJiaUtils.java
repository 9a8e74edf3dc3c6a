/*
 * Translates between appliance shortcut strings, numeric appliance types 1 to 11, Chinese display
 * names and panel layouts. Each method is a pure lookup, and ESKUClass.searchSKU matches its
 * shortcut lists through getApplianceType.
 */
package com.ui.egateway.helper;

import com.ui.egateway.R;

public class TianJiaUtils {
    public static int getApplianceType(String shotcut){
        // A null shortcut yields 0 and an unrecognised one yields -1. Several aliases share a
        // type: dvd, cd, vcr, vcs and dvr all give 6, and iptv and ipt both give 10.
        int applianceType = 0;
        if(shotcut != null){
            // Checks run in order and stop at the first match; matching uses equals, so it is
            // case-sensitive and TV gives -1.
            if(shotcut.equals("air"))
                applianceType = 2;
			else if(shotcut.equals("amp"))
                applianceType = 9;
			else if(shotcut.equals("cam") || shotcut.equals("slr") || shotcut.equals("dv") || shotcut.equals("dc"))
                applianceType = 7;
			else if(shotcut.equals("dvd") || shotcut.equals("cd")|| shotcut.equals("vcr") || shotcut.equals("vcs") || shotcut.equals("dvr"))
                applianceType = 6;
			else if(shotcut.equals("fan"))
                applianceType = 3;
			else if(shotcut.equals("iptv") || shotcut.equals("ipt"))
                applianceType = 10;
			else if(shotcut.equals("light"))
                applianceType = 8;
			else if(shotcut.equals("box"))
                applianceType = 11;
			else if(shotcut.equals("pjt") || shotcut.equals("prj"))
                applianceType = 4;
			else if(shotcut.equals("stb"))
                applianceType = 5;
			else if(shotcut.equals("tv"))
                applianceType = 1;
			else
                applianceType = -1;
        }
        return applianceType;
    }

    public static String getAppliantTypeName(int type){
        // Types outside 1 to 11, including the 0 and -1 from getApplianceType, return an empty
        // string.
        String appliantType = "";
        // Gives a Chinese label per type, such as 电视 for type 1, which is what the shortcut tv
        // maps to.
        switch (type) {
            case 1:
                appliantType = "电视";
                break;
            case 2:
                appliantType = "空调";
                break;
            case 3:
                appliantType = "电扇";
                break;
            case 4:
                appliantType = "投影仪";
                break;
            case 5:
                appliantType = "机顶盒";
                break;
            case 6:
                appliantType = "DVD播放器";
                break;
            case 7:
                appliantType = "相机";
                break;
            case 8:
                appliantType = "红外灯";
                break;
            case 9:
                appliantType = "音响";
                break;
            case 10:
                appliantType = "IPTV";
                break;
            case 11:
                appliantType = "盒子";
                break;
        }
        return appliantType;
    }

    public static int getLayoutId(int type){
        // Unmatched types, including 0 and -1, keep the TV layout; types 10 and 11 share the box
        // layout, while type 5 uses the separate TV box layout.
        int layout = R.layout.activity_eo_tc_tv;
        switch (type) {
            case 1:
                layout = R.layout.activity_eo_tc_tv;
                break;
            case 2:
                layout = R.layout.activity_eo_tc_air_cond;
                break;
            case 3:
                layout = R.layout.activity_eo_tc_fan;
                break;
            case 4:
                layout = R.layout.activity_eo_tc_projector;
                break;
            case 5:
                layout = R.layout.activity_eo_tc_tv_box;
                break;
            case 6:
                layout = R.layout.activity_eo_tc_dvd;
                break;
            case 7:
                layout = R.layout.activity_eo_tc_camera;
                break;
            case 8:
                layout = R.layout.activity_eo_tc_light;
                break;
            case 9:
                layout = R.layout.activity_eo_tc_sound;
                break;
            case 10:
                layout = R.layout.activity_eo_tc_box;
                break;
            case 11:
                layout = R.layout.activity_eo_tc_box;
                break;
        }
        return layout;
    }
}
