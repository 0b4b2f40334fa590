/*
 * Signs and verifies with RSA key bytes given at construction. getSignature returns an inner
 * signer bound to one algorithm. On every call that signer reads the outer provider's key arrays,
 * rebuilds the key and gets a new Signature, so no Signature state carries over between calls. Any
 * failure in key parsing, algorithm lookup, signing or verifying is wrapped in
 * SecurityUnhandleException.
 */
package kd.tmc.fbp.service.ebservice.security.impl;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import kd.tmc.fbp.service.ebservice.security.atomic.IEBSecurityProvider;
import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;
import kd.tmc.fbp.service.ebservice.security.exception.SecurityUnhandleException;

import org.apache.commons.codec.binary.Base64;

/**
 * 以 RSA 私钥（PKCS#8）签名、公钥（X.509）验签
 */
public class DefaultEBSecurityProvider implements IEBSecurityProvider {

    private final byte[] privateKey;

    private final byte[] publicKey;

    /**
     * Arrays are kept by reference, not copied. Either may be null if only the other operation is
     * used, since each key is parsed only by the method that needs it.
     */
    public DefaultEBSecurityProvider(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    @Override
    public ISignature getSignature(String algorithm) {
        // An unknown algorithm name is not rejected here. It fails only when sign or verify calls
        // Signature.getInstance.
        return new RSASignature(algorithm);
    }

    private class RSASignature implements ISignature {

        private final String algorithm;

        RSASignature(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public String sign(byte[] data) {
            try {
                PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
                Signature signature = Signature.getInstance(algorithm);
                signature.initSign(priKey);
                signature.update(data);
                // The raw signature bytes become Base64 text through commons-codec.
                return Base64.encodeBase64String(signature.sign());
            } catch (Exception e) {
                throw new SecurityUnhandleException(e);
            }
        }

        @Override
        public boolean verify(String sign, byte[] data) {
            try {
                PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
                Signature signature = Signature.getInstance(algorithm);
                signature.initVerify(pubKey);
                signature.update(data);
                // A malformed signature may return false or throw SignatureException. A thrown
                // exception is wrapped like any other failure.
                return signature.verify(Base64.decodeBase64(sign));
            } catch (Exception e) {
                throw new SecurityUnhandleException(e);
            }
        }
    }
}
