/*
 * Takes only an ErrorCode and format arguments and passes them unchanged to EBException. No cause
 * can be attached.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;

/**
 * 银企服务配置类业务异常
 */
public class BEBizException extends EBException {

    private static final long serialVersionUID = 3105672894413752061L;

    public BEBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
