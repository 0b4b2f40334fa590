/*
 * One context object is shared by all threads, and set replaces it for every caller at once.
 */
package kd.bos.context;

/**
 * 宿主平台替身：请求上下文，由宿主设置。
 */
public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private String tenantId;
    private String accountId;
    private long currUserId;
    private String traceId;
    private String clientFullContextPath;

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
