/*
 * Request body of four strings with plain accessors. The JSON key of each field follows its
 * getter, so the secret is sent under appSecuret. The secret is held in memory as given, and
 * fastjson writes it out with the other fields.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

/**
 * 开放平台应用令牌（app_token）请求
 */
public class AppTokenRequest {

    private String appId;

    private String appSecuret;

    private String language;

    private String accountId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecuret() {
        return appSecuret;
    }

    public void setAppSecuret(String appSecuret) {
        this.appSecuret = appSecuret;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
