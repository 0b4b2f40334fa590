/*
 * Unchecked wrapper, so checked crypto exceptions can leave methods that declare none. Only the
 * cause is kept.
 */
package kd.tmc.fbp.service.ebservice.security.exception;

/**
 * 加解密、签名过程中未处理的异常
 */
public class SecurityUnhandleException extends RuntimeException {

    private static final long serialVersionUID = -6480372165432187794L;

    public SecurityUnhandleException(Throwable cause) {
        super(cause);
    }
}
