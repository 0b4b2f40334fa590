// 替身：代替出纳应用（kd.fi.cas）的退款付款单信息 bean，只含付款回写用到的成员。
package kd.fi.cas.refund;

import java.math.BigDecimal;
import java.util.List;

/**
 * 一张付款单的退款、退票信息
 */
public class RefundPayBillInfo {

    private Long targetPk;
    private String settletnumber;
    private BigDecimal totalRemainRefundAmt;
    private List<RefundEntryInfo> entryInfos;

    public Long getTargetPk() {
        return targetPk;
    }

    public void setTargetPk(Long targetPk) {
        this.targetPk = targetPk;
    }

    public String getSettletnumber() {
        return settletnumber;
    }

    public void setSettletnumber(String settletnumber) {
        this.settletnumber = settletnumber;
    }

    public BigDecimal getTotalRemainRefundAmt() {
        return totalRemainRefundAmt;
    }

    public void setTotalRemainRefundAmt(BigDecimal totalRemainRefundAmt) {
        this.totalRemainRefundAmt = totalRemainRefundAmt;
    }

    public List<RefundEntryInfo> getEntryInfos() {
        return entryInfos;
    }

    public void setEntryInfos(List<RefundEntryInfo> entryInfos) {
        this.entryInfos = entryInfos;
    }
}
