/*
 * Decrypts bank responses in two steps. getDecryptSkey unwraps the response's RSA-encrypted
 * session key with the private key from the configured PKCS12 certificate. getAESDecrypt then uses
 * that plain key to AES-GCM decrypt the response data. getDecryptSkey must run first, because
 * getAESDecrypt reads whatever key the response holds at that moment. The padding choice, key
 * derivation and data layout mirror AESEncryptUtil.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

import org.apache.commons.codec.binary.Base64;

public class AESDencryptUtil {

    private static final Log logger = LogFactory.getLog(AESDencryptUtil.class);

    private static final String KEY_ALGORITHM = "AES";
    // 默认的加密算法
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/GCM/NoPadding";

    //打开证书P12
    private static EBKeyProvider getEBKeyProvider() {


        //从参数配置中读取CA证书
        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        // Reads the enabled (isenable2) service configuration. The certificate content comes from
        // HufuManager.getValueByMcUp. The certificate password is customerprivatekey passed
        // through XOREncrypter.decode with HufuManager's customer key.
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingle("bei_serviceconfig",
                "cafile_tag,isenable2,customerprivatekey,mcup", new QFilter[]{qFilter});
        String fileContent = HufuManager.getValueByMcUp(serviceConfig);
        String customerPrivateKey = serviceConfig.getString("customerprivatekey");
        String customerKey = HufuManager.getCustomerKey();
        byte[] decodePW = XOREncrypter.decode(customerKey, customerPrivateKey);
        String certPwd = new String(decodePW);
        String alias = "";
        logger.info("AESDencryptUtil alias=" + alias);
        return new EBKeyProvider(fileContent, certPwd, alias);
    }

    /**
     * 普通有序的SKey解密
     *
     * @param response
     * @param signAlgorithm
     */
    public static void getDecryptSkey(EBServiceResponse response, String signAlgorithm) {

        // 证书内私钥的byte[]
        byte[] privateKey = (getEBKeyProvider().getPrivateKey()).getEncoded();

        // The decrypted key replaces the encrypted one in the response. If decryptSkey fails it
        // returns null, so the response then holds a null key and a following getAESDecrypt fails.
        String sKey = decryptSkey(response.getEncryptKey(), privateKey, signAlgorithm);

        response.setEncryptKey(sKey);

    }

    /**
     * 有序的SKey解密
     *
     * @param base64ContentSKey 密钥
     * @param privateKey        私钥
     * @return 拼装好的密钥信息
     */
    public static String decryptSkey(String base64ContentSKey, byte[] privateKey, String signAlgorithm) {
        try {
            byte[] inputByte = Base64.decodeBase64(base64ContentSKey.getBytes("UTF-8"));

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));

            Cipher cipher;
            // OAEP with SHA-256 is chosen only when signAlgorithm equals SHA256withRSA, ignoring
            // case. Any other value, null included, selects OAEP with MD5, the same rule
            // encryptSKey uses.
            if (AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm)) {
                cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/OAEPWithMD5AndMGF1Padding");
            }
            cipher.init(Cipher.DECRYPT_MODE, priKey);

            return new String(cipher.doFinal(inputByte));
        } catch (Exception e) {

            logger.error("密钥解密异常", e);

            return null;
        }
    }


    public static void getAESDecrypt(EBServiceResponse response) {
        String data = response.getData();
        String skey = response.getEncryptKey();
        try {
            data = decrypt(data, skey);
            response.setData(data);
        } catch (Exception e) {
            // Any failure, including the KDBizException thrown by decrypt, is rethrown as a new
            // KDBizException that carries only the message.
            throw new KDBizException(e.getMessage());
        }
    }
    /**
     * AES GCM 解密
     *
     * @param base64Content  待解密内容 (12字节IV + 密文 + 16字节tag)
     * @param encryptPass　　密码
     * @return 明文内容
     */
    public static String decrypt(String base64Content, String encryptPass) {
        byte[] content = Base64.decodeBase64(base64Content);
        // 28 bytes is the smallest valid input: a 12-byte IV plus a 16-byte tag around an empty
        // ciphertext.
        if( content.length<28 ) {
            throw new IllegalArgumentException();
        }
        // The IV is read from the first 12 bytes and the tag length is 128 bits, which is the
        // layout encrypt writes.
        GCMParameterSpec params = new GCMParameterSpec(128, content, 0, 12);
        try {
            final Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(encryptPass), params);
            // Decrypting from offset 12 covers the ciphertext and tag together. GCM checks the tag
            // here, so a wrong key or altered data throws and is reported as BE5005.
            final byte[] decryptData = cipher.doFinal(content, 12, content.length-12);
            return new String(decryptData);
        } catch (Exception e) {
            throw new KDBizException(e, new BeErrorCode().BE5005(), e.getMessage());
        }
    }

    /**
     * Seeding SHA1PRNG with the key text before drawing from it makes the generated AES key
     * repeatable, so both sides derive the same key from the same session key. The key size comes
     * from AESEncryptUtil.getAESKeySize and must match the sender's.
     */
    private static SecretKeySpec getSecretKey(final String skey) throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(skey.getBytes());
        kg.init(AESEncryptUtil.getAESKeySize(), secureRandom);
        SecretKey secretKey = kg.generateKey();
        return new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);
    }

}
