/*
 * Builds a platform ErrorCode from a code string and its already-loaded message text.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 错误码构造工具
 */
public class ErrorCodeUtils {

    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
