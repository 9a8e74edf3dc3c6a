package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.sdk.opple.wifi.model.ProtocalModel;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.EncryptionUtil_New;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the vendor's cloud (account, device sync, sharing, app config, logs, e-shop login, the
 * camera cloud and the UDP cloud relay), a server that can't be had here: one small HTTP server on
 * 127.0.0.1 (and the relay on UDP 65501) that keeps users,
 * their devices, shares and app config in memory and answers each path the app calls with the JSON
 * shape the app reads, computed from the request. The app reaches it through the ixvizo.host setting
 * (IxvizoApplication), which sends every host's requests here, path and query kept.
 *
 * Run: java -cp target/classes:ANDROID_ALL_JAR standin.CloudStandIn [SKU=VERSION ...]   (see README)
 * Each SKU=VERSION is the firmware version offered for that class SKU; an SMS code is printed with its phone,
 * each feedback with its fields and the entries of its zip, and each mall click record.
 */
public class CloudStandIn implements HttpHandler {

	public static final int PORT = 58080;
	static final String SALT = "SIGN_SALT_PLACEHOLDER";

	public static class User {
		public int id;
		public String account;
		public String phone = "";
		public String token;
		public String wx = "";
		/** Device id (IDL) -> the device's JSON text; and the devices shared with this user. */
		public final Map<Integer, String> devices = new LinkedHashMap<Integer, String>();
		public final Map<Integer, String> shared = new LinkedHashMap<Integer, String>();
		public final Map<Integer, String> config = new HashMap<Integer, String>();
	}

	public final List<User> users = new ArrayList<User>();
	/** Phone -> the SMS code last sent to it, and when. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsTimes = new HashMap<String, Long>();
	/** Device id -> guest user ids. */
	public final Map<Integer, List<Integer>> guests = new HashMap<Integer, List<Integer>>();
	/** Hardware MAC -> registered id. */
	public final Map<String, Integer> hardware = new HashMap<String, Integer>();
	/** Class SKU (hex) -> scene config text; device id -> sensor events {EventType, EventTime, MessageContent}. */
	public final Map<String, String> sceneConfigs = new HashMap<String, String>();
	public final Map<Integer, List<JSONObject>> events = new HashMap<Integer, List<JSONObject>>();
	/** App type -> {VersionCode, VersionName, Desc, Url, Flag}. */
	public final Map<String, JSONObject> appVersions = new HashMap<String, JSONObject>();
	/** Every log the app sent: path -> bodies. */
	public final Map<String, List<JSONObject>> logs = new HashMap<String, List<JSONObject>>();
	public final Map<String, String> eshopUt = new HashMap<String, String>();
	/** The shop's goods, each with its "kind" (ad, cat, goods), and the mall template (from stubs/standin/mall_goods.json). */
	public final List<JSONObject> mall = new ArrayList<JSONObject>();
	public JSONObject mallTemplate;
	private final Random random = new Random();
	private int nextId = 100;
	private HttpServer server;

	/** Class SKU -> the newest firmware version the cloud offers. */
	public final Map<Integer, Integer> firmware = new HashMap<Integer, Integer>();
	private java.net.DatagramSocket relay;

