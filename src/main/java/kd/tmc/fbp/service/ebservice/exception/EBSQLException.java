/*
 * Subclass of EBException whose three constructors pass an error code, its message arguments and,
 * where given, a cause straight to the matching superclass constructor.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

public class EBSQLException extends EBException {

    private static final long serialVersionUID = -5891894270127503922L;

    public EBSQLException(ErrorCode errorCode, Object[] args) {
        super(errorCode, args);
    }

    public EBSQLException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }

    public EBSQLException(ErrorCode errorCode) {
        super(errorCode);
    }
}
