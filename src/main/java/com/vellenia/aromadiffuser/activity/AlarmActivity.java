/*
 * Shows the alarms stored on the connected diffuser and lets the user add, edit, switch and delete
 * them, up to three. Each resume clears the list and sends a query to the device found by the
 * saved MAC. The callback parses each notification that starts with BBFF0 into one AlarmBean and
 * appends it through addAlarmToList, which drops repeated timer ids. Adding and editing hand off
 * to AddAndUpdateAlarmActivity. Switching writes the whole alarm back to the device, and deleting
 * sends a delete and then re-queries after a delay to rebuild the list.
 */
package com.vellenia.aromadiffuser.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.adapter.AlarmListViewAdapter;
import com.vellenia.aromadiffuser.bean.AlarmBean;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.aromadiffuser.weidget.RefreshSwipeMenuListView;
import com.vellenia.aromadiffuser.weidget.SwipeView;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends BaseActiviy implements SwipeView.OnTimeDeleteListener, AlarmListViewAdapter.OnCheckListener {
    /**
     * The same list object is handed to SwipeView in initView, so it is changed in place (clear
     * and add), and each change is followed by notifyDataSetChanged on the SwipeView adapter.
     */
    private List<AlarmBean> alarmBeanList = new ArrayList<>();
    private RefreshSwipeMenuListView setView1;
    private SwipeView swipeView;
    private ListView alarmListView;
    private AlarmListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before the query is sent so replies to searchAlarmSet reach
        // it. It is removed only in onDestroy.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
        queryAlarmList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    private void queryAlarmList(){
        // The list is cleared before querying because addAlarmToList rejects ids already present;
        // without the clear, an alarm changed on the device would keep its old values here.
        alarmBeanList.clear();
        swipeView.getAdapter().notifyDataSetChanged();

        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        XiangXunDevice device = (XiangXunDevice)DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        // With no connected device nothing is sent and the list stays empty.
        if(device != null){
            device.searchAlarmSet(null);
        }
    }

    private void initView(){
         setView1= findViewById(R.id.set_view1);
         swipeView = new SwipeView(this,setView1,alarmBeanList);
        swipeView.getAdapter().setOnCheckListener(this);
        swipeView.setOnTimeDeleteListener(this);
        findViewById(R.id.backBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.addBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three alarms at most, matching the ids 1 to 3 that getValidTimerId hands out.
                // The check also keeps at least one of those ids free before getValidTimerId is
                // called.
                if(alarmBeanList.size()>=3){
                    Toast.makeText(getApplicationContext(),getString(R.string.support_max_alert),Toast.LENGTH_LONG).show();
                    return;
                }
                //传入的ID 1ID必须不同
                Intent mIntent = new Intent();
                // The id is sent as a String extra, for example "2".
                mIntent.putExtra("timerId", getValidTimerId());
                mIntent.setClass(AlarmActivity.this, AddAndUpdateAlarmActivity.class);
                startActivity(mIntent);
            }
        });
    }


    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
        }
        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            // On disconnect every device is removed from the bus, so later lookups by MAC return
            // null and the null checks below skip device commands.
            DeviceConnectedBus.getInstance(AlarmActivity.this).removeAllDevice();

        }
        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {

        }
        @Override
        public void nofifyValueCallBack(String mac, BluetoothGatt gatt, byte[] value) {
            super.nofifyValueCallBack(mac, gatt, value);
            String str = StringHexUtils.Bytes2HexString(value);
            System.out.println("revice data------" + str);

                // Each field is two hex characters: 4–5 timer id, 6–7 on flag, 8–9 hour, 10–11
                // minute, 12–13 repeat, 14–15 ring, 16–17 advance time, 18–19 light switch. The
                // prefix overlaps the timer id field, so its first character must be 0. For a
                // frame "BBFF02…", the timer id field is "02".
                if (str.startsWith("BBFF0")) {
                    String timerIdStr = str.substring(4, 6);
                    String openStr = str.substring(6, 8);
                    String hourStr = str.substring(8, 10);
                    String minuteStr = str.substring(10, 12);
                    String repeatStr = str.substring(12, 14);
                    String ringStr = str.substring(14, 16);
                    String advanceTimeStr = str.substring(16, 18);
                    String lightSwitchStr = str.substring(18, 20);
                    int timerId = StringHexUtils.sixteenStr2Ten(timerIdStr);
                    int open = StringHexUtils.sixteenStr2Ten(openStr);
                    int hour = StringHexUtils.sixteenStr2Ten(hourStr);
                    int minute = StringHexUtils.sixteenStr2Ten(minuteStr);
                    int repeat = StringHexUtils.sixteenStr2Ten(repeatStr);
                    int ring = StringHexUtils.sixteenStr2Ten(ringStr);
                    int advanceTime = StringHexUtils.sixteenStr2Ten(advanceTimeStr);
                    int lightSwitch = StringHexUtils.sixteenStr2Ten(lightSwitchStr);

                    AlarmBean a = new AlarmBean(timerId);
                    a.setTimeId(timerId);
                    a.setRepeat(repeat);
                    a.setOpen(open == 1);
                    a.setHour(hour);
                    a.setMinute(minute);
                    a.setRingIndex(ring);
                    a.setAdvanceTime(advanceTime);
                    a.setLightSwitch(lightSwitch);

                    // An all-zero span from character 6 to 21 marks an empty slot, and it is not
                    // listed. The frame must be at least 22 hex characters (11 bytes); a shorter
                    // frame makes substring throw.
                    if(str.substring(6,22).equalsIgnoreCase("0000000000000000"))
                        return;
                    addAlarmToList(a);

                }
        }
    };

    /**
     * Scans the whole list by timer id. If the id is already there, the bean already listed is
     * kept and the new one is dropped.
     */
    private void addAlarmToList(AlarmBean a){
        boolean isExist = false;
        for (AlarmBean item : alarmBeanList) {
            if(item.getTimeId()==a.getTimeId())
                isExist = true;
        }
        if(isExist)
            return;

        alarmBeanList.add(a);
        swipeView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getApplicationContext(),AddAndUpdateAlarmActivity.class);
        Bundle bundle = new Bundle();
        // The click position is one above the list index, so position 1 opens alarmBeanList[0].
        // The bean goes in a Bundle, and isEdit tells the editor to update an alarm rather than
        // add one.
        bundle.putSerializable("AlarmBean",alarmBeanList.get(position-1));
        intent.putExtra("AlarmBeanListBunlde",bundle);
        intent.putExtra("isEdit",true);
        startActivity(intent);
    }

    /**
     * Returns the lowest of "1", "2" and "3" that no listed alarm uses. For example, with ids 1
     * and 3 listed, both are removed from idList and "2" is returned.
     */
    private String getValidTimerId(){
        List<String> idList = new ArrayList<>();
        idList.add("1");
        idList.add("2");
        idList.add("3");

        if(alarmBeanList.size()==0){
            return idList.get(0);
        }

        for (AlarmBean item : alarmBeanList) {
            String currentId = String.valueOf(item.getTimeId());
            if(idList.contains(currentId)){
                idList.remove(currentId);
            }
        }
        return idList.get(0);
    }


    @Override
    public void onSwitchClick(int position, boolean isChecked) {
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        final XiangXunDevice xiangXunDevice = (XiangXunDevice)DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        // The bean is changed locally even when no device is found, so the list can differ from
        // the device until the next query.
        AlarmBean a = alarmBeanList.get(position);
        a.setOpen(isChecked);

        if(xiangXunDevice != null){
            try {
                // The whole alarm is written back with only the on flag changed, because setAlarm
                // takes every field. Fifty milliseconds later closeAlarmRing is sent on the same
                // device.
                xiangXunDevice.setAlarm(a.getTimeId(), a.isOpen,a.getHour(),
                        a.getMinute(), a.getRepeat(), a.getRingIndex(),a.getAdvanceTime(), a.getLightSwitch(),null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xiangXunDevice.closeAlarmRing(null);
                    }
                },50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeDelete(final int position) {
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        XiangXunDevice xiangXunDevice = (XiangXunDevice)DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);

        try {
            // The try also catches an out-of-range position from get.
            int timeId = alarmBeanList.get(position).getTimeId();
            if(xiangXunDevice != null)
                xiangXunDevice.delAlarm(timeId,null);

            // The list is not edited locally. After 200 ms queryAlarmList clears it and rebuilds
            // it from the device's replies. With no device connected, this leaves the list empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryAlarmList();
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
