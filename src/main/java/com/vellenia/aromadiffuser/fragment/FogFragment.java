/*
 * Drives the diffuser's mist controls: power, a level of "01", "02" or "03" (small, middle, big),
 * continuity mode and an hour timer. The state lives in the XiangXunDevice supplied by the host
 * MainActivity. Click handlers first repaint icons and text colours and then send SetOnOff,
 * SetFogModel, SetFogWorkModel or SetTime with a null callback. ShowCurrentSelect, reached through
 * updateUi, repaints every control from the device's FogonoffStatus, FogworkModelStatus,
 * FogModelStatus and SetTime. setProductIcon picks the timer wheel length and the alarm button
 * visibility from the device name, and onHiddenChanged asks the device stored by MAC to report its
 * fog status again.
 */
package com.vellenia.aromadiffuser.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.activity.AlarmActivity;
import com.vellenia.aromadiffuser.activity.BleListActivity;
import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.aromadiffuser.weidget.CycleWheelView;
import com.vellenia.blelibrary.DeviceConnectedBus;

import java.util.ArrayList;
import java.util.List;

public class FogFragment extends Fragment implements View.OnClickListener {

    private Button bleBt;
    private Button alarmBt;
    private TextView small;
    private TextView big;
    private TextView middle;
    private TextView settime;
    private TextView continuity;
    private TextView onoff;
    private ImageView fogIcon;
    private TextView settotaltime;
    /**
     * Number of hour entries offered by the timer wheel; defaults to 10 and is replaced by
     * setProductIcon, and each new timer dialog reads the current value.
     */
    private int timerMax=10;

    public static FogFragment newInstance() {
        return new FogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fog_fragment_layout, container, false);
        initview(v);
        initlistener();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private boolean flag_onoff=false;
    private boolean flag_continuity=false;

    /**
     * Repaints all controls from the device's fields and does nothing when no device is available.
     * When power is on, continuity is highlighted from FogworkModelStatus and exactly one level
     * button from FogModelStatus. That button also starts the mist animation and shows SetTime as
     * the remaining time. A level code other than "00" to "03" leaves the level buttons as they
     * were.
     */
    private void ShowCurrentSelect(){
        if(getCurrentXiangxun()!=null){

            if(getCurrentXiangxun().FogonoffStatus){
                onoff.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.off_on_select), null, null);

                onoff.setTextColor(Color.parseColor("#6cb6e4"));
                if(getCurrentXiangxun().FogworkModelStatus){
                    continuity.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.continuityselect) , null, null);

