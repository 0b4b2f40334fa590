/*
 * Hands out a signer for a named algorithm string such as SHA256withRSA.
 */
package kd.tmc.fbp.service.ebservice.security.atomic;

/**
 * 按算法提供签名工具
 */
public interface IEBSecurityProvider {

    ISignature getSignature(String algorithm);
}
