package com.vellenia.aromadiffuser.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vellenia.aromadiffuser.APPContext;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.server.BleCallbackHelper;

/**
 * Every screen registers with APPContext while alive and, while in front, listens for the ring
 * notification that opens RemindActivity.
 */
public class BaseActiviy extends FragmentActivity {
    private static final String TAG = "BaseActiviy";
    APPContext appContext;
    public static int bleStatus = 1;
    public boolean isRing = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = APPContext.getInstance();
        appContext.addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on pause, so only the screen in front opens a
        // reminder, once per resume.
        isRing = true;
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.removeActivity(this);
    }

    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
        }
        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {


        }
        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {

        }

        @Override
        public void nofifyValueCallBack(String mac, BluetoothGatt gatt, byte[] value) {
            super.nofifyValueCallBack(mac, gatt, value);
            String str = StringHexUtils.Bytes2HexString(value);

            // After the first match the flag stays false and the callback is unregistered until
            // the next resume, so one ring opens RemindActivity once.
            if(isRing) {
                if (str.startsWith("E000000000000000")) {
                    isRing = false;
                    System.out.println("sjtRemindActivity");
                    BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
                    Intent intent = new Intent();
                    intent.setClass(BaseActiviy.this, RemindActivity.class);
                    startActivity(intent);
                }
            }
        }
    };


    }
