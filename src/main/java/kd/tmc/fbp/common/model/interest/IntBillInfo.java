/*
 * Holds one interest bill: its due date, period, total amount and the detail segments behind it.
 * Only data is stored; nothing here derives the amount from the details.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 计息单
 */
public class IntBillInfo {
    /** 应还日 */
    private Date bizDate;
    private Date beginDate;
    private Date endDate;
    /**
     * Not computed from details; it holds whatever the caller sets.
     */
    private BigDecimal amount;
    private List<IntBillDetailInfo> details;

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public List<IntBillDetailInfo> getDetails() {
        return details;
    }

    /**
     * Stores the list reference as given.
     */
    public void setDetails(List<IntBillDetailInfo> details) {
        this.details = details;
    }
}
