/*
 * Date and time helpers built on java.util.Calendar and SimpleDateFormat: they read parts of the
 * current time, convert between Date, millisecond counts and yyyy-MM-dd style strings, step by
 * days and months, and encode weekdays. Weekdays use two forms that work together: getWeekOfDate
 * numbers Monday to Sunday as 1 to 7, getCurrentWeekHex turns that number into a one-bit WeekDay
 * mask, and getWeekString turns a mask back into comma-joined localized names. Most methods build
 * their own Calendar or formatter on each call, so they share no state; the current-time getters
 * are the exception and use the one static Calendar.
 */
package com.vellenia.aromadiffuser.untils;

import android.content.Context;

import com.vellenia.aromadiffuser.R;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：日期工具类
 */

public class CalendarUtil {

    /**
     * Shared instance: getYear, getMonth, getDay, getHours, getHours1 and getMinites reset it to
     * now, while getSec and getAmAp read the time it last held, which is class-load time until one
     * of those six runs.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Weekday bit flags: bits 1 to 7 stand for Monday to Sunday and bit 0 is never set, so any
     * combination fits in one byte (Monday is 2, Sunday is 128, all seven together 254).
     */
    public interface WeekDay {
        int WeekDayMon = 1 << 1;
        int WeekDayTue = 1 << 2;
        int WeekDayWed = 1 << 3;
        int WeekDayThu = 1 << 4;
        int WeekDayFri = 1 << 5;
        int WeekDaySat = 1 << 6;
        int WeekDaySun = 1 << 7;
    }

