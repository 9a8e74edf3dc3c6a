/*
 * Helpers for the gateway UI: weekday timer flags to display text, byte and hex string
 * conversions, firmware version formatting, infrared sending and resource lookup. Timer flags are
 * byte arrays indexed like weekMap, where 2 marks a repeating day and isEnableMusicTimer looks for
 * 1. isRepeat, isEnableMusicTimer and byteToWeek read those flags against getTodayWeek,
 * getTomorrowWeek and nowHourAndMin, which use the device's current Calendar. The hex helpers all
 * format each byte through toHexString(byte), and both version helpers pass a 16-bit value to
 * toVerStr. The methods share only weekMap and MyApplication's context.
 */
package com.ui.egateway.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tiqiaa.irdnasdk.IrDnaSdkHelper;
import com.tiqiaa.remote.entity.Infrared;
import com.ui.egateway.R;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.util.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.util.ByteUtil;

public class Util {
    /**
     * Keys 0 to 6 are weekday indices from Monday to Sunday, matching getTodayWeek; everyDay and
     * workDay read its size, so the keys must stay contiguous from 0.
     */
    public static SparseArray<String> weekMap = new SparseArray<String>();

    static {
        weekMap.put(0, "周一");
        weekMap.put(1, "周二");
        weekMap.put(2, "周三");
        weekMap.put(3, "周四");
        weekMap.put(4, "周五");
        weekMap.put(5, "周六");
        weekMap.put(6, "周日");

    }

