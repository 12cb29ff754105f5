/*
 * A screen that creates or edits one alarm and sends it to the connected diffuser. onCreate takes
 * the AlarmBean from the intent bundle when "isEdit" is true, or builds a new, enabled one from
 * the "timerId" extra. The hour and minute wheels, the repeat and ring sub-screens (opened with
 * startActivityForResult) and the light switch all write straight into that bean. With the light
 * switch on, the Done button first checks whether the alarm falls within 30 minutes and may ask
 * for confirmation; otherwise it saves at once. Saving goes through addAlarm, which calls setAlarm
 * on the device found by the stored MAC and closes the screen 100 ms later.
 */
package com.vellenia.aromadiffuser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.bean.AlarmBean;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.CalendarUtil;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.aromadiffuser.weidget.HourCycleWheelView;
import com.vellenia.aromadiffuser.weidget.MintesCycleWheelView;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddAndUpdateAlarmActivity extends BaseActiviy {

    private HourCycleWheelView hourCycleWheel;
    private Switch lightSwitchBt;
    private MintesCycleWheelView minitesCycleWheel;
    private RelativeLayout repeatView, alarmRingView, lightView;
    private AlarmBean alarmBean;
    /**
     * Request codes that let onActivityResult tell the repeat result from the ring result.
     */
    private final int REPEAT_MODEL = 1;
    private final int ALARM_RING = 2;
    private TextView repetModel;
    private TextView ringSelectView;
    private int currentRepeat = 0;
    /**
     * Decides where alarmBean comes from in onCreate and which title initView shows.
     */
    private boolean isEdit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        Intent intent =getIntent();
        if(intent!=null){
            isEdit = intent.getBooleanExtra("isEdit",false);
            if(isEdit){
                Bundle bundle = intent.getBundleExtra("AlarmBeanListBunlde");
                alarmBean = (AlarmBean) bundle.get("AlarmBean");
            }else{
                String timerId = intent.getStringExtra("timerId");
                // sixteenStr2Ten converts the timerId extra into the int id that the new bean is
                // built with.
                alarmBean = new AlarmBean(StringHexUtils.sixteenStr2Ten(timerId));
                alarmBean.setOpen(true);
            }
        }
        // initView must run first, because it looks up the wheels, text views and switch that the
        // following calls fill from alarmBean.
        initView();
        initHourCycleWheelData();
        initMintesCycleWheelData();
        setRepeatModel();
        setAlarmMode(alarmBean.getRingIndex());
    }

    private void initView() {
        Button backBt = findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button doneBt = findViewById(R.id.doneBt);
        doneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the wake-up light on, today's date plus the chosen time is built into a
                // "yyyy-MM-dd HH:mm:ss" string for setLightModeInfo. For example, hour 7 and
                // minute 5 become "07" and "05", so the string ends in " 07:05:00".
                if(alarmBean.getLightSwitch()==1){
                    int year = CalendarUtil.getYear();
                    int month = CalendarUtil.getMonth();
                    int day = CalendarUtil.getDay();
                    int hour = alarmBean.getHour();
                    int minites = alarmBean.getMinute();
                    String yearT = year+"";
                    String monthT = (month < 9 ? "0" : "") + month;
                    String dayT = (day < 9 ? "0" : "") + day;
                    String hourT = (hour < 9 ? "0" : "") + hour;
                    String minitesT = (minites < 9 ? "0" : "") + minites;
                    String secondT = "00";
                    String alarmDate = (yearT+"-"+monthT+"-"+dayT+" "+hourT+":"+minitesT+":"+secondT);
                    setLightModeInfo(alarmDate);
                }else{
                    addAlarm();
                }
            }
        });
        hourCycleWheel = (HourCycleWheelView) findViewById(R.id.hourCycleWheel);
        minitesCycleWheel = (MintesCycleWheelView) findViewById(R.id.minitesCycleWheel);
        repeatView = (RelativeLayout) findViewById(R.id.repeatView);
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddAndUpdateAlarmActivity.this, RepeatActivity.class);
                intent.putExtra("repeat", alarmBean.repeat);
                startActivityForResult(intent, REPEAT_MODEL);
            }
        });
        repetModel = (TextView) findViewById(R.id.repetModel);
        alarmRingView = (RelativeLayout) findViewById(R.id.alarmRingView);
        alarmRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddAndUpdateAlarmActivity.this, AlarmRingActivity.class);
                intent.putExtra("ringIndex", alarmBean.ringIndex);
                startActivityForResult(intent, ALARM_RING);
            }
        });
        TextView view = findViewById(R.id.titleName);
        if(isEdit){
            view.setText(getString(R.string.change_alarm));
        }else{
            view.setText(getString(R.string.add_alarm));
        }
        ringSelectView = (TextView) findViewById(R.id.ringSelectView);
        lightView = (RelativeLayout) findViewById(R.id.lightView);
        // The light row is shown only when the stored device name equals "youngdo-Aroma", ignoring
        // case. Otherwise the switch is hidden, and lightSwitch keeps whatever value the bean
        // already holds.
        if (SharedPreferencesHelper.getDeviceName(getApplicationContext()).equalsIgnoreCase("youngdo-Aroma")) {
            lightView.setVisibility(View.VISIBLE);
        } else {
            lightView.setVisibility(View.GONE);
        }
        lightSwitchBt = (Switch) findViewById(R.id.switchBt);
        // Checked maps to lightSwitch 1 and unchecked to 0. The setChecked call in setRepeatModel
        // can also fire this listener, but it only writes back the value the bean already has.
        lightSwitchBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alarmBean.setLightSwitch(1);
                } else {
                    alarmBean.setLightSwitch(0);
                }
            }
        });
    }

    /**
     * Looks up the device registered under the saved MAC in DeviceConnectedBus and, if one is
     * found, sends every bean field through setAlarm; any exception is only printed.
     */
    private void addAlarm() {
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        XiangXunDevice device = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(deviceMac);
        if (device != null) {
            try {
                device.setAlarm(alarmBean.getTimeId(), alarmBean.isOpen, alarmBean.getHour(), alarmBean.getMinute(), alarmBean.getRepeat(), alarmBean.getRingIndex(), alarmBean.getAdvanceTime(), alarmBean.getLightSwitch(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The screen closes after 100 ms whether or not a device was found and whether or not the
        // send succeeded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Builds the labels "00" to "23", so a wheel position equals the hour value and can be stored
     * in the bean directly; the wheel starts at the bean's current hour.
     */
    public void initHourCycleWheelData() {
        List<String> labelsList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                labelsList.add("0" + i);
            } else {
                labelsList.add(i + "");
            }

        }
        hourCycleWheel.setLabels(labelsList);
        hourCycleWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        hourCycleWheel.setCycleEnable(true);
        hourCycleWheel.setSelection(alarmBean.getHour());
        // setWheelSize can throw CycleWheelViewException; the error is printed and setup
        // continues.
        try {
            hourCycleWheel.setWheelSize(7);
        } catch (HourCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourCycleWheel.setAlphaGradual(0.6f);
        hourCycleWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        hourCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        hourCycleWheel.setOnWheelItemSelectedListener(new HourCycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                alarmBean.setHour(position);
            }
        });
    }

    /**
     * Uses the same setup as the hour wheel, with 60 labels "00" to "59", so a position again
     * equals the minute.
     */
    public void initMintesCycleWheelData() {
        List<String> labelsList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                labelsList.add("0" + i);
            } else {
                labelsList.add(i + "");
            }

        }
        minitesCycleWheel.setLabels(labelsList);
        minitesCycleWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        minitesCycleWheel.setCycleEnable(true);
        minitesCycleWheel.setSelection(alarmBean.getMinute());
        try {
            minitesCycleWheel.setWheelSize(7);
        } catch (MintesCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minitesCycleWheel.setAlphaGradual(0.6f);
        minitesCycleWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        minitesCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        minitesCycleWheel.setOnWheelItemSelectedListener(new MintesCycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                alarmBean.setMinute(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is applied only when RESULT_OK arrives with data. A missing extra falls back to
        // repeat 0 or ring 1, and each case then refreshes its label.
        switch (requestCode) {
            case REPEAT_MODEL:
                if (data != null && resultCode == RESULT_OK) {
                    alarmBean.repeat = data.getIntExtra("repeat", 0);
                    setRepeatModel();
                }
                break;
            case ALARM_RING:
                if (data != null && resultCode == RESULT_OK) {
                    int ring = data.getIntExtra("ringIndex", 1);
                    alarmBean.ringIndex = ring;
                    setAlarmMode(ring);
                }
        }
    }

    private void setRepeatModel() {
        String repeatInfo = null;
        // Repeat 0 shows the repeat1 string; any other value is turned into weekday text by
        // CalendarUtil.getWeekString.
        if (alarmBean.repeat == 0) {
            repetModel.setText(R.string.repeat1);
        } else {
            repeatInfo = CalendarUtil.getWeekString(AddAndUpdateAlarmActivity.this, alarmBean.repeat);
            repetModel.setText(repeatInfo);
        }
        // Also syncs the light switch with the bean, because onCreate calls this method once to
        // set the initial screen state.
        if (alarmBean.getLightSwitch() == 1) {
            lightSwitchBt.setChecked(true);
        } else {
            lightSwitchBt.setChecked(false);
        }
    }

    private void setAlarmMode(int ringIndex) {
        String ringModelName = "";
        // Ring 1 shows forest, 2 ocean and 3 sunrise; any other index leaves the label empty.
        if (ringIndex == 3) {
            ringModelName = getString(R.string.sunrise);
        } else if (ringIndex == 2) {
            ringModelName = getString(R.string.ocean);
        } else if (ringIndex == 1) {
            ringModelName = getString(R.string.forest);
        }
        ringSelectView.setText(ringModelName);
    }

    private void setLightModeInfo(String date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and then re-parsing the current time drops its milliseconds, so both
            // dates are compared at whole-second precision.
            Date now = sf.parse(sf.format(new Date()));
            Date alarmTime = sf.parse(date);
            long diff = alarmTime.getTime() - now.getTime();
            // Below 30 minutes (1,800,000 ms) the dialog asks first. For example, now 06:50:00 and
            // alarm 07:05:00 give 900,000 ms, which shows the dialog, while an alarm at 08:00:00
            // gives 4,200,000 ms and saves directly. A time earlier today gives a negative
            // difference, which also shows the dialog.
            if (diff < 1000 * 60 * 30) {
                wake_up_light_tips();
            } else {
                addAlarm();
            }

        } catch (ParseException e) {
            // On a parse failure, neither the dialog nor the save happens.
            e.printStackTrace();
        }
    }

    /**
     * 设置提示信息弹窗
     */
    public void wake_up_light_tips() {
        // Cancel only closes the dialog and leaves the screen open with nothing sent. Confirm
        // saves through addAlarm, which then closes the screen 100 ms later.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.add_alarm_tips_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        Button sureBt = v.findViewById(R.id.sureBt);
        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        // The dialog's content is the dialog_view layout, stretched to match its parent in both
        // directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAlarm();
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }
}
