/*
 * Checks CalcIntInfo's simple, period, compound and per-day calculations on single date ranges,
 * together with the day count and year basis each one reports.
 */
package kd.tmc.fbp.service.inst.bean;

import static example.InterestExample.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.enums.BasisEnum;

/**
 * Each case builds its own CalcIntInfo, so no state is shared between the four calculations.
 */
class CalcIntInfoTest {

    /**
     * The legacy int rounding constant is passed with scale 2 to every call method.
     */
    private static final int HALF_UP = BigDecimal.ROUND_HALF_UP;

    /**
     * 贷款应用直接用CalcIntInfo计算利息的四种方法，天数与年天数随计算方法给出。
     */
    @Test
    void calcMethods() {
        // 单利，实际/实际，起息日2023-07-01：2023-11-01 ~ 2024-09-30 跨周年日，
        // 年化系数 243/366 + 92/365，100000×3.66%×系数 = 2430 + 922.5205 = 3352.52；跨年时年天数取起息年的366
        CalcIntInfo one = CalcIntInfo.build(date("2023-11-01"), date("2024-09-30"), new BigDecimal("100000"),
                new BigDecimal("3.66"), BasisEnum.Actual_actual).setStartIntDate(date("2023-07-01"));
        assertEquals("3352.52", one.callOneInt(2, HALF_UP).toPlainString());
        // Both ends are counted: 2023-11-01 to 2024-09-30 is 335 days, the 243 + 92 of the two
        // anniversary years.
        assertEquals(335, one.getDays());
        assertEquals(366, one.getBasisDay());

        // 定期，实际/365：2023-01-01 ~ 2024-03-03 为1年2个月3天，
        // 整月 10000×3.6×14/1200 = 420.00，零头 10000×3.6%×3/365 = 2.96；天数为整个期间的428天
        CalcIntInfo period = CalcIntInfo.build(date("2023-01-01"), date("2024-03-03"), new BigDecimal("10000"),
                new BigDecimal("3.6"), BasisEnum.Actual_365);
        assertEquals("422.96", period.callPeriodInt(2, HALF_UP).toPlainString());
        // The 365 days of 2023 plus 31 + 29 + 3 days in 2024 give 428, again counting both ends.
        assertEquals(428, period.getDays());
        assertEquals(365, period.getBasisDay());

        // 复利，ISDA：2024年366天，(10000 + 上期利息100)×10天×3.65%/366 = 10.07
        CalcIntInfo comp = CalcIntInfo.build(date("2024-01-01"), date("2024-01-10"), new BigDecimal("10000"),
                new BigDecimal("3.65"), BasisEnum.ISDA_Actual_365).setLastTotalInt(new BigDecimal("100"));
        assertEquals("10.07", comp.callCompInt(2, HALF_UP).toPlainString());
        // 2024-01-01 to 01-10, counting both ends, is 10 days. The basis is 366 because all of
        // those days fall in the leap year 2024.
        assertEquals(10, comp.getDays());
        assertEquals(366, comp.getBasisDay());

        // 按天，实际/实际，起息日2023-03-01：2024-01-01所在起息年 2023-03-01 ~ 2024-03-01 含2月29日共366天，
        // 36600×10×3.6%/366 = 36.00
        CalcIntInfo total = CalcIntInfo.build(date("2024-01-01"), date("2024-01-10"), new BigDecimal("36600"),
                new BigDecimal("3.6"), BasisEnum.Actual_actual).setStartIntDate(date("2023-03-01"));
        assertEquals("36.00", total.callTotalInt(2, HALF_UP).toPlainString());
        assertEquals(366, total.getBasisDay());
    }
}
