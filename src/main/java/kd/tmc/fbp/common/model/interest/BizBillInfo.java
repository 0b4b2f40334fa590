/*
 * Carries bill-level inputs for an interest calculation: the interest period, start date,
 * precision and rounding, rule and method enums, compound and overdue switches, basis, loan
 * amount, repayment scheme and current period. It holds data only; every field has a plain getter
 * and setter and nothing is checked.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;

/**
 * 计息业务单据信息
 */
public class BizBillInfo {
    /** 计息开始日期 */
    private Date beginDate;
    /** 计息结束日期（应还日） */
    private Date endDate;
    /** 起息日期 */
    private Date startIntDate;
    /** 币别，未设精度时取其金额精度 */
    private Long currencyId;
    /** 金额精度，为空时取币别精度 */
    private Integer scale;
    /**
     * RoundType is a type from the same package.
     */
    private RoundType round;
    /** 计头计尾规则 */
    private IntHTRuleEnum htRule;
    /**
     * Interest calculation method as an IntCalMethodEnum value.
     */
    private IntCalMethodEnum intCalMethod;
    /** 是否计复利 */
    private boolean calCompInt;
    /** 是否计逾期利息 */
    private boolean calOverInt;
    /** 逾期加点 */
    private BigDecimal overPoint;
    /**
     * In TermHelper, Actual_actual and ISDA_Actual_365 split a range by basis year, Actual_360
     * uses 360 and any other basis uses 365.
     */
    private BasisEnum basis;
    /**
     * Principal rule as an IntPrincipleRuleEnum value.
     */
    private IntPrincipleRuleEnum principleRule;
    /**
     * Loan amount as a BigDecimal; null until set.
     */
    private BigDecimal loanAmount;
    /** 还款方案 */
    private Long repaySchemeId;
    /** 当前期数 */
    private int period;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    /**
     * TermHelper falls back to the range's begin date or the earliest detail date when the start
     * date it is given is null.
     */
    public void setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Integer getScale() {
        return scale;
    }

    /**
     * Boxed so that "no precision set" can be told apart from a scale of 0.
     */
    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public RoundType getRound() {
        return round;
    }

    public void setRound(RoundType round) {
        this.round = round;
    }

    public IntHTRuleEnum getHtRule() {
        return htRule;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    public IntCalMethodEnum getIntCalMethod() {
        return intCalMethod;
    }

    public void setIntCalMethod(IntCalMethodEnum intCalMethod) {
        this.intCalMethod = intCalMethod;
    }

    public boolean isCalCompInt() {
        return calCompInt;
    }

    public void setCalCompInt(boolean calCompInt) {
        this.calCompInt = calCompInt;
    }

    public boolean isCalOverInt() {
        return calOverInt;
    }

    public void setCalOverInt(boolean calOverInt) {
        this.calOverInt = calOverInt;
    }

    public BigDecimal getOverPoint() {
        return overPoint;
    }

    public void setOverPoint(BigDecimal overPoint) {
        this.overPoint = overPoint;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public IntPrincipleRuleEnum getPrincipleRule() {
        return principleRule;
    }

    public void setPrincipleRule(IntPrincipleRuleEnum principleRule) {
        this.principleRule = principleRule;
    }

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public Long getRepaySchemeId() {
        return repaySchemeId;
    }

    public void setRepaySchemeId(Long repaySchemeId) {
        this.repaySchemeId = repaySchemeId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
