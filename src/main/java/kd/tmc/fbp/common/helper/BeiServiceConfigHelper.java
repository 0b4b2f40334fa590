/*
 * Looks up the bank-enterprise service configuration record.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 银企服务配置帮助类
 */
public class BeiServiceConfigHelper {

    /**
     * 启用的银企服务配置（独立版或星瀚版启用），含超时时间与 AES 密钥长度；没有时为 null
     */
    public static DynamicObject getServiceConfig() {
        // A configuration qualifies when either isenable or isenable2 is true; the lookup goes
        // through TmcDataServiceHelper's cached single-record loader.
        QFilter qFilter = new QFilter("isenable", "=", Boolean.TRUE);
        qFilter.or(new QFilter("isenable2", "=", Boolean.TRUE));
        return TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
                "id, isenable, isenable2, timeout, secretlength", new QFilter[]{qFilter});
    }
}
