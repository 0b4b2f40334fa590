/*
 * Target for parsing the outer reply, filled through its setters. Apart from accessors it has no
 * logic.
 */
package kd.tmc.fbp.webapi.ebentity.api;

/**
 * 银企服务响应（外层报文）：responseCode 为 success 时 data 为业务返回报文
 */
public class EBServiceResponse {

    private String responseCode;

    private String responseMsg;

    /**
     * Raw text as received; nothing in this class decrypts it.
     */
    private String data;

    /** 返回报文加密密钥（加密后） */
    private String encryptKey;

    /**
     * Only stored; nothing here checks it against data.
     */
    private String signData;

    private String version;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
