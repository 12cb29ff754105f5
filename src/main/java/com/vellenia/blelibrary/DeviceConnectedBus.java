/*
 * Keeps one process-wide registry of connected BaseDevice objects keyed by MAC. It is created on
 * first use and replaced when called with a different application context. removeAllDevice runs
 * each device's cleanObject, which disconnects it, before emptying the registry.
 */
package com.vellenia.blelibrary;

import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connected devices of the application, by MAC.
 */
public class DeviceConnectedBus {
    private static DeviceConnectedBus instance;
    private final Context context;
    /**
     * LinkedHashMap keeps insertion order, so removeAllDevice cleans devices in the order their
     * MACs were first added.
     */
    private final Map<String, BaseDevice> devices = new LinkedHashMap<>();

    private DeviceConnectedBus(Context context) {
        this.context = context;
    }

    public static synchronized DeviceConnectedBus getInstance(Context context) {
        // The check compares by reference against the application context, so different activities
        // of one app reuse this instance. A different application context starts a new instance
        // with an empty map.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceConnectedBus(context.getApplicationContext());
        }
        return instance;
    }

    public void addDevice(BaseDevice device) {
        // A second device with the same MAC replaces the first in place and keeps its position in
        // the order.
        devices.put(device.getMac(), device);
    }

    public BaseDevice getDevice(String mac) {
        return devices.get(mac);
    }

    public int getSize() {
        return devices.size();
    }

    public void removeAllDevice() {
        for (BaseDevice device : devices.values()) {
            device.cleanObject();
        }
        devices.clear();
    }
}
