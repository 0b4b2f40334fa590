package kd.bos.exception;

import java.util.Objects;

/**
 * 宿主平台替身：错误码，码与消息都相同时相等。
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ErrorCode)) {
            return false;
        }
        ErrorCode other = (ErrorCode) o;
        return Objects.equals(code, other.code) && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, message);
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
