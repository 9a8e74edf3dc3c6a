/*
 * Helpers for runtime permission checks, GPS state, a best-effort last known location and
 * prompting the user to enable Bluetooth. CheckPermission checks against the activity returned by
 * ActivityStackControlUtil.getBottom() and caches the answer in a static flag read back by
 * haspermission(). getLongitudeLatitude tries the best enabled provider, then every enabled
 * provider, and finally requests live updates for about a second before reading the cached fix
 * again, storing the result in the public lastLocation field. needGPS is only stored and returned
 * here.
 */
package sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renvinix.znlib.util.ActivityStackControlUtil;
import com.renvinix.znlib.util.LogUtils;

import java.util.List;

import sdk.applicaition.OppleApplication;

public class PermissionUtil {
    /**
     * Holds the result of the latest CheckPermission call and is false until one runs.
     */
    private static boolean haspermission = false;
    private static boolean needGPS = false;
    /**
     * Overwritten on every getLongitudeLatitude call, with null when no fix is found.
     */
    public static Location lastLocation;

    public static boolean isNeedGPS() {
        return needGPS;
    }

    public static void setNeedGPS(boolean needGPS) {
        PermissionUtil.needGPS = needGPS;
    }

    public static boolean haspermission() {
        return haspermission;
    }

    public static boolean CheckPermission(final String permission) {
        // With no activity available the permission is reported as not granted without any check.
        Activity aty = ActivityStackControlUtil.getBottom();

        if (aty != null) {
            haspermission = ContextCompat.checkSelfPermission(aty, permission) == PackageManager.PERMISSION_GRANTED;
        }else
            haspermission = false;
        return haspermission;
    }

    /**
     * 判断GPS开关是否打开
     *
     * @return
     */
    public static boolean isGPSOpen() {
        LocationManager locationManager = (LocationManager) OppleApplication.getInstance().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts; an enabled network provider does not make this true.
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGpsProvider;

    }

    /**
     * 获取经纬度
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    public static Location getLongitudeLatitude() {
        // 获取到LocationManager对象
        final LocationManager locationManager = (LocationManager) OppleApplication.getInstance()
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // 创建一个Criteria对象
        Criteria c = new Criteria();
        // 设置为最大精度
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(true);
        c.setBearingRequired(true);
        c.setSpeedRequired(true);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        // 获取满足Criteria对象要求的Provider对象
        String bestProviderName = locationManager.getBestProvider(c, true);
        // getBestProvider is asked only for enabled providers; a null name skips the first lookup
        // and the live-update step below.
        LogUtils.print("best providerName:" + bestProviderName);
        // 得到Location
        lastLocation = bestProviderName == null ? null : locationManager.getLastKnownLocation(bestProviderName);
        // Fallback: take the first enabled provider that has any cached fix, in the order
        // getProviders returns them.
        if (lastLocation == null) {
            LogUtils.print(bestProviderName + " location null");
            List<String> enableProviders = locationManager.getProviders(true);
            for (int i = 0; i < enableProviders.size(); i++) {
                String provideName = enableProviders.get(i);
                lastLocation = locationManager.getLastKnownLocation(provideName);
                if (lastLocation != null) {
                    LogUtils.print(provideName + " get location");
                    break;
                } else {
                    LogUtils.print(provideName + " location null");
                }
            }

        }
        if(lastLocation!=null)
        {
            LogUtils.print("longi:" + lastLocation.getLongitude() + " lati:" + lastLocation.getLatitude());
        }
        else if (bestProviderName != null) {
            // Last resort, only when a best provider exists: request updates every 100 ms or 1 m,
            // wait one second on the calling thread, then read the cached fix again. The listener
            // removes itself on its first update, and removeUpdates also runs after the wait in
            // case none arrived.
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LogUtils.print("location change");
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };
            locationManager.requestLocationUpdates(bestProviderName, 100, 1, listener);
            try {
                // This blocks the calling thread; an interrupt only ends the wait early, and the
                // provider is still read afterwards.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            locationManager.removeUpdates(listener);
            lastLocation = locationManager.getLastKnownLocation(bestProviderName);
            if (lastLocation != null)
                LogUtils.print(bestProviderName + " get location2");
            else
                LogUtils.print(bestProviderName + " location null2");
        }
        return lastLocation;
    }


    /**
     * @param activity the activity to check for permissions.
     */
    public static void checkLocationPermission(Activity activity) {
        // Only check permission if we are on Android M or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M permissions are granted at install time, so nothing is requested.
            return;
        }

        // Check for location permissions
        int missingPermissions = 0;
        // Any of the three permissions missing sets the flag; all three are then requested
        // together with request code 1, and the answer arrives in the activity's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions |= 1;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions |= 1;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions |= 1;
        }

        // Dispatch permission request if a permission is missing
        if (missingPermissions != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE}, 0x1);
        }
    }

    /**
     * 检测蓝牙是否打开,并提示用户-- 打开蓝牙
     *
     * @return
     */
    public static boolean isBtOpendAndOpenDialog(Activity activity) {
        // Returns true only when an adapter exists and is enabled; otherwise it starts the system
        // enable-Bluetooth screen with request code 1 and returns false at once, without waiting
        // for the user. Below JELLY_BEAN_MR2 it returns false and shows nothing.
        boolean enable = false;
        // Check low energy support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Get the Bluetooth adapter
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter BLEadapter = bluetoothManager.getAdapter();
            if (BLEadapter == null || !BLEadapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 1);
                enable = false;
            } else {
                enable = true;
            }
        }
        return enable;
    }


}
