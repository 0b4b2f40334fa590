/*
 * The cause constructor keeps the wrapped Throwable, so its stack trace stays available. Both
 * constructors forward unchanged to EBException.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 连接银企服务异常
 */
public class EBConnectException extends EBException {

    private static final long serialVersionUID = -3934187265010357428L;

    public EBConnectException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBConnectException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
