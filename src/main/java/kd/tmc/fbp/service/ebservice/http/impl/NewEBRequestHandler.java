/*
 * Sends a bank-enterprise request over HTTPS. executeEBRequest gets an access token and calls
 * getEBResponseData, which wraps the request JSON in an EBServiceRequest, AES-encrypts and signs
 * it, and posts it. parseResponse then checks the returned payload's signature and decrypts it.
 * The signature algorithm is shared through the "fbp" app cache under "beiSignAlgorithm": a first
 * attempt reads it and falls back to SHA256withRSA, and parseResponse stores it once a response
 * passes the security check. A response failing with the EBGCLOUD_KD_000003_API code is resent
 * once with the other algorithm. Failures are recorded on the BankLogService and surface as the
 * module's EB exceptions.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.NewHttpHelper;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.AESDencryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.AESEncryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.SignUtil;
import kd.tmc.fbp.service.ebservice.security.utils.VerifySignUtil;
import kd.tmc.fbp.service.ebservice.token.AccessTokenManager;
import kd.tmc.fbp.service.ebservice.utils.CommonUtils;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

import org.apache.commons.lang.RandomStringUtils;

/**
 * @description: 新独立系统请求处理处理器
 *
 */
public class NewEBRequestHandler implements IEBRequestHandler {
	private static Log logger = LogFactory.getLog(NewEBRequestHandler.class);

	private static final String SUCCESS = "success";

	/**
	 * Value of the response's error_code treated as an expired access token; on a match the cached
	 * token is removed before failing.
	 */
	private static final String ACCESS_TOKEN_EXPIRE_TAG = "1";

	/**
	 * Static, so the algorithm cached under "beiSignAlgorithm" applies to every instance's later
	 * requests until parseResponse removes it.
	 */
	private static final IAppCache APP_CACHE = AppCache.get("fbp");

	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	protected BankLogService log;

	private String customerID2;

	private String serverAddress2;

