/*
 * Sends a bank request to the ebg business service over RPC and returns the decrypted response
 * body. executeEBRequest calls getEBResponseData, which wraps the request as JSON, encrypts it
 * with a random AES key, signs it, and picks the service and app id from the business type. It
 * then invokes the service and passes the reply to parseResponse for signature checking and
 * decryption. The signature algorithm is shared across requests through the "fbp" app cache key
 * "beiSignAlgorithm". One failure code causes a single retry with the other RSA algorithm.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.AESDencryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.AESEncryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.SignUtil;
import kd.tmc.fbp.service.ebservice.security.utils.VerifySignUtil;
import kd.tmc.fbp.service.ebservice.utils.CommonUtils;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

import org.apache.commons.lang.RandomStringUtils;

public class RPCRequestHandler implements IEBRequestHandler {
    private static Log logger = LogFactory.getLog(RPCRequestHandler.class);
    private static final String SUCCESS = "success";
    /**
     * Shared app cache that remembers the signature algorithm the bank side accepted, so later
     * requests start with it.
     */
    private static final IAppCache APP_CACHE = AppCache.get("fbp");
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Per-request bank log that receives the response text or the exception that ended the call.
     */
    protected BankLogService log;
    private String customerID2;

    /**
     * Fails fast with a BE5000 error when no enabled service config row ("isenable2" true) exists.
     * Nothing from the loaded row is kept; the customer id is the current tenant id.
     */
    public RPCRequestHandler(BankLogService log) {
        this.log = log;
        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig", "id, customerid2, cafile_tag, customerprivatekey, serveraddress2, mcup", new QFilter[]{qFilter});
        if (EmptyUtil.isEmpty(serviceConfig)) {
            throw new EBBizNCException(new BeErrorCode().BE5000());
        }
        this.customerID2 = RequestContext.get().getTenantId();
    }

    @Override
    public String executeEBRequest(EBRequest originRequest, String endpoint, int timeoutMillis) {
        try {
            logger.info("------begin execute mservice EBG request------");
            String result = getEBResponseData(originRequest, null);
            if (result == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
            }
            log.setResponse(result);
            logger.info("-------execute mservice EBG request end and response success------");
            return result;
        } catch (EBAuthException | BESecurityException | EBConnectException | EBSignException kde) {
            // These four exception types are recorded as request failures; anything else is
            // recorded as a response failure.
            this.log.setRequestException(kde);
            logger.info("-------execute mservice EBG request error--" + kde.getClass() + "------");
            // Connect and sign failures are rethrown with the matching business error code and the
            // original message.
            if (kde instanceof EBConnectException) {
                throw new EBConnectException(new EBBizErrorCode().CONNECT(), kde.getMessage());
            }
            if (kde instanceof EBSignException) {
                throw new EBSignException(new EBBizErrorCode().SIGN(), kde.getMessage());
            }
            throw kde;
        } catch (Exception e) {
            logger.info("-------execute mservice EBG request error-otherException" + e.getClass() + "------");
            this.log.setResponseException(e);
            throw e;
        }
    }

    @Override
    public String getCustomerId() {
        return this.customerID2;
    }

    /**
     * Builds, encrypts and signs in the first try; any error there is wrapped as EB_BIZ_EXCEPTION.
     * Calls and parses in the second try. A null signAlgorithm marks the first attempt; a non-null
     * value marks the single retry.
     */
    private String getEBResponseData(EBRequest ebRequest, String signAlgorithm) {
        String postData;
        String data;
        String service;
        String ebgAppId;
        String responseData;

        Boolean isFirst = true;
        try {
            //1、构造封装了请求数据的对象
            EBServiceRequest ebServiceRequest = new EBServiceRequest();
            ebServiceRequest.setBizType(ebRequest.getHeader().getBizType());//业务类型
            ebServiceRequest.setCustomerID(this.customerID2);
            ebServiceRequest.setTimestamp(System.currentTimeMillis());
            // Order of choice is the caller's algorithm, then the cached one, then SHA256withRSA.
            if (EmptyUtil.isEmpty(signAlgorithm)) {
                signAlgorithm = APP_CACHE.get("beiSignAlgorithm", String.class);
                if (EmptyUtil.isEmpty(signAlgorithm)) {
                    signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm();
                }
            } else {
                // 传入了签名算法说明是重试，不再切换
                isFirst = false;
            }
            ebServiceRequest.setSignAlgorithm(signAlgorithm);
            ebServiceRequest.setCustomerID(ebRequest.getHeader().getCustomId());
            data = JsonUtil.toJson(ebRequest);
            ebServiceRequest.setData(data);
            ebServiceRequest.setEncryptAlgorithm("AES");
            ebServiceRequest.setEncryptKey(getRandomEncryptKey());
            ebServiceRequest.setVersion("1.0");

            //2、加密报文体
            AESEncryptUtil.setEncrypt(ebServiceRequest);
            //3、将AES密钥加密
            AESEncryptUtil.setEncryptSKey(ebServiceRequest);
            //4、对本次交易请求报文进行签名并返回签名值
            String signData = SignUtil.signRequest(ebServiceRequest);
            ebServiceRequest.setSignData(signData);
            //5、转换请求数据为json
            postData = JsonUtil.toJson(ebServiceRequest);
            //6.获取rpc服务名
            service = getService(ebServiceRequest);
            ebgAppId = getEbgAppId(ebServiceRequest);
        } catch (Exception e) {
            throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
        }

        try {
            //7、运行rpc服务，接收响应数据
            String res = invokeRpcService(ebgAppId, service, postData);
            ApiResult apiResult = JsonUtil.fromJson(res, ApiResult.class);
            Object dataObj = apiResult.getData();
            // A reply with no data field fails at once, carrying the reply message.
            if (dataObj == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL(), apiResult.getMessage());
            }
            data = JsonUtil.toJson(dataObj);
            // An empty serialized payload is logged and returns null rather than throwing;
            // executeEBRequest then reports it as RESPONSE_ISNULL.
            if (StringUtils.isEmpty(data)) {
                logger.info("openApi 返回错误信息:" + res);
                return null;
            }

            //7、解析响应数据中的支付报文，对返回数据进行验签、解密等处理
            EBServiceResponse ebServiceResponse = parseResponse(data, signAlgorithm);
            if (ebServiceResponse == null) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
            }
            // A non-success code fails only when the body is also empty; a non-success reply that
            // carries data is returned to the caller.
            if (!SUCCESS.equals(ebServiceResponse.getResponseCode()) && StringUtils.isEmpty(ebServiceResponse.getData())) {
                throw new EBBizNCException(new EBBizErrorCode().RESPONSE(), ebServiceResponse.getResponseMsg());
            }
            responseData = ebServiceResponse.getData();
        } catch (Exception e) {
            // Retries only on the EBGCLOUD_KD_000003 code and only on the first attempt. For
            // example, with an empty cache the first try uses SHA256withRSA; on that code it
            // retries with SHA1withRAS. The retry passes a non-empty algorithm, so isFirst is
            // false and a second failure is wrapped, not retried. Other errors, including the
            // EBBizNCExceptions thrown above, are wrapped as EB_BIZ_EXCEPTION.
            if ((e instanceof EBBizNCException) && ((EBBizNCException) e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode())) && isFirst) {
                signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm) ? AlgorithmEnum.SHA1withRAS.getAlgorithm() : AlgorithmEnum.SHA256withRSA.getAlgorithm();
                logger.info("change signAlgorithm to reconnect:" + signAlgorithm);
                responseData = getEBResponseData(ebRequest, signAlgorithm);
            } else {
                throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
            }
        }
        return responseData;
    }

    private String invokeRpcService(String ebgAppId, String service, String request) {
        String res;
        // TX.notSupported runs the remote call outside any active database transaction of the
        // caller. The handle is closed by the try-with-resources block.
        try (TXHandle ignore = TX.notSupported()) {
            // The service name is passed as both the service and the method to invoke.
            res = (String) DispatchServiceHelper.invokeBizService("ebg", ebgAppId, service, service, new Object[]{request});
        }
        return res;
    }

    private static String getRandomEncryptKey() {
        // Ten letters-and-digits characters drawn from SecureRandom, so each request gets a fresh
        // AES key.
        return RandomStringUtils.random(10, 0, 0, true, true, null, SECURE_RANDOM);
    }

    private static EBServiceResponse parseResponse(String data, String signAlgorithm) {


        try {
            if (data != null) {
                logger.info("data信息:" + data);

                EBServiceResponse ebServiceResponse = JsonUtil.fromJson(data, EBServiceResponse.class);

                // A security_error reply clears the cached algorithm, so the next request starts
                // again from the default.
                if ("security_error".equals(ebServiceResponse.getResponseCode())) {
                    APP_CACHE.remove("beiSignAlgorithm");
                    ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(false, ebServiceResponse.getResponseMsg());
                    throw new EBBizNCException(errorCode);
                }

                logger.info("beiSignAlgorithm:" + signAlgorithm);
                // The first reply that passes the security check stores the algorithm used, but
                // only if none is cached. An existing entry is never overwritten here.
                if (EmptyUtil.isEmpty(APP_CACHE.get("beiSignAlgorithm", String.class))) {
                    APP_CACHE.put("beiSignAlgorithm", signAlgorithm);
                }

                // A signed reply must verify before its key and body are decrypted. Decryption
                // runs only when an encrypted key is present.
                if (ebServiceResponse.getSignData() != null) {
                    //对报文进行验签
                    if (!VerifySignUtil.verifyRequest(ebServiceResponse, signAlgorithm)) {
                        logger.info("银企响应报文解密，验证签名失败");
                        ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(false, ebServiceResponse.getResponseMsg());
                        throw new EBBizNCException(errorCode);
                    }
                    //对密钥进行解密
                    if (ebServiceResponse.getEncryptKey() != null) {
                        ebServiceResponse.setVersion("1.0");
                        AESDencryptUtil.getDecryptSkey(ebServiceResponse, signAlgorithm);
                        AESDencryptUtil.getAESDecrypt(ebServiceResponse);
                    }


                } else if (StringUtils.isNotEmpty(ebServiceResponse.getData())) {
                    logger.info("银企响应报文缺少签名，验证签名失败");
                    ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(false, ebServiceResponse.getResponseMsg());
                    throw new EBBizNCException(errorCode);
                }
                logger.info("银企响应报文data= " + CommonUtils.prettyJson(ebServiceResponse.getData()));
                return ebServiceResponse;
            } else {
                logger.info("openApi响应报文data为空值");
                return null;
            }
        } catch (Exception e) {
            // The EBGCLOUD_KD_000003 code is rethrown unchanged so the retry check in
            // getEBResponseData still matches. Every other error becomes a RESPONSE error with the
            // original as cause.
            if ((e instanceof EBBizNCException) && ((EBBizNCException) e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()))) {
                throw new EBBizNCException(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()));
            }
            logger.info("getEBResponseData data =" + data);
            throw new EBBizNCException(e, new EBErrorCode().RESPONSE(), e.getMessage());
        }


    }

    /**
     * Business types routed to the receipt service; all others not in noteService go to aqap.
     */
    static List<String> receiptService = Arrays.asList("receipt", "balanceReconciliate", "balanceReconciliationQuery", "reconciliation");
    static List<String> noteService = Arrays.asList("noteReceivable", "queryNoteDetail", "queryNoteReceivable", "notePayable", "queryNotePayable", "queryNoteInfo");

    /**
     * 根据类型返回rpc服务名
     *
     * @param request 请求参数
     * @return 服务名
     */
    private String getService(EBServiceRequest request) {
        if (receiptService.contains(request.getBizType())) {
            return "receiptService";
        }
        if (noteService.contains(request.getBizType())) {
            return "noteService";
        }
        return "aqapService";
    }

    /**
     * Must stay aligned with getService: the same list decides both names, so "receipt" pairs with
     * "receiptService", "note" with "noteService", and "aqap" with "aqapService".
     */
    private String getEbgAppId(EBServiceRequest request) {
        if (receiptService.contains(request.getBizType())) {
            return "receipt";
        }
        if (noteService.contains(request.getBizType())) {
            return "note";
        }
        return "aqap";
    }
}
