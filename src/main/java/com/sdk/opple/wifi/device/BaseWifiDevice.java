/*
 * Wi-Fi variant of BaseDevice that overrides two sends. SEND_REFRESH marks the device offline,
 * queries state with no callback (so no scene fetch), and starts the firmware check.
 * SEND_ALTERTIME uses ModifyName's message type, 2 tries and 3000 ms, but sends a 24-byte body of
 * time and stored name with no time-zone bytes.
 */
package com.sdk.opple.wifi.device;

import android.text.format.Time;

import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;

import java.util.Calendar;

public class BaseWifiDevice extends BaseDevice {
    @Override
    //先查询状态，再检查固件更新
    public void SEND_REFRESH() {
        setIsConnect(false);
        SEND_QUERYDEVICESTATE(null);
        SEND_CHECKOTA(null);
    }
    @Override
    public void  SEND_ALTERTIME(){
        byte[] msg = getTimePacktFromNowTime(getAucDesc());
        int type = 33882112;
        FastPackageUtil.SEND_Common(BaseWifiDevice.this, type, msg, 2, 3000, null);
    }
    public byte[] getTimePacktFromNowTime(String aucDesc) {
        // Bytes 0-7 follow getOptimeStruct's layout. Bytes 8-21 hold up to 14 name bytes with '@'
        // padding, as in ModifyName, then byte 22 is '@' and byte 23 is 0.
        byte[] msg=new byte[24];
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
        if(seconde>=60)
            seconde=0;
        byte[] namebyte=ByteUtil.StringTobyte(aucDesc);
        msg[0]=ByteUtil.shortToByte(year)[0];
        msg[1]=ByteUtil.shortToByte(year)[1];
        msg[2]=month;
        msg[3]=day;
        msg[4]=weekday;
        msg[5]=hour;
        msg[6]=min;
        msg[7]=seconde;
        // The name starts at byte 8, right after the 8-byte time fields; bytes past 23 are cut.
        for(int j=0;j<namebyte.length&&j+8<24;j++)
        {
            msg[j+8]=namebyte[j];
        }

        //将\0换成@
        for(int i=8;i<24;i++)
        {
            if(msg[i]==0)
                msg[i]=0X40;

        }
        msg[22]=0X40;
        msg[23]=0X00;
        return msg;
    }

}
