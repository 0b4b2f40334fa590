/*
 * Bank-enterprise transaction statuses; each constant's stored value, returned by getValue, is the
 * same two-letter code as its name.
 */
package kd.tmc.fbp.common.enums;

/**
 * 银企交易状态
 */
public enum BeBillStatusEnum {

    /** 提交失败 */
    SF("SF"),
    /** 交易失败 */
    TF("TF"),
    /** 银企中间件处理中 */
    OS("OS"),
    /** 银行处理中 */
    BP("BP"),
    /** 交易成功 */
    TS("TS"),
    /** 交易未确认 */
    NC("NC");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
