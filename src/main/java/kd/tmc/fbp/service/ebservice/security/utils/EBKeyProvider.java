/*
 * Loads the private and public keys from a PKCS12 certificate once, in the constructor, through
 * P12CertReader, and exposes them through getters. AESDencryptUtil uses the private key to unwrap
 * session keys.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.security.PrivateKey;
import java.security.PublicKey;

import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.service.ebservice.enums.EBExceptionMsgEnum;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;

/**
 *
 * 根据P12文件和密码获取私钥和公钥
 */

public class EBKeyProvider {
    private PrivateKey privateKey;
    private PublicKey publicKey;

    public EBKeyProvider(String fileContent, String certPwd, String alias) {
        super();

        try {
            P12CertReader p12CertReader = new P12CertReader(fileContent, certPwd, alias);

            p12CertReader.initKeyStore();

            privateKey = p12CertReader.getPrivateKey();

            publicKey = p12CertReader.getPublicKey();

        } catch (Exception e) {
            // Any loading failure is mapped by its message to an error code through
            // EBExceptionMsgEnum and thrown as EBBizNCException.
            ErrorCode errorCode = EBExceptionMsgEnum.getErrorCodeWithMessage(null, e.getMessage());
            throw new EBBizNCException(errorCode);
        }


    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
