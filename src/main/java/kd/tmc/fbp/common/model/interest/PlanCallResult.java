/*
 * Holds one dated entry of a principal repayment plan, or one day's balance. It also records
 * whether interest is paid and an optional floating rate. Only data is stored.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 还本计划（综合余额计息时为当日余额）
 */
public class PlanCallResult {
    private Date bizDate;
    /** 还本金额（综合余额计息时为余额，负数为逾期） */
    private BigDecimal principle;
    /** 是否已付息 */
    private boolean payInt;
    /** 浮动利率 */
    private BigDecimal floatRate;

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

    public boolean isPayInt() {
        return payInt;
    }

    public void setPayInt(boolean payInt) {
        this.payInt = payInt;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
    }
}
