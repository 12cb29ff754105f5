/*
 * Lets the user pick which weekdays an alarm repeats on, held as a bit mask in currentRepeat where
 * 0 means "only once". The starting mask comes from the "repeat" intent extra. Each weekday row
 * toggles its bit and its check button, and the "once" row clears every day. The title back button
 * and the hardware back key both return the mask as the "repeat" extra with RESULT_OK. onCreate
 * must call initView before setOnClickListener, because that method walks the view lists initView
 * fills. initButton runs last so the marks it shows are not hidden again.
 */
package com.vellenia.aromadiffuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.untils.CalendarUtil.WeekDay;

import java.util.ArrayList;
import java.util.List;

public class RepeatActivity extends BaseActiviy implements View.OnClickListener {
    private Button titleLeftButton;
    private TextView titleText;
    /*************按钮****************/
    private LinearLayout rView1, rView2, rView3, rView4, rView5, rView6, rView7, rView8;

    /**
     * Each button is the check mark inside the matching row; its selected state and its visibility
     * are set together so they stay in step.
     */
    private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8;
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    /**
     * Holds bt2 to bt8 only, so loops over it touch the weekday marks and never the "once" mark
     * bt1.
     */
    private List<Button> buttons = new ArrayList<>();
    /**
     * Scratch flag used only inside replace and reset to false at its end.
     */
    private boolean select = false;

