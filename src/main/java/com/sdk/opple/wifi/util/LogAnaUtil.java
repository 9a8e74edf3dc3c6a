/*
 * Sends diagnostic reports (crashes, user info and logged operations) as JSON POSTs to a remote
 * logging service. Each public entry point hands its work to the application thread pool, builds a
 * JSON body there and enqueues an asynchronous call on the shared OkHttp client. Callers therefore
 * return at once, and any outcome arrives later on OkHttp's callback thread through the optional
 * IWifiMsgCallback. Ana_Info and Ana_Msg do nothing unless the stored log switch is on, while
 * Ana_Crash always sends. Exceptions raised while sending info, or while parsing an operation
 * reply, are themselves routed to Ana_Crash with a null callback.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.CrashAdapter;
import com.sdk.opple.wifi.adapter.UserInfoManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.renvinix.znlib.common.MyLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAnaUtil {
    private static MyLogger logger = MyLogger.getLogger("LogAnaUtil");
    /**
     * Base address; every method appends its own /api path to it.
     */
    public static final String hosturl = "https://app.iot.lighting.example";
    public static final int log_version = 1;
    /**
     * Values for the "operatetype" field: the three-argument Ana_Msg overload uses device_op and
     * the comment-only overload uses ui_op.
     */
    public static final int device_op = 1;
    public static final int ui_op = 2;

    /**
     * Posts the user info, extended with the exception's type and message, to /api/log_error. A
     * network failure calls onTimeout, and a reply with no parsable head.status calls
     * onFail_Content(0); a null callback silences both.
     */
    public static void Ana_Crash(final Throwable ex, final IWifiMsgCallback callback)
    {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user-info object is extended in place; if adding the error fields
                    // throws, the error is only printed and the object is still sent without them.
                    JSONObject jsinfo = UserInfoManger.getUserInfo();
                    String expType = CrashAdapter.getExType(ex);
                    String expMsg = CrashAdapter.getExMsg(ex);
                    try {
                        jsinfo.put("error_type",expType);
                        jsinfo.put("error_msg",expMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strresult = jsinfo.toString();

                    RequestBody body = RequestBody.create(JSONUtil.JSONTYPE,strresult);
                    Request request = new Request.Builder().url(hosturl+"/api/log_error").post(body).build();
                    Call c = IxvizoApplication.getOkclient().newCall(request);
                    c.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if(callback!=null)
                                callback.onTimeout();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads the whole body and closes it, so the connection is
                            // released on this path.
                            String data = response.body().string();
                            try {
                                JSONObject jsdata = new JSONObject(data);
                                JSONObject jshead = jsdata.getJSONObject("head");
                                int status = jshead.getInt("status");
                                if(status!=1)
                                {
                                    if(callback!=null)
                                        callback.onSucess();
                                }
                                else
                                {
                                    if(callback!=null)
                                        callback.onFail_Content(status);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(callback!=null)
                                    callback.onFail_Content(0);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Anything thrown while building or enqueueing the request is only printed;
                    // the callback is never told, and the crash is not reported again.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the current user info to /api/user_info. Only a network failure reaches the callback
     * (onTimeout); no success is ever signalled.
     */
    public static void Ana_Info(final IWifiMsgCallback callback)
    {
        if(!IxvizoApplication.getSPU().getLogSwitch())
            return;
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsinfo = UserInfoManger.getUserInfo();
                    String strresult = jsinfo.toString();
                    RequestBody body = RequestBody.create(JSONUtil.JSONTYPE,strresult);
                    Request request = new Request.Builder().url(hosturl+"/api/user_info").post(body).build();
                    Call c = IxvizoApplication.getOkclient().newCall(request);
                    c.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if(callback!=null)
                                callback.onTimeout();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The reply is never read, but it must be closed, or OkHttp keeps the
                            // connection and warns about a leaked response.
                            response.close();
                        }
                    });
                } catch (Exception e) {
                    // Failures are reported through Ana_Crash, which posts to /api/log_error even
                    // when the log switch is off.
                    LogAnaUtil.Ana_Crash(e,null);
                }
            }
        });
    }
    /**
     * Logs a UI note: msgtype 0, operatetype ui_op (2), empty content and an empty dest_device
     * object, because the device is null.
     */
    public static void Ana_Msg(final String comment)
    {
        Ana_Msg(0,ui_op,null,comment,null);
    }
    /**
     * Logs a device message: operatetype device_op (1) and an empty comment.
     */
    public static void Ana_Msg(final int msgtype, final byte[] content, final BaseDevice dev)
    {
       Ana_Msg(msgtype,device_op,content,"",dev);
    }
    public static void Ana_Msg(final int msgtype,final int operatetype,final byte[] content,final String comment, final BaseDevice dev)
    {
        // The switch is checked on the calling thread before queuing, so turning it off later does
        // not stop a task that is already queued.
        if(!IxvizoApplication.getSPU().getLogSwitch())
            return;
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                int uid = IxvizoApplication.getSPU().getUserID();
                int times = IxvizoApplication.getSPU().getOpenTimes();
                // The token is the MD5 of the stored cloud password string. "count" carries the
                // stored open-times value, and the timestamp is in milliseconds.
                String token = EncryptionUtil_New.MD5(IxvizoApplication.getSPU().getPWDcloudString());
                long timestamp = System.currentTimeMillis();
                JSONObject jdev = Dev2String(dev);
                JSONObject joperate = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                String scontent = "";
                // A null payload becomes an empty string rather than a missing field.
                if(content!=null)
                    scontent = ByteUtil.byteToHexStringNoBlank(content);

                try {
                    joperate.put("operatetype",operatetype);
                    joperate.put("msgtype",msgtype);
                    joperate.put("content",scontent);
                    joperate.put("comment",comment);

                    jsonObject.put("uid",uid);
                    jsonObject.put("token",token);
                    jsonObject.put("count",times);
                    jsonObject.put("timestamp",timestamp);
                    jsonObject.put("logversion",log_version);
                    jsonObject.put("dest_device",jdev);
                    jsonObject.put("operate",joperate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strresult = jsonObject.toString();
                RequestBody body = RequestBody.create(JSONUtil.JSONTYPE,strresult);
                Request request = new Request.Builder().url(hosturl+"/api/app_oper").post(body).build();
                Call c = IxvizoApplication.getOkclient().newCall(request);
                // Network failures are ignored. The reply is parsed only to confirm that
                // head.status exists, and a reply without it is reported through Ana_Crash.
                c.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject jsdata = new JSONObject(data);
                            JSONObject jshead = jsdata.getJSONObject("head");
                            int status = jshead.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                        }
                    }
                });
            }
        });


    }
    /**
     * Always returns an object, so a null device yields {} and dest_device is present in every
     * operation log.
     */
    public static JSONObject Dev2String(BaseDevice device)
    {
        JSONObject jsonObject = new JSONObject();
        if(device!=null) {
            try {
                // The MAC bytes are written as one hex string with no separators.
                jsonObject.put("Mac", ByteUtil.byteToHexStringNoBlank(device.getMac()));
                jsonObject.put("Name", device.getAucDesc());
                jsonObject.put("IDL", device.getIDL());
                jsonObject.put("IDH", device.getIDH());
                jsonObject.put("ClassSKU", device.getClassSKU());
                jsonObject.put("DeviceType", device.getDeviceType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
