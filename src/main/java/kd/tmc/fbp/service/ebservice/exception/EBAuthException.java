/*
 * Takes only an ErrorCode and its format arguments. No underlying cause can be attached.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 银企认证（获取 token）异常
 */
public class EBAuthException extends EBException {

    private static final long serialVersionUID = 6120318530928836274L;

    public EBAuthException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
