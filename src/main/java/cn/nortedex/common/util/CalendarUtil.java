/*
 * Converts date-time strings in the "yyyy-MM-dd HH:mm:ss" layout (and a few other layouts) into
 * display strings, millisecond values or checks against the current moment. Nearly every method
 * parses with one SimpleDateFormat, then reassigns the same variable to a second pattern and
 * formats the parsed Date with it. Each call builds fresh formatters, so the methods share no
 * state. Parse failures are caught and printed, and the method returns its starting value instead:
 * "" for most, null for formatTime and getOrderStatusTime, and 0 for getLongFromString.
 */
package cn.nortedex.common.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
    /**
     * Drops the seconds and puts the weekday name between the date and the time. EEE follows the
     * default locale, so the weekday text changes with the device language.
     */
    public static String getFormatTime(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            inFormat = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * @return 返回带有星期的时间
     */
    public static String getCurrentTime() {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = new Date();
            // Formats the current moment with the same weekday pattern as getFormatTime, so the
            // two outputs match in shape.
            inFormat = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm");
            s = inFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Keeps minute precision and separates the date and time with two spaces, so "... 08:05:30"
     * becomes "...  08:05".
     */
    public static String getTimeWithoutSecond(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            inFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Keeps the seconds and only widens the single space between the date and the time to two
     * spaces.
     */
    public static String getTimeWithDoubleSpace(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            inFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getNewLineTime(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Log.i("time", "time = " + time);
            // The input is trimmed before parsing, but a null argument is not caught and throws.
            Date date = inFormat.parse(time.trim());
            // Puts the date and the weekday-plus-time on separate lines. Under a Chinese default
            // locale EE yields "星期X". The replacements turn 星期日 and 星期天 into 周日 and any other 星期
            // into 周. The first two must run before the general replacement, or they would become
            // 周日 and 周天.
            inFormat = new SimpleDateFormat("yyyy-MM-dd\nEE HH:mm");
            s = inFormat.format(date).replaceAll("星期日", "周日")
                    .replaceAll("星期天", "周日").replaceAll("星期", "周");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getWeekTime(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Log.i("time", "time = " + time);
            Date date = inFormat.parse(time.trim());
            // Only the weekday name is returned, with the date and time discarded.
            inFormat = new SimpleDateFormat("EEE");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getStartAndEndTime(String startTime, String endTime) {
        return "";
    }

    /**
     * Returns epoch milliseconds in the default time zone. A string that cannot be parsed yields
     * 0, which cannot be told apart from the epoch itself.
     */
    public static long getLongFromString(String timeString) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long l = 0;
        try {
            Date date = inFormat.parse(timeString);
            l = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static String getFormatDate(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Keeps only the date part, so "... 08:05:30" loses everything after the day.
            inFormat = new SimpleDateFormat("yyyy-MM-dd");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getCurrentDate() {
        String s = "";
        Date date = new Date();
        try {
            // Today's date in the device's default time zone.
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            s = sfd.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * @param time : 传入一个时间戳后使用系统的日历实例化去检测是否与今天是同一天
     * @return :
     */
    public static boolean isToday(long time) {
        Calendar today = Calendar.getInstance();
        Calendar someTime = Calendar.getInstance();
        someTime.setTimeInMillis(time);

        // Both calendars use the default time zone, so a timestamp counts as today when its local
        // year, month and day all match the current ones, whatever the hour.
        return today.get(Calendar.YEAR) == someTime.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == someTime.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == someTime.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param time: 传入一个年月日时分秒类型
     * @return :输出对应要展示的格式 --月 -日 小时数：分钟数
     */
    public static String formatTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String result = null;
        try {
            Date date = format.parse(time);
            // Drops the year and the seconds. Unlike most methods here, a parse failure returns
            // null rather than "".
            format = new SimpleDateFormat(
                    "MM-dd HH:mm");
            result = format.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getOrderStatusTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String result = null;
        try {
            Date date = format.parse(time);
            // Drops the year but keeps the seconds. A parse failure returns null.
            format = new SimpleDateFormat(
                    "MM-dd HH:mm:ss");
            result = format.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getHm(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Produces the same two-space, minute-precision string as getTimeWithoutSecond.
            inFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            System.out.println("month = " + date.getMonth());
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getYHmEEHHMM(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Output matches getTimeWithoutSecond: date, two spaces, hours:minutes.
            inFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getEh(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Weekday name (default locale) followed by hours:minutes, with no date.
            inFormat = new SimpleDateFormat("EEE HH:mm");
            System.out.println("month = " + date.getMonth());
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getEymd(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Single space between the date and hours:minutes, so only the seconds are removed.
            inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            System.out.println("month = " + date.getMonth());
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getScheduleTitleTime(String in) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = inFormat.parse(in);
            // Same output as getEymd: the input minus its seconds.
            inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            System.out.println("month = " + date.getMonth());
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * @return :调用系统进行显示当前的时间
     */
    public static String getCurrentShorDate() {
        String s = "";
        try {
            Date date = new Date();
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            // DateFormat also accepts a Number as epoch milliseconds, so formatting date.getTime()
            // gives the same result as formatting the Date.
            s = sfd.format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     *
     * @param timeText   要检测的时间
     * @return  如果时间点已经过了就返回false
     */
    public static boolean checkCurrentTime(String timeText) {
        boolean b = false;
        // The input carries only date and hour, so the parsed instant is the start of that hour.
        // For example, text naming hour 10 becomes 10:00, and at 10:30 the check returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH");
        try {
            Date date = sdf.parse(timeText);
            long time = date.getTime();
            Date date2 = new Date();
            long start = date2.getTime();
            // A time equal to the current millisecond still counts as not yet passed. Unparseable
            // text returns false.
            if (time >= start) {
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Input and output share the minute-precision pattern, so the parse-and-format pass normalizes
     * the text. For example, "8:5" in the time part comes out as "08:05", and surrounding
     * whitespace is removed.
     */
    public static String getCustomTime(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        String s = "";
        try {
            Log.i("time", "time = " + time);
            Date date = inFormat.parse(time.trim());
            inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            s = inFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String cutDateString(String time) {
        SimpleDateFormat inFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        String s = "";
        try {
            Date date = inFormat.parse(time.trim());
            // Produces month and day in the "MM月dd号" form. Every exception is swallowed without
            // logging, including the one from a null argument, so the caller only ever sees "".
            inFormat = new SimpleDateFormat("MM月dd号");
            s = inFormat.format(date);
        } catch (Exception e) {
        }
        return s;
    }
}
