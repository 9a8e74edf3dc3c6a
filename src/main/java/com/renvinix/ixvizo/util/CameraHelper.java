/*
 * Posts appKey and appSecret as a form to the token endpoint through the app's shared OkHttp
 * client, asynchronously, and reads the JSON answer. Success hands over data.accessToken; every
 * other outcome it catches becomes a plain fail.
 */
package com.renvinix.ixvizo.util;

import com.sdk.opple.applicaition.IxvizoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The camera cloud's access token for an app key and secret (the cloud ActivityCameraLight adds the
 * camera to). The callback comes on OkHttp's thread.
 */
public class CameraHelper {

	private static final String TOKEN_URL = "https://open.ys7.com/api/lapp/token/get";

	public interface TokenCallback {
		void fail();

		void success(String token);
	}

	public static void getToken(String appKey, String appSecret, final TokenCallback callback) {
		Request request = new Request.Builder().url(TOKEN_URL)
				.post(new FormBody.Builder().add("appKey", appKey).add("appSecret", appSecret).build())
				.build();
		IxvizoApplication.getOkclient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure, including having no connection, becomes a plain fail with no
				// reason passed on.
				callback.fail();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject json = new JSONObject(response.body().string());
					// The code is compared as a string; any other code, a missing field or
					// malformed JSON all end in the fail call below.
					if ("200".equals(json.getString("code"))) {
						callback.success(json.getJSONObject("data").getString("accessToken"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.fail();
			}
		});
	}
}
