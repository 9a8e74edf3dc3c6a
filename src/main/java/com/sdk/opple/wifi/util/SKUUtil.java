/*
 * Turns a four-byte class SKU into a new device object of the matching subclass, and sets its
 * numeric device type and, for some SKUs, capability flags. If the first byte produced by
 * ByteUtil.intToByte lies between 0x20 and 0x2f, the SKU is treated as a group light and
 * configured from two of its other bytes. All other SKUs are matched exactly against the
 * constants, and anything unmatched becomes a CommonWifiLight. PackageAnalyzeUtil calls this for
 * every device it decodes and then branches on the device type; for example, type 3 makes it read
 * parent MAC data.
 */
package com.sdk.opple.wifi.util;

import com.sdk.opple.wifi.device.BLE.BLEGroupLight_71;
import com.sdk.opple.wifi.device.BLE.BLEXiaoO;
import com.sdk.opple.wifi.device.BLEMesh.BLEMeshSensor_DayLight;
import com.sdk.opple.wifi.device.BLEMesh.BLEMsehLight;
import com.sdk.opple.wifi.device.BLEMesh.BLEMsehSensor_Gate;
import com.sdk.opple.wifi.device.BLEMesh.BLEPanel_0302;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.device.CommonWifiLight;
import com.sdk.opple.wifi.device.Desklamp_0560;
import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.ModeWifiLight;
import com.sdk.opple.wifi.device.MusicSWLight;
import com.sdk.opple.wifi.device.NewCommonWifiLight;
import com.sdk.opple.wifi.device.RF_IRLight;
import com.sdk.opple.wifi.device.ShowerDevice;
import com.sdk.opple.wifi.device.ShuiLianLight;
import com.sdk.opple.wifi.device.TwoSwitchDevice;
import com.sdk.opple.wifi.device.WifiBLEGateway;
import com.sdk.opple.wifi.device.WifiCameraLight;
import com.sdk.opple.wifi.device.WifiCamera_C6T;
import com.sdk.opple.wifi.device.WifiCurtain_112D;
import com.sdk.opple.wifi.device.WifiDesklamp_0061;
import com.sdk.opple.wifi.device.WifiGroupLight;
import com.sdk.opple.wifi.device.WifiModeCommonLight;
import com.sdk.opple.wifi.device.WifiModeFanLight;
import com.sdk.opple.wifi.device.WifiModeSOCLight;
import com.sdk.opple.wifi.device.WifiSpeakerLight_1003;
import com.sdk.opple.wifi.device.WifiSwitch;

/**
 * Holds the known SKU values. Several constants share one device class, so adding an SKU means
 * adding a constant plus a case label that picks the class and device type.
 */
public class SKUUtil {

	/**
	 * Creates WifiBLEGateway with device type 0.
	 */
	public static final int SKU_BLEGATEWAY = 0x10001;
	/**
	 * The XiaoO, Mushroom, Aroma, LittleBird and Bulb SKUs all create BLEXiaoO with device type 1.
	 */
	public static final int SKU_BLE_XiaoO = 0x50011;
	public static final int SKU_BLE_Mushroom = 0x5002A;
	public static final int SKU_BLE_Aroma = 0x5002B;
	public static final int SKU_BLE_LittleBird = 0x50070;
	public static final int SKU_BLE_Bulb = 0xC0014;

	/**
	 * The only SKU given device type 4.
	 */
	public static final int SKU_BLE_GroupLight_71 = 0xf0071;

	/**
	 * Both shower SKUs create ShowerDevice with device type 0.
	 */
	public static final int SKU_ShowerDevice = 0x120031;
	public static final int SKU_New_ShowwerDevice = 0x120053;
	public static final int SKU_Desklamp_0560 = 0x050060;
	public static final int SKU_WifiDesklamp_0061 = 0x050061;
	public static final int SKU_WifiFanModeLight = 0x050062;
	/**
	 * This SKU and all other SecondOpenLight variants (numbered, gubei, new, harmony and small)
	 * create TwoSwitchDevice.
	 */
	public static final int SKU_SecondOpenLight = 0x110015;
	public static final int SKU_SecondOpenLightnew = 0x11001F;
	public static final int SKU_SecondOpenLightnew_1 = 0x110020;
	public static final int SKU_SecondOpenLightnew_2 = 0x110021;
	public static final int SKU_SecondOpenLightnew_3 = 0x110022;

