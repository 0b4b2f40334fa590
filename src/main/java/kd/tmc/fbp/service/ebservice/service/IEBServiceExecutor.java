package kd.tmc.fbp.service.ebservice.service;

/**
 * 银企服务执行器
 */
public interface IEBServiceExecutor {

    <R> R execute(IEBService<R> service);
}
