/*
 * sign returns text, and verify takes that text back together with the same bytes.
 */
package kd.tmc.fbp.service.ebservice.security.atomic;

/**
 * 签名与验签，签名值为 Base64 文本
 */
public interface ISignature {

    String sign(byte[] data);

    boolean verify(String sign, byte[] data);
}
