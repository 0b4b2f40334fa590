package kd.tmc.fbp.service.ebservice.enums;

/**
 * 银企返回报文 exception.errorCode 的取值
 */
public enum EBErrorCodeEnum {

    /** 前置异常：请求未提交银行 */
    preException,

    /** 服务异常：等待补偿 */
    serviceException,

    /** 后置异常：已提交银行，结果待查询 */
    afterException,

    /** 历史批次 */
    unknown_batch
}
