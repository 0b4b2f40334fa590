package kd.bos.exception;

/**
 * 宿主平台替身：平台通用错误码。
 */
public class BosErrorCode {

    public static final ErrorCode otherUnknow = new ErrorCode("bos.otherUnknow", "%s");

    public static final ErrorCode registerPasswordNotSame = new ErrorCode("bos.registerPasswordNotSame", "%s");
}
