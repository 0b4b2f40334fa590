/*
 * Holds one day's balance with its base rate and floating rate. calcRate adds the two rates, and
 * groupByBizDate gives the day key used to group entries. rate and interType have only setters, so
 * rate is read back only through calcRate.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 每日余额及其执行利率
 */
public class BalanceRateInfo {
    private Date bizDate;
    private BigDecimal principle;
    /** 基准利率 */
    private BigDecimal rate;
    /** 浮动利率（含逾期加点） */
    private BigDecimal floatRate;
    private InterTypeEnum interType;

    /**
     * 执行利率：基准利率加浮动利率，浮动利率为空时按0
     */
    public BigDecimal calcRate() {
        // Example: rate 4.35 with floatRate 0.5 gives 4.85; a null rate with a non-null floatRate
        // throws NullPointerException.
        return floatRate != null ? rate.add(floatRate) : rate;
    }

    /**
     * 按日期（yyyy-MM-dd）分组的键
     */
    public String groupByBizDate() {
        // Entries on the same day get the same key whatever their time of day.
        return DateUtils.formatString(bizDate, "yyyy-MM-dd");
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    /**
     * Returns this so that it can be chained after construction.
     */
    public BalanceRateInfo setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
        return this;
    }

    public void setInterType(InterTypeEnum interType) {
        this.interType = interType;
    }
}
