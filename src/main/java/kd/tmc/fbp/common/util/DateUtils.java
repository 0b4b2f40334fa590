/*
 * Date helpers that work on java.util.Date. Shifting goes through a Calendar in the JVM default
 * time zone. Day comparisons and differences convert to LocalDate in the system default zone, so
 * the time of day is ignored there. Each result is a new Date, and the input Date is left
 * unchanged.
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 后移n天
     */
    public static Date getNextDay(Date date, int n) {
        return add(date, Calendar.DAY_OF_MONTH, n);
    }

    /**
     * 前移n天
     */
    public static Date getLastDay(Date date, int n) {
        // A negative n moves the date forward, because n is negated before add.
        return add(date, Calendar.DAY_OF_MONTH, -n);
    }

    /**
     * 前移n个月，月末按目标月的最后一天
     */
    public static Date getLastMonth(Date date, int n) {
        // Calendar.add clamps to the target month's last day: March 31 moved back one month gives
        // February 28, or 29 in a leap year.
        return add(date, Calendar.MONTH, -n);
    }

    /**
     * 去掉时分秒
     */
    public static Date truncateDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return toLocalDate(date1).equals(toLocalDate(date2));
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    public static String formatString(Date date, String pattern) {
        // A new SimpleDateFormat is made per call, so the class, which is not thread-safe, is
        // never shared.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 两日期间的天数，首尾都算（闭区间）：1月1日到1月30日为30天，同一天为1天
     */
    public static int getDiffDays(Date beginDate, Date endDate) {
        // DAYS.between gives end minus begin, and the +1 counts both ends. An end one day before
        // begin gives 0.
        return (int) ChronoUnit.DAYS.between(toLocalDate(beginDate), toLocalDate(endDate)) + 1;
    }

    /**
     * 开始日期到结束日期（不含）的整年、整月及剩余天数，格式如"1y2m3d"，由TermHelper.getYMD读取
     */
    public static String getDiff_ymd(Date beginDate, Date endDate) {
        // Jan 31 to Mar 1 of a non-leap year gives "0y1m1d". A reversed pair such as Jan 2 to Jan
        // 1 gives negative parts: "0y0m-1d".
        Period period = Period.between(toLocalDate(beginDate), toLocalDate(endDate));
        return period.getYears() + "y" + period.getMonths() + "m" + period.getDays() + "d";
    }

    private static Date add(Date date, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    private static LocalDate toLocalDate(Date date) {
        // Only the local calendar date is kept. A null Date throws NullPointerException at
        // getTime.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
