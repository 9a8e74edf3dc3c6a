/*
 * Drives device discovery and account traffic for the app through static methods only. Discovery
 * flows run on their own threads: they broadcast searches, query each Wi-Fi device, wait fixed
 * times, then persist results and notify the caller. Account calls (register, token check, phone
 * binding, SMS code, version check, share check, store login) post through the shared OkHttp
 * client and report through IWifiMsgCallback. Callbacks arrive on OkHttp or worker threads, not
 * the caller's. The splash flow and Logout share the static DeviceManger.isTokenCorrect flag:
 * SEND_CHECKTOKEN clears it, the splash thread reads it after its wait, and Logout sets it back to
 * true.
 */
package com.sdk.opple.wifi.adapter;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.WifiBLEGateway;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.LogAnaUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own apart from one constant. Every method reads or writes shared state in
 * DeviceManger, the preferences object from IxvizoApplication.getSPU(), the database manager, or
 * the scene and IFTTT managers.
 */
public class PublicMessageManger {

    /**
     * Sends a single search broadcast and returns at once without waiting for any reply. The
     * callers below pause after calling it before they read the Wi-Fi device list.
     */
    public static void SEND_SEARCHDEVICE() {
            FastPackageUtil.SEND_BroadCast(0x02010000,null,1);
    }

