/*
 * A process-wide BLE helper built on the default Bluetooth adapter. scanDevice starts an LE scan
 * whose results are filtered by name and reported once per address. connectDevice opens a GATT
 * connection, and its state, discovery, write and notification events all arrive through one GATT
 * callback. Per-device events go to the BaseDevice that DeviceConnectedBus holds for the address,
 * most events also go to every registered BleCallbackHelper, and all of this runs on the main
 * looper. An exception from a platform call becomes an onException event.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for and connects to BLE devices on Android's LE API, and hands every event to each
 * registered BleCallbackHelper on the main thread.
 */
public class BleManager {
    private static BleManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a helper register or unregister during delivery without disturbing the
     * loop in post.
     */
    private final List<BleCallbackHelper> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Addresses already reported since the last scanDevice call, so a device that keeps
     * advertising is reported once.
     */
    private final Set<String> found = new HashSet<>();
    private String[] names = new String[0];
    private boolean scanning;

    private BleManager(Context context) {
        this.context = context;
    }

    public static synchronized BleManager getInstance(Context context) {
        // A new manager replaces the old one whenever the application context differs, and the old
        // one's registered helpers are not carried over.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BleManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerCallback(BleCallbackHelper callback) {
        // Registering the same helper twice has no effect, so it never gets one event twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unRegisterCallback(BleCallbackHelper callback) {
        callbacks.remove(callback);
    }

    /** Reports each device whose name contains one of names, ignoring case, once per scan. */
    public void scanDevice(String[] names) {
        try {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // If a scan is already running it is stopped first, so calling scanDevice again
            // restarts with the new names and an empty found set.
            if (scanning) {
                scanner.stopScan(scanCallback);
            }
            this.names = names;
            found.clear();
            scanning = true;
            scanner.startScan(scanCallback);
        } catch (Exception e) {
            onException();
        }
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        // scanning is cleared first, so results that still arrive are dropped. Helpers get
        // stopScanCallBack only if the platform call did not throw.
        scanning = false;
        try {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        } catch (Exception e) {
            onException();
            return;
        }
        post(new Event() {
            void on(BleCallbackHelper c) {
                c.stopScanCallBack();
            }
        });
    }

    public void connectDevice(String mac) {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            device.connectGatt(context, false, gattCallback);
        } catch (Exception e) {
            onException();
        }
    }

    /** Tells every helper that a BLE call threw. */
    public void onException() {
        post(new Event() {
            void on(BleCallbackHelper c) {
                c.onException();
            }
        });
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // Results that arrive when no scan is marked running, or that come from devices with
            // no name, are dropped.
            if (!scanning || name == null) {
                return;
            }
            for (String wanted : names) {
                // Matching is a substring test that ignores case: with names {"aroma"}, a device
                // called "MyAroma-01" matches. The first match ends the loop, and found.add
                // returns false for an address already reported.
                if (name.toLowerCase().contains(wanted.toLowerCase())) {
                    if (found.add(device.getAddress())) {
                        post(new Event() {
                            void on(BleCallbackHelper c) {
                                c.scanDeviceCallBack(device);
                            }
                        });
                    }
                    return;
                }
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Any status other than success closes the GATT handle, whatever the new state, and is
            // reported as onError rather than as a disconnect.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                post(new Event() {
                    void on(BleCallbackHelper c) {
                        c.onError(gatt);
                    }
                });
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // On connect, service discovery starts on the main thread. Helpers hear of the
                // connection only later, from onServicesDiscovered.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gatt.discoverServices();
                        } catch (Exception e) {
                            onException();
                        }
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is closed at once. The device's disConnected runs before the helpers'
                // disConnectedCallBack, because both are posted to the same main-thread handler in
                // that order.
                gatt.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseDevice device = device(gatt);
                        if (device != null) {
                            device.disConnected();
                        }
                    }
                });
                post(new Event() {
                    void on(BleCallbackHelper c) {
                        c.disConnectedCallBack(gatt);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            post(new Event() {
                void on(BleCallbackHelper c) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        c.connectedSuccessCallBack(gatt);
                    } else {
                        c.onError(gatt);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            written(gatt, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            written(gatt, false);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String uuid = characteristic.getUuid().toString();
            // Cloned here so the posted work sees this notification's bytes even if the
            // characteristic's value changes before it runs.
            final byte[] value = characteristic.getValue().clone();
            final String mac = gatt.getDevice().getAddress();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice device = device(gatt);
                    if (device != null) {
                        device.onNotify(uuid, value);
                    }
                }
            });
            post(new Event() {
                void on(BleCallbackHelper c) {
                    c.nofifyValueCallBack(mac, gatt, value);
                }
            });
        }
    };

    /**
     * Write completions go only to the device, not to helpers. The flag tells it whether a
     * descriptor write or a characteristic write finished.
     */
    private void written(final BluetoothGatt gatt, final boolean descriptor) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseDevice device = device(gatt);
                if (device != null) {
                    device.onWritten(descriptor);
                }
            }
        });
    }

    /**
     * Callers skip the device step when this returns null.
     */
    private BaseDevice device(BluetoothGatt gatt) {
        return DeviceConnectedBus.getInstance(context).getDevice(gatt.getDevice().getAddress());
    }

    /**
     * Delivery runs on the main looper, to each helper in registration order, so helpers never run
     * on the Bluetooth callback threads.
     */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallbackHelper callback : callbacks) {
                    event.on(callback);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void on(BleCallbackHelper callback);
    }
}
