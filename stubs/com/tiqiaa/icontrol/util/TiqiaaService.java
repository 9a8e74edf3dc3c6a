package com.tiqiaa.icontrol.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.Brand;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;
import com.tiqiaa.tv.entity.City;
import com.tiqiaa.tv.entity.CityProviderRemote;
import com.tiqiaa.tv.entity.Province;
import com.tiqiaa.tv.entity.TvProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IR code library (com.tiqiaa.*: its code cloud and local code store can't be
 * had here), with the members the app calls. It holds a small code base (DATA below: brands with
 * the appliance types they make, remotes with an address and a command per key, and a province
 * with its city, providers and their set-top box remote) and computes every answer from it: brands,
 * searches, key-by-key matching, matching a learned code, downloads, and the IR code of a key
 * (NEC-like: address, command, inverted command; an air conditioner's code carries its whole state).
 * Clients answer on the main thread, with 0 for success and the ERR_ codes below otherwise; a
 * client used before init(context, license) gets ERR_FAIL. init also empties the local store
 * (downloaded remotes, air conditioner states).
 */
public class TiqiaaService {

	public static final int ERR_FAIL = 1;
	public static final int ERR_BAD_DATA = 2;
	public static final int ERR_NOT_FOUND = 3;
	/** Key-by-key matching has no more keys to offer. */
	public static final int MATCH_DONE = 6001;

	public static final int FREQ = 38000;

	/**
	 * B|id|name cn|name en|pinyin|type codes
	 * R|id|type|brand|model|diy|downloads|address|key:command,...
	 * P|province id|name   C|city id|province id|name   T|provider id|city id|name
	 * S|city id|provider id|remote id|remote name
	 */
	static final String[] DATA = {
			"B|1|索尼|Sony|suoni|tv pjt", "B|2|格力|Gree|geli|air", "B|3|北京|Beijing|beijing|stb",
			"B|4|小米|Xiaomi|xiaomi|box tv", "B|5|三星|Samsung|sanxing|tv dvd", "B|6|美的|Midea|meidi|air fan",
			"B|7|艾美特|Airmate|aimeite|fan", "B|8|爱普生|Epson|aipusheng|pjt", "B|9|华为|Huawei|huawei|stb iptv box",
			"B|10|先锋|Pioneer|xianfeng|dvd amp", "B|11|佳能|Canon|jianeng|cam", "B|12|尼康|Nikon|nikang|cam",
			"B|13|飞利浦|Philips|feilipu|light amp", "B|14|雷士|NVC|leishi|light", "B|15|中兴|ZTE|zhongxing|iptv",
			"R|tv-1|1|1|KDL-40|0|120|01FE|800:12,804:14,806:11,807:10,809:13,810:15,1:01,2:02,3:03,4:04,5:05,6:06,7:07,8:08,9:09",
			"R|tv-3|1|1|KD-55|0|80|02FD|800:12,807:10,809:13,810:15",
			"R|tv-2|1|5|UA-32 mine|1|7|07F8|800:02,807:12,809:0B,810:07",
			"R|air-1|2|2|KFR-35|0|300|B24D|800:01,811:02,812:03,832:04,876:05",
			"R|air-2|2|6|KFR-26|0|90|C33C|800:01,811:02,812:03,832:04,876:05",
			"R|fan-1|3|6|FS40|0|50|4AB5|800:01,836:02,837:03,838:04",
			"R|pjt-1|4|8|CB-X05|0|30|5CA3|800:01,813:02,814:03,821:04",
			"R|stb-1|5|3|GH-1|0|200|3BC4|800:1C,806:11,807:10,809:13,810:15,1:01,2:02,5:05",
			"R|dvd-1|6|10|DV-410|0|20|6A95|800:01,824:02,826:03,839:04",
			"R|cam-1|7|11|EOS|0|10|7887|852:01,853:02",
			"R|light-1|8|13|Hue|0|15|8877|800:01",
			"R|amp-1|9|10|VSX|0|12|9966|800:01,809:02,810:03",
			"R|iptv-1|10|15|B860|0|60|AA55|800:01,807:02,809:03,810:04",
			"R|box-1|11|4|MiBox|0|150|BB44|800:01,807:02,809:03,810:04,821:05",
			"P|1|北京", "C|1|1|北京", "T|1|1|歌华有线", "T|2|1|北京联通", "S|1|1|stb-1|歌华有线 GH-1",
	};

	public static final List<Brand> brands = new ArrayList<Brand>();
	public static final List<Remote> remotes = new ArrayList<Remote>();
	public static final List<Province> provinces = new ArrayList<Province>();
	public static final List<City> cities = new ArrayList<City>();
	public static final List<TvProvider> providers = new ArrayList<TvProvider>();
	public static final List<CityProviderRemote> cityRemotes = new ArrayList<CityProviderRemote>();

	/** The local store: remotes added by RemoteManager, air conditioner states by remote id. */
	public static final Map<String, Remote> stored = new HashMap<String, Remote>();
	public static final Map<String, AirRemoteState> airStates = new HashMap<String, AirRemoteState>();

	private static String license;
	private static boolean localServer;
	private static Handler main;

	static {
		Map<Long, Brand> byId = new HashMap<Long, Brand>();
		for (String line : DATA) {
			String[] f = line.split("\\|");
			switch (f[0].charAt(0)) {
			case 'B':
				Brand b = new Brand(Long.parseLong(f[1]), f[2], f[3], f[4], f[5]);
				byId.put(b.getId(), b);
				brands.add(b);
				break;
			case 'R':
				int type = Integer.parseInt(f[2]);
				int address = Integer.parseInt(f[7], 16);
				List<Key> keys = new ArrayList<Key>();
				for (String k : f[8].split(",")) {
					String[] kc = k.split(":");
					List<Infrared> code = new ArrayList<Infrared>();
					code.add(new Infrared(FREQ, code(address, Integer.parseInt(kc[1], 16)), 0));
					keys.add(new Key(Integer.parseInt(kc[0]), code));
				}
				remotes.add(new Remote(f[1], type, byId.get(Long.parseLong(f[3])), f[4], f[5].equals("1"),
						Integer.parseInt(f[6]), keys));
				break;
			case 'P':
				provinces.add(new Province(Integer.parseInt(f[1]), f[2]));
				break;
			case 'C':
				cities.add(new City(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
				break;
			case 'T':
				providers.add(new TvProvider(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
				break;
			case 'S':
				cityRemotes.add(new CityProviderRemote(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]));
				break;
			}
		}
	}

	/** A NEC-like frame: address (2 bytes), command, inverted command. */
	public static byte[] code(int address, int command) {
		return new byte[] { (byte) (address >> 8), (byte) address, (byte) command, (byte) ~command };
	}

	public static void init(Context context, String licenseKey) {
		license = licenseKey;
		synchronized (stored) {
			stored.clear();
			airStates.clear();
		}
		if (main == null) {
			main = new Handler(Looper.getMainLooper());
		}
	}

	public static void setLocalServer(boolean local) {
		localServer = local;
	}

	/** True after init with a licence key. */
	public static boolean isReady() {
		return main != null && !TextUtils.isEmpty(license);
	}

	/** Hands an answer to the main thread, as the library's clients do. */
	public static void answer(Runnable r) {
		(main != null ? main : new Handler(Looper.getMainLooper())).post(r);
	}

	public static Remote find(String id) {
		for (Remote r : remotes) {
			if (r.getId().equals(id)) {
				return r;
			}
		}
		return null;
	}
}
