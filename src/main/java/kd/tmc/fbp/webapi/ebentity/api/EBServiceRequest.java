/*
 * Outer envelope around one business message, which travels as the string in data. Alongside it
 * are the token, customer and business-type identifiers, a timestamp, encryption and signing
 * metadata, extension text and a version. The class has no logic beyond its accessors, so filling,
 * encrypting and signing all happen in calling code.
 */
package kd.tmc.fbp.webapi.ebentity.api;

/**
 * 银企服务请求（外层报文）：业务报文放在 data 中，签名覆盖除 signData、version 外的各字段
 */
public class EBServiceRequest {

    private String token;

    /**
     * The JSON key comes from the getter, so it is customerID, with a case that differs from
     * customId in EBHeader.
     */
    private String customerID;

    private String bizType;

    /**
     * Primitive long: an unset timestamp reads as 0 and is still written by fastjson's default
     * output, unlike null String fields.
     */
    private long timestamp;

    /** 报文加密算法 */
    private String encryptAlgorithm;

    /** 报文加密密钥（加密后） */
    private String encryptKey;

    /** 业务报文 */
    private String data;

    private String signAlgorithm;

    /**
     * Set it after all the fields it covers. Changing any of them afterwards leaves the signature
     * out of date.
     */
    private String signData;

    private String extData;

    private String version;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getExtData() {
        return extData;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
