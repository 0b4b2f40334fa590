/*
 * Holds one closed-date segment of an interest calculation: rate, principal, day count, year
 * length, amount and earlier accrued interest. build fills only seq, beginDate and rate.
 * TermHelper.split later rewrites the dates, days, basisDay and seq of each piece. It copies rate,
 * principle and intType into the extra pieces it creates.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.InterTypeEnum;

/**
 * 计息明细（分段），起止日期为闭区间
 */
public class IntBillDetailInfo {
    /**
     * TermHelper.split renumbers it from 1 across all pieces.
     */
    private int seq;
    private Date beginDate;
    private Date endDate;
    /**
     * Set by TermHelper.split from DateUtils.getDiffDays over the closed dates.
     */
    private int days;
    private BigDecimal rate;
    private BigDecimal principle;
    /**
     * Not filled by build or copied by split.
     */
    private BigDecimal amount;
    /** 年天数 */
    private int basisDay;
    /** 本段之前的累计利息 */
    private BigDecimal lastTotalInt;
    private InterTypeEnum intType;

    /**
     * endDate, days, principle and the other fields keep their defaults until set separately.
     */
    public static IntBillDetailInfo build(int seq, Date beginDate, BigDecimal rate) {
        IntBillDetailInfo detail = new IntBillDetailInfo();
        detail.setSeq(seq);
        detail.setBeginDate(beginDate);
        detail.setRate(rate);
        return detail;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public void setBasisDay(int basisDay) {
        this.basisDay = basisDay;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public InterTypeEnum getIntType() {
        return intType;
    }

    public void setIntType(InterTypeEnum intType) {
        this.intType = intType;
    }
}
