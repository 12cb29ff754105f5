/*
 * Main screen of the diffuser app: it finds one diffuser over BLE, connects to it, and hosts the
 * fog, colour, music and more fragments behind a four-tab bar. On each resume connectBluetooth
 * registers bleCallbackHelper with the shared BleManager, then either reuses a device already held
 * in DeviceConnectedBus or scans for one by name. The callback keeps only the first scan hit,
 * wraps the connected GATT in a XiangXunDevice, and stores its MAC and name; after a disconnect or
 * error it rescans. Once notifications are ready, initCommond syncs the time and queries fog,
 * light and alarm state, and the replies come back through updateFog, updateLight and the notify
 * callback. The callback is unregistered in onStop and finish, so it must be registered again on
 * resume.
 */
package com.vellenia.aromadiffuser.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.fragment.ColorFragment;
import com.vellenia.aromadiffuser.fragment.FogFragment;
import com.vellenia.aromadiffuser.fragment.LightFragment;
import com.vellenia.aromadiffuser.fragment.MoreFragment;
import com.vellenia.aromadiffuser.fragment.MusicFragment;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActiviy implements View.OnClickListener,XiangXunDevice.UpdateDeviceStatus {
    private TextView fog, light, music, more;
    /**
     * Root layout whose background image is swapped when the fog, light or music tab is chosen.
     */
    private LinearLayout homebg;
    private ProgressBar progress_bar;
    private String address;
    /**
     * Fragment now visible in R.id.fragment_view; showFragment compares against it to hide the old
     * tab and skip reselection.
     */
    private Fragment currentFragment = null;
    private FogFragment fogFragment;
    private ColorFragment colorFragment;
    private MusicFragment musicFragment;
    private MoreFragment moreFragment;
    private LightFragment lightFragment;
    /**
     * Cached device wrapper, reassigned on connect, in getXiangXunDevice and in initCommond; it
     * can be null before the first connection.
     */
    private XiangXunDevice xiangXunDevice;
    private Timer timer;
    private BleManager bleManager;
    /**
     * Holds at most one device and works as a guard: while it is non-empty, further scan results
     * are ignored, and it is cleared whenever the link is lost so the next scan hit is accepted.
     */
    private List<BluetoothDevice> filter = new ArrayList<BluetoothDevice>();
    private final int UPDATE_UI = 5;
    private final int SCAN_BLUETOOTH = 2;
    /**
     * Latched alarm flag: once a notification reports "01" it stays true until queryAlarmList
     * resets it before a new alarm query.
     */
    private boolean isHaveAlarm = false;
    private Dialog agreementDialog;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fragment state is deliberately not saved
    }

    /**
     * Shows the spinner and starts a scan filtered by the three advertised name strings; results
     * arrive in scanDeviceCallBack.
     */
    private void scanBleDevice() {
        if (progress_bar != null)
            progress_bar.setVisibility(View.VISIBLE);
        BleManager.getInstance(this).scanDevice(new String[]{"Aroma", "Youngdo_Ble", "youngdo-Aroma"});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MAC or address passed by the launching screen; the connection logic below looks devices
        // up by the MAC saved in preferences instead.
        address = getIntent().getStringExtra("address");
        initview();
        initlistener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the agreement check so the BLE callback is registered again on every return
        // to this screen, since onStop removed it.
        connectBluetooth();
        // Status 1 means the user accepted; the isShowing test stops a second dialog from stacking
        // on top when the activity resumes while one is still open.
        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getUserAgarmentStatus() != 1
                && (agreementDialog == null || !agreementDialog.isShowing())) {
            userAgreementDialog();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(SCAN_BLUETOOTH);
        super.onDestroy();
    }

    private void initlistener() {
        fog.setOnClickListener(this);
        music.setOnClickListener(this);
        light.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    /**
     * Looks the device up in DeviceConnectedBus by the MAC last saved in preferences, caching it
     * in xiangXunDevice; returns null if the bus holds nothing under that MAC.
     */
    public XiangXunDevice getXiangXunDevice() {
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        xiangXunDevice = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        return xiangXunDevice;
    }

    private void initview() {
        fog = (TextView) findViewById(R.id.home_fog);
        light = (TextView) findViewById(R.id.home_light);
        music = (TextView) findViewById(R.id.home_music);
        more = (TextView) findViewById(R.id.home_more);
        homebg = (LinearLayout) findViewById(R.id.home_bg);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        // All four fragments are built once and then only hidden or shown, so each keeps its state
        // across tab switches.
        fogFragment = new FogFragment();
        colorFragment = new ColorFragment();
        musicFragment = new MusicFragment();
        moreFragment = new MoreFragment();
        // Fog is the starting tab, so its icon and yellow text are set here to match.
        showFragment(fogFragment);
        fog.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fogclick), null, null);
        fog.setTextColor(Color.parseColor("#FFF100"));
    }

    @Override
    public void onClick(View view) {
        // Each case shows its fragment, gives the chosen tab its selected icon and #FFF100 text,
        // and resets the other three to white; the more tab leaves the background as it was.
        switch (view.getId()) {
            case R.id.home_fog:
                showFragment(fogFragment);
                homebg.setBackgroundResource(R.mipmap.bg);
                fog.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fogclick), null, null);
                fog.setTextColor(Color.parseColor("#FFF100"));
                fog.invalidate();
                light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.light), null, null);
                light.setTextColor(Color.WHITE);
                light.invalidate();
                music.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.music), null, null);
                music.setTextColor(Color.WHITE);
                music.invalidate();
                more.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more), null, null);
                more.setTextColor(Color.WHITE);
                more.invalidate();
                break;
            case R.id.home_light:
                showFragment(colorFragment);
                homebg.setBackgroundResource(R.mipmap.light_bg);
                fog.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fog), null, null);
                fog.setTextColor(Color.WHITE);
                light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lightselect), null, null);
                light.setTextColor(Color.parseColor("#FFF100"));
                music.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.music), null, null);
                music.setTextColor(Color.WHITE);
                more.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more), null, null);
                more.setTextColor(Color.WHITE);
                break;
            case R.id.home_more:
                showFragment(moreFragment);
                fog.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fog), null, null);
                fog.setTextColor(Color.WHITE);
                light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.light), null, null);
                light.setTextColor(Color.WHITE);
                music.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.music), null, null);
                music.setTextColor(Color.WHITE);
                more.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_selected), null, null);
                more.setTextColor(Color.parseColor("#FFF100"));
                break;
            case R.id.home_music:
                showFragment(musicFragment);
                homebg.setBackgroundResource(R.mipmap.light_bg);
                fog.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fog), null, null);
                fog.setTextColor(Color.WHITE);
                light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.light), null, null);
                light.setTextColor(Color.WHITE);
                music.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.musicselect), null, null);
                music.setTextColor(Color.parseColor("#FFF100"));
                more.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more), null, null);
                more.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Reselecting the current fragment does nothing; otherwise the old one is hidden and the new
     * one is added on first use or just shown afterwards, so fragments are never re-added.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != fragment) {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            currentFragment = fragment;
            if (!fragment.isAdded()) {
                ft.add(R.id.fragment_view, fragment).show(fragment).commit();
            } else {
                ft.show(fragment).commit();
            }
        }
    }
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {
            // connect only to the first scanned device
            if (filter.size() == 0) {
                filter.add(bluetoothDevice);
                bleManager.stopScan();
                bleManager.connectDevice(bluetoothDevice.getAddress());
            }
        }
        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            // Wraps the live GATT connection and registers it in the shared bus so other screens
            // can reach the device by MAC.
            xiangXunDevice = new XiangXunDevice(MainActivity.this, bluetoothGatt);
            String devcieMac = bluetoothGatt.getDevice().getAddress();
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(xiangXunDevice);
            xiangXunDevice.setUpdateDeviceStatus(MainActivity.this);
            // initCommond is deferred until the device reports its notification setup done, so the
            // status queries have a channel to answer on.
            xiangXunDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String Mac) {
                    initCommond();
                }
            });
            xiangXunDevice.setBluetoothGatt(bluetoothGatt);
            // initCommond, queryAlarmList and getXiangXunDevice all find the device by this saved
            // MAC.
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), devcieMac);
            progress_bar.setVisibility(View.GONE);
            if (fogFragment != null) {
                fogFragment.setBleStatus(true);
                //根据蓝牙名称设置图标
                fogFragment.setProductIcon(bluetoothGatt.getDevice().getName());
            }
            if (colorFragment != null) {
                colorFragment.setProductIcon(bluetoothGatt.getDevice().getName());
            }
            //保存蓝牙名字
            SharedPreferencesHelper.saveDeviceName(getApplicationContext(), bluetoothGatt.getDevice().getName());
        }
        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            // Clears the bus and the one-device guard before rescanning, so the next scan hit can
            // start a fresh connection.
            DeviceConnectedBus.getInstance(MainActivity.this).removeAllDevice();
            filter.clear();
            if (fogFragment != null) {
                fogFragment.setBleStatus(false);
            }
            bleManager.scanDevice(new String[]{"Aroma", "Youngdo_Ble", "youngdo-Aroma"});
        }
        @Override
        public void nofifyValueCallBack(String s, BluetoothGatt bluetoothGatt, byte[] bytes) {
            super.nofifyValueCallBack(s, bluetoothGatt, bytes);
            String temp = StringHexUtils.Bytes2HexString(bytes);
            // Takes the two hex characters at positions 6 and 7 of the notification; for a payload
            // rendered as "AABBCC01…" they read "01", which marks an alarm as set.
            String alarm_device_status = temp.substring(6, 8);
            // Only ever sets the flag, so a later notification without "01" does not clear an
            // alarm already seen in this query round.
            if(!isHaveAlarm) {
                if (alarm_device_status.equalsIgnoreCase("01")) {
                    isHaveAlarm = true;
                }
            }
            if (fogFragment != null) {
                fogFragment.setAlarmStatus(isHaveAlarm);
            }
        }
        @Override
        public void onError(BluetoothGatt bluetoothGatt) {
            super.onError(bluetoothGatt);
            // Error and exception paths recover the same way as a disconnect: drop all devices,
            // clear the guard and scan again.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            filter.clear();
            bleManager.scanDevice(new String[]{"Aroma", "Youngdo_Ble", "youngdo-Aroma"});
        }

        @Override
        public void onException() {
            super.onException();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            filter.clear();
            bleManager.scanDevice(new String[]{"Aroma", "Youngdo_Ble", "youngdo-Aroma"});
        }
    };

    private void connectBluetooth() {
        // Registering here rather than in onCreate pairs with the unregister in onStop.
        bleManager = BleManager.getInstance(getApplicationContext());
        bleManager.registerCallback(bleCallbackHelper);
        // A device still connected from before is reused and resynced without scanning; otherwise
        // a scan starts and the fog tab shows the disconnected state.
        if (DeviceConnectedBus.getInstance(getApplicationContext()).getSize() > 0) {
            getXiangXunDevice().setUpdateDeviceStatus(MainActivity.this);
            initCommond();
            if (fogFragment != null) {
                fogFragment.setBleStatus(true);
                if (progress_bar != null)
                    progress_bar.setVisibility(View.GONE);
            }
        } else {
            scanBleDevice();
            if (fogFragment != null) {
                fogFragment.setBleStatus(false);
            }
        }
        //显示历史设备图标
        String deviceName = SharedPreferencesHelper.getDeviceName(getApplicationContext());
        if (fogFragment != null)
            fogFragment.setProductIcon(deviceName);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Double-press to exit: firstTime starts at 0, so the first press always shows the toast.
        // Example: a press at t=10000 ms records it; another at 11200 ms is 1200 ms later, within
        // 1500, and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 1500) {//如果两次按键时间间隔大于1.5秒，则不退出
                Toast.makeText(MainActivity.this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {//两次按键小于1.5秒时，退出应用
                finish();
            }
        }
        // Every key-up is reported as consumed, including non-back keys and the press that
        // finishes.
        return true;
    }

    /**
     * Time of the last back press that showed the exit toast, used by onKeyUp.
     */
    private long firstTime = 0;

    /**
     * Polls fog status immediately and then every 10 s on the timer thread; the null check keeps a
     * second call from creating another timer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryFogStatus();
                }
            }, 0, 10000);
        }
    }

    private void queryFogStatus() {
        if (xiangXunDevice != null) {
            xiangXunDevice.queryFogtStatus(null);
        }
    }

    @Override
    public void updateFog() {
        if (fogFragment != null) {
            fogFragment.updateUi();
        }
    }

    @Override
    public void updateLight() {
        if (colorFragment != null) {
            colorFragment.updateUi();
        }
    }

    @Override
    public void finish() {
        // Unregisters before finishing so the singleton manager stops calling back into this
        // activity.
        BleManager.getInstance(this).unRegisterCallback(bleCallbackHelper);
        super.finish();
    }

    private void queryAlarmList() {
        // Resets the latched alarm flag so the replies to this search alone decide whether an
        // alarm is shown.
        isHaveAlarm = false;
        String devicemac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        XiangXunDevice device = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(devicemac);
        if (device != null) {
            device.searchAlarmSet(null);
        }
    }

    /**
     * Returns quietly when no device is stored under the saved MAC, which is the case before the
     * first connection.
     */
    private void initCommond() {
        String devicemac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        xiangXunDevice = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(devicemac);
        if (xiangXunDevice == null) {
            //do not have device
            return;
        }
        // Time sync goes out first, then fog, light and alarm queries follow at 200, 400 and 600
        // ms, so the four requests are sent one after another rather than all at once.
        xiangXunDevice.synchronizationTime(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xiangXunDevice.queryFogtStatus(null);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xiangXunDevice.queryLightState(null);
            }
        }, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryAlarmList();
            }
        }, 600);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in connectBluetooth; while stopped, BLE events are not delivered
        // here.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    //用户协议dialog
    public void userAgreementDialog() {
        // Builds the agreement dialog from its own layout and stores it in agreementDialog so
        // onResume can tell whether it is already showing.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.user_agament_dialog, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
        agreementDialog = loadingDialog;
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        TextView yszc = (TextView) v.findViewById(R.id.view5);
        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open AgreementActivity; the "position" extra "1" or "2" selects which
                // document it shows.
                startActivity(new Intent(MainActivity.this, AgreementActivity.class).putExtra("position", "1"));
            }
        });
        TextView fwxy = (TextView) v.findViewById(R.id.view7);
        fwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AgreementActivity.class).putExtra("position", "2"));
            }
        });
        Button notUseBt = (Button) v.findViewById(R.id.notUseBt);
        notUseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the app screen; the status is not saved, so the dialog appears
                // again on the next launch.
                loadingDialog.dismiss();
                finish();
            }
        });

        Button okBt = (Button) v.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                //同意
                SharedPreferencesHelper.getInstance(MainActivity.this).saveUserAgarmentStatus(1);
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        });

        loadingDialog.show();
    }
}
