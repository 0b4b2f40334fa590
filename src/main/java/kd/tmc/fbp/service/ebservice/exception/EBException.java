/*
 * Base for the gateway exceptions. It extends the platform KDBizException, so catching it covers
 * every subtype. Its constructors pass the ErrorCode, the optional cause and the format arguments
 * straight through.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 银企服务异常基类
 */
public class EBException extends KDBizException {

    private static final long serialVersionUID = 2907725531896734560L;

    public EBException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
