/*
 * Lazily builds and caches string lists for selectors: five localized time entries, "AM" and "PM",
 * hours "01" to "12" and minutes "00" to "59". Each getter creates its list on the first call,
 * while its public static field is null, and returns that same list afterwards. A caller that
 * changes a returned list therefore changes what later callers get, and setting a field back to
 * null makes the next call rebuild it.
 */
package com.vellenia.aromadiffuser.untils;

import android.content.Context;

import com.vellenia.aromadiffuser.R;

import java.util.ArrayList;

public class SelectorContanst {

    /**
     * times
     */
    public static ArrayList<String> TIMES = null;

    /**
     * hours
     */
    public static ArrayList<String> HOURS = null;

    /**
     * mins
     */
    public static ArrayList<String> MINS = null;

    /**
     * am /pm
     */
    public static ArrayList<String> AM_PM = null;

    /**
     * times
     *
     * @return
     */
    public static ArrayList<String> getTimes(Context context) {
        // The Context is read only while building; after the first call it is ignored, so the
        // entries keep the strings resolved by that first build.
        if (TIMES == null) {
            synchronized (SelectorContanst.class) {
                TIMES = new ArrayList<>();
                TIMES.add(context.getString(R.string.time1));
                TIMES.add(context.getString(R.string.time2));
                TIMES.add(context.getString(R.string.time3));
                TIMES.add(context.getString(R.string.time4));
                TIMES.add(context.getString(R.string.time5));
            }
        }
        return TIMES;
    }

    /**
     *
     * am /pm
     * @return
     */
    public static ArrayList<String> getAM_PM() {
        // Fixed "AM" and "PM" at indexes 0 and 1, the same numbers as Calendar.AM and Calendar.PM.
        if (AM_PM == null) {
            synchronized (SelectorContanst.class) {
                AM_PM = new ArrayList<>();
                AM_PM.add("AM");
                AM_PM.add("PM");
            }
        }
        return AM_PM;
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
                // Single-digit values get a leading "0", giving twelve two-digit entries from "01"
                // to "12"; there is no "00" hour.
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
                // Sixty entries, "00" through "59", so an entry's index equals its minute value.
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
