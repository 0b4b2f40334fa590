package kd.tmc.fbp.common.enums;

/**
 * 计息本金规则
 */
public enum IntPrincipleRuleEnum {
    /** 按贷款余额（扣减已还本金） */
    loanbal,
    /** 按贷款金额 */
    loanamt
}
