package kd.tmc.fbp.service.ebservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import ebg.gateway.BankGateway;
import example.BankExample;
import example.ExampleMain;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.LogLines;
import kd.tmc.fbp.service.ebservice.exception.BEBizException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.token.AccessTokenManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 连接测试：对银企网关替身测试三种生效的服务配置、网关拒绝证书，以及没有生效配置、租户号不符时的提示。
 */
class TestConnectServiceJobTest {

    @BeforeAll
    static void host() {
        // Sets the shared request context once for the class; the tenant and account of later
        // calls come from it.
        ExampleMain.setContext();
    }

    @Test
    void connectsEachConfiguredGateway() throws Exception {
        // One LogLines spans all three configs, so its counts accumulate across the calls.
        try (LogLines lines = new LogLines()) {
            BankExample.storeConfig(true, false, false);
            Map<String, Object> standalone = TestConnectService.testConnect();
            assertEquals(Boolean.FALSE, standalone.get("iserror"));
            assertEquals("独立版银企云连接成功。", standalone.get("message"));
            // successPkIds holds 1 for this standalone config and 2 for the new-gateway configs
            // below.
            assertEquals(Collections.singletonList(1), standalone.get("successPkIds"));

            BankExample.storeConfig(false, true, true);
            Map<String, Object> openApi = TestConnectService.testConnect();
            assertEquals(Boolean.FALSE, openApi.get("iserror"));
            assertEquals("星瀚-银企云连接成功。", openApi.get("message"));
            assertEquals(Collections.singletonList(2), openApi.get("successPkIds"));
            // Exactly one begin line after both calls shows that the standalone call did not log
            // it and the openapi call logged it once.
            assertEquals(1, lines.count("------begin execute new EBG request"));

            BankExample.storeConfig(false, true, false);
            Map<String, Object> rpc = TestConnectService.testConnect();
            assertEquals(Boolean.FALSE, rpc.get("iserror"));
            assertEquals(Collections.singletonList(2), rpc.get("successPkIds"));
            // The RPC config logs the mservice begin line once; its message is not checked.
            assertEquals(1, lines.count("------begin execute mservice EBG request"));
        }
    }

    @Test
    void reportsGatewayRefusingTheCertificate() throws Exception {
        // 另一网关替身未签发所存的客户证书：它以 200 应答带错误码的验签失败；它取任选空闲端口，不与设置的端口相撞
        String port = System.clearProperty(BankGateway.PORT_SETTING);
        BankGateway other = BankGateway.start(RequestContext.get().getTenantId(), RequestContext.get().getAccountId());
        if (port != null) {
            System.setProperty(BankGateway.PORT_SETTING, port);
        }
        try {
            DynamicObject config = BankExample.storeConfig(true, false, false);
            // storeConfig returns the saved object; the changed address needs a second save before
            // testConnect reads it.
            config.set("serveraddress", other.getAddress());
            SaveServiceHelper.save(new DynamicObject[]{config});
            Map<String, Object> refused = TestConnectService.testConnect();
            assertEquals(Boolean.TRUE, refused.get("iserror"));
            assertEquals("银企异常：sign_error{signature verification failed}", refused.get("message"));
            assertEquals(Collections.emptyList(), refused.get("successPkIds"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the extra server running.
            other.stop();
        }
    }

    @Test
    void reportsAnswersThatAreNoGatewayReply() throws Exception {
        // Both servers listen on free loopback ports, and answering returns them already started.
        HttpServer errorPage = answering(502, "<html><body>Bad Gateway</body></html>");
        HttpServer unsigned = answering(200,
                "{\"success\":true,\"data\":{\"responseCode\":\"success\",\"responseMsg\":\"ok\",\"data\":\"{}\"}}");
        try {
            // 独立版地址上的服务以 502 回错误页：报错误的响应码
            DynamicObject config = BankExample.storeConfig(true, false, false);
            config.set("serveraddress", "http://127.0.0.1:" + errorPage.getAddress().getPort());
            SaveServiceHelper.save(new DynamicObject[]{config});
            Map<String, Object> failed = TestConnectService.testConnect();
            assertEquals(Boolean.TRUE, failed.get("iserror"));
            // A non-200 status is reported in the map with the full status line rather than
            // thrown.
            assertEquals("独立版银企云错误的响应码：HTTP/1.1 502 Bad Gateway", failed.get("message"));

            // 星瀚地址上的服务回不带签名的报文（令牌先取自网关替身）：验签失败，不算连接成功
            config = BankExample.storeConfig(false, true, true);
            AccessTokenManager.getAccessToken();
            config.set("serveraddress2", "http://127.0.0.1:" + unsigned.getAddress().getPort());
            SaveServiceHelper.save(new DynamicObject[]{config});
            // Unlike the 502 case, a reply that fails signature verification is thrown as
            // EBBizNCException instead of being returned in the map.
            EBBizNCException refused = assertThrows(EBBizNCException.class, TestConnectService::testConnect);
            assertTrue(refused.getMessage().contains("验证签名失败"), refused.getMessage());
        } finally {
            errorPage.stop(0);
            unsigned.stop(0);
        }
    }

    /** 不是银企网关的服务：各路径都以 status 回 body */
    private static HttpServer answering(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count rather than the string length, so non-ASCII
            // bodies are sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    void refusesMissingConfigAndForeignTenant() throws Exception {
        BankExample.storeConfig(false, false, false);
        // With all switches off, BE5000 is thrown rather than reported in the map.
        BEBizException none = assertThrows(BEBizException.class, TestConnectService::testConnect);
        assertEquals("BE5000", none.getErrorCode().getCode());

        DynamicObject config = BankExample.storeConfig(true, false, false);
        // A tenant id other than the context's makes testConnect refuse the config with
        // TENANTID_ERROR, and the message names the server address.
        config.set("tenantid", "tenant99");
        SaveServiceHelper.save(new DynamicObject[]{config});
        BEBizException foreign = assertThrows(BEBizException.class, TestConnectService::testConnect);
        assertEquals("TENANTID_ERROR", foreign.getErrorCode().getCode());
        assertTrue(foreign.getMessage().contains(config.getString("serveraddress")), foreign.getMessage());
    }
}
