/*
 * Starts the bank gateway, saves a bank-service config record that points at it, tests the
 * connection, and submits a two-bill payment through EBServiceExecutor with a caller-side
 * IEBService. run wraps everything in try/finally so stopGateway runs even if the connect test or
 * the payment throws. startGateway and stopGateway share the static gateway field under the class
 * lock. storeConfig calls startGateway and reads tenant and account ids, so RequestContext must be
 * set first. PayService builds the request and collects per-bill states or error codes into one
 * map, and PayRequest carries the request body.
 */
package example;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import ebg.gateway.BankGateway;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.service.ebservice.enums.BankReturnStatusEnum;
import kd.tmc.fbp.service.ebservice.exception.EBException;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.service.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.service.ebservice.service.TestConnectService;
import kd.tmc.fbp.service.ebservice.service.executor.EBServiceExecutor;
import kd.tmc.fbp.service.ebservice.utils.BeServiceHelper;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayBody;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayDetail;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 示例：银企服务。宿主启动银企网关替身、把它的地址与证书存入银企服务配置，
 * 再测试连接，并像付款应用那样用一个银企服务提交两笔付款。
 */
public class BankExample {

    /** 银企服务配置的主键，各配置存入同一条记录 */
    public static final long CONFIG_ID = 9501L;

    /**
     * Held between startGateway and stopGateway; null means no gateway is running, and both
     * methods are synchronized so concurrent callers see one instance.
     */
    private static BankGateway gateway;

    public static void run() throws Exception {
        try {
            // All three flags are true here, so both config slots are enabled and the cloud slot
            // goes through the open platform.
            storeConfig(true, true, true);
            System.out.println("test connect: " + TestConnectService.testConnect());
            // Two bill ids: the request builder gives the first a receiving account and the second
            // an empty one.
            PayService service = new PayService("pay", 95101L, 95102L);
            System.out.println("pay results: " + new EBServiceExecutor().execute(service));
        } finally {
            stopGateway();
        }
    }

    /** 关闭银企网关替身（其 HTTP 线程不是守护线程） */
    private static synchronized void stopGateway() {
        // Clearing the field lets a later startGateway start a new gateway instead of returning
        // the stopped one.
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
    }

    /**
     * 启动银企网关替身（每个进程一次），并把它登记为平台微服务云 "ebg" 的提供方。
     * 宿主平台启动时登记 BouncyCastle 为 JCE 提供者（模块所用的 RSA/OAEP 算法名由它提供）。
     */
    public static synchronized BankGateway startGateway() throws Exception {
        if (gateway == null) {
            // The provider is added only when no BC provider is installed yet, so repeated starts
            // don't register it twice.
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            // Reads tenant and account ids from RequestContext.get(), so the context must be set
            // before the first call.
            gateway = BankGateway.start(RequestContext.get().getTenantId(), RequestContext.get().getAccountId());
            // Registering under "ebg" routes dispatch calls for that cloud to gateway.invoke.
            DispatchServiceHelper.register("ebg", gateway::invoke);
        }
        return gateway;
    }

    /**
     * 存入银企服务配置：standalone 启用独立版（isenable），cloud 启用星瀚版（isenable2），
     * openApi 为星瀚版经开放平台（否则经微服务）。证书与密码按模块读取的方式编码存储。
     */
    public static DynamicObject storeConfig(boolean standalone, boolean cloud, boolean openApi) throws Exception {
        // The gateway is started first because its address, customer id, certificates and app
        // credentials fill the config.
        BankGateway gw = startGateway();
        RequestContext ctx = RequestContext.get();
        // The key is tenant id followed by account id as text; with the context from ExampleMain,
        // tenant01 and 100001 give tenant01100001, fourteen bytes.
        String key = ctx.getTenantId() + ctx.getAccountId();
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("bei_serviceconfig");
        config.set("id", CONFIG_ID);
        config.set("isenable", standalone);
        config.set("isenable2", cloud);
        config.set("isopenapi", openApi);
        // The same customer id and address go into both the unsuffixed standalone fields and the
        // cloud fields ending in 2, so either enabled slot reaches the same gateway.
        config.set("customerid", gw.getCustomerId());
        config.set("customerid2", gw.getCustomerId());
        config.set("serveraddress", gw.getAddress());
        config.set("serveraddress2", gw.getAddress());
        // The P12 keystore, its password as UTF-8 bytes and the gateway certificate all go through
        // encode with the same key.
        config.set("cafile_tag", encode(key, gw.getCustomerP12()));
        config.set("customerprivatekey", encode(key, gw.getCustomerP12Password().getBytes(StandardCharsets.UTF_8)));
        config.set("publiccafile_tag", encode(key, gw.getCertificate()));
        config.set("appid", gw.getAppId());
        config.set("appsecret", gw.getAppSecret());
        config.set("usertype", gw.getUserType());
        config.set("useraccount", gw.getUser());
        config.set("accountid", ctx.getAccountId());
        config.set("tenantid", ctx.getTenantId());
        config.set("timeout", 1);
        config.set("secretlength", 256);
        SaveServiceHelper.save(new DynamicObject[]{config});
        return config;
    }

