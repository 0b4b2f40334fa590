/*
 * Sends a request to the older bank-enterprise service. executeEBRequest builds a DefaultSignature
 * from the stored service config and fetches a token. getEBResponseData then wraps the request
 * JSON in an EBServiceRequest, signs it with SHA1withRAS, and posts it unencrypted to the
 * /services/business path. The signature field is set on each call by executeEBRequest and read by
 * signRequest, so that setup must run before signing. The response gets no encryption handling,
 * retry or signature check: its data field is returned as is, and failures are recorded on the
 * BankLogService and rethrown as EB exceptions.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.HttpHelper;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.DefaultSignature;
import kd.tmc.fbp.service.ebservice.token.TokenManager;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

/**
 * @description: 老请求处理处理器
 *
 */
public class OldEBRequestHandler implements IEBRequestHandler {
	private static Log logger = LogFactory.getLog(OldEBRequestHandler.class);

	private static final String SUCCESS = "success";

	private static final String OLD_SERVICE_URL = "/services/business";

	/**
	 * Recreated and initialised on every executeEBRequest call before signRequest reads it.
	 */
	private DefaultSignature signature;

	protected BankLogService log;

	/* 以下是调用service配置信息 */
	private String customerID, serverAddress;

	/**
	 * The first enabled config row, kept whole because DefaultSignature.init takes it.
	 */
	private DynamicObject serviceConfig;

	/**
	 * Loads every config with isenable true and uses the first one; when none is found,
	 * construction fails with BE5000.
	 */
	public OldEBRequestHandler(BankLogService log) {
		this.log = log;
		log.setComment(ResManager.loadKDString("银企服务独立系统调用",
				"RPCRequestHandler_3", "tmc-fbp-mservice", new Object[0]));
		QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);
		DynamicObject[] services = TmcDataServiceHelper.load("bei_serviceconfig",
				"id, customerid, cafile_tag, customerprivatekey, serveraddress, mcup", new QFilter[]{qFilter});
		if (!EmptyUtil.isEmpty(services) && services.length > 0) {
			serviceConfig = services[0];
			customerID = serviceConfig.getString("customerid");
			serverAddress = serviceConfig.getString("serveraddress");
		} else {
			throw new EBBizNCException(new BeErrorCode().BE5000());
		}
	}


	@Override
	public String executeEBRequest(EBRequest request, String url, int timeout) {
		try {
			logger.info("------begin execute old EBG request------");
			logger.info("serviceConfig==[customerID=" + customerID + ",serverAddress=" + serverAddress + "]");
			logger.info("request=============" + SerializationUtils.toJsonString(request));

			// An init failure becomes an EBSignException with COMMON, which the outer catch then
			// rewraps with the SIGN code.
			try {
				signature = new DefaultSignature();
				signature.init(serviceConfig);
			} catch (Exception e) {
				throw new EBSignException(e, new EBErrorCode().COMMON(), e.getMessage());
			}

			String token = TokenManager.getToken();

			String response = getEBResponseData(request, OLD_SERVICE_URL, token, timeout);
			logger.info("response=================" + SerializationUtils.toJsonString(response));
			// Reached when the service reports success but sends no data field; an empty string
			// passes this check.
			if (response == null) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
			}
			log.setResponse(response);
			logger.info("-------execute old EBG request end and response success------");
			logger.info(SerializationUtils.toJsonString(response));
			return response;
		} catch (EBAuthException | BESecurityException | EBConnectException | EBSignException e) {
			log.setRequestException(e);
			logger.info("-------execute old EBG request error--" + e.getClass() + "------");
			if (e instanceof EBConnectException) {
				throw new EBConnectException(new EBBizErrorCode().CONNECT(), new Object[]{e.getMessage()});
			} else if (e instanceof EBSignException) {
				throw new EBSignException(new EBBizErrorCode().SIGN(), new Object[]{e.getMessage()});
			}
			throw e;
		} catch (Exception e) {
			logger.info("-------execute old EBG request error-otherException" + e.getClass() + "------");
			log.setResponseException(e);
			throw e;
		}
	}


	/**
	 * 获取公司主体的CustomerId
	 */
	@Override
	public String getCustomerId() {
		return this.customerID;
	}


	/**
	 * 老独立银企统一请求
	 */
	private String getEBResponseData(EBRequest request, String url, String token, int timeout) {
		EBServiceRequest serviceRequest = new EBServiceRequest();
		serviceRequest.setBizType(request.getHeader().getBizType());
		serviceRequest.setCustomerID(customerID);
		serviceRequest.setTimestamp(System.currentTimeMillis());
		serviceRequest.setToken(token);
		// Fixed to SHA1withRAS; this handler does no algorithm negotiation.
		serviceRequest.setSignAlgorithm(AlgorithmEnum.SHA1withRAS.getAlgorithm());
		// Replaces the configured customerID set above with the header's custom id.
		serviceRequest.setCustomerID(request.getHeader().getCustomId());
		serviceRequest.setData(JsonUtil.toJson(request));

		// Signing runs after every field read by getPlainText is set and before serialization, so
		// the signature covers the values actually sent.
		signRequest(serviceRequest);

		url = serverAddress + url;

		HttpHelper httpHelper = new HttpHelper();
		logger.info(" url is :" + url + " request is :" + JsonUtil.toJson(serviceRequest));
		String responseStr = httpHelper.post(url, JsonUtil.toJson(serviceRequest), timeout);
		logger.info(" responseStr is :'" + responseStr + "'");
		EBServiceResponse serviceResponse = JsonUtil.json2Obj(responseStr, EBServiceResponse.class);
		if (serviceResponse != null) {
			// Empty data fails only when the code is not "success"; otherwise the data, possibly
			// null or empty, is returned.
			if (StringUtils.isEmpty(serviceResponse.getData()) && !SUCCESS.equals(serviceResponse.getResponseCode())) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE(), new Object[]{serviceResponse.getResponseMsg()});
			}
			return serviceResponse.getData();
		} else {
			throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
		}
	}

	/**
	 * 加签验签用
	 * 请求参数
	 */
	private String getPlainText(EBServiceRequest request) {
		// Fields are concatenated in a fixed order with no separators, and changing the order or
		// the set of fields changes the signed text. Fields never set on this path, such as
		// encryptAlgorithm, encryptKey and extData, are appended as "null" when their getters
		// return null.
		StringBuilder sb = new StringBuilder();
		sb.append(request.getToken()).append(request.getCustomerID()).append(request.getBizType())
				.append(request.getTimestamp()).append(request.getEncryptAlgorithm()).append(request.getEncryptKey())
				.append(request.getData()).append(request.getSignAlgorithm()).append(request.getExtData());
		return sb.toString();
	}


	/**
	 * 老独立银企加签方法
	 *
	 */
	private void signRequest(EBServiceRequest request) throws BESecurityException {
		try {
			String content = getPlainText(request);
			String signData = this.signature.sign(content);
			request.setSignData(signData);
		} catch (Exception e) {
			// Any signing failure becomes an EBSignException with the SIGN code, which
			// executeEBRequest rewraps again with EBBizErrorCode's SIGN.
			throw new EBSignException(e, new EBErrorCode().SIGN(), e.getMessage());
		}
	}
}
