/*
 * Lists the receipt statuses a bank payment can report. Each constant pairs a localized display
 * name with a code string equal to the constant's own name. The static getName(String) converts a
 * status code received from a callback into that display text.
 */
package kd.tmc.fbp.service.ebservice.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum BankReturnStatusEnum {


    /** 银企中间件处理中 */
    EB_PROCESSING(new MultiLangEnumBridge("银企中间件处理中", "BankReturnStatusEnum_0","tmc-fbp-mservice"), "EB_PROCESSING"),
    /** 银行处理中 */
    BANK_PROCESSING(new MultiLangEnumBridge("银行处理中", "BankReturnStatusEnum_1","tmc-fbp-mservice"), "BANK_PROCESSING"),
    /** 银行交易成功 */
    BANK_SUCCESS(new MultiLangEnumBridge("银行交易成功", "BankReturnStatusEnum_2","tmc-fbp-mservice"), "BANK_SUCCESS"),
    /** 银行交易失败 */
    BANK_FAIL(new MultiLangEnumBridge("银行交易失败","BankReturnStatusEnum_3","tmc-fbp-mservice"), "BANK_FAIL"),
    /** 银行交易未确认 */
    BANK_UNKNOWN(new MultiLangEnumBridge("银行交易未确认","BankReturnStatusEnum_4","tmc-fbp-mservice"), "BANK_UNKNOWN"),

    /** 交易失败 */
    COMMIT_FAIL(new MultiLangEnumBridge("交易失败","BankReturnStatusEnum_5","tmc-fbp-mservice"), "COMMIT_FAIL");

    private MultiLangEnumBridge name;
    private String value;

    private BankReturnStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The text is loaded through the bridge each time this is called, so the result follows the
     * current language setting rather than being cached.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据银企联回调状态返回银行回执状态
     */
    public static String getName(String value) {
        // The loop is a linear scan over all six constants. The result stays null when nothing
        // matches; a null argument never matches because equals is called on each constant's
        // value. For example, "BANK_FAIL" returns the localized name of BANK_FAIL.
        String name = null;
        for (BankReturnStatusEnum f : BankReturnStatusEnum.values()) {
            if (f.getValue().equals(value)) {
                name = f.getName();
                break;
            }
        }
        return name;
    }
}
