/*
 * Turns a finished HTTP response into a callback outcome: onData reads the client's result as
 * JSON, takes the code from "status" or else "StatusCode", then reports a failure code or hands
 * the parsed object to onContinue, while timeouts pass straight through.
 */
package sdk.callback;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.model.MyOKHttpClient;

public class MyServiceHttpCallback extends OKHttpCallback {

    MyOKHttpClient client;
    IWifiMsgCallback callback;

    public MyServiceHttpCallback(MyOKHttpClient client, IWifiMsgCallback callback) {
        this.callback = callback;
        this.client = client;
    }


    @Override
    public void onTimeout() {
        if (callback!=null) {
            callback.onTimeout();
        }
    }

    @Override
    public void onData() {
        String result = client.getResult();
        int status;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("status")) {
                status = obj.getInt("status");
            } else {
                status = obj.getInt("StatusCode");
            }
            // Only 0, 123 and 200 count as success; e.g. a status of 500 reaches
            // onFail_Content(500).
            if (status != 0 && status != 123 && status != 200) {
                if (callback != null) {
                    callback.onFail_Content(status);
                }
            } else {
                onContinue(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text, or a body with neither code field, is reported as code 0.
            if (callback!=null){
                callback.onFail_Content(0);
            }
        }


    }

    /**
     * Empty by default; subclasses override it to handle successful responses.
     */
    public void onContinue(JSONObject obj) {

    }
}
