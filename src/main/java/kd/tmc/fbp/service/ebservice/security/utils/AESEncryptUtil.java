/*
 * Encrypts outgoing bank requests in two steps. setEncrypt AES-GCM encrypts the request data with
 * a key derived from the request's session key. setEncryptSKey then wraps that session key with
 * RSA, using the system public key certificate from the enabled service configuration. setEncrypt
 * must run while the request still holds the plain session key, because setEncryptSKey replaces
 * it. The AES key size is 128 bits unless a 256-bit trial at class load succeeds; in that case it
 * is read from configuration.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.BeiServiceConfigHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

import org.apache.commons.codec.binary.Base64;

public class AESEncryptUtil {

    private static final Log logger = LogFactory.getLog(AESEncryptUtil.class);

    // 默认的加密算法
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    private static final String KEY_ALGORITHM = "AES";

    /**
     * Set once at class initialization by testAES256 and never recomputed.
     */
    private static boolean isJDKSupportAES256 = testAES256();

    private static byte[] getCertPublicKey() {

        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        // 双证书的系统公钥
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingle("bei_serviceconfig",
                "publiccafile_tag", new QFilter[]{qFilter});
        // The stored certificate text is passed through XOREncrypter.decode with HufuManager's
        // customer key. setEncryptSKey parses the resulting bytes as an X.509 certificate.
        String fileContent = serviceConfig.getString("publiccafile_tag");
        String customerKey = HufuManager.getCustomerKey();
        return XOREncrypter.decode(customerKey, fileContent);
    }

    public static void setEncrypt(EBServiceRequest request) {
        String data = request.getData();
        String skey = request.getEncryptKey();

        logger.info("请求报文加密前的 version = {};", request.getVersion());
        try {
            data = encrypt(data, skey);
            logger.info("请求报文加密后 data = {}", data);
            request.setData(data);
        } catch (Exception e) {
            logger.error("请求报文进行AES加密异常", e);
            // The exception is logged and rethrown unchanged; encrypt already wraps its failures
            // in a KDBizException.
            throw e;
        }

    }

    /**
     * AES GCM 加密
     *
     * @param content    待加密内容
     * @param encryptPass　　密码
     * @return 密文(12字节IV + 密文 + 16字节tag)
     */
    public static String encrypt(String content, String encryptPass) {

        try {
            final Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // No IV is passed, so the cipher generates a fresh IV on each call. That is why the IV
            // is stored in front of the ciphertext for the decrypt side.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(encryptPass));
            byte[] iv = cipher.getIV();
            // This assert and the one below it run only when assertions are enabled.
            assert (iv.length == 12);  //与GCM NIST Spec一致
            byte[] encryptData = cipher.doFinal(content.getBytes());
            assert (encryptData.length == content.getBytes().length + 16);  //默认的Taglen是128, 16字节
            // The message is the IV, then the ciphertext, then the 16-byte tag. For example, 100
            // content bytes give 116 bytes from doFinal and a 128-byte message, which is 172
            // Base64 characters.
            byte[] message = new byte[12 + content.getBytes().length + 16];
            System.arraycopy(iv, 0, message, 0, 12);
            System.arraycopy(encryptData, 0, message, 12, encryptData.length);
            return Base64.encodeBase64String(message);
        } catch (Exception e) {
            logger.error("请求报文进行AES加密异常", e);
            // Any failure, such as a key size the runtime rejects, is logged and rethrown as a
            // KDBizException with the COMMON code.
            throw new KDBizException(e, new BeErrorCode().COMMON(), e.getMessage());
        }

    }

    /**
     * Uses the same derivation as the decrypt side. Seeding SHA1PRNG with the password before use
     * makes the key repeatable for the same session key and key size.
     */
    private static SecretKeySpec getSecretKey(final String encryptPass) throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(encryptPass.getBytes());
        int aesKeySize = getAESKeySize();
        logger.info("密钥位数：" + aesKeySize);
        logger.info("isJDKSupportAES256:" + isJDKSupportAES256);
        kg.init(aesKeySize, secureRandom);
        SecretKey secretKey = kg.generateKey();
        return new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);
    }


    public static void setEncryptSKey(EBServiceRequest request) {


        PublicKey certPublicKey;

        try {
            X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(AESEncryptUtil.getCertPublicKey()));
            certPublicKey = x509Certificate.getPublicKey();

            byte[] publicKey = certPublicKey.getEncoded();

            // The session key is replaced by its RSA-wrapped form, so setEncrypt must already have
            // used it. Any failure, including an unreadable certificate, becomes a KDBizException
            // with a localized message about the public key certificate.
            String sKey = encryptSKey(request.getEncryptKey(), publicKey, request.getSignAlgorithm());

            request.setEncryptKey(sKey);

        } catch (Exception e) {
            logger.error("加密异常", e);
            throw new KDBizException(ResManager.loadKDString("系统公钥证书加密异常，请检查公钥证书配置是否正确。", "AESEncryptUtil_0", "tmc-fbp-mservice",
                    new Object[0]));
        }
    }

    /**
     * 生成有序的SKey加密信息
     *
     * @param sKey                 密钥
     * @param publicKey            公钥
     * @param signAlgorithm
     * @return　拼装好的密钥信息
     */
    public static String encryptSKey(final String sKey, final byte[] publicKey, String signAlgorithm) throws Exception {

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));

        Cipher cipher;
        // This rule must match decryptSkey: SHA-256 OAEP only for SHA256withRSA ignoring case, and
        // MD5 OAEP for anything else, null included.
        if (AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm)) {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding");
        } else {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithMD5AndMGF1Padding");
        }

        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        // The session key is encoded as UTF-8, and the RSA output is returned as Base64.
        return Base64.encodeBase64String(cipher.doFinal(sKey.getBytes(StandardCharsets.UTF_8)));

    }

    /**
     * Returns 128 when the 256-bit trial failed. Otherwise it reads secretlength from the service
     * configuration on every call, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getAESKeySize() {
        String value = "128";
        if (isJDKSupportAES256) {
            // 根据配置获取密钥位数
            DynamicObject serviceConfig = BeiServiceConfigHelper.getServiceConfig();
            value = serviceConfig.getString("secretlength");
            return Integer.parseInt(value);
        } else {
            return Integer.parseInt(value);
        }
    }


    /**
     * Tries a 256-bit key and a GCM encryption of the 12-byte sample, and succeeds only on the
     * expected 28-byte result (12 bytes plus the 16-byte tag). Catching Throwable turns any
     * failure, including an assertion error or a rejected key size, into false.
     */
    private static boolean testAES256() {
        byte[] content = "test AES 256".getBytes();
        final String pass = "test_pass";

        try {
            KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(pass.getBytes());
            kg.init(256, secureRandom);
            SecretKey secretKey = kg.generateKey();
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);

            final Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] iv = cipher.getIV();
            assert (iv.length == 12);  //与GCM NIST Spec一致
            byte[] encryptData = cipher.doFinal(content);
            return encryptData.length == content.length + 16;
        } catch (Throwable e) {
            return false;
        }
    }

}
