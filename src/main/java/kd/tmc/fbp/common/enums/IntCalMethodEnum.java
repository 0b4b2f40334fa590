package kd.tmc.fbp.common.enums;

/**
 * 计息方法
 */
public enum IntCalMethodEnum {
    /** 按单利（按计息基准的年化系数） */
    onecallint,
    /** 按定期（整月按月利率，剩余天数按日） */
    periodcallint,
    /** 按复利 */
    compcallint,
    /** 按天计算利息总额 */
    totalcallint
}
