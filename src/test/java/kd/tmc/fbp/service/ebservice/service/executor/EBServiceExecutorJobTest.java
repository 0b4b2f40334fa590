package kd.tmc.fbp.service.ebservice.service.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import example.BankExample;
import example.BankExample.PayService;
import example.ExampleMain;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.LogLines;
import kd.tmc.fbp.service.ebservice.http.NewHttpHelper;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.AESDencryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.AESEncryptUtil;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 银企服务调用：付款应用的服务经三种处理器提交到银企网关替身，结果、银企日志与各处理规则。
 */
class EBServiceExecutorJobTest {

    @BeforeAll
    static void host() {
        ExampleMain.setContext();
    }

    /**
     * Uses a new executor and service per call; the returned map is keyed by bill id, or by error
     * or rollback when the service reports those.
     */
    private static Map<String, String> pay(String bizType, long... payBillIds) {
        return new EBServiceExecutor().execute(new PayService(bizType, payBillIds));
    }

    @Test
    void paysThroughEachHandler() throws Exception {
        // Expected log comments per config row: standalone, Https and, for RPC, null.
        String[] comments = {"银企服务独立系统调用", "银企服务Https接口调用", null};
        boolean[][] configs = {{true, false, false}, {false, true, true}, {false, true, false}};
        for (int i = 0; i < configs.length; i++) {
            BankExample.storeConfig(configs[i][0], configs[i][1], configs[i][2]);
            // Opened after the config is stored, so only this round's lines are counted.
            try (LogLines lines = new LogLines()) {
                Map<String, String> first = pay("pay", 101L, 102L);
                assertTrue(first.get("101").startsWith("TS 银行交易成功"), first.toString());
                assertEquals("TF 银行交易失败 (payee account is missing)", first.get("102"));
                assertTrue(pay("pay", 103L).get("103").startsWith("TS"));

                List<String> log = lines.of(BankLogService.class, "{");
                // Two requests, each logging one save and one update of the bank log as JSON, give
                // 4 lines that start with a brace.
                assertEquals(4, log.size(), "save and update per request");
                JSONObject saved = JSON.parseObject(log.get(0));
                JSONObject updated = JSON.parseObject(log.get(1));
                assertTrue(saved.getBooleanValue("initSave"));
                assertEquals("pay", saved.getString("bankLogType"));
                assertEquals(comments[i], saved.getString("comment"));
                assertTrue(saved.getString("sendInfo").contains("\"detailBizNo\":\"102\""));
                // The update reuses the id of the initial save, so both lines describe the same
                // log entry.
                assertEquals(saved.getLong("id"), updated.getLong("id"));
                // A failed bill is still a normal reply: isException stays 0 while receiveInfo
                // carries BANK_FAIL.
                assertEquals("0", updated.getString("isException"));
                assertTrue(updated.getString("receiveInfo").contains("\"ebStatus\":\"BANK_FAIL\""));
            }
        }
    }

    @Test
    void unservedBizTypeAndMissingConfigReachTheService() throws Exception {
        BankExample.storeConfig(false, true, false);
        try (LogLines lines = new LogLines()) {
            Map<String, String> unserved = pay("transfer", 201L);
            // transfer is not served, so the failure comes back under the error key with
            // PRE_PROCESS and the log update marks isException 1.
            assertTrue(unserved.get("error").startsWith("PRE_PROCESS: "), unserved.toString());
            JSONObject updated = JSON.parseObject(lines.of(BankLogService.class, "{").get(1));
            assertEquals("1", updated.getString("isException"));
        }

        BankExample.storeConfig(false, false, false);
        try (LogLines lines = new LogLines()) {
            Map<String, String> none = pay("pay", 202L);
            // With nothing enabled, the service's rollback receives BE5000, and the initial log
            // save already records SF for the batch and TF for the detail.
            assertTrue(none.get("rollback").startsWith("BE5000: "), none.toString());
            JSONObject saved = JSON.parseObject(lines.of(BankLogService.class, "{").get(0));
            assertEquals("SF", saved.getString("bankPayState"));
            assertEquals("TF", saved.getJSONArray("detailList").getJSONObject(0).getString("payState"));
        }
    }

