/*
 * Wraps one BluetoothGatt link whose subclass names the service, write and notify characteristics
 * and handles unclaimed data. sendCommand turns hex text into bytes, queues it and may register a
 * Pending reply matcher. writeNext sends queued bytes one at a time, and the owner must call
 * onWritten from the GATT write callback so the next command goes out. setBluetoothGatt first
 * writes the notification descriptor, and that write holds the queue in the same way. onNotify
 * gives each notification to the first Pending it matches, otherwise to analysisData, and
 * cleanObject empties both lists and disconnects.
 */
package com.vellenia.blelibrary.base.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * One connected peripheral. Commands are written one at a time in order; each reply is matched to
 * the oldest command waiting for it, and anything unmatched goes to analysisData.
 */
public abstract class BaseDevice {
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    protected Context context;
    private BluetoothGatt bluetoothGatt;
    private final String mac;
    private NotificationFilsh notificationFilsh;
    private final LinkedList<byte[]> writes = new LinkedList<>();
    private final List<Pending> pending = new ArrayList<>();
    /**
     * It is true while a write the stack accepted has not yet been reported through onWritten.
     * sendCommand starts writeNext only when it is false.
     */
    private boolean writing;

    public BaseDevice(Context context, BluetoothGatt bluetoothGatt) {
        this.context = context;
        this.bluetoothGatt = bluetoothGatt;
        // The MAC is fixed from the first gatt. setBluetoothGatt swaps the gatt later, but getMac
        // keeps this value.
        this.mac = bluetoothGatt.getDevice().getAddress();
    }

    public abstract String getNotifyUUID();

    public abstract String getServiceUUID();

    public abstract String getWriteUUID();

    public abstract void disConnected();

    public abstract void analysisData(String deviceMac, byte[] data);

    public String getMac() {
        return mac;
    }

    public void setNotificationFilsh(NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
    }

    /**
     * Enables notifications on the notify characteristic; NotificationFilsh follows once the
     * descriptor is written.
     */
    public void setBluetoothGatt(BluetoothGatt gatt) {
        bluetoothGatt = gatt;
        try {
            BluetoothGattCharacteristic notify = characteristic(getNotifyUUID());
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // writing takes writeDescriptor's result, so commands sent before onWritten(true) stay
            // queued instead of starting a second write.
            writing = gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            // A missing service, characteristic or descriptor leads to a null dereference, which
            // ends up here and is reported to BleManager.
            BleManager.getInstance(context).onException();
        }
    }

    protected <T> void sendCommand(String hexCmd, AnalyticDataInterface.ReturnDataInterface<T> callBack,
                                   AnalyticDataInterface<T> analytic) {
        if (analytic != null) {
            // Only commands with an analytic expect a reply. A command without one is written, but
            // nothing waits for its answer.
            pending.add(new Pending(analytic, callBack));
        }
        // Characters are taken in pairs, so "AA0102" becomes three bytes and a trailing odd
        // character is dropped.
        writes.add(StringHexUtils.hexStr2Bytes(hexCmd));
        if (!writing) {
            writeNext();
        }
    }

    private void writeNext() {
        // writing is reset so the loop can run. Each pass polls one command, and a write the stack
        // refuses (false) is discarded and the next is tried. With queue [A, B], if A is refused
        // and B accepted, writing ends true and waits for onWritten.
        writing = false;
        while (!writing && !writes.isEmpty()) {
            try {
                BluetoothGattCharacteristic write = characteristic(getWriteUUID());
                write.setValue(writes.poll());
                writing = bluetoothGatt.writeCharacteristic(write);
            } catch (Exception e) {
                BleManager.getInstance(context).onException();
                // writing stays false here and the commands not yet polled remain queued. The next
                // sendCommand or onWritten calls writeNext again.
                return;
            }
        }
    }

    /** The last write (a command or the notification descriptor) is done. */
    public void onWritten(boolean descriptor) {
        // descriptor is true for the notification-enable write, and that is when the listener is
        // told the device can take commands.
        if (descriptor && notificationFilsh != null) {
            notificationFilsh.notificationFilsh(mac);
        }
        // In both cases the next queued command is sent after the current write completes.
        writeNext();
    }

    @SuppressWarnings("unchecked")
    public void onNotify(String uuid, byte[] value) {
        // Bytes 0xAA, 0x01 give "AA01". The UUID is compared ignoring case, but the prefix match
        // against getTopString is case-sensitive.
        String hex = StringHexUtils.Bytes2HexString(value);
        for (Pending p : pending) {
            if (p.analytic.notifiUuId().equalsIgnoreCase(uuid) && hex.startsWith(p.analytic.getTopString())) {
                // Returning right after the removal stops the for-each from going on over the
                // changed list. Only the earliest matching Pending is consumed, so two waiting
                // commands with the same prefix are answered oldest first.
                pending.remove(p);
                // Pending stores raw types, so the result reaches the callback unchecked. The
                // matching type of analytic and callback is enforced only by sendCommand's
                // signature.
                Object result = p.analytic.analyticData(hex);
                if (p.callBack != null) {
                    p.callBack.returnData(result);
                }
                return;
            }
        }
        // Notifications no Pending claims, including those on other UUIDs, go to the subclass with
        // this device's MAC.
        analysisData(mac, value);
    }

    public void cleanObject() {
        // The queues are emptied before disconnecting, so a later onWritten finds nothing left to
        // send.
        writes.clear();
        pending.clear();
        bluetoothGatt.disconnect();
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        // The characteristic is looked up under getServiceUUID. getService returns null for an
        // absent service, so this throws, and callers catch it.
        return bluetoothGatt.getService(UUID.fromString(getServiceUUID())).getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Pairs a reply matcher with its callback, which may be null.
     */
    private static class Pending {
        final AnalyticDataInterface analytic;
        final AnalyticDataInterface.ReturnDataInterface callBack;

        Pending(AnalyticDataInterface analytic, AnalyticDataInterface.ReturnDataInterface callBack) {
            this.analytic = analytic;
            this.callBack = callBack;
        }
    }

    public interface DeviceOffListener {
        void onOff(boolean isOff);

        void updateUi();
    }
}
