/*
 * Date helpers that clamp a date to the start or end of its day in the default time zone, and
 * shift a date by whole months.
 */
package kd.scm.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    public static Date getFormatStartDate(Date date) {
        return timeOfDay(date, 0, 0, 0);
    }

    public static Date getFormatEndDate(Date date) {
        // The end of day is 23:59:59.000, so a time later within that last second falls after it.
        return timeOfDay(date, 23, 59, 59);
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day of month, so January 31 plus one month gives the last day of
        // February, and a negative count moves back.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static Date getPreviousSomeMonth(Date date, int months) {
        return addMonth(date, -months);
    }

    private static Date timeOfDay(Date date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
