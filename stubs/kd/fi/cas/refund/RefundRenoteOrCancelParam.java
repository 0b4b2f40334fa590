// 替身：代替出纳应用（kd.fi.cas）交给付款回写的退款、退票及其取消参数 bean，只含付款回写用到的成员。
package kd.fi.cas.refund;

import java.util.List;

/**
 * 退款、退票参数：操作及各付款单的退款信息
 */
public class RefundRenoteOrCancelParam {

    private String operate;
    private List<RefundPayBillInfo> refundPayInfos;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public List<RefundPayBillInfo> getRefundPayInfos() {
        return refundPayInfos;
    }

    public void setRefundPayInfos(List<RefundPayBillInfo> refundPayInfos) {
        this.refundPayInfos = refundPayInfos;
    }
}
