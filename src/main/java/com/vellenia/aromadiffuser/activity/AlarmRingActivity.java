/*
 * Lets the user pick one of three alarm ring tones, plays each choice on the connected device, and
 * returns the pick to the caller. The incoming "ringIndex" extra preselects a row. A row click
 * stores its index, shows only that row's check button and plays that tone. Both the title back
 * button and the hardware back key return ringIndex with RESULT_OK. The rows map in reverse: the
 * first row is 3 and the third is 1.
 */
package com.vellenia.aromadiffuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.blelibrary.DeviceConnectedBus;

import java.util.ArrayList;
import java.util.List;

public class AlarmRingActivity extends BaseActiviy implements View.OnClickListener {
    /**
     * Parallel lists: the row at index i pairs with the check button at index i.
     */
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    private List<Button> buttons = new ArrayList<>();
    private LinearLayout rView1, rView2, rView3;
    private Button bt1, bt2, bt3, titleLeftButton;
    private boolean select = false;
    private TextView titleText;
    /**
     * 0 means no tone chosen, and then no button is shown. Row clicks set 1, 2 or 3.
     */
    private int ringIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_ring);
        initView();
        // setOnClickListener also hides every button, so it must run before initButton, which then
        // shows the preselected one.
        setOnClickListener();
        initButton();
    }

    private void initButton() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        ringIndex = intent.getIntExtra("ringIndex", 0);
        // Reverse mapping: 3 marks the first row, 2 the second and 1 the third. Any other value
        // leaves every button hidden.
        if (ringIndex == 3) {
            bt1.setSelected(true);
            bt1.setVisibility(View.VISIBLE);
        }
        if (ringIndex == 2) {
            bt2.setSelected(true);
            bt2.setVisibility(View.VISIBLE);
        }
        if (ringIndex == 1) {
            bt3.setSelected(true);
            bt3.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        titleLeftButton = findViewById(R.id.backBt);
        titleText = findViewById(R.id.title_text);
        titleText.setText(this.getResources().getText(R.string.alarm_ring));
        rView1 = findViewById(R.id.repeat_view1);
        rView2 = findViewById(R.id.repeat_view2);
        rView3 = findViewById(R.id.repeat_view3);
        linearLayouts.add(rView1);
        linearLayouts.add(rView2);
        linearLayouts.add(rView3);

        bt1 = findViewById(R.id.repeat_bt1);
        bt2 = findViewById(R.id.repeat_bt2);
        bt3 = findViewById(R.id.repeat_bt3);
        buttons.add(bt1);
        buttons.add(bt2);
        buttons.add(bt3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back returns the same result as the title button, so the choice is kept
            // however the screen is left.
            Intent result = new Intent();
            result.putExtra("ringIndex", this.ringIndex);
            setResult(Activity.RESULT_OK, result);
            this.finish();
        }
        return super.onKeyDown(keyCode, e);
    }

    private void setOnClickListener() {
        titleLeftButton.setOnClickListener(this);
        for (LinearLayout item : linearLayouts) {
            item.setOnClickListener(this);
        }
        for (Button item : buttons) {
            item.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                final Intent result = new Intent();
                result.putExtra("ringIndex", this.ringIndex);
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            case R.id.repeat_view1:
                ringIndex = 3;
                // Clearing all buttons first keeps exactly one check mark visible.
                cleanButton();
                bt1.setSelected(true);
                bt1.setVisibility(View.VISIBLE);
                playModeRing(3);
                break;
            case R.id.repeat_view2:
                ringIndex = 2;
                cleanButton();
                bt2.setSelected(true);
                bt2.setVisibility(View.VISIBLE);
                playModeRing(2);
                break;
            case R.id.repeat_view3:
                ringIndex = 1;
                cleanButton();
                bt3.setSelected(true);
                bt3.setVisibility(View.VISIBLE);
                playModeRing(1);
                break;
        }
    }

    private void cleanButton() {
        for (Button item : buttons) {
            item.setVisibility(View.INVISIBLE);
            item.setSelected(false);
        }
    }

    /**
     * The parameter hides the ringIndex field. Nothing is sent when no device is found for the
     * saved MAC.
     */
    private void playModeRing(int ringIndex) {
        String mac = SharedPreferencesHelper.getDeviceMac(getApplication());
        XiangXunDevice xiangXunDevice = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        if (xiangXunDevice != null)
            xiangXunDevice.playModeRing(ringIndex, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String mac = SharedPreferencesHelper.getDeviceMac(getApplication());
        XiangXunDevice xiangXunDevice = (XiangXunDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        // Ring index 0 is sent whenever the screen is destroyed, after any tone was played.
        if (xiangXunDevice != null)
            xiangXunDevice.playModeRing(0, null);
    }
}
