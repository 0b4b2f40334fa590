/*
 * Turns a request JSON into a reply that carries the same header object. Each pay detail is copied
 * whole, and its ebStatus and bankMsg are then overwritten.
 */
package ebg.gateway;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 银企网关替身：网关的业务柜台，按请求报文算出业务应答，报文头原样带回。
 * ping 回空报文体；pay 逐笔带回付款明细并给出银行状态（金额为正且有收款账号的成功，否则失败）；
 * 不办理的业务类型回前置异常 preException。
 */
final class BankDesk {

    String reply(String requestJson) {
        JSONObject request = JSON.parseObject(requestJson);
        JSONObject header = request.getJSONObject("header");
        String bizType = header == null ? null : header.getString("bizType");
        JSONObject reply = new JSONObject(true).fluentPut("header", header);
        JSONObject body = request.getJSONObject("body");
        if ("ping".equals(bizType)) {
            reply.put("body", new JSONObject());
        } else if ("pay".equals(bizType) && body != null && body.getJSONArray("details") != null) {
            JSONArray details = new JSONArray();
            for (Object item : body.getJSONArray("details")) {
                details.add(pay((JSONObject) item));
            }
            reply.put("body", new JSONObject(true).fluentPut("details", details));
        } else {
            reply.put("exception", new JSONObject(true).fluentPut("errorCode", "preException")
                    .fluentPut("message", "the gateway does not serve bizType " + bizType));
        }
        return reply.toJSONString();
    }

    private static JSONObject pay(JSONObject detail) {
        JSONObject result = new JSONObject(true);
        result.putAll(detail);
        BigDecimal amount = detail.getBigDecimal("amount");
        String recAccNo = detail.getString("recAccNo");
        if (amount == null || amount.signum() <= 0) {
            result.put("ebStatus", "BANK_FAIL");
            result.put("bankMsg", "amount must be positive");
        } else if (recAccNo == null || recAccNo.isEmpty()) {
            result.put("ebStatus", "BANK_FAIL");
            result.put("bankMsg", "payee account is missing");
        } else {
            result.put("ebStatus", "BANK_SUCCESS");
            result.put("bankMsg", "success");
        }
        return result;
    }
}
