/*
 * Tests up to two enabled bank-enterprise services described by one bei_serviceconfig row and
 * reports the outcome in a map holding iserror, message and successPkIds. When isenable is set, it
 * signs an AuthRequest with the key of a PKCS12 certificate stored in the row and posts it over
 * HTTP or HTTPS to the standalone server's auth endpoint. When isenable2 is set, it sends a ping
 * through an RPC or open-API handler chosen by isopenapi. iserror starts true and becomes false
 * once either test passes, the second test's message is joined onto the first, and successPkIds
 * lists 1 and/or 2 for the tests that passed.
 */
package kd.tmc.fbp.service.ebservice.service;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BEBizException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.NewEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.RPCRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;
import kd.tmc.fbp.service.ebservice.security.impl.EBSecurityFactory;
import kd.tmc.fbp.service.ebservice.security.utils.HufuManager;
import kd.tmc.fbp.service.ebservice.security.utils.XOREncrypter;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.service.ebservice.utils.SSLClient;
import kd.tmc.fbp.webapi.ebentity.EBBody;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;
import kd.tmc.fbp.webapi.ebentity.auth.AuthRequest;
import kd.tmc.fbp.webapi.ebentity.biz.ping.EBPingRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * @Description: 测试生效的服务是否可正常连接
 */
public class TestConnectService {
    private static final Log logger = LogFactory.getLog(TestConnectService.class);

    public static Map<String, Object> testConnect() throws Exception{

        /*
        * 返回结果 Map<String,Object>
        * iserror 是否失败 Boolean
        * message 错误消息 String
        * successPkIds 连接成功的服务 List
        * */
        Map<String, Object> resultMap = new HashMap<>(2);
        // Starts as failure; only a passing test turns it false, so when every enabled test fails
        // it stays true.
        resultMap.put("iserror", Boolean.TRUE);
        // 保存连接成功的服务id
        List<Object> whichServiceEnable = new ArrayList<>(2);

        /*独立版参数*/
        // 加解密密钥
        String customerKey = HufuManager.getCustomerKey();

        /*星瀚参数*/
        // 星瀚 服务配置
        QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);
        // The OR lets one row serve both tests, so the loaded row has at least one of the two
        // flags set.
        qFilter.or(new QFilter("isenable2", "=", Boolean.TRUE));
        DynamicObject config = TmcDataServiceHelper.loadSingleFromCache(
                "bei_serviceconfig",
                "customerid,customerid2,serveraddress,serveraddress2,cafile_tag,customerprivatekey," +
                        "isenable,isenable2,appid,appsecret,isopenapi,mcup,tenantid",
                new QFilter[]{qFilter});

        // Reached when no row has either flag set.
        if (config == null) {
            /*独立版和星瀚的生效服务同时为空时，抛出异常*/
            throw new BEBizException(new BeErrorCode().BE5000());
        }

