/*
 * Holds one device's identity, address, firmware versions, flags and opaque extra byte fields, and
 * builds the packets sent to it: search, rename and bind, state query, password change, firmware
 * check and upgrade, and reset. Packets go out through FastPackageUtil or ThreadPoolSendMsgUtil.
 * Local list and database changes go through DeviceManger and the application database, and cloud
 * copies go through SyncDeviceUtil. Incoming data arrives through UpdateSmartDevice and
 * ProcessActiveReport, which hand state bytes to ProcessQueryState; that method does nothing here
 * and subclasses replace it. The upgrade poll and the reset run on their own threads and read
 * version and isNear, which other calls update meanwhile.
 */
package com.sdk.opple.wifi.device;

import android.content.Intent;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.imethod.IBaseDevice;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.model.DeviceState;
import com.sdk.opple.wifi.model.LocalScene;
import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.service.WifiService;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;
import com.sdk.opple.wifi.util.FastPackageUtil;
import com.sdk.opple.wifi.util.LogAnaUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;
import com.sdk.opple.wifi.util.ThreadPoolSendMsgUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDevice implements IBaseDevice {
    // 原始模型
    /*终端代理标志
    */
    protected short agentFlag = 0;
    /*class sku
    */
    protected int classSKU = 0;
    /*终端类型
    */
    protected short sourceType = 0;
    /*终端mac地址
    */
    protected byte[] Macbyte = new byte[8];
    /*objecttype
    */
    protected short objectType = 0;
    /*objectIDL
    */
    protected int objectIDL = 0;
    /*objectIDH
    */
    protected int objectIDH = 0;
    /*假ID
    */
    protected long fakeID = 0;
    /*固件版本
    */
    protected int version = 0;
    /*云端固件版本
    */
    protected int cloudverison = 0;
    /*设备ip
    */
    protected String localIP = "";
    /*设备端口
    */
    protected int localPort = 0;
    /*名称
    */
    protected String aucDesc = "";
    /**
     * Stays null until setLocalPWD is called; while null, getLocalPWD returns Macbyte instead.
     */
    protected byte[] pwd_local =null;


    /* 设备类型
     */
    public static final byte devicetype_wifi=0;
    public static final byte devicetype_ble=1;
    public static final byte devicetype_IR=2;
    public static final byte devicetype_BLEMesh=3;
    public static final byte devicetype_ble_new=4;

     protected byte[] extra1=new byte[1];//分享用户标记 0: SHARED_WITHOUT 1: SHARED_WITH
     protected byte[] extra2= new byte[1];//设备类型
     /**
      * setExtra3 rebuilds localScene from these bytes. SaveLocalScene rewrites them as JSON text
      * holding a "localscene" entry but does not rebuild localScene.
      */
     protected byte[] extra3= new byte[1];//客户端本地sceneconfig配置数据
     protected byte[] extra4= new byte[1];//客户端本地配置数据4
     protected byte[] extra5= new byte[1];//客户端本地配置数据5
     protected DeviceState state= new DeviceState();
     /**
      * Set by ProcessActiveReport to the reported state bytes, with a leading 0 byte.
      */
     protected byte[] b_state = new byte[1];

     protected LocalScene localScene =new LocalScene();

     protected boolean isClean;
    public boolean getisFriend(){
        return isFriend;
    }
    public void setFriend(boolean friend){
        isFriend=friend;
    }
    protected boolean isFriend = true;
     public boolean isClean() {
          return isClean;
     }

     public void setClean(boolean clean) {
          isClean = clean;
     }
     /**
      * True only when extra1's first byte is 1; a null extra1 reads as not shared.
      */
     public boolean isShared(){
          boolean isshare=false;
          if (getExtra1()!=null&&extra1[0]==1){
               isshare=true;
          }
          return isshare;
     }
     /**
      * Replaces extra1 with a new one-byte array rather than writing into the old one.
      */
     public void setShare(boolean share){
          if (!share){
               byte[] s ={0};
               setExtra1(s);
          }
          if (share){
               byte[] s ={1};
               setExtra1(s);
          }
     }
     protected boolean isConnect = true;//设备是否在线
     protected boolean isNear = false;//wifi设备是否近距离
     protected boolean isLatest = true;//设备固件是否最新
     protected boolean isCorrect = true;//设备密钥是否正确

     public byte getDeviceType(){
          // A null or empty extra2 counts as devicetype_wifi; otherwise its first byte is returned
          // as it stands.
          if (extra2==null||extra2.length<=0){
               return devicetype_wifi;
          }
          return getExtra2()[0];
     };

     public void setDeviceType(byte type){
          // Replaces extra2 with a new one-byte array holding type.
          byte[] t={type};
          setExtra2(t);
     }

    /**
     * Merges a freshly discovered copy sd into this stored device. When the SKU differs, this
     * object is left unchanged: sd goes to DeviceManger.ChangeDevSKU and the cloud sync, and a
     * WIFI_CHANGESKU broadcast carries sd's MAC.
     */
    public void UpdateSmartDevice(BaseDevice sd) {
        if (classSKU!=sd.classSKU){
            DeviceManger.ChangeDevSKU(sd);
            SyncDeviceUtil.ModifyDevice(sd, null);
            Intent intent=new Intent();
            intent.setAction(BroadcastMacro.WIFI_CHANGESKU);
            intent.putExtra("Mac",sd.getMac());
            IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
        }else {
            agentFlag = sd.agentFlag;
            sourceType = sd.sourceType;


            objectType = sd.objectType;
            objectIDL = sd.objectIDL;
            objectIDH = sd.objectIDH;
            // Compares against the old version, and sets the new one before the sync sends it.
            // classSKU, MAC, extras, password and cloud version are not copied.
            if (version != sd.getVersion()) {
                version = sd.version;
                SyncDeviceUtil.ModifyDevice(this, null);
            }
            localIP = sd.localIP;
            localPort = sd.localPort;
            aucDesc = sd.aucDesc;
            // Any merge marks the device near. SEND_RESET checks isNear after its searches, so a
            // merge during that wait lets the reset go ahead.
            setIsNear(true);
        }
    }
    public int getCloudverison() {
        return cloudverison;
    }

    public void setCloudverison(int cloudverison) {
        this.cloudverison = cloudverison;
    }

    public byte[] getExtra1() {
       return extra1;
    }

    public void setExtra1(byte[] b){
        extra1=b;
    };
    public byte[]  getExtra2() {
        return extra2;
    }
     public void  setExtra2(byte[] b){
         extra2=b;
     }
    public byte[]  getExtra3() {
            return extra3;
     }

     public void setExtra3(byte[] b){
          extra3=b;
          // Keeps localScene in step with the new bytes; code that assigns extra3 directly skips
          // this step.
          localScene =new LocalScene(extra3);
     }



     public LocalScene getLocalScene(){
          return localScene;

     }

    public byte[]  getExtra4() {
        return extra4;
    }

    public void  setExtra4(byte[] b){
        extra4=b;
    }



    public byte[]  getExtra5() {
        return extra5;
    }

    public void  setExtra5(byte[] b){
        extra5=b;
    }






    public boolean getIsConnect(){
        return isConnect;
     }

     public void setIsConnect(boolean b){
           isConnect=b;
     }

     public boolean getIsNear(){
      return isNear;
     }

     public void setIsNear(boolean b){
          isNear=b;
     }

    public boolean getIsLatest(){
        return isLatest;
    }

     public void setisLatest(boolean b){
          isLatest=b;
     }

     public boolean getIsCorrect(){
          return isCorrect;
     }

     public void setIsCorrect(boolean b){
          isCorrect=b;
     }


    public byte[] getB_state() {
        return b_state;
    }

    public void setB_state(byte[] b_state) {
         this.b_state = b_state;
    }

    public byte[] getLocalPWD(){
        return pwd_local!=null?pwd_local:Macbyte;
    }
    public long getFakeID() {
        return fakeID;
    }

    public void setFakeID(long fakeID) {
        this.fakeID = fakeID;
    }
    public void setLocalPWD(byte[] pwd){
        pwd_local=pwd;
    }
    public byte[] getMac() {
        return Macbyte;
    }

    public void setMac(byte[] Macbyte) {
        this.Macbyte = Macbyte;
    }

    public short getObjectType() {
        return objectType;
    }

    public void setObjectType(short objectType) {
        this.objectType = objectType;
    }

    public int getIDL() {
        return objectIDL;
    }

    public void setIDL(int objectIDL) {
        this.objectIDL = objectIDL;
    }

    public int getIDH() {
        return objectIDH;
    }

    public void setIDH(int objectIDH) {
        this.objectIDH = objectIDH;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getAucDesc() {
        return aucDesc;
    }

    public void setAucDesc(String aucDesc) {
        this.aucDesc = aucDesc;
    }

    public void setClassSKU(int mtype) {
        classSKU = mtype;
    }

    public int getClassSKU() {
        return classSKU;
    }

    public void setVersion(int v) {
        version = v;
    }

    public int getVersion() {
        return version;
    }

    public void setSourceType(short type) {
        sourceType = type;
    }

    public short getSourceType() {
        return sourceType;
    }

    public void setAgentFlag(short flag) {
        agentFlag = flag;
    }

    public short getAgentFlag() {
        return agentFlag;
    }
    //=========================================依赖消息的处理===================================================
    

    private byte[] getDeviceCheckOtaPacket() {
        // Layout of the 38-byte request: classSKU at 0-3, sourceType at 4-5, version at 10-13, the
        // value 256 at 30-33 and 1 at 34-37. Bytes 6-9 and 14-29 stay zero, and byte order is
        // whatever ByteUtil produces.
        byte[] msg = new byte[38];
        byte[] classsku = ByteUtil.intToByte(classSKU);
        System.arraycopy(classsku, 0, msg, 0, 4);

        System.arraycopy(ByteUtil.shortToByte(sourceType), 0, msg, 4, 2);

        byte[] bversion = ByteUtil.intToByte(version);
        for (int i = 0; i < 4; i++) {
            msg[i + 10] = bversion[i];
        }

        byte[] framesize = ByteUtil.intToByte(256);
        for (int i = 0; i < 4; i++) {
            msg[i + 30] = framesize[i];
        }
        byte[] framenum = ByteUtil.intToByte(1);
        for (int i = 0; i < 4; i++) {
            msg[i + 34] = framenum[i];
        }
        return msg;
    }

    @Override
    public void SEND_CHECKOTA(final IWifiMsgCallback call) {
        // Runs on a new thread because of the sleep. It does a 3-time search, waits 500 ms, then
        // sends a cloud-only check with 3 tries and a 5000 ms timeout, reporting to call.
        new Thread(new Runnable() {

            @Override
            public void run() {
                //先search一次向云端加载ip
                SEND_SEARCH(3);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] msg = getDeviceCheckOtaPacket();
                int msgtype = 34603008;
                FastPackageUtil.SEND_CloudOnly(BaseDevice.this, msgtype, msg, 3, 5000,call,0,null);
            }
        }).start();
    }

    @Override
    public void SEND_STARTOTA() {
        // No callback, and isLatest is left as it is, unlike SEND_STARTOTA_NEW.
        int type = 34144256;
        FastPackageUtil.SEND_Common(BaseDevice.this, type, null, 2, 3000, null);
    }

    /**
     * Sends the upgrade start and then tracks it two ways. A transaction entry holds a runnable
     * that calls onTimeout after 420000 ms (7 minutes). A polling thread succeeds once the
     * device's version equals cloudverison. isLatest stays false for the whole wait.
     */
    public void SEND_STARTOTA_NEW(final IWifiMsgCallback callback) {
        setisLatest(false);
        int type = 34144256;
        FastPackageUtil.SEND_Common(BaseDevice.this, type, null, 2, 3000, null);
        final int Trans=TransManger.GetTransNum();
        if (callback!=null) {
            final Handler myhandler=WifiService.TransHandler;
            Runnable myrunnable=new Runnable() {
                @Override
                public void run() {
                    callback.onTimeout();
                    TransManger.RemoveItem(Trans);
                }
            };
            myhandler.postDelayed(myrunnable,  420000L);
            TransManger.AddItem(Trans,callback,this,myrunnable);
        }


        // 轮询设备版本，直到与云端版本一致或超时
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean iscontinue=true;
                long starttime=System.currentTimeMillis();
                // Each pass sends one search, then sleeps 1 s. The loop ends at 415000 ms, 5 s
                // before the posted timeout, so a device that never reports the cloud version ends
                // with the handler's onTimeout and no success.
                while (iscontinue) {
                    SEND_SEARCH(1);
                    try {
                        Thread.sleep(1000);
                        Log.d("wifisdk","device upgrade query");
                        // version changes only when something writes it, for example
                        // UpdateSmartDevice merging a newer copy.
                        if(getVersion()==getCloudverison()){
                            SyncDeviceUtil.ModifyDevice(BaseDevice.this,null);
                            Log.d("wifisdk","device upgrade success");
                            setisLatest(true);
                            iscontinue=false;
                            TransManger.RemoveItem(Trans);
                            if (callback!=null) {
                                callback.onSucess();
                            }
                        }
                        if(System.currentTimeMillis()-starttime>= 415000L){
                            iscontinue=false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }
    //提取公共搜索指令
    public void SEND_SEARCH(int times) {
        // Builds the search command with transaction 0 and no body, addressed by user ID and IDL.
        // It is encoded for local use, and that local encoding is wrapped again with the cloud
        // password. Both forms go to ThreadPoolSendMsgUtil with the device IP and the repeat
        // count.
        ProtocalModel protocal = new ProtocalModel();
        int Trans = 0;
        int cmd = 33619968;
        byte[] rawpacket = protocal.getPackage(Trans,
                IxvizoApplication.getSPU().getUserID(), getIDL(), cmd, null);
        byte[] local = EncryptionUtil_New.EnCodeLocal(rawpacket, null);
        byte[] cloud = EncryptionUtil_New.EnCodeCloud(local,
                IxvizoApplication.getSPU().getPWDcloud());
        ThreadPoolSendMsgUtil task = new ThreadPoolSendMsgUtil(
                times, local, getLocalIP(),
                cloud);
        task.SendWifiMsg();
    }
    /**
     * Sends nothing here; BaseWifiDevice supplies a sending version.
     */
    void  SEND_ALTERTIME(){
    }
    /**
     * Shared by rename ("change") and bind ("bind"). Both send the same message type with a
     * 26-byte body (time struct, name, time-zone offset), 2 tries, 3000 ms and no callback on the
     * send. Only "change" then stores the name and syncs with the callback; bind leaves fields
     * alone and never calls back.
     */
    private void ModifyName(String name ,String nametype,IWifiMsgCallback callback)
    {
        // New names over 14 bytes are dropped without sending anything and without calling the
        // callback. Bytes 8-21 hold the name, 22 is '@' and 23 is 0.
        if(ByteUtil.StringTobyte(name).length<=14) {
            byte[] msg = new byte[26];
            byte[] mAucDesc =null;
            if (nametype.equals("change")) {

               mAucDesc =ByteUtil.StringTobyte(name);
            } else if(nametype.equals("bind")){

                mAucDesc =ByteUtil.StringTobyte(getAucDesc());
            }

            // Any unused name bytes up to offset 23 are padded with '@' (0x40). This runs before
            // the time struct is written, which touches only bytes 0-7. A bind's stored name is
            // cut to 14 bytes.
            System.arraycopy(mAucDesc, 0, msg, 8, Math.min(mAucDesc.length, 14));
            //将\0换成@
            for (int i = 8; i < 24; i++) {
                if (msg[i] == 0)
                    msg[i] = 0X40;
            }
            msg[22] = 0X40;
            msg[23] = 0X00;

            // Bytes 0-7 get the current time from getOptimeStruct.
            System.arraycopy(getOptimeStruct(),0,msg,0,8);

            TimeZone tz=TimeZone.getDefault();
            // Standard offset in minutes, without daylight saving; for example UTC+8 gives
            // 28800000 / 1000 / 60 = 480, written to bytes 24-25.
            short timeoffset=(short) (tz.getRawOffset()/1000/60);
            System.arraycopy(ByteUtil.shortToByte(timeoffset), 0, msg, 24,2);

            int type = 33882112;
            FastPackageUtil.SEND_Common(BaseDevice.this, type, msg, 2, 3000, null);

            if (nametype.equals("change")) {
                setAucDesc(name);
                SyncDeviceUtil.ModifyDevice(BaseDevice.this, callback);
            }
        }
    }
    @Override
    public void SEND_ALTERDEVICEINFORMATION(String Name,IWifiMsgCallback callback) {
        ModifyName(Name,"change",callback);
    }

    @Override
    public void SEND_BINDDEVICE() {
        // Re-sends the stored name. The 14-byte check in ModifyName sees only the empty string
        // here, so it always passes.
        ModifyName("" ,"bind",null);

    }


    public void SEND_UNBINDER_DEVICE(){

    }
    @Override
    //供继承类重载
    public void ProcessQueryState(byte[] data,int transNum ,IWifiMsgCallback callback) {
    }
    //供继承类重载
    public void ProcessPushMsg(byte[] acceptdata) {
    }

    public void ProcessActiveReport(byte[] data) {
        // Reports shorter than 174 bytes are ignored. From byte 174 on, the data becomes the
        // state, prefixed with a 0 byte. For a 200-byte report, state has 200 - 173 = 27 bytes:
        // state[0] = 0, and data[174..199] lands in state[1..26].
        if (data == null || data.length < 174) {
            return;
        }
        byte[] state=new byte[data.length-124-50+1];
        // The report counts as proof the device is online.
        setIsConnect(true);
        state[0]=0;
        System.arraycopy(data,174,state,1,state.length-1);
        // Passed with transaction 0 and no callback. The base method does nothing, so decoding the
        // state is left to subclasses.
        ProcessQueryState(state,0,null);

        setB_state(state);

        Intent intent=new Intent();
        intent.setAction(BroadcastMacro.WIFI_BROADCAST_ACTIVEREPORT);
        intent.putExtra("Mac",getMac());
        IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
    }

    //供继承类重载  处理响应码
    public void ProcessCommonMsg(int msgtype, byte[] acceptData, int transnum, IWifiMsgCallback call) {
    }

    @Override
    public void SEND_REFRESH() {
    }

    @Override
    public void SEND_CALLSTATE(byte[] state) {
        // A null or empty state sends nothing.
        if (state!=null&&state.length>0) {
            int type = 53411840;
            FastPackageUtil.SEND_Common(BaseDevice.this, type, state, 2, 3000, null);
        }
    }

    @Override
    public void SEND_CHANGEPWD(IWifiMsgCallback callback) {
        // The password derived from the user ID is zero-padded to 16 bytes; for example, 10 bytes
        // leave bytes 10-15 zero. A longer password sends nothing, and the callback is never
        // called.
        byte[] PWD = EncryptionUtil_New.getPasswordFromID(IxvizoApplication.getSPU().getUserID());
        if(PWD.length<=16) {
            byte[] realpwd = new byte[16];
            System.arraycopy(PWD, 0, realpwd, 0, PWD.length);
            int type = 33751040;
            FastPackageUtil.SEND_Common(BaseDevice.this, type, realpwd, 3, 3000, callback);
        }
    }

    public DeviceState getState(){
        return state;
    };

    public void setState(DeviceState s){
        state=s;
    }



    @Override
    public void SEND_QUERYDEVICESTATE(final IWifiMsgCallback call) {
        // With a callback, the device is marked offline until something such as
        // ProcessActiveReport sets it back, and the scene config is fetched in the background with
        // no callback. Without one, as from SEND_REFRESH, only the query is sent.
        if(call!=null) {
            setIsConnect(false);
            SEND_GetLocalScene(BaseDevice.this,null);

        }
        FastPackageUtil.SEND_Common(BaseDevice.this, 51314688, null, 2, 5000, call);
    }

    @Override
    public void SEND_RESET(final IWifiMsgCallback callback) {
        // Does nothing without a callback. Searches five times 100 ms apart, then waits 3 s. The
        // device is reset only if a search reply marked it near in that window; otherwise it fails
        // with fail_notnear.
        if(callback!=null) {
            // Clears connect and near before the thread starts its searches.
            SEND_InitState();
            new Thread(){
                public void run(){
                try {
                    setIsNear(false);
                    for (int i=0;i<5;i++) {
                        PublicMessageManger
                                .SEND_SEARCHDEVICE();
                        Thread.sleep(100);
                    }
                    Thread.sleep(3000);
                    if(isNear)
                    {
                            int type = 34013184;
                            // Sent locally without the password: 5 tries, 3000 ms, no callback.
                            // The 5 s sleep after it comes before the removal.
                            FastPackageUtil.SEND_LocalOnly_NOPWD(BaseDevice.this, type, null, 5, 3000, null);
                        Thread.sleep(5000);
                        // Removes the device from DeviceManger, writes the database, and deletes
                        // the cloud record. The database is then written once more before
                        // onSucess.
                        SEND_REMOVEDEVICE();
                        IxvizoApplication.getDBM().WriteDataBase();
                        callback.onSucess();
                    }
                    else
                    {
                        callback.onFail_Content(IWifiMsgCallback.fail_notnear);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                }
            }.start();
        }
    }

    @Override
    public void SEND_REMOVEDEVICE() {
          // Local removal is keyed by MAC and saved before the cloud delete, which runs with no
          // callback.
          DeviceManger.RemoveDevice(Macbyte);
          IxvizoApplication.getDBM().WriteDataBase();
          SyncDeviceUtil.DelCloudDevice(BaseDevice.this, null);

    }

    /**
     * Deletes the cloud record; once the cloud agrees, SyncDeviceUtil removes the local one too.
     */
    public void SEND_REMOVEDEVICE(IWifiMsgCallback callback) {

        SyncDeviceUtil.DelCloudDevice(BaseDevice.this, callback);
    }

    public void SEND_InitState(){
        setIsConnect(false);
        setIsNear(false);
    }

    public void SEND_REMOVEFRIEND() {
        // Same steps as SEND_REMOVEDEVICE() with no arguments.
        DeviceManger.RemoveDevice(Macbyte);
        IxvizoApplication.getDBM().WriteDataBase();
        SyncDeviceUtil.DelCloudDevice(BaseDevice.this, null);
    }



    private void SEND_GetLocalScene(final BaseDevice dev, final IWifiMsgCallback callback) {
        // Runs on the application thread pool and then on the HTTP client's own queue, so
        // callbacks arrive on a background thread. The request is a POST with an empty form and
        // the SKU as hex in the query.
        IxvizoApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final String myurl ="https://iot.vendor.example/api/device/GetSceneConfig?classsku=%s";
                RequestBody formbody = new FormBody.Builder().build();

                Request request = new Request.Builder()
                        .url(String.format(myurl, ByteUtil.inttoHexString(dev.getClassSKU())))
                        .post(formbody)
                        .build();
                final Call call = IxvizoApplication.getOkclient().newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is reported as onTimeout.
                        if(callback!=null) {
                            callback.onTimeout();
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int status = obj.getInt("StatusCode");
                            // Status 0 adopts the returned scene only if its sceneversion is
                            // higher than the current one, and then saves it into extra3. Status
                            // 141 counts as success with nothing to change. Any other status, or
                            // unparsable JSON, gives fail_normal.
                            if (status == 0) {
                                String result=obj.getString("Result");
                                LocalScene scene=new LocalScene(result);
                                if(scene.getSceneversion()>dev.localScene.getSceneversion()) {
                                    dev.localScene=scene;
                                    dev.SaveLocalScene(result);

                                }
                                if (callback!=null) {
                                    callback.onSucess();
                                }
                            } else if (status == 141) {
                                if (callback!=null) {
                                    callback.onSucess();
                                }
                            } else {
                                if (callback!=null) {
                                    callback.onFail_Content(IWifiMsgCallback.fail_normal);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogAnaUtil.Ana_Crash(e, null);
                            if (callback!=null) {
                                callback.onFail_Content(IWifiMsgCallback.fail_normal);
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isIDIllegal(){
       // Returns true unless IDL is 0 or -1.
       boolean result=true;
        if(getIDL()==0||getIDL()==-1){
            result=false;
        }
      return result;

    }

    public void SaveLocalScene(String httpresult) {
        // With at least 5 bytes, extra3 is parsed as JSON and the "localscene" key is set or
        // replaced, other keys kept; if parsing fails, extra3 and the database are left untouched.
        // A shorter extra3 is replaced by a new object holding just that key. The scene text is
        // stored as a JSON string value, so {"a":1} becomes {"a":1,"localscene":"..."}.
        if (getExtra3() != null && getExtra3().length >= 5) {
            String extra3 = ByteUtil.byteToString(getExtra3());
            try {

                JSONObject jsonObject = new JSONObject(extra3);
                jsonObject.put("localscene", httpresult);
                String result = jsonObject.toString();
                this.extra3 = ByteUtil.StringTobyte(result);
                IxvizoApplication.getDBM().WriteDataBase();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("localscene",httpresult);
                String result = jsonObject.toString();
                this.extra3 = ByteUtil.StringTobyte(result);
                IxvizoApplication.getDBM().WriteDataBase();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //时间结构体：年(2字节) 月 日 星期 时 分 秒
    public byte[] getOptimeStruct(){
        // Eight bytes: the year in two bytes from ByteUtil.shortToByte, then month 1-12, day,
        // weekday, hour, minute and second. Sunday moves from 0 to 7, so Monday is 1.
        byte[] msg=new byte[8];
        Calendar.getInstance().get(Calendar.SECOND);

        Time t=new Time();
        t.setToNow();
        short year= (short) t.year;
        byte month=(byte) (t.month+1);
        byte day=(byte) t.monthDay;
        byte weekday=(byte)t.weekDay;
        if(weekday==0)
        {weekday=7;}
        byte hour=(byte) t.hour;
        byte min=(byte) t.minute;
        byte seconde=(byte) t.second;
        // A leap second (60 or 61) is sent as 0.
        if(seconde>=60)
            seconde=0;
        msg[0]=ByteUtil.shortToByte(year)[0];
        msg[1]=ByteUtil.shortToByte(year)[1];
        msg[2]=month;
        msg[3]=day;
        msg[4]=weekday;
        msg[5]=hour;
        msg[6]=min;
        msg[7]=seconde;
        return msg;
    }

}
