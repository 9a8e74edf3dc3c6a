/*
 * Base for devices reached through a BLE mesh parent, storing the parent MAC and a fake ID as JSON
 * inside the Extra3 byte blob. setExtra3 parses that blob into the fields. setFather_mac and
 * setFakeID each merge one key into the blob and write it back through setExtra3, so blob and
 * fields stay in step. getFatherDev resolves the parent among known devices, and UpdateSmartDevice
 * applies refreshed discovery data.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import android.content.Intent;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.BaseWifiDevice;
import com.sdk.opple.wifi.macro.BroadcastMacro;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SyncDeviceUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBLEMeshDevice extends BaseWifiDevice {

    public BaseBLEMeshDevice(){}
    public static final String dict_fathermac="Father_MAC";
    public static final String dict_fakeid="Fake_ID";


    /**
     * Eight zeroed bytes until Extra3 or setFather_mac supplies the parent MAC; getFatherDev
     * matches it byte for byte.
     */
    byte[] father_mac=new byte[8];

    @Override
    public byte[] getExtra3() {
        return super.getExtra3();
    }

    @Override
    public void setExtra3(byte[] extra3) {
        super.setExtra3(extra3);
        // A null or one-byte Extra3 is ignored. Father_MAC is read before Fake_ID, so a blob
        // lacking Fake_ID still updates father_mac, and the error is only logged. A blob lacking
        // Father_MAC keeps father_mac and still gives the fake ID.
        if(getExtra3()!=null&&getExtra3().length>1){
            try {
                JSONObject devinfo=new JSONObject(ByteUtil.byteToString(getExtra3()));
                if (devinfo.has(dict_fathermac))
                    father_mac=ByteUtil.hexStrToByte(devinfo.getString(dict_fathermac));
                fakeID=devinfo.getLong(dict_fakeid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public byte[] getFather_mac() {
        return father_mac;
    }

    public void  setFather_mac(byte[] father_mac){
        // The field is set before the JSON work, so it stays updated even when the existing blob
        // is not valid JSON and the rewrite is skipped.
        this.father_mac=father_mac;
        try {
            if(getExtra3()!=null&&getExtra3().length>1) {
                JSONObject devinfo = new JSONObject(ByteUtil.byteToString(getExtra3()));
                devinfo.put(dict_fathermac, ByteUtil.byteToHexStringNoBlank(father_mac));
                // Writing back through setExtra3 re-parses the blob, which sets father_mac again
                // from its hex form and logs an error when Fake_ID is absent.
                setExtra3(ByteUtil.StringTobyte(devinfo.toString()));
            } else {
                JSONObject devinfo=new JSONObject();
                devinfo.put(dict_fathermac, ByteUtil.byteToHexStringNoBlank(father_mac));
                setExtra3(ByteUtil.StringTobyte(devinfo.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setFakeID(long fakeID){
        this.fakeID=fakeID;
        try {
            if(getExtra3()!=null&&getExtra3().length>1) {
                JSONObject devinfo = new JSONObject(ByteUtil.byteToString(getExtra3()));
                devinfo.put(dict_fakeid, fakeID);
                setExtra3(ByteUtil.StringTobyte(devinfo.toString()));
            } else {
                JSONObject devinfo=new JSONObject();
                devinfo.put(dict_fakeid, fakeID);
                setExtra3(ByteUtil.StringTobyte(devinfo.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public BaseDevice getFatherDev(){
        BaseDevice device=null;
        // Returns the first device in DeviceManger's list whose MAC equals father_mac, or null
        // when none does.
        for(int i=0;i< DeviceManger.getDeviceList().size();i++){
            if(Arrays.equals(DeviceManger.getDeviceList().get(i).getMac(),father_mac)){
                device=DeviceManger.getDeviceList().get(i);
                break;
            }
        }
        return  device;
    }


    @Override
    public void UpdateSmartDevice(BaseDevice sd){
        // A changed SKU is handed to DeviceManger and synced, and a WIFI_CHANGESKU broadcast
        // carries the MAC; no fields of this object are copied in that branch.
        if(this.classSKU!=sd.getClassSKU()){
            DeviceManger.ChangeDevSKU(sd);
            SyncDeviceUtil.ModifyDevice(sd,null);
            Intent intent=new Intent();
            intent.setAction(BroadcastMacro.WIFI_CHANGESKU);
            intent.putExtra("Mac", sd.getMac());
            IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
        } else {
            boolean needupdate=false;
            // Computed before the copying below, since afterwards version and father_mac already
            // equal the new values; sd must be a BaseBLEMeshDevice or the cast throws.
            if(this.version!=sd.getVersion()||!Arrays.equals(getFather_mac(),((BaseBLEMeshDevice)sd).getFather_mac()))needupdate=true;
            this.objectIDL=sd.getIDL();
            this.objectIDH=sd.getIDH();
            this.version=sd.getVersion();
            this.localIP=sd.getLocalIP();
            this.localPort=sd.getLocalPort();
            this.aucDesc=sd.getAucDesc();
            this.setIsNear(true);
            this.agentFlag=sd.getAgentFlag();
            this.sourceType=sd.getSourceType();
            this.objectType=sd.getObjectType();
            this.setFather_mac(((BaseBLEMeshDevice) sd).getFather_mac());
            // Only a version or parent change triggers the sync; the other copied fields change
            // locally only.
            if(needupdate)SyncDeviceUtil.ModifyDevice(this,null);

        }

    }
}
