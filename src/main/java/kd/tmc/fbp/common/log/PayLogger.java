/*
 * Writes each log record as one JSON line at info level, through the platform logger for the class
 * passed to create. BankLog and RepeatCtrlLog share the same write path. A batch writes one line
 * per element, in list order.
 */
package kd.tmc.fbp.common.log;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.log.bean.BankLog;
import kd.tmc.fbp.common.log.bean.RepeatCtrlLog;

/**
 * 支付日志记录器：每条日志（含 logType）整条写成一行 JSON，经平台日志输出，由宿主的日志管道存储
 */
public class PayLogger {

    /** 按字段序列化：日志对象只有写入方法 */
    private static final SerializeConfig FIELD_BASED = new SerializeConfig(true);

    /**
     * One platform logger per PayLogger, named after the class given to create.
     */
    private final Log logger;

    private PayLogger(Class<?> clazz) {
        this.logger = LogFactory.getLog(clazz);
    }

    public static PayLogger create(Class<?> clazz) {
        return new PayLogger(clazz);
    }

    public void log(BankLog bankLog) {
        write(bankLog);
    }

    /**
     * An empty list writes nothing; a null list throws NullPointerException.
     */
    public void logBatch(List<RepeatCtrlLog> logs) {
        for (RepeatCtrlLog log : logs) {
            write(log);
        }
    }

    private void write(Object record) {
        // With FIELD_BASED, fastjson reads the private fields directly, so the field names become
        // the JSON keys.
        logger.info(JSON.toJSONString(record, FIELD_BASED));
    }
}