    /**
     * Runs the full refresh on a new thread, so the method returns at once. The thread sends two
     * searches, queries each device's state, makes two passes of OTA checks, waits, saves, and
     * calls back. It then binds the children of the BLE gateways. With 3 Wi-Fi devices the wait
     * before onSucess is 200 + 100 + 30 + 100 + 30 + 100 + 30 + 4500 = 5090 ms.
     */
    public static void SEND_REFRESHDEVICE(final IWifiMsgCallback call) {
        // Device state is reset on the caller's thread before the worker starts, so the reset
        // happens before the first search packet is sent.
        DeviceManger.InitDeviceStata();
       new Thread()
       {
           @Override
           public void run() {
               try {
                   for (int i=0;i<2;i++)
                   {
                       SEND_SEARCHDEVICE();
                       sleep(100);
                   }
                   sleep(100);
                   // The list is read only after both searches and a further 100 ms pause. Its
                   // size is taken once, so a device added to the list later in this run is not
                   // queried or checked.
                   List<BaseDevice> sdlist= DeviceManger.getWifiList();
                   int len=sdlist.size();
                   int i=0;
                   for (i=0;i<len;i++)
                   {
                       sdlist.get(i).SEND_QUERYDEVICESTATE(null);
                       // Each device send is followed by a 10 ms pause, so one pass over n devices
                       // takes about n × 10 ms.
                       sleep(10);
                   }
                   sleep(100);
                   for (i=0;i<len;i++)
                   {
                       // The OTA check is sent in a separate pass after all state queries. It is
                       // then repeated as a second full pass below, with its own 100 ms gap
                       // between the passes.
                       sdlist.get(i).SEND_CHECKOTA(null);
                       sleep(10);
                   }
                   sleep(100);
                   for (i=0;i<len;i++)
                   {
                       sdlist.get(i).SEND_CHECKOTA(null);
                       sleep(10);
                   }
                   // This final 4.5 s wait is most of the run time. Device replies that arrive
                   // during it are what the database write below saves.
                   sleep(4500);
               } catch (InterruptedException e) {
                   // An interrupt only ends the waiting early. The save, the callback and the
                   // gateway binding below lie outside this try, so they still run.
                   e.printStackTrace();
               }
               // The save comes before the callback, so a caller that reacts to onSucess sees the
               // refreshed data already written.
               IxvizoApplication.getDBM().WriteDataBase();
               // The callback is optional here. When one is given, success is always reported,
               // even when the waits were cut short.
               if (call!=null)
               {
                   call.onSucess();
               }
               // Gateway binding starts 2 s after the caller has been told of success. Every entry
               // in the gateway list must be a WifiBLEGateway, because the cast below would throw
               // otherwise.
               List<BaseDevice> gatelist=DeviceManger.GetBLEGateWayList();
               if (gatelist.size()>0)
               {
                   try {
                       sleep(2000);
                       for (int i=0;i<gatelist.size();i++)
                       {
                           ((WifiBLEGateway)gatelist.get(i)).BindAllChildDev(null);
                       }
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
           }
       }.start();
    }

    /**
     * Startup check. A stored user ID of 0 logs out and fails at once on the caller's thread.
     * Otherwise the method starts a version check and resets device state. A thread then checks
     * the token, searches and queries the devices, and decides the result after about 50 + n × 10
     * + 2500 ms. With 4 devices that is 2590 ms. The callback must be non-null, because both
     * branches call it without a check.
     */
    public static void SEND_SPLASH_PROCESS(final IWifiMsgCallback call) {

        if (IxvizoApplication.getSPU().getUserID()==0)
        {
            Logout();
            call.onFail_Content(0);
        }else
        {
            // The version check is started without a callback, so its result reaches only the
            // preferences and never this flow.
            CheckAPPVersion(null);
            DeviceManger.InitDeviceStata();
            int devicecount=  DeviceManger.getDeviceList().size();
            new Thread()
            {
                @Override
                public void run() {
                    try {
                        List<BaseDevice> sdlist=DeviceManger.getWifiList();
                        // No callback is passed. The only effect this flow sees is that
                        // DeviceManger.isTokenCorrect becomes false when the server rejects the
                        // token. The reply must arrive within the wait below to change the
                        // outcome.
                        SEND_CHECKTOKEN(null);
                        int len=sdlist.size();
                        int i=0;
                        // The two searches are sent back to back here, unlike the 100 ms gap used
                        // in SEND_REFRESHDEVICE.
                        for (i=0;i<2;i++)
                        {
                            SEND_SEARCHDEVICE();
                        }
                        sleep(50);
                        for (i=0;i<len;i++)
                        {
                            sdlist.get(i).SEND_QUERYDEVICESTATE(null);
                            sleep(10);
                        }
                        // After this 2.5 s wait the flag is read once. A token reply that arrives
                        // later does not change this run's callback.
                        sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag stays true unless the server returned the token-rejected status. A
                    // network failure or any other status leaves it unchanged, so the splash still
                    // succeeds.
                    if (DeviceManger.isTokenCorrect)
                    {
                        call.onSucess();
                    }else
                    {
                        // Logout clears local data and sets the flag back to true, so the next
                        // splash starts from a clean flag.
                        PublicMessageManger.Logout();
                        call.onFail_Content(0);
                    }
                }
            }.start();
        }
    }





    /**
     * Passes an empty verification code. The empty string still takes part in the signature and is
     * still sent as the verifycode field.
     */
    public static void SEND_REGISTER_New(String UserName, int Regtype, IWifiMsgCallback callback) {
        SEND_REGISTER_New(UserName,Regtype,"",callback);
    }

    /**
     * Registers or logs in on a pool thread. The form carries the identifier, the type, the code
     * and a sign. The sign is the MD5 of the identifier, the type in decimal and the code, joined
     * with no separators and followed by a constant suffix. For example, "abc", 2 and "1234" are
     * signed as "abc21234" plus the suffix. The callback must be non-null, because the failure
     * paths call it unchecked.
     */
    public static void SEND_REGISTER_New(final String OpenID, final int Regtype, final String veryficode, final IWifiMsgCallback callback) {


        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient clinet;
                String myurl = "https://iotctrl.example/api/UserAccount/Register";

                String sig=EncryptionUtil_New.MD5(OpenID+Regtype+veryficode+"SIGN_SALT_PLACEHOLDER");
                RequestBody formbody = new FormBody.Builder()
                        .add("userid", OpenID)
                        .add("regtype", String.valueOf(Regtype))
                        .add("verifycode", veryficode)
                        .add("sign", sig)
                        .build();
                final Request request = new Request.Builder().url(myurl).post(formbody).build();
                // Derives a client from the shared one with 10 s connect, read and write timeouts
                // for this request only. The shared client's own settings are left unchanged.
                clinet = IxvizoApplication.getOkclient().newBuilder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                final Call call = clinet.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogAnaUtil.Ana_Msg("登录失败");
                        // A network failure or timeout is reported as onTimeout. Server-side
                        // errors come through onResponse instead.
                        callback.onTimeout();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The HTTP status is not examined. Only the StatusCode in the JSON body
                        // decides the outcome, and a body that is not JSON goes to the
                        // JSONException path.
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status=obj.getInt("StatusCode");
                            String result=obj.getString("Result");
                            if (status==0)
                            {
                                // Result holds the payload as text, so it is parsed a second time.
                                // A status of 0 with a missing or malformed payload also ends in
                                // the JSONException path.
                                JSONObject res=new JSONObject(result);
                                int userid=   res.getInt("IxvizoId");
                                boolean isnew=  res.getBoolean("IsNew");
                                // Only a true IsNew sets the new-register flag. An existing user
                                // leaves the flag as it was.
                                if (isnew)
                                {
                                    UserInfoManger.setNewregister(1);
                                }
                                // The user ID and token are stored before the follow-up requests
                                // start. Requests that read them from the preferences, such as
                                // SEND_CHECKTOKEN and CheckShareAvaliable, then see the new
                                // values.
                                IxvizoApplication.getSPU().setUserID(userid);
                                String hextoken=res.getString("IxvizoToken");
                                IxvizoApplication.getSPU().setPWDcloud(hextoken);
                                // For type 2 the identifier itself is kept as the phone number.
                                // For every other type the phone comes from the response's Phone
                                // field.
                                if (Regtype==2)
                                {
                                    IxvizoApplication.getSPU().setphone(OpenID);
                                }else
                                {
                                    String phone=res.getString("Phone");
                                    IxvizoApplication.getSPU().setphone(phone);
                                }
                                LogAnaUtil.Ana_Msg(0,0,null,"获取",null);
                                CheckAPPVersion(null);
                                // The callback is handed to the device download. On success this
                                // method never calls it directly; completion is reported once the
                                // download finishes.
                                SyncDeviceUtil.DownloadDevice(callback);
                                SceneManger.SEND_GETSCENECLOUD(null);
                                IFTTTManger.GetALLIFTTT(null);


                                // The handshake is sent after the scene and IFTTT requests have
                                // been started.
                                SEND_SHAKEHAND(null);     //send shake

                            }else if ( status==IWifiMsgCallback.fail_sms_wrong)
                            {
                                // The server's wrong-SMS status is translated into the app's own
                                // fail_certimsg_wrong code. Every other non-zero status becomes a
                                // plain failure with code 0.
                                callback.onFail_Content(IWifiMsgCallback.fail_certimsg_wrong);
                            }else
                            {
                                callback.onFail_Content(0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });
            }
        });

    }



