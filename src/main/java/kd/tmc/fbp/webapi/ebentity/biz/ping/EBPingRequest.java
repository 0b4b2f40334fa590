/*
 * Connectivity-test request that adds a single EBBody to the fields inherited from EBRequest; the
 * body is held by reference with no checks.
 */
package kd.tmc.fbp.webapi.ebentity.biz.ping;

import kd.tmc.fbp.webapi.ebentity.EBBody;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 连通性测试（ping）请求
 */
public class EBPingRequest extends EBRequest {

    private EBBody body;

    public EBBody getBody() {
        return body;
    }

    public void setBody(EBBody body) {
        this.body = body;
    }
}
