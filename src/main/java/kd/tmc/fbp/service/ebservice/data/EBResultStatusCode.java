package kd.tmc.fbp.service.ebservice.data;

/**
 * 银企联调用结果状态码（取值由调用方定义并使用）
 */
public enum EBResultStatusCode {
}
