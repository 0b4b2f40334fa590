/*
 * Sends a JSON body by HTTP POST and returns the response body as a string, using a new client per
 * call that is SSL-capable for https URLs. Non-200 replies and other failures surface as
 * EBBizNCException, and each call logs its elapsed time. The instance method post only delegates
 * to the static doPost.
 */
package kd.tmc.fbp.service.ebservice.http;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.utils.SSLClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private static Log logger = LogFactory.getLog(HttpHelper.class);

	public String post(String url, String bodyJson, int timeout) {
		return doPost(url, bodyJson, timeout);
	}

	public static String doPost(String url, String bodyJson, int timeout) {
		long beginTime = System.currentTimeMillis();
		boolean withExc = false;
		DefaultHttpClient httpClient = null;

		try {
			// 调试代码
			System.setProperty("javax.net.debug", "ssl");

			BasicHttpParams httpParams = new BasicHttpParams();
			// Connection setup is capped at a fixed 5000 ms, while timeout only bounds waiting for
			// data on the socket.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 超时设置
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			if (url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
				httpClient = new SSLClient(httpParams);// 支持SSL
			} else {
				httpClient = new DefaultHttpClient(httpParams);
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
			StringEntity se = new StringEntity(bodyJson, "UTF-8");// 解决中文乱码问题
			se.setContentType("text/json"); // 发送json数据需要设置contentType
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
			httpPost.setEntity(se);

			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, other 2xx codes included, fails with a localized message
			// carrying the code.
			if (statusCode != HttpStatus.SC_OK) {
				throw new EBBizNCException(new EBErrorCode().CONNECT(),
						new String[]{String.format(ResManager.loadKDString("连接响应码：%s",
								"HttpHelper_0", "tmc-fbp-mservice", new Object[0]), statusCode)});
			}

			return EntityUtils.toString(response.getEntity());// 返回字符串
		} catch (EBBizNCException e) {
			withExc = true;
			throw e;
		} catch (Exception e) {
			withExc = true;
			// A null message falls back to the cause's message, then to toString.
			String message = e.getMessage();
			if (message == null) {
				if (e.getCause() != null) {
					message = e.getCause().getMessage();
				} else {
					message = e.toString();
				}
			}
			throw new EBBizNCException(e, new EBErrorCode().UNKNOW(),message);
		} finally {
			// Each call owns its client, so shutting down its connection manager releases the
			// connection on success and on failure alike.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			System.clearProperty("javax.net.debug");
			long endTime = System.currentTimeMillis();
			if (withExc) {
				logger.info(String.format("Http exception request，cost time：%sms", endTime - beginTime));
			} else {
				logger.info(String.format("Http normal request，cost time：%sms", endTime - beginTime));
			}
		}
	}
}
