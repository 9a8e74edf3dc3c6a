/*
 * Turns devices into JSON objects and arrays, and supplies the JSON media type that request bodies
 * use.
 */
package sdk.util;

import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;

public class JSONUtil {

	public static final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
	
	/**
	 * Returns an empty array for a null or empty list; otherwise it holds one object per device,
	 * in list order.
	 */
	public static JSONArray DevListtoJArray(List<BaseDevice> basedevlist){
		JSONArray jArrlist = new JSONArray();
		if(basedevlist != null){
			if(basedevlist.size()>0){
				for(int i = 0;i<basedevlist.size();i++){
					jArrlist.put(DeviceToJSON(basedevlist.get(i)));
				}
			}
		}
		return jArrlist;
	}
	
	/**
	 * Mac is written as hex with no separators. If a put throws, the partly filled object is still
	 * returned.
	 */
	public static JSONObject DeviceToJSON(BaseDevice dev){
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("Mac", ByteUtil.byteToHexStringNoBlank(dev.getMac()));
			jobject.put("Name", dev.getAucDesc());
			jobject.put("IDL", dev.getIDL());
			jobject.put("IDH", dev.getIDH());
			jobject.put("ClassSKU", dev.getClassSKU());
			jobject.put("Version", dev.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	
}