    /**
     * Sends a GET request with the stored user ID and the token, both in the query string. The
     * token is the stored bytes turned into hex with no spaces. The callback is optional, since
     * every use of it is null-checked. This method only ever sets isTokenCorrect to false, and
     * only for the fail_tokenwrong status.
     */
    public static void SEND_CHECKTOKEN(final IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String myurl = "https://iotctrl.example/api/UserAccount/CheckToken?userid=%d&token=%s";
                String stoken= ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
                int uid = IxvizoApplication.getSPU().getUserID();
                // %d takes the integer user ID and %s takes the hex token, so user 42 is sent as
                // userid=42 followed by the token's hex text.
                Request request = new Request.Builder().url(String.format(myurl,uid,stoken)).build();
                final Call call = IxvizoApplication.getOkclient().newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback!=null)
                        {
                            callback.onTimeout();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status=obj.getInt("StatusCode");
                            if (status==0)
                            {
                                if (callback!=null)
                                {
                                    callback.onSucess();
                                }
                            }else if (status==IWifiMsgCallback.fail_tokenwrong)
                            {
                                DeviceManger.isTokenCorrect=false;
                                if (callback!=null)
                                {
                                    callback.onFail_Content(0);
                                }
                            }else
                            {
                                if (callback!=null)
                                {
                                    callback.onFail_Content(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds a phone number to the WXOpenID identifier. The form carries both values, the
     * verification code and a sign. The sign is the MD5 of the three values joined in that order,
     * followed by the constant suffix. The callback must be non-null apart from the success
     * branch, which checks it.
     */
    public static void SEND_BIND_PHONENUM(String WXOpenID, String Phonenum, String verifycode, final IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient clinet;
                String myurl = "https://iotctrl.example/api/UserAccount/wxmobilebind";

                String sig=EncryptionUtil_New.MD5(WXOpenID+Phonenum+verifycode+"SIGN_SALT_PLACEHOLDER");
                RequestBody formbody = new FormBody.Builder()
                        .add("wxnumber", WXOpenID)
                        .add("mobile", Phonenum)
                        .add("verifycode", verifycode)
                        .add("sign", sig)
                        .build();
                final Request request = new Request.Builder().url(myurl).post(formbody).build();
                clinet = IxvizoApplication.getOkclient().newBuilder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                final Call call = clinet.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogAnaUtil.Ana_Msg("绑定失败");
                        callback.onTimeout();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status = obj.getInt("StatusCode");
                            String result = obj.getString("Result");
                            if (status == 0) {
                                if (callback != null) {
                                    callback.onSucess();
                                }
                            } else if (status == IWifiMsgCallback.fail_sms_wrong) {
                                callback.onFail_Content(IWifiMsgCallback.fail_certimsg_wrong);
                            } else if (status == 311) {
                                callback.onFail_Content(IWifiMsgCallback.fail_phone_binded);
                            } else {
                                callback.onFail_Content(0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });
            }});
    }


    /**
     *  新的接口sdk 发送字节数组
     *
     * */


    public static void SEND_SHAKEHAND(IWifiMsgCallback call) {
        // The payload has a fixed length of 132 bytes and is freshly allocated on each call. The
        // callback is passed straight to FastPackageUtil, which reports the outcome.
        byte[] msg=new byte[132];
        FastPackageUtil.SEND_CloudOnly(null,0x12789AF0,msg,1,3000,call,0,null);    //send shake

    }


    /**
     * Asks the server to send an SMS verification code to PhoneNum. The sign is the MD5 of the
     * number followed by the constant suffix. The callback must be non-null, because every branch
     * calls it.
     */
    public static void SEND_TEXTMSG_NEW(String PhoneNum,IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient clinet;
                String myurl = "https://iotctrl.example/api/Sms/SendVerifyCode";

                String sig= EncryptionUtil_New.MD5(PhoneNum+"SIGN_SALT_PLACEHOLDER");
                RequestBody formbody = new FormBody.Builder()
                        .add("destmobile", PhoneNum)
                        .add("sign", sig)
                        .build();
                final Request request = new Request.Builder().url(myurl).post(formbody).build();
                clinet = IxvizoApplication.getOkclient().newBuilder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                final Call call = clinet.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogAnaUtil.Ana_Msg("短信验证码发送失败");
                        callback.onTimeout();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status=obj.getInt("StatusCode");
                            if (status==0)
                            {
                                callback.onSucess();
                            }else if (status==IWifiMsgCallback.fail_sms_tofast)
                            {
                                // The server's too-frequent status becomes fail_certimsg_fre, and
                                // a badly formatted number becomes fail_wrongphonenum. Any other
                                // error becomes code 0.
                                callback.onFail_Content(IWifiMsgCallback.fail_certimsg_fre);
                            }else if (status==IWifiMsgCallback.fail_phonenumber_form)
                            {
                                callback.onFail_Content(IWifiMsgCallback.fail_wrongphonenum);
                            }else
                            {
                                callback.onFail_Content(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });
            }});
    }


    /**
     * Selects the app type from the running package name: 1 or 2 for the two recognized names, and
     * 0 for any other. For type 0 the request is built but never sent, so the callback is never
     * invoked. The callback is optional.
     */
    public static void CheckAPPVersion(final IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String myurl = "https://iotctrl.example/api/app/checkversion";
                String packagename=IxvizoApplication.getInstance().getPackageName();
                int type=0;
                if (packagename.equals("com.sigboat.ixvizo"))
                {
                   type=1;
                }else if (packagename.equals("com.elight.ixvizo"))
                {
                    type=2;
                }
                RequestBody formbody = new FormBody.Builder()
                        .add("apptype", String.valueOf(type))
                        .build();
                final Request request = new Request.Builder().url(myurl).post(formbody).build();
                if (type!=0)
                {
                    final Call call = IxvizoApplication.getOkclient().newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (callback!=null)
                            {
                                callback.onTimeout();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String data = response.body().string();
                            try {
                                // VersionCode, VersionName, Desc, Url and Flag must all be
                                // present. A missing field throws, and the fields stored before it
                                // stay written while the rest keep their old values.
                                JSONObject obj = new JSONObject(data);
                                IxvizoApplication.getSPU().setAPP_VersionCode(obj.getInt("VersionCode"));
                                IxvizoApplication.getSPU().setAPP_Cloud_Versionname(obj.getString("VersionName"));
                                IxvizoApplication.getSPU().setAPP_Desc(obj.getString("Desc"));
                                IxvizoApplication.getSPU().setAppUrl(obj.getString("Url"));
                                int flag=obj.getInt("Flag");
                                if (callback!=null)
                                {
                                    callback.onSucess();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogAnaUtil.Ana_Crash(e,null);
                                // The raw body is logged next to the crash record, so a malformed
                                // server reply can be inspected.
                                LogAnaUtil.Ana_Msg(data);
                                if (callback!=null)
                                {
                                    callback.onFail_Content(0);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts the device's IDL as deviceid, with the user ID and hex token in the query string as in
     * SEND_CHECKTOKEN. The callback must be non-null in the failure and status branches.
     */
    public static void CheckShareAvaliable(final BaseDevice dev, final IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String myurl = "https://iotctrl.example/api/Device/CheckShare?userid=%d&token=%s";
                String stoken= ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
                int uid = IxvizoApplication.getSPU().getUserID();
                RequestBody formbody = new FormBody.Builder()
                        .add("deviceid", String.valueOf(dev.getIDL()))
                        .build();
                Request request = new Request.Builder().url(String.format(myurl,uid,stoken)).post(formbody).build();
                final Call call = IxvizoApplication.getOkclient().newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                       callback.onTimeout();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status=obj.getInt("StatusCode");
                            // Status 0 alone is not enough. Result must also be true for success,
                            // and false is reported as fail_sharenotavaliable. Any non-zero status
                            // gives code 0.
                            if (status==0)
                            {
                              boolean result=  obj.getBoolean("Result");
                              if (result)
                              {
                                  callback.onSucess();
                              }else
                              {
                                  callback.onFail_Content(IWifiMsgCallback.fail_sharenotavaliable);
                              }
                            }else
                            {
                                callback.onFail_Content(0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e,null);
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });
            }
        });
    }


    public static final int savefiletype_scene=1;

    /**
     * Logs in to the store service with the phone number, an encoded form of it, and the MD5 of
     * its last four characters. For example, a number ending in 5678 is signed with the MD5 of
     * "5678". A number shorter than four characters throws inside the pool task before any request
     * is sent, and no callback is made.
     */
    public static void EStore_Register(String phonenum, final IWifiMsgCallback callback)
    {
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String myurl = "https://api.eshop.example/ouser-web/api/user/login.do";
                String phoneshort=phonenum.substring(phonenum.length()-4,phonenum.length());
                RequestBody formbody = new FormBody.Builder()
                        .add("mobile", phonenum)
                        .add("encryptMobile", EncryptionUtil_New.Encode_ESTORE(phonenum))
                        .add("encryptMobileSign", EncryptionUtil_New.MD5(phoneshort))
                        .build();
                Request request = new Request.Builder().url(myurl).post(formbody).build();
                final Call call = IxvizoApplication.getOkclient().newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback!=null)
                        {
                            callback.onTimeout();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            // This service answers with its own schema. A code of 0 is success and
                            // ut carries the session value, not the StatusCode and Result fields
                            // used by the other calls.
                            int status=obj.getInt("code");
                            if (status==0)
                            {
                                String ut=obj.getString("ut");
                                // The ut value is stored before success is reported, so the caller
                                // can read it from the preferences inside onSucess.
                                IxvizoApplication.getSPU().setEstore_ut(ut);
                                if (callback!=null)
                                {
                                    callback.onSucess();
                                }
                            }else
                            {
                                // The message field must exist; if it is absent, the JSONException
                                // path still reports code 0. Unlike the other parse failures here,
                                // this one is not recorded through LogAnaUtil.Ana_Crash.
                                String msg=obj.getString("message");
                               if (callback!=null)
                               {
                                   callback.onFail_Content(0);
                               }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback!=null)
                            {
                                callback.onFail_Content(0);
                            }
                        }
                    }
                });

            }
        });

    }


    /**
     * Clears local data first and then sets the token flag back to true. A flag left false by an
     * earlier rejected token would otherwise fail the next splash.
     */
    public static void Logout() {       //退出时清除用户的本地记录
        ClearLocalStorage();
        DeviceManger.isTokenCorrect=true;
    }

    /**
     * Empties the preferences, the scene and IFTTT lists and the device list, and drops BLE
     * connections before the device list is cleared. The database is written last, after all
     * in-memory lists are already empty.
     */
    private static void ClearLocalStorage()
    {
        IxvizoApplication.getSPU().ClearAll();
        SceneManger.getScenelist().clear();
        IFTTTManger.IFTList.clear();
        DeviceManger.DisconectBLEDev();
        DeviceManger.getDeviceList().clear();
        IxvizoApplication.getDBM().WriteDataBase();
    }


}
