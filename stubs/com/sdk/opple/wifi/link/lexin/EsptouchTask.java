/*
 * Stand-in for the task of the Espressif ESP-TOUCH smart-config library. executeForResult sends
 * the SSID, the password and the router's BSSID (UTF-8, each followed by a 0 byte) as plain UDP
 * datagrams to multicast 234.0.0.2 and broadcast 255.255.255.255 (both: the host of the system property ixvizo.host when set), port 55001, until interrupt()
 * or at most 100 s. Finding the configured device is left to the caller's search.
 */
package com.sdk.opple.wifi.link.lexin;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class EsptouchTask implements IEsptouchTask {

    private static final int PORT = 55001;
    private static final long MAX_MS = 100000;
    private static final long GAP_MS = 200;

    private final byte[] data;
    private volatile boolean interrupted = false;

    /** ssidHidden is accepted for the caller; a hidden SSID is sent the same way. */
    public EsptouchTask(String ssid, String bssid, String pwd, boolean ssidHidden, Context ctx) {
        data = (ssid + "\0" + pwd + "\0" + bssid + "\0").getBytes(Charset.forName("UTF-8"));
    }

    /**
     * This stub only sends and returns nothing. ESP-TOUCH instead waits for the device's reply and
     * returns it as the task's result.
     */
    @Override
    public void executeForResult() {
        long end = System.currentTimeMillis() + MAX_MS;
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.setBroadcast(true);
            InetAddress mcast = InetAddress.getByName(System.getProperty("ixvizo.host", "234.0.0.2"));
            InetAddress bcast = InetAddress.getByName(System.getProperty("ixvizo.host", "255.255.255.255"));
            while (!interrupted && System.currentTimeMillis() < end) {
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

    @Override
    public void interrupt() {
        interrupted = true;
    }
}
