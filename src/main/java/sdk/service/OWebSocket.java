/*
 * Keeps one static Socket.IO client to ApiConstants.URL_BASE. StartConnect creates it and
 * registers handlers, ShakeHand and DeShakeHand emit "hand" and "unhand" with user id and token,
 * and DisConnect closes it. On connect it sets the network flag, broadcasts and, if a user id is
 * stored, shakes hands right away. "ixvizo" events are parsed as JSON and processed on the app
 * thread pool.
 */
package sdk.service;

import com.renvinix.znlib.common.ApiConstants;
import com.renvinix.znlib.util.LogUtils;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.applicaition.OppleApplication;
import sdk.manger.BroadcastManger;
import sdk.manger.WebscoketProcesser;
import sdk.util.NetUtil;

public class OWebSocket {

	public static Socket opsocket;
	/**
	 * Set true only by the "hand" acknowledgement, false by the "unhand" acknowledgement or
	 * DisConnect; DeShakeHand sends nothing while it is false.
	 */
	static boolean isHand = false;
	public static void StartConnect() {
		LogUtils.print("websocket连接开始");
		{
			try {
				// If the URL cannot be parsed, URISyntaxException is caught and opsocket keeps its
				// previous value, so nothing connects.
				opsocket = IO.socket(ApiConstants.URL_BASE);
				opsocket.on(Socket.EVENT_CONNECT, args -> {
					LogUtils.print("websocket连接成功");
					NetUtil.setIsNetConnect(true);
					BroadcastManger.BroadCast_NetConnect();
					// This handler runs on every connect event, so the handshake is sent again
					// after each reconnect.
					if(OppleApplication.getSPU().getUserID()!=0){
						OWebSocket.ShakeHand(OppleApplication.getSPU().getUserID(), OppleApplication.getSPU().getPWDcloud());
					}
				}).on("ixvizo", args -> {
					{
						try {
							JSONObject result = new JSONObject((String) args[0]);
							// Processing runs on the thread pool rather than the socket's event
							// thread. A payload that is not valid JSON is logged and dropped.
							OppleApplication.getThreadPool().execute(() -> WebscoketProcesser.ProcessWSMsg(result));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}).on(Socket.EVENT_DISCONNECT, args -> {
					LogUtils.print("websocket连接失败");
					NetUtil.setIsNetConnect(false);
					BroadcastManger.BroadCast_NetDisConnect();
				});
				opsocket.connect();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void ShakeHand(int uid,String token) {
		LogUtils.print("websocket连接开始握手"+opsocket);
        if(opsocket!=null){
        	opsocket.emit("hand", uid,token , new Ack() {
				@Override
				public void call(Object... args) {
					isHand = true;
				}
			});
        }
	}
	
	public static void DeShakeHand(int uid,String token) {
		LogUtils.print("websocket连接断开");
        if(isHand&&opsocket!=null){
        	opsocket.emit("unhand", uid,token , new Ack() {
				@Override
				public void call(Object... args) {
					isHand = false;
				}
			});
        }
	}

	public static void DisConnect() {
		if (opsocket != null) {
			// isHand is reset below whether or not a socket existed.
			opsocket.disconnect();
			opsocket.close();
		}
		isHand = false;
	}
	


}
