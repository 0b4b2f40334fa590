/*
 * Holds one bank interaction record as private fields, filled through setters and written out by
 * PayLogger field by field. Most fields have only setters; detailList and bizexceptioninfo also
 * have getters. Primitive fields default to 0 or false and always appear in the JSON. The boxed
 * and String fields stay null until set.
 */
package kd.tmc.fbp.common.log.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 银企交互日志：一次请求的发送、返回、异常信息及所涉单据
 */
public class BankLog {

    /**
     * Set by the caller; PayLogger writes it unchanged as part of the record.
     */
    private String logType;

    private long id;

    /**
     * A primitive boolean, so an unset value is written as false.
     */
    private boolean initSave;

    /**
     * Stored as a String, not a boolean.
     */
    private String isException;

    /**
     * A primitive long; 0 when never set.
     */
    private long time;

    private long executor;

    /**
     * Boxed, so an unset id stays null rather than 0, like companyId and payCurrencyId.
     */
    private Long sourceId;

    private String srcBizId;

    private String sourceBillNo;

    private String sourceBillType;

    private Long companyId;

    private Long payCurrencyId;

    private BigDecimal payTotalAmt;

    private String requestId;

    /**
     * Entries are BankLogDetail records, each with a pay bill id and its pay state.
     */
    private List<BankLogDetail> detailList;

    private String bankLogType;

    private String transType;

    private String accountBankNo;

    private String sendInfo;

    private String receiveInfo;

    private String sendExceptionInfo;

    private String receiveExceptionInfo;

    /**
     * Starts as an empty string, so it is not null even when never set.
     */
    private String bizexceptioninfo = "";

    private String exceptionMsg;

    private String bankPayState;

    private String comment;

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInitSave(boolean initSave) {
        this.initSave = initSave;
    }

    public void setIsException(String isException) {
        this.isException = isException;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setExecutor(long executor) {
        this.executor = executor;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSrcBizId(String srcBizId) {
        this.srcBizId = srcBizId;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setPayCurrencyId(Long payCurrencyId) {
        this.payCurrencyId = payCurrencyId;
    }

    public void setPayTotalAmt(BigDecimal payTotalAmt) {
        this.payTotalAmt = payTotalAmt;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns the stored list itself, so a caller can add details after setting it.
     */
    public List<BankLogDetail> getDetailList() {
        return detailList;
    }

    /**
     * Stores the reference that is passed in; later changes to that list show up in the logged
     * record.
     */
    public void setDetailList(List<BankLogDetail> detailList) {
        this.detailList = detailList;
    }

    public void setBankLogType(String bankLogType) {
        this.bankLogType = bankLogType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setAccountBankNo(String accountBankNo) {
        this.accountBankNo = accountBankNo;
    }

    public void setSendInfo(String sendInfo) {
        this.sendInfo = sendInfo;
    }

    public void setReceiveInfo(String receiveInfo) {
        this.receiveInfo = receiveInfo;
    }

    public void setSendExceptionInfo(String sendExceptionInfo) {
        this.sendExceptionInfo = sendExceptionInfo;
    }

    public void setReceiveExceptionInfo(String receiveExceptionInfo) {
        this.receiveExceptionInfo = receiveExceptionInfo;
    }

    public String getBizexceptioninfo() {
        return bizexceptioninfo;
    }

    public void setBizexceptioninfo(String bizexceptioninfo) {
        this.bizexceptioninfo = bizexceptioninfo;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setBankPayState(String bankPayState) {
        this.bankPayState = bankPayState;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
