/*
 * Unlike EBBizException, this type can also wrap the Throwable that caused it. Both constructors
 * forward unchanged to EBException.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 银企业务异常（未确认结果，不回滚）
 */
public class EBBizNCException extends EBException {

    private static final long serialVersionUID = 1538872960241506733L;

    public EBBizNCException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBBizNCException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
