/*
 * Fetches a BLE mesh sensor's event history from the cloud one page at a time and keeps the
 * current page's entries for display. GetFirstPage_Status fixes the query time and starts at page
 * 1. GetNextPage_Status and GetLastPage_Status move current_page within 1..total_page. All three
 * go through GetCloudSensorStatus, which posts the request from the app thread pool onto OkHttp's
 * async queue. A successful reply sets total_page through processStatus and hands DataList to
 * processContent, which is empty here and filled in by subclasses that rebuild statuses_list;
 * results and failures arrive only through the IWifiMsgCallback, off the caller's thread.
 */
package com.sdk.opple.wifi.device.BLEMesh;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.LogAnaUtil;

import java.io.IOException;
import java.util.ArrayList;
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

public class BLEMeshSensor extends BaseBLEMeshDevice {
    /**
     * Label of the latest sensor state; subclasses declare their own field of the same name, which
     * hides this one, so their overridden accessors never touch it.
     */
    String Sensor_status = "";

    public String getSensor_status() {
        return Sensor_status;
    }

    public void setSensor_status(String sensor_status) {
        this.Sensor_status = sensor_status;
    }

    /**
     * total_page is set from the server's PageCount on each successful reply; current_page is
     * 1-based and moved only by the three paging methods, so paging starts with
     * GetFirstPage_Status.
     */
    int total_page, current_page;
    int pageitem_num = 10;
    /**
     * querytime is taken once per first-page request and reused as lasttime for every later page,
     * so paging walks one fixed snapshot of the history; cur_eventtype records the type of the
     * last request so processContent can choose how to decode MessageContent.
     */
    long querytime = 0;
    int cur_eventtype = 0;

    /**
     * One history entry: the decoded label and the server's EventTime value.
     */
    public class sensor_status {
        String status;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        long timestamp;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Holds only the most recently fetched page; subclasses clear it before refilling, and it
     * stays empty for a plain BLEMeshSensor.
     */
    List<sensor_status> statuses_list = new ArrayList<>();

    public List<sensor_status> getStatuses_list() {
        return statuses_list;
    }


    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public static final int ir_peopleexist = 0x05070000;
    public static final int gate_openclose = 0x05130000;

    /**
     * Example: if the reply carries PageCount 3, two GetNextPage_Status calls then fetch pages 2
     * and 3, and a third reports fail_sensor_lastpage.
     */
    public void GetFirstPage_Status(int eventtype, IWifiMsgCallback callback) {
        querytime = System.currentTimeMillis();
        current_page = 1;
        GetCloudSensorStatus(current_page, eventtype, querytime, callback);
    }

    public void GetNextPage_Status(int eventtype, IWifiMsgCallback callback) {
        // Before any first page is loaded both counters are 0, so this also reports
        // fail_sensor_lastpage.
        if (current_page == total_page) {
            callback.onFail_Content(IWifiMsgCallback.fail_sensor_lastpage);
            return;
        } else {
            // The counter advances before the request is sent, so a request that later fails still
            // leaves current_page on the new page.
            current_page++;
            GetCloudSensorStatus(current_page, eventtype, querytime, callback);
        }
    }

    /**
     * Steps back one page, failing with fail_sensor_firstpage when already on page 1.
     */
    public void GetLastPage_Status(int eventtype, IWifiMsgCallback callback) {
        if (current_page == 1) {
            callback.onFail_Content(IWifiMsgCallback.fail_sensor_firstpage);
            return;
        } else {
            current_page--;
            GetCloudSensorStatus(current_page, eventtype, querytime, callback);
        }
    }


    /**
     * Reads the user ID and the stored cloud credential on the pool thread, builds a form POST
     * with a page size of 10 and the event type as hex, and enqueues it; callback may be null.
     */
    private void GetCloudSensorStatus(final int pageno, final int eventtype, final long timestamp, final IWifiMsgCallback callback) {
        IxvizoApplication.getThreadPool().execute(
                new Runnable() {

                    @Override
                    public void run() {
                        String myurl = "https://iot.example/api/DeviceEvent/GetEventList?userid=%d&token=%s";
                        String stoken = ByteUtil.byteToHexStringNoBlank(IxvizoApplication.getSPU().getPWDcloud());
                        int uid = IxvizoApplication.getSPU().getUserID();
                        // Stored before the request so the decoder chosen in processContent
                        // matches the event type asked for.
                        cur_eventtype = eventtype;
                        RequestBody formbody = new FormBody.Builder()
                                .add("pageindex", String.valueOf(pageno))
                                .add("pagesize", String.valueOf(pageitem_num))
                                .add("deviceid", String.valueOf(getIDL()))
                                .add("lasttime", String.valueOf(timestamp))
                                .add("EventType", ByteUtil.inttoHexString(cur_eventtype))
                                .build();

                        Request request = new Request.Builder().url(String.format(myurl, uid, stoken)).post(formbody).build();
                        Call call = IxvizoApplication.getOkclient().newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Every transport failure passed to onFailure is reported as
                                // onTimeout.
                                if (callback != null) {
                                    callback.onTimeout();
                                }

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // body().string() reads the whole reply at once, and parsing then
                                // runs on OkHttp's callback thread.
                                String data = response.body().string();
                                try {
                                    JSONObject obj = new JSONObject(data);
                                    int status = obj.getInt("StatusCode");
                                    // On 0, Result is parsed and success reported. On 120, the
                                    // friend flag is cleared and fail_sharenotavaliable reported.
                                    // Other codes pass through unchanged, and malformed JSON
                                    // reports fail_normal.
                                    if (status == 0) {
                                        String result = obj.getString("Result");
                                        processStatus(result);
                                        if (callback != null) {
                                            callback.onSucess();
                                        }
                                    } else if (status == 120) {
                                        setFriend(false);
                                        if (callback != null) {
                                            callback.onFail_Content(IWifiMsgCallback.fail_sharenotavaliable);
                                        }
                                    } else if (callback != null) {
                                        callback.onFail_Content(status);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogAnaUtil.Ana_Crash(e, null);
                                    if (callback != null) {
                                        callback.onFail_Content(IWifiMsgCallback.fail_normal);
                                    }

                                }

                            }
                        });


                    }
                }
        );

    }

    protected void processContent(JSONArray jarray) {

    }

    /**
     * A missing PageCount or DataList throws JSONException, which is only printed, so the caller
     * still reports success while total_page or statuses_list keep their earlier values.
     */
    protected void processStatus(String result) {
        try {
            JSONObject jres = new JSONObject(result);
            setTotal_page(jres.getInt("PageCount"));
            JSONArray jarray = jres.getJSONArray("DataList");
            if (jarray != null) {
                processContent(jarray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
