/*
 * Converts between epoch-millisecond timestamps and formatted date strings, turns timestamps into
 * relative labels such as yesterday, splits millisecond intervals into day, hour, minute and
 * second parts, and decides whether a chat time stamp needs showing. The relative-label methods
 * find local midnight of today by formatting the current time as yyyy-MM-dd and parsing it back,
 * then bucket the gap between that midnight and the timestamp. Only getCustomDate and
 * getCompleteDate use the shared static formatBuilder; the other methods build their own
 * formatter. Caught parse failures yield an empty string, null or 0, depending on the method.
 */
package com.talvifen.util;

import android.annotation.SuppressLint;

import com.talvifen.application.OApplication;
import com.velmetec.xjwyowner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeRender {

    /**
     * Used only by getCustomDate and getCompleteDate, each of which replaces it with a new
     * formatter before formatting.
     */
    private static SimpleDateFormat formatBuilder;

    /**
     * An invalid or null pattern makes the SimpleDateFormat constructor throw, and nothing here
     * catches it.
     */
    public static String getCustomDate(String formatestr) {
        formatBuilder = new SimpleDateFormat(formatestr);
        String date = formatBuilder.format(new Date());
        return date;
    }

    public static String getCompleteDate() {
        String formatestr = "yyyy-MM-dd HH:mm:ss";
        formatBuilder = new SimpleDateFormat(formatestr);
        String date = formatBuilder.format(new Date());
        return date;
    }

    public static String getCompleteTime(long value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date(value));
        return date;
    }

    public static String getTime(long value) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        String date = format.format(new Date(value));
        return date;
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String date = format.format(new Date(time));
        return date;
    }

    /**
     * Unlike the fixed-pattern methods, this one catches any exception from a bad pattern and
     * returns an empty string instead.
     */
    public static String getStringFromLong(long value, String formatStr) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            date = format.format(new Date(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Computes diff = midnight today minus timesamp. A diff of 0 or less gives the today label; a
     * diff up to 86,400,000 gives the yesterday label; a diff up to 172,800,000 gives the
     * the_day_after_yesterday label. Each label is followed by HH:mm, and anything older falls
     * back to yy-MM-dd. For example, a timestamp three hours before midnight gives a diff of
     * 10,800,000, so the result is the yesterday label plus 21:00.
     */
    public static String getShowTimeOfLong(long timesamp) {
        String show = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date today_temp = new Date(System.currentTimeMillis());
        String todayStr = format.format(today_temp);
        Date today;
        try {
            // Parsing the date-only string back drops the hours, minutes and seconds, which leaves
            // local midnight at the start of today.
            today = format.parse(todayStr);

            if (((today.getTime() - timesamp) > 0)
                    && (today.getTime() - timesamp <= 86400000)) {
                show = OApplication.context.getString(R.string.yesterday)
                        + getHourAndMin(timesamp);
            } else if ((today.getTime() - timesamp) <= 0) {
                show = OApplication.context.getString(R.string.today) + getHourAndMin(timesamp);
            } else if (((today.getTime() - timesamp) > 86400000)
                    && (today.getTime() - timesamp <= 172800000)) {
                show = OApplication.context.getString(R.string.the_day_after_yesterday)
                        + getHourAndMin(timesamp);
            } else {
                show = getTime(timesamp);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * @Description 根据时间戳 时间戳距离当前时间间隔
     */
    public static String getShowTime(String time) {
        // Uses the same buckets as getShowTimeOfLong, but time must match yyyy-MM-dd HH:mm:ss, and
        // a time from today shows only HH:mm with no label. A null or unparseable string returns
        // an empty string.
        String show = "";
        if (time == null) {
            return show;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long timesamp = format.parse(time).getTime();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            Date today_temp = new Date(System.currentTimeMillis());
            String todayStr = format1.format(today_temp);
            Date today;
            today = format1.parse(todayStr);

            if (((today.getTime() - timesamp) > 0)
                    && (today.getTime() - timesamp <= 86400000)) {
                show = OApplication.context.getString(R.string.yesterday)
                        + getHourAndMin(timesamp);
            } else if ((today.getTime() - timesamp) <= 0) {
                show = getHourAndMin(timesamp);
            } else if (((today.getTime() - timesamp) > 86400000)
                    && (today.getTime() - timesamp <= 172800000)) {
                show = OApplication.context.getString(R.string.the_day_after_yesterday)
                        + getHourAndMin(timesamp);
            } else {
                show = getTime(timesamp);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Differs from getShowTime only for anything older than yesterday: instead of the next bucket
     * and yy-MM-dd, it prints year, month, day and HH:mm in one pattern.
     */
    public static String getMsgShowTime(String time) {
        String show = "";
        if (time == null) {
            return show;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long timesamp = format.parse(time).getTime();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            Date today_temp = new Date(System.currentTimeMillis());
            String todayStr = format1.format(today_temp);
            Date today;
            today = format1.parse(todayStr);

            if (((today.getTime() - timesamp) > 0)
                    && (today.getTime() - timesamp <= 86400000)) {
                show = OApplication.context.getString(R.string.yesterday)
                        + getHourAndMin(timesamp);
            } else if ((today.getTime() - timesamp) <= 0) {
                show = getHourAndMin(timesamp);
            } else {
            	format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    			show = format.format(new Date(timesamp));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Returns the month and day as MM-dd with one trailing space, or an empty string if time does
     * not match yyyy-MM-dd HH:mm:ss.
     */
    public static String getRichMediaDate(String time) {
        String month = "";
        try {
            SimpleDateFormat completeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long completeMessageTime = completeFormat.parse(time).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(completeMessageTime);

            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            month = format.format(calendar.getTime()) + " ";
        } catch (ParseException e) {
            e.printStackTrace();
            month = "";
        }
        return month;
    }

    /**
     * Returns false when either argument is null. It also returns false when both strings share
     * the same text before the first space and the current time is less than 90 seconds after the
     * previous one. For example, 10:01:20 against 10:00:00 gives 36,080 − 36,000 = 80 seconds, so
     * no time is shown. A negative difference also counts as under 90, while different dates
     * always give true.
     */
    public static boolean isShowTime(String currTime, String previousTime) {
        boolean needShow = true;
        if (previousTime != null && currTime != null) {
            String[] arrT1 = currTime.split(" ");
            String[] arrT2 = previousTime.split(" ");
            if (arrT1[0].equals(arrT2[0])) {
                int t1 = timeToSecond(currTime);
                int t2 = timeToSecond(previousTime);
                if (t1 - t2 < 90) {
                    needShow = false;
                }
            }

        } else {
            needShow = false;
        }
        return needShow;
    }

    /**
     * Expects a space-separated string whose second part is H:M:S. For example, a time part of
     * 08:05:30 gives 8×3600 + 5×60 + 30 = 29,130. A string with no space, or with fewer than three
     * time fields, throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static int timeToSecond(String completeTime) {
        String[] time = completeTime.split(" ");
        String[] timeSection = time[1].split(":");
        int currentSecond = Integer.parseInt(timeSection[0]) * 3600
                + Integer.parseInt(timeSection[1]) * 60 + Integer.parseInt(timeSection[2]);
        return currentSecond;
    }

    /**
     * @description 服务器返回时间转换为本地时间,中国比UTC快8个小时
     */
    public static String getCompleteOffLineTime(String offLineDate) {
        String sResult = null;
        try {

            // The input has no separators in the date and a literal T before the time; it is
            // parsed in the device's default time zone, and sResult stays null if parsing fails.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
            SimpleDateFormat completeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sf.parse(offLineDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            // Adding 8 hours carries into the date, so a parsed 16:30:00 becomes 00:30:00 on the
            // following day.
            calendar.add(Calendar.HOUR, 8);
            sResult = completeFormat.format(calendar.getTime());
            Log.i(sResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sResult;
    }

    /**
     * Formats the duration as "HH:mm:ss". For example,
     * 3,725,000 ms gives 1 h, 2 min, 5 s and prints "01:02:05".
     */
    public static String getScrollTime(long diff) {
        // Hours are not wrapped at 24, so 90,000,000 ms prints 25:00:00.
        long hours = diff / (1000 * 60 * 60);
        long minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (diff - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        String date = (hours < 10 ? "0" + hours : "" + hours) + ":"
                + (minutes < 10 ? "0" + minutes : minutes) + ":"
                + (seconds < 10 ? "0" + seconds : seconds);
        return date;
    }

    /**
     * @Description String型时间转化为long型时间戳
     */
    public static long stringTime2long(String stringDate) {
        // Returns 0 when parsing fails for any reason, including a null string.
        long timestamp = 0;
        try {
            Calendar c = Calendar.getInstance();
            // 需要将字符串转为 yyyy-MM-dd HH:mm:ss 格式
            c.setTime(new SimpleDateFormat(TimeRender.getStringFormat(stringDate))
                    .parse(stringDate));
            timestamp = c.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 根据字符串长度判断字符串时间格式
     */
    public static String getStringFormat(String time) {
        // Only the length is checked: 16 characters selects yyyy-MM-dd HH:mm, 13 selects
        // yyyy-MM-dd HH, and 10 selects yyyy-MM-dd. Any other length keeps the full pattern. A
        // null time throws inside the try, so the full pattern is returned.
        String formatStr = "yyyy-MM-dd HH:mm:ss";
        try {
            String formatStr2 = "yyyy-MM-dd HH:mm";
            String formatStr3 = "yyyy-MM-dd HH";
            String formatStr4 = "yyyy-MM-dd";
            if (formatStr2.length() == time.length()) {
                formatStr = formatStr2;
            } else if (formatStr3.length() == time.length()) {
                formatStr = formatStr3;
            } else if (formatStr4.length() == time.length()) {
                formatStr = formatStr4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatStr;
    }

    // 计算时间间隔天
    public static int getDay(long timeInterval) {
        // Integer division truncates, so 93,784,000 ms gives 1 day; the divisor 86,400,000 still
        // fits in an int.
        int day = (int) (timeInterval / (1000 * 60 * 60 * 24));
        return day;
    }

    // 计算时间间隔小时
    public static int getHour(long timeInterval) {
        int day = (int) (timeInterval / (1000 * 60 * 60 * 24));
        // Subtracts whole days from the total hours: 93,784,000 ms is 26 hours, and minus 24 gives
        // 2.
        int hour = (int) (timeInterval / (1000 * 60 * 60) - day * 24);
        return hour;
    }

    // 计算时间间隔分钟
    public static int getMinute(long timeInterval) {
        int day = (int) (timeInterval / (1000 * 60 * 60 * 24));
        int hour = (int) (timeInterval / (1000 * 60 * 60) - day * 24);
        // Removes the days and hours from the total minutes: 1,563 − 1,440 − 120 = 3 for
        // 93,784,000 ms.
        int min = (int) (timeInterval / (1000 * 60) - day * 24 * 60 - hour * 60);
        return min;
    }

    // 计算时间间隔秒
    public static int getSecond(long timeInterval) {
        int day = (int) (timeInterval / (1000 * 60 * 60 * 24));
        int hour = (int) (timeInterval / (1000 * 60 * 60) - day * 24);
        int min = (int) (timeInterval / (1000 * 60) - day * 24 * 60 - hour * 60);
        // Leaves only the seconds: 93,784 − 86,400 − 7,200 − 180 = 4 for 93,784,000 ms.
        int s = (int) (timeInterval / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        return s;
    }

    /**
     * 评论或者回复时间处理，当年内显示 月-日，否则显示 年
     */
    public static String getCommentShowTime(String date) {
        // The year is taken from date through PublicFunction.string2String and compared as text
        // with the current year; date is reformatted to MM-dd only on a match.
        String showTime = PublicFunction.string2String(date, "yyyy");
        String yearNow = TimeRender.getStringFromLong(System.currentTimeMillis(), "yyyy");
        if (yearNow.equals(showTime)) {
            showTime = PublicFunction.string2String(date, "MM-dd");
        }
        return showTime;
    }
}
