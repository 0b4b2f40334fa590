/*
 * Each instance method builds a new ErrorCode from a fixed code string and a message that
 * ResManager.loadKDString loads under its own key in the tmc-fbp-mservice project. Nothing is
 * cached, so every call returns a fresh object. The messages of PRE_PROCESS, PROCESSING,
 * AFTER_PROCESS and UNKNOWN_BATCH describe the same four cases as the EBErrorCodeEnum values, and
 * EC_UNKNOW takes any other code.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * Error codes for a business request to the gateway and for the "exception" part of its reply.
 * The %s slot takes the detail passed with the exception.
 */
public class EBBizErrorCode {

    /**
     * This message has no %s slot, unlike RESPONSE below, so it gives no detail.
     */
    public ErrorCode RESPONSE_ISNULL() {
        return ErrorCodeUtils.create("RESPONSE_ISNULL", ResManager.loadKDString("银企返回为空。", "EBBizErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode RESPONSE() {
        return ErrorCodeUtils.create("RESPONSE", ResManager.loadKDString("银企返回异常：%s", "EBBizErrorCode_1", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * CONNECT, SIGN and TOKEN_EXCEPTION each take one %s detail, for connection, request signing
     * and token retrieval failures.
     */
    public ErrorCode CONNECT() {
        return ErrorCodeUtils.create("CONNECT", ResManager.loadKDString("连接银企服务失败：%s", "EBBizErrorCode_2", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode SIGN() {
        return ErrorCodeUtils.create("SIGN", ResManager.loadKDString("银企请求签名失败：%s", "EBBizErrorCode_3", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode TOKEN_EXCEPTION() {
        return ErrorCodeUtils.create("TOKEN_EXCEPTION", ResManager.loadKDString("获取银企访问令牌失败：%s", "EBBizErrorCode_4", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * The message says the access token is no longer valid and asks the user to retry.
     */
    public ErrorCode EB_BIZ_UNAUTHORIZED() {
        return ErrorCodeUtils.create("EB_BIZ_UNAUTHORIZED", ResManager.loadKDString("银企访问令牌已失效，请重试：%s", "EBBizErrorCode_5", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * The reply carries an exception without errorCode or message.
     */
    public ErrorCode EC_ISNULL() {
        return ErrorCodeUtils.create("EC_ISNULL", ResManager.loadKDString("银企返回异常，错误码为空。", "EBBizErrorCode_6", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * Same case as EC_ISNULL, plus a %s slot for extra detail. The two are told apart by their
     * code strings, EC_ISNULL and EC_ISNULL_P.
     */
    public ErrorCode EC_ISNULL_P() {
        return ErrorCodeUtils.create("EC_ISNULL_P", ResManager.loadKDString("银企返回异常，错误码为空：%s", "EBBizErrorCode_7", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode PRE_PROCESS() {
        return ErrorCodeUtils.create("PRE_PROCESS", ResManager.loadKDString("银企前置处理异常，请求未提交银行：%s", "EBBizErrorCode_8", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode PROCESSING() {
        return ErrorCodeUtils.create("PROCESSING", ResManager.loadKDString("银企服务处理异常，等待银企补偿：%s", "EBBizErrorCode_9", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode AFTER_PROCESS() {
        // The message sends the user to online banking to confirm the outcome.
        return ErrorCodeUtils.create("AFTER_PROCESS", ResManager.loadKDString("银企后置处理异常，请到网银确认结果：%s", "EBBizErrorCode_10", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode UNKNOWN_BATCH() {
        return ErrorCodeUtils.create("UNKNOWN_BATCH", ResManager.loadKDString("银企返回历史批次：%s", "EBBizErrorCode_11", "tmc-fbp-mservice", new Object[0]));
    }

    /**
     * Message for an errorCode outside the known values; %s takes the unrecognised code or detail.
     */
    public ErrorCode EC_UNKNOW() {
        return ErrorCodeUtils.create("EC_UNKNOW", ResManager.loadKDString("银企返回未知错误码：%s", "EBBizErrorCode_12", "tmc-fbp-mservice", new Object[0]));
    }
}
