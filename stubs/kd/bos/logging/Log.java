package kd.bos.logging;

/**
 * 宿主平台替身：日志接口，消息中的 {} 依次由参数替换。
 */
public interface Log {

    void info(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);
}
