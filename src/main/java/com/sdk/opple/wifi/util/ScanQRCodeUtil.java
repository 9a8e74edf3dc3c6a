/*
 * Builds and reads the Base64 strings carried by QR codes. There are three payloads: a 50-byte
 * link-hint code (message type 2), an 82-byte device-share code for a guest (type 3) and a
 * 106-byte type-1 device code. Every payload ends in a 4-byte sum of the bytes before it. When
 * creating, EncryptionUtil_New.getDataFromOP is applied after that sum is written; when reading,
 * it is applied before the sum is checked. The readers decode the string, verify the sum and then
 * switch on the short at offset 0: type-2 payloads are parsed by getScanresultFromData and
 * filtered by processLinktype, and type 3 is passed to SyncDeviceUtil.ShareDevice.
 */
package com.sdk.opple.wifi.util;

import android.text.TextUtils;
import android.util.Base64;

import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.UserInfoManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.model.ScanResult;

public class ScanQRCodeUtil {
	/**
	 * Accepts only type-2 link codes. Every failure goes to onFail_Content with fail_illegal: bad
	 * Base64, a short payload, a wrong checksum, another message type or a wrong length.
	 */
	public static void GetLinkFromQRCode(String strdata,IWifiMsgCallback call){
		byte [] data =null;
		try {
			// Flag 0 is Base64.DEFAULT, the same flag the creators below use for encoding.
			data = Base64.decode(strdata, 0);
		}
		catch (IllegalArgumentException e) {
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		// At least 5 bytes are required because the last 4 hold the checksum.
		if(data==null || data.length<=4)
		{
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		int length = data.length;
		// Runs on the whole array before the sum is taken, the reverse of the creators, which run
		// it after writing the sum.
		EncryptionUtil_New.getDataFromOP(data);
		int sum = 0;
		// Sums every byte except the trailing 4. For a 50-byte code that is bytes 0 to 45,
		// compared with the int read from bytes 46 to 49.
		for(int i=0;i<length-4;i++)
		{
			int temp = ByteUtil.byteToInt(data[i]);
			sum = sum+temp;
		}
		
		int cal = ByteUtil.byteToInt(data, length-4);
		if(cal!=sum)
		{
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		int msgtype = ByteUtil.byteToShort(data, 0);
		switch (msgtype) {
		case 2:{
			// A type-2 code is exactly 50 bytes: type at 0, link type at 2, SKU at 6, a 32-byte
			// name at 14 and the checksum at 46.
			if(data.length==50){
				byte [] scanresult = new byte[50];
				for(int i=0;i<50;i++)
				{
					scanresult[i] = data[i];
				}
				
				ScanResult result = ScanQRCodeUtil.getScanresultFromData(scanresult);
				
				String name = result.name;
				Boolean islight = UserInfoManger.isLight();
				// The stored light flag decides which product names are accepted; see
				// processLinktype.
				ScanQRCodeUtil.processLinktype(islight,call,name,scanresult);
			}
			else{
				call.onFail_Content(IWifiMsgCallback.fail_illegal);
			}
			break;
		}
		default:
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			break;
		}
	}
	
/**
 * Decodes and checks the sum the same way as GetLinkFromQRCode. It also handles type 1, reported
 * as fail_oldversion, and the type-3 share codes built by ShareDevice(BaseDevice, String).
 */
public static void GetDataFromQRCode(String strdata,IWifiMsgCallback call){
		byte [] data =null;
		try {
			data = Base64.decode(strdata, 0);
		}
		catch (IllegalArgumentException e) {
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		if(data==null || data.length<=4)
		{
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		int length = data.length;
		EncryptionUtil_New.getDataFromOP(data);
		int sum = 0;
		for(int i=0;i<length-4;i++)
		{
			int temp = ByteUtil.byteToInt(data[i]);
			sum = sum+temp;
		}
		
		int cal = ByteUtil.byteToInt(data, length-4);
		if(cal!=sum)
		{
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			return;
		}
		int msgtype = ByteUtil.byteToShort(data, 0);
		switch (msgtype) {
		case 1:{
			//扫到分享的device
			call.onFail_Content(IWifiMsgCallback.fail_oldversion);
			break;
		}
		case 2:{
			if(data.length==50){
				byte [] scanresult = new byte[50];
				for(int i=0;i<50;i++)
				{
					scanresult[i] = data[i];
				}
				
				ScanResult result = ScanQRCodeUtil.getScanresultFromData(scanresult);
				
				String name = result.name;
				Boolean islight = UserInfoManger.isLight();
				ScanQRCodeUtil.processLinktype(islight,call,name,scanresult);
			}
			else{
				call.onFail_Content(IWifiMsgCallback.fail_illegal);
			}
			break;
		}
		case 3:{
			// Type-3 layout: device id at 2, device name at 6, guest name at 38 (32 bytes each),
			// expiry time in milliseconds at 70 and the checksum at 78.
			if(data.length==82){
				int did = ByteUtil.byteToInt(data, 2);
				String dname = ByteUtil.byteToLightName(data, 6, 32);
				String guestname = ByteUtil.byteToLightName(data, 38, 32);
				long timestamp = ByteUtil.byteToLong(data, 70);
				long nowtime = System.currentTimeMillis();
				// The expiry is set 10 minutes after creation. Once the clock passes it, the code
				// fails with 12 and nothing further is checked.
				if(timestamp<nowtime){
					//超时了
					call.onFail_Content(12);
					return;
				}
				// A device that is already in the local list is refused before any share request
				// is made.
				boolean indevicelist = DeviceManger.isDeviceInlist(did);
				if(indevicelist){
					//已经在列表里面了
					call.onFail_Content(IWifiMsgCallback.fail_samedevice);
					return;
				}
				SyncDeviceUtil.ShareDevice(did, dname, guestname, call);
				
			}
			else{
				call.onFail_Content(IWifiMsgCallback.fail_illegal);
			}
			break;
		}
		default:
			call.onFail_Content(IWifiMsgCallback.fail_illegal);
			break;
		}
	}

	/**
	 * 
	 * @param linktype 提示联网配置的方法
	 * @param classSKU 产品号
	 * @param name 产品名称
	 * */
	public static String CreatQRCode_Link(int linktype,long classSKU,String name){
	// Builds the 50-byte type-2 payload that getScanresultFromData reads back. The arrays start
	// zeroed, so the 32-byte name field is zero-padded after a shorter name.
	byte[] data = new byte[50];
	/*tyte[0]:msgtype 2 cmd
	 * 1:设备分享码
	 * 2:联网提示码
	 * */
	data[0]=ByteUtil.shortToByte((short) 2)[0];
	data[1]=ByteUtil.shortToByte((short) 2)[1];
	/*设备联网流程的id*/
	byte [] lintt =ByteUtil.intToByte(linktype);
	for(int i=0;i<4;i++){
		data[i+2]=lintt[i];
	}
	byte[] sku = ByteUtil.longToByte(classSKU);
	for(int i=0;i<8;i++){
		data[i+6]=sku[i];
	}
	byte[] nameb = ByteUtil.StringTobyte(name);
	byte [] namefinal = new byte[32];
	for(int i=0;i<nameb.length;i++){
		namefinal[i]=nameb[i];
	}
	for(int i=0;i<32;i++){
		data[i+14]=namefinal[i];
	}
	
	int sum = 0;
	// Sums bytes 0 to 45 into the int stored at 46; readers recompute the same range as length-4.
	for(int i=0;i<46;i++)
	{
		int temp = ByteUtil.byteToInt(data[i]);
		sum = sum + temp;
	}
	byte[] sumb = ByteUtil.intToByte(sum);
	for(int i=0;i<4;i++){
		data[i+46]=sumb[i];
	}
	// Applied after the checksum is written, the reverse of the order used by the readers.
	EncryptionUtil_New.getDataFromOP(data);
	return Base64.encodeToString(data, 0);
}
	
	/**
	 * Sharing is refused only when getIDL is 0 or -1; the guest name does not affect the result.
	 */
	public static boolean isCanShare(BaseDevice sd,String guestname){
		boolean canshare = true ;
		if(sd.getIDL()==0 || sd.getIDL()==-1 ){
			canshare=false;
		}
		return canshare;
	}	
		/**
		 * 设备分享产生codestring 实体
		 * @param sd 要分享的设备
		 * @param guestname 被分享方名称
		 * */
		public static String ShareDevice(BaseDevice sd,String guestname){
			String sdata = "";
			
			// Expiry is the current time plus 600000 ms (10 minutes), which GetDataFromQRCode
			// compares with its own clock.
			long timeex = System.currentTimeMillis()+600000;
			byte [] sharedata = new byte[82];
			// A device that is already shared yields an empty string, but the log message below is
			// still sent.
			if(!sd.isShared()){
				short type =3;
				/*tyte[0]:msgtype  3*/
				byte[] stype = ByteUtil.shortToByte(type);
				System.arraycopy(stype, 0, sharedata, 0, 2);
				
				byte[]sdid = ByteUtil.intToByte(sd.getIDL());
				System.arraycopy(sdid, 0, sharedata, 2, 4);
				/*设备名称*/
				byte[] sdname = ByteUtil.StringTobyte(sd.getAucDesc());
				// Names longer than 32 bytes are cut; shorter ones leave zero padding up to the
				// next field.
				System.arraycopy(sdname, 0, sharedata, 6, Math.min(sdname.length, 32));
				
				byte[] sguest = ByteUtil.StringTobyte(guestname);
				System.arraycopy(sguest, 0, sharedata, 38, Math.min(sguest.length, 32));
				
				byte[] stime = ByteUtil.longToByte(timeex);
				System.arraycopy(stime, 0, sharedata, 70, 8);
				
				int sum = 0;
				// Sums all 82 bytes while bytes 78 to 81 are still zero. The result therefore
				// equals the sum of bytes 0 to 77 that the reader checks.
				for(int i=0;i<sharedata.length;i++)
				{
					int temp = ByteUtil.byteToInt(sharedata[i]);
					sum = sum+temp;
				}
				byte[] sumb = ByteUtil.intToByte(sum);
				System.arraycopy(sumb, 0, sharedata, 78, 4);
				EncryptionUtil_New.getDataFromOP(sharedata);
				sdata =Base64.encodeToString(sharedata, 0);
			}
			
			
			String message = String.format("将设备分享出去%d", sd.getClassSKU());
			LogAnaUtil.Ana_Msg(message);
			return sdata;
		}
		/**
		 * 设备分享产生codestring 实体
		 * @param sd 要分享的设备
		 * */
		public static String ShareDevice(BaseDevice sd){
			
			
			// Type-1 layout with shift 2: type at 0, agent flag at 2, up to 16 name bytes at 4, 8
			// MAC bytes at 20, SKU at 28, IDL at 32, IDH at 36, IP text at 40, port at 60, version
			// at 64, local password from 68, source type at 84, a fixed long 100 at 86, expiry at
			// 94 and the checksum at 102.
			byte [] sharedata = new byte[106];
				short type =1;
				/*tyte[0]:msgtype  1*/
				int shift = 2;
				sharedata[0]=ByteUtil.shortToByte(type)[0];
				sharedata[1]=ByteUtil.shortToByte(type)[1];
				/*tyte[2 3]:代理字段 
				 * */
				sharedata[2]=ByteUtil.shortToByte(sd.getAgentFlag())[0];
				sharedata[3]=ByteUtil.shortToByte(sd.getAgentFlag())[1];
				/*设备名称*/
				byte[] sdname = ByteUtil.StringTobyte(sd.getAucDesc());
				for(int i=0;i<sdname.length && i<16;i++)
				{
					sharedata[i+2+shift]=sdname[i];
				}
				for(int i=0;i<8;i++){
					sharedata[i+18+shift]=sd.getMac()[i];
				}
				
				for(int i=0;i<4;i++){
					sharedata[i+26+shift]=ByteUtil.intToByte(sd.getClassSKU())[i];
				}
				
				for(int i=0;i<4;i++){
					sharedata[i+30+shift]=ByteUtil.intToByte(sd.getIDL())[i];
				}
				for(int i=0;i<4;i++){
					sharedata[i+34+shift]=ByteUtil.intToByte(sd.getIDH())[i];
				}
				byte[] IP = ByteUtil.StringTobyte(sd.getLocalIP());
				for(int i=0;i<IP.length;i++){
					sharedata[i+38+shift]=IP[i];
				}
				byte[] Port = ByteUtil.intToByte(sd.getLocalPort());
				for(int i=0;i<4;i++){
					sharedata[i+58+shift]=Port[i];
				}
				for(int i=0;i<4;i++){
					sharedata[i+62+shift]=ByteUtil.intToByte(sd.getVersion())[i];
				}
				for(int i=0;i<sd.getLocalPWD().length;i++){
					sharedata[i+66+shift]=sd.getLocalPWD()[i];
				}
				sharedata[84]=ByteUtil.shortToByte(sd.getSourceType())[0];
				sharedata[85]=ByteUtil.shortToByte(sd.getSourceType())[1];
				
				byte [] extime = ByteUtil.longToByte(100);
				for(int i=0;i<8;i++){
					sharedata[i+84+shift]=extime[i];
				}
				
				long timeex = System.currentTimeMillis()+600000;
				byte[] timeb = ByteUtil.longToByte(timeex);
				for(int i=0;i<8;i++){
					sharedata[i+92+shift]=timeb[i];
				}
				
				int sum = 0;
				// Sums bytes 0 to 101, the same range a reader takes as length-4.
				for(int i=0;i<sharedata.length-4;i++)
				{
					int temp = ByteUtil.byteToInt(sharedata[i]);
					sum = sum+temp;
				}
				byte[] sumb = ByteUtil.intToByte(sum);
				for(int i=0;i<4;i++){
					sharedata[102+i]=sumb[i];
				}
				EncryptionUtil_New.getDataFromOP(sharedata);
				String sdata =Base64.encodeToString(sharedata, 0);
			return sdata;
		}
		
/**
 * Only type 2 fills the link type, SKU and name. Types 1 and 3 just set msgtype, and any other
 * type returns a default ScanResult.
 */
public static ScanResult getScanresultFromData(byte [] data){
	ScanResult result = new ScanResult();
	int msgtype = ByteUtil.byteToShort(data, 0);
	switch (msgtype) {
	case 1:{
		//扫到分享的device
		result.msgtype=1;
		break;
	}
	case 2:{
		//扫到的是需求提示
		result.msgtype=2;
		result.linktype=ByteUtil.byteToInt(data, 2);
		result.classsku=ByteUtil.byteToLong(data, 6);
		result.name=ByteUtil.byteToString(data, 14, 32);
		break;
	}
	case 3:{
		//扫到的申请绑定
		result.msgtype=3;
		break;
	}
	default:
		break;
	}
	return result;
}

/**
 * When islight is true, only three fixed light product names pass; otherwise only five other fixed
 * names pass. A rejected name gets fail_downloadhome or fail_downloadlight respectively. An
 * accepted name passes the whole 50-byte payload to onSucess_ByteArray.
 */
private static void processLinktype(boolean islight, IWifiMsgCallback call,String name, byte[] result) {
	if(islight){
		if(TextUtils.equals(name, "普通灯具")||TextUtils.equals(name, "音乐睡眠灯")||TextUtils.equals(name, "装饰灯具")){
		}
		else{
			call.onFail_Content(IWifiMsgCallback.fail_downloadhome);
			LogAnaUtil.Ana_Msg("请下载家庭");
			return;
		}
	}else{
		if(TextUtils.equals(name, "欧普WIFI遥控灯")||TextUtils.equals(name, "欧普智能遥控盒-睿壹")||TextUtils.equals(name, "电商浴霸")||TextUtils.equals(name, "电商台灯0560")||TextUtils.equals(name, "电商插排")){
		}
		else{
			call.onFail_Content(IWifiMsgCallback.fail_downloadlight);
			LogAnaUtil.Ana_Msg("请下载灯光");
			return;
		}
	}
	call.onSucess_ByteArray(result);
}
}
