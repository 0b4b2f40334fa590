/*
 * Business type codes of the entity mapping model. getValue gives the stored code, and each is*
 * method compares a code with one constant, so null never matches.
 */
package kd.tmc.fbp.common.enums;

/**
 * 实体映射模型的业务类型（biztype）
 */
public enum BizRangeTypeEnum {

    /** 变更 */
    CHANGE("change"),
    /** 生成附件 */
    ATTACHMENT("attachment"),
    /** 不生成上下游（无botp） */
    NONEBOTP("nonebotp");

    private String value;

    private BizRangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isChange(String value) {
        return CHANGE.getValue().equals(value);
    }

    public static boolean isAttachment(String value) {
        return ATTACHMENT.getValue().equals(value);
    }

    public static boolean isNoneBotp(String value) {
        return NONEBOTP.getValue().equals(value);
    }
}
