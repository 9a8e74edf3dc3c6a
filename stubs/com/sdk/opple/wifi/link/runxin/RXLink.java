/*
 * Stand-in for the RunXin smart-config library. setConnection prepares the SSID and the password
 * (UTF-8, each followed by a 0 byte) and a UDP socket bound to the phone's address;
 * Startconnection sends them as plain datagrams to the given multicast group and to broadcast
 * 255.255.255.255 (both: the host of the system property ixvizo.host when set), port 55001, from a background thread until StopConnection() or at most 100 s.
 */
package com.sdk.opple.wifi.link.runxin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class RXLink {

    private static final int PORT = 55001;
    private static final long MAX_MS = 100000;
    private static final long GAP_MS = 200;

    private static RXLink instance;

    private byte[] data;
    private InetAddress mcast;
    private DatagramSocket socket;
    private volatile Thread sender;

    private RXLink() {
    }

    public static synchronized RXLink getInstence() {
        if (instance == null) instance = new RXLink();
        return instance;
    }

    public synchronized void setConnection(String ssid, String pwd, String mcastIp, String localIp)
            throws SocketException, UnknownHostException {
        StopConnection();
        data = (ssid + "\0" + pwd + "\0").getBytes(Charset.forName("UTF-8"));
        mcast = InetAddress.getByName(System.getProperty("ixvizo.host", mcastIp));
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localIp), 0));
        socket.setBroadcast(true);
    }

    public synchronized void Startconnection() {
        if (socket == null || sender != null) return;
        final DatagramSocket s = socket;
        final byte[] d = data;
        final InetAddress group = mcast;
        Thread t = new Thread() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + MAX_MS;
                try {
                    InetAddress bcast = InetAddress.getByName(System.getProperty("ixvizo.host", "255.255.255.255"));
                    while (sender == this && System.currentTimeMillis() < end) {
                        s.send(new DatagramPacket(d, d.length, group, PORT));
                        s.send(new DatagramPacket(d, d.length, bcast, PORT));
                        Thread.sleep(GAP_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    s.close();
                    synchronized (RXLink.this) {
                        if (socket == s) socket = null;
                        if (sender == this) sender = null;
                    }
                }
            }
        };
        sender = t;
        t.start();
    }

    public synchronized void StopConnection() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        } else if (socket != null) {
            socket.close();
        }
        socket = null;
    }
}
