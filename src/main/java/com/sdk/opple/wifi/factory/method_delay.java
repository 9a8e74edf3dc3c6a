/*
 * Holds one device's delay values and sends the delay commands for it. SEND_DELAYACTION stores its
 * values locally as it sends. The other three commands go through SendAndQuery, which sends the
 * command and then, on the application thread pool, a state query that carries the caller's
 * callback. The fields start at 0 and change only through the setters.
 */
package com.sdk.opple.wifi.factory;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.FastPackageUtil;

/**
 * Delayed switch action shared by the devices that have one (WifiSwitch, WifiModeFanLight). The
 * values here are filled by the device's ProcessQueryState (delay, start, switch state, disable).
 */
public class method_delay {
	/*
	 * Message types (request T, answer T + 0x10000); none is in the code, so free numbers after
	 * the camera delay pair 0x0335/0x0336 are used: 0x0339 delay action, 0x033B enable/disable,
	 * 0x033D start, 0x033F stop.
	 */
	public static final int ULMSGTYPE_REQ_DELAYACTION = 0x03390000;
	public static final int ULMSGTYPE_REQ_DELAYDISABLE = 0x033B0000;
	public static final int ULMSGTYPE_REQ_STARTDELAY = 0x033D0000;
	public static final int ULMSGTYPE_REQ_STOPDELAY = 0x033F0000;
	/** Query-state type, as BaseDevice.SEND_QUERYDEVICESTATE. */
	private static final int ULMSGTYPE_REQ_QUERYSTATE = 0x030F0000;
	/** Pause between a command and the state query that confirms it. */
	private static final long query_pause = 200;

	/**
	 * The device every message is sent to, fixed at construction.
	 */
	private BaseDevice device;
	private int switchstate = 0;
	private int delaytime = 0;
	private int starttime = 0;
	private byte disable_delay = 0;

	public method_delay(BaseDevice device) {
		this.device = device;
	}

	public int getSwitchstate() {
		return switchstate;
	}

	public void setSwitchstate(int switchstate) {
		this.switchstate = switchstate;
	}

	public int getDelaytime() {
		return delaytime;
	}

	public void setDelaytime(int delaytime) {
		this.delaytime = delaytime;
	}

	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public byte getDisable_delay() {
		return disable_delay;
	}

	public void setDisable_delay(byte disable_delay) {
		this.disable_delay = disable_delay;
	}

	/** After delaytime the device switches to switchstate. No callback: kept locally at once. */
	public void SEND_DELAYACTION(int switchstate, int delaytime) {
		// The local values are stored whatever the outcome, since no answer is waited for.
		FastPackageUtil.SEND_Common(device, ULMSGTYPE_REQ_DELAYACTION, twoInts(switchstate, delaytime), 2, 3000, null);
		setSwitchstate(switchstate);
		setDelaytime(delaytime);
	}

	public void SEND_DELAY_DISABLE(byte disable, IWifiMsgCallback call) {
		byte[] msg = {disable};
		SendAndQuery(ULMSGTYPE_REQ_DELAYDISABLE, msg, call);
	}

	public void SEND_START_DELAY(int type, int delaytime, IWifiMsgCallback call) {
		SendAndQuery(ULMSGTYPE_REQ_STARTDELAY, twoInts(type, delaytime), call);
	}

	public void SEND_STOP_DELAY(IWifiMsgCallback call) {
		// Stop carries no body, only the message type.
		SendAndQuery(ULMSGTYPE_REQ_STOPDELAY, null, call);
	}

	private static byte[] twoInts(int a, int b) {
		// Layout: a in bytes 0..3 and b in bytes 4..7, each as ByteUtil.intToByte gives it;
		// example: SEND_START_DELAY(1, 60) puts 1 first and 60 second.
		byte[] msg = new byte[8];
		System.arraycopy(ByteUtil.intToByte(a), 0, msg, 0, 4);
		System.arraycopy(ByteUtil.intToByte(b), 0, msg, 4, 4);
		return msg;
	}

	/*
	 * The devices' ProcessCommonMsg handle no delay answer, but their ProcessQueryState reads the
	 * delay fields back. So the command goes without a callback, and a state query carrying the
	 * callback follows it: its answer stores the new delay values and ends the call (onSucess, or
	 * onTimeout after 5 s).
	 */
	private void SendAndQuery(int msgtype, byte[] msg, final IWifiMsgCallback call) {
		// The command's own delivery is not reported; a failure shows only when the following
		// query fails or times out.
		FastPackageUtil.SEND_Common(device, msgtype, msg, 2, 3000, null);
		IxvizoApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The pause gives the device time to apply the command before it is asked for
					// its state.
					Thread.sleep(query_pause);
				} catch (InterruptedException e) {
					// An interrupt only cuts the pause short; the query is still sent.
					e.printStackTrace();
				}
				FastPackageUtil.SEND_Common(device, ULMSGTYPE_REQ_QUERYSTATE, null, 2, 5000, call);
			}
		});
	}
}
