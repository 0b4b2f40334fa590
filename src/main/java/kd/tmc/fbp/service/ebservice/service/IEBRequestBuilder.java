/*
 * Supplies the EBRequest, header and body, that one service call sends.
 */
package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 银企业务请求构建器
 */
public interface IEBRequestBuilder {

    EBRequest buildRequest();
}
