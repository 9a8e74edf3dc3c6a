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
 * block (SETS), answers T+0x10000 with result 0, and the device then reports its new state
 * (0x020F0000, plain) as a real device does. The IR gateway keeps the remotes added to it (their
 * remote ids, learned keys and their codes, and a rename sent to a remote's own IDL) and answers a learn
 * request with the code it "hears" (heardCode); a reset (0x02070000) makes it forget its remotes. A music
 * light answers its list (0x03750000) in pages of its file names, a camera light its serial and verify
 * code (0x036C0000) from its MAC. Any other command gets a success answer with the payload held for its
 * type, if any (setPayload), which also takes the place of those two answers. A state report goes to
 * every client the stand-in has heard from.
 *
 * Run: java -cp target/classes standin.DeviceStandIn DEVICE ... where DEVICE is
 *   MAC,SKU,NAME,IDL[,STATEHEX[,FIRMWARE]][,heard=HEX][,music=NAME;NAME...]   a device held from the start
 *   joining:MAC,SKU,NAME,IDL    the device being set up: held once it hears a Wi-Fi's SSID and password
 *   child:MAC,SKU,NAME,IDL      a BLE-mesh child of the device given before it (a BLE gateway)
 * (FIRMWARE: the version an upgrade installs, 1 unless given; heard: the code an IR gateway hears when
 * it learns; music: a music light's file names.) Each command taken is printed: device, type, body hex.
 * e.g. java -cp target/classes standin.DeviceStandIn 0102030405060000,0x10000A,Switch,1001
 */
public class DeviceStandIn extends Thread {

	public static final int PORT = 55001;
	public static final int STATE_LEN = 80;

	/**
	 * Set commands: {SKU (0: any; 0x20: a group light, class byte 0x20..0x2F), request type, body offset,
	 * state offset, length, value that means "unchanged" (-1: none)}. State offsets are those the app's
	 * device classes read (ProcessQueryState; state[0] is the result byte). The first match for a
	 * body byte wins.
	 */
	static final int[][] SETS = {
			{ 0, 0x03110000, 0, 1, 1, -1 }, // on/off
			{ 0, 0x03130000, 0, 2, 1, -1 }, // brightness
			{ 0, 0x03190000, 0, 4, 3, -1 }, // colour
			{ 0, 0x03170000, 0, 7, 2, -1 }, // colour temperature
			{ 0x20, 0x03310000, 0, 64, 1, -1 }, // group light: second output
			{ 0x20, 0x03370000, 0, 65, 1, -1 }, // group light: external output
			{ 0, 0x03310000, 0, 48, 1, -1 }, // second switch, desk lamp arm
			{ 0, 0x03330000, 0, 49, 1, -1 }, // desk lamp arm brightness
			{ 0, 0x036A0000, 0, 48, 1, -1 }, // second light
			{ 0, 0x03660000, 0, 52, 1, -1 }, // fan on/off
			{ 0, 0x03680000, 0, 53, 1, -1 }, // fan speed
			{ 0x3003F, 0x03450000, 4, 48, 1, 2 }, // camera light: IR off
			{ 0x3003F, 0x03450000, 6, 50, 1, 0x14 }, // camera light: ring count
			{ 0x3003F, 0x03450000, 7, 51, 1, 2 }, // camera light: sensitivity
			{ 0x3003F, 0x03350000, 0, 52, 4, -1 }, // camera light: delay
	};

	/** The IR gateway's commands (EGateWay): add a remote, list them, learn a code, send one. */
	static final int GW_QUERYCHILD = 0x03800000, GW_ADDDEVICE = 0x03820000, GW_RECIR = 0x03840000, GW_IRSIG = 0x03860000;
	/** Its remotes' commands (body: the remote's MAC first): send a key, remote id, key names, learn a key again, learn a key, delete. */
	static final int GW_SIG = 0x03880000, GW_QURYREMOTEID = 0x038A0000, GW_QURYUDDEVICE = 0x038C0000,
			GW_CHANGEKEY = 0x038E0000, GW_ADDKEY = 0x03900000, GW_DELDEVICE = 0x03920000;

	public static class Device {
		public final byte[] mac;
		public final int sku;
		/** The name it was given: kept from a rename (0x02050000) and answered by the search. */
		public String name;
		public final int idl;
		public final byte[] state = new byte[STATE_LEN];
		public final Map<Integer, byte[]> payloads = new HashMap<Integer, byte[]>();
		public final List<Integer> received = new ArrayList<Integer>();
		/** The last commands carried out, as "port:transaction" (a command's copies may come between another's). */
		final java.util.LinkedList<String> lastTrans = new java.util.LinkedList<String>();
		/** Firmware version, and the one an upgrade (0x02090000) installs. */
		public int version = 1;
		public int firmware = 1;
		/** IR gateway: its remotes' records, the code it hears from a remote, the codes it sent. */
		public final List<byte[]> children = new ArrayList<byte[]>();
		public byte[] heardCode = new byte[0];
		public final List<byte[]> sentCodes = new ArrayList<byte[]>();
		/** BLE gateway: its mesh children, found by its BLE search (0x02210000). */
		public final List<Device> meshChildren = new ArrayList<Device>();
		/** IR gateway: by a remote's MAC (hex), its remote id, its learned keys' names, the key indexes sent. */
		public final Map<String, String> remoteIds = new HashMap<String, String>();
		public final Map<String, List<String>> keyNames = new HashMap<String, List<String>>();
		/** IR gateway: by a remote's MAC (hex) and key index ("MAC/INDEX"), the code learned for that key. */
		public final Map<String, byte[]> keyCodes = new HashMap<String, byte[]>();
		/** Music light: its file names, answered by the music list. */
		public final List<String> musicFiles = new ArrayList<String>();
		public final List<Integer> sentKeys = new ArrayList<Integer>();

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
	/** Where the app's packets come from (its one UDP socket). */
	public volatile java.net.InetSocketAddress lastSender;
	private final List<Device> devices = new ArrayList<Device>();
	/**
	 * A device being set up: it joins (is held and answers the search) once it hears a Wi-Fi's SSID
	 * and password, sent by a smart-config library (plain datagram "ssid\0pwd\0") or SoftAP
	 * (0x02350000: SSID @0, password @32).
	 */
	public volatile Device joining;
	public volatile String heardSsid, heardPwd;
	/** Every client heard from (address and port), to which a state report goes. */
	private final java.util.Set<java.net.InetSocketAddress> clients = new java.util.LinkedHashSet<java.net.InetSocketAddress>();
	/** Print each command taken (the separately started stand-in does). */
	public boolean print;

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

	/** Forgets every device held and the one joining. */
	public synchronized void clear() {
		devices.clear();
		joining = null;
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
				lastSender = new java.net.InetSocketAddress(p.getAddress(), p.getPort());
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
			String[] f = new String(data, "UTF-8").split("\0");
			join(f[0], f.length > 1 ? f[1] : "");
			return;
		}
		int type = ByteUtil.byteToInt(data, 116);
		int trans = ByteUtil.byteToInt(data, 104);
		int idl = ByteUtil.byteToInt(data, 60);
		clients.add(new java.net.InetSocketAddress(from, port));
		if (type == 0x02350000 && data.length >= ProtocalModel.HEADER_LEN + 48) {
			join(ByteUtil.byteToLightName(data, ProtocalModel.HEADER_LEN, 32), ByteUtil.byteToLightName(data, ProtocalModel.HEADER_LEN + 32, 16));
			return;
		}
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
			if (d.lastTrans.contains(port + ":" + trans)) {
				return; // the app sends each command more than once; it is carried out once
			}
			d.lastTrans.addFirst(port + ":" + trans);
			if (d.lastTrans.size() > 16) {
				d.lastTrans.removeLast();
			}
			d.received.add(type);
			byte[] body = new byte[req.length - ProtocalModel.HEADER_LEN];
			System.arraycopy(req, ProtocalModel.HEADER_LEN, body, 0, body.length);
			print(d.name, type, body);
			boolean changed = set(d, type, body);
			if (type == 0x02050000) {
				d.name = ByteUtil.byteToLightName(body, 8, 14);
			} else if (type == 0x02090000) {
				d.version = d.firmware; // the upgrade: found with the new version by the next search
			} else if (type == 0x02070000) {
				d.children.clear(); // the reset: the gateway forgets its remotes
				d.remoteIds.clear();
				d.keyNames.clear();
				d.keyCodes.clear();
			}
			byte[] payload;
			if (d.payloads.containsKey(type)) {
				payload = d.payloads.get(type);
			} else if (type == 0x036C0000) { // the camera's 10-byte serial and 8-byte verify code, from its MAC
				String hex = ByteUtil.byteToHexStringNoBlank(d.mac);
				payload = ByteUtil.StringTobyte(hex.substring(2, 12) + hex.substring(4, 12));
			} else if (type == 0x03750000) { // the music list: page count, page number (from 1), 256 bytes of names
				List<byte[]> pages = musicPages(d);
				for (int i = 0; i < pages.size(); i++) {
					byte[] page = concat(concat(ByteUtil.intToByte(pages.size()), ByteUtil.intToByte(i + 1)), java.util.Arrays.copyOf(pages.get(i), 256));
					send(EncryptionUtil_New.EnCodeLocal(answer(d, trans, type + 0x10000, page), d.mac), from, port);
				}
				return;
			} else if (type == 0x030F0000) {
				payload = new byte[STATE_LEN - 1];
				System.arraycopy(d.state, 1, payload, 0, payload.length);
			} else if (type == 0x02210000) {
				for (Device c : d.meshChildren) { // each child, then the end of the search (12)
					byte[] rec = concat(searchRecord(c), new byte[20]);
					System.arraycopy(d.mac, 0, rec, 64, 8);
					send(EncryptionUtil_New.EnCodeLocal(answer(d, trans, 0x02220000, rec), d.mac), from, port);
				}
				byte[] end = answer(d, trans, 0x02220000, new byte[0]);
				end[ProtocalModel.HEADER_LEN] = 12;
				send(EncryptionUtil_New.EnCodeLocal(end, d.mac), from, port);
				return;
			} else if (d.sku == 0x1000101 && type >= GW_QUERYCHILD && type <= GW_DELDEVICE) {
				payload = gateway(d, type, body);
			} else {
				payload = new byte[0];
			}
			send(EncryptionUtil_New.EnCodeLocal(answer(d, trans, type + 0x10000, payload), d.mac), from, port);
			if (changed) {
				for (java.net.InetSocketAddress c : clients) {
					send(report(d), c.getAddress(), c.getPort());
				}
			}
			return;
		}
		for (Device g : devices) { // a remote's own command (a rename) goes to its IDL: its gateway takes it
			for (byte[] rec : g.children) {
				if (ByteUtil.byteToInt(rec, 12) != idl) {
					continue;
				}
				byte[] req = EncryptionUtil_New.DeCodeLocal(data.clone(), ByteUtil.byteToByteArray(rec, 4, 8));
				if (!EncryptionUtil_New.checkCRC(req)) {
					return;
				}
				byte[] body = ByteUtil.byteToByteArray(req, ProtocalModel.HEADER_LEN, req.length - ProtocalModel.HEADER_LEN);
				print(g.name + "/" + ByteUtil.byteToLightName(rec, 20, 16), type, body);
				if (type == 0x02050000) {
					byte[] name = ByteUtil.StringTobyte(ByteUtil.byteToLightName(body, 8, 14));
					java.util.Arrays.fill(rec, 20, 36, (byte) 0);
					System.arraycopy(name, 0, rec, 20, Math.min(name.length, 16));
				}
				return;
			}
		}
	}

	private void print(String device, int type, byte[] body) {
		if (print) {
			System.out.println(device + " " + String.format("0x%08X", type) + " " + ByteUtil.byteToHexStringNoBlank(body));
		}
	}

	/** A music light's file names separated by ';', cut between names into pages of at most 256 bytes. */
	private static List<byte[]> musicPages(Device d) {
		List<byte[]> pages = new ArrayList<byte[]>();
		byte[] page = new byte[0];
		for (int i = 0; i < d.musicFiles.size(); i++) {
			byte[] name = ByteUtil.StringTobyte(d.musicFiles.get(i) + (i < d.musicFiles.size() - 1 ? ";" : ""));
			if (page.length > 0 && page.length + name.length > 256) {
				pages.add(page);
				page = new byte[0];
			}
			page = concat(page, name);
		}
		pages.add(page);
		return pages;
	}

	/** Writes a set command's body into the state block; true when it was a set command. */
	private boolean set(Device d, int type, byte[] body) {
		boolean isSet = false;
		boolean[] done = new boolean[body.length];
		for (int[] r : SETS) {
			boolean skuMatches = r[0] == 0 || r[0] == d.sku || (r[0] == 0x20 && (d.sku >>> 24) >= 0x20 && (d.sku >>> 24) <= 0x2F);
			if (r[1] != type || !skuMatches) {
				continue;
			}
			isSet = true;
			for (int i = 0; i < r[4] && r[2] + i < body.length; i++) {
				int b = r[2] + i;
				if (!done[b] && (body[b] & 0xFF) != r[5]) {
					d.state[r[3] + i] = body[b];
				}
				done[b] = true;
			}
		}
		return isSet;
	}

	/** The IR gateway: a new remote gets the gateway's MAC with its index in bytes 6..7. */
	private byte[] gateway(Device d, int type, byte[] body) {
		if (type == GW_ADDDEVICE) {
			java.util.Set<Integer> used = new java.util.HashSet<Integer>();
			for (byte[] rec : d.children) {
				used.add((int) ByteUtil.byteToShort(rec, 10));
			}
			int index = 1; // the first index no held remote uses
			while (used.contains(index)) {
				index++;
			}
			byte[] rec = new byte[36];
			System.arraycopy(ByteUtil.intToByte(0x01000000 | ((body[0] & 0xFF) << 8) | (body[1] & 0xFF)), 0, rec, 0, 4);
			System.arraycopy(d.mac, 0, rec, 4, 6);
			rec[10] = (byte) (index >> 8);
			rec[11] = (byte) index;
			System.arraycopy(ByteUtil.intToByte(d.idl * 100 + index), 0, rec, 12, 4);
			System.arraycopy(body, 3, rec, 20, Math.min(body[2] & 0xFF, 16));
			d.children.add(rec);
			int idAt = 3 + (body[2] & 0xFF);
			String child = ByteUtil.byteToHexStringNoBlank(ByteUtil.byteToByteArray(rec, 4, 8));
			d.remoteIds.put(child, ByteUtil.byteToString(body, idAt + 1, body[idAt] & 0xFF));
			d.keyNames.put(child, new ArrayList<String>());
			return concat(new byte[] { 1 }, rec);
		} else if (type == GW_QUERYCHILD) {
			byte[] out = new byte[] { (byte) d.children.size() };
			for (byte[] rec : d.children) {
				out = concat(out, rec);
			}
			return out;
		} else if (type == GW_RECIR) {
			return concat(ByteUtil.shortToByte((short) d.heardCode.length), d.heardCode);
		} else if (type >= GW_SIG) {
			return child(d, type, body);
		}
		d.sentCodes.add(ByteUtil.byteToByteArray(body, 2, ByteUtil.byteToShort(body, 0)));
		return new byte[0];
	}

	/** A remote's command: the answer echoes its MAC, then its own fields (strings with a length byte). */
	private byte[] child(Device d, int type, byte[] body) {
		byte[] mac = ByteUtil.byteToByteArray(body, 0, 8);
		String child = ByteUtil.byteToHexStringNoBlank(mac);
		List<String> keys = d.keyNames.containsKey(child) ? d.keyNames.get(child) : new ArrayList<String>();
		String key = child + "/" + (body.length > 8 ? body[8] & 0xFF : -1);
		if (type == GW_SIG) {
			d.sentKeys.add(body[8] & 0xFF);
			if (d.keyCodes.containsKey(key)) {
				d.sentCodes.add(d.keyCodes.get(key));
			}
		} else if (type == GW_CHANGEKEY) {
			d.keyCodes.put(key, d.heardCode);
		} else if (type == GW_QURYREMOTEID) {
			return concat(mac, text(d.remoteIds.containsKey(child) ? d.remoteIds.get(child) : ""));
		} else if (type == GW_QURYUDDEVICE) {
			byte[] out = concat(mac, new byte[] { (byte) keys.size() });
			for (String k : keys) {
				out = concat(out, text(k));
			}
			return out;
		} else if (type == GW_ADDKEY) {
			d.keyCodes.put(child + "/" + keys.size(), d.heardCode);
			keys.add(ByteUtil.byteToString(body, 9, body[8] & 0xFF));
			d.keyNames.put(child, keys);
		} else if (type == GW_DELDEVICE) {
			for (int i = d.children.size() - 1; i >= 0; i--) {
				if (java.util.Arrays.equals(ByteUtil.byteToByteArray(d.children.get(i), 4, 8), mac)) {
					d.children.remove(i);
				}
			}
		}
		return mac;
	}

	private static byte[] text(String s) {
		byte[] b = ByteUtil.StringTobyte(s);
		return concat(new byte[] { (byte) b.length }, b);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private byte[] answer(Device d, int trans, int type, byte[] payload) {
		byte[] body = new byte[1 + payload.length];
		System.arraycopy(payload, 0, body, 1, payload.length);
		byte[] pac = new ProtocalModel().getPackage(trans, 0, d.idl, type, body);
		return pac;
	}

	private synchronized void join(String ssid, String pwd) {
		Device d = joining;
		if (d != null) {
			joining = null;
			heardSsid = ssid;
			heardPwd = pwd;
			devices.add(d);
		}
	}

	/** The search answer: the device record from @125, sent plain. */
	private byte[] searchAnswer(Device d, int trans) {
		return answer(d, trans, 0x02020000, searchRecord(d));
	}

	private byte[] searchRecord(Device d) {
		byte[] rec = new byte[52];
		System.arraycopy(ByteUtil.intToByte(d.sku), 0, rec, 2, 4);
		System.arraycopy(d.mac, 0, rec, 8, 8);
		System.arraycopy(ByteUtil.intToByte(d.idl), 0, rec, 18, 4);
		System.arraycopy(ByteUtil.intToByte(d.version), 0, rec, 26, 4);
		System.arraycopy(new byte[] { 127, 0, 0, 1 }, 0, rec, 30, 4);
		System.arraycopy(ByteUtil.shortToByte((short) PORT), 0, rec, 34, 2);
		byte[] name = ByteUtil.StringTobyte(d.name);
		for (int i = 36; i < 50; i++) {
			rec[i] = i - 36 < name.length ? name[i - 36] : 0x40;
		}
		rec[50] = 0x40;
		return rec;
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
		standIn.print = true;
		Device last = null;
		for (String a : args) {
			String kind = a.startsWith("joining:") || a.startsWith("child:") ? a.substring(0, a.indexOf(':')) : "device";
			String[] f = a.substring(kind.equals("device") ? 0 : kind.length() + 1).split(",");
			Device d = new Device(ByteUtil.hexStrToByte(f[0]), ByteUtil.HexstrtoInt(f[1]), f[2], Integer.parseInt(f[3]));
			for (int i = 4; i < f.length; i++) {
				if (f[i].startsWith("heard=")) {
					d.heardCode = ByteUtil.hexStrToByte(f[i].substring(6));
				} else if (f[i].startsWith("music=")) {
					d.musicFiles.addAll(java.util.Arrays.asList(f[i].substring(6).split(";")));
				} else if (i == 4) {
					byte[] s = ByteUtil.hexStrToByte(f[4]);
					System.arraycopy(s, 0, d.state, 1, Math.min(s.length, STATE_LEN - 1));
				} else if (i == 5) {
					d.firmware = Integer.parseInt(f[5]);
				}
			}
			if (kind.equals("joining")) {
				standIn.joining = d;
			} else if (kind.equals("child")) {
				last.meshChildren.add(d);
			} else {
				standIn.devices.add(d);
				last = d;
			}
			System.out.println(kind + " " + f[2] + " " + f[0] + " sku " + f[1] + " idl " + f[3]);
		}
		System.out.println("listening on UDP " + PORT);
		standIn.run();
	}
}
