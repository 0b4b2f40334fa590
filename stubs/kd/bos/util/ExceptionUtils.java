package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 宿主平台替身：异常工具。
 */
public class ExceptionUtils {

    public static String getExceptionStackTraceMessage(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
