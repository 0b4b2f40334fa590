/*
 * Holds the day count, the year basis and the annualisation factor of an interest calculation; the
 * values are set once in the constructor and only read afterwards.
 */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

/**
 * 按计息基准算出的天数、年天数及年化系数
 */
public class CalcBasisInfo {
    /** 计息天数 */
    private int days;
    /** 年天数，跨基准年时为0 */
    private int basisDay;
    /** 年化系数：天数/年天数，跨年时逐年累加 */
    private BigDecimal basisAmt;

    public CalcBasisInfo(int days, int basisDay, BigDecimal basisAmt) {
        this.days = days;
        this.basisDay = basisDay;
        this.basisAmt = basisAmt;
    }

    public int getDays() {
        return days;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public BigDecimal getBasisAmt() {
        return basisAmt;
    }
}
