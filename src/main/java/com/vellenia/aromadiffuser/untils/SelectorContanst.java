package com.vellenia.aromadiffuser.untils;

import android.content.Context;

import com.vellenia.aromadiffuser.R;

import java.util.ArrayList;

public class SelectorContanst {

    /**
     * years
     */
    public static ArrayList<String> YEARS = null;

    /**
     * hours
     */
    public static ArrayList<String> HOURS = null;

    /**
     * mins
     */
    public static ArrayList<String> MINS = null;

    /**
     * days
     */
    public static ArrayList<String> DAYS = null;

    /**
     * years
     *
     * @return
     */
    public static ArrayList<String> getTimes(Context context) {
        // Each list is built on the first call and the same instance returned after, so a change
        // by one caller is seen by all; the context is only read on the first call.
        if (YEARS == null) {
            synchronized (SelectorContanst.class) {
                YEARS = new ArrayList<>();
                YEARS.add(context.getString(R.string.time1));
                YEARS.add(context.getString(R.string.time2));
                YEARS.add(context.getString(R.string.time3));
                YEARS.add(context.getString(R.string.time4));
                YEARS.add(context.getString(R.string.time5));
            }
        }
        return YEARS;
    }

    /**
     *
     * am /pm
     * @return
     */
    public static ArrayList<String> getAM_PM() {
        // The AM/PM list is kept in the DAYS field.
        if (DAYS == null) {
            synchronized (SelectorContanst.class) {
                DAYS = new ArrayList<>();
                DAYS.add("AM");
                DAYS.add("PM");
            }
        }
        return DAYS;
    }


    /**
     * hours
     *
     * @return
     */
    public static ArrayList<String> getHours() {
        if (HOURS == null) {
            synchronized (SelectorContanst.class) {
                HOURS = new ArrayList<>();
                // Yields "01" to "12", twelve entries with no "00".
                for (int i = 1; i <= 12; i++) {
                    if (String.valueOf(i).length() == 1) {
                        HOURS.add("0" + String.valueOf(i));
                    } else {
                        HOURS.add(String.valueOf(i));
                    }
                }
            }
        }
        return HOURS;
    }

    /**
     * mins
     *
     * @return
     */
    public static ArrayList<String> getMins() {
        if (MINS == null) {
            synchronized (SelectorContanst.class) {
                MINS = new ArrayList<>();
                // Yields "00" to "59", sixty entries.
                for (int i = 0; i <= 59; i++) {
                    if (String.valueOf(i).length() == 1) {
                        MINS.add("0" + String.valueOf(i));
                    } else {
                        MINS.add(String.valueOf(i));
                    }
                }
            }
        }
        return MINS;
    }
}