	public static final int SKU_SecondOpenLight_1 = 0x110016;
	public static final int SKU_SecondOpenLight_2 = 0x110017;
	public static final int SKU_SecondOpenLight_3 = 0x110018;
	public static final int SKU_SecondOpenLightgubei = 0x110024;
	public static final int SKU_SecondOpenLight_small = 0x110039;
	public static final int SKU_SecondOpenLight_small_1 = 0x11003a;
	public static final int SKU_SecondOpenLight_small_2 = 0x11003b;
	public static final int SKU_SecondOpenLight_small_3 = 0x11003c;
	public static final int SKU_SecondOpenLight_harmony = 0x110035;
	public static final int SKU_SecondOpenLight_harmony_1 = 0x110036;
	public static final int SKU_SecondOpenLight_harmony_2 = 0x110037;
	public static final int SKU_SecondOpenLight_harmony_3 = 0x110038;
	public static final int SKU_SecondOpenLightgubei_5v = 0x110028;
	public static final int SKU_SecondOpenLightgubei_1 = 0x110025;
	public static final int SKU_SecondOpenLightgubei_2 = 0x110026;
	public static final int SKU_SecondOpenLightgubei_3 = 0x110027;

	public static final int SKU_ShuiLianLight = 0x11001B;
	/**
	 * The plain, converter and RF switch SKUs all create WifiSwitch.
	 */
	public static final int SKU_WifiSwitch = 0x10000A;
	public static final int SKU_WifiSwitch_Converter = 0x100033;
	public static final int SKU_LightStrip_E = 0xf0032;
	public static final int SKU_MusicSleepLight = 0x050009;
	public static final int SKU_WifiSOCLight = 0x30063;
	public static final int SKU_WifiCameraLight = 0x3003F;
	public static final int SKU_EGateWay = 0x1000101;
	public static final int SKU_WifiCuntain_112D = 0x11002D;
	public static final int SKU_WifiModeCommonLight = 0x100010E;
	public static final int SKU_WifiRFSwitch = 0x11003D;
	/**
	 * The adapter, thin power, Wason desklamp and colour strip SKUs all create NewCommonWifiLight;
	 * they differ only in the interface flags set in the switch.
	 */
	public static final int SKU_WifiCommon_Adapter = 0x110081;
	public static final int SKU_Wificommon_ThinPower = 0x110082;
	public static final int SKU_WifiSpeaker_Light = 0x10001003;
	public static final int SKU_WIFICAMERA_C6T = 0x10001002;
	public static final int SKU_WifiCommon_WasonDesklamp = 0x110083;
	public static final int SKU_WifiCommon_ColorStrip = 0x110084;

	/**
	 * Every Ehome SKU creates RF_IRLight with device type 2, so these devices differ only in the
	 * SKU stored on them.
	 */
	public static final int Ehome_Light = 0x1000103;
	public static final int Ehome_AC = 0x1000104;
	public static final int Ehome_TV = 0x1000105;
	public static final int Ehome_Fans = 0x1000106;
	public static final int Ehome_Projecter = 0x1000107;
	public static final int Ehome_TVBox = 0x1000108;
	public static final int Ehome_DVD = 0x1000109;
	public static final int Ehome_Hifi = 0x100010a;
	public static final int Ehome_Camera = 0x100010b;
	public static final int Ehome_IntnetBox = 0x100010c;
	public static final int Ehome_UDDevice = 0x100010d;

	/**
	 * These mesh SKUs get device type 3, which makes getSmartDeviceFromAcceptData read the parent
	 * MAC at 0xBD.
	 */
	public static final int SKU_BLEMESH_SENSOR_IR = 0x2000202;
	public static final int SKU_BLEMESH_SENSOR_GATE = 0x2000203;
	public static final int SKU_BLEMESH_LIGHT_DOWNLIGHT = 0x90601;
	public static final int SKU_BLEMESH_LIGHT_PROJECTLIGHT = 0xa0602;
	public static final int SKU_BLEMESH_PANEL_0302 = 0x2000302;