    /** 宿主保存时的编码：与 (租户号+账套号) 的字节循环异或后 Base64 */
    private static String encode(String key, byte[] value) {
        // Each byte i is XORed with key byte i % key length, so with a fourteen-byte key byte 15
        // reuses key byte 1; an empty key makes the modulo throw ArithmeticException for any
        // non-empty value.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // Cloning keeps the caller's array unchanged.
        byte[] data = value.clone();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        // Base64-decoding and XORing again with the same key restores the input, since x ^ k ^ k
        // == x.
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * 调用方（付款应用）的银企服务：每笔付款单一条明细，第一笔有收款账号、第二笔没有。
     * 结果为各付款单的状态，或出错时的错误码。
     */
    public static class PayService implements IEBService<Map<String, String>> {

        /**
         * result is filled by handleResultBody, rollback and handleEBException and returned by
         * getEBResult; LinkedHashMap keeps insertion order, so bills print in the order the
         * response lists them.
         */
        private final String bizType;
        private final long[] payBillIds;
        private final Map<String, String> result = new LinkedHashMap<>();

        public PayService(String bizType, long... payBillIds) {
            this.bizType = bizType;
            this.payBillIds = payBillIds;
        }

        @Override
        public BankLogInfo getBankLogInfo() {
            BankLogInfo info = new BankLogInfo();
            // The first bill id serves as source id and bill number for the whole batch, e.g.
            // FK-95101.
            info.setSourceId(payBillIds[0]);
            info.setBillNo("FK-" + payBillIds[0]);
            info.setEntityName("cas_paybill");
            // The total counts 100 per bill, matching the 100.00 the request builder puts on each
            // detail; two bills give 200.
            info.setPayTotalAmt(new BigDecimal(100 * payBillIds.length));
            List<BankLogDetail> details = new ArrayList<>();
            // One log detail per pay bill, carrying only its id.
            for (long id : payBillIds) {
                BankLogDetail detail = new BankLogDetail();
                detail.setPayBillId(id);
                details.add(detail);
            }
            info.setLogDetailList(details);
            return info;
        }

        @Override
        public boolean validate() {
            // An empty id list fails validation; getBankLogInfo also needs at least one id because
            // it reads payBillIds[0].
            return payBillIds.length > 0;
        }

        @Override
        public void beforeRequest() {
        }

        @Override
        public IEBRequestBuilder getRequestBuilder() {
            // The builder is a lambda, so the request, header and serial numbers are created each
            // time it is invoked, not when getRequestBuilder is called.
            return () -> {
                PayRequest request = new PayRequest();
                // parseHeader supplies the common header; bizType then comes from the constructor,
                // and the sub-type, operation name and payer account are fixed.
                EBHeader header = BeServiceHelper.parseHeader();
                header.setBizType(bizType);
                header.setSubBizType("BIZ_PAY");
                header.setOperationName("pay");
                header.setAccNo("6222000011112222");
                request.setHeader(header);
                List<Map<String, Object>> details = new ArrayList<>();
                for (int i = 0; i < payBillIds.length; i++) {
                    Map<String, Object> detail = new LinkedHashMap<>();
                    // detailBizNo is the pay bill id as text, which handleResultBody later uses as
                    // the key in result.
                    detail.put("detailBizNo", String.valueOf(payBillIds[i]));
                    // Each detail gets its own serial number from BeServiceHelper.
                    detail.put("detailSeqId", BeServiceHelper.generateSerialNumber());
                    detail.put("amount", new BigDecimal("100.00"));
                    // Only index 0 gets a receiving account; every later bill gets an empty
                    // string.
                    detail.put("recAccNo", i == 0 ? "6222000033334444" : "");
                    details.add(detail);
                }
                // The detail list goes into the mutable body map under the key details.
                request.getBody().put("details", details);
                return request;
            };
        }

        @Override
        public String getServiceUrl() {
            return "/kapi/app/aqap/aqap_service";
        }

        @Override
        public Long getBankCateId() {
            return 0L;
        }

        @Override
        public String getEntityName() {
            return "cas_paybill";
        }

        @Override
        public void handleResultBody(String resultBody) {
            // The response body is parsed as PayBody; each detail's ebStatus is shown both as the
            // state BeServiceHelper maps it to and as its BankReturnStatusEnum name, followed by
            // the bank message.
            for (PayDetail detail : JSON.parseObject(resultBody, PayBody.class).getDetails()) {
                result.put(detail.getDetailBizNo(), BeServiceHelper.transferState(detail.getEbStatus()).name()
                        + " " + BankReturnStatusEnum.getName(detail.getEbStatus()) + " (" + detail.getBankMsg() + ")");
            }
        }

        @Override
        public void rollback(String message, Exception e) {
            // Failures are stored under the fixed keys rollback and error in the same map, so a
            // second failure of the same kind overwrites the first.
            result.put("rollback", code(e) + ": " + message);
        }

        @Override
        public void handleEBException(String resultBody, String message, Exception e) {
            result.put("error", code(e) + ": " + message);
        }

        private static String code(Exception e) {
            // An EBException reports its error code; any other exception is named by its simple
            // class name, e.g. NullPointerException.
            return e instanceof EBException ? ((EBException) e).getErrorCode().getCode() : e.getClass().getSimpleName();
        }

        @Override
        public Map<String, String> getEBResult() {
            return result;
        }
    }

    /** 调用方的付款请求：报文头加付款明细的报文体 */
    public static class PayRequest extends EBRequest {

        /**
         * Created once per request and returned by reference, so the builder fills it through
         * getBody().
         */
        private final Map<String, Object> body = new LinkedHashMap<>();

        public Map<String, Object> getBody() {
            return body;
        }
    }
}
