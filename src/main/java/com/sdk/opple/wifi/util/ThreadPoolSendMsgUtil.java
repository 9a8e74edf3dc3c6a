/*
 * Sends a local UDP packet and a cloud packet a set number of times on the application's shared
 * thread pool, pausing 10 ms after each send. The cloud host is fetched from UDPUtil when the
 * object is built, and only SendWifiMsg_ori passes it on.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.applicaition.IxvizoApplication;

public class ThreadPoolSendMsgUtil {

	public byte[] localpacket;
	public byte[] cloudpacket;
	String local_IP;
	String cloud_IP;
	int times = 2;
	/**
	 * @param t 发送次数
	 * @param localpac 本地的udp消息
	 * @param localIP 本地的ip地址
	 * @param cloudpac 云端消息
	 * */
	public ThreadPoolSendMsgUtil(int t,byte [] localpac,String localIP,byte[] cloudpac){
		localpacket = localpac;
		cloudpacket = cloudpac;
		local_IP = localIP;
		cloud_IP = UDPUtil.cloudHost();
		times = t;
	}

	/**
	 * 每次发送间隔10毫秒
	 * */
	public void SendWifiMsg(){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				
				// A count of 0 or less sends nothing. An interrupt during the pause is printed,
				// and the loop goes on to the next send.
				if(times!=0)
					for(int i=0;i<times;i++){
					UDPUtil.sendData(localpacket, local_IP, cloudpacket);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 每次发送间隔10毫秒
	 * */
	public void SendWifiMsg_ori(){
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				
				if(times!=0)
					for(int i=0;i<times;i++){
						UDPUtil.sendData_ori(localpacket, local_IP, cloudpacket, cloud_IP);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
