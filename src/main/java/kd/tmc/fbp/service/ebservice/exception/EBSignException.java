/*
 * The cause constructor keeps the wrapped Throwable and its stack trace. Both constructors forward
 * unchanged to EBException.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 签名、验签异常
 */
public class EBSignException extends EBException {

    private static final long serialVersionUID = 4620159838126093852L;

    public EBSignException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBSignException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
