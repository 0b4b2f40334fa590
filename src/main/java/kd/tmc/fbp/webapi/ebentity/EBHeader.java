/*
 * Plain request header with one getter and setter per field and no validation. Every String field
 * starts as null, while requestTime is a primitive long that starts as 0.
 */
package kd.tmc.fbp.webapi.ebentity;

/**
 * 银企请求报文头
 */
public class EBHeader {

    /** 业务类型 */
    private String bizType;

    /** 子业务类型 */
    private String subBizType;

    /** 操作名称 */
    private String operationName;

    /** 客户号 */
    private String customId;

    /** 银行账号 */
    private String accNo;

    /** 币种 */
    private String currency;

    /** 客户端名称 */
    private String clientName;

    /** 客户端版本 */
    private String clientVersion;

    /** 租户标识（Base64） */
    private String identificationCode;

    /** 请求时间（毫秒） */
    private long requestTime;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getCustomId() {
        return customId;
    }

    /**
     * The JSON key comes from the getter, so it is customId, not the customerID key used in the
     * outer envelope.
     */
    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getIdentificationCode() {
        return identificationCode;
    }

    /**
     * Stored exactly as given. This class does no Base64 encoding, so the caller supplies
     * already-encoded text.
     */
    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }

    /**
     * An unset value reads as 0, not null, because the field is primitive, and fastjson's default
     * output still writes it.
     */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
