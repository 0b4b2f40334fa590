package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 宿主平台替身：应用元数据服务。应用记录（bos_devportal_bizapp：编码、版本）由宿主保存。
 */
public class AppMetaServiceHelper {

    /**
     * 按应用ID读取应用元数据，没有该应用时为 null。
     */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean loadParent) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "number,version");
        if (app == null) {
            return null;
        }
        return new AppMetadata(app.getString("number"), new AppElement(app.getString("version")));
    }
}
