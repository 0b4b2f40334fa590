package kd.bos.entity.api;

/**
 * 宿主平台替身：开放接口的返回结果（JSON 字段 data、message）。
 */
public class ApiResult {

    private Object data;

    private String message;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
