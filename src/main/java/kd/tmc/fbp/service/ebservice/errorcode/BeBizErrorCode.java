/*
 * Supplies ErrorCode values for bank-enterprise business validation, one instance method per code.
 * Each method pairs a fixed code string with a message text and a resource key in project
 * tmc-fbp-mservice, passes the text through ResManager.loadKDString and hands both to
 * ErrorCodeUtils.create. The class keeps no state, so any instance gives the same results and the
 * methods can be called in any order.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class BeBizErrorCode {
    /**
     * COMMON and UNKNOW share resource key BeBizErrorCode_0, whose text is only a %s placeholder,
     * so the whole message comes from whatever fills that placeholder later; the empty argument
     * array leaves it unfilled here.
     */
    public ErrorCode COMMON() {
        return ErrorCodeUtils.create("COMMON", ResManager.loadKDString("%s", "BeBizErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode UNKNOW() {
        return ErrorCodeUtils.create("UNKNOW", ResManager.loadKDString("%s", "BeBizErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * These validation codes carry complete texts with no placeholder, and each uses its own key,
     * BeBizErrorCode_1 through BeBizErrorCode_7 in order of declaration.
     */
    public ErrorCode BANKACCT_ISNULL() {
        return ErrorCodeUtils.create("BANKACCT_ISNULL", ResManager.loadKDString("银行账户不能为空。", "BeBizErrorCode_1", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode CURRENCY_ISNULL() {
        return ErrorCodeUtils.create("CURRENCY_ISNULL", ResManager.loadKDString("币种不能为空。", "BeBizErrorCode_2", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BEGINDATE_ISNULL() {
        return ErrorCodeUtils.create("BEGINDATE_ISNULL", ResManager.loadKDString("开始日期不能为空。", "BeBizErrorCode_3", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode ENDDATE_ISNULL() {
        return ErrorCodeUtils.create("ENDDATE_ISNULL", ResManager.loadKDString("结束日期不能为空。", "BeBizErrorCode_4", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BANK_ISNULL() {
        return ErrorCodeUtils.create("BANK_ISNULL", ResManager.loadKDString("开户行名称不能为空。", "BeBizErrorCode_5", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BANKCATE_ISNULL() {
        return ErrorCodeUtils.create("BANKCATE_ISNULL", ResManager.loadKDString("请先维护开户行银行类别。", "BeBizErrorCode_6", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BANKNAME_ISNULL() {
        return ErrorCodeUtils.create("BANKNAME_ISNULL", ResManager.loadKDString("请先选择代理行名称。", "BeBizErrorCode_7", "tmc-fbp-mservice", new Object[0]));
    }
}
