/*
 * Resolves the text with the application context held in MyApplication, formatting only when args
 * are given so a plain resource id needs none. It then logs the text locally and sends it through
 * LogAnaUtil.
 */
package com.ui.helper;

import android.content.Context;

import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.util.LogUtils;
import com.sdk.opple.wifi.util.LogAnaUtil;

/**
 * Usage analytics of user actions: the action text (a string resource, formatted with args)
 * is logged and sent as a UI-operation message through LogAnaUtil.
 */
public class LogAnaHelper {

    public static void print(int resId, Object... args) {
        Context ctx = MyApplication.mApplicationContext;
        String text = (args == null || args.length == 0) ? ctx.getString(resId) : ctx.getString(resId, args);
        LogUtils.print(text);
        LogAnaUtil.Ana_Msg(text);
    }
}
