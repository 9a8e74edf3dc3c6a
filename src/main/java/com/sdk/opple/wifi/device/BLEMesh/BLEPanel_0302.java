/*
 * Wall panel in a BLE mesh that can simulate a key press through its parent gateway device.
 * SEND_KYEPREESS asks getMsg for a mesh packet built from a key table and the panel MAC. It
 * prefixes the packet with the device ID and sends it to the device found by getFatherDev.
 * isBinded checks the shared IFTTT list for a trigger on this panel.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import com.sdk.opple.wifi.adapter.IFTTTManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.model.BLEProtocalModel;
import com.sdk.opple.wifi.model.IFTTT;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;
import com.sdk.opple.wifi.util.FastPackageUtil;

public class BLEPanel_0302 extends BaseBLEMeshDevice {

    public static final int ULMSGTYPE_REQ_SIMUMSG=0x02390000;
    public static final int ULMSGTYPE_RES_SIMUMSG=0x023A0000;


    public BLEPanel_0302(){}

    public void SEND_KYEPREESS(byte keyid){
        // Layout of msg: bytes 0-3 stay zero, bytes 4-7 carry the ID from getIDL, and the mesh
        // packet starts at byte 8.
        int msgtype=BLEPanel_0302.ULMSGTYPE_REQ_SIMUMSG;
        byte[] did=ByteUtil.intToByte(getIDL());
        byte[] msgble=getMsg(keyid);
        byte[] msg=new byte[8+msgble.length];
        System.arraycopy(did,0,msg,4,4);
        System.arraycopy(msgble,0,msg,8,msgble.length);
        // No callback is passed, so the caller learns nothing about delivery; getFatherDev returns
        // null when no known device has the parent MAC.
        FastPackageUtil.SEND_Common(getFatherDev(), msgtype, msg, 2, 3000, null);
    }

    private byte[] getMsg(byte keyid){
        short msgtype=0;
        byte[] msgbody=null;
        byte realkeyid=0;
        // Keys 0-7 each map to a message type, body and real key ID; for example key 0x05 gives
        // type 781, body intToByte(2) and real key 2, while any other key leaves type 0, a null
        // body and real key 0 and passes them on unchanged.
        switch(keyid){
            case 0x00:
                msgtype=785;
                msgbody=new byte[]{0x01};
                realkeyid=0x05;
                break;
            case 0x01:
                msgtype=785;
                msgbody=new byte[]{0x00};
                realkeyid=0x08;
                break;
            case 0x02:
                msgtype=789;
                msgbody=new byte[]{0x00};
                realkeyid=0x06;
                break;
            case 0x03:
                msgtype=789;
                msgbody=new byte[]{0x01};
                realkeyid=0x07;
                break;
            case 0x04:
                msgtype=781;
                msgbody=ByteUtil.intToByte(0x01);
                realkeyid=0x01;
                break;
            case 0x05:
                msgtype=781;
                msgbody=ByteUtil.intToByte(0x02);
                realkeyid=0x02;
                break;
            case 0x06:
                msgtype=781;
                msgbody=ByteUtil.intToByte(0x03);
                realkeyid=0x03;
                break;
            case 0x07:
                msgtype=781;
                msgbody=ByteUtil.intToByte(0x04);
                realkeyid=0x04;
                break;
        }
        // The group number is derived from the panel MAC together with the mapped real key ID, not
        // the caller's key index.
        short gpno= EncryptionUtil_New.GenGrpNum(getMac(), realkeyid);
        BLEProtocalModel model=new BLEProtocalModel(msgbody);
        model.setGpNo(gpno);
        model.setMsgtype(msgtype);
        model.setDest_add(ByteUtil.inttoShort(0xFFFF));
        return model.WholePacket();
    }


    public  boolean isBinded(){
        boolean isbinde=false;
        String pannelmac=ByteUtil.byteToHexStringNoBlank(getMac());
        // Linear scan that stops at the first trigger of type 1 whose dmac equals the panel MAC as
        // unspaced hex; the String comparison is case-sensitive, and an empty list gives false.
        for(int i=0;i<IFTTTManger.IFTList.size();i++){
            if(isbinde)break;
            IFTTT ift=IFTTTManger.IFTList.get(i);
            for(int j=0;j<ift.getTrigger_list().size();j++){
                IFTTT.Trigger tri=ift.getTrigger_list().get(j);
                if(tri.triggertype==1&&pannelmac.equals(tri.dmac)){
                    isbinde=true;
                    break;
                }
            }
        }
        return isbinde;
    }


    public void ProcessQueryState(byte[] data, int transNum, IWifiMsgCallback callback){
        byte opcode=data[0];
        if(opcode==0x00||opcode==0x01){
            setIsConnect(true);
            if(callback!=null){
                TransManger.RemoveItem(transNum);
                callback.onSucess();
            }

        } else {
            setIsConnect(false);
            if(callback!=null){
                TransManger.RemoveItem(transNum);
                callback.onTimeout();
            }
        }
    }

    public void ProcessPushMsg(byte[] acceptdata){
        super.ProcessPushMsg(acceptdata);
    }

}