	/**
	 * Reads the server address and customer id once, from a single service config with isenable2
	 * true loaded through the data cache; every request made by this instance uses these values.
	 */
	public NewEBRequestHandler(BankLogService log) {
		this.log = log;
		log.setComment(ResManager.loadKDString("银企服务Https接口调用",
				"RPCRequestHandler_2", "tmc-fbp-mservice", new Object[0]));
		QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
		DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
				"id, customerid2, cafile_tag, customerprivatekey, serveraddress2, mcup", new QFilter[]{qFilter});
		serverAddress2 = serviceConfig.getString("serveraddress2");
		customerID2 = serviceConfig.getString("customerid2");
	}


	@Override
	public String executeEBRequest(EBRequest request, String url, int timeout) {
		try {
			logger.info("------begin execute new EBG request------");
			logger.info("serviceConfig==[customerID2=" + customerID2 + ",serverAddress2=" + serverAddress2 + "]");
			// The token is fetched outside getEBResponseData, so its exceptions reach the catch
			// blocks below unwrapped.
			String token = AccessTokenManager.getAccessToken();

			// Passing null as the algorithm marks this as a first attempt, which is what allows
			// one retry with the other algorithm.
			String response = getEBResponseData(request, url, token, timeout, null);
			if (response == null) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
			}
			log.setResponse(response);
			logger.info("-------execute new EBG request end and response success------");
			return response;
		} catch (EBAuthException | BESecurityException | EBConnectException | EBSignException e) {
			log.setRequestException(e);
			logger.info("-------execute new EBG request error-----" + e.getClass() + "------");
			if (e instanceof EBConnectException) {
				throw new EBConnectException(new EBBizErrorCode().TOKEN_EXCEPTION(), new Object[]{e.getMessage()});
			} else if (e instanceof EBSignException) {
				throw new EBSignException(new EBBizErrorCode().SIGN(), new Object[]{e.getMessage()});
			}
			throw e;
		} catch (Exception e) {
			logger.info("-------execute new EBG request error-otherException" + e.getClass() + "------");
			log.setResponseException(e);
			throw e;
		}
	}


	/**
	 * 获取公司主体的CustomerId
	 */
	@Override
	public String getCustomerId() {
		return this.customerID2;
	}


	/**
	 * 新独立系统统一发送请求
	 */
	private String getEBResponseData(EBRequest request, String serviceUrl, String token, int timeout, String signAlgorithm) {
		// True only when the caller passed no algorithm; the retry passes one, so it runs with
		// this false and no third attempt can follow.
		Boolean isFirst = true;
		try {
			//构建URL
			String url = serverAddress2 + serviceUrl;
			//加密数据
			EBServiceRequest serviceRequest = new EBServiceRequest();
			serviceRequest.setBizType(request.getHeader().getBizType());
			serviceRequest.setCustomerID(customerID2);
			serviceRequest.setTimestamp(System.currentTimeMillis());
			serviceRequest.setToken(token);
			//底下初始化一次签名算法，以便中断问题，核实银行签名算法类型
			if (EmptyUtil.isEmpty(signAlgorithm)) {
				signAlgorithm = APP_CACHE.get("beiSignAlgorithm", String.class);
				if (EmptyUtil.isEmpty(signAlgorithm)) {
					signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm();
				}
			} else {
				//标记，只要有传递签名算法就标记为非第一次
				isFirst = false;
			}
			//默认第一次是查缓存如果没有标记成sha256withRSA,否则是sha1去请求
			serviceRequest.setSignAlgorithm(signAlgorithm);
			// Overwrites the customerID2 set above, so the request carries the header's custom id.
			serviceRequest.setCustomerID(request.getHeader().getCustomId());
			//报文
			serviceRequest.setData(JsonUtil.toJson(request));
			//私钥加密报文需要的
			serviceRequest.setEncryptAlgorithm("AES");  //加密算法
			serviceRequest.setEncryptKey(getRandomEncryptKey());//随机生成的密钥（固定位数10）
			serviceRequest.setVersion("1.0");
			// Both AES calls run before signing, so SignUtil signs the request in the state they
			// leave it.
			AESEncryptUtil.setEncrypt(serviceRequest);
			AESEncryptUtil.setEncryptSKey(serviceRequest);
			String signData = SignUtil.signRequest(serviceRequest);
			serviceRequest.setSignData(signData);
			String bodyJson = JsonUtil.toJson(serviceRequest);
			logger.info("getEBResponseData url =" + url);
			logger.info("getEBResponseData request =" + bodyJson);
			//请求数据
			String response = NewHttpHelper.post(url, bodyJson, token, timeout);
			logger.info("getEBResponseData response =" + response);
			// The raw success flag is checked first; only an error_code of "1" is handled here,
			// and other failures go on to the ApiResult checks below.
			Map<String, Object> responseMap = JsonUtil.fromJson(response, Map.class);
			boolean isSuccess = Boolean.parseBoolean(responseMap.get("success").toString());
			if (!isSuccess) {
				String errorCode = Objects.toString(responseMap.get("error_code"));
				if (ACCESS_TOKEN_EXPIRE_TAG.equals(errorCode)) {
					String errorDesc = Objects.toString(responseMap.get("error_desc"));
					AccessTokenManager.removeAccessToken();
					throw new EBBizNCException(new EBBizErrorCode().EB_BIZ_UNAUTHORIZED(), new Object[]{errorDesc});
				}
			}
			ApiResult apiResult = JsonUtil.fromJson(response, ApiResult.class);
			Object dataObj = apiResult.getData();
			if (dataObj == null) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL(), new Object[]{
						apiResult.getMessage()});
			}

			// An empty serialization returns null, which executeEBRequest turns into a
			// RESPONSE_ISNULL failure.
			String data = JsonUtil.toJson(dataObj);
			if (StringUtils.isEmpty(data)) {
				// 失败的时候直接返回错误信息
				logger.info("openApi 返回错误信息:" + response);
				return null;
			} else {
				EBServiceResponse ebServiceResponse = parseResponse(data, signAlgorithm);
				if (ebServiceResponse == null) {
					throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
				}
				// A non-success response code is still accepted when data is present; only
				// non-success together with empty data fails.
				if (!SUCCESS.equals(ebServiceResponse.getResponseCode()) && StringUtils.isEmpty(ebServiceResponse.getData())) {
					throw new EBBizNCException(new EBBizErrorCode().RESPONSE(), new Object[]{ebServiceResponse.getResponseMsg()});
				}
				return ebServiceResponse.getData();
			}
		} catch (EBConnectException e) {
			throw e;
		} catch (Exception e) {
			// parseResponse maps both security codes to EBGCLOUD_KD_000003_API, so that code
			// triggers the retry. Example: with an empty cache the first call uses SHA256withRSA
			// and, on this code, recurses with SHA1withRAS. If that call fails, it runs with
			// isFirst false, wraps its failure with EB_BIZ_EXCEPTION, and that exception
			// propagates from here.
			if (e instanceof EBBizNCException && ((EBBizNCException) e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003_API.getErrorCode()))) {
				if (isFirst) {
					//需要重新再发一次
					//如果报文第一次是sha256，这里第二次就要变化成sha1，反之亦然
					signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm)
							? AlgorithmEnum.SHA1withRAS.getAlgorithm() : AlgorithmEnum.SHA256withRSA.getAlgorithm();
					logger.info("change signAlgorithm to reconnect:" + signAlgorithm);
					return getEBResponseData(request, serviceUrl, token, timeout, signAlgorithm);
				}
			}

			// Every failure not retried above becomes an EBBizNCException with EB_BIZ_EXCEPTION
			// and the original message.
			throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
		}
	}

	/**
	 * 做AES所用的随机10位字符串密钥(包括数字+字母）
	 */
	private static String getRandomEncryptKey() {
		// A start and end of 0, with letters and numbers true, make RandomStringUtils pick 10
		// ASCII letters or digits drawn from the shared SecureRandom.
		return RandomStringUtils.random(10, 0, 0, true, true, null, SECURE_RANDOM);
	}

	/**
	 * Turns the ApiResult data into an EBServiceResponse, verifies it and decrypts it; the
	 * algorithm passed in is used both to verify the signature and to decrypt the key.
	 */
	private static EBServiceResponse parseResponse(String data, String signAlgotithm) {
		try {
			if (data != null) {
				EBServiceResponse ebServiceResponse = JsonUtil.fromJson(data, EBServiceResponse.class);
				// A security_error clears the cached algorithm, so the next first attempt starts
				// again from SHA256withRSA; it then fails with the code looked up from the
				// response message.
				if ("security_error".equals(ebServiceResponse.getResponseCode())) {
					//移除缓存的签名算法,恢复正常，后面重置，再请求一次
					APP_CACHE.remove("beiSignAlgorithm");
					ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(true, ebServiceResponse.getResponseMsg());
					throw new EBBizNCException(errorCode);
				}
				logger.info("beiSignAlgorithm:" + signAlgotithm);
				// Storing only when the cache is empty keeps the first algorithm that got past the
				// security check. Example: SHA256withRSA fails with security_error, the cache is
				// cleared, the SHA1withRAS retry passes and SHA1withRAS is stored. This happens
				// before signature verification, so a response that then fails verification still
				// leaves its algorithm cached.
				if (EmptyUtil.isEmpty(APP_CACHE.get("beiSignAlgorithm", String.class))) {
					//将签名算法算入缓存
					APP_CACHE.put("beiSignAlgorithm", signAlgotithm);
				}
				//解密过程
				if (ebServiceResponse.getSignData() != null) {
					if (!VerifySignUtil.verifyRequest(ebServiceResponse, signAlgotithm)) {
						logger.info("银企响应报文解密，验证签名失败");
						ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(true, ebServiceResponse.getResponseMsg());
						throw new EBBizNCException(errorCode);
					}
					//如果返回有密钥先解出密钥
					if (ebServiceResponse.getEncryptKey() != null) {
						ebServiceResponse.setVersion("1.0");
						AESDencryptUtil.getDecryptSkey(ebServiceResponse, signAlgotithm);
						AESDencryptUtil.getAESDecrypt(ebServiceResponse);
					}
				} else if (StringUtils.isNotEmpty(ebServiceResponse.getData())) {
					logger.info("银企响应报文缺少签名，验证签名失败");
					ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeByCode(true, ebServiceResponse.getResponseMsg());
					throw new EBBizNCException(errorCode);
				}
				logger.info("银企响应报文data= " + CommonUtils.prettyJson(ebServiceResponse.getData()));
				return ebServiceResponse;
			}
			logger.info("openApi响应报文data为空值");
			return null;
		} catch (Exception e) {
			// Both security codes become EBGCLOUD_KD_000003_API so getEBResponseData recognises
			// them for its single retry; any other failure is wrapped with EB_BIZ_EXCEPTION.
			if (e instanceof EBBizNCException &&
					(((EBBizNCException) e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(
							EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()))
					|| ((EBBizNCException) e).getErrorCode().equals(EBExceptionMsgEnum.getErrorCode(
							EBExceptionMsgEnum.EBGCLOUD_KD_000003_API.getErrorCode())))) {
				throw new EBBizNCException(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003_API.getErrorCode()));
			}
			logger.info("getEBResponseData data =" + data);
			throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), e.getMessage());
		}
	}
}
