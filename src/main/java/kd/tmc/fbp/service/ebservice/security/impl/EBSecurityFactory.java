package kd.tmc.fbp.service.ebservice.security.impl;

import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;

/**
 * 银企安全工具工厂
 */
public enum EBSecurityFactory {

    INSTANCE;

    /**
     * @param algorithm 签名算法，如 SHA1withRSA
     * @param privateKey 私钥（PKCS#8 编码）
     * @param publicKey 公钥（X.509 编码）
     */
    public ISignature getEBSignature(String algorithm, byte[] privateKey, byte[] publicKey) {
        return new DefaultEBSecurityProvider(privateKey, publicKey).getSignature(algorithm);
    }
}
