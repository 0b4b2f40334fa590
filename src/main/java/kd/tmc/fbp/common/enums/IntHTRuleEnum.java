/*
 * Rules for counting the first and last day, stored as codes equal to the constant names.
 */
package kd.tmc.fbp.common.enums;

/**
 * 计头计尾规则
 */
public enum IntHTRuleEnum {
    /** 算头算尾 */
    headtail("headtail"),
    /** 算头不算尾 */
    headnotail("headnotail"),
    /** 不算头不算尾 */
    noheadnotail("noheadnotail"),
    /** 不算头算尾 */
    noheadtail("noheadtail");

    private String value;

    IntHTRuleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否不算尾
     */
    public static boolean isNoTail(String value) {
        // True only for the two rules that exclude the last day; null or any other code gives
        // false.
        return headnotail.getValue().equals(value) || noheadnotail.getValue().equals(value);
    }
}