                    continuity.setTextColor(Color.parseColor("#6cb6e4"));
                }else{
                    continuity.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.continuity) , null, null);

                    continuity.setTextColor(Color.parseColor("#ffffff"));
                }

                if(getCurrentXiangxun().FogModelStatus.equals("01")){
                    small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.smallclick), null, null);

                    small.setTextColor(Color.parseColor("#6cb6e4"));
                    middle.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.middle) , null, null);

                    middle.setTextColor(Color.rgb(255,255,255));
                    big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                    big.setTextColor(Color.rgb(255,255,255));
                    setFogWorkStatus(true);

                    // SetTime is shown exactly as stored, followed by the minute suffix, with no
                    // unit conversion here.
                    int setTime=getCurrentXiangxun().SetTime;
                    settime.setText(getResources().getString(R.string.remainingtime)+setTime+getResources().getString(R.string.minute));


                }else if(getCurrentXiangxun().FogModelStatus.equals("02")){
                    small.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.small) , null, null);

                    small.setTextColor(Color.rgb(255,255,255));

                    middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middleclick), null, null);

                    middle.setTextColor(Color.parseColor("#6cb6e4"));
                    big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                    big.setTextColor(Color.rgb(255,255,255));
                    setFogWorkStatus(true);

                    int setTime=getCurrentXiangxun().SetTime;
                    settime.setText(getResources().getString(R.string.remainingtime)+setTime+getResources().getString(R.string.minute));


                }else if(getCurrentXiangxun().FogModelStatus.equals("03")){
                    small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small), null, null);

                    small.setTextColor(Color.rgb(255,255,255));
                    middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                    middle.setTextColor(Color.rgb(255,255,255));
                    big.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.bigclick) , null, null);

                    big.setTextColor(Color.parseColor("#6cb6e4"));
                    setFogWorkStatus(true);
                    int setTime=getCurrentXiangxun().SetTime;
                    settime.setText(getResources().getString(R.string.remainingtime)+setTime+getResources().getString(R.string.minute));


                }else if(getCurrentXiangxun().FogModelStatus.equals("00")){
                    // Level "00" is drawn as fully off, with the timer at 0 and the animation
                    // stopped, even though FogonoffStatus is true.
                    onoff.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.off_on), null, null);
                    onoff.setTextColor(Color.parseColor("#ffffff"));
                    continuity.setCompoundDrawablesWithIntrinsicBounds( null, getResources().getDrawable(R.mipmap.continuity), null, null);

                    continuity.setTextColor(Color.parseColor("#ffffff"));
                    small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small),null, null);

                    small.setTextColor(Color.rgb(255,255,255));
                    middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                    middle.setTextColor(Color.rgb(255,255,255));
                    big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                    big.setTextColor(Color.rgb(255,255,255));
                    settime.setText(getResources().getString(R.string.remainingtime)+"0"+getResources().getString(R.string.minute));
                    setFogWorkStatus(false);

                }
            }else{
                // Device off: every control is drawn unselected in white, the timer reads 0 and
                // the static mist image replaces the animation.
                onoff.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.off_on), null, null);
                onoff.setTextColor(Color.parseColor("#ffffff"));
                continuity.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.continuity), null, null);
                continuity.setTextColor(Color.parseColor("#ffffff"));
                small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small),null, null);

                small.setTextColor(Color.rgb(255,255,255));
                middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                middle.setTextColor(Color.rgb(255,255,255));
                big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                big.setTextColor(Color.rgb(255,255,255));
                settime.setText(getResources().getString(R.string.remainingtime)+"0"+getResources().getString(R.string.minute));

                setFogWorkStatus(false);

            }
        }
    }



    /**
     * Routes all mist, timer and alarm buttons to onClick; bleBt has its own listener from
     * initview. Must run after initview, because the fields are null until then.
     */
    private void initlistener() {
        alarmBt.setOnClickListener(FogFragment.this);
        small.setOnClickListener(FogFragment.this);
        middle.setOnClickListener(FogFragment.this);
        big.setOnClickListener(FogFragment.this);
        settime.setOnClickListener(FogFragment.this);
        continuity.setOnClickListener(FogFragment.this);
        onoff.setOnClickListener(FogFragment.this);
    }


    /**
     * Holds the animation most recently started by setFogWorkStatus(true); it is not cleared when
     * mist is turned off.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Binds the view fields from the inflated layout and makes bleBt open BleListActivity;
     * settotaltime is written only by getTimeStr.
     */
    private void initview(View v) {
        fogIcon=(ImageView)v.findViewById(R.id.fogIcon) ;
        bleBt = (Button) v.findViewById(R.id.bleBt);
        bleBt.setSelected(false);
        bleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), BleListActivity.class);
                startActivity(intent);
            }
        });
        alarmBt = (Button) v.findViewById(R.id.alarmBt);
        small = (TextView) v.findViewById(R.id.small);
        big = (TextView) v.findViewById(R.id.big);
        middle = (TextView) v.findViewById(R.id.middle);
        settime = (TextView) v.findViewById(R.id.settime);
        onoff = (TextView) v.findViewById(R.id.onoff);
        continuity = (TextView) v.findViewById(R.id.continuity);
        settotaltime=(TextView)v.findViewById(R.id.settotaltime);
    }


    private XiangXunDevice getCurrentXiangxun(){
        // Casts the host to MainActivity, so this fragment only works inside that activity. Each
        // call fetches the device again and may return null.
        return ((MainActivity) getActivity()).getXiangXunDevice();
    }

    @Override
    public void onClick(View view) {
        // Level, timer and continuity presses are ignored while there is no device or its power is
        // off. In every branch the UI is changed before the command is sent, and with a null
        // callback nothing reverts it if the command fails.
        switch (view.getId()) {
            case R.id.small:
                if(getCurrentXiangxun()!=null){
                    if(getCurrentXiangxun().FogonoffStatus){
                        small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.smallclick), null, null);

                        small.setTextColor(Color.parseColor("#6cb6e4"));
                        middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                        middle.setTextColor(Color.rgb(255,255,255));
                        big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                        big.setTextColor(Color.rgb(255,255,255));
                        // The device is fetched again here rather than reused, so it is
                        // null-checked a second time before the command is sent.
                        if(getCurrentXiangxun()!=null)
                            getCurrentXiangxun().SetFogModel("01",null);

                    }
                }
                break;
            case R.id.middle:
                if(getCurrentXiangxun()!=null){
                    if(getCurrentXiangxun().FogonoffStatus){
                        small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small), null, null);

                        small.setTextColor(Color.rgb(255,255,255));
                        middle.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.middleclick) , null, null);

                        middle.setTextColor(Color.parseColor("#6cb6e4"));
                        big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                        big.setTextColor(Color.rgb(255,255,255));
                        if(getCurrentXiangxun()!=null)
                            getCurrentXiangxun().SetFogModel("02",null);
                    }
                }
                break;
            case R.id.big:
                if(getCurrentXiangxun()!=null){
                    if(getCurrentXiangxun().FogonoffStatus){
                        small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small), null, null);

                        small.setTextColor(Color.rgb(255,255,255));
                        middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                        middle.setTextColor(Color.rgb(255,255,255));
                        big.setCompoundDrawablesWithIntrinsicBounds( null ,getResources().getDrawable(R.mipmap.bigclick) , null, null);

                        big.setTextColor(Color.parseColor("#6cb6e4"));
                        if(getCurrentXiangxun()!=null)
                            getCurrentXiangxun().SetFogModel("03",null);

                    }
                }
                break;
            case R.id.settime:
                if(getCurrentXiangxun()!=null){
                    if(getCurrentXiangxun().FogonoffStatus){
                        ShowSelectDialog();
                    }
                }

                break;
            case R.id.continuity:
                if(getCurrentXiangxun()!=null){
                    if(getCurrentXiangxun().FogonoffStatus){
                        // Continuity toggles against the current FogworkModelStatus; this handler
                        // only sends the new value and does not write the field itself.
                        if(getCurrentXiangxun().FogworkModelStatus){
                            continuity.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.continuity), null, null);

                            continuity.setTextColor(Color.parseColor("#ffffff"));
                            if(getCurrentXiangxun()!=null)
                                getCurrentXiangxun().SetFogWorkModel(false,null);

                        }else{
                            continuity.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.continuityselect), null, null);

                            continuity.setTextColor(Color.parseColor("#6cb6e4"));
                            if(getCurrentXiangxun()!=null)
                                getCurrentXiangxun().SetFogWorkModel(true,null);
                        }
                    }

                }
                break;
            case R.id.onoff:
                if(getCurrentXiangxun()!=null){
                    // Turning off resets all buttons to white, sends SetOnOff(false), replaces the
                    // animation with the static image and shows 0 minutes remaining.
                    if(getCurrentXiangxun().FogonoffStatus){

                        onoff.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.off_on), null, null);
                        onoff.setTextColor(Color.parseColor("#ffffff"));
                        continuity.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.continuity),null, null);

                        continuity.setTextColor(Color.parseColor("#ffffff"));
                        big.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.big), null, null);

                        big.setTextColor(Color.rgb(255,255,255));
                        middle.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.middle), null, null);

                        middle.setTextColor(Color.rgb(255,255,255));
                        small.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.small), null, null);

                        small.setTextColor(Color.rgb(255,255,255));

                        if(getCurrentXiangxun()!=null){
                            getCurrentXiangxun().SetOnOff(false,null);
                        }
                        setFogWorkStatus(false);
                        settime.setText(getString(R.string.remainingtime)+"0"+getString(R.string.minute));

                    }else{

                        // Turning on highlights power and starts the animation before the command
                        // is sent.
                        onoff.setCompoundDrawablesWithIntrinsicBounds( null , getResources().getDrawable(R.mipmap.off_on_select), null, null);
                        onoff.setTextColor(Color.parseColor("#6cb6e4"));
                        setFogWorkStatus(true);
                        onoff.invalidate();
                        if(getCurrentXiangxun()!=null){
                            getCurrentXiangxun().SetOnOff(true,null);
                            // FogModelStatus is set to "01" locally so that ShowCurrentSelect
                            // selects the small level. That repaint reads FogonoffStatus, so what
                            // it draws depends on whether the field is already true at this point.
                            getCurrentXiangxun().FogModelStatus="01";
                            ShowCurrentSelect();

                        }
                    }

                }
                break;
            case R.id.alarmBt:
                // The alarm screen opens whether or not a device is connected or powered.
                Intent intent=new Intent();
                intent.setClass(getActivity(), AlarmActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void ShowSelectDialog() {
        createAddOrEditTimerDialog();
    }
    /**
     * Builds a new timer dialog on each call, so it always uses the current timerMax. Cancel only
     * dismisses. Sure shows the chosen hours converted to minutes and sends the hour count to the
     * device. For example, wheel selection 2 has the label "3" plus the hour suffix, shows 180
     * minutes and sends SetTime(3). With no device the text still changes but nothing is sent.
     */
    public void createAddOrEditTimerDialog() {
        View outerView = LayoutInflater.from(getContext()).inflate(R.layout.custom_timer_dialog, null);
        LinearLayout dialog_view=outerView.findViewById(R.id.dialog_view);
        CycleWheelView cycleWheel=outerView.findViewById(R.id.cycleWheel);
        initWheelData(cycleWheel);
        Button cancelBt=outerView.findViewById(R.id.cancelBt);
        Button sureBt=outerView.findViewById(R.id.sureBt);

        final Dialog loadingDialog = new Dialog(getContext(), R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setContentView(dialog_view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is used as a 0-based index into labels whose first entry is 1
                // hour, so the hours are selection + 1.
                int hour=cycleWheel.getSelection();
                settime.setText(getResources().getString(R.string.remainingtime)+(hour+1)*60+getResources().getString(R.string.minute));
                if(getCurrentXiangxun()!=null)
                    getCurrentXiangxun().SetTime((hour+1),null);
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }

    /**
     * Fills the wheel with the labels 1 to timerMax, each followed by the hour suffix; for
     * example, timerMax 9 gives nine labels. The wheel wraps around, starts on the first label and
     * shows three rows. The item listener is empty because the value is read only when Sure is
     * pressed.
     */
    public void initWheelData(CycleWheelView cycleWheelView) {
        List<String> labels = new ArrayList<>();
        for(int i=1;i<=timerMax;i++){
            labels.add(i + getString(R.string.hour));
        }
        cycleWheelView.setLabels(labels);
        int firstTextColor=Color.parseColor("#4EA4F6");
        cycleWheelView.setLabelSelectColor(firstTextColor);
        cycleWheelView.setCycleEnable(true);
        cycleWheelView.setSelection(0);
        try {
            cycleWheelView.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        cycleWheelView.setAlphaGradual(0.6f);
        cycleWheelView.setDivider(firstTextColor, 1);
        cycleWheelView.setSolid(Color.WHITE, Color.WHITE);
        cycleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {

            }
        });

    }
    /**
     * Formats a minute count as zero-padded "HH : MM". For example, 125 gives totalHour 2 and
     * remindMin 5, so "02 : 05". For 0 it writes "00 : 00" straight into settotaltime and returns
     * an empty string instead.
     */
    private String getTimeStr(int totalMin) {
        if (totalMin == 0) {
            settotaltime.setText("00 : 00");
            return "";
        }
        int totalHour = totalMin / 60;
        // For a non-negative total the subtraction already yields 0 to 59, so the modulo leaves it
        // unchanged; for example, 125 - 120 = 5.
        int remindMin=(totalMin-totalHour*60)%60;
        String timeStr;
        if (totalHour < 10) {
            timeStr = "0" +totalHour;
        } else {
            timeStr =totalHour + "";
        }
        timeStr+=" : ";
        if (remindMin< 10) {
            timeStr +="0"+ remindMin;
        } else {
            timeStr +=remindMin+ "";
        }
        return timeStr;
    }
      public void updateUi(){
        // Public entry for repainting from device state; the views must already exist, so it is
        // only usable after onCreateView.
        ShowCurrentSelect();

    }
    public void setAlarmStatus(boolean status){
        // The selected state of alarmBt carries the alarm indication; setBleStatus also writes
        // this state.
        alarmBt.setSelected(status);
    }
    public void setBleStatus(boolean status){
        // Both buttons follow the connection flag together, so a call here overrides any earlier
        // setAlarmStatus value.
        if(status){
            bleBt.setSelected(true);
            alarmBt.setSelected(true);
        }else{
            bleBt.setSelected(false);
            alarmBt.setSelected(false);
        }
    }

    /**
     * Matches the name case-insensitively. Empty hides the alarm button with 12 hours,
     * "Youngdo_Ble" hides it with 10, "Aroma" shows it with 12 and "youngdo-Aroma" shows it with
     * 9. Any other name leaves both settings unchanged, and a null name throws
     * NullPointerException. The new timerMax takes effect on the next timer dialog.
     */
    public void setProductIcon(String name){
        if(name.equalsIgnoreCase("")){
            alarmBt.setVisibility(View.GONE);
            timerMax=12;
        }else if(name.equalsIgnoreCase("Youngdo_Ble")){
            alarmBt.setVisibility(View.GONE);
            timerMax=10;

        }else if(name.equalsIgnoreCase("Aroma")){
            alarmBt.setVisibility(View.VISIBLE);
            timerMax=12;

        }else if(name.equalsIgnoreCase("youngdo-Aroma")){
            alarmBt.setVisibility(View.VISIBLE);
            timerMax=9;

        }

    }
    /**
     * True installs the animation-list background and starts it. False installs the static image,
     * which takes the animation's place on screen.
     */
    private void setFogWorkStatus(boolean fogWorkStatus){
        if(fogWorkStatus){
            fogIcon.setBackgroundResource(R.drawable.fog_work_anmi);
            animationDrawable = (AnimationDrawable)fogIcon.getBackground();
            animationDrawable.start();
        }else{
            fogIcon.setBackgroundResource(R.drawable.fog13);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        syncFogStatus();
    }
    //查询设备的雾化状态
    private void syncFogStatus() {
        // The device is looked up by the stored MAC through DeviceConnectedBus rather than through
        // MainActivity. The result is cast to XiangXunDevice, and a missing device makes the query
        // a silent no-op.
        String currenMac= SharedPreferencesHelper.getDeviceMac(getActivity());
        XiangXunDevice xiangXunDevice=(XiangXunDevice)DeviceConnectedBus.getInstance(getActivity()).getDevice(currenMac);
        if(xiangXunDevice==null){
            return ;
        }
        xiangXunDevice.queryFogtStatus(null);
    }
}
