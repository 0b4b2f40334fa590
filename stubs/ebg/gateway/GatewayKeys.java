/*
 * Each construction makes two fresh 2048-bit RSA pairs. The gateway certificate is self-signed,
 * and the customer certificate is signed by the gateway key. Both are valid from one minute before
 * creation for 365 days. The PKCS12 holds the customer key, under the customer id as alias, with
 * both certificates and a random 12-character password. decrypt returns the key size that passed
 * the GCM tag check, trying 256 before 128, and the gateway passes that size to encrypt so the
 * reply uses the same size.
 */
package ebg.gateway;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * 银企网关替身：网关启动时生成的密钥与证书（网关自己的，以及网关为客户签发的客户证书与 PKCS12），
 * 和报文两端约定的加解密、签名验签（AES/GCM 报文、RSA/OAEP 加密的 AES 密钥、RSA 签名）。
 */
final class GatewayKeys {

    private static final String SHA256_WITH_RSA = "SHA256withRSA";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final PrivateKey gatewayKey;
    final X509Certificate gatewayCert;
    final PublicKey customerKey;
    final byte[] customerP12;
    final String customerP12Password;

    GatewayKeys(String customerId) throws Exception {
        KeyPair gateway = newKeyPair();
        X500Name gatewayName = new X500Name("CN=EBG Gateway,O=EBG");
        gatewayKey = gateway.getPrivate();
        gatewayCert = issue(gatewayName, gatewayName, gateway.getPublic(), gatewayKey);

        KeyPair customer = newKeyPair();
        customerKey = customer.getPublic();
        X509Certificate customerCert = issue(new X500Name("CN=" + customerId + ",O=EBG Customer"), gatewayName,
                customerKey, gatewayKey);
        customerP12Password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry(customerId, customer.getPrivate(), customerP12Password.toCharArray(),
                new Certificate[]{customerCert, gatewayCert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, customerP12Password.toCharArray());
        customerP12 = out.toByteArray();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    private static X509Certificate issue(X500Name subject, X500Name issuer, PublicKey key, PrivateKey issuerKey)
            throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(now).add(BigInteger.valueOf(RANDOM.nextInt(1 << 20))),
                new Date(now - 60_000L), new Date(now + 365L * 24 * 3600 * 1000), subject, key);
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder(SHA256_WITH_RSA).build(issuerKey)));
    }

    /** 签名：原文 UTF-8，结果 Base64 */
    static String sign(String content, String algorithm, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** 验签：签名值不是 Base64 或与原文不符时为 false */
    static boolean verify(String content, String signData, String algorithm, PublicKey key) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signData != null && signature.verify(Base64.getDecoder().decode(signData));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * AES 密钥的 RSA/OAEP 参数：SHA256withRSA 约定摘要与 MGF1 都用 SHA-256，其余约定摘要 MD5、MGF1 用 SHA-1
     * （客户一方按算法名取 JCE 实现时得到的正是这两组参数）。
     */
    private static Cipher rsa(int mode, Key key, String signAlgorithm) throws Exception {
        OAEPParameterSpec spec = SHA256_WITH_RSA.equalsIgnoreCase(signAlgorithm)
                ? new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
                : new OAEPParameterSpec("MD5", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(mode, key, spec);
        return cipher;
    }

    static String encryptKey(String aesKey, PublicKey key, String signAlgorithm) throws Exception {
        Cipher cipher = rsa(Cipher.ENCRYPT_MODE, key, signAlgorithm);
        return Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)));
    }

    static String decryptKey(String encryptedKey, PrivateKey key, String signAlgorithm) throws Exception {
        Cipher cipher = rsa(Cipher.DECRYPT_MODE, key, signAlgorithm);
        return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedKey)), StandardCharsets.UTF_8);
    }

    /** 两端约定的 AES 密钥：以密钥串为种子的 SHA1PRNG 生成 */
    private static SecretKeySpec aesKey(String pass, int size) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG");
        seeded.setSeed(pass.getBytes());
        generator.init(size, seeded);
        return new SecretKeySpec(generator.generateKey().getEncoded(), "AES");
    }

    /** AES/GCM 加密，结果为 Base64(12 字节 IV + 密文 + 16 字节 tag) */
    static String encrypt(String content, String pass, int size) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(pass, size));
        byte[] iv = cipher.getIV();
        byte[] data = cipher.doFinal(content.getBytes());
        byte[] message = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, message, 0, iv.length);
        System.arraycopy(data, 0, message, iv.length, data.length);
        return Base64.getEncoder().encodeToString(message);
    }

    /** AES/GCM 解密；客户按其 JDK 用 256 或 128 位密钥，tag 校验通过的那个即是 */
    static String[] decrypt(String base64Content, String pass) throws Exception {
        byte[] content = Base64.getDecoder().decode(base64Content);
        Exception last = null;
        for (int size : new int[]{256, 128}) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey(pass, size), new GCMParameterSpec(128, content, 0, 12));
                return new String[]{new String(cipher.doFinal(content, 12, content.length - 12)), String.valueOf(size)};
            } catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    /** 10 位字母数字的随机 AES 密钥串 */
    static String randomKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }
}
