package kd.tmc.fbp.webapi.ebentity;

/**
 * 银企请求报文体（无业务内容时为空对象）
 */
public class EBBody {
}
