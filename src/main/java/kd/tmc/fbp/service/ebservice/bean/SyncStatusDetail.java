/*
 * Holds the bank-side outcome of one payment entry during a payment status sync, as a plain
 * mutable Serializable bean with no logic of its own. Each field is set and read only through its
 * own accessor pair. Amounts, the exchange rate and the fee are kept as raw strings, so any
 * parsing or arithmetic is left to callers.
 */
package kd.tmc.fbp.service.ebservice.bean;

import java.io.Serializable;
import java.util.Date;

/** 
 * 同步银行支付状态明细信息
 * 
*/
public class SyncStatusDetail implements Serializable {

    private String bankEntryPayStatus;//银行支付状态

    private String ebSeqId;
    private String ebStatusMsg;
    private String bankMsg;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String responseSerialNo;

    /**
     * Boxed Long, so it stays null until setPayBillEntryId is called. Callers should check for
     * null before unboxing.
     */
    private Long payBillEntryId;

    /**
     * Held as text exactly as received, with no format check here. Callers must convert it before
     * any numeric use, and should expect a blank or non-numeric value to fail at that point.
     */
    private String exchangeRate;
    private String actualAmount;
    private String payerFeeAmount;
    /**
     * The setter stores the given Date object itself and the getter returns that same object. A
     * later change made to that Date by any holder shows up through getPayDate.
     */
    private Date payDate;

    /** 申请重新支付 */
    private boolean renote = false;


    public String getBankEntryPayStatus() {
        return bankEntryPayStatus;
    }

    public Long getPayBillEntryId() {
        return payBillEntryId;
    }

    public void setPayBillEntryId(Long payBillEntryId) {
        this.payBillEntryId = payBillEntryId;
    }

    public void setBankEntryPayStatus(String bankEntryPayStatus) {
        this.bankEntryPayStatus = bankEntryPayStatus;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getPayerFeeAmount() {
        return payerFeeAmount;
    }

    public void setPayerFeeAmount(String payerFeeAmount) {
        this.payerFeeAmount = payerFeeAmount;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    /**
     * Returns false for a new instance until setRenote(true) is called, because the field starts
     * at false.
     */
    public boolean isRenote() {
        return renote;
    }

    public void setRenote(boolean renote) {
        this.renote = renote;
    }
}
