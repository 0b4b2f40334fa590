/*
 * Bundles everything an interest calculation needs: the bill, its rates, the repayment plan or
 * daily balances, and the pay-interest-first switch. Only data is stored.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.List;
import java.util.Set;

/**
 * 计息申请
 */
public class IntCalRequest {
    private BizBillInfo bizBill;
    /** 利率 */
    private Set<RateInfo> rateList;
    /** 还本计划或每日余额 */
    private List<PlanCallResult> repayList;
    /** 是否先付息 */
    private boolean preInt;

    public BizBillInfo getBizBill() {
        return bizBill;
    }

    public void setBizBill(BizBillInfo bizBill) {
        this.bizBill = bizBill;
    }

    public Set<RateInfo> getRateList() {
        return rateList;
    }

    public void setRateList(Set<RateInfo> rateList) {
        this.rateList = rateList;
    }

    public List<PlanCallResult> getRepayList() {
        return repayList;
    }

    public void setRepayList(List<PlanCallResult> repayList) {
        this.repayList = repayList;
    }

    public boolean isPreInt() {
        return preInt;
    }

    public void setPreInt(boolean preInt) {
        this.preInt = preInt;
    }
}
