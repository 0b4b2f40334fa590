/*
 * Lists the pay bill write-back operations. Each constant pairs a wire value string with a
 * multi-language bridge that supplies its display name. Static helpers look up a constant by its
 * value and test a raw value string against fixed groups of operations. Because each test compares
 * the constant's value against the argument, the tests return false for null or unknown strings
 * instead of throwing.
 */
package kd.tmc.fbp.service.paywriteback;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * <h3>付款回写操作枚举</h3>
 * 
 */
public enum PayBillWriteBackOperateEnum {
	/**
	 * The first argument is the value that getByValue matches. The bridge holds the default
	 * Chinese text, its resource key and the resource project.
	 */
	SAVE("save", new MultiLangEnumBridge("保存", "PayBillWriteBackOperateEnum_0", "tmc-fbp-mservice")),
	SUBMIT("submit", new MultiLangEnumBridge("提交", "PayBillWriteBackOperateEnum_1", "tmc-fbp-mservice")), 
	AUDIT("audit", new MultiLangEnumBridge("审核", "PayBillWriteBackOperateEnum_2", "tmc-fbp-mservice")), 
	DELETE("delete", new MultiLangEnumBridge("删除", "PayBillWriteBackOperateEnum_3", "tmc-fbp-mservice")),
	PAY("pay", new MultiLangEnumBridge("付款", "PayBillWriteBackOperateEnum_4", "tmc-fbp-mservice")), 
	CANCELPAY("cancelPay", new MultiLangEnumBridge("取消付款", "PayBillWriteBackOperateEnum_5", "tmc-fbp-mservice")),

	CHARGEBACK("chargeback", new MultiLangEnumBridge("退单", "PayBillWriteBackOperateEnum_6", "tmc-fbp-mservice")), 
	REFUND("refund", new MultiLangEnumBridge("退款", "PayBillWriteBackOperateEnum_7", "tmc-fbp-mservice")), 
	RENOTE("renote", new MultiLangEnumBridge("退票", "PayBillWriteBackOperateEnum_8", "tmc-fbp-mservice")),
	CANCELREFUND("cancelRefund", new MultiLangEnumBridge("取消退款", "PayBillWriteBackOperateEnum_9", "tmc-fbp-mservice")),
	CANCELRENOTE("cancelRenote", new MultiLangEnumBridge("取消退票", "PayBillWriteBackOperateEnum_10", "tmc-fbp-mservice")),

	PAYVALIDATE("payValidate", new MultiLangEnumBridge("付款校验", "PayBillWriteBackOperateEnum_11", "tmc-fbp-mservice")),
	CANCELPAYVALIDATE("cancelPayValidate", new MultiLangEnumBridge("取消付款校验", "PayBillWriteBackOperateEnum_12", "tmc-fbp-mservice")),
	SAVEVALIDATE("saveValidate", new MultiLangEnumBridge("保存校验", "PayBillWriteBackOperateEnum_13", "tmc-fbp-mservice")),

	SUBMITVALIDATE("submitValidate", new MultiLangEnumBridge("提交校验", "PayBillWriteBackOperateEnum_14", "tmc-fbp-mservice")),
	AUDITVALIDATE("auditValidate", new MultiLangEnumBridge("审核校验", "PayBillWriteBackOperateEnum_15", "tmc-fbp-mservice")),
	CANCELRENOTEVALIDATE("cancelRenoteValidate", new MultiLangEnumBridge("取消退票校验", "PayBillWriteBackOperateEnum_16", "tmc-fbp-mservice")),
	
