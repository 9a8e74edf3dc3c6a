/*
 * Stand-in for the MXCHIP EasyLink smart-config library. startEasyLink sends the SSID and the
 * password (UTF-8, each followed by a 0 byte) as plain UDP datagrams to multicast 234.0.0.2 and
 * broadcast 255.255.255.255 (both: the host of the system property ixvizo.host when set), port 55001, from a background thread until stopEasyLink() or at
 * most 100 s.
 */
package com.mxchip.easylink;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class EasyLinkAPI {

    private static final int PORT = 55001;
    private static final long MAX_MS = 100000;
    private static final long GAP_MS = 200;

    private volatile Thread sender;

    public EasyLinkAPI(Context ctx) {
    }

    public void startEasyLink(Context ctx, String ssid, String pwd) {
        stopEasyLink();
        final byte[] data = (ssid + "\0" + pwd + "\0").getBytes(Charset.forName("UTF-8"));
        Thread t = new Thread() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + MAX_MS;
                DatagramSocket s = null;
                try {
                    s = new DatagramSocket();
                    s.setBroadcast(true);
                    InetAddress mcast = InetAddress.getByName(System.getProperty("ixvizo.host", "234.0.0.2"));
                    InetAddress bcast = InetAddress.getByName(System.getProperty("ixvizo.host", "255.255.255.255"));
                    while (sender == this && System.currentTimeMillis() < end) {
                        s.send(new DatagramPacket(data, data.length, mcast, PORT));
                        s.send(new DatagramPacket(data, data.length, bcast, PORT));
                        Thread.sleep(GAP_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped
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

    public void stopEasyLink() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
    }
}
