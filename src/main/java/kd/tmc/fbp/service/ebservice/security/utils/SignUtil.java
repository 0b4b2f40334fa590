/*
 * Signs an outgoing EBServiceRequest for the standalone service. signRequest builds the plain text
 * from the request's fields, builds an EBKeyProvider from the enabled bei_serviceconfig row, and
 * signs through DefaultEBSecurityProvider with the algorithm named in the request itself. The key
 * material is the certificate content read via HufuManager.getValueByMcUp and the certificate
 * password, which is decoded from the row's customerprivatekey with the customer key from
 * HufuManager.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.security.atomic.IEBSecurityProvider;
import kd.tmc.fbp.service.ebservice.security.exception.SecurityUnhandleException;
import kd.tmc.fbp.service.ebservice.security.impl.DefaultEBSecurityProvider;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

/**
 * @Description: 签名工具,独立版银企云使用
 */
public class SignUtil{

    private static final Log logger = LogFactory.getLog(SignUtil.class);

    private static EBKeyProvider getEbKeyProvider() {

        // Selects the service configuration whose isenable2 flag is on.
        QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingle("bei_serviceconfig",
                "isenable2,cafile_tag,customerprivatekey,mcup",new QFilter[]{qFilter});

        String fileContent = HufuManager.getValueByMcUp(serviceConfig);
        //customerprivatekey 密文底层只解密不加密
        String customerPrivateKey = serviceConfig.getString("customerprivatekey");

        // 从秘钥管理中获取
        String customerKey = HufuManager.getCustomerKey();
        // 解密密文
        byte[] decodePW = XOREncrypter.decode(customerKey, customerPrivateKey);

        // new String uses the platform default charset to turn the decoded bytes into the
        // password.
        String certPwd = new String(decodePW);
        // 目前不需要别名登录，
        String alias = "";

        logger.info("SignUtil alias=" + alias);

        // Nothing is cached: every signRequest call reloads the configuration and rebuilds the
        // provider.
        return new EBKeyProvider(fileContent, certPwd, alias);
    }

    /**
     * 请求签名 (独立版)
     * @param obj 需要签名的对象
     * @return
     */
    public static String signRequest(Object obj) {
        String content = getPlainText(obj);
        // getPlainText tolerates any type, but this cast throws ClassCastException for anything
        // that is not an EBServiceRequest, so obj must be one.
        EBServiceRequest request = (EBServiceRequest) obj;

        // 加载秘钥
        EBKeyProvider ebKeyProvider = getEbKeyProvider();
        return sign(content, request.getSignAlgorithm(), ebKeyProvider.getPrivateKey(),
                ebKeyProvider.getPublicKey());
    }

    /**
     * 签名
     * @param content 原文
     * @param signAlgorithm 签名算法
     * @param privateKey 私钥
     * @param publicKey 公钥
     * @return
     */
    public static String sign(String content, String signAlgorithm, PrivateKey privateKey, PublicKey publicKey) {
        // Both keys are handed over in their encoded form; the public key is passed along with the
        // private key even though only signing happens here.
        IEBSecurityProvider provider = new DefaultEBSecurityProvider(privateKey.getEncoded(), publicKey.getEncoded());
        byte[] data = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so this catch is not expected to
            // run.
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityUnhandleException(e);
        }
        return provider.getSignature(signAlgorithm).sign(data);
    }

    /**
     * 获取请求签名明文 (独立版)
     * @param request
     * @return
     */
    private static String getPlainText(Object request) {
        StringBuilder sb = new StringBuilder();
        String toSignData = "";
        if (request instanceof EBServiceRequest){
            EBServiceRequest req = (EBServiceRequest) request;
            // Fields are joined in this fixed order with no separators, and a null field is
            // appended as the text "null", e.g. token "ab", customer "C1", null bizType gives
            // "abC1null…". The party checking the signature has to rebuild exactly this text.
            toSignData = sb.append(req.getToken())
                    .append(req.getCustomerID())
                    .append(req.getBizType())
                    .append(req.getTimestamp())
                    .append(req.getEncryptAlgorithm())
                    .append(req.getEncryptKey())
                    .append(req.getData())
                    .append(req.getSignAlgorithm())
                    .append(req.getExtData())
                    .toString();
        }
        return toSignData;
    }

}
