/*
 * Maps the operation strings carried by write-back requests to constants, each with a localized
 * display name. getByValue matches the string exactly, with case, and returns null for an unknown
 * or null value, which dispatch routes to the "other" hook. getName returns that localized name
 * for use in error messages, or an empty string when nothing matches.
 */
package kd.tmc.fbp.service.recwriteback;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 收款单回写操作枚举
 */
public enum RecBillWriteBackOperateEnum {
    SAVE("save", new MultiLangEnumBridge("保存", "RecBillWriteBackOperateEnum_0", "tmc-fbp-mservice")),
    SUBMIT("submit", new MultiLangEnumBridge("提交", "RecBillWriteBackOperateEnum_1", "tmc-fbp-mservice")),
    AUDIT("audit", new MultiLangEnumBridge("审核", "RecBillWriteBackOperateEnum_2", "tmc-fbp-mservice")),
    DELETE("delete", new MultiLangEnumBridge("删除", "RecBillWriteBackOperateEnum_3", "tmc-fbp-mservice")),
    SAVEVALIDATE("saveValidate", new MultiLangEnumBridge("保存校验", "RecBillWriteBackOperateEnum_4", "tmc-fbp-mservice")),
    SUBMITVALIDATE("submitValidate", new MultiLangEnumBridge("提交校验", "RecBillWriteBackOperateEnum_5", "tmc-fbp-mservice")),
    AUDITVALIDATE("auditValidate", new MultiLangEnumBridge("审核校验", "RecBillWriteBackOperateEnum_6", "tmc-fbp-mservice")),
    RECSUREVALIDATE("recSureValidate", new MultiLangEnumBridge("确认收款校验", "RecBillWriteBackOperateEnum_7", "tmc-fbp-mservice")),
    RECEIVE("receive", new MultiLangEnumBridge("收款", "RecBillWriteBackOperateEnum_8", "tmc-fbp-mservice")),
    CANCELRECEIVE("cancelreceive", new MultiLangEnumBridge("取消收款", "RecBillWriteBackOperateEnum_9", "tmc-fbp-mservice")),
    CANCELRECEIVEVALIDATE("cancelreceiveValidate", new MultiLangEnumBridge("取消收款校验", "RecBillWriteBackOperateEnum_10", "tmc-fbp-mservice"));

    /**
     * Exact operation string expected in requests; casing varies between constants, for example
     * "saveValidate" and "cancelreceive".
     */
    private String value;
    private MultiLangEnumBridge bridge;

    RecBillWriteBackOperateEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * Linear scan over all constants; the first constant whose value equals the argument wins.
     */
    public static RecBillWriteBackOperateEnum getByValue(String value) {
        for (RecBillWriteBackOperateEnum operateEnum : RecBillWriteBackOperateEnum.values()) {
            if (operateEnum.getValue().equals(value)) {
                return operateEnum;
            }
        }
        return null;
    }

    public static String getName(String value) {
        RecBillWriteBackOperateEnum operateEnum = getByValue(value);
        return operateEnum != null ? operateEnum.getBridge().loadKDString() : "";
    }
}
