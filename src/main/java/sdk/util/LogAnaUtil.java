/*
 * Builds analytics and crash records as JSON and posts them to hosturl endpoints through the app's
 * OkHttp client, doing the work on the app thread pool. Every sender except Ana_Crash checks the
 * stored log switch first. Operation records share one envelope (uid, MD5 of the cloud password as
 * token, open count, timestamp, log_version), built in the five-argument Ana_Msg. The short
 * overloads and Ana_Scene only pick its operatetype. Link records are cached by APLink_LogCache
 * and sent in one batch by MultiUploadAllCacheLog.
 */
package sdk.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.applicaition.OppleApplication;
import sdk.callback.AWifiCallback;
import sdk.callback.IWifiMsgCallback;
import sdk.device.BaseDevice;
import sdk.link.OppleLinkManger;
import sdk.manger.CrashAdapter;
import sdk.manger.UserInfoManger;

public class LogAnaUtil {

	/**
	 * Sent as "logversion" in the operation, e-mall and cached-link envelopes.
	 */
	public static final int log_version = 4;
	
	/**
	 * Values written as "operatetype" in the operate object.
	 */
	public static final int device_op = 1;// 设备操作
	public static final int ui_op = 2;// UI操作
	public static final int device_errorlog = 3;// 设备报文错误
	public static final int scene=5;//场景 


	public static final int discover_tbd = -1;// 未定
	public static final int discover_manu = 0;// 手动发现
	public static final int discover_auto = 1;// 自动发现
	public final static String hosturl = "https://logapp.vendor.example";

