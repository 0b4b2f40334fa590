/*
 * Gets an access token through a two-step login and caches it per tenant and account in the
 * distributed cache. getAccessToken first reads the cached token. When the token is missing or
 * older than thirty minutes, it loads the first enabled service config (isenable2). It then posts
 * the app id and secret to get an app token, and posts the user account together with that app
 * token to get the access token. The token is cached with a thirty-minute lifetime next to a
 * timestamp key. isTokenExpired reads that timestamp key, and removeAccessToken clears both keys
 * so the next call fetches a new token.
 */
package kd.tmc.fbp.service.ebservice.token;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.NewHttpHelper;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.auth.AppTokenRequest;
import kd.tmc.fbp.webapi.ebentity.auth.LoginRequest;

import org.apache.commons.lang.ArrayUtils;

//新版accessToken 获取
public class AccessTokenManager {

	private static final Log logger = LogFactory.getLog(AccessTokenManager.class);

    /**
     * Shared by all threads and requests. Entries are kept apart only by the tenant-and-account
     * prefix built in getRedisKey.
     */
    private static DistributeSessionlessCache accessTokenCache = CacheFactory.getCommonCacheFactory()
    		.getDistributeSessionlessCache();

    /**
     * Used both as the cache lifetime of the token and as the age limit in isTokenExpired.
     */
    private static final int TOKEN_TIMEOUT_MINUTES = 30;
    
    public static String getAccessToken() {
        String accessToken = getCachedAccessToken();
        // A token is refreshed when the cache has none or when the stored timestamp is missing,
        // unparsable or at least thirty minutes old.
        if(accessToken == null || isTokenExpired()) {
			QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
            DynamicObject[] services = TmcDataServiceHelper.load("bei_serviceconfig",
					"id, customerid,customerprivatekey,serveraddress2,appid,appsecret,usertype,useraccount,accountid",
					new QFilter[] { qFilter });
            // No enabled config raises CONFIGURE_NOTFOUND. With several enabled configs, only the
            // first loaded one is used.
            if (ArrayUtils.isEmpty(services) || services.length <= 0) {
                throw new EBConnectException(new EBErrorCode().CONFIGURE_NOTFOUND());
            }
            DynamicObject serviceConfig = services[0];
            String serverAddress2 = serviceConfig.getString("serveraddress2");
            // With an empty serveraddress2, no request is made and the method returns the cached
            // value, which may be null.
            if(StringUtils.isNotEmpty(serverAddress2)) {
                String response;
                // 获取appToken
				try {
					response = getHttpToken(serviceConfig);
				}
				catch (Exception e) {
					logger.info(" ===== getHttpToken() ERROR ===== " + e.getMessage());
					// getHttpToken already wraps its failures with the url_error code, and this
					// catch wraps them again under the COMMON code.
					throw new EBConnectException(e, new EBErrorCode().COMMON(), e.getMessage());
				}
                Map mapAppToken = JsonUtil.fromJson(response, Map.class);
                String tokenState = (String) mapAppToken.get("state");
                // Any state other than "success" from the app-token call raises acctoken_error
                // without trying the login.
                if (tokenState.equals("success")) {
					// The app token is read from data.app_token and is only used as input to the
					// login call.
					String appToken = (String)((Map)mapAppToken.get("data")).get("app_token");
					// 获取用户Token access_token
					response = getLoginRequest(serviceConfig,appToken);
					Map mapUserToken = JsonUtil.fromJson(response, Map.class);
					String loginState = (String)mapUserToken.get("state");
					// A failed login raises user_error, and nothing is cached.
					if(loginState.equals("success")){
						accessToken = (String)((Map)mapUserToken.get("data")).get("access_token");
						// 缓存token到 Redis
						cacheToken(accessToken);
						return accessToken;
					} else {
						ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("user_error", null);
						throw new EBConnectException(errorCode);
					}
                }else {
					ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("acctoken_error", null);
					throw new EBConnectException(errorCode);
				}
            }
        }
        return accessToken;
    }

