/*
 * Carries the result of syncing one batch's payment status. The batch sequence id, a final
 * EBResultStatusCode, an optional ErrorCode and a message sit beside the pay-bill and bank-bill
 * ids. Per-entry outcomes are held in a list of SyncStatusDetail. The class is a Serializable bean
 * with accessors only, so any consistency between the batch status and the detail entries must be
 * kept by the code that fills it.
 */
package kd.tmc.fbp.service.ebservice.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

/**
 * 同步银企联支付状态结果对象
 * 
*/
public class SyncStatusInfo implements Serializable {

    private String batchSeqId;//银企联交易流水号

    /**
     * May be null until set. Readers should not assume that a status code is present, nor that
     * errCode is set when the status code is.
     */
    private EBResultStatusCode statusCode;//最终状态码
    private ErrorCode errCode;// 错误码对象

    private String errMsg;//状态描述说明
    private String entityType;

    /**
     * Both bill ids are boxed Long and stay null until set, so auto-unboxing an unset id throws
     * NullPointerException.
     */
    private Long payBillId;
    private Long bankBillId;
    private String bankPayStatus;//指令状态(支付单)
    private String sourceType;
    /**
     * Starts false and commitBeTime starts null. The two are set separately, so the flag can be
     * true while the time is still null.
     */
    private boolean commitBe = false; //提交至网银
    private Date  commitBeTime;
    /**
     * This field is read by isBankPay and written by setBankPay. It defaults to false because it
     * has no initializer.
     */
    private boolean isBankPay;
    /**
     * Starts false, and bitBackOpinion stays null until it is set.
     */
    private boolean bitBack = false;
    private String bitBackOpinion;

    /**
     * Null until setDetailList is called. The getter returns the stored list itself, so a caller
     * that adds or removes entries changes what every other holder of this object sees.
     */
    private List<SyncStatusDetail> detailList;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public Long getBankBillId() {
        return bankBillId;
    }

    public void setBankBillId(Long bankBillId) {
        this.bankBillId = bankBillId;
    }

    public String getBankPayStatus() {
        return bankPayStatus;
    }

    public void setBankPayStatus(String bankPayStatus) {
        this.bankPayStatus = bankPayStatus;
    }

    public List<SyncStatusDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<SyncStatusDetail> detailList) {
        this.detailList = detailList;
    }

    public ErrorCode getErrCode() {
        return errCode;
    }

    public void setErrCode(ErrorCode errCode) {
        this.errCode = errCode;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void  setCommitBe(boolean commitBe) {
        this.commitBe = commitBe;
    }
    public void setCommitBeTime(Date commitBeTime) {
        this.commitBeTime = commitBeTime;
    }
    public boolean isCommitBe() {
        return commitBe;
    }
    public Date getCommitBeTime() {
        return commitBeTime;
    }

    public boolean isBankPay() {
        return isBankPay;
    }

    public void setBankPay(boolean bankPay) {
        isBankPay = bankPay;
    }

    public boolean isBitBack() {
        return bitBack;
    }

    public void setBitBack(final boolean bitBack) {
        this.bitBack = bitBack;
    }

    public String getBitBackOpinion() {
        return bitBackOpinion;
    }

    public void setBitBackOpinion(final String bitBackOpinion) {
        this.bitBackOpinion = bitBackOpinion;
    }
}
