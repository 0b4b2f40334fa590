/*
 * Test helper that captures every log record reaching the ebservice package logger, so tests can
 * filter or count messages. Constructing it attaches it as a handler and close detaches it, so it
 * is meant for try-with-resources. Records go into a copy-on-write list, which lets logging
 * threads add records while a test streams over them.
 */
package kd.tmc.fbp.service.ebservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * 收集银企服务各类经平台日志写出的行（记录器名以本包开头）。
 */
public class LogLines extends Handler implements AutoCloseable {

    /**
     * Records from loggers named under this package reach this handler because java.util.logging
     * passes records to parent handlers by default.
     */
    private static final Logger PACKAGE_LOGGER = Logger.getLogger("kd.tmc.fbp.service.ebservice");

    private final List<LogRecord> records = new CopyOnWriteArrayList<>();

    public LogLines() {
        PACKAGE_LOGGER.addHandler(this);
    }

    /** 某类写出的、以 prefix 开头的行 */
    public List<String> of(Class<?> clazz, String prefix) {
        // The logger name must equal the class name exactly, so records from other classes in the
        // package are left out.
        return records.stream().filter(r -> r.getLoggerName().equals(clazz.getName()))
                .map(LogRecord::getMessage).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /** 以 prefix 开头的行数 */
    public long count(String prefix) {
        // Counts across all loggers and skips records whose message is null.
        return records.stream().filter(r -> r.getMessage() != null && r.getMessage().startsWith(prefix)).count();
    }

    @Override
    public void publish(LogRecord record) {
        records.add(record);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
        // Without this call the handler stays attached and keeps collecting records after the test
        // ends.
        PACKAGE_LOGGER.removeHandler(this);
    }
}
