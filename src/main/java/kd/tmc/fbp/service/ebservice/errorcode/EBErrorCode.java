/*
 * Supplies ErrorCode values for the transport and authentication side of bank-enterprise calls,
 * covering empty responses, signing, connection, configuration, tokens, login, interface errors,
 * signature verification and a payment status conflict. Each method forwards a fixed code string
 * and a text keyed EBErrorCode_n in project tmc-fbp-mservice to ErrorCodeUtils.create. No state is
 * shared between calls.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class EBErrorCode {
    /**
     * COMMON, UNKNOW and RESPONSE all resolve key EBErrorCode_0 with a bare %s text and differ
     * only in the code string, so callers can tell them apart by code but not by message.
     */
    public ErrorCode COMMON() {
        return ErrorCodeUtils.create("COMMON", ResManager.loadKDString("%s", "EBErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode UNKNOW() {
        return ErrorCodeUtils.create("UNKNOW", ResManager.loadKDString("%s", "EBErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode RESPONSE() {
        return ErrorCodeUtils.create("RESPONSE", ResManager.loadKDString("%s", "EBErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode RESPONSE_ISNULL() {
        return ErrorCodeUtils.create("RESPONSE_ISNULL", ResManager.loadKDString("响应返回为空。", "EBErrorCode_1", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * From here the keys run EBErrorCode_2 through EBErrorCode_11 in order of declaration. Each
     * text ending in %s keeps its placeholder because no arguments are passed.
     */
    public ErrorCode SIGN() {
        return ErrorCodeUtils.create("SIGN", ResManager.loadKDString("签名失败：%s", "EBErrorCode_2", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode CONNECT() {
        return ErrorCodeUtils.create("CONNECT", ResManager.loadKDString("连接失败：%s", "EBErrorCode_3", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * This has the same text as BeErrorCode.BE5000 but its own key and code, so the two
     * translations can drift apart if only one key is edited.
     */
    public ErrorCode CONFIGURE_NOTFOUND() {
        return ErrorCodeUtils.create("CONFIGURE_NOTFOUND", ResManager.loadKDString("获取银企服务设置数据失败，请先设置并保存数据。", "EBErrorCode_4", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode CONNECT_ERROR() {
        return ErrorCodeUtils.create("CONNECT_ERROR", ResManager.loadKDString("连接银企服务器发生错误：%s", "EBErrorCode_5", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode TOKEN_EXCEPTION() {
        return ErrorCodeUtils.create("TOKEN_EXCEPTION", ResManager.loadKDString("获取苍穹token异常：%s", "EBErrorCode_6", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode LOGIN_EXCEPTION() {
        return ErrorCodeUtils.create("LOGIN_EXCEPTION", ResManager.loadKDString("获取用户登录令牌异常：%s", "EBErrorCode_7", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode EB_BIZ_EXCEPTION() {
        return ErrorCodeUtils.create("EB_BIZ_EXCEPTION", ResManager.loadKDString("银企业务请求接口异常：%s", "EBErrorCode_8", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode EB_BIZ_UNAUTHORIZED() {
        return ErrorCodeUtils.create("EB_BIZ_UNAUTHORIZED", ResManager.loadKDString("AccessToken缓存失效：%s", "EBErrorCode_9", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode EB_BIZ_SIGN_EXCEPTION() {
        return ErrorCodeUtils.create("EB_BIZ_SIGN_EXCEPTION", ResManager.loadKDString("验签异常：%s", "EBErrorCode_10", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * Unlike the others, this message has no placeholder: its text asks the user to refresh and
     * retry because the bank payment status has already been updated.
     */
    public ErrorCode UPDATE_SQL_EXCEPTION() {
        return ErrorCodeUtils.create("UPDATE_SQL_EXCEPTION", ResManager.loadKDString("银行付款状态已更新，请刷新再操作。", "EBErrorCode_11", "tmc-fbp-mservice", new Object[0]));
    }
}
