/*
 * Runs Bluetooth LE scans for nearby devices and turns matching advertisements into device
 * objects. SEND_START_BLESCAN stores the scan mode and caller callback in static fields and starts
 * either the API 21 scanner or the older adapter scan. Both scan callbacks pass raw advertisement
 * bytes to processScanResult, which reads a product class and routes it by the stored mode. A
 * success path clears the stored callback, and that is what stops the 20-second timeout thread
 * from reporting failure. SEND_STOP_BLESCAN resets the mode to 0, so results that arrive late fall
 * through the switch and are ignored.
 */
package com.sdk.opple.wifi.adapter.BLE_Adapter;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.Log;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.adapter.DeviceManger;
import com.sdk.opple.wifi.callback.IWifiMsgCallback;
import com.sdk.opple.wifi.device.BLE.BLEAssitantLinkDev;
import com.sdk.opple.wifi.device.BaseDevice;
import com.sdk.opple.wifi.link.IxvizoLink;
import com.sdk.opple.wifi.util.ByteUtil;
import com.sdk.opple.wifi.util.SKUUtil;

public class BLE_Scan_Adapter {

    /**
     * Both factory-code constants hold the same two bytes in opposite order, so the check does not
     * depend on the byte order byteToShort uses.
     */
    public static final short new_factory_code = (short) 0x3905;

    public static final short new_factory_code1 = (short) 0x0539;

    /**
     * Only the most recent callback of each kind is kept; SEND_STOP_BLESCAN stops whichever one is
     * currently stored.
     */
    public static OldScanCallback oldscan_callback = null;

    public static NewScanCallback newscan_callback = null;

    /**
     * Holds the caller of the active scan. Setting it to null marks the scan as finished, and the
     * timeout thread relies on that.
     */
    private static IWifiMsgCallback scan_callback = null;

    public static final int scan_type_bledev = 1;
    public static final int scan_type_assitantlink = 2;

    /**
     * 0 means no scan is running; processScanResult only acts on scan_type_bledev or
     * scan_type_assitantlink.
     */
    private static int Scan_Type = 0;


    public static IWifiMsgCallback getScan_callback() {
        return scan_callback;
    }

    public static void setScan_callback(IWifiMsgCallback scan_callback) {
        BLE_Scan_Adapter.scan_callback = scan_callback;
    }

    /**
     * 20000 ms, the time the timeout thread waits before reporting that no device was found.
     */
    public static final int ble_scan_timeout = 20*1000;

