/*
 * Posts a JSON body through the app's shared OkHttp client and reports the end of the call through
 * the given callback. Every callback, including the subclass's onSuccess, runs on OkHttp's thread,
 * and a null callback is allowed at each step.
 */
package com.ixvizo.http.api;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.util.JSONUtil;
import com.sdk.opple.wifi.util.LogAnaUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Base of the server requests: the answer is JSON whose positive "code" is a failure; otherwise the
 * subclass parses it in onSuccess, then the callback hears onSucess. No answer is onTimeout.
 */
public abstract class BaseManager {

    /** The mall template of the log server. */
    protected static final String log_emall = LogAnaUtil.hosturl + "/api/log_emall";

    protected void post(String url, JSONObject body, final IWifiMsgCallback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSONUtil.JSONTYPE, body.toString())).build();
        IxvizoApplication.getOkclient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onTimeout();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // A code of 0 or below counts as success. For example, code 3 becomes
                    // onFail_Content(3) and onSuccess is skipped.
                    if (obj.getInt("code") > 0) {
                        if (callback != null)
                            callback.onFail_Content(obj.getInt("code"));
                        return;
                    }
                    // Runs before callback.onSucess, so whatever the subclass stores is ready when
                    // the caller hears of it.
                    onSuccess(obj);
                } catch (Exception e) {
                    // A body that is not JSON, a missing "code", or an exception thrown by
                    // onSuccess is reported as onFail_Content(0), and onSucess is not called.
                    if (callback != null)
                        callback.onFail_Content(0);
                    return;
                }
                if (callback != null)
                    callback.onSucess();
            }
        });
    }

    protected abstract void onSuccess(JSONObject json);
}