	/**
	 * Returns a newly constructed device on every call; nothing is cached between calls.
	 */
	public static BaseDevice getDeiveTypeBySku(int pclasssku) {
		// The int is split into bytes so that single bytes can be tested. Which byte lands at
		// index 0 depends on ByteUtil.intToByte.
		byte[] classsku = ByteUtil.intToByte(pclasssku);
		int devclass = ByteUtil.byteToInt(classsku[0]);
		BaseDevice mDevice = null;
		// The group-light range is tested before any exact match, so any SKU whose index-0 byte
		// falls in 0x20 to 0x2f never reaches the switch below.
		if (devclass >= 0x20 && devclass <= 0x2f) {
			// Group light: byte 2 selects the interface mode, byte 3 the external mode
			mDevice = new WifiGroupLight();
			mDevice.setDeviceType((byte) 0);
			// Java bytes are signed, so byte values of 0x80 and above become negative ints here
			// and fall to the default cases.
			int skuh = classsku[2];
			int skul = classsku[3];

			// Interface mode is 2 for byte value 8, 1 for 3 or 7, and 0 for anything else.
			switch (skuh) {
			case 8:
				((WifiGroupLight) mDevice).setInterface_mode(2);
				break;
			case 3:
			case 7:
				((WifiGroupLight) mDevice).setInterface_mode(1);
				break;
			default:
				((WifiGroupLight) mDevice).setInterface_mode(0);
				break;
			}

			// External mode copies the values 0 to 3 directly; any other value, including
			// negatives, is stored as 0.
			switch (skul) {
			case 0x00:
				((WifiGroupLight) mDevice).setExternal_mode(0);
				break;
			case 0x01:
				((WifiGroupLight) mDevice).setExternal_mode(1);
				break;
			case 0x02:
				((WifiGroupLight) mDevice).setExternal_mode(2);
				break;
			case 0x03:
				((WifiGroupLight) mDevice).setExternal_mode(3);
				break;
			default:
				((WifiGroupLight) mDevice).setExternal_mode(0);
				break;
			}
		} else {
			// The exact match uses the whole int. Device type 0 goes to most classes, 1 to the
			// BLEXiaoO family, 2 to the Ehome RF/IR devices, 3 to the mesh classes and 4 to
			// BLEGroupLight_71.
			switch (pclasssku) {
			case SKU_WIFICAMERA_C6T:
				mDevice = new WifiCamera_C6T();
				// Only the C6T camera gets a preset description here; both callers in
				// PackageAnalyzeUtil overwrite it with the name from the packet.
				mDevice.setAucDesc("\u667a\u80fd\u6444\u50cf\u5934");
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_BLEGATEWAY:
				mDevice = new WifiBLEGateway();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_BLE_XiaoO:
			case SKU_BLE_Mushroom:
			case SKU_BLE_Aroma:
			case SKU_BLE_Bulb:
			case SKU_BLE_LittleBird:
				mDevice = new BLEXiaoO();
				mDevice.setDeviceType((byte) 1);
				break;
			case SKU_LightStrip_E:
				mDevice = new ModeWifiLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_MusicSleepLight:
				mDevice = new MusicSWLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiSOCLight:
				mDevice = new WifiModeSOCLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_Desklamp_0560:
				mDevice = new Desklamp_0560();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiDesklamp_0061:
				mDevice = new WifiDesklamp_0061();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiFanModeLight:
				mDevice = new WifiModeFanLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_SecondOpenLight:
			case SKU_SecondOpenLight_1:
			case SKU_SecondOpenLight_2:
			case SKU_SecondOpenLight_3:
			case SKU_SecondOpenLightgubei:
			case SKU_SecondOpenLightgubei_1:
			case SKU_SecondOpenLightgubei_2:
			case SKU_SecondOpenLightgubei_3:
			case SKU_SecondOpenLightgubei_5v:
			case SKU_SecondOpenLightnew:
			case SKU_SecondOpenLightnew_1:
			case SKU_SecondOpenLightnew_2:
			case SKU_SecondOpenLightnew_3:
			case SKU_SecondOpenLight_harmony:
			case SKU_SecondOpenLight_harmony_1:
			case SKU_SecondOpenLight_harmony_2:
			case SKU_SecondOpenLight_harmony_3:
			case SKU_SecondOpenLight_small:
			case SKU_SecondOpenLight_small_1:
			case SKU_SecondOpenLight_small_2:
			case SKU_SecondOpenLight_small_3:

				// One class serves all 21 SecondOpenLight SKUs; they remain distinguishable only
				// through the SKU stored below.
				mDevice = new TwoSwitchDevice();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_ShuiLianLight:
				mDevice = new ShuiLianLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiSwitch:
			case SKU_WifiSwitch_Converter:
			case SKU_WifiRFSwitch:
				mDevice = new WifiSwitch();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiCommon_WasonDesklamp:
				// The Wason desklamp and the adapter turn the CCT interface off, the colour strip
				// turns RGB and auto colour on, and thin power keeps the class defaults.
				mDevice = new NewCommonWifiLight();
				((NewCommonWifiLight) mDevice).setInterface_cct(false);
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_Wificommon_ThinPower:
				mDevice = new NewCommonWifiLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiCommon_ColorStrip:
				mDevice = new NewCommonWifiLight();
				((NewCommonWifiLight) mDevice).setInterface_rgb(true);
				((NewCommonWifiLight) mDevice).setInterface_autocolor(true);
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiCommon_Adapter:
				mDevice = new NewCommonWifiLight();
				((NewCommonWifiLight) mDevice).setInterface_cct(false);
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiSpeaker_Light:
				mDevice = new WifiSpeakerLight_1003();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiCuntain_112D:
				mDevice = new WifiCurtain_112D();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiCameraLight:
				mDevice = new WifiCameraLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_EGateWay:
				mDevice = new EGateWay();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_WifiModeCommonLight:
				mDevice = new WifiModeCommonLight();
				mDevice.setDeviceType((byte) 0);
				break;
			case SKU_BLEMESH_SENSOR_IR:
				mDevice = new BLEMeshSensor_DayLight();
				mDevice.setDeviceType((byte) 3);
				break;
			case SKU_BLEMESH_SENSOR_GATE:
				mDevice = new BLEMsehSensor_Gate();
				mDevice.setDeviceType((byte) 3);
				break;
			case SKU_BLEMESH_LIGHT_DOWNLIGHT:
			case SKU_BLEMESH_LIGHT_PROJECTLIGHT:
				mDevice = new BLEMsehLight();
				mDevice.setDeviceType((byte) 3);
				break;
			case SKU_BLEMESH_PANEL_0302:
				mDevice = new BLEPanel_0302();
				mDevice.setDeviceType((byte) 3);
				break;
			case SKU_BLE_GroupLight_71:
				mDevice = new BLEGroupLight_71();
				mDevice.setDeviceType((byte) 4);
				break;
			case SKU_ShowerDevice:
			case SKU_New_ShowwerDevice:
				mDevice = new ShowerDevice();
				mDevice.setDeviceType((byte) 0);
				break;
			case Ehome_Light:
			case Ehome_AC:
			case Ehome_TV:
			case Ehome_Fans:
			case Ehome_Projecter:
			case Ehome_TVBox:
			case Ehome_DVD:
			case Ehome_Hifi:
			case Ehome_Camera:
			case Ehome_IntnetBox:
			case Ehome_UDDevice:
				mDevice = new RF_IRLight();
				mDevice.setDeviceType((byte) 2);
				break;
			// Unmatched SKUs fall back to CommonWifiLight with type 0, so this branch always
			// produces a device rather than null.
			default:
				mDevice = new CommonWifiLight();
				mDevice.setDeviceType((byte) 0);
				break;
			}
			// The SKU is stored only on this branch; group lights get theirs from the callers,
			// since both shown callers call setClassSKU after this method returns.
			if (mDevice != null)
				mDevice.setClassSKU(pclasssku);
		}
		return mDevice;
	}
}
