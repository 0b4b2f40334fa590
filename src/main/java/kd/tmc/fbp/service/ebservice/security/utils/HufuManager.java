/*
 * getCustomerKey depends on the RequestContext of the current thread, so it only works inside a
 * request. getValueByMcUp reads the cafile_tag field of the given configuration object.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 银企证书与密钥的读取
 */
public class HufuManager {

    /**
     * 解密存储值所用的客户密钥：租户号 + 账套号
     */
    public static String getCustomerKey() {
        return RequestContext.get().getTenantId() + RequestContext.get().getAccountId();
    }

    /**
     * 服务配置中存储的客户证书（已编码的文本），没有时为 ""
     */
    public static String getValueByMcUp(DynamicObject serviceConfig) {
        String value = serviceConfig.getString("cafile_tag");
        return value == null ? "" : value;
    }
}
