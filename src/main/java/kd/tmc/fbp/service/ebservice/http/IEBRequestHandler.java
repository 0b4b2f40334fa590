package kd.tmc.fbp.service.ebservice.http;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 连接银企服务的请求处理器：发送一个业务请求并返回业务返回报文
 */
public interface IEBRequestHandler {

    /**
     * @param request 业务请求
     * @param url 服务地址（相对服务器地址）
     * @param timeout 读取超时（毫秒）
     * @return 业务返回报文（JSON）
     */
    String executeEBRequest(EBRequest request, String url, int timeout);

    /**
     * 请求所用的客户号
     */
    String getCustomerId();
}
