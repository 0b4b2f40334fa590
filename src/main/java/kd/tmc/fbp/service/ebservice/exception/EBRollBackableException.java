/*
 * Takes only an ErrorCode and format arguments and forwards them to EBException. No cause can be
 * attached.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 可回滚的银企异常：调用方回滚其业务处理
 */
public class EBRollBackableException extends EBException {

    private static final long serialVersionUID = 8347712095620713315L;

    public EBRollBackableException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
