package kd.tmc.fbp.service.ebservice.data;

/**
 * 银企联调用结果状态码
 */
public enum EBResultStatusCode {
}
