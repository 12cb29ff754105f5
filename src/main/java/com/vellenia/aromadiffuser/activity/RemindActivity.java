/*
 * Full-screen alarm-ringing screen that shows the current time as HH:mm. When the ripple view is
 * tapped, it tells the device saved in preferences to close its alarm and then finishes. onCreate
 * loads the layout, init looks up the views, and initView attaches the click listener and draws
 * the time. onResume redraws the time so it is current whenever the screen comes back to the
 * front.
 */
package com.vellenia.aromadiffuser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.aromadiffuser.view.RippleView;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.aromadiffuser.untils.CalendarUtil;

/**
 *  闹钟响起界面 ，点击关闭闹钟并关闭界面
 */

public class RemindActivity extends Activity implements View.OnClickListener{


    private RippleView rippleView;
    private TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the platform throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_remind);
        init();
        initView();
    }



    @Override
    protected void onResume() {
        super.onResume();
        //时间更改
        if (timeText != null) {
            setTimeText();
        }
    }

    private void init() {

        rippleView = (RippleView) findViewById(R.id.rippleView);
        timeText = (TextView) findViewById(R.id.time_text);

    }

    private void initView() {
        rippleView.setOnClickListener(this);
        setTimeText();
    }

    private void setTimeText() {
        int hour = CalendarUtil.getHours();
        int minit = CalendarUtil.getMinites();
        // Each part below 10 gets a leading zero, e.g. hour 9 and minute 5 give "09:05", while
        // hour 14 and minute 5 give "14:05".
        if (hour < 10 && minit < 10) {
            timeText.setText("0" + hour + ":" + "0" + minit);
        } else if (hour>= 10 && minit < 10) {
            timeText.setText(hour + ":" + "0" + minit);
        } else if (hour < 10 && minit >= 10) {
            timeText.setText("0" + hour + ":" + minit);
        } else {
            timeText.setText(hour + ":" + minit);
        }
    }

    @Override
    public void onClick(View view) {
        // The device is looked up by the MAC saved in preferences, cast to XiangXunDevice, and may
        // come back null.
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        //获取设备，关闭闹钟
        XiangXunDevice device = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        switch (view.getId()) {
            case R.id.rippleView:
                // With no device found, nothing is sent and the screen just closes.
                if (device != null) {
                   device.closeAlarm(null);
                }
                // finish runs whether or not a close command was sent, so one tap always dismisses
                // the screen.
                finish();
                break;
        }
    }


}