    /**
     * Weekday bit mask handed back to the caller; 0x00 means the alarm fires only once.
     */
    private int currentRepeat = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        initView();
        setOnClickListener();
        initButton();
    }

    private void initButton() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra defaults to 0, which selects "only once".
        currentRepeat = intent.getIntExtra("repeat", 0);
        if (currentRepeat == 0) {  //仅一次
            bt1.setSelected(true);
            bt1.setVisibility(View.VISIBLE);
            cleanButton();
        } else {
            bt1.setSelected(false);
            bt1.setVisibility(View.INVISIBLE);
            // Each set bit shows its day's mark: bt2 is Sunday, bt3 Monday through bt8 Saturday,
            // matching the rows wired in onClick.
            if ((currentRepeat & WeekDay.WeekDaySun) == WeekDay.WeekDaySun) {
                bt2.setSelected(true);
                bt2.setVisibility(View.VISIBLE);
            }
            if ((currentRepeat & WeekDay.WeekDaySat) == WeekDay.WeekDaySat) {
                bt8.setSelected(true);
                bt8.setVisibility(View.VISIBLE);
            }
            if ((currentRepeat & WeekDay.WeekDayFri) == WeekDay.WeekDayFri) {
                bt7.setSelected(true);
                bt7.setVisibility(View.VISIBLE);
            }

            if ((currentRepeat & WeekDay.WeekDayThu) == WeekDay.WeekDayThu) {
                bt6.setSelected(true);
                bt6.setVisibility(View.VISIBLE);
            }
            if ((currentRepeat & WeekDay.WeekDayWed) == WeekDay.WeekDayWed) {
                bt5.setSelected(true);
                bt5.setVisibility(View.VISIBLE);
            }
            if ((currentRepeat & WeekDay.WeekDayTue) == WeekDay.WeekDayTue) {
                bt4.setSelected(true);
                bt4.setVisibility(View.VISIBLE);
            }
            if ((currentRepeat & WeekDay.WeekDayMon) == WeekDay.WeekDayMon) {
                bt3.setSelected(true);
                bt3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setOnClickListener() {
        //Title button
        titleLeftButton.setOnClickListener(this);
        //重复天数
        for (LinearLayout linearLayout : linearLayouts) {
            linearLayout.setOnClickListener(this);
        }
        // All weekday marks start hidden; initButton then shows only those whose bits are set.
        for (Button button : buttons) {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        //title
        titleLeftButton = (Button) findViewById(R.id.backBt);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getResources().getText(R.string.repeat_title));
        //重复天数
        rView1 = (LinearLayout) findViewById(R.id.repeat_view1);
        rView2 = (LinearLayout) findViewById(R.id.repeat_view2);
        rView3 = (LinearLayout) findViewById(R.id.repeat_view3);
        rView4 = (LinearLayout) findViewById(R.id.repeat_view4);
        rView5 = (LinearLayout) findViewById(R.id.repeat_view5);
        rView6 = (LinearLayout) findViewById(R.id.repeat_view6);
        rView7 = (LinearLayout) findViewById(R.id.repeat_view7);
        rView8 = (LinearLayout) findViewById(R.id.repeat_view8);
        linearLayouts.add(rView1);
        linearLayouts.add(rView2);
        linearLayouts.add(rView3);
        linearLayouts.add(rView4);
        linearLayouts.add(rView5);
        linearLayouts.add(rView6);
        linearLayouts.add(rView7);
        linearLayouts.add(rView8);

        bt1 = (Button) findViewById(R.id.repeat_bt1);
        bt2 = (Button) findViewById(R.id.repeat_bt2);
        bt3 = (Button) findViewById(R.id.repeat_bt3);
        bt4 = (Button) findViewById(R.id.repeat_bt4);
        bt5 = (Button) findViewById(R.id.repeat_bt5);
        bt6 = (Button) findViewById(R.id.repeat_bt6);
        bt7 = (Button) findViewById(R.id.repeat_bt7);
        bt8 = (Button) findViewById(R.id.repeat_bt8);
        buttons.add(bt2);
        buttons.add(bt3);
        buttons.add(bt4);
        buttons.add(bt5);
        buttons.add(bt6);
        buttons.add(bt7);
        buttons.add(bt8);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the mask the same way as the title back button, so the
        // choice is not lost either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("repeat", currentRepeat);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击返回
            case R.id.backBt:
                //设置返回结果
                Intent intent = new Intent();
                intent.putExtra("repeat", currentRepeat);
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            // Choosing "once" hides every weekday mark and zeroes the mask through cleanButton
            // before showing bt1.
            case R.id.repeat_view1:
                cleanButton();
                bt1.setSelected(true);
                bt1.setVisibility(View.VISIBLE);
                break;
            // Rows 2 to 8 map to Sunday through Saturday; each passes its own mark and bit to
            // replace.
            case R.id.repeat_view2:
                replace(bt2, WeekDay.WeekDaySun);
                break;
            case R.id.repeat_view3:
                replace(bt3, WeekDay.WeekDayMon);
                break;
            case R.id.repeat_view4:
                replace(bt4, WeekDay.WeekDayTue);
                break;
            case R.id.repeat_view5:
                replace(bt5, WeekDay.WeekDayWed);
                break;
            case R.id.repeat_view6:
                replace(bt6, WeekDay.WeekDayThu);
                break;
            case R.id.repeat_view7:
                replace(bt7, WeekDay.WeekDayFri);
                break;
            case R.id.repeat_view8:
                replace(bt8, WeekDay.WeekDaySat);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles one weekday. Selecting sets its bit with OR and hides the "once" mark. Deselecting
     * clears the bit and, if no weekday mark is left selected, falls back to "once" with mask 0.
     * Example: the mask holds only Sunday and Sunday is tapped again. bt2 is deselected, the scan
     * of buttons finds nothing selected, so bt1 shows and the mask becomes 0x00.
     */
    private void replace(Button bt, int value) {
        if (!bt.isSelected()) {
            bt1.setSelected(false);
            bt1.setVisibility(View.INVISIBLE);
            bt.setSelected(true);
            bt.setVisibility(View.VISIBLE);
            currentRepeat |= value;
        } else {
            bt.setSelected(false);
            bt.setVisibility(View.INVISIBLE);
            currentRepeat = currentRepeat & ~value;
            // bt is already deselected at this point, so the scan only sees the other days.
            for (Button b : buttons) {
                if (b.isSelected()) {
                    select = true;
                }
            }
            if (!select) {
                bt1.setSelected(true);
                bt1.setVisibility(View.VISIBLE);
                currentRepeat = 0x00;
            }else{
                currentRepeat = currentRepeat & ~value;
            }
            // Reset so the next call starts its scan from false.
            select = false;
        }
    }

    /**
     * Clears only the weekday marks and the mask; callers show bt1 themselves.
     */
    private void cleanButton() {
        for (Button button : buttons) {
            button.setVisibility(View.INVISIBLE);
            button.setSelected(false);
        }
        currentRepeat = 0x00;
    }

}
