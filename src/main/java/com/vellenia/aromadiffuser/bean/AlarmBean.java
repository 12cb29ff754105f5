/*
 * Holds one alarm's settings as a serializable value object. The constructor fills in a usable
 * default: the current hour and minute from CalendarUtil, repeat mask 0xFE, switched on, ring
 * index 1, no advance time and light mode 0. The fields hour, minute, repeat, isOpen, ringIndex
 * and lightSwitch are public, so callers can change them without going through the setters; only
 * timeId and advanceTime are reachable solely through their accessors.
 */
package com.vellenia.aromadiffuser.bean;

import com.vellenia.aromadiffuser.untils.CalendarUtil;

import java.io.Serializable;

public class AlarmBean implements Serializable {
    private int timeId;    // 当前闹钟的id
    public int hour;       // 闹钟的小时
    public int minute;     // 闹钟的分钟
    public int repeat;     // 重复周期
    public boolean isOpen; // 当前闹钟的开关状态
    public int ringIndex;  // 闹铃铃声索引
    private int advanceTime;  // 闹钟提前播放时间   默认 0
    public int lightSwitch; // 所用的灯光模式

    public AlarmBean(int timeId) {
        this.timeId = timeId;
        this.hour = CalendarUtil.getHours();
        this.minute = CalendarUtil.getMinites();
        // 0xFE sets bits 1 through 7 and leaves bit 0 clear.
        this.repeat = 0xFE;
        isOpen = true;
        ringIndex = 1;
        advanceTime = 0;
        lightSwitch = 0;
    }

    public int getRingIndex() {
        return ringIndex;
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(int advanceTime) {
        this.advanceTime = advanceTime;
    }

    public int getLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(int lightSwitch) {
        this.lightSwitch = lightSwitch;
    }
}