	/**
	 * REBACK has the same display text as CHARGEBACK, so only the value string tells them apart.
	 */
	REBACK("reback", new MultiLangEnumBridge("退单", "PayBillWriteBackOperateEnum_17", "tmc-fbp-mservice")),
	CANCELREFUNDVALIDATE("cancelRefundValidate", new MultiLangEnumBridge("取消退款校验", "PayBillWriteBackOperateEnum_18", "tmc-fbp-mservice")),
	CHARGEBACKVALIDATE("chargebackValidate", new MultiLangEnumBridge("退单校验", "PayBillWriteBackOperateEnum_19", "tmc-fbp-mservice")),
	RENOTEVALIDATE("renoteValidate", new MultiLangEnumBridge("退票校验", "PayBillWriteBackOperateEnum_21", "tmc-fbp-mservice")),
	REFUNDVALIDATE("refundValidate", new MultiLangEnumBridge("退款校验", "PayBillWriteBackOperateEnum_22", "tmc-fbp-mservice")),
	SYNCSTATUS("syncstatus", new MultiLangEnumBridge("同步状态", "PayBillWriteBackOperateEnum_20", "tmc-fbp-mservice")),
	UNAUDIT("unaudit", new MultiLangEnumBridge("反审核", "PayBillWriteBackOperateEnum_23", "tmc-fbp-mservice")),
	UNAUDITVALIDATE("unauditValidate", new MultiLangEnumBridge("反审核校验", "PayBillWriteBackOperateEnum_24", "tmc-fbp-mservice"));
	
	
	/**
	 * Matching against this value is exact and case-sensitive: "cancelPay" matches CANCELPAY, but
	 * "cancelpay" matches nothing.
	 */
	private String value;
	private MultiLangEnumBridge bridge;
	
	private PayBillWriteBackOperateEnum(String value, MultiLangEnumBridge bridge) {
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
	 * Loads the localized text through the bridge each time it is called.
	 */
	public String getName() {
		return bridge.loadKDString();
	}
	
	/**
	 * Scans all constants in declaration order. It returns null when nothing matches, which
	 * includes a null argument, because equals(null) is false.
	 */
	public static PayBillWriteBackOperateEnum getByValue(String value) {
		return Arrays.stream(PayBillWriteBackOperateEnum.values()).filter(o -> o.getValue().equals(value)).findFirst()
				.orElse(null);
	}
	
	/**
	 * Returns the localized name, or an empty string when getByValue finds no constant.
	 */
	public static String getName(String value) {
		PayBillWriteBackOperateEnum operateEnum = getByValue(value);
		return operateEnum != null ? operateEnum.getBridge().loadKDString() : "";
	}
	
	public static boolean isDelete(String value){
		return PayBillWriteBackOperateEnum.DELETE.value.equals(value);
	}
	
	public static boolean isRenote(String value){
		return PayBillWriteBackOperateEnum.RENOTE.value.equals(value);
	}

	/**
	 * Covers only pay, save, submit and audit validations. For example, "payValidate" gives true,
	 * while "cancelPayValidate" and "refundValidate" give false even though their constants also
	 * end in Validate.
	 */
	public static boolean isValidate(String value) {
		return PayBillWriteBackOperateEnum.PAYVALIDATE.value.equals(value)
				|| isSaveOrSubmitValidate(value)
				|| PayBillWriteBackOperateEnum.AUDITVALIDATE.value.equals(value);
	}

	public static boolean isSaveOrSubmitValidate(String value){
		return PayBillWriteBackOperateEnum.SAVEVALIDATE.value.equals(value)
				|| PayBillWriteBackOperateEnum.SUBMITVALIDATE.value.equals(value);
	}

	/**
	 * True for eight values: renote and refund, their validate forms, their cancel forms and their
	 * cancel-validate forms. Chargeback and reback values give false.
	 */
	public static boolean isRefundOrRenote(String value) {
		return PayBillWriteBackOperateEnum.RENOTE.value.equals(value)
				|| PayBillWriteBackOperateEnum.REFUND.value.equals(value)
				|| PayBillWriteBackOperateEnum.RENOTEVALIDATE.value.equals(value)
				|| PayBillWriteBackOperateEnum.REFUNDVALIDATE.value.equals(value)
				|| PayBillWriteBackOperateEnum.CANCELRENOTE.value.equals(value)
				|| PayBillWriteBackOperateEnum.CANCELREFUND.value.equals(value)
				|| PayBillWriteBackOperateEnum.CANCELREFUNDVALIDATE.value.equals(value)
				|| PayBillWriteBackOperateEnum.CANCELRENOTEVALIDATE.value.equals(value);
	}

}
