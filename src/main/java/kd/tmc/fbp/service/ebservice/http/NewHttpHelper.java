/*
 * Static JSON POST helpers: tokenPost fetches an openapi access token, and post sends a request
 * carrying an access token in the accessToken header with api set to true. Both build a new client
 * per call, SSL-capable for https URLs, cap connection setup at 5000 ms and shut the client down
 * in finally. tokenPost turns every failure into EBConnectException, while post splits failures
 * into connection errors (EBConnectException) and business errors (EBBizNCException) and logs
 * elapsed time.
 */
package kd.tmc.fbp.service.ebservice.http;

import java.net.ConnectException;
import java.util.Locale;

import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.utils.SSLClient;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 类 <code>NewHttpHelper</code> 功能描述  新版http请求工具类 银企联接口用
 */
public class NewHttpHelper {
	
	private static final Log logger = LogFactory.getLog(NewHttpHelper.class);

	/**
	 * 获取openapi的token
	 */
	public static String tokenPost(String url, String data) throws ConnectException {
		logger.info("tokenPost url =" + url);
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 超时设置
			// The token call also limits socket reads to 5000 ms, with no caller-supplied timeout.
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			if (url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
				logger.info("tokenPost use ssl");
				httpClient = new SSLClient(httpParams);// 支持SSL
			} else {
				logger.info("tokenPost use nonssl");
				httpClient = new DefaultHttpClient(httpParams); // 非SSL请求
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader(HttpHeaders.CONTENT_TYPE, "application/json; charset=UTF-8");
			StringEntity se = new StringEntity(data,"UTF-8");// 解决中文乱码问题
			se.setContentType("text/json"); // 发送json数据需要设置contentType
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// This exception is caught by the catch below and rewrapped, so callers see a new
			// EBConnectException whose argument is its message, not the bare status code.
			if (statusCode != HttpStatus.SC_OK) {
				logger.info("http response status code:"+statusCode);
				throw new EBConnectException(new EBErrorCode().CONNECT_ERROR(),new String[] { String.valueOf(statusCode) });
			}
			String body = EntityUtils.toString(response.getEntity());// 返回字符串
			logger.info("tokenPost response received");
			return body;
		} catch (Exception e) {
			logger.error(" ===== tokenPost() ERROR ===== "+e.getMessage());
			throw new EBConnectException(e, new EBErrorCode().CONNECT_ERROR(),e.getMessage());
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	public static String post(String url, String bodyJson, String accessToken, int timeout) {
		long beginTime = System.currentTimeMillis();
		boolean withExc = false;
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 超时设置
			// Only the socket read timeout follows the caller's timeout; connection setup stays at
			// 5000 ms.
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			if (url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
				httpClient = new SSLClient(httpParams);// 支持SSL
			} else {
				httpClient = new DefaultHttpClient(httpParams); // 非SSL请求
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader(HttpHeaders.CONTENT_TYPE, "application/json; charset=UTF-8");
			httpPost.addHeader("accessToken", accessToken);
			httpPost.addHeader("api", "true");
			StringEntity se = new StringEntity(bodyJson,"UTF-8");// 解决中文乱码问题
			se.setContentType("text/json"); // 发送json数据需要设置contentType
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				logger.info("http response status code:"+statusCode);
				// Statuses 503, 404, 502, 500 and 501 count as connection errors, any other
				// non-200 as a business error; e.g. 404 gives EBConnectException and 401 gives
				// EBBizNCException, both carrying the code as text.
				switch (statusCode) {
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
				case HttpStatus.SC_NOT_FOUND:
				case HttpStatus.SC_BAD_GATEWAY:
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				case HttpStatus.SC_NOT_IMPLEMENTED:
					throw new EBConnectException(new EBErrorCode().CONNECT_ERROR(),new String[] { String.valueOf(statusCode) });
				default: // 默认非200都算业务异常 
					throw new EBBizNCException(new EBErrorCode().CONNECT_ERROR(),new String[] { String.valueOf(statusCode) });
				}
			}
			return EntityUtils.toString(response.getEntity());// 返回字符串
		} catch (ConnectTimeoutException e) {
			withExc = true;
			throw new EBConnectException(new EBErrorCode().CONNECT_ERROR(),new String[]{ e.getMessage()});
		} catch (EBConnectException | EBBizNCException e) {
			withExc = true;
			throw e;
		} catch (Exception e) {
			// Other failures are logged with their full stack trace and, after falling back to the
			// cause message or toString for a null message, mapped to an error code looked up by
			// the url_error key and that message.
			withExc = true;
			logger.error(" =====http.post() ERROR ===== "+ExceptionUtils.getExceptionStackTraceMessage(e));
			String message = e.getMessage();
			if (message == null) {
				if (e.getCause() != null) {
					message = e.getCause().getMessage();
				} else {
					message = e.toString();
				}
			}
			ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage("url_error", message);
			throw new EBBizNCException(e, errorCode);
		} finally {
			// Shutting down the per-call client here also frees the connection when the response
			// body was never read.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			long endTime = System.currentTimeMillis();
			// Failed calls log their elapsed time at error level, successful ones at info.
			if (withExc) {
				logger.error(String.format("Http exception request，cost time：%sms", endTime - beginTime));
			} else {
				logger.info(String.format("Http normal request，cost time：%sms", endTime - beginTime));
			}
		}
	}

}
