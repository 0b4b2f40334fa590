/*
 * Maps each bill relation type to its stored code. Each is* method tests a code against one
 * constant, and a null or unknown code gives false because equals is called on the constant's
 * value.
 */
package kd.tmc.fbp.common.enums;

/**
 * 实体映射模型的单据关系（billrelationtype）
 */
public enum BillRelationTypeEnum {

    /** 单头对单头，按源单id匹配 */
    H2H_SID("h2h_sid"),
    /** 单头对单头，按目标单id匹配 */
    H2H_TID("h2h_tid"),
    /** 源单单头对目标单分录（合单），按源单id匹配 */
    H2E_SID("h2e_sid"),
    /** 源单分录对目标单单头（分录拆单），按目标单id匹配 */
    E2H_TID("e2h_tid");

    private String value;

    private BillRelationTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isH2H_SID(String value) {
        return H2H_SID.value.equals(value);
    }

    public static boolean isH2H_TID(String value) {
        return H2H_TID.value.equals(value);
    }

    public static boolean isH2E_SID(String value) {
        return H2E_SID.value.equals(value);
    }

    public static boolean isE2H_TID(String value) {
        return E2H_TID.value.equals(value);
    }
}
