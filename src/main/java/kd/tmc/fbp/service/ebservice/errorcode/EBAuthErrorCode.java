/*
 * Each method builds a new ErrorCode that pairs a fixed code string with a message from
 * ResManager.loadKDString under its own resource key. Only RESPONSE has a %s slot.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * Error codes for the token request to the standalone gateway (/services/auth).
 */
public class EBAuthErrorCode {

    public ErrorCode RESPONSE() {
        return ErrorCodeUtils.create("RESPONSE", ResManager.loadKDString("银企认证失败：%s", "EBAuthErrorCode_0", "tmc-fbp-mservice", new Object[0]));
    }

    public ErrorCode RESPONSE_ISNULL() {
        return ErrorCodeUtils.create("RESPONSE_ISNULL", ResManager.loadKDString("银企认证返回为空。", "EBAuthErrorCode_1", "tmc-fbp-mservice", new Object[0]));
    }
}
