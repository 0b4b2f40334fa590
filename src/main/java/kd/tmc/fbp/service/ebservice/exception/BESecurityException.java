/*
 * The second constructor keeps the underlying Throwable as the cause. Both constructors forward
 * unchanged to EBException.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 证书、签名等安全类异常
 */
public class BESecurityException extends EBException {

    private static final long serialVersionUID = -2276931740385224517L;

    public BESecurityException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public BESecurityException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
