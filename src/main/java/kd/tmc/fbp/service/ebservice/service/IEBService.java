package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.service.ebservice.log.BankLogInfo;

/**
 * 一个银企服务调用，由调用方实现，交给 IEBServiceExecutor 执行
 *
 * @param <R> 调用结果
 */
public interface IEBService<R> {

    /**
     * 银企日志所需的单据信息
     */
    BankLogInfo getBankLogInfo();

    /**
     * 前置校验，不通过则不发送请求
     */
    boolean validate();

    /**
     * 构建请求前回调
     */
    void beforeRequest();

    IEBRequestBuilder getRequestBuilder();

    /**
     * 服务地址（相对银企服务器地址）
     */
    String getServiceUrl();

    /**
     * 开户行的银行类别id，用于选择银企服务
     */
    Long getBankCateId();

    /**
     * 业务单据实体编码
     */
    String getEntityName();

    /**
     * 处理银企返回报文的 body
     */
    void handleResultBody(String resultBody);

    /**
     * 请求提交前失败或可回滚的异常时回滚业务处理
     */
    void rollback(String message, Exception e);

    /**
     * 请求或返回处理异常
     *
     * @param resultBody 返回报文 body，请求未得到返回时为 null
     */
    void handleEBException(String resultBody, String message, Exception e);

    R getEBResult();
}
