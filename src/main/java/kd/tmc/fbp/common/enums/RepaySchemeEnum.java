/*
 * Repayment periods, each with its code and the number of such periods in one year.
 */
package kd.tmc.fbp.common.enums;

import java.math.BigDecimal;

/**
 * 还款方案的还款周期
 */
public enum RepaySchemeEnum {
    /** 按月 */
    month("month", 12),
    /** 按季 */
    quarter("quarter", 4),
    /** 按半年 */
    halfyear("halfyear", 2),
    /** 按年 */
    year("year", 1);

    private String value;
    private int periodsPerYear;

    RepaySchemeEnum(String value, int periodsPerYear) {
        this.value = value;
        this.periodsPerYear = periodsPerYear;
    }

    /**
     * 还款周期编码对应的每年期数，如按月为12
     */
    public static BigDecimal getMonthByPeriod(String period) {
        // Despite its name, returns periods per year; for example, quarter gives 4. A null or
        // unknown code matches no constant and throws IllegalArgumentException.
        for (RepaySchemeEnum scheme : values()) {
            if (scheme.value.equals(period)) {
                return new BigDecimal(scheme.periodsPerYear);
            }
        }
        throw new IllegalArgumentException("unknown repay period: " + period);
    }
}
