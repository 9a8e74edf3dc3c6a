/*
 * Sends the feedback requests through one shared instance and the app's OkHttp client. get and
 * post both start from request, which sets the URL and headers, and send then enqueues the call.
 * send reports onSuccess for a 2xx answer, onFailure with the status and body for any other
 * status, and onFailure with -1 when no answer came.
 */
package com.ixvizo.questionfeedback.net;

import com.sdk.opple.applicaition.IxvizoApplication;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 *Describe:问题反馈的网络请求，经由应用的 OkHttpClient；回调在网络线程
 */
public class HttpAPI {

    private static final HttpAPI instance = new HttpAPI();

    public interface RequestCallback {
        void onSuccess(int httpCode, String body);

        /** httpCode is -1 when no answer came (no network, refused, timed out). */
        void onFailure(int httpCode, Exception e);
    }

    public static HttpAPI getInstance() {
        return instance;
    }

    public void get(String url, Map<String, Object> headers, RequestCallback callback) {
        // headers may be null; request then sets none.
        send(request(url, headers).build(), callback);
    }

    /** A multipart form: a File value goes as a file part, any other value as its text. */
    public void post(String url, Map<String, Object> headers, Map<String, Object> params, RequestCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                // The part carries the file's own name as its filename and a generic binary type,
                // so the file goes byte for byte.
                body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                // Other values go as text through String.valueOf; for example, Integer 2 goes as
                // "2" and null as "null".
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // OkHttp's multipart build throws IllegalStateException for a form with no parts, so
        // params needs at least one entry.
        send(request(url, headers).post(body.build()).build(), callback);
    }

    private Request.Builder request(String url, Map<String, Object> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                builder.header(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder;
    }

    private void send(Request request, final RequestCallback callback) {
        IxvizoApplication.getOkclient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so the failure branch can
                // carry it too.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(response.code(), body);
                } else {
                    // The message is the status, a space and the body; for example, a 500 with
                    // body "err" gives "500 err".
                    callback.onFailure(response.code(), new IOException(response.code() + " " + body));
                }
            }
        });
    }
}
