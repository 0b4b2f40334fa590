/*
 * Gets a signed authentication token for the bank-enterprise service and caches it per tenant and
 * account for ten minutes. getToken first reads the cache. When the token is missing or stale,
 * getRemoteToken loads the first enabled service config (isenable), sets up a DefaultSignature
 * from it, and sends an AuthRequest signed over its concatenated fields. The "success" reply's
 * data becomes the token, which is cached together with a timestamp key that isTokenExpired
 * checks. The keys use a ".eb.token" suffix, so they never clash with the access-token keys.
 */
package kd.tmc.fbp.service.ebservice.token;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBAuthErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.HttpHelper;
import kd.tmc.fbp.service.ebservice.security.utils.DefaultSignature;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;
import kd.tmc.fbp.webapi.ebentity.auth.AuthRequest;

public class TokenManager {
	
	private static Log logger = LogFactory.getLog(TokenManager.class);

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache();
	
	/**
	 * Used both as the cache lifetime and as the age limit checked in isTokenExpired.
	 */
	private static final int TOKEN_TIMEOUT_MINUTES = 10;
	
	public static String getToken() {
		String token = getCachedToken();
		// If getRemoteToken throws, the exception reaches the caller and nothing is cached.
		if(token == null || isTokenExpired()) {
			token = getRemoteToken();
			cacheToken(token);
		}
		
		return token;
	}
	
	private static String getRemoteToken() {
		QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);
		DynamicObject[] services = TmcDataServiceHelper.load("bei_serviceconfig", 
				"id, customerid, cafile_tag, customerprivatekey, serveraddress, mcup", new QFilter[] { qFilter });
		
		// No enabled config raises BE5000. Otherwise the first loaded config supplies the customer
		// id, the server address and the signing setup.
		if(EmptyUtil.isEmpty(services) || services.length <= 0) {
			throw new BESecurityException(new BeErrorCode().BE5000());
		}
		DynamicObject serviceConfig = services[0];
		String customerID = serviceConfig.getString("customerid");
		String address = serviceConfig.getString("serveraddress");
		
		DefaultSignature defaultSignature = new DefaultSignature();
		// The signature has to be set up from this config before getHttpToken signs with it.
		defaultSignature.init(serviceConfig);
		return getHttpToken(customerID, address, defaultSignature);
	}
	
	private static String getCachedToken() {
		return cache.get(getRedisKey());
	}
	
	private static void cacheToken(String token) {
		cache.put(getRedisKey(), token, TOKEN_TIMEOUT_MINUTES, TimeUnit.MINUTES);
		String timeStr = new Date().getTime() + "";
		cache.put(getRedisTimeKey(), timeStr);
	}
	
	private static boolean isTokenExpired() {
		String timeStr = cache.get(getRedisTimeKey());
		if(timeStr != null) {
			try {
				long currTime = new Date().getTime();
				long prevTime = Long.parseLong(timeStr);
				long minuteDiff = (currTime - prevTime) / 1000 / 60;
				
				// Whole minutes only: a token cached 9 minutes 59 seconds ago gives 9 and is still
				// used, and one cached 10 minutes ago is refreshed.
				return minuteDiff >= TOKEN_TIMEOUT_MINUTES;
			} catch(Exception e) {
			}
		}
		
		// A missing or unparsable timestamp counts as expired.
		return true;
	}
	
	private static String getRedisKey() {
		String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        // A tenant "t1" and account "a2" give the key "t1a2.eb.token".
        return tenantId + accountId + ".eb.token";
	}
	
	private static String getRedisTimeKey() {
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
        return tenantId + accountId + ".eb.token.time";
	}
	
	private static String getHttpToken(String customerID, String address, DefaultSignature signature) {
		AuthRequest authRequest = new AuthRequest();
		authRequest.setCustomerID(customerID);
		authRequest.setSignAlgorithm(AlgorithmEnum.SHA1withRAS.getAlgorithm());
		// The timestamp is part of the signed text, so it must be set before signRequest runs.
		authRequest.setTimestamp(System.currentTimeMillis());
		// 请求报文 无特殊要求
		authRequest.setData("auth request");

		// 签名
		signRequest(authRequest, signature);
		// The customer id is sent both in the query string and inside the signed body.
		String url = address + "/services/auth?customerID=" + customerID;
		logger.info("getHttp: url = " + url);
		HttpHelper httpHelper = new HttpHelper();
		logger.info("getHttp: authRequest = " + JSON.toJSONString(authRequest));
		// The auth call uses a fixed timeout of 10000 ms, apart from the configurable timeout in
		// the executor.
		String result = httpHelper.post(url, JSON.toJSONString(authRequest), 10000);
		EBServiceResponse response = JSON.parseObject(result, EBServiceResponse.class);

		if (response != null) {
			// Any response code other than "success" raises an auth error carrying the server's
			// message, and a body that parses to null raises RESPONSE_ISNULL.
			if (!"success".equals(response.getResponseCode())) {
				throw new EBAuthException(new EBAuthErrorCode().RESPONSE(), response.getResponseMsg());
			} else {
				return response.getData();
			}
		} else {
			throw new EBAuthException(new EBAuthErrorCode().RESPONSE_ISNULL());
		}
	}

	private static void signRequest(AuthRequest authRequest, DefaultSignature signature) {
		try {
			String content = getPlainText(authRequest);
			String signData = signature.sign(content);
			authRequest.setSignData(signData);
		} catch (Exception e) {
			// Any signing failure is wrapped with the SIGN code, so the request is never sent
			// unsigned.
			throw new EBSignException(e, new EBErrorCode().SIGN(), e.getMessage());
		}

	}

	private static String getPlainText(AuthRequest request) {
		StringBuilder sb = new StringBuilder();
		// The signed text is the customer id, timestamp, encrypt algorithm, encrypt key, sign
		// algorithm and extData joined in that order with no separators. The data field is not
		// part of it, and fields not set here go in as they stand in AuthRequest.
		sb.append(request.getCustomerID()).append(request.getTimestamp()).append(request.getEncryptAlgorithm())
				.append(request.getEncryptKey()).append(request.getSignAlgorithm()).append(request.getExtData());
		return sb.toString();

	}
}
