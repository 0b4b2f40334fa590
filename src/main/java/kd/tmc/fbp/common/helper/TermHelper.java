/*
 * Works out day-count figures for interest: days between two dates, the year length under each
 * basis, and the year fraction. It also cuts interest detail segments at basis-year boundaries.
 * Every Date is turned into a LocalDate in the JVM default zone, so time of day is dropped.
 * getBasisYear does the core work: with a null anchor it returns the calendar year, otherwise the
 * anchor's anniversary year. getBaseBasisInfo and split both step forward one basis year at a time
 * through it. split edits the caller's detail objects in place, adds new pieces and then renumbers
 * seq across the whole result.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 计息基准：天数、年天数及年化系数。区间结束日期均不含（闭区间的结束日期加一天）
 */
public class TermHelper {

    /**
     * The whole text must match, for example "1y2m3d" or "-1y0m15d"; each part may carry a minus
     * sign.
     */
    private static final Pattern YMD = Pattern.compile("(-?\\d+)y(-?\\d+)m(-?\\d+)d");

    /**
     * 年化系数的小数位
     */
    private static final int BASIS_AMT_SCALE = 20;

    /**
     * 两日期间的天数
     *
     * @param ext 预留，调用方传null
     */
    public static int getBasis_BetweenDay(Date beginDate, Date endDate, BasisEnum basis, Object ext) {
        // basis and ext are not used. The result is end minus begin in whole local days, so
        // 2024-01-01 to 2024-01-31 gives 30, and an end before the begin gives a negative count.
        return (int) ChronoUnit.DAYS.between(toLocalDate(beginDate), toLocalDate(endDate));
    }

    /**
     * 年天数：实际/360为360，实际/365为365；ISDA取anchor所在自然年的天数；
     * 实际/实际取date所在计息年（anchor的周年日到下一周年日）的天数
     */
    public static int getBasis_YearDay(Date anchor, Date date, BasisEnum basis) {
        // Example for Actual_actual: anchor 2023-03-15 and date 2024-02-10 give the basis year
        // [2023-03-15, 2024-03-15). That year contains 2024-02-29, so the result is 366. ISDA
        // looks only at the anchor's calendar year. Any other constant falls to 365, and a null
        // basis makes the switch throw NullPointerException.
        switch (basis) {
            case Actual_actual:
                return yearLength(getBasisYear(toLocalDate(anchor), toLocalDate(date)));
            case ISDA_Actual_365:
                return toLocalDate(anchor).lengthOfYear();
            case Actual_360:
                return 360;
            default:
                return 365;
        }
    }

    /**
     * 区间的天数、年天数（区间跨基准年时为0）及年化系数（跨年时逐年累加）
     *
     * @param ext 预留，调用方传null
     */
    public static CalcBasisInfo getBaseBasisInfo(Date beginDate, Date endDate, BasisEnum basis,
            Date startIntDate, Object ext) {
        // The day count always covers the whole range, whichever basis is used.
        int days = getBasis_BetweenDay(beginDate, endDate, basis, ext);
        // For the fixed bases the fraction is a single division; for example, 90 days under
        // Actual_360 gives 90/360 = 0.25. The dates passed to getBasis_YearDay do not affect these
        // cases.
        if (basis != BasisEnum.Actual_actual && basis != BasisEnum.ISDA_Actual_365) {
            int basisDay = getBasis_YearDay(beginDate, beginDate, basis);
            return new CalcBasisInfo(days, basisDay, fraction(days, basisDay));
        }
        // 实际/实际按起息日周年分年，ISDA按自然年分年
        LocalDate anchor = basis == BasisEnum.ISDA_Actual_365 ? null
                : toLocalDate(startIntDate != null ? startIntDate : beginDate);
        // Each pass takes the basis year that contains cur, clips it at end and adds
        // pieceDays/yearLength. Example for ISDA from 2023-12-01 to 2024-02-01: 31/365 is added,
        // then 31/366, and years becomes 2.
        LocalDate cur = toLocalDate(beginDate);
        LocalDate end = toLocalDate(endDate);
        BigDecimal basisAmt = BigDecimal.ZERO;
        int basisDay = 0;
        int years = 0;
        // If end is not after begin, the loop never runs and the result has a zero fraction and a
        // zero year length.
        while (cur.isBefore(end)) {
            LocalDate[] year = getBasisYear(anchor, cur);
            LocalDate pieceEnd = year[1].isBefore(end) ? year[1] : end;
            basisDay = yearLength(year);
            basisAmt = basisAmt.add(fraction((int) ChronoUnit.DAYS.between(cur, pieceEnd), basisDay));
            years++;
            cur = pieceEnd;
        }
        // The year length is reported only when the range sits inside one basis year; a range that
        // crosses a boundary reports 0, and its fraction is the sum of the pieces.
        return new CalcBasisInfo(days, years == 1 ? basisDay : 0, basisAmt);
    }

