package ebg.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 银企网关替身：代替向银行发指令的银企网关。不重建其银行侧，只在 127.0.0.1 上按本模块请求处理器实现的协议应答：
 * 独立版的 /services/auth（签名认证发令牌）与 /services/business（验签、验令牌后明文应答），
 * 开放平台的 /api/getAppToken.do、/api/login.do 与 /kapi/ 服务路径（accessToken 请求头），
 * 以及经平台微服务调用（{@link #invoke}）到达的同一服务。后两者解密 AES 密钥与报文、验签，
 * 应答用新密钥加密、密钥用客户证书加密并由网关签名的 EBServiceResponse。
 * 网关启动时生成自己的与客户的密钥和证书，交宿主保存。端口取设置 ebg.gateway.port（0 为任选空闲端口）。
 */
public class BankGateway {

    /** 端口设置（系统属性），0 为任选空闲端口 */
    public static final String PORT_SETTING = "ebg.gateway.port";

    private static final String SUCCESS = "success";
    private static final String SECURITY_ERROR = "security_error";

    private final HttpServer server;
    private final ExecutorService executor;
    private final GatewayKeys keys;
    private final BankDesk desk = new BankDesk();

    private final String customerId;
    private final String tenantId;
    private final String accountId;
    private final String appId = "tmc_fbp";
    private final String appSecret = UUID.randomUUID().toString().replace("-", "");
    private final String user = "ebg_operator";
    private final String userType = "UserName";

    private final Set<String> authTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    /** 网关验签所用算法，null 为按请求所报算法 */
    private volatile String signAlgorithm;

    private BankGateway(String tenantId, String accountId, int port) throws Exception {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.customerId = "EBC" + Math.abs((tenantId + accountId).hashCode());
        this.keys = new GatewayKeys(customerId);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ebg-gateway");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        route("/services/auth", this::auth);
        route("/services/business", this::business);
        route("/api/getAppToken.do", this::appToken);
        route("/api/login.do", this::login);
        server.createContext("/kapi/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("accessToken");
            answer(exchange, openApi(token, read(exchange)));
        });
        server.start();
    }

    /**
     * 为一个租户与数据中心登记客户并启动网关，端口取设置 {@link #PORT_SETTING}。
     */
    public static BankGateway start(String tenantId, String accountId) throws Exception {
        return new BankGateway(tenantId, accountId, Integer.getInteger(PORT_SETTING, 0));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getCustomerId() {
        return customerId;
    }

    /** 客户证书（含私钥）的 PKCS12 */
    public byte[] getCustomerP12() {
        return keys.customerP12.clone();
    }

    public String getCustomerP12Password() {
        return keys.customerP12Password;
    }

    /** 网关证书（DER） */
    public byte[] getCertificate() throws Exception {
        return keys.gatewayCert.getEncoded();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getUser() {
        return user;
    }

    public String getUserType() {
        return userType;
    }

    /** 网关只认一种签名算法时设置它（如旧网关只认 SHA1withRSA），null 恢复按请求 */
    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    /**
     * 平台微服务入口（云 "ebg"）：应用 aqap/receipt/note 的同名服务，参数为请求报文，返回 ApiResult 的 JSON。
     */
    public Object invoke(String app, String service, String method, Object[] params) {
        if (!service.equals(app + "Service") || !service.equals(method)
                || !(app.equals("aqap") || app.equals("receipt") || app.equals("note"))) {
            throw new IllegalArgumentException("unknown ebg service " + app + "/" + service + "." + method);
        }
        return apiResult(serve(JSON.parseObject((String) params[0]), tenantId)).toJSONString();
    }

    private void route(String path, Function<JSONObject, JSONObject> handler) {
        server.createContext(path, exchange -> answer(exchange, handler.apply(JSON.parseObject(read(exchange)))));
    }

    /** 独立版认证：客户证书验签后发令牌 */
    private JSONObject auth(JSONObject request) {
        if (!customerId.equals(request.getString("customerID"))) {
            return response("auth_error", "unknown customerID " + request.getString("customerID"), null);
        }
        String plain = text(request, "customerID", "timestamp", "encryptAlgorithm", "encryptKey", "signAlgorithm",
                "extData");
        if (!GatewayKeys.verify(plain, request.getString("signData"), request.getString("signAlgorithm"),
                keys.customerKey)) {
            return response("sign_error", "signature verification failed", null);
        }
        String token = UUID.randomUUID().toString();
        authTokens.add(token);
        return response(SUCCESS, "auth success", token);
    }

    /** 独立版业务：验客户、令牌与签名，明文应答 */
    private JSONObject business(JSONObject request) {
        if (!customerId.equals(request.getString("customerID"))) {
            return response("auth_error", "unknown customerID " + request.getString("customerID"), null);
        }
        if (!authTokens.contains(request.getString("token"))) {
            return response("token_error", "token is invalid or expired", null);
        }
        if (!GatewayKeys.verify(signText(request), request.getString("signData"), request.getString("signAlgorithm"),
                keys.customerKey)) {
            return response("sign_error", "signature verification failed", null);
        }
        return response(SUCCESS, "ok", desk.reply(request.getString("data")));
    }

    private JSONObject appToken(JSONObject request) {
        if (!appId.equals(request.getString("appId")) || !appSecret.equals(request.getString("appSecuret"))
                || !accountId.equals(request.getString("accountId"))) {
            return state("error", "app is not registered or its secret is wrong", null);
        }
        String token = UUID.randomUUID().toString();
        appTokens.add(token);
        return state(SUCCESS, null, new JSONObject().fluentPut("app_token", token));
    }

    private JSONObject login(JSONObject request) {
        if (!appTokens.contains(request.getString("apptoken")) || !user.equals(request.getString("user"))
                || !userType.equals(request.getString("usertype"))
                || !accountId.equals(request.getString("accountId"))) {
            return state("error", "user, user type or app token is wrong", null);
        }
        String token = UUID.randomUUID().toString();
        accessTokens.add(token);
        return state(SUCCESS, null, new JSONObject().fluentPut("access_token", token));
    }

    private JSONObject openApi(String accessToken, String body) {
        if (accessToken == null || !accessTokens.contains(accessToken)) {
            return new JSONObject().fluentPut("success", false).fluentPut("error_code", "1")
                    .fluentPut("error_desc", "accessToken is invalid or expired")
                    .fluentPut("message", "accessToken is invalid or expired");
        }
        return apiResult(serve(JSON.parseObject(body), customerId));
    }

    /**
     * 加密服务：以网关私钥解出 AES 密钥、客户证书验签、解密报文，办理后加密、签名应答。
     */
    private JSONObject serve(JSONObject request, String expectedCustomer) {
        if (!expectedCustomer.equals(request.getString("customerID"))) {
            return response(SECURITY_ERROR, "ebgcloud_kd_000004:customerID does not match the tenant", null);
        }
        String algorithm = signAlgorithm != null ? signAlgorithm : request.getString("signAlgorithm");
        String[] plain;
        try {
            if (!GatewayKeys.verify(signText(request), request.getString("signData"), algorithm, keys.customerKey)) {
                return response(SECURITY_ERROR, "ebgcloud_kd_000003:signature verification failed", null);
            }
            String aesKey = GatewayKeys.decryptKey(request.getString("encryptKey"), keys.gatewayKey, algorithm);
            plain = GatewayKeys.decrypt(request.getString("data"), aesKey);
        } catch (Exception e) {
            return response(SECURITY_ERROR, "ebgcloud_kd_000003:" + e, null);
        }
        try {
            String replyKey = GatewayKeys.randomKey();
            String data = GatewayKeys.encrypt(desk.reply(plain[0]), replyKey, Integer.parseInt(plain[1]));
            JSONObject response = response(SUCCESS, "ok", data);
            response.put("encryptKey", GatewayKeys.encryptKey(replyKey, keys.customerKey, algorithm));
            response.put("signData", GatewayKeys.sign(text(response, "responseCode", "responseMsg", "data",
                    "encryptKey"), algorithm, keys.gatewayKey));
            return response;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 业务请求的签名原文 */
    private static String signText(JSONObject request) {
        return text(request, "token", "customerID", "bizType", "timestamp", "encryptAlgorithm", "encryptKey", "data",
                "signAlgorithm", "extData");
    }

    /** 按序连接各字段，缺的字段记为 "null" */
    private static String text(JSONObject object, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            sb.append(object.get(field));
        }
        return sb.toString();
    }

    private static JSONObject response(String code, String msg, String data) {
        return new JSONObject(true).fluentPut("responseCode", code).fluentPut("responseMsg", msg)
                .fluentPut("data", data);
    }

    private static JSONObject state(String state, String message, JSONObject data) {
        return new JSONObject().fluentPut("state", state).fluentPut("message", message).fluentPut("data", data);
    }

    private static JSONObject apiResult(JSONObject response) {
        return new JSONObject().fluentPut("success", true).fluentPut("errorCode", "0").fluentPut("data", response);
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