	/**
	 * Posts the user info object to /api/user_info. A network failure reports onTimeout to the
	 * callback if one is given. Any response is just closed, and an exception while building the
	 * request is swallowed.
	 */
	public static void Ana_Info(IWifiMsgCallback callback) {
		if(OppleApplication.getSPU().getLogSwitch()){
			OppleApplication.getThreadPool().execute(() -> {
		        try {
		        	JSONObject jsinfo = UserInfoManger.getUserInfo();
		        	String strresult = jsinfo.toString();
					RequestBody body = RequestBody.create(JSONUtil.JSONTYPE, strresult);
					Request request = new Request.Builder().url(hosturl + "/api/user_info").post(body).build();
					Call call = OppleApplication.getOkclient().newCall(request);
					call.enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							if (callback != null) {
								callback.onTimeout();
							}
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// Closing frees the connection; the body is never read, so the
							// server's status is ignored.
							response.close();
						}
					});
		        } catch (Exception e) {
		        }
			});
		}
	}

	/**
	 * The overloads differ only in the operatetype they pass: ui_op for this form and Ana_Msg_UI,
	 * device_op with raw bytes for the msgtype form, and device_errorlog for the
	 * comment-plus-device form.
	 */
	public static void Ana_Msg(String comment) {
		Ana_Msg(0, ui_op, null, comment, null);
	}

	public static void Ana_Msg_UI(String comment,BaseDevice dev) {
		Ana_Msg(0, ui_op, null, comment,dev);
	}

	public static void Ana_Msg(int msgtype, byte[] content,BaseDevice dev) {
		Ana_Msg(msgtype, device_op, content, "",dev);
	}

	/**
	 * Has the same parameter types as Ana_Msg_UI but logs as device_errorlog, not ui_op.
	 */
	public static void Ana_Msg(String comment,BaseDevice dev) {
		Ana_Msg(0, device_errorlog, null, comment,dev);
	}

	/**
	 * Runs even when the log switch is off. Adds error_type and error_msg from CrashAdapter to the
	 * user info; if that fails, the record is still posted to /api/log_error without them.
	 */
	public static void Ana_Crash(Throwable ex,IWifiMsgCallback callback) {
        OppleApplication.getThreadPool().execute(() -> {
            try {
            	JSONObject jsinfo = UserInfoManger.getUserInfo();
            	String experror = CrashAdapter.getExType(ex);
            	String experrormsg = CrashAdapter.getExMsg(ex);
            	try {
					jsinfo.put("error_type", experror);
					jsinfo.put("error_msg", experrormsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	String strresult = jsinfo.toString();
				RequestBody body = RequestBody.create(JSONUtil.JSONTYPE, strresult);
				Request request = new Request.Builder().url(hosturl + "/api/log_error").post(body).build();
				Call call = OppleApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						if (callback != null) {
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						response.close();
					}
				});
            } catch (Exception e) {
            }
        });
	}

	public static void Ana_Scene(String comment) {
		Ana_Msg(0, scene, null, comment,null);
	}

	/**
	 * operate holds the type, msgtype, content as hex (empty if content is null), OS, app version
	 * and comment. dest_device comes from Dev2String, which gives an empty object for a null
	 * device. Example: Ana_Msg("open") sends operatetype 2, msgtype 0, content "" and dest_device
	 * {}.
	 */
	public static void Ana_Msg(int msgtype, int operatetype, byte[] content, String comment,BaseDevice dev) {
		if(OppleApplication.getSPU().getLogSwitch()){
			OppleApplication.getThreadPool().execute(() -> {
				// These are read when the task runs, not when Ana_Msg was called, so a queued task
				// uses the settings and time current at run time.
				int uid = OppleApplication.getSPU().getUserID();
				int times = OppleApplication.getSPU().getOpenTimes();
				String token = EncryptionUtil.MD5(OppleApplication.getSPU().getPWDcloud());
				long timestamp = System.currentTimeMillis();
				JSONObject jdev = LogAnaUtil.Dev2String(dev);
				JSONObject joperate = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				String scontent = "";
				if (content != null) {
					scontent = ByteUtil.byteToHexStringNoBlank(content);
				}
				try {
					joperate.put("operatetype", operatetype);
					joperate.put("msgtype", msgtype);
					joperate.put("content", scontent);
					joperate.put("mp_os", "Android");
					joperate.put("App_version", UserInfoManger.getAppversion());
					joperate.put("comment", comment);

					jsonObject.put("uid", uid);
					jsonObject.put("token", token);
					jsonObject.put("count", times);
					jsonObject.put("timestamp", timestamp);
					jsonObject.put("logversion", log_version);
					jsonObject.put("dest_device", jdev);
					jsonObject.put("operate", joperate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strresult = jsonObject.toString();
				RequestBody body = RequestBody.create(JSONUtil.JSONTYPE, strresult);
				Request request = new Request.Builder().url(hosturl + "/api/app_oper").post(body).build();
				Call call = OppleApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {

					// Failures are dropped: no callback and no retry.
					@Override
					public void onFailure(Call call, IOException e) {
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						response.close();
					}
				});
			});
		}
	}

	/**
	 * Uses the same envelope as Ana_Msg, but an Emall object takes the place of dest_device and
	 * operate, and it is posted to /api/emall. mp_type joins manufacturer and model with a colon,
	 * e.g. "M:X".
	 */
	public static void EMall_Log(String templatenum, int templateversion, int itemtype, int itemnum, String comment) {
		if(OppleApplication.getSPU().getLogSwitch()){
			OppleApplication.getThreadPool().execute(() -> {

				int uid = OppleApplication.getSPU().getUserID();
				int times = OppleApplication.getSPU().getOpenTimes();
				String token = EncryptionUtil.MD5(OppleApplication.getSPU().getPWDcloud());
				long timestamp = System.currentTimeMillis();
				JSONObject jsonObject = new JSONObject();
				JSONObject emalljson = new JSONObject();
				try {
					emalljson.put("TemplateNum", templatenum);
					emalljson.put("TempateVersion", templateversion);
					emalljson.put("ItemType", itemtype);
					emalljson.put("ItemNum", itemnum);
					emalljson.put("mp_type", UserInfoManger.getMp_manufacture() + ":" + UserInfoManger.getMp_mode());
					emalljson.put("mp_os", "android");
					emalljson.put("comment", comment);

					jsonObject.put("uid", uid);
					jsonObject.put("token", token);
					jsonObject.put("count", times);
					jsonObject.put("timestamp", timestamp);
					jsonObject.put("logversion", log_version);
					jsonObject.put("Emall", emalljson);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String strresult = jsonObject.toString();
				RequestBody body = RequestBody.create(JSONUtil.JSONTYPE, strresult);
				Request request = new Request.Builder().url(hosturl + "/api/emall").post(body).build();
				Call call = OppleApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						response.close();
					}
				});
			});
		}
	}
	
	/**
	 * Uses the same keys as JSONUtil.DeviceToJSON except that DeviceType replaces Version; a null
	 * device gives an empty object.
	 */
	public static JSONObject Dev2String(BaseDevice device) {
		JSONObject jsonObject = new JSONObject();
		if (device != null) {
			try {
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
	
	/**
	 * Stores link diagnostics in OppleLinkManger.aplinkLog and sends nothing;
	 * MultiUploadAllCacheLog uploads them later. network_type is -1 when Wi-Fi is not connected, 1
	 * on 5 GHz Wi-Fi and 0 otherwise. 5G_in_ssid becomes true only while connected and when the
	 * SSID contains "5G" or "5g".
	 */
	public static void APLink_LogCache(int isauto,String linkoperation) {
		long timestamp = System.currentTimeMillis();
		JSONObject aplinkinfo = new JSONObject();
		try {
			int fre = 0;
			boolean contain5g = false;
			if(NetUtil.isWifiConnected(OppleApplication.getInstance().getApplicationContext())){
				boolean is5G = NetUtil.isWifi5G(OppleApplication.getInstance().getApplicationContext());
				String ssid = NetUtil.getSsid();
				if(ssid.contains("5G")||ssid.contains("5g")){
					contain5g = true;
				}
				if(is5G){
					fre = 1;
				}
			}else{
				fre = -1;
			}
			aplinkinfo.put("needGPS", PermissionUtil.isNeedGPS());
			aplinkinfo.put("GPSopen", PermissionUtil.isGPSOpen());
			aplinkinfo.put("isloc", PermissionUtil.haspermission());
			aplinkinfo.put("isauto", isauto);
			aplinkinfo.put("network_type", fre);
			aplinkinfo.put("5G_in_ssid", contain5g);
			aplinkinfo.put("5G_action", 1);
			aplinkinfo.put("ssid", NetUtil.getSsid());
			aplinkinfo.put("mp_os", "android");
			aplinkinfo.put("mp_type", UserInfoManger.getMp_manufacture() + ":" + UserInfoManger.getMp_mode());
			aplinkinfo.put("os_version", String.valueOf(UserInfoManger.getMp_version()));
			aplinkinfo.put("linkoperation", linkoperation);
			aplinkinfo.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The record is cached even if a put failed, so it may lack the keys after that point.
		OppleLinkManger.aplinkLog.add(aplinkinfo);		
	}
	

	
	/**
	 * Posts the whole list as a JSON array under operate.comment, with dest_device holding only
	 * the link type. loglist must not be null, and an empty list sends nothing. If the reply's
	 * head.status is 1, the list is cleared and onSucess is called. Any other status gives
	 * onFail_Content(0), a network failure gives onTimeout, and an unparseable reply is only
	 * logged.
	 */
	public static void UploadAllCacheLog(int linktpe,List<JSONObject> loglist,IWifiMsgCallback callback) {
		if(loglist.size()>0){
			// The array is built on the caller's thread before the switch check, so entries added
			// to loglist later are not part of this upload.
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<loglist.size();i++){
				jsonArray.put(loglist.get(i));
			}
			if(OppleApplication.getSPU().getLogSwitch()){
				OppleApplication.getThreadPool().execute(() -> {
					int uid = OppleApplication.getSPU().getUserID();
					int times = OppleApplication.getSPU().getOpenTimes();
					String token = EncryptionUtil.MD5(OppleApplication.getSPU().getPWDcloud());
					long timestamp = System.currentTimeMillis();
					JSONObject joperate = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					JSONObject fakedev = new JSONObject();
					try {
						fakedev.put("linktype", linktpe);
						joperate.put("comment", jsonArray);

						jsonObject.put("uid", uid);
						jsonObject.put("token", token);
						jsonObject.put("count", times);
						jsonObject.put("timestamp", timestamp);
						jsonObject.put("logversion", log_version);
						jsonObject.put("dest_device", fakedev);
						jsonObject.put("operate", joperate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String strresult = jsonObject.toString();
					RequestBody body = RequestBody.create(JSONUtil.JSONTYPE, strresult);
					Request request = new Request.Builder().url(hosturl + "/api/app_oper").post(body).build();
					Call call = OppleApplication.getOkclient().newCall(request);
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							if (callback != null) {
								callback.onTimeout();
							}
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String data = response.body().string();
							try {
								JSONObject json = new JSONObject(data);
								JSONObject headjson = json.getJSONObject("head");
								int resultcode = headjson.getInt("status");
								if (resultcode == 1) {
									// The caller's list is cleared only after the server confirms,
									// so on failure its entries stay available for another try.
									loglist.clear();
									if (callback != null) {
										callback.onSucess();
									}
								} else {
									if (callback != null) {
										callback.onFail_Content(0);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				});
			}
		}
	}

	/**
	 * Copies the cache and clears it before uploading, so records logged during the upload go into
	 * the next batch; the link type is captured now as well. On a timeout the same copy is sent
	 * once more with no callback, so there are at most two attempts.
	 */
	public static void MultiUploadAllCacheLog() {
		List<JSONObject> templist = new ArrayList<JSONObject>(OppleLinkManger.aplinkLog.size());
		templist.addAll(OppleLinkManger.aplinkLog);
		OppleLinkManger.aplinkLog.clear();
		int currentlinktype = OppleLinkManger.LinkType;
		OppleApplication.getThreadPool().execute(() -> UploadAllCacheLog(currentlinktype, templist, new AWifiCallback() {
			@Override
			public void onTimeout() {
				UploadAllCacheLog(currentlinktype, templist, null);
			}
		}));
	}
	
}
