/*
 * Fixed limits and the two feedback service addresses, both built on the single HOST constant. A
 * length watcher given NO_LENGTH_LIMIT never cuts, since no text can be longer than
 * Integer.MAX_VALUE characters.
 */
package com.ixvizo.questionfeedback.common;

import android.content.Context;

/*
 *Describe:问题反馈的常量和服务地址
 */
public class Constants {

    //问题详细描述的最大长度
    public static final int MAX_DETAIL_LENGTH = 500;
    //SKU的长度
    public static final int SKU_LENGTH = 8;
    //不限长度
    public static final int NO_LENGTH_LIMIT = Integer.MAX_VALUE;

    //提交的系统类型
    public static final String ANDROID = "android";

    //日志和图片压缩包的文件名（前面加日期）
    public static final String LOGIMAGEFILENAME = "_logimage.zip";

    // Both addresses are on the cloud's account host; the ixvizo.host setting of the app's
    // OkHttp client sends them to the stand-in there.
    private static final String HOST = "https://iotctrl.example";

    //问题分类和职位
    public static String getDataUrl(Context context) {
        return HOST + "/api/question/basedata";
    }

    //提交问题反馈
    public static String getUpdatequestioUrl(Context context) {
        return HOST + "/api/question/update";
    }
}
