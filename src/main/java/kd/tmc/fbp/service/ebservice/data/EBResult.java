/*
 * Holds the outcome of one call to the bank-enterprise connector. The outcome is a status code
 * with an error message, and it can also carry an ErrorCode and the bank bill, pay bill and bank
 * bill entry ids. It has no logic beyond its accessors, so each caller decides which fields to
 * fill.
 */
package kd.tmc.fbp.service.ebservice.data;

import java.io.Serializable;

import kd.bos.exception.ErrorCode;

/**
 * 银企联结果对象
 * 
*/
public class EBResult implements Serializable {
    // 状态码
    private EBResultStatusCode statusCode;
    private ErrorCode errCode;// 错误码对象
    // 错误信息
    private String errMsg;
    /**
     * Boxed Long, so an id that was never set reads back as null rather than zero.
     */
    private Long bankBillId;
    private Long payBillId;

    private Long bankBillEntryId;

    public EBResult() {
    }

    /**
     * Sets only the status code and the message. The ErrorCode and all three ids stay null until
     * their setters are called.
     */
    public EBResult(EBResultStatusCode statusCode, String errMsg) {
        this.statusCode = statusCode;
        this.errMsg = errMsg;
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

    public Long getBankBillId() {
        return bankBillId;
    }

    public void setBankBillId(Long bankBillId) {
        this.bankBillId = bankBillId;
    }

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public ErrorCode getErrCode() {
        return errCode;
    }

    public void setErrCode(ErrorCode errCode) {
        this.errCode = errCode;
    }

    public Long getBankBillEntryId() {
        return bankBillEntryId;
    }

    public void setBankBillEntryId(Long bankBillEntryId) {
        this.bankBillEntryId = bankBillEntryId;
    }
}