    /**
     * Returns true when no element is positive, so an empty array, or one holding only zeros and
     * negatives, counts as zero.
     */
    public static boolean isZeroArray(int[] array) {
        boolean res = true;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 0) {
                res = false;
                break;
            }
        }
        return res;
    }

    public static boolean isZeroArray(short[] array) {
        boolean res = true;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 0) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * Bytes 0x80 to 0xFF are negative in Java, so they also count as zero here.
     */
    public static boolean isZeroArray(byte[] array) {
        boolean res = true;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 0) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * Minutes since local midnight, from 0 to 1439; 14:30 gives 870.
     */
    public static int nowHourAndMin() {
        Calendar now = Calendar.getInstance();
        int todayMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return todayMin;
    }

    /**
     * Day of week as an index into weekMap: 0 = Monday ... 6 = Sunday.
     */
    public static int getTodayWeek() {
        // Calendar numbers Sunday as 1 and Monday as 2, so Sunday is moved to 8 before subtracting
        // 2: Monday 2 gives 0, Saturday 7 gives 5, Sunday 8 gives 6.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (week == 1) {
            week += 7;
        }
        return week - 2;
    }

    public static int getTomorrowWeek() {
        int tPos = getTodayWeek();
        // Wraps Sunday (6) around to Monday (0).
        return (tPos + 1) % 7;
    }

    /**
     * byteToWeek compares its own joined day list against this text to detect an every-day timer.
     */
    public static String everyDay() {
        List<String> schedules = new ArrayList<>();
        for (int i = 0; i < weekMap.size(); i++) {
            schedules.add(weekMap.get(i));
        }
        return TextUtils.join(",", schedules);
    }

    public static String workDay() {
        List<String> schedules = new ArrayList<>();
        for (int i = 0; i < weekMap.size(); i++) {
            schedules.add(weekMap.get(i));
            // Stops after index 4, so only Monday to Friday are joined.
            if (i == 4) break;
        }
        return TextUtils.join(",", schedules);

    }


    /**
     * Returns true as soon as any day flag equals 2, the value byteToWeek treats as a repeating
     * day.
     */
    public static boolean isRepeat(byte[] flag) {
        boolean repeat = false;
        for (int j = 0; j < flag.length; j++) {
            if (flag[j] == 2) {
                repeat = true;
                break;
            }
        }
        return repeat;
    }


    public static boolean isEnableMusicTimer(byte[] flag, byte hour, byte min) {
        boolean f = false;
        // An empty flag array, or one with no positive flag, is never enabled.
        if (isZeroArray(flag)) {
            f = false;
        } else {
            // pos ends as the last index whose flag equals 1, and stays 0 when no flag is 1.
            int pos = 0;
            for (int i = 0; i < flag.length; i++) {
                if (1 == flag[i]) {
                    pos = i;
                }
            }
            // Tomorrow's index must equal pos; Tuesday (1) gives 2, Sunday (6) gives 0. If it
            // doesn't match, the timer counts only if hour:min is still later today.
            if (getTomorrowWeek() == pos) {
                f = true;
            } else {
                // Both times are compared as minutes since midnight, and a time equal to now
                // counts as already passed.
                int t = hour * 60 + min;
                int now = nowHourAndMin();
                if (t <= now) {
                    f = false;
                } else {
                    f = true;
                }
            }
        }
        return f;
    }

    /**
     * Repeating flags become the every-day or workday string, or else a space-separated list of
     * days. Otherwise, when isCheck is set, the result is a countdown to hour:min, and when
     * isCheck is not set it is an empty string.
     */
    public static String byteToWeek(Context context, byte[] flag, byte hour,
                                    byte min, boolean isCheck) {
        String weeks = "";
        if (isRepeat(flag)) {
            List<String> schedules = new ArrayList<>();
            for (int j = 0; j < flag.length; j++) {
                if (flag[j] == 2) {
                    schedules.add(weekMap.get(j));
                }
            }
            String text = TextUtils.join(",", schedules);
            // Matching works because schedules is built in ascending index order, the same order
            // everyDay and workDay use, so a full week or exactly Monday to Friday is recognised.
            if (TextUtils.equals(everyDay(), text)) {
                weeks = context.getResources().getString(R.string.timer_everyday);
            } else if (TextUtils.equals(workDay(), text)) {
                weeks = context.getResources().getString(R.string.timer_workday);
            } else {
                for (int j = 0; j < flag.length; j++) {
                    if (flag[j] == 2) {
                        // Each label is followed by a space, so the result ends with a trailing
                        // space.
                        weeks += weekMap.get(j) + " ";
                    }
                }
            }

        } else {
            if (isCheck) {
                int t = hour * 60 + min;
                int now = nowHourAndMin();
                if (t <= now) {
                    // A time that has already passed today is moved to tomorrow: at 23:00 (1380),
                    // a target of 01:30 (90) becomes 1530, which leaves 150 minutes, shown as 2
                    // and 30.
                    t += 60 * 24;
                }

                int left = t - nowHourAndMin();
                weeks = String.format(context.getResources().getString(R.string.timer_single), left / 60, left % 60);
            }

        }
        return weeks;
    }

    /**
     * 十六进制数组转字符串
     */
    public static String toHexInfraString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Negative bytes get a "(byte)" prefix so each entry reads as a Java byte literal:
            // {0x10, -100} gives "0x10, (byte)0x9c ".
            if (b[i] < 0) {
                buffer.append("(byte)");
            }
            buffer.append("0x");
            buffer.append(toHexString(b[i]));
            if (i != b.length - 1) {
                buffer.append(",");
            }
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Upper-case hex string of the bytes, without separators.
     */
    public static String toMacString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buffer.append(toHexString(b[i]));
        }
        // {0x0a, 0xbc} gives "0ABC".
        return buffer.toString().toUpperCase();
    }

    /**
     * 十六进制数组转字符串
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buffer.append("0x");
            // Each byte becomes "0x", two digits and a space, with no commas: {1, 2} gives "0x01
            // 0x02 ".
            buffer.append(toHexString(b[i]));
            buffer.append(" ");
        }
        return buffer.toString();
    }

    public static String toHexString(byte b) {
        // A negative byte prints in two's-complement form, so -1 gives "ff" with no sign, and
        // every byte becomes exactly two lower-case digits.
        return String.format("%02x", b);
    }

    /**
     * 字节数组转换为字符串
     */
    public static String byteArrayToHexStr(byte[] data) {
        // Gives the same digits as toHexString(byte[]) but with no prefix or separator, and a null
        // array throws instead of giving an empty string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            buffer.append(Util.toHexString(data[i]));
        }
        return buffer.toString();
    }

    /**
     * 16进制字符串转为字节数组
     */
    public static byte[] hexStrToByteArray(String hexStr) {
        int len;
        // An odd length gets one extra byte, built from the final single character: "abc" yields
        // 0xab and 0x0c. Any non-hex character makes Integer.parseInt throw NumberFormatException.
        if (hexStr.length() % 2 == 0) {
            len = hexStr.length() / 2;
        } else {
            len = hexStr.length() / 2 + 1;
        }
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Parsing into an int and then casting keeps values above 0x7f, so "ff" becomes -1.
            b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, Math.min((i + 1) * 2, hexStr.length())), 16);
        }
        return b;

    }

    /**
     * 以相同的周期发送数组
     */
    public static void sendInfrared(EGateWay sd, List<Infrared> infrareds) {
        // A null list sends nothing.
        if (infrareds != null) {
            for (Infrared infrared : infrareds) {
                // IrDnaSdkHelper turns the frequency and raw data into the bytes the gateway
                // sends. When it returns null, that entry is skipped with a toast instead of being
                // sent.
                byte[] data = IrDnaSdkHelper.getIrCode(infrared.getFreq(), infrared.getData());
                if (data != null) {
                    sd.SEND_IRSIG(data);
                } else {
                    MyToast.showShort(R.string.infre_data_empty);
                }
                try {
                    // The pause follows every entry, including skipped ones and the last, so the
                    // calling thread blocks for about 50 ms per entry; an interrupt ends only the
                    // current pause.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }

    }


    /**
     * Version string built from the first two bytes of the value.
     */
    public static String getVersion_old(int version) {
        // Indices 0 and 1 of ByteUtil.intToByte's result are combined as high*256+low, so bytes 1
        // and 2 give 258, shown as "2.5.8".
        int old_high = ByteUtil.byteToInt(ByteUtil.intToByte(version)[0]);
        int old_low = ByteUtil.byteToInt(ByteUtil.intToByte(version)[1]);
        int old_version = old_high * 256 + old_low;
        return toVerStr(old_version);
    }

    /**
     * Version string built from the last two bytes of the value.
     */
    public static String getVersion_new(int version) {
        // Uses the same combination as getVersion_old, applied to indices 2 and 3.
        int new_high = ByteUtil.byteToInt(ByteUtil.intToByte(version)[2]);
        int new_low = ByteUtil.byteToInt(ByteUtil.intToByte(version)[3]);
        int new_version = new_high * 256 + new_low;
        return toVerStr(new_version);

    }

    @SuppressLint("DefaultLocale")
    public static String toVerStr(int v) {
        // Pads to three digits and puts a dot between each: 5 gives "0.0.5" and 123 gives "1.2.3".
        // Values of 1000 or more format to four digits and return an empty string.
        String ver = String.format("%03d", v);
        String s = "";
        if (!TextUtils.isEmpty(ver) && ver.length() == 3) {
            StringBuffer sb = new StringBuffer();
            sb.append(ver.substring(0, 1));
            sb.append(".");
            sb.append(ver.substring(1, 2));
            sb.append(".");
            sb.append(ver.substring(2, 3));
            s = sb.toString();
        }
        return s;
    }

    public static int getResId(String name) {
        Resources res = MyApplication.mApplicationContext.getResources();
        String packageName = MyApplication.mApplicationContext.getPackageName();
        // getIdentifier returns 0 when no array resource has this name, and
        // MyApplication.mApplicationContext must be set before the call.
        return res.getIdentifier(name, "array", packageName);
    }
}
