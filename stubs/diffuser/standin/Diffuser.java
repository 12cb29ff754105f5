/*
 * Stand-in for the aroma diffuser, a BLE device, played on Robolectric's Bluetooth shadows: it
 * advertises a name and address, accepts the connection, offers service ae00 with write ae01 and
 * notify ae02, decodes each frame the app writes, keeps the state those commands set and answers
 * from it. Its clock comes from the app's time sync and moves on with advanceMinutes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Diffuser {
    static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    /** Every frame written to it, as upper-case hex, in order. */
    public final List<String> received = new ArrayList<>();
    public boolean fogOn, continuous, lightOn, rhythm, ringing;
    public int fogLevel, timerMinutes, red, green, blue, lightMode, brightness, ringPlaying;
    public int sequence = 0xFF;
    /** Per slot: open, hour, minute, repeat, ring, advance, light; null when free. */
    public final int[][] alarms = new int[3][];
    public LocalDateTime clock = LocalDateTime.of(2026, 1, 1, 0, 0);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Diffuser(String name, String mac) {
        this.name = name;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Found by the scan running now and by every later one. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, null, -60, 0L);
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
    }

    /** Drops the connection, as when it is switched off or goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Moves its clock on minute by minute; a due alarm rings until E0 closes it. */
    public void advanceMinutes(int minutes) {
        for (int i = 0; i < minutes; i++) {
            clock = clock.plusMinutes(1);
            for (int[] alarm : alarms) {
                if (alarm != null && alarm[0] == 1 && alarm[1] == clock.getHour() && alarm[2] == clock.getMinute()
                        && (alarm[3] == 0 || (alarm[3] & 1 << clock.getDayOfWeek().getValue()) != 0)) {
                    ringing = true;
                }
            }
            if (ringing) {
                send(0xE0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(notify);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                final byte[] frame = c.getValue().clone();
                app.onCharacteristicWrite(gatt, c, status);
                handler.post(() -> receive(frame));
            }
        });
        handler.post(() -> shadowOf(g).notifyConnection(mac));
    }

    private void receive(byte[] frame) {
        int[] f = new int[frame.length];
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < frame.length; i++) {
            f[i] = frame[i] & 0xFF;
            hex.append(String.format("%02X", f[i]));
        }
        received.add(hex.toString());
        if (f[0] == 0x73) {
            receive73(f);
        } else if (f[0] == 0xAA && f.length >= 11 && f[10] == 0xFF && (f.length == 11 || crc8(frame, 11) == f[11])) {
            apply(f[1], Arrays.copyOfRange(f, 2, 10));
        }
    }

    private void receive73(int[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        if ((sum & 0xFF) != f[f.length - 1]) {
            return;
        }
        if (f[1] == 0x03) {
            red = f[2];
            green = f[3];
            blue = f[4];
        } else if (f[1] == 0x05) {
            fogOn = f[2] == 1;
        } else if (f[1] == 0x06) {
            lightMode = f[2];
        }
    }

    private void apply(int tag, int[] c) {
        switch (tag) {
            case 0xF1:
                fogOn = c[0] == 1;
                fogLevel = fogOn ? Math.max(fogLevel, 1) : 0;
                if (!fogOn) {
                    continuous = false;
                    timerMinutes = 0;
                }
                break;
            case 0xF2:
                timerMinutes = c[0] * 60;
                break;
            case 0xF3:
                continuous = c[0] == 1;
                break;
            case 0xF4:
                fogLevel = c[0];
                break;
            case 0xF5:
                send(0xF5, fogOn ? 1 : 0, timerMinutes >> 8, timerMinutes & 0xFF, continuous ? 1 : 2, fogLevel);
                break;
            case 0xF6:
                lightOn = c[0] == 1;
                break;
            case 0xF7:
                red = c[0];
                green = c[1];
                blue = c[2];
                lightMode = 0;
                break;
            case 0xF8:
                if (name.equals("youngdo-Aroma")) {
                    lightMode = c[0];
                } else {
                    rhythm = c[0] == 1;
                    lightMode = rhythm ? 2 : 0;
                }
                break;
            case 0xF9:
                send(0xF9, lightOn ? 1 : 0, red, green, blue, lightMode, brightness, sequence);
                break;
            case 0xFA:
                lightMode = 1;
                break;
            case 0xFB:
                brightness = c[0];
                break;
            case 0xFC:
                sequence = c[0];
                lightMode = 0;
                break;
            case 0xFD:
                alarms[c[0] - 1] = Arrays.copyOfRange(c, 1, 8);
                break;
            case 0xFE:
                alarms[c[0] - 1] = null;
                break;
            case 0xFF:
                for (int slot = 0; slot < alarms.length; slot++) {
                    int[] a = alarms[slot] == null ? new int[7] : alarms[slot];
                    send(0xFF, slot + 1, a[0], a[1], a[2], a[3], a[4], a[5], a[6], 0);
                }
                break;
            case 0xE0:
                ringing = false;
                break;
            case 0xE1:
                clock = LocalDateTime.of(c[0] << 8 | c[1], c[2], c[3], c[4], c[5], c[6]);
                break;
            case 0xE2:
                ringPlaying = c[0];
                break;
        }
    }

    /** Notifies BB, tag and the values; a ring (tag E0) goes out as E0 and seven zero bytes. */
    private void send(int tag, int... values) {
        byte[] bytes = new byte[values.length + (tag == 0xE0 ? 1 : 2)];
        int i = 0;
        if (tag != 0xE0) {
            bytes[i++] = (byte) 0xBB;
        }
        bytes[i++] = (byte) tag;
        for (int value : values) {
            bytes[i++] = (byte) value;
        }
        handler.post(() -> {
            notify.setValue(bytes);
            app.onCharacteristicChanged(gatt, notify, bytes);
        });
    }

    private static int crc8(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? crc >> 1 ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }
}
