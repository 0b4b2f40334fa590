/*
 * Holds a token request: customer id, timestamp, data, signing metadata and the signature.
 * encryptAlgorithm, encryptKey and extData are exposed through getters only. Apart from accessors
 * the class has no logic, so signing happens in calling code.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

/**
 * 银企认证请求：以客户证书签名换取 token
 */
public class AuthRequest {

    private String customerID;

    /**
     * Primitive long, so it reads 0 until set, and fastjson's default output still writes it.
     */
    private long timestamp;

    private String encryptAlgorithm;

    private String encryptKey;

    /**
     * Request content as text, stored as given with no encoding or encryption here.
     */
    private String data;

    private String signAlgorithm;

    /**
     * Signature text stored as given; this class neither computes nor checks it.
     */
    private String signData;

    private String extData;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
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

    public String getEncryptKey() {
        return encryptKey;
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
}
