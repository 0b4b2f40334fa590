/*
 * Holds the four string fields of an open-platform login request for an access token: the user,
 * the app token, the user type and the account id. Each field has a plain getter and setter that
 * do no checks, so null or empty values pass through unchanged.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

/**
 * 开放平台用户登录（access_token）请求
 */
public class LoginRequest {

    private String user;

    private String apptoken;

    private String usertype;

    private String accountId;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getApptoken() {
        return apptoken;
    }

    public void setApptoken(String apptoken) {
        this.apptoken = apptoken;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
