// 替身：代替出纳应用（kd.fi.cas）的退款付款明细信息 bean，只含付款回写用到的成员。
package kd.fi.cas.refund;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 付款单一行明细的退款、退票信息
 */
public class RefundEntryInfo {

    private List<SourceBillInfo> sourceInfos;
    private String targetBillNo;
    private BigDecimal amount;
    private Date bizdate;
    private Long currencyPk;
    private boolean diffCur;
    private BigDecimal dpAmt;
    private Long dpCurrency;
    private BigDecimal refundAmt;
    private String reason;
    private Date paydate;
    private BigDecimal agreedRate;

    public List<SourceBillInfo> getSourceInfos() {
        return sourceInfos;
    }

    public void setSourceInfos(List<SourceBillInfo> sourceInfos) {
        this.sourceInfos = sourceInfos;
    }

    public String getTargetBillNo() {
        return targetBillNo;
    }

    public void setTargetBillNo(String targetBillNo) {
        this.targetBillNo = targetBillNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getBizdate() {
        return bizdate;
    }

    public void setBizdate(Date bizdate) {
        this.bizdate = bizdate;
    }

    public Long getCurrencyPk() {
        return currencyPk;
    }

    public void setCurrencyPk(Long currencyPk) {
        this.currencyPk = currencyPk;
    }

    public boolean getDiffCur() {
        return diffCur;
    }

    public void setDiffCur(boolean diffCur) {
        this.diffCur = diffCur;
    }

    public BigDecimal getDpAmt() {
        return dpAmt;
    }

    public void setDpAmt(BigDecimal dpAmt) {
        this.dpAmt = dpAmt;
    }

    public Long getDpCurrency() {
        return dpCurrency;
    }

    public void setDpCurrency(Long dpCurrency) {
        this.dpCurrency = dpCurrency;
    }

    public BigDecimal getRefundAmt() {
        return refundAmt;
    }

    public void setRefundAmt(BigDecimal refundAmt) {
        this.refundAmt = refundAmt;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getPaydate() {
        return paydate;
    }

    public void setPaydate(Date paydate) {
        this.paydate = paydate;
    }

    public BigDecimal getAgreedRate() {
        return agreedRate;
    }

    public void setAgreedRate(BigDecimal agreedRate) {
        this.agreedRate = agreedRate;
    }
}