        if(config.getBoolean("isenable")){
            // A mismatch between the row's tenant and the current tenant throws here, before any
            // request is built.
            checkTenantId(config, config.getString("serveraddress"));
            //服务url
            String customerID = config.getString("customerid");
            String url = config.getString("serveraddress") + "/services/auth?customerID=" + customerID;
            //证书内容
            String p12String = HufuManager.getValueByMcUp(config);

            //证书密码（原加密的密文）
            String password = config.getString("customerprivatekey");
            //证书密码 （底层只做解密不做加密）
            String decodePW = new String(XOREncrypter.decode(customerKey, password));

            //定义默认的请求类型和返回类型
            String content = "";
            String requestStr = "";

            //客户端向服务端，秘钥注册申请
            AuthRequest authRequest = new AuthRequest();
            authRequest.setCustomerID(customerID);
            authRequest.setSignAlgorithm(AlgorithmEnum.SHA1withRAS.getAlgorithm());
            authRequest.setTimestamp(System.currentTimeMillis());
            authRequest.setData("auth request");

            //拼接需要签名的的数据
            StringBuilder sb = new StringBuilder();
            // This text leaves out the token and data, which SignUtil does include. Encrypt
            // algorithm, encrypt key and extra data are never set here, so whatever their getters
            // return for unset fields, such as "null", becomes part of the signed text.
            sb.append(authRequest.getCustomerID())
                    .append(authRequest.getTimestamp())
                    .append(authRequest.getEncryptAlgorithm())
                    .append(authRequest.getEncryptKey())
                    .append(authRequest.getSignAlgorithm())
                    .append(authRequest.getExtData());

            content = sb.toString();

            //.pfx 证书处理
            //证书初始化
            KeyStore ks = KeyStore.getInstance("PKCS12");
            //读PKCS#12证书加载到 JAVA 的已存储的密钥与证书中
            //解密密文
            ks.load(new ByteArrayInputStream(XOREncrypter.decode(customerKey, p12String)), decodePW.toCharArray());
            //证书别名
            String alias = ks.aliases().nextElement();
            //私钥
            PrivateKey priKey = (PrivateKey) ks.getKey(ks.aliases().nextElement(), decodePW.toCharArray());
            //证书
            Certificate cert = ks.getCertificate(alias);
            //公钥
            PublicKey pubKey = cert.getPublicKey();

            // Signs with the same algorithm name that was set on the request, so the server can
            // read it from the request.
            ISignature signature = EBSecurityFactory.INSTANCE.getEBSignature(AlgorithmEnum.SHA1withRAS.getAlgorithm(), priKey.getEncoded(), pubKey.getEncoded());

            // 对请求的原文进行签名
            String signData = signature.sign(content.getBytes("UTF-8"));
            authRequest.setSignData(signData);

            requestStr = JSON.toJSONString(authRequest);

            BasicHttpParams httpParams = new BasicHttpParams();
            //请求超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            //读取超时
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            DefaultHttpClient httpClient = null;

            if(url.toLowerCase(Locale.ENGLISH).startsWith("https://")){
                httpClient = new SSLClient(httpParams);
            }else{
                httpClient = new DefaultHttpClient(httpParams);
            }

            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");

            StringEntity se = new StringEntity(requestStr, "UTF-8");
            //请求的data数据类型
            se.setContentType("text/json");
            //请求的参数类型
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
            httpPost.setEntity(se);
            HttpResponse response;
            int statusCode;
            String result;
            try {
                response = httpClient.execute(httpPost);
                //返回状态码
                statusCode = response.getStatusLine().getStatusCode();
                //返回的数据
                result = EntityUtils.toString(response.getEntity());
            } finally {
                // Shutdown in finally releases the connections whether execute succeeds or throws.
                // An exception from execute still leaves testConnect uncaught.
                httpClient.getConnectionManager().shutdown();
            }

            logger.info("银企互联-测试银企服务配置1(独立版银企云)连接-银企response："+ result);

            // A body that is not a JSON object gives a null response and a null code, so the reply
            // falls through to the status-line message below.
            EBServiceResponse res = JSON.isValidObject(result) ? JSON.parseObject(result, EBServiceResponse.class) : null;
            String responseCode = res == null ? null : res.getResponseCode();
            // Any code containing "error", e.g. "auth_error", counts as a server-side refusal.
            // When the response has data, that data is shown; otherwise the code and message are
            // shown.
            if(responseCode != null && responseCode.contains("error")) {
                if (EmptyUtil.isEmpty(res.getData())) {
                    String errorMsg = res.getResponseCode() + "{" + res.getResponseMsg() + "}";
                    resultMap.put("message", String.format(ResManager.loadKDString("银企异常：%s", "TestConnectService_1", "tmc-fbp-mservice", new Object[0]), errorMsg));
                } else {
                    resultMap.put("message", String.format(ResManager.loadKDString("银企返回信息如下：%s", "TestConnectService_2", "tmc-fbp-mservice", new Object[0]), res.getData()));
                }
            } else if(statusCode == HttpStatus.SC_OK && responseCode != null){
                //连接成功
                resultMap.put("iserror", Boolean.FALSE);
                resultMap.put("message", ResManager.loadKDString("独立版银企云连接成功。", "TestConnectService_3", "tmc-fbp-mservice", new Object[0]));
                // 将成功生效的服务放置集合中
                whichServiceEnable.add(1);
            } else {
                //独立版连接异常
                String msg = String.format(ResManager.loadKDString("独立版银企云错误的响应码：%s", "TestConnectService_4", "tmc-fbp-mservice", new Object[0]), response.getStatusLine());
                resultMap.put("message", msg);
            }
        }

