/*
 * Thin pass-through layer: every method forwards its arguments unchanged to the platform's
 * BusinessDataServiceHelper and returns its result. The load overloads return arrays of matching
 * objects with only the selected properties. The single-object methods load from the store or
 * through the cache. Callers therefore get the platform's filtering, ordering and caching
 * behaviour exactly as it is.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 业务数据加载：把所选属性交给平台的加载服务。
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    /**
     * orderBy is handed to the platform as given.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    /**
     * 第一个符合条件的对象，没有时为 null
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
    }

    /**
     * Looks up a single object by primary key rather than by filters.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName, selectProperties);
    }

    /**
     * 第一个符合条件的对象，没有时为 null
     */
    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, selectProperties, filters);
    }
}
