/*
 * Checks the signature on an EBServiceResponse. verifyRequest builds the plain text from four
 * response fields, reads the public certificate from the enabled bei_serviceconfig row, decodes it
 * with the customer key from HufuManager, parses it as X.509 and checks the Base64 signature with
 * the given algorithm. Errors while loading the key or verifying are logged and rethrown as
 * EBSignException carrying the original exception's message. A mismatching signature is not an
 * error and comes back as false.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

/**
 * @Description: 验签工具
 */
public class VerifySignUtil {

    private static final Log logger = LogFactory.getLog(VerifySignUtil.class);

    /**
     * 获取公钥
     * @return
     * @throws CertificateException
     */
    private static PublicKey getPublicKey() throws CertificateException {
        // Every call reloads the configuration row; the certificate is not cached.
        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingle("bei_serviceconfig",
                "publiccafile_tag",new QFilter[]{qFilter});
        String fileContent = serviceConfig.getString("publiccafile_tag");

        // 从秘钥管理中获取
        String customerKey = HufuManager.getCustomerKey();

        // The decoded bytes must form a certificate that the X.509 CertificateFactory accepts, DER
        // or PEM, otherwise a CertificateException is thrown.
        X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(XOREncrypter.decode(customerKey, fileContent)));
        return x509Certificate.getPublicKey();
    }

    /**
     * 请求验签
     */
    public static boolean verifyRequest(EBServiceResponse response, String signAlgorithm) {
        // The plain text is built before the key is loaded, so it does not depend on any
        // configuration.
        String content = getPlainText(response);

        PublicKey publicKey = null;
        try {
            publicKey = getPublicKey();
            return verify(content, response.getSignData(), signAlgorithm, publicKey);
        } catch (Exception e){
            logger.error("验签异常", e);
            throw new EBSignException(new EBErrorCode().EB_BIZ_SIGN_EXCEPTION(), new Object[]{e.getMessage()});
        }
    }

    /**
     * 验签
     * @param content 验签原文
     * @param signData 签名
     * @param signAlgorithm 签名算法
     * @param publicKey 公钥
     * @return
     */
    public static boolean verify(String content, String signData,
                                 String signAlgorithm, PublicKey publicKey){
        try {
            Signature signatureVerify = Signature.getInstance(signAlgorithm);
            signatureVerify.initVerify(publicKey);
            // signData is expected in Base64. The resulting raw signature bytes are compared
            // against the UTF-8 bytes of content.
            byte[] signedByte = TmcBusinessBaseHelper.decodeBase64(signData);
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            // The data must be fed through update before verify is called, because verify checks
            // only what update has received so far.
            signatureVerify.update(data);
            // Returns false when the signature does not match; exceptions are kept for malformed
            // input or an unusable key or algorithm.
            return signatureVerify.verify(signedByte);
        } catch (Exception e) {
            logger.error("验签异常", e);
            throw new EBSignException(new EBErrorCode().EB_BIZ_SIGN_EXCEPTION(), new Object[]{e.getMessage()});
        }
    }

    /**
     * 获取请求验签明文
     * @param obj 需要验签的对象
     * @return
     */
    private static String getPlainText(Object obj) {
        // Joins the fields in the order code, message, data, encrypt key with no separators, and
        // nulls become "null", e.g. "0000", "ok", "{}", null gives "0000ok{}null". For any object
        // that is not an EBServiceResponse the text is empty.
        StringBuilder sb = new StringBuilder();
        String toSignData = "";
        if (obj instanceof EBServiceResponse){
            EBServiceResponse response = (EBServiceResponse) obj;
            //按顺序拼接准备好的字符串，生成一个明文
            sb.append(response.getResponseCode())
                    .append(response.getResponseMsg())
                    .append(response.getData())
                    .append(response.getEncryptKey());
            toSignData = sb.toString();
        }
        return toSignData;
    }

}
