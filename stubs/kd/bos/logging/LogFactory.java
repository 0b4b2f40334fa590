package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 宿主平台替身：日志工厂。日志经 java.util.logging 写出（记录器名为类名），宿主可挂接处理器收集。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.INFO, () -> format(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.SEVERE, () -> format(message, args));
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
            }
        };
    }

    private static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
