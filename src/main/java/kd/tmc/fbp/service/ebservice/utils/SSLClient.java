/*
 * The constructor passes the given HttpParams to DefaultHttpClient. It then registers the https
 * scheme on port 443 with HttpClient's system SSL socket factory, which replaces any earlier https
 * registration.
 */
package kd.tmc.fbp.service.ebservice.utils;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 访问 https 银企服务地址的客户端：证书按 JVM 的信任库（javax.net.ssl.* 设置）校验
 */
public class SSLClient extends DefaultHttpClient {

    public SSLClient(HttpParams params) {
        super(params);
        getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", 443, SSLSocketFactory.getSystemSocketFactory()));
    }
}
