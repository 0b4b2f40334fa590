/*
 * Loads a PKCS12 key store from a string that is passed through XOREncrypter.decode, keyed by the
 * current tenant id joined to the account id, and exposes its private key, certificate and public
 * key. initKeyStore must run before any getter, because every getter reads keyStore, which stays
 * null until then. Each getter resolves its entry through getAlias, so a non-empty given alias is
 * used and otherwise the store's first alias.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Enumeration;

import kd.bos.context.RequestContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @Description: P12证书读取
 */
public class P12CertReader {

    /**
     * Null until initKeyStore runs; shared by all getters.
     */
    private KeyStore keyStore;
    /**
     * 证书密码
     */
    private String certPwd;

    /**
     * 证书别名
     */
    private String alias;

    /**
     * 证书
     */
    private String p12String;

    /**
     * 证书类型
     */
    private static final String KEY_STORE_TYPE = "PKCS12";

    public P12CertReader(String p12String, String certPwd, String alias) {
        this.p12String = p12String;
        this.certPwd = certPwd;
        this.alias = alias;
    }

    /**
     * 获取私钥
     * @return
     * @throws Exception
     */
    public PrivateKey getPrivateKey() throws Exception {
        // The same password opens both the store and this key entry.
        return (PrivateKey) keyStore.getKey(getAlias(), certPwd.toCharArray());
    }

    /**
     * 获取公钥
     * @return
     * @throws Exception
     */
    public PublicKey getPublicKey() throws Exception {
        return getCertificate().getPublicKey();
    }

    public String getAlias() throws Exception {
        if(null != this.alias && !"".equals(this.alias)){
            return this.alias;
        } else {
            // With a null or empty alias, falls back to the first alias the store enumerates; if
            // the store holds no entries this returns null, and the callers pass that null on.
            Enumeration<String> aliases = keyStore.aliases();
            if(aliases.hasMoreElements()){
                return aliases.nextElement();
            }
            return null;
        }
    }

    /**
     * 初始化证书工具
     * @throws Exception
     */
    public void initKeyStore() throws Exception {
        // 初始化加解密类
        if (null == Security.getProvider("BC")) {
            // Registers Bouncy Castle only when no provider named BC is present yet, so repeated
            // calls add it once per JVM.
            Security.addProvider(new BouncyCastleProvider());
        }
        keyStore = KeyStore.getInstance(KEY_STORE_TYPE);

        // Tenant id and account id are concatenated with no separator, e.g. "t1" and "a9" give
        // "t1a9".
        String key =  RequestContext.get().getTenantId() + RequestContext.get().getAccountId();
        keyStore.load(new ByteArrayInputStream(XOREncrypter.decode(key, p12String)), certPwd.toCharArray());
    }

    /**
     * 获取证书实例
     * @return
     * @throws Exception
     */
    public Certificate getCertificate() throws Exception {
        return keyStore.getCertificate(getAlias());
    }

}
