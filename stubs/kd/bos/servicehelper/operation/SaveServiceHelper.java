package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 宿主平台替身：保存服务。把对象的深拷贝存入内存业务库，缺主键时生成。
 */
public class SaveServiceHelper {

    /**
     * The platform's save service writes to the business database, but this stub keeps records
     * only in the memory of the running process, so they are lost when it ends and are shared by
     * every caller in it.
     */
    public static Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        DataStore.save(new DynamicObject[]{dataEntity});
    }

    public static void update(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
