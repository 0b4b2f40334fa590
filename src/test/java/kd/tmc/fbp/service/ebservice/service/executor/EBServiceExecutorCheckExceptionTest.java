/*
 * Feeds raw reply strings to EBServiceExecutor.checkException and checks the exception type and
 * error code each one raises. assertFails requires the exact class, the code and, optionally, the
 * message ending. reply builds the JSON for an exception with a given errorCode and message.
 */
package kd.tmc.fbp.service.ebservice.service.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.tmc.fbp.service.ebservice.exception.EBBizException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBException;
import org.junit.jupiter.api.Test;

/**
 * 银企返回报文的 exception 检查：只有前置异常是 EBBizException（未提交银行），其余都是 EBBizNCException。
 */
class EBServiceExecutorCheckExceptionTest {

    private final EBServiceExecutor executor = new EBServiceExecutor();

    @Test
    void replyExceptionCodes() {
        // 没有 exception 的返回通过
        executor.checkException("{\"header\":{\"bizType\":\"pay\"},\"body\":{}}");

        // An empty reply gives RESPONSE_ISNULL; an exception object without errorCode gives
        // EC_ISNULL, or EC_ISNULL_P when it carries a message.
        assertFails(EBBizNCException.class, "RESPONSE_ISNULL", null, "");
        assertFails(EBBizNCException.class, "EC_ISNULL", null, "{\"exception\":{}}");
        assertFails(EBBizNCException.class, "EC_ISNULL_P", "no code", "{\"exception\":{\"message\":\"no code\"}}");
        // preException is the only code that raises EBBizException; any unrecognized code falls to
        // EC_UNKNOW.
        assertFails(EBBizException.class, "PRE_PROCESS", "bad biz", reply("preException", "bad biz"));
        assertFails(EBBizNCException.class, "PROCESSING", "wait", reply("serviceException", "wait"));
        assertFails(EBBizNCException.class, "AFTER_PROCESS", "sent", reply("afterException", "sent"));
        assertFails(EBBizNCException.class, "UNKNOWN_BATCH", "old", reply("unknown_batch", "old"));
        assertFails(EBBizNCException.class, "EC_UNKNOW", "odd", reply("somethingElse", "odd"));
    }

    private void assertFails(Class<? extends EBException> type, String code, String message, String response) {
        EBException e = assertThrows(type, () -> executor.checkException(response));
        // assertThrows also accepts subclasses, so the class is compared exactly to tell the two
        // exception types apart.
        assertEquals(type, e.getClass());
        assertEquals(code, e.getErrorCode().getCode());
        if (message != null) {
            // endsWith is used because the thrown message may carry a prefix before the gateway's
            // text.
            assertTrue(e.getMessage().endsWith(message), e.getMessage());
        }
    }

    private static String reply(String errorCode, String message) {
        // Values are inserted without escaping, so callers pass text without quotes or
        // backslashes.
        return "{\"exception\":{\"errorCode\":\"" + errorCode + "\",\"message\":\"" + message + "\"}}";
    }
}
