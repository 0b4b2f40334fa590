/*
 * One payment detail in a bank reply: the paying bill's business number, the bank-enterprise
 * status string and the bank's message, held as plain strings with unchecked setters.
 */
package kd.tmc.fbp.webapi.ebentity.biz.pay;

/**
 * 付款明细
 */
public class PayDetail {

    /** 明细业务编号（付款单id） */
    private String detailBizNo;

    /** 银企处理状态，见 BankReturnStatusEnum */
    private String ebStatus;

    /** 银行返回信息 */
    private String bankMsg;

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    /**
     * Status strings such as BANK_SUCCESS or BANK_FAIL become bill states through
     * BeServiceHelper.transferState.
     */
    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}
