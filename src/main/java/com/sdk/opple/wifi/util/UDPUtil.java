/*
 * Sends and receives UDP packets for devices on the local network and through the cloud relay, all
 * over one static DatagramSocket opened in the static initializer. Local packets go to the device
 * IP on NEAR_LAN_PORT. Cloud packets go to CLOUD_SERVICE_PORT, either raw to a given IP in
 * sendData_ori or with an 8-byte trailer to cloudHost() in sendData. acceptData blocks on the same
 * socket, so replies come back to the port the sends used. It decrypts cloud packets, passes the
 * listed message types through unchecked, and for the rest checks the device address, decrypts
 * with the device key and verifies the CRC, returning null on any rejection.
 */
package com.sdk.opple.wifi.util;

import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.ReceiveManger;
import com.sdk.opple.wifi.adapter.TransManger;
import com.sdk.opple.wifi.device.BaseDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPUtil {

    /**
     * One socket serves both sending and receiving; if creation fails it stays null.
     */
    private static DatagramSocket sendSocket;
    private static InetAddress CLOUD_ADD = null;
    /**
     * Receive buffer of 1024 bytes; a longer datagram is truncated to this length by
     * DatagramSocket.receive.
     */
    private static byte[] acceptData = new byte[1024];
    /**
     * Static and reused, which is one reason acceptData is synchronized.
     */
    private static DatagramPacket acceptPacket;
    private static final int NEAR_LAN_PORT = 55001;
    private static final int CLOUD_SERVICE_PORT = 65501;
    private static final String CLOUD_SERVICE_ADDRESS = "cloud-control.example";

    static {
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /** The cloud relay's host, or the ixvizo.host setting where the stand-ins run. */
    static String cloudHost() {
        String host = IxvizoApplication.getHostOverride();
        return host != null ? host : CLOUD_SERVICE_ADDRESS;
    }

    /**
     * 封装校验数据包
     * 在原始数据内容之后追加：
     4 byte		magicnum
     2 byte		OsType(固定为0)
     2 byte		VerType(version)
     */
    private static byte[] GetMagicPacket(short version, byte[] packet) {
        // Null input returns null; otherwise the result is 8 bytes longer, e.g. a 20-byte packet
        // gives 28 bytes with the magic value at 20..23, the OS type at 24..25 and the version at
        // 26..27.
        byte[] bs = null;
        if (null != packet) {
            bs = new byte[8 + packet.length];
            byte[] magicnum = ByteUtil.intToByte(343780494);
            byte[] osb = ByteUtil.shortToByte((short) 0);
            byte[] verb = ByteUtil.shortToByte(version);
            System.arraycopy(packet, 0, bs, 0, packet.length);
            System.arraycopy(magicnum, 0, bs, packet.length, 4);
            System.arraycopy(osb, 0, bs, packet.length + 4, 2);
            System.arraycopy(verb, 0, bs, packet.length + 4 + 2, 2);
        }
        return bs;
    }

   /**
    * 发送数据，本地包通过本地端口发送到模块，云端包原样通过云端端口发送到云端
    * @param localPacket 原始的本地包
    * @param IP_Local 发送给模块的ip地址
    * @param cloudPacket  原始的云端包
    * @param IP_Cloud  请求数据给云端的ip地址
    */
    public static void sendData_ori(byte[] localPacket, String IP_Local, byte[] cloudPacket, String IP_Cloud) {
        InetAddress localAdd = null;
        InetAddress cloudAdd = null;
       

        // Each packet is optional; a null one is skipped, so either or both may be sent.
        if (localPacket != null) {
            try {
                localAdd = InetAddress.getByName(IP_Local);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            DatagramPacket datagramSendPacket = new DatagramPacket(localPacket, localPacket.length, localAdd,
                    NEAR_LAN_PORT);
            try {
                sendSocket.send(datagramSendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (cloudPacket != null) {
            try {
                cloudAdd = InetAddress.getByName(IP_Cloud);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            DatagramPacket datagramSendPacket = new DatagramPacket(cloudPacket, cloudPacket.length, cloudAdd,
                    CLOUD_SERVICE_PORT);
            try {
                sendSocket.send(datagramSendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendData(byte[] localPacket, String IP_Local, byte[] cloudPacket) {
        InetAddress localAdd = null;
        InetAddress cloudAdd = null;


        if (localPacket != null) {
            try {
                localAdd = InetAddress.getByName(IP_Local);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            DatagramPacket datagramSendPacket = new DatagramPacket(localPacket, localPacket.length, localAdd,
                    NEAR_LAN_PORT);
            try {
                sendSocket.send(datagramSendPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The cloud host is resolved on every call through cloudHost(), and the send is skipped
        // when resolution fails.
        if (cloudPacket != null) {
            try {
                cloudAdd = InetAddress.getByName(cloudHost());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // This method always appends version 0.
            byte[] cloud_magic = GetMagicPacket((short) 0, cloudPacket); // 追加校验尾

            // 将追加校验尾的数据发送至云端
            DatagramPacket datagramSendPacket = new DatagramPacket(cloud_magic, cloud_magic.length, cloudAdd,
                    CLOUD_SERVICE_PORT);


            if (cloudAdd != null) {
                try {
                    sendSocket.send(datagramSendPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 接收数据，并根据消息类型进行不同的解密和校验
     */
    public synchronized static byte[] acceptData() {
        if (acceptData == null) {
            acceptData = new byte[1024];
        }
        // A new packet wraps the shared buffer each call; receive blocks until a datagram arrives,
        // and any exception returns null.
        acceptPacket = new DatagramPacket(acceptData, acceptData.length);
        try {
            sendSocket.receive(acceptPacket);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Only the received length is copied, so bytes left from an earlier, longer packet are
        // excluded; fewer than 120 bytes returns null, e.g. a 119-byte datagram, since the message
        // type needs bytes 116..119.
        byte[] recdata = new byte[acceptPacket.getLength()];
        System.arraycopy(acceptData, 0, recdata, 0, recdata.length);

        //包头至少包含到第116字节开始的4字节消息类型
        if (recdata.length < 116 + 4) {
            return null;
        }


        // The source port marks cloud traffic, which is decrypted in place with the cloud password
        // before any field is read, because the transaction number and type come from the
        // decrypted bytes.
        if (acceptPacket.getAddress() != null && acceptPacket.getPort() == CLOUD_SERVICE_PORT) {
            //在这里解密
            EncryptionUtil_New.DeCodeCloud(recdata, IxvizoApplication.getSPU().getPWDcloud());
        }
        // The transaction number at offset 104 finds the device through TransManger; dev is null
        // when nothing matches.
        int Transtempnum = ByteUtil.byteToInt(recdata, 104);

        BaseDevice dev = TransManger.FindDevice(Transtempnum);
        //得到数据包类型，从第116字节开始
        int mUlMesType = ByteUtil.byteToIntUlMesType(recdata, 116);
        // Logging only; it does not change the result.
        if (recdata.length == 125)
            Log.d("roger", "消息抓取");

        // Types in the first two branches return the packet as received, with no address check,
        // decryption or CRC.
        if (mUlMesType == -1118465)//0xFFEEEEFF
        {
            //不解密，不校验CRC
        } else if (mUlMesType == ReceiveManger.MSG_SEARCH_ACK ||
                mUlMesType == 33816576 ||//0x02040000
                mUlMesType == ReceiveManger.MSG_ACTIVEREPORT ||
                mUlMesType == ReceiveManger.MSG_PUSH ||
                mUlMesType == ReceiveManger.MSG_CHECKOTA_ACK ||
                mUlMesType == 309893871//0x12789AEF
                ) {
            //这里是非单个点对点的数据，不解密，不校验CRC
        } else {
            // The address check is skipped for type 35717120, for unknown devices, and when the
            // stored IDL is 0 or -1; otherwise a mismatch drops the packet, e.g. stored IDL 5
            // against packet IDL 6 returns null.
            if (dev != null && mUlMesType != 35717120) {//0x02210000
                //通过IDL，IDH来判断是否是当前的地址
                int IDL = ByteUtil.byteToInt(recdata, 60);
                int IDH = ByteUtil.byteToInt(recdata, 64);

                int oriIDL = dev.getIDL();
                int oriIDH = dev.getIDH();
                if (oriIDL == 0 || oriIDL == -1) {//未保存设备地址时不判断
                } else {
                    if (oriIDL != IDL || oriIDH != IDH) return null;//地址不匹配
                }
            }
            // Without a matching device the packet is not decrypted but still has to pass the CRC
            // check; a failed check returns null.
            if (dev == null) {
                //无对应设备时不解密
            } else {
                EncryptionUtil_New.DeCodeLocal(recdata, dev.getLocalPWD());
            }

            //判断CRC
            if (!EncryptionUtil_New.checkCRC(recdata)) {

                if (dev != null) Log.d("roger", dev.getAucDesc() + " CRC错误");
                recdata = null;
            } else {
                if (dev != null) Log.d("roger", dev.getAucDesc() + " CRC正确");
            }
        }

        return recdata;
    }


}
