/*
 * Drives a diffuser's light from one screen: a colour wheel, preset buttons, an on/off switch, a
 * brightness bar with step buttons and, for one device name, a list of light modes. Each handler
 * gets the device through getCurrentXiangxun, sends a command and also writes the device fields
 * sequence, lightMode and LightswithcStatus. ShowCurrentSelect reads those fields back to redraw
 * the controls on resume, on hide or show, and in updateUi. The saved device name picks the button
 * set, the bar maximum and whether the mode row is shown.
 */
package com.vellenia.aromadiffuser.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.adapter.LightModeListViewAdapter;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.aromadiffuser.view.ColorPickView;
import com.vellenia.blelibrary.base.impl.BaseDevice;

/**
 * Acts as its own listener for clicks, the switch, the seek bar and device events; of these
 * callbacks only onClick, onStopTrackingTouch and updateUi do work, and the others are empty.
 */
public class ColorFragment extends Fragment implements View.OnClickListener, BaseDevice.DeviceOffListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private Switch switchBt;
    private SeekBar lightseek;
    private Button reduceBt;
    private Button addBt;
    private Button backBt;
    private Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7,bt8;
    private String address ;
    /**
     * Filled in onActivityCreated; the handlers shown here read the device through
     * getCurrentXiangxun instead, so they see whatever MainActivity currently holds.
     */
    private XiangXunDevice mXiangXunDevice;
    private ColorPickView colorPickView;
    private boolean flag_lvDong;
    private TextView modeText;
    /**
     * Created on the first call to selectLightModeDialog and kept for later calls, which only
     * replace its content view.
     */
    private Dialog selectLightModeDialog;
    private RelativeLayout modeView;
    /**
     * Built once in initView and reused by every opening of the mode dialog, so the marked mode
     * carries over from one opening to the next.
     */
    private LightModeListViewAdapter adapter;
    private int currIndex = 0;
    /**
     * Replaced in initView by the light_mode_array resource, whose length then bounds every index
     * passed to setLightModeText or picked in the dialog.
     */
    private String[] modes = new String[7];
    /**
     * Set by ShowCurrentSelect around its redraw and cleared before it sets the brightness; only
     * updateColorBt reads it.
     */
    private boolean showingCurrent;

    /**
     * Creates the fragment with no arguments bundle; its state comes from MainActivity's device
     * and the saved preferences.
     */
    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    /**
     * Inflates color_fragment, hooks up the colour wheel, then lets initView wire the rest; the
     * values shown are filled in later by onResume through ShowCurrentSelect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //初始化一个具体的UI
        View v = inflater.inflate(R.layout.color_fragment, container, false);
        colorPickView = (ColorPickView) v.findViewById(R.id.colorPickView);
        // Each colour change from the wheel sends one RGB command, returns the mode to index 0 and
        // then switches the light on with the bar at full.
        colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color) {
                // Stores 1 as the saved light status before the device null check, so it is
                // written even when no device is available.
                SharedPreferencesHelper.saveDeviceLightStatus(getActivity().getApplicationContext(), 1);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Each channel is sent as two characters: a one-character result of ten2Sixteen,
                // such as "5", becomes "05", while a two-character result passes unchanged.
                String sRed = StringHexUtils.ten2Sixteen(r).length() == 1 ? "0" + StringHexUtils.ten2Sixteen(r) : StringHexUtils.ten2Sixteen(r);
                String sGreen = StringHexUtils.ten2Sixteen(g).length() == 1 ? "0" + StringHexUtils.ten2Sixteen(g) : StringHexUtils.ten2Sixteen(g);
                String sBlue = StringHexUtils.ten2Sixteen(b).length() == 1 ? "0" + StringHexUtils.ten2Sixteen(b) : StringHexUtils.ten2Sixteen(b);
                if (getCurrentXiangxun() != null) {
                    getCurrentXiangxun().SetRGBColor(sRed, sGreen, sBlue, null);
                    // A wheel colour is not one of the modes, so both the mode text and the
                    // device's lightMode go back to index 0.
                    setLightModeText(0);
                    getCurrentXiangxun().lightMode = 0;
                    // The turn-on is posted on a Handler created on the calling thread and runs 50
                    // ms after the colour command has been sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                // The fragment may be detached during the delay;
                                // getCurrentXiangxun then returns null and the turn-on is dropped.
                                if (getCurrentXiangxun() == null) return;
                                lightseek.setEnabled(true);
                                getCurrentXiangxun().Set7Light(true, null);
                                // The bar maximum is 100 or 255, chosen in initView. Setting it
                                // only moves the thumb: onProgressChanged is empty, so no
                                // brightness command goes out.
                                int max = lightseek.getMax();
                                lightseek.setProgress(max);
                                // setChecked reaches only the empty onCheckedChanged, not onClick,
                                // so no second switch command is sent.
                                switchBt.setChecked(true);
                                getCurrentXiangxun().LightswithcStatus = true;
                        }
                    }, 50);
                }
            }
        });
        backBt = (Button) v.findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // initView must run before the view is returned, because onResume and setLightModeText
        // rely on the adapter, the mode names and the button fields it fills.
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mXiangXunDevice = ((MainActivity) getActivity()).getXiangXunDevice();
    }

    /**
     * Looks the device up on every call, so each handler sees the device MainActivity holds at
     * that moment. Before attach or after detach getActivity is null and this returns null, which
     * the handlers test before sending. The cast requires the host to be a MainActivity.
     */
    private XiangXunDevice getCurrentXiangxun() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            return mainActivity.getXiangXunDevice();
        }
        return null;
    }

    /**
     * Wires the step buttons, the switch, the bar and the nine preset buttons to this fragment,
     * then sets the button set from the device name and builds the mode list adapter.
     */
    private void initView(View v) {
        addBt = (Button) v.findViewById(R.id.addBt);
        addBt.setOnClickListener(this);


        reduceBt = (Button) v.findViewById(R.id.reduceBt);
        reduceBt.setOnClickListener(this);

        switchBt = (Switch) v.findViewById(R.id.switchBt);
        // The switch has both a click and a checked listener. User taps go to onClick, while the
        // empty checked listener also receives the programmatic setChecked calls.
        switchBt.setOnClickListener(this);

        switchBt.setOnCheckedChangeListener(this);

        lightseek = (SeekBar) v.findViewById(R.id.lightseek);
        lightseek.setOnSeekBarChangeListener(this);

        // The saved name must not be null here, since equalsIgnoreCase is called on it; the same
        // lookup is repeated in other methods rather than kept in a field.
        String device = SharedPreferencesHelper.getDeviceName(getActivity());
        // Youngdo_Ble gets a 0 to 100 bar and any other name 0 to 255. The step buttons and every
        // turn-on path read getMax, so they follow this choice.
        if (device.equalsIgnoreCase("Youngdo_Ble")) {
            lightseek.setMax(100);
        } else {
            lightseek.setMax(255);
        }


        bt0 = (Button) v.findViewById(R.id.bt0);
        bt0.setOnClickListener(this);

        bt1 = (Button) v.findViewById(R.id.bt1);
        bt1.setOnClickListener(this);

        bt2 = (Button) v.findViewById(R.id.bt2);
        bt2.setOnClickListener(this);

        bt3 = (Button) v.findViewById(R.id.bt3);
        bt3.setOnClickListener(this);

        bt4 = (Button) v.findViewById(R.id.bt4);
        bt4.setOnClickListener(this);

        bt5 = (Button) v.findViewById(R.id.bt5);
        bt5.setOnClickListener(this);

        bt6 = (Button) v.findViewById(R.id.bt6);
        bt6.setOnClickListener(this);

        bt7 = (Button) v.findViewById(R.id.bt7);
        bt7.setOnClickListener(this);

        bt8 = (Button) v.findViewById(R.id.bt8);
        bt8.setOnClickListener(this);

        modeText = (TextView) v.findViewById(R.id.modeText);

        modeView = (RelativeLayout) v.findViewById(R.id.modeView);
        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLightModeDialog();
            }
        });

        // Runs before modes and adapter exist. That is fine, because it only touches the mode
        // row's visibility and the button backgrounds.
        setProductIcon(device);

        modes = getResources().getStringArray(R.array.light_mode_array);
        adapter = new LightModeListViewAdapter(getActivity(), modes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the device fields each time the fragment resumes, so the controls match any
        // change made to those fields while it was paused.
        ShowCurrentSelect();
    }

    /**
     * Rebuilds the switch, button highlights and seek bar from the fields held on the device
     * object. It only draws: its updateColorBt calls neither reset lightMode nor send anything.
     */
    private void ShowCurrentSelect() {
        // With no device nothing is redrawn and showingCurrent stays false.
        if (getCurrentXiangxun() != null) {
            showingCurrent = true;
            // With the light off nothing is highlighted; with it on, the stored sequence and
            // lightMode decide which button is drawn.
            if (getCurrentXiangxun().LightswithcStatus) {
                switchBt.setChecked(true);
                String device = SharedPreferencesHelper.getDeviceName(getActivity());
                // A stored sequence of 7 is drawn as no highlight and overwritten with -1, so
                // later redraws show none as well. Other values, including 100 after a mode pick,
                // go straight to updateColorBt.
                if (device.equalsIgnoreCase("youngdo-Aroma")) {
                    if (getCurrentXiangxun().sequence == 7) {
                        updateColorBt(-1);
                        getCurrentXiangxun().sequence = -1;
                    } else {
                        updateColorBt(getCurrentXiangxun().sequence);
                    }
                    // Shows the stored lightMode, which must be a valid index into modes; after
                    // any colour or button press it is 0.
                    setLightModeText(getCurrentXiangxun().lightMode);
                } else {
                    // For other names, lightMode 0 draws the stored sequence, 1 draws bt7 and 2
                    // draws bt8; any other value leaves the backgrounds as they were.
                    if (getCurrentXiangxun().lightMode == 0) {
                        updateColorBt(getCurrentXiangxun().sequence);
                    } else if (getCurrentXiangxun().lightMode == 1) {
                        updateColorBt(7);
                    } else if (getCurrentXiangxun().lightMode == 2) {
                        updateColorBt(8);
                    }

                }
            } else {
                switchBt.setChecked(false);
                updateColorBt(-1);
            }


            // The flag is cleared before setProgress. That call reaches only the empty
            // onProgressChanged, so the stored brightness is shown without being sent back to the
            // device.
            showingCurrent = false;
            lightseek.setProgress(getCurrentXiangxun().brightness);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addBt: {
                // With a 255 maximum, one tap at 254 moves the bar to 255 and sends 255; a tap at
                // 255 does nothing.
                int progress = lightseek.getProgress();
                // The add button stops at the seek bar maximum.
                if (progress < lightseek.getMax()) {
                    progress++;
                    lightseek.setProgress(progress);
                    if (getCurrentXiangxun() != null) {
                        getCurrentXiangxun().Setliangdu(progress, null);
                    }
                }
                break;
            }
            case R.id.reduceBt: {
                int progress = lightseek.getProgress();
                // Stepping down stops at 1, so these buttons never reach 0: a tap at 2 sends 1,
                // and a tap at 1 does nothing. Only switching off sets the bar to 0.
                if (progress > 1) {
                    progress--;
                    lightseek.setProgress(progress);
                    if (getCurrentXiangxun() != null) {
                        getCurrentXiangxun().Setliangdu(progress, null);
                    }
                }
                break;
            }
            case R.id.switchBt:
                if (getCurrentXiangxun() != null) {
                    // The Switch flips its own state before onClick runs, so isChecked holds the
                    // state the user just chose.
                    if (switchBt.isChecked()) {
                        lightseek.setEnabled(true);
                        // Turning on puts the bar at full without sending Setliangdu; the bar only
                        // displays the maximum.
                        getCurrentXiangxun().Set7Light(true, null);
                        int max = lightseek.getMax();
                        lightseek.setProgress(max);
                    } else {
                        // Turning off empties and locks the bar so no brightness can be sent, then
                        // clears every highlight. updateColorBt(-1) also resets the mode to index
                        // 0 but schedules no turn-on.
                        lightseek.setProgress(0);
                        lightseek.setEnabled(false);
                        getCurrentXiangxun().Set7Light(false, null);
                        updateColorBt(-1);
                    }
                }
                break;

            case R.id.bt0:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null) {
                        // Preset buttons 0 to 6 send their index as a two-character string, "00"
                        // to "06", and store the same number in sequence for ShowCurrentSelect.
                        getCurrentXiangxun().SetSequenceColor("00", null);
                        getCurrentXiangxun().sequence = 0;
                    }

                    updateColorBt(0);

                }
                break;
            case R.id.bt1:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null){
                        getCurrentXiangxun().SetSequenceColor("01", null);
                        getCurrentXiangxun().sequence = 1;
                    }
                    updateColorBt(1);

                }
                break;
            case R.id.bt2:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null){
                        getCurrentXiangxun().SetSequenceColor("02", null);
                        getCurrentXiangxun().sequence = 2;
                    }
                    updateColorBt(2);
                }
                break;
            case R.id.bt3:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null){
                        getCurrentXiangxun().SetSequenceColor("03", null);
                        getCurrentXiangxun().sequence = 3;
                    }
                    updateColorBt(3);

                }
                break;
            case R.id.bt4:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null){
                        getCurrentXiangxun().SetSequenceColor("04", null);
                        getCurrentXiangxun().sequence = 4;
                    }
                    updateColorBt(4);

                }
                break;
            case R.id.bt5:
                if (getCurrentXiangxun() != null) {

                    if (getCurrentXiangxun() != null){
                        getCurrentXiangxun().SetSequenceColor("05", null);
                        getCurrentXiangxun().sequence = 5;
                    }
                    updateColorBt(5);

                }
                break;
            case R.id.bt6:
                if (getCurrentXiangxun() != null) {

                        if (getCurrentXiangxun() != null){
                            getCurrentXiangxun().SetSequenceColor("06", null);
                            getCurrentXiangxun().sequence = 6;
                        }
                    updateColorBt(6);

                }
                break;
            case R.id.bt7:
                if (getCurrentXiangxun() != null) {
                    String device = SharedPreferencesHelper.getDeviceName(getActivity());
                    // On youngdo-Aroma, bt7 is an eighth preset sent as "07" with sequence 7. On
                    // other names it sends Setjianbian and leaves sequence as it was. Both paths
                    // draw bt7 highlighted.
                    if (device.equalsIgnoreCase("youngdo-Aroma")) {
                            if (getCurrentXiangxun() != null){
                                getCurrentXiangxun().SetSequenceColor("07", null);
                                getCurrentXiangxun().sequence = 7;
                            }

                    } else {
                        if (getCurrentXiangxun() != null)
                            getCurrentXiangxun().Setjianbian(null);

                    }

                    updateColorBt(7);
                }
                break;
            case R.id.bt8:
                if (getCurrentXiangxun() != null) {
                    // bt8 toggles on the device's Rhythm flag, which this fragment never writes.
                    // When the flag is set, SetLvDong(false) clears the highlights without a
                    // turn-on; otherwise SetLvDong(true) highlights bt8 and schedules the turn-on.
                    if (getCurrentXiangxun().Rhythm){
                        if (getCurrentXiangxun() != null){
                            getCurrentXiangxun().SetLvDong(false, null);
                            updateColorBt(-1);
                        }
                    }else {

                        if (getCurrentXiangxun() != null) {
                            getCurrentXiangxun().SetLvDong(true, null);
                            updateColorBt(8);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Draws the colour buttons for an index. -1, 100 and 255 highlight nothing, 0 to 8 highlight
     * one button, and any other value leaves the backgrounds untouched. Outside ShowCurrentSelect,
     * every index except 100 also resets the light mode to 0, and every index except -1 posts the
     * turn-on 50 ms later, so highlighting a button also sends Set7Light and moves the seek bar to
     * its maximum.
     */
    private void updateColorBt(int sequence) {
        if (sequence != 100 && !showingCurrent) {
            setLightModeText(0);
            getCurrentXiangxun().lightMode = 0;
        }
        // The turn-on matches the colour wheel's. After 50 ms it unlocks the bar, sends
        // Set7Light(true), moves the bar to its maximum and marks the switch and LightswithcStatus
        // as on. Inside ShowCurrentSelect this is skipped, so redrawing sends nothing.
        if (sequence != -1 && !showingCurrent) {

            if (getCurrentXiangxun() != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            if (getCurrentXiangxun() == null) return;
                            lightseek.setEnabled(true);
                            getCurrentXiangxun().Set7Light(true, null);
                            int max = lightseek.getMax();
                            lightseek.setProgress(max);
                            switchBt.setChecked(true);
                            getCurrentXiangxun().LightswithcStatus = true;
                    }
                }, 50);
            }


        }
        // The device name chooses the button set. youngdo-Aroma has eight colour buttons and no
        // case 8, and setProductIcon hides bt8 for that name; other names use nine buttons,
        // including the change and rhythm images on bt7 and bt8.
        String device = SharedPreferencesHelper.getDeviceName(getActivity());
        if (device.equalsIgnoreCase("youngdo-Aroma")) {
            switch (sequence) {
                case -1:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 0:
                    bt0.setBackgroundResource(R.mipmap.red);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 1:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orange);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 2:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellow);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 3:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.green);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 4:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyan);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 5:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.blue);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 6:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purple);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
                case 7:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.white);
                    break;
                // A light-mode pick passes 100; both 100 and 255 draw all eight buttons with their
                // plain images.
                case 100:
                case 255:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.orangenormal);
                    bt2.setBackgroundResource(R.mipmap.yellownormal);
                    bt3.setBackgroundResource(R.mipmap.greennormal);
                    bt4.setBackgroundResource(R.mipmap.cyannormal);
                    bt5.setBackgroundResource(R.mipmap.bluenormal);
                    bt6.setBackgroundResource(R.mipmap.purplenormal);
                    bt7.setBackgroundResource(R.mipmap.whitenormal);
                    break;
            }
        } else {
            // For other names, 0 to 6 are the colour buttons, 7 is bt7 and 8 is bt8. Each case
            // gives the chosen button its highlighted image and the other eight their plain ones.
            switch (sequence) {
                case -1:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 0:
                    bt0.setBackgroundResource(R.mipmap.red);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 1:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.rosered);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 2:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purple);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 3:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyan);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 4:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.green);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 5:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellow);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 6:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.white);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 7:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.change);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
                case 8:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythm);
                    break;
                case 100:
                case 255:
                    bt0.setBackgroundResource(R.mipmap.rednormal);
                    bt1.setBackgroundResource(R.mipmap.roserednormal);
                    bt2.setBackgroundResource(R.mipmap.purplenormal);
                    bt3.setBackgroundResource(R.mipmap.cyannormal);
                    bt4.setBackgroundResource(R.mipmap.greennormal);
                    bt5.setBackgroundResource(R.mipmap.yellownormal);
                    bt6.setBackgroundResource(R.mipmap.whitenormal);
                    bt7.setBackgroundResource(R.mipmap.changenormal);
                    bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                    break;
            }
        }
    }


    @Override
    public void updateUi() {

            if (getCurrentXiangxun() != null) {
                if (getCurrentXiangxun().LightswithcStatus) {
                    ShowCurrentSelect();
                    lightseek.setEnabled(true);
                } else {
                    switchBt.setChecked(false);
                    updateColorBt(-1);
                    lightseek.setEnabled(false);
                }
            }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent once, when the user lets go of the thumb, and only while
        // LightswithcStatus is on. The value is the bar's current progress, between 0 and getMax.
        if (getCurrentXiangxun() != null && getCurrentXiangxun().LightswithcStatus) {
            getCurrentXiangxun().Setliangdu(lightseek.getProgress(), null);
        }
    }

    /**
     * Opens the mode list unless it is already showing. The dialog object is reused, but its
     * layout is inflated afresh on each opening.
     */
    public void selectLightModeDialog() {
        if (selectLightModeDialog != null && selectLightModeDialog.isShowing()) {
            return;
        }

        //加载需要显示的view
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.select_light_mode_dialog, null);
        RelativeLayout dialogView = contentView.findViewById(R.id.dialog_view);
        if (selectLightModeDialog == null) { //第一次创建
            selectLightModeDialog = new Dialog(getActivity(), R.style.loading_dialog);
        }
        // Outside touches close the dialog; the item click below also dismisses it once a mode has
        // been applied.
        selectLightModeDialog.setCancelable(false);
        selectLightModeDialog.setCanceledOnTouchOutside(true);

        selectLightModeDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A failed show is only logged; the list below is still wired up on the dialog that was
        // not shown.
        try {
            selectLightModeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = contentView.findViewById(R.id.lightModeListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick first switches the light on with the bar at full and marks the switch and
                // LightswithcStatus as on, then applies the mode 100 ms later.
                if (getCurrentXiangxun() != null) {
                    lightseek.setEnabled(true);
                    getCurrentXiangxun().Set7Light(true, null);
                    int max = lightseek.getMax();
                    lightseek.setProgress(max);
                    switchBt.setChecked(true);
                    getCurrentXiangxun().LightswithcStatus = true;
                    // After 100 ms the mode is sent and recorded. updateColorBt(100) clears the
                    // highlights without resetting lightMode but still schedules its 50 ms
                    // turn-on, so Set7Light(true) goes out once more. Picking row 3, for example,
                    // sends setLightMode(3), shows modes[3] and stores sequence 100 with lightMode
                    // 3.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getCurrentXiangxun() == null) return;
                            getCurrentXiangxun().setLightMode(position, null);
                            adapter.setSelectIndex(position);
                            modeText.setText(modes[position]);
                            selectLightModeDialog.dismiss();
                            updateColorBt(100);
                            getCurrentXiangxun().sequence = 100;
                            getCurrentXiangxun().lightMode = position;
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Marks index in the shared adapter and shows its name. index must lie within modes, and the
     * call needs initView to have built the adapter first.
     */
    public void setLightModeText(int index) {
        adapter.setSelectIndex(index);
        modeText.setText(modes[index]);
    }

    /**
     * youngdo-Aroma shows the mode row and hides bt8, with eight plain colour images. Other names
     * hide the mode row and show bt8, with nine plain images. A null name throws on
     * equalsIgnoreCase; the exception is caught here and the views are left unchanged.
     */
    public void setProductIcon(String deviceName) {
        try {
            if (deviceName.equalsIgnoreCase("youngdo-Aroma")) {
                modeView.setVisibility(View.VISIBLE);
                bt8.setVisibility(View.GONE);
                bt0.setBackgroundResource(R.mipmap.rednormal);
                bt1.setBackgroundResource(R.mipmap.orangenormal);
                bt2.setBackgroundResource(R.mipmap.yellownormal);
                bt3.setBackgroundResource(R.mipmap.greennormal);
                bt4.setBackgroundResource(R.mipmap.cyannormal);
                bt5.setBackgroundResource(R.mipmap.bluenormal);
                bt6.setBackgroundResource(R.mipmap.purplenormal);
                bt7.setBackgroundResource(R.mipmap.whitenormal);
            } else {
                modeView.setVisibility(View.GONE);

                bt0.setBackgroundResource(R.mipmap.rednormal);
                bt1.setBackgroundResource(R.mipmap.roserednormal);
                bt2.setBackgroundResource(R.mipmap.purplenormal);
                bt3.setBackgroundResource(R.mipmap.cyannormal);
                bt4.setBackgroundResource(R.mipmap.greennormal);
                bt5.setBackgroundResource(R.mipmap.yellownormal);
                bt6.setBackgroundResource(R.mipmap.whitenormal);
                bt7.setBackgroundResource(R.mipmap.changenormal);
                bt8.setBackgroundResource(R.mipmap.rhythmnormal);
                bt8.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show, since hidden is not checked. The button set is reapplied
        // from the current device name and the controls are redrawn from the device.
        super.onHiddenChanged(hidden);
        String device = SharedPreferencesHelper.getDeviceName(getActivity());
        setProductIcon(device);

        ShowCurrentSelect();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onOff(boolean isOff) {

    }
}