	public void start(String host) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
		server.createContext("/", this);
		try {
			JSONObject m = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/mall_goods.json")), "UTF-8"));
			mallTemplate = m.getJSONObject("template");
			for (int i = 0; i < m.getJSONArray("goods").length(); i++) {
				mall.add(m.getJSONArray("goods").getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server.start();
		relay = new java.net.DatagramSocket(RELAY_PORT, java.net.InetAddress.getByName(host));
		Thread t = new Thread("cloud-relay") {
			@Override
			public void run() {
				relayLoop();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		server.stop(0);
		relay.close();
	}

	/*
	 * The cloud relay (UDP 65501). A packet is the app's local packet encoded with the account's
	 * cloud password, plus an 8-byte tail (magic 0x147DAC8E, OS type, version); under it, the body is
	 * encoded with the device's key, which the cloud has from the device record. It answers what is
	 * meant for the cloud itself: the shake-hand 0x12789AF0 (answer 0x12789AEF) and the firmware check
	 * 0x02100000 (answer 0x02110000 with the newest version for the class SKU @125). Copies of device
	 * commands are left to the LAN path.
	 */
	public static final int RELAY_PORT = 65501;

	/** A device's key, as the app uploaded it with the device (JSON "PWD"). */
	private synchronized byte[] devicePwd(int idl) {
		for (User u : users) {
			String d = u.devices.get(idl);
			if (d != null) {
				try {
					return ByteUtil.hexStrToByte(new JSONObject(d).getString("PWD"));
				} catch (JSONException e) {
					return null;
				}
			}
		}
		return null;
	}

	private void relayLoop() {
		byte[] buf = new byte[2048];
		while (!relay.isClosed()) {
			try {
				java.net.DatagramPacket p = new java.net.DatagramPacket(buf, buf.length);
				relay.receive(p);
				int len = p.getLength() - 8;
				if (len < 124 || ByteUtil.byteToInt(buf, len) != 0x147DAC8E) {
					continue;
				}
				byte[] pac = ByteUtil.byteToByteArray(buf, 0, len);
				User u;
				synchronized (this) {
					u = user(ByteUtil.byteToInt(pac, 4));
				}
				byte[] pwd = ByteUtil.hexStrToByte(u != null ? u.token : "1234");
				EncryptionUtil_New.DeCodeCloud(pac, pwd);
				byte[] devicePwd = devicePwd(ByteUtil.byteToInt(pac, 60));
				if (devicePwd != null) {
					EncryptionUtil_New.DeCodeLocal(pac, devicePwd);
				}
				if (!EncryptionUtil_New.checkCRC(pac)) {
					continue;
				}
				int type = ByteUtil.byteToInt(pac, 116);
				byte[] body;
				if (type == 0x12789AF0) {
					type = 0x12789AEF;
					body = new byte[1];
				} else if (type == 0x02100000) {
					Integer v = firmware.get(ByteUtil.byteToInt(pac, 124));
					type = 0x02110000;
					body = new byte[5];
					System.arraycopy(ByteUtil.intToByte(v == null ? 0 : v), 0, body, 1, 4);
				} else {
					continue;
				}
				byte[] answer = new ProtocalModel().getPackage(ByteUtil.byteToInt(pac, 104), 0, ByteUtil.byteToInt(pac, 60), type, body);
				answer = EncryptionUtil_New.EnCodeCloud(answer, pwd);
				relay.send(new java.net.DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
			} catch (IOException e) {
				if (!relay.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/api/question/")) {
			question(ex);
			return;
		}
		String body = read(ex.getRequestBody());
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> f = type != null && type.startsWith("application/x-www-form-urlencoded") ? form(body) : new HashMap<String, String>();
		String out;
		try {
			synchronized (this) {
				out = answer(ex.getRequestURI().getPath(), q, f, body).toString();
			}
		} catch (JSONException e) {
			out = "{\"StatusCode\":1,\"Result\":\"bad request\"}";
		}
		byte[] b = out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/*
	 * Question feedback: GET /api/question/basedata answers the categories (with their subs) and the
	 * jobs in the language of the "lang" header ("en" when it has none); POST /api/question/update
	 * takes the multipart form, keeps it (the zip of pictures and logs included) and answers its "desc".
	 */
	public static class Feedback {
		public final Map<String, String> fields = new HashMap<String, String>();
		public String zipName;
		public byte[] zip;
	}

	/** Language -> {"qu":[{id, name, subs:[{id, name}]}], "job":[{id, name}]}. */
	public final Map<String, JSONObject> questionData = new HashMap<String, JSONObject>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();

	private void question(HttpExchange ex) throws IOException {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(b)) > 0;) {
			in.write(b, 0, n);
		}
		int code = 200;
		String out;
		synchronized (this) {
			if (ex.getRequestURI().getPath().equals("/api/question/basedata")) {
				String lang = ex.getRequestHeaders().getFirst("lang");
				JSONObject data = questionData.get(lang != null && questionData.containsKey(lang) ? lang : "en");
				out = "{\"data\":" + data + "}";
			} else {
				out = feedback(ex.getRequestHeaders().getFirst("Content-Type"), in.toString("ISO-8859-1"));
				code = out.startsWith("{\"code\":0") ? 200 : 400;
			}
		}
		b = out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.getResponseBody().close();
	}

	/** The body is read byte for byte as ISO-8859-1, so a file part keeps its bytes. */
	private String feedback(String type, String body) throws IOException {
		Feedback fb = new Feedback();
		String boundary = type == null || !type.contains("boundary=") ? "-" : "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			String value = part.substring(head + 4, part.length() - 2);
			if (name.group(3) != null) {
				fb.zipName = name.group(3);
				fb.zip = value.getBytes("ISO-8859-1");
			} else {
				fb.fields.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		for (String f : new String[] { "uid", "qu_cls", "qu_sub_cls", "qu_desc", "qu_mac", "qu_sku", "sdate", "edate", "job",
				"name", "contact", "brand", "model", "version", "system", "platform" }) {
			if (!fb.fields.containsKey(f)) {
				return "{\"code\":1,\"desc\":\"missing " + f + "\"}";
			}
		}
		if (fb.zip == null || fb.zip.length == 0) {
			return "{\"code\":1,\"desc\":\"missing logs\"}";
		}
		feedbacks.add(fb);
		System.out.println("feedback " + feedbacks.size() + ": " + new java.util.TreeMap<String, String>(fb.fields));
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(fb.zip));
		for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) {
			System.out.println("feedback " + feedbacks.size() + " " + fb.zipName + ": " + e.getName());
		}
		return "{\"code\":0,\"desc\":\"Feedback " + feedbacks.size() + " received\"}";
	}

	private JSONObject answer(String path, Map<String, String> q, Map<String, String> f, String body) throws JSONException {
		if (path.equals("/api/search/hotProduces")) {
			JSONObject data = new JSONObject().put("ad", new JSONArray()).put("cat", new JSONArray()).put("goods", new JSONArray());
			for (JSONObject g : mall) {
				data.getJSONArray(g.getString("kind")).put(g);
			}
			return new JSONObject().put("code", 0).put("data", data);
		}
		if (path.equals("/api/log_emall")) {
			return new JSONObject().put("code", 0).put("data", mallTemplate);
		}
		if (path.startsWith("/api/log_") || path.equals("/api/user_info") || path.equals("/api/app_oper") || path.equals("/api/emall")) {
			JSONObject log = new JSONObject(body);
			if (!logs.containsKey(path)) {
				logs.put(path, new ArrayList<JSONObject>());
			}
			logs.get(path).add(log);
			if (path.equals("/api/emall")) {
				System.out.println("mall click record: " + log);
			}
			return new JSONObject().put("head", new JSONObject().put("status", 0));
		}
		if (path.equals("/api/Sms/SendVerifyCode")) {
			return sendCode(f);
		}
		if (path.equals("/api/UserAccount/Register")) {
			return register(f);
		}
		if (path.equals("/api/app/checkversion")) {
			JSONObject v = appVersions.get(f.get("apptype"));
			return v != null ? v : status(1, "unknown app");
		}
		if (path.equals("/ouser-web/api/user/login.do")) {
			return eshopLogin(f);
		}
		if (path.equals("/api/lapp/token/get")) {
			return new JSONObject().put("code", "200").put("data", new JSONObject().put("accessToken", token(f.get("appKey") + f.get("appSecret"))));
		}
		if (path.equals("/api/lapp/device/add")) {
			boolean ok = f.get("accessToken") != null && f.get("deviceSerial") != null && f.get("validateCode") != null;
			return new JSONObject().put("code", ok ? "200" : "10001").put("msg", ok ? "ok" : "missing parameter");
		}
		if (path.equals("/api/device/GetSceneConfig")) {
			String config = sceneConfigs.get(q.get("classsku"));
			return config == null ? status(141, "") : status(0, config);
		}
		if (path.equals("/api/UserAccount/wxmobilebind")) {
			return bindPhone(f);
		}
		User u = userOf(q);
		if (u == null) {
			return status(104, "token wrong");
		}
		if (path.equals("/api/UserAccount/CheckToken")) {
			return status(0, "");
		}
		if (path.equals("/api/UserAccount/AddAppConfig")) {
			u.config.put(Integer.parseInt(f.get("datatype")), f.get("datainfo"));
			return status(0, f.get("datainfo"));
		}
		if (path.equals("/api/UserAccount/GetAppConfig")) {
			String data = u.config.get(Integer.parseInt(f.get("datatype")));
			return data == null ? status(124, "") : status(0, data);
		}
		if (path.equals("/api/DeviceEvent/GetEventList")) {
			return eventList(u, f);
		}
		return device(u, path, f);
	}

	private JSONObject device(User u, String path, Map<String, String> f) throws JSONException {
		int id = f.containsKey("deviceid") ? Integer.parseInt(f.get("deviceid")) : 0;
		if (path.equals("/api/Device/Add")) {
			if (u.devices.containsKey(id)) {
				return status(123, "");
			}
			u.devices.put(id, f.get("devicedata"));
			return status(0, "");
		} else if (path.equals("/api/Device/BatchAdd")) {
			JSONArray list = new JSONArray(f.get("devicedata"));
			int added = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject d = list.getJSONObject(i);
				if (!u.devices.containsKey(d.getInt("deviceid"))) {
					u.devices.put(d.getInt("deviceid"), d.get("jsondata").toString());
					added++;
				}
			}
			return status(added == 0 && list.length() > 0 ? 123 : 0, "");
		} else if (path.equals("/api/Device/Modify")) {
			if (!u.devices.containsKey(id)) {
				return status(120, "");
			}
			u.devices.put(id, f.get("devicedata"));
			return status(0, "");
		} else if (path.equals("/api/Device/Delete")) {
			boolean had = u.devices.remove(id) != null | u.shared.remove(id) != null;
			return status(had ? 0 : 120, "");
		} else if (path.equals("/api/Device/BatchDelete")) {
			for (String s : f.get("devicelist").split(",")) {
				if (s.length() > 0) {
					u.devices.remove(Integer.parseInt(s));
				}
			}
			return status(0, "");
		} else if (path.equals("/api/Device/GetDeviceList")) {
			JSONArray list = new JSONArray();
			for (String d : u.devices.values()) {
				list.put(new JSONObject().put("JsonData", d).put("IsShare", false));
			}
			for (String d : u.shared.values()) {
				list.put(new JSONObject().put("JsonData", d).put("IsShare", true));
			}
			return new JSONObject().put("StatusCode", 0).put("Result", list);
		} else if (path.equals("/api/Device/CheckShare")) {
			return new JSONObject().put("StatusCode", 0).put("Result", u.devices.containsKey(id));
		} else if (path.equals("/api/Device/Share")) {
			return acceptShare(u, id);
		} else if (path.equals("/api/Device/CancelShare")) {
			int guest = Integer.parseInt(f.get("frienduserid"));
			List<Integer> g = guests.get(id);
			if (!u.devices.containsKey(id) || g == null || !g.remove((Integer) guest)) {
				return status(120, "");
			}
			user(guest).shared.remove(id);
			return status(0, "");
		} else if (path.equals("/api/Device/GetGuestList")) {
			JSONArray list = new JSONArray();
			List<Integer> g = guests.get(id);
			if (g != null && u.devices.containsKey(id)) {
				for (int guest : g) {
					list.put(new JSONObject().put("GuestName", user(guest).account).put("IxvizoId", String.valueOf(guest)));
				}
			}
			return new JSONObject().put("StatusCode", 0).put("Result", list);
		} else if (path.equals("/api/Device/Register")) {
			String mac = f.get("Mac");
			if (mac == null || mac.length() == 0) {
				return status(1, "no mac");
			}
			if (!hardware.containsKey(mac)) {
				hardware.put(mac, 0x10000 + hardware.size() + 1);
			}
			return status(0, String.valueOf(hardware.get(mac)));
		}
		return status(404, path);
	}

	/** A guest takes a device shared with it: the owner's device record, marked shared. */
	private JSONObject acceptShare(User guest, int id) throws JSONException {
		if (guest.devices.containsKey(id)) {
			return status(122, "");
		}
		if (guest.shared.containsKey(id)) {
			return status(121, "");
		}
		for (User owner : users) {
			String d = owner.devices.get(id);
			if (d != null) {
				guest.shared.put(id, d);
				if (!guests.containsKey(id)) {
					guests.put(id, new ArrayList<Integer>());
				}
				guests.get(id).add(guest.id);
				return status(0, d);
			}
		}
		return status(120, "");
	}

	private JSONObject eventList(User u, Map<String, String> f) throws JSONException {
		int id = Integer.parseInt(f.get("deviceid"));
		if (!u.devices.containsKey(id) && !u.shared.containsKey(id)) {
			return status(120, "");
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (events.containsKey(id)) {
			for (JSONObject e : events.get(id)) {
				if (Integer.parseInt(e.getString("EventType"), 16) == Integer.parseInt(f.get("EventType"), 16)
						&& e.getLong("EventTime") <= Long.parseLong(f.get("lasttime"))) {
					all.add(e);
				}
			}
		}
		int size = Integer.parseInt(f.get("pagesize"));
		int index = Integer.parseInt(f.get("pageindex"));
		JSONArray page = new JSONArray();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
			page.put(all.get(i));
		}
		int count = (all.size() + size - 1) / size;
		return status(0, new JSONObject().put("PageCount", Math.max(count, 1)).put("DataList", page).toString());
	}

	private JSONObject sendCode(Map<String, String> f) throws JSONException {
		String phone = f.get("destmobile");
		if (!md5(phone + SALT).equals(f.get("sign"))) {
			return status(103, "sign");
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return status(114, "phone");
		}
		Long last = smsTimes.get(phone);
		if (last != null && System.currentTimeMillis() - last < 60000) {
			return status(116, "too fast");
		}
		smsTimes.put(phone, System.currentTimeMillis());
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		System.out.println("SMS code for " + phone + ": " + smsCodes.get(phone));
		return status(0, "");
	}

	/** Regtype 2: a phone and its SMS code; any other: an open id (e.g. a WeChat login). */
	private JSONObject register(Map<String, String> f) throws JSONException {
		String account = f.get("userid");
		String regtype = f.get("regtype");
		String code = f.get("verifycode");
		if (!md5(account + regtype + code + SALT).equals(f.get("sign"))) {
			return status(103, "sign");
		}
		if ("2".equals(regtype) && (code == null || !code.equals(smsCodes.get(account)))) {
			return status(115, "sms code wrong");
		}
		User u = null;
		for (User x : users) {
			if (x.account.equals(account)) {
				u = x;
			}
		}
		boolean isNew = u == null;
		if (isNew) {
			u = new User();
			u.id = nextId++;
			u.account = account;
			if ("2".equals(regtype)) {
				u.phone = account;
			}
			users.add(u);
		}
		u.token = token(account + System.nanoTime());
		JSONObject r = new JSONObject().put("IxvizoId", u.id).put("IsNew", isNew).put("IxvizoToken", u.token).put("Phone", u.phone);
		return status(0, r.toString());
	}

	/** Binds a phone to the account of a WeChat open id. */
	private JSONObject bindPhone(Map<String, String> f) throws JSONException {
		String phone = f.get("mobile");
		User u = null;
		for (User x : users) {
			if (x.account.equals(f.get("wxnumber"))) {
				u = x;
			}
		}
		if (u == null) {
			return status(112, "user not exist");
		}
		if (!md5(f.get("wxnumber") + phone + f.get("verifycode") + SALT).equals(f.get("sign"))) {
			return status(103, "sign");
		}
		if (f.get("verifycode") == null || !f.get("verifycode").equals(smsCodes.get(phone))) {
			return status(115, "sms code wrong");
		}
		for (User x : users) {
			if (x != u && phone.equals(x.phone)) {
				return status(311, "phone bound to another account");
			}
		}
		u.phone = phone;
		u.wx = f.get("wxnumber");
		return status(0, "");
	}

	/** The phone comes scrambled (EncryptionUtil_New.Encode_ESTORE) and signed with the MD5 of its last 4 digits. */
	private JSONObject eshopLogin(Map<String, String> f) throws JSONException {
		String phone = f.get("mobile");
		byte[] b = Base64.getDecoder().decode(f.get("encryptMobile"));
		for (int i = 0; i < b.length; i++) {
			b[i] ^= (byte) (0x5A + 13 * i);
		}
		boolean ok = phone != null && phone.length() >= 4 && phone.equals(new String(b))
				&& md5(phone.substring(phone.length() - 4)).equals(f.get("encryptMobileSign"));
		if (!ok) {
			return new JSONObject().put("code", 1).put("message", "login refused");
		}
		String ut = token(phone);
		eshopUt.put(phone, ut);
		return new JSONObject().put("code", 0).put("ut", ut);
	}

	public synchronized User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private User userOf(Map<String, String> q) {
		if (q.get("userid") == null) {
			return null;
		}
		User u = user(Integer.parseInt(q.get("userid")));
		return u != null && u.token.equalsIgnoreCase(q.get("token")) ? u : null;
	}

	private static JSONObject status(int code, Object result) throws JSONException {
		return new JSONObject().put("StatusCode", code).put("Result", result);
	}

	private String token(String seed) {
		return (md5(seed + random.nextLong()) + md5(seed)).substring(0, 40).toUpperCase();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.length() == 0) {
			return m;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	public static void main(String[] args) throws Exception {
		CloudStandIn cloud = new CloudStandIn();
		cloud.questionData.put("en", new JSONObject("{\"qu\":[{\"id\":1,\"name\":\"Device\",\"subs\":[{\"id\":11,\"name\":\"Offline\"}]}],"
				+ "\"job\":[{\"id\":1,\"name\":\"Owner\"}]}"));
		cloud.appVersions.put("2", new JSONObject().put("VersionCode", 1).put("VersionName", "1.0").put("Desc", "").put("Url", "").put("Flag", 0));
		for (String a : args) { // SKU=VERSION: the firmware version the cloud offers for that class SKU
			String[] f = a.split("=");
			cloud.firmware.put(ByteUtil.HexstrtoInt(f[0]), Integer.parseInt(f[1]));
			System.out.println("firmware for sku " + f[0] + ": version " + f[1]);
		}
		cloud.start(System.getProperty("ixvizo.host", "127.0.0.1"));
		System.out.println("cloud stand-in on http://127.0.0.1:" + PORT);
	}
}
