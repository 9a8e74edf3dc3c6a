/*
 * Stand-in for the BroadLink network SDK. requestDispatch takes the JSON commands the app sends:
 * "network_init" (nothing to set up here), "easyconfig" (sends "ssid" and "password", UTF-8, each
 * followed by a 0 byte, as plain UDP datagrams to multicast 234.0.0.2 and broadcast
 * 255.255.255.255 (both: the host of the system property ixvizo.host when set), port 55001; blocks until cancelled or at most 100 s) and "cancel_easyconfig".
 * It answers with a JSON object holding "code" (0 = done) and "msg".
 */
package cn.com.broadlink.blnetwork;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public class BLNetwork {

    private static final int PORT = 55001;
    private static final long MAX_MS = 100000;
    private static final long GAP_MS = 200;

    private static BLNetwork instance;

    /** Raised by each easyconfig and by a cancel; a running easyconfig ends when it changes. */
    private final AtomicInteger generation = new AtomicInteger();

    private BLNetwork() {
    }

    public static synchronized BLNetwork getInstanceBLNetwork(Context ctx) {
        if (instance == null) instance = new BLNetwork();
        return instance;
    }

    public String requestDispatch(String json) {
        try {
            JSONObject req = new JSONObject(json);
            String command = req.optString("command");
            if ("network_init".equals(command)) {
                // Answers code 0 without reading any field of the request; the BroadLink SDK uses
                // the request's license field to initialise itself.
                return result(0, "ok");
            } else if ("easyconfig".equals(command)) {
                return easyConfig(req.optString("ssid"), req.optString("password"));
            } else if ("cancel_easyconfig".equals(command)) {
                generation.incrementAndGet();
                return result(0, "ok");
            }
            return result(-1, "unknown command");
        } catch (JSONException e) {
            return result(-1, "bad request");
        }
    }

    private String easyConfig(String ssid, String pwd) {
        int mine = generation.incrementAndGet();
        byte[] data = (ssid + "\0" + pwd + "\0").getBytes(Charset.forName("UTF-8"));
        long end = System.currentTimeMillis() + MAX_MS;
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.setBroadcast(true);
            InetAddress mcast = InetAddress.getByName(System.getProperty("ixvizo.host", "234.0.0.2"));
            InetAddress bcast = InetAddress.getByName(System.getProperty("ixvizo.host", "255.255.255.255"));
            while (generation.get() == mine && System.currentTimeMillis() < end) {
                s.send(new DatagramPacket(data, data.length, mcast, PORT));
                s.send(new DatagramPacket(data, data.length, bcast, PORT));
                Thread.sleep(GAP_MS);
            }
        } catch (Exception e) {
            return result(-1, String.valueOf(e.getMessage()));
        } finally {
            if (s != null) s.close();
        }
        return result(0, generation.get() == mine ? "timeout" : "cancelled");
    }

    private static String result(int code, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }
}