    public static int getYear() {
        calendar.setTime(new Date());
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth() {
        calendar.setTime(new Date());
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 得到星期几
     *
     * @param date
     * @return
     */
    public static String getWeekOfDate(Date date) {
        // Indexed by DAY_OF_WEEK minus 1, where Calendar numbers Sunday 1 to Saturday 7; Sunday
        // lands on index 0 and becomes "07", Monday on index 1 becomes "01", so the result runs
        // from Monday "01" to Sunday "07".
        String[] weekOfDays = {"07", "01", "02", "03", "04", "05", "06"};
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        int w = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekOfDays[w];
    }

    /**
     * 得到当前星期
     *
     * @return
     */
    public static int getWeekOfDate() {
        // Parses the two-digit string back to an int, giving 1 for Monday up to 7 for Sunday, the
        // same range getCurrentWeekHex accepts as dataType.
        return Integer.valueOf(getWeekOfDate(getToday()));
    }

    public static int getDay() {
        calendar.setTime(new Date());
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHours() {
        calendar.setTime(new Date());
        // HOUR_OF_DAY is the 24-hour field, 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getHours1() {
        calendar.setTime(new Date());
        // HOUR is the 12-hour field, 0 to 11, with noon and midnight both 0; getAmAp called right
        // after reads the half of the day from the same refreshed calendar.
        return calendar.get(Calendar.HOUR);
    }

    public static int getMinites() {
        calendar.setTime(new Date());
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSec() {
        return calendar.get(Calendar.SECOND);
    }

    public static int getAmAp() {
        return calendar.get(Calendar.AM_PM);
    }

    /**
     * 计算两个日期的天数差
     *
     * @param maxDate 最大日期，格式要一致
     * @param minDate 最小日期，格式要一致
     * @return 相差天数
     */
    public static String getTwoDay(String maxDate, String minDate) {
        // Both strings are parsed with the same yyyy-MM-dd pattern, and the millisecond difference
        // is divided by 86,400,000 and truncated, so dates ten days apart give "10" and a maxDate
        // earlier than minDate gives a negative count. A null or unparsable argument lands in the
        // catch and returns an empty string instead of a number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long myTime = (sdf.parse(maxDate).getTime() - sdf.parse(minDate).getTime()) / (1000 * 60 * 60 * 24);
            return myTime + "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWeek(String date_s) {
        // strToDate returns null for text it can't parse, and setTime then throws, so the input
        // must start with a valid yyyy-MM-dd date.
        Date date = strToDate(date_s);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // "EEEE" formats the full weekday name in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * 将短时间格式字符串转换为时间 yyyy-MM-dd
     *
     * @param strDate
     * @return
     */
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition form of parse returns null instead of throwing when the text does not
        // start with a date, and it ignores any text after the date.
        return formatter.parse(strDate, pos);
    }

    /**
     * <li>功能描述：时间相减得到天数
     *
     * @param beginDateStr
     * @param endDateStr
     * @return long
     */
    public static long getDays(String beginDateStr, String endDateStr) {
        long day = 0;
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date beginDate = null;
        Date endDate = null;

        // Null, empty or unparsable input on either side returns 0.
        if (beginDateStr == null || beginDateStr.equals("")) {
            return 0;
        }
        if (endDateStr == null || endDateStr.equals("")) {
            return 0;
        }
        try {
            beginDate = format.parse(beginDateStr);
            endDate = format.parse(endDateStr);
        } catch (Exception e) {
            return 0;
        }
        // The result is begin minus end, so it is positive when beginDateStr is the later date: a
        // begin three days after end returns 3.
        day = (beginDate.getTime() - endDate.getTime())
                / (24 * 60 * 60 * 1000);

        return day;
    }


    /**
     * 获取本周日期（包含开始日期和结束日期）
     *
     * @return
     */
    public static String[] getCurrentSundayAndSexday() {
        String[] arrayOfDate = new String[2];

        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 1 minus it steps back to this
        // week's Sunday: on a Wednesday (4) it adds -3, on a Sunday it adds 0; the current time of
        // day is kept.
        c.setTime(new Date());
        // 设置时间为周日
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));    //获取周日
        Date sunday = c.getTime();
        // Six days after that Sunday is the Saturday of the same week.
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date saturday = c.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        arrayOfDate[0] = dateFormat.format(sunday);
        arrayOfDate[1] = dateFormat.format(saturday);

        return arrayOfDate;
    }

    /**
     * <li>功能描述：获取指定日期所在周的周日
     *
     * @param beginDate
     * @return Date
     */
    public static Date getWeekSunday(Date beginDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(beginDate);
        // The same Sunday step as getCurrentSundayAndSexday; a Sunday input comes back unchanged,
        // with its time of day.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));    //获取周日
        return c.getTime();
    }

    /**
     * <li>功能描述：获取指定日期所在周的周六
     *
     * @param beginDate
     * @return Date
     */
    public static Date getWeekSatday(Date beginDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(beginDate);
        // Adding 7 minus DAY_OF_WEEK moves forward to Saturday: a Wednesday (4) adds 3 and a
        // Saturday adds 0.
        c.add(Calendar.DAY_OF_MONTH, 7 - c.get(Calendar.DAY_OF_WEEK));    //获取周六
        return c.getTime();
    }

    /**
     * <li>功能描述：格式化日期
     *
     * @param dateformat
     * @return String
     */
    public static String getNowTime(String dateformat) {
        Date now = new Date();
        // The pattern comes from the caller; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);//可以方便地修改日期格式
        return dateFormat.format(now);
    }


    /**
     * 获得指定月份的第一天
     *
     * @param year  例如2015
     * @param month 例如8
     * @return 返回该月第一天的日期
     */
    public static Date getMonthFirst(int year, int month) {
        // Starts from now, so the returned Date carries the current time of day, not midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 获得指定月份的最后一日
     *
     * @param year  例如2015
     * @param month 例如8
     * @return
     */
    public static Date getMonthEnd(int year, int month) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Moving to day 1 before adding a month keeps the month step from overflowing: one month
        // after the 1st is always the 1st of the next month, and stepping back one day then gives
        // the last day of the requested month, such as 29 for a leap-year February.
        calendar.set(Calendar.DATE, 1);      //把日期设置为当月第一天
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);//在下月1号的基础上减一天
        return calendar.getTime();
    }

    /**
     * 获得系统从1970年1月1日00:00:00至今的时间毫秒数
     *
     * @return
     */
    public static long getcurrentSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * 现在的时间
     *
     * @return
     */
    public static String getNowTime() {
        // Fixed 24-hour pattern; if formatting throws, the result stays an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = "";
        try {
            date = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getNowTimeByInt(String time) {
        String time_today = "";
        try {
            // Removing the dashes turns a yyyy-MM-dd string into its yyyyMMdd digits read as a
            // number, the form getTimeLongToDate parses back; only NumberFormatException is
            // caught, giving 0 when anything other than digits remains.
            time_today = time.replace("-", "");
            return Integer.valueOf(time_today);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * 将日期转换成 yyyy-MM-dd 格式
     *
     * @param date
     * @return String
     */
    public static String getDateToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * long型转换为yyyyMMdd格式
     *
     * @param time
     * @return Date
     */
    public static Date getTimeLongToDate(long time) {

        // Reads the decimal digits of time as yyyyMMdd; on a ParseException the stack trace is
        // printed and null is returned.
        String times = Long.toString(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dt = null;
        try {
            dt = sdf.parse(times);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * 取得以long类型数字转换成dd-MM-yyyy格式的日期
     *
     * @param timeNum 毫秒数
     * @return
     */
    public static String getDDMMYYYYDate(long timeNum) {
        String sdfTime = "";
        try {
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
            // timeNum is milliseconds since the epoch, formatted in the default time zone; an
            // empty string comes back only if formatting throws.
            sdfTime = s.format(new Date(timeNum));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdfTime;
    }

    /**
     * 取得以long类型数字转换成yyyy-MM-dd格式的日期
     *
     * @param timeNum 毫秒数
     * @return
     */
    public static String getYYYYMMDDDate(long timeNum) {
        String sdfTime = "";
        try {
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            // Same as getDDMMYYYYDate with the year first.
            sdfTime = s.format(new Date(timeNum));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdfTime;
    }

    /**
     * 获取今天的日期
     *
     * @return
     */
    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        // The current instant including the time of day, not midnight.
        return calendar.getTime();
    }

    /**
     * 获取指定日期的前一天
     *
     * @param specifiedDay
     * @return
     */
    public static Date getSpecifiedDayBefore(Date specifiedDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(specifiedDay);
        int day = calendar.get(Calendar.DATE);
        // Calendar is lenient by default, so day 0 rolls back to the last day of the previous
        // month, changing the year when needed.
        calendar.set(Calendar.DATE, day - 1);

        return calendar.getTime();
    }

    /**
     * 获取指定日期的后一天
     *
     * @param specifiedDay
     * @return
     */
    public static Date getSpecifiedDayAfter(Date specifiedDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(specifiedDay);
        int day = calendar.get(Calendar.DATE);
        // Likewise a day one past the end of the month rolls into the 1st of the next month.
        calendar.set(Calendar.DATE, day + 1);

        return calendar.getTime();
    }

    /**
     * 获取指定日期的前一个月
     *
     * @param specifiedDay
     * @return
     */
    public static Date getMonthBefort(Date specifiedDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(specifiedDay);
        int month = calendar.get(Calendar.MONTH);
        // Month -1 from January normalizes to December of the previous year; the day of month and
        // the time are kept.
        calendar.set(Calendar.MONTH, month - 1);

        return calendar.getTime();
    }

    public static Date getMonthAfter(Date specifiedDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(specifiedDay);
        int month = calendar.get(Calendar.MONTH);
        // Month 12 from December normalizes to January of the next year.
        calendar.set(Calendar.MONTH, month + 1);

        return calendar.getTime();
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds 1 because MONTH is zero-based.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }


    /**
     * 将星期几（1-7）转换为对应位的十六进制字符串
     *
     * @param dataType
     * @return
     */
    public static String getCurrentWeekHex(int dataType) {
        // At most one of the seven conditions can match, so m ends as the single bit for dataType
        // (1 Monday to 7 Sunday, as getWeekOfDate numbers them): 3 gives WeekDayWed = 8, and any
        // other value leaves m at 0. The mask is then converted by
        // StringHexUtils.ten2SixteenOfOneByte.
        int m = 0;
        m = dataType == 7 ? WeekDay.WeekDaySun : 0;
        m = dataType == 6 ? m | WeekDay.WeekDaySat : m;
        m = dataType == 5 ? m | WeekDay.WeekDayFri : m;
        m = dataType == 4 ? m | WeekDay.WeekDayThu : m;
        m = dataType == 3 ? m | WeekDay.WeekDayWed : m;
        m = dataType == 2 ? m | WeekDay.WeekDayTue : m;
        m = dataType == 1 ? m | WeekDay.WeekDayMon : m;
        return StringHexUtils.ten2SixteenOfOneByte(m);
    }

    /**
     * 获取星期的字符集合
     *
     * @param dataType
     * @return
     */
    public static String getWeekString(Context context, int dataType) {
        // Checks each bit from Monday to Sunday and appends that day's string resource followed by
        // a comma, so a mask of Monday|Friday (2|32 = 34) yields the two names each with a
        // trailing comma, and 0 yields an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if ((dataType & WeekDay.WeekDayMon) == WeekDay.WeekDayMon) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Mon));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDayTue) == WeekDay.WeekDayTue) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Tue));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDayWed) == WeekDay.WeekDayWed) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Wed));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDayThu) == WeekDay.WeekDayThu) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Thu));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDayFri) == WeekDay.WeekDayFri) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Fri));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDaySat) == WeekDay.WeekDaySat) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Sat));
            stringBuilder.append(",");
        }

        if ((dataType & WeekDay.WeekDaySun) == WeekDay.WeekDaySun) {
            stringBuilder.append(context.getResources().getString(R.string.sjty_Sun));
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    /**
     * 24 小时 与12小时切换单位
     *
     * @param hour 0 到23
     * @return 0 到11
     */
    public static int get24HourConvert12Hour(int hour) {
        // Only HOUR_OF_DAY is set on a Calendar for now, then HOUR is read back: 13 gives 1, and
        // 12 and 0 both give 0.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        return mCalendar.get(Calendar.HOUR);
    }

    public static int get12HourConvert24Hour(int hour, int am_pm) {
        Calendar mCalendar = Calendar.getInstance();
        // HOUR and AM_PM are set together and HOUR_OF_DAY is computed from them: hour 1 with
        // Calendar.PM (1) gives 13, and with Calendar.AM (0) gives 1.
        mCalendar.set(Calendar.HOUR, hour);
        mCalendar.set(Calendar.AM_PM, am_pm);
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getAmOrPmWith24Hour(int hour) {
        Calendar mCalendar = Calendar.getInstance();
        // Hours 0 to 11 give Calendar.AM (0) and 12 to 23 give Calendar.PM (1).
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        return mCalendar.get(Calendar.AM_PM);
    }
}
