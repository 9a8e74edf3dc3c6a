/*
 * Turns a Throwable into printable text: its class name, or its message followed by its full stack
 * trace.
 */
package com.sdk.opple.wifi.adapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 用于格式化出异常信息时打印
 */
public class CrashAdapter {

    /**
     * 获取异常类型
     */
    public static String getExType(Throwable ex) {
        return ex.getClass().getName();
    }

    /**
     * 获取异常信息
     */
    public static String getExMsg(Throwable ex) {
        // Any exception while building the text leaves msg at its initial value, so partial text
        // is never returned.
        String msg = "";
        try {
            StringBuffer sb = new StringBuffer();
            // A null message is appended as the text "null".
            sb.append(ex.getMessage());
            sb.append("\n");
            sb.append(msg(ex));
            msg = sb.toString();
        }catch (Exception e1) {}
        return msg;
    }
 
    private static String msg(Throwable ex) throws Exception{
        // The stack trace is printed into an in-memory buffer and converted with the platform's
        // default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        ex.printStackTrace(ps);
        String exception = baos.toString();
        ps.close();
        baos.close();
        return exception;
    }
}
