/*
 * Verifies which request handler EBRequestHandlerFactory returns for a stored bei_serviceconfig
 * record, given a service's bank category and entity name. Each case saves one config through
 * storeConfig and then calls handlerFor. handlerFor passes a new BankLogService and a
 * ScopedService that answers only the category and entity questions. The host context is reset and
 * the data store cleared before each test and cleared again after it. Within a test, resetHost
 * runs between configs so that each choice sees only one stored record.
 */
package kd.tmc.fbp.service.ebservice.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.impl.NewEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.OldEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.RPCRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.service.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 处理器选择：按存储的银企服务配置（独立版 isenable、星瀚版 isenable2、openapi 与否、适用银行类别）
 * 与服务的银行类别、单据实体选择老版、openapi 或 RPC 处理器。
 */
class EBRequestHandlerFactoryTest {

    /**
     * Arbitrary category ids: IN_SCOPE is the one written into scope rows when a test passes it,
     * and OTHER is never stored.
     */
    private static final long BANK_CATE_IN_SCOPE = 801L;
    private static final long BANK_CATE_OTHER = 802L;

    @BeforeEach
    void resetHost() {
        // Clearing first drops configs saved by earlier tests, so the factory sees only what this
        // test stores.
        DataStore.clear();
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("tenant01");
        ctx.setAccountId("100001");
        ctx.setCurrUserId(10001L);
        // Tenant and account are set on the current thread's context; the RPC handler takes its
        // customer id from this tenant, as singleGatewayEnabled checks.
        RequestContext.set(ctx);
    }

    @AfterEach
    void dropConfigs() {
        // 后续测试自行存配置：不留下本测试的配置
        DataStore.clear();
    }

    @Test
    void noEnabledConfigFailsWithBE5000() {
        // With both gateways disabled, the factory throws EBConnectException with code BE5000 for
        // an in-scope category.
        storeConfig(false, false, false);
        EBConnectException e = assertThrows(EBConnectException.class, () -> handlerFor(BANK_CATE_IN_SCOPE, "cas_paybill"));
        assertEquals("BE5000", e.getErrorCode().getCode());
    }

    @Test
    void singleGatewayEnabled() {
        storeConfig(true, false, false);
        // With only the standalone gateway enabled, the old handler is chosen even though the
        // config has no scope rows.
        assertEquals(OldEBRequestHandler.class, handlerFor(BANK_CATE_IN_SCOPE, "cas_paybill").getClass());
        // resetHost also clears the store, so the next storeConfig replaces the record instead of
        // adding a second one.
        resetHost();
        // 只启用星瀚版且无适用范围：openapi 与否决定 Https 接口或 RPC
        storeConfig(false, true, true);
        // With no scope rows, a category that was never stored still reaches the new gateway.
        assertEquals(NewEBRequestHandler.class, handlerFor(BANK_CATE_OTHER, "cas_paybill").getClass());
        resetHost();
        storeConfig(false, true, false);
        // The cast fails with ClassCastException if another handler type comes back, so it also
        // acts as a type check.
        RPCRequestHandler rpc = (RPCRequestHandler) handlerFor(BANK_CATE_OTHER, "cas_paybill");
        // RPC 的客户号取自租户
        assertEquals("tenant01", rpc.getCustomerId());
    }

    @Test
    void bankScopeChoosesBetweenOldAndNewGateway() {
        // 两版都启用：适用范围内的银行类别、或电子对账单据走星瀚版，其余走独立版
        storeConfig(true, true, true, BANK_CATE_IN_SCOPE);
        assertEquals(NewEBRequestHandler.class, handlerFor(BANK_CATE_IN_SCOPE, "cas_paybill").getClass());
        // bei_elecbalancestate goes to the new gateway even for an out-of-scope category, while
        // cas_paybill for that same category falls back to the standalone gateway.
        assertEquals(NewEBRequestHandler.class, handlerFor(BANK_CATE_OTHER, "bei_elecbalancestate").getClass());
        assertEquals(OldEBRequestHandler.class, handlerFor(BANK_CATE_OTHER, "cas_paybill").getClass());
        resetHost();
        storeConfig(true, true, false, BANK_CATE_IN_SCOPE);
        // Same scope but isopenapi false: the in-scope category gets the RPC handler instead of
        // the Https one.
        assertEquals(RPCRequestHandler.class, handlerFor(BANK_CATE_IN_SCOPE, "cas_paybill").getClass());
        resetHost();
        // 只启用星瀚版：范围外的银行类别没有可用配置
        storeConfig(false, true, true, BANK_CATE_IN_SCOPE);
        assertEquals(NewEBRequestHandler.class, handlerFor(BANK_CATE_IN_SCOPE, "cas_paybill").getClass());
        // An out-of-scope category with only the new gateway enabled fails with
        // CONFIG_NOTFOUND_ERROR, which differs from BE5000 for the case where nothing is enabled.
        EBConnectException e = assertThrows(EBConnectException.class, () -> handlerFor(BANK_CATE_OTHER, "cas_paybill"));
        assertEquals("CONFIG_NOTFOUND_ERROR", e.getErrorCode().getCode());
    }

    /**
     * Saves one config with fixed customer ids and a local address. The three flags set the
     * standalone switch, the new-gateway switch and openapi mode, and each bankCates value adds
     * one appscope_entity row; with no values the scope table stays empty.
     */
    private static void storeConfig(boolean isenable, boolean isenable2, boolean isopenapi, long... bankCates) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("bei_serviceconfig");
        config.set("isenable", isenable);
        config.set("customerid", "CUST-OLD");
        // The address is only stored; these tests choose a handler and never send a request.
        config.set("serveraddress", "http://127.0.0.1:1");
        config.set("isenable2", isenable2);
        config.set("customerid2", "CUST-NEW");
        config.set("serveraddress2", "http://127.0.0.1:1");
        config.set("isopenapi", isopenapi);
        for (long bankCate : bankCates) {
            config.getDynamicObjectCollection("appscope_entity").addNew().set("e_bankcgno", bankCate);
        }
        SaveServiceHelper.save(new DynamicObject[]{config});
    }

    private static IEBRequestHandler handlerFor(long bankCateId, String entityName) {
        // Returns the factory's choice without running the service.
        return EBRequestHandlerFactory.getEBRequestHandler(new BankLogService(), new ScopedService(bankCateId, entityName));
    }

    /**
     * 只回答选择处理器所问的银行类别与单据实体。
     */
    private static class ScopedService implements IEBService<Object> {

        /**
         * Boxed Long because getBankCateId returns a Long.
         */
        private final Long bankCateId;
        private final String entityName;

        ScopedService(Long bankCateId, String entityName) {
            this.bankCateId = bankCateId;
            this.entityName = entityName;
        }

        @Override
        public Long getBankCateId() {
            return bankCateId;
        }

        @Override
        public String getEntityName() {
            return entityName;
        }

        /**
         * The remaining methods return null or true, or do nothing; the tests here only choose a
         * handler and never run the service.
         */
        @Override
        public BankLogInfo getBankLogInfo() {
            return null;
        }

        @Override
        public boolean validate() {
            return true;
        }

        @Override
        public void beforeRequest() {
        }

        @Override
        public IEBRequestBuilder getRequestBuilder() {
            return null;
        }

        @Override
        public String getServiceUrl() {
            return null;
        }

        @Override
        public void handleResultBody(String resultBody) {
        }

        @Override
        public void rollback(String message, Exception e) {
        }

        @Override
        public void handleEBException(String resultBody, String message, Exception e) {
        }

        @Override
        public Object getEBResult() {
            return null;
        }
    }
}
