package standin;

import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the devices on the LAN (lights, switches, gateways), which can't be had here: one UDP
 * program on 127.0.0.1:55001 that holds the devices given to it and answers the app's search, state
 * query and set commands in the project's own packet format (ProtocalModel, EncryptionUtil_New).
 * A device's key is its MAC, as after binding. A set command writes its body into the held state
 * block (SET_OFFSETS), answers T+0x10000 with result 0, and the device then reports its new state
 * (0x020F0000, plain) as a real device does. Any other command gets the same plain success answer,
 * with the payload held for its type, if any (setPayload).
 *
 * Run: java -cp target/classes standin.DeviceStandIn MAC,SKU,NAME,IDL[,STATEHEX] ...
 * e.g. java -cp target/classes standin.DeviceStandIn 0102030405060000,0x10000A,Switch,1001
 */
public class DeviceStandIn extends Thread {

	public static final int PORT = 55001;
	public static final int STATE_LEN = 80;

	/** Request type -> offset in the state block (state[0] is the result byte) its body is written to. */
	public static final Map<Integer, Integer> SET_OFFSETS = new HashMap<Integer, Integer>();
	static {
		SET_OFFSETS.put(0x03110000, 1); // on/off
	}

	public static class Device {
		public final byte[] mac;
		public final int sku;
		public final String name;
		public final int idl;
		public final byte[] state = new byte[STATE_LEN];
		public final Map<Integer, byte[]> payloads = new HashMap<Integer, byte[]>();
		public final List<Integer> received = new ArrayList<Integer>();

		public Device(byte[] mac, int sku, String name, int idl) {
			this.mac = mac;
			this.sku = sku;
			this.name = name;
			this.idl = idl;
		}

		/** The payload (from @125) the answer to a request of this type carries. */
		public void setPayload(int requestType, byte[] payload) {
			payloads.put(requestType, payload);
		}
	}

	private final DatagramSocket socket;
	private final List<Device> devices = new ArrayList<Device>();

	public DeviceStandIn(String host) throws SocketException {
		super("device-stand-in");
		setDaemon(true);
		try {
			socket = new DatagramSocket(PORT, InetAddress.getByName(host));
		} catch (java.net.UnknownHostException e) {
			throw new SocketException(e.getMessage());
		}
	}

	public synchronized Device add(byte[] mac, int sku, String name, int idl) {
		Device d = new Device(mac, sku, name, idl);
		devices.add(d);
		return d;
	}

	public synchronized Device find(int idl) {
		for (Device d : devices) {
			if (d.idl == idl) {
				return d;
			}
		}
		return null;
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] data = new byte[p.getLength()];
				System.arraycopy(buf, 0, data, 0, data.length);
				handle(data, p.getAddress(), p.getPort());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private synchronized void handle(byte[] data, InetAddress from, int port) throws Exception {
		if (data.length < ProtocalModel.HEADER_LEN) {
			return;
		}
		int type = ByteUtil.byteToInt(data, 116);
		int trans = ByteUtil.byteToInt(data, 104);
		int idl = ByteUtil.byteToInt(data, 60);
		if (type == 0x02010000) {
			for (Device d : devices) {
				if (idl == 0 || idl == d.idl) {
					send(searchAnswer(d, trans), from, port);
				}
			}
			return;
		}
		for (Device d : devices) {
			if (d.idl != idl) {
				continue;
			}
			byte[] req = EncryptionUtil_New.DeCodeLocal(data.clone(), d.mac);
			if (!EncryptionUtil_New.checkCRC(req)) {
				req = data.clone();
				if (!EncryptionUtil_New.checkCRC(req)) {
					return;
				}
			}
			d.received.add(type);
			byte[] body = new byte[req.length - ProtocalModel.HEADER_LEN];
			System.arraycopy(req, ProtocalModel.HEADER_LEN, body, 0, body.length);
			byte[] payload;
			Integer offset = SET_OFFSETS.get(type);
			if (type == 0x030F0000) {
				payload = new byte[STATE_LEN - 1];
				System.arraycopy(d.state, 1, payload, 0, payload.length);
			} else {
				if (offset != null) {
					System.arraycopy(body, 0, d.state, offset, Math.min(body.length, STATE_LEN - offset));
				}
				payload = d.payloads.containsKey(type) ? d.payloads.get(type) : new byte[0];
			}
			send(EncryptionUtil_New.EnCodeLocal(answer(d, trans, type + 0x10000, payload), d.mac), from, port);
			if (offset != null) {
				send(report(d), from, port);
			}
			return;
		}
	}

	private byte[] answer(Device d, int trans, int type, byte[] payload) {
		byte[] body = new byte[1 + payload.length];
		System.arraycopy(payload, 0, body, 1, payload.length);
		byte[] pac = new ProtocalModel().getPackage(trans, 0, d.idl, type, body);
		return pac;
	}

	/** The search answer: the device record from @125, sent plain. */
	private byte[] searchAnswer(Device d, int trans) {
		byte[] rec = new byte[52];
		System.arraycopy(ByteUtil.intToByte(d.sku), 0, rec, 2, 4);
		System.arraycopy(d.mac, 0, rec, 8, 8);
		System.arraycopy(ByteUtil.intToByte(d.idl), 0, rec, 18, 4);
		System.arraycopy(new byte[] { 127, 0, 0, 1 }, 0, rec, 30, 4);
		System.arraycopy(ByteUtil.shortToByte((short) PORT), 0, rec, 34, 2);
		byte[] name = ByteUtil.StringTobyte(d.name);
		for (int i = 36; i < 50; i++) {
			rec[i] = i - 36 < name.length ? name[i - 36] : 0x40;
		}
		rec[50] = 0x40;
		return answer(d, trans, 0x02020000, rec);
	}

	/** The unsolicited state report: state from @174, plain with its CRC. */
	public byte[] report(Device d) {
		byte[] body = new byte[50 + STATE_LEN - 1];
		System.arraycopy(d.state, 1, body, 50, STATE_LEN - 1);
		return EncryptionUtil_New.EnCodeLocal(new ProtocalModel().getPackage(0, 0, d.idl, 0x020F0000, body), null);
	}

	public void send(byte[] pac, InetAddress to, int port) throws java.io.IOException {
		socket.send(new DatagramPacket(pac, pac.length, to, port));
	}

	public static void main(String[] args) throws Exception {
		DeviceStandIn standIn = new DeviceStandIn(System.getProperty("ixvizo.host", "127.0.0.1"));
		for (String a : args) {
			String[] f = a.split(",");
			Device d = standIn.add(ByteUtil.hexStrToByte(f[0]), ByteUtil.HexstrtoInt(f[1]), f[2], Integer.parseInt(f[3]));
			if (f.length > 4) {
				byte[] s = ByteUtil.hexStrToByte(f[4]);
				System.arraycopy(s, 0, d.state, 1, Math.min(s.length, STATE_LEN - 1));
			}
			System.out.println("device " + f[2] + " " + f[0] + " sku " + f[1] + " idl " + f[3]);
		}
		System.out.println("listening on UDP " + PORT);
		standIn.run();
	}
}
