/*
 * Tests RepeatLogService.creatAndSaveRepeatLogs, which turns each log map into one JSON line with
 * logType "bizcheck". A java.util.logging handler attached to the service's logger captures
 * message text during each test. The tests parse each line and check the field mapping, the
 * defaults for missing values, and that a map which fails conversion stops all output.
 */
package kd.tmc.fbp.service.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 防重复控制日志：每个日志数据写成一行带 logType 的 JSON，经平台日志输出。
 */
class RepeatLogServiceTest {

    /**
     * The logger named after RepeatLogService; the tests read the service's output only through a
     * handler attached to it.
     */
    private final Logger logger = Logger.getLogger(RepeatLogService.class.getName());
    private final List<String> lines = new ArrayList<>();
    /**
     * Keeps only each record's message; flush and close have nothing to release.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            lines.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Loggers are shared by name, so the handler is added before each test and removed after it.
     * Otherwise handlers from earlier test instances would stay attached.
     */
    @BeforeEach
    void capture() {
        logger.addHandler(handler);
    }

    @AfterEach
    void release() {
        logger.removeHandler(handler);
    }

    @Test
    void writesOneBizcheckLinePerLogMap() {
        // Time window around the call; a map without createtime must get a time inside this
        // window.
        long before = System.currentTimeMillis();
        new RepeatLogService().creatAndSaveRepeatLogs(Arrays.asList(
                logData("cas_paybill", 9001L, 9101L, 1700000000000L),
                logData("cas_recbill", null, null, null)));
        long after = System.currentTimeMillis();

        assertEquals(2, lines.size());
        JSONObject first = JSON.parseObject(lines.get(0));
        assertEquals("bizcheck", first.getString("logType"));
        assertEquals("cas_paybill", first.getString("sourceBillType"));
        // The numeric source id comes back as the string "9001", while destBillId is read as a
        // long.
        assertEquals("9001", first.getString("sourceBillId"));
        assertEquals("ap_payapply", first.getString("destBillType"));
        assertEquals(9101L, first.getLongValue("destBillId"));
        assertEquals("repeat cas_paybill", first.getString("exception"));
        assertEquals("trace-1", first.getString("traceId"));
        assertEquals(1700000000000L, first.getLongValue("time"));
        // 源单主键为空记为空串；没有 createtime 时取当前时间
        JSONObject second = JSON.parseObject(lines.get(1));
        assertEquals("bizcheck", second.getString("logType"));
        assertEquals("", second.getString("sourceBillId"));
        long time = second.getLongValue("time");
        assertTrue(time >= before && time <= after, "time " + time);
    }

    @Test
    void aMapThatFailsToConvertWritesNoLine() {
        Map<String, Object> intDestId = logData("cas_paybill", 9001L, null, null);
        // An Integer in place of the Long destination id makes the conversion throw
        // ClassCastException.
        intDestId.put("destbillid", 9101);
        assertThrows(ClassCastException.class, () -> new RepeatLogService().creatAndSaveRepeatLogs(
                Arrays.asList(logData("cas_recbill", 9002L, 9102L, null), intDestId)));
        // The first map was valid, yet no line was written, so every map is converted before any
        // line is logged.
        assertEquals(0, lines.size());
    }

    /**
     * Builds one log map. srcId is an Object so a test can pass null, and createtime is put only
     * when one is given.
     */
    private static Map<String, Object> logData(String srcType, Object srcId, Long destId, Long createTime) {
        Map<String, Object> logData = new HashMap<>();
        logData.put("sourcebilltype", srcType);
        logData.put("sourcebillid", srcId);
        logData.put("destbilltype", "ap_payapply");
        logData.put("destbillid", destId);
        logData.put("exception", "repeat " + srcType);
        logData.put("traceid", "trace-1");
        if (createTime != null) {
            logData.put("createtime", createTime);
        }
        return logData;
    }
}
