/*
 * Stand-in for the Marvell smart-config library. StartLink sends the SSID and the password (UTF-8,
 * each followed by a 0 byte) as plain UDP datagrams to multicast 234.0.0.2 and broadcast
 * 255.255.255.255 (both: the host of the system property ixvizo.host when set), port 55001, from a background thread until StopLink() or at most 100 s. The
 * first datagram that comes back to the sending socket ends the sending and calls didConnect().
 */
package com.sdk.opple.wifi.link.marvel;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class MarvelLink {

    private static final int PORT = 55001;
    private static final long MAX_MS = 100000;
    private static final int GAP_MS = 200;

    private static MarvelLink instance;

    private volatile Thread sender;

    private MarvelLink() {
    }

    public static synchronized MarvelLink getInstence() {
        if (instance == null) instance = new MarvelLink();
        return instance;
    }

    public void StartLink(Context ctx, String ssid, String pwd, final ConnectCallBack callBack) {
        StopLink();
        final byte[] data = (ssid + "\0" + pwd + "\0").getBytes(Charset.forName("UTF-8"));
        Thread t = new Thread() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + MAX_MS;
                DatagramSocket s = null;
                try {
                    s = new DatagramSocket();
                    s.setBroadcast(true);
                    // The wait for an answer is the gap between two rounds.
                    s.setSoTimeout(GAP_MS);
                    InetAddress mcast = InetAddress.getByName(System.getProperty("ixvizo.host", "234.0.0.2"));
                    InetAddress bcast = InetAddress.getByName(System.getProperty("ixvizo.host", "255.255.255.255"));
                    byte[] buf = new byte[512];
                    while (sender == this && System.currentTimeMillis() < end) {
                        s.send(new DatagramPacket(data, data.length, mcast, PORT));
                        s.send(new DatagramPacket(data, data.length, bcast, PORT));
                        try {
                            s.receive(new DatagramPacket(buf, buf.length));
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        if (sender == this) {
                            sender = null;
                            if (callBack != null) callBack.didConnect();
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (s != null) s.close();
                }
            }
        };
        sender = t;
        t.start();
    }

    public void StopLink() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
    }
}
