/*
 * Maps each device category in TypeEnum to the short code strings that name it, then flattens
 * every code into one list when the class loads. The static block fills the map first, and the
 * list is built only from the map's values.
 */
package com.ui.egateway.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiqiaaClass {

    public enum TypeEnum {
        OTHER, TV, AIR, FAN, PJT, STB, DVD, CAM, LIGHT, AMP, IPTV, BOX
    }

    public static List<String> TiqiaaTypesList = new ArrayList<>();

    /**
     * Some categories carry several aliases, such as four codes for CAM, so one enum value can
     * match more than one code.
     */
    public static Map<TypeEnum, String[]> TiqiaaTypes = new HashMap<>();

    static {
        TiqiaaTypes.put(TypeEnum.OTHER, new String[]{"other"});
        TiqiaaTypes.put(TypeEnum.TV, new String[]{"tv"});
        TiqiaaTypes.put(TypeEnum.AIR, new String[]{"air"});
        TiqiaaTypes.put(TypeEnum.FAN, new String[]{"fan"});
        TiqiaaTypes.put(TypeEnum.PJT, new String[]{"pjt", "prj"});
        TiqiaaTypes.put(TypeEnum.STB, new String[]{"stb"});
        TiqiaaTypes.put(TypeEnum.DVD, new String[]{"dvd", "cd", "vcr", "vcs", "dvr"});
        TiqiaaTypes.put(TypeEnum.CAM, new String[]{"cam", "dv", "dc", "slr"});
        TiqiaaTypes.put(TypeEnum.LIGHT, new String[]{"light"});
        TiqiaaTypes.put(TypeEnum.AMP, new String[]{"amp"});
        TiqiaaTypes.put(TypeEnum.IPTV, new String[]{"iptv", "ipt"});
        TiqiaaTypes.put(TypeEnum.BOX, new String[]{"box"});



        // The list follows the HashMap's iteration order, not the put order, and ends up holding
        // 21 distinct codes.
        for (String[] codes : TiqiaaTypes.values()) {
            for (String code : codes) {
                TiqiaaTypesList.add(code);
            }
        }

    }
}