	private static String getHttpToken(DynamicObject serviceConfig) {
		// The path is appended to the configured address as is, so an address ending in "/" gives
		// a double slash.
		String url = serviceConfig.getString("serveraddress2") + "/api/getAppToken.do";
		AppTokenRequest appTokenRequest = new AppTokenRequest();
		appTokenRequest.setAppId(serviceConfig.getString("appid"));
		appTokenRequest.setAppSecuret(serviceConfig.getString("appsecret"));
		appTokenRequest.setLanguage("zh_CN");
		appTokenRequest.setAccountId(serviceConfig.getString("accountid"));
		String data = JsonUtil.toJson(appTokenRequest);
		logger.info("getHttpToken url =" + url);
		try {
			return NewHttpHelper.tokenPost(url, data);
		}
		catch (Exception e) {
			logger.info(" ===== getHttpToken() ERROR ===== " + e.getMessage());
			ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("url_error", e.getMessage());
			throw new EBConnectException(e, errorCode);
		}
	}

	/**
	 * Second step: posts the user account, the user type, the account id and the app token from
	 * step one, and wraps any failure with LOGIN_EXCEPTION.
	 */
	private static String getLoginRequest(DynamicObject serviceConfig, String appToken) {
		String url = serviceConfig.getString("serveraddress2") + "/api/login.do";
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setUser(serviceConfig.getString("useraccount"));
		loginRequest.setApptoken(appToken);
		loginRequest.setUsertype(serviceConfig.getString("usertype"));
		loginRequest.setAccountId(serviceConfig.getString("accountid"));
		String data = JsonUtil.toJson(loginRequest);
		logger.info("getLoginRequest url ="  + url);
		try {
			return NewHttpHelper.tokenPost(url, data);
		}
		catch (Exception e) {
			logger.info(" ===== getLoginRequest() ERROR ===== " + e.getMessage());
			throw new EBConnectException(e, new EBErrorCode().LOGIN_EXCEPTION(), e.getMessage());
		}
	}

    private static void cacheToken(String token) {
        logger.info("cacheToken:tokenTimeout=" + TOKEN_TIMEOUT_MINUTES);
        // The token expires from the cache after thirty minutes. The timestamp key is written
        // without a lifetime and is only ever removed by removeAccessToken.
        accessTokenCache.put(getRedisKey(), token, TOKEN_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        String timeStr = new Date().getTime() + "";
        accessTokenCache.put(getRedisTimeKey(), timeStr);
    }

    private static String getRedisKey() {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        // A tenant "t1" and account "a2" give the key "t1a2.eb.accesstoken".
        return tenantId + accountId + ".eb.accesstoken";
    }

    private static String getRedisTimeKey() {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        return tenantId + accountId + ".eb.accesstoken.time";
    }

    private static String getCachedAccessToken() {
        return accessTokenCache.get(getRedisKey());
    }

    private static boolean isTokenExpired() {
        String timeStr = accessTokenCache.get(getRedisTimeKey());
        if(timeStr != null) {
            try {
                long currTime = new Date().getTime();
                long prevTime = Long.parseLong(timeStr);
                // Integer division rounds down to whole minutes: a token cached 29 minutes 59
                // seconds ago gives 29 and is still valid, and at 30 minutes it counts as expired.
                long minuteDiff = (currTime - prevTime) / 1000 / 60;

                return minuteDiff >= TOKEN_TIMEOUT_MINUTES;
            } catch(Exception e) {
            }
        }
        // A missing timestamp or a parse failure falls through to here, which forces a refresh.
        return true;
    }
    
    /**
     * Both keys are removed, so the next getAccessToken call goes to the server again.
     */
    public static void removeAccessToken() {
    	accessTokenCache.remove(getRedisKey());
    	accessTokenCache.remove(getRedisTimeKey());
    }
    
}