    /**
     * 读取DateUtils.getDiff_ymd的期限文本，返回"y"、"m"、"d"
     */
    public static Map<String, Integer> getYMD(String term) {
        // A null term throws NullPointerException from the matcher.
        Matcher matcher = YMD.matcher(term);
        // Text with spaces or with a part missing, such as "1y2m", is rejected here.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("term: " + term);
        }
        Map<String, Integer> ymd = new HashMap<>(4);
        // Integer.valueOf throws NumberFormatException when a part is too large for an int.
        ymd.put("y", Integer.valueOf(matcher.group(1)));
        ymd.put("m", Integer.valueOf(matcher.group(2)));
        ymd.put("d", Integer.valueOf(matcher.group(3)));
        return ymd;
    }

    /**
     * 按起息日的每个周年日拆分明细（起息日为空时取最早的明细开始日期）
     */
    public static List<IntBillDetailInfo> splitByStartIntDate(List<IntBillDetailInfo> details, Date startIntDate,
            BasisEnum basis) {
        // The same empty list is returned. basis is not used in this method.
        if (details.isEmpty()) {
            return details;
        }
        // Without a start date, the anchor is the earliest begin date among the details.
        Date anchor = startIntDate != null ? startIntDate
                : details.stream().map(IntBillDetailInfo::getBeginDate).min(Comparator.naturalOrder()).get();
        return split(details, toLocalDate(anchor));
    }

    /**
     * 按每个1月1日拆分明细
     */
    public static List<IntBillDetailInfo> splitByLeapYear(List<IntBillDetailInfo> details, BasisEnum basis) {
        // The null anchor makes getBasisYear use calendar years, so pieces break at each January
        // 1. basis is not used.
        return split(details, null);
    }

    /**
     * 按基准年拆分，保留利率、本金及利息类型，按段设置天数、年天数并重排序号
     */
    private static List<IntBillDetailInfo> split(List<IntBillDetailInfo> details, LocalDate anchor) {
        List<IntBillDetailInfo> result = new ArrayList<>(details.size());
        for (IntBillDetailInfo detail : details) {
            LocalDate cur = toLocalDate(detail.getBeginDate());
            LocalDate end = toLocalDate(detail.getEndDate());
            // The first piece is the caller's own detail object, so the input details have their
            // dates, days and basisDay overwritten.
            IntBillDetailInfo piece = detail;
            while (true) {
                LocalDate[] year = getBasisYear(anchor, cur);
                // Details are closed intervals, so a piece ends on the day before the next basis
                // year starts, or on the detail's own end. Example for calendar years:
                // 2023-12-20..2024-01-10 becomes 2023-12-20..2023-12-31 with basisDay 365, then
                // 2024-01-01..2024-01-10 with basisDay 366.
                LocalDate pieceEnd = year[1].isAfter(end) ? end : year[1].minusDays(1);
                piece.setBeginDate(toDate(cur));
                piece.setEndDate(toDate(pieceEnd));
                piece.setDays(DateUtils.getDiffDays(piece.getBeginDate(), piece.getEndDate()));
                piece.setBasisDay(yearLength(year));
                result.add(piece);
                // The loop stops once a piece reaches the detail's end. A detail whose end is
                // before its begin gives a single piece.
                if (!pieceEnd.isBefore(end)) {
                    break;
                }
                cur = year[1];
                // Later pieces copy only rate, principle and intType; amount and lastTotalInt stay
                // unset on them.
                IntBillDetailInfo next = new IntBillDetailInfo();
                next.setRate(detail.getRate());
                next.setPrinciple(detail.getPrinciple());
                next.setIntType(detail.getIntType());
                piece = next;
            }
        }
        // seq runs from 1 to n across all pieces, in the input order.
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setSeq(i + 1);
        }
        return result;
    }

    /**
     * date所在的基准年[开始, 下一年开始)：anchor为空时为自然年，否则为anchor的周年日之间
     */
    private static LocalDate[] getBasisYear(LocalDate anchor, LocalDate date) {
        if (anchor == null) {
            LocalDate start = date.withDayOfYear(1);
            return new LocalDate[]{start, start.plusYears(1)};
        }
        // k starts as the year difference and drops by one if that year's anniversary falls after
        // date. A date before the anchor gives a negative k. LocalDate.plusYears moves a February
        // 29 anchor to February 28 in non-leap years.
        int k = date.getYear() - anchor.getYear();
        if (anchor.plusYears(k).isAfter(date)) {
            k--;
        }
        return new LocalDate[]{anchor.plusYears(k), anchor.plusYears(k + 1)};
    }

    /**
     * Days in the half-open basis year [start, next start).
     */
    private static int yearLength(LocalDate[] year) {
        return (int) ChronoUnit.DAYS.between(year[0], year[1]);
    }

    /**
     * The quotient is kept to 20 decimal places with HALF_UP rounding; a basisDay of 0 would throw
     * ArithmeticException.
     */
    private static BigDecimal fraction(int days, int basisDay) {
        return new BigDecimal(days).divide(new BigDecimal(basisDay), BASIS_AMT_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Uses the JVM default zone, so the same Date can fall on different local days on servers set
     * to different zones; a null date throws NullPointerException.
     */
    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Midnight at the start of the day in the JVM default zone, the reverse of toLocalDate.
     */
    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
