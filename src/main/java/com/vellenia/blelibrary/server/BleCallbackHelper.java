/*
 * Gives every BLE event hook an empty default, so a listener subclass overrides only what it
 * handles and other events do nothing.
 */
package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * BLE events, delivered on the main thread. Override the ones you need.
 */
public class BleCallbackHelper {

    public void connectedSuccessCallBack(BluetoothGatt gatt) {
    }

    public void disConnectedCallBack(BluetoothGatt gatt) {
    }

    public void scanDeviceCallBack(BluetoothDevice device) {
    }

    public void nofifyValueCallBack(String mac, BluetoothGatt gatt, byte[] value) {
    }

    public void stopScanCallBack() {
    }

    public void onError(BluetoothGatt gatt) {
    }

    public void onException() {
    }
}
