/*
 * One pay bill id with its pay state, kept as an entry in BankLog.detailList. Only the id can be
 * read back.
 */
package kd.tmc.fbp.common.log.bean;

/**
 * 银企日志明细：一笔付款单据及其支付状态
 */
public class BankLogDetail {

    private Long payBillId;

    private String payState;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }
}