    @Test
    void reusesCachedTokens() throws Exception {
        // Substrings of the token-fetch log lines for the standalone and openapi paths; RPC is not
        // covered here.
        String[] fetches = {"getHttp: url = ", "getHttpToken url ="};
        boolean[][] configs = {{true, false, false}, {false, true, true}};
        for (int i = 0; i < configs.length; i++) {
            BankExample.storeConfig(configs[i][0], configs[i][1], configs[i][2]);
            try (LogLines lines = new LogLines()) {
                assertTrue(pay("pay", 301L).get("301").startsWith("TS"));
                long afterFirst = lines.count(fetches[i]);
                assertTrue(pay("pay", 302L).get("302").startsWith("TS"));
                // The first pay may fetch one token or reuse one left by earlier tests, hence at
                // most 1; the second pay must not raise the count.
                assertTrue(afterFirst <= 1);
                assertEquals(afterFirst, lines.count(fetches[i]), "second request fetched a new token");
            }
        }
    }

    @Test
    void retriesWithOtherAlgorithmAfterSignatureRefused() throws Exception {
        BankExample.storeConfig(false, true, false);
        IAppCache cache = AppCache.get("fbp");
        // Removing the cached algorithm makes the request start without a stored choice.
        cache.remove("beiSignAlgorithm");
        BankExample.startGateway().setSignAlgorithm("SHA1withRSA");
        try (LogLines lines = new LogLines()) {
            assertTrue(pay("pay", 401L).get("401").startsWith("TS"));
            // Exactly one switch is logged, and the algorithm that worked is left in the cache for
            // later requests.
            assertEquals(1, lines.count("change signAlgorithm to reconnect:SHA1withRSA"));
            assertEquals("SHA1withRSA", cache.get("beiSignAlgorithm", String.class));
        } finally {
            BankExample.startGateway().setSignAlgorithm(null);
            cache.remove("beiSignAlgorithm");
        }
    }

    @Test
    void retriesOverOpenApiAfterSignatureRefused() throws Exception {
        BankExample.storeConfig(false, true, true);
        IAppCache cache = AppCache.get("fbp");
        cache.remove("beiSignAlgorithm");
        BankExample.startGateway().setSignAlgorithm("SHA1withRSA");
        try (LogLines lines = new LogLines()) {
            Map<String, String> paid = pay("pay", 402L);
            // getOrDefault avoids a null pointer on a missing entry, so a failure message shows
            // the whole map.
            assertTrue(paid.getOrDefault("402", "").startsWith("TS"), paid.toString());
            assertEquals(1, lines.count("change signAlgorithm to reconnect:SHA1withRSA"));
        } finally {
            BankExample.startGateway().setSignAlgorithm(null);
            cache.remove("beiSignAlgorithm");
        }
    }

    @Test
    void encryptsWithoutLoggingPlainDataAndSendsNothingWhenEncryptionFails() throws Exception {
        DynamicObject config = BankExample.storeConfig(false, true, true);
        try (LogLines lines = new LogLines()) {
            assertTrue(pay("pay", 501L).get("501").startsWith("TS"));
            // The request carries this account number, and no AESEncryptUtil line may contain it
            // in plain text.
            assertTrue(lines.of(AESEncryptUtil.class, "").stream().noneMatch(l -> l.contains("6222000033334444")),
                    "plain request data logged");
        }
        // With secretlength 512, encryption fails: the failure returns under error, and the
        // absence of NewHttpHelper Http lines shows that nothing was sent.
        config.set("secretlength", 512);
        SaveServiceHelper.save(new DynamicObject[]{config});
        try (LogLines lines = new LogLines()) {
            Map<String, String> failed = pay("pay", 502L);
            assertTrue(failed.containsKey("error"), failed.toString());
            assertEquals(0, lines.of(NewHttpHelper.class, "Http ").size(), "request without data sent");
        } finally {
            // Stores the config again so that later tests do not inherit secretlength 512.
            BankExample.storeConfig(false, true, true);
        }
    }

    @Test
    void responseUnderAnotherKeyFailsDecryption() throws Exception {
        BankExample.storeConfig(false, true, false);
        EBServiceResponse response = new EBServiceResponse();
        // The data is encrypted under one key but labelled with another, so decryption must throw
        // KDBizException.
        response.setData(AESEncryptUtil.encrypt("{\"details\":[]}", "a1b2c3d4e5"));
        response.setEncryptKey("f6g7h8i9j0");
        assertThrows(KDBizException.class, () -> AESDencryptUtil.getAESDecrypt(response));
    }
}