    @TargetApi(18)
    public static void SEND_START_BLESCAN(int type,final IWifiMsgCallback callback) {
        // Below API 18 no scan starts, and a non-null callback gets fail_normal at once.
        if ( Build.VERSION.SDK_INT >= 18) {
            Scan_Type = type;
            setScan_callback(callback);
            if(Build.VERSION.SDK_INT>=21) {
                BluetoothLeScanner scanner = IxvizoApplication.BLEadapter.getBluetoothLeScanner();
                newscan_callback = new NewScanCallback();
                scanner.startScan(newscan_callback);
            }
            else
            {
                oldscan_callback = new OldScanCallback();
                IxvizoApplication.BLEadapter.startLeScan(oldscan_callback);
            }
            //Scan时如果没和蓝牙模块建立连接，则按超时处理
            if(callback!=null) {
                // The timeout reports failure only if scan_callback is still this same callback
                // after the wait. A success clears it, and a later start replaces it. In either
                // case this thread does nothing.
                IxvizoApplication.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(ble_scan_timeout);
                            if (scan_callback == callback) {
                                SEND_STOP_BLESCAN();
                                callback.onFail_Content(IWifiMsgCallback.fail_bleassitant_nodev);
                                if(scan_callback!=null) {
                                    scan_callback = null;
                                }
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else
        {
            if(callback!=null) {
                callback.onFail_Content(IWifiMsgCallback.fail_normal);
            }
        }
    }
    @TargetApi(18)
    public static void SEND_STOP_BLESCAN() {
        // Cleared first so any results delivered before the platform stops scanning are dropped in
        // processScanResult.
        Scan_Type = 0;
        if(Build.VERSION.SDK_INT>=21)
            IxvizoApplication.BLEadapter.getBluetoothLeScanner().stopScan(newscan_callback);
        else
        if(Build.VERSION.SDK_INT>=18) {
            IxvizoApplication.BLEadapter.stopLeScan(oldscan_callback);
        }
    }
    @TargetApi(21)
    static class NewScanCallback extends ScanCallback
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Results without a scan record are skipped, because the parser needs the raw bytes.
            if (result.getScanRecord() == null) {
                return;
            }
            byte[] bresult = result.getScanRecord().getBytes();
            processScanResult(bresult,device);
        }
    }
    @TargetApi(18)
    static class OldScanCallback implements BluetoothAdapter.LeScanCallback
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            processScanResult(scanRecord,device);
        }
    }

    /**
     * 处理接收Scan到的蓝牙广播包，过滤ManufaturerData，解析蓝牙广播包的Product ID.
     * @param scanRecord
     * @param device
     */
    private static void processScanResult(byte[] scanRecord,BluetoothDevice device)
    {
        int skuclass = 0;
        // At least 21 bytes are needed to read the short at offsets 19 and 20.
        if(scanRecord == null || device == null || scanRecord.length < 21)
        {
            return;
        }
        short factorycode = ByteUtil.byteToShort(scanRecord,19);
        // With a matching factory code, the product class is read at offset 34 and needs at least
        // 38 bytes. Otherwise it is read at offset 21 and needs more than 31 bytes. For example, a
        // 30-byte record with another code leaves skuclass at 0, so nothing is reported.
        if(factorycode == new_factory_code || factorycode == new_factory_code1)
        {
            if(scanRecord.length>=38)
            skuclass = ByteUtil.byteToInt(scanRecord,34);
        }
        else
        {
            if(scanRecord.length>31)
            skuclass = ByteUtil.byteToInt(scanRecord,21);
        }
        if(skuclass!=0)
        {
            switch (Scan_Type)
            {
                case scan_type_bledev:

                    scan_ble_dev(skuclass,device,scanRecord);
                    break;
                case scan_type_assitantlink:
                    Log.d("roger","发现辅助配网设备");
                    scan_assist_link(skuclass,device,scanRecord);
                    break;
            }

        }
    }

    private static void scan_assist_link(int skuclass,BluetoothDevice device,byte[] result)
    {
        // Only these two product classes are treated as assist devices. Every other class is
        // ignored here.
        if(skuclass==SKUUtil.SKU_WifiSpeaker_Light||skuclass==SKUUtil.SKU_BLEGATEWAY)
        {
            final BaseDevice mdev = new BLEAssitantLinkDev();
            mdev.setClassSKU(skuclass);
            mdev.setDeviceType((byte) 0x04);
            SetupAssitDev(mdev,device,result);
            Log.d("roger","辅助配网设备 "+mdev.getAucDesc());
            // Only the first assist device found is kept; later ones are built and logged but then
            // discarded.
            if(IxvizoLink.getAssisBLEDevice()==null) {
                IxvizoLink.setAssisBLEDevice((BLEAssitantLinkDev) mdev);
                if(scan_callback!=null)
                {
                    SEND_STOP_BLESCAN();
                    // The connection runs on a pool thread after a one-second pause that follows
                    // stopping the scan. scan_callback is read when the thread runs, and it is
                    // cleared 500 ms after the connect call.
                    IxvizoApplication.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                ((BLEAssitantLinkDev) mdev).SEND_CONNECT(scan_callback);
                                Thread.sleep(500);
                                scan_callback=null;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

    }

    private static void scan_ble_dev(int skuclass, BluetoothDevice device, byte[] result) {
        // Device classes not listed here are ignored even while a device scan is active.
        switch(skuclass)
        {
            case SKUUtil.SKU_BLE_XiaoO:
            case SKUUtil.SKU_BLE_Mushroom:
            case SKUUtil.SKU_BLE_Aroma:
            case SKUUtil.SKU_BLE_LittleBird:
            case SKUUtil.SKU_BLE_Bulb:
            case SKUUtil.SKU_BLE_GroupLight_71:
                final BaseDevice mdev = SKUUtil.getDeiveTypeBySku(skuclass);
                SetupBLEDev(mdev,device,result);
                // The device is added only if DeviceManger does not already hold it and the link
                // type is 6. A duplicate advertisement is therefore dropped.
                if(!DeviceManger.isSameDeviceBLE(mdev)&& IxvizoLink.LinkType==6)
                {
                    mdev.setIsConnect(false);
                    DeviceManger.getDeviceList().add(mdev);
                    // The first new device ends the scan. The caller is notified, all links stop,
                    // the list is saved, and the callback is cleared so the timeout stays silent.
                    if(scan_callback!=null)
                    {
                        scan_callback.onSucess();
                        IxvizoLink.StopALL();
                        IxvizoApplication.getDBM().WriteDataBase();
                        scan_callback=null;
                    }
                }
                break;


        }
    }

    private static void SetupAssitDev(BaseDevice mDevice, BluetoothDevice ble, byte[] result) {
        ((BLEAssitantLinkDev)mDevice).setLinkmac(ByteUtil.hexStrToByte(ble.getAddress()));
        // The device MAC is the 8 bytes starting at offset 23 of the advertisement. The platform
        // address is kept separately as the link MAC.
        byte[] realmac = new byte[8];
        int position = 23;
        System.arraycopy(result,position,realmac,0,8);
        mDevice.setMac(realmac);
        mDevice.setIsConnect(false);
        // The name suffix is the hex form of MAC bytes 4 and 5. For example, 0x1A and 0x2B give a
        // four-character suffix appended to the class label.
        byte[] bname = {mDevice.getMac()[4], mDevice.getMac()[5]};
        String sname = ByteUtil.byteToHexStringNoBlank(bname);
        switch (mDevice.getClassSKU())
        {
            case SKUUtil.SKU_BLEGATEWAY:
                mDevice.setAucDesc("临时蓝牙网关_" + sname);
                break;
            case SKUUtil.SKU_WifiSpeaker_Light:
                mDevice.setAucDesc("临时音箱灯_" + sname);
                break;
        }
    }

    private static void SetupBLEDev(BaseDevice mDevice,BluetoothDevice ble,byte[] result)
    {
        byte[] tempmac = ByteUtil.hexStrToByte(ble.getAddress());
        // The 6-byte address fills the first six bytes of an 8-byte array, and the last two stay
        // zero. The conversion must yield at least 6 bytes, or the copy throws.
        byte[] mac = new byte[8];
        System.arraycopy(tempmac,0,mac,0,6);
        byte[] bname = {tempmac[4],tempmac[5]};
        String sname = ByteUtil.byteToHexStringNoBlank(bname);
        mDevice.setMac(mac);
        mDevice.setIsConnect(false);
        switch (mDevice.getClassSKU())
        {
            case SKUUtil.SKU_BLE_XiaoO:
                mDevice.setAucDesc("蓝牙小欧_" + sname);
                break;
            case SKUUtil.SKU_BLE_Mushroom:
                mDevice.setAucDesc("蓝牙蘑菇灯_" + sname);
                break;
            case SKUUtil.SKU_BLE_Aroma:
                mDevice.setAucDesc("蓝牙香薰灯_" + sname);
                break;
            case SKUUtil.SKU_BLE_LittleBird:
                mDevice.setAucDesc("蓝牙小鸟灯_" + sname);
                break;
            case SKUUtil.SKU_BLE_Bulb:
                mDevice.setAucDesc("蓝牙球泡_" + sname);
                break;
            case SKUUtil.SKU_BLE_GroupLight_71:
                mDevice.setAucDesc("蓝牙组合灯_" + sname);
                break;
        }


    }
}
