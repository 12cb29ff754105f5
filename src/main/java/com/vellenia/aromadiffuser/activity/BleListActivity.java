/*
 * Scans for diffusers, lists them, and connects to the one tapped, making it the app's single
 * current device. If the bus already holds a device, a row built from the saved name and MAC is
 * shown as connected. Each resume registers the callback and starts a scan. A tap clears the bus,
 * waits 500 ms, stops the scan and connects by MAC. On success a XiangXunDevice wraps the GATT,
 * goes on the bus, and its MAC and name are saved for other screens to look it up. On error or
 * exception the bus is cleared and the last tapped MAC is tried again.
 */
package com.vellenia.aromadiffuser.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.adapter.DeviceListAdapter;
import com.vellenia.aromadiffuser.bean.ScanDevice;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.aromadiffuser.weidget.LoadingDialog;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.List;

public class BleListActivity extends BaseActiviy {
    private Button backBt;
    private ListView listView;
    private BleManager bleManager;
    private DeviceListAdapter adapter;
    private XiangXunDevice xiangXunDevice;
    private boolean isHaveAlarm = false;
    private Dialog loadingDialog;
    private List<ScanDevice> filter = new ArrayList<>();
    private LoadingDialog mDialog;
    /**
     * Holds the last tapped MAC. It stays empty until a tap, and while empty onError and
     * onException do not reconnect.
     */
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        backBt = findViewById(R.id.title_left_button);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleListActivity.this.finish();
            }
        });
        bleManager = BleManager.getInstance(this);
        bleManager.registerCallback(bleCallbackHelper);

        listView = findViewById(R.id.deviceListView);

        adapter = new DeviceListAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        //如果当前有连接的设备，显示出来
        int deviceSize = DeviceConnectedBus.getInstance(getApplicationContext()).getSize();
        // The row is built from saved preferences, not from the bus entry, so it relies on those
        // values matching the connected device.
        if(deviceSize>0){
            ScanDevice deviceInfo = new ScanDevice();
            deviceInfo.setConnect(true);
            deviceInfo.setDeviceName(SharedPreferencesHelper.getDeviceName(getApplicationContext()));
            deviceInfo.setMac(SharedPreferencesHelper.getDeviceMac(getApplication()));
            adapter.addDevice(deviceInfo);
        }

        mDialog = new LoadingDialog(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mDialog.show();

                if(bleManager == null)
                    bleManager = BleManager.getInstance(getApplicationContext());

                // The bus is cleared before a new connect so it holds at most the device being
                // connected.
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scan is stopped before connecting. The device is read from the
                        // adapter when the 500 ms delay ends, at the index tapped.
                        bleManager.stopScan();
                        List<ScanDevice> list = adapter.deviceList;
                        mac = list.get(position).getMac();
                        bleManager.connectDevice(list.get(position).getMac());
                    }
                },500);
            }
        });
    }

    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void stopScanCallBack() {
            super.stopScanCallBack();
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            super.scanDeviceCallBack(device);
                // Only the three names are listed, compared ignoring case, and each new match is
                // added as not connected.
                if(device.getName().equalsIgnoreCase("Aroma")||device.getName().equalsIgnoreCase("Youngdo_Ble")
                        ||device.getName().equalsIgnoreCase("youngdo-Aroma")) {
                    ScanDevice deviceInfo = new ScanDevice();
                    deviceInfo.setMac(device.getAddress());
                    deviceInfo.setDeviceName(device.getName());
                    deviceInfo.setConnect(false);
                    adapter.addDevice(deviceInfo);
                }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            super.connectedSuccessCallBack(gatt);
            // The MAC saved below is the key other screens pass to DeviceConnectedBus.getDevice to
            // find this wrapper.
            xiangXunDevice = new XiangXunDevice(BleListActivity.this,gatt);
            String mac = gatt.getDevice().getAddress();
            xiangXunDevice.setBluetoothGatt(gatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(xiangXunDevice);

            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(),mac);
            adapter.setConnectStatus(gatt.getDevice().getAddress(),true);
            // The loading dialog is dismissed only on success. On the error paths it stays up
            // while the connect is retried.
            if(mDialog != null)
                mDialog.dismiss();

            SharedPreferencesHelper.saveDeviceName(getApplicationContext(),gatt.getDevice().getName());
        }

        @Override
        public void nofifyValueCallBack(String mac, BluetoothGatt gatt, byte[] value) {
            super.nofifyValueCallBack(mac, gatt, value);
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            // Only the row's status changes here. The bus entry is left as it is.
            adapter.setConnectStatus(gatt.getDevice().getAddress(),false);
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            // Each error clears the bus and retries the last tapped MAC, so the retry happens
            // again on every later error.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            if(!mac.equalsIgnoreCase(""))
                BleManager.getInstance(getApplicationContext()).connectDevice(mac);
        }

        @Override
        public void onException() {
            super.onException();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            if(!mac.equalsIgnoreCase(""))
                BleManager.getInstance(getApplicationContext()).connectDevice(mac);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    @Override
    public void onResume() {
        super.onResume();
        BleManager mBleManager = BleManager.getInstance(getApplicationContext());
        mBleManager.registerCallback(bleCallbackHelper);
        // Scanning restarts on every resume with these name filters.
        mBleManager.scanDevice(new String[]{"Youngdo_Ble","Aroma"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    private void queryAlarmList(){
        // Resets the flag, then sends an alarm query to the device saved by MAC, if it is on the
        // bus.
        isHaveAlarm = false;
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        XiangXunDevice device = (XiangXunDevice)DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        if(device != null){
            device.searchAlarmSet(null);
        }
    }
}
