/*
 * Signs and verifies bank messages with the key pair from the configured PKCS12 certificate. init
 * reads the certificate and its password from a service configuration row and loads the key store.
 * It then builds an ISignature through EBSecurityFactory, and sign and verify only delegate to it.
 * The signature field stays null until init runs, either directly or through the deprecated
 * constructor or getInstance.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.security.atomic.ISignature;
import kd.tmc.fbp.service.ebservice.security.impl.EBSecurityFactory;

public class DefaultSignature {

    private static Log logger = LogFactory.getLog(DefaultSignature.class);

    private ISignature signature = null;

    public DefaultSignature() {
    }

    @Deprecated
    public DefaultSignature(DynamicObject config) {
        init(config);
    }

    @Deprecated
    public static DefaultSignature getInstance() {
        QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);

        // Uses the first row with isenable true; when there are no rows, EBBizNCException with
        // BE5000 is thrown.
        DynamicObject[] services = TmcDataServiceHelper.load("bei_serviceconfig", "id, cafile_tag, customerprivatekey, mcup", new QFilter[] { qFilter });

        if ((!EmptyUtil.isEmpty(services)) && (services.length > 0)) {
            DynamicObject serviceConfig = services[0];

            return new DefaultSignature(serviceConfig);
        }

        throw new EBBizNCException(new BeErrorCode().BE5000());
    }

    public final void init(DynamicObject serviceConfig) {

        // The tenant id and account id are concatenated to form the key for XOREncrypter.decode of
        // both the password and the certificate bytes.
        String key = RequestContext.get().getTenantId() + RequestContext.get().getAccountId();

        String p12String = HufuManager.getValueByMcUp(serviceConfig);

        // An empty string from HufuManager is reported as a missing server setting, with a
        // localized message.
        if ("".equals(p12String)) {
            throw new BESecurityException(BosErrorCode.registerPasswordNotSame, new Object[]{ResManager.loadKDString("没有进行银企服务器设置，请先进行设置后才能调用银企服务。", "DefaultSignature_0", "tmc-fbp-mservice", new Object[0])});
        }

        String passwordEnc = serviceConfig.getString("customerprivatekey");

        String password = new String(XOREncrypter.decode(key, passwordEnc));

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(XOREncrypter.decode(key, p12String)), password.toCharArray());

            // Only the first alias is used, both for the private key and for the certificate.
            String alias = ks.aliases().nextElement();
            PrivateKey priKey = (PrivateKey) ks.getKey(ks.aliases().nextElement(), password.toCharArray());
            Certificate cert = ks.getCertificate(alias);
            PublicKey pubKey = cert.getPublicKey();
            // The algorithm name is always SHA1withRAS; nothing from the configuration row selects
            // it.
            signature = EBSecurityFactory.INSTANCE.getEBSignature(AlgorithmEnum.SHA1withRAS.getAlgorithm(), priKey.getEncoded(), pubKey.getEncoded());


        } catch (Exception e) {
            // Any failure while loading the store or the keys is reported as a wrong certificate
            // or password.
            logger.error("CA certificate or password is incorrect , go to the Connectivity Sercice Configuration to test", e);
            throw new BESecurityException(BosErrorCode.registerPasswordNotSame, new Object[]{ResManager.loadKDString("银企证书错误或者密码不正确，请到银企服务器配置中进行测试。", "DefaultSignature_1", "tmc-fbp-mservice", new Object[0])});
        }
    }

    public String sign(String content) {
        try {
            return signature.sign(content.getBytes("UTF-8"));
        } catch (Exception e) {
            logger.error("sign err:" + e.getMessage(), e);
            // The message falls back from the exception's own message to its cause's message, then
            // to toString. Calling sign before init fails with a NullPointerException whose
            // message may be null.
            String message = e.getMessage();
            if (message == null)
                if (e.getCause() != null)
                    message = e.getCause().getMessage();
                else
                    message = e.toString();

            throw new BESecurityException(e, BosErrorCode.otherUnknow, new Object[]{message});
        }
    }

    public boolean verify(String sign, String content) {
        try {
            return signature.verify(sign, content.getBytes("UTF-8"));
        } catch (Exception e) {
            // Every failure, including a null signature before init, is wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
