/*
 * Supplies ErrorCode values for failures around bank-enterprise service calls, one instance method
 * per code. Every method passes a code string, plus a text loaded through ResManager.loadKDString
 * under project tmc-fbp-mservice, to ErrorCodeUtils.create. Only TENANTID_ERROR takes an argument.
 * The class keeps no state, so calls are independent and need no order.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class BeErrorCode {
    /**
     * COMMON reuses resource key BeBizErrorCode_0 from BeBizErrorCode instead of a BeErrorCode
     * key, so editing that resource's text changes the COMMON message of both classes.
     */
    public ErrorCode COMMON() {
        return ErrorCodeUtils.create("COMMON", ResManager.loadKDString("%s", "BeBizErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BE5000() {
        return ErrorCodeUtils.create("BE5000", ResManager.loadKDString("获取银企服务设置数据失败，请先设置并保存数据。", "BeErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * Texts ending in %s are loaded with an empty argument array, so the placeholder stays in the
     * message and the failure detail is left to be filled wherever the ErrorCode is used.
     */
    public ErrorCode BE5001() {
        return ErrorCodeUtils.create("BE5001", ResManager.loadKDString("提交银企前，更新批次号失败。失败信息：%s", "BeErrorCode_1", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BE5002() {
        return ErrorCodeUtils.create("BE5002", ResManager.loadKDString("提交银企前，写入银企日志失败。失败信息：%s", "BeErrorCode_2", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * Resource keys follow declaration order, not the code numbers. CONNECT_ERR takes
     * BeErrorCode_3 between BE5002 and BE5004, and BE7003 takes BeErrorCode_6, so a key cannot be
     * worked out from a code.
     */
    public ErrorCode CONNECT_ERR() {
        return ErrorCodeUtils.create("CONNECT_ERR", ResManager.loadKDString("失败原因为 %s", "BeErrorCode_3", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BE5004() {
        return ErrorCodeUtils.create("BE5004", ResManager.loadKDString("银企签名异常。失败信息：%s", "BeErrorCode_4", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BE5005() {
        return ErrorCodeUtils.create("BE5005", ResManager.loadKDString("银企返回异常。失败信息：%s", "BeErrorCode_5", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BE7003() {
        return ErrorCodeUtils.create("BE7003", ResManager.loadKDString("提交银企成功，反写失败。失败信息：%s", "BeErrorCode_6", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * EBErrorCode also produces the RESPONSE_ISNULL code string, with a different key and text, so
     * the code alone does not tell which class built it.
     */
    public ErrorCode RESPONSE_ISNULL() {
        return ErrorCodeUtils.create("RESPONSE_ISNULL", ResManager.loadKDString("银企返回为空。", "BeErrorCode_9", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BALANCE_QUERY_ERR() {
        return ErrorCodeUtils.create("BALANCE_QUERY_ERR", ResManager.loadKDString("账户余额查询异常，异常信息：%s", "BeErrorCode_10", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode ONLINEQUERY_ERROR() {
        return ErrorCodeUtils.create("ONLINEQUERY_ERROR", ResManager.loadKDString("联机查询失败 : %s", "BeErrorCode_11", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode BANKLOGINID_ERR() {
        return ErrorCodeUtils.create("BANKLOGINID_ERR", ResManager.loadKDString("获取银企前置机信息异常，详细信息如下 : %s", "BeErrorCode_12", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode SYNCBANK_ERR() {
        return ErrorCodeUtils.create("SYNCBANK_ERR", ResManager.loadKDString("同步账户信息到银企云异常，详细信息如下 : %s", "BeErrorCode_13", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode DOWNDETAIL_ERROR() {
        return ErrorCodeUtils.create("DOWNDETAIL_ERROR", ResManager.loadKDString("下载交易明细失败 : %s", "BeErrorCode_14", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode CONFIG_NOTFOUND_ERROR() {
        return ErrorCodeUtils.create("CONFIG_NOTFOUND_ERROR", ResManager.loadKDString("未适配到可用的银企配置， 请确保银行账号的开户行在银企服务配置的适用范围内。", "BeErrorCode_15", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * The one method that supplies a format argument: serviceUrl fills the %s, so passing a server
     * address embeds it in the message that asks the user to check that address. A null serviceUrl
     * is handed to loadKDString as is.
     */
    public ErrorCode TENANTID_ERROR(String serviceUrl) {
        return ErrorCodeUtils.create("TENANTID_ERROR", ResManager.loadKDString("当前银企服务配置中的租户号与系统租户号不一致，重新保存服务配置将更新租户号，同时请检查银企服务器地址%s是否正确。", "BeErrorCode_16", "tmc-fbp-mservice", new Object[]{serviceUrl}));
    }
}
