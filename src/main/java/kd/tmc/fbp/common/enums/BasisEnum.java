package kd.tmc.fbp.common.enums;

/**
 * 计息基准
 */
public enum BasisEnum {
    /** 实际/实际：年天数取起息日周年之间的天数 */
    Actual_actual,
    /** 实际/365（ISDA）：年天数取自然年天数 */
    ISDA_Actual_365,
    /** 实际/360 */
    Actual_360,
    /** 实际/365 */
    Actual_365
}
