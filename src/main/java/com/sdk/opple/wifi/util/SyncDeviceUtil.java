/*
 * Syncs the app's device list, sharing and saved config with a cloud HTTP API, then mirrors
 * successful results into local state. Each public method moves onto the application thread pool
 * and builds a URL from the user id and a hex token. It sends form fields through the shared
 * OkHttp client without blocking, then parses a JSON reply whose StatusCode picks the callback
 * method. After a successful reply, several methods update the DeviceManger device list and
 * persist it through WriteDataBase. Guestlist is static state shared by all callers; GetGuestList
 * refills it and getGuestlist exposes it.
 */
package com.sdk.opple.wifi.util;

import android.content.Intent;
import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.adapter.PublicMessageManger;
import com.sdk.opple.wifi.adapter.SceneManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.macro.BroadcastMacro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDeviceUtil {

	public static final int method_auto = 0x00;

	public static final int method_force = 0x01;

	/**
	 * Each successful GetGuestList reply clears and refills this map. Two guests with the same
	 * GuestName keep only the later id, because HashMap.put overwrites.
	 */
	private static HashMap<String,Integer> Guestlist = new HashMap<String,Integer>(); //用于分享设备的昵称和id映射表

	/**
	 * Returns the live map rather than a copy, so callers see later refills, and their own edits
	 * change the shared state.
	 */
	public static HashMap<String, Integer> getGuestlist() {
		return Guestlist;
	}

	/**
	 * Replaces the reference outright; later GetGuestList calls clear and fill whichever map was
	 * set last.
	 */
	public static void setGuestlist(HashMap<String, Integer> guestlist) {
		Guestlist = guestlist;
	}

	/**
	 * Deletes a single device in the cloud by its IDL, with isdelall sent as 0. On success the
	 * device is removed locally by MAC and the list is persisted.
	 */
	public static void DelCloudDevice(final BaseDevice dev, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The uid fills %d and the token fills %s in the query string; for example, uid 42
				// yields "userid=42&token=" followed by the hex.
				String myurl = "https://iot.vendor.example/api/Device/Delete?userid=%d&token=%s";
				// The token is the stored cloud password bytes written as hex with no separators;
				// every request in this class builds it the same way.
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				RequestBody formbody = new FormBody.Builder()
						.add("deviceid",String.valueOf(dev.getIDL()))
						.add("isdelall",String.valueOf(0))
						.build();

				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				// enqueue returns at once, so the pool task ends after queueing and the reply is
				// handled later on OkHttp's callback thread.
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// Any network or I/O failure, not just a timeout, is reported to the
						// caller as onTimeout.
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body can be read only once; a reply that is not JSON, or lacks
						// StatusCode, ends in the JSONException branch below.
						String data = response.body().string();

						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");

							// A fail_nodevcice status also counts as success, so a device the
							// cloud no longer knows is still cleaned out of the local list.
							if(status == 0 || status == IWifiMsgCallback.fail_nodevcice){
								DeviceManger.RemoveDevice(dev.getMac());
								IxvizoApplication.getDBM().WriteDataBase();
								if(callback != null){
									callback.onSucess();
								}
							}else{
								if(callback != null){
									// Every other status is collapsed to 0, so the caller never
									// sees the server's actual code here.
									callback.onFail_Content(0);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failures are logged for analytics and then reported in the
							// same way as a rejected request.
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}

	/**
	 * 云端批量删除设备
	 */
	public static void DelCloudDeviceList(final List<BaseDevice> list, final IWifiMsgCallback callback){
		// Sends every device in the list in one request and removes them locally only if the whole
		// batch succeeds.
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/BatchDelete?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				String devlist = "";
				for(int i=0;i<list.size();i++){
					// Builds the device ids as a comma-separated list. For example, IDLs 5 and 9
					// give "5,9,", and the substring below trims it to "5,9".
					devlist = devlist+  String.valueOf(list.get(i).getIDL())+",";
				}
				devlist = devlist.substring(0,devlist.length()-1);


				RequestBody formbody = new FormBody.Builder()
						.add("devicelist",devlist)
						.build();

				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();

						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");

							// Only status 0 counts as success here; unlike the single delete,
							// fail_nodevcice is not accepted.
							if(status == 0){
								DeviceManger.RemoveDevlist(list);
								IxvizoApplication.getDBM().WriteDataBase();
								if(callback != null){
									callback.onSucess();
								}
							}else if(callback != null){
								// The raw server status is passed through to the caller, unlike
								// DelCloudDevice, which always sends 0.
								callback.onFail_Content(status);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}

	/**
	 * Uploads the device's full JSON form along with its name and id. The local list is not
	 * modified; the caller's changes to dev are only persisted once the cloud accepts them.
	 */
	public static void ModifyDevice(final BaseDevice dev, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/Modify?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				// The devicedata field, devicename and deviceid are all read from dev at send
				// time, so edits made after this point are not uploaded.
				String devicedata = JSONUtil.DeviceToJSON(dev).toString();

				RequestBody formbody = new FormBody.Builder()
						.add("devicedata",devicedata)
						.add("devicename",dev.getAucDesc())
						.add("deviceid",String.valueOf(dev.getIDL()))
						.build();

				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");

							if(status==0){
								IxvizoApplication.getDBM().WriteDataBase();
								if(callback != null){
									callback.onSucess();
								}

							}else{
								if(callback != null){
									callback.onFail_Content(0);
								}

							}


						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Registers one device with the user's cloud account and, on acceptance, hands it to
	 * DeviceManger.ProcessNewDev.
	 */
	public static void AddNewDevice(final BaseDevice dev, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/Add?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				String devicedata = JSONUtil.DeviceToJSON(dev).toString();

				RequestBody formbody = new FormBody.Builder()
						.add("devicedata",devicedata)
						.add("devicename",dev.getAucDesc())
						.add("deviceid",String.valueOf(dev.getIDL()))
						.build();

				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");

							// fail_add_duplicate is treated like success, so re-adding a device
							// the cloud already holds still goes through the local add path.
							if(status==0||status==IWifiMsgCallback.fail_add_duplicate){
								DeviceManger.ProcessNewDev(dev);

                                String ssid = NetUtil.getSsid();
                                // Logs the device JSON and the current SSID for analytics before
                                // reporting success.
                                LogAnaUtil.Ana_Msg("设备同步到云端_"+JSONUtil.DeviceToJSON(dev).toString()+"??"+ssid);
                                Log.d("roger",dev.getAucDesc()+" uploaded");

                                // Device search is stopped before onSucess fires, so the caller's
                                // success handler runs with search already ended.
                                IxvizoLink.StopSearchandCallback();

                                if(callback != null){
                                    callback.onSucess();
                                }


							}else{
								if(callback != null){
									callback.onFail_Content(0);
								}
							}


						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 批量加load设备
	 * @param fatherdev 网关设备
     */
	public static void AddNewListDevice(final List<BaseDevice> list, final BaseDevice fatherdev, final IWifiMsgCallback callback){
		// Adds a batch of devices under a parent gateway device in one request, then passes the
		// list and fatherdev together to ProcessBLENewDevList.
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/BatchAdd?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				// Each array entry holds jsondata, devicename and deviceid; the whole array is
				// then sent as one string in the devicedata form field.
				JSONArray jsonArray = new JSONArray();
				int i = 0;
				for(i=0;i<list.size();i++){
					JSONObject jsonObject = new JSONObject();
					String devicedata = JSONUtil.DeviceToJSON(list.get(i)).toString();
					try {
						jsonObject.put("jsondata",devicedata);
						jsonObject.put("devicename",list.get(i).getAucDesc());
						jsonObject.put("deviceid",String.valueOf(list.get(i).getIDL()));
					} catch (JSONException e) {
						// An entry whose put throws is still appended below, carrying only the
						// fields that were set before the failure.
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
				}

				RequestBody formbody = new FormBody.Builder()
						.add("devicedata",jsonArray.toString())
						.build();

				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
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
							int status = obj.getInt("StatusCode");

							// As with the single add, a duplicate status counts as success, so the
							// whole list is processed locally in both cases.
							if(status==0||status==IWifiMsgCallback.fail_add_duplicate){
								DeviceManger.ProcessBLENewDevList(list,fatherdev);

								String ssid = NetUtil.getSsid();
								// onSucess fires before the per-device analytics lines are
								// written, so the caller is not held up by logging.
								callback.onSucess();

								int i = 0;
								for(i=0;i<list.size();i++){
									LogAnaUtil.Ana_Msg("设备同步到云端_"+JSONUtil.DeviceToJSON(list.get(i)).toString()+"??"+ssid);
								}
							}else{
								callback.onFail_Content(0);
							}


						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							callback.onFail_Content(0);
						}
					}
				});
			}
		});
	}

	/**
	 * 接入异地广域网设备
     */
	public static void AddOtherDeviceCallback(final BaseDevice dev, final IWifiMsgCallback callback){
		// The local list is checked first; a device already present gets fail_samedevice right
		// away on the caller's thread, and no request is sent.
		if(!DeviceManger.isDeviceInlist(dev)){
			IxvizoApplication.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					String myurl = "https://iot.vendor.example/api/Device/Add?userid=%d&token=%s";
					String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
					int uid = IxvizoApplication.getSPU().getUserID();

					String devicedata = JSONUtil.DeviceToJSON(dev).toString();

					RequestBody formbody = new FormBody.Builder()
							.add("devicedata",devicedata)
							.add("devicename",dev.getAucDesc())
							.add("deviceid",String.valueOf(dev.getIDL()))
							.build();

					Request request = new Request.Builder()
							.url(String.format(myurl,uid,stoken))
							.post(formbody)
							.build();
					Call call = IxvizoApplication.getOkclient().newCall(request);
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
								int status = obj.getInt("StatusCode");

								if(status==0||status==IWifiMsgCallback.fail_add_duplicate){
									// The device is appended directly to the list and persisted,
									// skipping ProcessNewDev and the search stop that AddNewDevice
									// performs.
									DeviceManger.getDeviceList().add(dev);
									IxvizoApplication.getDBM().WriteDataBase();

									callback.onSucess();
								}else{
									callback.onFail_Content(0);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								LogAnaUtil.Ana_Crash(e,null);
								callback.onFail_Content(0);
							}
						}
					});
				}
			});
		}else{
			//队列已经存在 则不加入
			callback.onFail_Content(IWifiMsgCallback.fail_samedevice);
		}

	}

	/**
	 * Asks the cloud to share device did under devname with the named guest. On success, the
	 * device description the server returns is added locally as a shared device.
	 */
	public static void ShareDevice(final int did, final String devname, final String guestname, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/Share?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				RequestBody formbody = new FormBody.Builder()
						.add("devicename",devname)
						.add("deviceid",String.valueOf(did))
						.add("guestname",guestname)
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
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
							int status = obj.getInt("StatusCode");

							if(status==0){

								// Result is a JSON string, not a nested object, so it is parsed a
								// second time before JSONtoDevice builds the device.
								JSONObject jdev = new JSONObject(obj.getString("Result"));
								BaseDevice dev = JSONUtil.JSONtoDevice(jdev);
								dev.setShare(true);

								// If isMacInlist reports a match, the shared device is not
								// added, stored, queried or broadcast again. Success is still
								// reported with the same payload in both cases.
								boolean issame = DeviceManger.isMacInlist(dev);
								if(!issame){
									DeviceManger.getDeviceList().add(dev);
									IxvizoApplication.getDBM().WriteDataBase();

									// A state query goes out right after the device is stored, so
									// its live state can be filled in.
									dev.SEND_QUERYDEVICESTATE(null);

									// A shared gateway device triggers the EGateWay_Init local
									// broadcast, the same signal DownloadDevice sends.
									if(dev.getClassSKU() == SKUUtil.SKU_EGateWay){
										Intent intent = new Intent();
										intent.setAction(BroadcastMacro.EGateWay_Init);
										IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
									}

									try {
										// This pause holds the OkHttp callback thread for 500 ms
										// before success is reported.
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								LogAnaUtil.Ana_Msg(String.format("扫描添加被分享设备%d",dev.getClassSKU()));
								// The success payload is the short value 3, converted by
								// ByteUtil.shortToByte.
								callback.onSucess_ByteArray(ByteUtil.shortToByte((short)3));

							}else if(status==IWifiMsgCallback.fail_share_duplicate){
								// The server's duplicate-share status is mapped to the callback's
								// own fail_sameshare code.
								callback.onFail_Content(IWifiMsgCallback.fail_sameshare);//已经分享
							}else{
								callback.onFail_Content(0);
							}
						}
						 catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}

	/**
	 * Revokes one guest's access to a device. Only the cloud is updated; Guestlist and the local
	 * device list stay as they are.
	 */
	public static void CancelShare(final int deviceid, final int guestid, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/CancelShare?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				RequestBody formbody = new FormBody.Builder()
						.add("deviceid",String.valueOf(deviceid))
						.add("frienduserid",String.valueOf(guestid))
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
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
							int status = obj.getInt("StatusCode");
							if(status==0){
								LogAnaUtil.Ana_Msg("删除分享");
								callback.onSucess();
							}else{
								// Any non-zero status is passed through unchanged to
								// onFail_Content.
								callback.onFail_Content(status);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}


	/**
	 * Fetches the user's full cloud device list and merges it into the local one. The caller then
	 * gets either a refresh or a plain success, depending on whether the list grew.
	 */
	public  static void DownloadDevice(final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/GetDeviceList?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				// No post body is set, so this request goes out as a GET carrying only the
				// query-string credentials.
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");
							if(status==0){
								//合并设备
								List<BaseDevice> devlist = new ArrayList<BaseDevice>();
								JSONArray jarray = obj.getJSONArray("Result");
								// The size is taken before merging; comparing it with the size
								// after merging shows whether any devices were added.
								int orisize = DeviceManger.getDeviceList().size();//原始队列长度
								if(jarray!=null&&jarray.length()>0){
									for(int i=0;i<jarray.length();i++){
										// Each entry's JsonData field is itself a JSON string and
										// is parsed again. IsShare sets the shared flag on the
										// device built from it.
										JSONObject jdata = new JSONObject(jarray.getJSONObject(i).getString("JsonData"));
										BaseDevice dev = JSONUtil.JSONtoDevice(jdata);
										boolean isshared = jarray.getJSONObject(i).getBoolean("IsShare");
										dev.setShare(isshared);
										devlist.add(dev);
									}

									// An empty Result array skips the merge, leaving the local
									// list as it was.
									DeviceManger.MergeDevice(devlist);

								}

								int egatesize = DeviceManger.GetBLEGateWayList().size();

								// The gateway broadcast goes out whenever any BLE gateway is in
								// the list after the merge, even if none was new.
								if(egatesize>0){
									Intent intent = new Intent();
									intent.setAction(BroadcastMacro.EGateWay_Init);
									IxvizoApplication.getLocalBroadManger().sendBroadcast(intent);
								}

								int newsize = DeviceManger.getDeviceList().size();//合并后长度

								// For example, 3 devices before and 5 after sends the callback on
								// to SEND_REFRESHDEVICE instead of calling onSucess here. With 3
								// after, onSucess is called directly.
								if(newsize>orisize){
									PublicMessageManger.SEND_REFRESHDEVICE(callback);
								}else{
									if(callback != null){
										callback.onSucess();
									}
								}
							}else{
								if(callback != null){
									callback.onFail_Content(status);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}
					}
				});


			}
		});
	}

	/**
	 * Loads the guests a device is shared with into the static Guestlist, keyed by guest name.
	 * CancelShare can then be called with the id.
	 */
	public static void GetGuestList(final BaseDevice device, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/GetGuestList?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();


				RequestBody formbody = new FormBody.Builder()
						.add("deviceid",String.valueOf(device.getIDL()))
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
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
							int status = obj.getInt("StatusCode");
							if(status==0){
								JSONArray jarray = obj.getJSONArray("Result");
								// The map is cleared only after a status-0 reply, so a failed
								// request leaves the previous guest list intact.
								SyncDeviceUtil.getGuestlist().clear();
								for(int i=0;i<jarray.length();i++){
									JSONObject jsonObject = jarray.getJSONObject(i);
									String guestname = jsonObject.getString("GuestName");
									// IxvizoId arrives as a string and is parsed to int. For
									// example, "1024" becomes 1024.
									int guestid = Integer.parseInt(jsonObject.getString("IxvizoId"));
									SyncDeviceUtil.getGuestlist().put(guestname,guestid);
								}

								callback.onSucess();
							}else{
								callback.onFail_Content(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}


	/**
	 * Uploads a config blob of the given type. On success, a scene-type reply is stored and
	 * reloaded locally.
	 */
	public static void SEND_SAVEFILE(final int type, final String file, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/UserAccount/AddAppConfig?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();


				RequestBody formbody = new FormBody.Builder()
						.add("datatype",String.valueOf(type))
						.add("datainfo",file)
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");
							// All of the success handling sits inside the callback null check, so
							// with a null callback a successful reply changes nothing locally.
							if(status==0){
								if(callback != null){
									String result =obj.getString("Result");
									if(type==PublicMessageManger.savefiletype_scene){
										// The Result string the server returns, not the uploaded
										// file, is what is saved as scene data before
										// SceneManger.ReadSceneFile rereads it.
										IxvizoApplication.getSPU().setScene_data(result);
										SceneManger.ReadSceneFile();
									}

									callback.onSucess();
								}
							}else{
								if(callback != null){
									callback.onFail_Content(status);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}

	/**
	 * Fetches the config blob stored for the given type and returns it unchanged through
	 * onSucess_String; nothing is stored locally here.
	 */
	public static void SEND_GETFILE(final int type, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/UserAccount/GetAppConfig?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();


				RequestBody formbody = new FormBody.Builder()
						.add("datatype",String.valueOf(type))
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");
							if(status==0){

								String sdata =obj.getString("Result");

								if(callback != null){
									callback.onSucess_String(sdata);
								}
							}else{
								if(callback != null){
									callback.onFail_Content(status);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}


	/**
	 * Registers the device's MAC, as hex with no separators, and receives the id the cloud assigns
	 * to it.
	 */
	public static void HardwareRegister(final BaseDevice dev, final IWifiMsgCallback callback){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String myurl = "https://iot.vendor.example/api/Device/Register?userid=%d&token=%s";
				String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
				int uid = IxvizoApplication.getSPU().getUserID();

				String smac = ByteUtil.byteToHexStringNoBlank(dev.getMac());

				RequestBody formbody = new FormBody.Builder()
						.add("Mac",smac)
						.build();
				Request request = new Request.Builder()
						.url(String.format(myurl,uid,stoken))
						.post(formbody)
						.build();
				Call call = IxvizoApplication.getOkclient().newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(callback != null){
							callback.onTimeout();
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String data = response.body().string();
						try {
							JSONObject obj = new JSONObject(data);
							int status = obj.getInt("StatusCode");
							if(status==0){
								String sdata =obj.getString("Result");
								// Result carries the new id as a string. For example, "1024"
								// becomes IDL 1024, which is set on dev before persisting so the
								// saved copy holds it.
								int idl = Integer.parseInt(sdata);
								dev.setIDL(idl);
								IxvizoApplication.getDBM().WriteDataBase();
								if(callback != null){
									// The caller receives the original string form of the id, not
									// the parsed int.
									callback.onSucess_String(sdata);
								}
							}else{
								if(callback != null){
									callback.onFail_Content(status);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogAnaUtil.Ana_Crash(e,null);
							if(callback != null){
								callback.onFail_Content(0);
							}
						}

					}
				});
			}
		});
	}

}
