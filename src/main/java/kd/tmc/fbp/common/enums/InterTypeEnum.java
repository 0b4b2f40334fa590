package kd.tmc.fbp.common.enums;

/**
 * 利息类型
 */
public enum InterTypeEnum {
    /** 正常 */
    normal,
    /** 逾期 */
    overdue
}
