/*
 * Takes only an ErrorCode and format arguments and forwards them unchanged to EBException. No
 * cause can be attached.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 银企前置异常：请求未被银行处理
 */
public class EBBizException extends EBException {

    private static final long serialVersionUID = -7453812306613958409L;

    public EBBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