        // 星瀚独立版都启用时，错误信息统一累加前后、展示
        if(config.getBoolean("isenable2")){
            // 调用银企服务
            String url2 = "/kapi/app/aqap/aqap_service";
            IEBRequestHandler handler;

            EBPingRequest request = new EBPingRequest();
            EBHeader ebHeader = new EBHeader();
            ebHeader.setBizType("ping");
            ebHeader.setClientName(ResManager.loadKDString("金蝶下一代云ERP", "TestConnectService_5", "tmc-fbp-mservice", new Object[0]));
            ebHeader.setClientVersion("V1.0");
            ebHeader.setCurrency("CNY");
            ebHeader.setCustomId(config.getString("customerid2"));
            // getBytes() without a charset encodes tenant id plus account id with the platform
            // default charset before Base64.
            String identificationCode =
                    TmcBusinessBaseHelper.toBase64String((RequestContext.get().getTenantId()+RequestContext.get().getAccountId()).getBytes());
            ebHeader.setIdentificationCode(identificationCode);
            ebHeader.setOperationName("ping");
            ebHeader.setRequestTime((new Date()).getTime());
            ebHeader.setSubBizType("connectTest");
            request.setHeader(ebHeader);
            request.setBody(new EBBody());
            logger.info("测试银企服务配置2(星瀚-银企云)连接-请求体内容data："+ JSON.toJSONString(request)+",url2 :"+url2);

            // 兼容两套银企服务
            if (!config.getBoolean("isopenapi")){
                handler =new RPCRequestHandler(new BankLogService());
            }else {
                checkTenantId(config, config.getString("serveraddress2"));
                handler =new NewEBRequestHandler(new BankLogService());

            }
            // Replaces the customerid2 value set above with the handler's own customer id.
            request.getHeader().setCustomId(handler.getCustomerId());

            // 设置 connectTimeout 连接超时时间
            String response = handler.executeEBRequest(request, url2, 5000);

            logger.info("银企互联-测试银企服务配置2(星瀚-银企云)连接-银企response："+response);

            //返回的数据
            Map responseMap = JsonUtil.fromJson(response, Map.class);
            // exception 不为空代表调用异常
            if (responseMap.get("exception") == null) {
                resultMap.put("iserror", Boolean.FALSE);
                // Any earlier message is kept and separated with ";", e.g. a prior "X" is shown as
                // "X;" before the success text.
                String message = resultMap.get("message") == null ? "" : resultMap.get("message") + ";";
                resultMap.put("message", String.format(ResManager.loadKDString("%s星瀚-银企云连接成功。", "TestConnectService_6", "tmc-fbp-mservice", new Object[0]), message));
                // 将成功生效的服务放置集合中
                whichServiceEnable.add(2);
            } else {
                // The exception value's text is parsed again as JSON to read its own "message".
                Map responseDataMap = JsonUtil.fromJson(responseMap.get("exception").toString(), Map.class);
                String msg;
                // When the first test left a message, both messages are combined; otherwise only
                // this test's message is shown.
                if (resultMap.get("message") != null) {
                    msg = String.format(ResManager.loadKDString("%1$s 星瀚-银企云 错误的响应码：%2$s", "TestConnectService_7", "tmc-fbp-mservice", new Object[0]), resultMap.get("message"), responseDataMap.get("message"));
                } else {
                    msg = String.format(ResManager.loadKDString("星瀚-银企云 错误的响应码：%s", "TestConnectService_8", "tmc-fbp-mservice", new Object[0]), responseDataMap.get("message"));
                }
                resultMap.put("message", msg);
            }
        }

        // Holds 1 for the standalone test and 2 for the ping test when each passed; the list is
        // empty when neither passed.
        resultMap.put("successPkIds", whichServiceEnable);

        return resultMap;
    }

    /**
     * Throws only when the row names a tenant and it differs from the current request's tenant; an
     * empty tenantid skips the check.
     */
    private static void checkTenantId(DynamicObject config, String serviceUrl) {
        String tenantId = config.getString("tenantid");
        String sysTenantId = RequestContext.get().getTenantId();
        if(EmptyUtil.isNoEmpty(tenantId) && !sysTenantId.equals(tenantId)){
            throw new BEBizException(new BeErrorCode().TENANTID_ERROR(serviceUrl));
        }
    }
}
